package com.sun.directory.wps.config;

import java.io.File;

/**
 * Keeps configuration objects as files under a root directory: the object at path "a/B" is the
 * file "a/B.cfg" under the root.
 */
public class FileBasedAccessHandler {

    /** The root, relative to the working directory, that the product's processes run from. */
    public static final String DEFAULT_RELATIVE_ROOT = "resources";

    private final File root;

    public FileBasedAccessHandler(String root) {
        this.root = new File(root);
    }

    public File getConfigFile(String configPath) {
        return new File(root, configPath + ".cfg");
    }

    public boolean configObjectExists(String configPath) {
        return getConfigFile(configPath).isFile();
    }
}
