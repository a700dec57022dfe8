/*
 * Container of TradeInfo rows; the list is created empty and returned by getChildList.
 */
package com.fennoto.cjs.trade.model;

import java.util.ArrayList;
import java.util.List;

public class TradeMain extends MutiStructureModel {

    private static final long serialVersionUID = 1L;

    public List<TradeInfo> tradeList;

    public TradeMain() {

        tradeList = new ArrayList<TradeInfo>();

    }

    @Override
    public List getChildList() {
        return tradeList;
    }

    /**
     * Eight positions, 0 to 7, for a history trade row; TRADE_TIME uses one slot, while TradeInfo
     * keeps date and time as separate fields.
     */
    public static class HistoryTradeIndex {

        public final static int STOCK_NAME = 0;

        public final static int ORDER_SIDE = 1;

        public final static int PRICE = 2;

        public final static int FILLED_QTY = 3;

        public final static int TRADE_TIME = 4;

        public final static int ORDER_ID = 5;
        
        public final static int MARKET_CODE = 6;
        
        public final static int STOCK_CODE = 7;

    }
}
