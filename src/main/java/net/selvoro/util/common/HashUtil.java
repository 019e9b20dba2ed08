/*
 * Computes a checksum or message digest of bytes or strings and returns it as hex text, raw bytes
 * or a Long. The constructor picks one engine by name and sets at most one of three fields.
 * getHashRaw runs whichever engine is set and then resets it, and the other getters build on its
 * result. Strings are turned into bytes first, as UTF-8 or as a named charset. If the name is
 * unknown, no engine is set and every getter returns null.
 */
package net.selvoro.util.common;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.GregorianCalendar;
import java.util.zip.Adler32;
import java.util.zip.CRC32;

public class HashUtil {
	/**
	 * At most one of these three is non-null after construction. getHashRaw checks them in the
	 * order md, adler32, crc32.
	 */
	private MessageDigest md = null;
	private CRC32 crc32 = null;
	private Adler32 adler32 = null;

	// Supported checksum algorithms
	public static final String				CHECKSUM_ALGORITHM_CRC32			= "CRC-32";
	public static final String				CHECKSUM_ALGORITHM_ADLER32			= "ADLER-32";

	// Supported message digest algorithms
	public static final String				MESSAGE_DIGEST_ALGORITHM_MD5		= "MD5";
	public static final String				MESSAGE_DIGEST_ALGORITHM_SHA1		= "SHA-1";
	public static final String				MESSAGE_DIGEST_ALGORITHM_SHA256		= "SHA-256";
	public static final String				MESSAGE_DIGEST_ALGORITHM_SHA384		= "SHA-384";
	public static final String				MESSAGE_DIGEST_ALGORITHM_SHA512		= "SHA-512";

	/**
	 * Only the two checksum names are matched ignoring case, so "crc-32" also selects CRC32; any
	 * other name goes to MessageDigest. A null name throws NullPointerException from
	 * equalsIgnoreCase.
	 */
	public HashUtil(String algorithmName) {
		try {
			if (algorithmName.equalsIgnoreCase(CHECKSUM_ALGORITHM_CRC32)) {
				this.crc32 = new CRC32();
			} else if (algorithmName.equalsIgnoreCase(CHECKSUM_ALGORITHM_ADLER32)) {
				this.adler32 = new Adler32();
			} else {
				this.md = MessageDigest.getInstance(algorithmName);
			}
		} catch (NoSuchAlgorithmException nsae) {
			// The error is only logged and the object is still built, with no engine, so later
			// hashes come back null.
			System.err
					.println(new GregorianCalendar().toZonedDateTime() + " => " + nsae.getMessage());
			nsae.printStackTrace();
		}
	}

	public String getHash(byte[] inputData) {
		String strHash = null;
		byte[] hash = this.getHashRaw(inputData);
		if (hash != null) {
			return ByteInterpreter.bytesToHexString(hash, false);
		}
		return strHash;
	}

	public Long getHashNumeric(byte[] inputData)
			throws UnsupportedOperationException, ByteInterpretationException {
		Long hashNumeric = null;
		byte[] hash = this.getHashRaw(inputData);
		if (hash != null) {
			int hashBitLength = hash.length * 8;
			// Of the named algorithms, only the two checksums fit; MD5 alone is 16 bytes, 128
			// bits, and throws here.
			if (hashBitLength > 64) {
				throw new UnsupportedOperationException("Can't encode "
						+ hashBitLength + " bits as a Long value.");
			}
			// CRC-32 and ADLER-32 give four bytes, read as the unsigned checksum value.
			hashNumeric = (hash.length == 4) ? ByteInterpreter.bytesToUnsignedInt(hash, 0, 1) : ByteInterpreter.bytesToLong(hash, 0, 1);
		}
		return hashNumeric;
	}

	/**
	 * Resetting after each call makes a result depend only on this call's input, but all calls on
	 * one instance share the same engine object.
	 */
	public byte[] getHashRaw(byte[] inputData) {
		byte[] hash = null;
		if (this.md != null) {
			this.md.update(inputData);
			hash = this.md.digest();
			this.md.reset();
		} else if (this.adler32 != null) {
			this.adler32.update(inputData);
			// getValue holds the 32-bit checksum in a long; the int cast keeps those same 32 bits
			// for the four-byte array.
			hash = ByteConverter.toByteArray((int) this.adler32.getValue());
			this.adler32.reset();
		} else if (this.crc32 != null) {
			this.crc32.update(inputData);
			hash = ByteConverter.toByteArray((int) this.crc32.getValue());
			this.crc32.reset();
		}
		return hash;
	}

	public String getHash(String input) {
		// Fixing UTF-8 gives the same hash for a string whatever the platform's default charset
		// is.
		byte[] inputBytes = input.getBytes(StandardCharsets.UTF_8);
		return this.getHash(inputBytes);
	}

	public String getHash(String input, String inputEncoding)
			throws UnsupportedEncodingException {
		// An unknown charset name throws UnsupportedEncodingException before any hashing happens.
		byte[] inputBytes = input.getBytes(inputEncoding);
		return this.getHash(inputBytes);
	}

	public static void main(String[] args) throws UnsupportedEncodingException {
		HashUtil crc32 = new HashUtil(HashUtil.CHECKSUM_ALGORITHM_CRC32);
		HashUtil adler32 = new HashUtil(HashUtil.CHECKSUM_ALGORITHM_ADLER32);
		HashUtil md5 = new HashUtil(HashUtil.MESSAGE_DIGEST_ALGORITHM_MD5);
		HashUtil sha1 = new HashUtil(HashUtil.MESSAGE_DIGEST_ALGORITHM_SHA1);
		HashUtil sha256 = new HashUtil(HashUtil.MESSAGE_DIGEST_ALGORITHM_SHA256);
		HashUtil sha384 = new HashUtil(HashUtil.MESSAGE_DIGEST_ALGORITHM_SHA384);
		HashUtil sha512 = new HashUtil(HashUtil.MESSAGE_DIGEST_ALGORITHM_SHA512);
		String input = "Pack my box with five dozen liquor jugs.";
		System.out.println(CHECKSUM_ALGORITHM_CRC32 + ": " + crc32.getHash(input));
		System.out.println(CHECKSUM_ALGORITHM_ADLER32 + ": " + adler32.getHash(input));
		System.out.println(MESSAGE_DIGEST_ALGORITHM_MD5 + ": " + md5.getHash(input));
		System.out.println(MESSAGE_DIGEST_ALGORITHM_SHA1 + ": " + sha1.getHash(input));
		System.out.println(MESSAGE_DIGEST_ALGORITHM_SHA256 + ": " + sha256.getHash(input));
		System.out.println(MESSAGE_DIGEST_ALGORITHM_SHA384 + ": " + sha384.getHash(input));
		System.out.println(MESSAGE_DIGEST_ALGORITHM_SHA512 + ": " + sha512.getHash(input));
	}
}
