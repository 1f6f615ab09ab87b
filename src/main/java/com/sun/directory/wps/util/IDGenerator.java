package com.sun.directory.wps.util;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Generates IDs that are unique within this process and, being based on the clock at start-up,
 * differ from those of earlier runs.
 */
public class IDGenerator {

    private static final AtomicLong counter = new AtomicLong(System.currentTimeMillis());

    private IDGenerator() {
    }

    /** Returns prefix followed by a number never returned before in this process. */
    public static String getUniqueID(String prefix) {
        return (prefix == null ? "" : prefix) + counter.incrementAndGet();
    }
}
