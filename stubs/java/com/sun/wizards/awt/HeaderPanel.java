// Stand-in for the install-wizard framework's panel header: the title line of a panel.
package com.sun.wizards.awt;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class HeaderPanel extends JPanel {

    private final JLabel label = new JLabel();

    public HeaderPanel() {
        super(new BorderLayout());
        label.setFont(label.getFont().deriveFont(Font.BOLD, label.getFont().getSize2D() + 2f));
        setBorder(BorderFactory.createEmptyBorder(0, 0, 9, 0));
        add(label, BorderLayout.CENTER);
    }

    public void setText(String text) {
        label.setText(text);
    }

    public String getText() {
        return label.getText();
    }
}
