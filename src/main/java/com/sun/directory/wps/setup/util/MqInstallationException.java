/*
 * Defines an installation exception type whose two constructors only forward a message, or a
 * message and cause, to IdSyncInstallException.
 */
package com.sun.directory.wps.setup.util;

import com.sun.directory.wps.setup.IdSyncInstallException;

public class MqInstallationException extends IdSyncInstallException{

	public MqInstallationException(String msg) {
		super (msg);
	}
    
	public MqInstallationException(String msg, Throwable cause) {
		super (msg, cause);
	}
	

}
