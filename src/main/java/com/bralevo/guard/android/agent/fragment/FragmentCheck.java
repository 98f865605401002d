/*
 * Shows the patrol tasks of the current school for one day, grouped by class, in an expandable
 * list. The day is kept as a yyyy-MM-dd string in nowTime. The previous and next buttons shift it
 * by one day, and the middle button opens a date picker. Each change of day calls initData, which
 * posts the school ID and the day to the server and rebuilds the list from the reply on the UI
 * thread. Results from the agent picker, CheckTaskActivity and ChangeCheckTaskActivity reload the
 * same day. A group row shows a class's first patrol entry, and the child rows show every entry.
 */
package com.bralevo.guard.android.agent.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralevo.guard.android.agent.MyApplication;
import com.bralevo.guard.android.agent.R;
import com.bralevo.guard.android.agent.activity.ChangeCheckTaskActivity;
import com.bralevo.guard.android.agent.activity.CheckClassDetailActivity;
import com.bralevo.guard.android.agent.activity.CheckTaskActivity;
import com.bralevo.guard.android.agent.activity.ChooseDateActivity;
import com.bralevo.guard.android.agent.activity.DialogChooseAgentActivity;
import com.bralevo.guard.android.agent.activity.LoginActivity;
import com.bralevo.guard.android.agent.utils.DialogUtil;
import com.bralevo.guard.android.agent.utils.HttpUtil;
import com.bralevo.guard.android.agent.utils.ToastUtil;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentCheck extends Fragment implements View.OnClickListener {
	/**
	 * Request codes are routed in onActivityResult. Codes 1 and 3 appear as bare literals, for
	 * CheckTaskActivity and ChangeCheckTaskActivity.
	 */
	private static final int REQUESTCODE_CHOOSEAGENT = 0;
	private static final int REQUESTCODE_CHOOSEDATE = 2;
	private View view;
	private ExpandableListView expandableListView;
	private Button title_right_search_btn;
	private TextView title_text;
	private FragmentActivity activity;
	private MyExpandableListViewAdapter mAdapter;

	/**
	 * The day being shown, as yyyy-MM-dd. It is set to today in onCreateView, replaced by the day
	 * buttons and the date picker result, and reused for every reload.
	 */
	private String nowTime;
	private TextView yesterday;
	private TextView tomorrow;
	private TextView now;
	private RelativeLayout choose_agent;
	private TextView agent_name;

	/**
	 * One inner list per class group, each holding one map per patrol entry. It is rebuilt from
	 * scratch at the start of every initData call.
	 */
	private List<List<HashMap<String, String>>> children;
	/**
	 * Scratch fields reused while the reply is parsed: list is the group being filled and map is
	 * the entry being filled.
	 */
	private ArrayList<HashMap<String, String>> list;

	/**
	 * pageNo is only read, so every request asks for page 1 with pageSize 999.
	 */
	private int pageNo = 1;
	private HashMap<String, String> map;
	/**
	 * Holds the class name of the item being parsed, which is copied into each of its entries.
	 */
	private String className;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_check, container, false);
		activity = getActivity();
		// Today's date must be formatted before initView, which writes nowTime into the middle
		// button. No data is loaded here; loading starts from onHiddenChanged or onActivityResult.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		nowTime = formatter.format(curDate);
		initView(view);
		return view;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Each time the fragment becomes visible it reloads the current day, but only when a
		// school ID is set. The agent label is refreshed only when a name is stored.
		if (!hidden) {
			if (!MyApplication.getInstance().getSchoolID().isEmpty()) {
				initData(nowTime);
			}
			if (!TextUtils.isEmpty(MyApplication.getInstance().getAgentName())) {
				agent_name.setText(MyApplication.getInstance().getAgentName());
			}
		}
	}

	public void initView(View view) {
		yesterday = (TextView) view.findViewById(R.id.yesterday);
		tomorrow = (TextView) view.findViewById(R.id.tomorrow);
		now = (TextView) view.findViewById(R.id.now);
		now.setText(nowTime);
		yesterday.setOnClickListener(this);
		tomorrow.setOnClickListener(this);
		now.setOnClickListener(this);

		title_text = (TextView) view.findViewById(R.id.title_textView);
		title_right_search_btn = (Button) view
				.findViewById(R.id.title_bar_btn_search);
		title_right_search_btn.setOnClickListener(this);

		agent_name = (TextView) view.findViewById(R.id.agent_name);
		choose_agent = (RelativeLayout) view.findViewById(R.id.choose_agent);
		choose_agent.setOnClickListener(this);
		// The title bar's search button is turned into an add button, and onClick opens
		// CheckTaskActivity from it.
		title_text.setText("巡视");
		title_right_search_btn.setBackgroundResource(R.drawable.add);
		title_right_search_btn.setVisibility(View.VISIBLE);

		expandableListView = (ExpandableListView) view
				.findViewById(R.id.expandable_list_view);
		expandableListView
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

					// An entry with an empty time returns false, leaving the click unconsumed and
					// opening no detail screen. The entry is read from the rows shown, because a
					// reload replaces children even when it fails.
					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition, long id) {
						boolean isSuccess = false;
						String time = mAdapter.list.get(groupPosition)
								.get(childPosition).get("time");
						String patrolId = mAdapter.list.get(groupPosition)
								.get(childPosition).get("patrolId");

						if (time.isEmpty()) {
							isSuccess = false;
						} else {
							isSuccess = true;
							Intent intent = new Intent(activity,
									CheckClassDetailActivity.class);
							intent.putExtra("patrolId", patrolId);
							startActivity(intent);
						}
						return isSuccess;
					}
				});
	}

	private void initData(String time) {
		children = new ArrayList<List<HashMap<String, String>>>();
		// The progress dialog cannot be cancelled. Every callback branch dismisses it, including
		// onFail.
		final Dialog progressDialog = new Dialog(activity,
				R.style.progress_dialog);
		progressDialog.setContentView(R.layout.mydialog);
		progressDialog.setCancelable(false);
		progressDialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		TextView msg = (TextView) progressDialog
				.findViewById(R.id.id_tv_loadingmsg);
		msg.setText("数据加载中...");
		progressDialog.show();
		// The school comes from the application state and the day from the argument, so the caller
		// decides which day is loaded.
		RequestParams params = new RequestParams();
		params.put("schoolID", MyApplication.getInstance().getSchoolID());
		params.put("time", time);
		params.put("pageNo", pageNo);
		params.put("pageSize", "999");
		HttpUtil.startHttp(activity,
				HttpUtil.URL + "/organization/myPatrolTask",
				params,
				new HttpUtil.HttpCallBack() {
					@Override
					public void onOk(JSONObject obj) {
						// The code, message and data are read into finals so the Runnable posted
						// to the UI thread can use them. All view changes happen inside it.
						final String code = obj.optString("code");
						final String message = obj.optString("msg");
						final JSONArray data = obj.optJSONArray("data");

						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Code "0" builds the list, "-999" sends the user to the login
								// screen, and any other code shows the server's msg as a toast.
								if (code.equals("0")) {
									progressDialog.dismiss();
									// A missing data array hides the list. An empty array shows it
									// with no groups.
									if (data != null) {
										expandableListView.setVisibility(View.VISIBLE);
										for (int i = 0; i < data.length(); i++) {
											// Each class item becomes one group. Every entry map
											// repeats the class's className and id, so a group row
											// can read them from its first entry.
											list = new ArrayList<HashMap<String, String>>();
											JSONObject item = data
													.optJSONObject(i);
											className = item
													.optString("className");
											String id = item.optString("id");

											JSONArray patrolList = item
													.optJSONArray("patrolList");
											for (int j = 0; j < patrolList
													.length(); j++) {
												map = new HashMap<String, String>();
												JSONObject item2 = patrolList
														.optJSONObject(j);
												String time = item2
														.optString("time");
												String patrolId = item2
														.optString("patrolId");
												System.out.println("map"
														+ patrolId);
												String shouldnum = item2
														.optString("shouldnum");
												String realnum = item2
														.optString("realnum");
												String teachername = item2
														.optString("teachername");
												map.put("className", className);
												map.put("id", id);
												map.put("time", time);
												map.put("shouldnum", shouldnum);
												map.put("patrolId", patrolId);
												map.put("realnum", realnum);
												map.put("teachername",
														teachername);
												list.add(map);
											}
											// The group is added after all of its entries, so
											// children keeps the server's class order.
											children.add(list);
											System.out.println("children"
													+ children);
										}
										// Each successful load builds a new adapter over the new
										// children instead of updating the old one.
										mAdapter = new MyExpandableListViewAdapter(
												activity, children);
										expandableListView.setAdapter(mAdapter);
										mAdapter.notifyDataSetChanged();

									} else {
										expandableListView
												.setVisibility(View.GONE);
									}
								} else if (code.equals("-999")) {
									progressDialog.dismiss();
									toLogin();
								} else {
									progressDialog.dismiss();
									ToastUtil.MyToast(activity, message);
								}
							}
						});

					}

					@Override
					public void onFail() {
						// A failed request only closes the dialog, so the rows already shown stay
						// in place.
						progressDialog.dismiss();
					}

				});

	}

	/**
	 * Yesterday and tomorrow shift the day shown in the middle button by one and reload at once.
	 * The middle button only highlights itself and opens the date picker, and its result reloads
	 * in onActivityResult. The active button gets #208639 and the other two get #249B42.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.yesterday:// 昨天
			// The shift starts from the button's text, which always equals nowTime because every
			// change sets both together.
			String yest = getDateStr(now.getText().toString(), -1);
			nowTime = yest;
			now.setText(yest);
			now.setBackgroundColor(Color.parseColor("#249B42"));
			tomorrow.setBackgroundColor(Color.parseColor("#249B42"));
			yesterday.setBackgroundColor(Color.parseColor("#208639"));
			initData(yest);
			break;
		case R.id.now:
			now.setBackgroundColor(Color.parseColor("#208639"));
			tomorrow.setBackgroundColor(Color.parseColor("#249B42"));
			yesterday.setBackgroundColor(Color.parseColor("#249B42"));

			Intent chooseDate = new Intent(activity, ChooseDateActivity.class);
			startActivityForResult(chooseDate, REQUESTCODE_CHOOSEDATE);// 选择日期界面
			break;
		case R.id.tomorrow:
			String tomor = getDateStr(now.getText().toString(), 1);
			nowTime = tomor;
			now.setText(tomor);
			now.setBackgroundColor(Color.parseColor("#249B42"));
			tomorrow.setBackgroundColor(Color.parseColor("#208639"));
			yesterday.setBackgroundColor(Color.parseColor("#249B42"));
			initData(tomor);
			break;
		case R.id.title_bar_btn_search:
			Intent intent = new Intent(activity, CheckTaskActivity.class);
			// Request code 1 makes onActivityResult reload the current day whatever the result
			// code is.
			startActivityForResult(intent, 1);
			break;
		case R.id.choose_agent:
			Intent chooseAgent = new Intent(activity,
					DialogChooseAgentActivity.class);
			startActivityForResult(chooseAgent, REQUESTCODE_CHOOSEAGENT);
			break;
		}
	}

	/**
	 * The adapter works over the grouped entries. A group row shows the class name and its first
	 * entry's time, teacher and counts, and child rows show each entry. It keeps a reference to
	 * the children list it was given.
	 */
	class MyExpandableListViewAdapter extends BaseExpandableListAdapter {
		private Context context;
		private List<List<HashMap<String, String>>> list;

		public MyExpandableListViewAdapter(Context context,
				List<List<HashMap<String, String>>> children) {
			this.context = context;
			this.list = children;
		}

		@Override
		public int getGroupCount() {
			// A null list yields no groups, and a null inner list yields no children.
			return list != null ? list.size() : 0;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return list.get(groupPosition) != null ? list.get(groupPosition)
					.size() : 0;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return list.get(0);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return list.get(groupPosition).get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Ids are the positions themselves, so a group's id is its index in the list.
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			// Row views are reused through a GroupHolder stored in the view's tag. Every field is
			// set again on each call, so a recycled row shows the current group.
			GroupHolder groupHolder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.fragment_check_item, null);
				groupHolder = new GroupHolder();
				groupHolder.check_class = (TextView) convertView
						.findViewById(R.id.check_class);

				groupHolder.teacher = (TextView) convertView
						.findViewById(R.id.teacher);
				groupHolder.time = (TextView) convertView
						.findViewById(R.id.time);
				groupHolder.studentNumber = (TextView) convertView
						.findViewById(R.id.studentNumber);
				groupHolder.totalStudent = (TextView) convertView
						.findViewById(R.id.totalStudent);
				groupHolder.xiegang = (TextView) convertView
						.findViewById(R.id.xiegang);
				groupHolder.unselect = (ImageView) convertView
						.findViewById(R.id.unselect);
				groupHolder.check_enter = (ImageView) convertView
						.findViewById(R.id.check_enter);

				// The listener is attached only when a new row view is inflated; it reads the group
				// the row shows now from the arrow's tag, set on every bind.
				groupHolder.check_enter.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,
								ChangeCheckTaskActivity.class);
						// The patrolId extra sent here is the group's class id taken from its
						// first entry, not an entry's patrolId. Request code 3 makes
						// onActivityResult reload the day when that screen returns.
						intent.putExtra("patrolId", list.get((Integer) v.getTag()).get(0)
								.get("id"));
						System.out.println("id=="
								+ list.get((Integer) v.getTag()).get(0).get("id"));
						startActivityForResult(intent, 3); // 3：请求码
					}
				});

				convertView.setTag(groupHolder);
			} else {
				groupHolder = (GroupHolder) convertView.getTag();
			}
			groupHolder.check_enter.setTag(groupPosition);
			groupHolder.check_class.setText(list.get(groupPosition).get(0)
					.get("className"));
			// An empty time shows as "-".
			if (list.get(groupPosition).get(0).get("time").isEmpty()) {
				groupHolder.time.setText("-");
			} else {
				groupHolder.time.setText(list.get(groupPosition).get(0)
						.get("time"));
			}
			groupHolder.teacher.setText(list.get(groupPosition).get(0)
					.get("teachername"));
			// The separator shows "/" between the real and expected counts when realnum has a
			// value, otherwise "-". For example, realnum "28" and shouldnum "30" display as 28/30.
			if (list.get(groupPosition).get(0).get("realnum").isEmpty()) {
				groupHolder.xiegang.setText("-");
			} else {
				groupHolder.xiegang.setText("/");
			}
			groupHolder.studentNumber.setText(list.get(groupPosition).get(0)
					.get("realnum"));
			groupHolder.totalStudent.setText(list.get(groupPosition).get(0)
					.get("shouldnum"));
			// The counts are compared as strings. Equal text such as "30" and "30" turns the
			// number #696969. Anything else, including an empty realnum with a non-empty
			// shouldnum, turns it #FF6363.
			if (list.get(groupPosition).get(0).get("realnum")
					.equals(list.get(groupPosition).get(0).get("shouldnum"))) {
				groupHolder.studentNumber.setTextColor(Color
						.parseColor("#696969"));
			} else {
				groupHolder.studentNumber.setTextColor(Color
						.parseColor("#FF6363"));
			}
			// The arrow icon follows the expanded state on every bind.
			if (isExpanded) {
				groupHolder.unselect.setImageResource(R.drawable.select);
			} else {
				groupHolder.unselect.setImageResource(R.drawable.unselect);
			}
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			// Child rows follow the same holder pattern and display rules as group rows, but they
			// read the entry at childPosition instead of entry 0.
			ItemHolder itemHolder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.fragment_check_item_detail, null);
				itemHolder = new ItemHolder();
				itemHolder.time_detail = (TextView) convertView
						.findViewById(R.id.time_detail);
				itemHolder.teacher_detail = (TextView) convertView
						.findViewById(R.id.teacher_detail);
				itemHolder.studentNumber_detail = (TextView) convertView
						.findViewById(R.id.studentNumber_detail);
				itemHolder.totalStudent_detail = (TextView) convertView
						.findViewById(R.id.totalStudent_detail);
				itemHolder.xiegang = (TextView) convertView
						.findViewById(R.id.xiegang);
				convertView.setTag(itemHolder);
			} else {
				itemHolder = (ItemHolder) convertView.getTag();
			}
			if (list.get(groupPosition).get(childPosition).get("time")
					.isEmpty()) {
				itemHolder.time_detail.setText("-");
			} else {
				itemHolder.time_detail.setText(list.get(groupPosition).get(
						childPosition).get("time"));
			}
			itemHolder.teacher_detail.setText(list.get(groupPosition).get(
					childPosition).get("teachername"));
			if (list.get(groupPosition).get(childPosition).get("realnum")
					.isEmpty()) {
				itemHolder.xiegang.setText("-");
			} else {
				itemHolder.xiegang.setText("/");
			}
			itemHolder.studentNumber_detail.setText(list.get(groupPosition)
					.get(childPosition).get("realnum"));
			itemHolder.totalStudent_detail.setText(list.get(groupPosition).get(
					childPosition).get("shouldnum"));
			// This uses the same string comparison as the group row, applied to this entry's
			// counts.
			if (list.get(groupPosition).get(childPosition).get("realnum")
					.equals(list.get(groupPosition).get(childPosition)
							.get("shouldnum"))) {
				itemHolder.studentNumber_detail.setTextColor(Color
						.parseColor("#696969"));
			} else {
				itemHolder.studentNumber_detail.setTextColor(Color
						.parseColor("#FF6363"));
			}
			return convertView;
		}

		/**
		 * Returning true lets the child click listener set in initView receive clicks.
		 */
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

	}

	class GroupHolder {
		public TextView check_class;

		public TextView teacher;
		public TextView time;
		public TextView studentNumber;
		public TextView totalStudent;
		public ImageView unselect;
		public TextView xiegang;
		public ImageView check_enter;
	}

	class ItemHolder {
		public TextView time_detail;
		public TextView teacher_detail;
		public TextView studentNumber_detail;
		public TextView totalStudent_detail;
		public TextView xiegang;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The agent picker updates the label and reloads when a school is set. Codes 1 and 3
		// reload the current day with the same check. The date picker sets the new day and reloads
		// it without checking the school. A result with null data from either picker is ignored.
		switch (requestCode) {
		case REQUESTCODE_CHOOSEAGENT:// 选择学校
			if (data != null) {
				String agentName = data.getStringExtra("agentName");
				agent_name.setText(agentName);
				if (!MyApplication.getInstance().getSchoolID().isEmpty()) {
					initData(nowTime);
				}
			}
			break;
		case 1:
			if (!MyApplication.getInstance().getSchoolID().isEmpty()) {
				initData(nowTime);
			}
			break;
		case REQUESTCODE_CHOOSEDATE:// 选择校历界面
			if (data != null) {
				// The date extra is used as it is and becomes nowTime, so later day shifts parse
				// it as yyyy-MM-dd.
				String time = data.getStringExtra("date");
				nowTime = time;
				now.setText(time);
				initData(time);
			}
			break;
		case 3:
			if (!MyApplication.getInstance().getSchoolID().isEmpty()) {
				initData(nowTime);
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 给定一个日期型字符串，返回加减dayAddNum天后的日期型字符串
	public static String getDateStr(String day, int dayAddNum) {
		// Parses day as yyyy-MM-dd, adds dayAddNum times 86,400,000 ms, and formats the result the
		// same way. For -1 the time moves back 86,400,000 ms, which gives the previous day's
		// string. The product is int arithmetic and stays in range for dayAddNum from -24 to 24.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		Date nowDate = null;
		try {
			nowDate = df.parse(day);
		} catch (Exception e) {
			e.printStackTrace();
		}

		Date newDate = new Date(nowDate.getTime() + dayAddNum * 24 * 60
				* 60 * 1000);
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		return simpleDateFormat.format(newDate);
	}

	/**
	 * Called when the server answers code -999, after the progress dialog has already been
	 * dismissed. It also closes any dialog held by DialogUtil before showing the login prompt and
	 * opening LoginActivity.
	 */
	public void toLogin() {
		DialogUtil.dismissDialog();
		ToastUtil.MyToast(getActivity(), "请登录");
		Intent login = new Intent(getActivity(), LoginActivity.class);
		startActivity(login);
	}
}
