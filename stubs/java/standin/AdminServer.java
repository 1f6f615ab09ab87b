// Stand-in for the administration server: its configure program (writes admin-serv/config and
// registers the server in the configuration directory) and the server process itself.
package standin;

import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.LDAPConnection;
import com.unboundid.ldap.sdk.ResultCode;
import com.unboundid.ldap.sdk.LDAPException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

/**
 * usage: AdminServer configure SILENT_FILE   (writes the config, registers, exits 0 or 1)
 *        AdminServer run SERVER_ROOT        (listens on the port of adm.conf until killed)
 */
public class AdminServer {

    /** Version of the stand-in, as its jar name in local.conf shows it. */
    private static final String VERSION = "522";

    public static void main(String[] args) throws Exception {
        if (args.length == 2 && args[0].equals("configure")) {
            System.exit(configure(read(new File(args[1]))));
        } else if (args.length == 2 && args[0].equals("run")) {
            run(new File(args[1]));
        } else {
            System.err.println("usage: AdminServer configure FILE | run SERVER_ROOT");
            System.exit(2);
        }
    }

    /** Reads key=value lines of an .inf file; [sections] are ignored, unset tokens become "". */
    private static Map<String, String> read(File f) throws IOException {
        Map<String, String> m = new HashMap<String, String>();
        BufferedReader in = new BufferedReader(new FileReader(f));
        try {
            for (String line; (line = in.readLine()) != null; ) {
                int eq = line.indexOf('=');
                if (eq > 0 && !line.trim().startsWith("[")) {
                    String v = line.substring(eq + 1).trim();
                    m.put(line.substring(0, eq).trim(), v.startsWith("@@") ? "" : v);
                }
            }
        } finally {
            in.close();
        }
        return m;
    }

    private static String get(Map<String, String> m, String key, String dflt) {
        String v = m.get(key);
        return v == null || v.length() == 0 ? dflt : v;
    }

    private static int configure(Map<String, String> inf) throws Exception {
        String root = get(inf, "ServerRoot", null);
        String fqdn = get(inf, "FullMachineName", InetAddress.getLocalHost().getCanonicalHostName());
        String host = get(inf, "ConfigDirectoryHost", null);
        String port = get(inf, "ConfigDirectoryPort", null);
        String adminId = get(inf, "ServerAdminID", "admin");
        String pwd = get(inf, "ServerAdminPwd", null);
        String adminPort = get(inf, "Port", null);
        if (root == null || host == null || port == null || pwd == null || adminPort == null) {
            System.err.println("configure: ServerRoot, ConfigDirectoryHost, ConfigDirectoryPort,"
                    + " ServerAdminPwd and Port are required");
            return 1;
        }
        int dot = fqdn.indexOf('.');
        String shortName = dot < 0 ? fqdn : fqdn.substring(0, dot);
        String domain = get(inf, "AdminDomain", dot < 0 ? fqdn : fqdn.substring(dot + 1));
        String group = "Server Group";
        String bindDn = get(inf, "ConfigDirectoryAdminID",
                "uid=" + adminId + ",ou=Administrators,ou=TopologyManagement,o=NetscapeRoot");
        String bindPwd = get(inf, "ConfigDirectoryAdminPwd", pwd);

        String domainDn = "ou=" + domain + ",o=NetscapeRoot";
        String hostDn = "cn=" + fqdn + "," + domainDn;
        String groupDn = "cn=" + group + "," + hostDn;
        String adminDn = "cn=Administration Server," + groupDn;
        String sieDn = "cn=admin-serv-" + shortName + "," + adminDn;
        LDAPConnection c;
        try {
            c = new LDAPConnection(host, Integer.parseInt(port), bindDn, bindPwd);
        } catch (LDAPException e) {
            System.err.println("configure: cannot bind to the configuration directory " + host
                    + ":" + port + " as " + bindDn + ": " + e.getMessage());
            return 1;
        }
        try {
            add(c, domainDn, "organizationalUnit", "ou", domain);
            add(c, hostDn, "extensibleObject", "cn", fqdn);
            add(c, groupDn, "extensibleObject", "cn", group);
            add(c, adminDn, "extensibleObject", "cn", "Administration Server",
                "nsInstalledLocation", root, "nsProductVersion", VERSION);
            add(c, sieDn, "extensibleObject", "cn", "admin-serv-" + shortName,
                "nsServerPort", adminPort, "serverRoot", root);
        } catch (LDAPException e) {
            System.err.println("configure: registration failed: " + e.getMessage());
            return 1;
        } finally {
            c.close();
        }

        File conf = new File(root, "admin-serv/config");
        conf.mkdirs();
        write(new File(conf, "adm.conf"),
              "ldapHost: " + host + "\nldapPort: " + port + "\nsie: " + sieDn
              + "\nisie: cn=Administration Server," + groupDn + "\nport: " + adminPort
              + "\nserverRoot: " + root + "\n");
        write(new File(conf, "local.conf"),
              "nsServerPort: " + adminPort + "\nnsInstalledLocation: " + root
              + "\nnsClassName: AdminServer@admserv" + VERSION + ".jar\n");
        byte[] sha = MessageDigest.getInstance("SHA-1").digest(pwd.getBytes("UTF-8"));
        write(new File(conf, "admpw"),
              adminId + ":{SHA}" + Base64.getEncoder().encodeToString(sha) + "\n");
        new File(root, "admin-serv/logs").mkdirs();
        System.out.println("administration server configured in " + root);
        return 0;
    }

    /** Adds an entry; an entry already there (a second configure) is kept. */
    private static void add(LDAPConnection c, String dn, String oc, String... attrs)
            throws LDAPException {
        Entry e = new Entry(dn);
        e.addAttribute("objectClass", "top", oc);
        for (int i = 0; i + 1 < attrs.length; i += 2) {
            e.addAttribute(attrs[i], attrs[i + 1]);
        }
        try {
            c.add(e);
        } catch (LDAPException ex) {
            if (ex.getResultCode() != ResultCode.ENTRY_ALREADY_EXISTS) {
                throw ex;
            }
        }
    }

    private static void write(File f, String text) throws IOException {
        Writer w = new FileWriter(f);
        try {
            w.write(text);
        } finally {
            w.close();
        }
    }

    /** The server: accepts connections on the configured port and logs each one. */
    private static void run(File root) throws Exception {
        Map<String, String> adm = new HashMap<String, String>();
        BufferedReader in = new BufferedReader(new FileReader(new File(root, "admin-serv/config/adm.conf")));
        for (String line; (line = in.readLine()) != null; ) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                adm.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
            }
        }
        in.close();
        int port = Integer.parseInt(adm.get("port"));
        // Only the loopback address is bound, whereas a real administration server accepts
        // connections from other hosts by default.
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        File log = new File(root, "admin-serv/logs/access");
        System.out.println("administration server stand-in listening on port " + port);
        while (true) {
            // Each connection is logged and closed at once with no reply, whereas a real
            // administration server answers HTTP requests on this port.
            Socket s = server.accept();
            Writer w = new FileWriter(log, true);
            w.write("connection from " + s.getRemoteSocketAddress() + "\n");
            w.close();
            s.close();
        }
    }
}
