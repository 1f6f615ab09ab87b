/*
 * Exposes the MQ topic that the console configuration shares through SysCmpConfigBean's protected
 * topic field.
 */
package com.sun.directory.wps.registry.model;

/**
 * Configuration of the console.
 */
public class ConsoleConfigurationBean extends SysCmpConfigBean {

    public MQTopicBean getConsoleTopic() {
        return topic;
    }

    public void setConsoleTopic(MQTopicBean topic) {
        setTopic(topic);
    }
}
