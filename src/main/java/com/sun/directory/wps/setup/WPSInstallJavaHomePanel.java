/*
 * Wizard panel that asks for the JAVA_HOME directory in GUI or console mode and accepts only a
 * directory whose java executable passes the version check. The final methods beginDisplay and
 * isDisplayComplete fix the order of steps. The GUI field is filled from the install state when
 * the panel is shown and written back on completion or abort, and then doDisplayComplete validates
 * the stored value. Validation tries the entered directory and then its j2se subdirectory, stores
 * the first that passes, and records in the wizard state whether the chosen java runs a server
 * JVM. The panel is skipped when the install state reports a local installation, except while
 * tests run.
 */
package com.sun.directory.wps.setup;

import com.sun.directory.wps.setup.util.PathManager;
import com.sun.directory.wps.util.Utils;
import com.sun.setup.panels.common.DirectorySelectionPanel;
import com.sun.wizards.awt.FlowLabel;
import com.sun.wizards.awt.HeaderPanel;
import com.sun.wizards.core.Route;
import com.sun.wizards.core.TTYDisplay;
import com.sun.wizards.core.WizardState;
import com.sun.wizards.core.WizardTreeManager;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class WPSInstallJavaHomePanel extends DirectorySelectionPanel
        implements IdSyncInstallPanel {
    /**
     * Final, so subclasses hook in through doBeginDisplay; the GUI is refreshed from the state
     * after that hook runs.
     */
    public final void beginDisplay() {
        super.beginDisplay();
        doBeginDisplay();
        if (isGUIInstall()) {
            // ensure state of gui based on technology
            setGuiFromState();
        }
    }

    /**
     * Supplies a grid-bag text panel; doCreateUI later removes it and builds the real one.
     */
    protected void setTextPanel() {
        textPanel = new JPanel(new GridBagLayout());
    }

    /**
     * Empty hook called from beginDisplay.
     */
    public void doBeginDisplay() {
    }

    public void abortDisplay() {
        // Saves the typed value so it survives an abort.
        if (isGUIInstall())
            setStateFromGui();
        super.abortDisplay();
    }

    public boolean skip() {

        // While tests run the panel is never skipped, so it can always be exercised.
        if (IdSyncInstallPanelBase.runningTests())
            return false;
        if (getState().isIdSyncInstalledLocally()) {
            Log.logDbg("Skipping JAVA_HOME panel - because JAVA_HOME is: "
                    + getState().getJavaHome());
        }
        return super.skip() || getState().isIdSyncInstalledLocally();
    }

    public void createUI() {
        super.createUI();
        if (isGUIInstall()) {
            WizardTreeManager manager = getTreeManager();
            if (manager != null && manager.hasGUI()) {
                doCreateUI();
            }
        }
    }

    private IdSyncState state = null;

    public IdSyncState getState() {
        // Wraps the wizard state once; later calls reuse the same adapter.
        if (state == null)
            state = new IdSyncStateAdapter(getWizardState());
        return state;
    }

    /**
     * Path manager of the install state. @return path manager, or null if
     * the state is not an IdSyncStateAdapter
     */
    public PathManager getPathManager() {
        PathManager pm = null;
        IdSyncState state = getState();
        // Returns null for any state that is not an IdSyncStateAdapter.
        if (state instanceof IdSyncStateAdapter)
            pm = state.getPathManager();
        return pm;
    }

    /**
    *       doCreateUI is only called in GUI scenarios to set up the UI container hierarchy.
    */
    public void doCreateUI() {
        // The old text panel is removed first so the rebuilt one is not added beside it.
        remove(textPanel);
        // retrieve HeaderPanel and set text, if applicable
        HeaderPanel headerPanel = getHeaderPanel();
        if (headerPanel != null) {
            headerPanel.setText(IdSyncInstallPanelBase.getHeaderString(
                    "-Gui-HeaderText", this));
        }

        // instantiate the text panel and set the layout
        textPanel = new JPanel(new GridBagLayout());

        // create and define the constraints of the introductory text label
        int y = 0;
        int x = 0;
        // Row 0 holds the intro text across all columns. Row 1 holds the label, the text field and
        // the browse button; the text field has the only horizontal weight, so it takes any extra
        // width.
        GridBagUtil.constrain(textPanel, new FlowLabel(
                IdSyncInstallPanelBase.getLabelString("-Gui-IntroText",
                        this)), x, y++, GridBagConstraints.REMAINDER, 1, 0.0,
                0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                0, 0, 9, 0);

        // create and define the constraints of the directory selection label
        x = 0;
        dirSelectionLabel = new JLabel(
                IdSyncInstallPanelBase.getPropertyLabelString(
                "-JavaHome", this));
        GridBagUtil.constrain(textPanel, dirSelectionLabel, x++, y, 1, 1, 0.0,
                1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                10, 9, 0, 0);

        // create and define the constraints of the directory selection component
        baseDirectoryField = new JTextField();
        GridBagUtil.constrain(textPanel, baseDirectoryField, x++, y, 1, 1, 1.0,
                1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                9, 9, 0, 0);

        // create a browse button
        browseButton = new JButton(getLabelString("-Gui-BrowseButton"));
        // Browse clicks are delivered to this panel as the action listener.
        browseButton.addActionListener(this);

        GridBagUtil.constrain(textPanel, browseButton, x++, y++,
                GridBagConstraints.REMAINDER, 1, 0.0,
                1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                7, 9, 0, 9);

        // add the text component to the panel
        add(textPanel, BorderLayout.CENTER);
    }

    public void addRuntimeResources(java.util.Vector resourceVector) {
        super.addRuntimeResources(resourceVector);

        // Adds this panel's class name to the runtime resource list after the inherited entries.
        resourceVector.addElement(
                "com.sun.directory.wps.setup.WPSInstallJavaHomePanel");
    }

    /**
     * Stores the GUI value of JAVA_HOME in the state. @return always true.
     */
    public boolean setStateFromGui() {
        // Stores whatever is typed, even an empty string; doDisplayComplete catches a blank value.
        getState().setJavaHome(new File(baseDirectoryField.getText()));
        return true;
    }

    public void setGuiFromState() {
        File javaHome = getState().getJavaHome();
        baseDirectoryField.setText(javaHome != null ? javaHome.toString() : "");
    }

    public void consoleInteraction() {
        Object[] args = new Object[] { getProductName() };

        TTYDisplay.showNewline();
        TTYDisplay.showText(getLabelString("-ConsoleInteraction", args));
        TTYDisplay.showNewline();
        TTYDisplay.setNavEnabled(true);
        File javaHome = getState().getJavaHome();
        // Offers the current JAVA_HOME as the default answer, or an empty string if none is set.
        dirSelection = TTYDisplay.queryValue(getLabelString(
                        "-ConsoleInteraction-DirectorySelectionQuestion"),
                javaHome != null ? javaHome.toString() : "", null);
        if (dirSelection != null)
            dirSelection = dirSelection.trim();
        // The back option navigates back and returns before anything is stored.
        if (dirSelection != null &&
                dirSelection.equals(TTYDisplay.backOption)) {
            dirSelection = null;
            getTreeManager().backButtonPressed();
            return;
        }

        getState().setJavaHome(new File(dirSelection));
    }

    public final boolean isDisplayComplete() {
        // GUI installs copy the field into the state first, so validation sees the latest text.
        if (isGUIInstall() && !setStateFromGui())
            return false;
        return doDisplayComplete();
    }

    public boolean doDisplayComplete() {
        WizardState wizardState = getWizardState();

        File javaHome = getState().getJavaHome();
        // A null, empty or whitespace-only path counts as missing; otherwise the absolute path is
        // used, including in the warning message below.
        dirSelection = (javaHome != null && javaHome.getPath().trim().length() > 0)
                ? javaHome.getAbsolutePath() : null;
        if (dirSelection == null || dirSelection.trim().length() == 0) {
            // no JAVA_HOME given; the message depends on the platform
            String msg = null;
            if (SetupLDAPAccessor.isWindows()) {
                msg = getLabelString("-no-java-home-windows");
            } else {
                msg = getLabelString("-no-java-home-solaris");
            }
            oneButton(getLabelString("-error-title"), msg, 
                getLabelString("-OK-button"));
            return false;
        }
        if (!isWritable(dirSelection)) {
        }
        if (!fileExists(dirSelection)) {
        }
        try {
            // Tries the entered directory, then its j2se subdirectory. For example, if /opt/java
            // fails the version check and /opt/java/j2se passes, the latter is returned and
            // stored.
            File validJavaHome = findValidJavaHome(javaHome);

            if (validJavaHome == null) {
                oneButton(getLabelString("-error-title"),
                        getLabelString("-java-home-installed",
                        new String[] { Utils.MIN_JAVA_VERSION_STRING }),
                        getLabelString("-OK-button"));
                return false;
            }

            // The chosen home is stored before the executable lookup below, which goes through the
            // state's path manager.
            getState().setJavaHome(validJavaHome);
            File javaExec = getPathManager().getJavaExe();

            if (!SetupLDAPAccessor.validateJavaServerVersion(javaExec)) {
                oneButton(getLabelString("-info-title"),
                        getLabelString("-warning-not-server-java-home",
                        new String[] { dirSelection }),
                        getLabelString("-OK-button"));
                // A non-server JVM only triggers an information message; the panel still completes
                // and records SERVER_JVM_NOT_USED.
                wizardState.setData("SERVER_JVM", "SERVER_JVM_NOT_USED");
            } else {
                wizardState.setData("SERVER_JVM", "SERVER_JVM_USED");
            }
            return true;
        } catch (FileNotFoundException fne) {
            // Reached when the executable lookup or the version check reports a missing file.
            oneButton(getLabelString("-error-title"),
                    getLabelString("-no-jvm-found",
                    new String[] { Utils.MIN_JAVA_VERSION_STRING }),
                    getLabelString("-OK-button"));
            return false;
        }

    }

    public String getHelp() {
        String javaVersion = Utils.MIN_JAVA_VERSION_STRING;
        // The minimum Java version is inserted into the help text.
        return getLabelString("-install-Gui-OnlineHelp",
                new String[] { javaVersion });
    }

    public WPSInstallJavaHomePanel() {
        super();
    }

    public WPSInstallJavaHomePanel(WizardState wizardState,
            String resourceName) {
        super(wizardState, resourceName);
    }

    public WPSInstallJavaHomePanel(String name, Route route,
            WizardTreeManager wizardManager) {
        super(name, route, wizardManager);
    }

    public JPanel getPanel() {
        return this;
    }

    private void oneButton(String intro, String message, String buttonText) {
        IdSyncInstallPanelBase.oneButton(
                getTreeManager(), intro, message, buttonText);
    }

    private PathManager getPathMangerForJavaHome(File javaHome) {
        // Builds a separate PathManager with only $JAVA_HOME$ set, so candidates are checked
        // without changing the install state.
        Properties pmProps = new Properties();
        pmProps.setProperty("$JAVA_HOME$",
                javaHome.getAbsolutePath());
        return new PathManager(pmProps);
    }

    /**
     * Checks whether the java executable under the given JAVA_HOME has a
     * valid version.
     */
    private boolean isJavaHomeValid(File javaHome) {
        PathManager pm = getPathMangerForJavaHome(javaHome);
        boolean isValid = true;
        try {
            if (!SetupLDAPAccessor.isJavaVersionValid(pm.getJavaExe())) {
                isValid = false;
            }
        } catch (FileNotFoundException e) {
            Log.logExceptionDbg("Could not check java version", e);
            isValid = false;
        }
        return isValid;
    }

    /**
     * Subdirectories of a suggested JAVA_HOME that are also searched for
     * a java installation.
     */
    private static String[] POTENTIAL_JAVA_SUBDIRECTORIES =
            new String[] { "j2se" };

    private File[] getPotentialJavaHomes(File suggestedJavaHome) {
        // build a list of potential dirs
        List javaHomes = new Vector();
        // The suggested directory goes first, so it wins whenever it is valid; for example,
        // /opt/java gives [/opt/java, /opt/java/j2se].
        javaHomes.add(suggestedJavaHome);
        for (int i = 0; i < POTENTIAL_JAVA_SUBDIRECTORIES.length; i++) {
            File potentialJavaHome =
                    new File(suggestedJavaHome, POTENTIAL_JAVA_SUBDIRECTORIES[i]);
            javaHomes.add(potentialJavaHome);
        }
        Log.logDbg("Potential JAVA_HOME values based on "+suggestedJavaHome+
                " are "+javaHomes);
        return (File[]) javaHomes.toArray(new File[javaHomes.size()]);
    }

    /**
     * This will attempt to find a valid java directory by checking versions,
     * returns null if one cannot be found.
     */
    private File findValidJavaHome(File suggestedJavaHome) {
        File[] potentialJavaHomes = getPotentialJavaHomes(suggestedJavaHome);

        // Returns the first candidate that passes, or null if none does.
        for (int i = 0; i < potentialJavaHomes.length; i++) {
            File potentialJavaHome = potentialJavaHomes[i];
            if (isJavaHomeValid(potentialJavaHome)) {
                Log.logDbg("Found a valid JAVA_HOME: "+potentialJavaHome);
                return potentialJavaHome;
            }
        }
        Log.logDbg("Could not find a valid JAVA_HOME under "+
                suggestedJavaHome+". Returning null.");
        return null;
    }

    private String getLabelString(String key) {
        return IdSyncInstallPanelBase.getLabelString(key, this);
    }

    private String getLabelString(String key, Object[] args) {
        return IdSyncInstallPanelBase.getLabelString(key, args, this);
    }
}
