package com.sun.directory.wps.logging;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * Sends the records of every product logger (children of LoggerName.ROOT_NAME) to one
 * LogMessageWriter, e.g. the installer's log.
 */
public class LogConfig {

    private static Handler handler = null;

    /** Held here so the configured logger is not garbage collected (LogManager keeps weak refs). */
    private static java.util.logging.Logger root = null;

    private LogConfig() {
    }

    /**
     * Routes the product loggers to writer, replacing an earlier writer; with null they
     * write nowhere.
     */
    public static synchronized void initialize(final LogMessageWriter writer) {
        root = java.util.logging.Logger.getLogger(LoggerName.ROOT_NAME);
        if (handler != null) {
            root.removeHandler(handler);
            handler = null;
        }
        root.setUseParentHandlers(false);
        if (writer == null) {
            return;
        }
        handler = new Handler() {
            public void publish(LogRecord record) {
                if (isLoggable(record)) {
                    writer.write(getFormatter().format(record));
                }
            }
            public void flush() {
            }
            public void close() {
            }
        };
        handler.setFormatter(new Formatter() {
            private final SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy:HH:mm:ss");
            public synchronized String format(LogRecord r) {
                return "[" + df.format(new Date(r.getMillis())) + "] " + r.getLevel() + " "
                        + r.getLoggerName() + ": " + formatMessage(r)
                        + System.getProperty("line.separator");
            }
        });
        handler.setLevel(Level.ALL);
        root.addHandler(handler);
    }
}
