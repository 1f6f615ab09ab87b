package com.sun.directory.wps.registry.util;

import netscape.ldap.LDAPConnection;
import netscape.ldap.LDAPException;
import netscape.ldap.LDAPSocketFactory;

/**
 * Checks on the hosts of a Sun-type directory source.
 */
public class SunDirectorySourceUtil {

    private SunDirectorySourceUtil() {
    }

    /**
     * Tells whether the primary and (if a failover host is given) the failover host are ready for
     * synchronization: each accepts a bind with its credentials and holds the synchronized suffix
     * in one of its databases.
     *
     * @throws LDAPException if a host cannot be reached or refuses the bind
     */
    public static boolean areHostsPrepared(String primaryHost, int primaryPort,
            LDAPSocketFactory primaryFactory, String failoverHost, int failoverPort,
            LDAPSocketFactory failoverFactory, String suffix, String primaryUser,
            String primaryPwd, String failoverUser, String failoverPwd) throws LDAPException {
        if (!isHostPrepared(primaryHost, primaryPort, primaryFactory, suffix, primaryUser, primaryPwd)) {
            return false;
        }
        return failoverHost == null
                || isHostPrepared(failoverHost, failoverPort, failoverFactory, suffix, failoverUser, failoverPwd);
    }

    private static boolean isHostPrepared(String host, int port, LDAPSocketFactory factory,
            String suffix, String user, String pwd) throws LDAPException {
        SunDirectorySourceManager manager =
                new SunDirectorySourceManager(host, port, factory, user, pwd, suffix);
        LDAPConnection ldc = manager.getConnection();
        try {
            if (manager.getRootSuffix() == null) {
                return false;
            }
            ldc.read(suffix, new String[] { "1.1" });
            return true;
        } catch (LDAPException e) {
            if (e.getLDAPResultCode() == LDAPException.NO_SUCH_OBJECT) {
                return false;
            }
            throw e;
        } finally {
            ldc.disconnect();
        }
    }
}
