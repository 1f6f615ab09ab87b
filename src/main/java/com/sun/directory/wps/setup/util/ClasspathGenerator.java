package com.sun.directory.wps.setup.util;

import com.sun.directory.wps.setup.IdSyncInstallException;
import com.sun.directory.wps.setup.Log;
import com.sun.directory.wps.setup.SetupLDAPAccessor;
import com.sun.directory.wps.setup.WPSPostInstall;

import java.io.File;
import java.util.Collection;
import java.util.Vector;

/**
 * Utility class that is used to generate the classpath for WPS types.
 */
public class ClasspathGenerator {

    /**
     * Jar names resolved under pm.getLibDir(); their order here is their order in the classpath.
     */
    public static final String[] IDSYNC_LIB_CP_ELEMENTS = {
        "common.jar",
        "connector.jar",
        "db.jar",
        "ldapjdk.jar",
        "manager.jar",
        "registry.jar",
        "watchdog.jar" };

    /**
     * Contains the path from the **URL RESOURCE BUNDLE CLASS** to the 
     * resource bundles for localization.
     */
    public static final String[] IDSYNC_LOCALE_RESOURCES_CP_ELEMENTS =
        { "" }; // the directory itself; {} would add nothing

    /**
     *  Contains the path from the config directory to the
     *      IDS connector locale resources (i.e. the resource bundles for 
     *      localization
     */
    public static final String[] IDSYNC_CONFIG_CP_ELEMENTS =
        { "resources" };

    /**
     * Resolved under pm.getSharedLibDir().
     */
    public static final String[] SHARE_LIB_CP_ELEMENTS =
        { "jms.jar", "imq.jar" };

    public static final String[] JSS_LIB_CP_ELEMENTS = { "jss4.jar" };

    /**
     * The Xerces list is chosen by getXercesLibraries: Windows gets the Windows list, every other
     * platform this one.
     */
    public static final String[] XERCES_LIB_CP_ELEMENTS_SOLARIS = { "xerces-200.jar" };
    public static final String[] XERCES_LIB_CP_ELEMENTS_WINDOWS = { "xerces.jar" };

    private PathManager pm = null;

    // indicates whether to throw an exception if the file
    // is not there
    private boolean checkPaths = true;

    /**
     * Checks paths by default, so any missing file throws IdSyncInstallException.
     */
    public ClasspathGenerator(PathManager pm) {
        this(pm, true);
    }

    private String[] getXercesLibraries() {
        // Any platform that is not Windows gets the Solaris list.
        if (SetupLDAPAccessor.isWindows()) {
            return ClasspathGenerator.XERCES_LIB_CP_ELEMENTS_WINDOWS;
        } else { //SOLARIS
            return ClasspathGenerator.XERCES_LIB_CP_ELEMENTS_SOLARIS;
        }
    }

    public ClasspathGenerator(PathManager pm, boolean checkPaths) {
        this.pm = pm;
        this.checkPaths = checkPaths;
    }

    /**
     *  Returns the path that includes the required library file locations.
     *
     * @return A String representing the library locations 
     *  @throws IdSyncInstallException - if any of the directory paths do not
     *                        exist and <code>checkPaths</code> is set.
     */
    public String getJavaLibraryPath() throws IdSyncInstallException {
        // Each directory is quoted on its own here, unlike getClasspath, which quotes the whole
        // string and only on Windows.
        StringBuffer sb = new StringBuffer();
        File libDir = pm.getLibDir();
        verifyExists(libDir);
        sb.append(FileUtils.getQuotedAbsolutePathSafely(libDir));

        File nssLibDir = pm.getNssLibDir();
        // A second entry is added only when the NSS dir differs, e.g. lib "/a/lib" and nss
        // "/a/nss" give the two quoted paths joined by the path separator.
        if (!nssLibDir.equals(libDir)) {
            // nss dir is different from the base lib dir
            sb.append(FileUtils.getJavaPathSeparator());
            // The separator is appended before the check, so with checkPaths off a missing NSS dir
            // still goes into the path.
            verifyExists(nssLibDir);
            sb.append(FileUtils.getQuotedAbsolutePathSafely(nssLibDir));
        }

        return sb.toString();
    }

    /**
     * Returns a Collection containing File objects representing all *mandatory*
     * files that are missing from an expected install directory.
     */
    public Collection getAllMissingMandatoryFiles() {
        // Only the JSS jars are checked, and only on Solaris; on any other platform the collection
        // is empty.
        Vector missingFiles = new Vector();

        if (SetupLDAPAccessor.isSolaris()) {
            missingFiles.addAll(
                verifyDirectoryElements(
                    pm.getJssLibDir(),
                    ClasspathGenerator.JSS_LIB_CP_ELEMENTS));
        }
        
        return missingFiles;
    }

    /**
     *  Returns a platform-specific classpath comprised of:
     *      required IdSync library jar file locations
     *      IdSync config directory location
     *      IdSync Locale resource path
     *      JMS and JMQ jar file locations
     *      JSS jar file location
     *      Xerces jar file location
     *      the current directory
     *  @throws IdSyncInstallException - if any of the paths do not exist
     *                        and <code>checkPaths</code> is set.
     */
    public String getClasspath() throws IdSyncInstallException {
        StringBuffer sb = new StringBuffer();

        // Each element appends its path plus a trailing separator, so the list ends with a
        // separator until "." is added.
        addElements(pm.getLibDir(), ClasspathGenerator.IDSYNC_LIB_CP_ELEMENTS, sb);
        addElements(pm.getIdsyncConfigRoot(), ClasspathGenerator.IDSYNC_CONFIG_CP_ELEMENTS, sb);
        addElements(pm.getUserMessagesPackageDir(), ClasspathGenerator.IDSYNC_LOCALE_RESOURCES_CP_ELEMENTS, sb);
        addElements(pm.getSharedLibDir(), ClasspathGenerator.SHARE_LIB_CP_ELEMENTS, sb);

        // Windows and Windows NT use jss3.jar; every other platform uses JSS_LIB_CP_ELEMENTS.
        if (SetupLDAPAccessor.isWindows() || SetupLDAPAccessor.isWindowsNt()) {
           addElements(pm.getJssLibDir(), new String[] { "jss3.jar" }, sb);
        } else {
           addElements(pm.getJssLibDir(), ClasspathGenerator.JSS_LIB_CP_ELEMENTS, sb);
        }
        addElements(pm.getXercesLibDir(), getXercesLibraries(), sb);

        // The current directory closes the list, e.g. "/l/common.jar:...:/x/xerces-200.jar:.".
        sb.append(".");

        // the classpath is quoted on Windows only
        return FileUtils.quoteStringIfWindows(sb.toString());
    }

    /**
     * Returns a Java classpath consisting of the IdSync library jar files,
     * the configuration resources path and the shared JMS and JMQ jar files.
     */
    public String getWatchdogClasspath() throws IdSyncInstallException {
        StringBuffer sb = new StringBuffer();

        // No closing "." here, so the result ends with a path separator, and it is never quoted.
        addElements(pm.getLibDir(), ClasspathGenerator.IDSYNC_LIB_CP_ELEMENTS, sb);
        addElements(pm.getIdsyncConfigRoot(), ClasspathGenerator.IDSYNC_CONFIG_CP_ELEMENTS, sb);
        addElements(pm.getSharedLibDir(), ClasspathGenerator.SHARE_LIB_CP_ELEMENTS, sb);

        return sb.toString();
    }

    private void addElements(File parent, String[] leaves, StringBuffer sb) throws IdSyncInstallException {
        for (int i = 0; i < leaves.length; i++) {
            // With checkPaths set, the first missing file throws; earlier entries are already in
            // sb.
            addElement(parent, leaves[i], sb);
        }
    }

    /**
     * Verifies that a given file exists and appends this file path to the 
     * given StringBuffer
     * @param parent - the directory where the <code>leaf</code> argument is
     *                 expected to exist
     * @param leaf - The file whose absolute path will be appended to the 
     *                 StringBuffer
     * @param sb - The StringBuffer that will be appended with the absolute 
     *             path of the file <code>leaf</code>
     * @throws IdSyncInstallException - if the file does not exist and the 
     *                       <code>checkPaths</code> parameter is set.
     */
    private void addElement(File parent, String leaf, StringBuffer sb) throws IdSyncInstallException {
        File f = new File(parent, leaf);
        // With checkPaths off, a missing file is logged and still appended.
        verifyExists(f);
        sb.append(FileUtils.getAbsolutePathSafely(f));
        sb.append(FileUtils.getJavaPathSeparator());
    }

    /**
     * Verifies that a given file exists.  If not, the method will log a
     * warning and, depending on the value of the private member variable
     * <code>checkPaths</code>, which is set by the constructor, throw an
     * exception.
     * @param file - The file whose existence will be verified
     * @throws IdSyncInstallException - if the file does not exist and the 
     *                       <code>checkPaths</code> parameter is set. 
     */
    private void verifyExists(File file) throws IdSyncInstallException {
        if (!file.exists()) {
            // The warning is logged whether or not an exception follows.
            Log.log("WARNING:  during classpath construction, " + file + " does not exist");
            if (checkPaths) {
                String msg =
                    WPSPostInstall.getResourceString(
                        "ClasspathGenerator-file-does-not-exist",
                        new String[] { file.toString() });
                throw new IdSyncInstallException(msg);
            }
        }
    }

    /**
     * Verifies if a list of files exist in a given directory.  If not, an
     * error message will be logged and the path of each missing file will 
     * be included in the Collection that is returned.
     * @param parent - the parent directory within which the <code>leaves</code> argument is
     *                 expected to exist
     * @param leaves - The list of file names to check
     */
    private Collection verifyDirectoryElements(File parent, String[] leaves) {
        // Never throws; missing files come back in the order of leaves, and the collection is
        // empty when all exist.
        Vector missingFiles = new Vector();

        for (int i = 0; i < leaves.length; i++) {
            File f = new File(parent, leaves[i]);
            File missingFile = verifyFileExists(f);
            if (missingFile != null) {
                missingFiles.add(missingFile);
            }
        }

        return missingFiles;
    }

    /**
     * Verifies that a given file exists.  If not, it adds an
     * error message to the log file *UNCONDITIONALLY* and returns
     * the file.  If the file exists, it returns null.
     * 
     * @param file - The file whose existence will be verified
     */
    private File verifyFileExists(File file) {
        if (!file.exists()) {
            Log.log("ERROR: The installer could not locate the following file: " + file); // not to the GUI
            return file;
        }
        return null;
    }

}
