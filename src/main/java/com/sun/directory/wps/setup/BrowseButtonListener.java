/*
 * Opens a directory chooser for a wizard panel and writes the chosen path back into a text field.
 * On a button press, the field's current text is walked up through parent directories until one
 * exists. Both the existence check and the parent lookup are calls to a server object reached over
 * the panel's route. If the walk reaches a missing top, the root of the system's standard install
 * directory is used instead. The chooser then opens at that path over the panel's frame, and an
 * approved choice that differs from the field replaces its text.
 */
package com.sun.directory.wps.setup;

import com.sun.setup.panels.common.SetupSDKPanelBase;
import com.sun.wizards.core.ArchiveReader;
import com.sun.wizards.core.Route;
import com.sun.wizards.core.SystemInterface;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JTextField;

public class BrowseButtonListener implements ActionListener {

    /**
     * Name of the child server route whose object answers the fileExists and getParentDirectory
     * calls.
     */
    protected static String BROWSER_OBJECT = "FileServerObject";
    private JFileChooser fc = null;
    private JTextField tfDirectory = null;
    private SetupSDKPanelBase panel = null;

    public BrowseButtonListener(SetupSDKPanelBase panel, JTextField tf) {
        if (panel == null) {
            throw new NullPointerException("panel cannot be null");
        }
        if (tf == null) {
            throw new NullPointerException("text field cannot be null");
        }
        
        this.panel = panel;
        tfDirectory = tf;
    }
    
    protected void browseButtonPressed() {
        String dir = null;
        try {
            dir = tfDirectory.getText();
            
            // A null or empty field skips the walk; otherwise each pass replaces dir with its
            // server-reported parent until the server says it exists.
            while ((dir != null) && (dir.length() > 0) && !fileExists(dir)) {

                // move up the tree until an existing directory is found
                dir = getParentDirectory(dir);
                String parent = getParentDirectory(dir);
                // A null parent, or a missing path that is its own parent, means the top was
                // reached with nothing found, so a fixed start is used.
                if ((dir == null) || (!fileExists(dir) && dir.equals(parent))) {
                    // there are no directories above this except the
                    // root one
                    String systemDir = "";
                    
                         SystemInterface si = ArchiveReader.systemInterface;
                    if (si != null) {
                        systemDir = si.getStandardInstallDirectory();
                        // Climbs until the path equals its own parent, which is taken as the root;
                        // with no system interface the start stays empty.
                        while (!systemDir.equals(getParentDirectory(systemDir))) {
                            systemDir = getParentDirectory(systemDir);
                        }
                    }
                    dir = systemDir;
                    
                }
            }
            
            initDirBrowser(dir); // path to start
            String newDir = showDirBrowser();  
            if ((newDir != null) && !newDir.equals(tfDirectory.getText())) {
                // only update if a real value was chosen.
                tfDirectory.setText(newDir);
            }
            
        } catch (Exception e) {
            // Any failure in the server calls or the dialog is only logged with the start path,
            // and the field keeps its text.
            String msg = "Unable to browse filesystem \""+dir+"\"";
            Log.logException(msg, e);
        }
    }
    
    protected boolean fileExists(String file) {
        Route browserRoute = panel.getRoute().getChildServerRoute(BROWSER_OBJECT);
        Boolean b = (Boolean) panel.getTreeManager().callServerObjectMethod(browserRoute, "fileExists", 
                new String[] {"java.lang.String.class"}, new Object[] {file});
        // A null reply from the server counts as not existing.
        return ((b!= null) ? b.booleanValue() : false);
    }
    
    protected String getParentDirectory(String child) {
        return getParent(child);
    }

    protected String getParent(String dir) {
        Route browserRoute = panel.getRoute().getChildServerRoute(BROWSER_OBJECT);
        String result = (String) panel.getTreeManager().callServerObjectMethod(browserRoute, "getParentDirectory", 
                new String[] {"java.lang.String.class"}, new Object[] {dir});
        return result;
    }
    
    protected void initDirBrowser(String initial) {
        // showDirBrowser uses this chooser, so this must run before it.
        fc = new JFileChooser(initial);
        fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        fc.setMultiSelectionEnabled(false);
    }

    protected String showDirBrowser() {

        JFrame parentFrame = panel.getFrame();

        int returnVal = fc.showOpenDialog(parentFrame);
        // Cancel or an error returns null, which leaves the field unchanged.
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            return fc.getSelectedFile().getAbsolutePath();
        }
        return null;
    }

    public void actionPerformed(ActionEvent e) {

        browseButtonPressed();
    }
}
