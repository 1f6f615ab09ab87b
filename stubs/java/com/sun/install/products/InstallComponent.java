// Stand-in for the install-wizard framework's install component: a node of the product tree
// (a Product or a package leaf). It runs the install and uninstall steps and tells its
// InstallComponentListeners before and after each step; a listener returning false stops it.
package com.sun.install.products;

import com.sun.install.event.InstallComponentEvent;
import com.sun.install.event.InstallComponentListener;
import com.sun.wizards.core.WizardState;

import java.util.Vector;

public abstract class InstallComponent {

    /** Wizard state key of the directory chosen for the installation (a path string). */
    public static final String INSTALL_DIRECTORY_KEY = "currentInstallDirectory";

    private final String name;
    private InstallComponent parent;
    private WizardState wizardState;
    private String installLocation;
    private boolean shouldInstall = true;
    private boolean shouldUninstall = true;
    private final Vector listeners = new Vector();

    protected InstallComponent(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    void setParent(InstallComponent parent) {
        this.parent = parent;
    }

    public InstallComponent getParent() {
        return parent;
    }

    public void setWizardState(WizardState ws) {
        wizardState = ws;
    }

    /** The state set on this component, else the one of its parent. */
    public WizardState getWizardState() {
        if (wizardState == null && parent != null) {
            return parent.getWizardState();
        }
        return wizardState;
    }

    public void setInstallLocation(String location) {
        installLocation = location;
    }

    /**
     * The location set on this component, else its parent's, else the directory chosen in the
     * wizard (state key currentInstallDirectory). Null when none is known.
     */
    public String getInstallLocation() {
        if (installLocation != null) {
            return installLocation;
        }
        if (parent != null) {
            return parent.getInstallLocation();
        }
        WizardState ws = getWizardState();
        Object dir = (ws == null) ? null : ws.getData(INSTALL_DIRECTORY_KEY);
        return (dir == null) ? null : dir.toString();
    }

    public void setShouldInstall(boolean b) {
        shouldInstall = b;
    }

    public void setShouldUninstall(boolean b) {
        shouldUninstall = b;
    }

    public void addInstallComponentListener(InstallComponentListener l) {
        listeners.addElement(l);
    }

    /**
     * Installs this component: installInitializing, installBeginning, then (unless a listener
     * turned it off with setShouldInstall(false)) installComponentBeginning, the work itself and
     * installComponentFinishing, then installFinishing.
     * @return false when a listener or the work failed
     */
    public boolean install() {
        if (!fire(0) || !fire(1)) {
            return false;
        }
        if (shouldInstall) {
            if (!fire(2) || !runStep(true) || !fire(3)) {
                return false;
            }
        } else {
            log("install.logfile", "Skipping the installation of " + this);
        }
        return fire(4);
    }

    /** Uninstalls this component; same order as install, with the uninstall callbacks. */
    public boolean uninstall() {
        if (!fire(5) || !fire(6)) {
            return false;
        }
        if (shouldUninstall) {
            if (!fire(7) || !runStep(false) || !fire(8)) {
                return false;
            }
        } else {
            log("uninstall.logfile", "Keeping " + this);
        }
        return fire(9);
    }

    /** The component's own install work. */
    protected abstract void doInstall() throws Exception;

    /** The component's own uninstall work. */
    protected abstract void doUninstall() throws Exception;

    private boolean runStep(boolean install) {
        try {
            if (install) {
                doInstall();
            } else {
                doUninstall();
            }
            return true;
        } catch (Exception e) {
            String what = (install ? "install " : "uninstall ") + this;
            log(install ? "install.logfile" : "uninstall.logfile", "Failed to " + what + ": " + e);
            System.err.println("Failed to " + what + ": " + e);
            return false;
        }
    }

    void log(String logKey, String message) {
        WizardState ws = getWizardState();
        if (ws != null) {
            Product.writeToLog(ws, logKey, message);
        }
    }

    private boolean fire(int step) {
        InstallComponentEvent e = new InstallComponentEvent(this);
        for (int i = 0; i < listeners.size(); i++) {
            InstallComponentListener l = (InstallComponentListener) listeners.elementAt(i);
            boolean ok;
            switch (step) {
                case 0: ok = l.installInitializing(e); break;
                case 1: ok = l.installBeginning(e); break;
                case 2: ok = l.installComponentBeginning(e); break;
                case 3: ok = l.installComponentFinishing(e); break;
                case 4: ok = l.installFinishing(e); break;
                case 5: ok = l.uninstallInitializing(e); break;
                case 6: ok = l.uninstallBeginning(e); break;
                case 7: ok = l.uninstallComponentBeginning(e); break;
                case 8: ok = l.uninstallComponentFinishing(e); break;
                default: ok = l.uninstallFinishing(e); break;
            }
            if (!ok) {
                log(step < 5 ? "install.logfile" : "uninstall.logfile",
                    l.getClass().getName() + " stopped the operation on " + this);
                return false;
            }
        }
        return true;
    }

    public String toString() {
        return name;
    }
}
