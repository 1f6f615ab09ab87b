package com.sun.directory.wps.logging;

/**
 * Destination of formatted log messages.
 */
public interface LogMessageWriter {

    /** Writes one formatted message (with its line separator). */
    void write(String strLogMessage);
}
