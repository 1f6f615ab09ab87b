package com.sun.directory.wps.ui.gui.util;

import javax.swing.Icon;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import com.sun.directory.wps.setup.images.ImageFactory;

/**
 * A text pane that prints text and icons one after another, like a print stream, each piece with
 * its attribute group.
 */
public class ISWTextPane extends JTextPane {

    /** Attributes of a printed piece. */
    public abstract static class AttributeGroup {
        private final String name;

        protected AttributeGroup(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        /** Returns the Swing attributes of this group. */
        public abstract SimpleAttributeSet getAttributes();
    }

    /** Plain or styled text. */
    public static class TextAttributeGroup extends AttributeGroup {
        private final boolean bold;

        public TextAttributeGroup(String name, boolean bold) {
            super(name);
            this.bold = bold;
        }

        public SimpleAttributeSet getAttributes() {
            SimpleAttributeSet set = new SimpleAttributeSet();
            StyleConstants.setBold(set, bold);
            return set;
        }
    }

    /** An icon, named by getImageName (a key of ImageFactory). */
    public abstract static class GraphicAttributeGroup extends AttributeGroup {
        protected GraphicAttributeGroup(String name) {
            super(name);
        }

        public abstract String getImageName();

        public SimpleAttributeSet getAttributes() {
            SimpleAttributeSet set = new SimpleAttributeSet();
            Icon icon = ImageFactory.getInstance().getImage(getImageName());
            if (icon != null) {
                StyleConstants.setIcon(set, icon);
            }
            return set;
        }
    }

    /** Plain text. */
    public static final TextAttributeGroup DefaultText = new TextAttributeGroup("default", false);

    public ISWTextPane() {
        setEditable(false);
    }

    /** Appends the icon of group (or its name in brackets if it has no image). */
    public void print(GraphicAttributeGroup group) {
        SimpleAttributeSet set = group.getAttributes();
        append(StyleConstants.getIcon(set) != null ? " " : "[" + group.getImageName() + "]", set);
    }

    public void print(String text, AttributeGroup group) {
        append(text, group.getAttributes());
    }

    public void println(String text, AttributeGroup group) {
        append(text + "\n", group.getAttributes());
    }

    /** Removes everything printed. */
    public void clear() {
        setText("");
    }

    private void append(String text, SimpleAttributeSet set) {
        StyledDocument doc = getStyledDocument();
        try {
            doc.insertString(doc.getLength(), text, set);
        } catch (BadLocationException e) {
            throw new IllegalStateException(e.toString());
        }
    }
}
