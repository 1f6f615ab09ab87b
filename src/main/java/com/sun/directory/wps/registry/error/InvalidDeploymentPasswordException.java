package com.sun.directory.wps.registry.error;

import com.sun.directory.wps.error.ErrorID;

/**
 * The deployment (configuration) password does not match the one the registry was set up with.
 */
public class InvalidDeploymentPasswordException extends WPSyncConfigurationException {

    public InvalidDeploymentPasswordException() {
        super(ErrorID.CROM_INVALID_DEPLOYMENT_PASSWORD);
    }
}
