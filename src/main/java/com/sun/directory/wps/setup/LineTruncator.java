package com.sun.directory.wps.setup;

import com.sun.directory.wps.setup.util.FileUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;

/**
 * Removes empty lines from files.
 */
public class LineTruncator {

    /**
     * Copies an LDIF file, dropping lines that are empty or contain only
     * whitespace, except for a blank line directly before a "dn" line.
     * @param inFile - The input ldif file.
     * @param outFile - The output ldif file.
     */
    public static boolean removeEmptyLinesFromDITFiles(String inFile,
            String outFile) {

        Log.logDbg("Removing empty lines from inFile=" + inFile +
                ", outFile=" + outFile);

        BufferedReader in = null;
        BufferedWriter out = null;

        try {
            File fIn = new File(inFile);

            // A missing input returns false before the output file is touched.
            if (!fIn.exists()) {
                System.out.println("Error : In file does not exist");
                return false;
            }

            File fOut = new File(outFile);

            if (fOut.exists()) {
                // An existing output file is replaced, not appended to.
                FileUtils.remove(fOut);
            }

            fOut.createNewFile();

            in = new BufferedReader(new InputStreamReader(new FileInputStream(fIn),
                "UTF-8"));

            // Input and output are both UTF-8, and every line written ends with "\n" whatever the
            // platform.
            out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(
                fOut), "UTF-8"));



            String prevLine = null;
            String nextLine = null;

            // Non-blank lines are copied as they are. A blank line starts an inner loop that
            // consumes the whole run of blank lines up to the next non-blank one. For example,
            // "a", "", "", "dn: x" gives "a", "", "dn: x", while "a", "", "b" gives "a", "b".
            while ( (prevLine = in.readLine()) != null ) {
                 if (prevLine.trim().length() == 0 ) {
                    //Skip empty lines.

                    while ((nextLine = in.readLine()) != null) {

                        if (nextLine.trim().length() != 0 ) {

                            // Only the first line of a blank run is kept, and only before a line
                            // starting with "dn". Blank lines at the end of the file are all
                            // dropped.
                            if (nextLine.startsWith("dn")) {
                                //Write the previous line as it defines a new
                                //entry.
                                out.write(prevLine + "\n");
                            }

                            //Write next line if it has some content.
                            out.write(nextLine + "\n");
                            break;
                        }
                    }
                 } else {
                    //Write the line.
                    out.write(prevLine + "\n");
                 }

             }

             if ( in != null ) {
                 in.close();
             }

             if ( out != null ) {
                 out.close();
             }

        } catch (IOException ioEx ) {
            Log.logException(ioEx);
            return false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
        return true;
    }

    /**
     * Copies a file, dropping lines that are empty or contain only
     * whitespace.
     * @param inFile - The input file.
     * @param outFile - The output file.
     */
    public static boolean removeEmptyLine(String inFile,
            String outFile) {

        RandomAccessFile raIn = null;
        RandomAccessFile raOut = null;

        try {
            File fIn = new File(inFile);

            if (!fIn.exists()) {
                System.out.println("Error : In file does not exist");
                return false;
            }

            // RandomAccessFile.readLine maps each byte to one char and writeBytes keeps each
            // char's low byte, so content bytes pass through undecoded. Any "\r", "\n" or "\r\n"
            // ending becomes "\n".
            raIn = new RandomAccessFile(fIn, "r");

            File fOut = new File(outFile);

            if (fOut.exists()) {
                FileUtils.remove(fOut);
            }

            fOut.createNewFile();
            raOut = new RandomAccessFile(fOut, "rw");


            String line = null;
            while ( (line = raIn.readLine()) != null ) {

                if (line.trim().length() == 0 ) {
                    //Skip empty lines.
                } else {
                    raOut.writeBytes(line + "\n");
                }
            }

            if ( raIn != null ) {
                raIn.close();
            }

            if ( raOut != null ) {
                raOut.close();
            }

        } catch (IOException ioEx ) {
            Log.logException(ioEx);
            return false;
        } finally {
            closeQuietly(raIn);
            closeQuietly(raOut);
        }

        return true;
    }

    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ioEx) {
                Log.logException(ioEx);
            }
        }
    }

}
