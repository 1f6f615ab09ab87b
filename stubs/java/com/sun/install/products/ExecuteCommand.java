// Stand-in for the install-wizard framework's command runner: runs a program (a command line
// split at white space, or an argument array), waits for it, and keeps its exit code and, when
// asked, its output (standard output and error, in the order written).
package com.sun.install.products;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.StringTokenizer;

public class ExecuteCommand {

    private final String[] command;
    private boolean collectOutput = false;
    private String output = "";
    private int result = -1;

    public ExecuteCommand(String command) {
        StringTokenizer st = new StringTokenizer(command);
        this.command = new String[st.countTokens()];
        for (int i = 0; i < this.command.length; i++) {
            this.command[i] = st.nextToken();
        }
    }

    public ExecuteCommand(String[] command) {
        this.command = command.clone();
    }

    public void setCollectOutput(boolean collect) {
        collectOutput = collect;
    }

    /**
     * Runs the command to its end. The program gets no input.
     * @throws UncheckedIOException when it cannot be started
     */
    public void execute() {
        ProcessBuilder pb = new ProcessBuilder(command).redirectErrorStream(true);
        if (!collectOutput) {
            pb.redirectOutput(ProcessBuilder.Redirect.DISCARD);
        }
        try {
            Process p = pb.start();
            p.getOutputStream().close();
            if (collectOutput) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                try (InputStream in = p.getInputStream()) {
                    in.transferTo(buf);
                }
                output = buf.toString();
            }
            result = p.waitFor();
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot run " + String.join(" ", command), e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException("Interrupted while running " + command[0], e);
        }
    }

    /** The exit code of the command (-1 before it ran). */
    public int getResult() {
        return result;
    }

    /** Everything the command printed, when output collection was on. */
    public String getAllOutput() {
        return output;
    }
}
