package com.sun.directory.wps.setup;

import com.sun.setup.panels.common.VerifyPanel;
import com.sun.wizards.core.Route;
import com.sun.wizards.core.WizardState;
import com.sun.wizards.core.WizardTreeManager;

/**
 * Custom Verify panel is mainly there so that we can overload
 * {@link #skip} and check if there are any components to uninstall.
 */
public class IdSyncUninstallVerifyPanel extends VerifyPanel {

    public IdSyncUninstallVerifyPanel() {
    }

    /**
     * Creates a new panel.
     *
     * @param sourceState
     * Source state.
     *
     * @param inputResourceName
     * Values for input resource name.
     *
     */
    public IdSyncUninstallVerifyPanel(WizardState sourceState,
                            String inputResourceName) {

        super(sourceState, inputResourceName);
    }

    /**
     * Constructor
     *
     * @param displayResourceName
     * The panel name which corresponds to the resource name for
     * GUI display on console.
     *
     * @param parentRoute
     * The route this Object will be inserted into.
     *
     * @param wizardManager
     * The external wizard manager for this object.
     *
     */
    public IdSyncUninstallVerifyPanel(String displayResourceName,
                            Route parentRoute,
                            WizardTreeManager wizardManager) {

        super(displayResourceName, parentRoute, wizardManager);
    }



    /**
     * Cached adapter over the wizard state. It is transient, so getState recreates it when it is
     * null after deserialization.
     */
    private transient IdSyncState idSyncState = null;

    private IdSyncState getState()
    {
        // Created lazily, since the transient field is not restored on
        // deserialization.
        if (idSyncState == null) {
        idSyncState = new IdSyncStateAdapter(getWizardState());

        }
        Log.logVerboseDbg("Returning " + idSyncState);
        return idSyncState;
    }

    public boolean skip() {
        // The base class's skip rules take precedence; the empty component list is checked only if
        // they do not skip.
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
        // Only next and help. Unlike the uninstall progress panel, there is no exit button here.
        return (NEXT_BUTTON | HELP_BUTTON);
    }
}
