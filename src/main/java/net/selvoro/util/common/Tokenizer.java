/*
 * Cuts text into tokens at any character of a delimiter set, then emits every run of consecutive
 * tokens joined by single spaces, from maxTokensInGroup tokens down to one. getAllTokens keeps
 * each run as a TokenGroup with its start and the span it covers in the original text. The three
 * getDistinctTokens overloads keep only the text in a LinkedHashSet, so repeated runs collapse in
 * first-seen order. The overloads differ only in how the delimiters are passed: as a string, a
 * char array or a Character set.
 */
package net.selvoro.util.common;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class Tokenizer {
	
	/**
	 * Fixed delimiter characters used by main, among them space, comma, colon, quotes and
	 * brackets.
	 */
	private static final String TOKEN_DELIM_1 = 
		" <>\t\u00A0\u205F\u202F\u2008"+
		"\r\n" +
		"\u0012:;" +
		",\u201A\u201E\u02BB\u02BD\u201B\u201F\u275B\u275C\u275D\u275E" +
		"-\"" +
		"." +
		"\u201C\u201D" +
		"()[]{}`~|'\u2018\u2019" +
		"_" +
		"\u2012\u2013\u2014" +
		"\\/?=!+#*^&%" +
		"\u00A9\u00AE\u2122" +
		"";

	public List<TokenGroup> getAllTokens(String textToTokenize, String delim, int maxTokensInGroup){
		List<String> tokens = new ArrayList<String>();
		List<Integer> tokenIndex = new ArrayList<Integer>();
		List<Integer> tokenEndIndex = new ArrayList<Integer>();
		List<TokenGroup> alltokens = new ArrayList<TokenGroup>();
		//collect the tokens to be combined
		char[] delimch = delim.toCharArray();
		char[] inputch = textToTokenize.toCharArray();
		int startIndex = -1;
		// A token starts at the first non-delimiter after a delimiter or the text start, and ends
		// at the next delimiter. Runs of delimiters therefore never create empty tokens, and empty
		// or all-delimiter text gives an empty result.
		for(int i=0; i<inputch.length; i++){			
			if(CommonUtil.arrayContainsValue(delimch, inputch[i])	){
				if(startIndex != -1){
					tokenIndex.add(startIndex);
					tokenEndIndex.add(i);
					tokens.add(textToTokenize.substring(startIndex,i));
					startIndex=-1;
				}
			}else{
				//mark the first non-delimiter character of a new token
				if(startIndex == -1){
					startIndex = i;
				}
			}
		}		
		// Flushes a token that runs to the end of the text with no delimiter after it.
		if(startIndex != -1){
			tokenIndex.add(startIndex);
			tokenEndIndex.add(inputch.length);
			tokens.add(
					textToTokenize.substring(startIndex,inputch.length));
		}
		String token;
		int n = maxTokensInGroup;
		// Longest runs come first. A k above the token count adds nothing, and a maxTokensInGroup
		// of 0 or less gives an empty list.
		for(int k=n; k>=1; k--){
			for(int i=0; i<tokens.size(); i++){
				// A run of k tokens must start at or before index size-k so that it fits in the
				// list.
				if(i<tokens.size()-(k-1)){
					//combine next k tokens into a string
					StringBuilder sb = new StringBuilder();
					sb.append(tokens.get(i));
					int endIndex = tokenEndIndex.get(i).intValue();
					for(int j=1; j<k; j++){						
						sb.append(' ');
						sb.append(tokens.get(i+j));
						endIndex = tokenEndIndex.get(i+j).intValue();
					}
					token = sb.toString();
					int tindex = tokenIndex.get(i).intValue();
					// Size runs from the first token's start to the last token's end, so it spans
					// the original delimiters while the text joins with one space. For main's "U,
					// MDS Test" with 6, the output is "U MDS Test" at 0 size 11, "U MDS" at 0 size
					// 6, "MDS Test" at 3 size 8, then U, MDS and Test.
					alltokens.add(new TokenGroup(token, tindex, endIndex-tindex));
				}
			}
		}
		return alltokens;
	}
	
	public Set<String> getDistinctTokens(String textToTokenize, String delim, int maxTokensInGroup){
		List<String> tokens = new ArrayList<String>();
		List<Integer> tokenIndex = new ArrayList<Integer>();
		List<Integer> tokenEndIndex = new ArrayList<Integer>();
		Set<String> distinctTokens = new LinkedHashSet<String>();
		//collect the tokens to be combined
		char[] delimch = delim.toCharArray();
		char[] inputch = textToTokenize.toCharArray();
		int startIndex = -1;
		for(int i=0; i<inputch.length; i++){			
			if(CommonUtil.arrayContainsValue(delimch, inputch[i])	){
				if(startIndex != -1){
					tokenIndex.add(startIndex);
					tokenEndIndex.add(i);
					tokens.add(textToTokenize.substring(startIndex,i));
					startIndex=-1;
				}
			}else{
				//mark the first non-delimiter character of a new token
				if(startIndex == -1){
					startIndex = i;
				}
			}
		}
		if(startIndex != -1){
			tokenIndex.add(startIndex);
			tokenEndIndex.add(inputch.length);
			tokens.add(
					textToTokenize.substring(startIndex,inputch.length));
		}
		String token;
		int n = maxTokensInGroup;
		for(int k=n; k>=1; k--){
			for(int i=0; i<tokens.size(); i++){
				if(i<tokens.size()-(k-1)){
					//combine next k tokens into a string
					StringBuilder sb = new StringBuilder();
					sb.append(tokens.get(i));
					int endIndex = tokenEndIndex.get(i).intValue();
					for(int j=1; j<k; j++){						
						sb.append(' ');
						sb.append(tokens.get(i+j));
						endIndex = tokenEndIndex.get(i+j).intValue();
					}
					token = sb.toString();
					int tindex = tokenIndex.get(i).intValue();
					// Same scan and runs as getAllTokens, but only the text is kept: "a b a" with
					// maxTokensInGroup 1 gives a, b.
					distinctTokens.add(token);
				}
			}
		}
		
		return distinctTokens;
	}
	
	public Set<String> getDistinctTokens(String textToTokenize, char[] delimch, int maxTokensInGroup){
		List<String> tokens = new ArrayList<String>();
		List<Integer> tokenIndex = new ArrayList<Integer>();
		List<Integer> tokenEndIndex = new ArrayList<Integer>();
		Set<String> distinctTokens = new LinkedHashSet<String>();
		//collect the tokens to be combined
		
		char[] inputch = textToTokenize.toCharArray();
		int startIndex = -1;
		for(int i=0; i<inputch.length; i++){			
			// Delimiters arrive as a char array, so this overload skips the toCharArray call of
			// the string overload.
			if(CommonUtil.arrayContainsValue(delimch, inputch[i])	){
				if(startIndex != -1){
					tokenIndex.add(startIndex);
					tokenEndIndex.add(i);
					tokens.add(textToTokenize.substring(startIndex,i));
					startIndex=-1;
				}
			}else{
				//mark the first non-delimiter character of a new token
				if(startIndex == -1){
					startIndex = i;
				}
			}
		}
		if(startIndex != -1){
			tokenIndex.add(startIndex);
			tokenEndIndex.add(inputch.length);
			tokens.add(
					textToTokenize.substring(startIndex,inputch.length));
		}
		String token;
		int n = maxTokensInGroup;
		for(int k=n; k>=1; k--){
			for(int i=0; i<tokens.size(); i++){
				if(i<tokens.size()-(k-1)){
					//combine next k tokens into a string
					StringBuilder sb = new StringBuilder();
					sb.append(tokens.get(i));
					int endIndex = tokenEndIndex.get(i).intValue();
					for(int j=1; j<k; j++){						
						sb.append(' ');
						sb.append(tokens.get(i+j));
						endIndex = tokenEndIndex.get(i+j).intValue();
					}
					token = sb.toString();
					int tindex = tokenIndex.get(i).intValue();
					distinctTokens.add(token);
				}
			}
		}
		
		return distinctTokens;
	}

	public Set<String> getDistinctTokens(String textToTokenize, Set<Character> delimchset, int maxTokensInGroup){
		List<String> tokens = new ArrayList<String>();
		List<Integer> tokenIndex = new ArrayList<Integer>();
		List<Integer> tokenEndIndex = new ArrayList<Integer>();
		Set<String> distinctTokens = new LinkedHashSet<String>();
		//collect the tokens to be combined
		char[] inputch = textToTokenize.toCharArray();
		int startIndex = -1;
		for(int i=0; i<inputch.length; i++){			
			// Tests membership through the Character set, boxing each char for contains.
			if(delimchset.contains(inputch[i])	){
				if(startIndex != -1){
					tokenIndex.add(startIndex);
					tokenEndIndex.add(i);
					tokens.add(textToTokenize.substring(startIndex,i));
					startIndex=-1;
				}
			}else{
				//mark the first non-delimiter character of a new token
				if(startIndex == -1){
					startIndex = i;
				}
			}
		}
		if(startIndex != -1){
			tokenIndex.add(startIndex);
			tokenEndIndex.add(inputch.length);
			tokens.add(
					textToTokenize.substring(startIndex,inputch.length));
		}
		String token;
		int n = maxTokensInGroup;
		for(int k=n; k>=1; k--){
			for(int i=0; i<tokens.size(); i++){
				if(i<tokens.size()-(k-1)){
					//combine next k tokens into a string
					StringBuilder sb = new StringBuilder();
					sb.append(tokens.get(i));
					int endIndex = tokenEndIndex.get(i).intValue();
					for(int j=1; j<k; j++){						
						sb.append(' ');
						sb.append(tokens.get(i+j));
						endIndex = tokenEndIndex.get(i+j).intValue();
					}
					token = sb.toString();
					int tindex = tokenIndex.get(i).intValue();
					distinctTokens.add(token);
				}
			}
		}
		
		return distinctTokens;
	}
	
	
	/**
	 * Prints every group of the sample with its text, start and size.
	 */
	public static void main(String[] args) {
		String input = "U, MDS Test";
		
		Tokenizer tokenizer = new Tokenizer();

		List<TokenGroup> tgList = tokenizer.getAllTokens(input, TOKEN_DELIM_1, 6);
		

		for(int i=0; i<tgList.size(); i++){
			TokenGroup tg = tgList.get(i);
			System.out.println("{"+tg.getToken()+"}, index: " + tg.getIndex() +
					", size: " + tg.getSize());
		}
		
		
	}

}
