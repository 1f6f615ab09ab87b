/*
 * Reports whether any of four named components is recorded in the product registry.
 * isIdSyncInProductRegistry asks isComponentInProductRegistry about each name, and each of those
 * calls opens the registry again through getProductRegistry. getProductRegistry finds the registry
 * file through the platform toolkit and throws IllegalAccessException when the file is absent. A
 * registry that exists but reports itself unavailable counts as "not found", not as an error.
 */
package com.sun.directory.wps.setup.util;

import com.sun.wizards.core.ArchiveReader;
import com.sun.wizards.core.PlatformToolkit;
import com.sun.wizards.core.SystemInterface;
import com.sun.wizards.registry.ComponentDescription;
import com.sun.wizards.registry.XmlRegistry;
import com.sun.wizards.services.RegistryQuery;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Class with static utility methods for finding product registry information.
 */
public class ProductRegistryUtilities {

    /* Product registry components that make up IDSync */
    private static final String IDSYNC_COMPONENT = "Sun Java(TM) System Identity Synchronization for Windows Core";
    private static final String IDSYNC_CONNECTOR = "Sun Java(TM) System Identity Synchronization for Windows Connector";
    private static final String IDSYNC_DS_SUBCOMPONENT = "Sun Java(TM) System Identity Synchronization for Windows Directory Server Subcomponent";
    private static final String NT_CONNECTOR = "Sun Java(TM) System Identity Synchronization for Windows NT Connector and Subcomponents";

    public ProductRegistryUtilities() {
    }
    
    /**
     * Checks in the product registry to see if IDSync has been installed.
     * @return true if IDSync has been installed
     */
    public static boolean isIdSyncInProductRegistry() throws IllegalAccessException {
        
        // The checks stop at the first match, so a registry holding only the core component costs
        // one lookup. A missing registry file throws on the first call, before any other name is
        // tried.
        return isComponentInProductRegistry(IDSYNC_COMPONENT)
            || isComponentInProductRegistry(IDSYNC_CONNECTOR)
            || isComponentInProductRegistry(IDSYNC_DS_SUBCOMPONENT)
            || isComponentInProductRegistry(NT_CONNECTOR)
            ;
    }
    
    /**
     * Checks if the named component exists in the product registry.
     */
    public static boolean isComponentInProductRegistry(String name) throws IllegalAccessException {
        
        boolean found = false;
        
        XmlRegistry registry = getProductRegistry();
        // An unavailable registry leaves found false, so callers cannot tell it apart from an
        // absent component.
        if (registry.isRegistryAvailable()) {
            
            RegistryQuery query = new RegistryQuery();
            query.setUniqueName(name);
            // The lookup uses the unique name only. A null result means no such component.
            ComponentDescription cd = registry.getComponent(query);
            if (cd != null) {
                found = true;
            }
        }
        
        return found;
    }
    
    /**
     * Get the product registry
     */
    private static XmlRegistry getProductRegistry() throws IllegalAccessException {
        
        XmlRegistry registry = null;
        
        // The shared system interface from ArchiveReader is used when set; otherwise a fresh one
        // is built here.
        SystemInterface si = ArchiveReader.systemInterface;
        if (si == null) {
            si = new SystemInterface();
        }
        PlatformToolkit toolkit = si.getPlatformToolkit();
        // attach is called before the registry location is read from the toolkit.
        toolkit.attach();
        
        // The location is prefixed with the file separator, so it resolves from the root;
        // "var/reg.xml" becomes "/var/reg.xml" on Unix.
        File productRegistry = new File(File.separator + toolkit.getRegistryLocation());
        
        if (productRegistry.exists()) {
            registry = new XmlRegistry(productRegistry.getAbsolutePath());
            if (registry == null) {
                throw new IllegalAccessException("Error creating product registry from " + productRegistry);
            }
        } else {
            IllegalAccessException e = new IllegalAccessException("Product registry not found: " + toolkit.getRegistryLocation());
            // The FileNotFoundException cause carries the absolute path that was tried.
            e.initCause(new FileNotFoundException(productRegistry.getAbsolutePath()));
            throw e;
        }
        return registry;
    }
}
