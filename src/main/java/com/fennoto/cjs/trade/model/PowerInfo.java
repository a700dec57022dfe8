/*
 * Trading-power result giving maxBuy, maxSell and maxBroken as strings, with a separate result
 * field.
 */
package com.fennoto.cjs.trade.model;

import java.io.Serializable;

public class PowerInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    // 最大可买
    public String maxBuy;

    // 最大可卖
    public String maxSell;

    // 最大可经纪
    public String maxBroken;

    // 请求结果
    public String result;

}
