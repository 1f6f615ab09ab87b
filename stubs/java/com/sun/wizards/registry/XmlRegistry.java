// Stand-in for the install-wizard framework's XML product registry: a file
//   <productregistry><component uniqueName=".." version=".." location=".."/>...</productregistry>
// read on every query and rewritten on every change.
package com.sun.wizards.registry;

import com.sun.wizards.services.RegistryQuery;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class XmlRegistry {

    private final File file;

    public XmlRegistry(String path) {
        file = new File(path);
    }

    /** True when the registry file exists and can be read. */
    public boolean isRegistryAvailable() {
        try {
            return file.isFile() && read() != null;
        } catch (Exception e) {
            return false;
        }
    }

    /** The first component the query matches, or null (also when the file cannot be read). */
    public ComponentDescription getComponent(RegistryQuery query) {
        try {
            List<ComponentDescription> all = read();
            for (ComponentDescription cd : all) {
                if (query.matches(cd)) {
                    return cd;
                }
            }
        } catch (Exception e) {
            System.err.println("Cannot read the product registry " + file + ": " + e);
        }
        return null;
    }

    /** Records a component, replacing a record with the same name, version and location. */
    public synchronized void registerComponent(ComponentDescription cd) {
        List<ComponentDescription> all = readOrEmpty();
        all.removeIf(o -> o.sameAs(cd));
        all.add(cd);
        write(all);
    }

    /** Removes the record of this component. */
    public synchronized void unregisterComponent(ComponentDescription cd) {
        List<ComponentDescription> all = readOrEmpty();
        if (all.removeIf(o -> o.sameAs(cd))) {
            write(all);
        }
    }

    /** Removes every record with the component's unique name, whatever its version. */
    public synchronized void pruneBranch(ComponentDescription cd) {
        List<ComponentDescription> all = readOrEmpty();
        if (all.removeIf(o -> o.getUniqueName().equals(cd.getUniqueName()))) {
            write(all);
        }
    }

    private List<ComponentDescription> read() throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
        NodeList nl = doc.getElementsByTagName("component");
        List<ComponentDescription> all = new ArrayList<>();
        for (int i = 0; i < nl.getLength(); i++) {
            Element e = (Element) nl.item(i);
            all.add(new ComponentDescription(e.getAttribute("uniqueName"),
                                             e.getAttribute("version"), e.getAttribute("location")));
        }
        return all;
    }

    private List<ComponentDescription> readOrEmpty() {
        if (!file.exists()) {
            return new ArrayList<>();
        }
        try {
            return read();
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read the product registry " + file, e);
        }
    }

    private void write(List<ComponentDescription> all) {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = doc.createElement("productregistry");
            doc.appendChild(root);
            for (ComponentDescription cd : all) {
                Element e = doc.createElement("component");
                e.setAttribute("uniqueName", cd.getUniqueName());
                e.setAttribute("version", cd.getVersion());
                e.setAttribute("location", cd.getLocation());
                root.appendChild(e);
            }
            File dir = file.getAbsoluteFile().getParentFile();
            if (dir != null) {
                dir.mkdirs();
            }
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.INDENT, "yes");
            t.transform(new DOMSource(doc), new StreamResult(file));
        } catch (Exception e) {
            throw new IllegalStateException("Cannot write the product registry " + file, e);
        }
    }
}
