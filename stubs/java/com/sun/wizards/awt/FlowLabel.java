// Stand-in for the install-wizard framework's wrapping label: multi-line read-only text.
package com.sun.wizards.awt;

import javax.swing.JTextArea;
import javax.swing.UIManager;

public class FlowLabel extends JTextArea {

    public FlowLabel() {
        this("");
    }

    public FlowLabel(String text) {
        super(text);
        setEditable(false);
        setFocusable(false);
        setLineWrap(true);
        setWrapStyleWord(true);
        setOpaque(false);
        setFont(UIManager.getFont("Label.font"));
    }
}
