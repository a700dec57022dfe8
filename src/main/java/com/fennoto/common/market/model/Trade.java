package com.fennoto.common.market.model;

import java.util.Vector;

public class Trade extends MainModel {
    public String reqKey;
    public int reqMax, reqLan;
    public float prvClosePrice;
    public Vector<TradeChildren> subList = new Vector<TradeChildren>();
}
