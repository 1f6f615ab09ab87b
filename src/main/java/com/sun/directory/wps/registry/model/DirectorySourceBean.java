/*
 * Holds a synchronised directory's properties and host beans, and finds the sync scope definition
 * sets that refer to it by walking up to the root configuration. Hosts come in through addChild
 * and go out through getChildren in insertion order, and the registry DAO numbers and rereads them
 * in that order.
 */
package com.sun.directory.wps.registry.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A synchronised directory: its ID, its hosts and whether trusted certificates are required.
 * The sync scope definition sets of the source are the ones of the configuration's
 * synchronization user lists that name this source.
 */
public class DirectorySourceBean extends CROMBean {

    private final List hosts = new ArrayList();

    public String getId() {
        return get("id");
    }

    public boolean getRequireTrustedCerts() {
        return getBoolean("requireTrustedCerts");
    }

    public SynchronizationHostBean[] getHostArray() {
        return (SynchronizationHostBean[]) hosts.toArray(new SynchronizationHostBean[hosts.size()]);
    }

    /**
     * Casts the parent, so this returns null when there is no parent and throws ClassCastException
     * when the parent is not an AdapterBean.
     */
    public AdapterBean getAdapter() {
        return (AdapterBean) getParent();
    }

    /**
     * Scans every set of every user list of the root and compares IDs ignoring case, so a source
     * with ID "DS1" matches a set naming "ds1". The result is empty when the root is not an
     * ActiveConfigurationBean or this source has no ID.
     */
    public SyncScopeDefinitionSetBean[] getSSDSArray() {
        List l = new ArrayList();
        CROMBean root = this;
        while (root.getParent() != null) {
            root = root.getParent();
        }
        if (root instanceof ActiveConfigurationBean) {
            SynchronizationUserListBean[] suls =
                    ((ActiveConfigurationBean) root).getSynchronizationUserListArray();
            for (int i = 0; i < suls.length; i++) {
                SyncScopeDefinitionSetBean[] ssdss = suls[i].getSyncScopeDefinitionSetArray();
                for (int j = 0; j < ssdss.length; j++) {
                    if (getId() != null && getId().equalsIgnoreCase(ssdss[j].getDirectorySourceID())) {
                        l.add(ssdss[j]);
                    }
                }
            }
        }
        return (SyncScopeDefinitionSetBean[]) l.toArray(new SyncScopeDefinitionSetBean[l.size()]);
    }

    public List getChildren() {
        List l = super.getChildren();
        l.addAll(hosts);
        return l;
    }

    public void addChild(CROMBean child) {
        if (child instanceof SynchronizationHostBean) {
            adopt(child);
            hosts.add(child);
        } else {
            super.addChild(child);
        }
    }

    public String toString() {
        // Uses the runtime class's simple name, so subclasses print as, for example,
        // "NTDirectorySourceBean[id]".
        String name = getClass().getName();
        return name.substring(name.lastIndexOf('.') + 1) + "[" + getId() + "]";
    }
}
