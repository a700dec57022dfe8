package com.fennoto.common.market.model;

import java.io.Serializable;

public class MultiStockChildren implements Serializable {
    public String code, name;
    public int accuracy, type, neiPan, waiPan, buyBrokers, sellBrokers, tickCount;
    public float prvClosePrice, openPrice, highPrice, lowPrice, nominalPrice, share, turnover;
    public float buyPrice, sellPrice, buyVolumn, sellVolumn, pe, liangBi;
}
