/*
 * Adds client-level settings to the broker parameters. The two flags are stored as Boolean
 * objects, so toXMLString tags them java.lang.Boolean and reading rebuilds a Boolean, while the
 * client ID and flow-control values stay strings.
 */
package com.sun.directory.wps.config.mq;

import com.sun.directory.wps.config.MQParams;

/**
 * Message-queue client parameters with the client ID, delivery mode and flow control.
 */
public class BasicMQParams extends MQParams {

    public void setClientID(String clientID) {
        addParameter("mq.client.id", clientID);
    }

    public void setDurable(boolean durable) {
        addParameter("mq.durable", Boolean.valueOf(durable));
    }

    public void setPersistent(boolean persistent) {
        addParameter("mq.persistent", Boolean.valueOf(persistent));
    }

    public void setFlowControlCount(String count) {
        addParameter("mq.flowControl.count", count);
    }

    public void setFlowControlLimit(String limit) {
        addParameter("mq.flowControl.limit", limit);
    }
}
