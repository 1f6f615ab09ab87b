// Stand-in for the install-wizard framework's product registry query: matches components by
// unique name and, when set, by version.
package com.sun.wizards.services;

import com.sun.wizards.registry.ComponentDescription;

public class RegistryQuery {

    private String uniqueName;
    private String version;

    public void setUniqueName(String name) {
        uniqueName = name;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public boolean matches(ComponentDescription cd) {
        return (uniqueName == null || uniqueName.equals(cd.getUniqueName()))
            && (version == null || version.equals(cd.getVersion()));
    }
}
