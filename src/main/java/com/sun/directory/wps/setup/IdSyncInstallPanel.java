package com.sun.directory.wps.setup;

import com.sun.directory.wps.setup.util.PathManager;
import com.sun.wizards.core.WizardState;

import javax.swing.JPanel;

/**
 * Interface for install panels
 */
public interface IdSyncInstallPanel {

    /**
     * Called when Next is pushed. Extracts values from the UI and places them into the state collection.
     * @return true if successful, false if not. In the event of a false return the Install Panel is
     * responsible for communicating information to the user regarding the error.
     */
    boolean setStateFromGui();

    /**
     * Counterpart of setStateFromGui: moves values from the state collection into the UI.
     */
    void setGuiFromState();

    /**
     *  Exposes privileged behavior during display of an Install Panel. This method is called just prior to an
     * Install Panel being displayed for the first time.
     */
    void doBeginDisplay();

    /**
     *  Exposes privileged behavior during display of an Install Panel.
     * @return true if display is complete.
     */
    boolean doDisplayComplete();

    /**
     * Exposes privileged behavior during creation of an Install Panel.
     */
    void doCreateUI();

    /**
     * The container that createUI fills.
     */
    JPanel getPanel();

    IdSyncState getState();

    PathManager getPathManager();

    /**
     * Creates the UI to house in the getPanel() method.
     */
    void createUI();

    /**
     * This is called the first time this panel is displayed in the sequence.
     * It allows panels to get initial state, if needed which they can't do initially because they
     * know nothing about the state object yet
     */
    void beginDisplay();

    /**
     * Does whatever needs doing after display is called.  Returns true if something was done.
     */
    boolean isDisplayComplete();

    /**
     * Returns true if this panel should be skipped.
     */
    boolean skip();

    /**
    * Returns the descriptive name of the Install Panel. It
    * should be used to provide a unique identity to the Install Panel.
    * @return <b>String</b> containing textual identity name.
    */
    String getName();
    /**
     * Sets the value getName returns. It should stay unique among the install panels.
     */
    void setName(String name);

    /**
     * Gets the Install System state object.
     * @return <b>WizardState</b> object.
     */
    WizardState getWizardState();

    /**
     * Returns a reference to the data value stored in the <code>WizardState</code>'s internal map
     * for the given key.
     * @param key String primary data key. Never a <code>null</code>
     * @return A reference to the stored data or a <code>null</code> reference if not found.
     */
    Object getData(String key);

    /**
     * Sets a data pair into the <code>WizardState</code>'s internal map.
     * @param key String object key. Never a <code>null</code>
     * @param o Any type of Object.
     */
    void setData(String key, Object o);

    /**
     * Returns true if the wizard is running as an installer.
     */
    boolean isInstaller();
}
