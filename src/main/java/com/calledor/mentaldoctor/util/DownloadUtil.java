package com.calledor.mentaldoctor.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.calledor.mentaldoctor.manager.CacheManager;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking HTTP downloads for worker threads. Failures are logged and give null.
 */
public class DownloadUtil {
	private static final String TAG = "DownloadUtil";
	private static final int TIMEOUT = 15000;

	/**
	 * Kept open so the descriptor last handed out stays valid until the player has taken it;
	 * closed when the next file is opened.
	 */
	private static FileInputStream lastStream;

	private static HttpURLConnection open(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		int code = conn.getResponseCode();
		if (code != HttpURLConnection.HTTP_OK) {
			conn.disconnect();
			throw new Exception("HTTP " + code + " for " + url);
		}
		return conn;
	}

	/**
	 * The image at url decoded into a Bitmap, or null.
	 */
	public static Bitmap downloadBitmap(String url) {
		HttpURLConnection conn = null;
		try {
			conn = open(url);
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Log.e(TAG, "downloadBitmap failed: " + url, e);
			return null;
		} finally {
			if (conn != null) conn.disconnect();
		}
	}

	/**
	 * Downloads the file at serverPath into the app's cache directory and returns a readable
	 * descriptor of it, or null. The file is recorded in CacheManager, so CacheManager.clear()
	 * deletes it later.
	 */
	public static FileDescriptor downloadFileDescriptor(Context context, String serverPath) {
		HttpURLConnection conn = null;
		File file = new File(context.getCacheDir(), "play_" + Integer.toHexString(serverPath.hashCode()));
		try {
			conn = open(serverPath);
			boolean isNew = !file.exists();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int read;
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
			} finally {
				out.close();
				in.close();
			}
			if (isNew) CacheManager.getInstance(context).insert(file.getAbsolutePath());

			synchronized (DownloadUtil.class) {
				if (lastStream != null) {
					try { lastStream.close(); } catch (Exception e) { }
				}
				lastStream = new FileInputStream(file);
				return lastStream.getFD();
			}
		} catch (Exception e) {
			Log.e(TAG, "downloadFileDescriptor failed: " + serverPath, e);
			// A partial file is not kept.
			file.delete();
			return null;
		} finally {
			if (conn != null) conn.disconnect();
		}
	}
}
