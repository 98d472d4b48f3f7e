/*
 * Base64-decodes content, then subtracts a repeating key character from each byte modulo 256,
 * giving one output char per byte.
 */
package com.syridex.picbook.download;

import android.util.Base64;

/**
 * 按密钥解码Base64数据
 */

public class KeyedBase64Decoder {
    public static String decode(String content, String key) {
        byte[] decodedBase64 = Base64.decode(content, 0);

        StringBuilder result = new StringBuilder();
        // 字节数组转字符串
        int keyLength = key.length();

        for (int i = 0; i < decodedBase64.length; i++) {
            // The key index for byte i is (3i + 2) mod key length; with a key of length 4, byte 1
            // uses index 1. An empty key makes this modulo throw ArithmeticException once there is
            // a byte to process.
            int keyOffset = ((i * 3) + 2) % keyLength;

            int par0 = decodedBase64[i];
            int par1 = key.charAt(keyOffset);

            char c = (char) ((par0 + 256 - par1) % 256);
            result.append(c);
        }

        return result.toString();
    }
}
