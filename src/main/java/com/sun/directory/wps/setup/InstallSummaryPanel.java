/*
 * Summary panel that stays non-final while the shared state asks for the start console panel, and
 * otherwise defers to the base summary; it offers only the Next button.
 */
package com.sun.directory.wps.setup;

import com.sun.setup.panels.common.SummaryPanel;
import com.sun.wizards.core.Route;
import com.sun.wizards.core.WizardState;
import com.sun.wizards.core.WizardTreeManager;

public class InstallSummaryPanel extends SummaryPanel {

    public InstallSummaryPanel() {
    }

    /**
     * @param wizardState
     * Source state.
     *
     * @param uniqueName
     * Summary panel name.
     *
     */
    public InstallSummaryPanel(WizardState wizardState,
                        String uniqueName) {

        super(wizardState, uniqueName);
    }

    public InstallSummaryPanel(String inputResourceId,
                        Route parentRoute,
                        WizardTreeManager wizardManager) {

        super(inputResourceId, parentRoute, wizardManager);
    }

    /**
     * Check if we should show the start console panel.
     */
    public boolean isLast() {

        // Returning false keeps the start console panel reachable after the summary.
        if ( getState().shouldShowStartConsolePanel() ) {
            return false;
        }
        return super.isLast();
    }

    /**
     * Wraps the wizard state in an adapter on first use and reuses it afterwards.
     */
    private IdSyncState getState() {
        if (stateAdapter == null) {
            stateAdapter = new IdSyncStateAdapter(getWizardState());
        }
        return stateAdapter;
    }

    public int getButtonMask () {
        return NEXT_BUTTON;
    }
    
        /**
         * Cached adapter; null until getState first runs.
         */
        IdSyncStateAdapter stateAdapter = null;
}
