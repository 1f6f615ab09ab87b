package com.sun.directory.wps.config;

import com.sun.directory.wps.error.ErrorID;
import com.sun.directory.wps.error.WPSyncException;
import com.sun.directory.wps.xml.BasicElement;

import java.io.File;
import java.nio.file.Files;

/**
 * Reads configuration objects kept as XML files (the form Parameters.toXMLString writes).
 */
public class XMLFileAccessHandler extends FileBasedAccessHandler {

    /**
     * @param root the directory holding the files
     * @param elementDefinitions the name of the element definitions the objects follow; the
     * files name their own classes, so it is not needed to read them
     */
    public XMLFileAccessHandler(String root, String elementDefinitions) {
        super(root);
    }

    public BasicElement readConfigObject(String configPath) throws WPSyncException {
        File f = getConfigFile(configPath);
        try {
            return Parameters.fromXMLString(new String(Files.readAllBytes(f.toPath()), "UTF-8"));
        } catch (Exception e) {
            throw new WPSyncException(ErrorID.REG_TEMPLATE_FILE_READ_ERROR,
                    new String[] {f.getPath()}, e);
        }
    }
}
