/*
 * Shows a QR code for the text passed in the "url" extra, drawn by createQRCode at seven tenths of
 * the screen's shorter side. onCreate sets up the title and back button, works out the size and
 * then encodes. An encoding failure leaves the image empty and shows a toast. The back button only
 * finishes the activity.
 */
package com.bralevo.guard.android.agent.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralevo.guard.android.agent.R;
import com.bralevo.guard.android.agent.framework.AppManager;
import com.bralevo.guard.android.agent.ui.UIFragmentActivity;
import com.bralevo.guard.android.agent.utils.ToastUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * 二维码：把传来的 "url"（机构、学生的 id 或老师的电话）画成二维码
 */
public class SaosaoActivity extends UIFragmentActivity implements View.OnClickListener {

	private TextView title_text;
	private ImageView iv_qrcode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_saosao);

		title_text = (TextView) findViewById(R.id.title_textView);
		title_text.setText("二维码");
		RelativeLayout fanhui_rl = (RelativeLayout) findViewById(R.id.fanhui_rl);
		fanhui_rl.setOnClickListener(this);
		iv_qrcode = (ImageView) findViewById(R.id.iv_qrcode);

		String url = getIntent().getStringExtra("url");
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Multiplying before dividing keeps integer precision: on a 1080 x 1920 screen this gives
		// 1080 * 7 / 10 = 756 pixels.
		int size = Math.min(metrics.widthPixels, metrics.heightPixels) * 7 / 10;
		try {
			iv_qrcode.setImageBitmap(createQRCode(url, size));
		} catch (WriterException e) {
			ToastUtil.MyToast(this, "二维码生成失败");
		}
	}

	/**
	 * 用 zxing 把文字编码成 size x size 的黑白二维码图片
	 */
	public static Bitmap createQRCode(String content, int size) throws WriterException {
		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		// Asks for a quiet zone of a single module around the code.
		hints.put(EncodeHintType.MARGIN, 1);
		BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
		// Width and height are read from the matrix rather than taken from size, so the bitmap
		// matches what zxing produced.
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Pixels are laid out row by row, so the point (x, y) lands at index y * width +
				// x; set modules become black and all others white.
				pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fanhui_rl:
			finish();
			break;
		default:
			break;
		}
	}
}
