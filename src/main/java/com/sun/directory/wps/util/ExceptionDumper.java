package com.sun.directory.wps.util;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Turns exception stack traces into text.
 */
public class ExceptionDumper {

    private ExceptionDumper() {
    }

    /** Returns the stack trace of t (with its causes) as printed by printStackTrace. */
    public static String getStackTrace(Throwable t) {
        if (t == null) {
            return "";
        }
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        t.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }
}
