/*
 * Shows the stocks in the user's viewing history as a market data table. queryDataModel copies the
 * codes from GlobalUtil.stockHistory and runs two blocking requests through the shared DataService
 * to fill a MultiStock. parseCellValues then turns each of that object's subList entries into an
 * eleven-column row with a styled change-percent cell. initColsWidthArray fits the column widths
 * to the screen, and getSecondTableRowColorArray colours rows by price movement. The multiStock
 * and historyCodes fields keep the last query result and code snapshot between these calls, and
 * the selection helpers map the selected table row back to one of its entries.
 */
package com.fennoto.common.market;

import android.content.Intent;
import android.graphics.Color;
import android.util.Log;

import com.fennoto.common.common.component.DataTable;
import com.fennoto.common.common.component.ToolBar;
import com.fennoto.common.common.component.ToolBarMember;
import com.fennoto.common.common.util.BizCalculator;
import com.fennoto.common.common.util.NumberUtil;
import com.fennoto.common.common.util.Tools;
import com.fennoto.common.market.exception.QueryTimeoutException;
import com.fennoto.common.market.model.MultiStock;
import com.fennoto.common.market.model.MultiStockChildren;
import com.fennoto.common.market.service.DataService;
import com.fennoto.common.market.service.GlobalUtil;

import java.util.HashMap;
import java.util.Map;

public class HistoryList extends MarketDataTableUITemplate {
	/**
	 * Shared service whose model field gates queryDataModel: a query runs only while model is
	 * null, and the query resets it to null when done.
	 */
	private DataService dataService = DataService.getInstance(0);

	/**
	 * Reused across queries; it is set to null when the history is empty, so row lookups then find
	 * no model.
	 */
	private MultiStock multiStock;
	/**
	 * Snapshot of GlobalUtil.stockHistory taken at each query; it is null until queryDataModel
	 * first runs, and getAllItemCodes passes it on as is.
	 */
	private String[] historyCodes;

	@Override
	/**  用来界面刷新. */
	protected void onResume() {
		this.refreshUIOnResume();
		super.onResume();
	}

	/*
	 * @see com.fennoto.common.market.MarketDataTableUITemplate#addBottomButtons()
	 */
	@Override
	protected void addBottomButtons(ToolBar bottomToolBar) {
		// 排行榜
		bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil
				.getResourcesID(res, "bottom_rank", "string"), GlobalUtil
				.getResourcesID(res, "menu_paihangbang1", "drawable"),
				GlobalUtil.getResourcesID(res, "menu_paihangbang2", "drawable")));
		// 自选股
		bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil
				.getResourcesID(res, "bottom_choice", "string"), GlobalUtil
				.getResourcesID(res, "menu_zixuan1", "drawable"), GlobalUtil
				.getResourcesID(res, "menu_zixuan2", "drawable")));
		// 报价
		bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil
				.getResourcesID(res, "bottom_price", "string"), GlobalUtil
				.getResourcesID(res, "menu_baojia1", "drawable"), GlobalUtil
				.getResourcesID(res, "menu_baojia2", "drawable")));
		// 刷新
		bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil
				.getResourcesID(res, "bottom_refresh", "string"), GlobalUtil
				.getResourcesID(res, "menu_shuanxin1", "drawable"), GlobalUtil
				.getResourcesID(res, "menu_shuanxin2", "drawable")));
		// 更多
		bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil
				.getResourcesID(res, "bottom_more", "string"), GlobalUtil
				.getResourcesID(res, "menu_caidan1", "drawable"), GlobalUtil
				.getResourcesID(res, "menu_caidan2", "drawable")));
		// 后退
		bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil
				.getResourcesID(res, "bottom_back", "string"), GlobalUtil
				.getResourcesID(res, "menu_fanhui1", "drawable"), GlobalUtil
				.getResourcesID(res, "menu_fanhui2", "drawable")));

		// Click handling compares the string resource id of the tapped member with each label
		// above. The rank and choice lists are started with FLAG_ACTIVITY_REORDER_TO_FRONT, so an
		// existing instance is brought forward rather than stacked. An id that matches none of the
		// labels does nothing.
		bottomToolBar
				.setmOnTabClickListener(new ToolBarMember.OnTabClickListener() {

					public void onTabClick(int stringResourceID) {
						if (stringResourceID == GlobalUtil.getResourcesID(res,
								"bottom_rank", "string")) {
							Intent intent = new Intent();
							intent.setClass(HistoryList.this, RankList.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							startActivity(intent);
						} else if (stringResourceID == GlobalUtil
								.getResourcesID(res, "bottom_choice", "string")) {
							Intent intent = new Intent();
							intent.setClass(HistoryList.this, ChoiceList.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							startActivity(intent);
						} else if (stringResourceID == GlobalUtil
								.getResourcesID(res, "bottom_price", "string")) {
							forwardToPriceDetail(false);
						} else if (stringResourceID == GlobalUtil
								.getResourcesID(res, "bottom_refresh", "string")) {
							refresh();

						} else if (stringResourceID == GlobalUtil
								.getResourcesID(res, "bottom_back", "string")) {
							backToPrevActivity(false);
						} else if (stringResourceID == GlobalUtil
								.getResourcesID(res, "bottom_more", "string")) {
							// The menu is shown only if it is not already visible, so repeated
							// taps do not reopen it.
							if (!menuDialog.isShowing())
								menuDialog.show();
						}
					}
				});
	}

	@Override
	protected Object queryDataModel() {
		// When dataService.model is not null, no request is sent and the multiStock from the
		// previous query is returned unchanged.
		if (dataService.model == null) {
			// Copies the history element by element into a new array, so later changes to
			// GlobalUtil.stockHistory do not affect this query.
			historyCodes = new String[GlobalUtil.stockHistory.size()];
			for (int i = 0; i < GlobalUtil.stockHistory.size(); i++) {
				historyCodes[i] = GlobalUtil.stockHistory.get(i);
			}

			if (this.historyCodes != null && this.historyCodes.length > 0) {
				if (multiStock == null) {
					multiStock = new MultiStock();
				}
				multiStock.codes = this.historyCodes;
				multiStock.reqSize = historyCodes.length;
				// state and modelLock are reset before each request; Tools.waittingForResponse
				// then blocks on multiStock and may throw QueryTimeoutException, handled below.
				multiStock.state = 0;

				GlobalUtil.modelLock = false;
				// Two requests run in sequence on the same multiStock object. searchMultiStock
				// goes first, and searchMultiStockData is sent only after the first wait returns.
				// Each request has its own wait, with state and lock reset again before the
				// second.
				dataService.searchMultiStock(multiStock);

				try {
					Tools.waittingForResponse(multiStock);

					multiStock.state = 0;
					GlobalUtil.modelLock = false;
					// 查询更新
					dataService.searchMultiStockData(multiStock);
					Tools.waittingForResponse(multiStock);
				} catch (QueryTimeoutException e) {
					// On a timeout in either wait, handleQueryTimeout runs and the partly filled
					// multiStock is still returned to the caller.
					this.handleQueryTimeout(multiStock);
					return multiStock;
				} finally {
					// Clearing model in finally runs on success, on timeout and on any other
					// exception, so the gate above does not skip the next query.
					dataService.model = null;
				}
			} else {
				// An empty history yields a null model, for which parseCellValues returns null.
				multiStock = null;
			}
		}
		return multiStock;
	}

	protected CharSequence[][] parseCellValues(Object dataModel) {
		CharSequence[][] cellValues = null;

		if (dataModel != null && dataModel instanceof MultiStock) {
			boolean isPositive;

			MultiStock multiStock = (MultiStock) dataModel;
			Map<DataTable.Cell, DataTable.CellStyle> cellStyleMap = new HashMap<DataTable.Cell, DataTable.CellStyle>();
			// One row per subList entry, in list order. The eleven columns are name, price, change
			// percent, change, volume, turnover, previous close, open, high, low and display code.
			cellValues = new CharSequence[multiStock.subList.size()][11];
			for (int i = 0; i < multiStock.subList.size(); i++) {
				MultiStockChildren child = multiStock.subList.get(i);
				cellValues[i][0] = child.name;
				cellValues[i][1] = NumberUtil.decimalFormat(child.nominalPrice,
						child.accuracy);
				// 涨跌幅
				cellValues[i][2] = BizCalculator.getUpDownExtentString(
						child.nominalPrice, child.prvClosePrice, 2).replace("%",
						"");

				// 涨跌
				cellValues[i][3] = BizCalculator.getUpDownString(
						child.nominalPrice, child.prvClosePrice, child.accuracy);
				// 成交量
				cellValues[i][4] = NumberUtil.volumeFormat(child.share,
						GlobalUtil.language, true);
				// 成交金额
				cellValues[i][5] = NumberUtil.volumeFormat(child.turnover,
						GlobalUtil.language, true);
				// 昨收
				cellValues[i][6] = NumberUtil.decimalFormat(
						child.prvClosePrice, child.accuracy);
				// 开盘
				cellValues[i][7] = NumberUtil.decimalFormat(child.openPrice,
						child.accuracy);
				// 最高
				cellValues[i][8] = NumberUtil.decimalFormat(child.highPrice,
						child.accuracy);
				// 最低
				cellValues[i][9] = NumberUtil.decimalFormat(child.lowPrice,
						child.accuracy);
				// 股票代码
				cellValues[i][10] = Tools
						.getStockCodeDisplayString(child.code);

				// The sign is read from the formatted text, so a zero change counts as positive
				// unless its text begins with "-".
				if (cellValues[i][2].toString().startsWith("-")) {
					isPositive = false;
				} else {
					isPositive = true;
				}
				// Only the change-percent cell (column 2) gets a custom style. It has two
				// backgrounds from getCellBgByCurrectStyle, with the last flag false and true, and
				// Color.WHITE for both remaining colours.
				cellStyleMap
						.put(new DataTable.Cell(i, 2),
								new DataTable.CellStyle(
										getCellBgByCurrectStyle(
												GlobalUtil.usage, isPositive,
												false), getCellBgByCurrectStyle(
												GlobalUtil.usage, isPositive,
												true), Color.WHITE, Color.WHITE));
			}
			// A new map is built on each parse and handed to the table.
			getDataTable().setCellStyleMap(cellStyleMap);
		}
		return cellValues;
	}

	@Override
	protected void initColsWidthArray(int[] colsWidthArray) {
		// 初始化列宽
		for (int i = 0; i < colsWidthArray.length; i++) {
			// The first column, the name, gets w16 and every other column gets w9 before the
			// widths are fitted to the screen.
			if (i == 0) {
				colsWidthArray[i] = w16;
			} else {
				colsWidthArray[i] = w9;
			}
		}

		int width = getWindowManager().getDefaultDisplay().getWidth();
		int tmpWidth = 0;
		int i;
		// Finds i, the first column whose running total passes the screen width; tmpWidth then
		// includes that column.
		for (i = 0; i < colsWidthArray.length; i++) {
			tmpWidth += colsWidthArray[i];
			if (tmpWidth > width)
				break;
		}

		// Nothing changes when even the first column overflows (i is 0) or when every column fits
		// (i equals the length).
		if (i <= 0 || i >= colsWidthArray.length)
			return;

		// Spreads the negative overshoot over columns 0 to i-1 so that columns 0 to i end at the
		// screen edge. Example with width 480, w16 160 and w9 90: totals 160, 250, 340, 430, 520
		// give i = 4, and -40 / 4 = -10. The widths become 150, 80, 80, 80, 90, summing to 480.
		// Integer division can leave up to i-1 pixels of overflow.
		for (int j = (i - 1); j >= 0; j--) {
			colsWidthArray[j] += ((width - tmpWidth) / (i));
		}
	}

	@Override
	protected int getHeaderTitlesResId() {
		return GlobalUtil.getResourcesID(res, "stock_titles", "array");
	}

	@Override
	protected String getTopTitle() {
		return res.getString(GlobalUtil.getResourcesID(res, "history_label",
				"string"));
	}

	@Override
	protected void onClickTopRightBtn() {
		Intent intent = new Intent();
		intent.setClass(this, InquiryActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
		// The UI refresh is requested right after the inquiry screen starts, not only when
		// onResume runs on return.
		this.refreshUIOnResume();
	}

	@Override
	protected int getTopRighBtnTextResId() {
		return GlobalUtil.getResourcesID(res, "inquiry_text", "string");
	}

	@Override
	protected String[] getSelectedItemStock() {
		String[] currentStock = null;
		// Returns the code and name of the selected row's stock, or null when getSelectedItem
		// finds none.
		MultiStockChildren selectedChild = getSelectedItem();
		if (selectedChild != null) {
			currentStock = new String[] { selectedChild.code, selectedChild.name };
		}
		return currentStock;
	}

	@Override
	protected String[] getAllItemCodes() {
		return historyCodes;
	}

	@Override
	protected MultiStockChildren getSelectedItem() {
		MultiStockChildren children = null;
		try {
			// With no selection (-1) the first row is used. An empty list throws inside the try;
			// the exception is logged and null is returned.
			int currentId = getDataTable().getSelectedRowId();
			if (currentId == -1) {
				currentId = 0;
			}

			Object dataModel = this.getDataModel();
			if (dataModel != null && dataModel instanceof MultiStock) {
				MultiStock multiStock = (MultiStock) dataModel;
				children = multiStock.subList.get(currentId);
			}

		} catch (Exception ex) {
			Log.e(LOG_TAG, "getSelectedItem():" + ex);
			ex.printStackTrace();
		}
		return children;
	}

	@Override
	protected int[] getSecondTableRowColorArray(Object dataModel) {
		// The superclass colours are kept only when the model is not a MultiStock.
		int[] colors = super.getSecondTableRowColorArray(dataModel);
		if (dataModel != null && dataModel instanceof MultiStock) {
			MultiStock multiStock = (MultiStock) dataModel;
			colors = new int[multiStock.subList.size()];
			for (int i = 0; i < colors.length; i++) {
				MultiStockChildren child = multiStock.subList.get(i);

				double upDown = 
						BizCalculator.getUpDown(child.nominalPrice,
								child.prvClosePrice);
				
				// The colour index passed to GlobalUtil.getStockColor under GlobalUtil.usage is 0
				// for a rise, 1 for a fall and 2 for no change against the previous close.
				if(upDown > 0)
				{
					colors[i] = GlobalUtil.getStockColor(res,
							GlobalUtil.usage, 0);
				}
				else if(upDown < 0)
				{					
					colors[i] = GlobalUtil.getStockColor(res,
							GlobalUtil.usage, 1);
				}
				else
				{
					colors[i] = GlobalUtil.getStockColor(res,
							GlobalUtil.usage, 2);
				}
			}
		}
		return colors;
	}
}
