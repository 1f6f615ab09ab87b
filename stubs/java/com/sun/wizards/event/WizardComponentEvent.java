// Stand-in for the install-wizard framework's panel event: the panel the event is about.
package com.sun.wizards.event;

import com.sun.setup.panels.common.SetupSDKPanelBase;

import java.util.EventObject;

public class WizardComponentEvent extends EventObject {

    public WizardComponentEvent(SetupSDKPanelBase component) {
        super(component);
    }

    public SetupSDKPanelBase getComponent() {
        return (SetupSDKPanelBase) getSource();
    }
}
