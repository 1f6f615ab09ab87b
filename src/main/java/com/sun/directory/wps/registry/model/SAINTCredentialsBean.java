package com.sun.directory.wps.registry.model;

/**
 * Credentials the plug-in subcomponents use to reach the connector's adapter server.
 */
public class SAINTCredentialsBean extends CredentialsBean {
}
