package com.fennoto.common.market.model;

import java.io.Serializable;

public class NewsListChildren implements Serializable {
    public int newsId, issueDate;
    public String issueDateStr, issueTimeStr, source, title;
}
