package com.fennoto.cjs.trade.model;

/**
 * One executed trade. Price and quantity stay strings.
 */
public class TradeInfo extends BaseModel {

    private static final long serialVersionUID = 1L;

    // 股票名
    public String stockName;

    // 成交数量
    public String filledQuantity;

    // 成交价格
    public String tradePrice;

    // 订单ID
    public String orderId;

    // 成交日期
    public String date;

    // 成交时间
    public String time;

    // 股票代码
    public String stockCode;

    // 买/卖
    public String orderSide;

    // 账户
    public String accountId;

    // 交易市场
    public String marketCode;

}
