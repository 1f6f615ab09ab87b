/*
 * Sets up connector instances on this machine for the chosen directory sources and records the
 * outcome in the configuration registry. The constructor opens the registry through a shared
 * facade. The caller then stores the source selections, and createMQCredentials makes one MQ
 * password per matching connector and keeps those connectors. performConnectorInstall takes that
 * password map and, for each connector, writes agent files and directories, builds a certificate
 * database, imports Active Directory CA certificates, creates server certificates and connector
 * users, and finally saves and closes the registry. The fields cc and certDir describe the
 * connector currently being processed.
 */
package com.sun.directory.wps.setup;

import com.sun.directory.wps.accessor.JSSLDAPSocketFactory;
import com.sun.directory.wps.error.ErrorID;
import com.sun.directory.wps.error.WPSyncException;
import com.sun.directory.wps.registry.error.WPSyncConfigurationException;
import com.sun.directory.wps.registry.model.AdapterBean;
import com.sun.directory.wps.registry.model.CROMBeanFactory;
import com.sun.directory.wps.registry.model.ConnectorBean;
import com.sun.directory.wps.registry.model.CredentialsBean;
import com.sun.directory.wps.registry.model.DirectorySourceBean;
import com.sun.directory.wps.registry.model.MQBrokerConfigurationBean;
import com.sun.directory.wps.registry.model.MQTopicBean;
import com.sun.directory.wps.registry.model.SSLCertificateListBean;
import com.sun.directory.wps.registry.model.SunDirectorySourceBean;
import com.sun.directory.wps.registry.model.SynchronizationHostBean;
import com.sun.directory.wps.registry.model.SystemManagerConfigurationBean;
import com.sun.directory.wps.registry.util.RegistryFacadeException;
import com.sun.directory.wps.setup.cromal.ConfigurationRegistryFacade;
import com.sun.directory.wps.setup.util.FileUtils;
import com.sun.directory.wps.setup.util.LocalHostUtilities;
import com.sun.directory.wps.setup.util.PathManager;
import com.sun.directory.wps.util.IDGenerator;
import com.sun.directory.wps.util.PasswordGenerator;
import com.sun.directory.wps.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import netscape.ldap.LDAPAttribute;
import netscape.ldap.LDAPConnection;
import netscape.ldap.LDAPEntry;
import netscape.ldap.LDAPException;
import netscape.ldap.LDAPSearchResults;
import netscape.ldap.LDAPSocketFactory;

/**
 * Holds the installer state, the selections and the open registry facade across the call sequence,
 * so a single instance should serve the whole connector install.
 */
public class WPSInstallConnectorTasks {
    /**
     * Source of connection details, host names, paths and the path manager; every method reads
     * from it and none replaces it.
     */
    private IdSyncState state = null;

    /**
     * Selected components; performConnectorInstall acts only on elements that are
     * WPSInstallDirectorySources and skips the rest.
     */
    private Vector vSelDirSrcs = null;

    /**
     * Created at most once, by setupConfigRegistry, and used afterwards by mqCredentialsExist.
     */
    private SetupLDAPAccessor setupLDAPAccessor = null;

    /**
     * Shared facade opened in the constructor; performConnectorInstall saves it and closes it when
     * it finishes.
     */
    private ConfigurationRegistryFacade configReg = ConfigurationRegistryFacade.getInstance();

    /**
     * Filled by createMQCredentials or setSelectedConnectors; getSelectedConnector searches it, so
     * it must be set before performConnectorInstall runs.
     */
    private ConnectorBean[] selConnectors = null;

    /**
     * Certificate helper for the current connector; it is reset to null per connector so that
     * createCertDB builds a fresh one.
     */
    private CreateCertificate cc = null;

    /**
     * Current connector's certificate directory; it is read only by getCertDirAbsolutePath, to
     * fill in error messages.
     */
    private File certDir = null;

    /**
     * Passed to IDGenerator so that each generated server certificate name is unique.
     */
    private static String SERVER_CERT_PREFIX = "server-cert";

    /**
     * Opens the registry immediately, so a failed bind or a wrong deployment password surfaces
     * here as a RegistryFacadeException.
     */
    public WPSInstallConnectorTasks(IdSyncState state) throws RegistryFacadeException {
        this.state = state;
        setupConfigRegistry();
    }

    private void setCertDir(File certDir) {
        this.certDir = certDir;
    }

    /**
     * Returns an empty string before the first connector has set certDir, so error messages built
     * earlier still get a value.
     */
    private String getCertDirAbsolutePath() {
        return certDir == null ? "" : certDir.getAbsolutePath();
    }

    public SetupLDAPAccessor getSetupLDAPAccessorHandle() {
        return setupLDAPAccessor;
    }

    /**
     * Reads the configuration directory settings from state, builds the accessor if it is missing,
     * then opens the registry and maps any failure to one of two error IDs.
     */
    private void setupConfigRegistry() throws RegistryFacadeException {
        String host = state.getConfigurationDirectoryHost();
        Integer port = state.getConfigurationDirectoryPreferedPort();
        String bindDN = state.getConfigurationDirectoryAdminUserDn();
        String bindPwd = state.getConfigurationDirectoryAdminPassword();
        String rootSuffix = state.getConfigurationRootSuffix();

        // Keeps an existing accessor, so calling this again does not replace it.
        if (setupLDAPAccessor == null) {
            setupLDAPAccessor = new SetupLDAPAccessor(host, port.intValue(), state
                    .isConfigurationDirectorySecure(), rootSuffix, bindDN, bindPwd);
        }

        try {
            Log.logVerboseDbg("Opening configuration directory ldap"
                    + (state.isConfigurationDirectorySecure() ? "s" : "") + "://"
                    + state.getConfigurationDirectoryHost() + ":"
                    + state.getConfigurationDirectoryPreferedPort() + " " + "username="
                    + state.getConfigurationDirectoryAdminUserDn() + ", suffix="
                    + state.getConfigurationRootSuffix());
            // The facade takes its own connection details from state; the accessor built above is
            // separate from it.
            configReg.openRegistry(state);
        } catch (RegistryFacadeException regEx) {
            // IDs are compared by numeric value. An invalid deployment password is rethrown under
            // the same ID without arguments; any other failure becomes REG_LDAP_EXCEPTION_1 and
            // keeps the original message arguments.
            if (regEx.getId().getValue() == ErrorID.CROM_INVALID_DEPLOYMENT_PASSWORD.getValue()) {
                RegistryFacadeException rfe = new RegistryFacadeException(
                        ErrorID.CROM_INVALID_DEPLOYMENT_PASSWORD);
                throw rfe;
            } else {
                RegistryFacadeException rfe = new RegistryFacadeException(
                        ErrorID.REG_LDAP_EXCEPTION_1, regEx.getMessageArguments());
                throw rfe;
            }
        }
    }

    /**
     * Replaces any earlier selection with a one-element vector that holds just this source.
     */
    public void setSelectedDirectorySource(WPSInstallDirectorySources source) {
        Vector v = new Vector();
        v.add(source);
        setSelections(v);
    }

    /**
     * Stores the given vector as it is; later changes the caller makes to it are seen by
     * createMQCredentials and performConnectorInstall.
     */
    public void setSelections(Vector vSelDirSrcs) {
        this.vSelDirSrcs = vSelDirSrcs;
    }

    public void setSelectedConnectors(ConnectorBean[] connectors) {
        this.selConnectors = connectors;
    }

    public ConnectorBean[] getSelectedConnectors() {
        return selConnectors;
    }

    /**
     * Configure the connector instances.
     * 
     * @return Array of any warning messages that were generated.
     * @throws Exception
     */
    public String[] performConnectorInstall(Map connIDToPwd) throws Exception {
        // For each selected directory source it finds the matching connector, records install
        // info, and writes the agent init file with the MQ password taken from connIDToPwd by
        // connector ID. It then sets up the certificate database and per-adapter directories,
        // ports, certificates and users, and stores the certificate location and host before
        // marking the connector installed. AD certificate failures become returned warnings only
        // when the source requires the certificate; otherwise they are dropped. All other failures
        // propagate.
        List errorMessages = new ArrayList();
        String localMachineName = state.getLocalHostNameWithoutDomain();
        String localDomainName = state.getLocalHostDomainName();
        File jreHome = state.getJavaHome();
        File installRoot = state.getInstallationRoot();
        File configRoot = state.getCommonConfigurationInstanceDirectory();

        Log.logDbg("Performing post connector install work" + "\n\tconnIDs="
                + connIDToPwd.keySet() + "\n\tinstallRoot=" + installRoot + "\n\tconfigRoot="
                + configRoot + "\n\tlocalMachineName=" + localMachineName);

        SystemManagerConfigurationBean sysManager = configReg.getSystemManagerConfiguration();
        MQBrokerConfigurationBean mqBroker[] = sysManager.getMQBrokerConfigurationArray();
        MQTopicBean sysManagerTopic = sysManager.getManagerTopic();
        // Every selection is visited, but only directory sources do any work.
        int size = vSelDirSrcs.size();
        // The central logger's MQ retry interval is passed into each agent init file as the
        // request interval.
        int requestInt = configReg.getCentralLoggerConfiguration().getMQRetryIntervalMS();

        for (int i = 0; i < size; i++) {
            InstallComponent is = (InstallComponent) vSelDirSrcs.elementAt(i);
            // Other InstallComponent kinds are ignored without any message.
            if (is instanceof WPSInstallDirectorySources) {
                WPSInstallDirectorySources wpsDirSrcs = (WPSInstallDirectorySources) is;

                // Matched by directory source ID against selConnectors, which createMQCredentials
                // filled earlier.
                ConnectorBean connector = getSelectedConnector(wpsDirSrcs.getdirectorySource());
                ConfigurationRegistryFacade.setConnectorInstallationInfo(connector,
                        localMachineName, localDomainName, installRoot, configRoot, jreHome);
                String connID = connector.getConnectorID();
                Log.logDbg("Setting installation information for " + connID + " to "
                        + connector.getInstallationInformation());

                MQTopicBean connectorTopic = connector.getConnectorTopic();

                // Create agent configuration files.
                System.out.println(WPSPostInstall.getResourceString(
                        "WPSInstallConnectorTasks-gen-agentinitparams", null));
                // The key is the connector ID that createMQCredentials used when it generated this
                // password.
                String pwd = (String) connIDToPwd.get(connID);
                PathManager pm = state.getPathManager();
                // Uses only the first configured broker. The system manager topic and the
                // connector topic are written with their keys decoded.
                ConfigFileGenerator.createAgentInitParamsFile(pm, connID, mqBroker[0].getBrokerHost(),
                        mqBroker[0].getBrokerPort(), pwd, requestInt, sysManagerTopic
                                .getTopicName(), sysManagerTopic.getAndDecodeTopicKey(),
                        connectorTopic.getTopicName(), connectorTopic.getAndDecodeTopicKey());

                // Create log directory for the connector.
                FileUtils.createProtectedDirectory(pm.getConnectorLogDirectory(connID));

                AdapterBean[] adapters = connector.getAdapterArray();
                // Resolved against the IdSync configuration instance directory; its absolute form
                // is written back to the connector after the adapter loop.
                File certDir = new File(state.getIdSyncConfigurationInstanceDirectory(), connector
                        .getCertificateDatabaseLocation());
                setCertDir(certDir);
                // Each connector gets its own certificate database.
                cc = null;

                // Set database password for the connector certificates
                String serverCertPwd = PasswordGenerator.getRandomPassword();
                createCertDB(certDir, serverCertPwd);
                connector.setAndEncodeCertificateDatabasePassword(serverCertPwd);

                for (int j = 0; j < adapters.length; j++) {
                    AdapterBean adapter = adapters[j];
                    // A non-empty cache path names a directory to create under the configuration
                    // instance directory.
                    String persistCache = adapter.getPersistentCache();

                    if ((persistCache != null) && (persistCache.length() != 0)) {
                        //remove the .state file from the persistCache value
                        if (persistCache.endsWith(".state"))
                            persistCache = persistCache.substring(0, persistCache.lastIndexOf("/"));
                        //create a new persistent cache directory
                        File createdDir = FileUtils
                                .createProtectedDirectory(state
                                        .getIdSyncConfigurationInstanceDirectory(), persistCache);

                        // Only non-Sun sources, such as AD and others, get the logs and data
                        // subdirectories.
                        if (!wpsDirSrcs.isSunDirectory()) {
                            //if it is AD or Other, then create a logs and data directory under the
                            // persistent cache
                            FileUtils.createProtectedDirectory(createdDir, "logs");
                            FileUtils.createProtectedDirectory(createdDir, "data");
                        } // end if for AD and Other directory sources
                    } // end if for cache validation

                    // The port chosen for the selection overrides the adapter's port; a null
                    // leaves the adapter's existing port in place.
                    Integer adapPort = wpsDirSrcs.getPortNumber();
                    if (adapPort != null) {
                        adapter.setAdapterServerPort(adapPort);
                    } // end if for set the port number
                    Log.logDbg("Set adapter server port to " + adapPort);

                    // Certificates come from the primary AD host of this source and go into the
                    // current connector's database through cc.
                    if (wpsDirSrcs.isActiveDirectory()) {
                        try {
                            // import the AD CA certificates
                            importActiveDirectoryCertificates(configReg.getPrimaryADSHost(wpsDirSrcs.getName()));
                        } catch (IdSyncInstallException e) {
                            // The exception text is kept as a warning only if the source needs the
                            // certificate; otherwise the failure is ignored.
                            if (wpsDirSrcs.isADCertificateRequired())
                                errorMessages.add(e.getLocalizedMessage());
                        }
                    } // end if for active directory
                    // Generate the server certificates for 
                    // directory sources that support secure communication
                    // between Provisioning Server & Connector
                    if (wpsDirSrcs.subcomponentHasSigVal()) {
                        // Server certificates are made only when the source supports signing and
                        // the adapter's server port uses SSL.
                        if (adapter.getAdapterServerPortSSLOption()) {
                            // generate the connector certificates
                            String serverCertName = IDGenerator.getUniqueID(SERVER_CERT_PREFIX);
                            // Keeps the first dot-separated label, for example "build01.corp"
                            // gives "build01", and "build01" stays as it is.
                            String hostname = localMachineName.split("\\.")[0];
                            cc.createCerts(serverCertName, hostname);

                            // add the newly generated certificates to the connector registry
                            SSLCertificateListBean certificate = configReg
                                    .getSSLCertificatesForConnector(connector);
                            // The root CA is added as a string to the connector's SSL certificate
                            // list, which is then written back. The connector also records the new
                            // certificate's name as its database name.
                            certificate.addCertificate(new String(cc.getRootCA()));

                            // update the SSL certificates in the registry
                            configReg.updateSSLCertificatesForConnector(connector, certificate);
                            connector.setCertificateDatabaseName(serverCertName);

                            Log.logDbg("Created connector server certificates.");
                        }
                    }
                    // Now create the Connector user
                    //its a sun directory database
                    if (wpsDirSrcs.isSunDirectory()) {
                        // On Sun sources, the primary admin credentials are used to create the
                        // connector user and store its credentials on every host.
                        createConnectorUser(adapter, wpsDirSrcs.getdirectorySource(), wpsDirSrcs
                                .getPrimaryUserName(), wpsDirSrcs.getPrimaryPassword());
                    }

                } // end for all the adapters

                Log.logDbg("Setting connector certificate database location to "
                        + certDir.getAbsolutePath());
                // Replaces the relative location read earlier with the resolved absolute path.
                connector.setCertificateDatabaseLocation(certDir.getAbsolutePath());

                // Prefer the known fully qualified host name, otherwise fall back to the
                // canonical host name.
                String fullyQualifiedLocalMachineName = state.getLocalFullyQualifiedHostName();
                if (fullyQualifiedLocalMachineName == null) {
                    fullyQualifiedLocalMachineName = LocalHostUtilities.getCanonicalHostName();
                }
                Log.logDbg("Setting connector server host to "
                        + fullyQualifiedLocalMachineName);
                connector.setAdapterServerHost(fullyQualifiedLocalMachineName);
                // Marked installed only after all adapters finished; an exception from any step
                // above skips this and the save.
                configReg.setConnectorStatusToInstalled(connector.getConnectorID());
            }
        } // end of for to get all selections
        //save the configuration here.
        configReg.saveConfiguration();
        Log.logDbg("Closing the configuration directory.");
        configReg.closeRegistry();

        // Holds only the AD certificate warnings that were kept; it is empty when there are none.
        return (String[]) errorMessages.toArray(new String[errorMessages.size()]);
    }

    /**
     * Configure the proper credentials for the current connector.
     * 
     * @throws RegistryFacadeException
     */
    public Map createMQCredentials() throws RegistryFacadeException {
        // Finds the connectors for the current selections, gives each a random MQ password and
        // writes it through a new local accessor, not the field. It then keeps the connectors as
        // the selection. Returns a map from connector ID to password, which
        // performConnectorInstall needs.
        ConnectorBean[] connectors = configReg.getConnectorsMatchingDirectorySources(vSelDirSrcs);
        SetupLDAPAccessor setupLDAPAccessor = new SetupLDAPAccessor(state
                .getConfigurationDirectoryHost(), state.getConfigurationDirectoryPreferedPort()
                .intValue(), state.isConfigurationDirectorySecure(), state
                .getConfigurationRootSuffix(), state.getConfigurationDirectoryAdminUserDn(), state
                .getConfigurationDirectoryAdminPassword());
        Map result = new HashMap();
        for (int i = 0; i < connectors.length; i++) {
            ConnectorBean connector = connectors[i];
            String connID = connector.getConnectorID();
            System.out.println(WPSPostInstall.getResourceString(
                    "WPSInstallConnectorTasks-mq-creds-creation", new String[] { connID }));
            String pwd = PasswordGenerator.getRandomPassword();
            result.put(connID, pwd);
            // String.getBytes() encodes the password with the platform default charset.
            setupLDAPAccessor.updateMQCredentialsForUser(connID, pwd.getBytes());
        }
        //keep the selected connectors for later use
        setSelectedConnectors(connectors);
        return result;
    }

    /**
     * @description finds out the connector object for given directory source
     * @param dirSrcID -
     *            UUID corresponding to the directory source
     * @return
     */
    public ConnectorBean getSelectedConnector(String dirSrcID) {
        // Linear search over every adapter of every selected connector; IDs are compared ignoring
        // case. Returns the first connector with a matching source, or null when none matches.
        for (int i = 0; i < selConnectors.length; i++) {
            ConnectorBean connector = selConnectors[i];
            AdapterBean[] adapters = connector.getAdapterArray();
            for (int j = 0; j < adapters.length; j++) {
                AdapterBean adapter = adapters[j];
                DirectorySourceBean dirSrc = adapter.getDirectorySource();
                if (dirSrc.getId().equalsIgnoreCase(dirSrcID)) {
                    return connector;
                }
            }
        }
        return null;

    }

    /**
     * Returns the special root DSE instance for AD. Callers can use this to determine values such
     * as the naming contexts.
     * 
     * @return
     */
    private LDAPEntry getADBaseDN(String adHost, int adPort) {

        // Reads the root DSE with a base-scope search on the empty DN for three naming-context
        // attributes. Returns the last entry found, or null when there are no results or an
        // LDAPException is logged. The connection is always closed and errors on disconnect are
        // ignored.
        LDAPConnection ldc = null;
        LDAPEntry entry = null;
        try {

            try {

                ldc = WPSInstallLDAPOperations.getLDAPv3ConnectionToHost(adHost, adPort);

                String[] attrs = { "rootDomainNamingContext", "defaultNamingContext",
                        "configurationNamingContext" };
                LDAPSearchResults searchResult = ldc.search("", LDAPConnection.SCOPE_BASE,
                        "objectclass=*", attrs, false);
                // The early return still passes through the finally block, so the connection is
                // closed.
                if (searchResult == null || searchResult.getCount() == 0) {
                    Log.logDbg("Returning " + null);
                    return null;
                } //no need to go for further steps

                // When several entries come back, the last one wins.
                while (searchResult.hasMoreElements()) {
                    Object o = searchResult.nextElement();
                    if (o instanceof LDAPEntry)
                        entry = (LDAPEntry) o;
                } //iterate through the whole enumeration

            } catch (LDAPException ldapEx) {
                Log.logException(WPSPostInstall
                        .getResourceString("WPSInstallConnectorTasks-AD-Naming-Context-failure",
                        null), ldapEx);
            }
        } finally {
            try {
                if (ldc != null)
                    ldc.disconnect();
            } catch (LDAPException ldapEx) {
            }
        }
        Log.logDbg("Returning " + entry);
        return entry;
    } //end method getADBaseDN

    /**
     * Creates the connector user on a Sun directory source and stores its credentials on each of
     * the source's hosts.
     * 
     * @throws RegistryFacadeException
     * @throws WPSyncException
     * @throws WPSyncConfigurationException
     */
    public void createConnectorUser(AdapterBean adapter, String dirSrcId, String adminUser,
            String adminPwd) throws RegistryFacadeException, WPSyncException,
            WPSyncConfigurationException {
        //this will work only if it is a sunDirectory
        Log.logDbg("Creating the user for the DS connector" + "\n\tadapter="
                + adapter.getAdapterID() + "\n\tdirSrcId=" + dirSrcId + "\n\tadminUser="
                + adminUser);
        // Does anything only for SunDirectorySourceBean sources; for any other source the method
        // returns without effect.
        DirectorySourceBean dirSrc = adapter.getDirectorySource();
        SunDirectorySourceBean sunDirSrc = null;
        if (dirSrc instanceof SunDirectorySourceBean) {
            sunDirSrc = (SunDirectorySourceBean) dirSrc;
            SynchronizationHostBean[] hosts = sunDirSrc.getHostArray();
            SynchronizationHostBean host = null;
            //generate the password for connector user
            String password = PasswordGenerator.getRandomPassword();
            String suffix = null;
            for (int i = 0; i < hosts.length; i++) {
                host = hosts[i];
                // Only primary hosts set the password on the database; if there are several, the
                // suffix from the last one is kept.
                if (host.getHostOrderOfSignificance() == WPSInstallConstants.HOST_ORDER_PRIMARY) {
                    suffix = configReg.setConnectorUserPasswordOnDatabase(adminUser, adminPwd,
                            sunDirSrc, host, password);
                }
            }
            // No primary host returned a suffix; the error names the last host in the array.
            if (suffix == null) {
                RegistryFacadeException rfe = new RegistryFacadeException(
                        ErrorID.REG_SYNCSCOPE_NOT_UNDER_DATABASE, new String[] { host.getHostname(),
                                Integer.toString(host.getPort()) });
                throw rfe;
            }

            // Every host, primary or not, gets the same connector user and password.
            for (int i = 0; i < hosts.length; i++) {
                host = hosts[i];
                CredentialsBean creds = host.getCredentials();
                // Hosts without credentials get a new bean from the factory.
                if (creds == null)
                    creds = CROMBeanFactory.getInstance().createDirectoryCredentialsBean();
                if (creds != null) {
                    String userName = creds.getUserName();
                    // Example: the suffix "dc=example,dc=com" gives
                    // "uid=PSWConnector,dc=example,dc=com".
                    String connectorUser = "uid=PSWConnector," + suffix;
                    // The user name is rewritten only when it differs ignoring case, while the
                    // password is always reset.
                    if ((userName == null) || (!userName.equalsIgnoreCase(connectorUser))) {
                        creds.setUserName(connectorUser);
                    }
                    creds.setAndEncodePassword(password);
                    host.setCredentials(creds);
                } else {
                    // The registry is closed before throwing, so this path leaves it closed.
                    if (configReg != null)
                        configReg.closeRegistry();

                    Object[] args = { host.getHostname(), Integer.toString(host.getPort()) };
                    RegistryFacadeException rfe = new RegistryFacadeException(
                            ErrorID.REG_FAILED_TO_CREATE_CREDS, args);
                    throw rfe;
                }
            } //end of for loop
        } //end if for sunDirectory's checking
    } //end of createconnectorUser

    /**
     * Checks whether the MQ credentials already exist in the configuration directory for the given
     * connector.
     * 
     * @param connID
     * @return
     * @throws RegistryFacadeException
     */
    public boolean mqCredentialsExist(String connID) throws RegistryFacadeException {
        // setupConfigRegistry sets this field in the constructor; Java checks the assert only when
        // assertions are enabled.
        assert setupLDAPAccessor != null;
        return setupLDAPAccessor.mqCredentialsExist(connID, state.getConfigurationRootSuffix());
    }

    /**
     * Creates the certificate database in the given directory, once per connector.
     * 
     * @param certDir
     * @param serverCertPwd
     * @throws Exception
     */
    private void createCertDB(File certDir, String serverCertPwd) throws Exception {
        // A call does something only while cc is null: it creates the CreateCertificate and its
        // database in the certDir passed then. performConnectorInstall clears cc for each
        // connector. A failed database creation is thrown as an IdSyncInstallException.
        if (cc == null) {
            cc = new CreateCertificate();
            // The protected directory is created before the database is written into it.
            FileUtils.createProtectedDirectory(certDir);
            if (!cc.createCertDatabase(certDir, serverCertPwd)) {
                throw new IdSyncInstallException(WPSPostInstall.getResourceString(
                        "WPSInstallConnectorTasks-cert-db-creation-failure", null));
            }
        }

    }

    /**
     * Imports Active Directory trusted root CA certificates into the connector's local Certificate
     * Database using the following steps:
     * <ul>
     * <li>Get the configurationNamingContext of Active Directory
     * <li>Get the CA certificates
     * <li>Add CA certificates to the database
     * </ul>
     * 
     * @param host
     * @throws IdSyncInstallException
     */
    private void importActiveDirectoryCertificates(SynchronizationHostBean host)
            throws IdSyncInstallException {
        // Finds the configuration naming context through the plain LDAP port, then uses it with
        // the host's stored, decoded credentials to import the CA certificates over the secure
        // port.
        String hostName = host.getHostname();
        int sslPort = host.getSecurePort();

        int standardPort = host.getPort();
        String bindDN = host.getCredentials().getUserName();
        String password = host.getCredentials().getAndDecodePassword();

        String configurationNamingContext = getConfigurationNamingContext(hostName, standardPort);
        importActiveDirectoryCertificates(hostName, sslPort, bindDN, password,
                configurationNamingContext);
    }

    /**
     * Imports Active Directory trusted root CA certificates into the connector's local Certificate
     * Database using the following steps:
     * <ul>
     * <li>Get the CA certificates
     * <li>Add CA certificates to the database
     * <li>Test an SSL connection with the imported certificates
     * </ul>
     * 
     * @param hostName
     * @throws IdSyncInstallException
     */
    private void importActiveDirectoryCertificates(String hostName, int sslPort, String bindDN,
            String password, String configurationNamingContext) throws IdSyncInstallException {
        // Binds over SSL, reads the AD CA certificates, imports them into cc and tests an SSL
        // connection. Finding none or importing none throws with the host, port and certificate
        // directory. LDAP errors become localized IdSyncInstallExceptions, and the connection is
        // closed in every case.
        LDAPConnection ldc = null;
        try {
            try {
                ldc = WPSInstallLDAPOperations.getLDAPv3ConnectionToHost(hostName, sslPort, true,
                        bindDN, password);
                byte[][] caCerts = retrieveADCACerts(ldc, configurationNamingContext);
                // The exceptions thrown here are not LDAPExceptions, so they pass through the
                // catch below unchanged.
                if (caCerts.length == 0) {
                    constructAndThrowException("wPSInstallConnectorTasks-ad-ssl-no-ca-certs-found",
                            new String[] { hostName, sslPort + "", getCertDirAbsolutePath() });
                }
                int numCertsImported = importCertificates(caCerts);
                if (numCertsImported == 0) {
                    constructAndThrowException(
                            "wPSInstallConnectorTasks-ad-ssl-cert-import-failed", new String[] {
                                    hostName, sslPort + "", getCertDirAbsolutePath() });
                }
                testCertImport(hostName, sslPort, bindDN, password);
            } catch (LDAPException e) {
                Log.logExceptionDbg(e);
                int resultCode = e.getLDAPResultCode();
                // A negative result code is treated as OTHER, so it reaches the general
                // could-not-connect message.
                if (resultCode < 0) {
                    resultCode = LDAPException.OTHER;
                }
                switch (resultCode) {
                // Bad credentials get their own message that includes the bind DN.
                case LDAPException.INVALID_CREDENTIALS: {
                    constructAndThrowException("wPSInstallConnectorTasks-ad-ssl-invalid-creds",
                            new String[] { hostName, sslPort + "", bindDN, getCertDirAbsolutePath() });
                    break;
                }
                default: {
                    constructAndThrowException("wPSInstallConnectorTasks-ad-ssl-could-not-connect",
                            new String[] { hostName, sslPort + "", resultCode + "",
                                    getCertDirAbsolutePath() });
                    break;
                }
                }
            }
        } finally {
            if (ldc != null) {
                try {
                    ldc.disconnect();
                } catch (LDAPException e) {
                }
            }
        }
    }

    /**
     * Constructs and throws an IdSyncInstallException.
     * 
     * @param errorKey
     * @param errorArgs
     * @throws IdSyncInstallException
     */
    private void constructAndThrowException(String errorKey, String[] errorArgs)
            throws IdSyncInstallException {
        // The key is looked up with its arguments and the result is always thrown, so this method
        // never returns normally.
        String errorMsg = WPSPostInstall.getResourceString(errorKey, errorArgs);
        throw new IdSyncInstallException(errorMsg);
    }

    /**
     * Returns the first value of configurationNamingContext from the root DSE. It returns null
     * when there is no entry, no such attribute or no values.
     */
    private String getConfigurationNamingContext(String hostname, int ldapPort) {
        LDAPEntry entry = getADBaseDN(hostname, ldapPort);
        String rootDN = null;
        if (entry != null) {
            LDAPAttribute attr = entry.getAttribute("configurationNamingContext");
            if (attr != null) {
                if (attr.getStringValueArray().length > 0) {
                    rootDN = attr.getStringValueArray()[0];
                }
            }
        }
        Log.logDbg("The configurationNamingContext of " + "ldap://" + hostname + ":" + ldapPort
                + " is " + rootDN);

        return rootDN;
    }

    /**
     * Requires cc to exist for the current connector, which createCertDB ensures. Failed imports
     * are logged and reported on the console, and the loop keeps going. Example: three
     * certificates with one failure return 2.
     */
    private int importCertificates(byte[][] caCerts) throws IdSyncInstallException {
        Log.logDbg("Want to add " + caCerts.length + " certs to the certificate DB.");

        // add each CA certificate to the database
        boolean success = true;
        int certsAdded = 0;
        for (int i = 0; i < caCerts.length; i++) {
            byte[] caCert = caCerts[i];
            success = cc.importCertificate(caCert);

            if (!success) {
                Log.logDbg("Failed to import " + Utils.base64EncodeToString(caCert)
                        + " into the certificate DB.");
                System.out.println(WPSPostInstall.getResourceString(
                        "WPSInstallConnectorTasks-cert-import-failure", null));
            } else {
                Log.logDbg("Imported " + Utils.base64EncodeToString(caCert)
                        + " into the certificate DB.");
                certsAdded++;
            }

        }

        Log.logDbg("Added " + certsAdded + " certs to the certificate DB.");

        return certsAdded;

    }

    /**
     * Builds the Certification Authorities DN under the configuration naming context and reads,
     * one level down, every entry that has cacertificate. All binary values are collected in
     * order. LDAPExceptions go to the caller, which maps them.
     */
    private byte[][] retrieveADCACerts(LDAPConnection ldapConn, String configurationNamingContext)
            throws LDAPException {

        Log.logDbg("retrieveADCACerts\n\t=ldapConn" + ldapConn
                + "\n\t=configurationNamingContext" + configurationNamingContext);

        List certList = new ArrayList();

        // Example: "CN=Configuration,DC=corp,DC=local" gives "CN=Certification
        // Authorities,CN=Public Key Services,CN=Services,CN=Configuration,DC=corp,DC=local".
        String certAuthorityDN = "CN=Certification Authorities,CN=Public Key Services,CN=Services,"
                + configurationNamingContext;

        LDAPSearchResults searchResults = null;
        String[] attrs = { "cn", "cacertificate" };
        String filter = "(cacertificate=*)";
        searchResults = ldapConn.search(certAuthorityDN, LDAPConnection.SCOPE_ONE, filter, attrs,
                false);

        Log.logVerboseDbg("ldap search results constraints= "
                + ldapConn.getSearchConstraints().toString());
        Log.logVerboseDbg("ldap search results count= " + searchResults.getCount());

        while (searchResults.hasMoreElements()) {
            Object o = searchResults.nextElement();
            if (o instanceof LDAPEntry) {
                LDAPEntry entry = (LDAPEntry) o;
                LDAPAttribute caAttr = entry.getAttribute("cacertificate");
                if (caAttr != null) {
                    byte[][] certs = caAttr.getByteValueArray();
                    // A null value array or a null value is skipped without any message.
                    for (int i = 0; certs != null && i < certs.length; i++) {
                        byte[] cert = certs[i];
                        if (cert != null) {
                            Log.logDbg("Retrieved AD certificate: "
                                    + Utils.base64EncodeToString(cert));
                            certList.add(cert);
                        }
                    }
                }
            }
        }

        Log.logDbg("Found " + certList.size() + " CA certificates.");
        return (byte[][]) certList.toArray(new byte[certList.size()][]);
    }

    /**
     * Connects and binds over SSL through JSSLDAPSocketFactory after the import. Any LDAPException
     * becomes a certificate-not-trusted error carrying the LDAP error text, or the localized
     * message when that text is null.
     */
    private void testCertImport(String hostName, int sslPort, String bindDN, String password)
            throws IdSyncInstallException {
        LDAPConnection ldc = null;
        try {
            LDAPSocketFactory socketFactory = new JSSLDAPSocketFactory();
            ldc = new LDAPConnection(socketFactory);
            ldc.connect(hostName, sslPort, bindDN, password);
        } catch (LDAPException e) {
            Log.logException(e);
            String errorMsg = e.getLDAPErrorMessage();
            if (errorMsg == null) {
                errorMsg = e.getLocalizedMessage();
            }
            constructAndThrowException("wPSInstallConnectorTasks-ad-ssl-cert-not-trusted",
                    new String[] { hostName, sslPort + "", errorMsg, getCertDirAbsolutePath() });
        } finally {
            if (ldc != null) {
                try {
                    ldc.disconnect();
                } catch (LDAPException e) {
                }
            }
        }
    }
}
