/*
 * Computes the lower-case hex MD5 of a file or of a string's UTF-8 bytes. A file is streamed in 8
 * KB reads. Both methods share toHex and turn any exception into "".
 */
package com.syridex.file;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * Lower-case hex md5 of a file or a text; "" when the file can't be read.
 */
public class Md5Utils {

    public static String md5File(String path) {
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(path);
            byte[] buffer = new byte[8192];
            int count;
            // The last read may fill only part of the buffer, so exactly count bytes are hashed.
            while ((count = in.read(buffer)) != -1) {
                digest.update(buffer, 0, count);
            }
            return toHex(digest.digest());
        } catch (Exception e) {
            // A missing file, a null path and a read error all end here, so the caller gets the
            // same "" for each.
            return "";
        } finally {
            FileUtils.closeQuietly(in);
        }
    }

    public static String md5Text(String text) {
        try {
            return toHex(MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")));
        } catch (Exception e) {
            return "";
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // & 0xff lifts a negative byte into 0..255, so -1 prints as "ff"; %02x pads to two
            // digits, so 10 prints as "0a".
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
