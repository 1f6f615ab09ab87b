/*
 * Holds named configuration values in insertion order and turns them into XML and back.
 * toXMLString walks the map through appendXML, recursing into nested Parameters with deeper
 * indentation. fromXMLString parses the text, and fromElement rebuilds each level by instantiating
 * the class named in its class attribute through its no-argument constructor, so every subclass
 * needs one. Leaf values round-trip only through their class name and toString, then a constructor
 * of that class taking one String.
 */
package com.sun.directory.wps.config;

import com.sun.directory.wps.xml.BasicElement;

import java.io.StringReader;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Named configuration values, kept in the order they were added, written to and read from XML.
 * A value is null, a nested Parameters, or an object rebuilt from its string form through a
 * constructor taking one String (String, Integer, Boolean, File...).
 */
public class Parameters extends BasicElement {

    /**
     * LinkedHashMap keeps the order of first insertion, so replacing a value with addParameter
     * keeps its place in the XML output.
     */
    private final Map params = new LinkedHashMap();

    /** Adds or replaces the value of a parameter. */
    public void addParameter(String name, Object value) {
        params.put(name, value);
    }

    /** Returns the value of a parameter, or null if there is none. */
    public Object getParameter(String name) {
        return params.get(name);
    }

    public String toXMLString() {
        StringBuffer sb = new StringBuffer();
        appendXML(sb, "");
        return sb.toString();
    }

    private void appendXML(StringBuffer sb, String indent) {
        sb.append(indent).append("<Parameters class=\"").append(getClass().getName()).append("\">\n");
        for (Iterator it = params.entrySet().iterator(); it.hasNext();) {
            Map.Entry e = (Map.Entry) it.next();
            Object value = e.getValue();
            // Each entry is written in one of three forms: an empty element for null, a nested
            // Parameters element, or text with a type attribute; for example the port "389"
            // becomes <param name="mq.broker.port" type="java.lang.String">389</param>.
            sb.append(indent).append("  <param name=\"").append(escape((String) e.getKey())).append('"');
            if (value == null) {
                sb.append("/>\n");
            } else if (value instanceof Parameters) {
                sb.append(">\n");
                ((Parameters) value).appendXML(sb, indent + "    ");
                sb.append(indent).append("  </param>\n");
            } else {
                sb.append(" type=\"").append(value.getClass().getName()).append("\">")
                  .append(escape(value.toString())).append("</param>\n");
            }
        }
        sb.append(indent).append("</Parameters>\n");
    }

    /**
     * The ampersand is replaced first so that the entities added by the later replacements are not
     * escaped a second time.
     */
    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("\r", "&#13;");
    }

    /** Rebuilds the parameters that toXMLString wrote, with their own class. */
    public static Parameters fromXMLString(String xml) throws Exception {
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(xml))).getDocumentElement();
        return fromElement(root);
    }

    private static Parameters fromElement(Element el) throws Exception {
        Parameters result = (Parameters) Class.forName(el.getAttribute("class"))
                .getDeclaredConstructor().newInstance();
        NodeList children = el.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            if (!(children.item(i) instanceof Element)) {
                continue;
            }
            Element param = (Element) children.item(i);
            Object value = null;
            // A param holding any child element is read as nested Parameters; without one the type
            // attribute decides, and with neither the value is null, matching the empty form
            // appendXML writes for null.
            Element nested = firstChildElement(param);
            if (nested != null) {
                value = fromElement(nested);
            } else if (param.hasAttribute("type")) {
                value = Class.forName(param.getAttribute("type"))
                        .getConstructor(new Class[] {String.class})
                        .newInstance(new Object[] {param.getTextContent()});
            }
            result.params.put(param.getAttribute("name"), value);
        }
        return result;
    }

    private static Element firstChildElement(Element el) {
        for (Node n = el.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return (Element) n;
            }
        }
        return null;
    }

    public String toString() {
        return toXMLString();
    }
}
