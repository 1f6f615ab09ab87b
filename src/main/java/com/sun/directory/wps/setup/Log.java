package com.sun.directory.wps.setup;

import com.sun.directory.wps.flags.Flags;
import com.sun.directory.wps.logging.Logger;
import com.sun.directory.wps.logging.LoggerName;
import com.sun.directory.wps.util.ExceptionDumper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;

import netscape.ldap.LDAPException;

/**
 * Static logging entry point for setup. Messages go to standard output and/or the audit and debug
 * loggers, depending on the flags below.
 */
public class Log {
    /**
     * Flag for turning on debugging message logging.
     */
    private static boolean DBG = false;

    /**
     * Flag for turning on verbose debug.  If this is enabled, DBG should
     * <B>not</B> be enabled.
     */
    private static boolean VERBOSE_DBG = false;

    /**
     * Flag for turning on logging messages to the screen.
     */
    private static final boolean SHOULD_LOG_TO_SCREEN = false;

    /**
     * Plain messages go to the audit logger and debug messages to the debug logger, both at INFO
     * level.
     */
    public static Logger audit = Logger.getWPSLogger(LoggerName.AUDIT
            .getStringValue());
    public static Logger debug = Logger.getWPSLogger(LoggerName.DEBUG
            .getStringValue());

    /**
     * True if we should log to stderr.
     */
    private static boolean logToStderr = true;

    /**
     * True if we should log to the logger.
     */
    private static boolean logToLogger = false;

    /**
     * Number of caller frames to include in each debug message.
     */
    private static final int STACK_TRACE_DEPTH_PER_LOG_MSG = 1;

    public static final String RUNTIME_ERROR_PREFIX =
            "RUNTIME ERROR: ";
    public static final String RUNTIME_EXCEPTION_PREFIX =
            "RUNTIME EXCEPTION: ";
    public static final String EXCEPTION_PREFIX =
            "EXCEPTION: ";
    public static final String ERROR_ALERT_PREFIX =
            "ERROR! ALERT! ";
    public static final String DEBUG_PREFIX =
            "DEBUG:  ";

    /**
     * Format for time stamps.
     */
    private static final SimpleDateFormat DATE_FORMAT = new
            SimpleDateFormat("dd/MM/yyyy:HH:mm:ss");

    /**
     * Set the <code>logToStderr</code> flag.
     *
     * @param doLogToStderr
     * The value to set the flag to.
     */
    public static void setLogToStderr(boolean doLogToStderr) {
        logToStderr = doLogToStderr;
    }

    /**
     * Check the <code>logToStderr</code> flag.
     *
     * @return
     *
     * <code>true</code> if we should log to stderr.
     */
    public static boolean shouldLogToStderr() {
        return logToStderr;
    }

    /**
     * Set the <code>logToLogger</code> flag.
     *
     * @param doLogToLogger
     * The value to set the flag to.
     */
    public static void setLogToLogger(boolean doLogToLogger) {
        logToLogger = doLogToLogger;
    }

    /**
     * Check the <code>logToLogger</code> flag.
     *
     * @return
     *
     * <code>true</code> if we should log to the logger.
     */
    public static boolean shouldLogToLogger() {
        return logToLogger;
    }

    /**
     * Check the <code>logToScreen</code> flag.
     *
     * @return
     *
     * <code>true</code> if we should log to screen.
     */
    public static boolean shouldLogToScreen() {
        return SHOULD_LOG_TO_SCREEN;
    }

    /**********************************************************************
     * The logging methods.
     **********************************************************************/

    /**
     * Utility method to take care of formatting the error message to be printed
     * to stderr.
     *
     * @param msg
     * Base message to be logged.
     *
     */
    private static String getStderrLogMsg (String msg) {
        String stderrMsg = msg;
        
        // When debugging, prefix the caller's class and method.
        if (isDebuggingEnabled()) {
            // Console-only prefix. For example: "IdSyncUninstallVerifyPanel.skip : DEBUG:
            // Skipping this panel".
            stderrMsg = getClassAndMethodInfo() + stderrMsg;
        }
        
        return stderrMsg;
    }

    /**
     * Utility method to log message to stderr and/or the logger.
     *
     * @param msg
     * Message to be logged.
     *
     * @param isDebug
     * If the message is a debug message.
     */
    private static void log (String msg, boolean isDebug) {
        if (shouldLogToStderr()) {
            // Despite the stderr naming, console output is written to System.out.
            System.out.println(getStderrLogMsg(msg));
        }
        if (shouldLogToLogger()) {
            // Logger output never carries the class and method prefix; only the console form does.
            if (isDebug) {
               debug.log(Level.INFO, msg);
            } else {
                 audit.log(Level.INFO, msg);
            }
        }
    }

    /**
     * Logs a message to stderr and/or the logger, depending on
     * <code>shouldLogToStderr()</code> and
     * <code>shouldLogToLogger()</code>.
     *
     * @param msg
     * Message to be logged.
     */
    public static void log(String msg) {
        log(msg, false);
    }

    /**
     * Logs a debug message that is identified as an error or alert.
     *
     * @param msg
     * Message to be logged.
     */
    public static void logDbgError(String msg) {
        logDbg(ERROR_ALERT_PREFIX + msg);
    }

    /**
     * Logs a message if debugging is enabled.
     *
     * @param msg
     * Message to be logged.
     */
    public static void logDbg(String msg) {
        if (isDebuggingEnabled()) {
            // DEBUG_PREFIX goes to both the console and the logger. The isDebug flag routes the
            // message to the debug logger.
            log(DEBUG_PREFIX + msg, true);
        }
    }

    /**
     * Logs a message if verbose debugging is enabled.
     *
     * @param msg
     * Message to be logged.
     */
    public static void logVerboseDbg(String msg) {
        if (isVerboseDebuggingEnabled()) {
            // This passes through logDbg's check, which always succeeds here because
            // isDebuggingEnabled includes VERBOSE_DBG.
            logDbg(msg);
        }
    }

    /**
     * Logs an exception.
     *
     * @param e
     * Exception to be logged.
     */
    public static void logException(String message, Throwable e) {

        // The summary line is logged whatever the debug flags; only the stack trace depends on
        // them.
        log(constructExceptionMessage(message, e));
    /*
     * Stack traces for errors and runtime exceptions will always be logged,
     * other stack traces only when debugging.
     */
        if (e instanceof Error || e instanceof RuntimeException) {
            log(ExceptionDumper.getStackTrace(e));
        } else {
        	logDbg(ExceptionDumper.getStackTrace(e));
        }
    }

    /**
     * Logs an exception, but does not prefix the message with any text.
     *
     * @param e
     * Exception to be logged.
     */
    public static void logException(Throwable e) {

        logException("", e);
    }

    /**
     * Logs an exception only if debugging is enabled.
     *
     * @param t
     * the exception to be logged.
     */
    public static void logExceptionDbg(String message, Throwable t) {

        // With debugging off, nothing is logged, not even the summary line.
        if (isDebuggingEnabled()) {
            logException(message, t);
        }
    }

    /**
     * Logs the exception and does not prefix the message with any text.
     *
     * @param t
     * Exception to be logged.
     */
    public static void logExceptionDbg(Throwable t) {

        logExceptionDbg("", t);
    }

    /**
     * Interface for setting the debugging state.  If this is called with
     * <code>true</code>, then verbose debugging should <B>not</B> be enabled.
     *
     * @param debuggingEnabled Flag for enabling or disabling debugging
     *        messages.
     */
    public static void setDebuggingEnabled(boolean debuggingEnabled) {
        DBG = debuggingEnabled;
    }

    /**
     * Interface for setting the verbose debugging state.  If this is called
     * with <code>true</code>, then regular debugging should <B>not</B>
     * be enabled.
     *
     * @param verboseDebuggingEnabled Flag for enabling or disabling verbose
     *        debugging messages.
     */
    public static void setVerboseDebuggingEnabled(boolean
            verboseDebuggingEnabled) {
        VERBOSE_DBG = verboseDebuggingEnabled;
    }

    /**
     * Accessor method for the debugging enabled state.
     *
     * @return <CODE>true</CODE> if debugging is enabled,
     * <CODE>false</CODE> if it is not.
     */
    public static boolean isDebuggingEnabled() {
        // Any one of the global flag, DBG or VERBOSE_DBG enables debug output, so verbose
        // debugging always implies debugging.
        return Flags.DBG || DBG || VERBOSE_DBG;
    }

    /*
     * @return <CODE>true</CODE> if verbose debugging is enabled,
     * <CODE>false</CODE> if it is not.
     */
    public static boolean isVerboseDebuggingEnabled() {
        return VERBOSE_DBG;
    }

    /**
     * @param message
     * Message to be appended to exception.
     *
     * @param e
     * Exception to be constructed into a message.
     *
     */
    private static String constructExceptionMessage(String message, Throwable e) {

        // A non-empty caller message is separated from the exception text by two spaces. For
        // example, "open" with an IOException "denied" gives "EXCEPTION: open  denied". A null
        // message is concatenated as "null".
        if (message != null && !message.equals("")) {
        message += "  ";
        }

        return getExceptionPrefix(e) + message + getExceptionString(e);
    }

    /**
     * @param t
     * Exception.
     *
     */
    private static String getExceptionPrefix (Throwable t) {
        String prefix = "";
        // Errors, unchecked exceptions and checked exceptions each get their own prefix.
        if (t instanceof Error) {
            prefix =  RUNTIME_ERROR_PREFIX;
        } else if (t instanceof RuntimeException) {
            prefix = RUNTIME_EXCEPTION_PREFIX;
        } else {
            prefix = EXCEPTION_PREFIX;
        }
        return prefix;
    }

    /**
     * Get the exception string, falling back to <code>getMessage</code> and
     * then <code>toString</code> when <code>getLocalizedMessage</code> is
     * <code>null</code>.
     *
     * @return
     * The message of the exception, or <code>null</code> if <code>t</code>
     * is <code>null</code>.
     *
     * @param t
     * Exception whose message is to be retrieved.
     */
    public static String getExceptionString (Throwable t) {
        String exceptionMsg = null;

        // A null throwable yields null rather than an empty string.
        if (t != null) {

        /* First, we want to try getLocalizedMessage. If that fails, then we
         * try the regular getMessage and if that fails too, then we will go
         * with a toString.  This is because we do not want garbage or
         * non-descriptive error messages being logged.
         */
        exceptionMsg = t.getLocalizedMessage();
        if (exceptionMsg == null) {
            exceptionMsg = t.getMessage();
        }
        /* Special case is LDAPException.  It's message is the string format
         * of one of it's constants, which gives the end user no information.
         */

        if (exceptionMsg == null || t instanceof LDAPException) {
            exceptionMsg = t.toString();
        }
        }
        return exceptionMsg;

    }
    
    private static String getClassAndMethodInfo() {
        // Frame 0 is this method. Every frame whose class name starts with Log's name, nested
        // classes included, is skipped, so the first counted frame is the code that called into
        // Log.
        StackTraceElement[] stackTrace = (new Throwable()).getStackTrace();
        String srcMethodInfo = "";
        int numFrames = 0;
        // 0 is always this method and 1 is this method's caller (i.e. the
        // method which called this one).  'this' Log frames are provided a
        // special consideration below.
        for (int i = 0;
                i < stackTrace.length &&
                numFrames < STACK_TRACE_DEPTH_PER_LOG_MSG;
                i++) { 
            StackTraceElement frame = stackTrace[i];
            if (!frame.getClassName().startsWith(
                    Log.class.getName())) {
                String sourceClass = frame.getClassName();
                int lastDotIndex = sourceClass.lastIndexOf('.');
                // A class in the default package gives -1 here, which becomes 0 and keeps the
                // whole name. "com.sun.directory.wps.setup.LineTruncator" gives "LineTruncator".
                lastDotIndex = Math.max(0, lastDotIndex + 1);
                sourceClass = sourceClass.substring(lastDotIndex);
                if (srcMethodInfo.length() > 0) {
                    srcMethodInfo += "  <-  ";
                }
                srcMethodInfo += sourceClass + "." + frame.getMethodName();
                numFrames++;
            }
        }
        
        // If we're dumping a full stack trace.
        if (numFrames > 1) {
            srcMethodInfo = "\n" + srcMethodInfo + "\n";
        } else { // doing a one liner.
            srcMethodInfo += " : ";
        }
        
        return srcMethodInfo;
    }

    private static String getTimeStamp () {
        return "[" + DATE_FORMAT.format(new Date()) + "]";
    }


}
