/*
 * Builds directory paths for dubbing files under the shared show directory from the core
 * StoragePaths, which also creates each directory. Per-course and draft paths embed the course id,
 * and the output and save paths are shared by all courses.
 */
package com.syridex.dubbing.util;

import java.io.File;

/**
 * 提供配音相关文件的存储路径
 */
public class StoragePaths {

    /**
     * Appends "video" to the course directory without a trailing separator, and only the course
     * directory itself is created. Example: courseId 12 gives showDir + "course/12/video".
     */
    public static String getVideoPath(int courseId) {
        return getCoursePath(courseId) + "video";
    }

    public static String getAudioPath(int courseId) {
        return getCoursePath(courseId) + "audio";
    }

    public static String getSrtPath(int courseId) {
        return getCoursePath(courseId) + "srt";
    }

    /**
     * Example: courseId 12 gives showDir + "course/12/", ending in a separator so that names can
     * be appended directly. ensureDir runs on every call, so the directory exists before the path
     * is returned.
     */
    public static String getCoursePath(int courseId) {
        StringBuilder builder = new StringBuilder(com.syridex.core.util.StoragePaths.showDir);
        builder.append("course");
        builder.append(File.separator);
        builder.append(courseId);
        builder.append(File.separator);

        com.syridex.core.util.StoragePaths.ensureDir(builder.toString());

        return builder.toString();
    }

    /**
     * 草稿目录.
     */
    public static String getDraftPath(int courseId) {
        // Same layout as the course directory but under "draft", e.g. showDir + "draft/12/" for
        // courseId 12.
        StringBuilder builder = new StringBuilder(com.syridex.core.util.StoragePaths.showDir);
        builder.append("draft");
        builder.append(File.separator);
        builder.append(courseId);
        builder.append(File.separator);

        com.syridex.core.util.StoragePaths.ensureDir(builder.toString());

        return builder.toString();
    }

    /**
     * 输出目录
     */
    public static String getOutputPath() {
        StringBuilder builder = new StringBuilder(com.syridex.core.util.StoragePaths.showDir);
        builder.append("output");
        builder.append(File.separator);

        com.syridex.core.util.StoragePaths.ensureDir(builder.toString());

        return builder.toString();
    }

    /**
     * Used by DubbingUtils.saveText, which appends a file name straight to this path, so the
     * trailing separator matters.
     */
    public static String getSavePath() {
        StringBuilder builder = new StringBuilder(com.syridex.core.util.StoragePaths.showDir);
        builder.append("save");
        builder.append(File.separator);

        com.syridex.core.util.StoragePaths.ensureDir(builder.toString());

        return builder.toString();
    }
}
