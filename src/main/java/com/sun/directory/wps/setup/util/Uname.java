package com.sun.directory.wps.setup.util;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Uname class wraps the -i, -m, -p, -r and -s command line arguments to uname.
 */
public class Uname {

    /**
     * The flags double as map keys. Each value is the uname output for that flag with its trailing
     * newline removed.
     */
    public static final String dashi = "-i";
    public static final String dashm = "-m";
    public static final String dashp = "-p";
    public static final String dashr = "-r";
    public static final String dashs = "-s";

    /**
     * Pattern that matches any host named SunOS. Its other keys are absent, so they act as
     * wildcards.
     */
    public static final Uname Solaris = new Uname("-s SunOS", " ");
    private static Uname localHost = null;
    private static Object lock = new Object();

    private final SortedMap map;

    /**
     * Construct a Uname based on some list of parameters (ala main(String[] args)
     * and a separator
     *
     * @param cmdLine  String containing a Unix command line.
     * @param separator  String containing regular expression for splitting cmdLine
     */
    public Uname(final String cmdLine, final String separator) {
        map = new TreeMap();

        // Tokens are read as flag/value pairs, so "-s SunOS" gives {-s=SunOS}. An odd token count
        // leaves the map empty, and an empty map matches every host.
        final String[] pl = cmdLine.split(separator);
        if (pl.length%2 == 0) {
            for (int i = 0; i < pl.length; i+=2) {
                map.put(pl[i], pl[i+1]);
            }
        }
    }

    /**
     * Construct a Uname based on a Map of uname values.
     *
     * @param parms  Map of Strings that replicate the value of the uname command
     *               output.
     */
    public Uname(final Map parms) {
        map = new TreeMap(parms);
    }

    /**
     * Strips exactly one trailing "\n". With "\r\n" the "\r" is kept.
     */
    public String cleanup(final String x) {
        final String result;

        if (x.substring(x.length()-1).equals("\n")) {
            result = x.substring(0, x.length()-1);
        } else {
            result = x;
        }

        return result;
    }

    private void unixUname(final File cmd, final String parm, final Map map) {
        final String[] exec = { cmd.toString(), parm };
        final String output = FileUtils.runCommandAndDisplayOutput(exec);
        map.put(parm, cleanup(output));
    }

    private void initUnix() {
        final File[] likelyPlaces = {new File("/usr/bin"), new File("/bin")};

        File cmd = null;
        // /usr/bin is searched before /bin and the first hit wins. If neither directory has uname,
        // the map stays empty and the local host matches every pattern.
        for (int i = 0; cmd == null && i < likelyPlaces.length; i++) {
            final File tmp = new File(likelyPlaces[i], "uname");
            if (tmp.exists()) {
                cmd = tmp;
            }
        }

        if (cmd != null) {
            final String[] unixParms = { dashi, dashm, dashp, dashr, dashs };

            for (int i = 0; i < unixParms.length; i++) {
                unixUname(cmd, unixParms[i], this.map);
            }
        }
    }

    /**
     * Windows gets no -i or -m entries, so those comparisons are always wildcards. Spaces in
     * os.name become underscores ("Windows 2000" becomes "Windows_2000") so toString output still
     * splits into flag/value pairs.
     */
    private void initWindows() {
        final Properties p = System.getProperties();
        map.put(dashp, p.getProperty("os.arch"));
        map.put(dashr, p.getProperty("os.version"));
        map.put(dashs, p.getProperty("os.name").replaceAll(" ", "_"));
    }

    /**
     * Built once under the lock, and every later call returns the same instance. A backslash
     * separator selects the Windows branch.
     */
    public static Uname localHost() {
        synchronized (lock) {
            if (localHost == null) {
                localHost = new Uname(new HashMap());
                if (File.separator.equals("\\")) {
                    localHost.initWindows();
                } else {
                    localHost.initUnix();
                }
            }
        }
        return localHost;
    }

    /**
     * returns true if the computer on which the program is running
     * has the same hardware implementation as the registration match
     * set.  If either is empty or not set, treat as a wildcard and
     * return true.
     *
     * @return boolean True if the hardware implementations match.
     */
    public boolean sameHardwareImplementation(final Uname x) {
        return sameKeyValue(dashi, x);
    }

    /**
     * Values are compared only when both sides are non-empty, and case is ignored, so "sparc"
     * equals "SPARC".
     */
    private boolean sameKeyValue(final String key, final Uname x) {
        final String wa = (String) map.get(key);
        final String ck = (String) x.map.get(key);

        boolean result = true;
        if ((wa != null) && wa.length() != 0 && ck != null && ck.length() != 0) {
            result = wa.equalsIgnoreCase(ck);
        }
        return result;
    }

    /**
     * returns true if the computer on which the program is running
     * has the same hardware class implementation as the registration match
     * set.  If either is empty or not set, treat as a wildcard and
     * return true.
     *
     * @param x  Uname instance containing uname information.
     * @return boolean True if the hardware class implementations match.
     */
    public boolean sameMachineHardwareClass(final Uname x) {
        return sameKeyValue(dashm, x);
    }

    /**
     * returns true if the computer on which the program is running
     * is the same platform as the registration match
     * set.  If either is empty or not set, treat as a wildcard and
     * return true.
     *
     * @return boolean True if the platforms match.
     */
    public boolean samePlatform(final Uname x) {
        // All five keys must agree. A key missing or empty on either side passes.
        return sameHardwareImplementation(x)
            && sameMachineHardwareClass(x)
            && sameName(x)
            && sameProcessorType(x)
            && sameReleaseLevel(x);
    }

    /**
     * returns true if the computer on which the program is running
     * has the same processor type as the registration match
     * set.  If either is empty or not set, treat as a wildcard and
     * return true.
     *
     * @param x  Uname instance containing uname information.
     * @return boolean True if the processor types match.
     */
    public boolean sameProcessorType(final Uname x) {
        return sameKeyValue(dashp, x);
    }

    /**
     * returns true if the computer on which the program is running
     * has the same release level implementation as the registration match
     * set.  If either is empty or not set, treat as a wildcard and
     * return true.
     *
     * @param x  Uname instance containing uname information.
     * @return boolean True if the release levels match.
     */
    public boolean sameReleaseLevel(final Uname x) {
        return sameKeyValue(dashr, x);
    }

    /**
     * returns true if the computer on which the program is running
     * has the same name implementation as the registration match
     * set.  If either is empty or not set, treat as a wildcard and
     * return true.
     *
     * @param x  Uname instance containing uname information.
     * @return boolean True if the names match.
     */
    public boolean sameName(final Uname x) {
        return sameKeyValue(dashs, x);
    }

    /**
     * Pairs come out in sorted key order, for example "-r 5.10 -s SunOS". This can be read back
     * with Uname(cmdLine, " ") as long as no value contains a space.
     */
    public String toString() {
        final Set s = map.keySet();

        final String result;
        if (s.size() > 0) {
            // Initial capacity assumes about 25 characters per pair.
            final StringBuffer sb = new StringBuffer(s.size()*25);
            final String[] so = (String[]) s.toArray(new String[s.size()]);
            sb.append(so[0]);
            sb.append(" ");
            sb.append(map.get(so[0]).toString());
            for (int i = 1; i < so.length; i++) {
                sb.append(" ");
                sb.append(so[i]);
                sb.append(" ");
                sb.append(map.get(so[i]).toString());
            }
            result = sb.toString();
        } else {
            result = "";
        }
        return result;
    }
}
