package com.sun.directory.wps.setup.util;

import com.sun.directory.wps.setup.Log;
import com.sun.directory.wps.setup.cromal.ConfigurationRegistryFacade;

import java.net.InetAddress;
import java.net.ServerSocket;

/**
 * Convenience methods for getting info about the local host.
 * This depends on the local machine name, domain and etc info
 * being correctly set on the localhost.
 */
public class LocalHostUtilities {

	
	/**
	 * Returns the machine name of the local host that is fully
	 * qualified.  If one cannot be found, then it will return
	 * the value of ConfigurationRegistryFacade.getHostName()
	 */
	public static String getCanonicalHostName(){
		// This configured name is the fallback whenever the FQDN cannot be obtained or fails the
		// checks below.
		String localHostName = ConfigurationRegistryFacade.getHostName();
		
		String hostName = null;
		String ipqualifedAddress = null;
		
		try {
			// The returned name may still be non-qualified.
			hostName = ConfigurationRegistryFacade.getFQDN();
			
			// this will give "h-255-255-255-255" if localhost IP is 255.255.255.255.
			ipqualifedAddress = "h-" + InetAddress.getLocalHost().
				getHostAddress().replace('.', '-');
		} catch( Throwable ex ) {
			// Throwable is caught, so any failure, including an unresolvable local host, falls
			// back to the configured name.
			return localHostName;
		}

		// Pick this as the fully qualified host name when...
		// 1. hostName does not start with a digit and...
		// 2. It is not equivalent to the IP qualified name and...
		// 3. There is at least one dot in the name and...
		// 4. The character following the first dot is not a digit.
		if( hostName != null ){
			if (! Character.isDigit(hostName.charAt(0)) && ! hostName.equalsIgnoreCase(ipqualifedAddress)) {
				int index = hostName.indexOf(".");

                /* A digit after the first dot indicates that the name
                   is qualified with IP digits rather than a domain name.
                */
                
				if ( index > 0 && index + 1 < hostName.length() ) {
                    // Example: "box.example.com" is accepted and "box.10.0.0.1" is not.
                    if( ! Character.isDigit( hostName.charAt( index + 1) ) ){
                        localHostName = hostName ;
                    }
                }
                
			}
		}
		return localHostName;
	}
	
    
    /**
     * Returns true if the hostName is not null and contains 
     * a domain name following it.
     * 
     * @param hostName the host name to check
     * @return true if the host name is followed by a domain name
     */
    public static boolean isHostQualified (String hostName) {
        // Null, blank, or a name starting with a digit, such as a plain IP address, is never
        // qualified.
        if( hostName == null || 
            hostName.trim().length() == 0 ||
            Character.isDigit( hostName.charAt( 0 ) ) ){
            return false;
        }
        int index = hostName.indexOf(".");
        // No dot, or a dot in first position, means there is no host part or no domain.
        if (index <= 0) {
            return false;
        }
        
        // Example: "host.example.com" yields "example.com", while "host." yields an empty domain
        // and is rejected.
        String domainName = hostName.substring (index + 1);
        if( domainName == null || domainName.trim().length() == 0 ){
            return false;
        }
        
        /* A digit after the first dot indicates that the name is followed
           by IP digits instead of a domain name.
        */
        if ( Character.isDigit( hostName.charAt(index + 1) ) ){
            return false;
        }
        
        return true;
    }
    
	public static String constructFQDN (String hostName, String domainName) {
		String fqdn = hostName;
        // The assert only fires when assertions are enabled. Otherwise an already qualified name
        // is logged and returned unchanged.
        assert ( (isHostQualified (hostName) == false) );
        if( isHostQualified (hostName) ){
            Log.log ("WARNING " + hostName + " is already qualified.");
        }else{
            // A null or empty domain returns the host name as is, with no trailing dot.
            if( domainName != null && domainName.length() > 0 ) {
                fqdn = hostName + "." + domainName;
            }
        }
        
        Log.logDbg("FQDN for hostName=" + hostName + ", domainName=" + domainName + " is " + fqdn);
		
		return fqdn;	
	}
	
	
	/**
	 * Returns true if the host name given can be 
	 * found on the localhost. This is checked by opening a socket on the 
	 * port. This may take a long time if the name isn't a locally valid 
	 * host name as it looks through DNS,
	 *  etc, for a long time.
	 *  
	 * @param potentialLocalHostName the host name to check for
	 * @return true if the host name is valid and can be found on the
	 * 	localhost. False if it is invalid.
	 */
	public static boolean isHostLocal(String potentialLocalHostName){
        // Port 0 lets the OS pick any free port, so only the address decides the result, not
        // whether a given port is in use.
        return canBindToLocalHostAndPort (potentialLocalHostName, 0);
	}
    
	/**
	 * From the potentialLocalMachineName and the potentialLocalDomainName
	 * constructs a FQDN of the potential local machine. Then it checks
	 * to see whether the machine given can be 
	 * found on the localhost. This is checked by opening a socket on the 
	 * port. This may take a long time if the name isn't a locally valid 
	 * host name as it looks through DNS,
	 * etc, for a long time.
	 *  
	 * @param potentialLocalMachineName the machine name to check for
     * @param potentialLocalDomainName the Domain name to check for
     *
	 * @return true if the machine name is valid and can be found on the
	 * 	localhost. False if it is invalid.
	 */
    public static boolean isHostLocal(String potentialLocalMachineName, 
        String potentialLocalDomainName){
        
        // With no domain the machine name is checked on its own rather than with a trailing dot.
        if( potentialLocalDomainName == null || potentialLocalDomainName.length() <= 0 ){
            return isHostLocal( potentialLocalMachineName );
        }else{
            return isHostLocal( potentialLocalMachineName + "." + potentialLocalDomainName );
        }
    }
    



    /** Tries to bind to "potentialLocalHostName":port. If this is successful then
        the passed in "potentialLocalHostName" is local to the machine. If it fails
        it isn't.
    */
	public static boolean canBindToLocalHostAndPort(String potentialLocalHostName,
        int port){

        Log.log("Checking if " + potentialLocalHostName 
            + " is the localhost by binding to port " + port);
        try{
            InetAddress address = InetAddress.getByName( potentialLocalHostName );
            // The bind only succeeds for an address of a local interface. Backlog 0 selects the
            // default queue length.
            ServerSocket test = new ServerSocket(port, 0, address);
            test.close();
        } catch( Exception e){
            Log.logException (potentialLocalHostName
            + " is not a valid localhost name because failed to bind to " + port, e);
            // Any failure, whether the lookup or the bind, is reported as not local rather than
            // thrown.
            return false;
        }
        Log.logDbg("Successfully bound to " + potentialLocalHostName 
            + ":" + port);
        return true;
    }
    
}
