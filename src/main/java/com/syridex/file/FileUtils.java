/*
 * Static file helpers around one shared root, the app's files folder, which init() fills in. Path
 * helpers build locations under that root, readers turn files or streams into strings, and writers
 * copy streams or serialized objects to files. closeQuietly and closeAllQuietly close everything
 * the others open. The helpers print exceptions and return null, false or a partial result instead
 * of throwing, and init() must run before any method that uses the root.
 */
package com.syridex.file;

import android.text.TextUtils;

import com.syridex.core2.BaseApplication;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 描述:文件操作工具类(读取，写入)
 * File helpers. Relative paths are taken under the app's files folder, set by init();
 * downloads go to its "download" folder, named by the last part of their url.
 */
public class FileUtils {
    /**
     * Empty until init() runs, so paths built earlier lack the files-folder prefix and resolve
     * against the process's working directory.
     */
    private static String rootDir = "";

    public static void init() {
        // BaseApplication.instance must already be set, or this line throws NullPointerException.
        rootDir = BaseApplication.instance.getFilesDir().getPath() + File.separator;
        // The download folder is created up front, so saving to a path from getFilePath needs no
        // parent folder made first.
        ensureDir(getDownloadDir());
    }

    private static String getDownloadDir() {
        return rootDir + "download" + File.separator;
    }

    /**
     * Takes what follows the last '/', query string included: a url ending in "/clips/a.mp3?t=1"
     * maps to download/a.mp3?t=1. Two urls that share that last part map to the same file, and a
     * url with no '/' is used whole.
     */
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
        // The dot must come after the last '/': "v1.2/readme" gives "", "a.tar.gz" gives "gz", and
        // "name." gives "".
        int dot = path.lastIndexOf('.');
        return dot <= path.lastIndexOf('/') ? "" : path.substring(dot + 1);
    }

    public static boolean ensureDir(String path) {
        File dir = new File(path);
        // False when the path exists as a file or mkdirs fails; true for a folder that was already
        // there.
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean ensureFile(String path) {
        File file = new File(path);
        // Anything already at the path counts, a folder included, and is left untouched.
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
        // Folders and missing paths give false without any attempt to delete.
        return file.isFile() && file.delete();
    }

    public static void deletePath(String path) {
        // Removes the folder itself as well as its contents.
        delete(path, true);
    }

    /**
     * Deletes what a folder holds, and the path itself when deleteSelf is set.
     */
    public static void delete(String path, boolean deleteSelf) {
        File file = new File(path);
        // listFiles gives null for a plain file or a missing path, which ends the recursion.
        // Children go before their parent, so a folder is already empty when it is deleted, and
        // failed deletes are ignored.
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
        // The path is taken relative to rootDir, and the result is null when the file cannot be
        // read.
        return readFileAsString(rootDir + relativePath);
    }

    public static String readString(String relativePath) {
        return readFile(relativePath);
    }


    /**
     * Reads the whole stream as UTF-8 into one string. On IOException it returns whatever was read
     * before the failure, never null.
     */
    public static String readStream(InputStream fileStream) {
        // 将流以字符串形式读到内存
        BufferedReader reader = null;
        StringBuilder buffer = new StringBuilder();
        String line = null;
        try {
            reader = new BufferedReader(new InputStreamReader(
                    fileStream, "utf-8"));
            // readLine drops line terminators, so "a\nb" comes back as "ab".
            while ((line = reader.readLine()) != null) {
                buffer.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closes the caller's stream as well, so it cannot be read again after this call.
            closeAllQuietly(reader, fileStream);
        }
        return buffer.toString();
    }

    /**
     * Returns null only when the path is empty or null; in that case the stream is neither read
     * nor closed. If copying fails, the File is still returned and may be partial.
     */
    public static File copyStreamToFile(InputStream inputStream, String sdcardPath) {
        File imgFile = null;
        if (!TextUtils.isEmpty(sdcardPath)) {
            imgFile = new File(sdcardPath);
            FileOutputStream out = null;
            BufferedInputStream bis = null;
            try {
                // Opening the stream truncates any file already at the path.
                out = new FileOutputStream(imgFile);
                bis = new BufferedInputStream(inputStream);
                // A read may fill less than the 2 KB buffer, so only count bytes are written each
                // pass.
                byte buffer[] = new byte[2 * 1024];
                int count;
                while ((count = bis.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
                out.flush();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                closeAllQuietly(out, bis, inputStream);
            }
        }
        return imgFile;
    }


    /**
     * 关闭流
     *
     * @param closeable Closable
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                // Every Throwable from close is swallowed, so a failed close never reaches the
                // caller.
                closeable.close();
            } catch (Throwable e) {

            }
        }
    }

    /**
     * 关闭所有流
     *
     * @param closeables Closables
     */
    public static void closeAllQuietly(Closeable... closeables) {
        // Null entries are skipped by closeQuietly; calling with no arguments gives an empty array
        // and does nothing.
        for (int i = 0; i < closeables.length; i++) {
            closeQuietly(closeables[i]);
        }
    }


    /**
     * 读取内容
     *
     * @param filePath 文件路径
     * @return 文件内容
     */
    public static String readFileAsString(String filePath) {
        FileInputStream inputStream = null;
        String result = null;
        try {
            File file = new File(filePath);
            inputStream = new FileInputStream(file);
            // For a FileInputStream on a local file, available() is the number of bytes left, so
            // the array is sized to the whole file.
            byte[] b = new byte[inputStream.available()];
            inputStream.read(b);
            // Decoded with the platform default charset, unlike readStream, which uses UTF-8.
            result = new String(b);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, a missing file included, gives null.
            result = null;
        } finally {
            closeQuietly(inputStream);
        }
        return result;
    }


    /**
     * Trims each line and joins the lines with no separator. Returns null on any failure and an
     * empty string for an empty file.
     */
    public static String readTrimmedFile(String fileName) {
        String content = null;
        BufferedReader reader = null;
        try {
            File file = new File(fileName);
            // FileReader decodes with the platform default charset.
            reader = new BufferedReader(new FileReader(file));
            String line = "";
            StringBuilder strBuilder = new StringBuilder();
            while (line != null) {
                line = reader.readLine();
                if (line != null) {
                    strBuilder.append(line.trim());
                }
            }
            // The finally block closes the reader again; a second close on a BufferedReader has no
            // effect.
            reader.close();
            content = strBuilder.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(reader);
        }
        return content;
    }


    /**
     * 读取文件内容:不包含换行符.
     *
     * @param file File
     * @return 内容字符串
     */
    public static String readFileContent(File file) {
        // Line terminators are dropped and the platform default charset is used; any failure gives
        // null.
        String content = null;
        FileInputStream fileInputStream = null;
        BufferedReader reader = null;
        try {
            fileInputStream = new FileInputStream(file);
            StringBuilder result = new StringBuilder();
            if (fileInputStream != null) {
                reader = new BufferedReader(new InputStreamReader(
                        fileInputStream));
                String currLine = null;
                while ((currLine = reader.readLine()) != null) {
                    result.append(currLine);
                }
                content = result.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeAllQuietly(fileInputStream, reader);
        }
        return content;
    }

    /**
     * 存储对象
     *
     * @param object 对象
     * @param path   存储路径
     */
    public static void saveObject(Serializable object, String path) {
        FileOutputStream fileOutputStream = null;
        ObjectOutputStream objectOutputStream = null;
        try {
            File file = new File(path);
            // An existing file is overwritten. Failures are only printed, so the caller cannot
            // tell whether the object was saved.
            fileOutputStream = new FileOutputStream(file);
            objectOutputStream = new ObjectOutputStream(fileOutputStream);
            objectOutputStream.writeObject(object);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(fileOutputStream);
            closeQuietly(objectOutputStream);
        }
    }

    /**
     * 载入对象
     *
     * @param path 存储路径
     * @return 载入对象
     */
    @SuppressWarnings("unchecked")
    public static <T> T loadObject(String path) {
        FileInputStream fileInputStream = null;
        ObjectInputStream objectInputStream = null;
        Object result = null;
        try {
            // The file must hold what saveObject wrote; a missing or unreadable file gives null.
            fileInputStream = new FileInputStream(new File(path));
            objectInputStream = new ObjectInputStream(fileInputStream);
            result = objectInputStream.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(fileInputStream);
            closeQuietly(objectInputStream);
        }
        // The cast is unchecked, so a stored object of another type surfaces as a
        // ClassCastException where the caller assigns the result.
        return (T) result;
    }
}
