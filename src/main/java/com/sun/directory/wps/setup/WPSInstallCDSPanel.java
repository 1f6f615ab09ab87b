/*
 * Runs one wizard step that, once shown, sets up the configuration directory tree and then
 * installs the Administration Server, with both a GUI and a console form. doBeginDisplay turns off
 * Next and starts a background thread that calls uploadSchema and then installAdminServer. Both
 * methods copy values from the wizard state into one shared WPSInstallCDSTasks object before
 * asking it to do the work. installAdminServer first resets the admin user's password over LDAP.
 * After a successful install it reads the server group, machine name and management domain from
 * the server root and stores them back in the state. The console path only collects the
 * configuration directory bind DN and password.
 */
package com.sun.directory.wps.setup;

import com.sun.directory.wps.registry.util.RegistryFacadeException;
import com.sun.directory.wps.setup.util.AdminServerUtilities;
import com.sun.directory.wps.setup.util.LdapUtilities;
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

import javax.swing.JLabel;
import javax.swing.JPanel;

import netscape.ldap.LDAPAttribute;
import netscape.ldap.LDAPConnection;
import netscape.ldap.LDAPException;
import netscape.ldap.LDAPModification;
import netscape.ldap.LDAPModificationSet;

/**
 * This class provides the graphical and console interfaces for  entering configurable
 * information that will update the DIT with idsync specific information
 */
public class WPSInstallCDSPanel extends IdSyncInstallPanelBase {

    
    /**
     * Status label for the tree upload row. It is created in doCreateUI, so uploadSchema needs the
     * UI built first or this is still null.
     */
    private JLabel uploadStatus = null;
    /**
     * Status label for the Administration Server row, also created in doCreateUI.
     * installAdminServer sets it to progress, then to OK or error.
     */
    private JLabel installAdmin      = null;

    /**
     * Line below both status rows that shows the success message once the install returns a good
     * code.
     */
    private FlowLabel nextStep       = new FlowLabel();

    /**
     * Tree manager taken when the field is initialised. It is used to turn the Next button off in
     * doBeginDisplay and back on after the install.
     */
    private WizardTreeManager wt     = getTreeManager();
    /**
     * Task object shared by uploadSchema and installAdminServer. Each method sets its own inputs
     * on it before calling it, so values set by the first call are still present during the
     * second.
     */
    private WPSInstallCDSTasks obj   = new  WPSInstallCDSTasks();

    /**
     * The GUI has no input fields, so nothing is copied into the state and the panel always
     * accepts.
     */
    public boolean setStateFromGui() {
        return true ;
    }
    
    public void setGuiFromState() {}

    /**
     * Always reports the display as complete. The real work runs on the thread started in
     * doBeginDisplay.
     */
    public boolean doDisplayComplete() {
        return true ;
    }

    /**
     * Copies the configuration directory host, port, domain, instance, install path and bind
     * credentials into the task object. It then creates the configuration directory tree and
     * replaces templates, in that order. A RegistryFacadeException shows the error label and
     * dialog and calls exit_task_failure.
     */
    public void uploadSchema() {
        
        // The host is cut at its first dot, so "host1.sub.domain" becomes "host1". A name without
        // a dot, or a null one, passes through unchanged.
        String configHost = getState().getConfigurationDirectoryHost();
        // keep only the short host name
        if (configHost != null && configHost.indexOf('.') >= 0)
            configHost = configHost.substring( 0 , configHost.indexOf('.'));
        obj.setConfigDirHost( configHost );
        obj.setConfigPort( getState().getConfigurationDirectoryPort() );
        obj.setDomainName( getState().getLocalHostDomainName() );
        obj.setInstanceName( getState().getDSEEInstanceName() ) ;
        obj.setServerRoot( getState().getDSInstallationPath() );
        obj.setBindDN( getState().getConfigurationDirectoryAdminUserDn() );
        obj.setBindPwd( getState().getConfigurationDirectoryAdminPassword() );
        obj.setPm( getPathManager() );
        
        try {
            obj.createCdsDIT();
            obj.replaceTemplates();
        }catch (RegistryFacadeException e) {
            uploadStatus.setText(getHeaderString("-cds-error"));
            Log.logException("Exception while uploading the o=netscapeRoot schema", e);
            oneButton( getLabelString("-error-title"),
                       getLabelString("-cds-operation-failed"),
                       getLabelString("-OK-button"));
            exit_task_failure();
        }
        uploadStatus.setText(getLabelString("-cds-ok"));
    }


    /**
     * Returns true only when the password change, the install and the group lookup all succeed. On
     * success the last result also decides whether Next is enabled. If the password change fails
     * it returns false at once, leaves the label at progress and shows no dialog.
     */
    public boolean installAdminServer() {
        // Stays -1 only when installAdmServer throws, and that path returns before the code check.
        int retCode = -1;

        installAdmin.setText(getLabelString("-Gui-progress"));

        // The admin user's password in the configuration directory is replaced before the install,
        // so the install runs with the password taken from the state.
        if ( !changeAdminPassword() ) {
            return false;
        }
        
        obj.setConfigUrl( getState().getConfigurationDirectoryUrl() );
        obj.setLocalHost( getState().getLocalFullyQualifiedHostName() );
        obj.setLocalServerRoot( getState().getServerRootDirectory().getAbsolutePath() );
        obj.setAdminPort( getState().getAdminServerPort() );
        obj.setAdminPassword( getState().getAdminServerPassword() );
        
        try {
            retCode = obj.installAdmServer();
        }catch (RegistryFacadeException e) {
            Log.logException( "Installation of Administration Server failed", e );
            installAdmin.setText(getLabelString("-cds-error"));
            oneButton( getLabelString("-error-title"),
                       getLabelString("-cds-operation-failed"),
                       getLabelString("-OK-button"));
            exit_task_failure();
            return false;
        }        
        // Codes 0 and 1 both count as success. Any other code shows the failure dialog and ends
        // the task.
        if ( ( retCode == 0 ) || ( retCode == 1 ) ) {
            installAdmin.setText(getLabelString("-cds-ok"));
            
            nextStep.setText(getLabelString("-cds-operation-success"));
            // Next is enabled only if the server group, machine name and domain could all be read
            // and stored.
            boolean groupInfoSet = setServerGroupInfo();
            wt.setButtonEnabled("next", groupInfoSet);
            return groupInfoSet;
        } else {
            oneButton( getLabelString("-error-title"),
                       getLabelString("-cds-operation-failed"),
                       getLabelString("-OK-button"));
            exit_task_failure();
            return false;
        }
    }

    
    /**
     * Reads the fully qualified machine name and management domain, then the server group name,
     * from files under the server root. Each missing value shows its own dialog and returns false
     * before the state is changed. Once all three are present it checks that the group entry
     * exists in the configuration directory, then stores the trimmed machine name, the group and
     * the domain in the state and returns true.
     */
    private boolean setServerGroupInfo() {
        WizardTreeManager manager = getTreeManager();
        
        // Now get the fully qualified machine name, machine name and the management domain name

        File serverRoot = getState().getServerRootDirectory();

        // Element 0 holds the machine name and element 1 the domain. A null array and a null
        // element are checked separately, so each case gets its own message.
        String[] sieEntry = AdminServerUtilities.getFQMachineName( serverRoot );
        // array of length two
        // element 0 : fully qualified machine name
        // element 1 : management domain name

        if ( sieEntry == null ) {
            IdSyncInstallPanelBase.oneButton( manager,
                      getLabelString("-error-title"),
                      getLabelString( "-fqdn-not-found" ),
                      getLabelString("-OK-button") );
            return false;
        }

        String fqMachineName = sieEntry[ 0 ];
        if ( fqMachineName == null ) {
            IdSyncInstallPanelBase.oneButton(
                manager,
                getLabelString("-error-title"),
                getLabelString("-machinename-not-found"),
                getLabelString("-OK-button") );
            return false;
        }
        
        String managementDomain = sieEntry[ 1 ];       
        if ( managementDomain == null ) {
            IdSyncInstallPanelBase.oneButton(
                manager,
                getLabelString("-error-title"),
                getLabelString("-domain-not-found"),
                getLabelString("-OK-button") );
            return false;
        }


         // The group name is read only after both machine values are known. Its lookup failure is
         // reported the same way.
         String serverGroup = AdminServerUtilities.getServerGroupName( serverRoot );

         if ( serverGroup == null ) {
             IdSyncInstallPanelBase.oneButton(
                 manager,
                 getLabelString("-error-title"),
                 getLabelString("-servergroup-not-found"),
                 getLabelString("-OK-button") );
             return false;
         }
            
         try {
             // For example, group "G", machine "h.dom" and domain "dom" give
             // "cn=G,cn=h.dom,ou=dom,o=netscaperoot".
             String serverGroupDn = 
                 new StringBuffer()
                    .append("cn=")
                    .append(serverGroup)
                    .append(",cn=")
                    .append(fqMachineName)
                    .append(",ou=")
                    .append(managementDomain)
                    .append(",o=netscaperoot").toString();

             // The URL is built from the preferred port and the secure flag, while the connections
             // elsewhere in the panel use getConfigurationDirectoryPort.
             String configDirURLFromState =  
                 AdminServerUtilities.constructLdapUrl(
                     getState().getConfigurationDirectoryHost(), 
                     getState().getConfigurationDirectoryPreferedPort().toString(), 
                     getState().isConfigurationDirectorySecure());

             // A missing entry only shows a dialog that names the DN. Execution then falls through
             // to the state updates below and returns true.
             if ( ! LdapUtilities.checkExistenceOfEntry( configDirURLFromState, serverGroupDn ) ) {
                 IdSyncInstallPanelBase.oneButton(
                     manager,
                     getLabelString("-error-title"),
                     getLabelString("-servergroup-not-found", new String[] {serverGroupDn}),
                     getLabelString("-OK-button") );
             }             
         } catch (LDAPException e ) {
             // An LDAP error from the existence check is only logged, and the method carries on to
             // store the values.
             Log.logException( e );
         }
        
         getState().setServerGroup( serverGroup );
         getState().setLocalHostName( fqMachineName.trim() );
         getState().setManagementDomainName( managementDomain );

         return true;
    }
    /**
     * Binds to the configuration directory as the configuration admin and replaces userPassword on
     * the entry named by getAdminServerUserId with the Administration Server password. The finally
     * block passes the connection to closeConnection whether or not the bind or modify throws,
     * including when the bind failed and the connection is null. Any LDAPException is logged and
     * gives false.
     */
    private boolean changeAdminPassword() {
        LDAPConnection ldc = null;
        try {

            ldc = WPSInstallLDAPOperations.getLDAPv3ConnectionToHost(
                getState().getConfigurationDirectoryHost(),
                getState().getConfigurationDirectoryPort().intValue(), 
                getState().isConfigurationDirectorySecure(), 
                getState().getConfigurationDirectoryAdminUserDn(), 
                getState().getConfigurationDirectoryAdminPassword());

            LDAPModificationSet mSet = new LDAPModificationSet();

            mSet.add( LDAPModification.REPLACE,
                      new LDAPAttribute( "userPassword", 
                                         getState().getAdminServerPassword() ) );
            ldc.modify( getState().getAdminServerUserId(), mSet );
        } catch( LDAPException ldapEx ) {
            Log.logException( ldapEx );
            return false;
        } finally {
            WPSInstallLDAPOperations.closeConnection(ldc);
        }
        return true;
    }

    /**
     * Lays out the rows in a GridBagLayout. The intro is on row 0, the upload label and
     * uploadStatus on row 1, the install label and installAdmin on row 3, and nextStep on row 4.
     * The y increments after the upload row and before the install row leave row 2 empty.
     */
    public void doCreateUI() {
        
        getHeaderPanel().setText(getHeaderString("-Gui-HeaderText"));
        
        JPanel topPanel = new JPanel(new GridBagLayout());

        int x=0; int y=0;

        GridBagUtil.constrain(topPanel, 
                      new FlowLabel(getLabelString("-Gui-IntroText")), 
                      x, 
                      y++, 
                      1, 
                      1, 
                      0.0, 
                      0.0,
                      GridBagConstraints.NORTHWEST, 
                      GridBagConstraints.BOTH, 
                      0, 0, 
                      9, 
                      0);
        
        x = 0;
        GridBagUtil.constrain(topPanel, 
                              new FlowLabel(getLabelString("-Gui-cds-upload")), 
                              x++, 
                              y, 
                              1, 
                              1, 
                              0.0, 
                              0.0,
                              GridBagConstraints.NORTHWEST, 
                              GridBagConstraints.BOTH, 
                              0, 0, 
                              9, 
                              0);        
        // Starts out showing the progress text. uploadSchema later replaces it with OK or an
        // error.
        uploadStatus  = new JLabel(getLabelString("-Gui-progress"));

        GridBagUtil.constrain(topPanel, 
                              uploadStatus, 
                              x, 
                              y++, 
                              5, 
                              1, 
                              0.0, 
                              0.0,
                              GridBagConstraints.NORTHWEST, 
                              GridBagConstraints.HORIZONTAL, 
                              9, 6, 
                              0, 
                              9);

        x = 0; y++;
        GridBagUtil.constrain(topPanel, 
                              new FlowLabel(getLabelString("-Gui-cds-install")), 
                              x, 
                              y, 
                              1, 
                              1, 
                              0.0, 
                              0.0,
                              GridBagConstraints.NORTHWEST, 
                              GridBagConstraints.BOTH, 
                              0, 0, 
                              9, 
                              0);
        // Starts empty. installAdminServer fills it in when it begins.
        installAdmin       = new JLabel();

        GridBagUtil.constrain(topPanel, 
                              installAdmin, 
                              ++x, 
                              y, 
                              5, 
                              1, 
                              0.0, 
                              0.0,
                              GridBagConstraints.NORTHWEST, 
                              GridBagConstraints.NONE, 
                              10, 9, 
                              0, 
                              0);
        
        x = 0; y++;
        GridBagUtil.constrain(topPanel, 
                              nextStep, 
                              x, 
                              y, 
                              1, 
                              1, 
                              0.0, 
                              0.0,
                              GridBagConstraints.NORTHWEST, 
                              GridBagConstraints.BOTH, 
                              0, 0, 
                              9, 
                              0);

        

        add(topPanel,BorderLayout.CENTER);

    }

    public WPSInstallCDSPanel() {}

    public WPSInstallCDSPanel(WizardState wizardState, String name ) {
        super(wizardState, name);
    }

    public WPSInstallCDSPanel(String name,
                                  Route route,
                                  WizardTreeManager wizardManager) {
        super(name, route, wizardManager);
    }
    
    /**
     * The panel is shown only when this is a core install with no Administration Server installed
     * yet, and the base class does not skip it. Every other combination leaves ret true, so the
     * panel is skipped.
     */
    public boolean skip() {
        boolean ret = true;
        
        if ( getState().isCoreInstall() ) {
            if ( !getState().isAdminServerInstalled() ) {
                ret = false;
            }
        }
        return super.skip() || ret; 
    }

    /**
     * No Back button is offered, so the user cannot leave while the background install runs.
     */
    public int getButtonMask() {
        return (NEXT_BUTTON | HELP_BUTTON);
    }
    
    /**
     * Next is turned off before the thread starts. Only the success path of installAdminServer
     * turns it back on. The two tasks run in sequence on one thread, and repaint follows so the
     * updated labels are drawn.
     */
    public void doBeginDisplay() {
        wt.setButtonEnabled("next", false);
        new Thread(new Runnable() {
            public void run() {
                uploadSchema();
                installAdminServer();
                repaint();
            }
        }).start();
    }


    /**
     * Shows the header and intro text, then asks for the configuration directory bind DN and
     * password. It stores each one in the state as it is entered. If either answer is the back
     * command, it returns at once, so a later value is never stored.
     */
    public void consoleInteraction() {

        // The product name fills the placeholder in the bind DN prompt.
        Object msgArgs[] = { getProductName() };
        
        TTYDisplay.showNewline();
        wbResource.TTYShowText(getLabelString("-Gui-HeaderText"));

        TTYDisplay.showNewline();
        wbResource.TTYShowText(getLabelString("-Gui-IntroText"));

        String bindDN = TTYDisplay.queryValue(
            getLabelString("-Gui-bindLabel", msgArgs),
            getLabelString("-Gui-bindText"),
            null );
        
        if ( hasBackButtonBeenPressed( bindDN, getTreeManager() ) )
            return;

        getState().setConfigurationDirectoryAdminUserName( bindDN );

        // get the configuration directory password from the user
        String bindPassword = ttyQueryPassword( "-Gui-passwordLabel" );
        if ( hasBackButtonBeenPressed( bindPassword, getTreeManager() ) )
            return;

        getState().setConfigurationDirectoryAdminPassword( bindPassword );
        
        TTYDisplay.showNewline();

        // Navigation is turned back on only when both values have been entered.
        TTYDisplay.setNavEnabled(true);
    }

}
