package com.sun.directory.wps.setup;

import com.sun.directory.wps.error.ErrorID;
import com.sun.directory.wps.registry.model.ConnectorBean;
import com.sun.directory.wps.registry.model.DirectorySourceBean;
import com.sun.directory.wps.registry.util.ConnectorInstallationInfo;
import com.sun.directory.wps.registry.util.RegistryFacadeException;
import com.sun.directory.wps.setup.cromal.ConfigurationRegistryFacade;
import com.sun.directory.wps.setup.util.AdminServerUtilities;
import com.sun.directory.wps.setup.util.LdapUtilities;
import com.sun.directory.wps.setup.util.ProductRegistryUtilities;
import com.sun.setup.util.wbResource;
import com.sun.wizards.awt.FlowLabel;
import com.sun.wizards.core.Route;
import com.sun.wizards.core.TTYDisplay;
import com.sun.wizards.core.WizardState;
import com.sun.wizards.core.WizardTreeManager;
import com.sun.wizards.registry.ComponentDescription;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import netscape.ldap.LDAPAttribute;
import netscape.ldap.LDAPAttributeSet;
import netscape.ldap.LDAPConnection;
import netscape.ldap.LDAPEntry;
import netscape.ldap.LDAPException;
import netscape.ldap.LDAPSearchResults;
import netscape.ldap.LDAPv3;
import netscape.ldap.util.DN;

public class WPSInstallConfigRegistryCredentialsPanel extends IdSyncInstallPanelBase {

  private JTextField tfBindDN ;
  private JPasswordField tfBindPassword ;
  private JLabel userLabel ;
  private JLabel passwordLabel ;


  /**
   * Creates a new GUI instance
   */
  public WPSInstallConfigRegistryCredentialsPanel() {
    super();
  }

  /**
   *  Constructs a GUI and associates it to the the wizard state
   */
  public WPSInstallConfigRegistryCredentialsPanel(WizardState wizardState, String name ){
    super(wizardState,name);
  }

  /**
   * Constructs a GUI panel item
   */
  public WPSInstallConfigRegistryCredentialsPanel( String name, Route route, WizardTreeManager wizardManager ) {
    super( name, route, wizardManager );
  }

  /**
   * Logic to test whether this panel should be skipped in the
   * WPSInstaller wizard. The panel is skipped when no configuration
   * directory host is known.
   */
  public boolean skip(){

    // The panel is also skipped whenever no configuration directory host has been set.
    return super.skip() || getState().getConfigurationDirectoryHost() == null ;
  }

  /**
   * Sets various panel specific installation states based on the
   * GUI data. Called when the user clicks on the <I>Next</I> button
   */
  public boolean setStateFromGui() {
    //-- Set the various states for wizard actions

    getState().setConfigurationDirectoryAdminPassword( new String( tfBindPassword.getPassword() ) );
    // An empty password field is stored as an empty string, which ldapConfig then rejects.
    getState().setConfigurationDirectoryAdminUserName( tfBindDN.getText() );

    return true;
  }

  /**
   * Creates the background GUI for the wizard. The GUI is constructed
   * when the wizard is created. This is derived from the base GUI class.
   */
  public void doCreateUI() {

    //-- Set the basic values

    getHeaderPanel().setText( getHeaderString( "-Gui-HeaderText" ));

    //-- Add new layout to the base panel

    JPanel topPanel = new JPanel( new GridBagLayout() );
    int y = 0; // gridy count
    int x = 0; // gridx count

    // description

    GridBagUtil.constrain(topPanel,new FlowLabel(getLabelString( "-Gui-IntroText" )), x, y++, 0, 1, 0, 0,GridBagConstraints.NORTHWEST,GridBagConstraints.BOTH, 0, 0, 9,0);

    x = 0; // gridx count

    // label

    userLabel = new JLabel(getPropertyLabelString("-Gui-bindLabel"));
    GridBagUtil.constrain(topPanel,userLabel, x++, y,   1,1,0,0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE, 10, 9, 0, 0);

    tfBindDN = new JTextField( getLabelString( "-Gui-bindText" ) );
    GridBagUtil.constrain(topPanel,tfBindDN, x  , y++, 0, 1, 0, 0,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL, 9, 6, 0, 9);

    //-- reset count for password items

    x =0 ;

    //-- password label

    passwordLabel = new JLabel(getPropertyLabelString("-Gui-passwordLabel"));
    GridBagUtil.constrain(topPanel,passwordLabel, x++, y, 1,1,0,1,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE, 10, 9, 0, 0);

    tfBindPassword = new JPasswordField();
    GridBagUtil.constrain(topPanel,tfBindPassword, x  , y++, 0, 1, 0, 1,GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL, 9, 6, 0, 9);

    //-- add this panel into the base panel

    add( topPanel, BorderLayout.CENTER );

  }



  /**
   * Invoked when the panel will be displayed to the user. This can be used
   * to set any data required for display to be correct
   */
  public void doBeginDisplay(){

    // don't do anything if we already have a binddn to use as default

    if ( null != getState().getConfigurationDirectoryAdminUserName() ) return;

    try {

      File adminFile = AdminServerUtilities.findLocalServerRoot() ;

      if ( null != adminFile ) {

        String userName = AdminServerUtilities.getAdminUserName( adminFile );

        // A name equal to "admin", ignoring case and surrounding spaces, is not used as the
        // default, so the field keeps the text from doCreateUI.
        if ( null != userName && !userName.trim().equalsIgnoreCase( "admin" ) )
          getState().setConfigurationDirectoryAdminUserName( userName ) ;

      }
    } catch ( IllegalAccessException e ) {
      Log.logException ( e ) ;
    }
  }


  /**
   * Sets the GUI panel data from the data held in the wizardState
   */

  public void setGuiFromState() {

    IdSyncState state = getState();

    // When no name is stored, the default text set in doCreateUI stays in the field.
    if ( null != state.getConfigurationDirectoryAdminUserName() )
      tfBindDN.setText(state.getConfigurationDirectoryAdminUserName());

    tfBindPassword.setText(state.getConfigurationDirectoryAdminPassword());
  }



  /**
   *  Invoked to show the wizard panel for console wizard
   *
   */
  public void consoleInteraction() {

    String productName = getProductName();

    Object [] msgArgs = { productName };

    // header

    TTYDisplay.showNewline();
    wbResource.TTYShowText( getLabelString ("-Gui-HeaderText") );
    TTYDisplay.showNewline();

    // intro

    wbResource.TTYShowText( getLabelString ("-Gui-IntroText") );

    // bind
    String bindDN = TTYDisplay.queryValue(getLabelString ("-Gui-bindLabel",msgArgs), getLabelString("-Gui-bindText"),null);
    // Pressing back returns before storing, so the state keeps its earlier user name.
    if ( hasBackButtonBeenPressed( bindDN, getTreeManager() )) return;

    getState().setConfigurationDirectoryAdminUserName( bindDN );

    // password
    String bindPassword = ttyQueryPassword("-Gui-passwordLabel");  
    // Pressing back returns before storing, so the state keeps its earlier password.
    if ( hasBackButtonBeenPressed( bindPassword, getTreeManager() )) return;

    getState().setConfigurationDirectoryAdminPassword( bindPassword );

    // force display

    TTYDisplay.showNewline();
    TTYDisplay.setNavEnabled(true);

  }



  /**
   * Invoked when this panel is complete and is being dismissed. This can be used
   * as a notification mechanism.
   */
  public boolean doDisplayComplete() {

    //  Ldap protocol configuration test
    if ( ! ldapConfig() ){

      return false;
    }

    // check if administrator

    if ( !isValidAdministrator()) {

      oneButton(getLabelString("-error-title"), getLabelString("-invalid-admin",new String[]{getState().getConfigurationDirectoryAdminUserDn()}), getLabelString("-OK-button"));
      return false;
    }

    //Look for core installation

    if ( isUninstaller() && ! isProductInstalledUnderRootSuffix() ) {

      int retCode = twoButtons(getLabelString("-error-title"),
			       getLabelString("-idsync-not-installed"),
			       getLabelString("-Yes-button"),
			       getLabelString("-No-button"));
      // -1 keeps the user on this panel, 1 continues with the uninstall, and any other value exits
      // with nothing to do.
      if ( retCode == -1 ) {

	return false;
      }
      else if ( retCode != 1 ) {

	exit_nothing_to_do();
      }
    }

    else {
      //Do core install status stuff
      try{
        determineCoreInstallStatus();

      }catch(RegistryFacadeException rfe){
        // Error ids are compared by numeric value. Any other registry error returns false without
        // a dialog, leaving the user on this panel.
        if( rfe.getId().getValue() == ErrorID.REG_LDAP_EXCEPTION_1.getValue() ){
          Object [] args = rfe.getMessageArguments();
          System.out.println("The installer failed to contact the configuration directory server with error message " + args[0] );
          System.out.println("Please correct the above problems and restart the installer.");
          oneButton(getLabelString("-error-title"), getLabelString("-error-could-not-contact-CR",args), getLabelString("-OK-button"));
        }
        return false;

      }

      //Core installed *somewhere*?
      if( getState().isCoreInstalled() ){
        queryConfigurationRegistry();

        //if an uninstall and the core is installed locally then the core component
        //should be listed as a manipulatable component
        if( isUninstaller() && getState().isCoreInstalledLocally() ){
          // The core is appended after queryConfigurationRegistry has filled the list with
          // directory sources, so that call must come first.
          Vector v = getState().getManipulatableComponents();
          v.add( new CoreInstallComponent() );
          getState().setManipulatableComponents(v);

        }
      }else{
        if( isInstaller() ){

          //Select the core, plus the admin server when it is not already installed
          Vector v = new Vector();
	  // Detection runs only on non-Windows hosts; on Windows the admin-server flag keeps whatever
	  // value it already had. The admin component is added before the core component.
	  if (! SetupLDAPAccessor.isWindows() && ! SetupLDAPAccessor.isWindowsNt() && detectAdminServerForLocalHost())
	    getState().setAdminServerInstalled(true);

	  if (! getState().isAdminServerInstalled())
	    v.add(new AdminInstallComponent());
          v.add(new CoreInstallComponent());

          getState().setSelectedInstallComponents(v);

        }
      }
    }

    // Runs after both branches above, so the patch check sees the component selection just made.
    if ( isInstaller() && getState().isCoreInstall() && !checkPatchLevel() ) {
      return false;
    }

    return true;
  }

  private void setMachineName(String dirHostName) {
    if (dirHostName.equalsIgnoreCase("localhost"))
      dirHostName = ConfigurationRegistryFacade.getHostName();
    getState().setConfigurationDirectoryHost(dirHostName);
  }
  /**
   *  Tests the LDAP configuration to make sure it supports
   *  that the current install will function correctly.
   *
   * @return boolean true if configuration supports, otherwise false
   */
  public boolean ldapConfig() {

    //first get the bind info

    String bindDN = getState().getConfigurationDirectoryAdminUserDn();
    String bindPassword = getState().getConfigurationDirectoryAdminPassword();

    if ( bindDN == null || bindDN.trim().length() == 0 ) {
      oneButton(getLabelString("-error-title"),getLabelString("-Gui-noDN-warning"),getLabelString("-OK-button"));
      return false;

    }

    if ( bindPassword == null || bindPassword.trim().length() == 0 ) {
      oneButton(getLabelString("-error-title"),getLabelString("-password-warning"),getLabelString("-OK-button"));
      return false;
    }

    // Only the local variable is expanded to a full DN for the bind. The state value is unchanged,
    // and later checks such as isValidAdministrator read the unexpanded state value.
    if(bindDN.trim().equalsIgnoreCase("admin")){
      bindDN = WPSInstallLDAPOperations.getAdminDN(bindDN);
    }

    //First, check the UserName and the password.

    String host = getState().getConfigurationDirectoryHost();
    Integer port = getState().getConfigurationDirectoryPreferedPort();
    boolean secure = getState().isConfigurationDirectorySecure();
    // The host is stored in state before the credentials are tested, so it is rewritten even when
    // the bind later fails.
    setMachineName(host);

    LDAPConnection ldc = null;
    try{
      // areCredentialsValid reports a rejected bind as false and other LDAP failures as an
      // exception, and each gets its own message. A second connection is then opened for the tree
      // check below.
      if (!LdapUtilities.areCredentialsValid(host, port, secure, bindDN, bindPassword )) {
        oneButton(getLabelString("-error-title"), getLabelString("-invalid-credentials"), getLabelString("-OK-button"));
        return false;
      }
    }
    catch(LDAPException le) {
      oneButton(getLabelString("-error-title"), getLabelString("-ldap-error"), getLabelString("-OK-button"));
      return false;
    }

    try{
      ldc = WPSInstallLDAPOperations.getLDAPv3ConnectionToHost(
                                                               host,
                                                               port.intValue(),
                                                               secure,
                                                               bindDN,
                                                               bindPassword);

      //-- With an admin server installed, the configuration tree must be readable
      if ( getState().isAdminServerInstalled() ) {
        // A base-scope read of the configuration tree root. NO_SUCH_OBJECT means this server does
        // not hold that tree and produces a different message from other failures.
        ldc.search("o=Netscaperoot", LDAPv3.SCOPE_BASE, "objectclass=*", null, false );
      }

    }catch(LDAPException ldapEx){
      int code = ldapEx.getLDAPResultCode();
      if ( code == LDAPException.NO_SUCH_OBJECT )
        oneButton(getLabelString("-error-title"), getLabelString("-choose-config-directory-server"), getLabelString("-OK-button"));
      else
        oneButton(getLabelString("-error-title"), getLabelString("-invalid-credentials"), getLabelString("-OK-button"));

      return false;
    }
    finally {
      // Also runs when the connection was never opened, in which case ldc is still null.
      WPSInstallLDAPOperations.closeConnection( ldc );
    }

    return true;
  }


  /**
   * Sees that if core is installed, if it is installed locally
   * and if we are allowed to proceed 
   * @throws RegistryFacadeException
   */
  private void determineCoreInstallStatus() throws RegistryFacadeException{
    IdSyncState state = getState();
    String host = state.getConfigurationDirectoryHost();
    Integer port = state.getConfigurationDirectoryPreferedPort();
    boolean useSSL = state.isConfigurationDirectorySecure();  
    String user = state.getConfigurationDirectoryAdminUserDn();
    String pw = state.getConfigurationDirectoryAdminPassword();
    String rootSuffix = state.getConfigurationRootSuffix();

    SetupLDAPAccessor setupAccessor = new SetupLDAPAccessor(host,
							    port.intValue(),
							    useSSL,
							    rootSuffix,
							    user,
							    pw);

    //If core was installed the root would contain
    //the appropriate entry
    File installRoot = setupAccessor.getLocalMachineCoreInstallRoot(rootSuffix);
    if(  installRoot != null ) {

      Log.logDbg("Core is installed locally at [" + installRoot + "]");
      //root was not null, so core is installed locally
      state.setInstallationRoot( installRoot );
      getState().setIdSyncInstalledLocally( true );
      getState().setCoreInstalledLocally( true );
      // get installation info from setup file
      Map installInfo = SetupLDAPAccessor.getCoreInstallationInfo(host, port, useSSL, user, pw, rootSuffix);
      Properties props = new Properties();
      props.putAll(installInfo);
      ((IdSyncStateAdapter) getState()).addPathManagerProperties(props);
      getState().setLocalHostName(setupAccessor.getCoreInstallHostFQDN( rootSuffix ));
    } else {
      Log.logDbg("Core is not installed locally.");
      getState().setCoreInstalledLocally( false );
    }

    // The local-install flags above are set whether or not this check passes. When the core is
    // installed anywhere, the product-registry and partial-install checks are skipped.
    if( setupAccessor.isCoreInstalled(rootSuffix) ){

      Log.log("Core is already installed.");
      getState().setCoreInstalled( true );
      return;
    }

    Log.log("Core is not installed.");
    try {
      // A product-registry hit only shows a message; it changes no state.
      if(ProductRegistryUtilities.isComponentInProductRegistry( "Sun Java(TM) System Identity Synchronization for Windows Core" )) {
        oneButton(getLabelString("-error-title"), getLabelString("-in-product-registry"), getLabelString("-OK-button"));
      }
    } catch (IllegalAccessException iae ) {
       Log.logException( iae );
    }

    // The partial-install flag is set only when the core is not fully installed.
    if( isCorePartiallyInstalled( setupAccessor , rootSuffix ) ){

      Log.log("Core is partially installed.");
      getState().setCorePartiallyInstalled( true );
    }
  }//end determineCoreInstallStatus



  /**
   * Provides a simple mechanism for detecting if installation 
   * is partially complete, by checking whether the DIT has been created.
   */
  private boolean isCorePartiallyInstalled(SetupLDAPAccessor setupLDAPAccessor, String rootSuffix )
    throws RegistryFacadeException {

    //we check here more directly, by using the LDAP accessor
    //to see if the DIT has been created successfully


    if( setupLDAPAccessor.isDITCreated(rootSuffix)){
      Log.logDbg("Core is partially installed because the DIT has been created.");
      return true;
    }

    Log.logDbg("Core is not partially installed.");
    return false;
  }


  /**
   * Query the local configuration from the Configuration Registry to get
   * installable or installed directory sources and list them as
   * manipulatable components in the wizard state.
   *
   * If the registry cannot be opened but a partial core install is
   * recorded, the core is marked as installed.
   */
  private void queryConfigurationRegistry(){
    // Starts as an empty array so dirSources is never null at the length checks.
    DirectorySourceBean[] dirSources = new DirectorySourceBean[0];

    ConfigurationRegistryFacade configReg = null;

    // clear any previously listed components

    getState().setManipulatableComponents(null);
    try{
      configReg = ConfigurationRegistryFacade.getInstance();
      try{
        //no configuration password is known yet: open the registry for reading only

        getState().setConfigurationPassword(null);

        configReg.openRegistry(getState());

        if( isInstaller() ){
          //For installs, we must get all installable.
          getState().setConfigurationPassword( null );
          dirSources = configReg.getAllInstallableDirectorySources();

        }else{
          //for uninstalls, we must get the installed ones
          dirSources = configReg.getAllLocallyInstalledDirectorySources();
        }

        int length = dirSources.length;

        if( length > 0 ){
          //convert the DirectorySourceBean instances to our
          //implementation of Component

          WPSInstallDirectorySources[] sources =
            WPSInstallDirectorySources.createDirectorySources( dirSources, configReg );

          //add all these components to vector and place in state
          Vector v = new Vector(Arrays.asList(sources));
          getState().setManipulatableComponents(v);

        }

        	// An install with no installable directory sources closes the registry, shows the
        	// message and exits; the remaining steps are not reached.
        	if ( isInstaller() && dirSources.length <= 0 ) {
	  closeRegistry( configReg );


          if( SetupLDAPAccessor.isWindowsNt() ){
            oneButton(getLabelString("-info-title"), getLabelString("-cr-no-nt-components-to-install"), getLabelString("-OK-button"));
            
          }
          else {
            oneButton(getLabelString("-info-title"), getLabelString("-cr-not-configured"), getLabelString("-OK-button"));
          }

	  exit_fatal();
	}

        getState().setConnectorsInstalledRemotely( configReg.areConnectorsInstalledRemotely() );

        populatePathsFromConnectorInstall( configReg );

      }catch(RegistryFacadeException rfe){
        // If a partial install, mark the core as installed and carry on

        if (  isPartialCoreInstalled( ) ) {

          // Returning here skips setting the remote-connector flag and prefilling paths from
          // connector data.
          getState().setCoreInstalled( true );
          return;

        }else{
          oneButton(getLabelString("-info-title"), getLabelString("-nothing-to-uninstall"), getLabelString("-OK-button"));
          System.out.println("Exception while opening registry: " + rfe.getFullLocalizedMessage() );
          exit_nothing_to_do();
        }

      }
    }finally{
      //always close the registry once the query is done
      try{
          // The finally block closes the registry on every path, including the early return for a
          // partial install.
          configReg.closeRegistry();
      }catch(RegistryFacadeException regEx){
        Log.logException("Exception while closing the registry: ", regEx);
      }
    }
  }


  private boolean isPartialCoreInstalled() {

    ComponentDescription cd =
      WPSInstallDirectorySelectionPanel.getInstalledComponentInfo( "Sun Java(TM) System Identity Synchronization for Windows Core",getWizardState() );

    if ( cd == null )
      return false;

    String installLocation = cd.getLocation();
    Log.logDbg("Component installed in location " + installLocation);
    if(installLocation != null && installLocation.length() > 0 ){

      //set the path in the state so that it defaults to this location
      File basePath = new File(installLocation);
      getState().setInstallationRoot(basePath);

      return true;
    }else{
      return false;
    }
  }


  private boolean isProductInstalledUnderRootSuffix() {


    LDAPConnection ldc = null;
    try {

      IdSyncState state = getState();

      String selRootSuffix = getState().getConfigurationRootSuffix();
      String host = getState().getConfigurationDirectoryHost();
      Integer port = getState().getConfigurationDirectoryPreferedPort();
      boolean secure = getState().isConfigurationDirectorySecure();
      ldc = WPSInstallLDAPOperations.getLDAPv3ConnectionToHost(
        host,
        port.intValue(),
        secure,
        state.getConfigurationDirectoryAdminUserDn(),
        state.getConfigurationDirectoryAdminPassword());

      // The product entry DN is built from the selected root suffix. For example,
      // "dc=example,dc=com" gives
      // "ou=1.1,ou=IdentitySynchronization,ou=Services,dc=example,dc=com". Any LDAPException,
      // including a missing entry or a failed connection, yields false.
      String idsyncDN = "ou=1.1,ou=IdentitySynchronization,ou=Services," + selRootSuffix;

      // read the product entry

      LDAPEntry searchResult = ldc.read( idsyncDN );

      if ( searchResult == null ) return false;

    } catch ( LDAPException ldapEx ) {
      return false;
    } finally {
      WPSInstallLDAPOperations.closeConnection( ldc );
    }
    return true;
  }


  //-- If by any chance there is any data avaliable from the connector registry that can be used
  //-- to prefill already completed panels, then look for it

  private void populatePathsFromConnectorInstall( ConfigurationRegistryFacade facade ) {

    ConnectorBean [] connectors = facade.getAllLocallyInstalledConnectors();

    // With no locally installed connectors the state is left untouched.
    if ( connectors == null || connectors.length <= 0 ) return;

    for ( int i =0; i < connectors.length; ++i ) {

      ConnectorInstallationInfo cii = ConfigurationRegistryFacade.getConnectorInstallationInfoFromBean( connectors[ i ] );

      // Connectors without installation info are skipped. Only the first connector with info fills
      // the state, and the loop returns after it.
      if ( cii == null ) continue;

      IdSyncState state = getState();

      state.setCommonConfigurationInstanceDirectory( new File(cii.getCommonConfigRoot()));
      state.setJavaHome(new File(cii.getJavaHome()));
      state.setLocalHostName(cii.getHostname());
      state.setLocalHostDomainName(cii.getDomainName());
      state.setInstallationRoot(new File(cii.getInstallRoot()));
      state.setIdSyncInstalledLocally(true);

      // stop after the first valid retrieval
      return;
    }
  }




  private void closeRegistry ( ConfigurationRegistryFacade configReg ) {
    try {
      if ( configReg != null )
        configReg.closeRegistry();
    } catch ( RegistryFacadeException regEx ) {
      Log.logException( regEx );
    }
  }


  /**
   * Returns true if an Administration Server registered in the current
   * Configuration Directory Server is installed on the local host.
   */
  private boolean detectAdminServerForLocalHost() {

    String bindDN = getState().getConfigurationDirectoryAdminUserDn();
    String bindPassword = getState().getConfigurationDirectoryAdminPassword();
    String host = getState().getConfigurationDirectoryHost();
    Integer port = getState().getConfigurationDirectoryPreferedPort();
    boolean secure = getState().isConfigurationDirectorySecure();

    Log.log("Searching if a Sun Java(TM) System Administration Server is already installed for " + host);

    LDAPConnection ldc = null;

    try {
      ldc = WPSInstallLDAPOperations.getLDAPv3ConnectionToHost( host, port. intValue(), secure, bindDN, bindPassword );

      String ATTR = "nsInstalledLocation";

      String[] attrs = {ATTR};

      // search the configuration tree for the admin server entry
      LDAPSearchResults searchResult = ldc.search("o=Netscaperoot",
                                                  LDAPv3.SCOPE_SUB, "cn=Administration Server", attrs, false);

      if ( searchResult == null || !searchResult.hasMoreElements() )
        return false;

      // Only the first search result is examined. Any further Administration Server entries are
      // not compared with the local host.
      Object o = searchResult.nextElement();
      if ( !(o instanceof LDAPEntry ))
        return false;

      LDAPEntry entry = (LDAPEntry) o;

      String entryDN = entry.getDN();

      String localhost = null;
      try {
        localhost = InetAddress.getLocalHost().getHostName();
      }catch(UnknownHostException e) {
         Log.logException("Unable to determine the localhost name", e);
         return false;
      }

      // get rid of domain information 
      int index = localhost.indexOf('.');
      if (index != -1) {
        localhost = localhost.substring(0, index);
      }
      
      // This is a plain substring test against the entry DN and is case-sensitive. For example,
      // local host "box1.example.com" becomes "box1" and the pattern ".*box1.*", which also
      // matches a DN naming "box10".
      String hostInfo = ".*"+ localhost + ".*";
      Pattern hostPattern = Pattern.compile(hostInfo);
      Matcher hostMatcher = hostPattern.matcher(entryDN);
      if(!hostMatcher.matches())
        return false;
      
      LDAPAttribute attr = entry.getAttribute(ATTR);
      if(attr == null)
        return false;

      String[] val = attr.getStringValueArray();
      if(val == null || val.length <= 0 || val[0] == null )
        return false;

      String installedLocation = val[0];
      // The entry is accepted only when a startconsole file exists under nsInstalledLocation on
      // this machine, not merely when the registry names a location.
      File startConsole = new File(installedLocation + File.separator + "startconsole");

      if(startConsole == null || !startConsole.exists())
        return false;

      Log.log("Sun Java(TM) System Administration Server found to be installed at " + installedLocation);
      getState().setServerRootDirectory(new File(installedLocation));
      return true;
    } catch ( LDAPException ldapEx ) {

      int code = ldapEx.getLDAPResultCode();
      if ( code == LDAPException.NO_SUCH_OBJECT )
        Log.log("No Sun Java(TM) System Administration Server found to be installed in the localhost for " + host);

      return false;
    }
    finally{
      WPSInstallLDAPOperations.closeConnection( ldc );
    }
  }

  /**
   * Check that the authenticated bind DN is an administrator.
   * Unless it is Directory Manager or in the Administrators group,
   * a dummy entry is added under the root suffix and then removed.
   * @return true if the bind dn is an administrator.
   */
  private boolean isValidAdministrator()
  {
    //  Is the bind DN Directory Manager or in the Admin Group?
    DN adminGrp = new DN("cn=Administrators, cn=config");
    String bindDN = getState().getConfigurationDirectoryAdminUserDn();
    // bindDN is not null-checked here. doDisplayComplete calls ldapConfig first, which rejects a
    // null or blank DN. The Directory Manager test is a whole-string comparison ignoring case, so
    // spacing variants of that DN fall through to the add probe.
    if ( bindDN.equalsIgnoreCase("cn=Directory Manager") ||
        new DN(bindDN).isDescendantOf(adminGrp) )
    {
      return true;
    }

    IdSyncState state = getState();
    String bindPassword = state.getConfigurationDirectoryAdminPassword();

    String host = state.getConfigurationDirectoryHost();
    Integer port = state.getConfigurationDirectoryPreferedPort();
    boolean secure = state.isConfigurationDirectorySecure();

    // send add request
    String dn = "o=dummy," + state.getConfigurationRootSuffix();
    // The probe entry sits directly under the root suffix. For example, suffix "dc=example,dc=com"
    // gives "o=dummy,dc=example,dc=com", which is why the later search uses SCOPE_ONE on the
    // suffix.
    boolean success = false;
    LDAPConnection ldc = null;
    try {
      ldc = WPSInstallLDAPOperations.getLDAPv3ConnectionToHost(
        host, port.intValue(), secure, bindDN, bindPassword );
      LDAPAttributeSet attrs = new LDAPAttributeSet();
      LDAPAttribute attr = new LDAPAttribute( "objectclass", "organization" );
      attrs.add(attr);
      attr = new LDAPAttribute("o", "dummy");
      attrs.add(attr);
      LDAPEntry entry = new LDAPEntry(dn,attrs);
      ldc.add(entry);
      success = true;

      // Check the entry can be found.
      LDAPSearchResults searchResult = ldc.search(state.getConfigurationRootSuffix(),
        LDAPv3.SCOPE_ONE, "o=dummy", null, false);
      if (searchResult != null && searchResult.hasMoreElements())
        return true;
    } catch ( LDAPException ldapEx ) {
      // Check to see if the  failure was due to the user
      // not having authorisation.
      if (ldapEx.getLDAPResultCode() == LDAPException.INSUFFICIENT_ACCESS_RIGHTS)
        return false;
      // any other failure is treated as an administrator
      return true;
    } finally{
      // success becomes true only after the add returns, so the cleanup delete only ever targets
      // an entry this method created. A return inside this finally block replaces the try block's
      // return value, so a delete refused with INSUFFICIENT_ACCESS_RIGHTS makes the method report
      // false even after the add and search succeeded.
      if (success) {
        // Clean up - attempt to delete the entry.
        try {
          ldc.delete(dn);

        } catch (LDAPException le) {
          if (le.getLDAPResultCode() == LDAPException.INSUFFICIENT_ACCESS_RIGHTS) {
            WPSInstallLDAPOperations.closeConnection( ldc );
            return false;
          }
        }
      }
      WPSInstallLDAPOperations.closeConnection( ldc );
    }
    // Reached when the add and the delete both succeed but the one-level search under the root
    // suffix finds no o=dummy child.
    return false;
  }
}
