/*
 * Checks the NLP helpers on fixed English inputs by comparing exact outputs: sentence splitting,
 * noun and noun-group tagging on strings and on TokenGroups, person names from word lists and from
 * OpenNLP, and WordNet lookups. Positions in the expected strings are character offsets into the
 * input.
 */
package net.selvoro.nlp;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import net.didion.jwnl.data.IndexWordSet;
import net.didion.jwnl.data.POS;
import net.selvoro.nlp.ner.EntityTaggerOutput;
import net.selvoro.util.common.TextUtil;
import net.selvoro.util.common.TokenGroup;

public class NlpModelsTest {

	@Test
	public void detectsThreeSentences() throws Exception {
		String[] s = new SentenceDetector().detectSentences(
				"The patient arrived at noon. She had a fever. The doctor sent her home.");
		assertArrayEquals(new String[] { "The patient arrived at noon.", "She had a fever.", "The doctor sent her home." }, s);
	}

	@Test
	public void tagsNounGroupsInBothForms() {
		POSTagger tagger = new POSTagger();
		String text = "The chest pain started in April 2019";
		Map<String, String> nouns = tagger.tag(text, 0, true, true, true, true, true);
		assertEquals("NN", nouns.get("pain"));
		assertFalse(nouns.containsKey("chest pain"));
		Map<String, String> groups = tagger.tag(text, -1, true, true, true, true, true);
		assertEquals("Grouped NN", groups.get("chest pain"));
		assertEquals("Grouped NN", groups.get("April 2019"));

		String[] words = text.split(" ");
		TokenGroup[] tgs = new TokenGroup[words.length];
		// at moves by the word length plus one for the single space, so "The" starts at 0, "chest"
		// at 4 and "pain" at 10.
		for (int i = 0, at = 0; i < words.length; at += words[i].length() + 1, i++) {
			tgs[i] = new TokenGroup(words[i], at, words[i].length());
		}
		Map<TokenGroup, String> tgNouns = tagger.tag(tgs, 0, true, true, true, true, true);
		assertTrue(tgNouns.containsKey(new TokenGroup("pain", 10, 4)), tgNouns.toString());
		// With 2, the noun group "chest pain" comes back at offset 4 with size 10. The verb
		// "started" must not be joined to it.
		Map<TokenGroup, String> tgGroups = tagger.tag(tgs, 2, true, true, true, true, true);
		assertTrue(tgGroups.containsKey(new TokenGroup("chest pain", 4, 10)), tgGroups.toString());
		assertFalse(tgGroups.keySet().stream().anyMatch(tg -> tg.getToken().equals("chest pain started")));
	}

	private static List<String> dictionaryNames(String input) {
		List<String> delims = new ArrayList<String>();
		delims.add(PersonNameTagger.TOKEN_DELIM_1);
		// The text is split on PersonNameTagger.TOKEN_DELIM_1 with 4 passed as the last argument,
		// and the resulting distinct tokens are given to the tagger.
		List<EntityTaggerOutput> names = new PersonNameTagger().getPersonNames(input, TextUtil.getAllDistinctTokens(input, delims, 4));
		return names.stream().map(e -> e.tg.getToken() + "@" + e.tg.getIndex()).collect(Collectors.toList());
	}

	@Test
	public void findsPersonNamesFromWordLists() {
		// Offsets: "Founded by engineers " is 21 characters, so "Martin" starts at 21. "Eberhard"
		// alone, at 28, must not be reported apart from the full name.
		List<String> names = dictionaryNames("Founded by engineers Martin Eberhard and Marc Tarpenning, the company honours Nikola Tesla.");
		assertTrue(names.contains("Martin Eberhard@21"), names.toString());
		assertTrue(names.contains("Marc Tarpenning@41"), names.toString());
		assertTrue(names.contains("Nikola Tesla@78"), names.toString());
		assertFalse(names.contains("Eberhard@28"), names.toString());
	}

	@Test
	public void keepsARepeatedPersonName() {
		// The tokens are distinct, yet both positions must be reported. The second "Martin" starts
		// at 34, after "Martin Eberhard spoke first. Then ".
		List<String> names = dictionaryNames("Martin Eberhard spoke first. Then Martin Eberhard left.");
		assertTrue(names.contains("Martin Eberhard@0"), names.toString());
		assertTrue(names.contains("Martin Eberhard@34"), names.toString());
	}

	@Test
	public void findsPersonNamesWithOpenNLP() {
		// The input is already split with spaces around punctuation.
		List<EntityTaggerOutput> names = new PersonNameTagger().getPersonNamesOpenNLP("Pierre Vinken , 61 years old , will join the board .");
		assertEquals("Pierre Vinken", names.get(0).tg.getToken());
		assertEquals(0, names.get(0).tg.getIndex().intValue());
	}

	@Test
	public void looksUpWordNet() {
		WordNetUtil wn = WordNetUtil.getInstance();
		assertTrue(wn.isInDictionary("mumbai"));
		assertFalse(wn.isInDictionary("qwzxv"));
		assertEquals("run", wn.getLemmaWordForm("running", POS.VERB));
		assertEquals("child", wn.getLemmaWordAnyForm("children"));
		// The result is lower-case even for a capitalised input, and an unknown word gives null.
		assertEquals("my", wn.getLemmaWordAnyForm("My"));
		assertNull(wn.getLemmaWordAnyForm("qwzxv"));
		IndexWordSet all = wn.getAllIndexWords("run");
		assertTrue(all.isValidPOS(POS.NOUN) && all.isValidPOS(POS.VERB));
		IndexWordSet tenses = wn.getVerbTenses("ran");
		assertTrue(tenses.isValidPOS(POS.VERB));
	}
}
