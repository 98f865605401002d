/*
 * Shows a search screen with two grids of generated labels, eleven hot entries and eleven history
 * entries. Tapping a grid item or the search button only shows a short toast. onCreate binds the
 * buttons and the input box, registers the activity with AppManager and fills both grids through
 * initView. onClick empties the input box, finishes the screen or shows a toast, and the back key
 * finishes the activity directly.
 */
package com.bralevo.guard.android.agent.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.bralevo.guard.android.agent.R;
import com.bralevo.guard.android.agent.framework.AppManager;
import com.bralevo.guard.android.agent.ui.UIFragmentActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 搜索
 */
public class SearchActivity1 extends UIFragmentActivity implements
		View.OnClickListener {

	/**
	 * 热点GridView
	 */
	private GridView hot_gv;
	private GridView history_gv;
	/**
	 * 清除搜索历史
	 */
	private TextView historyClean;
	/**
	 * 清除输入内容
	 */
	private TextView searchClear;
	/**
	 * 查询
	 */
	private ImageButton searchBtn;
	/**
	 * 输入查询内容
	 */
	private EditText query;
	/**
	 * 热门item
	 */
	private ArrayList<HashMap<String, Object>> hotItem ;
	/**
	 * 搜索历史item
	 */
	private ArrayList<HashMap<String, Object>> historyItem ;
	
	private LinearLayout history_item;
	
	
	int colnum = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before setContentView, because Android throws if a window feature is
		// requested after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_search);
		AppManager.getAppManager().addActivity(this);
		RelativeLayout fanhui_rl = (RelativeLayout) findViewById(R.id.fanhui_rl);
		fanhui_rl.setOnClickListener(this);
		historyClean = (TextView) findViewById(R.id.history_clear);
		searchClear = (TextView) findViewById(R.id.search_clear);
		searchBtn = (ImageButton) findViewById(R.id.search_btn);
		query = (EditText) findViewById(R.id.query);
		history_item =(LinearLayout) findViewById(R.id.history_item);
		historyClean.setOnClickListener(this);
		searchClear.setOnClickListener(this);
		searchBtn.setOnClickListener(this);
		query.setOnClickListener(this);
		query.setHint("班级/学员姓名/学员手机号码");
		initView();
	}

	private void initView() {
		hotItem =new  ArrayList<HashMap<String, Object>>();
		historyItem = new ArrayList<HashMap<String,Object>>();
		// Builds eleven rows, indices 0 to 10, each keyed by "hot" or "history" to match the
		// from-array of its adapter.
		for (int i = 0; i < 11; i++) {
			HashMap<String, Object> historyMap = new HashMap<String, Object>();
			HashMap<String, Object> hotMap = new HashMap<String, Object>();
			historyMap.put("history", "搜索历史" + String.valueOf(i));
			hotMap.put("hot", "搜索热点"+String.valueOf(i));
			hotItem.add(hotMap);
			historyItem.add(historyMap);
			
		}
		// Both adapters use the same item layout and bind their single key to R.id.history_tv.
		SimpleAdapter hotAdapter = new SimpleAdapter(getApplicationContext(),
				hotItem, R.layout.activity_search_item,
				new String[] { "hot" }, new int[] { R.id.history_tv });
		
		SimpleAdapter hisAdapter = new SimpleAdapter(getApplicationContext(),
				historyItem, R.layout.activity_search_item,
				new String[] { "history" }, new int[] { R.id.history_tv });
		hot_gv = (GridView) findViewById(R.id.hot_gv);
		history_gv = (GridView) findViewById(R.id.history_gv);
		hot_gv.setAdapter(hotAdapter);
		history_gv.setAdapter(hisAdapter);
		hotAdapter.notifyDataSetChanged();
		hisAdapter.notifyDataSetChanged();
		hot_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The clicked position is not used, so every item runs the same search().
				search();
			}
		});
		
		history_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				search();
			}
		});
	}
	public void search(){
		Toast.makeText(getApplicationContext(), "搜索zhong", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_btn:
			search();
			break;
		case R.id.search_clear:
			// Only empties the input box; the activity stays open.
			query.setText("");
			break;
		case R.id.history_clear:
			// Only shows a toast; no stored history is touched here.
			Toast.makeText(getApplicationContext(), "清除所有历史", Toast.LENGTH_SHORT).show();
			break;
		case R.id.fanhui_rl:
			this.finish();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A back-key press finishes the activity and reports the event as handled; any other key
		// goes to the default handling.
		boolean flag;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			this.finish();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
}
