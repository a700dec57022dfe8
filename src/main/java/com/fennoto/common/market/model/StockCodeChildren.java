package com.fennoto.common.market.model;

import java.io.Serializable;

public class StockCodeChildren implements Serializable {
    public String code, name;
    public int accuracy, type;
}
