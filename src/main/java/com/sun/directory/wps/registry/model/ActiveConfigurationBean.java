/*
 * Holds the deployment's connectors and synchronization user lists as two ordered child lists,
 * beside its unique name property.
 */
package com.sun.directory.wps.registry.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The active configuration of the deployment: its connectors and synchronization user lists.
 */
public class ActiveConfigurationBean extends CROMBean {

    private final List connectors = new ArrayList();
    private final List suls = new ArrayList();

    public String getUniqueName() {
        return get("uniqueName");
    }

    public void setUniqueName(String name) {
        set("uniqueName", name);
    }

    /**
     * toArray fills a new array, so changing the returned array does not change the bean's list.
     */
    public ConnectorBean[] getConnectorArray() {
        return (ConnectorBean[]) connectors.toArray(new ConnectorBean[connectors.size()]);
    }

    public SynchronizationUserListBean[] getSynchronizationUserListArray() {
        return (SynchronizationUserListBean[]) suls.toArray(new SynchronizationUserListBean[suls.size()]);
    }

    /**
     * Children come out as the superclass's, then every connector, then every list, the order in
     * which the DAO writes them.
     */
    public List getChildren() {
        List l = super.getChildren();
        l.addAll(connectors);
        l.addAll(suls);
        return l;
    }

    /**
     * Any other child type falls through to CROMBean.addChild, which throws
     * IllegalArgumentException.
     */
    public void addChild(CROMBean child) {
        if (child instanceof ConnectorBean) {
            adopt(child);
            connectors.add(child);
        } else if (child instanceof SynchronizationUserListBean) {
            adopt(child);
            suls.add(child);
        } else {
            super.addChild(child);
        }
    }
}
