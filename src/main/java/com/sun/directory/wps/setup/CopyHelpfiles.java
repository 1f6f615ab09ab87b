/*
 * Moves each help file named, one per line, in the list file from the install directory into the
 * server root's manual/en/isw tree, then deletes the install directory's help folder.
 */
package com.sun.directory.wps.setup;

import com.sun.directory.wps.setup.util.FileUtils;
import com.sun.setup.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class CopyHelpfiles {
	
	private String listfileName = null;
	private String installServerRoot = null;

	public CopyHelpfiles(String listfileName) {
		this.listfileName = listfileName;
	}
	
	/**
	 * Copies the help files named in the list file from the install
	 * directory into the server root manual directory.
	 */
	public void copyHelpFiles(File installDir, File installServerRoot)  {
		File listFile = new File(listfileName);
		String line = null;
		RandomAccessFile raf = null;
		
		// Create root helpfiles directory
		FileUtils.createDirectory(installServerRoot, "manual/en/isw/");
		
		// Create en help files directory
		FileUtils.createDirectory(installServerRoot, "manual/en/isw/help");

		try {
			raf = new RandomAccessFile(listFile,"r");
			// Each trimmed line is resolved against installDir and reused as the destination path
			// below manual/en/isw; listed files missing from installDir are skipped.
			while ((line = raf.readLine()) != null){
				line = line.trim();
				String helpFileName = FileUtils.getFileString(installDir, line);
				if (FileUtil.fileExists(helpFileName)) {
					FileUtils.copyFile(new File(helpFileName),
								new File(FileUtils.getFileString(installServerRoot,"manual","en","isw",line)));
					// Deleting the source after copying makes this a move.
					FileUtils.remove(new File(helpFileName));
				}
			}
			raf.close();
			FileUtils.removeRecursively(new File(installDir,"help"));
		} catch(Throwable e){	
			Log.logException("Failed to copy html file(s)",e);
		} finally {
			// Closes the file when an exception skipped the close inside the try.
			if (raf != null) {
				try {
					raf.close();
				} catch (IOException ignored) {
				}
			}
		}
	}
}
