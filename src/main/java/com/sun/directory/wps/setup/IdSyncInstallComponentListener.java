package com.sun.directory.wps.setup;

import com.sun.directory.wps.setup.util.PathManager;
import com.sun.install.event.InstallComponentEvent;
import com.sun.install.event.InstallComponentListener;
import com.sun.install.products.Product;
import com.sun.wizards.core.WizardState;

import java.io.File;
import java.util.Vector;

/**
 * Abstract base class.  This <code>Install Component</code>'s purpose
 * is to provide common convenience methods to install component listeners.
 */

public abstract class IdSyncInstallComponentListener implements InstallComponentListener {

    /**
     * Adds this component's primary class and those of <code>IdSyncState</code> and
     * its default implementation.
     * @param v a <code>Vector</code> of string class names. Never <code>null</code>.
     */
    public void addRuntimeResources(Vector v) {
        // These names go to the install framework's runtime resource list. The last entry is the
        // concrete subclass, so subclasses need not add themselves.
        v.addElement("com.sun.directory.wps.setup.IdSyncInstallComponentListener");
        v.addElement("com.sun.directory.wps.setup.IdSyncState");
        v.addElement("com.sun.directory.wps.setup.IdSyncStateAdapter");
        v.addElement(this.getClass().getName());
    }

    /**
     * Retrieves the <code>IdSyncState</code> object associated with the given <code>InstallComponentEvent</code>.
     * @param event the <code>InstallComponentEvent</code> to use when acquiring an <code>IdSyncState</code> object.
     * @return a <code>IdSyncState</code> object for use in managing state.
     */
    public static IdSyncState getState(InstallComponentEvent event) {
        // Every call wraps the event's WizardState in a new adapter, so two calls never return the
        // same object.
        WizardState ws = getWizardState(event);
        return new IdSyncStateAdapter(ws);
    }

    public static boolean isInstaller(InstallComponentEvent event) {
        WizardState ws = getWizardState(event);
        // The comparison with "install" ignores case. A null purpose throws NullPointerException.
        return ws.getPurpose().equalsIgnoreCase("install");
    }

    /**
     * Retrieves the <code>WizardState</code> object associated with the given <code>InstallComponentEvent</code>.
     * @param event the <code>InstallComponentEvent</code> to use when acquiring a <code>WizardState</code> object.
     * @return the <code>WizardState</code> object associated with the given <code>InstallComponentEvent</code>.
     */
    static WizardState getWizardState(InstallComponentEvent event) {
        com.sun.install.products.InstallComponent ic = event.getComponent();
        return ic.getWizardState();
    }

    /**
     * Retrieves the <code>PathManager</code> object associated with the installation/uninstallation
     * @param event the <code>InstallComponentEvent</code> to use when acquiring a <code>PathManager</code> object.
     * @return a <code>PathManager</code> object for use in managing path information.
     */
    public PathManager getPathManager(InstallComponentEvent event) {
        PathManager pm = null;
        IdSyncState state = getState(event);
        if (state instanceof IdSyncStateAdapter) pm = state.getPathManager();
        return pm;
    }

    private static boolean sLogLocationWritten = false; // MUST be in same ClassLoader and should
    // probably be in each base component if writeDetailedLogLocationOnce() is to be called by
    // more than one place/method in entire Install Process
    protected synchronized static void writeDetailedLogLocationOnce(InstallComponentEvent event) {
       if (!sLogLocationWritten) {
          IdSyncState state = getState(event);
          File logFile = state.getInstallerLogFileName();
          WizardState ws = getWizardState(event);
          if (isInstaller(event)) {
              com.sun.install.products.Product p = (com.sun.install.products.Product)ws.getData("productTree");
              com.sun.install.products.Product.writeToLog(getWizardState(event),
                                                       "install.logfile",
                                                       "Detailed logs are available in " + logFile);
          }
          sLogLocationWritten = true;
       }
    }
}
