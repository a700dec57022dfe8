package com.fennoto.common.market.model;

import java.util.Vector;

public class NewsMine extends MainModel {
    public String reqCode;
    public int mineType, fromPos, reqNum, reqLan, totalRecords, resFromPos, resNum;
    public Vector<NewsListChildren> subList = new Vector<NewsListChildren>();
}
