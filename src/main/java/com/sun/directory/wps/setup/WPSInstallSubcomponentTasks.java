package com.sun.directory.wps.setup;

import com.sun.directory.wps.registry.error.WPSyncConfigurationException;
import com.sun.directory.wps.registry.model.AdapterBean;
import com.sun.directory.wps.registry.model.ConnectorBean;
import com.sun.directory.wps.registry.model.DirectorySourceBean;
import com.sun.directory.wps.registry.model.SSLCertificateListBean;
import com.sun.directory.wps.registry.util.RegistryFacadeException;
import com.sun.directory.wps.setup.cromal.ConfigurationRegistryFacade;
import com.sun.directory.wps.setup.util.FileUtils;
import com.sun.directory.wps.setup.util.PathManager;
import com.sun.directory.wps.util.Encryptor;
import com.sun.directory.wps.util.Utils;
import com.sun.wizards.core.ArchiveReader;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

/**
 *  WPSInstallSubcomponentTasks contains the Installation & Configuration tasks
 *  for the Directory Source subcomponents.  
 *  
 */
public class WPSInstallSubcomponentTasks {
    private Vector vSelInstalledDirSrcs = null;
    private ConnectorBean selConnector = null;
    private String dsPluginHostName = null;
    private int port = -1;
    private boolean useSSL = false;
    private String bindDN = null;
    private String bindPwd = null;
    private File installDir = null;
    private ConnectorBean[] selected_connectors = null;
    /**
     * A single encryptor is shared by every instance, and it is initialised once in the static
     * block before any getEncryptedString call.
     */
    private static final Encryptor encryptor = new Encryptor();
    private SetupLDAPAccessor setupLDAPAccessor = null;
    private ConfigurationRegistryFacade configReg = 
            ConfigurationRegistryFacade.getInstance();

    // static registrar control flags
    private static final String REGISTRAR_ADD = "add";
    /**
     * Passed as the first argument to the DLL registrar executable, ahead of the filter name.
     */
    private static final String REGISTRAR_REMOVE = "remove";

    static {
        encryptor.initialize();
    }

    /**
     * Constructor function for WPSInstallSubcomponentTasks
     *
     */
    public WPSInstallSubcomponentTasks() {
    }

    /**
    * getSetupLDAPAccessorHandle() returns the open LDAP
    * connection to the connector datastore.
    *
    * @return SetupLDAPAccessor a SetupLDAPAccessor object containing the open connection
    *         to the connector datastore.
    *
    */
    public SetupLDAPAccessor getSetupLDAPAccessorHandle(){
        return setupLDAPAccessor;
    }

    /**
     * setDSPluginDirectoryServer sets the hostname of the Directory Server on 
     * where the subcomponent installation has to be done
     *
     * @param String dsPluginHostName the host name of the Directory Server
     *
     */
    public void setDSPluginDirectoryServer(String dsPluginHostName) {
        this.dsPluginHostName = dsPluginHostName;
    }

    /**
     * setPortNumber sets the Port number on which the Directory Server is 
     * running on which the subcomponent installation has to be performed
     *
     * @param int port the port number of the Directory Server
     *
     */
    public void setPortNumber(int port) {
        this.port = port;
    }

    /**
     * setUseSSL method specifies whether the Directory Server on which the
     * subcomponent installation has to be performed uses SSL
     *
     * @param boolean useSSL
     *
     */
    public void setUseSSL(boolean useSSL) {
        this.useSSL = useSSL;
    }

    /**
     * setBindDN sets the user DN for the Directory Server on which the 
     * subcomponent installation is to be performed
     *
     * @param String bindDN user DN
     *
     */
    public void setBindDN(String bindDN) {
        this.bindDN = bindDN;
    }

    /**
     * setBindPwd sets the bind password of the Directory Server on
     * which the subcomponent installation is to be performed
     *
     * @param String bindPwd bind password
     *
     */
    public void setBindPwd(String bindPwd) {
        this.bindPwd = bindPwd;
    }

    /**
     * setInstallDir sets the InstallDir the actual installation of the 
     * subcomponent has to be done.
     *
     * @param File installDir
     *
     */
    public void setInstallDir(File installDir) {
        this.installDir = installDir;
    }

    /**
     * getDSPluginHostName() gets the hostname of the Directory Server on where
     * the actual installation of the subcomponent is to be done
     *
     * @return String hostname of the Directory Server
     *
     */
    public String getDSPluginHostName() {
        return dsPluginHostName;
    }

    /**
     * getPortNumber() gets the port number on which the Directory Server is running
     * on which the actual installation of the subcomponent is to be done
     *
     * @return int port number of the Directory Server
     *
     */
    public int getPortNumber() {
        return port;
    }

    /**
     * getUseSSL() to know whether the Directory Server on which the subcomponent
     * installation is to be performed is running on an SSL enabled port.
     * 
     * @return boolean useSSL
     *
     */
    public boolean getUseSSL() {
        return useSSL;
    }

    /**
     * getBindDN() gets the userDN specified to authenticate on to the Directory Server
     * on which the subcomponent installation is performed
     *
     * @return String userDN
     *
     */
    public String getBindDN() {
        return bindDN;
    }

    /**
     * getBindPwd() gets the bind password required for authenication of the Directory Server
     * on which  the subcomponent installation is performed.
     *
     * @return String bind password
     *
     */
    public String getBindPwd() {
        return bindPwd;
    }

    /**
     * getInstallDir() returns the the subcomponent installation directory where the components
     * have to be installed
     *
     * @return File InstalllDir
     *
     */
    public File getInstallDir() {
        return installDir;
    }

    /**
* getEncryptedString returns the string value of the encrypted string.
*
* @param String clearText String value to be encrypted
* @return String encrypted string
*
*/
    public String getEncryptedString(String clearText) {
   // The encrypted bytes are Base64-encoded so the result can be stored as text.
   byte [] encryptedData = encryptor.encryptToBytes(clearText);
   return Utils.base64EncodeToString(encryptedData);
    }

    /**
* Install NT Change Detector & start the service
*/
    public void installAndStartChangeDetector(PathManager pm) {
        // Throwable is caught and only logged, so a Change Detector failure never stops the
        // calling install step.
        try {
            Log.log("Installing and starting the Windows NT Change Detector");

            File exe = pm.getChangeDetectorExe();

            // uninstall the service first if it is currently installed
            FileUtils.runCommandAndDisplayOutput(new String[] {
                FileUtils.getAbsolutePathSafely(exe), "-u"});

            // install the NT Change Detector service
            FileUtils.runCommandAndDisplayOutput(new String[] {
                FileUtils.getAbsolutePathSafely(exe), "-i"});

            // start the NT Change Detector service
            File startBat = pm.getChangeDetectorStartScript();
            FileUtils.runCommandAndDisplayOutput(new String[] {
                FileUtils.getAbsolutePathSafely(startBat)});
        } catch (Throwable e) {
            Log.logException(
                WPSPostInstall.getResourceString(
                    "WPSInstallSubcTasks-NT-CD-service-start-failure",
                    new String[] {e.getMessage()}),
                e);
        }
    }

    /**
* The method setSelectedDirectorySource stores internally the directory source
* (installed connector) against which a new subcomponent (or subcomponent instance) 
* created or existing subcomponent instance revised.
* @param source the directory source against which the new subcomponent 
* (or subcomponent instance) created
*/
    public void setSelectedDirectorySource(WPSInstallDirectorySources source) {
        // Replaces any earlier selections with a one-element list.
        Vector v = new Vector();
        v.addElement(source);
        setSelections(v);
    }
    
    public void setSelections(Vector vSelInstalledDirSrcs) {
        // Keeps the caller's Vector itself; setSelectedConnectors reads it later.
        this.vSelInstalledDirSrcs = vSelInstalledDirSrcs;
    }

    /**
* setSelection stores the connector (directory source) against which the new subcomponent 
* or subcomponent instance needs to be created.
*
* @param source The selected Directory Source
*/
    public void setSelection(WPSInstallDirectorySources source) {
        Vector v = new Vector();
        v.addElement(source);
        setSelections(v);
    }

    /**
* performCertificateOperations creates a certificate database for the subcomponent
* and adds the certificate to its certificate database
*
* @param certDir path to the certificate directory
* @param serverCertPwd server certificate password
* @throws RegistryFacadeException 
* @throws WPSyncConfigurationException 
*/
    public void performCertificateOperations(File certDir, 
                                             String serverCertPwd)
    throws RegistryFacadeException, WPSyncConfigurationException {

        CreateCertificate cc = null;
        boolean certDBExists = false;
        Log.logDbg("Updating the certificate database for the subcomponent "+"\n\tcertDir="+certDir);
        SSLCertificateListBean certList = 
                configReg.getSSLCertificatesForConnector ( selConnector);
        String certArray[] = certList == null ? null : certList.getCertificateArray();
        // The null test short-circuits before certArray is touched. An empty list creates neither
        // the directory nor the database.
        if( (certList != null) && (certArray.length != 0) ){

            // Create certificate directory first
            FileUtils.createProtectedDirectory(certDir);

            if ( cc == null ) {
                // Certificate database is created only once.
                cc = new CreateCertificate();
                // A false result is taken to mean the database already exists, and then no
                // certificates are imported on this call.
                if ( !cc.createCertDatabase ( certDir, serverCertPwd ) ) {
            System.out.println(WPSPostInstall.getResourceString(
                        "WPSInstallSubcTasks-cert-db-already-exists", null));
                    certDBExists = true;
                }
            }
    
            if ( !certDBExists ) {
                // The certificate(s) is added to the certificate database.
                for(int count=0;count<certArray.length;count++){
                    // An import failure is only printed; the remaining certificates are still
                    // imported and nothing is thrown.
                    if (!cc.importCertificate(certArray[count].getBytes())) {
            System.out.println(WPSPostInstall.getResourceString(
                                "WPSInstallConnectorTasks-cert-import-failure", 
                                null));
                    }
                }
            }
        }
    }
    
    /**
     * setupConfigRegistry opens the Config Registry.
     *
     * @param dirServerHostName host name of the Directory Server
     * @param port port number on which directory server is running
     * @param useSSL whether Directory Server is running on an SSL port
     * @param bindDN userDN for the Connector Datastore
     * @param bindPwd bind password for the Connector Datastore
     * @param serverRoot the server root instance
     * @param encryptorPassword the password used for encrypting the passwords
     * @throws RegistryFacadeException 
     *
     */
    public void setupConfigRegistry(String dirServerHostName, int port, boolean useSSL,
            String bindDN, String bindPwd, String serverRoot,
            String encryptorPassword) throws RegistryFacadeException {
        this.configReg.openRegistry( dirServerHostName, port, useSSL, bindDN, bindPwd, serverRoot, encryptorPassword );
    }

    public void closeRegistry () throws RegistryFacadeException {
        configReg.closeRegistry ();
    }
    
    public void setSelectedConnectors () {
        // Must run after the selections are set and before getSelectedConnector, which iterates
        // this array.
        this.selected_connectors = 
            configReg.getConnectorsMatchingInstalledDirectorySources(vSelInstalledDirSrcs);
    }

    /**
     * Returns the first connector with an adapter whose directory source ID matches
     * case-insensitively, or null when none matches.
     */
    public ConnectorBean getSelectedConnector ( String dirSrcID ) {
        for ( int i = 0; i < selected_connectors.length; i++ ) {
            ConnectorBean connector = selected_connectors[i];
            AdapterBean[] adapters = connector.getAdapterArray();
            for ( int j = 0; j < adapters.length; j++ ) {
                AdapterBean adapter = adapters[j];
                DirectorySourceBean dirSrc = adapter.getDirectorySource();
                if ( dirSrc.getId().equalsIgnoreCase( dirSrcID ) ) {
                    return connector;
                }
            }
        }
        return null;
    }
    
    private String readChangeDetectorIDFromRegistry () {
        String pfID = 
            ArchiveReader.systemInterface.
            getRegistryValue(
                0,
                "SOFTWARE\\Sun Microsystems\\Sun Java(TM) System " +
                    "Identity Synchronization for Windows\\1.1\\SaintParams\\SUBCOMPONENT_ID_CD");
        Log.logDbg("Change Detector Subcomponent ID is "+pfID);
        return pfID;
    }

    private String readPasswordFilterDLLIDFromRegistry () {
        String pfID = 
            ArchiveReader.systemInterface.
            getRegistryValue(
                0,
                "SOFTWARE\\Sun Microsystems\\Sun Java(TM) System " +
                    "Identity Synchronization for Windows\\1.1\\SaintParams\\SUBCOMPONENT_ID_PF");
        Log.logDbg("Password Filer Subcomponent DLL ID is "+pfID);
        return pfID;
    }

    private Exception [] uninstallNTChangeDetector (PathManager pathManager) {
        File changeDetectorExe = pathManager.getChangeDetectorExe();
        // With no executable path, neither the stop nor the uninstall is run. The result is always
        // an empty array, so command failures are not reported.
        if ( changeDetectorExe != null ) {
            // Stop the ChangeDetector NT Service
            stopChangeDetector();
        // Uninstall ChangeDetector NT Service
            FileUtils.runCommandAndDisplayOutput(
                new String[] {
                    FileUtils.getAbsolutePathSafely(changeDetectorExe),
                    "-u"} );
        }    
        
        return new Exception[0];
    }
    
    private Exception [] removeNTSubcomponentDirectories (PathManager pathManager) {
        List exceptions = new Vector();
                    
        // The IDs are read here, before deleteWindowsRegistry removes the SaintParams key. Once
        // that key is gone, the log directories below could not be located.
        String pfSubcId = readPasswordFilterDLLIDFromRegistry();
        String cdSubcId = readChangeDetectorIDFromRegistry();
        // Undeleted files from every step are collected and reported as one exception, so one
        // failure does not stop the remaining removals.
        List filesNotRemoved = new Vector();
        
        // Remove NT Change Detector
        File changeDetectorDir = pathManager.getChangeDetectorDir();
        File[] filesNotRemovedArr = 
                FileUtils.removeRecursively(changeDetectorDir);
        filesNotRemoved.addAll(Arrays.asList(filesNotRemovedArr));
        
        // Remove NT Change Detector subcomponent log directory
        if (cdSubcId != null) {
            // Each log directory is removed only when its subcomponent ID was found in the
            // registry.
            filesNotRemovedArr = FileUtils.removeRecursively(
                    pathManager.getSubcomponentLogDirectory(cdSubcId));
            filesNotRemoved.addAll(Arrays.asList(filesNotRemovedArr));
        }

        // remove Password Filter subcomponent log directory
        if (pfSubcId != null) {
            filesNotRemovedArr = FileUtils.removeRecursively(
                    pathManager.getSubcomponentLogDirectory(pfSubcId));
            filesNotRemoved.addAll(Arrays.asList(filesNotRemovedArr));            
        }
        
        // Remove the password filter dll
        File pwFilterDLLDestFile = pathManager.getPasswordFilterDLLDestination();
        filesNotRemovedArr = FileUtils.removeRecursively(pwFilterDLLDestFile);    
        filesNotRemoved.addAll(Arrays.asList(filesNotRemovedArr));
        
        if (!filesNotRemoved.isEmpty()) {
            exceptions.add(
                    FileUtils.constructFilesNotDeletedException(filesNotRemoved));
        }
        
        return Uninstaller.convertToExceptionArray(exceptions);
    }
    
    public Exception [] uninstallNTSubcomponents(PathManager pathManager) {
        List exceptions = new Vector();
        // Order matters. The DLL is unregistered and the service stopped and removed before their
        // files are deleted, and the registry keys are deleted last because
        // removeNTSubcomponentDirectories reads IDs from them.
        Exception [] exceptionArr = removePasswordFilterDLLFromRegistry(pathManager);
        Uninstaller.addExceptions(exceptions, exceptionArr);
        exceptionArr = uninstallNTChangeDetector(pathManager);
        Uninstaller.addExceptions(exceptions, exceptionArr);
        exceptionArr = removeNTSubcomponentDirectories(pathManager);
        Uninstaller.addExceptions(exceptions, exceptionArr);
        exceptionArr = deleteWindowsRegistry();
        Uninstaller.addExceptions(exceptions, exceptionArr);
        
        // Report that a reboot is required
        Uninstaller.addException(
                exceptions, 
                new IdSyncInstallException(
                        WPSPostInstall.getResourceString(
                                "WPSInstallSubcTasks-reboot-required-after-nt-uninstall", 
                                new String [] {})));

        return Uninstaller.convertToExceptionArray(exceptions);
    }
    
    private Exception[] deleteWindowsRegistry() {
        // Keys are deleted innermost first: SaintParams, then the version key, then the product
        // key.
        ArchiveReader.systemInterface.deleteRegistryFolder(
                0,
                "SOFTWARE\\Sun Microsystems\\Sun Java(TM) System " +
                "Identity Synchronization for Windows\\1.1\\SaintParams");
        ArchiveReader.systemInterface.deleteRegistryFolder(
                0,
                "SOFTWARE\\Sun Microsystems\\Sun Java(TM) System " +
                "Identity Synchronization for Windows\\1.1");
        ArchiveReader.systemInterface.deleteRegistryFolder(
                0,
                "SOFTWARE\\Sun Microsystems\\Sun Java(TM) System " +
                "Identity Synchronization for Windows");
        return new Exception[0];        
    }    
    
    private void stopChangeDetector() {
        // Stop the NT Change Detector service through the service manager.
        FileUtils.runCommandAndDisplayOutput(
                new String[] {
                "net",
                "stop",
                "\"Sun Java(TM) System NT Change Detector\""});
    }
    
    Exception [] addPasswordFilterDLLToRegistry(PathManager pm) {
        Exception [] e = null;
        Log.log("Registering the password filter dll.");
        
        // Exit code 0 is success and gives an empty array; any other code gives a one-element
        // array, which is also logged.
        int r = FileUtils.runCommand(new String [] {
                pm.getDllRegistrarExe().getAbsolutePath(),
                REGISTRAR_ADD,
                pm.getPasswordFilterNameWithoutSuffix()
        });
        
        if (r == 0) {        
            e = new Exception[0];
        } else {
            e = new Exception[1];
            e[0] = new Exception("Failed to register DLL");
            Log.logException(e[0]);
        }
        
        return e;
    }
    
    Exception [] removePasswordFilterDLLFromRegistry(PathManager pm) {
        Exception [] e = null;
        Log.log("Unregistering the password filter dll.");
        
        int r = FileUtils.runCommand(new String [] {
                pm.getDllRegistrarExe().getAbsolutePath(),
                REGISTRAR_REMOVE,
                pm.getPasswordFilterNameWithoutSuffix()
        });
        
        if (r == 0) {
            e = new Exception[0];
        } else {
            e = new Exception[1];
            e[0] = new Exception("Failed to unregister DLL");
            Log.logException(e[0]);
        }
        
        return e;
    }
}
