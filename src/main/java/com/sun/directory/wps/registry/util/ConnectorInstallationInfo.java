package com.sun.directory.wps.registry.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Where a connector is installed: host name (without domain), domain name, install root,
 * common configuration root and Java home. Kept in the connector bean as its persistent string
 * "hostname=...|domainName=...|installRoot=...|commonConfigRoot=...|javaHome=..." (missing
 * values are left out).
 */
public class ConnectorInstallationInfo {

    private static final String[] KEYS =
            { "hostname", "domainName", "installRoot", "commonConfigRoot", "javaHome" };

    private final Map values = new HashMap();

    public ConnectorInstallationInfo(String hostname, String domainName, String installRoot,
            String commonConfigRoot, String javaHome) {
        String[] v = { hostname, domainName, installRoot, commonConfigRoot, javaHome };
        for (int i = 0; i < KEYS.length; i++) {
            if (v[i] != null) {
                values.put(KEYS[i], v[i]);
            }
        }
    }

    private ConnectorInstallationInfo() {
    }

    /** Parses a persistent string; returns null if it is null or holds no host name. */
    public static ConnectorInstallationInfo fromPersistentString(String s) {
        if (s == null) {
            return null;
        }
        ConnectorInstallationInfo info = new ConnectorInstallationInfo();
        String[] parts = s.split("\\|");
        for (int i = 0; i < parts.length; i++) {
            int eq = parts[i].indexOf('=');
            if (eq > 0) {
                info.values.put(parts[i].substring(0, eq), parts[i].substring(eq + 1));
            }
        }
        return info.getHostname() == null ? null : info;
    }

    public String getPersistentString() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < KEYS.length; i++) {
            if (values.containsKey(KEYS[i])) {
                sb.append(sb.length() == 0 ? "" : "|").append(KEYS[i]).append('=')
                        .append(values.get(KEYS[i]));
            }
        }
        return sb.toString();
    }

    public String getHostname() {
        return (String) values.get("hostname");
    }

    public String getDomainName() {
        return (String) values.get("domainName");
    }

    public String getInstallRoot() {
        return (String) values.get("installRoot");
    }

    public String getCommonConfigRoot() {
        return (String) values.get("commonConfigRoot");
    }

    public String getJavaHome() {
        return (String) values.get("javaHome");
    }

    public String toString() {
        return getPersistentString();
    }
}
