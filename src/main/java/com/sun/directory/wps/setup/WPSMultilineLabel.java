package com.sun.directory.wps.setup;

import javax.swing.JTextArea;
import javax.swing.UIManager;

/**
 * A read-only label that shows text over several lines, wrapping at word boundaries.
 */
public class WPSMultilineLabel extends JTextArea {

    public WPSMultilineLabel() {
        setEditable(false);
        setFocusable(false);
        setLineWrap(true);
        setWrapStyleWord(true);
        setOpaque(false);
        setFont(UIManager.getFont("Label.font"));
    }
}
