// Stand-in for the message-queue broker (imqbrokerd). It listens on the configured port and
// checks each login against the user repository its instance configuration names: the directory
// (LDAP bind and search) or the instance's local user file. Wire format: text lines in UTF-8,
// "LOGIN user password" (URL-encoded) -> "OK" | "DENIED reason"; then "PING" -> "OK",
// "SHUTDOWN" (administrators only) -> "OK" and the broker exits; "CLOSE" ends the session.
package stubs.mq;

import com.unboundid.ldap.sdk.Filter;
import com.unboundid.ldap.sdk.LDAPConnection;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.SearchResult;
import com.unboundid.ldap.sdk.SearchScope;
import com.unboundid.util.ssl.SSLUtil;
import com.unboundid.util.ssl.TrustAllTrustManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Properties;

public class Broker {

    static final String VERSION = "4.0";

    private final File instance;
    private final Properties conf = new Properties();
    private final Properties passfile = new Properties();

    Broker(File instance) {
        this.instance = instance;
    }

    public static void main(String[] args) throws Exception {
        String name = "imqbroker", passfileName = null, varhome = null, port = null;
        for (int i = 0; i < args.length; i++) {
            String a = args[i];
            if (a.equals("-version")) {
                // Prints a fixed version and build whatever is installed, whereas the real
                // broker's -version reports the version of the installed Message Queue.
                System.out.println("Message Queue broker stand-in\nVersion:  " + VERSION + "  (Build 1-a)");
                return;
            } else if (a.startsWith("-D") && a.indexOf('=') > 0) {
                System.setProperty(a.substring(2, a.indexOf('=')), a.substring(a.indexOf('=') + 1));
            } else if (a.equals("-name")) {
                name = args[++i];
            } else if (a.equals("-port")) {
                port = args[++i];
            } else if (a.equals("-passfile")) {
                passfileName = args[++i];
            } else if (a.equals("-varhome")) {
                varhome = args[++i];
            } else if (a.startsWith("-") && i + 1 < args.length) {
                i++; // -javahome, -jrehome, -license, -vmargs: not needed here
            }
        }
        Broker b = new Broker(new File(varhome != null ? new File(varhome) : varHome(), "instances/" + name));
        b.createInstanceIfMissing();
        load(b.conf, new File(System.getProperty("imq.home", "."), "lib/props/broker/default.properties"));
        load(b.conf, new File(b.instance, "props/config.properties"));
        if (passfileName == null && "true".equals(b.conf.getProperty("imq.passfile.enabled"))) {
            passfileName = new File(b.conf.getProperty("imq.passfile.dirpath", "."),
                    b.conf.getProperty("imq.passfile.name")).getPath();
        }
        if (passfileName != null) {
            load(b.passfile, new File(passfileName));
        }
        b.serve(Integer.parseInt(port != null ? port : b.conf.getProperty("imq.portmapper.port", "7676")));
    }

    static File varHome() {
        String v = System.getenv("IMQ_VARHOME");
        return new File(v != null ? v : System.getProperty("imq.home", ".") + "/var");
    }

    static void load(Properties p, File f) throws IOException {
        if (f.isFile()) {
            try (InputStream in = new FileInputStream(f)) {
                p.load(in);
            }
        }
    }

    /** On its first start an instance gets its configuration, local users and access control. */
    private void createInstanceIfMissing() throws Exception {
        File props = new File(instance, "props/config.properties");
        if (props.exists()) {
            return;
        }
        new File(instance, "etc").mkdirs();
        new File(instance, "props").mkdirs();
        Files.writeString(props.toPath(), "# Broker instance configuration\n");
        Files.writeString(new File(instance, "etc/passwd").toPath(),
                "admin:" + hash("admin") + ":admin\nguest:" + hash("guest") + ":anonymous\n");
        Files.writeString(new File(instance, "etc/accesscontrol.properties").toPath(),
                "connection.ADMIN.allow.group=admin\nconnection.NORMAL.allow.user=*\n");
    }

    private void serve(int port) throws IOException {
        ServerSocket ss = new ServerSocket(port);
        new File(instance, "log").mkdirs();
        log("Broker " + instance.getName() + " listening on port " + port + ", user repository "
                + conf.getProperty("imq.authentication.basic.user_repository", "file"));
        while (true) {
            final Socket s = ss.accept();
            new Thread(() -> handle(s)).start();
        }
    }

    /**
     * Only the text-line requests listed at the top of the file are understood; the real broker's
     * clients and administration tools talk to it over its own binary packet protocol, so they
     * cannot connect to this stub.
     */
    private void handle(Socket s) {
        String user = null;
        try (Socket sock = s) {
            BufferedReader in = new BufferedReader(new InputStreamReader(sock.getInputStream(), StandardCharsets.UTF_8));
            Writer out = new OutputStreamWriter(sock.getOutputStream(), StandardCharsets.UTF_8);
            String line;
            while ((line = in.readLine()) != null) {
                String[] w = line.split(" ");
                String reply;
                if (w[0].equals("LOGIN") && w.length == 3) {
                    user = URLDecoder.decode(w[1], "UTF-8");
                    String why = authenticate(user, URLDecoder.decode(w[2], "UTF-8"));
                    log("Login of " + user + (why == null ? " accepted" : " refused: " + why));
                    reply = why == null ? "OK" : "DENIED " + why;
                    user = why == null ? user : null;
                } else if (w[0].equals("PING")) {
                    reply = user != null ? "OK" : "DENIED not logged in";
                } else if (w[0].equals("SHUTDOWN")) {
                    reply = user != null && isAdmin(user) ? "OK" : "DENIED not an administrator";
                } else if (w[0].equals("CLOSE")) {
                    return;
                } else {
                    reply = "DENIED unknown request";
                }
                out.write(reply + "\n");
                out.flush();
                if (w[0].equals("SHUTDOWN") && reply.equals("OK")) {
                    log("Shut down by " + user);
                    System.exit(0);
                }
            }
        } catch (IOException e) {
            log("Connection ended: " + e);
        }
    }

    /** Returns null when the user and password are right, else why not. */
    private String authenticate(String user, String password) {
        if (password.isEmpty()) {
            return "empty password";
        }
        if ("ldap".equals(conf.getProperty("imq.authentication.basic.user_repository"))) {
            return authenticateLDAP(user, password);
        }
        String[] u = localUser(user);
        return u != null && u[1].equals(hash(password)) ? null : "wrong user or password";
    }

    private String authenticateLDAP(String user, String password) {
        String server = conf.getProperty("imq.user_repository.ldap.server");
        String host = server.substring(0, server.lastIndexOf(':'));
        int port = Integer.parseInt(server.substring(server.lastIndexOf(':') + 1).trim());
        try {
            LDAPConnection c = "true".equals(conf.getProperty("imq.user_repository.ldap.ssl.enabled"))
                    ? new LDAPConnection(new SSLUtil(new TrustAllTrustManager()).createSSLSocketFactory(), host, port)
                    : new LDAPConnection(host, port);
            try {
                String principal = conf.getProperty("imq.user_repository.ldap.principal");
                if (principal != null) {
                    c.bind(principal, passfile.getProperty("imq.user_repository.ldap.password", ""));
                }
                SearchResult r = c.search(conf.getProperty("imq.user_repository.ldap.base"), SearchScope.SUB,
                        Filter.createEqualityFilter(conf.getProperty("imq.user_repository.ldap.uidattr", "uid"), user), "1.1");
                if (r.getEntryCount() != 1) {
                    return "no such user in the directory";
                }
                c.bind(r.getSearchEntries().get(0).getDN(), password);
                return null;
            } finally {
                c.close();
            }
        } catch (Exception e) {
            return e instanceof LDAPException ? ((LDAPException) e).getResultCode() + ": " + e.getMessage() : e.toString();
        }
    }

    /** Administrators are the users, or (local users) the groups, access control allows. */
    private boolean isAdmin(String user) {
        Properties acl = new Properties();
        try {
            load(acl, new File(instance, "etc/accesscontrol.properties"));
        } catch (IOException e) {
            return false;
        }
        String[] u = localUser(user);
        return listed(acl.getProperty("connection.ADMIN.allow.user"), user)
                || (u != null && listed(acl.getProperty("connection.ADMIN.allow.group"), u[2]));
    }

    private static boolean listed(String list, String name) {
        return list != null && (list.trim().equals("*")
                || Arrays.asList(list.trim().split("\\s*,\\s*")).contains(name));
    }

    /** The local user file holds lines "user:sha-256 of the password:group". */
    private String[] localUser(String user) {
        try {
            for (String l : Files.readAllLines(new File(instance, "etc/passwd").toPath())) {
                String[] f = l.split(":");
                if (f.length == 3 && f[0].equals(user)) {
                    return f;
                }
            }
        } catch (IOException e) {
            log("Cannot read the user file: " + e);
        }
        return null;
    }

    static String hash(String password) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private synchronized void log(String msg) {
        System.out.println(msg);
        try (FileWriter w = new FileWriter(new File(instance, "log/log.txt"), true)) {
            w.write(new java.util.Date() + " " + msg + "\n");
        } catch (IOException e) {
            System.out.println("Cannot write the log: " + e);
        }
    }
}
