/*
 * Wizard listener with two active callbacks; the other callbacks do nothing. During validation it
 * wraps the wizard state in a new IdSyncStateAdapter and clears the secure fields. On finish it
 * stores a Msg under "exitMsg", built from the "Exit-Message-Discourage" resource after wrapping
 * by IdSyncInstallPanelBase.getWrappedQAndAString.
 */
package com.sun.directory.wps.setup;

import com.sun.setup.util.wbResource;
import com.sun.wizards.core.Msg;
import com.sun.wizards.core.WizardState;
import com.sun.wizards.event.WizardComponentEvent;
import com.sun.wizards.event.WizardComponentListener;

import java.util.Vector;

/*
 * This class clears the secure fields on validation and sets the
 * exit message when the component finishes.
 */
public class WPSVerifyListener implements WizardComponentListener
{
    public void componentInitializing (WizardComponentEvent event)
    {
    }

    public void componentDisplaying (WizardComponentEvent event) 
    {
    }

    public void componentShowing (WizardComponentEvent event)
    {
    }

    public void componentAborting (WizardComponentEvent event)
    {
    }

    public void componentConsoleInteracting (WizardComponentEvent event)
    {
    }

    /**
     * Always returns true, so clearing the secure fields never blocks the wizard from moving on.
     */
    public boolean componentValidating (WizardComponentEvent event)
    {
    	WizardState ws =
		event.getComponent().getWizardState();
	IdSyncState state = new IdSyncStateAdapter(ws);
	state.clearSecureFields();
	return true;
    }

    public void componentFinishing (WizardComponentEvent event)
    {
    WizardState ws =
                event.getComponent().getWizardState();
    String rawLabel =
    wbResource.getString("Exit-Message-Discourage");
    String msgLabel = IdSyncInstallPanelBase.getWrappedQAndAString(event.getComponent().getTreeManager(),rawLabel);
    Msg msg =
                    new Msg(
                        msgLabel);
                // Stored in the wizard state under the "exitMsg" key.
                ws.setData("exitMsg", msg);
    }

    /**
     * Lists the state classes this listener builds at runtime, together with its own class.
     */
    public void addRuntimeResources(Vector v)
    {
	v.addElement("com.sun.directory.wps.setup.IdSyncState");
 	v.addElement("com.sun.directory.wps.setup.IdSyncStateAdapter");
	v.addElement(this.getClass().getName());
    }
    
    
}
