/*
 * Serializable snapshot of one account's funds, holding balances, limits, exchange rate and
 * currency with every figure kept as a string, plus currency code constants to compare against
 * Currency_Code. It does not extend BaseModel, so it declares its own result field and has no
 * errMsg.
 */
package com.fennoto.cjs.trade.model;

import java.io.Serializable;

public class FundsInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    // 返回结果
    public String result;

    // 卖空产品市值
    public String mortgageValue;

    // 产品可用金额 = 可用资金 + 产品市值
    public String buyCapacity;

    // 市值券
    public String mortgageLimit;

    // 汇率
    public String ExchangeRate;

    // 总资产
    public String totalValue;

    // 可用现金
    public String cashBalance;

    // 资金账户
    public String accountId;

    // 冻结资金=冻结现金（非交易冻结可用现金）
    public String cashOnHold;

    // 信用额度
    public String creditValue;

    // T+1
    public String t1Balance;

    // T+2
    public String t2Balance;

    // 币种
    public String Currency_Code;

    // 港币码
    public static final String CCY_CODE_HKD = "HKD";
    // 美元码
    public static final String CCY_CODE_USD = "USD";
    // 日元码
    public static final String CCY_CODE_YEN = "YEN";
    // 人民币
    public static final String CCY_CODE_CNY = "CNY";
    // 澳元码
    public static final String CCY_CODE_AUD = "AUD";
    // 加拿大元
    public static final String CCY_CODE_CAD = "CAD";
    // 欧元码
    public static final String CCY_CODE_EUR = "EUR";
    // 英镑码
    public static final String CCY_CODE_GBP = "GBP";
    // 新加坡元码
    public static final String CCY_CODE_SGD = "SGD";
    /**
     * Holds the literal "CAN", which differs from CCY_CODE_CAD, so a Currency_Code that matches
     * one of them will not match the other.
     */
    public static final String CCY_CODE_CAN = "CAN";
    // 韩元
    public static final String CCY_CODE_KRW = "KRW";
    // 台币
    public static final String CCY_CODE_TWD = "TWD";

}
