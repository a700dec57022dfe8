package com.fennoto.common.market.model;

import java.io.Serializable;

public class StockPrice extends MainModel {
    public String reqCode;
    public int reqType, reqLan, resProtocal, blanceNum;
    /** A StockPriceChildren or an IndexPriceChildren. */
    public Serializable child;
    public String teletextMsg;
}
