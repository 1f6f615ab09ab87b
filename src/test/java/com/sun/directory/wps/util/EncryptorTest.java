package com.sun.directory.wps.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.security.GeneralSecurityException;

import org.junit.Test;

public class EncryptorTest {

    private static Encryptor encryptor(String password) {
        Encryptor e = new Encryptor();
        e.initialize(password);
        return e;
    }

    @Test
    public void roundTripWithSamePasswordInAnotherEncryptor() throws Exception {
        byte[] enc = encryptor("deploy-pw").encryptToBytes("s3cret \u00e9");
        assertEquals("s3cret \u00e9", encryptor("deploy-pw").decryptToString(enc));
    }

    @Test
    public void wrongPasswordIsRefused() {
        byte[] enc = encryptor("deploy-pw").encryptToBytes("s3cret");
        try {
            encryptor("other-pw").decryptToString(enc);
            fail("decrypted with a wrong password");
        } catch (GeneralSecurityException expected) {
        }
    }
}
