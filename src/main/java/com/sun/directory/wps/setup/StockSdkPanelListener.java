package com.sun.directory.wps.setup;

import com.sun.setup.panels.common.LicensePanelBase;
import com.sun.setup.panels.common.SetupSDKPanelBase;
import com.sun.wizards.event.WizardComponentEvent;
import com.sun.wizards.event.WizardComponentListener;

import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Listener for the license and stock SDK panels. It sets the frame's
 * default button when such a panel is displayed.
 */
public class StockSdkPanelListener implements WizardComponentListener {

    /**
     * This method is invoked to allow a component to add triggered resources 
     * to the list of runtime resources.
     */
    public void addRuntimeResources(Vector runtimeResourceList) {
    }

    /**
     * This method is invoked before a component is finished.
     */
    public void componentFinishing(WizardComponentEvent event){
    }

    /**
     * This method is invoked after a wizard has aborted, but before it
     * has been exited. Cleanup should be done here.
     */
    public void componentAborting(WizardComponentEvent event) {
    }

    /**
     * Nothing to prepare before the component is initialised.
     */
    public void componentInitializing(WizardComponentEvent event) {
    }

    /**
     * This method is invoked before a component is displayed.
     */
    public void componentDisplaying(WizardComponentEvent event) {
        // Runs on every display, so the default button is set again each time the panel is shown.
        setDefaultButton(event);
    }

    /**
     * This method is called after <code>componentDisplaying()</code>.
     */
    public void componentShowing(WizardComponentEvent event) {
    }

    /**
     * This is called when the user interacts with the console while doing a
     * non-graphical install.
     */
    public void componentConsoleInteracting(WizardComponentEvent event) {
    }

    /**
     * This method is invoked whenever the user attempts to advance to the
     * next panel. If it returns false, navigation will not occur.
     */
    public boolean componentValidating(WizardComponentEvent event) {
        // Never blocks navigation.
        return true;
    }


    /**
     * Helper function to find the proper control and set it
     * as the default button.
     */
    private void setDefaultButton(WizardComponentEvent event){
        Object source = event.getSource();
        // License panels get no default button, so Enter does not advance past the license by
        // accident.
        if (source instanceof LicensePanelBase){
            // The cast relies on LicensePanelBase being a SetupSDKPanelBase; otherwise it throws
            // ClassCastException.
            unsetDefaultButton((SetupSDKPanelBase)source);
        } else if ( source instanceof SetupSDKPanelBase){

            final SetupSDKPanelBase panelBase = (SetupSDKPanelBase)source;
            // Only GUI installs have a frame and a Next button, so console installs are left
            // alone.
            if ( panelBase.isGUIInstall() ){
                
                final boolean success = setDefaultButton( panelBase );
                if ( ! success ){
                    // The frame or button may not exist yet; retry later on the event thread.
                    SwingUtilities.invokeLater( new Runnable() {
                        public void run(){
                            // Retried once only, and the result is ignored; if the frame or button
                            // is still absent, no default button is set.
                            setDefaultButton( panelBase );
                        }
                    });
                }   
            }
        }
    }

    /**
     * Returns false and changes nothing when the frame is null; the caller ignores the result.
     */
    private boolean unsetDefaultButton( SetupSDKPanelBase p ){
        boolean success = false;
        JFrame frame = p.getFrame();
        if ( frame != null ){
            IdSyncInstallPanelBase.setDefaultButton(frame, null);
            success = true;
        }
        return success;
    }

    /**
     * Succeeds only when both the frame and the Next button exist; otherwise the frame's default
     * button is left unchanged.
     */
    private boolean setDefaultButton( SetupSDKPanelBase p ){
        boolean success = false;
        JFrame frame = p.getFrame();
        JButton nextButton = IdSyncInstallPanelBase.findNextButton( p );
        if ( (frame != null) && (nextButton != null) ) {
            IdSyncInstallPanelBase.setDefaultButton(frame, nextButton);
            success = true;
        }
        return success;
    }

}
