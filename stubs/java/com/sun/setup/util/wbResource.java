// Stand-in for the install-wizard framework's resource access: the "WPSyncResources" bundle and
// the terminal output of console mode.
package com.sun.setup.util;

import com.sun.wizards.core.TTYDisplay;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class wbResource {

    private static final String KEY_NAME = "WPSync";
    private static final String BUNDLE = KEY_NAME + "Resources";
    private static ResourceBundle bundle = null;
    private static boolean reportNotFound = true;

    public static String getResourceBundleKeyName() {
        return KEY_NAME;
    }

    public static void setReportResourceNotFound(boolean report) {
        reportNotFound = report;
    }

    /** The text of the key; a missing key gives "WPSyncResources:" + key. */
    public static String getString(String key) {
        try {
            return getBundle().getString(key);
        } catch (MissingResourceException e) {
            if (reportNotFound) {
                System.err.println("Resource not found: " + BUNDLE + ":" + key);
            }
            return BUNDLE + ":" + key;
        }
    }

    /** The text of the key with {0}, {1}... filled in by MessageFormat (when there are args). */
    public static String getString(String key, Object[] args) {
        String text = getString(key);
        if (args == null || args.length == 0 || text.startsWith(BUNDLE + ":")) {
            return text;
        }
        return MessageFormat.format(text, args);
    }

    public static void TTYShowText(String text) {
        TTYDisplay.showText(text);
    }

    public static String TTYQueryValue(String prompt) {
        return TTYDisplay.queryValue(prompt, "", null);
    }

    private static synchronized ResourceBundle getBundle() {
        if (bundle == null) {
            bundle = ResourceBundle.getBundle(BUNDLE);
        }
        return bundle;
    }
}
