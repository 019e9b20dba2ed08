/*
 * Finds ages in free text by building quantity patterns from two lists of age markers and
 * collecting matches through the inherited RegExTagger helpers. The discard lists filled in the
 * constructor are passed to both getQuantities calls. getAges runs a plain marker pass and a
 * vicinity pass, then merges and sorts their results.
 */
package net.selvoro.nlp.ner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import net.selvoro.nlp.RegExTagger;

public class AgeTaggerRegEx extends RegExTagger {

	/**
	 * Words and punctuation handed to getQuantities for trimming around a match. The end list also
	 * serves as the vicinity token set in getAges.
	 */
	private List<String> textToDiscardFromBeginning = new ArrayList<String>();
	private List<String> textToDiscardFromEnd = new ArrayList<String>();

	public AgeTaggerRegEx() {

		textToDiscardFromBeginning.add("aged");
		textToDiscardFromBeginning.add("age");

		textToDiscardFromEnd.add("woman");
		textToDiscardFromEnd.add("female");
		textToDiscardFromEnd.add("man");
		textToDiscardFromEnd.add("male");
		textToDiscardFromEnd.add("boy");
		textToDiscardFromEnd.add("girl");
		textToDiscardFromEnd.add("child");
		textToDiscardFromEnd.add("baby");
		textToDiscardFromEnd.add("infant");
		textToDiscardFromEnd.add("patient");
		textToDiscardFromEnd.add("pre term");
		textToDiscardFromEnd.add("preterm");
		textToDiscardFromEnd.add("premature");
		textToDiscardFromEnd.add("/");
		textToDiscardFromEnd.add(")");
		textToDiscardFromEnd.add(",");

	}

	public List<EntityTaggerOutput> getAges(String input) {

		// Markers for the first pass, which uses no vicinity tokens. Each ? is kept as written and
		// handled by buildRegExPatternForQuantities.
		List<String> ageMarkers = new ArrayList<String>();
		ageMarkers.add("? yom");
		ageMarkers.add("? yow");
		ageMarkers.add("? yof");
		ageMarkers.add("?/male");
		ageMarkers.add("?/female");

		// Longer markers come before their shorter prefixes, e.g. "? years old" before "? years"
		// and "? yrs." before "? yrs". That order reaches buildRegExPatternForQuantities
		// unchanged.
		List<String> ageMarkersForVicinityMatch = new ArrayList<String>();
		ageMarkersForVicinityMatch.add("? year old");
		ageMarkersForVicinityMatch.add("? years old");
		ageMarkersForVicinityMatch.add("? yr. old");
		ageMarkersForVicinityMatch.add("? yr old");
		ageMarkersForVicinityMatch.add("? yrs. old");
		ageMarkersForVicinityMatch.add("? yrs old");
		ageMarkersForVicinityMatch.add("? yo");
		ageMarkersForVicinityMatch.add("? years");
		ageMarkersForVicinityMatch.add("? year");
		ageMarkersForVicinityMatch.add("? yrs.");
		ageMarkersForVicinityMatch.add("? yrs");
		ageMarkersForVicinityMatch.add("? yr.");
		ageMarkersForVicinityMatch.add("? yr");
		ageMarkersForVicinityMatch.add("? months old");
		ageMarkersForVicinityMatch.add("? month old");
		ageMarkersForVicinityMatch.add("? mths. old");
		ageMarkersForVicinityMatch.add("? mth. old");
		ageMarkersForVicinityMatch.add("? mths old");
		ageMarkersForVicinityMatch.add("? mth old");
		ageMarkersForVicinityMatch.add("? weeks old");
		ageMarkersForVicinityMatch.add("? week old");
		ageMarkersForVicinityMatch.add("? wk. old");
		ageMarkersForVicinityMatch.add("? wk old");
		
		ageMarkersForVicinityMatch.add("age ? years");
		ageMarkersForVicinityMatch.add("age ? year");
		ageMarkersForVicinityMatch.add("age ? yrs");
		ageMarkersForVicinityMatch.add("age ? yr");
		ageMarkersForVicinityMatch.add("aged ? years");
		ageMarkersForVicinityMatch.add("aged ? year");
		ageMarkersForVicinityMatch.add("aged ? yrs");
		ageMarkersForVicinityMatch.add("aged ? yr");
		ageMarkersForVicinityMatch.add("aged ?");
		ageMarkersForVicinityMatch.add("age ?");
		
		// Both flags are true for both patterns, so the passes differ only in their marker lists
		// and the vicinity arguments.
		Pattern pat = buildRegExPatternForQuantities(ageMarkers, true, true);
		List<EntityTaggerOutput> lst = getQuantities(input, pat, textToDiscardFromBeginning, textToDiscardFromEnd);
		
		Set<String> vicinityTokens = new HashSet<String>();
		
		// Gives the vicinity pass a set holding the same words as the end-discard list.
		vicinityTokens.addAll(textToDiscardFromEnd);
		
		
		Pattern patVicinity = buildRegExPatternForQuantities(ageMarkersForVicinityMatch, true, true);
		// Uses the same input and discard lists as the first pass, plus the vicinity token set and
		// 3, in the six-argument overload.
		List<EntityTaggerOutput> lstVicinity = getQuantities(input, patVicinity, textToDiscardFromBeginning, textToDiscardFromEnd, vicinityTokens, 3);

		// The two result lists are appended without removing duplicates and then sorted by
		// EntityTaggerOutput's natural order. An age found by both passes can therefore appear
		// twice.
		lst.addAll(lstVicinity);
		Collections.sort(lst);
		
		return lst;

	}

	/**
	 * Manual check that prints each age token found with its index, then the sample text.
	 */
	public static void main(String[] args) {

		AgeTaggerRegEx ageTagger = new AgeTaggerRegEx();
		
		String input = "Tarun (65 yrs) male\nTarun, 65 yrs, male\nTarun, 65 years, male\nTarun, 65/male,\n 39 year old indian male, Raj male age 40, and Karan, a 33 yr old indian male, 25 yom";
		List<EntityTaggerOutput> lst = ageTagger.getAges(input);
		
		for (int i = 0 ; i < lst.size() ; i++)
		{
			EntityTaggerOutput eto = lst.get(i);
			System.out.println("-------------- Age: " + eto.tg.getToken() + " ----------- index: " + eto.tg.getIndex());
		}
		
		System.out.println(input);

	}

}
