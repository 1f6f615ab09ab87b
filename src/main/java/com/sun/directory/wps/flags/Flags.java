package com.sun.directory.wps.flags;

/**
 * Process-wide flags, set with system properties at start-up.
 */
public class Flags {

    /** Debug output everywhere; on with -Dcom.sun.directory.wps.flags.DBG=true. */
    public static final boolean DBG = Boolean.getBoolean("com.sun.directory.wps.flags.DBG");

    private Flags() {
    }
}
