/*
 * Start and end positions that TextUtil.hasOverlap tests spans against, both -1 unless set.
 */
package net.selvoro.util.common;

public class TokenBoundary {

	public int startIndex = -1;
	public int endIndex = -1;
}
