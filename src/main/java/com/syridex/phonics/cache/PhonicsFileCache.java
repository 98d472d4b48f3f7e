/*
 * Lays out the on-disk phonics cache under one storage folder and reports what is there. An
 * archive sits at rootDir/<id>.zip and is extracted into a folder named by the MD5 of the unit's
 * url key, and letter and word media have fixed subpaths inside that folder. getInstance creates
 * one instance lazily, and its constructor creates the root folder first.
 */
package com.syridex.phonics.cache;

import android.text.TextUtils;

import com.syridex.file.Md5Utils;
import com.syridex.core.HimiApplication;
import com.syridex.core.util.StoragePaths;

import java.io.File;

/**
 * 自然拼读文件缓存
 */
public class PhonicsFileCache {
    private static PhonicsFileCache instance;

    /**
     * Field initializers run before the constructor body whatever their position in the source, so
     * rootDir is already set here.
     */
    private PhonicsFileCache() {
        File dir = new File(rootDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * 获取实例
     */
    public static PhonicsFileCache getInstance() {
        if (instance == null) {
            synchronized (PhonicsFileCache.class) {
                if (instance == null) {
                    instance = new PhonicsFileCache();
                }
            }
        }
        return instance;
    }

    public String rootDir = StoragePaths.getStorageDir(HimiApplication.context, "phonics");

    /**
     * zip文件路径
     */
    public String zipPath(String fileName) {
        // For example, fileName 12 gives rootDir/12.zip, so the archive is named by id, not by
        // url.
        return TextUtils.concat(rootDir, "/", fileName, ".zip").toString();
    }

    /**
     * 每个单元数据文件放在同一个文件夹下，
     * 文件夹的名字是该单元的下载地址的md5
     */
    public String unitDir(String urlKey) {
        return TextUtils.concat(rootDir, "/", Md5Utils.md5Text(urlKey)).toString();
    }

    public boolean hasUnitFiles(String urlKey) {
        File dir = new File(unitDir(urlKey));
        // Requires the folder to exist, report a nonzero length and list at least one entry.
        return dir.exists() && dir.length() > 0 && dir.listFiles().length > 0;
    }

    /**
     * 判断zip文件是否已缓存
     */
    public boolean isZipCached(int unitId) {
        File file = new File(zipPath(String.valueOf(unitId)));
        return file.exists() && file.length() > 0;
    }

    public String letterImagePath(String urlKey, int letterId, String imageName) {
        // Letter images follow unitDir/abc/<letterId>/img/<imageName>.png, so letter 3 named a
        // gives .../abc/3/img/a.png.
        return TextUtils.concat(unitDir(urlKey), "/abc/", String.valueOf(letterId), "/img/", imageName, ".png").toString();
    }

    /**
     * 取目录下的第一个文件，不一定是png格式。
     */
    public String firstWordImage(String unitId, int wordIndex) {
        File dir = new File(TextUtils.concat(unitDir(unitId), "/word/" + String.valueOf(wordIndex) + "/img/").toString());
        String[] files = dir.list();
        // A missing or empty folder gives null, and File.list order is unspecified, so the first
        // file is whichever name the file system lists first.
        if (files == null || files.length == 0) return null;
        return TextUtils.concat(dir.getAbsolutePath(), "/", files[0]).toString();
    }

    /**
     * 取目录下的第一个文件，不一定是OGG格式。
     */
    public String firstWordAudio(String unitId, int wordIndex) {
        File dir = new File(TextUtils.concat(unitDir(unitId), "/word/" + String.valueOf(wordIndex) + "/audio/").toString());
        String[] files = dir.list();
        if (files == null || files.length == 0) return null;
        return TextUtils.concat(dir.getAbsolutePath(), "/", files[0]).toString();
    }

    public String letterAudioPath(String letterImageUrl, int letterId, String audioName) {
        return TextUtils.concat(unitDir(letterImageUrl), "/abc/", String.valueOf(letterId), "/audio/", audioName, ".OGG").toString();
    }
}
