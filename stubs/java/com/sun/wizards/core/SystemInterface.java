// Stand-in for the install-wizard framework's system interface: environment, standard
// directories, the platform toolkit, and the Windows registry calls (passed to the toolkit's
// folder/value store, since this machine has no registry).
package com.sun.wizards.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Properties;

public class SystemInterface {

    private PlatformToolkit toolkit = null;

    public synchronized PlatformToolkit getPlatformToolkit() {
        if (toolkit == null) {
            toolkit = new PlatformToolkit();
        }
        return toolkit;
    }

    public void attach() {
        getPlatformToolkit().attach();
    }

    public String getEnvironmentVariable(String name) {
        return System.getenv(name);
    }

    /** The root under which products are installed by default. */
    public String getStandardInstallDirectory() {
        return java.io.File.separatorChar == '\\' ? "C:\\Program Files" : "/opt";
    }

    public String getTempDirectory() {
        return System.getProperty("java.io.tmpdir");
    }

    public String getRegistryValue(int hive, String key) {
        return getPlatformToolkit().getRegistryValue(hive, key);
    }

    /** Sets the value, creating its folder first. */
    public boolean setRegistryValue(int hive, String key, String value) {
        int i = key.lastIndexOf('\\');
        if (i > 0) {
            getPlatformToolkit().createRegistryFolder(hive, key.substring(0, i));
        }
        return getPlatformToolkit().setRegistryValue(hive, key, value);
    }

    /** Names of the direct sub-folders of the folder. */
    public String[] getRegistryFolders(int hive, String folder) {
        return getPlatformToolkit().getRegistryFolders(hive, folder);
    }

    /**
     * Removes the folder with its values and sub-folders from the toolkit's store
     * (registry.properties in the toolkit directory: "F<hive>:<folder>", "V<hive>:<key>").
     */
    public boolean deleteRegistryFolder(int hive, String folder) {
        String d = System.getProperty(PlatformToolkit.DIR_PROPERTY,
                                      System.getProperty("user.home") + "/.wizards-platform");
        File store = new File(d, "registry.properties");
        Properties p = new Properties();
        try {
            if (store.exists()) {
                try (InputStream in = new FileInputStream(store)) {
                    p.load(in);
                }
            }
            String f = folder.replaceAll("\\\\+$", "");
            for (Iterator it = p.keySet().iterator(); it.hasNext();) {
                String k = ((String) it.next()).substring(1);
                if (k.equals(hive + ":" + f) || k.startsWith(hive + ":" + f + "\\")) {
                    it.remove();
                }
            }
            try (OutputStream out = new FileOutputStream(store)) {
                p.store(out, null);
            }
            return true;
        } catch (IOException e) {
            System.err.println("Cannot update " + store + ": " + e);
            return false;
        }
    }
}
