// Stand-in for the install-wizard framework's wrapping label: multi-line read-only text, as wide
// as the wizard's panels (so the fields laid out under it get that width too).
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
        setColumns(60);
        setWrapStyleWord(true);
        setOpaque(false);
        setFont(UIManager.getFont("Label.font"));
    }
}
