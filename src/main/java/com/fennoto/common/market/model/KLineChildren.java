package com.fennoto.common.market.model;

import java.io.Serializable;

public class KLineChildren implements Serializable {
    public int date;
    public float openPrice, highPrice, lowPrice, closePrice, share, turnover;
}
