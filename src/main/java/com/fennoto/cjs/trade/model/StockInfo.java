/*
 * One stock movement record with name, code, market, quantity, and trade, posting and settlement
 * dates, all values kept as strings.
 */
package com.fennoto.cjs.trade.model;

public class StockInfo extends BaseModel {

    private static final long serialVersionUID = 1L;

    // 股票简称
    public String stockName;

    // 交易日期
    public String date;

    // 股票数量
    public String quantity;

    // 股票代码
    public String stockCode;
    
    //交易市场
    public String marketCode;

    // 清算日期
    public String finishDate;

    // 成交日期
    public String tradeDate;

}
