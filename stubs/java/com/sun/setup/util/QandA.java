// Stand-in for the install-wizard framework's question dialogs: a Swing option dialog in GUI
// mode, a question on the terminal in console mode.
package com.sun.setup.util;

import com.sun.wizards.core.TTYDisplay;
import com.sun.wizards.core.WizardTreeManager;

import javax.swing.JOptionPane;

public class QandA {

    /** Shows the message with one button. */
    public static void oneButton(WizardTreeManager mgr, String title, String message,
                                 String buttonText) {
        if (mgr != null && mgr.hasGUI()) {
            JOptionPane.showOptionDialog(mgr.getFrame(), html(message), title,
                    JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE, null,
                    new Object[] { buttonText }, buttonText);
        } else {
            TTYDisplay.showNewline();
            TTYDisplay.showText(title + ":");
            TTYDisplay.showText(message);
            TTYDisplay.showNewline();
        }
    }

    /**
     * Asks the message with two buttons. Returns 0 or 1 for the button chosen; -1 when the dialog
     * is closed (GUI) or the back option is typed (console).
     */
    public static int twoButtons(WizardTreeManager mgr, String title, String message,
                                 String first, String second) {
        if (mgr != null && mgr.hasGUI()) {
            return JOptionPane.showOptionDialog(mgr.getFrame(), html(message), title,
                    JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null,
                    new Object[] { first, second }, first);
        }
        TTYDisplay.showNewline();
        TTYDisplay.showText(title + ":");
        TTYDisplay.showText(message);
        TTYDisplay.showText("\t1. " + first);
        TTYDisplay.showText("\t2. " + second);
        String answer = TTYDisplay.queryValue("", "1",
                new String[] { "1", "2" }, null);
        return answer.equals(TTYDisplay.backOption) ? -1 : Integer.parseInt(answer) - 1;
    }

    /** GUI messages use "<p>" as line break, so they are shown as HTML. */
    private static String html(String message) {
        return message.indexOf('<') >= 0 ? "<html>" + message + "</html>" : message;
    }
}
