/*
 * Presents the directory server plug-in as an install component. Its names and icon are fixed, and
 * it holds the connection details of the target directory server (host, port, secure flag, user,
 * password, server root), which callers fill in through setters. Every field starts unset except
 * the manipulatable flag.
 */
package com.sun.directory.wps.setup;

import java.io.File;

import javax.swing.Icon;

import com.sun.directory.wps.setup.images.ImageFactory;

/**
 * The directory server plug-in (subcomponent) as an install component, holding the connection
 * details of the directory server it is installed in.
 */
public class DsPluginInstallComponent implements InstallComponent {

    /**
     * Starts true, so the component can be changed until setCurrentlyManipulatable(false) is
     * called.
     */
    private boolean manipulatable = true;
    private String host;
    /**
     * Boxed, so it stays null until setPort is called; callers must check for null before
     * unboxing.
     */
    private Integer port;
    private boolean securePort;
    private String user;
    private String password;
    private File serverRoot;

    public DsPluginInstallComponent() {
    }

    public String getName() {
        return "Directory Server Plugin";
    }

    /**
     * The long name is the product's full name from WPSInstallConstants followed by the same label
     * that getName returns.
     */
    public String getComponentName() {
        return WPSInstallConstants.FULL_PRODUCT_NAME + " Directory Server Plugin";
    }

    /**
     * Console interaction shows the short name from getName.
     */
    public String getConsoleInteractionDisplayName() {
        return getName();
    }

    public Icon getIcon() {
        return ImageFactory.getInstance().getImage(ImageFactory.DATA_SOURCE_DS_16);
    }

    public boolean isCurrentlyManipulatable() {
        return manipulatable;
    }

    public void setCurrentlyManipulatable(boolean manip) {
        manipulatable = manip;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public Integer getPort() {
        return port;
    }

    public void setPort(Integer port) {
        this.port = port;
    }

    public boolean isSecurePort() {
        return securePort;
    }

    public void setSecurePort(boolean securePort) {
        this.securePort = securePort;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setServerRoot(File serverRoot) {
        this.serverRoot = serverRoot;
    }
}
