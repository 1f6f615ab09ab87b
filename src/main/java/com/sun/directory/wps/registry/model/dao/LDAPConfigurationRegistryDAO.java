/*
 * Stores the configuration model's bean tree in LDAP entries and reads it back. Only authenticate
 * sets conn: it checks the deployment password against the registry entry, keeps the connection,
 * registry DN and encryptor, and reads the active configuration. Every other method that touches
 * the directory, except setDeploymentPassword, calls checkOpen first and so fails before
 * authenticate succeeds or after close. writeTree and readTree recurse through getChildren and
 * addChild, while toValues and fill convert properties to description values and back, encrypting
 * or decrypting the ones marked {enc}.
 */
package com.sun.directory.wps.registry.model.dao;

import com.sun.directory.wps.error.ErrorID;
import com.sun.directory.wps.registry.error.InvalidDeploymentPasswordException;
import com.sun.directory.wps.registry.error.WPSyncConfigurationException;
import com.sun.directory.wps.registry.model.ActiveConfigurationBean;
import com.sun.directory.wps.registry.model.CROMBean;
import com.sun.directory.wps.registry.model.CentralLoggerConfigurationBean;
import com.sun.directory.wps.registry.model.ConnectorBean;
import com.sun.directory.wps.registry.model.ConsoleConfigurationBean;
import com.sun.directory.wps.registry.model.SSLCertificateListBean;
import com.sun.directory.wps.registry.model.StatusBean;
import com.sun.directory.wps.registry.model.SysCmpConfigBean;
import com.sun.directory.wps.registry.model.SystemManagerConfigurationBean;
import com.sun.directory.wps.util.Encryptor;
import com.sun.directory.wps.util.Utils;

import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import netscape.ldap.LDAPAttribute;
import netscape.ldap.LDAPAttributeSet;
import netscape.ldap.LDAPConnection;
import netscape.ldap.LDAPEntry;
import netscape.ldap.LDAPException;
import netscape.ldap.LDAPModification;
import netscape.ldap.LDAPSearchResults;

/**
 * The configuration registry kept in the configuration directory.
 * <p>
 * Layout, below R = "cn=Registry,ou=1.1,ou=IdentitySynchronization,ou=Services,[root suffix]"
 * (missing ou entries are created as organizationalUnit): every bean is one entry of object
 * class applicationProcess whose "description" values are "beanClass=[simple class name]",
 * "[property]=[value]" (list properties as "[property]#0=...", "[property]#1=..."), and
 * "[property]={enc}[base64]" for properties encrypted with the deployment password. A bean's
 * child beans are the entries right below it, named "cn=[simple class name]-[index]" and read
 * back in index order. R itself holds "deploymentPasswordCheck={enc}..." (a known text encrypted
 * with the deployment password) and "activeConfiguration=[name]"; the active configuration is
 * "cn=[name],R", the system component configurations "cn=[simple class name],R" and a
 * connector's certificates "cn=SSLCertificateListBean-[connector ID],R".
 */
public class LDAPConfigurationRegistryDAO extends ConfigurationRegistryDAO {

    /**
     * Keys of the map that authenticate reads;
     * ConfigurationRegistryDAOSingleton.createLDAPOpenParamsMap fills them.
     */
    public static final String ROOT_SUFFIX = "rootSuffix";
    public static final String DEPLOYMENT_PASSWORD = "deploymentPassword";
    public static final String CONNECTION = "connection";

    /**
     * Every bean property is stored as one key=value entry of this multi-valued attribute.
     */
    private static final String ATTR = "description";
    /**
     * Prefix that tells fill and decrypt the rest of the value is base64 cipher text.
     */
    private static final String ENC = "{enc}";
    private static final String BEAN_CLASS = "beanClass";
    private static final String CHECK = "deploymentPasswordCheck";
    /**
     * Clear text whose encrypted form is stored at the registry entry; authenticate accepts a
     * password only if decrypting the stored value gives back exactly this text.
     */
    private static final String CHECK_TEXT = "deployment password check";
    private static final String ACTIVE = "activeConfiguration";
    /**
     * readTree puts this prefix before the stored simple class name, so every bean class must be
     * in this package.
     */
    private static final String MODEL_PACKAGE = "com.sun.directory.wps.registry.model.";

    /**
     * Set together by authenticate once the password check passes and cleared together by close;
     * checkOpen tests whether conn is null.
     */
    private LDAPConnection conn = null;
    private String registryDN = null;
    private Encryptor encryptor = null;
    private ActiveConfigurationBean active = null;

    /**
     * Creates the registry entry under the root suffix (and the ou entries above it if missing)
     * and stores in it the check value of the given deployment password.
     */
    public void setDeploymentPassword(String host, int port, String bindDN, String bindPwd,
            String rootSuffix, String deploymentPassword, LDAPConnection ldc)
            throws WPSyncConfigurationException {
        // Each pass puts one more ou in front of dn, so after the loop dn is
        // ou=1.1,ou=IdentitySynchronization,ou=Services,[root suffix], the parent of the registry
        // entry.
        String[] ous = { "Services", "IdentitySynchronization", "1.1" };
        String dn = rootSuffix;
        try {
            for (int i = 0; i < ous.length; i++) {
                dn = "ou=" + ous[i] + "," + dn;
                // Only missing levels are added, so on an existing registry the existing ou
                // entries are left as they are.
                if (read(ldc, dn) == null) {
                    LDAPAttributeSet set = new LDAPAttributeSet();
                    set.add(new LDAPAttribute("objectclass", new String[] { "top", "organizationalUnit" }));
                    set.add(new LDAPAttribute("ou", ous[i]));
                    ldc.add(new LDAPEntry(dn, set));
                }
            }
            Encryptor enc = new Encryptor();
            enc.initialize(deploymentPassword);
            String rdn = "cn=Registry," + dn;
            LDAPEntry root = read(ldc, rdn);
            // Existing description values such as activeConfiguration are kept and only the check
            // value is replaced; a new registry entry is added with the check value alone.
            List values = root == null ? new ArrayList() : values(root);
            removeKey(values, CHECK);
            values.add(CHECK + "=" + encrypt(enc, CHECK_TEXT));
            store(ldc, rdn, values, root != null);
        } catch (LDAPException e) {
            throw new WPSyncConfigurationException(ErrorID.REG_LDAP_EXCEPTION_1,
                    new Object[] { LDAPException.errorCodeToString(e.getLDAPResultCode()) }, e);
        }
    }

    /**
     * Opens the registry with the parameters of ConfigurationRegistryDAOSingleton
     * .createLDAPOpenParamsMap and reads the active configuration. With a null deployment
     * password, encrypted values are kept as read (not decoded) and new ones cannot be written.
     *
     * @throws InvalidDeploymentPasswordException if the deployment password is wrong
     * @throws WPSyncConfigurationException CROM_INVALID_REGISTRY if there is no registry
     */
    public synchronized void authenticate(Map args) throws WPSyncConfigurationException {
        // Closing first means a failure below leaves the DAO closed instead of still holding an
        // earlier connection.
        close();
        LDAPConnection ldc = (LDAPConnection) args.get(CONNECTION);
        String dn = "cn=Registry,ou=1.1,ou=IdentitySynchronization,ou=Services,"
                + args.get(ROOT_SUFFIX);
        LDAPEntry root = read(ldc, dn);
        if (root == null) {
            throw new WPSyncConfigurationException(ErrorID.CROM_INVALID_REGISTRY, new Object[] { dn });
        }
        String password = (String) args.get(DEPLOYMENT_PASSWORD);
        Encryptor enc = null;
        // Without a password there is no encryptor and no check, and fill then keeps encrypted
        // values sealed.
        if (password != null) {
            enc = new Encryptor();
            enc.initialize(password);
            try {
                // A missing check value, or one not in {enc}+base64 form, makes decrypt throw, so
                // it is reported as a wrong password just like a mismatch.
                if (!CHECK_TEXT.equals(decrypt(enc, value(root, CHECK)))) {
                    throw new InvalidDeploymentPasswordException();
                }
            } catch (GeneralSecurityException e) {
                throw new InvalidDeploymentPasswordException();
            }
        }
        // Assigned only after the check, so a wrong password never opens the DAO.
        conn = ldc;
        registryDN = dn;
        encryptor = enc;
        String name = value(root, ACTIVE);
        // With no activeConfiguration value, or no entry under that name, active stays null.
        active = name == null ? null : (ActiveConfigurationBean) readTree("cn=" + name + "," + dn);
    }

    /** Forgets the connection (which stays open) and the configuration read. */
    public synchronized void close() {
        conn = null;
        registryDN = null;
        encryptor = null;
        active = null;
    }

    public ActiveConfigurationBean getActiveConfiguration() {
        return active;
    }

    public void setActiveConfiguration(ActiveConfigurationBean config) {
        active = config;
    }

    public synchronized ActiveConfigurationBean createConfiguration(String name)
            throws WPSyncConfigurationException {
        ActiveConfigurationBean config = new ActiveConfigurationBean();
        config.setUniqueName(name);
        // active is set first because writeConfiguration stores whatever active holds.
        active = config;
        writeConfiguration(name);
        return config;
    }

    /** Writes the active configuration under the given name and makes that name the active one. */
    public synchronized void writeConfiguration(String name) throws WPSyncConfigurationException {
        checkOpen();
        // The tree is written before the registry's activeConfiguration value, so the name is
        // recorded only once its entries exist.
        writeTree(active, "cn=" + name + "," + registryDN);
        LDAPEntry root = read(conn, registryDN);
        List values = values(root);
        // Dropping every old activeConfiguration value leaves exactly one, which is the one that
        // value() finds.
        removeKey(values, ACTIVE);
        values.add(ACTIVE + "=" + name);
        try {
            store(conn, registryDN, values, true);
        } catch (LDAPException e) {
            throw ldapFailure(e);
        }
    }

    /** Writes the status bean's own entry (it must have been read or written before). */
    public void updateStatus(StatusBean status) throws WPSyncConfigurationException {
        checkOpen();
        try {
            // status.getDN() comes from an earlier fill or writeTree; exists is true, so the entry
            // is modified and only its own values change, not its child entries.
            store(conn, status.getDN(), toValues(status), true);
        } catch (LDAPException e) {
            throw ldapFailure(e);
        }
    }

    /** Reloads the status bean's properties from its entry and returns the bean. */
    public StatusBean rereadStatus(StatusBean status) throws WPSyncConfigurationException {
        checkOpen();
        LDAPEntry e = read(conn, status.getDN());
        if (e != null) {
            // All three property maps are emptied because fill only adds, so otherwise a property
            // removed from the directory would survive. When the entry is gone, the bean is
            // returned unchanged.
            status.getProperties().clear();
            status.getEncodedProperties().clear();
            status.getSealedProperties().clear();
            fill(status, e);
        }
        return status;
    }

    public SystemManagerConfigurationBean getSystemManagerConfiguration()
            throws WPSyncConfigurationException {
        return (SystemManagerConfigurationBean) readConfig(SystemManagerConfigurationBean.class);
    }

    public void updateSystemManagerConfiguration(SystemManagerConfigurationBean config)
            throws WPSyncConfigurationException {
        updateConfig(config);
    }

    public CentralLoggerConfigurationBean getCentralLoggerConfiguration()
            throws WPSyncConfigurationException {
        return (CentralLoggerConfigurationBean) readConfig(CentralLoggerConfigurationBean.class);
    }

    public void updateCentralLoggerConfiguration(CentralLoggerConfigurationBean config)
            throws WPSyncConfigurationException {
        updateConfig(config);
    }

    public ConsoleConfigurationBean getConsoleConfiguration() throws WPSyncConfigurationException {
        return (ConsoleConfigurationBean) readConfig(ConsoleConfigurationBean.class);
    }

    public void updateConsoleConfiguration(ConsoleConfigurationBean config)
            throws WPSyncConfigurationException {
        updateConfig(config);
    }

    /** The connector's certificate list; an empty one if none is stored. */
    public SSLCertificateListBean getSSLCertificatesForConnector(ConnectorBean connector)
            throws WPSyncConfigurationException {
        checkOpen();
        SSLCertificateListBean certs = (SSLCertificateListBean) readTree(certsDN(connector));
        // The empty bean is not stored and has no DN until updateSSLCertificatesForConnector
        // writes it.
        return certs == null ? new SSLCertificateListBean() : certs;
    }

    public void updateSSLCertificatesForConnector(ConnectorBean connector,
            SSLCertificateListBean certs) throws WPSyncConfigurationException {
        checkOpen();
        writeTree(certs, certsDN(connector));
    }

    public void deleteSSLCertificatesForConnector(ConnectorBean connector)
            throws WPSyncConfigurationException {
        checkOpen();
        try {
            deleteTree(certsDN(connector));
        } catch (LDAPException e) {
            // A missing entry counts as already deleted, so deleting twice does not fail.
            if (e.getLDAPResultCode() != LDAPException.NO_SUCH_OBJECT) {
                throw ldapFailure(e);
            }
        }
    }

    private String certsDN(ConnectorBean connector) {
        return "cn=SSLCertificateListBean-" + connector.getConnectorID() + "," + registryDN;
    }

    private CROMBean readConfig(Class c) throws WPSyncConfigurationException {
        checkOpen();
        // The entry is named after the class alone, for example cn=ConsoleConfigurationBean under
        // the registry DN; the result is null when that entry does not exist.
        return readTree("cn=" + simpleName(c) + "," + registryDN);
    }

    private void updateConfig(SysCmpConfigBean config) throws WPSyncConfigurationException {
        checkOpen();
        // The version is raised on the bean before writing, so an unset version (read as 0) is
        // stored as 1, and the bean keeps the raised value even if the write fails.
        config.setVersion(config.getVersion() + 1);
        writeTree(config, "cn=" + simpleName(config.getClass()) + "," + registryDN);
    }

    private void checkOpen() throws WPSyncConfigurationException {
        if (conn == null) {
            throw new WPSyncConfigurationException(ErrorID.CROM_INVALID_REGISTRY);
        }
    }

    // ---- bean <-> entry mapping

    private void writeTree(CROMBean bean, String dn) throws WPSyncConfigurationException {
        try {
            // The read decides whether store adds the entry or modifies it.
            LDAPEntry old = read(conn, dn);
            store(conn, dn, toValues(bean), old != null);
            // Recording the DN lets updateStatus and rereadStatus address the same entry later.
            bean.setDN(dn);
            Set names = new HashSet();
            List children = bean.getChildren();
            for (int i = 0; i < children.size(); i++) {
                CROMBean child = (CROMBean) children.get(i);
                // The i-th child of getChildren is named by its class and i, so a third child that
                // is an AdapterBean becomes cn=AdapterBean-2. A child that keeps its class and
                // position therefore overwrites its own entry.
                String rdn = "cn=" + simpleName(child.getClass()) + "-" + i;
                // Lower-cased here and in the comparison below, so a case difference between the
                // written names and those the server returns does not mark an entry as stale.
                names.add(rdn.toLowerCase());
                writeTree(child, rdn + "," + dn);
            }
            // Entries left below dn by an earlier write are removed with their subtrees if no
            // current child has their RDN. For example, a list that shrinks from three children to
            // two loses its -2 entry, and a position whose class changed loses its old entry.
            List stale = childDNs(dn);
            for (Iterator it = stale.iterator(); it.hasNext();) {
                String childDN = (String) it.next();
                if (!names.contains(childDN.substring(0, childDN.indexOf(',')).toLowerCase())) {
                    deleteTree(childDN);
                }
            }
        } catch (LDAPException e) {
            throw ldapFailure(e);
        }
    }

    private CROMBean readTree(String dn) throws WPSyncConfigurationException {
        LDAPEntry e = read(conn, dn);
        if (e == null) {
            return null;
        }
        CROMBean bean;
        try {
            // A missing beanClass value gives the class name ...model.null, which fails to load;
            // any loading, construction or cast error is reported as an invalid registry.
            bean = (CROMBean) Class.forName(MODEL_PACKAGE + value(e, BEAN_CLASS))
                    .getDeclaredConstructor().newInstance();
        } catch (Exception ex) {
            throw new WPSyncConfigurationException(ErrorID.CROM_INVALID_REGISTRY, new Object[] { dn }, ex);
        }
        // Properties are filled before the children are attached; the children come in childDNs
        // index order and each is routed by this bean's addChild.
        fill(bean, e);
        try {
            List children = childDNs(dn);
            for (Iterator it = children.iterator(); it.hasNext();) {
                bean.addChild(readTree((String) it.next()));
            }
        } catch (LDAPException ex) {
            throw ldapFailure(ex);
        }
        return bean;
    }

    private void fill(CROMBean bean, LDAPEntry e) throws WPSyncConfigurationException {
        bean.setDN(e.getDN());
        for (Iterator it = values(e).iterator(); it.hasNext();) {
            String v = (String) it.next();
            // Splits at the first '=' so that values may contain '='. Every stored value must
            // contain one, or substring throws.
            int eq = v.indexOf('=');
            String key = v.substring(0, eq);
            String val = v.substring(eq + 1);
            // readTree has already used beanClass to pick the class, so it is not stored as a
            // property.
            if (key.equals(BEAN_CLASS)) {
                continue;
            }
            if (!val.startsWith(ENC)) {
                bean.getProperties().put(key, val);
            } else if (encryptor == null) {
                bean.getSealedProperties().put(key, val);
            } else {
                try {
                    // Encoded properties hold clear text in memory, and toValues encrypts them
                    // again on every write. A value that does not decrypt marks the registry as
                    // invalid.
                    bean.getEncodedProperties().put(key, decrypt(encryptor, val));
                } catch (GeneralSecurityException ex) {
                    throw new WPSyncConfigurationException(ErrorID.CROM_INVALID_REGISTRY,
                            new Object[] { e.getDN() }, ex);
                }
            }
        }
    }

    private List toValues(CROMBean bean) throws WPSyncConfigurationException {
        List values = new ArrayList();
        // beanClass comes first so that readTree can instantiate the right class; the other values
        // follow in map order.
        values.add(BEAN_CLASS + "=" + simpleName(bean.getClass()));
        for (Iterator it = bean.getProperties().entrySet().iterator(); it.hasNext();) {
            Map.Entry e = (Map.Entry) it.next();
            values.add(e.getKey() + "=" + e.getValue());
        }
        for (Iterator it = bean.getSealedProperties().entrySet().iterator(); it.hasNext();) {
            Map.Entry e = (Map.Entry) it.next();
            values.add(e.getKey() + "=" + e.getValue());
        }
        // This check comes before any encrypted value is built. Without an encryptor, beans with
        // only plain and sealed values can still be written, but a bean with an encoded value
        // cannot.
        if (!bean.getEncodedProperties().isEmpty() && encryptor == null) {
            // opened without the deployment password: nothing can be encrypted
            throw new InvalidDeploymentPasswordException();
        }
        for (Iterator it = bean.getEncodedProperties().entrySet().iterator(); it.hasNext();) {
            Map.Entry e = (Map.Entry) it.next();
            values.add(e.getKey() + "=" + encrypt(encryptor, (String) e.getValue()));
        }
        return values;
    }

    // ---- LDAP helpers

    private static LDAPEntry read(LDAPConnection ldc, String dn) throws WPSyncConfigurationException {
        try {
            // Only cn and the description attribute are fetched, since nothing else is read from
            // the entries.
            return ldc.read(dn, new String[] { "cn", ATTR });
        } catch (LDAPException e) {
            // A missing entry is a normal answer here and gives null; other LDAP errors become
            // WPSyncConfigurationException.
            if (e.getLDAPResultCode() == LDAPException.NO_SUCH_OBJECT) {
                return null;
            }
            throw ldapFailure(e);
        }
    }

    /** Adds the entry, or replaces its description values if it exists. */
    private static void store(LDAPConnection ldc, String dn, List values, boolean exists)
            throws LDAPException {
        String[] v = (String[]) values.toArray(new String[values.size()]);
        // REPLACE swaps all description values at once, so any value not in the list is dropped.
        if (exists) {
            ldc.modify(dn, new LDAPModification(LDAPModification.REPLACE, new LDAPAttribute(ATTR, v)));
        } else {
            String rdn = dn.substring(0, dn.indexOf(','));
            LDAPAttributeSet set = new LDAPAttributeSet();
            set.add(new LDAPAttribute("objectclass", new String[] { "top", "applicationProcess" }));
            // The cn value is taken from the RDN: for cn=AdapterBean-2,... it is AdapterBean-2.
            set.add(new LDAPAttribute("cn", rdn.substring(rdn.indexOf('=') + 1)));
            set.add(new LDAPAttribute(ATTR, v));
            ldc.add(new LDAPEntry(dn, set));
        }
    }

    /** DNs of the entries right below dn, in the order of their index suffix. */
    private List childDNs(String dn) throws LDAPException {
        List l = new ArrayList();
        // SCOPE_ONE returns only the entries directly below dn, not dn itself or entries deeper
        // down.
        LDAPSearchResults res = conn.search(dn, LDAPConnection.SCOPE_ONE, "(objectclass=*)",
                new String[] { "cn" }, false);
        while (res.hasMoreElements()) {
            l.add(res.next().getDN());
        }
        // LDAP search results come in no set order, so they are sorted by numeric index: -10 comes
        // after -9, whereas a string sort would put it before -2. Every index lies between 0 and
        // Integer.MAX_VALUE, so the subtraction cannot overflow.
        Collections.sort(l, new Comparator() {
            public int compare(Object a, Object b) {
                return index((String) a) - index((String) b);
            }
        });
        return l;
    }

    private static int index(String dn) {
        String rdn = dn.substring(0, dn.indexOf(','));
        try {
            // Parses the text after the last '-' of the RDN: cn=AdapterBean-12,... gives 12, while
            // cn=Registry,... has no number and gives Integer.MAX_VALUE, so it sorts last.
            return Integer.parseInt(rdn.substring(rdn.lastIndexOf('-') + 1));
        } catch (NumberFormatException e) {
            return Integer.MAX_VALUE;
        }
    }

    private void deleteTree(String dn) throws LDAPException {
        // Children are removed first because LDAP servers refuse to delete an entry that still has
        // entries below it.
        List children = childDNs(dn);
        for (Iterator it = children.iterator(); it.hasNext();) {
            deleteTree((String) it.next());
        }
        conn.delete(dn);
    }

    private static List values(LDAPEntry e) {
        // Returns a new modifiable list, empty when the attribute is missing, so callers may add
        // and remove values.
        List l = new ArrayList();
        LDAPAttribute a = e.getAttribute(ATTR);
        if (a != null) {
            l.addAll(Arrays.asList(a.getStringValueArray()));
        }
        return l;
    }

    private static String value(LDAPEntry e, String key) {
        for (Iterator it = values(e).iterator(); it.hasNext();) {
            String v = (String) it.next();
            // Matching the key plus '=' stops a key from matching a longer key that starts with
            // it; the first match wins, and null means the key is absent.
            if (v.startsWith(key + "=")) {
                return v.substring(key.length() + 1);
            }
        }
        return null;
    }

    private static void removeKey(List values, String key) {
        for (Iterator it = values.iterator(); it.hasNext();) {
            if (((String) it.next()).startsWith(key + "=")) {
                it.remove();
            }
        }
    }

    private static String encrypt(Encryptor enc, String clear) {
        // The stored form is {enc} followed by the base64 of the cipher bytes, which is the form
        // decrypt expects.
        return ENC + Utils.base64EncodeToString(enc.encryptToBytes(clear));
    }

    private static String decrypt(Encryptor enc, String sealed) throws GeneralSecurityException {
        // A null or unprefixed value and malformed base64 all surface as GeneralSecurityException,
        // so callers handle them like a failed decryption.
        if (sealed == null || !sealed.startsWith(ENC)) {
            throw new GeneralSecurityException("no encrypted value");
        }
        try {
            byte[] b = Base64.getDecoder().decode(sealed.substring(ENC.length()));
            return enc.decryptToString(b);
        } catch (IllegalArgumentException e) {
            throw new GeneralSecurityException("bad encrypted value");
        }
    }

    private static String simpleName(Class c) {
        return c.getName().substring(c.getName().lastIndexOf('.') + 1);
    }

    private static WPSyncConfigurationException ldapFailure(LDAPException e) {
        return new WPSyncConfigurationException(ErrorID.REG_LDAP_EXCEPTION_1,
                new Object[] { LDAPException.errorCodeToString(e.getLDAPResultCode()) }, e);
    }
}
