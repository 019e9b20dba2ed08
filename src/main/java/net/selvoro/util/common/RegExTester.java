/*
 * Prints a sample sentence with signed, comma-grouped decimal numbers replaced by a placeholder.
 */
package net.selvoro.util.common;

public class RegExTester {

	public static void main(String[] args) {
		String input = "Number is -5,49,620.594242 - test";
		System.out.println(input.replaceAll("-?[0123456789,]+\\.?[0123456789]*", "{----}"));
	}

}
