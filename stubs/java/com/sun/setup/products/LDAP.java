// Stand-in for the install-wizard framework's LDAP helper: a directory connection (plain or
// through a socket factory) that can import the records of an LDIF file (entries to add, and
// add/modify/delete change records).
package com.sun.setup.products;

import java.io.IOException;
import netscape.ldap.LDAPAttribute;
import netscape.ldap.LDAPAttributeSet;
import netscape.ldap.LDAPConnection;
import netscape.ldap.LDAPEntry;
import netscape.ldap.LDAPException;
import netscape.ldap.LDAPSocketFactory;
import netscape.ldap.util.LDIF;
import netscape.ldap.util.LDIFAddContent;
import netscape.ldap.util.LDIFAttributeContent;
import netscape.ldap.util.LDIFContent;
import netscape.ldap.util.LDIFModifyContent;
import netscape.ldap.util.LDIFRecord;

public class LDAP extends LDAPConnection {

    public LDAP() {
        super();
    }

    public LDAP(LDAPSocketFactory factory) {
        super(factory);
    }

    /**
     * Applies every record of the LDIF file to the connected server, in file order.
     * An entry that already exists is left as it is.
     * @throws LDAPException when the file cannot be read or the server refuses a record
     */
    public void importLdifEntriesFromFile(String file) throws LDAPException {
        LDIF ldif;
        try {
            ldif = new LDIF(file);
        } catch (IOException e) {
            throw new LDAPException("Cannot read LDIF file " + file + ": " + e,
                                    LDAPException.PARAM_ERROR);
        }
        while (true) {
            LDIFRecord rec;
            try {
                rec = ldif.nextRecord();
            } catch (IOException e) {
                throw new LDAPException("Bad LDIF in " + file + ": " + e,
                                        LDAPException.PARAM_ERROR);
            }
            if (rec == null) {
                return;
            }
            LDIFContent c = rec.getContent();
            switch (c.getType()) {
                case LDIFContent.ATTRIBUTE_CONTENT:
                    add(rec.getDN(), ((LDIFAttributeContent) c).getAttributes());
                    break;
                case LDIFContent.ADD_CONTENT:
                    add(rec.getDN(), ((LDIFAddContent) c).getAttributes());
                    break;
                case LDIFContent.MODIFICATION_CONTENT:
                    modify(rec.getDN(), ((LDIFModifyContent) c).getModifications());
                    break;
                case LDIFContent.DELETE_CONTENT:
                    delete(rec.getDN());
                    break;
                default:
                    throw new LDAPException("Unsupported LDIF record for " + rec.getDN(),
                                            LDAPException.PARAM_ERROR);
            }
        }
    }

    private void add(String dn, LDAPAttribute[] attrs) throws LDAPException {
        try {
            add(new LDAPEntry(dn, new LDAPAttributeSet(attrs)));
        } catch (LDAPException e) {
            if (e.getLDAPResultCode() != LDAPException.ENTRY_ALREADY_EXISTS) {
                throw e;
            }
        }
    }
}
