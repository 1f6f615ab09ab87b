package com.sun.directory.wps.setup;

import com.sun.directory.wps.setup.cromal.ConfigurationRegistryFacade;
import com.sun.directory.wps.setup.util.AdminServerUtilities;
import com.sun.directory.wps.setup.util.FilteredInputDocument;
import com.sun.directory.wps.setup.util.LdapUtilities;
import com.sun.directory.wps.setup.util.LocalHostUtilities;
import com.sun.setup.util.wbResource;
import com.sun.wizards.awt.FlowLabel;
import com.sun.wizards.core.Route;
import com.sun.wizards.core.TTYDisplay;
import com.sun.wizards.core.WizardState;
import com.sun.wizards.core.WizardTreeManager;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.net.MalformedURLException;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import netscape.ldap.LDAPException;

/**
 * This is a panel responsible for collecting information for the
 * configuration or registration directory.  This directory will be used to
 * store information about sources and sinks.
 *
 */
public class ConfigurationDirectoryInfoPanel extends IdSyncInstallPanelBase
    implements ActionListener
{
    /**
     * When true, the secure-port checkbox is enabled and setGuiFromState restores the secure flag
     * from the state. When false, the checkbox is disabled and always left unselected.
     */
    public static final boolean ENABLE_SSL_FROM_INSTALLER = true;
    ////////////////////////////////////////////////////////////////////////////
    // Default constructors
    ////////////////////////////////////////////////////////////////////////////
    public ConfigurationDirectoryInfoPanel() {
        super();
    }
    public ConfigurationDirectoryInfoPanel( String nodeName, Route parent, WizardTreeManager treemanager ) {
        super( nodeName, parent, treemanager );
    }
    public ConfigurationDirectoryInfoPanel( WizardState state, String nodeName ) {
        super( state, nodeName );
    }
    
    /**
     * Runs before the panel is shown. It stores the local host name first, then the server root
     * and whether an admin server is installed. Only an IllegalAccessException with any other
     * cause than FileNotFoundException ends the install.
     */
    public void doBeginDisplay() {
        // Check if we can find the Admin Server config file
        // to get the location of the configuration directory
        // Set it in the State so that it is available in the GUI.
        //
        getState().setLocalHostName(ConfigurationRegistryFacade.getFQDN());

        try {
            File serverRoot = AdminServerUtilities.findLocalServerRoot();
            // On windows, the server root is derived from the admin server
            // installation found in the registry.
            // On other platforms, the local server root is used if found.
            if (!SetupLDAPAccessor.isWindows() && (serverRoot != null)) {
                getState().setServerRootDirectory(serverRoot);
            }   
            
            if (SetupLDAPAccessor.isWindows()) {
                File adminFile = AdminServerUtilities.adminServerInstallationFromRegistry();
                if ((adminFile != null) && adminFile.exists()) {
                    getState().setAdminServerInstalled(true);
                    // If the admin file has fewer than two parent levels, the NullPointerException
                    // is caught here and only logged, so the server root stays as it was.
                    try {
                        // The server root is two levels above the admin server file
                        File sRoot = adminFile.getParentFile().getParentFile();
                        
                        getState().setServerRootDirectory(sRoot);

                    } catch (Exception ex) {
                        Log.logException( "Couldn't find the serverRoot entry inside the administration server config file because ", ex );                    
                    }
                } else {
                    getState().setAdminServerInstalled(false);
                }
            } else {
                // set to false on non-windows (no admin server installed, can't choose)
                getState().setAdminServerInstalled(false);
            }
        } catch (IllegalAccessException e ) {
            Log.log("Could not open the product registry because " + e);
            // An IllegalAccessException aborts the try block before the Windows registry lookup
            // runs, so a FileNotFoundException cause repeats that lookup here.
            if (e.getCause() instanceof FileNotFoundException) {
                if (SetupLDAPAccessor.isWindows()) {
                    File adminFile = AdminServerUtilities.adminServerInstallationFromRegistry();
                    if ((adminFile != null) && adminFile.exists()) {
                        getState().setAdminServerInstalled(true);
                        try {
                            // Extract the install location of the admin server
                            File serverRoot = adminFile.getParentFile().getParentFile();
                            getState().setServerRootDirectory(serverRoot);
                        } catch (Exception ex) {
                            Log.logException( "Couldn't find the serverRoot entry inside the administration server config file because ", ex );                    
                        }

                    } else {
                        getState().setAdminServerInstalled(false);
                    }
                } else {
                    getState().setAdminServerInstalled(false);
                }
            } else {
                oneButton(getLabelString("-error-title"),
                          getLabelString("-non-root-install"),
                          getLabelString("-OK-button"));
                exit_access();
            }
        }
    }
    
    /**
     * Called once the user presses the "next" button.  This method should 
     * transfer the GUI input into the state information.
     *
     * @return Returns whether or not the next panel should be shown 
     */
    public boolean setStateFromGui() {
        // Host and port are stored separately so that if the user makes a
        // mistake and goes backwards, the typed values remain.
                
        IdSyncState state = getState();
        // The host is stored before the port is parsed, so a bad port returns false with the new
        // host already kept.
        state.setConfigurationDirectoryHost( tfHost.getText() );
        try {
            // The digits-only filter still lets through empty text and values too large for an
            // Integer; both raise NumberFormatException below. The 1..65535 range is checked
            // later, in checkLDAPUrlValidity.
            if (chkSecurePort.isSelected())
                state.setConfigurationDirectorySecurePort( new Integer( tfPort.getText() ) );
            else{
                // A plain port clears the secure port, while a secure port leaves the plain port
                // untouched.
                state.setConfigurationDirectoryPort( new Integer( tfPort.getText() ) );
                state.setConfigurationDirectorySecurePort( null );
            }
        }
        catch ( NumberFormatException nfe ) {
            oneButton(getLabelString("-error-title"),
                      getLabelString("-invalidport-warning"),
                      getLabelString("-OK-button"));
            
            return false; // always, since this is invalid
        }
        
        state.setConfigurationDirectoryUrl( LdapUtilities.createLdapUrlString(
                chkSecurePort.isSelected(), tfHost.getText(), tfPort.getText() ) );        
        // Null when the combo is empty, for example when no refresh has succeeded yet.
        Object o = cbPopulateRootSuf.getSelectedItem();
        if (o != null)
            state.setConfigurationRootSuffix( o.toString() );
        else {
            oneButton(getLabelString("-error-title"), getLabelString("-Gui-norootsuffix-warning"),
                      getLabelString("-OK-button"));
            return false;
        }
        
        return true; // changes were made.
    }
    
    
    /**
     * Creates the UI elements of the install panel: the header text and the
     * configuration directory panel.
     */
    public void doCreateUI() {
        getHeaderPanel().setText( getHeaderString( "-Gui-HeaderText" ) );
        
        add( createConfigurationDirectoryPanel( true ), BorderLayout.CENTER );
    }
    
    
    // GUI components for createConfigurationDirectoryPanel
    private JTextField           tfHost;
    private JTextField           tfPort;
    private JCheckBox            chkSecurePort;
    private JComboBox            cbPopulateRootSuf;
    private JButton              butRefresh;
    
    /**
     * A separate routine so that other panels may use this basic configuration
     * panel in the GUI.
     */
    protected JPanel createConfigurationDirectoryPanel( boolean includeInlineHelp) {
        JPanel topPanel = new JPanel(new GridBagLayout());
        
        // GridBagUtil.constrain takes x and y as the grid cell and then width and height. A width
        // of 0 is GridBagConstraints.REMAINDER, which ends the row, so each such component is
        // followed by y++ and x = 0.
        int y = 0; // lines are in this y
        int x = 0; // the current component in the line, by x coordinate
        
        //
        // Descriptive label
        //
        if (includeInlineHelp) {
            GridBagUtil.constrain( topPanel, new FlowLabel( getLabelString("-Gui-IntroText")),
                    x, y++, 0, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                    0, 0, 9, 0 );
            x = 0; // next
        }
        //
        // Host name
        //
        {
            JLabel lbl = new JLabel( getPropertyLabelString("-Gui-host") );
            GridBagUtil.constrain(topPanel, lbl, x++, y, 1, 1, 0.0, 0.0,  GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 10, 9, 0, 0 );
            
            tfHost = new JTextField();
            tfHost.setDocument( FilteredInputDocument.allowHostNamesAndIPAddressesOnly() );
            GridBagUtil.constrain( topPanel, tfHost, x, y++, 0, 1, 0.0, 0.0,  GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, 9, 6, 0, 9 );
            x = 0; // next
        } // end host name
        //
        // Port number
        //
        {
            GridBagUtil.constrain( topPanel, new JLabel(  getPropertyLabelString( "-Gui-port" ) ),
                    x++, y, 1, 1, 0.0, 0.0,  GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 10, 9, 0, 0 );
            
            tfPort = new JTextField();
            tfPort.setDocument( FilteredInputDocument.allowDigitsOnly() );
            GridBagUtil.constrain( topPanel, tfPort, x++, y, 1, 1, 0.0, 0.0,  GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, 9, 6, 0, 9 );
            // In addition, update the "refresh" button's local status so it's
            // only enabled if the user had both a host and a port number
            DocumentListener crdl = new DocumentListener () {
                /**
                 * Updates the refresh button whenever the host or port text changes
                 */
                public void insertUpdate(DocumentEvent e) {
                    // butRefresh is only created further down in this method, so edits made before
                    // then skip the update.
                    if (butRefresh != null)
                        butRefresh.setEnabled(canRefresh());
                }
                public void removeUpdate(DocumentEvent e) {
                    if (butRefresh != null)
                        butRefresh.setEnabled(canRefresh());
                }
                public void changedUpdate(DocumentEvent e) {
                    if (butRefresh != null)
                        butRefresh.setEnabled(canRefresh());
                }
            };
            // One listener serves both fields, because canRefresh needs both of them.
            tfHost.getDocument().addDocumentListener(crdl);
            tfPort.getDocument().addDocumentListener(crdl);
            
            chkSecurePort = new JCheckBox( getLabelString("-Gui-secure") );
            chkSecurePort.setEnabled(ENABLE_SSL_FROM_INSTALLER);
            GridBagUtil.constrain( topPanel, chkSecurePort, x, y++, 0, 1, 0.0, 0.0,  GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, 9, 6, 0, 9 );            
            x = 0; // next line
        } // end port number
        //
        // Root suffixes
        //
        {
            JLabel lbl = new JLabel(  getPropertyLabelString("-Gui-comboPopulateLabel") );
            GridBagUtil.constrain( topPanel, lbl, x++, y, 1, 1, 0.0, 0.0,  GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 19, 9, 0, 0 );
            
            cbPopulateRootSuf = new JComboBox();
            
            // A weightx of 1.0 gives the combo all the spare width. A height of 0 (REMAINDER)
            // makes it the last row in its column.
            GridBagUtil.constrain( topPanel, cbPopulateRootSuf, x++, y, 1, 0, 1.0, 0.0,  GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, 14, 6, 0, 0 );
            
            butRefresh = new JButton( getLabelString("-Gui-populateButton") );
            butRefresh.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    try {
                        // The button is only enabled for non-empty text, but a port too long for
                        // an Integer still fails here.
                        Integer port = new Integer(tfPort.getText());
                        populateSuffixes(tfHost.getText(),
                                port, chkSecurePort.isSelected());                        
                    } catch (LDAPException e1) {
                        Log.logException(e1);
                        oneButton(getLabelString("-error-title"),
                                getLabelString("-error-contacting-ds"),
                                getLabelString("-OK-button"));
                    } catch (NumberFormatException nfe) {
                        oneButton(getLabelString("-error-title"),
                                  getLabelString("-invalidport-warning"),
                                  getLabelString("-OK-button"));
                    }
                }
                
            });
            // A weighty of 1.0 on the last row takes the extra height, so the rows above stay at
            // the top.
            GridBagUtil.constrain( topPanel, butRefresh, x, y, 1, 1, 0.0, 1.0,  GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, 14, 6, 9, 9 );            
        }
        
        return topPanel;
    }
    
    
    /**
     * This allows the panel to display itself on the console for the command
     * line user.
     */
    public void consoleInteraction() {
                
        // Fills the product name into the URL prompt.
        Object[] msgArgs = { getProductName() } ;

        TTYDisplay.showNewline();
        wbResource.TTYShowText( getLabelString( "-Gui-HeaderText" ) );
        TTYDisplay.showNewline();
        wbResource.TTYShowText( getLabelString( "-Gui-IntroText" ) );
        
        String ldapUrl = getDefaultLdapURL();
        // Try to set the domain name that is certainly the OK one.
        try {
            // If the default URL cannot be parsed, only the domain guess is skipped.
            // consoleInteractionProcessLdapUrl reports the URL after the user confirms or edits
            // it.
            setDomainNameFromConfigurationDirectory(WPSInstallLDAPOperations.getHost(ldapUrl));
        } catch (MalformedURLException e) {
            Log.logException("The admin server gave a malformed url ["+ldapUrl+"]", e);
            // We'll let the next step below deal with that.
        }
        
        ldapUrl = TTYDisplay.queryValue(getLabelString("-Gui-urlLabel", msgArgs),
                ldapUrl, null).trim();
        
        if (hasBackButtonBeenPressed(ldapUrl, getTreeManager()))
            return;
        
        // Now process the url.
        consoleInteractionProcessLdapUrl(ldapUrl);
    }
    /**
     * @return the configuration directory URL from the state, or the one
     *         found through the admin server if no host is set yet
     */
    protected final String getDefaultLdapURL() {
        IdSyncState state = getState();
        File serverRoot = state.getServerRootDirectory();
        String host = state.getConfigurationDirectoryHost();
        Integer port = state.getConfigurationDirectoryPreferedPort();
        boolean secure = state.isConfigurationDirectorySecure();
        String ldapUrl;

        // With no host chosen yet, the URL comes from the admin server configuration under the
        // server root. Otherwise it is rebuilt from the state, using the preferred port and secure
        // flag.
        if (host == null)
            ldapUrl = AdminServerUtilities.findConfigurationDirectoryServerUrl( serverRoot );
        else
            ldapUrl = AdminServerUtilities.constructLdapUrl(host, port.toString(), secure);
        return ldapUrl;
    }
    /**
     * Stores the given URL in the state and lets the console user pick a
     * root suffix from the directory.
     * @param ldapUrl
     */
    protected void consoleInteractionProcessLdapUrl(String ldapUrl) {
        IdSyncState state = getState();
        String host = null;
        Integer port = null;
        boolean isSecure = false;
        
        try {
            host = WPSInstallLDAPOperations.getHost(ldapUrl);
            port = WPSInstallLDAPOperations.getPort(ldapUrl);
            isSecure = WPSInstallLDAPOperations.isSecure(ldapUrl);
            
        } catch (MalformedURLException e) {
            oneButton( getLabelString("-error-title"), getLabelString("-invalidLdapURL-warning"), getLabelString("-OK-button") );
            // Makes the next doDisplayComplete return false once, so the console prompt is asked
            // again.
            redoConsoleInteraction = true;
            return;
        }
        
        state.setConfigurationDirectoryUrl( ldapUrl);
        state.setConfigurationDirectoryHost( host );
        // Unlike setStateFromGui, the other port field is not cleared here.
        if (isSecure)
            state.setConfigurationDirectorySecurePort( port );
        else
            state.setConfigurationDirectoryPort( port );
        TTYDisplay.showNewline();
        TTYDisplay.setNavEnabled(true);
        String rootSuffix[] = null;
        try {
            rootSuffix = WPSInstallLDAPOperations.getRootSuffixes( host, port, isSecure );
            // No suffix is stored in this case. doDisplayComplete later rejects a null suffix.
            if (rootSuffix == null) return; // too bad
            
            String prompt = getLabelString("-list-of-suffixes");
            wbResource.TTYShowText( prompt );
            // One slot more than there are suffixes, for the back option. With 3 suffixes it
            // becomes {"1","2","3",back}. The loop leaves i at 4, so choiceNum[3] gets the back
            // option.
            String choiceNum[] = new String[rootSuffix.length + 1];
            int i = 1;
            
            for (i=1; i <= rootSuffix.length ; i++) {     
                wbResource.TTYShowText( i + ". " + rootSuffix[i-1] );
                choiceNum[i-1] = Integer.toString(i);
            }
            choiceNum[i-1] = TTYDisplay.backOption;
            
            // Defaults to "1". Input "2" selects rootSuffix[1].
            String sel = TTYDisplay.queryValue(getLabelString("-Gui-comboPopulateLabel"), choiceNum[0], choiceNum, null ).trim();
            
            if (sel != null && sel.equalsIgnoreCase(TTYDisplay.backOption)) {
                redoConsoleInteraction = true;
            } else {
                getState().setConfigurationRootSuffix( rootSuffix[ Integer.parseInt(sel) -1 ] );
            }
        }
        catch ( LDAPException ldape ) {
            oneButton(getLabelString("-error-title"),
                    getLabelString("-error-contacting-ds"),
                    getLabelString("-OK-button"));
            redoConsoleInteraction = true;
            return;
        }

    }
    /**
     * Try to use the configuration directory information as a possible name for
     * the domain if we don't already have one. 
     * @param configDirHostAndDomain
     */
    protected void setDomainNameFromConfigurationDirectory( String configDirHostAndDomain ) {
        // Splits at the first dot: "ds.example.com" gives host "ds" and domain "example.com". A
        // name without a dot leaves both empty, so nothing changes. The domain is only set when
        // none is known yet and the directory host is local. currentLocalHost is only used for
        // logging.
        if (configDirHostAndDomain == null) {
            Log.logDbg("Not updating the local host name because configDirHostAndDomain is null.");
            return;
        }
        String currentLocalHost = getState().getLocalHostNameWithoutDomain();
        String currentLocalDomain = getState().getLocalHostDomainName();
        String configRegHost = "";
        String configRegDomain = "";
        // See if we can extract a domain name from the host filled in
        // from the registration directory.  May be bogus.
        int dotIndex = configDirHostAndDomain.indexOf(".");
        if (dotIndex >= 0) {
            configRegDomain = configDirHostAndDomain.substring(dotIndex+1);
            configRegHost = configDirHostAndDomain.substring(0, dotIndex);
        }
        if (  ((currentLocalDomain== null) || (currentLocalDomain.length() == 0))
                && (configRegDomain != null) && (configRegDomain.length() > 0)) 
        {
            if (LocalHostUtilities.isHostLocal(configRegHost, configRegDomain)) {
                Log.logDbg("Setting the local host domain name to the configuration directory domain name,"+
                        " since they are the same or aliases: "+configRegDomain);
                getState().setLocalHostDomainName(configRegDomain);
            }
        }
        Log.logDbg("\n\tconfigDirHostAndDomain="+configDirHostAndDomain+
                "\n\tcurrentLocalHost="+currentLocalHost+
                "\n\tcurrentLocalDomain="+currentLocalDomain+
                "\n\tconfigRegHost="+configRegHost +
                "\n\tconfigRegDomain="+configRegDomain +
                "\n\tgetState().getLocalHostNameWithoutDomain()="+getState().getLocalHostNameWithoutDomain() +
                "\n\tgetState().getLocalHostDomainName()="+getState().getLocalHostDomainName());
    }
    
    /**
     * Simply sets the GUI to reflect the state, as in all changes in the state
     * information are immediately reflected in the GUI.
     */
    public void setGuiFromState() {
        // With no host in the state, host, port and secure come from the admin server URL. If that
        // URL is malformed, the values are kept as read from the state.
        String host = getState().getConfigurationDirectoryHost();
        Integer port = getState().getConfigurationDirectoryPreferedPort();
        boolean secure = getState().isConfigurationDirectorySecure();
        if (host == null) {
             // Check if we can find the Admin Server config file
             // to get the location of the configuration directory
            File serverRoot = getState().getServerRootDirectory();
            String ldapUrl = AdminServerUtilities.findConfigurationDirectoryServerUrl( serverRoot );
            
            try {
                host = WPSInstallLDAPOperations.getHost(ldapUrl);
                port = WPSInstallLDAPOperations.getPort(ldapUrl);
                secure = WPSInstallLDAPOperations.isSecure(ldapUrl);
            } catch (MalformedURLException e) {
                Log.logException(e);
            }
        }
        
        // Try to set the domain name that is certainly the OK one.
        setDomainNameFromConfigurationDirectory(host);
        
        if (host != null)
            tfHost.setText( host );
        // Falls back to port 389 when neither the state nor the URL gives a port.
        if (port == null) // sanity check
            port = new Integer("389");
        tfPort.setText( port.toString() );
        
        chkSecurePort.setSelected(ENABLE_SSL_FROM_INSTALLER?secure:false);
        
        // Contacts the directory each time the panel is shown. A failure is only logged and leaves
        // the combo as it was.
        try {
            populateSuffixes( host, port, secure );
        }
        catch ( LDAPException ldape ) {
            Log.logException(ldape);
        }

        boolean b = canRefresh();
        butRefresh.setEnabled( b );
        // A suffix missing from a non-editable combo is not selected, so an earlier choice shows
        // only if the refreshed list still holds it.
        String suffix = getState().getConfigurationRootSuffix();
        if (suffix != null)
            cbPopulateRootSuf.setSelectedItem( suffix );
    }
    
    /**
     * Set by the console path to make doDisplayComplete fail once and reset it.
     */
    private boolean redoConsoleInteraction = false;
    
    /**
     * This method will be called just before the panel finishes, but after
     * the state has been transferred from the graphical or console elements 
     * to the state
     */
    public boolean doDisplayComplete() {
      // Checks run in this order: the redo flag, a qualified host, a chosen suffix, the URL (see
      // checkLDAPUrlValidity), then whether the suffix entry exists. Each failure shows its own
      // message.
      boolean ok = false;
      if (redoConsoleInteraction) {
          redoConsoleInteraction = false;
          return false;
      }
      // This is a flawed test: at least they provide a host, but it's not worth
      // much as we really need to try to connect to the host and check all the
      // rest of the info, e.g., port + suffix
      //
      String host = getState().getConfigurationDirectoryHost();
      // Uses the isHostQualified of UninstallConfigurationDirectoryInfoPanel. checkLDAPUrlValidity
      // uses the one in this class.
      if (!UninstallConfigurationDirectoryInfoPanel.isHostQualified(host)) {
          oneButton(getLabelString("-error-title"),
                  getLabelString("-invalidhost-warning"),
                  getLabelString("-OK-button"));
          return false;
      }
      String suffix = getState().getConfigurationRootSuffix();
      if (suffix == null) {
          oneButton(getLabelString("-error-title"), getLabelString("-Gui-norootsuffix-warning"),
                    getLabelString("-OK-button"));
          return false;
      }
      
      String ldapUrl = getState().getConfigurationDirectoryUrl();
      
      try {
      	Log.log("Will connect to the configuration directory using the URL, " + ldapUrl + ".");
        // LDAPException from this check or from the entry lookup goes to the catch below.
        if (!checkLDAPUrlValidity(ldapUrl))
            return ok;
        
        String parentDN = suffix;
        
        ok = LdapUtilities.checkExistenceOfEntry(ldapUrl, parentDN);
                
        if (ok) {
            // we can continue, we found the suffix
            return ok;
        }
        
        int retCode = twoButtons(getLabelString("-error-title"),
                getLabelString("-root-object-not-present", new String[] {parentDN}),
                getLabelString("-continue-button"), getLabelString("-exit-button"));
        // Return codes 1 and -1 keep the user on the panel. Any other code calls
        // exit_nothing_to_do.
        if (retCode != 1 &&
                retCode != -1) {
            exit_nothing_to_do();
            return ok;
        } else
            return false;
      }
      catch ( LDAPException e ) {
          Log.logException(e);
          ok = false;
          oneButton(getLabelString("-error-title"),
                  getLabelString("-error-contacting-ds"),
                  getLabelString("-OK-button"));
          return ok;
      }
    }
    /**
     * Checks the host and port of the URL and that it points to a Sun
     * directory server.
     * @param ldapUrl
     * @return true if the URL can be used
     * @throws LDAPException
     */
    private boolean checkLDAPUrlValidity(String ldapUrl)
            throws LDAPException {
        // Checks run in this order: host parse, port parse, port in 1..65535, qualified host, then
        // a live query that the server is a Sun directory server. The first failure shows a
        // message and returns false.
        Integer iPort;
        String host = null;
        try {
            host = WPSInstallLDAPOperations.getHost(ldapUrl);
            iPort = null;
           
        } catch (MalformedURLException e) {
            Log.logException(e);
            oneButton(getLabelString("-error-title"), getLabelString("-invalidLdapURL-warning"), getLabelString("-OK-button"));
            return false;
        }
        
        try {
            iPort = WPSInstallLDAPOperations.getPort( ldapUrl );
        } catch (MalformedURLException e) {
            Log.logException(e);
            oneButton(getLabelString("-error-title"),
                      getLabelString("-noportspecified-warning"), getLabelString("-OK-button"));
            return false;
        }
        
        int port = iPort.intValue();
        if (!((port > 0) && (port <=65535)))  {
            oneButton(getLabelString("-error-title"), getLabelString("-invalidport-warning"), getLabelString("-OK-button"));
            return false;
        }
        if (!isHostQualified(host))
        {
            oneButton(getLabelString("-error-title"),
                    getLabelString("-invalidhost-warning"),
                    getLabelString("-OK-button"));
            return false;
        }
        // More validation could be performed, such as ensuring that the user
        // has credentials to read from the base suffix.
        //
        // We'll only check that the DN exists during the doDisplayComplete result
        //
        if (!LdapUtilities.isSunDirectoryServer(host, port, WPSInstallLDAPOperations.isSecure(ldapUrl))) {
            oneButton(getLabelString("-error-title"), getLabelString("-invalidDS-warning"), getLabelString("-OK-button"));
            return false;
        }
        return true;
    }
    /**
    *
    * @param hostName to check for fully qualified property
    * @return false if no fully qualified name was found
    */
    public static boolean isHostQualified(final String hostName) 
    {
    	if(( hostName == null ) || ( hostName.trim().length() == 0 ))
    	{
    		Log.logDbg("Hostname " + hostName + " is not fully qualified");
    		return false;
    	}
    	
        int index = hostName.indexOf("."); 
        if(index <= 0) // not found or only "."
        {
        	Log.logDbg("Hostname " + hostName + " is not fully qualified");
        	return false; // no domain attached!
        }
        
        String domainName = hostName.substring(index + 1); // host.domain.com -> domain.com
        
        if((domainName == null) || (domainName.trim().length() == 0) )// domain name is empty or blank
        {
        	Log.logDbg("Hostname " + hostName + " is not fully qualified");
        	return false;
        }
        
    	Log.logDbg("Hostname " + hostName + " is fully qualified");
    	
        return true;
    }
    
    /**
     * Reads from a new host and new port to populate the root suffixes.
     */
    private void populateSuffixes( String host, Integer port, boolean secure )
            throws LDAPException {
        String[] suffixes = null;
            suffixes = WPSInstallLDAPOperations.getRootSuffixes( host, port, secure );
        
        // Cleared only after the fetch succeeds; an LDAPException leaves the old items in place.
        cbPopulateRootSuf.removeAllItems();
        
        if (suffixes != null) { // protect in case of problems
            for (int i=0; i<suffixes.length; i++)
                cbPopulateRootSuf.addItem( suffixes[i] );
        }
        Log.logVerboseDbg("Root suffixes contains "+ cbPopulateRootSuf);
    }
    
    
    /*
     *
     * @return true if the refresh button should be enabled
     */
    private boolean canRefresh() {
        // Only checks that both fields are non-empty; the values are not validated.
        String host = tfHost.getText();
        String port = tfPort.getText();
        return  ((host != null) && (host.length() > 0)
                && (port != null) && (port.length() >0));
    }
    
}
