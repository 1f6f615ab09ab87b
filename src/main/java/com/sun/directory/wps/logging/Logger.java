package com.sun.directory.wps.logging;

import java.util.logging.LogManager;

/**
 * A java.util.logging logger of the product. Product loggers are children of
 * LoggerName.ROOT_NAME, where LogConfig attaches the output.
 */
public class Logger extends java.util.logging.Logger {

    protected Logger(String name) {
        super(name, null);
    }

    /** Returns the product logger with the given name, creating and registering it once. */
    public static synchronized Logger getWPSLogger(String name) {
        LogManager manager = LogManager.getLogManager();
        java.util.logging.Logger existing = manager.getLogger(name);
        if (existing instanceof Logger) {
            return (Logger) existing;
        }
        Logger logger = new Logger(name);
        manager.addLogger(logger);
        return logger;
    }
}
