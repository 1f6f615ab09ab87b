// Stand-in for the install-wizard framework's panel base: a Swing panel with a header, its name,
// the wizard state and tree manager it belongs to, its button mask and its life-cycle hooks,
// which the tree manager calls (createUI, beginDisplay, consoleInteraction, isDisplayComplete,
// abortDisplay, skip).
package com.sun.setup.panels.common;

import com.sun.setup.util.wbResource;
import com.sun.wizards.awt.HeaderPanel;
import com.sun.wizards.core.Route;
import com.sun.wizards.core.WizardState;
import com.sun.wizards.core.WizardTreeManager;
import com.sun.wizards.event.WizardComponentListener;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class SetupSDKPanelBase extends JPanel {

    public static final int BACK_BUTTON = 1;
    public static final int NEXT_BUTTON = 2;
    public static final int EXIT_BUTTON = 4;
    public static final int HELP_BUTTON = 8;

    private WizardState wizardState = null;
    private WizardTreeManager treeManager = null;
    private Route route = null;
    private HeaderPanel headerPanel = null;
    private final Vector listeners = new Vector();
    private Vector runtimeResources = null;

    public SetupSDKPanelBase() {
    }

    public SetupSDKPanelBase(WizardState wizardState, String name) {
        this.wizardState = wizardState;
        setName(name);
    }

    /** Creates the panel as the next step of the route walked by the tree manager. */
    public SetupSDKPanelBase(String name, Route route, WizardTreeManager treeManager) {
        setName(name);
        this.route = route;
        this.treeManager = treeManager;
        this.wizardState = treeManager.getWizardState();
        if (route != null) {
            route.add(this);
        }
    }

    public WizardState getWizardState() {
        return wizardState;
    }

    public WizardTreeManager getTreeManager() {
        if (treeManager == null && wizardState != null) {
            return wizardState.getWizardTreeManager();
        }
        return treeManager;
    }

    public Route getRoute() {
        return route;
    }

    public JFrame getFrame() {
        WizardTreeManager m = getTreeManager();
        return m == null ? null : m.getFrame();
    }

    public HeaderPanel getHeaderPanel() {
        return headerPanel;
    }

    public Object getData(String key) {
        return wizardState.getData(key);
    }

    public void setData(String key, Object value) {
        wizardState.setData(key, value);
    }

    public String getProductName() {
        return wbResource.getString("product-name");
    }

    public boolean isGUIInstall() {
        WizardTreeManager m = getTreeManager();
        return m != null && m.hasGUI();
    }

    public boolean isInstaller() {
        return "install".equals(wizardState.getPurpose());
    }

    public boolean isUninstaller() {
        return "uninstall".equals(wizardState.getPurpose());
    }

    /** True when no panel after this one will be shown. */
    public boolean isLast() {
        return getTreeManager().isLast(this);
    }

    /** The buttons offered while the panel is shown (BACK_BUTTON | NEXT_BUTTON ...). */
    public int getButtonMask() {
        return BACK_BUTTON | NEXT_BUTTON | EXIT_BUTTON | HELP_BUTTON;
    }

    /** Adds a listener told of this panel's life-cycle only. */
    public void addWizardComponentListener(WizardComponentListener l) {
        if (!listeners.contains(l)) {
            listeners.addElement(l);
        }
    }

    public Vector getWizardComponentListeners() {
        return listeners;
    }

    /** Adds the classes this panel needs at run time. */
    public void addRuntimeResources(Vector resourceVector) {
        resourceVector.addElement(SetupSDKPanelBase.class.getName());
        resourceVector.addElement(getClass().getName());
    }

    /** Gathers the run-time resources of the panel once; returns them. */
    public Vector initializeRuntime() {
        if (runtimeResources == null) {
            runtimeResources = new Vector();
            addRuntimeResources(runtimeResources);
        }
        return runtimeResources;
    }

    /** Builds the Swing content: a header on top; subclasses add theirs in the centre. */
    public void createUI() {
        if (isGUIInstall() && headerPanel == null) {
            setLayout(new BorderLayout());
            setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
            headerPanel = new HeaderPanel();
            add(headerPanel, BorderLayout.NORTH);
        }
    }

    /** Called each time before the panel is shown. */
    public void beginDisplay() {
    }

    /** Called when the panel is left without completing it (Back, Exit). */
    public void abortDisplay() {
    }

    /** Asks the panel's questions on the terminal. */
    public void consoleInteraction() {
    }

    /** True when the wizard may go past the panel. */
    public boolean isDisplayComplete() {
        return true;
    }

    /** True when the panel is not to be shown. */
    public boolean skip() {
        return false;
    }

    /** Panels that listen to their own controls override this; the base panel has none. */
    public void actionPerformed(ActionEvent e) {
    }

    /** The text shown by the Help button. */
    public String getHelp() {
        return wbResource.getString(getName() + "-Gui-OnlineHelp");
    }

    // Ending the wizard from a panel, with the exit code of the reason.
    public void exit_user_exit() {
        getTreeManager().exit(WizardTreeManager.EXIT_USER);
    }

    public void exit_nothing_to_do() {
        getTreeManager().exit(WizardTreeManager.EXIT_OK);
    }

    public void exit_fatal() {
        getTreeManager().exit(WizardTreeManager.EXIT_FATAL);
    }

    public void exit_task_failure() {
        getTreeManager().exit(WizardTreeManager.EXIT_TASK_FAILURE);
    }

    public void exit_access() {
        getTreeManager().exit(WizardTreeManager.EXIT_ACCESS);
    }
}
