/*
 * Stand-in for SoundCloud's android-crop library (a fork of it with cameraImage and a public
 * CropUtil.generateUri; the library as a repository serves it, 1.0.1, has neither). Written
 * from the app's calls only: pick an image (ACTION_GET_CONTENT, result under REQUEST_PICK),
 * take a photo (ACTION_IMAGE_CAPTURE into the given Uri, result under REQUEST_CAMERA), and
 * crop: of(source, output).asSquare().withMaxSize(w, h).start(activity) starts
 * CropImageActivity, which writes the centred square of the source, scaled down to the maximum
 * size, as a JPEG to the output Uri and returns under REQUEST_CROP (RESULT_OK with the output
 * Uri, or RESULT_ERROR with the exception).
 */
package com.soundcloud.android.crop;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import java.io.File;

public class Crop {

	public static final int REQUEST_CROP = 6709;
	public static final int REQUEST_PICK = 9162;
	public static final int REQUEST_CAMERA = 1001;
	public static final int RESULT_ERROR = 404;

	static final String EXTRA_ASPECT_SQUARE = "aspect_square";
	static final String EXTRA_MAX_X = "max_x";
	static final String EXTRA_MAX_Y = "max_y";
	static final String EXTRA_ERROR = "error";

	private final Intent cropIntent;

	private Crop(Uri source, Uri destination) {
		cropIntent = new Intent();
		cropIntent.setData(source);
		cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, destination);
	}

	public static Crop of(Uri source, Uri destination) {
		return new Crop(source, destination);
	}

	/** The crop is the largest square in the middle of the image. */
	public Crop asSquare() {
		cropIntent.putExtra(EXTRA_ASPECT_SQUARE, true);
		return this;
	}

	/** The output is scaled down to fit width x height (in pixels) when larger. */
	public Crop withMaxSize(int width, int height) {
		cropIntent.putExtra(EXTRA_MAX_X, width);
		cropIntent.putExtra(EXTRA_MAX_Y, height);
		return this;
	}

	public void start(Activity activity) {
		cropIntent.setClass(activity, CropImageActivity.class);
		activity.startActivityForResult(cropIntent, REQUEST_CROP);
	}

	public static Uri getOutput(Intent result) {
		return result.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
	}

	public static Throwable getError(Intent result) {
		return (Throwable) result.getSerializableExtra(EXTRA_ERROR);
	}

	public static void pickImage(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
		try {
			activity.startActivityForResult(intent, REQUEST_PICK);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(activity, "没有可以选择图片的应用", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The camera writes the photo into {@code output} (a file Uri from CropUtil.generateUri). When
	 * the app declares a FileProvider with authority "<package>.cropfiles" the camera gets a
	 * content Uri for that file instead, as Android 7+ refuses to hand file Uris to other apps.
	 */
	public static void cameraImage(Activity activity, Uri output) {
		Uri target = output;
		String authority = activity.getPackageName() + ".cropfiles";
		if ("file".equals(output.getScheme())
				&& activity.getPackageManager().resolveContentProvider(authority, 0) != null) {
			target = FileProvider.getUriForFile(activity, authority, new File(output.getPath()));
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, target);
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		try {
			activity.startActivityForResult(intent, REQUEST_CAMERA);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(activity, "没有可以拍照的应用", Toast.LENGTH_SHORT).show();
		}
	}
}
