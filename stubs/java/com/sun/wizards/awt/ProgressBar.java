// Stand-in for the install-wizard framework's progress bar.
package com.sun.wizards.awt;

import java.awt.Color;

import javax.swing.JProgressBar;

public class ProgressBar extends JProgressBar {

    public ProgressBar() {
        super(0, 100);
    }

    public void setBackGroundColor(Color color) {
        setBackground(color);
    }

    public void setProgressColor(Color color) {
        setForeground(color);
    }
}
