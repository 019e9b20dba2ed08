/*
 * Scores two strings by the cosine of their distinct word sets. getTokens splits on runs of
 * non-word characters and drops repeats. getStringSimilarity counts the shared words by
 * inclusion-exclusion and divides by the square roots of both set sizes. Matching is
 * case-sensitive, which is why main lowercases its samples.
 */
package net.selvoro.util.string.similarity;

import java.util.HashSet;
import java.util.Set;

public class SimilarityCheckerCosineByTokens implements SimilarityChecker {

    private static final String delim = "\\W+";

    public static void main(String[] args) {
        String str1 = "Other autoimmune hemolytic anemias or something else not classified elsewhere".toLowerCase();
        String str2 = "Autoimmune anemias".toLowerCase();

        SimilarityCheckerCosineByTokens scc = new SimilarityCheckerCosineByTokens();

        System.out.println(scc.getStringSimilarity(str1,str2));
    }

    private Set<String> getTokens(String input) {
        Set<String> tokens = new HashSet<String>();
        String[] tokenArr = input.split(delim);
        for(int i=0;i<tokenArr.length;i++) {
            tokens.add(tokenArr[i]);
        }
        return tokens;
    }

    @Override
    public double getStringSimilarity(String str1, String str2) {
        double cosineSimilarity = 0.0;

        // Blank or whitespace-only input returns 0.0 before any tokenizing.
        if(str1.trim().length()==0 || str2.trim().length() == 0)
                return cosineSimilarity;


        Set<String> str1Tokens = getTokens(str1);
        Set<String> str2Tokens = getTokens(str2);

        Set<String> allTokens = new HashSet<String>(str1Tokens.size()+str2Tokens.size());

        allTokens.addAll(str1Tokens);
        allTokens.addAll(str2Tokens);

        // In main the strings have 10 and 2 distinct words and share autoimmune and anemias,
        // giving 2/√20 ≈ 0.447.
        int commonTermCount = ((str1Tokens.size()+str2Tokens.size())-allTokens.size());
        cosineSimilarity =  commonTermCount/(Math.pow(str1Tokens.size(),0.5)*Math.pow(str2Tokens.size(),0.5));
        return Math.min(1.0, cosineSimilarity);
    }


}
