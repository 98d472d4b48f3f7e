/*
 * Packs files and directory trees into a ZIP, extracts all entries or only name-matched ones into
 * a directory, and reads entry names and comments. The two zip methods stream through one
 * ZipOutputStream, and addToZip recurses into directories, building each entry's relative path
 * from its parents. The two unzip methods walk a ZipFile's entries, use isInsideDir to check that
 * each resolved target stays under the output directory, create parent folders on demand and copy
 * bytes through a BUFFER_SIZE array. getEntries reads every entry and closes the archive before
 * returning, so listEntryNames holds no open file.
 */
package com.syridex.core.util;

import com.syridex.file.FileUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * 压缩解压工具类
 * 
 */
public class ZipUtils {
	/**
	 * Buffer大小
	 */
	private final static int BUFFER_SIZE = 1024 * 1024;

	/**
	 * 压缩多个文件到Zip
	 * 
	 * @param files
	 * @param zipFile
	 * @throws IOException
	 */
	public static void zipFiles(Collection<File> files, File zipFile)
			throws IOException {
		// Closing zipOut first finishes the archive and writes its central directory; closing out
		// afterwards covers the case where zipOut was never created.
		ZipOutputStream zipOut = null;
		BufferedOutputStream out = null;
		try {
			out = new BufferedOutputStream(new FileOutputStream(zipFile),
					BUFFER_SIZE);
			zipOut = new ZipOutputStream(out);
			// Each top-level item starts with an empty parent path, so it lands at the archive
			// root under its own name.
			for (File file : files) {
				addToZip(file, zipOut, "");
			}
		} finally {
			FileUtils.closeQuietly(zipOut);
			FileUtils.closeQuietly(out);
		}
	}

	/**
	 * 压缩文件到zip文件并设置注释
	 * 
	 * @param files
	 * @param zipFile
	 * @param comment
	 * @throws IOException
	 */
	public static void zipFilesWithComment(Collection<File> files,
			File zipFile, String comment) throws IOException {
		ZipOutputStream zipOut = null;
		BufferedOutputStream out = null;
		try {
			out = new BufferedOutputStream(new FileOutputStream(zipFile),
					BUFFER_SIZE);
			zipOut = new ZipOutputStream(out);
			for (File file : files) {
				addToZip(file, zipOut, "");
			}
			// The comment is held until the stream finishes, so setting it after the entries still
			// puts it in the archive's end record.
			zipOut.setComment(comment);
		} finally {
			FileUtils.closeQuietly(zipOut);
			FileUtils.closeQuietly(out);
		}
	}

	/**
	 * 解压Zip到指定目录
	 * 
	 * @param zipFile
	 * @param unzipDir
	 */
	public static void unzip(File zipFile, String unzipDir)
			throws ZipException, IOException {
		ZipEntry entry = null;
		String entryName = null;
		File targetFile = null;
		int length;
		OutputStream os = null;
		InputStream is = null;
		ZipFile zipfile = null;
		File unzipDirFile = new File(unzipDir);
		if (!unzipDirFile.exists()) {
			unzipDirFile.mkdirs();
		}
		zipfile = new ZipFile(zipFile);
		for (Enumeration entries = zipfile.entries(); entries
				.hasMoreElements();) {
			entry = (ZipEntry) entries.nextElement();
			is = zipfile.getInputStream(entry);
			// Entry names are joined onto unzipDir as they stand; isInsideDir below decides
			// whether the result may be written.
			entryName = unzipDir + File.separator + entry.getName();
			// Directory entries end in "/" and are skipped; their folders are created when a file
			// beneath them is written.
			if (entryName.endsWith("/")) {
				continue;
			}
			targetFile = new File(entryName);
			// An entry that would land outside unzipDir stops extraction with a ZipException;
			// files already written stay on disk.
			if (!isInsideDir(targetFile, unzipDir)) {
				is.close();
				zipfile.close();
				throw new ZipException("Entry outside target directory: "
						+ entry.getName());
			}
			if (!targetFile.exists()) {
				File parentFile = targetFile.getParentFile();
				if (!parentFile.exists()) {
					parentFile.mkdirs();
				}
				targetFile.createNewFile();
			}
			// An existing file is overwritten from the start, because FileOutputStream truncates
			// it.
			os = new FileOutputStream(targetFile);
			byte[] buffer = new byte[BUFFER_SIZE];
			while ((length = is.read(buffer)) > 0) {
				os.write(buffer, 0, length);
			}
			is.close();
			os.close();
		}
		zipfile.close();

	}

	/**
	 * Extracts only file entries whose full name contains match as a plain substring and returns
	 * the written files in archive order; e.g. match ".png" picks "img/a.png" and also
	 * "a.png.bak".
	 */
	public static ArrayList<File> unzipMatching(File zipFile, String unzipDir,
			String match) throws ZipException, IOException {
		ArrayList<File> files = new ArrayList<File>();
		File targetFile = null;
		ZipEntry entry = null;
		String entryName = null;
		InputStream is = null;
		int length;
		OutputStream os = null;
		File unzipFolder = new File(unzipDir);
		ZipFile zipfile = null;
		if (!unzipFolder.exists()) {
			unzipFolder.mkdir();
		}
		zipfile = new ZipFile(zipFile);
		for (Enumeration entries = zipfile.entries(); entries
				.hasMoreElements();) {
			entry = (ZipEntry) entries.nextElement();
			if (!entry.getName().contains(match) || entry.isDirectory())
				continue;
			is = zipfile.getInputStream(entry);
			entryName = unzipDir + File.separator + entry.getName();
			targetFile = new File(entryName);
			if (!isInsideDir(targetFile, unzipDir)) {
				is.close();
				zipfile.close();
				throw new ZipException("Entry outside target directory: "
						+ entry.getName());
			}
			if (!targetFile.exists()) {
				File parentFile = targetFile.getParentFile();
				if (!parentFile.exists()) {
					parentFile.mkdirs();
				}
				targetFile.createNewFile();
			}
			os = new FileOutputStream(targetFile);
			byte[] buffer = new byte[BUFFER_SIZE];
			while ((length = is.read(buffer)) > 0) {
				os.write(buffer, 0, length);
			}
			is.close();
			os.close();
			files.add(targetFile);
		}
		zipfile.close();
		return files;
	}

	/**
	 * Compares canonical paths, so "..", "." and symbolic links are resolved first. The added
	 * trailing separator stops a sibling with a longer name from passing: with dir "/data/out",
	 * neither "/data/outside/x" nor "../x" (resolved to "/data/x") starts with "/data/out/".
	 */
	private static boolean isInsideDir(File file, String dir)
			throws IOException {
		String dirPath = new File(dir + File.separator).getCanonicalPath();
		if (!dirPath.endsWith(File.separator)) {
			dirPath = dirPath + File.separator;
		}
		return file.getCanonicalPath().startsWith(dirPath);
	}

	public static ArrayList<String> listEntryNames(File zipFile)
			throws ZipException, IOException {
		ArrayList<String> names = new ArrayList<String>();
		Enumeration<?> entries = getEntries(zipFile);
		while (entries.hasMoreElements()) {
			ZipEntry entry = (ZipEntry) entries.nextElement();
			names.add(getEntryName(entry));
		}
		return names;
	}

	/**
	 * 
	 * 获取zip文件下的所有文件
	 * 
	 * @param zipFile
	 *            压缩的Zip文件
	 * @return
	 * @throws ZipException
	 * @throws IOException
	 */
	public static java.util.Enumeration<?> getEntries(File zipFile)
			throws ZipException, IOException {
		ZipFile zipFileObj = new ZipFile(zipFile);
		// 关闭后无法再遍历，先复制所有条目
		ArrayList<ZipEntry> entries = new ArrayList<ZipEntry>(
				Collections.list(zipFileObj.entries()));
		zipFileObj.close();
		// The enumeration runs over a detached list, so callers can iterate it after the file has
		// been closed.
		return Collections.enumeration(entries);
	}

	/**
	 * 获取zip文件内文件的注释
	 * 
	 * @param entry
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	public static String getEntryComment(ZipEntry entry)
			throws UnsupportedEncodingException {
		String strComment = entry.getComment();
		if (strComment == null) {
			return null;
		}
		// Encodes the comment to GB2312 bytes and decodes each byte as one ISO-8859-1 character,
		// so ASCII text comes back unchanged while each two-byte GB2312 character becomes two
		// characters.
		String strComment2 = new String(strComment.getBytes("GB2312"), "8859_1");
		return strComment2;
	}

	/**
	 * 获取zip文件内文件的名称
	 * 
	 * @param entry
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	public static String getEntryName(ZipEntry entry)
			throws UnsupportedEncodingException {
		String strName = entry.getName();
		// Same byte-for-character conversion as getEntryComment; listEntryNames returns names in
		// this converted form.
		String strName2 = new String(strName.getBytes("GB2312"), "8859_1");
		return strName2;
	}

	private static void addToZip(File file, ZipOutputStream zipOut,
			String parentPath) throws FileNotFoundException, IOException {
		BufferedInputStream source = null;
		// 构造Zip文件包中的相对路径，即文件名
		parentPath = parentPath
				+ (parentPath.trim().length() == 0 ? "" : File.separator)
				+ file.getName();
		// 如果是目录，则递归处理目录中的各个子文件
		if (file.isDirectory()) {
			// Directories get no entry of their own, so an empty directory leaves nothing in the
			// archive.
			for (File f : file.listFiles()) {
				addToZip(f, zipOut, parentPath);
			}
		} else {
			try {
				byte data[] = new byte[BUFFER_SIZE];
				source = new BufferedInputStream(new FileInputStream(file),
						BUFFER_SIZE);
				// The entry header is written before its data, and closeEntry ends the entry
				// before the next file's putNextEntry.
				zipOut.putNextEntry(new ZipEntry(parentPath));
				int count;
				while ((count = source.read(data)) != -1) {
					zipOut.write(data, 0, count);
				}
				zipOut.flush();
				zipOut.closeEntry();
			} finally {
				FileUtils.closeQuietly((Closeable) source);
			}
		}

	}
}
