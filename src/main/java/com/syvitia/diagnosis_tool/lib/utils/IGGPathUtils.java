/*
 * Works on path strings: it swaps the extension of a file path and takes the file name from a full
 * path, logging each intermediate value.
 */
package com.syvitia.diagnosis_tool.lib.utils;

public class IGGPathUtils {

	private static final String TAG = "IGGPathUtils";

	/**
	 * <strong>作用描述</strong><br>
	 * 更新文件路径的后缀名
	 * @param suffix 要更新的后缀名
	 * @param filePath 原始文件路径
	 */
	public static String replaceFileSuffix(String suffix, String filePath) {
		String newPath = "";
		String fileName = filePath.substring(filePath.lastIndexOf("/"));
		IGGLogUtils.printInfo(TAG, "fileName:" + fileName);
		// The dot check looks only at the last path segment, so "/sd/a.png" with "jpg" gives
		// "/sd/a.jpg", while "/sd.x/a" comes back unchanged. The suffix is passed without its dot
		// because the old dot is kept.
		if (fileName.contains(".")) {
			String oldSuffix = filePath.substring(filePath.lastIndexOf("."));
			IGGLogUtils.printInfo(TAG, "currentSuffix:" + oldSuffix);
			newPath = filePath.substring(0, filePath.lastIndexOf(".") + 1) + suffix;
			IGGLogUtils.printInfo(TAG, "newPath:" + newPath);
		}else{
			newPath = new String(filePath);
		}
		
		return newPath;
	}
	/**
	 *
	 * <strong>作用描述</strong><br>
	 * 根据全路径返回文件名
	 * @param filePath - 文件全路径
	 * @return 文件名
	 */
	public static String getFileNameFromPath(String filePath){
		String fileName = "";
		// An empty path gives an empty name, a path with no "/" is its own name, and a trailing
		// "/" gives an empty name.
		if(!"".equals(filePath)){
			if(filePath.indexOf("/") == -1){
				fileName = filePath;
			}else{
				int lastIndex = filePath.lastIndexOf("/");
				fileName = filePath.substring(lastIndex+1);
			}
		}
		IGGLogUtils.printInfo("file name:"+fileName);
		return fileName;
	}
}
