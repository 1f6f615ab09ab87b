/*
 * Copies the password filter DLL files from a temporary directory into the NT password filter
 * directory when the install component finishes. Every other install and uninstall callback does
 * nothing and returns true, so this listener never asks the run to abort. The PathManager that
 * supplies both directories comes from an IdSyncState built from the event's WizardState and kept
 * in a static field.
 */
package com.sun.directory.wps.setup;

import com.sun.directory.wps.setup.util.FileUtils;
import com.sun.directory.wps.setup.util.PathManager;
import com.sun.install.event.InstallComponentEvent;
import com.sun.install.event.InstallComponentListener;
import com.sun.wizards.core.WizardState;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

/**
 * Implementation of InstallComponentListener.
 */

public class WPSInstallPFDLLLeaf implements InstallComponentListener {

    /**
     * Called When Installation begins
     *
     * @param evt InstallComponentEvent which contains the current installState
     * @return true if installation is to continue. False if installation should abort
     */
    public boolean installInitializing(InstallComponentEvent evt) {
        return true;
    }

    /**
     * Called When Installation begins
     *
     * @param evt InstallComponentEvent which contains the current installState
     * @return true if installation is to continue. False if installation should abort
     */
    public boolean installBeginning(InstallComponentEvent evt) {
        return true;
    }

    public boolean installComponentBeginning(
            InstallComponentEvent evt) {
        return true;
    }

    public boolean installComponentFinishing(InstallComponentEvent evt) {
        com.sun.install.products.InstallComponent ic = evt.getComponent();
        WizardState ws = ic.getWizardState();
        PathManager pm = getState(ws).getPathManager();
        File pfTempDir = pm.getPasswordFilterDLLTempDir();
        // If the temporary directory is missing or is not a directory, nothing is copied; the
        // error is logged and true is still returned, so the install goes on.
        if (pfTempDir.exists() && pfTempDir.isDirectory()) {
            File dllDest = pm.getNTPasswordFilterDLLDir();
            List filesToCopy = Arrays.asList(pfTempDir.listFiles());
            Log.logDbg("Want to copy " + filesToCopy + " into " + dllDest);
            // Each file is copied under its own name. A failed copy is logged and the loop moves
            // on, so one bad file stops neither the rest nor the install.
            for (int i = 0; i < filesToCopy.size(); i++) {
                File src = (File)filesToCopy.get(i);
                File dest = new File(dllDest, src.getName());
                try {
                    FileUtils.copyFile(src, dest);
                } catch (Exception e) {
                    Log.logException("Failed to copy " + src + " to " + dest, e);
                }
            }
            return true;
        }

        Log.log("ERROR: Could not install the password filter dll because " + pfTempDir + " was not found.");
        return true;
    }

    /**
     * Called when the installation is finishing.
     */
    public boolean installFinishing(InstallComponentEvent evt) {
        return true;
    }

    public boolean uninstallInitializing(InstallComponentEvent evt) {
        return true;
    }

    public boolean uninstallBeginning(InstallComponentEvent evt) {
        return true;
    }

    public boolean uninstallComponentBeginning(
            InstallComponentEvent evt) {
        return true;
    }

    public boolean uninstallComponentFinishing(InstallComponentEvent evt) {
        return true;
    }

    /**
     * Called when the uninstallation is finishing.
     */
    public boolean uninstallFinishing(InstallComponentEvent evt) {

        return true;
    }

    public void addRuntimeResources(Vector resourceVector) {
        // Registers this class's fully qualified name with the runtime resources.
        resourceVector.addElement("com.sun.directory.wps.setup.WPSInstallPFDLLLeaf");
    }

    /**
     * ----------------------------------------END InstallComponentListener------------------------------------
     */
    static IdSyncState state = null;
    /**
     * The state is created once, from the WizardState of the first call. Because the field is
     * static it is shared by every instance, and later calls return it and ignore their argument.
     */
    public IdSyncState getState(WizardState ws) {
        if (state == null) {
            state = new IdSyncStateAdapter(ws);
        }

        return state;
    }
}
