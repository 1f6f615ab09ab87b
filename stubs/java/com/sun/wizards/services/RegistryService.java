// Stand-in for the install-wizard framework's product registry service: the machine's product
// registry, i.e. the file named by PlatformToolkit.getRegistryLocation().
package com.sun.wizards.services;

import com.sun.wizards.core.PlatformToolkit;
import com.sun.wizards.registry.ComponentDescription;
import com.sun.wizards.registry.XmlRegistry;

public class RegistryService {

    private final XmlRegistry registry;

    public RegistryService() {
        registry = new XmlRegistry(new PlatformToolkit().getRegistryLocation());
    }

    public boolean isRegistryAvailable() {
        return registry.isRegistryAvailable();
    }

    public ComponentDescription getComponent(RegistryQuery query) {
        return registry.getComponent(query);
    }

    public void registerComponent(ComponentDescription cd) {
        registry.registerComponent(cd);
    }

    public void unregisterComponent(ComponentDescription cd) {
        registry.unregisterComponent(cd);
    }

    public void pruneBranch(ComponentDescription cd) {
        registry.pruneBranch(cd);
    }
}
