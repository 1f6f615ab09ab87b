package com.sun.directory.wps.setup;

import com.sun.directory.wps.error.ErrorID;
import com.sun.directory.wps.registry.util.RegistryFacadeException;
import com.sun.directory.wps.setup.util.CNPSDKProcessEnvironment;
import com.sun.directory.wps.setup.util.InstallerLogUtilities;
import com.sun.directory.wps.setup.util.MqInstallationException;
import com.sun.directory.wps.setup.util.MqInstallationUtilities;
import com.sun.wizards.core.Route;
import com.sun.wizards.core.WizardState;
import com.sun.wizards.core.WizardTreeManager;

import java.io.File;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.table.TableModel;

/**
 * GUI panel for prompting the user for which connector to install.  This panel is skipped if no connector
 * exists that needs to be installed.  Otherwise, a list of available connectors is shown and the user
 * needs to select one of them.
 */
public class WPSInstallConnectorSelectionPanel
		extends ComponentSelectionPanel {
	
	/** Creates a new instance of WPSInstallConnectorSelectionPanel */
	public WPSInstallConnectorSelectionPanel() {
	}

	/**
	 * Constructor, passes parameters to parent class.
	 *
	 * @param state the current wbState object
	 * @param resources a String containing name of resource bundle
	 */
	public WPSInstallConnectorSelectionPanel(WizardState state, String resources) {
		super(state, resources);
	}
	
	
	/**
	 * Calls superclass to set header labels.
	 *
	 * @param name      The name of this panel
	 * @param route     The GeneralRoute of the wizard
	 * @param wizardManager The WizardTreeManager for this wizard tree
	 *
	 */
	public WPSInstallConnectorSelectionPanel(String name, Route route,
			WizardTreeManager wizardManager) {
		super(name, route, wizardManager);
	}
	
	// Skip panel if there are no connectors to be installed.
	/**
	 * Determines if we want to skip this panel. (Skip it if the superclass
	 * skips it or this is not a connector install.)
	 *
	 * @return true if this Panel should be skipped.
	 */
	public boolean skip() {
            
            // Sets the connector flag from what is available, overriding any choice made on an
            // earlier panel. This happens even when super.skip() then skips the panel.
            Vector connectors = getState().getManipulatableComponents(); // validly selected/unselected connectors
            IdSyncStateAdapter state = (IdSyncStateAdapter)getState();
            if (connectors == null || connectors.size() <= 0) {
                state.setConnectorInstall(false);
            }
            else {
                state.setConnectorInstall(true);
            }
		return super.skip() || !getState().isConnectorInstall();
	}
	
	// Stores the directory source checked in the table as the selected one.
	public boolean setStateFromGui() {
            Log.logDbg("Setting state from the GUI");

            // First clear out any current selection.

            getState().setSelectedDirectorySource(null);

            TableModel tm = tblComponents.getModel();
            
            // Find the one that was selected.

            for (int i = 0; i < tm.getRowCount(); i++) {
                // Column 0 holds the check box value and column 1 the directory source object.
                Boolean b = (Boolean) tm.getValueAt(i, 0);
                Log.logVerboseDbg("Value at " + i + " is " + b);
                
                if ((b != null) && b.booleanValue()) {
                    WPSInstallDirectorySources source = (WPSInstallDirectorySources) 
                         tm.getValueAt(i, 1);
                    getState().setSelectedDirectorySource(source);
                }
            }
            
            if (getState().getSelectedDirectorySource() == null) {
                oneButton(getLabelString("-error-title"),   // NOI18N
                          getLabelString("-nothing-selected-warning"),  
                          getLabelString("-OK-button"));
                return false;
            }
            Log.logDbg("selectedSource = " + getState().getSelectedDirectorySource());
   
            return true;
    }
	
	
	/**
	 * Sets the GUI from the state when displaying the panel.
	 *
	 *
	 */
	public void setGuiFromState() {	
            ComponentSelectionPanel.ComponentTableModel tm = (ComponentSelectionPanel.ComponentTableModel) tblComponents.getModel();

            Vector dirSources = getState().getManipulatableComponents();

            tm.setComponentVector(dirSources);	
            WPSInstallDirectorySources selected = getState().getSelectedDirectorySource();

            if (selected != null) {
                WPSInstallDirectorySources src = null;
                
                for (int k = 0; k < dirSources.size(); k++)  {
                    src = (WPSInstallDirectorySources) dirSources.elementAt(k);

                    // Matched by identity, so only the same source object from the current list
                    // counts.
                    if (src == selected) {
                        tm.setValueAt(new Boolean(true), k, 0);
                        break;
                    }
                }


                // Didn't find on the list ,so choose the first

                if (src != selected) {
                    getState().setSelectedDirectorySource(null);
                    tm.setValueAt(new Boolean(true), 0, 0);
                }
            }
            else {
                // With nothing selected yet, the first row is checked by default.
                tm.setValueAt(new Boolean(true), 0, 0);
            }
	}
	
	/**
	 * Show on console.
	 */
	public void consoleInteraction() {
        InstallComponent ic;
        
        // Cleared first, so a result that is not a directory source leaves nothing selected and
        // doDisplayComplete warns.
        getState().setSelectedDirectorySource(null);
        ic = consoleSelectOne((getState().getManipulatableComponents()));
        if (ic instanceof WPSInstallDirectorySources) {
            WPSInstallDirectorySources wpsDirSrc = (WPSInstallDirectorySources) ic;
            getState().setSelectedDirectorySource(wpsDirSrc);
        }
        else {
            Log.log("ERROR: unexpected object " + ic + " selected in console interaction");
        }
	}
	
    // Performs checks on different platforms to see if the proper conditions have been met for the
    // installation of the connector.
    private boolean areInstallationPrerequisitesMet() {
        // Only enforced when assertions are enabled.
        assert isInstaller();

        // On NT, an old password filter dll must not be left at the destination.
        // Check whether such a file exists here, and if it does, delete it.
        if (SetupLDAPAccessor.isWindowsNt()) {
            File pfDLL = getPathManager().getPasswordFilterDLLDestination();
            
            Log.logDbg("Checking for an old password filter dll at " + pfDLL);
            
            if (pfDLL.exists()) {
                Log.logDbg("An old password filter dll was found: " + pfDLL + ".  Trying to delete it.");
                
                pfDLL.delete();
                
                // The result of delete() is not used, so existence is checked again to decide
                // whether deletion worked.
                if (pfDLL.exists()) {
                    Log.log("Could not delete the password filter dll.  " +
                            "The installation cannot proceed until this file is deleted.");                    
                    
                    oneButton(getLabelString("-error-title"),
                            getLabelString(
                                "-existing-nt-password-filter-dll", new String[]{pfDLL.getAbsolutePath()}),
                            getLabelString("-OK-button"));
                    
                    return false;
                }
            }
        }

        // Check to see if the proper MQ client package and version is installed.
        try {
            // When no instance is returned, the MQ client check is skipped entirely.
            MqInstallationUtilities mqInstallUtils =             
                MqInstallationUtilities.getSingletonInstance(new CNPSDKProcessEnvironment());

            // This method will throw a MqInstallationException if the prerequisites have not been met.
            // No check is done if no instance was returned.
            if (mqInstallUtils != null) {
                mqInstallUtils.checkMqClientPrerequisites(getPathManager());
            }
        }
        catch (MqInstallationException exc) {
            // Tell the user about the problem and return false to keep from continuing.
            oneButton(getLabelString("-error-title"), exc.getLocalizedMessage(),
                    getLabelString("-OK-button"));
            
            return false;
        }

        return true;
    }

    /**
         * Validates the selection and handles a partial connector install before the panel progresses.
         */
    public boolean doDisplayComplete() {
            WPSInstallDirectorySources wpsDirSrc = getState().getSelectedDirectorySource();
            
            if (wpsDirSrc == null) {
                oneButton(getLabelString("-error-title"),
                          getLabelString("-nothing-selected-warning"),  
                          getLabelString("-OK-button"));
                return false;
            }
            
            // Test for partial connector install
            try {
                WPSInstallConnectorTasks conn = new WPSInstallConnectorTasks(getState());
                // Existing MQ credentials for this connector ID mark an earlier install that did
                // not finish.
                if( conn.mqCredentialsExist(wpsDirSrc.getConnectorID())) {
                        System.out.println("Partial connector install detected for directory source "
                                            +wpsDirSrc.getdirectorySource());

                        // For OK_CANCEL_OPTION, OK returns the same value as YES_OPTION. Closing
                        // the dialog returns CLOSED_OPTION and falls to the last branch.
                        int retCode = JOptionPane.showConfirmDialog(
                        this,
                        getLabelString("-confirm-message"),
                        getLabelString("-confirm-title"),
                        JOptionPane.OK_CANCEL_OPTION);  
                        
                        if(retCode == JOptionPane.YES_OPTION ) {

                            Vector v = new Vector();
                            v.add(wpsDirSrc);    

                            // Run the unconfigure
                            Uninstaller uninstaller = Uninstaller.getInstance();
                            // Exceptions from unconfiguring the partial install are only logged,
                            // and the install goes on.
                            Exception[] exceptions =
                                    uninstaller.unconfigureComponents(false,
                                                                                                      new String[]{wpsDirSrc.getConnectorID()}
                                                                      ,getState());
                            for (int i=0; i<exceptions.length; i++) {
                                Exception exception = exceptions[i];
                                Log.logDbg("When removing a partial connector install, caught exception = " + exception);
                            }                            
                        } else if(retCode == JOptionPane.CANCEL_OPTION) {
                            return false;
                        } else { // dialog closed without a choice
                            // Closing the dialog calls exit_nothing_to_do instead of returning to
                            // the panel.
                            exit_nothing_to_do();
                        }
                }
                // Perform the prerequisite checks if we are installing and not uninstalling.
                if (isInstaller() && !areInstallationPrerequisitesMet()) {
                    return false;
                }
            } catch (Exception e) {
                RegistryFacadeException rfe = null;
                if(e instanceof RegistryFacadeException) {
                    rfe = (RegistryFacadeException) e;
                }
                // Can't access the configuration registry, don't continue installation.
                if (rfe != null &&
                        rfe.getId().getValue() == ErrorID.REG_LDAP_EXCEPTION_1.getValue()) {
                    Object[] args = rfe.getMessageArguments();
                    // Write the message to stdout, show an error and exit.

                    if (args != null && args.length > 0) {
                            System.out.println(
                            "The installer failed to contact the configuration directory server "
                            + "with error message " + args[0]);

                            oneButton(getLabelString("-error-title"),
                                      getLabelString("-error-could-not-contact-CR", args),  
                                      getLabelString("-OK-button"));
                    }
                    else {
                            System.out.println(
                            "The installer failed to contact the configuration directory server. "
                            + "Please make sure the configuration directory is up and running.");

                            oneButton(getLabelString("-error-title"),
                                      getLabelString("-error-failure-contacting-CR"),  
                                      getLabelString("-OK-button"));
                    }
                     System.out.println(
                       "Please correct the above problems and restart the installer.");
                     InstallerLogUtilities.showLogFileLocation(getTreeManager());
                     exit_fatal();
                }
                else {
                 Log.logException(e);
                 return false;
                }
            }
            // Only the installer checks the patch level.
             if(isInstaller() && !checkPatchLevel()) {
                     return false;
             }
             return true;
    }
}
