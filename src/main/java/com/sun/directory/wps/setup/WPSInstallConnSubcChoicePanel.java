package com.sun.directory.wps.setup;

import com.sun.setup.util.wbResource;
import com.sun.wizards.awt.FlowLabel;
import com.sun.wizards.core.Route;
import com.sun.wizards.core.TTYDisplay;
import com.sun.wizards.core.WizardState;
import com.sun.wizards.core.WizardTreeManager;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Panel to choose the type of install the user wants to do, whether connector or subcomponent.
 */
public class WPSInstallConnSubcChoicePanel 
        extends IdSyncInstallPanelBase
{
    
    private ButtonGroup optionConnSubcInstall;
    
    private JRadioButton optionConn;
    private JRadioButton optionSubc;
    
    /** Creates a new instance of WPSInstallConnSubcChoicePanel */
    public WPSInstallConnSubcChoicePanel() {
    }

    /**
         * Constructor, passes parameters to parent class.
         * @param  state the current wizard state object
         * @param  resources the name of this panel
         */
    public WPSInstallConnSubcChoicePanel(WizardState state, String resources) {
        super(state, resources);
    }
    
    
    /**
         * Calls superclass to set header labels.
         *
         * @param name      The name of this panel
         * @param route     The route of the wizard
         * @param wizardManager The WizardTreeManager for this wizard tree
         *
         */
    public WPSInstallConnSubcChoicePanel(String name, Route route,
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
        String pack = "com.sun.directory.wps.setup."; // NOI18n
        resources.addElement(pack + "WPSInstallConnSubcChoicePanel"); // NOI18n
        resources.addElement(pack + "IdSyncInstallPanelBase"); // NOI18n
    }
    
    /**
         * Determines if we want to skip this panel. Skipped for core installs, on NT,
         * or when there are no connectors or no subcomponents to choose from.
         *
         * @return true if this Panel should be skipped
         */
    public boolean skip() {
        // Core installs and superclass skips return here before any install flag is touched, so
        // whatever an earlier panel set is kept.
        if( super.skip() || getState().isCoreInstall()) {
            return true;
        }
        
        Vector connectors = getState().getManipulatableComponents();
        Vector subc = getState().getSubcomponentInstallCandidates();
        
        // With no real choice (Windows NT, or either list null or empty), the panel is skipped and
        // the flags are forced below so later panels still see exactly one install type.
        boolean noInstallTypeChoice = SetupLDAPAccessor.isWindowsNt() ||
                connectors == null || subc == null || connectors.size() <= 0 ||
                subc.size() <= 0;
        if(noInstallTypeChoice) {
            IdSyncStateAdapter state = (IdSyncStateAdapter)getState();
            // No real choice here, so set the install type from what is available
            if(connectors != null && connectors.size() > 0) {
                state.setConnectorInstall(true);
                state.setSubComponentInstall(false);
            } else {
                state.setConnectorInstall(false);
                state.setSubComponentInstall(true);
            }
        } // no install type choice
        return noInstallTypeChoice;
    }
    
    /**
         * Transfer the user selection into the state object.
         *
         * @return: boolean indicating success
         */
    public boolean setStateFromGui() {
        IdSyncState state = getState();
        
        // If neither button is selected the state is left as it was. The method still always
        // returns true.
        if(optionConn.isSelected()) {
            state.setConnectorInstall(true);
            state.setSubComponentInstall(false);
        } else if(optionSubc.isSelected()) {
            state.setConnectorInstall(false);
            state.setSubComponentInstall(true);
        }
        return true;
    }
    
    /**
         * Get user input from state when displaying Panel.
         *
         *
         */
    public void setGuiFromState() {
        IdSyncState state = getState();
        
        // A radio button in a ButtonGroup cannot be cleared by setSelected(false). If both flags
        // are false, the previously shown choice (connector, as built) stays selected.
        optionConn.setSelected(state.isConnectorInstall());
        optionSubc.setSelected(state.isSubComponentInstall());
    }
    
    public boolean doDisplayComplete() {
        return true;
    }
    
    /*
             * Creates the GUI.
             */
    public void doCreateUI() {
        // header text
        getHeaderPanel().setText(getHeaderString("-Gui-HeaderText"));
        FlowLabel label;
        int y = 0;
        int x = 0;
        
        JPanel topPanel = new JPanel(new GridBagLayout());
        
        label = new FlowLabel(getLabelString("-Gui-IntroText")); // NOI18N
        GridBagUtil.constrain(topPanel, label, x, y++, 0, 1, 0.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, 0, 0, 9, 0);
        
        x = 0;
        // The connector button starts selected so the group always has a selection before any
        // state is applied.
        optionConn = new JRadioButton(getLabelString("-optionConn"), true);
        optionSubc = new JRadioButton(getLabelString("-optionSubc"), false);
        optionConnSubcInstall = new ButtonGroup();
        optionConnSubcInstall.add(optionConn);
        optionConnSubcInstall.add(optionSubc);
        GridBagUtil.constrain(topPanel, optionConn, x++, y++, 0, 1, 0.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 10, 9, 0, 0);
        x = 0;
        GridBagUtil.constrain(topPanel, optionSubc, x++, y, 0, 1, 0.0, 1.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 10, 9, 0, 0);
        
        add(topPanel, BorderLayout.CENTER);
    }
    
    /**
         * Show on console.
         */
    public void consoleInteraction() {
        TTYDisplay.showNewline();
        wbResource.TTYShowText(getLabelString("-Gui-HeaderText"));
        TTYDisplay.showNewline();
        wbResource.TTYShowText(getLabelString("-Gui-IntroText"));
        
        String s;
        
        String[] args;

                // The back option is the last entry. The loop stops one short of it, so only the
                // two install types are numbered. The full array still goes to the "-optionText"
                // prompt.
                args = new String[3];
                args[0] = getLabelString("-optionConn");
                args[1] = getLabelString("-optionSubc");
                args[2] = TTYDisplay.backOption;
        for (int i = 0; i < args.length -1; i++) {
                s = "   " + (i + 1) + ". " + args[i];
                wbResource.TTYShowText(s);
        }
        TTYDisplay.showNewline();

        s = getLabelString("-optionText", args);
        // The connector label is the default, so empty input selects a connector install.
        String value = TTYDisplay.queryValue(s, args[0], null).trim(); // use button 1 as default
        
                if (hasBackButtonBeenPressed(value, getTreeManager())) {
                    return;
                }
                else if (value.equalsIgnoreCase(args[0]) || value.equals("1")) // NOI18N
        {
            getState().setConnectorInstall(true);
            getState().setSubComponentInstall(false);
        }
        else if (value.equalsIgnoreCase(args[1]) || value.equalsIgnoreCase("2")) // NOI18N
        {
            getState().setConnectorInstall(false);
            getState().setSubComponentInstall(true);
        }
        else // Command did not match any of the buttons
        {
            // Unrecognised input only shows a warning and leaves both install flags unchanged.
            oneButton(
                    getLabelString("-error-title"),
                    getLabelString("-warning-invalid-choice"),
                    getLabelString("-OK-button"));
        }
    }
    
}
