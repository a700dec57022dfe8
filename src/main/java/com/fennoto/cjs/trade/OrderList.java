/*
 * Shows the trading account's order, trade and cash/stock movement records in one table screen,
 * switched by a three-level tab menu. A tab click sets the shared `type` field, clears the table
 * and calls refreshData, which starts the inherited data-getter thread. The inherited table flow
 * then uses queryDataModel, getHeaderTitles, initColsWidthArray and parseCellValues, and each of
 * these branches on `type`. Every query passes `refreshFlag`, which is cleared to 0 after each
 * query. History queries copy the chosen date pair into static beginDate/endDate, validate them,
 * and yield an error result instead of calling the service when the range is rejected. Push
 * messages are marshalled through a Handler and refresh only when they match the current view.
 */
package com.fennoto.cjs.trade;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennoto.cjs.trade.model.CashInfo;
import com.fennoto.cjs.trade.model.CashMain;
import com.fennoto.cjs.trade.model.MutiStructureModel;
import com.fennoto.cjs.trade.model.OrderInfo;
import com.fennoto.cjs.trade.model.OrderMain;
import com.fennoto.cjs.trade.model.StockInfo;
import com.fennoto.cjs.trade.model.StockMain;
import com.fennoto.cjs.trade.model.TradeInfo;
import com.fennoto.cjs.trade.model.TradeMain;
import com.fennoto.cjs.trade.rsaservice.RSADataServiceImpl;
import com.fennoto.cjs.trade.service.GlobalUtilTrade;
import com.fennoto.cjs.trade.service.TradeDataService;
import com.fennoto.cjs.trade.util.ConfigMappingUtil;
import com.fennoto.common.common.component.ProgressDynDialog;
import com.fennoto.common.common.component.ToolBar;
import com.fennoto.common.common.component.ToolBarMember;
import com.fennoto.common.common.util.NumberUtil;
import com.fennoto.common.common.util.Tools;
import com.fennoto.common.market.InquiryActivity;
import com.fennoto.common.market.service.GlobalUtil;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Fills the template's hooks (query, titles, column widths, cell text, row colour, row click) for
 * whichever record list `type` currently selects.
 */
public class OrderList extends DataTableTemplateActivity 
{
	/**
	 * Values for `type`; there is no 5. TYPE_REFERENCE_COST appears in no switch here, so every
	 * switch in this class treats it as unknown.
	 */
	public static final int TYPE_TODAY_ALL_ORDER 		= 1;
	public static final int TYPE_TODAY_FINISHED_ORDER 	= 2;
	public static final int TYPE_TODAY_UNFINISHED_ORDER = 3;
	public static final int TYPE_HISTORY_ORDER 			= 4;
	public static final int TYPE_TODAY_TRADE_ORDER 		= 6;
	public static final int TYPE_HISTORY_TRADE_ORDER 	= 7;
	public static final int TYPE_CURRENCY_ACCESS 		= 8;
	public static final int TYPE_STOCK_ACCESS 			= 9;
	public static final int TYPE_REFERENCE_COST 		= 10;

	/**
	 * Passed to every service call in queryDataModel and reset to 0 right after it. Only refresh()
	 * and onResume with TYPE_TODAY_ALL_ORDER set it back to 1, so tab switches and the query
	 * buttons send 0.
	 */
	public int refreshFlag = 1;

	/**
	 * Every override below branches on this value, so it must be set before refreshData runs. It
	 * defaults to the all-today-orders list.
	 */
	private int type = TYPE_TODAY_ALL_ORDER;

	/**
	 * Top tab bar: today orders, today trades, history messages.
	 */
	private LinearLayout firstLevelMenuLayout;
	private ToolBar firstLevelMenu;
	private ToolBarMember.OnTabClickListener firstLevelMenuTabClickListener;

	/**
	 * The two second-level bars share one container and are toggled with View.GONE, so only the
	 * one that matches the first-level tab is visible.
	 */
	private LinearLayout secondLevelMenuLayout;
	private ToolBar todayOrderSecondLevelMenu;
	private ToolBar historyMsgSecondLevelMenu;
	private ToolBarMember.OnTabClickListener secondLevelMenuTabClickListener;

	/**
	 * Holds the two date-range choosers. It is shown only for history orders and history trades.
	 */
	private LinearLayout ThirdLevelMenuLayout;

	/**
	 * Begin and end labels plus the query button for history orders. The Calendars hold the dates
	 * that setQueryDate copies into the static query range.
	 */
	private LinearLayout historyOrderDateChooserLayout;
	private TextView historyOrderBeginDateTV;
	private TextView historyOrderEndDateTV;
	private TextView historyOrderQueryTV;
	protected Calendar historyOrderBeginDate;
	protected Calendar historyOrderEndDate;

	/**
	 * Same layout as the order chooser, but with its own Calendars, so changing the trade range
	 * leaves the order range untouched.
	 */
	private LinearLayout historyTradeDateChooserLayout;
	private TextView historyTradeBeginDateTV;
	private TextView historyTradeEndDateTV;
	private TextView historyTradeQueryTV;
	protected Calendar historyTradeBeginDate;
	protected Calendar historyTradeEndDate;

	public Calendar getHistoryOrderBeginDate() {
		return historyOrderBeginDate;
	}

	/**
	 * Stores the new begin date and, once onCreate has built the label, re-renders it as the white
	 * "from" caption plus two non-breaking spaces and the yellow yyyy-MM-dd date. Before onCreate
	 * the null check skips the label update.
	 */
	public void setHistoryOrderBeginDate(Calendar historyOrderBeginDate) {
		this.historyOrderBeginDate = historyOrderBeginDate;
		if (historyOrderBeginDateTV != null) {
			String t = "<font color=\"#FFFFFF\">" + res.getString(GlobalUtil.getResourcesID(res, "trade_from_date", "string")) + "</font>" +
					"&nbsp;&nbsp;" +
					"<font color=\"yellow\">" + Tools.calendarToString(historyOrderBeginDate, "yyyy-MM-dd") + "</font>";
			historyOrderBeginDateTV.setText(Html.fromHtml(t));
		}
	}

	public Calendar getHistoryOrderEndDate() {
		return historyOrderEndDate;
	}

	/**
	 * Same as the begin setter, but uses the "to" caption and the end-date label.
	 */
	public void setHistoryOrderEndDate(Calendar historyOrderEndDate) {
		this.historyOrderEndDate = historyOrderEndDate;
		if (historyOrderEndDateTV != null) {
			String t = "<font color=\"#FFFFFF\">" + res.getString(GlobalUtil.getResourcesID(res, "trade_to_date", "string")) + "</font>" +
					"&nbsp;&nbsp;" +
					"<font color=\"yellow\">" + Tools.calendarToString(historyOrderEndDate, "yyyy-MM-dd") + "</font>";
			historyOrderEndDateTV.setText(Html.fromHtml(t));
		}
	}

	public Calendar getHistoryTradeBeginDate() {
		return historyTradeBeginDate;
	}

	/**
	 * Trade-history counterpart of setHistoryOrderBeginDate; it updates only the trade begin
	 * label.
	 */
	public void setHistoryTradeBeginDate(Calendar historyTradeBeginDate) {
		this.historyTradeBeginDate = historyTradeBeginDate;
		if (historyTradeBeginDateTV != null) {
			String t = "<font color=\"#FFFFFF\">" + res.getString(GlobalUtil.getResourcesID(res, "trade_from_date", "string")) + "</font>" +
					"&nbsp;&nbsp;" +
					"<font color=\"yellow\">" + Tools.calendarToString(historyTradeBeginDate, "yyyy-MM-dd") + "</font>";
			historyTradeBeginDateTV.setText(Html.fromHtml(t));
		}
	}

	public Calendar getHistoryTradeEndDate() {
		return historyTradeEndDate;
	}

	/**
	 * Trade-history counterpart of setHistoryOrderEndDate.
	 */
	public void setHistoryTradeEndDate(Calendar historyTradeEndDate) {
		this.historyTradeEndDate = historyTradeEndDate;
		if (historyTradeEndDateTV != null) {
			String t = "<font color=\"#FFFFFF\">" + res.getString(GlobalUtil.getResourcesID(res, "trade_to_date", "string")) + "</font>" +
					"&nbsp;&nbsp;" +
					"<font color=\"yellow\">" + Tools.calendarToString(historyTradeEndDate, "yyyy-MM-dd") + "</font>";
			historyTradeEndDateTV.setText(Html.fromHtml(t));
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Both history ranges start as seven days ago up to now. Separate Calendar instances keep
		// the order and trade ranges from sharing one object.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, -7);
		historyOrderBeginDate = c;
		historyOrderEndDate = Calendar.getInstance();

		c = Calendar.getInstance();
		c.add(Calendar.DATE, -7);
		historyTradeBeginDate = c;
		historyTradeEndDate = Calendar.getInstance();

		// Builds the first-level bar inside the `switchmenu` container. Tabs are identified by
		// string resource IDs, which the listener compares against.
		firstLevelMenuLayout = (LinearLayout)findViewById(GlobalUtil.getResourcesID(res, "switchmenu", "id"));
		firstLevelMenu = new ToolBar(this, 2 , null);
		firstLevelMenu.setBackgroundColor(Color.parseColor("#303030"));
		firstLevelMenu.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "trade_today_order", "string"),0,0));
		firstLevelMenu.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "trade_today_tradeorder", "string"),0,0));
		firstLevelMenu.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "trade_history_order_msg", "string"),0,0));
		firstLevelMenuLayout.addView(firstLevelMenu);

		// Clears the table first so stale rows from the previous type are not shown while the new
		// query runs.
		firstLevelMenuTabClickListener = new ToolBarMember.OnTabClickListener(){
			@Override
			public void onTabClick(int stringResourceID) {
				dataTable.setCellValues(null);
				dataTable.initUI(false);
				// The previous type is kept so that re-tapping a first-level tab keeps its current
				// sub-tab. Example: with TYPE_TODAY_FINISHED_ORDER active, tapping "today order"
				// keeps it; coming from TYPE_HISTORY_ORDER resets type to TYPE_TODAY_ALL_ORDER.
				int lastType = type;
				
				if(stringResourceID == GlobalUtil.getResourcesID(res, "trade_today_order", "string"))
				{
					if(historyMsgSecondLevelMenu != null)
						historyMsgSecondLevelMenu.setVisibility(View.GONE);
					if(todayOrderSecondLevelMenu != null)
						todayOrderSecondLevelMenu.setVisibility(View.VISIBLE);
					
					// 今日委托时，子list为全部委托，或者已成交的，或者未成交的。
					if (lastType != TYPE_TODAY_ALL_ORDER && lastType != TYPE_TODAY_FINISHED_ORDER && lastType != TYPE_TODAY_UNFINISHED_ORDER)
						type = TYPE_TODAY_ALL_ORDER;
					// Highlights the second-level tab that matches the resolved type, so the bar
					// agrees with what is queried.
					switch(type)
					{
						case TYPE_TODAY_ALL_ORDER:
							todayOrderSecondLevelMenu.setSelectResourceID(GlobalUtil.getResourcesID(res,"trade_all_orders","string"));
							break;
						case TYPE_TODAY_FINISHED_ORDER:
							todayOrderSecondLevelMenu.setSelectResourceID(GlobalUtil.getResourcesID(res,"trade_finished_orders","string"));
							break;
						case TYPE_TODAY_UNFINISHED_ORDER:
							todayOrderSecondLevelMenu.setSelectResourceID(GlobalUtil.getResourcesID(res,"trade_unfinished_orders","string"));
							break;
						default:
							break;
					}					
					// The today-order view never uses the date chooser row, so it is always hidden
					// here.
					secondLevelMenuLayout.setVisibility(View.VISIBLE);
					ThirdLevelMenuLayout.setVisibility(View.GONE);					
				}
				else if (stringResourceID == GlobalUtil.getResourcesID(res, "trade_history_order_msg", "string"))
				{
					if(historyMsgSecondLevelMenu != null)
						historyMsgSecondLevelMenu.setVisibility(View.VISIBLE);
					if(todayOrderSecondLevelMenu != null)
						todayOrderSecondLevelMenu.setVisibility(View.GONE);
					
					// 历史消息时，子list为历史委托，或者历史成交，或者资金存取，或者股票存取。
					if (lastType != TYPE_HISTORY_ORDER && lastType != TYPE_HISTORY_TRADE_ORDER && lastType != TYPE_CURRENCY_ACCESS && lastType != TYPE_STOCK_ACCESS)
						type = TYPE_HISTORY_ORDER;
					// Each history sub-type decides whether the chooser row is shown and which of
					// the two date choosers is visible. Cash and stock movements have no date
					// range, so the row is hidden for them.
					switch(type)
					{
						case TYPE_HISTORY_ORDER:
							historyMsgSecondLevelMenu.setSelectResourceID(GlobalUtil.getResourcesID(res, "trade_history_order", "string"));
							historyOrderDateChooserLayout.setVisibility(View.VISIBLE);
							historyTradeDateChooserLayout.setVisibility(View.GONE);
							ThirdLevelMenuLayout.setVisibility(View.VISIBLE);
							break;
						case TYPE_HISTORY_TRADE_ORDER:
							historyMsgSecondLevelMenu.setSelectResourceID(GlobalUtil.getResourcesID(res, "trade_history_tradeorder", "string"));
							historyTradeDateChooserLayout.setVisibility(View.VISIBLE);
							historyOrderDateChooserLayout.setVisibility(View.GONE);
							ThirdLevelMenuLayout.setVisibility(View.VISIBLE);
							break;
						case TYPE_CURRENCY_ACCESS:
							historyMsgSecondLevelMenu.setSelectResourceID(GlobalUtil.getResourcesID(res, "trade_currency_access", "string"));
							ThirdLevelMenuLayout.setVisibility(View.GONE);
							break;
						case TYPE_STOCK_ACCESS:
							historyMsgSecondLevelMenu.setSelectResourceID(GlobalUtil.getResourcesID(res, "trade_stock_access", "string"));
							ThirdLevelMenuLayout.setVisibility(View.GONE);
							break;
						default:
							break;
					}
					secondLevelMenuLayout.setVisibility(View.VISIBLE);
				}
				else if (stringResourceID == GlobalUtil.getResourcesID(res, "trade_today_tradeorder", "string")){
					type = TYPE_TODAY_TRADE_ORDER;
					secondLevelMenuLayout.setVisibility(View.GONE);
					ThirdLevelMenuLayout.setVisibility(View.GONE);
				}

				// Re-applies the top-right button text after each first-level switch.
				topToolBar.setButtonText(getTopRightBtnTextResId());
				
				// The query runs with the type resolved above and the current refreshFlag, which
				// is 0 after any earlier query.
				refreshData();
			}
		};

		firstLevelMenu.setmOnTabClickListener(firstLevelMenuTabClickListener);

		// The today-order sub-bar is added to `switchmenu2` first and is the one visible at start.
		secondLevelMenuLayout = (LinearLayout)findViewById(GlobalUtil.getResourcesID(res, "switchmenu2", "id"));
		todayOrderSecondLevelMenu = new ToolBar(this, 2 , null);
		todayOrderSecondLevelMenu.setBackgroundColor(Color.parseColor("#303030"));
		todayOrderSecondLevelMenu.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "trade_all_orders", "string"),0,0));
		todayOrderSecondLevelMenu.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "trade_finished_orders", "string"),0,0));
		todayOrderSecondLevelMenu.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "trade_unfinished_orders", "string"),0,0));			
		// Maps each sub-tab to a today-order type. An unmatched ID leaves `type` unchanged but
		// still triggers a refresh.
		secondLevelMenuTabClickListener = new ToolBarMember.OnTabClickListener(){

			@Override
			public void onTabClick(int stringResourceID) {
				dataTable.setCellValues(null);
				dataTable.initUI(false);

				if(stringResourceID == GlobalUtil.getResourcesID(res, "trade_all_orders", "string"))
					type = TYPE_TODAY_ALL_ORDER;
				else if(stringResourceID == GlobalUtil.getResourcesID(res, "trade_finished_orders", "string"))
					type = TYPE_TODAY_FINISHED_ORDER;
				else if(stringResourceID == GlobalUtil.getResourcesID(res, "trade_unfinished_orders", "string"))
					type = TYPE_TODAY_UNFINISHED_ORDER;

				refreshData();
			}
		};
		
		todayOrderSecondLevelMenu.setmOnTabClickListener(secondLevelMenuTabClickListener);
		secondLevelMenuLayout.addView(todayOrderSecondLevelMenu);
		
		historyMsgSecondLevelMenu =  new ToolBar(this, 2 , null);
		historyMsgSecondLevelMenu.setBackgroundColor(Color.parseColor("#303030"));
		historyMsgSecondLevelMenu.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "trade_history_order", "string"),0,0));
		historyMsgSecondLevelMenu.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "trade_history_tradeorder", "string"),0,0));
		historyMsgSecondLevelMenu.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "trade_currency_access", "string"),0,0));
		historyMsgSecondLevelMenu.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "trade_stock_access", "string"),0,0));
		// Reassigns the field. The today sub-bar keeps the listener already registered on it, and
		// from here on the field refers to the history listener.
		secondLevelMenuTabClickListener = new ToolBarMember.OnTabClickListener(){

			@Override
			public void onTabClick(int stringResourceID) {
				dataTable.setCellValues(null);
				dataTable.initUI(false);

				// Picking history orders or history trades shows the chooser row and exactly one
				// of the two date choosers.
				if(stringResourceID == GlobalUtil.getResourcesID(res, "trade_history_order", "string"))
				{
					type = TYPE_HISTORY_ORDER;
					ThirdLevelMenuLayout.setVisibility(View.VISIBLE);
					historyOrderDateChooserLayout.setVisibility(View.VISIBLE);
					historyTradeDateChooserLayout.setVisibility(View.GONE);
				}
				else if(stringResourceID == GlobalUtil.getResourcesID(res, "trade_history_tradeorder", "string"))
				{
					type = TYPE_HISTORY_TRADE_ORDER;
					ThirdLevelMenuLayout.setVisibility(View.VISIBLE);
					historyTradeDateChooserLayout.setVisibility(View.VISIBLE);
					historyOrderDateChooserLayout.setVisibility(View.GONE);
				}
				else if(stringResourceID == GlobalUtil.getResourcesID(res, "trade_currency_access", "string"))
				{
					type = TYPE_CURRENCY_ACCESS;
					ThirdLevelMenuLayout.setVisibility(View.GONE);
				}
				else if(stringResourceID == GlobalUtil.getResourcesID(res, "trade_stock_access", "string"))
				{
					type = TYPE_STOCK_ACCESS;
					ThirdLevelMenuLayout.setVisibility(View.GONE);
				}

				refreshData();
			}
		};
		
		historyMsgSecondLevelMenu.setmOnTabClickListener(secondLevelMenuTabClickListener);
		secondLevelMenuLayout.addView(historyMsgSecondLevelMenu);
		// Starts hidden, since the initial view is today orders.
		historyMsgSecondLevelMenu.setVisibility(View.GONE);

		// `switchmenu3` holds both date choosers stacked. Visibility decides which one is seen.
		ThirdLevelMenuLayout = (LinearLayout)findViewById(GlobalUtil.getResourcesID(res, "switchmenu3", "id"));
		ThirdLevelMenuLayout.setBackgroundColor(Color.parseColor("#303030"));
		historyOrderDateChooserLayout = new LinearLayout(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		historyOrderDateChooserLayout.setLayoutParams(lp);
		historyOrderBeginDateTV = new TextView(this);
		String t = "<font color=\"#FFFFFF\">" + res.getString(GlobalUtil.getResourcesID(res, "trade_from_date", "string")) + "</font>" +
				"&nbsp;&nbsp;" +
				"<font color=\"yellow\">" + Tools.calendarToString(historyOrderBeginDate, "yyyy-MM-dd") + "</font>";
		historyOrderBeginDateTV.setText(Html.fromHtml(t));
		// Opens the single-date dialog seeded with the current begin date. The dialog type
		// constant tells it which of the four dates is being edited.
		historyOrderBeginDateTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				SingleDateDialog dlg = new SingleDateDialog(OrderList.this, SingleDateDialog.TYPE_HISTORY_ORDER_BEGIN_DATE, historyOrderBeginDate);
				dlg.show();
			}
		});
		historyOrderEndDateTV = new TextView(this);
		t = "<font color=\"#FFFFFF\">" + res.getString(GlobalUtil.getResourcesID(res, "trade_to_date", "string")) + "</font>" +
				"&nbsp;&nbsp;" +
				"<font color=\"yellow\">" + Tools.calendarToString(historyOrderEndDate, "yyyy-MM-dd") + "</font>";
		historyOrderEndDateTV.setText(Html.fromHtml(t));
		historyOrderEndDateTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				SingleDateDialog dlg = new SingleDateDialog(OrderList.this, SingleDateDialog.TYPE_HISTORY_ORDER_END_DATE, historyOrderEndDate);
				dlg.show();
			}
		});

		// Runs a query with the currently shown dates without setting refreshFlag to 1.
		historyOrderQueryTV = new TextView(this);
		historyOrderQueryTV.setPadding(5, 0, 5, 2);
		historyOrderQueryTV.setBackgroundResource(GlobalUtil.getResourcesID(res, "trade_orderlist_btn_bg", "drawable"));
		historyOrderQueryTV.setText("  "+ res.getString(GlobalUtil.getResourcesID(res, "bottom_menu_query", "string")) + "  ");
		historyOrderQueryTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				refreshData();
			}
		});

		// Three-space labels act as horizontal gaps between the two dates and the query button.
		TextView tv1 = new TextView(this);
		tv1.setText("   ");
		TextView tv2 = new TextView(this);
		tv2.setText("   ");
		historyOrderDateChooserLayout.addView(historyOrderBeginDateTV);
		historyOrderDateChooserLayout.addView(tv1);
		historyOrderDateChooserLayout.addView(historyOrderEndDateTV);
		historyOrderDateChooserLayout.addView(tv2);
		historyOrderDateChooserLayout.addView(historyOrderQueryTV);
		ThirdLevelMenuLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		ThirdLevelMenuLayout.addView(historyOrderDateChooserLayout);

		// Built exactly like the order chooser, but bound to the trade Calendars and the trade
		// dialog types.
		historyTradeDateChooserLayout = new LinearLayout(this);
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		historyTradeDateChooserLayout.setLayoutParams(lp1);
		historyTradeBeginDateTV = new TextView(this);
		t = "<font color=\"#FFFFFF\">" + res.getString(GlobalUtil.getResourcesID(res, "trade_from_date", "string")) + "</font>" +
				"&nbsp;&nbsp;" +
				"<font color=\"yellow\">" + Tools.calendarToString(historyTradeBeginDate, "yyyy-MM-dd") + "</font>";
		historyTradeBeginDateTV.setText(Html.fromHtml(t));
		historyTradeBeginDateTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				SingleDateDialog dlg = new SingleDateDialog(OrderList.this, SingleDateDialog.TYPE_HISTORY_TRADE_BEGIN_DATE, historyTradeBeginDate);
				dlg.show();
			}
		});
		historyTradeEndDateTV = new TextView(this);
		t = "<font color=\"#FFFFFF\">" + res.getString(GlobalUtil.getResourcesID(res, "trade_to_date", "string")) + "</font>" +
				"&nbsp;&nbsp;" +
				"<font color=\"yellow\">" + Tools.calendarToString(historyTradeEndDate, "yyyy-MM-dd") + "</font>";
		historyTradeEndDateTV.setText(Html.fromHtml(t));
		historyTradeEndDateTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				SingleDateDialog dlg = new SingleDateDialog(OrderList.this, SingleDateDialog.TYPE_HISTORY_TRADE_END_DATE, historyTradeEndDate);
				dlg.show();
			}
		});

		historyTradeQueryTV = new TextView(this);
		historyTradeQueryTV.setPadding(5, 0, 5, 2);
		historyTradeQueryTV.setBackgroundResource(GlobalUtil.getResourcesID(res, "trade_orderlist_btn_bg", "drawable"));
		historyTradeQueryTV.setText("  "+ res.getString(GlobalUtil.getResourcesID(res, "bottom_menu_query", "string")) + "  ");
		historyTradeQueryTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				refreshData();
			}
		});

		TextView tv3 = new TextView(this);
		tv3.setText("   ");
		TextView tv4 = new TextView(this);
		tv4.setText("   ");
		historyTradeDateChooserLayout.addView(historyTradeBeginDateTV);
		historyTradeDateChooserLayout.addView(tv3);
		historyTradeDateChooserLayout.addView(historyTradeEndDateTV);
		historyTradeDateChooserLayout.addView(tv4);
		historyTradeDateChooserLayout.addView(historyTradeQueryTV);
		ThirdLevelMenuLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		ThirdLevelMenuLayout.addView(historyTradeDateChooserLayout);

		// Hidden until a history order or history trade tab is chosen.
		ThirdLevelMenuLayout.setVisibility(View.GONE);
	}

	@Override
	public void onResume() {
		// An Intent extra "type" overrides the current type on every resume. A missing key reads
		// as 0, which matches no case. Only TYPE_TODAY_ALL_ORDER also forces a refresh flag of 1
		// and resets the menus. Other values change `type` without touching the menus.
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			type = bundle.getInt("type");
			switch(type){
				case TYPE_TODAY_ALL_ORDER:
					refreshFlag = 1;

					secondLevelMenuLayout.setVisibility(View.VISIBLE);
					todayOrderSecondLevelMenu.setVisibility(View.VISIBLE);
					historyMsgSecondLevelMenu.setVisibility(View.GONE);
					ThirdLevelMenuLayout.setVisibility(View.GONE);
					firstLevelMenu.setSelectResourceID(GlobalUtil.getResourcesID(res, "trade_today_order", "string"));
					todayOrderSecondLevelMenu.setSelectResourceID(GlobalUtil.getResourcesID(res, "trade_all_orders", "string"));
					break;
				default:
					break;
			}
		}
		// The super call comes last so that the base class resumes with the type and menus already
		// set.
		super.onResume();
	}

	/**
	 * 判断时间范围是否有效
	 */
	private String initDateInterval()
	{
		// Validates the static query range and returns "1", "-8888" or "-9999". If both "begin"
		// and "end" extras are present in the launching Intent, they replace the range that
		// setQueryDate just stored.
		Bundle bundle = getIntent().getExtras();
		Calendar tmpBeginDate = null;
		Calendar tmpEndDate = null;
		
		if(bundle != null){
			tmpBeginDate = (Calendar)bundle.getSerializable("begin");
			tmpEndDate = (Calendar)bundle.getSerializable("end");
		}
		
		if(tmpBeginDate != null && tmpEndDate != null)
		{
			beginDate = tmpBeginDate;
			endDate = tmpEndDate;
		}
		
		// If either bound is still null, it falls back to the last seven days.
		if(beginDate == null || endDate == null)
		{
			endDate = Calendar.getInstance();
			beginDate = Calendar.getInstance();
			beginDate.add(Calendar.DATE, -7);
		}
		
		boolean bIsMarketOpening = true;
		// 31 days in milliseconds is 2,678,400,000. The L suffix makes the last multiplication
		// long.
		final long intervalMS = 31 * 24 * 3600 * 1000L;
		
		Calendar now = Calendar.getInstance();
		int day = now.get(Calendar.DAY_OF_WEEK); 	// 1 = 周日
		int hour = now.get(Calendar.HOUR_OF_DAY); 	// 小时数[0-23]
		int min = now.get(Calendar.MINUTE); 		// 分钟数

		// Sunday (1) and Saturday (7) are closed. Monday to Friday counts as open from 09:00 to
		// 16:04. For example, 16:04 is open, while 16:05 and 08:59 are closed.
		if (day == 1 || day == 7) {
			bIsMarketOpening = false; 	// 周日，周六不开市
		}
		else if (hour >= 9 && hour <= 16) {
			if (hour == 16 && min >= 5)  
				bIsMarketOpening = false; 	// 16:05收盘
		}
		else {
			bIsMarketOpening = false;
		}

		// 判断时间范围是否合理
		String result = "1";
		// Any time component counts. A begin equal to the end is rejected, and an end later than
		// this moment is rejected too.
		if (beginDate.compareTo(endDate) >= 0 || endDate.compareTo(Calendar.getInstance()) > 0) {
			result = "-8888"; 		// 开始时间不早于结束时间; 结束时间比今天时间大
		}
		else {
			// For example, during open hours a 32-day span gives "-9999", while a 20-day span, or
			// any span while closed, passes with "1".
			if (bIsMarketOpening)  { 	// 开市中，时间范围最多为1个月；开市外，查询范围不加限制
				long span = endDate.getTimeInMillis() - beginDate.getTimeInMillis();
				if (span > intervalMS)
					result = "-9999"; 
			}
		}
		
		return result;
	}
	
	@Override
	protected MutiStructureModel queryDataModel(TradeDataService dataService) 
	{
		// Fetches the data for the current type. Unknown types leave the result null.
		MutiStructureModel result = null;
		switch(type)
		{
			case OrderList.TYPE_TODAY_ALL_ORDER:
				result = dataService.getOrderList(GlobalUtilTrade.trac, refreshFlag);
				break;
			case OrderList.TYPE_TODAY_FINISHED_ORDER:
				// Finished and unfinished are both derived from the full today order list. They
				// split it client-side on six status codes, so their union is the full list.
				OrderMain orderMain = dataService.getOrderList(GlobalUtilTrade.trac, refreshFlag);
				// Filtering happens only on a successful result ("1"). Failed results pass through
				// unchanged, so parseCellValues still sees the error.
				if(orderMain != null && "1".equals(orderMain.result))
				{
					ArrayList<OrderInfo> orderl = new ArrayList<OrderInfo>();
					int size = orderMain.orderList.size();
					for(int i = 0 ;i<size;i++)
					{
						OrderInfo oi = orderMain.orderList.get(i);
						String status = oi.orderStatus;
						if ("3".equals(status) || "4".equals(status) || 
								"7".equals(status) || "10".equals(status) || 
								"11".equals(status) || "12".equals(status)) {
							orderl.add(oi);
						}
					}
					orderMain.orderList = orderl;
				}
				result = orderMain;
				break;
			case OrderList.TYPE_TODAY_UNFINISHED_ORDER:
				// Keeps every order whose status is not one of the six codes that the finished
				// filter accepts.
				OrderMain orderMain1 = dataService.getOrderList(GlobalUtilTrade.trac, refreshFlag);
				if(orderMain1 != null && "1".equals(orderMain1.result))
				{
					ArrayList<OrderInfo> orderl1 = new ArrayList<OrderInfo>();
					int size = orderMain1.orderList.size();
					for(int i = 0 ;i<size;i++)
					{
						OrderInfo oi = orderMain1.orderList.get(i);
						String status = oi.orderStatus;
						if (!("3".equals(status) || "4".equals(status) || 
								"7".equals(status) || "10".equals(status) || 
								"11".equals(status) || "12".equals(status))
						) {
							orderl1.add(oi);
						}						
					}
					orderMain1.orderList = orderl1;
				}
				result = orderMain1;
				break;
			case OrderList.TYPE_HISTORY_ORDER:
				// Copies the order range into the static fields that initDateInterval reads and
				// may overwrite.
				this.setQueryDate(historyOrderBeginDate, historyOrderEndDate);
				
				String errorCode = initDateInterval();
				if ("1".equals(errorCode)) 
				{
					// The service receives dates as day, month and four-digit year concatenated
					// with no separators.
					String format = "ddMMyyyy";
					String startDate = Tools.calendarToString(beginDate, format);
					String strEndDate = Tools.calendarToString(endDate, format);
					result = dataService.getOrderHistory(GlobalUtilTrade.trac, startDate, strEndDate, refreshFlag);
				}
				else 
				{
					// A rejected range is returned as an empty OrderMain whose result is the error
					// code. parseCellValues then returns null for it.
					result = new OrderMain();
					result.result = errorCode;
				}				
				
				break;
			case OrderList.TYPE_TODAY_TRADE_ORDER:
				// Unlike the other calls, this passes the login ID rather than `trac`.
				result = dataService.getTradeList(GlobalUtilTrade.tradeLoginId, refreshFlag);
				break;
			case OrderList.TYPE_HISTORY_TRADE_ORDER:
				// Trade history uses the same validation path, but with the trade Calendars and a
				// TradeMain error result.
				this.setQueryDate(historyTradeBeginDate, historyTradeEndDate);
				
				errorCode = initDateInterval();
				if ("1".equals(errorCode)) 
				{
					String format = "ddMMyyyy";
					String startDate = Tools.calendarToString(beginDate, format);
					String strEndDate = Tools.calendarToString(endDate, format);
					result = dataService.getTradeHistory(GlobalUtilTrade.trac, startDate, strEndDate, refreshFlag);
				}
				else 
				{
					result = new TradeMain();
					result.result = errorCode;
				}
				
				break;
			case OrderList.TYPE_CURRENCY_ACCESS:
				result = dataService.getCashList(GlobalUtilTrade.trac, refreshFlag);
				break;
			case OrderList.TYPE_STOCK_ACCESS:
				result = dataService.getStockRecordList(GlobalUtilTrade.trac, refreshFlag);
				break;
		}
		// Cleared after every query, whatever the type, so later calls pass 0 unless refresh()
		// sets it back to 1.
		refreshFlag = 0;
		return result;
	}

	@Override
	protected CharSequence[] getHeaderTitles() {
		// Today trades share the order title array. The length of the returned array sets the
		// column count used by parseCellValues, and null for unknown types would make that lookup
		// throw.
		CharSequence[] titleArray ; 
		switch(type){
		case TYPE_TODAY_ALL_ORDER:
		case TYPE_TODAY_FINISHED_ORDER:
		case TYPE_TODAY_UNFINISHED_ORDER:
		case TYPE_HISTORY_ORDER:
		case TYPE_TODAY_TRADE_ORDER:
				titleArray = res.getTextArray(GlobalUtil.getResourcesID(res, "trade_orderlist_titles", "array"));
				break;
		case TYPE_HISTORY_TRADE_ORDER:
				titleArray = res.getTextArray(GlobalUtil.getResourcesID(res, "trade_history_trade_titles", "array"));
				break;
		case TYPE_CURRENCY_ACCESS:
				titleArray = res.getTextArray(GlobalUtil.getResourcesID(res, "trade_cashlist_titles", "array"));
				break;
		case TYPE_STOCK_ACCESS:
				titleArray = res.getTextArray(GlobalUtil.getResourcesID(res, "trade_stockrecords_titles", "array"));
				break;
		default:
				titleArray = null;
		}
		return titleArray;
	}
	
	@Override
	protected int getSecondTableRowColor(Object childObj) {
		
		// For OrderInfo and TradeInfo rows, the side code picks the colour: "1" gives stock-colour
		// index 0, "2" gives index 1, and any other code gives index 2. Other row types keep the
		// base colour.
		int color = super.getSecondTableRowColor(childObj);
		
		if(childObj != null && childObj instanceof OrderInfo)
		{
			OrderInfo model = (OrderInfo)childObj;
			
			if("1".equals(model.orderSide)){		//买单
				color = GlobalUtil.getStockColor(res, GlobalUtil.usage, 0);
			}else if("2".equals(model.orderSide)){	//卖单
				color = GlobalUtil.getStockColor(res, GlobalUtil.usage, 1);
			}else{
				color = GlobalUtil.getStockColor(res, GlobalUtil.usage, 2);
			}
		}
		else if(childObj != null && childObj instanceof TradeInfo)
		{
			TradeInfo model = (TradeInfo)childObj;
			if("1".equals(model.orderSide)){		//买单
				color = GlobalUtil.getStockColor(res, GlobalUtil.usage, 0);
			}else if("2".equals(model.orderSide)){	//卖单
				color = GlobalUtil.getStockColor(res, GlobalUtil.usage, 1);
			}else{
				color = GlobalUtil.getStockColor(res, GlobalUtil.usage, 2);
			}
		}
		
		return color;
	}

	@Override
	protected void initColsWidthArray(int[] colsWidthArray) {
		// Widths come from the inherited w* fields. For order-style tables, column 0 is w16,
		// column 10 (order ID) is w24, and column 14 (message) is w20. Column 9 (time) is w20 only
		// for history orders, because there it also holds the date. All other columns are w9.
		switch(type)
		{
			case TYPE_TODAY_ALL_ORDER:
			case TYPE_TODAY_FINISHED_ORDER:
			case TYPE_TODAY_UNFINISHED_ORDER:
			case TYPE_HISTORY_ORDER:
			case TYPE_TODAY_TRADE_ORDER:
				for(int i=0;i<colsWidthArray.length;i++)
				{
					if(i == 0)
						colsWidthArray[i] = w16;
					else if(i == 14)
						colsWidthArray[i] = w20;
					else if(i == 10)
						colsWidthArray[i] = w24;
					else if(i == 9){
						if(type == TYPE_HISTORY_ORDER)
							colsWidthArray[i] = w20;
						else
							colsWidthArray[i] = w9;
					}
					else
						colsWidthArray[i] = w9;
				}
				break;
			// History trades put the stock in column 0 (w16), date-time in column 4 (w20) and
			// order ID in column 5 (w24).
			case TYPE_HISTORY_TRADE_ORDER:
				for(int i=0;i<colsWidthArray.length;i++)
				{
					if(i == 0)
						colsWidthArray[i] = w16;
					else if(i == 5)
						colsWidthArray[i] = w24;
					else if(i == 4)
						colsWidthArray[i] = w20;
					else
						colsWidthArray[i] = w9;	
				}
				break;
			case TYPE_CURRENCY_ACCESS:
				for(int i=0;i<colsWidthArray.length;i++)
				{
					if(i == 3)
						colsWidthArray[i] = w16;
					else
						colsWidthArray[i] = w10;
				}
				break;
			case TYPE_STOCK_ACCESS:
				for(int i=0;i<colsWidthArray.length;i++)
				{
					if(i == 0)
						colsWidthArray[i] = w16;
					else
						colsWidthArray[i] = w10;
				}
				break;
		}
	}

	@Override
	protected void onRowClicked(int rowId) {
		// Today order rows open the multi-detail screen. Every other type opens the single detail
		// screen, which also receives `type`. Both get the whole model and the selected index, and
		// REORDER_TO_FRONT reuses an existing instance.
		switch(type)
		{
			case TYPE_TODAY_ALL_ORDER:
			case TYPE_TODAY_FINISHED_ORDER:
			case TYPE_TODAY_UNFINISHED_ORDER:
			{
				Intent intent =new Intent();  
	            intent.setClass(this, OrderMultiDetailActivity.class);  
	            Bundle bundle = new Bundle();  
	            
	            bundle.putSerializable("model", getDataModel());
	            bundle.putInt("index", this.getSelectedRowId());
	            intent.putExtras(bundle);
	            
	            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	            startActivity(intent);  
	            break;
			}
	        default:
	        {
		        Intent intent =new Intent();  
		        intent.setClass(this, OrderDetailActivity.class);  
		        Bundle bundle = new Bundle();  
		        
		        bundle.putSerializable("model", getDataModel());
		        bundle.putInt("index", this.getSelectedRowId());
		        bundle.putInt("type", this.type);
		        intent.putExtras(bundle);
		        
		        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		        startActivity(intent); 
		        break;
	        }
		}
	}

	@Override
	protected CharSequence[][] parseCellValues(MutiStructureModel model) 
	{
		CharSequence[][] cellValues;

		// Yields null for a null model, a non-"1" result or an empty child list. That covers every
		// error result built in queryDataModel.
		if (model != null && "1".equals(model.result)) {
			int dataCount = model.getChildList().size();
			if(dataCount == 0)
			{
				cellValues = null;
			}
			else {
				// Rows are sized by the child list and columns by the title array. The order
				// layout writes indices up to 14, so its title array needs at least 15 entries.
				cellValues = new CharSequence[dataCount][this.getHeaderTitles().length];
				// Passed as the decimal count for prices.
				int digit = 3;
				if(model != null && model instanceof OrderMain)
				{
					OrderMain orderMain = (OrderMain)model;
					OrderInfo orderinfo = null;
					// 利用rsa服务，查找相应的股票名称
					String[] stockCodes = new String[dataCount];
					// Builds one market-prefixed code per row. getStockNames is then expected to
					// return names in the same order, because row i reads stockNames[i].
					int i = 0;
					for (i = 0; i < dataCount; i++) {
						stockCodes[i] = getPreCode(orderMain.orderList.get(i).marketCode) + orderMain.orderList.get(i).stockCode;// 获取对应的行情的股票
					}
					RSADataServiceImpl rSADataServiceImpl = (RSADataServiceImpl) TradeDataService.getInstance(0);
					String[] stockNames = rSADataServiceImpl.getStockNames(stockCodes);
					
					switch(type)
					{
					case TYPE_TODAY_ALL_ORDER:
					case TYPE_TODAY_FINISHED_ORDER:
					case TYPE_TODAY_UNFINISHED_ORDER:
					case TYPE_HISTORY_ORDER:
					case TYPE_TODAY_TRADE_ORDER:
						
						for(i = 0; i < dataCount; i++ )
						{
							orderinfo = orderMain.orderList.get(i);
							orderinfo.stockName = stockNames[i];
							
							// Falls back to the raw stock code when the looked-up name is empty.
							// The name is also written back into the model that later goes to the
							// detail screen.
							cellValues[i][0] = orderinfo != null && !orderinfo.stockName.equals("")?orderinfo.stockName:orderinfo.stockCode;
							cellValues[i][1] = NumberUtil.decimalFormat(NumberUtil.getDouble(orderinfo.orderPrice,0D),digit);//格式化委托价
							cellValues[i][2] = NumberUtil.volumeFormat(orderinfo.orderQuantity,GlobalUtil.language,true);
							cellValues[i][3] = ConfigMappingUtil.getOrderStatusNameByCode(res,orderinfo.orderStatus,orderinfo.orderStatus);
							cellValues[i][5] = ConfigMappingUtil.getOrderSideNameByCode(res,orderinfo.orderSide,orderinfo.orderSide);
							cellValues[i][6] = NumberUtil.decimalFormat(NumberUtil.getDouble(orderinfo.averagePrice,0D),digit);
							cellValues[i][4] = NumberUtil.volumeFormat(orderinfo.filledQuantity,GlobalUtil.language,true);
							cellValues[i][8] = NumberUtil.volumeFormat(orderinfo.osQuantity,GlobalUtil.language,true);
							cellValues[i][7] = ConfigMappingUtil.getOfferTypeNameByCode(res,orderinfo.priceType,orderinfo.priceType);
							// History orders span several days, so column 9 gets the date plus the
							// time. Today-based types show the time only.
							if(type == TYPE_HISTORY_ORDER)
								cellValues[i][9] = GlobalUtilTrade.formatYYYYMMDDDate(orderinfo.date) + " " + GlobalUtilTrade.formatHHMMSSTime(orderinfo.time);
							else
								cellValues[i][9] = GlobalUtilTrade.formatHHMMSSTime(orderinfo.time);
							cellValues[i][10]= orderinfo.orderId;
							cellValues[i][11]= GlobalUtilTrade.getMaketName(orderinfo.marketCode);
							cellValues[i][12]= orderinfo.stockCode;
							cellValues[i][13]= orderinfo.accountId;
							cellValues[i][14]= orderinfo.hostMessage;
						}
						break;
					}
				}
				else if(model != null && model instanceof TradeMain)
				{
					TradeMain tradeMain1 = (TradeMain)model;
					TradeInfo tradeinfo = null;
					// 利用rsa服务，查找相应的股票名称
					String[] stockCodes = new String[dataCount];
					int i = 0;
					for (i = 0; i < dataCount; i++) {
						stockCodes[i] = getPreCode(tradeMain1.tradeList.get(i).marketCode) + tradeMain1.tradeList.get(i).stockCode;// 获取对应的行情的股票
					}
					RSADataServiceImpl rSADataServiceImpl = (RSADataServiceImpl) TradeDataService.getInstance(0);
					String[] stockNames = rSADataServiceImpl.getStockNames(stockCodes);
					
					switch(type){
						case TYPE_HISTORY_TRADE_ORDER:
							for( i= 0 ;i < dataCount ;i++)
							{
								tradeinfo = tradeMain1.tradeList.get(i);
								tradeinfo.stockName = stockNames[i];
								
								// Only TYPE_HISTORY_TRADE_ORDER fills TradeMain rows. For any
								// other type the allocated rows stay null.
								cellValues[i][4] = GlobalUtilTrade.formatYYYYMMDDDate(tradeinfo.date) + " " + GlobalUtilTrade.formatHHMMSSTime(tradeinfo.time);
								cellValues[i][0] = tradeinfo.stockName.equals("")?tradeinfo.stockCode:tradeinfo.stockName;
								cellValues[i][2] = NumberUtil.decimalFormat(NumberUtil.getDouble(tradeinfo.tradePrice,0D),digit);
								cellValues[i][3] = NumberUtil.volumeFormat(tradeinfo.filledQuantity,GlobalUtil.language,true);
								cellValues[i][1] = ConfigMappingUtil.getOrderSideNameByCode(res,tradeinfo.orderSide,tradeinfo.orderSide);
								cellValues[i][5] = tradeinfo.orderId;
								cellValues[i][6] = GlobalUtilTrade.getMaketName(tradeinfo.marketCode);
								cellValues[i][7] = tradeinfo.stockCode;
							}
							break;
					}
				}
				else if(model != null && (model instanceof StockMain))
				{
					StockMain stockMain = (StockMain)model;
					StockInfo stockinfo = null;
					// 利用rsa服务，查找相应的股票名称
					String[] stockCodes = new String[dataCount];
					int i = 0;
					for (i = 0; i < dataCount; i++) {
						stockCodes[i] = getPreCode(stockMain.stockList.get(i).marketCode) + stockMain.stockList.get(i).stockCode;// 获取对应的行情的股票
					}
					RSADataServiceImpl rSADataServiceImpl = (RSADataServiceImpl) TradeDataService.getInstance(0);
					String[] stockNames = rSADataServiceImpl.getStockNames(stockCodes);
					
					switch(type){
						case TYPE_STOCK_ACCESS:
							for( i= 0 ;i < dataCount ;i++)
							{
								stockinfo = stockMain.stockList.get(i);
								
								stockinfo.stockName = stockNames[i];
								
								// Column 0 shows the raw stock code even though the name was
								// looked up and stored on the model.
								cellValues[i][1] = GlobalUtilTrade.formatYYYYMMDDDate(stockinfo.date);
								cellValues[i][2] = GlobalUtilTrade.formatYYYYMMDDDate(stockinfo.tradeDate);
								cellValues[i][3] = GlobalUtilTrade.formatYYYYMMDDDate(stockinfo.finishDate);
								cellValues[i][0] = stockinfo.stockCode;

								String op=res.getString(GlobalUtil.getResourcesID(res, "trade_cash_deposit", "string"));
								String drawOp=res.getString(GlobalUtil.getResourcesID(res, "trade_cash_draw", "string"));
								// A quantity that is not above zero, including 0 and unparsable
								// text (getDouble with a 0 default), gets the "draw" caption. Only
								// positive values get "deposit".
								if(!(NumberUtil.getDouble(stockinfo.quantity, 0D) > 0D)){
									op=drawOp;
								}
								cellValues[i][4] = op + NumberUtil.volumeFormat(stockinfo.quantity,GlobalUtil.language,true);
							}
							break;
					}
				}
				
				else if(model != null && (model instanceof CashMain))
				{
					CashMain cashMain = (CashMain)model;
					CashInfo cashinfo = null;
					
					switch(type){
						case TYPE_CURRENCY_ACCESS:
							for(int i= 0 ;i < dataCount ;i++)
							{
								cashinfo = cashMain.cashList.get(i);
								cellValues[i][0] = GlobalUtilTrade.formatYYYYMMDDDate(cashinfo.date);
								cellValues[i][1] = GlobalUtilTrade.formatYYYYMMDDDate(cashinfo.tradeDate);
								cellValues[i][2] = GlobalUtilTrade.formatYYYYMMDDDate(cashinfo.finishDate);
								String s;
								// For example, a diffMoney of "250.5" gives the deposit caption
								// plus " 250.50", "-30" gives the draw caption plus " 30.00", and
								// 0 or unparsable text gives "0.00".
								double changeMoney = NumberUtil.getDouble(cashinfo.diffMoney, 0D);
								if(changeMoney > 0)
									s = res.getString(GlobalUtil.getResourcesID(res, "trade_cash_deposit", "string")) + " " + 
										NumberUtil.decimalFormat(Math.abs(changeMoney), 2);
								else if(changeMoney < 0)
									s = res.getString(GlobalUtil.getResourcesID(res, "trade_cash_draw", "string")) + " " + 
										NumberUtil.decimalFormat(Math.abs(changeMoney), 2);
								else
									s = "0.00";
								
								cellValues[i][3] = s;
							}
							break;
					}
				}
			}
		} else {
			cellValues = null;
		}
		return cellValues;
	}

	@Override
	protected String getTopTitle() {
		// Produces the query label followed by the login ID in square brackets.
		StringBuilder title = new StringBuilder();
		title.append(res.getString(GlobalUtil.getResourcesID(res, "bottom_menu_query", "string")));
		title.append("[");
		title.append(GlobalUtilTrade.tradeLoginId);
		title.append("]");
		return title.toString();
	}

	@Override
	protected void onClickTopRightBtn() {
		// Brings an existing inquiry screen forward instead of stacking a new one when one is
		// already in the task.
		Intent intent = new Intent();
		intent.setClass(this, InquiryActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
	}

	@Override
	protected int getTopRightBtnTextResId() {
		return GlobalUtil.getResourcesID(res, "inquiry_text", "string");
	}

	@Override
	protected String[] getSelectedItemStock() {
		// 无此功能
		return null;
	}

	@Override
	protected String[] getAllItemCodes() {
		// 无此功能
		return null;
	}

	@Override
	protected int[] getBaseColIndexArray() {
		// 无此功能
		return null;
	}

	/**
	 * Static, so the range is shared by every OrderList instance. setQueryDate refreshes it before
	 * each history query.
	 */
	protected static Calendar beginDate;
	protected static Calendar endDate;
	
	/**
	 * Stores references, not copies, so later edits to the passed Calendars also show up in
	 * beginDate and endDate.
	 */
	public static void setQueryDate(Calendar parcelBeginDate, Calendar parcelEndDate)
	{
		beginDate = parcelBeginDate;
		endDate = parcelEndDate;
	}
		
	// 推送过来的数据直接刷新数据
	@Override
	public void pushData(String message)
	{
		// Wraps the push text in a message so that handling runs on the Handler's thread rather
		// than the caller's.
		Message msg = new Message();
		msg.what = 0;
		msg.obj = message;
		pushHander.sendMessage(msg);
	}

	/**
	 * Created with the no-argument constructor during activity construction, so it handles
	 * messages on the main thread's looper.
	 */
	private Handler pushHander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String result = msg.obj.toString();
			
			// Each push key refreshes only when the matching list is on screen. Other keys, or a
			// push for another view, are ignored.
			if("push_cash_accesss".equals(result))
			{
				if(type == TYPE_CURRENCY_ACCESS)
					refreshData();
			}
			else if("push_stock_accesss".equals(result))
			{
				if(type == TYPE_STOCK_ACCESS)
					refreshData();
			}
			else if("push_today_order".equals(result))
			{
				// Today-trade pushes share the order key, so all four today-based types refresh on
				// it.
				if(type == TYPE_TODAY_ALL_ORDER || type == TYPE_TODAY_FINISHED_ORDER || 
						type == TYPE_TODAY_UNFINISHED_ORDER || type == TYPE_TODAY_TRADE_ORDER)
					refreshData();
			}
		}
	};

	// 刷新数据
	@Override
	public void refresh() {
		// Sets the flag to 1 before querying, so this path always passes 1 to the service.
		refreshFlag = 1;
		refreshData();
	}
	
	private void refreshData()
	{
		// Drops the old model and rebuilds the table before the worker thread starts, so headers
		// and widths follow the current type.
		resetDataModel();
		initDataTable();
		// The progress dialog is created once and reused afterwards, with only its message reset
		// on later calls.
		if (progressDialog == null)
			progressDialog = new ProgressDynDialog(OrderList.this, res.getString(GlobalUtil.getResourcesID(res, "progress_msg", "string")));
		else
			progressDialog.setMessage(res.getString(GlobalUtil.getResourcesID(res, "progress_msg", "string")));
		progressDialog.show();
		runDataGetterThread();
	}
}
