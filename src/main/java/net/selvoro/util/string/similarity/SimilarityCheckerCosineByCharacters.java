/*
 * Scores two strings by the cosine of their distinct-character sets; case counts, and spaces and
 * punctuation count as characters. getCharacters builds each set, and getStringSimilarity finds
 * the overlap by inclusion-exclusion and divides it by the square roots of both set sizes. main
 * prints the score for one sample pair.
 */
package net.selvoro.util.string.similarity;

import java.util.HashSet;
import java.util.Set;

public class SimilarityCheckerCosineByCharacters implements SimilarityChecker {

    public static void main(String[] args) {
        String str1 = "abdomen pain";
        String str2 = "abdominal pain";

        SimilarityCheckerCosineByCharacters scc = new SimilarityCheckerCosineByCharacters();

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

        // For "abdomen pain" against "abdominal pain" this is 10 + 10 − 11 = 9 shared, so the
        // score is 9/10 = 0.9.
        int commonTermCount = ((str1Tokens.size()+str2Tokens.size())-allCh.size());
        // Empty input scores 0.0, as in SimilarityCheckerCosineByTokens, instead of 0/0.
        if (str1Tokens.isEmpty() || str2Tokens.isEmpty())
            return cosineSimilarity;
        cosineSimilarity =  commonTermCount/(Math.pow(str1Tokens.size(),0.5)*Math.pow(str2Tokens.size(),0.5));
        return Math.min(1.0, cosineSimilarity);
    }


}
