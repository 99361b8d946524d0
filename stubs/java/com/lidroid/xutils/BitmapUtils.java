/* Stand-in for xUtils 2's BitmapUtils (no registry serves xUtils): display() shows the loading drawable,
 * downloads and decodes the image on a background thread and sets it on the main thread (no caching). */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class BitmapUtils {
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "BitmapUtils");
			t.setDaemon(true);
			return t;
		}
	});

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private Drawable loadingImage;
	private Drawable loadFailedImage;

	/** The context is not needed here. */
	public BitmapUtils(Context context) {
	}

	public void configDefaultLoadingImage(Drawable drawable) {
		loadingImage = drawable;
	}

	public void configDefaultLoadFailedImage(Drawable drawable) {
		loadFailedImage = drawable;
	}

	public void display(final ImageView view, final String url) {
		if (loadingImage != null) {
			view.setImageDrawable(loadingImage);
		}
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = download(url);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (bitmap != null) {
							view.setImageBitmap(bitmap);
						} else if (loadFailedImage != null) {
							view.setImageDrawable(loadFailedImage);
						}
					}
				});
			}
		});
	}

	/** The decoded image, or null on any failure. */
	private static Bitmap download(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15 * 1000);
			conn.setReadTimeout(15 * 1000);
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
