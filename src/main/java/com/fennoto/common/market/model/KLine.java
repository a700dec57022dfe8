package com.fennoto.common.market.model;

import java.util.Vector;

public class KLine extends MainModel {
    public String reqCode;
    public int reqType, reqParam, reqMax;
    public Vector<KLineChildren> subList = new Vector<KLineChildren>();
}
