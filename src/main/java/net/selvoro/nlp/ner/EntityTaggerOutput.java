package net.selvoro.nlp.ner;

import net.selvoro.util.common.DateParts;
import net.selvoro.util.common.TokenGroup;

/**
 *
 * <p>
 * This class holds the result of an Entity recognized/tagged in an input text.
 * </p>
 *
 */
public class EntityTaggerOutput implements Comparable<EntityTaggerOutput>
{
    /**
     * TokenGroup related to Entity
     */
    public TokenGroup tg = null;

    /**
     * EntityKeyword represented by TokenGroup
     */
    public EntityKeyword ek = new EntityKeyword();

    /**
     * true if the ek was found as a dictionary match based on TokenGroup. False if it was found as a pattern match
     */
    public boolean isDictionaryMatch = false;

    /*
     * Initial date of entity extracted if entity is of type date.
     */
    public DateParts entityDateParts = null;
    
    public String entityType = "";

    /**
     * <p>
     * confidence score for Entity tagged.
     * </p>
     */

    public double confidenceScore = 0.98f;

    public TokenGroup tgNegation = null;
    

    /**
     * Set by ValueExtractor. Stays null, with possibleValueIndex at -1, when no value is found.
     */
    public String possibleValue = null;
    /**
     * Character offset in the input where possibleValue starts.
     */
    public int possibleValueIndex = -1;
    
    /**
     * <p>
     * Implemented to prioritize list by order of Entity occurrence in text.
     * </p>
     */
    @Override
    public int compareTo(EntityTaggerOutput o)
    {
        // Orders by start offset of tg, so tg must be set on every entity before sorting. Equal
        // starts compare as 0 and keep their relative order under Collections.sort.
        return this.tg.getIndex() - o.tg.getIndex();
    }
    
    @Override
    public String toString(){
    	return tg.getToken() + ", index: " + tg.getIndex();
    }
    
}
