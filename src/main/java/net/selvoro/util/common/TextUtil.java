/*
 * Splits strings into word tokens with one regular expression held per instance and builds phrase
 * variants from them: the last or first n tokens, growing prefixes and suffixes, trimmed or
 * filtered token lists, swapped word order and term counts. getPrevIndex and getNextGreaterIndex
 * walk a list of tagged entities to find how far a context window around one entity may reach,
 * stopping at a wide enough gap or a dictionary match. The static helpers scan for characters,
 * merge Tokenizer output across several delimiter sets and test spans against boundaries, and they
 * do not use the instance pattern.
 */
package net.selvoro.util.common;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;

import net.selvoro.core.MathLib;
import net.selvoro.nlp.ner.EntityTaggerOutput;

public class TextUtil {
	
	/**
	 * Shared by every instance method. Split results keep a leading empty token when the text
	 * starts with a delimiter match, while Pattern.split drops trailing empty ones.
	 */
	private Pattern patRangeTokenSplitter = null;
	
	public TextUtil(){
		// The default splits on runs of non-word characters, so anything outside letters, digits
		// and underscore separates tokens: "a+b, c" gives a, b, c.
		patRangeTokenSplitter = Pattern.compile("\\W+");
	}
	public TextUtil(String defaultDelimiterRegexPattern){
		// An invalid expression throws PatternSyntaxException here rather than at first use.
		patRangeTokenSplitter = Pattern.compile(defaultDelimiterRegexPattern);
	}
	
	public String getNTokensFromPrevText(String prevText, int n){
		String modifiedPrevText = "";
		//handle characters within prevGroup such as +-,: and space itself
		String[] prevTokens = patRangeTokenSplitter.split(prevText.trim());
		// Starts n tokens from the end. When n exceeds the token count the start is negative, so
		// it is set to -1 and the loop increment lands on 0, which gives all tokens. For "one two
		// three" with n=2 the result is "two three".
		for(int i=prevTokens.length-n; i<prevTokens.length; i++){
			if(i<0){
				i=-1;
			}else{
				if (modifiedPrevText.length() == 0) {
					modifiedPrevText = prevTokens[i];
				} else {
					modifiedPrevText = modifiedPrevText + " " + prevTokens[i];
				}
			}			
		} //for
		modifiedPrevText = modifiedPrevText.trim();
		return modifiedPrevText;
	}
	
	public String getNTokensFromNextText(String nextText, int n){
		String modifiedNextText = "";
		//handle characters within prevGroup such as +-,: and space itself
		String[] nextTokens = patRangeTokenSplitter.split(nextText.trim());
		// Takes tokens from the front until n or the token count is reached; an n of 0 or less
		// yields an empty string.
		for(int i=0; i<n && i<nextTokens.length; i++){
			if(modifiedNextText.length() == 0){
				modifiedNextText = nextTokens[i];
			}else{
			    modifiedNextText = modifiedNextText + " " + nextTokens[i];
			}
		}// for
		modifiedNextText = modifiedNextText.trim();
		return modifiedNextText;
	}
	
	public Set<String> getUpToNTokensFromPrevText(String prevText, int n) {
		Set<String> nTokenWords = new LinkedHashSet<String>();
		String modifiedPrevText = "";
		// handle characters within prevGroup such as +-,: and space itself
		String[] prevTokens = patRangeTokenSplitter.split(prevText.trim());
		// Lower bound of the backward walk; an n at or above the token count walks back to index
		// 0.
		int lbound = n < prevTokens.length ? prevTokens.length - n : 0;
		// Each step prepends one token, so the set holds growing suffixes, shortest first: for
		// "one two three four five six" with n=5, main prints six, five six, and so on up to two
		// three four five six.
		for (int i = prevTokens.length - 1; i >= lbound; i--) {
			if (modifiedPrevText.length() == 0) {
				modifiedPrevText = prevTokens[i];
			} else {
				modifiedPrevText = prevTokens[i] + " " + modifiedPrevText;
			}
			nTokenWords.add(modifiedPrevText.trim());
		} // for
		return nTokenWords;
	}
	
	public Set<String> getUpToNTokensFromNextText(String nextText, int n) {
		Set<String> nTokenWords = new LinkedHashSet<String>();
		String modifiedNextText = "";
		// handle characters within prevGroup such as +-,: and space itself
		String[] nextTokens = patRangeTokenSplitter.split(nextText.trim());
		int ubound = n < nextTokens.length ? n : nextTokens.length;
		// Mirror of the suffix method, with prefixes growing rightwards: "a b c" with n=2 gives a,
		// a b.
		for (int i = 0; i < ubound; i++) {
			if (modifiedNextText.length() == 0) {
				modifiedNextText = nextTokens[i];
			} else {
				modifiedNextText = modifiedNextText + " " + nextTokens[i];
			}
			nTokenWords.add(modifiedNextText.trim());
		} // for
		return nTokenWords;
	}
	
	public Set<String> getUpToNTokensFromPrevTextWithSingleTokens(String prevText, int n) {
		Set<String> nTokenWords = new LinkedHashSet<String>();
		String modifiedPrevText = "";
		// handle characters within prevGroup such as +-,: and space itself
		String[] prevTokens = patRangeTokenSplitter.split(prevText.trim());
		int lbound = n < prevTokens.length ? prevTokens.length - n : 0;
		for (int i = prevTokens.length - 1; i >= lbound; i--) {
			if (modifiedPrevText.length() == 0) {
				modifiedPrevText = prevTokens[i];
			} else {
				modifiedPrevText = prevTokens[i] + " " + modifiedPrevText;
			}
			// Adds the lone token before the phrase. On the first step both are the same string
			// and the set keeps one copy, so "a b c" with n=2 gives c, b, b c.
			nTokenWords.add(prevTokens[i]);
			nTokenWords.add(modifiedPrevText.trim());
		} // for
		return nTokenWords;
	}
	
	public Set<String> getUpToNTokensFromNextTextWithSingleTokens(String nextText, int n) {
		Set<String> nTokenWords = new LinkedHashSet<String>();
		String modifiedNextText = "";
		// handle characters within prevGroup such as +-,: and space itself
		String[] nextTokens = patRangeTokenSplitter.split(nextText.trim());
		int ubound = n < nextTokens.length ? n : nextTokens.length;
		for (int i = 0; i < ubound; i++) {
			if (modifiedNextText.length() == 0) {
				modifiedNextText = nextTokens[i];
			} else {
				modifiedNextText = modifiedNextText + " " + nextTokens[i];
			}
			// Same pairing for prefixes: "a b c" with n=2 gives a, b, a b.
			nTokenWords.add(nextTokens[i]);
			nTokenWords.add(modifiedNextText.trim());
		} // for
		return nTokenWords;
	}
	
	/**
	 * Returns the character offset where a context window before the entity at etoIndexInList may
	 * start: the end of the nearest earlier entity that is a dictionary match or leaves a gap of
	 * at least characterDistance, else 0.
	 */
	public int getPrevIndex(
			String title, 
			List<EntityTaggerOutput> etoList, 
			int etoIndexInList, int characterDistance){
		
		int prevIndex = 0;
		EntityTaggerOutput eto = etoList.get(etoIndexInList);
		
		if(etoIndexInList > 0){
			boolean foundBreakingCondition = false;
			for(int i=etoIndexInList-1; i>=0; i--){
			
				// Only entities starting strictly before the target count; entities with an equal
				// start are passed over.
				if(etoList.get(i).tg.getIndex() < eto.tg.getIndex()){
					prevIndex = etoList.get(i).tg.getIndex() + etoList.get(i).tg.getSize();
					if(i<etoList.size()-1)
					{
						// get next index greater than etoList.get(i) -- this is prevIndex
						int nextDistinctEntityTokenIndex = 0;
						// The loop keeps the last differing start up to and including the target.
						// That is the target itself, because its start is greater, so the check
						// below skips earlier entities that end at or past the target's start.
						for(int j=i+1; j<=etoIndexInList; j++){
							if(etoList.get(i).tg.getIndex().intValue() != etoList.get(j).tg.getIndex().intValue()){
								nextDistinctEntityTokenIndex = etoList.get(j).tg.getIndex();
							}
						}
						if(prevIndex >= nextDistinctEntityTokenIndex){
							continue;
						}
					}
					// Example: target at 20 and an earlier entity at 10 with size 4 give a
					// candidate of 14. The gap of 6 stops here for characterDistance 5, while for
					// 10 the walk goes on unless that entity is a dictionary match.
					if(eto.tg.getIndex() - prevIndex >= characterDistance){
						foundBreakingCondition = true;
						break;
					}else{
						if(etoList.get(i).isDictionaryMatch){
							foundBreakingCondition = true;
							break;
						}
					}
				}
			} // for
			// No stopping entity was found, so any candidate left by a skipped or too-near entity
			// is dropped.
			if(!foundBreakingCondition){
				//start at the very beginning of title
				prevIndex = 0;
			}
		}else{
			//etoList.get(etoIndexInList) could be the first etoList element
			// -- start at the very beginning of title
			prevIndex = 0;
		}
		
		return prevIndex;
	}
	
	/**
	 * Forward counterpart of getPrevIndex. Returns the start of the nearest later entity that is a
	 * dictionary match or begins at least characterDistance characters after the target ends, else
	 * title.length(), or -1 when the target is last in the list.
	 */
	public int getNextGreaterIndex(
			String title, 
			List<EntityTaggerOutput> etoList, 
			int etoIndexInList, int characterDistance){
		
		int nextIndex = -1;
		EntityTaggerOutput eto = etoList.get(etoIndexInList);
		
		if(etoIndexInList < etoList.size()-1){
			boolean foundBreakingCondition = false;
			for(int i=etoIndexInList+1; i<etoList.size(); i++){
			
				if(etoList.get(i).tg.getIndex() > eto.tg.getIndex()){
					nextIndex = etoList.get(i).tg.getIndex();
					// The gap is measured from the target's end: a target at 10 with size 4 and a
					// next start of 20 give 6.
					if(nextIndex - (eto.tg.getIndex() + eto.tg.getSize()) >= characterDistance){
						foundBreakingCondition = true;
						break;
					}else{
						if(etoList.get(i).isDictionaryMatch){
							foundBreakingCondition = true;
							break;
						}
					}
				}
			} // for
			if(!foundBreakingCondition){
				//end at the very end of title
				nextIndex = title.length();
			}
		}else{
			//etoList.get(etoIndexInList) is the last etoList element
			//nothing to do. nextIndex stays -1 to flag an error
		}
		
		return nextIndex;
	}
	
	/**
	 * Forward scan that includes startIndex. Returns -1 when no character matches or startIndex is
	 * at or past the end; a negative startIndex makes charAt throw.
	 */
	public static int getNextIndexOfCharacter(String input, int startIndex, char[] targetCharacters){
		int nextChIndex = -1;
		for(int i=startIndex; i<input.length(); i++){
			if(CommonUtil.arrayContainsValue(targetCharacters, input.charAt(i))){
				nextChIndex = i;
				break;
			}
		}		
		return nextChIndex;
	}
	/**
	 * Backward scan that includes startIndex, so startIndex must be below input.length() or charAt
	 * throws. Returns -1 when nothing matches down to 0.
	 */
	public static int getPrevIndexOfCharacter(String input, int startIndex, char[] targetCharacters){
		int prevChIndex = -1;
		for(int i=startIndex; i>=0; i--){
			if(CommonUtil.arrayContainsValue(targetCharacters, input.charAt(i))){
				prevChIndex = i;
				break;
			}
		}		
		return prevChIndex;
	}
	
	/**
	 * Runs Tokenizer.getAllTokens once per delimiter string. The TreeSet orders groups longest
	 * token first, then by start, and merges groups with the same text and start found by several
	 * delimiter sets.
	 */
	public static Set<TokenGroup> getAllDistinctTokens(String input, List <String> delimiters, int maxTokenCount){
		Set<TokenGroup> distinctTokens = new TreeSet<TokenGroup>();
		Tokenizer tokenizer = new Tokenizer();
		for(int j=0; j<delimiters.size(); j++){
			distinctTokens.addAll(tokenizer.getAllTokens(input, delimiters.get(j), maxTokenCount));
		}
		return distinctTokens;
	}
	
	public String discardTokens(String input, Set<String> tokensToDiscard){
		StringBuilder sb = new StringBuilder();
		// The input is not trimmed, so a leading delimiter gives an empty first part, which is
		// kept unless the set holds the empty string.
		String[] parts = patRangeTokenSplitter.split(input);
		for(int i=0; i<parts.length; i++){
			if(!tokensToDiscard.contains(parts[i])) {
				sb.append(parts[i]);
				// A space follows each kept part except the final one, so dropping the last part
				// leaves a trailing space that trim removes: "a b of" without "of" gives "a b".
				if(i < parts.length-1){
					sb.append(' ');
				}
			}
		}
		return sb.toString().trim();
	}
	
	public String trimTokens(String input, Set<String> tokensToTrim){
		StringBuilder sb = new StringBuilder();
		String[] parts = patRangeTokenSplitter.split(input);
		
		int firstIndexToAppend = -1;
		// Only leading and trailing tokens in the set are removed and inner ones stay, so main's
		// "four one two three" comes back unchanged.
		for(int i=0; i<parts.length; i++){
			if(!tokensToTrim.contains(parts[i])) {
				firstIndexToAppend = i;
				break;
			}
		}
		
		int lastIndexToAppend = -1;
		// The backward search runs only when a kept token exists, and then it always finds one. If
		// every token is in the set, the result is an empty string.
		if(firstIndexToAppend != -1){
			for(int i=parts.length-1; i>=0; i--){
				if(!tokensToTrim.contains(parts[i])) {
					lastIndexToAppend = i;
					break;
				}
			}
		}
		
		if(firstIndexToAppend != -1 && lastIndexToAppend !=-1){
			for(int i=firstIndexToAppend; i<=lastIndexToAppend; i++){
				sb.append(parts[i]);
				if(i < lastIndexToAppend){
					sb.append(' ');
				}
			}
		}
				
		return sb.toString().trim();
	}
	
	public String getFirstToken(String input){
		String firstToken = null;
		String[] parts = patRangeTokenSplitter.split(input);
		// Pattern.split returns no parts for input made only of delimiter matches, which gives
		// null; a leading delimiter gives an empty first token.
		if(parts.length>0){
			firstToken = parts[0];
		}
		return firstToken;
	}
	
	public String getTokensTransposed(String input){
		String sTransposed = null;
		
		if(input==null){
			return input;
		}
		
		String[] parts = patRangeTokenSplitter.split(input);
		// Only exactly two tokens are swapped, joined by one space: "smith, john" gives "john
		// smith". Any other count returns the input with its own spacing.
		if(parts.length==2){
			sTransposed = parts[1] + " " + parts[0];
			return sTransposed;
		}
		return input;
	}
	
	public String getTokensTransposedOnPivot(String input, Set<String> pivots){
		StringBuilder sb1 = new StringBuilder();
		StringBuilder sb2 = new StringBuilder();
		String[] parts = patRangeTokenSplitter.split(input);
		
		boolean foundPivot = false;
		// Fewer than three tokens, or no pivot found, returns the input unchanged.
		if(parts.length>=3){
			for(int i=0; i<parts.length; i++){
				if(!foundPivot){
					if(!pivots.contains(parts[i])){
						sb1.append(parts[i]);
						if(i < parts.length-1){
							sb1.append(' ');
						}
					}else{
						// The first pivot is dropped and splits the tokens; later pivots are
						// copied as ordinary tokens after it, so "sea of japan" gives "japan sea".
						foundPivot = true;
					}
					
				}else{
					sb2.append(parts[i]);
					if(i < parts.length-1){
						sb2.append(' ');
					}
				}
			}
		}else{
			return input;
		}
		if(!foundPivot){
			return input;
		}
		// With a leading pivot the result ends with a space.
		return sb2.toString().trim() + " " + sb1.toString().trim();
	}
	
	public int getTokenCount(String input){
		// The input is not trimmed, so a leading delimiter counts as an empty token and an empty
		// string counts as one.
		return patRangeTokenSplitter.split(input).length;
	}
	
	public Map<String, Double> getTermFrequencyVector(String input, boolean normalize){
		Map<String, Double> termFreq = 
			new LinkedHashMap<String, Double>();
		String[] tokens = patRangeTokenSplitter.split(input.trim());
		Double freq;
		// Counts are keyed by exact token text in first-seen order, so case matters; main
		// lowercases first, which makes "the" 2.0 in its sample.
		for(int i=0; i<tokens.length; i++){
			String token = tokens[i];
			freq = termFreq.get(token);
			if(freq == null){
				freq = 0.0d;
			}
			freq++;
			termFreq.put(token, freq);
		}
		if(normalize){
			// The map is replaced by whatever MathLib.normalizeTermFrequencyVector returns.
			termFreq = MathLib.normalizeTermFrequencyVector(termFreq);
		}
		return termFreq;
	}
	
	/**
	 * True when the span from startIndex to startIndex+size meets a boundary, with both ends
	 * inclusive.
	 */
	public static boolean hasOverlap(List<TokenBoundary> boundaries, int startIndex, int size){
		boolean overlap = false;
		TokenBoundary tokenBoundary;
		// Stops at the first boundary that meets the span; an empty list gives false.
		for(int i=0; i<boundaries.size(); i++){
			tokenBoundary = boundaries.get(i);
			// Boundary 5..8 gives true for start 8, for start 0 with size 5 and for start 2 with
			// size 10, which covers it.
			if(
					startIndex <= tokenBoundary.endIndex &&
					startIndex + size >= tokenBoundary.startIndex
					){
				overlap = true;
				break;
			}
		}
		return overlap;
	}
	
	/**
	 * Prints timing and output for sample calls: the suffix set, term counts, a pivot swap and a
	 * token trim.
	 */
	public static void main(String[] args){
		TextUtil tu = new TextUtil();
		long t1 = System.nanoTime();
		Set<String> words = tu.getUpToNTokensFromPrevText(
				"one two three four five six", 5);
		long t2 = System.nanoTime();
		System.out.println((t2-t1)/1000000.0 + " ms.");
		for(String s: words){
			System.out.println(s);
		}
		
		Map<String, Double> tf = tu.getTermFrequencyVector(
				"The quick brown fox jumps over the lazy dog.".toLowerCase(), false);
		for(Map.Entry<String, Double> mapEntry : tf.entrySet()){
			System.out.println(mapEntry.getKey()+", "+mapEntry.getValue());
		}
		
		Set<String> pivots = new HashSet<String>();
		pivots.add("of"); pivots.add("in");
		System.out.println(tu.getTokensTransposedOnPivot("sea of japan", pivots));
				
		String inputForTokenTrimming = "four one two three";
		Set<String> tokensToTrim = new LinkedHashSet<String>();
		tokensToTrim.add("one"); 
		tokensToTrim.add("two"); tokensToTrim.add("seven"); tokensToTrim.add("eight");
		String trimmedOutput = tu.trimTokens(inputForTokenTrimming, tokensToTrim);
		System.out.println(trimmedOutput);
		
	}

}
