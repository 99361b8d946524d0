/* Stand-in for andbase's AbFileUtil (no registry serves andbase): the image folder and decoding a bitmap from a file. */
package com.ab.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;

public class AbFileUtil {
	/** The app's external Pictures folder, else files/image; created if needed, null if neither can be made. */
	public static String getImageDownloadDir(Context context) {
		File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		if (dir == null || !(dir.isDirectory() || dir.mkdirs())) {
			dir = new File(context.getFilesDir(), "image");
			if (!dir.isDirectory() && !dir.mkdirs()) {
				return null;
			}
		}
		return dir.getAbsolutePath();
	}

	/** The decoded image, or null if the file is missing or cannot be decoded. */
	public static Bitmap getBitmapFromSD(File file) {
		if (file == null || !file.isFile()) {
			return null;
		}
		return BitmapFactory.decodeFile(file.getAbsolutePath());
	}
}
