package com.sun.directory.wps.mq;

/**
 * The message-queue client could not reach the broker, was refused, or lost its connection.
 */
public class MQClientException extends Exception {

    public MQClientException(String message) {
        super(message);
    }

    public MQClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
