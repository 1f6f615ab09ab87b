package com.sun.directory.wps.setup;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * This class takes a token file and substitutes a set of tokens.
 * See the <code>main</code> method for this class for example usage. 
 * The main method takes at least two arguments: the input file of the tokens,
 * the output file name, and a list of replacements, given as a=b, where a
 * is the existing token and b is the replacement string.
 */
public class WPSInstallTokenReplacer {
    /**
     * See the class description for an explanation of the arguments.
     */
    public static void replace(File in, File out, Map replacements)
        throws IOException {
        
        // Delegates with absolute paths; the String overload does the work.
        replace(in.getAbsolutePath(), out.getAbsolutePath(), replacements);
    }
    
    /**
     * See the class description for an explanation of the arguments.
     */
    public static void replace(String in, String out, Map replacements)
        throws IOException {
        
        Log.logDbg(
            "\n\tin=" + in + 
            "\n\tout=" + out +
            "\n\treplacements=" + replacements);
       
        // The input is decoded as UTF-8, the same encoding the output below is written in.
        InputStreamReader reader =
            new InputStreamReader(new FileInputStream(in), Charset.forName("UTF-8"));
        StringBuffer buffer = new StringBuffer();
        char [] cbuf = new char[1024];
        
        for (;;) {
            int result = reader.read(cbuf, 0, cbuf.length);
            
            if (result == -1) {
                break;
            }
            
            buffer.append(cbuf, 0, result);
        }
        
        reader.close();
        
        // There's a chunk for a token or a chunk for a regular string.
        // e.g. ${abc} jfdkl jf; dl jkd ${def}; a; f; ${xyz}; 
        // this string may have the following chunks:
        // ${abc}
        //  jfdkl jf; dl jkd
        // ${def}
        //  a; f;
        // ${xyz}
        //  ;
        List chunks = new LinkedList();
        // Starts with the whole text as a single chunk. Each token pass splits the chunks further,
        // so that every occurrence of a key becomes a chunk of its own.
        chunks.add(buffer.toString());
        
        for (Iterator i = replacements.keySet().iterator(); i.hasNext(); ) {
            String token = (String) i.next();
            
            List newChunks = new LinkedList();
            
            for (Iterator j = chunks.iterator(); j.hasNext(); ) {
                String chunk = (String) j.next();
                
                int index = 0;
                
                for (;;) {
                    int next = chunk.indexOf(token, index);
                    
                    if (next == -1) {
                        newChunks.add(chunk.substring(index));
                        break;
                    }
                    
                    // Skips an empty chunk between adjacent tokens. A token at the very end still
                    // leaves an empty trailing chunk, which writes nothing.
                    if (index != next) {
                        newChunks.add(chunk.substring(index, next));
                    }
                    
                    newChunks.add(token);
                    
                    // Searching resumes after the match, so occurrences do not overlap; for
                    // example, token "aa" in "aaa" matches once, at 0.
                    index = next + token.length();
                }
            }
            
            chunks = newChunks;
        }
        
        // use utf-8 encoding to support internationalization
        Charset cs = Charset.forName("UTF-8");    	
        // An existing output file is overwritten.
        FileOutputStream f = new FileOutputStream(out);
        BufferedWriter bufferedFileWriter =
            new BufferedWriter(new OutputStreamWriter(f, cs));

        for (Iterator i = chunks.iterator(); i.hasNext(); ) {
            String chunk = (String) i.next();
            
            // Only chunks equal to a key are replaced. Substitution happens after all splitting,
            // so replacement text is never scanned for tokens; for example, "x${a}y" with ${a}=1
            // gives "x1y".
            Object replacement = replacements.get(chunk);
            
            bufferedFileWriter.write(
                replacement == null ? 
                    chunk : replacement.toString());
        }
        
        bufferedFileWriter.close();
        Log.logDbg("Wrote " + out);
    }
    
    public static void main(String args[]) {
        try {
            Map replacements = new HashMap();

            // Replacement pairs start at args[2]. Each is split at the first '=', so a value may
            // itself contain '='. An argument without '=' throws, which is caught below before any
            // file is written.
            for (int i = 2; i < args.length; i++) {
                int index = args[i].indexOf('=');

                replacements.put(
                    args[i].substring(0, index),
                    args[i].substring(index + 1));
            }

            replace(args[0], args[1], replacements);
        } catch (java.lang.Throwable e) {
            // Every error is only logged.
            Log.logException(e);
        }
    }
}
