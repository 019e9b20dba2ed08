/*
 * Builds one case-insensitive regex from a list of quantity templates in which "?" stands for a
 * number, then scans text with it. Each getQuantities overload walks the matches, takes capture
 * group 2 as the quantity text with its start offset, and returns EntityTaggerOutput entries typed
 * QUANTITY with a fixed confidence. The second overload also strips listed leading and trailing
 * words. The third does the same but keeps only matches that have a listed word within a given
 * number of tokens before or after them. Any pattern passed in needs the same group layout as
 * buildRegExPatternForQuantities produces.
 */
package net.selvoro.nlp;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.selvoro.nlp.ner.EntityTaggerOutput;
import net.selvoro.util.common.TextUtil;
import net.selvoro.util.common.TokenGroup;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class RegExTagger 
{
	private static final Logger logger = LogManager.getLogger(RegExTagger.class);
	private static final Object objLock = new Object();
	private static final TextUtil tu = new TextUtil();
	/**
	 * Fixed confidence given to every quantity match.
	 */
	private static final double MAX_CONFIDENCE_SCORE = 0.85d;
	private static final String REGEX_FOR_WHITESPACE = "[ \r\n\u0012\t\u00A0\u205F\u202F\u2008]+"; 
	
	/*
	 * 1. elementsToMatch must NOT contain anything with capturing groups.
	 * 2. Grouping of elementsToMatch is OK
	 * 3. Non-word characters (or the start/end of input) are required at the beginning and end of the complete regex.
	 */
	public Pattern buildRegExPatternForQuantities(List<String> elementsToMatch, boolean escapeDotCharacter, boolean spaceRepresentsNonWordCharacters)
	{
		Pattern pat = null;
			try
			{
				
				StringBuilder sbRegexForCapture = new StringBuilder();
				// Group 1 is the leading boundary and group 2 the alternation of all elements. The
				// trailing boundary is a lookahead, so it leaves the delimiter for the next match.
				// Every getQuantities overload reads group 2.
				String prefix = "(\\A|\\W+)(";
				sbRegexForCapture.append(prefix);
				for(int i = 0; i < elementsToMatch.size(); i++)
				{
					// The substitution turns "?mg" into a lazy digit, comma or dot run, optional
					// whitespace, then "mg". With case-insensitive matching this matches both "50
					// mg" and "40.5MG".
					String regexPart = elementsToMatch.get(i).replace("?", "[\\d,.]+?\\s*"); //the question mark is a wildcard for a number
					if(escapeDotCharacter)
					{
						// Dot escaping runs after the wildcard substitution, so it also rewrites
						// the dot inside the inserted character class to "\.". Inside the class
						// that still means a literal dot.
						regexPart = regexPart.replace(".", "\\.");
					}
					if(spaceRepresentsNonWordCharacters)
					{
						// Only real whitespace characters are replaced. The "\s*" text inserted
						// for "?" is a backslash followed by letters, so it is left intact.
						regexPart = regexPart.replaceAll("\\s+", "\\\\W+"); //replace space characters in regex patterns with \W+
					}
					sbRegexForCapture.append(regexPart);
					// Java alternation takes the first alternative that matches, not the longest.
					// Longer templates such as "?mg/?ml" must come before "?mg", or "40.5MG/ML"
					// would match only as "40.5MG".
					if(i < elementsToMatch.size()-1)
					{
						sbRegexForCapture.append('|');
					}
				}
				String suffix = ")(?=\\W|\\Z)";
				sbRegexForCapture.append(suffix);
				String strPat = sbRegexForCapture.toString();
				// DOTALL and MULTILINE make "." and the anchors span line breaks. CASE_INSENSITIVE
				// lets templates written in lowercase match uppercase units.
				pat = Pattern.compile(strPat, Pattern.DOTALL | Pattern.MULTILINE | Pattern.CASE_INSENSITIVE);
			}
			catch(Exception ex)
			{
				// If compiling fails, for example because an element holds invalid regex syntax,
				// the method returns null.
				ex.printStackTrace();
			}
		return pat;
	}
	public String normalizeNonASCIIText(String input) 
	{
		// NFD splits accented characters into a base letter followed by combining marks.
		return Normalizer.normalize(input, Normalizer.Form.NFD);
	}
	
	public List<EntityTaggerOutput> getQuantities(String input, Pattern pat)
	{
		List<EntityTaggerOutput> matches = new ArrayList<EntityTaggerOutput>();
		Matcher mat = pat.matcher(input);
		while(mat.find())
		{
			EntityTaggerOutput eto = new EntityTaggerOutput();
			// The group is trimmed, but its start offset is not adjusted for any leading
			// whitespace that was removed.
			String entityName = mat.group(2).trim();
			
			int startIndex = mat.start(2) ;
			TokenGroup tg = new TokenGroup(entityName, startIndex, entityName.length());
			eto.tg = tg;
			eto.isDictionaryMatch = false;
			eto.entityType = "QUANTITY";
			eto.confidenceScore = MAX_CONFIDENCE_SCORE;
			matches.add(eto);
		}		
		return matches;
		
	}
	public List<EntityTaggerOutput> getQuantities(String input, Pattern pat, List<String> textToDiscardFromBeginning, List<String> textToDiscardFromEnd)
	{
		List<EntityTaggerOutput> matches = new ArrayList<EntityTaggerOutput>();
		Matcher mat = pat.matcher(input);
		while(mat.find())
		{
			EntityTaggerOutput eto = new EntityTaggerOutput();
			String entityName = mat.group(2).trim();
			
			int startIndex = mat.start(2) ;
			// Each leading entry is compared, lowercased, with the first characters of the match,
			// so entries must be lowercase. On a match the entry and one following separator
			// character are dropped. For example, with "about", "about 5 mg" becomes "5 mg" and
			// the start moves by 6. The guard requires the match to be at least two characters
			// longer than the entry.
			for(int i = 0; i< textToDiscardFromBeginning.size(); ++i)
			{
				String discard = textToDiscardFromBeginning.get(i);
				int begin = 0;
				int end = discard.length();
				if(end - begin < entityName.length() - 1){
					String candidate = entityName.substring(begin, end).toLowerCase();
					if(discard.equals(candidate))
					{
						entityName = entityName.substring(end+1);
						startIndex = mat.start(2) + end + 1;
					}
				}
			}
			for(int i = 0; i< textToDiscardFromEnd.size(); ++i)
			{
				String discard = textToDiscardFromEnd.get(i);
				// Trailing entries are compared against the end of the match, which is then
				// trimmed. For example, "5 mg daily" with "daily" becomes "5 mg". The start offset
				// is unchanged and only the length shrinks.
				int begin = entityName.length() - discard.length();
				int end = begin + discard.length();
				if(begin >= 0 && end <= entityName.length()){
					String candidate = entityName.substring(begin,end).toLowerCase();
					if(discard.equals(candidate))
					{
						entityName = entityName.substring(0,begin).trim();
					}
				}
			}
			TokenGroup tg = new TokenGroup(entityName, startIndex, entityName.length());
			
			eto.tg = tg;
			eto.isDictionaryMatch = false;
			eto.entityType = "QUANTITY";
			eto.confidenceScore = MAX_CONFIDENCE_SCORE;
			matches.add(eto);
		}		
		return matches;
	}
	
	public List<EntityTaggerOutput> getQuantities(String input, Pattern pat, List<String> textToDiscardFromBeginning, List<String> textToDiscardFromEnd, Set<String>vicinityTokens, int vicinityWC)
	{
		List<EntityTaggerOutput> matches = new ArrayList<EntityTaggerOutput>();
		Matcher mat = pat.matcher(input);
		while(mat.find())
		{
			EntityTaggerOutput eto = new EntityTaggerOutput();
			String entityName = mat.group(2).trim();
			
			int startIndex = mat.start(2) ;
			
			boolean foundVicinityToken = false;
			// The words before the match are checked first, and the following words only if none
			// qualify. Both are lowercased before lookup, so vicinityTokens must hold lowercase
			// entries.
			Set<String> prevTokens = tu.getUpToNTokensFromPrevTextWithSingleTokens(input.substring(0, startIndex), vicinityWC);
			for(String s : prevTokens){
				if(vicinityTokens.contains(s.toLowerCase())){
					foundVicinityToken = true;
					break;
				}
			}
			if(!foundVicinityToken){
				// The following text starts after the trimmed match length measured from the group
				// start.
				Set<String> nextTokens = tu.getUpToNTokensFromNextTextWithSingleTokens(input.substring(startIndex+entityName.length()), vicinityWC);
				for(String s : nextTokens){
					if(vicinityTokens.contains(s.toLowerCase())){
						foundVicinityToken = true;
						break;
					}
				}
			}
			// A match with no listed word nearby is dropped before any discarding.
			if(foundVicinityToken){
				for(int i = 0; i< textToDiscardFromBeginning.size(); ++i)
				{
					String discard = textToDiscardFromBeginning.get(i);
					int begin = 0;
					int end = discard.length();
					if(end - begin < entityName.length() - 1){
						String candidate = entityName.substring(begin, end).toLowerCase();
						if(discard.equals(candidate))
						{
							entityName = entityName.substring(end+1);
							startIndex = mat.start(2) + end + 1;
						}
					}
				}
				for(int i = 0; i< textToDiscardFromEnd.size(); ++i)
				{
					String discard = textToDiscardFromEnd.get(i);
					int begin = entityName.length() - discard.length();
					int end = begin + discard.length();
					if(begin >=0 && end <= entityName.length()){
						String candidate = entityName.substring(begin,end).toLowerCase();
						if(discard.equals(candidate))
						{
							entityName = entityName.substring(0,begin).trim();
						}
					}
				}
				TokenGroup tg = new TokenGroup(entityName, startIndex, entityName.length());
				
				eto.tg = tg;
				eto.isDictionaryMatch = false;
				eto.entityType = "QUANTITY";
				eto.confidenceScore = MAX_CONFIDENCE_SCORE;
				matches.add(eto);
			}
		}		
		return matches;
	}
	
	
	public static void main(String[] args) 
	{
		
		RegExTagger regexTagger = new RegExTagger();
		
		String input = "650 mcg ARNA 50 mg Genomics US Inc, which mg develops tests for 40.5MG/ML early stage cancer by detecting 10,000UNITS/ML specific fragments of nucleic acids in plasma, announced today closing of the $3,5 million series A with a leading investor \u2014 Xploration Capital venture fund. Raised funding will be used for clinical validation of ARNA Breast \u2014 a first unique test for breast cancer.";
		
		try
		{
			List<String> dosages = new ArrayList<String>();
			// Templates that combine units are listed before their single-unit forms so that the
			// alternation prefers the longer reading.
			dosages.add("?mg/?ml");
			dosages.add("?mg/ml");
			dosages.add("?mg");
			dosages.add("?milligram");
			dosages.add("?milligrams");
			dosages.add("?mcg");
			dosages.add("?microgram");
			dosages.add("?micrograms");
			dosages.add("?ml");
			dosages.add("?millilitre");
			dosages.add("?millilitres");
			dosages.add("?units/?ml");
			dosages.add("?units/ml");
			dosages.add("?units");
			
			Pattern pat = regexTagger.buildRegExPatternForQuantities(dosages, true, true);
			regexTagger.getQuantities(input,pat);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
}
