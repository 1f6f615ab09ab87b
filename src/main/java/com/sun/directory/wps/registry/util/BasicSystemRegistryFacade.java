package com.sun.directory.wps.registry.util;

import com.sun.directory.wps.error.ErrorID;
import com.sun.directory.wps.registry.enum_.StatusState;
import com.sun.directory.wps.registry.error.InvalidDeploymentPasswordException;
import com.sun.directory.wps.registry.error.WPSyncConfigurationException;
import com.sun.directory.wps.registry.model.ActiveConfigurationBean;
import com.sun.directory.wps.registry.model.AdapterBean;
import com.sun.directory.wps.registry.model.CentralLoggerConfigurationBean;
import com.sun.directory.wps.registry.model.ConnectorBean;
import com.sun.directory.wps.registry.model.StatusBean;
import com.sun.directory.wps.registry.model.SunDirectorySourceBean;
import com.sun.directory.wps.registry.model.SystemManagerConfigurationBean;
import com.sun.directory.wps.registry.model.dao.ConfigurationRegistryDAOSingleton;
import com.sun.directory.wps.registry.model.dao.LDAPConfigurationRegistryDAO;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import netscape.ldap.LDAPConnection;

/**
 * Opens the configuration registry over a given LDAP connection and gives access to its active
 * configuration, its system component configurations and its connectors' status.
 */
public class BasicSystemRegistryFacade {

    private boolean open = false;
    private String host = null;
    private int port = -1;
    private String userDn = null;
    private String userPassword = null;
    private String rootSuffix = null;

    /**
     * Opens the registry over the connection (which the caller keeps and closes). With a null
     * deployment password the registry is opened for reading: encrypted values are neither
     * decoded nor can new ones be written.
     *
     * @throws RegistryFacadeException CROM_INVALID_DEPLOYMENT_PASSWORD if the password is wrong
     */
    public void openRegistry(String host, int port, String bindDN, String bindPwd,
            String rootSuffix, String deploymentPassword, LDAPConnection connection)
            throws RegistryFacadeException {
        try {
            getDAO().authenticate(ConfigurationRegistryDAOSingleton.createLDAPOpenParamsMap(host,
                    port, bindDN, bindPwd, rootSuffix, deploymentPassword, connection));
        } catch (InvalidDeploymentPasswordException e) {
            throw new RegistryFacadeException(ErrorID.CROM_INVALID_DEPLOYMENT_PASSWORD, e);
        } catch (WPSyncConfigurationException e) {
            throw new RegistryFacadeException(e.getId(), e.getMessageArguments(), e);
        }
        this.host = host;
        this.port = port;
        this.userDn = bindDN;
        this.userPassword = bindPwd;
        this.rootSuffix = rootSuffix;
        open = true;
    }

    /** Closes the registry; does nothing if it is not open. */
    public void closeRegistry() throws RegistryFacadeException {
        getDAO().close();
        open = false;
    }

    public boolean isOpen() {
        return open;
    }

    protected void assertIsOpen() throws RegistryFacadeException {
        if (!open) {
            throw new RegistryFacadeException(ErrorID.CROM_INVALID_REGISTRY);
        }
    }

    public LDAPConfigurationRegistryDAO getDAO() {
        return ConfigurationRegistryDAOSingleton.getInstance();
    }

    /** The active configuration; an empty one if the registry holds none yet. */
    public ActiveConfigurationBean getActiveConfig() {
        ActiveConfigurationBean config = getDAO().getActiveConfiguration();
        return config == null ? new ActiveConfigurationBean() : config;
    }

    public void setActiveConfig(ActiveConfigurationBean config) {
        getDAO().setActiveConfiguration(config);
    }

    public SystemManagerConfigurationBean getSystemManagerConfiguration()
            throws RegistryFacadeException {
        try {
            return getDAO().getSystemManagerConfiguration();
        } catch (WPSyncConfigurationException e) {
            throw new RegistryFacadeException(e.getId(), e.getMessageArguments(), e);
        }
    }

    public CentralLoggerConfigurationBean getCentralLoggerConfiguration()
            throws RegistryFacadeException {
        try {
            return getDAO().getCentralLoggerConfiguration();
        } catch (WPSyncConfigurationException e) {
            throw new RegistryFacadeException(e.getId(), e.getMessageArguments(), e);
        }
    }

    /** The IDs of the central loggers in the registry, null if there is none. */
    public String[] getCentralLoggerIDs() throws RegistryFacadeException {
        CentralLoggerConfigurationBean config = getCentralLoggerConfiguration();
        if (config == null || config.getCentralLoggerID() == null) {
            return null;
        }
        return new String[] { config.getCentralLoggerID() };
    }

    public void updateStatus(StatusBean status) throws RegistryFacadeException {
        try {
            getDAO().updateStatus(status);
        } catch (WPSyncConfigurationException e) {
            throw new RegistryFacadeException(e.getId(), e.getMessageArguments(), e);
        }
    }

    public StatusBean rereadStatus(StatusBean status) throws RegistryFacadeException {
        try {
            return getDAO().rereadStatus(status);
        } catch (WPSyncConfigurationException e) {
            throw new RegistryFacadeException(e.getId(), e.getMessageArguments(), e);
        }
    }

    public String getConfigurationHost() {
        return host;
    }

    public int getConfigurationPort() {
        return port;
    }

    public String getConfigurationUserDn() {
        return userDn;
    }

    public String getConfigurationUserPassword() {
        return userPassword;
    }

    public String getConfigurationRootSuffix() {
        return rootSuffix;
    }

    /** True if one of the connector's adapters serves a Sun directory source. */
    public boolean isSunDirectoryConnector(ConnectorBean connector) {
        AdapterBean[] adapters = connector.getAdapterArray();
        for (int i = 0; i < adapters.length; i++) {
            if (adapters[i].getDirectorySource() instanceof SunDirectorySourceBean) {
                return true;
            }
        }
        return false;
    }

    /** The connector's installation information, or null if it has none. */
    public static ConnectorInstallationInfo getConnectorInstallationInfoFromBean(
            ConnectorBean connector) {
        return ConnectorInstallationInfo.fromPersistentString(
                connector.getInstallationInformation());
    }

    /** Records in the connector bean where it is installed (saved with the configuration). */
    public static void setConnectorInstallationInfo(ConnectorBean connector, String hostname,
            String domainName, File installRoot, File configRoot, File javaHome) {
        ConnectorInstallationInfo info = new ConnectorInstallationInfo(hostname, domainName,
                path(installRoot), path(configRoot), path(javaHome));
        connector.setInstallationInformation(info.getPersistentString());
    }

    private static String path(File f) {
        return f == null ? null : f.getAbsolutePath();
    }

    /**
     * The steps left to do in the deployment, from the active configuration: configure directory
     * sources when there is no connector, install the connector of each uninstalled connector's
     * directory sources, install the plug-in for each Sun directory source of an installed
     * connector that has no plug-in recorded. Empty if the registry is not open.
     */
    public InstallationStep[] getInstallationSteps() {
        List steps = new ArrayList();
        if (open) {
            ConnectorBean[] connectors = getActiveConfig().getConnectorArray();
            if (connectors.length == 0) {
                steps.add(new InstallationStep("InstallationStep-configure-directory-sources", null));
            }
            for (int i = 0; i < connectors.length; i++) {
                StatusBean status = connectors[i].getStatus();
                boolean installed = status != null && status.getState() == StatusState.INSTALLED;
                AdapterBean[] adapters = connectors[i].getAdapterArray();
                for (int j = 0; j < adapters.length; j++) {
                    if (adapters[j].getDirectorySource() == null) {
                        continue;
                    }
                    Object[] args = { adapters[j].getDirectorySource().getId() };
                    StatusBean adapterStatus = adapters[j].getAdapterStatus();
                    if (!installed) {
                        steps.add(new InstallationStep("InstallationStep-install-connector", args));
                    } else if (adapters[j].getDirectorySource() instanceof SunDirectorySourceBean
                            && (adapterStatus == null
                            || adapterStatus.retrieveInstalledSubcomponentIDs().isEmpty())) {
                        steps.add(new InstallationStep("InstallationStep-install-plugin", args));
                    }
                }
            }
        }
        return (InstallationStep[]) steps.toArray(new InstallationStep[steps.size()]);
    }
}
