package com.sun.directory.wps.setup;

import com.sun.directory.wps.setup.util.PathManager;
import com.sun.wizards.core.WizardState;

import java.io.File;
import java.util.List;
import java.util.Vector;

/**
 * Interface for use by Install components - allows the delegation implementation to
 * provide the state object instance with additional functionality.
 */
public interface IdSyncState {

    /** Sets the DSEE secured port */
    void setDSSESecuredPort(String dssePort);

    /** Gets the DSEE secured port */
    String getDSSESecuredPort();

    /**<code>DSE Admin Path</code>
     * The fully qualified path to the DSEE root.
     */
    void setDSInstallationPath(String dsinstallPath);

    /**<code>DSE Admin Path</code>
     * The fully qualified path to the DSEE root.
     */
    String getDSInstallationPath();

    /** <code>AS Admin user id</code>
     * The user id of the Administrator for the Administration Server.
     */
    void setAdminServerUserId(String adminUserId);

    /** <code>AS Admin user id</code>
     * The user id of the Administrator for the Administration Server.
     */
    String getAdminServerUserId();

    /** <code>AS Admin Password</code>
     * Password for the AS Administrator user.
     */
    void setAdminServerPassword(String password);

    /** <code>AS Admin Password</code>
     * Password for the AS Administrator user.
     */
    String getAdminServerPassword();

    /** <code>AS InstallLevel</code>
     * A boolean indicating whether the Admin Server has been installed already or not.
     */
    void setAdminServerInstalled(boolean adminServerInstalled);

    /** <code>AS InstallLevel</code>
     * A boolean indicating whether the Admin Server has been installed already or not.
     */
    boolean isAdminServerInstalled();
    

    /** <code>AS Install Path</code>
     * The fully qualified installation path of the Admin Server.
     */
    void setAdminServerInstallationDirectory(File adminServerPath);

    /** <code>AS Install Path</code>
     * The fully qualified installation path of the Admin Server.
     */
    File getAdminServerInstallationDirectory();

    /**
     * Sets the DSEE instance name.
     */
    void setDSEEInstanceName(String dseeInstanceName);

    /**
     * Returns the DSEE instance name.
     */
    String getDSEEInstanceName();

    /** <code>AS Port</code> The port on which the Admin Server will run.
     */
    void setAdminServerPort(Integer adminServerPort);

    /** <code>AS Port</code> The port on which the Admin Server will run.
     */
    Integer getAdminServerPort();

    /**
     * Sets the url of the configuration directory server.
     */
    void setConfigurationDirectoryUrl(String configUrl);

    /**
     * Returns the url of the configuration directory server.
     */
    String getConfigurationDirectoryUrl();

    /**
     * Sets the host name where the configuration directory is running.
     */
    void setConfigurationDirectoryHost(String host);

    /**
     * Gets the host name where the configuration directory is running.
     */
    String getConfigurationDirectoryHost();

    /**
     * Sets the port the configuration directory is running on.
     * If the configuration directory is running secure, a secure port is implied.
     * Otherwise, a non-secure port is implied.
     */
    void setConfigurationDirectoryPort(Integer port);

    /**
     * Gets the port the configuration directory is running on.
     * If the configuration directory is running secure, a secure port is implied.
     * Otherwise, a non-secure port is implied.
     */
    Integer getConfigurationDirectoryPort();

    /**
     * Set the secure port.
     * Irrespective of whether the configuration directory is secure or not, the secure port should be set.
     */
    void setConfigurationDirectorySecurePort(Integer port);

    /**
     * Gets the secure port.
     * Irrespective of whether the configuration directory is secure or not, the secure port should be retrieved.
     */
    Integer getConfigurationDirectorySecurePort();

    /**
     * Gets the preferred port.
     * If the configuration directory is running secure, the secure port is returned.
     * If the configuration directory is running non-secure, the non-secure port is returned.
     */
    Integer getConfigurationDirectoryPreferedPort();

    /**
     * Returns true if the configuration directory is secured.
     */
    boolean isConfigurationDirectorySecure();

    /**
     * Sets the username of the configuration directory admin.
     * Only the username, not the dn of the configuration directory admin.
     */
    void setConfigurationDirectoryAdminUserName(String userName);

    /**
     * Returns the username of the configuration directory admin.
     * Only the username, not the dn of the configuration directory admin.
     */
    String getConfigurationDirectoryAdminUserName();

    /**
     * Returns the dn of the configuration directory admin.
     * Only the dn, not the username of the configuration directory admin.
     */
    String getConfigurationDirectoryAdminUserDn();

    /**
     * Set the password of the configuration directory admin.
     */
    void setConfigurationDirectoryAdminPassword(String password);

    /**
     * Gets the configuration directory admin password.
     */
    String getConfigurationDirectoryAdminPassword();

    /** <code>Root Suffix</code>
     * The configuration root suffix.
     */
    void setConfigurationRootSuffix(String rootSuffix);

    /** <code>Root Suffix</code>
     * The configuration root suffix.
     */
    String getConfigurationRootSuffix();

    /** <code>Shared Config Password</code>
     * Stores the shared configuration password.
     */
    void setConfigurationPassword(String identitySyncPassword);

    /** <code>Shared Config Password</code>
     * Returns the shared configuration password.
     */
    String getConfigurationPassword();

    /**
     * The name of the server group.
     */
    void setServerGroup(String serverGroup);

    /**
     * The name of the server group.
     */
    String getServerGroup();

    /**
     * Sets the Message Queue installation directory.
     */
    void setMqInstallationDirectory(File installationDir);

    /**
     * Returns the Message Queue installation directory.
     */
    File getMqInstallationDirectory();

    /**
     * Sets the Message Queue configuration directory.
     * The Message Queue configuration directory points to the mq properties files.
     */
    void setMqConfigurationDirectory(File configurationDir);

    /**
     * Returns the Message Queue configuration directory.
     * The Message Queue configuration directory points to the mq properties files.
     */
    File getMqConfigurationDirectory();

    /**
     * Set MQ Hostname
     */
    void setMqHost(String mqHost);


    /**
     * Returns the Message Queue host name.
     */
    String getMqHost();


    /**
     * Set MQ port
     */
    void setMqPort(Integer mqPort);

    /**
     * Returns the Message Queue port.
     */
    Integer getMqPort();

    /**
     * Set MQ Administrator's username
     */
    void setMqAdminUserName(String userName);

    /**
     * Returns the Message Queue Administrator's username.
     * Only the username is returned, not the full dn.
     */
    String getMqAdminUserName();

    /**
     * Set MQ Administrator's password
     */
    void setMqAdminPassword(String mqAdminPassword);

    /**
     * Returns the Message Queue Administrator's password.
     */
    String getMqAdminPassword();

    /**
     * Set CoreInstalledLocally
     */
    void setCoreInstalledLocally(boolean coreInstalledLocally);


    /**
     * Get CoreInstalledLocally
     */
    boolean isCoreInstalledLocally();

    /**
     * Set whether the core is installed either locally or remotely
     */
    void setCoreInstalled(boolean coreInstalled);

    /**
     * Get whether the core is installed either locally or remotely
     */
    boolean isCoreInstalled();

    /**
     *  Set whether the core is partially installed locally or remotely
     */
    void setCorePartiallyInstalled(boolean coreInstalled);

    /**
     *  Get whether the core is partially installed locally or remotely
     */
    boolean isCorePartiallyInstalled();

    /**
     * Returns true if the install is of type core
     */
    boolean isCoreInstall();

    /**
     * Set whether the install is of type connector
     * @param connectorInstall
     */
    void setConnectorInstall(boolean connectorInstall);

    /**
     * Returns true if the install is of type connector
     */
    boolean isConnectorInstall();

    /**
     * Set whether the install is of type subcomponents
     * @param subComponentInstall
     */
    void setSubComponentInstall(boolean subComponentInstall);

    /**
     * Returns true if the install is of type subcomponents
     */
    boolean isSubComponentInstall();

    /**
     * Records whether IdSync is installed on this host, alongside the core and connector flags.
     */
    void setIdSyncInstalledLocally(boolean idSyncInstalledLocally);

    boolean isIdSyncInstalledLocally();

    /**
     * Set the root location of the service instance directory.
     */
    void setCommonConfigurationInstanceDirectory(File idSyncConfigurationInstanceDirectory);

    /**
     * Returns the root location of the service instance directory.
     */
    File getIdSyncConfigurationInstanceDirectory();

    /**
     * Returns the root location of the Common configuration service instance directory.
     */
    File getCommonConfigurationInstanceDirectory();

    /**
     * Returns the root location of the Common lib directory.
     */
    File getCommonLibDirectory();

    /**
     * Set the root install directory for an image installation
     */
    void setInstallationRoot(File rootInstallDirectory);

    /**
     * Returns the root install directory for an image installation
     */
    File getInstallationRoot();

    /**
     * Returns the installation instance directory.
     */
    File getInstallationInstanceDirectory();

    /**
     * Set the root location of a DSEE server install.
     * This should be the fully qualifed directory path where
     * an install has been detected or will be placed.
     *
     * @param serverRootDirectory the DSEE server root directory as a java.io.File.
     */
    void setServerRootDirectory(File serverRootDirectory);

    /**
     * Returns the root location of a DSEE server install.
     * This should be the fully qualifed directory path where
     * an install has been detected or will be placed.
     *
     * @return the DSEE server root directory as a java.io.File.
     */
    File getServerRootDirectory();

    /**
     * writeDetailedLogLocationOnce reports this file in the install log on the first install
     * event.
     */
    void setInstallerLogFileName(File installerLogFileName);

    /**
     * Concatenated into a log message by writeDetailedLogLocationOnce, so a null value prints as
     * "null" instead of failing.
     */
    File getInstallerLogFileName();

    /**
     * Set the identity components that are able to be manipulated.
     * @param components  the components that are able to be manipulated.
     */
    void setManipulatableComponents(Vector components);

    /**
     * Return Vector of components that are are able to be manipulated.
     * @return Vector of components that are are able to be manipulated.
     */
    Vector getManipulatableComponents();

    /**
     * Sets the value of selectedDirectorySource
     * @param source
     */
    void setSelectedDirectorySource(WPSInstallDirectorySources source);


    /**
     * Gets the value of selectedDirectorySource
     */
    WPSInstallDirectorySources getSelectedDirectorySource();

    /**
     * Sets the current value for the java home directory
     */
    void setJavaHome(File javaHome);


    /**
     * Returns the current value for the java home directory
     * @return value
     */
    File getJavaHome();

    /**
     * Sets local host name
     */
    void setLocalHostName(String localHostName);

    /**
     * returns localHostName not fully qualified
     */
    String getLocalHostNameWithoutDomain();

    /**
     * returns localHostName fully qualified
     */
    String getLocalFullyQualifiedHostName();

    /**
     * Sets local host domain name
     */
    void setLocalHostDomainName(String domainName);

    /**
     * get local host domain name
     */
    String getLocalHostDomainName();

    /**
     * Separate from the local host domain name held by setLocalHostDomainName.
     */
    void setManagementDomainName(String domainName);

    String getManagementDomainName();

    /**
     * Sets subcomponent install candidates
     */
    void setSubcomponentInstallCandiates(Vector candidates);

    /**
     * Returns subcomponent install candidates
     */
    Vector getSubcomponentInstallCandidates();

    /**
     * Directory structure info for the installation/uninstallation
     */
    PathManager getPathManager();
    /**
     * The WizardState this object was built from. IdSyncInstallComponentListener.getState obtains
     * it from the event's install component.
     */
    WizardState getWizardState();

    /**
     * Set the "Uninstall Local Components Blindly" flag to the passed-in value
     * @param removeLocalComponentsBlind the desired value of the flag.
     */
    void setUninstallLocalComponentsBlindly(boolean removeLocalComponentsBlind);

    /**
      * Returns the value of the "Uninstall Local Components Blindly" flag
      * @return the value of the flag
      */
    boolean getUninstallLocalComponentsBlindly();

    /**
     * Sets list of install components selected to be installed.
     * @param componentsToInstall
     */
    void setSelectedInstallComponents(List componentsToInstall);

    /**
     * Returns list of install components selected to be installed.
     */
    List getSelectedInstallComponents();

    /**
     * Sets list of component names selected to be uninstalled.
     * @param componentsToUninstall
     */
    void setComponentNamesToUninstall(Vector componentsToUninstall);

    /**
     * returns list of install components selected to be uninstalled.
     */
    Vector getComponentNamesToUninstall();

    /**
     * returns list all messages meant to be shown to the user from any panel.
     */
    List getFinalUserMessages();

    /**
     * Adds throwables to the final user messages.
     */
    void addToFinalMessages(Throwable t[]);

    /**
     * Single-throwable form of addToFinalMessages(Throwable[]). It feeds the list returned by
     * getFinalUserMessages.
     */
    void addToFinalMessages(Throwable t);

    /**
     * Adds a prepared SummaryMessage to the same final message list.
     */
    void addToFinalMessages(SummaryMessage message );

    // //////////////////////////////////////////////////
    // Connector handling
    // //////////////////////////////////////////////////

    /**
     * Did we detect connectors from a different machine
     * @param connectorsInstalledRemotely true if we did
     */
    void setConnectorsInstalledRemotely(boolean connectorsInstalledRemotely);

    /**
     * Did we detect connectors from a different machine
     * @return true if we did
     */
    boolean areConnectorsInstalledRemotely();

    /**
     * True when this run uninstalls the DsPlugin component.
     */
    boolean isDsPluginUninstall();
    
    boolean isWindowsNTUninstall();
    
    /**
     * The component consulted on the DsPlugin install and uninstall paths.
     */
    public DsPluginInstallComponent getDsPluginComponent();
    
    /**
     * Returns true if the start console panel should be shown.
     */
    boolean shouldShowStartConsolePanel();

    /**
     * Reports the outcome of the run. setInstallFailed takes no argument, and this interface has
     * no setter that marks the run successful again.
     */
    boolean isSuccessfulInstall();

    void setInstallFailed();

    /**
     * Paired with restoreSecureFields. Code that clears these fields must restore them before
     * relying on them again.
     */
    void clearSecureFields();
    void restoreSecureFields();
}
