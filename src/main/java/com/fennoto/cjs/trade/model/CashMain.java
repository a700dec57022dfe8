/*
 * Wraps a list of CashInfo entries; the constructor creates it empty and getChildList returns it.
 */
package com.fennoto.cjs.trade.model;

import java.util.ArrayList;
import java.util.List;

public class CashMain extends MutiStructureModel {

    private static final long serialVersionUID = 1L;

    public List<CashInfo> cashList;

    public CashMain() {

        cashList = new ArrayList<CashInfo>();

    }

    @Override
    public List getChildList() {
        return cashList;
    }

    /**
     * Fixed column positions 0 through 3 that name the date, trade date, finish date and amount
     * slots of a cash history row.
     */
    public static class CashHistoryIndex {

        public static final int DATE = 0;

        public static final int TRADE_DATE = 1;

        public static final int FINISH_DATE = 2;

        public static final int AMOUNT = 3;

    }
}
