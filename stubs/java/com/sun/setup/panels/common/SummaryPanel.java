// Stand-in for the install-wizard framework's summary panel: after the installation it says
// whether the product was installed (wizard state "install.status": 3 = done) and where the
// install log is. Texts: <name>-Gui-HeaderText, <name>-success, <name>-failure ({0} = log file).
package com.sun.setup.panels.common;

import com.sun.setup.util.wbResource;
import com.sun.wizards.awt.FlowLabel;
import com.sun.wizards.core.Route;
import com.sun.wizards.core.TTYDisplay;
import com.sun.wizards.core.WizardState;
import com.sun.wizards.core.WizardTreeManager;

import java.awt.BorderLayout;

public class SummaryPanel extends SetupSDKPanelBase {

    private FlowLabel text = null;

    public SummaryPanel() {
    }

    public SummaryPanel(WizardState wizardState, String name) {
        super(wizardState, name);
    }

    public SummaryPanel(String name, Route route, WizardTreeManager manager) {
        super(name, route, manager);
    }

    /** The summary text for the current result of the installation. */
    public String getSummary() {
        Integer status = (Integer) getWizardState().getData("install.status");
        boolean ok = status != null && status.intValue() == 3;
        Object log = getWizardState().getData("install.logfile");
        return wbResource.getString(getName() + (ok ? "-success" : "-failure"),
                                    new Object[] { log == null ? "" : log.toString() });
    }

    public void createUI() {
        super.createUI();
        if (isGUIInstall() && text == null) {
            getHeaderPanel().setText(wbResource.getString(getName() + "-Gui-HeaderText"));
            text = new FlowLabel();
            add(text, BorderLayout.CENTER);
        }
    }

    public void beginDisplay() {
        super.beginDisplay();
        if (text != null) {
            text.setText(getSummary());
        }
    }

    public void consoleInteraction() {
        TTYDisplay.showNewline();
        TTYDisplay.showText(wbResource.getString(getName() + "-Gui-HeaderText"));
        TTYDisplay.showNewline();
        TTYDisplay.showText(getSummary());
        TTYDisplay.setNavEnabled(true);
    }
}
