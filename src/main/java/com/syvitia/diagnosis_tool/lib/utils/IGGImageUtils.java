/*
 * Prepares image files for upload. It derives relative names for an image and its thumbnail,
 * converts between image files and Base64 text, and produces recompressed image bytes as input
 * streams. One path recompresses at a fixed quality and also writes the result to a temporary file
 * on external storage. The other downsamples while decoding and recompresses at a caller-given
 * quality. Decoding goes through BitmapFactory, so an undecodable file makes decodeFile return
 * null and the following compress call throws.
 */
package com.syvitia.diagnosis_tool.lib.utils;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class IGGImageUtils {
    public static final int MAX_SIZE = 2048;


    /**
     * Keeps only the text after the last "/" and prefixes "/", so "a/b/c.png" gives "/c.png". A
     * path with no slash gives "/" plus the whole path, because lastIndexOf returns -1 and the
     * substring starts at 0.
     */
    public static String getImagePath(String imgPath) {
        String name = "";
        String srcPath = imgPath;
        String fileName = srcPath.substring(srcPath.lastIndexOf("/") + 1,
                srcPath.length());
        String splitStr = "/";
        name = splitStr + fileName;

        IGGLogUtils.printInfo("image path:" + name);

        return name;
    }

    /**
     * Same name extraction as getImagePath, but with "th" placed before the name, so "a/b/c.png"
     * gives "/thc.png".
     */
    public static String getThumbnailImagePath(String imgPath) {
        String name = "";
        String srcPath = imgPath;

        String fileName = srcPath.substring(srcPath.lastIndexOf("/") + 1, srcPath.length());
        String splitStr = "/";
        String imgPrefix = "th";
        name = splitStr + imgPrefix + fileName;

        IGGLogUtils.printInfo("thum image path:" + name);
        return name;
    }

    public static String encodeToBase64(String imgPath) {
        Bitmap bitmap = BitmapFactory.decodeFile(imgPath);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 does not change the output.
        bitmap.compress(CompressFormat.PNG, 100, baos);
        byte[] bitmapBytes = baos.toByteArray();
        // Base64.DEFAULT inserts line breaks into the encoded text.
        byte[] base64Bytes = Base64.encode(bitmapBytes, Base64.DEFAULT);
        String base64Str = new String(base64Bytes);

        return base64Str;
    }

    public static Bitmap decodeBase64ToBitmap(String base64StrData) {
        byte[] decodedBytes = Base64.decode(base64StrData, Base64.DEFAULT);
        // Returns null when the decoded bytes are not a readable image.
        Bitmap decodedBmp = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
        return decodedBmp;
    }

    /**
     * 根据图片质量进行压缩
     *
     * @param fileName 图片路径
     */
    public static ByteArrayInputStream compressImageByQuality(String fileName,
                                                              int maxSize) {
        Bitmap bitmap = BitmapFactory.decodeFile(fileName);
        CompressFormat fmt = CompressFormat.JPEG;
        // The format comes from the case-sensitive ending of the name. Only names ending "png" use
        // PNG; every other name, including "IMG.JPG", is written as JPEG.
        if (fileName.endsWith("jpg") || fileName.endsWith("jpeg")) {
            fmt = CompressFormat.JPEG;
        } else if (fileName.endsWith("png")) {
            fmt = CompressFormat.PNG;
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(fmt, 100, baos);
        int options = 100;
        baos.reset();
        // The final quality is 100 - 70 = 30; the reset above discards the earlier quality-100
        // output.
        options -= 70;
        bitmap.compress(fmt, options, baos);

        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        BitmapFactory bitmapFactory = new BitmapFactory();
        // The quality-30 bytes are decoded back into a bitmap so that savePic can write the
        // recompressed image out.
        Bitmap newBitmap = bitmapFactory.decodeStream(isBm);
        savePic(newBitmap, fileName);
        // decoding consumed the stream; rewind it for the caller
        isBm.reset();
        return isBm;

    }

    private static void savePic(Bitmap bitmap, String fileName) {
        CompressFormat fmt = CompressFormat.JPEG;
        if (fileName.endsWith("jpg") || fileName.endsWith("jpeg")) {
            fmt = CompressFormat.JPEG;
        } else if (fileName.endsWith("png")) {
            fmt = CompressFormat.PNG;
        }

        String picpath = null;
        // Names that chose JPEG go to tmp.jpg and PNG names go to tmp.png, both in the external
        // storage root. Each call therefore overwrites the previous file of that kind.
        if (fmt == CompressFormat.JPEG) {
            picpath = Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + "/tmp.jpg";
        } else {
            picpath = Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + "/tmp.png";
        }

        // Failures to open or write the file are printed and swallowed, so the caller still
        // receives its stream.
        try {
            FileOutputStream fos = new FileOutputStream(picpath);
            if (null != fos) {
                bitmap.compress(CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 通过压缩图片大小的方式
     *
     * @param fileName     图片路径
     * @param inSampleSize 对图片的缩放
     * @param quality      等比例压缩的质量
     */
    public static ByteArrayInputStream compressImage(String fileName,
                                                     int maxSize, int inSampleSize, int quality) {
        IGGLogUtils.printInfo("compressImage start...");
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        BitmapFactory.decodeFile(fileName, options);

        CompressFormat fmt = CompressFormat.JPEG;
        if (fileName.endsWith("jpg") || fileName.endsWith("jpeg")) {
            fmt = CompressFormat.JPEG;
        } else if (fileName.endsWith("png")) {
            fmt = CompressFormat.JPEG;
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        baos.reset();
        // inSampleSize shrinks each dimension during decoding. For example, 4 gives a quarter of
        // the width and height, about a sixteenth of the pixels.
        options.inSampleSize = inSampleSize;
        IGGLogUtils.printInfo("inSampleSize:" + options.inSampleSize);
        IGGLogUtils.printInfo("quality:" + quality);
        BitmapFactory.decodeFile(fileName, options).compress(fmt, quality, baos);

        // Integer division reports whole kilobytes, so 1500 bytes logs as 1.
        IGGLogUtils.printInfo("bitmap size:" + baos.toByteArray().length / 1024);

        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        IGGLogUtils.printInfo("compressImage end...");
        return isBm;

    }
}
