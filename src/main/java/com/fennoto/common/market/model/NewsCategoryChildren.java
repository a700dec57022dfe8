package com.fennoto.common.market.model;

import java.io.Serializable;

public class NewsCategoryChildren implements Serializable {
    public int categoryId;
    public String categoryName;
}
