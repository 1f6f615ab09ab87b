package com.sun.directory.wps.setup.util;

import com.sun.directory.wps.config.MQParams;
import com.sun.directory.wps.config.mq.BasicMQParams;
import com.sun.directory.wps.error.ErrorID;
import com.sun.directory.wps.error.WPSyncException;
import com.sun.directory.wps.mq.MQClient;
import com.sun.directory.wps.mq.MQClientException;
import com.sun.directory.wps.setup.Log;
import com.sun.directory.wps.setup.SetupLDAPAccessor;
import com.sun.directory.wps.setup.WPSInstallConstants;
import com.sun.directory.wps.setup.WPSInstallTokenReplacer;
import com.sun.directory.wps.setup.WPSPostInstall;
import com.sun.directory.wps.setup.cromal.ConfigurationRegistryFacade;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Utilities to access Message Queue with commands from within the install, including managing the Message
  * Queue broker.
  */

public class MqInstallationUtilities
{
    public interface ProcessEnvironment
    {
        public String executeCommand ( String command, boolean overrideLocale )
            throws Exception;

        public String executeCommand ( String[] command, boolean overrideLocale )
            throws Exception;
    }

    // Self-signed Message Queue certificate distinguished name
    private static final String MQ_CERT_DN =
        "CN=ISW Self-Signed Example System MQ Cert, " +
        "OU=Example Unit, " +
        "O=Example Corp, " +
        "L=Example City, " +
        "ST=EX, " +
        "C=US";

    // Number of days for Message Queue certificates to remain valid
    private static final int DEFAULT_MQ_CERT_VALIDITY_DAYS = 3650;

    private ProcessEnvironment m_processEnvironment = null;

    private static MqInstallationUtilities m_singletonInstance = null;

    // Text in the imqsvcadmin query output which indicates
    // the broker service is installed
    private static final String MQ_WINDOWS_SERVICE_STATUS_STRING = "Broker is installed.";

    private static final String SOLARIS_SUNW_PRODVERS_VERSION_REGEX = ".*'(.*)'.*";

    // Fields concerning /etc/imq/imqbrokerd.conf
    private static String BROKERD_CONF_COMMENTED_LINE_PREFIX = "#";
    private static String BROKERD_CONF_AUTOSTART_SUBSTR = "AUTOSTART";
    /**
     * Length of "AUTOSTART=". It assumes the key starts the line and has no spaces around the "=".
     */
    private static int BROKERD_CONF_AUTOSTART_TYPE_OFFSET = 10;
    private static final String[] MQ_ETC_AUTO_START_YES_VALUES =
        {"YES", "Yes", "yes", "Y", "y"};

    // milliseconds
    private static final long TIME_TO_WAIT_BETWEEN_BROKER_CHECKS_MS = 2000;
    private static final long TIME_TO_WAIT_FOR_BROKER_TO_START_MS = 120000;
    private static final long TIME_TO_WAIT_AFTER_BROKER_HAS_STARTED_MS = 30000;
    private static final long TIME_TO_WAIT_FOR_BROKER_TO_STOP_MS = 120000;
    private static final long TIME_TO_WAIT_AFTER_BROKER_HAS_STOPPED_MS = 20000;

    private static final String DEFAULT_MQ_ADMIN_USER = "admin";
    private static final String DEFAULT_MQ_ADMIN_USER_PASSWORD = "admin";

    /**
     * A relative path, resolved against the process working directory rather than the Message
     * Queue install.
     */
    private static final String IMQ_INPUT_FILE = "./imqconfig.template";
    private static final String SSL_STRING = "-DimqConnectionType=TLS";

    /**
     * Needs exactly two spaces after "Version:" and two before "(Build". The dot does not cross
     * line ends, so the match stays on one line. The 8 and 6 character offsets in
     * getMQBrokerVersionOnGeneric depend on the literal "Version:" and "(Build" here, so change
     * them together.
     */
    private static final String MQ_VERSION_REGEX = "Version:  .*  \\(Build";

    // MQ windows service name pattern
    private static final String MQ_WIN_SERVICE_NAME_REGEX = "MQ.*_Broker";

    private MqInstallationUtilities ( ProcessEnvironment pe )
    {
        m_processEnvironment = pe;
    }

    private static Properties loadPropertiesFile
        (
            File f )
        throws IOException
    {
        FileInputStream fis = new FileInputStream ( f );
        Properties props = new Properties ( );
        props.load ( fis );
        fis.close ( );

        Log.logDbg ( "Loaded properties file from " +
                     FileUtils.getAbsolutePathSafely ( f ) );

        Log.logVerboseDbg ( "Properties = " + props );

        return props;
    }


    /** Constructs an exception from a resource bundle key.
      * @return the exception
      */
    private static MqInstallationException constructAndLogException
        (
            String resourceBundleKey )
    {
        return constructAndLogException ( resourceBundleKey,
                                          new String[0],
                                          null );
    }


    /** Constructs an exception from a resource bundle key, adding
      * a SINGLE substitution argument.
      * @param resourceBundleKey the resource bundle key to be used in constructing the exception
      * @param arg the SINGLE substitution argument used in constructing the exception
      * @return the exception
      */
    private static MqInstallationException constructAndLogException
        (
            String resourceBundleKey,
            String arg )
    {
        return constructAndLogException ( resourceBundleKey,
                                          arg,
                                          null );
    }


    /** Constructs an exception from a resource bundle key, adding
      * a SINGLE substitution argument and a causal throwable.
      * @param resourceBundleKey the resource bundle key to be used in constructing and logging the exception
      * @param arg the SINGLE substitution argument used in constructing the exception
      * @param cause the underlying cause for this exception
      * @return the exception
      */
    private static MqInstallationException constructAndLogException
        (
            String resourceBundleKey,
            String arg,
            Throwable cause )
    {
        return constructAndLogException ( resourceBundleKey,
                                          new String[]{arg},
                                          cause );
    }


    /** Constructs an exception from a resource bundle key, adding zero
      * or more substitution arguments.
      * @param resourceBundleKey the resource bundle key to be used in constructing the exception
      * @param args the substitution arguments used in constructing the exception
      * @return the exception
      */
    private static MqInstallationException constructAndLogException
        (
            String resourceBundleKey,
            String[] args )
    {
        return constructAndLogException ( resourceBundleKey,
                                          args,
                                          null );
    }


    /** Constructs an exception for a generic Throwable cause.
      * @param cause the underlying cause
      * @return the exception
      */
    private static MqInstallationException constructAndLogException
        (
            Throwable cause )
    {
        return constructAndLogException ( "SetupLDAP-mq-failed-generic-with-cause",
                                          Log.getExceptionString( cause ),
                                          cause );
    }


    /** Constructs an exception from a resource bundle key, adding zero
      * or more substitution arguments and a causal throwable.
      * @param resourceBundleKey the resource bundle key to be used in constructing the exception
      * @param args zero or more substitution arguments used in constructing the exception
      * @param cause the underlying cause for this exception
      * @return the exception
      */
    private static MqInstallationException constructAndLogException
        (
            String resourceBundleKey,
            String[] args,
            Throwable cause )
    {
        // Try to post this message with the actual error description,
        // but if there is any error, just
        // post a generic message.
        String errorMsg = null;
        String consultLogsMsg = null;
        try
        {
            // Lookup failures never escape. A missing or empty message falls back to the generic
            // unknown-error text. Any throwable in the lookup is replaced by fixed English text.
            errorMsg = WPSPostInstall.getResourceString ( resourceBundleKey, args );

            // Use generic message as a backup
            if (  ( errorMsg == null ) ||
                  ( "".equals ( errorMsg ) ) )
            {
                Log.log( "Warning.  Failed to find resource bundle key "
                         + resourceBundleKey );
                errorMsg =
                    WPSPostInstall.getResourceString ( "SetupLDAP-mq-unknown-error", null );
            }

            consultLogsMsg =
                WPSPostInstall.getResourceString ( "SetupLDAP-mq-consult-logs",
                                                   new String[]{InstallerLogUtilities.getAbsoluteLogFilePath() } );
        }
        catch ( Throwable t )
        {
            Log.logException ( t );
            errorMsg = "Failed to configure the Message Queue broker for an unknown reason.";
            consultLogsMsg ="Please check the install log for more information.";
        }

        // With a cause, the stack trace goes to the log as well. Without one, only the message is
        // logged.
        if ( cause != null )
        {
            Log.logException ( errorMsg, cause );
        }
        else
        {
            Log.log ( errorMsg );
        }

        return new MqInstallationException
            ( WPSPostInstall.getResourceString ( "SetupLDAP-mq-generic-exception-with-reference-to-log",
                                                 new String[]{errorMsg,
                                                              consultLogsMsg } ),
              cause );
    }


    private PathManager getDefaultPathManager ( )
        throws MqInstallationException
    {
        try
        {
            String[] propertyKeys =
                {
                    "$IMQ_HOME$",
                    "$IMQ_VARHOME$"
                };

            String javaHome = null;

            // JAVA_HOME is only read for the debug log; it is not passed to the PathManager.
            if ( javaHome == null )
            {
                javaHome = CNPSDKProcessEnvironment.getEnvironmentVariable ( "JAVA_HOME" );
            }

            Log.logDbg ( "javaHome = " + javaHome );

            String[] propertyValues =
                {
                    CNPSDKProcessEnvironment.getEnvironmentVariable ( "IMQ_HOME" ),
                    CNPSDKProcessEnvironment.getEnvironmentVariable ( "IMQ_VARHOME" )
                };

            Properties symbols = new Properties ( );
            for ( int k = 0; k < propertyValues.length; k++ )
            {
                String propertyValue = propertyValues[k];
                // An unset environment variable leaves its symbol undefined in the PathManager
                // instead of mapping it to null.
                if ( propertyValue != null )
                {
                    symbols.put ( propertyKeys[k],
                                  propertyValue );
                }
            }
            Log.logVerboseDbg ( "PathManager symbols = " + symbols );
            return new PathManager ( symbols );
        }
        catch ( Exception e )
        {
            throw constructAndLogException ( e );
        }
    }

    /** Gets the server port property from a Message Queue properties file.
      * @param propertiesFile the properties file
      * @return The port setting, or null if the file is null or does not set the port.
      */
    private static Integer getMQServerPortProperty
        (
            File propertiesFile )
        throws MqInstallationException
    {
        if ( propertiesFile != null )
        {
            try
            {
                Properties props = loadPropertiesFile ( propertiesFile );
                // Surrounding whitespace is trimmed. A non-numeric value throws
                // MqInstallationException instead of returning null. A null file, or a file with
                // no port key, returns null.
                String portString = props.getProperty ( "imq.portmapper.port" );
                if ( portString != null )
                {
                    Log.logVerboseDbg ( "Returning " + portString.trim ( ) );
                    return new Integer ( portString.trim ( ) );
                }
            }
            catch ( IOException ex )
            {
                throw constructAndLogException ( ex );
            }
            catch ( NumberFormatException nfe )
            {
                throw constructAndLogException ( nfe );
            }
        }
        Log.logDbgError ( "Returning " + null );

        return null;
    }

    private void startMQBrokerDaemonOnUNIX
        (
            PathManager pm,
            int port,
            boolean bSSLEnabled )
        throws MqInstallationException
    {
        try
        {
            // check if MQ broker daemon exist
            if ( ! doesMQBrokerDaemonExistOnUnix ( pm ) )
            {
                Log.log ( "The Message Queue broker is not configured as a daemon." +
                          "  It cannot be started." );
            }
            Log.logDbg ( "Starting the MQ broker on UNIX" );
            System.out.println ( WPSPostInstall.getResourceString ( "SetupLDAP-mq-starting", null ) );

            String[] stCommandArgs =
                {
                    FileUtils.getAbsolutePathSafely ( pm.getMqEtcInitdImqScript ( ) ),
                    "start"
                };
            Log.logDbg ( "About to execute: " + Arrays.asList ( stCommandArgs ) );
            m_processEnvironment.executeCommand ( stCommandArgs, false );
        }
        catch ( Throwable e )
        {
            Log.logException ( WPSPostInstall.getResourceString ( "SetupLDAP-mq-start-failure",
                                                                  new String[]{e.getMessage ( )} ),
                               e );
            throw constructAndLogException ( e );
        }

        waitForBrokerToStart ( port );
    }

    private void stopMQBrokerDaemon
        (
            PathManager pm )
        throws MqInstallationException
    {
        if ( SetupLDAPAccessor.isWindows ( ) )
        {
            stopMQBrokerServiceOnWindows ( pm );
        }
        else
        {
            stopMQBrokerDaemonOnUnix ( pm );
        }
    }

    private void stopMQBrokerDaemonOnUnix
        (
            PathManager pm )
        throws MqInstallationException
    {
        try
        {
            Log.logDbg ( "Stopping the MQ broker daemon" );

            String[] stCommandArgs =
                {
                    FileUtils.getAbsolutePathSafely ( pm.getMqEtcInitdImqScript ( ) ),
                    "stop"
                };
            Log.logDbg ( "About to execute: " + Arrays.asList ( stCommandArgs ) );
            m_processEnvironment.executeCommand ( stCommandArgs, false );
        }
        catch ( Throwable e )
        {
            throw constructAndLogException ( e );
        }
    }

    private void setFilePermissions ( File file )
    {
        try
        {
            // Set group/world read permissions on the file.

            String command = "chmod 744 " + file;
            Log.logDbg ( "About to execute: " + command );
            String out = m_processEnvironment.executeCommand (command, true );
            Log.logVerboseDbg ( command + " output = " + out );
        }
        catch ( Throwable e )
        {
            String str =
                WPSPostInstall.getResourceString ( "SetupLDAP-file-permission-set-failure",
                                                   new String[]{FileUtils.getAbsolutePathSafely ( file ) } );
            Log.logException ( str, e );
            // Do not throw an exception from here
        }
    }


    private void initializePassfile
        (
            PathManager pm,
            String sslPwd,
            String bindPwd )
        throws MqInstallationException
    {
        try
        {
            // Set up the Message Queue password file
            File passFileProperties = pm.getMqPassfile ( );
            // Any old passfile is removed and a new one created, so only the two keys stored below
            // remain. Access is restricted only after the passwords are written.
            FileUtils.remove ( passFileProperties );

            Log.logDbg ( "Creating empty " + passFileProperties );

            // Create an empty file.
            passFileProperties.createNewFile ( );

            if ( ! passFileProperties.exists ( ) )
            {
                throw constructAndLogException ( "",
                                                 FileUtils.getAbsolutePathSafely ( passFileProperties ) );
            }

            // Put the password in it.
            Properties props = new Properties ( );
            props.setProperty ( "imq.keystore.password", sslPwd );
            props.setProperty ( "imq.user_repository.ldap.password", bindPwd );

            FileOutputStream fos = new FileOutputStream ( passFileProperties );
            props.store ( fos, "Created by idsync installer." );
            fos.close ( );

            Log.logDbg ( "In " + passFileProperties + " stored: " +
                         props.keySet ( ) );

            // Restrict access to the password file.
            FileUtils.protectFile ( passFileProperties );
        }
        catch ( IOException ioEx )
        {
            throw constructAndLogException ( "SetupLDAP-passfile-creation-failure",
                                             ioEx.getLocalizedMessage ( ) );
        }
    }

    private void startMQBrokerOnWindows
        (
            int port,
            PathManager pm )
        throws MqInstallationException
    {
        Log.logDbg ( "Starting the MQ broker on Windows" );

        try
        {
            // Finding no service throws here. Stopping without a service only logs and returns.
            String winMQserviceName = getMQBrokerServiceNameOnWindows ( pm );

            // throw an exception if winMQserviceName is null
            if ( null == winMQserviceName )
            {
                throw new Exception ( "MQ windows service not found." );
            }

            // net start <Windows-service-name>
            String[] stCommand =
                {
                    "net",
                    "start",
                    winMQserviceName
                };

            Log.logDbg ( "About to execute " + Arrays.asList ( stCommand ) );

            System.out.println ( m_processEnvironment.executeCommand ( stCommand, true ) );


            System.out.println ( WPSPostInstall.getResourceString ( "SetupLDAP-mq-starting", null ) );
        }
        catch ( Throwable e )
        {
            throw constructAndLogException ( "SetupLDAP-mq-start-failure",
                                             e.getLocalizedMessage ( ) );
        }

        waitForBrokerToStart ( port );
    }


    private void stopMQBrokerServiceOnWindows
        (
            PathManager pm )
        throws MqInstallationException
    {
        Log.logDbg ( "Stopping the MQ broker service on Windows" );

        try
        {
            String winMQserviceName = getMQBrokerServiceNameOnWindows ( pm );

            // nothing to stop if winMQserviceName is null
            if ( null == winMQserviceName )
            {
                // This method never throws. Failures are logged, so callers go on with the broker
                // possibly still running.
                Log.log ( "Failed to stop the MQ broker, reason MQ windows service not found." );

                return;
            }

            // net stop <Windows-service-name>
            String[] stCommand =
                {
                    "net",
                    "stop",
                    winMQserviceName
                };

            Log.logDbg ( "About to execute " + Arrays.asList ( stCommand ) );

            System.out.println ( m_processEnvironment.executeCommand ( stCommand, true ) );
        }
        catch ( Throwable e )
        {
            Log.logException ( "Failed to stop the MQ broker", e );
        }
    }



    /** Gets the singleton instance of this class
      */
    public static synchronized MqInstallationUtilities getSingletonInstance
        (
            ProcessEnvironment pe )
    {
        assert ( pe != null );
        // The first ProcessEnvironment wins. Later calls return the existing instance and ignore
        // their argument.
        if ( m_singletonInstance == null )
             {
            m_singletonInstance = new MqInstallationUtilities ( pe );
        }
        return m_singletonInstance;
    }

    /** Gets the singleton instance of this class
      */
    public static synchronized MqInstallationUtilities getInstance ( )
    {
        // With assertions disabled, this returns null when getSingletonInstance has not been
        // called yet.
        assert m_singletonInstance != null;
        return m_singletonInstance;
    }

    /** Gets the port number from the config properties file or the default properties file
      * @param pm the path manager
      */
    public synchronized Integer determinePort
        (
            PathManager pm )
        throws MqInstallationException
    {
        try
        {
            Log.logVerboseDbg ( "PathManager= " + pm );
            File configPropsFile =
                pm.getMqConfigProperties ( );
            // The instance config.properties wins. The default properties file is read only when
            // the config does not set the port.
            Integer port = getMQServerPortProperty ( configPropsFile );
            if ( port == null )
            {
                File defaultPropsFile =
                    pm.getMqDefaultProperties ( );
                port = getMQServerPortProperty ( defaultPropsFile );
            }
            Log.logDbg ( "returning " + port );
            return port;
        }
        catch ( Exception e )
        {
            throw constructAndLogException ( e );
        }
    }

    /** Gets the default Message Queue server port based on default.properties.
      * @param pm the path manager
      * @return The port that the Message Queue server initially listens to, after the default
      * configuration is installed.
      */
    public synchronized Integer getDefaultMQServerPort
        (
            PathManager pm )
        throws MqInstallationException
    {
        Log.logVerboseDbg ( "PathManager= " + pm );

        File defaultProperties =  pm.getMqDefaultProperties ( );
        Integer retVal = getMQServerPortProperty ( defaultProperties );

        Log.logDbg ( "Returning " + retVal );

        return retVal;
    }


    /** Determines if Message Queue is set up on the current host.
     * @param pm the path manager
     * @return true if Message Queue is configured for use by the directory.
     */
    public synchronized boolean isMQConfigured
        (
            PathManager pm )
        throws MqInstallationException

    {
        try
        {
            Log.logDbg
                ( "Checking config.properties to see if we've configured MQ " +
                  "to authenticate over LDAP. " );
            Log.logVerboseDbg ( "PathManager= " + pm );
            File configProperties =
                pm.getMqConfigProperties ( );
            // A missing config file, a missing ldap.base or an IOException all count as "not
            // configured".
            if ( configProperties.exists ( ) )
            {
                Properties props = loadPropertiesFile ( configProperties );
                String ldapBase =
                    props.getProperty
                    ( "imq.user_repository.ldap.base" );
                if ( ldapBase != null )
                {
                    final boolean retVal =
                        ( ldapBase.startsWith
                          ( "ou=MessageQueueCredentials," +
                            "ou=GlobalConfig,ou=1.1," +
                            "ou=IdentitySynchronization," +
                            "ou=Services" ) );
                    Log.logDbg
                        ( "Returning " + retVal );
                    return retVal;
                }
                else
                {
                    Log.logDbg ( "ldapBase=null" );
                }
            }
        }
        catch ( IOException ex )
        {
            Log.logException ( ex );
        }
        Log.logDbg ( "Returning false" );
        return false;
    }


    /** Reads the keystore password from the Message Queue password file.
      * @param pm the path manager
      * @return the keystore password, or null if the keystore does not exist
      */
    private synchronized String getMQSSLPwd
        (
            PathManager pm )
        throws MqInstallationException

    {
        try
        {
            Log.logVerboseDbg ( "PathManager=" + pm );
            File keyStore =
                pm.getMqKeystore ( );
            // Returns null when no keystore exists, even if a passfile is present.
            if ( keyStore.exists ( ) )
            {
                File fPwd =
                    pm.getMqPassfile ( );

                Properties props = loadPropertiesFile ( fPwd );
                String retVal =
                    props.getProperty ( "imq.keystore.password" );

                // The password itself is never logged, only whether it is null.
                Log.logDbg ( "Returning " + ( retVal == null ? "null" : "********" ) );
                return retVal;
            }
            else
            {
                Log.logDbg ( keyStore + " does not exist at " +
                             keyStore );
            }
        }
        catch ( IOException ex )
        {
            throw constructAndLogException ( ex );
        }
        Log.logDbg ( "Returning " + null );
        return null;
    }

    /** Standardizes the Message Queue version string.
      * @param origVersion the original version
      * @return The version string, padded to have four components.
      */
    private String getStandardizedMQVersion
        (
            String origVersion )
    {
        if ( origVersion == null ) return null;

        String version = origVersion;

        // Split off the SP or UR component.
        version = version.trim ( ).toLowerCase ( );
        String spVersion = null;
        int[] versionComponents = { 0, 0, 0, 0 };
        // The "sp" suffix is checked first and "ur" only when there is no "sp". The "ur" test
        // needs the match past index 0, so a string that starts with "ur" is not split. A bare
        // trailing "sp", as in "3.6sp", splits to one element, so the version stays "3.6sp" and
        // later fails the digits test.
        if ( version.indexOf ( "sp" ) >= 0 )
        {
            String[] versionAndSP =
                version.split ( "\\s*sp\\s*" );
            if ( ( versionAndSP != null ) && ( versionAndSP.length > 1 ) )
            {
                version = versionAndSP[0];
                spVersion = versionAndSP[1];
            }
        }
        else if ( version.indexOf ( "ur" ) > 0 )
        {
            String[] versionAndSP =
                version.split ( "\\s*ur\\s*" );
            if ( ( versionAndSP != null ) && ( versionAndSP.length > 1 ) )
            {
                version = versionAndSP[0];
                spVersion = versionAndSP[1];
            }
        }
        // An empty part, as in "3..6", or a part too large for an int makes parseInt throw
        // NumberFormatException. This method does not catch it.
        if ( version.matches ( "[0-9\\.]+" ) )
        {
            String[] componentsStr = version.split ( "\\." );
            for ( int i = 0; ( ( componentsStr != null ) &&
                               ( i < Math.min ( versionComponents.length,
                                                componentsStr.length ) ) );
                  i++ )
            {
                 int component =
                     Integer.parseInt ( componentsStr[i] );
                 versionComponents[i] = component;
             }

             // Apply the SP component
            if ( ( spVersion != null ) && ( spVersion.matches ( "[0-9]*" ) ) )
            {
                // Note if this overrides something else.
                if ( versionComponents[3] != 0 )
                {
                    Log.logDbg
                        ( "Warning SP version already is set to " +
                          versionComponents[3] + " for " + origVersion );
                }
                versionComponents[3] = Integer.parseInt ( spVersion );
            }

            // Reconstruct it.
            String standardizedVersion =
                new String ( versionComponents[0] + "." +
                             versionComponents[1] + "." +
                             versionComponents[2] + "." +
                             versionComponents[3] );
            Log.logDbg ( "Standardized MQ version for " +
                         origVersion + " is " +
                         standardizedVersion );
            return standardizedVersion;
        }
        else
        {
            Log.logDbg ( "Could not parse version string " +
                         origVersion );
            return origVersion;
        }
    }

    /** Returs true if this Message Queue version is valid
      * @param version the version
      */
    private boolean isVersionValid
        (
            String version )
    {
        final boolean valid =
            ( ( version != null ) &&
              ( WPSInstallConstants.MINIMUM_MESSAGE_QUEUE_VERSION.compareTo ( version ) <= 0 ) );
        Log.logDbg ( "MQ version " + version +
                     ( valid ? " is valid." : " is not valid." ) );
        return valid;
    }


    /** Finds the version of the current Message Queue installation,
      * and informs the user to upgrade if the version is not valid.
      */
    public synchronized void checkSupportedVersionOfMQ
        (
            PathManager pm )
        throws MqInstallationException
    {
        String mqVersion = getMQBrokerVersion ( pm );
        mqVersion = getStandardizedMQVersion ( mqVersion );
        if ( ! isVersionValid ( mqVersion ) )
        {
            // There is an incompatible version.
            if ( mqVersion == null )
            {
                throw constructAndLogException
                    ( "SetupLDAP-mq-not-installed-or-corrupted",
                      new String[]
                    { WPSInstallConstants.MINIMUM_MESSAGE_QUEUE_VERSION } );
            }
            else
            {
                throw constructAndLogException
                    ( "SetupLDAP-mq-not-valid-version",
                      new String[]
                    { mqVersion, WPSInstallConstants.MINIMUM_MESSAGE_QUEUE_VERSION } );
            }
        }
        Log.logDbg ( "MQ version " + mqVersion + " is okay." );
    }



    /** Follow instructions in Message Queue Administrator's Reference Guide
      * section entitled "How to Enable User Authentication for
      * Administration Tasks." and follow instructions in Message Queue
      * Administrator's Guide section entitled "Restricting Access to a Broker"
     * @param pm the path manager
      */
    private synchronized void setAccessControl
        (
            PathManager pm,
            final String sysMgrUserName )
        throws MqInstallationException
    {
        File inFile =
            pm.getMqAccessControlProperties ( );
        File outFile =
            new File ( inFile + ".out" );

        if ( ! inFile.exists ( ) )
        {
            if ( ! inFile.getParentFile ( ).exists ( ) )
            {
                throw constructAndLogException
                    ( "SetupLDAP-mq-failed-to-create-file-no-directory",
                      new String[] {FileUtils.getAbsolutePathSafely ( inFile ),
                                    FileUtils.getAbsolutePathSafely
                                    ( inFile.getParentFile ( ) ) } );
            }
            try
            {
                Log.logDbg ( "Creating " + inFile );

                inFile.createNewFile ( );
            }
            catch ( IOException e )
            {
                throw constructAndLogException
                    ( "SetupLDAP-mq-failed-to-create-file",
                      FileUtils.getAbsolutePathSafely ( inFile ),
                      e );
            }
        }

        if ( ! ( SetupLDAPAccessor.isWindows ( ) ) )
        {
            // Runs only on non-Windows hosts. A chmod failure is logged and never aborts the
            // configuration.
            setFilePermissions ( inFile );
        }

        // Replaces the line
        // connection.ADMIN.allow.group=admin
        // with
        // connection.ADMIN.allow.user=admin,administrator,<sysMgrUserName>
        Map replacements = new HashMap ( );
        try
        {
            replacements.put( "connection.ADMIN.allow.group=admin",
              "connection.ADMIN.allow.user=admin,administrator," + sysMgrUserName );

            Log.logVerboseDbg ( "Replacing strings in " + inFile +
                                " to " + outFile + ".  Replacements = " +
                                replacements );

            // An access control file that was just created is empty, so there is no line to
            // replace and the output carries no allow.user entry. The result is written to ".out"
            // and then swapped in over the original.
            WPSInstallTokenReplacer.replace
                ( FileUtils.getAbsolutePathSafely ( inFile ),
                  FileUtils.getAbsolutePathSafely ( outFile ),
                  replacements );

            FileUtils.remove ( inFile );
            outFile.renameTo ( inFile );
            FileUtils.remove ( outFile );
        }
        catch ( IOException ioEx )
        {
            WPSyncException wpsyncEx =
                new WPSyncException ( ErrorID.INSTALL_ACCESSCONTROL_MODIFY_ERROR,
                                      new String[] { FileUtils.getAbsolutePathSafely ( inFile ) } );
            throw constructAndLogException ( wpsyncEx );
        }
    }


    /** Enables SSL for Message Queue, as instructed
      * in the Message Queue Administrator's Reference Guide. This method
      * does not verify if SSL has already been enabled.
     * @param pm the path manager
      */
    private synchronized void enableSSL
        (
            PathManager pm,
            String sslPwd,
            String bindPwd )
        throws MqInstallationException
    {
        try
        {
            System.out.println
                ( WPSPostInstall.getResourceString ( "SetupLDAP-enabling-mq-ssl", null ) );

            File keyStorePath =
                pm.getMqKeystore ( );
            File keytoolExe =
                pm.getMqKeyTool ( );

            // Creates an RSA key pair under alias "imq" in a new keystore, valid for 3650 days,
            // about ten years. The same password protects both the store and the key, and the
            // passfile records it as imq.keystore.password.
            String[] keyStoreCmd =
                {
                    FileUtils.getAbsolutePathSafely ( keytoolExe ),
                    "-genkey",
                    "-keyalg",
                    "RSA",
                    "-alias",
                    "imq",
                    "-keystore",
                    FileUtils.getAbsolutePathSafely ( keyStorePath ),
                    "-storepass",
                    sslPwd,
                    "-keypass",
                    sslPwd,
                    "-validity",
                    ( new Integer ( DEFAULT_MQ_CERT_VALIDITY_DAYS ) ).toString ( ),
                    "-dname",
                    MQ_CERT_DN
                };

            Log.logDbg ( "To enable SSL in the broker, executing " +
                         Arrays.asList ( keyStoreCmd ) );

            String output =
                m_processEnvironment.executeCommand ( keyStoreCmd, false );

            Log.logVerboseDbg ( "Command output=" + output );

            // The passfile is written only after keytool returns. If the command throws, no
            // passfile exists and the later -passfile options are left out.
            initializePassfile
                ( pm,
                  sslPwd,
                  bindPwd );

        }
        catch ( Throwable ex )
        {
            throw constructAndLogException ( "SetupLDAP-problem-running-command",
                                             ex.getLocalizedMessage ( ),
                                             ex );
        }

        System.out.println ( WPSPostInstall.getResourceString ( "SetupLDAP-enabled-mq-ssl", null ) );
    }



    private synchronized void startMQBroker
        (
            PathManager pm,
            int port,
            boolean bSSLEnabled  )
        throws MqInstallationException
    {
        if ( SetupLDAPAccessor.isWindows ( ) )
        {
            // pm required to determine service name
            startMQBrokerOnWindows ( port, pm );
        }
        else
        {
            startMQBrokerDaemonOnUNIX ( pm, port, bSSLEnabled );
        }
    }


    /** Follow Instructions in the Message Queue Administrator's
      * Reference Guide in the section entitled "How to Enable
      * LDAP Authentication." Updates the config.properties file.
     * @param pm the path manager
     * @param ldapHost the host name LDAP server running the config server
     * @param ldapPort the port of the LDAP server running the config server
     * @param baseDN the base Distinguished Name for LDAP searches
     * @param bindDN the bind DN for LDAP search. This distinguished name
     * must have permissions to search the MQCredentials portions of the
     * Directory.
     * @param imqPort the port that Message Queue listens on
      */
    private synchronized void createMQInstanceFiles
        (
            PathManager pm,
            String ldapHost,
            int ldapPort,
            String baseDN,
            String bindDN,
            int imqPort,
            Integer sysMgrSSLPort )
        throws MqInstallationException
    {
        try
        {
            Log.logDbg ( "Creating MQ instance files:" +
                         "\n\tldapHost=" + ldapHost +
                         "\n" +
                         "\tldapPort=" + ldapPort +
                         "\n" +
                         "\tbaseDN=" + baseDN +
                         "\n" +
                         "\tbindDN=" + bindDN +
                         "\n" +
                         "\timqPort=" + imqPort +
                         "\n" +
                         "\tsysMgrSSLPort=" + sysMgrSSLPort );
            File configProperties =
                pm.getMqConfigProperties ( );

            if ( ! configProperties.exists ( ) )
            {
                throw constructAndLogException ( "SetupLDAP-mq-failed-no-config-props",
                                                 FileUtils.getAbsolutePathSafely ( configProperties ) );
            }

            File keyfile =
                pm.getMqKeystore ( );

            File passfile =
                pm.getMqPassfile ( );

            Log.logDbg ( "keyfile=" + keyfile );
            Log.logDbg ( "passfile=" + passfile );

            Properties props = new Properties ( );
            FileInputStream fis = new FileInputStream ( configProperties );
            props.load ( fis );
            fis.close ( );
            Log.logVerboseDbg ( "Loaded properties: " + props );

            // The keystore directory and name written here must match where enableSSL later
            // generates the keystore. Both come from pm.getMqKeystore().
            props.put ( "imq.keystore.file.dirpath",
                        keyfile.getParent ( ) );
            props.put ( "imq.keystore.file.name",
                        keyfile.getName ( ) );

            props.put ( "imq.passfile.dirpath",
                        FileUtils.getAbsolutePathSafely ( passfile.getParentFile ( ) ) );
            props.put ( "imq.passfile.name",
                        passfile.getName ( ) );
            props.put ( "imq.passfile.enabled", "true" );

            // Specify the IMQ LDAP configuration properties

            props.put ( "imq.user_repository.ldap.principal",
                        bindDN );

            props.put ( "imq.portmapper.port",
                        "" + imqPort );

            props.put
                ( "imq.user_repository.ldap.uidattr", "cn" );

            // isMQConfigured recognizes a configured broker by this prefix, so the two strings
            // must stay in step.
            props.put
                ( "imq.user_repository.ldap.base",
                  "ou=MessageQueueCredentials,ou=GlobalConfig,ou=1.1," +
                  "ou=IdentitySynchronization,ou=Services," +
                  baseDN );

            // Specifes that the jms, admin and ssljms services are activated.
            props.put ( "imq.service.activelist", "jms, admin, ssljms" );

            // Sets authentication to verify user name and password.
            props.put ( "imq.authentication.basic.user_repository", "ldap" );

            // Enables SSL for LDAP
            if ( sysMgrSSLPort != null )
            {
                // When an SSL port is given, it replaces the plain LDAP port, and ldapPort is then
                // not written at all.
                props.put ( "imq.user_repository.ldap.server",
                            ldapHost+ ":" + sysMgrSSLPort );
                props.put ( "imq.user_repository.ldap.ssl.enabled", "true" );
            }
            else
            {
                props.put ( "imq.user_repository.ldap.server",
                            ldapHost+ ":" + ldapPort );
            }

            props.put ( "imq.authentication.type", "basic" );

            // Specifies that only the user sent in the request should be
            // verified.
            props.put ( "imq.user_repository.ldap.grpsearch", "false" );

            // Sets the ping interval.
            props.put ( "imq.ping.interval", "30" );

            // Specifies the search subtree when the imq groups are created in
            // ldap.
            props.put ( "imq.user_repository.ldap.grpbase",
                        "ou=MessageQueueCredentials,ou=GlobalConfig,ou=1.1," +
                        "ou=IdentitySynchronization,ou=Services," +
                        baseDN );

            // The file is opened in append mode and every loaded property is written again after
            // the existing text. java.util.Properties keeps the last value of a repeated key, so
            // the appended block wins when the file is next loaded.
            FileOutputStream fos =
                new FileOutputStream ( configProperties, true );
            props.store ( fos, "Created by idsync installer." );
            fos.close ( );

            Log.logDbg ( "Stored properties in " +
                         configProperties );
            Log.logVerboseDbg ( "Stored properties: " + props );

        }
        catch ( IOException ioEx )
        {
            throw constructAndLogException ( "SetupLDAP-mq-config-creation-failure",
                                             ioEx.getLocalizedMessage ( ),
                                             ioEx );
        }
    }

    /** Shuts down the broker with imqcmd and waits for it to stop.
     * @param pm the path manager
      */
    private synchronized void shutdownMQBroker
        (
            PathManager pm,
            int imqPort,
            String adminUser,
            String adminPwd )
        throws MqInstallationException
    {
        Log.log ( WPSPostInstall.getResourceString ( "SetupLDAP-mq-stopping", null ) );
        try
        {
            String cmd;

            File imqCmd = pm.getMqCmd();

            // imqcmd shutdown requires a -p <password>,
            // however passing a password in on the command line requires
            // escaping special characters on Windows and on UNIX.
            // Therefore, create a password file for MQ instead.
            String cmdPassword = " -p " + adminPwd;
            // The file has a fixed name in java.io.tmpdir. If it already exists, createNewFile
            // returns false and the plain "-p" form is used. If writing it fails, "-p" is also
            // kept.
            File passFile =
                new File ( System.getProperty ( "java.io.tmpdir" ),
                           "isw-mq-admin-pass.tmp" );
            boolean ok =
                passFile.createNewFile();
            if ( ok )
            {
                // create a properties file.
                Properties propPwd = new Properties ( );
                propPwd.setProperty ( "imq.imqcmd.password", adminPwd );

                FileOutputStream fos = null;
                try
                {
                    fos = new FileOutputStream ( passFile, false );
                    propPwd.store ( fos, "Created by ISW core installer." );

                    // Use the passfile item instead of the password.
                    cmdPassword = " -passfile " +
                        passFile.getAbsolutePath ( );
                }
                catch ( FileNotFoundException fnfe )
                {
                    // ignore failure, keep the -p option
                }
                catch ( IOException ioe )
                {
                    // ignore failure, keep the -p option
                }
                finally
                {
                    try
                    {
                        fos.close ( );
                    }
                    catch ( IOException ioe )
                    {
                        // Ignore failure.
                    }
                }

            }

            // Pass the Java home to imqcmd.
            cmd = FileUtils.getAbsolutePathSafely(imqCmd) +
                " " +
                getImqcmdJavaHomeArg ( pm ) +
                " -b " +
                ConfigurationRegistryFacade.getHostName() + ":" + imqPort +
                " shutdown bkr" +
                " -u " + adminUser +
                cmdPassword +
                " -f";

            // Only the "-p" form holds the password in the command text, so only that form is
            // masked. The passfile form carries just the file path.
            Log.logDbg ( "command = " +
                         ( cmdPassword.startsWith ( " -p " ) ?
                           cmd.replace ( cmdPassword, " -p ********" ) : cmd ) );

            // This is a single command string, so an admin user or path containing spaces is not
            // quoted here. The temporary passfile is deleted once the command finishes or fails.
            String output;
            try
            {
                output =
                    m_processEnvironment.executeCommand ( cmd, true );
            }
            finally
            {
                // delete the temporary file of a password
                passFile.delete ( );
            }

            Log.logDbg ( output );
        }
        catch ( Throwable e )
        {
            throw constructAndLogException ( "SetupLDAP-mq-stop-failure",
                                             e.getMessage ( ),
                                             e );
        }

        // A shutdown that the command accepts but that leaves the port open still fails here,
        // after up to 120 s.
        waitForBrokerToStop ( imqPort );
    }

    private synchronized void removeMQBrokerService
        (
            PathManager pm )
        throws MqInstallationException
    {
        try
        {
            Log.logDbg ( "Removing the MQ Service on Windows." );

            File imqsvcadmin = pm.getMqSvcAdmin ( );
            // <IMQ home>\bin\imqsvcadmin remove
            String stCommand = imqsvcadmin + " remove";
            Log.logDbg ( "Executing " + stCommand );
            String output =
                m_processEnvironment.executeCommand ( stCommand, true );
            Log.logDbg ( "command output= " + output );
        }
        catch ( Throwable e )
        {
            throw constructAndLogException ( "SetupLDAP-mq-removal-failure",
                                             e.getMessage ( ),
                                             e );
        }
    }


    private String getJavaHomeStr ( PathManager pm )
    {
        File javaHome = pm.getJavaHome ( );
        String javaHomeStr = FileUtils.getAbsolutePathSafely ( javaHome );

        // On Windows, quote the result in case it contains a space.
        if ( SetupLDAPAccessor.isWindows ( ) )
        {
            // Quoted only on Windows, where the path goes into a single command string and may
            // contain spaces.
            javaHomeStr =
                FileUtils.getQuotedAbsolutePathSafely ( javaHome );
        }
        return javaHomeStr;
    }

    /** Gets the argument used to specify the Java home,
      * for all platforms.
      * @param pm the path manager
      * @param jrehomeIsSupported whether "-jrehome" may be used
      * @return the imqcmd argument
      */
    private String getJavaHomeArg ( PathManager pm, boolean jrehomeIsSupported )
    {
        File javaHome = pm.getJavaHome ( );
        String javaHomeOption = "";
        final String javaHomeStr = getJavaHomeStr ( pm );
        // A JDK directory always gets -javahome. A JRE gets -jrehome only when the caller allows
        // it; otherwise it falls back to -javahome.
        if ( ( pm.isJDKDirectory ( javaHome ) ) ||
             ( ! jrehomeIsSupported ) )
        {
            javaHomeOption = " -javahome " + javaHomeStr;
        }
        else
        {
            // not a JDK directory, so pass it as a JRE home
            javaHomeOption = " -jrehome " + javaHomeStr;
        }

        Log.logDbg ( "Java home arg is " + javaHomeOption );
        return javaHomeOption;
    }

    /** Gets the argument used to specify the Java home,
      * for imqbrokerd.
      * @param pm the path manager
      * @return the imqbrokerd argument
      */
    private String getImqbrokerdJavaHomeArg
        (
            PathManager pm )
    {
        // With imqbrokerd, "-jrehome" is  supported in all versions.
        return getJavaHomeArg ( pm, true );
    }

    /** Gets the argument used to specify the Java home,
      * for imcmd.
      * @param pm the path manager
      * @return the imqcmd argument
      */
    private String getImqcmdJavaHomeArg
        (
            PathManager pm )
    {
        // With imqcmd, "-jrehome" is used only on Windows.
        return getJavaHomeArg ( pm, SetupLDAPAccessor.isWindows ( ) );
    }

    private void createBrokerServiceOnWindows
        (
            PathManager pm,
            int imqPort,
            boolean bSSLEnabled,
            boolean bUsePassfile )
        throws MqInstallationException
    {
        try
        {
            Log.logDbg ( "Creating a broker instance on Windows. imqPort=" + imqPort + " " );

            String sslString = "";
            if ( bSSLEnabled )
            {
                sslString = SSL_STRING + " ";
            }

            String imqPortString = "-port " + imqPort;

            File imqSvcAdmin = pm.getMqSvcAdmin ( );
            // <IMQ home>\bin\imqsvcadmin install -javahome <java home>
            // -vmargs -Xmx512m -args "-passfile \"<passfile>\"
            // -DimqConnectionType=TLS -port <port> -name <broker name>"
            String passFileOption = "";
            if ( bUsePassfile )
            {
                File passfile = pm.getMqPassfile ( );
                // The inner quotes are backslash-escaped because the whole -args value is itself
                // one quoted argument. This keeps a passfile path with spaces together as one
                // broker argument.
                passFileOption = "-passfile \\\"" + passfile + "\\\" ";
            }

            String javaHomeOption =
                getImqbrokerdJavaHomeArg ( pm );

            // The built command looks like: <imqsvcadmin> install -javahome <dir> -vmargs -Xmx512m
            // -args "-passfile \"<passfile>\" -DimqConnectionType=TLS -port <port> -name
            // <broker>".
            String stCommand = imqSvcAdmin +
                               " install " +
                               javaHomeOption +
                               " -vmargs -Xmx512m" +
                               " -args " + "\"" +
                               passFileOption +
                               sslString +
                               imqPortString +
                               " -name " + pm.getMqBrokerName ( ) +
                               "\"";
            Log.logDbg ( "To create the broker on Windows running: `" + stCommand + "`" );

            String output =
                m_processEnvironment.executeCommand ( stCommand, true );
            Log.logDbg ( " Command output= " + output );
        }
        catch ( Throwable e )
        {
            throw constructAndLogException ( "SetupLDAP-mq-install-failure",
                                             e.getLocalizedMessage ( ),
                                             e );
        }
    }


    /** Determines if an instance of the broker exists that we're trying
      * to create.
      * @param pm the path manager
      * @return true if the configuration directory exists.
      */
    public synchronized boolean doesInstanceExist
        (
            PathManager pm )
        throws MqInstallationException
    {
        Log.logVerboseDbg ( "PathManager= " + pm );

        File mqInstanceRootDir =
            pm.getMqInstanceDir ( );
        // Only the instance directory's existence is checked, not its contents.
        return ( mqInstanceRootDir.exists ( ) );
    }

    /** Determines if the daemon that runs the server already exists.
      * @param pm the path manager
      */
    public synchronized boolean doesMQBrokerDaemonExist
        (
            PathManager pm )
        throws MqInstallationException
    {
        boolean retVal = false;
        if ( SetupLDAPAccessor.isWindows ( ) )
        {
            retVal = doesMQBrokerServiceExistOnWindows ( pm );
        }
        else
        {
            retVal = doesMQBrokerDaemonExistOnUnix ( pm );
        }
        Log.logDbg ( "Returning " + retVal );
        return retVal;
    }


    /** Gets the default Message Queue installation root
      */
    public synchronized File getDefaultMqInstallRoot ( )
        throws MqInstallationException
    {
        return getDefaultPathManager ( ).getMqInstallRoot ( );
    }

    /** Gets the default Message Queue config root
      */
    public synchronized File getDefaultMqConfigRoot ( )
        throws MqInstallationException
    {
        return getDefaultPathManager ( ).getMqConfigRoot ( );
    }


    /** Determines if the Message Queue installation root is valid.
      */
    public synchronized boolean isMqInstallRootValid
        (
            PathManager pm )
    {
        File imqcmd = pm.getMqCmd ( );
        // Only the presence of imqcmd is checked, not whether it runs.
        return ( ( imqcmd != null ) &&
                 ( imqcmd.exists ( ) ) );
    }

    /** Determines if the Message Queue config root is valid.
     * @param pm the path manager
      */
    public synchronized boolean isMqConfigRootValid
        (
            PathManager pm )
    {
        File instancesRoot =
            pm.getMqInstancesRoot ( );
        // The instances root must exist and be a directory. A plain file of that name fails.
        return ( ( instancesRoot != null ) &&
                 ( instancesRoot.exists ( ) ) &&
                 ( instancesRoot.isDirectory ( ) ) );
    }


    private synchronized boolean doesMQBrokerServiceExistOnWindows
        (
            PathManager pm )
        throws MqInstallationException
    {
        try
        {
            Log.logDbg ( "Checking if the the MQ Service exists on Windows." );

            File imqsvcadmin = pm.getMqSvcAdmin ( );
            // <IMQ home>\bin\imqsvcadmin query
            String stCommand =
                imqsvcadmin + " query";

            Log.logDbg ( "Executing " + stCommand );
            String output =
                m_processEnvironment.executeCommand ( stCommand, true );
            Log.logDbg ( "command output= " + output );

            // Detection relies on this exact English phrase in the imqsvcadmin output.
            return output.indexOf ( MQ_WINDOWS_SERVICE_STATUS_STRING ) != -1;
        }
        catch ( Exception e )
        {
            throw constructAndLogException ( e );
        }
    }

    private String getVersionFromSolarisPkgOutput ( String pkgOutput )
    {
        String version = null;

        if ( pkgOutput == null )
        {
            Log.logDbg ( "Could not get MQ version because output is null." );
            return null;
        }

        // With DOTALL the wildcards span lines, and the greedy first wildcard leaves the group as
        // the text between the last two single quotes. "x='3.6sp5'" yields "3.6sp5". No quote pair
        // gives null.
        Pattern versionPattern =
            Pattern.compile ( SOLARIS_SUNW_PRODVERS_VERSION_REGEX,
                              Pattern.DOTALL );
        Matcher versionMatcher =
            versionPattern.matcher ( pkgOutput );

        if ( ( versionMatcher.matches ( ) ) &&
             ( versionMatcher.groupCount ( ) > 0 ) )
        {
            version = versionMatcher.group ( 1 );
        }
        Log.logDbg ( "Version is " +
                     version + " in output " + pkgOutput );
        return version;
    }


    private String getMQBrokerVersionOnSolaris ( PathManager pm )
    {
        return getMQVersionOnSolaris ( pm, pm.getMqBrokerVersionPkg ( ) );
    }


    private String getMQClientVersionOnSolaris ( PathManager pm )
    {
        return getMQVersionOnSolaris ( pm, pm.getMqClientVersionPkg ( ) );
    }

    private String getMQVersionOnSolaris ( PathManager pm, String packageName )
    {
        String version = null;

        try
        {
            String[] stCommandArgs =
                {
                    pm.getPkgParamCommand ( ).getAbsolutePath ( ),
                    "-v",
                    packageName,
                    pm.getMqVersionParam ( )
                };
            Log.logDbg ( "About to run " + Arrays.asList ( stCommandArgs ) );
            String pkgOutput =
                m_processEnvironment.executeCommand ( stCommandArgs, true );

            String parsedVersion = getVersionFromSolarisPkgOutput ( pkgOutput );
            if ( parsedVersion != null )
            {
                version = parsedVersion;
            }
        }
        catch ( Exception e )
        {
            Log.logException ( "Failed to determine the MQ version", e );
        }

        Log.logDbg ( "MQ version on Solaris is " + version );
        return version;
    }


    private String getMQBrokerVersionOnLinux ( PathManager pm )
    {
        return getMQVersionOnLinux ( pm, pm.getMqBrokerVersionPkg ( ) );
    }

    private String getMQClientVersionOnLinux ( PathManager pm )
    {
        return getMQVersionOnLinux ( pm, pm.getMqClientVersionPkg ( ) );
    }

    private String getMQVersionOnLinux ( PathManager pm, String packageName )
    {
        String version = null;

        try
        {
            // rpm -q --queryformat "'%{DESCRIPTION}\n'" <package>
            String[] stCommandArgs =
                {
                    pm.getPkgParamCommand ( ).getAbsolutePath ( ),
                    "-q",
                    "--queryformat",
                    "'%{DESCRIPTION}\n'",
                    packageName
                };
            Log.logDbg ( "About to run " + Arrays.asList ( stCommandArgs ) );
            String pkgOutput =
                m_processEnvironment.executeCommand ( stCommandArgs, true );

            Log.log ( "Pkgoutput :"  + pkgOutput );

            // The rpm query format wraps the description in single quotes, so the same quote-based
            // parser reads the Linux output.
            String parsedVersion = getVersionFromSolarisPkgOutput ( pkgOutput );
            if ( parsedVersion != null )
            {
                version = parsedVersion;
            }
        }
        catch ( Exception e )
        {
            Log.logException ( "Failed to determine the MQ version", e );
        }

        Log.logDbg ( "MQ version on Linux is " + version );
        return version;
    }

    /** Checks that the installed MQ client version is supported.
      * Nothing is checked on Windows.
      */
    public void checkMqClientPrerequisites
        (
            PathManager pm )
        throws
            MqInstallationException
    {
        if ( SetupLDAPAccessor.isWindows ( ) )
        {
            Log.logDbg ( "No need to check MQ client prerequisites on Windows." );

            return;
        }

        // Linux hosts use the rpm query and other non-Windows hosts the Solaris package query. A
        // null result fails isVersionValid and is reported with a null version argument.
        String mqVersion = SetupLDAPAccessor.isLinux ( ) ?
            getMQClientVersionOnLinux ( pm ) : getMQClientVersionOnSolaris ( pm );
        mqVersion = getStandardizedMQVersion ( mqVersion );
        if ( ! isVersionValid ( mqVersion ) )
        {
            throw constructAndLogException
                ( "SetupLDAP-mq-not-valid-client-version-solaris",
                  new String[]
                      { mqVersion, WPSInstallConstants.MINIMUM_MESSAGE_QUEUE_VERSION } );
        }
        Log.logDbg ( "MQ client version " + mqVersion + " is okay." );
    }

    private String getAutoSearchValue
        (
            File mqBrokerDConf )
    {
        BufferedReader reader = null;
        try
        {
            reader = new BufferedReader ( new FileReader ( mqBrokerDConf ) );
            String line = null;
            // Only the first line that does not start with "#" and contains "AUTOSTART" is used.
            // Everything after character 10, the length of "AUTOSTART=", is returned, so
            // "AUTOSTART=YES" yields "YES". A "#" preceded by whitespace does not count as a
            // comment. A matching line shorter than 10 characters throws
            // StringIndexOutOfBoundsException, which is not caught here. Returns null on
            // IOException or when no line matches.
            while ( ( line = reader.readLine ( ) ) != null )
            {
                // Is the line commented out or otherwise unusable?
                if ( ( line.startsWith ( BROKERD_CONF_COMMENTED_LINE_PREFIX ) ) ||
                     ( line.indexOf ( BROKERD_CONF_AUTOSTART_SUBSTR ) < 0 ) )
                {
                    continue;
                }

                // A line with an AUTOSTART substring found.
                return line.substring ( BROKERD_CONF_AUTOSTART_TYPE_OFFSET );
            }
        }
        catch ( IOException e )
        {
            Log.logException ( e );
            // Eat exceptions here.
            return null;
        }
        finally
        {
            if ( reader != null )
            {
                try
                {
                    reader.close ( );
                }
                catch ( IOException e )
                {
                    // Eat exceptions here.
                }
            }
        }
        return null;
    }

    private synchronized boolean doesMQBrokerDaemonExistOnUnix
        (
            PathManager pm )
        throws MqInstallationException
    {
        File mqBrokerEtcConf =
            pm.getMqEtcBrokerdConf ( );

        boolean daemonExists = false;

        if ( mqBrokerEtcConf.exists ( ) )
        {
            try
            {
                Log.logDbg ( "About to determine if the broker is configured as a daemon." );

                String autoStartStr =
                    getAutoSearchValue ( mqBrokerEtcConf );

                Log.logDbg ( "AUTOSTART value is " + autoStartStr );
                for ( int i = 0;
                      i < MQ_ETC_AUTO_START_YES_VALUES.length;
                      i++ )
                {
                    String mqEtcAutoStartYesValue =
                        MQ_ETC_AUTO_START_YES_VALUES[i];
                    // Exact, case-sensitive match against the yes list. A value with trailing
                    // spaces, or null from a missing line, counts as "no daemon".
                    if ( mqEtcAutoStartYesValue.equals ( autoStartStr ) )
                    {
                        daemonExists = true;
                    }
                }
            }
            catch ( Exception e )
            {
                // This also catches the unchecked StringIndexOutOfBoundsException from
                // getAutoSearchValue on a short AUTOSTART line.
                throw constructAndLogException ( e );
            }
        }
        Log.logDbg ( "Returning " + daemonExists );
        return daemonExists;
    }


    /** Returns true if anything is listening on the given port.
      */
    public synchronized boolean isBrokerPortInUse
        (
            int port )
    {
        boolean inUse = ! SetupLDAPAccessor.isPortUnused ( port );
        Log.logDbg ( "Returning " + inUse + " for port=" + port );
        return ( ! SetupLDAPAccessor.isPortUnused ( port ) );
    }

    /** Waits for the broker port to reach the given in-use state
      * @return true if the state was reached within the timeout window
      */
    private synchronized boolean waitForBrokerPort
        (
            int port,
            long timeToWaitMS,
            boolean inUseStateToWaitFor )
    {
        // Returns false at once, without a single check, when timeToWaitMS is not positive.
        // Otherwise the port is polled every TIME_TO_WAIT_BETWEEN_BROKER_CHECKS_MS, so a 120000 ms
        // window allows about 60 checks.
        long stopTime =
            System.currentTimeMillis ( ) +
            timeToWaitMS;
        while ( System.currentTimeMillis ( ) < stopTime )
        {
            if ( isBrokerPortInUse ( port ) == inUseStateToWaitFor )
            {
                return true;
            }
            try
            {
                // Interrupts are swallowed and the wait goes on. After each sleep the deadline is
                // clamped to now plus the window, so setting the clock back cannot stretch the
                // wait beyond one window. Setting it forward ends the wait early.
                Thread.sleep
                    ( TIME_TO_WAIT_BETWEEN_BROKER_CHECKS_MS );
            }
            catch ( InterruptedException ie )
            {
                // do nothing - we want to keep waiting.
            }
            // In case of system clock changes
            stopTime = Math.min ( stopTime,
                                  System.currentTimeMillis ( ) +
                                  timeToWaitMS );
        }
        return false;
    }

    /** Waits for the broker to start listening on its port
      * If it does not start, throws an exception
      */
    private synchronized void waitForBrokerToStart
        (
            int port )
        throws MqInstallationException
    {
        Log.logDbg ( "Waiting for the broker to start listening to port " +
                     port + " at " + ( new Date ( ) ).toString ( ) );
        // Any listener on the port counts as started, whether or not it is the broker. If the port
        // was already busy before the start command, this returns at once.
        boolean brokerHasStarted =
            waitForBrokerPort ( port,
                                TIME_TO_WAIT_FOR_BROKER_TO_START_MS,
                                true );
        if ( brokerHasStarted )
        {
            Log.logDbg ( "Broker has started listening to port " +
                         port + " at " + ( new Date ( ) ).toString ( ) );
            // Sleep for some additional time to let the broker start.
            try
            {
                Thread.sleep
                    ( TIME_TO_WAIT_AFTER_BROKER_HAS_STARTED_MS );
            }
            catch ( InterruptedException ie )
            {
                // The code is the same either way.
            }
        }
        else
        {
            throw constructAndLogException
                ( "SetupLDAP-mq-broker-failed-to-start",
                  port + "" );
        }
    }

    /** Waits for the broker to stop at this port
      */
    private synchronized void waitForBrokerToStop
        (
            int port )
        throws MqInstallationException
    {
        Log.logDbg ( "Waiting for the broker to stop listening to port " +
                     port + " at " + ( new Date ( ) ).toString ( ) );
        // Stopped means nothing is listening on the port, whatever process held it.
        boolean brokerHasStopped =
            waitForBrokerPort ( port,
                                TIME_TO_WAIT_FOR_BROKER_TO_STOP_MS,
                                false );
        if ( brokerHasStopped )
        {
            Log.logDbg ( "Broker has stopped listening to port " +
                         port + " at " + ( new Date ( ) ).toString ( ) );
            // Sleep for some additional time to let the broker stop.
            try
            {
                Thread.sleep
                    ( TIME_TO_WAIT_AFTER_BROKER_HAS_STOPPED_MS );
            }
            catch ( InterruptedException ie )
            {
                // The code is the same either way.
            }
        }
        else
        {
            throw constructAndLogException
                ( "SetupLDAP-mq-broker-failed-to-stop",
                  port + "" );
        }
    }

    private MQParams constructMQParams
        (
            String brokerHost,
            int brokerPort,
            String brokerUser,
            String brokerPassword )
    {
        BasicMQParams mqParams =
            new BasicMQParams ( );
        mqParams.setBrokerHost ( brokerHost );
        // The broker port is passed as its decimal string.
        mqParams.setBrokerPort ( brokerPort + "" );
        mqParams.setBrokerUser ( brokerUser );
        mqParams.setBrokerPassword ( brokerPassword );

        Log.logVerboseDbg ( "Returning MQParams=\n" +
                            mqParams.toXMLString ( ) );
        return mqParams;
    }

    private void setMQConnectionType
        (
            boolean useSSL )
    {
        String connectionType = "TCP";
        if ( useSSL )
        {
            connectionType = "TLS";
        }

        // imqConnectionType
        System.setProperty ( "imqConnectionType",
                             connectionType );
    }


    /** Checks to see if this is an authenticated
      * Message Queue broker.
      */
    public void checkBrokerCredentials
        (
            String brokerHost,
            int brokerPort,
            boolean useSSL,
            String brokerUser,
            String brokerPassword )
        throws
            MQClientException
    {
        MQClient mqClient = null;

        try
        {
            MQParams mqParams =
                constructMQParams ( brokerHost,
                                    brokerPort,
                                    brokerUser,
                                    brokerPassword );

            // Set before the client is created so the TCP or TLS choice is in effect when
            // initialize connects.
            setMQConnectionType ( useSSL );

            // Enter any information we need to finish connecting to MQ.
            mqClient = new MQClient ( );
            // Success means initialize returned. Any MQClientException from it reaches the caller,
            // while one from close is dropped.
            mqClient.initialize ( mqParams );
        }
        finally
        {
            if ( mqClient != null )
            {
                try
                {
                    mqClient.close ( );
                }
                catch ( MQClientException e )
                {
                    // Drop the exception on close.
                }
            }
        }
    }


    /** Determines if the broker instance already exists, because of a partial installation.
      * @param pm the path manager
      * @throws MqInstallationException if the instance directory already exists.
      */
    public synchronized void checkForExistingInstance
        (
            PathManager pm )
        throws MqInstallationException
    {
        File mqInstanceRootDir =
            pm.getMqInstanceDir ( );
        Log.logDbg ( "Checking to see if the broker instances already exists by looking for " +
                     FileUtils.getAbsolutePathSafely ( mqInstanceRootDir ) );

        if ( mqInstanceRootDir.exists ( ) )
        {
            throw constructAndLogException
                ( "SetupLDAP-mq-failed-instance-already-exists",
                  FileUtils.getAbsolutePathSafely ( mqInstanceRootDir ) );
        }
        Log.logDbg ( "No broker exists at " +
                     FileUtils.getAbsolutePathSafely ( mqInstanceRootDir ) );


    }

    /** Checks to see if the Message Queue installation and config directories are valid.
     * This is valuable, because if the user makes an error specifying them, Message Queue fails
     * and complains about java.io.FileNotFoundException errors.
     * This code checks for imqcmd in the installation root and for the instances
     * directory in the config root.
     * @param pm the path manager
     * @throws MqInstallationException if either directory is invalid
     */
    public synchronized void checkMQDirectoriesAreValid
        (
            PathManager pm )
        throws MqInstallationException
    {
        if ( ! isMqInstallRootValid ( pm ) )
        {
            // The installation root is invalid
            throw constructAndLogException ( "SetupLDAP-mq-invalid-install-root",
                                             new String[] { FileUtils.getAbsolutePathSafely ( pm.getMqInstallRoot ( ) ),
                                                            FileUtils.getAbsolutePathSafely ( pm.getMqCmd ( ) ),
                                                            FileUtils.getAbsolutePathSafely ( getDefaultMqInstallRoot ( ) ) } );
        }

        if ( ! isMqConfigRootValid ( pm ) )
        {
            // The config directory is invalid
            throw constructAndLogException ( "SetupLDAP-mq-invalid-config-root",
                                             new String[] { FileUtils.getAbsolutePathSafely ( pm.getMqConfigRoot ( ) ),
                                                            FileUtils.getAbsolutePathSafely ( pm.getMqInstancesRoot ( ) ),
                                                            FileUtils.getAbsolutePathSafely ( getDefaultMqConfigRoot ( ) ) } );
        }

    }


    private List getMandatoryPrerequisiteFilesOnSolaris ( PathManager pm )
    {
        List mandatoryFiles = new Vector< File > ( );
        mandatoryFiles.add ( pm.getMqEtcInitdImqScript ( ) );
        mandatoryFiles.add ( pm.getMqBrokerd ( ) );
        return mandatoryFiles;
    }


    private List getMandatoryPrerequisiteFilesOnWindows ( PathManager pm )
    {
        List mandatoryFiles = new Vector< File > ( );
        mandatoryFiles.add ( pm.getMqSvcAdmin ( ) );
        return mandatoryFiles;
    }


    private List getMandatoryPrerequisiteFiles ( PathManager pm )
    {
        List mandatoryFiles = new Vector< File >();
        mandatoryFiles.add(pm.getMqCmd());

        mandatoryFiles.add(pm.getMqKeyTool());

        // Check that the config root exists.
        mandatoryFiles.add(pm.getMqInstancesRoot());

        if (!SetupLDAPAccessor.isWindows())
        {
            // Every non-Windows host uses the Solaris file list, which requires the /etc init.d
            // script and imqbrokerd.
            mandatoryFiles.addAll(getMandatoryPrerequisiteFilesOnSolaris(pm));
        }
        else
        {
            mandatoryFiles.addAll(getMandatoryPrerequisiteFilesOnWindows(pm));
        }

        Log.logDbg("Mandatory files for an MQ configuration: " +
                   mandatoryFiles);
        return mandatoryFiles;
    }


    /** Checks to make sure all the prerequisites for running and
      * configuring Message Queue are met.
      */
    public synchronized void checkMqConfigPrerequisites
        (
            PathManager pm )
        throws MqInstallationException
    {
        // Checks run in this order and the first failure throws: version, directories, existing
        // instance, client version, then each mandatory file.
        checkSupportedVersionOfMQ ( pm );
        checkMQDirectoriesAreValid ( pm );
        checkForExistingInstance ( pm );
        checkMqClientPrerequisites ( pm );

        List mandatoryFiles =
            getMandatoryPrerequisiteFiles ( pm );

        for (int i = 0; i < mandatoryFiles.size(); i++)
        {
            File mandatoryFile = (File)mandatoryFiles.get(i);
            if ( ! mandatoryFile.exists ( ) )
            {
                throw constructAndLogException ( "SetupLDAP-mq-missing-prerequisite-file",
                                                 FileUtils.getAbsolutePathSafely ( mandatoryFile ) );
            }
        }

    }


    /** Configure the Message Query with the correct LDAP information.
      * @param pm the path manager
      * @param imqPort the port the broker listens to
      * @param sslPwd the SSL password
      * @param sysMgrUserName the user name allowed to administer the broker
      * @param configDirHostName the config host name
      * @param configDirPort the port of the config LDAP server
      * @param configDirSSLPort the SSL port of the config LDAP server, or null if
      * SSL connections to the config server are not supported
      * @param configDirBindDN the config Bind DN
      * @param configDirBindPwd the config Bind DN password
      * @param configDirRootSuffix the config Root Suffix.
      * @throws MqInstallationException if any problem is encountered
      */
    public synchronized void configureMQ35
        (
            PathManager pm,
            int imqPort,
            String sslPwd,
            String sysMgrUserName,
            String configDirHostName,
            int configDirPort,
            Integer configDirSSLPort,
            String configDirBindDN,
            String configDirBindPwd,
            String configDirRootSuffix )
        throws MqInstallationException
    {
        // The order matters. The broker is created and started under the default admin/admin
        // account. It is then shut down with those credentials before config.properties switches
        // authentication to LDAP. The config, access control, keystore and passfile are written
        // while it is down. Finally the service or daemon is re-created so the passfile written by
        // enableSSL is picked up, and the broker is started.
        final boolean enableMQSSL = true;
        final String adminUser = DEFAULT_MQ_ADMIN_USER;
        final String adminPwd = DEFAULT_MQ_ADMIN_USER_PASSWORD;

        checkMqConfigPrerequisites ( pm );
        checkForExistingInstance ( pm );

        Log.logDbg ( "Configuring MQ with " +
                     "\n " +
                     "\timqPort=" + imqPort +
                     "\n" +
                     "\tadminUser=" + adminUser +
                     "\n" +
                     "\tadminPwd=" + "********" +
                     "\n" +
                     "\tsslPwd=" + "********" +
                     "\n" +
                     "\tsysMgrUserName=" + sysMgrUserName +
                     "\n" +
                     "\tconfigDirHostName=" + configDirHostName +
                     "\n" +
                     "\tconfigDirPort=" + configDirPort +
                     "\n" +
                     "\tconfigDirSSLPort=" + configDirSSLPort +
                     "\n" +
                     "\tconfigDirBindDN=" + configDirBindDN +
                     "\n" +
                     "\tconfigDirBindPwd=" + "********" +
                     "\n" +
                     "\tconfigDirRootSuffix=" + configDirRootSuffix +
                     "\n" );

        Log.logVerboseDbg ( "PathManager=" + pm );

        if ( SetupLDAPAccessor.isWindows ( ) )
        {
            // if the imqbroker service exists, stop it & remove it
            if ( doesMQBrokerServiceExistOnWindows ( pm ) )
            {
                stopMQBrokerServiceOnWindows ( pm );
                removeMQBrokerService ( pm );
            }
            // The passfile does not exist yet on this first creation; enableSSL writes it later.
            // So no -passfile argument is passed here.
            createBrokerServiceOnWindows ( pm, imqPort, enableMQSSL, false );

            //  Start the service before configuring it. Message Queue
            // doesn't allow configuration changes unless it's started.
            startMQBrokerOnWindows ( imqPort, pm );
        }
        else
        {
            // if the imq broker daemon exists, stop it
            if ( doesMQBrokerDaemonExistOnUnix ( pm ) )
            {
                stopMQBrokerDaemonOnUnix ( pm );
            }

            createBrokerDaemonOnSolaris ( pm, imqPort );

            // The daemon is started only so it can be shut down with the default admin
            // credentials. This must happen before createMQInstanceFiles turns on LDAP
            // authentication.
            startMQBrokerDaemonOnUNIX ( pm, imqPort, enableMQSSL );
        }

        // shut down broker
        shutdownMQBroker ( pm,
                           imqPort,
                           adminUser,
                           adminPwd );

        // Update config.properties
        createMQInstanceFiles ( pm,
                                configDirHostName,
                                configDirPort,
                                configDirRootSuffix,
                                configDirBindDN,
                                imqPort,
                                configDirSSLPort );

        // setup accesscontrol.properties
        setAccessControl ( pm, sysMgrUserName );

        // setup ssl and passfile.properties
        if ( enableMQSSL )
        {
            enableSSL ( pm, sslPwd, configDirBindPwd );
        }

        if ( SetupLDAPAccessor.isWindows ( ) )
        {
            // recreate the windows service with arguments ssl
            assert doesMQBrokerServiceExistOnWindows ( pm );
            removeMQBrokerService ( pm );
            // By now enableSSL has written the passfile, so the service is re-created with
            // -passfile and the TLS connection type.
            createBrokerServiceOnWindows ( pm, imqPort, enableMQSSL, true );
        }
        else
        {
            // The second call sees the passfile that enableSSL created, so the daemon arguments
            // now include -passfile.
            createBrokerDaemonOnSolaris ( pm, imqPort );
        }

        // Start Broker daemon
        startMQBroker ( pm, imqPort, true );
    }

    /** Uninstalls and removes the uninstallable pieces of a Message
      * Queue Broker.  Any errors
      * are reported in the errors array.
      * @param pm the path manager
      * @return the errors encountered, possibly empty
      */
    public synchronized Exception[] uninstallBrokerInstance
        (
            PathManager pm,
            Integer imqPort,
            String adminUsername,
            String adminPassword )
    {
        List exceptions = new Vector < Exception >();

        // Shut down all broker instances including the daemon.
        try
        {
            // A null imqPort throws NullPointerException here, before the try can help. A port of
            // 0 or below, or missing credentials, skips the imqcmd shutdown and relies only on the
            // service or daemon stop.
            if ( imqPort.intValue ( ) > 0 &&
                 adminUsername != null &&
                 adminPassword != null )
            {
                shutdownMQBroker ( pm, imqPort, adminUsername, adminPassword );
            }
            else
            {
                // Too dangerous to try to stop the broker
                // otherwise. Plus, this might interfere with the
                // operation of another instance of
                // Message Queue still present on this system.
                Log.logDbg ( "Relying on the service/daemon to shutdown MQ." );
            }

            // Stop the broker daemon/service
            stopMQBrokerDaemon ( pm );

            // Sleep for a short time - service's shutdown awaits imqbrokerd
            try
            {
                // An extra 20 s wait for imqbrokerd to exit after the service or daemon stop, even
                // if shutdown was skipped.
                Thread.sleep ( TIME_TO_WAIT_AFTER_BROKER_HAS_STOPPED_MS );
            }
            catch ( InterruptedException interEx )
            {
                // do nothing, just go on.
            }
        }
        catch ( MqInstallationException e )
        {
            Log.logExceptionDbg ( "Failed to shutdown the broker", e );
        }

        // Remove the mq instance
        File[] filesNotRemoved =
            FileUtils.removeRecursively ( pm.getMqInstanceDir ( ) );
        // Shutdown failures above are only logged, so the instance directory is removed even if
        // the broker may still be running. Undeleted files are reported, not thrown.
        if ( filesNotRemoved.length > 0 )
        {
            exceptions.add(
                FileUtils.constructFilesNotDeletedException
                ( filesNotRemoved ) );
        }

        if ( SetupLDAPAccessor.isWindows ( ) )
        {
            try
            {
                // Remove the service on Windows.
                Log.log ( "Remove the Message Queue Broker service" );
                removeMQBrokerService ( pm );
            }
            catch ( MqInstallationException e )
            {
                exceptions.add ( e );
            }
        }
        else
        {
            Exception[] exceptionArr = removeMQDaemonOnUnix ( pm );
            exceptions.addAll ( Arrays.asList ( exceptionArr ) );
        }

        // Empty when every step succeeded. Errors are collected so that one failed step does not
        // stop the rest of the removal.
        return ( Exception[] ) exceptions.toArray ( new Exception[exceptions.size ( )] );
    }


    /** Modifies a given file
      * @param token the token to replace
      * @param inputFile the input file
      * @param outputFile the output file
      * @param tokenReplacer what the token is being replaced with
      * @throws MqInstallationException on any error
      */
    private void modifyFile
        (
            String token,
            String inputFile,
            String outputFile,
            String tokenReplacer )
        throws MqInstallationException
    {
        Map replace = new HashMap ( );
        Log.logDbg ( "Replacing " + token + " with " + tokenReplacer +
                     " in " + inputFile + ", sending out " );
        replace.put ( token,
                      tokenReplacer );
        try
        {
            WPSInstallTokenReplacer.replace ( inputFile,
                                              outputFile,
                                              replace );
        }
        catch ( IOException ioe )
        {
            throw constructAndLogException
                ( "SetupLDAP-mq-failed-to-create-brokerd-config",
                  new String[]{outputFile, inputFile },
                  ioe );
        }
    }

    /** Copies a given file to a back up for uninstall
    */
    private synchronized void copy2BackupForUninstall(File file)
    {
        // A failed copy is only printed, never thrown. The missing backup surfaces later as an
        // error from restoreFromBackUp. An existing ".orig" is kept, so the first backup stays.
        File bkpFile = new File (file + ".orig");
        if ( bkpFile.exists ( ) )
        {
            return;
        }

        try
        {
            Log.logDbg ( "Copying " + file + " to " +
                         bkpFile );
            FileUtils.copyFile(file, bkpFile);
        }
        catch (Exception ioe)
        {
            System.out.println(WPSPostInstall.getResourceString
                               ("SetupLDAP-file-copy-failure",
                               new String[] {FileUtils.getAbsolutePathSafely(file)}));
        }
    }

    private Exception[] restoreFromBackUp(File file)
    {
        List exceptions = new Vector < Exception > ( );
        File bkpFile = new File (file + ".orig");

        Log.log ( "Replacing " + file + " with original " + bkpFile );
        // The current file is deleted before the backup is checked. With no ".orig" present, the
        // file is left absent and an error is returned.
        FileUtils.remove ( file );

        if ( bkpFile.exists ( ) )
        {

            try {
                FileUtils.copyFile ( bkpFile, file );
                FileUtils.remove ( bkpFile );
            }
            catch ( Exception e )
            {
                String errMsg =
                    WPSPostInstall.getResourceString
                    ( "SetupLDAP-mq-failed-to-copy-backup",
                      new String[]{ FileUtils.getAbsolutePathSafely ( bkpFile ),
                                    FileUtils.getAbsolutePathSafely ( file ),
                                    e.getLocalizedMessage ( ) } );
                Log.logException ( errMsg, e );
                exceptions.add
                    ( new MqInstallationException
                      ( errMsg,
                        e ) );
            }
        }
        else
        {
            exceptions.add
                ( new MqInstallationException
                  (
                      WPSPostInstall.getResourceString
                      ( "SetupLDAP-mq-failed-to-copy-backup-not-present",
                        new String[]{ FileUtils.getAbsolutePathSafely ( bkpFile ),
                                      FileUtils.getAbsolutePathSafely ( file ) } ) ) );
        }

        return ( Exception[] ) exceptions.toArray ( new Exception[exceptions.size ( )] );
    }

    /** Creates a daemon used to serve Message Queue on Solaris
      */
    private void createBrokerDaemonOnSolaris
        (
            PathManager pm,
            int imqPort )
        throws MqInstallationException
    {
        assert ( ! SetupLDAPAccessor.isWindows ( ) );

        Log.log ( "Installing Message Queue Broker as a daemon." );

        Log.logDbg ( "imqPort=" + imqPort );
        File imqPassfile =
            pm.getMqPassfile ( );
        String brokerName = pm.getMqBrokerName ( );

        final String javaHomeOption =
            getImqbrokerdJavaHomeArg ( pm );

        String passFileArgs = "";
        // -passfile is added only when the passfile already exists. That is why this method is
        // called both before and after enableSSL.
        if ( imqPassfile.exists ( ) )
        {
            passFileArgs = " -passfile " + imqPassfile;
        }
        final String imqArgs =
            javaHomeOption +
            " " +
            passFileArgs +
            " " +
            SSL_STRING +
            " -port " +
            imqPort +
            " -name " +
            brokerName +
            " -license unl" +
            " -vmargs -Xmx512m";

        copy2BackupForUninstall(pm.getMqEtcBrokerdConf());
        // The template's "@@imq_arglist@@" token is replaced by the full broker argument list, and
        // the result is written over the /etc broker config.
        modifyFile ( "@@imq_arglist@@",
                     IMQ_INPUT_FILE,
                     pm.getMqEtcBrokerdConf ( ).getAbsolutePath ( ),
                     imqArgs );
    }

    // Restore the original daemon configuration
    private Exception[] removeMQDaemonOnUnix
        (
            PathManager pm )
    {
        return restoreFromBackUp ( pm.getMqEtcBrokerdConf ( ) );
    }


    private String getMQBrokerVersionOnGeneric ( PathManager pm )
    {
        File mqHome =  pm.getMqInstallRoot();
        File mqBrokerBin = new File(mqHome, "bin");
        File mqBroker = new File(mqBrokerBin, "imqbrokerd");

        // MQ broker version is executed only if the bin directory is found
        if (!mqBrokerBin.exists()) {
            System.out.println("Invalid MQ Root directory.");
            return null;
        }

        String [] mqBrokerCmd = { mqBroker.getAbsolutePath(), "-version" };

        String output = null;
        try
        {
            output = m_processEnvironment.executeCommand ( mqBrokerCmd,
                                                           true );
        }
        catch ( Exception ex )
        {
            System.out.println( "Failed to execute 'imqbrokered -version' : " +
                                ex.getLocalizedMessage ( ));
            return null;
        }

        if (null == output || output.trim().equals(""))
            return null;

        // get version. If version is found, return it
        // Version:  3.6sp5    (Build 6-b15 05/20/06)
        Pattern pattern = Pattern.compile( MQ_VERSION_REGEX, Pattern.MULTILINE );
        Matcher patternMatcher = pattern.matcher( output );
        if (patternMatcher.find())
        {
            // "Version:" is 8 characters and "(Build" is 6, so these offsets keep only the text
            // between them. For example, "Version:  3.6sp5    (Build 6-b15 05/20/06)" gives "
            // 3.6sp5    ", which the trim turns into "3.6sp5".
            int start = patternMatcher.start() + 8;
            int end = patternMatcher.end() - 6;

            return output.substring(start, end).trim();
        }
        return null;
    }

    private String getMQBrokerVersion ( PathManager pm )
    {
        String version = null;

        // Linux and Solaris use the package database first and fall back to running imqbrokerd
        // -version. Every other platform, including Windows, uses only the imqbrokerd route.
        if ( SetupLDAPAccessor.isLinux ( ) )
        {
            version = getMQBrokerVersionOnLinux ( pm );
        }

        else if ( SetupLDAPAccessor.isSolaris ( ) )
        {
            version = getMQBrokerVersionOnSolaris ( pm );
        }
        else
        {
            // generic OS platform
            return getMQBrokerVersionOnGeneric ( pm );
        }

        if ( null == version )
        {
            // try to get using generic command
            version = getMQBrokerVersionOnGeneric ( pm );
        }

        return version;
    }


    private String getMQBrokerServiceNameOnWindows
        (
            PathManager pm )
    {
        // "sc query state= all"
        String [] scCmd = { "sc", "query", "state=", "all" };
        String output = null;

        try
        {
            output = m_processEnvironment.executeCommand ( scCmd, true );
        }
        catch ( Exception ex )
        {
            System.out.println( "Failed to execute command 'sc query' : " +
                                ex.getLocalizedMessage ( ));
            return null;
        }

        if ( null == output || output.trim().equals ( "" ) )
        {
            return null; // can't detect
        }

        Pattern pattern =
            Pattern.compile( MQ_WIN_SERVICE_NAME_REGEX,
                             Pattern.MULTILINE );
        Matcher patternMatcher = pattern.matcher( output );
        String winMQserviceName = null;

        // The pattern is greedy within a line, so the name runs from the first "MQ" to the last
        // "_Broker" on that line. The second find below only tests whether there is another match.
        if ( patternMatcher.find ( ) )
        {
            int start = patternMatcher.start();
            int end = patternMatcher.end();

            // MQ windows service detected
            winMQserviceName = output.substring(start, end);
            System.out.println("MQ Windows Service detected: " +
                               winMQserviceName);
        }

        // With zero or one match, that result is returned, which is null when none was found. Only
        // when there are several matches is the name built from the installed version instead.
        if ( ! patternMatcher.find ( ) )
        {
            return winMQserviceName; // at most one windows service entry found
        }

        System.out.println ( "Mulitple MQ windows services are found." );

        // get version of MQ
        final String verStr = getMQBrokerVersionOnGeneric ( pm );
        // The raw version text is used here, not the standardized form, with spaces removed. "3.5
        // UR1" becomes "MQ3.5UR1_Broker".
        if ( null == verStr )
        {
            System.out.println( "Failed to get a MQ version information." );
            return null;
        }

        // construct the expected MQ windows service name
        // for example, 3.5UR1 -> MQ3.5UR1_Broker
        final String winMQserviceName_blind =
            "MQ" + verStr.replaceAll(" ", "") + "_Broker";

        System.out.println("Checking the MQ windows service '" +
                           winMQserviceName_blind +
                           "' available or not.");

        // Now check constructed windows service is available or not.
        String [] scQcmd = { "sc", "query", winMQserviceName_blind };

        try
        {
            // check that windows service is available or not
            output = m_processEnvironment.executeCommand ( scQcmd, true );
        }
        catch ( Exception ex )
        {
            return null;
        }

        // An empty output or a thrown command gives null, so callers cannot tell "not found" from
        // "could not check".
        if ( null == output || output.trim().equals ( "" ) )
        {
            return null; // sc query failed
        }

        // 1060 is ERROR_SERVICE_DOES_NOT_EXIST
        if ( output.indexOf("FAILED 1060:") != -1 )
        {
            System.out.println ( "MQ windows service '" +
                                 winMQserviceName_blind +
                                 "' not available" );
            return null;
        }

        System.out.println ( "MQ windows service '" +
                             winMQserviceName_blind +
                             "' available" );
        return winMQserviceName_blind;
    }


}
