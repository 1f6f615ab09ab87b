/*
 * Collects the bind DN and password for the primary host and each failover host of a Sun Directory
 * source, then checks them. The source is the selected one in the installer and the first Sun
 * Directory component in the uninstaller. doCreateUI builds one primary panel and one failover
 * panel per extra host; setGuiFromState fills them from the source and setStateFromGui writes the
 * fields back, or consoleInteraction asks for the same values on a terminal. doDisplayComplete
 * then binds to every host. When installing, it also opens the configuration registry, asks
 * whether the hosts are prepared and checks for the DS plugin. setDSPluginInfo and
 * fetchDSPluginServerRoot pass parallel host, port, credential and server-root arrays to later
 * steps through WizardState keys, so they must run in that order.
 */
package com.sun.directory.wps.setup;

import com.sun.directory.wps.error.ErrorID;
import com.sun.directory.wps.error.WPSyncException;
import com.sun.directory.wps.registry.error.WPSyncConfigurationException;
import com.sun.directory.wps.registry.util.RegistryFacadeException;
import com.sun.directory.wps.registry.util.SunDirectorySourceUtil;
import com.sun.directory.wps.setup.cromal.ConfigurationRegistryFacade;
import com.sun.directory.wps.setup.util.AdminServerUtilities;
import com.sun.directory.wps.setup.util.LdapUtilities;
import com.sun.directory.wps.setup.util.LocalHostUtilities;
import com.sun.directory.wps.setup.util.PathManager;
import com.sun.setup.util.FileUtil;
import com.sun.setup.util.wbResource;
import com.sun.wizards.awt.FlowLabel;
import com.sun.wizards.core.Route;
import com.sun.wizards.core.TTYDisplay;
import com.sun.wizards.core.WizardState;
import com.sun.wizards.core.WizardTreeManager;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.net.MalformedURLException;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import netscape.ldap.LDAPAttribute;
import netscape.ldap.LDAPConnection;
import netscape.ldap.LDAPEntry;
import netscape.ldap.LDAPException;
import netscape.ldap.LDAPSearchResults;
import netscape.ldap.LDAPSocketFactory;

/**
 * Communicates with the Directory Source which has been selected by the user
 * to get the directory credentials and save both the primary
 * and the failover user credentials.
 *
 */

public class WPSInstallDSConnectorCredentialsPanel extends IdSyncInstallPanelBase {

    /**
     * Bind DN placed in the primary field when the source holds no primary user name, and in any
     * failover field whose stored user name is null or missing from a null vector.
     */
    public static final String DEFAULT_USER_DN = "cn=Directory Manager";

    /**
     * Created in doCreateUI; setGuiFromState replaces its titled border on every display so the
     * title shows the current primary LDAP URL.
     */
    JPanel pnlPrimary = null;
    /**
     * One panel per failover host, sized in doCreateUI to the host count minus one, but never
     * fewer than one. With a single host the lone panel is shown disabled. Index z of this array
     * pairs with index z of the failover URL, user name and password vectors.
     */
    JPanel [] pnlFailover = null;

    private JTextField tfPrimaryBindDN;
    private JPasswordField tfPrimaryBindPassword;
    /**
     * The two failover fields are reassigned on every pass of the panel-building loop, so after
     * doCreateUI they refer only to the last failover panel; the other panels' fields are found by
     * component name through getFailoverTextfields.
     */
    private JTextField tfFailoverBindDN;
    private JPasswordField tfFailoverBindPassword;
    /**
     * Static, so the value is shared by every instance of the panel. skip sets it when the
     * uninstaller finds a Sun Directory component, and fetchDSPluginServerRoot clears it when that
     * source has no installed DS plugin.
     */
    static boolean hasDSConnector = false;

    /**
     * Default constructor.
     */
    public WPSInstallDSConnectorCredentialsPanel() {
    }

    public WPSInstallDSConnectorCredentialsPanel(WizardState state, String id) {
        super(state, id);
    }

    public WPSInstallDSConnectorCredentialsPanel(String idString,
                                                 Route route,
                                                 WizardTreeManager treeManager) {
        super(idString, route, treeManager);
    }

    /**
     * This panel should be skipped if the install does not have the
     * connector panel or if the selected directory source is
     * not Sun Directory.
     */
    public boolean skip() {
        // Starts as true so the panel is skipped unless one of the branches below decides to show
        // it.
        boolean rv = true;
        // In the uninstaller the base class's skip test is not consulted: the panel is shown
        // exactly when some selected install component is a Sun Directory source.
        if (isUninstaller()){
            if (getDirectorySource() == null) {
                rv = true;
            } else {
                rv = false; //Show the panel only if the selected dir is Sun Directory
                hasDSConnector = true;
            }
            return rv;
        }
        // In the installer the panel is shown only when the base class does not skip, this is a
        // connector install, the platform is not Windows NT and the selected directory source is
        // non-null and a Sun Directory. For example, a null selected source leaves rv true.
        if (!super.skip() && getState().isConnectorInstall() &&
            (!SetupLDAPAccessor.isWindowsNt())){
            WPSInstallDirectorySources current = getState().getSelectedDirectorySource();
            rv = !(current != null && current.isSunDirectory());
        }
        return rv;
    }

    /**
     * Walks the selected install components in list order and returns the first directory source
     * that reports itself as Sun Directory, or null when there is none. The uninstaller paths use
     * this instead of the wizard's selected source.
     */
    public WPSInstallDirectorySources getDirectorySource() {
        WPSInstallDirectorySources wpsDirSrc = null;
        List components = getState().getSelectedInstallComponents();
        for (int count = 0; count < components.size(); count++) {
            InstallComponent ic = (InstallComponent) components.get(count);
            if (ic instanceof WPSInstallDirectorySources
                    && ((WPSInstallDirectorySources) ic).isSunDirectory()) {
                wpsDirSrc = (WPSInstallDirectorySources) ic;
                break;
            }
        }
        return wpsDirSrc;
    }

    /**
     * called when the Next button on the panel is pressed
     * Saves the data entered by the user into the object state
     *
     * @return the boolean value true
     *
     **/
    public boolean setStateFromGui() {
        // dirSource is used below without a null check. This relies on skip, which hides the panel
        // in both modes whenever the source it would pick is null.
        WPSInstallDirectorySources dirSource = null;

        if (isInstaller()) {
            dirSource = getState().getSelectedDirectorySource();
        } else {
            dirSource = getDirectorySource();
        }

        // get the primary returned values and set member variables
        dirSource.setPrimaryUserName(tfPrimaryBindDN.getText());
        // The password field hands back a char array; it is turned into a String because the
        // source stores passwords as strings.
        dirSource.setPrimaryPassword(new String(tfPrimaryBindPassword.getPassword()));

        // get the secondary returned values and set member variables
        Vector failoverUserNames = new Vector();
        Vector failoverPasswords = new Vector();

        // Fields are found by the component names given in doCreateUI. Index i of the result holds
        // the field from failover panel i.
        JTextField [] txtBindDns = getFailoverTextfields("tfFailoverBindDN");
        moveContentToVector(txtBindDns, failoverUserNames, false);

        JTextField [] txtBindPasswords = getFailoverTextfields("tfFailoverBindPassword");
        moveContentToVector(txtBindPasswords, failoverPasswords, true);

        dirSource.setFailoverUserNames(failoverUserNames);
        dirSource.setFailoverPasswords(failoverPasswords);

        // Rebuilds the DS plugin arrays in WizardState so they carry the credentials just saved.
        setDSPluginInfo(dirSource);

        return true;
    }

    /**
     * For each failover panel, picks the first direct child that is a JTextField with the given
     * name; a slot stays null when no such child exists. JPasswordField extends JTextField, so the
     * same lookup also finds the password fields.
     */
    private JTextField[] getFailoverTextfields(String name){
        JTextField[] fields = new JTextField[pnlFailover.length];
        for (int i=0;i<pnlFailover.length;i++){
            Component[] comps = pnlFailover[i].getComponents();
            for (int j=0;j<comps.length;j++){
                if ((comps[j] instanceof JTextField) &&
                    comps[j].getName().equals(name)) {
                    fields[i] = (JTextField)comps[j];
                    break;
                }
            }
        }
        return fields;
    }

    /**
     * Appends one string per field to the vector, in array order. Every element must be non-null,
     * and when isPasswordField is true every element must be a JPasswordField, or the cast fails.
     */
    private void moveContentToVector(JTextField[] txtBindDns,
                                     Vector failoverUserNames,
                                     boolean isPasswordField){
        for (int i=0;i<txtBindDns.length;i++){
            failoverUserNames.add(isPasswordField ?
                                  new String(((JPasswordField)txtBindDns[i]).getPassword()) :
                                  txtBindDns[i].getText());
        }
    }

    /**
     * Called to set the display values each time the panel is started.
     */
    public void setGuiFromState() {
        // Chooses the source the same way as setStateFromGui: the selected source in the
        // installer, otherwise the first Sun Directory component.
        WPSInstallDirectorySources dirSource = null;
        if (isInstaller()) {
            dirSource = getState().getSelectedDirectorySource();
        } else {
            dirSource = getDirectorySource();
        }

        DirectorySourceAdapter adapter = new DirectorySourceAdapter(dirSource);
        // When no source is found the fields are left as doCreateUI created them, and only a debug
        // error is logged.
        if (dirSource != null) {
            // Set up primary view
            String primaryPanelTitle = getLabelString("-primary") +
                ":  " + adapter.getPrimaryLdapUrl();
            // The title is the localized primary label, two spaces, then the primary LDAP URL that
            // the adapter built from the host, port and SSL flag.
            pnlPrimary.setBorder(BorderFactory.createTitledBorder(primaryPanelTitle));
            String primaryUser = dirSource.getPrimaryUserName();
            // A stored name wins; when there is none the field shows DEFAULT_USER_DN. The password
            // field gets the stored value as it is.
            tfPrimaryBindDN.setText(primaryUser != null ? primaryUser : DEFAULT_USER_DN);
            tfPrimaryBindPassword.setText(dirSource.getPrimaryPassword());

            String failoverPanelTitle = null;
            // Panels, failover URLs and stored credentials are paired by index z. The URL vector
            // and any non-null credential vector must therefore have at least pnlFailover.length
            // entries, or get(z) throws.
            if (adapter.hasFailoverHost()){
                // Set up failover view
                Vector failoverLdapUrl = adapter.getFailoverLdapUrl();
                Vector failoverUser = dirSource.getFailoverUserNames();
                Vector failoverPasswords = dirSource.getFailoverPassword();

                JTextField[] failoverBindDNs = getFailoverTextfields("tfFailoverBindDN");
                JTextField[] failoverBindPasswords = getFailoverTextfields("tfFailoverBindPassword");
                for (int z=0;z<pnlFailover.length;z++){
                    JPanel pnlFailoverInst = pnlFailover[z];
                    failoverPanelTitle = getLabelString("-failover") +
                        ":  " + failoverLdapUrl.get(z);
                    pnlFailoverInst.setBorder(BorderFactory.createTitledBorder(failoverPanelTitle));

                    // A null vector or a null entry gives DEFAULT_USER_DN for the DN and an empty
                    // string for the password.
                    failoverBindDNs[z].setText(failoverUser != null && failoverUser.get(z) != null ?
                        (String) failoverUser.get(z) :
                        DEFAULT_USER_DN);
                    failoverBindPasswords[z].setText(failoverPasswords != null && failoverPasswords.get(z) != null ?
                        (String) failoverPasswords.get(z) :
                        "");

                    // This method runs each time the panel is displayed; hasMirror stops a second
                    // listener from being attached to the same failover field on later visits.
                    if (!hasMirror(failoverBindDNs[z])) {
                        // The listener registers itself on the primary field's document and on the
                        // failover field's key events in its constructor. Those registrations keep
                        // it alive, so no reference is stored here.
                        new MirroredTextFieldsListener(tfPrimaryBindDN, failoverBindDNs[z]);
                    }
                    if (!hasMirror(failoverBindPasswords[z])) {
                        new MirroredTextFieldsListener(tfPrimaryBindPassword, failoverBindPasswords[z]);
                    }

                    // In this branch hasFailoverHost is true, so every component in the failover
                    // panel is enabled.
                    setContainerComponentEnablement(adapter.hasFailoverHost(), pnlFailoverInst);
                }
            } else {
                // With no failover host, every failover panel shares one border titled with the
                // "-none" label, and its components are disabled. The title colour is set to the
                // look-and-feel's disabled label colour.
                failoverPanelTitle = getLabelString("-failover") +
                    ":  " + getLabelString("-none");
                TitledBorder failoverBorder = BorderFactory.createTitledBorder(failoverPanelTitle);
                for (int z=0;z<pnlFailover.length;z++){
                    JPanel pnlFailoverInst = pnlFailover[z];
                    pnlFailoverInst.setBorder(failoverBorder);
                    setContainerComponentEnablement(adapter.hasFailoverHost(), pnlFailoverInst);
                    failoverBorder.setTitleColor(UIManager.getColor("Label.disabledForeground"));
                }
            }
        } else {
            Log.logDbgError("no selected directory source");
        }
    }

    /**
     * Returns true when the field already mirrors another field.
     */
    private static boolean hasMirror(JTextField target) {
        // A mirror is recognised by its key listener, because MirroredTextFieldsListener adds
        // itself as a key listener on its target field.
        KeyListener[] listeners = target.getKeyListeners();
        for (int i = 0; i < listeners.length; i++) {
            if (listeners[i] instanceof MirroredTextFieldsListener) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the components of this panel.
     * */
    public void doCreateUI() {
        // The source must be non-null here, because its host names are read at once to size the
        // failover panel array.
        WPSInstallDirectorySources dirSource = null;
        if (isInstaller()) {
            dirSource = getState().getSelectedDirectorySource();
        } else {
            dirSource = getDirectorySource();
        }

        getHeaderPanel().setText(getHeaderString("-Gui-HeaderText"));

        JPanel topPanel = new JPanel(new GridBagLayout());
        pnlPrimary = new JPanel(new GridBagLayout());
        // Host counts of null, 0 or 1 give one placeholder panel; otherwise there is one panel per
        // host beyond the primary. For example, three hosts give 2 failover panels and two hosts
        // give 1.
        pnlFailover = new JPanel[(dirSource.getHostName() == null ||
                             dirSource.getHostName().size() == 0 ||
                             dirSource.getHostName().size() == 1) ?
                             1 :
                             dirSource.getHostName().size() - 1];
        for (int i=0;i<pnlFailover.length;i++){
            pnlFailover[i] = new JPanel(new GridBagLayout());
        }

        // x and y are the GridBag column and row; each y++ moves the next component to a new row.
        int x = 0, y = 0;
        /* Add the flowlabel that displays the intro text*/
        GridBagUtil.constrain(topPanel, new FlowLabel(getLabelString("-Gui-IntroText")),
                              x, y++, GridBagConstraints.REMAINDER, 1,
                              0.0, 0.0,
                              GridBagConstraints.NORTHWEST,
                              GridBagConstraints.BOTH,
                              0, 0,
                              9, 0);
        x = 0;
        /* Add the primary host DN label*/
        GridBagUtil.constrain(pnlPrimary, new JLabel(getPropertyLabelString("-primary-ds-admin-user-name")),
                              x++, y, 1, 1, 0.0, 0.0,
                              GridBagConstraints.NORTHWEST,
                              GridBagConstraints.NONE,
                              10, 9,
                              0, 0);
        /* Add the primary host DN textfield*/
        tfPrimaryBindDN = new JTextField(getLabelString("-Gui-bindText"));
        GridBagUtil.constrain(pnlPrimary, tfPrimaryBindDN,
                              x, y++, GridBagConstraints.REMAINDER, 1,
                              1.0, 0.0,
                              GridBagConstraints.NORTHWEST,
                              GridBagConstraints.HORIZONTAL,
                              9, 6,
                              0, 9);
        x = 0;
        /* Add the primary host password label*/
        GridBagUtil.constrain(pnlPrimary, new JLabel(getPropertyLabelString("-primary-ds-admin-user-password")),
                              x++, y, 1, 1, 0.0, 0.0,
                              GridBagConstraints.NORTHWEST,
                              GridBagConstraints.NONE,
                              10, 9,
                              9, 0);
         /* Add the primary host password textfield*/
        tfPrimaryBindPassword = new JPasswordField("");
        GridBagUtil.constrain(pnlPrimary, tfPrimaryBindPassword,
                              x, y++, GridBagConstraints.REMAINDER, 1,
                              1.0, 0.0,
                              GridBagConstraints.NORTHWEST,
                              GridBagConstraints.HORIZONTAL,
                              9, 6,
                              9, 9);
        // y is reset only here, not inside the loop, so rows in later failover panels get higher
        // gridy values. Each panel has its own layout, so only the order of rows within a panel
        // matters.
        x = 0; y = 0;

        for (int j=0;j<pnlFailover.length;j++){
            JPanel pnlFailoverInst = pnlFailover[j];
            x = 0;
            /* Add the failover host DN label*/
            JLabel lblFailoverBindDN = new JLabel(getPropertyLabelString("-failover-ds-admin-user-name"));
            GridBagUtil.constrain(pnlFailoverInst, lblFailoverBindDN,
                                  x++, y, 1, 1, 0.0, 0.0,
                                  GridBagConstraints.NORTHWEST,
                                  GridBagConstraints.NONE,
                                  10, 9,
                                  0, 0);
            /* Add the failover host TextField*/
            tfFailoverBindDN = new JTextField(getLabelString("-Gui-bindText"));
            // This name must match the string passed to getFailoverTextfields; without it
            // setStateFromGui and setGuiFromState cannot find the field.
            tfFailoverBindDN.setName("tfFailoverBindDN");
            GridBagUtil.constrain(pnlFailoverInst, tfFailoverBindDN,
                                  x, y++, GridBagConstraints.REMAINDER, 1,
                                  1.0, 0.0,
                                  GridBagConstraints.NORTHWEST,
                                  GridBagConstraints.HORIZONTAL,
                                  9, 6,
                                  0, 9);
            x = 0;

            /* Add the failover host password label*/
            JLabel lblFailoverBindPassword = new JLabel(getPropertyLabelString("-failover-ds-admin-user-password"));
            // A vertical weight of 1.0 on the password row lets this row take extra height inside
            // the failover panel.
            GridBagUtil.constrain(pnlFailoverInst, lblFailoverBindPassword,
                                  x++, y, 1, 1, 0.0, 1.0,
                                  GridBagConstraints.NORTHWEST,
                                  GridBagConstraints.NONE,
                                  10, 9,
                                  0, 0);
            /* Add the failover host password TextField*/
            tfFailoverBindPassword = new JPasswordField("");
            // This name must match the string passed to getFailoverTextfields for the password
            // fields.
            tfFailoverBindPassword.setName("tfFailoverBindPassword");
            GridBagUtil.constrain(pnlFailoverInst, tfFailoverBindPassword,
                                  x, y++, GridBagConstraints.REMAINDER, 1,
                                  1.0, 1.0,
                                  GridBagConstraints.NORTHWEST,
                                  GridBagConstraints.HORIZONTAL,
                                  9, 6,
                                  9, 9);
        }

        // The primary panel goes below the intro text, and the failover panels follow in array
        // order on later rows, because y keeps increasing.
        GridBagUtil.constrain(topPanel, pnlPrimary,
                              x, y++, GridBagConstraints.REMAINDER, 1,
                              0.0, 0.0,
                              GridBagConstraints.NORTHWEST,
                              GridBagConstraints.HORIZONTAL,
                              9, 6,
                              9, 9);
        for (int i=0;i<pnlFailover.length;i++){
            JPanel pnlFailoverInst = pnlFailover[i];
            GridBagUtil.constrain(topPanel, pnlFailoverInst,
                                  x, y++, GridBagConstraints.REMAINDER, 1,
                                  0.0, 1.0,
                                  GridBagConstraints.NORTHWEST,
                                  GridBagConstraints.HORIZONTAL,
                                  9, 6,
                                  0, 9);
        }

        // The scroll pane keeps every failover panel reachable when there are many failover hosts.
        add(new JScrollPane(topPanel));
    }

    /**
     * The console path uses the same source as the GUI: the selected one in the installer, the
     * first Sun Directory component in the uninstaller.
     */
    public void consoleInteraction() {

        String primaryUserDn;
        String primaryPwd;

        // The console path writes straight into the source as each answer is given, instead of
        // going through setStateFromGui.
        TTYDisplay.showNewline();
        wbResource.TTYShowText(getLabelString("-Gui-HeaderText"));

        TTYDisplay.showNewline();
        wbResource.TTYShowText(getLabelString("-Gui-IntroText"));

        WPSInstallDirectorySources dirSource =
            isInstaller() ? getState().getSelectedDirectorySource() : getDirectorySource();

        DirectorySourceAdapter adapter = new DirectorySourceAdapter(dirSource);

        // The primary LDAP URL fills the placeholder in the localized DN prompt.
        Object[] msgArgs = new Object[] {adapter.getPrimaryLdapUrl()};

        // The "-Gui-bindText" label is offered as the default answer, and the reply is trimmed
        // before use.
        primaryUserDn = TTYDisplay.queryValue (
            getLabelString ("-primary-ds-admin-user-name", msgArgs),
            getLabelString ("-Gui-bindText"), null).trim ();
        // A back request returns before the value is stored. Values stored by earlier prompts stay
        // in the source.
        if(hasBackButtonBeenPressed(primaryUserDn, getTreeManager())){
            return;
        }
        dirSource.setPrimaryUserName(primaryUserDn);

        primaryPwd = ttyQueryPassword("-primary-ds-admin-user-password");
        if(hasBackButtonBeenPressed (primaryPwd, getTreeManager())) {
            return;
        }
        dirSource.setPrimaryPassword(primaryPwd);

        // New failover vectors are placed in the source first, and entries are appended per host,
        // so entry i belongs to failover host i. Going back partway leaves only the entries
        // entered so far.
        if (adapter.hasFailoverHost()){
            Vector failoverUserNames = new Vector();
            Vector failoverPasswords = new Vector();
            dirSource.setFailoverUserNames(failoverUserNames);
            dirSource.setFailoverPasswords(failoverPasswords);

            for (int i=0;i<adapter.getFailoverHostName().size();i++) {
                msgArgs = new Object[] {adapter.getFailoverLdapUrl().get(i)};

                // The prompt is the localized label, filled with the failover URL, followed by " -
                // " and the same URL.
                String failoverUserDn = TTYDisplay.queryValue(
                    getLabelString("-failover-ds-admin-user-name", msgArgs) + " - " + msgArgs[0],
                    getLabelString("-Gui-bindText"), null ).trim();
                if (hasBackButtonBeenPressed(failoverUserDn, getTreeManager())){
                    return;
                }
                dirSource.getFailoverUserNames().add(failoverUserDn);

                String failoverPwd = ttyQueryPassword("-failover-ds-admin-user-password");
                if (hasBackButtonBeenPressed(failoverPwd, getTreeManager())) {
                    return;
                }
                dirSource.getFailoverPassword().add(failoverPwd);
            }
        }

        TTYDisplay.showNewline();
        // Turns terminal navigation back on once every prompt has been answered.
        TTYDisplay.setNavEnabled(true);
    }

    /**
     * called when the Next button on the panel is pressed
     *
     * Checks the credentials of every host and, when installing,
     * whether the hosts have been prepared for the connector.
     * In case of failure the user is notified with a message
     * that describes the failure.
     *
     * @return
     *  true - If every check succeeded.
     *  false - At the first failing check.
     *
     **/
    public boolean doDisplayComplete() {

        // Same source choice as the other methods: the selected source in the installer, the first
        // Sun Directory component in the uninstaller.
        WPSInstallDirectorySources dirSource = null;

        if (isInstaller()) {
            dirSource = getState().getSelectedDirectorySource();
        } else {
            dirSource = getDirectorySource();
        }

        // Set DS Plugins install/uninstall info
        setDSPluginInfo (dirSource);

        boolean rc = false;
        String primaryUser = dirSource.getPrimaryUserName();
        String primaryPwd =  dirSource.getPrimaryPassword();

        Vector failoverUser = dirSource.getFailoverUserNames();
        Vector failoverPwd =  dirSource.getFailoverPassword();

        DirectorySourceAdapter adapter = new DirectorySourceAdapter(dirSource);
        String primaryDirServerHost = adapter.getPrimaryHostName();
        Vector failoverDirServerHost = adapter.getFailoverHostName();

        String primaryLdapUrl = adapter.getPrimaryLdapUrl();
        Vector failoverLdapUrl = adapter.getFailoverLdapUrl();

        // The primary host is checked first. ldapConfig has already shown its own dialog when it
        // returns false, so this method just passes the false on.
        rc = ldapConfig(primaryUser, primaryPwd, primaryLdapUrl, primaryDirServerHost);
        if (!rc){
            return rc;
        }

        // Failover credentials are read by adapter host order. The user name and password vectors
        // must have at least as many entries as there are failover hosts.
        if (adapter.hasFailoverHost()) {
            for (int i=0; i<failoverDirServerHost.size(); i++){
                rc = ldapConfig ((String)failoverUser.get(i), (String)failoverPwd.get(i),
                        (String)failoverLdapUrl.get(i), (String)failoverDirServerHost.get(i));
                if (!rc) {
                    return rc;
                }
            }
        }

        // The uninstaller needs only the credential checks and the server-root lookup; the
        // registry and preparation checks below are installer-only. fetchDSPluginServerRoot
        // returns nothing, so its outcome does not change the true returned here.
        if (isUninstaller()){
            fetchDSPluginServerRoot();
            return true;
        }

        // connect to config reg
        ConfigurationRegistryFacade configReg = null;
        try {
            // The registry facade is shared through getInstance and opened with the wizard state.
            // From this point it must be closed on every path; areHostsPrepared does that.
            configReg = ConfigurationRegistryFacade.getInstance();
            configReg.openRegistry(getState());
        } catch (RegistryFacadeException regEx) {
            // Error IDs are compared by their numeric value. This separates a wrong deployment
            // password from any other failure to open the registry.
            if (regEx.getId().getValue() == ErrorID.CROM_INVALID_DEPLOYMENT_PASSWORD.getValue()) {
                oneButton(getLabelString("-error-title"),
                          getLabelString("-invalid-deployment-key"),
                          getLabelString("-OK-button"));
            } else {
                oneButton(getLabelString("-error-title"),
                          getLabelString("-could-not-open-config-registry"),
                          getLabelString("-OK-button"));
            }
            return false;
        }

        try {
            // The suffix is the source's SSDS location. When it is missing, the registry is closed
            // here because areHostsPrepared will not run, and the exception is reported through
            // displayInstallFailure with the primary URL as its argument.
            String suffix =  dirSource.getSSDSLocation();
            if (null == suffix) {
                configReg.closeRegistry();
                throw new WPSyncConfigurationException(ErrorID.CLI_PSD_NO_SSDS_RECEIVED, new String[]{primaryLdapUrl});
            }

            // The registry opened above is closed inside this call, also on an LDAP exception.
            areHostsPrepared(configReg, dirSource.getdirectorySource(), primaryUser, primaryPwd,
                             failoverUser, failoverPwd, adapter, suffix);
        } catch (RegistryFacadeException rfe) {
            displayInstallFailure(rfe.getId().getValue(), rfe.getLocalizedMessage(), rfe.getMessageArguments());
            return false;
        } catch (WPSyncConfigurationException wpsyncConfigEx) {
            displayInstallFailure(wpsyncConfigEx.getId().getValue(),
                    wpsyncConfigEx.getLocalizedMessage(), wpsyncConfigEx.getMessageArguments());
            return false;
        } catch (WPSyncException wpsyncEx) {
            displayInstallFailure(wpsyncEx.getId().getValue(),
                    wpsyncEx.getLocalizedMessage(), wpsyncEx.getMessageArguments());
            return false;
        }
        // Check for DS Plugins Installation Prequisites
        areDSPluginInstallationPrequisitesMet();

        // Fetch Info about currently running DS Server for Installer
        fetchDSPluginServerRoot();

        return true;
    }

    /**
     * Checks, in order: the URL parses, its host equals the expected host ignoring case, a port is
     * present, the DN and password are not blank, and the port is between 1 and 65535. It then
     * proves the credentials by binding. The first failure shows a dialog naming the URL and
     * returns false.
     */
    private boolean ldapConfig(String bindDN,
                               String bindPwd,
                               String ldapUrl,
                               String dirServerHost){

        LDAPConnection ldc = null;
        int port = -1;
        String[] hostAndPort = null;

        try {
            hostAndPort = WPSInstallLDAPOperations.retrieveHostAndPort(ldapUrl);
            // A null result means the URL could not be split into host and port; it is reported
            // the same way as a malformed URL.
            if (hostAndPort == null) {
                oneButton(getLabelString("-error-title"),
                      getLabelString("-invalidLdapURL-warning", new String[] {ldapUrl}),
                      getLabelString("-OK-button"));
                return false;
            }
        } catch (MalformedURLException murle) {
            Log.logException(murle);
            oneButton(getLabelString("-error-title"),
                      getLabelString("-invalidLdapURL-warning", new String[] {ldapUrl}),
                      getLabelString("-OK-button"));
            return false;
        }

        // check if the strings containing the host or port are valid
        if (hostAndPort[0] == null || !hostAndPort[0].equalsIgnoreCase(dirServerHost)) {
            oneButton(getLabelString("-error-title"),
                      getLabelString("-invalid-hostname-warning", new String[] {ldapUrl}),
                      getLabelString("-OK-button"));
           return false;
        } else if (hostAndPort[1] == null || hostAndPort[1].length() == 0) {
            oneButton(getLabelString("-error-title"),
                      getLabelString("-noportspecified-warning", new String[] {ldapUrl}),
                      getLabelString("-OK-button"));
            return false;
        } else if (bindDN == null || bindDN.trim().length() == 0) {
            oneButton(getLabelString("-error-title"),
                      getLabelString("-Gui-noDN-warning", new String[] {ldapUrl}),
                      getLabelString("-OK-button"));
            return false;
        } else if (bindPwd == null || bindPwd.trim().length() == 0) {
            oneButton(getLabelString("-error-title"),
                      getLabelString("-password-warning", new String[] {ldapUrl}),
                      getLabelString("-OK-button"));
            return false;
        } else {
            try {
                // Ports outside 1 to 65535 are rejected: "0" and "70000" fail the range test, and
                // "38a" fails parsing, and both give the same invalid-port dialog.
                port = Integer.parseInt(hostAndPort[1]);
                if (port <= 0 || port > 65535) {
                    oneButton(getLabelString("-error-title"),
                              getLabelString("-invalidport-warning", new String[] {ldapUrl}),
                              getLabelString("-OK-button"));
                    return false;
                }
            } catch (NumberFormatException numberFormatEx) {
                oneButton(getLabelString("-error-title"),
                      getLabelString("-invalidport-warning", new String[] {ldapUrl}),
                      getLabelString("-OK-button"));
                return false;
            }
        }

        try {
            // The connection only proves that the bind succeeds. The finally block closes it
            // whether or not the bind worked; when the bind throws, ldc is still null at that
            // point.
            ldc = WPSInstallLDAPOperations.getLDAPv3ConnectionToHost
                (hostAndPort[0], port, WPSInstallLDAPOperations.isSecure(ldapUrl),
                 bindDN, bindPwd);
        } catch (LDAPException e) {
            // The server's LDAP message goes to standard output, while the dialog shows only the
            // generic "-ldaperror" text with the URL.
            System.out.println("LDAP error message = " + e.getLDAPErrorMessage());
            oneButton(getLabelString("-error-title"),
                      getLabelString("-ldaperror", new String[] {ldapUrl}),
                      getLabelString("-OK-button"));
            return false;
        } finally {
            WPSInstallLDAPOperations.closeConnection(ldc);
        }

        return true;
    }

    public boolean removeLdapConfig(){
        return true;
    }

    /**
     * Asks the Sun Directory source utility whether the primary and failover hosts are prepared.
     * Failures are raised as RegistryFacadeException with REG_SUNHOSTS_NOT_READY, using the
     * primary host and port as message arguments. The registry passed in is closed before the
     * method returns, and also on an LDAP exception.
     */
    public void areHostsPrepared(ConfigurationRegistryFacade configReg,
                                 String dirSrcId,
                                 String primaryUser,
                                 String primaryPwd,
                                 Vector failoverUser,
                                 Vector failoverPwd,
                                 DirectorySourceAdapter adapter,
                                 String suffix)
                          throws RegistryFacadeException, WPSyncException, WPSyncConfigurationException {

        // A malformed primary URL is only logged, and the primary host and port are then read from
        // primaryHostAndPort below.
        String[] primaryHostAndPort = null;
        boolean primaryIsSecure = false;
        try {
            primaryHostAndPort =
                WPSInstallLDAPOperations.retrieveHostAndPort(adapter.getPrimaryLdapUrl());
            primaryIsSecure =
                WPSInstallLDAPOperations.isSecure(adapter.getPrimaryLdapUrl());
        } catch (MalformedURLException e) {
            Log.logException(e);
        }

        String[] failoverHostAndPort = null;
        boolean failoverIsSecure = false;

        // The primary host and port are the message arguments for REG_SUNHOSTS_NOT_READY, matching
        // the args[0] and args[1] that displayInstallFailure reads for that code.
        Object[] args = new Object[] {primaryHostAndPort[0], primaryHostAndPort[1]};
        /*
         * WARNING: If necessary, the sun directory source plug-in determines
         * whether hosts need to be prepared.
         */
        try {
            // A JSSE socket factory is used only for SSL hosts; a null factory means a plain
            // connection.
            LDAPSocketFactory psf = primaryIsSecure ? WPSInstallLDAPOperations.getJSSESocketFactory() : null;
            LDAPSocketFactory fsf = failoverIsSecure ? WPSInstallLDAPOperations.getJSSESocketFactory() : null;
            // The result is accumulated so every failover pair is still queried after one fails.
            // With no failover host no query is made and the result stays true.
            boolean areHostsPrepared = true;
            if (adapter.hasFailoverHost()){
                for (int i=0;i<failoverUser.size();i++){
                    // Cleared each pass so that a failover URL that fails to parse sends a null
                    // host and port -1, not the previous host's values.
                    failoverHostAndPort = null;
                    try {
                        failoverHostAndPort = WPSInstallLDAPOperations.retrieveHostAndPort((String)adapter.getFailoverLdapUrl().get(i));
                        failoverIsSecure = WPSInstallLDAPOperations.isSecure((String)adapter.getFailoverLdapUrl().get(i));
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                    fsf = failoverIsSecure ? WPSInstallLDAPOperations.getJSSESocketFactory() : null;
                    // Each call checks the primary together with one failover host, using that
                    // failover's own credentials and the shared suffix.
                    if (! SunDirectorySourceUtil.areHostsPrepared(primaryHostAndPort[0],
                                                                  Integer.parseInt(primaryHostAndPort[1]),
                                                                  psf,
                                                                  failoverHostAndPort != null ? failoverHostAndPort[0] : null,
                                                                  failoverHostAndPort != null ? Integer.parseInt(failoverHostAndPort[1]) : -1,
                                                                  fsf,
                                                                  suffix,
                                                                  primaryUser,
                                                                  primaryPwd,
                                                                  (String) failoverUser.get(i),
                                                                  (String) failoverPwd.get(i))) {
                        areHostsPrepared = false;
                    }
                }
            }
            // The registry is closed before throwing, because the caller relies on this method to
            // close it on every path.
            if (!areHostsPrepared) {
                if (configReg != null) {
                    configReg.closeRegistry();
                }
                RegistryFacadeException rfe =
                    new RegistryFacadeException (ErrorID.REG_SUNHOSTS_NOT_READY, args);
                throw rfe;
            }
        } catch (LDAPException e) {
            if (configReg != null) {
                configReg.closeRegistry();
            }
            RegistryFacadeException rfe =
                new RegistryFacadeException (ErrorID.REG_SUNHOSTS_NOT_READY, args, e);
            throw rfe;
        }

        // On success the registry is closed here; a failure to close is logged and rethrown as
        // REG_ACTIVE_CONFIG_SAVE_FAILURE.
        try {
            if (configReg != null) {
                configReg.closeRegistry();
            }
        } catch (RegistryFacadeException regEx) {
            Log.logException ("Failed to save the Active configuration", regEx);
            RegistryFacadeException rfe =
                new RegistryFacadeException (ErrorID.REG_ACTIVE_CONFIG_SAVE_FAILURE);
            throw rfe;
        }
    }

    /**
     * Maps an error code from the registry or the setup checks to log lines and a localized
     * dialog. What args holds depends on the code: most codes read a host in args[0] and a port in
     * args[1], and REG_LDAP_EXCEPTION_1 also reads the error text in args[2]. Codes without a
     * branch show the exception's message as it is.
     */
    private void displayInstallFailure(int regCode, String message, Object[] args) {

        final WizardTreeManager manager = getTreeManager();

        final WizardState wizardState = manager.getWizardState();
        // Stores the value 4 under "install.status" in the tree manager's wizard state before any
        // dialog is shown.
        wizardState.setData("install.status", new Integer(4));

        // Each branch compares the numeric value of one ErrorID, so the order of the branches has
        // no effect on which one is chosen.
        if (regCode == ErrorID.REG_FAILED_TO_CREATE_CREDS.getValue()) {
            Log.log("The installer failed to create a credentials bean for host " +
                args[0] + " running at port " + args[1]);
            oneButton (getLabelString("-error-title"),
                       getLabelString("-failed-to-create-credential-bean", args),
                       getLabelString("-OK-button"));
        } else if (regCode == ErrorID.REG_MISSING_CONNECTORUSER_IN_DB.getValue()) {
            Log.log ("The connector user is not present on primary host running at " + args[0]);
            Log.log ("Please run the 'idsync prepds' command " +
                    " before attempting to install the DS Connector.");
            oneButton (getLabelString("-error-title"),
                       getLabelString("-missing-connectoruser-in-db", args),
                       getLabelString("-OK-button"));
        } else if (regCode == ErrorID.REG_SUNHOSTS_NOT_READY.getValue()) {
            Log.log("The sun directory source on host " + args[0] +
                         " at port " + args[1] + " has not been properly configured.");
            Log.log ("Please run the 'idsync prepds' command " +
                    " before attempting to install the DS Connector.");
            oneButton (getLabelString("-error-title"),
                       getLabelString("-sunhost-not-ready", args),
                       getLabelString("-OK-button"));
        } else if (regCode == ErrorID.REG_NO_SYNC_SCOPE_DEFINED.getValue()) {
            Log.log("No sync scopes have been specified for the host " + args[0] +
                         " running at port " + args[1]);
            oneButton (getLabelString("-error-title"),
                       getLabelString("-no-sync-scope-defined", args),
                       getLabelString("-OK-button"));
        } else if (regCode == ErrorID.REG_LDAP_EXCEPTION_1.getValue()) {
            // This branch reads three arguments: host, port and the LDAP error text.
            Log.log("Could not connect to the Directory Server running at ldap://"
                + args[0]+":"+args[1]);
            Log.log("Failed with the error message " + args[2]);
            oneButton (getLabelString("-error-title"),
                       getLabelString("-error-could-not-contact-CR", args),
                       getLabelString("-OK-button"));
        } else if (regCode == ErrorID.CLI_PSD_DIRECTORY_VERSION_MISMATCH_1.getValue()) {
            Log.log("The Directory Server running at " + args[0] +
                " is not version " + "6.0");
            oneButton (getLabelString("-error-title"),
                       getLabelString("-dirserver-mismatch", args),
                       getLabelString("-OK-button"));
        } else if (regCode == ErrorID.CLI_PSD_ROOTDN_MISMATCH_1.getValue()) {
            Log.log("Directory manager credentials must be used for host running at " + args[0] );
            oneButton (getLabelString("-error-title"),
                       getLabelString("-notusing-dirmanager-credentials", args),
                       getLabelString("-OK-button"));
        } else if (regCode == ErrorID.CLI_PSD_MISSING_CHANGELOG_ENABLE_PLUGIN_1.getValue()) {
            Log.log("The retro-changelog database is not available at host running at " + args[0] );
            Log.log ("Please run the 'idsync prepds' command " +
                    " before attempting to install the DS Connector");
            oneButton (getLabelString("-error-title"),
                       getLabelString("-rcl-database-not-available", args),
                       getLabelString("-OK-button"));
        } else if (regCode == ErrorID.CLI_PSD_SCHEMA_MISSING_FROM_PRIMARY_1.getValue()) {
            Log.log("The schema is not OK on primary host running at " + args[0]);
            Log.log ("Please run the 'idsync prepds' command " +
                    " before attempting to install the DS Connector");
            oneButton (getLabelString("-error-title"),
                       getLabelString("-schema-missing-on-primary", args),
                       getLabelString("-OK-button"));
        } else if (regCode == ErrorID.CLI_PSD_SCHEMA_MISSING_FROM_FALLBACK_1.getValue()) {
            Log.log("The schema is not OK on failover host running at " + args[0]);
            Log.log ("Please run the 'idsync prepds' command " +
                    " before attempting to install the DS Connector");
            oneButton (getLabelString("-error-title"),
                       getLabelString("-schema-missing-on-failover", args),
                       getLabelString("-OK-button"));
        } else if (regCode == ErrorID.CLI_PSD_CONNECTOR_USER_MISSING_1.getValue()) {
            Log.log ("The connector user is not present on primary host running at " + args[0]);
            Log.log ("Please run the 'idsync prepds' command " +
                    " before attempting to install the DS Connector.");
            oneButton (getLabelString("-error-title"),
                       getLabelString("-missing-connector-user", args),
                       getLabelString("-OK-button"));
        } else if (regCode == ErrorID.CLI_PSD_RCL_ACI_MISSING_1.getValue()) {
            Log.log ("The changelog ACI is not present on primary host running at " + args[0]);
            Log.log ("Please run the 'idsync prepds' command " +
                    " before attempting to install the DS Connector.");
            oneButton (getLabelString("-error-title"),
                       getLabelString("-changelog-aci-missing", args),
                       getLabelString("-OK-button"));
        } else if (regCode == ErrorID.CLI_PSD_CONNECTOR_USER_ACI_MISSING_2.getValue()) {
            Log.log ("The connector user ACI is not present on primary host running at " + args[0]);
            Log.log ("Please run the 'idsync prepds' command " +
                    " before attempting to install the DS Connector.");
            oneButton (getLabelString("-error-title"),
                       getLabelString("-connector-user-aci-missing", args),
                       getLabelString("-OK-button"));
        } else if (regCode == ErrorID.CLI_PSD_EQUALITY_INDEX_MISSING_2.getValue()) {
            Log.log("The equality index is not present on host running at " + args[0]);
            Log.log ("Please run the 'idsync prepds' command " +
                    " before attempting to install the DS Connector.");
            oneButton (getLabelString("-error-title"),
                       getLabelString("-equality-index-missing", args),
                       getLabelString("-OK-button"));
        } else if (regCode == ErrorID.CLI_PSD_LDAPEXCEPTION_2.getValue()) {
            // This branch and the IO-error branch below pass the failure message as args[0] into
            // their dialogs.
            Log.log("The installation failed with message " + args[0]);
            oneButton (getLabelString("-error-title"),
                       getLabelString("-ldap-error", args),
                       getLabelString("-OK-button"));
        } else if (regCode == ErrorID.CLI_PSD_IOEXCEPTION_1.getValue()) {
            Log.log("The installation failed with message " + args[0]);
            oneButton (getLabelString("-error-title"),
                       getLabelString("-io-error", args),
                       getLabelString("-OK-button"));
        } else if (regCode == ErrorID.CLI_PSD_MISSING_RESOURCE_KEY_1.getValue()) {
            Log.log("The resource key " + args[0] + " is missing from the resource bundle");
            oneButton (getLabelString("-error-title"),
                       getLabelString("-resource-key-is-missing", args),
                       getLabelString("-OK-button"));
        } else if (regCode == ErrorID.CLI_PSD_NO_SSDS_RECEIVED.getValue()) {
            // Matches the exception thrown in doDisplayComplete when the SSDS suffix is missing,
            // whose single argument is the primary LDAP URL.
            Log.log("Synchronization scope definition set is not present on host running at" + args[0]);
            oneButton (getLabelString("-error-title"),
                       getLabelString("-ssds-is-missing", args),
                       getLabelString("-OK-button"));
        } else {
            // Unmapped codes show the exception's localized message in the dialog as it is.
            Log.log(message);
            oneButton (getLabelString("-error-title"),
                       message,
                       getLabelString("-OK-button"));
        }
    }

    /**
     * Builds parallel arrays with the primary at index 0 and then the failovers in adapter order,
     * and stores them under the dsPluginLDAPUrl, dsPluginPort, dsPluginSSL, dsPluginBindDN,
     * dsPluginBindPwd and DS_PLUGIN_SELECTED_HOST_TYPE keys. fetchDSPluginServerRoot reads the
     * URL, DN and password arrays by the same index.
     */
    private void setDSPluginInfo (WPSInstallDirectorySources source) {
        WizardState wizardState = getWizardState();
        // The vectors are pre-sized to the host count; this sets only their capacity, not their
        // contents.
        Vector pluginPort = new Vector (source.getHostName().size());
        Vector pluginBindDN = new Vector (source.getHostName().size());
        Vector pluginBindPwd = new Vector (source.getHostName().size());
        Vector pluginHostType = new Vector (source.getHostName().size());
        Vector pluginSSL = new Vector (source.getHostName().size());

        String[][] dsInstallPluginUrls = null;
        String[] dsUninstallPluginUrls = null;

        // The installer derives plugin URLs from every host of the source. The uninstaller asks
        // for the URLs of installed plugins and, when there are none, returns without touching the
        // wizard state.
        if (isInstaller()) {
            dsInstallPluginUrls = getDSPluginUrls (source);
        } else {
            dsUninstallPluginUrls = getDSPluginUninstallUrl(source);
            if (dsUninstallPluginUrls == null) return;
        }

        DirectorySourceAdapter adap =
            new DirectorySourceAdapter(source);

        // The adapter keeps the primary port as a string, so it is parsed here to match the
        // Integer ports of the failovers.
        pluginPort.add(new Integer (Integer.parseInt(adap.getPrimaryPortNumber())));
        pluginBindDN.add(source.getPrimaryUserName());
        pluginBindPwd.add(source.getPrimaryPassword());
        pluginHostType.add("HOST_TYPE_PRIMARY");

        // Failover entries are added only when there is more than one plugin URL. For example, an
        // uninstall with one installed plugin stores only the primary's port, DN and password.
        if (((dsInstallPluginUrls != null) && (dsInstallPluginUrls.length > 1)) ||
            ((dsUninstallPluginUrls != null) && (dsUninstallPluginUrls.length > 1))){
            for (int i=0;i<(adap.getFailoverHostName() == null ? 0 : adap.getFailoverHostName().size());i++){
                // Failover ports are already Integer objects from the adapter, so they are added
                // without conversion.
                pluginPort.add(adap.getFailoverPortNumber().get(i));
                pluginBindDN.add(source.getFailoverUserNames().get(i));
                pluginBindPwd.add(source.getFailoverPassword().get(i));
                pluginHostType.add("HOST_TYPE_FAILOVER");
            }
        }

        // SSL flags are copied for every host of the source, in the source's own host order.
        boolean ssl[] = source.getHostPortSSLOption();
        for(int count=0;count<ssl.length;count++) {
            pluginSSL.addElement(new Boolean(ssl[count]));
        }

        if (isInstaller()) {
            wizardState.setData("dsPluginLDAPUrl", dsPluginLDAPUrl(dsInstallPluginUrls));
        } else {
            wizardState.setData("dsPluginLDAPUrl", dsUninstallPluginUrls);
        }
        // These typed toArray casts hold because each vector holds only that element type.
        wizardState.setData("dsPluginPort", (Integer[])pluginPort.toArray(new Integer[0]));
        wizardState.setData("dsPluginSSL", (Boolean[])pluginSSL.toArray(new Boolean[0]));
        wizardState.setData("dsPluginBindDN", (String[])pluginBindDN.toArray(new String[0]));
        wizardState.setData("dsPluginBindPwd", (String[])pluginBindPwd.toArray(new String[0]));
        wizardState.setData("DS_PLUGIN_SELECTED_HOST_TYPE", (String[])pluginHostType.toArray(new String[0]));
    }

    /**
     * Returns the URLs of the DS plugins recorded as installed for this source, or null when there
     * are none. setDSPluginInfo and fetchDSPluginServerRoot both treat null as "no plugin
     * installed".
     */
    public String [] getDSPluginUninstallUrl (WPSInstallDirectorySources wpsSrc) {
        String[] result = null;
        // Find all installed DS Plugins for this WPSInstallDirectorySource.
        List dsPlugins =
            Uninstaller.getInstance().getAllInstalledDSPluginURLsForCon(getState(), wpsSrc);
        if (dsPlugins.size() > 0) {
            result = (String[]) dsPlugins.toArray (new String[0]);
        }
        return result;
    }

    /**
     * Each row is [host, port, host type, SSL flag] as built by getDSPluginUrls; the host type
     * column is not used here. The SSL text goes through Boolean.valueOf, so only "true", in any
     * case, selects a secure URL.
     */
    private String[] dsPluginLDAPUrl(String [][] dsPluginUrls) {
        String dsPluginHostName = null;
        String port = "389";
        boolean sslEnabled = false;
        Vector ldapUrl = new Vector();

        // The starting values "389" and false are replaced by each row's own port and flag before
        // any URL is built.
        for(int i=0; i<dsPluginUrls.length; i++) {
            dsPluginHostName = dsPluginUrls[i][0];
            port = dsPluginUrls[i][1];

            sslEnabled =  Boolean.valueOf(dsPluginUrls[i][3]).booleanValue();
            ldapUrl.add(LdapUtilities.createLdapUrlString(sslEnabled,
                                                        dsPluginHostName,
                                                        port));
        }
        return (String[])ldapUrl.toArray(new String[0]);
    }

    /**
     * Builds one row per host name. The port, host type and SSL arrays are indexed alike and must
     * be at least as long as the host name vector.
     */
    private String[][] getDSPluginUrls(WPSInstallDirectorySources wpsDirSrc) {
        Vector vHostName = wpsDirSrc.getHostName();
        Integer[] vHostPort = wpsDirSrc.getPreferredHostPorts();
        int[] hostTypes = wpsDirSrc.getHostTypes();
        boolean[] sslEnabledArray = wpsDirSrc.getHostPortSSLOption();
        String[][] dsPluginUrls = new String[0][0];

        int no = vHostName.size();
        // Column 0 holds the host, 1 the port, 2 the host type as decimal text and 3 "true" or
        // "false".
        dsPluginUrls = new String[no][4];
        for (int j = 0; j< vHostName.size(); j++) {
            dsPluginUrls[j][0] = (String)vHostName.elementAt(j);
            dsPluginUrls[j][1] = vHostPort[j].toString();
            dsPluginUrls[j][2] = hostTypes[j] + "";
            boolean sslEnabled = sslEnabledArray[j];
            if (sslEnabled) {
                dsPluginUrls[j][3] = Boolean.TRUE.toString();
            } else {
                dsPluginUrls[j][3] = Boolean.FALSE.toString();
            }
        }

        return dsPluginUrls;
    }

    //This finds the server root needed by DS Plugin installation
    private void fetchDSPluginServerRoot() {
        // For each plugin URL, binds with the matching DN and password, reads nsslapd-instancedir
        // from cn=config and keeps its parent directory as the server root. It depends on the
        // arrays setDSPluginInfo stored and writes three arrays indexed the same way.
        WizardState wizardState = getWizardState();
        String[] fetchattrs = new String[]{"nsslapd-instancedir"};
        LDAPConnection ldc = null;
        String[] hostAndPort = null;
        boolean useSSL = false;
        String url = "";
        String user = "";
        String pwd = "";

        // In the uninstaller, a source with no installed DS plugin clears hasDSConnector and
        // returns without writing any server-root data.
        if (isUninstaller()) {
            WPSInstallDirectorySources wpsDir = getDirectorySource();
            //Return when there is no DS plugin installed in remote machine
            if ((wpsDir != null) && (getDSPluginUninstallUrl(wpsDir) == null)) {
                hasDSConnector = false;
                return ;
            }
        }

        // urls[i], bindDn[i] and bindPwd[i] describe the same host, as laid out by
        // setDSPluginInfo.
        String[] urls = (String[])wizardState.getData("dsPluginLDAPUrl");
        String[] bindDn = (String[])wizardState.getData("dsPluginBindDN");
        String[] bindPwd = (String[]) wizardState.getData("dsPluginBindPwd");

        String[] dirHostName = new String[urls.length];
        String[] solarisAbsPath = new String[urls.length];
        String[] dsPluginServerRoot = new String[urls.length];

        for (int i=0; i< urls.length; i++) {

            url = urls[i];
            user = bindDn[i];
            pwd = bindPwd[i];

            try {
                hostAndPort = WPSInstallLDAPOperations.retrieveHostAndPort(url);
                dirHostName[i] = hostAndPort[0];
                useSSL = WPSInstallLDAPOperations.isSecure(url);

                // A bind name of "admin" in any case is replaced by the DN that getAdminDN returns
                // for it before binding.
                if ((user.trim()).equalsIgnoreCase("admin")) {
                    user = WPSInstallLDAPOperations.getAdminDN (user);
                }
                ldc = WPSInstallLDAPOperations.getLDAPv3ConnectionToHost(
                    hostAndPort[0], Integer.parseInt(hostAndPort[1]),
                    useSSL, user, pwd );
                // A base-scope search of cn=config that asks only for the instance-directory
                // attribute.
                LDAPSearchResults searchResults =
                    ldc.search("cn=config", LDAPConnection.SCOPE_BASE,
                               "objectclass=*", fetchattrs, false);
                if (searchResults.hasMoreElements()) {
                    Object o = searchResults.nextElement();
                    if (o instanceof LDAPEntry) {
                        LDAPEntry entry = (LDAPEntry)o;
                        LDAPAttribute attr = entry.getAttribute(fetchattrs[0]);
                        if (attr != null) {
                            // Backslashes become slashes, one trailing slash is dropped, and the
                            // text is cut just after the last remaining slash. For example,
                            // "/var/ds/slapd-inst/" becomes "/var/ds/slapd-inst" and then
                            // "/var/ds/".
                            dsPluginServerRoot[i] = attr.getStringValueArray()[0];
                            dsPluginServerRoot[i] =
                                dsPluginServerRoot[i].replace('\\', '/');
                            if (dsPluginServerRoot[i].endsWith("/"))
                                dsPluginServerRoot[i] =
                                    dsPluginServerRoot[i].substring(0, dsPluginServerRoot[i].lastIndexOf('/'));
                            dsPluginServerRoot[i] =
                                dsPluginServerRoot[i].substring(0, dsPluginServerRoot[i].lastIndexOf('/') + 1);
                        }
                    }
                }

                // The connection is closed here before the checks below, and closeConnection is
                // called again in the finally block.
                WPSInstallLDAPOperations.closeConnection(ldc);

                // stop when the server root could not be fetched
                if (dsPluginServerRoot[i] == null ||
                    dsPluginServerRoot[i].trim().length() == 0) {
                    Log.log("Failed to fetch the server root from the directory server running at " + url);
                    oneButton (getLabelString("-error-title"),
                               getLabelString("-failed-to-fetch-server-root", new String[] {hostAndPort[0], hostAndPort[1]}),
                               getLabelString("-OK-button"));
                    return;
                } else {
                    // A local host must already have the server root on disk; a remote host is not
                    // checked this way.
                    if(LocalHostUtilities.isHostLocal(dirHostName[i]) &&
                       !FileUtil.fileExists(dsPluginServerRoot[i])) {
                        Log.log("The installer cannot find a Directory Server, version 6.0 on this machine.");
                        Log.log("A DS Plugin Subcomponent can only be installed in a machine that already hosts a Directory Server, version 6.0");
                        oneButton (getLabelString("-error-title"),
                                   getLabelString("-dsplugin-install-on-remote-machine"),
                                   getLabelString("-OK-button"));
                        return;
                    } else {
                        // Only on Solaris is the plugin base path recorded; on other platforms
                        // that entry stays null.
                        if (SetupLDAPAccessor.isSolaris()) {
                            PathManager pm = getPathManager();
                            File dsPluginBase = pm.getDsPluginBase();
                            solarisAbsPath[i] = dsPluginBase.getAbsolutePath();
                        }
                    }
                }

            } catch (MalformedURLException e) {
                // A malformed URL is only logged, and the loop goes on to the next host.
                Log.logException(e);
            } catch (LDAPException e) {
                // An LDAP failure shows the host, port and the text for the LDAP result code, and
                // the loop then goes on to the next host.
                Log.logException("LDAP error message = ", e);
                String message = LDAPException.errorCodeToString(e.getLDAPResultCode());
                oneButton(getLabelString("-error-title"),
                          getLabelString("-error-could-not-contact-CR",
                                         new String[] {hostAndPort[0], hostAndPort[1], message}),
                          getLabelString("-OK-button"));
            } finally {
                WPSInstallLDAPOperations.closeConnection(ldc);
            }
        }

        // Reached only when no host caused an early return; entries for hosts that failed with an
        // exception stay null.
        wizardState.setData("DS_PLUGIN_BASE", solarisAbsPath);
        wizardState.setData("dsPluginServerRoot", dsPluginServerRoot);
        wizardState.setData("dsPluginDirServer", dirHostName);
    }

    private boolean areDSPluginInstallationPrequisitesMet() {
        // Uses the wizard's selected source, so it serves only the installer path that calls it.
        WPSInstallDirectorySources dirSrc =  getState().getSelectedDirectorySource();
        DirectorySourceAdapter dirSrcAdapter =  new DirectorySourceAdapter(dirSrc);
        boolean primaryHasPlugin = false;
        boolean failoversHavePlugin = false;

        // Asks whether the plugin is already installed on the primary, using its host, port, SSL
        // flag and credentials.
        primaryHasPlugin =
            SetupLDAPAccessor.isPluginAlreadyInstalled(dirSrcAdapter.getPrimaryHostName(),
                                         Integer.parseInt(dirSrcAdapter.getPrimaryPortNumber()),
                                         dirSrcAdapter.isPrimarySSLEnabled(),
                                         dirSrc.getPrimaryUserName(),
                                         dirSrc.getPrimaryPassword());
        if (dirSrcAdapter.hasFailoverHost()) {
            // Starts as true and is cleared when any failover host lacks the plugin. The loop
            // bound is the number of stored failover user names.
            failoversHavePlugin = true;
            for (int i=0;i<dirSrc.getFailoverUserNames().size();i++){
                if(! SetupLDAPAccessor.isPluginAlreadyInstalled((String)dirSrcAdapter.getFailoverHostName().get(i),
                                             ((Integer)dirSrcAdapter.getFailoverPortNumber().get(i)).intValue(),
                                             ((Boolean)dirSrcAdapter.getFailoverSSLEnabled().get(i)).booleanValue(),
                                             (String)dirSrc.getFailoverUserNames().get(i),
                                             (String)dirSrc.getFailoverPassword().get(i))) {
                    failoversHavePlugin = false;
                }
            }
        }

        // A missing plugin on the primary, or on any failover when failovers exist, shows an error
        // and ends the installation; otherwise true is returned.
        if ( !primaryHasPlugin || ((dirSrcAdapter.hasFailoverHost()) && !failoversHavePlugin)) {
            oneButton(getLabelString("-error-title"),
                      getLabelString("-plugin-error"),
                      getLabelString("-OK-button"));
            // terminate the installation
            exit_fatal();
        }

        return true;
    }

    /**
     * Acts as a convenience class to get easy access to certain information from
     * a given WPSInstallDirectorySource.
     */
    private class DirectorySourceAdapter {
        /**
         * Every field is set once in the constructor. The failover vectors stay null when the
         * source has only one host.
         */
        private String primaryLdapUrl = null;
        private Vector failoverLdapUrl = null;
        private boolean primarySSLEnabled = false;
        private Vector failoverSSLEnabled = null;
        private String primaryHostName = null;
        private Vector failoverHostName = null;
        private String primaryPortNumber = null;
        private Vector failoverPortNumber = null;
        private boolean hasFailoverHost = false;

        /**
         * Create a new instance.
         *
         * @param dirSource
         *  The WPSInstallDirectorySource from which to extract information.
         */
        public DirectorySourceAdapter(WPSInstallDirectorySources dirSource) {
            // More than one host name means there is a failover. getHostName must not return null,
            // since its size is read at once.
            hasFailoverHost = dirSource.getHostName().size() > 1;
            Vector hostNames = dirSource.getHostName();
            Integer[] hostPorts = dirSource.getPreferredHostPorts();
            boolean[] sslOptions = dirSource.getHostPortSSLOption();

            // Find the primary's ordinal pos.
            int primaryIndex = -1,
                failoverIndex = -1;
            if (hasFailoverHost){
                int[] hostTypes = dirSource.getHostTypes();
                // Only the first two host types decide which host is primary: the lower value
                // wins, and a tie makes index 1 the primary. For example, types {2, 1} give
                // primary 1 and failover 0.
                if (hostTypes[0] < hostTypes[1]) {
                    primaryIndex = 0;
                    failoverIndex = 1;
                } else {
                    primaryIndex = 1;
                    failoverIndex = 0;
                }
            } else {
                primaryIndex = 0;
            }

            // Set the primary's data
            primaryHostName = (String) hostNames.elementAt(primaryIndex);
            primaryPortNumber = hostPorts[primaryIndex].toString();
            primarySSLEnabled = sslOptions[primaryIndex];
            // The primary URL is built from the host, the port text and the SSL flag.
            primaryLdapUrl =
                AdminServerUtilities.constructLdapUrl(primaryHostName, primaryPortNumber,
                                                     primarySSLEnabled);

            // Set the failover's data if necessary
            if (hasFailoverHost){
                failoverHostName = new Vector();
                failoverPortNumber = new Vector();
                failoverSSLEnabled = new Vector();
                failoverLdapUrl = new Vector();
                // Failover data are gathered from failoverIndex to the last port, in host order,
                // skipping the primary.
                // With three hosts and types {1, 2, 2}, hosts 1 and 2 become failovers 0 and 1.
                for (int i=failoverIndex; i<hostPorts.length;i++){
                    if (i == primaryIndex) {
                        continue;
                    }
                    // The four failover vectors are appended together, so index i in each
                    // describes the same failover host.
                    failoverHostName.add(hostNames.get(i));
                    failoverPortNumber.add(hostPorts[i]);
                    failoverSSLEnabled.add(new Boolean(sslOptions[i]));
                    failoverLdapUrl.add
                        (AdminServerUtilities.constructLdapUrl((String)hostNames.get(i), hostPorts[i] + "",
                                                               sslOptions[i]));
                }
            }
        }

        /**
         * Get the primary's LDAP URL.
         *
         * @return
         *  The primary LDAP URL.
         */
        public String getPrimaryLdapUrl() {
            return primaryLdapUrl;
        }

        /**
         * Get the failover's LDAP URL.
         *
         * @return
         *  The failover LDAP URL.
         */
        public Vector getFailoverLdapUrl() {
            // Null when the source has a single host.
            return failoverLdapUrl;
        }

        /**
         * Extract whether the primary is SSL enabled.
         *
         * @return
         *  true - The primary host is SSL enabled.
         *  false - Otherwise.
         */
        public boolean isPrimarySSLEnabled() {
            return primarySSLEnabled;
        }

        /**
         * Extract whether the failover is SSL enabled.
         *
         * @return
         *  true - The failover host is SSL enabled.
         *  false - Otherwise.
         */
        public Vector getFailoverSSLEnabled(){
            // Elements are Boolean objects, in failover order; null when there is no failover
            // host.
            return failoverSSLEnabled;
        }

        /**
         * Extract the primary's host name.
         *
         * @return
         *  The primary's host name.
         */
        public String getPrimaryHostName() {
            return primaryHostName;
        }

        /**
         * Extract the failover's host name.
         *
         * @return
         *  The failover's host name.
         */
        public Vector getFailoverHostName() {
            return failoverHostName;
        }

        /**
         * Extract the primary's port number.
         *
         * @return
         *  The primary's port number.
         */
        public String getPrimaryPortNumber() {
            return primaryPortNumber;
        }

        /**
         * Extract the failover's port number.
         *
         * @return
         *  The failover's port number.
         */
        public Vector getFailoverPortNumber() {
            // Elements are Integer objects, unlike the primary port, which is kept as a string;
            // null when there is no failover host.
            return failoverPortNumber;
        }

        /**
         * Extract whether the directory source represented by the adapter has a
         * failover host.
         * @return
         *  true - The directory source represented by the adapter has a failover host.
         *  false - Otherwise.
         */
        public boolean hasFailoverHost(){
            return hasFailoverHost;
        }
    }

    /**
     * Copy the values of one JTextField to another if that value hasn't been manually
     * specified. The source field is really the one we truly care about, and the target
     * is the associated "mirrored" field. The principal goal here is to ensure that
     * either the mirrored field is either empty (or null) and has a listener attached
     * on source to copy that value over, or it has its own value, and will not ever
     * be automatically updated.
     *
     */
    private static class MirroredTextFieldsListener implements DocumentListener, KeyListener {
        private JTextField source = null;
        private JTextField target = null;
        /**
         * True while edits to the source field are copied into the target. Typing into the target
         * while either field has text clears it, and it is set again once both fields are empty.
         */
        private boolean copyValueToTarget = true;

        /**
         * Associate two JTextFields together.
         *
         * @param source
         *  The source JTextField, listened on for updates.
         *
         * @param target
         *  The JTextField that may be updated.
         */
        private MirroredTextFieldsListener(JTextField source, JTextField target) {
            this.source = source;
            this.target = target;
            // Listens on the source's document for content changes and on the target's keys for
            // manual typing.
            this.source.getDocument().addDocumentListener(this);
            this.target.addKeyListener(this);
        }

        /**
         * Determine whether the fields are empty and should be associated.
         *
         * @return
         *  true - The fields are empty.
         *  false - The fields have some content.
         */
        private boolean fieldsAreEmpty(){
            String sourceText = source.getText();
            String targetText = target.getText();
            // Null and zero-length text both count as empty, and both fields must be empty.
            return (sourceText == null || sourceText.length() == 0)
                    && (targetText == null || targetText.length() == 0);
        }

        /**
         * A content change has occurred
         *
         * @param e
         *  The DocumentEvent that prompted the update.
         */
        private void handleUpdate(DocumentEvent e) {
            // A null event makes no copy and only re-checks whether mirroring should resume.
            if (e != null) {
                if (copyValueToTarget){
                    String temp = source.getText();
                    // The targets here are failover fields, which are never the source of a
                    // mirror, so this copy does not trigger this listener again.
                    target.setText(temp != null ? temp : "");
                }
            }

            // Once both fields are cleared, mirroring starts again. For example, typing "cn=x"
            // into the failover field stops the copying, and clearing both fields starts it again.
            if (fieldsAreEmpty()) {
                copyValueToTarget = true;
            }
        }

        /**
         * A key has been typed in the target. Mirroring continues only while
         * both fields are empty.
         */
        public void keyTyped(KeyEvent e) {
            // Typing into the target while both fields are empty keeps the mirroring on; typing
            // while either has text turns it off.
            copyValueToTarget = fieldsAreEmpty();
        }

        /**
         * Empty because the KeyListener interface requires it; only keyTyped is used.
         */
        public void keyPressed(KeyEvent e) {
        }

        public void keyReleased(KeyEvent e) {
        }

        /**
         * Inserts, removals and attribute changes on the source document all go through
         * handleUpdate.
         */
        public void insertUpdate(DocumentEvent e) {
            handleUpdate(e);
        }

        public void changedUpdate(DocumentEvent e) {
            handleUpdate(e);
        }

        public void removeUpdate(DocumentEvent e) {
            handleUpdate(e);
        }
    }

}
