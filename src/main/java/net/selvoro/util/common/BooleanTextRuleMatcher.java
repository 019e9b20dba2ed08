/*
 * Decides whether a piece of text satisfies a rule of keywords and phrases joined by "&&", "||"
 * and "!", with brackets. Construction optionally lowercases the rule, masks each lone '&', splits
 * the rule into operand groups at '&' and '|', and runs checkRule, which records the first syntax
 * error instead of throwing. Matching first turns the input into a set of distinct tokens and
 * token combinations, using seven delimiter sets. Each rule operand then becomes true or false by
 * set membership, while the operators and brackets are kept, and BooleanExpressionParser evaluates
 * the result. A rule that is one plain operand skips the parser. MAX_TOKENS_IN_GROUP is shared by
 * all instances and both static tokenizers, and it becomes fixed once any instance is built or any
 * input is tokenized.
 */
package net.selvoro.util.common;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.GregorianCalendar;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class BooleanTextRuleMatcher {

	/**
	 * Largest of the seven delimiter sets used to split input text. Every set starts with the same
	 * whitespace, control, '<' and '>' characters, and the sets differ in which punctuation and
	 * symbols they also treat as separators.
	 */
	private static final String	TOKEN_DELIM_1 					= " <>\t\u00A0\u205F\u202F\u2008\r\n\u0012:;,\u201A\u201E\u02BB\u02BD\u201B\u201F\u275B\u275C\u275D\u275E-\".\u201C\u201D()[]{}\u2018\u2019\u2024\u2026\u22EE\u2010\u2011\u2012\u2013\u2014\u223C\u223D\u301C`~|&\'\\/?\u00BF\u256A\u00A6=!\u00A1+^#*%\u00A9\u00AE\u2122_$\u00A4\u00A2\u20AC\u00A3\u20B9\u00A5\u2020\u2021\u00B6\u00A7\u2219\u25C0\u25B6\u25B2\u25BC\u25C1\u25B7\u25B3\u25BD\u25CF\u25A0\u25C6\u2611\u2612\u2318\uFFFD\u203A\u2039\u00AB\u00BB\u3009\u300B\u300A\u3008@\u2202\u222B\u222C\u222E\u222F\u2211\u03A3\u03C3\u03B1\u03B2\u03B3\u03C6\u03A6\u03B8\u03F4\u03BB\u03B4\u0394\u03B6\u03C1\u03C7\u03A8\u03C9\u03A9\u03BC\u03C0\u03C4\u2243\u2245\u224A\u2248\u2260\u2264\u2265\u00B0\u212B\u2107\u212F\u00AC\u2227\u2228\u22C0\u22C1\u22BB\u22BC\u22BD\u22A8\u22AD\u2236\u2237\u2229\u222A\u22C2\u22C3\u00B1\uFF0B\uFE62\u2212\u00D7\u22C5\u2A2F\u00F7\u223F\u2207\u2206\u221F\u299C\u22BE\u2220\u2221\u2222\u2312\u2314\u2313\u2225\u2201\u2200\u2208\u2209\u2282\u2283\u2284\u2285\u2286\u2288\u2287\u2289\u2205\u2295\u2297\u2A01\u2A02\u2316\u220F\u2210\u2A09\u2032\u2033\u221A\u221B\u221D\u221E\u27F5\u27F6\u2190\u2192\u2191\u2193\u2194\u21BA\u21BB\u21B6\u21B7\u21E4\u21E5\u21D2\u21D4\u21CE\u27F8\u27F9\u27FA\u226A\u226B\u2261\u2234\u2235\uD83C\uDF0C\u2609\u2641\uD83C\uDF0A\u2635\u2631\u2632\u2633\u2634\u2636\u2637\u2607\u2608\u26A1\u2604\u263E\u263D\u2646\u264C\u2652\u2668\u2642\u2640\u266E\u2669\u266A\u266B\u266C\u266F\u266D\u2654\u2655\u2656\u2657\u2658\u2659\u265A\u265B\u265C\u265D\u265E\u265F\u2638\u262F\u2699\u269B\u260C\u260D\u2388\u2693\u26F5\uD83D\uDEA4\uD83D\uDEA2\u2708\uD83D\uDE81\uD83D\uDE86\uD83D\uDE84\u2639\u263A\u2744\u2603\u2601\u2602\u2614\u2605\u22C6\u2606\uFE4F\u263C\u2203\u2204";	
	
	private static final String	TOKEN_DELIM_2 					= " <>\t\u00A0\u205F\u202F\u2008\r\n\u0012:;,\u201A\u201E\u02BB\u02BD\u201B\u201F\u275B\u275C\u275D\u275E-\".\u201C\u201D[]()?\u2018\u2019\u2024\u2026\u22EE\u2010\u2011\u2012\u2013\u2014";
																								
	private static final String	TOKEN_DELIM_3					= " <>\t\u00A0\u205F\u202F\u2008\r\n\u0012:;,\u201A\u201E\u02BB\u02BD\u201B\u201F\u275B\u275C\u275D\u275E`~|&\'\".\u201C\u201D[]/\u2018\u2019\u2024\u2026\u22EE\u2010\u2011\u2012\u2013\u2014";
																								
	private static final String	TOKEN_DELIM_4					= " <>\t\u00A0\u205F\u202F\u2008\r\n\u0012:;,\u201A\u201E\u02BB\u02BD\u201B\u201F\u275B\u275C\u275D\u275E`~|\'\".[]/()?\u2018\u2019\u2024\u2026\u22EE\u2010\u2011\u2012\u2013\u2014";
																								
	private static final String	TOKEN_DELIM_5 					= " <>\t\u00A0\u205F\u202F\u2008\r\n\u0012:;,\u201A\u201E\u02BB\u02BD\u201B\u201F\u275B\u275C\u275D\u275E`~|\'\"[]/-!()?\u2018\u2019\u2026\u22EE\u2010\u2011\u2012\u2013\u2014";
																								
	/**
	 * Splits only on the shared leading characters, so in this pass punctuated words such as
	 * e-mail keep their inner punctuation.
	 */
	private static final String	TOKEN_DELIM_6					= " <>\t\u00A0\u205F\u202F\u2008\r\n\u0012";
	
	/**
	 * Also splits on digits and '.', which separates words from numbers attached to them.
	 */
	private static final String	TOKEN_DELIM_7					= " <>\t\u00A0\u205F\u202F\u2008\r\n\u0012\u201C\u201D\u2018\u2019.0123456789";
	
	/**
	 * Holds one character set per TOKEN_DELIM string, in order 1 to 7. The tokenization methods
	 * run the tokenizer once per entry and merge the results.
	 */
	private static final List<Set<Character>> ALL_DELIM_CHARACTERS_SETS 	= 	new ArrayList<Set<Character>>();
	
	private static final String TEXT_RULE_DELIM = "&|";												//Tokenize based on characters & |
	
	private static final String DOUBLE_AMPERSAND_LOGICAL_AND 				= "&&";														//UTF-8 Reserved Character Sequence
	/**
	 * initialize swaps "&&" to this pair so that masking lone '&' characters leaves operators
	 * untouched, then swaps it back. For the same reason checkRule rejects a rule that already
	 * contains the pair, since it would become an operator.
	 */
	private static final String DOUBLE_AMPERSAND_LOGICAL_AND_REPLACEMENT	= "\u256A\u256A";
	
	private static final char 	AMPERSAND 									= '&';														//Ampersand
	/**
	 * checkRule rejects a rule containing this character literally, because matching turns it back
	 * into '&'.
	 */
	private static final char 	RESERVED_AMPERSAND_REPLACEMENT				= '\u2261';												//Unused UTF-8 Character Used As Replacement For Ampersand
	private static final char 	RESERVED_LOGICAL_AND_REPLACEMENT			= '\u256A';												//Unused UTF-8 Character Used For Doubled Ampersand
	private static final char 	EXCLAMATION_LOGICAL_NOT 					= '!';														//UTF-8 Reserved Character
	private static final char 	CARRIAGE_RETURN 							= 13;														//UTF-8 Reserved Character
	private static final char 	LINE_FEED 									= 10;														//UTF-8 Reserved Character
	
	/**
	 * These literals replace each operand in the expression handed to BooleanExpressionParser,
	 * chosen by whether the operand is among the input tokens.
	 */
	private static final String RULE_BOOLEAN_PART_TRUE 						= "true";
	private static final String RULE_BOOLEAN_PART_FALSE 					= "false";
	
	/**
	 * Shared by every instance and by both static tokenization methods.
	 */
	private static final Tokenizer TOKENIZER 								= new Tokenizer();
	
	/**
	 * The same limit also caps how many space-separated words checkRule accepts in one operand.
	 */
	private static int 		MAX_TOKENS_IN_GROUP 							= 6;														//Default: Allow Consecutive Combinations upto 6 tokens
	
	/**
	 * Set to true by initialize and by both getDistinctTokenCombinations methods. Once it is true,
	 * setMaxTokensToCombineForAllRules throws, so rules and input combinations always use the same
	 * limit.
	 */
	private static volatile boolean freezeValueOfMaxTokensInGroup			= false;
	
	/**
	 * These are stripped from the ends of an operand whose brackets do not balance.
	 */
	private static final char[] CHARACTERS_TO_TRIM 							= new char[] { '(', ')', ' ' };
	/**
	 * Only a leading '!' is stripped, so negation never stays inside the looked-up token.
	 */
	private static final char[] CHARACTERS_TO_TRIM_LEFT 					= new char[] { '!' };
	
	/**
	 * Holds the rule after optional lowercasing, with each lone '&' replaced by the reserved
	 * character. The tokenizer and all index arithmetic in matchBooleanTextRule work on this
	 * string.
	 */
	private String 				textRule 									= null;
	/**
	 * Holds the rule after optional lowercasing only. checkRule validates this form, error
	 * messages search it, and toString returns it.
	 */
	private String				originalTextRule							= "";
	/**
	 * Operand groups from splitting textRule at '&' and '|'. Each group carries its start index
	 * and size within textRule.
	 */
	private List<TokenGroup> 	allTextRuleTokens							= new ArrayList<TokenGroup>();
	/**
	 * True when the rule is one group with no '!', "&&" or "||", which lets matching skip the
	 * parser.
	 */
	private boolean 			isSimpleKeyword								= false;
	/**
	 * Set by checkRule on the first error found. Since the constructor never throws, the error
	 * only surfaces as a MalformedExpressionException at match time.
	 */
	private boolean 			isMalformedExpression 						= false;
	private String				malformedExpressionExceptionMessage			= "";
	/**
	 * Set only by the two-argument constructor. It selects which input tokenization
	 * matchBooleanTextRule(String) uses.
	 */
	private boolean 			caseSensitive								= false;
	
	static {
		// Fills the list once when the class loads, in the order TOKEN_DELIM_1 to TOKEN_DELIM_7.
		if(ALL_DELIM_CHARACTERS_SETS.isEmpty()) {
			ALL_DELIM_CHARACTERS_SETS.add(CommonUtil.stringToSetOfCharacters(TOKEN_DELIM_1));
			ALL_DELIM_CHARACTERS_SETS.add(CommonUtil.stringToSetOfCharacters(TOKEN_DELIM_2));
			ALL_DELIM_CHARACTERS_SETS.add(CommonUtil.stringToSetOfCharacters(TOKEN_DELIM_3));
			ALL_DELIM_CHARACTERS_SETS.add(CommonUtil.stringToSetOfCharacters(TOKEN_DELIM_4));
			ALL_DELIM_CHARACTERS_SETS.add(CommonUtil.stringToSetOfCharacters(TOKEN_DELIM_5));
			ALL_DELIM_CHARACTERS_SETS.add(CommonUtil.stringToSetOfCharacters(TOKEN_DELIM_6));
			ALL_DELIM_CHARACTERS_SETS.add(CommonUtil.stringToSetOfCharacters(TOKEN_DELIM_7));
		}
	}
	
	/**
	 * Case-insensitive form: the rule is lowercased here, and getDistinctTokenCombinations
	 * lowercases the input, so both sides compare in lower case.
	 */
	public BooleanTextRuleMatcher(String booleanTextRule) {
		initialize(booleanTextRule.toLowerCase());
	}
	
	/**
	 * With caseSensitive true, the rule is kept as written and the input is tokenized without
	 * lowercasing.
	 */
	public BooleanTextRuleMatcher(String booleanTextRule, boolean caseSensitive) {
		if(!caseSensitive) {
			initialize(booleanTextRule.toLowerCase());
		} 
		else {
			initialize(booleanTextRule);
			this.caseSensitive = true;
		}
	}
	
	/**
	 * Freezes the shared token limit, then masks lone '&' characters in three steps: "&&" becomes
	 * a reserved pair, every remaining '&' becomes the reserved character, and the pair goes back
	 * to "&&". Example: for "r&d && ai" only the first '&' is masked, so splitting yields the
	 * groups for r&d and ai rather than r, d and ai.
	 */
	private void initialize(String booleanTextRule) {
		
		freezeValueOfMaxTokensInGroup	= true;
		
		originalTextRule 	= booleanTextRule;
		
		textRule 			= originalTextRule;
		textRule 			= textRule.replace(DOUBLE_AMPERSAND_LOGICAL_AND , DOUBLE_AMPERSAND_LOGICAL_AND_REPLACEMENT);		//UTF-8 Reserved Character Sequence (Unusual)
		textRule 			= textRule.replace(AMPERSAND, RESERVED_AMPERSAND_REPLACEMENT);										//Keep '&' separate because of '&&')
		
		textRule 			= textRule.replace(DOUBLE_AMPERSAND_LOGICAL_AND_REPLACEMENT , DOUBLE_AMPERSAND_LOGICAL_AND);		//Add back '&&'
		
		// Splitting on both '&' and '|' leaves only operands inside the groups. The operators are
		// recovered later from the gaps between group positions.
		allTextRuleTokens 	= TOKENIZER.getAllTokens(textRule, TEXT_RULE_DELIM, 1);
		// A single group with no operator characters is a plain keyword or phrase, possibly inside
		// brackets.
		if(allTextRuleTokens.size() == 1) {
			String tgToken 	= allTextRuleTokens.get(0).getToken();
			if(tgToken.indexOf(EXCLAMATION_LOGICAL_NOT) == -1 && tgToken.indexOf(DOUBLE_AMPERSAND_LOGICAL_AND) == -1 
					&& tgToken.indexOf("||") == -1) {
				isSimpleKeyword	= true;
			}
		}
		
		// The flag is still false on a fresh instance, so the check always runs here. It reads
		// originalTextRule, where '&' is not yet masked.
		if(!isMalformedExpression) {
			checkRule(originalTextRule);
		}
	}

	/**
	 * Validates the rule in one left-to-right pass and stops at the first error. It tracks the
	 * previous character, the previous non-space character, a stack of open-bracket indexes,
	 * whether an operator was just read, and whether a closed group that followed an operator
	 * still needs an operator before more text. Operators are exactly "&&" and "||": a lone '|' is
	 * an error, while a lone '&' passes without effect and stays inside its operand at match time.
	 */
	private void checkRule(String originalTextRule) {
		
		// True while spaces follow a '!'. It is used to reject "! (" and "! word".
		boolean exclamationSpace 								= false;
		boolean foundValidOperator								= false;
		// Set when ')' closes a group that came after an operator. The next word or '(' is then
		// rejected until another operator appears.
		boolean expectedAndOr									= false;
		char lastChar											= Character.MIN_VALUE;
		char lastNonSpaceChar									= Character.MIN_VALUE;
		int lastNonSpaceCharIndex								= -1;
		int lastValidOperatorIndex								= -1;
		int j													= -1;
		int i													= -1;
		int lastLeftBracketIndex								= -1;
		
		// Counts space-separated words in the current operand. The flag below is raised by each
		// space and each operator, so only the first character of a word increments the count.
		int consecutiveTokenCount								= 0;
		boolean incrementConsecutiveTokenCount					= true;
		
		// True once the current operand or bracket group contains a text character. Each operator
		// and each '(' resets it.
		boolean foundValidTextTokenPart							= false;
		
		Deque<Integer> leftBracketIndexStack					= new ArrayDeque<Integer>();
		
		// Holds everything before the current character. Trimming it detects a rule that starts
		// with an operator or with '!'.
		StringBuilder sbLeftSubstring							= new StringBuilder();
		
		for(i=0; i < originalTextRule.length(); i++) {
			char ch		= originalTextRule.charAt(i);
			switch(ch) {
				case RESERVED_AMPERSAND_REPLACEMENT : {
					isMalformedExpression 						= true;
					malformedExpressionExceptionMessage			= "Reserved Character: Rule cannot contain "+RESERVED_AMPERSAND_REPLACEMENT
																		+" (index "+i+").";
					return;
				}
				case RESERVED_LOGICAL_AND_REPLACEMENT : {
					// One reserved character alone is allowed, but two in a row would turn into
					// "&&" during initialize.
					if(lastChar == RESERVED_LOGICAL_AND_REPLACEMENT) {
						isMalformedExpression 					= true;
						malformedExpressionExceptionMessage		= "Reserved Character Sequence: Rule cannot contain "+DOUBLE_AMPERSAND_LOGICAL_AND_REPLACEMENT
																	+" (index "+(i-1)+").";
						return;
					}
					break;
				}
				// Newline characters, like the four special spaces below, are delimiters in all
				// seven input delimiter sets.
				case LINE_FEED : 
				case CARRIAGE_RETURN : {
					isMalformedExpression 						= true;
					malformedExpressionExceptionMessage			= "Rule cannot contain Newline characters [ASCII Code 13 (Decimal), ASCII Code 10 (Decimal)].";
					return;
				}
				// '!' is judged by its neighbours: the '(' and default cases look back at it, and
				// operators reject it directly after them.
				case EXCLAMATION_LOGICAL_NOT : {
					break;
				}
				case ' ': {
					// lastNonSpaceChar ignores runs of spaces, so "!   (" still counts as a space
					// after '!'. Any space also marks the start of a new word.
					if(lastNonSpaceChar == EXCLAMATION_LOGICAL_NOT) {
						exclamationSpace			= true;
					}
					else {
						exclamationSpace			= false;
					}
					incrementConsecutiveTokenCount	= true;
					break;
				}
				case '\u00a0' : {																// UTF-8 Hex Representation 0xC2 0xA0 (No-Break Space)
					isMalformedExpression 						= true;
					malformedExpressionExceptionMessage			= "Rule cannot contain UTF-8 Character 0xC2 0xA0 (No-Break Space) (index "+i+").";
					return;
				}
				case '\u2008' : {																// UTF-8 Hex Representation 0xE2 0x80 0x88 (Punctuation Space)
					isMalformedExpression 						= true;
					malformedExpressionExceptionMessage			= "Rule cannot contain UTF-8 Character 0xE2 0x80 0x88 (Punctuation Space) (index "+i+").";
					return;
				}
				case '\u202F' : {																// UTF-8 Hex Representation 0xE2 0x80 0xAF (Narrow No-Break Space)
					isMalformedExpression 						= true;
					malformedExpressionExceptionMessage			= "Rule cannot contain UTF-8 Character 0xE2 0x80 0xAF (Narrow No-Break Space) (index "+i+").";
					return;
				}
				case '\u205F' : {																// UTF-8 Hex Representation 0xE2 0x81 0x9F (Medium Mathematical Space)
					isMalformedExpression 						= true;
					malformedExpressionExceptionMessage			= "Rule cannot contain UTF-8 Character 0xE2 0x81 0x9F (Medium Mathematical Space) (index "+i+").";
					return;
				}
				// Acts on the second '&' of a pair. In "a &&b", at index 3 the next character is
				// 'b' and the text before is "a &", so the operator at index 2 is accepted and the
				// word count resets. "a &&!b", "a &&&b", "&& b" and a trailing "&&" are all
				// rejected.
				case AMPERSAND : {
					if(lastChar == AMPERSAND) {
						if(i < originalTextRule.length() - 1) {
							char nextChar = originalTextRule.charAt(i+1);
							if(nextChar == '&' || nextChar == '|' || nextChar == EXCLAMATION_LOGICAL_NOT) {
								isMalformedExpression 		= true;
								malformedExpressionExceptionMessage			= "Incorrect operator at index "+(i-1)+".";
								return;
							}
							else {
								if(sbLeftSubstring.toString().trim().equals(Character.toString(AMPERSAND))) {
									isMalformedExpression 	= true;
									malformedExpressionExceptionMessage			= "No operand before operator at index "+(i-1)+".";
									return;
								}
								foundValidOperator			= true;
								expectedAndOr				= false;
								consecutiveTokenCount		= 0;
								incrementConsecutiveTokenCount	= true;
								foundValidTextTokenPart		= false;
								lastValidOperatorIndex		= i-1;
							}
						}
						else {
							isMalformedExpression 			= true;
							malformedExpressionExceptionMessage			= "No operand after operator at index "+(i-1)+".";
							return;
						}
					}
					break;
				}
				// '|' is valid only when doubled. The first '|' of a pair passes by peeking at the
				// next character, the second is handled like the second '&', and "&|" or a lone
				// '|' is an error.
				case '|' : {
					if(lastChar == '|') {
						if(i < originalTextRule.length() - 1) {
							char nextChar = originalTextRule.charAt(i+1);
							if(nextChar == '|' || nextChar == '&' || nextChar == EXCLAMATION_LOGICAL_NOT) {
								isMalformedExpression 		= true;
								malformedExpressionExceptionMessage			= "Incorrect operator at index "+(i-1)+".";
								return;
							}
							else {
								if(sbLeftSubstring.toString().trim().equals(Character.toString('|'))) {
									isMalformedExpression 	= true;
									malformedExpressionExceptionMessage			= "No operand before operator at index "+(i-1)+".";
									return;
								}
								foundValidOperator			= true;
								expectedAndOr				= false;
								consecutiveTokenCount		= 0;
								incrementConsecutiveTokenCount	= true;
								foundValidTextTokenPart		= false;
								lastValidOperatorIndex		= i-1;
							}
						}
						else {
							isMalformedExpression 			= true;
							malformedExpressionExceptionMessage			= "No operand after operator at index "+(i-1)+".";
							return;
						}
					}
					else if(lastChar == '&') {
						isMalformedExpression 				= true;
						malformedExpressionExceptionMessage			= "Incorrect operator at index "+(i-1)+".";
						return;
					}
					else {
						if(i < originalTextRule.length() - 1) {
							char nextChar = originalTextRule.charAt(i+1);
							if(nextChar == '|') {
								//Another '|' found
							}
							else {
								isMalformedExpression 		= true;
								malformedExpressionExceptionMessage			= "Incorrect operator at index "+i+".";
								return;
							}							
						}
						else {
							isMalformedExpression 			= true;
							malformedExpressionExceptionMessage			= "Incorrect operator at index "+i+".";
							return;
						}
					}
					break;
				}
				case '(' : {
					// The checks run in order: a space between '!' and '(' after an operator or at
					// the rule start; then ')' followed by '(' without an operator; then text
					// followed directly by "!(", as in "a !(b)"; then an operator still owed.
					if(exclamationSpace) {
						if(foundValidOperator) {
							isMalformedExpression 			= true;
							malformedExpressionExceptionMessage			= "Space not allowed between logical NOT operator (!) and sub-expression near index "+i+".";
							return;
						}
						else if(sbLeftSubstring.toString().trim().equals(Character.toString(EXCLAMATION_LOGICAL_NOT))) {
							isMalformedExpression 			= true;
							malformedExpressionExceptionMessage			= "Space not allowed immediately after logical NOT operator (!) (before sub-expression near index "+i+").";
							return;
						}
					}
					if(i > 0 && lastChar != '(' && lastChar != EXCLAMATION_LOGICAL_NOT && !foundValidOperator && lastNonSpaceChar == ')') {
						isMalformedExpression 				= true;
						malformedExpressionExceptionMessage			= "Missing or misplaced operator before left bracket at index "+i+".";
						return;
					}
					else if(lastChar == EXCLAMATION_LOGICAL_NOT && !foundValidOperator && !sbLeftSubstring.toString().trim().equals(Character.toString(EXCLAMATION_LOGICAL_NOT))) {
						isMalformedExpression 				= true;
						malformedExpressionExceptionMessage			= "Missing or misplaced operator before sub-expression at index "+(i-1)+".";
						return;
					}
					else if(expectedAndOr) {
						isMalformedExpression 				= true;
						malformedExpressionExceptionMessage			= "Operator expected before left bracket at index "+i+".";
						return;
					}
					foundValidOperator						= false;
					// Each '(' opens a group that must contain its own text before its ')'.
					leftBracketIndexStack.push(i);
					foundValidTextTokenPart					= false;
					break;
				}
				case ')' : {
					// Checks what precedes ')' before popping its '('. In "(a ||)" the ')' at
					// index 5 sees '|' at 4 and '|' at 3, so the error names index 3, and "(a &&)"
					// fails the same way. A single '&' before ')' is accepted.
					if(leftBracketIndexStack.isEmpty()) {
						isMalformedExpression 				= true;
						malformedExpressionExceptionMessage			= "Mismatched ')' at index "+i+".";
						return;
					}
					if(lastNonSpaceChar == '|') {
						if(lastNonSpaceCharIndex > 0) {
							char chBeforeVerticalPipe		= originalTextRule.charAt(lastNonSpaceCharIndex - 1);
							if(chBeforeVerticalPipe == '|') {
								isMalformedExpression 		= true;
								malformedExpressionExceptionMessage			= "No operand after operator at index "+(lastNonSpaceCharIndex - 1)+".";
								return;
							}
						}
						isMalformedExpression 				= true;
						malformedExpressionExceptionMessage			= "Unacceptable operator at index "+lastNonSpaceCharIndex+".";
						return;
					}
					else if(lastNonSpaceChar == '&') {
						if(lastNonSpaceCharIndex > 0) {
							char chBeforeAmpersand			= originalTextRule.charAt(lastNonSpaceCharIndex - 1);
							if(chBeforeAmpersand == '&') {
								isMalformedExpression 		= true;
								malformedExpressionExceptionMessage			= "No operand after operator at index "+(lastNonSpaceCharIndex - 1)+".";
								return;
							}
						}						
					}
					foundValidOperator = false;
					lastLeftBracketIndex					= leftBracketIndexStack.pop();
					boolean foundOperatorBeforeLastLeftBracket	= false;
					boolean breakLoop						= false;
					// Walks left from the matching '(' over spaces and '!'. If the first other
					// character ends a "&&" or "||", the group followed an operator. In "a && !(b)
					// c" the walk from '(' at index 6 passes '!' and ' ' and reaches '&' at 3 with
					// '&' at 2, so 'c' later fails with "Operator expected".
					if(lastLeftBracketIndex > 0) {
						//Look back from the matching '(' for a preceding '&&' or '||' operator
						for(j=lastLeftBracketIndex-1; j >= 0; j--) {
							char ch2 = originalTextRule.charAt(j);
							switch(ch2) {
								case ' ' : {
									break;
								}
								case '!' : {
									break;
								}
								case '|' : {
									if(j > 0 && originalTextRule.charAt(j-1) == '|') {
										foundOperatorBeforeLastLeftBracket	= true;
										breakLoop					= true;
									}
									break;
								}
								case '&' : {
									if(j > 0 && originalTextRule.charAt(j-1) == '&') {
										foundOperatorBeforeLastLeftBracket	= true;
										breakLoop					= true;
									}
									break;
								}
								default : {
									foundOperatorBeforeLastLeftBracket	= false;
									breakLoop					= true;
									break;
								}
							}
							if(breakLoop) {
								break;
							}
						}
						if(foundOperatorBeforeLastLeftBracket) {
							expectedAndOr		= true;
						}
					}
					// Catches "()" and groups that hold only operators, spaces or '!'.
					if(!foundValidTextTokenPart) {
						isMalformedExpression 				= true;
						malformedExpressionExceptionMessage			= "No valid text token found in sub-expression before right bracket at index "+i+".";
						return;
					}
					break;
				}
				default : {
					// Any other character counts as text. It clears the just-read-operator flag,
					// counts a new word when one is due, and is rejected if an operator is owed or
					// if the rule so far is only '!' and spaces.
					foundValidOperator		= false;
					foundValidTextTokenPart = true;
					if(expectedAndOr) {
						isMalformedExpression 				= true;
						malformedExpressionExceptionMessage			= "Operator expected before sub-expression at index "+i+".";
						return;
					}
					else if(exclamationSpace && sbLeftSubstring.toString().trim().equals(Character.toString('!'))) {
						isMalformedExpression 				= true;
						malformedExpressionExceptionMessage			= "Space not allowed between logical NOT (!) and sub-expression near index "+i+".";
						return;
					}
					else if(incrementConsecutiveTokenCount) {
						// With the default limit of 6, in "a b c d e f g" the count reaches 6 at
						// 'f' and 'g' fails here. Only spaces separate words in this count, so
						// "a-b" counts once.
						if(consecutiveTokenCount >= MAX_TOKENS_IN_GROUP) {
							isMalformedExpression 				= true;
							malformedExpressionExceptionMessage			= "Rule part cannot contain more than "+MAX_TOKENS_IN_GROUP
																	+" consecutive tokens. Check rule near index "+i+".";
							return;
						}
						consecutiveTokenCount++;
						incrementConsecutiveTokenCount	= false;
					}
					break;
				}
			}
			if(ch != ' ') {
				lastNonSpaceChar = ch;
				lastNonSpaceCharIndex	= i;
			}
			lastChar = ch;
			// Appended after the checks, so during every check the builder holds only the
			// characters before the current one.
			sbLeftSubstring.append(ch);
		}
		
		if(!leftBracketIndexStack.isEmpty()) {
			// pop returns the last pushed index, so the innermost unclosed '(' is reported.
			Integer mismatchedLeftBracketIndex		= leftBracketIndexStack.pop();
			isMalformedExpression 				= true;
			malformedExpressionExceptionMessage	= "Mismatched '(' at index "+mismatchedLeftBracketIndex+".";
		}
		else if(!foundValidTextTokenPart ) {
			if(lastValidOperatorIndex > -1) {
				isMalformedExpression 				= true;
				malformedExpressionExceptionMessage	= "No valid text token found after operator at index "+lastValidOperatorIndex+".";
			}
			else {
				isMalformedExpression 				= true;
				malformedExpressionExceptionMessage	= "Rule does not contain any valid text token.";
			}
		}
	}
	
	/**
	 * Never throws. It tokenizes the input (lowercased unless case-sensitive) and evaluates it. On
	 * any exception it prints a timestamped message and stack trace to standard error and returns
	 * false, so a malformed rule returns false for every input.
	 */
	public boolean matchBooleanTextRule(String input) {
		boolean matched = false;
		try {
			Set<String> articleTokens	= null; 
			if(!caseSensitive) {
				articleTokens			= getDistinctTokenCombinations(input);
			}
			else {
				articleTokens			= getDistinctTokenCombinationsPreserveCase(input);
			}
			matched = matchBooleanTextRule(articleTokens);
		}
		catch(MalformedExpressionException meex) {
			System.err.println((new GregorianCalendar()).toZonedDateTime()+" => "+meex.getMessage());
			meex.printStackTrace();
			System.err.println("Rule: "+toString());
		}
		catch(Exception ex) {
			System.err.println((new GregorianCalendar()).toZonedDateTime()+" => "+ex.getMessage());
			ex.printStackTrace();
		}
		return matched;
	}
	
	/**
	 * Throws for a rule that checkRule flagged. A simple keyword needs one set lookup. Any other
	 * rule is rebuilt as a list of parts: each group contributes its leading brackets and '!',
	 * then true or false, then its trailing brackets, then the operator text up to the next group.
	 * The parts are joined with spaces and evaluated by BooleanExpressionParser.
	 */
	public boolean matchBooleanTextRule(Set<String> inputTokens) throws MalformedExpressionException {
		
		boolean matched 									= false;
		
		if(isMalformedExpression) {
			throw new MalformedExpressionException(malformedExpressionExceptionMessage);
		}
		
		// Replacing one character with one character keeps the length, so group indexes computed
		// on textRule address the same characters in originalRule.
		String originalRule									= textRule.replace(RESERVED_AMPERSAND_REPLACEMENT , AMPERSAND);		//Replace '\u2261' by '&' so it can be compared to article tokens
		List<TokenGroup> ruleTGList 						= allTextRuleTokens;
		
		if(isSimpleKeyword) {
			// Example: the case-insensitive rule "(Data Science)" becomes "data science" after
			// bracket trimming, and it matches only if that exact string is in inputTokens.
			String simpleKeyword							= allTextRuleTokens.get(0).getToken();
			simpleKeyword									= simpleKeyword.replace(RESERVED_AMPERSAND_REPLACEMENT , AMPERSAND);	//Replace '\u2261' by '&' so it can be compared to article tokens
			simpleKeyword									= trimBracketsBalanced(simpleKeyword);
			return inputTokens.contains(simpleKeyword);
		}
		
		List<String> ruleBooleanParts 						= new ArrayList<String>();
		
		for(int i=0; i < ruleTGList.size(); i++) {
			TokenGroup tgRule 								= ruleTGList.get(i);
			String ruleToken 								= tgRule.getToken().trim();
			String ruleTokenWhitespaceTrimmed				= ruleToken;
			// An empty group has no operand, and the message quotes the neighbouring groups to
			// locate it.
			if(ruleToken.length() == 0) {
				System.err.println((new GregorianCalendar()).toZonedDateTime()+" => Error in Rule: "+toString());
				String pre 	= "";
				String post	= "";
				if(i > 0) {
					pre		= ruleTGList.get(i-1).getToken().trim();
				}
				if(i < ruleTGList.size() - 1) {
					post 	= ruleTGList.get(i+1).getToken().trim();
				}
				throw new MalformedExpressionException("Incorrect input near \""+pre+" ... "+post+"\". Check operator.");
			}
			boolean checkCharacterSpaceBracket				= false;
			String ruleTokenProcessed						= ruleToken;
			// Peels layers until a pass removes nothing. Balanced outer brackets go through
			// trimBracketsBalanced, otherwise stray brackets and spaces go through trimCharacters,
			// and a leading '!' goes after either. At exit, ruleToken equals the final operand,
			// and checkCharacterSpaceBracket is true exactly when the last pass found no balanced
			// brackets. Example: "!((a))" becomes "((a))", then "a".
			do {
				ruleToken									= ruleTokenProcessed;
				if(containsMatchingBrackets(ruleTokenProcessed)) {
					int rulePartLengthPre					= ruleTokenProcessed.length();
					ruleTokenProcessed						= trimBracketsBalanced(ruleTokenProcessed);
					int rulePartLengthPost					= ruleTokenProcessed.length();
					if(rulePartLengthPre == rulePartLengthPost) {
						checkCharacterSpaceBracket			= false;
					}
				}
				else {
					ruleTokenProcessed						= CommonUtil.trimCharacters(CHARACTERS_TO_TRIM, ruleTokenProcessed, 1, 1);
					checkCharacterSpaceBracket				= true;
				}
				ruleTokenProcessed							= CommonUtil.trimCharactersLeft(CHARACTERS_TO_TRIM_LEFT, ruleTokenProcessed);
			} while(ruleTokenProcessed.length() < ruleToken.length());
			
			// Rejects an operand that still reads like "a (b", where a word, spaces and then '('
			// show a missing operator. The message points at the first '(' after the operand's
			// first occurrence in originalTextRule.
			if(checkCharacterSpaceBracket && foundCharacterSpaceBracket(ruleTokenProcessed)) {
				String errMsg		= "";
				int missingOperatorIndex	= originalTextRule.indexOf(ruleTokenWhitespaceTrimmed);
				if(missingOperatorIndex != -1) {
					missingOperatorIndex = originalTextRule.indexOf(Character.toString('('), missingOperatorIndex);
					if(missingOperatorIndex != -1) {
						errMsg	= "Missing operator before left bracket at index "+(missingOperatorIndex)+".";
					}
				}
				if(errMsg.length() == 0) {
					String post										= null;
					if(i < ruleTGList.size() - 1) {
						post 										= ruleTGList.get(i+1).getToken().trim();		
					}
					errMsg											= "Incorrect input near \" ... "+ruleTokenWhitespaceTrimmed;
					if(post != null) {
						errMsg										+= " ... "+post;
					}
					errMsg											+= "\". Check rule token.";
				}
				throw new MalformedExpressionException(errMsg);
			}
			
			// Stripping brackets and '!' left nothing, as happens for a group made only of those
			// characters.
			if(ruleToken.length() == 0) {
				String post										= null;
				if(i < ruleTGList.size() - 1) {
					post 										= ruleTGList.get(i+1).getToken().trim();		
				}
				String errMsg									= "Incorrect input near \" ... "+ruleTokenWhitespaceTrimmed;
				if(post != null) {
					errMsg										+= " ... "+post;
				}
				errMsg											+= "\". Check rule token.";
				throw new MalformedExpressionException(errMsg);				
			}
			
			// Group text that starts with '(', '!' or ')' has bracket or negation characters
			// before the operand. These are copied verbatim from the group start up to where the
			// operand begins.
			char ruleTokenWhitespaceTrimmedFirstChar		= ruleTokenWhitespaceTrimmed.charAt(0);
			
			if(ruleTokenWhitespaceTrimmedFirstChar == '(' || ruleTokenWhitespaceTrimmedFirstChar == EXCLAMATION_LOGICAL_NOT 
					|| ruleTokenWhitespaceTrimmedFirstChar == ')') {
				int from									= 0;
				int to										= 0;
				from 										= tgRule.getIndex();
				if(ruleTokenWhitespaceTrimmed.equals(Character.toString('('))) {
					to										= 1;
				}
				else {
					// indexOf finds the operand's first occurrence inside the group. For example,
					// the group " !(cat" at index 5 gives to = 5 + 3, which copies " !(".
					to										= tgRule.getIndex() + tgRule.getToken().indexOf(ruleToken);
				}
				
				ruleBooleanParts.add(originalRule.substring(from, to));
			}
			
			/* START Processing Token ruleToken */
			if(inputTokens.contains(ruleToken.replace(RESERVED_AMPERSAND_REPLACEMENT , AMPERSAND))) {					//Replace '\u2261' by '&' so it can be compared to article tokens
				// The operand becomes the literal true or false, depending only on exact
				// membership in inputTokens.
				ruleBooleanParts.add(RULE_BOOLEAN_PART_TRUE);	
			}
			else {
				ruleBooleanParts.add(RULE_BOOLEAN_PART_FALSE);
			}
			/* END Processing Token ruleToken */
			
			if(ruleTokenWhitespaceTrimmed.charAt(ruleTokenWhitespaceTrimmed.length() - 1) == ')') {
				// Closing brackets after the operand are copied from its end to the group end. For
				// the group " bird)" this adds ")".
				int from									= tgRule.getIndex() + tgRule.getToken().indexOf(ruleToken)+ruleToken.length();
				int to										= tgRule.getIndex() + tgRule.getSize();
				ruleBooleanParts.add(originalRule.substring(from, to));
			}
			
			if(i < ruleTGList.size() - 1) {
				// The gap between this group's end and the next group's start holds the operator
				// characters, such as "&&" or "||", exactly as written.
				String oper = originalRule.substring(tgRule.getIndex() + tgRule.getToken().length(), ruleTGList.get(i+1).getIndex());
				ruleBooleanParts.add(oper);
			}
		}
		
		// Example: the rule "cat && !(dog || bird)" with inputTokens {cat} yields parts equivalent
		// to true && !( false || false ), which evaluates to true.
		StringBuilder sbBooleanExp 	= new StringBuilder();
		for(int i=0; i < ruleBooleanParts.size(); i++) {
			if(i != 0) {
				sbBooleanExp.append(' ');
			}
			sbBooleanExp.append(ruleBooleanParts.get(i));
		}
		
		try {
			// Parser errors are logged together with the rule text and then rethrown to the
			// caller.
			matched										= BooleanExpressionParser.parseExpression(sbBooleanExp.toString());
		}
		catch(MalformedExpressionException meex) {
			System.err.println((new GregorianCalendar()).toZonedDateTime()+" => Error parsing Rule: "+toString());
			throw meex;
		}
		return matched;
	}

	/**
	 * True when a non-space character is followed by one or more spaces and then '('. A '('
	 * directly after a character does not count. Example: "a (b" gives true and "a(b" gives false.
	 */
	private boolean foundCharacterSpaceBracket(String ruleToken) {
		boolean foundCharacter							= false;
		boolean foundCharacterSpace						= false;
		boolean foundCharacterSpaceBracket				= false;
		for(int j=0; j < ruleToken.length(); j++) {
			char ch		= ruleToken.charAt(j);
			switch (ch) {
				case ' ' : {
					if(foundCharacter) {
						foundCharacterSpace				= true;
					}
					break;
				}
				case '(' : {
					if(foundCharacterSpace) {
						foundCharacterSpaceBracket		= true;
					}
					break;
				}
				default : {
					foundCharacter						= true;
					foundCharacterSpace					= false;
					break;
				}
			}
			if(foundCharacterSpaceBracket) {
				break;
			}
		}
		if(foundCharacterSpaceBracket) {
			return true;
		}
		return false;
	}

	/**
	 * Strips whitespace, then repeatedly removes a leading '(' together with a trailing ')' and
	 * trims again, returning "" if nothing remains. Only the two end characters are checked, not
	 * whether they pair with each other. So "((a))" becomes "a", while "(a) (b)" becomes "a) (b".
	 */
	private String trimBracketsBalanced(String ruleToken) {
		//While ruleToken starts with '(' and ends with ')', trim (remove first '(' and last ')' )
		String trimmedString						= ruleToken.trim();
		if(trimmedString == null || trimmedString.length() == 0) {
			return trimmedString;
		}
		for(char chLeft = trimmedString.charAt(0); chLeft == '('; chLeft = trimmedString.charAt(0)) {
			char chRight 							= trimmedString.charAt(trimmedString.length() - 1);
			if(chRight != ')') {
				break;
			}
			trimmedString							= trimmedString.substring(1, trimmedString.length()-1).trim();
			if(trimmedString.length() == 0) {
				return trimmedString;
			}
		}
		return trimmedString.trim();
	}
	
	/**
	 * True only when the token has at least one '(' and every bracket nests fully. A ')' with no
	 * open '(' returns false at once, and any '(' left open makes the result false. Examples:
	 * "(a)" and "!(a (b))" give true, while "a", "(a" and ")a(" give false.
	 */
	private boolean containsMatchingBrackets(String ruleToken) {
		boolean matchingBracketsFound				= false;
		Deque<Integer> leftBracketIndexStack		= new ArrayDeque<Integer>();
		int leftBracketCount						= 0;
		for(int i=0; i < ruleToken.length(); i++) {
			char ch 								= ruleToken.charAt(i);
			if(ch == '(') {
				leftBracketIndexStack.push(i);
				leftBracketCount++;
			}
			else if(ch == ')') {
				if(leftBracketIndexStack.isEmpty()) {
					//Unmatched ')'
					return false;
				}
				leftBracketIndexStack.pop();
			}
		}
		if(leftBracketIndexStack.isEmpty() && leftBracketCount > 0) {
			matchingBracketsFound					= true;
		}
		return matchingBracketsFound;
	}
	
	/**
	 * Trims and lowercases the input, tokenizes it once with each delimiter set, and merges the
	 * results in first-seen order without duplicates. Running all seven sets can give the same
	 * text in both split and unsplit forms, such as e-mail kept whole by one set and split at '-'
	 * by another. Calling it also freezes MAX_TOKENS_IN_GROUP.
	 */
	public static Set<String> getDistinctTokenCombinations(String input) {
		freezeValueOfMaxTokensInGroup				= true;
		Set<String> distinctTokens 					= new LinkedHashSet<String>();
		String inputLCase 							= input.trim().toLowerCase();
		for(int j=0; j < ALL_DELIM_CHARACTERS_SETS.size(); j++) {
			distinctTokens.addAll
					(TOKENIZER.getDistinctTokens(inputLCase, ALL_DELIM_CHARACTERS_SETS.get(j), MAX_TOKENS_IN_GROUP));
		}
		return distinctTokens;
	}
	
	/**
	 * Works like getDistinctTokenCombinations but uses the input as given, neither trimmed nor
	 * lowercased, for case-sensitive rules.
	 */
	public static Set<String> getDistinctTokenCombinationsPreserveCase(String input) {
		freezeValueOfMaxTokensInGroup				= true;
		Set<String> distinctTokens 					= new LinkedHashSet<String>();
		for(int j=0; j < ALL_DELIM_CHARACTERS_SETS.size(); j++) {
			distinctTokens.addAll
					(TOKENIZER.getDistinctTokens(input, ALL_DELIM_CHARACTERS_SETS.get(j), MAX_TOKENS_IN_GROUP));
		}
		return distinctTokens;
	}

	public static int getMaxTokensInGroupForAllRules() {
		return MAX_TOKENS_IN_GROUP;
	}
	
	/**
	 * Allowed only before any instance is constructed and before either tokenization method runs.
	 * Afterwards it throws UnsupportedOperationException, since rules checked against the old
	 * limit would otherwise meet input combinations built with a new one.
	 */
	public static void setMaxTokensToCombineForAllRules(int maxTokensToCombine) {
		if(freezeValueOfMaxTokensInGroup) {
			throw new UnsupportedOperationException("Value of MAX_TOKENS_IN_GROUP cannot be changed if BooleanTextRuleMatcher "
													+"has been instantiated even once, or has been used for tokenization.");
		}
		MAX_TOKENS_IN_GROUP 						= maxTokensToCombine;
	}
	
	public boolean isCaseSensitive() {
		return caseSensitive;
	}

	@Override
	public String toString() {
		// Returns the rule as stored, which is lowercased unless the instance is case-sensitive.
		// The error paths print this text.
		return originalTextRule;
	}
}
