/*
 * Checked exception that carries only a message to its caller.
 */
package net.selvoro.util.common;

public class UnsupportedFileSizeException extends Exception {
	public UnsupportedFileSizeException(String message){
		super(message);
	}
}
