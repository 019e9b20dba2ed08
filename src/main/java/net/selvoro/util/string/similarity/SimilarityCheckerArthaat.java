/*
 * Scores two strings by the cosine of their distinct-character sets. getCharacters builds each
 * set, and getStringSimilarity divides the shared count by the square roots of both set sizes.
 * main prints one sample score. The synonym map and discard set are fields that start empty or
 * come from the two-argument constructor.
 */
package net.selvoro.util.string.similarity;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class SimilarityCheckerArthaat implements SimilarityChecker {

    private Map<String,Set<String>> synonyms = new LinkedHashMap<String,Set<String>>();
    private Set<String> tokensToDiscard = new LinkedHashSet<String>();

    public SimilarityCheckerArthaat() {
    }

    /**
     * Keeps the caller's map and set references in place of the empty defaults.
     */
    public SimilarityCheckerArthaat(Map<String,Set<String>> synonyms, Set<String> tokensToDiscard) {
        this.synonyms = synonyms;
        this.tokensToDiscard = tokensToDiscard;
    }

    public static void main(String[] args) {
        String str1 = "abdomen pain";
        String str2 = "abdominal pain";

        SimilarityCheckerArthaat scc = new SimilarityCheckerArthaat();

        System.out.println(scc.getStringSimilarity(str1,str2));
    }

    private Set<Character> getCharacters(String input) {
        Set<Character> characters = new HashSet<Character>();
        for(int i=0;i<input.length();i++) {
            characters.add(input.charAt(i));
        }
        return characters;
    }

    @Override
    public double getStringSimilarity(String str1, String str2) {
        double cosineSimilarity = 0.0;

        Set<Character> str1Tokens = getCharacters(str1);
        Set<Character> str2Tokens = getCharacters(str2);

        Set<Character> allCh = new HashSet<Character>(str1Tokens.size()+str2Tokens.size());

        allCh.addAll(str1Tokens);
        allCh.addAll(str2Tokens);

        // The shared count comes from |A|+|B|−|A∪B|. In main both strings have 10 distinct
        // characters (the space included), 9 of them shared, so the score is 9/(√10·√10) = 0.9.
        int commonTermCount = ((str1Tokens.size()+str2Tokens.size())-allCh.size());
        // Empty input scores 0.0, as in SimilarityCheckerCosineByTokens, instead of 0/0.
        if (str1Tokens.isEmpty() || str2Tokens.isEmpty())
            return cosineSimilarity;
        // Math.pow yields doubles, so the int count is divided in floating point.
        cosineSimilarity =  commonTermCount/(Math.pow(str1Tokens.size(),0.5)*Math.pow(str2Tokens.size(),0.5));
        return Math.min(1.0, cosineSimilarity);
    }


}
