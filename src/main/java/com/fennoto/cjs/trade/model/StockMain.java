/*
 * Container of StockInfo rows; the constructor creates the list empty and getChildList returns it
 * directly.
 */
package com.fennoto.cjs.trade.model;

import java.util.ArrayList;
import java.util.List;

public class StockMain extends MutiStructureModel {

    private static final long serialVersionUID = 1L;

    public List<StockInfo> stockList;

    public StockMain() {

        stockList = new ArrayList<StockInfo>();

    }

    @Override
    public List getChildList() {
        return stockList;
    }

    /**
     * Column positions for a stock history row; DATE through QTY run from 1 to 4.
     */
    public static class StockHistoryIndex {

        public static final int STOCK_NAME = 0;

        public static final int STOCK_CODE = 0;

        public static final int DATE = 1;

        public static final int TRADE_DATE = 2;

        public static final int FINISH_DATE = 3;

        public static final int QTY = 4;

    }
}
