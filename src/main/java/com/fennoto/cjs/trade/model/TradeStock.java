/*
 * Holdings for one account: accountId names the account, and stockList, created empty, holds its
 * TradeStockInfo positions and is returned by getChildList.
 */
package com.fennoto.cjs.trade.model;

import java.util.ArrayList;
import java.util.List;

public class TradeStock extends MutiStructureModel {

    private static final long serialVersionUID = 1L;

    public List<TradeStockInfo> stockList;

    // 交易账户
    public String accountId;

    public TradeStock() {

        stockList = new ArrayList<TradeStockInfo>();

    }

    @Override
    public List getChildList() {
        return stockList;
    }
}
