package com.sun.directory.wps.setup.util;

import com.sun.directory.wps.config.manager.SystemManagerBootParams;
import com.sun.directory.wps.setup.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds a list of watched processes, stored as indexed property groups: process.name[3],
 * process.command[3], process.delay[3] and process.interval[3] all describe one process. Public
 * methods lock on the instance.
 */
public class WatchListProperties {

    /**
     * Defaults in milliseconds. The delay is twice the interval, 120000 ms.
     */
    private static final int DEFAULT_INTERVAL_MS = 60000; // 1 minute
    private static final int DEFAULT_DELAY_MS = 2 * DEFAULT_INTERVAL_MS; // 2 minutes

    private static final String BASE_PROP_NAME = "process.name";
    private static final String BASE_PROP_COMMAND = "process.command";
    private static final String BASE_PROP_DELAY = "process.delay";
    private static final String BASE_PROP_INTERVAL = "process.interval";

    /**
     * Matches any key that ends in bracketed digits and captures the digits, so "process.name[12]"
     * gives 12. The prefix before the brackets is not checked.
     */
    private static final String INDEX_REGEX_1 = ".*\\[(\\d+)\\]";


    private static String indexify(final String str, final int index) {
        return str + "[" + index + "]";
    }

    private static String getNameProp(final int index) {
        return indexify(BASE_PROP_NAME, index);
    }

    private static String getCommandProp(final int index) {
        return indexify(BASE_PROP_COMMAND, index);
    }

    private static String getDelayProp(final int index) {
        return indexify(BASE_PROP_DELAY, index);
    }

    private static String getIntervalProp(final int index) {
        return indexify(BASE_PROP_INTERVAL, index);
    }

    /**
     * The index is kept so that store writes each process back under the index it was loaded with
     * or assigned.
     */
    private static class WatchedProcessInfo {

        private final String name;
        private final String commandLine;
        private final long delayMS;
        private final long intervalMS;
        private final int index;

        /**
         * Constructor
         *
         * @param name The name of the process
         * @param commandLine The cmd line to start the process
         * @param delayMS The # of ms to wait before starting watch
         * @param intervalMS The # of ms between consecutive pings to the process
         * @param index The index that this process appears in in the properties file
         */
        WatchedProcessInfo(
            final String name,
            final String commandLine,
            final long delayMS,
            final long intervalMS,
            final int index) {
            this.name = name;
            this.commandLine = commandLine;
            this.delayMS = delayMS;
            this.intervalMS = intervalMS;
            this.index = index;
        }

        /**
         * Returns the name of the process
         *
         * @return The name of the process
         */
        String getName() {
            return this.name;
        }

        /**
         * Override toString
         */
        public String toString() {
            // Written in properties format so that load can read it back. A blank line separates
            // the groups.
            return getNameProp(this.index) + "=" + escape(this.name) + "\n" +
            getCommandProp(this.index) + "=" + escape(this.commandLine) + "\n" +
            getDelayProp(this.index) + "=" + this.delayMS + "\n" +
            getIntervalProp(this.index) + "=" + this.intervalMS + "\n" + "\n";

        }

    }

    /**
     * Escapes a value the way Properties.load reads it back: backslashes are doubled and
     * characters beyond ASCII become Unicode escapes, so the file reads the same in any charset.
     */
    private static String escape(final String value) {
        StringBuffer escaped = new StringBuffer();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\') {
                escaped.append("\\\\");
            } else if (c > 0x7e) {
                escaped.append(String.format("\\u%04x", (int) c));
            } else {
                escaped.append(c);
            }
        }
        return escaped.toString();
    }

    /**
     * Loads the raw properties from the supplied File
     *
     * @param propsFile The properties file to load from
     *
     * @return The properties that were loaded directly from the file with
     * no interpretation or processing
     *
     * @throws IOException
     */
    private Properties loadRawProperties(
        final File propsFile)
        throws IOException {
        // The stream is closed in finally. A close failure is ignored so it does not replace the
        // load result or load exception.
        InputStream inputStream = null;

        try {
            inputStream = new FileInputStream(propsFile);

            Properties rawProps = new Properties();
            rawProps.load(inputStream);

            return rawProps;

        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    // Do nothing...
                }
            }
        }
    }

    /**
     * Gets the index from the key
     *
     * @param key The key to get the index from
     *
     * @return The index found in the properties key,
     * or null if no number was found.
     */
    private Integer getIndex(final String key) {
        // matches() requires the whole key to fit the pattern. After a match, group 1 always holds
        // digits only.
        Pattern indexRegex = Pattern.compile(INDEX_REGEX_1);
        Matcher indexMatcher = indexRegex.matcher(key);

        if (indexMatcher.matches()) {
            String index = indexMatcher.group(1);
            if (index != null) {
                return new Integer(index);
            }
        }

        return null;
    }

    /**
     * Gets the indices found in the loaded properties object
     *
     * @return A sorted Set of Integer objects representing the indices of
     * the properties loaded.
     */
    private Set getProcessIndices(final Properties props) {
        Set keys = props.keySet();
        // TreeSet keeps the indices ascending, and the four keys of one group collapse into a
        // single index.
        Set indices = new TreeSet();

        Iterator keyIter = keys.iterator();
        while (keyIter.hasNext()) {

            String key = (String)keyIter.next();

            Integer index = getIndex(key);
            if (index != null) {
                indices.add(index);
            } else {
                // Keys without an index are only logged and otherwise ignored.
                Log.logDbg("Failed to get the index from " + key);
            }
        }

        Log.logDbg("Properties contains indices " + indices);

        return indices;
    }

    /**
     * Convenience method.
     *
     * @param strVal The string representation of the property
     * @param defaultVal The default value to use if the strVal is
     * not a readable value.
     *
     * @return The long for strVal, or the default value if it
     * fails to parse.
     */
    private long getLongValue(final String strVal, final long defaultVal) {
        // A null or non-numeric value makes parseLong throw, which falls back to the default.
        try {
            return Long.parseLong(strVal);
        } catch (Throwable t) {
            // Never mind this...
        }
        return defaultVal;
    }

    /**
     * Constructs a new WatchedProcessInfo object
     *
     * @param props The raw properties loaded from disk
     * @param index The index of the process in the raw properties
     *
     * @return The constructed WatchedProcessInfo object
     */
    private WatchedProcessInfo constructProcessInfo(
        final Properties props,
        final int index) {
        // A missing name or command becomes "", and a missing delay or interval uses the default.
        // A lone process.delay[5] still yields an entry with an empty name.
        return new WatchedProcessInfo(
                props.getProperty(getNameProp(index), ""),
                props.getProperty(getCommandProp(index), ""),
                getLongValue(props.getProperty(getDelayProp(index)), DEFAULT_DELAY_MS),
                getLongValue(props.getProperty(getIntervalProp(index)), DEFAULT_INTERVAL_MS),
                index);
    }

    /**
     * Instance data
     */
    private List watchedProcesses = new Vector();

    /**
     * The initial index to use if adding a new process
     */
    private static final int INITIAL_INDEX = 0;
    /**
     * Highest index seen or assigned. New processes get the next index up, so the first process
     * added to an empty list gets 1.
     */
    private int maxIndex = INITIAL_INDEX;

    /**
     * Load method
     */
    public synchronized void load(
        final File watchListFile)
        throws IOException {

        // Load replaces the whole list, so entries added but not stored are discarded.
        watchedProcesses = new Vector();
        maxIndex = INITIAL_INDEX;

        Properties rawProperties = loadRawProperties(watchListFile);

        Set indices = getProcessIndices(rawProperties);

        Iterator indexIter = indices.iterator();
        while (indexIter.hasNext()) {
            int index = ((Integer)indexIter.next()).intValue();
            watchedProcesses.add(constructProcessInfo(rawProperties, index));

            // Indices match only \d+, so they are never negative and maxIndex stays at least 0.
            maxIndex = Math.max(maxIndex, index);
        }

        Log.logDbg("Loaded " + watchListFile.getName() + " which contains\n" + this.toString());
    }

    /**
     * toString method
     */
    public synchronized String toString() {

        String str = "";

        for (int i = 0; i < watchedProcesses.size(); i++) {
            WatchedProcessInfo watchedProcessInfo = (WatchedProcessInfo)watchedProcesses.get(i);
            str += watchedProcessInfo.toString();
        }

        return str;
    }

    /**
     * Store method
     */
    public synchronized void store(
        final File watchListFile)
        throws IOException {

        FileWriter writer = null;

        try {
            // Overwrites the file rather than appending. The header lines are comments that load
            // skips.
            writer = new FileWriter(watchListFile, false);

            writer.write("#\n");
            writer.write("# Copyright 2004 Example Vendor Corp. All rights reserved\n");
            writer.write("# Use is subject to license terms.\n");
            writer.write("#\n");
            writer.write(toString());
        } finally {
            if (writer != null) {
                writer.close();
            }

        }
    }

    /**
     * Gets the names of the processes from the watch list
     *
     * @return An array of the names of the processes that are
     * in the watch list.
     */
    public synchronized String[] getWatchedProcessNames() {

        List watchedProcessNames = new Vector();

        for (int i = 0; i < watchedProcesses.size(); i++) {
            WatchedProcessInfo watchedProcess = (WatchedProcessInfo)watchedProcesses.get(i);
            watchedProcessNames.add(watchedProcess.getName());
        }

        Log.logVerboseDbg("The current list of watched processes is " + watchedProcessNames);

        return (String[])watchedProcessNames.toArray(new String[watchedProcessNames.size()]);
    }

    /**
     * Looks for the processID in the watch list to see if it exists
     *
     * @param processID The id of the process to look for
     *
     * @return True if the process is in the list, false otherwise
     */
    public synchronized boolean isProcessInList(final String processID) {

        // Names must match exactly, including case.
        List processNames = Arrays.asList(getWatchedProcessNames());
        boolean isInWatchList = processNames.contains(processID);

        Log.logVerboseDbg("Process " + processID + " is " + (isInWatchList ? "" : "not ") +
            "in the list of process names: " + processNames);

        return isInWatchList;
    }

    /**
     * Whether the watch list is empty or not.
     */
    public synchronized boolean isEmpty() {
        return getWatchedProcessNames().length == 0;
    }

    /**
     * Add a new watched process using the default delay and interval timing,
     * and using the next available index.
     *
     * @param name The name of the process to add
     * @param commandLine The command line to bring up the process
     */
    public synchronized void addWatchedProcess(final String name, final String commandLine) {
        addWatchedProcess(name, commandLine, DEFAULT_DELAY_MS, DEFAULT_INTERVAL_MS);
    }

    /**
     * Add a new watched process using the supplied delay and interval timing,
     * and using the next available index.
     *
     * @param name The name of the process to add
     * @param commandLine The command line to bring up the process
     * @param delayMS The amount of time to wait before starting to watch the process
     * @param intervalMS The amount of time to wait between pings of the process
     */
    public synchronized void addWatchedProcess(
        final String name,
        final String commandLine,
        final long delayMS,
        final long intervalMS) {

        // Incremented before use. Removal never lowers maxIndex, so indices are not reused before
        // the next load, and load accepts gaps.
        maxIndex++;

        WatchedProcessInfo watchedProcessInfo =
            new WatchedProcessInfo(name, commandLine, delayMS, intervalMS, maxIndex);

        watchedProcesses.add(watchedProcessInfo);

        Log.logDbg("Added a new watched process to the watchlist \n" + watchedProcessInfo);
        Log.logVerboseDbg("Watch list now contains\n" + this);
    }

    /**
     * Remove the process from the list of processed watched based on the processName
     *
     * @param name The name of the process to remove
     */
    public synchronized void removeWatchedProcessByName(final String name) {

        Log.logDbg("Removing process named " + name + " from the watch list.");

        ListIterator iter = watchedProcesses.listIterator();

        while (iter.hasNext()) {
            WatchedProcessInfo watchedProcessInfo = (WatchedProcessInfo)iter.next();
            // Only the first process with this name is removed, and any duplicates stay.
            if (watchedProcessInfo.getName().equals(name)) {
                Log.logDbg("Removing the following process from the watch list \n" + watchedProcessInfo);
                iter.remove();
                break;
            }
        }

        Log.logVerboseDbg("Watch list now contains\n" + this);
    }

    //
    // Debug entry point
    //
    public static void main(String[] args) {
        WatchListProperties watchListProperties = new WatchListProperties();

        try {
            // Each pass adds one entry, stores it and reloads it, so after ten passes the file
            // holds indices 1 to 10.
            for (int i = 0; i < 10; i++) {
                File watchList = new File("WatchList3.properties");
                watchList.createNewFile();

                watchListProperties.addWatchedProcess("System Manager", "Some command line");
                watchListProperties.store(watchList);

                watchListProperties.load(watchList);
            }

            SystemManagerBootParams params = new SystemManagerBootParams();

            System.out.println(params.toXMLString());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
