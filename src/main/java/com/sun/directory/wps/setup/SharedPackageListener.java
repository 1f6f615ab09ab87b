/*
 * During uninstall, marks the shared package for removal only on Linux and keeps it on other
 * platforms.
 */
package com.sun.directory.wps.setup;

import com.sun.install.event.InstallComponentEvent;
import com.sun.install.products.InstallLeaf;

public class SharedPackageListener extends WPSUninstallConnectorDependency {
    public boolean uninstallBeginning(InstallComponentEvent event) {
        // The cast assumes the event's component is an InstallLeaf; any other type throws
        // ClassCastException.
        InstallLeaf unit = (InstallLeaf) event.getComponent();
        String pkgName = unit.getName();
        if (SetupLDAPAccessor.isLinux()) {
            Log.logDbg("uninstalling shared componen for Linux " + pkgName);
            unit.setShouldUninstall(true);
        } else {
            Log.logDbg("Not uninstalling shared component " + pkgName);
            unit.setShouldUninstall(false);
        }
        return true;
    }
}
