/*
 * Holds one record as two parallel lists, key and value at the same index, and converts it to and
 * from the byte layout above. EnPack writes type, name, the pair count and the pairs; DePack reads
 * them in the same order through a one-element position array that getShort and getStr move
 * forward. DePack appends to the current lists, so a reused Domain needs ReInit first. pagenum is
 * stored and reset but not part of the bytes.
 */
package com.fennoto.cjs.trade.rsaservice;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import com.fennoto.common.common.util.NumberUtil;

/**
 * A trade record: a type, a name and ordered key/value pairs (a value may be null).
 * Bytes: str(type) str(name) u16 count, then count pairs str(key) str(value), where str is a
 * u16 byte length (0xFFFF for null) followed by the GBK bytes; integers are little-endian.
 */
public class Domain {
    private static final Charset GBK = Charset.forName("GBK");
    private String type;
    private String name;
    private int pagenum;
    /**
     * Always the same length as vals, since AddProp is the only place that adds to either and
     * ReInit clears both.
     */
    private final List<String> names = new ArrayList<String>();
    private final List<String> vals = new ArrayList<String>();

    public Domain() {
    }

    public Domain(String type, String name) {
        this.type = type;
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public void setPagenum(int pagenum) {
        this.pagenum = pagenum;
    }

    public void AddProp(String key, int val) {
        AddProp(key, String.valueOf(val));
    }

    /**
     * Duplicate keys are kept; GetVal returns the first.
     */
    public void AddProp(String key, String val) {
        names.add(key);
        vals.add(val);
    }

    /**
     * Null both for a missing key and for a key stored with a null value.
     */
    public String GetVal(String key) {
        int i = names.indexOf(key);
        return i < 0 ? null : vals.get(i);
    }

    public String[] getPropsName() {
        return names.toArray(new String[0]);
    }

    public String[] getPropsVal() {
        return vals.toArray(new String[0]);
    }

    public void ReInit() {
        type = null;
        name = null;
        pagenum = 0;
        names.clear();
        vals.clear();
    }

    public byte[] EnPack() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        putStr(out, type);
        putStr(out, name);
        // Two bytes little-endian, e.g. three pairs write 03 00.
        out.write(NumberUtil.intToByteArray(names.size(), 2), 0, 2);
        for (int i = 0; i < names.size(); i++) {
            putStr(out, names.get(i));
            putStr(out, vals.get(i));
        }
        return out.toByteArray();
    }

    public void DePack(byte[] b) {
        int[] pos = {0};
        type = getStr(b, pos);
        name = getStr(b, pos);
        // Reads the count, then that many key/value pairs, through AddProp so the lists stay
        // paired.
        for (int n = getShort(b, pos); n > 0; n--) {
            AddProp(getStr(b, pos), getStr(b, pos));
        }
    }

    static void putStr(ByteArrayOutputStream out, String s) {
        // Null writes length 0xFFFF and no bytes while "" writes 0, so getStr can tell them apart;
        // "ab" writes 02 00 61 62.
        byte[] b = s == null ? new byte[0] : s.getBytes(GBK);
        out.write(NumberUtil.intToByteArray(s == null ? 0xFFFF : b.length, 2), 0, 2);
        out.write(b, 0, b.length);
    }

    static int getShort(byte[] b, int[] pos) {
        // Moves past the two bytes first, then reads from the old offset.
        pos[0] += 2;
        return NumberUtil.byteArrayToInt(b, pos[0] - 2, 2);
    }

    static String getStr(byte[] b, int[] pos) {
        int len = getShort(b, pos);
        // 0xFFFF marks null, as putStr writes it; any other length is read as that many GBK bytes.
        if (len == 0xFFFF) return null;
        pos[0] += len;
        return new String(b, pos[0] - len, len, GBK);
    }

    /**
     * A copy of len bytes of src from off.
     */
    public static byte[] byteArrayToByte(byte[] src, int off, int len) {
        byte[] b = new byte[len];
        System.arraycopy(src, off, b, 0, len);
        return b;
    }

    @Override
    public String toString() {
        // A null type or name prints as "null".
        StringBuilder sb = new StringBuilder(type + "[" + name + "]");
        for (int i = 0; i < names.size(); i++) {
            sb.append(' ').append(names.get(i)).append('=').append(vals.get(i));
        }
        return sb.toString();
    }
}
