/*
 * Result of placing an order: a numeric flag, error code text, and order detail rows as string
 * arrays.
 */
package com.fennoto.cjs.trade.model;

import java.io.Serializable;
import java.util.List;

public class OrderResult implements Serializable {

    private static final long serialVersionUID = 1L;

    // 下单代码
    public int flag;

    // 下单错误原因
    public String errCode;

    // 订单详情
    public List<String[]> aorl;

}
