package com.sun.directory.wps.setup;

import com.sun.directory.wps.setup.images.ImageFactory;

import javax.swing.Icon;

/**
 * The InstallComponent for the Administration Server.
 */
public class AdminInstallComponent implements InstallComponent {

    /**
     * Starts as true. When false, the selection table greys out this row and refuses edits to its
     * selection cell.
     */
    private boolean manipulatable = true;
    
    /**
     * Retrieve the name of this ComponentSource.
     */
    public String getName() {
        // Returns the same text as getComponentName, so the table label and the component name
        // always match.
        return "Sun Java(TM) System Administration Server";
    }

    /**
     * Retrieve the name of the component.
     */
    public String getComponentName() {
        return "Sun Java(TM) System Administration Server";
    }
    
    /**
     *  Gets a string version of this source's name that can be used in  the console install interace.
     */
    public String getConsoleInteractionDisplayName() {
        // The console prompt lists components by this value, so the console shows the same text as
        // the GUI.
        return getName();
    }

    /**
     * Returns an icon used for representing this source graphically
     */
    public Icon getIcon() {
        // Uses the "CORE" image from the shared ImageFactory.
        return ImageFactory.getInstance().getImage("CORE");
    }

    /**
     * Indicate whether the component is currently able to be manipulated.
     */
    public boolean isCurrentlyManipulatable() {
        return manipulatable;
    }

    /**
     * Set whether this component can currently be manipulated.
     */
    
    public void setCurrentlyManipulatable(boolean manipulatable) {
        this.manipulatable = manipulatable;
    }
}
