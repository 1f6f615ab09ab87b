package com.sun.directory.wps.error;

import java.util.Arrays;

/**
 * Exception of the product, identified by an ErrorID and carrying the arguments of its message.
 */
public class WPSyncException extends Exception {

    private final ErrorID id;
    private final Object[] messageArguments;

    public WPSyncException(ErrorID id) {
        this(id, null, null);
    }

    public WPSyncException(ErrorID id, Object[] messageArguments) {
        this(id, messageArguments, null);
    }

    public WPSyncException(ErrorID id, Throwable cause) {
        this(id, null, cause);
    }

    public WPSyncException(ErrorID id, Object[] messageArguments, Throwable cause) {
        super(buildMessage(id, messageArguments, cause));
        if (cause != null) {
            // set here (not through super) so that callers may still initCause when none is given
            initCause(cause);
        }
        this.id = id;
        this.messageArguments = messageArguments == null ? new Object[0] : messageArguments;
    }

    public ErrorID getId() {
        return id;
    }

    /** The message arguments; an empty array if there are none. */
    public Object[] getMessageArguments() {
        return messageArguments;
    }

    private static String buildMessage(ErrorID id, Object[] args, Throwable cause) {
        StringBuffer sb = new StringBuffer(String.valueOf(id));
        if (id != null) {
            sb.append(" (").append(id.getValue()).append(')');
        }
        if (args != null && args.length > 0) {
            sb.append(": ").append(Arrays.asList(args));
        }
        if (cause != null) {
            sb.append(": ").append(cause);
        }
        return sb.toString();
    }
}
