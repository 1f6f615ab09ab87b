// Stand-in for the install-wizard framework's terminal display: prints to standard output and
// reads answers from standard input (console mode). It writes to the terminal itself, as the
// installer sends System.out to its log file.
package com.sun.wizards.core;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;

public class TTYDisplay {

    /** The answer that means "go back to the previous panel". */
    public static final String backOption = "<";

    /** The answer that means "leave the wizard". */
    public static final String exitOption = "!";

    private static BufferedReader in = null;
    private static final PrintStream out =
        new PrintStream(new FileOutputStream(FileDescriptor.out), true);
    private static boolean navEnabled = false;

    public static void showNewline() {
        out.println();
    }

    public static void showText(String text) {
        out.println(text);
    }

    public static void print(String text) {
        out.print(text);
        out.flush();
    }

    /** Set by a panel when its questions are done and the navigation prompt may follow. */
    public static void setNavEnabled(boolean enabled) {
        navEnabled = enabled;
    }

    public static boolean isNavEnabled() {
        return navEnabled;
    }

    /** Asks once; an empty answer gives the default (or "" when there is none). */
    public static String queryValue(String prompt, String defaultValue, String help) {
        while (true) {
            String answer = readLine(prompt + (defaultValue != null && defaultValue.length() > 0
                                               ? " [" + defaultValue + "]" : "") + ": ");
            if ("?".equals(answer.trim()) && help != null) {
                showText(help);
                continue;
            }
            if (answer.length() == 0 && defaultValue != null) {
                return defaultValue;
            }
            return answer;
        }
    }

    /** Asks until the answer is one of the allowed values (or the back option). */
    public static String queryValue(String prompt, String defaultValue, String[] allowed,
                                    String help) {
        while (true) {
            String answer = queryValue(prompt, defaultValue, help).trim();
            if (answer.equals(backOption)) {
                return answer;
            }
            for (int i = 0; i < allowed.length; i++) {
                if (allowed[i].equals(answer)) {
                    return answer;
                }
            }
        }
    }

    /** Reads one line; the end of input ends the wizard, since no answer can follow. */
    static synchronized String readLine(String prompt) {
        print(prompt);
        try {
            if (in == null) {
                in = new BufferedReader(new InputStreamReader(System.in));
            }
            String line = in.readLine();
            if (line != null) {
                return line;
            }
        } catch (IOException e) {
            System.err.println(e);
        }
        showNewline();
        System.err.println("End of input: leaving the wizard.");
        System.exit(WizardTreeManager.EXIT_USER);
        return null;
    }
}
