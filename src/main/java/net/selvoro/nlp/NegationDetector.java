package net.selvoro.nlp;

import java.util.Iterator;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.selvoro.nlp.ner.EntityTaggerOutput;
import net.selvoro.util.common.TextUtil;
import net.selvoro.util.common.TokenGroup;

/**
 * The Class NegationDetector looks for negation markers near a tagged entity in the input text.
 */
public class NegationDetector {

    /**
     * Anything but ASCII letters, digits, the apostrophe and the right single quote separates
     * tokens, so contractions such as "don't" stay whole.
     */
    private static final String STR_REGEX_FOR_NEGATION_DELIMITERS = "[^a-zA-Z0-9'\u2019]+";
    private static final TextUtil tu = new TextUtil(STR_REGEX_FOR_NEGATION_DELIMITERS);

    /**
     * Searches the text before the entity for a pre-negation marker and, if none is found, the text after
     * the entity for a post-negation marker.
     *
     * @param negationPreMarkers the negation markers to check in front of the NE
     * @param maxTokensToPre the max number of tokens beyond which to check for a negation marker
     * @return the matched negation marker with its position, or null if none was found
     */
    public static TokenGroup getNegationText(String input, EntityTaggerOutput eto, Set<String> negationPreMarkers, int maxTokensToPre,
                                             Set<String> negationPostMarkers, int maxTokensPost) {
        String negationText = null;
        TokenGroup tgNegation = null;
        int negationMarkerIndex = -1;

        String left = input.substring(0, eto.tg.getIndex());
        // Only the first matching pre-marker is used, and a pre-marker wins over any post-marker.
        Set<String> preTokens = tu.getUpToNTokensFromPrevText(left, maxTokensToPre);

        Iterator<String> iterPreTokens = preTokens.iterator();
        String preText;
        while (iterPreTokens.hasNext()) {
            preText = iterPreTokens.next();
            if (negationPreMarkers.contains(preText)) {
                String[] matchedParts = preText.split(STR_REGEX_FOR_NEGATION_DELIMITERS);
                // Locates the marker by its first word, at its last whole-word occurrence before
                // the entity, which is the one nearest to it.
                Matcher m = Pattern.compile("(?<![a-zA-Z0-9'\u2019])" + Pattern.quote(matchedParts[0]) + "(?![a-zA-Z0-9'\u2019])").matcher(left);
                while (m.find()) {
                    negationMarkerIndex = m.start();
                }
                negationText = preText;

                break;
            }
        }

        if (negationText == null) {
            // Skips one character after the entity as a separator: index 10 and size 5 give 16.
            // Past the input end, no post search is done.
            int startIndex = eto.tg.getIndex() + eto.tg.getSize() + 1;
            if (startIndex < input.length()) {
                String right = input.substring(startIndex);
                Set<String> postTokens = tu.getUpToNTokensFromNextText(right, maxTokensPost);

                Iterator<String> iterPostTokens = postTokens.iterator();
                String postText;
                while (iterPostTokens.hasNext()) {
                    postText = iterPostTokens.next();
                    if (negationPostMarkers.contains(postText)) {
                        String[] matchedParts = postText.split(STR_REGEX_FOR_NEGATION_DELIMITERS);
                        // Converts a position in right to one in input.
                        negationMarkerIndex = startIndex + right.indexOf(matchedParts[0]);
                        negationText = postText;

                        break;
                    }
                }
            }
        }

        if (negationText != null) {
            // The size is the marker text's length, not the span it covers in input.
            tgNegation = new TokenGroup(negationText, negationMarkerIndex, negationText.length());
        }

        return(tgNegation);
    }

}
