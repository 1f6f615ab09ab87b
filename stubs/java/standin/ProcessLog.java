// Stand-in for the product processes' logging: appends start and heartbeat lines to a log file
// in the log directory the watchdog's command line names, until the process is stopped.
package standin;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

public class ProcessLog {

    private static final long HEARTBEAT_MS = 30000;

    /** Logs to the directory of -Dcom.sun.directory.wps.logging.directory and never returns. */
    public static void run(String name, String[] args) throws IOException, InterruptedException {
        File dir = new File(System.getProperty("com.sun.directory.wps.logging.directory", "."));
        File log = open(dir, name);
        append(log, name + " stand-in started, arguments " + String.join(" ", args));
        while (true) {
            Thread.sleep(HEARTBEAT_MS);
            append(log, name + " stand-in running");
        }
    }

    public static File open(File dir, String name) {
        dir.mkdirs();
        return new File(dir, name + ".log");
    }

    public static void append(File log, String line) throws IOException {
        FileWriter w = new FileWriter(log, true);
        try {
            w.write(new Date() + " " + line + "\n");
        } finally {
            w.close();
        }
    }
}
