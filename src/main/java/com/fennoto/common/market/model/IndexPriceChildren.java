package com.fennoto.common.market.model;

public class IndexPriceChildren extends BasePriceModel {
    public String code;
    public int date, time, rise, unchg, down;
    public float liangBi;
}
