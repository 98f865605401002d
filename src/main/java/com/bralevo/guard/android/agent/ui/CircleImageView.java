/*
 * Draws the image as a circle cropped from its centre. onDraw turns the current drawable into a
 * bitmap with toBitmap, scales it to cover the padded content box, and paints a circle with that
 * bitmap as shader; super.onDraw is not called, so nothing else of ImageView is drawn.
 */
package com.bralevo.guard.android.agent.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：图片按中心裁剪铺满，只画出其中的内切圆。图片照常通过 setImageBitmap /
 * setImageDrawable / setImageResource 设置，Picasso 和 Universal Image Loader 都能直接加载进来。
 */
public class CircleImageView extends ImageView {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix matrix = new Matrix();
	private Bitmap buffer;

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int left = getPaddingLeft(), top = getPaddingTop();
		int w = getWidth() - left - getPaddingRight();
		int h = getHeight() - top - getPaddingBottom();
		Bitmap bitmap = toBitmap(getDrawable(), w, h);
		// No drawable, one with no usable size, or an empty content box draws nothing.
		if (bitmap == null || w <= 0 || h <= 0) {
			return;
		}
		// The larger ratio covers the box: a 200x100 bitmap in a 100x100 box gets scale 1 and an x
		// shift of -50, cropping both sides equally.
		float scale = Math.max(w / (float) bitmap.getWidth(), h / (float) bitmap.getHeight());
		matrix.setScale(scale, scale);
		matrix.postTranslate(left + (w - bitmap.getWidth() * scale) / 2f,
				top + (h - bitmap.getHeight() * scale) / 2f);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(matrix);
		paint.setShader(shader);
		canvas.drawCircle(left + w / 2f, top + h / 2f, Math.min(w, h) / 2f, paint);
	}

	/** 位图图片直接取其位图，其它图片（颜色、过渡动画等）每次画到一张复用的位图上 */
	private Bitmap toBitmap(Drawable drawable, int w, int h) {
		if (drawable == null) {
			return null;
		}
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Drawables without an intrinsic size, such as plain colours, are drawn at the content
		// size instead.
		int bw = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : w;
		int bh = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : h;
		if (bw <= 0 || bh <= 0) {
			return null;
		}
		// The buffer is reused while the size matches and cleared first so pixels from an earlier
		// frame don't show through transparent areas.
		if (buffer == null || buffer.getWidth() != bw || buffer.getHeight() != bh) {
			buffer = Bitmap.createBitmap(bw, bh, Bitmap.Config.ARGB_8888);
		} else {
			buffer.eraseColor(Color.TRANSPARENT);
		}
		drawable.setBounds(0, 0, bw, bh);
		drawable.draw(new Canvas(buffer));
		return buffer;
	}
}
