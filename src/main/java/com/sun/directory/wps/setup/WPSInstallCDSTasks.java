/*
 * Prepares a configuration directory and installs an administration server during setup. It fills
 * placeholder tokens in template files with values taken from the fields, then either loads the
 * resulting LDIF files into the directory over LDAP or hands them to a platform installer run as a
 * child process. Callers must set the host, the ports, the bind DN and password, the names and the
 * roots through the setters before calling replaceTemplates, createCdsDIT or installAdmServer,
 * because those steps read these fields. Each template is written to a fresh temporary file by
 * WPSInstallTokenReplacer, and that copy is what gets loaded or installed. installAdmServer picks
 * a Windows, Solaris or Linux path. The Unix paths check the installed packages and install any
 * that are missing, write a serial ID into the config file, run configure, unzip localization
 * files and finally delete the config file.
 */
package com.sun.directory.wps.setup;

import com.sun.directory.wps.error.ErrorID;
import com.sun.directory.wps.registry.util.RegistryFacadeException;
import com.sun.directory.wps.setup.util.FileUtils;
import com.sun.directory.wps.setup.util.PathManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import netscape.ldap.LDAPException;

public class WPSInstallCDSTasks {
	/**
	 * Maps the attribute before '=' in a suffix to the object class that createDataSuffix writes
	 * into the template; for "o=NetscapeRoot" the key "o" gives "Organization". It is public and
	 * static, so all instances share it and any code can change it; a prefix that isn't listed
	 * yields null.
	 */
	public static Map mapOfObjectClass = new HashMap();

	static {
		mapOfObjectClass.put("o", "Organization");
		mapOfObjectClass.put("ou", "OrganizationUnit");
	}

	// /////// MEMBER DATA//////////////////////
	private static final String TOKEN_INSTANCE = "@@instance_name@@";

	private static final String TOKEN_DOMAIN_NAME = "@@domain_name@@";

	private static final String TOKEN_DOMAIN_SUFFIX = "@@domain_suffix@@";

	private static final String TOKEN_HOST = "@@host_name@@";

	private static final String TOKEN_PORT = "@@port_number@@";

	private static final String TOKEN_SECURE_PORT = "@@secure_port@@";

	private static final String TOKEN_SERVER_ROOT = "@@server_root@@";

	/**
	 * DN of the root entry whose subtree removeCDS deletes and createCdsDIT then builds again.
	 */
	private static final String NETSCAPE_ROOT = "o=NetscapeRoot";

	private static final String TOKEN_DATA_SUFFIX = "@@data_suffix@@";

	private static final String TOKEN_DATA_SUFFIX_WITHOUT_PREFIX = "@@data_suffix_without_prefix@@";

	/**
	 * Unlike the other tokens, this one ends with a single '@', so a template has to spell it
	 * exactly that way for the object class to be filled in.
	 */
	private static final String TOKEN_OBJECT_CLASS = "@@object_class@";

	private static final String TOKEN_LOCAL_SERVER_ROOT = "@@local_server_root@@";

	private static final String TOKEN_CONFIG_URL = "@@config_url@@";

	private static final String TOKEN_PASSWORD = "@@password@@";

	private static final String TOKEN_LOCAL_HOST = "@@local_host@@";

	private static final String TOKEN_ADMIN_PORT = "@@admin_port@@";

	private static final String TOKEN_ADMIN_USER = "@@userId@@";

	private static final String TOKEN_ADMIN_GROUP = "@@group_ID@@";

	private static final String TOKEN_SERIAL_ID = "@@serial_id@@";

	/**
	 * Run by isSPARC; a token in its output ending in "sparc" marks a SPARC machine.
	 */
	private static final String COMMAND_ARCH = "isainfo";

	private static final String SPARC = "sparc";

	/**
	 * isAdminServerAlreadyInstalled returns true only when every one of these names appears in the
	 * pkginfo output. The SPARC and x86 lists hold the same names.
	 */
	private static final String[] SPARC_PACKAGES = { "SUNWasvc", "SUNWasvcp",
			"SUNWasvr", "SUNWasvu" };

	private static final String[] X86_PACKAGES = { "SUNWasvc", "SUNWasvcp",
			"SUNWasvr", "SUNWasvu" };

	/**
	 * Matched against whole tokens of the rpm -qa output, so these names must equal the installed
	 * package names exactly, versions included; they are the versions that
	 * installAdminServerOnLinux installs.
	 */
	private static final String[] LINUX_PACKAGES = {
			"sun-admin-server-5.2-18", "sun-admin-server-man-5.2-8",
			"sun-server-console-5.2-18" };

	private static final String PKGINFO = "/usr/bin/pkginfo -x";

	// the same rpm (found on the PATH) that installAdminServerOnLinux installs the packages with
	private static final String RPM_PKGINFO = "rpm -qa";

	/**
	 * Match modes for executeCommandReturnOutput: START keeps a token that begins with the search
	 * text, END keeps one that ends with it. Several callers pass the literal 1, which equals
	 * START.
	 */
	private static final int START = 1;

	private static final int END = 2;

	/**
	 * method to substitute the tokens in the template ldif file of the schema
	 * and access control.
	 * 
	 * @throws RegistryFacadeException
	 */
	public void replaceTemplates() throws RegistryFacadeException {
		// The map holds only these seven tokens; the port is turned into text first.
		Map replacements = new HashMap();
		replacements.put(TOKEN_INSTANCE, instanceName);
		replacements.put(TOKEN_DOMAIN_NAME, domainName);
		replacements.put(TOKEN_DOMAIN_SUFFIX, domainSuffix);
		replacements.put(TOKEN_HOST, configDirHost);
		replacements.put(TOKEN_PORT, Integer.toString(configPort));
		replacements.put(TOKEN_SECURE_PORT, securePort);
		replacements.put(TOKEN_SERVER_ROOT, serverRoot);

		Log.logDbg("Using templates " + replacements);

		// Input and output arrays are paired by index, so the aci template (index 0) is filled and
		// loaded before the cds one (index 1), each into its own temp file.
		String[] ditFileNames = getDITFileNames();
		try {
			String[] outputFiles = getOutputDITFileNames();

			for (int i = 0; i < ditFileNames.length; i++) {

				WPSInstallTokenReplacer.replace(ditFileNames[i], outputFiles[i],
						replacements);
				// A new operations object is made for each file. The LDIF is loaded using
				// preferredPort and isSecure; configPort only fills the @@port_number@@ token.
				WPSInstallLDAPOperations ldapOperations = new WPSInstallLDAPOperations();
				ldapOperations.ldapInstallLDIF(outputFiles[i],
                                        configDirHost, preferredPort, isSecure, bindDN, bindPwd);
			}
		} catch (IOException ioEx) {
			// An IOException here turns into REG_TEMPLATE_FILE_READ_ERROR with the cause attached.
			// If the second file fails, the first one may already be loaded.
			Log.logException(ioEx);
			RegistryFacadeException rfe = new RegistryFacadeException(
					ErrorID.REG_TEMPLATE_FILE_READ_ERROR);
			rfe.initCause(ioEx);
			throw rfe;
		}

	}

	/**
	 * Deletes the NETSCAPE_ROOT subtree through Deltree. An LDAPException is only logged and not
	 * rethrown, so createCdsDIT goes on to create the entries either way.
	 */
	public void removeCDS() {
		Log.logDbg("Removing CDS from the directory.");
		Deltree delTree = new Deltree(configDirHost, preferredPort, isSecure, bindDN, bindPwd);
		try {
			delTree.deltreeThrow(NETSCAPE_ROOT);
		} catch (LDAPException e) {
			Log.logDbg(e.getLDAPErrorMessage());
		}

	}

	
	
	/**
	 * Pauses the calling thread for 100 ms. An interrupt ends the pause early and is logged, not
	 * rethrown.
	 */
	private void avoidRaceCondition()
  {
    Log.logDbg("sleeping to avoid the race conditions");
    try
    {
      Thread.currentThread().sleep(100);
    }catch(InterruptedException ie)
    {
      Log.logException(ie);
    } 
    Log.logDbg("Thread woke up");
  }  
	/**
	 * Builds the NETSCAPE_ROOT tree from scratch in this order: delete the old subtree, pause,
	 * fill and load the template, then pause again.
	 */
	public void createCdsDIT()throws RegistryFacadeException {
		
		removeCDS();
    avoidRaceCondition();
		String ditFileName = getCDSFileName();
		Log.log("Creating " + NETSCAPE_ROOT
				+ " into the configuration Directory");
		createDataSuffix(NETSCAPE_ROOT, ditFileName);
		avoidRaceCondition();
	}

	public void createDataSuffix(String dataSuffix, String inputFileName)
			throws RegistryFacadeException {
		Map replacements = new HashMap();
		replacements.put(TOKEN_DATA_SUFFIX, dataSuffix);

		// The suffix must contain '='. Without one, indexOf returns -1, so this line keeps the
		// whole string, but the substring(0, -1) call below throws
		// StringIndexOutOfBoundsException.
		String dataSuffixSansPrefix = dataSuffix.substring(dataSuffix
				.indexOf('=') + 1);
		replacements.put(TOKEN_DATA_SUFFIX_WITHOUT_PREFIX,
				dataSuffixSansPrefix);

		replacements.put(TOKEN_OBJECT_CLASS, mapOfObjectClass.get(dataSuffix
				.substring(0, dataSuffix.indexOf('='))));
		try {
			String outputFileName = getOutputCDSFileName();
			WPSInstallTokenReplacer.replace(inputFileName, outputFileName,
					replacements);
			WPSInstallLDAPOperations ldapOperations = new WPSInstallLDAPOperations();
			ldapOperations.ldapInstallLDIF(outputFileName, configDirHost, preferredPort, isSecure, bindDN, bindPwd);

		} catch (IOException e) {
			// Unlike replaceTemplates, an IOException here is reported as
			// REG_SCHEMA_FILE_UPLOAD_ERROR.
			Log.logException(e);
			RegistryFacadeException rfex = new RegistryFacadeException(
					ErrorID.REG_SCHEMA_FILE_UPLOAD_ERROR);
			rfex.initCause(e);
			throw (rfex);
		}
	}

	/**
	 * Lists the installed packages with the platform's package tool. It keeps tokens starting with
	 * "SUNWas" on Solaris and "sun-" on Linux, taking at most one per output line.
	 */
	private boolean isAdminServerAlreadyInstalled() {
		List lRet = null;
		Collection packages = null;
		if (SetupLDAPAccessor.isSolaris()) {
			if (isSPARC()) {
				packages = Arrays.asList(SPARC_PACKAGES);
				lRet = executeCommandReturnOutput(PKGINFO, "SUNWas",
						1);
			} else {
				packages = Arrays.asList(X86_PACKAGES);
				lRet = executeCommandReturnOutput(PKGINFO, "SUNWas",
						1);
			}
		} else if (SetupLDAPAccessor.isLinux()) {
			packages = Arrays.asList(LINUX_PACKAGES);

			lRet = executeCommandReturnOutput(RPM_PKGINFO, "sun-",
					1);
		}
		// containsAll compares whole strings, so a package installed at a different version makes
		// this false.
		return lRet.containsAll(packages);
	}

	/**
	 * Runs isainfo in END mode. It reports SPARC only when a kept token is exactly "sparc" or
	 * "SPARC"; a null or empty result gives false.
	 */
	private boolean isSPARC() {
		List lRet = executeCommandReturnOutput(COMMAND_ARCH, SPARC, END);
		if (lRet != null && lRet.size() > 0
				&& (lRet.contains(SPARC) || lRet.contains(SPARC.toUpperCase())))
			return true;
		else
			return false;
	}

	/**
	 * Runs cmd and splits each stdout line on spaces. From each line it keeps at most the first
	 * token that starts (START) or ends (END) with toGrep. An empty toGrep matches any token, so
	 * the first word of every line is kept. Returns null if the process can't be started; after a
	 * later IOException or interrupt, it returns the tokens gathered so far.
	 */
	private List executeCommandReturnOutput(String cmd, String toGrep, int pos) {
		Runtime rt = Runtime.getRuntime();
		List lRet = null;
		try {
			Process proc = rt.exec(cmd);
			InputStream is = proc.getInputStream();
			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader br = new BufferedReader(isr);
			String line = null;

			// br is never null at this point, so the list exists whenever exec succeeded.
			if (br != null) {
				lRet = new Vector();
			}

			// stdout is read to the end before waitFor is called, so the process is not waited on
			// while its output pipe is still full.
			while ((line = br.readLine()) != null) {

				StringTokenizer strTok = new StringTokenizer(line, " ");
				while (strTok.hasMoreTokens()) {
					String grepedStr = strTok.nextToken();
					// && binds tighter than ||, so this reads as (START and startsWith) or (END
					// and endsWith); any other pos value matches nothing.
					if (pos == START && grepedStr.startsWith(toGrep)
							|| (pos == END && grepedStr.endsWith(toGrep))) {
						Log.logDbg("Adding " + grepedStr);
						lRet.add(grepedStr);
						// Stopping at the first match means each line adds at most one entry.
						break;
					}
				}
			}

			// Wait for the original program to finish.
			proc.waitFor();

			br.close();
			isr.close();
			is.close();

		} catch (IOException e) {
			Log
					.logException(new String("Unable to exceute " + cmd
							+ " because"), e);
		} catch (InterruptedException e) {
			Log.logException(e);

		}
		return lRet;

	}

	/**
	 * Adjusts the caller's replacement map for the Unix config and fills the template again into
	 * outputFile, overwriting the copy that installAdmServer has already written. The changes stay
	 * in the caller's map. An IOException is only printed and logged, and the install goes on with
	 * whatever the file then holds.
	 */
	private void preInstallAdminServer(String adminInstallTemplateFileName,
			String outputFileName, Map replacements) {
		// The config URL token is taken out of the map, so this second copy has no value for it;
		// group, host, port, instance and local server root are added instead.
		replacements.remove(TOKEN_CONFIG_URL);
		replacements.put(TOKEN_ADMIN_GROUP, serverGroup);
		replacements.put(TOKEN_HOST, configDirHost);
		replacements.put(TOKEN_PORT, Integer.toString(configPort));
		replacements.put(TOKEN_INSTANCE, instanceName);
		replacements.put(TOKEN_LOCAL_SERVER_ROOT, getLocalServerRoot());

		// only the token names are logged, the values contain the admin password
		Log.logDbg("Using templates for install" + replacements.keySet());
		try {
			WPSInstallTokenReplacer.replace(adminInstallTemplateFileName, outputFileName,
        replacements);
		} catch (IOException e) {
			e.printStackTrace();
			Log.logException(e);
		}

	}

	private void generateSerialID(String file) {
		Map replacements = new HashMap();
		List serial = null;
		if (SetupLDAPAccessor.isSolaris()) {
			serial = executeCommandReturnOutput(
					"/usr/sbin/mpsadmserver configure -id", "", 1);
		} else if (SetupLDAPAccessor.isLinux()) {
			serial = executeCommandReturnOutput(getLocalServerRoot()
					+ "/sbin/mpsadmserver configure -id", "", 1);
		}
		if (serial != null && serial.size() > 0) {

			replacements.put(TOKEN_SERIAL_ID, serial.get(0));
			Log.log("serial Id for the admin server is " + serial.get(0));
			try {
				WPSInstallTokenReplacer.replace(file, file, replacements);
			} catch (IOException e) {
				e.printStackTrace();
				Log.logException(e);
			}

		}
	}

	/**
	 * Installs the three rpm files from admserv_package/setup_data under the working directory,
	 * with localServerRoot as the prefix, unless the packages are already present. It then writes
	 * the serial ID, runs configure and unzips localization files. Returns a non-zero rpm exit
	 * code, or else the configure exit code, or -1 if an exception stopped the run.
	 */
	private int installAdminServerOnLinux(String installCfgFile) {
		String admServerPkgDir = System.getProperty("user.dir")
				+ "/admserv_package/setup_data/";
		String pkgCmd = "rpm -i --prefix " + localServerRoot + " " + admServerPkgDir
				+ "sun-admin-server-5.2-18.i386.rpm " + " " + admServerPkgDir
				+ "sun-admin-server-man-5.2-8.i386.rpm" + " " + admServerPkgDir
				+ "sun-server-console-5.2-18.i386.rpm";
		Log.log("Admin pkg cmd:" + pkgCmd);
		int retCode = -1;
		try {
			Runtime rt = Runtime.getRuntime();
			if (!isAdminServerAlreadyInstalled()) {
				// Both output streams are handed to StreamPrinter objects that are started before
				// waitFor, so the child's output is consumed while it runs.
				Process proc = rt.exec(pkgCmd);
				// any error messagethat's requires reading.
				StreamPrinter errorPrinter2 = new StreamPrinter(proc
						.getErrorStream());
				errorPrinter2.start();
				StreamPrinter outputPrinter2 = new StreamPrinter(proc
						.getInputStream());
				outputPrinter2.start();
				retCode = proc.waitFor();
				if (retCode != 0) {
					// An early return still passes through finally, so the config file is deleted
					// even when rpm fails.
					return retCode;
				}
				Log
						.log("Finished installing Sun Java(TM) System Admininstration Server, starting the configuring.......");
			}
			generateSerialID(installCfgFile);
			// localServerRoot is also the base of the sbin path that generateSerialID uses on
			// Linux.
			String configCmd = localServerRoot
					+ "/sbin/mpsadmserver configure -f " + installCfgFile;

			Process proc = rt.exec(configCmd);
			// any error messagethat's requires reading.
			StreamPrinter errorPrinter = new StreamPrinter(proc
					.getErrorStream());
			errorPrinter.start();
			StreamPrinter outputPrinter = new StreamPrinter(proc
					.getInputStream());
			outputPrinter.start();
			retCode = proc.waitFor();

			// Runs the unzip only when the package check reports the packages present at this
			// point. retCode stays the configure exit code, because installL10NPkgSol changes only
			// its own copy.
			if (isAdminServerAlreadyInstalled()) {
				installL10NPkgSol(retCode, localServerRoot, System
						.getProperty("user.dir"));
			}
			Log.log("Finished Configuring Sun Java(TM) System Administration Server.");
		} catch (IOException e) {
			e.printStackTrace();

		} catch (InterruptedException e) {
			Log.logException(e);

		} finally {
			try {
				// The config file holds the admin password after token replacement. It is deleted
				// on every way out of this method, including the early return.
				File silentFile = new File(installCfgFile);
				silentFile.delete();
			} catch (Exception e) {
				Log.logException(
						"Couldn't delete, Please delete the files in /var/tmp/ "
								+ installCfgFile, e);
			}

		}
		return retCode;
	}

	/**
	 * Follows the same flow as the Linux method, but pkgadd and configure are each written to a
	 * temporary .sh file, made executable with mode 755 and run as a script. The return value
	 * follows the same rules.
	 */
	private int installAdminServerOnSolaris(String installCfgFile) {
		int retCode = -1;
		File pkgAddFile = null;
		File responseFile = null;
		File adminConfigureFile = null;
		Runtime rt = Runtime.getRuntime();
		try {
			if (!isAdminServerAlreadyInstalled()) {
				// pkgadd admin file settings: mail is left empty and every check is set to
				// nocheck, so the install runs without prompts; instance=overwrite replaces an
				// existing instance of the packages.
				String adminOptions = "mail=\n" + "instance=overwrite\n"
						+ "partial=nocheck\n" + "runlevel=nocheck\n"
						+ "idepend=nocheck\n" + "rdepend=nocheck\n"
						+ "space=nocheck\n" + "setuid=nocheck\n"
						+ "conflict=nocheck\n" + "action=nocheck\n"
						+ "basedir=default";
				File adminOptionsFile = FileUtils.writeToTemporaryFile("",
						adminOptions);
				FileUtils.chmodFile("755", adminOptionsFile);
				responseFile = FileUtils.writeToTemporaryFile("", "all");
				FileUtils.chmodFile("755", responseFile);
				String admServerPkgDir = System.getProperty("user.dir")
						+ "/admserv_package/setup_data/";
				String pkgAddStr = "";
				pkgAddStr = "pkgadd -a "
						+ adminOptionsFile + " -d " + admServerPkgDir;
				// The x86 names are used on SPARC too, which works because both lists hold the
				// same names.
				for (int i = 0; i < X86_PACKAGES.length; i++) {
					pkgAddStr = pkgAddStr + " " + X86_PACKAGES[i];
				}
				pkgAddFile = FileUtils.writeToTemporaryFile(".sh", pkgAddStr);
				String pkgcmd = pkgAddFile.getAbsolutePath();
				FileUtils.chmodFile("755", pkgAddFile);
				Log
						.log("Setup is installing Sun Java(TM) System Administration Server");

				Process proc = rt.exec(pkgcmd);

				// any error messagethat's requires reading.
				StreamPrinter errorPrinter2 = new StreamPrinter(proc
						.getErrorStream());
				errorPrinter2.start();
				StreamPrinter outputPrinter2 = new StreamPrinter(proc
						.getInputStream());
				outputPrinter2.start();
				retCode = proc.waitFor();

				// As on Linux, finally still deletes installCfgFile when pkgadd fails.
				if (retCode != 0) {
					return retCode;
				}
				Log
						.log("Sun Java System Administration Server has been installed successfully");
			} else {
				Log
						.log("Setup has detected that SUN Java(TM) Administration Server packages are already installed in your system;skipping the Sun Java(TM) package installation");
			}
			generateSerialID(installCfgFile);
			String asConfigureStr = "/usr/sbin/mpsadmserver configure -f "
					+ installCfgFile;
			adminConfigureFile = FileUtils.writeToTemporaryFile(".sh",
					asConfigureStr);
			FileUtils.chmodFile("755", adminConfigureFile);
			String cmd = adminConfigureFile.getAbsolutePath();
			Log
					.log("Setup is configuring the Sun Java(TM) System Administration server.Please wait...  "
							+ cmd);
			Process configProc = rt.exec(cmd);

			// any error messagethat's requires reading.
			StreamPrinter errorPrinterOnConfig = new StreamPrinter(configProc
					.getErrorStream());
			errorPrinterOnConfig.start();
			StreamPrinter outputPrinterOnConig = new StreamPrinter(configProc
					.getInputStream());
			outputPrinterOnConig.start();
			retCode = configProc.waitFor();

			if (retCode == 0) {
				Log
						.log("Sun Java(TM) System Administration server has been configured successfully");

			}
			// Localization files are unzipped whenever the packages are found, whatever the
			// configure exit code was; installL10NPkgSol does not read the code it receives.
			if (isAdminServerAlreadyInstalled()) {
				installL10NPkgSol(retCode, localServerRoot, System
						.getProperty("user.dir"));
			}

		} catch (IOException e) {
			e.printStackTrace();

		} catch (InterruptedException e) {
			Log.logException(e);
		} finally {

			try {
				// The filled config file carries the admin password, so it is deleted here whether
				// the run succeeded or failed.
				File silentFile = new File(installCfgFile);
				silentFile.delete();
			} catch (Exception e) {
				Log.logException(
						"Couldn't delete, Please delete the files in /var/tmp/ "
								+ installCfgFile, e);
			}

		}

		return retCode;
	}

	/**
	 * Builds the silent-install token map and fills silent.inf.template into a temp .inf file. On
	 * Windows it runs setup.exe silently through a .bat file, unzips localization files and
	 * deletes the .inf. On Solaris and Linux it fills the template again through
	 * preInstallAdminServer and hands off to the platform method, which deletes the file. Returns
	 * the installer exit code, or -1 when no platform matches or no exit code was read.
	 */
	public int installAdmServer() throws RegistryFacadeException {
		int retCode = -1;
		Map replacements = new HashMap();
		replacements.put(TOKEN_DOMAIN_NAME, domainName);
		replacements.put(TOKEN_CONFIG_URL, configUrl);
		replacements.put(TOKEN_PASSWORD, adminPassword);
		replacements.put(TOKEN_LOCAL_HOST, localHost);
		replacements.put(TOKEN_ADMIN_PORT, new Integer(adminPort));
		// Windows fills the local server root token; the other platforms fill the server root from
		// the PathManager, so pm must be set before a Unix install.
		if (SetupLDAPAccessor.isWindows()) {
			replacements.put(TOKEN_LOCAL_SERVER_ROOT, localServerRoot);

		} else {
			replacements.put(TOKEN_SERVER_ROOT, pm.getAdminServerRoot());

		}
		replacements.put(TOKEN_ADMIN_USER, userId);

		// only the token names are logged, the values contain the admin password
		Log.logDbg("Using templates " + replacements.keySet());

		String silentInstFileName = getSilentInstallerFileName();
		try {
			String outputFile = getOutputSilentInstallerFileName();
			WPSInstallTokenReplacer.replace(silentInstFileName, outputFile, replacements);

			Log.log("Installing Administration Server");

			if (SetupLDAPAccessor.isWindows()) {
				String installCmd = System.getProperty("user.dir")
						+ "\\admserv_package\\setup_data\\"
						+ "setup.exe";
				// The path is wrapped in quotes so that spaces in the working directory reach
				// cmd.exe as one argument.
				StringBuffer sbuff = new StringBuffer("\"");
				sbuff.append(installCmd);
				sbuff.append("\"");
				sbuff.append(" -s -f  ");
				sbuff.append(outputFile);
				installCmd = sbuff.toString();
				File adminInstallerFile = FileUtils.writeToTemporaryFile(
						".bat", installCmd);
				String[] cmd = { "cmd.exe", "/C",
						adminInstallerFile.getAbsolutePath() };

				try {
					Runtime rt = Runtime.getRuntime();
					Log.logDbg("Executing " + cmd[0] + " " + cmd[1] + " "
							+ cmd[2]);
					Process proc = rt.exec(cmd);
					// any error messagethat's requires reading.
					StreamPrinter errorPrinter = new StreamPrinter(proc
							.getErrorStream());
					errorPrinter.start();
					StreamPrinter outputPrinter = new StreamPrinter(proc
							.getInputStream());
					outputPrinter.start();
					retCode = proc.waitFor();
					// Receives the setup exit code; only 0 and 1 lead to the localization unzip.
					installL10NPkg(retCode, localServerRoot, System
							.getProperty("user.dir"));
				} catch (IOException e) {
					Log.logException(e);

				} catch (InterruptedException e) {
					Log.logException(e);
				}finally {
					try{
					File silentFile = new File(outputFile);
					silentFile.delete();
					}catch(Exception e)
					{
						Log.logException("Couldn't delete the silent installer for Administration server, Please delete the file " + outputFile,e );
					}
	
				}

			} else if (SetupLDAPAccessor.isSolaris()) {
				preInstallAdminServer(silentInstFileName, outputFile,
						replacements);
				retCode = installAdminServerOnSolaris(outputFile);
			} else if (SetupLDAPAccessor.isLinux()) {
				preInstallAdminServer(silentInstFileName, outputFile,
						replacements);
				retCode = installAdminServerOnLinux(outputFile);
			}

		} catch (IOException ioEx) {
			Log.logException(ioEx);
			RegistryFacadeException rfe = new RegistryFacadeException(
					ErrorID.REG_TEMPLATE_FILE_READ_ERROR);
			// The IOException is logged and then replaced by REG_TEMPLATE_FILE_READ_ERROR.
			throw rfe;
		}
		return retCode;

	}

	/**
	 * On Windows, when the installer returned 0 or 1, unzips every zip under
	 * admserv_package\setup_data\l10n into admServerInstall through a .bat file. The -u -o options
	 * update files without asking before overwriting. With any other code, or on another platform,
	 * cmd stays empty and the method returns at once.
	 */
	private void installL10NPkg(int retCode, String admServerInstall,
			String currDir) throws IOException {

		String l10nLoc = currDir;
		String[] cmd = new String[3];
		if (SetupLDAPAccessor.isWindows() && (retCode == 1 || retCode == 0)) {
			l10nLoc = l10nLoc + "\\admserv_package\\setup_data\\l10n";
			StringBuffer sbuff = new StringBuffer();
			sbuff.append("unzip -u -o " + l10nLoc + "\\*.zip "
					+ " -d ");
			sbuff.append("\"");
			sbuff.append(admServerInstall);
			sbuff.append("\"");
			String unzipScript = sbuff.toString();
			File adminInstallerFile = FileUtils.writeToTemporaryFile(".bat",
					unzipScript);
			cmd[0] = "cmd.exe";
			cmd[1] = "/C";
			cmd[2] = adminInstallerFile.getAbsolutePath();

		}

		// nothing to run when the installer failed
		if (cmd[0] == null) {
			return;
		}

		try {
			Runtime rt = Runtime.getRuntime();
			Log.logDbg("Executing " + cmd);
			Process proc = rt.exec(cmd);
			// any error messagethat's requires reading.
			StreamPrinter errorPrinter = new StreamPrinter(proc
					.getErrorStream());
			errorPrinter.start();
			StreamPrinter outputPrinter = new StreamPrinter(proc
					.getInputStream());
			outputPrinter.start();
			// The unzip exit code only replaces the parameter's local copy; the caller never sees
			// it.
			retCode = proc.waitFor();

		} catch (IOException e) {
			Log.logException(e);
			Log.logDbg("Error in processing l10n files");
		} catch (InterruptedException ie) {
			Log.logException(ie);
			Log.logDbg("Error in processing l10n files");
		}
	}

	/**
	 * Unix version that runs unzip directly through Runtime.exec, without a shell.
	 */
	private void installL10NPkgSol(int retCode, String admServerInstall,
			String currDir) throws IOException {

		String l10nLoc = currDir + "/admserv_package/setup_data/l10n";
		// exec splits this string on whitespace, so currDir and admServerInstall must not contain
		// spaces, or they become separate arguments.
		String cmd = "unzip -u -o " + l10nLoc + "/*.zip -d "
				+ admServerInstall;
		try {
			Runtime rt = Runtime.getRuntime();
			Log.logDbg("Executing " + cmd);
			Process proc = rt.exec(cmd);
			// any error message that's requires reading.
			StreamPrinter errorPrinter = new StreamPrinter(proc
					.getErrorStream());
			errorPrinter.start();
			StreamPrinter outputPrinter = new StreamPrinter(proc
					.getInputStream());
			outputPrinter.start();
			retCode = proc.waitFor();

		} catch (IOException e) {
			Log.logException(e);
			Log.logDbg("Error in processing l10n files");
		} catch (InterruptedException ie) {
			Log.logException(ie);
			Log.logDbg("Error in processing l10n files");
		}
	}

	/**
	 * Template paths are resolved against the working directory. Their order matches
	 * getOutputDITFileNames and sets the load order in replaceTemplates.
	 */
	private String[] getDITFileNames() {
		String[] fileNames = new String[2];
		fileNames[0] = new File("psw_aci.ldif.template")
				.getAbsolutePath();
		fileNames[1] = new File("psw_cds.ldif.template")
				.getAbsolutePath();

		return fileNames;
	}

	/**
	 * Each call creates two new empty files in the default temp directory, named like
	 * psw_aci12345.ldif.
	 */
	private String[] getOutputDITFileNames() throws IOException {
		String[] fileNames = new String[2];
		fileNames[0] = File.createTempFile("psw_aci",
				".ldif").getAbsolutePath();
		fileNames[1] = File.createTempFile("psw_cds",
				".ldif").getAbsolutePath();
		return fileNames;
	}

	private String getCDSFileName() {
		return new File("psw_netscapeRoot.ldif.template")
				.getAbsolutePath();
	}

	/**
	 * A new temp file is created on every call, so each suffix loaded gets its own copy.
	 */
	private String getOutputCDSFileName() throws IOException {
		return File.createTempFile("psw_netscapeRoot",
				".ldif").getAbsolutePath();
	}

	/**
	 * Resolved against the working directory, like the other templates.
	 */
	private String getSilentInstallerFileName() {
		return new File("silent.inf.template")
				.getAbsolutePath();

	}

	private String getOutputSilentInstallerFileName() throws IOException {
		return File.createTempFile("silent", ".inf")
				.getAbsolutePath();
	}

	public void setConfigDirHost(String configDirHost) {
		this.configDirHost = configDirHost;
	}

	public void setConfigPort(int configPort) {
		this.configPort = configPort;
	}

	public String getInstanceName() {
		return instanceName;
	}

	public void setInstanceName(String instanceName) {
		this.instanceName = instanceName;
	}

	public String getDomainName() {
		return domainName;
	}

	/**
	 * Also derives domainSuffix: "example.com" becomes "dc=example,dc=com", and "" gives ""
	 * because there are no tokens. domainName must not be null.
	 */
	public void setDomainName(String domainName) {
		this.domainName = domainName;
		String dc = "dc=";
		StringBuffer domainSuffix = new StringBuffer();
		StringTokenizer strTok = new StringTokenizer(domainName, ".");
		int numTokens = strTok.countTokens();
		int count = 0;
		while (strTok.hasMoreTokens()) {
			domainSuffix.append(dc);
			domainSuffix.append(strTok.nextToken());
			// A comma follows every part except the last, counted against countTokens.
			if (++count != numTokens)
				domainSuffix.append(",");
		}
		setDomainSuffix(domainSuffix.toString());
	}

	public String getConfigDirHost() {
		return configDirHost;
	}

	public int getConfigPort() {
		return configPort;
	}

	public String getBindDN() {
		return bindDN;
	}

	public void setBindDN(String bindDN) {
		this.bindDN = bindDN;
	}

	public String getBindPwd() {
		return bindPwd;
	}

	public void setBindPwd(String bindPwd) {
		this.bindPwd = bindPwd;
	}

	public String getDomainSuffix() {
		return domainSuffix;
	}

	public void setDomainSuffix(String domainSuffix) {
		this.domainSuffix = domainSuffix;
	}

	public String getServerRoot() {
		return serverRoot;
	}

	public void setServerRoot(String serverRoot) {
		this.serverRoot = serverRoot;
	}

	public boolean isSecure() {
		return isSecure;
	}

	public void setSecure(boolean secure) {
		isSecure = secure;
	}

	public String getSecurePort() {
		return securePort;
	}

	public void setSecurePort(String securePort) {
		this.securePort = securePort;
	}

	public PathManager getPm() {
		return pm;
	}

	public void setPm(PathManager pm) {
		this.pm = pm;
	}

	public String getLocalServerRoot() {
		return localServerRoot;
	}

	public void setLocalServerRoot(String localServerRoot) {
		this.localServerRoot = localServerRoot;
	}

	public String getConfigUrl() {
		return configUrl;
	}

	public void setConfigUrl(String configUrl) {
		this.configUrl = configUrl;
	}

	public String getAdminPassword() {
		return adminPassword;
	}

	public void setAdminPassword(String adminPassword) {
		this.adminPassword = adminPassword;
	}

	public String getLocalHost() {
		return localHost;
	}

	public void setLocalHost(String localHost) {
		this.localHost = localHost;
	}

	public int getAdminPort() {
		return adminPort;
	}

	public void setAdminPort(int adminPort) {
		this.adminPort = adminPort;
	}

	private String domainSuffix = null;

	private String serverRoot = null;

	/**
	 * Used together with preferredPort for every LDAP connection made here.
	 */
	private boolean isSecure = false;

	private String securePort = null;

	// for authenticating user to the config direcotry
	private String bindDN = null;

	private String bindPwd = null;

	// ldap directory connection related params

	private int configPort = -1;

	private String instanceName = null;

	private String domainName = null;

	private String configDirHost = null;

	private PathManager pm = null;

	/**
	 * On Linux it is both the rpm prefix and the base of sbin/mpsadmserver; on every platform it
	 * is where localization files are unzipped.
	 */
	private String localServerRoot = null;

	/**
	 * Only the first silent-install copy gets this value; preInstallAdminServer removes it on
	 * Unix.
	 */
	private String configUrl = null;

	private String adminPassword = null;

	public int getPreferredPort() {
		return preferredPort;
	}

	public void setPreferredPort(int preferredPort) {
		this.preferredPort = preferredPort;
	}

	private int preferredPort = -1;

	private String localHost = null;

	private int adminPort = -1;

	private String serverGroup = "root"; // default group

	public String getServerGroup() {
		return serverGroup;
	}

	/**
	 * Returns the value it was given.
	 */
	public String setServerGroup(String serverGroup) {
		this.serverGroup = serverGroup;
		return serverGroup;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	private String userId = null;

}
