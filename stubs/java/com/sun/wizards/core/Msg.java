// Stand-in for the install-wizard framework's message holder (progress labels, exit message).
package com.sun.wizards.core;

import java.io.Serializable;

public class Msg implements Serializable {

    private final String text;

    public Msg(String text) {
        this.text = text;
    }

    public String toString() {
        return text;
    }
}
