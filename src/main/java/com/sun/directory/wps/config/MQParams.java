/*
 * Keeps a message-queue client's broker host, port, user and password as String values of the
 * inherited parameter map under mq.broker.* names. Each getter casts back and returns null while
 * its setter has not been called. The port stays a string, which MQClient parses with
 * Integer.parseInt when it connects.
 */
package com.sun.directory.wps.config;

/**
 * Where and as whom a message-queue client connects: broker host, port, user and password.
 */
public class MQParams extends Parameters {

    public void setBrokerHost(String host) {
        addParameter("mq.broker.host", host);
    }

    public String getBrokerHost() {
        return (String) getParameter("mq.broker.host");
    }

    public void setBrokerPort(String port) {
        addParameter("mq.broker.port", port);
    }

    public String getBrokerPort() {
        return (String) getParameter("mq.broker.port");
    }

    public void setBrokerUser(String user) {
        addParameter("mq.broker.user", user);
    }

    public String getBrokerUser() {
        return (String) getParameter("mq.broker.user");
    }

    public void setBrokerPassword(String password) {
        addParameter("mq.broker.password", password);
    }

    public String getBrokerPassword() {
        return (String) getParameter("mq.broker.password");
    }
}
