package com.sun.directory.wps.setup;

import com.sun.directory.wps.error.ErrorID;
import com.sun.directory.wps.registry.util.RegistryFacadeException;
import com.sun.directory.wps.setup.cromal.ConfigurationRegistryFacade;
import com.sun.setup.util.wbResource;
import com.sun.wizards.awt.FlowLabel;
import com.sun.wizards.core.Route;
import com.sun.wizards.core.TTYDisplay;
import com.sun.wizards.core.WizardState;
import com.sun.wizards.core.WizardTreeManager;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

/**
 * This panel asks the user to specify the configuration password
 * which is used in addition to the configuration host name
 * to allow for proper access rights to the configuration registry.
 */
public class SupplyConfigurationPasswordPanel extends IdSyncInstallPanelBase {

    public SupplyConfigurationPasswordPanel(){
    }
    
    public SupplyConfigurationPasswordPanel(WizardState state, String prefix){
        super(state, prefix);
    }
    
    public SupplyConfigurationPasswordPanel(String panelName, Route route,
                                                WizardTreeManager treeManager){
        super(panelName, route, treeManager);
    }

    public boolean skip(){
        // Skipped for core installs, or when no configuration host is known, because the password
        // can only be checked against that host's registry.
        return super.skip() || getState().isCoreInstall() || 
                (getState().getConfigurationDirectoryHost() == null);
    }

    /**
    * Create the the Swing UI. This function is only called once. It is only called
    * when the user is using a GUI based install. 
    */
    public void doCreateUI(){

        // Initialize header
        getHeaderPanel().setText(getHeaderString("-Gui-HeaderText")); 

        // Create panel that holds our GUI components
        JPanel topPanel = new JPanel(new GridBagLayout());

        int y = 0;
        int x = 0;

        // Create top label
        GridBagUtil.constrain(topPanel, 
                new FlowLabel(getLabelString("-Gui-IntroText")), x, y++, 0, 1, 
                0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, 
                0, 0, 9, 0);

        // Create password label
        x = 0;
        GridBagUtil.constrain(topPanel, new JLabel(getPropertyLabelString("-password")), x++, y, 1, 1, 
                0.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 10, 9, 0, 0);

        // Create password textfield
        this.tfPassword = new JPasswordField();
        GridBagUtil.constrain(topPanel, tfPassword, x, y++, 0, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, 9, 6, 0, 9);

        // Add panel into our container panel. 
        this.add(topPanel, BorderLayout.CENTER);
    }

    /**
    * This method is only called when the user is installing the package from a command line interface,
    * that is when you skip the doCreateUI method above.
    */
    public void consoleInteraction(){

        // Show heading. 
        if ( isInstaller() ){
            wbResource.TTYShowText(getHeaderString("-Gui-HeaderText"));
        } else {
            wbResource.TTYShowText(getHeaderString("-Gui-Uninstall-HeaderText"));
        }
        TTYDisplay.showNewline();

        // Show basic information
        String text = getLabelString("-Gui-IntroText");
        if ( ! isInstaller() ){
            text = getLabelString("-Gui-Uninstall-IntroText");
        }
        wbResource.TTYShowText(text);
        // The TTY query is used, so nothing here reads the Swing field.
        String password = ttyQueryPassword("-password");

        // Store the password
        getState().setConfigurationPassword(password);
        // The password is stored before this back check, so it is written to the state even when
        // the user goes back.
        if ( hasBackButtonBeenPressed(password, getTreeManager() )){
            return;
        }
    }

    /**
    * Stores the entered password in the wizard's state object.
    */
    public boolean setStateFromGui(){
        // The char array from the field is turned into a String for the state.
        getState().setConfigurationPassword( new String(tfPassword.getPassword()) );
        return true;
    }

    /**
    * Initializes data within our dialog according to the data stored in the wizard's state object
    */
    public void setGuiFromState(){
    }

    /**
    * Checks the stored password against the configuration registry.
    */
    public boolean doDisplayComplete(){
        boolean validPassword = false;

        // Just examine what was already set, this was set
        // in either the consoleInteraction or in the setStateFromGui.
        String password = getState().getConfigurationPassword();
        // Blank or whitespace-only passwords are rejected before any registry contact; returning
        // false keeps the user on this panel.
        if ( (password == null) || (password.trim().length() == 0) ){
            oneButton(getLabelString("-error-title"), 
                getLabelString("-no-password-specified"), getLabelString("-OK-button"));
            return false;
        }

        try{
            // Three outcomes: accepted returns true; rejected shows the invalid-key dialog; any
            // other registry error shows the could-not-contact dialog.
            if ( isPasswordValid(password) ){
                // we have a valid password! 
                validPassword = true;
            } else {
                oneButton(getLabelString("-error-title"), 
                    getLabelString("-invalid-deployment-key"), getLabelString("-OK-button"));
            }
        } catch(RegistryFacadeException rfe){
            Log.logExceptionDbg(rfe);
            // The order host, port, error text fills the placeholders of
            // "-error-could-not-contact-CR".
            Object[] args = new Object[]{
                getState().getConfigurationDirectoryHost(), 
                getState().getConfigurationDirectoryPreferedPort(), 
                rfe.getMessage()};

            oneButton(getLabelString("-error-title"), 
                getLabelString("-error-could-not-contact-CR", args), 
                getLabelString("-OK-button"));
        }

        return validPassword;
    }

    /**
     * Opens the configuration registry with the specified password.
     * Returns true on success and false if the password was rejected.
     * Any other registry failure is thrown.
     */
    private boolean isPasswordValid(String password) throws RegistryFacadeException {
        // Returns false only for the invalid-deployment-password error; every other registry
        // failure reaches the caller.
        boolean valid = false;
        try{
            ConfigurationRegistryFacade configReg = ConfigurationRegistryFacade.getInstance();
            // openRegistry reads the password from the state, so it must be stored first.
            getState().setConfigurationPassword( password );
            configReg.openRegistry( getState() );
            // success!
            valid = true;
            configReg.closeRegistry();
        } catch (RegistryFacadeException rfe){
            // Error ids are compared by their numeric value.
            if ( rfe.getId().getValue() == ErrorID.CROM_INVALID_DEPLOYMENT_PASSWORD.getValue() ){
                valid = false;
            } else {
                throw rfe;
            }
        }
        return valid;
    }

    private JPasswordField tfPassword = null;
}
