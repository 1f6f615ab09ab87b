package com.sun.directory.wps.setup;

import com.sun.directory.wps.setup.util.FileUtils;
import com.sun.install.event.InstallComponentEvent;
import com.sun.install.products.ExecuteCommand;
import com.sun.install.products.InstallLeaf;
import com.sun.install.products.RPMUnit;
import com.sun.wizards.core.WizardState;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Vector;

/**
 * This class does the package dependency checking upon installing 
 * a connector.
 */

public class WPSUninstallConnectorDependency extends IdSyncInstallComponentListener {
    public WPSUninstallConnectorDependency() {      
    }
        

    public boolean installInitializing(InstallComponentEvent e) {
        return true;
    }

    public boolean installBeginning(InstallComponentEvent e) {
         com.sun.install.products.InstallComponent ic = e.getComponent();
        WizardState ws = ic.getWizardState();
        String osName = System.getProperty("os.name").toLowerCase();
        // getState also fills the static state field that the Linux branch reads below.
        File installDir = getState(ws).getInstallationInstanceDirectory();
        writeDetailedLogLocationOnce(e);
	// On Linux only the sun_iswcm-6.0-01 RPM is relocated into the instance directory. Every Linux
	// component returns here without the package check.
	if (SetupLDAPAccessor.isLinux()) {
	    // Grab the current install directory
	    File installDirectory = state.getInstallationInstanceDirectory();
	    // Get the current install component from the event
	    com.sun.install.products.InstallComponent unit = e.getComponent();
	    // Make sure it isn't null and a rpm
	    if (unit != null && unit instanceof RPMUnit) {
		// Cast the locale rpm to a RPMUnit
		RPMUnit runit = (RPMUnit) unit;
		// Grab the name of the product
		String unitName = runit.toString();
		// See if it is system connector.
		if (unitName.equals("sun_iswcm-6.0-01")) {
		    // Call setInstallLocation to predefine the rpm package location.
		    runit.setInstallLocation("" + installDirectory);
		}
	    }
	    return true;
	} else if ( osName.startsWith("windows") )
            // If its windows, we alread know we don't have the package
            return true;
        // On the remaining platforms, a package that pkginfo already reports is skipped. Otherwise
        // it is recorded in pkgs.txt so it can be removed later.
        InstallLeaf unit = (InstallLeaf) e.getComponent();
        if (unit != null) {
            if (pkgExists(unit.getName())) {
                unit.setShouldInstall(false);
            } else {
                // we'll need to uninstall this eventually
                markPkgInstalledByIDSync(installDir, unit.getName());
            }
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

    /**
     * Lists this class by name as a runtime resource.
     */
    public void addRuntimeResources(Vector v) {
    	v.addElement("com.sun.directory.wps.setup.WPSUninstallConnectorDependency");
    }
    
    /**
     * Shared by all instances and set once, from the first WizardState passed to getState.
     */
    static IdSyncState state = null;
    
    private static final String PACKAGE_FILES = "pkgs.txt";
    
    /**
     *  Checks to see if the given package is already installed,
     *  issuing the "pkginfo" command to do so.
     *  
     *  @param     pkgName  The exact package name.
     *  
     *  @return    True if the pkginfo command returns 0, false if the
     *             command encounters any error or returns with
     *             anything other than 0 (zero); i.e. if the package
     *             is not currently installed.
     */
    protected static boolean pkgExists(String pkgName) {
        // These checks run only when assertions are enabled.
        assert(null != pkgName) : "null argument";
        assert(0 != pkgName.length()) : "empty argument";

        String stCommand = "pkginfo -q " + pkgName;
        
        try {
            ExecuteCommand execCommand = new ExecuteCommand(stCommand);
            execCommand.execute();
            int rc = execCommand.getResult();
            
            // An exit code of 0 from pkginfo means the package is installed.
            if (0 == rc) {
                System.out.println("Package '" + pkgName + "' is already installed.");
                return true;
            }
            else {
                System.out.println("Package '" + pkgName + "' is not yet installed " +
                    "(pkginfo returned " + rc + ")");
                return false;
            }
        }
        catch (Throwable t) {            
            Log.logException("Unexpected error occurred while "   +
                    "trying to execute '" + stCommand + "': " + t,
                    t);
            
            // Any error counts as not installed, which makes the caller record the package as
            // installed by IDSync.
            return false;
        }
    }  // end of pkgExists()

    /**
     * Adds a package to the list of packages installed by IDSync.
     *
     * @param installDir the installation instance directory. The
     * package list file pkgs.txt is stored under this directory.
     *
     * @param pkgName  Name of the package as it appears in the pkgadd command.
     */
    public static void markPkgInstalledByIDSync(File installDir, String pkgName) {
        FileUtils.createDirectory(installDir);
        File pkgFile = new File(installDir, PACKAGE_FILES);
        try {
            // Mode "rw" creates the file if it is absent, and seeking to its length appends. Each
            // name goes on its own line with no check for duplicates.
            RandomAccessFile raf = new RandomAccessFile(pkgFile, "rw");
            raf.seek(raf.length());  // append to the end of the list
            // writeBytes keeps only the low byte of each char.
            raf.writeBytes(pkgName + "\n");
            raf.close();
        } catch (IOException ioe) {
            // A write failure is logged, not thrown, so installation continues.
            Log.logException("Failed to write to package file list", ioe);
        }
    }

    /**
     * Later calls return the first state and ignore ws.
     */
    public IdSyncState getState(WizardState ws) {
        if (state == null) {
            state = new IdSyncStateAdapter(ws);
        }
        return state;
    }
}
