package com.sun.directory.wps.util;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Properties with dotted keys organised in sections: the section "a.b" holds every key
 * "a.b.x", seen as "x". Values may refer to symbols written $NAME$, which substituteSymbols
 * replaces.
 */
public class StructuredProperties extends Properties {

    private static final Pattern SYMBOL = Pattern.compile("\\$[^$\\s]+\\$");
    private static final int MAX_SUBSTITUTION_ROUNDS = 20;

    public StructuredProperties() {
    }

    /** Copies every key of the bundle. */
    public StructuredProperties(ResourceBundle bundle) {
        for (Enumeration e = bundle.getKeys(); e.hasMoreElements();) {
            String key = (String) e.nextElement();
            Object value = bundle.getObject(key);
            if (value != null) {
                put(key, value.toString());
            }
        }
    }

    /** Returns the value of key as a String, or null if there is none. */
    public String getStringProperty(String key) {
        Object value = get(key);
        return value == null ? null : value.toString();
    }

    /** Returns the keys under "prefix." with that prefix removed. */
    public StructuredProperties getSection(String prefix) {
        String start = prefix.endsWith(".") ? prefix : prefix + ".";
        StructuredProperties section = new StructuredProperties();
        for (Iterator it = entrySet().iterator(); it.hasNext();) {
            Map.Entry e = (Map.Entry) it.next();
            String key = e.getKey().toString();
            if (key.startsWith(start) && key.length() > start.length()) {
                section.put(key.substring(start.length()), e.getValue());
            }
        }
        return section;
    }

    /**
     * Returns a copy where every $NAME$ in a value whose key "$NAME$" is in symbols is replaced by
     * that symbol's value; symbols may themselves contain symbols. Unknown symbols are kept.
     */
    public StructuredProperties substituteSymbols(Properties symbols) {
        StructuredProperties result = new StructuredProperties();
        for (Iterator it = entrySet().iterator(); it.hasNext();) {
            Map.Entry e = (Map.Entry) it.next();
            Object value = e.getValue();
            if (value instanceof String) {
                value = substitute((String) value, symbols);
            }
            result.put(e.getKey(), value);
        }
        return result;
    }

    private static String substitute(String value, Properties symbols) {
        for (int round = 0; round < MAX_SUBSTITUTION_ROUNDS; round++) {
            Matcher m = SYMBOL.matcher(value);
            StringBuffer sb = new StringBuffer();
            boolean changed = false;
            while (m.find()) {
                Object sym = symbols.get(m.group());
                String replacement = sym == null ? m.group() : sym.toString();
                changed |= sym != null;
                m.appendReplacement(sb, Matcher.quoteReplacement(replacement));
            }
            m.appendTail(sb);
            value = sb.toString();
            if (!changed) {
                break;
            }
        }
        return value;
    }
}
