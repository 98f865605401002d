/*
 * Stand-in for SoundCloud's android-crop library (the app's fork of it, see Crop). The
 * library's crop screen lets the user move a frame; this one has no screen: it crops at once
 * in onCreate (the centred square of the source when asSquare was asked, else the whole
 * image), scales it down to the maximum size, writes it as a JPEG to the output Uri and
 * finishes with the result for Crop.REQUEST_CROP. It must be declared in the app's manifest.
 */
package com.soundcloud.android.crop;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		Uri output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try {
			crop(getContentResolver(), intent.getData(), output,
					intent.getBooleanExtra(Crop.EXTRA_ASPECT_SQUARE, false),
					intent.getIntExtra(Crop.EXTRA_MAX_X, 0), intent.getIntExtra(Crop.EXTRA_MAX_Y, 0));
			setResult(RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
		} catch (IOException | RuntimeException e) {
			setResult(Crop.RESULT_ERROR, new Intent().putExtra(Crop.EXTRA_ERROR, e));
		}
		finish();
	}

	private static void crop(ContentResolver resolver, Uri source, Uri output, boolean square,
			int maxX, int maxY) throws IOException {
		if (source == null || output == null) {
			throw new IOException("没有图片");
		}
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		decode(resolver, source, bounds);
		if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
			throw new IOException("无法读取图片");
		}
		int width = square ? Math.min(bounds.outWidth, bounds.outHeight) : bounds.outWidth;
		int height = square ? width : bounds.outHeight;
		// decode at a power-of-two reduction that still covers the wanted size
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		while (maxX > 0 && maxY > 0 && width / (options.inSampleSize * 2) >= maxX
				&& height / (options.inSampleSize * 2) >= maxY) {
			options.inSampleSize *= 2;
		}
		Bitmap image = decode(resolver, source, options);
		if (image == null) {
			throw new IOException("无法读取图片");
		}
		int w = image.getWidth();
		int h = image.getHeight();
		if (square) {
			int side = Math.min(w, h);
			image = Bitmap.createBitmap(image, (w - side) / 2, (h - side) / 2, side, side);
			w = side;
			h = side;
		}
		if (maxX > 0 && maxY > 0 && (w > maxX || h > maxY)) {
			float scale = Math.min((float) maxX / w, (float) maxY / h);
			image = Bitmap.createScaledBitmap(image, Math.max(1, Math.round(w * scale)),
					Math.max(1, Math.round(h * scale)), true);
		}
		// a file Uri (from CropUtil.generateUri) is written straight to its file
		OutputStream out = "file".equals(output.getScheme())
				? new FileOutputStream(output.getPath()) : resolver.openOutputStream(output);
		if (out == null) {
			throw new IOException("无法保存图片");
		}
		try {
			image.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} finally {
			out.close();
		}
	}

	private static Bitmap decode(ContentResolver resolver, Uri source, BitmapFactory.Options options)
			throws IOException {
		InputStream in = resolver.openInputStream(source);
		if (in == null) {
			throw new IOException("无法读取图片");
		}
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}
}
