package com.fennoto.common.market.model;

import java.util.Vector;

public class StockCode extends MainModel {
    public String reqKey, marketCodes, resKey;
    public int reqMax, reqLan;
    public Vector<StockCodeChildren> subList = new Vector<StockCodeChildren>();
}
