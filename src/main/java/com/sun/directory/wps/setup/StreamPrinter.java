package com.sun.directory.wps.setup;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Thread that reads a stream (e.g. a child process's output or error stream) line by line while
 * the process runs and logs each line, so the process never blocks on a full pipe.
 */
public class StreamPrinter extends Thread {

    private final InputStream in;

    public StreamPrinter(InputStream in) {
        this.in = in;
        setDaemon(true);
    }

    public void run() {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                Log.log(line);
            }
        } catch (IOException e) {
            Log.logExceptionDbg("Error reading process output", e);
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
            }
        }
    }
}
