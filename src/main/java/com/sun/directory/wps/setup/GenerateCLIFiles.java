/*
 * Writes a command-line environment script for the current platform: a batch file on Windows, or a
 * shell script on Linux and on other systems. Every value in the script comes from the IdSyncState
 * given to the constructor: Java home, instance directory, and configuration directory host, port,
 * suffix and bind DN. generateCLIFiles places the file using the PathManager, deletes any existing
 * copy, creates it empty, and passes it to one platform writer. Each writer emits variables and
 * the classpath, calls a defaults writer for CLI_OPTIONS, then runs a Java version check. I/O
 * failures are logged, not thrown.
 */
package com.sun.directory.wps.setup;

import com.sun.directory.wps.setup.util.FileUtils;
import com.sun.directory.wps.setup.util.PathManager;
import com.sun.directory.wps.util.Utils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * This class contains the methods needed to
 * generate the cli environment file.
 */
public class GenerateCLIFiles {
    /**
     * Source of every value written into the script, so it must be non-null before
     * generateCLIFiles is called.
     */
    private IdSyncState state = null;

    public GenerateCLIFiles(IdSyncState state) {
        this.state = state;
    }

    /**
     * Builds the Windows batch script. RandomAccessFile in "rw" mode writes from offset 0 without
     * truncating, so this relies on generateCLIFiles having deleted any older, longer file first.
     */
    private void generateCLIEnvironmentNT(File cliEnv) {
        try {
            RandomAccessFile raf = new RandomAccessFile(cliEnv, "rw");
            raf.writeBytes("@REM //\n" +
                           "@REM // Copyright 2004 Sun Microsystems, Inc. All rights reserved\n" +
                           "@REM // Use is subject to license terms.\n" +
                           "@REM //\n");

            raf.writeBytes("@REM JAVA_HOME should include the jre portion.\n");
            raf.writeBytes("set JAVA_HOME=" + state.getJavaHome() + "\n");
            // The trailing slash lets later references join directly, as in %PSWHOME%lib; for an
            // instance directory C:\x this yields C:\x/lib.
            raf.writeBytes("set PSWHOME=" + state.
                           getInstallationInstanceDirectory() + "/\n");
            raf.writeBytes("set NSPR_NATIVE_THREADS_ONLY=1\n");
            raf.writeBytes("@REM Assume we are in a JDK install " +
                           "(in which the 'jre' directory is one level below %JAVA_HOME%)\n");
            // A JDK layout is tried first by looking for lib/rt.jar under %JAVA_HOME%/jre/. If it
            // is not there, %JAVA_HOME%/ itself is tried as a JRE root, and when neither holds
            // rt.jar the script jumps to cant_find_jre_error.
            raf.writeBytes("set JRE_ROOT=%JAVA_HOME%/jre/\n");
            raf.writeBytes("if exist \"%JRE_ROOT%lib/rt.jar\" goto :found_jre\n");
            raf.writeBytes("@REM Maybe this is a JRE install " +
                           "(in which the 'jre' directory is the %JAVA_HOME%)\n");
            raf.writeBytes("set JRE_ROOT=%JAVA_HOME%/\n");
            raf.writeBytes("if not exist \"%JRE_ROOT%lib/rt.jar\" goto :cant_find_jre_error\n");
            raf.writeBytes(":found_jre\n");

            // CLI_OPTIONS is written after the :found_jre label, so it is only set once a JRE root
            // has been found.
            writeNTDefaults(raf);

            raf.writeBytes("set JAVA_EXEC=\"%JRE_ROOT%bin/java\"\n");
            raf.writeBytes("set LOGGING_PROPS=" +
                           "-Djava.util.logging.config.file=" +
                           "\"%PSWHOME%resources/Log.properties\" " +
                           "\"-Dcom.sun.directory.wps.logging.directory=" +
                           "%PSWHOME%logs/cli\" " +
                           "-Dcom.sun.directory.wps.logging.redirectStderr=false " +
                           "-Dcom.sun.directory.wps.logging.redirectStdout=false " +
                           "\"-Djava.library.path=%PSWHOME%lib\"\n");
            // The ../java jars resolve relative to the instance directory, one level above it.
            raf.writeBytes("set CLASSPATH=.;" +
                           "%PSWHOME%resources;" +
                           "%PSWHOME%locale/resources;" +
                           "%PSWHOME%../java/mcc52.jar;" +
                           "%PSWHOME%../java/mcc52_en.jar;" +
                           "%PSWHOME%../java/base.jar\n");
            // Inside a batch file the loop variable must be written %%i. The binenv\lcp script is
            // called once for each jar in the lib directory.
            raf.writeBytes("for %%i in (\"%PSWHOME%lib\\*.jar\") do call " +
                           "\"%PSWHOME%binenv\\lcp\" %%i\n");

            // On success this jumps over both error blocks to :end.
            raf.writeBytes("goto end\n");
            raf.writeBytes(":error\n");
            raf.writeBytes("echo You must set JAVA_HOME before running the program.\n");
            raf.writeBytes("set ERRORLEVEL=1\n");
            raf.writeBytes("goto end\n");

            // Reached only from the JRE lookup failure. Setting ERRORLEVEL to 2 distinguishes it
            // from the JAVA_HOME message, which uses 1.
            raf.writeBytes(":cant_find_jre_error\n");
            raf.writeBytes("echo JAVA_HOME (%JAVA_HOME%) appears to be invalid - " +
                           "cannot find 'lib/rt.jar' in %JAVA_HOME% (JRE install) or %JAVA_HOME%/jre (JDK install)\n");
            raf.writeBytes("set ERRORLEVEL=2\n");
            raf.writeBytes("goto end\n");

            raf.writeBytes(":end\n");

            // CheckJavaVersion receives the minimum version string as its only argument. Its exit
            // status is read through ERRORLEVEL on the next line.
            raf.writeBytes("%JAVA_EXEC% com.sun.directory.wps.ui.cli.CheckJavaVersion " +
                           Utils.MIN_JAVA_VERSION_STRING +
                           "\n");
            raf.writeBytes("if not \"%ERRORLEVEL%\"==\"0\" echo "+
                           "JAVA_HOME must refer to a VM that is version " +
                           Utils.MIN_JAVA_VERSION_STRING +
                           " or greater.\n");

            raf.close();
        } catch (IOException ioe) {
            Log.logException("File I/O failed", ioe);
        }
    }

    /**
     * Writes CLI_OPTIONS as a single double-quoted shell assignment and then exports it. Each
     * inner value is wrapped in backslash-escaped quotes so those quotes stay literal inside the
     * outer string. For example, host h on non-secure port 389 ends the assignment with
     * CDSHost=\"h\" -Dcom.sun.directory.wps.ui.cli.CDSPort=\"389\".
     */
    private void writeUnixDefaults(RandomAccessFile raf) throws IOException {
        // The suffix and bind DN are Base64-encoded from their UTF-8 bytes, so any characters
        // reach writeBytes and shell quoting as plain ASCII. An encoding failure is an IOException
        // and goes to the caller's log handler.
        String suffix =
                Utils.base64EncodeToString(state.getConfigurationRootSuffix().
                getBytes("UTF8"));
        String bindDN =
                Utils.base64EncodeToString(state.
                getConfigurationDirectoryAdminUserDn().getBytes("UTF8"));

        raf.writeBytes("CLI_OPTIONS=\"");
        raf.writeBytes("-Dcom.sun.directory.wps.ui.cli.CDSSuffix=" + "\\\"" +
                       suffix + "\\\"");
        raf.writeBytes(" " +
                       "-Dcom.sun.directory.wps.ui.cli.CDSBindDN=" + "\\\"" +
                       bindDN + "\\\"");
        raf.writeBytes(" " + "-Dcom.sun.directory.wps.ui.cli.CDSHost=" + "\\\"" +
                       state.getConfigurationDirectoryHost() + "\\\"");
        // The port option is added only for a non-secure directory. Both branches write the
        // closing outer quote and newline, so the assignment is always terminated.
        if (!state.isConfigurationDirectorySecure()) {
            raf.writeBytes(" " +
                           "-Dcom.sun.directory.wps.ui.cli.CDSPort=" + "\\\"" +
                           state.getConfigurationDirectoryPreferedPort() +
                           "\\\"\"\n");
        } else {
            raf.writeBytes("\"\n");
        }
        // Exporting makes CLI_OPTIONS visible to java processes started from a shell that sources
        // this script.
        raf.writeBytes("export CLI_OPTIONS\n");
    }

    /**
     * Carries the same options as writeUnixDefaults, but as a batch set line with no outer quotes:
     * each value sits in plain double quotes. Both branches end the line with a newline.
     */
    private void writeNTDefaults(RandomAccessFile raf) throws IOException {
        String suffix =
                Utils.base64EncodeToString(state.getConfigurationRootSuffix().
                getBytes("UTF8"));
        String bindDN =
                Utils.base64EncodeToString(state.
                getConfigurationDirectoryAdminUserDn().getBytes("UTF8"));
        raf.writeBytes("set CLI_OPTIONS=");
        raf.writeBytes("-Dcom.sun.directory.wps.ui.cli.CDSSuffix=" + "\"" + suffix +
                       "\"");
        raf.writeBytes(" " + "-Dcom.sun.directory.wps.ui.cli.CDSBindDN=" + "\"" +
                       bindDN + "\"");
        raf.writeBytes(" " + "-Dcom.sun.directory.wps.ui.cli.CDSHost=" + "\"" +
                       state.getConfigurationDirectoryHost() + "\"");
        if (!state.isConfigurationDirectorySecure()) {
            raf.writeBytes(" " + "-Dcom.sun.directory.wps.ui.cli.CDSPort=" + "\"" +
                           state.getConfigurationDirectoryPreferedPort() +
                           "\"\n");
        } else {
            raf.writeBytes("\n");
        }

    }

    /**
     * Writes the shell script used on systems that are neither Windows nor Linux, with native
     * libraries and security jars taken from fixed /usr paths. JVM_ARGS is opened at the first
     * JVM_ARGS line and closed by the jss4.jar line, spanning three writes.
     */
    private void generateCLIEnvironmentUnix(File cliEnv, PathManager pm) {
        try {
            RandomAccessFile raf = new RandomAccessFile(cliEnv, "rw");
            raf.writeBytes("#!/bin/sh\n" +
                           "#\n" +
                           "# Copyright 2004 Sun Microsystems, Inc. All rights reserved\n" +
                           "# Use is subject to license terms.\n" +
                           "#\n");
            raf.writeBytes("JAVA_HOME=" + state.getJavaHome() + "\n");
            raf.writeBytes("JAVA_EXEC=\"$JAVA_HOME\"/bin/java\n");
            raf.writeBytes("JRE_ROOT=\"$JAVA_HOME\"/\n");
            raf.writeBytes("PSW_HOME=" + state.
                           getInstallationInstanceDirectory() + "/\n");
            raf.writeBytes("LIB_DIR=\"$PSW_HOME\"lib\n");
            // The embedded double quotes around $PSW_HOME close and reopen the shell string rather
            // than nest, so the variable expands inside one JVM_ARGS value.
            raf.writeBytes("JVM_ARGS=\"-ea -Dcom.sun.directory.wps.logging.directory=\"$PSW_HOME\"logs/cli " +
                           "-Djava.util.logging.config.file=\"$PSW_HOME\"resources/Log.properties " +
                           "-Dcom.sun.directory.wps.logging.redirectStderr=false " +
                           "-Dcom.sun.directory.wps.logging.redirectStdout=false ");
            // The classpath mixes $LIB_DIR jars, fixed system jars, and mcc52, mcc52_en and base
            // jars built from the admin server root via FileUtils.getFileString.
            raf.writeBytes("-Djava.library.path=/usr/lib/mps/secv1 " +
                           "-classpath $LIB_DIR/ldap.jar:$LIB_DIR/install.jar:$LIB_DIR/ui.jar:" +
                           "/usr/sfw/share/lib/xerces-200.jar:" +
                           "/usr/share/lib/jms.jar:" +
                           "/usr/share/lib/imq.jar:." +
                           ":\"$PSW_HOME\"resources:\"$LIB_DIR\"/common.jar:" +
                           "$LIB_DIR/registry.jar:$LIB_DIR/webstart.jar:" +
                           "$LIB_DIR/setupsdk.jar:$LIB_DIR/ldapjdk.jar:" +
                           "$LIB_DIR/watchdog.jar:$LIB_DIR/connector.jar:" +
                           "$LIB_DIR/manager.jar:" +
                           FileUtils.getFileString(pm.getAdminServerRoot(),"java", "mcc52.jar") + ":" +
                           FileUtils.getFileString(pm.getAdminServerRoot(),"java", "mcc52_en.jar") + ":" +
                           ".:" + 
                           FileUtils.getFileString(pm.getAdminServerRoot(),"java", "base.jar") + ":");
            // Supplies the last classpath entry and the closing quote of JVM_ARGS.
            raf.writeBytes("/usr/share/lib/mps/secv1/jss4.jar\"\n");
            // LD_LIBRARY_PATH is exported so the JVM started by the script can load native
            // libraries from the lib directory and the security library path.
            raf.writeBytes("LD_LIBRARY_PATH=/usr/lib:$LIB_DIR:/usr/lib/mps/secv1\n");
            raf.writeBytes("export LD_LIBRARY_PATH\n");
            writeUnixDefaults(raf);
            // $? is tested on the very next line, so no command may be inserted between this check
            // and the if.
            raf.writeBytes("$JAVA_EXEC $JVM_ARGS " +
                           "com.sun.directory.wps.ui.cli.CheckJavaVersion " +
                           Utils.
                           MIN_JAVA_VERSION_STRING + "\n");
            raf.writeBytes("if [ \"$?\" != \"0\" ]; then\n");
            raf.writeBytes("echo JAVA_HOME must refer to a VM that is version " +
                           Utils.MIN_JAVA_VERSION_STRING + " or greater.\n");
            raf.writeBytes("fi\n");
            raf.close();
            // The script is made executable only after close, so the chmod applies to the finished
            // file. The Windows writer has no such step.
            setFilePermissions(cliEnv);
        } catch (IOException ioe) {
            Log.logException("File I/O failed", ioe);
        }
    }

    /**
     * Same structure as the Unix writer, except that native libraries and jss4.jar come from
     * /opt/sun/private, and jms.jar and imq.jar are taken from the instance lib directory instead
     * of /usr/share/lib.
     */
    private void generateCLIEnvironmentLinux(File cliEnv, PathManager pm) {
      try {
          RandomAccessFile raf = new RandomAccessFile(cliEnv, "rw");
          raf.writeBytes("#!/bin/sh\n" +
                         "#\n" +
                         "# Copyright 2004 Sun Microsystems, Inc. All rights reserved\n" +
                         "# Use is subject to license terms.\n" +
                         "#\n");
          raf.writeBytes("JAVA_HOME=" + state.getJavaHome() + "\n");
          raf.writeBytes("JAVA_EXEC=\"$JAVA_HOME\"/bin/java\n");
          raf.writeBytes("JRE_ROOT=\"$JAVA_HOME\"/\n");
          raf.writeBytes("PSW_HOME=" + state.
                         getInstallationInstanceDirectory() + "/\n");
          raf.writeBytes("LIB_DIR=\"$PSW_HOME\"lib\n");
          raf.writeBytes("JVM_ARGS=\"-ea -Dcom.sun.directory.wps.logging.directory=\"$PSW_HOME\"logs/cli " +
                         "-Djava.util.logging.config.file=\"$PSW_HOME\"resources/Log.properties " +
                         "-Dcom.sun.directory.wps.logging.redirectStderr=false " +
                         "-Dcom.sun.directory.wps.logging.redirectStdout=false ");
          raf.writeBytes("-Djava.library.path=/opt/sun/private/lib/ " +
                         "-classpath $LIB_DIR/ldap.jar:$LIB_DIR/install.jar:$LIB_DIR/ui.jar:" +
                         "/usr/sfw/share/lib/xerces-200.jar:" +
                         "$PSW_HOME/lib/jms.jar:" +
                         "$PSW_HOME/lib/imq.jar:." +
                         ":\"$PSW_HOME\"resources:\"$LIB_DIR\"/common.jar:" +
                         "$LIB_DIR/registry.jar:$LIB_DIR/webstart.jar:" +
                         "$LIB_DIR/setupsdk.jar:$LIB_DIR/ldapjdk.jar:" +
                         "$LIB_DIR/watchdog.jar:$LIB_DIR/connector.jar:" +
                         "$LIB_DIR/manager.jar:" + 
                          FileUtils.getFileString(pm.getAdminServerRoot(),"java", "mcc52.jar") + ":" +
                          FileUtils.getFileString(pm.getAdminServerRoot(),"java", "mcc52_en.jar") + ":" +
                          ".:" + 
                          FileUtils.getFileString(pm.getAdminServerRoot(),"java", "base.jar") + ":");
          raf.writeBytes("/opt/sun/private/share/lib/jss4.jar\"\n");
          raf.writeBytes("LD_LIBRARY_PATH=/usr/lib:$LIB_DIR:/opt/sun/private/lib/\n");
          raf.writeBytes("export LD_LIBRARY_PATH\n");
          writeUnixDefaults(raf);
          raf.writeBytes("$JAVA_EXEC $JVM_ARGS " +
                         "com.sun.directory.wps.ui.cli.CheckJavaVersion " +
                         Utils.
                         MIN_JAVA_VERSION_STRING + "\n");
          raf.writeBytes("if [ \"$?\" != \"0\" ]; then\n");
          raf.writeBytes("echo JAVA_HOME must refer to a VM that is version " +
                         Utils.MIN_JAVA_VERSION_STRING + " or greater.\n");
          raf.writeBytes("fi\n");
          raf.close();
          // Applies mode 755, as in the Unix writer.
          setFilePermissions(cliEnv);
      } catch (IOException ioe) {
          Log.logException("File I/O failed", ioe);
      }
    }

    /**
     * Sets the permissions of the given file to 755.
     * @param file Which file to change the permissions of. If the file parameter
     * is null, this method only logs a message.
     */
    private void setFilePermissions(File file) {
        if (file != null) {
            FileUtils.chmodFile("755", file);
        } else {
            Log.log("cannot set permissions on null file");
        }
    }

    /**
     * Recreates the command line environment script for the current platform.
     */
    public void generateCLIFiles(PathManager pm) {
 // The script location comes only from the PathManager. The same call covers every platform, and
 // only the content differs.
 File cliEnv =
                pm.getCommonConfigBinEnvScript();
        Log.log("Creating the command line environment file " + cliEnv);
        // The parent directory is created first so that createNewFile and the writers can create
        // the file.
        FileUtils.createDirectory(cliEnv.getParentFile());
        // Deletion is required because the writers overwrite from offset 0 without truncating. A
        // longer old script would otherwise keep its tail.
        if (cliEnv.exists()) {
            Log.log(cliEnv + " already exists.  Deleting it");
            FileUtils.remove(cliEnv);
        }
        try {
            // A failure here is only logged and generation still proceeds. The writer's
            // RandomAccessFile in "rw" mode will itself try to create the file.
            cliEnv.createNewFile();
        } catch (IOException e) {
            Log.logException("Failed to create " + cliEnv, e);
        }
        // Windows is checked before Linux. Any other system falls through to the Unix writer.
        if (SetupLDAPAccessor.isWindows()) {
            generateCLIEnvironmentNT(cliEnv);
        } else if (SetupLDAPAccessor.isLinux()){
            generateCLIEnvironmentLinux(cliEnv, pm);
        } else {
            generateCLIEnvironmentUnix(cliEnv, pm); 
        }
    }
}
