// Stand-in for the install-wizard framework's platform toolkit: answers for this machine (Linux).
// Its machine-wide stores live in one directory, given by the system property
// com.sun.wizards.platform.dir (default ~/.wizards-platform): the product registry
// (productregistry, see XmlRegistry), a library directory (lib) and a file (registry.properties)
// holding the folder/value store that the code reads and writes on Windows-only paths.
package com.sun.wizards.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.TreeSet;

public class PlatformToolkit {

    public static final String DIR_PROPERTY = "com.sun.wizards.platform.dir";

    private final File dir;

    public PlatformToolkit() {
        String d = System.getProperty(DIR_PROPERTY);
        dir = new File(d != null ? d : System.getProperty("user.home") + "/.wizards-platform");
    }

    /** Opens the toolkit: makes sure the machine directory and its library directory exist. */
    public void attach() {
        new File(dir, "lib").mkdirs();
    }

    /** Closes the toolkit. Nothing stays open between calls: every store is read per call. */
    public void detach() {
    }

    /** Absolute path of the product registry file. */
    public String getRegistryLocation() {
        return new File(dir, "productregistry").getAbsolutePath();
    }

    /** The machine's directory for shared libraries. */
    public String getLibraryDirectory() {
        return new File(dir, "lib").getAbsolutePath();
    }

    /** Value "name" of folder "a\\b" given as "a\\b\\name"; null if absent. */
    public synchronized String getRegistryValue(int root, String key) {
        return load().getProperty("V" + root + ":" + norm(key));
    }

    /** Names of the direct sub-folders of a folder; null if the folder does not exist. */
    public synchronized String[] getRegistryFolders(int root, String folder) {
        Properties p = load();
        String f = "F" + root + ":" + norm(folder);
        if (p.getProperty(f) == null) {
            return null;
        }
        TreeSet<String> names = new TreeSet<>();
        for (String k : p.stringPropertyNames()) {
            if (k.startsWith(f + "\\") && k.indexOf('\\', f.length() + 1) < 0) {
                names.add(k.substring(f.length() + 1));
            }
        }
        return names.toArray(new String[0]);
    }

    /** Creates a folder and the folders above it. */
    public synchronized boolean createRegistryFolder(int root, String folder) {
        Properties p = load();
        String path = norm(folder);
        for (int i = path.indexOf('\\'); i >= 0; i = path.indexOf('\\', i + 1)) {
            p.setProperty("F" + root + ":" + path.substring(0, i), "");
        }
        p.setProperty("F" + root + ":" + path, "");
        return save(p);
    }

    /** Sets value "name" of an existing folder, key given as "folder\\name". */
    public synchronized boolean setRegistryValue(int root, String key, String value) {
        Properties p = load();
        String k = norm(key);
        int i = k.lastIndexOf('\\');
        if (i < 0 || p.getProperty("F" + root + ":" + k.substring(0, i)) == null || value == null) {
            return false;
        }
        p.setProperty("V" + root + ":" + k, value);
        return save(p);
    }

    private static String norm(String key) {
        String k = key;
        while (k.endsWith("\\")) {
            k = k.substring(0, k.length() - 1);
        }
        return k;
    }

    private File store() {
        return new File(dir, "registry.properties");
    }

    private Properties load() {
        Properties p = new Properties();
        if (store().exists()) {
            try (InputStream in = new FileInputStream(store())) {
                p.load(in);
            } catch (IOException e) {
                System.err.println("Cannot read " + store() + ": " + e);
            }
        }
        return p;
    }

    private boolean save(Properties p) {
        dir.mkdirs();
        try (OutputStream out = new FileOutputStream(store())) {
            p.store(out, null);
            return true;
        } catch (IOException e) {
            System.err.println("Cannot write " + store() + ": " + e);
            return false;
        }
    }
}
