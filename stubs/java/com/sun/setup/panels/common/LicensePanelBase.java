// Stand-in for the install-wizard framework's licence panel: shows the licence agreement and
// lets the wizard go on only once the user accepts it.
// Texts: <name>-Gui-HeaderText, <name>-license-text, <name>-accept, <name>-decline,
// <name>-not-accepted, <name>-error-title, <name>-OK-button.
package com.sun.setup.panels.common;

import com.sun.setup.util.QandA;
import com.sun.setup.util.wbResource;
import com.sun.wizards.core.Route;
import com.sun.wizards.core.TTYDisplay;
import com.sun.wizards.core.WizardState;
import com.sun.wizards.core.WizardTreeManager;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class LicensePanelBase extends SetupSDKPanelBase {

    private boolean accepted = false;
    private JRadioButton acceptButton = null;

    public LicensePanelBase() {
    }

    public LicensePanelBase(WizardState wizardState, String name) {
        super(wizardState, name);
    }

    public LicensePanelBase(String name, Route route, WizardTreeManager manager) {
        super(name, route, manager);
    }

    private String text(String suffix) {
        return wbResource.getString(getName() + suffix);
    }

    public void createUI() {
        super.createUI();
        if (isGUIInstall() && acceptButton == null) {
            getHeaderPanel().setText(text("-Gui-HeaderText"));
            JTextArea licence = new JTextArea(text("-license-text"));
            licence.setEditable(false);
            licence.setLineWrap(true);
            licence.setWrapStyleWord(true);
            licence.setCaretPosition(0);
            acceptButton = new JRadioButton(text("-accept"));
            JRadioButton declineButton = new JRadioButton(text("-decline"), true);
            ButtonGroup group = new ButtonGroup();
            group.add(acceptButton);
            group.add(declineButton);
            JPanel choice = new JPanel(new GridLayout(2, 1));
            choice.add(acceptButton);
            choice.add(declineButton);
            add(new JScrollPane(licence), BorderLayout.CENTER);
            add(choice, BorderLayout.SOUTH);
        }
    }

    public void consoleInteraction() {
        TTYDisplay.showNewline();
        TTYDisplay.showText(text("-Gui-HeaderText"));
        TTYDisplay.showNewline();
        TTYDisplay.showText(text("-license-text"));
        TTYDisplay.showNewline();
        accepted = QandA.twoButtons(getTreeManager(), text("-Gui-HeaderText"), "",
                                    text("-accept"), text("-decline")) == 0;
        TTYDisplay.setNavEnabled(!accepted);
    }

    /** Complete only once the agreement is accepted. */
    public boolean isDisplayComplete() {
        if (acceptButton != null) {
            accepted = acceptButton.isSelected();
        }
        if (!accepted) {
            QandA.oneButton(getTreeManager(), text("-error-title"), text("-not-accepted"),
                            text("-OK-button"));
        }
        return accepted;
    }
}
