/*
 * Static helpers that turn image URLs into local file names, convert image files to and from
 * Base64 text, and shrink images into in-memory byte streams. The two compress methods decode the
 * file with BitmapFactory, re-encode it into a ByteArrayOutputStream and return a
 * ByteArrayInputStream over the bytes. compressImageByQuality also writes a copy to external
 * storage through savePic.
 */
package com.syvitia.crm.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class IGGImageUtils {

	public static final int MAX_SIZE = 2 * 1024;

	public static String getImagePath(String imageUrl) {
		String fileName = imageUrl.substring(imageUrl.lastIndexOf("/") + 1, imageUrl.length());
		String fileStr = "/" + fileName;
		IGGLogUtils.printInfo("image path:" + fileStr);
		return fileStr;
	}

	/**
	 * get thumbnail image path
	 *
	 * @param imageUrl
	 * @return thumbnail image path
	 */
	public static String getThumbnailImagePath(String imageUrl) {
		String fileName = imageUrl.substring(imageUrl.lastIndexOf("/") + 1, imageUrl.length());
		String fileStr = "/th" + fileName;
		IGGLogUtils.printInfo("thum image path:" + fileStr);
		return fileStr;
	}

	public static String encodeToBase64(String imagePath) {
		// The path must name a file BitmapFactory can decode; PNG is lossless, so the quality of
		// 100 has no effect on the bytes.
		Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
		byte[] byteArray = byteArrayOutputStream.toByteArray();
		byte[] resultBytes = Base64.encode(byteArray, Base64.DEFAULT);
		return new String(resultBytes);
	}

	public static Bitmap decodeBase64ToBitmap(String base64Str) {
		byte[] decodeByte = Base64.decode(base64Str, Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(decodeByte, 0, decodeByte.length);
	}

	public static ByteArrayInputStream compressImageByQuality(String path, int maxSize) {
		Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
		Bitmap image = BitmapFactory.decodeFile(path);
		if (path.endsWith("jpg") || path.endsWith("jpeg"))
			format = Bitmap.CompressFormat.JPEG;
		else if (path.endsWith("png"))
			format = Bitmap.CompressFormat.PNG;
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		image.compress(format, 100, output);
		int options = 100;
		output.reset();
		// Final quality is 30 (100 minus 70), written into the emptied buffer; PNG output ignores
		// the quality value.
		options -= 70;
		image.compress(format, options, output);
		ByteArrayInputStream isBm = new ByteArrayInputStream(output.toByteArray());
		BitmapFactory bt = new BitmapFactory();
		Bitmap newBm = bt.decodeStream(isBm);
		// Saves the re-decoded image to external storage; the source file at path is left as it
		// was.
		savePic(newBm, path);
		// decoding consumed the stream; rewind it for the caller
		isBm.reset();
		return isBm;
	}

	private static void savePic(Bitmap b, String strFileName) {
		FileOutputStream fos = null;
		Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
		if (strFileName.endsWith("jpg") || strFileName.endsWith("jpeg"))
			format = Bitmap.CompressFormat.JPEG;
		else if (strFileName.endsWith("png"))
			format = Bitmap.CompressFormat.PNG;

		String saveFileName;
		// strFileName only chooses between tmp.jpg and tmp.png in the external storage root.
		if (format == Bitmap.CompressFormat.JPEG)
			saveFileName = Environment.getExternalStorageDirectory().getAbsolutePath() + "/tmp.jpg";
		else
			saveFileName = Environment.getExternalStorageDirectory().getAbsolutePath() + "/tmp.png";
		try {
			fos = new FileOutputStream(saveFileName);
			if (null != fos) {
				b.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.flush();
				fos.close();
			}
		} catch (FileNotFoundException e) {
			// Write errors are printed and swallowed, so callers are not told when saving fails.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public static ByteArrayInputStream compressImage(String path, int maxSize, int sampleSize, int quality) {
		IGGLogUtils.printInfo("compressImage start...");
		Bitmap image = null;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = 1;
		Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
		// Both branches pick JPEG, so the output is JPEG even for PNG paths.
		if (path.endsWith("jpg") || path.endsWith("jpeg"))
			format = Bitmap.CompressFormat.JPEG;
		else if (path.endsWith("png"))
			format = Bitmap.CompressFormat.JPEG;
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		while (true) {
			output.reset();
			// Each pass decodes with a sample size one larger than the last, starting at the
			// caller's value, while quality stays fixed; the only way out of the loop is the
			// return below.
			opts.inSampleSize = sampleSize++;
			IGGLogUtils.printInfo("inSampleSize:" + opts.inSampleSize);
			IGGLogUtils.printInfo("quality:" + quality);
			image = BitmapFactory.decodeFile(path, opts);
			image.compress(format, quality, output);
			IGGLogUtils.printInfo("bitmap size:" + output.toByteArray().length / 1024);
			// Size is compared in whole kilobytes rounded down: 3071 bytes gives 2, so maxSize 2
			// accepts it.
			if (output.toByteArray().length / 1024 <= maxSize) {
				ByteArrayInputStream isBm = new ByteArrayInputStream(output.toByteArray());
				IGGLogUtils.printInfo("compressImage end...");
				return isBm;
			}

		}
	}
}
