package com.fennoto.common.market.model;

import java.io.Serializable;

public class TimerGraphicsChildren implements Serializable {
    public int time, direction, brokerNo;
    public float price, share, turnover;
}
