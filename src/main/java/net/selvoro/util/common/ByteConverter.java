/*
 * Converts primitives to big-endian byte arrays, most significant byte first; float and double go
 * through their raw bit patterns, and a String becomes one byte per character.
 */
package net.selvoro.util.common;

import java.io.UnsupportedEncodingException;

public class ByteConverter
{
    public static byte[] toByteArray(short value)
    {
        byte[] ba = new byte[2];
        // High byte first: 0x1234 gives {0x12, 0x34}.
        ba[0] = (byte) (value >> 8);
        ba[1] = (byte) value;
        return ba;
    }

    public static byte[] toByteArray(int value)
    {
        byte[] ba = new byte[4];
        ba[0] = (byte) (value >> 24);
        ba[1] = (byte) (value >> 16);
        ba[2] = (byte) (value >> 8);
        ba[3] = (byte) (value);
        return ba;
    }

    public static byte[] toByteArray(long value)
    {
        byte[] ba = new byte[8];
        ba[0] = (byte) (value >> 56);
        ba[1] = (byte) (value >> 48);
        ba[2] = (byte) (value >> 40);
        ba[3] = (byte) (value >> 32);
        ba[4] = (byte) (value >> 24);
        ba[5] = (byte) (value >> 16);
        ba[6] = (byte) (value >> 8);
        ba[7] = (byte) (value);
        return ba;
    }

    public static byte[] toByteArray(float value)
    {
        // Raw bits keep NaN payloads as they are; 1.0f is 0x3F800000, giving {0x3F, 0x80, 0x00,
        // 0x00}.
        return toByteArray(Float.floatToRawIntBits(value));
    }

    public static byte[] toByteArray(double value)
    {
        return toByteArray(Double.doubleToRawLongBits(value));
    }

    public static byte[] toByteArray(String input) throws UnsupportedEncodingException
    {
        byte[] ba = new byte[input.length()];
        for (int i = 0; i < input.length(); i++)
        {
            char ch = input.charAt(i);
            // Any character above 0xFF is rejected: 'é' (0xE9) becomes byte 0xE9, while '€'
            // (0x20AC) throws.
            byte leftByte = (byte) ((ch & 0xFF00) >> 8);
            if (leftByte != 0)
                throw new UnsupportedEncodingException("Only single-byte encodings allowed; found unsupported character (" + ch + ") at index " + i + ".");
            ba[i] = (byte) (ch & 0xFF);
        }
        return ba;
    }
}
