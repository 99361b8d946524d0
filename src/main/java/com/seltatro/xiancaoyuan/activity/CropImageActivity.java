/*
 * Reads the image whose path comes in the intent, decodes it downsampled, cuts the centred square
 * and scales it to at most 300 pixels a side, then shows it. OK writes that bitmap to a
 * timestamped JPEG and returns its path. Cancel, or an image that cannot be read, returns
 * RESULT_CANCELED.
 */
package com.seltatro.xiancaoyuan.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.ab.util.AbFileUtil;
import com.seltatro.xiancaoyuan.R;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Crops the picture at extra "PATH" to a centred square of at most AVATAR_SIZE pixels for an
 * avatar. OK saves it as a JPEG in the image folder and returns its path under "PATH" with
 * RESULT_OK; cancel returns RESULT_CANCELED.
 */
public class CropImageActivity extends BaseActivity implements View.OnClickListener {
	private static final int AVATAR_SIZE = 300;
	private Bitmap cropped;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.crop_image);
		findViewById(R.id.okBtn).setOnClickListener(this);
		findViewById(R.id.cancelBtn).setOnClickListener(this);
		cropped = crop(getIntent().getStringExtra("PATH"));
		if (cropped == null) {
			toastMessage("图片读取失败");
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		((ImageView) findViewById(R.id.crop_image)).setImageBitmap(cropped);
	}

	private Bitmap crop(String path) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first pass reads only the dimensions, so working out the size and the sample factor
		// costs no pixel memory.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int side = Math.min(opts.outWidth, opts.outHeight);
		if (side <= 0) {
			return null;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = 1;
		// Doubles the power-of-two sample while the short side, halved once more, still reaches
		// AVATAR_SIZE. For a 1000×800 image, 800/2 = 400 passes, so the sample becomes 2; 800/4 =
		// 200 fails, so it decodes at 500×400.
		while (side / (opts.inSampleSize * 2) >= AVATAR_SIZE) {
			opts.inSampleSize *= 2;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
		if (bitmap == null) {
			return null;
		}
		side = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2,
				(bitmap.getHeight() - side) / 2, side, side);
		// Images already smaller than AVATAR_SIZE keep their size instead of being scaled up.
		int size = Math.min(side, AVATAR_SIZE);
		return Bitmap.createScaledBitmap(square, size, size, true);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.okBtn) {
			File file = new File(AbFileUtil.getImageDownloadDir(this),
					"avatar_" + System.currentTimeMillis() + ".jpg");
			try {
				FileOutputStream out = new FileOutputStream(file);
				cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.close();
			} catch (Exception e) {
				e.printStackTrace();
				toastMessage("图片保存失败");
				// Stays on the screen after a failed save, so the user can try OK again or cancel.
				return;
			}
			Intent data = new Intent();
			data.putExtra("PATH", file.getPath());
			setResult(RESULT_OK, data);
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
