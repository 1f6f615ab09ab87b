/*
 * Central logger settings: scalar values in the inherited property map, with defaults supplied by
 * the getters, and one optional LoggerConfigurationBean child kept in a field.
 */
package com.sun.directory.wps.registry.model;

import java.util.List;

/**
 * Configuration of the central logger.
 */
public class CentralLoggerConfigurationBean extends SysCmpConfigBean {

    private LoggerConfigurationBean loggerConfiguration = null;

    public MQTopicBean getCentralLoggerTopic() {
        return topic;
    }

    public void setCentralLoggerTopic(MQTopicBean topic) {
        setTopic(topic);
    }

    public String getCentralLoggerID() {
        return get("centralLoggerID");
    }

    public void setCentralLoggerID(String id) {
        set("centralLoggerID", id);
    }

    public void setSyslogHostname(String host) {
        set("syslogHostname", host);
    }

    /** The log directory; relative to the install directory until the installer resolves it. */
    public String getDirectoryLocation() {
        // An unset location reads as "logs/central" without storing it, so getProperties still
        // lacks the key until setDirectoryLocation is called.
        String s = get("directoryLocation");
        return s == null ? "logs/central" : s;
    }

    public void setDirectoryLocation(String location) {
        set("directoryLocation", location);
    }

    public void setDefaultDirectoryLocation(String location) {
        set("defaultDirectoryLocation", location);
    }

    public LoggerConfigurationBean getLoggerConfiguration() {
        return loggerConfiguration;
    }

    /**
     * adopt links the child to this bean first; null clears the field and adopt ignores it, so
     * getChildren then omits it.
     */
    public void setLoggerConfiguration(LoggerConfigurationBean lcb) {
        adopt(lcb);
        loggerConfiguration = lcb;
    }

    /**
     * Defaults are 60000 ms, one minute, between configuration requests and, below, 30000 ms,
     * thirty seconds, for MQ retries.
     */
    public int getConfigRequestIntervalMS() {
        return getInt("configRequestIntervalMS", 60000);
    }

    public int getMQRetryIntervalMS() {
        return getInt("MQRetryIntervalMS", 30000);
    }

    public List getChildren() {
        List l = super.getChildren();
        addIf(l, loggerConfiguration);
        return l;
    }

    /**
     * The DAO's child entries arrive here, so a LoggerConfigurationBean that was read goes through
     * the same setter; other types are passed to the superclass.
     */
    public void addChild(CROMBean child) {
        if (child instanceof LoggerConfigurationBean) {
            setLoggerConfiguration((LoggerConfigurationBean) child);
        } else {
            super.addChild(child);
        }
    }
}
