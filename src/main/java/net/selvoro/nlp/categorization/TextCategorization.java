/*
 * Tests a text against boolean keyword rules and reports, for each rule that fires, the category
 * mapped to that rule's id. Both maps come from the caller and share the same rule-id keys.
 * categorize tokenizes the lower-cased input once and checks every rule against those tokens.
 */
package net.selvoro.nlp.categorization;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.selvoro.util.common.BooleanTextRuleMatcher;
import net.selvoro.util.common.MalformedExpressionException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TextCategorization
{
    
    private static final Logger LOGGER = LogManager.getLogger(TextCategorization.class);
    
    private Map<Integer, Integer> textCategorizationKeywordIdCategoryId = new LinkedHashMap<>();
    private Map<Integer, BooleanTextRuleMatcher> textCategorizationKeywordIdRuleBTRM = new LinkedHashMap<>();
    
    /**
     * Keeps the caller's maps by reference, so later changes to them are seen by categorize.
     */
    public TextCategorization(Map<Integer, Integer> textCategorizationKeywordIdCategoryId, Map<Integer, BooleanTextRuleMatcher> textCategorizationKeywordIdRuleBTRM)
    {
        
        this.textCategorizationKeywordIdCategoryId = textCategorizationKeywordIdCategoryId;
        this.textCategorizationKeywordIdRuleBTRM = textCategorizationKeywordIdRuleBTRM;
        
    }
    
    public Set<TextCategorizationOutput> categorize(String input, Long inputId)
    {
        
        Set<TextCategorizationOutput> tagCloudOutputSet = new HashSet<>();
        
        try
        {
            
            LOGGER.debug("Running TagCloud category module...");
            // Tokens are computed once per call and shared by all rules. Lower-casing here means
            // rules are matched against lower-case text only.
            Set<String> articleTokens = BooleanTextRuleMatcher.getDistinctTokenCombinations(input.toLowerCase());
            Iterator<Map.Entry<Integer, BooleanTextRuleMatcher>> iterTagCloudRuleBTRM = textCategorizationKeywordIdRuleBTRM.entrySet().iterator();
            while (iterTagCloudRuleBTRM.hasNext())
            {
                Map.Entry<Integer, BooleanTextRuleMatcher> mapEntryBTRM = iterTagCloudRuleBTRM.next();
                Integer ruleId = mapEntryBTRM.getKey();
                BooleanTextRuleMatcher btrmRule = mapEntryBTRM.getValue();
                try
                {
                    if (btrmRule.matchBooleanTextRule(articleTokens))
                    {
                        // Map.get gives null when the category map has no entry for this rule id,
                        // and that null becomes the output's category.
                        Integer kwcatid = textCategorizationKeywordIdCategoryId.get(ruleId);
                        TextCategorizationOutput tcOutput = new TextCategorizationOutput();
                        tcOutput.setCategoryId(kwcatid);
                        tcOutput.setCategoryKeywordId(ruleId);
                        tcOutput.setInputId(inputId);
                        // Output equality ignores the keyword id. When two rules fire for the same
                        // category on one input, only the first output stays in the set.
                        tagCloudOutputSet.add(tcOutput);
                    }
                }
                catch (MalformedExpressionException meex)
                {
                    LOGGER.error("Error processing Rule: "+btrmRule.toString() + " {rule_id: "+ruleId+"}", meex);
                }
            }
            
            LOGGER.debug("Tag Cloud Output for the News Is:");
            
        }
        catch (Exception ex)
        {
            LOGGER.error("Failed to run tagcloud on input: id = " + inputId, ex);
        }
        
        return tagCloudOutputSet;
        
    }
    
}
