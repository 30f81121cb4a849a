/*
 * Encrypts and decrypts strings with AES and carries the ciphertext as Base64 text. Each call
 * builds its own Cipher from the configured key, so calls share no cipher state.
 */
package com.norbenor.utils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/ECB/PKCS5Padding of single request values, Base64 text in and out. The 16-byte key comes
 * from the system property huoying.aes.key, else the development key below.
 */
public class AES {
    private static final String DEV_KEY = "huoying-dev-key1";
    private static final String MODE = "AES/ECB/PKCS5Padding";

    private static Cipher cipher(int mode) throws GeneralSecurityException {
        // The property is read on every call, so a change applies from the next call. Its UTF-8
        // bytes must be 16, 24 or 32 long, or init throws.
        byte[] key = System.getProperty("huoying.aes.key", DEV_KEY).getBytes(StandardCharsets.UTF_8);
        Cipher cipher = Cipher.getInstance(MODE);
        cipher.init(mode, new SecretKeySpec(key, "AES"));
        return cipher;
    }

    public static String encryptAES(String data) {
        try {
            byte[] out = cipher(Cipher.ENCRYPT_MODE).doFinal(data.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(out);
        } catch (GeneralSecurityException e) {
            // Checked crypto failures, such as a bad key length, become an unchecked
            // IllegalStateException.
            throw new IllegalStateException(e);
        }
    }

    public static String decryptAES(String data) {
        try {
            // Malformed Base64 throws IllegalArgumentException outside the catch. A wrong key or
            // damaged data fails at doFinal and is wrapped.
            byte[] out = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(data));
            return new String(out, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
