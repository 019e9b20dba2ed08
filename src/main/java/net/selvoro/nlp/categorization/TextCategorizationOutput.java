/*
 * Holds one categorization hit: the input id, the matched category and the rule id that produced
 * it.
 */
package net.selvoro.nlp.categorization;

import java.util.Objects;

public class TextCategorizationOutput {
	
	Long inputId = null;
	Integer categoryId =null;
	Integer categoryKeywordId = null;

	public Long getInputId() {
		return inputId;
	}

	public void setInputId(Long inputId) {
		this.inputId = inputId;
	}

	public Integer getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(Integer categoryId) {
		this.categoryId = categoryId;
	}
	
	public Integer getCategoryKeywordId() {
		return categoryKeywordId;
	}

	public void setCategoryKeywordId(Integer categoryKeywordId) {
		this.categoryKeywordId = categoryKeywordId;
	}

	/**
	 * Hashes inputId alone. Since equals also compares inputId, equal outputs always share a hash.
	 */
	@Override
	public int hashCode() {
		int hash = 3;
		hash = 23 * hash + Objects.hashCode(this.inputId);
		return hash;
	}

	/**
	 * Compares inputId and categoryId only. Because categoryKeywordId is left out, hits from
	 * different rules for the same category are equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final TextCategorizationOutput other = (TextCategorizationOutput) obj;
		if (!Objects.equals(this.inputId, other.inputId)) {
			return false;
		}
		if (!Objects.equals(this.categoryId, other.categoryId)) {
			return false;
		}
		return true;
	}
	
}
