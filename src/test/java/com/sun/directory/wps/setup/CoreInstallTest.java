package com.sun.directory.wps.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.sun.wizards.core.WizardState;
import com.sun.wizards.core.WizardTreeManager;

import com.unboundid.ldap.sdk.DN;
import com.unboundid.ldap.sdk.LDAPConnection;
import com.unboundid.ldap.sdk.SearchScope;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The core install as a user runs it: the console wizard (WPSSetup install -console) with
 * scripted answers, on a host prepared by stubs/bin/standin-host. An empty configuration
 * directory URL is refused first, and going back from the admin server port and from the broker
 * host returns to the panel before; the install then configures the directory, the admin server,
 * the broker and the watchdog. The broker's own start and stop waits make it last ~1.5 minutes.
 * Beside it: the admin server password kept encoded in the wizard state, and the install log's
 * line ends.
 */
public class CoreInstallTest {

    private static final String SCRIPT = new File("stubs/bin/standin-host").getAbsolutePath();

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File host;

    @After
    public void stopStandIns() throws Exception {
        if (host != null) {
            run(null, "stop", host.getPath());
        }
    }

    @Test(timeout = 300000)
    public void consoleCoreInstall() throws Exception {
        int base = freePortBase();
        host = tmp.newFolder("host");
        run(null, "start", host.getPath(), "" + base);
        String answers = "1\n"
            + "\n"                                              // empty URL: refused
            + "ldap://vm.example.com:" + (base + 1389) + "\n1\n\n"
            + "cn=Directory Manager\ndmpassword\n\n"
            + "deploypw1\ndeploypw1\n"
            + "\n\n\n\n\n"                                      // directories, java home
            + "\nadminpw1\nadminpw1\n<\n"                      // back from the admin port...
            + "\n\n"                                          // ...to the java home
            + "\nadminpw1\nadminpw1\n" + (base + 8390) + "\n\n"
            + "\n\n<\n"                                      // back from the broker host
            + "\nadminpw1\nadminpw1\n" + (base + 8390) + "\n\n"
            + "\n\n\n" + (base + 7676) + "\n\n"
            + "\n\n";                                           // to-do, summary
        String out = run(answers, "run", host.getPath(), "core", "install", "-console");

        assertTrue(out, out.contains("The LDAP URL is not valid."));
        assertTrue(out, out.contains("The installation finished successfully."));
        assertTrue(new File(host, "var/resources/WatchList.properties").isFile());
        assertTrue(new File(host, "var/resources/SystemManagerBootParams.cfg").isFile());
        assertTrue(new File(host, "opt/bin/cli-env.sh").isFile());
        assertTrue(new File(host, "var/logs/watchdog/pid").isFile());

        LDAPConnection c = new LDAPConnection("127.0.0.1", base + 1389,
                                              "cn=Directory Manager", "dmpassword");
        try {
            assertTrue(c.getEntry("cn=schema").hasAttribute("attributeTypes"));
            assertEquals(new DN("uid=admin,ou=Administrators,ou=TopologyManagement,o=NetscapeRoot"),
                new DN(c.getEntry("cn=Administrators,cn=config").getAttributeValue("uniqueMember")));
            String global = "ou=GlobalConfig,ou=1.1,ou=IdentitySynchronization,ou=Services,"
                + "dc=example,dc=com";
            assertTrue(c.search("ou=MessageQueueCredentials," + global, SearchScope.ONE,
                                "(objectClass=*)").getEntryCount() >= 2);
            assertNotNull(c.getEntry("cn=SystemManagerConfigurationBean,cn=Registry,ou=1.1,"
                + "ou=IdentitySynchronization,ou=Services,dc=example,dc=com"));
        } finally {
            c.close();
        }

        String log = installLog();
        assertTrue(log.contains("The schema has been uploaded."));
        assertTrue(log.contains("Doing a Core install."));
    }

    @Test
    public void adminServerPasswordIsNotListedInPlainText() {
        WizardState ws = new WizardState("install");
        new WizardTreeManager(ws, false);
        IdSyncStateAdapter state = new IdSyncStateAdapter(ws);
        state.setAdminServerPassword("adminpw1");
        assertFalse(state.toString().contains("adminpw1"));
        assertEquals("adminpw1", state.getAdminServerPassword());
    }

    @Test
    public void installLogEndsEachPrintedLine() {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        SetupLogger logger = new SetupLogger(new PrintStream(buf));
        logger.println(42);
        new Exception("failed").printStackTrace(logger);
        String[] lines = buf.toString().split(System.lineSeparator());
        assertEquals("42", lines[0]);
        assertEquals("java.lang.Exception: failed", lines[1]);
    }

    /** The newest install log that names this host's directories. */
    private String installLog() throws IOException {
        File[] logs = new File("/var/sadm/install/logs").listFiles();
        String newest = null;
        long when = 0;
        for (int i = 0; logs != null && i < logs.length; i++) {
            String text = new String(Files.readAllBytes(logs[i].toPath()), StandardCharsets.UTF_8);
            if (text.contains(host.getPath() + "/") && logs[i].lastModified() >= when) {
                newest = text;
                when = logs[i].lastModified();
            }
        }
        assertNotNull("no install log for " + host, newest);
        return newest;
    }

    /** Runs the stand-in host script, feeding it input, and returns its output. */
    private static String run(String input, String... args) throws Exception {
        String[] cmd = new String[args.length + 1];
        cmd[0] = SCRIPT;
        System.arraycopy(args, 0, cmd, 1, args.length);
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        try (OutputStream in = p.getOutputStream()) {
            if (input != null) {
                in.write(input.getBytes(StandardCharsets.UTF_8));
            }
        }
        byte[] out = p.getInputStream().readAllBytes();
        assertTrue(p.waitFor(10, TimeUnit.SECONDS));
        String text = new String(out, StandardCharsets.UTF_8);
        assertEquals(text, 0, p.exitValue());
        return text;
    }

    /** A base with the directory, secure, broker and admin server ports free. */
    private static int freePortBase() throws IOException {
        Random r = new Random();
        for (int tries = 0; ; tries++) {
            int base = 30000 + 100 * r.nextInt(200);
            if (free(base + 1389) && free(base + 1636) && free(base + 7676) && free(base + 8390)) {
                return base;
            }
            if (tries > 50) {
                throw new IOException("no free ports");
            }
        }
    }

    private static boolean free(int port) {
        try (ServerSocket s = new ServerSocket(port, 1, InetAddress.getLoopbackAddress())) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
