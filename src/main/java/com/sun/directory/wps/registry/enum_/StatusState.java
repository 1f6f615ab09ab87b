package com.sun.directory.wps.registry.enum_;

/**
 * Install state of a connector or adapter as kept in its status bean.
 */
public enum StatusState {
    UNINSTALLED,
    INSTALLED;
}
