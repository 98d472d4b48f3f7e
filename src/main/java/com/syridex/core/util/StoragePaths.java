/*
 * Works out and creates the app's folders for books, audio, the dubbing cache and a hidden .show
 * folder inside that cache. It then maps download URLs to file paths in those folders, naming each
 * file by the MD5 of its URL. initDirectories fills the static directory strings and must run
 * before any path getter, or the getters prefix an empty string. When external storage is mounted,
 * a .nomedia file is placed in the app folder.
 */
package com.syridex.core.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.syridex.core2.BaseApplication;
import com.syridex.file.Md5Utils;
import com.syridex.core.HimiApplication;

import java.io.File;
import java.io.IOException;

public class StoragePaths {

    /**
     * Each ends with a separator once initDirectories has run; they are empty until then.
     */
    public static String bookDir = "";
    public static String audioDir = "";
    public static String dubCacheDir = "";
    public static String showDir = "";

    public static void initDirectories() {
        BaseApplication context = BaseApplication.instance;

        //初始化存储目录
        bookDir = getStorageDir(context, "book");
        ensureDir(bookDir);

        audioDir = getStorageDir(context, "audio");
        ensureDir(audioDir);

        dubCacheDir = getStorageDir(context, "dub_cache");
        ensureDir(dubCacheDir);

        // dubCacheDir already ends with a separator, so this gives .../dub_cache/.show/.
        showDir = dubCacheDir + ".show" + File.separator;
        ensureDir(showDir);

        createNoMediaFile();
    }


    public static String getStorageDir(Context context, String name) {

        String dirPath = null;
        // Uses a fixed folder on external storage when it is mounted, and the app cache folder
        // otherwise. The name is framed by separators, for example .../com.syridex.english/book/.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dirPath = getExternalAppDir(context).getPath();
        } else {
            dirPath = context.getCacheDir().getPath();
        }

        return dirPath + File.separator + name + File.separator;
    }

    private static File getExternalAppDir(Context context) {
        // Always the same folder under the external storage root, whatever context is passed.
        return new File(Environment.getExternalStorageDirectory().getPath() + "/com.syridex.english/");
    }

    /**
     * 确保目录存在
     */
    public static boolean ensureDir(String path) {
        // Returns true when the path ends up as a directory. A plain file at the path is deleted
        // and replaced by a directory, and false means creating it or deleting the file failed.
        boolean isSuccessed = false;

        File dir = new File(path);
        if (!dir.exists()) {
            isSuccessed = dir.mkdirs();
        } else {
            if (!dir.isDirectory()) {
                if (dir.delete()) {
                    isSuccessed = dir.mkdirs();
                }
            } else {
                isSuccessed = true;
            }
        }

        return isSuccessed;
    }

    /**
     * 获得BOOK的保存路径，文件名为链接的MD5码
     */
    public static String getBookPath(String url) {
        // The book has no extension, only the MD5 of the URL.
        return bookDir + Md5Utils.md5Text(url);
    }

    /**
     * 获得AUDIO的保存路径
     */
    public static String getAudioPath(String url) {
        String path = audioDir + Md5Utils.md5Text(url);
        // Keeps the text from the last dot onward as the extension, so ".../a/b.mp3" maps to
        // audioDir plus the MD5 plus ".mp3"; with no dot there is no extension.
        int suffixStart = url.lastIndexOf(".");
        if (suffixStart != -1) {
            path += url.substring(suffixStart, url.length());
        }
        return path;
    }

    public static String getDubCachePath(String subPath) {

        // subPath is appended as it is, so it must carry any separator it needs.
        return TextUtils.concat(dubCacheDir, subPath).toString();
    }

    private static void createNoMediaFile() {

        // A .nomedia file tells the Android media scanner to skip the folder, so cached media
        // stays out of the gallery and music apps; an existing file is left alone.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File noMediaFile = new File(getExternalAppDir(HimiApplication.context).getAbsolutePath(), ".nomedia");
            if (!noMediaFile.exists()) {
                try {
                    noMediaFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
