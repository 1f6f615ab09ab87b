package com.sun.directory.wps.setup;

import com.sun.directory.wps.setup.util.FilteredInputDocument;
import com.sun.directory.wps.setup.util.LdapUtilities;
import com.sun.setup.util.FileUtil;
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
import java.net.MalformedURLException;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import netscape.ldap.LDAPAttribute;
import netscape.ldap.LDAPConnection;
import netscape.ldap.LDAPEntry;
import netscape.ldap.LDAPException;
import netscape.ldap.LDAPSearchResults;
import netscape.ldap.LDAPv3;

/**
 * DS Plugin Info Panel
 *
 */

public class UninstallDsPluginInfoPanel extends IdSyncInstallPanelBase {

    public JTextField tfHost;
    public JTextField tfPort;
    public JCheckBox chkSecurePort;
    public JTextField tfUser;
    public JPasswordField  tfPassword;

    // Constructors
    public UninstallDsPluginInfoPanel() {
    }

    public UninstallDsPluginInfoPanel(WizardState wizardState, String name) {
        super(wizardState, name);
    }

    public UninstallDsPluginInfoPanel(String name, Route route, WizardTreeManager wizardTreeManager) {
        super(name, route, wizardTreeManager);
    }

    /**
     * Always returns true, so every caller is told to skip this panel.
     */
    public boolean skip() {
        return true;
    }

    /**
     * Update IdSyncState with the current values of the GUI components
     *
     */
    public boolean setStateFromGui() {
        DsPluginInstallComponent dsPlugin = getState().getDsPluginComponent();

        dsPlugin.setHost(this.tfHost.getText());
        try {
            // The field accepts digits only, but it can still be empty or too large for an int.
            // Either case throws here. The host is already stored at this point; user, password
            // and secure flag are not.
            dsPlugin.setPort(new Integer(this.tfPort.getText()));
        } catch (NumberFormatException numberFormatEx) {
            Log.logExceptionDbg(numberFormatEx);
            oneButton(getLabelString("-error-title"), getLabelString("-invalidport-warning"), getLabelString("-OK-button"));
            return false;
        }
        dsPlugin.setSecurePort(this.chkSecurePort.isSelected());
        dsPlugin.setUser(this.tfUser.getText());
        // The password is read as a char array, so it is turned into a String for the state.
        dsPlugin.setPassword(new String(this.tfPassword.getPassword()));

        return true;
    }

    public void setGuiFromState() {
        String host = null;
        Integer port = null;
        boolean isSecure = false;

        // Try to get previously entered data directly from the DSPlugin URL found in the local registry.
        String url = getLocalDSPluginURL();
        // A URL from the local registry takes precedence. If the port part is not numeric, the
        // registry host is kept and only the port falls back.
        if (url != null) {
            try {
                String [] hostAndPort = WPSInstallLDAPOperations.retrieveHostAndPort(url);
                host = hostAndPort[0];
                port = new Integer(hostAndPort[1]);
                isSecure = WPSInstallLDAPOperations.isSecure(url);
            } catch (MalformedURLException e) {
                // don't need to print out a malformed URL.
            } catch (NumberFormatException nfe) {
                // don't need to print out an invalid port.
            }
        }

        DsPluginInstallComponent dsPlugin = getState().getDsPluginComponent();

        // Put the data from the registry into the gui, if it exists, otherwise
        // use backup information that may be in the dsPlugin object
        if (host == null) {
            host = dsPlugin.getHost();
        }
        // The host is taken from the registry first, then from the state, then from the local
        // fully qualified host name.
        this.tfHost.setText( (host != null) ? host : getState().getLocalFullyQualifiedHostName());

        if (port == null) {
            port = dsPlugin.getPort();
        }
        // The standard LDAP port 389 is the default when neither the registry nor the state has a
        // port.
        this.tfPort.setText( (port != null) ? port.toString() : "389");

        // The secure flag from the registry and the one from the state are combined as an OR:
        // either one being true checks the box.
        if (!isSecure) {
            isSecure = dsPlugin.isSecurePort();
        }
        this.chkSecurePort.setSelected(isSecure);

        String user = dsPlugin.getUser();
        this.tfUser.setText( (user != null) ? user : "cn=Directory Manager");
        // The password never comes from the registry, only from earlier input held in the state.
        this.tfPassword.setText(dsPlugin.getPassword());
    }

    /**
     * Called when user presses Next button. If it returns true the tree manager will re-sample
     * the components and get the next panel.
     *
     */
    public boolean doDisplayComplete() {
        // Checks the values that setStateFromGui stored in the state, not the text fields
        // themselves.
        DsPluginInstallComponent dsPlugin = getState().getDsPluginComponent();

        String host = dsPlugin.getHost();
        Integer port = dsPlugin.getPort();
        String user = dsPlugin.getUser();
        String password = dsPlugin.getPassword();
        boolean isSecure = dsPlugin.isSecurePort();

        if (port == null) {
            oneButton(
                getLabelString("-error-title"),
                getLabelString("-noportspecified-warning"),
                getLabelString("-OK-button"));
            return false;
        }
        int intPort = port.intValue();
        // Valid TCP ports are 1 to 65535, so 0, negative values and anything above that range are
        // rejected.
        if (intPort <= 0 || intPort > 65535) {
            oneButton(
                getLabelString("-error-title"),
                getLabelString("-invalidport-warning"),
                getLabelString("-OK-button"));
            return false;
        }

        // A bind DN is required.
        if (user == null || user.trim().length()==0 ) {
            oneButton(
                    getLabelString("-error-title"),
                    getLabelString("-Gui-noDN-warning"),
                    getLabelString("-OK-button"));
            return false;
        }

        // A password made only of blanks is rejected, but the untrimmed password is the one used
        // to bind and saved.
        if (password == null || password.trim().length() == 0) {
            oneButton(
                    getLabelString("-error-title"),
                    getLabelString("-password-warning"),
                    getLabelString("-OK-button"));
            return false;
        }

        // A bare "admin", in any case and with surrounding blanks, is replaced by the DN from
        // getAdminDN. That DN is used to bind and is saved as dsPluginBindDN.
        if (user.trim().equalsIgnoreCase("admin")) {
            user = WPSInstallLDAPOperations.getAdminDN(user);
        }

        LDAPConnection ldc = null;
        try {

            ldc = WPSInstallLDAPOperations.getLDAPv3ConnectionToHost(host, port.intValue(), isSecure, user, password);
            // The connection is used only to read the server root. The bind itself also checks the
            // credentials, and a failure there lands in the LDAPException handler.
            String dsPluginServerRoot = fetchDSPluginServerRoot(ldc);
            if (dsPluginServerRoot == null || dsPluginServerRoot.trim().length() == 0) {
                // Connected, but no server root could be read from the directory.
                System.out.println("Failed to fetch the server root from the directory server running at ldap://" + host + ":" + port);
                oneButton(
                        getLabelString("-error-title"),
                        getLabelString("-failed-to-fetch-server-root", new String[] {host, port.toString()}),
                        getLabelString("-OK-button"));
                return false;
            }
            // The server root is stored in the wizard data and the component before the local
            // check below. It therefore stays set even when that check fails.
            getWizardState().setData("dsPluginServerRoot", dsPluginServerRoot);
            dsPlugin.setServerRoot(new File(dsPluginServerRoot));

            // The server root comes from the directory, but it must exist on this machine's file
            // system. Otherwise the directory server runs on another host and its plugin cannot be
            // removed from here.
            if(!FileUtil.fileExists(dsPluginServerRoot)) {
                System.out.println("The uninstaller cannot find a Directory Server, version 5.2, on this machine.");
                System.out.println("A DS Plugin Subcomponent can only be uninstalled on a machine that already hosts a Directory Server, version 5.2.");
                oneButton(
                        getLabelString("-error-title"),
                        getLabelString("-dsplugin-uninstall-on-remote-machine"),
                        getLabelString("-OK-button"));
                return false;
            }
            getWizardState().setData("dsPluginLDAPUrl", LdapUtilities.createLdapUrlString(isSecure, host, port));
            getWizardState().setData("dsPluginBindDN", user);
            getWizardState().setData("dsPluginBindPwd", password);

        } catch (LDAPException ex) {
            // either user info is not correct, or hostname or port is wrong.
            Log.logException("LDAP error message = " + ex.getLDAPErrorMessage(), ex);
            oneButton(
                    getLabelString("-error-title"),
                    getLabelString("-ldaperror", new String [] { host, port.toString() }),
                    getLabelString("-OK-button"));
            return false;

        } finally {
            // Runs on every exit, including the early returns. ldc is still null if the connection
            // could not be made.
            WPSInstallLDAPOperations.closeConnection(ldc);
        }

        return true;
    }

     /**
     * Create the GUI for this panel
     *
     */
    public void doCreateUI() {
        // Set the heading
        getHeaderPanel().setText(getHeaderString("-HeaderText"));
        add(createInfoPanel(), BorderLayout.CENTER);
    }

    /**
     * Rows are laid out by y, and x is reset to 0 at the start of each row.
     */
    protected JPanel createInfoPanel() {
        int x = 0;
        int y = 0;
        JLabel lbl;
        JPanel topPanel = new JPanel(new GridBagLayout());
        // Intro
        GridBagUtil.constrain(
            topPanel,
            new FlowLabel(getLabelString("-IntroText")),
            x, y++,
            GridBagConstraints.REMAINDER, 1, /*span*/
            0.0, /*wx*/
            0.0, /*wy*/
            GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
            0, 0,
            9,0); /*x,y pad*/

        x = 0;
        // Host
        lbl = new JLabel(getPropertyLabelString("-host"));
        GridBagUtil.constrain(topPanel, lbl,
            x++,y, 1, 1,
            0.0, 0.0,
            GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 10,9, 0, 0);
        this.tfHost = new JTextField();
        // Restricts typing to characters valid in host names and IP addresses.
        this.tfHost.setDocument(FilteredInputDocument.allowHostNamesAndIPAddressesOnly());
        GridBagUtil.constrain(topPanel, this.tfHost,
            x,y++, GridBagConstraints.REMAINDER, 1,
            0.0, 0.0,
            GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
            9,6, 0, 9);

        x = 0;
        // Port
        GridBagUtil.constrain(topPanel, new JLabel(getPropertyLabelString("-port")),
            x++,y, 1, 1,
            0.0, 0.0,
            GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
            10,9, 0, 0);
        this.tfPort = new JTextField();
        this.tfPort.setDocument(FilteredInputDocument.allowDigitsOnly());
        GridBagUtil.constrain(topPanel, this.tfPort,
            x++,y, 1, 1,
            1.0, 0.0,
            GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
            9,6, 0, 9);
        chkSecurePort = new JCheckBox(getLabelString("-secure"));
        // SecurePort
        GridBagUtil.constrain(topPanel, chkSecurePort,
            x,y++, GridBagConstraints.REMAINDER, 1,
            0.0, 0.0,
            GridBagConstraints.NORTHEAST, GridBagConstraints.NONE,
            9,6, 0, 9);

        x = 0;
        // user
        lbl = new JLabel(getPropertyLabelString("-user"));
        GridBagUtil.constrain(topPanel, lbl,
            x++,y, 1, 1,
            0.0, 0.0,
            GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 10,9, 0, 0);
        this.tfUser = new JTextField();
        GridBagUtil.constrain(topPanel, this.tfUser,
            x,y++, GridBagConstraints.REMAINDER, 1,
            0.0, 0.0,
            GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
            9,6, 0, 9);

        x = 0;
        // Password
        GridBagUtil.constrain(topPanel, new JLabel(getPropertyLabelString("-password")),
            x++,y, 1, 1,
            0.0, 1.0,
            GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
            10,9, 0, 0);
        this.tfPassword = new JPasswordField();
        GridBagUtil.constrain(topPanel, this.tfPassword,
            x++,y, 0, 1,
            0.0, 1.0,
            GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
            9,6, 0, 9);

        return topPanel;
    }

    public void consoleInteraction() {
        DsPluginInstallComponent dsPlugin = getState().getDsPluginComponent();

        TTYDisplay.showNewline();
        wbResource.TTYShowText(getLabelString("-HeaderText"));
        TTYDisplay.showNewline();
        wbResource.TTYShowText(getLabelString("-IntroText"));
        String defaultUrlString = getLocalDSPluginURL();
        if (defaultUrlString == null) {
            // Without a registered URL, the default points at the local host on port 389.
            defaultUrlString = LdapUtilities.createLdapUrlString(false, getState().getLocalFullyQualifiedHostName(), new Integer(LDAPConnection.DEFAULT_PORT));
        }

        String ldapUrl = TTYDisplay.queryValue(
            getLabelString("-url"),
            defaultUrlString,
            null);
        // Host, port and secure flag are only stored after this check. Going back at a later
        // prompt leaves them already set in the state.
        if (this.hasBackButtonBeenPressed(ldapUrl, getTreeManager())) {
            return;
        }
        try {
            dsPlugin.setHost(WPSInstallLDAPOperations.getHost(ldapUrl));
            dsPlugin.setPort(WPSInstallLDAPOperations.getPort(ldapUrl));
            dsPlugin.setSecurePort(WPSInstallLDAPOperations.isSecure(ldapUrl));
        } catch (MalformedURLException e) {
            // A malformed URL is only logged. Host, port and secure flag keep their earlier
            // values, and the prompts continue.
            Log.logException(e);
        }


        String bindDN = TTYDisplay.queryValue(
            getLabelString("-user"),
            "cn=Directory Manager",
            null);
        if(this.hasBackButtonBeenPressed(bindDN, getTreeManager())) {
            return;
        }
        dsPlugin.setUser(bindDN);

        String bindPassword = this.ttyQueryPassword("-password");
        if (this.hasBackButtonBeenPressed(bindPassword, getTreeManager())) {
            return;
        }
        dsPlugin.setPassword(bindPassword);

        TTYDisplay.showNewline();
        TTYDisplay.setNavEnabled(true);
    }

    /**
     * Return the server root of the directory server on which the user indicated
     * that the DS plugin was installed.
     *
     * Reads the nsslapd-instancedir attribute of the cn=config entry, which holds
     * the instance directory, and turns it into the server root as follows:
     * 1) replace any \'s with /'s
     * 2) if it ends in a slash, remove it
     * 3) take the substring up to and including the last slash
     *
     * @return the server root (with / as file separators on windows) of the directory server specified by the given ldc,
     * or null if it could not be obtained.
     * @param ldc the connection to the directory server to fetch the server root from
     * @throws LDAPException if there is an error fetching the root directory
     */
    private String fetchDSPluginServerRoot(LDAPConnection ldc) throws LDAPException {
        String[] fetchattrs = {
            "nsslapd-instancedir"
        };
        //the base dn where the attribute for the server root is stored
        String configBaseDN = "cn=config";

        // A base-scope search on cn=config returns at most that one entry, with only the instance
        // directory attribute.
        LDAPSearchResults sr = ldc.search(configBaseDN, LDAPv3.SCOPE_BASE, "objectclass=*", fetchattrs, false);

        String dsPluginServerRoot = null;
        if (sr.hasMoreElements()) {
            Object next = sr.nextElement();
            if (next instanceof LDAPEntry) {
                LDAPEntry entry = (LDAPEntry)next;
                LDAPAttribute attr = entry.getAttribute(fetchattrs[0]);
                if (attr != null) {
                    // Only the first value of the attribute is used.
                    dsPluginServerRoot = attr.getStringValueArray()[0];

                    //convert instance root to server root
                    //replace all back slashes with front slash
                    dsPluginServerRoot = dsPluginServerRoot.replace('\\', '/');
                    // if it ends in a slash, remove it
                    if (dsPluginServerRoot.endsWith("/")) {
                        // For example, "/opt/ds/slapd-x/" becomes "/opt/ds/slapd-x" here and
                        // "/opt/ds/" below.
                        dsPluginServerRoot = dsPluginServerRoot.substring(0, dsPluginServerRoot.lastIndexOf('/'));
                    }
                    // take substring from 0 to index of last slash
                    // add extra character to index so that it will capture the last separator ("/")
                    dsPluginServerRoot = dsPluginServerRoot.substring(0, dsPluginServerRoot.lastIndexOf('/') + 1);
                }
            }
        }

        return dsPluginServerRoot;
    }

    private String getLocalDSPluginURL() {
        String result = null;
        List dsPlugins = Uninstaller.getInstance().getLocallyInstalledDSPluginURLs(getState());
        // Only the first locally installed DS plugin URL is used. With none, null is returned.
        if (dsPlugins.size() > 0) {
            result = (String)dsPlugins.get(0);
        }
        return result;
    }

}
