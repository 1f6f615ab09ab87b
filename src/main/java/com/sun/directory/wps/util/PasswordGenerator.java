package com.sun.directory.wps.util;

import java.security.SecureRandom;

/**
 * Generates random passwords of letters and digits (safe on command lines and in LDAP and
 * configuration files).
 */
public class PasswordGenerator {

    private static final int DEFAULT_LENGTH = 12;

    private static final String ALL =
            "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    private static final SecureRandom random = new SecureRandom();

    private PasswordGenerator() {
    }

    public static String getRandomPassword() {
        return getRandomPassword(DEFAULT_LENGTH);
    }

    /** @param length number of characters */
    public static String getRandomPassword(int length) {
        char[] pwd = new char[length];
        for (int i = 0; i < length; i++) {
            pwd[i] = ALL.charAt(random.nextInt(ALL.length()));
        }
        return new String(pwd);
    }
}
