/*
 * Command-line tool that reads its flags, checks them and runs one AES or 3DES operation through
 * CryptoUtil. With -plaintext the text is encrypted and Base64-encoded, then decoded and decrypted
 * again so the round trip can be shown. With -ciphertext the given Base64 string is decoded and
 * decrypted. On success the Base64 text is printed, and the decrypted text too with -test or in
 * decrypt mode. Usage and error messages go to standard error, and main catches, logs and follows
 * with usage any exception thrown along the way.
 */
package net.selvoro.security;

import java.util.Base64;
import java.util.GregorianCalendar;

public class Console
{
    /**
     * Lower bound for AES keys; CryptoUtil stretches the key with PBKDF2 into a 128-bit key, so
     * any length from here up works.
     */
    private static final int MINIMUM_KEY_LENGTH_AES = 8;
    /**
     * DESedeKeySpec needs at least 24 key bytes, so shorter keys are rejected here before
     * CryptoUtil is called.
     */
    private static final int MINIMUM_KEY_LENGTH_3DES = 24;
    private static final int MAX_KEY_LENGTH = 128;
	/**
	 * ISO-8859-1 maps each character 0 to 255 to one byte; it both encodes the plaintext and
	 * decodes the decrypted bytes, so the two sides match.
	 */
	public static final String DEFAULT_CHARSET = "ISO-8859-1";
	public static final String UTF8_CHARSET = "UTF-8";

    public static void main(String[] args)
    {
        try
        {
            System.out.println("\n" + new GregorianCalendar().toZonedDateTime() + " ====== Running CryptoUtil ======");

            String plaintext = null, ciphertext = null, key = null, algo = null;
            boolean testmode = false;

            for (int i = 0; i < args.length; i++)
            {
                // Flag names match case-insensitively and unknown arguments are skipped; a flag
                // given last with no value makes args[++i] throw ArrayIndexOutOfBoundsException,
                // which the outer catch reports with the usage text.
                if (args[i].equalsIgnoreCase("-plaintext")) plaintext = args[++i];
                else if (args[i].equalsIgnoreCase("-ciphertext")) ciphertext = args[++i];
                else if (args[i].equalsIgnoreCase("-key")) key = args[++i];
                else if (args[i].equalsIgnoreCase("-algo")) algo = args[++i].toUpperCase();
                else if (args[i].equalsIgnoreCase("-test")) testmode = true;
            }

            if (algo == null || key == null)
            {
                showUsage();
                return;
            }
            else if (plaintext == null && ciphertext == null)
            {
                System.err.println("\nError: Either -plaintext, or -ciphertext must be specified. Use -plaintext to encrypt, -ciphertext to decrypt.");
                showUsage();
                return;
            }
            else if (plaintext != null && ciphertext != null)
            {
                System.err.println("\nError: Parameter -plaintext cannot be specified with parameter -ciphertext. Use -plaintext to encrypt, -ciphertext to decrypt.");
                showUsage();
                return;
            }

            if (key.length() > MAX_KEY_LENGTH)
            {
                System.err.println("\nError: Key cannot be more than " + MAX_KEY_LENGTH + " characters in length.");
                return;
            }

            byte[] encBytes = null, b64dec = null, decryptedBytes = null;
            String b64enc = null;
            // The algorithm name was upper-cased while parsing, so aes, 3des, tripledes and desede
            // all reach a case.
            switch (algo)
            {
                /* AES-128 Encryption */
                case "AES":
                    if (key.length() < MINIMUM_KEY_LENGTH_AES)
                    {
                        System.err.println("\nError: AES Key should be at least " + MINIMUM_KEY_LENGTH_AES + " characters in length.");
                        return;
                    }

                    if (ciphertext == null)
                    {//means plaintext is not null!
                        // String.getBytes replaces characters outside ISO-8859-1 with '?', so such
                        // text does not come back unchanged.
                        byte[] inputBytes = plaintext.getBytes(DEFAULT_CHARSET);
                        encBytes = CryptoUtil.encryptAES(inputBytes, key);
                        b64enc = Base64.getEncoder().encodeToString(encBytes);
                    }
                    else
                    {
                        b64enc = ciphertext;
                    }
                    // In encrypt mode this decodes the string just produced and decrypts it so the
                    // recovered text can be printed; in decrypt mode an invalid Base64 string
                    // makes decode throw IllegalArgumentException, handled by the outer catch.
                    b64dec = Base64.getDecoder().decode(b64enc);
                    decryptedBytes = CryptoUtil.decryptAES(b64dec, key);
                    break;
                /* 3DES Encryption */
                case "3DES":
                case "TRIPLEDES":
                case "DESEDE":
                    if (key.length() < MINIMUM_KEY_LENGTH_3DES)
                    {
                        System.err.println("\nError: 3DES Key should be at least " + MINIMUM_KEY_LENGTH_3DES + " characters in length.");
                        return;
                    }

                    if (ciphertext == null)
                    {//means plaintext is not null!
                        byte[] inputBytes = plaintext.getBytes(DEFAULT_CHARSET);
                        encBytes = CryptoUtil.encrypt3DES(inputBytes, key);
                        b64enc = Base64.getEncoder().encodeToString(encBytes);
                    }
                    else
                    {
                        b64enc = ciphertext;
                    }
                    b64dec = Base64.getDecoder().decode(b64enc);
                    decryptedBytes = CryptoUtil.decrypt3DES(b64dec, key);
                    break;
                /* Invalid Cipher in argument */
                default:
                    System.err.println("\nError: Unrecognized Cipher Name (" + algo + "): Pass the name of a supported Cipher for the algo command-line parameter.");
                    showUsage();
                    return;
            }

            // The CryptoUtil methods catch their own exceptions and return null, so a failed
            // decryption leaves decryptedBytes null and nothing is printed here beyond the error
            // they logged.
            if (b64enc != null && decryptedBytes != null)
            {//command line argument available with an algo name / cipher found!
                System.out.println(new GregorianCalendar().toZonedDateTime() + " => " + algo + " Encrypted Bytes (Base64 Encoded):" + b64enc);
                // Plain encryption hides the decrypted text unless -test is given, while
                // decrypting a -ciphertext always prints it.
                if (testmode || ciphertext != null)
                {
                    System.out.println(new GregorianCalendar().toZonedDateTime() + " => Decrypted Bytes:" + new String(decryptedBytes, DEFAULT_CHARSET));
                }
            }
        }
        catch (Exception ex)
        {
            // Also reached when encryptAES or encrypt3DES returns null, since the Base64 encoder
            // throws on a null array.
            System.err.println(new GregorianCalendar().toZonedDateTime() + " => " + ex.getMessage());
            ex.printStackTrace();
            showUsage();
        }
    }

    /**
     * Println and show the supported command-line parameters to be passed to this program.
     */
    private static void showUsage()
    {
        String usage = "\nCryptoUtil v1.0 (August 2016) - Command-Line Utility to encrypt any arbitrary input string using the key specified. \n";
        usage += "Author: Jordan Doe (jordan.doe@mail.example) \n";
        usage += "\nUsage: \n";
        usage += "-algo: Cipher to be used for encryption / decryption. (3DES | AES) \n";
        usage += "-plaintext: The input string to be encrypted. \n";
        usage += "-ciphertext: Base64-encoded bytes (encrypted) to be decrypted. \n";
        usage += "-key: The Key to be used for symmetric encryption. \n";
        usage += "-test: Run in test mode, include the original (decrypted) string in the output. \n";
        System.err.println(usage);
    }
}
