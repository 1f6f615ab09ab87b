package com.sun.directory.wps.setup.util;

import com.sun.directory.wps.setup.IdSyncInstallException;
import com.sun.directory.wps.setup.Log;
import com.sun.directory.wps.setup.SetupLDAPAccessor;
import com.sun.directory.wps.setup.WPSPostInstall;
import com.sun.install.products.ExecuteCommand;
import com.sun.setup.util.FileUtil;
import com.sun.setup.util.wbResource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

/**
 *  Generic utility class to perform commonly used file operations.
 *
 */
public class FileUtils {
    /**
     * Constructs an absolute path name of a file.
     * 
     * @param parent Parent directory.
     * @param file File name.
     */
    public static String getFileString(File parent, String file) {
        return getFileString(parent, new String[]{file});
    }
    
    /**
     * Constructs an absolute path name of a file.
     * @param parent Parent directory.
     * @param file File name.
     */
    public static String getFileString(String parent, String file) {
        return getFileString(new File(parent), file);
    }
    
    /**
     * Constructs an absolute path name of a file.
     * 
     * @param parent Parent directory.
     * @param files File list.
     */
    public static String getFileString(String parent, String[] files) {
        return getFileString(new File(parent), files);
    }
    
    /**
     * Constructs an absolute path name of a file.
     * 
     * @param parent Parent directory.
     * @param file1 File name.
     * @param file2 File name.
     */
    public static String getFileString(String parent, String file1, String file2) {
        return getFileString(new File(parent), new String[]{file1, file2});
    }
    
    /**
     * Constructs an absolute path name of a file.
     * 
     * @param parent Parent directory.
     * @param file1 File name.
     * @param file2 File name.
     * @param file3 File name.
     */
    public static String getFileString(String parent, String file1, String file2, String file3) {
        return getFileString(new File(parent), new String[]{file1, file2, file3});
    }
    
    /**
     * Constructs an absolute path name of a file.
     * 
     * @param parent Parent directory.
     * @param file1 File name.
     * @param file2 File name.
     * @param file3 File name.
     * @param file4 File name.
     */
    public static String getFileString(String parent, String file1, String file2, String file3, String file4) {
        return getFileString(new File(parent), new String[]{file1, file2, file3, file4});
    }
    
    /**
     * Constructs an absolute path name of a file.
     * 
     * @param parent Parent directory.
     * @param file1 File name.
     * @param file2 File name.
     */
    public static String getFileString(File parent, String file1, String file2) {
        return getFileString(parent, new String[]{file1, file2});
    }
    
    /**
     * Constructs an absolute path name of a file.
     * 
     * @param parent Parent directory.
     * @param file1 File name.
     * @param file2 File name.
     * @param file3 File name.
     */
    public static String getFileString(File parent, String file1, String file2, String file3) {
        return getFileString(parent, new String[]{file1, file2, file3});
    }
    
    /**
     * Constructs an absolute path name of a file.
     * 
     * @param parent Parent directory.
     * @param file1 File name.
     * @param file2 File name.
     * @param file3 File name.
     * @param file4 File name.
     */
    public static String getFileString(File parent, String file1, String file2, String file3, String file4) {
        return getFileString(parent, new String[]{file1, file2, file3, file4});
    }
    
    /**
     * Constructs an absolute path name of a file.
     * 
     * @param parent Parent directory.
     * @param files File name list.
     * @return The path name.
     */
    public static String getFileString(File parent, String[] files) {
        // Joins each entry onto parent in order, so ("/opt", {"a", "b"}) gives "/opt/a/b". A null
        // array returns the path of parent alone; a null entry is skipped with a log line rather
        // than ending the join.
        File file = parent;
        for (int i = 0; files != null && i < files.length; i++) {
            String curr  = files[i];
            
            // When parent is null every entry is skipped, file stays null and the result is the
            // string "null".
            if (curr != null && parent != null) {
                file = new File(file, curr);
            } else {
                Log.log("Unexpected file is null.");
            }
        }
        return getAbsolutePathSafely(file);
    }
    
    /**
     * Replaces backslashes with forward slashes in a file name.
     * 
     * @param fileName Name to modify.
     * @return Modified file name.
     */
    public static String convertToForwardSlashes(String fileName) {
        return fileName.replace('\\', '/');
    }
    
    
    /**
     * Constructs an absolute path name of a file.
     * 
     * @param file File to check.
     * @return The path name as a string.
     */
    public static String getAbsolutePathSafely(File file) {
        // Never returns null: a null file becomes the four-character string "null", which callers
        // then pass on as a path.
        String fullpath = ""; //NOI18N
        if (file == null) {
            fullpath += file;
        } else {
            // Backslashes become forward slashes on every platform, e.g. C:\a\b.txt becomes
            // C:/a/b.txt.
            fullpath = convertToForwardSlashes(file.getAbsolutePath());
        }
        return fullpath;
    }
    
    
    /**
     * Fetches the absolute path name for a file and quotes this string if running on windows.
     * Under windows, the path can contain spaces and this method allows the file to be used
     * in executed commands and batch files.
     * 
     * @param file to extract and quote the path from
     */
    public static String getQuotedAbsolutePathSafely(File file) {
        return quoteStringIfWindows(getAbsolutePathSafely(file));
    }
    
    
    /**
     * Adds double quotes around a string if running on Windows.
     */
    public static String quoteStringIfWindows(String str) {
        if (SetupLDAPAccessor.isWindows()) {
            return "\"" + str + "\""; //NOI18N
        }
        return str;
    }
    
    /**
     * Returns the path separator character used by java.
     * 
     */
    public static String getJavaPathSeparator() {
        if (SetupLDAPAccessor.isWindows()) {
            return ";"; //NOI18N
        }
        return ":"; //NOI18N
    }
    
    /**
     * Runs a command and displays it's output.
     * 
     */
    public static String runCommandAndDisplayOutput(String []command) {
        return runCommand(/*explanation=*/null, command, /*showOutput=*/true);
    }
    
    
    /**
     * Runs a command but does not display it's output.
     * 
     */
    public static void runCommandButDoNotDisplayOutput(String []command) {
        runCommand(/*explanation=*/null, command, /*showOutput=*/false);
    }
    
    /**
     * Same as runCommandAndDisplayOutput, but logs the explanation to the install log.
     */
    public static String runCommandAndDisplayOutput(String explanation, String []command) {
        return runCommand(explanation, command, /*showOutput=*/true);
    }
    
    /**
     * Same as runCommandButDoNotDisplayOutput, but logs the explanation to the install log.
     */
    public static void runCommandButDoNotDisplayOutput(String explanation, String []command) {
        runCommand(explanation, command, /*showOutput=*/false);
    }
    
    /**
     * Resolution order is the installer resource bundle first, then the post-install bundle, and
     * finally the key itself. Null or empty input comes back unchanged, so runCommand logs no
     * explanation for it.
     */
    private static String lookupExplanation(String explanation) {
        if (explanation == null || explanation.equals("")) { //NOI18N
            return explanation;
        }
        
        String candidate = wbResource.getString(explanation);
        if (candidate != null && !candidate.equals("")) { //NOI18N
            return candidate;
        }
        
        candidate = WPSPostInstall.getResourceString(explanation, new String[]{});
        if (candidate != null && !candidate.equals("")) { //NOI18N
            return candidate;
        }
        
        return explanation;
    }
    
    private static String runCommand(String explanation, String []command, boolean showOutput)
    {
        // The explanation can be a resource key, so fetch the localized string if possible
        String output = null;
        
        // Any Throwable, including one from starting the process, is logged and swallowed. Callers
        // get null both on failure and whenever showOutput is false, so the return value cannot
        // tell a failed run from a quiet one.
        try {
            explanation = lookupExplanation(explanation);
            if (explanation != null && !explanation.equals("")) { //NOI18N
                Log.log(explanation);
            }
            ExecuteCommand execCommand = new ExecuteCommand(command);
            Log.logDbg("About to execute command= " + Arrays.asList(command)); //NOI18N
            execCommand.setCollectOutput(showOutput);
            execCommand.execute();
            // The collected output is printed here and also goes back to the caller, as in the
            // String overload below.
            if (showOutput) {
                output = execCommand.getAllOutput();
                System.out.println(output);
            }
        } catch (Throwable t) {
            Log.logException("Failed to execute command " + Arrays.asList(command), t);
        }
        
        return output;
    }
    
    /**
     * Runs a command specified by a String and displays it's output.
     * 
     */
    public static String runCommandAndDisplayOutput(String command) {
        return runCommand(/*explanation=*/null, command, /*showOutput=*/true);
    }
    
    
    /**
     * Runs a command specified by a String but does not display it's output.
     * 
     */
    public static void runCommandButDoNotDisplayOutput(String command) {
        runCommand(/*explanation=*/null, command, /*showOutput=*/false);
    }
    
    /**
     * Same as runCommandAndDisplayOutput, but logs the explanation to the install log.
     */
    public static String runCommandAndDisplayOutput(String explanation, String command) {
        return runCommand(explanation, command, /*showOutput=*/true);
    }
    
    /**
     * Same as runCommandButDoNotDisplayOutput, but logs the explanation to the install log.
     */
    public static void runCommandButDoNotDisplayOutput(String explanation, String command) {
        runCommand(explanation, command, /*showOutput=*/false);
    }
    
    private static String runCommand(String explanation, String command, boolean showOutput)
    {
        // The explanation can be a resource key, so fetch the localized string if possible
        String output = null;
        
        // Same handling as the array overload. The whole command is one string, so splitting it
        // into arguments is left to ExecuteCommand.
        try {
            explanation = lookupExplanation(explanation);
            if (explanation != null && !explanation.equals("")) { //NOI18N
                Log.log(explanation);
            }
            ExecuteCommand execCommand = new ExecuteCommand(command);
            Log.logDbg("About to execute command= " + command);
            execCommand.setCollectOutput(showOutput);
            execCommand.execute();
            if (showOutput) {
                output = execCommand.getAllOutput();
                System.out.println(output);
            }
        } catch (Throwable t) {
            Log.logException("Failed to execute command " + command, t);
        }
        
        return output;
    }

    /**
     * Executes a cammand.
     *
     * @return The return code of the command.
     */
    public static int runCommand(String[] exClassArgs) {
        // Unlike the overloads above, nothing here is caught, so exceptions from ExecuteCommand
        // reach the caller. Output collection is never switched on; only the exit code is
        // returned.
        ExecuteCommand execCommand = new ExecuteCommand(exClassArgs);
        Log.logDbg("About to execute command= " + Arrays.asList(exClassArgs));
        execCommand.execute();

        return execCommand.getResult();
    }
    
    /**
     * Calls chmod on the given file with the given permission string.
     * 
     * @param permissionString -- The permissions to set on the file, in the format
     * that chmod accepts.
     * 
     * @param file -- The file whose permissions will be set.
     */
    public static void chmodFile(String permissionString, File file) {
        // A null file yields the path "null". A chmod failure is only logged by runCommand, so
        // callers get no sign that the mode was not applied.
        String fullPath = getAbsolutePathSafely(file);
        
        String []command = {"chmod", permissionString, fullPath};
        runCommandButDoNotDisplayOutput(command);
    }
    
    public static void chmodFile(String permissionString, File parent, String file) {
        // With a null parent, File(parent, file) resolves file relative to the working directory.
        chmodFile(permissionString, new File(parent, file));
    }
    
    /**
     * Removes the given file. If the file cannot be removed, java is instructed
     * to remove it when the jvm exits.
     * 
     * If the specified File is a directory, its contents are removed recursively
     * before the directory itself.
     * 
     * @param file - The file or directory to remove.
     *
     * @return an array that either contains the File object for <code>file</code>
     * (meaning that it or something below it could not be immediately removed)
     * or is empty (meaning that everything was removed).
     *
     * This value will never be null.
     */
    public static File[] removeRecursively(File file) {
        return remove(file, true, false);
    }

    /**
     * Same as removeRecursively(File), except that this only removes the specified
     * file and does not do anything about subdirectories.
     */
    public static File[] remove(File file) {
        return remove(file, false, false);
    }

    /**
     * Same as remove(File), except that the file is not immediately removed,
     * but simply marked for deletion when the jvm exits.
     */
    public static void removeOnExit(File file) {
        remove(file, false, true);
    }

    /**
     * Returns an array of length zero or one: either empty, or just file when it or anything below
     * it could not be deleted.
     */
    private static File[] remove(File file, boolean recursively, boolean deleteOnExit) {
        Log.logVerboseDbg("Trying to remove file/directory " + file);

        // Set of files not removed
        List filesNotRemoved = new Vector();

        // Check to see if the file exists.
        if (!file.exists()) {
            // A missing file is only logged and execution continues. delete() then fails quietly
            // and exists() stays false, so the result is empty.
            Log.logDbg("Not removing " + file + " because it does not exist.");

        }

        // If the file is a directory and we are supposed to handle
        // recursive directories, recursively call ourselves with all
        // the files in this directory.
        if (file.isDirectory() && recursively) {
            // Children are removed before the directory itself because File.delete fails on a
            // non-empty directory.
            Log.logVerboseDbg("Recursively removing directory " + file);
            File files[] = file.listFiles();
            // listFiles returns null on an I/O error. In that case the children are skipped and
            // the directory delete below fails.
            for (int i = 0; files != null && i < files.length; i++) {
                File[] notRemoved = remove(files[i], recursively, deleteOnExit);
                filesNotRemoved.addAll(Arrays.asList(notRemoved));
            }
        }

        // Remove this file now or later
        if (deleteOnExit) {
            // In this mode nothing is checked or collected, so the result is always empty even
            // though nothing has been deleted yet.
            file.deleteOnExit();
        } else {
            // Remove the file.  If it cannot be removed, then
            // we instruct the JVM to delete it when the jvm exits.
            file.delete();
            // exists() is rechecked instead of using the boolean from delete(), so a file that
            // disappears by other means counts as removed.
            if (file.exists()) {
                Log.logDbg("Tried to delete " + file + " but could not.  Will try to delete it on exit.");
                file.deleteOnExit();
                filesNotRemoved.add(file);
            }
        }

        // If anything was left over, report only 'file' itself instead of
        // every left-over file below it, so the highest file not removed is
        // the one mentioned in the log output.
        if (filesNotRemoved.size() > 0) {
            Log.logDbg("Collapsing " + filesNotRemoved + " into " + file);
            filesNotRemoved.clear();
            filesNotRemoved.add(file);
        }

        return (File[]) filesNotRemoved.toArray(new File[filesNotRemoved.size()]);
    }

    /**
     * Constructs an exception to use when one or more files could not be deleted during
     * uninstall.
     * @param filesNotDeleted the non-empty File[] containing files that could not be deleted.
     * @see #remove(File)
     */
    public static Exception constructFilesNotDeletedException(File[] filesNotDeleted) {
        // The assert runs only with assertions enabled. Otherwise an empty array produces a
        // message built around "[]". The list is formatted by List.toString, e.g. "[/a, /b]".
        assert filesNotDeleted.length > 0;

        String errMsg = WPSPostInstall.getResourceString("UninstallSummaryPanel-unable-to-delete-files", new String[] {
            Arrays.asList(filesNotDeleted).toString()
        });

        return new IdSyncInstallException(errMsg);
    }

  /**
   * Exception to throw when unable to remove the admin server successfully.
   */
  public static Exception constructASNotUninstalledException(File adminFile)
  {
    assert adminFile != null;
    String errMsg = null;

    // The uninst.exe lookup happens only on Windows, and when found its path replaces the
    // directory as the message argument. Other platforms always name adminFile itself.
    if (SetupLDAPAccessor.isWindows()) {
      // Point them to the uninstaller directly if it exists; otherwise give
      // the generic message.
      File uninstall = new File(adminFile.getAbsolutePath()+File.separator+"uninst.exe");
      if (uninstall.exists()) {
        errMsg = WPSPostInstall.getResourceString("UninstallSummaryPanel-unable-to-uninstall-admin", new String[] {
          uninstall.getAbsolutePath()
        });
      }
      else {
        errMsg = WPSPostInstall.getResourceString("UninstallSummaryPanel-unable-to-uninstall-admin-generic", new String[] {
          adminFile.getAbsolutePath()
        });
      }
    }
    else {
      errMsg = WPSPostInstall.getResourceString("UninstallSummaryPanel-unable-to-uninstall-admin-generic", new String[] {
        adminFile.getAbsolutePath()
      });
    }

    return new IdSyncInstallException(errMsg);
  }

    /**
     * Constructs an exception to use when one or more files could not be deleted during
     * uninstall.
     * @param filesNotDeleted the non-empty File[] containing files that could not be deleted.
     * @see #remove(File)
     */
    public static Exception constructFilesNotDeletedException(Collection filesNotDeleted) {
        // Every element must be a File; any other type makes toArray throw ArrayStoreException. An
        // empty collection trips the assert in the array overload.
        return constructFilesNotDeletedException((File[]) filesNotDeleted
                .toArray(new File[filesNotDeleted.size()]));
    }

    /**
     * Writes the specified contents into a temporary file with the specified extension
     * and returns that file.  The given extension should begin with a dot, like so:
     * <CODE>writeToTemporaryFile(".txt", someText)</CODE>
     */
    public static File writeToTemporaryFile(String fileExt, String contents)
            throws IOException {
        PrintStream outStream = null;
        File tempFile = null;

        try {
            Log.logDbg("Creating a temporary " + fileExt + " file.");
            // File.createTempFile needs a prefix of at least three characters, which "ids" just
            // meets; a null fileExt gives ".tmp". The file is not removed here, so the caller must
            // delete it.
            tempFile = File.createTempFile("ids", fileExt); //NOI18N
            Log.logDbg("Created temporary file " + tempFile);

            // PrintStream never throws IOException on write, so the catch below covers only
            // creating and opening the file. A write error leaves a short file and goes
            // unreported.
            outStream = new PrintStream(new FileOutputStream(tempFile));

            // Write the contents exactly as given, without adding a
            // platform-specific line terminator.
            outStream.print(contents);

        } catch (IOException e) {
            Log.logException("Failed to create temporary " + fileExt + " file.", e);
            // A file already created before the failure is left in place.
            throw e;
        } finally {
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (Exception ignore) {
                }
            }
        }

        return tempFile;
    }

    private static void protectFileOnWindows(File fileToProtect) {
        // Callers must be on Windows; the assert checks this only with assertions enabled.
        assert SetupLDAPAccessor.isWindows();

        if (!fileToProtect.exists()) {
            Log.log("Cannot protect " + fileToProtect + " because it does not exist.");
            return;
        }

        Log.log("Protecting file " + fileToProtect);

        try {
            // Builds a command file that runs cacls twice, answering its
            // confirmation prompt with "y" from a temporary file: first to
            // grant full control to Administrators only, then to add SYSTEM.
            String quotedFile = "\"" + fileToProtect.getAbsolutePath() + "\""; //NOI18N

            // The "y" followed by a line terminator answers the cacls confirmation prompt. The
            // same file is redirected into both calls.
            File tempYesFile = writeToTemporaryFile(".txt", "y" //NOI18N
                    + System.getProperty("line.separator")); //NOI18N
            String quotedYesFile = "\"" + tempYesFile.getAbsolutePath() + "\""; //NOI18N

            // Order matters. /G without /E replaces the whole ACL, so it must run first; the
            // second call uses /E to add SYSTEM instead of replacing Administrators. /T applies
            // both calls to everything below a directory.
            String cmdFileContents = "cacls " + quotedFile //NOI18N
                    + " /T /G Administrators:F" //NOI18N
                    + " < " + quotedYesFile + "\n"; //NOI18N

            cmdFileContents += "cacls " + quotedFile //NOI18N
                    + " /T /E /G SYSTEM:F" //NOI18N
                    + " < " + quotedYesFile + "\n"; //NOI18N

            // Input redirection needs a command interpreter, so the commands go into a .cmd file
            // rather than being run directly.
            File cmdFile = writeToTemporaryFile(".cmd", cmdFileContents); //NOI18N

            // runCommand swallows every failure, so the deletes below are always reached, and a
            // failed cacls shows only in the log.
            runCommandAndDisplayOutput(cmdFile.getAbsolutePath());

            // Since the file was created as a temp file, hopefully it will
            //  automatically be deleted.  But in case it is not, delete it.
            tempYesFile.delete();
            cmdFile.delete();

        } catch (IOException e) {
            Log.logException("Failed to set permissions on " + fileToProtect, e);
        }
    }

    private static void protectFileOnUnix(File fileToProtect) {
        if (!fileToProtect.exists()) {
            Log.log("Could not protect " + fileToProtect + " because it does not exist.");
            return;
        }

        // Only the owner gets access. Directories need 700 because without the execute bit the
        // owner could not traverse them; 600 is enough for a file.
        String mode = "600";
        if (fileToProtect.isDirectory()) {
            mode = "700";
        }

        Log.log("Setting permissions on " + fileToProtect + " to " + mode);


        // Not recursive: entries already inside a directory keep their modes.
        runCommandAndDisplayOutput("chmod " + mode + " " + fileToProtect.getAbsolutePath()); // NOI18N
    }

    /**
     * Protects a newly-created file so only the Administrator/root user can access it.
     * On Windows, this is accomplished by using the CACLS command.
     * On Unix, this is accomplished by using <CODE>chmod 600 mode</CODE>
     * (or 700 if this is a directory) to make this file only accessible
     * to root.
     */
    public static void protectFile(File fileToProtect) {
        if (SetupLDAPAccessor.isWindows()) {
            protectFileOnWindows(fileToProtect);
        } else {
            protectFileOnUnix(fileToProtect);
        }
    }

    /**
     * Creates the given directory.  If the directory already exists,
     * then we skip creation and just return.
     *
     * @return The directory that was created, ie. <CODE>directory</CODE>
     */
    public static File createDirectory(File directory) {
        // Any existing path counts, including a plain file of that name, and nothing is created
        // then.
        if (directory.exists()) {
            Log.logDbg("Skipped creating directory " + directory + " because it already exists."); //NOI18N
        } else {
            // mkdirs also creates missing parents. A failure is only logged and directory is still
            // returned, so callers must check exists() themselves.
            directory.mkdirs();

            if (directory.exists()) {
                Log.logDbg("Created directory " + directory); //NOI18N
            } else {
                Log.log("Failed to create directory " + directory); //NOI18N
            }
        }

        return directory;
    }
    
    /**
     * Creates the given directory based on the parent and subdir.
     * If the directory already exists, then we skip creation and just return.
     *
     * @return The directory that was created, ie. <CODE>directory</CODE>
     */
    public static File createDirectory(File parent, String subDir) {
        return createDirectory(new File(parent, subDir));
    }

    /**
     * Same as createDirectory, but protects the directory with protectFile.
     */
    public static File createProtectedDirectory(File directory) {
        // Checked before creation so that only a directory made by this call is protected; an
        // existing one keeps its permissions. Parents made by mkdirs are not protected, and if
        // creation fails protectFile just logs that the directory is missing.
        boolean shouldProtect = !directory.exists();
        File createdDirectory = createDirectory(directory);
        if (shouldProtect) {
            protectFile(createdDirectory);
        } else {
            Log.logDbg("Not protecting directory " + directory //NOI18N
                    + " because it already existed."); //NOI18N
        }
        return createdDirectory;
    }
    
    /**
     * Same as createDirectory, but protects the directory with protectFile.
     */
    public static File createProtectedDirectory(File parent, String subDir) {
        return createProtectedDirectory(new File(parent, subDir));
    }

    /**
     * Copies one file to another in the calling thread.
     *
     * @param from a File object representing the source file
     * @param to a File object representing the destination file
     *
     * @exception Exception if the file copy operation fails.
     */
    public static void copyFile(File from, File to)
            throws Exception {
        Log.logDbg("Explicitly copying file " + from + " to " + to);

        try {
            // Logged and then rethrown, so the caller still receives the original exception.
            FileUtil.CopyFile(from, to);
        } catch (Exception e) {
            Log.logException("Failed to copy file " + from + " to " + to, e);
            throw e;
        }
    }
}
