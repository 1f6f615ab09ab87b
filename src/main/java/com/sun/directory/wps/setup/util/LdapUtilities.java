package com.sun.directory.wps.setup.util;

import com.sun.directory.wps.setup.Log;
import com.sun.directory.wps.setup.WPSInstallLDAPOperations;

import java.net.MalformedURLException;
import java.util.Enumeration;

import netscape.ldap.LDAPAttribute;
import netscape.ldap.LDAPAttributeSet;
import netscape.ldap.LDAPConnection;
import netscape.ldap.LDAPEntry;
import netscape.ldap.LDAPException;
import netscape.ldap.LDAPSearchResults;

/**
 * Helper checks run against a directory server. Each method opens its own connection, and nothing
 * is kept between calls.
 */
public class LdapUtilities
{
    /**
     * Checks if the dn exists on the ldapURL.
     * 
     * @param ldapUrlString String representing the ldap URL to connect to
     * @param dnToCheck the dn, which will be looked for on the LDAP server.
     * 
     * @return true if the entry exists, false if it doesn't
     * 
     * @throws LDAPException if the LDAP server is unreachable or wasn't configured yet
     */
    
    public static boolean checkExistenceOfEntry(String ldapUrlString, String dnToCheck) throws LDAPException{

        boolean exists = false;
        LDAPConnection ldc = null;
        try{
            String[] hostAndPort = null;
            boolean secure = false;

            try{
	            hostAndPort = WPSInstallLDAPOperations.retrieveHostAndPort(ldapUrlString);
	            secure = WPSInstallLDAPOperations.isSecure(ldapUrlString);
            } catch(MalformedURLException mue){
            	Log.logException(mue);
            }
            // Index 0 of hostAndPort is used as the host and index 1 as the port text, which must
            // parse as an int.
            ldc = WPSInstallLDAPOperations.getLDAPv3ConnectionToHost(hostAndPort[0], Integer.parseInt(hostAndPort[1]), secure);
        

            Log.logDbg("\n\nLdapUtilities.checkExistenceOfEntry:");
            Log.logDbg("\n  nConnecting to " + ldapUrlString + "\n\n");

            // Connect timeout of 5,000 milliseconds.
            ldc.setConnectTimeout(5000);
            // A base-scope search on the entry itself with a match-all filter only succeeds if the
            // entry exists. No attributes are asked for, so reaching the next line means it was
            // found.
            ldc.search(dnToCheck, LDAPConnection.SCOPE_BASE, "(objectclass=*)", null, false);
            exists = true;
        } catch(LDAPException le){
        	// LDAP noSuchObject is the only outcome reported as false. Every
        	// other failure, such as an unreachable server, goes to the caller.
        	if(le.getLDAPResultCode() == LDAPException.NO_SUCH_OBJECT){
        		// entry doesn't exist
        		exists = false;
        	} else {
        		// some other problem
        		throw(le);
        	}
        } finally {
            // Disconnect errors are swallowed so they never replace the result or an exception
            // already being thrown.
            try{
                if(ldc != null){
                    ldc.disconnect();
                }
            } catch (LDAPException e){
                // Don't bother throwing an exception, rather continue on.
            }

        }
        return exists;
    }
    
    
    /**
	 *  Determines if the given user (full DN) and password 
	 *  are valid.
	 *  
     * @param host name of the host of the server to connect to
     * @param port port of the host of the server to connect to
     * @param isSecure whether or not to use the SSL port
	 * @param user full DN of the user
	 * @param pw password of the user
	 * @return true if bind succeeds, false if LDAP credentials were invalid
	 * @exception throws an exception if the credentials could not be tested,
	 * for instance, cannot contact the server, .
	 */
	public static boolean areCredentialsValid (
			String host, int port, boolean isSecure,
			String user, String pw) 
		throws LDAPException {
		
        boolean credentialsGood = false;
        LDAPConnection ldc = null;
        try {
        	ldc = WPSInstallLDAPOperations.getLDAPv3ConnectionToHost(host, port, isSecure, user, pw);
        	// If the bind worked, credentials are valid. Note: it's possible that
        	// the given user and password are invalid, but that an anonymous user has
        	// rights to see the top of the directory. So, let's use read to test.
            ldc.setConnectTimeout(5000);
        	ldc.read("");
            credentialsGood = true;
        }
        catch (LDAPException e){
	        // Only a missing entry or rejected credentials give false. Any other result code
	        // propagates, so the caller can tell a wrong password from a check that could not run.
	        switch (e.getLDAPResultCode()) {
	        	case LDAPException.NO_SUCH_OBJECT:
		        	credentialsGood = false;
		        	break;
	            case LDAPException.INVALID_CREDENTIALS:
	                // For this call do not take the exception.
	                credentialsGood = false;  
	                break;
	            default:
	                // Other problems, like a DNS snafu, should be propagated back...
	                throw (e);
	        }
        }
        finally {
            // Runs on every path, including the rethrow, so the connection is always handed back
            // for closing.
            WPSInstallLDAPOperations.closeConnection(ldc);
        }
		return credentialsGood;
	}
	
	
	/**
	 *  Connects to the directory server provided in the parameters 
	 *  and then checks if it is in fact a Sun Directory Server or not.
	 *  
	 *  @param hostName host name of the server to connect to
	 *  @param portNumber the port the host is listening in on
	 *  @param isSecure whether to connect SSL or non-SSL port
	 *  @return true if we are able to determine we are connected to 
	 *  	a Sun Directory Server, false if NOT Sun or can't determine its
	 *  	authenticity.
	 */
	
	public static boolean isSunDirectoryServer(String hostName, int portNumber, boolean isSecure) throws LDAPException{

        
		LDAPConnection ldc = null;
        ldc = WPSInstallLDAPOperations.getLDAPv3ConnectionToHost(hostName, portNumber, isSecure);
        try {

        Log.logDbg("\n\nLdapUtilities.isSunDirectoryServer");
        Log.logDbg("\n  Connecting to: " + hostName + ":" + portNumber + ", secure = " + isSecure +  "\n\n");
        
		String attrs[] = new String[1];
        attrs[0] = "vendorVersion";
        
        String filter = "objectclass=*";
        // Reads vendorVersion from the root DSE, which is the empty base DN at base scope.
        LDAPSearchResults searchResult = ldc.search("", LDAPConnection.SCOPE_BASE, filter, attrs, false);
        
        // If no root entry is visible, the vendor cannot be determined, and that counts as not
        // Sun.
        if (searchResult.getCount() == 0) {
        	ldc.disconnect();
        	return false;
        }
      
        while (searchResult.hasMoreElements()){
        	Object obj = searchResult.nextElement();
        	if (obj instanceof LDAPEntry){ 
		        LDAPEntry entry = (LDAPEntry)obj;
		        LDAPAttributeSet attrset = entry.getAttributeSet();
		        Enumeration attributes = attrset.getAttributes();
		        // An entry returned without vendorVersion also counts as not Sun.
		        if (!attributes.hasMoreElements()){
		        	ldc.disconnect();
		        	return false;
		        }
		        
		        while( attributes.hasMoreElements() ) {
                    LDAPAttribute attr = (LDAPAttribute)attributes.nextElement();
                    // Only the first value of each returned attribute is checked. It must start
                    // with "Sun", case-sensitive.
                    String stAttrVal = attr.getStringValueArray()[0];
                    if (!stAttrVal.startsWith("Sun")) {
                    	ldc.disconnect();
                    	return false;
                    }
		        }//while
        	}//if
        }//while
        } catch (LDAPException e) {
        	WPSInstallLDAPOperations.closeConnection(ldc);
        	throw e;
        }
        ldc.disconnect();
        return true;

	}
	
	public static String createLdapUrlString(boolean secure, String host, Object port) {
		StringBuffer sb = new StringBuffer();
		
		sb.append("ldap");
		sb.append(secure?"s":"");
		sb.append("://");
		sb.append(host);
		if (port != null) {
			sb.append(":");
			sb.append(port.toString());
		}
		return sb.toString();
	}
}
