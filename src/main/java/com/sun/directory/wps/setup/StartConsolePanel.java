package com.sun.directory.wps.setup;

import com.sun.directory.wps.setup.util.FileUtils;
import com.sun.directory.wps.setup.util.PathManager;
import com.sun.wizards.awt.FlowLabel;
import com.sun.wizards.core.Route;
import com.sun.wizards.core.WizardState;
import com.sun.wizards.core.WizardTreeManager;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.File;
import java.io.IOException;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * Gives the user the option of immediately starting the console.
 */
public class StartConsolePanel extends IdSyncInstallPanelBase {

    /**
     * The no-argument constructor leaves the panel uninitialised; the wizard framework is expected
     * to set it up.
     */
    public StartConsolePanel(){
    }
    
    public StartConsolePanel(WizardState state, String prefix){
        super(state, prefix);
    }
    
    public StartConsolePanel(String panelName, Route route, WizardTreeManager treeManager){
        super(panelName, route, treeManager);
    }

    /**
     * Shown only when the base class does not skip it and the wizard state asks for the
     * start-console panel.
     */
    public boolean skip(){
        return super.skip() || ! getState().shouldShowStartConsolePanel();
    }

    /**
    * Initializes data within our dialog according to the data stored in the wizard's state object
    */
    public void setGuiFromState(){
    }

    public boolean setStateFromGui(){
        return true;
    }

    /**
    * Starts the console if the user asked for it, then ends the wizard.
    * @return always true.
    */
    public boolean doDisplayComplete(){
        // The check box starts selected, so the console is launched unless the user clears it.
        if ( chkStartConsole.isSelected() ){
            PathManager pm = getState().getPathManager();
            File startConsoleExecutable =  pm.getStartConsole();
            // A null or missing executable is ignored silently, and the wizard still exits below.
            if ( (startConsoleExecutable != null) && startConsoleExecutable.exists() ){
                try{
                    if ( SetupLDAPAccessor.isWindows() ){
                        FileUtils.runCommandButDoNotDisplayOutput( 
                            FileUtils.getAbsolutePathSafely(startConsoleExecutable));
                    } else {
                        String[] command = { FileUtils.getAbsolutePathSafely(startConsoleExecutable) };
                        try{
                            Runtime.getRuntime().exec(command);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Throwable t){
                    Log.logException(t);
                }
            }
        }
        // Reached on every path, whether or not the console was started.
        exit_nothing_to_do();
        return true;
    }

    /**
    * Create the GUI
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

        x = 0;
        // Create check box control
        chkStartConsole = new JCheckBox(getLabelString("-start-console"));
        // Selected by default, so starting the console is opt-out.
        chkStartConsole.setSelected(true);
        GridBagUtil.constrain(topPanel, chkStartConsole, x++, y, 1, 1, 
                0.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 10, 9, 0, 0);

        // Add panel into our container panel. 
        this.add(topPanel, BorderLayout.CENTER);
    }

    // Turns the next button into a finish button.
    public int getButtonMask(){
        // Relabels Next as the finish button and focuses it, so this panel only offers that one
        // button.
        getTreeManager().setButtonLabel("next", getLabelString("-finished")); 
        getTreeManager().requestFocusOnButton("next");
        return IdSyncInstallPanelBase.NEXT_BUTTON;
    }

    private JCheckBox chkStartConsole = null;
}
