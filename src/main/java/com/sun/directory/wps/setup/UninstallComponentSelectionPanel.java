/*
 * Uninstall-time wizard panel where the user chooses which installed components to remove, either
 * by ticking rows in the inherited component table or by removing all local components without
 * touching the configuration directory. Which radio option is visible depends on whether a
 * configuration directory host is known and any components are manipulatable. On the GUI path,
 * setGuiFromState fills the table, setStateFromGui copies the ticked rows into the wizard state,
 * and doDisplayComplete validates that state; consoleInteraction builds the same state from text
 * prompts. A table selection listener lets core be ticked only while connectors are not remote and
 * every directory source row is ticked.
 */
package com.sun.directory.wps.setup;

import com.sun.directory.wps.setup.util.ProductRegistryUtilities;
import com.sun.setup.util.wbResource;
import com.sun.wizards.awt.FlowLabel;
import com.sun.wizards.core.Route;
import com.sun.wizards.core.TTYDisplay;
import com.sun.wizards.core.WizardState;
import com.sun.wizards.core.WizardTreeManager;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class UninstallComponentSelectionPanel extends ComponentSelectionPanel
        implements ListSelectionListener {
    /**
     * Radio buttons choosing between ticking components in the table and removing all local
     * components; createComponentPanel makes only one of them visible.
     */
    JRadioButton rbConnectors, rbAllLocal;
    ButtonGroup bg;
    /**
     * Table panel from createTablePanel, enabled only while rbConnectors is selected.
     */
    JPanel pnlConnectors;
    /**
     * First CoreInstallComponent among the state's manipulatable components, set in
     * doBeginDisplay; stays null when there is none, and the core checks then skip their work.
     */
    CoreInstallComponent coreInstallComponent = null;

    public UninstallComponentSelectionPanel() {
        super( false);
    }

    public UninstallComponentSelectionPanel(WizardState wizardState, String name) {
        super( wizardState, name, false);
    }

    public UninstallComponentSelectionPanel(String name, Route route, WizardTreeManager wizardManager) {
        super( name, route, wizardManager, false);
    }

    /**
     * No Back button is offered on this panel.
     */
    public int getButtonMask() {
        return NEXT_BUTTON | EXIT_BUTTON | HELP_BUTTON;
    }

    /**
     * Runs before the panel is shown and caches the core component so the table listener and
     * validation can compare against it.
     */
    public void doBeginDisplay() {
        super.doBeginDisplay();
        Vector v = getState().getManipulatableComponents();
        for (int i = 0; i < v.size(); i++) {
            Object o = v.elementAt(i);
            if (o instanceof CoreInstallComponent) {
                coreInstallComponent = (CoreInstallComponent) o;
                // Only the first core component found is kept.
                break;
            }
        }
    }

    public void doCreateUI() {
        getHeaderPanel().setText(getHeaderString("-Gui-HeaderText"));
        add(createComponentPanel());
    }

    /**
     * Builds a single-column grid: intro text, then either the all-local button alone or the
     * connectors button above the component table, which gets vertical weight 1.0 so it takes up
     * extra height.
     */
    public JPanel createComponentPanel() {
        JPanel panel = new JPanel(new GridBagLayout());

        int x = 0;
        int y = 0;

        // Created before the radio buttons so their listeners can refer to it.
        pnlConnectors = createTablePanel(false);

        rbConnectors = new JRadioButton(getLabelString("-connectors"), false);
        rbConnectors.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                IdSyncInstallPanelBase.setContainerComponentEnablement(rbConnectors.isSelected(), pnlConnectors);
            }
        });

        rbAllLocal = new JRadioButton(getLabelString("-all-local"), false);
        rbAllLocal.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Reads rbConnectors rather than rbAllLocal: choosing all-local deselects
                // rbConnectors through the group, so the table is disabled.
                IdSyncInstallPanelBase.setContainerComponentEnablement(rbConnectors.isSelected(), pnlConnectors);
            }
        });

        // Grouping makes the two buttons mutually exclusive, which both listeners rely on.
        bg = new ButtonGroup();
        bg.add(rbConnectors);
        bg.add(rbAllLocal);

        /*
         * Intro
         */
        GridBagUtil.constrain(panel, 
                              new FlowLabel(getLabelString("-Gui-IntroText")), 
                              x, y++,
                              0, 1, 
                              0.0, 0.0, 
                              GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, 
                              0, 0, 9, 0); 
        x = 0;

        double pluginYweight = 0.0;
        /*
         * Manipulatable GUI elements
         */
        if (!shouldShowComponentTable()) {
            // No table to show: the connectors option is hidden and only removal of all local
            // components is offered.
            rbConnectors.setVisible(false);
            GridBagUtil.constrain(panel, 
                                  rbAllLocal, 
                                  x, y++,
                                  0, 1,
                                  0.0, 0.0,
                                  GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                                  9, 6, 0, 9);
            x = 0;

            pluginYweight = 1.0;
        } else {

            // Table shown: the all-local option is hidden, so the user works only through the
            // table.
            rbAllLocal.setVisible(false);
            GridBagUtil.constrain(panel, 
                                  rbConnectors, 
                                  x, y++,
                                  0, 1,
                                  0.0, 0.0,
                                  GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                                  9, 6, 0, 9);
            x = 0;
            GridBagUtil.constrain(panel, 
                                  pnlConnectors, 
                                  x, y++,
                                  0, 1,
                                  0.0, 1.0,
                                  GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                                  0, 18, 9, 0);
            x = 0;

        }

        x = 0;
        return panel;
    }

    /**
     * Returns false, keeping the user on the panel, when the connectors option is chosen but no
     * row is ticked. When rbConnectors is not selected, components stays null and null is stored
     * as the selection.
     */
    public boolean setStateFromGui() {
        Vector components = null;
        if (rbConnectors.isSelected()) {
            components = guiGetCurrentlySelectedComponents();
            if (components.size() == 0) {
                oneButton(getLabelString("-error-title"),
                          getLabelString("-nothing-selected"),
                          getLabelString("-OK-button"));
                return false;
            }
        }
        getState().setUninstallLocalComponentsBlindly(rbAllLocal.isSelected());
        getState().setSelectedInstallComponents(components);
        // as in the console: the last directory source selected is the selected one
        for (int i = 0; components != null && i < components.size(); i++) {
            if (components.get(i) instanceof WPSInstallDirectorySources) {
                getState().setSelectedDirectorySource((WPSInstallDirectorySources) components.get(i));
            }
        }
        return true;
    }

    /**
     * True only when a configuration directory host is known and the state lists at least one
     * manipulatable component; a null host with three components still gives false.
     */
    private boolean shouldShowComponentTable() {
        String host = getState().getConfigurationDirectoryHost();
        int numberOfComponents = getState().getManipulatableComponents().size();

        // show the blurb and component table if
        // a) the config dir probably exists and
        // b) has at least one component to manipulate
        return host != null && numberOfComponents > 0;
    }

    /**
     * Loads the manipulatable components into the table model, pre-ticks the row when there is
     * exactly one, sets whether core may be ticked, then selects the radio button that matches the
     * visible layout.
     */
    public void setGuiFromState() {
        ComponentTableModel tm =
                    (ComponentTableModel) tblComponents.getModel();
        tm.setComponentVector(getState().getManipulatableComponents());
        // Column 0 holds the tick and column 1 the component, so a lone component is ticked by
        // default.
        if (tm.getRowCount() == 1) {
            tm.setValueAt(new Boolean(true), 0, 0);
        }
        if (coreInstallComponent != null) {
            coreInstallComponent.setCurrentlyManipulatable(guiCoreIsUninstallable());
        }
        setContainerComponentEnablement(rbConnectors.isSelected(), pnlConnectors);
        if (getState().isCoreInstalledLocally()) {
            // The listener that keeps core in step with the directory source rows is only
            // registered when core is installed locally.
            tblComponents.getSelectionModel().addListSelectionListener(this);
        }

        // select connectors when the component table is shown,
        // otherwise select the all local option

        if (!shouldShowComponentTable()) {
            rbAllLocal.setSelected(true);
        } else {
            rbConnectors.setSelected(true);
        }

        // Applied again after the radio selection changes, because setSelected does not fire the
        // buttons' action listeners.
        setContainerComponentEnablement(rbConnectors.isSelected(), pnlConnectors);
    }

    /**
     * Text-mode counterpart of the GUI path: the options offered depend on whether a configuration
     * directory host is known and whether any components are manipulatable, and a null answer from
     * a prompt returns at once, leaving the state untouched.
     */
    public void consoleInteraction() {
        Vector components = new Vector();

        TTYDisplay.showNewline();
        wbResource.TTYShowText(getLabelString("-Gui-HeaderText"));

        TTYDisplay.showNewline();
        wbResource.TTYShowText(getLabelString("-Gui-IntroText"));

        if (getState().getConfigurationDirectoryHost() == null) {
            String[] options = {getLabelString("-all-local")};
            Integer choice = consoleInteractionChooseOne(options,
                getLabelString("-option"), false);
            if (choice == null) {
                return;
            }
            // Choice numbers start at 1, so 1 is the single all-local option.
            getState().setUninstallLocalComponentsBlindly(choice == 1);

        } else if (getState().getManipulatableComponents().size() > 0) {
            String[] options;
            if (getState().isCoreInstalledLocally()) {
                options = new String[] {getLabelString("-select-core-and-connectors")};
            } else {
                options = new String[] {getLabelString("-select-connectors"),
                                getLabelString("-ds-plugin")};
            }
            Integer choice = consoleInteractionChooseOne(options,
                getLabelString("-option"), false);
            if (choice == null) {
                return;
            }

            // Option 1 lets the user pick from the manipulatable components; a null result from
            // the multi-select ends the interaction without changing the state.
            if (choice == 1) {
                Vector sComponents = consoleSelectMany(getState().getManipulatableComponents());
                if (sComponents == null) return;
                components.addAll(sComponents);
            }
            // Option 2, offered only when core is not installed locally, flags the directory
            // server plugin subcomponent for removal.
            getState().setSubComponentInstall(choice == 2);
        } else {
            String[] options = new String[] {getLabelString("-ds-plugin")};
            Integer choice = consoleInteractionChooseOne(options,
                getLabelString("-option"), false);
            if (choice == null) {
                return;
            }
            getState().setSubComponentInstall(true);
        }

        if (getState().isSubComponentInstall()) {
            // The plugin component is appended after any picked components, so when present it is
            // the last entry.
            components.addElement(new DsPluginInstallComponent());
        }

        getState().setSelectedInstallComponents(components);
        if (components != null) {
            // As on the GUI path, the last directory source in the list becomes the selected one.
            Iterator it = components.iterator();
            while (it.hasNext()) {
                Object o = it.next();
                if (o instanceof WPSInstallDirectorySources) {
                    WPSInstallDirectorySources wpsSources = (WPSInstallDirectorySources) o;
                    getState().setSelectedDirectorySource(wpsSources);
                }
            }
        }
    }

    /**
     * Validates the state left by setStateFromGui or consoleInteraction. Returns false to keep the
     * panel open when nothing is selected, or when core is selected while connectors are installed
     * remotely or some manipulatable directory source is not selected.
     */
    public boolean doDisplayComplete() {
        // Blind local removal asks for confirmation first; answering No calls exit_nothing_to_do.
        if (getState().getUninstallLocalComponentsBlindly()) {
            int result = twoButtons(getLabelString("-warning-title"),
                                    getLabelString("-all-local-warning"),
                                    getLabelString("-Yes-button"),
                                    getLabelString("-No-button"));
            if (result == JOptionPane.NO_OPTION) {
                exit_nothing_to_do();
            }
            // The following sets the component vector to empty, as we're not
            // going to remove any connectors from the directory at all.
            getState().setSelectedInstallComponents(new Vector());

        } else {
            // Expects a non-null selection; setStateFromGui stores null only when the connectors
            // option is not chosen.
            if (getState().getSelectedInstallComponents().size() == 0) {
                oneButton(getLabelString("-error-title"),
                          getLabelString("-nothing-selected-warning"),
                          getLabelString("-OK-button"));
                return false;
            } else if (isCoreSelected()) {
                if (getState().areConnectorsInstalledRemotely()) {
                    oneButton(getLabelString("-error-title"),
                              getLabelString("-error-remote-connectors"),
                              getLabelString("-OK-button"));
                    return false;
                } else if (!allCurrentlyManipulatableConnectorsSelected()) {
                    oneButton(getLabelString("-error-title"),
                              getLabelString("-error-core-selected-without-connectors"), 
                              getLabelString("-OK-button"));
                    return false;
                        
                }
            }
        }
        return true;
    }

    /**
     * On each table selection change, core is made tickable when guiCoreIsUninstallable holds;
     * otherwise it is unticked if it was tickable and then marked untickable. The model is then
     * told its data changed so the table reflects the new flag.
     */
    public void valueChanged(ListSelectionEvent e) {
        // handle setting whether the default selected for core should be manipulatable
        if (coreInstallComponent != null) {
            if (guiCoreIsUninstallable()) {
                coreInstallComponent.setCurrentlyManipulatable(true);
            } else {
                // Core can only be ticked while it is tickable, so unticking is needed only in
                // that case.
                if (coreInstallComponent.isCurrentlyManipulatable()) {
                    guiDeselectCore();
                }
                coreInstallComponent.setCurrentlyManipulatable(false);
            }
            ComponentTableModel tm =
                        (ComponentTableModel) tblComponents.getModel();
            tm.fireTableDataChanged();
        }
    }

    /**
     * Finds the core row with indexOf on the model's data vector and clears its tick; does nothing
     * when core is not installed locally or its row is not found (-1).
     */
    private void guiDeselectCore() {
        if (getState().isCoreInstalledLocally()) {
            ComponentTableModel tm =
                        (ComponentTableModel) tblComponents.getModel();
            Vector v = tm.getDataVector();
            int row = v.indexOf(coreInstallComponent);
            if (row != -1) {
                tm.setValueAt(Boolean.FALSE, row, 0);
            }
        }
    }

    private boolean guiCoreIsUninstallable() {
        return !getState().areConnectorsInstalledRemotely()
                && guiAllLocalDirectorySourcesSelected();
    }

    /**
     * Returns false at the first directory source row whose tick is off; a table with no directory
     * source rows counts as all selected and gives true.
     */
    private boolean guiAllLocalDirectorySourcesSelected() {
        ComponentTableModel tm =
                    (ComponentTableModel) tblComponents.getModel();
        for (int i = 0; i < tm.getRowCount(); i++) {
            InstallComponent ic =
                        (InstallComponent) tm.getValueAt(i, 1);
            if (ic instanceof WPSInstallDirectorySources) {
                Boolean b =
                            (Boolean) tm.getValueAt(i, 0);
                if (!b.booleanValue()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Collects the column 1 values of rows whose column 0 tick is true, in table order; the result
     * is empty, never null, when nothing is ticked.
     */
    private Vector guiGetCurrentlySelectedComponents() {
        Vector v = new Vector();
        ComponentTableModel tm =
                    (ComponentTableModel) tblComponents.getModel();
        for (int i = 0; i < tm.getRowCount(); i++) {
            Boolean b =
                        (Boolean) tm.getValueAt(i, 0);
            boolean selected =
                    b.booleanValue();
            if (selected) {
                v.add(tm.getValueAt(i, 1));
            }
        }
        return v;
    }

    /**
     * Compares each selected component with coreInstallComponent through equals; under the equals
     * contract a null core never matches, so core then counts as unselected.
     */
    private boolean isCoreSelected() {
        boolean s = false;
        List uninstallComponents = getState().getSelectedInstallComponents();
        for (int i = 0; i < uninstallComponents.size(); i++) {
            InstallComponent installComponent =
                        (InstallComponent) uninstallComponents.get(i);
            if (installComponent.equals(coreInstallComponent)) {
                s = true;
                break;
            }
        }
        return s;
    }

    /**
     * True when every manipulatable directory source appears in the selection, checked with
     * contains; other component types are ignored, and an empty manipulatable list gives true.
     */
    private boolean allCurrentlyManipulatableConnectorsSelected() {
        boolean s = true;
        List selected = getState().getSelectedInstallComponents();
        Vector selecable = getState().getManipulatableComponents();
        for (int i = 0; i < selecable.size(); i++) {
            InstallComponent installComponent =
                        (InstallComponent) selecable.elementAt(i);
            if (installComponent instanceof WPSInstallDirectorySources
                    && !selected.contains(installComponent)) {
                s = false;
                break;
            }
        }

        return s;
    }

    /**
     * Asks the product registry whether a fixed component name is registered, passing on any
     * IllegalAccessException from that lookup.
     */
    private boolean isPluginInstalledLocally() throws IllegalAccessException {
        return (ProductRegistryUtilities.isComponentInProductRegistry("Sun Java(TM) System Identity Synchronization for Windows Directory Server Subcomponent"));
    }
}
