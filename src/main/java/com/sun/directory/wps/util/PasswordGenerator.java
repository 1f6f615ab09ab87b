package com.sun.directory.wps.util;

import java.security.SecureRandom;

/**
 * Generates random passwords of letters and digits (safe on command lines and in LDAP and
 * configuration files), always with at least one letter and one digit.
 */
public class PasswordGenerator {

    public static final int DEFAULT_LENGTH = 12;

    private static final String LETTERS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final String DIGITS = "0123456789";
    private static final String ALL = LETTERS + DIGITS;

    private static final SecureRandom random = new SecureRandom();

    private PasswordGenerator() {
    }

    public static String getRandomPassword() {
        return getRandomPassword(DEFAULT_LENGTH);
    }

    /** @param length number of characters, at least 2 */
    public static String getRandomPassword(int length) {
        if (length < 2) {
            throw new IllegalArgumentException("password length must be at least 2: " + length);
        }
        char[] pwd = new char[length];
        for (int i = 0; i < length; i++) {
            pwd[i] = ALL.charAt(random.nextInt(ALL.length()));
        }
        // one letter and one digit at two different random places
        int l = random.nextInt(length);
        int d = (l + 1 + random.nextInt(length - 1)) % length;
        pwd[l] = LETTERS.charAt(random.nextInt(LETTERS.length()));
        pwd[d] = DIGITS.charAt(random.nextInt(DIGITS.length()));
        return new String(pwd);
    }
}
