/*
 * Class chooser adapter that adds nothing beyond a constructor; rows, data and views all come from
 * HistoryChooseClassAdapter.
 */
package com.bralevo.guard.android.agent.activity;

import android.content.Context;

import com.bralevo.guard.android.agent.adapter.HistoryChooseClassAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 选择班级：班级名称和人数，与历史学生的班级筛选同样的行
 */
public class AddStudentClassAdapter extends HistoryChooseClassAdapter {

	public AddStudentClassAdapter(Context context, ArrayList<HashMap<String, Object>> list) {
		super(context, list);
	}
}
