/*
 * Input checks for forms: blank text, phone numbers, Chinese-only names and emoji.
 */
package com.bralevo.guard.android.agent.utils;

import java.util.regex.Pattern;

public class StringUtils {

	public static boolean isEmpty(String str) {
		// Whitespace-only text counts as empty, e.g. "  " gives true.
		return str == null || str.trim().length() == 0;
	}

	public static boolean isPhone(String phone) {
		return phone != null && MatcherUtil.matchesPhone(phone);
	}

	/**
	 * 姓名只能是汉字
	 */
	public static boolean checkNameChese(String name) {
		// Needs a non-null name; "" fails because + needs at least one character.
		return Pattern.compile("^[\u4e00-\u9fa5]+$").matcher(name).matches();
	}

	/**
	 * 是否含有表情（基本平面以外的字符及杂项符号）
	 */
	public static boolean isContainEmoji(String str) {
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			// A character above U+FFFF is stored as two surrogate chars, so its first char already
			// returns true.
			if (Character.isSurrogate(c) || (c >= 0x2600 && c <= 0x27BF)) {
				return true;
			}
		}
		return false;
	}
}
