/*
 * Plain holder for one class a student was in; each getter and setter only reads or writes its
 * field, and both times stay strings exactly as set.
 */
package com.bralevo.guard.android.agent.model;

/**
 * 学生曾经所在的班级（班级名、状态、入班时间、离班时间）
 */
public class HistoryClassEntity {

	private String name;// 班级名称
	private int state;// 0 正常，1 退学，其他 结业
	private String enterTime;// 入班时间
	private String endTime;// 离班时间

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getEnterTime() {
		return enterTime;
	}

	public void setEnterTime(String enterTime) {
		this.enterTime = enterTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
}
