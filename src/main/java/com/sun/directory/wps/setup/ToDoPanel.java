package com.sun.directory.wps.setup;

import com.sun.directory.wps.registry.util.InstallationStep;
import com.sun.directory.wps.registry.util.RegistryFacadeException;
import com.sun.directory.wps.setup.cromal.ConfigurationRegistryFacade;
import com.sun.directory.wps.ui.gui.util.ISWInstallStepTextPane;
import com.sun.directory.wps.ui.gui.util.InstallStepsFacadeAdapter;
import com.sun.setup.util.wbResource;
import com.sun.wizards.core.Route;
import com.sun.wizards.core.TTYDisplay;
import com.sun.wizards.core.WizardState;
import com.sun.wizards.core.WizardTreeManager;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 * Shows the summary of installation steps.
 */
public class ToDoPanel extends IdSyncInstallPanelBase {

    public ToDoPanel(){
    }
    
    public ToDoPanel(WizardState state, String prefix){
        super(state, prefix);
    }
    
    public ToDoPanel(String panelName, Route route,
                                                WizardTreeManager treeManager){
        super(panelName, route, treeManager);
    }

    public boolean setStateFromGui(){
        return true;
    }
    
    /**
     * The summary reads installation steps from the registry, so it is opened here if needed. A
     * failure is only logged, and the panel is still shown.
     */
    public void doBeginDisplay(){
       // Make sure the Config Reg Engine is open. 
        ConfigurationRegistryFacade facade = ConfigurationRegistryFacade.getInstance();
        if (!facade.isOpen() ){
            try{ 
                facade.openRegistry( getState() );
            } catch (RegistryFacadeException e){
                Log.logException(e);
            }
        }
    } 

    /**
    * Initializes data within our dialog according to the data stored in the wizard's state object
    */
    public void setGuiFromState(){
        // The calculation of the install summary could take some time so we 
        // must create the message asynchronously. 
        new Thread( new Runnable(){
            // Runs off the event thread because computing the summary may take a while and would
            // freeze the GUI.
            public void run(){
                // tpSteps is created in doCreateUI, so that must run before setGuiFromState.
                tpSteps.refresh( true );
                // The rebuild of Swing components is posted back to the event thread.
                SwingUtilities.invokeLater( new Runnable() {
                    public void run(){
                        // Drops the "-wait" placeholder from doCreateUI before the summary layout
                        // is added.
                        removeAll();
                        createToDoListUi();
                        // Revalidate and repaint are needed because children of an already
                        // displayed container changed.
                        ToDoPanel.this.revalidate();
                        ToDoPanel.this.repaint();
                    }
                });
            }
        }).start();
    }

    /*
     * This is called when the user interacts with the console while doing a non-graphical install.
     */
    public void consoleInteraction(){
        TTYDisplay.showNewline();
        TTYDisplay.showNewline();

        // Show summary of install steps.      
        wbResource.TTYShowText(getPropertyLabelString("-summary"));
        ConfigurationRegistryFacade facade = ConfigurationRegistryFacade.getInstance();
        TTYDisplay.showNewline();
        // Steps are numbered from 1; e.g. the third step prints as "  3 : " followed by the step
        // text.
        InstallationStep[] steps = facade.getInstallationSteps();   
        for ( int i = 0; i < steps.length; i++ ){
            InstallationStep step = steps[i];
            wbResource.TTYShowText( "  " + (i+1) + " : " + step.toString());
        }
        TTYDisplay.showNewline();
        // Only pauses until Enter is pressed; the answer is discarded.
        wbResource.TTYQueryValue(getLabelString("-press-enter"));
    } 

    /*
     * This method is invoked before a component is exited. If it returns
     * false, the navigation will not occur.
     * @return true only if the navigation should be allowed to occur.
     */
     public boolean doDisplayComplete(){
        return true;
     }

    /**
    * Create the the Swing UI. This function is only called once. It is only called
    * when the user is using a GUI based install. 
    */
    public void doCreateUI(){
        // Initialize header
        getHeaderPanel().setText(getHeaderString("-HeaderText")); 

        // Create panel that holds our GUI components
        JPanel topPanel = new JPanel(new GridBagLayout());
        // Placeholder label, shown until the background refresh in setGuiFromState replaces the
        // layout.
        GridBagUtil.constrain(topPanel, new JLabel(getPropertyLabelString("-wait")), 
            0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 10, 9, 0, 0);

        // Create data engine.
        InstallStepsFacadeAdapter dataEngine = new InstallStepsFacadeAdapter(ConfigurationRegistryFacade.getInstance());

        // Create an intialize the install step GUI text pane. 
        tpSteps = new ISWInstallStepTextPane(dataEngine);

        // Add panel into our container panel. 
        this.add(topPanel, BorderLayout.CENTER);
    }

    /**
     * Called on the event thread after tpSteps.refresh; it relies on tpSteps already being
     * created.
     */
    public void createToDoListUi(){
        
        getHeaderPanel().setText(getHeaderString("-HeaderText")); 

        // Create panel that holds our GUI components
        JPanel topPanel = new JPanel(new GridBagLayout());

        int x = 0;
        int y = 0;

        // Create label for summary. 
        GridBagUtil.constrain(topPanel, new JLabel(getPropertyLabelString("-summary")), 
            x++, y++, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 10, 9, 0, 0);

        // Add scroll panel for summary. 
        x = 0;
        // Matching the panel background and removing the scroll border lets the step list blend
        // into the panel.
        tpSteps.setBackground( getBackground() );
        JScrollPane sp = new JScrollPane(tpSteps);
        sp.setBorder( new EmptyBorder(0,0,0,0) );

        GridBagUtil.constrain(topPanel, sp, x++, y, 1, 1, 
            1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, 9, 9, 9, 9);

        // Add panel into our container panel. 
        this.add(topPanel, BorderLayout.CENTER);

    }

    // Returns the exit button mask if this is the last panel, otherwise the next button mask.
    public int getButtonMask(){

        // if last step then set button to finish.  
        if ( isLast() ){
            // On the last panel, Exit is relabelled as the finish button instead of showing Next.
            getTreeManager().setButtonLabel("exit", getLabelString("-finished")); 
            getTreeManager().requestFocusOnButton("exit");
            return IdSyncInstallPanelBase.EXIT_BUTTON;
        } else {
            getTreeManager().requestFocusOnButton("next");
        }

        return IdSyncInstallPanelBase.NEXT_BUTTON;
    }

    /**
     * Null until doCreateUI runs.
     */
    private ISWInstallStepTextPane tpSteps = null;
}
