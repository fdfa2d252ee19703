/*
 * Encrypts and decrypts strings with AES and carries the ciphertext as Base64 text; decrypt
 * reverses encrypt only when given the same key string.
 */
package com.galnonia.lovequotesmessages.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {
    public static String encrypt(String key, String plainText) throws Exception {
        byte[] bytes = key.getBytes("UTF-8");
        byte[] keyBytes = new byte[16];
        // The key is the first 16 UTF-8 bytes of the string, zero-filled when shorter, so it is
        // always 128 bits; keys that share their first 16 bytes act as the same key.
        System.arraycopy(bytes, 0, keyBytes, 0, Math.min(bytes.length, 16));
        SecretKeySpec secretKeySpec = new SecretKeySpec(keyBytes, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
        return new String(Base64.encode(cipher.doFinal(plainText.getBytes()), Base64.DEFAULT));
    }

    public static String decrypt(String key, String cipherText) throws Exception {
        byte[] bytes = key.getBytes("UTF-8");
        byte[] keyBytes = new byte[16];
        System.arraycopy(bytes, 0, keyBytes, 0, Math.min(bytes.length, 16));
        SecretKeySpec secretKeySpec = new SecretKeySpec(keyBytes, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
        return new String(cipher.doFinal(Base64.decode(cipherText.getBytes(), Base64.DEFAULT)));
    }
}
