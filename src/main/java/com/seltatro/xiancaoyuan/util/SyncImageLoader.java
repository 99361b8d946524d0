package com.seltatro.xiancaoyuan.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads images on a background thread and hands each to its listener on the main thread,
 * with the key (a row position) it was asked with.
 */
public class SyncImageLoader {

	private static final ExecutorService executor = Executors.newFixedThreadPool(3);
	private final Handler handler = new Handler(Looper.getMainLooper());

	public interface OnImageLoadListener {
		void onImageLoad(Integer t, Drawable drawable);

		void onError(Integer t);
	}

	/**
	 * @param folder
	 *            kept for the callers' form; images are not stored on disk
	 */
	public void loadImage(final Integer t, final String imageUrl,
			final OnImageLoadListener listener, String folder) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					HttpURLConnection con = (HttpURLConnection) new URL(imageUrl).openConnection();
					InputStream in = con.getInputStream();
					bitmap = BitmapFactory.decodeStream(in);
					in.close();
					con.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}
				final Drawable drawable = bitmap == null ? null : new BitmapDrawable(null, bitmap);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (drawable != null) {
							listener.onImageLoad(t, drawable);
						} else {
							listener.onError(t);
						}
					}
				});
			}
		});
	}
}
