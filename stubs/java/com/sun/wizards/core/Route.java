// Stand-in for the install-wizard framework's route: the ordered list of panels a wizard walks,
// and the named server objects (e.g. "FileServerObject") reached under it.
package com.sun.wizards.core;

import java.util.ArrayList;
import java.util.List;

public class Route {

    private final String name;
    private final List components = new ArrayList();

    public Route() {
        this("");
    }

    public Route(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** Appends a panel; panels are walked in the order they were added. */
    public void add(Object component) {
        components.add(component);
    }

    public List getComponents() {
        return components;
    }

    /** The route of a server object living under this route. */
    public Route getChildServerRoute(String objectName) {
        return new Route(objectName);
    }
}
