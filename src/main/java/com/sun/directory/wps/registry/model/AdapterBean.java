/*
 * Registry bean for one adapter: scalar settings live in the inherited property map, while its
 * status and directory source are single child beans set through addChild and listed by
 * getChildren.
 */
package com.sun.directory.wps.registry.model;

import java.util.List;

/**
 * The part of a connector that serves one directory source: its ID, status, directory source,
 * adapter server port (-1 when unassigned) and SSL option, and its persistent cache location.
 */
public class AdapterBean extends CROMBean {

    private StatusBean status = null;
    private DirectorySourceBean directorySource = null;

    public String getAdapterID() {
        return get("adapterID");
    }

    public StatusBean getAdapterStatus() {
        return status;
    }

    public DirectorySourceBean getDirectorySource() {
        return directorySource;
    }

    /**
     * Returns null until some bean adopts this adapter, and the cast throws ClassCastException if
     * the parent is not a ConnectorBean.
     */
    public ConnectorBean getConnector() {
        return (ConnectorBean) getParent();
    }

    /**
     * An unset value gives -1; stored text that is not an integer makes Integer.parseInt throw
     * NumberFormatException.
     */
    public int getAdapterServerPort() {
        return getInt("adapterServerPort", -1);
    }

    public void setAdapterServerPort(int port) {
        set("adapterServerPort", Integer.valueOf(port));
    }

    /**
     * False when unset, since Boolean.valueOf(null) is false; only "true" in any letter case gives
     * true.
     */
    public boolean getAdapterServerPortSSLOption() {
        return getBoolean("adapterServerPortSSLOption");
    }

    public String getPersistentCache() {
        return get("persistentCache");
    }

    public List getChildren() {
        List l = super.getChildren();
        addIf(l, status);
        addIf(l, directorySource);
        return l;
    }

    /**
     * A second StatusBean or DirectorySourceBean replaces the first in its field.
     */
    public void addChild(CROMBean child) {
        if (child instanceof StatusBean) {
            adopt(child);
            status = (StatusBean) child;
        } else if (child instanceof DirectorySourceBean) {
            adopt(child);
            directorySource = (DirectorySourceBean) child;
        } else {
            super.addChild(child);
        }
    }

    public String toString() {
        return "AdapterBean[" + getAdapterID() + "]";
    }
}
