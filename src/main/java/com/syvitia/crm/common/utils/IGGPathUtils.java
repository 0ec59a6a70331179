/*
 * String helpers for file paths: swapping the extension of the last path segment, and extracting
 * that segment.
 */
package com.syvitia.crm.common.utils;

public class IGGPathUtils {
    private final static String TAG = "PathUtils";

    /**
     * 替换path文件结尾的后缀名
     *
     * @param suffix
     * @param path
     * @return
     */
    public static String replaceFileSuffix(String suffix, String path) {
        // The last segment; a path with no '/' is a file name alone.
        String fileName = path.substring(path.lastIndexOf("/") + 1);
        IGGLogUtils.printInfo(TAG, "fileName:" + fileName);
        /**new path*/
        String newPath;
        // Checks the last segment, not the whole path, so a dot only in a directory, as in
        // "a.d/b", leaves the path unchanged.
        if (fileName.contains(".")) {
            String currentSuffix = path.substring(path.lastIndexOf("."));
            IGGLogUtils.printInfo(TAG, "currentSuffix:" + currentSuffix);
            // Keeps everything up to and including the last dot, so suffix is given without one:
            // ("png", "a/b.txt") gives "a/b.png".
            newPath = path.substring(0, path.lastIndexOf(".") + 1) + suffix;
            IGGLogUtils.printInfo(TAG, "newPath:" + newPath);
        } else {
            newPath = new String(path);
        }
        return newPath;
    }

    public static String getFileNameFromPath(String path) {
        // An empty path gives ""; a path ending in '/' also gives "", since nothing follows the
        // last slash.
        String fileName = "";
        if (!"".equals(path)) {
            int index = path.indexOf("/");
            if (index == -1) {
                fileName = path;
            } else {
                int lastIndex = path.lastIndexOf("/");
                fileName = path.substring(lastIndex + 1);
            }
        }
        IGGLogUtils.printInfo("file name:" + fileName);
        return fileName;
    }
}
