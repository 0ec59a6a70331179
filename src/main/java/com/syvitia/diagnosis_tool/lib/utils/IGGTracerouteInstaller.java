/*
 * Installs a traceroute program bundled in the app assets into the app's private files directory
 * and checks whether it can be started. The install and the check both use getTraceroutePath, so
 * the copied file, the chmod target and the launched command all name the same file.
 * installExecutable has to succeed before the check can return true.
 */
package com.syvitia.diagnosis_tool.lib.utils;

import android.content.Context;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * traceroute工具安装类，可执行程序需位于assets目录，该类可以进行安装和检测安装
 *
 */
public class IGGTracerouteInstaller {
	private final static String TAG = "TRCRT";
	
	/**
	 * 检测工具是否安装
	 *
	 * @param context - 上下文
	 * @return 安装结果
	 */
	public static boolean isTracerouteInstalled(Context context) {
		// The check only tests that the program starts. Any exception, such as the file being
		// absent or not executable, gives false, and the exit code is never examined.
		boolean res = true;
        try{
            Process p = Runtime.getRuntime().exec(getTraceroutePath(context));
            // Blocks until the program, run with no arguments, exits.
            p.waitFor();
            p.destroy();
        }catch (Exception e){
        	res = false;
            IGGLogUtils.printInfo(TAG, "is_traceroute_installed: " + e.getMessage());
        }

        return res;
    }

    /**
     * 从assets拷贝可执行程序文件traceroute至应用的files目录下
     *
     * @param context - 上下文
     * @return 安装结果
     */
    public static boolean installExecutable(Context context) {
        boolean res = false;
        try{
            // The whole asset is buffered in memory and written in one call, replacing any earlier
            // copy at that path.
            InputStream sh = context.getAssets().open("traceroute");
            // The size from available() is taken as the full asset length and read in full.
            int length = sh.available();
            IGGLogUtils.printInfo(TAG, "traceroute len: " + length);
            byte[] bytes = new byte[length];
            new DataInputStream(sh).readFully(bytes);

            FileOutputStream fos = new FileOutputStream(new File(getTraceroutePath(context)));
            fos.write(bytes, 0, length);
            sh.close();
            fos.close();

            Runtime runtime = Runtime.getRuntime();
            // Runtime.exec can launch the copied file only once it has execute permission.
            Process proc = runtime.exec("chmod 755 " + getTraceroutePath(context));
            proc.waitFor();
            proc.destroy();
            IGGLogUtils.printInfo(TAG, "traceroute installed successfully");
            // Reached only after the copy and chmod finish without an IOException or
            // InterruptedException.
            res = true;
        }
        catch (IOException e){
            e.printStackTrace();
        	IGGLogUtils.printInfo(TAG, "save_executable: " + e.getMessage());
        }
        catch (InterruptedException e){
            e.printStackTrace();
            IGGLogUtils.printInfo(TAG, "save_executable: " + e.getMessage());
        }

        return res;
    }
    
    /**
     * 获取traceroute工具的全路径
     *
     * @param context - 上下文
     * @return traceroute工具的全路径
     */
	public static String getTraceroutePath(Context context){
		return context.getFilesDir().getPath() + "/traceroute";
	}
}
