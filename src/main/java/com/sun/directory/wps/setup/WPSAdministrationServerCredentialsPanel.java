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

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * WPSAdministrationServerCredentialsPanel prompts the user for the administration
 * server credentials.
 *
 */
public class WPSAdministrationServerCredentialsPanel extends IdSyncInstallPanelBase {

    /**
     * This field is shown read-only. The admin server user id is set in setGuiFromState, not read
     * from this field.
     */
    private JTextField tfBindDN;
    private JPasswordField tfBindPassword;
    private JPasswordField tfConfirmPassword;
    private JLabel userLabel;
    private JLabel passwordLabel;
    private FlowLabel configDSLabel;

    /**
     * Creates a new <code>this</code> with default values. 
     */
    public WPSAdministrationServerCredentialsPanel() {
    }

    /**
     * Creates a new <code>this</code> with the specified parameters. 
     * 
     * @param wizardState Saves panel information
     * @param name Unique identifier for this panel
     */
    public WPSAdministrationServerCredentialsPanel(WizardState wizardState, String name) {
        super(wizardState, name);
    }

    /**
     * Creates a new <code>this</code> with the specified parameters. 
     *
     * @param name Unique identifier for this panel
     * @param route Determines the navigation of the panel
     * @param wizardManager Manages the wizard
     */
    public WPSAdministrationServerCredentialsPanel(String name, Route route, WizardTreeManager wizardManager) {
        super(name, route, wizardManager);
    }

    /**
     * Determines if it should be displayed or should be skipped.
     *
     * @return true if it should be skipped, false if it should be displayed
     */
    public boolean skip() {
        boolean ret = true;

        // The panel is shown only for a core install where the admin server is not yet installed.
        // super.skip() can still hide it.
        if (getState().isCoreInstall() && !getState().isAdminServerInstalled()) {
            ret = false;
        }

        return super.skip() || ret;
    }

    /**
     * Receives the user input from the GUI and stores it in the state.
     */
    public boolean setStateFromGui() {

        // Only the password is taken from the form. verifyAdminUser reads the confirmation
        // straight from its field, and setGuiFromState sets the user id.
        getState().setAdminServerPassword(new String(tfBindPassword.getPassword()));

        return true;
    }

    /**
     * Creates and adds the GUI to the panel.
     */
    public void doCreateUI() {
        getHeaderPanel().setText(getHeaderString("-Gui-HeaderText"));
        JPanel topPanel = new JPanel(new GridBagLayout());
        // y++ after a full-row component starts a new row. x++ after a label puts its field in the
        // next column of the same row.
        int y = 0;
        int x = 0;

        GridBagUtil.constrain(topPanel, new FlowLabel(getLabelString("-Gui-IntroText")),
                x, y++, 0, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.BOTH, 0, 0, 9, 0);

        x = 0;
        // New Line
        configDSLabel = new FlowLabel();

        // This label is created empty and doBeginDisplay fills it with the configuration directory
        // URL, so it must exist before the panel is displayed.
        GridBagUtil.constrain(topPanel, configDSLabel, x, y++, 0, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, 0, 0, 9, 0);



        x = 0;
        // New Line
        GridBagUtil.constrain(topPanel, new FlowLabel(getLabelString("-Gui-IntroText-next")),
                x, y++, 0, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.BOTH, 0, 0, 9, 0);
        x = 0;
        // New Line
        userLabel = new JLabel(getPropertyLabelString("-Gui-bindLabel"));
        GridBagUtil.constrain(topPanel, userLabel, x++, y, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 10, 9, 0, 0);
        tfBindDN = new JTextField(getLabelString("-Gui-bindText"));
        GridBagUtil.constrain(topPanel, tfBindDN, x, y++, 0, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, 9, 6, 0, 9);

        x = 0;
        // New Line
        passwordLabel = new JLabel(getPropertyLabelString("-Gui-passwordLabel"));
        GridBagUtil.constrain(topPanel, passwordLabel, x++, y, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 10, 9, 0, 0);
        tfBindPassword = new JPasswordField();
        GridBagUtil.constrain(topPanel, tfBindPassword, x, y++, 0, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, 9, 6, 0, 9);

        // New Line
        x = 0;
        GridBagUtil.constrain(topPanel, new JLabel(getPropertyLabelString("-Gui-confirm-passwordLabel")), x++, y, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 10, 9, 0, 0);

        tfConfirmPassword = new JPasswordField();
        GridBagUtil.constrain(topPanel, tfConfirmPassword, x, y++, 0, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, 9, 6, 0, 9);


        add(topPanel, BorderLayout.CENTER);
    }

    /**
     * Initializes GUI with the configuration directory.
     */
    public void doBeginDisplay() {
        // The label is refreshed on every display, so it always shows the URL currently held in
        // state.
        configDSLabel.setText(getState().getConfigurationDirectoryUrl());
    }

    /**
     * Initializes certain fields in the state and sets the GUI from the state.
     */
    public void setGuiFromState() {
        // The bind DN is fixed. The field cannot be edited, and the admin server user id is always
        // derived from "admin", whatever the field shows.
        tfBindDN.setEditable(false);
        getState().setAdminServerUserId(WPSInstallLDAPOperations.getAdminDN("admin"));
    }

    /**
     * Queries the credentials in console mode.
     */
    public void consoleInteraction() {

        Object msgArgs[] = {getProductName()};
        TTYDisplay.showNewline();
        wbResource.TTYShowText(getLabelString("-Gui-HeaderText"));
        TTYDisplay.showNewline();
        wbResource.TTYShowText(getLabelString("-Gui-IntroText"));

        String bindDN = TTYDisplay.queryValue(getLabelString("-Gui-bindLabel", msgArgs),
                getLabelString("-Gui-bindText"),
                null);
        // Each answer is checked for a back request before it is stored, so going back leaves that
        // value in state untouched.
        if (hasBackButtonBeenPressed(bindDN, getTreeManager())) {
            return;
        }
        // Console answers are stored as the admin server user id and password. No
        // confirmation prompt is shown in console mode.
        getState().setAdminServerUserId(WPSInstallLDAPOperations.getAdminDN(bindDN));


        String bindPassword = ttyQueryPassword("-Gui-passwordLabel");
        if (hasBackButtonBeenPressed(bindPassword, getTreeManager())) {
            return;
        }
        getState().setAdminServerPassword(bindPassword);

        TTYDisplay.showNewline();
        TTYDisplay.setNavEnabled(true);
    }

    /**
     * Validates the entered passwords.
     *
     * @return true if the input is valid and the panel may be left, false otherwise
     */
    public boolean doDisplayComplete() {
        return verifyAdminUser();
    }

    private boolean verifyAdminUser() {
        String bindDN = getState().getAdminServerUserId();
        String bindPassword = getState().getAdminServerPassword();
        // The confirmation is read from the widget at validation time, while the password comes
        // from state.
        String confirmPassword = new String(tfConfirmPassword.getPassword());

        // A password made only of spaces is rejected, but the confirmation is only tested for
        // emptiness. The equals() below compares exactly, so "pw " and "pw" do not match.
        if (bindPassword == null || (bindPassword.trim().length() == 0) ||
            confirmPassword == null || (confirmPassword.length() == 0)) {
            oneButton(getLabelString("-error-title"), getLabelString("-password-warning"), getLabelString("-OK-button"));
            return false;
        }

        if (!bindPassword.equals(confirmPassword)) {
            oneButton(getLabelString("-error-title"), getLabelString("-password-nomatch"), getLabelString("-OK-button"));
            return false;
        }
        bindDN = WPSInstallLDAPOperations.getAdminDN(bindDN);

        getState().setAdminServerPassword(bindPassword);
        return true;
    }
}
