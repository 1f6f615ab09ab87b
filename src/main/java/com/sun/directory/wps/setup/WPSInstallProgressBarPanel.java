/*
 * Progress panel for the install that ties its progress label to the key WPS_PROGRESS_LABELS. Each
 * constructor sets that key, but only the route-based one also registers a label text in the
 * wizard state.
 */
package com.sun.directory.wps.setup;

import com.sun.setup.panels.common.ProgressPanel;
import com.sun.setup.util.wbResource;
import com.sun.wizards.core.Msg;
import com.sun.wizards.core.Route;
import com.sun.wizards.core.WizardState;
import com.sun.wizards.core.WizardTreeManager;

/**
 * This is the progress bar panel for the install
 */


public class WPSInstallProgressBarPanel extends ProgressPanel {

    /**
     * Used both as the panel's progress key and as the key of the label stored in the wizard
     * state.
     */
    public static final String PROGRESS_LABEL_KEY  = "WPS_PROGRESS_LABELS";

    public WPSInstallProgressBarPanel() {
        setProgressKey(PROGRESS_LABEL_KEY);
    }

    public WPSInstallProgressBarPanel(WizardState wizardState, String name,
                                    String baseName) {
        super(wizardState, name, baseName);
        setProgressKey(PROGRESS_LABEL_KEY);
    }

    public WPSInstallProgressBarPanel(String name, Route route,
                                    WizardTreeManager wizardManager) {

        super(name, route, wizardManager);
        setProgressKey(PROGRESS_LABEL_KEY);
        setProgressLabels();
    }

    private void setProgressLabels() {
        WizardState ws = getWizardState();
        if ( ws != null ) {
            // Reporting of missing resources is turned off before the label with the suffix
            // -progress is looked up under the name wPSInstallProgressBarPanel.
            wbResource.setReportResourceNotFound(false);
            String label = IdSyncInstallPanelBase.getLabelString("-progress","wPSInstallProgressBarPanel");
            Msg msg = new Msg(label);
            ws.setProgressLabel(PROGRESS_LABEL_KEY, msg);
        }
    }

    public int getButtonMask() {
        // Returns a mask of 0, with no bits set.
        return 0;
    }

}
