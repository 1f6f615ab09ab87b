// Stand-in for the install-wizard framework's progress panel: when shown it installs (or, for
// the uninstall wizard, uninstalls) the product tree held in the wizard state under
// "productTree", on a worker thread, and records the result under "install.status"
// (3 = done, 4 = failed). Next is enabled when the work is done; a panel without a Next button
// moves on by itself.
package com.sun.setup.panels.common;

import com.sun.install.products.Product;
import com.sun.setup.util.wbResource;
import com.sun.wizards.awt.FlowLabel;
import com.sun.wizards.awt.ProgressBar;
import com.sun.wizards.core.Msg;
import com.sun.wizards.core.Route;
import com.sun.wizards.core.TTYDisplay;
import com.sun.wizards.core.WizardState;
import com.sun.wizards.core.WizardTreeManager;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class ProgressPanel extends SetupSDKPanelBase {

    private String progressKey = null;
    private String baseName = null;
    private Thread worker = null;
    private ProgressBar bar = null;

    public ProgressPanel() {
    }

    public ProgressPanel(WizardState wizardState, String name, String baseName) {
        super(wizardState, name);
        this.baseName = baseName;
    }

    public ProgressPanel(String name, Route route, WizardTreeManager manager) {
        super(name, route, manager);
    }

    /** The key of the progress label (a Msg) in the wizard state. */
    public void setProgressKey(String key) {
        progressKey = key;
    }

    /** The label set in the state under the progress key, else the panel's "-progress" text. */
    public String getProgressLabel() {
        Msg msg = progressKey == null ? null : getWizardState().getProgressLabel(progressKey);
        if (msg != null) {
            return msg.toString();
        }
        return wbResource.getString((baseName != null ? baseName : getName()) + "-progress");
    }

    public void createUI() {
        super.createUI();
        if (isGUIInstall() && bar == null) {
            getHeaderPanel().setText(getProgressLabel());
            bar = new ProgressBar();
            bar.setIndeterminate(true);
            JPanel p = new JPanel(new BorderLayout());
            p.add(new FlowLabel(getProgressLabel()), BorderLayout.NORTH);
            p.add(bar, BorderLayout.SOUTH);
            add(p, BorderLayout.CENTER);
        }
    }

    /** Starts the work the first time the panel is shown. */
    public void beginDisplay() {
        super.beginDisplay();
        synchronized (this) {
            if (worker != null) {
                return;
            }
            getTreeManager().setButtonEnabled("next", false);
            worker = new Thread(new Runnable() {
                public void run() {
                    work();
                }
            }, "progress-" + getName());
            worker.start();
        }
    }

    public void consoleInteraction() {
        TTYDisplay.showNewline();
        TTYDisplay.showText(getProgressLabel());
    }

    /** Waits until the work is done. */
    public boolean isDisplayComplete() {
        Thread t;
        synchronized (this) {
            t = worker;
        }
        if (t != null && t != Thread.currentThread()) {
            try {
                t.join();
            } catch (InterruptedException e) {
                return false;
            }
        }
        return true;
    }

    private void work() {
        WizardState ws = getWizardState();
        Product product = (Product) ws.getData("productTree");
        boolean ok = true;
        if (product != null) {
            if (product.getWizardState() == null) {
                product.setWizardState(ws);
            }
            ok = isInstaller() ? product.install() : product.uninstall();
        }
        if (isInstaller()) {
            Integer status = (Integer) ws.getData("install.status");
            boolean failedBefore = status != null && status.intValue() == 4;
            ws.setData("install.status", Integer.valueOf(ok && !failedBefore ? 3 : 4));
        }
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (bar != null) {
                    bar.setIndeterminate(false);
                    bar.setValue(bar.getMaximum());
                }
            }
        });
        WizardTreeManager m = getTreeManager();
        m.setButtonEnabled("next", true);
        if ((getButtonMask() & NEXT_BUTTON) == 0) {
            m.nextButtonPressed();
        }
    }
}
