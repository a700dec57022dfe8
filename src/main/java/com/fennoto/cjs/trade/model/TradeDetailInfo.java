/*
 * Detailed trade record holding account, order and market identifiers, quantities, price, status,
 * message, sequence, othersId and date/time, with every value stored as a string.
 */
package com.fennoto.cjs.trade.model;

public class TradeDetailInfo extends BaseModel {

    private static final long serialVersionUID = 1L;

    public String accountId;

    public String message;

    public String filledQuantity;

    public String stockName;

    public String orderPrice;

    public String stockCode;

    public String orderId;

    public String orderSide;

    public String osQuantity;

    public String orderStatus;

    public String orderQuantity;

    public String sequence;

    public String marketCode;

    public String othersId;

    public String date;

    public String time;

}
