package com.sun.directory.wps.setup.util;

import com.sun.directory.wps.setup.Log;
import com.sun.directory.wps.util.StructuredProperties;
import com.sun.wizards.core.ArchiveReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * Manage paths for an installation of the system.
 */
public class PathManager implements Serializable {

    /** The key for the tag in path.properties which gives the host name of the machine. */
    public static final String HOST_NAME_KEY        = "$HOST_NAME$";

    /** 
     * The key for the tag in path.properties which gives the
     * System Manager instance name via a platform properties file.
     */
     public static final String ISW_INSTANCE_NAME = "$ISW_INSTANCE_NAME$";

    /** The key for the tag in path.properties which gives domain nameof the machine. */
    public static final String DOMAIN_NAME_KEY      = "$DOMAIN_NAME$";
    
    /** The key for the tag in path.properties which gives the root of the directory servers installation. */
    public static final String INSTALL_ROOT_KEY = "$INSTALL_ROOT$";
    
    /** The key for the tag in path.properties which gives the root of the common configuration directory. */
    public static final String COMMON_CONFIG_ROOT_KEY = "$COMMON_CONFIG_ROOT$";
    
    /** The key for the tag in path.properties which gives the root of the administration server directory. */
    public static final String ADMIN_SERVER_ROOT_KEY = "$ADMIN_SERVER_ROOT$";
    
    /** The key for the tag in path.properties which gives the home of java. */
    public static final String JAVA_HOME            = "$JAVA_HOME$";

    /** The key for the tag in path.properties which gives the home of message queue. */
    public static final String MQ_HOME              = "$IMQ_HOME$";

    /** The key for the tag in path.properties which gives the var home of message queue. */
    public static final String MQ_VARHOME           = "$IMQ_VARHOME$";
    
    /** The key for the tag in path.properties which gives the directory of the message queue instances. */
    public static final String MQ_INSTANCES_ROOT    = "$IMQ_INSTANCES_ROOT$";

    /** The key for the tag in path.properties which gives the directory of the single message queue instance. */
    public static final String MQ_INSTANCE_HOME     = "$IMQ_INSTANCE_DIR$";

    /** The key for the tag in path.properties which gives the root of the IdSync installation. */
    private static final String IDSYNC_ROOT = "$IDSYNC_ROOT$";
    
    /** The key for the tag in path.properties which gives the root of the IdSync configuration. */
    public static final String IDSYNC_CONFIG_ROOT = "$IDSYNC_CONFIG_ROOT$";

    /** The key for the tag in path.properties which gives the root of the IdSync resources. */
    public static final String RESOURCES_ROOT = "$RESOURCES_ROOT$";
    
    /** The key for the tag in path.properties which gives the folder containing shared libraries. */
    public static final String SHARE_LIB            = "$SHARE_LIB$";
    
    /** The key for the tag in path.properties which gives the folder containing the change detector. */
    private static final String CHANGE_DETECTOR_DIR = "$CHANGE_DETECTOR_DIR$";
    
    /** The key for the tag in path.properties which gives the base folder containing the ds plugin. */
    private static final String DS_PLUGIN_BASE = "ds.plugin.base";
    
    /** The key for the tag in path.properties which gives the suffix of the ds plugin. */
    private static final String DS_PLUGIN_SUFFIX = "ds.plugin.suffix";

    /** File name on disk to persist paths. */
    public static final String PERSIST_FILE_NAME = "paths.txt";

    /** Custom properties which this PathManager was initialized with. */
    private Properties mSettings = new Properties();

    /**
     * The path.properties defaults are static, so they are not part of the serialized state. They
     * are rebuilt from the bundle when the class loads.
     */
    private static StructuredProperties sDefaults;

    /**
     * Only registry subkeys under the MQ base key that look like version
     * numbers are kept.
     */
    private static final String MQ_VALID_REGISTRY_SUBKEY_REGEX= "[0-9\\.]*";


    /**
     * The prefix keys we might find.
     * These are used to decide which properties apply to this system.
     */
    private static final String[] VALID_KEY_PREFIXES = {
        "sym.platform.os.all.",
        "sym.platform.os.windowsall.",
        "sym.platform.os.windows.",
        "sym.platform.os.nt.",
        "sym.platform.os.solaris.",
        "sym.platform.os.solaris8.",
        "sym.platform.os.solaris9.",
        "sym.platform.os.linux.",
        "platform.os.all.",
        "platform.os.windowsall.",
        "platform.os.windows.",
        "platform.os.nt.",
        "platform.os.solaris.",
        "platform.os.solaris8.",
        "platform.os.solaris9.",
        "platform.os.linux",
};

    static  {
        // A missing "path" bundle throws MissingResourceException here, which makes class
        // initialization fail.
        ResourceBundle bundle = ResourceBundle.getBundle("path");

        sDefaults = new StructuredProperties(bundle);

        // Make sure all the properties have the expected prefix.

        checkAllProperties(sDefaults);
    }


    /**
     * Create a PathManager whose output will combine the specified
     * settings with default values specified in path.properties.
     *
     * @param settings Custom paths to use
     */
    public PathManager(Properties settings) {
        // The entries are copied, so later changes to the caller's Properties have no effect here.
        // A null argument throws NullPointerException from putAll.
        mSettings.putAll(settings);
    }


    /**
     * Get the local host name for the system.
     *
     * @return Local host name
     */
    public String getLocalHostName() {
        return getContentString(HOST_NAME_KEY);
    }

    /**
     * Get the System Manager instance name for the system.
     *
     * @return System Manager instance name
     */
    public String getIswInstanceName() {
        return getContentString(ISW_INSTANCE_NAME);
    }

    /**
     * Get the file representing the ds plugin directory.
     *
     * @return the base directory of the ds plugin
     */
    public File getDsPluginBase() {
        return getPackageContentFile(DS_PLUGIN_BASE);
    }


    /**
     * Get the file representing the ds plugin.
     *
     * @return the ds plugin file.
     */
    public File getDsPluginFile() {
        // The plugin file is the base directory joined with the suffix string taken as a child
        // name.
        return new File(getPackageContentFile(DS_PLUGIN_BASE), getContentString(DS_PLUGIN_SUFFIX));
    }


    /**
     * Get the file representing the installation root.
     *
     * @return root of the content for the installation
     */
    public File getInstallRoot() {
        return getPackageContentFile(INSTALL_ROOT_KEY);
    }

    
    /**
     * Get the file representing the instance root for IdSync.
     * 
     * @return root of the IdSync installation.
     */
    public File getIdsyncInstanceRoot() {
        return getPackageContentFile(IDSYNC_ROOT);
    }
    
    
    /**
     * Get the file representing the config root for IdSync.
     * 
     * @return root of the IdSync configuration.
     */
    public File getIdsyncConfigRoot() {
        return getPackageContentFile(IDSYNC_CONFIG_ROOT);
    }
    
    
    /**
     * Get the file representing the commonconfig root for IdSync.
     * 
     * @return root of the IdSync configuration.
     */
    public File getCommonConfigRoot() {
        return getPackageContentFile(COMMON_CONFIG_ROOT_KEY);
    }

    /**
     * Get the file representing the administration server root for IdSync.
     *
     * @return root of administration server.
     */
    public File getAdminServerRoot() {
        return getPackageContentFile(ADMIN_SERVER_ROOT_KEY);
    }

    
    /**
     * Get the file represenging the installation of message queue.
     *
     * @return root of the message queue software
     */
    public File getMqInstallRoot() {
        return getPackageContentFile(MQ_HOME);
    }


    /**
     * Get the file represenging the configuration of message queue.
     *
     * @return configuration root of the message queue software
     */
    public File getMqConfigRoot() {
        return getPackageContentFile(MQ_VARHOME);
    }


    /**
     * Get the file that represents the instances root of Mq.
     * 
     * @return The file representing the instances root
     */
    public File getMqInstancesRoot() {
        return getPackageContentFile(MQ_INSTANCES_ROOT);
    }
    
    
     /**
     * Get the file that represents the instances dir of Mq.
     * 
     * @return The file representing the instance dir
     */
    public File getMqInstanceDir() {
        return getPackageContentFile(MQ_INSTANCE_HOME);
    }


    /**
     * Get the broker service name.
     *
     * @return broker service name
     */
    public String getMqBrokerName() {
        return getContentString("$IMQ_BROKER_NAME$");
    }


    /**
     * Get the file that represents the broker daemon executable of Mq.
     *
     * @return The file representing the broker daemon executable
     */
    public File getMqBrokerd() {
        return getPackageContentFile("mq.imqbrokerd");
    }


    /**
     * Get the file that represents the password file of Mq.
     *
     * @return The file representing the password file
     */
    public File getMqPassfile() {
        return getPackageContentFile("mq.passfile");
    }


    /**
     * Get the file that represents the config properties of Mq.
     *
     * @return The file representing the config properties
     */
    public File getMqConfigProperties() {
        return getPackageContentFile("mq.config.properties");
    }


    /**
     * Get the file that represents the deafult properties of Mq.
     *
     * @return The file representing the default properties
     */
    public File getMqDefaultProperties() {
        return getPackageContentFile("mq.default.properties");
    }


    /**
     * Get the file that represents the Mq keystore.
     *
     * @return The file representing Mq keystore.
     */
    public File getMqKeystore() {
        return getPackageContentFile("mq.keystore");
    }


    /**
     * Get the file that represents the access control properties of Mq.
     *
     * @return The file representing the access control properties
     */
    public File getMqAccessControlProperties() {
        return getPackageContentFile("mq.accesscontrol.properties");
    }


    /**
     * Get the file that represents the Mq keytool.
     *
     * @return The file representing the keytool
     */
    public File getMqKeyTool() {
        return getPackageContentFile("mq.keytool");
    }


    /**
     * Get the file that represents the executable that configures message queue.
     *
     * @return The file representing the config script
     */
    public File getMqCmd() {
        return getPackageContentFile("mq.imqcmd");
    }


    /**
     * Get the file that represents the administrator script.
     *
     * @return the imqsvcadmin script
     */
    public File getMqSvcAdmin() {
        return getPackageContentFile("mq.imqsvcadmin");
    }


    /**
     * Get the file that represents the imq config file.
     *
     * @return the imq Brokerd Conf
     */
    public File getMqEtcBrokerdConf() {
        return getPackageContentFile("mq.etc.imqbrokerd.conf");
    }


    /**
     * Get the file that represents the imq init.d file to start and stop mq.
     *
     * @return the mq script
     */
    public File getMqEtcInitdImqScript() {
        return getPackageContentFile("mq.etc.init.d.imq");
    }

    /**
     * Get the file that represents the mq enterprise license.
     * @return the mq enterprise license file
     */
    public File getMqEnterpriseLicense() {
        return getPackageContentFile("mq.enterprise.license.file");
    }

    /**
     * Get the file that represents the pkgparam command.
     * @return the pkgparam command
     */
    public File getPkgParamCommand() {
        return getPackageContentFile("mq.pkgparam.command");
    }


    /**
     * Get the package name of the installed broker whose version we want
     * to check.
     * This value will be passed as a parameter to pkgparam command.
     *
     * @return package name of broker installed software.
     */
    public String getMqBrokerVersionPkg() {
        return getContentString("mq.pkgparam.broker.pkg");
    }


    /**
     * Get the package name of the installed client whose version we want
     * to check.
     * This value will be passed as a parameter to pkgparam command.
     *
     * @return package name of client installed software.
     */
    public String getMqClientVersionPkg() {
        return getContentString("mq.pkgparam.client.pkg");
    }


    /**
     * Get the version parameter to pkgparam command.
     * @return version parameter to pkgparam command.
     */
    public String getMqVersionParam() {
        return getContentString("mq.pkgparam.version.param");
    }


    /**
     * Get the file that represents the etc init.d template.
     *
     * @return the etc init.d template
     */
    public File getIdsyncEtcInitdTemplate() {
        return getPackageContentFile("etc.init.d.isw.template");
    }


    /**
     * Get the file that represents the etc init.d script.
     *
     * @return the etc init.d script
     */
    public File getIdsyncEtcInitd() {
        return getPackageContentFile("etc.init.d.isw");
    }
      

    /**
     * Get the file that represents the etc rc.start script.
     * 
     * @return the etc rc.start script
     */
    public File getIdsyncEtcRcStart() {
        return getPackageContentFile("etc.rc.start");
    }
    
    
    /** 
     * Get the file that represents the etc rc.kill script.
     * 
     * @return the etc rc.kill script
     */
    public File getIdsyncEtcRcKill() {
        return getPackageContentFile("etc.rc.kill");
    }

    /**
     * Get the file for the java home.
     * 
     * @return the java home
     */
    public File getJavaHome() {
        return getPackageContentFile(JAVA_HOME);
    }


    /**
     * Returns if the passed in directory is a JDK directory.
     *
     * @param  javaDir  Java home directory
     * @return boolean True/False 
     */
    public boolean isJDKDirectory(File javaDir) {
        // Only checks that javaDir/jre/bin exists. For example, "/opt/jdk" is accepted when
        // "/opt/jdk/jre/bin" is present, while a home with bin directly under it is rejected.
        File jreDir = new File(javaDir, "jre");
        File binDir = new File(jreDir, "bin");
        return binDir.exists();
    }

    /** 
     * Get the file for the IdSync resources dir.
     * @return the IdSync resources dir
     */
    public File getIdSyncResourcesDir() {
        return getPackageContentFile(RESOURCES_ROOT);
    }

    /**
     * 
     * @return the shared lib dir
     */
    public File getSharedLibDir() {
        return getPackageContentFile(SHARE_LIB);
    }
    
    /**
     * Get the lib dir for JSS.
     * @return dir for JSS
     */
    public File getJssLibDir() {
        return getPackageContentFile("jss.lib");
    }


    /**
     * Get the lib dir for NSS.
     * @return dir for NSS
     */
    public File getNssLibDir() {
        return getPackageContentFile("nss.lib");
    }


    /**
     * Get the lib dir for Apache xerces.
     * @return dir for xerces
     */
    public File getXercesLibDir() {
        return getPackageContentFile("xerces.lib");
    }


    /**
     * Get a JDK component, falling back to the JRE one if the JDK one does not exist.
     * @param suffix Java suffix
     */
    private File getJavaComponent(String suffix) throws FileNotFoundException {
        // The JDK location is preferred, and the JRE location is used only when the JDK path does
        // not exist on disk.
        File result = getPackageContentFile("java.jdk." + suffix);

        if (!result.exists()) {
            result = getPackageContentFile("java.jre." + suffix);
        }

        // Throws when neither the JDK nor the JRE path exists, so callers never get a missing
        // component back.
        if (!result.exists()) {
            throw new FileNotFoundException("No java.jdk." + suffix + " or java.jre." + suffix);
        }

        return result;
    }


    /**
     * Get the executable for JDK.
     * @return the executable for JDK
     */
    public File getJavaExe() throws FileNotFoundException {
        return getJavaComponent("exe");
    }


    /**
     * Get the lib dir for JDK.
     * @return the lib dir for JDK
     */
    public File getJavaLibDir() throws FileNotFoundException {
        return getJavaComponent("lib");
    }


    /**
     * Get the lib.ext dir for JDK.
     * @return the lib.ext dir for JDK
     */
    public File getJavaLibExtDir() throws FileNotFoundException {
        return getJavaComponent("lib.ext");
    }


    /**
     * Get the IdSync logs dir.
     * @return the logs dir
     */
    public File getIdsyncLogsDir() {
        return getPackageContentFile("commonconfig.logs");
    }


    /**
     * Get the common configuration etc dir.
     **/
    public File getIdsyncEtcDir() {
        return getPackageContentFile("commonconfig.etc");
    }


    /**
     * Get the common configuration persist dir.
     **/
    public File getIdsyncPersistDir() {
        return getPackageContentFile("commonconfig.persist");
    }


    /**
     * Get the common IdSync lib dir.
     * @return lib dir
     */
    public File getLibDir() {
        return getPackageContentFile("common");
    }


    /**
     * Get the file representing the log configuration file.
     * @return log.properties file
     */
    public File getLogProperties() {
        return getPackageContentFile("log.properties");
    }


    /**
     * Get the file representing the central log configuration file.
     * @return centrallog.properties file
     */
    public File getCentralLogProperties() {
        return getPackageContentFile("centrallog.properties");
    }


    /**
     * Get the file representing the console log configuration file.
     * @return consolelog.properties file
     */
    public File getConsoleLogProperties() {
        return getPackageContentFile("consolelog.properties");
    }


    /**
     * Get the file that represents the platform watchdog executable.
     * @return a File representing the watchdog executable
     */
    public File getWatchdogExe() {
        return getPackageContentFile("watchdog.exe");
    }


    /**
     * Get the content that represents the watchdog service name.
     * @return a String with the watchdog service name
     */
    public String getWatchdogServiceName() {
        return getContentString("watchdog.service.name");
    }


    /**
     * Get the content that represents the change detector name.
     * @return a String with change detector name
     */
    public String getChangeDetectorServiceName() {
        return getContentString("change.detector.service.name");
    }


    /**
     * Get the file that represents the watchdog start script.
     * @return a File representing the watchdog start script
     */
    public File getWatchdogStartScript() {
        return getPackageContentFile("watchdog.start.script");
    }


    /**
     * Get the file that represents the watchdog stop script.
     * @return a File representing the watchdog stop script
     */
    public File getWatchdogStopScript() {
        return getPackageContentFile("watchdog.stop.script");
    }


    /**
     * Get the file that represents the run uninstaller script.
     * @return a File representing the run uninstaller script
     */
    public File getRunUninstallerScript() {
        return getPackageContentFile("run.uninstaller.script");
    }


    /**
     * Get the file that represents the CLI script.
     * @return a File representing the CLI script
     */
    public File getCliScript() {
        return getPackageContentFile("cli.script");
    }


    /**
     * Get the file that represents the console start script.
     * @return a File representing the console start script
     */
    public File getStartConsole() {
        return getPackageContentFile("console");
    }


    /**
     * Get the file that represents the change detector executable.
     * @return a File representing the change detector executable
     */
    public File getChangeDetectorExe() {
        return getPackageContentFile("change.detector.exe");
    }


    /**
     * Get the file that represents the platform dll registrar executable.
     * @return a File representing the dll registrar executable
     */
    public File getDllRegistrarExe() {
        return getPackageContentFile("registrar.exe");
    }


    /**
     * Get the file that represents the change detector start script.
     * @return a File representing the change detector start script
     */
    public File getChangeDetectorStartScript() {
        return getPackageContentFile("change.detector.start.script");
    }


    /**
     * Get the file that represents the change detector stop script.
     * @return a File representing the change detector stop script
     */
    public File getChangeDetectorStopScript() {
        return getPackageContentFile("change.detector.stop.script");
    }


    /**
     * Get the change detector install dir.
     * @return Change Detector install dir
     */
    public File getChangeDetectorDir() {
        return getPackageContentFile(CHANGE_DETECTOR_DIR);
    }


    /**
     * Get the temp dir for the password filter DLL.
     * @return temporary directory for password filter
     */
    public File getPasswordFilterDLLTempDir() {
        return getPackageContentFile("password.filter.dll.temp.dir");
    }


    /**
     * Get the name of the InitParams file.
     * @return name for InitParams file
     */
    private String getConnectorAgentInitParamsName() {
        return getContentString("connector.agent.params.name");
    }

    /**
     * Get the connector agent init params for specific connector .
     * @param   connectorID    Connector's ID
     * @return connector agent init params
     */
    public File getConnectorAgentInitParams(String connectorID) {
        // The init params file lives in the connector's own resources directory, with a file name
        // taken from path.properties.
        return new File(getConnectorResourcesDirectory(connectorID),
                        getConnectorAgentInitParamsName());
    }

    //Packages
    public File getCommonPackageDir() {
        return getPackageContentFile("common");
    }


    public File getCorePackageDir() {
        return getPackageContentFile("core");
    }


    public File getBerkeleyDBPackageDir() {
        return getPackageContentFile("berkeleydb");
    }


    public File getUserMessagesPackageDir() {
        return getPackageContentFile("usermessages");
    }


    public File getRootConfigDir() {
        return getPackageContentFile("rootconfig");
    }


    public File getCommonConfigPackageBinDir() {
        return getPackageContentFile("commonconfig.bin");
    }


    public File getCommonConfigPackageBinenvDir() {
        return getPackageContentFile("commonconfig.binenv");
    }


    public File getCommonConfigBinEnvScript() {
        return getPackageContentFile("commonconfig.cli.env");
    }


    public File getCommonConfigPackageResourcesDir() {
        return getPackageContentFile("commonconfig.resources");
    }


    public File getCoreConfigPackageResourcesDir() {
        return getPackageContentFile("coreconfig.resources");
    }


    public File getCoreConfigPackageSamplesDir() {
        return getPackageContentFile("coreconfig.samples");
    }


    public File getCoreConfigPackageLDIFDir() {
        return getPackageContentFile("coreconfig.ldif");
    }


    public File getDSPluginPackageLibDir() {
        return getPackageContentFile("dsplugin.lib");
    }


    public File getDSPluginPackageBinDir() {
        return getPackageContentFile("dsplugin.bin");
    }


    public File getConsolePackageServletsDir() {
        return getPackageContentFile("console.servlets");
    }


    public File getConsolePackageJarsDir() {
        return getPackageContentFile("console.jars");
    }


    public File getConsoleHelpRootDir() {
        return getPackageContentFile("consolehelp.root");
    }


    public File getConsoleHelpContentDir() {
        return getPackageContentFile("consolehelp.content");
    }


    public File getNTSubcomponentdir() {
        return getPackageContentFile("ntsubcomponent");
    }


    public File getWatchList() {
        return getPackageContentFile("watchlist");
    }


    //Connectors
    public File[] getAllConnectorDirectories(String connectorID) {
        // The order is resources, logs, etc, persist. Callers that index into this array depend on
        // it.
        return new File[] {
            getConnectorResourcesDirectory(connectorID),
            getConnectorLogDirectory(connectorID),
            getConnectorEtcDirectory(connectorID),
            getConnectorPersistDirectory(connectorID)
        };
    }

    
    public File getConnectorResourcesDirectory(String connectorID) {
        return getComponentSubDirectory(getConnectorsResourcesDirectory(), connectorID);
    }


    private File getConnectorsResourcesDirectory() {
        return getPackageContentFile("connector.resources");
    }

    public File getConnectorEtcDirectory(String connectorID) {
        return getComponentSubDirectory(getIdsyncEtcDir(), connectorID);
    }

    public File getSystemManagerEtcDirectory() {
        // The System Manager shares the common etc directory, with its own subdirectory named by
        // subdir.sysmgr.
        return getComponentSubDirectory(getIdsyncEtcDir(), getContentString("subdir.sysmgr"));
    }

    /**
     * replaceFirst takes a regular expression and changes only the first match. "CNN12" becomes
     * "ADP12", and an ID without "CNN" is returned unchanged.
     */
    private String getAdapterId(String connectorID) {
        return connectorID.replaceFirst("CNN", "ADP");
    }

    /**
     * Unlike the other connector directories, the persist directory is named by the adapter ID,
     * not the connector ID.
     */
    public File getConnectorPersistDirectory(String connectorID) {
        return getComponentSubDirectory(getIdsyncPersistDir(), getAdapterId(connectorID));
    }

    public File getConnectorLogDirectory(String connectorID) {
        return getComponentLogDirectory(connectorID);
    }

    public File getSubcomponentLogDirectory(String subcomponentID) {
        return getComponentLogDirectory(subcomponentID);
    }

    public File getCentralLoggerLocalLogDirectory(String centralLoggerID) {
        return getComponentLogDirectory(centralLoggerID);
    }
    
    public File getSystemManagerLogDir() {
        return getComponentLogDirectory(getContentString("subdir.sysmgr"));
    }
    
    public File getCentralLogDir() {
        return getComponentLogDirectory(getContentString("subdir.central"));
    }
    
    public File getCLILogDir() {
        return getComponentLogDirectory(getContentString("subdir.cli"));
    }

    public File getWatchdogLogDir() {
        return getComponentLogDirectory(getContentString("subdir.watchdog"));
    }
    
    /**
     * All component log directories sit directly under the common logs directory, named by the
     * component ID.
     */
    private File getComponentLogDirectory(String componentID) {
        return getComponentSubDirectory(getIdsyncLogsDir(), componentID);
    }


    /**
     * new File(parent, child) joins the names without checking that the directory exists.
     */
    private File getComponentSubDirectory(File baseDirectory, String subDirectory) {
        return new File(baseDirectory, subDirectory);
    }


    /**
     * Get the NT password filter dll install dir.
     * @return NT password filter dll install dir
     */
    public File getNTPasswordFilterDLLDir() {
        // Attaches the platform toolkit before asking it for the library directory.
        ArchiveReader.systemInterface.getPlatformToolkit().attach();
        File pfDLLDestDir = new File(ArchiveReader.systemInterface.
                getPlatformToolkit().getLibraryDirectory());

        Log.logDbg("NT password filter dll directory is " + pfDLLDestDir.getAbsolutePath());
        return pfDLLDestDir;
    }


    private String getMQWindowsRegistryBaseKey() {
        return getContentString("mq.windows.registry.base.folder");
    }

    /**
     * Filters the list in place through its own iterator, which avoids
     * ConcurrentModificationException. The list must support remove, and every element must be a
     * String or the cast fails.
     */
    private void keepOnlyStringsMatchingRegEx(List listOfStrings, String regex) {
        Log.logDbg("Keeping only strings that match " + regex
                  + " in list " + listOfStrings);

        ListIterator listIter = listOfStrings.listIterator();
        while (listIter.hasNext()) {
            String str = (String)listIter.next();
            if (str.matches(regex)) {
                Log.logDbg("Keeping " + str);
            } else {
                Log.logDbg("Discarding " + str + " because it does not match " + regex);
                listIter.remove();
            }
        }

        Log.logDbg("Kept only strings that match " + regex
                  + " in list " + listOfStrings);
    }


    public String getMQVersionFromWindowsRegistry() {
        ArchiveReader.systemInterface.getPlatformToolkit().attach();

        String baseKey = getMQWindowsRegistryBaseKey();
        String[] subKeys = ArchiveReader.systemInterface.getRegistryFolders(0, baseKey);
        // A null folder list is treated as empty, so the method falls through to the "not found"
        // return below.
        if (subKeys == null) {
            subKeys = new String[0];
        }
        // The registry result is wrapped in a Vector because Arrays.asList is fixed-size. The
        // iterator remove in keepOnlyStringsMatchingRegEx would throw
        // UnsupportedOperationException on it.
        List versionKeys = new Vector(Arrays.asList(subKeys));

        Log.logDbg("Retrieved MQ version keys: " + versionKeys);

        // String.matches must match the whole subkey, so "4.1" is kept and "4.1 beta" is dropped.
        // The pattern also accepts an empty subkey name.
        keepOnlyStringsMatchingRegEx(versionKeys, MQ_VALID_REGISTRY_SUBKEY_REGEX);

        Log.logDbg("Filtered version keys: " + versionKeys);

        // Returns null when no subkey looks like a version. Both callers below pass this null on.
        if (versionKeys.isEmpty()) {
            Log.logDbg("Could not find the MQ version.");
            return null;
        }

        // Keys are compared as strings, character by character. Sorting and reversing puts the
        // greatest one first, and that one is returned.
        Collections.sort(versionKeys);
        Collections.reverse(versionKeys);
        String version = (String)versionKeys.get(0);

        Log.logDbg("The Message Queue version is " + version);
        return version;
    }

    private String getMQInstallPathKeyFromWindowsRegistry() {
        String mqVersion = getMQVersionFromWindowsRegistry();
        
        if (mqVersion == null) {
            Log.logDbg("Returning null because the MQ version could not be found.");
            return null;
        }
        
        String baseKey = getMQWindowsRegistryBaseKey();
        // Builds the registry path as base, version and value name, joined by backslashes. For
        // example, base "B", version "4.1" and name "P" give "B\4.1\P".
        return baseKey + "\\" + mqVersion + "\\" + getContentString("mq.windows.registry.key.install.path");
    }
    

    public String getMQInstallPathOnWindows() {
        String mqInstallPathRegistryKey = getMQInstallPathKeyFromWindowsRegistry();
        
        if (mqInstallPathRegistryKey == null) {
            Log.logDbg("Returning null because the MQ registry key could not be found.");
            return null;
        }

        // The platform toolkit is attached before each registry read, as every method in this
        // class that uses it does.
        ArchiveReader.systemInterface.getPlatformToolkit().attach();
        // This reads the key built above. The version lookup also queried the registry, so two
        // separate registry reads happen per call.
        String installPath = ArchiveReader.systemInterface.getRegistryValue(0, mqInstallPathRegistryKey);

        Log.logDbg("The install path for MQ in the registry is " + installPath);
        
        return installPath;
    }
    
       /**
     * Get the NT password filter dll path.
     * @return full path to NT password filter dll
     */
    public File getPasswordFilterDLLDestination() {
        // The directory comes from the platform toolkit, not path.properties. Only the file name
        // is configurable.
        File pfDLL = new File(getNTPasswordFilterDLLDir(), getContentString("password.filter.dll.name"));

        Log.logDbg("Full path for NT password filter dll is " + pfDLL);
        return pfDLL;
    }


    /**
     * Get the DLL file name without the .dll extension.
     * @return Password filter name without .dll
     */
    public String getPasswordFilterNameWithoutSuffix() {
        return getContentString("password.filter.dll.suffixless.name");
    }


    public String getWindowsRegistryUninstallKeyName() {
        return getContentString("registry.uninstall.key");
    }


    public String getWindowsRegistryUninstallValue() {
        // The path is wrapped in double quotes so that a path containing spaces stays one token.
        // For example, C:\Program Files\x becomes "C:\Program Files\x".
        return "\"" + getPackageContentFile("registry.uninstall.value").getAbsolutePath() + "\"";
    }

    /**
     * Return a file or directory based on the content identifier and OS type.
     * Values can be overridden for the platform in path.properties, or
     * from the settings provided to the constructor.
     * Overriding can only be used if the original property started with the
     * appropriate prefix, like "platform.os.solaris" or "platform.os.all", etc.
     *
     * @param  contentIdentifier
     * @return File representing the content identifier
     */
    public File getPackageContentFile(String contentIdentifier) {
        // No check is made that the file exists. The result is null when the key does not resolve,
        // for example on an unrecognized platform.
        String pathString = getContentString(contentIdentifier);
        File result = null;
        if (pathString != null) {
            result = new File(pathString);
        }
        Log.logVerboseDbg("getPackageContentFile( " + contentIdentifier + " ) returning " + result);
        return result;
    }


    /**
     * Return a String based on the content identifier and OS type.
     * @param  contentIdentifier
     * @return String representing the content identifier
     */
    public String getContentString(String contentIdentifier) {
        // Resolves a key in three layers, and later layers win because each putAll overwrites
        // equal keys. First come the platform sections, from generic to specific. Then come the
        // "sym." sections, again generic to specific. Last come the caller's settings. The result
        // is null for every key when the platform is not recognized, so every getter in this class
        // returns null on such a system.
        String[] prefixStrings = getPrefixString();
        if (prefixStrings == null) {
            return null;
        }
        // Prefixes are applied in the order getPrefixString returns them. For example, a key set
        // in both the platform.os.all and platform.os.solaris9 sections resolves to the solaris9
        // value on Solaris 5.9.
        StructuredProperties platformProperties = new StructuredProperties();
        for (int i = 0; i < prefixStrings.length; ++i) {
            platformProperties.putAll(sDefaults.getSection(prefixStrings[i]));

        }

        // Symbol values come from the "sym."-prefixed sections. For example, the prefix
        // platform.os.linux reads the section sym.platform.os.linux.
        StructuredProperties substitutionValues = new StructuredProperties();
        for (int i = 0; i < prefixStrings.length; ++i) {
            substitutionValues.putAll(sDefaults.getSection("sym." + prefixStrings[i]));

        }
        // You can always override things.
        substitutionValues.putAll(mSettings);

        // The symbols are also copied into the content properties, so a symbol key such as
        // HOST_NAME_KEY can be asked for directly. A custom setting with a content key's name
        // replaces that content value as well.
        platformProperties.putAll(substitutionValues);

		// Substitution happens after all layers are merged. A symbol overridden in mSettings
		// therefore changes every path built from it.
		platformProperties = platformProperties.substituteSymbols(substitutionValues);

        String result = platformProperties.getStringProperty(contentIdentifier);
        Log.logVerboseDbg("getContentString( " + contentIdentifier + " ) returning " + result);
        return result;
    }


    /**
     * Write out the overrides to the given file.
     *
     * @param  f  File handle to write properties out to.
     * @throws IOException
     */
    public void writeProperties(File f) throws IOException {
        FileOutputStream fo = new FileOutputStream(f);
        try {
            // The fixed header is written as raw bytes before store. store then adds its own
            // comment line for the empty comment and a timestamp line below it.
            fo.write(("#\n"
                      + "# Copyright 2004 Example Vendor Corp. All rights reserved\n"
                      + "# Use is subject to license terms.\n"
                      + "#\n").getBytes());
            // Only the custom settings are persisted, never the path.properties defaults. Reading
            // the file back therefore restores only the overrides.
            mSettings.store(fo, "");
        } finally {
            // The stream is closed even when a write fails. The target file is truncated when it
            // is opened, so a failed write can leave it partial.
            fo.close();
        }
    }


    /**
     * Read in properties from the specified file,
     * and override the existing overrides with these settings.
     *
     * @param f File to read the PathManager overrides from
     * @throws IOException
     */
    public void readProperties(File f) throws IOException {
        // Properties are loaded into a temporary object first. A load that fails leaves mSettings
        // untouched.
        Properties p = new Properties();
        FileInputStream in = new FileInputStream(f);
        try {
            p.load(in);
        } finally {
            in.close();
        }
        // Merges rather than replaces. Keys in the file override current settings, and keys absent
        // from the file keep their current values.
        mSettings.putAll(p);
    }


    /**
     * Return a copy of the custom properties provided by the caller in the constructor,
     * or read in from a file using readProperties.
     *
     * @return New properties, enumerating the settings specified by the user.
     */
    public Properties copyBaseSettings() {
        // Returns a new Properties object, so changes by the caller do not alter this manager's
        // settings.
        Properties result = new Properties();
        result.putAll(mSettings);
        return result;
    }


    public String toString() {
        // Formats a copy of the settings.
        return super.toString() + ": \n" +
               InstallerLogUtilities.mapToMultiLineString(copyBaseSettings(), "\t\t");
    }


    public String toStringVerbose() {
        // Formats mSettings itself rather than a copy, and puts no line break after the colon.
        return super.toString() + ": " +
               InstallerLogUtilities.mapToMultiLineString(mSettings, "\t\t");
    }

    /**
     * Answer if the given property key has a valid prefix or not.
     */
    private static boolean propertyKeyHasValidPrefix(String key) {
        // Uses a plain prefix test with startsWith. The first listed prefix that matches ends the
        // search.
        for (int i = 0; i < VALID_KEY_PREFIXES.length; ++i) {
            String validKeyPrefix = VALID_KEY_PREFIXES[i];

            if (key.startsWith(validKeyPrefix)) {
                return true;
            }
        }

        return false;
    }


    /**
     * Make sure all the given keys have a valid prefix so they don't get skipped.
     */
    private static void checkAllProperties(Properties props) {
        // Runs once during class initialization over every key in path.properties. Keys without a
        // listed prefix are never read by getContentString.
        Iterator keyIter = props.keySet().iterator();
        while (keyIter.hasNext()) {
            String key = (String)keyIter.next();

            if (!propertyKeyHasValidPrefix(key)) {
                Log.log("\n\n\n\nERROR ERROR ERROR ERROR!!!!!!!!!  "
                        + key
                        + " in path.properties has an invalid prefix.\n\n\n\n");

                // The 20-second pause happens only when debugging is enabled. An interrupt ends it
                // early and is ignored.
                if (Log.isDebuggingEnabled()) {
                    // Sleep for 20 seconds.

                    try {
                        Thread.sleep(20 * 1000);
                    } catch (InterruptedException e) {}
                }
                // The condition is always false at this point, so this fails only when assertions
                // are enabled. Otherwise loading continues after the log message.
                assert propertyKeyHasValidPrefix(key) : key + " does not have a valid prefix.";
            }
        }
    }

    /**
     * Determine the sequence of keys within path.properties which should be consulted
     * to determine the values of each environment variable.  The keys for more generic
     * descriptions (like os.all) come first, then keys for more specific platforms
     * (like os.linux), if the system is a Linux.
     *
     * The sequence of keys returned applies to a given platform.
     * This informs the pathmanager to ignore properties which don't 
     * apply to this platform so don't result in any side-effects.
     * As long as properties keys start with the prefix for
     * a different type of platform, they are ignored by this pathmanager.
     *
     * @return List of keys which may contain paths for the current system,
     *         or null if the platform is not recognized.
     *
     */
    private static String[] getPrefixString() {
        // Returns null for any os.name not matched below, including a missing os.name. Callers
        // treat null as "no paths for this platform".
        String[] result = null;

        String osName = System.getProperty("os.name");
        String osVersion = System.getProperty("os.version");
        
        // os.name and os.version are compared exactly, ignoring case. "SunOS" with version "5.8"
        // gives all, solaris, solaris8. Version "5.10" gives only all, solaris.
        if ("SunOS".equalsIgnoreCase(osName)) {
            result = new String[3];
            result[0] = "platform.os.all";
            result[1] = "platform.os.solaris";

            if ("5.8".equalsIgnoreCase(osVersion)) {
                result[2] = "platform.os.solaris8";
            } else if ("5.9".equalsIgnoreCase(osVersion)) {
                result[2] = "platform.os.solaris9";
            } else {
                // The array is shrunk rather than leaving a null third entry, because every entry
                // is later used to look up a section.
                String[] temp = new String[2];
                temp[0] = result[0];
                temp[1] = result[1];
                result = temp;
            }
        } else if ("Linux".equalsIgnoreCase(osName)) {
            result = new String[2];
            result[0] = "platform.os.all";
            result[1] = "platform.os.linux";
        } else if ("Windows NT".equalsIgnoreCase(osName)) {
            result = new String[3];
            result[0] = "platform.os.all";
            result[1] = "platform.os.windowsall";
            result[2] = "platform.os.nt";
        } else if (osName != null && osName.startsWith("Windows")) {
            result = new String[3];
            result[0] = "platform.os.all";
            result[1] = "platform.os.windowsall";
            result[2] = "platform.os.windows";
        }

        return result;
    }

}
