/*
 * Public, mutable holder of a boolean, a String and a String list that starts as an empty
 * ArrayList.
 */
package com.bralevo.guard.android.agent.model;

import java.util.ArrayList;
import java.util.List;

public class SearchResult {

	public boolean p;
	public String q;
	public List<String> s = new ArrayList<String>();
}
