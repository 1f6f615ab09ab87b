/*
 * Sets up an in-memory LDAP directory holding one user, sysmgr, under the message queue
 * credentials branch. It then writes a broker configuration whose LDAP user repository points at
 * that directory, and runs stubs.mq.Broker on a free port in a daemon thread. The test calls the
 * installer's checkBrokerCredentials against that broker with the right and a wrong password. The
 * static ds and port are set once in startDirectoryAndBroker, and check reads port, so setup must
 * finish first.
 */
package com.sun.directory.wps.mq;

import com.sun.directory.wps.setup.util.CNPSDKProcessEnvironment;
import com.sun.directory.wps.setup.util.MqInstallationUtilities;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.fail;

/** The installer's broker-credential check against the broker stand-in with users in the directory. */
public class BrokerCredentialsTest {

    /**
     * Branch that holds the broker users; the setup loop creates it level by level and ldap.base
     * names it.
     */
    private static final String BASE = "ou=MessageQueueCredentials,ou=GlobalConfig,ou=1.1,"
            + "ou=IdentitySynchronization,ou=Services,o=sync";
    private static InMemoryDirectoryServer ds;
    private static int port;

    @BeforeClass
    public static void startDirectoryAndBroker() throws Exception {
        InMemoryDirectoryServerConfig cfg = new InMemoryDirectoryServerConfig("o=sync");
        cfg.addAdditionalBindCredentials("cn=Directory Manager", "dmpass");
        cfg.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", 0));
        // A null schema turns off schema checking, so a device entry may carry userPassword.
        cfg.setSchema(null);
        ds = new InMemoryDirectoryServer(cfg);
        ds.startListening();
        ds.add("dn: o=sync", "objectClass: organization", "o: sync");
        String dn = "o=sync";
        // Parents must exist before children, so each pass prepends one RDN: the first gives
        // ou=Services,o=sync and the last gives BASE. The replace turns "ou=Services" into the
        // LDIF line "ou: Services".
        for (String rdn : new String[] {"ou=Services", "ou=IdentitySynchronization", "ou=1.1",
                "ou=GlobalConfig", "ou=MessageQueueCredentials"}) {
            dn = rdn + "," + dn;
            ds.add("dn: " + dn, "objectClass: organizationalUnit", rdn.replace("=", ": "));
        }
        // The user is named by cn to match uidattr=cn in the broker configuration.
        ds.add("dn: cn=sysmgr," + BASE, "objectClass: device", "cn: sysmgr", "userPassword: right-pw");

        File var = Files.createTempDirectory("imqvar").toFile();
        File props = new File(var, "instances/test/props/config.properties");
        props.getParentFile().mkdirs();
        File passfile = new File(var, "passfile");
        // The directory bind password goes in the passfile, handed over as -passfile, not in
        // config.properties.
        Files.writeString(passfile.toPath(), "imq.user_repository.ldap.password=dmpass\n");
        Files.writeString(props.toPath(), "imq.authentication.basic.user_repository=ldap\n"
                + "imq.user_repository.ldap.server=localhost:" + ds.getListenPort() + "\n"
                + "imq.user_repository.ldap.principal=cn=Directory Manager\n"
                + "imq.user_repository.ldap.base=" + BASE + "\nimq.user_repository.ldap.uidattr=cn\n");
        // Borrows a free port from the OS and closes the socket so the broker can bind that
        // number.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        final String[] args = {"-varhome", var.getPath(), "-passfile", passfile.getPath(), "-port", "" + port, "-name", "test"};
        // Exceptions are only printed, so setup itself never sees them.
        Thread broker = new Thread(() -> {
            try {
                stubs.mq.Broker.main(args);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        // Daemon so the broker, which nothing stops, does not keep the JVM alive.
        broker.setDaemon(true);
        broker.start();
        // Polls up to 100 times, 100 ms apart, returning at the first accepted connection; after
        // the last try setup ends without error.
        for (int i = 0; i < 100; i++) {
            try (Socket s = new Socket("localhost", port)) {
                return;
            } catch (java.io.IOException e) {
                Thread.sleep(100);
            }
        }
    }

    @AfterClass
    public static void stopDirectory() {
        ds.shutDown(true);
    }

    private static void check(String user, String password) throws MQClientException {
        MqInstallationUtilities.getSingletonInstance(new CNPSDKProcessEnvironment())
                .checkBrokerCredentials("localhost", port, true, user, password);
    }

    @Test
    public void rightPasswordPassesWrongOneFails() throws Exception {
        check("sysmgr", "right-pw");
        try {
            check("sysmgr", "wrong-pw");
            fail("wrong password accepted");
        } catch (MQClientException expected) {
        }
    }
}
