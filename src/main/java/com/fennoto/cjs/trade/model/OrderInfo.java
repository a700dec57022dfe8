/*
 * One order record holding price, quantities, side, type, status, identifiers and timestamps, all
 * as strings, so any numeric use has to parse them first.
 */
package com.fennoto.cjs.trade.model;

public class OrderInfo extends BaseModel {

    private static final long serialVersionUID = 1L;
    
    //股票名
    public String stockName;
    
    //价格
    public String orderPrice;
    
    //数量
    public String orderQuantity;
    
    /**
     * OrderMain.OrderIndex has a matching ORDER_STATUS position (3), but it has no position for
     * date or priceType.
     */
    public String orderStatus;
    
    //成交数量
    public String filledQuantity;
    
    //买/卖
    public String orderSide;
    
    //成交金额
    public String averagePrice;
    
    //未成交数量
    public String osQuantity;
    
    //指令类型
    public String orderType;
    
    //指令ID
    public String orderId;
    
    //交易市场
    public String marketCode;
    
    //账户
    public String accountId;
    
    //股票代码
    public String stockCode;
    
    //系统信息
    public String hostMessage;
    
    //下单时间
    public String time;
    
    public String date;
    
    //买卖类型
    public String priceType;

}
