// Stand-in for the install-wizard framework's verify panel: the last stop before the work
// starts; it tells what is about to be done, and Next starts it.
// Texts: <name>-Gui-HeaderText, <name>-Gui-IntroText ({0} = product name).
package com.sun.setup.panels.common;

import com.sun.setup.util.wbResource;
import com.sun.wizards.awt.FlowLabel;
import com.sun.wizards.core.Route;
import com.sun.wizards.core.TTYDisplay;
import com.sun.wizards.core.WizardState;
import com.sun.wizards.core.WizardTreeManager;

import java.awt.BorderLayout;

public class VerifyPanel extends SetupSDKPanelBase {

    private boolean built = false;

    public VerifyPanel() {
    }

    public VerifyPanel(WizardState wizardState, String name) {
        super(wizardState, name);
    }

    public VerifyPanel(String name, Route route, WizardTreeManager manager) {
        super(name, route, manager);
    }

    private String getIntro() {
        return wbResource.getString(getName() + "-Gui-IntroText",
                                    new Object[] { getProductName() });
    }

    public void createUI() {
        super.createUI();
        if (isGUIInstall() && !built) {
            built = true;
            getHeaderPanel().setText(wbResource.getString(getName() + "-Gui-HeaderText"));
            add(new FlowLabel(getIntro()), BorderLayout.CENTER);
        }
    }

    public void consoleInteraction() {
        TTYDisplay.showNewline();
        TTYDisplay.showText(wbResource.getString(getName() + "-Gui-HeaderText"));
        TTYDisplay.showNewline();
        TTYDisplay.showText(getIntro());
        TTYDisplay.setNavEnabled(true);
    }
}
