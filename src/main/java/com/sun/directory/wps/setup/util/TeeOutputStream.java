/*
 * Sends every write, flush and close to each wrapped stream in array order. If a stream throws,
 * the loop stops, so the streams after it miss that call.
 */
package com.sun.directory.wps.setup.util;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes everything to several output streams, in order.
 */
public class TeeOutputStream extends OutputStream {

    private final OutputStream[] outs;

    /**
     * Cloning the array keeps later changes to the caller's array out of the target list; the
     * streams themselves are shared.
     */
    public TeeOutputStream(OutputStream[] outs) {
        this.outs = outs.clone();
    }

    public void write(int b) throws IOException {
        for (int i = 0; i < outs.length; i++) {
            outs[i].write(b);
        }
    }

    public void write(byte[] b, int off, int len) throws IOException {
        for (int i = 0; i < outs.length; i++) {
            outs[i].write(b, off, len);
        }
    }

    public void flush() throws IOException {
        for (int i = 0; i < outs.length; i++) {
            outs[i].flush();
        }
    }

    public void close() throws IOException {
        for (int i = 0; i < outs.length; i++) {
            outs[i].close();
        }
    }
}
