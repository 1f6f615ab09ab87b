/*
 * Installer event listener that sets install locations on RPM units. When installation begins, it
 * chooses the server root, configuration or instance directory by exact unit name. When
 * installation finishes, it resets any RPM unit to the instance directory. The other callbacks
 * return true and do nothing.
 */
package com.sun.directory.wps.setup;

import com.sun.install.event.InstallComponentEvent;
import com.sun.install.products.RPMUnit;
import com.sun.wizards.core.WizardState;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

public class RPMUnitInstallListener extends IdSyncInstallComponentListener {
	public boolean installInitializing(InstallComponentEvent event) {
		return true;
	}

	/**
	* Sets the install location of an RPM unit depending on its name.
	*/
	public boolean installBeginning(InstallComponentEvent event) {
        	IdSyncState state = getState(event);
        	getWizardState(event);
        	File installDir = state.getInstallationInstanceDirectory();
        	File varDir = state.getIdSyncConfigurationInstanceDirectory();
        	File adminDir = state.getServerRootDirectory();
		com.sun.install.products.InstallComponent unit = event.getComponent();
		if ((unit != null) && (unit instanceof RPMUnit)) {

			RPMUnit runit = (RPMUnit) unit;
			String unitName = runit.toString();
			// Exact match on the unit's toString: sun_iswfc-6.0-01 goes to the configuration
			// directory, the two sun_iswcp units go to the server root, and anything else,
			// including a unit with another version suffix, goes to the instance directory.
			if (unitName.equals("sun_iswcp-6.0-01") ||
           			 unitName.equals("sun_iswcp_l10n-6.0-01")) {
              			// Concatenating with the empty string turns the File into its path, and
              			// gives "null" if the state returned no directory.
              			runit.setInstallLocation("" + adminDir);
			} else if (unitName.equals("sun_iswfc-6.0-01")) {
                		runit.setInstallLocation("" + varDir);
			} else {
				runit.setInstallLocation("" + installDir);
			}
			// Printed to standard output rather than through Log, so it appears whatever the debug
			// flags are.
			System.out.println("RPM UNIT:" + unitName + ", : " + runit.getInstallLocation());
			
			
        	}

		return true;
	}

	public boolean installComponentBeginning(InstallComponentEvent event) {
		return true;
	}

	public boolean installComponentFinishing(InstallComponentEvent event) {
		return true;
	}

	public boolean installFinishing(InstallComponentEvent event) {
        	IdSyncState state = getState(event);
        	WizardState ws =getWizardState(event);
		Vector children = ws.getChildren();
		Enumeration elements = children.elements();
		while (elements.hasMoreElements()) {
			elements.nextElement();
		}
        	File installDir = state.getInstallationInstanceDirectory();
        	state.getIdSyncConfigurationInstanceDirectory();
        	state.getCommonConfigurationInstanceDirectory();
		com.sun.install.products.InstallComponent unit = event.getComponent();
		// Overwrites whatever location installBeginning chose, including the server root and
		// configuration ones, with the instance directory.
		if ((unit != null) && (unit instanceof RPMUnit)) {
			RPMUnit runit = (RPMUnit) unit;	
             		runit.setInstallLocation("" + installDir);		
			
        	}
		return true;
	}

	public boolean uninstallInitializing(InstallComponentEvent event) {
		return true;
	}

	public boolean uninstallBeginning(InstallComponentEvent event) {
		return true;
	}

	public boolean uninstallComponentBeginning(InstallComponentEvent event) {
		return true;
	}

	public boolean uninstallComponentFinishing(InstallComponentEvent event) {
		return true;
	}

	public boolean uninstallFinishing(InstallComponentEvent event) {
		return true;
	}
}
