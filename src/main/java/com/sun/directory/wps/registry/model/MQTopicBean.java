package com.sun.directory.wps.registry.model;

/**
 * A message-queue topic and its key; the key is stored encrypted with the deployment password.
 */
public class MQTopicBean extends CROMBean {

    public String getTopicName() {
        return get("topicName");
    }

    public void setTopicName(String name) {
        set("topicName", name);
    }

    public String getAndDecodeTopicKey() {
        return getEncoded("topicKey");
    }

    public void setAndEncodeTopicKey(String key) {
        setEncoded("topicKey", key);
    }
}
