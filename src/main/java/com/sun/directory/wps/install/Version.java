package com.sun.directory.wps.install;

import java.io.PrintStream;

/**
 * Version details come only from the constant below and the running JVM's system properties, so
 * nothing is read from the installed product.
 */
public class Version {

    private static final String isw_version = "6 2009Q1_SP1 (ISW build id:2010.116.1643 built by relmgr)";

   /**
    * Writes three lines in this order: the ISW version, then the Java runtime line, then the VM
    * line.
    */
   public static void print(PrintStream ps) {
        printFullVersion(ps);
        // print the java runtime name and version
        ps.println("Name and Build" +System.getProperty("java.runtime.name")+System.getProperty("java.runtime.version"));
        // print the java vm name, version and mode
        ps.println("Name Build and Mode" +System.getProperty("java.vm.name")+ System.getProperty("java.vm.version")+System.getProperty("java.vm.info"));
    }
    
    /**
     * Print ISW version.
     */
    public static void printFullVersion(PrintStream ps) {
        ps.println("ISW version" +getVersion());
    }

    /**
     * Get ISW version as String
     */
    public static String getVersion() {
        return isw_version;
    }
}
