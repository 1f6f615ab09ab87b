/*
 * Each constructor hands its arguments unchanged to the matching WPSyncException constructor, so
 * the message text, the null-to-empty argument array and the cause handling all come from there.
 */
package com.sun.directory.wps.registry.error;

import com.sun.directory.wps.error.ErrorID;
import com.sun.directory.wps.error.WPSyncException;

/**
 * Failure while reading or writing the configuration registry.
 */
public class WPSyncConfigurationException extends WPSyncException {

    public WPSyncConfigurationException(ErrorID id) {
        super(id);
    }

    public WPSyncConfigurationException(ErrorID id, Object[] args) {
        super(id, args);
    }

    public WPSyncConfigurationException(ErrorID id, Throwable cause) {
        super(id, cause);
    }

    public WPSyncConfigurationException(ErrorID id, Object[] args, Throwable cause) {
        super(id, args, cause);
    }
}
