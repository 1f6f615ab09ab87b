package com.sun.directory.wps.ui.gui.util;

import javax.swing.SwingUtilities;

import com.sun.directory.wps.registry.util.InstallationStep;

/**
 * A text pane listing the installation steps, numbered from 1, that its data engine gives.
 */
public class ISWInstallStepTextPane extends ISWTextPane {

    private final InstallStepsFacadeAdapter dataEngine;
    private InstallationStep[] steps = new InstallationStep[0];

    public ISWInstallStepTextPane(InstallStepsFacadeAdapter dataEngine) {
        this.dataEngine = dataEngine;
    }

    /**
     * Shows the steps again; with reload true they are first read again from the data engine
     * (which may take time: may be called off the event thread, the pane is updated on it).
     */
    public void refresh(boolean reload) {
        if (reload) {
            steps = dataEngine.getInstallationSteps();
        }
        final InstallationStep[] shown = steps;
        Runnable show = new Runnable() {
            public void run() {
                clear();
                for (int i = 0; i < shown.length; i++) {
                    print("  " + (i + 1) + " : ", DefaultText);
                    println(String.valueOf(shown[i]), DefaultText);
                }
            }
        };
        if (SwingUtilities.isEventDispatchThread()) {
            show.run();
        } else {
            SwingUtilities.invokeLater(show);
        }
    }
}
