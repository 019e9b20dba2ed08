/*
 * Attaches a nearby numeric value to entities of chosen types by filling possibleValue and
 * possibleValueIndex. mergeValuesAndModifyEntities looks after the entity first and before it
 * second. For a value before the entity, getEntityTaggerOutputOfPreviousEntityWithLowerIndex finds
 * the preceding entity so that a number lying inside or touching that entity is not taken. Tokens
 * are cut by the shared TextUtil built from the value delimiter pattern, which lacks dot and
 * slash, so 38.4 and 119/70 stay whole.
 */
package net.selvoro.nlp.ner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.selvoro.util.common.TextUtil;
import net.selvoro.util.common.TokenGroup;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 
 * This is a helper class to extract values in a medical text ie: '38.4','119/70',
 * '0.5%' etc.
 * 
 * 
 */

public class ValueExtractor {

	private static final Logger LOGGER = LogManager
			.getLogger(ValueExtractor.class);

	private static final String REGEX_FOR_WHITESPACE = "[ \r\n\u0012\t\u00a0\u205f\u202f\u2008]+";
	private static final String REGEX_FOR_VALUE_DELIMITERS = "[ \r\n\u0012\t\u00a0\u205f\u202f\u2008,%\u00b0()\\-{}\\[\\]]+";
	/**
	 * Characters that may separate an entity from its value; a -1 from the searches over them is
	 * treated as no match.
	 */
	private static final char[] NUMERIC_TOKEN_DELIM_CHARACTERS = new char[] {
			' ', '\u0012', '\t', '\r', '\n', ':', '=', '-', '%', '°', '°', 'ø', '\'', '"', '’', '”',  '(', ')', '[', ']', '{', '}' };
	private static final char[] numChars   = new char[] {'0','1','2','3','4','5','6','7','8','9'};
  
	private static final TextUtil tu = new TextUtil(
			REGEX_FOR_VALUE_DELIMITERS);

	
	/**
	 * Walks backward from the slot before currentETOIndexInList and returns the first entity whose
	 * start is strictly lower, skipping those sharing the current start, or null when none exists.
	 * The list must be sorted by start index.
	 */
	private EntityTaggerOutput getEntityTaggerOutputOfPreviousEntityWithLowerIndex(
			List<EntityTaggerOutput> etoListSortedByIndex, int currentETOIndexInList)
	{
		EntityTaggerOutput eto = null;
		
		EntityTaggerOutput etoCurrent = etoListSortedByIndex.get(currentETOIndexInList);
		
		for (int i = currentETOIndexInList - 1; i >= 0; i--) {
			eto = etoListSortedByIndex.get(i);
			
			if (eto.tg.getIndex() < etoCurrent.tg.getIndex()) {
				break;
			} else {
				eto = null;
			}
		}
		
		return eto;
	}
	
	/**
	 * Returns a new list holding every input entity in the same order; matching entities are
	 * changed in place, not copied. Entities with a null ek or a type absent from
	 * entityTypesToModify pass through unchanged.
	 */
	public List<EntityTaggerOutput> mergeValuesAndModifyEntities(final String input,
			List<EntityTaggerOutput> etoListSortedByIndex, final Set<String> allowedPreTokens, 
			final Set<String> allowedPostTokens, final Set<Long> entityTypesToModify)
	{
		List<EntityTaggerOutput> etoList = new ArrayList<>();

		for (int i = 0; i < etoListSortedByIndex.size(); i++) {
			EntityTaggerOutput eto = etoListSortedByIndex.get(i);
			if (eto.ek != null && entityTypesToModify.contains(eto.ek.getEntityTypeId())) {
				// Search for next numeric value index
				int nextDelimIndex = TextUtil.getNextIndexOfCharacter(input, eto.tg.getIndex() + eto.tg.getSize(), 
					NUMERIC_TOKEN_DELIM_CHARACTERS);
				if (nextDelimIndex != -1) {
					int nextDigitIndex = TextUtil.getNextIndexOfCharacter(input, nextDelimIndex, numChars);
					if (nextDigitIndex != -1) {
						String numericValueToken = tu.getNTokensFromNextText(input.substring(nextDigitIndex), 1);
						int currentETOEndIndex = eto.tg.getIndex() + eto.tg.getSize();
						String tib = input.substring(currentETOEndIndex, nextDigitIndex).trim();
						// The gap between entity end and digit must be empty, an allowed post
						// token, or only non-word characters. For "Blood Pressure [158/88]" the
						// entity ends at 14, the first digit is at 16, and the gap "[" passes as
						// non-word.
						if (tib.length() == 0 || allowedPostTokens.contains(tib) || tib.matches("\\W+")) {
							// valid numeric value found
							if (numericValueToken.matches("[0-9\\./]+") && nextDigitIndex != -1 && 
								nextDigitIndex + numericValueToken.length() <= input.length()) {
								eto.possibleValue = numericValueToken;
								eto.possibleValueIndex = nextDigitIndex;
								LOGGER.debug("Found possible value with Entity Keyword: " + eto.tg.getToken() + " " +
										"{index: " + eto.tg.getIndex() + "} => " + eto.possibleValue);
								etoList.add(eto);
								// Skips the backward search and the add at the bottom, so a value
								// after the entity wins and the entity is added once.
								continue;
							}
						}
					}
				}
				int prevDelimIndex = TextUtil.getPrevIndexOfCharacter(input, eto.tg.getIndex(), NUMERIC_TOKEN_DELIM_CHARACTERS);
				if (prevDelimIndex != -1) {
					int prevDigitIndex = TextUtil.getPrevIndexOfCharacter(input, eto.tg.getIndex(), numChars);
					if (prevDigitIndex != -1) {
						// prevNumIndex becomes the start of the number: one past the separator
						// before its last digit, or 0 when the number opens the input.
						int prevNumIndex = TextUtil.getPrevIndexOfCharacter(input, prevDigitIndex, NUMERIC_TOKEN_DELIM_CHARACTERS);
						if (prevNumIndex == -1) {
							prevNumIndex = 0;
						} else {
							prevNumIndex += 1;
						}
						int prevNumEndIndex = prevDigitIndex + 1;
						String numericValueToken = tu.getNTokensFromPrevText(input.substring(0, prevNumEndIndex), 1);
						int tibStart = prevNumEndIndex;
						// A number ending exactly where the entity starts leaves no gap, so no
						// value is set and only a debug line is written.
						if (tibStart < eto.tg.getIndex() && tibStart < input.length()) {
							String tib = input.substring(tibStart, eto.tg.getIndex()).trim();
							if (tib.length() == 0 || allowedPreTokens.contains(tib) || tib.matches("\\W+")) {
								// valid numeric value found before
								if (numericValueToken.matches("[0-9\\./]+") && prevDigitIndex != -1) {
									EntityTaggerOutput etoLeft = getEntityTaggerOutputOfPreviousEntityWithLowerIndex(
											etoListSortedByIndex, i);
									if (etoLeft != null) {
										// The value is accepted only if the earlier entity ends
										// strictly before the number begins.
										if (etoLeft.tg.getIndex() + etoLeft.tg.getSize() < prevNumIndex) {
											// No other intermediate entity in between
											if (prevNumIndex + numericValueToken.length() <= input.length()) {
												eto.possibleValue = numericValueToken;
												eto.possibleValueIndex = prevNumIndex;
												LOGGER.debug("Found possible value with Entity Keyword: " + eto.tg.getToken() + " " +
														"{index: " + eto.tg.getIndex() + "} => " + eto.possibleValue +
														", value index: " + eto.possibleValueIndex);
												
											}
										}
									} else {
										if (prevNumIndex + numericValueToken.length() <= input.length()) {
											eto.possibleValue = numericValueToken;
											eto.possibleValueIndex = prevNumIndex;
											LOGGER.debug("Found possible value with Entity Keyword: " + eto.tg.getToken() + " " +
													"{index: " + eto.tg.getIndex() + "} => " + eto.possibleValue +
													", value index: " + eto.possibleValueIndex);
										}
									}
								}
							}
						} else {
							LOGGER.debug("Incorrect index: " + input + ", start: " + tibStart +
								", tg: " + eto.tg + ", tg index: " + eto.tg.getIndex() + ", numeric value: " + numericValueToken  
								+ ", prevDigitIndex: " + prevDigitIndex);
						}
					}
				}
			}
			etoList.add(eto);
		}
		
		return etoList;
	}

	
	/**
	 * Runs the extraction on one type 99 entity covering "Blood Pressure"; the returned list is
	 * dropped, so the result shows only in debug logging.
	 */
	public static void main(String args[]) {
		ValueExtractor ve = new ValueExtractor();
		String input = "Blood Pressure [158/88]";
		TokenGroup tg = new TokenGroup("Blood Pressure", 0, "Blood Pressure".length());
		List<EntityTaggerOutput> etoListSortedByIndex = new ArrayList<>();
		EntityTaggerOutput eto = new EntityTaggerOutput();
		EntityKeyword ek = new EntityKeyword();
		ek.setEntityTypeId(99L);
		eto.ek = ek;
		eto.tg = tg;
		etoListSortedByIndex.add(eto);
		Set<String> allowedPreTokens = new HashSet<>();
		Set<String> allowedPostTokens = new HashSet<>();
		Set<Long> entityTypesToModify = new HashSet<>();
		entityTypesToModify.add(99L);
		ve.mergeValuesAndModifyEntities(input, etoListSortedByIndex, allowedPreTokens, allowedPostTokens, entityTypesToModify);
	}
}
