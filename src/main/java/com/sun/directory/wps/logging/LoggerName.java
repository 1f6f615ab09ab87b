/*
 * Fixed set of logger names: the private constructor allows only the AUDIT and DEBUG constants,
 * both built as children of ROOT_NAME so that LogConfig's handler receives their records.
 */
package com.sun.directory.wps.logging;

/**
 * Names of the product's loggers.
 */
public final class LoggerName {

    /** Parent of every product logger. */
    public static final String ROOT_NAME = "com.sun.directory.wps";

    public static final LoggerName AUDIT = new LoggerName(ROOT_NAME + ".audit");
    public static final LoggerName DEBUG = new LoggerName(ROOT_NAME + ".debug");

    private final String value;

    private LoggerName(String value) {
        this.value = value;
    }

    public String getStringValue() {
        return value;
    }

    public String toString() {
        return value;
    }
}
