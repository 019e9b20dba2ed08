/*
 * Common contract for scoring how alike two strings are.
 */
package net.selvoro.util.string.similarity;

public interface SimilarityChecker {
	public double getStringSimilarity(String str1, String str2);
}
