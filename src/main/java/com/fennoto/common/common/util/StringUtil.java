package com.fennoto.common.common.util;

public class StringUtil {

	/** Fits a formatted number into max characters: decimals go first, then the tail is cut. */
	public static String subNumber(String s, int max) {
		if (s == null) {
			return "";
		}
		int dot = s.indexOf('.');
		while (s.length() > max && dot >= 0) {
			int end = dot + 1;
			while (end < s.length() && Character.isDigit(s.charAt(end))) {
				end++;
			}
			if (end > dot + 1) {
				s = s.substring(0, end - 1) + s.substring(end);
			} else {
				s = s.substring(0, dot) + s.substring(dot + 1);
				dot = -1;
			}
		}
		return s.length() > max ? s.substring(0, max) : s;
	}

	/** substring with begin and end clamped to the string; "" when nothing is left. */
	public static String subString(String s, int begin, int end) {
		if (s == null) {
			return "";
		}
		begin = Math.max(0, begin);
		end = Math.min(s.length(), end);
		return begin < end ? s.substring(begin, end) : "";
	}

	/** Removes spaces and tabs (full-width too), keeping line breaks. */
	public static String delBlank(String s) {
		return s.replaceAll("[ \\t\\u3000]", "");
	}

	/** yyyymmdd to "yyyy-MM-dd" (full) or "yy-MM-dd". */
	public static String formatDate(String date, boolean full) {
		if (date == null || date.length() != 8) {
			return date;
		}
		return (full ? date.substring(0, 4) : date.substring(2, 4)) + "-" + date.substring(4, 6) + "-"
				+ date.substring(6);
	}
}
