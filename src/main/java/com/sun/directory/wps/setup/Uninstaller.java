/*
 * Removes locally installed identity synchronization components (connectors, core processes, the
 * MQ broker instance, console files and directory server plugins) and keeps the watch list, the
 * configuration directory and the file system in step. The watch list file decides what counts as
 * installed here. The core is installed when the list names "System Manager", and every other name
 * apart from "Central Logger" is read as a connector ID. unconfigureComponents drives the main
 * path: it stops the watchdog, removes each connector's watch list entry and directories,
 * optionally tears down the core, then uninstalls or restarts the watchdog depending on whether
 * the list is now empty. Each step collects exceptions into a list and returns them as an array
 * instead of throwing, so one failure does not stop later steps. Plugin URL lookups read the
 * configuration directory and cache the result in fields of the single shared instance.
 */
package com.sun.directory.wps.setup;

import com.sun.directory.wps.registry.model.AdapterBean;
import com.sun.directory.wps.registry.model.ConnectorBean;
import com.sun.directory.wps.registry.util.RegistryFacadeException;
import com.sun.directory.wps.setup.cromal.ConfigurationRegistryFacade;
import com.sun.directory.wps.setup.util.CNPSDKProcessEnvironment;
import com.sun.directory.wps.setup.util.DSPluginConfiguration;
import com.sun.directory.wps.setup.util.FileUtils;
import com.sun.directory.wps.setup.util.LdapUtilities;
import com.sun.directory.wps.setup.util.LocalHostUtilities;
import com.sun.directory.wps.setup.util.MqInstallationUtilities;
import com.sun.directory.wps.setup.util.PathManager;
import com.sun.directory.wps.setup.util.WatchListProperties;
import com.sun.wizards.registry.ComponentDescription;
import com.sun.wizards.services.RegistryQuery;
import com.sun.wizards.services.RegistryService;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

public class Uninstaller {

        /**
         * The one shared instance, created eagerly; with the constructor private, both URL caches
         * below live as long as the class.
         */
        private static final Uninstaller s_instance = new Uninstaller();
	/**
	 * Copy of the plugin server URLs found on local hosts; stays null until
	 * getLocallyInstalledDSPluginURLs finishes a registry read without error, and
	 * getComponentsToUninstall reads that null as a failed read.
	 */
	private List localDSPluginURLs = null;
	/**
	 * Copy of every plugin server URL found for a connector; stays null until
	 * getAllInstalledDSPluginURLsForCon finishes a registry read without error.
	 */
	private List allDSPluginURLs = null;


        private Uninstaller() {
        }

        public static Uninstaller getInstance() {
                return s_instance;
        }

        /**
         * Recursively deletes the instance root and the configuration root, returning at most one
         * exception that lists whatever could not be deleted.
         */
        public Exception[] removeComponentDirectories(PathManager pm) {
                // A set, so when both roots are the same path (File equality compares paths) the
                // directory is removed only once.
                Set directoriesToRemove = new HashSet();
                directoriesToRemove.add(pm.getIdsyncInstanceRoot());
                directoriesToRemove.add(pm.getIdsyncConfigRoot());
                Log.logDbg("Recursively removing " + directoriesToRemove);
                File[] directoryArr =
                    (File[]) directoriesToRemove.toArray(
                        new File[directoriesToRemove.size()]);
                return removeFilesAndDirectories(directoryArr);
        }

        /**
         * Uninstalls the given connectors and, optionally, the core.
         * 
         * @param uninstallCore whether the core is uninstalled too
         * @param connectorIDs the connectors to uninstall
         * @param idsyncState the installer state
         * @return the exceptions that occurred
         */
        public Exception[] unconfigureComponents(final boolean uninstallCore,
            String[] connectorIDs, IdSyncState idsyncState) {

                List exceptions = new Vector();
                Log.logDbg("Uninstalling Java components" + "\n" + "\tuninstallCore=" + uninstallCore + "\n" + "\tconnectorIDs=" + Arrays.asList(connectorIDs) + "\n" + "\tpm=" + idsyncState);
                // With neither core nor connectors requested, an empty array comes back before the
                // registry is opened or the watchdog is touched.
                if (uninstallCore == false && connectorIDs.length == 0) {
                        Log.logDbg("Nothing to uninstall");
                        return convertToExceptionArray(exceptions);
                }

                PathManager pm = idsyncState.getPathManager();

                WPSInstallWatchdog watchdog = new WPSInstallWatchdog(pm);
                ConfigurationRegistryFacade configReg = ConfigurationRegistryFacade.getInstance();
                boolean configRegistryOpened = false;
                // A failure to open is only logged, not returned; with the core kept, connectors
                // are then left in the configuration directory because
                // removeConnectorsFromConfigReg becomes false.
                try {
                        configReg.openRegistry(idsyncState);
                        configRegistryOpened = true;
                } catch (RegistryFacadeException e) {
                        Log.logException("The configuration directory could not be opened.", e);
                }

                // The local connector list is taken from the watch list as it stands before any
                // entry is removed.
                List locallyInstalledConnectors =
                    Arrays.asList(getConnectorsInstalledLocally(pm));
                List connectorsToUninstall = Arrays.asList(connectorIDs);
                // Preconditions, checked only when assertions are on: the core may be requested
                // only if the watch list shows it, every requested connector must be on the list,
                // something must be requested, and removing the core requires removing every local
                // connector too.
                assert(isCoreInstalledLocally(pm) || !uninstallCore);
                assert(locallyInstalledConnectors.containsAll(connectorsToUninstall));
                assert(uninstallCore || connectorIDs.length > 0);
                assert(!uninstallCore ||
                        connectorsToUninstall.containsAll(locallyInstalledConnectors));

                // The watchdog is stopped before any watch list entry or directory is removed;
                // every removal below passes restartWatchdog as false, so nothing restarts it
                // partway through.
                watchdog.stopWatchdog();

                // Connectors are deleted from the configuration directory one by one only when the
                // core stays; when the core goes as well, uninstallCore runs removeLdapConfig
                // through the core tasks instead.
                boolean removeConnectorsFromConfigReg = configRegistryOpened && !uninstallCore;
                Exception[] exceptionArr = uninstallConnectors(connectorIDs, pm, configReg, removeConnectorsFromConfigReg);
                addExceptions(exceptions, exceptionArr);

                // Core removal runs after the connectors, in line with the precondition that all
                // local connectors are removed with it.
                if (uninstallCore) {
                        exceptionArr = uninstallCore(idsyncState);
                        addExceptions(exceptions, exceptionArr);
                }

                // Decided only after all removals: with no watched process left the watchdog
                // service or daemon is uninstalled, otherwise it is started again for the
                // remaining processes.
                if (isWatchListEmpty(pm)) {
                        watchdog.uninstallWatchDogServiceOrDaemon(pm);
                } else {
                        watchdog.startWatchdog();
                }
                
                // Closed only if this call opened it and it is still open; a close failure is
                // logged at debug level and not returned.
                try {
                	if (configRegistryOpened && configReg.isOpen()) {
                		configReg.closeRegistry();
                	}
                } catch (RegistryFacadeException e) {
                	Log.logExceptionDbg(e);
                }

                return convertToExceptionArray(exceptions);
        }

        /**
         * Returns the single connector named on the watch list; with zero or several names, for
         * example [] or [A, B], it logs a warning and returns null.
         */
        private String getLocalNTConnectorID(PathManager pm) {
                assert(SetupLDAPAccessor.isWindowsNt());
                String connectorID = null;
                String[] connectorsInstalledLocally = getConnectorsInstalledLocally(pm);
                if (connectorsInstalledLocally.length == 1) {
                        connectorID = connectorsInstalledLocally[0];
                } else {
                        Log.log("Warning: the NT connector ID could not be found in: " +
                                Arrays.asList(connectorsInstalledLocally));
                }
                Log.logDbg("Local NT Connector ID is " + connectorID);
                return connectorID;
        }



        /**
         * Uninstall an NT Connector and all its local subcomponents.
         * 
         * @param idsyncState the installer state
         * @return the exceptions that occurred
         */
        public Exception[] uninstallNTConnectorAndSubcomponents(IdSyncState idsyncState) {
                assert(SetupLDAPAccessor.isWindowsNt());
                Log.logDbg("Uninstall an NT connector and subcomponents" + "\n" + "\tidsyncState=" + idsyncState);

                PathManager pm = idsyncState.getPathManager();

                List exceptions = new Vector();
                Exception[] exceptionArr = new Exception[0];

                // A null ID skips the connector step, but the NT subcomponents are still
                // uninstalled below.
                String connectorId = getLocalNTConnectorID(pm);
                if (connectorId != null) {
                        // Passing false keeps the core in place and, when the registry opens, also
                        // removes the connector from the configuration directory.
                        exceptionArr = unconfigureComponents(false, new String[] { connectorId },
                                idsyncState);
                        addExceptions(exceptions, exceptionArr);
                }

		exceptionArr = uninstallNTSubcomponents(pm);
                addExceptions(exceptions, exceptionArr);

                return convertToExceptionArray(exceptions);
        }

	/**
	 * Uninstall a DS plugin and record the uninstall in the
	 * configuration directory.
	 * 
	 * @param idsyncState the installer state
	 * @return the exceptions that occurred
	 */
	public Exception[] uninstallDSPlugin(IdSyncState idsyncState) {
		List exceptions = new Vector();

		WPSInstallDirectorySources wpsDir = null;

		List selected = idsyncState.getSelectedInstallComponents();

		// The first selected Sun Directory source, the one whose credentials the
		// credentials panel took.
		for (int i = 0; i < selected.size(); i++) {
			InstallComponent installComponent
			    = (InstallComponent) selected.get(i);
				
			if (installComponent instanceof WPSInstallDirectorySources &&
			    ((WPSInstallDirectorySources) installComponent).isSunDirectory()) {   
				wpsDir = ((WPSInstallDirectorySources) installComponent);
				break;
			}
		}

		// Callers must have selected at least one such directory source; every lookup below
		// dereferences wpsDir.
		assert(wpsDir != null);
		// Without subcomponent IDs nothing is uninstalled and a single exception built from
		// resource text is returned.
		if (wpsDir.getSubcomponentIDs() == null) {
			String msg = WPSPostInstall.getResourceString("Uninstaller-unable-to-uninstall-plugin", new String [] { wpsDir.toString() } );
			addException(exceptions, new IdSyncInstallException(msg));
			return convertToExceptionArray(exceptions);
		}

                // Index 0 of each list holds the primary server and later indexes the failover
                // servers, so the lists stay parallel when handed to DSPluginConfiguration.
                List ldapUrl = new Vector();
                List host = new Vector();
                List port = new Vector();
                List ssl = new Vector();
                List user = new Vector();
                List pwd = new Vector();
                        
                ldapUrl.add(LdapUtilities.
				    createLdapUrlString(wpsDir.getHostPortSSLOption()[0],
                                                (String) wpsDir.getHostName().elementAt(0), wpsDir.getPreferredHostPorts()[0]));
		host = wpsDir.getHostName();
		// The port follows the SSL flag, using the SSL port when true and the plain port
		// otherwise; ports are held as strings and parsed here, so a non-numeric value throws
		// NumberFormatException.
		if(wpsDir.getHostPortSSLOption()[0]) {
			port.add(Integer.valueOf((String)wpsDir.getHostSSLPort().elementAt(0)));
		} else {
			port.add(Integer.valueOf((String)wpsDir.getHostPort().elementAt(0)));
		}
		ssl.add(new Boolean(wpsDir.getHostPortSSLOption()[0]));
		user.add(wpsDir.getPrimaryUserName());
		pwd.add(wpsDir.getPrimaryPassword());

		// Failover entries are added only when a second host name exists and is not null.
		if ((wpsDir.getHostName().size() > 1) &&
                    (wpsDir.getHostName().elementAt(1)) != null) {
	                for (int i = 1; i < wpsDir.getHostName().size(); i++) {
	                        ldapUrl.add(LdapUtilities.
					    createLdapUrlString(wpsDir.getHostPortSSLOption()[i],
                                                                (String) wpsDir.
								getHostName().
								elementAt(i), wpsDir.getPreferredHostPorts()[i]));
				if (wpsDir.getHostPortSSLOption()[i]) {
					port.add(Integer.valueOf((String)wpsDir.getHostSSLPort().elementAt(i)));
				} else {
					port.add(Integer.valueOf((String)wpsDir.getHostPort().elementAt(i)));
				}

                                // Failover credential lists have no entry for the primary, so host
                                // i pairs with failover item i - 1; for hosts [a, b, c], b uses
                                // item 0 and c uses item 1.
                                user.add(wpsDir.getFailoverUserNames().get(i - 1));
                                pwd.add(wpsDir.getFailoverPassword().get(i - 1));
				ssl.add(new Boolean(wpsDir.getHostPortSSLOption()[i]));
	                }
                }

                DSPluginConfiguration conf = new DSPluginConfiguration(host, port, ssl, user, pwd);
		// The installed subcomponent IDs are read before the uninstall so they can still be
		// recorded in the configuration directory afterwards.
		String[] pluginSubcID = conf.getInstalledDSPluginSubcomponentID();
		conf.uninstallDSPlugin();
		ConfigurationRegistryFacade configReg =
                    ConfigurationRegistryFacade.getInstance();
                // Registry errors are logged but not added to the returned list; the close in
                // finally runs on every path and its own errors are ignored.
                try {
			configReg.openRegistry(idsyncState);
			configReg.recordPluginUninstallInCR(pluginSubcID);
                } catch (RegistryFacadeException e) {
                        Log.logException("The configuration directory could not be opened.", e);
                } finally {
                    try {
                        configReg.closeRegistry();
                    } catch (RegistryFacadeException e) {
                    }
                }

		return convertToExceptionArray(exceptions); 
	}

        /**
         * The core counts as installed when the watch list names "System Manager"; an unreadable
         * list counts as not installed.
         */
        public boolean isCoreInstalledLocally(PathManager pm) {
                try {
                        List watchedProcesses = Arrays.asList(getWatchedProcessesNames(pm));
                        return watchedProcesses.contains("System Manager");
                } catch (IOException e) {
                        Log.logExceptionDbg("Could not open the watchlist file.  " +
                                        "Guessing that core is not installed locally.", e);
                }
                return false;
        }

        /**
         * Connector IDs are the watch list names left after dropping the two core processes, e.g.
         * [System Manager, Central Logger, CNN100] gives [CNN100]; an unreadable list gives an
         * empty array.
         */
        public String[] getConnectorsInstalledLocally(PathManager pm) {
                List watchedProcessNames = new Vector();
                try {
                        String[] watchedProcesses = getWatchedProcessesNames(pm);
                        watchedProcessNames.addAll(Arrays.asList(watchedProcesses));
                        // List.remove(Object) drops only the first match, so a core name listed
                        // twice would stay in the result.
                        watchedProcessNames.remove("System Manager");
                        watchedProcessNames.remove("Central Logger");
                } catch (IOException e) {
                        Log.logExceptionDbg("Could not open the watchlist file.", e);
                }
                Log.logDbg("Connectors installed locally are " + watchedProcessNames);
                return (String[]) watchedProcessNames.toArray(
                    new String[watchedProcessNames.size()]);
        }

        /**
         * Determines which components should be uninstalled.
         * 
         * @param state the installer state
         * @return the names of the components to uninstall
         */
        public List getComponentsToUninstall(IdSyncState state) {
		List componentsToUninstall = new Vector();
                PathManager pm = state.getPathManager();

		// In a plugin uninstall the list holds at most the directory server subcomponent name;
		// otherwise it names what to remove once no process is watched, and is empty in any other
		// case.
		if (state.isDsPluginUninstall()) {
			// A blind uninstall lists the subcomponent without asking the configuration directory.
			if (state.getUninstallLocalComponentsBlindly()) {
				Log.logDbg("Removing the Sun Java(TM) System Identity "
                                        + "Synchronization for Windows Directory Server "
                                        + "Subcomponent component during blind uninstall.");
				componentsToUninstall.add("Sun Java(TM) System Identity Synchronization "
                                        + "for Windows Directory Server Subcomponent");
			} else {
                                // The call fills localDSPluginURLs only on a good read, so the
                                // non-null test tells an empty result from a failed one; the
                                // subcomponent is listed only when the read worked and found no
                                // local plugin.
                                if (getLocallyInstalledDSPluginURLs(state).isEmpty()
                                        && localDSPluginURLs != null) {
					componentsToUninstall.add("Sun Java(TM) System Identity "
                                                + "Synchronization for Windows Directory "
                                                + "Server Subcomponent");
                                } else {
					Log.logDbg("Not removing the Sun Java(TM) System Identity Synchronization "
                                                + "for Windows Directory Server Subcomponent "
                                                + "component because there are still plugins "
                                                + "installed locally.");
                                }
			}
                } else if (pm.getWatchList().exists() && isWatchListEmpty(pm)) {
			// NT hosts get one combined component name; other hosts get the core, connector and
			// subcomponent names.
			if (SetupLDAPAccessor.isWindowsNt()) {
				componentsToUninstall.add("Sun Java(TM) System Identity "
                                        + "Synchronization for Windows NT Connector and Subcomponents");
			} else {
				componentsToUninstall.add("Sun Java(TM) System Identity "
                                        + "Synchronization for Windows Core");
				componentsToUninstall.add("Sun Java(TM) System Identity "
                                        + "Synchronization for Windows Connector");
				componentsToUninstall.add("Sun Java(TM) System Identity "
                                        + "Synchronization for Windows Directory "
                                        + "Server Subcomponent");
			}
                }

		Log.logDbg("Components to uninstall are " + componentsToUninstall);
                return componentsToUninstall;
        }

    public List getLocallyInstalledDSPluginURLs(IdSyncState state) {
	// Later calls return a copy of the cache, so callers may change the list freely and the
	// registry is not reopened.
	if (localDSPluginURLs != null) {
		return new ArrayList(localDSPluginURLs); 
        }
        List locallyInstalledDSPluginURLs = new ArrayList();

        ConfigurationRegistryFacade configReg =
            ConfigurationRegistryFacade.getInstance();
        try {
            configReg.openRegistry(state);

            ConnectorBean[] connectors =
                configReg.getActiveConfig().getConnectorArray();
            for (int i = 0; i < connectors.length; i++) {
                ConnectorBean connector = connectors[i];
                // Only directory-type connectors are searched; each map entry from their adapters
                // pairs a plugin ID with its server URL.
                if (configReg.isSunDirectoryConnector(connector)) {
                    Map pluginInstallationInfos =
			    getPluginInstallationInfos(connector);
                    
                    Log.logDbg("Locally installed subcomponent info for " +
                            "connector=" + connector + " is " +
                            pluginInstallationInfos);

                    Iterator pluginIDIter =
                        pluginInstallationInfos.keySet().iterator();
                    while (pluginIDIter.hasNext()) {
                        String pluginID = (String) pluginIDIter.next();
                        String serverURL =
                            (String) pluginInstallationInfos.get(pluginID);
                        
                        // Element 0 of the host-and-port pair is the host, which is compared
                        // against this machine.
                        String hostName =
                            WPSInstallLDAPOperations.retrieveHostAndPort(
                                    serverURL)[0];
                        if (LocalHostUtilities.isHostLocal(hostName)) {
                            Log.logDbg("Plugin " + pluginID + " is still " +
                                "installed at " + serverURL);
                            locallyInstalledDSPluginURLs.add(serverURL);
                        } else {
                            Log.logDbg("Plugin " + pluginID + " is not still " +
				"installed locally because URL is remote: " +
                                serverURL);
                        }
                    }
		}
            }
	} catch (Exception e) {
            // Any failure returns what was gathered so far without caching it, so a later call
            // reads the registry again.
            Log.logException("The configuration directory could not " +
                "be opened.", e);
            return locallyInstalledDSPluginURLs;
        } finally {
            // The close runs on every path, including the early return in the catch, and its
            // errors are ignored.
            try {
                configReg.closeRegistry();
            } catch (RegistryFacadeException e) {
            }
        }
	// The cache keeps its own copy, so changes to the returned list do not reach it.
	localDSPluginURLs = new ArrayList(locallyInstalledDSPluginURLs);
        return locallyInstalledDSPluginURLs;
    }

    /* For this connectorInstance. */
    public List getAllInstalledDSPluginURLsForCon(IdSyncState state, WPSInstallDirectorySources wpsDir) {
	// Once filled, the cache answers later calls with a copy, without reopening the registry.
	if (allDSPluginURLs != null) {
		return new ArrayList(allDSPluginURLs); 
        }
        List InstalledDSPluginURLs = new ArrayList();

        ConfigurationRegistryFacade configReg =
            ConfigurationRegistryFacade.getInstance();
        try {
            configReg.openRegistry(state);

            ConnectorBean[] connectors =
                configReg.getActiveConfig().getConnectorArray();
            for (int i = 0; i < connectors.length; i++) {
                ConnectorBean connector = connectors[i];
                // Connector IDs are compared case-insensitively with the directory source's ID,
                // and every URL is kept whether its host is local or remote.
                if (configReg.isSunDirectoryConnector(connector) &&
                    (connector.getConnectorID()).equalsIgnoreCase(wpsDir.getConnectorID())) {
                    Map pluginInstallationInfos =
			    getPluginInstallationInfos(connector);
                    
                    Log.logDbg("Locally installed subcomponent info for " +
                            "connector=" + connector + " is " +
                            pluginInstallationInfos);

                    Iterator pluginIDIter =
                        pluginInstallationInfos.keySet().iterator();
                    while (pluginIDIter.hasNext()) {
                        String pluginID = (String) pluginIDIter.next();
                        String serverURL =
                            (String) pluginInstallationInfos.get(pluginID);
                        
                        String hostName =
                            WPSInstallLDAPOperations.retrieveHostAndPort(
                                    serverURL)[0];
                        InstalledDSPluginURLs.add(serverURL);
                    }
		}
            }
	} catch (Exception e) {
            // As with the local lookup, a failure returns the partial list and leaves the cache
            // unset.
            Log.logException("The configuration directory could not " +
                "be opened.", e);
            return InstalledDSPluginURLs;
        } finally {
            try {
                configReg.closeRegistry();
            } catch (RegistryFacadeException e) {
            }
        }
	// Cached only after a full read of the matching connectors.
	allDSPluginURLs = new ArrayList(InstalledDSPluginURLs);
        return allDSPluginURLs;
    }


    // -----------------------------------------------------------------
    // Private methods
    // -----------------------------------------------------------------

	private Map getPluginInstallationInfos(ConnectorBean connectorBean) {
		// A TreeMap keeps plugin IDs sorted; when two adapters report the same ID, the later
		// adapter's URL replaces the earlier one.
		Map pluginInstallInfos = new TreeMap();

		AdapterBean[] adapters = connectorBean.getAdapterArray();
		for (int i = 0; i < adapters.length; i++) {
			AdapterBean adapter = adapters[i];
			pluginInstallInfos.putAll(adapter.getAdapterStatus()
					.retrieveInstalledSubcomponentInfo());
		}

		return pluginInstallInfos;
	}

        private boolean isWatchListEmpty(PathManager pm) {
                try {
                        String[] watchedProcesses = getWatchedProcessesNames(pm);
                        return watchedProcesses.length == 0;
                } catch (IOException e) {
                        Log.logExceptionDbg("Could not open the watchlist file.  " +
                                        "Returning false", e);
                }
                return true;
        }

        private String[] getWatchedProcessesNames(PathManager pm)
                                throws IOException {
                // A fresh WatchListProperties is loaded on each call, so results reflect entries
                // removed earlier in the same run.
                WatchListProperties watchListProperties = new WatchListProperties();
                watchListProperties.load(pm.getWatchList());
                return watchListProperties.getWatchedProcessNames();
        }

        private Exception[] uninstallNTSubcomponents(PathManager pm) {
                List exceptions = new Vector();
                Log.log("Uninstalling the NT Subcomponents.");
                WPSInstallSubcomponentTasks subcomponentTasks =
                    new WPSInstallSubcomponentTasks();
                // Delegates to the subcomponent tasks and copies their exceptions into a new
                // array.
                Exception[] exceptionArr =
                    subcomponentTasks.uninstallNTSubcomponents(pm);
                addExceptions(exceptions, exceptionArr);
                return convertToExceptionArray(exceptions);
        }


        private Exception[] uninstallCore(IdSyncState idsyncState) {
                List exceptions = new Vector();
                Log.logDbg("Uninstalling core" + "\n" + "\tidsyncState=" + idsyncState);

                // Null when any configuration directory setting is missing; the registry and
                // console steps below then each report an exception instead of failing.
                WPSInstallCoreTasks coreTasks = constructCoreTasks(idsyncState);
                PathManager pm = idsyncState.getPathManager();

                // Order: watch list entries of the two core processes, then the MQ broker
                // instance, then configuration directory data, then the console; each step runs
                // even if an earlier one reported exceptions.
                Exception[] exceptionArr = uninstallCoreJavaProcessesFromFilesystem(pm);
                addExceptions(exceptions, exceptionArr);

                exceptionArr = uninstallMQInstance(pm, idsyncState.getMqPort(),
                    idsyncState.getMqAdminUserName(),
                    idsyncState.getMqAdminPassword());
                addExceptions(exceptions, exceptionArr);

                exceptionArr = uninstallCoreFromConfigurationRegistry(coreTasks);
                addExceptions(exceptions, exceptionArr);

                exceptionArr = uninstallConsole(coreTasks, pm);
                addExceptions(exceptions, exceptionArr);

                return convertToExceptionArray(exceptions);
        }


        private Exception[] uninstallConnectors(String[] connectorIDs, PathManager pm, ConfigurationRegistryFacade configReg, boolean updateConfigurationRegistry) {
                List exceptions = new Vector();
                // Each connector's file removal is followed by its optional registry removal;
                // failures accumulate and the loop continues with the next connector.
                for (int i=0; i<connectorIDs.length; i++) {
                        String connectorID = connectorIDs[i];
                        Exception[] exceptionArr = uninstallConnectorFromFilesystem(pm, connectorID);
                        addExceptions(exceptions, exceptionArr);
                        if (updateConfigurationRegistry) {
                                exceptionArr = uninstallConnectorFromConfigurationRegistry(configReg, connectorID);
                                addExceptions(exceptions, exceptionArr);
                        } else {
                            Log.logDbg("Not removing connector " +
			            connectorID + " from the " +
                                    "configuration directory.");
                        }
                }
                return convertToExceptionArray(exceptions);
        }

        private WPSInstallCoreTasks constructCoreTasks(IdSyncState idsyncState) {

                String configRegHost = idsyncState.getConfigurationDirectoryHost();
                Integer configRegPort = idsyncState.getConfigurationDirectoryPreferedPort();
                String configRegAdminDN = idsyncState.getConfigurationDirectoryAdminUserDn();
                String configRegAdminPassword = idsyncState.getConfigurationDirectoryAdminPassword();
                String configRegSuffix = idsyncState.getConfigurationRootSuffix();

                Log.logDbg("Constructing WPSInstallCoreTasks" + "\n" +
                    "\tconfigRegHost=" + configRegHost + "\n" +
                    "\tconfigRegPort=" + configRegPort + "\n" +
                    "\tisCRSecure=" + idsyncState.isConfigurationDirectorySecure() + "\n" +
                    "\tconfigRegAdminDN=" + configRegAdminDN + "\n" +
                    "\tconfigRegSuffix=" + configRegSuffix);
                // Any missing value, or a port of zero or less, gives null rather than a partly
                // configured task object; the password is kept out of the debug log above.
                if (configRegHost == null ||
                    configRegPort == null || configRegPort.intValue() <= 0 ||
                    configRegAdminDN == null ||
                    configRegAdminPassword == null ||
                    configRegSuffix == null) {
                        Log.logDbg("Cannot construct WPSInstallCoreTasks " +
                            "because at least one parameter is invalid.");
                        return null;
                }

                WPSInstallCoreTasks coreTasks = new WPSInstallCoreTasks();
		coreTasks.setDirServerHostName(configRegHost);
		coreTasks.setPortNumber(configRegPort);
		coreTasks.setUseSSL(idsyncState.isConfigurationDirectorySecure());
		coreTasks.setBindDN(configRegAdminDN);
		coreTasks.setBindPwd(configRegAdminPassword);
		coreTasks.setRootSuffix(configRegSuffix);
                return coreTasks;
        }


        private Exception[] uninstallConsole(WPSInstallCoreTasks coreTasks, PathManager pm) {
                Exception[] result = null;
                // With no core tasks one exception from resource text is returned; the result is
                // never null.
                if (coreTasks == null) {
                        String msg =
                            WPSPostInstall.getResourceString("Unistaller-unable-to-remove-registry",
                                new String [] { });
                        result = new Exception[] {
                                new IdSyncInstallException(msg) };
                } else {
                        coreTasks.removeConsole();
                        // Console jars are removed under the admin server root; leftover files
                        // become one exception naming them, otherwise an empty array is returned.
                        File[] filesNotRemoved = coreTasks.removeConsoleJars(pm.getAdminServerRoot());
                        if(filesNotRemoved.length > 0) {
                            result = new Exception[] { FileUtils.constructFilesNotDeletedException(filesNotRemoved) };
                        } else {
                            result = new Exception[0];
                        }
                }

                return result;
        }


        private Exception[] uninstallConnectorFromFilesystem(
                        PathManager pm, String connectorID) {
                // PathManager supplies every directory belonging to this connector; its watch list
                // entry is removed first, then these paths.
                File[] filesAndDirectoriesToRemove = pm.getAllConnectorDirectories(connectorID);
                return uninstallWatchedProcessFromFilesystem(pm, filesAndDirectoriesToRemove,
                        connectorID);
        }

        private Exception[] conditionallyRemoveAllJavaComponentsFromFilesystem(PathManager pm) {
                List exceptions = new Vector();
                if (isWatchListEmpty(pm)) {
                        Log.log("The process list is empty.  " +
                                "It is safe to remove the entire directory.");
                        Exception[] exceptionArr =
                            removeAllJavaComponentsFromFilesystem(pm);
                        addExceptions(exceptions, exceptionArr);
                } else {
                        Log.log("The process list is not empty, so not removing everything.");
                }
                return (Exception[]) exceptions.toArray(
                    new Exception[exceptions.size()]);
        }

        private Exception[] removeAllJavaComponentsFromProductRegistry(PathManager pm,
                        RegistryService registryService) {
                Log.logDbg("Uninstalling all Identity Synchronization Java " +
                    "components from the productregistry.");
                List exceptions = new Vector();
                String[] allJavaComponents = new String[] {
                        "Core and Connectors",
                        "Connectors",
                        "NT Connector and Subcomponents" };
                // Each of the three component names is unregistered at version "1.1", and
                // exceptions from all three are gathered.
                for (int i=0; i<allJavaComponents.length; i++) {
                        String javaComponent = allJavaComponents[i];
                        Exception[] exceptionArr = unregisterComponent(registryService, javaComponent, "1.1");
                        addExceptions(exceptions, exceptionArr);
                }
                return (Exception[]) exceptions.toArray(new Exception[exceptions.size()]);
        }

        private Exception[] unregisterComponent(RegistryService registryService, String uniqueName, String version) {
                List exceptions = new Vector();
                Log.logDbg("Trying to remove product registry component " +
                    "'" + uniqueName + "' version " + version);

                ComponentDescription cd = queryForComponentDescription(registryService, uniqueName, version);

                // Unavailability is only logged; the removal below still runs if a description was
                // found.
                if (registryService.isRegistryAvailable() == false) {
			Log.log("The Registry Service is not available." +
                            "  The product registry cannot be cleaned up.");
		}

                if (cd != null) {
			 Log.log("Removing component " + cd);
                         registryService.unregisterComponent(cd);

                         // Queries again after unregistering: a component still found is reported
                         // as one exception, while one never found is only logged.
                         cd = queryForComponentDescription(registryService, uniqueName, version);
                         if (cd != null) {
                                 String errMsg = WPSPostInstall.getResourceString("Uninstaller-failed-to-remove-productregistry",
                                         new String [] {uniqueName, version   });
                                 addException(exceptions, new IdSyncInstallException(errMsg));
                                 Log.logDbg(errMsg);
                         }
                } else {
                        Log.logDbg("Not removing " + uniqueName +
                            " because it was not found in the product registry.");
                }

                return (Exception[]) exceptions.toArray(new Exception[exceptions.size()]);
        }

        private ComponentDescription queryForComponentDescription(RegistryService registryService, String uniqueName, String version) {
                // Matches on unique name and version; callers treat a null result as not
                // registered.
                RegistryQuery query = new RegistryQuery();
                query.setUniqueName(uniqueName);
                query.setVersion(version);
                ComponentDescription cd = registryService.getComponent(query);
                Log.logDbg("Product registry query for " + uniqueName +
                    " v" + version + " returned " + cd);
                return cd;
        }

        private Exception[] removeAllJavaComponentsFromFilesystem(PathManager pm) {
                throw new RuntimeException("stale code");
        }

        private Exception[] uninstallConnectorFromConfigurationRegistry(
                        ConfigurationRegistryFacade configReg, String connectorID) {
                List exceptions = new Vector();
                // Removal needs a registry that exists and is open; otherwise an exception from
                // resource text is returned instead.
                if (configReg != null && configReg.isOpen()) {
                        try {
                                // Any exception from the removal is logged and returned, so the
                                // remaining connectors are still processed.
                                configReg.uninstallConnectorByConnectorID(connectorID);
                        } catch (Exception e) {
                                Log.logException("Failed to remove connector " +
                                                connectorID + " from the " +
                                                "configuration directory.", e);
                                addException(exceptions,e);
                        }
                } else {
                        Log.log("Could not remove connector " + connectorID +
                                " from the configuration directory because it was not open.");
                        String msg = WPSPostInstall.getResourceString(
                                        "Uninstaller-unable-to-remove-connector",
                                        new String [] { connectorID });
                        addException(exceptions,
                                        new IdSyncInstallException(msg));
                }
                return convertToExceptionArray(exceptions);
        }

        private Exception[] uninstallMQInstance(PathManager pm,
                        Integer mqBrokerPort, String mqBrokerUserName,
                        String mqBrokerPassword) {
                // Delegates to the shared MQ utilities instance with the broker port and admin
                // credentials taken from the installer state.
                MqInstallationUtilities mqInstallationUtilities =
                                MqInstallationUtilities.
			getSingletonInstance(new CNPSDKProcessEnvironment());
                        return mqInstallationUtilities.uninstallBrokerInstance(pm,
                                mqBrokerPort, mqBrokerUserName,
                                mqBrokerPassword);
        }


        private Exception[] uninstallCoreJavaProcessesFromFilesystem(PathManager pm) {
                List exceptions = new Vector();
                // No files are passed, so only the watch list entries of the two core processes
                // are removed here.
                Exception[] exceptionArr =
                                uninstallWatchedProcessFromFilesystem(pm, new File[0],
                                                "System Manager");
                addExceptions(exceptions, exceptionArr);

                exceptionArr = uninstallWatchedProcessFromFilesystem(pm,
                                new File[0], "Central Logger");
                addExceptions(exceptions, exceptionArr);

                return convertToExceptionArray(exceptions);
        }

        private Exception[] uninstallCoreFromConfigurationRegistry(WPSInstallCoreTasks coreTasks) {
                List exceptions = new Vector();
                // With no core tasks an exception from resource text is returned; otherwise
                // removeLdapConfig runs and nothing is added.
                if (coreTasks == null) {
                    String msg = WPSPostInstall.getResourceString(
			"Uninstaller-unable-to-access-cr", new String [] {});
                    addException(exceptions,
                        new IdSyncInstallException(msg));
                } else {
                    coreTasks.removeLdapConfig();
                }
                return convertToExceptionArray(exceptions);
        }

        private Exception[] uninstallWatchedProcessFromFilesystem(PathManager pm,
                        File[] filesAndDirectoriesToRemove, String processID) {
                List exceptions = new Vector();
                Log.log("Uninstalling connector from the file system ");
                Log.logDbg("Uninstalling connector from file system" + "\n" +
                        "\tpm=" + pm + "\n" +
                        "\tfilesAndDirectoriesToRemove=" + Arrays.asList(filesAndDirectoriesToRemove) + "\n" +
                        "\tconnectorID=" + processID);
                // The watch list entry goes first with restartWatchdog false, because the caller
                // controls the watchdog; file removal still runs if the entry was missing or the
                // list could not be written.
                Exception[] exceptionArr = removeWatchedProcess(pm, processID, false);
                addExceptions(exceptions, exceptionArr);
                exceptionArr = removeFilesAndDirectories(filesAndDirectoriesToRemove);
                addExceptions(exceptions, exceptionArr);
                return convertToExceptionArray(exceptions);
        }

        private Exception[] removeFilesAndDirectories(File[] filesAndDirectoriesToRemove) {
                List filesList = Arrays.asList(filesAndDirectoriesToRemove);
                Log.logDbg("Trying to remove the following files and directories from the file system " + filesList);
                List exceptions = new Vector();
                List filesNotRemoved = new Vector();
                // Every path is tried even after one fails; leftovers from all paths are merged
                // into one exception, and an empty input gives an empty array.
                for (int i=0; i<filesList.size(); i++) {
                    File file = (File) filesList.get(i);
                    File[] notRemoved = FileUtils.removeRecursively(file);
                    filesNotRemoved.addAll(Arrays.asList(notRemoved));
                }
                if (!filesNotRemoved.isEmpty()) {
                    exceptions.add(
                        FileUtils.constructFilesNotDeletedException(
                                filesNotRemoved));
                }
                return convertToExceptionArray(exceptions);
        }

        private Exception[] removeWatchedProcess(PathManager pm, String processID,
                        boolean restartWatchdog) {
                List exceptions = new Vector();
                try {
                        Log.log("Removing " + processID +
                                " from the process list.");
                        WatchListProperties watchListProperties =
                            new WatchListProperties();
                        File watchListFile = pm.getWatchList();
                        watchListProperties.load(watchListFile);
                        // A process that is not on the list is reported as an exception and the
                        // file is left unchanged.
                        if (!watchListProperties.isProcessInList(processID)) {
                            String errMsg = WPSPostInstall.getResourceString(
                                "Uninstaller-unable-to-remove-process",
                                new String [] { processID });
                            Log.log(errMsg);
                            addException(exceptions,
                                new IdSyncInstallException(errMsg));
                        } else {
                            watchListProperties.removeWatchedProcessByName(processID);
                            // The updated list is written back to the same file before any
                            // watchdog restart.
                            watchListProperties.store(watchListFile);

                            if (restartWatchdog) {
				WPSInstallWatchdog watchdog =
				    new WPSInstallWatchdog(pm);
				watchdog.reStart();
                            }
                        }
                } catch (IOException e) {
                        // An I/O failure while loading or storing becomes an
                        // IdSyncInstallException carrying the cause.
                        String errMsg = "Could not remove " + processID +
                            " from the watchlist.  " +
                            "Because " + e.getLocalizedMessage();
                        Log.logExceptionDbg("Could not remove " + processID +
                            " from the watchlist.  " +
                            "Returning false", e);
                        IdSyncInstallException exception =
                            new IdSyncInstallException(errMsg, e);
                        addException(exceptions, exception);
                }
                return convertToExceptionArray(exceptions);
        }

        public static void
        addException(List exceptionList, Exception exceptionToAdd) {
                Log.logVerboseDbg("Adding " + exceptionToAdd + " to " + exceptionList);
                exceptionList.add(exceptionToAdd);
        }

        public static void
        addExceptions(List exceptionList, Exception[] exceptionsToAdd) {
                Log.logVerboseDbg("Adding " + Arrays.asList(exceptionsToAdd) + " to " + exceptionList);
                // A null array adds nothing, since convertToExceptionList treats it as empty.
                exceptionList.addAll(convertToExceptionList(exceptionsToAdd));
        }
        public static void
        addExceptions(List exceptionList, List exceptionsToAdd) {
                Log.logVerboseDbg("Adding " + exceptionsToAdd + " to " + exceptionList);
                exceptionList.addAll(exceptionsToAdd);
        }

        public static List convertToExceptionList(Exception[] exceptions) {
                // Null becomes an empty array; the result is a read-only view over the array, so
                // callers must copy it before adding to it.
                if (exceptions == null) exceptions = new Exception[0];
                return Collections.unmodifiableList(Arrays.asList(exceptions));
        }

        public static Exception[] convertToExceptionArray(List exceptionList) {
                // The array is typed and sized to the list so the cast holds; an empty list gives
                // a zero-length array callers can loop over.
                return (Exception[]) exceptionList.toArray(new Exception[exceptionList.size()]);
        }


    // Turn on assertions for this class when debugging is enabled.
    static {if(Log.isDebuggingEnabled()){
        Log.logDbg("Enabling assertions in the Uninstaller class.");
        ClassLoader classLoader = Uninstaller.class.getClassLoader();
        classLoader.setClassAssertionStatus(Uninstaller.class.getName(), true);
    }}
}
