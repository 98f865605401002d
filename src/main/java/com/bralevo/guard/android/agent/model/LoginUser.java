/*
 * Plain holder for a logged-in user's profile: eight String fields, filled either all at once
 * through the full constructor or one by one through the setters, and read back through matching
 * getters. Nothing is validated, so any field can be null or any text, including jiFen, which is
 * kept as a String.
 */
package com.bralevo.guard.android.agent.model;

public class LoginUser {
	
	private String yongHuId;//用户ID
	private String yongHuBianHao;//用户编号
	private String dianZiYouXiang;//电子邮箱
	private String dianHua;//电话	
	private String zhenShiXingMin;//真实姓名
	private String niCheng;//昵称
	private String touXiangUrl;//头像URL
	private String jiFen;//积分
	
	/**
	 * Arguments go in the same order as the fields, and all of them are Strings, so swapped
	 * arguments still compile and land in the wrong field.
	 */
	public LoginUser(String yongHuId, String yongHuBianHao,
			String dianZiYouXiang, String dianHua, String zhenShiXingMin,
			String niCheng, String touXiangUrl, String jiFen) {
		super();
		this.yongHuId = yongHuId;
		this.yongHuBianHao = yongHuBianHao;
		this.dianZiYouXiang = dianZiYouXiang;
		this.dianHua = dianHua;
		this.zhenShiXingMin = zhenShiXingMin;
		this.niCheng = niCheng;
		this.touXiangUrl = touXiangUrl;
		this.jiFen = jiFen;
	}
	/**
	 * Leaves every field null until the setters fill them.
	 */
	public LoginUser() {
		super();
	}
	public String getYongHuId() {
		return yongHuId;
	}
	public void setYongHuId(String yongHuId) {
		this.yongHuId = yongHuId;
	}
	public String getYongHuBianHao() {
		return yongHuBianHao;
	}
	public void setYongHuBianHao(String yongHuBianHao) {
		this.yongHuBianHao = yongHuBianHao;
	}
	public String getDianZiYouXiang() {
		return dianZiYouXiang;
	}
	public void setDianZiYouXiang(String dianZiYouXiang) {
		this.dianZiYouXiang = dianZiYouXiang;
	}
	public String getDianHua() {
		return dianHua;
	}
	public void setDianHua(String dianHua) {
		this.dianHua = dianHua;
	}
	public String getZhenShiXingMin() {
		return zhenShiXingMin;
	}
	public void setZhenShiXingMin(String zhenShiXingMin) {
		this.zhenShiXingMin = zhenShiXingMin;
	}
	public String getNiCheng() {
		return niCheng;
	}
	public void setNiCheng(String niCheng) {
		this.niCheng = niCheng;
	}
	public String getTouXiangUrl() {
		return touXiangUrl;
	}
	public void setTouXiangUrl(String touXiangUrl) {
		this.touXiangUrl = touXiangUrl;
	}
	public String getJiFen() {
		return jiFen;
	}
	public void setJiFen(String jiFen) {
		this.jiFen = jiFen;
	}
}
