/*
 * Searches a school's students and classes by a typed condition, shows them in two paged lists,
 * and keeps past queries as tappable chips. onCreate wires the buttons, then initView builds the
 * adapters and list handlers and turns the stored comma-separated history into chips. The search
 * button resets paging and calls search, which posts the request and, on success, records the
 * query, adds the parsed rows to the lists and rebinds both adapters. The fields pageNo and
 * isLoadMore are shared by the load-more listener, search's failure handler and stopListRefresh,
 * so paging can be rolled back and the matching stop call is made.
 */
package com.bralevo.guard.android.agent.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bralevo.guard.android.agent.MyApplication;
import com.bralevo.guard.android.agent.R;
import com.bralevo.guard.android.agent.adapter.SearchClassAdapter;
import com.bralevo.guard.android.agent.adapter.SearchStudentAdapter;
import com.bralevo.guard.android.agent.ui.UIFragmentActivity;
import com.bralevo.guard.android.agent.ui.XCFlowLayout;
import com.bralevo.guard.android.agent.utils.HttpUtil;
import com.bralevo.guard.android.agent.utils.ToastUtil;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;

import me.maxwin.view.XListView;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchStudentActivity extends UIFragmentActivity implements View.OnClickListener{
	private EditText query;
    private XListView searchClassLst;
    private XListView searchStudentLst;
    /**
     * Row maps for classes and students build up across pages; they are emptied only when the
     * search button starts a new query or the history is cleared.
     */
    private ArrayList<HashMap<String, Object>> classLists;
    private ArrayList<HashMap<String, Object>> lists;
    private SearchStudentAdapter adapter;
    private SearchClassAdapter classAdapter;
    /**
     * Scratch map, replaced with a fresh instance for each parsed row, so entries already added to
     * the lists are not overwritten.
     */
    private HashMap<String, Object> map;
    /**
     * One-based page number sent with each request; load-more raises it and a failed load-more
     * lowers it again.
     */
    private int pageNo = 1;
    private boolean isLoadMore = false;
    private XCFlowLayout mFlowLayout;
    /**
     * Holds at most the ten most recent history entries that are shown as chips.
     */
    private String[] newArrays;
    private ViewGroup.MarginLayoutParams lp;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_no_hot);
		query = (EditText) findViewById(R.id.query);
		
		ImageButton search_btn = (ImageButton) findViewById(R.id.search_btn);
		
		TextView search_clear = (TextView) findViewById(R.id.search_clear);
		TextView history_clear = (TextView) findViewById(R.id.history_clear);
		
		search_btn.setOnClickListener(this);
		search_clear.setOnClickListener(this);
		history_clear.setOnClickListener(this);
		
		mFlowLayout = (XCFlowLayout)findViewById(R.id.flowlayout);
		// Runs after mFlowLayout is looked up, because initView adds the history chips to it.
		initView();
	}
	
	private void initView(){
		adapter = new SearchStudentAdapter(this);
		classAdapter = new SearchClassAdapter(this);
		classLists = new ArrayList<HashMap<String, Object>>();
		lists = new ArrayList<HashMap<String, Object>>();
		
		searchStudentLst = (XListView) findViewById(R.id.searchStudentLst);
		searchStudentLst.setPullRefreshEnable(false);
		searchStudentLst.setPullLoadEnable(false);
		searchStudentLst.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(SearchStudentActivity.this,AttendanceHistoryActivity.class);
                // The click position is one higher than the index in lists, so position-1 picks
                // the matching row map, whose id goes to the attendance screen.
                intent.putExtra("studentID", lists.get(position-1).get("id").toString());
                startActivity(intent);
			}
		});
		
		searchClassLst = (XListView) findViewById(R.id.searchClassLst);
		searchClassLst.setPullRefreshEnable(false);
		searchClassLst.setPullLoadEnable(false);
		searchClassLst.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Uses the same one-lower index into classLists, passing the class id and name on
				// to ClassInfoActivity.
				String classID =classLists.get(position-1).get("id").toString(); 
				String className =classLists.get(position-1).get("className").toString(); 
             	Intent classInfo = new Intent(SearchStudentActivity.this,ClassInfoActivity.class);
             	classInfo.putExtra("classID", classID);
             	classInfo.putExtra("className", className);
             	startActivity(classInfo);
			}
		});

		
		// Paging is attached only to the class list; its load-more asks search for the next page
		// of the current query.
		searchClassLst.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {		
			}

			@Override
			public void onLoadMore() {
				isLoadMore = true;
				// The page is raised before the request goes out; onFail lowers it if the request
				// fails. With an empty query no request is sent.
				pageNo += 1;
				if (query.getText()==null||query.getText().toString().equals("")){

				}else{
					String conditon = query.getText().toString();
					search(conditon);
				}
			}
		});
		SharedPreferences mysp = getSharedPreferences("search_history", MODE_PRIVATE);
		String history= mysp.getString("history", "");
		// save writes each entry followed by a comma, and split drops the trailing empty string,
		// so "a,b," gives two entries. An empty stored value is caught by the isEmpty check below.
		String history_arr[] = history.split(",");
	    if (!history.isEmpty()){
	    	mFlowLayout.setVisibility(View.VISIBLE);
	    	// Keeps the newest ten from the end of the list, for example twelve entries are copied
	    	// from index 2 through 11.
	    	if (history_arr.length>10) {
	    		newArrays = new String[10];
		    	System.arraycopy(history_arr, history_arr.length - 10, newArrays, 0, 10);
			}else{
				newArrays = new String[history_arr.length];
				System.arraycopy(history_arr, 0, newArrays, 0, history_arr.length);
			}
	    	lp = new ViewGroup.MarginLayoutParams(
	    					ViewGroup.LayoutParams.WRAP_CONTENT,
	    					ViewGroup.LayoutParams.WRAP_CONTENT);
			//添加四周间隔
			lp.leftMargin =5;
			lp.rightMargin=5;
			lp.topMargin=5;
			lp.bottomMargin=5;
			if (newArrays!=null && newArrays.length>0) {
				for (int i=0; i < newArrays.length; i++) {
					TextView view = new TextView(SearchStudentActivity.this);
					// The final copy is what each chip's click listener captures, so every chip
					// searches its own text.
					final String name = newArrays[i];//使用final变量
					view.setText(name);
					view.setTextColor(getResources().getColor(R.color.gray));
					view.setClickable(true); 
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							query.setText(name);
							search(name);
						}
					});
					view.setBackgroundDrawable(getResources().getDrawable(R.drawable.edittext_shape));
					mFlowLayout.addView(view, lp);
				}
			}
	    }else{
	    	mFlowLayout.setVisibility(View.GONE);
	    }
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_btn:
			if (query.getText()==null||query.getText().toString().equals("")){

			}else{
				// Clears earlier results and returns to page one, so rows from a previous query or
				// page are not merged with the new search.
				lists.clear();
				classLists.clear();
				adapter.clearList();
				classAdapter.clearList();
				pageNo = 1;
				isLoadMore = false;
				String conditon = query.getText().toString();
				search(conditon);				
			}
			
			break;
		case R.id.search_clear:
			finish();
			break;
		case R.id.history_clear:
			cleanHistory(v);
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * Shows a non-cancelable loading dialog and posts schoolID, the condition, the current pageNo
	 * and a page size of 10 to the student search endpoint. Each path through the callback
	 * dismisses the dialog.
	 */
	public void search(final String name) {
		final Dialog progressDialog = new Dialog(this, R.style.progress_dialog);
		progressDialog.setContentView(R.layout.mydialog);
		progressDialog.setCancelable(false);
		progressDialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		TextView msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
		msg.setText("数据加载中...");
		progressDialog.show();
        RequestParams params = new RequestParams();
		params.put("schoolID", MyApplication.getInstance().getSchoolID());
		params.put("conditon",name);
		// Because pageNo is read here, callers must set it before calling: the button sets 1 and
		// load-more raises it.
		params.put("pageNo",pageNo);
	    params.put("pageSize","10");
		HttpUtil.startHttp(SearchStudentActivity.this,
				HttpUtil.URL + "/organization/searchStudent", params,
				new HttpUtil.HttpCallBack() {
					@Override
					public void onOk(JSONObject obj) {
						final JSONObject data = obj.optJSONObject("data");
						final String code = obj.optString("code");
						final String msg = obj.optString("msg");
						// The list and view updates are posted through runOnUiThread, so they run
						// on the UI thread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Code "0" means success, "-999" hands off to toLogin, and any
								// other code shows the server's msg as a toast.
								if (code.equals("0")) {
									progressDialog.dismiss();	
						        	// The query is written to history only when the server reports
						        	// success.
						        	save(name);
						        	JSONArray studentList =data.optJSONArray("studentList");
						        	JSONArray classList = data.optJSONArray("classList");
					                // When both arrays are missing or empty the user only gets a
					                // toast and the lists stay as they were.
					                if((classList==null||classList.length()==0) && (studentList==null||studentList.length()==0)){
					                	ToastUtil.MyToast(SearchStudentActivity.this, "无搜索结果，请检查后再试");
					                }else{	
					                	// A non-empty student array hides the history chips and
					                	// shows the student list before its rows are appended.
					                	if(studentList!=null && studentList.length() !=0 ){
				                			mFlowLayout.setVisibility(View.GONE);
				    						searchStudentLst.setVisibility(View.VISIBLE);
						                	for (int i = 0; i < studentList.length(); i++) {
				            					map = new HashMap<String, Object>();
												JSONObject item = studentList.optJSONObject(i);
												String head = item.optString("avatar");
												String id = item.optString("id");
												String studentName = item.optString("name");
												String phone = item.optString("phone");
												String className = item.optString("className");

				            					map.put("head", head);
				            					map.put("name", studentName);
				            					map.put("phone", phone);
				            					map.put("class",className);
				            					map.put("id",id);
				            					lists.add(map);
											}
					                	}
					                	
					                	if(classList!=null && classList.length() !=0 ){
					                		mFlowLayout.setVisibility(View.GONE);
				    						searchClassLst.setVisibility(View.VISIBLE);
						            	   	for (int i = 0; i < classList.length(); i++) {
				            					map = new HashMap<String, Object>();
												JSONObject item = classList.optJSONObject(i);
												String headmaster= item.optString("headmaster");
												String id = item.optString("id");
												String className= item.optString("name");
												String teacherName= item.optString("teacherName");
												map.put("headmaster", headmaster);
				            					map.put("className", className);
				            					map.put("teacherName", teacherName);
				            					map.put("id",id);
				            					classLists.add(map);
											}
					                	}
						                	
					        			// Paging is turned on only when the combined rows reach
					        			// the page size: for example 6 students plus 3 classes
					        			// gives 9 and disables load-more.
					        			if (lists.size()+classLists.size()<10) {
					        				searchClassLst.setPullLoadEnable(false);
					        			}else{
					        				searchClassLst.setPullLoadEnable(true);

					        			}
					        			// lists 已包含之前各页，整表重设
					        			adapter.setList(lists);
					        			classAdapter.setList(classLists);
					        			searchStudentLst.setAdapter(adapter);
					        			searchClassLst.setAdapter(classAdapter);
					        			stopListRefresh();
					                }
					                
								} else if(code.equals("-999")){
									progressDialog.dismiss();
									toLogin();
					             }else{
									progressDialog.dismiss();
									ToastUtil.MyToast(SearchStudentActivity.this, msg);
								}
							}
						});
					}

					@Override
					public void onFail() {
						progressDialog.dismiss();
						if (isLoadMore) {
							// Undoes the increment made by onLoadMore, so a retry asks for the
							// same page again.
							pageNo -= 1;
						}
						stopListRefresh();
					}
				});

	}
	
	/**
	 * Adds text to the stored comma-separated history unless it is already there. Prefixing a
	 * comma makes the check match whole entries: with "math,art," stored, ",math,art," contains
	 * ",art," so "art" is skipped, while "ar" is still added.
	 */
	public void save(String text){
        //获取SharedPreferences对象
		SharedPreferences mysp = getSharedPreferences("search_history", MODE_PRIVATE);
        String old_text = mysp.getString("history", "");
        StringBuilder builder = new StringBuilder(old_text);
        builder.append(text + ",");
        //判断搜索内容是否已经存在
        if(!("," + old_text).contains("," + text + ",")){
	        //获取Editor对象
	        SharedPreferences.Editor myeditor = mysp.edit();
	        //存入以逗号分隔的搜索记录
	        myeditor.putString("history", builder.toString()); 
	        //提交
	        myeditor.commit();
        }
	}
	
	/**
	 * Wipes every key in the search_history preferences, empties both result lists, resets paging,
	 * then calls initView again. With the history now empty, the chips are hidden.
	 */
	public void cleanHistory(View v) {
		//获取SharedPreferences对象
        SharedPreferences sp = getSharedPreferences("search_history", MODE_PRIVATE);
        //获取Editor对象
        SharedPreferences.Editor editor = sp.edit();
        //清除所有数据
        editor.clear();
        //提交
        editor.commit(); 
        if (lists!=null) {
        	lists.clear();
        	adapter.notifyDataSetChanged();
        }
        if (classLists!=null) {
        	classLists.clear();
        	classAdapter.notifyDataSetChanged();
        }
        pageNo=1;
        isLoadMore=false;
        initView();
	}
	
	/**
	 * Ends the list spinner that matches the current mode: stopLoadMore after a load-more,
	 * otherwise stopRefresh, applied to both lists.
	 */
	private void stopListRefresh(){
		if (isLoadMore) {
			searchStudentLst.stopLoadMore();
			searchClassLst.stopLoadMore();
		}else{
			searchStudentLst.stopRefresh();
			searchClassLst.stopRefresh();
		}
	}
	
}
