/*
 * Checks RegExTagger quantity matching and AgeTaggerRegEx by comparing each match as
 * "token@offset", in order. DOSAGES is built once from unit patterns in which "?" marks the
 * number's place, and the tests show it matches any letter case, decimal points and thousands
 * commas.
 */
package net.selvoro.nlp;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import net.selvoro.nlp.ner.AgeTaggerRegEx;
import net.selvoro.nlp.ner.EntityTaggerOutput;

public class QuantityTaggingTest {

	private static final RegExTagger TAGGER = new RegExTagger();
	/**
	 * Both "?mg/?ml" and "?mg/ml" are listed, along with singular and plural spellings, so every
	 * form found by findsQuantities is covered.
	 */
	private static final Pattern DOSAGES = TAGGER.buildRegExPatternForQuantities(Arrays.asList("?mg/?ml", "?mg/ml", "?mg",
			"?milligram", "?milligrams", "?mcg", "?microgram", "?micrograms", "?ml", "?millilitre", "?millilitres",
			"?units/?ml", "?units/ml", "?units"), true, true);

	static List<String> found(List<EntityTaggerOutput> list) {
		return list.stream().map(e -> e.tg.getToken() + "@" + e.tg.getIndex()).collect(Collectors.toList());
	}

	@Test
	public void findsQuantities() {
		String input = "650 mcg ARNA 50 mg tests for 40.5MG/ML cancer by 10,000UNITS/ML fragments";
		// "MG/ML" and "UNITS/ML" match lower-case patterns, so matching ignores case. "50" starts
		// at 13, after "650 mcg ARNA ".
		assertEquals(Arrays.asList("650 mcg@0", "50 mg@13", "40.5MG/ML@29", "10,000UNITS/ML@49"), found(TAGGER.getQuantities(input, DOSAGES)));
	}

	@Test
	public void findsAQuantityRightAfterAnother() {
		// The comma directly after "25 mg" must not stop the next quantity from matching.
		assertEquals(Arrays.asList("25 mg@9", "50 mg@16", "100 mg@26"),
				found(TAGGER.getQuantities("Doses of 25 mg, 50 mg and 100 mg", DOSAGES)));
	}

	@Test
	public void discardsTextAtBothEnds() {
		Pattern pat = TAGGER.buildRegExPatternForQuantities(Arrays.asList("about ? mg daily"), true, true);
		// The prefix and suffix lists trim "about" and "daily" from the match, leaving "5 mg" at
		// 11 in "take about 5 mg daily".
		List<EntityTaggerOutput> out = TAGGER.getQuantities("take about 5 mg daily", pat, Arrays.asList("about"), Arrays.asList("daily"));
		assertEquals(Arrays.asList("5 mg@11"), found(out));
	}

	@Test
	public void keepsOnlyQuantitiesNearAVicinityToken() {
		Pattern pat = TAGGER.buildRegExPatternForQuantities(Arrays.asList("? years"), true, true);
		HashSet<String> vicinity = new HashSet<>(Arrays.asList("male"));
		List<String> none = Collections.emptyList();
		// Only quantities near a vicinity token, within the limit given as 2, are kept, so "5
		// years" far from "male" is dropped. The second call shows the vicinity word matches
		// whatever its case.
		assertEquals(Arrays.asList("40 years@5"), found(TAGGER.getQuantities("male 40 years; the plan runs 5 years", pat, none, none, vicinity, 2)));
		assertEquals(Arrays.asList("40 years@5"), found(TAGGER.getQuantities("Male 40 years; the plan runs 5 years", pat, none, none, vicinity, 2)));
	}

	@Test
	public void findsAges() {
		String input = "Tarun, 65 yrs, male\nTarun, 65/male,\n 39 year old indian male, Raj male age 40, and Karan, a 33 yr old indian male, 25 yom";
		// Matches may include "old" ("39 year old") or be just the number ("65", "40"), depending
		// on the pattern that matched.
		assertEquals(Arrays.asList("65 yrs@7", "65@27", "39 year old@37", "40@75", "33 yr old@92", "25 yom@115"),
				found(new AgeTaggerRegEx().getAges(input)));
	}

	@Test
	public void findsAgesWhateverTheCaseOfTheVicinityWord() {
		assertEquals(Arrays.asList("39 years old@8"), found(new AgeTaggerRegEx().getAges("Female, 39 years old.")));
		assertEquals(Arrays.asList("72 yrs@9"), found(new AgeTaggerRegEx().getAges("Patient: 72 yrs, Male")));
	}
}
