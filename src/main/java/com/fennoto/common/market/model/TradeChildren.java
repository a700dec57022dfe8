package com.fennoto.common.market.model;

import java.io.Serializable;

public class TradeChildren implements Serializable {
    public int time, type, direction, brokerNo;
    public float price, share, turnover;
}
