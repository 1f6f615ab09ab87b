package com.sun.directory.wps.registry.model;

/**
 * A Windows NT domain source.
 */
public class NTDirectorySourceBean extends DirectorySourceBean {
}
