package com.sun.directory.wps.ui.gui.util;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

/**
 * An action that makes a component ignore a key: bound to the key, it is never enabled, so Swing
 * does not let the component consume the key and passes it on to the enclosing components and
 * window (e.g. Enter reaches the default button instead of moving a table's selection).
 */
public class KeyEventIgnoringAction extends AbstractAction {

    private static final String ACTION_KEY = "KeyEventIgnoringAction";

    public KeyEventIgnoringAction() {
        super(ACTION_KEY);
    }

    public boolean isEnabled() {
        return false;
    }

    public void actionPerformed(ActionEvent e) {
    }

    /** Makes component ignore the key keyCode (without modifiers), pressed or released. */
    public static void ignoreKeyEvent(JComponent component, int keyCode) {
        KeyStroke[] strokes = {
            KeyStroke.getKeyStroke(keyCode, 0, false),
            KeyStroke.getKeyStroke(keyCode, 0, true)
        };
        int[] conditions = {
            JComponent.WHEN_FOCUSED,
            JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT
        };
        for (int c = 0; c < conditions.length; c++) {
            for (int s = 0; s < strokes.length; s++) {
                component.getInputMap(conditions[c]).put(strokes[s], ACTION_KEY);
            }
        }
        component.getActionMap().put(ACTION_KEY, new KeyEventIgnoringAction());
    }
}
