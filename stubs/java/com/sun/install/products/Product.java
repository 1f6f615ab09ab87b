// Stand-in for the install-wizard framework's product: the root of the product tree (the start
// puts it in the wizard state under "productTree"). Installing installs its packages in order and
// then records the product (unique name, version, location) in the product registry;
// uninstalling removes the packages in reverse order and then the record.
package com.sun.install.products;

import com.sun.wizards.core.WizardState;
import com.sun.wizards.registry.ComponentDescription;
import com.sun.wizards.services.RegistryQuery;
import com.sun.wizards.services.RegistryService;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;

public class Product extends InstallComponent {

    private final String version;
    private final Vector children = new Vector();

    /**
     * @param uniqueName the name under which the product registry records the product
     * @param version the version recorded with it
     */
    public Product(String uniqueName, String version) {
        super(uniqueName);
        this.version = version;
    }

    public String getVersion() {
        return version;
    }

    /** Adds a package (or a sub-product); it is installed after those added before it. */
    public void addComponent(InstallComponent c) {
        c.setParent(this);
        children.addElement(c);
    }

    public Vector getComponents() {
        return children;
    }

    protected void doInstall() throws Exception {
        for (int i = 0; i < children.size(); i++) {
            InstallComponent c = (InstallComponent) children.elementAt(i);
            if (!c.install()) {
                throw new IOException("installation stopped at " + c);
            }
        }
        String location = getInstallLocation();
        new RegistryService().registerComponent(new ComponentDescription(
            getName(), version, location == null ? "" : new File(location).getAbsolutePath()));
    }

    protected void doUninstall() throws Exception {
        for (int i = children.size() - 1; i >= 0; i--) {
            InstallComponent c = (InstallComponent) children.elementAt(i);
            if (!c.uninstall()) {
                throw new IOException("uninstallation stopped at " + c);
            }
        }
        RegistryService rs = new RegistryService();
        RegistryQuery query = new RegistryQuery();
        query.setUniqueName(getName());
        query.setVersion(version);
        ComponentDescription cd = rs.getComponent(query);
        if (cd != null) {
            rs.unregisterComponent(cd);
        }
    }

    /**
     * Appends a line to the log file named by the wizard state under logKey (a File or a path
     * string). Without one, the file logKey in the temporary directory is used and recorded.
     */
    public static synchronized void writeToLog(WizardState ws, String logKey, String message) {
        Object f = ws.getData(logKey);
        File log = (f instanceof File) ? (File) f
            : (f != null) ? new File(f.toString())
            : new File(System.getProperty("java.io.tmpdir"), logKey);
        if (f == null) {
            ws.setData(logKey, log);
        }
        try (PrintWriter w = new PrintWriter(new FileWriter(log, true))) {
            w.println(message);
        } catch (IOException e) {
            System.err.println(message);
        }
    }
}
