package com.sun.directory.wps.setup;

import com.sun.directory.wps.error.ErrorID;
import com.sun.directory.wps.error.WPSyncException;
import com.sun.directory.wps.registry.util.RegistryFacadeException;
import com.sun.directory.wps.setup.util.FileUtils;
import com.sun.directory.wps.setup.util.LocalHostUtilities;
import com.sun.directory.wps.setup.util.PathManager;
import com.sun.directory.wps.util.Utils;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import netscape.ldap.LDAPAttribute;
import netscape.ldap.LDAPAttributeSet;
import netscape.ldap.LDAPConnection;
import netscape.ldap.LDAPEntry;
import netscape.ldap.LDAPException;
import netscape.ldap.LDAPModification;
import netscape.ldap.LDAPSearchResults;

/**
 * Private API. How the setup logic talks to the configuration directory server. There is no
 * architectural reason why all interaction with the configuration directory should occur here.
 * Several of the methods in this class allow the wrapping of LDAPExceptions in
 * RegistryFacadeExceptions, but this is also not a requirement. Instances of this class should not
 * be shared across different threads.
 *
 */
public class SetupLDAPAccessor {

    // Idle timeout (in seconds) set on the MQ credential entries: 5 minutes
    public static final String MQAUTH_IDLETIMEOUT = "300";

    private static String PSWSYNC = "pswsync";

    /**
     * The plugin entry whose existence isPluginAlreadyInstalled takes to mean the plugin is
     * installed.
     */
    public static final String DS_PLUGIN_DN = "cn=" + PSWSYNC + ",cn=plugins,cn=config";

    /**
     * Child entry of DS_PLUGIN_DN holding the plugin settings written by
     * uploadPluginConfiguration.
     */
    public static final String DS_PLUGIN_CONFIG_DN = "cn=config," + DS_PLUGIN_DN;

    private static final String IDLETIMEOUT_ATTR = "nsIdleTimeout";

    /**
     * One shared REPLACE modification, used for every plugin enable.
     */
    private static final LDAPModification ENABLE_PLUGIN_MOD = new LDAPModification(
            LDAPModification.REPLACE, new LDAPAttribute("nsslapd-pluginenabled", "on"));

    String hostName = null;

    int portNumber = -1;

    boolean useSSL = false;

    int imqPort = -1;

    String bindDN = null;

    String baseDN = null;

    String bindPwd = null;

    String sslPwd = null;

    String certDB = null;

    String secModDB = null;

    /**
     * Uses no certificate or security-module database; only uploadPluginConfiguration passes them
     * on to the connection.
     */
    public SetupLDAPAccessor(String hostName, int portNumber, boolean useSSL, String baseDN,
            String bindDN, String bindPwd) {
        this(hostName, portNumber, useSSL, baseDN, bindDN, bindPwd, null, null);
    }

    public SetupLDAPAccessor(String hn, int pn, boolean us, String bdn, String bn, String bp,
            String cdb, String smdb) {
        hostName = hn;
        portNumber = pn;
        useSSL = us;
        baseDN = bdn;
        bindDN = bn;
        bindPwd = bp;
        certDB = cdb;
        secModDB = smdb;
    }

    /**
     * Stores the iMQ port and SSL password; until this is called, imqPort is -1 and sslPwd is
     * null.
     */
    public void setiMQInfo(int iMQ, String spwd) {
        imqPort = iMQ;
        sslPwd = spwd;
    }

    /*
     * Updates the user name and password with the correct standard attributes and stores them at
     * the appropriate place in the ent.dir.
     * @pre userName != null && !userName.equals("")
     * 
     * @pre userPwd != null && !userPwd.equals("")
     * 
     * @post returns the DN of the MQ Credentials uniquely specified
     */
    public String updateMQCredentials(String userName, byte[] userPwd, boolean admin)
            throws RegistryFacadeException {
        Log.logDbg("Setting MQ Credentials, userName=" + userName + ", adminUser=" + admin);
        String newDN = null;
        LDAPConnection ldc = null;
        try {
            ldc = WPSInstallLDAPOperations.getLDAPv3ConnectionToHost(hostName, portNumber, useSSL,
                    bindDN, // user bind DN
                    bindPwd);

            assert ldc != null;
            LDAPAttributeSet attrs = new LDAPAttributeSet();
            attrs.add(new LDAPAttribute("objectclass", new String[] { "top",
                    "simpleSecurityObject", "device" }));
            assert userName != null && !userName.equals("") : "empty username";
            attrs.add(new LDAPAttribute("cn", userName));
            assert userPwd != null && !userPwd.equals("") : "empty password";
            attrs.add(new LDAPAttribute("userpassword", userPwd));
            // Every MQ credential entry gets nsIdleTimeout of MQAUTH_IDLETIMEOUT (300 seconds).
            attrs.add(new LDAPAttribute(IDLETIMEOUT_ATTR, MQAUTH_IDLETIMEOUT));
            // userName is put into the RDN unchanged. For example, "conn1" gives
            // "cn=conn1,ou=MessageQueueCredentials,...,ou=Services," followed by baseDN.
            newDN = "cn=" + userName + ",ou=MessageQueueCredentials,ou=GlobalConfig,"
                    + "ou=1.1,ou=IdentitySynchronization,ou=Services" + "," + baseDN;
            LDAPEntry entry = new LDAPEntry(newDN, attrs);
            Log.logVerboseDbg("To set MQ credentials, adding entry=" + newDN);
            // This add fails if an entry with this cn already exists under
            // MessageQueueCredentials; the failure is reported as
            // INSTALL_MQ_CREDENTIAL_CREATE_FAILED.
            ldc.add(entry);
            // The admin group entry is created with a plain add, so it must not already exist; if
            // it does, the user entry added above stays in place and the whole call still fails.
            if (admin) {
                attrs = new LDAPAttributeSet();
                attrs.add(new LDAPAttribute("objectclass", "groupofuniquenames"));
                attrs.add(new LDAPAttribute("uniquemember", newDN));
                // newDN is reassigned, so for an admin user the method returns the DN of the
                // cn=admin group entry, not the DN of the user entry.
                newDN = "cn=admin,ou=MessageQueueCredentials,ou=GlobalConfig,ou=1.1,"
                        + "ou=IdentitySynchronization,ou=Services," + baseDN;
                ldc.add(new LDAPEntry(newDN, attrs));
            }
            // The connection is closed here when both adds succeed; the catch block below
            // closes it on failure.
            WPSInstallLDAPOperations.closeConnection(ldc);
        } catch (LDAPException ldapEx) {
            // The LDAP result code is turned into text for the RegistryFacadeException; the
            // original LDAPException is only logged, not chained.
            int code = ldapEx.getLDAPResultCode();
            Log.logException(WPSPostInstall.getResourceString("SetupLDAP-mq-creds-creation-failure",
                    new String[] { userName }), ldapEx);
            WPSInstallLDAPOperations.closeConnection(ldc);
            RegistryFacadeException rfe = new RegistryFacadeException(
                    ErrorID.INSTALL_MQ_CREDENTIAL_CREATE_FAILED, new String[] { userName,
                            LDAPException.errorCodeToString(code) });
            throw rfe;
        }

        return newDN;

    }

    /**
     * Check whether the OS on which this script is being run, is Windows or not.
     * 
     * @return true if this is Windows OS, false otherwise
     */
    public static boolean isWindows() {
        // "windows nt" also matches this prefix, so isWindowsNt results are a subset of isWindows
        // results.
        String osName = System.getProperty("os.name").toLowerCase();
        return osName.startsWith("windows");
    }

    /**
     * Check whether the OS on which this script is being run, is Windows NT or not.
     * 
     * @return true if this is Windows NT OS otherwise false
     */
    public static boolean isWindowsNt() {
        String osName = System.getProperty("os.name").toLowerCase();
        return osName.startsWith("windows nt");
    }

    /**
     * Check whether the OS on which this script is being run, is Solaris or not.
     * 
     * @return true if this is Solaris OS, false otherwise
     */
    public static boolean isSolaris() {
        return "SunOS".equalsIgnoreCase(System.getProperty("os.name"));
    }

    /**
     * Check whether the OS on which this script is being run, is Solaris 9 or not.
     * 
     * @return true if this is Solaris 9 OS, false otherwise
     */
    public static boolean isSolaris9() {
        if (isSolaris()) {
            String osVersion = System.getProperty("os.version").toLowerCase();
            // SunOS 5.9 is the kernel version reported by Solaris 9.
            if (osVersion.equalsIgnoreCase("5.9")) {
                return true;
            }
        }

        return false;
    }

    /**
     * Check whether the OS on which this script is being run, is Linux or not.
     * 
     * @return true if this is Linux OS, false otherwise
     */
    public static boolean isLinux() {
        return "Linux".equalsIgnoreCase(System.getProperty("os.name"));
    }

    /*
     * Creates the MQ admin user with the specified deployment password and adds it to the MQ
     * admin group.
     */
    public static void createMQAdminUser(String hostName, int ldapPort, boolean secure,
            String bindDN, String bindPwd, String baseDN, String deploymentPassword) {
        String userName = "administrator";
        LDAPConnection ldc = null;
        String newDN = null;
        Log.logDbg("Creating MQ Admin user\n\thostName=" + hostName + "\n\tldapPort=" + ldapPort
                + "\n\tsecure=" + secure + "\n\tbindDN=" + bindDN
                + "\n\tbaseDN=" + baseDN);
        try {
            ldc = WPSInstallLDAPOperations.getLDAPv3ConnectionToHost(hostName, ldapPort, secure,
                    bindDN, // user bind DN
                    bindPwd);
            assert ldc != null;
            LDAPAttributeSet attrs = new LDAPAttributeSet();
            attrs.add(new LDAPAttribute("objectclass", new String[] { "top",
                    "simpleSecurityObject", "device" }));
            attrs.add(new LDAPAttribute("cn", userName));
            attrs.add(new LDAPAttribute("userpassword", deploymentPassword));
            attrs.add(new LDAPAttribute(IDLETIMEOUT_ATTR, MQAUTH_IDLETIMEOUT));
            newDN = "cn=" + userName + ",ou=MessageQueueCredentials,ou=GlobalConfig,"
                    + "ou=1.1,ou=IdentitySynchronization,ou=Services" + "," + baseDN;
            LDAPEntry entry = new LDAPEntry(newDN, attrs);
            Log.logVerboseDbg("To create MQ admin user, adding entry=" + entry);

            // If this add fails, for example because "administrator" already exists, the group
            // modify below is skipped and only a log entry is written.
            ldc.add(entry);
            String adminDN = "cn=admin,ou=MessageQueueCredentials,ou=GlobalConfig,"
                    + "ou=1.1,ou=IdentitySynchronization,ou=Services," + baseDN;

            // ADD appends the user to the uniquemember values of the existing cn=admin group. The
            // group entry must already exist, or the modify fails with NO_SUCH_OBJECT.
            LDAPModification mod = new LDAPModification(LDAPModification.ADD, new LDAPAttribute(
                    "uniquemember", newDN));
            Log.logVerboseDbg("Updating MQ admin user adminDN='" + adminDN + "', applying mod="
                    + mod);

            ldc.modify(adminDN, mod);

        } catch (LDAPException ldapEx) {
            // Failures are logged and never reach the caller, so the caller cannot tell whether
            // the admin user was created.
            Log.logException(WPSPostInstall.getResourceString("SetupLDAP-mq-creds-creation-failure",
                    new String[] { userName }), ldapEx);
        } finally {
            WPSInstallLDAPOperations.closeConnection(ldc);
        }

    }

    /*
     * Updates the user name and password. Wrapper for Update MQ Credentials that does not allow
     * access to a potentially out of date method
     * @pre userName != null && !userName.equals("")
     * @pre userPwd != null && !userPwd.equals("")
     */
    public void updateMQCredentialsForUser(String imqUserName, byte[] imqPwd)
            throws RegistryFacadeException {
        boolean adminUser = false;
        updateMQCredentials(imqUserName, imqPwd, adminUser);
    }

    /*
     * Updates the admin user name and password. Wrapper for Update MQ Credentials that does not
     * allow access to a potentially out of date method
     * @pre userName != null && !userName.equals("")
     * @pre userPwd != null && !userPwd.equals("")
     */
    public void updateMQCredentialsForAdmin(String imqUserName, byte[] imqPwd)
            throws RegistryFacadeException {
        boolean adminUser = true;
        updateMQCredentials(imqUserName, imqPwd, adminUser);
    }

    /*
     * Returns true if the WPS core has been installed. This is determined by looking to see if a
     * well-known attribute in the DIT has been set.
     * @pre rootSuffix != null
     */
    public boolean isCoreInstalled(String rootSuffix) {
        Log.log("Checking to see if core is already installed under " + rootSuffix);
        Map installNotes = getCoreInstallationInfo(hostName, portNumber, useSSL, bindDN, bindPwd,
                rootSuffix);
        // Only the $HOST_NAME$ key counts. A map holding other keys but not this one means not
        // installed.
        return (installNotes != null) && (installNotes.containsKey("$HOST_NAME$"));
    }

    /*
     * Utility routine retuns a Map containing the installation information stored in the
     * configuration directory. The information is previously stored by the method
     * setCoreStatusToInstalled(). The method returns null if necessary information stored in the DIT
     * can't be located. If information stored in the DIT appears garbled, an exception is thrown.
     */
    public static Map getCoreInstallationInfo(String dirServerHostName, int dirPortNumber,
            boolean useSSL, String bindDN, String bindPassword, String rootSuffix) {
        LDAPConnection ldc = null;
        String ATTR_NAME = "iplanetkeyvalue";
        try {
            ldc = WPSInstallLDAPOperations.getLDAPv3ConnectionToHost(dirServerHostName,
                    dirPortNumber, useSSL, bindDN, bindPassword);

            String[] attrs = new String[] { ATTR_NAME };
            // SCOPE_BASE reads only the ou=1.1 entry itself, so the results hold at most one
            // entry.
            LDAPSearchResults searchResult = ldc.search("ou=1.1,ou=IdentitySynchronization,"
                    + "ou=Services," + rootSuffix, LDAPConnection.SCOPE_BASE, "objectclass=*", attrs, false);

            if (null == searchResult) {
                return null;
            }
            if (!searchResult.hasMoreElements()) {
                return null;
            }
            // Elements that are not LDAPEntry objects are treated like a missing entry and give
            // null.
            Object o = searchResult.nextElement();
            if (!(o instanceof LDAPEntry)) {
                return null;
            }
            LDAPEntry entry = (LDAPEntry) o;
            LDAPAttribute attr = entry.getAttribute(ATTR_NAME);
            if (null == attr) {
                return null;
            }

            String[] val = attr.getStringValueArray();
            Map installNotes = new HashMap();

            // Key & Value are separated by '='
            String installInfo = null;
            int equIdx = 0;            
            
            String key = null;
            // Each value has the form key=value and is split at the first '='.
            // "$HOST_NAME$=myhost" gives key "$HOST_NAME$" and value "myhost", and "K=a=b" gives
            // key "K" and value "a=b". A value with no '=' makes substring(0, -1) throw
            // StringIndexOutOfBoundsException. If a key repeats, the later value wins.
            for (int index = 0; index < val.length; index++) {
                installInfo = val[index];
                equIdx = installInfo.indexOf("=");
                key = installInfo.substring(0, equIdx);
                installNotes.put(key, installInfo.substring(equIdx + 1));
            }

            // Callers get a read-only view; put or remove on it throws
            // UnsupportedOperationException.
            return Collections.unmodifiableMap(installNotes);
        } catch (LDAPException ldapEx) {
            Log.logDbg("Core does not appear to be installed at " + dirServerHostName + ":"
                    + dirPortNumber + " because caught " + ldapEx);
            return null;
        } finally {
            WPSInstallLDAPOperations.closeConnection(ldc);
        }
    }

    /*
     * Returns the core installation directory, in a string representation, for a previously
     * installed core. If no core exists installed on the localhost, null is returned.
     */
    public File getLocalMachineCoreInstallRoot(String rootSuffix) throws RegistryFacadeException {
        Log.logDbg("Determining if core is installed locally\n\trootSuffix=" + rootSuffix);
        Map installNotes = getCoreInstallationInfo(hostName, portNumber, useSSL, bindDN, bindPwd,
                rootSuffix);
        if (installNotes == null) {
            return null;
        }

        String coreInstallHost = (String) installNotes.get("$HOST_NAME$");
        String coreInstallDomain = (String) installNotes.get("$DOMAIN_NAME$");
        Log.logDbg("Core is installed on " + coreInstallHost);
        // The install root is returned only when the recorded host resolves to this machine; a
        // core on another host gives null.
        if (LocalHostUtilities.isHostLocal(coreInstallHost, coreInstallDomain)) {
            String result = (String) installNotes.get("$INSTALL_ROOT$");
            if (result != null) {
                return new File(result);
            }
        }

        return null;
    }

    /*
     * Returns the fully qualified domain name for a previously installed core. If no core
     * installation is recorded, null is returned.
     */
    public String getCoreInstallHostFQDN(String rootSuffix) {
        Map installNotes = getCoreInstallationInfo(hostName, portNumber, useSSL, bindDN, bindPwd,
                rootSuffix);
        if ((installNotes != null) && (installNotes.get("$HOST_NAME$") != null)) {
            // $DOMAIN_NAME$ may be absent from the map, in which case null is passed as the
            // domain.
            String fqdn = LocalHostUtilities.constructFQDN((String) installNotes
                    .get("$HOST_NAME$"), (String) installNotes
                    .get("$DOMAIN_NAME$"));
            Log.logDbg("Core install FQDN is " + fqdn);
            return fqdn;
        } else {
            return null;
        }
    }

    /*
     * Returns true if the Directory Information Tree (DIT) that the core is expected to write
     * information to has been created. The method returns false if the directory tree does not
     * exists at all and it throws an exception if there was some other error (e.g. grants,
     * connection). Note that the DIT will exist even if the core is not completely installed.
     * @pre rootSuffix != null
     */
    public boolean isDITCreated(String rootSuffix) throws RegistryFacadeException {
        LDAPConnection ldc = null;

        Log.log("Examining the configuration directory to determine if core is partially installed"
                + " at " + rootSuffix);

        try {

            // If LDAP connection exception encountered, this connection is invalid
            ldc = WPSInstallLDAPOperations.getLDAPv3ConnectionToHost(hostName, portNumber, useSSL,
                    bindDN, bindPwd);

            // Only existence matters; read throws NO_SUCH_OBJECT when ou=1.1 is absent, and that
            // code alone maps to false.
            ldc.read("ou=1.1,ou=IdentitySynchronization,ou=Services," + rootSuffix);
        } catch (LDAPException ldapEx) {
            int code = ldapEx.getLDAPResultCode();
            if (code == LDAPException.NO_SUCH_OBJECT) {
                return false;
            } else {
                // Any other result code, including a failed connect or bind, becomes a
                // RegistryFacadeException instead of a false result.
                RegistryFacadeException rfe = new RegistryFacadeException(
                        ErrorID.REG_LDAP_EXCEPTION_1, new String[] { LDAPException
                                .errorCodeToString(code) });
                throw rfe;
            }
        } finally {
            WPSInstallLDAPOperations.closeConnection(ldc);
        }

        return true;
    }

    /**
     * This method determines if the DS plugin is already installed. We assume that if the entry
     * cn=pswsync,cn=plugins,cn=config exists, the plugin is already installed on the specified
     * directory server.
     * 
     * 
     * @param userName the bind DN for the connection to the directory server
     * @return true if the DS plugin is already installed.
     */
    public static boolean isPluginAlreadyInstalled(String host, int port, boolean isSecurePort,
            String userName, String password) {

        Log.logDbg("Checking to see if the DS plugin is already installed" + "\n\thost=" + host
                + "\n\tport=" + port + "\n\tsecurePort=" + isSecurePort + "\n\tusername="
                + userName);
        LDAPConnection ldc = null;
        try {
            ldc = WPSInstallLDAPOperations.getLDAPv3ConnectionToHost(host, port, isSecurePort,
                    userName, password);

            // The search is a base-scope search on the plugin entry, so at most one entry can come
            // back.
            LDAPSearchResults searchResults = ldc.search(DS_PLUGIN_DN, LDAPConnection.SCOPE_BASE,
                    "objectclass=*", null, false);

            // The first real LDAPEntry proves the plugin entry exists; non-entry elements are
            // skipped.
            while (searchResults.hasMoreElements()) {
                Object o = searchResults.nextElement();
                if (!(o instanceof LDAPEntry)) {
                    continue;
                }
                Log.log("The Directory Server Plugin is already installed.");
                return true;
            }
        } catch (LDAPException ldapEx) {
        	Log.log("The Directory Server Plugin is not already installed.");
        	
        } finally {
            WPSInstallLDAPOperations.closeConnection(ldc);
        }
        return false;
    }

    /**
     * Retrieve the ID of the subcomponent that is installed in the configuration directory (in its
     * DS plugin configuration).
     * 
     * @return the ID of the subcomponent, or "unknown" if it cannot be determined
     */
    public String getInstalledDSPluginSubcomponentID() {
        LDAPConnection ldc = null;
        try {
            ldc = WPSInstallLDAPOperations.getLDAPv3ConnectionToHost(hostName, portNumber, useSSL,
                    bindDN, bindPwd);

            // Reading a missing config entry throws, which leads to "unknown" below.
            LDAPEntry configEntry = ldc.read(DS_PLUGIN_CONFIG_DN,
                    new String[] { "subcomponentid" });
            LDAPAttribute subcIDAttr = configEntry.getAttribute("subcomponentid");
            if (subcIDAttr == null) {
                return "unknown";
            }
            String[] idArr = subcIDAttr.getStringValueArray();
            if (idArr == null || idArr.length <= 0) {
                return "unknown";
            } else {
                Log.logDbg("ID of installed plugin is " + idArr[0]);
                return idArr[0];
            }
        } catch (LDAPException e) {
            Log.logException("Could not retrieve the plugin's subcomponent ID", e);
            return "unknown";
        } finally {
            // This path disconnects directly and ignores disconnect failures, so the result above
            // is never replaced by a finally error.
            if (ldc != null) {
                try {
                    ldc.disconnect();
                } catch (LDAPException e) {
                    ;
                }

            }
        }
    }

    /**
     * This method uses the provided parameters to configure the specified
     * directory server on which the DS plugin is being installed.
     * The plugin is enabled on the directory by setting attribute "nsslapd-pluginenabled" in
     * DS_PLUGIN_DN.
     * <p>
     *
     * @param accessorHost the value for the "accessorHost" attribute in DS_PLUGIN_CONFIG_DN
     * @param accessorPort the value for the "accessorPort" attribute in DS_PLUGIN_CONFIG_DN
     * @param accessorUser the value for the "accessorUser" attribute in DS_PLUGIN_CONFIG_DN
     * @param accessorPwd the value for the "accessorPassword" attribute in DS_PLUGIN_CONFIG_DN
     * @param dsPlugin the DS plugin being installed, only logged here
     * @param sslOption the value for the "subcomponentSaintSSLOption" attribute in
     *            DS_PLUGIN_CONFIG_DN
     * @param subcomponentID the value for the "subcomponentid" attribute in DS_PLUGIN_CONFIG_DN
     * @param auditLogLevel the value for the "auditloglevel" attribute in DS_PLUGIN_CONFIG_DN
     * @param debugLogLevel the value for the "debugloglevel" attribute in DS_PLUGIN_CONFIG_DN
     *
     */
    public void uploadPluginConfiguration(String accessorHost, String accessorPort,
            String accessorUser, String accessorPwd, File dsPlugin,
            boolean sslOption, String subcomponentID, String auditLogLevel, String debugLogLevel)
            throws WPSyncException {

        LDAPConnection ldc = null;
        try {
            Log.logDbg("\n\taccessorHost=" + accessorHost 
                    + "\n\taccessorPort=" + accessorPort
                    + "\n\taccessorUser=" + accessorUser 
                    + "\n\tdsPlugin=" + FileUtils.getAbsolutePathSafely(dsPlugin)
                    + "\n\tsslOption=" + sslOption 
                    + "\n\tsubcomponentID=" + subcomponentID
                    + "\n\tauditLogLevel=" + auditLogLevel 
                    + "\n\tdebugLogLevel=" + debugLogLevel);
            // This is the only call that passes certDB and secModDB to the connection; they are
            // null when the six-argument constructor was used.
            ldc = WPSInstallLDAPOperations.getLDAPv3ConnectionToHost(
                    hostName,
                    portNumber,
                    useSSL,
                    bindDN,
                    bindPwd,
                    certDB,
                    secModDB, // the security module or DB to use
                    true);
            LDAPAttributeSet attrs;
            LDAPAttribute attr;
            LDAPEntry entry;

            // Remove existing Plugin Configuration if any
            deleteEntryIfPresent(ldc, DS_PLUGIN_CONFIG_DN);
            Log.logVerboseDbg("When uploading plugin configuration, enabling the DS-plugin");
            // REPLACE sets nsslapd-pluginenabled to "on" whatever its previous value, so repeated
            // runs give the same result. If the plugin entry is missing, this throws after the old
            // config has already been deleted, and no new config entry is added.
            ldc.modify(DS_PLUGIN_DN, ENABLE_PLUGIN_MOD);

            attrs = new LDAPAttributeSet();

            attr = new LDAPAttribute("objectclass", "extensibleObject");
            attrs.add(attr);

            attr = new LDAPAttribute("accessorhost", accessorHost);
            attrs.add(attr);

            attr = new LDAPAttribute("accessorport", accessorPort);
            attrs.add(attr);

            attr = new LDAPAttribute("accessoruser", accessorUser);
            attrs.add(attr);

            attr = new LDAPAttribute("accessorpassword", accessorPwd);
            attrs.add(attr);

            attr = new LDAPAttribute("auditloglevel", auditLogLevel);
            attrs.add(attr);

            attr = new LDAPAttribute("subcomponentid", subcomponentID);
            attrs.add(attr);

            // The boolean is stored as the string "true" or "false".
            attr = new LDAPAttribute("subcomponentsaintssloption");
            if (sslOption) {
                attr.addValue("true");
            } else {
                attr.addValue("false");
            }
            attrs.add(attr);

            attr = new LDAPAttribute("debugloglevel", debugLogLevel);
            attrs.add(attr);

            entry = new LDAPEntry(DS_PLUGIN_CONFIG_DN, attrs);
            Log.logVerboseDbg("When uploading plugin configuration, applying ldap add of entry="
                    + entry);
            // The add runs last, after the plugin has been enabled; a failure is reported with
            // host, port and the LDAP error text.
            ldc.add(entry);

        } catch (LDAPException ldapEx) {
            String message = LDAPException.errorCodeToString(ldapEx.getLDAPResultCode());
            WPSyncException wpsyncEx = new WPSyncException(
                    ErrorID.INSTALL_DSPLUGIN_UPLOAD_FAILED, new String[] { hostName,
                            Integer.toString(portNumber), message });
            throw wpsyncEx;
        } finally {
            WPSInstallLDAPOperations.closeConnection(ldc);
        }
    }

    /**
     * Returns true if the MQ credentials exist in the specified connID,
     * in the specified configuration directory server.
     */
    public boolean mqCredentialsExist(String connID, String rootSuffix)
            throws RegistryFacadeException {

        LDAPConnection ldc = null;
        Log.logDbg("Checking to see if the Message Queue credentials already exist for "
                + connID + " under " + rootSuffix);

        try {
            ldc = WPSInstallLDAPOperations.getLDAPv3ConnectionToHost(hostName, portNumber, useSSL,
                    bindDN, bindPwd);

            String mqCredsDN = "cn=" + connID + ","
                    + "ou=MessageQueueCredentials,ou=GlobalConfig,ou=1.1,"
                    + "ou=IdentitySynchronization,ou=Services" + "," + rootSuffix;
            // Only existence matters. A missing entry throws NO_SUCH_OBJECT, which gives false;
            // other codes raise a RegistryFacadeException.
            ldc.read(mqCredsDN);
            Log.log("The Message Queue credentials already exist for " + connID + " under "
                    + rootSuffix);
            return true;
        } catch (LDAPException ldapEx) {
            int code = ldapEx.getLDAPResultCode();
            if (code == LDAPException.NO_SUCH_OBJECT) {
                System.out.println(WPSPostInstall.getResourceString(
                        "SetupLDAP-mqcreds-donot-exist", new String[] { connID }));
                return false;
            } else {
                RegistryFacadeException rfe = new RegistryFacadeException(
                        ErrorID.REG_LDAP_EXCEPTION_1, new String[] { LDAPException
                                .errorCodeToString(code) });
                throw rfe;
            }
        } finally {
            WPSInstallLDAPOperations.closeConnection(ldc);
        }
    }

    // Checks whether the java has server option ....
    public static boolean validateJavaServerVersion(File javaExec) {
        Log.logDbg("Checking if Java has the server option.");
        String[] cmd = new String[2];
        cmd[0] = FileUtils.getAbsolutePathSafely(javaExec);
        // "-server" is run with no class name. Any non-empty output that does not start with
        // "Error" counts as support, including usage text.
        cmd[1] = "-server";
        String output = FileUtils.runCommandAndDisplayOutput(cmd);
        if ((null == output) || (output.trim().length() == 0) || (output.startsWith("Error"))) {
            Log.log("java -server option is not available.");
            return false;
        }
        Log.log("java -server option is available.");
        return true;
    }

    public static boolean isJavaVersionValid(File javaExe) {
        String[] verCmd = new String[2];
        verCmd[0] = FileUtils.getAbsolutePathSafely(javaExe);
        verCmd[1] = "-version";
        Log.logDbg("Checking the Java version");
        String output = FileUtils.runCommandAndDisplayOutput(verCmd);

        if ((null == output) || (output.trim().length() == 0)) {
            Log.log("The Java version is not valid because the version results are empty.");
            return false;
        }

        // The version is the text between the first pair of double quotes,
        // for example java version "1.4.2".

        String javaVer = output.substring(output.indexOf("\"") + 1);
        javaVer = javaVer.substring(0, javaVer.indexOf("\""));

        // The minimum version is passed first and the found version second.
        if ((null != javaVer)
                && Utils.javaVersionGreaterThanOrEqual(Utils.MIN_JAVA_VERSION_STRING, javaVer)) {
            return true;
        }
        Log.log("The Java version, " + javaVer + ", is not valid it must be at least "
                + Utils.MIN_JAVA_VERSION_STRING);
        return false;
    }

    /*
     * Removes the MQ credentials which correspond to the specified connection ID.
     * @pre connID != null
     * @pre hostName != null
     * @pre bindDN != null
     * @pre rootSuffix != null
     */
    public static void removeMQCredentials(String connID, String hostName, int portNo,
            boolean secure, String bindDN, String bindPwd, String rootSuffix)
            throws RegistryFacadeException {
        Log.logDbg("Removing MQ Credentials\n\tconnID=" + connID + "\n\thostName=" + hostName
                + "\n\tportNo=" + portNo + "\n\tsecure=" + secure + "\n\tbindDN=" + bindDN
                + "\n\trootSuffix=" + rootSuffix);
        LDAPConnection ldc = null;
        try {
            ldc = WPSInstallLDAPOperations.getLDAPv3ConnectionToHost(hostName, portNo, secure,
                    bindDN, bindPwd);
            String mqCredsDN = "cn=" + connID + ","
                    + "ou=MessageQueueCredentials,ou=GlobalConfig,ou=1.1,"
                    + "ou=IdentitySynchronization,ou=Services" + "," + rootSuffix;
            LDAPEntry entry = null;

            // A missing entry makes read throw NO_SUCH_OBJECT, so removal of absent credentials
            // goes through the catch and returns normally.
            entry = ldc.read(mqCredsDN);

            if (null != entry) {
                System.out.println(WPSPostInstall.getResourceString("SetupLDAP-removing-mq-creds",
                        new String[] { mqCredsDN }));
                ldc.delete(mqCredsDN);

            } else {
                System.out.println(WPSPostInstall.getResourceString(
                        "SetupLDAP-mqcreds-donot-exist", new String[] { connID }));
            }
        } catch (LDAPException ldapEx) {
            if (ldc != null) {
                try {
                    ldc.disconnect();
                } catch (LDAPException e) {
                    ;
                }
            }
            int code = ldapEx.getLDAPResultCode();
            // Absent credentials are not an error: the message is printed and the method returns
            // without throwing.
            if (code == LDAPException.NO_SUCH_OBJECT) {
                System.out.println(WPSPostInstall.getResourceString(
                        "SetupLDAP-mqcreds-donot-exist", new String[] { connID }));
                return;
            }
            // otherwise throw it
            RegistryFacadeException rfe = new RegistryFacadeException(
                    ErrorID.REG_LDAP_EXCEPTION_1, new String[] { LDAPException
                            .errorCodeToString(code) });
            throw rfe;
        } finally {
            WPSInstallLDAPOperations.closeConnection(ldc);
        }
    }

    /*
     * Method used to check whether particular port is in use or not.
     * @param port is the port for which we need to check whether it's in use or not.
     * @returns true indicating the port is available and not in use.
     */
    public static boolean isPortUnused(int port) {
        Log.logDbg("Checking to see if port " + port + " is in use.");
        // Zero and negative ports are reported as not unused; no socket is opened.
        if (port <= 0) {
            return false;
        }

        ServerSocket ss = null;
        Socket s = null;

        boolean inUse = false;

        if (port > 0) {
            try {
                // Check whether port is in use or not
                s = new Socket(InetAddress.getByName(null), port);
                inUse = true;
            } catch (IOException e) {
                // Port might be available (not used), try to open that
                try {
                    // The connect can also fail when nothing listens but the port is still taken,
                    // so binding a ServerSocket decides. A bind failure counts as in use.
                    ss = new ServerSocket(port);
                    inUse = false;
                } catch (IOException e1) {
                    // Port is in use
                    inUse = true;
                } finally {
                    // Just making sure that to release the port (if it's available)
                    if (ss != null) {
                        try {
                            // The probe socket is closed right away so that the check itself does
                            // not keep the port bound.
                            ss.close();
                        } catch (IOException e2) {
                            /* ignore. */}
                    }
                }
            } finally {
                // Just to release the temporary port used to open the
                // connection to server or none
                if (s != null) {
                    try {
                        s.close();
                    } catch (IOException e) {
                        /* ignore. */
                    }
                }
            }
        }

        Log.logDbg("Port " + port + " is " + (inUse ? "" : "NOT ") + "in use");
        return !inUse;
    }

    /*
     * Sets the core as installed in the configuration directory. This is done by placing key
     * installation attributes under the 1.1 node.
     */
    static void setCoreStatusToInstalled(PathManager pm, String localHostName,
            String localDomainName, String dirServerHostName, int dirPortNumber, boolean useSSL,
            String bindDN, String bindPassword, String rootSuffix) throws RegistryFacadeException {

        Log.logDbg("setting core install status\n\tlocalHostName=" + localHostName
                + "\n\tlocalDomainName=" + localDomainName + "\n\tdirServerHostName="
                + dirServerHostName + "\n\tdirPortNumber=" + dirPortNumber + "\n\tsecure="
                + useSSL + "\n\tbindDN=" + bindDN
                + "\n\trootSuffix=" + rootSuffix + "\n\tpm=" + pm);
        LDAPConnection ldc = null;
        try {
            ldc = WPSInstallLDAPOperations.getLDAPv3ConnectionToHost(dirServerHostName,
                    dirPortNumber, useSSL, bindDN, bindPassword);

            // Each value is key=value, for example "$HOST_NAME$=myhost"; getCoreInstallationInfo
            // splits them at the first '='. A path containing '=' stays intact because only the
            // first '=' separates.
            String[] attrValues = { "$HOST_NAME$" + "=" + localHostName,
                    "$DOMAIN_NAME$" + "=" + localDomainName,
                    "$ADMIN_SERVER_ROOT$" + "=" + pm.getAdminServerRoot(),
                    "$COMMON_CONFIG_ROOT$" + "=" + pm.getCommonConfigRoot(),
                    "$INSTALL_ROOT$" + "=" + pm.getInstallRoot(),
                    "$JAVA_HOME$" + "=" + pm.getJavaHome() };

            LDAPAttribute ldapAttr = new LDAPAttribute("iplanetkeyvalue", attrValues);

            Log.log("Saving core install locations in the configuration directory:");
            for (int k = 0; k < attrValues.length; k++) {
                Log.log("    " + attrValues[k]);
            }

            // ADD appends to existing iplanetkeyvalue values. If an identical value is already
            // present, the server rejects the modify and a RegistryFacadeException is thrown.
            LDAPModification mod = new LDAPModification(LDAPModification.ADD, ldapAttr);
            String dn = "ou=1.1,ou=IdentitySynchronization,ou=Services," + rootSuffix;
            Log
                    .logVerboseDbg("To set core status in the configuration directory at dn='" + dn
                            + "', applying mod=" + mod);

            ldc.modify(dn, mod);
        } catch (LDAPException ldapEx) {
            Log.logExceptionDbg(ldapEx);

            RegistryFacadeException rfe = new RegistryFacadeException(
                    ErrorID.REG_LDAP_EXCEPTION_1, new String[] { LDAPException
                            .errorCodeToString(ldapEx.getLDAPResultCode()) });
            throw rfe;
        } finally {
            WPSInstallLDAPOperations.closeConnection(ldc);
        }
    }

    /**
     * Every LDAPException from the delete is swallowed, not only a missing entry, so this method
     * never actually throws.
     */
    private static void deleteEntryIfPresent(LDAPConnection ldc, String dnString)
            throws LDAPException {

        try {
            ldc.delete(dnString);
            Log.logDbg("Entry '" + dnString + "' successfully removed");
        } catch (LDAPException e) {
            // ignore -- entry may not exist
        }
    }

}
