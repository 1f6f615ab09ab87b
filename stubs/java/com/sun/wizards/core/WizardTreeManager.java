// Stand-in for the install-wizard framework's tree manager: walks the panels of its route one
// after another, in a Swing frame with Back/Next/Exit/Help (GUI) or on the terminal (console).
// It skips panels whose skip() is true, goes past a panel only when its isDisplayComplete() is
// true, and tells the WizardComponentListeners of each step.
//
// Use: WizardTreeManager m = new WizardTreeManager(state, gui); create the panels with
// (name, m.getRoute(), m) in order; m.addWizardComponentListener(...); int code = m.run();
package com.sun.wizards.core;

import com.sun.setup.panels.common.SetupSDKPanelBase;
import com.sun.setup.util.wbResource;
import com.sun.wizards.awt.InsetsPanel;
import com.sun.wizards.event.WizardComponentEvent;
import com.sun.wizards.event.WizardComponentListener;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class WizardTreeManager {

    // Exit codes of the wizard.
    public static final int EXIT_OK = 0;
    public static final int EXIT_USER = 1;
    public static final int EXIT_FATAL = 2;
    public static final int EXIT_TASK_FAILURE = 3;
    public static final int EXIT_ACCESS = 4;

    private static final String[] BUTTONS = { "back", "next", "exit", "help" };
    private static final String[] LABELS = { "< Back", "Next >", "Exit", "Help" };

    private final WizardState state;
    private final boolean gui;
    private final Route route = new Route();
    private final Vector listeners = new Vector();
    private final Map buttons = new HashMap();
    private final Map enabled = new HashMap();
    private final Set created = new HashSet();
    private final Stack history = new Stack();
    private final CountDownLatch done = new CountDownLatch(1);

    private JFrame frame = null;
    private JPanel holder = null;
    private volatile int current = -1;
    private volatile boolean finished = false;
    private volatile int exitCode = EXIT_OK;
    // console mode: back asked for, and the panel another thread moved past
    private boolean backRequested = false;
    private Object advancedPanel = null;

    public WizardTreeManager(WizardState state, boolean gui) {
        this.state = state;
        this.gui = gui;
        state.setWizardTreeManager(this);
    }

    public WizardState getWizardState() {
        return state;
    }

    /** The route the panels are added to, in the order they are shown. */
    public Route getRoute() {
        return route;
    }

    public boolean hasGUI() {
        return gui;
    }

    public JFrame getFrame() {
        return frame;
    }

    /** Adds a listener told of every panel's life-cycle; its componentValidating can refuse. */
    public void addWizardComponentListener(WizardComponentListener l) {
        listeners.addElement(l);
    }

    /** Shows the panels until the last is done or the wizard is left; returns the exit code. */
    public int run() throws InterruptedException {
        if (gui) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    buildFrame();
                    int first = nextIndex(-1);
                    if (first < 0) {
                        finish(EXIT_OK);
                    } else {
                        show(first);
                    }
                }
            });
            done.await();
        } else {
            runConsole();
        }
        return exitCode;
    }

    /** True when no panel after this one will be shown. */
    public boolean isLast(SetupSDKPanelBase panel) {
        return nextIndex(panels().indexOf(panel)) < 0;
    }

    /** Goes past the current panel if it is complete (the Next button). */
    public void nextButtonPressed() {
        final SetupSDKPanelBase p = currentPanel();
        if (p == null || !validate(p)) {
            return;
        }
        if (!gui) {
            synchronized (this) {
                advancedPanel = p;
                notifyAll();
            }
        } else if (SwingUtilities.isEventDispatchThread()) {
            advanceFrom(p);
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    advanceFrom(p);
                }
            });
        }
    }

    /** Goes back to the panel shown before the current one (the Back button). */
    public void backButtonPressed() {
        if (!gui) {
            synchronized (this) {
                backRequested = true;
                notifyAll();
            }
            return;
        }
        Runnable r = new Runnable() {
            public void run() {
                if (!history.isEmpty()) {
                    currentPanel().abortDisplay();
                    show(((Integer) history.pop()).intValue());
                }
            }
        };
        if (SwingUtilities.isEventDispatchThread()) {
            r.run();
        } else {
            SwingUtilities.invokeLater(r);
        }
    }

    /** Enables a button ("back", "next", "exit", "help"). */
    public void setButtonEnabled(final String name, final boolean on) {
        synchronized (this) {
            enabled.put(name, Boolean.valueOf(on));
            notifyAll();
        }
        final JButton b = (JButton) buttons.get(name);
        if (b != null) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    b.setEnabled(on);
                }
            });
        }
    }

    /** Relabels a button while the current panel is shown. */
    public void setButtonLabel(String name, String label) {
        JButton b = (JButton) buttons.get(name);
        if (b != null) {
            b.setText(label);
        }
    }

    public void requestFocusOnButton(String name) {
        JButton b = (JButton) buttons.get(name);
        if (b != null) {
            b.requestFocusInWindow();
        }
    }

    /** Calls a method of the server object a route names ("FileServerObject"). */
    public Object callServerObjectMethod(Route objectRoute, String method, String[] types,
                                         Object[] args) {
        Object target = "FileServerObject".equals(objectRoute.getName())
                        ? new FileServerObject() : null;
        if (target == null) {
            return null;
        }
        try {
            Method[] ms = target.getClass().getMethods();
            for (int i = 0; i < ms.length; i++) {
                if (ms[i].getName().equals(method)
                        && ms[i].getParameterTypes().length == args.length) {
                    return ms[i].invoke(target, args);
                }
            }
        } catch (Exception e) {
            System.err.println("Server object call " + method + " failed: " + e);
        }
        return null;
    }

    /** Ends the wizard at once with the exit code (a panel's exit_... call). */
    public void exit(int code) {
        finish(code);
        System.exit(code);
    }

    /** Answers file questions of the panels on this machine. */
    public static class FileServerObject {
        public Boolean fileExists(String path) {
            return Boolean.valueOf(new File(path).exists());
        }

        /** The parent directory; a root is its own parent. */
        public String getParentDirectory(String path) {
            String parent = new File(path).getParent();
            return parent == null ? path : parent;
        }
    }

    // ---- walking the panels

    private List panels() {
        return route.getComponents();
    }

    private SetupSDKPanelBase currentPanel() {
        int i = current;
        return i < 0 ? null : (SetupSDKPanelBase) panels().get(i);
    }

    private int nextIndex(int from) {
        for (int j = from + 1; j < panels().size(); j++) {
            if (!((SetupSDKPanelBase) panels().get(j)).skip()) {
                return j;
            }
        }
        return -1;
    }

    private static final int INIT = 0, DISPLAYING = 1, SHOWING = 2, ABORTING = 3, CONSOLE = 4,
                             FINISHING = 5;

    private void fire(int what, SetupSDKPanelBase p) {
        Vector all = new Vector(listeners);
        all.addAll(p.getWizardComponentListeners());
        WizardComponentEvent e = new WizardComponentEvent(p);
        for (int i = 0; i < all.size(); i++) {
            WizardComponentListener l = (WizardComponentListener) all.get(i);
            switch (what) {
                case INIT: l.componentInitializing(e); break;
                case DISPLAYING: l.componentDisplaying(e); break;
                case SHOWING: l.componentShowing(e); break;
                case ABORTING: l.componentAborting(e); break;
                case CONSOLE: l.componentConsoleInteracting(e); break;
                default: l.componentFinishing(e); break;
            }
        }
    }

    /**
     * The wizard listeners are asked first (any false refuses); the panel's own listeners are
     * only told. Then the panel decides.
     */
    private boolean validate(SetupSDKPanelBase p) {
        WizardComponentEvent e = new WizardComponentEvent(p);
        boolean ok = true;
        for (int i = 0; i < listeners.size(); i++) {
            ok &= ((WizardComponentListener) listeners.get(i)).componentValidating(e);
        }
        Vector own = p.getWizardComponentListeners();
        for (int i = 0; i < own.size(); i++) {
            ((WizardComponentListener) own.get(i)).componentValidating(e);
        }
        return ok && p.isDisplayComplete();
    }

    /** Makes the panel current: created once, then displayed. */
    private void display(int index) {
        SetupSDKPanelBase p = (SetupSDKPanelBase) panels().get(index);
        current = index;
        if (!created.contains(p)) {
            fire(INIT, p);
            p.createUI();
            created.add(p);
        }
        synchronized (this) {
            enabled.clear();
            advancedPanel = null;
        }
        for (int i = 0; i < BUTTONS.length; i++) {
            JButton b = (JButton) buttons.get(BUTTONS[i]);
            if (b != null) {
                b.setText(LABELS[i]);
            }
        }
        int mask = p.getButtonMask();
        int[] bits = { SetupSDKPanelBase.BACK_BUTTON, SetupSDKPanelBase.NEXT_BUTTON,
                       SetupSDKPanelBase.EXIT_BUTTON, SetupSDKPanelBase.HELP_BUTTON };
        for (int i = 0; i < BUTTONS.length; i++) {
            JButton b = (JButton) buttons.get(BUTTONS[i]);
            if (b != null) {
                b.setEnabled((mask & bits[i]) != 0 && (i != 0 || !history.isEmpty()));
            }
        }
        if (holder != null) {
            holder.removeAll();
            holder.add(p, BorderLayout.CENTER);
        }
        fire(DISPLAYING, p);
        p.beginDisplay();
        if (holder != null) {
            holder.revalidate();
            holder.repaint();
        }
        fire(SHOWING, p);
    }

    private void show(int index) {
        try {
            display(index);
        } catch (RuntimeException e) {
            e.printStackTrace();
            finish(EXIT_FATAL);
        }
    }

    private void advanceFrom(SetupSDKPanelBase p) {
        if (p != currentPanel() || finished) {
            return;
        }
        fire(FINISHING, p);
        int n = nextIndex(current);
        if (n < 0) {
            finish(EXIT_OK);
        } else {
            history.push(Integer.valueOf(current));
            show(n);
        }
    }

    /** Exit button or window closed: ends the wizard, normally when on the last panel. */
    private void exitPressed() {
        SetupSDKPanelBase p = currentPanel();
        if (p != null && p.isLast()) {
            if (validate(p)) {
                fire(FINISHING, p);
                finish(EXIT_OK);
            }
            return;
        }
        if (p != null) {
            p.abortDisplay();
            fire(ABORTING, p);
        }
        finish(EXIT_USER);
    }

    /** Shows the exit message the panels left in the state, closes the frame, ends run(). */
    private void finish(int code) {
        synchronized (this) {
            if (finished) {
                return;
            }
            finished = true;
            exitCode = code;
            notifyAll();
        }
        Object msg = state.getData("exitMsg");
        if (msg != null) {
            if (gui && frame != null) {
                JOptionPane.showMessageDialog(frame, "<html>" + msg + "</html>");
            } else {
                TTYDisplay.showNewline();
                TTYDisplay.showText(msg.toString().replaceAll("<p>", "\n"));
            }
        }
        if (frame != null) {
            frame.dispose();
        }
        done.countDown();
    }

    private void buildFrame() {
        frame = new JFrame(wbResource.getString("product-name"));
        JPanel wizardPanel = new JPanel(new BorderLayout());
        JLabel banner = new JLabel(frame.getTitle());
        banner.setFont(banner.getFont().deriveFont(Font.BOLD, 16f));
        banner.setBorder(BorderFactory.createEmptyBorder(9, 12, 9, 12));
        holder = new JPanel(new BorderLayout());
        // children in this order: banner, panel holder, buttons (the panels look the buttons up)
        InsetsPanel buttonBar = new InsetsPanel(new FlowLayout(FlowLayout.RIGHT),
                                                new Insets(6, 6, 6, 6));
        for (int i = 0; i < BUTTONS.length; i++) {
            final String name = BUTTONS[i];
            JButton b = new JButton(LABELS[i]);
            b.addActionListener(e -> buttonPressed(name));
            buttons.put(name, b);
            buttonBar.add(b);
        }
        wizardPanel.add(banner, BorderLayout.NORTH);
        wizardPanel.add(holder, BorderLayout.CENTER);
        wizardPanel.add(buttonBar, BorderLayout.SOUTH);
        frame.getContentPane().add(wizardPanel, BorderLayout.CENTER);
        frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                exitPressed();
            }
        });
        frame.setSize(760, 560);
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
    }

    private void buttonPressed(String name) {
        if (name.equals("back")) {
            backButtonPressed();
        } else if (name.equals("next")) {
            nextButtonPressed();
        } else if (name.equals("exit")) {
            exitPressed();
        } else {
            SetupSDKPanelBase p = currentPanel();
            JOptionPane.showMessageDialog(frame, "<html>" + p.getHelp() + "</html>");
        }
    }

    // ---- console mode

    private void runConsole() {
        int i = nextIndex(-1);
        while (i >= 0 && !finished) {
            display(i);
            int step = consolePanel(currentPanel());
            if (step < 0 && !history.isEmpty()) {
                i = ((Integer) history.pop()).intValue();
            } else if (step > 0) {
                fire(FINISHING, currentPanel());
                history.push(Integer.valueOf(i));
                i = nextIndex(i);
            }
        }
        finish(EXIT_OK);
    }

    /** Runs one panel on the terminal: 1 = go on, -1 = back, 0 = wizard left. */
    private int consolePanel(SetupSDKPanelBase p) {
        while (!finished) {
            synchronized (this) {
                backRequested = false;
            }
            TTYDisplay.setNavEnabled(false);
            p.consoleInteraction();
            fire(CONSOLE, p);
            int mask = p.getButtonMask();
            if (isBack()) {
                return -1;
            }
            if ((mask & (SetupSDKPanelBase.NEXT_BUTTON | SetupSDKPanelBase.EXIT_BUTTON)) == 0) {
                // no button for the user: the panel moves on by itself (nextButtonPressed)
                return waitFor(p) ? 1 : -1;
            }
            if (history.isEmpty()) {
                mask &= ~SetupSDKPanelBase.BACK_BUTTON;
            }
            if (TTYDisplay.isNavEnabled()) {
                String a = TTYDisplay.queryValue("Press Enter to continue"
                        + ((mask & SetupSDKPanelBase.BACK_BUTTON) != 0 ? ", '<' to go back" : "")
                        + ((mask & SetupSDKPanelBase.EXIT_BUTTON) != 0 ? ", '!' to exit" : ""),
                        "", null).trim();
                if (a.equals(TTYDisplay.backOption)
                        && (mask & SetupSDKPanelBase.BACK_BUTTON) != 0) {
                    return -1;
                }
                if (a.equals(TTYDisplay.exitOption)
                        && (mask & SetupSDKPanelBase.EXIT_BUTTON) != 0) {
                    p.abortDisplay();
                    fire(ABORTING, p);
                    finish(EXIT_USER);
                    return 0;
                }
            }
            waitForNextEnabled();
            if (validate(p)) {
                return 1;
            }
            if (isBack()) {
                return -1;
            }
        }
        return 0;
    }

    private synchronized boolean isBack() {
        return backRequested;
    }

    private synchronized boolean waitFor(SetupSDKPanelBase p) {
        while (advancedPanel != p && !backRequested && !finished) {
            try {
                wait(500);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return advancedPanel == p;
    }

    private synchronized void waitForNextEnabled() {
        while (Boolean.FALSE.equals(enabled.get("next")) && !finished) {
            try {
                wait(500);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
