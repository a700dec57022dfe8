/*
 * Shows a ranked list of market items as a four-column table of name, price, ranking indicator and
 * code. onResume takes the request criteria (code, group, sort) from the launching intent's
 * extras, falling back to 'E', 'A' and 0. queryDataModel then fills a reusable Rank with those
 * criteria and blocks until DataService answers or times out. The table cells, row colours,
 * selection lookup and code list all read that same Rank's subList by row index. The sort value
 * also picks the header titles and how the indicator column is formatted, and the top-right button
 * opens RankSpinner to pick new criteria.
 */
package com.fennoto.common.market;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;

import com.fennoto.common.common.component.DataTable;
import com.fennoto.common.common.component.ToolBar;
import com.fennoto.common.common.component.ToolBarMember;
import com.fennoto.common.common.util.BizCalculator;
import com.fennoto.common.common.util.NumberUtil;
import com.fennoto.common.common.util.Tools;
import com.fennoto.common.market.exception.QueryTimeoutException;
import com.fennoto.common.market.model.Rank;
import com.fennoto.common.market.model.RankChildren;
import com.fennoto.common.market.service.DataService;
import com.fennoto.common.market.service.GlobalUtil;

import java.lang.reflect.Array;
import java.util.HashMap;
import java.util.Map;

public class RankList extends MarketDataTableUITemplate  {
	
	/**
	 * Fetched again on every queryDataModel call and dropped in onDestroy.
	 */
	private DataService dataService;
	
	/**
	 * Request criteria copied into the Rank on each query; they are reset in every onResume, and a
	 * Bundle lacking a key yields zero for it.
	 */
	private char code;
	private char group;
	private int sort;
	/**
	 * Created on the first query and reused afterwards, so later requests overwrite its fields in
	 * place.
	 */
	private Rank rank;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onResume() {
		// Defaults apply when the activity was started without extras.
		this.code = 'E';
		this.group = 'A';
		this.sort = 0;
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			this.code = bundle.getChar("code");
			this.group = bundle.getChar("group");
			this.sort = bundle.getInt("sort");
		}		
		// The provider tip is shown only for market code 'E', which includes the default case.
		if(String.valueOf(code).equals("E")){
			showProviderTips();
        }
		super.onResume();
	}
	private void showProviderTips(){
        getTopToolBar().setProvider(true);
        // postInvalidate redraws the toolbar so the provider flag shows up.
        getTopToolBar().postInvalidate();
	}	
	@Override
	protected void addBottomButtons(ToolBar bottomToolBar){
		// Each button is keyed by its string resource id, which the click listener below compares
		// against to tell the tabs apart.
		bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "bottom_choice", "string"), 
				        GlobalUtil.getResourcesID(res, "menu_zixuan1", "drawable"), GlobalUtil.getResourcesID(res, "menu_zixuan2", "drawable")));
		bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "bottom_index", "string"), 
				        GlobalUtil.getResourcesID(res, "menu_zhishu1", "drawable"), GlobalUtil.getResourcesID(res, "menu_zhishu2", "drawable")));
		bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "bottom_price", "string"), 
				        GlobalUtil.getResourcesID(res, "menu_baojia1", "drawable"), GlobalUtil.getResourcesID(res, "menu_baojia2", "drawable")));
		bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "bottom_refresh", "string"), 
				        GlobalUtil.getResourcesID(res, "menu_shuanxin1", "drawable"), GlobalUtil.getResourcesID(res, "menu_shuanxin2", "drawable")));
		bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "bottom_more", "string"), 
				        GlobalUtil.getResourcesID(res, "menu_caidan1", "drawable"), GlobalUtil.getResourcesID(res, "menu_caidan2", "drawable")));
		bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "bottom_back", "string"), 
				        GlobalUtil.getResourcesID(res, "menu_fanhui1", "drawable"), GlobalUtil.getResourcesID(res, "menu_fanhui2", "drawable")));
		
		bottomToolBar.setmOnTabClickListener(new ToolBarMember.OnTabClickListener() {
			@Override
			public void onTabClick(int stringResourceID) {
				if(stringResourceID == GlobalUtil.getResourcesID(res, "bottom_choice", "string")) {
				   Intent intent = new Intent();
				   intent.setClass(RankList.this, ChoiceList.class);
				   // REORDER_TO_FRONT brings an existing instance forward instead of stacking a
				   // new one.
				   intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				   startActivity(intent);
				}
				else if(stringResourceID == GlobalUtil.getResourcesID(res, "bottom_index", "string")){
				   Intent intent = new Intent();
				   intent.setClass(RankList.this, IndexList.class);
				   intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				   startActivity(intent);
				}
				else if(stringResourceID == GlobalUtil.getResourcesID(res, "bottom_price", "string")){
					forwardToPriceDetail(false);
				}
				else if(stringResourceID == GlobalUtil.getResourcesID(res, "bottom_refresh", "string")){
					refresh();
				}
				else if(stringResourceID == GlobalUtil.getResourcesID(res, "bottom_back", "string")){
					backToPrevActivity(false);
				}
				else if(stringResourceID == GlobalUtil.getResourcesID(res, "bottom_more", "string")){
					// Guarded so a second tap does not show the menu again while it is already
					// open.
					if(!menuDialog.isShowing()) {
						menuDialog.show();
					}
				}
			}}
		);	
	}
	
	

	@Override
	protected Object queryDataModel() {	
		dataService = DataService.getInstance(0);
		// When the service already holds a model, no request is sent and the current rank is
		// returned unchanged; before the first query that is null, which the parse methods treat
		// as no data.
		if(dataService.model == null) {
			if (this.rank == null) {
			   this.rank = new Rank();
			}
			this.rank.reqCode = this.code;
			this.rank.reqGroup = this.group;
			this.rank.reqSort = this.sort;
			this.rank.reqMax = GlobalUtil.max_items;
			// State and the global lock are reset before sending, so the wait below starts from a
			// fresh request.
			this.rank.state = 0;
			GlobalUtil.modelLock = false;
			dataService.searchRank(this.rank);
			try {	
				// Blocks until the rank is answered; a QueryTimeoutException is passed to
				// handleQueryTimeout rather than propagated.
				Tools.waittingForResponse(this.rank);
			} catch (QueryTimeoutException e) {	
				handleQueryTimeout(this.rank);
			} finally {
				// Cleared in finally, on success and timeout alike, so the next call issues a new
				// request.
				dataService.model = null;				
			}
		}		
		return this.rank;
	}

	@Override
	protected CharSequence[][] parseCellValues(Object dataModel) {	
		CharSequence[][] items = null;
		if (dataModel == null || !(dataModel instanceof Rank)) {
			return items;
		}
		Map<DataTable.Cell, DataTable.CellStyle> cellStyleMap = new HashMap<DataTable.Cell, DataTable.CellStyle>();
		Rank rank = (Rank)dataModel;
		// One row per subList entry with four columns: name, price, indicator, code.
		items = new CharSequence[rank.subList.size()][4];
		for (int i = 0; i < rank.subList.size(); i++) {
			RankChildren children = rank.subList.get(i);
			items[i][0] = children.name;
			items[i][1] = NumberUtil.decimalFormat(children.nominalPrice, children.accuracy);
			// Sort 8 shows the indicator as a volume in the current language; every other sort
			// shows it with two decimals.
			switch (this.sort) {
			   case 8:
			      items[i][2] = NumberUtil.volumeFormat(children.indicator, GlobalUtil.language, true);
			      break;
			   default:
				  items[i][2] = NumberUtil.decimalFormat(children.indicator, 2);
			      break;
			}
			
			String code = children.code;
			// At most one leading 'E' and then one leading 'N' are stripped, so "EN123" shows as
			// "123" and "E00700" as "00700".
			if (code != null && code.startsWith("E")) {
				code = code.substring(1);
			}
			if (code != null && code.startsWith("N")) {
				code = code.substring(1);
			}
			items[i][3] = code;
			//CELL style
			boolean up = items[i][2].toString().startsWith("-") ? false : true;
			// Only the indicator column gets a style; the map is rebuilt and replaced on every
			// parse.
			cellStyleMap.put(new DataTable.Cell(i, 2), new DataTable.CellStyle(
							getCellBgByCurrectStyle(GlobalUtil.usage, up, false),
							getCellBgByCurrectStyle(GlobalUtil.usage, up, true), Color.WHITE, Color.WHITE
							));
		}
		this.getDataTable().setCellStyleMap(cellStyleMap);
        return items;
	}
	
	@Override
	protected void initColsWidthArray(int[] colsWidthArray) {
		// The first column uses width w16 and every other column w9.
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
		int resId = 0;
		// Sorts 0–1, 2 and 5, 3–4, 6, 7 and 8 each map to a title array; any other value uses the
		// default titles.
		switch (this.sort) {
		   case 0:
		   case 1:
		      resId = GlobalUtil.getResourcesID(res, "rank_titles_upExtent", "array");
			  break;
		   case 2:
		   case 5:
		      resId = GlobalUtil.getResourcesID(res, "rank_titles_commission", "array");
		      break;
		   case 3:
		   case 4:
		      resId = GlobalUtil.getResourcesID(res, "rank_titles_downExtent", "array");
		      break;
		   case 6:
		      resId = GlobalUtil.getResourcesID(res, "rank_titles_amplitude", "array");
		      break;
		   case 7:
		      resId = GlobalUtil.getResourcesID(res, "rank_titles_volumeRatio", "array");
		      break;
		   case 8:
		      resId = GlobalUtil.getResourcesID(res, "rank_titles_totalValue", "array");
			  break;
		   default:
			  resId = GlobalUtil.getResourcesID(res, "rank_titles_default", "array");
		}
		return resId;
	}

	@Override
	protected String getTopTitle() {
		return res.getString(GlobalUtil.getResourcesID(res, "rank_title", "string"));
	}

	@Override
	protected void onClickTopRightBtn() {
		Intent intent = new Intent();
	    intent.setClass(this, RankSpinner.class);
	    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	    startActivity(intent);
	    // Asks for a UI refresh on resume so the list reloads when this screen returns.
	    this.refreshUIOnResume();
	}

	@Override
	protected int getTopRighBtnTextResId() {
		return GlobalUtil.getResourcesID(res, "menu_systemsetting", "string");
	}

	@Override
	protected int[] getSecondTableRowColorArray(Object dataModel) {
		// The parent's colours are kept when no Rank is loaded.
		int[] colorArray = super.getSecondTableRowColorArray(dataModel);
		if (dataModel == null || !(dataModel instanceof Rank)) {
			return colorArray;
		}	
		Rank rank = (Rank)dataModel;
		colorArray = new int[rank.subList.size()];
		for (int i = 0; i < colorArray.length; i++) {
			RankChildren children = rank.subList.get(i);
			// Colour index 0 is used when the price is above the previous close, 1 when below, and
			// 2 when equal.
			double upDown = BizCalculator.getUpDown(children.nominalPrice, children.prvClosePrice);
			if (upDown > 0) {
				colorArray[i] = GlobalUtil.getStockColor(res, GlobalUtil.usage, 0);
			} else if (upDown < 0) {
				colorArray[i] = GlobalUtil.getStockColor(res, GlobalUtil.usage, 1);
			} else {
				colorArray[i] = GlobalUtil.getStockColor(res, GlobalUtil.usage, 2);
			}
		}
		
		return colorArray;
	}

	@Override
	protected String[] getSelectedItemStock() {
		String[] stockMessage = null;
		RankChildren children = this.getSelectedItem();
		if (children != null) {
			// Code first and name second; the code keeps any 'E' or 'N' prefix that the table
			// hides.
			stockMessage = new String[] {children.code, children.name};
		}
		return stockMessage;
	}
	
	@Override
	protected RankChildren getSelectedItem() {
		RankChildren item = null;
		try {
		   int rowId = this.getDataTable().getSelectedRowId();
		   // With no selected row the first row is used; on an empty list the get throws, and the
		   // catch logs it and returns null.
		   if (rowId == -1) {
			   rowId = 0;
		   }
		   Object dataModel = this.getDataModel();
		   if (dataModel == null || !(dataModel instanceof Rank)) {
			   return item;
		   }
		   Rank rank = (Rank)dataModel;
		   item = rank.subList.get(rowId);
		} catch (Exception e) {
			Log.e(LOG_TAG, "getSelectedItem():" + e);
			e.printStackTrace();
		}
		return item;
	}

	@Override
	protected String[] getAllItemCodes() {
		String[] codes = null;
		Object obj = this.getDataModel();
        if (obj == null || !(obj instanceof Rank)) {
	        return codes;
        }
        Rank rank = (Rank)obj;
        // Codes are returned raw, in table row order.
        codes = new String[rank.subList.size()];
        for (int i = 0; i < codes.length; i++) {
        	codes[i] = rank.subList.get(i).code;
        }
        return codes;
	}
	
	@Override
	protected void onDestroy() {
		// References are dropped before the parent teardown, and a garbage collection is then
		// requested.
		this.dataService = null;
		this.rank = null;
	    super.onDestroy();
	    System.gc();
	}
}
