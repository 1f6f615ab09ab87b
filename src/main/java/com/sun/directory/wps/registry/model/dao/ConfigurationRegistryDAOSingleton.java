package com.sun.directory.wps.registry.model.dao;

import java.util.HashMap;
import java.util.Map;

import netscape.ldap.LDAPConnection;

/**
 * Holds the one registry DAO of the process (an LDAP one) and builds its open parameters.
 */
public class ConfigurationRegistryDAOSingleton {

    private static final LDAPConfigurationRegistryDAO instance = new LDAPConfigurationRegistryDAO();

    private ConfigurationRegistryDAOSingleton() {
    }

    public static LDAPConfigurationRegistryDAO getInstance() {
        return instance;
    }

    /**
     * The parameters LDAPConfigurationRegistryDAO.authenticate opens the registry with. The
     * connection must be open and bound (so host, port and bind credentials are not needed); the
     * DAO uses it but never closes it.
     */
    public static Map createLDAPOpenParamsMap(String host, int port, String bindDN, String bindPwd,
            String rootSuffix, String deploymentPassword, LDAPConnection connection) {
        Map m = new HashMap();
        m.put(LDAPConfigurationRegistryDAO.ROOT_SUFFIX, rootSuffix);
        m.put(LDAPConfigurationRegistryDAO.DEPLOYMENT_PASSWORD, deploymentPassword);
        m.put(LDAPConfigurationRegistryDAO.CONNECTION, connection);
        return m;
    }
}
