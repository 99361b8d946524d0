package com.seltatro.xiancaoyuan.app;

import android.content.Context;

import com.seltatro.xiancaoyuan.util.App;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * The application. Its object cache keeps the lists the screens show, one file per key in a
 * folder of the app's own, so they can be shown again offline.
 */
public class AppContext extends App {

	private File cacheDir() {
		return getDir("object_cache", Context.MODE_PRIVATE);
	}

	public boolean saveObject(Serializable ser, String key) {
		ObjectOutputStream out = null;
		try {
			out = new ObjectOutputStream(new FileOutputStream(new File(cacheDir(), key)));
			out.writeObject(ser);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Returns null when nothing is cached under the key or the file cannot be read back.
	 */
	public Serializable readObject(String key) {
		File file = new File(cacheDir(), key);
		if (!file.exists()) {
			return null;
		}
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(new FileInputStream(file));
			return (Serializable) in.readObject();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
			}
		}
	}

	public void clearAppCache() {
		File[] files = cacheDir().listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}
}
