/*
 * Fills a read-only detail screen for one record of an order, trade, cash or stock list, choosing
 * its title, labels and values from an integer type passed in the launching intent. onResume
 * stores that type, and getLabels, getTopTitle and fillDisplayValues each switch on it.
 * fillDisplayValues also checks the record's runtime class, so only matching pairs write cells:
 * OrderInfo with types 1-4 and 6, TradeInfo with 7, CashInfo with 8 and StockInfo with 9. The
 * bottom toolbar offers previous, next and back, with previous and next handed to the inherited
 * moveToPrevious and moveToNext.
 */
package com.fennoto.cjs.trade;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.fennoto.cjs.trade.model.CashInfo;
import com.fennoto.cjs.trade.model.OrderInfo;
import com.fennoto.cjs.trade.model.StockInfo;
import com.fennoto.cjs.trade.model.TradeInfo;
import com.fennoto.cjs.trade.service.GlobalUtilTrade;
import com.fennoto.cjs.trade.util.ConfigMappingUtil;
import com.fennoto.common.common.component.ToolBar;
import com.fennoto.common.common.component.ToolBarMember;
import com.fennoto.common.common.util.NumberUtil;
import com.fennoto.common.market.service.GlobalUtil;

/**
 * 查看委托/成交单中的详细信息</br>
 * 现金账户详细信息</br>
 * 股票账户详细信息
 */
public class OrderDetailActivity extends DetailTemplateActivity {

    // 类型：1-4 委托，6-7 成交，8 出入金记录，9 出入库记录
    public static final String TYPE_KEY = "type";

    /**
     * Refreshed on every onResume from the intent extras and read by every switch in this class;
     * values outside the listed cases match no branch.
     */
    private int type;// 当前单据的来源

    @Override
    protected void onResume() {
        Intent intent = getIntent();
        Bundle b = intent.getExtras();

        // Bundle.getInt returns 0 when the key is absent, and 0 matches no case, so the labels
        // become null, the title becomes empty and no cell is filled.
        type = b.getInt(TYPE_KEY);
        // The type is stored before super.onResume() runs, so any of the overridden hooks the base
        // class calls from there read this intent's type rather than the previous one.
        super.onResume();
    }

    @Override
    protected CharSequence[] getLabels() {
        // Types 1-4 and 6 share one label array, and the OrderInfo branch of fillDisplayValues
        // writes indexes 0 through 14 for them, so the value cells built for these labels need at
        // least 15 entries.
        switch (type) {
        case 1:
        case 2:
        case 3:
        case 4:
        case 6:
            return res.getTextArray(GlobalUtil.getResourcesID(res, "trade_orderlist_titles", "array"));
        case 7:
            return res.getTextArray(GlobalUtil.getResourcesID(res, "trade_history_trade_titles", "array"));
        case 8:
            return res.getTextArray(GlobalUtil.getResourcesID(res, "trade_cashlist_titles", "array"));
        case 9:
            return res.getTextArray(GlobalUtil.getResourcesID(res, "trade_stockrecords_titles", "array"));
        default:
            return null;
        }
    }

    @Override
    protected void onClickTopRightBtn() {
        backToPrevActivity(false);
    }

    @Override
    protected int getTopRightBtnTextResId() {
        return GlobalUtil.getResourcesID(res, "bottom_back", "string");
    }

    @Override
    protected String getTopTitle() {
		// Each title is a localized heading followed by the login id in brackets. Type 6 shares
		// the order label array but gets the trade-detail heading here, and unknown types get an
		// empty title.
		switch (type) {
        case 1:
        case 2:
        case 3:
        case 4: {

            return res.getString(GlobalUtil.getResourcesID(res, "trade_orderdetail", "string"))
                    + "[" + GlobalUtilTrade.tradeLoginId + "]";
        	}
        case 6:
        case 7: {
            return res.getString(GlobalUtil.getResourcesID(res, "trade_tradedetail", "string"))
            		+ "[" + GlobalUtilTrade.tradeLoginId + "]";
        	}
        case 8:
            return res.getString(GlobalUtil.getResourcesID(res, "trade_funds_history_detail", "string"))
            		+ "[" + GlobalUtilTrade.tradeLoginId + "]";
        case 9:
            return res.getString(GlobalUtil.getResourcesID(res, "trade_stock_history_detail", "string"))
            		+ "[" + GlobalUtilTrade.tradeLoginId + "]";
        default:
            return "";
        }
    }
	
	
    @Override
    protected void addBottomButtons(ToolBar bottomToolBar) {

        // Each member pairs a string resource id with two drawables, and that string id is also
        // the key the click listener below compares against.
        bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "menu_prev", "string"), GlobalUtil
                .getResourcesID(res, "menu_shangyi1", "drawable"), GlobalUtil.getResourcesID(res, "menu_shangyi2", "drawable")));
        bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "menu_next", "string"), GlobalUtil
                .getResourcesID(res, "menu_xiayi1", "drawable"), GlobalUtil.getResourcesID(res, "menu_xiayi2", "drawable")));
        bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "bottom_menu_back", "string"), GlobalUtil
                .getResourcesID(res, "menu_fanhui1", "drawable"), GlobalUtil.getResourcesID(res, "menu_fanhui2", "drawable")));

        bottomToolBar.setmOnTabClickListener(new ToolBarMember.OnTabClickListener() {
            @Override
            public void onTabClick(int stringResourceID) {
                // The ids are resolved again from the same resource names, so renaming a resource
                // in only one of the two places makes that tap do nothing.
                if (stringResourceID == GlobalUtil.getResourcesID(res, "menu_prev", "string")) {
                    moveToPrevious();
                } else if (stringResourceID == GlobalUtil.getResourcesID(res, "menu_next", "string")) {
                    moveToNext();
                } else if (stringResourceID == GlobalUtil.getResourcesID(res, "bottom_menu_back", "string")) {
                    backToPrevActivity(false);
                }
            }
        });
    }

    @Override
    protected void fillDisplayValues(TextView[] valueCells, Object subDataModel) {
        // A null record leaves whatever the cells already show.
        if (subDataModel == null)
            return;
        // The second argument of decimalFormat is 3 for prices and 0 for quantities throughout the
        // order branch.
        int accurcy = 3;
        if (subDataModel instanceof OrderInfo) {
            switch (type) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 6:
                OrderInfo oi = (OrderInfo) subDataModel;
                // The stock code is shown when the name is an empty string; stockName must not be
                // null, or equals throws.
                valueCells[0].setText(oi.stockName.equals("") ? oi.stockCode : oi.stockName);
                valueCells[1].setText(NumberUtil
                        .decimalFormat(NumberUtil.getDouble(oi.orderPrice, 0), accurcy));
                valueCells[2].setText(NumberUtil.decimalFormat(NumberUtil.getDouble(oi.orderQuantity, 0), 0));
                valueCells[3].setText(ConfigMappingUtil.getOrderStatusNameByCode(res, oi.orderStatus, oi.orderStatus));
                valueCells[5].setText(ConfigMappingUtil.getOrderSideNameByCode(res, oi.orderSide, oi.orderSide));
                valueCells[6].setText(NumberUtil
                        .decimalFormat(NumberUtil.getDouble(oi.averagePrice, 0), accurcy));
                valueCells[4].setText(NumberUtil.decimalFormat(NumberUtil.getDouble(oi.filledQuantity, 0), 0));
                valueCells[8].setText(NumberUtil.decimalFormat(NumberUtil.getDouble(oi.osQuantity, 0), 0));
                valueCells[7].setText(ConfigMappingUtil.getOfferTypeNameByCode(res, oi.priceType, oi.priceType));
                // Only type 4 puts the date in front of the time; the other order types show the
                // time alone in cell 9.
                if (type == 4) {
                    valueCells[9].setText(GlobalUtilTrade.formatYYYYMMDDDate(oi.date) + " "
                            + GlobalUtilTrade.formatHHMMSSTime(oi.time));
                } else {
                    valueCells[9].setText(GlobalUtilTrade.formatHHMMSSTime(oi.time));
                }
                valueCells[10].setText(oi.orderId);
                valueCells[11].setText(ConfigMappingUtil.getMarketNameByCode(res, oi.marketCode, oi.marketCode));
                valueCells[12].setText(oi.stockCode);
                valueCells[13].setText(oi.accountId);
                valueCells[14].setText(oi.hostMessage);
                break;
            case 7:
                break;
            case 8:
                break;
            case 9:
                break;
            }

        } else if (subDataModel instanceof TradeInfo) {
            switch (type) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 6:
                break;
            case 7:
                // Trades use a different cell layout from orders (side at 1, price at 2, time at
                // 4), and index 7 is the highest written, so at least 8 cells are needed.
                TradeInfo ti = (TradeInfo) subDataModel;
                valueCells[4].setText(GlobalUtilTrade.formatYYYYMMDDDate(ti.date) + " "
                        + GlobalUtilTrade.formatHHMMSSTime(ti.time));// 时间
                valueCells[0].setText(ti.stockName.equals("") ? ti.stockCode : ti.stockName);// 产品名称
                valueCells[2].setText(NumberUtil
                        .decimalFormat(NumberUtil.getDouble(ti.tradePrice, 0), 3));// 成交价格
                valueCells[3].setText(NumberUtil
                        .decimalFormat(NumberUtil.getDouble(ti.filledQuantity, 0), 0));// 成交数量
                valueCells[1].setText(ConfigMappingUtil.getOrderSideNameByCode(res, ti.orderSide, ti.orderSide));// 买卖
                valueCells[5].setText(ti.orderId);// 委托单号
                valueCells[7].setText(ti.stockCode);// 产品代码
                break;
            case 8:
                break;
            case 9:
                break;
            }
        } else if (subDataModel instanceof StockInfo) {
            switch (type) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 6:
            case 7:
            case 8:
                break;
            case 9:
                // Cells 0 to 4 are written. Cell 0 first gets the code and is then overwritten
                // with the name, or with the code again when the name is empty.
                StockInfo si = (StockInfo) subDataModel;
                valueCells[1].setText(GlobalUtilTrade.formatYYYYMMDDDate(si.date));
                valueCells[2].setText(GlobalUtilTrade.formatYYYYMMDDDate(si.tradeDate));
                valueCells[3].setText(GlobalUtilTrade.formatYYYYMMDDDate(si.finishDate));
                valueCells[0].setText(si.stockCode);
                valueCells[0].setText(si.stockName.equals("") ? si.stockCode : si.stockName);// 证券
                String tip = res.getString(GlobalUtil.getResourcesID(res, "trade_cash_deposit", "string"));// 入金
                String tip2 = res.getString(GlobalUtil.getResourcesID(res, "trade_cash_draw", "string"));// 出金
                // A positive quantity takes the deposit label and zero or a negative value takes
                // the draw label. No space is added, and the quantity is not made absolute, so a
                // negative value keeps its minus sign after the label.
                valueCells[4].setText((NumberUtil.getDouble(si.quantity, 0) > 0 ? tip : tip2)
                        + NumberUtil.decimalFormat(NumberUtil.getDouble(si.quantity, 0), 0));
                break;
            }
        } else if (subDataModel instanceof CashInfo) {
            switch (type) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 6:
            case 7:
                break;
            case 8:
                CashInfo ci = (CashInfo) subDataModel;
                valueCells[0].setText(GlobalUtilTrade.formatYYYYMMDDDate(ci.date));
                valueCells[1].setText(GlobalUtilTrade.formatYYYYMMDDDate(ci.tradeDate));
                valueCells[2].setText(GlobalUtilTrade.formatYYYYMMDDDate(ci.finishDate));
                String amount;
                // Example: diffMoney "-150.5" gives damount -150.5, so the draw label, a space and
                // Math.abs formatted with 2 decimals are shown. A positive amount takes the
                // deposit label, and exactly zero shows "0.00" with no label.
                double damount = NumberUtil.getDouble(ci.diffMoney, 0.0);
                if (damount > 0) {
                    amount = res.getString(GlobalUtil.getResourcesID(res, "trade_cash_deposit", "string"))
                            + " "
                            + NumberUtil.decimalFormat(Math.abs(damount), 2);
                } else if (damount < 0) {
                    amount = res.getString(GlobalUtil.getResourcesID(res, "trade_cash_draw", "string")) + " "
                            + NumberUtil.decimalFormat(Math.abs(damount), 2);
                } else {
                    amount = "0.00";
                }
                valueCells[3].setText(amount);
                break;
            case 9:
                break;
            }
        }
    }

}
