package com.fennoto.common.market.model;

import java.io.Serializable;

public class RankChildren implements Serializable {
    public String code, name;
    public int accuracy, type;
    public float prvClosePrice, nominalPrice, indicator;
}
