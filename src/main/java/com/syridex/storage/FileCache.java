/*
 * Stores response text in files inside the "http" folder of the app cache, each named by the md5
 * of its key, and reads the text back by the same key. Each getInstance builds a new object over
 * the same folder.
 */
package com.syridex.storage;

import com.syridex.core2.BaseApplication;
import com.syridex.file.FileUtils;
import com.syridex.file.Md5Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Responses kept on disk under the md5 of their key, so a request can show its last answer
 * before (or without) the network.
 */
public class FileCache {
    private final File dir;

    private FileCache() {
        dir = new File(BaseApplication.instance.getCacheDir(), "http");
        // Runs on every getInstance; a folder that already exists is left as it is.
        dir.mkdirs();
    }

    public static FileCache getInstance() {
        return new FileCache();
    }

    /**
     * The cached text, or null when there is none or it can't be read.
     */
    public String readFileSafe(String key) {
        // Hashing turns any key, even a URL with slashes, into one flat file name.
        File file = new File(dir, Md5Utils.md5Text(key));
        return file.exists() ? FileUtils.readFileAsString(file.getPath()) : null;
    }

    /**
     * Writes beside the old copy first and then swaps it in, so a reader never sees half a file.
     */
    public void writeAltFile(String key, String content) {
        File file = new File(dir, Md5Utils.md5Text(key));
        File alt = new File(dir, file.getName() + ".alt");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(alt);
            out.write(content.getBytes("UTF-8"));
            out.close();
            // Set to null after close, so the finally block does not close the stream a second
            // time.
            out = null;
            alt.renameTo(file);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            FileUtils.closeQuietly(out);
        }
    }
}
