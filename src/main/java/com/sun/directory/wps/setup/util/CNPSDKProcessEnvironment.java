package com.sun.directory.wps.setup.util;

import com.sun.directory.wps.setup.WPSInstallConstants;
import com.sun.install.products.ExecuteCommand;
import com.sun.wizards.core.ArchiveReader;
import com.sun.wizards.core.SystemInterface;

/**
* This class is the implementation of the ProcessEnvironment interface
* provided in MqInstallationUtilities.
* @see MqInstallationUtilities.ProcessEnvironment
*/
public class CNPSDKProcessEnvironment implements MqInstallationUtilities.ProcessEnvironment {

    /**
    * Get the value of the specified environment variable. In case no environment variable exists
    * with the specified name, this method returns null.
    *
    * @param <code>String</code> var - The name of the environment variable to search for.
    * @return <code>String</code> - Returns the value for the specified environment
    * variable.
    */
    public static String getEnvironmentVariable(String var) {
        // Falls back to a fresh SystemInterface when ArchiveReader.systemInterface is unset.
        SystemInterface si = ArchiveReader.systemInterface;
        if (si == null) {
            si = new SystemInterface();
        }
        String result = si.getEnvironmentVariable(var);
        // Both platform-specific "unset" marker values map to null, so callers need only test for
        // null.
        if (WPSInstallConstants.ENV_NULL_INDICATOR.equals(result) || WPSInstallConstants.ENV_NULL_INDICATOR_LIN.equals(result)) {
            result = null;
        }
        return result;
    }

    /**
    * Execute the given command using the separate sub process.
    *
    * @param <code>String</code> command - The command to be executed.
    * @param <code>boolean</code> collectOutput - A flag indicating whether the method
    * should collect the output from the command execution.
    * @return <code>String</code> - The output of the command.
    * @throws <code>Exception</code> - If the command execution fails.
    */
    public String executeCommand(String command, boolean collectOutput) throws Exception {
        ExecuteCommand execCommand = new ExecuteCommand(command);
        execCommand.setCollectOutput(collectOutput);
        execCommand.execute();
        // Output is returned only when collection was requested; otherwise the result is null
        // whatever the command printed.
        if (collectOutput) {
            return execCommand.getAllOutput();
        }
        return null;
    }

    /**
    * Execute the given command using the separate sub process. Returns the string if boolean input is true.
    * Otherwise return null.
    *
    * @param <code>String</code> command - The command to be executed.
    * @param <code>boolean</code> collectOutput - A flag indicating whether the method
    * should collect the output from the command execution.
    * @return <code>String</code> - The output of the command.
    * @throws <code>Exception</code> - If the command execution fails.
    */
    public String executeCommand(String[] command, boolean collectOutput) throws Exception {
        ExecuteCommand execCommand = new ExecuteCommand(command);
        execCommand.setCollectOutput(collectOutput);
        execCommand.execute();
        // Same contract as the single-string form: null unless collectOutput is true.
        if (collectOutput) {
            return execCommand.getAllOutput();
        }
        return null;
    }

    /**
     * Gets a string value from the HKEY_LOCAL_MACHINE registry tree.
     * @param key Fully qualified subkey and value name, i.e.
     * "SOFTWARE\\Sun\\Administration Server\\CurrentVersion\\Home:InstallationPath."
     * @return <code>String</code> - The reg key value or null if there was no match.
     * In case of an exception, a description of the exception is returned.
     */
    public static String getHkeyLocalMachineRegistryEntry(String key) {
        SystemInterface si = ArchiveReader.systemInterface;
        if (si == null) {
            si = new SystemInterface();
        }
        try {
            // Attach before any registry access; 0 selects HKEY_LOCAL_MACHINE.
            si.attach();
            return si.getRegistryValue(0, key);
        } catch (Exception e) {
            // Failures return a string starting with "Exception: " rather than null, so callers
            // must check that prefix to tell an error from a real value.
            return "Exception: " + e.getMessage();
        }
    }

    /**
     * Sets a string value into the HKEY_LOCAL_MACHINE registry tree.
     * @param key Fully qualified subkey and value name, i.e.
     * "SOFTWARE\\Sun\\Administration Server\\CurrentVersion\\Parms:InstallationPath."
     * @return - <code>boolean</code> - true if	successful, else false.
     */
    public static boolean setHkeyLocalMachineRegistryEntry(String key, String value) {
        SystemInterface si = ArchiveReader.systemInterface;
        if (si == null) {
            si = new SystemInterface();
        }
        try {
            si.attach();
            // 0 selects HKEY_LOCAL_MACHINE, matching the getter above.
            return si.setRegistryValue(0, key, value);
        } catch (Exception e) {
            // Any exception collapses to false and its message is dropped.
            return false;
        }
    }

}
