package com.sun.directory.wps.setup.util;

import com.sun.directory.wps.setup.Log;
import com.sun.directory.wps.setup.WPSInstallConstants;
import com.sun.wizards.core.ArchiveReader;
import com.sun.wizards.core.PlatformToolkit;
import com.sun.wizards.core.SystemInterface;
import com.sun.wizards.registry.ComponentDescription;
import com.sun.wizards.registry.XmlRegistry;
import com.sun.wizards.services.RegistryQuery;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utility class that contains common methods that retrieve information from 
 * the locally installed Administration Server
 */
public class AdminServerUtilities {

    /**
     * Registry unique names tried in this order; the first one registered wins.
     */
    private static String[] REGISTRY_SERVER_ROOT_COMPONENT_NAMES =
        {
            "Sun Java(TM) System Administration Server",
            "Sun ONE Administration Server" };

    /**
     * Returns true if the admin server version is a valid one.
     *
     * @param serverRoot A File that points to the local admin server's
     *    installation directory where the server can be found
     * @return boolean Indicates whether the admin server version is valid
     */
    public static boolean isAdminServer52Installed(File serverRoot) {

        // Returns false when local.conf is absent or cannot be read; an IOException is logged, not
        // thrown.
        Log.log("Checking to see if the admin server at " + serverRoot + " has the proper version");
        boolean found = false;

        try {

            // we first need to retrieve the admin server's version
            // to check if it is at least 522
            File f = new File(serverRoot, "/admin-serv/config/local.conf");
            if (!f.exists()) {
                Log.log("The admin server's configuration could not be found at " + f);
                return found;
            }
            RandomAccessFile raFile = new RandomAccessFile(f, "r");
            String line = null;
            // The version is the text between "admserv" and ".jar" on a line, e.g.
            // "admserv522.jar" yields "522".
            Pattern adminServerJarPattern = Pattern.compile(WPSInstallConstants.ADMIN_SERVER_VERSION_REGEX_1);
            // Lines without the jar name are skipped; scanning stops at the first line whose
            // version passes.
            while ((line = raFile.readLine()) != null) {
                Matcher adminServerJarMatcher = adminServerJarPattern.matcher(line);
                if (false == adminServerJarMatcher.matches()) {
                    continue;
                }
                String adminServerVersion = adminServerJarMatcher.group(1);
                if (null != adminServerVersion &&
                    0 <= adminServerVersion.compareTo(WPSInstallConstants.MINIMUM_ADMIN_SERVER_VERSION)) {
                    found = true;
                    break;
                }
            }
            if (null != raFile) {
                raFile.close();
            }
        } catch (IOException ioEx) {
            Log.logException("Couldn't determine admin server version: ", ioEx);
        }

        Log.log("The admin server version is " + (found ? "" : "not ") + "valid");
        return found;
    }

    /**
     * Returns the local admin server's name for this machine's server group.
     *
     * @param serverRoot A File that points to the local admin server's
     *    installation directory where the server can be found
     * @return String A valid server group name or null otherwise
     */
    public static String getServerGroupName(File serverRoot) {

        // Returns null when adm.conf is missing, cannot be read, or its sie DN has fewer than six
        // components.
        Log.logDbg("Looking for the server group name under " + serverRoot);
        RandomAccessFile raFile = null;
        try {
            File f = new File(serverRoot, "admin-serv/config/adm.conf");
            if (!f.exists()) {
                Log.log("The admin server's configuration could not be found at " + f);
                return null;
            }

            // parse the "sie:" line, a comma separated DN,
            // to retrieve the server group
            String serverGroup = null;
            raFile = new RandomAccessFile(f, "r");
            String line = null;
            // Only the first line starting with "sie" is used, keeping the text after its first
            // colon; the line is lowercased first, so the result is lowercase too.
            while (null != (line = raFile.readLine())) {
                line = line.toLowerCase();
                if (line.startsWith("sie")) {
                    line = line.substring(line.indexOf(":") + 1).trim();
                    break;
                }
            }

            // The sie value is a comma separated DN; fewer than six components is treated as not
            // found.
            String[] commaSplit = (null == line ? new String[0] : line.split(","));
            if (commaSplit.length < 6) {
                Log.logDbg("Could not find the server group name");
                return null;
            }
            serverGroup = commaSplit[2].substring(commaSplit[2].indexOf("=") + 1).trim();

            if (null != serverGroup) {
                Log.log("The server group name is " + serverGroup);
                return serverGroup;
            }
            Log.logDbg("Could not find the server group name in " + line);
            return null;
        } catch (IOException ioEx) {
            Log.logException("Failed to obtain domain :", ioEx);
            return null;
        } finally {
            if (null != raFile) {
                try {
                    raFile.close();
                } catch (IOException ioExLast) {
                }
            }
        }
    }

    /**
     * Returns a File that points to the local Administration Server root.
     *
     * @return File A File that points to the local admin server installation, 
     *   or null otherwise.  Indicating that the admin server was not found
     * @throws IllegalAccessException if the product registry is not found
     */
    public static File findLocalServerRoot() throws IllegalAccessException {

        // Throws when the product registry file itself is missing; returns null only when none of
        // the listed components is registered.
        Log.logDbg("Looking for the admin server root");
        File serverRoot = null;
        // Falls back to a fresh SystemInterface when ArchiveReader.systemInterface is unset.
        SystemInterface si = ArchiveReader.systemInterface;
        if (si == null) {
            si = new SystemInterface();
        }

        // Check to see if there is the platform product registry
        PlatformToolkit toolkit = si.getPlatformToolkit();
        // The registry location is made absolute by prefixing the file separator.
        File productRegistry =
            new File(File.separator + toolkit.getRegistryLocation());
        if (!productRegistry.exists()) {
            IllegalAccessException e =
                new IllegalAccessException(
                    "Product registry not found: "
                        + toolkit.getRegistryLocation());
            // The cause carries the absolute path that was checked.
            e.initCause(new FileNotFoundException(productRegistry.getAbsolutePath()));
            throw e;
        }
        XmlRegistry registry =
            new XmlRegistry(productRegistry.getAbsolutePath());
        String serverRootString = null;
        // When the registry is unavailable the lookup is skipped and null is returned.
        if (registry.isRegistryAvailable()) {
            for (int i = 0;
                i < REGISTRY_SERVER_ROOT_COMPONENT_NAMES.length;
                i++) {
                RegistryQuery query = new RegistryQuery();
                query.setUniqueName(
                    REGISTRY_SERVER_ROOT_COMPONENT_NAMES[i]);
                ComponentDescription cd =
                    registry.getComponent(query);
                if (cd != null) {
                    serverRootString = cd.getLocation();
                    break;
                }
            }
        }

        Log.logDbg("The admin server root is " + serverRootString);
        if (null != serverRootString) {
            serverRoot = new File(serverRootString);
        }

        return serverRoot;
    }

    /**
     * Returns the URL of the local configuration directory server
     *
     * @param serverRoot A File that points to the local admin server's
     *    installation directory where the server can be found
     * @return String The URL for the Configuration Directory Server or null if 
     *    it was not found
     */
    public static String findConfigurationDirectoryServerUrl(File serverRoot) {

        // The values we are looking for.
        String host = null;
        String port = null;

        // Returns null when serverRoot is null or missing, adm.conf is absent, either ldaphost or
        // ldapport is missing, or reading fails.
        Log.log("Looking for the configuration directory server URL in " + serverRoot);
        if (null != serverRoot && serverRoot.exists()) {
            File admConf = new File(serverRoot, "admin-serv/config/adm.conf");
            if (admConf.exists()) {

                try {

                    RandomAccessFile raFile = new RandomAccessFile(admConf, "r");
                    String line = null;
                    while (null != (line = raFile.readLine())) {
                        // Keys match case-insensitively and the values are lowercased too; a
                        // repeated key read before the other is found replaces the earlier value.
                        line = line.toLowerCase();
                        if (line.startsWith("ldaphost")) {
                            host = line.substring(line.indexOf(":") + 1).trim();
                        } else if (line.startsWith("ldapport")) {
                            port = line.substring(line.indexOf(":") + 1).trim();
                        }
                        if (null != host && null != port) {
                            break;
                        }
                    }
                    if (null != raFile) {
                        raFile.close();
                    }
                } catch (IOException ioEx) {
                    Log.logException("Failed to obtain domain :", ioEx);
                    return null;
                }
            }
        }

        String configDirUrl = null;
        if (null != host && null != port) {
            // Always a plain ldap URL here, never ldaps.
            configDirUrl = constructLdapUrl(host, port, false);
        }

        Log.log("Using " + configDirUrl + " as the configuration directory URL.");
        return configDirUrl;
    }

    /**
     * Constructs a configuration directory URL
     *
     * @param host A String that represents the host name
     * @param port A String representing the port number
     * @param useSecure A boolean indicating if we should restrict ourselves
     *    to secure connections
     *
     * @return String An appropriate URL
     */
    public static String constructLdapUrl(String host, String port, boolean useSecure) {

        String protocol = (useSecure ? "ldaps" : "ldap");
        return protocol + "://" + host + (null == port ? "" : ":" + port);
    }

    /**
     * Returns the local admin user name
     *
     * @param serverRoot A File that points to the local admin server's
     *    installation directory where the server can be found
     * @return String A valid admin user name, or null if unable to find one
     */
    public static String getAdminUserName(File serverRoot) {

        // Only the first line of admpw is read; the name is the text before its first colon, e.g.
        // "admin:xyz" gives "admin". Without a colon the result is null.
        String adminUserName = null;
        Log.logDbg("Looking for the admin user name " + serverRoot);
        RandomAccessFile raFile = null;
        try {
            File f = new File(serverRoot, "admin-serv/config/admpw");
            if (f.exists()) {
                //the first line should contain admin: or something like it
                //not only that, this file should just have one line in it anyway
                raFile = new RandomAccessFile(f, "r");
                String line = raFile.readLine();
                if (null != line) {
                    int colonIndex = line.indexOf(':');
                    if (-1 != colonIndex) {
                        adminUserName = line.substring(0, colonIndex);
                    }
                }
                if (null != raFile) {
                    raFile.close();
                }
                Log.logDbg("Local admin user name = " + adminUserName);
            } else {
                Log.logDbg("admpw does not exist");
            }
        } catch (IOException ioEx) {
            Log.logException("Failed to obtain domain :", ioEx);
        }

        return adminUserName;
    }

    /**
     * Returns the local machine's fully-qualified name
     *
     * @param serverRoot A File that points to the local admin server's
     *    installation directory where the server can be found
     * @return String An array of size 2 where the first index points to the
     *    fully-qualified machine name, and the second to the management domain
     */
    public static String[] getFQMachineName(File serverRoot) {
        // Returns {machine, domain} from the fourth and fifth components of the lowercased sie DN,
        // e.g. "cn=a,cn=b,ou=g,ou=m.x,ou=d,o=r" gives {"m.x", "d"}; null when adm.conf is missing,
        // the DN has fewer than six parts, or reading fails.
        String fqmachineName = null;

        Log.logDbg("Looking for the local machine's FQDN in " + serverRoot);
        RandomAccessFile raFile = null;
        try {
            File f = new File(serverRoot, "admin-serv/config/adm.conf");
            if (!f.exists())
                return null;

            raFile = new RandomAccessFile(f, "r");
            String line = null;
            while (null != (line = raFile.readLine())) {
                line = line.toLowerCase();
                if (line.startsWith("sie")) {
                    line = line.substring(line.indexOf(":") + 1).trim();
                    break;
                }

            }

            String[] commaSplit = (null == line ? new String[0] : line.split(","));
            if (commaSplit.length < 6) {
                if (null != raFile) {
                    raFile.close();
                }
                return null;
            }
            // Each value is the text after the component's first "=", trimmed.
            fqmachineName = commaSplit[3].substring(commaSplit[3].indexOf("=") + 1).trim();
            String managementDomain = commaSplit[4].substring(commaSplit[4].indexOf("=") + 1).trim();

            if (null != raFile) {
                raFile.close();
            }

            Log.logDbg("Local machine name = " + fqmachineName + ", " + "management domain name = " + managementDomain);
            return new String[] { fqmachineName, managementDomain };
        } catch (IOException ioEx) {
            Log.logException("Failed to obtain domain :", ioEx);
            return null;
        }
    }
    /**
     * Attempts to obtain the admin-server configuration directory as it is
     * located in the Windows registry.  If none are found, null is returned
     * 
     * @return File configDir  Pathname of where the administration server is 
     *                         installed. null if not found
     */
    public static File adminServerInstallationFromRegistry() {

        String configPath = null;

        // Unlike findLocalServerRoot there is no fallback here, so ArchiveReader.systemInterface
        // must already be set.
        PlatformToolkit toolkit =
            ArchiveReader.systemInterface.getPlatformToolkit();
        if (toolkit != null) {
            // The toolkit is attached before the registry is read.
            toolkit.attach();
            // 0 selects HKEY_LOCAL_MACHINE
            configPath = toolkit.getRegistryValue(0,
                "SOFTWARE\\Sun\\Administration\\5.2\\admin52-serv\\ConfigurationPath");
        }

        // Null when there is no toolkit or no path was read.
        return configPath == null ? null : new File(configPath);

    }
}
