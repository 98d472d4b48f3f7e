/*
 * Command-line tool that writes a copy of a file with every byte bitwise-complemented. main takes
 * one path and writes the result beside it with ".bin" appended. invertFile reads the whole source
 * into memory, passes it to invertBytes, and writes the result in one call. Applying the tool
 * twice restores the original bytes.
 */
package com.baidu.speech;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class GrammarFileUtil {

    public static byte[] invertBytes(byte[] originalBytes) {
        byte[] bytes = new byte[originalBytes.length];
        for (int i = 0; i < originalBytes.length; i++) {
            // Bitwise NOT of each byte, e.g. 0x0F becomes 0xF0; the input array is left unchanged.
            bytes[i] = (byte) (~originalBytes[i]);
        }
        return bytes;
    }

    public static void invertFile(File source, File dest) throws IOException {
        DataInputStream dis = null;
        FileOutputStream fos = null;
        try {
            dis = new DataInputStream(new FileInputStream(source));
            // The buffer is sized from the file length cast to int; readFully fails with an
            // EOFException if fewer bytes can be read.
            byte[] bytes = new byte[(int) source.length()];
            dis.readFully(bytes);
            byte[] destBytes = invertBytes(bytes);
            fos = new FileOutputStream(dest);
            fos.write(destBytes);
        } finally {
            // Each stream is closed only if it was opened, so a failure while opening or reading
            // still closes whichever stream exists.
            if (null != fos) {
                fos.close();
            }
            if (null != dis) {
                dis.close();
            }
        }
    }

    public static void main(String[] args) throws IOException {
        if (args == null || args.length < 1) {
            System.out.println("please input grammar path");
        } else {
            invertFile(new File(args[0]), new File(args[0] + ".bin"));
            System.out.println("success");
        }
    }

}
