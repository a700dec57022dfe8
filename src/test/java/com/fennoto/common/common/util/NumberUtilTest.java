/*
 * Checks NumberUtil's byte conversions, zero-padded strings and number, volume and time formatting
 * against fixed inputs and expected outputs. Each test builds its own buffers, so the tests share
 * no state.
 */
package com.fennoto.common.common.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;

public class NumberUtilTest {

	@Test
	public void intsAreLittleEndianUnsignedUpToTwoBytes() {
		// Least significant byte first: 0x01020304 becomes 4, 3, 2, 1.
		assertArrayEquals(new byte[] { 4, 3, 2, 1 }, NumberUtil.intToByteArray(0x01020304, 4));
		assertArrayEquals(new byte[] { -1, -1 }, NumberUtil.intToByteArray(-1, 2));
		assertEquals(-1, NumberUtil.byteArrayToInt(NumberUtil.intToByteArray(-1, 4), 0, 4));
		// Two bytes read back unsigned as 65535, whereas four bytes of 0xFF give −1, and so does
		// the single 0xFF at offset 1.
		assertEquals(65535, NumberUtil.byteArrayToInt(new byte[] { -1, -1 }, 0, 2));
		assertEquals(-1, NumberUtil.byteArrayToInt(new byte[] { 0, (byte) 0xFF }, 1, 1));
		// Only the low four bytes reach the int, so 0x100000005 reads as 5.
		assertEquals(5, NumberUtil.byteArrayToInt(NumberUtil.longToByteArray(0x100000005L, 8), 0, 8));
	}

	@Test
	public void floatsAndDoublesAreLittleEndian() {
		// The float is written at offset 2 of a 6-byte buffer, so that byteToFloat is checked to
		// honour its offset.
		byte[] f = ByteBuffer.allocate(6).order(ByteOrder.LITTLE_ENDIAN).putFloat(2, 12.5f).array();
		assertEquals(12.5f, NumberUtil.byteToFloat(f, 2), 0f);
		byte[] d = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putDouble(0.01).array();
		assertArrayEquals(d, NumberUtil.doubleToByte(0.01));
	}

	@Test
	public void zeroPaddedStringsStopAtZeroAndBufferEnd() throws Exception {
		byte[] buf = new byte[22];
		// Two 11-byte fields sit side by side; the first is zero-padded after its 6 bytes.
		NumberUtil.arrayCopy(NumberUtil.fillBytesByZero("E00005".getBytes("UTF-8"), 11), buf, 0);
		NumberUtil.arrayCopy(NumberUtil.fillBytesByZero("ABCDEFGHIJKLM".getBytes("UTF-8"), 11), buf, 11);
		assertEquals("E00005", NumberUtil.byteToString(buf, 0, 11, "UTF-8"));
		// The 13-letter string comes back as its first 11 letters, ending with its field.
		assertEquals("ABCDEFGHIJK", NumberUtil.byteToString(buf, 11, 22, "UTF-8"));
		// GBK text padded to 32 bytes reads back without its padding.
		byte[] gbk = NumberUtil.fillBytesByZero("騰訊".getBytes("gbk"), 32);
		assertEquals("騰訊", NumberUtil.byteToString(gbk, 0, 32, "gbk"));
	}

	@Test
	public void decimalFormatGivesExactlyNDecimals() {
		assertEquals("5.00", NumberUtil.decimalFormat(5.0, 2));
		assertEquals("123", NumberUtil.decimalFormat(123, 0));
		assertEquals("10.150", NumberUtil.decimalFormat(10.15f, 3));
		// The exact half −1.125 rounds away from zero to −1.13.
		assertEquals("-1.13", NumberUtil.decimalFormat(-1.125, 2));
		assertEquals(1234.5, NumberUtil.getDouble("1,234.5", 0), 0);
		// Grouping commas are dropped when parsing, and an unparsable string yields the default
		// given, 7709.
		assertEquals(7709, NumberUtil.getInt("x", 7709, 10));
	}

	@Test
	public void volumeFormatGroupsOrAbbreviatesByLanguage() {
		assertEquals("1,234,567", NumberUtil.volumeFormat(1234567, 0, false));
		// With abbreviation on, 9500 is left as is, 12345 becomes 12.35K, and 999999 rounds up to
		// 1.00M.
		assertEquals("9500", NumberUtil.volumeFormat(9500, 0, true));
		assertEquals("12.35K", NumberUtil.volumeFormat(12345, 0, true));
		assertEquals("1.00M", NumberUtil.volumeFormat(999999, 0, true));
		assertEquals("2.50B", NumberUtil.volumeFormat(2.5e9, 0, true));
		// The second argument picks the units: 1 gives 亿 (10^8), so 123,456,789 is 1.23亿; 2 gives
		// 萬 (10^4), so 56789 is 5.68萬.
		assertEquals("1.23亿", NumberUtil.volumeFormat("123,456,789", 1, true));
		assertEquals("5.68萬", NumberUtil.volumeFormat(56789L, 2, true));
		// backPointZero strips trailing zeros and a point left bare.
		assertEquals("1.2M", NumberUtil.backPointZero("1.20M"));
		assertEquals("12K", NumberUtil.backPointZero("12.00K"));
	}

	@Test
	public void changeAndPercentStrings() {
		assertEquals("0.500", NumberUtil.getUpDown(10.5, 10, 3));
		assertEquals("-10.00%", NumberUtil.getDataExtent(9, 10, 2));
		// A zero base gives 0.00% instead of dividing by zero.
		assertEquals("0.00%", NumberUtil.getDataExtent(5, 0, 2));
		assertEquals("5.25%", NumberUtil.getPercentString(0.0525));
		// Times come as hhmmss integers: 93000 gives 09:30 without seconds, 143015 gives 14:30:15
		// with them.
		assertEquals("09:30", NumberUtil.timeFormat(93000));
		assertEquals("14:30:15", NumberUtil.getTimeFromStr(143015));
	}
}
