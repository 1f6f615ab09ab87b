package com.sun.directory.wps.registry.model;

/**
 * Part of a synchronization user list: the location (base DN) synchronised in one directory
 * source, named by the source's ID.
 */
public class SyncScopeDefinitionSetBean extends CROMBean {

    public String getLocation() {
        return get("location");
    }

    public String getDirectorySourceID() {
        return get("directorySourceID");
    }

    /** The directory source of the configuration that this set names, or null. */
    public DirectorySourceBean getDirectorySourceParent() {
        CROMBean root = this;
        while (root.getParent() != null) {
            root = root.getParent();
        }
        if (root instanceof ActiveConfigurationBean) {
            ConnectorBean[] conns = ((ActiveConfigurationBean) root).getConnectorArray();
            for (int i = 0; i < conns.length; i++) {
                AdapterBean[] adapters = conns[i].getAdapterArray();
                for (int j = 0; j < adapters.length; j++) {
                    DirectorySourceBean ds = adapters[j].getDirectorySource();
                    if (ds != null && ds.getId() != null
                            && ds.getId().equalsIgnoreCase(getDirectorySourceID())) {
                        return ds;
                    }
                }
            }
        }
        return null;
    }
}
