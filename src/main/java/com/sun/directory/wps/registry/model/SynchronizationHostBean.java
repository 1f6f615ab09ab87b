package com.sun.directory.wps.registry.model;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * A directory host of a directory source: name, ports, SSL option, order of significance
 * (1 = primary), the plug-in subcomponent IDs configured for it and the connector's credentials
 * on it.
 */
public class SynchronizationHostBean extends CROMBean {

    private CredentialsBean credentials = null;

    public String getHostname() {
        return get("hostname");
    }

    public int getPort() {
        return getInt("port", -1);
    }

    public int getSecurePort() {
        return getInt("securePort", -1);
    }

    public boolean getPortSSLOption() {
        return getBoolean("portSSLOption");
    }

    public int getHostOrderOfSignificance() {
        return getInt("hostOrderOfSignificance", 0);
    }

    /** Always at least one element; a null element means no subcomponent ID is assigned yet. */
    public String[] getSubcomponentIDArray() {
        String[] ids = getList("subcomponentID");
        return ids.length == 0 ? new String[] { null } : ids;
    }

    /**
     * Returns the smallest positive number, as a string, that no host of the configuration uses
     * as subcomponent ID and no status lists as installed subcomponent.
     */
    public String findUniqueSubcomponentID() {
        CROMBean root = this;
        while (root.getParent() != null) {
            root = root.getParent();
        }
        Set used = new HashSet();
        collectIDs(root, used);
        int id = 1;
        while (used.contains(Integer.toString(id))) {
            id++;
        }
        return Integer.toString(id);
    }

    private static void collectIDs(CROMBean bean, Set used) {
        if (bean instanceof SynchronizationHostBean) {
            used.addAll(Arrays.asList(((SynchronizationHostBean) bean).getList("subcomponentID")));
        } else if (bean instanceof StatusBean) {
            used.addAll(((StatusBean) bean).retrieveInstalledSubcomponentIDs());
        }
        List children = bean.getChildren();
        for (Iterator it = children.iterator(); it.hasNext();) {
            collectIDs((CROMBean) it.next(), used);
        }
    }

    public CredentialsBean getCredentials() {
        return credentials;
    }

    public void setCredentials(CredentialsBean credentials) {
        adopt(credentials);
        this.credentials = credentials;
    }

    public List getChildren() {
        List l = super.getChildren();
        addIf(l, credentials);
        return l;
    }

    public void addChild(CROMBean child) {
        if (child instanceof CredentialsBean) {
            setCredentials((CredentialsBean) child);
        } else {
            super.addChild(child);
        }
    }

    public String toString() {
        return "SynchronizationHostBean[" + getHostname() + ":" + getPort() + "]";
    }
}
