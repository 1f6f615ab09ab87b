package com.sun.directory.wps.registry.model;

/**
 * A user name and a password; the password is stored encrypted with the deployment password.
 */
public class CredentialsBean extends CROMBean {

    public String getUserName() {
        return get("userName");
    }

    public void setUserName(String userName) {
        set("userName", userName);
    }

    public String getAndDecodePassword() {
        return getEncoded("password");
    }

    public void setAndEncodePassword(String password) {
        setEncoded("password", password);
    }
}
