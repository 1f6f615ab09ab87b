// Stand-in for the install-wizard framework's panel with fixed insets (holds the wizard buttons).
package com.sun.wizards.awt;

import java.awt.Insets;
import java.awt.LayoutManager;

import javax.swing.JPanel;

public class InsetsPanel extends JPanel {

    private final Insets insets;

    public InsetsPanel(LayoutManager layout, Insets insets) {
        super(layout);
        this.insets = insets;
    }

    public Insets getInsets() {
        return insets;
    }
}
