// Stand-in for the install-wizard framework's RPM package leaf: a package named
// name-version-release (its toString, e.g. "dirsync_core-6.0-01") whose files come from a source
// directory and go to its install location (set by listeners through setInstallLocation).
package com.sun.install.products;

import java.io.File;

public class RPMUnit extends InstallLeaf {

    private final String version;
    private final String release;

    public RPMUnit(String name, String version, String release, File source) {
        super(name, source);
        this.version = version;
        this.release = release;
    }

    public String toString() {
        return getName() + "-" + version + "-" + release;
    }
}
