/*
 * Container of TradeDetailInfo rows. Its column position constants are declared directly on the
 * class, not in a nested index class.
 */
package com.fennoto.cjs.trade.model;

import java.util.ArrayList;
import java.util.List;

public class TradeDetailMain extends MutiStructureModel {

    private static final long serialVersionUID = 1L;

    public List<TradeDetailInfo> tradeList;

    /**
     * Positions 0 through 14 run without gaps; SERIAL_ID, LOG_STATUS and SEAT_NO have no field of
     * the same name in TradeDetailInfo.
     */
    public static final int STOCK_NAME = 0;

    public static final int SERIAL_ID = 1;

    public static final int FILLED_QTY = 2;

    public static final int LOG_STATUS = 3;

    public static final int TIME = 4;

    public static final int ORDER_SIDE = 5;

    public static final int PRICE = 6;

    public static final int ORDER_QTY = 7;

    public static final int OS_QTY = 8;

    public static final int ACCOUNT_ID = 9;

    public static final int ORDER_ID = 10;
    
    public static final int HOST_MESSAGE = 11;
    
    public static final int SEAT_NO = 12;
    
    public static final int MARKET_CODE = 13;
    
    public static final int STOCK_CODE = 14;

    public TradeDetailMain() {

        tradeList = new ArrayList<TradeDetailInfo>();
    }

    @Override
    public List getChildList() {
        return tradeList;
    }
}
