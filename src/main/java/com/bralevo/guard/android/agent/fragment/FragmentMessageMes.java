/*
 * Shows the signed-in user's chat conversations from EMChatManager, newest first, with display
 * names fetched from the server. onActivityCreated loads the conversations, builds a
 * comma-separated list of their user names and seeds teacherMap with fixed labels. It then calls
 * getDataForNet, whose reply adds server names to teacherMap and only then creates the adapter.
 * Until that reply arrives, adapter is null, and search filtering is skipped. refresh() reloads
 * conversationList in place and runs from onResume and onHiddenChanged.
 */
package com.bralevo.guard.android.agent.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Pair;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.bralevo.guard.android.agent.MyApplication;
import com.bralevo.guard.android.agent.R;
import com.bralevo.guard.android.agent.activity.ChatActivity;
import com.bralevo.guard.android.agent.activity.HomeActivity;
import com.bralevo.guard.android.agent.activity.LoginActivity;
import com.bralevo.guard.android.agent.activity.MessageYaoQingActivity;
import com.bralevo.guard.android.agent.adapter.ChatAllHistoryAdapter;
import com.bralevo.guard.android.agent.db.InviteMessgeDao;
import com.bralevo.guard.android.agent.utils.DialogUtil;
import com.bralevo.guard.android.agent.utils.HttpUtil;
import com.bralevo.guard.android.agent.utils.StringUtils;
import com.bralevo.guard.android.agent.utils.ToastUtil;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会话列表
 * 
 */
public class FragmentMessageMes extends Base2Fragment {

	private InputMethodManager inputMethodManager;
	private ListView listView;
	/**
	 * Holds the last value passed to onHiddenChanged, so onResume can skip refreshing while the
	 * fragment is hidden; it starts as false.
	 */
	private boolean hidden;
	/**
	 * refresh() clears and refills this same instance rather than assigning a new list, then only
	 * calls notifyDataSetChanged. The instance handed to each new adapter is therefore the one
	 * that changes.
	 */
	private List<EMConversation> conversationList = new ArrayList<EMConversation>();
	public RelativeLayout errorItem;
	public TextView errorText;
	private ChatAllHistoryAdapter adapter;
	private EditText query;
	private ImageButton clearSearch;
	public TextView tv_empty;
	
	/**
	 * Set in onActivityCreated before the conflict check, and used by the network callbacks,
	 * listeners and casts to HomeActivity.
	 */
	private FragmentActivity activity;
//	老师的id列表
	private StringBuilder laoshiIdSb;
	// 环信老师ID，老师昵称
	private Map<String, String> teacherMap;

	public void showProgressDialog() {
		DialogUtil.showProgressDialog(activity);
	}

	public void dismissProgressDialog() {
		DialogUtil.dismissDialog();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_message_message, container, false);
	}

	/**
	 * Posts the conversation user names and merges the returned names into teacherMap. For
	 * example, data {"42":{"name":"Li"},"hasBind":...} adds 42 -> Li. Every reply except code
	 * -999, and every failure, ends with a new adapter set on the list, so the list appears even
	 * without server names.
	 */
	private void getDataForNet() {
		RequestParams params = new RequestParams();
		System.out.println("laoshiIdSb.toString()====="+ laoshiIdSb.toString());
		// With no conversations, the id parameter is left out, but the request is still sent.
		if (!StringUtils.isEmpty(laoshiIdSb.toString())) {
			System.out.println("laoshiIdSb.toString()====="+ laoshiIdSb.toString());
			
			params.put("ruankoIDJSON", laoshiIdSb.toString());
		}
		HttpUtil.startHttp(activity, HttpUtil.URL + "/public/getMessageNickName", params, new HttpUtil.HttpCallBack() {

			@Override
			public void onOk(JSONObject obj) {

				Log.d("FragmentMessageMes", "-------------这里出现了一个异常jsonarray到jsonObject了？？？    得到的obj为:" + obj);

				String code = obj.optString("code");
				String msg = obj.optString("msg");
				if (code.equals("0")) {
					System.out.println("public/getMessageNickName");
					String data = obj.optString("data");
					JSONObject dataJo;
					try {
						dataJo = new JSONObject(data);
						Iterator<String> iter = dataJo.keys();
						while (iter.hasNext()) {
							String entry = iter.next();
							// The "hasBind" key is skipped; each other key's value must parse as a
							// JSON object, or the catch below runs.
							if (!entry.equals("hasBind")) {
								String teacherJson = dataJo.get(entry).toString();
								JSONObject teacherJo = new JSONObject(teacherJson);
								String name = teacherJo.optString("name");
								System.out.println("name" + name);
								
								// A non-empty server name replaces any label seeded in
								// onActivityCreated for the same key; an empty name leaves the
								// seeded label in place.
								if (!StringUtils.isEmpty(name)) {
									teacherMap.put(entry, name);
								}
							}
						}
						adapter = new ChatAllHistoryAdapter(activity, 1, conversationList,teacherMap);
						listView.setAdapter(adapter);

					} catch (JSONException e) {
						// On a parse error, the adapter is still built with whatever names were
						// collected before the failure.
						adapter = new ChatAllHistoryAdapter(activity, 1,conversationList, teacherMap);
						listView.setAdapter(adapter);
						e.printStackTrace();
					}
					// The empty-state view is attached only on this success path.
					listView.setEmptyView(tv_empty);
				} else if (code.equals("-999")) {
					// Code -999 opens the login screen and returns without creating an adapter.
					toLogin();
					return;
				} else {
					adapter = new ChatAllHistoryAdapter(activity, 1, conversationList, teacherMap);
					listView.setAdapter(adapter);
				}
			}

			@Override
			public void onFail() {
				// On network failure, conversations are shown with only the seeded labels.
				adapter = new ChatAllHistoryAdapter(activity, 1, conversationList, teacherMap);
				listView.setAdapter(adapter);
			}
		});
	}

	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
      
        activity = getActivity();
        // When the saved state carries isConflict, none of the views, lists or listeners below are
        // set up.
        if(savedInstanceState != null && savedInstanceState.getBoolean("isConflict", false))
            return;
      
        inputMethodManager = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        errorItem = (RelativeLayout) getView().findViewById(R.id.rl_error_item);
        errorText = (TextView) errorItem.findViewById(R.id.tv_connect_errormsg);
        tv_empty = (TextView) getView().findViewById(R.id.tv_empty);
        // Conversations must be loaded before the loop below, which builds the id list and labels
        // from them.
        conversationList.addAll(loadConversationsWithRecentChat());
        listView = (ListView) getView().findViewById(R.id.message_message_list);
		teacherMap = new HashMap<String, String>();

        // 初始化老师的id列表，用于发送请求
        laoshiIdSb = new StringBuilder();
        // Builds the id list, for example ["2","33"] -> "2,33". Wrapping both sides in commas
        // keeps "2" from matching inside "22". A duplicate last name is skipped, which leaves the
        // earlier trailing comma: ["2","2"] -> "2,".
        for (int i = 0; i < conversationList.size(); i++) {
			// 将id拼接为逗号分隔的列表
			if (!("," + laoshiIdSb + ",").contains(
					"," + conversationList.get(i).getUserName() + ",")) {
				if (i != conversationList.size() - 1) {
					laoshiIdSb.append(conversationList.get(i).getUserName()
							+ ",");// 2,33,
				} else {
					laoshiIdSb.append(conversationList.get(i).getUserName());
				}
			}
			// The "admin" conversation is given the fixed label 系统消息 before any server names
			// arrive.
			if (conversationList.get(i).getUserName().trim().equals("admin")) {
				Log.d("FragmentMessageMes", "-------------------系统消息");
				teacherMap.put("admin", "系统消息");
			}
			// Any name that starts with "bind" gets the label 邀请消息.
			if (conversationList.get(i).getUserName().trim().startsWith("bind")) {
				Log.d("FragmentMessageMes", "-------------------邀请消息");
				teacherMap.put(conversationList.get(i).getUserName().trim(),
						"邀请消息");
			}
		}
	
		// Called after seeding, so server names are added to the same map that already holds the
		// fixed labels.
		getDataForNet();
        
        
        final String cantChatWithYourself = getResources().getString(R.string.Cant_chat_with_yourself);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is read from the adapter, not from conversationList, so the position
                // matches the filtered rows while a search is active.
                EMConversation conversation = adapter.getItem(position);
                final String username = conversation.getUserName();

                if(username.equals(MyApplication.getInstance().getUserName()))
                    Toast.makeText(activity, cantChatWithYourself, Toast.LENGTH_SHORT).show();
                else if (username.equals("bind")) {
					// Only the exact name "bind" reaches here. Names that merely start with "bind"
					// fall through and open a normal chat.
					EMConversation bindConversation = EMChatManager.getInstance().getConversation(username);
					// 把这个会话的未读消息改为0
					bindConversation.resetUnreadMsgCount();
					Intent intent_yaoqing = new Intent(activity,
							MessageYaoQingActivity.class);
					startActivity(intent_yaoqing);
					activity.overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
					
                } else {
                    // 进入聊天页面
                    Intent intent = new Intent(activity, ChatActivity.class);
                    // Chat rooms and group chats both pass the conversation name as groupId; only
                    // the chatType extra tells them apart.
                    if(conversation.isGroup()){  //groupid
                        if(conversation.getType() == EMConversation.EMConversationType.ChatRoom){
                            // it is chat room
                            intent.putExtra("chatType", ChatActivity.CHATTYPE_CHATROOM);
                            intent.putExtra("groupId", username);
                        }else{
                            // it is group chat
                            intent.putExtra("chatType", ChatActivity.CHATTYPE_GROUP);
                            intent.putExtra("groupId", username);
                        }

					} else {
						// 设置老师的userId
						String nicheng = teacherMap.get(username);
						// TeacherName is added only when a name is known for this user; userId is
						// always added.
						if (nicheng != null) {
							intent.putExtra("TeacherName", nicheng);
						}
						intent.putExtra("userId", username);

					}
                    startActivity(intent);
                }
            }
        });

        // Enables the long-press menu built in onCreateContextMenu and handled in
        // onContextItemSelected.
        registerForContextMenu(listView);
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideSoftKeyboard();
                // Returning false leaves the touch unconsumed, so the list still scrolls and
                // receives clicks.
                return false;
            }
        });

        query = (EditText) getView().findViewById(R.id.query);
        String strSearch = getResources().getString(R.string.search);
        query.setHint(strSearch);
        clearSearch = (ImageButton) getView().findViewById(R.id.search_clear);
        query.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Text typed before the network reply is not applied as a filter, because the
                // adapter does not exist yet.
                if (adapter != null) adapter.getFilter().filter(s);
                if (s.length() > 0) {
                    clearSearch.setVisibility(View.VISIBLE);
                } else {
                    clearSearch.setVisibility(View.INVISIBLE);
                }

            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });
        clearSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing the text fires onTextChanged with an empty value, which resets the
                // filter and hides this button.
                query.getText().clear();
                hideSoftKeyboard();
            }
        });
	}

    void hideSoftKeyboard() {
        // Does nothing when the window's soft input mode is SOFT_INPUT_STATE_HIDDEN or when no
        // view has focus.
        if(activity.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if(activity.getCurrentFocus() != null)
                inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	    super.onCreateContextMenu(menu, v, menuInfo);
	    activity.getMenuInflater().inflate(R.menu.delete_message, menu);
	}
	
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // handled tells the return statement whether one of the two delete items was chosen.
        // deleteMessage is passed as the third argument to deleteConversation.
        boolean handled = false;
        boolean deleteMessage = false;
        if(item.getItemId() == R.id.delete_message){
            deleteMessage = true;
            handled = true;
        }else if(item.getItemId() == R.id.delete_conversation){
            deleteMessage = false;
            handled = true;
        }
        // The menu position refers to the adapter's rows, so it is resolved through the adapter.
        EMConversation tobeDeleteCons = adapter.getItem(((AdapterView.AdapterContextMenuInfo)item.getMenuInfo()).position);
        //删除此会话
        EMChatManager.getInstance().deleteConversation(tobeDeleteCons.getUserName(), tobeDeleteCons.isGroup(), deleteMessage);
        // Also removes the invite records stored under the same user name.
        InviteMessgeDao inviteMessgeDao = new InviteMessgeDao(activity);
        inviteMessgeDao.deleteMessage(tobeDeleteCons.getUserName());
        adapter.remove(tobeDeleteCons);
        adapter.notifyDataSetChanged();
        
        // 更新主页上方未处理的消息数目
        ((HomeActivity)activity).updateUnreadLabel();
        
        // Returns true for the two delete items and defers to super for any other item.
        return handled ? true : super.onContextItemSelected(item);
    }

	
	/**
	 * 刷新页面
	 */
	public void refresh() {

		// Removing the list from itself empties it while keeping the same instance.
		conversationList.removeAll(conversationList);
		conversationList.addAll(loadConversationsWithRecentChat());
		// Before the network reply the adapter is null, so only the list is updated; the adapter
		// built later receives this list.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}

	}

	/**
	 * 获取所有会话
	 * 
	 * @return 按最后一条消息时间排序的会话列表
	 */
	private List<EMConversation> loadConversationsWithRecentChat() {
		// 获取所有会话，包括陌生人
		Hashtable<String, EMConversation> conversations = EMChatManager
				.getInstance().getAllConversations();
		// 过滤掉messages size为0的conversation和聊天室
		List<Pair<Long, EMConversation>> sortList = new ArrayList<Pair<Long, EMConversation>>();
		// Hashtable methods lock on the table itself, so holding that lock keeps other Hashtable
		// calls from changing it during the loop.
		synchronized (conversations) {
			for (EMConversation conversation : conversations.values()) {
				// Conversations with no messages are dropped, because getLastMessage is read for
				// the sort key; chat rooms are dropped too.
				if (conversation.getAllMessages().size() != 0
						&& conversation.getType() != EMConversation.EMConversationType.ChatRoom) {
					sortList.add(new Pair<Long, EMConversation>(conversation
							.getLastMessage().getMsgTime(), conversation));
				}
			}
		}
		// If sorting throws, the list keeps the table's iteration order.
		try {
			sortConversationByLastChatTime(sortList);
		} catch (Exception e) {
			e.printStackTrace();
		}

		List<EMConversation> list = new ArrayList<EMConversation>();
		for (Pair<Long, EMConversation> sortItem : sortList) {
			list.add(sortItem.second);
		}
		return list;
	}

	/**
	 * 根据最后一条消息的时间排序
	 * 
	 * @param conversationList
	 */
	private void sortConversationByLastChatTime(
			List<Pair<Long, EMConversation>> conversationList) {
		Collections.sort(conversationList,
				new Comparator<Pair<Long, EMConversation>>() {
					@Override
					public int compare(final Pair<Long, EMConversation> con1,
							final Pair<Long, EMConversation> con2) {
						// Sorts in descending time order, so 200 comes before 100. equals is used
						// because == on two Long objects compares references.
						if (con1.first.equals(con2.first)) {
							return 0;
						} else if (con2.first > con1.first) {
							return 1;
						} else {
							return -1;
						}
					}
				});
	}
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Stored so that onResume refreshes only while the fragment is visible.
		this.hidden = hidden;
		if (!hidden) {
			refresh();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!hidden) {
			// No refresh runs while HomeActivity reports a conflict.
			if(!((HomeActivity)activity).isConflict){
				refresh();
			}
			
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    // Only isConflict is read back, in onActivityCreated; account_removed is written only when
	    // there is no conflict.
	    if(((HomeActivity)activity).isConflict){
	        outState.putBoolean("isConflict", true);
	    }else if(((HomeActivity)activity).getCurrentAccountRemoved()){
	        outState.putBoolean("account_removed", true);
	    }
	    
	}
	/**
	 * Closes any progress dialog and starts the login screen; this fragment and its activity are
	 * left running.
	 */
	public void toLogin() {
		DialogUtil.dismissDialog();
		ToastUtil.MyToast(getActivity(), "请登录");
		Intent login = new Intent(getActivity(), LoginActivity.class);
		startActivity(login);
	}
}
