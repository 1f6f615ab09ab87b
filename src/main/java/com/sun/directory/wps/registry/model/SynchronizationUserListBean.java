/*
 * Keeps a user list's sync scope definition sets in insertion order. addChild collects the sets
 * and hands other child types to the superclass, and getChildren lists the sets after the
 * superclass's children, which fixes their registry index.
 */
package com.sun.directory.wps.registry.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A synchronization user list: the sync scope definition sets it is made of.
 */
public class SynchronizationUserListBean extends CROMBean {

    private final List ssdss = new ArrayList();

    public SyncScopeDefinitionSetBean[] getSyncScopeDefinitionSetArray() {
        return (SyncScopeDefinitionSetBean[]) ssdss.toArray(new SyncScopeDefinitionSetBean[ssdss.size()]);
    }

    public List getChildren() {
        List l = super.getChildren();
        l.addAll(ssdss);
        return l;
    }

    public void addChild(CROMBean child) {
        if (child instanceof SyncScopeDefinitionSetBean) {
            adopt(child);
            ssdss.add(child);
        } else {
            super.addChild(child);
        }
    }
}
