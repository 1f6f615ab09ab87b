package com.sun.directory.wps.registry.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Common part of the registry beans: the bean's scalar properties (name to string value), the
 * encoded properties (kept in clear here; the DAO encrypts them with the deployment password when
 * it writes and decrypts them when it reads), the child beans and the parent bean. The DAO stores
 * every bean as one entry and its children as entries below it.
 */
public abstract class CROMBean {

    private final Map props = new LinkedHashMap();
    private final Map encoded = new LinkedHashMap();
    private final Map sealed = new LinkedHashMap();
    private CROMBean parent = null;
    private String dn = null;

    /** The child beans, in order; the DAO writes them below this bean's entry. */
    public List getChildren() {
        return new ArrayList();
    }

    /** Called by the DAO for every child entry read below this bean's entry. */
    public void addChild(CROMBean child) {
        throw new IllegalArgumentException(getClass().getName() + " has no child "
                + child.getClass().getName());
    }

    public CROMBean getParent() {
        return parent;
    }

    protected void adopt(CROMBean child) {
        if (child != null) {
            child.parent = this;
        }
    }

    /** The DN of the entry this bean was read from or written to, null if none yet. */
    public String getDN() {
        return dn;
    }

    public void setDN(String dn) {
        this.dn = dn;
    }

    /** Plain properties, for the DAO. */
    public Map getProperties() {
        return props;
    }

    /** Encoded properties in clear, for the DAO. */
    public Map getEncodedProperties() {
        return encoded;
    }

    /**
     * Encoded properties as read from the directory when they could not be decoded (the registry
     * was opened without the deployment password); they are written back unchanged.
     */
    public Map getSealedProperties() {
        return sealed;
    }

    protected String get(String name) {
        return (String) props.get(name);
    }

    protected void set(String name, Object value) {
        if (value == null) {
            props.remove(name);
        } else {
            props.put(name, value.toString());
        }
    }

    protected int getInt(String name, int dflt) {
        String v = get(name);
        return v == null ? dflt : Integer.parseInt(v);
    }

    protected boolean getBoolean(String name) {
        return Boolean.valueOf(get(name)).booleanValue();
    }

    /** List properties are stored as name#0, name#1 ... */
    protected String[] getList(String name) {
        List l = new ArrayList();
        for (int i = 0; props.containsKey(name + "#" + i); i++) {
            l.add(props.get(name + "#" + i));
        }
        return (String[]) l.toArray(new String[l.size()]);
    }

    protected void setList(String name, String[] values) {
        for (Iterator it = props.keySet().iterator(); it.hasNext();) {
            if (((String) it.next()).startsWith(name + "#")) {
                it.remove();
            }
        }
        for (int i = 0; values != null && i < values.length; i++) {
            props.put(name + "#" + i, values[i]);
        }
    }

    protected String getEncoded(String name) {
        return (String) encoded.get(name);
    }

    protected void setEncoded(String name, String clear) {
        sealed.remove(name);
        if (clear == null) {
            encoded.remove(name);
        } else {
            encoded.put(name, clear);
        }
    }

    protected static void addIf(List to, CROMBean bean) {
        if (bean != null) {
            to.add(bean);
        }
    }

    public String toString() {
        String name = getClass().getName();
        return name.substring(name.lastIndexOf('.') + 1) + props;
    }
}
