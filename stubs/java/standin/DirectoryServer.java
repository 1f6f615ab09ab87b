// Stand-in for the directory server (configuration directory and synchronised directory):
// UnboundID's in-memory directory server on a loopback port, seeded with only the entries the
// installer reads, its data kept in an LDIF file across stop/restart.
package standin;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedModifyRequest;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedSearchEntry;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedSearchRequest;
import com.unboundid.ldap.listener.interceptor.InMemoryOperationInterceptor;
import com.unboundid.ldap.sdk.DN;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.Modification;
import com.unboundid.ldap.sdk.ModificationType;
import com.unboundid.ldap.sdk.ModifyRequest;
import com.unboundid.ldap.sdk.SearchRequest;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.RDN;

import java.io.File;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * usage: DirectoryServer --port N --admin-dn DN --admin-password PW --instance-dir DIR
 *        [--suffix DN]... [--vendor-version TEXT] [--secure-port N]
 * The instance directory holds db/data.ldif (the data) and logs/pid; its parent is the
 * server root the installer derives from nsslapd-instancedir.
 */
public class DirectoryServer {

    private static final String CONFIG = "cn=config";
    private static final String NETSCAPE_ROOT = "o=NetscapeRoot";
    private static final String SCHEMA = "cn=schema";
    private static final String SCHEMA_STORE = "cn=schema,cn=config";

    public static void main(String[] args) throws Exception {
        int port = -1;
        String adminDn = null, adminPwd = null, instanceDir = null, securePort = null;
        String vendorVersion = "directory stand-in";
        List<String> suffixes = new ArrayList<String>();
        for (int i = 0; i + 1 < args.length; i += 2) {
            String a = args[i], v = args[i + 1];
            if (a.equals("--port")) port = Integer.parseInt(v);
            else if (a.equals("--admin-dn")) adminDn = v;
            else if (a.equals("--admin-password")) adminPwd = v;
            else if (a.equals("--instance-dir")) instanceDir = v;
            else if (a.equals("--suffix")) suffixes.add(v);
            else if (a.equals("--vendor-version")) vendorVersion = v;
            else if (a.equals("--secure-port")) securePort = v;
            else throw new IllegalArgumentException("unknown option " + a);
        }
        if (port <= 0 || adminDn == null || adminPwd == null || instanceDir == null) {
            System.err.println("usage: DirectoryServer --port N --admin-dn DN --admin-password PW"
                    + " --instance-dir DIR [--suffix DN]... [--vendor-version TEXT] [--secure-port N]");
            System.exit(2);
        }
        File inst = new File(instanceDir).getAbsoluteFile();
        final File data = new File(inst, "db/data.ldif");
        data.getParentFile().mkdirs();
        new File(inst, "logs").mkdirs();

        List<String> bases = new ArrayList<String>(suffixes);
        bases.add(CONFIG);
        bases.add(NETSCAPE_ROOT);
        InMemoryDirectoryServerConfig cfg =
                new InMemoryDirectoryServerConfig(bases.toArray(new String[0]));
        // The listener binds only the loopback address, whereas a real directory server listens on
        // all interfaces by default.
        cfg.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig(
                "ldap", InetAddress.getLoopbackAddress(), port, null));
        cfg.addAdditionalBindCredentials(adminDn, adminPwd);
        // No schema checking; reads and writes of cn=schema go to a plain entry under cn=config,
        // so the installer's schema uploads are kept and read back.
        cfg.setSchema(null);
        // Entries get no operational attributes such as createTimestamp or modifiersName here,
        // unlike a real directory server, which maintains them on every write.
        cfg.setGenerateOperationalAttributes(false);
        SchemaRedirect redirect = new SchemaRedirect();
        cfg.addInMemoryOperationInterceptor(redirect);

        Entry rootDse = new Entry("");
        rootDse.addAttribute("objectClass", "top");
        for (String s : suffixes) {
            rootDse.addAttribute("namingContexts", s);
        }
        rootDse.addAttribute("namingContexts", NETSCAPE_ROOT);
        rootDse.addAttribute("subschemaSubentry", SCHEMA);
        rootDse.addAttribute("supportedLDAPVersion", "2", "3");
        rootDse.addAttribute("vendorVersion", vendorVersion);
        cfg.setRootDSEEntry(rootDse);

        final InMemoryDirectoryServer ds = new InMemoryDirectoryServer(cfg);
        redirect.ds = ds;
        if (data.exists()) {
            ds.importFromLDIF(true, data.getPath());
        } else {
            seed(ds, inst, port, securePort, suffixes);
        }
        // Data reaches data.ldif only through this shutdown hook, so a process killed without
        // running its hooks loses every change made since it started, unlike a real directory
        // server, which stores each write as it completes.
        Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run() {
                try {
                    ds.exportToLDIF(data.getPath(), false, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ds.shutDown(true);
            }
        });
        ds.startListening();
        System.out.println("directory stand-in listening on " + InetAddress.getLoopbackAddress()
                + ":" + port + ", data in " + data);
        Thread.currentThread().join();
    }

    private static void seed(InMemoryDirectoryServer ds, File inst, int port, String securePort,
            List<String> suffixes) throws Exception {
        ds.add("dn: " + CONFIG, "objectClass: top", "objectClass: extensibleObject", "cn: config",
               "nsslapd-instancedir: " + inst.getPath(), "nsslapd-port: " + port);
        // The secure port is only recorded as nsslapd-secureport and nothing listens on it,
        // whereas a real directory server serves LDAPS on its configured secure port.
        if (securePort != null) {
            ds.modify("dn: " + CONFIG, "changetype: modify", "add: nsslapd-secureport",
                      "nsslapd-secureport: " + securePort);
        }
        // Plug-in entries are plain data here: enabling one changes only its attribute and loads
        // no code, whereas a real directory server loads its enabled plug-ins when it starts.
        ds.add("dn: cn=plugins," + CONFIG, "objectClass: top", "objectClass: nsContainer",
               "cn: plugins");
        // The synchronisation plug-in ships registered and disabled; the installer enables it.
        ds.add("dn: cn=pswsync,cn=plugins," + CONFIG, "objectClass: top",
               "objectClass: nsSlapdPlugin", "objectClass: extensibleObject", "cn: pswsync",
               "nsslapd-pluginPath: " + new File(inst.getParentFile(), "lib/pswsync-plugin.so"),
               "nsslapd-pluginType: preoperation", "nsslapd-pluginEnabled: off");
        ds.add("dn: cn=Administrators," + CONFIG, "objectClass: top",
               "objectClass: groupOfUniqueNames", "cn: Administrators");
        ds.add("dn: " + NETSCAPE_ROOT, "objectClass: top", "objectClass: organization",
               "o: NetscapeRoot");
        ds.add("dn: " + SCHEMA_STORE, "objectClass: top", "objectClass: ldapSubentry",
               "objectClass: subschema", "cn: schema");
        for (String s : suffixes) {
            RDN rdn = new DN(s).getRDN();
            String attr = rdn.getAttributeNames()[0];
            String oc = attr.equalsIgnoreCase("dc") ? "domain"
                    : attr.equalsIgnoreCase("o") ? "organization"
                    : attr.equalsIgnoreCase("ou") ? "organizationalUnit" : "extensibleObject";
            ds.add("dn: " + s, "objectClass: top", "objectClass: " + oc,
                   attr + ": " + rdn.getAttributeValues()[0]);
        }
    }

    /** Sends searches and modifies of cn=schema to the entry that stores it. */
    private static class SchemaRedirect extends InMemoryOperationInterceptor {
        private static boolean isSchema(String dn) {
            try {
                return new DN(dn).equals(new DN(SCHEMA));
            } catch (Exception e) {
                return false;
            }
        }

        public void processSearchRequest(InMemoryInterceptedSearchRequest r) {
            if (isSchema(r.getRequest().getBaseDN())) {
                SearchRequest sr = r.getRequest().duplicate();
                sr.setBaseDN(SCHEMA_STORE);
                r.setRequest(sr);
            }
        }

        public void processSearchEntry(InMemoryInterceptedSearchEntry r) {
            if (r.getSearchEntry().getDN().equalsIgnoreCase(SCHEMA_STORE)) {
                Entry e = r.getSearchEntry().duplicate();
                e.setDN(SCHEMA);
                r.setSearchEntry(e);
            }
        }

        InMemoryDirectoryServer ds;

        /** Schema values are deleted by their OID, as a directory matches them. */
        public void processModifyRequest(InMemoryInterceptedModifyRequest r) throws LDAPException {
            if (!isSchema(r.getRequest().getDN())) {
                return;
            }
            Entry stored = ds.getEntry(SCHEMA_STORE);
            List<Modification> mods = new ArrayList<Modification>();
            for (Modification m : r.getRequest().getModifications()) {
                if (m.getModificationType() == ModificationType.DELETE && m.hasValue()) {
                    List<String> values = new ArrayList<String>();
                    for (String v : m.getValues()) {
                        String[] have = stored.getAttributeValues(m.getAttributeName());
                        for (int i = 0; have != null && i < have.length; i++) {
                            if (oid(have[i]).equalsIgnoreCase(oid(v))) {
                                v = have[i];
                            }
                        }
                        values.add(v);
                    }
                    m = new Modification(ModificationType.DELETE, m.getAttributeName(),
                                         values.toArray(new String[0]));
                }
                mods.add(m);
            }
            r.setRequest(new ModifyRequest(SCHEMA_STORE, mods));
        }

        private static String oid(String definition) {
            String[] t = definition.replace("(", " ").trim().split("\\s+");
            return t[0];
        }
    }
}
