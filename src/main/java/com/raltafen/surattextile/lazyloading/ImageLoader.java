package com.raltafen.surattextile.lazyloading;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.raltafen.surattextile.GlobalApplicationClass;
import com.raltafen.surattextile.R;

/**
 * Shows images from URLs in ImageViews. Downloads run on a small shared thread pool into a file
 * cache under getCacheDir()/images, decoded bitmaps are kept in a shared in-memory cache, and
 * R.drawable.no_product shows while loading, when loading fails and for a URL without an image
 * name. A view gets a bitmap only if it still wants that URL (list rows are recycled).
 */
public class ImageLoader {

	private static final int TIMEOUT = 15000;
	private static final int MAX_SIZE = 1024;
	private static final int PLACEHOLDER = R.drawable.no_product;

	private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
			(int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getRowBytes() * value.getHeight();
		}
	};
	private static final ExecutorService executor = Executors.newFixedThreadPool(3);
	private static final Handler handler = new Handler(Looper.getMainLooper());

	private final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final File cacheDir;

	public ImageLoader(Context context) {
		cacheDir = new File(context.getCacheDir(), "images");
		cacheDir.mkdirs();
	}

	/** res is unused; the placeholder is set by resource id. */
	public void DisplayImage(String url, ImageView imageView, Resources res) {
		if (imageView == null) {
			return;
		}
		if (!hasImageName(url)) {
			imageViews.remove(imageView);
			imageView.setImageResource(PLACEHOLDER);
			return;
		}
		imageViews.put(imageView, url);
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		imageView.setImageResource(PLACEHOLDER);
		executor.submit(new Loader(url, imageView));
	}

	/**
	 * False for null and for a URL ending in "/" (a bare folder). For a thumbnail URL
	 * ".../thumb?src=<image url>&x=..", the src value is checked instead.
	 */
	static boolean hasImageName(String url) {
		if (url == null) {
			return false;
		}
		String u = url.trim();
		int src = u.indexOf("src=");
		if (src >= 0) {
			u = u.substring(src + 4);
			int amp = u.indexOf('&');
			if (amp >= 0) {
				u = u.substring(0, amp);
			}
		}
		return u.length() > 0 && !u.endsWith("/") && !u.toLowerCase().endsWith("%2f");
	}

	private boolean wanted(String url, ImageView imageView) {
		return url.equals(imageViews.get(imageView));
	}

	private class Loader implements Runnable {
		final String url;
		final ImageView imageView;

		Loader(String url, ImageView imageView) {
			this.url = url;
			this.imageView = imageView;
		}

		@Override
		public void run() {
			if (!wanted(url, imageView)) {
				return;
			}
			final Bitmap bitmap = getBitmap(url);
			if (bitmap == null) {
				return;
			}
			memoryCache.put(url, bitmap);
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (wanted(url, imageView)) {
						imageView.setImageBitmap(bitmap);
					}
				}
			});
		}
	}

	/** From the file cache, else downloaded into it first. Null on any failure. */
	private Bitmap getBitmap(String url) {
		File file = new File(cacheDir, fileName(url));
		Bitmap bitmap = decode(file);
		if (bitmap != null) {
			return bitmap;
		}
		File tmp = new File(cacheDir, file.getName() + ".tmp");
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setInstanceFollowRedirects(true);
			InputStream is = conn.getInputStream();
			OutputStream os = new FileOutputStream(tmp);
			try {
				GlobalApplicationClass.CopyStream(is, os);
			} finally {
				os.close();
				is.close();
			}
			// CopyStream stops quietly on an error, so a short file is a failed download.
			int length = conn.getContentLength();
			if ((length >= 0 && tmp.length() != length) || !tmp.renameTo(file)) {
				tmp.delete();
				return null;
			}
			return decode(file);
		} catch (Throwable e) {
			e.printStackTrace();
			tmp.delete();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** Decodes the file, scaled down by powers of 2 to at most MAX_SIZE px a side. */
	private static Bitmap decode(File file) {
		if (!file.exists()) {
			return null;
		}
		try {
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			bounds.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.getPath(), bounds);
			int scale = 1;
			while (bounds.outWidth / scale > MAX_SIZE || bounds.outHeight / scale > MAX_SIZE) {
				scale *= 2;
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = scale;
			Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
			if (bitmap == null) {
				file.delete();
			}
			return bitmap;
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		}
	}

	private static String fileName(String url) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return String.valueOf(url.hashCode());
		}
	}
}
