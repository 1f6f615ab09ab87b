/*
 * Exercises command-line entry points, either directly or in a child JVM. The token replacer must
 * write a copy of a file with each token replaced, or no file when given a bad pair. The
 * WatchListProperties main must write and print a sample watch list, and a stored watch list must
 * keep backslashes and non-ASCII names. WPSSetup -version must print three lines. Each test works
 * only on its own files in the temporary folder.
 */
package com.sun.directory.wps.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.directory.wps.setup.util.WatchListProperties;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The command-line mains: token replacer, watch-list tool (and its file's escapes) and the
 * start's -version.
 */
public class MainsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void tokenReplacerWritesEachTokenReplaced() throws Exception {
        File in = tmp.newFile("in.txt");
        File out = new File(tmp.getRoot(), "out.txt");
        Files.write(in.toPath(), "port=@@port@@ url=@@url@@\n".getBytes(StandardCharsets.UTF_8));

        // A pair splits at its first '=', so the URL value keeps its own '=' signs, as the
        // expected output shows.
        WPSInstallTokenReplacer.main(new String[] {
            in.getPath(), out.getPath(), "@@port@@=7676", "@@url@@=ldap://h:389/o=a=b" });
        assertEquals("port=7676 url=ldap://h:389/o=a=b\n",
                     new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8));

        File bad = new File(tmp.getRoot(), "bad.txt");
        // A pair without '=' is refused and no output file is created.
        WPSInstallTokenReplacer.main(new String[] { in.getPath(), bad.getPath(), "@@port@@" });
        assertFalse(bad.exists());
    }

    @Test
    public void watchListToolStoresReloadsAndPrintsBootParameters() throws Exception {
        // the tool writes WatchList3.properties into its working directory
        Process p = new ProcessBuilder(
                new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"),
                "com.sun.directory.wps.setup.util.WatchListProperties")
                .directory(tmp.getRoot()).redirectErrorStream(true).start();
        // Output is read to the end before waitFor, so a full pipe cannot stall the child.
        String output = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(0, p.waitFor());
        assertTrue(output, output.contains("SystemManagerBootParams"));

        Properties list = new Properties();
        list.load(Files.newInputStream(new File(tmp.getRoot(), "WatchList3.properties").toPath()));
        // Index 10 is set and 11 is not, so the sample holds entries up to 10.
        assertEquals("System Manager", list.getProperty("process.name[10]"));
        assertEquals("Some command line", list.getProperty("process.command[1]"));
        assertTrue(list.getProperty("process.name[11]") == null);
    }

    @Test
    public void watchListKeepsBackslashesAndNonAsciiCharacters() throws Exception {
        File file = tmp.newFile("WatchList.properties");
        WatchListProperties list = new WatchListProperties();
        // A non-ASCII name and a Windows path: Properties.load gives back the exact backslashes
        // only if store escaped them.
        list.addWatchedProcess("Z\u00fcrich", "C:\\opt\\bin\\java.exe");
        list.store(file);
        list.load(file);
        assertTrue(list.isProcessInList("Z\u00fcrich"));

        Properties read = new Properties();
        read.load(Files.newInputStream(file.toPath()));
        assertEquals("C:\\opt\\bin\\java.exe", read.getProperty("process.command[1]"));
    }

    @Test
    public void startPrintsVersionOnly() throws Exception {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        PrintStream old = System.out;
        // System.out is swapped to capture the banner and restored in finally, so later output
        // goes to the console again.
        System.setOut(new PrintStream(buf, true));
        try {
            WPSSetup.main(new String[] { "-version" });
        } finally {
            System.setOut(old);
        }
        String[] lines = buf.toString().split("\n");
        assertEquals(3, lines.length);
        assertTrue(lines[0].contains(com.sun.directory.wps.install.Version.getVersion()));
        assertTrue(lines[1].contains(System.getProperty("java.runtime.version")));
    }
}
