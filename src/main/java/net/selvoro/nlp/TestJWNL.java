/*
 * Manual check of WordNetUtil that prints whether "mumbai" has any WordNet entry, then the verb
 * lemma found for "running".
 */
package net.selvoro.nlp;

import net.didion.jwnl.data.POS;

public class TestJWNL {

    public static void main(String[] args) {

        WordNetUtil wnutil = WordNetUtil.getInstance();
        boolean isInDictionary = wnutil.isInDictionary("mumbai");
        System.out.println(isInDictionary);
        String lemma= wnutil.getLemmaWordForm("running",POS.VERB);
        System.out.println(lemma);
        
        
    }
    
    
    

}
