/*
 * Popup that inflates a caller-chosen layout and sends clicks on its clean and cancel buttons to
 * one caller listener. It dismisses itself when a touch ends above its pop_layout area. The window
 * fills the width, wraps its content height, takes focus and uses a translucent background.
 */
package com.bralevo.guard.android.agent.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.bralevo.guard.android.agent.R;

public class CleanCacheWindow extends PopupWindow {

	  private Button cleanBtn, cancelBtn;
	  private int resource = R.layout.clean_cache_dialog;
	  private View mMenuView;

	  @SuppressLint("InflateParams")
	public CleanCacheWindow(Context context, View.OnClickListener itemsOnClick,int resource) {
	    super(context);
	    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    this.resource = resource;
	    // The layout must contain views with ids clean, cancelBtn and pop_layout; if one is
	    // missing, the lookup returns null and the call on it throws.
	    mMenuView = inflater.inflate(resource, null);
	    cleanBtn = (Button) mMenuView.findViewById(R.id.clean);
	    cancelBtn = (Button) mMenuView.findViewById(R.id.cancelBtn);
	    
	    cancelBtn.setOnClickListener(itemsOnClick);
	    cleanBtn.setOnClickListener(itemsOnClick);
	    // 设置弹出窗体的View
	    this.setContentView(mMenuView);
	    // 设置弹出窗体的宽
	    this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
	    // 设置弹出窗体的高
	    this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
	    // 设置弹出窗体可点击
	    this.setFocusable(true);
	    // 设置弹出窗体动画效果
	    this.setAnimationStyle(R.style.PopupAnimation);
	    // 实例化一个ColorDrawable颜色为半透明
	    ColorDrawable dw = new ColorDrawable(0x80000000);
	    // 设置弹出窗体的背景
	    this.setBackgroundDrawable(dw);
	    mMenuView.setOnTouchListener(new View.OnTouchListener() {
	      @SuppressLint("ClickableViewAccessibility")
	      @Override
	      public boolean onTouch(View v, MotionEvent event) {
	        // pop_layout's top is measured within its own parent, so it only lines up with a touch
	        // y relative to the root when pop_layout is a direct child of the root.
	        int height = mMenuView.findViewById(R.id.pop_layout).getTop();
	        int y = (int) event.getY();
	        if (event.getAction() == MotionEvent.ACTION_UP) {
	          if (y < height) {
	            dismiss();
	          }
	        }
	        return true;
	      }
	    });
	  }
}
