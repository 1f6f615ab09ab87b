package com.sun.directory.wps.setup;

import com.sun.setup.panels.common.ProgressPanel;
import com.sun.wizards.core.Route;
import com.sun.wizards.core.WizardState;
import com.sun.wizards.core.WizardTreeManager;

/**
 * Progress panel for uninstall. Once the base progress check has run, it deletes the component
 * directories and records any failures in the state's final messages.
 */
public class IdSyncUninstallProgressPanel extends ProgressPanel {

    public IdSyncUninstallProgressPanel() {
    }

    /**
     * @param wizardState
     * Source state.
     *
     * @param uniqueName
     * Progress panel name.
     *
     */
    public IdSyncUninstallProgressPanel(WizardState wizardState,
            String uniqueName) {

        super(wizardState, uniqueName, "wPSUninstallProgressPanel");
    }

    /**
     * Constructor
     */
    public IdSyncUninstallProgressPanel(String displayResourceName,
            Route parentRoute,
            WizardTreeManager wizardManager) {

        super(displayResourceName, parentRoute, wizardManager);
    }

    /**
     * Removes the component directories once the panel is displayed.
     *
     * @return
     *
     * Always <code>true</code>.
     */
    public boolean isDisplayComplete() {
        // Check whether the main process has finished.
        boolean isDisplayComplete = super.isDisplayComplete();
        // The base result is only logged. Directory removal below runs whether or not the display
        // is complete, and the method still returns true.
        if (! isDisplayComplete) {
            Log.logDbg("Display is not yet complete.");
        }

        Log.logDbg("Removing component directories.");

        Uninstaller uninstaller = Uninstaller.getInstance();

        IdSyncState state = getState();
        // Removal failures come back as an array rather than being thrown, so one failed directory
        // does not stop this panel.
        Exception exceptions[] =
            uninstaller.removeComponentDirectories(state.getPathManager());

        // The failures are kept for the final messages shown to the user, not reported here.
        state.addToFinalMessages(exceptions);

        return true;
    }

    /**
     * Transient, so it is null after deserialization; getState rebuilds it from the wizard state
     * on first use.
     */
    private transient IdSyncState idSyncState = null;

    private IdSyncState getState() {
        // Created lazily, since the transient field is not restored on
        // deserialization.
        if (idSyncState == null) {
        idSyncState = new IdSyncStateAdapter(getWizardState());

        }
        Log.logVerboseDbg("Returning " + idSyncState);
        return idSyncState;
    }

    public boolean skip() {
        // The base class's own skip rules are checked before the component list.
        if (super.skip()) {
            Log.logDbg("Skipping this panel");
            return true;
        }

        // If there are no components to be uninstalled, then skip this
        // this panel.
        if ( getState().getComponentNamesToUninstall().isEmpty() ) {
            Log.logDbg("Skipping this panel becase there are no " +
                    "components to uninstall.");
            return true;
        }



        return false;
    }

    public int getButtonMask () {
        // Offers next, exit and help only; there is no back button on this panel.
        return (NEXT_BUTTON | EXIT_BUTTON |
                HELP_BUTTON);
    }


}
