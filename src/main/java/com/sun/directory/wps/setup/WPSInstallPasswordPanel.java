/*
 * Asks twice for the configuration password, through a Swing form or console prompts, for core
 * installs only. The first entry goes into the IdSyncState and the confirmation into a field of
 * this panel, and neither input path checks them. doDisplayComplete then rejects a null or blank
 * value in either entry, as well as any mismatch.
 */
package com.sun.directory.wps.setup;

import com.sun.setup.util.wbResource;
import com.sun.wizards.awt.FlowLabel;
import com.sun.wizards.core.Route;
import com.sun.wizards.core.TTYDisplay;
import com.sun.wizards.core.WizardState;
import com.sun.wizards.core.WizardTreeManager;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

/**
 * Password panel for the configuration password.
 *
 */
public class WPSInstallPasswordPanel extends IdSyncInstallPanelBase
        implements ItemListener {

    public WPSInstallPasswordPanel() {
    }

    public WPSInstallPasswordPanel(WizardState wizardState, String name) {
        super(wizardState, name);
    }

    public WPSInstallPasswordPanel(String name, Route route,
                               WizardTreeManager wizardManager) {

        super(name, route, wizardManager);
    }

    /**
     * Adds this panel's class and FilteredInputDocument to the runtime resources, after the base
     * class's entries.
     */
    public void addRuntimeResources(Vector resourceVector){
        super.addRuntimeResources(resourceVector);
        resourceVector.addElement("com.sun.directory.wps.setup.WPSInstallPasswordPanel");
        resourceVector.addElement("com.sun.directory.wps.setup.util.FilteredInputDocument");
    }

    public boolean skip() {
        // Shown only for a core install.
        return super.skip() || !getState().isCoreInstall();
    }

    public boolean setStateFromGui() {
        // Always returns true, leaving all checks to doDisplayComplete. The confirmation is kept
        // only in this panel, not in the state.
        getState().setConfigurationPassword(new String(tfPassword.getPassword()));
        confirmPassword = new String(tfConfirmPassword.getPassword());
        return true;
    }

    public void setGuiFromState() {
        // Both fields get the stored password, so on returning to the panel they match and the
        // confirmation is not left empty.
        tfPassword.setText(getState().getConfigurationPassword());
        tfConfirmPassword.setText(getState().getConfigurationPassword());
    }

    public void doCreateUI() {
        getHeaderPanel().setText(getHeaderString("-Gui-HeaderText-SSL"));
        JPanel topPanel = new JPanel(new GridBagLayout());
        int y = 0;
        int x = 0;

        GridBagUtil.constrain(topPanel, new FlowLabel(getLabelString("-Gui-core-IntroText")),
                              x, y++, 0,  1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                              GridBagConstraints.BOTH, 0, 0, 9, 0);
        x = 0;
        GridBagUtil.constrain(topPanel, new JLabel(getPropertyLabelString("-password")),
                              x++, y, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                              GridBagConstraints.NONE, 10, 9, 0, 0);
        // The password fields are null until doCreateUI runs, yet setStateFromGui and
        // setGuiFromState read them.
        tfPassword = new JPasswordField();
        GridBagUtil.constrain(topPanel, tfPassword,
                              x, y++, 0, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                              GridBagConstraints.HORIZONTAL, 9, 6, 0, 9);
        x = 0;
        GridBagUtil.constrain(topPanel, new JLabel(getPropertyLabelString("-confirm-password")),
                              x++, y, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST,
                              GridBagConstraints.NONE, 10, 9, 0, 0);
        tfConfirmPassword = new JPasswordField();
        GridBagUtil.constrain(topPanel, tfConfirmPassword,
                              x, y++, 0, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST,
                              GridBagConstraints.HORIZONTAL, 9, 6, 0, 9);
        x = 0;
        add(topPanel, BorderLayout.CENTER);
    }

    public void consoleInteraction() {
        WizardTreeManager manager = getTreeManager();
        TTYDisplay.showNewline();

        // isInstaller chooses the header, and the uninstall header is used otherwise; the intro
        // text below is chosen the same way.
        if (isInstaller()) {
            wbResource.TTYShowText(getLabelString("-Gui-HeaderText-SSL"));
        } else {
            wbResource.TTYShowText(getLabelString("-Gui-Uninstall-HeaderText"));
        }

        TTYDisplay.showNewline();
        String text =  getLabelString("-Gui-other-IntroText");
        if (isInstaller()) {
            text =  getLabelString("-Gui-core-IntroText");
        }
        wbResource.TTYShowText(text);

        String password =
                ttyQueryPassword("-password");

        // A back request here returns before the password is stored. A back request at the confirm
        // prompt comes after the first answer was stored, so the new password stays in the state.
        if (hasBackButtonBeenPressed(password, manager)) {
            return;
        }
        getState().setConfigurationPassword(password);

        confirmPassword =
                ttyQueryPassword("-confirm-password");

        if (hasBackButtonBeenPressed(confirmPassword, manager)) {
            return;
        }

    }


    public boolean doDisplayComplete() {
        String password = getState().getConfigurationPassword();
        // trim is used only for the emptiness test, so three spaces count as empty. The equality
        // check compares the untrimmed text, so abc with a trailing space does not match abc.
        if ((password == null) || (password.trim().length() == 0)) {
            oneButton(getLabelString("-error-title"),
                      getLabelString("-no-password-specified"),
                      getLabelString("-OK-button"));
            return false;
        }
        // A null confirmation means neither setStateFromGui nor the console prompt has filled it
        // yet.
        if ((confirmPassword == null) || (confirmPassword.trim().length() == 0)) {
            oneButton(getLabelString("-error-title"),
                      getLabelString("-no-password-specified"),
                      getLabelString("-OK-button"));
            return false;
        }

        if (!password.equals(confirmPassword)) {
            oneButton(getLabelString("-error-title"),
                      getLabelString("-passwords-do-not-match"),
                      getLabelString("-OK-button"));
            return false;

        }

        return true;
    }

    /**
     * Item events are ignored.
     */
    public void itemStateChanged(ItemEvent e) {
    }


    private JPasswordField tfPassword = null;
    private JPasswordField tfConfirmPassword = null;
    /**
     * Holds the last confirmation entry, only in this instance, for doDisplayComplete to compare
     * with the password in the state.
     */
    private String confirmPassword = null;

}
