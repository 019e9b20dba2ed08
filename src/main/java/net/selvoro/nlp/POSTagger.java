/*
 * Wraps an OpenNLP maximum-entropy part-of-speech model, loaded once per instance from a fixed
 * relative path, and turns tagged words into noun phrases. Both tag overloads get their words
 * either by splitting raw text or from token texts. They run those words through a fresh
 * POSTaggerME and pass words and tags to the matching groupRelatedEntities overload. Grouping
 * starts at each noun or number and extends over following words whose tags are nouns, numbers or
 * enabled by the allow flags, storing every group in an insertion-ordered map. If the model failed
 * to load, or anything throws, tag returns null instead of a map.
 */
package net.selvoro.nlp;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.Map;

import net.selvoro.util.common.TokenGroup;

import opennlp.tools.postag.POSModel;
import opennlp.tools.postag.POSTaggerME;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class POSTagger {
    private static final Logger logger = LogManager.getLogger(POSTagger.class);

    /**
     * Stays null when loading fails, which makes both tag methods return null.
     */
    private POSModel model = null;

    /**
     * Timing marks shared by both tag methods on this instance; they only feed the trace log.
     */
    private long t1, t2;

    private static final String ERR_MSG_TAG_COUNT_MISMATCH = "Word count does not match tag count: ";

    /**
     * Default constructor
     */
    public POSTagger() {
        // FileInputStream resolves a relative path against the process's working directory, so the
        // model loads only when run from a directory containing models/opennlp.
        initialize("./models/opennlp/en-pos-maxent.bin");
    }

    /**
     * Looks for the input file to load the model from
     * @param modelFileName the path of the POS model file
     */
    private void initialize(String modelFileName) {
        // Try-with-resources closes the stream once the model is built. An IOException is reported
        // to stderr, as a stack trace and in the log, and leaves model null.
        try (InputStream modelInStream = new FileInputStream(modelFileName)) {
            model = new POSModel(modelInStream);
        } catch (IOException ex) {
            System.err.println(new GregorianCalendar().toZonedDateTime()+" => "+ex.getMessage());
            ex.printStackTrace();
            logger.error(ex.getMessage(), ex);
        }
    }

    /**
     * Given a String of text, it tokenizes, processes for POS tagging and then returns a Map<String, String> where
     * each entry is a POS tagged group of nouns from the input text.
     * @param text the input text
     */
    public Map<String, String> tag(String text, int maxGroupCount, boolean allowPrepositions, boolean allowConjunctions,
                                   boolean allowAdjectives, boolean allowDeterminers, boolean allowAdverbs) {
        Map<String, String> groupedEntities = null;

        try {
            if (model != null) {
                // POS Tagging code
                POSTaggerME taggerME = new POSTaggerME(model);

                // Convert the text into tokens
                t1 = System.nanoTime();
                // Words are runs of ASCII letters, digits and underscores, so punctuation is
                // dropped and decimals split: "Clonidine 0.2 mgs" becomes Clonidine, 0, 2, mgs. A
                // leading non-word character produces an empty first word, which is tagged too.
                String[] words = text.split("\\W+");
                t2 = System.nanoTime();

                // POS tagging
                String [] tags = taggerME.tag(words);
                t2 = System.nanoTime();
                // t2 is reassigned after tagging, so the logged time covers both the split and the
                // tagging.
                logger.trace("POS Tagging took "+((t2-t1)/1000000.0)+" ms.");

                // Display
                for (int i = 0; i < tags.length; i++) {
                    // Each tag:word pair is printed to stdout on one line, with no trailing
                    // newline.
                    String word = words[i].trim();
                    String tag = tags[i].trim();
                    System.out.print(tag + ":" + word + "  ");
                }

                // Group consecutive interesting entries
                groupedEntities = groupRelatedEntities(words, tags, maxGroupCount, allowPrepositions, allowConjunctions,
                                                       allowAdjectives, allowDeterminers, allowAdverbs);
            }
        } catch (Exception ex) {
            System.err.println(new GregorianCalendar().toZonedDateTime()+" => "+ex.getMessage());
            ex.printStackTrace();
            logger.error(ex.getMessage(), ex);
        }
        // Null when the model is missing, an exception occurred, or the word and tag counts
        // differ.
        return(groupedEntities);
    }

    /**
     * Given an array of tokens, it processes them for POS tagging and then returns a Map<TokenGroup, String> where
     * each entry is a POS tagged group of nouns from the input tokens.
     * @param tgWords the input tokens
     */
    public Map<TokenGroup, String> tag(TokenGroup[] tgWords, int maxGroupLength, boolean allowPrepositions, boolean allowConjunctions,
                                   boolean allowAdjectives, boolean allowDeterminers, boolean allowAdverbs) {
        Map<TokenGroup, String> groupedEntities = null;

        try {
            if (model != null) {
                // POS Tagging code
                POSTaggerME taggerME = new POSTaggerME(model);

                // Convert the text into tokens
                t1 = System.nanoTime();

                // Token texts are tagged as given, without re-splitting, so the tags line up
                // one-to-one with tgWords.
                String[] words = convertTokenGroupArrayToStringArray(tgWords);

                // POS tagging
                String [] tags = taggerME.tag(words);
                t2 = System.nanoTime();
                logger.trace("POS Tagging took "+((t2-t1)/1000000.0)+" ms.");

                // Group consecutive interesting entries
                groupedEntities = groupRelatedEntities(tgWords, tags, maxGroupLength, allowPrepositions, allowConjunctions,
                                                       allowAdjectives, allowDeterminers, allowAdverbs);
            }
        } catch (Exception ex) {
            System.err.println(new GregorianCalendar().toZonedDateTime()+" => "+ex.getMessage());
            ex.printStackTrace();
            logger.error(ex.getMessage(), ex);
        }
        return(groupedEntities);
    }

    public String[] convertTokenGroupArrayToStringArray(TokenGroup[] tgArr) {
        // Keeps order and length so that tags[i] from the tagger belongs to tgArr[i].
        String[] words = new String[tgArr.length];
        for (int i=0;i<words.length;i++) {
            words[i] = tgArr[i].getToken();
        }
        return(words);
    }

    /**
     * Takes input words and their POS tags and returns a grouped list of Nouns.
     *
     * @param words
     * @param tags
     * @param allowPrepositions
     * @param allowConjunctions
     * @param allowAdjectives
     */
    public Map<String, String> groupRelatedEntities(String[] words, String[] tags, int maxGroupLength,
                                                    boolean allowPrepositions, boolean allowConjunctions,
                                                    boolean allowAdjectives, boolean allowDeterminers, boolean allowAdverbs) {
        // Keys are the word or phrase text. A repeated noun or phrase keeps its first position in
        // the map while a later put replaces its tag value.
        Map<String, String> groupedEntities = new LinkedHashMap<>();

        // Mismatched counts return null rather than an empty map, so callers see both null and
        // empty results.
        if (words.length != tags.length) {
            System.err.println(new GregorianCalendar().toZonedDateTime() + " => " + ERR_MSG_TAG_COUNT_MISMATCH + words.length + ", " + tags.length);
            logger.error(ERR_MSG_TAG_COUNT_MISMATCH+words.length+", "+tags.length);
            return(null);
        }


        for (int i=0; i<words.length;i++) {
            String tag = tags[i];

            // j is the offset of the next candidate word from the group's first word and is reset
            // for each starting word.
            int j = 1;
            // Groups start only at NN, NNS, NNP, NNPS or CD. A CD word is never stored on its own,
            // only as the first word of a group of two or more.
            if (tag.startsWith("NN") || tag.equals("CD")) {
                String reconstructedNoun = words[i];

                if (tag.startsWith("NN")) {
                    // Put standalone nouns
                    groupedEntities.put(reconstructedNoun, tag);
                }

                int groupCount = 1;
                boolean allowGroupingOfNextToken;
                while ((i+j) < words.length) {
                    // groupCount is the number of words in the current group. A negative
                    // maxGroupLength means no cap. A value of 0 or 1 stops before any word is
                    // added, so only standalone nouns are stored, as in main with 0. With 3,
                    // "chest pressure pain" yields at most the three-word group.
                    if ((maxGroupLength > -1) && (groupCount >= maxGroupLength)) {
                        // We have reached the end of the allowed group
                        break;
                    }

                    allowGroupingOfNextToken = false;
                    if (tags[i+j].startsWith("NN") || tags[i+j].equals("CD")) {
                        // Allow grouping of Nouns and Cardinal numbers
                        allowGroupingOfNextToken = true;
                    } else {
                        // In the Penn Treebank tags this model emits, IN covers prepositions and
                        // subordinating conjunctions, CC coordinating conjunctions, JJ*
                        // adjectives, DT determiners and RB* adverbs.
                        if ((allowPrepositions) && tags[i+j].equals("IN")) {
                            allowGroupingOfNextToken = true;
                        }
                        if ((allowConjunctions) && tags[i+j].equals("CC")) {
                            allowGroupingOfNextToken = true;
                        }
                        if ((allowAdjectives) && tags[i+j].startsWith("JJ")) {
                            allowGroupingOfNextToken = true;
                        }
                        if ((allowDeterminers) && tags[i+j].equals("DT")) {
                            allowGroupingOfNextToken = true;
                        }
                        if ((allowAdverbs) && tags[i+j].startsWith("RB")) {
                            allowGroupingOfNextToken = true;
                        }
                    }

                    // Every prefix of two or more words is stored, and the outer loop then
                    // restarts at the next word, so groups overlap. Tagged NN NN NN, "chest
                    // pressure pain" yields chest, chest pressure, chest pressure pain, pressure,
                    // pressure pain and pain.
                    if (allowGroupingOfNextToken) {
                        reconstructedNoun = reconstructedNoun+' '+words[i+j];
                        j++;
                        groupCount++;
                        groupedEntities.put(reconstructedNoun, "Grouped NN");
                    } else {
                        break;
                    }
                }

            }
            // Tokens that don't start a noun or number group are skipped
        }

        return(groupedEntities);
    }

    /**
     * Takes input words and their POS tags and returns a grouped list of Nouns.
     *
     * @param words
     * @param tags
     * @param maxGroupLength
     * @param allowPrepositions
     * @param allowConjunctions
     * @param allowAdjectives
     */
    public Map<TokenGroup, String> groupRelatedEntities(TokenGroup[] words, String[] tags, int maxGroupLength,
                                                    boolean allowPrepositions, boolean allowConjunctions,
                                                    boolean allowAdjectives, boolean allowDeterminers, boolean allowAdverbs) {
        Map<TokenGroup, String> groupedEntities = new LinkedHashMap<>();

        if (words.length != tags.length) {
            System.err.println(new GregorianCalendar().toZonedDateTime() + " => " + ERR_MSG_TAG_COUNT_MISMATCH + words.length + ", " + tags.length);
            logger.error(ERR_MSG_TAG_COUNT_MISMATCH+words.length+", "+tags.length);
            return(null);
        }

        for (int i=0; i<words.length;i++) {
            String tag = tags[i];

            int j = 1;
            if (tag.startsWith("NN") || tag.equals("CD")) {
                if (tag.startsWith("NN")) {
                    // Put standalone nouns
                    TokenGroup reconstructedNoun = new TokenGroup(words[i].getToken(), words[i].getIndex(), words[i].getSize());
                    groupedEntities.put(reconstructedNoun, tag);
                }

                // Holds the last group built from this starting word, so each longer group extends
                // its text instead of starting again from words[i].
                TokenGroup prevTG = null;
                int groupCount = 1;
                boolean allowGroupingOfNextToken;
                while ((i+j) < words.length) {
                    if ((maxGroupLength > -1) && (groupCount >= maxGroupLength)) {
                        // We have reached the end of the allowed group
                        break;
                    }

                    allowGroupingOfNextToken = false;
                    if (tags[i+j].startsWith("NN") || tags[i+j].equals("CD")) {
                        // Allow grouping of Nouns and Cardinal numbers
                        allowGroupingOfNextToken = true;
                    } else {
                        if ((allowPrepositions) && tags[i+j].equals("IN")) {
                            allowGroupingOfNextToken = true;
                        }
                        if ((allowConjunctions) && tags[i+j].equals("CC")) {
                            allowGroupingOfNextToken = true;
                        }
                        if ((allowAdjectives) && tags[i+j].startsWith("JJ")) {
                            allowGroupingOfNextToken = true;
                        }
                        if ((allowDeterminers) && tags[i+j].equals("DT")) {
                            allowGroupingOfNextToken = true;
                        }
                        if ((allowAdverbs) && tags[i+j].startsWith("RB")) {
                            allowGroupingOfNextToken = true;
                        }
                    }

                    if (allowGroupingOfNextToken) {
                        TokenGroup reconstructedNoun = null;
                        if (prevTG != null) {
                            // The group keeps words[i]'s index as its start; only its text and
                            // size change as words are appended.
                            reconstructedNoun = new TokenGroup(prevTG.getToken(), words[i].getIndex(), words[i].getSize());
                        } else {
                            reconstructedNoun = new TokenGroup(words[i].getToken(), words[i].getIndex(), words[i].getSize());
                        }
                        String originalToken = reconstructedNoun.getToken();
                        reconstructedNoun.setToken(originalToken+' '+words[i+j]);
                        // Size is recomputed from the joined text, not from source positions.
                        // Index plus size therefore matches the source span only when the joined
                        // text equals it character for character.
                        reconstructedNoun.setSize(reconstructedNoun.getToken().length());

                        j++;
                        groupCount++;

                        groupedEntities.put(reconstructedNoun, "Grouped NN");
                        prevTG = reconstructedNoun;
                    } else {
                        break;
                    }
                }

            }
            // Tokens that don't start a noun or number group are skipped
        }

        return(groupedEntities);
    }

    /**
     * For testing only
     * @param args
     */

    public static void main(String[] args) {
        // A multi-line clinical note with abbreviations, doses and section labels, tagged with
        // every allow flag on.
        String input = "Pt is 87 yo woman, highschool teacher with past medical history that includes" +
                "\n   - status post cardiac catheterization in April 2019." +
                "\nShe presents today with palpitations and chest pressure." +
                "\nHPI : Sleeping trouble on present dosage of Clonidine. Severe Rash  on face and leg, slightly itchy  \n" +
                "Meds : Vyvanse 50 mgs po at breakfast daily, " +
                "\n            Clonidine 0.2 mgs -- 1 and 1 / 2 tabs po qhs " +
                "\nHEENT : Boggy inferior turbinates, No oropharyngeal lesion " +
                "\nLungs : clear " +
                "\nHeart : Regular rhythm " +
                "\nSkin :  Mild erythematous eruption to hairline " +
                "\n\nFollow-up as scheduled";

        POSTagger posTagger = new POSTagger();
        // maxGroupCount 0 stops every group before its second word, so only standalone nouns with
        // their NN* tags are printed, despite the allow flags.
        Map<String, String> results = posTagger.tag(input, 0, true, true, true, true, true);

        if(results != null) {
            for(Map.Entry<String, String> mapEntry : results.entrySet()) {
                System.out.println(mapEntry.getKey()+" ----- "+mapEntry.getValue());
            }
        }
    }
}
