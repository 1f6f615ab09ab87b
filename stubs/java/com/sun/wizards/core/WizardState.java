// Stand-in for the install-wizard framework's wizard state: the data shared by all panels and
// listeners, the purpose ("install" or "uninstall") and the progress labels.
package com.sun.wizards.core;

import com.sun.wizards.services.RegistryService;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

public class WizardState {

    private final Map data = new HashMap();
    private final Map progressLabels = new HashMap();
    private String purpose;
    private WizardTreeManager manager = null;
    private RegistryService registryService = null;

    public WizardState(String purpose) {
        this.purpose = purpose;
    }

    public synchronized Object getData(String key) {
        return data.get(key);
    }

    public synchronized void setData(String key, Object value) {
        data.put(key, value);
    }

    public String getPurpose() {
        return purpose;
    }

    public WizardTreeManager getWizardTreeManager() {
        return manager;
    }

    void setWizardTreeManager(WizardTreeManager manager) {
        this.manager = manager;
    }

    public void setProgressLabel(String key, Msg label) {
        progressLabels.put(key, label);
    }

    public Msg getProgressLabel(String key) {
        return (Msg) progressLabels.get(key);
    }

    public synchronized RegistryService getRegistryService() {
        if (registryService == null) {
            registryService = new RegistryService();
        }
        return registryService;
    }

    /** The panels of the wizard, in order. */
    public Vector getChildren() {
        return manager == null ? new Vector() : new Vector(manager.getRoute().getComponents());
    }

    public synchronized String toString() {
        return "purpose=" + purpose + " data=" + new TreeMap(data);
    }
}
