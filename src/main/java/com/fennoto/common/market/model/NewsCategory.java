package com.fennoto.common.market.model;

import java.util.Vector;

public class NewsCategory extends MainModel {
    public int reqLan;
    public Vector<NewsCategoryChildren> subList = new Vector<NewsCategoryChildren>();
}
