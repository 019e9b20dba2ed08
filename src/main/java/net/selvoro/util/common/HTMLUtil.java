package net.selvoro.util.common;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;

public class HTMLUtil {

	private Map<String, String> javaRegexUnicodeStringReplacement;

	public HTMLUtil() {
		super();
		this.javaRegexUnicodeStringReplacement = new LinkedHashMap<String, String>();
		this.javaRegexUnicodeStringReplacement.put("\\u00A0", " "); // No-break space (NBSP)
		this.javaRegexUnicodeStringReplacement.put("\\u2000", " "); // En Quad
		this.javaRegexUnicodeStringReplacement.put("\\u2001", " "); // Em Quad
		this.javaRegexUnicodeStringReplacement.put("\\u2002", " "); // En space
		this.javaRegexUnicodeStringReplacement.put("\\u2003", " "); // Em space
		this.javaRegexUnicodeStringReplacement.put("\\u2004", " "); // Three-per-Em Space
		this.javaRegexUnicodeStringReplacement.put("\\u2005", " "); // Four-per-Em Space
		this.javaRegexUnicodeStringReplacement.put("\\u2006", " "); // Six-per-Em Space
		this.javaRegexUnicodeStringReplacement.put("\\u2007", " "); // Figure Space
		this.javaRegexUnicodeStringReplacement.put("\\u2008", " "); // Punctuation Space
		this.javaRegexUnicodeStringReplacement.put("\\u2009", " "); // Thin Space
		this.javaRegexUnicodeStringReplacement.put("\\u200A", " "); // Hair Space
		// A zero-width space becomes a real space, so words joined by one gain a visible gap.
		this.javaRegexUnicodeStringReplacement.put("\\u200B", " "); // Zero Width Space (ZWS)
		this.javaRegexUnicodeStringReplacement.put("\\u202F", " "); // Narrow No-Break Space (NNBSP)
		this.javaRegexUnicodeStringReplacement.put("\\u205F", " "); // Medium Mathematical Space (MMSP)
		this.javaRegexUnicodeStringReplacement.put("\\u2028", " "); // Line Separator
		this.javaRegexUnicodeStringReplacement.put("\\u2029", " "); // Paragraph Separator
		this.javaRegexUnicodeStringReplacement.put("\\u2010", "-"); // Hyphen
		this.javaRegexUnicodeStringReplacement.put("\\u2011", "-"); // Non-Breaking Hyphen
		this.javaRegexUnicodeStringReplacement.put("\\u2012", "-"); // Figure Dash
		this.javaRegexUnicodeStringReplacement.put("\\u2013", "-"); // En Dash
		this.javaRegexUnicodeStringReplacement.put("\\u2014", "-"); // Em Dash
		this.javaRegexUnicodeStringReplacement.put("\\u2018", "\'"); // Left Single Quotation Mark
		this.javaRegexUnicodeStringReplacement.put("\\u2019", "\'"); // Right Single Quotation Mark
		this.javaRegexUnicodeStringReplacement.put("\\u201C", "\""); // Left Double Quotation Mark
		this.javaRegexUnicodeStringReplacement.put("\\u201D", "\""); // Right Double Quotation Mark
		this.javaRegexUnicodeStringReplacement.put("\\u2024", "."); // One Dot Leader
		this.javaRegexUnicodeStringReplacement.put("\\u2025", ".."); // Two Dot Leader
		this.javaRegexUnicodeStringReplacement.put("\\u2026", "..."); // Horizontal Ellipsis
	}

	/**
	 * Null input throws. Each key is a separate replaceAll pass; every replacement is ASCII, so no
	 * pass creates a match for a later key.
	 */
	public String replaceCommonUnicodeCharactersWithASCIICharacters(String input) {
		String cleanedString = input;
		Iterator<Entry<String, String>> iterRegexUnicode = this.javaRegexUnicodeStringReplacement
				.entrySet().iterator();

		// Plain \s matches only ASCII whitespace, so non-ASCII spaces must become a space here
		// before the final collapse can fold them with their neighbours.
		while (iterRegexUnicode.hasNext()) {
			Entry<String, String> mapEntry = iterRegexUnicode.next();
			String javaRegexUnicodeString = mapEntry.getKey();
			String replacement = mapEntry.getValue();
			cleanedString = cleanedString.replaceAll(javaRegexUnicodeString, replacement);
		}
		// Normalize all white spaces into a single white space and trim the result.
		return cleanedString.replaceAll("\\s+", " ").trim();
	}

	public static void main(String[] args) {
		HTMLUtil hutil = new HTMLUtil();
		// The 20-char input ends in a space plus a no-break space; the output is 18 chars with no
		// trailing space.
		String input = "ganga conversation " + "\u00A0";
		System.out.println("input length: " + input.length() + "=>" + input + "**");
		String output = hutil.replaceCommonUnicodeCharactersWithASCIICharacters(input);
		System.out.println("output length: " + output.length() + "=>" + output + "**");
	}
}
