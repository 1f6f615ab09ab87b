/*
 * Single shared factory, created once when the class loads and handed out by getInstance. Each
 * create method builds a new, unattached bean through its no-argument constructor on every call,
 * so callers must attach it themselves, for example through addChild or a setter such as
 * setLoggerConfiguration.
 */
package com.sun.directory.wps.registry.model;

/**
 * Creates new, empty registry beans.
 */
public class CROMBeanFactory {

    private static final CROMBeanFactory instance = new CROMBeanFactory();

    public static CROMBeanFactory getInstance() {
        return instance;
    }

    public ConsoleConfigurationBean createConsoleConfigurationBean() {
        return new ConsoleConfigurationBean();
    }

    public CentralLoggerConfigurationBean createCentralLoggerConfigurationBean() {
        return new CentralLoggerConfigurationBean();
    }

    public SystemManagerConfigurationBean createSystemManagerConfigurationBean() {
        return new SystemManagerConfigurationBean();
    }

    public CredentialsBean createDirectoryCredentialsBean() {
        return new CredentialsBean();
    }

    public MQBrokerConfigurationBean createMQBrokerConfigurationBean() {
        return new MQBrokerConfigurationBean();
    }

    public MQTopicBean createMQTopicBean() {
        return new MQTopicBean();
    }

    public LoggerConfigurationBean createLoggerConfigurationBean() {
        return new LoggerConfigurationBean();
    }
}
