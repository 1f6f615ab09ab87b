/*
 * Keeps a password-protected PKCS12 key store in a chosen directory, imports trusted CA
 * certificates into it, and generates a root CA and server certificates in it. createCertDatabase
 * must be called first, because it sets dbFile and password, which every other method reads.
 * In-process changes go through load and store, which read or rewrite the whole file each time.
 * Certificate generation runs the JDK's keytool as a child process on the same file, passing the
 * password through the environment.
 */
package com.sun.directory.wps.setup;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Base64;

import com.sun.directory.wps.setup.util.FileUtils;

/**
 * A password-protected certificate database (a PKCS12 key store, CERT_DB_FILE, in its
 * directory): created by createCertDatabase, then trusted CA certificates are imported into it
 * and a root CA and server certificates are generated in it (with the JDK's keytool).
 */
public class CreateCertificate {

    public static final String CERT_DB_FILE = "certdb.p12";
    public static final String ROOT_CA_ALIAS = "rootca";

    private File dbFile;
    private char[] password;
    private int imported = 0;

    public CreateCertificate() {
    }

    /**
     * Creates an empty database protected by password in certDir (created if needed).
     * @return false if a database already exists there or it could not be created
     */
    public boolean createCertDatabase(File certDir, String pwd) {
        dbFile = new File(certDir, CERT_DB_FILE);
        // Both fields are set before the existence check. So even when this returns false because
        // a database is already there, later calls work on that file and open it with this
        // password.
        password = pwd.toCharArray();
        if (dbFile.exists()) {
            Log.log("The certificate database " + dbFile + " already exists.");
            return false;
        }
        try {
            if (!certDir.isDirectory()) {
                FileUtils.createProtectedDirectory(certDir);
            }
            KeyStore ks = KeyStore.getInstance("PKCS12");
            // Loading from a null stream creates an empty key store, which store then writes out
            // as the new file.
            ks.load(null, null);
            store(ks);
            FileUtils.protectFile(dbFile);
            Log.logDbg("Created the certificate database " + dbFile);
            return true;
        } catch (Exception e) {
            Log.logException("Failed to create the certificate database " + dbFile, e);
            return false;
        }
    }

    /**
     * Imports a CA certificate (DER, PEM, or Base64 of DER) as trusted.
     * @return false if it could not be read or stored
     */
    public boolean importCertificate(byte[] cert) {
        try {
            Certificate c = parse(cert);
            KeyStore ks = load();
            // Returns the alias of any entry that already holds an equal certificate. In that case
            // nothing is written, and the existing alias is the one logged.
            String alias = ks.getCertificateAlias(c);
            if (alias == null) {
                // The counter only grows and skips taken names. With trustedca1 already present
                // and imported at 0, this tries trustedca1, then stores under trustedca2.
                do {
                    alias = "trustedca" + (++imported);
                } while (ks.containsAlias(alias));
                ks.setCertificateEntry(alias, c);
                store(ks);
            }
            Log.logDbg("Imported certificate " + alias + " into " + dbFile);
            return true;
        } catch (Exception e) {
            Log.logException("Failed to import a certificate into " + dbFile, e);
            return false;
        }
    }

    /**
     * Creates (once) a self-signed root CA, then a key pair for host with a certificate named
     * certName, signed by the root CA.
     */
    public void createCerts(String certName, String host) throws IOException {
        boolean haveRootCA;
        try {
            haveRootCA = load().containsAlias(ROOT_CA_ALIAS);
        } catch (GeneralSecurityException e) {
            throw new IOException(e.toString(), e);
        }
        // The root CA is made only when its alias is missing, so repeated calls for several hosts
        // sign with one CA. The bc:c extension marks it critically as a CA.
        if (!haveRootCA) {
            keytool(new String[] {"-genkeypair", "-alias", ROOT_CA_ALIAS, "-keyalg", "RSA",
                    "-keysize", "2048", "-validity", "3650", "-ext", "bc:c",
                    "-dname", "CN=" + host + " Root CA"}, null);
        }
        keytool(new String[] {"-genkeypair", "-alias", certName, "-keyalg", "RSA",
                "-keysize", "2048", "-validity", "3650", "-dname", "CN=" + host}, null);
        // Without -file, -certreq writes the request to standard output. -gencert then reads it
        // from standard input and prints the PEM certificate (-rfc) that -importcert reads back.
        // -importcert stores the signed certificate over the self-signed one under certName.
        byte[] request = keytool(new String[] {"-certreq", "-alias", certName}, null);
        byte[] signed = keytool(new String[] {"-gencert", "-alias", ROOT_CA_ALIAS, "-rfc",
                "-validity", "3650"}, request);
        keytool(new String[] {"-importcert", "-alias", certName, "-noprompt"}, signed);
        Log.logDbg("Created the server certificate " + certName + " for " + host);
    }

    /** Returns the root CA certificate in PEM form. */
    public byte[] getRootCA() throws IOException {
        try {
            Certificate c = load().getCertificate(ROOT_CA_ALIAS);
            if (c == null) {
                throw new IOException("No root CA in " + dbFile);
            }
            // The MIME encoder breaks lines every 64 characters but adds no final separator, hence
            // the explicit newline before the end marker.
            String pem = "-----BEGIN CERTIFICATE-----\n"
                    + Base64.getMimeEncoder(64, new byte[] {'\n'}).encodeToString(c.getEncoded())
                    + "\n-----END CERTIFICATE-----\n";
            return pem.getBytes("US-ASCII");
        } catch (GeneralSecurityException e) {
            throw new IOException(e.toString(), e);
        }
    }

    private static Certificate parse(byte[] cert) throws GeneralSecurityException {
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        try {
            // CertificateFactory accepts both DER and PEM input, so only bare Base64 reaches the
            // fallback.
            return cf.generateCertificate(new ByteArrayInputStream(cert));
        } catch (GeneralSecurityException e) {
            // Base64 text without PEM header
            byte[] der = Base64.getMimeDecoder().decode(new String(cert, StandardCharsets.US_ASCII));
            return cf.generateCertificate(new ByteArrayInputStream(der));
        }
    }

    private KeyStore load() throws IOException {
        if (dbFile == null) {
            throw new IOException("No certificate database created");
        }
        try (InputStream in = new FileInputStream(dbFile)) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, password);
            return ks;
        } catch (GeneralSecurityException e) {
            throw new IOException("Cannot open " + dbFile + ": " + e, e);
        }
    }

    private void store(KeyStore ks) throws IOException {
        try (OutputStream out = new FileOutputStream(dbFile)) {
            ks.store(out, password);
        } catch (GeneralSecurityException e) {
            throw new IOException("Cannot write " + dbFile + ": " + e, e);
        }
    }

    /** Runs the JDK's keytool on the database, feeding input; returns its standard output. */
    private byte[] keytool(String[] args, byte[] input) throws IOException {
        // The 9 extra slots hold the keytool path plus the 8 fixed keystore, type and password
        // arguments. For example, 4 args give a 13-element command.
        String[] cmd = new String[args.length + 9];
        cmd[0] = new File(System.getProperty("java.home"), "bin/keytool").getPath();
        System.arraycopy(args, 0, cmd, 1, args.length);
        int i = args.length + 1;
        cmd[i++] = "-keystore";
        cmd[i++] = dbFile.getPath();
        cmd[i++] = "-storetype";
        cmd[i++] = "PKCS12";
        // The ":env" forms make keytool read the passwords from the CERTDB_PWD environment
        // variable set below, so they are not in the command's argument list.
        cmd[i++] = "-storepass:env";
        cmd[i++] = "CERTDB_PWD";
        cmd[i++] = "-keypass:env";
        cmd[i++] = "CERTDB_PWD";
        ProcessBuilder pb = new ProcessBuilder(cmd);
        pb.environment().put("CERTDB_PWD", new String(password));
        Process p = pb.start();
        // Standard error goes to its own thread while standard output is read here, so neither
        // pipe can fill and stall keytool.
        new StreamPrinter(p.getErrorStream()).start();
        OutputStream in = p.getOutputStream();
        if (input != null) {
            in.write(input);
        }
        // Closing standard input, even with nothing written, tells keytool that its input has
        // ended.
        in.close();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream stdout = p.getInputStream();
        byte[] buf = new byte[4096];
        // Output is read to the end before waitFor, since waiting first could block forever once
        // keytool fills the pipe. read returns -1 at end of stream, which stops the loop.
        for (int n; (n = stdout.read(buf)) > 0;) {
            out.write(buf, 0, n);
        }
        try {
            if (p.waitFor() != 0) {
                throw new IOException("keytool " + args[0] + " failed with exit code " + p.exitValue());
            }
        } catch (InterruptedException e) {
            throw new IOException("Interrupted while running keytool", e);
        }
        return out.toByteArray();
    }
}
