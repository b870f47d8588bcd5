package com.raltafen.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片处理工具类
 */
public class BitmapUtils {

	// JPEG压缩质量
	private static final int JPEG_QUALITY = 90;

	private static final String HEX = "0123456789abcdef";

	/**
	 * Decodes the image file shrunk to fit inside maxWidth x maxHeight, keeping its aspect ratio.
	 * A smaller image is not enlarged. null when the file cannot be decoded.
	 */
	public static Bitmap scaleFile(String path, int maxWidth, int maxHeight) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return null;
		}
		// Sub-sampling in powers of two while the result stays at least as large as the box.
		int sampleSize = 1;
		while (opts.outWidth / (sampleSize * 2) >= maxWidth
				&& opts.outHeight / (sampleSize * 2) >= maxHeight) {
			sampleSize *= 2;
		}
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		if (width <= maxWidth && height <= maxHeight) {
			return bitmap;
		}
		float ratio = Math.min((float) maxWidth / width, (float) maxHeight / height);
		int newWidth = Math.max(1, Math.round(width * ratio));
		int newHeight = Math.max(1, Math.round(height * ratio));
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
		if (scaled != bitmap) {
			bitmap.recycle();
		}
		return scaled;
	}

	/**
	 * A copy of bitmap at exactly width x height; null gives null.
	 */
	public static Bitmap scale(Bitmap bitmap, int width, int height) {
		if (bitmap == null) {
			return null;
		}
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/**
	 * The bitmap as JPEG bytes; null gives null.
	 */
	public static byte[] Bitmap2Bytes(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, bos);
		return bos.toByteArray();
	}

	/**
	 * Two lower-case hex digits per byte; null gives null.
	 */
	public static String byte2hex(byte[] b) {
		if (b == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(b.length * 2);
		for (int i = 0; i < b.length; i++) {
			sb.append(HEX.charAt((b[i] >> 4) & 0x0f));
			sb.append(HEX.charAt(b[i] & 0x0f));
		}
		return sb.toString();
	}

	/**
	 * Writes the bitmap as a JPEG file, creating missing folders. Failures are only logged.
	 */
	public static void bitmapToFile(Bitmap bitmap, String path) {
		if (bitmap == null || path == null) {
			return;
		}
		FileOutputStream fos = null;
		try {
			File file = new File(path);
			File parent = file.getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			fos = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, fos);
			fos.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
