/*
 * Holds two strings fixed at construction. Either may be null, and toString then prints it as
 * "null", so ("a", null) gives (a, null).
 */
package com.sun.directory.wps.setup.util;

/**
 * An immutable pair of strings.
 */
public class StringPair {

    private final String first;
    private final String second;

    public StringPair(String first, String second) {
        this.first = first;
        this.second = second;
    }

    public String getFirst() {
        return first;
    }

    public String getSecond() {
        return second;
    }

    public String toString() {
        return "(" + first + ", " + second + ")";
    }
}
