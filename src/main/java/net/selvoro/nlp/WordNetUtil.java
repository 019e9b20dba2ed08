/*
 * Wraps a JWNL WordNet dictionary in a lazily created singleton and answers lemma and index-word
 * lookups for single terms. The private constructor initializes JWNL, gets the dictionary and
 * fills a shared static set of closed-class words, which every lookup method then reads. Each
 * lookup catches any exception, prints it with a timestamp to standard error and returns null or
 * false instead of throwing.
 */
package net.selvoro.nlp;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.GregorianCalendar;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.didion.jwnl.JWNL;
import net.didion.jwnl.data.IndexWord;
import net.didion.jwnl.data.IndexWordSet;
import net.didion.jwnl.data.POS;
import net.didion.jwnl.dictionary.Dictionary;
import net.didion.jwnl.dictionary.MorphologicalProcessor;

public class WordNetUtil {

    private static WordNetUtil wordnetUtil = null;
    private static Dictionary wordnetDictionary = null;
    private static IWLLoader iwlLoader = null;
    /**
     * Filled from the IWLLoader preposition, conjunction, pronoun, interjection and article lists.
     * A word found in more than one list is kept once.
     */
    private static final Set<String> nonWordNetWords = new LinkedHashSet<>();
    private static final Object singletonLock = new Object();

    private WordNetUtil() {

        try {

            // JWNL must be initialized before Dictionary.getInstance is called. The relative path
            // is resolved against the working directory, and the stream is closed once
            // initialization has read it.
            try (InputStream jwnlProperties = new FileInputStream("./jwnl-properties.xml")) {
                JWNL.initialize(jwnlProperties);
            }
            wordnetDictionary = Dictionary.getInstance();
            iwlLoader = IWLLoader.getInstance();
            nonWordNetWords.addAll(iwlLoader.getPrepositions());
            nonWordNetWords.addAll(iwlLoader.getConjunctions());
            nonWordNetWords.addAll(iwlLoader.getPronouns());
            nonWordNetWords.addAll(iwlLoader.getInterjections());
            nonWordNetWords.addAll(iwlLoader.getArticles());

        } catch (Exception ex) {
            System.err.println(new GregorianCalendar().toZonedDateTime() + " => " + ex.getMessage());
            ex.printStackTrace();
        }

    }

    public static WordNetUtil getInstance() {

        synchronized (singletonLock) {

            if (wordnetUtil == null) {
                wordnetUtil = new WordNetUtil();
            }

        }

        return wordnetUtil;

    }

    public String getLemmaWordForm(String strTerm, POS partOfSpeechForm) {

        String strLemma = null;

        try {
            
            // JWNL's lookup applies morphological processing, so an inflected form such as
            // "running" under VERB can resolve to its base entry. A miss leaves strLemma null.
            IndexWord iWord = wordnetDictionary.lookupIndexWord(partOfSpeechForm, strTerm);

            if (iWord != null) {
                strLemma = iWord.getLemma();
            }

        } catch (Exception ex) {
            System.err.println(new GregorianCalendar().toZonedDateTime() + " => " + ex.getMessage());
            ex.printStackTrace();
        }

        return strLemma;

    }

    public String getLemmaWordAnyForm(String strTerm) {

        String strLemma = null;
        List listAllPOS = null;
        // This runs outside the try, so a null term throws to the caller. The lower-cased copy is
        // only used for the closed-class fallback, while WordNet gets the term as given.
        String inputTermLCase = strTerm.toLowerCase();

        try {

            listAllPOS = POS.getAllPOS();

            // Parts of speech are tried in the order POS.getAllPOS returns them and the first hit
            // wins, so a term that is both noun and verb gets the lemma of whichever comes first.
            for (int i = 0; i < listAllPOS.size(); i++) {
                IndexWord iWord = wordnetDictionary.lookupIndexWord((POS) listAllPOS.get(i), strTerm);
                if (iWord != null) {
                    strLemma = iWord.getLemma();
                    break;
                }
            }

            // Fallback for words absent from WordNet: if the prepositions list holds "into", the
            // input "Into" returns "into".
            if (strLemma == null && nonWordNetWords.contains(inputTermLCase)) {
                strLemma = inputTermLCase;
            }

            return (strLemma);

        } catch (Exception ex) {
            System.err.println(new GregorianCalendar().toZonedDateTime() + " => " + ex.getMessage());
            ex.printStackTrace();
        }

        return (strLemma);

    }

    public boolean isInDictionary(String strTerm) {

        boolean foundInDictionary = false;

        try {

            // True only when the set exists and holds at least one index word under any part of
            // speech. A lookup error also gives false.
            IndexWordSet iWordSet = wordnetDictionary.lookupAllIndexWords(strTerm);
            if (iWordSet != null) {
                if (iWordSet.size() > 0) {
                    foundInDictionary = true;
                }
            }

        } catch (Exception ex) {
            System.err.println(new GregorianCalendar().toZonedDateTime() + " => " + ex.getMessage());
            ex.printStackTrace();
        }

        return foundInDictionary;

    }

    public IndexWord getDictionaryWordForm(String strTerm, POS partOfSpeechForm) {

        IndexWord iWord = null;

        try {
            iWord = wordnetDictionary.lookupIndexWord(partOfSpeechForm, strTerm);
        } catch (Exception ex) {
            System.err.println(new GregorianCalendar().toZonedDateTime() + " => " + ex.getMessage());
            ex.printStackTrace();
        }

        return iWord;

    }

    public IndexWordSet getAllIndexWords(String strTerm) {

        IndexWordSet iWordSet = null;

        try {
            iWordSet = wordnetDictionary.lookupAllIndexWords(strTerm);
        } catch (Exception ex) {
            System.err.println(new GregorianCalendar().toZonedDateTime() + " => " + ex.getMessage());
            ex.printStackTrace();
        }

        return iWordSet;

    }



    public IndexWordSet getVerbTenses(String strTerm)
    {
		IndexWordSet iWordSet = null;

		try
		{
			// Base forms are only printed. The returned set is looked up for the original term,
			// not for those base forms.
			MorphologicalProcessor mpro = wordnetDictionary.getMorphologicalProcessor();

			List<String> baseForms = mpro.lookupAllBaseForms(POS.VERB, strTerm);

			for (int i = 0; i < baseForms.size() ; i++)
			{
				String s = baseForms.get(i);
				System.out.println(s);
			}

			iWordSet = wordnetDictionary.lookupAllIndexWords(strTerm);

			
		}
		catch (Exception ex)
		{
			System.err.println(new GregorianCalendar().toZonedDateTime() + " => " + ex.getMessage());
			ex.printStackTrace();
		}

		return iWordSet;
		
    }
    
    public static void main(String[] args) {

        
    	String s = "my";
    	WordNetUtil wnu = WordNetUtil.getInstance();
    	IndexWordSet iws = wnu.getAllIndexWords(s);
    	IndexWord[] iwa = iws.getIndexWordArray();
    	for (int i = 0; i < iwa.length ; i++) {
    		IndexWord iw = iwa[i];
    		System.out.println("----Index Word: " + iw.toString());
    	}
    	
    	wnu.getVerbTenses(s);
    	
    	System.out.println("preposition: " + wnu.getLemmaWordAnyForm(s));
    	
    	
    	
    	
	}

}
