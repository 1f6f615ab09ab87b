/*
 * Builds an in-memory server with a configuration suffix and a synchronised-directory suffix. It
 * lays down what a core install and a console leave behind: the deployment password, a registry
 * with an active configuration, system manager and central logger configs, the message queue
 * credentials branch, and one connector for source DS-one. The test gives an IdSyncState the same
 * connection data, lists the installable sources, then runs createMQCredentials and
 * performConnectorInstall. It checks the registry entries, the connector user's credentials and
 * the files under the temporary folders. The facade is a shared singleton, so each open is closed
 * before the next, and stop closes the one the test leaves open.
 */
package com.sun.directory.wps.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.directory.wps.registry.enum_.StatusState;
import com.sun.directory.wps.registry.model.ActiveConfigurationBean;
import com.sun.directory.wps.registry.model.ConnectorBean;
import com.sun.directory.wps.registry.model.CredentialsBean;
import com.sun.directory.wps.setup.cromal.ConfigurationRegistryFacade;
import com.sun.wizards.core.WizardState;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.sdk.SearchResultEntry;
import com.unboundid.ldap.sdk.SearchScope;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Map;

import netscape.ldap.LDAPConnection;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The connector install as WPSPostInstall runs it (createMQCredentials, performConnectorInstall),
 * after a console has added a Sun directory source and its connector to the registry.
 */
public class ConnectorInstallTest {

    private static final String SUFFIX = "dc=example,dc=com";
    private static final String SYNC = "dc=sync,dc=test";
    private static final String DM = "cn=Directory Manager";
    private static final String DM_PWD = "dmpassword";
    private static final String SERVICES = "ou=1.1,ou=IdentitySynchronization,ou=Services," + SUFFIX;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private InMemoryDirectoryServer server;
    private int port;
    private final ConfigurationRegistryFacade facade = ConfigurationRegistryFacade.getInstance();

    @Before
    public void start() throws Exception {
        // Two naming contexts: SUFFIX holds the registry and SYNC is the directory the connector
        // user is created in.
        InMemoryDirectoryServerConfig cfg = new InMemoryDirectoryServerConfig(SUFFIX, SYNC);
        cfg.addAdditionalBindCredentials(DM, DM_PWD);
        // Schema checking is off, so entries need not match standard object classes.
        cfg.setSchema(null);
        // Loopback only, on a port the server picks, read back with getListenPort.
        cfg.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap",
                InetAddress.getLoopbackAddress(), 0, null));
        server = new InMemoryDirectoryServer(cfg);
        // Base entries are added before startListening, so they exist before any client connects.
        server.add("dn: " + SUFFIX, "objectClass: domain", "dc: example");
        server.add("dn: " + SYNC, "objectClass: domain", "dc: sync");
        server.startListening();
        port = server.getListenPort();

        // what the core install leaves: the registry, its configurations, the MQ credentials tree
        LDAPConnection ldc = WPSInstallLDAPOperations.getLDAPv3ConnectionToHost("127.0.0.1", port,
                false, DM, DM_PWD);
        // Stores the deployment password deploy-1 through a plain connection; openRegistry below
        // and the test's setConfigurationPassword use the same value.
        facade.getDAO().setDeploymentPassword("127.0.0.1", port, DM, DM_PWD, SUFFIX, "deploy-1", ldc);
        ldc.disconnect();
        // These entries sit under SERVICES, so that branch must already exist when they are added.
        server.add("dn: ou=GlobalConfig," + SERVICES, "objectClass: organizationalUnit", "ou: GlobalConfig");
        server.add("dn: ou=MessageQueueCredentials,ou=GlobalConfig," + SERVICES,
                "objectClass: organizationalUnit", "ou: MessageQueueCredentials");
        facade.openRegistry("127.0.0.1", port, false, DM, DM_PWD, SUFFIX, "deploy-1");
        // active[0] becomes the active configuration. saveConfiguration writes what was built on
        // it, and closeRegistry follows so later opens start afresh.
        ActiveConfigurationBean active = facade.getRegistry().createConfiguration("active[0]");
        facade.setActiveConfig(active);
        // The broker host vm.example.com is the same name the test later sets as the local host
        // name.
        facade.createSystemManagerConfig("vm.example.com", 7676, "admin", "mq-secret");
        facade.createCentralLoggerConfig(tmp.getRoot(), "vm.example.com", 7676, "CL1");
        facade.saveConfiguration();
        facade.closeRegistry();
        // what the console and the directory preparation add
        standin.ConsoleConfig.addConnector("127.0.0.1", port, DM, DM_PWD, SUFFIX, "deploy-1", "DS-one",
                "127.0.0.1", port, 636, SYNC);
        standin.ConsoleConfig.prepareDirectory("127.0.0.1", port, DM, DM_PWD, SYNC);
    }

    @After
    public void stop() throws Exception {
        facade.closeRegistry();
        server.shutDown(true);
    }

    @Test
    public void installsTheConnector() throws Exception {
        // Every value the installer needs to reach the registry and to place files is set on this
        // state before any install step runs.
        IdSyncState state = new IdSyncStateAdapter(new WizardState("install"));
        state.setConfigurationDirectoryHost("127.0.0.1");
        state.setConfigurationDirectoryPort(Integer.valueOf(port));
        state.setConfigurationDirectoryAdminUserName(DM);
        state.setConfigurationDirectoryAdminPassword(DM_PWD);
        state.setConfigurationRootSuffix(SUFFIX);
        // Installation and instance roots are fresh temp folders, so the file checks at the end
        // see only what this install wrote.
        state.setInstallationRoot(tmp.newFolder("opt"));
        state.setCommonConfigurationInstanceDirectory(tmp.newFolder("var"));
        state.setLocalHostName("vm.example.com");

        state.setConfigurationPassword("deploy-1");

        // the source as the connector selection panel lists it
        facade.openRegistry(state);
        // Wraps the registry's installable sources the way the selection panel lists them; the
        // registry is closed right after because the facade is shared.
        WPSInstallDirectorySources[] sources = WPSInstallDirectorySources.createDirectorySources(
                facade.getAllInstallableDirectorySources(), facade);
        facade.closeRegistry();
        assertEquals(1, sources.length);
        WPSInstallDirectorySources src = sources[0];
        assertTrue(src.isSunDirectory());
        assertTrue(src.subcomponentHasSigVal());
        assertEquals(SYNC, src.getSSDSLocation());
        src.setPrimaryUserName(DM);
        src.setPrimaryPassword(DM_PWD);
        // Borrows a free port from the OS, releases it, and gives the number to the source; the
        // assertions below expect it as the adapter server port.
        ServerSocket free = new ServerSocket(0);
        src.setPortNumber(Integer.valueOf(free.getLocalPort()));
        free.close();

        WPSInstallConnectorTasks conn = new WPSInstallConnectorTasks(state);
        conn.setSelectedDirectorySource(src);
        // The map returned here is passed unchanged to performConnectorInstall, so the two calls
        // must run in this order.
        Map connIDToPwd = conn.createMQCredentials();
        conn.performConnectorInstall(connIDToPwd);

        // Reopened to read what the install saved; stop closes it.
        facade.openRegistry(state);
        ConnectorBean[] installed = facade.getAllInstalledConnectors();
        assertEquals(1, installed.length);
        String connId = installed[0].getConnectorID();
        // The ID stored in the registry must equal the one the source object carries.
        assertEquals(src.getConnectorID(), connId);
        assertEquals(StatusState.INSTALLED, installed[0].getStatus().getState());
        assertEquals("DS-one", facade.getAllInstalledDirectorySources()[0].getId());
        assertEquals(src.getPortNumber().intValue(),
                installed[0].getAdapterArray()[0].getAdapterServerPort());
        // the connector user's password is set in the synchronised directory and kept in the registry
        CredentialsBean creds = installed[0].getAdapterArray()[0].getDirectorySource()
                .getHostArray()[0].getCredentials();
        // The connector user sits directly under SYNC, the source's sync location.
        assertEquals("uid=PSWConnector," + SYNC, creds.getUserName());
        WPSInstallLDAPOperations.getLDAPv3ConnectionToHost("127.0.0.1", port, false,
                creds.getUserName(), creds.getAndDecodePassword()).disconnect();
        // Scans every entry under SUFFIX, registry included, as LDIF text; none may contain the
        // decoded password.
        for (SearchResultEntry e : server.search(SUFFIX, SearchScope.SUB, "(objectClass=*)").getSearchEntries()) {
            assertFalse(e.toLDIFString().contains(creds.getAndDecodePassword()));  // stored encrypted
        }
        // the connector's files
        assertTrue(state.getPathManager().getConnectorLogDirectory(connId).isDirectory());
        assertTrue(state.getPathManager().getConnectorAgentInitParams(connId).isFile());
        // The certificate database is looked up at the location the registry records for this
        // connector.
        assertTrue(new File(installed[0].getCertificateDatabaseLocation(),
                CreateCertificate.CERT_DB_FILE).isFile());
    }
}
