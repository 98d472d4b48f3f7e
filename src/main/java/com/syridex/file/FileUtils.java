package com.syridex.file;

import com.syridex.core2.BaseApplication;

import java.io.File;
import java.io.IOException;

/**
 * File helpers. Relative paths are taken under the app's files folder, set by init();
 * downloads go to its "download" folder, named by the last part of their url.
 */
public class FileUtils {
    private static String rootDir = "";

    public static void init() {
        rootDir = BaseApplication.instance.getFilesDir().getPath() + File.separator;
        ensureDir(getDownloadDir());
    }

    private static String getDownloadDir() {
        return rootDir + "download" + File.separator;
    }

    public static String getFilePath(String url) {
        return getDownloadDir() + url.substring(url.lastIndexOf('/') + 1);
    }

    public static String getDownloadPath(String url) {
        return getFilePath(url);
    }

    /**
     * The extension without its dot, or "" when the name has none.
     */
    public static String getExtension(String path) {
        int dot = path.lastIndexOf('.');
        return dot <= path.lastIndexOf('/') ? "" : path.substring(dot + 1);
    }

    public static boolean ensureDir(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean ensureFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            return true;
        }
        ensureDir(file.getParent());
        try {
            return file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean deleteFile(String path) {
        File file = new File(path);
        return file.isFile() && file.delete();
    }

    public static void deletePath(String path) {
        delete(path, true);
    }

    /**
     * Deletes what a folder holds, and the path itself when deleteSelf is set.
     */
    public static void delete(String path, boolean deleteSelf) {
        File file = new File(path);
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child.getPath(), true);
            }
        }
        if (deleteSelf) {
            file.delete();
        }
    }

    public static String readFile(String relativePath) {
        return FileUtils2.readFileAsString(rootDir + relativePath);
    }

    public static String readString(String relativePath) {
        return readFile(relativePath);
    }
}
