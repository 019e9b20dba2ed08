/*
 * Finds entities in a piece of text and returns them as a list of EntityTaggerOutput. tagEntities
 * first matches distinct token groups of the input against case-insensitive and, optionally,
 * case-sensitive keyword dictionaries, including keywords whose numbers were replaced by a
 * placeholder. It then optionally adds dates, and after that multi-word person or organization
 * names found among POS-tagged noun groups. A shared list of token boundaries records accepted
 * spans, so each later stage skips text an earlier stage already claimed. Each accepted entity
 * gets its negation looked up; the list is then sorted, negation is carried across entities joined
 * only by punctuation or and/or/nor, and ValueExtractor merges nearby values into the entities.
 */
package net.selvoro.nlp.ner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.selvoro.nlp.NegationDetector;
import net.selvoro.nlp.OrganizationNameTagger;
import net.selvoro.nlp.POSTagger;
import net.selvoro.nlp.PersonNameTagger;
import net.selvoro.nlp.WordNetUtil;
import net.selvoro.util.common.BooleanTextRuleMatcher;
import net.selvoro.util.common.CommonUtil;
import net.selvoro.util.common.DateFinder;
import net.selvoro.util.common.DateParts;
import net.selvoro.util.common.MalformedExpressionException;
import net.selvoro.util.common.TextUtil;
import net.selvoro.util.common.TokenBoundary;
import net.selvoro.util.common.TokenGroup;
import net.selvoro.util.common.Tokenizer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class EntityTagger {
	private static final Logger LOGGER = LogManager.getLogger(EntityTagger.class);

	/**
	 * Filled once, by the first constructor, with the six delimiter sets below in order;
	 * tagEntities passes the whole list to TextUtil.getAllDistinctTokens, so all six take part in
	 * building candidate token groups.
	 */
	protected static final List<String> allDelim = new ArrayList<String>();
	/**
	 * The widest set; besides being in allDelim, it is used on its own to tokenize the input
	 * handed to the organization-name tagger.
	 */
	protected static final String TOKEN_DELIM_1 = " <>\t\u00A0\u205F\u202F\u2008\r\n\u0012:;,\u201A\u201E\u02BB\u02BD\u201B\u201F\u275B\u275C\u275D\u275E-\".\u201C\u201D()[]{}`~|'\u2018\u2019_\u2012\u2013\u2014\\/?=!+#*^&%\u00A9\u00AE\u2122";
	protected static final String TOKEN_DELIM_2 = " <>\t\u00A0\u205F\u202F\u2008\r\n\u0012:;,\u201A\u201E\u02BB\u02BD\u201B\u201F\u275B\u275C\u275D\u275E-\".[]()?";
	protected static final String TOKEN_DELIM_3 = " <>\t\u00A0\u205F\u202F\u2008\r\n\u0012:;,\u201A\u201E\u02BB\u02BD\u201B\u201F\u275B\u275C\u275D\u275E`~'\".[]/";
	protected static final String TOKEN_DELIM_4 = " <>\t\u00A0\u205F\u202F\u2008\r\n\u0012:;,\u201A\u201E\u02BB\u02BD\u201B\u201F\u275B\u275C\u275D\u275E`~'\".[]/()";
	protected static final String TOKEN_DELIM_5 = " <>\t\u00A0\u205F\u202F\u2008\r\n\u0012:;,\u201E`~'\"[]/-!()";
	protected static final String TOKEN_DELIM_6 = " <>\t\u00A0\u205F\u202F\u2008\r\n\u0012:;,\u201E";
	/**
	 * Passed to both TextUtil.getAllDistinctTokens and Tokenizer.getAllTokens in tagEntities.
	 */
	protected static int MAX_TOKEN_COUNT = 6;
	/**
	 * Passed only to POSTagger.tag when noun groups are built.
	 */
	protected static int MAX_TOKEN_GROUP_LENGTH = 4;

	/**
	 * These five flags go unchanged to POSTagger.tag; of them only adverbs are switched off.
	 */
	protected static final boolean ALLOW_PREPOSITIONS = true;
	protected static final boolean ALLOW_CONJUNCTIONS = true;
	protected static final boolean ALLOW_ADJECTIVES = true;
	protected static final boolean ALLOW_DETERMINERS = true;
	protected static final boolean ALLOW_ADVERBS = false;

	/**
	 * Inclusive bounds on the parsed year of a found date: a date whose year is 1975 or 3002 is
	 * not tagged, one from 1981 or 3001 is.
	 */
	protected static int MIN_DATE_YEAR = 1981;
	protected static int MAX_DATE_YEAR = 3001;

	/**
	 * Static, so every EntityTagger instance shares this one tagger.
	 */
	private static final POSTagger postagger = new POSTagger();
	private static final Set<String> digitsAndUpperCaseLetters = new LinkedHashSet<String>();

	private DateFinder dateFinder = null;
	private WordNetUtil wnutil = null;

	/**
	 * Used only to trim tokens from a keyword after its numeric value has been cut out.
	 */
	private TextUtil textUtil = null;
	private PersonNameTagger personNameTagger = new PersonNameTagger();
	private OrganizationNameTagger organizationNameTagger = new OrganizationNameTagger();

	/**
	 * Serializes constructors so the static allDelim and digitsAndUpperCaseLetters are filled only
	 * once even when taggers are built on several threads at the same time. The instance sets
	 * filled in the same block are new for each object, so their isEmpty checks always pass.
	 */
	private static final Object constructorLock = new Object();

	/**
	 * Passed, with the two token limits, to NegationDetector.getNegationText together with the
	 * lowercased input, which is why every marker here is written in lowercase.
	 */
	private Set<String> negationPreMarkers = new LinkedHashSet<String>();
	private int maxNegationTokensPre = 6;
	private Set<String> negationPostMarkers = new LinkedHashSet<String>();
	private int maxNegationTokensPost = 6;

	/**
	 * When on, a token group holding a number is also looked up with each numeric run replaced by
	 * a placeholder, and matches found that way get the number pulled out as a possible value.
	 */
	private boolean enableExperimentalPlaceholderTagging = true;
	/**
	 * When on, the extracted number is cut from the matched keyword and the entity's span is
	 * narrowed to the text that remains.
	 */
	private boolean trimPlaceholderValueInKeyword = true;
	private Set<String> tokensToTrimInPlaceholderKeywords = new LinkedHashSet<String>();
	/**
	 * Compiled in the constructor from the same expression that the placeholder substitution in
	 * tagEntities uses, so the value found in a keyword is the first run that substitution
	 * replaced. Both expressions must change together.
	 */
	private Pattern patNumericValue = null;

	public EntityTagger() {
		synchronized (constructorLock) {
			if (allDelim.isEmpty()) {
				allDelim.add(TOKEN_DELIM_1);
				allDelim.add(TOKEN_DELIM_2);
				allDelim.add(TOKEN_DELIM_3);
				allDelim.add(TOKEN_DELIM_4);
				allDelim.add(TOKEN_DELIM_5);
				allDelim.add(TOKEN_DELIM_6);
			}

			if (digitsAndUpperCaseLetters.isEmpty()) {
				digitsAndUpperCaseLetters.add("0");
				digitsAndUpperCaseLetters.add("1");
				digitsAndUpperCaseLetters.add("2");
				digitsAndUpperCaseLetters.add("3");
				digitsAndUpperCaseLetters.add("4");
				digitsAndUpperCaseLetters.add("5");
				digitsAndUpperCaseLetters.add("6");
				digitsAndUpperCaseLetters.add("7");
				digitsAndUpperCaseLetters.add("8");
				digitsAndUpperCaseLetters.add("9");
				digitsAndUpperCaseLetters.add("A");
				digitsAndUpperCaseLetters.add("B");
				digitsAndUpperCaseLetters.add("C");
				digitsAndUpperCaseLetters.add("D");
				digitsAndUpperCaseLetters.add("E");
				digitsAndUpperCaseLetters.add("F");
				digitsAndUpperCaseLetters.add("G");
				digitsAndUpperCaseLetters.add("H");
				digitsAndUpperCaseLetters.add("I");
				digitsAndUpperCaseLetters.add("J");
				digitsAndUpperCaseLetters.add("K");
				digitsAndUpperCaseLetters.add("L");
				digitsAndUpperCaseLetters.add("M");
				digitsAndUpperCaseLetters.add("N");
				digitsAndUpperCaseLetters.add("O");
				digitsAndUpperCaseLetters.add("P");
				digitsAndUpperCaseLetters.add("Q");
				digitsAndUpperCaseLetters.add("R");
				digitsAndUpperCaseLetters.add("S");
				digitsAndUpperCaseLetters.add("T");
				digitsAndUpperCaseLetters.add("U");
				digitsAndUpperCaseLetters.add("V");
				digitsAndUpperCaseLetters.add("W");
				digitsAndUpperCaseLetters.add("X");
				digitsAndUpperCaseLetters.add("Y");
				digitsAndUpperCaseLetters.add("Z");
			}

			if (negationPreMarkers.isEmpty()) {
				negationPreMarkers.add("no");
				negationPreMarkers.add("no visible");
				negationPreMarkers.add("absence of");
				negationPreMarkers.add("not");
				negationPreMarkers.add("not have");
				negationPreMarkers.add("not have any");
				negationPreMarkers.add("not having");
				negationPreMarkers.add("not had");
				negationPreMarkers.add("not had any");
				negationPreMarkers.add("never had");
				negationPreMarkers.add("never had any");
				negationPreMarkers.add("no sign of");
				negationPreMarkers.add("hasn't had");
				negationPreMarkers.add("hasn't had any");
				negationPreMarkers.add("no history of");
				negationPreMarkers.add("no complaint of");
				negationPreMarkers.add("never complained of");
				negationPreMarkers.add("does not complain of");
				negationPreMarkers.add("never had any history of");
				negationPreMarkers.add("never experienced");
				negationPreMarkers.add("not on");
				negationPreMarkers.add("not taking");
				negationPreMarkers.add("not take");
				negationPreMarkers.add("not taken");
				negationPreMarkers.add("showing no sign of");
				negationPreMarkers.add("showing no signs of");
				negationPreMarkers.add("showing no symptom of");
				negationPreMarkers.add("showing no symptoms of");
				negationPreMarkers.add("showing no visible sign of");
				negationPreMarkers.add("showing no visible signs of");
				negationPreMarkers.add("not showing any");
				negationPreMarkers.add("not displaying any");
				negationPreMarkers.add("not experiencing any");
				negationPreMarkers.add("not showing any sign of");
				negationPreMarkers.add("not showing any signs of");
				negationPreMarkers.add("not showing any symptom of");
				negationPreMarkers.add("not showing any symptoms of");
				negationPreMarkers.add("not displaying any sign of");
				negationPreMarkers.add("not displaying any signs of");
				negationPreMarkers.add("not displaying any symptom of");
				negationPreMarkers.add("not displaying any symptoms of");
				negationPreMarkers.add("not experiencing any sign of");
				negationPreMarkers.add("not experiencing any signs of");
				negationPreMarkers.add("not experiencing any symptom of");
				negationPreMarkers.add("not experiencing any symptoms of");
				negationPreMarkers.add("unable to");
				negationPreMarkers.add("without");
				negationPreMarkers.add("w o");

				negationPreMarkers.add("never been admitted for");
				negationPreMarkers.add("never been admitted for any");
				negationPreMarkers.add("never been on");
				negationPreMarkers.add("not been on");
				negationPreMarkers.add("never been on any");
				negationPreMarkers.add("not been on any");
			}

			if (negationPostMarkers.isEmpty()) {
				negationPostMarkers.add("not observed");
				negationPostMarkers.add("not seen");
				negationPostMarkers.add("absent");
				negationPostMarkers.add("is absent");
				negationPostMarkers.add("is not observed");
				negationPostMarkers.add("was not observed");
				negationPostMarkers.add("isn't observed");
				negationPostMarkers.add("are not observed");
				negationPostMarkers.add("is not seen");
				negationPostMarkers.add("was not seen");
				negationPostMarkers.add("isn't seen");
				negationPostMarkers.add("are not seen");
				negationPostMarkers.add("is not found");
				negationPostMarkers.add("was not found");
				negationPostMarkers.add("isn't found");
				negationPostMarkers.add("are not found");
				negationPostMarkers.add("not present");
				negationPostMarkers.add("is not present");
				negationPostMarkers.add("was not present");
				negationPostMarkers.add("isn't present");
				negationPostMarkers.add("are not present");
				negationPostMarkers.add("not found");
				negationPostMarkers.add("not visible");
				negationPostMarkers.add("is not found");
				negationPostMarkers.add("was not found");
				negationPostMarkers.add("isn't found");
				negationPostMarkers.add("are not found");
				negationPostMarkers.add("not located");
				negationPostMarkers.add("is not located");
				negationPostMarkers.add("was not located");
				negationPostMarkers.add("isn't located");
				negationPostMarkers.add("are not located");
				negationPostMarkers.add("could not be observed");
				negationPostMarkers.add("could not be found");
				negationPostMarkers.add("could not be located");
				negationPostMarkers.add("ruled out");
				negationPostMarkers.add("is ruled out");
				negationPostMarkers.add("was ruled out");
				negationPostMarkers.add("were ruled out");
			}

			if (patNumericValue == null) {
				// Matches an optional minus sign, a run of digits and commas, an optional point
				// and more digits; in "bp 1,200.5 mmhg" find() returns "1,200.5".
				patNumericValue = Pattern.compile("-?[0123456789,]+\\.?[0123456789]*");
			}

			// Given to textUtil.trimTokens on the text left over once a value is cut from a
			// keyword.
			if (tokensToTrimInPlaceholderKeywords.isEmpty()) {
				tokensToTrimInPlaceholderKeywords.add("is");
				tokensToTrimInPlaceholderKeywords.add("was");
			}
		}

		textUtil = new TextUtil();
		dateFinder = DateFinder.getInstance();
		wnutil = WordNetUtil.getInstance();
	}

	/**
	 * Splits the input on a wide delimiter set for the POS tagger, passing 1 where tagEntities
	 * passes MAX_TOKEN_COUNT, and copies the list into an array of the same size.
	 */
	public static TokenGroup[] getTokensForOpenNLPPOSTagging(String input) {
		Tokenizer tokenizer = new Tokenizer();
		List<TokenGroup> tokens = tokenizer.getAllTokens(input, " <>\t\u00A0\u205F\u202F\u2008\r\n;:,\u201A\u201E\u02BB\u02BD\u201B\u201F\u275B\u275C\u275D\u275E./-+?!`~|'\"\u201C\u201D\u2018\u2019_\u2012\u2013\u2014{}[]()\\&*#*\u00A9\u00AE\u2122", 1);
		TokenGroup[] tgarr = new TokenGroup[tokens.size()];
		return tokens.toArray(tgarr);
	}

	/**
	 * Runs three stages in a fixed order: dictionary keywords, then dates, then non-dictionary
	 * names. Each stage skips spans accepted by the ones before it, so dictionary matches win over
	 * dates and both win over names. input must not be null, since it is lowercased at once.
	 * unlikelyEntityNames is compared with lowercased noun groups, so its entries must be
	 * lowercase to have any effect.
	 */
	public List<EntityTaggerOutput> tagEntities(String input
			, Long inputId
			, boolean matchCaseSensitiveKeywords
			, boolean tagNonDictionaryEntities
			, boolean usePOSTagFiltering
			, boolean tagDates
			, Map<String, Set<EntityKeyword>> entityKeywordsCaseInsensitive
			, Map<String, Set<EntityKeyword>> entityKeywordsCaseSensitive
			, Set<String> unlikelyEntityNames) {
		long t1 = System.nanoTime();
		// Maps each token group to the keywords accepted for it, in insertion order. It suppresses
		// later groups lying inside an accepted one, and stops the name stage from adding a group
		// that is already a key.
		Map<TokenGroup, List<EntityKeyword>> matches = new LinkedHashMap<TokenGroup, List<EntityKeyword>>();
		// Receives only accepted date strings, exactly as they appear in the input; the name stage
		// skips any noun group equal to one of them.
		Set<String> allMatchedStrings = new LinkedHashSet<String>();

		// Each entry holds a start index and that start plus the length; dictionary groups and
		// dates are added as they are accepted.
		List<TokenBoundary> boundaries = new ArrayList<TokenBoundary>();
		String inputLCase = input.toLowerCase();
		List<String> unknownEntities = new ArrayList<String>();
		// Stays null unless the name stage runs with POS filtering on.
		Map<TokenGroup, String> nouns = null;

		List<EntityTaggerOutput> etoList = new ArrayList<EntityTaggerOutput>();

		// The lowercased strings of these groups are also collected once, for evaluating keyword
		// rules against the whole input.
		Set<TokenGroup> inputTokenGroups = TextUtil.getAllDistinctTokens(input, allDelim, MAX_TOKEN_COUNT);
		Set<String> inputTokensForBTRM = getAllTokensForBTRM(inputTokenGroups);
		Iterator<TokenGroup> inputTokenGroupsIter = inputTokenGroups.iterator();
		while (inputTokenGroupsIter.hasNext()) {
			TokenGroup tg = inputTokenGroupsIter.next();
			String token = tg.getToken();
			String tokenLCase = token.toLowerCase();

			Integer tindex = tg.getIndex();

			int tokenLengthAdjustment = 0;

			// A group is skipped when it starts inside, or right at the end of, a group already in
			// matches and ends no later than it. With an accepted group at index 10 of size 8 (end
			// 18), a group at 12 of size 4 is skipped, but a group at 12 of size 10 is kept. Only
			// groups accepted before this one count, so the order in which getAllDistinctTokens
			// returns groups decides which one wins.
			boolean skip = false;
			Iterator<Map.Entry<TokenGroup, List<EntityKeyword>>> iterPreviousMatches = matches.entrySet().iterator();
			while (iterPreviousMatches.hasNext()) {
				Map.Entry<TokenGroup, List<EntityKeyword>> mapEntry = iterPreviousMatches.next();
				TokenGroup tgAlreadyMatched = mapEntry.getKey();

				if ((tindex.intValue() >= tgAlreadyMatched.getIndex()) && (tindex.intValue() <= (tgAlreadyMatched.getIndex().intValue() + tgAlreadyMatched.getSize().intValue()))) {
					if ((tg.getIndex().intValue() + tg.getSize().intValue()) <= (tgAlreadyMatched.getIndex().intValue() + tgAlreadyMatched.getSize().intValue())) {
						skip = true;
					}
				}
			}

			if (skip) {
				LOGGER.debug("Skipping possible match, overlapping previous match found: " + token + ", index: " + tindex);
				continue;
			}

			// The case-insensitive dictionary is keyed by lowercased keyword text.
			Set<EntityKeyword> entityKeywords = entityKeywordsCaseInsensitive.get(tokenLCase);

			// A copy, so the additions below never reach the caller's dictionary.
			entityKeywords = (entityKeywords == null) ? new LinkedHashSet<EntityKeyword>() : new LinkedHashSet<EntityKeyword>(entityKeywords);

			// Case-sensitive keywords are looked up by the token as written and merged into the
			// same copy.
			if (matchCaseSensitiveKeywords) {
				Set<EntityKeyword> entityKeywordsCS = entityKeywordsCaseSensitive.get(token);
				if (entityKeywordsCS != null) {
					entityKeywords.addAll(entityKeywordsCS);
				}
			}

			if (enableExperimentalPlaceholderTagging) {
				// Every numeric run is replaced, so "bp 120" is looked up as "bp
				// {infant-placeholder#number}".
				String placeholderSubstitutedToken = tokenLCase.replaceAll("-?[0123456789,]+\\.?[0123456789]*", "{infant-placeholder#number}");
				Set<EntityKeyword> entityKeywordsPlaceholder = entityKeywordsCaseInsensitive.get(placeholderSubstitutedToken);

				// Requiring the substituted token to differ means the lookup only adds anything
				// when the token held a number; otherwise the plain lookup above has already
				// covered it.
				if (entityKeywordsPlaceholder != null && !placeholderSubstitutedToken.equals(tokenLCase)) {
					Set<EntityKeyword> ekPlaceholderSet = new LinkedHashSet<EntityKeyword>();
					for (EntityKeyword ek : entityKeywordsPlaceholder) {
						// Each copy carries the actual token text as its keyword, so any offset
						// found inside the keyword is also an offset inside tg.
						EntityKeyword ekSubstituted = new EntityKeyword(ek);
						ekSubstituted.setKeyword(token);
						ekSubstituted.setIsModification(true);
						ekSubstituted.setAttemptNumericValueExtraction(true);

						ekPlaceholderSet.add(ekSubstituted);
					}
					entityKeywords.addAll(ekPlaceholderSet);
				}
			}

			if (!entityKeywords.isEmpty()) {
				boolean foundAtLeastOneMatch = false;
				Iterator<EntityKeyword> iterEntityKeywords = entityKeywords.iterator();
				while (iterEntityKeywords.hasNext()) {
					boolean matchFound = true;
					EntityKeyword entityKeyword = iterEntityKeywords.next();

					// A keyword without a rule always matches. A keyword with a rule matches only
					// if the rule holds over the lowercased tokens of the whole input, not just
					// this group. A rule that throws is logged and leaves matchFound false, so
					// that keyword is dropped for this group and the others still get tried.
					BooleanTextRuleMatcher btrm = entityKeyword.getKeywordRule();
					if (btrm != null) {
						matchFound = false;
						try {
							matchFound = btrm.matchBooleanTextRule(inputTokensForBTRM);
						} catch (MalformedExpressionException mex) {
							LOGGER.error("MalformedExpressionException => keyword id: " + entityKeyword.getKeywordId() + " Rule: " + btrm.toString(), mex);
						} catch (Exception ex) {
							LOGGER.error(ex.getMessage() + " => keyword id: " + entityKeyword.getKeywordId() + " Rule: " + btrm.toString(), ex);
						}
					}

					if (matchFound) {
						foundAtLeastOneMatch = true;

						// The first keyword accepted for a group creates its list; later ones for
						// the same group are appended.
						List<EntityKeyword> taggedEntityKeywords = matches.get(tg);
						if (taggedEntityKeywords == null) {
							taggedEntityKeywords = new ArrayList<EntityKeyword>();
							matches.put(tg, taggedEntityKeywords);
						}
						taggedEntityKeywords.add(entityKeyword);

						{
							//get entity output (use entityKeyword & tg)
							EntityTaggerOutput eto = new EntityTaggerOutput();
							eto.ek = entityKeyword;
							eto.tg = tg;
							eto.isDictionaryMatch = true;

							// Computed against the lowercased input using this entity's span;
							// combineNegationForAdjacentEntities may later overwrite it.
							TokenGroup tgNegation = NegationDetector.getNegationText(inputLCase, eto, negationPreMarkers, maxNegationTokensPre, negationPostMarkers, maxNegationTokensPost);
							eto.tgNegation = tgNegation;

							//try extracting a possible value from the keyword using the numeric pattern
							if (entityKeyword.attemptNumericValueExtraction()) {
								// For placeholder keywords the keyword is the token text, so the
								// first numeric run found here is the number in the input.
								Matcher mat = patNumericValue.matcher(entityKeyword.getKeyword());
								if (mat.find()) {
									eto.possibleValue = mat.group(0);
									int possibleValueIndex = entityKeyword.getKeyword().indexOf(eto.possibleValue);

									if (possibleValueIndex != -1) {
										//modify keyword
										if (trimPlaceholderValueInKeyword) {
											// The trim works on the entity's own span; tg, the key in
											// matches and the source of its boundary, stays as it was.
											eto.tg = new TokenGroup(tg.getToken(), tg.getIndex(), tg.getSize());
											EntityKeyword ek = eto.ek;
											LOGGER.debug("Discarding possible value from keyword: " + ek.getKeyword() + ", index (within keyword): " + possibleValueIndex);

											String keywordWithoutValue = "";
											// The value follows some text: the keyword is cut to
											// the text before it, with "is"/"was" trimmed. The
											// start index of the entity's span stays the same and
											// its size shrinks. For "bp is 120", the value is "120" at
											// offset 6 and the keyword becomes the trimmed form of
											// "bp is".
											if (possibleValueIndex > 0) {
												// Only the text before the value is kept, so
												// anything after the value is dropped too: "bp is
												// 120 today" keeps the part before "120".
												keywordWithoutValue = ek.getKeyword().substring(0, possibleValueIndex).trim();
												keywordWithoutValue = textUtil.trimTokens(keywordWithoutValue, tokensToTrimInPlaceholderKeywords);

												// If trimming leaves nothing, the keyword and span
												// stay whole; the value is still recorded below.
												if (keywordWithoutValue.length() > 0) {
													ek.setKeyword(keywordWithoutValue);
													eto.tg.setToken(ek.getKeyword());
													eto.tg.setSize(ek.getKeyword().length());
												}
											} else if (eto.possibleValue.length() < ek.getKeyword().length()) {
												keywordWithoutValue = ek.getKeyword().substring(eto.possibleValue.length()).trim();
												keywordWithoutValue = textUtil.trimTokens(keywordWithoutValue, tokensToTrimInPlaceholderKeywords);

												if (keywordWithoutValue.length() > 0) {
													// Searching from the end of the value keeps a copy
													// of the remainder inside the value from being
													// picked; the check below also rejects a result of 0
													// or -1.
													int modifiedTGIndex = ek.getKeyword().indexOf(keywordWithoutValue, eto.possibleValue.length());

													if (modifiedTGIndex > 0) {
														LOGGER.debug("Original TG: " + eto.tg);

														ek.setKeyword(keywordWithoutValue);

														modifiedTGIndex = eto.tg.getIndex().intValue() + modifiedTGIndex;
														eto.tg.setToken(ek.getKeyword());
														eto.tg.setSize(ek.getKeyword().length());
														eto.tg.setIndex(modifiedTGIndex);

														LOGGER.debug("Modified TG: " + eto.tg);
													}
												}
											}
										}

										// Uses tg, not the possibly narrowed eto.tg, so the offset
										// always counts from the matched group: "bp is 120" at
										// input index 40 gives a value index of 46.
										possibleValueIndex = tg.getIndex().intValue() + possibleValueIndex;  //value-index in input
										eto.possibleValueIndex = possibleValueIndex;

										LOGGER.debug("Found possible value in placeholder keyword [" + eto.ek.getKeyword() + "] => value: " + eto.possibleValue + ", index: " + eto.possibleValueIndex + ", original keyword: " + eto.ek.getKeywordOriginal());
									} else {
										LOGGER.debug("Discarding placeholder extracted value as index could not be determined: " + eto.possibleValue);
										eto.possibleValue = null;
									}
								}
							}

							etoList.add(eto);
						}
					}
				}

				// The boundary covers the whole matched group even if an entity's span was
				// narrowed, so later stages cannot tag the value text itself.
				if (foundAtLeastOneMatch) {
					TokenBoundary tokenBoundary = new TokenBoundary();
					tokenBoundary.startIndex = tg.getIndex();
					tokenBoundary.endIndex = (tg.getIndex().intValue() + tg.getSize().intValue());
					boundaries.add(tokenBoundary);
				}
			}

		}

		if (tagDates) {
			// Maps the start index of each date string found in the input to that string.
			Map<Integer, String> allDates = dateFinder.getDateStrings(input);
			Iterator<Map.Entry<Integer, String>> allDatesIter = allDates.entrySet().iterator();
			while (allDatesIter.hasNext()) {
				boolean skip = false;
				Map.Entry<Integer, String> mapentry = allDatesIter.next();
				Integer index = mapentry.getKey();
				String matchedString = mapentry.getValue();

				DateParts dateparts = dateFinder.interpretDateString(-1L, matchedString);

				if ((dateparts != null) && (dateparts.getYYYY() >= MIN_DATE_YEAR) && (dateparts.getYYYY() <= MAX_DATE_YEAR)) {
					// A Calendar value is set only when day, month and year are all positive.
					// Calendar months count from zero, so a parsed month of 3 becomes month index
					// 2.
					if (dateparts.getDD() > 0 && dateparts.getMM() > 0 && dateparts.getYYYY() > 0) {
						GregorianCalendar cal = new GregorianCalendar(dateparts.getYYYY(), dateparts.getMM() - 1, dateparts.getDD());
						dateparts.setDate(cal);
					}

					EntityTaggerOutput etoDate = new EntityTaggerOutput();
					String matchedStringWithoutTime = dateFinder.discardTimePartFromDatetimeString(matchedString);
					// The entity's span covers only the date text without its time part.
					TokenGroup tg = new TokenGroup(matchedStringWithoutTime, index.intValue(), matchedStringWithoutTime.length());

					// boundaries holds the spans of dictionary matches and of dates accepted so
					// far, so a date overlapping one of them is dropped.
					if (!TextUtil.hasOverlap(boundaries, tg.getIndex(), tg.getSize())) {
						etoDate.tg = tg;
						etoDate.entityDateParts = dateparts;
						etoDate.isDictionaryMatch = false;
						etoDate.entityType = "DATE";

						TokenGroup tgNegation = NegationDetector.getNegationText(inputLCase, etoDate, negationPreMarkers, maxNegationTokensPre, negationPostMarkers, maxNegationTokensPost);
						etoDate.tgNegation = tgNegation;

						etoList.add(etoDate);

						allMatchedStrings.add(matchedString);

						// The boundary uses the full matched string, time part included, so names
						// overlapping the time are skipped as well.
						TokenBoundary tokenBoundary = new TokenBoundary();
						tokenBoundary.startIndex = index;
						tokenBoundary.endIndex = (index.intValue() + matchedString.length());
						boundaries.add(tokenBoundary);
					}
				}
			}
		}

		if (tagNonDictionaryEntities) {
			// Confidence maps are keyed by lowercased name text; if the same text appears twice,
			// the later score replaces the earlier one.
			List<EntityTaggerOutput> personNames = personNameTagger.getPersonNamesOpenNLP(input);
			Map<String, Double> personNamesConfidence = new LinkedHashMap<String, Double>();
			for (int i = 0; i < personNames.size(); i++) {
				personNamesConfidence.put(personNames.get(i).tg.getToken().toLowerCase(), personNames.get(i).confidenceScore);
			}

			Tokenizer tokenizer = new Tokenizer();
			List<TokenGroup> tgInputList = tokenizer.getAllTokens(input, TOKEN_DELIM_1, MAX_TOKEN_COUNT);
			List<EntityTaggerOutput> organizationNames = organizationNameTagger.getOrganizationNames(input, tgInputList);
			Map<String, Double> organizationNamesConfidence = new LinkedHashMap<String, Double>();
			for (int i = 0; i < organizationNames.size(); i++) {
				organizationNamesConfidence.put(organizationNames.get(i).tg.getToken().toLowerCase(), organizationNames.get(i).confidenceScore);
			}

			if (usePOSTagFiltering) {
				// nouns is always null at this point, so POS tagging runs on each call that
				// reaches here.
				if (nouns == null) {
					TokenGroup[] tokensForPOSTagging = getTokensForOpenNLPPOSTagging(input);
					nouns = postagger.tag(tokensForPOSTagging, MAX_TOKEN_GROUP_LENGTH, ALLOW_PREPOSITIONS, ALLOW_CONJUNCTIONS, ALLOW_ADJECTIVES, ALLOW_DETERMINERS, ALLOW_ADVERBS);
				}
				nouns.forEach((keyTokenGroup, valuePOSTag) -> {
					String keyTokenLCase = keyTokenGroup.getToken().toLowerCase();
					//skip unlikely names, already matched strings and tokens overlapping earlier matches
					if (!unlikelyEntityNames.contains(keyTokenLCase) && !allMatchedStrings.contains(keyTokenLCase) && !TextUtil.hasOverlap(boundaries, keyTokenGroup.getIndex(), keyTokenGroup.getSize())) {
						if (!keyTokenGroup.getToken().contains(" ")) {  //single-word terms
							// Single words only add to unknownEntities, which is traced in the
							// log; they need more than one character and must not be found in the
							// WordNet dictionary.
							if ((keyTokenGroup.getToken().length() > 1) && !this.wnutil.isInDictionary(keyTokenLCase)) {
								unknownEntities.add(keyTokenLCase);
								EntityTaggerOutput etoUnknown = new EntityTaggerOutput();
								etoUnknown.tg = keyTokenGroup;
								etoUnknown.isDictionaryMatch = false;
							}
						} else if (keyTokenGroup.getToken().length() > 0) { //multi-word terms
							unknownEntities.add(keyTokenLCase);
							EntityTaggerOutput etoUnknown = new EntityTaggerOutput();
							etoUnknown.tg = keyTokenGroup;
							etoUnknown.isDictionaryMatch = false;
							Double confidence = null;
							Double personConfidence = personNamesConfidence.get(etoUnknown.tg.getToken().toLowerCase());
							Double organizationConfidence = organizationNamesConfidence.get(etoUnknown.tg.getToken().toLowerCase());
							// Only multi-word groups that one of the name taggers also returned
							// become entities. When both taggers report the group, a tie goes to
							// organization: person 0.7 with organization 0.7 gives ORGANIZATION,
							// and person 0.8 with organization 0.7 gives PERSON_NAME.
							if (personConfidence != null || organizationConfidence !=null) {
								if (personConfidence !=null && organizationConfidence !=null) {
									if(organizationConfidence>=personConfidence) {
										etoUnknown.entityType="ORGANIZATION";
										confidence = organizationConfidence;
									} else {
										etoUnknown.entityType="PERSON_NAME";
										confidence = personConfidence;
									}
								} else {
									if(personConfidence != null) {
										etoUnknown.entityType="PERSON_NAME";
										confidence = personConfidence;
									} else {
										etoUnknown.entityType="ORGANIZATION";
										confidence = organizationConfidence;
									}
								}
								if (confidence != null ) {
									// Skips a group that is already a key in matches, on top of
									// the boundary check above.
									if (!matches.containsKey(etoUnknown.tg)) {
										etoUnknown.confidenceScore=confidence;
										etoList.add(etoUnknown);
									}
								}
							}
						}
					}
				});
			}
		}

		long t2 = System.nanoTime();

		// nanoTime counts nanoseconds, so a difference of 2,500,000 is logged as 2.5 ms.
		LOGGER.debug("Tagging took: " + ((t2 - t1) / 1E06) + " ms. ");
		LOGGER.trace("===== Tagged Entities =====");
		matches.forEach((key, value) -> {
			LOGGER.trace(key + " => ");
			value.forEach(ekw -> LOGGER.trace("entity_type: " + ekw.getEntityTypeName() + " keyword_id: " + ekw.getKeywordId() + " entity_name: " + ekw.getEntityName() + " entity_id: " + ekw.getEntityId()));
		});
		LOGGER.trace("===== Unknown Entities =====");
		unknownEntities.forEach(key -> LOGGER.trace(key));

		// Sorted by EntityTaggerOutput's natural order; negation carrying compares each entry only
		// with the one after it, so this order decides which entities count as neighbours.
		Collections.sort(etoList);
		// Passing true stops negation from being carried across a line break.
		List<EntityTaggerOutput> etoListToReturn = combineNegationForAdjacentEntities(inputLCase, etoList,  true);

		ValueExtractor ve = new ValueExtractor();

		// These phrase sets, with the entity type ids below, are passed as given to
		// ValueExtractor.mergeValuesAndModifyEntities, whose result replaces the list that is
		// returned.
		Set<String> allowedPreTokens = new HashSet<String>();
		allowedPreTokens.add("is");
		allowedPreTokens.add("was");

		Set<String> allowedPostTokens = new HashSet<String>();
		allowedPostTokens.add("is");
		allowedPostTokens.add("of");
		allowedPostTokens.add("at");
		allowedPostTokens.add("is measured");
		allowedPostTokens.add("is measured at");
		allowedPostTokens.add("is measured to be");
		allowedPostTokens.add("is observed");
		allowedPostTokens.add("is observed at");
		allowedPostTokens.add("is observed to be");

		allowedPostTokens.add("was");
		allowedPostTokens.add("was measured");
		allowedPostTokens.add("was measured at");
		allowedPostTokens.add("was measured to be");
		allowedPostTokens.add("was observed");
		allowedPostTokens.add("was observed at");
		allowedPostTokens.add("was observed to be");

		allowedPostTokens.add("is low");
		allowedPostTokens.add("is low today");
		allowedPostTokens.add("is little low today");
		allowedPostTokens.add("is a little low today");
		allowedPostTokens.add("is high");
		allowedPostTokens.add("is high today");
		allowedPostTokens.add("is little high today");
		allowedPostTokens.add("is a little high today");

		allowedPostTokens.add("was low");
		allowedPostTokens.add("was low today");
		allowedPostTokens.add("was little low today");
		allowedPostTokens.add("was a little low today");
		allowedPostTokens.add("was high");
		allowedPostTokens.add("was high today");
		allowedPostTokens.add("was little high today");
		allowedPostTokens.add("was a little high today");

		Set<Long> allowedEntityTypeIds = new HashSet<Long>();
		allowedEntityTypeIds.add(98L);
		allowedEntityTypeIds.add(99L);

		etoListToReturn = ve.mergeValuesAndModifyEntities(input, etoListToReturn, allowedPreTokens, allowedPostTokens, allowedEntityTypeIds);

		return etoListToReturn;
	}

	/**
	 * Returns the same entities in the same order, each exactly once, after copying a negation
	 * forward to the next entity when only commas, spaces, tabs or a joining word lie between
	 * them. The copy chains along the list: in "no fever, cough and rash", cough gets fever's
	 * negation across ", " and then rash gets it across " and ". input must be the text the spans
	 * index into; here it is the lowercased input.
	 */
	private List<EntityTaggerOutput> combineNegationForAdjacentEntities(String input, List<EntityTaggerOutput> etoListSortedByIndex, boolean breakOnNewLine) {
		List<EntityTaggerOutput> etoList = new ArrayList<EntityTaggerOutput>();

		char[] charactersToTrim = new char[]{',', ' ', '\t'};  //sample input text: mother <and father> have <T2D, arthritis and hypertension>

		char chCR = '\r';   //carriage return
		char chLF = '\n';   //new-line

		for (int i = 0; i < etoListSortedByIndex.size(); i++) {
			EntityTaggerOutput eto = etoListSortedByIndex.get(i);

			// The last entity has no neighbour, so it is only copied.
			if ((eto.tgNegation != null) && (i < etoListSortedByIndex.size() - 1)) {
				EntityTaggerOutput etoNext = etoListSortedByIndex.get(i + 1);

				int currentETOEndIndex = eto.tg.getIndex().intValue() + eto.tg.getSize().intValue();

				// Carrying by gap applies only when the next entity starts after this one ends; a
				// next entity that starts inside this span at a different index is left alone.
				if (currentETOEndIndex < etoNext.tg.getIndex().intValue()) {
					String tib = input.substring(currentETOEndIndex, etoNext.tg.getIndex().intValue());
					String tibTrimmed = tib.trim();

					// A line break in the gap ends carrying at this entity; it is added and the
					// loop moves on.
					if (breakOnNewLine && ((tib.indexOf(chCR) >= 0) || (tib.indexOf(chLF) >= 0))) {
						etoList.add(eto);
						continue;
					}

					tibTrimmed = CommonUtil.trimCharacters(charactersToTrim, tibTrimmed);
					// The copied negation replaces whatever the next entity had, including one it
					// found on its own.
					if ((tibTrimmed.length() == 0) || tibTrimmed.equals("and") || tibTrimmed.equals("or") || tibTrimmed.equals("or even") || tibTrimmed.equals("nor")) {
						etoNext.tgNegation = eto.tgNegation;

						LOGGER.debug("Carrying forward Negation from adjacent entities: " + eto.tg.getToken() + " {index " + eto.tg.getIndex() + "} => " + etoNext.tg.getToken() + " {index " + etoNext.tg.getIndex() + "}");
					}
				} else if (eto.tg.getIndex().intValue() == etoNext.tg.getIndex().intValue()) {
					etoNext.tgNegation = eto.tgNegation;

					LOGGER.debug("Carrying forward Negation from overlapping entities: " + eto.tg.getToken() + " {index " + eto.tg.getIndex() + "} => " + etoNext.tg.getToken() + " {index " + etoNext.tg.getIndex() + "}");
				}
			}

			etoList.add(eto);
		}

		return etoList;
	}

	/**
	 * Returns the lowercased text of each group as a set, dropping positions and merging groups
	 * that differ only in case; an empty input set gives an empty set.
	 */
	public static Set<String> getAllTokensForBTRM(Set<TokenGroup> distinctTokens) {
		Set<String> articleTokens = new HashSet<String>();
		Iterator<TokenGroup> iterArticleTokens = distinctTokens.iterator();
		while (iterArticleTokens.hasNext()) {
			String strToken = iterArticleTokens.next().getToken();
			articleTokens.add(strToken.toLowerCase());
		}

		return articleTokens;
	}
}
