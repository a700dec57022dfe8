/*
 * One stock holding with prices, quantities, profit figures and freeze counts stored as strings,
 * plus column index constants for a holdings row. getHoldingQty is the only computed value and
 * turns two of those strings into a number.
 */
package com.fennoto.cjs.trade.model;

import java.io.Serializable;

public class TradeStockInfo implements Serializable{

    private static final long serialVersionUID = 1L;
    
    /**
     * Positions 0 through 14 for a holdings row; each value is used once and none are skipped.
     */
    public final static int STOCK_NAME = 0;
    
    public final static int NOMINAL_PRICE = 1;
    
    public final static int AVAILABLE_QUANTITY = 2;
    
    public final static int QUANTITY = 3;
    
    public final static int MARKET_VALUE = 4;
    
    public final static int AVG_PRICE = 5;
    
    public final static int PROFIT_RATE = 6;
    
    public final static int PROFIT_VALUE = 7;
    
    public final static int QUANTITY_ON_HOLD = 8;
    
    public final static int TODAY_BUY = 9;
    
    public final static int T_1 = 10;
    
    public final static int T_2 = 11;
    
    public final static int HISTORY_HOLDING = 12;
    
    public final static int MARKET_CODE = 13;
    
    public final static int STOCK_CODE = 14;

    // 股票代码
    public String stock_code;

    // 股票名
    public String stockName;

    // 货币
    public String ccurent_code;

    // 市值
    public String market_value;

    // 数量
    public String qty;

    // 折算值
    public String discount_value;

    // 折价率
    public String discount_rate;

    // T1数量
    public String qty_t_1;

    // T2数量
    public String qty_t_2;

    // 今日成交
    public String today_trade;

    // 持仓平均价
    public String avg_price;

    // 可用数量
    public String availableQty;

    // 今日卖出冻结数量
    public String DTDC_Qty;

    // 交易状态冻结数量
    public String Freeze_Qty;

    // 持仓盈亏
    public String profitLoss;

    // 持仓盈亏比
    public String profitLossRate;

    // 当前持仓
    public String qty_on_hold;

    // 历史持仓
    public String history_holding;

    // 可卖
    public String max_sellable_quantity;

    // "1":港股 "0":美股（正股）"2":美股（期权）
    public String marketCode;

    // 当前价
    public String nominalPrice;

    /**
     * Adds qty_on_hold and max_sellable_quantity as longs, reading a null or empty value as 0; for
     * example "100" and "50" give 150, and null with "50" gives 50.
     */
    public long getHoldingQty() {

        long qty = 0;
        // A non-integer value such as "1.5" throws NumberFormatException before qty is assigned,
        // so the method prints the trace and returns 0 instead of a partial sum.
        try {
            // 当前持仓
            long currentCount = Long.parseLong(qty_on_hold != null && !"".equals(qty_on_hold) ? qty_on_hold : "0");
            // 可卖
            long sellCount = Long.parseLong(max_sellable_quantity != null && !"".equals(max_sellable_quantity) ? max_sellable_quantity : "0");

            qty = currentCount + sellCount;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return qty;

    }

}
