package com.sun.directory.wps.registry.model;

/**
 * An Active Directory source.
 */
public class ActiveDirectorySourceBean extends DirectorySourceBean {
}
