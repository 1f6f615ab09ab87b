/*
 * Closes an install or uninstall run by showing the state's final user messages. On entry,
 * doBeginDisplay may add registry warnings, an Admin Server notice and directory-removal
 * exceptions for an uninstall, then adds a success message only when the list is still empty.
 * doCreateUI builds the text pane, and setGuiFromState then prints every message into it with its
 * icon, so doCreateUI has to run first. consoleInteraction prints the same list as plain text. All
 * strings come through a resource bundle that is loaded once and cached, with a second bundle name
 * tried as a fallback.
 */
package com.sun.directory.wps.setup;

import com.sun.directory.wps.setup.util.FileUtils;
import com.sun.directory.wps.setup.util.ProductRegistryUtilities;
import com.sun.directory.wps.ui.gui.util.ISWTextPane;
import com.sun.setup.util.wbResource;
import com.sun.wizards.core.Route;
import com.sun.wizards.core.TTYDisplay;
import com.sun.wizards.core.WizardState;
import com.sun.wizards.core.WizardTreeManager;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.text.MessageFormat;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

public class UninstallSummaryPanel extends IdSyncInstallPanelBase {
    private ISWTextPane tpSummary;

    // Supplies the icon of a summary message.

    private static class SummaryMessageGroup extends ISWTextPane.GraphicAttributeGroup {
        SummaryMessage msg = null;

        public SummaryMessageGroup(SummaryMessage msg) {
            super("msg");
            this.msg = msg;
        }

        public String getImageName() {
            return msg.getImageName();
        }
    }

    /**
     * Cached by getBundle. It stays null if neither bundle can be loaded, and getBundle then
     * retries on every call.
     */
    ResourceBundle bundle = null;

    /**
     * constructors
     */
    public UninstallSummaryPanel() {
    }

    public UninstallSummaryPanel(WizardState wizardState, String name) {
        super(wizardState, name);
    }

    public UninstallSummaryPanel(String name, Route route, WizardTreeManager wizardTreeManager) {
        super(name, route, wizardTreeManager);
    }

    public boolean setStateFromGui() {
        return true;
    }

    /**
     * Method that will be called when we enter the panel before the display is fully completed.
     */
    public void doBeginDisplay() {
        // Loads and caches the bundle before any label lookups below.
        getBundle();

        // Runs only for an uninstall that has at least one component to remove.
        if (!this.isInstaller() && !getState().getComponentNamesToUninstall().isEmpty()){
            checkUninstalledComponentsStillRegistered(getState().getComponentNamesToUninstall());
            if (getState().isDsPluginUninstall()) {
                Log.logDbg("Not removing directories because the DS plugin is being uninstalled.");
            }
            else {
                Uninstaller uninstaller = Uninstaller.getInstance();
                IdSyncState state = getState();
                // When the core is uninstalled, report that the Admin Server is left in place.
                if (state.getComponentNamesToUninstall().contains("Sun Java(TM) System Identity Synchronization for Windows Core")) {
                    Exception e = FileUtils.constructASNotUninstalledException(state.getPathManager().getAdminServerRoot());
                    state.addToFinalMessages(new Exception[] {e});
                }
                // Each exception returned by the directory removal becomes a final message, so it
                // also suppresses the success message below.
                Exception[] exceptions = uninstaller.removeComponentDirectories(state.getPathManager());
                state.addToFinalMessages(exceptions);
            }
        }

        List msgs = getState().getFinalUserMessages();

        // Success is reported only when nothing was recorded before, warnings included. For
        // example, one component still in the registry gives one WARNING and no success line.
        if (msgs.size() == 0) {
            // Everything worked just fine.
            if (isInstaller()) {
                getState().addToFinalMessages(new SummaryMessage(getLabelString("-install-success"), SummaryMessage.INFO));
            } else {
                getState().addToFinalMessages(new SummaryMessage(getLabelString("-uninstall-success"), SummaryMessage.INFO));
                if (getState().getUninstallLocalComponentsBlindly()) {
                    getState().addToFinalMessages(new SummaryMessage(getLabelString("-all-local-warning"), SummaryMessage.INFO));
                }
            }
        }

    }

    /**
     * Adds a WARNING for each name still found in the product registry. If the lookup throws
     * IllegalAccessException, it is logged and that component gets no warning.
     */
    private void checkUninstalledComponentsStillRegistered(Vector componentNamesToUninstall) {
        for (int i = 0; i < componentNamesToUninstall.size(); i++) {
            String componentName = (String)componentNamesToUninstall.elementAt(i);
            try {
                if (ProductRegistryUtilities.isComponentInProductRegistry(componentName)) {
                    getState().addToFinalMessages(new SummaryMessage(getLabelString("-in-product-registry", new Object[] {componentName}), SummaryMessage.WARNING));
                }
            } catch (IllegalAccessException e) {
                Log.logException(e);
            }
        }
    }

    public void setGuiFromState() {
        List msgs = getState().getFinalUserMessages();

        for (int i = 0; i < msgs.size(); i++) {
            // The cast throws ClassCastException for any list entry that is not a SummaryMessage.
            SummaryMessage msg = (SummaryMessage) msgs.get(i);
            ISWTextPane.GraphicAttributeGroup icon = new SummaryMessageGroup(msg);

            // Each entry is printed as its icon, two spaces, the localized text and a blank line.
            tpSummary.print(icon);
            tpSummary.print("  ", ISWTextPane.DefaultText);
            tpSummary.println(msg.getLocalizedMessage(), ISWTextPane.DefaultText);
            tpSummary.println("", ISWTextPane.DefaultText);
        }

        // Made read-only once filled, so the summary cannot be edited.
        tpSummary.setEditable(false);
    }

    /**
     * Shows the final messages on the console.
     */
    public void consoleInteraction() {
        List msgs = getState().getFinalUserMessages();

        TTYDisplay.showNewline();
        for (int i = 0; i < msgs.size(); i++) {
            SummaryMessage message = (SummaryMessage) msgs.get(i);
            wbResource.TTYShowText(message.toString());
        }
    }

    public boolean doDisplayComplete() {
        return true;
    }

    public void doCreateUI() {
        // Set the heading
        getHeaderPanel().setText(getHeaderString("-HeaderText"));

        JPanel topPanel = new JPanel(new GridBagLayout());

        int x = 0;
        int y = 0;

        GridBagUtil.constrain(
            topPanel,
            new JLabel(getPropertyLabelString("-summary")),
            x++, y++, 1, 1,
            0.0, 0.0,
            GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
            10, 9,
            0, 0
        );

        x = 0;

        // setGuiFromState writes into this pane, so it depends on doCreateUI having run first.
        tpSummary = new ISWTextPane();

        tpSummary.setBackground(getBackground());

        JScrollPane sp = new JScrollPane(tpSummary);

        sp.setBorder(new EmptyBorder(0, 0, 0, 0));

        // Both weights are 1.0, so the scroll pane takes all the space left under the label.
        GridBagUtil.constrain(
            topPanel,
            sp,
            x++, y, 1, 1,
            1.0, 1.0,
            GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
            9, 9,
            9, 9
        );

        add(topPanel, BorderLayout.CENTER);
    }

    /**
     * On the last panel only Exit is shown, relabelled Close and focused. Otherwise Exit and Next
     * are shown and Next gets the focus.
     */
    public int getButtonMask() {
        if (isLast()) {
            getTreeManager().setButtonLabel("exit", getString("Close-Button"));
            getTreeManager().requestFocusOnButton("exit");
            return EXIT_BUTTON;
        }
        getTreeManager().requestFocusOnButton("next");
        return EXIT_BUTTON | NEXT_BUTTON;
    }

    /**
     * Adds a colon to the label, as used before field captions.
     */
    public String getPropertyLabelString(String baseKey) {
        return getLabelString(baseKey) + ":";
    }

    /**
     * Keys are built as the panel name followed by the suffix, such as getName() + "-summary".
     */
    public String getLabelString(String baseKey) {
        return getString(getName() + baseKey);
    }

    /**
     * With no bundle, the key itself is returned. With a bundle but a missing key, the error is
     * logged and null is returned.
     */
    public String getString(String key) {
        String result = null;
        ResourceBundle bundle = getBundle();

        try {
            if (bundle != null) {
                result = bundle.getString(key);
            } else {
                Log.log("null bundle");
                result = key;
            }
        } catch (MissingResourceException mre) {
            Log.logException(mre);
        }
        return result;
    }

    /**
     * Fills the placeholders in the pattern with MessageFormat. If formatting throws
     * NullPointerException, or gives null, the raw pattern is returned instead.
     */
    public String getLabelString(String baseKey, Object [] args) {
        String result = null;
        String pattern = getLabelString(baseKey);

        MessageFormat msgFmt = new MessageFormat(pattern);

        if (msgFmt != null) {
            try {
                result = msgFmt.format(args);
            } catch (NullPointerException e) {
                // fallback.
                result = pattern;
            }
        }

        // Return the unformatted pattern rather than null.
        return (result == null) ? pattern : result;
    }

    /**
     * An uninstall always gets the "common-uninstall" prefix plus ":  ". An install gets a prefix
     * only for a core install. Any other install shows the bare label.
     */
    public String getHeaderString(String key) {
        StringBuffer sb = new StringBuffer();
        IdSyncState is = getState();

        if (this.isInstaller()) {
            // Core installs get their own prefix in the header.
            if(is.isCoreInstall()) {
                sb.append(getString("common-core-install"));
                sb.append(":  ");
            }
        }
        else {
            sb.append(getString("common-uninstall"));
            sb.append(":  ");
        }

        sb.append(getLabelString(key));
        return sb.toString();
    }

    /**
     * First tries the bundle named by wbResource's key plus "Resources", and then
     * "WPSyncResources". Each failure is only logged at debug level.
     */
    private ResourceBundle getBundle() {
        if (this.bundle == null) {
            String bundleName = wbResource.getResourceBundleKeyName() + "Resources";
            try {
                bundle = ResourceBundle.getBundle(bundleName);
            } catch (MissingResourceException mre) {
                Log.logDbg("could not open " + bundleName);
                try {
                    bundle = ResourceBundle.getBundle("WPSyncResources");
                } catch(MissingResourceException mre2) {
                    Log.logDbg("could not open WPSyncResources");
                }
            }
        }
        return this.bundle;
    }

}
