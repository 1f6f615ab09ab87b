package com.sun.directory.wps.setup;

import com.sun.directory.wps.registry.util.RegistryFacadeException;
import com.sun.directory.wps.setup.cromal.ConfigurationRegistryFacade;
import com.sun.directory.wps.setup.util.FilteredInputDocument;
import com.sun.directory.wps.setup.util.LocalHostUtilities;
import com.sun.setup.util.wbResource;
import com.sun.wizards.awt.FlowLabel;
import com.sun.wizards.core.Route;
import com.sun.wizards.core.TTYDisplay;
import com.sun.wizards.core.WizardState;
import com.sun.wizards.core.WizardTreeManager;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Asks from the user a port number and a host name.  Panel is only shown for a connector install
 * whose selected directory source has a subcomponent with SigVal.
 */
public class WPSInstallConnectorPortsPanel 
        extends IdSyncInstallPanelBase
{
    private JTextField tfPort;
    private JTextField tfLocalMachineName = null;
    /**
     * The registry facade is a shared instance. It is opened in doBeginDisplay and closed only
     * when doDisplayComplete succeeds.
     */
    private ConfigurationRegistryFacade configReg = ConfigurationRegistryFacade.getInstance();
    
    /** Creates a new instance of WPSInstallConnectorPortsPanel */
    public WPSInstallConnectorPortsPanel() {
    }

    /**
         * Constructor, passes parameters to parent class.
         * @param  state the current wizard state object
         * @param  resources the name of this panel
         */
    public WPSInstallConnectorPortsPanel(WizardState state, String resources) {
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
    public WPSInstallConnectorPortsPanel(String name, Route route,
            WizardTreeManager wizardManager) {
        super(name, route, wizardManager);
    }
    
    /*
             * Make sure we have everything we need to run. Have to add additional packages to list
             * if running as an inner class.
             * @param  resources starting value of Vector of resources, value is modified as a side effect
             */
    public void addRuntimeResources(Vector resources) {
        super.addRuntimeResources(resources);
        
        resources.addElement("com.sun.directory.wps.setup.WPSInstallConnectorPortsPanel"); // NOI18N
        resources.addElement("com.sun.directory.wps.setup.util.FilteredInputDocument"); // NOI18N
    }
    
    /**
         * Determines if we want to skip this panel. (Skip it if the superclass
         * skips it, this is a core install or not a connector install, no
         * directory source is selected, or its subcomponent has no SigVal.)
         *
         * @return true if this Panel should be skipped
         */
    public boolean skip() {
        WPSInstallDirectorySources src = getState().getSelectedDirectorySource();
        // src is checked for null before subcomponentHasSigVal is called. The || short-circuit
        // keeps that order safe.
        return super.skip() ||
                getState().isCoreInstall() ||
                !getState().isConnectorInstall() ||
                src == null ||
                !(src.subcomponentHasSigVal());
    }
    
    /**
         * Opens the configuration registry if it is not open yet.
         */
    public void doBeginDisplay() {
        super.doBeginDisplay();
        // The open is skipped when the registry is already open, e.g. after a failed
        // doDisplayComplete left it open. An open failure is only logged.
        if (!configReg.isOpen())
        {
            openRegistry(configReg);
        }  
    }
    public boolean setStateFromGui() {
        
        boolean ret = true;
        
        // Local host Name
        getState().setLocalHostName(tfLocalMachineName.getText());
        
        // Port number
        WPSInstallDirectorySources src = getState().getSelectedDirectorySource();
        
        try {
            // The field accepts digits only, but empty text or a value too large for an int still
            // throws. The port is then cleared to null and the range check in doDisplayComplete
            // reports it.
            src.setPortNumber(new Integer(tfPort.getText()));
        } catch(NumberFormatException nfe) {
            Log.logException(nfe);
            src.setPortNumber(null);
        }
        return ret;
    }
    
    /**
         * Set user input from state when displaying Panel.
         *
         *
         */
    public void setGuiFromState() {
        tfLocalMachineName.setText(getLocalHost());
        WPSInstallDirectorySources src = getState().getSelectedDirectorySource();
        
        Integer port = src.getPortNumber();
        // A port that was never set shows as an empty field.
        tfPort.setText(port != null ? port.toString() : ""); // NOI18N
    }
    
    private String getLocalHost() {
        return getState().getLocalFullyQualifiedHostName();
    }
    
    /*
             * Creates the GUI.
             */
    public void doCreateUI() {
        // header text
        getHeaderPanel().setText(getHeaderString("-Gui-HeaderText"));
        Component label;
        int y = 0;
        int x = 0;
        
        JPanel topPanel = new JPanel(new GridBagLayout());
        
        label = new FlowLabel(getLabelString("-Gui-IntroText")); // NOI18N
        GridBagUtil.constrain(topPanel, label, x, y++, 0, 1, 0.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, 0, 0, 9, 0);
 
        x = 0;
        label = new JLabel(getPropertyLabelString("-local-machine-name")); // NOI18N
        GridBagUtil.constrain(topPanel, label, x++, y, 1, 1, 0.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 10, 9, 0, 0);
        
        tfLocalMachineName = new JTextField();
        GridBagUtil.constrain(topPanel, tfLocalMachineName, x, y++, 0, 1, 0.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, 9, 6, 0, 9);
 
        x = 0;
        label = new JLabel(getPropertyLabelString("-port-number")); // NOI18N
        GridBagUtil.constrain(topPanel, label, x++, y, 1, 1, 0.0, 1.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 10, 9, 0, 0);
        
        tfPort = new JTextField();
        tfPort.setDocument(FilteredInputDocument.allowDigitsOnly());
        GridBagUtil.constrain(topPanel, tfPort, x, y++, 0, 1, 0.0, 1.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, 9, 6, 0, 9);

        add(topPanel);
    }
    
    /**
         * Show on console.
         */
    public void consoleInteraction() {
        String str;
        Object[] args = { getProductName() };
        
        TTYDisplay.showNewline();
        wbResource.TTYShowText(getLabelString("-Gui-HeaderText"));
        TTYDisplay.showNewline();
        wbResource.TTYShowText(getLabelString("-Gui-IntroText"));
        TTYDisplay.showNewline();
        // Show hostname
        str = getLabelString("-local-machine-name", args);
        str = TTYDisplay.queryValue(
                str, getLocalHost(), null).trim(); // use hostname as default
                if (IdSyncInstallPanelBase.hasBackButtonBeenPressed(str, getTreeManager())) {
                    return;
                }
        getState().setLocalHostName(str);
        
        WPSInstallDirectorySources src = getState().getSelectedDirectorySource();
        // prompt for the connector port number
        Integer portnum = null;
        // Repeats until a port in 1..65535 is entered. For example, "0" and "70000" are rejected
        // and "8080" is stored. Back exits without storing a port.
        while (portnum == null) {
            str = getLabelString("-option", args);
            str = TTYDisplay.queryValue(
                    str, null, null).trim(); // NOI18N, set null
                    if (IdSyncInstallPanelBase.hasBackButtonBeenPressed(str, getTreeManager())) {
                        return;
                    }
            try {
                portnum = new Integer(str);
                if (((portnum.intValue()) > 0) && (portnum.intValue() <= 65535)) {
                    src.setPortNumber(portnum);
                }
                else {
                    // Out-of-range values are reset to null so the loop repeats and the warning
                    // below is shown.
                    portnum = null;
                }
            } catch(NumberFormatException nfe) {
                // Non-numeric input leaves portnum null. The user only sees the generic
                // invalid-port warning.
                Log.logException(nfe); // only show this in log files.
            }
            if (portnum == null) {
                oneButton(getLabelString("-error-title"),
                        getLabelString("-invalidport-warning"),
                        getLabelString("-OK-button"));
            }
        }
        
        TTYDisplay.showNewline();
        TTYDisplay.setNavEnabled(true);
    }
    
    public String getHelp() {
        Object[] args = { getProductName() };
        return getLabelString("-install-Gui-OnlineHelp", args); // NOI18N
    }
    
    public boolean doDisplayComplete() {

        // The checks below use the fully qualified host name from state, not the text field.
        String hostName = getState().getLocalFullyQualifiedHostName();
        
               if(isInstaller()) {
                    WPSInstallDirectorySources src = getState().getSelectedDirectorySource();

                    // get the connector port number
                    try {
                            // Only the GUI re-reads the field. The console path has already stored
                            // a validated port.
                            if(isGUIInstall()&& tfPort != null) {
                                    src.setPortNumber(new Integer(tfPort.getText()));
                             }                                
                    } catch(NumberFormatException nfe) {
                            Log.logException(nfe);

                                oneButton(getLabelString("-error-title"),
                                          getLabelString("-invalidport-warning"),
                                          getLabelString("-OK-button"));
                            return false;
                    }	
                    Integer portnum = src.getPortNumber();
                    // This also catches the null port that setStateFromGui stores for unparsable
                    // text.
                    if(portnum == null ||
                          portnum.intValue() <= 0 ||
                          portnum.intValue() > 65535) {
					oneButton(getLabelString("-error-title"),
						  getLabelString("-invalidport-warning"),
						  getLabelString("-OK-button"));
					return false; 
		        }
                        // A port is rejected if something on this machine uses it or another
                        // connector in the registry has it.
                        if(isPortInUse(portnum, configReg)) {
                            String[] args = { portnum.toString() };
                            oneButton(getLabelString("-error-title"),
                                    getLabelString("-portinuse-warning", args),
                                    getLabelString("-OK-button"));
                            return false; 
                        }                        
               }
             // The host check runs for both installer and non-installer runs.
             if (!LocalHostUtilities.isHostQualified(hostName)) {
                 oneButton(getLabelString("-error-title"),
                         getLabelString("-invalidhost-warning"),
                         getLabelString("-OK-button"));
                 return false;
             }

        // Can we bind to the host and port
                        WPSInstallDirectorySources src = getState().getSelectedDirectorySource();
                        if (src.getPortNumber() == null) {
                            oneButton(getLabelString("-error-title"),
                                    getLabelString("-invalidport-warning"),
                                    getLabelString("-OK-button"));
                            return false;
                        }
                        int  port = src.getPortNumber();
                        // Bind test with the same host and port that will be configured.
                        if ( ! LocalHostUtilities.canBindToLocalHostAndPort(hostName, port) ) {
                            displayInvalidHostNameMessage();
                            return false;
          }
   
        // The registry is closed only on this success path. Every failure return leaves it open
        // for the next attempt.
        closeRegistry(configReg);
        return true;
    }
    
     private void displayInvalidHostNameMessage() {
        oneButton(getLabelString("-error-title"),
                getLabelString("-could-not-fetch-ipaddress-warning"),
                getLabelString("-OK-button"));
    }

    /**
     * Returns true when the port is in use locally. When it is free locally, the registry decides
     * whether another connector holds it.
     */
    private boolean isPortInUse(int port,
            ConfigurationRegistryFacade configReg) {

        boolean portUnused = SetupLDAPAccessor.isPortUnused(port);
        
        // the port is not used by anything else
        // lets check the CR, and see if any other connector is using it
        
        if ( portUnused ) {
            return configReg.isConnectorPortInUse(port);
        }

        return  !portUnused;
    }
    
    /**
     * A failure is only logged, so later registry calls run against an unopened facade.
     */
    private void openRegistry(ConfigurationRegistryFacade configReg ) {
        try{
            configReg.openRegistry(getState());
        }catch(RegistryFacadeException regEx){
            Log.logException(regEx);
        }
    }
    
    private void closeRegistry(ConfigurationRegistryFacade configReg ) {
        try{
            if (configReg !=null) {
                configReg.closeRegistry();
            }
        }catch(RegistryFacadeException regEx){
            Log.logException(regEx);
        }
    }       
}
