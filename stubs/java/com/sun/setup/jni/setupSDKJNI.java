// Stand-in for the install-wizard framework's native console helper (setupSDKJNI), in plain Java
// for Linux: terminal echo is switched with stty on the controlling terminal, and a password is
// read from the console without echo.
package com.sun.setup.jni;

import com.sun.wizards.core.WizardState;

import java.io.ByteArrayOutputStream;
import java.io.Console;
import java.io.File;
import java.io.IOException;

public class setupSDKJNI {

    /** Stops the terminal from echoing typed characters (no effect without a terminal). */
    public void echoOff() {
        stty("-echo");
    }

    /** Makes the terminal echo typed characters again. */
    public void echoOn() {
        stty("echo");
    }

    private static void stty(String mode) {
        File tty = new File("/dev/tty");
        if (System.console() == null || !tty.exists()) {
            return;
        }
        try {
            new ProcessBuilder("stty", mode).redirectInput(tty).start().waitFor();
        } catch (IOException e) {
            System.err.println("stty " + mode + " failed: " + e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Reads one line typed without echo (the prompt is already shown). */
    public String acceptPassword(String prompt, WizardState ws) {
        Console c = System.console();
        if (c != null) {
            char[] pw = c.readPassword();
            return pw == null ? "" : new String(pw);
        }
        // No terminal: read the line from standard input byte by byte, so nothing past it is
        // taken away from the wizard's own reader.
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        try {
            for (int b = System.in.read(); b >= 0 && b != '\n'; b = System.in.read()) {
                if (b != '\r') {
                    line.write(b);
                }
            }
        } catch (IOException e) {
            System.err.println("Cannot read the password: " + e);
        }
        return line.toString();
    }
}
