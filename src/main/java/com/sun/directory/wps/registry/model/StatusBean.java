/*
 * Keeps an install state and a list of installed subcomponents in bean properties, with the list
 * stored as "ID|URL" strings. The insert and delete methods each read the list into a map, change
 * the map and write the whole list back through store, so every change rewrites the property.
 */
package com.sun.directory.wps.registry.model;

import com.sun.directory.wps.registry.enum_.StatusState;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Install status of a connector or an adapter, with the plug-in subcomponents installed for it
 * (subcomponent ID to directory server URL).
 */
public class StatusBean extends CROMBean {

    public StatusState getState() {
        String s = get("state");
        return s == null ? null : StatusState.valueOf(s);
    }

    public void setState(StatusState state) {
        set("state", state);
    }

    public void setRequiresUserLinking(boolean b) {
        set("requiresUserLinking", Boolean.valueOf(b));
    }

    public Map retrieveInstalledSubcomponentInfo() {
        Map m = new TreeMap();
        String[] l = getList("installedSubcomponent");
        for (int i = 0; i < l.length; i++) {
            int bar = l[i].indexOf('|');
            m.put(l[i].substring(0, bar), l[i].substring(bar + 1));
        }
        return m;
    }

    public Set retrieveInstalledSubcomponentIDs() {
        return new LinkedHashSet(retrieveInstalledSubcomponentInfo().keySet());
    }

    public void insertInstalledSubcomponentInfo(String subcomponentID, String dsURL) {
        Map m = retrieveInstalledSubcomponentInfo();
        m.put(subcomponentID, dsURL);
        store(m);
    }

    public void deleteInstalledSubcomponentInfo(String subcomponentID) {
        Map m = retrieveInstalledSubcomponentInfo();
        m.remove(subcomponentID);
        store(m);
    }

    private void store(Map m) {
        String[] l = new String[m.size()];
        int i = 0;
        for (Iterator it = m.entrySet().iterator(); it.hasNext(); i++) {
            Map.Entry e = (Map.Entry) it.next();
            l[i] = e.getKey() + "|" + e.getValue();
        }
        setList("installedSubcomponent", l);
    }
}
