package com.sun.directory.wps.registry.model;

/**
 * A source held in a Sun-type (LDAP) directory server.
 */
public class SunDirectorySourceBean extends DirectorySourceBean {
}
