package com.sun.directory.wps.setup;

/**
 * Checked exception for use by the setup classes.
 */
public class IdSyncInstallException extends Exception {
    
    /**
     * Constructs an instance of <code>IdSyncInstallException</code> with no message or cause.
     */
    public IdSyncInstallException() {
        super();
    }

    /**
     * Constructs an instance of <code>IdSyncInstallException</code> with
     * the specified detail message.
     * @param msg the detail message.
     */
    public IdSyncInstallException(String msg) {
        super(msg);
    }
    
    /**
     * Constructs an instance of <code>IdSyncInstallException</code> with
     * the specified detail message and cause.
     * @param msg the detail message.
     * @param t the originating cause.
     */
    public IdSyncInstallException(String msg, Throwable t) {
        // Keeps the cause so its stack trace is reported along with the setup failure.
        super(msg, t);
    }
    
    /**
     * Constructs an instance of <code>IdSyncInstallException</code> with
     * the specified cause, but no detail message.
     * @param t the originating cause.
     */
    public IdSyncInstallException(Throwable t) {
        // Per Throwable, the detail message becomes the cause's toString(), or null when the cause
        // is null.
        super(t);
    }    
}
