// Stand-in for the install-wizard framework's password coding: passwords are kept in the wizard
// state encoded, not as plain text.
package com.sun.setup.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class Password {

    public static String encode(String password) {
        return password == null ? null
                : Base64.getEncoder().encodeToString(password.getBytes(StandardCharsets.UTF_8));
    }

    public static String decode(String encoded) {
        return encoded == null ? null
                : new String(Base64.getDecoder().decode(encoded), StandardCharsets.UTF_8);
    }
}
