/*
 * Checks the NER helpers one at a time: organization names, negation search, overlap removal,
 * proximity rules and value merging. eto builds the entity outputs these helpers take, with the
 * size equal to the token length. Most helpers edit the passed list in place, so the tests read
 * the same list back.
 */
package net.selvoro.nlp.ner;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import net.selvoro.nlp.NegationDetector;
import net.selvoro.nlp.OrganizationNameTagger;
import net.selvoro.util.common.TokenGroup;
import net.selvoro.util.common.Tokenizer;

public class NerComponentsTest {

	/**
	 * eto writes through eto.ek straight after construction, so a new EntityTaggerOutput must
	 * already have a keyword object.
	 */
	static EntityTaggerOutput eto(String token, int index, long typeId) {
		EntityTaggerOutput eto = new EntityTaggerOutput();
		eto.tg = new TokenGroup(token, index, token.length());
		eto.ek.setEntityTypeId(typeId);
		eto.ek.setKeyword(token);
		return eto;
	}

	static List<String> tokens(List<EntityTaggerOutput> list) {
		return list.stream().map(e -> e.tg.getToken()).collect(Collectors.toList());
	}

	@Test
	public void findsOrganizationNames() {
		String input = "ARNA Genomics US Inc, which develops tests, met Xploration Capital.";
		// Tokens are split on space, comma and period, with 6 passed as the last argument.
		List<TokenGroup> tgs = new Tokenizer().getAllTokens(input, " ,.", 6);
		List<EntityTaggerOutput> orgs = new OrganizationNameTagger().getOrganizationNames(input, tgs);
		assertEquals(1, orgs.size());
		// Only the first company is expected, spanning offsets 0 to 20. "Xploration Capital" is
		// not reported.
		assertEquals("ARNA Genomics US Inc", orgs.get(0).tg.getToken());
		assertEquals(0, orgs.get(0).tg.getIndex().intValue());
		assertEquals(20, orgs.get(0).tg.getSize().intValue());
	}

	@Test
	public void detectsNegationBeforeAndAfter() {
		// "no known" is a two-word pre-negation marker. It must be returned whole, not as just
		// "no".
		Set<String> pre = new LinkedHashSet<>(Arrays.asList("no", "without", "no known"));
		Set<String> post = new LinkedHashSet<>(Arrays.asList("ruled out"));
		String input = "fever without cough. pneumonia ruled out. rash present.";
		// The pre marker "without" at 6 is found for "cough" at 14. For "pneumonia" at 21, the
		// post marker "ruled out" at 31 is found.
		TokenGroup neg = NegationDetector.getNegationText(input, eto("cough", 14, 1), pre, 6, post, 6);
		assertEquals("without", neg.getToken());
		assertEquals(6, neg.getIndex().intValue());
		neg = NegationDetector.getNegationText(input, eto("pneumonia", 21, 1), pre, 6, post, 6);
		assertEquals("ruled out", neg.getToken());
		assertEquals(31, neg.getIndex().intValue());
		// When no marker is found, the result is null and not an empty token.
		assertNull(NegationDetector.getNegationText(input, eto("rash", 42, 1), pre, 1, post, 6));
		neg = NegationDetector.getNegationText("no known allergy", eto("allergy", 9, 1), pre, 6, post, 6);
		assertEquals("no known", neg.getToken());
		assertEquals(0, neg.getIndex().intValue());
	}

	@Test
	public void resolvesOverlaps() {
		List<EntityTaggerOutput> list = new ArrayList<>(Arrays.asList(
				eto("chest pain", 0, 1), eto("chest", 0, 1), eto("pain", 6, 1), eto("fever", 15, 1)));
		// The list is changed in place. "chest pain" is kept, the "chest" and "pain" inside it are
		// dropped, and "fever" is left untouched.
		OverlapResolver.resolveOverlaps("chest pain and fever", list);
		assertEquals(Arrays.asList("chest pain", "fever"), tokens(list));

		EntityTaggerOutput modified = eto("bp 120", 0, 1);
		// The entity marked as a modification gives way: "bp 120" is removed and the overlapping
		// "120 mg" is kept.
		modified.ek.setIsModification(true);
		list = new ArrayList<>(Arrays.asList(modified, eto("120 mg", 3, 1)));
		OverlapResolver.resolveOverlaps("bp 120 mg", list);
		assertEquals(Arrays.asList("120 mg"), tokens(list));
	}

	@Test
	public void validatesProximityRules() {
		// pre says type 2 may follow type 1. allowed lists the words that may sit between the two
		// entities.
		Map<Long, Set<Long>> pre = new HashMap<>();
		pre.put(2L, new HashSet<>(Arrays.asList(1L)));
		Map<Long, Set<Long>> post = new HashMap<>();
		Set<String> allowed = new HashSet<>(Arrays.asList("of"));

		List<EntityTaggerOutput> list = new ArrayList<>(Arrays.asList(eto("5", 0, 1), eto("mg", 2, 2)));
		EntityProximityRuleValidator.validateRules("5 mg", list, pre, post, allowed);
		assertEquals(Arrays.asList("5", "mg"), tokens(list));

		// A type 2 entity after type 3 breaks the rule, so "mg" is removed.
		list = new ArrayList<>(Arrays.asList(eto("fever", 0, 3), eto("mg", 6, 2)));
		EntityProximityRuleValidator.validateRules("fever mg", list, pre, post, allowed);
		assertEquals(Arrays.asList("fever"), tokens(list));

		// The words "units as" between the entities are not in allowed, so "mg" is removed.
		list = new ArrayList<>(Arrays.asList(eto("5", 0, 1), eto("mg", 11, 2)));
		EntityProximityRuleValidator.validateRules("5 units as mg", list, pre, post, allowed);
		assertEquals(Arrays.asList("5"), tokens(list));

		// An entry with no keyword object is left in the list and does not cause an error.
		EntityTaggerOutput withoutKeyword = eto("mg", 0, 2);
		withoutKeyword.ek = null;
		list = new ArrayList<>(Arrays.asList(withoutKeyword));
		EntityProximityRuleValidator.validateRules("mg", list, pre, post, allowed);
		assertEquals(1, list.size());
	}

	@Test
	public void mergesValues() {
		ValueExtractor ve = new ValueExtractor();
		Set<Long> types = new HashSet<>(Arrays.asList(99L));
		// Type 99 entities take values. The brackets are not part of the value, so "158/88" starts
		// at 16.
		List<EntityTaggerOutput> list = ve.mergeValuesAndModifyEntities("Blood Pressure [158/88]",
				new ArrayList<>(Arrays.asList(eto("Blood Pressure", 0, 99))), new HashSet<>(), new HashSet<>(), types);
		assertEquals("158/88", list.get(0).possibleValue);
		assertEquals(16, list.get(0).possibleValueIndex);

		// A value before the entity is taken when the words in between, here "is", are in the
		// first set. The index then points to offset 0.
		list = ve.mergeValuesAndModifyEntities("72 is pulse", new ArrayList<>(Arrays.asList(eto("pulse", 6, 99))),
				new HashSet<>(Arrays.asList("is")), new HashSet<>(), types);
		assertEquals("72", list.get(0).possibleValue);
		assertEquals(0, list.get(0).possibleValueIndex);
	}
}
