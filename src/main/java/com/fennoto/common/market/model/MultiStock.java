package com.fennoto.common.market.model;

import java.util.Vector;

public class MultiStock extends MainModel {
    public String[] codes;
    public int reqSize, reqLan;
    public Vector<MultiStockChildren> subList = new Vector<MultiStockChildren>();
}
