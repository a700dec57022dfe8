/*
 * Shows the user's saved watchlist stocks as a quote table by filling in the hooks of a table
 * template. queryDataModel reads the saved codes and sends two requests in a row on one shared
 * MultiStock, first for the related data and then for the detailed data, blocking after each until
 * it is answered. parseCellValues turns the result into 11 text columns plus up/down styles for
 * the change column, and can remove stocks from the subList depending on market flags. Row colours
 * and the selection lookup read that same subList afterwards, so their indexes line up with the
 * rows shown.
 */
package com.fennoto.common.market;

import android.content.Intent;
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

public class ChoiceList extends MarketDataTableUITemplate {
	
	/**
	 * Its model field serves as the guard that decides whether queryDataModel runs a new query.
	 */
	private DataService dataService = DataService.getInstance(0);
	/**
	 * Holds the codes read by the last query, before any filtering.
	 */
	private String[] choiceCodes;
	private MultiStock multiStock;
	
	@Override
	protected void onResume() {
		this.refreshUIOnResume();
		showProviderTips();
		
		super.onResume();
	}
	
	private void showProviderTips() {
		// postInvalidate asks for a redraw of the toolbar.
		this.getTopToolBar().setProvider(true);// more info to display, instead of normal one
		this.getTopToolBar().postInvalidate();
	}
	
	@Override
	protected void addBottomButtons(ToolBar bottomToolBar) {
		// The add order sets the on-screen order of the buttons, and the listener matches each
		// click by string resource ID.
		bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "bottom_rank","string"), GlobalUtil.getResourcesID(res, "menu_paihangbang1","drawable"), GlobalUtil.getResourcesID(res, "menu_paihangbang2","drawable")));
        bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "bottom_index","string"), GlobalUtil.getResourcesID(res, "menu_zhishu1","drawable"), GlobalUtil.getResourcesID(res, "menu_zhishu2","drawable")));
        bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "bottom_price","string"), GlobalUtil.getResourcesID(res, "menu_baojia1","drawable"), GlobalUtil.getResourcesID(res, "menu_baojia2","drawable")));
        bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "bottom_refresh","string"), GlobalUtil.getResourcesID(res, "menu_shuanxin1","drawable"), GlobalUtil.getResourcesID(res, "menu_shuanxin2","drawable")));
        bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "bottom_more","string"), GlobalUtil.getResourcesID(res, "menu_caidan1","drawable"), GlobalUtil.getResourcesID(res, "menu_caidan2","drawable")));
        bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "bottom_back","string"), GlobalUtil.getResourcesID(res, "menu_fanhui1","drawable"), GlobalUtil.getResourcesID(res, "menu_fanhui2","drawable")));
        bottomToolBar.setmOnTabClickListener(new com.fennoto.common.common.component.ToolBarMember.OnTabClickListener() {
			public void onTabClick(int stringResourceID) {
				if(stringResourceID == GlobalUtil.getResourcesID(res, "bottom_rank","string")){
					Intent intent = new Intent();
					intent.setClass(ChoiceList.this, RankList.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            	    startActivity(intent);
				} else if(stringResourceID == GlobalUtil.getResourcesID(res, "bottom_index","string")){
					Intent intent = new Intent();
					intent.setClass(ChoiceList.this, IndexList.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            	    startActivity(intent);
				} else if(stringResourceID == GlobalUtil.getResourcesID(res, "bottom_price","string")){
					forwardToPriceDetail(false);
				} else if(stringResourceID == GlobalUtil.getResourcesID(res, "bottom_refresh","string")){
					refresh();
				} else if(stringResourceID == GlobalUtil.getResourcesID(res, "bottom_back","string")){
					// back
					backToPrevActivity(false);
				} else if (stringResourceID == GlobalUtil.getResourcesID(res, "bottom_more","string")) {
					// about popup menu
					if(!menuDialog.isShowing()){
						menuDialog.show();
					}
				}
			}

        });
	}

	@Override
	protected Object queryDataModel() {
		// A query runs only while dataService.model is null; otherwise the previous multiStock is
		// returned. The finally block resets it to null, so the next call queries again.
		if(dataService.model == null) {
			
			// 获取自选股信息, 请求数据
			choiceCodes = Tools.getMyChoiceCodes(this);
			
			if (choiceCodes!= null && choiceCodes.length>0) {
				// 查询两次, 第一次查找所有关注股的相关数据, 第二次查找所有关注股的详细数据
				if(multiStock == null) {
					// The MultiStock is reused across queries, and its codes and size are
					// overwritten for each one.
					multiStock = new MultiStock();
				}
				multiStock.codes = choiceCodes;
				multiStock.reqSize = choiceCodes.length;
				// state and GlobalUtil.modelLock are reset before each of the two requests, so
				// each wait starts from a fresh state.
				multiStock.state = 0;
				GlobalUtil.modelLock = false;
				dataService.searchMultiStock(multiStock);
				
				try {
					// A timeout on the first request throws before the second request is sent, and
					// it goes straight to handleQueryTimeout.
					Tools.waittingForResponse(multiStock);
					multiStock.state = 0;
					GlobalUtil.modelLock = false;
					dataService.searchMultiStockData(multiStock);
					
					Tools.waittingForResponse(multiStock);
				} catch (QueryTimeoutException e) {
					this.handleQueryTimeout(multiStock);
				} finally {
					dataService.model = null;// 查询完后, 置空, 防止数据重复加载
				}
			} else {// 没有添加自选股
				// With no saved codes there is no model, and the table has nothing to show.
				multiStock = null;
			}

		}
		return multiStock;
	}

	@Override
	protected CharSequence[][] parseCellValues(Object dataModel) {
		CharSequence[][] cellValues = null;
		
		// 如果不是沪深股, 将其从结果集中剔除
		if(dataModel!=null&&dataModel instanceof MultiStock){
			MultiStock multiStock = (MultiStock) dataModel;
			
			Map<DataTable.Cell,DataTable.CellStyle> cellStyleMap = new HashMap<DataTable.Cell,DataTable.CellStyle>();
			// The array is sized before filtering, so each removed stock leaves an unused trailing
			// row.
			cellValues = new CharSequence[multiStock.subList.size()][11];
			// 删除元素后不前移下标, 下一个元素会落在同一位置
			for (int i = 0; i < multiStock.subList.size(); ) {
				MultiStockChildren children = multiStock.subList.get(i);
				
				// This runs only when other markets are hidden. Codes starting with "A" or "B" are
				// then always dropped for server type 0. For server type 1 they are kept only if
				// the HGT or SGT list contains them. Other server types keep them.
				if(!GlobalUtil.ISSHOWOTHERMARKET){
					if (children.code.startsWith("A")||children.code.startsWith("B")) {
						if(GlobalUtil.marketServerType == 0){
							multiStock.subList.remove(i);
							continue;
						}else if(GlobalUtil.marketServerType == 1){
							if(!GlobalUtil.mSharePreferenceUtil.getHGT().contains(children.code)&&!GlobalUtil.mSharePreferenceUtil.getSGT().contains(children.code)) {
								multiStock.subList.remove(i);
								continue;
							}
						}
					}
				}
				// 去掉单位
				cellValues[i][0] = children.name;
				cellValues[i][1] = NumberUtil.decimalFormat(children.nominalPrice, children.accuracy);
				// The "%" is stripped, so the sign test below only has to check for a leading "-".
				cellValues[i][2] = BizCalculator.getUpDownExtentString(children.nominalPrice, children.prvClosePrice, 2).replace("%", "");
				cellValues[i][3] = BizCalculator.getUpDownString(children.nominalPrice, children.prvClosePrice, children.accuracy);
				cellValues[i][4] = NumberUtil.volumeFormat(children.share, GlobalUtil.language, true);
				cellValues[i][5] = NumberUtil.volumeFormat(children.turnover, GlobalUtil.language, true);
				cellValues[i][6] = NumberUtil.decimalFormat(children.prvClosePrice, children.accuracy);
				cellValues[i][7] = NumberUtil.decimalFormat(children.openPrice, children.accuracy);
				cellValues[i][8] = NumberUtil.decimalFormat(children.highPrice, children.accuracy);
				cellValues[i][9] = NumberUtil.decimalFormat(children.lowPrice, children.accuracy);
				//暂时复制一份code
				cellValues[i][10] = Tools.getStockCodeDisplayString(children.code);
				
				// 根据margin来判断涨跌
				boolean upDirection = !cellValues[i][2].toString().startsWith("-");
				// Only column 2 gets a style. Its two backgrounds differ only in the last flag
				// passed, and both follow the sign of the change.
				cellStyleMap.put(new DataTable.Cell(i, 2), new DataTable.CellStyle(getCellBgByCurrectStyle(GlobalUtil.usage, upDirection, false),
						getCellBgByCurrectStyle(GlobalUtil.usage, upDirection, true), -1, -1));
				i++;
			}
			
			getDataTable().setCellStyleMap(cellStyleMap);
		}
		
		// The array is cut to the filtered size. For example, with 5 codes and 2 removed, 5 rows
		// are copied into 3, and the index error on rows 3 and 4 is caught, so only the kept rows
		// remain.
		int[] dims = {multiStock.subList.size(), 11};
		CharSequence[][] newCellValues = new CharSequence[dims[0]][dims[1]];
		for (int i = 0; i < cellValues.length; i++) {
			try {
				if (cellValues[i] != null) {
					newCellValues[i] = cellValues[i];
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return newCellValues;
	}

	@Override
	protected void initColsWidthArray(int[] colsWidthArray) {
		// The name column uses w16, and every other column uses w9.
		for (int i = 0; i < colsWidthArray.length; i++) {
			if (i == 0) {
				colsWidthArray[i] = w16;
			} else {
				colsWidthArray[i] = w9;
			}
		}
	}

	@Override
	protected int getHeaderTitlesResId() {
		return GlobalUtil.getResourcesID(res, "stock_titles", "array");
	}

	@Override
	protected String getTopTitle() {
        return res.getString(GlobalUtil.getResourcesID(res, "choice_label", "string"));
    }

	@Override
	protected void onClickTopRightBtn() {
		// 跳转到询价界面
		Intent intent = new Intent();
		intent.setClass(this, InquiryActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
	}

	@Override
	protected int getTopRighBtnTextResId() {
		return GlobalUtil.getResourcesID(res, "inquiry_text", "string");
	}
	
	

	@Override
	protected int[] getSecondTableRowColorArray(Object dataModel) {
		int[] colors = super.getSecondTableRowColorArray(dataModel);
		
		if(dataModel!=null&&dataModel instanceof MultiStock){
			MultiStock multiStock = (MultiStock) dataModel;
			// One colour per filtered row: index 0 when the price is above the previous close, 1
			// when it is below, and 2 when they are equal.
			colors = new int[multiStock.subList.size()];
			for (int i = 0; i < colors.length; i++) {
				MultiStockChildren children = multiStock.subList.get(i);
				double upDown = BizCalculator.getUpDown(children.nominalPrice,	children.prvClosePrice);
				if (upDown > 0) {
					colors[i] = GlobalUtil.getStockColor(res, GlobalUtil.usage, 0);
				} else if (upDown < 0) {
					colors[i] = GlobalUtil.getStockColor(res, GlobalUtil.usage, 1);
				} else {
					colors[i] = GlobalUtil.getStockColor(res, GlobalUtil.usage, 2);
				}
			}
		}
		
		return colors;
	}

	@Override
	protected String[] getSelectedItemStock() {
		String[] currentStock = null;
		MultiStockChildren children = getSelectedItem();
		if(children != null){
			currentStock = new String[]{children.code, children.name};
		}
		
		return currentStock;
	}

	@Override
	protected MultiStockChildren getSelectedItem() {
		MultiStockChildren children = null;
		try {	
			// With no row selected (-1), the first row is used. Any exception, such as an empty
			// list, is logged and null is returned.
			int currentId = getDataTable().getSelectedRowId();
			if(currentId == -1) {
				currentId = 0;
			}
			
			Object dataModel = getDataModel();
			if(dataModel!=null&&dataModel instanceof MultiStock){
				MultiStock multiStock = (MultiStock)dataModel;
				children = multiStock.subList.get(currentId);
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, "getSelectedItem():" + e);
			e.printStackTrace();
		}
		return children;
	}

	@Override
	protected String[] getAllItemCodes() {
		// These are the codes as saved, so they can include stocks that parseCellValues removed
		// from the table.
		return choiceCodes;
	}
	
}
