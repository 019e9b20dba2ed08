/*
 * Runs EntityTagger.tagEntities on built dictionaries split into a case-insensitive map (ci) and a
 * case-sensitive map (cs). The tests check rule filtering, value slots, negation, dates,
 * non-dictionary names and organizations. They also check that the caller's maps are left
 * unchanged and that overlapping non-dictionary entities are dropped. find returns the first
 * output with a given token, or null.
 */
package net.selvoro.nlp.ner;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import net.selvoro.util.common.BooleanTextRuleMatcher;

public class EntityTaggerTest {

	private static final EntityTagger TAGGER = new EntityTagger();

	/**
	 * The entity id is set to the keyword id, so each keyword stands for its own entity, and all
	 * use entity type 1.
	 */
	static EntityKeyword keyword(long id, String keyword, String rule) {
		EntityKeyword ek = new EntityKeyword();
		ek.setKeywordId(id);
		ek.setKeyword(keyword);
		ek.setEntityId(id);
		ek.setEntityTypeId(1L);
		if (rule != null) {
			ek.setKeywordRule(new BooleanTextRuleMatcher(rule));
		}
		return ek;
	}

	static void put(Map<String, Set<EntityKeyword>> map, EntityKeyword ek) {
		// Groups keywords under their text, as the tagger's maps expect. A LinkedHashSet keeps the
		// insertion order.
		map.computeIfAbsent(ek.getKeyword(), k -> new LinkedHashSet<EntityKeyword>()).add(ek);
	}

	static EntityTaggerOutput find(List<EntityTaggerOutput> out, String token) {
		return out.stream().filter(e -> e.tg.getToken().equals(token)).findFirst().orElse(null);
	}

	static List<EntityTaggerOutput> tag(String input, boolean nonDictionary, Map<String, Set<EntityKeyword>> ci, Map<String, Set<EntityKeyword>> cs) {
		// Only the non-dictionary flag changes between tests. The other flags and type 1 stay
		// fixed, and an empty set is passed each time.
		return TAGGER.tagEntities(input, 1L, true, nonDictionary, true, true, ci, cs, new HashSet<String>());
	}

	@Test
	public void tagsEntitiesEndToEnd() {
		Map<String, Set<EntityKeyword>> ci = new HashMap<>();
		Map<String, Set<EntityKeyword>> cs = new HashMap<>();
		// "Patient" is in the text and "cancer" is not, so diabetes passes its rule. history,
		// which requires cancer, is dropped.
		put(ci, keyword(1, "diabetes", "patient && !cancer"));
		put(ci, keyword(2, "history", "cancer"));
		put(cs, keyword(3, "MS", null));
		put(ci, keyword(4, "bp {infant-placeholder#number}", null));
		put(ci, keyword(5, "fever", null));
		put(ci, keyword(6, "cough", null));
		List<EntityTaggerOutput> out = tag("Patient has diabetes and a history of MS. bp 120 today. Reports no fever, cough. "
				+ "Seen on 12/11/2017 by Pierre Vinken of Acme Widgets Inc.", true, ci, cs);

		assertEquals(1L, find(out, "diabetes").ek.getKeywordId().longValue());
		assertNull(find(out, "history"));
		assertEquals(3L, find(out, "MS").ek.getKeywordId().longValue());
		EntityTaggerOutput bp = find(out, "bp");
		assertEquals("120", bp.possibleValue);
		assertEquals(45, bp.possibleValueIndex);
		// A single "no" before "fever, cough" must apply to both entities, even across the comma.
		assertEquals("no", find(out, "fever").tgNegation.getToken());
		assertEquals("no", find(out, "cough").tgNegation.getToken());
		assertNull(find(out, "diabetes").tgNegation);
		EntityTaggerOutput date = find(out, "12/11/2017");
		assertEquals("DATE", date.entityType);
		// "12/11/2017" is read day first, giving DD 12 and MM 11.
		assertEquals(12, date.entityDateParts.getDD());
		assertEquals(11, date.entityDateParts.getMM());
		assertEquals(2017, date.entityDateParts.getYYYY());
		assertEquals(2017, date.entityDateParts.getDate().get(java.util.Calendar.YEAR));
		assertEquals("PERSON_NAME", find(out, "Pierre Vinken").entityType);
		assertEquals("ORGANIZATION", find(out, "Acme Widgets Inc").entityType);
	}

	@Test
	public void leavesTheCallersDictionaryUntouched() {
		Map<String, Set<EntityKeyword>> ci = new HashMap<>();
		Map<String, Set<EntityKeyword>> cs = new HashMap<>();
		put(ci, keyword(1, "ms", null));
		put(cs, keyword(2, "MS", null));
		// Tagging must not add keywords to the caller's maps, so ci still holds one "ms" entry
		// afterwards.
		tag("History of MS.", false, ci, cs);
		assertEquals(1, ci.get("ms").size());

		// The lower-case "ms" in the text cannot match "MS" in cs, so only keyword 1 from ci is
		// returned.
		List<EntityTaggerOutput> out = tag("give 5 ms of delay", false, ci, cs);
		assertEquals(1, out.size(), out.toString());
		assertEquals(1L, out.get(0).ek.getKeywordId().longValue());

		EntityKeyword withoutText = keyword(1, null, null);
		// Two keywords with the same id but different text are not equal.
		assertNotEquals(keyword(1, "ms", null), withoutText);
	}

	@Test
	public void placeholderKeywords() {
		Map<String, Set<EntityKeyword>> ci = new HashMap<>();
		put(ci, keyword(1, "fever", null));
		put(ci, keyword(2, "{infant-placeholder#number} kg", null));
		List<EntityTaggerOutput> out = tag("Fever since Monday.", false, ci, new HashMap<>());
		// "Fever" must be reported once. The kg keyword with its number slot must not match it as
		// well.
		assertEquals(1, out.stream().filter(e -> e.tg.getToken().equals("Fever")).count(), out.toString());

		out = tag("weight 70 kg today", false, ci, new HashMap<>());
		EntityTaggerOutput kg = find(out, "kg");
		assertNotNull(kg, out.toString());
		// "weight 70 kg today": "70" starts at 7 and "kg" at 10. The entity is the keyword text
		// and the number is stored as its value.
		assertEquals(10, kg.tg.getIndex().intValue());
		assertEquals("70", kg.possibleValue);
		assertEquals(7, kg.possibleValueIndex);
	}

	@Test
	public void tagsADecimalPlaceholderValueOnce() {
		Map<String, Set<EntityKeyword>> ci = new HashMap<>();
		put(ci, keyword(1, "temperature {infant-placeholder#number}", null));
		// "38.5" is taken whole as a single value. "fever" is not in this dictionary, so one
		// output is expected.
		List<EntityTaggerOutput> out = tag("He has no fever. Temperature 38.5 today; pulse 92.", false, ci, new HashMap<>());
		assertEquals(1, out.size(), out.toString());
		assertEquals("Temperature", out.get(0).tg.getToken());
		assertEquals("38.5", out.get(0).possibleValue);
	}

	@Test
	public void skipsNonDictionaryEntityOverADictionaryMatch() {
		Map<String, Set<EntityKeyword>> ci = new HashMap<>();
		put(ci, keyword(1, "smith", null));
		// "Smith" is found from the dictionary, so a person name over the same span must not be
		// added.
		List<EntityTaggerOutput> out = tag("Mr . John Smith met the board .", true, ci, new HashMap<>());
		assertNotNull(find(out, "Smith"));
		assertTrue(out.stream().noneMatch(e -> e.entityType.equals("PERSON_NAME")), out.toString());
	}

	@Test
	public void matchesTheTokenizedNegationMarkers() {
		Map<String, Set<EntityKeyword>> ci = new HashMap<>();
		put(ci, keyword(1, "fever", null));
		put(ci, keyword(2, "cough", null));
		// "w/o" and "does not" must count as negation once the input is split into tokens.
		assertNotNull(find(tag("fever w/o cough", false, ci, new HashMap<>()), "cough").tgNegation);
		assertNotNull(find(tag("patient does not complain of cough", false, ci, new HashMap<>()), "cough").tgNegation);
	}
}
