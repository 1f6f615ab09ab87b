// Stand-in for the install-wizard framework's package event: carries the package (install
// component) being installed or uninstalled.
package com.sun.install.event;

import com.sun.install.products.InstallComponent;

import java.util.EventObject;

public class InstallComponentEvent extends EventObject {

    public InstallComponentEvent(InstallComponent component) {
        super(component);
    }

    public InstallComponent getComponent() {
        return (InstallComponent) getSource();
    }
}
