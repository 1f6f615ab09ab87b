package com.sun.directory.wps.registry.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The CA certificates (PEM or base64 text) distributed for a connector.
 */
public class SSLCertificateListBean extends CROMBean {

    public String[] getCertificateArray() {
        return getList("certificate");
    }

    public void addCertificate(String certificate) {
        List l = new ArrayList(Arrays.asList(getCertificateArray()));
        l.add(certificate);
        setList("certificate", (String[]) l.toArray(new String[l.size()]));
    }
}
