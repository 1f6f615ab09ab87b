// Stand-in for the product's connector process (started by the watchdog with the connector ID):
// it only writes its log, so the installer's validation sees the connector running.
package com.sun.directory.wps.controller;

import standin.ProcessLog;

public class AgentHarness {
    public static void main(String[] args) throws Exception {
        ProcessLog.run("Connector-" + (args.length > 0 ? args[0] : ""), args);
    }
}
