// Stand-in for the install-wizard framework's archive reader: only the shared system interface
// the setup code reaches through it.
package com.sun.wizards.core;

public class ArchiveReader {

    /** The system interface of the running wizard. */
    public static SystemInterface systemInterface = new SystemInterface();
}
