package net.selvoro.util.common;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.selvoro.core.MathLib;
import net.selvoro.security.CryptoUtil;
import net.selvoro.util.string.similarity.SimilarityCheckerArthaat;
import net.selvoro.util.string.similarity.SimilarityCheckerCosineByCharacters;
import net.selvoro.util.string.similarity.SimilarityCheckerCosineByTokens;

public class UtilitiesTest {

	static Set<String> set(String... s) {
		return new HashSet<>(Arrays.asList(s));
	}

	@Test
	public void matchesBooleanTextRules() throws Exception {
		BooleanTextRuleMatcher rule = new BooleanTextRuleMatcher("(Chest Pain || angina) && !fracture");
		assertTrue(rule.matchBooleanTextRule("Severe chest pain since morning"));
		assertFalse(rule.matchBooleanTextRule("Chest pain after a rib fracture"));
		assertTrue(rule.matchBooleanTextRule(set("angina")));
		assertFalse(rule.matchBooleanTextRule(set("chest")));

		BooleanTextRuleMatcher caseSensitive = new BooleanTextRuleMatcher("MS", true);
		assertTrue(caseSensitive.matchBooleanTextRule("History of MS."));
		assertFalse(caseSensitive.matchBooleanTextRule("give 5 ms"));
		assertTrue(new BooleanTextRuleMatcher("MS").matchBooleanTextRule("give 5 ms"));
		assertTrue(new BooleanTextRuleMatcher("angina || chest && fracture").matchBooleanTextRule("angina at rest"));

		assertThrows(MalformedExpressionException.class, () -> new BooleanTextRuleMatcher("(pain && ").matchBooleanTextRule(set("pain")));
		String sevenWords = "one two three four five six seven";
		assertThrows(MalformedExpressionException.class, () -> new BooleanTextRuleMatcher(sevenWords).matchBooleanTextRule(set(sevenWords)));
		assertTrue(new BooleanTextRuleMatcher("one two three four five six").matchBooleanTextRule("one two three four five six"));
	}

	@Test
	public void parsesBooleanExpressions() throws Exception {
		assertTrue(BooleanExpressionParser.parseExpression("true || (true && false) && false || ((true||false) && (!false || true))"));
		assertFalse(BooleanExpressionParser.parseExpression("(true && false) || !true"));
		assertThrows(MalformedExpressionException.class, () -> BooleanExpressionParser.parseExpression("true && false)"));
	}

	@Test
	public void encryptsAndDecrypts() {
		byte[] plain = "p\u00e4sswort".getBytes(StandardCharsets.ISO_8859_1);
		String key3des = "0123456789abcdef01234567";
		assertArrayEquals(plain, CryptoUtil.decrypt3DES(CryptoUtil.encrypt3DES(plain, key3des), key3des));
		assertArrayEquals(plain, CryptoUtil.decryptAES(CryptoUtil.encryptAES(plain, "secretkey"), "secretkey"));
		byte[] wrong = CryptoUtil.decryptAES(CryptoUtil.encryptAES(plain, "secretkey"), "otherkey!");
		assertFalse(wrong != null && Arrays.equals(plain, wrong));
		wrong = CryptoUtil.decrypt3DES(CryptoUtil.encrypt3DES(plain, key3des), "76543210fedcba9876543210");
		assertFalse(wrong != null && Arrays.equals(plain, wrong));
	}

	@Test
	public void tokenizes() {
		List<String> groups = new Tokenizer().getAllTokens("the chest pain", " ", 2).stream()
				.map(g -> g.getToken() + "@" + g.getIndex() + ":" + g.getSize()).collect(Collectors.toList());
		assertEquals(new HashSet<>(Arrays.asList("the@0:3", "chest@4:5", "pain@10:4", "the chest@0:9", "chest pain@4:10")), new HashSet<>(groups));
		assertEquals(set("a", "b", "a b", "b a"), new Tokenizer().getDistinctTokens("a b a", " ", 2));
	}

	@Test
	public void handlesTokensInText() {
		TextUtil tu = new TextUtil();
		assertEquals("three four", tu.getNTokensFromPrevText("one two three four", 2));
		assertEquals("one two", tu.getNTokensFromNextText("one two three four", 2));
		assertEquals(set("three", "two three"), tu.getUpToNTokensFromPrevText("one two three", 2));
		assertEquals(set("one", "one two"), tu.getUpToNTokensFromNextText("one two three", 2));
		assertEquals(set("three", "two", "two three"), tu.getUpToNTokensFromPrevTextWithSingleTokens("one two three", 2));
		assertEquals(set("one", "two", "one two"), tu.getUpToNTokensFromNextTextWithSingleTokens("one two three", 2));
		assertEquals("the bp", tu.trimTokens("is the bp is", set("is")));
		assertEquals("the bp of", tu.discardTokens("is the is bp of", set("is")));
		assertEquals("chest pain", tu.getTokensTransposed("pain chest"));
		assertEquals("chest pain", tu.getTokensTransposedOnPivot("pain in chest", set("in")));
		Map<String, Double> tf = tu.getTermFrequencyVector("a b a", false);
		assertEquals(2.0, tf.get("a"));
		assertEquals(1.0, tf.get("b"));
		assertEquals(2 / Math.sqrt(5), tu.getTermFrequencyVector("a b a", true).get("a"), 1e-12);

		List<TokenBoundary> boundaries = new ArrayList<>();
		TokenBoundary tb = new TokenBoundary();
		tb.startIndex = 5;
		tb.endIndex = 8;
		boundaries.add(tb);
		assertTrue(TextUtil.hasOverlap(boundaries, 8, 3));
		assertTrue(TextUtil.hasOverlap(boundaries, 0, 5));
		assertFalse(TextUtil.hasOverlap(boundaries, 9, 3));
		assertTrue(TextUtil.hasOverlap(boundaries, 2, 10));
	}

	@Test
	public void joinsAndTrimsStrings() {
		assertEquals("a,b", CommonUtil.stringArrayToString(new String[] { "a", "b" }, ","));
		assertEquals("a; b", CommonUtil.stringListToString(Arrays.asList("a", "b"), "; "));
		assertEquals("a, b", CommonUtil.trimCharacters(new char[] { ',', ' ' }, ", ,a, b,,"));
		assertEquals(",,a,", CommonUtil.trimCharacters(new char[] { ',' }, ",,,a,,,", 1, 2));
	}

	@Test
	public void hashes() throws Exception {
		assertEquals("3610a686", new HashUtil("CRC-32").getHash("hello"));
		assertEquals("062c0215", new HashUtil("ADLER-32").getHash("hello"));
		assertEquals("5d41402abc4b2a76b9719d911017c592", new HashUtil("MD5").getHash("hello"));
		assertEquals("2cf24dba5fb0a30e26e83b2ac5b9e29e1b161e5c1fa7425e73043362938b9824", new HashUtil("SHA-256").getHash("hello"));
		assertThrows(UnsupportedOperationException.class, () -> new HashUtil("MD5").getHashNumeric("hello".getBytes()));
	}

	@Test
	public void numericChecksums() throws Exception {
		assertEquals(907060870L, new HashUtil("CRC-32").getHashNumeric("hello".getBytes()).longValue());
		assertEquals(0x062c0215L, new HashUtil("ADLER-32").getHashNumeric("hello".getBytes()).longValue());
		java.util.zip.CRC32 crc = new java.util.zip.CRC32();
		crc.update("hello world".getBytes());
		assertEquals(crc.getValue(), new HashUtil("CRC-32").getHashNumeric("hello world".getBytes()).longValue());
	}

	@Test
	public void interpretsBytesInBothOrders() throws Exception {
		byte[] b = ByteConverter.toByteArray(0x01020304);
		assertEquals(0x01020304, ByteInterpreter.bytesToInt(b, 0, ByteInterpreter.BYTE_ORDER_BIG_ENDIAN));
		assertEquals(0x04030201, ByteInterpreter.bytesToInt(b, 0, ByteInterpreter.BYTE_ORDER_LITTLE_ENDIAN));
		assertEquals(-2L, ByteInterpreter.bytesToLong(ByteConverter.toByteArray(-2L), 0, 1));
		assertEquals(0xFFFEL, ByteInterpreter.bytesToUnsignedShort(ByteConverter.toByteArray((short) -2), 0, 1));
		assertEquals(1.5d, ByteInterpreter.bytesToDouble(ByteConverter.toByteArray(1.5d), 0, 1));
		assertEquals(1.5f, ByteInterpreter.bytesToFloat(ByteConverter.toByteArray(1.5f), 0, 1));
		assertEquals("01020304", ByteInterpreter.bytesToHexString(b, false));
		assertEquals("", ByteInterpreter.bytesToString(b, 0, 0));
		assertThrows(ByteInterpretationException.class, () -> ByteInterpreter.bytesToLong(b, 0, 1));
		assertThrows(ByteInterpretationException.class, () -> ByteInterpreter.bytesToInt(b, 0, 3));
	}

	@Test
	public void formatsDatesInTheDefaultZone() {
		TimeZone saved = TimeZone.getDefault();
		try {
			TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
			long t = 1625155200000L; // 2021-07-01T16:00:00Z
			assertEquals("Thu 01 Jul 2021 21:30:00", DateUtil.getDateAsString(t, false, true));
			assertEquals("Thu 01 Jul 2021 09:30:00 PM", DateUtil.getDateAsString(t, false, false));
			assertEquals("2021-07-01 21:30:00.000", DateUtil.getDateStringForDB(t, true));
			assertEquals("Thursday, July 01, 2021, 21:30:00.000 UTC+05:30", DateUtil.getDateAsStringLongFormat(t, false, true, true, true));
			assertEquals("2021-07-01T21:30:00.000 +05:30 [Asia/Kolkata]", DateUtil.getDateStringWithMilliseconds(t, true, true));
		} finally {
			TimeZone.setDefault(saved);
		}
	}

	@Test
	public void printsTheOffsetInForceAtTheInstant() {
		TimeZone saved = TimeZone.getDefault();
		try {
			TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
			long t = 1625155200000L; // 2021-07-01T16:00:00Z
			assertEquals("2021-07-01T12:00:00.000 -04:00 [America/New_York]", DateUtil.getDateStringWithMilliseconds(t, true, true));
			assertEquals("Thursday, July 01, 2021, 12:00:00 PM UTC-04:00", DateUtil.getDateAsStringLongFormat(t, false, false, false, true));
			GregorianCalendar kolkata = new GregorianCalendar(TimeZone.getTimeZone("Asia/Kolkata"));
			kolkata.setTimeInMillis(t);
			assertEquals("Thursday, July 01, 2021, 21:30:00.000 UTC+05:30", DateUtil.getDateAsStringLongFormat(kolkata, false, true, true, true));
		} finally {
			TimeZone.setDefault(saved);
		}
	}

	@Test
	public void readsAndWritesFiles(@TempDir Path dir) throws Exception {
		String text = dir.resolve("a.txt").toString();
		assertTrue(FileIO.writeTextFile(text, "One\nTwo\none\n", true));
		assertFalse(FileIO.writeTextFile(text, "x", false));
		assertEquals("One Two one", FileIO.readTextFile(text));
		assertEquals(Arrays.asList("One", "Two", "one"), FileIO.readTextFileAsList(text));
		assertEquals(new LinkedHashSet<>(Arrays.asList("one", "two")), FileIO.readTextFileAsSet(text));
		String bin = dir.resolve("b.bin").toString();
		byte[] data = { 0, 1, (byte) 0xFF };
		assertTrue(FileIO.writeBinaryFile(bin, data, true));
		assertArrayEquals(data, FileIO.readBinaryFile(bin));
		assertThrows(java.io.FileNotFoundException.class, () -> FileIO.readBinaryFile(dir.resolve("none").toString()));
		assertTrue(new File(bin).delete());
	}

	@Test
	public void replacesUnicodePunctuation() {
		assertEquals("\"Hi\" ... it's ok", new HTMLUtil().replaceCommonUnicodeCharactersWithASCIICharacters("\u201CHi\u201D \u2026 it\u2019s\u00A0 ok"));
	}

	@Test
	public void generatesRandomValues() {
		RandomUtil ru = new RandomUtil();
		for (int i = 0; i < 100; i++) {
			long r = ru.generatePseudoRandomNumber(10, 15);
			assertTrue(r >= 10 && r < 15, "" + r);
		}
		assertEquals(0, ru.generatePseudoRandomNumber(5, 5));
		String[] hex = ru.generatePseudoRandomHexadecimalStringsWithPrefix(3, "id-");
		assertEquals(3, hex.length);
		long first = Long.parseLong(hex[0].substring(3), 16);
		for (int i = 0; i < 3; i++) {
			assertTrue(hex[i].startsWith("id-"));
			assertEquals(first + i, Long.parseLong(hex[i].substring(3), 16));
		}
		assertEquals(2, RandomUtil.generatePseudoRandomHexadecimalStrings(2, new java.util.Random(1)).length);
	}

	@Test
	public void sortsAndSearches() {
		Map<String, Integer> m = new LinkedHashMap<>();
		m.put("a", 3);
		m.put("b", 1);
		m.put("c", 3);
		assertEquals(Arrays.asList("b", "a", "c"), new ArrayList<>(SortingAndSearching.sortStringMapByValuesInteger(m, true).keySet()));
		assertEquals(Arrays.asList("a", "c", "b"), new ArrayList<>(SortingAndSearching.sortStringMapByValuesInteger(m, false).keySet()));
		Map<Long, Double> d = new LinkedHashMap<>();
		d.put(1L, 0.5);
		d.put(2L, 0.1);
		assertEquals(Arrays.asList(2L, 1L), new ArrayList<>(SortingAndSearching.sortLongMapByValuesDouble(d, true).keySet()));
		int[] arr = { 30, 10, 20 };
		assertTrue(SortingAndSearching.binarySearchInIntegerArray(arr, false, 20));
		assertFalse(SortingAndSearching.binarySearchInLongArray(new long[] { 1, 2, 3 }, true, 4));
		assertTrue(SortingAndSearching.binarySearchInLongList(new ArrayList<>(Arrays.asList(3L, 1L)), false, 3L));
		assertEquals(2, SortingAndSearching.getInsertionIndexInSortedIntegerList(Arrays.asList(10, 20, 30), 25));
		assertEquals(0, SortingAndSearching.getInsertionIndexInSortedLongList(Arrays.asList(10L, 20L), 5L));
	}

	@Test
	public void measuresSimilarity() {
		assertEquals(0.9, new SimilarityCheckerArthaat().getStringSimilarity("abdomen pain", "abdominal pain"), 1e-9);
		assertEquals(0.9, new SimilarityCheckerCosineByCharacters().getStringSimilarity("abdomen pain", "abdominal pain"), 1e-9);
		assertEquals(2 / Math.sqrt(10 * 2), new SimilarityCheckerCosineByTokens().getStringSimilarity(
				"other autoimmune hemolytic anemias or something else not classified elsewhere", "autoimmune anemias"), 1e-9);
		assertEquals(0.0, new SimilarityCheckerCosineByTokens().getStringSimilarity(" ", "a"));
		assertEquals(0.0, new SimilarityCheckerArthaat().getStringSimilarity("", "a"));
		assertEquals(0.0, new SimilarityCheckerCosineByCharacters().getStringSimilarity("a", ""));
	}

	@Test
	public void computesStatistics() {
		double[] v = { 1, 3 };
		assertEquals(2.0, MathLib.computeMean(v));
		assertEquals(1.0, MathLib.computeVariance(v));
		assertEquals(1.0, MathLib.computeStandardDeviation(v));
		assertEquals(Math.sqrt(12.5), MathLib.computeQuadraticMean(new double[] { 3, 4 }), 1e-12);
		Map<String, Double> fv = new LinkedHashMap<>();
		fv.put("a", 3.0);
		fv.put("b", 4.0);
		assertEquals(5.0, MathLib.computeTFVectorLengthNorm(fv));
		assertEquals(0.6, MathLib.normalizeTermFrequencyVector(fv).get("a"), 1e-12);
		assertEquals(2.35, MathLib.round(2.346, 2));
	}

	@Test
	public void roundsLargeAndNegativeValues() {
		assertEquals(2500000.0, MathLib.round(2500000.0, 2));
		assertEquals(3.0E8, MathLib.round(300000000.0, 2));
		assertEquals(1234567.891, MathLib.round(1234567.891, 3));
		assertEquals(-2.35, MathLib.round(-2.346, 2));
	}
}
