/*
 * Builds the same class rows as MyClassAdapter, handing the context and row list straight to its
 * constructor with nothing added.
 */
package com.bralevo.guard.android.agent.activity;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 选择班级（单选）：与多选同样的行，单选由 ChooseClassSingleActivity 控制
 */
public class MyClassSingleAdapter extends MyClassAdapter {

	public MyClassSingleAdapter(Context context, ArrayList<HashMap<String, Object>> list) {
		super(context, list);
	}
}
