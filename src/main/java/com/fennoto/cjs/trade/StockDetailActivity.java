/*
 * Fills the detail template for one held stock. getLabels supplies the row titles from the
 * trade_stock_titles array, and fillDisplayValues writes fifteen value cells from a
 * TradeStockInfo. The bottom toolbar moves to the previous or next record through the template,
 * opens the order screen in sell mode for the current stock, or goes back. The record being sold
 * is the inherited dataModel's child at dataIndex.
 */
package com.fennoto.cjs.trade;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.fennoto.cjs.trade.model.TradeStockInfo;
import com.fennoto.cjs.trade.service.GlobalUtilTrade;
import com.fennoto.cjs.trade.util.ConfigMappingUtil;
import com.fennoto.common.common.component.ToolBar;
import com.fennoto.common.common.component.ToolBarMember;
import com.fennoto.common.common.util.NumberUtil;
import com.fennoto.common.market.service.GlobalUtil;

/**
 * 股票资产详情页面
 */
public class StockDetailActivity extends DetailTemplateActivity {

	@Override
	protected CharSequence[] getLabels() {
		// The array order must match valueCells indexes 0 to 14 in fillDisplayValues.
		return res.getStringArray(GlobalUtil.getResourcesID(res, "trade_stock_titles", "array"));
	}

	@Override
	protected void fillDisplayValues(TextView[] valueCells, Object subDataModel) {
		// If the model is null or not a TradeStockInfo, the cells keep their current text.
		if (subDataModel != null && subDataModel instanceof TradeStockInfo) {
			TradeStockInfo tradeStockInfo = (TradeStockInfo) subDataModel;
			// Prices, values and profit figures use three decimals, and quantities use zero. Every
			// number is parsed with getDouble, passing 0 as the fallback.
			int decimalPrecision = 3;
			// An empty stock name falls back to showing the stock code.
			valueCells[0].setText(tradeStockInfo.stockName.equals("") ? tradeStockInfo.stock_code : tradeStockInfo.stockName);
			valueCells[1].setText(NumberUtil.decimalFormat(NumberUtil.getDouble(tradeStockInfo.nominalPrice, 0d), decimalPrecision));
			valueCells[2].setText(NumberUtil.decimalFormat(NumberUtil.getDouble(tradeStockInfo.availableQty, 0d), 0));
			valueCells[3].setText(NumberUtil.decimalFormat(NumberUtil.getDouble(tradeStockInfo.qty, 0d), 0));
			valueCells[4].setText(NumberUtil.decimalFormat(NumberUtil.getDouble(tradeStockInfo.market_value, 0d), decimalPrecision));
			valueCells[5].setText(NumberUtil.decimalFormat(NumberUtil.getDouble(tradeStockInfo.avg_price, 0d), decimalPrecision));
			valueCells[6].setText(NumberUtil.decimalFormat(NumberUtil.getDouble(tradeStockInfo.profitLossRate, 0d), decimalPrecision));
			valueCells[7].setText(NumberUtil.decimalFormat(NumberUtil.getDouble(tradeStockInfo.profitLoss, 0d), decimalPrecision));
			valueCells[8].setText(NumberUtil.decimalFormat(NumberUtil.getDouble(tradeStockInfo.qty_on_hold, 0d), 0));
			valueCells[9].setText(NumberUtil.decimalFormat(NumberUtil.getDouble(tradeStockInfo.today_trade, 0d), 0));
			valueCells[10].setText(NumberUtil.decimalFormat(NumberUtil.getDouble(tradeStockInfo.qty_t_1, 0d), 0));
			valueCells[11].setText(NumberUtil.decimalFormat(NumberUtil.getDouble(tradeStockInfo.qty_t_2, 0d), 0));
			valueCells[12].setText(NumberUtil.decimalFormat(NumberUtil.getDouble(tradeStockInfo.history_holding, 0d), 0));
			// The market name is looked up by code, with the raw code passed as the fallback text.
			valueCells[13].setText(ConfigMappingUtil.getMarketNameByCode(res, tradeStockInfo.marketCode, tradeStockInfo.marketCode));
			valueCells[14].setText(tradeStockInfo.stock_code);
		}
	}

	@Override
	protected void registerListener() {
		super.registerListener();
	}

	private void forwardToSellUI() {
		Intent intent = new Intent();
		intent.setClass(this, BuyOrSaleActivity.class);

		Bundle bundle = new Bundle();
		// stockCode is added only when the model has child records, taken from the one at
		// dataIndex. Type "S" is always sent, so the order screen opens for selling.
		if (dataModel != null && dataModel.getChildList().size() > 0) {
			bundle.putSerializable("stockCode", ((TradeStockInfo) dataModel.getChildList().get(dataIndex)).stock_code);
		}
		bundle.putSerializable("type", "S");
		intent.putExtras(bundle);

		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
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
		// The title is the trade_stock_detail text followed by the login ID in brackets.
		return res.getString(GlobalUtil.getResourcesID(res, "trade_stock_detail", "string")) + "[" + GlobalUtilTrade.tradeLoginId + "]";
	}

	@Override
	protected void addBottomButtons(ToolBar bottomToolBar) {
		// Adds four tabs: previous, next, sell and back. The listener tells them apart by
		// comparing the tapped string resource ID with each label ID.
		bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "menu_prev", "string"), GlobalUtil
				.getResourcesID(res, "menu_shangyi1", "drawable"), GlobalUtil.getResourcesID(res, "menu_shangyi2", "drawable")));
		bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "menu_next", "string"), GlobalUtil.getResourcesID(res,
				"menu_xiayi1", "drawable"), GlobalUtil.getResourcesID(res, "menu_xiayi2", "drawable")));
		bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "menu_sell", "string"), GlobalUtil.getResourcesID(res,
				"menu_maichu", "drawable"), GlobalUtil.getResourcesID(res, "menu_maichu", "drawable")));
		bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "bottom_menu_back", "string"), GlobalUtil.getResourcesID(
				res, "menu_fanhui1", "drawable"), GlobalUtil.getResourcesID(res, "menu_fanhui2", "drawable")));
		bottomToolBar.setmOnTabClickListener(new ToolBarMember.OnTabClickListener() {
			public void onTabClick(int tabResourceID) {
				if (tabResourceID == GlobalUtil.getResourcesID(res, "menu_prev", "string")) {
					moveToPrevious();
				} else if (tabResourceID == GlobalUtil.getResourcesID(res, "menu_next", "string")) {
					moveToNext();
				} else if (tabResourceID == GlobalUtil.getResourcesID(res, "menu_sell", "string")) {
					forwardToSellUI();
				} else if (tabResourceID == GlobalUtil.getResourcesID(res, "bottom_menu_back", "string")) {
					backToPrevActivity(false);
				}
			}
		});
	}
}
