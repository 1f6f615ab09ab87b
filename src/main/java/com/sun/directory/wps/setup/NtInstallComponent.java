package com.sun.directory.wps.setup;

/**
 * Install component for the NT connector. The directory source, port and connection type are
 * passed on to WPSInstallDirectorySources.
 */
public class NtInstallComponent extends WPSInstallDirectorySources
            implements InstallComponent {
    public NtInstallComponent() {
    }

    /**
     * Constructor
     * @param dirSrc The directory source.
     * @param portNum The port number.
     * @param connType The connection type.
     */
    public NtInstallComponent(String dirSrc,
                Integer portNum,
                String connType) {

        super(dirSrc, portNum, connType);
    }

    public String getName() {
        // Short name. getComponentName returns the full display name.
        return "NT Connector and Subcomponents";
    }

    public String getComponentName() {
        return "Sun Java(TM) System Identity Synchronization for Windows NT Connector and Subcomponents";
    }
}
