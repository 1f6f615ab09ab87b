/*
 * Builds one install-component wrapper for each registry directory source and holds the connection
 * details setup needs for it. The static factory walks the source beans and creates each wrapper
 * by reflection through the (String, Integer, String) constructor. When the registry reports
 * subcomponent significant values, it copies each host's name, port, secure port, order of
 * significance and SSL flag into parallel vectors indexed by host position. Getters later turn
 * those string vectors back into typed arrays. The connector type code ("NT", "AD" or "DS",
 * compared without case) drives the component name, the icon and whether the entry can currently
 * be changed.
 */
package com.sun.directory.wps.setup;

import com.sun.directory.wps.registry.model.DirectorySourceBean;
import com.sun.directory.wps.registry.model.SyncScopeDefinitionSetBean;
import com.sun.directory.wps.registry.model.SynchronizationHostBean;
import com.sun.directory.wps.setup.cromal.ConfigurationRegistryFacade;
import com.sun.directory.wps.setup.images.ImageFactory;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Vector;

import javax.swing.Icon;

/**
 * Install component describing a directory source, its connector and its hosts.
 */
public class WPSInstallDirectorySources
        implements InstallComponent, Serializable {
    /**
     * Directory source id; getName returns it as the component name.
     */
    private String directorySource = null;

    /**
     * The factory always passes null here.
     */
    private Integer portNumber = null;

    private boolean bSubcomponentHasSigVal = false;

    /**
     * One Boolean per host, at the same index as the host vectors; true means that host's SSL port
     * is the one to use.
     */
    private java.util.Vector vHostRefPortSslOption;

    private String connType = null;

    /**
     * Taken from element 2 of the registry's significant-value vector.
     */
    private String[] subcomponentID = null;

    /**
     * hostName, hostPortNo, hostSSLPortNo and hostType are parallel vectors of strings, one entry
     * per host in host-array order. They stay null when the registry returns no significant values
     * for the source.
     */
    private Vector hostName = null;

    private Vector hostPortNo = null;

    private Vector hostSSLPortNo = null;

    private Vector hostType = null;

    private String primaryUserName = null;

    private String primaryPwd = null;

    private Vector failoverUserNames = null;

    private Vector failoverPwds = null;

    private String connID = null;
    
    private String ssdsLocation = null;
    
    private boolean requireTrustedCerts = false;
    

    /**
     *    creates all needed RegistryComponent Wrapper for subcomponents
     */

    public static WPSInstallDirectorySources[] createDirectorySources(
            DirectorySourceBean[] dirSources, ConfigurationRegistryFacade configReg) {
        // The class is resolved on the first call and cached in the static field, so later calls
        // skip the lookup.
        Vector v = createDirectorySourcesInternal(dirSources, configReg,
                wpsInstallDirectorySourcesClass == null ? (wpsInstallDirectorySourcesClass =
                        loadClass("com.sun.directory.wps.setup.WPSInstallDirectorySources"))
                        : wpsInstallDirectorySourcesClass);
        // Sources that failed to construct are absent, so the array can be shorter than the input.
        return ((WPSInstallDirectorySources[]) v.toArray(new WPSInstallDirectorySources[0]));
    }

    /**
     * Creates a wrapper of sourceClass for each bean. sourceClass needs a public (String, Integer,
     * String) constructor whose instances are WPSInstallDirectorySources. Returns the successful
     * ones in input order.
     */
    protected static Vector createDirectorySourcesInternal(
            DirectorySourceBean[] dirSources, ConfigurationRegistryFacade configReg, Class sourceClass) {
        int i = 0;
        int length = dirSources.length;
        Vector vecDirSrc = new Vector();
        WPSInstallDirectorySources wpsDirSrc = null;

        DirectorySourceBean dirSrc = null;
        for (; i < length; i++) {
            dirSrc = dirSources[i];

            /*
             * Determine the connector type of this source
             */
            String type = configReg.getConnectorType(dirSrc);
            // Constructor arguments are the source id, a null port number and the connector type.
            Object[] args = new Object[] { dirSrc.getId(), null, type };
            Constructor constructor = null;
            try {
                // The constructor is looked up again for every source; the String and Integer
                // Class objects come from the same lazily filled static cache.
                constructor = sourceClass.getConstructor(new Class[] {
                        stringClass == null ? (stringClass = loadClass("java.lang.String"))
                                : stringClass,
                        integerClass == null ? (integerClass = loadClass("java.lang.Integer"))
                                : integerClass,
                        stringClass == null ? (stringClass = loadClass("java.lang.String"))
                                : stringClass });
                wpsDirSrc = (WPSInstallDirectorySources) constructor
                        .newInstance(args);
                wpsDirSrc.setConnectorID(configReg.getConnectorID(dirSrc
                        .getId()));

                // The registry returns null when there are none; otherwise element 0 holds a
                // Boolean and element 2 holds a String[], and element 1 is not read here.
                Vector subcomponentHasSigVal =
                        determineIfSubcomponentHasSignificantValue(dirSrc.getId(),
                        configReg);
                if (subcomponentHasSigVal != null) {
                    // The Boolean is unboxed for the boolean setter.
                    wpsDirSrc.setSubcomponentSigVal((Boolean)subcomponentHasSigVal.elementAt(0));
                    wpsDirSrc.setSubcomponentIDs((String[])subcomponentHasSigVal.elementAt(2));
                    SynchronizationHostBean[] hosts = dirSrc.getHostArray();
                    java.util.Vector vHostNames = new Vector();
                    java.util.Vector vHostPort = new Vector();
                    java.util.Vector vHostSSLPort = new Vector();
                    java.util.Vector vHostType = new Vector();
                    java.util.Vector vSSLOption = new Vector();


                    // Each host adds one entry to each of the five vectors, so index j refers to
                    // hosts[j] in all of them. Numbers are stored as strings; for example, port
                    // 389 becomes "389".
                    for(int j =0; j<hosts.length; j++) {
                        SynchronizationHostBean host = hosts[j];
                        vHostNames.addElement(host.getHostname());
                        vHostPort.addElement(Integer.toString(host.getPort()));
                        vHostType.addElement(Integer.toString(host.getHostOrderOfSignificance()));
                        vSSLOption.addElement(new Boolean(host.getPortSSLOption()));
                        vHostSSLPort.addElement(Integer.toString(host.getSecurePort()));
                    }
                    wpsDirSrc.setHostName(vHostNames);
                    wpsDirSrc.setHostPort(vHostPort);
                    wpsDirSrc.setHostType(vHostType);
                    wpsDirSrc.setHostPortSSLOption(vSSLOption);
                    wpsDirSrc.setHostSSLPort(vHostSSLPort);
                    wpsDirSrc.setRequireTrustedCerts(dirSrc.getRequireTrustedCerts());
                    
                    //get the ssds location
                    SyncScopeDefinitionSetBean[] ssdss = dirSrc.getSSDSArray();
                    // Only the first SSDS entry's location is kept; a null or empty array clears
                    // the location to null.
                    if(null != ssdss && 0 != ssdss.length) {
                        wpsDirSrc.setSSDSLocation(ssdss[0].getLocation());
                    } else {
                        wpsDirSrc.setSSDSLocation(null);
                    }
                }
                // Reached only when nothing above threw, so a source that failed part way is
                // dropped rather than added half-filled.
                vecDirSrc.add(wpsDirSrc);
            } catch (NoSuchMethodException e) {
                Log.logException(e);
            } catch (SecurityException e) {
                Log.logException(e);
            } catch (InstantiationException e) {
                Log.logException(e);
            } catch (IllegalAccessException e) {
                Log.logException(e);
            } catch (InvocationTargetException e) {
                Log.logException(e);
            } catch (IllegalArgumentException e) {
                // An IllegalArgumentException is treated as expected: it is logged at debug level
                // and the source is skipped without an error log.
                Log.logDbg("ignoring "+dirSrc.getId()+
                        " in context of subcomponent");
            }

        }
        return (vecDirSrc);
    }

    /**
     * Test on if subcomponent has significant values.
     *
     * @param dirSrcID
     *            - the directory source resource identifier
     * @return the significant values of the subcomponent, or null if there are none
     */
    private static Vector determineIfSubcomponentHasSignificantValue(
            String dirSrcID, ConfigurationRegistryFacade configReg) {
        return configReg
                .getSubcomponentSignificantValue(dirSrcID);
    }

    public WPSInstallDirectorySources() {
    }

    /**
     * The factory finds this constructor by reflection, so its parameter types must stay (String,
     * Integer, String).
     */
    public WPSInstallDirectorySources(
            String dirSrc, Integer portNum, String connType) {
        directorySource = dirSrc;
        portNumber = portNum;
        this.connType = connType;
    }

    public String[] getSubcomponentIDs() {
        return subcomponentID;
    }

    public void setSubcomponentIDs(String[] subcomponentIDs) {
        this.subcomponentID = subcomponentIDs;
    }

    public boolean subcomponentHasSigVal() {
        return bSubcomponentHasSigVal;
    }

    public boolean[] getHostPortSSLOption() {
        // Needs setHostPortSSLOption to have been called; converts the Boolean vector into a
        // primitive array of the same length.
        boolean[] result = new boolean[vHostRefPortSslOption.size()];

        for (int k = 0; k < vHostRefPortSslOption.size(); k++) {
            result[k] = ((Boolean) vHostRefPortSslOption.elementAt(k))
                    .booleanValue();
        }
        return result;
    }

    public String getdirectorySource() {
        return directorySource;
    }

    public void setDirectorySource(String dirSrc) {
        directorySource = dirSrc;
    }

    public String getConnectorType() {
        return connType;
    }

    public void setConnectorType(String connType) {
        this.connType = connType;
    }

    public Integer getPortNumber() {
        return portNumber;
    }

    public void setPortNumber(Integer portNum) {
        portNumber = portNum;
    }

    public void setSubcomponentSigVal(boolean bSigVal) {
        bSubcomponentHasSigVal = bSigVal;
    }

    public void setHostPortSSLOption(java.util.Vector vHostRefPortSslOption) {
        this.vHostRefPortSslOption = vHostRefPortSslOption;
    }

    public void setRequireTrustedCerts(boolean requireTrustedCerts) {
        this.requireTrustedCerts = requireTrustedCerts;
    }

    public void setHostName(java.util.Vector hostName) {
        this.hostName = hostName;
    }

    public void setHostPort(java.util.Vector hostPort) {
        this.hostPortNo = hostPort;
    }

    public void setHostSSLPort(java.util.Vector hostSSLPort) {
        this.hostSSLPortNo = hostSSLPort;
    }

    public void setHostType(java.util.Vector hostType) {
        this.hostType = hostType;
    }

    public void setPrimaryUserName(String adminUserName) {
        primaryUserName = adminUserName;
    }

    public void setPrimaryPassword(String adminUserPwd) {
        primaryPwd = adminUserPwd;
    }

    public void setFailoverUserNames(Vector adminUserName) {
        failoverUserNames = adminUserName;
    }

    public void setFailoverPasswords(Vector adminUserPwd) {
        failoverPwds = adminUserPwd;
    }

    public Vector getHostName() {
        return hostName;
    }

    public Vector getHostPort() {
        return hostPortNo;
    }

    public Vector getHostSSLPort() {
        return hostSSLPortNo;
    }

    public int[] getHostTypes() {
        // Parses each order-of-significance string back to an int, so "2" becomes 2; a non-numeric
        // entry throws NumberFormatException.
        int[] result = new int[hostType.size()];

        for (int k = 0; k < hostType.size(); k++) {
            String ht = (String) hostType.elementAt(k);
            result[k] = Integer.parseInt(ht);
        }
        return result;
    }

    /**
     * For each host, picks the SSL port when that host's SSL flag is true and the plain port
     * otherwise. The result length follows the SSL option vector. For example, a host with port
     * "389", SSL port "636" and flag true yields 636.
     */
    public Integer[] getPreferredHostPorts() {
        Vector nonSSLPorts = getHostPort();
        Vector sslPorts = getHostSSLPort();
        boolean[] sslOptions = getHostPortSSLOption();
        Integer[] result = new Integer[sslOptions.length];

        for (int k = 0; k < sslOptions.length; k++) {
            if (sslOptions[k])
                result[k] = new Integer((String) sslPorts.get(k));
            else
                result[k] = new Integer((String) nonSSLPorts.get(k));
        }
        return result;
    }

    public String getPrimaryUserName() {
        return primaryUserName;
    }

    public String getPrimaryPassword() {
        return primaryPwd;
    }

    public Vector getFailoverUserNames() {
        return failoverUserNames;
    }

    public Vector getFailoverPassword() {
        return failoverPwds;
    }

    /**
     * Determine if certificates are required for the active directory.  If ssl is not enabled
     * for the first host, certificates are not required.
     * @return true if ssl is enabled for the first host and trusted certificates are required
     */
    public boolean isADCertificateRequired() {
        // Only the first host's SSL flag counts; later hosts do not change the result.
        boolean sslEnabled = ((Boolean) vHostRefPortSslOption.elementAt(0)).booleanValue()
                && this.requireTrustedCerts;
        return sslEnabled;
    }

    public void setConnectorID(String connectorID) {
        connID = connectorID;
    }

    public String getConnectorID() {
        return connID;
    }
    
    public String getSSDSLocation() {
        return ssdsLocation;
    }
    
    public void setSSDSLocation(final String ssdsLocation) {
        this.ssdsLocation = ssdsLocation;
    }

    /**
     * Connector type codes are compared case-insensitively; a null type makes isWindowsNt,
     * isActiveDirectory and isSunDirectory all return false.
     */
    public boolean isWindowsNt() {
        return "NT".equalsIgnoreCase(getConnectorType());
    }

    public boolean isActiveDirectory() {
        return "AD".equalsIgnoreCase(getConnectorType());
    }

    public boolean isSunDirectory() {
        return "DS".equalsIgnoreCase(getConnectorType());
    }

    public String toString() {
        return "{" + super.toString() + ", connID=" + connID + ", connType="
                + connType + ", directorySource=" + directorySource + "}";
    }

    public String getName() {
        return getdirectorySource();
    }

    public String getComponentName() {
        String componentName = null;
        // The NT connector type gets the name that includes subcomponents; every other type,
        // including null, gets the plain connector name.
        if (isWindowsNt()) {
            componentName =
               "Sun Java(TM) System Identity Synchronization for Windows NT " +
               "Connector and Subcomponents";
        } else {
            componentName =
                    "Sun Java(TM) System Identity Synchronization for Windows Connector";
        }
        return componentName;
    }

    public String getConsoleInteractionDisplayName() {
        return "[" + getConnectorType() + "] " + getName();
    }

    public Icon getIcon() {
        Icon icon = null;

        ImageFactory imf = ImageFactory.getInstance();
        // Returns null for any type other than AD, DS or NT.
        if (isActiveDirectory()) {
            icon = imf.getImage("DATA_SOURCE_AD_16");
        } else if (isSunDirectory()) {
            icon = imf.getImage("DATA_SOURCE_DS_16");
        } else if (isWindowsNt()) {
            icon = imf.getImage("DATA_SOURCE_NT_16");
        }
        return icon;
    }

    private static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // A missing class surfaces as NoClassDefFoundError, with the original exception kept
            // as its cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Filled on first use by the factory and reused afterwards.
     */
    private static Class wpsInstallDirectorySourcesClass;

    private static Class stringClass;

    private static Class integerClass;

    public boolean isCurrentlyManipulatable() {
        // True only when the flag is set and the source's NT type matches what
        // SetupLDAPAccessor.isWindowsNt() reports.
        return manipulatable && (isWindowsNt() == SetupLDAPAccessor.isWindowsNt());
    }

    public void setCurrentlyManipulatable(boolean manipulatable) {
        this.manipulatable = manipulatable;
    }

    /**
     * Starts true, so every source can be changed until setCurrentlyManipulatable(false) is
     * called.
     */
    private boolean manipulatable = true;
}
