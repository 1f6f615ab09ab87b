package com.sun.directory.wps.config.connector.agent;

import com.sun.directory.wps.config.Parameters;

/**
 * A message-queue topic: its name and the key its messages are encrypted with.
 */
public class TopicParams extends Parameters {

    public void setTopicName(String name) {
        addParameter("topic.name", name);
    }

    public void setTopicKey(String key) {
        addParameter("topic.key", key);
    }
}
