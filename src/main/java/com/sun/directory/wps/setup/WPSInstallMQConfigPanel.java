/*
 * Collects the Message Queue installation directory, configuration directory, broker host and
 * port, through either a Swing form or console prompts, and stores them in the IdSyncState.
 * setGuiFromState fills the form from the state, and setStateFromGui copies the form back.
 * doDisplayComplete then checks the stored host, the port range, that the port is free and
 * bindable, and the MQ prerequisites, stopping at the first failure. doBeginDisplay shows a note,
 * at most once per panel, when an MQ broker daemon already exists. A successful check also
 * generates a system manager ID and two passwords and puts them in the wizard state.
 */
package com.sun.directory.wps.setup;

import com.sun.directory.wps.setup.images.ImageFactory;
import com.sun.directory.wps.setup.util.CNPSDKProcessEnvironment;
import com.sun.directory.wps.setup.util.FilteredInputDocument;
import com.sun.directory.wps.setup.util.LocalHostUtilities;
import com.sun.directory.wps.setup.util.MqInstallationException;
import com.sun.directory.wps.setup.util.MqInstallationUtilities;
import com.sun.directory.wps.util.IDGenerator;
import com.sun.directory.wps.util.PasswordGenerator;
import com.sun.setup.util.wbResource;
import com.sun.wizards.awt.FlowLabel;
import com.sun.wizards.core.Route;
import com.sun.wizards.core.TTYDisplay;
import com.sun.wizards.core.WizardState;
import com.sun.wizards.core.WizardTreeManager;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class WPSInstallMQConfigPanel extends IdSyncInstallPanelBase {
    public WPSInstallMQConfigPanel() {
    }

    public WPSInstallMQConfigPanel(WizardState wizardState, String name) {
        super(wizardState, name);
    }

    public WPSInstallMQConfigPanel(String name, Route route,
                               WizardTreeManager wizardManager) {
        super(name, route, wizardManager);
    }

    public boolean skip() {
        // The panel is shown only for a core install; otherwise it is skipped, even when the base
        // class would show it.
        return super.skip() || !getState().isCoreInstall();
    }

    public void doCreateUI() {
        getHeaderPanel().setText(getHeaderString("-Gui-HeaderText"));
        JPanel textPanel = new JPanel(new GridBagLayout());
        // y is the grid row and x the column; each row resets x to 0, and the last cell of a row
        // advances y, so rows stack in the order they are added.
        int y = 0;
        int x = 0;
        GridBagUtil.constrain(textPanel, new FlowLabel(getLabelString("-Gui-IntroText")),
                              x, y++, 0, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                              GridBagConstraints.BOTH, 0, 0, 9, 0);
        x = 0;

        // On Windows an extra row with a warning icon and text sits between the intro and the
        // directory fields, shifting every later row down by one.
        if (SetupLDAPAccessor.isWindows()) {

            JPanel pnlWarning = new JPanel();
            pnlWarning.setLayout(new GridBagLayout());


            FlowLabel flWarning = new FlowLabel("<b>" + getLabelString("-windows-services-warning") + "</b>");
            JLabel lblWarningIcon =
                new JLabel(ImageFactory.getInstance().getImage("WARNING_16"));

            GridBagUtil.constrain(pnlWarning, lblWarningIcon,
                                  0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                                  GridBagConstraints.NONE, 9, 9, 0, 0);

            GridBagUtil.constrain(pnlWarning, flWarning,
                                  1, 0, 0, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                                  GridBagConstraints.BOTH, 0, 0, 0, 0);

            GridBagUtil.constrain(textPanel, pnlWarning,
                                  x, y++, 0, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                                  GridBagConstraints.NONE, 0, 6, 9, 0);

            x = 0;
        }


        GridBagUtil.constrain(textPanel, new JLabel(getPropertyLabelString("-MQ-directory")),
                              x++, y, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                              GridBagConstraints.NONE, 10, 9, 0, 0);
        // The text fields are created only here, so they stay null until doCreateUI has run;
        // setGuiFromState, setStateFromGui and the browse listeners all depend on them.
        tfInstallDirectory = new JTextField();
        GridBagUtil.constrain(textPanel, tfInstallDirectory,
                              x++, y, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
                              GridBagConstraints.HORIZONTAL, 9, 9, 0, 0);
        JButton browseButton = new JButton(getLabelString("-browse"));
        // Each browse button gets its own listener, bound to the text field it serves, so the two
        // directories are chosen independently.
        browseButton.addActionListener(
                new BrowseButtonListener(this, tfInstallDirectory));

        GridBagUtil.constrain(textPanel, browseButton,
                              x++, y++, 0, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                              GridBagConstraints.NONE, 7, 9, 0, 9);
        x = 0;
        GridBagUtil.constrain(textPanel, new JLabel(getPropertyLabelString("-MQ-varDirectory")),
                              x++, y, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                              GridBagConstraints.NONE, 10, 9, 0, 0);
        tfConfigDirectory = new JTextField();
        GridBagUtil.constrain(textPanel, tfConfigDirectory,
                              x++, y, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
                              GridBagConstraints.HORIZONTAL, 9, 9, 0, 0);
        JButton configDirectoryBrowseButton = new JButton(getLabelString("-browse"));
        configDirectoryBrowseButton.addActionListener(
                new BrowseButtonListener(this, tfConfigDirectory));

        GridBagUtil.constrain(textPanel, configDirectoryBrowseButton,
                              x++, y++, 0, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                              GridBagConstraints.NONE, 7, 9, 0, 9);

        x = 0;

        GridBagUtil.constrain(textPanel, new JLabel(getPropertyLabelString("-MQ-host")),
                              x++, y, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                              GridBagConstraints.NONE, 10, 9, 0, 0);
        tfHostName = new JTextField();
        GridBagUtil.constrain(textPanel, tfHostName,
                              x++, y++, 0, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
                              GridBagConstraints.HORIZONTAL, 9, 9, 0, 9);

        x = 0;
        GridBagUtil.constrain(textPanel, new JLabel(getPropertyLabelString("-MQ-port")),
                              x++, y, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST,
                              GridBagConstraints.NONE, 10, 9, 0, 0);
        tfMQPort = new JTextField();
        // Even with this document installed, an empty field still fails Integer parsing in
        // setStateFromGui and is reported there.
        tfMQPort.setDocument(FilteredInputDocument.allowDigitsOnly());
        GridBagUtil.constrain(textPanel, tfMQPort,
                              x++, y++, 0, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
                              GridBagConstraints.HORIZONTAL, 9, 9, 0, 9);

        add(textPanel, BorderLayout.CENTER);
    }

    public boolean setStateFromGui() {
        // Each directory setter runs in its own try, so a failure is logged and stops the copy at
        // that field. If the install directory setter throws, the configuration directory, host
        // and port keep their old values.
        try {
            getState().setMqInstallationDirectory(new File(tfInstallDirectory.getText()));
        }
        catch (Exception e) {
            Log.logException(e);
            return false;
        }

        try {
            getState().setMqConfigurationDirectory(new File(tfConfigDirectory.getText()));
        }
        catch (Exception e) {
            Log.logException(e);
            return false;
        }

        // The host is stored before the port is parsed, so it is kept even when the port text is
        // rejected below.
        getState().setMqHost(tfHostName.getText());
        try {
            // Empty or non-numeric text throws NumberFormatException here; the range check is left
            // to doDisplayComplete.
            getState().setMqPort(new Integer(tfMQPort.getText()));
            return true;
        }
        catch (NumberFormatException e) {
            oneButton(getLabelString("-error-title"),
                      getLabelString("-invalidport-warning"),
                      getLabelString("-OK-button"));

            return false;
        }
    }

    public void setGuiFromState() {
        IdSyncState state = getState();
        File f = state.getMqInstallationDirectory();
        // A null directory shows as an empty field rather than the text null.
        tfInstallDirectory.setText((f != null) ? f.toString() : "");
        f = state.getMqConfigurationDirectory();
        tfConfigDirectory.setText((f != null) ? f.toString() : "");
        // The host field is filled with the host saved earlier by setMqHost, or with the local
        // fully qualified name when none has been saved.
        Object host = getWizardState().getData(WPSInstallConstants.IMQ_HOSTNAME);
        tfHostName.setText((host != null) ? host.toString() : state.getLocalFullyQualifiedHostName());
        // With no stored port the field is left empty, and an empty field then fails to parse in
        // setStateFromGui.
        Integer i = state.getMqPort();
        tfMQPort.setText(((i != null) ? i.toString() : ""));
    }

    public String getHelp() {
        // The minimum supported MQ version is passed as the message argument of the help text.
        String mqVersion = WPSInstallConstants.MINIMUM_MESSAGE_QUEUE_VERSION;
        return getLabelString("-install-Gui-OnlineHelp", new String[]{mqVersion});
    }

    /**
     * Chooses the resource key of the existing-broker note: one for Windows and one for every
     * other platform.
     */
    private String getHijackWarningRelativeKey() {
        if (SetupLDAPAccessor.isWindows()) {
            return "-hijack-warning-windows";
        }
        else {
            return "-hijack-warning-solaris";
        }
    }

    public void doBeginDisplay() {
        // This check uses the singleton built with a CNPSDKProcessEnvironment, while
        // doDisplayComplete uses getInstance.
        MqInstallationUtilities mqiu = MqInstallationUtilities.getSingletonInstance(
            new CNPSDKProcessEnvironment());
        try {
            // displayedMQWarning limits the note to the first display on which a broker daemon is
            // found, so returning to the panel does not show it again. If the check throws, the
            // error is only logged and the panel still opens.
            if (mqiu.doesMQBrokerDaemonExist(getPathManager()) &&
                !displayedMQWarning) {
                oneButton(getLabelString("-note-title"),
                          getLabelString(getHijackWarningRelativeKey()),
                          getLabelString("-OK-button"));
                displayedMQWarning = true;
            }

        }
        catch (MqInstallationException e)
        {
            Log.logException(e);
        }
    }

    public void consoleInteraction() {
        // The product name is the message argument for every prompt label below.
        Object[] msgArgs = {getProductName()};

        TTYDisplay.showNewline();
        wbResource.TTYShowText(getLabelString("-Gui-HeaderText"));
        TTYDisplay.showNewline();
        wbResource.TTYShowText(getLabelString("-Gui-IntroText"));
        IdSyncState state = getState();

        // The stored directory is offered as the default. A back request returns before anything
        // is stored, leaving this value and the later ones as they were.
        String installDir =
                TTYDisplay.queryValue(getLabelString("-MQ-directory", msgArgs),
                                      state.getMqInstallationDirectory().toString(),
                                      null).trim();
        if (hasBackButtonBeenPressed(installDir, getTreeManager())) {
            return;
        }
        getState().setMqInstallationDirectory(new File(installDir));

        String varDir =
                TTYDisplay.queryValue(getLabelString("-MQ-varDirectory", msgArgs),
                                      state.getMqConfigurationDirectory().toString(),
                                      null).trim();
        if (hasBackButtonBeenPressed(varDir, getTreeManager())) {
            return;
        }
        getState().setMqConfigurationDirectory(new File(varDir));

        // The host is trimmed and checked for back navigation before it is saved.
        String mqHost = TTYDisplay.queryValue(getLabelString("-MQ-host", msgArgs),
                                              getState().getLocalFullyQualifiedHostName(),
                                              null).trim();

        if (hasBackButtonBeenPressed(mqHost,
                                     getTreeManager())) {
            return;
        }
        // Unlike the form, the prompt above always offers the local fully qualified name as its
        // default, even when a host was already stored.
        state.setMqHost(mqHost);

        Integer port = state.getMqPort();
        // The port answer is trimmed, so surrounding spaces do not make the parse fail.
        String portString = TTYDisplay.queryValue(getLabelString("-MQ-port", msgArgs),
                                                  ((port != null) ? port.toString() : ""),
                                                  null).trim();
        if (hasBackButtonBeenPressed(portString, getTreeManager())) {
            return;
        }
        try {
            // A non-numeric answer prints the warning and returns before setNavEnabled(true) runs.
            // An answer such as 99999 parses here and is rejected only by doDisplayComplete.
            state.setMqPort(new Integer(portString));
        }
        catch (NumberFormatException e) {
            TTYDisplay.print(getLabelString("-invalidport-warning"));
            return;
        }

        TTYDisplay.showNewline();
        TTYDisplay.setNavEnabled(true);
    }

    public boolean doDisplayComplete() {
        IdSyncState state = getState();
        // The checks run in this order, and the first one that fails shows its message and returns
        // false.
        String mqHost = state.getMqHost();
        if (!LocalHostUtilities.isHostQualified(mqHost)) {
                oneButton(getLabelString("-error-title"),
                          getLabelString("-invalidhost-warning"),
                          getLabelString("-OK-button"));
            return false;
        }
        Integer mqPort = state.getMqPort();

        // A null port means none was ever stored, for example after an empty field or console
        // answer.
        if (mqPort == null) {
            oneButton(getLabelString("-error-title"),
                      getLabelString("-Gui-entries-missing-warning"),
                      getLabelString("-OK-button"));
            return false;
        }
        try {
            // Accepted ports are 1 through 65535, so both 0 and 65536 are rejected here.
            if ((mqPort.intValue() <= 0) || (mqPort.intValue() > 65535))  {
                oneButton(getLabelString("-error-title"),
                          getLabelString("-invalidport-warning"),
                          getLabelString("-OK-button"));
                return false;
            }
        } catch (NumberFormatException numberFormatEx) {
             oneButton(getLabelString("-error-title"),
                      getLabelString("-invalidport-warning"),
                      getLabelString("-OK-button"));
                return false;
       }

        // Both the free-port check and the bind test on mqHost must pass. Their messages include
        // the port, and the bind message also includes the host.
        if (!SetupLDAPAccessor.isPortUnused(mqPort)) {
            oneButton(getLabelString("-error-title"),
                      getLabelString("-portinuse-warning", new String[] {mqPort.toString()}),
                      getLabelString("-OK-button"));
            return false;
        }

        if (!LocalHostUtilities.canBindToLocalHostAndPort(mqHost, mqPort)) {
            oneButton(getLabelString("-error-title"),
                      getLabelString("-could-not-bind-to-port", new String[] {mqHost, mqPort.toString()}),
                      getLabelString("-OK-button"));
            return false;
        }

        // The ID and passwords are generated before the prerequisite check, so they are already
        // replaced even if that check fails. Each later successful pass replaces them again.
        setPasswords();

        MqInstallationUtilities mqiu = MqInstallationUtilities.getInstance();

        try {
            // The exception's localized message becomes the error text shown to the user.
            mqiu.checkMqConfigPrerequisites(getPathManager());
        } catch (MqInstallationException e) {
            Log.logException(e);
            oneButton(getLabelString("-error-title"),
                      e.getLocalizedMessage(),
                      getLabelString("-OK-button"));
            return false;
        }

        // When no domain name is known, everything after the first dot of the host is used:
        // mq.example.com gives example.com. A host with no dot gives indexOf -1, so the whole host
        // is used.
        if(getState().getLocalHostDomainName() == null) {
            String domainname = mqHost.substring(mqHost.indexOf('.') + 1);
            getState().setLocalHostDomainName(domainname);
        }

        return true;
    }

    private void setPasswords() {
        // The ID is derived from the base sysmanager. The SSL password is requested with the
        // argument 6, and the manager password through the default call.
        String sysMgrID = IDGenerator.getUniqueID(SYSMGR_ID);
        String sysMgrPwd = PasswordGenerator.getRandomPassword();
        String sslPwd = PasswordGenerator.getRandomPassword(6);

        // The three values are stored in the wizard state under these literal keys, which any
        // reader must use to find them.
        getWizardState().setData("MQSslPwd", sslPwd);
        getWizardState().setData("MQSysMgrUID", sysMgrID);
        getWizardState().setData("MQSysMgrPassword", sysMgrPwd);

    }


    /**
     * Base string passed to IDGenerator for the system manager ID.
     */
    private static String SYSMGR_ID = "sysmanager";

    private JTextField tfHostName = null;
    private JTextField tfMQPort = null;
    private JTextField tfInstallDirectory = null;
    private JTextField tfConfigDirectory = null;
    /**
     * Set once the existing-broker note has been shown, so doBeginDisplay shows it at most once
     * per panel instance.
     */
    private boolean displayedMQWarning = false;
}
