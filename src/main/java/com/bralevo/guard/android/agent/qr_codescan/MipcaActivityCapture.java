/*
 * Reads a QR code from a picture the user picks and hands its text back to the caller. Tapping
 * tv_album opens a content picker for images; onActivityResult loads the chosen picture downscaled
 * through loadBitmap and passes it to decode. A failed read or decode shows a toast and leaves the
 * screen open so another picture can be tried.
 */
package com.bralevo.guard.android.agent.qr_codescan;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralevo.guard.android.agent.R;
import com.bralevo.guard.android.agent.framework.AppManager;
import com.bralevo.guard.android.agent.ui.UIFragmentActivity;
import com.bralevo.guard.android.agent.utils.ToastUtil;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 扫一扫：识别老师的二维码（SaosaoActivity 画的是老师的电话），以 "teacherID" 返回 RESULT_OK。
 * The camera is a device that can't be had here: the preview area of the layout is a plain
 * stand-in view, and the picture to decode comes from the album (tv_album). Whatever the source,
 * decoding goes through decode(Bitmap) with zxing's QRCodeReader.
 */
public class MipcaActivityCapture extends UIFragmentActivity implements View.OnClickListener {

	/**
	 * Request code matched in onActivityResult so results of other requests are ignored.
	 */
	private static final int REQUEST_ALBUM = 100;
	private static final int MAX_SIDE = 1024;// 相册图片缩小到的最大边长

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_capture);

		TextView title_text = (TextView) findViewById(R.id.title_textView);
		title_text.setText("扫一扫");
		RelativeLayout fanhui_rl = (RelativeLayout) findViewById(R.id.fanhui_rl);
		fanhui_rl.setOnClickListener(this);
		TextView tv_album = (TextView) findViewById(R.id.tv_album);
		tv_album.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fanhui_rl:
			finish();
			break;
		case R.id.tv_album:
			Intent album = new Intent(Intent.ACTION_GET_CONTENT);
			album.setType("image/*");
			startActivityForResult(album, REQUEST_ALBUM);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks and results carrying no URI fall through without any message.
		if (requestCode == REQUEST_ALBUM && resultCode == RESULT_OK && data != null && data.getData() != null) {
			Bitmap bitmap = loadBitmap(data.getData());
			if (bitmap == null) {
				ToastUtil.MyToast(this, "图片读取失败");
				return;
			}
			decode(bitmap);
		}
	}

	/**
	 * 识别图片中的二维码。识别到时以 "teacherID" 返回 RESULT_OK 并关闭，返回识别出的文字；
	 * 识别不到时提示并返回 null。
	 */
	public String decode(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// One ARGB int per pixel, read row by row with the width as stride; RGBLuminanceSource
		// turns them into gray levels before HybridBinarizer splits them into black and white.
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
		Map<DecodeHintType, Object> hints = new HashMap<DecodeHintType, Object>();
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		// TRY_HARDER makes the reader spend more time looking for a code, favouring accuracy over
		// speed.
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		String text;
		try {
			Result result = new QRCodeReader().decode(binaryBitmap, hints);
			text = result.getText();
		} catch (ReaderException e) {
			ToastUtil.MyToast(this, "未识别到二维码");
			return null;
		}
		Intent intent = new Intent();
		intent.putExtra("teacherID", text);
		setResult(RESULT_OK, intent);
		finish();
		return text;
	}

	// 读入相册图片，大图按 2 的倍数缩小
	private Bitmap loadBitmap(Uri uri) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// This first pass decodes only the size into outWidth and outHeight and returns no
			// bitmap.
			options.inJustDecodeBounds = true;
			InputStream in = getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			int sample = 1;
			// Doubles the sample until both sides fit: for 4000x3000, sample 1 and 2 leave 4000
			// and 2000 too wide, so it stops at 4 and decodes about 1000x750.
			while (options.outWidth / sample > MAX_SIDE || options.outHeight / sample > MAX_SIDE) {
				sample *= 2;
			}
			options = new BitmapFactory.Options();
			options.inSampleSize = sample;
			in = getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			return bitmap;
		} catch (IOException e) {
			// A null return makes the caller toast a read failure; decodeStream also yields null
			// for a file it cannot decode.
			return null;
		}
	}
}
