package com.sun.directory.wps.registry.util;

import netscape.ldap.LDAPAttribute;
import netscape.ldap.LDAPConnection;
import netscape.ldap.LDAPDN;
import netscape.ldap.LDAPEntry;
import netscape.ldap.LDAPException;
import netscape.ldap.LDAPSocketFactory;

/**
 * A bound connection to a Sun-type directory source and the root suffix (naming context) of the
 * database that holds a given location.
 */
public class SunDirectorySourceManager {

    private final LDAPConnection connection;
    private final String rootSuffix;

    /**
     * Connects (LDAPv3, over the socket factory if not null) and binds, then finds among the
     * server's naming contexts the longest one that the location is in.
     */
    public SunDirectorySourceManager(String host, int port, LDAPSocketFactory factory,
            String bindDN, String bindPwd, String location) throws LDAPException {
        connection = factory == null ? new LDAPConnection() : new LDAPConnection(factory);
        connection.connect(3, host, port, bindDN, bindPwd);
        boolean found = false;
        try {
            rootSuffix = findRootSuffix(connection, location);
            found = true;
        } finally {
            if (!found) {
                try {
                    connection.disconnect();
                } catch (LDAPException ignored) {
                }
            }
        }
    }

    static String findRootSuffix(LDAPConnection ldc, String location) throws LDAPException {
        LDAPEntry rootDSE = ldc.read("", new String[] { "namingContexts" });
        LDAPAttribute contexts = rootDSE == null ? null : rootDSE.getAttribute("namingContexts");
        String best = null;
        String loc = LDAPDN.normalize(location).toLowerCase();
        String[] names = contexts == null ? new String[0] : contexts.getStringValueArray();
        for (int i = 0; i < names.length; i++) {
            String n = LDAPDN.normalize(names[i]).toLowerCase();
            if ((loc.equals(n) || loc.endsWith("," + n))
                    && n.length() > 0 && (best == null || n.length() > LDAPDN.normalize(best).length())) {
                best = names[i];
            }
        }
        return best;
    }

    public LDAPConnection getConnection() {
        return connection;
    }

    /** The naming context holding the location, or null if the server has none. */
    public String getRootSuffix() {
        return rootSuffix;
    }
}
