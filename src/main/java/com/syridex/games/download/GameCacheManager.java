/*
 * Maps game media URLs to files under one app storage folder named gamecard, with a subfolder per
 * game id. Each file is named by the MD5 of its URL plus the URL's extension. A lazily created
 * singleton holds the folder path: GameDownloader writes there and CardView reads from it.
 */
package com.syridex.games.download;

import android.text.TextUtils;

import com.syridex.file.FileUtils;
import com.syridex.file.Md5Utils;
import com.syridex.core.HimiApplication;
import com.syridex.core.util.StoragePaths;

import java.io.File;

public class GameCacheManager {
	
	private static GameCacheManager instance;
	
	public String cacheDir;
	
	private GameCacheManager() {
		this.cacheDir = StoragePaths.getStorageDir(HimiApplication.instance, "gamecard");
		File dir = new File(cacheDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}
	
	public static GameCacheManager getInstance() {
		if (instance == null) {
			synchronized (GameCacheManager.class) {
				if (instance == null) {
					instance = new GameCacheManager();
				}
			}
		}
		return instance;
	}
	
	public File getFile(int id, String path) {
		File dir = getDir(id);
		// Hashing the full URL gives it a fixed file name, so the downloader can check for an
		// existing copy before fetching.
		String name = Md5Utils.md5Text(path);
		String suffix = FileUtils.getExtension(path);
		return new File(dir, TextUtils.concat(name, ".", suffix).toString());
	}
	
	public File getDir(int id) {
		// Creates the per-game folder when it is missing, so files built by getFile always have a
		// parent.
		File dir = new File(cacheDir + "/" + String.valueOf(id));
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}
	
	public String getFilePath(int id, String fileName){
		return this.getFile(id, fileName).getAbsolutePath();
	}
}
