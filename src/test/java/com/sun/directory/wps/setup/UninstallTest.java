/*
 * Fills an in-memory directory with a registry whose active configuration holds two installed
 * connectors, CNN100 and CNN101, each with an adapter and a Sun directory source. It also builds
 * an uninstall wizard state that points at this directory and marks the Core installed. One test
 * writes a watch list and connector directories, uninstalls CNN100, and checks that only that
 * connector's directories and registry status change. The other drives the configuration password
 * panel with a wrong and then the right password. Both expect the shared facade to be closed after
 * the installer's calls.
 */
package com.sun.directory.wps.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.directory.wps.registry.enum_.StatusState;
import com.sun.directory.wps.registry.model.ActiveConfigurationBean;
import com.sun.directory.wps.registry.model.AdapterBean;
import com.sun.directory.wps.registry.model.ConnectorBean;
import com.sun.directory.wps.registry.model.DirectorySourceBean;
import com.sun.directory.wps.registry.model.StatusBean;
import com.sun.directory.wps.registry.model.SunDirectorySourceBean;
import com.sun.directory.wps.setup.cromal.ConfigurationRegistryFacade;
import com.sun.directory.wps.setup.util.PathManager;
import com.sun.directory.wps.setup.util.WatchListProperties;
import com.sun.wizards.core.WizardState;
import com.sun.wizards.core.WizardTreeManager;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import java.io.File;
import java.net.InetAddress;
import java.util.Arrays;

import netscape.ldap.LDAPConnection;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The uninstall of a connector while the Core stays, and the configuration password panel of the
 * uninstall, against an in-memory configuration directory holding a registry.
 */
public class UninstallTest {

    private static final String SUFFIX = "dc=example,dc=com";
    private static final String DM = "cn=Directory Manager";
    private static final String DM_PWD = "dmpassword";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private InMemoryDirectoryServer server;
    private IdSyncState state;
    private final ConfigurationRegistryFacade facade = ConfigurationRegistryFacade.getInstance();

    @Before
    public void start() throws Exception {
        // Headless, as a test builds a wizard panel and no display is available.
        System.setProperty("java.awt.headless", "true");
        InMemoryDirectoryServerConfig cfg = new InMemoryDirectoryServerConfig(SUFFIX);
        cfg.addAdditionalBindCredentials(DM, DM_PWD);
        cfg.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap",
                InetAddress.getLoopbackAddress(), 0, null));
        server = new InMemoryDirectoryServer(cfg);
        server.add("dn: " + SUFFIX, "objectClass: top", "objectClass: domain", "dc: example");
        server.startListening();
        int port = server.getListenPort();

        LDAPConnection ldc = WPSInstallLDAPOperations.getLDAPv3ConnectionToHost(
                "127.0.0.1", port, false, DM, DM_PWD);
        // Stores deployment password deploy-1, which the tests later give as the configuration
        // password.
        facade.getDAO().setDeploymentPassword("127.0.0.1", port, DM, DM_PWD, SUFFIX, "deploy-1", ldc);
        ldc.disconnect();
        facade.openRegistry("127.0.0.1", port, false, DM, DM_PWD, SUFFIX, "deploy-1");
        ActiveConfigurationBean active = facade.getRegistry().createConfiguration("active[0]");
        facade.setActiveConfig(active);
        // Connectors are built in memory by connector() and added before saveConfiguration writes
        // them.
        active.addChild(connector("CNN100", "DS-one"));
        active.addChild(connector("CNN101", "DS-two"));
        facade.saveConfiguration();
        facade.closeRegistry();

        WizardState ws = new WizardState("uninstall");
        // The manager is not kept; only ws is used afterwards.
        new WizardTreeManager(ws, false);
        state = new IdSyncStateAdapter(ws);
        state.setConfigurationDirectoryHost("127.0.0.1");
        state.setConfigurationDirectoryPort(Integer.valueOf(port));
        state.setConfigurationDirectoryAdminUserName(DM);
        state.setConfigurationDirectoryAdminPassword(DM_PWD);
        state.setConfigurationRootSuffix(SUFFIX);
        // The Core is flagged installed, matching the System Manager and Central Logger entries in
        // the test's watch list.
        state.setCoreInstalled(true);
        state.setInstallationRoot(tmp.newFolder("opt"));
        state.setCommonConfigurationInstanceDirectory(tmp.newFolder("var"));
    }

    @After
    public void stop() throws Exception {
        // isOpen guards the close because a passing test leaves the facade closed.
        if (facade.isOpen()) {
            facade.closeRegistry();
        }
        server.shutDown(true);
    }

    @Test
    public void uninstallingOneConnectorLeavesTheCoreAndTheOtherConnector() throws Exception {
        state.setConfigurationPassword("deploy-1");
        PathManager pm = state.getPathManager();
        WatchListProperties list = new WatchListProperties();
        // The watch list holds the Core's two processes and both connectors; afterwards only
        // CNN101 is expected among the installed connectors.
        String[] processes = { "System Manager", "Central Logger", "CNN100", "CNN101" };
        for (int i = 0; i < processes.length; i++) {
            list.addWatchedProcess(processes[i], "java " + processes[i]);
        }
        // The watch list's folder does not exist yet under a fresh temp folder.
        pm.getWatchList().getParentFile().mkdirs();
        list.store(pm.getWatchList());
        // The loops index kept with gone's indices, so both arrays must have the same length.
        File[] gone = pm.getAllConnectorDirectories("CNN100");
        File[] kept = pm.getAllConnectorDirectories("CNN101");
        for (int i = 0; i < gone.length; i++) {
            // Calling mkdirs on the parent of a child file f creates the connector directory
            // itself. It must return true, so the directory must not exist beforehand.
            assertTrue(new File(gone[i], "f").getParentFile().mkdirs());
            assertTrue(kept[i].mkdirs());
        }

        Uninstaller uninstaller = Uninstaller.getInstance();
        assertTrue(uninstaller.isCoreInstalledLocally(pm));
        // Only CNN100 is named for removal; an empty error array is expected.
        Exception[] errors = uninstaller.unconfigureComponents(false, new String[] { "CNN100" }, state);

        assertEquals(0, errors.length);
        assertTrue(uninstaller.isCoreInstalledLocally(pm));
        assertEquals(Arrays.asList("CNN101"),
                     Arrays.asList(uninstaller.getConnectorsInstalledLocally(pm)));
        for (int i = 0; i < gone.length; i++) {
            assertFalse(gone[i].exists());
            assertTrue(kept[i].exists());
        }
        // The uninstall must leave the shared facade closed, and it is reopened here only to read
        // statuses.
        assertFalse(facade.isOpen());
        facade.openRegistry(state);
        assertEquals(StatusState.UNINSTALLED, status("CNN100"));
        assertEquals(StatusState.INSTALLED, status("CNN101"));
    }

    @Test
    public void wrongConfigurationPasswordIsRefusedAndTheRightOneThenAccepted() {
        SupplyConfigurationPasswordPanel panel =
            new SupplyConfigurationPasswordPanel(state.getWizardState(), "supplyConfigurationPasswordPanel");
        // skip() false means the panel is shown in this state.
        assertFalse(panel.skip());
        state.setConfigurationPassword("not-the-password");
        // A wrong password must leave the panel incomplete and deploy-1 must complete it; either
        // way the facade is left closed.
        assertFalse(panel.isDisplayComplete());
        state.setConfigurationPassword("deploy-1");
        assertTrue(panel.isDisplayComplete());
        assertFalse(facade.isOpen());
    }

    /**
     * Looks up a connector's status in the active configuration, which needs the facade open; it
     * returns null if no connector has that ID.
     */
    private StatusState status(String connectorID) {
        ConnectorBean[] all = facade.getActiveConfig().getConnectorArray();
        for (int i = 0; i < all.length; i++) {
            if (all[i].getConnectorID().equals(connectorID)) {
                return all[i].getStatus().getState();
            }
        }
        return null;
    }

    /**
     * Builds a connector with one adapter, each carrying its own INSTALLED status, and a Sun
     * source under the adapter. For example, connector("CNN100", "DS-one") gives adapter
     * CNN100-adapter with source DS-one.
     */
    private static ConnectorBean connector(String id, String dirSrcId) {
        ConnectorBean c = new ConnectorBean();
        c.getProperties().put("connectorID", id);
        c.setStatus(installed());
        AdapterBean a = new AdapterBean();
        a.getProperties().put("adapterID", id + "-adapter");
        a.addChild(installed());
        DirectorySourceBean ds = new SunDirectorySourceBean();
        ds.getProperties().put("id", dirSrcId);
        a.addChild(ds);
        c.addChild(a);
        return c;
    }

    /**
     * A new bean on each call, so the connector and its adapter never share a status object.
     */
    private static StatusBean installed() {
        StatusBean s = new StatusBean();
        s.setState(StatusState.INSTALLED);
        return s;
    }
}
