/*
 * Holds only constants and a few mutable static fields for the setup code. Most strings are key
 * names for installer inputs and options; the rest are display names, LDAP relative DNs, Windows
 * registry paths, Unix library paths, integer codes and header text blocks. BRAND_NAME,
 * PRODUCT_NAME and CURRENT_VERSION feed many of the other values through concatenation, so
 * changing one of them also changes the derived names, RDNs and registry keys. Fields built only
 * from literals are compile-time constants that Java copies into the classes that read them, so
 * those classes must be recompiled after an edit.
 */
package com.sun.directory.wps.setup;

/**
 * This class represent Identity Syncrhonization for Windows Install Constants.
 */

public class WPSInstallConstants {

    /**
     * The doubled backslashes are Java escapes, so the runtime string uses single backslashes as
     * registry path separators.
     */
    public static final String ADMIN_REGISTRY_KEY =
        "SOFTWARE\\Sun\\Administration\\5.2\\admin52-serv\\ConfigurationPath";
    public static final String ADMIN_SERVER_INSTALLED = "AdminServerInstalled";
    public static final String ADMIN_SERVER_INSTALL_DIR = "AdminServerInstallationDirectory";

    public static final String DSEE_INSTANCE = "dsInstance";
    public static final String ADMIN_PORT = "adminPort";
    public static final String DSSE_SECURED_PORT = "securedPort";
    public static final String ADMIN_SERVER_USER = "adminUserId";
    public static final String ADMIN_SERVER_PWD = "adminUserPwd";
    public static final String DSSE_INSTALLTION_DIR = "dsInstallationDir";
    public static final String BRAND_NAME = "Sun Java(TM) System";
    public static final String PRODUCT_NAME = "Identity Synchronization for Windows";
    public static final String AS_PRODUCT_NAME = "Sun Java(TM) System Administration Server";
    /**
     * Each space becomes an underscore, so "A B C" becomes "A_B_C". Because this calls
     * String.replace, it is not a compile-time constant and is computed when the class
     * initializes.
     */
    public static final String PRODUCT_NAME_FOR_LOG_FILE = PRODUCT_NAME.replace(' ', '_');
    /**
     * Brand and product are joined by one space. The registry keys further down reuse this value,
     * so a change to either part also moves those keys.
     */
    public static final String FULL_PRODUCT_NAME = BRAND_NAME + " " + PRODUCT_NAME;
    /**
     * Feeds both LDAP RDNs and the version registry key, so a new version value points those
     * lookups at a new subtree.
     */
    public static final String CURRENT_VERSION = "1.1";


    public static final String IDSYNC_CORE_SHORT = "Core";
    public static final String IDSYNC_CONNECTOR_SHORT = "Connector";
    public static final String IDSYNC_DS_SUBCOMPONENT_SHORT = "Directory Server Subcomponent";
    public static final String IDSYNC_NT_CONNECTOR_AND_SUBCOMPONENT_SHORT = "NT Connector and Subcomponents";
    /**
     * Each full component name is brand, product and short name, joined by single spaces.
     */
    public static final String IDSYNC_CORE = BRAND_NAME + " " + PRODUCT_NAME + " " + IDSYNC_CORE_SHORT;
    public static final String IDSYNC_CONNECTOR = BRAND_NAME + " " + PRODUCT_NAME + " " + IDSYNC_CONNECTOR_SHORT;
    public static final String IDSYNC_DS_SUBCOMPONENT =
        BRAND_NAME + " " + PRODUCT_NAME + " " + IDSYNC_DS_SUBCOMPONENT_SHORT;
    public static final String IDSYNC_NT_CONNECTOR_AND_SUBCOMPONENT =
        BRAND_NAME + " " + PRODUCT_NAME + " " + IDSYNC_NT_CONNECTOR_AND_SUBCOMPONENT_SHORT;
    /**
     * Data input
     */

    public static final String NETSCAPE_ROOT_DN = "o=Netscaperoot";

    public static final String INSTALL_SERVER_ROOT = "SERVER_ROOT";
    public static final String DIRSERVER_HOSTNAME = "dirserverHostName";
    public static final String MQ_ADMIN_USER_NAME = "MQAdminUserName";
    public static final String MQ_ADMIN_USER_PWD = "MQAdminUserPassword";
    public static final String LDAP_PREFIX = "ldap";
    public static final String LDAP_SSL_PREFIX = "ldaps";
    /**
     * Unlike its neighbours, this is an int rather than a key string.
     */
    public static final int LDAP_VERSION_ATTR = 3;

    // The Msg Queue credential RDN
    public static final String MQCREDENTIAL_RDN = "ou=MessageQueueCredentials,ou=GlobalConfig,ou="
                                                  + CURRENT_VERSION
                                                  + ",ou=IdentitySynchronization,ou=Services";
    /**
     * Evaluates to "ou=" + CURRENT_VERSION + ",ou=IdentitySynchronization,ou=Services".
     * MQCREDENTIAL_RDN is this same value with two more RDNs in front. Neither contains a root
     * suffix such as NETSCAPE_ROOT_DN.
     */
    public static final String IDSYNC_RDN = "ou=" + CURRENT_VERSION + ",ou=IdentitySynchronization,ou=Services";

    /**
     * The minimum versions use two formats: the admin server value has no separators, while the
     * other two are dotted.
     */
    public static final String MINIMUM_ADMIN_SERVER_VERSION = "522";
    public static final String MINIMUM_DS_VERSION = "6.0";
    public static final String MINIMUM_MESSAGE_QUEUE_VERSION = "3.6";

    /**
     * With String.matches, the leading and trailing ".*" let the whole input be any text
     * containing "admserv...jar". For "lib/admserv522.jar", group 1 is "522", which has the same
     * form as MINIMUM_ADMIN_SERVER_VERSION. The greedy group runs to the last ".jar". Without
     * DOTALL, "." does not cross line breaks.
     */
    public static final String ADMIN_SERVER_VERSION_REGEX_1 =
        ".*admserv(.+)\\.jar.*"; // for admin server version parsing
    public static final String SOLARIS9_VER = "5.9";

    /**
     * The jar paths append "/jss4.jar" with a forward slash, so they apply only to the Unix
     * layouts named.
     */
    public static final String SOLARIS_SECURITY_HOME = "/usr/share/lib/mps/secv1";
    public static final String SOLARIS_SECURITY_JSS_JAR = SOLARIS_SECURITY_HOME + "/jss4.jar";
    public static final String LINUX_SECURITY_HOME = "/opt/sun/private/share/lib";
    public static final String LINUX_SECURITY_JSS_JAR = LINUX_SECURITY_HOME + "/jss4.jar";

    public static final String WINDOWS = "Windows";
    /**
     * Java's os.name reports "SunOS" on Solaris and values beginning with "Windows" on Windows.
     */
    public static final String SOLARIS = "SunOS";

    // Product Types
    public static final int CORE = 1;
    /**
     * These product type codes run from 1 to 4 and are distinct, with WPSYNC_CORE_INSTALLED
     * continuing the sequence.
     */
    public static final int CONNECTOR = 2;
    public static final int SUBCOMPONENT = 3;
    public static final int WPSYNC_CORE_INSTALLED = 4;

    // Message Queue variables
    public static final String CENTRAL_LOGGER_ID = "clogger";
    public static final String SYSMGR_ID = "sysmgr";
    public static final String MQ_SSL_PWD = "MQSslPwd";
    public static final String MQ_PORT = "MQPort";
    public static final String MQ_SYS_MGR_UID = "MQSysMgrUID";
    public static final String MQ_SYS_MGR_PASSWORD = "MQSysMgrPassword";
    public static final String CR_SSL_PORT = "CR_SSL_PORT";
    public static final String MQ_INSTALL_DIR = "MQInstallDirectory";
    public static final String MQ_CONFIG_DIR = "MQConfigDirectory";
    public static final String MQ_ADMIN_USER = "administrator";
    /**
     * The default bind DN is a complete DN, unlike the relative RDNs above.
     */
    public static final String PLUGIN_DEFAULT_DN = "cn=Directory Manager";

    public static final String SELECTED_DIRSRC_LIST = "selectedDirectorySources";
    public static final String SELECTED_INSTALLED_DIRSRC_LIST = "selectedInstalledDirectorySources";

    public static final String ENCRYPTION_PASSWORD = "EncryptionPassword";

    /**
     * The trailing comma makes this a DN prefix that needs a suffix appended before it is a valid
     * DN. LDAP attribute names ignore case, so the uppercase "CN" matches "cn".
     */
    public static final String AD_CERT_BASEDN = "CN=Certification Authorities,CN=Public Key Services,CN=Services,";
    public static final String AD_CERT_ATTRIBUTE = "cacertificate";
    public static final String CONNECTOR_INSTALL = "Connector";
    public static final String SUBCOMPONENT_INSTALL = "Subcomponent";

    /**
     * The url of the directory server.
     */
    public static final String DS_PLUGIN_LDAP_URL = "dsPluginLDAPUrl";

    /**
     * The directory server port number (may be derived from LDAP_URL).
     */
    public static final String DS_PLUGIN_PORT = "dsPluginPort";

    /**
     * The flag to indicate whether plugin connection to directory uses SSL (may be derived from PLUGIN_LDAPURL).
     */
    public static final String DS_PLUGIN_SSL = "dsPluginSSL";

    /**
     * The dn used to bind to directory.
     */
    public static final String DS_PLUGIN_BIND_DN = "dsPluginBindDN";

    /**
     * The password used to authenticate the binddn.
     */
    public static final String DS_PLUGIN_BIND_PASSWORD = "dsPluginBindPwd";

    /**
     * The installation directory of the directory server.
     */
    public static final String DS_PLUGIN_SERVER_ROOT = "dsPluginServerRoot";

    /**
     * The base dn (of o=NetscapeRoot).
     */
    public static final String DS_PLUGIN_BASE = "DS_PLUGIN_BASE";

    /**
     * The name of the host on which DS plugin is installed.
     */
    public static final String DS_PLUGIN_DIRSERVER_HOSTNAME = "dsPluginDirServer";

    /* Variable DS_PLUGIN_SELECTED_HOST_TYPE is used for reading Directory Server Primary or Secondary Host Input */
    public static final String DS_PLUGIN_SELECTED_HOST_TYPE = "DS_PLUGIN_SELECTED_HOST_TYPE";
    /**
     * The primary and secondary host types are the strings "1" and "2", while HOST_ORDER_PRIMARY
     * is the int 1. The strings compare with equals, and the string "1" is not equal to the int 1.
     */
    public static final String DS_PLUGIN_HOST_TYPE_PRIMARY = "1";
    public static final String DS_PLUGIN_HOST_TYPE_SECONDARY = "2";
    public static final int HOST_ORDER_PRIMARY = 1;
    public static final String AD_CONNECTOR_TYPE = "AD";
    public static final String DS_CONNECTOR_TYPE = "DS";
    public static final String NT_CONNECTOR_TYPE = "NT";

    /**
     * Status codes are strings. Only "0" and "2" are defined here.
     */
    public static final String STATUS_SUCCESS = "0";
    public static final String STATUS_FAILURE_ADD_ROOTCA = "2";
    public static final String PROCESS_NAME = "process.name";

    // Host type
    public static final String HOST_TYPE_PRIMARY = "HOST_TYPE_PRIMARY";
    public static final String HOST_TYPE_FAILOVER = "HOST_TYPE_FAILOVER";
    public static final String HOST_TYPE_OTHER = "HOST_TYPE_OTHER";

    public static final String LOG_FILE_NAME = "LogFile";

    // Install option, Uninstall option ....
    public static final String IS_CORE_INSTALLED = "coreinstalled";
    public static final String OPTION_CORE_UNINSTALL = "uninstallCore";
    public static final String OPTION_CONNECTOR_UNINSTALL = "uninstallConnectorByDirSrcID";
    public static final String WATCHDOG_UNINSTALL = "watchdog";
    /**
     * INSTALLED and UNINSTALL are both "true", and the two "false" values are also equal, so a
     * stored value only has meaning together with the key it was stored under. Identical literals
     * are interned, so INSTALLED == UNINSTALL is also true.
     */
    public static final String INSTALLED="true";
    public static final String NOT_INSTALLED="false";
    public static final String UNINSTALL="true";
    public static final String DO_NOT_UNINSTALL="false";
    /**
     * These two marker values contain no spaces, unlike the display names above.
     */
    public static final String NO_CONNECTORS = "NO_CONNECTORS";
    public static final String NO_OC_CONNECTORS = "NO_OC_CONNECTORS";
    // Ldap bind rdn for connector user 
    public static final String CONNECTOR_USER_RDN="uid=PSWConnector";

    /*
     * Uninstall Variables
     */
    public static final String UNINSTALL_DS_PLUGIN = "uninstalldsplugin";

    /**
     * The uninstall option names use mixed conventions: lowercase strings here,
     * uppercase-with-underscores below.
     */
    public static final String UNINSTALL_NT_SUBCOMPONENTS = "uninstallntsubcomponents";

    public static final String UNINSTALL_CORE_CONNECTOR = "UNINSTALL_CORE_CONNECTOR";

    public static final String IMQ_HOSTNAME = "IMQ_HOSTNAME";
    public static final String UNINSTALL_PACKAGES = "UNINSTALL_PACKAGES";
    
    /**
     * "UTF-8" is a charset name that every Java platform supports, accepted by String.getBytes and
     * Charset.forName.
     */
    public static final String UTF8_ENCODING = "UTF-8";
    
    public static final String SERVER_JAVA_VERSION_ERROR = "Error";
    /**
     * SERVER_JVM is a key, and SERVER_JVM_USED and SERVER_JVM_NOT_USED are its two named values.
     */
    public static final String SERVER_JVM = "SERVER_JVM";
    public static final String SERVER_JVM_USED = "SERVER_JVM_USED";
    public static final String SERVER_JVM_NOT_USED = "SERVER_JVM_NOT_USED";
    
    /**
     * A wait length in seconds, not milliseconds.
     */
    public static final int SECONDS_TO_WAIT_FOR_CONNECTORS_TO_STOP = 30;
    
    // Watchdog process names
    public static final String SYSTEM_MANAGER_WATCHLIST_PROCESS_NAME = "System Manager";
    /**
     * These process labels contain spaces, unlike the short IDs "sysmgr" and "clogger" above.
     */
    public static final String CENTRAL_LOGGER_WATCHLIST_PROCESS_NAME = "Central Logger";
    
    /**
     * Minimal copy right notices
     */

    public static final String COPYRIGHT_MINI_PROPS = "#\n# Copyright 2004 Sun Microsystems, Inc. "
                                                      + "All rights reserved\n# Use is subject to "
                                                      + "license terms.\n#\n";

    public static final String COPYRIGHT_MINI_SH = "#\n# Copyright 2004 Sun Microsystems, Inc. "
                                                   + "All rights reserved\n# Use is subject to "
                                                   + "license terms.\n#\n";

    public static final String COPYRIGHT_MINI_BAT = "@REM //\n@REM // Copyright 2004 Sun Microsystems, Inc. "
                                                    + "All rights reserved\n@REM // Use is subject to "
                                                    + "license terms.\n@REM //\n";

    public static final String COPYRIGHT_MINI_XML = "<!--\n"
                                                    + "     Copyright 2004 Sun Microsystems, Inc. All rights reserved\n"
                                                    + "     Use is subject to license terms.\n"
                                                    + "-->\n";
    
    /* DS Administrator Group */
    public static final String ADMINISTRATOR_GRP = "cn=Administrators, cn=config";

    // Win Registry key names

    public static final String WINREGISTRY_COMPANY_KEY = "SOFTWARE\\Sun Microsystems";
    /**
     * Joining with "\\" gives the product key, then the version key, then the SaintParams subkey,
     * each nested under the one before.
     */
    public static final String WINREGISTRY_PRODUCT_KEY = "SOFTWARE\\Sun Microsystems\\" + FULL_PRODUCT_NAME;
    public static final String WINREGISTRY_PRODUCT_VERSION_KEY = WINREGISTRY_PRODUCT_KEY + "\\"
                                                                  + CURRENT_VERSION;
    public static final String WINREGISTRY_SAINT_PARAMS_KEY = WINREGISTRY_PRODUCT_VERSION_KEY + "\\"
                                                              + "SaintParams";

    /**
     * This is private, so the services root is only combined within this class. For example, the
     * watchdog parameters key is this root, FULL_PRODUCT_NAME and "\\Parameters".
     */
    private static final String WINREGISTRY_SERVICES_ROOT = "SYSTEM\\CurrentControlSet\\Services\\";
    public static final String WINREGISTRY_SERVICES_FOLDER = WINREGISTRY_SERVICES_ROOT + FULL_PRODUCT_NAME;
    public static final String WINREGISTRY_WATCHDOG_PARAMETERS_KEY = WINREGISTRY_SERVICES_FOLDER + "\\"
                                                                      + "Parameters";
    public static final String WINREGISTRY_WATCHDOG_IMAGEPATH_KEY = WINREGISTRY_SERVICES_FOLDER + "\\"
                                                                    + "ImagePath";
    /**
     * The change detector service name is BRAND_NAME plus " NT Change Detector", and its ImagePath
     * key sits directly under the services root.
     */
    public static final String WINREGISTRY_CD_SERVICENAME = BRAND_NAME + " " + "NT Change Detector";
    public static final String WINREGISTRY_CD_IMAGEPATH_KEY = WINREGISTRY_SERVICES_ROOT + WINREGISTRY_CD_SERVICENAME
                                                              + "\\ImagePath";
    /**
     * The full path is "SYSTEM\CurrentControlSet\CONTROL\LSA\Notification Packages". Registry key
     * names ignore case, so "CONTROL" and "Control" refer to the same key.
     */
    public static final String WINREGISTRY_NOTIFICATIONS_ROOT = "SYSTEM\\CurrentControlSet\\CONTROL\\LSA\\"
                                                                + "Notification Packages";
    public static final String WINREGISTRY_ENVIRONMENT_FOLDER = "SYSTEM\\CurrentControlSet\\Control\\Session Manager\\"
                                                                + "Environment";
    /*
     * Indicators standing in for null field values.
     */
    public static String ENV_NULL_INDICATOR = "<null>";
    /**
     * These two fields are not final, so any code can reassign them at runtime. The two spellings
     * differ, "<null>" and "(null)".
     */
    public static String ENV_NULL_INDICATOR_LIN = "(null)";

    /**
     * Holds six key names: five come from the constants above, and "ldapPasswd" is a literal with
     * no matching constant in this class. The array is public and not final, so its elements can
     * be changed.
     */
    public static String[] SECURE_FIELDS = { DS_PLUGIN_BIND_PASSWORD, ENCRYPTION_PASSWORD, MQ_ADMIN_USER_PWD,
                                            MQ_SSL_PWD, MQ_SYS_MGR_PASSWORD, "ldapPasswd" };

    /**
     * The name of an environment variable, readable with System.getenv.
     */
    public static final String DBG_ENV_VAR = "ISW_DEBUG_INSTALL";

}
