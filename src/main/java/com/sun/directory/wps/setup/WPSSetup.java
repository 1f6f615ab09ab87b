package com.sun.directory.wps.setup;

import com.sun.directory.wps.install.Version;
import com.sun.install.event.InstallComponentListener;
import com.sun.install.products.Product;
import com.sun.install.products.RPMUnit;
import com.sun.setup.panels.common.LicensePanelBase;
import com.sun.wizards.core.Route;
import com.sun.wizards.core.WizardState;
import com.sun.wizards.core.WizardTreeManager;

import java.io.File;
import java.util.Arrays;

/**
 * Starts the install or uninstall wizard.
 * Usage: WPSSetup install|uninstall [-console] | -version
 * The product tree is read from the packages directory (system property wps.packages.dir,
 * default "packages"): sub-directories core, connector and plugin, each holding one directory
 * per package, named name-version-release.
 */
public class WPSSetup {

    public static void main(String[] args) throws Exception {
        if (Arrays.asList(args).contains("-version")) {
            Version.print(System.out);
            return;
        }
        String purpose = args.length > 0 ? args[0] : "";
        if (!purpose.equals("install") && !purpose.equals("uninstall")) {
            System.err.println("usage: WPSSetup install|uninstall [-console] | -version");
            System.exit(2);
        }
        boolean gui = !Arrays.asList(args).contains("-console");

        WizardState state = new WizardState(purpose);
        WizardTreeManager manager = new WizardTreeManager(state, gui);
        state.setData("productTree", buildProductTree(
                new File(System.getProperty("wps.packages.dir", "packages"))));
        Route r = manager.getRoute();

        // Each panel is named by its class name with a lower-case first letter, as the code names
        // wPSInstallProgressBarPanel; its resource keys start with that name.
        if (purpose.equals("install")) {
            new LicensePanelBase("licensePanelBase", r, manager);
            new ConfigurationDirectoryInfoPanel("configurationDirectoryInfoPanel", r, manager);
            new WPSInstallConfigRegistryCredentialsPanel("wPSInstallConfigRegistryCredentialsPanel", r, manager);
            new SupplyConfigurationPasswordPanel("supplyConfigurationPasswordPanel", r, manager);
            new WPSInstallPasswordPanel("wPSInstallPasswordPanel", r, manager);
            new WPSInstallDirectorySelectionPanel("wPSInstallDirectorySelectionPanel", r, manager);
            new WPSInstallJavaHomePanel("wPSInstallJavaHomePanel", r, manager);
            new WPSInstallConnSubcChoicePanel("wPSInstallConnSubcChoicePanel", r, manager);
            new WPSInstallSubcomponentPanel("wPSInstallSubcomponentPanel", r, manager);
            new WPSInstallConnectorSelectionPanel("wPSInstallConnectorSelectionPanel", r, manager);
            new WPSInstallDSConnectorCredentialsPanel("wPSInstallDSConnectorCredentialsPanel", r, manager);
            new WPSInstallConnectorPortsPanel("wPSInstallConnectorPortsPanel", r, manager);
            // WPSPostInstall uploads the schema and installs the admin server with the answers of
            // WPSInstallAdminInfoPanel; the older panels doing it at display time
            // (WPSInstallCDSPanel, WPSAdministrationServerCredentialsPanel) are not on the route.
            new WPSInstallAdminInfoPanel("wPSInstallAdminInfoPanel", r, manager);
            new WPSInstallMQConfigPanel("wPSInstallMQConfigPanel", r, manager);
            // secure fields leave the state while the packages are laid down
            new WPSInstallProgressBarPanel("wPSInstallProgressBarPanel", r, manager)
                    .addWizardComponentListener(new WPSVerifyListener());
            new WPSPostInstall("wPSPostInstall", r, manager);
            new ToDoPanel("toDoPanel", r, manager);
            new InstallSummaryPanel("installSummaryPanel", r, manager);
            new StartConsolePanel("startConsolePanel", r, manager);
        } else {
            // the selection lists what the configuration directory knows; the unconfiguration
            // (WPSPostInstall) names the packages the verify and progress panels then remove
            new UninstallConfigurationDirectoryInfoPanel("uninstallConfigurationDirectoryInfoPanel", r, manager);
            new WPSInstallConfigRegistryCredentialsPanel("wPSInstallConfigRegistryCredentialsPanel", r, manager);
            new SupplyConfigurationPasswordPanel("supplyConfigurationPasswordPanel", r, manager);
            new UninstallComponentSelectionPanel("uninstallComponentSelectionPanel", r, manager);
            new UninstallDsPluginInfoPanel("uninstallDsPluginInfoPanel", r, manager);
            new WPSInstallDSConnectorCredentialsPanel("wPSInstallDSConnectorCredentialsPanel", r, manager);
            new WPSPostInstall("wPSPostInstall", r, manager);
            new IdSyncUninstallVerifyPanel("idSyncUninstallVerifyPanel", r, manager);
            new IdSyncUninstallProgressPanel("idSyncUninstallProgressPanel", r, manager);
            new UninstallSummaryPanel("uninstallSummaryPanel", r, manager);
        }
        manager.addWizardComponentListener(new StockSdkPanelListener());

        System.exit(manager.run());
    }

    /** The product with the core, connector and plug-in packages found under dir. */
    static Product buildProductTree(File dir) {
        Product product = new Product("WPSync", Version.getVersion());
        addPackages(product, new File(dir, "core"), new InstallComponentListener[] {
            new RPMUnitInstallListener(), new WPSUninstallDependency() });
        addPackages(product, new File(dir, "connector"), new InstallComponentListener[] {
            new RPMUnitInstallListener(), new WPSUninstallConnectorDependency() });
        // the password filter leaf's paths exist on Windows only
        addPackages(product, new File(dir, "plugin"), SetupLDAPAccessor.isWindows()
            ? new InstallComponentListener[] { new WPSInstallPFDLLLeaf(), new SharedPackageListener() }
            : new InstallComponentListener[] { new SharedPackageListener() });
        return product;
    }

    private static void addPackages(Product product, File dir,
                                    InstallComponentListener[] listeners) {
        File[] pkgs = dir.listFiles(File::isDirectory);
        if (pkgs == null) {
            return;
        }
        Arrays.sort(pkgs);
        for (int i = 0; i < pkgs.length; i++) {
            // name-version-release, e.g. dirsync_core-6.0-01
            String[] p = pkgs[i].getName().split("-", 3);
            RPMUnit unit = new RPMUnit(p[0], p.length > 1 ? p[1] : "", p.length > 2 ? p[2] : "",
                                       pkgs[i]);
            for (int j = 0; j < listeners.length; j++) {
                unit.addInstallComponentListener(listeners[j]);
            }
            product.addComponent(unit);
        }
    }
}
