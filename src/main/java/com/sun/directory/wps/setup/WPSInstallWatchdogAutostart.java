package com.sun.directory.wps.setup;

import com.sun.directory.wps.setup.util.FileUtils;
import com.sun.directory.wps.setup.util.PathManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * This class hooks up the watchdog executable so it
 * autostarts after boot and/or powerfail
 */
public class WPSInstallWatchdogAutostart{

    // Note:  access the permissions of /etc/init.d scripts
    // should all be 744
    private static final String INIT_D_PERMISSIONS = "744";

    // Set when a token replacement fails during the current setup
    private boolean modifyFailed;
    
    /**
     * Replaces one token through WPSInstallTokenReplacer. An IOException is logged and recorded
     * in modifyFailed, so the caller can stop before using the output file.
     */
    private void modifyFile(File inputFile, File outputFile, 
            String token, String tokenReplacement)
    {

        Map replace = new HashMap();
        replace.put(token, tokenReplacement);

	try {
       	  WPSInstallTokenReplacer.replace(inputFile, outputFile, replace);
        }catch (IOException ioe){
          Log.logException(ioe);
          modifyFailed = true;
        }
    }
    
    private void createRCHardlinks(PathManager pm){
        executeHardLink(pm.getIdsyncEtcInitd(), pm.getIdsyncEtcRcStart());
        executeHardLink(pm.getIdsyncEtcInitd(), pm.getIdsyncEtcRcKill());    
    }
    private void executeHardLink(File from,File to){
        FileUtils.runCommandAndDisplayOutput(new String[]{"ln",FileUtils.getAbsolutePathSafely(from)
                                                        ,FileUtils.getAbsolutePathSafely(to)});
    }    
    public void prepareWatchdogAutostart(PathManager pm ) {
        
        Log.logDbg("Preparing watchdog to autostart.");
        try { 
            // Create a start script for the
            // system daemon to invoke at boot/powerfail
            // by filling in the correct java parameters
            // from the template
            File etcInitd = pm.getIdsyncEtcInitd();
            File etcInitdTemplate = pm.getIdsyncEtcInitdTemplate();
            Log.logDbg("out:"+etcInitd+" template:"+etcInitdTemplate);
            // The first replacement reads the template and writes etcInitd. The next two rewrite
            // etcInitd in place, so the template step must come first.
            modifyFailed = false;
            modifyFile(etcInitdTemplate,etcInitd,"@@java_path@@",pm.getJavaExe().getAbsolutePath());
            modifyFile(etcInitd,etcInitd,"@@config_dir@@", pm.getIdsyncConfigRoot().getAbsolutePath());
            modifyFile(etcInitd,etcInitd,"@@install_dir@@", pm.getIdsyncInstanceRoot().getAbsolutePath());
            if (modifyFailed) {
                return;
            }

            // make the /etc/init.d start script
            // owner executable:
	    FileUtils.chmodFile(INIT_D_PERMISSIONS,etcInitd);            
            // ln needs the finished init.d script to exist. As hard links, the rc entries share
            // its contents and its 744 mode (owner read, write and execute; group and others read
            // only).
            createRCHardlinks(pm);      
        } catch (FileNotFoundException e){
            Log.logException(e);
        }            
    }
}
