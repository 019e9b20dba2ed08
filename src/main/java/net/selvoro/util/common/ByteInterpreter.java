package net.selvoro.util.common;

/**
    * <p><strong>INTRO</strong></p>
    *
    * <p>This class is for use in interpreting byte[] arrays or obtaining them from a data source, where a stream of
    * bytes data can be considered as in a one-dimensional array of bytes. This kind of byte[] array would be
    * encountered when a data stream is encountered, for example:</p>
    *
    * <pre>
    *     java.io.DataInputStream dis;
    *     dis.read(byte[] b);
    * </pre>
    *
    * <p><strong>BYTE ORDER</strong></p>
    *
    * <p>This class provides methods to interpret integer (short, int, long) and floating point types (float, double)
    *  according to the <i>aByteOrder</i> parameter provided in each function. This indicates the manner in which the
    *  bytes should be interpreted. When dealing with a one-dimensional array of bytes, 0th byte would correspond to
    *  the 0th index (0-offset based index) of the array.</p>
    *
    * <p><strong>BYTE STREAM</strong></p>
    *
    * <p>A byte stream is considered basically as a one-dimensional array of bytes. This kind of byte stream would be
    * encountered when some network data sources is opened, for example:</p>
    *
    * <pre>
    *     java.io.DataInputStream dis;
    *     dis.read(byte[] b, ...);
    * </pre>
    *
    * <p>The <i>aByteOrder</i> parameter in each method can be either 1 for Big Endian byte order or 2 for Little
    * Endian byte order. All methods starting with bytes...To...() obtain stream of bits from byte array or byte
    * stream.</p>
    *
    * <p><strong>DEFINITIONS (to avoid ambiguity)</strong></p>
    *
    * <ul style="list-style-type: none ">
    *     <li>bit - a single bit (refers to a 1 or 0 value, a unique bit position)</li>
    *     <li>bit group - one of a set of string-wise the MSBit to the beginning of the LSBit (most significant byte to least
    * significant byte) (highest order bit group ... lowest order bit group)</li>
    *     <li>nibble - 1/2 of a byte, i.e. 1/2 byte group (4 bits)</li>
    *     <li>byte - 1 groups of 8 bits</li>
    *     <li>short - 2 consecutive bytes (16 bits)</li>
    *     <li>int/integer - 4 consecutive bytes or 32 bits</li>
    *     <li>long - 8 consecutive bytes or 64 bits</li>
    *     <li>char - for signed, 8 bit number (for ANSI, 1 byte) or for Unicode, 16 bit character</li>
    *     <li>most significant bit (MSBit or MSB orSMB) - leftmost bit in a group</li>
    *     <li>least significant bit (LSBit or LSB) - rightmost bit in a group</li>
    *     <li>most significant byte (MSByte or MSB or SMB) - leftmost byte in a consecutive collection (most
    * significant position)</li>
    *     <li>least significant byte (LSByte or LSB) - rightmost byte in a consecutive collection (leastmost signicant
    * position)</li>
    * </ul>
    *
    * <p>Unsigned Identifier: U, unsigned thus the value can be Interpreted as the value in all bits from left-to-right
    * (0 to infinity) without considering a separate bit for sign like the most significant bit (MSB) is the sign bit
    * with 1 bit indicating negative (the way Java handles signed numbers)</p>
    *
    */

public class ByteInterpreter {

    /**
     * Every bounds check and every byte-order check below uses these two messages, so all reads
     * fail with the same texts.
     */
    public static final String MESSAGE_ILLEGAL_OFFSET = "Illegal Offset!";
    public static final String MESSAGE_UNRECOGNIZED_BYTE_ORDER = "Unrecognized Byte Order!";

    /**
     * These are the only two values accepted as aByteOrder. Every multi-byte reader throws for any
     * other int, including 0.
     */
    public static final int BYTE_ORDER_BIG_ENDIAN = 1;
    public static final int BYTE_ORDER_LITTLE_ENDIAN = 2;

    /**
     * Prints without a newline and without leading zeros. A negative int prints all 32 bits in
     * two's complement, so -1 gives 32 ones.
     */
    public static void showBits(int aInt) {
        System.out.print(Integer.toBinaryString(aInt));
    }


    /**
     * This interprets the byte as an unsigned char. Therefore, values as negative 1 byte (signed) values will be
     * interpreted by this class as positive (the unsigned value).
     * @param aByte
     * @return
     */
    public static int byteToUnsignedChar(byte aByte) {
        // bits order BT7 BT6 BT5 BT4 BT3 BT2 BT1 BT0
        int valueShort = aByte & 0xFF;
        // The mask removes the sign extension added when the byte is promoted to int. (byte) 0xFE
        // is -2 as a byte but 254 here, and the result is always 0 to 255.
        return (valueShort);
    }


    /**
     * This interprets the a byte in an array as an unsigned char. Therefore, values as negative 1 byte (signed) values will be
     * interpreted by this class as positive (the unsigned value).
     * @return
     */
    public static int byteToUnsignedChar(byte [] aByteArray, int offset) throws ByteInterpretationException {
        // Only the upper bound is checked: offset must leave one byte, so offset == length throws.
        // Each reader uses the same length < offset + n guard, with n the number of bytes it
        // reads.
        if (aByteArray.length < offset + 1) throw new ByteInterpretationException(MESSAGE_ILLEGAL_OFFSET);

        int valueShort = 0;
        // bits order BT7 BT6 BT5 BT4 BT3 BT2 BT1 BT0
        valueShort = (aByteArray[0 + offset] & 0xFF);
        return (valueShort);
    }


    /**
     * This will return number between -32768 and 32767 when provided with two bytes (signed, big endian number). If
     * two bytes are provided in little endian order, the byte order will effectively be reversed byte1 - byte0 and the
     * result will be interpreted as signed from there.
     * @param aByteArray
     * @param offset The byte and subsequent byte to offset+1 will be interpreted
     * @param aByteOrder The byte order specified in the constants BYTE_ORDER_BIG_ENDIAN or BYTE_ORDER_LITTLE_ENDIAN
     * @return
     */
    public static short bytesToShort(byte [] aByteArray, int offset, int aByteOrder) throws ByteInterpretationException {
        // A 3-byte array with offset 2 fails since 3 < 4. Offset 1 passes and reads indexes 1 and
        // 2.
        if (aByteArray.length < offset + 2) throw new ByteInterpretationException(MESSAGE_ILLEGAL_OFFSET);

        short valueShort = 0;
        // Each byte is masked before shifting so a negative byte cannot spread ones over the upper
        // bits. The (short) cast then makes bit 15 the sign: bytes FF FE give -2 in big endian,
        // and 0xFEFF, i.e. -257, in little endian.
        if (aByteOrder == BYTE_ORDER_BIG_ENDIAN) {
            // bits order BT15-BT08 BT07-BT00
            valueShort = (short) (((aByteArray[0 + offset] & 0xFF) << 8) | (aByteArray[1 + offset] & 0xFF));
        } else if (aByteOrder == BYTE_ORDER_LITTLE_ENDIAN) {
            // bits order BT07-BT00 BT15-BT08
            valueShort = (short) (((aByteArray[1 + offset] & 0xFF) << 8) | (aByteArray[0 + offset] & 0xFF));
        } else {
            throw new ByteInterpretationException(MESSAGE_UNRECOGNIZED_BYTE_ORDER);
        }
        return (valueShort);
    }


    /**
     * This will return number between 0-65535 when provided with two bytes (unsigned, big endian number). If
     * two bytes are provided in little endian order, the byte order will effectively be reversed byte1 - byte0 and the
     * result will be interpreted from there.
     * @param aByteArray
     * @param offset The byte and subsequent byte to offset+1 will be interpreted
     * @param aByteOrder The byte order specified in the constants BYTE_ORDER_BIG_ENDIAN or BYTE_ORDER_LITTLE_ENDIAN
     * @return
     */
    public static int bytesToUnsignedShort(byte [] aByteArray, int offset, int aByteOrder) throws ByteInterpretationException {
        if (aByteArray.length < offset + 2) throw new ByteInterpretationException(MESSAGE_ILLEGAL_OFFSET);

        int valueUShort = 0;
        // This is the same assembly as bytesToShort, but it stays in an int, so bit 15 is value,
        // not sign. FF FE in big endian gives 65534.
        if (aByteOrder == BYTE_ORDER_BIG_ENDIAN) {
            // bits order BT15-BT08 BT07-BT00
            valueUShort = ((aByteArray[0 + offset] & 0xFF) << 8) | (aByteArray[1 + offset] & 0xFF);
        } else if (aByteOrder == BYTE_ORDER_LITTLE_ENDIAN) {
            // bits order BT07-BT00 BT15-BT08
            valueUShort = ((aByteArray[1 + offset] & 0xFF) << 8) | (aByteArray[0 + offset] & 0xFF);
        } else {
            throw new ByteInterpretationException(MESSAGE_UNRECOGNIZED_BYTE_ORDER);
        }
        return (valueUShort);
    }


    /**
     * This will return number between -2147483648 and 2147483647 (integer) when provided with four bytes (signed, big endian number). If
     * four bytes are provided in little endian order, the byte order will effectively be reversed byte3 - byte0 and the
     * result will be interpreted as signed from there.
     * @param aByteArray
     * @param offset The byte and subsequent byte to offset+3 will be interpreted
     * @param aByteOrder The byte order specified in the constants BYTE_ORDER_BIG_ENDIAN or BYTE_ORDER_LITTLE_ENDIAN
     * @return
     */
    public static int bytesToInt(byte [] aByteArray, int offset, int aByteOrder) throws ByteInterpretationException {
        if (aByteArray.length < offset + 4) throw new ByteInterpretationException(MESSAGE_ILLEGAL_OFFSET);

        int valueInt = 0;
        // The shift by 24 moves the top byte into the int sign bit, so the signed result needs no
        // cast. Bytes 00 00 01 02 give 258 in big endian and 0x02010000 (33619968) in little
        // endian.
        if (aByteOrder == BYTE_ORDER_BIG_ENDIAN) {
            // bits order BT31-BT24 BT23-BT16 BT15-BT08 BT07-BT00
            valueInt = ((aByteArray[0 + offset] & 0xFF) << 24) | ((aByteArray[1 + offset] & 0xFF) << 16) | ((aByteArray[2 + offset] & 0xFF) << 8) | (aByteArray[3 + offset] & 0xFF);
        } else if (aByteOrder == BYTE_ORDER_LITTLE_ENDIAN) {
            // bits order BT07-BT00 BT15-BT08 BT23-BT16 BT31-BT24
            valueInt = ((aByteArray[3 + offset] & 0xFF) << 24) | ((aByteArray[2 + offset] & 0xFF) << 16) | ((aByteArray[1 + offset] & 0xFF) << 8) | (aByteArray[0 + offset] & 0xFF);
        } else {
            throw new ByteInterpretationException(MESSAGE_UNRECOGNIZED_BYTE_ORDER);
        }
        return (valueInt);
    }


    /**
     * This will return number between 0 and 4294967295 (unsigned integer) when provided with four bytes (unsigned, big endian number). If
     * four bytes are provided in little endian order, the byte order will effectively be reversed byte3 - byte0 and the
     * result will be interpreted from there.
     * @param aByteArray
     * @param offset The byte and subsequent byte to offset+3 will be interpreted
     * @param aByteOrder The byte order specified in the constants BYTE_ORDER_BIG_ENDIAN or BYTE_ORDER_LITTLE_ENDIAN
     * @return
     */
    public static long bytesToUnsignedInt(byte [] aByteArray, int offset, int aByteOrder) throws ByteInterpretationException {
        if (aByteArray.length < offset + 4) throw new ByteInterpretationException(MESSAGE_ILLEGAL_OFFSET);

        long valueUInt = 0;
        // Only the term shifted by 24 needs 0xFFL. As an int it would land in the sign bit and be
        // sign-extended when widened to long: with byte 80 on top, the int path gives -2147483648
        // and the long path 2147483648. The 16-, 8- and 0-bit terms stay below 2^24 and are
        // positive ints, so they widen unchanged.
        if (aByteOrder == BYTE_ORDER_BIG_ENDIAN) {
            // bits order BT31-BT24 BT23-BT16 BT15-BT08 BT07-BT00
            valueUInt = ((aByteArray[0 + offset] & 0xFFL) << 24) | ((aByteArray[1 + offset] & 0xFF) << 16) | ((aByteArray[2 + offset] & 0xFF) << 8) | (aByteArray[3 + offset] & 0xFF);
        } else if (aByteOrder == BYTE_ORDER_LITTLE_ENDIAN) {
            // bits order BT07-BT00 BT15-BT08 BT23-BT16 BT31-BT24
            valueUInt = ((aByteArray[3 + offset] & 0xFFL) << 24) | ((aByteArray[2 + offset] & 0xFF) << 16) | ((aByteArray[1 + offset] & 0xFF) << 8) | (aByteArray[0 + offset] & 0xFF);
        } else {
            throw new ByteInterpretationException(MESSAGE_UNRECOGNIZED_BYTE_ORDER);
        }
        return (valueUInt);
    }


      /**
     * This will return number between -9223372036854775808 and 9223372036854775807 when provided with eight bytes (signed, big endian number). If
     * eight bytes are provided in little endian order, the byte order will effectively be reversed byte7 - byte0 and the
     * result will be interpreted as signed from there.
     * @param aByteArray
     * @param offset The byte and subsequent byte to offset+7 will be interpreted
     * @param aByteOrder The byte order specified in the constants BYTE_ORDER_BIG_ENDIAN or BYTE_ORDER_LITTLE_ENDIAN
     * @return
     */
    public static long bytesToLong(byte [] aByteArray, int offset, int aByteOrder) throws ByteInterpretationException {
        if (aByteArray.length < offset + 8) throw new ByteInterpretationException(MESSAGE_ILLEGAL_OFFSET);

        long valueLong = 0;
        // Every term is masked with 0xFFL because an int shift uses only the low five bits of the
        // distance. An int shifted by 32 or more would not reach the upper half, and the 24-bit
        // term would sign-extend.
        if (aByteOrder == BYTE_ORDER_BIG_ENDIAN) {
            // bits order BT63-BT56 BT55-BT48 BT47-BT40 BT39-BT32 BT31-BT24 BT23-BT16 BT15-BT08 BT07-BT00
            valueLong = ((aByteArray[0 + offset] & 0xFFL) << 56) | ((aByteArray[1 + offset] & 0xFFL) << 48) | ((aByteArray[2 + offset] & 0xFFL) << 40) | ((aByteArray[3 + offset] & 0xFFL) << 32) | ((aByteArray[4 + offset] & 0xFFL) << 24) | ((aByteArray[5 + offset] & 0xFFL) << 16) | ((aByteArray[6 + offset] & 0xFFL) << 8) | (aByteArray[7 + offset] & 0xFFL);
        } else if (aByteOrder == BYTE_ORDER_LITTLE_ENDIAN) {
            // bits order BT07-BT00 BT15-BT08 BT23-BT16 BT31-BT24 BT39-BT32 BT47-BT40 BT55-BT48 BT63-BT56
            valueLong = ((aByteArray[7 + offset] & 0xFFL) << 56) | ((aByteArray[6 + offset] & 0xFFL) << 48) | ((aByteArray[5 + offset] & 0xFFL) << 40) | ((aByteArray[4 + offset] & 0xFFL) << 32) | ((aByteArray[3 + offset] & 0xFFL) << 24) | ((aByteArray[2 + offset] & 0xFFL) << 16) | ((aByteArray[1 + offset] & 0xFFL) << 8) | (aByteArray[0 + offset] & 0xFFL);
        } else {
            throw new ByteInterpretationException(MESSAGE_UNRECOGNIZED_BYTE_ORDER);
        }
        return (valueLong);
    }


    /**
     * This will return a float, a 32 bit number, the same as the Java float, from this single precision format according to IEEE754 standard (for floating point values):
     * (-1)^S x 1.M x 2^(E - 127)
     * E not being 0 or FF
     *
     * @param aByteArray
     * @param offset A four byte group beginning at this position will be used
     * @param aByteOrder The byte order specified in the constants BYTE_ORDER_BIG_ENDIAN or BYTE_ORDER_LITTLE_ENDIAN
     * @return
     */
    public static float bytesToFloat(byte[] aByteArray, int offset, int aByteOrder) throws ByteInterpretationException {
        // Bounds and byte-order checks happen in bytesToInt, and its exceptions pass through
        // unchanged. The whole 4-byte word is reordered before its bits are read as IEEE 754, so
        // big endian 3F 80 00 00 gives 1.0f.
        float valueFloat = 0;

        // using Java utility interpreter
        valueFloat = Float.intBitsToFloat(bytesToInt(aByteArray, offset, aByteOrder));

        return (valueFloat);
    }

    /**
     * This will return a double, a 64 bit number, the same as the Java double, from this double precision format according to IEEE754 standard (for floating point values):
     * (-1)^S x 1.M x 2^(E - 1023)
     *
     * @param aByteArray
     * @param offset A eight byte group beginning at this position will be used
     * @param aByteOrder The byte order specified in the constants BYTE_ORDER_BIG_ENDIAN or BYTE_ORDER_LITTLE_ENDIAN
     * @return
     */
    public static double bytesToDouble(byte[] aByteArray, int offset, int aByteOrder) throws ByteInterpretationException {
        // This works like bytesToFloat over eight bytes. Big endian 3F F0 00 00 00 00 00 00 gives
        // 1.0.
        double valueDouble = 0;

        // using Java utility interpreter
        valueDouble = Double.longBitsToDouble(bytesToLong(aByteArray, offset, aByteOrder));

        return (valueDouble);
    }


    /**
     * Swaps the two low bytes of the short. The 0xFF00 mask removes the sign extension from
     * promoting a negative short, so the result is always 0 to 65535. 0x1234 gives 0x3412, and the
     * bits ABCD give CDAB, i.e. 52651, not a negative number.
     */
    public static int swapBytePositions(short aShort) {
        int valueInt = 0;
        // converting from-
        // bits order BT15-BT08 BT07-BT00
        // to-
        // bits order BT07-BT00 BT15-BT08
        valueInt = ((aShort & 0xFF) << 8) | ((aShort & 0xFF00) >> 8);
        return (valueInt);
    }


    /**
     * This will return a String value of the bytes read from the byte array until a zero (null) byte is found or until
     * the end of the array is reached.
     * @param aByteArray
     * @param offset
     * @return
     */
    public static String bytesNullTerminatedToString(byte[] aByteArray, int offset) throws ByteInterpretationException {
        // Each byte becomes the char with the same code, 0 to 255. No charset is applied, so
        // multi-byte encodings are not decoded. An offset at or past the array end yields an empty
        // string, and the zero byte itself is not included.
        StringBuilder sb = new StringBuilder();
        int ch = 0;
        for (int i = offset; i < aByteArray.length; i++) {
            ch = byteToUnsignedChar(aByteArray[i]);
            if (ch == 0) {
                break;
            } else {
                sb.append((char) ch);
            }
        }

        return (sb.toString());
    }


    /**
     * This will return a String value of the bytes read from the byte array until a zero (null) byte is found or until
     * the end of the array is reached or until the maximum specified length is reached.
     * @param aByteArray
     * @param offset
     * @return
     */
    public static String bytesNullTerminatedToString(byte[] aByteArray, int offset, int maxLength) throws ByteInterpretationException {
        StringBuilder sb = new StringBuilder();
        int ch = 0;
        for (int i = offset; i < aByteArray.length; i++) {
            ch = byteToUnsignedChar(aByteArray[i]);
            // The length check runs before each append, so at most maxLength chars are kept. A
            // maxLength of 0 gives an empty string.
            if (ch != 0 && sb.length() != maxLength) {
                sb.append((char) ch);
            } else {
                break;
            }
        }

        return (sb.toString());
    }


    /**
     * Zero bytes are copied, not treated as terminators. Reading stops after length chars or at
     * the array end, whichever comes first, so the result may be shorter than length.
     */
    public static String bytesToString(byte[] aByteArray, int offset, int length) throws ByteInterpretationException {
        StringBuilder sb = new StringBuilder();
        int ch = 0;
        for (int i = offset; i < aByteArray.length; i++) {
            if (sb.length() == length) break;
            ch = byteToUnsignedChar(aByteArray[i]);
            sb.append((char) ch);
        }

        return (sb.toString());
    }


    /**
     * Formatting a byte with %x treats it as unsigned, so -1 prints as ff, not ffffffff, and every
     * byte gives exactly two digits. An empty array gives an empty string.
     */
    public static String bytesToHexString(byte[] aByteArray, boolean upperCaseHexString) {
        StringBuilder sb = new StringBuilder(aByteArray.length);

        if (!upperCaseHexString) {
            for (int i = 0; i < aByteArray.length; i++) {
                sb.append(String.format("%02x", aByteArray[i]));
            }
        } else {
            for (int i = 0; i < aByteArray.length; i++) {
                sb.append(String.format("%02X", aByteArray[i]));
            }
        }

        return (sb.toString().trim());
    }

}
