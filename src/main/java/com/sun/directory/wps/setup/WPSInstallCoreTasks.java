/*
 * Runs the installer's core setup steps against a directory server: it imports a schema file,
 * fills tokens in LDIF templates and uploads them, checks entry counts, then writes registry
 * configuration beans plus the local boot property files and certificate database they need. The
 * connection settings stored by setupConfigRegistry live in fields that are read by
 * uploadBeans2Registry, removeConsole, removeLdapConfig, setCoreStatus and
 * writeIMQCredentials2Registry, so setupConfigRegistry (or the setters) must run first. Each LDIF
 * template takes the same path: token replacement into an _out file, empty-line stripping into a
 * second file, upload, then a comparison of the file's entry count against the entries found under
 * a known DN. Other helpers delete the versioned services subtree, the console entry, installed
 * jars and documents, append a log directory property and restart the admin server.
 */
package com.sun.directory.wps.setup;

import com.sun.directory.wps.error.ErrorID;
import com.sun.directory.wps.registry.error.WPSyncConfigurationException;
import com.sun.directory.wps.registry.model.ActiveConfigurationBean;
import com.sun.directory.wps.registry.model.CentralLoggerConfigurationBean;
import com.sun.directory.wps.registry.model.MQTopicBean;
import com.sun.directory.wps.registry.model.SystemManagerConfigurationBean;
import com.sun.directory.wps.registry.util.RegistryFacadeException;
import com.sun.directory.wps.setup.cromal.ConfigurationRegistryFacade;
import com.sun.directory.wps.setup.util.FileUtils;
import com.sun.directory.wps.setup.util.PathManager;
import com.sun.directory.wps.util.PasswordGenerator;
import com.sun.directory.wps.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.Vector;

import netscape.ldap.LDAPConnection;
import netscape.ldap.LDAPEntry;
import netscape.ldap.LDAPException;
import netscape.ldap.LDAPSearchResults;

public class WPSInstallCoreTasks {

    /**
     * Connection settings start unset (null, -1, false) and are filled by setupConfigRegistry or
     * the setters; methods that open LDAP connections use whatever values these fields hold at the
     * time of the call.
     */
    private String dirServerHostName = null;
    private int port = -1;
    private boolean useSSL = false;
    private String bindDN = null;
    private String bindPwd = null;
    private PathManager pm = null;
    private String rootSuffix = null;
    private String encryptorPassword = null;
    /**
     * Created lazily by setupConfigRegistry and reused afterwards; it stays null until then, so
     * writeIMQCredentials2Registry and uploadBeans2Registry depend on setupConfigRegistry having
     * run.
     */
    private SetupLDAPAccessor setupLDAPAccessor = null;
    /**
     * Obtained once per object from ConfigurationRegistryFacade.getInstance();
     * uploadBeans2Registry opens and closes the registry through it on every call.
     */
    private ConfigurationRegistryFacade configReg = ConfigurationRegistryFacade.getInstance();


    public WPSInstallCoreTasks() {
    }

    /**
     * Returns null until setupConfigRegistry has created the accessor.
     */
    public SetupLDAPAccessor getSetupLDAPAccessorHandle() {
        return setupLDAPAccessor;
    }

    public void setDirServerHostName(String dirServerHostName) {
        this.dirServerHostName = dirServerHostName;
    }

    public void setPortNumber(int port) {
        this.port = port;
    }

    public void setUseSSL(boolean useSSL) {
        this.useSSL = useSSL;
    }

    public void setBindDN(String bindDN) {
        this.bindDN = bindDN;
    }

    public void setBindPwd(String bindPwd) {
        this.bindPwd = bindPwd;
    }

    public void setRootSuffix(String rootSuffix) {
        this.rootSuffix = rootSuffix;
    }

    public void setPathManager(PathManager pm) {
        this.pm = pm;
    }

    public String getDirServerHostName() {
        return dirServerHostName;
    }

    public int getPortNumber() {
        return port;
    }

    public boolean getUseSSL() {
        return useSSL;
    }

    public String getBindDN() {
        return bindDN;
    }

    public String getBindPwd() {
        return bindPwd;
    }

    public String getRootSuffix() {
        return rootSuffix;
    }

    public void setEncryptorPassword(String encPassword) {
        encryptorPassword = encPassword;
    }

    public String getEncryptorPassword() {
        return encryptorPassword;
    }

    /**
     * Stores every connection parameter in the fields first, so later calls on this object reuse
     * the same server, credentials and suffix. It then imports the schema, uploads the two DIT
     * templates and the console template, and after each upload stage compares entry counts,
     * throwing REG_TEMPLATE_FILE_UPLOAD_ERROR on a mismatch. An IOException raised inside the
     * template stage is logged and turned into REG_TEMPLATE_FILE_READ_ERROR without arguments, so
     * the failing file name is lost in that case.
     */
    public void setupConfigRegistry(String dirServerHostName, int port,  boolean useSSL,
                                    String bindDN, String bindPwd, PathManager pm, String rootSuffix,
                                    File serverRoot, String managementDomain, String machineName,
                                    String serverGroup,   String encryptorPassword)
    throws RegistryFacadeException {

        // Both passwords are masked in the debug log; every other parameter is written out as
        // given.
        Log.logVerboseDbg("Setting up the configuration directory with parameters:\n" +
                         "\tdirServerHostName="+dirServerHostName+"\n"+
                         "\tport="+port+"\n"+
                         "\tbindDN="+bindDN+"\n"+
                         "\tbindPwd=********\n"+
                         "\tpathManager="+pm+"\n"+
                         "\trootSuffix="+rootSuffix+"\n"+
                         "\tserverRoot="+serverRoot+"\n"+
                         "\tmanagementDomain="+managementDomain+"\n"+
                         "\tmachineName="+machineName+"\n"+
                         "\tserverGroup="+serverGroup+"\n"+
                         "\tencryptorPassword=********");
        // set up parameters
        setDirServerHostName(dirServerHostName);
        setPortNumber(port);
        setUseSSL(useSSL);
        setBindDN(bindDN);
        setBindPwd(bindPwd);
        setRootSuffix(rootSuffix);
        // The field is assigned directly rather than through setPathManager; the effect is the
        // same.
        this.pm = pm;

        setEncryptorPassword(encryptorPassword);
        // set up ldap accessor
        if(setupLDAPAccessor == null) {
            setupLDAPAccessor = new SetupLDAPAccessor(dirServerHostName, port, useSSL,
                                                      rootSuffix, bindDN, bindPwd);
        }
        WPSInstallLDAPOperations ldapOperations = new WPSInstallLDAPOperations();
        // The input and output schema arrays are paired by index, so both getters must return
        // arrays of the same length in the same order.
        String[] schemaFiles = getSchemaFileNames();
        String[] outSchemaFiles = getOutputSchemaFileNames();

        System.out.println(WPSPostInstall.getResourceString("WPSInstallCoreTasks-schema-uploading", null));
        // strip empty lines from each schema file and import it.
        for(int i = 0; i < schemaFiles.length; i++) {
            // A false return from the line stripper aborts the install with the input schema file
            // name as the error argument; nothing is imported for that file.
            if(!LineTruncator.removeEmptyLine(schemaFiles[i], outSchemaFiles[i])) {
                Object[] args = { schemaFiles[i] };
                RegistryFacadeException rfe = new RegistryFacadeException(ErrorID.REG_SCHEMA_FILE_READ_ERROR,
                                                                          args);
                throw rfe;

            }
            // Each cleaned schema file is imported under the cn=schema entry, before any DIT data
            // that may rely on its definitions is uploaded.
            ldapOperations.ldapImportSchemaFile(outSchemaFiles[i], "cn=schema", dirServerHostName, port,
                                                useSSL, bindDN, bindPwd);
        }
        System.out.println(WPSPostInstall.getResourceString("WPSInstallCoreTasks-schema-uploaded", null));

        Map replacements = new HashMap();
        try {
            // SETUP TOKENS
            replacements.put(TOKEN_ROOT_SUFFIX, rootSuffix);

            // REPLACE TOKENS
            String[] ditFileNames = getDITFileNames();
            String[] outputFiles = getOutputDITFileNames();
            String[] outputFiles2 = getNewOutputDITFileNames();

            // For each template i the flow is input[i] -> outputFiles[i] (tokens replaced) ->
            // outputFiles2[i] (empty lines removed) -> upload; the config template at index 0 is
            // uploaded before the templates file at index 1.
            for(int i = 0; i < ditFileNames.length; i++) {
                WPSInstallTokenReplacer.replace(ditFileNames[i], outputFiles[i], replacements);
                if(!LineTruncator.removeEmptyLinesFromDITFiles(outputFiles[i], outputFiles2[i])) {
                    // Unlike the schema check, the error argument here is the target file of the
                    // stripping step, not the template name.
                    Object[] args = { outputFiles2[i] };
                    RegistryFacadeException rfe = new RegistryFacadeException(ErrorID.REG_TEMPLATE_FILE_READ_ERROR,
                                                                              args);
                    throw rfe;
                }
                // UPLOAD LDIF
                ldapOperations.ldapInstallLDIF(outputFiles2[i], dirServerHostName, port,
                                               useSSL, bindDN, bindPwd);
            }

            // UPLOAD Checking
            Log.logDbg("THIS LDAP ENTRY COUNTING CODE SHOULD PROBABLY CHANGE");
            // The entry count of both stripped DIT files, less two, must equal the number of
            // entries found under the versioned services DN; for example, if the two files hold 52
            // entries in total, exactly 50 must be found under countDN.
            int countInTemplateFiles = ldapOperations.getEntriesInTemplateFile(outputFiles2)-2;
            String versionOU = "ou=1.1,";
            // With rootSuffix "dc=a" this yields
            // "ou=1.1,ou=IdentitySynchronization,ou=Services,dc=a", the same subtree that
            // removeLdapConfig deletes.
            String countDN = versionOU + "ou=IdentitySynchronization,ou=Services,"+rootSuffix;
            int uploadedCount = ldapOperations.getUploadedEntries(dirServerHostName, port, useSSL,
                                                             bindDN, bindPwd, countDN);

            if( countInTemplateFiles != uploadedCount ) {
                Log.log("Expected to find "+countInTemplateFiles+
                                   " LDAP entries after uploading, but instead found "+
                                   uploadedCount);
                RegistryFacadeException regEx =
                    new RegistryFacadeException(ErrorID.REG_TEMPLATE_FILE_UPLOAD_ERROR);
                throw(regEx);
            }

            // CONSOLE SPECIFIC INSTALLATION

            // Reset to make sure this map is empty
            replacements = new HashMap();
            String buildNumber = Utils.getBuildNumber();
            replacements.put("@@server.group@@",    serverGroup);
            replacements.put("@@host.name@@",       machineName);
            replacements.put("@@domain@@", managementDomain);
            // Only the part before the first dot is kept for the admin server id; "alpha.beta"
            // gives "admin-serv-alpha", and a name without a dot is used whole.
            int index = machineName.indexOf(".");
            String machineNameMinusDomain = machineName;
            if (index != -1) {
                machineNameMinusDomain = machineName.substring(0, index);
            }
            replacements.put("@@server.id@@",           pm.getIswInstanceName());
            replacements.put("@@server.root@@",         serverRoot);
            replacements.put("@@admin.server.id@@",
                    "admin-serv-" + machineNameMinusDomain);
            // The install time is written in GMT in the YYYYMMDDHHMMSSZ form produced by
            // generateLdapTimestamp.
            replacements.put("@@install.time@@",
                    generateLdapTimestamp(new Date()));
            // A null build number is replaced with an empty string so the token is still
            // substituted.
            replacements.put("@@build.number@@",
                             buildNumber == null ? "" : buildNumber);
            replacements.put(
                TOKEN_ROOT_SUFFIX,
                rootSuffix);

            // The console template goes through the same replace, strip and upload path as the DIT
            // templates, using the console_topology file names.
            String consoleInstallFileName = getOutputConsoleFile();
            String newConsoleInstallFileName = getNewOutputConsoleFile();
            WPSInstallTokenReplacer.replace(getInputConsoleFile(),
                                            consoleInstallFileName,
                                            replacements);
            if(!LineTruncator.removeEmptyLinesFromDITFiles(
                    consoleInstallFileName,
                    newConsoleInstallFileName)) {
                Object[] args = { newConsoleInstallFileName };
                RegistryFacadeException rfe =
                    new RegistryFacadeException(ErrorID.REG_TEMPLATE_FILE_READ_ERROR,
                                                args);
                throw rfe;
            }

            // UPLOAD LDIF
            ldapOperations.ldapInstallLDIF(newConsoleInstallFileName, dirServerHostName,
                                           port, useSSL, bindDN, bindPwd);

            // UPLOAD Checking
            countInTemplateFiles =
                ldapOperations.getEntriesInTemplateFile(
                            new String[] { newConsoleInstallFileName });
            // The DN is built from the same server group, machine name and management domain
            // values that were substituted for the @@server.group@@, @@host.name@@ and @@domain@@
            // tokens.
            String consoleSuffix =
                "cn=Sun Java(TM) System Identity Synchronization for Windows,cn=" +
                serverGroup + ",cn=" + machineName + ",ou=" + managementDomain +
                ",o=netscaperoot";
            uploadedCount = ldapOperations.getUploadedEntries(
                                   dirServerHostName,
                                   port,
                                   useSSL,
                                   bindDN,
                                   bindPwd,
                                   consoleSuffix);

            if( countInTemplateFiles != uploadedCount ) {
                Log.log("Expected to find "+countInTemplateFiles+
                                   " LDAP entries after uploading, but instead found "+
                                   uploadedCount);
                RegistryFacadeException regEx =
                    new RegistryFacadeException(ErrorID.REG_TEMPLATE_FILE_UPLOAD_ERROR);
                throw(regEx);
            }
        }catch(IOException ioEx) {
            Log.logException(ioEx);
            RegistryFacadeException rfe = new RegistryFacadeException(ErrorID.REG_TEMPLATE_FILE_READ_ERROR);
            throw rfe;
        }
    }

    /**
     * This method removes the console from the configuration directory.
     * Only the first matching console entry is removed.
     */
    public void removeConsole() {
        // Uses the connection fields, so setupConfigRegistry or the setters must have set them; an
        // LDAPException is logged and not rethrown, and the connection is closed in every case.
        Log.log("Removing the console entry in the configuration directory.");

        LDAPConnection ldc = null;
        try {
            ldc = WPSInstallLDAPOperations.getLDAPv3ConnectionToHost(dirServerHostName,
                                                                     port,
                                                                     useSSL,
                                                                     bindDN,
                                                                     bindPwd);

            // search under the o=netscaperoot tree for the console.
            String[] attrs = { "cn" };
            // Searches the whole subtree under o=netscaperoot for entries whose cn equals the
            // console name, requesting only the cn attribute with values.
            LDAPSearchResults searchResult =
                    ldc.search(
                            "o=netscaperoot",
                            LDAPConnection.SCOPE_SUB,
                            "cn=Sun Java(TM) System Identity Synchronization for Windows",
                            attrs,
                            false);

            // If no match is found the method returns quietly; the finally block still closes the
            // connection.
            if (!searchResult.hasMoreElements())
                return;

            // take the first entry found.
            Object o = searchResult.nextElement();
            // A result that is not an LDAPEntry ends the method without deleting anything.
            if (!(o instanceof LDAPEntry))
                return;
            LDAPEntry entry = (LDAPEntry) o;

            // deltree on the entry.
            Deltree delTree = new Deltree(dirServerHostName, port, useSSL, bindDN, bindPwd);
            delTree.deltree(entry.getDN());
        } catch (LDAPException ldapEx) {
            Log.logException("Failed to remove the console from the configuration directory.", ldapEx);
        } finally {
            // close the connection.
            WPSInstallLDAPOperations.closeConnection(ldc);
        }
    }


    /**
     * Deletes the versioned services subtree under the current root suffix, the same DN that
     * setupConfigRegistry counts after its upload; the connection fields must already be set.
     */
    public void removeLdapConfig() {
        Log.log("Removing all Identity Synchronization configuration from the configuration directory.");

        // remove the tree for this system.
        Deltree delTree = new Deltree(dirServerHostName, port, useSSL, bindDN, bindPwd);
        String versionOU = "ou=1.1,";
        delTree.deltree(versionOU + "ou=IdentitySynchronization,ou=Services,"+rootSuffix);
    }


    /**
     * Delegates to the accessor created by setupConfigRegistry; the password is converted with
     * String.getBytes(), which uses the platform default charset, and a null password throws
     * NullPointerException.
     */
    public void writeIMQCredentials2Registry(String userName, String password)
    throws RegistryFacadeException {
        setupLDAPAccessor.updateMQCredentialsForAdmin(userName, password.getBytes());
    }


    /**
     * Writes the configuration beans to the registry.
     * After these beans are written, the system manager and central logger
     * config files and the system manager's certificate database are written
     * out to the file system.
     *
     * @param userName The message queue user name.
     * @param password The message queue password.
     * @param imqPort The message queue port.
     * @param imqHost The message queue host.
     * @param configDirSSLPort The port for LDAPS in the configuration directory.
     * @return The CLogger's userid.
     * @throws RegistryFacadeException There was an error with the registry.
     * @throws WPSyncConfigurationException There was an error accessing the files on the file system.
     */
    public String uploadBeans2Registry(String userName, String password,
                                       int imqPort, String imqHost,
                                       Integer configDirSSLPort)
    throws RegistryFacadeException, WPSyncConfigurationException {

        // The central logger id is requested from the registry with this prefix; the registry
        // decides the unique suffix.
        String centralLoggerIdPrefix = "clogger";
        // These checks only run when Java assertions are enabled; otherwise a null accessor fails
        // later at the credentials update.
        assert configReg != null;
        assert setupLDAPAccessor != null;
        String centralLoggerID = null;
        try {

            // open up the config DIT
            Log.logDbg("Opening the configuration directory.");
            // The registry must be opened before any bean is created; the finally block closes it
            // whether the method returns or throws.
            configReg.openRegistry(getDirServerHostName(),
                                   getPortNumber(),
                                   getUseSSL(),
                                   getBindDN(),
                                   getBindPwd(),
                                   getRootSuffix(),
                                   getEncryptorPassword());

            // write out the active config
            String name = "active[0]";
            ActiveConfigurationBean obj = configReg.getRegistry().createConfiguration(name);
            Log.logDbg("Setting the active configuration to "+name);
            // The active configuration is set before the component configs, which are created
            // after it.
            configReg.setActiveConfig(obj);

            // write out the system manager config
            Log.logDbg("Creating the system manager config, imqHost="+imqHost +
                              ", imqPort="+imqPort +
                              " userName="+userName);
            configReg.createSystemManagerConfig(imqHost, imqPort, userName, password);
            // The system manager bean is read back here because its CR retry interval and manager
            // topic are needed later for the boot property files.
            SystemManagerConfigurationBean systemManagerBean =
                    configReg.getSystemManagerConfiguration();

            // The resources directory is created before the property files are written into it,
            // and the protected certificate directory is created before the certificate database
            // is generated inside it.
            FileUtils.createDirectory(pm.getCommonConfigPackageResourcesDir());
            // create cert directory, write out cert database:
            File sysMgrCertDir = pm.getSystemManagerEtcDirectory();
            FileUtils.createProtectedDirectory(sysMgrCertDir);

            // Generate these after the system manager config bean, because
            // they depend on variables from the registry.
            //
            // create a bootstrap property file for the system manager
            ConfigFileGenerator.createSystemManagerConfigFile(pm.getCommonConfigPackageResourcesDir(),
                                                              getDirServerHostName(),
                                                              getPortNumber(),
                                                              getBindDN(),
                                                              getBindPwd(),
                                                              getRootSuffix(),
                                                              systemManagerBean.getCRRetryIntervalMS(),
                                                              getEncryptorPassword(),
                                                              configDirSSLPort,
                                                              sysMgrCertDir);
            // A certificate database is created in the system manager's etc directory with a
            // freshly generated random password that this class does not keep.
            createSysMgrCertificateDatabase(sysMgrCertDir);

            // write out the console config
            configReg.createConsoleConfig(userName, password, imqHost, imqPort);

            // get a unique central logger ID and register its MQ credentials.
            centralLoggerID =
                    configReg.getUniqueCentralLoggerID(centralLoggerIdPrefix);
            // The central logger's id and password are registered as MQ user credentials before
            // its configuration is created in the registry.
            String centralLoggerPwd = configReg.getCentralLoggerPwd();
            setupLDAPAccessor.updateMQCredentialsForUser(centralLoggerID, centralLoggerPwd.getBytes());


            configReg.createCentralLoggerConfig(pm.getIdsyncConfigRoot(),
                    imqHost,
                    imqPort,
                    centralLoggerID);
            CentralLoggerConfigurationBean centralLoggerBean =
                    configReg.getCentralLoggerConfiguration();

            // create the cLogger's boot property file
            MQTopicBean centralLoggerTopic = centralLoggerBean.getCentralLoggerTopic();
            MQTopicBean systemManagerTopic = systemManagerBean.getManagerTopic();

            ConfigFileGenerator.createCentralLoggerConfigFile(pm.getCommonConfigPackageResourcesDir(),
                                                              centralLoggerID,
                                                              centralLoggerPwd,
                                                              imqHost,
                                                              imqPort,
                                                              centralLoggerBean.getConfigRequestIntervalMS(),
                                                              centralLoggerBean.getMQRetryIntervalMS(),
                                                              centralLoggerTopic.getTopicName(),
                                                              centralLoggerTopic.getAndDecodeTopicKey(),
                                                              systemManagerTopic.getTopicName(),
                                                              systemManagerTopic.getAndDecodeTopicKey());
            return centralLoggerID;
        } catch (RegistryFacadeException regEx) {
            // The ids are compared by numeric value; an invalid deployment password is rethrown as
            // a new exception with the same id, while any other registry failure is wrapped as
            // REG_SYSMGR_CONSOLE_CLOGGER_CREATION_FAILURE carrying the original message. A
            // WPSyncConfigurationException is not caught here and propagates unchanged.
            if (regEx.getId().getValue() == ErrorID.CROM_INVALID_DEPLOYMENT_PASSWORD.getValue()) {
                RegistryFacadeException rfe = new RegistryFacadeException(
                                                 ErrorID.CROM_INVALID_DEPLOYMENT_PASSWORD);
                throw rfe;
            } else {
                Object[] args = { regEx.getMessage() };
                RegistryFacadeException rfe = new RegistryFacadeException(ErrorID.REG_SYSMGR_CONSOLE_CLOGGER_CREATION_FAILURE, args);
                throw rfe;
            }
        } finally {
            // close the registry
            configReg.closeRegistry();
        }
    }


    //Returns an array of schema file names
    private String[] getSchemaFileNames() {

        // One schema file at index 0; getOutputSchemaFileNames must return a matching array of the
        // same length.
        String[] fileNames = new String[1];

        fileNames[0] = new File(pm.getCoreConfigPackageLDIFDir(),
                "40so-psw.ldif").getAbsolutePath();

        return fileNames;
    }

    //Returns an array of the output schema filenames
    private String[] getOutputSchemaFileNames() {

        String[] fileNames = new String[1];

        fileNames[0] = new File(pm.getCoreConfigPackageLDIFDir(),
                "40so-psw.out.ldif").getAbsolutePath();

        return fileNames;
    }

    //Returns an array of dit filenames
    private String[] getDITFileNames() {

        // Index 0 is the config template and index 1 the templates file; the _out and _out2
        // getters below must keep the same order and length because setupConfigRegistry pairs the
        // three arrays by index.
        String[] fileNames = new String[2];

        fileNames[0] = new File(pm.getCoreConfigPackageLDIFDir(),
                "psw_config.ldif.template").getAbsolutePath();

        fileNames[1] = new File(pm.getCoreConfigPackageLDIFDir(),
                "psw_templates.ldif.template").getAbsolutePath();

        return fileNames;
    }

    //Returns an array of the output dit filenames
    private String[] getOutputDITFileNames() {

        String[] fileNames = new String[2];

        fileNames[0] = new File(pm.getCoreConfigPackageLDIFDir(),
                "psw_config_out.ldif").getAbsolutePath();

        fileNames[1] = new File(pm.getCoreConfigPackageLDIFDir(),
                "psw_templates_out.ldif").getAbsolutePath();

        return fileNames;
    }

    /**
     * Holds the files produced by empty-line stripping; these are the files actually uploaded and
     * counted.
     */
    private String[] getNewOutputDITFileNames() {

        String[] fileNames = new String[2];

        fileNames[0] = new File(pm.getCoreConfigPackageLDIFDir(),
                "psw_config_out2.ldif").getAbsolutePath();

        fileNames[1] = new File(pm.getCoreConfigPackageLDIFDir(),
                "psw_templates_out2.ldif").getAbsolutePath();

        return fileNames;
    }

    /**
     * Receives the console template after token replacement; getNewOutputConsoleFile then receives
     * it after empty lines are removed.
     */
    private String getOutputConsoleFile() {
        return new File(pm.getCoreConfigPackageLDIFDir(),
                        "console_topology_install.ldif").getAbsolutePath();
    }

    private String getNewOutputConsoleFile() {
        return new File(pm.getCoreConfigPackageLDIFDir(),
                        "console_topology_install2.ldif").getAbsolutePath();
    }

    private String getInputConsoleFile() {
        return new File(pm.getCoreConfigPackageLDIFDir(),
                        "console_topology.ldif").getAbsolutePath();
    }


    /**
     * This method sets the location for the logging directory.
     */
    public void appendLogdir2PropertiesFile(PathManager pm) {
        // Uses the PathManager passed in rather than the field. The file is opened in append mode,
        // so existing properties are kept and the new block is added after them, including the
        // comment line and the timestamp line that Properties.store writes. An IOException is
        // logged rather than thrown, and errors while closing are ignored.
        OutputStream outstream = null;
        try {
            // set the property.
            Properties props = new Properties();
            // The logs directory path is stored quoted by FileUtils.getQuotedAbsolutePathSafely.
            props.setProperty("com.sun.directory.wps.logging.directory",
                              FileUtils.getQuotedAbsolutePathSafely(pm.getIdsyncLogsDir()));

            // now append to the file.
            File propertyFile = pm.getLogProperties();
            outstream = new FileOutputStream(propertyFile, true);
            Log.logDbg("Appending " + props + " to " + propertyFile);
            props.store(outstream,
                        "# The following properties were set by the installer.");
        } catch(IOException ioe){
            Log.logException(WPSPostInstall.getResourceString("WPSInstallCoreTasks-log-config-failure", null), ioe);
        } finally {
            if(outstream != null) {
                try {
                    outstream.close();
                } catch(IOException ignoreIOE) {}
            }
        }
    }

    /**
     * Removes three jars whose names embed the current build number, plus the documentation
     * directory recursively, and collects every File that FileUtils reports as not removed; an
     * empty array means everything was deleted.
     */
    public File[] removeConsoleJars(File serverRootDir) {
        String buildNumber = Utils.getBuildNumber();

        List filesNotRemoved = new Vector();

        File[] notRemoved = FileUtils.remove(
                                            new File(
                                                    serverRootDir,
                                                    "java/jars/isw" +
                                                    buildNumber +
                                                    ".jar"));
        filesNotRemoved.addAll(Arrays.asList(notRemoved));

        notRemoved = FileUtils.remove(
                new File(
                        serverRootDir,
                        "java/jars/isw" +
                        buildNumber +
                        "_en.jar"));
        filesNotRemoved.addAll(Arrays.asList(notRemoved));

        notRemoved = FileUtils.remove(
                new File(
                        serverRootDir,
                        "bin/isw/admin/servlets/isw-server" +
                        buildNumber +
                        ".jar"));
        filesNotRemoved.addAll(Arrays.asList(notRemoved));

        // Remove the English version of the documentation.
        notRemoved = FileUtils.removeRecursively(
                new File(
                        serverRootDir,
                        "manual/en/isw"));
        filesNotRemoved.addAll(Arrays.asList(notRemoved));

        // The typed array passed to toArray makes the result a File[], so the cast succeeds.
        return (File[]) filesNotRemoved.toArray(new File[filesNotRemoved.size()]);
    }

    /**
     * Format the date to an LDAP timestamp.  The format looks like
     * YYYYMMDDHHMMSSZ, Z => "zulu" time, aka in GMT.
     */
    private static String generateLdapTimestamp(Date date) {
        // A null date yields null; otherwise the result is fourteen digits in GMT followed by Z,
        // fifteen characters in total.
        String timestamp = null;

        if (date != null) {
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
            // Setting GMT keeps the timestamp independent of the installer machine's local time
            // zone, which matches the trailing Z.
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            timestamp = format.format(date) + "Z";
        }

        return timestamp;
    }


    /**
     * Sets the status of the core package to INSTALLED in the configuration
     * directory.
     */
    public void setCoreStatus(String localHostName, String localDomainName)
    throws RegistryFacadeException {
        // Delegates to the static accessor method using the path manager and connection values
        // held in the fields.
        SetupLDAPAccessor.setCoreStatusToInstalled(pm, localHostName, localDomainName, getDirServerHostName(),
                                                   getPortNumber(), getUseSSL(), getBindDN(), getBindPwd(),
                                                   getRootSuffix());
    }


    /*
     * Restarts the admin server.
     */
    public void restartAdminServer(File installServerRoot) {
        // run restart-admin from the server root.
        File stCommand = null;

        // Chooses restart-admin.cmd on Windows and restart-admin on other platforms, both resolved
        // in the given server root.
        if( SetupLDAPAccessor.isWindows() ) {
            stCommand = new File(installServerRoot, "restart-admin.cmd");
        } else {
            stCommand = new File(installServerRoot, "restart-admin");
        }

        // The command's output is shown by FileUtils under the given heading; this method returns
        // nothing and has no way to report a failed restart to the caller.
        FileUtils.runCommandAndDisplayOutput("Restarting the Admin Server.",
                                             FileUtils.getAbsolutePathSafely(stCommand));
    }

    private void createSysMgrCertificateDatabase(File certDBDir)
        throws WPSyncConfigurationException {

        // The random password is only passed to createCertDatabase and not returned or stored by
        // this class.
        String passwd = PasswordGenerator.getRandomPassword();
        CreateCertificate cc = new CreateCertificate();
        cc.createCertDatabase(certDBDir, passwd);

        Log.logDbg("Created the System Manager's certificate database at " + certDBDir);
    }

    /**
     * The token in the ldif file for the root suffix
     */
    public static final String TOKEN_ROOT_SUFFIX         = "@@root_suffix@@";
}
