/*
 * Tests the plug-in configuration of a directory source against two in-memory LDAP servers: cfgDs
 * holds the configuration registry, and ds stands for the synchronised directory, seeded with a
 * disabled plug-in entry. setUp builds the registry: it sets the deployment password, creates a
 * configuration, adds a connector and marks it installed. configure() then drives
 * DSPluginConfiguration through its steps in a fixed order. The test checks the entries written
 * under cn=config of ds and the subcomponent recorded in the registry. It then runs configure()
 * again to check that a repeat run keeps the same ID and one record.
 */
package com.sun.directory.wps.setup.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.sun.directory.wps.registry.model.ConnectorBean;
import com.sun.directory.wps.registry.model.dao.ConfigurationRegistryDAOSingleton;
import com.sun.directory.wps.setup.cromal.ConfigurationRegistryFacade;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.sdk.Entry;

import java.util.Arrays;
import java.util.Map;

import netscape.ldap.LDAPConnection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The plug-in configuration step of a Sun directory source's connector install, as WPSPostInstall
 * runs it: the plug-in entries under cn=config of the synchronised directory and the record of
 * the subcomponent in the registry; a second run.
 */
public class DSPluginConfigurationTest {

    /**
     * DM and PW bind both servers; CFG_PW is the deployment password given to the registry,
     * separate from the bind password.
     */
    private static final String DM = "cn=Directory Manager", PW = "secret12", CFG_PW = "deploy12";
    private static final String SUFFIX = "dc=example,dc=com", SOURCE = "ds-plugin-test";
    /**
     * Seeded with nsslapd-pluginEnabled off, so the test can see configure() switch it on and add
     * a cn=config child below it.
     */
    private static final String PLUGIN = "cn=pswsync,cn=plugins,cn=config";

    /** ds: the synchronised directory (where the plug-in goes); the registry is on cfgDs */
    private InMemoryDirectoryServer ds, cfgDs;
    private int port, dsPort;
    /**
     * The adapter server user read from the registry, expected later as accessoruser in the
     * plug-in's configuration entry.
     */
    private String saintUser;
    private ConfigurationRegistryFacade reg = ConfigurationRegistryFacade.getInstance();

    @Before
    public void setUp() throws Exception {
        System.setProperty("java.awt.headless", "true");
        cfgDs = server();
        port = cfgDs.getListenPort();
        ds = server();
        // The parent container is added first because the in-memory server rejects an entry whose
        // parent does not exist.
        ds.add(new Entry("dn: cn=plugins,cn=config", "objectClass: nsContainer", "cn: plugins"));
        ds.add(new Entry("dn: " + PLUGIN, "objectClass: nsSlapdPlugin", "cn: pswsync",
                         "nsslapd-pluginEnabled: off"));
        dsPort = ds.getListenPort();

        // the registry as the core install leaves it, with the source added by the console
        LDAPConnection ldc = new LDAPConnection();
        ldc.connect(3, "127.0.0.1", port, DM, PW);
        // The deployment password is set first so that the openRegistry call below can be given
        // CFG_PW.
        ConfigurationRegistryDAOSingleton.getInstance().setDeploymentPassword(
                "127.0.0.1", port, DM, PW, SUFFIX, CFG_PW, ldc);
        ldc.disconnect();
        reg.openRegistry("127.0.0.1", port, false, DM, PW, SUFFIX, CFG_PW);
        reg.getDAO().createConfiguration("test");
        reg.closeRegistry();
        String connId = standin.ConsoleConfig.addConnector("127.0.0.1", port, DM, PW, SUFFIX,
                CFG_PW, SOURCE, "127.0.0.1", dsPort, 636, SUFFIX);

        // ...and as the connector install leaves it
        reg.openRegistry("127.0.0.1", port, false, DM, PW, SUFFIX, CFG_PW);
        // setUp adds only one connector, so index 0 is the one for SOURCE; the host set next is
        // expected as accessorhost.
        ConnectorBean conn = reg.getActiveConfig().getConnectorArray()[0];
        conn.setAdapterServerHost("127.0.0.1");
        saintUser = conn.getAdapterServerCredentials().getUserName();
        reg.setConnectorStatusToInstalled(connId);
        // Saved before closing so that configure() finds the connector marked installed.
        reg.saveConfiguration();
        reg.closeRegistry();
    }

    private static InMemoryDirectoryServer server() throws Exception {
        InMemoryDirectoryServerConfig cfg = new InMemoryDirectoryServerConfig(SUFFIX, "cn=config");
        cfg.addAdditionalBindCredentials(DM, PW);
        // A null schema turns off schema checking, so object classes such as nsSlapdPlugin and
        // their attributes are accepted.
        cfg.setSchema(null);
        InMemoryDirectoryServer s = new InMemoryDirectoryServer(cfg);
        s.add(new Entry("dn: " + SUFFIX, "objectClass: domain", "dc: example"));
        s.add(new Entry("dn: cn=config", "objectClass: extensibleObject", "cn: config"));
        s.startListening();
        return s;
    }

    @After
    public void tearDown() {
        ds.shutDown(true);
        cfgDs.shutDown(true);
    }

    /** The steps of WPSPostInstall's plug-in branch; returns the subcomponent IDs. */
    private String[] configure() throws Exception {
        // Parallel one-element lists describing one directory: host, port, a false flag, bind DN
        // and password.
        DSPluginConfiguration conf = new DSPluginConfiguration(Arrays.asList("127.0.0.1"),
                Arrays.asList(dsPort), Arrays.asList(false), Arrays.asList(DM), Arrays.asList(PW));
        conf.setSelectedDirectorySource(SOURCE);
        conf.setupConfigRegistry("127.0.0.1", port, false, DM, PW, SUFFIX, CFG_PW);
        try {
            conf.setSelectedConnectors();
            conf.setupDSPluginRegistry();
            String[] ids = conf.uploadDSPlugin();
            conf.recordPluginInstallInCR(SOURCE, ids,
                    new String[] { "ldap://127.0.0.1:" + dsPort + "/" });
            return ids;
        } finally {
            // Closes the registry whether or not a step throws.
            conf.closeRegistry();
        }
    }

    /**
     * Reads the first adapter of the only connector; the map goes from subcomponent ID to the
     * recorded URL.
     */
    private Map installedSubcomponents() throws Exception {
        reg.openRegistry("127.0.0.1", port, false, DM, PW, SUFFIX, CFG_PW);
        try {
            return reg.getActiveConfig().getConnectorArray()[0].getAdapterArray()[0]
                    .getAdapterStatus().retrieveInstalledSubcomponentInfo();
        } finally {
            reg.closeRegistry();
        }
    }

    @Test
    public void pluginEntriesAndRegistryRecord() throws Exception {
        String[] ids = configure();
        assertEquals(1, ids.length);
        assertEquals("on", ds.getEntry(PLUGIN).getAttributeValue("nsslapd-pluginEnabled"));
        Entry config = ds.getEntry("cn=config," + PLUGIN);
        assertEquals(ids[0], config.getAttributeValue("subcomponentid"));
        assertEquals("127.0.0.1", config.getAttributeValue("accessorhost"));
        assertEquals(saintUser, config.getAttributeValue("accessoruser"));
        assertEquals("ldap://127.0.0.1:" + dsPort + "/", installedSubcomponents().get(ids[0]));

        // a second install of the same plug-in keeps its ID and replaces its configuration
        assertArrayEquals(ids, configure());
        // countEntriesBelow includes the base entry, so 2 means the plug-in entry plus a single
        // configuration child: the second run replaced the child rather than adding another.
        assertEquals(2, ds.countEntriesBelow(PLUGIN));
        assertEquals(1, installedSubcomponents().size());
    }
}
