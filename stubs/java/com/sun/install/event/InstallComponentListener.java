// Stand-in for the install-wizard framework's package listener interface: told before and after a
// package of the product tree is installed or uninstalled. Returning false stops the operation.
package com.sun.install.event;

import java.util.Vector;

public interface InstallComponentListener {

    boolean installInitializing(InstallComponentEvent event);

    boolean installBeginning(InstallComponentEvent event);

    boolean installComponentBeginning(InstallComponentEvent event);

    boolean installComponentFinishing(InstallComponentEvent event);

    boolean installFinishing(InstallComponentEvent event);

    boolean uninstallInitializing(InstallComponentEvent event);

    boolean uninstallBeginning(InstallComponentEvent event);

    boolean uninstallComponentBeginning(InstallComponentEvent event);

    boolean uninstallComponentFinishing(InstallComponentEvent event);

    boolean uninstallFinishing(InstallComponentEvent event);

    /** Adds the class names this listener needs at run time. */
    void addRuntimeResources(Vector v);
}
