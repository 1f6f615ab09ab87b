package com.sun.directory.wps.ui.gui.util;

import com.sun.directory.wps.registry.util.BasicSystemRegistryFacade;
import com.sun.directory.wps.registry.util.InstallationStep;

/**
 * Gives the installation steps that remain to be done, read from the configuration registry
 * through its facade.
 */
public class InstallStepsFacadeAdapter {

    private final BasicSystemRegistryFacade facade;

    public InstallStepsFacadeAdapter(BasicSystemRegistryFacade facade) {
        this.facade = facade;
    }

    /** Reads the steps from the registry; never null. */
    public InstallationStep[] getInstallationSteps() {
        InstallationStep[] steps = facade.getInstallationSteps();
        return steps == null ? new InstallationStep[0] : steps;
    }
}
