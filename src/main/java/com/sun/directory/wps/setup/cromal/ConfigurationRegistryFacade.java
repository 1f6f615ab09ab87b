package com.sun.directory.wps.setup.cromal;

import com.sun.directory.wps.error.ErrorID;
import com.sun.directory.wps.error.WPSyncException;
import com.sun.directory.wps.logging.LoggerName;
import com.sun.directory.wps.registry.enum_.StatusState;
import com.sun.directory.wps.registry.error.WPSyncConfigurationException;
import com.sun.directory.wps.registry.model.ActiveConfigurationBean;
import com.sun.directory.wps.registry.model.ActiveDirectorySourceBean;
import com.sun.directory.wps.registry.model.AdapterBean;
import com.sun.directory.wps.registry.model.CROMBeanFactory;
import com.sun.directory.wps.registry.model.CentralLoggerConfigurationBean;
import com.sun.directory.wps.registry.model.ConnectorBean;
import com.sun.directory.wps.registry.model.ConsoleConfigurationBean;
import com.sun.directory.wps.registry.model.CredentialsBean;
import com.sun.directory.wps.registry.model.DirectorySourceBean;
import com.sun.directory.wps.registry.model.LoggerConfigurationBean;
import com.sun.directory.wps.registry.model.MQBrokerConfigurationBean;
import com.sun.directory.wps.registry.model.MQTopicBean;
import com.sun.directory.wps.registry.model.NTDirectorySourceBean;
import com.sun.directory.wps.registry.model.SSLCertificateListBean;
import com.sun.directory.wps.registry.model.StatusBean;
import com.sun.directory.wps.registry.model.SunDirectorySourceBean;
import com.sun.directory.wps.registry.model.SyncScopeDefinitionSetBean;
import com.sun.directory.wps.registry.model.SynchronizationHostBean;
import com.sun.directory.wps.registry.model.SynchronizationUserListBean;
import com.sun.directory.wps.registry.model.SystemManagerConfigurationBean;
import com.sun.directory.wps.registry.model.dao.ConfigurationRegistryDAO;
import com.sun.directory.wps.registry.model.dao.ConfigurationRegistryDAOSingleton;
import com.sun.directory.wps.registry.model.dao.LDAPConfigurationRegistryDAO;
import com.sun.directory.wps.registry.util.BasicSystemRegistryFacade;
import com.sun.directory.wps.registry.util.ConnectorInstallationInfo;
import com.sun.directory.wps.registry.util.RegistryFacadeException;
import com.sun.directory.wps.registry.util.SunDirectorySourceManager;
import com.sun.directory.wps.setup.IdSyncState;
import com.sun.directory.wps.setup.Log;
import com.sun.directory.wps.setup.SetupLDAPAccessor;
import com.sun.directory.wps.setup.WPSInstallConstants;
import com.sun.directory.wps.setup.WPSInstallDirectorySources;
import com.sun.directory.wps.setup.WPSInstallLDAPOperations;
import com.sun.directory.wps.setup.WPSPostInstall;
import com.sun.directory.wps.setup.util.LocalHostUtilities;
import com.sun.directory.wps.util.Encryptor;
import com.sun.directory.wps.util.IDGenerator;
import com.sun.directory.wps.util.PasswordGenerator;
import com.sun.directory.wps.util.StructuredProperties;
import com.sun.directory.wps.util.Utils;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.Vector;

import netscape.ldap.LDAPAttribute;
import netscape.ldap.LDAPConnection;
import netscape.ldap.LDAPEntry;
import netscape.ldap.LDAPException;
import netscape.ldap.LDAPModification;

/**
 * ConfigurationRegistryFacade
 */
public class ConfigurationRegistryFacade extends BasicSystemRegistryFacade {

    /**
     * A single eagerly created instance; with the private constructor, all callers share the
     * cached connection and SSL flag through getInstance. Only open, close and saveConfiguration
     * are synchronized.
     */
    private static ConfigurationRegistryFacade instance 
       = new ConfigurationRegistryFacade();

    private static final CROMBeanFactory factory 
        = CROMBeanFactory.getInstance();

    private boolean cachedUseSSL = false;
    private LDAPConnection cachedConnection = null;

    private static final String MODEL_BUNDLE_NAME = "Installer";

    /**
     * Open the registry.
     * 
     * This method must be called before any methods that make LDAP calls to
     * the registry.
     * 
     * @param   state    The IdsyncState object containing the state that the 
     * installer or uninstaller knows about.
     */
    public synchronized void openRegistry(IdSyncState state) 
            throws RegistryFacadeException {
        String host = state.getConfigurationDirectoryHost();
        // without a configuration directory (uninstall of local components only) the port is
        // unset, and the connection below fails like any other
        Integer port = state.getConfigurationDirectoryPreferedPort();
        boolean useSSL = state.isConfigurationDirectorySecure();
        String bindDN = state.getConfigurationDirectoryAdminUserDn();
        String bindPwd = state.getConfigurationDirectoryAdminPassword();
        String rootSuffix = state.getConfigurationRootSuffix();
	String configPwd = state.getConfigurationPassword();
        Log.logDbg("Opening the configuration directory with IdsyncState=" + state);
        openRegistry(host, port == null ? 0 : port.intValue(), useSSL, bindDN, bindPwd,
                rootSuffix, configPwd);
    }

    /**
     * Open the registry with the specified info.
     * 
     * This method must be called before any methods that make LDAP calls to
     * the registry.
     *
     * @param   dirServerHostName   The hostname of the server.
     * @param   portNumber          The port number to connect to.
     * @param   useSSL              Whether or not to use SSL when
     * connecting to the server.
     * @param   bindDN              The DN to bind as when connecting to the
     * specified host.
     * @param   bindPwd             The password to bind with.
     *
     * @throws  RegistryFacadeException CROM_FACADE_EXCEPTION if the 
     * connection to the server fails.
     */
    public synchronized void openRegistry(String dirServerHostName,
			 int portNumber, boolean useSSL, String bindDN, String bindPwd,
             String rootSuffix, String encryptorPassword) 
            throws RegistryFacadeException {

        // openRegistry must not be called again until closeRegistry has run. The assertion catches
        // this only when assertions are enabled.
        assert cachedConnection == null;
        try {
            cachedConnection = WPSInstallLDAPOperations.getLDAPv3ConnectionToHost(
                    dirServerHostName, portNumber, useSSL, bindDN, bindPwd);
            super.openRegistry(dirServerHostName, portNumber, bindDN, bindPwd, 
                    rootSuffix, encryptorPassword, cachedConnection);
            // The SSL flag is stored only after the base class has opened, because
            // uninstallConnector passes it on when removing MQ credentials.
            cachedUseSSL = useSSL;
        } catch (LDAPException e) {
            throw new RegistryFacadeException(
                    ErrorID.CROM_FACADE_EXCEPTION, e);
        } catch (RegistryFacadeException e) {
            // a refused open leaves nothing open, so it may be retried
            closeRegistry();
            throw e;
	}
    }

    private ConfigurationRegistryFacade() {
    }

    public synchronized void closeRegistry() 
            throws RegistryFacadeException {
        // The base registry is closed before its connection is dropped. The field is cleared only
        // after a successful disconnect, so after a failed one the next openRegistry trips the
        // assertion.
        super.closeRegistry();
        if (cachedConnection != null) {
            try {
                cachedConnection.disconnect();
                cachedConnection = null;
            } catch (LDAPException lde) {
                    Log.logException("Warning: error while disconnecting.", lde);
            }
        }
    }

    public static ConfigurationRegistryFacade getInstance() {
        return instance;
    }

    /**
     * Null beans sort first. IDs are compared case-sensitively with String.compareTo, so "B" sorts
     * before "a", and every non-null bean must have a non-null ID.
     */
    private void sortDirectorySourcesById(List list) {
        Comparator comparator = new Comparator() {
            public int compare(Object first, Object second) {
                if (first == null && second == null) {
                    return 0;
                }
                if (first == null && second != null) {
                    return -1;
                }
                if (first != null && second == null) {
                    return 1;
                } 
                String firstId = ((DirectorySourceBean) first).getId();
                String secondId = ((DirectorySourceBean) second).getId();
                return firstId.compareTo(secondId);
            }
        };
        Collections.sort(list, comparator);
        Log.logVerboseDbg("sortDirctorySourcesById returning " + list);
    }

    /**
     * Get a list of uninstalled directory sources that the user could select
     * for installation.
     * 
     * @return  The list of DirectorySourceBeans.
     */
    public DirectorySourceBean[] getAllInstallableDirectorySources() {
        List results = new ArrayList();
        ConnectorBean connBeans[] = getAllUninstalledConnectors();
        for (int i = 0; i < connBeans.length; i++) {
            AdapterBean adapBeans[] = connBeans[i].getAdapterArray();
            for (int j = 0; j < adapBeans.length; j++) {
                DirectorySourceBean dirSrc = adapBeans[j].getDirectorySource();
				// On Windows NT only NT directory sources are offered; on every other platform
				// only non-NT ones.
				boolean isNTSource = dirSrc instanceof NTDirectorySourceBean;
				if (isNTSource == SetupLDAPAccessor.isWindowsNt()) {
                	results.add(dirSrc);
				}
            }
        }
        sortDirectorySourcesById(results);
        Log.logVerboseDbg("All uninstalled connectors = " + results);
        return (DirectorySourceBean[]) results.toArray(new DirectorySourceBean[results.size()]);
    }

    /**
     * Gets the location of the installed connector on the local machine.  Finds the first 
     * installed connector on this machine (not necessarily the one installed for the 
     * selected directory source).  If there are no installed connectors on the local machine, 
     * returns null.
     * 
     * @return The install root on the local machine.
     */
    public String getConnectorInstallRootOnLocalMachine() {        
        ConnectorBean connBeans[] = getAllInstalledConnectors();
        for (int i = 0; i < connBeans.length; i++) {
            ConnectorBean connector = connBeans[i];
            
            ConnectorInstallationInfo installInfo 
                = getConnectorInstallationInfoFromBean(connector);
            // Connectors without installation info are skipped. The first local connector in
            // registry order decides the result.
            if (installInfo != null) {
                String installInfoHostName = installInfo.getHostname();
                String installInfoDomainName = installInfo.getDomainName();
                if (LocalHostUtilities.isHostLocal(installInfoHostName, installInfoDomainName)) {
                    Log.logDbg("Connector "
                                        + connector
                                        + " is already installed on this machine at "
                                        + installInfo.getInstallRoot()
                                        + " because installInfo = " + installInfo);
                    return installInfo.getInstallRoot();
                } else {
                    Log.logDbg("Connector "
                                        + connector
                                        + " is not installed on this machine because installInfo = "
                                        + installInfo);
                }
            }
        }
            
        Log.logDbg("There are no installed connectors on this machine.");
        return null;
    }

    /**
     * Return a list of all connectors are actually installed on this machine.
     * 
     * @return The list of ConnectorBeans on this machine.
     */
    public ConnectorBean[] getAllLocallyInstalledConnectors() {
        List results = new ArrayList();

        ConnectorBean connBeans[] = getAllInstalledConnectors();
        for (int i = 0; i < connBeans.length; i++) {
            ConnectorInstallationInfo installInfo 
                = getConnectorInstallationInfoFromBean(connBeans[i]);
            if (installInfo != null) {
                String hostName = installInfo.getHostname();
                String domainName = installInfo.getDomainName();
                if (LocalHostUtilities.isHostLocal(hostName, domainName)) {
                    results.add(connBeans[i]);
                }
            }            
        }

        Log.logDbg("All locally installed connectors: " + results);
        return (ConnectorBean[]) results.toArray(
                new ConnectorBean[results.size()]);
    }

    // Return a list of all Directory Sources that have connectors installed.
    public DirectorySourceBean[] getAllInstalledDirectorySources() {
        List results = new ArrayList();

        ConnectorBean connBeans[] = getAllInstalledConnectors();
        for (int i = 0; i < connBeans.length; i++) {
            AdapterBean adapBeans[] = connBeans[i].getAdapterArray();
            for (int j = 0; j < adapBeans.length; j++) {
                results.add(adapBeans[j].getDirectorySource());
            }
        }

        sortDirectorySourcesById(results);
        Log.logDbg("All installed directory sources: " + results);
        return (DirectorySourceBean[]) results.toArray(
                new DirectorySourceBean[results.size()]);
    }

    /**
     * Check if the installed connectors are installed remotely.
     * 
     * @return  true if the connectors are remote, false otherwise.
     * 
     */
    public boolean areConnectorsInstalledRemotely() {
        // Only counts are compared. The result is true when any installed connector either runs on
        // another host or has no readable installation info, because
        // getAllLocallyInstalledConnectors drops both kinds.
        return getAllInstalledConnectors().length != getAllLocallyInstalledConnectors().length;
    }

    /**
     * @return The list of directory sources on this machine.
     */
    public DirectorySourceBean[] getAllLocallyInstalledDirectorySources() {
        List results = new ArrayList();

        ConnectorBean connBeans[] = getAllInstalledConnectors();
        for (int i = 0; i < connBeans.length; i++) {

            ConnectorInstallationInfo installInfo = getConnectorInstallationInfoFromBean(
                    connBeans[i]);

            // Unlike getAllLocallyInstalledConnectors, a connector without installation info is
            // not skipped here, so its directory sources are listed as local.
            if (installInfo != null) {
                String hostName = installInfo.getHostname();
                String domainName = installInfo.getDomainName();
                if (!LocalHostUtilities.isHostLocal(hostName, domainName)) {
                    continue;
                    // not installed locally.
                }
            }

            AdapterBean adapBeans[] = connBeans[i].getAdapterArray();
            for (int j = 0; j < adapBeans.length; j++) {
                results.add(adapBeans[j].getDirectorySource());
            }
        }
        sortDirectorySourcesById(results);
        Log.logDbg("All locally installed directory sources: " + results);
        return (DirectorySourceBean[]) results.toArray(
                new DirectorySourceBean[results.size()]);
    }

    // Return a list of all connectors with the status
    // STATUS_UNINSTALLED.
    private ConnectorBean[] getAllUninstalledConnectors() 
             {

        List results = new ArrayList();

        ActiveConfigurationBean acb = getActiveConfig();
        ConnectorBean[] connectors = acb.getConnectorArray();
        for (int k = 0; k < connectors.length; k++) {
            ConnectorBean connector = connectors[k];
            StatusBean status = connector.getStatus();
            // Connectors with no status bean appear neither in this list nor in
            // getAllInstalledConnectors.
            if (status != null && status.getState() == StatusState.UNINSTALLED) {
                results.add(connector);
            }
        }
        Log.logDbg("All UNINSTALLED connectors: " + results);
        return (ConnectorBean[]) results.toArray(
                new ConnectorBean[results.size()]);
    }

    // Return a list of all connectors with a status other than 
    // STATUS_UNINSTALLED.
    public ConnectorBean[] getAllInstalledConnectors() {

        List results = new ArrayList();

        ActiveConfigurationBean acb =  getActiveConfig();
        ConnectorBean[] connectors = acb.getConnectorArray();
        for (int k = 0; k < connectors.length; k++) {
            ConnectorBean connector = connectors[k];
            StatusBean status = connector.getStatus();
            if (status != null && 
                    status.getState() != StatusState.UNINSTALLED) {
                results.add(connector);
            }
        }
        Log.logDbg("All INSTALLED connectors: " + results);
        return (ConnectorBean[]) results.toArray(
                new ConnectorBean[results.size()]);
    }

    // Return a list of the adapters of all uninstalled connectors.
    private AdapterBean[] getAllUninstalledAdapters()  {
        List results = new ArrayList();

        ConnectorBean connBeans[] = getAllUninstalledConnectors();
        for (int i = 0; i < connBeans.length; i++) {
            AdapterBean adapBeans[] = connBeans[i].getAdapterArray();
            for (int j = 0; j < adapBeans.length; j++) {
                results.add(adapBeans[j]);
            }
        }
        Log.logVerboseDbg("All UNINSTALLED adapters: " + results);
        return (AdapterBean[]) results.toArray(
                new AdapterBean[results.size()]);
    }

    /**
     * Each element must be a WPSInstallDirectorySources, otherwise a ClassCastException is thrown.
     * IDs match ignoring case, and a connector is added once per match, so it can appear several
     * times. Order follows the ID-sorted installed directory sources.
     */
    public ConnectorBean[] getConnectorsMatchingInstalledDirectorySources(
            Vector dirSrcSelectedIDs){
        List results = new ArrayList();
        
        DirectorySourceBean dirSrcs[] = getAllInstalledDirectorySources();
        for ( int j = 0; j < dirSrcs.length; j++) {
            DirectorySourceBean dirSrc = dirSrcs[j];

            // Compare the input with the installed directory sources
            // if they match, add their connectors to the list of matches
            int dirSrcSelectedLength = dirSrcSelectedIDs.size();
            for (int i = 0; i < dirSrcSelectedLength; i++) {
                WPSInstallDirectorySources wpsDirSrc = 
                    (WPSInstallDirectorySources)dirSrcSelectedIDs.elementAt(i);
                String dirSrcSelectedID = wpsDirSrc.getdirectorySource();
                if(dirSrcSelectedID.equalsIgnoreCase(dirSrc.getId()) ) {
                    results.add(dirSrc.getAdapter().getConnector());

                }

            }
        }
        Log.logVerboseDbg("The connectors for installed directory sources " + dirSrcSelectedIDs
                + " are " + results);
        return (ConnectorBean[]) results.toArray(
                new ConnectorBean[results.size()]);
    }
    
    /**
     * Same matching as getConnectorsMatchingInstalledDirectorySources, but every element must be a
     * String ID.
     */
    public ConnectorBean[] getConnectorsMatchingInstalledDirectorySourceStrings(Vector dirSrcSelectedIDs){
        List results = new ArrayList();
        
        DirectorySourceBean dirSrcs[] = getAllInstalledDirectorySources();
        for ( int j = 0; j < dirSrcs.length; j++) {
            DirectorySourceBean dirSrc = dirSrcs[j];

            // Compare the input with the installed directory sources
            // if they match, add their connectors to the list of matches
            int dirSrcSelectedLength = dirSrcSelectedIDs.size();
            for (int i = 0; i < dirSrcSelectedLength; i++) {
                String dirSrcSelectedID = (String) dirSrcSelectedIDs.elementAt(i);
                if(dirSrcSelectedID.equalsIgnoreCase(dirSrc.getId()) ) {
                    results.add(dirSrc.getAdapter().getConnector());

                }

            }
        }
        Log.logVerboseDbg("The connectors for installed directory sources " + dirSrcSelectedIDs
                + " are " + results);
        return (ConnectorBean[]) results.toArray(
                new ConnectorBean[results.size()]);
    }

 
    /**
     * Get the primary DS directory source with a given ID.
     * 
     * @param dirSrcName   The ID of the directory source.
     * 
     * @return  The primary SunDirectorySourceBean.
     */
    public SunDirectorySourceBean getPrimarySunDirectorySource(String dirSrcName){
        
        SunDirectorySourceBean sunDirSrc = null;
        
        ConnectorBean[] connectors = getActiveConfig().getConnectorArray();
        
        for(int i = 0 ; i < connectors.length ; i++){
            
            AdapterBean[] adapters = connectors[i].getAdapterArray();
            
            for(int j=0 ; j < adapters.length ; j++){
                
                DirectorySourceBean dirSrc = adapters[j].getDirectorySource();
                // The break leaves only the adapter loop, and later connectors are still scanned.
                // So when several connectors hold a matching source, the last one wins. Status is
                // not checked, so uninstalled connectors count too. Null is returned when nothing
                // matches.
                if ( dirSrc instanceof SunDirectorySourceBean &&
                        dirSrc.getId().equalsIgnoreCase(dirSrcName)) {
                    sunDirSrc = (SunDirectorySourceBean)dirSrc;
                    break;
                }
            }
        }
        Log.logVerboseDbg("The primary Sun directory source for " + dirSrcName
                + " is " + sunDirSrc);
        return sunDirSrc;
    }
   
    /**
     * Same matching, but only against adapters of uninstalled connectors; order follows the
     * registry, and duplicates are possible.
     */
    public ConnectorBean[] getConnectorsMatchingDirectorySources(Vector dirSrcSelectedIDs) {
        
      List results = new ArrayList();
      
      AdapterBean[] adapters = getAllUninstalledAdapters() ;
      for( int j = 0; j < adapters.length; j++) {
            AdapterBean adapter = adapters[j];
            DirectorySourceBean dirSrc = adapter.getDirectorySource();

            // Compare the input with the uninstalled directory sources
            // if they match, add their connectors to the list of matches
            int dirSrcSelectedLength = dirSrcSelectedIDs.size();
            for (int i = 0; i < dirSrcSelectedLength; i++) {
                
                WPSInstallDirectorySources wpsDirSrc = 
                   (WPSInstallDirectorySources)dirSrcSelectedIDs.elementAt(i);
                
                String dirSrcSelectedID = wpsDirSrc.getdirectorySource();
                if(dirSrcSelectedID.equalsIgnoreCase(dirSrc.getId()) ) {
                    results.add(adapter.getConnector());
                }
            }
        }
        Log.logVerboseDbg("The connectors matching directory sources " + dirSrcSelectedIDs
                + " are " + results);
        return (ConnectorBean[]) results.toArray(
                new ConnectorBean[results.size()]);
    }
    
    /**
     *  Get the directory sources of installed connectors whose primary host
     *  has at least one subcomponent ID other than "-1".
     *  
     *  @return  The list of directory sources that correspond to installable subcomponents
     *
     */
    public DirectorySourceBean[] getAllInstallableSubcomponents(){
       
        List results = new ArrayList();
        
        ActiveConfigurationBean acb = getActiveConfig();
        ConnectorBean[] connectors = acb.getConnectorArray();
        
        // Getting all the directorySources 
        for(int i = 0 ; i < connectors.length ; i++){
            
             ConnectorBean connector = connectors[i] ;
             
             // Unlike getAllInstalledConnectors, this assumes every connector has a status bean.
             if ( connector.getStatus().getState() != StatusState.UNINSTALLED ) {
                AdapterBean[] adapters = connector.getAdapterArray();
                for(int j=0 ; j < adapters.length ; j++){
                    
                    AdapterBean adapter = adapters[j];
                    DirectorySourceBean dirSrc = adapter.getDirectorySource();
                    
                    boolean addSubc = false;
                    
                    // Only non-NT directory sources qualify, and only
                    // when not running on Windows.
                    if ( !(dirSrc instanceof NTDirectorySourceBean) && !SetupLDAPAccessor.isWindowsNt() ) {
                        addSubc = true;
                    }
                    
                    if ( addSubc ) {
                        
                        SynchronizationHostBean[] hosts = dirSrc.getHostArray();
                        
                        for(int k=0 ; k < hosts.length ; k++ ){
                            
                            SynchronizationHostBean host = hosts[k];
                            
                            // find the primary directory source
                            if(host.getHostOrderOfSignificance()==WPSInstallConstants.HOST_ORDER_PRIMARY){
                                
                                String[] subComponentIDs = 
                                host.getSubcomponentIDArray();
                                
                                for(int l=0 ; l < subComponentIDs.length  ;l++){
                                    
                                    // A "-1" entry marks no usable subcomponent; the source is
                                    // added as soon as any other ID is seen. A source with several
                                    // hosts of significance 1 can be added more than once.
                                    if(subComponentIDs[l].equalsIgnoreCase("-1")){
                                        continue;
                                    }else{
                                        results.add(dirSrc);
                                        break;
                                    }                        
                                }                   
                            }
                        }                            
                    }  
                }     
            }
        }
        Log.logVerboseDbg("The list of all subcomponents is " + results);
        return (DirectorySourceBean[]) results.toArray(new DirectorySourceBean[results.size()]);
    }
    
    /**
     * Set the status of the passed connector and of all its adapters 
     * in the active configuration.
     * 
     * @param connID    The ID of the connector to change the 
     * status for.
     * 
     * @param connStatus    The StatusState (as defined by the CROM) to 
     * set the connector status to.
     */
    private void setConnectorStatus(String connID, StatusState connStatus)
            throws RegistryFacadeException {

        Log.logDbg("Setting connector status for " + connID + " to " + 
                connStatus);
        ConnectorBean[] connectors = getActiveConfig().getConnectorArray();
        for ( int k=0; k < connectors.length; k++){
            ConnectorBean connector = connectors[k];
            // Only the first connector matching the ID, ignoring case, is changed. An unknown ID
            // is a silent no-op.
            if (connector.getConnectorID().equalsIgnoreCase(connID)) {

                StatusBean status = connector.getStatus();
                status.setState(connStatus);
                // Uninstalling also sets the user-linking flag; setting INSTALLED later does not
                // clear it.
                if(connStatus == StatusState.UNINSTALLED) {
                    status.setRequiresUserLinking(true);
                }
                connector.setStatus(status);
                // The connector status is written before the adapters' statuses, so a failure part
                // way leaves the earlier writes in place.
                updateStatus(status);
                updateAdapterStatusObjects(connector,connStatus);
                Log.logDbg("Set connector status for " + connector + 
                        " to " + connStatus);
                break;
            }
        }
    }

    /**
     * Get the subcomponent location for a directory source by reading the 
     * synchronization user lists and returning the first non-empty
     * location of a matching sync scope definition set.
     *
     */
    public String getConnectorSULBaseDN(String dirSrcID)
        throws RegistryFacadeException {
        
        String basedDN = null ;

        SynchronizationUserListBean[] sulBeans 
            = getActiveConfig().getSynchronizationUserListArray();
        for (int i=0; i<sulBeans.length; i++) {
            SyncScopeDefinitionSetBean[] ssDs 
                = sulBeans[i].getSyncScopeDefinitionSetArray();
            for (int k =0; k < ssDs.length; k++) { 
                if (ssDs[k].getDirectorySourceParent().getId().equalsIgnoreCase(
                    dirSrcID)) { 
                    // get the first location if it exists
                    basedDN = ssDs[k].getLocation();
                    // Empty locations are skipped, so the first non-empty location across all user
                    // lists wins. Null is returned when there is none.
                    if( basedDN  != null && basedDN.length() > 0 ) {
                        Log.logVerboseDbg("Connector for " + dirSrcID
                                + " SUL base DN is " + basedDN);
                        return basedDN;
                    }                    
                }
            }
        }
        return null;
    }

    private void 
   updateAdapterStatusObjects(ConnectorBean connector,StatusState connStatus)
            throws RegistryFacadeException {
        AdapterBean[] adapters = connector.getAdapterArray();
        for ( int k=0; k < adapters.length; k++){
            AdapterBean adapter = adapters[k];
            StatusBean status = adapter.getAdapterStatus();
            status.setState(connStatus);
            updateStatus(status);
            Log.logVerboseDbg("Updated status=" + connStatus
                    + " for connector=" + connector
                    + ", adapter=" + adapter);
        }
    }

    /**
     * Set the status for the passed connectorID to 
     * STATUS_INSTALLED in the configuration directory
     * 
     * @param connID    The ID of the connector being installed.
     */
    public void setConnectorStatusToInstalled(String connID)
                                  throws RegistryFacadeException {
        Log.log("Setting connector="+connID+" status to " + 
                StatusState.INSTALLED);
        setConnectorStatus(connID,StatusState.INSTALLED);
    }

    /**
     * Set the status for the passed connectorID to 
     * STATUS_UNINSTALLED in the configuration directory
     * 
     * @param connID    The ID of the connector being uninstalled.
     */
    public void setConnectorStatusToUnInstalled(String connID)
                                  throws RegistryFacadeException {
        Log.log("Setting connector="+connID+" status to " +
                StatusState.UNINSTALLED);
        setConnectorStatus(connID,StatusState.UNINSTALLED);
    }

   /**
    * Checks if the passed port is used by an adapter of an installed
    * connector on the local machine.
    *
    * Connectors without an adapter server host are skipped with a warning.
    *
    * @param   connPort   The connector port
    * @return  true if the port is in use on the local machine.
    */
    public boolean isConnectorPortInUse(int connPort) {

        boolean portInUse = false;

        ConnectorBean[] connectors = getActiveConfig().getConnectorArray();

        for (int i=0; i<connectors.length; i++) {

            ConnectorBean connector = connectors[i];

            AdapterBean[] adapters = connector.getAdapterArray();

            if (connector.getStatus().getState() != StatusState.UNINSTALLED ) {
 
                String hostName = connector.getAdapterServerHost();
                // A connector without an adapter server host prints a warning on standard output
                // on every call and is treated as not local.
                if (hostName == null) {
                    System.out.println(WPSPostInstall.getResourceString(
                            "ConfigRegFacade-adapter-hostname-null-warning", 
                            new String [] {connector.getConnectorID()}));
                } else if (LocalHostUtilities.isHostLocal(hostName)) {
                    for (int j=0; j<adapters.length; j++) {
                        if (connPort == adapters[j].getAdapterServerPort()) {
                            portInUse = true;
                            // The break leaves only the adapter loop, but once true the result
                            // never resets.
                            break;
                        }
                    }
                }
            }
        }

        Log.logDbg("Port " + connPort +" is " 
                                     + (portInUse?"":"not ") + "in use." );
        return portInUse;
    }

    /**
     *
     * returns a list of all connector ports in use on this machine
     *
     * @returns array of all connector ports in use on this machine
     */
    public Integer[] getAllConnectorPortsInUse() {

        ConnectorBean[] connectors = getActiveConfig().getConnectorArray();
        List results = new ArrayList();

        for (int i=0; i<connectors.length; i++) {

            ConnectorBean connector = connectors[i];    
   
            AdapterBean[] adapters = connector.getAdapterArray();

            if (connector.getStatus().getState() != StatusState.UNINSTALLED) {

                String hostName = connector.getAdapterServerHost();
                if (hostName == null) {
                    System.out.println(WPSPostInstall.getResourceString(
                            "ConfigRegFacade-adapter-hostname-null-warning", 
                            new String [] {connector.getConnectorID()}));
                } else if (LocalHostUtilities.isHostLocal(hostName)) {
                    // Every adapter port of local installed connectors is listed, duplicates
                    // included.
                    for (int j=0; j<adapters.length; j++) {
                            results.add(new Integer(adapters[j].getAdapterServerPort()));
                    }
                } 
            }
        }

        Log.logVerboseDbg("All connector ports in use on this machine are "
                               + results);
        return (Integer[]) results.toArray(new Integer[results.size()]);
    }

    /**
     * Returns a vector holding whether subcomponents are configured for the
     * directory source, the SSL option of the host, and the subcomponent IDs.
     */
    public Vector getSubcomponentSignificantValue(String dirSrcID){
        
        // Returns a three-element Vector: a Boolean telling whether usable subcomponent IDs were
        // found, a Boolean holding a host's SSL port option, and a String[] of IDs. Example: hosts
        // A with {"3","5"} and B with {"7"} give [true, B's SSL option, {"3","5","7"}]. If A
        // instead holds {"3","-1"}, the result is [false, A's SSL option, {"3","-1"}], and the "3"
        // already collected is dropped. Callers are expected to pass the ID of an existing
        // directory source that has at least one host, because the SSL flag at the end is read
        // from the last host visited.
        ConnectorBean[] connectors = getActiveConfig().getConnectorArray();
        ConnectorBean connector = null;
        AdapterBean[] adapters = null;
        AdapterBean adapter = null;
        DirectorySourceBean dirSrc = null;
        SynchronizationHostBean[] hosts = null;
        SynchronizationHostBean host = null;
        Vector subComponentIDs = new Vector();
        boolean foundSub = false;
        Vector retVec = new Vector();
        
        // Getting all the directorySources 
        
        
        for(int i = 0 ; !foundSub && i < connectors.length ; i++){
            connector = connectors[i] ;
            adapters = connector.getAdapterArray();
            for(int j=0 ; j < adapters.length ; j++){
                adapter = adapters[j];
                dirSrc = adapter.getDirectorySource();
                if( dirSrc.getId().equalsIgnoreCase(dirSrcID)) {
                    hosts = dirSrc.getHostArray();
                    for(int k=0 ; k < hosts.length ; k++ ){
                        host = hosts[k];

                        String[] subComponentIDFromHost = 
                            host.getSubcomponentIDArray();
                        // A host with no IDs, or with "-1" anywhere in its list, ends the search
                        // at once. It returns that host's raw array rather than the IDs gathered
                        // so far.
                        if (subComponentIDFromHost.length == 0) {
                            retVec.addElement(new Boolean(false));
                            retVec.addElement(new Boolean(host.getPortSSLOption()));
                            retVec.addElement(subComponentIDFromHost);
                            Log.logVerboseDbg("Subcomponent significant value for "
                                    + dirSrcID + " is " + retVec);
                            return retVec;
                        }
                        for(int l = 0;l < subComponentIDFromHost.length ; l++) {
                            if((subComponentIDFromHost[l]).
                                    equalsIgnoreCase("-1")) {
                                retVec.addElement(new Boolean(false));
                                retVec.addElement(new Boolean(host.getPortSSLOption()));
                                retVec.addElement(subComponentIDFromHost);
                                Log.logVerboseDbg("Subcomponent significant value for "
                                        + dirSrcID + " is " + retVec);
                                return retVec;
                            }
                            subComponentIDs.add(subComponentIDFromHost[l]);
                        }
                    }
                    // This is set after the first matching source. The outer loop then stops, but
                    // the remaining adapters of the same connector are still examined and can add
                    // more IDs.
                    foundSub=true;
                }
            }
        }
        if (foundSub) {
            retVec.addElement(new Boolean(true));
        } else {
            retVec.addElement(new Boolean(false));
        }
        // When foundSub is true, this is the SSL option of the last host of the last matching
        // source, not necessarily of the primary host.
        retVec.addElement(new Boolean(host.getPortSSLOption()));
        retVec.addElement((String[])subComponentIDs.toArray(new String[0]));
        Log.logVerboseDbg("Subcomponent significant value for "
                + dirSrcID + " is " + retVec);
        return retVec;
    }

    
    
    /**
     * Updates all certificates in the configuration directory with the SSL
     * certificatesBeans file in the collection bean.
     *
     * @param   connector    The connector to update the certificates for.
     *
     * @throws  RegistryFacadeException if an unknown error occurred.
     */

    public void updateSSLCertificatesForConnector(ConnectorBean connector,
                                                  SSLCertificateListBean certs)
                                      throws RegistryFacadeException {
        // openRegistry must have run first. The SSL certificate methods go through the DAO from
        // getDAO.
        assertIsOpen();
        Log.logVerboseDbg("Updating SSL certificates for connector " +
                connector);
        try {
            LDAPConfigurationRegistryDAO dao =  getDAO();
            dao.updateSSLCertificatesForConnector(connector,certs);
        } catch (WPSyncConfigurationException e) {
            Log.logExceptionDbg(e);
            throw new RegistryFacadeException(
                ErrorID.CROM_FACADE_EXCEPTION,e);
        }
    }    

    /**
     * Delete the SSL certificatesBeans for the associated connector.
     *
     * @param   connector    The connector to delete the certificatesBeans for.
     *
     * @throws  RegistryFacadeException if an unknown error occurred.
     */

    public void deleteSSLCertificateForConnector(ConnectorBean connector)
                                     throws RegistryFacadeException{
        assertIsOpen();
        Log.logVerboseDbg(
        "Deleting all SSL certificates for connector " +
                connector);
        try {
            LDAPConfigurationRegistryDAO dao =  getDAO();
            dao.deleteSSLCertificatesForConnector(connector);
        } catch (WPSyncConfigurationException e) {
            Log.logExceptionDbg(e);
            throw new RegistryFacadeException(
                ErrorID.CROM_FACADE_EXCEPTION,e);
        }
    }


    /**
     * get all SSL certificatesBeans for the associated connector.
     *
     * @param   connector    The connector to get the certificatesBeans for.
     *
     * @throws  RegistryFacadeException if an unknown error occurred.
     */

    public SSLCertificateListBean getSSLCertificatesForConnector
                                   (ConnectorBean connector) 
                                   throws RegistryFacadeException{
        assertIsOpen();
        SSLCertificateListBean certificate = null;
        try {
            LDAPConfigurationRegistryDAO dao =  getDAO();
            certificate = dao.getSSLCertificatesForConnector(connector);
        } catch (WPSyncConfigurationException e) {
            Log.logExceptionDbg(e);
            throw new RegistryFacadeException(
                ErrorID.CROM_FACADE_EXCEPTION,e);
        }
        Log.logVerboseDbg(
        "Retrieved SSL certificate for connector " +
                connector);
        return certificate;
    }


    /**
     * Writes back the updated configuration to the configuration directory,
     *
     * @throws  RegistryFacadeException if an unknown error occurred.
     */

    public synchronized void saveConfiguration() 
                                     throws RegistryFacadeException {
        assertIsOpen();
        try {
            LDAPConfigurationRegistryDAO dao =  getDAO();
            String name = getActiveConfig().getUniqueName();
            Log.log( "Saving updated configuration as " + name);
            // The configuration is written under the active configuration's unique name.
            dao.writeConfiguration(name);
        } catch (WPSyncConfigurationException e) {
            Log.logExceptionDbg(e);
            throw new RegistryFacadeException(
                    ErrorID.CROM_FACADE_EXCEPTION, e);
        }
    }


    /**
     * Updates the system manager's configuration with the given one.
     *
     * @param   config  The configuration to update.
     *
     * @throws  RegistryFacadeException with the ID of the underlying
     *                                  configuration exception
     */
    public void updateSystemManagerConfiguration
                               (SystemManagerConfigurationBean config)
                               throws RegistryFacadeException {

        Log.logVerboseDbg("Updating the system manager's configuration to be "
                               + config);
        try {
            // Unlike the SSL certificate methods, this update and the other configuration bean
            // methods use the DAO singleton and do not check that the registry is open. The
            // underlying error ID is kept.
            ConfigurationRegistryDAOSingleton.getInstance().
                                 updateSystemManagerConfiguration(config);
        } catch (WPSyncConfigurationException e) {
            Log.logExceptionDbg(e);
            throw new RegistryFacadeException(e.getId(), e);
        }
    }


    /**
     * Updates the central logger's configuration with the given one.
     *
     * @param   config  The configuration to update.
     *
     * @throws  RegistryFacadeException with the ID of the underlying
     *                                  configuration exception
     */

    public void updateCentralLoggerConfiguration
                               (CentralLoggerConfigurationBean config)
                               throws RegistryFacadeException {

        Log.logVerboseDbg("Updating the central logger's config to be "
                               + config);
        try {
            ConfigurationRegistryDAOSingleton.getInstance()
                                .updateCentralLoggerConfiguration(config);
        } catch (WPSyncConfigurationException e) {
            Log.logExceptionDbg(e);
            throw new RegistryFacadeException(e.getId(),e);
        }

    }


    /**
     * Returns the console's configuration.
     *
     * @return  CROM's representation of the console's configuration.
     *
     */

    public ConsoleConfigurationBean getConsoleConfiguration()
                                    throws RegistryFacadeException {
        try {
            return ConfigurationRegistryDAOSingleton.getInstance()
                                                    .getConsoleConfiguration();
        } catch (WPSyncConfigurationException e) {
            Log.logExceptionDbg(e);
            throw new RegistryFacadeException(e.getId(), e);
        }
    }



    /**
     * Updates the console's configuration with the given one.
     *
     * @param   config  The configuration to update.
     *
     * @throws  RegistryFacadeException with the ID of the underlying
     *                                  configuration exception
     */

    public void updateConsoleConfiguration(ConsoleConfigurationBean config )
                                   throws RegistryFacadeException {

        Log.logVerboseDbg("Updating the console's configuration to be "
                               + config);
        try {
            ConfigurationRegistryDAOSingleton.getInstance()
                               .updateConsoleConfiguration(config);
        } catch (WPSyncConfigurationException e) {
            Log.logExceptionDbg(e);
            throw new RegistryFacadeException(e.getId(),e);
        }
    }

    /**
     * Creates or reads the config bean for the console, fills it in with the
     * given arguments and updates it in the config directory.
     *
     * <code>userPwd</code> is assumed to be plain-text (unencrypted). It is 
     * encoded here before it is updated into the config bean.
     *
     * @param userName The console user name, also used as topic name
     * @param userPwd The console user password
     * @param iMQHost The iMQ host name
     * @param iMQPort The iMQ host port
     */
     
    public void createConsoleConfig(String userName,
                                    String userPwd,
                                    String iMQHost,
                                    int iMQPort) {
        ConsoleConfigurationBean config = null;
        try {
            config = getConsoleConfiguration();
            if (config == null) {
                System.out.println(WPSPostInstall.getResourceString(
                        "ConfigRegFacade-console-bean-creation", null));
                config = factory.createConsoleConfigurationBean();
            } else {
                System.out.println(WPSPostInstall.getResourceString(
                        "ConfigRegFacade-bean-read", null));
            }

            CredentialsBean creds = config.getCredentials();
            if (creds == null) {
               creds = factory.createDirectoryCredentialsBean();
            }
            creds.setUserName(userName);

            //
            // initialize and pre-seed the encryptor first
            //
            Encryptor encryptor = new Encryptor();
            encryptor.initialize();
      
            creds.setAndEncodePassword(userPwd);

            config.setCredentials(creds); 

            Log.logDbg("Set console's MQ configuration userName=" 
                            +  userName );
      
            MQBrokerConfigurationBean bcfg = factory.createMQBrokerConfigurationBean();
            if (bcfg == null)
                bcfg = factory.createMQBrokerConfigurationBean();
      
            bcfg.setBrokerHost(iMQHost);
            bcfg.setBrokerPort(iMQPort);

            config.addMQBrokerConfiguration(bcfg);
            config.resolve();

            // Get the console topic from the configuration, and fill it in with
            // the right topic and topic key. 
            MQTopicBean mqTopic = config.getConsoleTopic();
            // An existing console topic is kept as is, so its key and name survive a rerun even if
            // userName changed. Only a newly created topic gets a fresh key and the user name.
            if (mqTopic == null) {
                
                mqTopic = factory.createMQTopicBean();
      
                // The key comes from the encryptor initialized above and is stored Base64-encoded.
                String key = Utils.base64EncodeToString(encryptor.generateKey());
    
                mqTopic.setAndEncodeTopicKey(key);
    
                mqTopic.setTopicName(userName);
            }
    
            config.setConsoleTopic(mqTopic);

            int version = config.getVersion();
            config.setVersion(version);

            System.out.println(WPSPostInstall.getResourceString(
                    "ConfigRegFacade-console-config-update", null));
      
            updateConsoleConfiguration(config);

            System.out.println(WPSPostInstall.getResourceString(
                    "ConfigRegFacade-reread-config", null));

            config = getConsoleConfiguration();

            // Checks that the update raised the stored version; this runs only when assertions are
            // enabled.
            assert version < config.getVersion();

        } catch (NumberFormatException e) {
            Log.logException(e);
        } catch (WPSyncConfigurationException e) {
            // Errors are logged and not rethrown, so the caller continues even when nothing was
            // stored.
            Log.logException(e);
        } 

    }

    /**
     * Gets the central logger ID.  Checks the registry to make sure it is
     * unique.
     *
     * @return  The central logger ID.
     */
    public String getUniqueCentralLoggerID(String prefix) 
            throws RegistryFacadeException {

        String centralLoggerIDs[] = getCentralLoggerIDs();

        // Null means there are no IDs to check against, so the first generated ID is used.
        // Otherwise IDs are generated until one differs, ignoring case, from every existing ID.
        // The loop has no upper bound.
        if (centralLoggerIDs == null) {
            return IDGenerator.getUniqueID(prefix);
        }

        String uniqueId = null;
        boolean uniqueidFound =  false;
    
        while (!uniqueidFound) { 
            uniqueId = IDGenerator.getUniqueID(prefix);
            boolean found = false;
           
            for (int i = 0; i < centralLoggerIDs.length && !found; i++) {
                if (uniqueId.equalsIgnoreCase(centralLoggerIDs[i])) {
                    found = true;
                } 
            }
            uniqueidFound = !found; 
        }
        return uniqueId;

    }


    /**
     * Creates or reads the config bean for the central logger, fills it in
     * with the given arguments and updates it in the config directory.
     *
     * @param destDir The install directory
     * @param iMQHost The iMQ host name
     * @param iMQPort The iMQ host port
     * @param centralLoggerID The ID to use for the central logger
     */
    public void createCentralLoggerConfig(File destDir,
                                           String iMQHost,
                                           int iMQPort,
                                           String centralLoggerID) {
        CentralLoggerConfigurationBean config = null;
            try {
                 config = getCentralLoggerConfiguration();
                if (config == null) {
                    System.out.println(WPSPostInstall.getResourceString(
                            "ConfigRegFacade-centrallog-bean-creation", null));
                    config = factory.createCentralLoggerConfigurationBean();
                } else {
                    System.out.println(WPSPostInstall.getResourceString(
                            "ConfigRegFacade-bean-read", null));
                }

                MQBrokerConfigurationBean bcfg
                             = factory.createMQBrokerConfigurationBean();
                if (bcfg == null) {
                    bcfg = factory.createMQBrokerConfigurationBean();
                }

                bcfg.setBrokerHost(iMQHost);
                bcfg.setBrokerPort(iMQPort);
                config.addMQBrokerConfiguration(bcfg);
                config.resolve();

                MQTopicBean mqTopic = config.getCentralLoggerTopic();
                if (mqTopic == null) {
                    mqTopic = factory.createMQTopicBean();

                    Encryptor encryptor = new Encryptor();
                    encryptor.initialize();

                    String key = Utils.base64EncodeToString(encryptor.generateKey());
                    // The topic name is set only when the topic is created, while the logger ID
                    // below is always replaced. A rerun with a different ID therefore keeps the
                    // old topic name.
                    mqTopic.setTopicName(centralLoggerID);
                    mqTopic.setAndEncodeTopicKey(key);
                }

                config.setCentralLoggerTopic(mqTopic);
               
                config.setCentralLoggerID(centralLoggerID);
                // The syslog host name is set to the MQ broker host.
                config.setSyslogHostname(iMQHost);

                // Resolve a relative configured log location against the install directory.
                File dLoc = new File(config.getDirectoryLocation());
                if (!dLoc.isAbsolute()) {
                    dLoc = new File(destDir, config.getDirectoryLocation());
                }
                String defaultLogLocation = dLoc.getAbsolutePath();
                config.setDirectoryLocation(defaultLogLocation);
                config.setDefaultDirectoryLocation(defaultLogLocation);

                LoggerConfigurationBean lcb 
                                       = config.getLoggerConfiguration();
                if (lcb == null) {
                    lcb = factory.createLoggerConfigurationBean();
                }
                assert lcb != null;
                // The logger is always set to the audit logger, replacing any earlier value.
                lcb.setLogger(LoggerName.AUDIT.getStringValue());
                config.setLoggerConfiguration(lcb);

                int version = config.getVersion();

                System.out.println(WPSPostInstall.getResourceString(
                        "ConfigRegFacade-centrallog-config-update",null));

                updateCentralLoggerConfiguration(config);

                System.out.println(WPSPostInstall.getResourceString("ConfigRegFacade-reread-config", null));

                config = getCentralLoggerConfiguration();

                assert version < config.getVersion();

            } catch (NumberFormatException e) {
                    Log.logException(e);
            } catch (WPSyncConfigurationException e) {
                Log.logException(e);
            } 
    }

    /**
     * Creates or reads the config bean for the system manager, fills it in
     * with the given arguments and updates it in the config directory.
     *
     * @param iMQHost The iMQ host name
     * @param iMQPort The iMQ host port
     * @param userName The system manager user name
     * @param userPwd The system manager user password
     */
    public void createSystemManagerConfig(String iMQHost,
                                           int iMQPort,
                                           String userName,
                                           String userPwd) {

        SystemManagerConfigurationBean config = null;
            try {
                 config = getSystemManagerConfiguration();
                if (config == null) {
                    System.out.println(WPSPostInstall.getResourceString(
                            "ConfigRegFacade-sysman-bean-creation", null));
                    config = factory.createSystemManagerConfigurationBean();
                } else {
                    System.out.println(WPSPostInstall.getResourceString(
                            "ConfigRegFacade-bean-read", null));
                }

                MQBrokerConfigurationBean bcfg 
                             = factory.createMQBrokerConfigurationBean();
                
                if (bcfg == null) {
                    bcfg = factory.createMQBrokerConfigurationBean();
                }

                bcfg.setBrokerHost(iMQHost);
                bcfg.setBrokerPort(iMQPort);

                config.addMQBrokerConfiguration(bcfg);

                CredentialsBean creds = config.getCredentials();
                if (creds == null) {
                   creds = factory.createDirectoryCredentialsBean();
                }
                creds.setUserName(userName);

                //
                // initialize and pre-seed the encryptor first
                //
                Encryptor encryptor = new Encryptor();
                encryptor.initialize();
          
                creds.setAndEncodePassword(userPwd);
    
                config.setCredentials(creds); 
 
                config.resolve();
   
                MQTopicBean mqTopic = config.getManagerTopic();
                // Set the manager topic with the right topic and topic key only
                // if its not been set already.
                if (mqTopic == null) {
                    mqTopic = factory.createMQTopicBean();

                    String key = Utils.base64EncodeToString(encryptor.generateKey());
        
                    mqTopic.setAndEncodeTopicKey(key);
        
                    // A newly created system manager topic is always named sysmgr; an existing one
                    // keeps its name and key.
                    mqTopic.setTopicName("sysmgr");
                }
                config.setManagerTopic(mqTopic);
        
                int   version = config.getVersion();

                System.out.println(WPSPostInstall.getResourceString(
                        "ConfigRegFacade-sysman-config-update", null));
        
                updateSystemManagerConfiguration(config);

                System.out.println(WPSPostInstall.getResourceString(
                        "ConfigRegFacade-reread-config", null));

                config = getSystemManagerConfiguration();

                assert version < config.getVersion();

            } catch (NumberFormatException e) {
                    Log.logException(e);
            } catch (WPSyncConfigurationException e) {
                Log.logException(e);
            } 

    }


    /**
     * Returns a connector type of either "DS", "AD", or "NT" from the Sun, AD,
     * or NT specific directory source bean.
     *
     * @param   dirSrc  The DirectorySourceBean to get the connector type for.
     *
     * @return  The connector type String.
     */
    public String getConnectorType(DirectorySourceBean dirSrc){

        // Returns null for any other directory source type.
        if (dirSrc instanceof ActiveDirectorySourceBean) {
            return "AD";
        } else if (dirSrc instanceof SunDirectorySourceBean) {
            return "DS";
        } else if ( dirSrc instanceof NTDirectorySourceBean)  {
            return "NT";
        } else {
            return null;
        }
    }

    /**
     * Retrieves the local machine's hostname.
     */
    public static String getHostName() {
        try {
            String hostName = InetAddress.getLocalHost().getHostName();
            int index = 0;
            // Return only the short name.  So strip off domain name if the host
            // has it.
            if ((index = hostName.indexOf('.')) > 0) {
                hostName = hostName.substring(0, index);
            }
            return hostName;
        } catch (UnknownHostException unknownHost) {
            return null;
        }
    }

    /*
     * Find the domain name.  Returns null if no domain can be determined.
     * Otherwise returns domain name of the form .domain.example
     */
    private static String getDomainName() {
        try {
            String hostName = InetAddress.getLocalHost().getCanonicalHostName();
            int index = 0;
            // The domain keeps its leading dot so getFQDN can append it directly:
            // build7.example.com gives .example.com. This uses the canonical name, which can
            // differ from the name getHostName uses.
            if ((index = hostName.indexOf('.')) > 0) {
                String domainName = hostName.substring(index);
                Log.logDbg("Domain name is " + domainName);
                return domainName;
            } else {
                Log.logDbg("Could not determine domain name.");
                return null;
            }
        } catch (UnknownHostException unknownHost) {
            Log.logDbg("Could not determine domain name.");
            return null;
        }
    }

    /**
     * Find the FQDN of the local machine.  Returns hostname.domainname.
     *
     * @return the FQDN of the local machine.
     */
    public static String getFQDN() {
        String hostName = getHostName();
        String domainName = getDomainName();
        String fullMachineName = null;
        if (hostName != null) {
            if (domainName != null) {
                // Example: build7 and .example.com give build7.example.com. With no domain the
                // result is just build7; with no host name it is localhost.
                fullMachineName = hostName + domainName;
            } else {
                fullMachineName = hostName;
            }
        } else {
            fullMachineName = "localhost";
        }
        Log.logDbg("FQDN of the local machine is " + fullMachineName);
        return fullMachineName;
    }

    /**
     * Get a reference to the registry.
     * 
     * @return  The ConfigurationRegistryDAO.
     */
    public ConfigurationRegistryDAO getRegistry() {
        return ConfigurationRegistryDAOSingleton.getInstance();
    }

    /**
     * Generate a password for the central logger.
     */
    public String getCentralLoggerPwd() {
        // Each call returns a new random password; nothing is stored here.
        return PasswordGenerator.getRandomPassword();
    }

    /**
     * Gets the first ADS host by significance.
     *
     * @return  The primary ADS host.
     */
    public SynchronizationHostBean getPrimaryADSHost(String dirSrcName) 
            throws RegistryFacadeException {

        ActiveDirectorySourceBean adsb = null;
        ActiveConfigurationBean acb
                   = getActiveConfig();
        ConnectorBean cbs[]
                  = acb.getConnectorArray();
        // Both loops stop at the first match, so here the first matching AD source wins.
        for (int k=0; adsb == null && k < cbs.length; k++) { 
            ConnectorBean cb 
                             = cbs[k];
            AdapterBean ads[] 
                             = cb.getAdapterArray();
            for (int j = 0; adsb == null && j < ads.length; j++) { 
                AdapterBean adb   
                                = ads[j];
                DirectorySourceBean dsb
                                = adb.getDirectorySource();
                if ((dsb instanceof ActiveDirectorySourceBean) &&
                        dsb.getId().equalsIgnoreCase(dirSrcName)) {

                    adsb = (ActiveDirectorySourceBean)dsb;
                    break; // no need to loop through more directory sources, we
                           // found the one we needed.
                }
            }
        }

        if (adsb != null) {
            SynchronizationHostBean hosts[] 
                              = adsb.getHostArray();
            for (int k = 0; k < hosts.length; k++) { 
                SynchronizationHostBean host = hosts[k];
                // find the primary directory source
                if(host.getHostOrderOfSignificance()==WPSInstallConstants.HOST_ORDER_PRIMARY) {
                    Log.logVerboseDbg("Primary AD host for "
                            + dirSrcName + " is " + host);
                    return host;
                }   
            }
        }
        // Thrown both when no AD source has this ID and when the matching source has no host of
        // significance 1.
        throw new RegistryFacadeException(ErrorID.CROM_INVALID_REGISTRY);
    }

    /**
     * Uninstall the connector with the given connector ID.
     *
     * @param   connID    The ID of the connector.
     */
    public boolean uninstallConnectorByConnectorID(String connID) 
            throws RegistryFacadeException {

        Log.logDbg("Uninstalling connector " + connID 
                + " from the configuration directory.");

        ActiveConfigurationBean acb
                   = getActiveConfig();
        ConnectorBean cbs[]
                  = acb.getConnectorArray();
        for (int k=0; k < cbs.length; k++) { 
            ConnectorBean cb 
                             = cbs[k];
            // Connector IDs are compared case-sensitively here, while setConnectorStatus and the
            // directory source lookups ignore case.
            if (cb.getConnectorID().equals(connID)) {
                    return uninstallConnector(cb);
            }
        }

        Log.logDbg("Connector " + connID 
                + " could not be found and could not be removed from " 
                + "the configuration directory.");
        return false;
    }

    public boolean uninstallConnectorByDirSrcID(String dirSrcID) 
            throws RegistryFacadeException {

        Log.logDbg("Uninstalling connector for " + dirSrcID
                + " from the configuration directory.");

        ActiveConfigurationBean acb
                   = getActiveConfig();
        ConnectorBean cbs[]
                  = acb.getConnectorArray();
        for (int k=0; k < cbs.length; k++) { 
            ConnectorBean cb 
                             = cbs[k];
            AdapterBean ads[] 
                             = cb.getAdapterArray();
            for (int j = 0; j < ads.length; j++) { 
                AdapterBean adb   
                                = ads[j];
                DirectorySourceBean dsb
                                = adb.getDirectorySource();
                if (dsb.getId().equalsIgnoreCase(dirSrcID)) {
                    return uninstallConnector(cb);
                }
            }
        }

        Log.logDbg("Connector for " + dirSrcID
                + " could not be found.");
        return false;
    }
    
    public String getConnectorInstallInfo(String dirSrcID) {
        
        ActiveConfigurationBean acb
                   = getActiveConfig();
        ConnectorBean cbs[]
                  = acb.getConnectorArray();

        Log.logVerboseDbg(
                "Looking for connector installation info for " + dirSrcID);
        for (int k=0; k < cbs.length; k++) { 
            ConnectorBean cb 
                             = cbs[k];
            AdapterBean ads[] 
                             = cb.getAdapterArray();
            for (int j = 0; j < ads.length; j++) { 
                AdapterBean adb   
                                = ads[j];
                DirectorySourceBean dsb
                                = adb.getDirectorySource();
                if (dsb.getId().equalsIgnoreCase(dirSrcID)) {
                    Log.logDbg(
                            "Installation info for connector " + dirSrcID
                            + " is " + cb.getInstallationInformation());
                    // Returns the raw persisted string of the first connector owning the source,
                    // whatever its status.
                    return cb.getInstallationInformation();
                }
            }
        }

        Log.logDbg("Installation info for connector " + dirSrcID
                + " is " + null);
        return null;
    }

    public void setConnectorInstallInfo(String dirSrcID, 
            ConnectorInstallationInfo installInfo) {
        ActiveConfigurationBean acb
                   = getActiveConfig();
        ConnectorBean cbs[]
                  = acb.getConnectorArray();

        Log.logDbg("Setting installation info for connector "
                + dirSrcID + " to " + installInfo);
        for (int k=0; k < cbs.length; k++) { 
            ConnectorBean cb 
                             = cbs[k];
            AdapterBean ads[] 
                             = cb.getAdapterArray();
            for (int j = 0; j < ads.length; j++) { 
                AdapterBean adb   
                                = ads[j];
                DirectorySourceBean dsb
                                = adb.getDirectorySource();
                if (dsb.getId().equalsIgnoreCase(dirSrcID)) {

                    // installInfo must not be null. Only the first connector owning the source is
                    // updated, and this method does not save the configuration.
                    cb.setInstallationInformation(installInfo.getPersistentString());
                    return;
                }
            }
        }
        Log.logDbg("Could not set installation info for connector "
                + dirSrcID + " because it could not be found.");
    }

    public Vector getPersistDirectories(String dirSrcID) {
        ActiveConfigurationBean acb 
                   = getActiveConfig();
        ConnectorBean cbs[]
                  = acb.getConnectorArray();
        Vector vecDirs = new Vector();

        for (int k=0; k < cbs.length; k++) { 
            ConnectorBean cb 
                             = cbs[k];
            AdapterBean ads[] 
                             = cb.getAdapterArray();
            for (int j = 0; j < ads.length; j++) { 
                AdapterBean adb   
                                = ads[j];
                DirectorySourceBean dsb
                                = adb.getDirectorySource();
                if (dsb.getId().equalsIgnoreCase(dirSrcID)) {
                    // Collects the persistent cache of every adapter whose source matches, across
                    // all connectors. The vector may hold several entries or none.
                    vecDirs.add(adb.getPersistentCache());
                }
            }
        }
        Log.logDbg("Persistent directories for connector for " + dirSrcID
                + " are " + vecDirs);
        return vecDirs;
    }

    /**
     * Returns the CROM-generated connector ID for a connector.
     * 
     * @param   dirSrcID                The directory source that the connector
     * is for.
     * 
     * @return  The connector ID or null if the connector is not found.
     */
    public String getConnectorID(String dirSrcID) {

        ActiveConfigurationBean acb
                   = getActiveConfig();
        ConnectorBean cbs[]
                  = acb.getConnectorArray();
        for (int k=0; k < cbs.length; k++) { 
            ConnectorBean cb 
                             = cbs[k];
            AdapterBean ads[] 
                             = cb.getAdapterArray();
            for (int j = 0; j < ads.length; j++) { 
                AdapterBean adb   
                                = ads[j];
                DirectorySourceBean dsb
                                = adb.getDirectorySource();
                // The first connector owning the source wins, whatever its status.
                if (dsb.getId().equalsIgnoreCase(dirSrcID)) {
                    Log.logVerboseDbg("Connector ID for " + dirSrcID
                            + " is " + cb.getConnectorID());
                    return cb.getConnectorID();
                }
            }
        }
        Log.logDbg("Could not find connector ID for " + dirSrcID);
        return null;
    }

    /**
     * Makes a connector available for installation again.  Actually sets the
     * connector status in the configuration directory to uninstalled.
     *
     * @return true if the connector was successfully unregistered
     */
    private boolean uninstallConnector(ConnectorBean connectorBean) {

        try {
            Log.logDbg("Uninstalling connector " + connectorBean 
                    + " from the configuration directory.");

            AdapterBean adapters[] = connectorBean.getAdapterArray();

            // Each adapter's directory source leads back to a connector whose host, certificate
            // settings, installation info and adapter ports are reset before the status changes.
            for (int j = 0; j < adapters.length; j++) {
                AdapterBean adapter = adapters[j];

                DirectorySourceBean dirSrc = adapter.getDirectorySource();
                cleanupPartialConnectorInstalls(dirSrc.getId());
            }

            // The status goes to UNINSTALLED first. saveConfiguration then writes out the beans
            // reset above.
            setConnectorStatusToUnInstalled(connectorBean.getConnectorID());
            saveConfiguration();

            // MQ credentials are removed last, reusing the SSL flag and bind settings captured
            // when the registry was opened. If any step fails, earlier writes stay in place and
            // false is returned.
            SetupLDAPAccessor.removeMQCredentials(connectorBean.getConnectorID(),
                    getConfigurationHost(), getConfigurationPort(), cachedUseSSL, 
                    getConfigurationUserDn(), getConfigurationUserPassword(),
                    getConfigurationRootSuffix());


            return true;

        } catch (RegistryFacadeException ex) {
            Log.logException(ex);
            return false;
	} catch (WPSyncConfigurationException ex) {
	    Log.logException(ex);
            return false;
        }
    }

    /**
     *  Get the property value from the bundle properties file.
     *  
     *  @param propertyName The name of the desired property.
     *  
     *  @return The string value of the desired property, or null if it is not found.
     */
    public static  String getPropertyValueString(String propertyName){
        
        String value = null;
        
        try{
            ResourceBundle bundle = ResourceBundle.getBundle(MODEL_BUNDLE_NAME);
            if(bundle != null) {
                StructuredProperties props 
                                  = new StructuredProperties(bundle);
                if (props != null) {
                    value = props.getStringProperty(propertyName);
                }
            }
        } catch(MissingResourceException resEx) {
            
            // A missing Installer bundle is logged, and null is returned.
            Log.logException("Could not find the Installer.properties", resEx);
        }
        Log.logVerboseDbg("Value of property "
                + propertyName + " is " + value);
        return value;
    }

    /**
     * Returns the connector selected in the active config for a directory
     * source.
     * 
     * @param   dirSrcID    The ID of the directory souce.
     * 
     * @return  The selected connector, or null if it could not be found.
     */
    public ConnectorBean getSelectedConnector(String dirSrcID) {
        ConnectorBean connectors[] 
                = getActiveConfig().getConnectorArray();
        for (int i = 0; i < connectors.length; i++)     {
            ConnectorBean connector = connectors[i];
            AdapterBean adapters[] = connector.getAdapterArray();
            for (int j = 0; j < adapters.length; j++) {
                AdapterBean adapter = adapters[j];
                DirectorySourceBean dirSrc = adapter.getDirectorySource();
                // The first connector owning the source wins, whatever its status.
                if (dirSrc.getId().equalsIgnoreCase(dirSrcID)) {
                    Log.logVerboseDbg("Connector for directory source "
                            + dirSrcID
                            + " is " + connector);
                    return connector;
                }
            }
        }
        Log.logDbg("Could not find connector for directory source "
                + dirSrcID);
        return null;
    }

    /**
     * Connect to the Directory Server configured as the PDP for this 
     * connector and set the connectorUser password in the database to 
     * the password passed.
     *
     * @param   bindDN The bindDN to use to bind to the database
     * @param   bindPwd The bindPwd to use to bind to the database
     * @param   dirSrc  The DirectorySourceBean to update
     * @param   host    The host to connect to
     * @param   connUserPwd the new connector password
     *
     * @return  The root suffix of the directory, or null if no sync scope
     * location is known.
     *
     * @throws  RegistryFacadeException REG_MISSING_CONNECTORUSER_IN_DB if the
     * connector user was not found in the database, or another error if the
     * password could not be changed.
     */
    public String setConnectorUserPasswordOnDatabase(String bindDN, 
                            String bindPwd, SunDirectorySourceBean dirSrc,
                            SynchronizationHostBean host, String connUserPwd)
                               throws RegistryFacadeException, 
                                      WPSyncConfigurationException, 
                                      WPSyncException {

        Log.logDbg("Setting DS Connector User password on database"
                + "\n\tbindDN=" + bindDN 
                + "\n\thost=" + host.getHostname()
                + "\n\tport=" + (host.getPortSSLOption() ? 
                        host.getSecurePort() : host.getPort()) 
                + "\n\tsecure=" + host.getPortSSLOption());

        // syncScopeLoc is the location of the source's first sync scope definition set. When
        // there is none, no server is contacted and null is returned.
        String syncScopeLoc = null;
        LDAPEntry  entry  = null;
        LDAPConnection   ldc    =    null;
        String rootSuffix = null;
        
          // if the sync scope is not configured, syncScopeLoc will be null
        if (syncScopeLoc == null) { 
            SyncScopeDefinitionSetBean[] ssdss = dirSrc.getSSDSArray();
	    if ( ssdss.length > 0) {
                SyncScopeDefinitionSetBean ssds 
                                = ssdss[0];
                syncScopeLoc = ssds.getLocation();
	    }
          }
	  if (syncScopeLoc != null) {
              
            try {
                
                boolean ssl = host.getPortSSLOption();
	      
                // The secure port and the JSSE socket factory are used together when the host's
                // SSL option is set; otherwise the plain port is used with no factory.
                SunDirectorySourceManager directory   
                    = new SunDirectorySourceManager(host.getHostname(),
                                         ssl ? host.getSecurePort() : host.getPort(),
                                         ssl ? WPSInstallLDAPOperations.getJSSESocketFactory() : null,
                                         bindDN, bindPwd, syncScopeLoc);

                ldc = directory.getConnection();
                
                rootSuffix = directory.getRootSuffix();
	              
                // The connector user entry always sits directly under the root suffix reported by
                // the directory. For example, a root suffix of dc=example,dc=com gives
                // uid=PSWConnector,dc=example,dc=com.
                String entryDN = "uid=PSWConnector," + rootSuffix;
	              
                entry = ldc.read(entryDN);
                
                if (entry != null) {
	                
                    LDAPAttribute  attr = new LDAPAttribute("userPassword", 
                                                      connUserPwd);
                    LDAPModification mod = new LDAPModification
                                                (LDAPModification.REPLACE, attr);

                    Log.logVerboseDbg("Setting password for DS connector user "
                                           + entryDN);

                    ldc.modify(entry.getDN(), mod);
	                
                } else { 
                    // The connection is closed here on the missing-entry path, before the
                    // error is raised.
                    if (ldc != null) {
                        ldc.disconnect();
                    }
	                
                    Object args [] = { host.getHostname(),
                                       new Integer(host.getPort()),
                                       "uid=PSWConnector" };
	
                    System.out.println("Missing connectorUser entry "
                                           + entryDN + " in the database");
	
                    RegistryFacadeException regEx 
                    = new RegistryFacadeException(
                                      ErrorID.REG_MISSING_CONNECTORUSER_IN_DB, args); 
                    throw regEx;
                }

            } catch (WPSyncException e) { 
                        Log.logExceptionDbg(e);
                        throw new RegistryFacadeException(
                                      ErrorID.CLI_WPS_EXCEPTION_EXCEPTION , e); 
            } catch (LDAPException ex) {
		
                int code = ex.getLDAPResultCode();

                String message = LDAPException.errorCodeToString(code);

                Object args [] = { message };

                // An object class violation is reported as a password change error.
                if (code == LDAPException.OBJECT_CLASS_VIOLATION) {
                    // Only this result code maps to INSTALL_CONNUSER_PASSWORD_CHANGE_ERROR. Every
                    // other LDAP failure is logged at normal level and reported as
                    // REG_LDAP_EXCEPTION_1, carrying the server's message text.
                    Log.logExceptionDbg(ex);
                    RegistryFacadeException rfe
                    = new RegistryFacadeException
                    (ErrorID.INSTALL_CONNUSER_PASSWORD_CHANGE_ERROR, args);

                    throw rfe;
                }

                Log.logException("Trying to set the password for the ConnectorUser "
                        + "failed with message " + message, ex); 
                RegistryFacadeException regEx 
                = new RegistryFacadeException(
                                     ErrorID.REG_LDAP_EXCEPTION_1, args); 
                throw regEx;
            } finally {
                if (ldc != null && ldc.isConnected()) {
                    try {
                        ldc.disconnect();
                    } catch (LDAPException e) {
                        Log.logExceptionDbg(e);
                    }
                }
            }
        } 
        return rootSuffix;
    }

    /**
     * If there was a problem during the last install, the CROM may be left over
     * with invalid information in it.  This method resets the installation
     * information of the connector for the given directory source.
     * 
     * @param   dirSrcId    The ID of the directory source someone is atempting to 
     * install a connector to.
     * 
     * @return  The connector ID of the reset connector.
     */
    public String cleanupPartialConnectorInstalls (String dirSrcId) {
        Log.logDbg("Cleaning up after a partial connector install for " 
                + dirSrcId);
        String connID = null;
        try{
            // Expects dirSrcId to belong to some connector. Only RegistryFacadeException and
            // WPSyncException are caught and logged, and the connector ID found so far is still
            // returned.
            ConnectorBean selConnector = getSelectedConnector(dirSrcId);
            connID = selConnector.getConnectorID();
            
            Log.logDbg("Resetting the adapter server host, cert db location, and "
                    + "installation information for " + connID);
                
            selConnector.setAdapterServerHost(null);
            // The certificate database location falls back to a path under etc named after the
            // connector; for example, ID abc gives etc/abc.
            selConnector.setCertificateDatabaseLocation("etc/" + connID);
            selConnector.setInstallationInformation(null);

            // Also set all the existing adapter's server port to
            // uninitialized value.
            AdapterBean adapters
                    [] = selConnector.getAdapterArray();
                
            for (int i = 0; i < adapters.length; i++) {
                AdapterBean adapter
                        = adapters[i];
                // -1 marks the port as unassigned. With the host cleared above, the port scans
                // print a warning for this connector and skip its ports.
                adapter.setAdapterServerPort(-1);
                DirectorySourceBean dirSrc
                        = adapter.getDirectorySource();
                    
                if ( dirSrc instanceof ActiveDirectorySourceBean) {
                    SynchronizationHostBean hosts[] 
                            = dirSrc.getHostArray();
                        
                    for (int j = 0; j < hosts.length; j++) {
                        SynchronizationHostBean host = hosts[j];
                            
                        // Certificates are deleted once for every SSL host, so an AD source with
                        // two SSL hosts deletes the same connector's certificates twice.
                        if (host.getPortSSLOption()){
                            // Certificate deletion goes straight through the DAO.
                            // uninstallConnector follows this method with saveConfiguration for
                            // the bean fields changed here.
                            ConfigurationRegistryFacade.getInstance().deleteSSLCertificateForConnector(
                                    selConnector);
                        }
                    }
                }else if (dirSrc instanceof NTDirectorySourceBean) {
                    // For NT the adapter's own SSL option decides. The certificate database
                    // password and name are cleared as well.
                    if (adapter.getAdapterServerPortSSLOption())
                    {
                        Log.logDbg("Clearing the cert DB password and database name.");
			ConfigurationRegistryFacade.getInstance().deleteSSLCertificateForConnector(
                                selConnector);
                        selConnector.setAndEncodeCertificateDatabasePassword(null);
                        selConnector.setCertificateDatabaseName(null);
                    }
                }
            }

        } catch (RegistryFacadeException rfe) {
             Log.logExceptionDbg(rfe);
        } catch (WPSyncException wpsyncEx){
             Log.logExceptionDbg(wpsyncEx);
        }
            
        return connID;
    } 


    /**
     * Get the number of installed connectors on this, as well as all other
     * hosts.
     *
     * @returns the number connectors installed on all hosts (including this
     * host).
     */
    public int getNumberofInstalledConnectorsOnAllHosts() {
        // Counts every connector whose status exists and is not UNINSTALLED, wherever it runs.
        ConnectorBean[] connBeans = getAllInstalledConnectors();
        Log.logVerboseDbg("There are " + connBeans.length
                + " installed connectors are all hosts.");
        return connBeans.length;
    }

    private int getNumberofInstalledConnectors(Class[] connectorClasses) {
        int numInstalledConnectors = 0;
        // Adapters are counted, not connectors: a local connector with two matching adapters adds
        // 2. The break keeps one adapter from being counted twice when it matches several classes,
        // and isAssignableFrom also accepts subclasses. Connectors without installation info are
        // not counted.
        ConnectorBean[] connBeans = getAllInstalledConnectors();
        for (int i = 0; i < connBeans.length; i++) {
            ConnectorInstallationInfo installInfo 
                = getConnectorInstallationInfoFromBean(connBeans[i]);
            if (installInfo != null) {
                String hostName = installInfo.getHostname();
                String domainName = installInfo.getDomainName();
                if (LocalHostUtilities.isHostLocal(hostName, domainName)) {
                    AdapterBean adapBeans[] = connBeans[i].getAdapterArray();
                    for (int j = 0; j < adapBeans.length; j++) {
                        DirectorySourceBean dirSrc = adapBeans[j].getDirectorySource();
                        Class dirSrcClass = dirSrc.getClass();
                        for (int k = 0; k < connectorClasses.length; k++) {
                            Class connectorClass = connectorClasses[k];
                            if (connectorClass.isAssignableFrom(dirSrcClass)) {
                                numInstalledConnectors++;
                                break;
                            }
                        }
                    }
                }
            }
        }
        Log.logVerboseDbg(
                    "There are " + numInstalledConnectors + " of types " 
                    + Arrays.asList(connectorClasses));
        return numInstalledConnectors;
    }

    /**
     * Get the number of installed ADSync/NTSync connector on this machine
     *
     * @returns the number ADSync/NTSync connectors installed on this host
     */
    public int getNumberofInstalledADNTConnectors() {
        return getNumberofInstalledConnectors(new Class[] {
                ActiveDirectorySourceBean.class, 
                NTDirectorySourceBean.class, 
        });
    }

    /**
     * Get the number of installed DSSync connectors on this machine
     *
     * @returns the number DSSync connectors installed on this host
     */
    public int getNumberofInstalledDSConnectors() {
        return getNumberofInstalledConnectors(new Class[] {
                SunDirectorySourceBean.class, 
        });
    }

    /**
     * Get the number of installed ADSync connectors on this machine
     *
     * @returns the number ADSync connectors installed on this host
     */
    public int getNumberofInstalledADConnectors() {
        return getNumberofInstalledConnectors(new Class[] {
                ActiveDirectorySourceBean.class, 
        });
    }

    /**
     * Change the plugin install status information in the CR.
     * The status of the adapter bean will be updated to either list
     * or remove the plugin subcomponent IDs passed in.
     * @param adapter adapter bean
     * @param subcomponentID subcomponent IDs of the subcomponents 
     * that the plugin belongs to
     * @param dsURL ds URLs for which the plugin is configured on, in the
     * same order as the subcomponent IDs.  If changing install status to
     * indicate not installed this parameter should be null
     * @param isInstall if true, update the list with
     * the plugin otherwise remove the plugin from the list of
     * subcomponents
     */
    private void changePluginInstallStatusInCR(AdapterBean adapter, String[] subcomponentID, String[] dsURL, boolean isInstall){
        try {
            StatusBean status = adapter.getAdapterStatus();
            // re-read the status bean
            // to deal with any synchronicity effects if the installer
            // is run simultaneously on the same connector associated with this adapter.
            status = rereadStatus(status);
            if (isInstall) 
            {
                Log.logDbg("Setting subcomponent ID " + subcomponentID.toString() + " to be installed in the configuration directory.");
                // When the array lengths differ, nothing is recorded and no error is raised, yet
                // the status is still written back. dsURL must be non-null when installing.
                if (subcomponentID.length == dsURL.length)
                {
                    for (int count = 0; count < subcomponentID.length; count++)
                    {
                        status.insertInstalledSubcomponentInfo(subcomponentID[count], dsURL[count]);
                    }
                }
            }
            else {
                Log.logDbg("Setting subcomponent ID " + subcomponentID + " to uninstalled in the configuration directory.");
                for (int count = 0; count < subcomponentID.length; count++)
                {
                    status.deleteInstalledSubcomponentInfo(subcomponentID[count]);
                }
            }
            updateStatus(status);
        } catch (RegistryFacadeException e) {
            // Failures are logged only, so callers cannot tell whether the change was recorded.
            Log.logException("Failed to set plugin install state in the configuration directory.", e);
        }

    }
    
    /**
     * Change the plugin install status information to indicate the 
     * plugin is installed in the CR.  See changePluginInstallStatusInCR
     * method comment for details
     * @param adapter adapter bean
     * @param subcomponentID subcomponent ID that the plugin belongs to
     * @param dsURL ds url for which the plugin 
     * is configured on.  See changePluginInstallStatusInCR
     * for details
     */
    public void recordPluginInstallInCR(AdapterBean adapter, String[] subcomponentID, String[] dsURL){
        changePluginInstallStatusInCR(adapter, subcomponentID, dsURL, true);
    }

    /**
     * Change the plugin install status information 
     * to indicate the plugin is not installed in the CR, for every adapter
     * that lists all of the given subcomponent IDs.
     * See changePluginInstallStatusInCR for details
     * @param subcomponentID subcomponent ID that the plugin belongs to
     */
    public void recordPluginUninstallInCR(String[] subcomponentID){
        
        List adapters = new Vector();

        ConnectorBean[] connectors = getActiveConfig().getConnectorArray();

        for (int i=0; connectors != null && i < connectors.length; i++) {
            adapters.addAll(Arrays.asList(connectors[i].getAdapterArray()));
        }

	for (int i = 0; i < adapters.size(); i++)
	{
            AdapterBean adapterBean = (AdapterBean)adapters.get(i);
            // This check uses the status already in memory. The reread happens afterwards, inside
            // changePluginInstallStatusInCR.
            StatusBean status = adapterBean.getAdapterStatus();
            Set adapterSubcIDs = status.retrieveInstalledSubcomponentIDs();
            // An adapter changes only when its installed set holds every given ID; a partial match
            // is left alone. An empty array matches every adapter, whose reread status is then
            // written back as read.
            if (adapterSubcIDs.containsAll(Arrays.asList(subcomponentID)))
            {
                changePluginInstallStatusInCR(adapterBean, subcomponentID, null, false);
            }
	}
    }

}
