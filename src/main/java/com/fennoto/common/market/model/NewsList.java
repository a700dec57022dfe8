package com.fennoto.common.market.model;

import java.util.Vector;

public class NewsList extends MainModel {
    public int newsClassifyId, fromPos, reqNum, reqLan, totalRecords, resFromPos, resNum;
    public Vector<NewsListChildren> subList = new Vector<NewsListChildren>();
}
