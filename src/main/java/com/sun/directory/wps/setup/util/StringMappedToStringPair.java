/*
 * Holds StringPair values keyed by String in a TreeMap, so keySet, entrySet and getValues all
 * follow the keys' natural order.
 */
package com.sun.directory.wps.setup.util;

import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Just here to capture a common situation...a collection of StringPairs keyed
 * under a String...
 */
public class StringMappedToStringPair {
    private final SortedMap sm;

    public StringMappedToStringPair() {
        sm = new TreeMap();
    }

    public Set entrySet() {
        return sm.entrySet();
    }

    /**
     * Returns null when the key is absent.
     */
    public StringPair get(final String s) {
        return (StringPair) sm.get(s);
    }

    public StringPair[] getValues() {
        final Set ks = sm.entrySet();
        // Values are copied out in sorted key order, so index 0 holds the pair of the smallest
        // key.
        final Map.Entry[] entries = (Map.Entry[]) ks.toArray(new Map.Entry[ks.size()]);

        final StringPair[] sp = new StringPair[ks.size()];
        for (int i = 0; i < entries.length; i++) {
            sp[i] = (StringPair) entries[i].getValue();
        }
        return sp;
    }

    public Set keySet() {
        return sm.keySet();
    }

    public void put(final String key, final String left, final String right) {
        put(key, new StringPair(left, right));
    }

    public void put(final String key, final StringPair sp) {
        // Null keys are ignored, because a naturally ordered TreeMap throws NullPointerException
        // on them.
        if (key != null) {
            sm.put(key, sp);
        }
    }
}
