package com.sun.directory.wps.setup;

import com.sun.install.event.InstallComponentEvent;
import com.sun.install.products.InstallLeaf;
import com.sun.install.products.RPMUnit;
import com.sun.wizards.core.WizardState;

import java.io.File;

/**
 * This class does the package dependency checking upon installing 
 * the idsys core.
 */

public class WPSUninstallDependency extends IdSyncInstallComponentListener {

    /**
     * Wizard state key for the documentation directory path.
     */
    private static final String DOC_ROOT = "DOC_ROOT";

    public WPSUninstallDependency() {      
    }

    public boolean installInitializing(InstallComponentEvent e) {
        return true;
    }

    public boolean installBeginning(InstallComponentEvent e) {

	IdSyncState state = getState(e);
	WizardState ws = getWizardState(e);
        writeDetailedLogLocationOnce(e);

	// On Linux every RPM except sun_iswcp-6.0-01 is relocated to the instance directory and
	// returns here. sun_iswcp and non-RPM components fall through to the checks below.
	if (SetupLDAPAccessor.isLinux()) {
	    // Grab the current install directory
	    File installDir = state.getInstallationInstanceDirectory();
	    // Get the current install component from the event
	    com.sun.install.products.InstallComponent unit = e.getComponent();
	    // Make sure it isn't null and a rpm
	    if (unit != null && unit instanceof RPMUnit) {
		// Cast the locale rpm to a RPMUnit
		RPMUnit runit = (RPMUnit) unit;
		// Grab the name of the product
		String s = runit.toString();
		// Every rpm other than sun_iswcp goes to the instance directory
		if (!s.equals("sun_iswcp-6.0-01")) {
		    // Call setInstallLocation to predefine the rpm package location.
		    runit.setInstallLocation("" + installDir);
		    return true;
		}
	    }
	} 
        // If its windows, we alread know we don't have the package
	if (SetupLDAPAccessor.isWindows()) {
            return true;
        }
	else {
	    // On non-Windows platforms, a package that already exists is skipped. Otherwise it is
	    // recorded in pkgs.txt through WPSUninstallConnectorDependency.
	    File installDir= state.getInstallationInstanceDirectory();
            InstallLeaf unit = (InstallLeaf) e.getComponent();
            if (unit != null) {
                if (WPSUninstallConnectorDependency.pkgExists(unit.getName())) {
                    unit.setShouldInstall(false);
                } else {
                    // we'll need to uninstall this eventually
                    WPSUninstallConnectorDependency.markPkgInstalledByIDSync(installDir, unit.getName());
                }
            }

            // DOC_ROOT holds the path string of manual/en under the server root and is set only on
            // this branch.
            File serverRoot = state.getServerRootDirectory();
            File docRoot = new File(serverRoot, "manual/en");
            ws.setData(DOC_ROOT, docRoot.toString());
        }
        return true;
    }


    public boolean installComponentBeginning(InstallComponentEvent e) {        
    	return true;
    }

    public boolean installComponentFinishing(InstallComponentEvent e) {
    	return true;
    }

    public boolean installFinishing(InstallComponentEvent e) {
	if (!SetupLDAPAccessor.isWindows()) return true;
        com.sun.install.products.InstallComponent ic = e.getComponent();
        WizardState ws = ic.getWizardState();
        File installServerRoot = (File)ws.getData("SERVER_ROOT");
        File installDir = (File)ws.getData("currentInstallDirectory");
        return true;
    }

    public boolean uninstallInitializing(InstallComponentEvent e) {
    	return true;
    }

    public boolean uninstallBeginning(InstallComponentEvent e) {
    	return true;
    }

    public boolean uninstallComponentBeginning(InstallComponentEvent e) {
    	return true;
    }

    public boolean uninstallComponentFinishing(InstallComponentEvent e) {
    	return true;
    }

    public boolean uninstallFinishing(InstallComponentEvent e) {
    	return true;
    }
}
