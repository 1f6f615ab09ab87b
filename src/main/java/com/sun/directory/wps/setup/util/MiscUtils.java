package com.sun.directory.wps.setup.util;

import java.text.BreakIterator;

/**
 * General functions that I didn't think fit anywhere else
 * in particular.
 */
public class MiscUtils {
	/**
	 * Returns a line wrapped target as a single string. This wraps
	 * the text using locale aware line break boundaries.
	 * @param target the text to wrap
	 * @param maxLength the maximum number of characters per line
	 * @param lineBreak the line delimeter to use
	 * @return the text wrapped by the maximum length
	 */
	public static String wrapText(String target, int maxLength, String lineBreak) {
		// Breaks only at locale line-break opportunities, so a word longer than maxLength is never
		// split and sits alone on an over-long line.
		BreakIterator boundary = BreakIterator.getLineInstance();
		boundary.setText(target);
		int start = boundary.first();
		int end = boundary.next();
		int lineLength = 0;
		StringBuffer result = new StringBuffer();
		while (end != BreakIterator.DONE) {
			String word = target.substring(start, end);
			lineLength += word.length();
			// The break goes before the word that reaches maxLength. Example: maxLength 10 with
			// "aaaa bbbb cccc" gives "aaaa \nbbbb cccc", keeping trailing spaces.
			if (lineLength >= maxLength && lineLength > word.length()) {
				result.append(lineBreak);
				lineLength = word.length();
			}
			result.append(word);
			if (word.endsWith("\n") || word.endsWith("\r")) {
				lineLength = 0;
			}
			start = end;
			end = boundary.next();
		}
		return result.toString();
	}
	
	
	/**
	 * Returns a line wrapped target as a single string. This wraps
	 * the text using using a new line as a delimeter.
	 * @param target the text to wrap
	 * @param maxLength the maximum number of columns
	 * @return the text wrapped by the maximum length
	 */
	public static String wrapText(String target, int maxLength) {
		return wrapText(target, maxLength, "\n");
	}
}
