package com.sun.directory.wps.setup;

import java.util.ArrayList;
import java.util.List;

import netscape.ldap.LDAPConnection;
import netscape.ldap.LDAPEntry;
import netscape.ldap.LDAPException;
import netscape.ldap.LDAPSearchResults;

/**
 * Deletes an entry and its whole subtree from a directory server, children first.
 */
public class Deltree {

    private final String host;
    private final int port;
    private final boolean secure;
    private final String bindDN;
    private final String bindPwd;

    public Deltree(String host, int port, boolean secure, String bindDN, String bindPwd) {
        this.host = host;
        this.port = port;
        this.secure = secure;
        this.bindDN = bindDN;
        this.bindPwd = bindPwd;
    }

    /**
     * Deletes the subtree rooted at dn; LDAP errors are logged, not thrown.
     * @return true if the subtree was deleted
     */
    public boolean deltree(String dn) {
        try {
            deltreeThrow(dn);
            return true;
        } catch (LDAPException e) {
            Log.logException("Failed to delete the subtree " + dn, e);
            return false;
        }
    }

    /**
     * Deletes the subtree rooted at dn.
     * @throws LDAPException on any LDAP failure (e.g. NO_SUCH_OBJECT if dn does not exist)
     */
    public void deltreeThrow(String dn) throws LDAPException {
        Log.logDbg("Deleting the subtree " + dn + " on " + host + ":" + port);
        LDAPConnection ldc = WPSInstallLDAPOperations.getLDAPv3ConnectionToHost(
                host, port, secure, bindDN, bindPwd);
        try {
            delete(ldc, dn);
        } finally {
            WPSInstallLDAPOperations.closeConnection(ldc);
        }
    }

    private void delete(LDAPConnection ldc, String dn) throws LDAPException {
        LDAPSearchResults res = ldc.search(dn, LDAPConnection.SCOPE_ONE, "(objectclass=*)",
                new String[] {LDAPConnection.NO_ATTRS}, false);
        List children = new ArrayList();
        while (res.hasMoreElements()) {
            children.add(res.next().getDN());
        }
        for (int i = 0; i < children.size(); i++) {
            delete(ldc, (String) children.get(i));
        }
        ldc.delete(dn);
    }
}
