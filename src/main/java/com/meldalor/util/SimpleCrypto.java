package com.meldalor.util;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Hex;

/**
 * AES with a 128-bit key taken from the SHA-256 digest of the seed, so the same seed gives the
 * same key in every run and on every device. The encrypted text is hex.
 */
public class SimpleCrypto {

    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";
    private static final String CHARSET = "UTF-8";

    public static String encrypt(String seed, String clear) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, getKey(seed));
        return Hex.encodeHexString(cipher.doFinal(clear.getBytes(CHARSET)));
    }

    public static String decrypt(String seed, String encrypted) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, getKey(seed));
        return new String(cipher.doFinal(Hex.decodeHex(encrypted.toCharArray())), CHARSET);
    }

    private static SecretKeySpec getKey(String seed) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(seed.getBytes(CHARSET));
        return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
    }
}
