package com.sun.directory.wps.util;

import java.util.Base64;

import com.sun.directory.wps.install.Version;

/**
 * Small common helpers.
 */
public class Utils {

    /** The lowest Java version the product runs on. */
    public static final String MIN_JAVA_VERSION_STRING = "1.5.0";

    private Utils() {
    }

    /** Base64 (RFC 2045 alphabet, no line breaks) of bytes. */
    public static String base64EncodeToString(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }

    /**
     * The build number, taken from the "build id:" part of the product version, or null if the
     * version names none.
     */
    public static String getBuildNumber() {
        String version = Version.getVersion();
        String tag = "build id:";
        int i = version.indexOf(tag);
        if (i < 0) {
            return null;
        }
        int start = i + tag.length();
        int end = start;
        while (end < version.length() && !Character.isWhitespace(version.charAt(end))
                && version.charAt(end) != ')') {
            end++;
        }
        return end > start ? version.substring(start, end) : null;
    }

    /**
     * True if version is at least minVersion. Versions are compared number by number
     * ("1.4.2_05" is 1,4,2,5; "17.0.15" is 17,0,15); missing numbers count as 0 and
     * non-numeric text after a number is ignored.
     */
    public static boolean javaVersionGreaterThanOrEqual(String minVersion, String version) {
        int[] min = parseVersion(minVersion);
        int[] ver = parseVersion(version);
        for (int i = 0; i < Math.max(min.length, ver.length); i++) {
            int a = i < min.length ? min[i] : 0;
            int b = i < ver.length ? ver[i] : 0;
            if (a != b) {
                return b > a;
            }
        }
        return true;
    }

    private static int[] parseVersion(String version) {
        String[] parts = version.trim().split("[._\\-+]");
        int[] result = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            int end = 0;
            while (end < parts[i].length() && Character.isDigit(parts[i].charAt(end))) {
                end++;
            }
            result[i] = end == 0 ? 0 : Integer.parseInt(parts[i].substring(0, end));
        }
        return result;
    }
}
