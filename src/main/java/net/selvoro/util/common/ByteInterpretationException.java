/*
 * Checked exception that carries only a message.
 */
package net.selvoro.util.common;

public class ByteInterpretationException extends Exception
{
    public ByteInterpretationException(String message)
    {
        super(message);
    }
}
