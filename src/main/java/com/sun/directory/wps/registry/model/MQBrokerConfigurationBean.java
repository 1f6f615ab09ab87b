/*
 * Stores a message-queue broker's host and port as bean properties; the getter passes -1 as the
 * default for an unset port.
 */
package com.sun.directory.wps.registry.model;

/**
 * Host and port of a message-queue broker.
 */
public class MQBrokerConfigurationBean extends CROMBean {

    public String getBrokerHost() {
        return get("brokerHost");
    }

    public void setBrokerHost(String host) {
        set("brokerHost", host);
    }

    public int getBrokerPort() {
        return getInt("brokerPort", -1);
    }

    public void setBrokerPort(int port) {
        set("brokerPort", Integer.valueOf(port));
    }
}
