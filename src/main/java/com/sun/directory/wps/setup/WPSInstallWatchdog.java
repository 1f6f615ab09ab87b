/*
 * Builds Java command lines for the system manager, the central logger and each connector, and
 * records each one under a process name in the watch-list file. It also registers, unregisters,
 * starts and stops the watchdog with platform commands. The public createWatchListFile methods
 * call a construct method for each process. Each of these goes through constructCommandline, which
 * joins the Java executable, the shared VM options, the classpath, the main class and the
 * arguments. addProcessToWatchList then loads, extends and stores the file. Each platform step
 * branches on SetupLDAPAccessor.isWindows(), and reStart needs stopWatchdog's fixed wait to finish
 * before startWatchdog runs.
 */
package com.sun.directory.wps.setup;

import com.sun.directory.wps.registry.model.ConnectorBean;
import com.sun.directory.wps.setup.util.ClasspathGenerator;
import com.sun.directory.wps.setup.util.FileUtils;
import com.sun.directory.wps.setup.util.PathManager;
import com.sun.directory.wps.setup.util.WatchListProperties;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class WPSInstallWatchdog {

    /**
     * Supplies every path used here: the Java executable, log directories, the watch list, the
     * watchdog executable and the scripts.
     */
    private final PathManager pm;
    private final ClasspathGenerator classpathGenerator;
    /**
     * Becomes the heap option of every generated command line, for example " -Xmx256m".
     */
    private static final int MAX_HEAP_MB = 256;
    
    /**
     * Main classes for the three kinds of watched process; the central logger and connector
     * classes each receive their ID as the only argument.
     */
    private static final String SYSTEM_MANAGER_CLASS_NAME = "com.sun.directory.wps.manager.SystemManager";
    private static final String CENTRAL_LOGGER_CLASS_NAME = "com.sun.directory.wps.centrallogger.CentralLoggerManager";
    private static final String CONNECTOR_CLASS_NAME = "com.sun.directory.wps.controller.AgentHarness";
    
    public WPSInstallWatchdog(PathManager pm){
        this.pm = pm;
        this.classpathGenerator = new ClasspathGenerator(pm, true);
    }

    /**
     * Returns one string that starts with a space. When serverFlag is false, a lone space takes
     * the place of " -server", so the options stay separated, for example " -Xmx256m -Xrs
     * -DimqConnectionType=TLS ...". The string ends with "resources " plus a trailing space.
     */
    private String getCommonNonClasspathVMOptions(boolean serverFlag, File logDir, File logProperties)
        throws IdSyncInstallException {
        return  /*NOI18N*/" -Xmx"+MAX_HEAP_MB+"m" +
                /*NOI18N*/" -Xrs" + 
                ( serverFlag ? /*NOI18N*/" -server"  : /*NOI18N*/" " ) +
                /*NOI18N*/" -DimqConnectionType=TLS" +
                /*NOI18N*/" -Djava.library.path="+classpathGenerator.getJavaLibraryPath() +
                /*NOI18N*/" -Djava.util.logging.config.file="+FileUtils.getQuotedAbsolutePathSafely(logProperties) +
                /*NOI18N*/" -Dcom.sun.directory.wps.logging.directory=" +FileUtils.getQuotedAbsolutePathSafely(logDir)+
                /*NOI18N*/" -DPSWHOME="+FileUtils.getQuotedAbsolutePathSafely(pm.getIdsyncConfigRoot()) +
                /*NOI18N*/" -DWPSCNFG=resources "
                ;
    }
    
    /**
     * Concatenates the pieces in a fixed order, because the classpath must come before the class
     * name and the arguments after it. A FileNotFoundException from the Java executable lookup is
     * wrapped in IdSyncInstallException.
     */
    private String constructCommandline(boolean serverFlag, File logDir, File logProperties, String classPath,String className,String[] args)        
        throws IdSyncInstallException {
        try {
            String command = "";
            // Only the executable path is converted to forward slashes; the log, config and
            // classpath values are inserted as they are.
            command += FileUtils.convertToForwardSlashes(FileUtils.getQuotedAbsolutePathSafely(pm.getJavaExe())) + /*NOI18N*/" ";
            
            // Below Line adds the common non classpath vm arguments.
            command +=  getCommonNonClasspathVMOptions(serverFlag, logDir, logProperties)+ /*NOI18N*/" ";  
            
            // below line  adds the classpath-related  vm arguments.
            command+= /*NOI18N*/"-classpath "+classPath+ " ";

            // Now finally add in the main class name:
            command+=className;

            // Add in the main arguments if any
            for (int i=0;( args != null && i<args.length);i++){
                // A null args array appends nothing, because the loop condition checks it. Each
                // argument is added after a single space, without quoting.
                String arg = args[i];
                command+= " "+arg;
            }
            return command;            
        } catch (FileNotFoundException e) {
            // Callers see only IdSyncInstallException, with the missing-file cause kept inside.
            throw new IdSyncInstallException(e);   
        }
    }
    
    /**
     * The system manager takes no program arguments and uses the general log properties with its
     * own log directory.
     */
    private String constructSystemManagerCommandline(boolean serverFlag)
                                            throws IdSyncInstallException{

        return constructCommandline(serverFlag, pm.getSystemManagerLogDir(), pm.getLogProperties(),
                                    classpathGenerator.getClasspath(), SYSTEM_MANAGER_CLASS_NAME,
                                    new String[0]);
        
    }
    /**
     * The central logger uses its own log properties and a log directory chosen by its ID. The
     * same ID is its only argument.
     */
    private String constructCentralLoggerCommandline(String centralLoggerID,boolean serverFlag)throws IdSyncInstallException{
        return constructCommandline(serverFlag, pm.getCentralLoggerLocalLogDirectory(centralLoggerID)
                                    , pm.getCentralLogProperties()
                                    , classpathGenerator.getClasspath(), CENTRAL_LOGGER_CLASS_NAME,new String[]{centralLoggerID});
    
    }
    /**
     * A connector uses the general log properties but a log directory for its ID, which is also
     * passed as its only argument.
     */
    private String constructConnectorCommandline(String connID,boolean serverFlag) throws IdSyncInstallException{
        return constructCommandline(serverFlag, pm.getConnectorLogDirectory(connID)
                                    , pm.getLogProperties()
                                    , classpathGenerator.getClasspath(), CONNECTOR_CLASS_NAME,new String[]{connID});
    }
    
    /**
     * Creates the file first so that load has something to read, then reads, adds to and rewrites
     * the whole file on every call. Any IOException is logged with the file path and rethrown
     * unchanged.
     */
    private void addProcessToWatchList(String processName, String processCommandline) throws IOException{
        File watchListFile = pm.getWatchList();
        try{
            if(!watchListFile.exists()){
                watchListFile.createNewFile();
            }
            WatchListProperties watchListProperties = new WatchListProperties();
            watchListProperties.load(watchListFile);
            watchListProperties.addWatchedProcess(processName, processCommandline);
            watchListProperties.store(watchListFile);
        }catch (IOException ioEx){
            Log.logException("Failed to update "+FileUtils.getAbsolutePathSafely(watchListFile)+" because "+ioEx.getMessage() , ioEx);
            throw ioEx;
        }
    }
    
    /**
     * The connector ID serves as both the watch-list name and the program argument. An empty array
     * writes nothing. A failure stops the loop, but entries stored for earlier connectors stay in
     * the file.
     */
    public void createWatchListFileForConnector(ConnectorBean [] connectors, boolean serverFlag) 
                        throws IOException, IdSyncInstallException{
        for (int i=0;i<connectors.length;i++) {
            ConnectorBean connector = connectors[i];
            String connID = connector.getConnectorID();
            String commandLine = constructConnectorCommandline(connID,serverFlag);
            addProcessToWatchList(connID,commandLine);
        }        
    }
    
    /**
     * Both command lines are built before anything is written, so a construction failure leaves
     * the file untouched. The system manager entry is then stored before the central logger entry.
     */
    public void createWatchListFileForCore(String centralLoggerID, boolean serverFlag) 
                        throws IOException, IdSyncInstallException{
        String sysmgrCommandLine = constructSystemManagerCommandline(serverFlag);
        String centraLoggerComandLine = constructCentralLoggerCommandline(centralLoggerID, serverFlag);
        addProcessToWatchList("System Manager",sysmgrCommandLine);
        addProcessToWatchList("Central Logger",centraLoggerComandLine);
    }
    
    /**
     * Registers the watchdog by running its executable with "-i"; uninstallWatchDogService uses
     * "-u".
     */
    public void installWatchDogAsService (){
        String[] command={FileUtils.getAbsolutePathSafely(pm.getWatchdogExe()),"-i"};
        FileUtils.runCommandAndDisplayOutput("Registering the Identity Synchronization Service",command);     
    }
    public void uninstallWatchDogService(){
        String[] command={FileUtils.getAbsolutePathSafely(pm.getWatchdogExe()),"-u"};
        FileUtils.runCommandAndDisplayOutput("Unregistering the Identity Synchronization Service",command);     
    }
    //below method removes the init.d rc hard links
    public void uninstallWatchDogDaemonOnUnix(PathManager pm) {
        // Uses the pm argument rather than the field. It hands the init.d script and both rc links
        // to FileUtils.removeOnExit.
        FileUtils.removeOnExit(pm.getIdsyncEtcInitd());
        FileUtils.removeOnExit(pm.getIdsyncEtcRcStart());
        FileUtils.removeOnExit(pm.getIdsyncEtcRcKill());
    }

    /**
     * On Windows the field pm is used through uninstallWatchDogService; otherwise the pm argument
     * passed here is used.
     */
    public void uninstallWatchDogServiceOrDaemon(PathManager pm){
        Log.log("Removing the Identity Synchronization service/daemon.");
        if(SetupLDAPAccessor.isWindows()) {
            uninstallWatchDogService();
        } else { 
            uninstallWatchDogDaemonOnUnix(pm);
        }
    }
    
    /**
     * Uses "net start" with the service name from the path manager; stopWatchDogOnWindows mirrors
     * it with "net stop".
     */
    private void startWatchDogOnWindows(){
        String watchdogServiceName = pm.getWatchdogServiceName();
        String[] command={"net","start",watchdogServiceName};
        FileUtils.runCommandAndDisplayOutput(new StringBuffer().append("Starting the ").append(watchdogServiceName).append(" service.")
                                            .toString(),command);
    }
    
    private void stopWatchDogOnWindows(){
        String watchdogServiceName = pm.getWatchdogServiceName();
        String[] command={"net","stop",watchdogServiceName};
        FileUtils.runCommandAndDisplayOutput(new StringBuffer().append("Stopping the ").append(watchdogServiceName).append(" service.")
                                                .toString(),command);
    }
    
    /**
     * The start script receives the Java executable, the instance root and the config root, in
     * that order. A FileNotFoundException is logged by startWatchdog rather than thrown to its
     * caller.
     */
    private void startWatchDogOnUNIX() throws FileNotFoundException{
        String[] command= {FileUtils.getAbsolutePathSafely(pm.getWatchdogStartScript()),
                           FileUtils.getAbsolutePathSafely(pm.getJavaExe()),
                           FileUtils.getAbsolutePathSafely(pm.getIdsyncInstanceRoot()),
                           FileUtils.getAbsolutePathSafely(pm.getIdsyncConfigRoot())};
        FileUtils.runCommandButDoNotDisplayOutput("Starting the Identity Synchronization daemon",command);
    }
    
    private void stopWatchDogOnUNIX(){
        // The stop script needs only the config root.
        String[] command= {FileUtils.getAbsolutePathSafely(pm.getWatchdogStopScript()),
                           FileUtils.getAbsolutePathSafely(pm.getIdsyncConfigRoot())};      
        FileUtils.runCommandButDoNotDisplayOutput("Stopping the Identity Synchronization daemon",command);
    }
    
    public void startWatchdog(){
       Log.log("Starting the Identity Synchronization service/daemon.");       
       if(SetupLDAPAccessor.isWindows()) {
           startWatchDogOnWindows();
       } else {
           try {
               startWatchDogOnUNIX();
            } catch (FileNotFoundException fne){
                Log.logException(fne);
            }
       }
    }
    
    public void stopWatchdog(){
        Log.log("Stopping the Identity Synchronization service/daemon.");
       if(SetupLDAPAccessor.isWindows()){
           stopWatchDogOnWindows();
       } else {
           stopWatchDogOnUNIX();
       }
        // Give the processes a fixed time to shut down
        int secToWait = 30;
        System.out.println("Waiting " + secToWait +
        " seconds for processes to stop");
        try {
            // 30 × 1000 = 30000 ms. An interrupt ends the wait early without any message.
            Thread.currentThread().sleep(secToWait * 1000);
        } catch (InterruptedException ie) {
        }
    }
    
    /**
     * Stop comes first, and its 30-second wait completes before start runs.
     */
    public void reStart(){
        System.out.println("Restarting the " + pm.getWatchdogServiceName() + " service");
        stopWatchdog();
        startWatchdog();
    }
}
