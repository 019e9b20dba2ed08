/*
 * Checks that TextCategorization maps a matching rule to its category and returns the caller's
 * input id.
 */
package net.selvoro.nlp.categorization;

import static org.junit.jupiter.api.Assertions.*;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import net.selvoro.util.common.BooleanTextRuleMatcher;

public class TextCategorizationTest {

	@Test
	public void categorizesWithTheInputId() {
		Map<Integer, Integer> categories = new LinkedHashMap<>();
		// The key is the rule id and the value the category, so rule 1 gives category 10.
		categories.put(1, 10);
		categories.put(2, 20);
		Map<Integer, BooleanTextRuleMatcher> rules = new LinkedHashMap<>();
		rules.put(1, new BooleanTextRuleMatcher("fever && patient"));
		rules.put(2, new BooleanTextRuleMatcher("cough"));
		// "Patient" matches the rule word "patient", so rule matching ignores case. Only rule 1
		// holds, and the id 42 is copied into the output.
		Set<TextCategorizationOutput> out = new TextCategorization(categories, rules).categorize("Patient has fever", 42L);
		assertEquals(1, out.size());
		TextCategorizationOutput tco = out.iterator().next();
		assertEquals(10, tco.getCategoryId().intValue());
		assertEquals(1, tco.getCategoryKeywordId().intValue());
		assertEquals(42L, tco.getInputId().longValue());
	}
}
