/*
 * Carries one keyword definition for entity tagging: the keyword and its id, its entity and entity
 * type, an optional boolean rule, and flags for case sensitivity, modification and numeric value
 * extraction. The copy constructor duplicates every field. Equality and hashing rest on the
 * keyword id, with equality also checking the keyword text.
 */
package net.selvoro.nlp.ner;

import java.util.Objects;

import net.selvoro.util.common.BooleanTextRuleMatcher;

public class EntityKeyword {

    /**
     * Ids default to -1 rather than null, so a new instance can be hashed and compared before any
     * setter runs.
     */
    private Long keywordId = -1L;
    private String keyword = null;
    private Long entityTypeId = -1L;
    private String entityTypeName = null;
    private Long entityId = -1L;
    private String entityName = null;
    private BooleanTextRuleMatcher keywordRule = null;
    private boolean caseSensitive = false;
    private boolean isModification = false;
    private String keywordOriginal = null;
    private boolean attemptNumericValueExtraction= false;

    public EntityKeyword() {
    }

    /**
     * Copies every field from ek. The rule matcher is shared by reference, not duplicated, and a
     * null ek leaves all defaults in place.
     */
    public EntityKeyword(EntityKeyword ek) {

        if (ek != null) {
            this.caseSensitive = ek.isCaseSensitive();
            this.entityId = ek.getEntityId();
            this.entityName = ek.getEntityName();
            this.entityTypeId = ek.getEntityTypeId();
            this.entityTypeName = ek.getEntityTypeName();
            this.keyword = ek.getKeyword();
            this.keywordId = ek.getKeywordId();
            this.keywordRule = ek.getKeywordRule();
    		this.isModification = ek.isModification;
    		this.keywordOriginal = ek.keywordOriginal;
    		this.attemptNumericValueExtraction = ek.attemptNumericValueExtraction;
        }
    }

    public Long getKeywordId() {
        return keywordId;
    }

    public void setKeywordId(Long keywordId) {
        this.keywordId = keywordId;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public Long getEntityTypeId() {
        return entityTypeId;
    }

    public void setEntityTypeId(Long entityTypeId) {
        this.entityTypeId = entityTypeId;
    }

    public String getEntityTypeName() {
        return entityTypeName;
    }

    public void setEntityTypeName(String entityTypeName) {
        this.entityTypeName = entityTypeName;
    }

    public Long getEntityId() {
        return entityId;
    }

    public void setEntityId(Long entityId) {
        this.entityId = entityId;
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public BooleanTextRuleMatcher getKeywordRule() {
        return keywordRule;
    }

    public void setKeywordRule(BooleanTextRuleMatcher keywordRule) {
        this.keywordRule = keywordRule;
    }

    public boolean isCaseSensitive() {
        return caseSensitive;
    }

    public void setCaseSensitive(boolean caseSensitive) {
        this.caseSensitive = caseSensitive;
    }
    public boolean getIsModification() {
        return isModification;
    }

    public void setIsModification(boolean isModification) {
        this.isModification = isModification;
    }
    
    public String getKeywordOriginal() {
        return keywordOriginal;
    }

    public void setKeywordOriginal(String keywordOriginal) {
        this.keywordOriginal = keywordOriginal;
    }
    
    public boolean attemptNumericValueExtraction() {
		return attemptNumericValueExtraction;
	}

	public void setAttemptNumericValueExtraction(boolean attemptNumericValueExtraction) {
		this.attemptNumericValueExtraction = attemptNumericValueExtraction;
	}
	
    /**
     * Equal when the keyword ids match by numeric value and the keyword texts match, with two
     * nulls counting as a match. Other fields are ignored, and null or non-EntityKeyword objects
     * are never equal.
     */
    @Override
    public boolean equals(Object obj) {

        if (obj != null && obj instanceof EntityKeyword) {

            EntityKeyword ek = (EntityKeyword) obj;
            // longValue compares the numbers rather than the Long references, which can differ for
            // the same value outside the small cached range.
            if (ek.getKeywordId().longValue() == this.getKeywordId().longValue()) {
                if (Objects.equals(ek.keyword, this.keyword)) {
                    return (true);
                }
            }
        }

        return (false);

    }

    /**
     * Uses the low 32 bits of keywordId, so equal keywords hash alike. Ids 1 and 4294967297 also
     * hash to 1, as do keywords sharing an id but not their text; these collide without being
     * equal.
     */
    @Override
    public int hashCode() {

        return this.getKeywordId().intValue();

    }

}
