/*
 * Encodes protocol text by XOR-ing its UTF-8 bytes with a fixed repeating key and Base64-encoding
 * the result without line breaks. decrypt reverses the same steps, because XOR with the same key
 * undoes itself. MD5Encode gives a 32-character lowercase hex digest.
 */
package com.common.sdk.base.util;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * 服务器协议编码：UTF-8 字节与密钥 "security-lite" 循环异或后 Base64（标准字母表，不换行）
 */
public class EncryptUtils {
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final byte[] KEY = "security-lite".getBytes(Charset.forName("US-ASCII"));

    public static String encrypt(String content) {
        // Null and empty input both give "" without touching the key.
        if (content == null || content.length() == 0) {
            return "";
        }
        return Base64.encodeToString(xor(content.getBytes(UTF_8)), Base64.NO_WRAP);
    }

    // 空输入或非法 Base64 返回 ""
    public static String decrypt(String content) {
        if (content == null || content.length() == 0) {
            return "";
        }
        try {
            // Decoding is the exact reverse of encrypt: Base64 first, then the same xor, then
            // UTF-8.
            return new String(xor(Base64.decode(content, Base64.NO_WRAP)), UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    private static byte[] xor(byte[] data) {
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            // Byte i is paired with KEY[i % KEY.length], so the key restarts every KEY.length
            // bytes and any input length works.
            out[i] = (byte) (data[i] ^ KEY[i % KEY.length]);
        }
        return out;
    }

    // 32位小写 MD5
    public static String MD5Encode(String content) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(content.getBytes(UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns each byte into 0 to 255, written as two hex digits. For
                // example, -1 becomes "ff", and 16 bytes give 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // Any failure, including a null content, yields "".
            return "";
        }
    }
}
