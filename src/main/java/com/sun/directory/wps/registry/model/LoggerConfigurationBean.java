package com.sun.directory.wps.registry.model;

/**
 * Names the logger a component logs to.
 */
public class LoggerConfigurationBean extends CROMBean {

    public String getLogger() {
        return get("logger");
    }

    public void setLogger(String logger) {
        set("logger", logger);
    }
}
