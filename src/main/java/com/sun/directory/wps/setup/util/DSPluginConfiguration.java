package com.sun.directory.wps.setup.util;

import com.sun.directory.wps.error.ErrorID;
import com.sun.directory.wps.error.WPSyncException;
import com.sun.directory.wps.registry.error.WPSyncConfigurationException;
import com.sun.directory.wps.registry.model.AdapterBean;
import com.sun.directory.wps.registry.model.ConnectorBean;
import com.sun.directory.wps.registry.model.DirectorySourceBean;
import com.sun.directory.wps.registry.model.SAINTCredentialsBean;
import com.sun.directory.wps.registry.model.SSLCertificateListBean;
import com.sun.directory.wps.registry.model.SunDirectorySourceBean;
import com.sun.directory.wps.registry.model.SynchronizationHostBean;
import com.sun.directory.wps.registry.util.RegistryFacadeException;
import com.sun.directory.wps.setup.CreateCertificate;
import com.sun.directory.wps.setup.Deltree;
import com.sun.directory.wps.setup.Log;
import com.sun.directory.wps.setup.SetupLDAPAccessor;
import com.sun.directory.wps.setup.WPSInstallLDAPOperations;
import com.sun.directory.wps.setup.WPSPostInstall;
import com.sun.directory.wps.setup.cromal.ConfigurationRegistryFacade;
import com.sun.directory.wps.util.Encryptor;
import com.sun.directory.wps.util.Utils;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Vector;

import netscape.ldap.LDAPAttribute;
import netscape.ldap.LDAPConnection;
import netscape.ldap.LDAPEntry;
import netscape.ldap.LDAPException;
import netscape.ldap.LDAPModification;

/**
 * This class contains the methods required for configuring the Directory Server plugin.
 */
public class DSPluginConfiguration
{
   // Hostname of the directory server where DS plugin needs to be uploaded.
   private List    vDsPluginHostName     = new Vector();
   // Port at which the directory server is listening.
   private List    vPort                 = new Vector();
   // Flag indicating the use of SSL or not
   private List    vUseSSL               = new Vector();
   // Bind DN for DS plugin
   private List    vBindDN               = new Vector();
   // Bind Password for DS plugin
   private List    vBindPwd              = new Vector();
   // Certificate DB path for DS plugin
   private List    vCertDBPath           = new Vector();
   // Security module DB path for DS plugin
   private List    vSecurityModuleDBPath = new Vector();

   // Connectors whose data_source has been selected by the user.
   private ConnectorBean[]                  selected_connectors = null;
   // connector corresponding to the data_source supplied by user
   private ConnectorBean                    selConnector;
   // Data source chosen by user
   private String                           data_source;
   /**
    * One accessor per host, added by setupDSPluginRegistry in the same order as the host lists.
    * uploadDSPlugin pairs the accessor at index n with the subcomponent ID at index n.
    */
   private Vector                           vSetupLdapAccessor  = new Vector();
   /**
    * Shared by all instances and initialized once in the static block below, so getEncryptedString
    * works before any object state is set.
    */
   private static final Encryptor encryptor           = new Encryptor();

   static
   {
      // Initialize Encryptor
      encryptor.initialize();
   }

   /**
    * Modification to disable the plugin entry
    */
   private static final LDAPModification DISABLE_PLUGIN_MOD = new LDAPModification(
      LDAPModification.REPLACE,
      new LDAPAttribute("nsslapd-pluginenabled", "off"));

   /**
    * @param vDsPluginHostName list of hosts where plugin needs to be setup
    * @param vPort list of ports corresponding to the hosts where plugin needs to be setup
    * @param vUseSSL list of SSL flags corresponding to the hosts where plugin needs to be setup
    * @param vBindDN list of bind DNs corresponding to the hosts where plugin needs to be setup
    * @param vBindPwd list of bind passwords corresponding to the hosts where plugin needs to be
    *           setup
    * @param vCertDBPath list of certificate database paths corresponding to the hosts where plugin
    *           needs to be setup
    * @param vSecmodDB list of security module database paths corresponding to the hosts where plugin
    *              needs to be setup
    */
   public DSPluginConfiguration(
      List vDsPluginHostName,
      List vPort,
      List vUseSSL,
      List vBindDN,
      List vBindPwd,
      List vCertDBPath,
      List vSecmodDB)
   {

      // The seven lists are parallel: index n of each describes the same host. Every loop here
      // reads all of them with get(n), so they must have the same length and order.
      this.vDsPluginHostName = vDsPluginHostName;
      this.vPort = vPort;
      this.vUseSSL = vUseSSL;
      this.vBindDN = vBindDN;
      this.vBindPwd = vBindPwd;
      this.vCertDBPath = vCertDBPath;
      this.vSecurityModuleDBPath = vSecmodDB;
   }

   /**
    * @param vDsPluginHostName list of hosts where plugin needs to be setup
    * @param vPort list of ports corresponding to the hosts where plugin needs to be setup
    * @param vUseSSL list of SSL flags corresponding to the hosts where plugin needs to be setup
    * @param vBindDN list of bind DNs corresponding to the hosts where plugin needs to be setup
    * @param vBindPwd list of bind passwords corresponding to the hosts where plugin needs to be
    *           setup
    */
   public DSPluginConfiguration(
      List vDsPluginHostName,
      List vPort,
      List vUseSSL,
      List vBindDN,
      List vBindPwd)
   {

      this(vDsPluginHostName, vPort, vUseSSL, vBindDN, vBindPwd, null, null);
      // Pads the certificate and security module paths with one null per port. Without this, the
      // get(count) calls in setupDSPluginRegistry and uninstallDSPlugin would throw on these
      // lists. For example, three ports give two lists of three nulls each.
      vCertDBPath = new Vector(vPort.size());
      vSecurityModuleDBPath = new Vector(vPort.size());
      for (int i = 0; i < vPort.size(); i++)
      {
         vCertDBPath.add(null);
         vSecurityModuleDBPath.add(null);
      }
   }

   /**
    * Lists start as empty Vectors. Each setter appends one element, so the setters must be called
    * once per host and in the same host order.
    */
   public DSPluginConfiguration()
   {
   }

   /**
    * Method for encrypting the DS plugin password
    * 
    * @param clearText Clear text password of the DS plugin
    * @return Encrypted password
    */
   public String getEncryptedString(String clearText)
   {
      // The encrypted bytes are Base64 encoded so the password can travel as the plain string
      // passed to uploadPluginConfiguration.
      final byte[] encryptedData = encryptor.encryptToBytes(clearText);
      return Utils.base64EncodeToString(encryptedData);
   }

   /**
    * Method to set the selected directory source
    * 
    * @param data_source Directory source to be set
    */
   public void setSelectedDirectorySource(String data_source)
   {
      this.data_source = data_source;
   }

   /**
    * Singleton facade. openRegistry on it must have been called through setupConfigRegistry before
    * any other registry call in this class.
    */
   private ConfigurationRegistryFacade configReg = ConfigurationRegistryFacade.getInstance();

   /**
    * Method to set the hostname of the directory server where DS plugin configuration needs to be
    * performed
    */
   public void setDSPluginDirectoryServer(String dsPluginHostName)
   {
      // Appends rather than replaces. A second call adds a second host instead of changing the
      // first one.
      vDsPluginHostName.add(dsPluginHostName);
   }

   /**
    * Method to set the portnumber of the directory server where DS plugin configuration needs to be
    * performed
    */
   public void setPortNumber(int port)
   {
      vPort.add(new Integer(port));
   }

   /**
    * Method to set the flag specifying whether the connection is secure or not.
    */
   public void setUseSSL(boolean useSSL)
   {
      vUseSSL.add(new Boolean(useSSL));
   }

   /**
    * Method to set the bindDN for the DS plugin configuration needs to be performed
    */
   public void setBindDN(String bindDN)
   {
      vBindDN.add(bindDN);
   }

   /**
    * Method to set the password of the DS plugin.
    */
   public void setBindPwd(String bindPwd)
   {
      vBindPwd.add(bindPwd);
   }

   /**
    * Method to set the path of the certificate database of the DS plugin
    */
   public void setCertificateDatabasePath(String certDBPath)
   {
      vCertDBPath.add(certDBPath);
   }

   /**
    * Method to set the path of the security module database of the DS plugin
    */
   public void setSecurityModuleDatabasePath(String secmodpath)
   {
      vSecurityModuleDBPath.add(secmodpath);
   }

   /**
    * Method to get the hostnames of the directory server where DS plugins needs to be configured
    * 
    * @return String[] Array of hostnames where plugin needs to be configured
    */
   public String[] getDSPluginHostName()
   {
      return (String[]) vDsPluginHostName.toArray(new String[0]);
   }

   /**
    * Method to get the port numbers corresponding to the directory servers where DS plugins needs
    * to be configured
    * 
    * @return Integer[] Array of ports corresponding to the hostnames where plugin needs to be
    *         configured
    */
   public Integer[] getPortNumber()
   {
      return (Integer[]) vPort.toArray(new Integer[0]);
   }

   /**
    * Method to get the { true, false } values corresponding to the directory servers where DS
    * plugins needs to be configured
    * 
    * @return Boolean[] Array of { true, false } corresponding to the hostnames where plugin needs
    *         to be configured
    */
   public Boolean[] getUseSSL()
   {
      return (Boolean[]) vUseSSL.toArray(new Boolean[0]);
   }

   /**
    * Method to get the bind DNs corresponding to the directory servers where DS plugins needs to be
    * configured
    * 
    * @return String[] Array of bind DNs corresponding to the hostnames where plugin needs to be
    *         configured
    */
   public String[] getBindDN()
   {
      return (String[]) vBindDN.toArray(new String[0]);
   }

   /**
    * Method to get the bind passwords corresponding to the directory servers where DS plugins needs
    * to be configured
    * 
    * @return String[] Array of bind passwords corresponding to the hostnames where plugin needs to
    *         be configured
    */
   public String[] getBindPwd()
   {
      return (String[]) vBindPwd.toArray(new String[0]);
   }

   /**
    * Method to get the certificate database paths corresponding to the directory servers where DS
    * plugins needs to be configured
    * 
    * @return String[] Array of certificate database paths corresponding to the hostnames where
    *         plugin needs to be configured
    */
   public String[] getCertificateDatabasePath()
   {
      return (String[]) vCertDBPath.toArray(new String[0]);
   }

   /**
    * Method to get the security module database paths corresponding to the directory servers where
    * DS plugins needs to be configured
    * 
    * @return String[] Array of security module database paths corresponding to the hostnames where
    *         plugin needs to be configured
    */
   public String[] getSecurityModuleDatabasePath()
   {
      return (String[]) vSecurityModuleDBPath.toArray(new String[0]);
   }

   /**
    * Method for creating the certificate database if it does not exist and importing the
    * certificates into it.
    * 
    * @param certDir Path for the certificate database
    * @param serverCertPwd password for the certificate
    * @exception RegistryFacadeException Indicates failure of reading certificates.
    * @exception WPSyncConfigurationException Indicates failure of creation of certificate database.
    */
   public void performCertificateOperations(File certDir, String serverCertPwd)
      throws RegistryFacadeException, WPSyncConfigurationException
   {

      // Create a certificate database if it does not already exist.
      CreateCertificate cc = null;
      // When createCertDatabase reports false, the database is treated as already present and no
      // certificates are imported into it.
      boolean certDBExists = false;

      Log.logDbg("Updating the certificate database for the subcomponent " +
         "\n\tcertDir=" + certDir +
         "\n\tserverCertPwd=" + "********");

      // Get ssl certificates from CR.
      SSLCertificateListBean certList =
         configReg.getSSLCertificatesForConnector(this.selConnector);

      String[] certArray = certList == null ? null : certList.getCertificateArray();

      // The null test must come first. certArray is null only when certList is null, and the
      // short-circuit keeps certArray.length from being read then.
      if (certList == null || certArray.length == 0)
      {
         // Certificates have not been distributed to CR.
         return;
      }

      // Reached only when there are certificates to import, so no directory is created for a
      // connector without certificates.
      FileUtils.createProtectedDirectory(certDir);

      if (cc == null)
      {
         cc = new CreateCertificate();
         if (!cc.createCertDatabase(certDir, serverCertPwd))
         {
            System.out.println (WPSPostInstall.getResourceString("WPSInstallSubcTasks-cert-db-already-exists", null));
            certDBExists = true;
         }
      }

      if (!certDBExists)
      {
         for (int count = 0; count < certArray.length; count++)
         {
            if (!cc.importCertificate(certArray[count].getBytes()))
            {
               System.out.println(WPSPostInstall.getResourceString("WPSInstallConnectorTasks-cert-import-failure", null));
            }
         }
      }
   }

   /**
    * Method for setting up the registry
    * 
    * @param dirServerHostName Hostname of the directory server hosting the registry.
    * @param port Port of the directory server hosting the registry.
    * @param useSSL Whether to connect over SSL
    * @param bindDN Bind DN for the registry
    * @param bindPwd Bind password for the registry
    * @param serverRoot Server root
    * @param encryptorPassword Encryptor password
    */
   public void setupConfigRegistry(
      String dirServerHostName,
      int port,
      boolean useSSL,
      String bindDN,
      String bindPwd,
      String serverRoot,
      String encryptorPassword)
      throws RegistryFacadeException
   {

      configReg.openRegistry(dirServerHostName, port, useSSL, bindDN, bindPwd, serverRoot, encryptorPassword);
   }

   /**
    * Method for setting up the DS Plugin registry
    */
   public void setupDSPluginRegistry()
   {

      SetupLDAPAccessor setupLDAPAccessor = null;

      // Builds one accessor per host entry. Each call appends to vSetupLdapAccessor without
      // clearing it first.
      for (int count = 0; count < vDsPluginHostName.size(); count++)
      {
         String hostName = (String) vDsPluginHostName.get(count);

         int port = ((Integer) vPort.get(count)).intValue();

         boolean useSSL = ((Boolean) vUseSSL.get(count)).booleanValue();

         String bindDN = (String) vBindDN.get(count);

         String certDB = (String) vCertDBPath.get(count);

         String secModDB = (String) vSecurityModuleDBPath.get(count);

         // Override with the default admin user name if required
         if (bindDN.trim().equalsIgnoreCase("admin"))
         {
            bindDN = WPSInstallLDAPOperations.getAdminDN(bindDN);
         }

         String bindPwd = (String) vBindPwd.get(count);

         setupLDAPAccessor = new SetupLDAPAccessor(
            hostName,
            port,
            useSSL,
            null,
            bindDN,
            bindPwd,
            certDB,
            secModDB);

         vSetupLdapAccessor.add(setupLDAPAccessor);
      }
   }

   /**
    * Determines if the given SynchronizationHostBean hb is within the list passed at the console
    * (by user): returns the index of the matching entry, or -1 if none matches.
    */
   private int indexOfUserHost(SynchronizationHostBean hb)
   {

      for (int i = 0; i < vDsPluginHostName.size(); i++)
      {
         String hbHost = hb.getHostname();
         String pHost = (String) vDsPluginHostName.get(i);

         try
         {
            // Hosts are compared by resolved address, not by name, so an alias and the canonical
            // name of the same machine match.
            if (!InetAddress.getByName(hbHost).equals(InetAddress.getByName(pHost)))
            {
               continue;
            }
         }
         catch (UnknownHostException uhe)
         {
            // A name that cannot be resolved never matches, so that entry is skipped rather than
            // failing the whole check.
            continue;
         }

         // check whether the port number matches
         int hbPort = ((Boolean) vUseSSL.get(i)).booleanValue() ? hb.getSecurePort() : hb.getPort();
         int pPort = ((Integer) vPort.get(i)).intValue();
         if (hbPort == pPort)
         {
            return i;
         }
      }
      return -1;
   }

   /**
    * Method for uploading the DS Plugin configuration
    * 
    * @return String[] Subcomponent IDs of the plugins configured
    * @exception WPSyncException Indicates failure of uploading the configuration
    */
   public String[] uploadDSPlugin() throws WPSyncException
   {
      // Requires setSelectedDirectorySource and setSelectedConnectors first. Otherwise
      // selected_connectors is null and getSelectedConnector throws.
      selConnector = this.getSelectedConnector(this.data_source);

      Log.logDbg("Uploading the DS plugin configuration\n\tdirSrcID=" + data_source);

      // Subcomponent IDs of the hosts to be configured.
      Vector subcomponentID = new Vector();
      // Subcomponent IDs indexed by the position of the matching user host entry.
      String[] ids = new String[vDsPluginHostName.size()];

      AdapterBean[] adapters = selConnector.getAdapterArray();
      // Only the first adapter of the connector is used for the directory source, the adapter port
      // and the SSL option.
      DirectorySourceBean dirSrc = adapters[0].getDirectorySource();
      SunDirectorySourceBean sunDirSrc = null;

      if (dirSrc instanceof SunDirectorySourceBean)
      {
         sunDirSrc = (SunDirectorySourceBean) dirSrc;

         SynchronizationHostBean[] hosts = sunDirSrc.getHostArray();
         SynchronizationHostBean host = null;
         for (int i = 0; i < hosts.length; i++)
         {
            host = hosts[i];

            // Only hosts matching a user entry by address and port are included, each at the
            // position of that entry.
            int userIndex = indexOfUserHost(host);
            if (userIndex >= 0)
            {
               // If user reruns the DS plugin configuration then we should
               // get the subcomponent id from the CR as a deployment can not
               // have two entries for a synchronized host in the CR with
               // different subcomponent id. Otherwise, we will have two entries
               // into the DS both having the same service identifier.

               if (host.getSubcomponentIDArray()[0] == null)
               {
                  ids[userIndex] = host.findUniqueSubcomponentID();
               }
               else
               {
                  ids[userIndex] = host.getSubcomponentIDArray()[0];
               }
            }
         }
         // The IDs are returned in user host order, the order of the plugin URLs they are
         // recorded with.
         for (int i = 0; i < ids.length; i++)
         {
            if (ids[i] != null)
            {
               subcomponentID.add(ids[i]);
            }
         }

         SAINTCredentialsBean saintCreds = selConnector.getAdapterServerCredentials();

         // With no accessors, from setupDSPluginRegistry never having been called, nothing is
         // uploaded, but the collected IDs are still returned.
         if (vSetupLdapAccessor != null)
         {

            for (int count = 0; count < vSetupLdapAccessor.size(); count++)
            {
               SetupLDAPAccessor setupLDAPAccessor =
                  (SetupLDAPAccessor) vSetupLdapAccessor.elementAt(count);

               if (setupLDAPAccessor != null && count < ids.length && ids[count] != null)
               {

                  setupLDAPAccessor.uploadPluginConfiguration(
                     selConnector.getAdapterServerHost(),
                     new Integer(adapters[0].getAdapterServerPort()).toString(),
                     saintCreds.getUserName(),
                     getEncryptedString(saintCreds.getAndDecodePassword()),
                     null,
                     adapters[0].getAdapterServerPortSSLOption(),
                     ids[count],
                     "INFO",
                     "INFO");
               }
            }
         }

         return (String[]) subcomponentID.toArray(new String[0]);
      }
      // Returned for any directory source that is not a SunDirectorySourceBean. In that case no
      // plugin is uploaded.
      return null;
   }

   /**
    * Method for closing the connection to CR
    * 
    * @exception RegistryFacadeException Indicates failure of closing the connection.
    */
   public void closeRegistry() throws RegistryFacadeException
   {
      configReg.closeRegistry();
   }

   /**
    * Method for setting up the connectors corresponding to the directory source selected
    */
   public void setSelectedConnectors()
   {
      Vector vSelInstalledDirSrcs = new Vector();

      // The registry lookup takes a list of directory source strings. Here it always holds the
      // single selected source, which may be null if none was set.
      vSelInstalledDirSrcs.addElement(this.data_source);

      selected_connectors =
         configReg.getConnectorsMatchingInstalledDirectorySourceStrings(vSelInstalledDirSrcs);
   }

   /**
    * Method for getting the connector corresponding to the directory source string
    * 
    * @param dirSrcID Directory source string for which connector needs to be obtained.
    * 
    * @return ConnectorBean Connector for the given directory source string, null if none matches.
    */
   public ConnectorBean getSelectedConnector(String dirSrcID)
   {

      for (int i = 0; i < selected_connectors.length; i++)
      {

         ConnectorBean connector = selected_connectors[i];

         AdapterBean[] adapters = connector.getAdapterArray();

         for (int j = 0; j < adapters.length; j++)
         {
            AdapterBean adapter = adapters[j];
            DirectorySourceBean dirSrc = adapter.getDirectorySource();
            // The ID comparison ignores case. The first connector having any adapter with a
            // matching source wins.
            if (dirSrc.getId().equalsIgnoreCase(dirSrcID))
            {
               return connector;
            }
         }
      }
      return null;
   }

   /**
    * Method for removing existing plugin entries from the directory server.
    * 
    * @exception RegistryFacadeException Indicates failure of removing the plugin entries.
    */
   public void removeDSPluginEntry() throws RegistryFacadeException
   {

      // A single variable is reused for every host's connection. Each earlier connection is closed
      // before the next is opened, and the last one is closed in the finally block.
      LDAPConnection ldc = null;
      try
      {
         for (int count = 0; count < vDsPluginHostName.size(); count++)
         {
            String hostName = (String) vDsPluginHostName.get(count);
            int port = ((Integer) vPort.get(count)).intValue();
            boolean useSSL = ((Boolean) vUseSSL.get(count)).booleanValue();
            String bindDN = (String) vBindDN.get(count);
            String bindPwd = (String) vBindPwd.get(count);

            WPSInstallLDAPOperations.closeConnection(ldc);
            ldc = null;
            ldc = WPSInstallLDAPOperations.getLDAPv3ConnectionToHost(
               hostName,
               port,
               useSSL,
               bindDN,
               bindPwd);

            String pluginDN = "cn=config,cn=pswsync,cn=plugins,cn=config";

            try
            {
               // A missing entry comes back as NO_SUCH_OBJECT and is only logged below, so hosts
               // without the plugin entry do not stop the loop.
               LDAPEntry entry = ldc.read(pluginDN);
               if (entry != null)
               {
                  System.out.println( WPSPostInstall.getResourceString("WPSInstallSubcTasks-plugin-entry-removal", new String[] {pluginDN}));
                  ldc.delete(pluginDN);
               }
            }
            catch (LDAPException ldapEx)
            {
               int code = ldapEx.getLDAPResultCode();
               // Any other LDAP result code stops the whole removal, and the remaining hosts are
               // not processed.
               if (code != LDAPException.NO_SUCH_OBJECT)
               {
                  RegistryFacadeException rfe =
                     new RegistryFacadeException(
                        ErrorID.REG_LDAP_EXCEPTION_1,
                        new String[]
                        {
                           LDAPException.errorCodeToString(code)
                        });
                  throw rfe;
               }
               else
               {
                  Log.logException(WPSPostInstall.getResourceString("WPSInstallSubcTasks-notfound-ds-plugin-entry", new String[]{pluginDN}), ldapEx);
               }
            }
         }
      }
      catch (LDAPException ldapEx)
      {

         int code = ldapEx.getLDAPResultCode();
         Log.logExceptionDbg(ldapEx);
         RegistryFacadeException rfe =
            new RegistryFacadeException(ErrorID.REG_LDAP_EXCEPTION_1, new String[]
            {
               LDAPException.errorCodeToString(code)
            });
         throw rfe;

      }
      finally
      {

         WPSInstallLDAPOperations.closeConnection(ldc);

      }
   }

   /**
    * Method for finding out the subcomponentIDs of the DS plugins, if installed.
    * 
    * @return String[] SubcomponentIDs of the DS plugins, as reported for each host.
    */
   public String[] getInstalledDSPluginSubcomponentID()
   {

      Vector pluginId = new Vector();
      // Accessors are built from the host lists first. The result has one entry per accessor in
      // vSetupLdapAccessor, in that order.
      setupDSPluginRegistry();
      for (int i = 0; i < vSetupLdapAccessor.size(); i++)
      {
         SetupLDAPAccessor setupLDAPAccessor = (SetupLDAPAccessor) vSetupLdapAccessor.elementAt(i);
         pluginId.add((setupLDAPAccessor.getInstalledDSPluginSubcomponentID()));
      }
      return (String[]) pluginId.toArray(new String[0]);
   }

   /**
    * Method for recording the successful installation of DS plugin into CR.
    * 
    * @param dirSrcID Directory source string of the connector.
    * @param subcomponentID SubcomponentID of the DS plugin.
    * @param dsPluginUrl URL by which the plugin can be accessed by the adapter.
    */
   public void recordPluginInstallInCR(
      String dirSrcID, String[] subcomponentID, String[] dsPluginUrl)
   {

      // Throws NullPointerException if no selected connector matches dirSrcID, or if
      // setSelectedConnectors was not called.
      AdapterBean adapter = getSelectedConnector(dirSrcID).getAdapterArray()[0];

      configReg.recordPluginInstallInCR(adapter, subcomponentID, dsPluginUrl);
   }

   /**
    * Method for uninstalling the DS plugin
    */
   public boolean uninstallDSPlugin()
   {

      String hostName = null;
      int port = -1;
      boolean secure = false;
      String dsPluginBindDN = null;
      String dsPluginBindPwd = null;
      String dsPluginCertDB = null;
      String dsPluginSecmodDB = null;

      LDAPConnection ldc = null;
      for (int count = 0; count < vDsPluginHostName.size(); count++)
      {
         hostName = (String) vDsPluginHostName.get(count);
         port = ((Integer) vPort.get(count)).intValue();
         secure = ((Boolean) vUseSSL.get(count)).booleanValue();
         dsPluginBindDN = (String) vBindDN.get(count);
         dsPluginBindPwd = (String) vBindPwd.get(count);
         dsPluginCertDB = (String) vCertDBPath.get(count);
         dsPluginSecmodDB = (String) vSecurityModuleDBPath.get(count);

         Deltree delTree = new Deltree(hostName, port, secure, dsPluginBindDN, dsPluginBindPwd);

         // The configuration subtree, the same DN removeDSPluginEntry deletes, is removed before
         // the plugin itself is switched off.
         delTree.deltree("cn=config,cn=pswsync,cn=plugins,cn=config");

         try
         {
            ldc = WPSInstallLDAPOperations.getLDAPv3ConnectionToHost(
               hostName,
               port,
               secure,
               dsPluginBindDN,
               dsPluginBindPwd,
               dsPluginCertDB,
               dsPluginSecmodDB,
               true);
            // Disables the plugin entry instead of deleting it. Failures are logged and the next
            // host is still processed.
            ldc.modify(SetupLDAPAccessor.DS_PLUGIN_DN, DISABLE_PLUGIN_MOD);
         }
         catch (LDAPException ldapEx)
         {
            Log.logExceptionDbg(ldapEx);
         }
         catch (WPSyncConfigurationException wce)
         {
            Log.logExceptionDbg(wce);
         }
         finally
         {
            WPSInstallLDAPOperations.closeConnection(ldc);
         }
      }
      // Always true. Per-host LDAP and configuration failures are only logged.
      return true;
   }
}
