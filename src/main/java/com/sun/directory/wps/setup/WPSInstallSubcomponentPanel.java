package com.sun.directory.wps.setup;

import com.sun.wizards.core.ArchiveReader;
import com.sun.wizards.core.Route;
import com.sun.wizards.core.WizardState;
import com.sun.wizards.core.WizardTreeManager;

import java.util.Vector;

import javax.swing.table.TableModel;

/**
 *  WPSSubcomponentPanel enables user to select the Directory Source for which
 *  the subcomponent installation and configuration will be initiated.
 *
 */
public class WPSInstallSubcomponentPanel extends ComponentSelectionPanel {
    /**
     * Constructor function for WPSInstallSubcomponentPanel
     *
     */
    public WPSInstallSubcomponentPanel() {
    }

    /**
     * Constructor function for WPSInstallSubcomponentPanel
     *
     * @param wizardState the wizard state
     * @param name the title of the panel
     */
    public WPSInstallSubcomponentPanel( WizardState wizardState, String name) {
        super(wizardState, name);
    }

    public WPSInstallSubcomponentPanel ( String name, Route route, 
                                        WizardTreeManager wizardManager ) {
        super (name, route, wizardManager);
    }

    /**
     * The method below overrides the skip() method in Panel class and
     * always returns true.
     */
    public boolean skip() {
        // Always returns true, so this panel is skipped wherever the wizard consults skip(); the
        // methods below still keep the selection in the state consistent.
        return true;
    }

    /**
     *  The method below overrides the setStateFromGui() method in Panel class
     *  and returns true after setting the selected Directory Source for which 
     *  the subcomponent installation will be performed.
     */
    public boolean setStateFromGui() {
        TableModel tm = tblComponents.getModel();
        WPSInstallDirectorySources source = null;
        // Column 0 holds the check mark and column 1 the directory source. A null cell counts as
        // unchecked. If several rows are checked, the last checked row wins.
        for (int i = 0; i < tm.getRowCount(); i++) {
            Boolean b = (Boolean) tm.getValueAt(i, 0);
            if (b != null && b.booleanValue())
                source = (WPSInstallDirectorySources) tm.getValueAt(i, 1);
        }
        // With nothing checked, the warning is shown and the stored selection is left untouched.
        if ( source == null ) {
            oneButton(getLabelString("-error-title"), 
                    getLabelString("-nothing-selected-warning"), 
                    getLabelString("-OK-button"));
            return false;
        } else 
            getState().setSelectedDirectorySource(source);
        return true;
    }

    /**
     *  The method below overrides the setGuiFromState() method in Panel class
     *  and marks the previously selected Directory Source, or the first row
     *  when there is no valid previous selection.
     */
    public void setGuiFromState() {
        ComponentTableModel tm = (ComponentTableModel) tblComponents.getModel();
        // The table is refilled from the candidate list each time, so row k matches subcs element
        // k.
        Vector subcs = getState().getSubcomponentInstallCandidates();     
        tm.setComponentVector(subcs);
        WPSInstallDirectorySources selectedSource = getState()
                        .getSelectedDirectorySource();
        if (selectedSource != null) {
            WPSInstallDirectorySources subc = null;
            int k = 0;
            for (; k < subcs.size(); k++) {
                subc = (WPSInstallDirectorySources) subcs.elementAt(k);
                // This is an identity comparison, so the previous selection is recognised only if
                // it is the same object held in the candidate list.
                if (subc == selectedSource) {
                    tm.setValueAt(new Boolean(true), k, 0);
                    break;
                }
            }
            // After the loop, subc is the last element examined, so this is reached only when no
            // candidate is the stored selection. The stale selection is dropped and the first row
            // is checked instead.
            if (subc != selectedSource) {
                /* update state to remove previous selection */
                getState().setSelectedDirectorySource(null);
                tm.setValueAt(new Boolean(true), 0, 0);
            }
        } else {
            // Guards an empty candidate list, which leaves nothing checked.
            if (tm.getRowCount() > 0)
                tm.setValueAt(new Boolean(true), 0, 0);
        }
    }

    /**
     *  The method below overrides the consoleInteraction() method in Panel 
     *  class and prompts the user in console mode to select the Directory 
     *  Source for which the subcomponent configuration will be performed.
     */
    public void consoleInteraction() {
        IdSyncState state = getState();
        InstallComponent ic = consoleSelectOne( state
                                                .getSubcomponentInstallCandidates());
        // A null or other type fails the instanceof test; it is only logged and the state is not
        // changed.
        if ( ic instanceof WPSInstallDirectorySources ) {
            WPSInstallDirectorySources wpsDirSrc = 
                                    (WPSInstallDirectorySources ) ic; 
            state.setSelectedDirectorySource( wpsDirSrc );
        }
        else 
            Log.log("ERROR: unexpected object "+ic+" selected in console interaction");
    }

    /**
     * The method below overrides the doDisplayComplete() method in Panel class
     * returns true after checking if the user has selected a Directory Source
     * for which the subcomponent configuration is to be initiated.
     */
    public boolean doDisplayComplete() {
        WPSInstallDirectorySources source = 
                            getState().getSelectedDirectorySource();
        // Checks the state rather than the table, so a selection must already have been stored by
        // setStateFromGui or consoleInteraction.
        if ( source == null ) {
            oneButton(getLabelString("-error-title"),
                    getLabelString("-nothing-selected-warning"),
                    getLabelString("-OK-button"));
            return false;
        }
        return true; 
    }

    /**
     * Returns true when either the NT Change Detector service entry or the
     * Password Filter subcomponent ID is present in the Windows registry.
     *
     * @return boolean indicating whether the NT subcomponents are installed
     */
    public static boolean haveNTSubcBeenInstalled() {
        final String NT_CHANGE_DETECTOR_SERVICE_REG_PATH =
                "SYSTEM\\CurrentControlSet\\Services"+
            "\\Sun Java(TM) System NT Change Detector\\ImagePath";
        String changeDetectorPath = ArchiveReader.systemInterface.
            getRegistryValue(
                0,
                NT_CHANGE_DETECTOR_SERVICE_REG_PATH);
        final String NT_PASSWORD_FILTER_REG_PATH =
                "SOFTWARE\\Sun Microsystems" +
                "\\Sun Java(TM) System " +
                "Identity Synchronization for Windows\\1.1\\SaintParams\\SUBCOMPONENT_ID_PF";
        String passfltRegKeyValue = ArchiveReader.systemInterface.
            getRegistryValue(
                0,
                NT_PASSWORD_FILTER_REG_PATH);
        // Either value being present counts as installed; only two null lookups give false.
        if (changeDetectorPath == null && passfltRegKeyValue == null) {
            return false;
        } else {
            return true;
        }
    }
}
