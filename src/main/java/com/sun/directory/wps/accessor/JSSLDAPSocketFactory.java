package com.sun.directory.wps.accessor;

import java.io.IOException;
import java.net.Socket;
import java.security.GeneralSecurityException;

import netscape.ldap.LDAPException;
import netscape.ldap.LDAPSocketFactory;

import org.mozilla.jss.CertDatabaseException;
import org.mozilla.jss.CryptoManager;
import org.mozilla.jss.KeyDatabaseException;
import org.mozilla.jss.crypto.AlreadyInitializedException;
import org.mozilla.jss.ssl.SSLSocket;

/**
 * LDAP socket factory making SSL connections with JSS (NSS); server certificates are checked
 * against the trusted certificates of the NSS security databases JSS was initialized with.
 */
public class JSSLDAPSocketFactory implements LDAPSocketFactory {

    /**
     * Uses JSS as already initialized in this process.
     * @throws IllegalStateException if JSS has not been initialized
     */
    public JSSLDAPSocketFactory() {
        if (!CryptoManager.isInitialized()) {
            throw new IllegalStateException("JSS is not initialized");
        }
    }

    /**
     * Initializes JSS with the security databases in dbDir (created if missing), unless it is
     * already initialized.
     */
    public JSSLDAPSocketFactory(String dbDir) throws KeyDatabaseException, CertDatabaseException,
            AlreadyInitializedException, GeneralSecurityException {
        if (!CryptoManager.isInitialized()) {
            CryptoManager.initialize(dbDir);
        }
    }

    public Socket makeSocket(String host, int port) throws LDAPException {
        SSLSocket socket = null;
        try {
            socket = new SSLSocket(host, port);
            socket.forceHandshake();
            return socket;
        } catch (IOException e) {
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }
            throw new LDAPException("SSL connection to " + host + ":" + port + " failed: " + e,
                    LDAPException.CONNECT_ERROR);
        }
    }
}
