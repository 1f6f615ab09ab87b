package com.sun.directory.wps.setup.images;

import java.net.URL;
import java.util.Hashtable;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;

/**
 *  This class maps a key to load ImageIcon objects. 
 *  Relies on a properties file to map key to file
 */
public class ImageFactory {

    public static final String DATA_SOURCE_DS_16 = "DATA_SOURCE_DS_16";
    public static final String DATA_SOURCE_AD_16 = "DATA_SOURCE_AD_16";
    public static final String DATA_SOURCE_NT_16 = "DATA_SOURCE_NT_16";

    public static final String CORE = "CORE";

    public static final String ERROR_16 = "ERROR_16";
    public static final String INFO_16 = "INFO_16";
    public static final String WARNING_16 = "WARNING_16";

    /**
     * Eagerly created singleton; the private constructor keeps every caller on this one instance
     * and its shared cache.
     */
    private static final ImageFactory instance = new ImageFactory();

    public static ImageFactory getInstance() {
        return instance;
    }

    private final Hashtable cache = new Hashtable();

    protected final ResourceBundle resource =
        ResourceBundle.getBundle("com.sun.directory.wps.setup.images.images");

    private ImageFactory() {
    }

    /**
     *  Get the image associated with the imageKey
     *  @param imageKey The key name used in the image properties file.
     */
    public ImageIcon getImage(String imageKey) {
        // Only icons that loaded are cached, so a key whose file cannot be found is looked up
        // again on every call and yields null.
        ImageIcon image = (ImageIcon) cache.get(imageKey);
        if (image == null) {
            // Keys are prefixed, so ERROR_16 reads the property "image-ERROR_16"; a missing entry
            // makes getString throw MissingResourceException.
            String imageName =
                resource.getString("image-" + imageKey);
            if (imageName != null) {
                // Class.getResource resolves the name relative to this class's package unless it
                // starts with "/".
                URL path =
                    getClass().getResource(imageName);
                if (path != null) {
                    image = new ImageIcon(path);
                    if (image != null) {
                        cache.put(imageKey, image);
                    }
                }
            }
        }
        return image;
    }

}
