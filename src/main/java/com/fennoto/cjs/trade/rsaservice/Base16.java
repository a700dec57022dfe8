/*
 * Converts bytes to uppercase hexadecimal text and back, two characters per byte. Encoding indexes
 * ENC_TAB with each byte's high four bits and then its low four bits. Decoding looks each
 * character up in DEC_TAB, which the static block fills once and which accepts either letter case.
 */
package com.fennoto.cjs.trade.rsaservice;

public class Base16 {
    
    public static final char[] ENC_TAB = new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A',
            'B', 'C', 'D', 'E', 'F' };
    public static final byte[] DEC_TAB;

    static {
        // Unset entries, including '0', stay 0 from array initialization, so any other ASCII
        // character decodes as 0; a character at or above 128 falls outside the table and makes
        // decode throw.
        DEC_TAB = new byte[128];
        DEC_TAB['1'] = 1;
        DEC_TAB['2'] = 2;
        DEC_TAB['3'] = 3;
        DEC_TAB['4'] = 4;
        DEC_TAB['5'] = 5;
        DEC_TAB['6'] = 6;
        DEC_TAB['7'] = 7;
        DEC_TAB['8'] = 8;
        DEC_TAB['9'] = 9;
        DEC_TAB['A'] = 10;
        DEC_TAB['B'] = 11;
        DEC_TAB['C'] = 12;
        DEC_TAB['D'] = 13;
        DEC_TAB['E'] = 14;
        DEC_TAB['F'] = 15;

        DEC_TAB['a'] = 10;
        DEC_TAB['b'] = 11;
        DEC_TAB['c'] = 12;
        DEC_TAB['d'] = 13;
        DEC_TAB['e'] = 14;
        DEC_TAB['f'] = 15;
    }

    public Base16() {
    }

    /**
     * 编码 Base16
     * 
     * @param data
     *            要编码的数据
     * @return
     */
    public static String encode(byte[] data) {
        return encode(data, 0, data.length);
    }

    /**
     * 编码 Base16
     * 
     * @param data
     *            byte数组
     * @param dataStart
     *            要编码的数据开始
     * @param len
     *            要编码的长度
     * @return
     */
    public static String encode(byte[] data, int dataStart, int len) {
        StringBuffer buff = new StringBuffer(len * 2);
        int end = dataStart + len;
        for (int i = dataStart; i < end; ++i) {
            // Masking before the shift keeps negative bytes in range: byte -1 gives 0xF0 >> 4 =
            // 15, so it encodes as "FF".
            buff.append(ENC_TAB[(data[i] & 0xF0) >> 4]);
            buff.append(ENC_TAB[data[i] & 0x0F]);
        }

        return buff.toString();
    }

    /**
     * 解码
     * 
     * @param str
     *            要解码的字符串
     * @return
     */
    public static byte[] decode(String str) {
        byte[] data = new byte[str.length() / 2];
        decode(str, data, 0);
        return data;
    }

    /**
     * 解码 byte数组
     * 
     * @param str
     *            要解码的字符串
     * @param buff
     *            结果byte[] array
     * @param bufIndex
     *            byte[] array buff下标
     */
    public static void decode(String str, byte[] buff, int bufIndex) {
        int idx = bufIndex;
        int i = 0;
        // Rounds down to an even count, so an odd trailing character is ignored; for example "ABC"
        // fills one byte.
        int len = str.length() / 2 * 2;
        for (; i < len; ++idx) {
            // Each pair combines a high and a low nibble; for example "3c" gives 3 << 4 | 12 = 60.
            // buff needs room for length/2 bytes starting at bufIndex.
            buff[idx] = (byte) (DEC_TAB[str.charAt(i++)] << 4 | DEC_TAB[str
                    .charAt(i++)]);
        }
    }

}
