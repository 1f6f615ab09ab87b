/*
 * Runs the wizard's post-install or uninstall work inside a progress panel and reports each stage
 * on a label, a progress bar and, when debugging is on, a log pane. doBeginDisplay resets the bar
 * and presses Next from a new thread, which leads to doDisplayComplete; that method reads the
 * values gathered in the wizard state and takes one branch: a core install (admin server,
 * configuration registry, MQ broker, watchdog), a connector install (connector setup, watchdog,
 * optional directory plugin and Windows NT subcomponents), or an uninstall through Uninstaller.
 * PostInstallProgressUpdater listens to SetupLogger and moves the bar one step per log entry, held
 * below full until the end. Failures are shown in dialogs and recorded in install.status or the
 * state; Next is enabled at the end of doDisplayComplete, and its early returns after some
 * connector errors leave it disabled.
 */
package com.sun.directory.wps.setup;

import com.sun.directory.wps.config.FileBasedAccessHandler;
import com.sun.directory.wps.config.Parameters;
import com.sun.directory.wps.config.XMLFileAccessHandler;
import com.sun.directory.wps.error.ErrorID;
import com.sun.directory.wps.error.WPSyncException;
import com.sun.directory.wps.mq.MQClientException;
import com.sun.directory.wps.registry.error.InvalidDeploymentPasswordException;
import com.sun.directory.wps.registry.error.WPSyncConfigurationException;
import com.sun.directory.wps.registry.model.AdapterBean;
import com.sun.directory.wps.registry.model.ConnectorBean;
import com.sun.directory.wps.registry.model.SAINTCredentialsBean;
import com.sun.directory.wps.registry.model.dao.ConfigurationRegistryDAOSingleton;
import com.sun.directory.wps.registry.util.RegistryFacadeException;
import com.sun.directory.wps.setup.cromal.ConfigurationRegistryFacade;
import com.sun.directory.wps.setup.util.AdminServerUtilities;
import com.sun.directory.wps.setup.util.CNPSDKProcessEnvironment;
import com.sun.directory.wps.setup.util.ClasspathGenerator;
import com.sun.directory.wps.setup.util.DSPluginConfiguration;
import com.sun.directory.wps.setup.util.FileUtils;
import com.sun.directory.wps.setup.util.LdapUtilities;
import com.sun.directory.wps.setup.util.MqInstallationUtilities;
import com.sun.directory.wps.setup.util.PathManager;
import com.sun.setup.util.wbResource;
import com.sun.wizards.awt.FlowLabel;
import com.sun.wizards.awt.ProgressBar;
import com.sun.wizards.core.ArchiveReader;
import com.sun.wizards.core.Msg;
import com.sun.wizards.core.PlatformToolkit;
import com.sun.wizards.core.Route;
import com.sun.wizards.core.TTYDisplay;
import com.sun.wizards.core.WizardState;
import com.sun.wizards.core.WizardTreeManager;
import com.sun.wizards.registry.ComponentDescription;
import com.sun.wizards.services.RegistryService;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ComponentEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import netscape.ldap.LDAPAttribute;
import netscape.ldap.LDAPConnection;
import netscape.ldap.LDAPEntry;
import netscape.ldap.LDAPException;
import netscape.ldap.LDAPModification;
import netscape.ldap.LDAPModificationSet;
import netscape.ldap.LDAPSearchResults;

/**
 * Installer panel that executes the post-install (or uninstall) tasks
 * and shows their progress.
 * 
 * When the panel is displayed, a background thread presses the Next button,
 * which runs the tasks in doDisplayComplete().  When the tasks finish, the
 * Next button is enabled so the user can move on to the next panel in the wizard.
 */

public class WPSPostInstall extends IdSyncInstallPanelBase {
    /**
     * Bar moved by PostInstallProgressUpdater; it is created in doCreateUI, so it is null until
     * the UI has been built.
     */
    private ProgressBar pbProgress = null;
    /**
     * Shows the current stage text; update() writes it, and updateProgress makes sure that happens
     * on the event thread.
     */
    private JLabel lblProgress = null;
    /**
     * Receives each log line only when debugging is enabled, and is added to the layout only in
     * that case as well.
     */
    private WPSMultilineLabel mlLabel = null;
    /**
     * Registered with SetupLogger in doCreateUI; initUpdater, doBeginDisplay and doDisplayComplete
     * check it for null so runs in which doCreateUI was never called still work.
     */
    private PostInstallProgressUpdater updater = null;
    /**
     * Description text at the top of the panel; setStateFromGui clears it, so it must exist before
     * that method runs.
     */
    private FlowLabel inlineHelp = null;
    /**
     * Taken from the tree manager when the instance is initialised, which happens after the
     * superclass constructor has run; installAdminServer uses it to keep Next disabled.
     */
    private WizardTreeManager wt = this.getTreeManager();
    /**
     * Shared helper with state: uploadSchema or setPropertiesOnObj must fill its directory
     * properties before installAdminServer adds the admin server values and runs the install.
     */
    private WPSInstallCDSTasks obj = new WPSInstallCDSTasks();
    /**
     * Registry facade obtained in the core branch only after core.setupConfigRegistry has created
     * and initialised the registry.
     */
    private ConfigurationRegistryFacade configReg = null;
    /**
     * Core task helper created inside the core branch of doDisplayComplete; null before that.
     */
    private WPSInstallCoreTasks core = null;
    /**
     * Set in the Windows NT subcomponent path; saveWindowsRegistry and addSaintParameterKeys read
     * it, so they rely on it being set and its connectors selected first.
     */
    private WPSInstallSubcomponentTasks subc = null;
    /**
     * Base name passed to ResourceBundle.getBundle by getResourceString for the console versions
     * of the error texts.
     */
    private final static String BUNDLE_NAME = "Installer";
    
    // Maximum time to wait for the log directory to contain a new log file upon startup.
    private static final long MAX_TIME_TO_WAIT_FOR_LOGS_MS = 5*60*1000;
    
    // Maximum frequency to check for whether the log directory
    // contains a new log file.
    private static final long DIRECTORY_CHECK_INTERVAL_MS = 1000;
    
    /**
     * No-argument form; the field initialisers above still run, including wt from getTreeManager()
     * and the new obj helper.
     */
    public WPSPostInstall() {}
    
    /**
     * Constructor
     * @param ws
     * @param name
     */
    public WPSPostInstall(WizardState ws, String name) {
        // Field initialisers, including wt and obj, run only after this superclass call returns.
        super(ws, name);
    }

	/**
	 * Construct a panel that executes Post-Install tasks.
	 * 
	 * @param name
	 * @param route
	 * @param treeManager
	 */
	public WPSPostInstall(String name, Route route, WizardTreeManager treeManager) {
		super(name, route, treeManager);
	}
	
	/**
	 * Clears the help text and disables the Next button.
	 */
	public boolean setStateFromGui(){		
        // inlineHelp comes from doCreateUI, so this expects the UI to have been built.
        inlineHelp.setText("");
        // Next stays off here; only the end of doDisplayComplete turns it back on.
        getTreeManager().setButtonEnabled("next", false);
		return true;
	}
    
    /**
     * not doing anything -- replace with logic to read the state to set up the GUI
     * if the user returns via the back button.
     */
    public void setGuiFromState() {}
	
    /**
     * Creates the GUI that displays post-installation steps and a progress bar.
     * 
     * Text in this widget is updated from within WPSPostInstall as the post
     * installation tasks are performed.
     */
    public void doCreateUI() 
    {
        // Installer and uninstaller share this panel; only the header resource key differs between
        // them.
        if (isInstaller()) 
        { 
            getHeaderPanel().setText(getHeaderString("-Gui-HeaderText"));
        }
        else
        {
            getHeaderPanel().setText(getHeaderString("-Gui-Uninstall-HeaderText"));
        }
        
        // Rows are stacked by incrementing y after each component, so the order of the constrain
        // calls fixes the vertical order on screen.
        JPanel topPanel = new JPanel(new GridBagLayout());
        
        int y = 0;
        int x = 0;
        
        // The help label starts with no text; setStateFromGui clears it again later.
        String description = "";
        
        GridBagUtil.constrain(topPanel, inlineHelp = new FlowLabel(description), x, y++,
                              0, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                              GridBagConstraints.BOTH, 0, 0, 9, 0);
        x =0;
        mlLabel = new WPSMultilineLabel();
        lblProgress = new JLabel();
        
        pbProgress = new ProgressBar();
        pbProgress.setProgressColor(new Color(89, 79, 191));
        pbProgress.setBackGroundColor(Color.white);
        // Draws the percentage text on top of the bar.
        pbProgress.setStringPainted(true);
        
        // create the updater that will listen for updates via the Log class
        updater = new PostInstallProgressUpdater(mlLabel, pbProgress);
        // From here on each entry SetupLogger reports to its listeners moves the bar one step
        // through writingLogEntry.
        SetupLogger.addListener(updater);
        
        
        // Add the post install logs to the display, but only if debugging is enabled.
        if (Log.isDebuggingEnabled()){
            GridBagUtil.constrain(topPanel, mlLabel, x, y++,
                                  1, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST,
                                  GridBagConstraints.BOTH, 9, 9, 0, 9);            
        }
        
        // Left and right inset in pixels shared by the progress label and the progress bar so
        // their edges line up.
        int BORDER = 25;
        // The label carries the vertical weight with a south-west anchor, which pushes the label
        // and bar to the bottom of the panel.
        GridBagUtil.constrain(topPanel, lblProgress, x, y++,
                              1, 1, 1.0, 1.0, GridBagConstraints.SOUTHWEST,
                              GridBagConstraints.HORIZONTAL, 0, BORDER, 0, BORDER);
        GridBagUtil.constrain(topPanel, pbProgress, x, y++,
                              1, 1, 0.0, 0.0, GridBagConstraints.SOUTHWEST,
                              GridBagConstraints.HORIZONTAL, 5, BORDER, 37, BORDER);
        
        add(topPanel);        
        
		// Help stays disabled for the whole time this panel is shown.
		this.getTreeManager().setButtonEnabled("help", false);
    }
    
    /**
     * Initializes the PostInstallProgressUpdater with a maximum value.
     * This value need simply be a reasonable estimate because the maximum size
     * fills up with logging output.
     * 
     * Note that if debugging is turned off, the under and overestimates
     * are even greater.
     *
     */
    private void initUpdater() {
        // updater exists only after doCreateUI; without it no maximum is set.
        if (updater != null) {
            // The maxima estimate how many log entries each kind of run writes; debugging writes
            // more entries, so those values are larger. For a non-debug core install the maximum
            // is 277, and the bar stops moving at value 272 because 272/277 is above the 0.98 cap
            // in setProgressBarValue.
            if (Log.isDebuggingEnabled()){
                if (isInstaller()) {
                    if (getState().isCoreInstall()) {
                        updater.setProgressBarMaximum(1400);
                    } else if (getState().isConnectorInstall()) {
                        updater.setProgressBarMaximum(425);
                    } else {
                        updater.setProgressBarMaximum(150);
                    }
                } else {
                    updater.setProgressBarMaximum(500);
                }
            } else {
                if (isInstaller()) {
                    if (getState().isCoreInstall()) {
                        updater.setProgressBarMaximum(277);
                    } else if (getState().isConnectorInstall()) {
                        updater.setProgressBarMaximum(21);
                    } else {
                        updater.setProgressBarMaximum(2);
                    }
                } else {
                    // Non-debug uninstall estimate: 3 for a subcomponent uninstall, 13 otherwise,
                    // plus 91 when the core is removed; for example an uninstall that includes the
                    // core and is not a subcomponent uninstall gives 13 + 91 = 104.
                    int max = 0;                
                    if (getState().isSubComponentInstall()) {
                        max = 3;
                    } else {
                        max = 13;
                    }
            
                    // Uninstalling the Core requires an estimation for ~ 90 deletes
                    if (coreIsSelected()) {
                        max += 91;
                    }
                    updater.setProgressBarMaximum(max);
                }
            }
        }
    }
    
    /**
     * Runs the post-install or uninstall tasks and enables the Next button
     * when they are done.
     */    
    public boolean doDisplayComplete()
    {      
        // The platform toolkit is attached for the platform operations run below; finalize()
        // detaches it when the panel is collected.
        PlatformToolkit toolkit =
            ArchiveReader.systemInterface.getPlatformToolkit();
        toolkit.attach();
        
        // The maximum is set before any task logs, so the first entries are already measured
        // against the chosen total.
        initUpdater();
        
        WizardState wizardState = this.getTreeManager().getWizardState();
        

        File jreHome = null;
        int imqPort = 0;
        // ldapServerURL is split into host and port; hostAndPort[1], the port text, feeds every
        // configuration-registry connection below. A malformed URL is only logged here.
        String ldapUrl = (String)wizardState.getData("ldapServerURL");
        String[] hostAndPort = null; 
        try {
            hostAndPort = WPSInstallLDAPOperations.retrieveHostAndPort(ldapUrl);
        } catch (MalformedURLException e) {
            Log.logException (e);
        }

        // These state values are read once and shared by every branch below; both passwords are
        // masked in the debug log.
        String bindDN = getState().getConfigurationDirectoryAdminUserDn(); 
        String bindPwd = getState().getConfigurationDirectoryAdminPassword();
        File installRoot = getState().getInstallationRoot();
        File installDir = getState().getInstallationInstanceDirectory();
        File configDir = getState().getCommonConfigurationInstanceDirectory();
        String rootSuffix =  getState().getConfigurationRootSuffix();        
        String dirserverHostName =  getState().getConfigurationDirectoryHost();
        String imqHost = getState().getMqHost();
        String encryptorPassword =
            getState().getConfigurationPassword(); //used by registry to encrypt passwords
        
        // Stays null unless the core branch runs; there it takes the Java home before the Windows
        // quoting step, so the service keys get the plain path.
        File watchDogJreHome = null;
        
        // IMQ_VARHOME is read from the process environment and used only in the debug log below.
        String imqVarHome = CNPSDKProcessEnvironment.getEnvironmentVariable("IMQ_VARHOME");
        // serverFlag becomes true only when SERVER_JVM holds exactly SERVER_JVM_USED; it is passed
        // to both watchdog watch-list builders.
        String serverFlagVal = (String)wizardState.getData("SERVER_JVM");
        boolean serverFlag = false;
        // Stays empty unless a core install without an admin server asks the directory for its
        // version; the empty check near the end of the core branch relies on this.
        String dataSourceVersion ="";
        if ((serverFlagVal != null) && (serverFlagVal.trim().length() > 0) && (serverFlagVal.equals("SERVER_JVM_USED"))){
            serverFlag = true;            
        }
        
        boolean configRegUseSSL = getState().isConfigurationDirectorySecure();
        Log.logDbg("\n\tbindDN=" + bindDN +        
     	   "\n\tbindPwd=********" +
            "\n\tinstallRoot=" + installRoot +
            "\n\tinstallDir=" + installDir +
            "\n\tconfigDir=" + configDir +     
            "\n\trootSuffix=" + rootSuffix +
            "\n\tdirserverHostName=" + dirserverHostName +
            "\n\timqHost=" + imqHost +
            "\n\tencryptorPassword=********" +
            "\n\twatchDogJreHome=" + watchDogJreHome +
            "\n\timqVarHome=" + imqVarHome +
            "\n\tserverFlagVal=" + serverFlagVal +
            "\n\tserverFlag=" + serverFlag);


        // Install path; the else branch near the end of the method handles uninstall.
        if (isInstaller()) {
            updateProgress(getLabelString("-update-begin"));
            
            
            // Admin server setup runs only for a core install when the state reports no admin
            // server already installed.
            if (getState().isCoreInstall() &&
                    !getState().isAdminServerInstalled() ) {
                // Returns the directory's full product version when it starts with 5.2, otherwise
                // 6.0; for example 5.2_Patch_4 leads to setPropertiesOnObj below, while 6.0 leads
                // to uploadSchema.
                dataSourceVersion = getDataSourceVersion();
                // This is the point where the schema has to be uploaded.

                if (!dataSourceVersion.startsWith("5.2")) { 
                    updateProgress(getLabelString("-update-upload-netscaperoot"));
                    uploadSchema();
                    
                }
                else {
                    // A 5.2 directory gets only obj's connection properties and no tree or
                    // template upload, so installAdminServer still finds the values it needs.
                    setPropertiesOnObj();
                }
                updateProgress(getLabelString("-update-install-adminserver"));
                // installAdminServer reuses the obj properties set just above; createAdministrator
                // then sets the admin server user's password and makes it an administrator.
                installAdminServer();
                createAdministrator();
                
            }
            
            
            File commonLibDir = getState().getCommonLibDirectory();
            
            Log.logDbg("commonLibDir=" + commonLibDir);
            updateProgress(getLabelString("-update-backup-lib"));
            // Each jar is copied to a .bak name in the same directory, replacing an older backup;
            // a missing or unreadable jar is only logged.
            backupInstallJars(commonLibDir, "install.jar", "install.jar.bak");
            backupInstallJars(commonLibDir, "installsdk.jar", "installsdk.jar.bak");
            backupInstallJars(commonLibDir, "webstart.jar", "webstart.jar.bak");
            // paths.txt is written for every install kind before the branch for the selected
            // component runs.
            this.writePathManagerProperties();
            
            if (getState().isCoreInstall()) {
                Log.log("Doing a Core install.");
                updateProgress(getLabelString("-update-begin-core"));
                
                // We get a chance to figure out the path args used by the JMQ client
                CNPSDKProcessEnvironment p = new CNPSDKProcessEnvironment();
                // Shared MQ helper built from the process environment; it configures the broker
                // and checks the system manager's credentials later in this branch.
                MqInstallationUtilities mqiu = MqInstallationUtilities.getSingletonInstance(p);
  
                // Filled by uploadBeans2Registry; it names the central logger's local log
                // directory and is passed to validateCoreInstall after the try block.
                String centralLoggerID = "";
                try {
                    // Permissions are changed before any service is configured or started:
                    // owner-only scripts on Unix, protected directories on Windows.
                    changeFilePermissions();
                    core = new WPSInstallCoreTasks(); 
                    // MQ system manager credentials come from earlier wizard panels as raw wizard
                    // data entries.
                    String sysMgrUserName = (String)wizardState.getData("MQSysMgrUID");
                    String sysMgrUserPassword = (String)wizardState.getData("MQSysMgrPassword");

                    File installServerRoot = getState().getServerRootDirectory();            
                    String managementDomain = getState().getManagementDomainName();
                    String fullyQualifiedHostName = getState().getLocalFullyQualifiedHostName();
                    String serverGroup = getState().getServerGroup();

                    Integer configDirSSLPort = getState().getConfigurationDirectorySecurePort();
                    jreHome = getState().getJavaHome();
                    watchDogJreHome = jreHome;

                    Log.logDbg(
                   "\n\tsysMgrUserName=" + sysMgrUserName +
                   "\n\tsysMgrUserPassword=********" +                
                   "\n\tinstallServerRoot=" + installServerRoot +
                   "\n\tdomain=" + managementDomain +
                   "\n\tfullyQualifiedHostName=" + fullyQualifiedHostName +
                   "\n\tserverGroup=" + serverGroup +
                   "\n\tconfigDirSSLPort=" + configDirSSLPort +
                   "\n\tconfigDirUsingSSL=" + configRegUseSSL +
                   "\n\tjreHome=" + jreHome +
                   "\n\twatchDogJreHome=" + watchDogJreHome);

                    // Console runs print this stage; GUI runs rely on the progress label instead.
                    if (!isGUIInstall()) {
                        displayMessage(getLabelString("-configRegCreation"));
                    }
                    
                    // The port text from ldapServerURL; a non-numeric value throws
                    // NumberFormatException, which the Throwable handler below reports as a
                    // general failure.
                    int configRegPort = Integer.parseInt(hostAndPort[1]);

                    updateProgress(getLabelString("-update-creating-config"));

                    // Creates and initializes the configuration registry
                    core.setupConfigRegistry(dirserverHostName, 
                                             configRegPort, 
                                             configRegUseSSL, 
                                             bindDN, 
                                             bindPwd, 
                                             getPathManager(), 
                                             rootSuffix,
                                             installServerRoot,
                                             managementDomain,
                                             fullyQualifiedHostName,
                                             serverGroup,
                                             encryptorPassword);
                    
                    // Declared outside the try so the finally block can close it whichever way the
                    // try ends.
                    LDAPConnection ldc = null;

                    try {

                        // The facade is a singleton that setupConfigRegistry has already prepared
                        // for this registry.
                        configReg = ConfigurationRegistryFacade.getInstance();
                    
                        // Fetch the ldap connection
                        ldc = WPSInstallLDAPOperations.getLDAPv3ConnectionToHost(dirserverHostName, 
                                                                                 configRegPort, 
                                                                                 configRegUseSSL, 
                                                                                 bindDN, 
                                                                                 bindPwd);
                
                        // Set the deployment password
                        configReg.getDAO().setDeploymentPassword(dirserverHostName,
                                                                 configRegPort,
                                                                 bindDN,
                                                                 bindPwd,
                                                                 rootSuffix,
                                                                 encryptorPassword,
                                                                 ldc);

                        // Open the configuration registry for the first time.
                        try {           
                            // The open parameters reuse the live connection ldc; authenticate runs
                            // after setDeploymentPassword has stored the deployment password.
                            Map args = ConfigurationRegistryDAOSingleton.createLDAPOpenParamsMap(dirserverHostName,
                                                                                                 configRegPort,
                                                                                                 bindDN,
                                                                                                 bindPwd,
                                                                                                 rootSuffix,
                                                                                                 encryptorPassword,
                                                                                                 ldc);
                            Log.logDbg("Opening the configuration directory for the first time.");
                            updateProgress(getLabelString("-update-open-cr"));          
                            configReg.getDAO().authenticate(args);
                        }
                        catch (InvalidDeploymentPasswordException e) {   
                            // A wrong deployment password is reported in a dialog but does not
                            // stop the run; the remaining core steps still execute.
                            Log.logExceptionDbg(e);                
                    
                            // install.status 4 is the value the failure paths in this class store
                            // in the wizard state.
                            wizardState.setData("install.status", new Integer(4));
                            oneButton(getLabelString("-error-title"), 
                                      getLabelString("-invalid-deployment-key"), 
                                      getLabelString("-OK-button"));
                        }   
                    }
                    catch (WPSyncConfigurationException wpsyncEx) {
                        Log.logExceptionDbg(wpsyncEx);
                
                        wizardState.setData("install.status", new Integer(4));
                        oneButton(getLabelString("-error-title"), 
                                 getLabelString("-invalid-registry"), 
                                 getLabelString("-OK-button"));
                        
                        exit_fatal();
                    }
                    finally {
                        // Runs on success and on failure; ldc is cleared afterwards so the closed
                        // connection is not reused.
                        WPSInstallLDAPOperations.closeConnection(ldc);
                        ldc = null;            
                    }
                    
                    // On Windows the jre path is wrapped in quotes.
                    if (SetupLDAPAccessor.isWindows()){
                        // The path is wrapped in quotes; watchDogJreHome was copied before this,
                        // so the service registry keys later receive the unquoted path.
                        jreHome = new File("\"" + jreHome + "\"");
                        Log.logDbg("On Windows setting jreHome=" + jreHome);
                    }
                    
                    // The MQ port stays 0 when the state holds none.
                    Object o = getState().getMqPort();
                    if (o != null) imqPort = ((Integer)o).intValue();
                    String sslPwd = (String)wizardState.getData("MQSslPwd"); 
                    
                    //-------------- Configuring IMQ
                    updateProgress(getLabelString("-update-config-mq"));
                    // Broker configuration needs the registry host, port, secure port, bind DN,
                    // password and suffix as well as the MQ port, SSL password and system manager
                    // name.
                    mqiu.configureMQ35(this.getPathManager(),
                                               imqPort,
                    		                   sslPwd,
                                               sysMgrUserName,
                                               dirserverHostName,
                                               configRegPort,
                                               configDirSSLPort,
                                               bindDN,
                                               bindPwd,
                                               rootSuffix);
                                               
                    //--------------               
                    core.writeIMQCredentials2Registry(sysMgrUserName, sysMgrUserPassword);
                    // A failed credential check against the broker is logged only; the install
                    // continues.
                    try {
                        mqiu.checkBrokerCredentials(imqHost, imqPort, true, sysMgrUserName, sysMgrUserPassword);
                    } catch (MQClientException e) {
                        Log.logException("Failed to connect to the Message Queue Broker running at "
                                + imqHost
                                + ":"
                                + imqPort
                                + " as "
                                + sysMgrUserName,
                            e);
                    }// catch
                    
                    // The MQ admin user is created in the registry after the broker has been
                    // configured and the credentials written.
                    updateProgress(getLabelString("-update-create-mq-user"));
                    
                    //-------------- Creating MQ Admin 
                    SetupLDAPAccessor.createMQAdminUser(
                        dirserverHostName, 
                        configRegPort, 
                        configRegUseSSL, 
                        bindDN,
                        bindPwd,
                        rootSuffix, 
                        encryptorPassword);
                    
                    //--------------
                    updateProgress(getLabelString("-update-uploading"));
                    // Uploads the core beans and returns the central logger's instance id, which
                    // selects its local log directory below.
                    centralLoggerID = 
                    					core.uploadBeans2Registry(
                                                    sysMgrUserName,
                                                    sysMgrUserPassword,
                                                    imqPort,
                                                    imqHost,
                                                    configDirSSLPort);
                    
                    //-------------- Creates the local log, audit and debug directory
                    updateProgress(getLabelString("-update-filesystem"));
                    // Log directories are created before the watchdog starts; validateCoreInstall
                    // later waits on three of them for a first file.
                    PathManager pm = getPathManager();
   
   
                    FileUtils.createProtectedDirectory(pm.getIdsyncLogsDir());
                    
                    FileUtils.createProtectedDirectory(pm.getSystemManagerLogDir());      
                    
                    FileUtils.createProtectedDirectory(pm.getCentralLogDir());            
		    
		            FileUtils.createProtectedDirectory(pm.getCentralLoggerLocalLogDirectory(centralLoggerID));
                        
                    FileUtils.createProtectedDirectory(pm.getCLILogDir());
                    
                    //-------------- Configuring the watchdog
                    updateProgress(getLabelString("-update-config-watchdog"));
                    // Watchdog steps run in this order: log directory, watch list, properties
                    // file, Windows service registration, start.
                    WPSInstallWatchdog watchDog = new WPSInstallWatchdog(getPathManager());

                    
                    FileUtils.createProtectedDirectory(pm.getWatchdogLogDir());
                                
                    	
                    //-------------- Creates the watchdog conf file
                    watchDog.createWatchListFileForCore(centralLoggerID, serverFlag);
                    core.appendLogdir2PropertiesFile(pm);                    

                    //-------------- Installs the watchdog as a service (Windows only)
                    if (SetupLDAPAccessor.isWindows()) {
                        // On Windows the watchdog is registered as a service and its registry keys
                        // are written before it is started.
                        watchDog.installWatchDogAsService();
                        
                        // configDir and the unquoted Java home go into the service's registry
                        // keys.
                        createWatchDogRegistryKeys(configDir, watchDogJreHome);
                    }
                    // Started on every platform once its watch list and properties exist.
                    watchDog.startWatchdog();
                    // Core status is recorded under the short host name and the domain name taken
                    // separately from the state.
                    core.setCoreStatus(getState().getLocalHostNameWithoutDomain(), 
                                       getState().getLocalHostDomainName());
                    
                    //-------------- Restart admin server
                    updateProgress(getLabelString("-update-restarting"));
                    // Restarting the admin server is the last step inside the core try block.
                    core.restartAdminServer(installServerRoot);
                    
                } catch (RegistryFacadeException registryEx) {
                    /*
                     * We have an unknown error here.  Unfortunately, we can
                     * only show the log file, since rerunning the install should
                     * restart the appropriate components.
                     */
                    this.displayInstallFailure(
                        registryEx.getId().getValue(), 
                        registryEx.getMessageArguments());
                        // More specific handlers come before the Throwable one; each reports
                        // through displayInstallFailure with the exception's id and arguments
                        // before exit_fatal.
                        Log.logException(registryEx);
                    exit_fatal();  
                } catch (WPSyncConfigurationException wpsyncEx) {
                    /*
                     * There was some problem with the configuration
                     * registry.
                     */
                    this.displayInstallFailure(
                        wpsyncEx.getId().getValue(), 
                        wpsyncEx.getMessageArguments());
                        Log.logException(wpsyncEx);
                    exit_fatal();     
                } catch (WPSyncException wpsyncEx) {
                    this.displayInstallFailure(
                        wpsyncEx.getId().getValue(), 
                        wpsyncEx.getMessageArguments());
                      Log.logException(wpsyncEx);
                    exit_fatal();
                } catch (Throwable ex) {
                    // Any remaining error, runtime ones included, gets the general failure message
                    // naming the installer log file.
                    Log.logException(ex);
                    oneButton(getLabelString("-error-title"),
                            getLabelString("-general-failure", new Object[]{ getState().getInstallerLogFileName() }),
                            getLabelString("-OK-button"));
                    exit_fatal();                    
                }
                // CLI files and, outside Windows, the watchdog autostart setup are prepared after
                // the core services have been started.
                GenerateCLIFiles gcf = new GenerateCLIFiles(getState());
                gcf.generateCLIFiles(getPathManager());
                
               if (!SetupLDAPAccessor.isWindows()) {
                    WPSInstallWatchdogAutostart as = new WPSInstallWatchdogAutostart();
                    as.prepareWatchdogAutostart(getPathManager());
               }
                
                // Waits up to five minutes each for the system manager, central logger and central
                // log directories to hold a file; the first empty one ends the checks and shows an
                // error.
                validateCoreInstall(centralLoggerID);
                
                // Runs under the same condition that started the admin server install at the top
                // of the install path.
                if ( !getState().isAdminServerInstalled() ) {
                    cleanupASFromProductRegistry(getState().getWizardState());
                }
                
                // dataSourceVersion is non-empty only after that admin server path; a 6.0 result,
                // which includes a failed version lookup, removes the directory's server group
                // entry.
                if ( (!dataSourceVersion.equals("")) && 
                     (dataSourceVersion.startsWith("6.0")) ) {
                    cleanupServerGroupDSInfo();
                }
                
                
            } else if (getState().isConnectorInstall()) {
                // Connector install path: connector setup, watchdog, optional directory plugin
                // and, on Windows NT, the NT subcomponents.
                updateProgress(getLabelString("-update-begin-connector"));
                Log.logDbg("Performing post installation of a connector.");
                try {
                    changeFilePermissions();
                    updateProgress(getLabelString("-update-config"));
                    //-------------- Configure the connector
                    WPSInstallConnectorTasks conn = new WPSInstallConnectorTasks(getState());
                    
                    // The directory source chosen earlier decides which connector the tasks
                    // configure.
                    conn.setSelectedDirectorySource(
                        getState().getSelectedDirectorySource()
                    );
                    
                    // May throw an exception if account creation fails.
                    Map connIDToPwd = conn.createMQCredentials();
                    // Java home for the watchdog service keys; unlike in the core branch it is not
                    // quoted.
                    jreHome = getState().getJavaHome();
                    
                    //---------------- Setup configuration information    

                    updateProgress(getLabelString("-update-config-connector"));
                    // Non-fatal problems come back as messages; each is logged and shown as its
                    // own warning dialog.
                    String[] errorMessages = conn.performConnectorInstall(connIDToPwd);
                   
                    for (int i = 0; i < errorMessages.length; i++) {
                        String errorMessage = errorMessages[i];
                        Log.log(errorMessage);                  
                        oneButton(getLabelString("-warning-title"), 
                                  errorMessage,
                                  getLabelString("-OK-button"));                  
                    }
                    
                    //-------------- Register the service
                    updateProgress(getLabelString("-update-watchdog-config"));
                    PathManager pm = getPathManager();
                    WPSInstallWatchdog watchDog = new WPSInstallWatchdog(pm);

                    // The watchdog log directory is created before the service is registered or
                    // restarted.
                    FileUtils.createProtectedDirectory(pm.getWatchdogLogDir());
                    
                    if (SetupLDAPAccessor.isWindows()) {
                        watchDog.installWatchDogAsService();
                        // Connector installs point the service keys at installDir, where the core
                        // branch uses configDir.
                        createWatchDogRegistryKeys(installDir, jreHome);
                    }
                    // The watch list naming the selected connectors is written before the restart.
                    watchDog.createWatchListFileForConnector(conn.getSelectedConnectors(), serverFlag);
                    updateProgress(getLabelString("-update-restarting-watchdog"));
                    watchDog.reStart();
                    
                    if (!SetupLDAPAccessor.isWindows()) {
                        WPSInstallWatchdogAutostart as = new WPSInstallWatchdogAutostart();
                        as.prepareWatchdogAutostart(getPathManager());
                    }
                    // Waits on each installed connector's log directory; each connector whose
                    // directory stays empty gets its own dialog.
                    validateConnectorInstalls(connIDToPwd.keySet());
                    
                    //-------------- Subcomponent create
                                        // Figure out if DS plugin can be enabled. Create DS plugin, if
                                        // needed
                                        if (getState().getSelectedDirectorySource().isSunDirectory()) {
                                                        // The System Manager boot-parameter file is written
                                                        // only when it is not already readable; a failure is
                                                        // logged and the plugin prompt still appears.
                                                        boolean resultCfg = createConfigFile(this.getState());
                                                        if (!resultCfg) {
                                                                        Log.log("Error in creating Config Reg Details file");
                                                        }
                                                        // The user decides whether to configure the
                                                        // directory plugin; any answer other than Yes skips
                                                        // it.
                                                        int result = twoButtons(getLabelString("-plugin-title"),
                                                                                        getLabelString("-plugin-confirm"),
                                                                                        getLabelString("-Yes-button"), getLabelString("-No-button"));

                                                        if (result == JOptionPane.YES_OPTION) {
                                                                        updateProgress(getLabelString("-update-config-ds-plugin"));
                                                                        Log.log("Performing Configuration for DS-Plugin.");
                                                                        // These arrays come from wizard data set by an
                                                                        // earlier panel; servers, ports, SSL flags, bind DNs
                                                                        // and passwords are passed to DSPluginConfiguration
                                                                        // as lists in matching order.
                                                                        String dsPluginUrls[] = (String[]) wizardState
                                                                                                        .getData("dsPluginLDAPUrl");
                                                                        String dsPluginServer[] = (String[]) wizardState
                                                                                                        .getData("dsPluginDirServer");
                                                                        Integer dsPluginPort[] = (Integer[]) wizardState
                                                                                                        .getData("dsPluginPort");
                                                                        Boolean dsPluginSSL[] = (Boolean[]) wizardState
                                                                                                        .getData("dsPluginSSL");
                                                                        String dsPluginBindDN[] = (String[]) wizardState
                                                                                                        .getData("dsPluginBindDN");
                                                                        String dsPluginBindPwd[] = (String[]) wizardState
                                                                                                        .getData("dsPluginBindPwd");
                                                                        String hostType[] = (String[]) wizardState
                                                                                .getData("DS_PLUGIN_SELECTED_HOST_TYPE");

                                                                                               
                                                                                                try {                                                                        
                                                                                                                DSPluginConfiguration conf = new DSPluginConfiguration(
                                                                                                                                                Arrays.asList(dsPluginServer),
                                                                                                                                                Arrays.asList(dsPluginPort), 
                                                                                                                                                Arrays.asList(dsPluginSSL),
                                                                                                                                                Arrays.asList(dsPluginBindDN), 
                                                                                                                                                Arrays.asList(dsPluginBindPwd));

                                                                                                                String data_source = getState().getSelectedDirectorySource()
                                                                                                                                                .getdirectorySource();
                                                                                                                conf.setSelectedDirectorySource(data_source);
                                                                                                                try {
                                                                                                                // The registry port again comes from hostAndPort[1],
                                                                                                                // parsed from ldapServerURL.
                                                                                                                conf.setupConfigRegistry(dirserverHostName,                                        
                                                                                                                                Integer.parseInt(hostAndPort[1]), 
                                                                                                                                                configRegUseSSL, bindDN, bindPwd,                                                                                                               
                                                                                                                                                rootSuffix,encryptorPassword);
                                                                                                                // Order matters: pick the connectors, prepare the
                                                                                                                // plugin registry, upload the plugin, then record
                                                                                                                // the install in the registry with the returned ids
                                                                                                                // and plugin URLs.
                                                                                                                conf.setSelectedConnectors();
                                                                                                                conf.setupDSPluginRegistry();
                                                                                                                String[] subcomponentId = conf.uploadDSPlugin();
                                                                                                                conf.recordPluginInstallInCR(data_source,subcomponentId,dsPluginUrls);
                                                                                                                // A null id array means generation failed: status 4,
                                                                                                                // a console line and an error dialog; otherwise the
                                                                                                                // user is told to restart the directory server.
                                                                                                                if(subcomponentId == null){
                                                                                                                                wizardState.setData("install.status",
                                                                                                                                                new Integer(4));
                                                                                                                                System.out.println(getLabelString("-subcomponent-gen-failed"));
                                                                                                                                oneButton(getLabelString("-error-title"), // "Error"
                                                                                                                                                                getLabelString("-subcomponent-gen-failed"),
                                                                                                                                                                getLabelString("-OK-button"));
                                                                                                                }
                                                                                                                else {
                                                                                                                		   
                                                                                                                                oneButton(getLabelString("-message-title"), 
                                                                                                                                                                getLabelString("-message-restart-DS"),
                                                                                                                                                                getLabelString("-OK-button"));
                                                                                                                }
                                                                                                                
                                                                                                                } finally {
                                                                                                                Log.logDbg("Closing the configuration directory.");
                                                                                                                // Runs also when one of the handlers below fires.
                                                                                                                conf.closeRegistry();
                                                                                                                }
                                                                                               
                                                                                                } catch (RegistryFacadeException registryEx) {                              
                                                                                                                // Plugin errors are reported but do not end the
                                                                                                                // connector install; the run continues with the NT
                                                                                                                // step.
                                                                                                                this.displayInstallFailure(registryEx.getId().getValue(), registryEx.getMessageArguments());
                                                                                                                Log.logException(registryEx);
                                                                                                } catch (WPSyncConfigurationException wpsyncEx) {

                                                                                                                this.displayInstallFailure(wpsyncEx.getId().getValue(),                                                                                                    
                                                                                                                                                wpsyncEx.getMessageArguments());
                                                                                                                Log.logException("Subcomponent installation failed with message " 
                                                                                                                                                + wpsyncEx.getMessage(), wpsyncEx);                                     
                                                                                                } catch (WPSyncException wpsEx) {
                                                                                                                // WPSyncException ids are matched against the plugin
                                                                                                                // error table in displaySubcomponentFailure.
                                                                                                                displaySubcomponentFailure(
                                                                                                                                                wpsEx.getId().getValue(),
                                                                                                                                                wpsEx.getMessageArguments());
                                                                                                                Log.logException(wpsEx);
                                                                                                }//catch

                                                        }//if
                                        }
                                        
                                        /*
                                         * Install the Windows NT subcomponents
                                         * along with the connector.
                                         */
                                        if (SetupLDAPAccessor.isWindowsNt()) {
                                            // Only on Windows NT are the NT subcomponents
                                            // installed in this same run; the subcomponent branch
                                            // further down does nothing.
                                            try {

                                                 updateProgress(getLabelString("-update-installing-nt-subc"));
                                                    Log.logDbg("Hack to install the windows NT subcomponents along with the connector");
                                                    // Stored in the field because saveWindowsRegistry
                                                    // and addSaintParameterKeys read subc.
                                                    subc = new WPSInstallSubcomponentTasks();

                                                    /*
                                                     * Set the selected directory source from the
                                                     * install state
                                                     */
                                                    subc.setSelectedDirectorySource(getState().getSelectedDirectorySource());

                                                    /*
                                                     * Set up the configuration information for the
                                                     * configuration registry
                                                     */
                                                    try {
                                                    subc.setupConfigRegistry(dirserverHostName, // hostname 

                                                                    Integer.parseInt(hostAndPort[1]), // port
                                                                    configRegUseSSL, // SSL
                                                                    bindDN, // bind DN
                                                                    bindPwd, // bind password
                                                                    rootSuffix, // suffix
                                                                    encryptorPassword); // encryption key
                                                    // Connectors must be loaded before
                                                    // saveWindowsRegistry asks subc for the selected
                                                    // connector bean.
                                                    subc.setSelectedConnectors();

                                                    /*
                                                     * Get the selected directory source from the
                                                     * install state
                                                     */
                                                    WPSInstallDirectorySources wpsDirSrc = getState().getSelectedDirectorySource();
                     
                                                    String subcomponentType = wpsDirSrc.getConnectorType();
                                                    assert (subcomponentType.equalsIgnoreCase("NT"));

                                                    // The assert fires only when assertions are enabled;
                                                    // this check keeps other connector types out of the
                                                    // block in every run.
                                                    if (subcomponentType.equalsIgnoreCase("NT")) {
                                                        Log.log("The subcomponent is a Windows NT subcomponent.");
                                                        // Index 0 is taken as the change detector and index
                                                        // 1 as the password filter; logDir keeps the same
                                                        // order.
                                                        String[] subcomponentIDS = wpsDirSrc.getSubcomponentIDs();
                                                        int length = subcomponentIDS.length;
                                                        String[] logDir = new String[length];

                                                        // Exactly two ids are required; any other count is
                                                        // reported as missing subcomponents with status 4.
                                                        if (length == 2) {

                                                            String changeDetectorID = subcomponentIDS[0];
                                                            String passwordFilterID = subcomponentIDS[1];

                                                            /* Create the log directories for each subcomponent */
                                                            for (int count = 0; count < length; ++count) {
                                                                // pm is the PathManager fetched earlier in this
                                                                // connector branch.
                                                                File subcLogDir = pm.getSubcomponentLogDirectory(subcomponentIDS[count]);
                                                                FileUtils.createProtectedDirectory(subcLogDir);

                                                                // Stored as absolute paths for the registry values
                                                                // written by saveWindowsRegistry.
                                                                logDir[count] = FileUtils.getAbsolutePathSafely(subcLogDir);
                                                            }

                                                            /*
                                                             * Save all the information for startup by the
                                                             * change detector in the registry
                                                             */
                                                            saveWindowsRegistry(
                                                                            installDir, 
                                                                            wpsDirSrc.getdirectorySource(),                                                                           
                                                                            logDir[0], 
                                                                            logDir[1], 
                                                                            changeDetectorID, 
                                                                            passwordFilterID);

                                                            /*
                                                             * Install and start the change detector
                                                             */
                                                            subc.installAndStartChangeDetector(getPathManager());

                                                            /* Open up a message box prompting the restart */
                                                            displayRestartMachineAfterInstallMessage();
                                                            // Only the change detector's log directory is waited
                                                            // on, after the restart prompt has been shown.
                                                            validateNTChangeDetectorInstall(changeDetectorID);
                                                        } else {
                                                            /*
                                                             * The connector is missing one of the
                                                             * subcomponents
                                                             */
                                                            wizardState.setData(
                                                                            "install.status", 
                                                                            new Integer(4));
                                                            // Reported both on the console and in an error
                                                            // dialog.
                                                            System.out.println(getLabelString("-missing-subcomponents"));
                                                            oneButton(
                                                                                            getLabelString("-error-title"),
                                                                                            getLabelString("-missing-subcomponents"),
                                                                                            getLabelString("-OK-button"));
                                                        }
                                                    }
                                                    } finally {
                                                    Log.logDbg("Closing the configuration directory.");
                                                    // Runs also when one of the handlers below fires.
                                                    subc.closeRegistry();
                                                    }

                                                } catch (RegistryFacadeException registryEx) {
                                                                this.displayInstallFailure(
                                                                                registryEx.getId().getValue(),
                                                                                registryEx.getMessageArguments());
                                                                Log.logException(registryEx);
                                                } catch (WPSyncConfigurationException wpsyncEx) {
                                                                this.displayInstallFailure(wpsyncEx.getId().getValue(),
                                                                                                wpsyncEx.getMessageArguments());
                                                                Log.logException("Subcomponent installation failed with message " 
                                                                                                 + wpsyncEx.getMessage(), wpsyncEx);                               
                                                } catch (WPSyncException wpsEx) {
                                                                displaySubcomponentFailure(
                                                                                wpsEx.getId().getValue(),
                                                                                wpsEx.getMessageArguments());
                                                                Log.logException(wpsEx);
                                                }
                                        }//if        
                } catch (RegistryFacadeException registryEx) {
                    /*
                     * We have an unknown error here.  Unfortunately, we can
                     * only show the log file, since rerunning the install should
                     * restart the appropriate components.
                     */
                    Log.logException(registryEx);
                    // These three ids get their own warnings and make the method return false at
                    // once, which skips the final progress message and leaves Next disabled.
                    if (registryEx.getId().getValue() == ErrorID.REG_RCL_NOT_ENABLED.getValue()) {
                        displayRCLNotEnabledMessage(registryEx.getMessageArguments());
                        return false;
                    }
                    else if (registryEx.getId().getValue() == ErrorID.REG_LDAP_EXCEPTION_2.getValue()) {
                        displayFailedToAddACIs(registryEx.getMessageArguments());
                        return false;
                    }
                    else if (registryEx.getId().getValue() == ErrorID.REG_RESOURCE_BUNDLE_ERROR.getValue()) {
                        displayCouldNotFindResourceBundle(registryEx.getMessageArguments());
                        return false;
                    } else {
                        // Any other id goes through the general failure table in
                        // displayInstallFailure.
                        this.displayInstallFailure(
                            registryEx.getId().getValue(), 
                            registryEx.getMessageArguments());
                            Log.logException(registryEx);
                    }
                } catch (WPSyncConfigurationException wpsyncEx) {
                    /*
                     * There was some problem with the configuration
                     * registry.
                     */
                    
                    this.displayInstallFailure(
                        wpsyncEx.getId().getValue(), 
                        wpsyncEx.getMessageArguments());
                        Log.logException(wpsyncEx);
                        
                } catch (Throwable ex) {
                    // Any other failure in the connector branch marks the install as failed and
                    // shows the general message. The method then finishes and enables Next.
                    Log.logException(ex);
                    wizardState.setData("install.status", new Integer(4));
                    oneButton(getLabelString("-error-title"),
                            getLabelString("-general-failure", new Object[]{ getState().getInstallerLogFileName() }),
                            getLabelString("-OK-button"));
                }
                
            } else if (getState().isSubComponentInstall()) {
                /* Nothing to do here; the Windows NT subcomponents
                 * are installed along with the connector.
                 */
            }
            // After any install kind on Windows, PathManager's uninstall key and value are written
            // under HKEY_LOCAL_MACHINE.
            if (SetupLDAPAccessor.isWindows()) {
                PathManager pm = getPathManager();
                String key = pm.getWindowsRegistryUninstallKeyName();
                String value = pm.getWindowsRegistryUninstallValue();
                CNPSDKProcessEnvironment.setHkeyLocalMachineRegistryEntry(key, value);
                if (!SetupLDAPAccessor.isWindowsNt()) {
                    // On Windows versions other than NT, the DLL registrar executable is deleted
                    // when PathManager names one.
                    File dllReg = pm.getDllRegistrarExe();
                    if (dllReg != null) FileUtils.remove(dllReg);
                }
            }
        } else {
        	// Uninstall path: either the NT connector and subcomponents together, or an optional
        	// directory plugin removal followed by unconfiguring the selected components.
        	updateProgress(getLabelString("-update-begin-unconfig")); 
        	Log.logDbg("\n\n\nSTARTING UNINSTALL!!!\n\n\n");
            
            // Shared Uninstaller instance; each call below returns the exceptions it collected as
            // an array, which end up in the final messages.
            Uninstaller uninstaller = Uninstaller.getInstance();
            Exception[] exceptions = new Exception[0];
            IdSyncState state = getState();
            
        	// An NT uninstall removes the connector and subcomponents together and skips the
        	// general unconfigure step.
        	if ( state.isWindowsNTUninstall() ) {
        		updateProgress(getLabelString("-update-unconfig-nt"));  
        		exceptions = uninstaller.uninstallNTConnectorAndSubcomponents(state);
        	}
        	else {
                
                // A static flag set by the DS connector credentials panel decides whether the
                // directory plugin is removed first.
                if (WPSInstallDSConnectorCredentialsPanel.hasDSConnector) {
                    updateProgress(getLabelString("-update-unconfig-ds-plugin"));
                    exceptions = uninstaller.uninstallDSPlugin(state);
                    // Reset the component names to uninstall
                    state.setComponentNamesToUninstall(new Vector<String>());
                    
                    // Two info messages ask the user to restart the directory server and to remove
                    // the plugin file by hand.
                    state.addToFinalMessages(new SummaryMessage(
                            getLabelString("-restart-DS-after-uninstall"),
                            SummaryMessage.INFO));

	                state.addToFinalMessages(new SummaryMessage(
	                        getLabelString("-manual-uninstall-ds-plugin-file"),
	                        SummaryMessage.INFO));
                    
                    // The component list is rebuilt from what the uninstaller still reports for
                    // this state.
                    state.setComponentNamesToUninstall(new Vector<String>(uninstaller.getComponentsToUninstall(state)));
                }
	        	
	        	updateProgress(getLabelString("-update-unconfig-components"));
	            // Connector ids come from the local install when uninstalling blindly, otherwise
	            // from the selected components.
	            String[] connectorIds = getIdsOfConnectorsToUninstall();
	            exceptions = uninstaller.unconfigureComponents(coreIsSelected(), connectorIds, state);
                
                // Refresh the component names to uninstall
                state.setComponentNamesToUninstall(new Vector<String>(uninstaller.getComponentsToUninstall(state)));
            }
            
        	// Let the final output log record the uninstall exceptions
        	state.addToFinalMessages(exceptions);
        }
        
        // Reached by every path that did not return early.
        updateProgress(getLabelString("-update-finished")); 
        // Fills the bar to its maximum, past the 98% cap kept while tasks were logging.
        if (updater != null) updater.setProgressBarFinished();
       	// This is the only place in this class that enables Next.
       	getTreeManager().setButtonEnabled("next", true);
        
		WizardState ws = this.getWizardState();
		// The exit message is stored in the wizard state under exitMsg.
		String msgLabel = wbResource.getString("Exit-Message");
		Msg msg = new Msg(msgLabel);
		ws.setData("exitMsg", msg);
        
		return true;
    }
    
    /**upload the schema to the ldap server
     */
    public void uploadSchema(){
       // The text before the first dot is kept, so "host.domain" becomes "host"; a host
       // name without a dot is kept whole.
       String configHost = getState().getConfigurationDirectoryHost();
       // The host is cut at its first dot, so a.b.c becomes a; a name without a dot is kept whole.
       if(configHost != null && configHost.indexOf('.') >= 0)
         configHost = configHost.substring(0,configHost.indexOf('.'));
       
      // obj gets the connection, instance and path values it needs for the directory tree and
      // templates; setPropertiesOnObj runs the same setters.
      obj.setConfigDirHost(configHost);
      obj.setPreferredPort(getState().getConfigurationDirectoryPreferedPort());
      obj.setConfigPort(getState().getConfigurationDirectoryPort());
      obj.setDomainName(getState().getLocalHostDomainName());
      obj.setInstanceName(getState().getDSEEInstanceName());
      obj.setServerRoot(getState().getDSInstallationPath());
      obj.setBindDN(getState().getConfigurationDirectoryAdminUserDn());
      obj.setBindPwd(getState().getConfigurationDirectoryAdminPassword());
      obj.setPm(getPathManager());
      obj.setSecurePort(getState().getDSSESecuredPort());
      obj.setSecure(getState().isConfigurationDirectorySecure());
      try{
        // The directory tree is created before the templates are replaced; either step failing
        // shows the CDS error dialog and calls exit_task_failure.
        obj.createCdsDIT();
        obj.replaceTemplates();
    } 
    catch(RegistryFacadeException e){
        Log.logException( new Exception("Exception while uploading the o=netscapeRoot schema"));
        oneButton(getLabelString("-error-title"), getLabelString("-cds-operation-failed"), getLabelString("-OK-button"));
        exit_task_failure();
    }
   }   
    /**
     * installs the administration server
     */
    public boolean installAdminServer() {
    		// -1 stands for no result until installAdmServer returns.
    		int retCode = -1;
            // With a secure directory the config URL is built with the SSL flag off and the plain
            // directory port; otherwise the state's URL is used unchanged.
            if(getState().isConfigurationDirectorySecure()){
                obj.setConfigUrl(LdapUtilities.createLdapUrlString(false, getState().getConfigurationDirectoryHost(), getState().getConfigurationDirectoryPort().toString()));                
            }
            else
                obj.setConfigUrl(getState().getConfigurationDirectoryUrl());
            obj.setLocalHost(getState().getLocalFullyQualifiedHostName());
            obj.setLocalServerRoot(getState().getServerRootDirectory().getAbsolutePath());
            obj.setAdminPort(getState().getAdminServerPort());
            obj.setAdminPassword(getState().getConfigurationDirectoryAdminPassword());
            obj.setUserId(getState().getConfigurationDirectoryAdminUserDn());
              
    	 try {
    		 retCode = obj.installAdmServer();            
         }
    	 catch(RegistryFacadeException e){
              Log.logException( "Installation of Administration Server failed" , e);
              oneButton(getLabelString("-error-title"), getLabelString("-cds-operation-failed"), getLabelString("-OK-button"));
              exit_task_failure();
              return false;
         }
         // Success is code 0, or also code 1 on Windows; any other code shows the CDS error dialog
         // and returns false.
         if((retCode == 0) || (SetupLDAPAccessor.isWindows() && (retCode ==1))) {     
 		    // Next stays disabled until all post-install tasks have finished.
 		    wt.setButtonEnabled("next", false);
 		   
 		  // Success also needs the server group details to be found; that result becomes the
 		  // return value.
 		  return setServerGroupInfo();
         } else {
		    oneButton(getLabelString("-error-title"), getLabelString("-cds-operation-failed"), getLabelString("-OK-button"));
		    exit_task_failure();
		    return false;
	    }
    }
    
	/**
	 * Sets the admin server user's password and then adds that user to cn=Administrators,
	 * cn=config, using one connection and one modification set. It connects on the preferred port
	 * as the configuration directory administrator. An ATTRIBUTE_OR_VALUE_EXISTS error, such as
	 * the user already being a member, ends the method quietly; other LDAP errors are only logged.
	 * The connection is closed in every case.
	 */
	private void createAdministrator() {
		LDAPConnection ldc = null;
		IdSyncState state = getState();

		try {
			ldc = WPSInstallLDAPOperations.getLDAPv3ConnectionToHost(
					state.getConfigurationDirectoryHost(), state
							.getConfigurationDirectoryPreferedPort().intValue(),
					state.isConfigurationDirectorySecure(), state
							.getConfigurationDirectoryAdminUserDn(), state
							.getConfigurationDirectoryAdminPassword());

			Log.logDbg("Changing the password for uid=admin");
			LDAPModificationSet mSet = new LDAPModificationSet();

			mSet.add(LDAPModification.REPLACE, new LDAPAttribute(
					"userPassword", state.getAdminServerPassword()));

			// The admin server user id is used as the DN of the entry whose password is replaced.
			ldc.modify(state.getAdminServerUserId(), mSet);

			Log.log("Setting uid=admin as an administrator");

			// The replace modification is removed so the set holds only the group add for the
			// second modify call.
			mSet.removeElementAt(0);
			mSet.add(LDAPModification.ADD, new LDAPAttribute("uniquemember",
					state.getAdminServerUserId()));
			ldc.modify("cn=Administrators, cn=config", mSet);
		} catch (LDAPException ldapEx) {
			if (ldapEx.getLDAPResultCode() == LDAPException.ATTRIBUTE_OR_VALUE_EXISTS) {
				return;
			} else {
				Log.logException (ldapEx);
			}
		} finally {
			WPSInstallLDAPOperations.closeConnection(ldc);
		}
	}
 
    /**
     * Sets the server group info to the installer instance, also checks if server group exists or not.
     */
    private boolean setServerGroupInfo() {
        WizardTreeManager manager = getTreeManager();
        // Reads the admin server's local entry under the server root: index 0 is the machine name
        // and index 1 the management domain.
        String[] sieEntry = AdminServerUtilities.getFQMachineName(getState().getServerRootDirectory());
        
        // Each missing piece shows its own error and returns false, which installAdminServer
        // passes back to its caller.
        if(sieEntry == null) {
        	oneButton(manager, getLabelString("-error-title"), getLabelString("-fqdn-not-found"), getLabelString("-OK-button"));
            return false;
        }
        
        String fqMachineName = sieEntry[0];
        if(fqMachineName == null) {
        	oneButton(manager, getLabelString("-error-title"), getLabelString("-machinename-not-found"), getLabelString("-OK-button"));
            return false;
        }
        
        String managementDomain = sieEntry[1];
        if(managementDomain == null) {
        	oneButton(manager, getLabelString("-error-title"), getLabelString("-domain-not-found"), getLabelString("-OK-button"));
            return false;
        }
        
        String serverGroup = AdminServerUtilities.getServerGroupName(getState().getServerRootDirectory());
        if(serverGroup == null) {
        	oneButton(manager, getLabelString("-error-title"), getLabelString("-servergroup-not-found"), getLabelString("-OK-button"));
            return false;
        }
        
        // Check that the server group entry exists in the configuration directory.
        try {
          // For example group G, machine host1 and domain D give
          // cn=G,cn=host1,ou=D,o=netscaperoot.
          String serverGroupDn =
        	"cn=" + serverGroup + ",cn=" + fqMachineName + ",ou=" + managementDomain + ",o=netscaperoot";
          
          String configDirURLFromState = AdminServerUtilities.constructLdapUrl(
                                            getState().getConfigurationDirectoryHost(),
                                            getState().getConfigurationDirectoryPreferedPort().toString(),
                                            getState().isConfigurationDirectorySecure());

          // A missing entry shows an error, but the method still stores the values and returns
          // true; an LDAP failure is only logged.
          if ( !LdapUtilities.checkExistenceOfEntry(configDirURLFromState, serverGroupDn) ) {
        	  oneButton(manager, getLabelString("-error-title"),
        			    getLabelString("-servergroup-not-found", new String[] {serverGroupDn}),
					    getLabelString("-OK-button"));
          }
        }
        catch(LDAPException ldapEx) {
            Log.logException(ldapEx);
        }
        
        // Looks okay, set all of these on the install state.
        this.getState().setServerGroup(serverGroup);
        // The machine name is trimmed before it is stored as the local host name.
        this.getState().setLocalHostName(fqMachineName.trim());
        this.getState().setManagementDomainName(managementDomain);
        
        return true;
    }
    
    // Writes the paths to a file that can be read at runtime
    private void writePathManagerProperties() {
        
        PathManager pm = getPathManager();
        
        File installRoot = pm.getIdsyncInstanceRoot();
        // Nothing is written when the instance root does not exist; write errors are only logged.
        if (installRoot.exists()) {
            try {
                File pathFile = new File(installRoot, "paths.txt");
                pm.writeProperties(pathFile);
                Log.log("wrote path file to " + pathFile);
            }
            catch(IOException e) {
                Log.logException(e);
            }
        }
    }
    
    /**
     * {@inheritDoc}
     */
    public void consoleInteraction() {
        String description = null;
        // Install and uninstall runs print different intro text between two blank lines.
        if (isInstaller()) {
            description = getLabelString("-install-IntroText-console");
        } else {
            description = getLabelString("-uninstall-console");
        }
        
        TTYDisplay.showNewline();
        TTYDisplay.showText(description);
        TTYDisplay.showNewline();
    }
    
    /**
     * Adds the classes needed at runtime to the list of classes
     * to be scanned for resources.
     */
   
    public void addRuntimeResources(Vector resourceVector)
    {
      // Superclass entries are added first.
      super.addRuntimeResources(resourceVector);
      
      // Entries are either a two-element array whose first element is null or a bare class name;
      // both forms go into the same vector.
      resourceVector.addElement(
          new String[] {null, "com.sun.setup.products.LDAP"});
          
      resourceVector.addElement(
          new String[] {null, "com.sun.setup.sobj.wbLdapUtilServerObject"});
          
      resourceVector.addElement(
          new String[] {null, "com.sun.setup.util.Password"});
          
      resourceVector.addElement(
          new String[] {null, "com.sun.setup.util.PasswordTextField"});
          
      // This class, its updater inner class, SetupLogger and its listener interface are listed by
      // binary name, with $ for nested types.
      resourceVector.addElement(
          "com.sun.directory.wps.setup.WPSPostInstall");
      resourceVector.addElement(
          "com.sun.directory.wps.setup.WPSPostInstall$PostInstallProgressUpdater");
      resourceVector.addElement(
          "com.sun.directory.wps.setup.SetupLogger");
      resourceVector.addElement(
          "com.sun.directory.wps.setup.SetupLogger$WriteLogEntryListener");
    }
    
    /**
     * Prints the text only in non-GUI runs; GUI runs show nothing.
     */
    private void displayMessage(String errText)
    {
        if(!isGUIInstall()) {
            wbResource.TTYShowText(errText);
        }
    }
    
    /** 
     * Specify where the resource files are
     * 
     * {@inheritDoc}
     */
    public File getResourcesDir(File destDir)
    {
        // destDir is not used; the PathManager's common config package resources directory is
        // returned.
        return this.getPathManager().getCommonConfigPackageResourcesDir();
    }
    
    private void displayRestartMachineAfterInstallMessage() {
        // Logged at debug level, then shown as an info dialog with a single OK button.
        Log.logDbg("Displaying message to restart machine after install.");
                oneButton(
                    getLabelString("-info-title"), 
                    getLabelString("-installRestartMachine"), 
                    getLabelString("-OK-button"));
    }
    
    /**
     * Show a dialog window informing the user that the backend does 
     * not have the RCL Plugin enabled
     * 
     * @param args The arguments to fill into the error message
     */
    private void displayRCLNotEnabledMessage(Object[] args) {
        // args fill the placeholders of the warning text.
        oneButton(
            getLabelString("-warning-title"),
            getLabelString("-warning-rcl-not-enabled", args), 
            getLabelString("-OK-button"));
    }
    
    /**
     * Show a dialog window informing the user that the ACIs could 
     * not be created on the Directory Server.
     * 
     * @param args The arguments to fill into the error message
     */
    private void displayFailedToAddACIs(Object[] args) {
        oneButton(
            getLabelString("-warning-title"),
            getLabelString("-warning-failed-to-add-acis", args), 
            getLabelString("-OK-button"));
    }
    
    /**
     * Show a dialog window informing the user that the resource
     * bundle for the product could not be found.
     * 
     * @param args The arguments to fill into the error message.
     */
    private void displayCouldNotFindResourceBundle(Object[] args) {
        oneButton(
            getLabelString("-warning-title"),
            getLabelString("-warning-cound-not-find-resource-bundle", args), 
            getLabelString("-OK-button"));
    }
    
    /**
     * Show a dialog window describing an unexpected install failure.
     *  
     * @param regCode The error code as defined in ErrorID.java
     * @param args The arguments for the error message as defined in the
     * resource bundle.
     */
    private void displayInstallFailure(int regCode, Object[] args) {
        // strArgs stays null when args is null; each element is cast to String, so args must hold
        // only Strings.
        String[] strArgs = null;
        if(args != null) {
            strArgs = new String[args.length];
            for(int i=0;i<args.length;i++) {
                strArgs[i]=(String)args[i];
            }
        }
        WizardTreeManager manager = getTreeManager();
        WizardState wizardState = manager.getWizardState();
        // Status 4 is set before the code lookup, so an unlisted code still marks the install
        // failed but shows no message.
        wizardState.setData("install.status", new Integer(4));
        
        // Each known code prints a console line and shows a dialog; console text uses
        // getResourceString with the full WPSPostInstall- key, dialogs use getLabelString with the
        // relative key.
        if (regCode == ErrorID.REG_ACTIVE_CONFIG_SAVE_FAILURE.getValue()) {
            System.out.println(getResourceString(
                "WPSPostInstall-failed-to-save-config", 
                null));
            oneButton(
                getLabelString("-error-title"), 
                getLabelString("-failed-to-save-config"), 
                getLabelString("-OK-button"));
        } else if (regCode == ErrorID.REG_LDAP_EXCEPTION_1.getValue()) {
            // The number of arguments picks the message with or without the registry details.
            if(args.length>0) {
                System.out.println(getResourceString(
                        "WPSPostInstall-error-could-not-contact-CR", strArgs));
                oneButton(
                        getLabelString("-error-title"),
                        getLabelString("-error-could-not-contact-CR", args), 
                        getLabelString("-OK-button"));
            }
            else {
                System.out.println(getResourceString(
                        "WPSPostInstall-error-could-not-contact-noargs", strArgs));
                oneButton(
                        getLabelString("-error-title"),
                        getLabelString("-error-could-not-contact-noargs", args), 
                        getLabelString("-OK-button"));
            }
        } else if (regCode == ErrorID.REG_SCHEMA_FILE_READ_ERROR.getValue()) {
            System.out.println(getResourceString(
                "WPSPostInstall-error-failed-to-read-schema-file", 
                strArgs));
            oneButton(
                getLabelString("-error-title"),
                getLabelString("-error-failed-to-read-schema-file", args), 
                getLabelString("-OK-button"));
        } else if (regCode == ErrorID.REG_SCHEMA_FILE_UPLOAD_ERROR.getValue()) {
            System.out.println(getResourceString(
                "WPSPostInstall-error-failed-to-upload-schema-file", 
                strArgs));
            oneButton(
                getLabelString("-error-title"),
                getLabelString("-error-failed-to-upload-schema-file", args), 
                getLabelString("-OK-button"));
        } else if (regCode == ErrorID.REG_TEMPLATE_FILE_READ_ERROR.getValue()) {
            System.out.println(getResourceString(
                "WPSPostInstall-error-failed-to-read-template-file", 
                strArgs));
            oneButton(
                getLabelString("-error-title"),
                getLabelString("-error-failed-to-read-template-file"), 
                getLabelString("-OK-button"));
        } else if (regCode == ErrorID.REG_TEMPLATE_FILE_UPLOAD_ERROR.getValue()) {
            System.out.println(getResourceString(
                "WPSPostInstall-error-failed-to-upload-template-file", 
                strArgs));
            oneButton(
                getLabelString("-error-title"),
                getLabelString("-error-failed-to-upload-template-file", args), 
                getLabelString("-OK-button"));
        } else if (regCode == ErrorID.REG_SYSMGR_CONSOLE_CLOGGER_CREATION_FAILURE.getValue()) {
            System.out.println(getResourceString(
                "WPSPostInstall-error-failed-to-create-beans", 
                strArgs));
            oneButton(
                getLabelString("-error-title"),
                getLabelString("-error-failed-to-create-beans", args), 
                getLabelString("-OK-button"));
        } else if (regCode == ErrorID.REG_SYNCSCOPE_NOT_UNDER_DATABASE.getValue()) {
            // From here on the console line uses getLabelString, so it matches the dialog text.
            System.out.println(getLabelString("-sync-scope-not-in-database", args));
            oneButton(
                getLabelString("-error-title"),
                getLabelString("-sync-scope-not-in-database", args), 
                getLabelString("-OK-button"));
        } else if (regCode == ErrorID.CERT_DATABASE_CREATION_FAILED.getValue()) {
            System.out.println(getLabelString("-cert-db-creation-failed", args));
            oneButton(
                getLabelString("-error-title"),
                getLabelString("-cert-db-creation-failed", args), 
                getLabelString("-OK-button"));
        } else if (regCode == ErrorID.INSTALL_MQ_CREDENTIAL_CREATE_FAILED.getValue()) {
            System.out.println(getLabelString("-mq-user-creation-failed", args));
            oneButton(
                getLabelString("-error-title"),
                getLabelString("-mq-user-creation-failed", args), 
                getLabelString("-OK-button"));
        } else if (regCode == ErrorID.CROM_INVALID_DEPLOYMENT_PASSWORD.getValue()) {
            System.out.println(getLabelString("-invalid-deployment-key"));
            oneButton(
               getLabelString("-error-title"), 
               getLabelString("-invalid-deployment-key"), 
               getLabelString("-OK-button"));
        } else if (regCode == ErrorID.INSTALL_ACCESSCONTROL_READ_ERROR.getValue()) {
            System.out.println(getLabelString("-accesscontrol-read-failure", args));
            oneButton(
                getLabelString("-error-title"), 
                getLabelString("-accesscontrol-read-failure", args), 
                getLabelString("-OK-button"));
        } else if (regCode == ErrorID.INSTALL_ACCESSCONTROL_MODIFY_ERROR.getValue()) {
            System.out.println(getLabelString("-accesscontrol-modify-failure", args));
            oneButton(
                getLabelString("-error-title"), 
                getLabelString("-accesscontrol-modify-failure", args), 
                getLabelString("-OK-button"));
        } else if (regCode == ErrorID.INSTALL_CONNUSER_PASSWORD_CHANGE_ERROR.getValue()) {
            System.out.println(getResourceString(
                "WPSPostInstall-connector-user-pwd-change-failure",
                strArgs));
            oneButton(
                getLabelString("-error-title"),
                getLabelString("-connector-user-pwd-change-failure", args), 
                getLabelString("-OK-button"));
        }

    }

	/**
	 * Maps directory plugin copy and upload error ids to messages, printing each to the console
	 * and showing a dialog after setting install.status to 4; any other id only sets the status.
	 * Arguments are converted to Strings as in displayInstallFailure.
	 */
	private void displaySubcomponentFailure(int id, Object[] args) {
		String[] strArgs = null;
		if (args != null) {
			strArgs = new String[args.length];
			for (int i = 0; i < args.length; i++) {
				strArgs[i] = (String) args[i];
			}
		}
		WizardTreeManager manager = getTreeManager();
		WizardState wizardState = manager.getWizardState();
		wizardState.setData("install.status", new Integer(4));

		if (id == ErrorID.INSTALL_WPS_DIR_DOES_NOT_EXIST.getValue()) {
			System.out.println(getResourceString(
					"WPSPostInstall-error-failed-to-copy-dsplugin-files1",
					strArgs));
			oneButton(
					getLabelString("-error-title"),
					getLabelString("-error-failed-to-copy-dsplugin-files1",
							args), getLabelString("-OK-button"));
		} else if (id == ErrorID.INSTALL_DSPLUGIN_COPY_ERROR.getValue()) {
			System.out.println(getResourceString(
					"WPSPostInstall-error-failed-to-copy-dsplugin-files2",
					strArgs));
			oneButton(
					getLabelString("-error-title"),
					getLabelString("-error-failed-to-copy-dsplugin-files2",
							args), getLabelString("-OK-button"));
		} else if (id == ErrorID.INSTALL_DSPLUGIN_UPLOAD_FAILED.getValue()) {
			System.out.println(getLabelString(
					"-error-failed-to-upload-dsplugin", args));
			oneButton(getLabelString("-error-title"), getLabelString(
					"-error-failed-to-upload-dsplugin", args),
					getLabelString("-OK-button"));
		}
              
	}

    /**
     * Removes the admin server component from the wizard's product registry: it unregisters the
     * component, then looks it up again and prunes its branch if it is still found. Does nothing
     * when the wizard has no registry service.
     */
    public void cleanupASFromProductRegistry(WizardState wizardState) {
        RegistryService service = wizardState.getRegistryService();
        if(service == null) { return; }
        
        /*
         * Query, unregister and prune Sun Java(TM) System Administration Server
         */
        ComponentDescription asCD = WPSInstallDirectorySelectionPanel.getInstalledComponentInfo("Sun Java(TM) System Administration Server", 
                                            wizardState);
        if(asCD != null) {
            service.unregisterComponent(asCD);
        }
        if( (asCD =  WPSInstallDirectorySelectionPanel.getInstalledComponentInfo(
                        "Sun Java(TM) System Administration Server", wizardState)) != null ) {
          service.pruneBranch(asCD);  
        }
        
        return;
    }
    
    /**
     * Deletes the first directory-server entry found under o=Netscaperoot, with its whole subtree,
     * from the configuration directory. Search and delete use the configuration administrator's
     * credentials and the preferred port.
     */
    private void cleanupServerGroupDSInfo(){
    	String bindDN = getState().getConfigurationDirectoryAdminUserDn(); 
        String bindPassword = getState().getConfigurationDirectoryAdminPassword();
        String host = getState().getConfigurationDirectoryHost();
        Integer port = getState().getConfigurationDirectoryPreferedPort();
        boolean secure = getState().isConfigurationDirectorySecure();
        
        Log.logDbg("Cleaning up Directory Server ServerGroup Information from  " + host);
        
        LDAPConnection ldc = null;
        try
        {
            ldc =
                WPSInstallLDAPOperations.getLDAPv3ConnectionToHost(
                	host,
                	port.intValue(),
                    secure,
                    bindDN,
                    bindPassword);
            
            // Only the first match is used; the search asks for a single attribute.
            LDAPSearchResults searchResult = ldc.search(
            		"o=Netscaperoot",
                    LDAPConnection.SCOPE_SUB,
                    "cn=Sun ONE Directory Server",
                    new String[] {"nsProductVersion"},
                    false);
            
            if(searchResult != null && searchResult.hasMoreElements()){
            		Object o = searchResult.nextElement();
            		if (o instanceof LDAPEntry)
            		{
            			LDAPEntry entry = (LDAPEntry)o;
            			String dn = entry.getDN();
            			Log.logDbg("DN of the Directory Server ServerGroup entry is " + dn);
            			Deltree deltree =
            				new Deltree(
            					host,
            					port.intValue(),
            					secure,
            					bindDN,
            					bindPassword);
            			// Deltree gets the same host, port, SSL flag and credentials as the search
            			// connection.
            			deltree.deltreeThrow(entry.getDN());
            		}
            }
                    
        }
        catch(LDAPException ldapEx)
        {
            // Any LDAP error ends the cleanup; only NO_SUCH_OBJECT is logged, and the finally
            // block still closes the connection.
            int code = ldapEx.getLDAPResultCode();
            if (code == LDAPException.NO_SUCH_OBJECT)
            {
            	Log.log("Encountered exception while searching for ServerGroup " + host);
            }
            return;
        }
        finally
        {
           WPSInstallLDAPOperations.closeConnection(ldc);
        }
    	
    }
    
    /**
     * Unregisters the core component and every package named in vecUninstallPackages, skipping
     * names the registry does not know. Does nothing when the wizard has no registry service.
     */
    public void cleanupProductRegistry(WizardState wizardState, Vector vecUninstallPackages) {
        RegistryService service = wizardState.getRegistryService();
        if(service == null) { return; }
        
        /*
         * Query and unregister Sun Java(TM) System Identity Synchronization for Windows Core
         */
        ComponentDescription core = WPSInstallDirectorySelectionPanel.getInstalledComponentInfo(
            "Sun Java(TM) System Identity Synchronization for Windows Core", 
            wizardState);
        if(core != null) {
            service.unregisterComponent(core);
        }
        ComponentDescription pkgInfo = null;
        for(int i=0;i<vecUninstallPackages.size();i++) {
            pkgInfo = WPSInstallDirectorySelectionPanel.getInstalledComponentInfo(
                    (String)(vecUninstallPackages.elementAt(i)), wizardState);
            if(pkgInfo != null) {
                service.unregisterComponent(pkgInfo);
            }
        }
    }
    
    private void changeFilePermissions() {
        // Unix runs restrict four scripts; Windows runs protect three directories.
        if (SetupLDAPAccessor.isWindows()) {
            changeWindowsFilePermissions();
        } else {
            changeUnixFilePermissions();
        }
    }
    
    private void changeUnixFilePermissions() {
        // Mode 700 gives the owner read, write and execute and removes all access for group and
        // others.
        FileUtils.chmodFile("700", getPathManager().getCliScript());
        FileUtils.chmodFile("700", getPathManager().getWatchdogStartScript());
        FileUtils.chmodFile("700", getPathManager().getWatchdogStopScript());
        FileUtils.chmodFile("700", getPathManager().getRunUninstallerScript());
    }
    
    private void changeWindowsFilePermissions() {
        File[] windowsProtectedFiles = {
            getPathManager().getLibDir(),
            getPathManager().getCommonConfigPackageBinDir(),
            getPathManager().getCommonConfigPackageBinenvDir()
        };
        
        for (int i = 0; i < windowsProtectedFiles.length; ++i) {
            // Directories that do not exist are skipped.
            if (windowsProtectedFiles[i].exists()) {
                FileUtils.protectFile(windowsProtectedFiles[i]);
            }
        }
    }

    
    /*
     * createWatchDogRegistryKeys
     * 
     * used to set registry keys for watchdog service
     *
     */
    public void createWatchDogRegistryKeys(File pswHome, File javaHome) {
        
        // Service parameters key; the values below are written under it.
        final String WATCHDOG_REGISTRY_FOLDER = "SYSTEM\\CurrentControlSet\\Services\\Sun Java(TM) System Identity Synchronization for Windows\\Parameters";
        
        String regFolders[] = null;
        PlatformToolkit toolkit = ArchiveReader.systemInterface.getPlatformToolkit();
       
        // Attached here and detached at the end of this method.
        toolkit.attach();       
        
        Log.log("Setting the Identity Synchronization service keys.");
        try {
            regFolders = toolkit.getRegistryFolders(
                0, 
                WATCHDOG_REGISTRY_FOLDER);
        }
        catch(Exception e){
            Log.logException(e);
        }
        
        // Values are written only when getRegistryFolders returned null, which includes a lookup
        // that threw; an existing folder keeps its values.
        if(regFolders == null) {
       	    toolkit.createRegistryFolder(0, 
       			    WATCHDOG_REGISTRY_FOLDER);
       			    
        
            ClasspathGenerator classPathGenerator = new ClasspathGenerator(getPathManager(), true);
            
            String watchdogClasspath = null;
            try {
                watchdogClasspath = classPathGenerator.getWatchdogClasspath();
            }
            catch (IdSyncInstallException e) {
                Log.logException("WARNING:  Failed to set the Identity Synchronization Service's classpath.", e);
            }
           // The classpath, logging config file and log directory values are stored as JVM
           // options; JAVA_HOME is stored as a bare path.
           setRegEntry(
               toolkit, 
               0, 
               WATCHDOG_REGISTRY_FOLDER + "\\Classpath", 
               "-Djava.class.path=" + watchdogClasspath);
           
           
           String loggingConfigFile = FileUtils.getAbsolutePathSafely(getPathManager().getLogProperties());
           setRegEntry(
               toolkit, 
               0, 
               WATCHDOG_REGISTRY_FOLDER + "\\LogConfigFile", 
               "-Djava.util.logging.config.file=" + loggingConfigFile);
           
           // The watchdog's JAVA_HOME is the jre subdirectory of the
           // selected java home when that subdirectory exists.
           String watchdogJavaHome = getWatchDogJavaHome(javaHome);       
           setRegEntry(
               toolkit, 
               0,
               WATCHDOG_REGISTRY_FOLDER + "\\JAVA_HOME",
               watchdogJavaHome);
           
           String watchLogDir = FileUtils.getAbsolutePathSafely(getPathManager().getWatchdogLogDir());
           setRegEntry(
               toolkit, 
               0, 
               WATCHDOG_REGISTRY_FOLDER + "\\LogDir", 
               "-Dcom.sun.directory.wps.logging.directory=" + watchLogDir);
       }
       toolkit.detach();
       
   }
    
    /*
     * getWatchDogJavaHome
     * 
     *  This value will be set as value for WatchDog JAVA_HOME
     *  So that in JVMBooter the process uses correct java
     */
    private String getWatchDogJavaHome(File selectedJavaHome) {
        
        // For a home J, J/jre is returned when J/jre/bin exists, otherwise J, both as absolute
        // paths.
        File testFile = new File (FileUtils.getFileString(selectedJavaHome , "jre", "bin"));
        if (testFile.exists()){
            File jdkPath = new File(selectedJavaHome , "jre");
            return jdkPath.getAbsolutePath();
        } else {
            return selectedJavaHome.getAbsolutePath();
        }
    }
    
    
    /**
     * {@inheritDoc}
     */
    public boolean skip() {                   
        // initializeRuntime runs after the superclass decides, whether or not the panel is
        // skipped.
        boolean rc = super.skip();
        super.initializeRuntime();   
        return rc;
    } //skip()
    
    
    public int getButtonMask() {
        return 0;            
    }
    
    
    public void componentResized(ComponentEvent e) {}
    public void componentMoved(ComponentEvent e) {}
    public void componentShown(ComponentEvent e) {
        Component component = e.getComponent();
        // Asks for a repaint within 50 milliseconds when the panel is shown.
        component.repaint(50);
    }
    public void componentHidden(ComponentEvent e) {}
       
     /*
     * Used to save the saint parameters to the windows registry.
     * They will be read when the changeDetector is started as a windows service
     */
    public void saveWindowsRegistry(File installDir, String dirSrcId, String logDir_CD, String logDir_PF, String subcomponentID_CD, String subcomponentID_PF) throws RegistryFacadeException,
        WPSyncConfigurationException {
        Log.logDbg("Saving information into the Windows Registry" + "\n\tinstallDir="
            + installDir + "\n\tdirSrcId=" + dirSrcId + "\n\tlogDir_CD="
            + logDir_CD + "\n\tlogDir_PF=" + logDir_PF + "\n\tsubcomponentID_CD="
            + subcomponentID_CD + "\n\tsubcomponentID_PF=" + subcomponentID_PF);

        // Attached before the folder and value writes below, including those made through
        // createRegEntry.
        PlatformToolkit toolkit = ArchiveReader.systemInterface.getPlatformToolkit();

        toolkit.attach();

        /* Make sure section is created */
        toolkit.createRegistryFolder(0, "SOFTWARE\\");
        // Folders are created one level per call, parents before children, down to SaintParams.
        toolkit.createRegistryFolder(0, "SOFTWARE\\Sun Microsystems");
        toolkit.createRegistryFolder(0,
            "SOFTWARE\\Sun Microsystems\\Sun Java(TM) System Identity Synchronization for Windows");
        toolkit.createRegistryFolder(0,
            "SOFTWARE\\Sun Microsystems\\Sun Java(TM) System Identity Synchronization for Windows\\1.1");
        toolkit.createRegistryFolder(0,
            "SOFTWARE\\Sun Microsystems\\Sun Java(TM) System Identity Synchronization for Windows\\1.1\\SaintParams");

        /* Get the current connector bean from the subcomponent class */
        ConnectorBean selConnector = subc.getSelectedConnector(dirSrcId);
        // subc must already hold the selected connectors; the certificate directory comes from
        // that connector bean.
        File certDir = new File(selConnector.getCertificateDatabaseLocation());

        /* Add the saint parameters to the registry */
        addSaintParameterKeys(selConnector, certDir, logDir_CD, logDir_PF, subcomponentID_CD, subcomponentID_PF);

        // add the password filter dll to the windows registry
        subc.addPasswordFilterDLLToRegistry(getPathManager());

        /* Get the option for SSL (is it turned on?) */
        boolean sslOption = selConnector.getAdapterArray()[0].getAdapterServerPortSSLOption();
        // SSL is read from the first adapter; the certificate database password is decoded here
        // and used only when SSL is on.
        String certPassword = selConnector.getAndDecodeCertificateDatabasePassword();

        // SSL_OPTION is written in both cases; certificate operations run only when it is true.
        setSSLOptionFromRegistry(sslOption);
        if (sslOption) {
            subc.performCertificateOperations(certDir, certPassword);
        }

    }
    
     private String getSaintRegKeyRoot() {
        // Same path as the last folder saveWindowsRegistry creates; callers append a backslash and
        // the value name.
        return "SOFTWARE\\Sun Microsystems\\Sun Java(TM) System Identity Synchronization for Windows\\1.1\\SaintParams";
    }
    
    /**
     * Used to add the saint parameters to the windows registry
     * 
     * @param selConnector - A Connector Bean which stores the connector information
     * @param certDir - The directory to the certificate database
     * @param logDir_CD - The change detector log directory name
     * @param logDir_PF - The password filter log directory name
     * @param subcomponentID_CD - The subcomponent id of the change detector subcomponent
     * @param subcomponentID_PF - The subcomponent id of the password filter subcomponent
     */
    private void addSaintParameterKeys(ConnectorBean selConnector, File certDir, String logDir_CD, String logDir_PF, String subcomponentID_CD,
            String subcomponentID_PF) {
        AdapterBean[] adapters = selConnector.getAdapterArray();
        Log.logDbg("Storing Saint parameters in the Windows Registry" + "\n\tselConnector="
            + selConnector.getConnectorID() + "\n\tcertDir=" + certDir + "\n\tlogDir_CD="
            + logDir_CD + "\n\tlogDir_PF=" + logDir_PF + "\n\tsubcomponentID_CD="
            + subcomponentID_CD + "\n\tsubcomponentID_PF=" + subcomponentID_PF);

        // Short host name: the text before the first dot, so a.b.c gives a; a name without dots is
        // kept whole.
        String hostname = selConnector.getAdapterServerHost().split("\\.")[0];

        String saintRegKeyRoot = getSaintRegKeyRoot() + "\\";
        // Every value below is written through createRegEntry under the SaintParams key.
        createRegEntry(saintRegKeyRoot + "CERTDB_DIR", certDir.getAbsolutePath());
        
        createRegEntry(saintRegKeyRoot + "LOG_DIRECTORY_CD", logDir_CD);
        createRegEntry(saintRegKeyRoot + "LOG_DIRECTORY_PF", logDir_PF);
        // Both log levels are written as the string 2.
        createRegEntry(saintRegKeyRoot + "LOG_LEVEL_CD", "2");
        createRegEntry(saintRegKeyRoot + "LOG_LEVEL_PF", "2");
        createRegEntry(saintRegKeyRoot + "SERVER_NAME", hostname);
        // Port of the first adapter, written as decimal text.
        createRegEntry(saintRegKeyRoot + "SERVER_PORT", 
            new Integer(adapters[0].getAdapterServerPort()).toString());
        SAINTCredentialsBean creds = (selConnector.getAdapterServerCredentials());
        // The user name is taken from the connector's adapter server credentials.
        createRegEntry(saintRegKeyRoot + "USER_NAME", creds.getUserName());

        // Write the encrypted password into the registry
        createRegEntry(saintRegKeyRoot + "USER_PASSWORD", subc.getEncryptedString(creds.getAndDecodePassword()));

        // The subcomponent ids tie the registry values to the log directories created for them.
        createRegEntry(saintRegKeyRoot + "SUBCOMPONENT_ID_CD", subcomponentID_CD);
        createRegEntry(saintRegKeyRoot + "SUBCOMPONENT_ID_PF", subcomponentID_PF);

    }
    
    /**
     * Set whether SSL should be turned on for the Saint adapter
     * 
     * @param sslOption The SSL option (true if SSL, false otherwise)
     */
    public void setSSLOptionFromRegistry(boolean sslOption) {

        // The option is stored as the string true or false.
        Log.logDbg("Setting Saint SSL option to " + sslOption);

        //If SSL option is true
        if (sslOption == true)
            createRegEntry(getSaintRegKeyRoot() + "\\SSL_OPTION", "true");
        else
            createRegEntry(getSaintRegKeyRoot() + "\\SSL_OPTION", "false");

    }
    
      /**
     * Sets up a registry entry from Windows
     * 
     * @param tk
     * @param regKeyLocation
     * @param regKey
     * @param value
     */
    private void setRegEntry(PlatformToolkit tk, int regKeyLocation, String regKey, String value) {
        Log.logDbg("Creating a Windows registry entry\n\tkey=" + regKey + "\n\tval=" + value);

        // A failed write is logged and not thrown, so callers always continue.
        boolean result = tk.setRegistryValue(regKeyLocation, regKey, value);
        if (!result) {
            Log.log("Failed to set registry value " + value + " for key " + regKey);
        }
    }

    /**
     * @param key
     *            The key of the registry entry
     * @param val
     *            The value of the registry entry
     */
    private void createRegEntry(String key, String val) {
        // Always uses location 0 and does not attach the toolkit itself; saveWindowsRegistry
        // attaches it before its calls.
        PlatformToolkit toolkit = ArchiveReader.systemInterface.getPlatformToolkit();
        setRegEntry(toolkit, 0, key, val);
    }
    
    /**
     * @return true if the Core is selected for uninstall, or local components
     * are uninstalled blindly and the Core is installed locally.  False otherwise.
     */
    private boolean coreIsSelected() {
        boolean isCoreSelected = false;
        
        // A blind local uninstall checks the local files; otherwise any CoreInstallComponent in
        // the selection counts.
        if (getState().getUninstallLocalComponentsBlindly()) {
            isCoreSelected = Uninstaller.getInstance().isCoreInstalledLocally(getState().getPathManager());
        }
        else {
            List components = getState().getSelectedInstallComponents();
            for (int i = 0; i < components.size(); i++) {
                Object o = components.get(i);
                if (o instanceof CoreInstallComponent) {
                    isCoreSelected = true;
                }
            }
        }
        Log.logDbg("For uninstall, isCoreSelected=" + isCoreSelected);
        return isCoreSelected;
    }
    
    /**
     * @return A String[] of connectors to be uninstalled.  If local uninstalls
     * are run without parameters then locally installed connectors are returned.
     * Otherwise the installer's list of selected connector instances is used.
     */
    private String[] getIdsOfConnectorsToUninstall() {
        // Stays empty when no connector is found.
        String[] connectorsToUninstall = new String[0];
        if (getState().getUninstallLocalComponentsBlindly()) {
            Uninstaller uninstaller = Uninstaller.getInstance();
            connectorsToUninstall = uninstaller.getConnectorsInstalledLocally(getState().getPathManager());
        }
        else {
            List ids = new Vector();
            List components = getState().getSelectedInstallComponents();
            for (int i = 0; i < components.size(); i++) {
                Object o = components.get(i);
                // Only WPSInstallDirectorySources entries contribute ids, in selection order.
                if (o instanceof WPSInstallDirectorySources) {
                    ids.add(((WPSInstallDirectorySources)o).getConnectorID());
                }
            }
            connectorsToUninstall = (String[])ids.toArray(new String[0]);
        }
        Log.logDbg("Connectors to uninstall: " + Arrays.asList(connectorsToUninstall));
        return connectorsToUninstall;
    }
    
    /**
     * Core installer for validating a newly installed core.
     * 
     * This method's purpose is to ensure that the core instances
     * have started properly.  Validation is done by waiting for
     * log files to be written, and stops at the first failure.
     * 
     * @param centralLoggerId The instance ID of the central logger
     * that should be validated.
     * @return True if the log of every component showed activity.
     * False otherwise.
     */
    private boolean validateCoreInstall(String centralLoggerId) {
        PathManager pathManager = getState().getPathManager();
        boolean valid = true;
        // && skips the remaining checks after the first failure, so at most one dialog appears.
        valid = valid && this.validateLogsBeingWritten(
                pathManager.getSystemManagerLogDir(),
                "-sysmgr-failed-to-start");
        valid = valid && this.validateLogsBeingWritten(
                pathManager.getCentralLoggerLocalLogDirectory(centralLoggerId),
                "-centrallogger-failed-to-start");
        valid = valid && this.validateLogsBeingWritten(
                pathManager.getCentralLogDir(),
                "-core-components-failed-to-start");
        return valid;
    }
    
    /**
     * Connector install validation ensures that the 
     * connector instances have started properly.  Validation is
     * done by waiting for log files to be written.
     * 
     * @param connectorIds A Collection of connector IDs that should
     * be validated.
     * @return True if all of the connector instances' logs showed
     * activity.  False otherwise.
     */
    private boolean validateConnectorInstalls(Collection connectorIds) {
        boolean allValid = true;
        PathManager pathManager = getState().getPathManager();
        for (Iterator iterator = connectorIds.iterator(); iterator.hasNext();) {
            String connectorId = (String)iterator.next();
            // &= does not short-circuit, so every connector is checked and each failure shows its
            // own dialog.
            allValid &=
                this.validateLogsBeingWritten(
                    pathManager.getConnectorLogDirectory(connectorId),
                    "-connector-failed-to-start");
        }
        return allValid;
    }
    
    /**
     * Windows NT Subcomponent install validation ensures that the
     * new change detector instance has started properly.  The
     * password filter is not checked.
     * 
     * @param changeDetectorSubcomponentID The change detector
     * subcomponent instance id.
     * @return True if the log for the change detector instance
     * showed activity.  False otherwise.
     */
    private boolean validateNTChangeDetectorInstall(String changeDetectorSubcomponentID) {
        PathManager pathManager = getState().getPathManager();
        File subComponentLogDirectory = null;
        // A null id leaves the directory null, which validateLogsBeingWritten reports as a failure
        // without waiting.
        if (changeDetectorSubcomponentID != null) {
            subComponentLogDirectory = 
                pathManager.getSubcomponentLogDirectory(changeDetectorSubcomponentID);
        }
        return
            this.validateLogsBeingWritten(
                subComponentLogDirectory,
                "-change-detector-failed-to-start");
    }
    
    /**
     * Display an error message if the specified directory is
     * empty.
     * 
     * @param logDirectory The directory to check.
     * @param resourceBundleKey The relative resource bundle
     * key of the error message to display.
     * @return True if something is found in the directory within
     * a reasonable amount of time.  False if the directory is empty 
     * or an error exists.
     */
    private boolean validateLogsBeingWritten(File logDirectory,
            String resourceBundleKey) {
        boolean logsExist = false;
        // A null directory counts as no logs.
        if (logDirectory != null) {
            logsExist = 
                this.waitForLogDirectoryToBeNonEmpty(
                    logDirectory, MAX_TIME_TO_WAIT_FOR_LOGS_MS);
        }
        if (!logsExist) {
            // The state is marked failed before the message is built.
            this.getState().setInstallFailed();

            // The message receives the directory as argument 0 and the installer log file name as
            // argument 1.
            String errorMsg = this.getLabelString(resourceBundleKey, 
                new Object[] {
                    logDirectory,
                    this.getState().getInstallerLogFileName()
                });

            Log.log(errorMsg);
            this.oneButton(
                getLabelString("-error-title"), 
                errorMsg, 
                getLabelString("-OK-button"));
        }
        return logsExist;
    }
    
    /**
     * Check that a directory is not empty within a certain amount of time.
     * 
     * This method sleeps for up to one second at a time
     * while checking whether the directory is empty.
     * 
     * @param dir The directory to check.
     * @param timeToWaitMS The maximum time in milliseconds to check if 
     * the directory isn't empty.
     * @return True if the directory isn't empty by the end of the maximum
     * time period.  False if the directory is empty or some error occurs.
     */
    private boolean waitForLogDirectoryToBeNonEmpty(File dir,
            long timeToWaitMS) {
        
        // Whole minutes shown to the user: 300000 ms gives 5.
        long minutesToWait = Math.round(Math.ceil(timeToWaitMS / 60000L));
        this.updateProgress(this.getLabelString(
            "-waiting-for-logs", new Object[] {minutesToWait + ""}));
        
        Log.logDbg("Waiting for directory " + dir + " to be non-empty.");
        // A missing path or a plain file fails at once without waiting.
        if (!dir.exists()) {
            Log.logDbgError(dir + " does not exist.");
            return false;
        }
        if (!dir.isDirectory()) {
            Log.logDbgError(dir + " is not a directory.");
            return false;
        }
        
        // Deadline measured from the first check.
        long timeToStopWaiting = System.currentTimeMillis() + timeToWaitMS;
        boolean directoryIsEmpty = true;
        do {
            File[] dirContents = dir.listFiles();
            // listFiles returns null on an I/O error; that ends the wait as a failure.
            if (dirContents == null) {
                Log.logDbgError(
                    "Listing contents of " +
                     dir + " failed unexpectedly.");
                return false;
            }
            // Any entry, file or directory, counts as activity.
            directoryIsEmpty = dirContents.length == 0;
            if (directoryIsEmpty) {
                // The min keeps the first deadline, since the new sum is never earlier.
                timeToStopWaiting =
                    Math.min(timeToStopWaiting, 
                        System.currentTimeMillis() + timeToWaitMS);
                
                // Sleep up to one second between checks. 
                try {
                    // Sleeps one second, or less when the deadline is nearer; an interrupt just
                    // leads to the next check.
                    Thread.sleep(Math.min(
                        DIRECTORY_CHECK_INTERVAL_MS, 
                        timeToStopWaiting - System.currentTimeMillis()));
                }
                catch (InterruptedException e) {}
            }
            else {
                Log.logDbg(dir + " is now not empty with " +
                    ((timeToStopWaiting - System.currentTimeMillis()) / 1000) +
                    " seconds to spare.");
            }
        } while ((directoryIsEmpty) &&
            (System.currentTimeMillis() < timeToStopWaiting));
        Log.logDbg(dir + (directoryIsEmpty ? " is " : " is not ") + "empty.");
        // True means the directory gained an entry before the deadline.
        return !directoryIsEmpty;
   }
    
    /**
     * Get a resource string with arguments
     * 
     * @param key the key of the localized message string
     * @param args the arguments to fill into the message
     * @return the localized message string, or an empty string if it
     * could not be found or formatted
     */    
    public static synchronized String getResourceString(String key, String[] args) {
 
        String result = null;

        try {
            // Any failure, such as a missing bundle or key or a bad pattern, leaves result null
            // and yields an empty string.
            ResourceBundle bundle = ResourceBundle.getBundle(BUNDLE_NAME);
            String msg =  bundle.getString(key);
        	// args fill the numbered placeholders of the pattern.
        	result = MessageFormat.format(msg, args);
        } catch (Exception e) {}

        return (result == null) ? "" : result;
    }  	
    
    
   /**
    * Backup an install jar file
    */
    private void backupInstallJars(File dir, String srcFileName, String dstFileName) {
        // An old backup is deleted first so the copy writes a fresh file; for example install.jar
        // is copied to install.jar.bak in dir.
        File dstFile= new File(dir,dstFileName);
        if(dstFile.exists()){
             dstFile.delete();
        }       
        File srcFile= new File(dir,srcFileName);

        try {
            FileUtils.copyFile(srcFile , dstFile);
        }
        catch(Exception ioe) {
            Log.logException(ioe);
        }
    }  
    
    public void finalize() {
        // Detaches the platform toolkit attached in doDisplayComplete when this panel is garbage
        // collected.
        PlatformToolkit toolkit = ArchiveReader.systemInterface.getPlatformToolkit();
        if(toolkit != null) {
            toolkit.detach();
            toolkit = null;
        }
    }
    
    /**
     * Equivalent to updateProgress(null)
     */
    public void updateProgress() {
        // In GUI runs a null message changes nothing; console runs pass null to TTYDisplay.
        updateProgress(null);
    }
    
    
    /**
     * Displays a progress string in the Post Install window. 
     *
     * @param msg displayed in GUI mode, printed to screen in CLI mode
     */    
    public void updateProgress(final String msg) {
        
        if(isGUIInstall()) {
            // Swing components are changed only on the event thread; invokeAndWait blocks the
            // caller until the label is set, keeping messages in step with the tasks.
            if (SwingUtilities.isEventDispatchThread()) {
	            update(msg);
            }
            else {
                try {
        		    SwingUtilities.invokeAndWait(new Runnable() {
        		        public void run() {
        		            update(msg);
        		        }
        		    });
        		}
        		catch(InterruptedException e) {
        		    // An interrupt or an error inside the update is logged and the caller
        		    // continues.
        		    Log.logException(e);
        		}
        		catch(InvocationTargetException e) {
        		    Log.logException(e);
        		}
            }
        }
        else {
            TTYDisplay.showText(msg);
        }
    }
    
    
    /**
     * Internal method that updates the GUI
     * elements with the new String
     * @param msg the string to add to the UI
     */
    private void update(String msg) {
        // A null message leaves the previous text in place.
        if (msg != null) {
            lblProgress.setText(msg);
        }
    }
   
	/**
	 * Starts the post install tasks on a background thread
	 * once the panel is displayed.
	 * 
	 * {@inheritDoc}
	 */
	public void doBeginDisplay() {
		super.doBeginDisplay();
		
        // Restore the secure state fields
        this.getState().restoreSecureFields();
        
        // Counter, bar and debug text go back to zero each time the panel is shown.
        if (updater != null) {
            updater.reset();
        }
        
        // doBeginDisplay returns at once; the Next press made on the new thread leads to
        // doDisplayComplete.
        new Thread(new Runnable() {
           public void run() {
              WPSPostInstall.this.getTreeManager().nextButtonPressed(); 
           }
        }).start();
        
    }
    
     private boolean createConfigFile(IdSyncState state) {
    
        // A readable SystemManagerBootParams object means the file already exists; nothing is
        // written and true is returned.
        Parameters sysParam =(Parameters)readConfigObject("SystemManagerBootParams");           
        if(sysParam == null){
            try {
                // Target file: resources/ConfigurationRegistryParams.cfg under the instance
                // configuration directory.
                File configParams = new File(state.getIdSyncConfigurationInstanceDirectory() + "/resources", "ConfigurationRegistryParams.cfg");
                Log.log("Creating the System Manager's configuration file at " + configParams);
                    
                String host =  state.getConfigurationDirectoryHost(); //hostname 
                int port = state.getConfigurationDirectoryPreferedPort(); //port
                String bindDN = state.getConfigurationDirectoryAdminUserDn(); //bind DN
                String bindPwd = state.getConfigurationDirectoryAdminPassword(); //bind password
                String rootSuffix = state.getConfigurationRootSuffix(); //suffix
                    
                Parameters param = new Parameters();
                // Registry host, preferred port, admin DN, password and suffix, plus the data
                // source version, become manager.* parameters.
                param.addParameter("manager.configReg.hostName", host);
                param.addParameter("manager.configReg.hostPort", new Integer(port).toString());
                param.addParameter("manager.configReg.userName", bindDN);
                param.addParameter("manager.configReg.password", bindPwd);
                param.addParameter("manager.configReg.suffix", rootSuffix);
                
                WPSInstallDirectorySources dirSource = this.getState().getSelectedDirectorySource();    
                // Version is 5.2 or 6.0, read from the selected directory source.
                String dsVersion = getDataSourceVersion(dirSource);
                param.addParameter("manager.dataSource.version", dsVersion );                    
                
                String managerText = param.toXMLString();
                // A null XML string returns false without touching the file.
                if(managerText != null) {
                    // The old file is removed and recreated, then written as UTF-8.
                    FileUtils.remove(configParams);
                    configParams.createNewFile();
                    
                    BufferedWriter out =
                        new BufferedWriter(
                            new OutputStreamWriter(
                                new FileOutputStream(configParams), "UTF-8"));                        
                    out.write(managerText);
                    out.close();
                    
                    // Directory and file are protected after writing; an IOException anywhere
                    // returns false.
                    FileUtils.protectFile(configParams.getParentFile());
                    FileUtils.protectFile(configParams);
                    return true;
                } else {
                   System.err.println("Error creating config host file");
                    return false;   
                }
            }
            catch(IOException ioEx){
                Log.logException(ioEx);
                return false;                
            }
        } else {
            Log.log("System Manager Config file already exists. ");
            return true;
        }
      
    }
    
    private Object readConfigObject(String configPath) {
        // Reads from the default relative root using the SystemManagerElDefinitions definitions.
        XMLFileAccessHandler config = new XMLFileAccessHandler(
            FileBasedAccessHandler.DEFAULT_RELATIVE_ROOT, 
            "SystemManagerElDefinitions");
                    
        Parameters results = null;
        // Returns null when the object is absent or reading fails; both cases are logged.
        if(config.configObjectExists(configPath) ) {
            Log.log("Config Path while trying to sysmanager Config :" + configPath);
            try {                   
                results = (Parameters)config.readConfigObject(configPath);                    
                
            }
            catch(WPSyncException e) {
                  Log.log(e.getMessage());
           }            
        } else {
             Log.log(configPath);
        }       
        
        return results;
    }    
    
    /**
     * Method to get the DirectoryServer version from Retrieved DirectoryServer 
     */
    private String getDataSourceVersion(WPSInstallDirectorySources dirSource) {
    
        String bindDN = dirSource.getPrimaryUserName(); 
        String bindPwd = dirSource.getPrimaryPassword();
        Vector hosts = dirSource.getHostName();
        Vector hostsPort =  dirSource.getHostPort();
        String hostName = null;
        String hostPort = null;
        final String MIN_SUPPORT_DS52 = "5.2_Patch_5";
        String version = "6.0";
        
        LDAPConnection ldc = null;
        
        // Only the first host and port are used; extra ones are logged.
        if(hosts.size() > 1  || hostsPort.size() > 1) {
             Log.log(" Directory Data Source hostName/hostsPort > 1."
                + "Considering only first HostName and port ");
        }
        hostName = (String)dirSource.getHostName().firstElement();
        hostPort = (String)dirSource.getHostPort().firstElement();
        
        try {
            Log.log("Binding to DS with credentials, host :" + hostName 
                + ", port:" + hostPort + ", uid:" + bindDN);
            // Connects without SSL using the source's primary credentials; the port text must
            // parse as an int.
            ldc =
                WPSInstallLDAPOperations.getLDAPv3ConnectionToHost(
                    hostName,
                    new Integer(hostPort).intValue(),
                    false,   //Currently not using secure option in setting DBEntry required for Plugin    
                    bindDN,
                    bindPwd);
            
            LDAPSearchResults searchResult = ldc.search(
                "o=Netscaperoot",
                LDAPConnection.SCOPE_SUB,
                "cn=Sun ONE Directory Server",
                new String[] {"nsProductVersion"},
                false);
            
            // Only the first match is read; a version starting with 5.2 gives 5.2, anything else
            // keeps 6.0.
            if(searchResult != null && searchResult.hasMoreElements()){
                Object o = searchResult.nextElement();
                LDAPEntry entry = (LDAPEntry)o;
                String dn = entry.getDN();
                LDAPAttribute attr = entry.getAttribute("nsProductVersion");
                Log.log("DN of the Directory Server ServerGroup entry is " + dn);
                if(attr != null) {
                    String productVersion = attr.getStringValueArray()[0];
                    if(productVersion.startsWith("5.2")) {
                    	 version = "5.2";
                    } 
                }
                else {
                    Log.log("LDAPAttribute is null i.e nsProductVersion is not available for dn:"+dn);
                    
                }
            }
               
        } 
        catch(LDAPException ldapEx) {            
            // LDAP errors keep the 6.0 default.
            int code = ldapEx.getLDAPResultCode();
            if (code == LDAPException.NO_SUCH_OBJECT) {
                Log.log("Encountered exception while searching for ServerGroup " + hostName);
            }            
        } 
        finally {
            WPSInstallLDAPOperations.closeConnection(ldc);
        }
        
        Log.log("Identified data source version as: " + version);
        return version;
    }
    
    /**
     * Method to get the DirectoryServer version from the configuration directory
     */
    private String getDataSourceVersion() {
    
        String bindDN = getState().getConfigurationDirectoryAdminUserDn(); 
        String bindPassword = getState().getConfigurationDirectoryAdminPassword();
        String host = getState().getConfigurationDirectoryHost();
        Integer port = getState().getConfigurationDirectoryPreferedPort();
        boolean secure = getState().isConfigurationDirectorySecure();        
        
        LDAPConnection ldc = null;
        // 6.0 is returned when no entry, no attribute or any error is found.
        String version = "6.0";
        
        Log.logDbg("Finding DataSource Version with bindDN: " + bindDN + " host: " + host + " port: " + port );
        
        try {
            ldc =
                WPSInstallLDAPOperations.getLDAPv3ConnectionToHost(
                    host,
                    port.intValue(),
                    secure,
                    bindDN,
                    bindPassword);
            
            LDAPSearchResults searchResult = ldc.search(
                "o=Netscaperoot",
                LDAPConnection.SCOPE_SUB,
                "cn=Sun ONE Directory Server",
                new String[] {"nsProductVersion"},
                false);
            
            if(searchResult != null && searchResult.hasMoreElements()){
                Object o = searchResult.nextElement();
                LDAPEntry entry = (LDAPEntry)o;
                String dn = entry.getDN();
                Log.logDbg("DN of the Directory Server ServerGroup entry is " + dn);
                LDAPAttribute attr = entry.getAttribute("nsProductVersion");
                if(attr != null) {
                    String productVersion = attr.getStringValueArray()[0];
                    Log.logDbg("Directory source productVersion retreived from DS: " + productVersion);
                    // Unlike the directory-source variant, the full version text is returned, for
                    // example 5.2_Patch_4 rather than 5.2.
                    if(productVersion.startsWith("5.2")) {
                        version = productVersion;
                   } 
                }
                else {
                     Log.logDbg("Directory Source nsProductVersion returned null. Conisdering as DS6.0");
                }
            }
               
        } 
        catch(LDAPException ldapEx) {            
            int code = ldapEx.getLDAPResultCode();
            if (code == LDAPException.NO_SUCH_OBJECT) {
                Log.log("Encountered exception while searching for ServerGroup " + host);
            }            
        } 
        catch (Exception e) {} 
        finally {
            WPSInstallLDAPOperations.closeConnection(ldc);
        }
        
        Log.log("Identified data source version as: " + version);
        return version;
    }
    
    private void setPropertiesOnObj() {
      // Same obj setup as uploadSchema without creating the tree; the host is cut at its first
      // dot, so a.b gives a.
      String configHost = getState().getConfigurationDirectoryHost();
      
      if(configHost != null && configHost.indexOf('.') >= 0)
        configHost = configHost.substring(0,configHost.indexOf('.'));
       
      obj.setConfigDirHost(configHost);
      obj.setPreferredPort(getState().getConfigurationDirectoryPreferedPort()); 
      obj.setConfigPort(getState().getConfigurationDirectoryPort());
      obj.setDomainName(getState().getLocalHostDomainName());
      obj.setInstanceName(getState().getDSEEInstanceName());
      obj.setServerRoot(getState().getDSInstallationPath());
      obj.setBindDN(getState().getConfigurationDirectoryAdminUserDn());
      obj.setBindPwd(getState().getConfigurationDirectoryAdminPassword());
      obj.setPm(this.getPathManager());
      obj.setSecurePort(getState().getDSSESecuredPort());
      obj.setSecure(getState().isConfigurationDirectorySecure());
    }
    
    /**
     * SetupLogger calls writingLogEntry once per log entry; each call moves the bar one step and,
     * when debugging, shows the entry in the debug label.
     */
    public class PostInstallProgressUpdater implements SetupLogger.WriteLogEntryListener {
        
        /**
         * Number of log entries since the last reset; it serves as the bar value.
         */
        private int updates = 0;
        WPSMultilineLabel multiLineLabel = null;
        JProgressBar pbProgressBar = null;
        
        public PostInstallProgressUpdater(WPSMultilineLabel lblDebug, JProgressBar pbProgress) {
            this.multiLineLabel = lblDebug;
            this.pbProgressBar = pbProgress;
        }
        
        /**
         * Sets the maximum progress bar value.  If maxValue is set to -1, then
         * the progress bar will be set to be indeterminate.  That is, the progress
         * bar will show a complete portion, but animate repeatedly with no visual
         * indication of percentage complete.
         * 
         * @param maxValue The maximum progress bar value.
         */
        public void setProgressBarMaximum(int maxValue) {
            // -1 switches the bar to indeterminate; any other value becomes the new maximum and
            // turns indeterminate off.
            if (maxValue == -1) {
                this.pbProgressBar.setIndeterminate(true);
            }
            else {
                this.pbProgressBar.setMaximum(maxValue);
                this.pbProgressBar.setIndeterminate(false);
            }
        }
        
        public void setProgressBarFinished() {
            Log.log("post install updates finished (n=" + updates
                + " m=" + this.pbProgressBar.getMaximum() + ")");
            // Fills the bar regardless of the 98% cap.
            this.pbProgressBar.setValue(this.pbProgressBar.getMaximum());
        }
        
        public int getProgressBarValue() {
            return this.pbProgressBar.getValue();
        }
        
        public void writingLogEntry(String textToWrite) {
            // The debug label shows only the latest entry.
            if (Log.isDebuggingEnabled()){
                multiLineLabel.setText(textToWrite);
                multiLineLabel.repaint();
            }
            
            // Post-increment: the first entry sets 0, the nth sets n-1.
            setProgressBarValue(updates++);
            
        }
        
        synchronized void setProgressBarValue(int value) {
            // Values at or above 98% of the maximum are ignored, so the bar never fills until
            // setProgressBarFinished; with maximum 277, 271 is shown but 272 is not. A maximum of
            // 0 gives NaN or infinity here, and the bar stays unchanged.
            if (((double)value / this.pbProgressBar.getMaximum()) < 0.98)
                this.pbProgressBar.setValue(value);
        }
        
        /**
         * Clears the bar, the updates counter and the debug text, so the next log entry
         * moves the bar from the start again.
         */
        public void reset() {
            // Counter, bar and debug text are cleared together so the next entry starts at 0.
            updates = 0;
            setProgressBarValue(0);
            multiLineLabel.setText("");
        }
    } // PostInstallProgressUpdater
    
} // WPSPostInstall
