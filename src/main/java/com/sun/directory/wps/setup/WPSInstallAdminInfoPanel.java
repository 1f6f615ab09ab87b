/*
 * Collects the administration server password, its confirmation and a port, either through the
 * Swing form or through console prompts, and checks them before the wizard moves on.
 * setGuiFromState proposes the configuration directory's preferred port plus one and fixes the
 * admin user id. setStateFromGui or consoleInteraction then copy the input into the shared
 * IdSyncState and into the strPort and confirmPassword fields. doDisplayComplete checks the port
 * range, probes that the port is free, reads instance and port details from the configuration
 * directory over LDAP into the state, and finally compares the two passwords.
 */
package com.sun.directory.wps.setup;

import com.sun.directory.wps.setup.util.FilteredInputDocument;
import com.sun.setup.util.wbResource;
import com.sun.wizards.awt.FlowLabel;
import com.sun.wizards.core.Route;
import com.sun.wizards.core.TTYDisplay;
import com.sun.wizards.core.WizardState;
import com.sun.wizards.core.WizardTreeManager;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.File;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import netscape.ldap.LDAPAttribute;
import netscape.ldap.LDAPConnection;
import netscape.ldap.LDAPEntry;
import netscape.ldap.LDAPException;
import netscape.ldap.LDAPSearchResults;

public class WPSInstallAdminInfoPanel extends IdSyncInstallPanelBase {
    private JTextField tfPort;
    /**
     * Raw port text as typed; validatePort uses it to reject empty input, because the state only
     * keeps the parsed Integer.
     */
    private String strPort;
    private JTextField tfBindDN;
    private JPasswordField tfBindPassword;
    private JPasswordField tfConfirmPassword;
    private JLabel userLabel;
    private JLabel passwordLabel;
    /**
     * Kept as a plain String so verifyAdminUser can compare it in both modes; console mode fills
     * it from a prompt and never reads tfConfirmPassword.
     */
    private String confirmPassword;

    public boolean setStateFromGui() {
        IdSyncState state = getState();

        try {
            // Parsing comes first, so an empty or non-numeric port throws before the password
            // lines run; the state then keeps its earlier password and confirmPassword keeps its
            // earlier value.
            state.setAdminServerPort(new Integer(tfPort.getText()));
            strPort = tfPort.getText();
            state.setAdminServerPassword(new String(tfBindPassword.getPassword()));
            confirmPassword = new String(tfConfirmPassword.getPassword());

        } catch (NumberFormatException nfe) {
            Log.logException("Select a valid port ", nfe);
            oneButton(getLabelString("-error-title"), getLabelString("-invalid-port"), getLabelString("-OK-button"));
            return false;
        }
        return true;
    }

    public void setGuiFromState() {

        // The suggested admin port is one above the configuration directory's preferred port, e.g.
        // 389 gives 390.
        int adminPort = getState().getConfigurationDirectoryPreferedPort().intValue() +1;
        tfPort.setText(adminPort+"");

        setInitialFocus();
        // The bind DN field is read-only, and the user id is always set from getAdminDN("admin")
        // whatever the field shows.
        tfBindDN.setEditable(false);
	getState().setAdminServerUserId (WPSInstallLDAPOperations.getAdminDN ("admin"));
    }

    public boolean doDisplayComplete() {

        // Checks run in this order: range, then a probe that the port is free, then the directory
        // lookup. A lookup failure is reported and stops the method; otherwise the result depends
        // only on verifyAdminUser.
        if (!validatePort()) {
            oneButton(getLabelString("-error-title"), getLabelString("-invalid-port"), getLabelString("-OK-button"));
            return false;
        }
        // Reached only after validatePort has passed, so the probe always gets a non-null port
        // within 1 to 65535.
        if (!SetupLDAPAccessor.isPortUnused(getState().getAdminServerPort())) {
            oneButton(getLabelString("-error-title"), getLabelString("-used-port"), getLabelString("-OK-button"));
            return false;
        }

        try {

            // Writes the instance name, installation path and directory ports into the state; any
            // LDAPException, including those thrown for missing attributes, ends in the
            // failed-retrieval dialog.
            setAdminConfigurationInfo();

        } catch (LDAPException e) {

            Log.logException("Could not fetch the instance name and DS 6.0 installation directory because", e);
            oneButton(getLabelString("-error-title"), getLabelString("-failed-retrieval"), getLabelString("-OK-button"));
            return false;
        }


        return verifyAdminUser();
    }

    /**
     * Creates and adds the GUI to the panel.
     */
    public void doCreateUI() {

        getHeaderPanel().setText(getHeaderString("-Gui-HeaderText"));

        JPanel topPanel = new JPanel(new GridBagLayout());
        int y = 0;
        int x = 0;

        GridBagUtil.constrain(topPanel, new FlowLabel(getLabelString("-Gui-IntroText")),
                x, y, 0, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.BOTH, 0, 0, 9, 0);
        x = 0;
        // New Line
        y++;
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

        // New Line
        x = 0;
        // The port row is the last row of the form: its label sits in column 0 and the field goes
        // to column 1 through ++x.
        GridBagUtil.constrain(topPanel, new JLabel(getPropertyLabelString("-Gui-port")), x, y, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 10, 9, 0, 0);
        tfPort = new JTextField();
        tfPort.setDocument(FilteredInputDocument.allowDigitsOnly());
        GridBagUtil.constrain(topPanel, tfPort, ++x, y, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, 9, 6, 0, 9);
        add(topPanel, BorderLayout.CENTER);
    }

    public WPSInstallAdminInfoPanel() {
    }

    /**
     * Creates a new instance of WPSInstallAdminInfoPanel.
     *
     * @param wizardState Saves panel information
     * @param name Unique identifier for this panel
     */
    public WPSInstallAdminInfoPanel(WizardState wizardState, String name) {
        super(wizardState, name);
    }


    /**
     * Creates a new instance of WPSInstallAdminInfoPanel.
     *
     * @param name Unique identifier for this panel
     * @param route Determines the navigation of the panel
     * @param wizardManager Manages the wizard
     */
    public WPSInstallAdminInfoPanel(String name, Route route, WizardTreeManager wizardManager) {
        super(name, route, wizardManager);
    }

    /**
     * Shown only for a core install where the admin server is not yet installed; super.skip()
     * returning true hides it in every case.
     */
    public boolean skip() {
        boolean ret = true;

        if (getState().isCoreInstall() && !getState().isAdminServerInstalled()) {
            ret = false;
        }

        return super.skip() || ret;
    }

    public void doBeginDisplay() {
    }

    /**
     * Queries the administration server settings in console mode.
     */
    public void consoleInteraction() {

        Object msgArgs[] = {getProductName()};
        TTYDisplay.showNewline();
        wbResource.TTYShowText(getLabelString("-Gui-HeaderText"));
        TTYDisplay.showNewline();
        wbResource.TTYShowText(getLabelString("-Gui-IntroText"));

        IdSyncState state = getState();
        // Each prompt is followed by a back-navigation check that returns at once, so answers
        // given after that point are not stored.
        String bindDN = TTYDisplay.queryValue(getLabelString("-Gui-bindLabel", msgArgs),
                getLabelString("-Gui-bindText"),
                null);
        if (hasBackButtonBeenPressed(bindDN, getTreeManager())) {
            return;
        }
        state.setAdminServerUserId(WPSInstallLDAPOperations.getAdminDN(bindDN));


        String bindPassword = ttyQueryPassword("-Gui-passwordLabel");
        if (hasBackButtonBeenPressed(bindPassword, getTreeManager())) {
            return;
        }
        getState().setAdminServerPassword(bindPassword);

        // Stored only for verifyAdminUser; console mode does not compare the two passwords here.
        confirmPassword = ttyQueryPassword("-Gui-confirm-passwordLabel");
        if (hasBackButtonBeenPressed(confirmPassword, getTreeManager())) {
            return;
        }

        int probablePort = getState().getConfigurationDirectoryPreferedPort().intValue() + 1;
        strPort = TTYDisplay.queryValue(getLabelString("-Gui-port", msgArgs),
                probablePort + "",
                null);

        if (hasBackButtonBeenPressed(strPort, getTreeManager())) {
            return;
        }
        int port = -1;
        try {
            // parseInt accepts "-5", so a leading minus sign is rejected separately; on any bad
            // input the method returns without setting the port or calling setNavEnabled.
            port = Integer.parseInt(strPort);
            if (strPort.startsWith("-")) {
                throw new NumberFormatException();
            }
        } catch (NumberFormatException e) {
            return;
        }
        getState().setAdminServerPort(new Integer(port));

        TTYDisplay.showNewline();
        TTYDisplay.setNavEnabled(true);
    }

    /**
     * Returns true only when the state holds a port, strPort is non-empty and the value lies in 1
     * to 65535; for example "0" and "70000" fail and "8080" passes.
     */
    private boolean validatePort() {

        if (getState().getAdminServerPort() == null) {
            return false;
        }
        int port = getState().getAdminServerPort();

        if ((strPort == null) || (strPort.length() <= 0)) {
            return false;
        }

        if (port > 0 && port <= 65535) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Opens a connection to the configuration directory with its admin credentials and reads the
     * base entry of cn=config. Over a secure connection it requests nsslapd-port, otherwise
     * nsslapd-secureport, so the port it reads is the one it did not connect on. A second base
     * search reads the plugin path of the pswsync plugin entry, from which the installation path
     * is derived.
     */
    private void setAdminConfigurationInfo() throws LDAPException {

        LDAPEntry entry = null;
        LDAPAttribute attrInstance = null;
        LDAPConnection ldc = null;
        String[] ATTRS = null;
        String instanceName;
        String dsInstallationDir;

        String host = getState().getConfigurationDirectoryHost();
        Integer port = getState().getConfigurationDirectoryPreferedPort();
        String user = getState().getConfigurationDirectoryAdminUserDn();
        String password = getState().getConfigurationDirectoryAdminPassword();
        boolean secure = getState().isConfigurationDirectorySecure();
        /* Read the instance directory and the port not currently in use */
        if (secure) {

            ATTRS = new String[]{"nsslapd-instancedir", "nsslapd-port"};

        } else {
            ATTRS = new String[]{"nsslapd-instancedir", "nsslapd-secureport"};
        }
        try {

            ldc = WPSInstallLDAPOperations.getLDAPv3ConnectionToHost(host, port.intValue(), secure, user, password);
            LDAPSearchResults results = ldc.search("cn=config", LDAPConnection.SCOPE_BASE, "(objectclass=*)", ATTRS, false);
            entry = results.next();

            attrInstance = entry.getAttribute("nsslapd-instancedir");
            if (attrInstance == null ||
                    attrInstance.getStringValueArray().length == 0 || attrInstance.getStringValueArray()[0] == null) {
                // A missing attribute is raised as an LDAPException, so doDisplayComplete reports
                // it the same way as a failed search.
                throw new LDAPException("Can't find nsslapd-instancedir under " + getState().getConfigurationDirectoryUrl());
            }

            LDAPAttribute attrPort = null;

            if (secure) {
                attrPort = entry.getAttribute("nsslapd-port");
            } else {
                attrPort = entry.getAttribute("nsslapd-secureport");
            }

            if (attrPort == null ||
                    attrPort.getStringValueArray().length == 0 || attrPort.getStringValueArray()[0] == null) {
                throw new LDAPException("Can't find port number under " + getState().getConfigurationDirectoryUrl());
            }


            if (secure) {

                // In secure mode the plain port read from the entry becomes the configuration
                // directory port, and the already known secure port is stored as the secured port.
                getState().setConfigurationDirectoryPort(Integer.decode(attrPort.getStringValueArray()[0]));
                getState().setDSSESecuredPort(getState().getConfigurationDirectorySecurePort().toString());
            } else {
                getState().setConfigurationDirectoryPort(getState().getConfigurationDirectoryPort());
                // In plain mode the secure port read from the entry becomes the secured port.
                getState().setDSSESecuredPort(attrPort.getStringValueArray()[0]);
            }


            results = ldc.search("cn=pswsync,cn=plugins,cn=config", LDAPConnection.SCOPE_BASE, "(objectclass=*)", new String[]{"nsslapd-pluginPath"}, false);
            LDAPAttribute installAttr = (results.next()).getAttribute("nsslapd-pluginPath");

            if (installAttr == null ||
                    installAttr.getStringValueArray().length == 0 || installAttr.getStringValueArray()[0] == null) {
                throw new LDAPException("Can't find nsslapd-pluginPathr under " + getState().getConfigurationDirectoryUrl());
            }

            instanceName = attrInstance.getStringValueArray()[0];
            dsInstallationDir = installAttr.getStringValueArray()[0];
            /* remove the extra bit from path to get installation directory*/
            File path_temp = new File(dsInstallationDir);
            // Drops the last two path elements of the plugin path, e.g. "/opt/ds/lib/plugin.so"
            // becomes "/opt/ds".
            dsInstallationDir = path_temp.getParentFile().getParent();
            /* the last path element is the instance name */
            path_temp = new File(instanceName);
            // Keeps only the last element of the instance directory, e.g. "/srv/inst/slapd-a"
            // becomes "slapd-a".
            instanceName = path_temp.getName();
            getState().setDSEEInstanceName(instanceName);
            getState().setDSInstallationPath(dsInstallationDir);

        } finally {
            // Runs on success and on every exception, so a failed lookup still disconnects.
            if (ldc != null) {
                ldc.disconnect();
                ldc = null;
            }
        }
    }


    /**
     * The password is trimmed only for the emptiness check, so a password made only of spaces is
     * rejected, but the comparison is exact: "pw " and "pw" do not match.
     */
    private boolean verifyAdminUser() {

        IdSyncState state = getState();
        String bindPassword = state.getAdminServerPassword();

        if (bindPassword == null || (bindPassword.trim().length() == 0) ||
                confirmPassword == null || (confirmPassword.length() == 0)) {
            oneButton(getLabelString("-error-title"), getLabelString("-password-warning"), getLabelString("-OK-button"));
            return false;
        }

        if (!bindPassword.equals(confirmPassword)) {
            oneButton(getLabelString("-error-title"), getLabelString("-password-nomatch"), getLabelString("-OK-button"));
            return false;
        }
        getState().setAdminServerPassword(bindPassword);
        return true;
    }
}
