// Stand-in for the product's System Manager process (started by the watchdog): it only writes
// its log, so the installer's validation sees it running.
package com.sun.directory.wps.manager;

import standin.ProcessLog;

public class SystemManager {
    public static void main(String[] args) throws Exception {
        ProcessLog.run("SystemManager", args);
    }
}
