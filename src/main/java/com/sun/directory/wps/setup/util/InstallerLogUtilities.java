package com.sun.directory.wps.setup.util;

import com.sun.directory.wps.logging.LogConfig;
import com.sun.directory.wps.setup.IdSyncInstallPanelBase;
import com.sun.directory.wps.setup.IdSyncState;
import com.sun.directory.wps.setup.Log;
import com.sun.directory.wps.setup.SetupLDAPAccessor;
import com.sun.directory.wps.setup.SetupLogger;
import com.sun.directory.wps.setup.WPSInstallConstants;
import com.sun.directory.wps.setup.WPSPostInstall;
import com.sun.wizards.core.WizardState;
import com.sun.wizards.core.WizardTreeManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.Vector;

/**
 * Useful utilities for handling log files.
 *
 */
public class InstallerLogUtilities{

    /** File name prefixes for install and uninstall. */
    public static final String PREFIX_INSTALL = WPSInstallConstants.PRODUCT_NAME_FOR_LOG_FILE + "_" + "install"; //NOI18N 
    public static final String PREFIX_UNINSTALL = WPSInstallConstants.PRODUCT_NAME_FOR_LOG_FILE + "_" + "uninstall";  //NOI18N 

    private static String absoluteLogFilePath = ""; //NOI18N

    private static void setAbsoluteLogFilePath(String path){
        absoluteLogFilePath = path;
    }

    public static String getAbsoluteLogFilePath(){
        return absoluteLogFilePath;
    }


    /**
     * Initializes the installer logger.
     *
     *
     * @param filePrefix Prepended to the log file name.
     * @param isGUIInstall Set to true if this is a GUI installation.
     *
     * @throws IOException if the log file could not be created.
     */
    public static void initLogger(IdSyncState state, String filePrefix, boolean isGUIInstall)
            throws IOException
    {
        PrintStream logOut = null;

        File logFileName = getLogFileName(filePrefix);

        // FileOutputStream creates or truncates the file and throws if its directory is missing,
        // e.g. /var/sadm/install/logs on Unix. That IOException reaches the caller before any
        // stream is redirected.
        logOut = new PrintStream(new FileOutputStream(logFileName));
        if (logOut != null) {
            PrintStream printStream = null;
            if (isGUIInstall && Log.shouldLogToScreen()) {
                // The tee must be built before System.setOut below, so that it holds the original
                // console rather than the logger it feeds.
                printStream = new PrintStream(new TeeOutputStream(new OutputStream[] {logOut, System.out}));
            } else {
                printStream = new PrintStream(logOut);
            }
            SetupLogger setupLogger = new SetupLogger(printStream);
            // From here on, stdout and stderr both go to the same logger.
            System.setOut(setupLogger);
            System.setErr(setupLogger);

            // this call dictates if Java J2EE Loggers will send something to the setupLogger
            LogConfig.initialize(setupLogger);
        }

        if (logFileName != null) {
            state.setInstallerLogFileName(logFileName);
            setAbsoluteLogFilePath(logFileName.getAbsolutePath());
        }

        // See if user is requesting more verbose logging
        boolean doDebugLogging = null != CNPSDKProcessEnvironment.getEnvironmentVariable("ISW_DEBUG_INSTALL"); //NOI18N
        // Any value of ISW_DEBUG_INSTALL, even an empty one, turns on both debug levels.
        Log.setDebuggingEnabled(doDebugLogging);
        Log.setVerboseDebuggingEnabled(doDebugLogging);

    }

    /**
     * Prints out a final message letting the user know where the log file is. Pops up as a GUI dialog.
     *
     */
    public static void showLogFileLocation(WizardTreeManager manager) {
        WizardState ws = manager.getWizardState();
        // Requires a File stored under "LogFile" in the wizard state; if it is absent,
        // logFile.toString() throws NullPointerException.
        File logFile = (File)ws.getData("LogFile"); //NOI18N

        IdSyncInstallPanelBase.oneButton(manager,
                WPSPostInstall.getResourceString("InstallerLogUtilities-log-file-location", null), //NOI18N
                WPSPostInstall.getResourceString("InstallerLogUtilities-detailed-logs-available", //NOI18N
                                  new String [] {logFile.toString()}),
                WPSPostInstall.getResourceString("InstallerLogUtilities-ok-button-text", null)); //NOI18N
    }

    private static File getLogFileName(String prefix) {
        String logFileName = new String();
        String logFilePath = new String();

        // "HH" is the 24-hour hour, so 14:05:09 gives time digits "140509" and 02:05:09 gives
        // "020509". Two runs in the same second get the same name, and the second
        // overwrites the first.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss"); //NOI18N
        Date today = new Date();
        String suffix = "-" + formatter.format(today) + ".log"; //NOI18N
        logFileName = prefix + suffix;

        if (SetupLDAPAccessor.isWindows()) {
            try {
                // Try to get the windows temp directory.
                logFilePath = CNPSDKProcessEnvironment.getEnvironmentVariable("TEMP"); //NOI18N

                if (logFilePath == null) {
                    logFilePath = CNPSDKProcessEnvironment.getEnvironmentVariable("TMP"); //NOI18N
                }

                // Verify that the temp directory exists.
                File f = new File(logFilePath);
                if (!f.exists()) {
                    logFilePath = null;
                }
            } catch (Exception e) {
                // Unable to get temp directory.
                e.printStackTrace();
                System.out.println(e.getMessage());
            } finally {
                // If no temp directory was found, use the directory of a
                // newly created temp file, or default to C:\.
                if (logFilePath == null) {
                    try {
                        // The parent of a fresh temp file is the JVM's temporary directory; C:\ is
                        // used only if creating that file fails.
                        File f =File.createTempFile("foo", "tmp"); //NOI18N
                        logFilePath = f.getParentFile().getAbsolutePath();

                        f.deleteOnExit();
                    }
                    catch(IOException e2) {
                        logFilePath = "C:\\"; //NOI18N
                    }
                }
            }

            // A trailing backslash is added so that the plain concatenation below forms a path.
            if (!logFilePath.endsWith("\\")) { //NOI18N
                logFilePath += "\\"; //NOI18N
            }
        } else {
            // UNIX
            // set log file path to '/var/sadm/install/logs/'
            logFilePath = "/var/sadm/install/logs/"; //NOI18N
        }

        return new File(logFilePath + logFileName);
    }

    public static String mapToMultiLineString(Map map, String linePrefix)
    {
        Vector keys = new Vector(map.keySet());
        // Keys must be non-null and mutually Comparable, or the sort throws. For {b=2, a=1} with
        // prefix "  " the result is "  a = 1\n  b = 2\n".
        Collections.sort(keys);

        StringBuffer strBuf = new StringBuffer();
        for (int i = 0; i < keys.size(); i++) {
            Object key = keys.get(i);
            Object value = map.get(key);
            strBuf.append(linePrefix).append(key).append(" = ").append(value).append("\n"); //NOI18N
        }

        return strBuf.toString();
    }
}
