/*
 * Checks input strings against fixed regular expressions for names, ID numbers, certificates,
 * counts, amounts and phone numbers. Each check compiles its pattern on every call and uses
 * matches(), so the whole string must fit, not only part of it. Most checks also store their last
 * pattern, matcher and result in the shared static fields.
 */
package com.bralevo.guard.android.agent.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 证件格式校验工具类
 * 15位身份证：\\d{15}<br>
 * 18位身份证：\\d{18}|(\\d{17}+[xX])<br>
 */
public class MatcherUtil {
	private static Pattern pattern = null;
	private static Matcher matcher = null;
	private static boolean isMatch = false;
	// 汉字
	private static final String USER_NAME = "^[\u4e00-\u9fa5]{1,10}[.]{0,1}[\u4e00-\u9fa5]{1,10}$";
	//15位身份证号码正则表达式
	private static final String IDENTITY_CARD_NO_15 = "\\d{15}";
	//18位身份正则表达式
	private static final String IDENTITY_CARD_NO_18 = "\\d{18}|(\\d{17}+[xX])";
	//军官证号码
	private static final String OFFICER_CERTIFICATE = "\\d{6,8}";
	/**
	 * BUSINESS_LICENSE and NUM are the same pattern: one or more ASCII digits of any length, so an
	 * empty string fails.
	 */
	private static final String BUSINESS_LICENSE="^[0-9]+$";
	private static final String NUM="^[0-9]+$";
	/**
	 * POS_ID takes one or more letters, digits or hyphens, in any order.
	 */
	private static final String POS_ID="^[0-9a-zA-Z\\-]+$";
	/**
	 * STAGING takes "0" to "99". ADJUST_MONEY needs a leading 1-9 and at least one more digit, so
	 * "5" fails and "50" passes. SHORT_NUM takes 4 to 6 digits.
	 */
	private static final String STAGING = "\\d{1,2}";
	private static final String ADJUST_MONEY = "[1-9][0-9]+";
	private static final String SHORT_NUM = "\\d{4,6}";


	/**
	 * 判断输入姓名是否为正确中文姓名（可带姓名分隔符“.”）
	 */
	public static boolean matchesUsername(String inputStr) {
		// Needs 1 to 10 characters from the CJK range, an optional literal dot, then 1 to 10 more.
		// So one character alone fails, and at most 21 characters pass.
		return Pattern.compile(USER_NAME).matcher(inputStr).matches();
	}

	/**
	 * 判断输入的身份证号码是否是15位有效的身份证
	 */
	public static boolean matchesIDCardF(String inputStr) {
		pattern = Pattern.compile(IDENTITY_CARD_NO_15);
		matcher = pattern.matcher(inputStr);
		isMatch = matcher.matches();
		return isMatch;
	}

	/**
	 * 判断输入的身份证号码是否是18位有效的身份证
	 */
	public static boolean matchesIDCardE(String inputStr) {
		// Matches 18 digits, or 17 digits followed by x or X. The 17-digit quantifier is
		// possessive, but the count is fixed, so it gives the same result as a plain one.
		pattern = Pattern.compile(IDENTITY_CARD_NO_18);
		matcher = pattern.matcher(inputStr);
		isMatch = matcher.matches();
		return isMatch;
	}

	/**
	 * 判断输入的号码是否是有效的驾驶证（15位或18位身份证格式）
	 */
	public static boolean matchesDrivingLicense(String inputStr) {
		// Runs the 15-digit check first and tries the 18-character check only when that fails.
		return matchesIDCardF(inputStr) || matchesIDCardE(inputStr);
	}

	/**
	 * 判断输入的号码是否是军官证号码
	 */
	public static boolean matchesOfficerCertifi(String inputStr) {
		pattern = Pattern.compile(OFFICER_CERTIFICATE);
		matcher = pattern.matcher(inputStr);
		isMatch = matcher.matches();
		return isMatch;
	}

	public static boolean matchesBusinessLicense(String inputStr) {
		pattern = Pattern.compile(BUSINESS_LICENSE);
		matcher = pattern.matcher(inputStr);
		isMatch = matcher.matches();
		return isMatch;
	}

	public static boolean matchesStaging(String inputStr) {
		pattern = Pattern.compile(STAGING);
		matcher = pattern.matcher(inputStr);
		isMatch = matcher.matches();
		return isMatch;
	}

	public static boolean matchesPOS(String inputStr) {
		pattern = Pattern.compile(POS_ID);
		matcher = pattern.matcher(inputStr);
		isMatch = matcher.matches();
		return isMatch;
	}
	
	public static boolean matchesAdjust(String inputStr) {
		pattern = Pattern.compile(ADJUST_MONEY);
		matcher = pattern.matcher(inputStr);
		isMatch = matcher.matches();
		return isMatch;
	}

	public static boolean matchesShortNum(String inputStr) {
		pattern = Pattern.compile(SHORT_NUM);
		matcher = pattern.matcher(inputStr);
		isMatch = matcher.matches();
		return isMatch;
	}

	public static boolean matchesNum(String inputStr) {
		pattern = Pattern.compile(NUM);
		matcher = pattern.matcher(inputStr);
		isMatch = matcher.matches();
		return isMatch;
	}

	//手机号码：1开头，第二位3-9，共11位数字
	public static boolean matchesPhone(String s){
		// Eleven digits: a 1, then 3-9, then nine more. "13000000000" passes, and "12000000000"
		// fails on its second digit.
		Pattern p = Pattern.compile(
				"^1[3-9](\\d{9})$");
		Matcher m = p.matcher(s);
		return m.matches();
	}

}
