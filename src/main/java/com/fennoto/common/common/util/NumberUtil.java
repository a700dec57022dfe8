package com.fennoto.common.common.util;

import java.math.RoundingMode;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import android.content.res.Resources;

import com.velverio.cjs.R;

/**
 * Byte helpers for the wire formats (every int, long, float and double is little-endian) and the
 * number formats of the screens.
 */
public class NumberUtil {

	private static final String[][] UNITS = { { "K", "M", "B" }, { "万", "亿" }, { "萬", "億" } };

	public static byte[] intToByteArray(int value, int len) {
		return longToByteArray(value, len);
	}

	public static byte[] longToByteArray(long value, int len) {
		byte[] b = new byte[len];
		for (int i = 0; i < len && i < 8; i++) {
			b[i] = (byte) (value >> (8 * i));
		}
		return b;
	}

	public static byte[] doubleToByte(double value) {
		return longToByteArray(Double.doubleToLongBits(value), 8);
	}

	/** 1 byte reads signed (a request's (char) -1 echoes back as -1), 2 unsigned, 4 signed; longer reads keep the low 32 bits. */
	public static int byteArrayToInt(byte[] b, int off, int len) {
		if (len == 1) {
			return b[off];
		}
		int v = 0;
		for (int i = 0; i < len && i < 4; i++) {
			v |= (b[off + i] & 0xff) << (8 * i);
		}
		return v;
	}

	public static float byteToFloat(byte[] b, int off) {
		return Float.intBitsToFloat(byteArrayToInt(b, off, 4));
	}

	/** Stops at the first zero byte and at the end of the buffer. */
	public static String byteToString(byte[] b, int off, int len, String charset) {
		int end = Math.min(b.length, off + len);
		int n = off;
		while (n < end && b[n] != 0) {
			n++;
		}
		return n > off ? new String(b, off, n - off, Charset.forName(charset)) : "";
	}

	/** src zero-padded (or cut) to len bytes. */
	public static byte[] fillBytesByZero(byte[] src, int len) {
		byte[] b = new byte[len];
		System.arraycopy(src, 0, b, 0, Math.min(src.length, len));
		return b;
	}

	public static byte[] reverseBytes(byte[] src) {
		byte[] b = new byte[src.length];
		for (int i = 0; i < src.length; i++) {
			b[i] = src[src.length - 1 - i];
		}
		return b;
	}

	public static void arrayCopy(byte[] src, byte[] dst, int dstOff) {
		System.arraycopy(src, 0, dst, dstOff, Math.min(src.length, dst.length - dstOff));
	}

	/** Fills dst from src, starting at srcOff. */
	public static void subArray(byte[] src, byte[] dst, int srcOff) {
		System.arraycopy(src, srcOff, dst, 0, Math.min(dst.length, src.length - srcOff));
	}

	public static int getInt(String s, int def, int radix) {
		try {
			return Integer.parseInt(s.trim(), radix);
		} catch (Exception e) {
			return def;
		}
	}

	public static double getDouble(String s, double def) {
		try {
			return Double.parseDouble(s.replace(",", "").trim());
		} catch (Exception e) {
			return def;
		}
	}

	private static DecimalFormat format(String pattern) {
		DecimalFormat df = new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.US));
		df.setRoundingMode(RoundingMode.HALF_UP);
		return df;
	}

	/** Exactly digits decimals, no grouping. */
	public static String decimalFormat(double value, int digits) {
		StringBuilder p = new StringBuilder("0");
		if (digits > 0) {
			p.append('.');
			for (int i = 0; i < digits; i++) {
				p.append('0');
			}
		}
		return format(p.toString()).format(value + 0d);
	}

	/**
	 * abbreviate false: the whole number with "," grouping. abbreviate true: below 10 000 the plain
	 * number, above it two decimals and a unit, K/M/B for English, 万/亿 (萬/億) for Chinese.
	 */
	public static String volumeFormat(double value, int lang, boolean abbreviate) {
		if (!abbreviate) {
			return format("#,##0").format(value + 0d);
		}
		String[] units = UNITS[lang == 1 || lang == 2 ? lang : 0];
		double step = units.length == 3 ? 1000 : 10000;
		double a = Math.abs(value);
		if (a < 10000) {
			return format("0.##").format(value + 0d);
		}
		int u = 0;
		double div = step;
		while (u < units.length - 1 && a / div >= step - 0.005) {
			div *= step;
			u++;
		}
		return decimalFormat(value / div, 2) + units[u];
	}

	public static String volumeFormat(String value, int lang, boolean abbreviate) {
		return volumeFormat(getDouble(value, 0), lang, abbreviate);
	}

	/** Drops the zeros ending the decimals, and a bare point, keeping any unit: "1.20M" to "1.2M". */
	public static String backPointZero(String s) {
		return s.replaceAll("(\\.\\d*?)0+(?=\\D*$)", "$1").replaceAll("\\.(?=\\D*$)", "");
	}

	/** Change now - prev with accuracy decimals; 0 while either price is 0. */
	public static String getUpDown(double now, double prev, int accuracy) {
		return decimalFormat(now == 0 || prev == 0 ? 0 : now - prev, accuracy);
	}

	/** Percent change against prev, with "%"; 0 while either price is 0. */
	public static String getDataExtent(double now, double prev, int digits) {
		return decimalFormat(now == 0 || prev == 0 ? 0 : (now - prev) / prev * 100, digits) + "%";
	}

	public static String getPercentString(double ratio) {
		return decimalFormat(Double.isNaN(ratio) || Double.isInfinite(ratio) ? 0 : ratio * 100, 2) + "%";
	}

	/** HHMMSS to "HH:mm". */
	public static String timeFormat(int time) {
		return String.format(Locale.US, "%02d:%02d", time / 10000, time / 100 % 100);
	}

	/** HHMMSS to "HH:mm:ss". */
	public static String getTimeFromStr(int time) {
		return String.format(Locale.US, "%02d:%02d:%02d", time / 10000, time / 100 % 100, time % 100);
	}

	/** US session at US-Eastern HHMMSS: pre-market from 04:00, trading 09:30-16:00, else closed. */
	public static int getUSMarketStats(Resources res, double time) {
		if (time >= 40000 && time < 93000) {
			return R.string.maket_open_market;
		}
		return time >= 93000 && time < 160000 ? R.string.maket_trading_market : R.string.maket_over_market;
	}

	/** Drops the positions listed in indexes ("3,2,1"), keeping the order of the rest. */
	public static String[] removeStringArrayIndex(String[] array, String indexes) {
		List<String> drop = Arrays.asList(indexes.split(","));
		List<String> kept = new ArrayList<String>();
		for (int i = 0; i < array.length; i++) {
			if (!drop.contains(String.valueOf(i))) {
				kept.add(array[i]);
			}
		}
		return kept.toArray(new String[kept.size()]);
	}
}
