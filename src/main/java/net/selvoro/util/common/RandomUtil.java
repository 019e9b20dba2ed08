/*
 * Draws pseudo-random longs, optionally folded into a range, and builds arrays of consecutive
 * lowercase hexadecimal strings from one random start. Instance methods use the shared
 * instanceRandom. The static twins do the same work with a Random the caller passes, so a seeded
 * Random repeats its output. Each string method draws one start value and counts up from it, so
 * neighbouring strings differ by exactly 1.
 */
package net.selvoro.util.common;

import java.math.BigInteger;
import java.util.Random;

public class RandomUtil {

	public final Random	instanceRandom;

	public RandomUtil() {
		this.instanceRandom = new Random();
	}

	public long generatePseudoRandomNumber() {
		long r = 0;
		r = this.instanceRandom.nextLong();
		return r;
	}

	public static long generatePseudoRandomNumber(Random random) {
		long r = 0;
		r = random.nextLong();
		return r;
	}

	/**
	 * Returns 0 when min >= max, unless both are -1. Otherwise a negative draw is negated, reduced
	 * modulo the range width and shifted by min: with min 10, max 20 and a draw of -37, 37 % 10 is
	 * 7, giving 17.
	 */
	public long generatePseudoRandomNumber(long min, long max) {
		long r = 0;
		if (min == -1 && max == -1) {
			// noop
		} else if (min >= max) {
			return r;
		}
		r = this.generatePseudoRandomNumber();
		if (r < 0) {
			r *= -1;
		}
		r = (r % (max - min)) + min;
		return r;
	}

	public static long generatePseudoRandomNumber(long min, long max, Random random) {
		long r = 0;
		if (min == -1 && max == -1) {
			// noop
		} else if (min >= max) {
			return r;
		}
		r = generatePseudoRandomNumber(random);
		if (r < 0) {
			r *= -1;
		}
		r = (r % (max - min)) + min;
		return r;
	}

	public String[] generatePseudoRandomHexadecimalStrings(int count) {
		// A negative count throws NegativeArraySizeException here, outside the try; a count of
		// zero gives an empty array.
		String[] hashstring = new String[count];
		// The bound is Long.MAX_VALUE - 1 - (count + 1), so start + count - 1 stays below
		// Long.MAX_VALUE. With start 254 and count 3 the strings are fe, ff and 100.
		BigInteger ubound = BigInteger.valueOf(Long.MAX_VALUE - 1);
		ubound = ubound.subtract(BigInteger.valueOf(count + 1));
		long r = this.generatePseudoRandomNumber(0, ubound.longValue());
		try {
			for (int i = 0; i < hashstring.length; i++) {
				BigInteger bint = BigInteger.valueOf(r + i);
				hashstring[i] = String.format("%x", bint);
			}
			return hashstring;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Each string is prefix followed by the hex value; a null prefix becomes the text "null".
	 */
	public String[] generatePseudoRandomHexadecimalStringsWithPrefix(int count, String prefix) {
		String[] hashstring = new String[count];
		BigInteger ubound = BigInteger.valueOf(Long.MAX_VALUE - 1);
		ubound = ubound.subtract(BigInteger.valueOf(count + 1));
		long r = this.generatePseudoRandomNumber(0, ubound.longValue());
		try {
			for (int i = 0; i < hashstring.length; i++) {
				BigInteger bint = BigInteger.valueOf(r + i);
				hashstring[i] = prefix + String.format("%x", bint);
			}
			return hashstring;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	public static String[] generatePseudoRandomHexadecimalStrings(int count, Random random) {
		String[] hashstring = new String[count];
		BigInteger ubound = BigInteger.valueOf(Long.MAX_VALUE - 1);
		ubound = ubound.subtract(BigInteger.valueOf(count + 1));
		long r = generatePseudoRandomNumber(0, ubound.longValue(), random);
		try {
			for (int i = 0; i < hashstring.length; i++) {
				BigInteger bint = BigInteger.valueOf(r + i);
				hashstring[i] = String.format("%x", bint);
			}
			return hashstring;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	public static String[] generatePseudoRandomHexadecimalStringsWithPrefix(int count,
			Random random, String prefix) {
		String[] hashstring = new String[count];
		BigInteger ubound = BigInteger.valueOf(Long.MAX_VALUE - 1);
		ubound = ubound.subtract(BigInteger.valueOf(count + 1));
		long r = generatePseudoRandomNumber(0, ubound.longValue(), random);
		try {
			for (int i = 0; i < hashstring.length; i++) {
				BigInteger bint = BigInteger.valueOf(r + i);
				hashstring[i] = prefix + String.format("%x", bint);
			}
			return hashstring;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

}
