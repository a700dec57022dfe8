package com.fennoto.common.market.model;

public class StockInfo extends MainModel {
    public String reqCode, name, currencyCode;
    public int reqType, reqLan, resProtocal, accuracy, itemType, lotSize;
    public float nominalPrice, buyPrice, sellPrice;
}
