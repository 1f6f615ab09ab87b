/*
 * Gives the registry facade its own failure type, with the same four constructors as its parent:
 * an error ID, optionally with message arguments and a cause.
 */
package com.sun.directory.wps.registry.util;

import com.sun.directory.wps.error.ErrorID;
import com.sun.directory.wps.registry.error.WPSyncConfigurationException;

/**
 * Failure reported by the registry facade.
 */
public class RegistryFacadeException extends WPSyncConfigurationException {

    public RegistryFacadeException(ErrorID id) {
        super(id);
    }

    public RegistryFacadeException(ErrorID id, Object[] args) {
        super(id, args);
    }

    public RegistryFacadeException(ErrorID id, Throwable cause) {
        super(id, cause);
    }

    public RegistryFacadeException(ErrorID id, Object[] args, Throwable cause) {
        super(id, args, cause);
    }

    /** This exception's message followed by the messages of its causes. */
    public String getFullLocalizedMessage() {
        // String.valueOf turns a null message into "null", so the chain is always printed. For
        // example, message "A" with one cause "B" gives "A; caused by: B".
        StringBuffer sb = new StringBuffer(String.valueOf(getLocalizedMessage()));
        for (Throwable t = getCause(); t != null; t = t.getCause()) {
            sb.append("; caused by: ").append(t.getLocalizedMessage());
        }
        return sb.toString();
    }
}
