/*
 * One cash movement record: the changed amount plus its posting, trade and finish dates, all
 * stored as strings.
 */
package com.fennoto.cjs.trade.model;

public class CashInfo extends BaseModel {

    private static final long serialVersionUID = 1L;

    // 资金变动
    public String diffMoney;

    // 入账日期
    public String date;

    // 交易日期
    public String tradeDate;

    // 完成日期
    public String finishDate;

}
