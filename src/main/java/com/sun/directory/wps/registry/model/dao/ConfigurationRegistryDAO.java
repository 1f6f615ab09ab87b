package com.sun.directory.wps.registry.model.dao;

import com.sun.directory.wps.registry.error.WPSyncConfigurationException;
import com.sun.directory.wps.registry.model.ActiveConfigurationBean;

/**
 * Access to the configuration registry, whatever it is stored in.
 */
public abstract class ConfigurationRegistryDAO {

    /**
     * Creates a new, empty configuration under the given name, stores it and makes it the
     * active configuration.
     */
    public abstract ActiveConfigurationBean createConfiguration(String name)
            throws WPSyncConfigurationException;
}
