/*
 * Stand-in for the SwipeMenuListView library (com.baoyz), which no repository serves. One button
 * of a row's menu: background, width in pixels, title, its colour and size (sp), and an icon.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class SwipeMenuItem {

	private final Context mContext;
	private Drawable mBackground;
	private int mWidth;
	private String mTitle;
	private int mTitleColor;
	private int mTitleSize;
	private int mIcon;

	public SwipeMenuItem(Context context) {
		mContext = context;
	}

	public void setBackground(Drawable background) {
		mBackground = background;
	}

	public void setWidth(int width) {
		mWidth = width;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public void setTitleColor(int color) {
		mTitleColor = color;
	}

	public void setTitleSize(int size) {
		mTitleSize = size;
	}

	public void setIcon(int resId) {
		mIcon = resId;
	}

	public Drawable getBackground() {
		return mBackground;
	}

	public int getWidth() {
		return mWidth;
	}

	public String getTitle() {
		return mTitle;
	}

	public int getTitleColor() {
		return mTitleColor;
	}

	public int getTitleSize() {
		return mTitleSize;
	}

	/** The icon set by setIcon, or null when none. */
	public Drawable getIcon() {
		return mIcon == 0 ? null : mContext.getResources().getDrawable(mIcon);
	}
}
