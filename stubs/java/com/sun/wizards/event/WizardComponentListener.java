// Stand-in for the install-wizard framework's panel listener: told of each step of a panel's
// life in the wizard.
package com.sun.wizards.event;

public interface WizardComponentListener {

    /** Before the panel is created. */
    void componentInitializing(WizardComponentEvent event);

    /** Before the panel is displayed. */
    void componentDisplaying(WizardComponentEvent event);

    /** After the panel is displayed. */
    void componentShowing(WizardComponentEvent event);

    /** When the wizard is left while the panel is shown. */
    void componentAborting(WizardComponentEvent event);

    /** After the panel's questions on the terminal. */
    void componentConsoleInteracting(WizardComponentEvent event);

    /** When the user asks to go past the panel. */
    boolean componentValidating(WizardComponentEvent event);

    /** After the panel is done and the wizard moves on. */
    void componentFinishing(WizardComponentEvent event);
}
