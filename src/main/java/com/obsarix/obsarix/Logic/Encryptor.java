/*
 * The public methods share one cipher setup, each pushes the whole text through a single doFinal
 * call, and any exception is printed and turned into a null result.
 */
package com.obsarix.obsarix.Logic;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC with PKCS5 padding over a 16-byte key and init vector; the encrypted text is Base64.
 * Returns null when the value cannot be encrypted or decrypted.
 */
public class Encryptor {

    public static String encrypt(String key, String initVector, String value) {
        try {
            // NO_WRAP keeps the Base64 text on one line, with no line breaks.
            byte[] encrypted = cipher(Cipher.ENCRYPT_MODE, key, initVector).doFinal(value.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public static String decrypt(String key, String initVector, String encrypted) {
        try {
            // Malformed Base64, or a key or init vector that does not match, throws and gives
            // null.
            byte[] original = cipher(Cipher.DECRYPT_MODE, key, initVector).doFinal(Base64.decode(encrypted, Base64.NO_WRAP));
            return new String(original, StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Lengths count UTF-8 bytes, not characters: a non-ASCII character such as "é" takes two
     * bytes, so sixteen characters can exceed sixteen bytes and make init throw.
     */
    private static Cipher cipher(int mode, String key, String initVector) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(initVector.getBytes(StandardCharsets.UTF_8)));
        return cipher;
    }
}
