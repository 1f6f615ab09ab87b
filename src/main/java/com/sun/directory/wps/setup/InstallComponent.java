/*
 * Serializable contract for an install component: two names, an icon, a console display name and a
 * settable manipulatable flag.
 */
package com.sun.directory.wps.setup;

import java.io.Serializable;

import javax.swing.Icon;

public interface InstallComponent
            extends Serializable {

    public String getName();

    public String getComponentName();

    public Icon getIcon();

    public String getConsoleInteractionDisplayName();

    public boolean isCurrentlyManipulatable();

    public void setCurrentlyManipulatable(boolean manipulatable);
}
