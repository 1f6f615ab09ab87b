package com.sun.directory.wps.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Password-based encryption: the key is derived from a password with PBKDF2 and a random salt,
 * the data are encrypted with AES/GCM. The encrypted bytes are salt, IV and ciphertext, so any
 * Encryptor initialized with the same password decrypts them; a wrong password is refused
 * (GCM tag check) with a GeneralSecurityException.
 * <p>
 * initialize() uses the product's built-in password, for files that the product's own
 * processes read back without any other secret (e.g. the connector's init params);
 * initialize(String) uses the given password (e.g. the deployment password).
 */
public class Encryptor {

    private static final String DEFAULT_PASSWORD = "wps-default-encryptor-key";
    private static final int SALT_LEN = 16;
    private static final int IV_LEN = 12;
    private static final int KEY_BITS = 128;
    private static final int ITERATIONS = 20000;

    private static final SecureRandom random = new SecureRandom();

    private char[] password;
    private byte[] salt;
    private SecretKeySpec key;

    public Encryptor() {
    }

    /** Initializes this encryptor with the built-in password. */
    public void initialize() {
        initialize(DEFAULT_PASSWORD);
    }

    /** Initializes this encryptor with the given password. */
    public void initialize(String password) {
        this.password = password.toCharArray();
        this.salt = new byte[SALT_LEN];
        random.nextBytes(this.salt);
        this.key = deriveKey(this.salt);
    }

    /** Returns a new random AES key (e.g. a topic key). */
    public byte[] generateKey() {
        byte[] k = new byte[KEY_BITS / 8];
        random.nextBytes(k);
        return k;
    }

    /** Encrypts the UTF-8 bytes of clearText. */
    public byte[] encryptToBytes(String clearText) {
        checkInitialized();
        try {
            byte[] iv = new byte[IV_LEN];
            random.nextBytes(iv);
            Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
            c.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
            byte[] ct = c.doFinal(clearText.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[SALT_LEN + IV_LEN + ct.length];
            System.arraycopy(salt, 0, out, 0, SALT_LEN);
            System.arraycopy(iv, 0, out, SALT_LEN, IV_LEN);
            System.arraycopy(ct, 0, out, SALT_LEN + IV_LEN, ct.length);
            return out;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("encryption failed: " + e, e);
        }
    }

    /**
     * Decrypts bytes made by encryptToBytes.
     * @throws GeneralSecurityException if the password is wrong or the data are damaged
     */
    public byte[] decryptToBytes(byte[] encrypted) throws GeneralSecurityException {
        checkInitialized();
        if (encrypted == null || encrypted.length < SALT_LEN + IV_LEN + 16) {
            throw new GeneralSecurityException("encrypted data too short");
        }
        byte[] s = Arrays.copyOfRange(encrypted, 0, SALT_LEN);
        SecretKeySpec k = Arrays.equals(s, salt) ? key : deriveKey(s);
        Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
        c.init(Cipher.DECRYPT_MODE, k, new GCMParameterSpec(128, encrypted, SALT_LEN, IV_LEN));
        return c.doFinal(encrypted, SALT_LEN + IV_LEN, encrypted.length - SALT_LEN - IV_LEN);
    }

    public String decryptToString(byte[] encrypted) throws GeneralSecurityException {
        return new String(decryptToBytes(encrypted), StandardCharsets.UTF_8);
    }

    private SecretKeySpec deriveKey(byte[] s) {
        try {
            SecretKeyFactory f = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
            byte[] k = f.generateSecret(new PBEKeySpec(password, s, ITERATIONS, KEY_BITS)).getEncoded();
            return new SecretKeySpec(k, "AES");
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("key derivation failed: " + e, e);
        }
    }

    private void checkInitialized() {
        if (key == null) {
            throw new IllegalStateException("Encryptor not initialized");
        }
    }
}
