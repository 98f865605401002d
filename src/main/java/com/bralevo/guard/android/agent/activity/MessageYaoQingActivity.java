/*
 * Shows a paged list of bind and unbind requests fetched from the server and lets the user accept
 * or refuse each one. onCreate builds the views, loads page 1 and resets the unread count of the
 * chat conversation named "bind". The pull-to-refresh listener drives paging through the shared
 * fields pageNo and isLoadMore, which getData reads when building its request and again when
 * deciding whether to replace or append rows. Each row's buttons call agree, agreeNoBind or
 * refuse, and a successful answer triggers a reload from page 1.
 */
package com.bralevo.guard.android.agent.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.bralevo.guard.android.agent.R;
import com.bralevo.guard.android.agent.adapter.ListItemAdapter;
import com.bralevo.guard.android.agent.framework.AppManager;
import com.bralevo.guard.android.agent.model.Messages;
import me.maxwin.view.XListView;
import com.bralevo.guard.android.agent.ui.UIFragmentActivity;
import com.bralevo.guard.android.agent.utils.DialogUtil;
import com.bralevo.guard.android.agent.utils.HttpUtil;
import com.bralevo.guard.android.agent.utils.StringUtils;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageYaoQingActivity extends UIFragmentActivity implements
		OnClickListener {

	private TextView title_text;
	private LinearLayout yaoqing_linear;
	private XListView listView;
	private MyAdapter adapter;
	/**
	 * True only until the first response arrives; it limits the blocking progress dialog to the
	 * initial load, so later refreshes rely on the list's own indicators.
	 */
	boolean isFirst = true;
	/**
	 * 1-based page index sent as pageNo; onRefresh resets it to 1, onLoadMore increments it before
	 * fetching, and a failed load-more steps it back.
	 */
	private int pageNo = 1;
	private boolean isLoadMore = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_yaoqing);

		// initView has to run before getData, because the response callback uses listView, adapter
		// and yaoqing_linear.
		initView();
		getData();
		resetMsgCount();
	}


	private void initView() {
		title_text = (TextView) findViewById(R.id.title_textView);
		title_text.setText("邀请信息");
		yaoqing_linear = (LinearLayout) findViewById(R.id.yaoqing_linear);
		listView = (XListView) findViewById(R.id.message_listView);
		adapter = new MyAdapter(this);
		listView.setAdapter(adapter);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(mIXListViewListener);
		RelativeLayout fanhui_rl = (RelativeLayout) findViewById(R.id.fanhui_rl);
		fanhui_rl.setOnClickListener(this);

	}

	/**
	 * 将消息未读数设置为0
	 */
	private void resetMsgCount() {
		EMConversation conversation = EMChatManager.getInstance()
				.getConversation("bind");
		conversation.resetUnreadMsgCount();
	}

	private List<Messages> list = null;
	/**
	 * Each callback sets the paging mode and page number before calling getData, which reads both
	 * when the response comes back; e.g. after two load-mores pageNo is 3 and that page's rows are
	 * appended.
	 */
	private XListView.IXListViewListener mIXListViewListener = new XListView.IXListViewListener() {

		@Override
		public void onRefresh() {
			isLoadMore = false;
			pageNo = 1;
			getData();
		}

		@Override
		public void onLoadMore() {
			isLoadMore = true;
			pageNo++;
			getData();
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fanhui_rl:
			finish();
			break;
		}
	}

	private void getData() {
		if (isFirst) {
			DialogUtil.showProgressDialog(this);
		}
		RequestParams params = new RequestParams();
		params.put("pageNo", pageNo);
		// Pages hold 10 rows; the response handler compares the row count with this same 10 to
		// decide whether more pages may exist.
		params.put("pageSize", 10);
		HttpUtil.startHttpList(this,
				HttpUtil.URL + "/public/getBindMessage",
				params, new HttpUtil.HttpListCallBack() {

					@Override
					public void onOk(JSONArray array) {
						if (array.length() != 0) {
							// A short page means the end was reached, so pull-to-load is switched
							// off; e.g. 4 rows on page 2 disable it, while a full 10 keep it on.
							if (array.length() < 10) {
								listView.setPullLoadEnable(false);
							} else {
								listView.setPullLoadEnable(true);
							}
							list = new ArrayList<Messages>();
							Log.e("msg", array.toString());
							for (int i = 0; i < array.length(); i++) {
								Messages message = new Messages();
								JSONObject json = array.optJSONObject(i);
								message.setState(json.optString("state"));
								message.setIsbind(json.optString("isbind"));
								message.setId(json.optString("id"));
								message.setText(json.optString("text"));
								message.setTime(json.optString("createTime"));
								message.setFromId(json.optString("fromId"));
								list.add(message);
							}
							// Load-more appends through addList, while a refresh replaces the
							// adapter's list and then notifies the view itself.
							if (isLoadMore) {
								adapter.addList(list);
							} else {
								adapter.setList(list);
								adapter.notifyDataSetChanged();
							}
							listView.setVisibility(View.VISIBLE);
							yaoqing_linear.setVisibility(View.GONE);
							stopListRefresh();
						} else if (isLoadMore) {
							listView.setPullLoadEnable(false);
							stopListRefresh();
						} else {
							listView.setVisibility(View.GONE);
							yaoqing_linear.setVisibility(View.VISIBLE);
						}
						if (isFirst) {
							DialogUtil.dismissDialog();
						}

						isFirst = false;
					}

					@Override
					public void onFail() {
						// Undoing the increment from onLoadMore makes the next pull ask for the
						// same page again instead of skipping it.
						if (isLoadMore) {
							pageNo--;
							listView.stopLoadMore();
						} else {
							listView.stopRefresh();
						}
						DialogUtil.dismissDialog();
					}

					// Ends whichever indicator is active; after a refresh it also stamps the list
					// header with the current time in the pattern given below.
					void stopListRefresh() {
						if (isLoadMore) {
							listView.stopLoadMore();
						} else {
							listView.stopRefresh();
							SimpleDateFormat formatter = new SimpleDateFormat(
									"yyyy年MM月dd日    HH:mm:ss");
							Date curDate = new Date(System.currentTimeMillis());// 获取当前时间

							String dateTime = formatter.format(curDate);
							listView.setRefreshTime(dateTime);
						}
					}

				});
	}

	class MyAdapter extends ListItemAdapter<Messages> {

		public MyAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			Holder holder;
			// Row views are recycled, so the child views are looked up once per inflated row and
			// later bindings reuse them through the tag.
			if (convertView == null) {
				holder = new Holder();
				convertView = View.inflate(context,
						R.layout.adapter_message_yaoqing, null);
				holder.yaoqing_name = (TextView) convertView.findViewById(R.id.yaoqing_name);
				holder.yaoqing_time = (TextView) convertView.findViewById(R.id.yaoqing_time);
				holder.yaoqing_content = (TextView) convertView
						.findViewById(R.id.yaoqing_content);
				holder.yaoqing_tongyi = (Button) convertView
						.findViewById(R.id.yaoqing_tongyi);
				holder.yaoqing_jujue = (Button) convertView
						.findViewById(R.id.yaoqing_jujue);
				holder.yq_tv_chuli = (TextView) convertView
						.findViewById(R.id.yq_tv_chuli);
				holder.yq_ll = (LinearLayout) convertView
						.findViewById(R.id.yq_ll);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			final Messages message = myList.get(position);
			// State "0" shows the action buttons and hides the handled label; state "1" does the
			// reverse.
			if (message.getState().equals("0")) {
				holder.yq_ll.setVisibility(View.VISIBLE);
				holder.yq_tv_chuli.setVisibility(View.GONE);
			}
			if (message.getState().equals("1")) {
				holder.yq_ll.setVisibility(View.GONE);
				holder.yq_tv_chuli.setVisibility(View.VISIBLE);
			}
			// Listeners are set on every binding, not only at inflation, because a recycled row
			// must act on the message now at this position. isbind "1" marks an unbind request,
			// which keeps only the accept button and routes it to agreeNoBind.
			if (message.getIsbind().equals("1")) {
				holder.yaoqing_name.setText("解绑信息");
				holder.yaoqing_jujue.setVisibility(View.GONE);
				holder.yaoqing_tongyi.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						agreeNoBind(message.getId());
					}
				});
			} else {
				holder.yaoqing_name.setText("邀请信息");
				holder.yaoqing_jujue.setVisibility(View.VISIBLE);
				holder.yaoqing_tongyi.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						agree(message.getId());
					}
				});
				holder.yaoqing_jujue.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						refuse(message.getId());
					}
				});
			}

			if (!StringUtils.isEmpty(message.getTime())) {
				holder.yaoqing_time.setText(message.getTime());
			}

			if (!StringUtils.isEmpty(message.getText())) {
				if (message.getIsbind().equals("0")) {
					String messageText = message.getText();
					// For invitation messages the text is red from index 6 through the last 】
					// inclusive; e.g. with 】 at index 12 the span covers characters 6 to 12.
					int lastBracketIndex = messageText.lastIndexOf("】");
					SpannableStringBuilder style = new SpannableStringBuilder(
							messageText);
					style.setSpan(new ForegroundColorSpan(Color.RED), 6,
							lastBracketIndex + 1,
							Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					holder.yaoqing_content.setText(style);
				} else {
					holder.yaoqing_content.setText(message.getText());
				}
				holder.yaoqing_content.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Only invitation messages with a non-empty fromId open the detail screen;
						// unbind messages and those without a sender ignore the tap.
						if (message.getIsbind().equals("0") && !TextUtils.isEmpty(message.getFromId())) {
							Intent detail = new Intent(
									MessageYaoQingActivity.this,
									InvitateTeacherDetailActivity.class);
							// 将老师的id解析出来
							String teacherId = message.getFromId().substring(0,
									message.getFromId().length() - 1);
							// The extra carries fromId without its final character, e.g. "1234a"
							// becomes "1234".
							detail.putExtra("id", teacherId);
							startActivity(detail);
						}
					}
				});
			}
			return convertView;
		}

		class Holder {
			TextView yaoqing_name;
			TextView yaoqing_time;
			TextView yaoqing_content;
			Button yaoqing_tongyi;
			Button yaoqing_jujue;
			TextView yq_tv_chuli;
			LinearLayout yq_ll;
		}

	}

	/**
	 * Accepts a bind invitation by posting its msgId. All three action handlers share one shape:
	 * code "0" toasts the server's msg and reloads, "-999" goes to toLogin, any other code toasts
	 * msg.
	 */
	private void agree(String id) {
		DialogUtil.showProgressDialog(this);
		RequestParams params = new RequestParams();
		params.put("msgId", id);
		HttpUtil.startHttp(this, HttpUtil.URL + "/organization/bindschool",
				params, new HttpUtil.HttpCallBack() {

					@Override
					public void onOk(JSONObject obj) {
						String code = obj.optString("code");
						String msg = obj.optString("msg");
						if (code.equals("0")) {
							Toast.makeText(MessageYaoQingActivity.this, msg,
									Toast.LENGTH_SHORT).show();
							// Calling the listener's onRefresh resets pageNo and isLoadMore before
							// getData, so the reload starts at page 1 and replaces the rows;
							// isFirst is already false, so getData opens no second dialog.
							mIXListViewListener.onRefresh();
						} else if (code.equals("-999")) {
							toLogin();
						} else {
							Toast.makeText(MessageYaoQingActivity.this, msg,
									Toast.LENGTH_SHORT).show();
						}
						// The dialog opened at the start is closed here after every branch,
						// including the toLogin one.
						DialogUtil.dismissDialog();
					}

					@Override
					public void onFail() {
						DialogUtil.dismissDialog();
					}

				});
	}

	/**
	 * 解绑同意
	 * 
	 * @param id
	 */
	private void agreeNoBind(String id) {
		// Posts the msgId to sureUnBind and handles the reply exactly as agree does.
		DialogUtil.showProgressDialog(this);
		RequestParams params = new RequestParams();
		params.put("msgId", id);
		HttpUtil.startHttp(this,
				HttpUtil.URL + "/organization/sureUnBind", params,
				new HttpUtil.HttpCallBack() {

					@Override
					public void onOk(JSONObject obj) {
						String code = obj.optString("code");
						String msg = obj.optString("msg");
						if (code.equals("0")) {
							Toast.makeText(MessageYaoQingActivity.this, msg,
									Toast.LENGTH_SHORT).show();
							mIXListViewListener.onRefresh();
						} else if (code.equals("-999")) {
							toLogin();
						} else {
							Toast.makeText(MessageYaoQingActivity.this, msg,
									Toast.LENGTH_SHORT).show();
						}
						DialogUtil.dismissDialog();
					}

					@Override
					public void onFail() {
						DialogUtil.dismissDialog();
					}

				});
	}

	/**
	 * 拒绝
	 * 
	 * @param id
	 */
	private void refuse(String id) {
		// Posts the msgId to NoBindSchool and handles the reply exactly as agree does.
		DialogUtil.showProgressDialog(this);
		RequestParams params = new RequestParams();
		params.put("msgId", id);
		HttpUtil.startHttp(this, HttpUtil.URL + "/organization/NoBindSchool",
				params, new HttpUtil.HttpCallBack() {

					@Override
					public void onOk(JSONObject obj) {
						String code = obj.optString("code");
						String msg = obj.optString("msg");
						if (code.equals("0")) {
							Toast.makeText(MessageYaoQingActivity.this, msg,
									Toast.LENGTH_SHORT).show();
							mIXListViewListener.onRefresh();
						} else if (code.equals("-999")) {
							toLogin();
						} else {
							Toast.makeText(MessageYaoQingActivity.this, msg,
									Toast.LENGTH_SHORT).show();
						}
						DialogUtil.dismissDialog();
					}

					@Override
					public void onFail() {
						// A failure in any of the three actions only closes the dialog; the list
						// is left as it was.
						DialogUtil.dismissDialog();
					}

				});
	}

}
