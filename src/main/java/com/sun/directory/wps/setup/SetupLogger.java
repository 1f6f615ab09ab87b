/*
 * PrintStream that passes each printed value to registered listeners before writing it to the
 * wrapped stream. Listeners live in a static copy-on-write list: add and remove build a new list
 * under the class lock and swap the volatile reference, so notification iterates a snapshot
 * without locking. The print and println overloads convert values with String.valueOf and route
 * them through writeLogEntry.
 */
package com.sun.directory.wps.setup;

import com.sun.directory.wps.logging.LogMessageWriter;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SetupLogger extends PrintStream implements LogMessageWriter {
    /**
     * Shared by all instances and only ever replaced, never changed in place, so an iteration
     * holds a stable snapshot.
     */
    private static volatile List m_listeners = new ArrayList();
    private static List cloneListeners() {
        return new ArrayList(m_listeners);
    }
    public static synchronized void addListener(WriteLogEntryListener listener) {
        if (listener == null) {
            return;
        }
        List localList = cloneListeners();

        // Duplicates are kept: a listener added twice is notified twice, and each remove drops
        // only one occurrence.
        localList.add(listener);
        m_listeners = localList;
    }
    public static synchronized void removeListener(WriteLogEntryListener listener) {
        if (listener == null) {
            return;
        }
        List localList = cloneListeners();
        localList.remove(listener);
        m_listeners = localList;
    }
    private static void notifyWriteLogEntryListeners(String line) {
        // Blank or whitespace-only text, such as a lone space, is not passed to listeners but is
        // still written to the stream.
        if ((line == null) || (line.trim().length() == 0)) {
            return;
        }
        List localRef = m_listeners;
        Iterator iter = localRef.iterator();
        while (iter.hasNext()) {
            ((WriteLogEntryListener) iter.next()).writingLogEntry(line);
        }
    }
    /**
     * All print and println variants come here; println then ends the line with println().
     */
    private synchronized void writeLogEntry(String entry) {
        // Listeners are told before the bytes are written; getBytes uses the platform default
        // charset.
        notifyWriteLogEntryListeners(entry);
        byte[] bytes = entry.getBytes();
        write(bytes, 0, bytes.length);
    }

    public interface WriteLogEntryListener {

        void writingLogEntry(String line);
    }
    public SetupLogger(PrintStream out) {
        // Autoflush is on, so println flushes the wrapped stream.
        super(out, true);
    }
    public void write(byte[] buf, int off, int len) {
        try {
            // Any Throwable from the underlying write is swallowed, so a logging failure does not
            // reach the caller.
            super.write(buf, off, len);
        } catch (Throwable e) {
        }
    }
    public void write(String strLogMessage) {
        byte[] bytes = strLogMessage.getBytes();
        super.write(bytes, 0, bytes.length);
    }
    public void print(boolean b) {
        writeLogEntry(String.valueOf(b));
    }
    public void print(char c) {
        writeLogEntry(String.valueOf(c));
    }
    public void print(int i) {
        writeLogEntry(String.valueOf(i));
    }
    public void print(long l) {
        writeLogEntry(String.valueOf(l));
    }
    public void print(float f) {
        writeLogEntry(String.valueOf(f));
    }
    public void print(double d) {
        writeLogEntry(String.valueOf(d));
    }
    public void print(char s[]) {
        writeLogEntry(String.valueOf(s));
    }
    public void print(String s) {
        writeLogEntry(String.valueOf(s));
    }
    public void print(Object obj) {
        writeLogEntry(String.valueOf(obj));
    }
    public void println(boolean x) {
        writeLogEntry(String.valueOf(x));
        // Listeners get only the value; the line separator written by println() does not pass
        // through writeLogEntry.
        println();
    }
    public void println(char x) {
        writeLogEntry(String.valueOf(x));
        println();
    }
    public void println(int x) {
        writeLogEntry(String.valueOf(x));
        println();
    }
    public void println(long x) {
        writeLogEntry(String.valueOf(x));
        println();
    }
    public void println(float x) {
        writeLogEntry(String.valueOf(x));
        println();
    }
    public void println(double x) {
        writeLogEntry(String.valueOf(x));
        println();
    }
    public void println(char x[]) {
        writeLogEntry(String.valueOf(x));
        println();
    }
    public void println(Object x) {
        writeLogEntry(String.valueOf(x));
        println();
    }
}
