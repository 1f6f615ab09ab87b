package com.sun.directory.wps.registry.util;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * A step left to do in the deployment, as read from the registry (e.g. a connector still to
 * install). Its text comes from the Installer bundle.
 */
public class InstallationStep {

    private final String key;
    private final Object[] args;

    public InstallationStep(String key, Object[] args) {
        this.key = key;
        this.args = args;
    }

    public String getDescription() {
        try {
            return MessageFormat.format(ResourceBundle.getBundle("Installer").getString(key), args);
        } catch (MissingResourceException e) {
            return key;
        }
    }

    public String toString() {
        return getDescription();
    }
}
