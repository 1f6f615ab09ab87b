// Stand-in for the product's Central Logger process (started by the watchdog with its ID): it
// writes its local log and the central log (logs/central under -DPSWHOME, the configuration root).
package com.sun.directory.wps.centrallogger;

import java.io.File;

import standin.ProcessLog;

public class CentralLoggerManager {
    public static void main(String[] args) throws Exception {
        String home = System.getProperty("PSWHOME", ".");
        File central = ProcessLog.open(new File(home, "logs/central"), "central");
        ProcessLog.append(central, "central log opened by " + (args.length > 0 ? args[0] : ""));
        ProcessLog.run("CentralLogger", args);
    }
}
