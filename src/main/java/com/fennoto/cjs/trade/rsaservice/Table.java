package com.fennoto.cjs.trade.rsaservice;

import java.util.ArrayList;
import java.util.List;

/**
 * A typed list of records sharing field names, the values kept flat (record j holds values
 * j*getIndex() to (j+1)*getIndex()-1). Bytes: str(type) u16 field count, the field names as str,
 * u16 value count, the values as str (str as in Domain).
 */
public class Table {
    private String type;
    private int pagenum;
    private final List<String> fields = new ArrayList<String>();
    private final List<String> vals = new ArrayList<String>();

    public void ReInit() {
        type = null;
        pagenum = 0;
        fields.clear();
        vals.clear();
    }

    public void DePack(byte[] b) {
        int[] pos = {0};
        type = Domain.getStr(b, pos);
        for (int n = Domain.getShort(b, pos); n > 0; n--) {
            fields.add(Domain.getStr(b, pos));
        }
        for (int n = Domain.getShort(b, pos); n > 0; n--) {
            vals.add(Domain.getStr(b, pos));
        }
    }

    public void setPagenum(int pagenum) {
        this.pagenum = pagenum;
    }

    public String getType() {
        return type;
    }

    public int getIndex() {
        return fields.size();
    }

    public int getVal_index() {
        return vals.size();
    }

    /**
     * Record j as a Domain of this table's type; values past the end are null.
     */
    public Domain GetRec(int j) {
        Domain domain = new Domain(type, null);
        for (int i = 0; i < fields.size(); i++) {
            int k = j * fields.size() + i;
            domain.AddProp(fields.get(i), k < vals.size() ? vals.get(k) : null);
        }
        return domain;
    }

    @Override
    public String toString() {
        return type + fields + vals;
    }
}
