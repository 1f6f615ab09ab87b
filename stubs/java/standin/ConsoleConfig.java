// Stand-in for the product's configuration console (and its "prepare directory" command), which
// are other programs than this installer: adds a Sun directory source and its connector (status
// UNINSTALLED) to the configuration registry, through the project's own registry classes, and
// adds the connector user to the synchronised directory server, so a connector can be installed.
package standin;

import com.sun.directory.wps.registry.enum_.StatusState;
import com.sun.directory.wps.registry.model.ActiveConfigurationBean;
import com.sun.directory.wps.registry.model.AdapterBean;
import com.sun.directory.wps.registry.model.CROMBean;
import com.sun.directory.wps.registry.model.CROMBeanFactory;
import com.sun.directory.wps.registry.model.ConnectorBean;
import com.sun.directory.wps.registry.model.MQTopicBean;
import com.sun.directory.wps.registry.model.SAINTCredentialsBean;
import com.sun.directory.wps.registry.model.StatusBean;
import com.sun.directory.wps.registry.model.SunDirectorySourceBean;
import com.sun.directory.wps.registry.model.SyncScopeDefinitionSetBean;
import com.sun.directory.wps.registry.model.SynchronizationHostBean;
import com.sun.directory.wps.registry.model.SynchronizationUserListBean;
import com.sun.directory.wps.setup.cromal.ConfigurationRegistryFacade;
import com.sun.directory.wps.util.Encryptor;
import com.sun.directory.wps.util.IDGenerator;
import com.sun.directory.wps.util.PasswordGenerator;
import com.sun.directory.wps.util.Utils;

import java.util.HashMap;
import java.util.Map;

import netscape.ldap.LDAPAttribute;
import netscape.ldap.LDAPAttributeSet;
import netscape.ldap.LDAPConnection;
import netscape.ldap.LDAPEntry;
import netscape.ldap.LDAPException;

/**
 * usage: ConsoleConfig --config-host H --config-port N --bind-dn DN --bind-password PW
 *        --root-suffix S --config-password PW --ds-host H --ds-port N [--ds-secure-port N]
 *        --ds-bind-dn DN --ds-bind-password PW --sync-location DN [--source-id ID]
 * (--sync-location: the base DN synchronised; it must be a suffix of the directory or below one)
 * Prints the connector ID.
 */
public class ConsoleConfig {

    public static void main(String[] args) throws Exception {
        Map o = new HashMap();
        for (int i = 0; i + 1 < args.length; i += 2) {
            o.put(args[i].substring(2), args[i + 1]);
        }
        String dsHost = (String) o.get("ds-host");
        String dsPort = (String) o.get("ds-port");
        String location = (String) o.get("sync-location");
        String sourceId = o.containsKey("source-id") ? (String) o.get("source-id")
                : "ds-" + dsHost + "-" + dsPort;
        String connId = addConnector((String) o.get("config-host"),
                Integer.parseInt((String) o.get("config-port")), (String) o.get("bind-dn"),
                (String) o.get("bind-password"), (String) o.get("root-suffix"),
                (String) o.get("config-password"), sourceId, dsHost, Integer.parseInt(dsPort),
                Integer.parseInt(o.containsKey("ds-secure-port") ? (String) o.get("ds-secure-port") : "636"),
                location);
        prepareDirectory(dsHost, Integer.parseInt(dsPort), (String) o.get("ds-bind-dn"),
                (String) o.get("ds-bind-password"), location);
        System.out.println(connId);
    }

    /** Adds the source and its uninstalled connector to the active configuration; returns the connector ID. */
    public static String addConnector(String host, int port, String bindDN, String bindPwd,
            String rootSuffix, String configPwd, String sourceId, String dsHost, int dsPort,
            int dsSecurePort, String location) throws Exception {
        ConfigurationRegistryFacade reg = ConfigurationRegistryFacade.getInstance();
        reg.openRegistry(host, port, false, bindDN, bindPwd, rootSuffix, configPwd);
        try {
            String connId = IDGenerator.getUniqueID("CNN");
            ConnectorBean conn = new ConnectorBean();
            put(conn, "connectorID", connId);
            conn.setCertificateDatabaseLocation("etc/" + connId);
            conn.addChild(status());
            MQTopicBean topic = CROMBeanFactory.getInstance().createMQTopicBean();
            topic.setTopicName("wps.connector." + connId);
            Encryptor keys = new Encryptor();
            keys.initialize();
            topic.setAndEncodeTopicKey(Utils.base64EncodeToString(keys.generateKey()));
            conn.addChild(topic);
            // the user and password the plug-ins give the connector's adapter server
            SAINTCredentialsBean saint = new SAINTCredentialsBean();
            saint.setUserName("saint-" + connId);
            conn.addChild(saint);
            saint.setAndEncodePassword(PasswordGenerator.getRandomPassword());

            AdapterBean adapter = new AdapterBean();
            put(adapter, "adapterID", IDGenerator.getUniqueID("ADP"));
            adapter.setAdapterServerPort(-1);
            adapter.addChild(status());
            SunDirectorySourceBean source = new SunDirectorySourceBean();
            put(source, "id", sourceId);
            SynchronizationHostBean dsHostBean = new SynchronizationHostBean();
            put(dsHostBean, "hostname", dsHost);
            put(dsHostBean, "port", Integer.toString(dsPort));
            put(dsHostBean, "securePort", Integer.toString(dsSecurePort));
            put(dsHostBean, "hostOrderOfSignificance", "1");
            source.addChild(dsHostBean);
            adapter.addChild(source);
            conn.addChild(adapter);

            ActiveConfigurationBean config = reg.getActiveConfig();
            config.addChild(conn);
            // the plug-in of the source's host gets an ID no other host uses
            put(dsHostBean, "subcomponentID#0", dsHostBean.findUniqueSubcomponentID());

            SynchronizationUserListBean sul = new SynchronizationUserListBean();
            SyncScopeDefinitionSetBean ssds = new SyncScopeDefinitionSetBean();
            put(ssds, "location", location);
            put(ssds, "directorySourceID", sourceId);
            sul.addChild(ssds);
            config.addChild(sul);
            reg.saveConfiguration();
            return connId;
        } finally {
            reg.closeRegistry();
        }
    }

    /** Adds the connector user under the directory's suffix holding the location, if missing. */
    public static void prepareDirectory(String host, int port, String bindDN, String bindPwd,
            String location) throws LDAPException {
        LDAPConnection ldc = new LDAPConnection();
        ldc.connect(3, host, port, bindDN, bindPwd);
        try {
            String suffix = location;
            LDAPEntry root = ldc.read("", new String[] { "namingContexts" });
            String[] contexts = root.getAttribute("namingContexts").getStringValueArray();
            for (int i = 0; i < contexts.length; i++) {
                if (location.toLowerCase().endsWith(contexts[i].toLowerCase())) {
                    suffix = contexts[i];
                }
            }
            String dn = "uid=PSWConnector," + suffix;
            if (!exists(ldc, dn)) {
                LDAPAttributeSet set = new LDAPAttributeSet();
                set.add(new LDAPAttribute("objectclass",
                        new String[] { "top", "person", "organizationalPerson", "inetOrgPerson" }));
                set.add(new LDAPAttribute("uid", "PSWConnector"));
                set.add(new LDAPAttribute("cn", "PSWConnector"));
                set.add(new LDAPAttribute("sn", "PSWConnector"));
                ldc.add(new LDAPEntry(dn, set));
            }
        } finally {
            ldc.disconnect();
        }
    }

    private static boolean exists(LDAPConnection ldc, String dn) throws LDAPException {
        try {
            return ldc.read(dn, new String[] { "1.1" }) != null;
        } catch (LDAPException e) {
            if (e.getLDAPResultCode() == LDAPException.NO_SUCH_OBJECT) {
                return false;
            }
            throw e;
        }
    }

    private static StatusBean status() {
        StatusBean s = new StatusBean();
        s.setState(StatusState.UNINSTALLED);
        return s;
    }

    private static void put(CROMBean bean, String name, String value) {
        bean.getProperties().put(name, value);
    }
}
