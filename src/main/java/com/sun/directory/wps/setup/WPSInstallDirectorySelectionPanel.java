package com.sun.directory.wps.setup;

import com.sun.directory.wps.setup.util.AdminServerUtilities;
import com.sun.directory.wps.setup.util.LdapUtilities;
import com.sun.directory.wps.setup.util.PathManager;
import com.sun.setup.panels.common.DirectorySelectionPanel;
import com.sun.setup.util.wbResource;
import com.sun.wizards.awt.FlowLabel;
import com.sun.wizards.awt.HeaderPanel;
import com.sun.wizards.core.ArchiveReader;
import com.sun.wizards.core.Route;
import com.sun.wizards.core.TTYDisplay;
import com.sun.wizards.core.WizardState;
import com.sun.wizards.core.WizardTreeManager;
import com.sun.wizards.registry.ComponentDescription;
import com.sun.wizards.services.RegistryQuery;
import com.sun.wizards.services.RegistryService;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.File;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import netscape.ldap.LDAPException;

/**
 * Base Directory Selection Panel for WPS Installation
 */

public class WPSInstallDirectorySelectionPanel extends DirectorySelectionPanel implements IdSyncInstallPanel {

    private JTextField tfStaticDirectory;
    private JTextField tfVariableDirectory;
    private IdSyncState state = null;


    /**
     * Constructs an instance of WPSInstallDirectorySelectionPanel 
     */
    public WPSInstallDirectorySelectionPanel() {
    }

    /**
     * Constructs an instance of WPSInstallDirectorySelectionPanel 
     * with the given WizardState and localized name.
     *
     * @param ws          the WizardState of this panel
     * @param nameKey     the localized name of this panel
     */
    public WPSInstallDirectorySelectionPanel(WizardState ws, String nameKey) {
        super(ws, nameKey);
    }

    /**
     * Constructs an instance of WPSInstallDirectorySelectionPanel 
     * with the given identifier, route and wizardManager.
     *
     * @param name         identifier for this panel
     * @param route        the Route return by this panel
     * @param wizardManager the WizardTreeManager that manages this panel
     */
    public WPSInstallDirectorySelectionPanel(String name, Route route, WizardTreeManager wizardManager) {
        super(name, route, wizardManager);
    }

    /**
     * Adds the name of this class to the list of runtime panels
     * for use in subclasses.
     *
     * @param resources    the array to which the class name should be added.
     */
    public void addRuntimeResources(Vector resources) {
        super.addRuntimeResources(resources);

        // The class name is added after the superclass entries so this panel's class is listed
        // among the runtime resources.
        resources.addElement("com.sun.directory.wps.setup.WPSInstallDirectorySelectionPanel");
    }


    /**
     * Returns true if the install portion of this component is already installed.
     *      
     * @return true if the install portion of this component is already installed.
     */
    public boolean skip() {
        // Under tests the panel is never skipped, so it runs even when the product is already
        // installed.
        if (IdSyncInstallPanelBase.runningTests()) {
            return false;
        }
        // The panel is skipped when the superclass says so or when the product is already
        // installed on this machine.
        return super.skip() || getState().isIdSyncInstalledLocally();
    }

    /**
     * Returns this panel; overrides <code>getPanel</code> from <code>WizardPanel</code>
     *
     * @return this panel
     */
    public JPanel getPanel() {
        return this;
    }

    /**
     * Retrieve the current state object.
     * @return The state object for the current WizardState data model
     */
    public IdSyncState getState() {
        // The adapter is created lazily on first use and reused afterwards, so every later call
        // works on the same state object.
        if (state == null) {
            state = new IdSyncStateAdapter(getWizardState());
        }
        return state;
    }
    /**
     * Retrieve the Pathmanager object relevant to this data.
     * @return The pathManger object associated with the current WizardState data model
     */
    public PathManager getPathManager() {
        PathManager pm = null;
        IdSyncState state = getState();
        // Returns null unless the state is the adapter type.
        if (state instanceof IdSyncStateAdapter) {
            pm = (state.getPathManager());
        }
        return pm;
    }

    /**
     * Retrieves the state, if needed, before interaction.
     */
    public final void beginDisplay() {
        // Order matters: the superclass and the doBeginDisplay hook prepare the state before
        // setGuiFromState copies it into the fields.
        super.beginDisplay();
        doBeginDisplay();
        if (isGUIInstall()) {
            setGuiFromState();
        }
    }

    /**
     * Creates the UI components using <code>doCreateUI</code> when in GUI mode.
     */
    public void createUI() {
        super.createUI();
        if (isGUIInstall()) {
            WizardTreeManager manager = getTreeManager();
            // The UI is built only when the tree manager exists and has a GUI; otherwise the
            // fields stay null.
            if ((manager != null) && manager.hasGUI()) {
                doCreateUI();
            }
        }
    }

    /**
     * Invokes all logic to validate data on a panel.
     * Calls <code>setStateFromGui</code> if in GUI mode and <code>doDisplayComplete</code>.
     *
     * @return This flag is set to true after the display is complete.
     */
    public final boolean isDisplayComplete() {

        // GUI values are copied into the state first because doDisplayComplete reads only the
        // state. A false result here blocks leaving the panel before any validation runs.
        if (isGUIInstall()) {
            if (!setStateFromGui()) {
                return false;
            }
        }
        return doDisplayComplete();
    }


    /**
     * Retrieves state from the GUI components on the page and updates the wizard
     * state object
     */
    public boolean setStateFromGui() {

        IdSyncState state = getState();
        if (SetupLDAPAccessor.isWindows()) {
                // Windows shows a single directory field, so both the installation root and the
                // common configuration directory take the same value.
                File d = new File(baseDirectoryField.getText());
                state.setInstallationRoot(d);
                state.setCommonConfigurationInstanceDirectory(d);
        } else {
                state.setInstallationRoot(new File(tfStaticDirectory.getText()));
                state.setCommonConfigurationInstanceDirectory(new File(tfVariableDirectory.getText()));
        }

        // on windows the installation root is saved, but on unix we need to ask for 
        // installation roots for both components.  on windows, if you're running a core 
        // install, both the installation root and the server root are the same.  on 
        // unix, if you're an addon, you will only have one to specify, and that will
        // be the server root dir.  (these are all the rules)
        if (state.isCoreInstall()) {
            // baseDirectoryField is read only for a core install. On Unix without a core install
            // it is not placed on the panel, and its text is ignored.
            state.setServerRootDirectory(new File(baseDirectoryField.getText()));
            // The admin server directory follows the server root only when no admin server exists
            // yet. An installed one keeps its recorded location.
            if (!state.isAdminServerInstalled())
            {
                state.setAdminServerInstallationDirectory(new File(baseDirectoryField.getText()));
            }
        }

        return true;
    }

    /**
     * Update the GUI with information from the data model
     */
    public void setGuiFromState() {
        // on windows, if you're running a core install, the installation root and 
        // the server root will be the same.  on unix, you will have two roots.  
        // if you are running a core install, the server root will be updated 
        // (type and image).
        baseDirectoryField.setText(getState().getServerRootDirectory().toString());
        // The static and variable fields are filled on every platform. doCreateUI always creates
        // them, even when Windows does not show them, so this needs createUI to have run and all
        // three state values to be non-null.
        tfStaticDirectory.setText(getState().getInstallationRoot().toString());
        tfVariableDirectory.setText(getState().getCommonConfigurationInstanceDirectory().toString());
    }

    /**
     * Updates the state data model if in GUI mode
     */
    public void abortDisplay() {
        // Edits are saved into the state even when the display is aborted, so they are shown again
        // when the panel returns.
        if (isGUIInstall()) {
            setStateFromGui();
        }
        super.abortDisplay();
    }


    /**
     * Sets the state before GUI interaction or using the CLI from entries in 
     * the state.
     */
    public void doBeginDisplay() {
    }

    public void doCreateUI() {

        // Removes the panel built by the superclass so it does not stay as a child next to the
        // replacement added at the end.
        remove(textPanel);
        String hText = null;
        if (SetupLDAPAccessor.isWindows()) {
            hText = IdSyncInstallPanelBase.getHeaderString("-Gui-HeaderText-Single", this);
        } else {
            hText = IdSyncInstallPanelBase.getHeaderString("-Gui-HeaderText-Multi", this);
        }

        HeaderPanel headerPanel = getHeaderPanel();

        if (headerPanel != null) {
            headerPanel.setText(hText);

        }

        textPanel = new JPanel(new GridBagLayout());
        int y = 0;
        int x = 0;

        String intro = null;
        if (SetupLDAPAccessor.isWindows()) {
            if (getState().isCoreInstall() && !getState().isAdminServerInstalled()) {
               intro = IdSyncInstallPanelBase.getLabelString("-Gui-IntroText-Single-noadmin", this);
            } else {
               intro = IdSyncInstallPanelBase.getLabelString("-Gui-IntroText-Single", this);
            }
        } else  {
            if (getState().isCoreInstall() && !getState().isAdminServerInstalled()) {
               intro = IdSyncInstallPanelBase.getLabelString("-Gui-IntroText-Multi-noadmin", this);
            } else {
               intro = IdSyncInstallPanelBase.getLabelString("-Gui-IntroText-Multi", this);
            }
        }
        GridBagUtil.constrain(textPanel, new FlowLabel(intro), x, y++, 0, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, 0, 0, 9, 0);        

        x = 0;

        // on windows or if you are running a core install on solaris, we must ask
        // the user for the installation root, regardless of if the admin server is 
        // already installed.
        //
        if (getState().isCoreInstall()) {
            dirSelectionLabel = new JLabel(IdSyncInstallPanelBase.getPropertyLabelString("-Gui-ServerRootDirectory", this));
        } else {
            dirSelectionLabel = new JLabel(IdSyncInstallPanelBase.getPropertyLabelString("-Gui-InstallationDirectory", this));
        }
    
        // Created on every platform because setStateFromGui and setGuiFromState read it even when
        // it is not shown.
        baseDirectoryField = new JTextField();	
        browseButton = new JButton(getLabelString("-Gui-BrowseButton"));
        browseButton.addActionListener(new BrowseButtonListener(this,baseDirectoryField));    

        if (SetupLDAPAccessor.isWindows() || getState().isCoreInstall()) {

            // dirSelectionLabel: Directory You Choose
            GridBagUtil.constrain(
                textPanel, dirSelectionLabel, x++, y, 1, 1, 
                0.0, 0.0, GridBagConstraints.NORTHWEST, 
                GridBagConstraints.NONE, 10, 9, 0, 0
            );

            // baseDirectoryField
            GridBagUtil.constrain(
                textPanel, baseDirectoryField, x++, y, 1, 1, 
                1.0, 0.0, GridBagConstraints.NORTHWEST, 
                GridBagConstraints.HORIZONTAL, 9, 9, 0, 0
            );

            // browseButton
            double weighty = 0.0;
            // On Windows this is the last row, so it takes the spare vertical space and keeps the
            // rows at the top. On Unix the variable-directory row takes that role with weight 1.0.
            if (SetupLDAPAccessor.isWindows()) weighty = 1.0;
            GridBagUtil.constrain(
                textPanel, browseButton, x++, y++, 0, 1, 
                0.0, weighty, GridBagConstraints.NORTHWEST, 
                GridBagConstraints.NONE, 7, 9, 0, 9
            );
        }

        // Both fields exist on every platform because other methods read them unconditionally;
        // only Unix adds them to the panel.
        tfStaticDirectory = new JTextField();
        tfVariableDirectory = new JTextField();

        if (!SetupLDAPAccessor.isWindows()) {

            // 
            // windows requires no static/variable directory splitting
            // 

            // STATIC DIRECTORY
            x = 0;
            JLabel lblStaticDirectory = new JLabel(IdSyncInstallPanelBase.getPropertyLabelString("-Gui-StaticDirectory", this));

            GridBagUtil.constrain(textPanel, lblStaticDirectory, x++, y, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 10, 9, 0, 0);
            GridBagUtil.constrain(textPanel, tfStaticDirectory, x++, y, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, 9, 9, 0, 0);    

            JButton staticDirectoryBrowseButton= new JButton(getLabelString("-Gui-BrowseButton"));
            staticDirectoryBrowseButton.addActionListener(new BrowseButtonListener(this,tfStaticDirectory));    
            GridBagUtil.constrain(textPanel, staticDirectoryBrowseButton, x++, y++, 0, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 7, 9, 0, 9);

            // VARIABLE DIRECTORY
            x = 0;

            JLabel lblVariableDirectory = new JLabel(IdSyncInstallPanelBase.getPropertyLabelString("-Gui-VariableDirectory", this));
            GridBagUtil.constrain(textPanel, lblVariableDirectory, x++, y, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 10, 9, 0, 0);
            GridBagUtil.constrain(textPanel, tfVariableDirectory, x++, y, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, 9, 9, 0, 0);    

            JButton variableDirectoryBrowseButton= new JButton(getLabelString("-Gui-BrowseButton"));
            variableDirectoryBrowseButton.addActionListener(new BrowseButtonListener(this,tfVariableDirectory));    
            GridBagUtil.constrain(textPanel, variableDirectoryBrowseButton, x++, y++, 0, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 7, 9, 0, 9);
        }

        add(textPanel,BorderLayout.CENTER);
    }


    /**
     * Asks for the directories in console mode and stores them in the state.
     */
    public void consoleInteraction() {

        // 
        // show panel name
        // 
        TTYDisplay.showNewline();

        String hText = null;
        if (SetupLDAPAccessor.isWindows()) {
            hText = IdSyncInstallPanelBase.getHeaderString("-Gui-HeaderText-Single", this);
        } else {
            hText = IdSyncInstallPanelBase.getHeaderString("-Gui-HeaderText-Multi", this);
        }
        wbResource.TTYShowText(hText);

        // 
        // New Line
        // 
        TTYDisplay.showNewline();

        // Unlike the GUI, the console intro on Windows depends only on whether the admin server is
        // installed, and Unix always uses the Multi text.
        String intro = null;
        if (SetupLDAPAccessor.isWindows()) {
            if(getState().isAdminServerInstalled()) {
               intro = IdSyncInstallPanelBase.getLabelString("-Gui-IntroText-Single", this);
            } else {
               intro = IdSyncInstallPanelBase.getLabelString("-Gui-IntroText-Single-noadmin", this);
            }
        }  else  {
            intro = IdSyncInstallPanelBase.getLabelString("-Gui-IntroText-Multi", this);
        }
        wbResource.TTYShowText(intro);

        // on windows, or if you're running a core install on unix, you must 
        // specify the installation root
        if (SetupLDAPAccessor.isWindows() || getState().isCoreInstall()) {

            String dirSelectionLabel = null;
            if (getState().isCoreInstall()) {
                dirSelectionLabel = IdSyncInstallPanelBase.getPropertyLabelString("-Gui-ServerRootDirectory", this);
            } else {
                dirSelectionLabel = IdSyncInstallPanelBase.getPropertyLabelString("-Gui-InstallationDirectory", this);
            }

            String serverRootDir = null;
            // The current server root is offered as the default answer.
            serverRootDir = TTYDisplay.queryValue(dirSelectionLabel, getState().getServerRootDirectory().toString(), null);

            // Going back returns before anything from this prompt is stored. On Unix, earlier
            // answers from this method are already in the state by then.
            if ((serverRootDir != null) && serverRootDir.equals(TTYDisplay.backOption)) {
                getTreeManager().backButtonPressed();
                return;
            }

            // On Windows the single answer sets both the installation root and the common
            // configuration directory. A core install also takes it as the server root.
            if (SetupLDAPAccessor.isWindows()) {
                // on windows-- save the installation root
                getState().setInstallationRoot(new File(serverRootDir));
                getState().setCommonConfigurationInstanceDirectory(new File(serverRootDir));
            } 
            if (getState().isCoreInstall()) {
                getState().setServerRootDirectory(new File(serverRootDir));
            } 
        }

        // on unix, we need to ask for static and variable directories
        if (!SetupLDAPAccessor.isWindows()) {
            // The product name is passed as an argument to the prompt labels.
            Object[] args = { getProductName() };

            // static directory
            String staticDir = null;
            staticDir = TTYDisplay.queryValue(getLabelString("-Gui-StaticDirectory", args), getState().getInstallationRoot().toString(), null);

            if ((staticDir != null) && staticDir.equals(TTYDisplay.backOption)) {
                getTreeManager().backButtonPressed();
                return;
            }
            // Stored before the next prompt, so going back at the variable-directory prompt keeps
            // this answer.
            getState().setInstallationRoot(new File(staticDir));

            // variable directory
            String instanceDir = null;
            instanceDir = TTYDisplay.queryValue(getLabelString("-Gui-VariableDirectory", args), getState().getCommonConfigurationInstanceDirectory().toString(), null);

            if ((instanceDir != null) && instanceDir.equals(TTYDisplay.backOption)) {
                getTreeManager().backButtonPressed();
                return;
            }
            getState().setCommonConfigurationInstanceDirectory(new File(instanceDir));
        }
    }

    /**
     * Validates the chosen directories and, for a core install, the
     * already installed administration server.
     *
     * @return true if the panel may be left
     */
    public boolean doDisplayComplete() 
    {

        boolean retvalue = true; // ultimately forwarded to the install tool.

        WizardTreeManager manager = getTreeManager();

        // ______________________________
        //
        // Setup Variables
        // ______________________________

        IdSyncState state = getState();       

        // ______________________________
        //
        // check that the directories are writable.
        // ______________________________

        if(!isWritable()) {
            IdSyncInstallPanelBase.oneButton(
                manager,
                getLabelString("-error-title"),
                getLabelString("-not-writable"),
                getLabelString("-OK-button")
            );
            return false;
        }

        // ______________________________
        //
        // Check if Administration Server is already installed
        // ______________________________

        boolean isAdminInstalled = getState().isAdminServerInstalled();

        // ______________________________
        //
        // check that the installation root and the server root do not collide
        // in the case that we are also running a core install 
        // ______________________________

        if (state.isCoreInstall()) {
            // If either root is still null, the collision check is skipped and validation
            // continues.
            if (getState().getInstallationRoot() != null && getState().getServerRootDirectory() != null) {
            	// The collision rule differs per platform. On Solaris the product goes under
            	// installation root + "SUNWisw", so installation root /opt with server root
            	// /opt/SUNWisw is rejected. On Linux the two roots must simply differ. Other
            	// platforms get no collision check.
            	File installRoot = new File(
                	getState().getInstallationRoot().getAbsolutePath() 
                	+ File.separator + "SUNWisw");

                if ((SetupLDAPAccessor.isSolaris() && installRoot.equals(getState().getServerRootDirectory())) ||
                	(SetupLDAPAccessor.isLinux() && (getState().getInstallationRoot().equals(getState().getServerRootDirectory())))) {
                    IdSyncInstallPanelBase.oneButton(
                        manager,
                        getLabelString("-error-title"),
                        getLabelString("-invalid-directories"),
                        getLabelString("-OK-button")
                    );
                    return false;
                }
            }

            // 
            // For the rest of this mostly validation panel, I'll create a 
            // convenience variable to refer to the server root folder because
            // I need it so often. 
            //

            File serverRoot = state.getServerRootDirectory();

            if (isAdminInstalled) {
                // ______________________________
                // 
                // Check that the Installed Admin Server Is 5.2
                // ______________________________

                if (!AdminServerUtilities.isAdminServer52Installed(serverRoot)) 
                {
                    IdSyncInstallPanelBase.oneButton(
                        manager,
                        getLabelString("-error-title"),
                        getLabelString("-error-admin-notinstalled"),
                        getLabelString("-OK-button")
                    );
                    return false;
                }

                // ______________________________
                // 
                // Check that console has been installed.
                // ______________________________

                File startConsole = getPathManager().getStartConsole();
                if (!startConsole.exists()) {
                    int choice = 
                    IdSyncInstallPanelBase.twoButtons(
                        manager,
                        getLabelString("-error-title"),
                        getLabelString("-error-noconsole"),
                        getLabelString("-Yes-button"),
                        getLabelString("-No-button")
                    );
                    // A choice of 2 exits the installer. Any other choice continues without a
                    // console present.
                    if (choice == 2) 
                        exit_user_exit();
                }


                // ______________________________
                // 
                // Retrieve configuration directory url from the administration server and
                // compare it with what is in our state. They must be the same.
                // ______________________________

                String configDirUrl = AdminServerUtilities.findConfigurationDirectoryServerUrl(serverRoot);
                String configDirHost = null;
                try {
                    configDirHost = WPSInstallLDAPOperations.getHost(configDirUrl);
                } catch ( MalformedURLException e ) {
                    Log.logException("The admin server had a bad ldap url, " + configDirUrl, e);
                }
                String specifiedConfigDirHost = state.getConfigurationDirectoryHost();
                try {
                    // Hosts are compared by resolved address, so a short name and a fully
                    // qualified name for the same machine match. If the URL was malformed,
                    // configDirHost is null, and getByName(null) yields the loopback address. An
                    // unresolvable host is only logged and lets validation continue.
                    if (!InetAddress.getByName(configDirHost).equals(InetAddress.getByName(specifiedConfigDirHost))) {
                        IdSyncInstallPanelBase.oneButton(
                            manager,
                            getLabelString("-error-title"),
                            getLabelString("-error-incorrect-config-dir", new String[] { configDirHost, specifiedConfigDirHost }),
                            getLabelString("-OK-button")
                        );
                        return false;
                    }
                } catch (UnknownHostException e) {
                    Log.logException(e);
                }

                // ______________________________
                // 
                // Get the fully qualified domain name
                // ______________________________
                
                String sieEntry[] = AdminServerUtilities.getFQMachineName(serverRoot);
                if (sieEntry == null) {
                    IdSyncInstallPanelBase.oneButton(
                        manager,
                        getLabelString("-error-title"),
                        getLabelString("-fqdn-not-found"),
                        getLabelString("-OK-button")
                    );
                    return false;
                }
                // The array is read as [0] machine name and [1] management domain. Each null
                // element stops validation with its own message.
                String fqMachineName = sieEntry[0];
                if (fqMachineName == null) {
                    IdSyncInstallPanelBase.oneButton(
                        manager,
                        getLabelString("-error-title"),
                        getLabelString("-machinename-not-found"),
                        getLabelString("-OK-button")
                    );
                    return false;
                }
                String managementDomain = sieEntry[1];
                if (managementDomain == null) {
                    IdSyncInstallPanelBase.oneButton(
                        manager,
                        getLabelString("-error-title"),
                        getLabelString("-domain-not-found"),
                        getLabelString("-OK-button")
                    );
                    return false;
                }

                // ______________________________
                // 
                // Get the server group
                // ______________________________

                String serverGroup = AdminServerUtilities.getServerGroupName(serverRoot);
                if (serverGroup == null) {
                    IdSyncInstallPanelBase.oneButton(
                        manager,
                        getLabelString("-error-title"),
                        getLabelString("-servergroup-not-found"),
                        getLabelString("-OK-button")
                    );
                    return false;                    
                }

                // ______________________________
                // 
                // Ensure we can find the server group we were supplied.
                // ______________________________

                try {
                    // For example, group "Server Group", machine "host.example.com" and domain
                    // "example.com" give cn=Server
                    // Group,cn=host.example.com,ou=example.com,o=netscaperoot.
                    String serverGroupDn = "cn=" + serverGroup + ",cn=" + fqMachineName 
                            + ",ou=" + managementDomain + ",o=netscaperoot";
                    String configDirURLFromState = AdminServerUtilities.constructLdapUrl(
                            state.getConfigurationDirectoryHost(), 
                            state.getConfigurationDirectoryPreferedPort().toString(), 
                            state.isConfigurationDirectorySecure());
                    // A missing server group entry, or a failed lookup, shows a message and stops
                    // validation before the values below are stored.
                    if (!LdapUtilities.checkExistenceOfEntry(configDirURLFromState, serverGroupDn)) {
                        IdSyncInstallPanelBase.oneButton(
                            manager,
                            getLabelString("-error-title"),
                            getLabelString("-servergroup-not-found", new String[] { serverGroupDn }),
                            getLabelString("-OK-button")
                        );
                        return false;
                    }
                } catch (LDAPException e) {
                    Log.logException(e);
                    IdSyncInstallPanelBase.oneButton(
                        manager,
                        getLabelString("-error-title"),
                        getLabelString("-servergroup-not-found"),
                        getLabelString("-OK-button")
                    );
                    return false;
                }

                // ______________________________
                // 
                // Store attributes into state
                // ______________________________

                state.setServerGroup(serverGroup);
                // The machine name is trimmed before it is stored, so surrounding whitespace from
                // the admin server data is not kept.
                state.setLocalHostName(fqMachineName.trim());
                state.setManagementDomainName(managementDomain);
            }
        }

        // ______________________________
        //
        // The destination server root is writable, does not contain
        // a partial or wrong install (that way it has certainly not
        // been used for a core install). Act as if we had a new directory.
        // ______________________________

        Cursor waitCursor = new Cursor(Cursor.WAIT_CURSOR);
		Cursor defCursor = getCursor();
        // A partial core install is handled only when running as the installer. A choice of 1
        // unconfigures the components found in state. Any other choice exits with nothing to do.
        if (state.isCorePartiallyInstalled()) {
            System.out.println("Partial core install detected");
            if (isInstaller()) {
                int retCode = IdSyncInstallPanelBase.twoButtons(
                    manager,
                    getLabelString("-confirm-title"),
                    getLabelString("-confirm-message"),
                    getLabelString("-OK-button"),
                    getLabelString("-Cancel-button")
                );

                if (retCode == 1) {
                	setCursor(waitCursor);
                    System.out.println("Remove partial core install...");
                    Uninstaller uninstaller = Uninstaller.getInstance();
                    // Exceptions from unconfiguring are only logged at debug level; the panel is
                    // still left with true. The wait cursor is shown only for this step.
                    Exception[] exceptions = uninstaller.unconfigureComponents(true, new String[0], state);
                    for (int i = 0; i < exceptions.length; i++) {
                    	Exception exception = exceptions[i];
                        Log.logDbg("When removing a partial core install, caught exception = " + exception);
                    }
                    setCursor(defCursor);
                } else {
                    exit_nothing_to_do();
                }
            }
        }
        // Every failing check returns false earlier, so reaching here always returns true.
        return retvalue;
    }
    
    /**
     * Opens a directory browser and writes the chosen directory into the given field.
     */
    protected void browseButtonPressed(JTextField tfDirectory) {
    
        String dir = null;
        // ______________________________
        // 
        // Launch the Browser Program.
        // ______________________________

        if(tfDirectory == null) throw new NullPointerException("tfDirectory must not be null exist");

        try {
            dir = tfDirectory.getText();
            // An empty or null field skips the search and opens the browser as is. Otherwise the
            // browser starts from the nearest existing ancestor.
            if ((dir != null) && (dir.length() > 0)) {
                // find an existing node from the current node by moving up
                // the directory tree
                while (!fileExists(dir)) {

                    dir = getParentDirectory(dir);
                    if (!fileExists(dir)) {
                        // A path whose parent is itself is a file-system root. If even that root
                        // does not exist, the walk restarts from the root of the standard install
                        // directory. For example, "Q:\a\b" with no Q: drive becomes "C:\" when the
                        // standard install directory is on C:.
                        if (getParentDirectory(dir).equals(dir)) {
                            // the parent value is the same - we are rolling
                            // back to the root of a fs

                            // back to the root of the standard installation directory
                            String rootDir = ArchiveReader.systemInterface.getStandardInstallDirectory();
                            while (!rootDir.equals(getParentDirectory(rootDir))) {
                                rootDir = getParentDirectory(rootDir);
                            }
                            dir = rootDir;
                        }
                    }
                }
            }

            initDirBrowser(dir);
            String newDir = showDirBrowser();
            // The field is changed only for a non-null choice that differs from its current text.
            if ((newDir != null) && !newDir.equals(tfDirectory.getText())) {
                tfDirectory.setText(newDir);
            }

        } catch (Exception e) {
            // Any failure while browsing is only logged, and the field keeps its previous text.
            String msg = "Unable to browse filesystem \"" + dir + "\"";
            Log.logException(msg, e);
        }
    }


    /**
     * Looks up the registry entry of the given component.
     *
     * @param component the unique name of the component
     * @param ws the wizard state providing the registry service
     *
     * @return the component description, or null if none was found
     */
    public static ComponentDescription getInstalledComponentInfo(String component, WizardState ws) {

        RegistryService service = ws.getRegistryService();
        RegistryQuery query = new RegistryQuery();
        query.setUniqueName(component);
        // The registry query names version "1.1" together with the component's unique name.
        query.setVersion("1.1");

        ComponentDescription cd = service.getComponent(query);
        if (cd == null) return null;

        return cd;
    }

    /**
     * Overrides <code>getHelp</code> in <code>DirectorySelectionPanel</code>;
     * retrieves the online help text.
     * @return online help text
     */
    public String getHelp() {
        String helpString;

        if (SetupLDAPAccessor.isWindows()) {
            helpString =  IdSyncInstallPanelBase.getLabelString("-install-Gui-OnlineHelp-Single", this);
        } else {
            // On Unix, a connector install gets the NoAdmin help text.
            if(getState().isConnectorInstall()) {
                helpString =  IdSyncInstallPanelBase.getLabelString("-install-Gui-OnlineHelp-Multi-NoAdmin", this);
            } else {
                helpString =  IdSyncInstallPanelBase.getLabelString("-install-Gui-OnlineHelp-Multi", this);
            }   
        }
        return helpString;

    }

    /**
     * Creates a new text panel
     */
    protected void setTextPanel() {
        textPanel = new JPanel(new GridBagLayout());
    }

    // Convenience methods
    private String getLabelString(String key) {
        return IdSyncInstallPanelBase.getLabelString(key, this);
    }

    private String getLabelString(String key, Object[] args) {
        return IdSyncInstallPanelBase.getLabelString(key, args, this);
    }

    // Is both folders are either non-existant (but creatable) or writable
    private boolean isWritable() {

        // Uses the state field directly rather than getState(), so getState() must have run first;
        // doDisplayComplete does that before calling here. This check has a side effect: a missing
        // installation root is created, parents included, by mkdirs().
        if(state.getInstallationRoot().exists()) {
            if(!state.getInstallationRoot().canWrite()) {
                return false;
            }
        } else {
            if(!state.getInstallationRoot().mkdirs()) {
                return false;
            }
        }
        
        if(!SetupLDAPAccessor.isWindows()) {

            if(state.getCommonConfigurationInstanceDirectory().exists()) {
                if(!state.getCommonConfigurationInstanceDirectory().canWrite()) {
                    return false;
                }
            } else {
                // Like the installation root, mkdirs() also creates any missing parent folders. On
                // Windows this directory is skipped because it was set equal to the installation
                // root.
                if(!state.getCommonConfigurationInstanceDirectory().mkdirs()) {
                    return false;
                }
            }
        }
        return true;
    }


} // end of class // "WPSInstallDirectorySelectionPanel".
