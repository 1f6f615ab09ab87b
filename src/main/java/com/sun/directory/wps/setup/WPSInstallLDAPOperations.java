package com.sun.directory.wps.setup;

import com.sun.directory.wps.accessor.JSSLDAPSocketFactory;
import com.sun.directory.wps.error.ErrorID;
import com.sun.directory.wps.registry.error.WPSyncConfigurationException;
import com.sun.directory.wps.registry.model.dao.LDAPOverSSLSocketFactory;
import com.sun.directory.wps.registry.util.RegistryFacadeException;

import com.sun.setup.products.LDAP;
import com.sun.wizards.core.SystemInterface;

import java.io.IOException;
import java.net.MalformedURLException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import netscape.ldap.LDAPAttribute;
import netscape.ldap.LDAPAttributeSchema;
import netscape.ldap.LDAPConnection;
import netscape.ldap.LDAPEntry;
import netscape.ldap.LDAPException;
import netscape.ldap.LDAPModification;
import netscape.ldap.LDAPObjectClassSchema;
import netscape.ldap.LDAPSchema;
import netscape.ldap.LDAPSearchResults;
import netscape.ldap.LDAPSocketFactory;
import netscape.ldap.factory.JSSESocketFactory;
import netscape.ldap.util.LDIF;
import netscape.ldap.util.LDIFAttributeContent;
import netscape.ldap.util.LDIFContent;
import netscape.ldap.util.LDIFRecord;

import org.mozilla.jss.CertDatabaseException;
import org.mozilla.jss.KeyDatabaseException;
import org.mozilla.jss.crypto.AlreadyInitializedException;

/**
 * Installer helpers for LDAP: uploading LDIF and schema, counting entries to check template
 * uploads, parsing LDAP URLs, and opening LDAPv3 connections in plain, JSSE or JSS mode.
 */
public class WPSInstallLDAPOperations
{

    /**
    *  Default timeout in seconds for making an LDAP connection
    */
    protected static final int DEFAULT_CONNECT_TIMEOUT = 10;
    
    // For regular LDAP operations, uses 120 secs as timelimit
    private static final int LDAP_TIMELIMIT = 120000;
    
    /**
     * Client timelimit in milliseconds while connecting and binding: 20000 ms is 20 s.
     */
    private static final int LDAP_TIMELIMIT_FOR_BIND = 20000;
    
    // connection timelimit 40 secs
    private static final int LDAP_CONNECT_TIMEOUT = 40;

    /**
    * Uploads LDIF entries to server.
    * @param entries LDIF file with the entries to import.
    * @param ldapHost
    * @param port
    *
    */
    
    public String ldapInstallLDIF( String entries, String ldapHost, int port,
    boolean useSSL, String bindDN, String password )
    throws RegistryFacadeException
    {
        LDAP ldap = null;
        // The password itself is never logged, only a mask.
        Log.logDbg( "Uploading LDIF\n"
        + "\tentries=" + entries + "\n"
        + "\tldapHost=" + ldapHost + "\n"
        + "\tport=" + port + "\n"
        + "\tbindDN=" + bindDN + "\n"
        + "\tpassword=********");
        try
        {
            ldap = useSSL ? new LDAP( getJSSESocketFactory() ) : new LDAP( );
            ldap.connect( ldapHost, port, bindDN, password );
            ldap.importLdifEntriesFromFile( entries );
            // Null means success; failures are only reported by the RegistryFacadeException.
            return null;
        }
        catch( LDAPException e )
        {
            String message = WPSPostInstall.getResourceString(
                "WPSInstallLDAPOperations-template-file-upload-failure",
                new String[] { e.getMessage() } );
            Log.logException( message, e );

            // The error carries the file name so the failing upload can be identified; the server
            // message goes only to the log.
            Object[] args = { entries };
            RegistryFacadeException rfe = new RegistryFacadeException(
                ErrorID.REG_SCHEMA_FILE_UPLOAD_ERROR, args);
            throw rfe;
        }
        finally
        {
            closeConnection( ldap );
        }
    }
    
    private void addAttributes(LDAPConnection ldc, String schemaDn, ArrayList attrs)
    throws LDAPException
    {
        Iterator k = attrs.iterator();
        while (k.hasNext()) 
        {
            LDAPAttribute attr = (LDAPAttribute) k.next();
            Log.logVerboseDbg("Uploading schema attribute: " + attr);
            try
            {
                ldc.modify(schemaDn, new LDAPModification(
                    LDAPModification.ADD, attr));
            }
            catch (LDAPException e)
            {
                if (e.getLDAPResultCode() != LDAPException.ATTRIBUTE_OR_VALUE_EXISTS)
                {
                    throw e;
                }
                Log.logVerboseDbg("Schema value already present: " + attr);
            }
        }
    }
    
    /**
     * Object classes the server does not currently define are skipped silently. Only existing ones
     * are removed.
     */
    private void removeObjectclasses(LDAPConnection ldc, LDAPSchema
    currentSchema, String schemaDn, ArrayList ocNames) throws LDAPException
    {
        Iterator k = ocNames.iterator();
        while (k.hasNext()) 
        {
            String ocName = (String) k.next();
            LDAPObjectClassSchema ocSchema = currentSchema.getObjectClass(
                ocName);
            if (null != ocSchema)
            {
                Log.log("Removing schema objectclass: " + ocName);
                ocSchema.remove(ldc, schemaDn);
            }
        }
    }

    /**
     * Attribute types the server does not currently define are skipped silently.
     */
    private void removeAttributes(LDAPConnection ldc, 
        LDAPSchema currentSchema, String schemaDn, ArrayList atNames)
    throws LDAPException
    {
        Iterator k = atNames.iterator();
        while (k.hasNext()) 
        {
            String atName = (String) k.next();
            LDAPAttributeSchema atSchema =
                currentSchema.getAttribute(atName);
            if (null != atSchema)
            {
                Log.log("Removing schema attribute: " + atName);
                atSchema.remove(ldc, schemaDn);
            }
        }
    }
    
    /**
    * Reads LDIF entries, a schema file, from file into server. 
    * The file name is specified as well as the target
    * schema entry of the LDAP server.
    * Uploads the LDIF entries to server
    * 
    * @param fileName name of schema file
    * @param schemaDn dn of the schema entry
    * @param host
    * @param port
    *
    * @return 0 on success.
    */
    public int ldapImportSchemaFile( String fileName, String schemaDn,
        String host, int port, boolean useSSL, String dirMgrDn, String pwd )
    throws RegistryFacadeException
    {
        // Takes the name (letters, digits, hyphens) in quotes after NAME, e.g.
        // "( 1.2.3 NAME 'fooBar' SUP top )" gives "fooBar". If the name uses the NAME ( 'a' 'b' )
        // form, nothing matches and replaceFirst returns the whole value. The schema lookup then
        // finds nothing, so that definition is added without first being removed.
        String NAME_MATCHER = "^.*NAME '([-a-zA-Z0-9]*)'.*$";
        String NAME_EXTRACTOR = "$1";
        LDAPConnection ldc = null;
        LDAPSchema currentSchema = new LDAPSchema();
        try
        {
            ldc = getLDAPv3ConnectionToHost(host, port,
                useSSL, dirMgrDn, pwd);
            // read the schema that is currently active on the server
            currentSchema.fetchSchema(ldc, schemaDn);
            LDIF ldif = new LDIF(fileName);
            LDIFRecord rec = null;
            // we will write the schema stuff here on a per-category basis
            ArrayList objectClasses = new ArrayList();
            ArrayList objectClassNames = new ArrayList();
            ArrayList attributeTypes = new ArrayList();
            ArrayList attributeNames = new ArrayList();
            ArrayList others = new ArrayList();
            // Only attribute-content records are read. Change records in the file are skipped
            // here.
            while (null != (rec = ldif.nextRecord()))
            {
                LDIFContent content = rec.getContent();
                // Each value becomes its own ADD modification, so one definition can fail without
                // the others in the same record being part of that request.
                if (content.getType() == content.ATTRIBUTE_CONTENT)
                {
                    LDIFAttributeContent attrContent =
                        (LDIFAttributeContent) content;
                    LDAPAttribute [] attrs = attrContent.getAttributes();
                    for ( int k = 0; k<attrs.length; k++ )
                    {
                        String[] strs = attrs[k].getStringValueArray();
                        String name = attrs[k].getName();
                        if (name.equalsIgnoreCase("objectclasses"))
                        {
                            for(int j = 0; j < strs.length; j++)
                            {
                                objectClasses.add(
                                    new LDAPAttribute(name, strs[j]));
                                String ocName = strs[j].replaceFirst(
                                    NAME_MATCHER, NAME_EXTRACTOR);
                                objectClassNames.add(ocName);
                            }
                        }
                        else if (name.equalsIgnoreCase("attributeTypes"))
                        {
                            for( int j = 0; j < strs.length; j++)
                            {
                                attributeTypes.add(
                                    new LDAPAttribute(name, strs[j]));
                                String atName = strs[j].replaceFirst(
                                    NAME_MATCHER, NAME_EXTRACTOR);
                                attributeNames.add(atName);
                            }
                        }
                        else
                        {
                            for (int j = 0; j < strs.length; j++)
                            {
                                others.add(new LDAPAttribute(name, strs[j]));
                            }
                        }
                    }
                }
            }
            try
            {
                // Object classes are removed before attribute types because a server refuses to
                // drop an attribute type that a defined object class still uses. The adds below
                // run in the reverse order for the same reason: attribute types go in before the
                // object classes that refer to them.
                removeObjectclasses(ldc, currentSchema, schemaDn,
                    objectClassNames);
                removeAttributes(ldc, currentSchema, schemaDn, attributeNames);
                // write schema stuff. removed attributes/objectclasses will
                // be added again; if the new schema lacks custom attributes
                // or objectclasses they will remain the way they are.
                addAttributes(ldc, schemaDn, attributeTypes);
                addAttributes(ldc, schemaDn, objectClasses);
                addAttributes(ldc, schemaDn, others);
            }
            catch (LDAPException e)
            {
                int code = e.getLDAPResultCode();
                // An existing value reports success.
                if (code == LDAPException.ATTRIBUTE_OR_VALUE_EXISTS)
                {
                    return LDAPException.SUCCESS;
                }
                else {
                    Log.logException(e);
                    Object[] args = { fileName };

                    RegistryFacadeException rfe = new RegistryFacadeException(
                        ErrorID.REG_SCHEMA_FILE_UPLOAD_ERROR,args);
                    Log.logExceptionDbg(e);
                    throw rfe;
                }
            }
        }
        catch( LDAPException e )
        {
            Log.logExceptionDbg(e);

            // This catch covers failures while connecting, fetching the schema or reading LDIF
            // records. Those are reported as a general LDAP error, separate from the upload error
            // above.
            RegistryFacadeException rfe = new RegistryFacadeException(
                ErrorID.REG_LDAP_EXCEPTION_1);
            throw rfe;
        }
        catch (java.io.IOException e)
        {
            Log.logExceptionDbg(e);
            Object[] args = { fileName };

            RegistryFacadeException rfe = new RegistryFacadeException(
                ErrorID.REG_SCHEMA_FILE_READ_ERROR,args);
            throw rfe;
        }
        finally 
        {
            closeConnection(ldc);
        }
        return LDAPException.SUCCESS;
    }

    /**
     * Utility function to generate an admin dn as follows:
     * uid=<admin-name>,ou=Administrators, ou=TopologyManagement, o=NetscapeRoot
     * @param adminName
     * @return the admin dn
     */
    static public String getAdminDN(String adminName)
    {    
        String dn = null;
        if ( adminName != null )
        {
            // Null in gives null out, so callers must check before using the DN.
            dn = "uid=" + adminName + ",ou=Administrators, ou=TopologyManagement, o=NetscapeRoot";
        }
        return dn;
    }

    /**
     * Utility function to get the admin Name given an admin dn
     * @param dn
     * @return the admin name
     */
    static public String getAdminName(String dn)
    {   
        String name = null;
        if ( dn != null )
        {
            // Takes the text between the first '=' and the first ','. For example
            // "uid=admin,ou=Administrators, ..." gives "admin". Null comes back when the DN is
            // null or lacks either character.
            int equalIndex = dn.indexOf("=");
            int commaIndex = dn.indexOf(",");
            if ( (equalIndex != -1) && (commaIndex != -1) )
            {
                name = dn.substring(equalIndex + 1, commaIndex).trim();
            }
        }
        return name;
    }

    static public String[] getRootSuffixes( String host, Integer port, boolean secure) 
            throws LDAPException
    {
        // A missing port defaults to 636 for SSL and 389 otherwise.
        if (port == null) 
        {
            if (secure)
            {
                port = new Integer(636);
            }
            else
            {
                port = new Integer(389);
            }
        }
        LDAPConnection ldc = null;
        try
        {
            ldc = getLDAPv3ConnectionToHost( host, port.intValue(), secure);
            // Base-scope search (scope 0) on the empty DN reads the root DSE, which lists the
            // server's naming contexts.
            LDAPSearchResults results = ldc.search(
                "", 0, "(objectclass=*)", new String[]{"namingContexts"}, false);
            LDAPAttribute attr = results.next().getAttribute("namingContexts");
            // Returns null, not an empty array, when the server publishes no namingContexts.
            if (attr == null) 
            {
                return null;
            }
            String[] names = attr.getStringValueArray();
            List rootSuffixResult = new ArrayList();
            for (int i = 0; i < names.length; i++) 
            {
                // The changelog and o=NetscapeRoot are skipped, so only data suffixes are
                // returned. The comparison ignores case.
                if ( names[i].equalsIgnoreCase("cn=changelog") || 
                     names[i].equalsIgnoreCase("o=netscaperoot"))
                {
                    continue;
                }
                rootSuffixResult.add( names[i] );
            }
            return (String[]) rootSuffixResult.toArray( new String[rootSuffixResult.size()] );
        } 
        finally
        {            
            if (ldc != null)
                ldc.disconnect();
        }
    }
    
    static public String[] retrieveHostAndPort(String ldapUrl)
                                            throws MalformedURLException
    {
        // Null and empty are both rejected with MalformedURLException rather than failing in the
        // matcher.
        if ((ldapUrl == null) || (ldapUrl.length() == 0))
        {
            throw new MalformedURLException("ldap Url is null");
        }
        
        String reg = "((?:ldap)|(?:ldaps))://([\\-0-9a-zA-Z][\\-0-9a-zA-Z\\.]*)"
                +"(?::([0-9]+))?.*";
        Log.logVerboseDbg("Matching reg is: " + reg);
        Pattern p = Pattern.compile(reg);
        Matcher m = p.matcher(ldapUrl);
        
        if (!m.matches())
        {
            throw new MalformedURLException(ldapUrl);
        }
        
        String protocol = m.group(1);
        String hostname = m.group(2);
        String port = m.group(3);
        if (port == null)
        {
            port = "389";
            if (protocol.equalsIgnoreCase("ldaps")) 
            {
                port = "636";
            }
        }
        return new String[]{hostname, port};
    }
    
    static public boolean isSecure(String ldapUrl)
    {
        // Only the scheme prefix is checked, ignoring case. A null URL throws
        // NullPointerException.
        return ldapUrl.toLowerCase().startsWith("ldaps://");
    }
    
    static public String getHost(String ldapUrl)
                            throws MalformedURLException
    {
        String[] s = retrieveHostAndPort(ldapUrl);
        return s[0];
    }
    
    static public Integer getPort(String ldapUrl)
                            throws MalformedURLException
    {
        Integer port = null;
        String[] s = retrieveHostAndPort(ldapUrl);
        // The port group is unbounded digits, so a value too large for an int throws
        // NumberFormatException.
        port = new Integer(s[1]);
        return port;
    }
    
    /**
     * Gets the number of entries supplied in the DIT template file
     * name is specified
     * @param templateFiles template files to be read 
     *
     * @return number of entries in the DIT template file.
    */
    public int getEntriesInTemplateFile(  String[] templateFiles ) throws RegistryFacadeException
    {
        int count = 0;
        LDIF ldif = null;
        try
        {
            // The count sums every record across all files, change records included. An empty
            // array gives 0.
            for ( int i=0; i<templateFiles.length; i++ )
            {
               ldif = new LDIF( templateFiles[i] );
               for ( LDIFRecord ldifRec = ldif.nextRecord();
                      ldifRec != null;
                      ldifRec = ldif.nextRecord() )
               {
                   count++;
               }
            }
        }
        catch( IOException ioEx )
        {
            Log.logExceptionDbg(ioEx);

            RegistryFacadeException regEx = new RegistryFacadeException(
                   ErrorID.REG_TEMPLATE_FILE_UPLOAD_ERROR);
            throw regEx;

        }
        
        return count;
    }
    
    /**
     * Gets the actual number of uploaded entries by counting entries in the given rootsuffix.
     * This is used together with getEntriesInTemplateFile() to validate the templates are uploaded
     * successfully. 
     * @param hostName host name of ldap server
     * @param port port id of ldap server
     * @param useSSL whether to use SSL for connection
     * @param bindDN dn of the user who has the permission to perform the operation
     * @param bindPwd password of the user
     * @param rootSuffix root suffix to count the entries in
     * @return number of entries in the given rootsuffix
     */
    public int getUploadedEntries( String hostName, int port, boolean useSSL,
                                   String bindDN, String bindPwd, String rootSuffix)
                                   throws RegistryFacadeException
    {
        LDAPConnection ldc = null;
        int count = 0;
        Object o;
        try
        {
            ldc = getLDAPv3ConnectionToHost(hostName, port,
                useSSL, bindDN, bindPwd);
            // A subtree search counts the suffix entry itself too. Only cn is requested so that
            // the search returns little data.
            LDAPSearchResults searchResults = ldc.search(rootSuffix,
                    LDAPConnection.SCOPE_SUB , "objectclass=*",new String[]{"cn"},
                    false);
            if( searchResults == null )
            {
               if( ldc != null )
               {
                  ldc.disconnect();
               }
               RegistryFacadeException regEx = new RegistryFacadeException(
                     ErrorID.REG_TEMPLATE_FILE_UPLOAD_ERROR);
               throw regEx;
            }
            while( searchResults.hasMoreElements() )
            {
                o =  searchResults.nextElement();
                // Only real entries are counted. Other elements the search yields, such as
                // referrals, are skipped.
                if( o instanceof LDAPEntry )
                {
                    count++;
                }
            }
        }
        catch( LDAPException ldapEx )
        {
            Log.logExceptionDbg(ldapEx);

            RegistryFacadeException regEx = new RegistryFacadeException(
                   ErrorID.REG_TEMPLATE_FILE_UPLOAD_ERROR);
            throw regEx;

        }
        finally
        {
            closeConnection( ldc );
        }            
        return count;
    }
    
    
    /**
     * Utility function to make connection to LDAP 'host-port'.
     * Specify if this LDAP is secure (talks SSL)?
     * @param host
     * @param port
     * @param secure
     * @return connection
     * @throws LDAPException
     */
    public static LDAPConnection getLDAPv3ConnectionToHost(String host, 
            int port, boolean secure, String username, String password) 
                    throws LDAPException
    {
       LDAPConnection ldc = null;

       Log.logVerboseDbg("\nCreating connection to LDAP:");
       Log.logVerboseDbg("\thost=" + host);
       Log.logVerboseDbg("\tport=" + port);
       Log.logVerboseDbg("\tsecure=" + secure);
       Log.logVerboseDbg("\tusername=" + username);
      
       if( secure )
       {
          ldc = new LDAPConnection(getJSSESocketFactory());
       }
       else
       {
          ldc = new LDAPConnection();
       }
       ldc.setOption(LDAPConnection.PROTOCOL_VERSION, new Integer( 3 ) );
       ldc.setConnectTimeout( LDAP_CONNECT_TIMEOUT );
       // With a null host or a port outside 1..65535 no connect is made, and the caller gets back
       // an unconnected connection. The bind timelimit is set only when a connect is going to
       // happen.
       if ( (null != host) && (port > 0) && (port < 65536) )
       {
           // the client timelimit is limited to 20 secs while connecting and
           // authenticating; the regular limit is set only afterwards
           // (the connection timeout is set separately)
           ldc.setOption(LDAPConnection.TIMELIMIT, new Integer(LDAP_TIMELIMIT_FOR_BIND));
           ldc.connect(WPSInstallConstants.LDAP_VERSION_ATTR,  host, port, username, password);
       }
       // restore the regular limit
       ldc.setOption(LDAPConnection.TIMELIMIT, new Integer(LDAP_TIMELIMIT));
       return ldc;
    }

    //connect to LDAP with cert DB files
    public static LDAPConnection getLDAPv3ConnectionToHost(String host, 
            int port, boolean secure, String username, String password, 
            String certDBFile, String secmodDBFile, 
            boolean installDefaultAuthCallBack)
            throws WPSyncConfigurationException, LDAPException
    {
        LDAPConnection ldc = null;
        
        // The JSS path with certificate databases is used only when SSL is requested and a cert DB
        // file is given. Otherwise secmodDBFile and installDefaultAuthCallBack are ignored and the
        // plain or JSSE connection is built.
        if( secure && certDBFile != null)
        {
            ldc = LDAPOverSSLSocketFactory.makeSecureJSSLDAPConnection(
            host, port, certDBFile, secmodDBFile, 
            installDefaultAuthCallBack, username, password,
            DEFAULT_CONNECT_TIMEOUT);
        }
        else
        {
            ldc = getLDAPv3ConnectionToHost(host, port, secure, 
                username, password );
        }
        return ldc;
    }
    
    /**
    * Convenience. Gets connection to LDAP host-port. 
    */
    public static LDAPConnection getLDAPv3ConnectionToHost(String host, 
            int port) throws LDAPException
    {
        return getLDAPv3ConnectionToHost(host, port, 
            false, null, null);
    }
    
    /**
    * Convenience. Gets connection to LDAP host-port with user authentication.
    * 
    * @param host
    * @param port
    * @param username
    * @param password
    * @return connection
    * @throws LDAPException
    */
    public static LDAPConnection getLDAPv3ConnectionToHost(String host, 
            int port, String username, String password) 
                    throws LDAPException
    {
        return getLDAPv3ConnectionToHost(host, port, false, username, password);
    }

    /**
    * Convenience. Gets anonymous connection to LDAP host-port, optionally over SSL.
    */
    public static LDAPConnection getLDAPv3ConnectionToHost(String host, 
            int port, boolean secure) throws LDAPException
    {
        return getLDAPv3ConnectionToHost(host, port, secure, null, null);
    }

    /**
    * Directory for the security databases; falls back to the current directory.
    */
    private static String getSecurityDbDir()
    {
        try
        {
            return new SystemInterface().getTempDirectory();
        }
        catch( Throwable t )
        {
            Log.logException("WARNING: SystemInterface seems to be broken.", t);
            return ".";
        }
    }
    
    /**
    * Socket factory for JSSE.
    * Server certificates are validated by the platform's default trust store.
    */
    public static synchronized LDAPSocketFactory getJSSESocketFactory()
    throws LDAPException
    {
        // Created once and shared by every SSL connection. The method is synchronized so that
        // concurrent first calls cannot create two factories.
        if( null == m_socketFactory )
        {
            Log.logVerboseDbg("Creating the JSSE_SOCKETFACTORY.");
            m_socketFactory = new JSSESocketFactory( null );
        }
        return m_socketFactory;
    }
    
    private static LDAPSocketFactory m_socketFactory = null;
    

    /**
    * Socket factory for JSS using the security databases in
    * getSecurityDbDir(). Server certificates are validated by JSS.
    */
    private static synchronized LDAPSocketFactory getJSSSocketFactory()
    throws LDAPException
    {
        Log.logVerboseDbg("Creating the JSS_SOCKETFACTORY.");
        JSSLDAPSocketFactory tempFactory = null;
        String message = "Cannot initialize SSL connection "
            + "due to exception: ";
        try
        {
            tempFactory = new JSSLDAPSocketFactory( getSecurityDbDir() );
        }
        catch( KeyDatabaseException e )
        {
            throw new LDAPException( message + e.getMessage() );
        }
        catch( CertDatabaseException e )
        {
            throw new LDAPException( message + e.getMessage() );
        }
        catch( AlreadyInitializedException e )
        {
            throw new LDAPException( message + e.getMessage() );
        }
        catch( GeneralSecurityException e )
        {
            throw new LDAPException( message + e.getMessage() );
        }
        return tempFactory;
    }

    /**
     * Null is ignored, and a failed disconnect is logged rather than thrown, so calls in finally
     * blocks never replace the exception being propagated.
     */
    public static void closeConnection ( LDAPConnection ldc )
    {
        if( ldc != null )
        {
            try
            {
                ldc.disconnect();
            }
            catch( LDAPException e )
            {    
                Log.logException("Warning: error closing connection", e);
            }
       }
    }
}
