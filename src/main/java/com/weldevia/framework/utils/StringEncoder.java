package com.weldevia.framework.utils;

import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The wire codec of the app's requests and the hashes of ids and file names.
 * encrypt/decrypt: AES/CBC/PKCS5Padding; the key is the MD5 digest of a key string (the app's own
 * key when none is given), the IV is fixed. toBase64/fromBase64: Base64 without line breaks.
 * hash/encode(String)/md5: lowercase MD5 hex.
 */
public class StringEncoder {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    private static final String APP_KEY = "weldevia-module-api";

    private static final byte[] IV = "weldevia.iv.0001".getBytes(UTF_8);

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private StringEncoder() {
    }

    public static byte[] encrypt(String text) {
        return encrypt(text, APP_KEY);
    }

    /**
     * Returns null when the cipher fails.
     */
    public static byte[] encrypt(String text, String key) {
        return crypt(Cipher.ENCRYPT_MODE, text.getBytes(UTF_8), key);
    }

    public static byte[] decrypt(byte[] data) {
        return decrypt(data, APP_KEY);
    }

    /**
     * Returns null when the data is not the output of encrypt with the same key.
     */
    public static byte[] decrypt(byte[] data, String key) {
        return crypt(Cipher.DECRYPT_MODE, data, key);
    }

    private static byte[] crypt(int mode, byte[] data, String key) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(mode, new SecretKeySpec(digest(key.getBytes(UTF_8)), "AES"), new IvParameterSpec(IV));
            return cipher.doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }

    public static String toBase64(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /**
     * Returns null for text that is not Base64.
     */
    public static byte[] fromBase64(String text) {
        try {
            return Base64.decode(text, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static String encode(byte[] data) {
        return toBase64(data);
    }

    public static String encode(String text) {
        return hash(text);
    }

    public static String hash(String text) {
        return toHex(digest(text.getBytes(UTF_8)));
    }

    /**
     * MD5 hex of the file's content, or "" when it cannot be read.
     */
    public static String md5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                md.update(buffer, 0, count);
            }
            return toHex(md.digest());
        } catch (Exception e) {
            return "";
        }
    }

    private static byte[] digest(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            out[i * 2] = HEX[(bytes[i] >> 4) & 0xf];
            out[i * 2 + 1] = HEX[bytes[i] & 0xf];
        }
        return new String(out);
    }
}
