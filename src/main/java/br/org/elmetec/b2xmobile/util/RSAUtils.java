/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding. The 128-bit key is
 * derived from the caller's publicKey argument by PBKDF2 with HMAC-SHA1, a fixed salt and a fixed
 * IV. encrypt turns UTF-8 text into trimmed Base64 and decrypt reverses that. Both build a fresh
 * Cipher through getCipher on every call, which reruns the 65536 key-derivation rounds each time.
 * A null input, or any of the caught checked exceptions, makes the method return null; caught
 * exceptions are logged through Logger first.
 */
package br.org.elmetec.b2xmobile.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encryption / Decription for any string.
 * 
 */
public class RSAUtils {

    /**
     * PBKDF2 round count. Changing it, SALT or KEY_LENGTH changes the derived key, so text
     * encrypted before the change no longer decrypts.
     */
    private static final int ITERATION = 65536;
    /**
     * Sixteen ASCII characters give 16 UTF-8 bytes, which matches the 16-byte AES block size that
     * a CBC IvParameterSpec must have.
     */
    private static final String IV_KEY = "e675f725e675f725";
    private static final String SALT = "YOUR_SALT_HERE";
    /**
     * Key size in bits requested from PBKDF2, giving a 16-byte key for AES-128.
     */
    private static final int KEY_LENGTH = 128;

    /**
     * Encrypts a string using the AES Algorithm
     * 
     */
    public static String encrypt(String raw, String publicKey) {
        String encrypted64 = null;
        // A null input skips all work and returns null.
        if (raw != null) {
            try {
                Cipher c = getCipher(Cipher.ENCRYPT_MODE, publicKey);
                // Base64.DEFAULT wraps long output and ends it with a newline; trim removes only
                // the leading and trailing whitespace, so line breaks inside longer output stay.
                encrypted64 = Base64.encodeToString(c.doFinal(raw.getBytes("UTF-8")), Base64.DEFAULT);
                if (encrypted64 != null) {
                    encrypted64 = encrypted64.trim();
                }
            } catch (InvalidKeyException e) {
                // Every catch only logs; the method then returns null, so callers have to check
                // the result.
                Logger.error(e);
            } catch (NoSuchAlgorithmException e) {
                Logger.error(e);
            } catch (NoSuchPaddingException e) {
                Logger.error(e);
            } catch (UnsupportedEncodingException e) {
                Logger.error(e);
            } catch (InvalidAlgorithmParameterException e) {
                Logger.error(e);
            } catch (InvalidKeySpecException e) {
                Logger.error(e);
            } catch (IllegalBlockSizeException e) {
                Logger.error(e);
            } catch (BadPaddingException e) {
                Logger.error(e);
            }
        }

        return encrypted64;
    }

    /**
     * Decrypts a string using the AES Algorithm
     * 
     */
    public static String decrypt(String encrypted64, String publicKey) {

        String decryptedValue = null;
        if (encrypted64 != null) {
            try {
                Cipher c = getCipher(Cipher.DECRYPT_MODE, publicKey);
                byte[] decodedValue = Base64.decode(encrypted64, Base64.DEFAULT);
                // A wrong publicKey or altered ciphertext normally fails the padding check with
                // BadPaddingException, which is caught below and turns the result into null.
                byte[] decValue = c.doFinal(decodedValue);
                decryptedValue = new String(decValue, "UTF-8");
            } catch (InvalidKeyException e) {
                Logger.error(e);
            } catch (NoSuchAlgorithmException e) {
                Logger.error(e);
            } catch (NoSuchPaddingException e) {
                Logger.error(e);
            } catch (UnsupportedEncodingException e) {
                Logger.error(e);
            } catch (InvalidAlgorithmParameterException e) {
                Logger.error(e);
            } catch (InvalidKeySpecException e) {
                Logger.error(e);
            } catch (IllegalBlockSizeException e) {
                Logger.error(e);
            } catch (BadPaddingException e) {
                Logger.error(e);
            }
        }
        return decryptedValue;
    }

    private static Cipher getCipher(int mode, String publicKey) throws NoSuchAlgorithmException, NoSuchPaddingException,
            UnsupportedEncodingException, InvalidKeyException, InvalidAlgorithmParameterException, InvalidKeySpecException {
        // CBC needs the same key and IV at encryption and decryption; both come from the fixed
        // constants and publicKey, so the two modes match.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        byte[] iv = IV_KEY.getBytes("UTF-8");
        cipher.init(mode, generateKey(publicKey), new IvParameterSpec(iv));
        return cipher;
    }

    private static Key generateKey(String publicKey) throws NoSuchAlgorithmException, UnsupportedEncodingException,
            InvalidKeySpecException {
        SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        // publicKey serves as the PBKDF2 password; the same string always derives the same key.
        char[] passwordArray = publicKey.toCharArray();
        byte[] salt = SALT.getBytes("UTF-8");
        KeySpec spec = new PBEKeySpec(passwordArray, salt, ITERATION, KEY_LENGTH);
        SecretKey tmp = factory.generateSecret(spec);
        // The raw derived bytes become the AES key; the algorithm name of the PBKDF2 secret itself
        // is not carried over.
        byte[] encoded = tmp.getEncoded();
        return new SecretKeySpec(encoded, "AES");
    }
}
