package com.sun.directory.wps.setup.util;

import com.sun.directory.wps.setup.Log;
import com.sun.directory.wps.util.StructuredProperties;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *  Defines a class used to determine whether the proper prerequisite 
 *  patches are installed on Solaris for each of the SJS applications.
 */
public class PatchCheck {

	/**
	 * A patch id is digits, optionally followed by a dash and revision digits, e.g. "112345" or
	 * "112345-02".
	 */
	public static final String patch = "\\p{Digit}+(-\\p{Digit}+)?";
    
	public static final String patchString = "^" + patch + "$";
    
	public static final Pattern patchPattern =
		Pattern.compile(patchString);	
    
	public static final String patchPrefix = "Patch: ";
    
	public static final String obsoletesLiteral = " Obsoletes: ";
    
	/**
	 * Matches showrev -p lines of the form "Patch: <id> Obsoletes: <rest>". Only such lines are
	 * parsed.
	 */
	public static final String showrevString = "^" + patchPrefix + patch + obsoletesLiteral + ".+$";
    
	public static final Pattern showrevPattern = Pattern.compile(showrevString);
	
	/*  Note: all modifications to/constructions of localPatchSet and the state attribute
     *  must be synchronized on localPatchSet, which is done in the
     *  getLocalPatchSet method.
     */
	private static final SortedMap localPatchSet = new TreeMap();
	
	//  The patch set needs to be in one of the initialized or uninitialized states.
	public static final String initialized = "initialized";
	/**
	 * state is compared by reference (==) against these constants, so it must only ever be
	 * assigned one of them.
	 */
	public static final String uninitialized = "uninitialized";
	//  At any time the patch set for the local machine may be initialized or uninitialized via the state value.
	private static String state = uninitialized;
	
	//  The property keys to be read from the given structured properties 
    public static final String propertyChecklist = "checklist";
    public static final String propertySeparator = "separator";
    
    private String[] missing = null;
    private final StructuredProperties properties;
    private final String separator;

	// Reads the separator from the properties, stripping surrounding quotes; defaults to a blank.
    public PatchCheck(StructuredProperties sp){
        properties = sp;
        String candidate = properties.getStringProperty(propertySeparator);
        if ( candidate == null || candidate.length() == 0) {
            candidate = " ";
        }
        int start;
        if (candidate.startsWith("\"")) {
        	start = 1;
        } else {
        	start = 0;
        }
        // Strips one quote from each end: "\",\"" gives ",". A lone quote leaves start 1 and end
        // 0, so the separator falls back to a blank.
        int end = candidate.length() - 1;
        if (!candidate.substring(end).equals("\"")) {
        	end++;
        }
        if (start <= end) {
        	this.separator = candidate.substring(start, end);
        } else {
        	this.separator = " ";
        }
    }
    
    
    /**
     *  Parses through each of the necessary prerequisite patch dependencies
     *  and determines whether or not they have been installed.
     *  
     *  @return true if all patches were found, false if one or more was missing
     */
	public boolean areAllRequisitePatchesFound() {
		
        this.getPlatformAndNeededPatches();
        // missing is non-null after the call, and an empty array means nothing is missing.
        return (this.missing.length == 0);
	}
	
	/**
	 *  Checks each patch in the 'toCheck' array against the installed
	 *  patches in 'patchSet'.  A patch counts as installed if a patch of the
	 *  same family with an equal or higher revision is present; otherwise
	 *  it is added to 'missing'.
	 *  
	 *  @param patchSet the installed patches
	 *  @param missing the map receiving the patches that were not found
	 *  @param toCheck the patch numbers to look for
	 */
	private static void checkForPatch(SortedMap patchSet, Map missing, String[] toCheck) {
		
		int x;
		
		for (int i = 0; i < toCheck.length; i++) {
			
			// Entries that are not patch ids are ignored and are reported neither as found nor as
			// missing.
			if (patchPattern.matcher(toCheck[i]).matches()) {
				
				//  The primary patch is in the 'patchFamily' string
				//  as the substring of toCheck[i] prior to the revision separator.
				//  If no separator is present, the whole string is the family.
				x = toCheck[i].indexOf('-');
				String patchFamily;
				
				if (x == -1) {
					patchFamily = toCheck[i];
				} else {
					patchFamily = toCheck[i].substring(0, x);
				}
				
				//  Determine whether the given patch is part of the given
				//  patchSet at all.  Look for all patches of patchFamily 
				//versions between [patchFamily, patchFamily + "~"] in the sorted map.
				//  It may not exist, in which case we add it here to the result map.
				SortedMap sm = patchSet.subMap(patchFamily, patchFamily + "~");
				// Example: family "112345" selects keys from "112345" up to, but not including,
				// "112345~". That covers "112345-01" and similar, since '~' sorts after digits and
				// '-'.
				if (sm.size() == 0) {
					missing.put(toCheck[i], "");
				} else { //  possible candidate found
					Set patches = sm.keySet();
					Object[] alreadyInstalled = patches.toArray();
					boolean found = false;
					x = 0;
					while (x < alreadyInstalled.length && !found) {
						// The comparison is lexical. "112345-03" satisfies a request for
						// "112345-02", and any installed revision satisfies a bare family id.
						found = ((String)alreadyInstalled[x]).compareToIgnoreCase(toCheck[i]) >= 0;
						x++;
					}
					if (!found) {
						//  We have the patch family, but this particular patch # not found.
						missing.put(toCheck[i], "");
					}
				}
				
			} //  the relevant patch number was found in the toCheck string
			
		} // for patches

	}
    
    
	/**
	 * Returns a SortedMap containing the patch numbers present (installed!)
	 * for the local host.  The data is generated once using the output of
	 * 'showrev -p' on Solaris; on other platforms the map is empty.
	 * 
	 * @return a copy of the local patch set
	 */    
	public static SortedMap getLocalPatchSet() {
		synchronized (localPatchSet) {
			// Loaded on first use, and later calls reuse the cached map.
			if (state == uninitialized) {
				getLocalPatchSet(localPatchSet);
				state = initialized;
			}
		}
		// Callers get a copy, so changes they make never reach the cached set.
		return new TreeMap(localPatchSet);
	}
	
	/**
	 * For Solaris systems, populates the given sorted map with elements as returned
	 * by the 'showrev -p' command, including the obsoleted patches.  On other
	 * platforms nothing is added.
	 * 
	 * @param sm the map to populate
	 */
	public static void getLocalPatchSet(SortedMap sm) {
        // Non-Solaris hosts add nothing, leaving the map empty.
        if(!Uname.localHost().sameName(Uname.Solaris )){
            return;
        }

		String[] cmd = {new File("/usr/bin/showrev").toString(), "-p"};
        try {
            String output = FileUtils.runCommandAndDisplayOutput (cmd);       
            
            BufferedReader br = new BufferedReader(new StringReader(output));
            
            String line = br.readLine();
            while (line != null) {
                Matcher m = showrevPattern.matcher(line);
                if (m.matches()) {
                    // j is the space after the patch id. Example: "Patch: 112345-02 Obsoletes:
                    // 111111-01, 222222-03 Requires: ..." records "112345-02".
                    int j = line.indexOf(" ", patchPrefix.length());
                    String patchNumber = line.substring(patchPrefix.length(), j);
                    sm.put(patchNumber, "");
                    j += obsoletesLiteral.length();
                    // The obsoleted list runs up to the next 'R', which is taken as the start of
                    // the following field.
                    String o1 = line.substring(j, line.indexOf("R", j));
                    // A length of 1 or less, such as a lone space, means nothing is obsoleted.
                    // Listed ids that are valid patch ids are recorded as installed too.
                    if (o1.length() > 1) {
                        String[] oo = o1.split(",");
                        for (int i = 0; i < oo.length; i++) {
                            patchNumber = oo[i].trim();
                            m = patchPattern.matcher(patchNumber);
                            if (m.matches()) {
                                sm.put(patchNumber, "");
                            }
                        } // for obsoletes
                    } //  if obsoletes found
                } // if line matched patch pattern
        
			line = br.readLine();
		
            } //  while lines remain to be read
        }
        catch (IOException e) { Log.logException (e); }
		
	}
    
    
	/**
	 * Returns the list of the names of missing patches.  If none are
	 * missing, or we could not read the information, a zero-length array
	 * will be returned.  If an exception occurs, then, zero, not null,
	 * will be returned.  Otherwise each patch for this application
	 * is configured correctly.
	 * 
	 * @return a list of the missing patches
	 */
    public String[] getMissing() {
		// SIDE EFFECT!!!  If not already done, creates missing.
		this.getPlatformAndNeededPatches();
        // A copy is returned so callers cannot alter the cached array.
        String[] result = new String[this.missing.length];
        System.arraycopy(this.missing, 0, result, 0, this.missing.length);
        return result;
    }
    
	/**
	 * Extracts the list of necessary patches from the properties, for
	 * any entry in the checklist, if the platform in that entry matches
	 * the one that this instance was configured to run on.
	 */
    private synchronized void getPlatformAndNeededPatches() {
		// missing is computed once per instance, and later calls return immediately.
		if (this.missing != null) {
			//  This method has already been called successfully
			return;
		}
		StringMappedToStringPair stsp = new StringMappedToStringPair();
		String cl = properties.getStringProperty(propertyChecklist);
		if (cl == null) {
			cl = "";
		}
		// split and indexOf below both treat the separator as plain text.
		String[] cll = cl.split(Pattern.quote(this.separator));
		for (int i = 0; i < cll.length; i++) {
			String pSet = properties.getStringProperty(cll[i]);
			if (pSet == null || pSet.length() <= 0) {
				//  Check next entry in the checklist, since this one has no patches.
				continue;
			}
			// Each checklist value has the form "<key><sep><platform>". The platform starts one
			// character after the separator, and the key names the property holding the patch
			// list.
			int j = pSet.indexOf(this.separator);
			//  The platform to install from is always the substring immediately
			//  after the separator.
			String platform = pSet.substring(j + 1);
			String patchSet = properties.getStringProperty(pSet.substring(0, j));
			if (patchSet == null || patchSet.length() <= 0) {
				continue;
			}
			// Entries whose patch list property is missing or empty were skipped above.
			stsp.put(cll[i], platform, patchSet);
		}
		this.missing =  reconciler(this.separator, getLocalPatchSet(), stsp.getValues());
    }
    

    /**
     * Reconciles the given patch set with the patches listed in entries
     * and returns an array of all of them not found in patchSet.
     * @param separator the character sperating acceptable choices of patch
     * @param patchSet the set of installed patches
     * @param entries the patches that are necessary
     * @return all of the necessary patches that could not be found in patchSet
     */
    public static String[] reconciler(String separator, SortedMap patchSet, StringPair[] entries) {
		SortedMap trackMissing = new TreeMap();
		for (int i = 0; i < entries.length; i++) {
			// The platform string is parsed with the same separator, and only entries matching the
			// local host's platform are checked.
			Uname target = new Uname(entries[i].getFirst(), separator);
			if (target.samePlatform(Uname.localHost())) {
                checkForPatch(patchSet, trackMissing, entries[i].getSecond().split(Pattern.quote(separator)));
			}
		}
		// The TreeMap removes duplicates and sorts, so each missing id appears once, in ascending
		// order.
		Set keys = trackMissing.keySet();
		return (String[])keys.toArray(new String[keys.size()]);
    }

}
