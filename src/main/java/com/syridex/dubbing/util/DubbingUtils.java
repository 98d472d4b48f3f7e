/*
 * Static helpers for dubbing: tagged logging, playback through one shared MediaPlayer, reading
 * text from assets or files, copying an asset to disk, joining files byte for byte, saving text
 * under the StoragePaths save directory, and checking for an on-screen navigation bar. The file
 * helpers other than mergeFiles catch their exceptions, print them and report failure through the
 * return value, while mergeFiles throws IOException to its caller. playAudio and stopAudio share
 * the static player, so a new playAudio call replaces whatever was playing.
 */
package com.syridex.dubbing.util;

import android.content.Context;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.util.Log;

import com.syridex.file.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.SequenceInputStream;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

/**
 * 收集配音功能通用函数.
 */
public class DubbingUtils {
    public static final String TAG = "dubbing";

    public static void logDebug(String msg) {
        Log.d(TAG, msg);
    }

    public static void logError(String msg) {
        Log.e(TAG, msg);
    }

    /**
     * Created lazily by playAudio and reused afterwards; nothing here releases it.
     */
    private static MediaPlayer mediaPlayer;

    public static boolean playAudio(String filePath, MediaPlayer.OnCompletionListener listener) {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        } else {
            // reset returns the reused player to the idle state, which setDataSource needs after
            // an earlier playback.
            mediaPlayer.reset();
        }
        // The completion listener is replaced on each call, so only the latest caller is notified.
        mediaPlayer.setOnCompletionListener(listener);

        boolean success = false;
        // prepare is synchronous, so this call blocks until the source is ready. Only IOException
        // gives false; other exceptions, such as an IllegalStateException, reach the caller.
        try {
            mediaPlayer.setDataSource(filePath);
            mediaPlayer.prepare();
            mediaPlayer.start();

            success = true;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return success;
    }

    /**
     * Returns true only if something was playing at the time; the player is kept for later
     * playAudio calls.
     */
    public static boolean stopAudio() {
        boolean success = false;
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            success = true;
        }

        return success;
    }

    /**
     * Returns the whole asset as one string, or "" if the asset can't be opened or read. Bytes are
     * decoded with the platform default charset.
     */
    public static String readAssetText(Context context, String filePath) {
        InputStreamReader isReader = null;
        BufferedReader bReader = null;
        String text = "";

        try {
            isReader = new InputStreamReader(context.getAssets().open(filePath));
            bReader = new BufferedReader(isReader);
            StringBuilder builder = new StringBuilder();
            int ch = -1;
            // Reads one char at a time; the BufferedReader keeps this from hitting the asset
            // stream for each char.
            while ((ch = bReader.read()) != -1) {
                builder.append((char) ch);
            }
            bReader.close();
            text = builder.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            FileUtils.closeQuietly(isReader);
            FileUtils.closeQuietly(bReader);
        }

        return text;
    }

    /**
     * Returns null when the file does not exist, "" when reading fails, and otherwise the trimmed
     * lines joined together. Example: lines " a " and "b" give "ab", or "a\r\nb\r\n" when
     * retainSeperator is true.
     */
    public static String readFileText(String filePath, boolean retainSeperator) {
        BufferedReader reader = null;
        String text = null;

        try {
            File file = new File(filePath);
            if (!file.exists()) {
                return text;
            }

            reader = new BufferedReader(new FileReader(file));
            String line = "";
            StringBuilder sb = new StringBuilder();
            while (line != null) {
                line = reader.readLine();
                if (line == null) {
                    break;
                }

                // Trimming also drops leading indentation, so spacing at line edges is lost
                // whatever the flag.
                sb.append(line.trim());
                if (retainSeperator) {
                    sb.append("\r\n");
                }
            }

            reader.close();
            text = sb.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
            text = "";
        } finally {
            FileUtils.closeQuietly(reader);
        }

        return text;
    }

    /**
     * Returns true only if the whole asset was copied. The output is opened first, so an asset
     * that can't be opened still leaves a file at savePath, empty or truncated.
     */
    public static boolean copyAsset(Context context, String assetName, String savePath) {
        InputStream in = null;
        OutputStream out = null;

        boolean success = false;

        try {
            out = new FileOutputStream(savePath);

            in = context.getAssets().open(assetName);
            byte[] buffer = new byte[1024];

            int result = in.read(buffer);
            // read returns -1 at end of stream; the loop also stops on a 0-byte read.
            while (result > 0) {
                out.write(buffer, 0, result);
                result = in.read(buffer);
            }

            success = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (null != out) {
                    out.flush();
                    out.close();
                }
                if (null != in) {
                    in.close();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }

        return success;
    }

    /**
     * Writes the source files one after another into mergedFile, in list order. Each source is
     * opened before the output is touched, so a missing source throws before mergedFile is
     * deleted.
     */
    public static void mergeFiles(List<String> srcFiles, String mergedFile) throws IOException {
        Vector<FileInputStream> fileInputStreams = new Vector<FileInputStream>();
        for (String s : srcFiles) {
            FileInputStream inputStream = new FileInputStream(s);
            fileInputStreams.add(inputStream);
        }

        Enumeration<FileInputStream> fileInputStreamEnum = fileInputStreams.elements();
        SequenceInputStream sequenceInputStream = new SequenceInputStream(
                fileInputStreamEnum);

        File file = new File(mergedFile);
        // Any old file is deleted and recreated, so the result holds only the merged bytes and
        // never old trailing data.
        if (file.exists()) {
            file.delete();
        }
        file.createNewFile();

        FileOutputStream fileOutputStream = new FileOutputStream(file);
        int temp = 0;
        byte[] byteArray = new byte[1024];
        while ((temp = sequenceInputStream.read(byteArray, 0, 1024)) != -1) {
            fileOutputStream.write(byteArray, 0, temp);
        }
        fileOutputStream.flush();

        sequenceInputStream.close();
        fileOutputStream.close();
    }

    /**
     * Writes text into newFileName under StoragePaths.getSavePath(), replacing any content there.
     * text.getBytes() uses the platform default charset.
     */
    public static boolean saveText(String newFileName, String text) {
        boolean success = false;
        FileOutputStream fout = null;

        String newFilePath = StoragePaths.getSavePath() + newFileName;
        FileUtils.ensureFile(newFilePath);

        try {
            fout = new FileOutputStream(newFilePath);
            fout.write(text.getBytes());
            fout.flush();

            success = true;
        } catch (Exception ex) {
            ex.printStackTrace();

            // On failure FileUtils.ensureFile is called again on the same path before false is
            // returned.
            FileUtils.ensureFile(newFilePath);
            success = false;
        } finally {
            FileUtils.closeQuietly(fout);
        }

        return success;
    }

    /**
     * Starts from the framework's config_showNavigationBar resource, then lets the
     * qemu.hw.mainkeys system property override it, read through reflection on the hidden
     * SystemProperties class. Any reflection failure leaves the resource result, which is false if
     * the resource is absent.
     */
    public static boolean hasNavigationBar(Context context) {
        Resources rs = context.getResources();

        boolean reuslt = false;
        int id = rs.getIdentifier("config_showNavigationBar", "bool",
                "android");
        if (id > 0) {
            reuslt = rs.getBoolean(id);
        }
        try {
            Class systemPropertiesClass = Class
                    .forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemPropertiesClass,
                    "qemu.hw.mainkeys");

            final String sNavBarOverride = navBarOverride;
            // "1" forces false and "0" forces true; any other value, including "", keeps the
            // resource result.
            if ("1".equals(sNavBarOverride)) {
                reuslt = false;
            } else if ("0".equals(sNavBarOverride)) {
                reuslt = true;
            }
        } catch (Exception e) {

        }
        return reuslt;
    }
}
