/*
 * Shows one class's students in a swipe-enabled, pull-to-refresh list loaded page by page from
 * /organization/classStudent, and lets the user open a student, add students, or move a student
 * out of the class. The class details arrive as intent extras; they are sent with each request and
 * passed on to the add-student screen. Three fields shared between callbacks drive loading: pageNo
 * picks the page, isLoadMore decides whether results replace or extend the adapter, and mAdapter
 * holds the rows that the click handlers read. Swiping a row opens a bottom popup whose buttons
 * call unbind with different state codes; on success unbind drops the row from the adapter.
 */
package com.bralevo.guard.android.agent.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.bralevo.guard.android.agent.MyApplication;
import com.bralevo.guard.android.agent.R;
import com.bralevo.guard.android.agent.adapter.SwipeMenuListViewAdapter;
import com.bralevo.guard.android.agent.framework.AppManager;
import com.bralevo.guard.android.agent.ui.ListViewEmptyViewHelper;
import com.bralevo.guard.android.agent.ui.UIFragmentActivity;
import com.bralevo.guard.android.agent.utils.HttpUtil;
import com.bralevo.guard.android.agent.utils.ToastUtil;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import me.maxwin.view.XListView;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClassStudentLstActivity extends UIFragmentActivity implements View.OnClickListener {
	private ListView lst; 
	final Calendar c = Calendar.getInstance();
	private TextView title_text;
	private ImageView addStudent;
	private ArrayList<HashMap<String, Object>> lstImageItem;
	private SwipeMenuListViewAdapter mAdapter;
	private SwipeMenuListView mListView;
	private ClassStudentLstActivity mContext;

	private String classID;
	private String className;
	private String headmaster;
	private String assistant;
	private String scheduled;
	/**
	 * True only while a load-more request is in flight. Pull-to-refresh and onRestart reset it to
	 * false, so a response replaces the list instead of appending to it.
	 */
	private boolean isLoadMore = false;
	/**
	 * 1-based page sent to the server. onLoadMore increments it before requesting, and a failed
	 * load-more decrements it again.
	 */
	private int pageNo = 1;
	/**
	 * Loading dialog for unbind only. initData builds its own local dialog, so each fetch's
	 * callback dismisses the dialog it showed.
	 */
	private Dialog progressDialog;
	private static final int DEL_REQUEST_CODE = 0;
	private int delPosition;
	/**
	 * Registers with AppManager, then reads the extras before building views, because initData
	 * sends classID with its first request.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		this.setContentView(R.layout.activity_class_studentlst);
		mContext = this;
		initIntent();
		initView();
		initData();
	}

	/**
	 * Coming back from another screen, such as add student or student detail, reloads page 1 from
	 * scratch so the list reflects changes made there.
	 */
	@Override
	protected void onRestart() {
		isLoadMore = false;
		pageNo = 1;
		initData();
		super.onRestart();
	}

	private void initIntent() {
		//获取班级ID
		Intent mIntent = getIntent();
		classID = mIntent.getStringExtra("classID");
		className = mIntent.getStringExtra("name");
		headmaster = mIntent.getStringExtra("headmaster");
		assistant = mIntent.getStringExtra("assistant");
		scheduled = mIntent.getStringExtra("scheduled");
	}



	/**
	 * Scratch row reused by the parse loop. A new HashMap is assigned for every JSON item, so rows
	 * already added are never overwritten.
	 */
	HashMap<String, Object> map;
	//加载数据
	private void initData() {
		// A fresh list per call holds only this response's page. The adapter either takes it as
		// the whole list or appends it, depending on isLoadMore.
		lstImageItem = new ArrayList<HashMap<String, Object>>();
		final Dialog progressDialog = new Dialog(this, R.style.progress_dialog);
		progressDialog.setContentView(R.layout.mydialog);
		progressDialog.setCancelable(false);
		progressDialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		TextView msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
		msg.setText("数据加载中...");
		progressDialog.show();
		RequestParams params = new RequestParams();
		params.put("classID", classID);
		params.put("pageNo", pageNo);
		// Page size 10 must match the threshold below that decides whether load-more stays
		// enabled.
		params.put("pageSize", "10");
		HttpUtil.startHttp(this, HttpUtil.URL + "/organization/classStudent", params,
		                   new HttpUtil.HttpCallBack() {
			                   @Override
			                   public void onOk(JSONObject obj) {
				                   final String code = obj.optString("code");
				                   final String message = obj.optString("msg");
				                   final JSONArray data = obj.optJSONArray("data");
				                   // A full page of 10 or more rows suggests more may follow; for
				                   // example, 7 rows on page 2 turns pull-to-load-more off.
				                   if (code.equals("0")) {
					                   mListView.setPullLoadEnable(data.length() >= 10);
				                   }
				                   runOnUiThread(new Runnable() {
					                   @Override
					                   public void run() {
						                   // Code "0" means success and "-999" sends the user to
						                   // login; any other code shows the server's msg as a
						                   // toast. The dialog is dismissed in each branch.
						                   if (code.equals("0")) {
							                   progressDialog.dismiss();
							                   // Each item's avatar, id, name, phone and className
							                   // become one row map under the keys head, id, name,
							                   // phone and class, which the adapter and click
							                   // handlers read back.
							                   if (data.length() > 0) {
								                   for (int i = 0; i < data.length(); i++) {
									                   map = new HashMap<String, Object>();
									                   JSONObject item = data.optJSONObject(i);
									                   String head = item.optString("avatar");
									                   String id = item.optString("id");
									                   String name = item.optString("name");
									                   String phone = item.optString("phone");
									                   String className = item.optString("className");
									                   map.put("head",head);
									                   map.put("name",name);
									                   map.put("phone", phone);
									                   map.put("class", className);
									                   map.put("id", id);
									                   lstImageItem.add(map);
								                   }
								                   // 加载更多时追加到已有的列表
								                   if (!isLoadMore || mAdapter == null) {
									                   // A new adapter is made for a refresh, and also for
									                   // a load-more when none exists yet. A load-more with
									                   // an existing adapter keeps it so addList appends to
									                   // the rows already shown.
									                   mAdapter = new SwipeMenuListViewAdapter(mContext, null);
								                   }
								                   if (lstImageItem.size() > 0) {
									                   if(isLoadMore) {
										                   mAdapter.addList(lstImageItem);
										                   mListView.setAdapter(mAdapter);
									                   } else {
										                   mAdapter.setList(lstImageItem);
										                   mListView.setAdapter(mAdapter);
									                   }
									                   stopListRefresh();
								                   }
							                   }else {
								                   ListViewEmptyViewHelper lViewEmptyViewHelper = new ListViewEmptyViewHelper(mListView);
								                   lViewEmptyViewHelper.tvMsg.setText(Html.fromHtml("班级还没有学生，快去<font color='red'> 添加 </font>学生吧"));
								                   lViewEmptyViewHelper.tvMsg.setOnClickListener(new View.OnClickListener(){
									                   @Override
									                   public void onClick(View v) {
										                   Intent intent = new Intent(ClassStudentLstActivity.this, AddStudentLstActivity.class);
										                   intent.putExtra("classID", classID);
										                   intent.putExtra("name", className);
										                   intent.putExtra("headmaster", headmaster);
										                   intent.putExtra("assistant", assistant);
										                   intent.putExtra("scheduled", scheduled);
										                   startActivity(intent);
									                   }
								                   });
							                   }
						                   } else if (code.equals("-999")) {
							                   progressDialog.dismiss();
							                   toLogin();
						                   } else {
							                   progressDialog.dismiss();
							                   ToastUtil.MyToast(ClassStudentLstActivity.this, message);
						                   }
					                   }

					                   // Ends whichever list animation started the request: the
					                   // footer for load-more, the header for refresh.
					                   private void stopListRefresh() {
						                   if(isLoadMore) {
							                   mListView.stopLoadMore();
						                   } else {
							                   mListView.stopRefresh();
						                   }
					                   }
				                   });
			                   }

			                   @Override
			                   public void onFail() {
				                   progressDialog.dismiss();
				                   // Undoes onLoadMore's increment so the next pull asks for the
				                   // same page again; for example, a failed request for page 3
				                   // leaves pageNo at 2, and the retry requests 3.
				                   if (isLoadMore) {
					                   pageNo--;
					                   mListView.stopLoadMore();
				                   } else {
					                   mListView.stopRefresh();
				                   }
			                   }
		                   });
	}

	//初始化界面
	private void initView() {
		RelativeLayout fanhui_rl = (RelativeLayout) findViewById(R.id.fanhui_rl);
		fanhui_rl.setOnClickListener(this);
		title_text = (TextView) findViewById(R.id.title_textView);
		title_text.setText("学员");
		addStudent = (ImageView) findViewById(R.id.iv_new_contact);
		addStudent.setVisibility(View.VISIBLE);
		addStudent.setOnClickListener(this);
		mListView = (SwipeMenuListView) findViewById(R.id.student_lstview);
		// Both pull directions start enabled; the first successful response then sets load-more
		// from the page size.
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(true);
		// 这段代码用于实现ItemClickListener
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent,
			                        View view, int position, long id) {
				// The list position is one ahead of the adapter index, so one is subtracted before
				// reading the row's id and name for the detail screen.
				String studentId = (String)mAdapter.getList().get(position - 1).get("id");
				String studentName = (String)mAdapter.getList().get(position - 1).get("name");
				Intent intent = new Intent(mContext, StudentDetailActivity.class);
				intent.putExtra("id", studentId);
				intent.putExtra("name", studentName);
				startActivity(intent);
			}
		});

		mListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				isLoadMore = false;
				pageNo = 1;
				initData();
				SimpleDateFormat formatter = new SimpleDateFormat   ("yyyy年MM月dd日    HH:mm:ss     ");
				Date curDate = new Date(System.currentTimeMillis());
				String time = formatter.format(curDate);
				mListView.setRefreshTime(time);
			}

			@Override
			public void onLoadMore() {
				// Advances the page before fetching; onFail rolls the page back if the request
				// fails.
				isLoadMore = true;
				pageNo ++;
				initData();
			}
		});


		// step 1. create a MenuCreator
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				// Each row gets a single red delete item 90dp wide, so the only menu index
				// reported to the click listener is 0.
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
						0x3F, 0x25)));
				deleteItem.setWidth(dp2px(90));
				deleteItem.setIcon(R.drawable.ic_delete);
				menu.addMenuItem(deleteItem);
			}
		};
		// set creator
		mListView.setMenuCreator(creator);

		// step 2. listener item click event
		mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				// Here position is used directly as the adapter index, with no offset, and the
				// row's id is passed to the removal popup.
				HashMap<String,Object> map = mAdapter.getList().get(position);
				switch (index) {
				case 0:
					showDeleteStudent(position, map.get("id").toString());
					break;

				}
			}
		});

		// set SwipeListener
		mListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

			@Override
			public void onSwipeStart(int position) {
				// swipe start
			}

			@Override
			public void onSwipeEnd(int position) {
				// swipe end
			}
		});

		// test item long click
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Shows the raw position and returns false, so the long press is not consumed.
				Toast.makeText(ClassStudentLstActivity.this.getApplicationContext(), position + " long click", Toast.LENGTH_SHORT).show();
				return false;
			}
		});
	}


	/**
	 * Posts the student id and a state code to /organization/NotdivideClass, with the message text
	 * in a blocking dialog. The popup sends 1 for withdrawal, 2 for completion and 3 for remove.
	 * On code "0" the row at position is removed from the adapter without reloading the page.
	 */
	protected void unbind(String idJSON, final int position , int state, String info) {
		progressDialog = new Dialog(this, R.style.progress_dialog);
		progressDialog.setContentView(R.layout.mydialog);
		progressDialog.setCancelable(false);
		progressDialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		TextView msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
		msg.setText(info);
		progressDialog.show();
		RequestParams params = new RequestParams();
		params.put("classID", classID);
		params.put("studentIDjson", idJSON);
		params.put("state", state);
		HttpUtil.startHttp(this, HttpUtil.URL + "/organization/NotdivideClass", params,
				new HttpUtil.HttpCallBack() {
					@Override
					public void onOk(JSONObject obj) {
						final String code = obj.optString("code");
						final String message = obj.optString("msg");
						obj.optJSONArray("data");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (code.equals("0")) {
									mAdapter.deleteItem(position);
									ToastUtil.MyToast(ClassStudentLstActivity.this, message);
								} else if (code.equals("-999")) {
									toLogin();
								} else {
									ToastUtil.MyToast(ClassStudentLstActivity.this, message);
								}
							}
						});
						// Runs right after posting the Runnable, so the dialog is dismissed from
						// the network callback before the UI update executes.
						progressDialog.dismiss();
					}

					@Override
					public void onFail() {
						progressDialog.dismiss();
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// On an OK result for DEL_REQUEST_CODE, the row at delPosition is removed from the backing
		// list and the adapter is told to redraw.
		if(requestCode == DEL_REQUEST_CODE) {
			if(resultCode == RESULT_OK) {
				this.lstImageItem.remove(delPosition);
				this.mAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Opens a full-screen popup at the bottom over a translucent backdrop. Each action button
	 * dismisses it first and then calls unbind with its own state code and loading message. Cancel
	 * and taps on the backdrop only close it.
	 */
	private void showDeleteStudent(int position, String idJson) {
		final View deleteView = LayoutInflater.from(this).inflate(R.layout.remove_layout_dialog_pic, null);
		final PopupWindow deleteWindow = new PopupWindow(deleteView, RelativeLayout.LayoutParams.MATCH_PARENT,
		                                                 RelativeLayout.LayoutParams.MATCH_PARENT, true);
		deleteWindow.setFocusable(true);
		deleteWindow.setOutsideTouchable(true);
		deleteWindow.setBackgroundDrawable(new BitmapDrawable());
		deleteWindow.setAnimationStyle(R.style.PopupAnimation);
		deleteWindow.showAtLocation(deleteView, Gravity.BOTTOM, 0, 0);
		Button completeCourseBtn = (Button)deleteView.findViewById(R.id.takePhotoBtn);
		Button exitSchool = (Button)deleteView.findViewById(R.id.pickPhotoBtn);
		Button cancelButton = (Button)deleteView.findViewById(R.id.cancelBtn);
		final Button btnRemove = (Button)deleteView.findViewById(R.id.remove);
		// The layout's two photo buttons are relabeled here as "complete course" and "withdraw"
		// instead of being separate views.
		completeCourseBtn.setText("结业");
		exitSchool.setText("退学");
		deleteView.setBackgroundColor(Color.parseColor("#7F000000"));

		btnRemove.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteWindow.dismiss();
				unbind(idJson, position, 3, "正在删除");
			}
		});

		completeCourseBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteWindow.dismiss();
				unbind(idJson, position, 2, "正在结业");
			}
		});

		exitSchool.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteWindow.dismiss();
				unbind(idJson, position, 1, "正在退学");
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteWindow.dismiss();
			}
		});

		RelativeLayout rlContent = (RelativeLayout) deleteView.findViewById(R.id.rv_content);

		LinearLayout llPop = (LinearLayout) deleteView.findViewById(R.id.pop_layout);

		// 防止点击内容部分退出
		llPop.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		// Tapping anywhere on the full-screen content outside the panel dismisses the popup.
		// Returning false leaves the event unconsumed.
		rlContent.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				deleteWindow.dismiss();
				return false;
			}
		});
	}

	/**
	 * The add icon passes only classID to AddStudentLstActivity, unlike the empty-state link,
	 * which also sends the name and staff extras. The back area finishes this screen.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_new_contact:
			Intent intent = new Intent(this, AddStudentLstActivity.class);
			intent.putExtra("classID", classID);
			startActivity(intent);
			break;
		case R.id.fanhui_rl:
			this.finish();
			break;
		}
	}

	/**
	 * Converts dp to pixels with the display density and truncates; for example, 90dp at density
	 * 2.0 gives 180 px for the swipe item width.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dp, getResources().getDisplayMetrics());
	}
	private void del(String idJSON) {
		RequestParams params = new RequestParams();
		params.put("schoolID", MyApplication.getInstance().getSchoolID());
		params.put("idJSON", idJSON);

		HttpUtil.startHttp(this, HttpUtil.URL + "/organization/deleteStudent", params,
				new HttpUtil.HttpCallBack() {
					@Override
					public void onOk(JSONObject obj) {
						final String code = obj.optString("code");
						final String message = obj.optString("msg");
						obj.optJSONArray("data");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (code.equals("0")) {
									initData();
									ToastUtil.MyToast(ClassStudentLstActivity.this, message);
								} else if (code.equals("-999")) {
									toLogin();
								} else {
									ToastUtil.MyToast(ClassStudentLstActivity.this, message);
								}
							}
						});
					}
					@Override
					public void onFail() {

					}
				});
	}


}
