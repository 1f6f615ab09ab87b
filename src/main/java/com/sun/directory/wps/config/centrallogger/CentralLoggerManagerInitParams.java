package com.sun.directory.wps.config.centrallogger;

import com.sun.directory.wps.config.MQParams;
import com.sun.directory.wps.config.Parameters;

/**
 * What the central logger needs at start: intervals, its topics and the broker.
 */
public class CentralLoggerManagerInitParams extends Parameters {

    public void setMQParams(MQParams mqParams) {
        addParameter("mq.params", mqParams);
    }
}
