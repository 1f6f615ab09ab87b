// Stand-in for the product's watchdog: starts every process of the watch list
// (CONFIG_ROOT/resources/WatchList.properties, the format WatchListProperties writes) and
// restarts one that has exited, checking each after its delay and then every interval.
package standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** usage: Watchdog CONFIG_ROOT   (runs until killed; stops its processes on exit) */
public class Watchdog {

    private static final Pattern NAME_KEY = Pattern.compile("process\\.name\\[(\\d+)\\]");
    private static final List<Process> running = new ArrayList<Process>();
    private static File log;

    public static void main(String[] args) throws Exception {
        File configRoot = new File(args[0]);
        File logDir = new File(configRoot, "logs/watchdog");
        log = ProcessLog.open(logDir, "watchdog");
        Properties list = new Properties();
        FileInputStream in = new FileInputStream(new File(configRoot, "resources/WatchList.properties"));
        try {
            list.load(in);
        } finally {
            in.close();
        }
        Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run() {
                synchronized (running) {
                    for (Process p : running) {
                        p.destroy();
                    }
                }
            }
        });
        for (String key : list.stringPropertyNames()) {
            Matcher m = NAME_KEY.matcher(key);
            if (m.matches()) {
                String i = m.group(1);
                watch(list.getProperty(key), list.getProperty("process.command[" + i + "]", ""),
                      number(list.getProperty("process.delay[" + i + "]")),
                      number(list.getProperty("process.interval[" + i + "]")), logDir);
            }
        }
        ProcessLog.append(log, "watchdog started with " + list.size() / 4 + " processes");
        Thread.currentThread().join();
    }

    private static long number(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return 60000;
        }
    }

    private static void watch(final String name, final String command, final long delay,
                              final long interval, final File logDir) {
        new Thread(name) {
            public void run() {
                try {
                    Process p = launch(name, command, logDir);
                    Thread.sleep(delay);
                    while (true) {
                        if (!p.isAlive()) {
                            ProcessLog.append(log, name + " exited with " + p.exitValue() + ", restarting");
                            p = launch(name, command, logDir);
                        }
                        Thread.sleep(interval);
                    }
                } catch (Exception e) {
                    try {
                        ProcessLog.append(log, name + ": " + e);
                    } catch (IOException ignored) {
                    }
                }
            }
        }.start();
    }

    private static Process launch(String name, String command, File logDir) throws IOException {
        ProcessBuilder pb = new ProcessBuilder(split(command));
        File out = new File(logDir, name.replace(' ', '_') + ".out");
        pb.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.appendTo(out));
        Process p = pb.start();
        synchronized (running) {
            running.add(p);
        }
        ProcessLog.append(log, "started " + name + ": " + command);
        return p;
    }

    /** Splits at blanks; double quotes group a path with blanks and are removed. */
    static List<String> split(String command) {
        List<String> words = new ArrayList<String>();
        StringBuilder w = new StringBuilder();
        boolean quoted = false, any = false;
        for (char c : command.toCharArray()) {
            if (c == '"') {
                quoted = !quoted;
                any = true;
            } else if (Character.isWhitespace(c) && !quoted) {
                if (any) {
                    words.add(w.toString());
                }
                w.setLength(0);
                any = false;
            } else {
                w.append(c);
                any = true;
            }
        }
        if (any) {
            words.add(w.toString());
        }
        return words;
    }
}
