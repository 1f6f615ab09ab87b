// Stand-in for the install-wizard framework's directory selection panel: a labelled directory
// field with a Browse button (a directory chooser), and the file checks that go with it.
package com.sun.setup.panels.common;

import com.sun.wizards.core.Route;
import com.sun.wizards.core.WizardState;
import com.sun.wizards.core.WizardTreeManager;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class DirectorySelectionPanel extends SetupSDKPanelBase implements ActionListener {

    protected JPanel textPanel = null;
    protected JLabel dirSelectionLabel = null;
    protected JTextField baseDirectoryField = null;
    protected JButton browseButton = null;
    /** The directory chosen last. */
    protected String dirSelection = null;
    private JFileChooser chooser = null;

    public DirectorySelectionPanel() {
    }

    public DirectorySelectionPanel(WizardState wizardState, String name) {
        super(wizardState, name);
    }

    public DirectorySelectionPanel(String name, Route route, WizardTreeManager manager) {
        super(name, route, manager);
    }

    /** Adds the label, the directory field and the Browse button in the centre. */
    public void createUI() {
        super.createUI();
        if (isGUIInstall() && textPanel == null) {
            setTextPanel();
            dirSelectionLabel = new JLabel();
            baseDirectoryField = new JTextField(dirSelection == null ? "" : dirSelection);
            browseButton = new JButton("...");
            browseButton.addActionListener(this);
            GridBagConstraints c = new GridBagConstraints();
            c.anchor = GridBagConstraints.NORTHWEST;
            c.insets = new Insets(9, 0, 0, 6);
            textPanel.add(dirSelectionLabel, c);
            c.weightx = 1.0;
            c.fill = GridBagConstraints.HORIZONTAL;
            textPanel.add(baseDirectoryField, c);
            c.weightx = 0.0;
            c.fill = GridBagConstraints.NONE;
            textPanel.add(browseButton, c);
            add(textPanel, BorderLayout.CENTER);
        }
    }

    protected void setTextPanel() {
        textPanel = new JPanel(new GridBagLayout());
    }

    /** The Browse button: picks a directory for the directory field. */
    public void actionPerformed(ActionEvent e) {
        String dir = baseDirectoryField.getText();
        while (dir != null && dir.length() > 0 && !fileExists(dir)
               && !getParentDirectory(dir).equals(dir)) {
            dir = getParentDirectory(dir);
        }
        initDirBrowser(dir);
        String chosen = showDirBrowser();
        if (chosen != null) {
            baseDirectoryField.setText(chosen);
            dirSelection = chosen;
        }
    }

    protected boolean fileExists(String path) {
        return path != null && new File(path).exists();
    }

    /** True when the directory (or the nearest existing one above it) can be written. */
    protected boolean isWritable(String path) {
        File f = new File(path).getAbsoluteFile();
        while (f != null && !f.exists()) {
            f = f.getParentFile();
        }
        return f != null && f.canWrite();
    }

    /** The parent directory; a root is its own parent. */
    protected String getParentDirectory(String path) {
        String parent = new File(path).getParent();
        return parent == null ? path : parent;
    }

    protected void initDirBrowser(String initial) {
        chooser = new JFileChooser(initial);
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    }

    /** Shows the chooser; the chosen directory, or null when cancelled. */
    protected String showDirBrowser() {
        if (chooser == null) {
            initDirBrowser(null);
        }
        if (chooser.showOpenDialog(getFrame()) == JFileChooser.APPROVE_OPTION) {
            return chooser.getSelectedFile().getAbsolutePath();
        }
        return null;
    }
}
