package com.sun.directory.wps.xml;

/**
 * Base of the objects that are kept as XML (e.g. configuration parameters).
 */
public abstract class BasicElement {

    /** Returns this object as XML text. */
    public abstract String toXMLString();
}
