/*
 * Plain holder for one binding message: its id, text, time, sender id and two flags, each kept as
 * a string and only read or written by its getter and setter.
 */
package com.bralevo.guard.android.agent.model;

/**
 * 邀请信息（public/getBindMessage 的一条）
 */
public class Messages {

	/**
	 * The flags are strings, so compare them with equals against "0" or "1", not as numbers.
	 */
	private String State;// 0 未处理，1 已处理
	private String Isbind;// 0 邀请，1 解绑
	private String Id;
	private String Text;
	private String Time;
	private String FromId;

	public String getState() {
		return State;
	}

	public void setState(String state) {
		State = state;
	}

	public String getIsbind() {
		return Isbind;
	}

	public void setIsbind(String isbind) {
		Isbind = isbind;
	}

	public String getId() {
		return Id;
	}

	public void setId(String id) {
		Id = id;
	}

	public String getText() {
		return Text;
	}

	public void setText(String text) {
		Text = text;
	}

	public String getTime() {
		return Time;
	}

	public void setTime(String time) {
		Time = time;
	}

	public String getFromId() {
		return FromId;
	}

	public void setFromId(String fromId) {
		FromId = fromId;
	}
}
