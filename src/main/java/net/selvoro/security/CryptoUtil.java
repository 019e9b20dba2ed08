package net.selvoro.security;

import java.io.ByteArrayOutputStream;
import java.security.AlgorithmParameters;
import java.security.SecureRandom;
import java.security.spec.KeySpec;
import java.util.Arrays;
import java.util.GregorianCalendar;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtil
{
    private static final String ENCRYPTION_ALGORITHM_3DES = "DESede";
    private static final String TRANSFORMATION_3DES = "DESede/CBC/PKCS5Padding";
    private static final String KEY_DERIVATION_ALGORITHM_AES = "PBKDF2WithHmacSHA1";
    private static final String ENCRYPTION_ALGORITHM_AES = "AES";
    private static final int ITERATION_COUNT_AES = 32768;
    private static final int KEY_LENGTH_AES = 128;
    private static final String TRANSFORMATION_AES = "AES/CBC/PKCS5Padding";

    /**
     * Encrypt the input byte array using the DES3 algorithm with the given key, and return the encrypted data along
     * with the 16-byte random SALT and the IV used for this encryption.
     *
     * @param input        input string, in the default charset.
     * @param key          key used for encryption.
     * @return byte array, encrypted with the salt and IV prepended at the HEAD.
     */
    public static byte[] encrypt3DES(byte[] input, String key)
    {
        byte[] encryptedBytes = null;
        try
        {
            SecureRandom srandom = new SecureRandom();
            byte[] saltBytes = new byte[16];
            srandom.nextBytes(saltBytes);

            //Create a DESede key spec.
            SecretKeyFactory factory = SecretKeyFactory.getInstance(ENCRYPTION_ALGORITHM_3DES);
            DESedeKeySpec desedekeyspec = new DESedeKeySpec(key.getBytes());
            SecretKey secretKey = factory.generateSecret(desedekeyspec);
            SecretKeySpec secretKeySpec = new SecretKeySpec(secretKey.getEncoded(), ENCRYPTION_ALGORITHM_3DES);

            //Get cipher instance for encryption, get IV, and get encrypted bytes.
            Cipher cipher = Cipher.getInstance(TRANSFORMATION_3DES);
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
            AlgorithmParameters algoparams = cipher.getParameters();
            byte[] iv = algoparams.getParameterSpec(IvParameterSpec.class).getIV();
            byte[] encryptedData = cipher.doFinal(input);

            //construct a new byte array with the salt and IV prepended at the HEAD, and the encrypted data appended to it.
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            outputStream.write(saltBytes);
            outputStream.write(iv);
            outputStream.write(encryptedData);
            encryptedBytes = outputStream.toByteArray();
            outputStream.close();
        }
        catch (Exception ex)
        {
            System.err.println(new GregorianCalendar().toZonedDateTime() + " => " + ex.getMessage());
            ex.printStackTrace();
        }
        return encryptedBytes;
    }

    /**
     * Decrypt the input byte array using the DES3 algorithm with the given key, and return the decrypted data.
     *
     * @param encryptedBytes   byte array to be decrypted.
     * @param key              key used for encryption.
     * @return byte array, decrypted.
     */
    public static byte[] decrypt3DES(byte[] encryptedBytes, String key)
    {
        byte[] decryptedBytes = null;
        try
        {
            //Extract the salt from the HEAD of the encrypted data.
            byte[] salt = Arrays.copyOfRange(encryptedBytes, 0, 16);
            //Extract the IV value from the encrypted data.
            byte[] iv = Arrays.copyOfRange(encryptedBytes, 16, 24);
            //Extract the encrypted bytes.
            byte[] ct = Arrays.copyOfRange(encryptedBytes, 24, encryptedBytes.length);

            //Create the DES3 secret key based on the key passed in the argument.
            SecretKeyFactory factory = SecretKeyFactory.getInstance(ENCRYPTION_ALGORITHM_3DES);
            DESedeKeySpec desedekeyspec = new DESedeKeySpec(key.getBytes());
            SecretKey secretKey = factory.generateSecret(desedekeyspec);
            SecretKeySpec secretKeySpec = new SecretKeySpec(secretKey.getEncoded(), ENCRYPTION_ALGORITHM_3DES);

            //Get cipher instance for decryption, using the IV extracted from the header of the input.
            Cipher cipher = Cipher.getInstance(TRANSFORMATION_3DES);
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, new IvParameterSpec(iv));

            //Decrypt and return decrypted bytes.
            decryptedBytes = cipher.doFinal(ct);
        }
        catch (Exception ex)
        {
            System.err.println(new GregorianCalendar().toZonedDateTime() + " => " + ex.getMessage());
            ex.printStackTrace();
        }
        return decryptedBytes;
    }

    /**
     * Encrypt the input byte array using the AES algorithm with the given key, and return the encrypted data along
     * with the 16-byte SALT and the IV used for this encryption.
     *
     * @param input        input string, in the default charset.
     * @param key          key used for encryption.
     * @return byte array, encrypted with the salt and IV prepended at the HEAD.
     */
    public static byte[] encryptAES(byte[] input, String key)
    {
        byte[] encryptedBytes = null;
        try
        {
            SecureRandom srandom = new SecureRandom();
            byte[] saltBytes = new byte[16];
            srandom.nextBytes(saltBytes);

            //Create an AES secret key based on the key passed in the argument.
            SecretKeyFactory factory = SecretKeyFactory.getInstance(KEY_DERIVATION_ALGORITHM_AES);
            KeySpec spec = new PBEKeySpec(key.toCharArray(), saltBytes, ITERATION_COUNT_AES, KEY_LENGTH_AES);
            SecretKey secretKey = factory.generateSecret(spec);
            SecretKeySpec secretKeySpec = new SecretKeySpec(secretKey.getEncoded(), ENCRYPTION_ALGORITHM_AES);

            //Get cipher instance for encryption, get IV, and get encrypted bytes.
            Cipher cipher = Cipher.getInstance(TRANSFORMATION_AES);
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
            AlgorithmParameters algoparams = cipher.getParameters();
            byte[] iv = algoparams.getParameterSpec(IvParameterSpec.class).getIV();
            byte[] encryptedData = cipher.doFinal(input);

            //construct a new byte array with the salt and IV prepended at the HEAD, and the encrypted data appended to it.
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            outputStream.write(saltBytes);
            outputStream.write(iv);
            outputStream.write(encryptedData);
            encryptedBytes = outputStream.toByteArray();
            outputStream.close();
        }
        catch (Exception ex)
        {
            System.err.println(new GregorianCalendar().toZonedDateTime() + " => " + ex.getMessage());
            ex.printStackTrace();
        }
        return encryptedBytes;
    }

    /**
     * Decrypt the input byte array using the AES algorithm with the given key, and return the decrypted data.
     *
     * @param encryptedBytes   byte array to be decrypted.
     * @param key              key used for encryption.
     * @return byte array, decrypted.
     */
    public static byte[] decryptAES(byte[] encryptedBytes, String key)
    {
        byte[] decryptedBytes = null;
        try
        {
            //Extract the salt from the HEAD of the encrypted data.
            byte[] salt = Arrays.copyOfRange(encryptedBytes, 0, 16);
            //Extract the IV value from the encrypted data.
            byte[] iv = Arrays.copyOfRange(encryptedBytes, 16, 32);
            //Extract the encrypted bytes.
            byte[] ct = Arrays.copyOfRange(encryptedBytes, 32, encryptedBytes.length);

            //Create the AES secret key based on the key passed in the argument.
            SecretKeyFactory factory = SecretKeyFactory.getInstance(KEY_DERIVATION_ALGORITHM_AES);
            KeySpec spec = new PBEKeySpec(key.toCharArray(), salt, ITERATION_COUNT_AES, KEY_LENGTH_AES);
            SecretKey secretKey = factory.generateSecret(spec);
            SecretKeySpec secretKeySpec = new SecretKeySpec(secretKey.getEncoded(), ENCRYPTION_ALGORITHM_AES);

            //Get cipher instance for decryption, using the IV extracted from the header of the input.
            Cipher cipher = Cipher.getInstance(TRANSFORMATION_AES);
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, new IvParameterSpec(iv));

            //Decrypt and return decrypted bytes.
            decryptedBytes = cipher.doFinal(ct);
        }
        catch (Exception ex)
        {
            System.err.println(new GregorianCalendar().toZonedDateTime() + " => " + ex.getMessage());
            ex.printStackTrace();
        }
        return decryptedBytes;
    }
}
