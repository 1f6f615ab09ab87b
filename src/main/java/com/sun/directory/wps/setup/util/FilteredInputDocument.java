package com.sun.directory.wps.setup.util;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A document that filters what's allowed to be input. Works similarly to a beans validator,
 * except that this one prevents illegal characters from being input from the start, as opposed
 * to requiring validation of already-entered information.
 */
public class FilteredInputDocument extends PlainDocument {
    public static final String DIGITS = "0123456789";
    public static final String IPADDRESS = DIGITS + ".";
    public static final String ALPHA = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
    
    public static final String DOT = ".";
    public static final String HYPHEN = "-";
    
    /**
     * A null set admits no characters: every typed or pasted character is rejected.
     */
    String _allowSet;
    
    /**
     * Constructor. Pass in the set of allowable characters as a String.
     */
    public FilteredInputDocument(String allowSet) {
        _allowSet = allowSet;
    }
    
    /**
     * Static factory method to de numbers and the minus sign allowed only.
     */
    public static FilteredInputDocument allowDigitsAndNegation() {
        // Only characters are checked, not the format, so "1-2" or "--5" pass just as "-12" does.
        // In the same way IPADDRESS accepts "999..1".
        return new FilteredInputDocument(FilteredInputDocument.DIGITS+FilteredInputDocument.HYPHEN);
    }
    
    /**
     * Static factory method to allow numbers only.
     */
    public static FilteredInputDocument allowDigitsOnly() {
        return new FilteredInputDocument(FilteredInputDocument.DIGITS);
    }
    
    /**
     * Static factory method to allow a valid IP Address.
     */
    public static FilteredInputDocument allowIPAddressOnly() {
        return new FilteredInputDocument(FilteredInputDocument.IPADDRESS);
    }
    
    /**
     * Static factory method to allow any valid hostname or IP address.
     */
    public static FilteredInputDocument allowHostNamesAndIPAddressesOnly() {
        return new FilteredInputDocument(FilteredInputDocument.IPADDRESS+FilteredInputDocument.ALPHA+FilteredInputDocument.HYPHEN);
    }
    
    
    /**
     * This is the method that the Swing components use to set their contents.
     * It is called by the JTextField.
     */
    public void insertString(int offs, String text, AttributeSet attributes)
    throws BadLocationException {
        String filtered = new String();
        
        
        // loop through all of the input, only keeping the characters
        // that are allowed
        for (int i = 0; i < text.length(); i++) {
            // if this character is allowed, keep it
            if (_allowSet != null && _allowSet.indexOf(text.charAt(i)) >= 0) {
                // Each character is tested on its own, so pasting "12a3" into a digits-only field
                // inserts "123" and beeps once.
                filtered += text.charAt(i);
            } else {
                // character is not allowed, beep!
                Toolkit.getDefaultToolkit().beep();
            }
        }
        
        
        // put whatever is left into the document
        if (filtered.length() > 0) {
            // When every character is rejected nothing is inserted, so no document event fires.
            super.insertString(offs, filtered, attributes);
        }
    }
}
