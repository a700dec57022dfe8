/*
 * Shows a table of market indices, switching between five fixed code lists through a tab bar built
 * into the top of the centre layout. A tab click stores the chosen list in indexCodes and its id
 * in selectedIndexTypeId, then starts the data getter. queryDataModel sends a two-step request for
 * the current codes. parseCellValues, getHeaderTitlesResId and getSecondTableRowColorArray then
 * turn the result into cells, titles and row colours. selectedIndexTypeId is the shared state that
 * every later step reads, so it must be updated before the data getter runs.
 */
package com.fennoto.common.market;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.fennoto.common.common.component.DataTable.Cell;
import com.fennoto.common.common.component.DataTable.CellStyle;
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

public class IndexList extends MarketDataTableUITemplate
{
	private static final String HK_INDEX_CODES[] =
	{ "EHSI", "EHSCEI", "EHSCCI" };

	private static final String US_INDEX_CODES[] =
	{ "NDJI", "NNASDAQ", "NSP500" };

	public static final String HK_FUTURES_CODES[] =
	{ "EHIFC", "EHMFC", "EHCFC", "EHEFC", "ECUFC" };

	private static final String CN_INDEX_CODES[] =
	{ "B1A0001", "B1A0002", "A399001", "A399300", "A399005", "A399002", "A399003", "A399006" };

	private static final String GLOBAL_INDEX_CODES[] =
	{ "EDJ", "ENDX", "ESP", "EFTSE", "EDAX", "ECAC", "ENIK", "ESEOUL", "ETWWI", "ESST", "EAAOI", "EBKS", "EMANILA", "EJKTC",
			"EKLC" };

	/**
	 * Request channel: queryDataModel only queries while its model field is null, and always
	 * resets it to null afterwards.
	 */
	private DataService dataService = DataService.getInstance(0);

	/**
	 * Codes sent by the next query and returned by getAllItemCodes; the tab handler swaps in one
	 * of the static arrays, with the Hong Kong indices as the default.
	 */
	private String indexCodes[] = HK_INDEX_CODES;

	private LinearLayout indexSortLinearLayout;

	/**
	 * Tab ids 0 to 4 select the HK index, HK futures, CN index, US index and global index lists,
	 * in that order, and also pick the column layout and provider tips.
	 */
	private int selectedIndexTypeId = 0;

	/**
	 * Reused by every query, so its codes, size and state are overwritten each time rather than a
	 * new object being built.
	 */
	private MultiStock multiStock;

	private final int MSG_UPDATE_PROVIDER_TIP = 0;

	public IndexList()
	{

	}

	@Override
	protected void onResume()
	{
		// Read before super.onResume() runs, so the rebuild decision uses the value the activity
		// had on return.
		boolean isNeedRefresh = this.isNeedRefreshUIOnResume();

		super.onResume();
		if (this.indexSortLinearLayout == null)
		{
			addMarketChoiceBar();
		}
		else if (isNeedRefresh)
		{
			// The bar was inserted at index 0, so removing index 0 drops the old bar before a
			// fresh one replaces it.
			this.getCenterLinearLayout().removeViewAt(0);
			addMarketChoiceBar();
		}
		// Waits 100 ms off the UI thread, then posts to uiHandler so that the provider tips are
		// set through the handler rather than from this background thread.
		new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					Thread.sleep(100);
				}
				catch (Exception ex)
				{
				}
				Message msg = new Message();
				msg.what = MSG_UPDATE_PROVIDER_TIP;
				uiHandler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Builds the tab bar for choosing the index market and inserts it at the top of the center layout.
	 */
	private void addMarketChoiceBar()
	{
		this.indexSortLinearLayout = new LinearLayout(this);

		indexSortLinearLayout.setBackgroundResource(GlobalUtil.getResourcesID(this.res, "markettableheaderbg", "drawable"));
		TableRow.LayoutParams lp = new TableRow.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		this.indexSortLinearLayout.setLayoutParams(lp);

		CharSequence[] indexSortItems = this.res.getStringArray(GlobalUtil.getResourcesID(res, "index_sort", "array"));

		TextView tv = new TextView(this);
		Paint paint = tv.getPaint();
		Paint.FontMetrics fm = paint.getFontMetrics();
		// Font height is descent minus top; for example, descent 5.2 and top -20.8 give 26, so
		// each tab gets 13 pixels of padding above and below.
		int fontHeight = (int) Math.ceil(fm.descent - fm.top);
		int padding = fontHeight >> 1;
		int len = indexSortItems.length;
		// The view id of each tab is its array index, so skipped tabs leave gaps in the ids but
		// never shift them, and ids keep matching the switch cases below.
		for (int i = 0; i < len; i++)
		{
			// Skip tabs of markets that are disabled in the current configuration
			if ((!GlobalUtil.ISSHOWUSSTOCKMARKET) && (i == len - 2))
				continue;
			else if (((!GlobalUtil.ISSHOWOTHERMARKET) && (i == len - 3))||GlobalUtil.isDelayedService && (i == len-4))
				continue;
			else
			{
				TextView indexSortTextView = new TextView(this);
				indexSortTextView.setId(i);
				indexSortTextView.setText(indexSortItems[i]);
				indexSortTextView.setGravity(Gravity.CENTER);
				indexSortTextView.setPadding(0, padding, 1, padding);
				// Weight 1 on every tab splits the bar width equally among the tabs that are
				// shown.
				indexSortTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT, 1));
				indexSortTextView.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						TextView textView = (TextView) v;
						final int id = textView.getId();
						// Clicking the tab that is already selected does nothing, so no request is
						// repeated.
						if (id != selectedIndexTypeId)
						{
							// The table is cleared first so rows from the previous market are not
							// shown under the new tab.
							getDataTable().setCellValues(null);
							getDataTable().initUI(false);

							View view = indexSortLinearLayout.findViewById(selectedIndexTypeId);
							if (view == null)
							{
								// If the previous tab cannot be found, the click stops here and
								// selectedIndexTypeId keeps its old value.
								Log.e(LOG_TAG, "no view has selected! selectedIndexTypeId=" + selectedIndexTypeId);
								return;
							}
							TextView lastSelectedView = (TextView) view;
							lastSelectedView.setPadding(0, padding, 1, padding);
							lastSelectedView.setBackgroundDrawable(null);
							lastSelectedView.setTextColor(Color.WHITE);

							textView.setPadding(0, padding, 1, padding);
							textView.setBackgroundResource(GlobalUtil.getResourcesID(res, "shape", "drawable"));
							textView.setTextColor(Color.BLACK);

							switch (id)
							{
							case 0:
								indexCodes = HK_INDEX_CODES;

								hideSpecialDelayTips();
								showProviderTips();
								break;
							case 1:
								indexCodes = HK_FUTURES_CODES;

								hideSpecialDelayTips();
								showProviderTips();
								break;
							case 2:
								indexCodes = CN_INDEX_CODES;

								hideSpecialDelayTips();
								hideProviderTips();
								break;
							case 3:
								indexCodes = US_INDEX_CODES;

								hideSpecialDelayTips();
								hideProviderTips();
								break;
							case 4:
								indexCodes = GLOBAL_INDEX_CODES;

								showSpecialDelayTips();
								hideProviderTips();
								break;
							default:
								break;
							}
							// Must be stored before the titles are read and the thread starts,
							// because getHeaderTitlesResId and parseCellValues branch on this id.
							selectedIndexTypeId = id;
							getDataTable().setHeaderTitles(res.getTextArray(getHeaderTitlesResId()));
							// Clears the row selection; getSelectedItem treats -1 as the first
							// row.
							getDataTable().setSelectedRow(-1);

							runDataGetterThread();
						}
					}
				});
				if (selectedIndexTypeId == i)
				{
					indexSortTextView.setBackgroundResource(GlobalUtil.getResourcesID(res, "shape", "drawable"));
					indexSortTextView.setTextColor(Color.BLACK);
				}
				else
				{
					indexSortTextView.setBackgroundDrawable(null);
					indexSortTextView.setTextColor(Color.WHITE);
				}
				
				// Checked for every tab added, so the delay tip is shown at build time when id 4
				// is selected.
				if(selectedIndexTypeId ==4)
				{
					showSpecialDelayTips();
				}
				this.indexSortLinearLayout.addView(indexSortTextView);
			}
		}

		this.getCenterLinearLayout().addView(indexSortLinearLayout, 0);
	}

	// Updates the provider tips on the UI thread
	private final Handler uiHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			case MSG_UPDATE_PROVIDER_TIP:
				initProviderTips();
				break;
			}
		}
	};

	/**
	 * Applies the same provider rule as the tab switch: tabs 0 and 1 show the HKG provider and
	 * tabs 2 to 4 hide it; any other id leaves the toolbar unchanged.
	 */
	private void initProviderTips()
	{
		switch (selectedIndexTypeId)
		{
		case 0:
			showProviderTips();
			break;
		case 1:
			showProviderTips();
			break;
		case 2:
			hideProviderTips();
			break;
		case 3:
			hideProviderTips();
			break;
		case 4:
			hideProviderTips();
			break;
		default:
			break;
		}

	}

	private void showProviderTips()
	{
		getTopToolBar().setProvider(true);
		getTopToolBar().setMarket("HKG");

	}

	private void hideProviderTips()
	{
		getTopToolBar().setProvider(false);
		getTopToolBar().setMarket("");
	}

	/**
	 * Shows the delay tip on the top toolbar unless the service is already a delayed one.
	 */
	private void showSpecialDelayTips()
	{
		if (!GlobalUtil.isDelayedService)
		{
			getTopToolBar().setDelay(true);
			// postInvalidate redraws the toolbar, so the delay flag appears on screen even when
			// this is called from outside the UI thread.
			getTopToolBar().postInvalidate();
		}
	}
	
	/*
	 * Hides the delay tip on the top toolbar unless the service is already a delayed one.
	 */
	private void hideSpecialDelayTips()
	{
		if (!GlobalUtil.isDelayedService)
		{
			getTopToolBar().setDelay(false);
			getTopToolBar().postInvalidate();
		}
	}
	
	/**
	 * Adds six buttons; the click listener tells them apart by comparing the string resource id
	 * each one was built with.
	 */
	@Override
	protected void addBottomButtons(ToolBar bottomToolBar)
	{
		bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(this.res, "bottom_rank", "string"),
				GlobalUtil.getResourcesID(this.res, "menu_paihangbang1", "drawable"), GlobalUtil.getResourcesID(this.res,
						"menu_paihangbang2", "drawable")));
		bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(this.res, "bottom_choice", "string"),
				GlobalUtil.getResourcesID(this.res, "menu_zixuan1", "drawable"), GlobalUtil.getResourcesID(this.res,
						"menu_zixuan2", "drawable")));
		bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(this.res, "bottom_price", "string"),
				GlobalUtil.getResourcesID(this.res, "menu_baojia1", "drawable"), GlobalUtil.getResourcesID(this.res,
						"menu_baojia2", "drawable")));
		bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(this.res, "bottom_refresh", "string"),
				GlobalUtil.getResourcesID(this.res, "menu_shuanxin1", "drawable"), GlobalUtil.getResourcesID(this.res,
						"menu_shuanxin2", "drawable")));
		bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(this.res, "bottom_more", "string"),
				GlobalUtil.getResourcesID(this.res, "menu_caidan1", "drawable"), GlobalUtil
						.getResourcesID(res, "menu_caidan2", "drawable")));
		bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(this.res, "bottom_back", "string"),
				GlobalUtil.getResourcesID(this.res, "menu_fanhui1", "drawable"), GlobalUtil.getResourcesID(this.res,
						"menu_fanhui2", "drawable")));

		bottomToolBar.setmOnTabClickListener(new ToolBarMember.OnTabClickListener()
		{
			@Override
			public void onTabClick(int stringResourceID)
			{
				if (stringResourceID == GlobalUtil.getResourcesID(res, "bottom_rank", "string"))
				{
					Intent intent = new Intent();
					intent.setClass(IndexList.this, RankList.class);
					// REORDER_TO_FRONT brings an existing instance of the target activity forward
					// instead of stacking a new one.
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);

				}
				else if (stringResourceID == GlobalUtil.getResourcesID(res, "bottom_choice", "string"))
				{
					Intent intent = new Intent();
					intent.setClass(IndexList.this, ChoiceList.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);

				}
				else if (stringResourceID == GlobalUtil.getResourcesID(res, "bottom_price", "string"))
				{
					forwardToPriceDetail(false);

				}
				else if (stringResourceID == GlobalUtil.getResourcesID(res, "bottom_refresh", "string"))
				{
					refresh();

				}
				else if (stringResourceID == GlobalUtil.getResourcesID(res, "bottom_back", "string"))
				{
					backToPrevActivity(false);

				}
				else if (stringResourceID == GlobalUtil.getResourcesID(res, "bottom_more", "string"))
				{
					// The isShowing check keeps a second tap on the menu button from showing the
					// dialog again.
					if (!menuDialog.isShowing())
					{
						menuDialog.show();
					}
				}
			}

		});
	}

	@Override
	protected Object queryDataModel()
	{
		// A non-null model means another request is in progress; the previous multiStock is
		// returned unchanged in that case.
		if (this.dataService.model == null)
		{
			if (indexCodes!=null && indexCodes.length>0)
			{
				if (multiStock == null)
				{
					multiStock = new MultiStock();
				}

				// Step one asks for the code list; step two asks for the quote data for it. Before
				// each step the state is reset to 0 and the model lock released, and
				// waittingForResponse blocks until the reply arrives or throws
				// QueryTimeoutException.
				multiStock.codes = indexCodes;
				multiStock.reqSize = indexCodes.length;
				multiStock.state = 0;
				GlobalUtil.modelLock = false;
				this.dataService.searchMultiStock(multiStock);
				try
				{
					Tools.waittingForResponse(multiStock);
					multiStock.state = 0;
					GlobalUtil.modelLock = false;
					this.dataService.searchMultiStockData(multiStock);
					Tools.waittingForResponse(multiStock);
				}
				catch (QueryTimeoutException e)
				{
					this.handleQueryTimeout(multiStock);
				}
				finally
				{
					// Runs on success and on timeout alike, freeing the model for the next query.
					this.dataService.model = null;
				}
			}else{
				// With no codes there is nothing to query, so null is returned and the table shows
				// no rows.
				multiStock = null;
			}
		}

		return multiStock;
	}

	@Override
	protected CharSequence[][] parseCellValues(Object dataModel)
	{
		CharSequence[][] cellValues = null;
		if (dataModel != null && dataModel instanceof MultiStock)
		{
			MultiStock multiStock = (MultiStock) dataModel;
			Map<Cell, CellStyle> cellStyleMap = new HashMap<Cell, CellStyle>();

			// Each row has room for eleven columns; for tab 3 only columns 0 to 8 are filled and
			// the rest stay null.
			cellValues = new CharSequence[multiStock.subList.size()][11];
			for (int i = 0; i < multiStock.subList.size(); i++)
			{
				MultiStockChildren child = multiStock.subList.get(i);
				// An empty name falls back to the display form of the code, so the first column is
				// never blank when a code is present.
				if ("".equals(child.name)){
					cellValues[i][0] = Tools.getStockCodeDisplayString(child.code);
				}else{
					cellValues[i][0] = child.name;
				}
				cellValues[i][1] = NumberUtil.decimalFormat(child.nominalPrice, child.accuracy);

				// Change percentage without the "%" sign
				cellValues[i][2] = BizCalculator.getUpDownExtentString(child.nominalPrice, child.prvClosePrice, 2).replace("%", "");
				cellValues[i][3] = BizCalculator.getUpDownString(child.nominalPrice, child.prvClosePrice, child.accuracy);

				// The US tab (3) has no volume or turnover columns, so prices start at column 4;
				// every other tab puts share and turnover in columns 4 and 5 and shifts prices to
				// 6 through 9.
				switch (selectedIndexTypeId)
				{
				case 3:
					cellValues[i][4] = NumberUtil.decimalFormat(child.prvClosePrice, child.accuracy);
					cellValues[i][5] = NumberUtil.decimalFormat(child.openPrice, child.accuracy);
					cellValues[i][6] = NumberUtil.decimalFormat(child.highPrice, child.accuracy);
					cellValues[i][7] = NumberUtil.decimalFormat(child.lowPrice, child.accuracy);
					cellValues[i][8] = Tools.getStockCodeDisplayString(child.code);
					break;
				default:
					cellValues[i][4] = NumberUtil.volumeFormat(child.share, GlobalUtil.language, true);
					cellValues[i][5] = NumberUtil.volumeFormat(child.turnover, GlobalUtil.language, true);
					cellValues[i][6] = NumberUtil.decimalFormat(child.prvClosePrice, child.accuracy);
					cellValues[i][7] = NumberUtil.decimalFormat(child.openPrice, child.accuracy);
					cellValues[i][8] = NumberUtil.decimalFormat(child.highPrice, child.accuracy);
					cellValues[i][9] = NumberUtil.decimalFormat(child.lowPrice, child.accuracy);
					cellValues[i][10] = Tools.getStockCodeDisplayString(child.code);
					break;
				}

				// Colour the change cell by the sign of the change
				int colIndex = 2;
				// The sign is read from the text of column 2: a value such as "-1.25" is coloured
				// as a fall, and "0.80" or "0.00" as a rise.
				boolean isPositive = (null == ("" + cellValues[i][2]) || ("" + cellValues[i][2]).startsWith("-")) ? false : true;
				cellStyleMap.put(new Cell(i, colIndex), new CellStyle(getCellBgByCurrectStyle(GlobalUtil.usage, isPositive, false),
						getCellBgByCurrectStyle(GlobalUtil.usage, isPositive, true), Color.WHITE, Color.WHITE));
			}
			// The style map is rebuilt on every parse, so colours from the previous market never
			// carry over.
			getDataTable().setCellStyleMap(cellStyleMap);
		}
		return cellValues;
	}

	@Override
	protected void initColsWidthArray(int[] colsWidthArray)
	{
		// The name column gets width w16 and every other column gets w9.
		for (int i = 0; i < colsWidthArray.length; i++)
		{
			if (i == 0)
			{
				colsWidthArray[i] = w16;
			}
			else
			{
				colsWidthArray[i] = w9;
			}
		}
	}

	@Override
	protected int getHeaderTitlesResId()
	{
		int resId = 0;
		switch (selectedIndexTypeId)
		{
		// Tab 3 uses its own title array to match the nine-column layout that parseCellValues
		// builds for it.
		case 3:
			resId = GlobalUtil.getResourcesID(this.res, "global_index_stock_titles", "array");
			break;
		default:
			resId = GlobalUtil.getResourcesID(this.res, "stock_titles", "array");
			break;
		}
		return resId;
	}

	@Override
	protected String getTopTitle()
	{
		return res.getString(GlobalUtil.getResourcesID(res, "index_label", "string"));
	}

	@Override
	protected void onClickTopRightBtn()
	{
		Intent intent = new Intent();
		intent.setClass(IndexList.this, InquiryActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
	}

	@Override
	protected int getTopRighBtnTextResId()
	{
		return GlobalUtil.getResourcesID(res, "inquiry_text", "string");
	}

	@Override
	protected int[] getSecondTableRowColorArray(Object dataModel)
	{
		int[] tableRowColors = super.getSecondTableRowColorArray(dataModel);

		// Colour index 0 is used for a rise, 1 for a fall and 2 for no change against the previous
		// close; a model that is not a MultiStock keeps the colours from the superclass.
		if (dataModel != null && dataModel instanceof MultiStock)
		{
			MultiStock multiStock = (MultiStock) dataModel;
			tableRowColors = new int[multiStock.subList.size()];

			for (int i = 0; i < tableRowColors.length; i++)
			{
				MultiStockChildren child = multiStock.subList.get(i);
				double up = BizCalculator.getUpDown(child.nominalPrice, child.prvClosePrice);
				if (up > 0)
				{
					tableRowColors[i] = GlobalUtil.getStockColor(res, GlobalUtil.usage, 0);
				}
				else if (up < 0)
				{
					tableRowColors[i] = GlobalUtil.getStockColor(res, GlobalUtil.usage, 1);
				}
				else
				{
					tableRowColors[i] = GlobalUtil.getStockColor(res, GlobalUtil.usage, 2);
				}
			}
		}

		return tableRowColors;
	}

	@Override
	protected String[] getSelectedItemStock()
	{
		String[] currentStock = null;

		// Returns null when nothing can be resolved, so callers get either a {code, name} pair or
		// null.
		MultiStockChildren selectedChild = getSelectedItem();
		if (selectedChild != null)
		{
			currentStock = new String[]
			{ selectedChild.code, selectedChild.name };
		}

		return currentStock;
	}

	@Override
	protected MultiStockChildren getSelectedItem()
	{
		MultiStockChildren children = null;
		try
		{
			int currentId = getDataTable().getSelectedRowId();
			// With no selection, the first row is used, so actions on the selected stock still
			// have a target.
			if (currentId == -1)
			{
				currentId = 0;
			}

			Object dataModel = getDataModel();
			if (dataModel != null && dataModel instanceof MultiStock)
			{
				MultiStock multiStock = (MultiStock) dataModel;
				children = multiStock.subList.get(currentId);
			}
		}
		catch (Exception e)
		{
			Log.e(LOG_TAG, "getSelectedItem():" + e);
			e.printStackTrace();
		}
		return children;
	}

	@Override
	protected String[] getAllItemCodes()
	{
		// Returns the live array of the current tab, so after a tab switch it changes even before
		// any new data arrives.
		return indexCodes;
	}

}
