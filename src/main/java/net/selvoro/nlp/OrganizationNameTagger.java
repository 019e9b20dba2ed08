/*
 * Finds company names in tokenized text by matching each token, lowercased, against a fixed set of
 * legal-form suffixes. It then walks backwards over the capitalized words just before the suffix.
 * The constructor fills the static suffix set, the descriptor set and the delimiter list once,
 * under a shared lock, so every instance uses the same data. Each match becomes an ORGANIZATION
 * entity spanning from the first name word to the end of the suffix.
 */
package net.selvoro.nlp;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.selvoro.nlp.ner.EntityTaggerOutput;
import net.selvoro.util.common.TextUtil;
import net.selvoro.util.common.TokenGroup;
import net.selvoro.util.common.Tokenizer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A lightweight named entity recognizer for company names.
 * <ol>
 *     <li>It searches for tokens that are known organization name suffixes (e.g. "inc", "ltd").</li>
 *     <li>Then it collects the consecutive capitalized tokens immediately before the suffix.</li>
 *     <li>The suffix together with those tokens is returned as an organization name.</li>
 * </ol>
 */
public class OrganizationNameTagger {
    private static final Logger logger = LogManager.getLogger(OrganizationNameTagger.class);
    private static Set<String> organizationNameNearbyDescriptors = null;
    /**
     * Matched against single lowercased tokens, so entries containing spaces, such as "pvt ltd",
     * match only if one token has exactly that text.
     */
    private static Set<String> organizationNameSuffixes = null;
    private static final Object objLock = new Object();

    private static final TextUtil tu = new TextUtil();

    /**
     * Up to this many tokens before the suffix are considered, which also caps how many name words
     * can be prepended.
     */
    private static final int MAX_TOKENS_IN_ORGANIZATION_NAME = 5;
    private static final double MAX_CONFIDENCE_SCORE = 0.85;
    private static final double PENALTY_FOR_NO_NEARBY_DESCRIPTOR_MATCH = 0.15;

    /**
     * Filled once by the constructor with the six delimiter strings in order; the driver tokenizes
     * with the first one.
     */
    protected static final List<String> allDelim = new ArrayList<>();
    protected static final String TOKEN_DELIM_1 = " <>\t\u00a0\u205f\u202f\u2008\r\n\u0012:;,\u201a\u201e\u02bb\u02bd\u201b\u201f\u275b\u275c\u275d\u275e-\".\u201c\u201d()[]{}`~|'\u2018\u2019_\u2012\u2013\u2014\\/?=!+#*^&%\u00a9\u00ae\u2122";
    protected static final String TOKEN_DELIM_2 = " <>\t\u00a0\u205f\u202f\u2008\r\n\u0012:;,\u201a\u201e\u02bb\u02bd\u201b\u201f\u275b\u275c\u275d\u275e-\".[]()?";
    protected static final String TOKEN_DELIM_3 = " <>\t\u00a0\u205f\u202f\u2008\r\n\u0012:;,\u201a\u201e\u02bb\u02bd\u201b\u201f\u275b\u275c\u275d\u275e`~'\".[]/";
    protected static final String TOKEN_DELIM_4 = " <>\t\u00a0\u205f\u202f\u2008\r\n\u0012:;,\u201a\u201e\u02bb\u02bd\u201b\u201f\u275b\u275c\u275d\u275e`~'\".[]/()";
    protected static final String TOKEN_DELIM_5 = " <>\t\u00a0\u205f\u202f\u2008\r\n\u0012:;,\u201e`~'\"[]/-!()";
    protected static final String TOKEN_DELIM_6 = " <>\t\u00a0\u205f\u202f\u2008\r\n\u0012:;,\u201e";

    public OrganizationNameTagger() {
        // The null and empty checks under one lock make every later construction reuse what the
        // first one built.
        synchronized (objLock) {
            if (organizationNameNearbyDescriptors == null) {
                organizationNameNearbyDescriptors = new LinkedHashSet<>();
                organizationNameNearbyDescriptors.add("company");
                organizationNameNearbyDescriptors.add("firm");
                organizationNameNearbyDescriptors.add("maker");
                organizationNameNearbyDescriptors.add("manufacturer");
                organizationNameNearbyDescriptors.add("producer");
                organizationNameNearbyDescriptors.add("startup");
            }

            if (organizationNameSuffixes == null) {
                organizationNameSuffixes = new LinkedHashSet<>();
                organizationNameSuffixes.add("ltd");
                organizationNameSuffixes.add("limited");
                organizationNameSuffixes.add("pvt ltd");
                organizationNameSuffixes.add("private limited");
                organizationNameSuffixes.add("plc");
                organizationNameSuffixes.add("pllc");
                organizationNameSuffixes.add("inc");
                organizationNameSuffixes.add("llc");
                organizationNameSuffixes.add("gmbh");
                organizationNameSuffixes.add("ag");
                organizationNameSuffixes.add("kg");
                organizationNameSuffixes.add("gmbh co kg");
                organizationNameSuffixes.add("kgaa");
                organizationNameSuffixes.add("sa");
                organizationNameSuffixes.add("sas");
                organizationNameSuffixes.add("sarl");
                organizationNameSuffixes.add("s\u00e0rl");
                organizationNameSuffixes.add("corp");
            }

            if (allDelim.isEmpty()) {
                allDelim.add(OrganizationNameTagger.TOKEN_DELIM_1);
                allDelim.add(OrganizationNameTagger.TOKEN_DELIM_2);
                allDelim.add(OrganizationNameTagger.TOKEN_DELIM_3);
                allDelim.add(OrganizationNameTagger.TOKEN_DELIM_4);
                allDelim.add(OrganizationNameTagger.TOKEN_DELIM_5);
                allDelim.add(OrganizationNameTagger.TOKEN_DELIM_6);
            }
        }
    }

    /**
     * Finds organization names in the input by locating known organization name suffixes and the capitalized
     * tokens that directly precede them.
     *
     * @param originalInput the input text
     * @param inputTokens the tokens of the input text
     * @return the organization names found
     */
    public List<EntityTaggerOutput> getOrganizationNames(String originalInput, List<TokenGroup> inputTokens) {
        List<EntityTaggerOutput> organizationNames = new ArrayList<>();

        Iterator<TokenGroup> iterTG = inputTokens.iterator();
        TokenGroup tg;
        while (iterTG.hasNext()) {
            tg = iterTG.next();

            // Lowercasing lets "Inc", "INC" and "inc" all match.
            if (organizationNameSuffixes.contains(tg.getToken().toLowerCase())) {
                String inputLeftOfTG = originalInput.substring(0, tg.getIndex());

                // Splitting on \W+ drops punctuation and also breaks words at non-ASCII letters,
                // hyphens and apostrophes. A leading separator yields an empty first part, which
                // the length check below skips instead of treating it as the end of the name.
                String[] prevTextParts = tu.getNTokensFromPrevText(inputLeftOfTG, MAX_TOKENS_IN_ORGANIZATION_NAME).split("\\W+");
                String token, lastQualifyingToken = "", organizationNameParts = tg.getToken();
                // Start of the earliest name word, each word searched before the one after it.
                int startIndex = tg.getIndex();
                // Walks from the word nearest the suffix outwards, and the first part not starting
                // with an uppercase letter (lowercase, digit, symbol) ends the name. Example: with
                // parts ARNA, Genomics, US before "Inc" at index 17, startIndex becomes 14, then
                // 5, then 0, giving "ARNA Genomics US Inc".
                for (int i=prevTextParts.length-1;i>=0;i--) {
                    token = prevTextParts[i];
                    if (token.length() > 0) {
                        if (Character.isUpperCase(token.charAt(0))) {
                            lastQualifyingToken = token;
                            // If the word cannot be found at or before startIndex - 1, the result
                            // is -1. That value stays -1 for every earlier word and drops the
                            // candidate at the check below.
                            startIndex = inputLeftOfTG.lastIndexOf(token, startIndex - 1);
                            organizationNameParts = token+" "+organizationNameParts;
                        } else {
                            break;
                        }
                    }
                }

                // With no capitalized word before the suffix, startIndex stays the suffix's own
                // index, so the suffix alone is emitted.
                if (startIndex != -1) {
                    // The size is measured in the source, from startIndex to the end of the
                    // suffix, so it counts the original separators; in the example 17 + 3 - 0 =
                    // 20. The text, by contrast, joins words with single spaces.
                    TokenGroup tgOrganizationName = new TokenGroup(organizationNameParts, startIndex, (tg.getIndex() + tg.getSize()) - startIndex);

                    EntityTaggerOutput eto = new EntityTaggerOutput();
                    eto.tg = tgOrganizationName;
                    eto.isDictionaryMatch = false;
                    eto.entityType = "ORGANIZATION";
                    // Every match gets the same fixed score and is flagged as not coming from a
                    // dictionary.
                    eto.confidenceScore = MAX_CONFIDENCE_SCORE;
                    organizationNames.add(eto);

                    System.out.println("---- "+tgOrganizationName.getToken());
                }
            }
        }

        // One entry per matching suffix token, in token order; an empty list if none matched.
        return(organizationNames);
    }

    // Driver
    public static void main(String[] args) {
        OrganizationNameTagger ont = new OrganizationNameTagger();

        String input = "ARNA Genomics US Inc, which develops tests for early stage cancer by detecting specific fragments of nucleic acids in plasma, announced today closing of the $3,5 million series A with a leading investor \u2014 Xploration Capital venture fund. Raised funding will be used for clinical validation of ARNA Breast \u2014 a first unique test for breast cancer.";

        try {
            List<TokenGroup> inputTGs = new Tokenizer().getAllTokens(input, allDelim.get(0), 6);

            ont.getOrganizationNames(input, inputTGs);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
