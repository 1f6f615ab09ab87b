package com.sun.directory.wps.setup;

import javax.swing.Icon;

import com.sun.directory.wps.setup.images.ImageFactory;

/**
 * 
 * Represents a standard installation component
 *
 */
public class CoreInstallComponent implements InstallComponent
{
    /**
     * True until setCurrentlyManipulatable changes it.
     */
    private boolean manipulatable = true;
    
    /**
     * Creates a new instance of CoreInstallComponent
     */
    public CoreInstallComponent() {
    }
    
    /**
     * Returns the name of this installation product.
     */
    public String getName() 
    {
        // Also used as the console display name.
        return "Core";
    }

    /**
     * Returns the full name of this installation product.
     */
    public String getComponentName() 
    {
        return "Sun Java(TM) System Identity Synchronization for Windows Core";
    }
    
    /**
     * This returns the name of the product suitable for display
     */
    public String getConsoleInteractionDisplayName()
    {
        return getName();
    }
    
    /**
     * Returns an icon associated with the install product
     */
    public Icon getIcon() 
    {
        // The icon key is "CORE" in upper case, not the value of getName.
        return ImageFactory.getInstance().getImage("CORE");
    }
    
    /**
     * Returns whether this component can currently be manipulated.
     */
    public boolean isCurrentlyManipulatable() 
    {
        return manipulatable;
    }
    
    public void setCurrentlyManipulatable( boolean manip ) 
    {
        manipulatable = manip;
    }
}
