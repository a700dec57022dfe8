package com.fennoto.common.market.model;

public class NewsDetail extends MainModel {
    public int newsId, issueDate, reqLan;
    public String title, source, text;
}
