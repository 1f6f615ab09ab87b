/*
 * Maps each installer setting onto a string-keyed entry in a WizardState, so every getter and
 * setter goes through getWizardData and setWizardData. Directory settings live in a PathManager
 * that is itself stored in the wizard state. A setter that changes a path copies the current
 * manager's base settings, changes one placeholder, builds and stores a new PathManager, and some
 * setters then refresh the derived directory strings through updateWizardPaths. setWizardData also
 * records which keys hold non-null values so that toString can list them. Secure fields can be
 * moved out of the wizard state into a static cache by clearSecureFields and put back later by
 * restoreSecureFields.
 */
package com.sun.directory.wps.setup;

import com.sun.directory.wps.setup.util.CNPSDKProcessEnvironment;
import com.sun.directory.wps.setup.util.LocalHostUtilities;
import com.sun.directory.wps.setup.util.MqInstallationException;
import com.sun.directory.wps.setup.util.MqInstallationUtilities;
import com.sun.directory.wps.setup.util.PathManager;
import com.sun.setup.util.Password;
import com.sun.wizards.core.WizardState;
import com.sun.wizards.core.WizardTreeManager;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

/**
 * Adapter between IdSyncState and the wizard state. Passwords are encoded
 * before they are stored in the wizard state and decoded when read back.
 **/
public class IdSyncStateAdapter implements IdSyncState {

     /**
      * Key shared by the plain-port getter and setter of the configuration directory.
      * getConfigurationDirectoryPreferedPort reads it when no secure port is set.
      */
     private static final String CR_PORT = "CR_PORT";

     /**
      * Keys that currently hold a non-null value, added and removed only by setWizardData and kept
      * sorted by the TreeSet. Keys written to the wizard state by other code do not appear here.
      * It is read only when building the toString text.
      */
     private Set wizardKeys = new TreeSet(); 

     /**
      * Static, so it is shared by every adapter instance. It holds secure field values between a
      * clearSecureFields call and the next restoreSecureFields call.
      */
     private static Map<String, Object> transientCache;

    /**
     * Backing store for every setting. The constructor rejects null, so this is never null after
     * construction.
     */
    private WizardState ws = null;

    private static final String ROOT_SUFFIX = "RootSuffix";
    private static final String JAVA_HOME = "javahome";
    private static final String SERVER_GROUP = "ServerGroup";
    private static final String CONFIG_FILE_INSTALL_DIR_STRING = "CONFIG_FILE_INSTALL_DIR_STRING";
    private static final String STATIC_FILE_INSTALL_DIR_STRING = "STATIC_FILE_INSTALL_DIR_STRING";
    static final String SERVER_ROOT_DIR_STRING = "SERVER_ROOT_DIR_STRING";
    private static final String DOC_ROOT_DIR_STRING = "DOC_ROOT_DIR_STRING";
    private static final String LOCAL_MACHINE_DOMAIN = "Local Machine Domain";
    private static final String MANAGEMENT_DOMAIN = "Management Domain";
    private static final String LOCAL_MACHINE_NAME = "Local Machine Name";
    private static final String PATH_MANAGER = "PATH_MANAGER";
    private static final String IS_INSTALLED_LOCALLY = "IS_INSTALLED_LOCALLY";
    private static final String INSTALL_TYPE_CONNECTOR = "InstallationTypeConnector";
    private static final String INSTALL_TYPE_SUBCOMPONENT = "InstallationTypeSubcomponent";
    private static final String CORE_PARTIALLY_INSTALLED = "CorePartiallyInstalled";
    /**
     * Stored only while the core is partially installed. setCorePartiallyInstalled(false) removes
     * the entry instead of storing a false value.
     */
    private static final String PARTIAL = "true";
    private static final String CORE_INSTALLED_LOCALLY = "CoreInstalledLocally";
    private static final String ALL_SELECTED_INSTALLED_DIRSRC_LIST = "allSelectedInstalledDirectorySources";
    private static final String SELECTED_DIRECTORY_SOURCE = "SelectedDirectorySource";
    private static final String BLIND_UNINTALL = "BlindUninstall";
    private static final String SELECTED_INSTALL_COMPONENTS = "SelectedInstallComponents";
    private static final String FINAL_USER_MESSAGES = "FinalUserMessages";
    private static final String REMOTE_CONNECTORS = "RemoteConnectors";
    
    public void setDSSESecuredPort(String port) { 
        setWizardData("securedPort", port);
    }
    
    public String getDSSESecuredPort() { 
        return (String) getWizardData("securedPort");
    }
    
    public void setDSInstallationPath(String dir) {
        setWizardData("dsInstallationDir", dir);
    }

    public String getDSInstallationPath() {
        return (String) getWizardData("dsInstallationDir");
    }

    public void setAdminServerUserId(String user) {
        setWizardData("adminUserId", user);
    }

    public String getAdminServerUserId() {
        return (String) getWizardData("adminUserId");
    }

    /**
     * The password is stored encoded with Password.encode, and getAdminServerPassword decodes it,
     * so the wizard state never holds the value passed in.
     */
    public void setAdminServerPassword(String pwd) {
        setWizardData("adminUserPwd", Password.encode(pwd));
    }

    public String getAdminServerPassword() {
        return Password.decode((String) getWizardData("adminUserPwd"));
    }
    
    public void setDSEEInstanceName(String instance) {
        setWizardData("dsInstance", instance);
    }

    public String getDSEEInstanceName() {
        return (String) getWizardData("dsInstance");
    }

    public void setAdminServerPort(Integer port) {
        setWizardData("adminPort", port);
    }

    public Integer getAdminServerPort() {
        return (Integer) getWizardData("adminPort");
    }

    public void setAdminServerInstalled(boolean installed) {
        setWizardData("AdminServerInstalled", new Boolean(installed));
    }

    /**
     * Unboxes the stored Boolean directly. If the flag was never set, the cast gives null and
     * booleanValue throws NullPointerException, unlike isCoreInstalledLocally, which defaults to
     * false.
     */
    public boolean isAdminServerInstalled() {
        return ((Boolean) getWizardData("AdminServerInstalled")).booleanValue();
    }

    public void setAdminServerInstallationDirectory(File installDir) {
        setWizardData("AdminServerInstallationDirectory", installDir);
    }

    public File getAdminServerInstallationDirectory() {
        return (File) getWizardData("AdminServerInstallationDirectory");
    }
    
    /**
     * Comes from the current PathManager rather than from a wizard key, so it follows whatever
     * install settings the manager was last built with.
     */
    public File getCommonLibDirectory() { 
        return getPathManager().getCommonPackageDir();
    }

    /**
     * Package-private, so only code in this package creates adapters. A null state is rejected at
     * once instead of failing later on the first data access.
     */
    IdSyncStateAdapter(WizardState ws) {
        if (ws == null) {
            throw new NullPointerException("wizard state cannot be null");
        }

        this.ws = ws;
    }

    public void setConfigurationDirectoryUrl(String host) {
        setWizardData("ldapServerURL", host);
    }

    public String getConfigurationDirectoryUrl() {
        return (String) getWizardData("ldapServerURL");
    }

    public void setConfigurationDirectoryHost(String host) {
        setWizardData("dirserverHostName", host);
    }

    public String getConfigurationDirectoryHost() {
        return (String) getWizardData("dirserverHostName");
    }

    public void setConfigurationDirectoryPort(Integer port) {
        setWizardData(CR_PORT, port);
    }

    public Integer getConfigurationDirectoryPort() {
        return (Integer) getWizardData(CR_PORT);
    }

    public void setConfigurationDirectorySecurePort(Integer securePort) {
        setWizardData("CR_SSL_PORT", securePort);
    }

    public Integer getConfigurationDirectorySecurePort() {
        return (Integer) getWizardData("CR_SSL_PORT");
    }

    /**
     * Picks the secure port whenever one is set. For example, with CR_PORT 389 and CR_SSL_PORT 636
     * it returns 636; after the secure port is set to null it returns 389.
     */
    public Integer getConfigurationDirectoryPreferedPort() {
        Integer port = null;
        if (isConfigurationDirectorySecure()) {
            port = getConfigurationDirectorySecurePort();
        } else {
            port = getConfigurationDirectoryPort();
        }
        return port;
    }

    /**
     * Security is inferred from the secure port alone, so storing null through
     * setConfigurationDirectorySecurePort switches the directory back to plain.
     */
    public boolean isConfigurationDirectorySecure() {
        return (null != getConfigurationDirectorySecurePort());
    }

    /**
     * Values that start with uid= or cn=, in any case, are kept as DNs. Any other non-null value
     * is turned into a DN by getAdminDN. For example, "UID=admin,ou=x" is stored unchanged, while
     * "admin" is converted. A null value clears the entry.
     */
    public void setConfigurationDirectoryAdminUserName(String user) {
        //If uid or cn present then a DN is incoming. Else, the name is turned into a DN.
        if ((user != null) && (!user.toLowerCase().startsWith("uid="))
                && (!user.toLowerCase().startsWith("cn="))) {
            user = WPSInstallLDAPOperations.getAdminDN(user);
        }
        setWizardData("ldapBindingDN", user);
    }

    /**
     * Returns the name form, built by getAdminName from the stored DN. Use
     * getConfigurationDirectoryAdminUserDn for the raw stored value.
     */
    public String getConfigurationDirectoryAdminUserName() {
        // If DN incoming, convert to name.
        // Else, incoming value already name.
        return WPSInstallLDAPOperations
                .getAdminName((String) getWizardData("ldapBindingDN"));
    }

    public String getConfigurationDirectoryAdminUserDn() {
        return (String) getWizardData("ldapBindingDN");
    }

    public void setConfigurationDirectoryAdminPassword(String pw) {
        setWizardData("ldapPasswd", Password.encode(pw));
    }

    public String getConfigurationDirectoryAdminPassword() {
        return Password.decode((String) getWizardData("ldapPasswd"));
    }

    public void setConfigurationRootSuffix(String suffix) {
        setWizardData(ROOT_SUFFIX, suffix);
    }

    public String getConfigurationRootSuffix() {
        return (String) getWizardData(ROOT_SUFFIX);
    }

    /**
     * Only a non-null password is encoded. Null is passed straight to setWizardData, which clears
     * the entry and drops the key from wizardKeys.
     */
    public void setConfigurationPassword(String pw) {
        String s = null;
        if (pw != null) {
            s = Password.encode(pw);
        }
        setWizardData("EncryptionPassword", s);
    }

    public String getConfigurationPassword() {
        return Password.decode((String) getWizardData("EncryptionPassword"));
    }

    public void setServerGroup(String group) {
        setWizardData(SERVER_GROUP, group);
    }

    public String getServerGroup() {
        return (String) getWizardData(SERVER_GROUP);
    }

    /**
     * Stores the raw File and rebuilds the PathManager with $IMQ_HOME$ set. The directory must be
     * non-null because getAbsolutePath is called on it. Because the copied settings already hold
     * $IMQ_HOME$, createPathManager does not look up a default for it. The getter reads the root
     * back from the manager, not from the MQInstallDirectory key.
     */
    public void setMqInstallationDirectory(File directory) {
        setWizardData("MQInstallDirectory", directory);

        Properties settings = getPathManager().copyBaseSettings();
        settings.put("$IMQ_HOME$",
                directory.getAbsolutePath());
        PathManager pathManager = createPathManager(null, directory, null,
                settings);
        setPathManager(pathManager);
    }

    public File getMqInstallationDirectory() {
        return getPathManager().getMqInstallRoot();
    }

    /**
     * Returns the same PathManager value as getMqConfigurationDirectory.
     */
    public File getMqVarHomeDirectory() {
        return getPathManager().getMqConfigRoot();
    }

    /**
     * Works like setMqInstallationDirectory, but sets the $IMQ_VARHOME$ placeholder. The directory
     * must be non-null.
     */
    public void setMqConfigurationDirectory(File directory) {
        setWizardData("MQConfigDirectory", directory);
        Properties settings = getPathManager().copyBaseSettings();
        settings
                .put("$IMQ_VARHOME$", directory
                        .getAbsolutePath());
        PathManager pathManager = createPathManager(null, null, directory,
                settings);
        setPathManager(pathManager);
    }

    public File getMqConfigurationDirectory() {
        return getPathManager().getMqConfigRoot();
    }

    public void setMqHost(String host) {
        setWizardData("IMQ_HOSTNAME", host);
    }

    /**
     * Falls back to the canonical local host name when no MQ host was stored. The stored object is
     * returned through toString.
     */
    public String getMqHost() {
        Object o = getWizardData("IMQ_HOSTNAME");
        return o != null ? o.toString() : LocalHostUtilities
                .getCanonicalHostName();
    }

    public void setMqPort(Integer port) {
        setWizardData("MQPort", port);
    }

    /**
     * Uses the stored port when present. Otherwise it asks MqInstallationUtilities for the default
     * port under the current PathManager. An MqInstallationException yields null rather than
     * propagating.
     */
    public Integer getMqPort() {
        Integer port = null;
        Object o = getWizardData("MQPort");
        MqInstallationUtilities mqiu = MqInstallationUtilities
                .getSingletonInstance(new CNPSDKProcessEnvironment());
        try {
            port = o != null ? (Integer) o : mqiu
                    .getDefaultMQServerPort(getPathManager());
        } catch (MqInstallationException e) {
            port = null;
        }
        return port;
    }

    public void setMqAdminUserName(String user) {
        setWizardData("MQAdminUserName", user);
    }

    public String getMqAdminUserName() {
        return (String) getWizardData("MQAdminUserName");
    }

    public void setMqAdminPassword(String pw) {
        setWizardData("MQAdminUserPassword", Password.encode(pw));
    }

    public String getMqAdminPassword() {
        return Password.decode((String) getWizardData("MQAdminUserPassword"));
    }

    // Installation/configuration
    public void setCoreInstalledLocally(boolean b) {
        setWizardData(CORE_INSTALLED_LOCALLY, new Boolean(b));
    }

    public boolean isCoreInstalledLocally() {
        Boolean b = (Boolean) getWizardData(CORE_INSTALLED_LOCALLY);
        return b != null ? b.booleanValue() : false;
    }

    /**
     * Stored as the strings "true" and "false", unlike the Boolean flags, so isCoreInstalled
     * compares against "true" and treats an unset entry as false.
     */
    public void setCoreInstalled(boolean b) {
        setWizardData("coreinstalled", b ? "true" : "false");
    }

    public boolean isCoreInstalled() {
        return "true".equals(getWizardData("coreinstalled"));
    }

    public void setCorePartiallyInstalled(boolean b) {
        setWizardData(CORE_PARTIALLY_INSTALLED, b ? PARTIAL : null);
    }

    public boolean isCorePartiallyInstalled() {
        return PARTIAL.equals(getWizardData(CORE_PARTIALLY_INSTALLED));
    }
    
    /**
     * The inverse of isCoreInstalled. It is true whenever the core is not recorded as installed,
     * including when the flag was never set.
     */
    public boolean isCoreInstall() {
        return !isCoreInstalled();
    }

    /**
     * Only the presence of the entry matters. isConnectorInstall tests it for null and never reads
     * the stored Integer, and false removes the entry.
     */
    public void setConnectorInstall(boolean b) {
        setWizardData(INSTALL_TYPE_CONNECTOR, b ? new Integer(
                2) : null);
    }

    public boolean isConnectorInstall() {
        return getWizardData(INSTALL_TYPE_CONNECTOR) != null;
    }

    /**
     * Uses the same presence-only scheme as setConnectorInstall, under its own key.
     */
    public void setSubComponentInstall(boolean b) {
        setWizardData(INSTALL_TYPE_SUBCOMPONENT, b ? new Integer(
                3) : null);
    }

    public boolean isSubComponentInstall() {
        return getWizardData(INSTALL_TYPE_SUBCOMPONENT) != null;
    }
    
    public void setIdSyncInstalledLocally(boolean b) {
        setWizardData(IS_INSTALLED_LOCALLY, new Boolean(b));
    }

    public boolean isIdSyncInstalledLocally() {
        Boolean b = (Boolean) getWizardData(IS_INSTALLED_LOCALLY);
        return b != null ? b.booleanValue() : false;
    }

    /**
     * A null directory removes $COMMON_CONFIG_ROOT$ from the copied settings. The wizard path
     * strings are refreshed afterwards because the derived config and instance directories may
     * change with the new manager.
     */
    public void setCommonConfigurationInstanceDirectory(File dir) {
        Properties settings = getPathManager().copyBaseSettings();
        if (dir != null) {
            settings.put("$COMMON_CONFIG_ROOT$", dir.getAbsolutePath());
        } else {
            settings.remove("$COMMON_CONFIG_ROOT$");
        }
        PathManager pathManager = createPathManager(null, null, null, settings);
        setPathManager(pathManager);
        updateWizardPaths();
    }

    public File getIdSyncConfigurationInstanceDirectory() {
        return getPathManager().getIdsyncConfigRoot();
    }

    public File getCommonConfigurationInstanceDirectory() {
        return getPathManager().getCommonConfigRoot();
    }

    /**
     * Copies directories derived by the current PathManager into string entries, so it must run
     * after the manager is replaced. The config directory is stored through toString and the
     * instance directory through getAbsolutePath. Both currentInstallDirectory and
     * STATIC_FILE_INSTALL_DIR_STRING get the same instance path, and null is stored when the
     * manager yields none.
     */
    private void updateWizardPaths() {
        File f = getIdSyncConfigurationInstanceDirectory();
        setWizardData(CONFIG_FILE_INSTALL_DIR_STRING, f != null ? f.toString()
                : null);
        f = getInstallationInstanceDirectory();
        String dirString = f != null ? f.getAbsolutePath() : null;
        setWizardData("currentInstallDirectory", dirString);
        setWizardData(STATIC_FILE_INSTALL_DIR_STRING, dirString);
    }

    /**
     * Same pattern as setCommonConfigurationInstanceDirectory, applied to $INSTALL_ROOT$. Null
     * removes the placeholder.
     */
    public void setInstallationRoot(File dir) {
        Properties settings = getPathManager().copyBaseSettings();
        if (dir != null) {
            settings.put("$INSTALL_ROOT$", dir.getAbsolutePath());
        } else {
            settings.remove("$INSTALL_ROOT$");
        }
        PathManager pathManager = createPathManager(null, null, null, settings);
        setPathManager(pathManager);
        updateWizardPaths();
    }

    public File getInstallationRoot() {
        return getPathManager().getInstallRoot();
    }

    public File getInstallationInstanceDirectory() {
        return getPathManager().getIdsyncInstanceRoot();
    }

    /**
     * A non-null directory also sets the string entries. For example, /opt/srv gives
     * SERVER_ROOT_DIR_STRING /opt/srv and DOC_ROOT_DIR_STRING /opt/srv/manual/en. A null directory
     * leaves both string entries at their previous values and only removes $ADMIN_SERVER_ROOT$.
     * updateWizardPaths is not called here.
     */
    public void setServerRootDirectory(File dir) {
        setWizardData("SERVER_ROOT", dir);
        if (dir != null) {
            setWizardData(SERVER_ROOT_DIR_STRING, dir.getAbsolutePath());
            setWizardData(DOC_ROOT_DIR_STRING, new File(dir,
                    "manual/en").getAbsolutePath());
        }

        Properties settings = getPathManager().copyBaseSettings();
        if (dir != null) {
            settings.put("$ADMIN_SERVER_ROOT$", dir.getAbsolutePath());
        } else {
            settings.remove("$ADMIN_SERVER_ROOT$");
        }
        PathManager pathManager = createPathManager(null, null, null, settings);
        setPathManager(pathManager);
    }

    public File getServerRootDirectory() {
        return getPathManager().getAdminServerRoot();
    }

    public void setInstallerLogFileName(File name) {
        setWizardData("LogFile", name);
    }

    public File getInstallerLogFileName() {
        return (File) getWizardData("LogFile");
    }

    public void setManipulatableComponents(Vector sources) {
        setWizardData("selectedDirectorySources", sources);
    }

    /**
     * Creates and stores an empty vector on first read, so later callers get the same instance and
     * changes to it stay in the wizard state.
     */
    public Vector getManipulatableComponents() {
        Vector v = (Vector) getWizardData("selectedDirectorySources");
        if (v == null) {
            v = new Vector<WPSInstallDirectorySources>();
            setWizardData("selectedDirectorySources", v);
        }
        return v;
    }

    /**
     * Replaces the selectedComponents list with just this source's component name. A null source
     * leaves the list cleared.
     */
    public void setSelectedDirectorySource(WPSInstallDirectorySources source) {
        setWizardData(SELECTED_DIRECTORY_SOURCE, source);
        resetSelectedComponentState();
        if (source != null) {
            setSelectedComponentState(true, source.getComponentName());
        }
    }

    public WPSInstallDirectorySources getSelectedDirectorySource() {
        return (WPSInstallDirectorySources) getWizardData(SELECTED_DIRECTORY_SOURCE);
    }

    public void setSubcomponentInstallCandiates(Vector sources) {
        setWizardData(ALL_SELECTED_INSTALLED_DIRSRC_LIST, sources);
    }

    /**
     * Lazily creates and stores an empty vector, the same way as getManipulatableComponents.
     */
    public Vector getSubcomponentInstallCandidates() {
        Vector v = (Vector) getWizardData(ALL_SELECTED_INSTALLED_DIRSRC_LIST);
        if (v == null) {
            v = new Vector<WPSInstallDirectorySources>();
            setWizardData(ALL_SELECTED_INSTALLED_DIRSRC_LIST, v);
        }
        return v;
    }

    /**
     * The home must be non-null. It is passed both as a placeholder and as the javaHome argument,
     * so no JAVA_HOME environment default is looked up. getJavaHome reads it back through the
     * PathManager.
     */
    public void setJavaHome(File home) {
        setWizardData(JAVA_HOME, home);

        Properties settings = getPathManager().copyBaseSettings();
        settings.put("$JAVA_HOME$", home.getAbsolutePath());
        PathManager pathManager = createPathManager(home, null, null, settings);
        setPathManager(pathManager);
    }

    public File getJavaHome() {
        return getPathManager().getJavaHome();
    }

    /**
     * Splits at the first dot. For example, "host1.sub.dom" stores the domain "sub.dom" and the
     * name "host1". A name without a dot leaves the stored domain untouched, and a null name
     * throws at indexOf. The new PathManager is built directly, so no environment defaults are
     * filled in.
     */
    public void setLocalHostName(String name) {
        Log.logDbg("Setting local host name to " + name);
        int index = name.indexOf(".");
        if (index >= 0) {
            setLocalHostDomainName(name.substring(index + 1));
            name = name.substring(0, index);
        }
        setWizardData(LOCAL_MACHINE_NAME, name);
        PathManager pm = getPathManager();

        Properties settings = pm.copyBaseSettings();
        settings.put("$HOST_NAME$", name);
        pm = new PathManager(settings);
        setPathManager(pm);
        updateWizardPaths();
    }
    
    /**
     * Joins the short host name and the domain with constructFQDN. Either part may be null if it
     * was never set.
     */
    public String getLocalFullyQualifiedHostName() {
        String fqdn = LocalHostUtilities.constructFQDN(
                getLocalHostNameWithoutDomain(), getLocalHostDomainName());
        return fqdn;
    }
    
    public String getLocalHostNameWithoutDomain() {
        String localHostName = (String) getWizardData(LOCAL_MACHINE_NAME);
        Log.logDbg("Returning " + localHostName + " as the local host name.");
        return localHostName;
    }
    
    public void setLocalHostDomainName(String domain) {
        setWizardData(LOCAL_MACHINE_DOMAIN, domain);
    }
    
    public String getLocalHostDomainName() {
        return (String) getWizardData(LOCAL_MACHINE_DOMAIN);
    }
    
    public void setManagementDomainName(String domain) {
        setWizardData(MANAGEMENT_DOMAIN, domain);
    }

    public String getManagementDomainName() {
        return (String) getWizardData(MANAGEMENT_DOMAIN);
    }
    
    /**
     * Built lazily from the stored Java and MQ directories plus an empty Properties, then stored.
     * Later calls therefore return the same manager until a setter replaces it, and every path
     * setter starts from its copyBaseSettings.
     */
    public PathManager getPathManager() {
        PathManager pathManager = (PathManager)getWizardData(PATH_MANAGER);
        if (pathManager == null) {
            pathManager = createPathManager((File) getWizardData(JAVA_HOME),
                    (File) getWizardData("MQInstallDirectory"),
                    (File) getWizardData("MQConfigDirectory"), new Properties());
            setPathManager(pathManager);
        }
        return pathManager;
    }

    public WizardState getWizardState() {
        return ws;
    }

    public void setUninstallLocalComponentsBlindly(boolean b) {
        setWizardData(BLIND_UNINTALL, new Boolean(b));
    }
    
    public boolean getUninstallLocalComponentsBlindly() {
        // Boolean.TRUE.equals treats an unset flag as false.
        return Boolean.TRUE.equals(getWizardData(BLIND_UNINTALL));
    }

    /**
     * Rebuilds selectedComponents from the component names in the list. Every element must be an
     * InstallComponent or the cast fails. The stored list is read back as a Vector by
     * getSelectedInstallComponents.
     */
    public void setSelectedInstallComponents(List selectedComponents) {
        setWizardData(SELECTED_INSTALL_COMPONENTS, selectedComponents);
        resetSelectedComponentState();
        if (selectedComponents != null) {
            for (int i = 0; i < selectedComponents.size(); i++) {
                InstallComponent ic = (InstallComponent) selectedComponents.get(i);
                setSelectedComponentState(true, ic.getComponentName());
            }
        } else {
            resetSelectedComponentState();
        }
    }

    /**
     * Stores an empty vector on first read. It returns an unmodifiable view, so callers cannot
     * change the selection except through the setter.
     */
    public List getSelectedInstallComponents() {
        Vector v = (Vector) getWizardData(SELECTED_INSTALL_COMPONENTS);
        if (v == null) {
            v = new Vector();
            setWizardData(SELECTED_INSTALL_COMPONENTS, v);
        }
        return Collections.unmodifiableList(v);
    }

    /**
     * Stores a copy, so the caller's list and the stored vector do not share changes.
     */
    private void setFinalUserMessages(List v) {
        setWizardData(FINAL_USER_MESSAGES, new Vector(v));
    }

    public List getFinalUserMessages() {
        Vector v = (Vector) getWizardData(FINAL_USER_MESSAGES);
        if (v == null) {
            v = new Vector();
            setWizardData(FINAL_USER_MESSAGES, v);
        }
        return Collections.unmodifiableList(v);
    }

    /**
     * A null array is skipped by the loop condition, and each element is added in order.
     */
    public void addToFinalMessages(Throwable[] errors) {
        for (int i = 0; errors != null && i < errors.length; ++i) {
            addToFinalMessages(errors[i]);
        }
    }    

    /**
     * Wraps the throwable's localized message as a WARNING summary message.
     */
    public void addToFinalMessages(Throwable error) {
        addToFinalMessages(new SummaryMessage(error.getLocalizedMessage(), SummaryMessage.WARNING));
    }
    
    /**
     * Copies the current read-only list, appends to the copy, and stores it back through
     * setFinalUserMessages, which copies once more. The debug line prints the list contents rather
     * than a count.
     */
    public void addToFinalMessages(SummaryMessage message) {
        List userMessages = new Vector(getFinalUserMessages());

        userMessages.add(message);
        setFinalUserMessages(userMessages);
        Log.logDbg("Added " + message
                + " to the set of user messages, which now contains "
                + userMessages + " messages.");
    }
    
    /**
     * The string FULL or PARTIAL is stored under installType. setComponentNamesToUninstall is its
     * only caller here.
     */
    private void setFullUninstall(boolean fullUninstall) {
        Log.logDbg("fullUninstall=" + fullUninstall);
        String installType = fullUninstall ? "FULL"
                : "PARTIAL";
        setWizardData("installType", installType);
    }
    
    public void setConnectorsInstalledRemotely(boolean b) {
        setWizardData(REMOTE_CONNECTORS, new Boolean(b));
    }
    
    public boolean areConnectorsInstalledRemotely() {
        Boolean b = (Boolean) getWizardData(REMOTE_CONNECTORS);
        return b != null ? b.booleanValue() : false;
    }
    
    /**
     * Calls equals on the purpose itself, so a null purpose throws here. isInstall compares from
     * the constant side and returns false on null.
     */
    private boolean isUninstall() { 
        return ws.getPurpose().equals("uninstall");
    }
    
    public boolean isSolarisInstall() { 
        return SetupLDAPAccessor.isSolaris() && isInstall();
    }
    
    public boolean isInstall() {
        return "install".equals(ws.getPurpose());
    }

    public boolean isWindowsNTUninstall() { 
        return SetupLDAPAccessor.isWindowsNt() && isUninstall(); 
    }
    
    public boolean isDsPluginUninstall() {
        return isDsPluginComponentSelected() && isUninstall();
    }
    
    private boolean isDsPluginComponentSelected() {
        return (getDsPluginComponent() != null);
    }
    
    /**
     * Scans the selected components in order and returns the first DS plugin. It returns null when
     * none is selected or the list is empty.
     */
    public DsPluginInstallComponent getDsPluginComponent() {
        DsPluginInstallComponent dsPlugin = null;
        // first selected DS plugin component, if any
        List selectedComponents = getSelectedInstallComponents();
        for (int i = 0; i < selectedComponents.size(); i++) {
            Object o = selectedComponents.get(i);
            if (o instanceof DsPluginInstallComponent) {
                dsPlugin = (DsPluginInstallComponent) o;
                break;
            }
        }
        Log.logDbg("Returning dsPlugin=" + dsPlugin);
        return dsPlugin;
    }
    
    /**
     * Needs all three conditions: a status of 3, a core that is not yet recorded as installed, and
     * a GUI reported by the tree manager. That manager must be a WizardTreeManager or the cast
     * fails.
     */
    public boolean shouldShowStartConsolePanel() { 
        return (isSuccessfulInstall() && 
                isCoreInstall() &&
                ((WizardTreeManager) ws.getWizardTreeManager()).hasGUI());
    }
    
    /**
     * Only the Integer 3 counts as success. An unset status or the 4 stored by setInstallFailed
     * gives false.
     */
    public boolean isSuccessfulInstall() { 
        Integer installStatus = (Integer) getWizardData("install.status");
        return (installStatus != null && installStatus.intValue() == 3);
    }

    public void setInstallFailed() { 
        setWizardData("install.status", 
                new Integer(4));
    }
    
    /**
     * Returns the wizard component value.
     */
    private Object getWizardData(String key) {
        // The verbose log records only whether a value exists, never the value itself.
        Object state = ws.getData(key);
        Log.logVerboseDbg("getWizardData for " + key
                + (state != null ? " returning a value" : " returning null"));
        return state;
    }
    
    /**
     * Sets the wizard component value.
     */
    public void setWizardData(String key, Object value) { 
        // Null both clears the wizard entry and drops the key from wizardKeys, which keeps the
        // toString listing in step with the non-null entries.
        Log.logVerboseDbg("setWizardData " + key
                + (value != null ? " set" : " cleared"));
        if (value == null) {
            wizardKeys.remove(key);
        } else { 
            wizardKeys.add(key);
        }
        ws.setData(key, value);
    }

    /**
     * Lists only keys set through setWizardData, with values printed in their stored form, so
     * passwords appear encoded.
     */
    private String wizardStateToString() { 
        StringBuffer strBuf = new StringBuffer(); 
        strBuf.append(ws.toString()).append("\n");
        for (Iterator keyIter = wizardKeys.iterator(); keyIter.hasNext(); ) {
            String key = (String) keyIter.next();
            strBuf.append("\t").append(key).append(" = ")
                .append(getWizardData(key)).append("\n");
        }
        return strBuf.toString();
    }
    
    /**
     * Calls getPathManager, which creates and stores a manager if none exists yet, so this call
     * can change the wizard state.
     */
    public String toString() {
        String str = super.toString();
        str += ";  Wizard State:  " + wizardStateToString();
        str += ";  Path Manager:  " + getPathManager().toString();
        return str;
    }

    private void setPathManager(PathManager pm) {
        setWizardData(PATH_MANAGER, pm);
    }

    /**
     * New settings override existing keys of the same name. The PathManager is built directly, so
     * no environment defaults or host name are added, and the wizard path strings are not
     * refreshed.
     */
    public void addPathManagerProperties(Properties newSettings) {
        Properties settings = getPathManager().copyBaseSettings();
        settings.putAll(newSettings);
        PathManager pathManager = new PathManager(settings);
        setPathManager(pathManager);

    }

    /**
     * On Windows the path comes from the PathManager lookup; elsewhere it comes from the IMQ_HOME
     * environment variable. It returns null when neither yields a value.
     */
    private File getMqInstallationDirectoryDefault() {
        PathManager pm = new PathManager(new Properties());

        if (SetupLDAPAccessor.isWindows()) {
            String mqInstallPath = pm.getMQInstallPathOnWindows();
            if (mqInstallPath != null)
                return new File(mqInstallPath);
        } else {
            String mqHomeString = CNPSDKProcessEnvironment
                    .getEnvironmentVariable("IMQ_HOME");
            if (mqHomeString != null) {
                return new File(mqHomeString);
            }
        }

        return null;
    }

    /**
     * Clearing with null also removes the key from wizardKeys.
     */
    private void resetSelectedComponentState() {
        setWizardData("selectedComponents", null);
    }

    /**
     * When adding, the name is appended to the existing vector in place, or to a new one, and
     * duplicates are kept: adding "a" twice gives [a, a]. When removing, only the first match
     * goes. If the stored value is not a Vector, vec stays null and the entry ends up cleared.
     */
    private final void setSelectedComponentState(
            final boolean enteredOption,
            final String componentName) {

        Log.logDbg("About to set option for " + componentName + " to "
                + enteredOption + " in the wizardState.");

        Object obj = getWizardData("selectedComponents");
        Vector vec = null;
        if (enteredOption) {
            if (obj != null) {
                if (obj instanceof Vector) {
                    vec = (Vector) obj;
                    vec.addElement(componentName);
                }
            } else {
                vec = new Vector();
                vec.addElement(componentName);
            }
            setWizardData("selectedComponents", vec);
        } else {
            if (obj != null) {
                if (obj instanceof Vector) {
                    vec = (Vector) obj;
                    vec.removeElement(componentName);
                }
            } else {
                vec = new Vector();
            }
            setWizardData("selectedComponents", vec);
        }

    }

    /**
     * A default is fetched only when neither an explicit value nor a settings key exists. For
     * example, a null mqHome with $IMQ_HOME$ absent gives true, and the same mqHome with the key
     * present gives false.
     */
    private boolean shouldGetDefaultValue(
            Object setting,
            String settingKey,
            Properties settings) {
        boolean shouldGetDefault = setting == null
                && !settings.containsKey(settingKey);
        Log.logDbg("For setting=" + setting + ", settingKey=" + settingKey
                + ", settings=" + settings + ", shouldGetDefault="
                + shouldGetDefault);
        return shouldGetDefault;
    }

    /**
     * Fills gaps in the given Properties from environment variables, then writes explicit or
     * defaulted directories and the short host name into it. The map is changed in place, which is
     * why callers pass a fresh copy from copyBaseSettings or a new Properties.
     */
    private PathManager createPathManager(
            File javaHome,
            File mqHome,
            File mqVarHome,
            Properties settings) {

        Log.logVerboseDbg("Creating a path manager" + "\n\tjavaHome="
                + javaHome + "\n\tmqHome=" + mqHome + "\n\tmqVarHome="
                + mqVarHome + "\n\tsettings=" + settings);

        if (shouldGetDefaultValue(javaHome, "$JAVA_HOME$", settings)) {
            String javaHomeString = CNPSDKProcessEnvironment
                    .getEnvironmentVariable("JAVA_HOME");
            if (javaHomeString != null) {
                javaHome = new File(javaHomeString);
            }
        }

        if (shouldGetDefaultValue(mqHome, "$IMQ_HOME$", settings)) {
            mqHome = getMqInstallationDirectoryDefault();
        }

        if (shouldGetDefaultValue(mqVarHome, "$IMQ_VARHOME$", settings)) {
            String mqVarHomeString = CNPSDKProcessEnvironment
                    .getEnvironmentVariable("IMQ_VARHOME");
            if (mqVarHomeString != null) {
                mqVarHome = new File(mqVarHomeString);
            }

        }
        if (javaHome != null) {
            settings.put("$JAVA_HOME$", javaHome.getAbsolutePath());
        }
        if (mqHome != null) {
            settings.put("$IMQ_HOME$", mqHome.getAbsolutePath());
        }
        if (mqVarHome != null) {
            settings.put("$IMQ_VARHOME$", mqVarHome.getAbsolutePath());
        }
        String hostName = getLocalHostNameWithoutDomain();
        if (hostName != null) { 
            // setLocalHostName strips the domain before storing, so a stored name should never
            // contain a dot.
            assert (hostName.indexOf(".") < 0);
            settings.put("$HOST_NAME$", hostName);
        }

        Log.logVerboseDbg(
                "Creating a new PathManager with settings = " + settings);
        return new PathManager(settings);
    }

    /**
     * Returns a copy, so callers can change it freely. A missing or non-Vector entry gives an
     * empty vector.
     */
    public Vector getComponentNamesToUninstall() {
        Object wizardData =
                getWizardData("selectedComponents");
        if (wizardData == null || !(wizardData instanceof Vector)) {
            wizardData = new Vector();
        }
        return new Vector((Vector) wizardData);
    }

    /**
     * Stores a copy of the names. A non-empty vector records a FULL uninstall and an empty one
     * records PARTIAL; a null vector throws.
     */
    public void setComponentNamesToUninstall(Vector v) {
        setWizardData("selectedComponents", new Vector(v));
        setFullUninstall(!v.isEmpty());
    }

    /**
     * Moves each non-null secure field into the static cache and clears it from the wizard state.
     * Fields that are already null do not overwrite earlier cached values.
     */
    public void clearSecureFields() {
            if (transientCache == null) {
                transientCache = new HashMap<String, Object>();

            }
            for (int i = 0; i < WPSInstallConstants.SECURE_FIELDS.length; i++) {
                String currentField = WPSInstallConstants.SECURE_FIELDS[i];
                Object currentValue = getWizardData(currentField);
                if (currentValue != null) {
                    transientCache.put(currentField, currentValue);
                    setWizardData(currentField, null);
                }

            }

    }

    /**
     * Puts back only non-null cached values, then empties the cache. Without a prior
     * clearSecureFields call the cache is null or empty and nothing changes.
     */
    public void restoreSecureFields() {
        if (transientCache != null) {
            for (int i = 0; i < WPSInstallConstants.SECURE_FIELDS.length; i++) {
                String currentField = WPSInstallConstants.SECURE_FIELDS[i];
                Object currentValue = transientCache.get(currentField);
                if (currentValue != null) {
                    setWizardData(currentField, currentValue);
                }

            }
            transientCache.clear();

        }
    }
}
