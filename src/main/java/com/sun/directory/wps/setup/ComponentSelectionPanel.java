/*
 * Lets the user pick install components from a list, either in a two-column Swing table or through
 * numbered console menus. The table model keeps the components in a vector and a parallel boolean
 * array of selection flags. Column 0 shows those flags as radio buttons when selection is mutually
 * exclusive and as check boxes otherwise. Column 1 shows each component through a shared label
 * renderer. In exclusive mode, setting one row clears every other row, so edits leave at most one
 * flag true. The console methods print the panel's header and intro labels, read numbered choices
 * and map them back to list entries.
 */
package com.sun.directory.wps.setup;

import com.sun.directory.wps.ui.gui.util.KeyEventIgnoringAction;
import com.sun.setup.util.wbResource;
import com.sun.wizards.awt.FlowLabel;
import com.sun.wizards.core.Route;
import com.sun.wizards.core.TTYDisplay;
import com.sun.wizards.core.WizardState;
import com.sun.wizards.core.WizardTreeManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.EventObject;
import java.util.List;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.EventListenerList;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * This panel presents the end-user with a list of InstallComponents and allows
 * them to select or deselect individual components
 */
public abstract class ComponentSelectionPanel  extends IdSyncInstallPanelBase implements ActionListener {
    /**
     * Built by createTablePanel and null until then, so getInitialFocusComponent returns null
     * before the UI exists.
     */
    protected JTable tblComponents = null;
    /**
     * True gives the radio button column and a one-row-at-a-time model; false gives check boxes
     * and independent rows. The constructors without the flag pass true.
     */
    protected boolean componentsSelectionIsMutuallyExclusive = true;
    
    /**
     *
     * Instantiates a new ComponentSelectionPanel
     */
    public ComponentSelectionPanel() {
        this(true);
    }
    
    /**
     * Instantiates a new ComponentSelectionPanel with the given parameters
     */
    public ComponentSelectionPanel(WizardState wizardState,  String name) {
        this(wizardState, name, true);
    }

    /**
     * Instantiates a new ComponentSelectionPanel with the given parameters
     */
    public ComponentSelectionPanel(String name, Route route, WizardTreeManager wizardTreeManager) {
        this(name, route, wizardTreeManager, true);
    }
    
    /**
     *
     * Instantiates a new ComponentSelectionPanel
     */
    public ComponentSelectionPanel(boolean mutualExclusiveSelection) {
        componentsSelectionIsMutuallyExclusive = mutualExclusiveSelection;
    }

    /**
     * Instantiates a new ComponentSelectionPanel with the given parameters
     */
    public ComponentSelectionPanel(WizardState wizardState,  String name,  boolean mutualExclusiveSelection) {
        super(wizardState, name);
        componentsSelectionIsMutuallyExclusive = mutualExclusiveSelection;
    }
    
    /**
     * Instantiates a new ComponentSelectionPanel with the given parameters
     */
    public ComponentSelectionPanel(String name, Route route, WizardTreeManager wizardTreeManager,  boolean mutualExclusiveSelection) {
        super(name, route, wizardTreeManager);
        componentsSelectionIsMutuallyExclusive = mutualExclusiveSelection;
    }

    /**
     * Creates the UI for the panel
     */

    public void doCreateUI() {
        getHeaderPanel().setText(getHeaderString("-Gui-HeaderText"));
        add(createTablePanel(true), BorderLayout.CENTER);
    }
    
    /**
     * Creates the central panel that displays the list of component choices
     */

    protected JPanel createTablePanel(boolean includeInlineHelp) {
        JPanel topPanel = new JPanel(new GridBagLayout());
        
        // y counts grid rows: with inline help the two labels take rows 0 and 1 and the table goes
        // on row 2; otherwise the table sits on row 0.
        int y = 0;
        int x = 0;
        
        // conditionally show this text at center of main panel
        if (includeInlineHelp) {
            // this panel should only be used as the Center portion 
            // of the main window so it can stretch.
            GridBagUtil.constrain(topPanel, new FlowLabel(getLabelString("-Gui-IntroText")), x, y++, 
                                  0, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 0, 0, 0, 0);

            x = 0;
            GridBagUtil.constrain(topPanel, new JLabel(getPropertyLabelString("-ConnList")), x, y++, 
                                  0, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, 9, 9, 0, 0);
        }
        // Passing this panel lets the model fetch its column titles from the panel's labels.
        ComponentTableModel tm = new ComponentTableModel(this, componentsSelectionIsMutuallyExclusive);
        tblComponents = new JTable(tm);
        tblComponents.setAutoscrolls(true);
        tblComponents.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
       
        // Registers the component label renderer for the InstallComponent class, which is the
        // model's class for column 1, so column 1 cells use it.
        tblComponents.setDefaultRenderer(installComponentClass == null ? (installComponentClass = loadClass("com.sun.directory.wps.setup.InstallComponent")) : installComponentClass, new ComponentRenderer());
        tblComponents.setRowHeight(18);
        tblComponents.setShowGrid(false);
        
        // No row highlight, because the only interaction is the selection control in column 0.
        tblComponents.setRowSelectionAllowed(false);
        tblComponents.setBackground(getBackground());
        tblComponents.getTableHeader().setReorderingAllowed(false);
        
        KeyEventIgnoringAction.ignoreKeyEvent(tblComponents, KeyEvent.VK_ENTER);
        
        // In exclusive mode column 0 gets a radio button renderer and its own editor. Otherwise
        // only a check box renderer is set, and editing falls to JTable's default editor for the
        // Boolean column class.
        if(componentsSelectionIsMutuallyExclusive)
        {  
            tblComponents.getColumnModel().getColumn(0).setCellRenderer(new RadioButtonRenderer());
            tblComponents.getColumnModel().getColumn(0).setCellEditor(new RadioButtonEditor());
        }
        else
        {
            tblComponents.getColumnModel().getColumn(0).setCellRenderer(new CheckBoxRenderer());
        }
      
        // Fixes column 0 to its header width so the selection column stays narrow.
        formatTableSelectedColumn(tblComponents, tm.getColumnName(0));

        x = 0;
        GridBagUtil.constrain(topPanel, new JScrollPane(tblComponents), x, y++, 
                              0, 0, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, 6, 9, 9, 9);

        return topPanel;
    }
    
    protected Component getInitialFocusComponent(Container container) {
        return tblComponents;
    }
    
    /**
     * Formats the selected column
     */
    public static void formatTableSelectedColumn(JTable table, String columnName) {
        // Assumes the table uses a DefaultTableColumnModel and that columnName matches a column
        // identifier; getColumnIndex throws IllegalArgumentException when none matches.
        DefaultTableColumnModel colModel = (DefaultTableColumnModel)table.getColumnModel();
        int index = colModel.getColumnIndex(columnName);
        TableColumn col = colModel.getColumn(index);
        double renderedWidth = 0.0D;
        
        // Kept as the fallback width when the header cannot be measured.
        int prefWidth = col.getPreferredWidth();
        
        // A per-column header renderer wins over the table header's default renderer; either one
        // is asked for its preferred size with no table and row -1, the header row.
        TableCellRenderer cellRen = col.getHeaderRenderer();
        if(cellRen !=  null)
        {
            Component comp = cellRen.getTableCellRendererComponent(null, columnName, false, false, -1, 0);
            Dimension d = comp.getPreferredSize();
            renderedWidth = d.getWidth();
        }
        else
        {
            JTableHeader header = table.getTableHeader();
            TableCellRenderer headRen = header.getDefaultRenderer();
            if(headRen != null)
            {
                Component comp = headRen.getTableCellRendererComponent(null, columnName, false, false, -1, 0);
                Dimension d = comp.getPreferredSize();
                renderedWidth = d.getWidth();
            }
        }
        
        // fix the column width to the rendered header width plus a margin,
        // or to the preferred width if the header could not be measured
        if (renderedWidth == 0.0) {
            // A width of zero means no renderer gave a size, so the existing preferred width is
            // kept and fixed.
            col.setPreferredWidth(prefWidth);
            col.setWidth(prefWidth);
            col.setMaxWidth(prefWidth);
        } else {
            // Adds a 10 pixel margin; for example, a header rendered 41.6 wide becomes 51.6,
            // stored as 51 after the int cast.
            renderedWidth += 10;
            col.setPreferredWidth((int)renderedWidth);
            col.setWidth((int)renderedWidth);
            col.setMaxWidth((int)renderedWidth);
        }
        // With width and max width equal and resizing off, the user cannot drag this column's
        // edge.
        col.setResizable(false);
    }



    /**
     * return what the selected one is once this returns
     */
    protected InstallComponent consoleSelectOne(List sources) {
        // An empty list returns null at once, with nothing printed.
        if (sources.size() > 0) {
            InstallComponent chosen = null;
            // Reprints the whole menu after each invalid entry until a valid number is given or
            // back is chosen.
            while (chosen ==     null) {
                Object[] msgArgs = { getProductName() };
                TTYDisplay.showNewline();
                wbResource.TTYShowText(getLabelString("-Gui-HeaderText"));
                TTYDisplay.showNewline();
                wbResource.TTYShowText(getLabelString("-Gui-IntroText"));
                TTYDisplay.showNewline();
                for (int i = 0; i < sources.size(); i++) {
                    InstallComponent src = (InstallComponent)sources.get(i);
                    // Entries are numbered from 1, so list index i is shown as i+1.
                    String line = (i+1)+". "+ src.getConsoleInteractionDisplayName();
                    wbResource.TTYShowText(line);
                }
                TTYDisplay.showNewline();
                // "1", the first entry, is passed as the default answer, and the product name
                // fills the prompt's message argument.
                String choiceStr =  TTYDisplay.queryValue(getLabelString("-option", msgArgs), "1", null).trim();
                // A back request ends the prompt with null instead of a component.
                if (IdSyncInstallPanelBase.hasBackButtonBeenPressed(choiceStr, getTreeManager()))
                    return null;
                
                int choice = -1;
                try {
                    choice = Integer.parseInt(choiceStr);
                } catch (NumberFormatException numberFormatEx) {
                    // Text that is not a number shows an error dialog and restarts the loop.
                    oneButton(getLabelString("-error-title"), getLabelString("-invalid-choice"), getLabelString("-OK-button"));
                    continue;
                }
                try {
                    // Maps the 1-based number to a list index, so 2 picks sources.get(1). An index
                    // out of range that is thrown as ArrayIndexOutOfBoundsException, as Vector.get
                    // does, shows the error and restarts.
                    chosen = (InstallComponent)sources.get(choice-1);                  
                    Log.logDbg("selected "+ chosen.getConsoleInteractionDisplayName());
                } catch (ArrayIndexOutOfBoundsException outOfBndEx) {                    oneButton(getLabelString("-error-title"), getLabelString("-invalid-choice"), getLabelString("-OK-button"));
                    continue;
                }
                Log.logDbg("installing bits for source "+ chosen.getConsoleInteractionDisplayName());
                TTYDisplay.showNewline();
                // Turns console navigation back on before returning the choice.
                TTYDisplay.setNavEnabled(true);
                return chosen;
            }
        }
        return null;
    }

    /**
     * return the selected components once this returns
     */
    protected Vector consoleSelectMany(List sources) {
        // Returns an empty vector for an empty list but null when the chooser returns null, so
        // callers must tell the two apart.
        Vector selectedComponents = new Vector();
        if (sources.size() > 0) {

            TTYDisplay.showNewline();
            wbResource.TTYShowText(getLabelString("-Gui-HeaderText"));
            TTYDisplay.showNewline();
            wbResource.TTYShowText(getLabelString("-Gui-IntroText"));
            TTYDisplay.showNewline();
            Vector names = new Vector();
            
            for (int i = 0; i < sources.size(); i++) {
                InstallComponent ic = (InstallComponent)sources.get(i);
                names.add(ic.getConsoleInteractionDisplayName());
            }
            // The names array keeps list order, so each returned number n, counted from 1, refers
            // to sources.get(n-1); for example, choices {1, 3} give the first and third
            // components.
            Integer[] choices = consoleInteractionChooseMany((String[])names.toArray(new String[0]), getLabelString("-select-many"), false);
            // A null result from the chooser is passed up unchanged.
            if (choices == null) {
                return null;
            }
            for (int i = 0; i < choices.length; i++) {
                Integer choice = choices[i];
                selectedComponents.add(sources.get(choice.intValue()-1));
            }
        }
        return selectedComponents;
    }
    
 
    /**
     * One label instance is reused for every cell it paints, so each call overwrites its text,
     * icon and enabled state.
     */
    protected static class  ComponentRenderer extends JLabel implements TableCellRenderer {


        public Component getTableCellRendererComponent(JTable table, Object component,
                                                       boolean isSelected, boolean hasFocus,
                                                       int row, int column) {
	       
            // For a null or non-component value nothing is reset, so the label keeps whatever the
            // previous cell set; only non-null values of another type are logged.
            if (component instanceof InstallComponent) {
                InstallComponent wpsDirSrc = (InstallComponent)component;
                if (wpsDirSrc != null) {
                    setText(wpsDirSrc.getName());
                    setIcon(wpsDirSrc.getIcon());
                    // Grays out components that cannot be changed right now, and every row when
                    // the table itself is disabled.
                    setEnabled(wpsDirSrc.isCurrentlyManipulatable() && table.isEnabled());
                    setVerticalAlignment(JLabel.CENTER);
                } 
            } else if (component != null) {
                Log.log("ERROR:  could not render component of type "+ component.getClass().getName());
            }

            return this;
        }
    }

 

    /** This class is the table model for the table 
     */
    protected class ComponentTableModel extends DefaultTableModel {
        
        /**
         * Row data; index i here matches selected[i].
         */
        private Vector components = null;
        /**
         * One selection flag per row, all false after each setComponentVector.
         */
        private boolean[] selected = null;
        private IdSyncInstallPanel panel = null;
        /**
         * Copied from the panel's flag; it drives the clearing in setValueAt.
         */
        private boolean mutuallyExclusiveSelection = false;
        
        public ComponentTableModel(IdSyncInstallPanel panel, boolean mutuallyExclusiveSelection) {
            super();
            setComponentVector(new Vector());
            this.panel = panel;
            this.mutuallyExclusiveSelection = mutuallyExclusiveSelection;
        }
        
        public void setComponentVector(Vector v) {
            // Copies the given vector, so later changes to the caller's vector do not reach the
            // table; the flag array is sized to match and cleared. A null argument throws
            // NullPointerException from the Vector constructor.
            components = new Vector(v);
            selected = new boolean[components.size()];
            // Tells listeners that every row changed, so the table repaints with the new list.
            fireTableChanged(new TableModelEvent(this));
        }
        
        /**
         * Overridden so callers get the component vector instead of DefaultTableModel's own data.
         */
        public Vector getDataVector() {
            return components;
        }

        /**
         * Any column other than 0 and 1 gets null.
         */
        public Class getColumnClass(int columnIndex) {
            Class clazz = null;
                switch (columnIndex) {
                case 0:
                    // the selection column holds Boolean values
                    clazz = booleanClass == null ? (booleanClass = loadClass("java.lang.Boolean")) : booleanClass;
                    break;
                case 1:
                    // return this class to use the custom renderer...

                    clazz = installComponentClass == null ? (installComponentClass = loadClass("com.sun.directory.wps.setup.InstallComponent")) : installComponentClass;
                    break;
                }
            return clazz;
        }
        
        /**
         * Returns 0 while components is still null, as it is when the superclass constructor runs
         * before this class's fields are set.
         */
        public int getRowCount() {
            int count = 0;
            if (components != null) {
                count = components.size();
            }
            return count;
        }
        
        /**
         * Titles are looked up from the panel's labels on each call; other columns get null.
         */
        public String getColumnName(int column) {
            String name = null;
            switch (column) {
            case 0:
                name = IdSyncInstallPanelBase.getLabelString("-Gui-TableSelect", panel);
                break;
            case 1:
                name = IdSyncInstallPanelBase.getLabelString("-Gui-TableComponent", panel);
                break;
            }
            return name;
        }
        
        public int getColumnCount() {
            return 2;
        }

        /**
         * The selection column is editable for components that can currently
         * be manipulated
         */
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            // Only column 0 can be edited, and only for a component that can be changed right now;
            // the component column is never edited.
            boolean editable = false;
            if (columnIndex == 0) {
                Object o = getValueAt(rowIndex, 1);
                if (o instanceof InstallComponent) {
                    editable = ((InstallComponent)o).isCurrentlyManipulatable();
                }
            }
            return editable;
        }

        /**
         * Column 0 gives the row's flag as a new Boolean, column 1 the component itself, and any
         * other column null.
         */
        public Object getValueAt(int rowIndex, int columnIndex) {
            Object o = null;
            switch (columnIndex) {
            case 0:
                o = new Boolean(selected[rowIndex]);
                break;
            case 1:
                o = components.get(rowIndex);
                break;
            }
            return o;
        }
        
        public void setValueAt(Object aValue, int rowIndex, int col) {

            // Writes to cells that cannot be edited are dropped without notice, which also keeps a
            // locked component from being selected here or by setSelectedSource.
            if (isCellEditable(rowIndex, col)) {
                selected[rowIndex] = ((Boolean)aValue).booleanValue();
                
                // Only a true value clears the others; setting a row false leaves every other row
                // alone. Example with three rows and row 0 selected: selecting row 2 gives [false,
                // false, true].
                if(selected[rowIndex] && mutuallyExclusiveSelection)
                { // just one thing selectable so set everything else false
                    for(int i = 0; i < getRowCount(); i++)
                    {
                        if(i != rowIndex)
                            selected[i] = false;
                    }
                }
                
                // A whole-table event, since in exclusive mode other rows' buttons may have
                // changed too.
                fireTableChanged(new TableModelEvent(this));
            }
        }

        /**
         * Selects the first row whose component equals the argument, going through setValueAt so
         * the exclusive rule holds. It returns true on a match even when that row cannot be edited
         * and so stays unselected; null or no match returns false.
         */
        public boolean setSelectedSource(InstallComponent component) {
            boolean success = false;
            if (component != null) {
                for (int i = 0; i < components.size(); i++) {
                    InstallComponent ic = (InstallComponent)components.elementAt(i);
                    if (component.equals(ic)) {
                        setValueAt(Boolean.TRUE, i, 0);
                        success = true;
                        break;
                    }
                }
            }
            return success;
        }
    }
 
    /**
     * Class objects used as renderer, column and listener keys, loaded through loadClass on first
     * use and then reused.
     */
    static Class installComponentClass;
    static Class booleanClass;
    static Class cellEditorListenerClass;
    
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            // A missing class surfaces as NoClassDefFoundError with the ClassNotFoundException as
            // its cause.
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(ex);
        }
    }    
    /**
     * Builds a new check box for each cell instead of configuring itself; a null or non-Boolean
     * value throws.
     */
    protected static class CheckBoxRenderer extends JCheckBox implements TableCellRenderer 
    {   
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) 
        {        
            Boolean lValueAsBoolean = (Boolean) value;

            JCheckBox lButton = new JCheckBox("", lValueAsBoolean.booleanValue());
            // Enabled only when the model allows this cell to be edited and the table is enabled,
            // so locked components look grayed.
            lButton.setEnabled ( table.isCellEditable(row, column) && table.isEnabled() );
            
            lButton.setHorizontalAlignment(SwingConstants.CENTER);
                    
            return lButton;
        }
    }
    /**
     * Works like CheckBoxRenderer but with a radio button, and is used in exclusive mode.
     */
    protected static class RadioButtonRenderer extends JRadioButton implements TableCellRenderer 
    {   
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) 
        {        
            Boolean lValueAsBoolean = (Boolean) value;

            JRadioButton lButton = new JRadioButton("", lValueAsBoolean.booleanValue());
            lButton.setEnabled ( table.isCellEditable(row, column) && table.isEnabled() );
            
            lButton.setHorizontalAlignment(SwingConstants.CENTER);
                    
            return lButton;
        }
    }
    /**
     * The editor is its own component: a click toggles it, and its action listener ends the edit
     * at once so JTable writes the new value into the model.
     */
    protected static class RadioButtonEditor extends JRadioButton implements TableCellEditor
    {
        /**
         * Holds registered listeners as class and listener pairs keyed by
         * CellEditorListener.class.
         */
        protected EventListenerList   listenerList   = new EventListenerList();
        /**
         * One event, with this editor as its source, is reused for every notification.
         */
        protected ChangeEvent            changeEvent    = new ChangeEvent(this);
        
        public RadioButtonEditor()
        {
            addActionListener
            (
                new ActionListener() {
                    public void actionPerformed(ActionEvent event) {
                        // Without this the table would keep the editor open, and the model would
                        // only learn of the click when editing stopped some other way.
                        fireEditingStopped();
                    }
                }
            );
        }
        
        public Component getTableCellEditorComponent(JTable  table, Object obj, boolean isSelected, int row, int col)
        {
                setHorizontalAlignment(SwingConstants.CENTER);
                Boolean lValueAsBoolean = (Boolean) obj;
                // Starts from the model's flag; a radio button outside a ButtonGroup toggles, so
                // clicking a selected row unselects it.
                setSelected(lValueAsBoolean.booleanValue());
                return this;
        }
        
        public boolean stopCellEditing() {
            fireEditingStopped();
            return true;
        }
        
        public void cancelCellEditing()
        {
            fireEditingCanceled();
        }
        public boolean shouldSelectCell( EventObject eo ) {
            return true;
        }
        public Object getCellEditorValue()
        {
            // Read by JTable when editing stops and passed to the model's setValueAt.
            return new Boolean(isSelected());
        }
        
        /**
         * Any event may start editing; whether a cell can be edited is still decided first by the
         * table model.
         */
        public boolean isCellEditable( EventObject eo )
        {
            return true;
        };
        
        public void addCellEditorListener( CellEditorListener eo )
        {
            listenerList.add(cellEditorListenerClass == null ? (cellEditorListenerClass = loadClass("javax.swing.event.CellEditorListener")) : cellEditorListenerClass, eo);
        }
        
        public void removeCellEditorListener( CellEditorListener eo )
        {
            listenerList.remove(cellEditorListenerClass == null ? (cellEditorListenerClass = loadClass("javax.swing.event.CellEditorListener")) : cellEditorListenerClass, eo);
        }
        
        protected void fireEditingStopped()
        {
            // Guaranteed to return a non-null array
            Object[] listeners = listenerList.getListenerList();
            // Process the listeners first to last, notifying
            // those that are interested in this event
            for (int i = 0; i < listeners.length; i++)
            {
                // The array alternates listener class and listener, so this check skips the class
                // entries.
                if (listeners[i] instanceof CellEditorListener)
                {
                    CellEditorListener listener = (CellEditorListener)listeners[i];
                    listener.editingStopped(changeEvent);
                }
            }
        }
        
        protected void fireEditingCanceled()
        {
            // Guaranteed to return a non-null array
            Object[] listeners = listenerList.getListenerList();
            // Process the listeners first to last, notifying
            // those that are interested in this event
            for (int i = 0; i < listeners.length; i++)
            {
                // Uses the same pairing as fireEditingStopped; only the listener entries get
                // editingCanceled.
                if (listeners[i] instanceof CellEditorListener)
                {
                    CellEditorListener listener = (CellEditorListener)listeners[i];
                    listener.editingCanceled(changeEvent);
                }
            }
        }
        
    }

}
