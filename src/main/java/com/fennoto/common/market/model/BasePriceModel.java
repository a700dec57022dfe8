/*
 * Serializable holder of a stock name, its accuracy and daily price figures.
 */
package com.fennoto.common.market.model;

import java.io.Serializable;

public class BasePriceModel implements Serializable {
    public String name;
    public int accuracy;
    public float prvClosePrice, openPrice, highPrice, lowPrice, nominalPrice, share, turnover;
}
