package com.sun.directory.wps.registry.model.dao;

import com.sun.directory.wps.accessor.JSSLDAPSocketFactory;
import com.sun.directory.wps.error.ErrorID;
import com.sun.directory.wps.registry.error.WPSyncConfigurationException;

import java.io.File;

import netscape.ldap.LDAPConnection;
import netscape.ldap.LDAPException;

/**
 * Makes LDAP over SSL connections through JSS, trusting the certificates of a given NSS
 * certificate database.
 */
public class LDAPOverSSLSocketFactory {

    private LDAPOverSSLSocketFactory() {
    }

    /**
     * Connects over SSL and binds, JSS being initialized with the directory holding certDBFile
     * (certDBFile may also be that directory). The security module database is the one NSS keeps
     * beside the certificate database, and JSS asks no token password, so secmodDBFile and
     * installDefaultAuthCallBack need no handling here.
     *
     * @param timeoutSeconds connect timeout in seconds
     * @throws WPSyncConfigurationException if JSS cannot be initialized with the database
     */
    public static LDAPConnection makeSecureJSSLDAPConnection(String host, int port,
            String certDBFile, String secmodDBFile, boolean installDefaultAuthCallBack,
            String bindDN, String bindPwd, int timeoutSeconds)
            throws WPSyncConfigurationException, LDAPException {
        File db = new File(certDBFile);
        String dbDir = db.isDirectory() ? db.getPath() : db.getAbsoluteFile().getParent();
        JSSLDAPSocketFactory factory;
        try {
            factory = new JSSLDAPSocketFactory(dbDir);
        } catch (Exception e) {
            throw new WPSyncConfigurationException(ErrorID.CERT_DATABASE_CREATION_FAILED,
                    new Object[] { dbDir }, e);
        }
        LDAPConnection ldc = new LDAPConnection(factory);
        ldc.setOption(LDAPConnection.PROTOCOL_VERSION, Integer.valueOf(3));
        ldc.setConnectTimeout(timeoutSeconds);
        ldc.connect(3, host, port, bindDN, bindPwd);
        return ldc;
    }
}
