/*
 * Uninstall-time variant of the configuration directory panel that lets the user either enter
 * configuration directory details or go on without them. Going without is recorded by setting the
 * configuration directory host to null, which the component selection step treats as no directory
 * being available; with details, state handling and validation fall through to the parent panel.
 * Two radio buttons switch the enablement of the inherited directory form, and consoleInteraction
 * offers the same choice in text mode, proposing a default LDAP URL when one exists.
 */
package com.sun.directory.wps.setup;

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
import java.net.MalformedURLException;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Subclass of ConfigurationDirectoryInfoPanel used at uninstall time,
 * letting the user either give configuration directory information
 * or proceed without it.
 */
public class UninstallConfigurationDirectoryInfoPanel
        extends ConfigurationDirectoryInfoPanel {

    /**
     * Kept as a field because setStateFromGui reads it; the no-info button lives only inside
     * createUninstallPanel.
     */
    private JRadioButton rbConfigDirInfo;

    public UninstallConfigurationDirectoryInfoPanel() {
    }

    public
            UninstallConfigurationDirectoryInfoPanel(WizardState wizardState,
            String name) {
        super( wizardState, name);
    }

    public
            UninstallConfigurationDirectoryInfoPanel(String name,
            Route route,
            WizardTreeManager wizardManager) {
        super( name, route, wizardManager);
    }

    public void doCreateUI() {
        getHeaderPanel().setText(getHeaderString("-Gui-HeaderText"));
        add(createUninstallPanel(), "Center");
    }

    /**
     * With the no-info option chosen, clears the host and accepts without running the parent's
     * form checks.
     */
    public boolean setStateFromGui() {
        if (rbConfigDirInfo.isSelected()) {
            return super.setStateFromGui();
        } else {
            getState().setConfigurationDirectoryHost(null);
            return true;
        }
    }

    /**
     * A null host means the user chose to go without directory info, so the parent's validation is
     * bypassed.
     */
    public boolean doDisplayComplete() {
        if (getState().getConfigurationDirectoryHost() != null) {
            return super.doDisplayComplete();
        } else {
            return true;
        }
    }

    public void consoleInteraction() {
        Object[] msgArgs = {getProductName()};

        TTYDisplay.showNewline();
        wbResource.TTYShowText(getLabelString("-Gui-HeaderText"));

        TTYDisplay.showNewline();
        wbResource.TTYShowText(getLabelString("-Gui-IntroText"));

        String ldapUrl = getDefaultLdapURL();
        // The domain name is taken from the default URL's host before prompting; a malformed URL
        // is only logged and the prompt still runs.
        try {
            setDomainNameFromConfigurationDirectory(WPSInstallLDAPOperations.getHost(ldapUrl));
        } catch (MalformedURLException e) {
            Log.logException("The admin server gave a bad url.", e);
        }

        if (ldapUrl != null) {
            // With a default URL the options are 1 use it, 2 go without, 3 enter manually through
            // the parent's console flow.
            String[] options = {ldapUrl, getLabelString("-no-config-dir-info"),
                                getLabelString("-specify-configdir")};
            Integer choice = consoleInteractionChooseOne(options,
                getLabelString("-option-configdir",
                msgArgs), false);
            if (choice == null) {
                return;
            }

            if (choice == 1) {
                consoleInteractionProcessLdapUrl(ldapUrl);
            } else if (choice == 2) {
                getState().setConfigurationDirectoryHost(null);
            } else if (choice == 3) {
                super.consoleInteraction();
            }
        } else {
            // Without a default URL the options are 1 enter manually, 2 go without.
            String[] options = {
                        getLabelString("-specify-config-dir-manually"),
                        getLabelString("-no-config-dir-info")};
            Integer choice = consoleInteractionChooseOne(options,
                getLabelString("-option-noconfigdir"), false);
            if (choice == null) {
                return;
            }

            if (choice == 2) {
                getState().setConfigurationDirectoryHost(null);
            } else if (choice == 1) {
                super.consoleInteraction();
            }

        }

    }

    /**
     * Lays out the intro, the info button, the inherited directory form indented beneath it, then
     * the no-info button, which takes vertical weight 1.0.
     */
    private JPanel createUninstallPanel() {
        JPanel panel = new JPanel(new GridBagLayout());

        int x = 0;
        int y = 0;

        final JPanel pnlConfigDir = createConfigurationDirectoryPanel(false);

        rbConfigDirInfo = new JRadioButton(getLabelString("-config-dir-info"));
        rbConfigDirInfo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                IdSyncInstallPanelBase.setContainerComponentEnablement(
                    rbConfigDirInfo.isSelected(), pnlConfigDir);
            }
        });

        final JRadioButton rbNoConfigDirInfo =
                new JRadioButton(getLabelString("-no-config-dir-info"));
        rbNoConfigDirInfo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Enables the form only while the no-info button is not selected, mirroring the
                // info button's listener.
                IdSyncInstallPanelBase.setContainerComponentEnablement(
                    !rbNoConfigDirInfo.isSelected(), pnlConfigDir);
            }
        });

        ButtonGroup bg = new ButtonGroup();
        bg.add(rbConfigDirInfo);
        bg.add(rbNoConfigDirInfo);
        // Info is the default choice; setSelected does not fire action listeners, so neither
        // listener runs here.
        rbConfigDirInfo.setSelected(true);

        /*
         * Intro
         */
        GridBagUtil.constrain(panel, new FlowLabel(getLabelString(
                "-Gui-Uninstall-IntroText")), x, y++,
                0, 1,
                0.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                0, 0, 9, 0);
        x = 0;

        /*
         * Install Button
         */
        GridBagUtil.constrain(panel, rbConfigDirInfo, x, y++,
                0, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, 9, 6, 0, 9);
        x = 0;

        /*
         * Configuration Directory Panel
         */
        GridBagUtil.constrain(panel, pnlConfigDir, x, y++,
                0, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, 0, 18, 9, 0);
        x = 0;

        /*
         * Don't Install Button
         */
        GridBagUtil.constrain(panel, rbNoConfigDirInfo, x, y++,
                0, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, 9, 6, 0, 9);
        x = 0;

        return panel;
    }
}
