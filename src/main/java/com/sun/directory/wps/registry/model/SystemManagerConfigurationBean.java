package com.sun.directory.wps.registry.model;

/**
 * Configuration of the system manager.
 */
public class SystemManagerConfigurationBean extends SysCmpConfigBean {

    public MQTopicBean getManagerTopic() {
        return topic;
    }

    public void setManagerTopic(MQTopicBean topic) {
        setTopic(topic);
    }

    /** Milliseconds between retries to reach the configuration directory. */
    public int getCRRetryIntervalMS() {
        return getInt("CRRetryIntervalMS", 30000);
    }
}
