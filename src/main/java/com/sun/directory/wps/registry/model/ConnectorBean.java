/*
 * Holds a connector's settings as bean properties and keeps its typed child beans (status,
 * adapters, MQ topic, adapter-server credentials) in fields. Children come in through addChild,
 * which routes each one by type, and go out through getChildren, which lists them in a fixed
 * order. The LDAP registry DAO stores the i-th listed child under an entry with index i and, when
 * reading, passes the children back to addChild in index order, so adapters keep the order they
 * were written in.
 */
package com.sun.directory.wps.registry.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A connector: its ID, status, adapters, the host its adapter server runs on, its certificate
 * database (location, name, password), its installation information, its MQ topic and the
 * credentials of its adapter server.
 */
public class ConnectorBean extends CROMBean {

    private StatusBean status = null;
    /**
     * Adapters in insertion order; nothing checks for duplicates, so adding the same bean twice
     * lists it twice.
     */
    private final List adapters = new ArrayList();
    private MQTopicBean connectorTopic = null;
    private SAINTCredentialsBean adapterServerCredentials = null;

    public String getConnectorID() {
        return get("connectorID");
    }

    public StatusBean getStatus() {
        return status;
    }

    public void setStatus(StatusBean status) {
        adopt(status);
        this.status = status;
    }

    public AdapterBean[] getAdapterArray() {
        return (AdapterBean[]) adapters.toArray(new AdapterBean[adapters.size()]);
    }

    public String getAdapterServerHost() {
        return get("adapterServerHost");
    }

    public void setAdapterServerHost(String host) {
        set("adapterServerHost", host);
    }

    public String getCertificateDatabaseLocation() {
        return get("certificateDatabaseLocation");
    }

    public void setCertificateDatabaseLocation(String location) {
        set("certificateDatabaseLocation", location);
    }

    public void setCertificateDatabaseName(String name) {
        set("certificateDatabaseName", name);
    }

    public String getAndDecodeCertificateDatabasePassword() {
        return getEncoded("certificateDatabasePassword");
    }

    public void setAndEncodeCertificateDatabasePassword(String password) {
        setEncoded("certificateDatabasePassword", password);
    }

    public String getInstallationInformation() {
        return get("installationInformation");
    }

    public void setInstallationInformation(String info) {
        set("installationInformation", info);
    }

    public MQTopicBean getConnectorTopic() {
        return connectorTopic;
    }

    public SAINTCredentialsBean getAdapterServerCredentials() {
        return adapterServerCredentials;
    }

    /**
     * This order sets each child's entry index in the registry: the superclass's children first,
     * then status, the adapters, the topic and the adapter-server credentials.
     */
    public List getChildren() {
        List l = super.getChildren();
        addIf(l, status);
        l.addAll(adapters);
        addIf(l, connectorTopic);
        addIf(l, adapterServerCredentials);
        return l;
    }

    /**
     * Routes a child by its runtime type. A second StatusBean, MQTopicBean or SAINTCredentialsBean
     * replaces the first one, while AdapterBeans accumulate. A plain CredentialsBean matches none
     * of the checks and goes to super.addChild.
     */
    public void addChild(CROMBean child) {
        adopt(child);
        if (child instanceof StatusBean) {
            status = (StatusBean) child;
        } else if (child instanceof AdapterBean) {
            adapters.add(child);
        } else if (child instanceof MQTopicBean) {
            connectorTopic = (MQTopicBean) child;
        } else if (child instanceof SAINTCredentialsBean) {
            adapterServerCredentials = (SAINTCredentialsBean) child;
        } else {
            super.addChild(child);
        }
    }

    public String toString() {
        return "ConnectorBean[" + getConnectorID() + "]";
    }
}
