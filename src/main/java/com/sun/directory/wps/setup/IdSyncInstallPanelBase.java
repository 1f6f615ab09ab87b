/*
 * Provides the shared base for installer and uninstaller wizard panels. It routes the wizard
 * framework's lifecycle calls into subclass hooks, gives each panel an IdSyncStateAdapter over the
 * wizard state, and supplies helpers for resource strings, dialogs and numbered console prompts.
 * The first panel whose createUI runs also does one-time setup, recorded in a static flag: Swing
 * font and colour defaults, the installer logger, loading of paths.txt, and platform flags. In a
 * GUI run, createUI calls doCreateUI. beginDisplay calls doBeginDisplay and then setGuiFromState,
 * and picks the Enter-key button. isDisplayComplete copies the GUI into state with setStateFromGui
 * before doDisplayComplete decides whether the wizard may advance. Console runs skip the GUI
 * copying and use the choice and password prompts instead, and the patch and mandatory-file checks
 * report problems through the same dialog helpers.
 */
package com.sun.directory.wps.setup;

import com.sun.directory.wps.setup.util.ClasspathGenerator;
import com.sun.directory.wps.setup.util.InstallerLogUtilities;
import com.sun.directory.wps.setup.util.MiscUtils;
import com.sun.directory.wps.setup.util.PatchCheck;
import com.sun.directory.wps.setup.util.PathManager;
import com.sun.directory.wps.util.StructuredProperties;
import com.sun.install.products.Product;
import com.sun.setup.jni.setupSDKJNI;
import com.sun.setup.panels.common.SetupSDKPanelBase;
import com.sun.setup.util.QandA;
import com.sun.setup.util.wbResource;
import com.sun.wizards.awt.InsetsPanel;
import com.sun.wizards.core.Route;
import com.sun.wizards.core.TTYDisplay;
import com.sun.wizards.core.WizardState;
import com.sun.wizards.core.WizardTreeManager;
import com.sun.wizards.event.WizardComponentEvent;
import com.sun.wizards.event.WizardComponentListener;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Font;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JTextField;
import javax.swing.UIManager;

/** Common functionality associated with all install panels. */
public abstract class IdSyncInstallPanelBase
        extends SetupSDKPanelBase
        implements IdSyncInstallPanel,
                   WizardComponentListener
{

// PUBLIC STATIC FIELDS
    /** If set, disables loading of paths.txt file (and other installer
        initialization) */
    public static final String DISABLE_INIT =
            "com.sun.directory.wps.setup.IdSyncInstallPanelBase.noinit";

// PUBLIC CONSTRUCTORS
    public IdSyncInstallPanelBase(){
        // Every constructor gives the panel its own IdSyncStateAdapter, which getState returns and
        // getPathManager reads from. This form has no state argument, so it wraps whatever
        // getWizardState returns once the superclass no-argument constructor has finished.
        stateAdapter = new IdSyncStateAdapter( getWizardState() );
    }


    public IdSyncInstallPanelBase( WizardState wizardState, String name )
    {
        super( wizardState, name );
        // The adapter wraps the exact WizardState passed in, so this panel and any other panel
        // built with the same state object read and write the same wizard data.
        stateAdapter = new IdSyncStateAdapter( wizardState );
    }


    public IdSyncInstallPanelBase( String name,
                                   Route route,
                                   WizardTreeManager wizardTreeManager )
    {
        super( name, route, wizardTreeManager );
        // The adapter is built only after the superclass constructor has taken the route and tree
        // manager, so getWizardState is read from the fully built superclass rather than from an
        // argument.
        stateAdapter = new IdSyncStateAdapter( getWizardState() );
    }


// PUBLIC METHODS
    public void addRuntimeResources( Vector resourceVector )
    {
        // Superclass resources are kept first. The full static class-name list is then appended,
        // so every panel carries the same class names whichever panel it is.
        super.addRuntimeResources( resourceVector );

        //all classes from all jars
        resourceVector.addAll(Arrays.asList(ALL_CLASSES_IN_ALL_JARS));
        // These two names are added by hand after the list. The second is the wrapper class that
        // getSetupSDKJNI instantiates for console password entry and echo control.
        resourceVector.add("com.sun.directory.wps.util.JSSEBlindTrustSocketFactory");

        //setup SDK JNI internals
        resourceVector.add("com.sun.setup.jni.setupSDKJNI");
    }


    /**
       Override superclass method to add tasks before creating jframe.
    */
    public final void createUI()
    {
        // The superclass builds its UI first. Only after that do the one-time setup and the
        // subclass hook run, so doCreateUI can count on the logger, path manager and look-and-feel
        // defaults being in place.
        super.createUI();

        // initialized is static, so initialize runs for the first panel in the process and is
        // skipped by every later one. Later panels reuse the logger, path manager and UIManager
        // defaults it set up.
        if( !initialized )
            initialize();
        
        // Console installs stop here. No listener is registered, so componentShowing never sets
        // focus, and doCreateUI is never called.
        if( isGUIInstall() )
        {
            final Cursor waitCursor = new Cursor( Cursor.WAIT_CURSOR );
            // The cursor in place before this call is saved so the finally block can put it back,
            // even when doCreateUI throws.
            final Cursor defCursor = getCursor();
            try
            {
                setCursor( waitCursor );

                // Registering the panel as its own listener is what makes componentShowing run
                // setInitialFocus when the wizard shows this panel.
                addWizardComponentListener( this );

                final WizardTreeManager manager = getTreeManager();
                
                // Even in a GUI install, the subclass hook runs only when a tree manager exists
                // and reports a GUI. With a null manager the hook is skipped and no error is
                // raised.
                if( manager != null && manager.hasGUI() )
                {
                    doCreateUI(); //post-construct hook
                }
            }
            finally
            {
                // The saved cursor is restored in every case. An exception from the hook still
                // propagates to the caller after the restore.
                setCursor( defCursor );
            }
        }
    }


    /**
       Perform panel display initialization that does not use the cursor.
    */
    public void doBeginDisplay(){}


    /**
       Override superclass method to add tasks before displaying the
       panel.  */
    public final void beginDisplay()
    {
        // The superclass display logic runs first. doBeginDisplay then runs in both GUI and
        // console installs, before the wait cursor is set and before setGuiFromState. Any state it
        // prepares is therefore what the GUI then shows.
        super.beginDisplay();

        doBeginDisplay();   //call post-begin hook

        if( isGUIInstall() )
        {
            final Cursor waitCursor = new Cursor( Cursor.WAIT_CURSOR );
            final Cursor defCursor = getCursor();
            setCursor( waitCursor );

            // The finally block restores the cursor when setGuiFromState throws. In that case the
            // exception leaves this method and the default button below is not set.
            try
            {
                //Actually put up the GUI
                setGuiFromState();
            }
            finally
            {
                setCursor( defCursor );
            }
    
    
            // On the last panel Enter is bound to the finish button, and on all other panels to
            // the next button. If findButton cannot locate the button in the frame layout it
            // returns null, and that null is handed to the root pane.
            if( isLast() )
            {
                setDefaultButton( getFrame(), findFinishButton(this) );
            }
            else
            {
                setDefaultButton( getFrame(), findNextButton(this) );
            }
        }
    }


    /**
     * Adds the state adapter's string form on a new line. isDisplayComplete logs this whole string
     * on every call, so the state contents appear in the debug log.
     */
    public String toString()
    {
        return super.toString() + " State:\n" + getState();
    }
    

    /**
       Override superclass method to add tasks before aborting the
       panel.
    */
    public void abortDisplay()
    {
        // In a GUI install, field values are copied into state before the superclass abort runs,
        // so entries made on this panel are kept in the wizard state. The boolean that
        // setStateFromGui returns is ignored here, unlike in isDisplayComplete.
        if( isGUIInstall() )
        {
            setStateFromGui();
        }

        super.abortDisplay();
    }


    /**
       Override superclass method to add tasks before advancing to the
       next panel.
    */
    public final boolean isDisplayComplete()
    {
        // done starts false. Any path that never reaches doDisplayComplete, such as a rejected GUI
        // copy or a thrown exception, therefore keeps the wizard on this panel.
        boolean done = false;


        final Cursor waitCursor = new Cursor( Cursor.WAIT_CURSOR );
        // The current cursor is captured for every install type, but the wait cursor is set and
        // later restored only for GUI installs.
        final Cursor defCursor = getCursor();

        try
        {
            if( isGUIInstall() )
            {
                setCursor( waitCursor );
            }

            
            // Logged at verbose level before any work, so the state as it was on entry can be
            // compared with the state logged in the finally block.
            Log.logVerboseDbg("When entering isDisplayComplete(), state = " + this );

            // Console installs go straight to doDisplayComplete. GUI installs reach it only when
            // setStateFromGui returns true, so a failed copy from the GUI blocks advancing without
            // running the subclass check at all.
            if( !isGUIInstall() || setStateFromGui() )
            {
                done = doDisplayComplete();
            }
        }
        catch( Throwable t )
        {
            // Catching Throwable turns even errors raised by the subclass check into a logged
            // refusal to advance, instead of letting them reach the wizard framework.
            Log.logException( t );
            done = false;
        }
        finally
        {
            // A successful check is logged at normal debug level, and a refusal only at verbose
            // level. Repeated refusals while the user corrects input therefore stay out of the
            // ordinary debug log.
            if( done )
            {
                Log.logDbg("Display is complete, state = " + this );
            }
            else
            {
                Log.logVerboseDbg("Display is NOT complete, state = " + this );
            }

            // The cursor is restored only under the same condition that set it, so console
            // installs never touch the cursor.
            if( isGUIInstall() )
            {
                setCursor( defCursor );
            }
        }
        
        return done;
    }


    public JPanel getPanel()
    {
        // The panel is itself the Swing component the wizard shows, so the interface method
        // returns this.
        return this;
    }


    public IdSyncState getState()
    {
        // Returns the adapter made in the constructor. Because the method can be overridden,
        // getPathManager checks the type of what it gets back rather than reading the field.
        return stateAdapter;
    }


    /**
       Get the path manager used by either this IdSyncInstallPanel or
       all panels in this panels' wizard tree.
    */
    public PathManager getPathManager()
    {
        // pm stays null when getState returns something other than an IdSyncStateAdapter.
        // initPathManager and verifyThatRequiredPatchesAreNotCorrupt pass on whatever this
        // returns.
        PathManager pm = null;
        final IdSyncState state = getState();
        if( state instanceof IdSyncStateAdapter )
        {
            pm = state.getPathManager();
        }
        return pm;
    }


    public String getPropertyLabelString( String baseKey )
    {
        // These instance shortcuts pass this panel to the static forms, so every key is prefixed
        // with this panel's getName().
        return getPropertyLabelString( baseKey, this );
    }
    public String getLabelString( String baseKey )
    {
        return getLabelString( baseKey, this );
    }
    public String getLabelString( String baseKey, Object[] args )
    {
        return getLabelString( baseKey, args, this );
    }

    public String getHeaderString( String key )
    {
        // The header prefix depends on this panel's isInstaller and on the state's isCoreInstall,
        // as worked out in the static form below.
        return getHeaderString( key, this );
    }


// PUBLIC STATIC METHODS
    public static String getHeaderString( String key, IdSyncInstallPanel panel )
    {
        // The header is built as an optional translated prefix followed by the panel label. For
        // example, on an installer panel named P in a core install with key -title, the result is
        // the common-core-install text, a colon and two spaces, then the text for P-title.
        final StringBuffer sb = new StringBuffer();
        
        final IdSyncState state = panel.getState();
        
        // Installer panels get a prefix only in a core install, and otherwise show the bare label.
        // Uninstaller panels always get the common-uninstall prefix, whatever the core-install
        // setting.
        if( panel.isInstaller() )
        {
            if( state.isCoreInstall() )
            {
                sb.append( wbResource.getString("common-core-install") );
                sb.append( ":  " );
            }
        }
        else
        {
            sb.append( wbResource.getString("common-uninstall") );
            sb.append( ":  " );
        }
        
        // The label lookup goes through getResourceString, so on Windows NT a -NT variant of the
        // panel key is tried first.
        sb.append( getLabelString(key, panel) );
        
        return sb.toString();
    }


    public static String getPropertyLabelString( String baseKey,
                                                 IdSyncInstallPanel panel )
    {
        // Uses the panel's name as the key prefix, the same way the instance shortcut does.
        return getPropertyLabelString( baseKey, panel.getName() );
    }

    public static String getPropertyLabelString( String baseKey,
                                                 String panelName )
    {
        // For panel name Summary and base key -host, the key is Summary-host and the returned text
        // has a colon appended. The colon is added even when the lookup falls back to the plain
        // key.
        final String key = panelName + baseKey;
        return getResourceString( key, null ) + ":";
    }

    private static String getResourceString( String key, Object[] args )
    {
        // On Windows NT the first lookup uses the key with -NT appended, so one resource file can
        // carry NT-specific wording next to the common text. For example, Foo-label is looked up
        // as Foo-label-NT first.
        String alternateKey = key;
        if( SetupLDAPAccessor.isWindowsNt() )
        {
            alternateKey += "-NT";
        }
        
        if( args == null )
        {
            // wbResource always receives an array, never null, so every caller in this class may
            // pass null when the text has no placeholders.
            args = new Object[]{};
        }
        
        // On platforms other than NT, alternateKey equals key, so a missing entry is looked up
        // twice with the same key.
        String result = wbResource.getString(alternateKey, args);
        // A null result, or one starting with WPSyncResources:, is treated as meaning the variant
        // entry was not found, and the plain key is looked up instead. The plain lookup's result
        // is returned whatever it holds, with no further check.
        if( ( result == null ) || result.startsWith( "WPSyncResources:" ) )
        {
            result = wbResource.getString(key, args);
        }

        return result;
    }

    
    //TODO: move to wbResources
    public static String getLabelString( String baseKey,
                                         IdSyncInstallPanel panel )
    {
        final String key = panel.getName() + baseKey;
        // Same as getPropertyLabelString but without the trailing colon, and the key prefix comes
        // from the panel object.
        return getResourceString( key, null );
    }


    //TODO: move to wbResources
    public static String getLabelString( String baseKey,
                                         String panelName )
    {
        final String key = panelName + baseKey;
        // Lets code that has only a panel name, and no panel object, build the same key as the
        // panel-based form.
        return getResourceString( key, null );
    }


    //TODO: move to wbResources
    public static String getLabelString( String baseKey,
                                         Object[] args,
                                         IdSyncInstallPanel panel )
    {
        final String key = panel.getName() + baseKey;
        // args fill the placeholders of the resource text. consoleInteractionChooseOne passes the
        // rejected input this way for the -invalid-choice message.
        return getResourceString( key, args );
    }
    
    
    private void initLogger( WizardState wizardState )
    {
        // When the DISABLE_INIT system property is set, no installer log is opened.
        if(!initDisabled()){
            try
            {
                // A purpose equal to install picks the install log prefix. Any other purpose, null
                // included, picks the uninstall prefix. The GUI flag is passed on as well.
                InstallerLogUtilities.initLogger(stateAdapter,
                                                 ("install".equals(
                                                      wizardState.getPurpose()
                                                                  )
                                                  ?
                                                  InstallerLogUtilities.
                                                  PREFIX_INSTALL
                                                  :
                                                  InstallerLogUtilities.
                                                  PREFIX_UNINSTALL),
                                                 isGUIInstall());
            }
            catch( IOException e )
            {
                // When the log file cannot be created, the failure is written through the
                // product's own log only if a productTree is stored in the wizard state. Otherwise
                // the message goes to standard error.
                final Product product = (Product)
                                      wizardState.getData( "productTree" );
                if( product != null )
                {
                    // The product log entry key and message follow the same install or uninstall
                    // split used to pick the log prefix above.
                    if( "install".equals( wizardState.getPurpose() ) )
                    {
                        Product.writeToLog( wizardState, "install.logfile",
                                            "Unable to generate install log file");
                    }
                    else
                    {
                        Product.writeToLog( wizardState, "uninstall.logfile",
                                            "Unable to generate uninstall log file");
                    }
                }
                else    //log to stderr
                {
                    System.err.println( e.getLocalizedMessage() );
                }
            }
            catch( Exception e )
            {
                // Any other exception is printed to standard error. Setup then carries on without
                // the installer logger.
                System.err.println( e.getLocalizedMessage() );
            }
        }
    }
    

    public static JButton findNextButton( SetupSDKPanelBase panel )
    {
        // Returns null when the frame layout does not match the path that findButton walks.
        return findButton( panel, NEXT_BUTTON_INDEX );
    }
    public static JButton findFinishButton( SetupSDKPanelBase panel )
    {
        // Same lookup at index 2 of the button row. beginDisplay uses it on the last panel.
        return findButton( panel, FINISH_BUTTON_INDEX );
    }

    /**
     * These are child positions inside the wizard's button row, as found by findButton. Changing
     * them moves Enter to a different button, or to none.
     */
    private static int NEXT_BUTTON_INDEX = 1;
    private static int FINISH_BUTTON_INDEX = 2;

    private static JButton findButton( SetupSDKPanelBase panel,
                                       int buttonIndex )
    {
        // Walks a fixed path: the frame content pane, its first child as a Container, that child's
        // third child as an InsetsPanel, then that panel's child at buttonIndex as a JButton. A
        // null panel or frame, too few children, or a wrong type at any step leaves button null.
        JButton button = null;

        if( panel != null )
        {
            JFrame frame = panel.getFrame();
            if( frame != null )
            {
                Component[] comps;
                
                Container wizardConsole = frame.getContentPane();
                if( wizardConsole != null )
                {
                    comps = wizardConsole.getComponents();
                    if( ( comps != null ) && ( comps.length > 0 ) )
                    {
                        if( comps[0] instanceof Container )
                        {
                            Container wizardPanel = (Container) comps[0];
                            comps = wizardPanel.getComponents();
                            // length greater than 2 guarantees that index 2 exists. A wizard panel
                            // with only two children yields null rather than an index error.
                            if( ( comps != null ) && ( comps.length > 2 ) )
                            {
                                if( comps[2] instanceof InsetsPanel )
                                {
                                    InsetsPanel insetsPanel = (InsetsPanel) comps[2];
                                    comps = insetsPanel.getComponents();
                                    // For NEXT_BUTTON_INDEX 1 the button row needs at least two
                                    // children, and for FINISH_BUTTON_INDEX 2 at least three.
                                    if( ( comps != null ) && ( comps.length > buttonIndex ) )
                                    {
                                        if( comps[buttonIndex] instanceof JButton )
                                        {
                                            button = (JButton) comps[buttonIndex];
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return button;
    }


    public static void setDefaultButton( JFrame frame, JButton button )
    {
        // A null frame or root pane makes this do nothing. A null button is passed on, and
        // JRootPane then has no default button.
        if( frame != null )
        {
            JRootPane root = frame.getRootPane();
            if( root != null )
            {
                root.setDefaultButton( button );
            }
        }


    }


    private void initialize(){
        // UIManager settings are global, so components created after this use plain rather than
        // bold label, radio button and check box fonts, plus the progress bar colours. Console
        // installs leave the look and feel untouched.
        if( isGUIInstall() )
        {
            //not bold. this looks better.
            UIManager.put( "Label.font", UIManager.getFont("Label.font").
                           deriveFont(Font.PLAIN) );
            // Each font is derived from the current look-and-feel font, so only the style changes
            // and family and size are kept.
            UIManager.put( "RadioButton.font", UIManager.
                           getFont("RadioButton.font").deriveFont(Font.PLAIN));
            UIManager.put( "CheckBox.font", UIManager.getFont("CheckBox.font").
                           deriveFont(Font.PLAIN) );

            //blue
            UIManager.put( "ProgressBar.foreground", new Color(0x59,0x4f,0xbf));
            // Only the progress bar's foreground and background are changed. Its other properties
            // keep their look-and-feel values.
            UIManager.put( "ProgressBar.background", Color.white );
        }

        // The logger is set up before the path manager, so anything initPathManager logs about
        // paths.txt happens after logger setup. Both steps are skipped when DISABLE_INIT is set.
        initLogger( getWizardState() );
        initPathManager();

        // In uninstall runs, a fixed configuration password is stored in the shared state during
        // this one-time setup, before later panels read the state.
        if( isUninstaller() )
        {
            getState().setConfigurationPassword(
                "~@#@!up34034039293934999***^%" );
        }
        
        //disable the disk space check on Solaris
        if( SetupLDAPAccessor.isSolaris() )
        {
            // On Solaris this sets install.noSpaceCheck in the wizard data, a value that the
            // wizard framework reads rather than this class.
            getWizardState().setData( "install.noSpaceCheck", Boolean.TRUE );
        }
        // The flag is set only after every step has returned. If a step throws, it stays false,
        // and the next createUI repeats the whole setup.
        initialized = true;
    }


    /** Loads the path manager properties from paths.txt in the current
        directory, if that file exists. */
    private void initPathManager()
    {
        // Reading paths.txt is skipped entirely when DISABLE_INIT is set, in the same way as
        // logger setup.
        if( !initDisabled() )
        {
            PathManager pm = getPathManager();
            // The relative name resolves against the process working directory, not against the
            // install location.
            File pathsFile = new File( "paths.txt" );
            if( pathsFile.exists() )
            {
                try
                {
                    // A read failure is logged and setup continues. The path manager then keeps
                    // whatever it held before the read.
                    pm.readProperties( pathsFile );
                    Log.logDbg( "loaded path manager properties from " + pathsFile );
                }
                catch( IOException e )
                {
                    Log.logException( e );
                }
            }
            else
            {
                Log.logDbg( "path file " + pathsFile + " does not exist" );
            }
        }
    }


    private boolean initDisabled(){
        // Any value, including an empty string, disables setup. Only an absent property lets it
        // run.
        return System.getProperty( DISABLE_INIT ) != null;
    }


// PRIVATE STATIC FIELDS
    private static boolean initialized = false;


    public static boolean hasBackButtonBeenPressed( String inStr, WizardTreeManager manager )
    {
        // Compares console input with TTYDisplay.backOption, ignoring case. A match also tells the
        // tree manager that back was pressed, so callers must stop handling the input once this
        // returns true. Null input returns false.
        if( ( inStr != null ) && inStr.equalsIgnoreCase( TTYDisplay.backOption ) )
        {
            manager.backButtonPressed();
            return true;
        }

        return false;
    }


    protected boolean canGoBack()
    {
        // Back is allowed only when the BACK_BUTTON bit is set in this panel's button mask. The
        // console choice prompts check this before treating input as a back request.
        int buttonMask = getButtonMask();
        return ( buttonMask & BACK_BUTTON ) != 0;
    }

    
// PRIVATE FIELDS
    private IdSyncStateAdapter stateAdapter = null;


    /**
     * Only the presence of this system property matters. runningTests ignores its value.
     */
    private static final String AUTOMATED_TESTS_PROPERTY = "com.sun.directory.wps.automatedtests";

    /**
     * Cached by getSetupSDKJNI so the native library is loaded and the wrapper created only once
     * per process.
     */
    private static setupSDKJNI m_jni = null;

    
// PROTECTED METHODS
    /** Sets the focus to the first empty text field. */
    protected void setInitialFocus()
    {
        Container container = this;
        // Searches this panel's whole component tree. When every text field already holds text,
        // nothing gets focus and the wizard's own focus is left as it is.
        Component c = getInitialFocusComponent( container );
        if( c != null )
        {
            c.requestFocusInWindow();
        }
    }


    protected Component getInitialFocusComponent( Container container ){
        // Depth-first search in child order that returns the first JTextField whose text is null
        // or empty. A JTextField is matched before the Container test, so its own children are
        // never searched. JPasswordField counts as a JTextField.
        Component c = null;
        
        Component[] components = container.getComponents();
        for( int i = 0; i < components.length; i++ )
        {
            Component cc = components[i];
            if( cc instanceof JTextField )
            {
                String text = ( (JTextField) cc ).getText();
                // Text made only of spaces has nonzero length, so such a field counts as filled
                // and is passed over.
                if( (text == null) || (text.length() == 0) )
                {
                    c = cc;
                    break;
                }
            }
            else if( cc instanceof Container )
            {
                // The first empty field found inside a nested container wins, and later siblings
                // are not examined.
                cc = getInitialFocusComponent( (Container) cc );
                if( cc != null )
                {
                    c = cc;
                    break;
                }
            }
        }

        return c;
    }


    /**
       Required component initializing method of WizardComponentListener.  Empty.
    */
    public void componentInitializing( WizardComponentEvent e )
    {}


    /**
       Required component displaying method of WizardComponentListener.  Empty.
    */
    public void componentDisplaying( WizardComponentEvent e )
    {}


    /**
       Required component showing method of WizardComponentListener.
     */
    public void componentShowing( WizardComponentEvent e )
    {
        // Reached only when createUI registered this panel as a listener, which happens only in
        // GUI installs.
        setInitialFocus();
    }

    
    /**
       Required component aborting method of WizardComponentListener.  Empty.
    */
    public void componentAborting( WizardComponentEvent e )
    {}


    /**
       Required component console interacting method of WizardComponentListener.  Empty.
    */
    public void componentConsoleInteracting( WizardComponentEvent e )
    {}


    /**
       Always returns false
       @see com.sun.wizards.event.WizardComponentListener#componentValidating
    */
    public boolean componentValidating( WizardComponentEvent e )
    {
        return false;
    }


    /**
       Required component finishing method of WizardComponentListener.  Empty.
    */
    public void componentFinishing( WizardComponentEvent e )
    {}


// STATIC METHODS
    private static synchronized setupSDKJNI getSetupSDKJNI()
    {
        // The method is synchronized, so concurrent first callers share one instance. The wrapper
        // is created lazily because only console password prompts use it.
        if ( m_jni == null ){
            try {
                // A load failure is only logged. The wrapper is still created and cached, so later
                // calls never try loading the library again.
                System.loadLibrary("setupSDKJNI"); }
            catch (Throwable e) {
                Log.logException("Could not load CNPSDK JNI library.", e); }
            
            m_jni = new setupSDKJNI();
        }

        return m_jni;
    }
    
    public static boolean runningTests()
    {
        // Presence of the automated-tests property switches ttyQueryPassword to an ordinary
        // visible prompt.
        return ( null != System.getProperty( AUTOMATED_TESTS_PROPERTY ) );
    }

    
// PRIVATE STATIC METHODS
    private static boolean tryMasking()
    {
        return System.getProperty("com.sun.directory.wps.trymaskpasswords") != null;
    }

    //best effort at masking console password entry
    protected final String ttyQueryPassword( String messageSuffix )
    {
        // result starts empty. If the echo-off query below throws, an empty string is returned.
        String result = "";

        // The prompt text comes from this panel's name followed by messageSuffix, with the -NT
        // variant tried first on Windows NT.
        final String msg = getLabelString( messageSuffix );
        if( runningTests() )
        {
            // Under automated tests the password is read with the ordinary visible prompt and no
            // native calls, and then trimmed.
            result = TTYDisplay.queryValue( msg, null, null ).trim();
        }
        else if ( SetupLDAPAccessor.isWindows()  )
        {
            // On Windows the prompt is printed here, and the native acceptPassword reads the entry
            // given the label and the wizard state.
            wbResource.TTYShowText( "   " + msg + ":" );
            result = getSetupSDKJNI().acceptPassword( msg, getWizardState() );
        }
        else
        {
            // On other systems echo is switched off around a normal query. Exceptions from the
            // query are caught, so echoOn is still reached and the terminal does not stay silent.
            getSetupSDKJNI().echoOff();
            
            try
            {
                result = TTYDisplay.queryValue( msg, null, null );
            }
            catch( Exception e )
            {
                Log.logException( e );
            }
            
            getSetupSDKJNI().echoOn();
            
            // A newline is printed after echo is restored, so console output resumes on a fresh
            // line.
            wbResource.TTYShowText( "\n" );
        }
        
        // Leading and trailing whitespace is removed on every path, so a password that begins or
        // ends with spaces is returned without them.
        return result.trim();
    }

    
    /** Recursively searches panel for any component beneath and enables or
        disables based on enabled. */
    protected static void setContainerComponentEnablement( boolean enabled,
                                                        Container panel )
    {
        // A null container makes this do nothing, so callers can pass a panel that may not exist.
        if( panel != null )
        {
            Component[] cs = panel.getComponents();

            for( int i = 0; i < cs.length; i++ )
            {
                // Each child is set first, then its descendants. Every Swing JComponent is a
                // Container, so the recursion reaches every descendant, not only nested panels.
                cs[ i ].setEnabled( enabled );

                if( cs[ i ] instanceof Container )
                {
                    setContainerComponentEnablement( enabled,
                                                     (Container) cs[ i ] );
                }
            }
        }
    }

    /*
       Displays a dialog in gui or tty mode, depending mode the wizard was started in,
       with one button, typically "OK".
    */
    protected void oneButton( String title, String message, String buttonText )
    {
        // Uses this panel's tree manager, which decides whether the dialog is shown in the GUI or
        // on the console.
        oneButton( getTreeManager(), title, message, buttonText );
    }


    /*
      Displays a dialog in gui or tty mode, depending mode the wizard was started in,
      with two buttons, typically "yes" and "no".
      Returns the index corresponding to the button clicked; in tty mode a
      result of -1 also presses the back button.
    */
    protected int twoButtons( String title, String message, String firstButtonText, String secondButtonText )
    {
        // Same as the static form with this panel's tree manager. A console result of -1 has
        // already triggered the back button by the time this returns.
        return twoButtons( getTreeManager(), title, message, firstButtonText, secondButtonText );
    }

    /*
       Displays a dialog in gui or tty mode, depending mode the wizard was started in,
       with one button, typically "OK".
    */
    public static void oneButton( WizardTreeManager mgr, String title, String message, String buttonText )
    {
        // The message is wrapped for the current mode before QandA shows it, so callers pass
        // unbroken text.
        message = getWrappedQAndAString( mgr, message );
        QandA.oneButton( mgr, title, message, buttonText);
    }


    /*
      Displays a dialog in gui or tty mode, depending mode the wizard was started in,
      with two buttons, typically "yes" and "no".
      Returns the index corresponding to the button clicked; in tty mode a
      result of -1 also presses the back button.
    */
    public static int twoButtons( WizardTreeManager mgr, String title, String message, String firstButtonText, String secondButtonText )
    {
        message = getWrappedQAndAString( mgr, message );
        // The button index chosen comes back from QandA unchanged.
        final int result = QandA.twoButtons( mgr, title, message, firstButtonText, secondButtonText );
            
        // In console mode, a result of -1 also presses back on the tree manager. GUI results are
        // never treated this way.
        if( ! mgr.hasGUI() && result == -1 )
        {
            mgr.backButtonPressed();
        }

        return result;
    }


    public static String getWrappedQAndAString( WizardTreeManager mgr, String message )
    {
        // Every wrapped message is logged at verbose level before wrapping.
        Log.logVerboseDbg("wrapping -> " + message );
        final String lineBreak = getLineBreakString( mgr );
        // MiscUtils.wrapText receives the 60-column limit and the break string for the mode: <p>
        // when the manager has a GUI, a newline on the console.
        return MiscUtils.wrapText( message, QandA_LINE_LENGTH, lineBreak );
    }

    /**
     * Column limit used for every wrapped dialog message in this class.
     */
    private static final int QandA_LINE_LENGTH = 60;
    private static final String MESSAGE_LINE_BREAK_GUI = "<p>";
    private static final String MESSAGE_LINE_BREAK_CONSOLE = "\n";
    protected static final String getLineBreakString( WizardTreeManager mgr )
    {
        // Used both for wrapping messages and for joining the missing-patch list in
        // checkPatchLevel, so both follow the same mode.
        return mgr.hasGUI() ? MESSAGE_LINE_BREAK_GUI
                            : MESSAGE_LINE_BREAK_CONSOLE;
    }
    
    
    protected Integer consoleInteractionChooseOne( String[] options,
                                                   String prompt,
                                                   boolean allowNone )
    {
        // choice stays null until a valid option is entered. The loop repeats the menu and prompt
        // after each invalid entry.
        Integer choice = null;
        do {
            TTYDisplay.showNewline();
            
            for( int i=0; i< options.length; i++ )
            {
                // Options are shown numbered from 1, so the returned Integer is one more than the
                // array index.
                final String line = ( i + 1 ) + ". " + options[i];
                wbResource.TTYShowText( "\t" + line );
            }
            
            if( allowNone )
            {
                // With allowNone, an extra entry numbered options.length + 1 uses this panel's
                // -none label.
                final String line = ( options.length + 1 ) + ". " + getLabelString("-none");
                wbResource.TTYShowText( "\t" + line );
            }
            
            TTYDisplay.showNewline();
            // The prompt offers 1 as its default, and the answer is trimmed before parsing.
            final String choiceStr = TTYDisplay.queryValue( prompt, "1", null).trim();
            
            // Back is honoured only when the back button is enabled. Otherwise typed back text
            // falls through and is rejected as an invalid choice. Both back and none return null,
            // so callers cannot tell them apart from the result alone.
            if( canGoBack() &&
                hasBackButtonBeenPressed( choiceStr, getTreeManager() ) )
            {
                return null;
            }
            
            
            try
            {
                // Text that is not a whole number is logged and leaves choice null, which the
                // range check below treats as invalid.
                choice = new Integer( choiceStr );
            }
            catch( NumberFormatException e )
            {
                Log.logException( e );
            }
            
            // With 3 options and allowNone, 1 to 4 are accepted. Without allowNone, 1 to 3 are
            // accepted. 0, 5 or text shows the -invalid-choice message with the entered text and
            // prompts again.
            if( ( choice == null )  ||
                ( choice.intValue() < 1 ) ||
                ( allowNone && (choice.intValue() > options.length +1 ) ) ||
                ( !allowNone && (choice.intValue() > options.length) ) )
            {
                //show error message, re-query
                wbResource.TTYShowText( getLabelString("-invalid-choice", new Object[]{choiceStr} ) );
                choice = null;
            }
            else if( allowNone && (choice.intValue() == options.length+1) )
            {
                //none
                choice = null;
                // Picking the extra none entry, for example 4 with 3 options, returns null at
                // once.
                return null;
            }
        } while( choice == null );
        
        // The loop exits only with a valid 1-based option number.
        return choice;
    }
    
    
    protected Integer[] consoleInteractionChooseMany( String[] options,
                                                      String prompt,
                                                      boolean allowNone )
    {
        // choices is reset to null whenever any entry is bad, which makes the loop show the menu
        // again.
        Vector choices = null;
        do {
            TTYDisplay.showNewline();
            
            for( int i=0; i< options.length; i++ )
            {
                final String line = ( i + 1 ) + ". " + options[i];
                wbResource.TTYShowText( "\t" + line );
            }
            
            if( allowNone )
            {
                final String line = ( options.length + 1 ) + ". " + getLabelString("-none");
                wbResource.TTYShowText( "\t" + line );
            }
            
            TTYDisplay.showNewline();
            // The answer is a comma-separated list of option numbers. The default 1 selects the
            // first option.
            final String choicesStr = TTYDisplay.queryValue( prompt, "1", null).trim();
            
            // As in consoleInteractionChooseOne, back and none both return null, and back counts
            // only when the back button is enabled.
            if( canGoBack() &&
                hasBackButtonBeenPressed( choicesStr, getTreeManager() ) )
            {
                return null;
            }
            
            
            // Each comma-separated part is trimmed and checked on its own. For example, 2, 3 with
            // 3 options gives [2, 3].
            final String[] choiceStrs = choicesStr.split( "," );
            choices = new Vector();
            for( int i=0; i<choiceStrs.length; i++ )
            {
                Integer choice = null;
                final String choiceStr = choiceStrs[i].trim();
                try
                {
                    choice = new Integer( choiceStr );
                }
                catch( NumberFormatException e )
                {
                    Log.logException( e );
                }
                
                // One bad entry rejects the whole answer. With 3 options, 1,7 shows the invalid
                // message for 7 and prompts again, keeping nothing from the 1.
                if( ( choice == null )  ||
                    ( choice.intValue() < 1 ) ||
                    ( allowNone && (choice.intValue() > options.length +1 ) ) ||
                    ( !allowNone && (choice.intValue() > options.length) ) )
                {
                    //show error message, re-query
                    wbResource.TTYShowText( getLabelString("-invalid-choice", new Object[]{choiceStr} ) );
                    choices = null;
                    break;
                }
                else if( allowNone && (choice.intValue() == options.length+1) )
                {
                    //none
                    return null;
                }
                
                // Entries keep the order typed, and duplicates are kept, so 2,2 yields two
                // entries.
                choices.add( choice );
            }
        } while( choices == null );
        
        // Only reached after every part passed the checks, so the array holds valid 1-based option
        // numbers.
        return (Integer[]) choices.toArray( new Integer[0] );
    }


    protected boolean checkPatchLevel()
    {
        boolean patchOk = true;
        // The patchcheck bundle is loaded from the classpath. If it is absent, ResourceBundle
        // raises MissingResourceException, which is not caught here.
        final ResourceBundle rb = ResourceBundle.getBundle("patchcheck");
        StructuredProperties properties = new StructuredProperties(rb);
        // Only the 1.1 section of the bundle drives the check, and PatchCheck receives just that
        // section.
        properties = properties.getSection("1.1");
        final PatchCheck pc = new PatchCheck(properties);
        final String [] missingPatches = pc.getMissing();
        // Any missing patch stops the check here, and the mandatory-file check is not run.
        if (missingPatches.length > 0)
        {
            final WizardTreeManager mgr = getTreeManager();
            final String lineBreak = getLineBreakString( mgr );

            final StringBuffer strPatchList = new StringBuffer();
            for (int k = 0; k < missingPatches.length; k++)
            {
                // Each patch name is indented by two spaces, and names are joined with the mode's
                // break string, with none after the last. For patches A and B this gives two
                // spaces, A, a break, two spaces, B.
                strPatchList.append("  "); // Add a little indentation
                strPatchList.append(missingPatches[k]);
                if (k < missingPatches.length-1) {
                    strPatchList.append(lineBreak); } }

            // Picks a GUI or console wording of the message, giving
            // common-error-Gui-missing-patches or common-error-ConsoleInteraction-missing-patches.
            final String baseKeyPrefix = mgr.hasGUI() ? "-Gui" :
                                                  "-ConsoleInteraction";

            // The single dialog argument is the patch list built above, shown through the
            // one-button helper with this panel's tree manager.
            oneButton( getResourceString( "common-error-title", null ),
                 getResourceString( "common-error" + baseKeyPrefix + "-missing-patches",
                                    new String[]
                                    {
                                        strPatchList.toString(),
                                    }
                                    ),
                 getResourceString( "common-button-OK", null ));
            patchOk = false;
        }
        else
        {
            Log.log( "All requisite patches appear to be present." );
            
            // With all patches present, the result comes from the mandatory-file check below.
            patchOk = verifyThatRequiredPatchesAreNotCorrupt();
        }
        return patchOk;
    }

    
    /** @return true if, and only if, no mandatory patched files are missing */
    protected boolean verifyThatRequiredPatchesAreNotCorrupt()
    {
        boolean corrupt = false;
        // The generator is given this panel's path manager, so paths read from paths.txt during
        // setup affect which files are checked.
        final ClasspathGenerator classPathGenerator =
                new ClasspathGenerator( getPathManager() );

        final Collection missingFiles =
                classPathGenerator.getAllMissingMandatoryFiles();

        // Any missing mandatory file is reported once in a single dialog. The files themselves are
        // not listed; the message gets the absolute installer log path as its only argument.
        if( ! missingFiles.isEmpty() )
        {
            oneButton( getResourceString( "common-error-title", null ),
                       getResourceString( "common-error-missing-mandatory-files",
                                          new String[]
                                          {
                                             InstallerLogUtilities.getAbsoluteLogFilePath(),
                                          }
                                          ),
                       getResourceString( "common-button-OK", null ) );

            corrupt = true;
        }

        // Returns true only when the missing-file collection is empty.
        return ! corrupt;
    }


    //Classes added to the runtime resources of every panel.
    public static final String[] ALL_CLASSES_IN_ALL_JARS = {
        "com.sun.directory.wps.accessor.JSSLDAPSocketFactory",
        "com.sun.directory.wps.action.Action",
        "com.sun.directory.wps.action.ActionTransform",
        "com.sun.directory.wps.action.AttributeValues",
        "com.sun.directory.wps.action.AttributeValuesOp",
        "com.sun.directory.wps.action.LocalActionTransform",
        "com.sun.directory.wps.action.SentinelInfo",
        "com.sun.directory.wps.action.UnrecoverableActionTransformException",
        "com.sun.directory.wps.config.Acknowledgement",
        "com.sun.directory.wps.config.Attribute",
        "com.sun.directory.wps.config.ConfigAccessHandler",
        "com.sun.directory.wps.config.ConfigObj",
        "com.sun.directory.wps.config.ConfigParams",
        "com.sun.directory.wps.config.CredentialParams",
        "com.sun.directory.wps.config.FileBasedAccessHandler",
        "com.sun.directory.wps.config.MQParams",
        "com.sun.directory.wps.config.MultiValuedHashtable",
        "com.sun.directory.wps.config.MultiValuedHashtable$MultiValuedContainer",
        "com.sun.directory.wps.config.Parameter",
        "com.sun.directory.wps.config.ParameterChangeListener",
        "com.sun.directory.wps.config.Parameters",
        "com.sun.directory.wps.config.Request",
        "com.sun.directory.wps.config.SuccessfulAcknowledgement",
        "com.sun.directory.wps.config.UniquelyIdentifiable",
        "com.sun.directory.wps.config.UnsuccessfulAcknowledgement",
        "com.sun.directory.wps.config.XMLFileAccessHandler",
        "com.sun.directory.wps.config.centrallogger.CentralLoggerManagerInitParams",
        "com.sun.directory.wps.config.centrallogger.CentralLoggerParams",
        "com.sun.directory.wps.config.centrallogger.CentralLoggerParamsRequest",
        "com.sun.directory.wps.config.centrallogger.DailyFileHandlerParams",
        "com.sun.directory.wps.config.centrallogger.FormatterParams",
        "com.sun.directory.wps.config.centrallogger.HandlerParams",
        "com.sun.directory.wps.config.centrallogger.LoggerInitParams",
        "com.sun.directory.wps.config.centrallogger.SyslogHandlerParams",
        "com.sun.directory.wps.config.centrallogger.TopicLoggerParams",
        "com.sun.directory.wps.config.connector.AccessorConfigObj",
        "com.sun.directory.wps.config.connector.AdapterConfigObj",
        "com.sun.directory.wps.config.connector.AdapterStatus",
        "com.sun.directory.wps.config.connector.AttributeDescription",
        "com.sun.directory.wps.config.connector.AttributeList",
        "com.sun.directory.wps.config.connector.AttributeValueDescription",
        "com.sun.directory.wps.config.connector.AttributeValueList",
        "com.sun.directory.wps.config.connector.AttributeValues",
        "com.sun.directory.wps.config.connector.ConnectorAcknowledgement",
        "com.sun.directory.wps.config.connector.ConnectorConfigObj",
        "com.sun.directory.wps.config.connector.ConnectorParams",
        "com.sun.directory.wps.config.connector.ConnectorStatus",
        "com.sun.directory.wps.config.connector.ControllerConfigObj",
        "com.sun.directory.wps.config.connector.CreationAttributes",
        "com.sun.directory.wps.config.connector.DefaultAttributeValues",
        "com.sun.directory.wps.config.connector.DefaultLinkingAttributeValues",
        "com.sun.directory.wps.config.connector.DestinationRefreshConfigObj",
        "com.sun.directory.wps.config.connector.ExtendedLDAPSimpleObjectFilterParams",
        "com.sun.directory.wps.config.connector.MetaAttributes",
        "com.sun.directory.wps.config.connector.MustHaveAttributes",
        "com.sun.directory.wps.config.connector.RequiredLinkingAttributes",
        "com.sun.directory.wps.config.connector.SignificantAttributes",
        "com.sun.directory.wps.config.connector.SimpleObjectFilterParams",
        "com.sun.directory.wps.config.connector.SourceRefreshOperation",
        "com.sun.directory.wps.config.connector.Status",
        "com.sun.directory.wps.config.connector.SubcomponentConfigObj",
        "com.sun.directory.wps.config.connector.accessor.AccessorInitParams",
        "com.sun.directory.wps.config.connector.accessor.AccessorParams",
        "com.sun.directory.wps.config.connector.accessor.AccessorStatus",
        "com.sun.directory.wps.config.connector.accessor.SAINTServerInitParams",
        "com.sun.directory.wps.config.connector.accessor.SAINTServerParams",
        "com.sun.directory.wps.config.connector.accessor.SubComponentParams",
        "com.sun.directory.wps.config.connector.accessor.SubComponentPersistentParams",
        "com.sun.directory.wps.config.connector.accessor.SubcomponentStatus",
        "com.sun.directory.wps.config.connector.accessor.SyntheticAttributeDescription",
        "com.sun.directory.wps.config.connector.accessor.SyntheticAttributeList",
        "com.sun.directory.wps.config.connector.accessor.ad.ADAccessorInitParams",
        "com.sun.directory.wps.config.connector.accessor.ad.ADAccessorParams",
        "com.sun.directory.wps.config.connector.accessor.ds.DSAccessorInitParams",
        "com.sun.directory.wps.config.connector.accessor.ds.DSAccessorParams",
        "com.sun.directory.wps.config.connector.accessor.ds.DSPluginConfigObj",
        "com.sun.directory.wps.config.connector.accessor.ds.DSPluginParams",
        "com.sun.directory.wps.config.connector.accessor.ds.DSPluginPersistentParams",
        "com.sun.directory.wps.config.connector.accessor.ds.LDAPDirectoryServerInfo",
        "com.sun.directory.wps.config.connector.accessor.ldap.LDAPAccessorInitParams",
        "com.sun.directory.wps.config.connector.accessor.ldap.LDAPAccessorParams",
        "com.sun.directory.wps.config.connector.accessor.nt.NTAccessorInitParams",
        "com.sun.directory.wps.config.connector.accessor.nt.NTAccessorParams",
        "com.sun.directory.wps.config.connector.accessor.nt.NTChangeDetectorConfigObj",
        "com.sun.directory.wps.config.connector.accessor.nt.NTChangeDetectorParams",
        "com.sun.directory.wps.config.connector.accessor.nt.NTChangeDetectorPersistentParams",
        "com.sun.directory.wps.config.connector.accessor.pf.PasswordFilterConfigObj",
        "com.sun.directory.wps.config.connector.accessor.pf.PasswordFilterParams",
        "com.sun.directory.wps.config.connector.accessor.pf.PasswordFilterPersistentParams",
        "com.sun.directory.wps.config.connector.agent.AdapterParamsRequest",
        "com.sun.directory.wps.config.connector.agent.AgentBootParams",
        "com.sun.directory.wps.config.connector.agent.AgentBootRequest",
        "com.sun.directory.wps.config.connector.agent.AgentInitParams",
        "com.sun.directory.wps.config.connector.agent.AgentMQParams",
        "com.sun.directory.wps.config.connector.agent.AgentParams",
        "com.sun.directory.wps.config.connector.agent.AgentRequest",
        "com.sun.directory.wps.config.connector.agent.AgentStatus",
        "com.sun.directory.wps.config.connector.agent.AttributeNameMap",
        "com.sun.directory.wps.config.connector.agent.AttributeNameMapPair",
        "com.sun.directory.wps.config.connector.agent.ConnectorParamsAcknowledgement",
        "com.sun.directory.wps.config.connector.agent.ConnectorParamsRequest",
        "com.sun.directory.wps.config.connector.agent.ResetAcknowledgement",
        "com.sun.directory.wps.config.connector.agent.TopicParams",
        "com.sun.directory.wps.config.connector.controller.AdapterParams",
        "com.sun.directory.wps.config.connector.controller.ControllerInitParams",
        "com.sun.directory.wps.config.connector.controller.ControllerParams",
        "com.sun.directory.wps.config.connector.controller.ControllerStatus",
        "com.sun.directory.wps.config.connector.controller.DestinationLinkingParams",
        "com.sun.directory.wps.config.connector.controller.DestinationRefreshParams",
        "com.sun.directory.wps.config.connector.controller.DestinationRefreshStatus",
        "com.sun.directory.wps.config.connector.controller.LinkMatchingCriteria",
        "com.sun.directory.wps.config.connector.controller.RefreshIdentifiable",
        "com.sun.directory.wps.config.connector.controller.RefreshParams",
        "com.sun.directory.wps.config.connector.controller.RefreshParamsAcknowledgement",
        "com.sun.directory.wps.config.connector.controller.RefreshSentinelInfo",
        "com.sun.directory.wps.config.connector.controller.RefreshStatus",
        "com.sun.directory.wps.config.connector.controller.SULLinkMatchingCriteria",
        "com.sun.directory.wps.config.connector.controller.SourceLinkingOperationParams",
        "com.sun.directory.wps.config.connector.controller.SourceRefreshOperationParams",
        "com.sun.directory.wps.config.connector.controller.SourceRefreshStatus",
        "com.sun.directory.wps.config.logging.LoggerParams",
        "com.sun.directory.wps.config.logging.LoggingConfigObj",
        "com.sun.directory.wps.config.logging.LoggingParams",
        "com.sun.directory.wps.config.logging.LoggingPersistentParams",
        "com.sun.directory.wps.config.manager.ConnectorStateChangeMessage",
        "com.sun.directory.wps.config.manager.ManagerMessageToAdapter",
        "com.sun.directory.wps.config.manager.ManagerMessageToConnector",
        "com.sun.directory.wps.config.manager.ManagerRequestToConnector",
        "com.sun.directory.wps.config.manager.Request",
        "com.sun.directory.wps.config.manager.ResetRequest",
        "com.sun.directory.wps.config.manager.Response",
        "com.sun.directory.wps.config.manager.StartAdapterMessage",
        "com.sun.directory.wps.config.manager.StartStopAdapterMessage",
        "com.sun.directory.wps.config.manager.StatusRequest",
        "com.sun.directory.wps.config.manager.StopAdapterMessage",
        "com.sun.directory.wps.config.manager.SystemManagerBootParams",
        "com.sun.directory.wps.config.manager.SystemManagerInitParams",
        "com.sun.directory.wps.config.mq.BasicMQParams",
        "com.sun.directory.wps.config.syncscope.And",
        "com.sun.directory.wps.config.syncscope.AttributeValueCondition",
        "com.sun.directory.wps.config.syncscope.Condition",
        "com.sun.directory.wps.config.syncscope.Equals",
        "com.sun.directory.wps.config.syncscope.Log",
        "com.sun.directory.wps.config.syncscope.MultipleCondition",
        "com.sun.directory.wps.config.syncscope.Not",
        "com.sun.directory.wps.config.syncscope.Or",
        "com.sun.directory.wps.config.syncscope.Presence",
        "com.sun.directory.wps.config.syncscope.Substring",
        "com.sun.directory.wps.config.syncscope.SyncScope",
        "com.sun.directory.wps.config.syncscope.SyncScope$AttributeName",
        "com.sun.directory.wps.config.syncscope.SyncScopeList",
        "com.sun.directory.wps.config.syncscope.SyncScopeTreeFilter",
        "com.sun.directory.wps.config.syncscope.SyncScopeTreeFilterRef",
        "com.sun.directory.wps.error.ErrorID",
        "com.sun.directory.wps.error.ErrorID$1",
        "com.sun.directory.wps.error.ErrorID$IDFieldComparator",
        "com.sun.directory.wps.error.WPSyncException",
        "com.sun.directory.wps.flags.Flags",
        "com.sun.directory.wps.logging.DailyFileHandler",
        "com.sun.directory.wps.logging.DailyFileHandler$CannotRenameLogException",
        "com.sun.directory.wps.logging.Enum",
        "com.sun.directory.wps.logging.Formatter",
        "com.sun.directory.wps.logging.ForwardingHandler",
        "com.sun.directory.wps.logging.Handler",
        "com.sun.directory.wps.logging.Identifiable",
        "com.sun.directory.wps.logging.LogConfig",
        "com.sun.directory.wps.logging.LogConfig$1",
        "com.sun.directory.wps.logging.LogConfig$DevNullOutputStream",
        "com.sun.directory.wps.logging.LogMessageWriter",
        "com.sun.directory.wps.logging.LogMessageWriterHandler",
        "com.sun.directory.wps.logging.LogMsgs",
        "com.sun.directory.wps.logging.LogRecord",
        "com.sun.directory.wps.logging.Logger",
        "com.sun.directory.wps.logging.LoggerName",
        "com.sun.directory.wps.logging.LoggingCoordinator",
        "com.sun.directory.wps.logging.Printer",
        "com.sun.directory.wps.logging.RemoteHandler",
        "com.sun.directory.wps.logging.syslog.Facility",
        "com.sun.directory.wps.logging.syslog.Message",
        "com.sun.directory.wps.logging.syslog.Severity",
        "com.sun.directory.wps.logging.syslog.SeverityLevelMapper",
        "com.sun.directory.wps.logging.syslog.SyslogHandler",
        "com.sun.directory.wps.mq.ConnectorState",
        "com.sun.directory.wps.mq.Log",
        "com.sun.directory.wps.mq.MQClient",
        "com.sun.directory.wps.mq.MQClient$PingMQTask",
        "com.sun.directory.wps.mq.MQClientException",
        "com.sun.directory.wps.mq.MQClientFactory",
        "com.sun.directory.wps.mq.MQConnectTask",
        "com.sun.directory.wps.mq.MQConnection",
        "com.sun.directory.wps.mq.MQExceptionListenerTask",
        "com.sun.directory.wps.mq.MQListenerBridge",
        "com.sun.directory.wps.mq.MQListenerTask",
        "com.sun.directory.wps.mq.MQParamsCache",
        "com.sun.directory.wps.mq.MsgListenerDecrypterEnqueuer",
        "com.sun.directory.wps.mq.MsgListenerEnqueuer",
        "com.sun.directory.wps.mq.ObjectListener",
        "com.sun.directory.wps.registry.Log",
        "com.sun.directory.wps.registry.enum.DirectorySourceType",
        "com.sun.directory.wps.registry.enum.EnumTransformer",
        "com.sun.directory.wps.registry.enum.LoggerLevel",
        "com.sun.directory.wps.registry.enum.LoggingSelection",
        "com.sun.directory.wps.registry.enum.ReplicationType",
        "com.sun.directory.wps.registry.enum.StatusState",
        "com.sun.directory.wps.registry.enum.SubcomponentType",
        "com.sun.directory.wps.registry.enum.SyslogLocalUseFacility",
        "com.sun.directory.wps.registry.enum.TransformableEnumSyntax",
        "com.sun.directory.wps.registry.enum.WindowsNtAttribute",
        "com.sun.directory.wps.registry.error.CannotReconnectException",
        "com.sun.directory.wps.registry.error.ConcurrentWriteException",
        "com.sun.directory.wps.registry.error.CouldNotWriteChangedPasswordException",
        "com.sun.directory.wps.registry.error.InvalidDeploymentPasswordException",
        "com.sun.directory.wps.registry.error.OperationNotSupportedException",
        "com.sun.directory.wps.registry.error.WPSyncConfigurationException",
        "com.sun.directory.wps.registry.ldapfilter.EscapedStringConverter",
        "com.sun.directory.wps.registry.ldapfilter.FilterParser",
        "com.sun.directory.wps.registry.ldapfilter.FilterParserException",
        "com.sun.directory.wps.registry.ldapfilter.LDAPFilter",
        "com.sun.directory.wps.registry.messages.Acknowledgement",
        "com.sun.directory.wps.registry.messages.CancelConsoleRequestMessage",
        "com.sun.directory.wps.registry.messages.CancelUserRefreshIteration",
        "com.sun.directory.wps.registry.messages.ConsoleConnectorRequestMessageToManager",
        "com.sun.directory.wps.registry.messages.ConsoleConnectorRequestResult",
        "com.sun.directory.wps.registry.messages.ConsoleManagerCommunicationObject",
        "com.sun.directory.wps.registry.messages.ConsoleMessageToManager",
        "com.sun.directory.wps.registry.messages.ConsoleRequestMessageToManager",
        "com.sun.directory.wps.registry.messages.ConsoleRequestResult",
        "com.sun.directory.wps.registry.messages.ConsoleRequestToManagerCompleted",
        "com.sun.directory.wps.registry.messages.ConsoleRequestToManagerListener",
        "com.sun.directory.wps.registry.messages.ConsoleRequestToManagerProgress",
        "com.sun.directory.wps.registry.messages.ManagerMessageToConsole",
        "com.sun.directory.wps.registry.messages.Message",
        "com.sun.directory.wps.registry.messages.MigrateToNewCentralLoggerConfig",
        "com.sun.directory.wps.registry.messages.MigrateToNewConnectorConfig",
        "com.sun.directory.wps.registry.messages.MigrateToNewConnectorLoggerConfig",
        "com.sun.directory.wps.registry.messages.RefreshAttributeDescription",
        "com.sun.directory.wps.registry.messages.RefreshAttributeMap",
        "com.sun.directory.wps.registry.messages.SULUserRefreshOperation",
        "com.sun.directory.wps.registry.messages.SULUserRefreshOperationList",
        "com.sun.directory.wps.registry.messages.StartSynchronization",
        "com.sun.directory.wps.registry.messages.StartUserRefreshIteration",
        "com.sun.directory.wps.registry.messages.StopSynchronization",
        "com.sun.directory.wps.registry.messages.SystemManagerStatus",
        "com.sun.directory.wps.registry.messages.UserMatchingCriteria",
        "com.sun.directory.wps.registry.messages.UserRefreshIterationRequestMessage",
        "com.sun.directory.wps.registry.messages.UserRefreshProgress",
        "com.sun.directory.wps.registry.messages.UserRefreshRequestResult",
        "com.sun.directory.wps.registry.messages.UserRefreshResult",
        "com.sun.directory.wps.registry.model.AccountLockoutParamBean",
        "com.sun.directory.wps.registry.model.ActiveConfigurationBean",
        "com.sun.directory.wps.registry.model.ActiveDirectoryGlobalsBean",
        "com.sun.directory.wps.registry.model.ActiveDirectorySourceBean",
        "com.sun.directory.wps.registry.model.AdapterBean",
        "com.sun.directory.wps.registry.model.AttributeDescriptionBean",
        "com.sun.directory.wps.registry.model.AttributeDescriptionBean$1",
        "com.sun.directory.wps.registry.model.AttributeDescriptionBean$CISStringComparator",
        "com.sun.directory.wps.registry.model.AttributeMapBean",
        "com.sun.directory.wps.registry.model.BasicCROMBeanVisitor",
        "com.sun.directory.wps.registry.model.BasicHostBean",
        "com.sun.directory.wps.registry.model.CROMBean",
        "com.sun.directory.wps.registry.model.CROMBean$1",
        "com.sun.directory.wps.registry.model.CROMBean$2",
        "com.sun.directory.wps.registry.model.CROMBean$3",
        "com.sun.directory.wps.registry.model.CROMBean$4",
        "com.sun.directory.wps.registry.model.CROMBean$FieldFilter",
        "com.sun.directory.wps.registry.model.CROMBeanEvent",
        "com.sun.directory.wps.registry.model.CROMBeanFactory",
        "com.sun.directory.wps.registry.model.CROMBeanListenerAdaptor",
        "com.sun.directory.wps.registry.model.CROMBeanVisitor",
        "com.sun.directory.wps.registry.model.CentralLoggerConfigurationBean",
        "com.sun.directory.wps.registry.model.ConnectorBean",
        "com.sun.directory.wps.registry.model.ConsoleConfigurationBean",
        "com.sun.directory.wps.registry.model.CredentialedSysCmpConfigBean",
        "com.sun.directory.wps.registry.model.CredentialsBean",
        "com.sun.directory.wps.registry.model.DirectoryGlobalsBean",
        "com.sun.directory.wps.registry.model.DirectorySourceBean",
        "com.sun.directory.wps.registry.model.GroupSynchronizationBean",
        "com.sun.directory.wps.registry.model.ICROMBeanListener",
        "com.sun.directory.wps.registry.model.IdentifiableCROMBean",
        "com.sun.directory.wps.registry.model.LDAPDirectorySourceBean",
        "com.sun.directory.wps.registry.model.LoggerConfigurationBean",
        "com.sun.directory.wps.registry.model.MQBrokerConfigurationBean",
        "com.sun.directory.wps.registry.model.MQTopicBean",
        "com.sun.directory.wps.registry.model.NTDirectoryGlobalsBean",
        "com.sun.directory.wps.registry.model.NTDirectorySourceBean",
        "com.sun.directory.wps.registry.model.SAINTCredentialsBean",
        "com.sun.directory.wps.registry.model.SSLCertificateListBean",
        "com.sun.directory.wps.registry.model.StatusBean",
        "com.sun.directory.wps.registry.model.SunDirectoryGlobalsBean",
        "com.sun.directory.wps.registry.model.SunDirectorySourceBean",
        "com.sun.directory.wps.registry.model.SyncScopeDefinitionSetBean",
        "com.sun.directory.wps.registry.model.SynchronizationHostBean",
        "com.sun.directory.wps.registry.model.SynchronizationUserListBean",
        "com.sun.directory.wps.registry.model.SysCmpConfigBean",
        "com.sun.directory.wps.registry.model.SystemManagerConfigurationBean",
        "com.sun.directory.wps.registry.model.TopologyHostBean",
        "com.sun.directory.wps.registry.model.WindowsDirectoryGlobalsBean",
        "com.sun.directory.wps.registry.model.dao.ActiveConfigurationBeanWriter",
        "com.sun.directory.wps.registry.model.dao.ActiveConfigurationBeanWriter$1",
        "com.sun.directory.wps.registry.model.dao.BeanEntryMapper",
        "com.sun.directory.wps.registry.model.dao.BeanEntryMapper$1",
        "com.sun.directory.wps.registry.model.dao.BeanEntryMapper$WritePolicy",
        "com.sun.directory.wps.registry.model.dao.CentralLoggerConfigurationBeanManager",
        "com.sun.directory.wps.registry.model.dao.ConfigurationBeanWriter",
        "com.sun.directory.wps.registry.model.dao.ConfigurationRegistryDAO",
        "com.sun.directory.wps.registry.model.dao.ConfigurationRegistryDAO$PropertyEncryptor",
        "com.sun.directory.wps.registry.model.dao.ConfigurationRegistryDAOSingleton",
        "com.sun.directory.wps.registry.model.dao.ConsoleConfigurationBeanManager",
        "com.sun.directory.wps.registry.model.dao.EncodedPropertiesGatherer",
        "com.sun.directory.wps.registry.model.dao.EncodedPropertiesGatherer$ApplyList",
        "com.sun.directory.wps.registry.model.dao.EncodedPropertiesGatherer$PropertyTuple",
        "com.sun.directory.wps.registry.model.dao.LDAPConfigurationRegistryDAO",
        "com.sun.directory.wps.registry.model.dao.LDAPConfigurationRegistryDAO$1",
        "com.sun.directory.wps.registry.model.dao.LDAPConfigurationRegistryDAO$ActiveConfigurationBeanManager",
        "com.sun.directory.wps.registry.model.dao.LDAPConfigurationRegistryDAO$DPKeyPropertyEncryptor",
        "com.sun.directory.wps.registry.model.dao.LDAPConfigurationRegistryDAO$NoDecodeEncrypterWrapper",
        "com.sun.directory.wps.registry.model.dao.LDAPConfigurationRegistryDAO$OpenParameters",
        "com.sun.directory.wps.registry.model.dao.LDAPOverSSLSocketFactory",
        "com.sun.directory.wps.registry.model.dao.LDAPOverSSLSocketFactory$1",
        "com.sun.directory.wps.registry.model.dao.LDAPOverSSLSocketFactory$CertDBPathComponents",
        "com.sun.directory.wps.registry.model.dao.LDAPOverSSLSocketFactory$SimpleSSLCertificateCallback",
        "com.sun.directory.wps.registry.model.dao.MapperFactory",
        "com.sun.directory.wps.registry.model.dao.ReflectiveMapper",
        "com.sun.directory.wps.registry.model.dao.ReflectiveMapper$1",
        "com.sun.directory.wps.registry.model.dao.ReflectiveMapper$2",
        "com.sun.directory.wps.registry.model.dao.ReflectiveMapper$3",
        "com.sun.directory.wps.registry.model.dao.ReflectiveMapper$4",
        "com.sun.directory.wps.registry.model.dao.ReflectiveMapper$FieldMapper",
        "com.sun.directory.wps.registry.model.dao.ReflectiveMapper$LinkMapper",
        "com.sun.directory.wps.registry.model.dao.ReflectiveMapper$Transformer",
        "com.sun.directory.wps.registry.model.dao.SSLCertificateListBeanManager",
        "com.sun.directory.wps.registry.model.dao.SystemComponentConfigurationBeanManager",
        "com.sun.directory.wps.registry.model.dao.SystemManagerConfigurationBeanManager",
        "com.sun.directory.wps.registry.model.dao.Utilities",
        "com.sun.directory.wps.registry.model.dao.mapper.AccountLockoutParamMapper",
        "com.sun.directory.wps.registry.model.dao.mapper.ActiveConfigurationMapper",
        "com.sun.directory.wps.registry.model.dao.mapper.ActiveDirectoryGlobalsMapper",
        "com.sun.directory.wps.registry.model.dao.mapper.ActiveDirectorySourceMapper",
        "com.sun.directory.wps.registry.model.dao.mapper.AdapterMapper",
        "com.sun.directory.wps.registry.model.dao.mapper.AttributeDescriptionMapper",
        "com.sun.directory.wps.registry.model.dao.mapper.AttributeMapMapper",
        "com.sun.directory.wps.registry.model.dao.mapper.BasicHostMapper",
        "com.sun.directory.wps.registry.model.dao.mapper.CROMMapper",
        "com.sun.directory.wps.registry.model.dao.mapper.CentralLoggerConfigurationMapper",
        "com.sun.directory.wps.registry.model.dao.mapper.ConnectorMapper",
        "com.sun.directory.wps.registry.model.dao.mapper.ConsoleConfigurationMapper",
        "com.sun.directory.wps.registry.model.dao.mapper.CredentialedSysCmpConfigMapper",
        "com.sun.directory.wps.registry.model.dao.mapper.CredentialsMapper",
        "com.sun.directory.wps.registry.model.dao.mapper.DirectoryGlobalsMapper",
        "com.sun.directory.wps.registry.model.dao.mapper.DirectorySourceMapper",
        "com.sun.directory.wps.registry.model.dao.mapper.GroupSynchronizationMapper",
        "com.sun.directory.wps.registry.model.dao.mapper.IdentifiableCROMMapper",
        "com.sun.directory.wps.registry.model.dao.mapper.LDAPDirectorySourceMapper",
        "com.sun.directory.wps.registry.model.dao.mapper.LoggerConfigurationMapper",
        "com.sun.directory.wps.registry.model.dao.mapper.MQBrokerConfigurationMapper",
        "com.sun.directory.wps.registry.model.dao.mapper.MQTopicMapper",
        "com.sun.directory.wps.registry.model.dao.mapper.NTDirectoryGlobalsMapper",
        "com.sun.directory.wps.registry.model.dao.mapper.NTDirectorySourceMapper",
        "com.sun.directory.wps.registry.model.dao.mapper.SAINTCredentialsMapper",
        "com.sun.directory.wps.registry.model.dao.mapper.SSLCertificateListMapper",
        "com.sun.directory.wps.registry.model.dao.mapper.StatusMapper",
        "com.sun.directory.wps.registry.model.dao.mapper.SunDirectoryGlobalsMapper",
        "com.sun.directory.wps.registry.model.dao.mapper.SunDirectorySourceMapper",
        "com.sun.directory.wps.registry.model.dao.mapper.SyncScopeDefinitionSetMapper",
        "com.sun.directory.wps.registry.model.dao.mapper.SynchronizationHostMapper",
        "com.sun.directory.wps.registry.model.dao.mapper.SynchronizationUserListMapper",
        "com.sun.directory.wps.registry.model.dao.mapper.SysCmpConfigMapper",
        "com.sun.directory.wps.registry.model.dao.mapper.SystemManagerConfigurationMapper",
        "com.sun.directory.wps.registry.model.dao.mapper.TopologyHostMapper",
        "com.sun.directory.wps.registry.model.dao.mapper.WindowsDirectoryGlobalsMapper",
        "com.sun.directory.wps.registry.util.AttributeValueBean",
        "com.sun.directory.wps.registry.util.BasicLinkedObject",
        "com.sun.directory.wps.registry.util.BasicRegistryFacade",
        "com.sun.directory.wps.registry.util.BasicSystemRegistryFacade",
        "com.sun.directory.wps.registry.util.CROMBeanPrinter",
        "com.sun.directory.wps.registry.util.CROMBeanXMLPrinter",
        "com.sun.directory.wps.registry.util.CROMBeanXMLPrinter$1",
        "com.sun.directory.wps.registry.util.ConnectorInstallationInfo",
        "com.sun.directory.wps.registry.util.IPlanetKeyValueUtil",
        "com.sun.directory.wps.registry.util.IndentedStringBuffer",
        "com.sun.directory.wps.registry.util.InstallationStep",
        "com.sun.directory.wps.registry.util.InvalidDeploymentPasswordRFE",
        "com.sun.directory.wps.registry.util.LinkedObject",
        "com.sun.directory.wps.registry.util.LinkedObjectManager",
        "com.sun.directory.wps.registry.util.LinkedObjectManager$IdentityHashSet",
        "com.sun.directory.wps.registry.util.MakerUtil",
        "com.sun.directory.wps.registry.util.MakerUtil$1",
        "com.sun.directory.wps.registry.util.MakerUtil$AttributeInfo",
        "com.sun.directory.wps.registry.util.MapperFactoryMaker",
        "com.sun.directory.wps.registry.util.MapperFactoryMaker$1",
        "com.sun.directory.wps.registry.util.MapperMaker",
        "com.sun.directory.wps.registry.util.MapperMaker$1",
        "com.sun.directory.wps.registry.util.RegistryFacadeException",
        "com.sun.directory.wps.registry.util.SchemaHelper",
        "com.sun.directory.wps.registry.util.SchemaMaker",
        "com.sun.directory.wps.registry.util.SchemaMaker$1",
        "com.sun.directory.wps.registry.util.SunDirectorySourceManager",
        "com.sun.directory.wps.registry.util.SunDirectorySourceUtil",
        "com.sun.directory.wps.registry.util.XMLInvisibleBean",
        "com.sun.directory.wps.registry.util.XMLTransitionBean",
        "com.sun.directory.wps.setup.util.DSPluginConfiguration",
        "com.sun.directory.wps.saint.AccessorASIF",
        "com.sun.directory.wps.saint.AccessorSaintConnection",
        "com.sun.directory.wps.saint.AccessorSaintConnection$1",
        "com.sun.directory.wps.saint.AccessorSaintConnection$InputObjectsHandler",
        "com.sun.directory.wps.saint.AccessorSaintConnection$LogHandler",
        "com.sun.directory.wps.saint.AccessorSaintConnection$StatusHandler",
        "com.sun.directory.wps.saint.AuthRequestMessage",
        "com.sun.directory.wps.saint.AuthResponse",
        "com.sun.directory.wps.saint.BasicSaintRPC",
        "com.sun.directory.wps.saint.BasicSaintRPC$1",
        "com.sun.directory.wps.saint.BasicSaintRPC$DefaultExceptionHandler",
        "com.sun.directory.wps.saint.BasicSaintRPC$ReplyMessageHandler",
        "com.sun.directory.wps.saint.ConfigMessage",
        "com.sun.directory.wps.saint.ControlMessage",
        "com.sun.directory.wps.saint.DigestAuthenticator",
        "com.sun.directory.wps.saint.ExceptionHandler",
        "com.sun.directory.wps.saint.GetObjectsMessage",
        "com.sun.directory.wps.saint.GetObjectsSyncMessage",
        "com.sun.directory.wps.saint.GetStatusMessage",
        "com.sun.directory.wps.saint.InitializeMessage",
        "com.sun.directory.wps.saint.InputObject",
        "com.sun.directory.wps.saint.InputObjectList",
        "com.sun.directory.wps.saint.InputObjectsMessage",
        "com.sun.directory.wps.saint.Log",
        "com.sun.directory.wps.saint.LogMessage",
        "com.sun.directory.wps.saint.MD5",
        "com.sun.directory.wps.saint.ObjectRequest",
        "com.sun.directory.wps.saint.ObjectRequestFilter",
        "com.sun.directory.wps.saint.ParametersConstants",
        "com.sun.directory.wps.saint.RPCMessage",
        "com.sun.directory.wps.saint.RPCMessageHandler",
        "com.sun.directory.wps.saint.ReplyMessage",
        "com.sun.directory.wps.saint.ReplyRPCMessage",
        "com.sun.directory.wps.saint.SAINTException",
        "com.sun.directory.wps.saint.SaintASIF",
        "com.sun.directory.wps.saint.SaintConnectionManager",
        "com.sun.directory.wps.saint.SaintConnectionManager$HandshakeListener",
        "com.sun.directory.wps.saint.SaintConnectionManager$SocketTask",
        "com.sun.directory.wps.saint.SaintError",
        "com.sun.directory.wps.saint.SaintMsg",
        "com.sun.directory.wps.saint.SaintObject",
        "com.sun.directory.wps.saint.SaintParamObject",
        "com.sun.directory.wps.saint.SaintRPC",
        "com.sun.directory.wps.saint.SaintSCSIF",
        "com.sun.directory.wps.saint.SaintServer",
        "com.sun.directory.wps.saint.ServerSocketSaintException",
        "com.sun.directory.wps.saint.ShutdownMessage",
        "com.sun.directory.wps.saint.StartMessage",
        "com.sun.directory.wps.saint.StatusMessage",
        "com.sun.directory.wps.saint.StatusObject",
        "com.sun.directory.wps.saint.StopMessage",
        "com.sun.directory.wps.saint.StreamXMLHandler",
        "com.sun.directory.wps.saint.StreamXMLHandler$SaintSAXHandler",
        "com.sun.directory.wps.saint.SubComponentInfo",
        "com.sun.directory.wps.saint.SubComponentPersistentParamsFacade",
        "com.sun.directory.wps.saint.SubcomponentSCSIF",
        "com.sun.directory.wps.saint.SubcomponentSaintConnection",
        "com.sun.directory.wps.saint.SubcomponentSaintConnection$AuthHandler",
        "com.sun.directory.wps.saint.SubcomponentSaintConnection$ConfigureHandler",
        "com.sun.directory.wps.saint.SubcomponentSaintConnection$GetObjectsHandler",
        "com.sun.directory.wps.saint.SubcomponentSaintConnection$GetObjectsSyncHandler",
        "com.sun.directory.wps.saint.SubcomponentSaintConnection$GetStatusHandler",
        "com.sun.directory.wps.saint.SubcomponentSaintConnection$InitHandler",
        "com.sun.directory.wps.saint.SubcomponentSaintConnection$ShutdownHandler",
        "com.sun.directory.wps.saint.SubcomponentSaintConnection$StartHandler",
        "com.sun.directory.wps.saint.SubcomponentSaintConnection$StopHandler",
        "com.sun.directory.wps.setup.AdminInstallComponent",
        "com.sun.directory.wps.setup.WPSInstallAdminInfoPanel",
        "com.sun.directory.wps.setup.WPSInstallCDSTasks",
        "com.sun.directory.wps.setup.StreamPrinter",
        "com.sun.directory.wps.setup.BrowseButtonListener",
        "com.sun.directory.wps.setup.ComponentSelectionPanel",
        "com.sun.directory.wps.setup.ComponentSelectionPanel$1",
        "com.sun.directory.wps.setup.ComponentSelectionPanel$RadioButtonEditor$1",
        "com.sun.directory.wps.setup.ComponentSelectionPanel$CheckBoxRenderer",
        "com.sun.directory.wps.setup.ComponentSelectionPanel$ComponentRenderer",
        "com.sun.directory.wps.setup.ComponentSelectionPanel$ComponentTableModel",
        "com.sun.directory.wps.setup.ComponentSelectionPanel$RadioButtonEditor",
        "com.sun.directory.wps.setup.ComponentSelectionPanel$RadioButtonRenderer",
        "com.sun.directory.wps.setup.ConfigFileGenerator",
        "com.sun.directory.wps.setup.ConfigurationDirectoryInfoPanel",
        "com.sun.directory.wps.setup.ConfigurationDirectoryInfoPanel$1",
        "com.sun.directory.wps.setup.ConfigurationDirectoryInfoPanel$2",
        "com.sun.directory.wps.setup.CopyHelpfiles",
        "com.sun.directory.wps.setup.CoreInstallComponent",
        "com.sun.directory.wps.setup.CreateCertificate",
        "com.sun.directory.wps.setup.Deltree",
        "com.sun.directory.wps.setup.DsPluginInstallComponent",
        "com.sun.directory.wps.setup.GenerateCLIFiles",
        "com.sun.directory.wps.setup.GridBagUtil", 
        "com.sun.directory.wps.setup.IdSyncInstallComponentListener",
        "com.sun.directory.wps.setup.IdSyncInstallException",
        "com.sun.directory.wps.setup.IdSyncInstallPanel",
        "com.sun.directory.wps.setup.IdSyncInstallPanelBase",
        "com.sun.directory.wps.setup.IdSyncState",
        "com.sun.directory.wps.setup.IdSyncStateAdapter",
        "com.sun.directory.wps.setup.IdSyncUninstallProgressPanel",
        "com.sun.directory.wps.setup.IdSyncUninstallVerifyPanel",
        "com.sun.directory.wps.setup.InstallComponent",
        "com.sun.directory.wps.setup.InstallSummaryPanel",
        "com.sun.directory.wps.setup.LineTruncator",
        "com.sun.directory.wps.setup.Log",
        "com.sun.directory.wps.setup.NtInstallComponent",
        "com.sun.directory.wps.setup.SetupLDAPAccessor",
        "com.sun.directory.wps.setup.SetupLogger",
        "com.sun.directory.wps.setup.SetupLogger$WriteLogEntryListener",
        "com.sun.directory.wps.setup.SharedPackageListener",
        "com.sun.directory.wps.setup.StartConsolePanel",
        "com.sun.directory.wps.setup.StockSdkPanelListener",
        "com.sun.directory.wps.setup.StockSdkPanelListener$1",
        "com.sun.directory.wps.setup.SummaryMessage",
        "com.sun.directory.wps.setup.SupplyConfigurationPasswordPanel",
        "com.sun.directory.wps.setup.ToDoPanel",
        "com.sun.directory.wps.setup.ToDoPanel$1",
        "com.sun.directory.wps.setup.ToDoPanel$1$1",
        "com.sun.directory.wps.setup.ToDoPanel$2",
        "com.sun.directory.wps.setup.UninstallComponentSelectionPanel",
        "com.sun.directory.wps.setup.UninstallComponentSelectionPanel$1",
        "com.sun.directory.wps.setup.UninstallComponentSelectionPanel$2",
        "com.sun.directory.wps.setup.UninstallComponentSelectionPanel$3",
        "com.sun.directory.wps.setup.UninstallConfigurationDirectoryInfoPanel",
        "com.sun.directory.wps.setup.UninstallConfigurationDirectoryInfoPanel$1",
        "com.sun.directory.wps.setup.UninstallConfigurationDirectoryInfoPanel$2",
        "com.sun.directory.wps.setup.UninstallDsPluginInfoPanel",
        "com.sun.directory.wps.setup.UninstallSummaryPanel",
        "com.sun.directory.wps.setup.UninstallSummaryPanel$SummaryMessageGroup",
        "com.sun.directory.wps.setup.Uninstaller",
        "com.sun.directory.wps.setup.WPSInstallConfigRegistryCredentialsPanel",
        "com.sun.directory.wps.setup.WPSInstallConnectorPortsPanel",
        "com.sun.directory.wps.setup.WPSInstallConnectorSelectionPanel",
        "com.sun.directory.wps.setup.WPSInstallConnectorTasks",
        "com.sun.directory.wps.setup.WPSInstallConstants",
        "com.sun.directory.wps.setup.WPSInstallCoreTasks",
        "com.sun.directory.wps.setup.WPSInstallDSConnectorCredentialsPanel",
        "com.sun.directory.wps.setup.WPSInstallDSConnectorCredentialsPanel$DirectorySourceAdapter",
        "com.sun.directory.wps.setup.WPSInstallDSConnectorCredentialsPanel$MirroredTextFieldsListener",
        "com.sun.directory.wps.setup.WPSInstallDSPluginInfoPanel$1",
        "com.sun.directory.wps.setup.WPSInstallDirectorySelectionPanel",
        "com.sun.directory.wps.setup.WPSInstallDirectorySources",
        "com.sun.directory.wps.setup.WPSInstallJavaHomePanel",
        "com.sun.directory.wps.setup.WPSInstallLDAPOperations",
        "com.sun.directory.wps.setup.WPSInstallLDAPOperations$1",
        "com.sun.directory.wps.setup.WPSInstallMQConfigPanel",
        "com.sun.directory.wps.setup.WPSInstallPFDLLLeaf",
        "com.sun.directory.wps.setup.WPSInstallPasswordPanel",
        "com.sun.directory.wps.setup.WPSInstallProgressBarPanel",
        "com.sun.directory.wps.setup.WPSInstallSubcomponentPanel",
        "com.sun.directory.wps.setup.WPSInstallSubcomponentTasks",
        "com.sun.directory.wps.setup.WPSInstallTokenReplacer",
        "com.sun.directory.wps.setup.WPSInstallWatchdog",
        "com.sun.directory.wps.setup.WPSInstallWatchdogAutostart",
        "com.sun.directory.wps.setup.WPSMultilineLabel",
        "com.sun.directory.wps.setup.WPSMultilineLabel$InvisibleHighlighter",
        "com.sun.directory.wps.setup.WPSPostInstall",
        "com.sun.directory.wps.setup.WPSPostInstall$1",
        "com.sun.directory.wps.setup.WPSPostInstall$2",
        "com.sun.directory.wps.setup.WPSPostInstall$PostInstallProgressUpdater",
        "com.sun.directory.wps.setup.WPSUninstallConnectorDependency",
        "com.sun.directory.wps.setup.WPSUninstallDependency",
        "com.sun.directory.wps.setup.WPSVerifyListener",
        "com.sun.directory.wps.setup.cromal.ConfigurationRegistryFacade",
        "com.sun.directory.wps.setup.cromal.ConfigurationRegistryFacade$1",
        "com.sun.directory.wps.setup.images.ImageFactory",
        "com.sun.directory.wps.setup.util.AdminServerUtilities",
        "com.sun.directory.wps.setup.util.CNPSDKProcessEnvironment",
        "com.sun.directory.wps.setup.util.ClasspathGenerator",
        "com.sun.directory.wps.setup.util.FileUtils",
        "com.sun.directory.wps.setup.util.FilteredInputDocument",
        "com.sun.directory.wps.setup.util.InstallerLogUtilities",
        "com.sun.directory.wps.setup.util.LdapUtilities",
        "com.sun.directory.wps.setup.util.LocalHostUtilities",
        "com.sun.directory.wps.setup.util.MiscUtils",
        "com.sun.directory.wps.setup.util.MqInstallationException",
        "com.sun.directory.wps.setup.util.MqInstallationUtilities",
        "com.sun.directory.wps.setup.util.MqInstallationUtilities$ProcessEnvironment",
        "com.sun.directory.wps.setup.util.PatchCheck",
        "com.sun.directory.wps.setup.util.PathManager",
        "com.sun.directory.wps.setup.util.ProductRegistryUtilities",
        "com.sun.directory.wps.setup.util.StringMappedToStringPair",
        "com.sun.directory.wps.setup.util.StringPair",
        "com.sun.directory.wps.setup.util.TeeOutputStream",
        "com.sun.directory.wps.setup.util.Uname",
        "com.sun.directory.wps.setup.util.WatchListProperties",
        "com.sun.directory.wps.setup.util.WatchListProperties$WatchedProcessInfo",
        "com.sun.directory.wps.task.AlreadyExistsException",
        "com.sun.directory.wps.task.BasicBodyTask",
        "com.sun.directory.wps.task.BasicCallInTask",
        "com.sun.directory.wps.task.BasicInTask",
        "com.sun.directory.wps.task.BasicListenerInTask",
        "com.sun.directory.wps.task.BasicOutTask",
        "com.sun.directory.wps.task.BasicPeriodicConditionalTask",
        "com.sun.directory.wps.task.BasicPeriodicEventInTask",
        "com.sun.directory.wps.task.BasicPeriodicInTask",
        "com.sun.directory.wps.task.BasicPeriodicTask",
        "com.sun.directory.wps.task.BasicQueue",
        "com.sun.directory.wps.task.BasicTask",
        "com.sun.directory.wps.task.BasicTaskManager",
        "com.sun.directory.wps.task.BodyTask",
        "com.sun.directory.wps.task.CallInTask",
        "com.sun.directory.wps.task.ConditionalTask",
        "com.sun.directory.wps.task.DequeueInterruptedException",
        "com.sun.directory.wps.task.EmptyException",
        "com.sun.directory.wps.task.InTask",
        "com.sun.directory.wps.task.InputInterruptedException",
        "com.sun.directory.wps.task.ObjectHandler",
        "com.sun.directory.wps.task.ObjectNotFoundException",
        "com.sun.directory.wps.task.OutTask",
        "com.sun.directory.wps.task.PeriodicHistoryTracker",
        "com.sun.directory.wps.task.PeriodicTask",
        "com.sun.directory.wps.task.ProcessLifecycleTaskManager",
        "com.sun.directory.wps.task.Queue",
        "com.sun.directory.wps.task.QueueBasedDispatcher",
        "com.sun.directory.wps.task.RetryBackoff",
        "com.sun.directory.wps.task.SimplePeriodicTask",
        "com.sun.directory.wps.task.Task",
        "com.sun.directory.wps.task.TaskException",
        "com.sun.directory.wps.task.TaskManager",
        "com.sun.directory.wps.task.TaskMonitorTask",
        "com.sun.directory.wps.task.TaskMonitorTask$1",
        "com.sun.directory.wps.task.TaskMonitorTask$TaskComparator",
        "com.sun.directory.wps.task.TaskThread",
        "com.sun.directory.wps.task.TaskWouldDeadlockException",
        "com.sun.directory.wps.task.TimeoutExpiredException",
        "com.sun.directory.wps.ui.ImageFactory",
        "com.sun.directory.wps.ui.gui.util.ISWInstallStepPanel",
        "com.sun.directory.wps.ui.gui.util.ISWInstallStepTextPane",
        "com.sun.directory.wps.ui.gui.util.ISWInstallStepTextPane$DataEngineDataElement",
        "com.sun.directory.wps.ui.gui.util.ISWInstallStepTextPane$DefaultImplDataElement",
        "com.sun.directory.wps.ui.gui.util.ISWInstallStepTextPane$DefaultInstallStepsDataEngine",
        "com.sun.directory.wps.ui.gui.util.ISWTextPane",
        "com.sun.directory.wps.ui.gui.util.ISWTextPane$1",
        "com.sun.directory.wps.ui.gui.util.ISWTextPane$2",
        "com.sun.directory.wps.ui.gui.util.ISWTextPane$AttributeGroup",
        "com.sun.directory.wps.ui.gui.util.ISWTextPane$GraphicAttributeGroup",
        "com.sun.directory.wps.ui.gui.util.ISWTextPane$TextAttributeGroup",
        "com.sun.directory.wps.ui.gui.util.InstallStepsDataEngine",
        "com.sun.directory.wps.ui.gui.util.InstallStepsFacadeAdapter",
        "com.sun.directory.wps.ui.gui.util.KeyEventDirector",
        "com.sun.directory.wps.ui.gui.util.KeyEventIgnoringAction",
        "com.sun.directory.wps.util.CaseInsensitiveStringComparator",
        "com.sun.directory.wps.util.CaseInsensitiveStringMap",
        "com.sun.directory.wps.util.CaseInsensitiveStringSet",
        "com.sun.directory.wps.util.CreationExpression",
        "com.sun.directory.wps.util.CreationExpressionException",
        "com.sun.directory.wps.util.DNCreationExpression",
        "com.sun.directory.wps.util.DecryptStdinToStdout",
        "com.sun.directory.wps.util.DefaultAttributeCreationExpression",
        "com.sun.directory.wps.util.EncryptStdinToStdout",
        "com.sun.directory.wps.util.EncryptedFileWriter",
        "com.sun.directory.wps.util.Encryptor",
        "com.sun.directory.wps.util.ExceptionDumper",
        "com.sun.directory.wps.util.IDGenerator",
        "com.sun.directory.wps.util.IDGenerator$Map",
        "com.sun.directory.wps.util.JSSEBlindTrustSocketFactory",
        "com.sun.directory.wps.util.KeyGenerator",
        "com.sun.directory.wps.util.Log",
        "com.sun.directory.wps.util.PasswordGenerator",
        "com.sun.directory.wps.util.SimpleObjectFilter",
        "com.sun.directory.wps.util.StructuredProperties",
        "com.sun.directory.wps.util.Utils",
        "com.sun.directory.wps.util.Utils$MapIntegerValueDescendingComparator",
        "com.sun.directory.wps.xml.BasicElement",
        "com.sun.directory.wps.xml.Element",
        "com.sun.directory.wps.xml.ElementDefinition",
        "com.sun.directory.wps.xml.ElementDefinitions",
        "com.sun.directory.wps.xml.ElementGenerator",
        "com.sun.directory.wps.xml.Envelope",
        "com.sun.directory.wps.xml.HandlerElement",
        "com.sun.directory.wps.xml.IndentedXMLWriter",
        "com.sun.directory.wps.xml.Log",
        "com.sun.directory.wps.xml.ParseContext",
        "com.sun.directory.wps.xml.SAXHandler",
        "com.sun.directory.wps.xml.SAXHandler$InternalErrorHandler",
        "com.sun.directory.wps.xml.SerializableBasicElement",
        "com.sun.directory.wps.xml.XMLRuntimeException",
    }; //static loading list
}
