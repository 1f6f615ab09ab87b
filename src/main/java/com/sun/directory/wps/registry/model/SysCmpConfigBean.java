/*
 * Shares a version counter, a list of MQ brokers, an MQ topic and credentials among the system
 * component configurations. The topic field is protected so that each subclass can expose it under
 * its own getter. Children come in through addChild, which routes them by type, and go out through
 * getChildren as brokers, then topic, then credentials; that order fixes their registry entry
 * index.
 */
package com.sun.directory.wps.registry.model;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Common part of the configurations of the system components (system manager, central logger,
 * console): a version raised by every update, the MQ brokers, the component's MQ topic and its
 * credentials.
 */
public abstract class SysCmpConfigBean extends CROMBean {

    private final List brokers = new ArrayList();
    protected MQTopicBean topic = null;
    private CredentialsBean credentials = null;

    public int getVersion() {
        return getInt("version", 0);
    }

    public void setVersion(int version) {
        set("version", Integer.valueOf(version));
    }

    public void addMQBrokerConfiguration(MQBrokerConfigurationBean broker) {
        adopt(broker);
        brokers.add(broker);
    }

    public MQBrokerConfigurationBean[] getMQBrokerConfigurationArray() {
        return (MQBrokerConfigurationBean[]) brokers.toArray(new MQBrokerConfigurationBean[brokers.size()]);
    }

    /** Drops brokers that repeat an earlier broker's host and port. */
    public void resolve() {
        // Keys each broker on host and port joined by ':' and keeps the first occurrence, so
        // brokers a:7676, b:7676, a:7676 are reduced to a:7676 and b:7676. An unset port reads as
        // -1, so two brokers with the same host and no port also collide.
        Set seen = new HashSet();
        for (Iterator it = brokers.iterator(); it.hasNext();) {
            MQBrokerConfigurationBean b = (MQBrokerConfigurationBean) it.next();
            if (!seen.add(b.getBrokerHost() + ":" + b.getBrokerPort())) {
                it.remove();
            }
        }
    }

    public CredentialsBean getCredentials() {
        return credentials;
    }

    public void setCredentials(CredentialsBean credentials) {
        adopt(credentials);
        this.credentials = credentials;
    }

    protected void setTopic(MQTopicBean topic) {
        adopt(topic);
        this.topic = topic;
    }

    public List getChildren() {
        List l = super.getChildren();
        l.addAll(brokers);
        addIf(l, topic);
        addIf(l, credentials);
        return l;
    }

    /**
     * A SAINTCredentialsBean is also a CredentialsBean, so it ends up in credentials here.
     */
    public void addChild(CROMBean child) {
        if (child instanceof MQBrokerConfigurationBean) {
            addMQBrokerConfiguration((MQBrokerConfigurationBean) child);
        } else if (child instanceof MQTopicBean) {
            setTopic((MQTopicBean) child);
        } else if (child instanceof CredentialsBean) {
            setCredentials((CredentialsBean) child);
        } else {
            super.addChild(child);
        }
    }
}
