package com.sun.directory.wps.setup;

import com.sun.directory.wps.setup.images.ImageFactory;

import java.io.Serializable;

import javax.swing.Icon;

/**
 * The class represents a single summary message with its type.
 */
public class SummaryMessage implements Serializable {

    /**
    * Constructor
    * @param formattedMessage the already formatted message text
    * @param type one of the class-defined types.
    * @throws IllegalArgumentException if type is not one of the class defined types.
    */
    public SummaryMessage(String formattedMessage, int type){ 
        // Only the three class constants are accepted; the message text itself is not checked and
        // may be null.
        if ( (type != INFO) && ( type != WARNING) && (type != ERROR) ){
            throw new IllegalArgumentException("illegal type value " + type);
        }
        message = formattedMessage; 
        this.type = type;
    }

    /**
     * Returns one of the class-defined types.
     */
    public int getType(){
        return type;
    }

    public String getLocalizedMessage(){
        return message;
    }
    

    /**
     * Returns the image or null
     */
    public Icon getIcon(){
        // The image is looked up by the name from getImageName, so it follows the message type.
        return ImageFactory.getInstance().getImage( getImageName() ); 
    }

    /**
     * Returns the image name for the message type.
     */
    public String getImageName(){
        String iconName = null;
        if (type == INFO){
            iconName = "INFO_16";
        } else if (type == WARNING){
            iconName = "WARNING_16";
        } else {
            iconName = "ERROR_16";
        }
        return iconName;
    }


    /**
     * Gives "[<localized type>] <message>", e.g. "[" + the warning label + "] " + text.
     */
    public String toString(){
        return new StringBuffer()
        .append("[")
        .append(getTypeString(type))
        .append("] ")
        .append( getLocalizedMessage())
        .toString();
    }

    /**
     * Accepts any int; every value other than INFO or WARNING maps to the error label from the
     * "common" resources.
     */
    public static String getTypeString(int type){
        String typeString = null;
        if (type == INFO){
            typeString = IdSyncInstallPanelBase.getLabelString("-info", "common");
        } else if (type == WARNING){
            typeString = IdSyncInstallPanelBase.getLabelString("-warning", "common");
        } else {
            typeString = IdSyncInstallPanelBase.getLabelString("-error", "common");
        }
        return typeString;
    }

    public static final int INFO = 0;
    public static final int WARNING = 1; 
    public static final int ERROR = 2;
    
    // the message
    private String message = null; 
    // one of the INFO,WARNING,ERROR types
    private int type = INFO;
}
