package com.raltafen.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Environment;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.raltafen.util.CommHttpClientUtil;
import com.raltafen.util.Constant;
import com.raltafen.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 图片异步加载: 先查内存缓存, 再查文件缓存(ImageManager.CACHE_DIR), 最后从网络下载.
 * 图片地址与CommHttpClientUtil一样受系统属性api.host影响.
 */
public class MImageLoader {

	// 下载线程数
	private static final int THREAD_COUNT = 4;

	/**
	 * Shared by every loader, so an image fetched on one screen is at hand on the next. Holds at
	 * most an eighth of the heap.
	 */
	private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
			(int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getRowBytes() * value.getHeight();
		}
	};

	private static final ExecutorService executor = Executors.newFixedThreadPool(
			THREAD_COUNT, new ThreadFactory() {
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "MImageLoader");
					t.setDaemon(true);
					return t;
				}
			});

	private File cacheDir;

	public MImageLoader(Context context) {
		// 没有SD卡时使用应用自己的缓存目录
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			cacheDir = new File(Environment.getExternalStorageDirectory(), ImageManager.CACHE_DIR);
		} else {
			cacheDir = new File(context.getCacheDir(), "images");
		}
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
	}

	public void DisplayImage(String url, Activity activity, ImageView imageView) {
		DisplayImage(url, activity, imageView, 0);
	}

	/**
	 * Tags imageView with url and shows the image once loaded, with corners of radius roundPx
	 * when roundPx > 0. The bitmap is set only if the view still carries url as its tag, so a
	 * recycled view keeps the image of its newest url.
	 */
	public void DisplayImage(final String url, final Activity activity,
			final ImageView imageView, final int roundPx) {
		imageView.setTag(url);
		if (StringUtils.isBlank(url)) {
			return;
		}
		Bitmap cached = memoryCache.get(url);
		if (cached != null) {
			imageView.setImageBitmap(roundPx > 0 ? toRoundCorner(cached, roundPx) : cached);
			return;
		}
		executor.execute(new Runnable() {
			public void run() {
				Bitmap bitmap = getBitmap(url);
				if (bitmap == null) {
					return;
				}
				final Bitmap shown = roundPx > 0 ? toRoundCorner(bitmap, roundPx) : bitmap;
				activity.runOnUiThread(new Runnable() {
					public void run() {
						if (url.equals(imageView.getTag())) {
							imageView.setImageBitmap(shown);
						}
					}
				});
			}
		});
	}

	/**
	 * Fetches the image in the calling thread, through the memory and file caches. null when it
	 * cannot be had.
	 */
	public Bitmap getBitmap(String url) {
		return getBitmap(url, null);
	}

	/**
	 * As getBitmap(url), but a view that is already laid out gets an image sub-sampled to about
	 * its size, to spare memory on large pictures.
	 */
	public Bitmap getBitmap(String url, View view) {
		if (StringUtils.isBlank(url)) {
			return null;
		}
		int reqWidth = view == null ? 0 : view.getWidth();
		int reqHeight = view == null ? 0 : view.getHeight();
		String key = (reqWidth > 0 && reqHeight > 0) ? url + "@" + reqWidth + "x" + reqHeight : url;
		Bitmap bitmap = memoryCache.get(key);
		if (bitmap != null) {
			return bitmap;
		}
		try {
			File file = new File(cacheDir, StringUtils.md5(url));
			byte[] data = null;
			if (file.isFile()) {
				data = readFile(file);
			}
			if (data == null || data.length == 0) {
				data = download(url);
				if (data == null) {
					return null;
				}
				writeFile(file, data);
			}
			bitmap = decode(data, reqWidth, reqHeight);
			if (bitmap != null) {
				memoryCache.put(key, bitmap);
			}
			return bitmap;
		} catch (Throwable e) {
			// 包括内存不足
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * A copy of bitmap with its corners rounded to radius pixels; null gives null.
	 */
	public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
		if (bitmap == null) {
			return null;
		}
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		RectF rectF = new RectF(rect);
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xff424242);
		canvas.drawRoundRect(rectF, pixels, pixels, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	private static Bitmap decode(byte[] data, int reqWidth, int reqHeight) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		if (reqWidth > 0 && reqHeight > 0) {
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, opts);
			int sampleSize = 1;
			while (opts.outWidth / (sampleSize * 2) >= reqWidth
					&& opts.outHeight / (sampleSize * 2) >= reqHeight) {
				sampleSize *= 2;
			}
			opts = new BitmapFactory.Options();
			opts.inSampleSize = sampleSize;
		}
		return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
	}

	private static byte[] download(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(
				CommHttpClientUtil.replaceApiHost(url)).openConnection();
		try {
			conn.setConnectTimeout(Constant.CONNECTION_TIMEOUT);
			conn.setReadTimeout(Constant.SO_TIMEOUT);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				return readAll(in);
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}

	private static byte[] readFile(File file) {
		try {
			InputStream in = new FileInputStream(file);
			try {
				return readAll(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Best effort: written to a temporary name first, so a half-written file is never read as
	 * the image.
	 */
	private static void writeFile(File file, byte[] data) {
		File temp = new File(file.getPath() + ".tmp");
		try {
			FileOutputStream out = new FileOutputStream(temp);
			try {
				out.write(data);
			} finally {
				out.close();
			}
			if (!temp.renameTo(file)) {
				temp.delete();
			}
		} catch (Exception e) {
			temp.delete();
		}
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			bos.write(buf, 0, n);
		}
		return bos.toByteArray();
	}
}
