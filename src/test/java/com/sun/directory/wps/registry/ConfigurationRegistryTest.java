package com.sun.directory.wps.registry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.directory.wps.error.ErrorID;
import com.sun.directory.wps.registry.enum_.StatusState;
import com.sun.directory.wps.registry.error.InvalidDeploymentPasswordException;
import com.sun.directory.wps.registry.model.ActiveConfigurationBean;
import com.sun.directory.wps.registry.model.AdapterBean;
import com.sun.directory.wps.registry.model.ConnectorBean;
import com.sun.directory.wps.registry.model.CredentialsBean;
import com.sun.directory.wps.registry.model.DirectorySourceBean;
import com.sun.directory.wps.registry.model.StatusBean;
import com.sun.directory.wps.registry.model.SunDirectorySourceBean;
import com.sun.directory.wps.registry.model.SynchronizationHostBean;
import com.sun.directory.wps.registry.model.SystemManagerConfigurationBean;
import com.sun.directory.wps.registry.model.dao.ConfigurationRegistryDAOSingleton;
import com.sun.directory.wps.registry.util.RegistryFacadeException;
import com.sun.directory.wps.setup.WPSInstallLDAPOperations;
import com.sun.directory.wps.setup.cromal.ConfigurationRegistryFacade;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import java.net.InetAddress;

import netscape.ldap.LDAPConnection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The registry against an in-memory directory server (standard schema, schema checking on),
 * opened through the installer's own LDAP code.
 */
public class ConfigurationRegistryTest {

    private static final String SUFFIX = "dc=example,dc=com";
    private static final String DM = "cn=Directory Manager";
    private static final String DM_PWD = "dmpassword";

    private InMemoryDirectoryServer server;
    private int port;
    private final ConfigurationRegistryFacade facade = ConfigurationRegistryFacade.getInstance();

    @Before
    public void start() throws Exception {
        InMemoryDirectoryServerConfig cfg = new InMemoryDirectoryServerConfig(SUFFIX);
        cfg.addAdditionalBindCredentials(DM, DM_PWD);
        cfg.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap",
                InetAddress.getLoopbackAddress(), 0, null));
        server = new InMemoryDirectoryServer(cfg);
        server.add("dn: " + SUFFIX, "objectClass: top", "objectClass: domain", "dc: example");
        server.startListening();
        port = server.getListenPort();
        LDAPConnection ldc = connect();
        facade.getDAO().setDeploymentPassword("127.0.0.1", port, DM, DM_PWD, SUFFIX, "deploy-1", ldc);
        ldc.disconnect();
    }

    @After
    public void stop() throws Exception {
        facade.closeRegistry();
        server.shutDown(true);
    }

    private LDAPConnection connect() throws Exception {
        return WPSInstallLDAPOperations.getLDAPv3ConnectionToHost("127.0.0.1", port, false, DM, DM_PWD);
    }

    private void open(String deploymentPassword) throws Exception {
        facade.openRegistry("127.0.0.1", port, false, DM, DM_PWD, SUFFIX, deploymentPassword);
    }

    @Test
    public void roundTrip() throws Exception {
        open("deploy-1");
        ActiveConfigurationBean active = facade.getRegistry().createConfiguration("active[0]");
        facade.setActiveConfig(active);
        facade.createSystemManagerConfig("mqhost", 7676, "admin", "mq-secret");
        active.addChild(connector("CNN100", "DS-one"));
        facade.saveConfiguration();
        facade.closeRegistry();

        open("deploy-1");
        DirectorySourceBean[] installable = facade.getAllInstallableDirectorySources();
        assertEquals(1, installable.length);
        assertEquals("DS-one", installable[0].getId());
        ConnectorBean conn = facade.getSelectedConnector("ds-one");
        assertEquals("CNN100", conn.getConnectorID());
        assertEquals("ldap1.example.com", installable[0].getHostArray()[0].getHostname());
        CredentialsBean creds = new CredentialsBean();
        creds.setUserName("uid=PSWConnector," + SUFFIX);
        creds.setAndEncodePassword("conn-secret");
        installable[0].getHostArray()[0].setCredentials(creds);
        conn.setAndEncodeCertificateDatabasePassword("cert-secret");
        facade.setConnectorStatusToInstalled("CNN100");
        facade.saveConfiguration();
        facade.closeRegistry();

        open("deploy-1");
        assertEquals(0, facade.getAllInstallableDirectorySources().length);
        ConnectorBean[] installed = facade.getAllInstalledConnectors();
        assertEquals(1, installed.length);
        assertEquals(StatusState.INSTALLED, installed[0].getAdapterArray()[0].getAdapterStatus().getState());
        assertEquals("cert-secret", installed[0].getAndDecodeCertificateDatabasePassword());
        SynchronizationHostBean host = installed[0].getAdapterArray()[0].getDirectorySource().getHostArray()[0];
        assertEquals("conn-secret", host.getCredentials().getAndDecodePassword());
        assertEquals(389, host.getPort());
        SystemManagerConfigurationBean sm = facade.getSystemManagerConfiguration();
        assertEquals("mq-secret", sm.getCredentials().getAndDecodePassword());
        assertEquals("mqhost", sm.getMQBrokerConfigurationArray()[0].getBrokerHost());
        assertNotNull(sm.getManagerTopic().getAndDecodeTopicKey());
        // secrets are stored encrypted
        String entry = server.getEntry(installed[0].getDN()).toLDIFString();
        assertFalse(entry.contains("cert-secret"));
        assertTrue(entry.contains("certificateDatabasePassword={enc}"));
    }

    @Test
    public void wrongDeploymentPasswordRefused() throws Exception {
        try {
            open("not-the-password");
            fail("wrong deployment password accepted");
        } catch (RegistryFacadeException e) {
            assertEquals(ErrorID.CROM_INVALID_DEPLOYMENT_PASSWORD, e.getId());
        }
        assertFalse(facade.isOpen());
        facade.closeRegistry();
        LDAPConnection ldc = connect();
        try {
            facade.getDAO().authenticate(ConfigurationRegistryDAOSingleton.createLDAPOpenParamsMap(
                    "127.0.0.1", port, DM, DM_PWD, SUFFIX, "other", ldc));
            fail("wrong deployment password accepted");
        } catch (InvalidDeploymentPasswordException expected) {
        } finally {
            ldc.disconnect();
        }
        open("deploy-1");
        assertTrue(facade.isOpen());
    }

    private static ConnectorBean connector(String id, String dirSrcId) {
        ConnectorBean c = new ConnectorBean();
        c.getProperties().put("connectorID", id);
        c.setCertificateDatabaseLocation("etc/" + id);
        c.setStatus(status());
        AdapterBean a = new AdapterBean();
        a.getProperties().put("adapterID", id + "-adapter");
        a.addChild(status());
        DirectorySourceBean ds = new SunDirectorySourceBean();
        ds.getProperties().put("id", dirSrcId);
        SynchronizationHostBean h = new SynchronizationHostBean();
        h.getProperties().put("hostname", "ldap1.example.com");
        h.getProperties().put("port", "389");
        h.getProperties().put("hostOrderOfSignificance", "1");
        ds.addChild(h);
        a.addChild(ds);
        c.addChild(a);
        return c;
    }

    private static StatusBean status() {
        StatusBean s = new StatusBean();
        s.setState(StatusState.UNINSTALLED);
        return s;
    }
}
