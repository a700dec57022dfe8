package com.fennoto.cjs.trade.model;

/**
 * Account summary row. Every field is text as received, so callers parse amounts and dates
 * themselves.
 */
public class AccountInfo extends BaseModel {

    // 账户
    public String accountId;

    // 账户名
    public String accountNote;

    // 市场
    public String market;

    // 总手续费
    public String totalChargerMount;

    // 实际总盈亏
    public String iscalProfitRate;

    // 开始日期
    public String startDate;

    // 结束日期
    public String endDate;

}
