/*
 * Checked exception that carries only a caller-supplied message.
 */
package net.selvoro.util.common;

public class MalformedExpressionException extends Exception {

	public MalformedExpressionException(String message) {
		super(message);
	}

}
