// Stand-in for the install-wizard framework's product registry record: one installed component
// (unique name, version, install location).
package com.sun.wizards.registry;

public class ComponentDescription {

    private final String uniqueName;
    private final String version;
    private final String location;

    public ComponentDescription(String uniqueName, String version, String location) {
        this.uniqueName = uniqueName;
        this.version = version == null ? "" : version;
        this.location = location == null ? "" : location;
    }

    public String getUniqueName() {
        return uniqueName;
    }

    public String getVersion() {
        return version;
    }

    public String getLocation() {
        return location;
    }

    boolean sameAs(ComponentDescription o) {
        return uniqueName.equals(o.uniqueName) && version.equals(o.version)
            && location.equals(o.location);
    }

    public String toString() {
        return uniqueName + " " + version + " (" + location + ")";
    }
}
