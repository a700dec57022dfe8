/*
 * Shows a quote screen for a single code. It holds a detail table, a PriceView with the latest
 * trades, and a bottom area. Depending on the code's type and the service mode, that area shows
 * buy and sell broker views, a delay notice, or US session text. onResume reads the quote, the
 * code list and the graphics state from the intent extras, and sets the type flags through
 * initPriceType. It then rebuilds the bottom area and calls requestData. requestData runs its
 * queries on a worker thread and posts table, title and tip changes to uiEventHandler. When
 * GlobalUtil.pushFlag is 1, requestData sets dataService.currActivity to this activity and opens
 * item channels; closeChannel closes them and clears it again, from onPause and refresh.
 * DataService.model works as a shared busy marker: the request threads start only while it is
 * null, and their finally blocks set it back to null.
 */
package com.fennoto.common.market;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.fennoto.common.common.component.BrokersView;
import com.fennoto.common.common.component.BrokersView.BrokersDisplayStyle;
import com.fennoto.common.common.component.CustomizeMenu;
import com.fennoto.common.common.component.PriceView;
import com.fennoto.common.common.component.ProgressDynDialog;
import com.fennoto.common.common.component.ToolBar;
import com.fennoto.common.common.component.ToolBarMember;
import com.fennoto.common.common.component.ToolBarMember.OnTabClickListener;
import com.fennoto.common.common.util.BizCalculator;
import com.fennoto.common.common.util.NumberUtil;
import com.fennoto.common.common.util.Tools;
import com.fennoto.common.market.exception.QueryTimeoutException;
import com.fennoto.common.market.model.BasePriceModel;
import com.fennoto.common.market.model.BrokerList;
import com.fennoto.common.market.model.IndexPriceChildren;
import com.fennoto.common.market.model.KLine;
import com.fennoto.common.market.model.StockPrice;
import com.fennoto.common.market.model.StockPriceChildren;
import com.fennoto.common.market.model.TimerGraphics;
import com.fennoto.common.market.model.Trade;
import com.fennoto.common.market.model.TradeChildren;
import com.fennoto.common.market.service.DataService;
import com.fennoto.common.market.service.GlobalUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class TeletextActivity extends BaseActivity {


	public static final String LOG_TAG = "TeletextActivity";

	/**
	 * Unicode down and up arrows; getUpDownTag writes the same two characters as literals.
	 */
	public static final String TAG_DOWN = "\u2193";
	public static final String TAG_UP = "\u2191";

	/**
	 * Short alias used wherever an added view must fill its parent in both directions.
	 */
	private static final int FP = ViewGroup.LayoutParams.FILL_PARENT;


	/**
	 * Message codes handled by uiEventHandler; requestData posts them from its worker thread so
	 * that table, tip and title changes run in handleMessage instead.
	 */
	private static final int MSG_UI_REFRESH_STOCK_TABLE = 1;
	private static final int MSG_ADD_BROKER_VIEW_EXPAND_TIP=2;
	private static final int MSG_ITEM_SUSPENDED_TIP=3;
	private static final int MSG_UPDATE_TITLE=4;

	/**
	 * Colors loaded by initResColor: buy and sell tints for the spread text, the unchanged-price
	 * color, two foregrounds for the current-price cell, and the backgrounds of the two broker
	 * views.
	 */
	private int teletext_buy_color;
	private int teletext_sell_color;
	private int teletext_price_unchanged_color;
	private int teletext_price_redbg_fg_color;
	private int teletext_price_greenbg_fg_color;
	private int teletext_buy_brokersview_bg_color;
	private int teletext_sell_brokersview_bg_color;

	private Resources res;

	/**
	 * Current quote, replaced from the intent in onResume and by pushStockPrice; its state field
	 * is set to 0 before each query and tested for 1 afterwards.
	 */
	private StockPrice stockPrice;
	/**
	 * Recent trades drawn by priceView; rebuilt by requestData, then extended in place by
	 * pushTradeChild.
	 */
	private Trade trade;
	/**
	 * Full broker list from queryBrokerList; requestData splits it into buyBrokerList (first half)
	 * and sellBrokerList (second half), and pushBrokersData later replaces either half.
	 */
	private BrokerList brokerList;
	private BrokerList buyBrokerList;
	private BrokerList sellBrokerList;
	/**
	 * Daemon timer that rewrites the US session text every 30 s; cancelled in onPause and before a
	 * new one is made in onResume.
	 */
	private Timer timer;
	/**
	 * Shared service from DataService.getInstance(0); its model field is checked and reset by
	 * every request thread here.
	 */
	private DataService dataService;
	private ProgressDynDialog progressDialog;

	private PriceView priceView;

	private TableLayout priceTable;

	private TextView tvOpeningPrice, tvHighPrice, tvLowPrice, tvClosingPrice, tvCurrentPrice,
		tvUpDownAndExtent, tvVolume, tvBusinessVolume, tvBidAskSpread, tvPE, tvLabelVolume,
		tvLabelBusinessVolume, tvLabelSpread, tvLabelPE, tvLabelNull, tvLabelNullValue;

    private TableRow tableRowFill;

	private LinearLayout topLinearLayout, contentTopLinearLayout, contentTopRightLinearLayout,
	bottomLinearLayout, contentBottomLinearLayout;

	private BrokersView buyBrokersView;
	private BrokersView sellBrokersView;

	private ToolBar topToolBar, bottomToolBar;

	private ImageView brokerViewExpandTipImage;
	private LinearLayout brokerViewExpandTipLayout;
	/**
	 * True while the broker views are in the DISPLAY_ALL_DATA layout; it drives the expand tip
	 * image and is reset by resetBrokersView.
	 */
	private boolean isBrokerViewExpand = false;

	/**
	 * Taken from the intent or created empty; reqCode is set on it before it is handed to
	 * PriceDetail, and it is also passed to the web quote screen.
	 */
	private TimerGraphics timerGraphics;

	/**
	 * Read once in onCreate; landscape makes onResume open the K-line screen at once, and it also
	 * picks the expand weight in onClickBrokersView.
	 */
	private int screenOrientation = Configuration.ORIENTATION_UNDEFINED;

	private String title;
	private Dialog menuDialog;

	/**
	 * Copies of the two content layouts' params taken just before expanding the broker views, put
	 * back when collapsing.
	 */
	private LinearLayout.LayoutParams originalTopLp, originalBottomLp;
	/**
	 * Display size in pixels from onCreate; screenHeight picks the expanded layout weight.
	 */
	private int screenWidth, screenHeight;

	/**
	 * Created on the first MSG_ITEM_SUSPENDED_TIP and afterwards only shown or hidden; onResume
	 * hides it until a new reply reports a suspension.
	 */
	private TextView tvSuspendedTips;

	/**
	 * Refreshed every 30 s through taskHandler while it is shown.
	 */
	private TextView usMarketInfo; // 美股休市文本信息
	private TextView delayBrokersView; // 港股经济商延迟文本信息

	private boolean isIndexPrice = false; // 指数
	private boolean isFuturesPrice= false; // 期指


	/**
	 * True unless reqCode is non-null and does not start with an uppercase 'E'; set by
	 * initPriceType.
	 */
	private boolean isHKStock=true;


	/**
	 * Overwritten from the child model in refreshStockDetailTable and passed to the detail,
	 * section and K-line screens.
	 */
	private int accuracy = 3; // 保留的小数点位

	/**
	 * Codes the user can step through with prev and next; curIndex is the position of the current
	 * code there, or -1 before it has been found.
	 */
	private String[] ids;
	private int curIndex = -1;

	/**
	 * Needs res, so onCreate calls it only after getResources(); every value is looked up by
	 * resource name through GlobalUtil.getResourcesID.
	 */
	private void initResColor() {
		teletext_buy_color = res.getColor(GlobalUtil.getResourcesID(res,
				"teletext_buy", "color"));
		teletext_sell_color = res.getColor(GlobalUtil.getResourcesID(res,
				"teletext_sell", "color"));

		teletext_price_unchanged_color = res.getColor(GlobalUtil
				.getResourcesID(res, "teletext_price_unchanged", "color"));

		teletext_price_redbg_fg_color = res.getColor(GlobalUtil
				.getResourcesID(res, "teletext_price_redbg_fg", "color"));
		teletext_price_greenbg_fg_color = res.getColor(GlobalUtil
				.getResourcesID(res, "teletext_price_greenbg_fg", "color"));

		teletext_buy_brokersview_bg_color = res.getColor(GlobalUtil
				.getResourcesID(res, "teletext_buy_brokersview_bg", "color"));
		teletext_sell_brokersview_bg_color = res.getColor(GlobalUtil
				.getResourcesID(res, "teletext_sell_brokersview_bg", "color"));
	}

	/**
	 * Resets the three flags, then sets them from the quote. An IndexPriceChildren child sets
	 * isIndexPrice. A reqCode found in IndexList.HK_FUTURES_CODES sets isFuturesPrice. A reqCode
	 * starting with 'N' clears isHKStock. With a null quote the flags end as false, false, true.
	 */
	private void initPriceType(StockPrice stockPrice) {
		// 初始化指数、期指、港股标志
		isIndexPrice = false;
		isFuturesPrice = false;
		isHKStock=true;
		if (stockPrice != null) {
			// A null child leaves isIndexPrice false from the reset above.
			if (stockPrice.child != null) {

				if (stockPrice.child instanceof IndexPriceChildren) {
					isIndexPrice = true;
				} else {
					isIndexPrice = false;
				}
			}

			// Exact string match against the futures list; a null reqCode never matches, since
			// equals(null) returns false.
			for (int i = 0; i < IndexList.HK_FUTURES_CODES.length; i++) {
				if (IndexList.HK_FUTURES_CODES[i].equals(stockPrice.reqCode)) {
					isFuturesPrice = true;
					break;
				}
			}

			// Only an uppercase 'E' prefix keeps isHKStock true here, while requestData accepts
			// 'E' or 'e' for the message query.
			if(stockPrice.reqCode!=null&&!stockPrice.reqCode.startsWith("E")){
				isHKStock=false;
			}
		}
	}

	/**
	 * Builds the parts of the screen that live as long as the activity: toolbars, the PriceView
	 * and the detail table views. The bottom content is rebuilt on each onResume.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before setContentView, since the platform rejects window features requested
		// after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		res = getResources();
		
		GlobalUtil.setLocale(res);

		screenOrientation = Tools.getScreenOrientation(this);

		// Screen size is read once here; later rotation does not update these fields.
		DisplayMetrics outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		screenWidth = outMetrics.widthPixels;
		screenHeight = outMetrics.heightPixels;

		setContentView(GlobalUtil.getResourcesID(res, "market_teletext", "layout"));

		contentTopLinearLayout = (LinearLayout) findViewById(GlobalUtil
				.getResourcesID(res, "Content_Top_LinearLayout", "id"));

		contentTopRightLinearLayout = (LinearLayout) findViewById(GlobalUtil
				.getResourcesID(res, "Content_TopRight_LinearLayout", "id"));
		// PriceView is created in code and placed in the top-right container from the layout,
		// filling it.
		priceView = new PriceView(this);
		priceView
				.setLayoutParams(new LinearLayout.LayoutParams(FP, FP));
		contentTopRightLinearLayout.addView(priceView);

		priceTable = (TableLayout) findViewById(GlobalUtil.getResourcesID(res,
				"topleft", "id"));
		tvOpeningPrice = (TextView) findViewById(GlobalUtil.getResourcesID(res,
				"teletext_opening_price", "id"));
		tvHighPrice = (TextView) findViewById(GlobalUtil.getResourcesID(res,
				"teletext_high_price", "id"));
		tvLowPrice = (TextView) findViewById(GlobalUtil.getResourcesID(res,
				"teletext_low_price", "id"));
		tvClosingPrice = (TextView) findViewById(GlobalUtil.getResourcesID(res,
				"teletext_closing_price", "id"));
		tvCurrentPrice = (TextView) findViewById(GlobalUtil.getResourcesID(res,
				"teletext_current_price", "id"));
		tvUpDownAndExtent = (TextView) findViewById(GlobalUtil
				.getResourcesID(res, "teletext_updown", "id"));
		tvVolume = (TextView) findViewById(GlobalUtil.getResourcesID(res,
				"teletext_volume", "id"));
		tvBusinessVolume = (TextView) findViewById(GlobalUtil.getResourcesID(
				res, "teletext_business_volume", "id"));
		tvBidAskSpread = (TextView) findViewById(GlobalUtil.getResourcesID(res,
				"teletext_bid_ask_spread", "id"));
		tvPE = (TextView) findViewById(GlobalUtil.getResourcesID(res,
				"teletext_pe", "id"));

		tvLabelVolume = (TextView) findViewById(GlobalUtil.getResourcesID(res,
				"teletext_label_volume", "id"));
		tvLabelBusinessVolume = (TextView) findViewById(GlobalUtil
				.getResourcesID(res, "teletext_label_business_volume", "id"));
		tvLabelSpread = (TextView) findViewById(GlobalUtil.getResourcesID(res,
				"teletext_label_spread", "id"));
		tvLabelPE = (TextView) findViewById(GlobalUtil.getResourcesID(res,
				"teletext_label_pe", "id"));

		tvLabelNull = (TextView) findViewById(GlobalUtil.getResourcesID(res,
				"teletext_label_null", "id"));
		tvLabelNullValue = (TextView) findViewById(GlobalUtil.getResourcesID(
				res, "teletext_null", "id"));
         
        tableRowFill=(TableRow)findViewById(GlobalUtil.getResourcesID(res, "teletext_row_fill", "id"));
		contentBottomLinearLayout = (LinearLayout) findViewById(GlobalUtil
				.getResourcesID(res, "Content_bottom_LinearLayout", "id"));

		bottomLinearLayout = (LinearLayout) findViewById(GlobalUtil
				.getResourcesID(res, "Bottom_LinearLayout", "id"));
		bottomToolBar = new ToolBar(this, 1, null);
		bottomToolBar
				.setLayoutParams(new LinearLayout.LayoutParams(FP, FP));
		bottomLinearLayout.addView(bottomToolBar);

		topLinearLayout = (LinearLayout) findViewById(GlobalUtil
				.getResourcesID(res, "Top_LinearLayout", "id"));
		topToolBar = new ToolBar(this, 0, null);
		topToolBar
				.setLayoutParams(new LinearLayout.LayoutParams(FP, FP));
		topLinearLayout.addView(topToolBar);

		initResColor();

		// Needs res and bottomToolBar, both set just above.
		addBottomButtons();

		super.drawTradeTel(this);

		// Created here so onResume can reuse it; onResume builds another only when this field is
		// null.
		progressDialog = new ProgressDynDialog(this, res.getString(GlobalUtil
				.getResourcesID(res, "progress_msg", "string")));

		initResColor();
	}

	/**
	 * Rereads every extra and rebuilds the bottom area on each resume, so coming back to the
	 * screen reloads the code carried by getIntent().
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void onResume() {
		super.onResume();

		// Rebuilt on every resume so the trade and delayed-service switches in GlobalUtil are read
		// afresh.
		menuDialog = createMenuDialog();
		if (tvSuspendedTips != null) {
			tvSuspendedTips.setVisibility(View.GONE);
		}
		// Collapses broker views that were left expanded before the pause.
		resetBrokersView();

		timerGraphics = (TimerGraphics) getIntent().getExtras()
				.getSerializable("timergraphics");
		// A missing graphics extra falls back to an empty TimerGraphics, so the price-style button
		// can still set reqCode on it.
		if (timerGraphics == null) {
			timerGraphics = new TimerGraphics();

		}

		boolean isUSStock = false;
		stockPrice = (StockPrice) getIntent().getExtras().getSerializable("stockprice");
		// A reqCode starting with 'N' marks a US code; the spare label pair then shows the
		// currency, and for every other code both are blanked.
		if (stockPrice != null && 'N' == stockPrice.reqCode.charAt(0)) {
			isUSStock = true;
			// The int overload of setText takes a string resource id.
			tvLabelNull.setText(GlobalUtil.getResourcesID(res,
					"teletext_currency", "string"));
			tvLabelNullValue.setText("USD");
		} else {
			tvLabelNull.setText("");
			tvLabelNullValue.setText("");
		}

		ids = getIntent().getExtras().getStringArray("ids");

		// Linear search for the current code. When it is absent, curIndex keeps its previous value
		// (-1 on first use), which next() treats as sitting before the first entry.
		if (ids != null) {
			for (int i = 0; i < ids.length; i++) {
				if (ids[i].equals(stockPrice.reqCode)) {
					curIndex = i;
					break;
				}
			}

		}

		// The flags must be set before the bottom layout is chosen below and before requestData
		// reads them on its own thread.
		initPriceType(stockPrice);
		Tools.addHistory(stockPrice.reqCode);

		// Uses the intent quote for now; the name is filled again after the price reply through
		// MSG_UPDATE_TITLE.
		initTitleBar();

		// In landscape the K-line screen opens at once and none of the bottom area below is built.
		if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			process(true);
		} else {
			if (progressDialog != null) {
				progressDialog.setMessage(res.getString(GlobalUtil
						.getResourcesID(res, "progress_msg", "string")));
			} else {
				progressDialog = new ProgressDynDialog(this, res
						.getString(GlobalUtil.getResourcesID(res,
								"progress_msg", "string")));
			}
			progressDialog.show();

			// Drops the views and touch listener left from the previous code before choosing the
			// new layout.
			contentBottomLinearLayout.removeAllViews();
			contentBottomLinearLayout.setOnTouchListener(null);

			// No quote or no child gives an empty black area. A US stock that is neither index nor
			// futures shows session text. Otherwise live service gives broker views for local
			// stocks (a black area for the rest), and delayed service gives the drawn delay
			// notice.
			if (stockPrice != null && stockPrice.child != null) {

				if (isIndexPrice || isFuturesPrice || !isUSStock) {
					if (!GlobalUtil.isDelayedService) {
						// Indexes, futures and codes without an 'E' prefix get no broker queue, so
						// a plain black view fills the area.
						if (isIndexPrice || isFuturesPrice||!isHKStock) {
							LayoutParams tvLp = new LayoutParams(FP, FP);
							TextView tv = new TextView(this);

							tv.setBackgroundColor(Color.BLACK);
							contentBottomLinearLayout.addView(tv, tvLp);
						} else {
							// Two equal-weight views side by side; the 1 px margins on the facing
							// sides leave a 2 px gap between them.
							buyBrokersView = new BrokersView(this, BrokersView.BrokerType.BUY);
							sellBrokersView = new BrokersView(this, BrokersView.BrokerType.SELL);
							buyBrokersView.setBackgroundColor(teletext_buy_brokersview_bg_color);
							sellBrokersView.setBackgroundColor(teletext_sell_brokersview_bg_color);
							LayoutParams leftLp = new LayoutParams(FP, FP, 1);
							leftLp.rightMargin = 1;
							LayoutParams rightLp = new LayoutParams(FP, FP, 1);
							rightLp.leftMargin = 1;
							contentBottomLinearLayout.addView(buyBrokersView, leftLp);
							contentBottomLinearLayout.addView(sellBrokersView, rightLp);

							// Set on the container and removed again at the start of the next
							// onResume.
							contentBottomLinearLayout.setOnTouchListener(new BrokerListTouchListener());
						}
					} else {

						// Draws the notice itself in onDraw, each line centred at x = (width -
						// textWidth) / 2. For example, a 480 px view and a 200 px line start at x
						// 140. Baselines sit at 1, 3, 5 and 6 font heights from the top, leaving
						// blank rows after the first two lines.
						delayBrokersView = new TextView(TeletextActivity.this) {
							@Override
							protected void onDraw(Canvas canvas) {
								super.onDraw(canvas);

								int width = getMeasuredWidth();

								String delayTip1 = res.getString(GlobalUtil
										.getResourcesID(res,"teletext_brokerlist_delay_tip1","string"));
								String delayTip2 = res.getString(GlobalUtil
										.getResourcesID(res,"teletext_brokerlist_delay_tip2","string"));

								
								// The third and fourth tips stay empty unless the code is a local
								// stock; measureText of an empty string is 0 and drawing it paints
								// nothing.
								String delayTip3="";
								String delayTip4="";

								if (!isIndexPrice && !isFuturesPrice&&isHKStock) {
									  delayTip3 = res.getString(GlobalUtil
												.getResourcesID(res,"teletext_brokerlist_delay_tip3","string"));
									  
									  delayTip4 = res.getString(GlobalUtil
												.getResourcesID(res,"teletext_brokerlist_delay_tip4","string"));

								}

								Paint paint = getPaint();
								paint.setColor(res.getColor(GlobalUtil
										.getResourcesID(res,
												"teletext_delay_tip_fg", "color")));
								FontMetrics fm = paint.getFontMetrics();
								// Row step: distance from the top of the font box to the descent,
								// rounded up.
								int fontHeight = (int) Math.ceil(fm.descent - fm.top);
								float delayTip1Width = paint.measureText(delayTip1);
								float delayTip2Width = paint.measureText(delayTip2);
								float delayTip3Width = paint.measureText(delayTip3);
								float delayTip4Width = paint.measureText(delayTip4);
								canvas.drawText(delayTip1, (width - delayTip1Width)
										/ 2, fontHeight, paint);
								canvas.drawText(delayTip2, (width - delayTip2Width)
										/ 2, fontHeight * 3, paint);
								canvas.drawText(delayTip3, (width - delayTip3Width)/2, fontHeight * 5, paint);
								canvas.drawText(delayTip4,(width - delayTip4Width)/2,fontHeight * 6, paint);
							}
						};
						delayBrokersView.setBackgroundColor(Color.BLACK);

						LayoutParams bottomLp = new LayoutParams(FP, FP);
						contentBottomLinearLayout.addView(delayBrokersView,
								bottomLp);
					}
				} else {

					// US stock: session and clock text, refreshed by a daemon timer first after 30
					// s and then every 30 s. The TimerTask only posts to taskHandler because its
					// run() executes on the timer's own thread, not the UI thread.
					LayoutParams tvLp = new LayoutParams(FP, FP);
					usMarketInfo = new TextView(this);
					usMarketInfo.setText(getUSMarketInfo());
					usMarketInfo.setBackgroundColor(Color.BLACK);
					usMarketInfo.setGravity(Gravity.CENTER);
					contentBottomLinearLayout.addView(usMarketInfo, tvLp);

					// Cancels any earlier timer so repeated resumes leave at most one running.
					if (timer != null) {
						timer.cancel();
					}
					timer = new Timer(true);
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							taskHandler.sendEmptyMessage(0);
						}
					}, 30000, 30000); 
				}

				// Runs for every quote with a child, including US codes, once the bottom views it
				// fills exist.
				requestData();

			} else {
				// Nothing is requested without a quote, so the dialog shown above is closed here.
				TextView noDataBottomView = new TextView(this);
				noDataBottomView.setBackgroundColor(Color.BLACK);
				LayoutParams bottomLp = new LayoutParams(FP, FP);
				contentBottomLinearLayout.addView(noDataBottomView, bottomLp);

				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}

			if (stockPrice != null) {
				initADRList(stockPrice.reqCode);
			} else {
				ImageView adrImageView = getADRImageView();
				if (adrImageView != null) {
					adrImageView.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Adds the seven bottom buttons, each a title string id plus two drawable ids. Clicks are
	 * routed by comparing the string resource id passed to onTabClick against fresh lookups of the
	 * same names.
	 */
	protected void addBottomButtons() {
		bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res,
				"bottom_choice", "string"), GlobalUtil.getResourcesID(res,
				"menu_zixuan1", "drawable"), GlobalUtil.getResourcesID(res,
				"menu_zixuan2", "drawable")));
		bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res,
				"bottom_trend", "string"), GlobalUtil.getResourcesID(res,
				"menu_fenshi1", "drawable"), GlobalUtil.getResourcesID(res,
				"menu_fenshi2", "drawable")));
		bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res,
				"bottom_detail", "string"), GlobalUtil.getResourcesID(res,
				"menu_mingxi1", "drawable"), GlobalUtil.getResourcesID(res,
				"menu_mingxi2", "drawable")));
		bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res,
				"teletext_price_style", "string"), GlobalUtil.getResourcesID(res,
				"menu_fengge1", "drawable"), GlobalUtil.getResourcesID(res,
				"menu_fengge2", "drawable")));
		bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res,
				"bottom_refresh", "string"), GlobalUtil.getResourcesID(res,
				"menu_shuanxin1", "drawable"), GlobalUtil.getResourcesID(res,
				"menu_shuanxin2", "drawable")));
		bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res,
				"bottom_more", "string"), GlobalUtil.getResourcesID(res,
				"menu_caidan1", "drawable"), GlobalUtil.getResourcesID(res,
				"menu_caidan2", "drawable")));
		bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res,
				"bottom_back", "string"), GlobalUtil.getResourcesID(res,
				"menu_fanhui1", "drawable"), GlobalUtil.getResourcesID(res,
				"menu_fanhui2", "drawable")));

		bottomToolBar.setmOnTabClickListener(new OnTabClickListener() {
			@Override
			public void onTabClick(int stringResourceID) {
				if (stringResourceID == GlobalUtil.getResourcesID(res,
						"bottom_choice", "string")) {
					Intent intent = new Intent();
					intent.setClass(TeletextActivity.this, ChoiceList.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);
				} else if (stringResourceID == GlobalUtil.getResourcesID(res,
						"bottom_trend", "string")) {
					new StartForDetail().foward(TeletextActivity.this,
							stockPrice.reqCode, ids, DetailTrend.class, true);
				} else if (stringResourceID == GlobalUtil.getResourcesID(res,
						"bottom_detail", "string")) {
					new EnterDetailList().search(TeletextActivity.this,
							stockPrice.reqCode, title, accuracy, ids, true);
				} else if (stringResourceID == GlobalUtil.getResourcesID(res,
						"teletext_price_style", "string")) {
					// reqCode is stamped on the shared TimerGraphics before it is handed to
					// PriceDetail along with the quote and code list.
					timerGraphics.reqCode = stockPrice.reqCode;
					Intent intent = new Intent();
					intent.setClass(TeletextActivity.this, PriceDetail.class);
					Bundle bundle = new Bundle();
					bundle.putStringArray("ids", ids);
					bundle.putSerializable("stockprice", stockPrice);
					bundle.putSerializable("timergraphics", timerGraphics);
					intent.putExtras(bundle);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);
				} else if (stringResourceID == GlobalUtil.getResourcesID(res,
						"bottom_refresh", "string")) {
					refresh();
				} else if (stringResourceID == GlobalUtil.getResourcesID(res,
						"bottom_back", "string")) {
					backToPrevActivity(false);
				} else if (stringResourceID == GlobalUtil.getResourcesID(res,
						"bottom_more", "string")) {
					// The More button toggles the menu dialog built in onResume.
					if (menuDialog.isShowing()) {
						menuDialog.dismiss();
					} else {
						menuDialog.show();
					}
				}
			}
		});
	}

	/**
	 * Builds "name[code]" from the child's name and Tools.getStockCodeDisplayString. For example,
	 * name "Alpha" with display code "0001" gives "Alpha[0001]", and the bar shows that, a dash
	 * and the pricedetail_title string. A child that is not a BasePriceModel gives an empty name;
	 * with no quote the title is empty.
	 */
	private void initTitleBar() {
		title = "";
		String stockName = "";
		if (stockPrice != null) {
			if (stockPrice.child instanceof BasePriceModel) {
				
				stockName = ((BasePriceModel) stockPrice.child).name;
			}
			title = stockName + "["
					+ Tools.getStockCodeDisplayString(stockPrice.reqCode)
					+ "]";
		}
		topToolBar.setTitleText(title
				+ "-"
				+ res.getString(GlobalUtil.getResourcesID(res,
						"pricedetail_title", "string")));
		topToolBar.setButtonText(GlobalUtil.getResourcesID(res, 
		"inquiry_text", "string"));
		topToolBar.setMove(true);

		// Reinstalled on every call, including calls from MSG_UPDATE_TITLE; it handles the inquiry
		// button and the prev and next strings.
		topToolBar.setmOnTabClickListener(new OnTabClickListener() {
			@Override
			public void onTabClick(int stringResourceID) {
				if (stringResourceID == GlobalUtil.getResourcesID(res, 
				"inquiry_text", "string")) {

					 Intent intent = new Intent();
					 intent.setClass(TeletextActivity.this,InquiryActivity.class);
					 Bundle bundle = new Bundle();
					 bundle.putStringArray("ids", ids);
					 bundle.putSerializable("stockprice", stockPrice);
					 bundle.putString("nextactivity", "teletext");
					 intent.putExtras(bundle);
					 intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					 startActivity(intent);
					 
				} else if (stringResourceID == GlobalUtil.getResourcesID(res, 
				"menu_prev", "string")) {
					prev();
				} else if (stringResourceID == GlobalUtil.getResourcesID(res, 
				"menu_next", "string")) {
					next();
				}
			}
		});
	}

	/**
	 * Does nothing with fewer than two codes or when the current code is first in the list.
	 */
	private void prev() {
		if (ids != null && ids.length > 1) {
			if (curIndex > 0) {
				// The code opens again through StartForDetail, as from a list, so that onPause
				// closes the old code's channels and onResume sets the type flags, the bottom
				// area, curIndex and the channels for the new one.
				new StartForDetail().foward(this, ids[curIndex - 1], ids, TeletextActivity.class, false);
			}
		}
	}

	/**
	 * Mirror of prev. For example, with 5 ids and curIndex 4 nothing happens, while curIndex -1
	 * opens ids[0].
	 */
	private void next() {
		if (ids != null && ids.length > 1) {
			if (curIndex < ids.length - 1) {
				new StartForDetail().foward(this, ids[curIndex + 1], ids, TeletextActivity.class, false);
			}
		}
	}

	/**
	 * Shows the custom menu dialog in place of the system menu; returning false keeps the system
	 * options menu from opening.
	 */
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {

		if (menuDialog != null) {
			menuDialog.show();
		}
		return false;
	}

	/**
	 * Placeholder item; the menu the user sees is the dialog that onMenuOpened shows.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add("menu");
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Lists the menu members and wraps them in a CustomizeMenu dialog whose listener dispatches on
	 * the tapped string id. Buy and sell appear only when GlobalUtil.isTrade is set, and the web
	 * quote item only under delayed service. The members use -1 where the bottom buttons pass a
	 * second drawable.
	 */
	protected Dialog createMenuDialog() {
		ArrayList<ToolBarMember> toolBarMember = new ArrayList<ToolBarMember>();
		if (GlobalUtil.isTrade) {

			toolBarMember.add(new ToolBarMember(GlobalUtil.getResourcesID(res,
					"menu_buy", "string"), GlobalUtil.getResourcesID(res,
					"menu_mairu", "drawable"), -1));
		

			toolBarMember.add(new ToolBarMember(GlobalUtil.getResourcesID(res,
					"menu_sell", "string"), GlobalUtil.getResourcesID(res,
					"menu_maichu", "drawable"), -1));
		
		}

		toolBarMember.add(new ToolBarMember(GlobalUtil.getResourcesID(res,
				"menu_kline", "string"), GlobalUtil.getResourcesID(res,
				"menu_kxian", "drawable"), -1));

		toolBarMember.add(new ToolBarMember(GlobalUtil.getResourcesID(res,
				"menu_add", "string"), GlobalUtil.getResourcesID(res,
				"menu_tianjia", "drawable"), -1));
		toolBarMember.add(new ToolBarMember(GlobalUtil.getResourcesID(res,
				"stock_news", "string"), GlobalUtil.getResourcesID(res,
				"menu_xinxidilei", "drawable"), -1));
		toolBarMember.add(new ToolBarMember(GlobalUtil.getResourcesID(res,
				"system_label", "string"), GlobalUtil.getResourcesID(res,
				"menu_xitong", "drawable"), -1));

		toolBarMember.add(new ToolBarMember(GlobalUtil.getResourcesID(res,
				"menu_stock", "string"), GlobalUtil.getResourcesID(res,
				"menu_geguziliao", "drawable"), -1));

		if (GlobalUtil.isDelayedService) {
			toolBarMember.add(new ToolBarMember(GlobalUtil.getResourcesID(res,
					"menu_qq_price", "string"), GlobalUtil.getResourcesID(res,
					"menu_qq_price", "drawable"), -1));
		}

		CustomizeMenu customizeMenu = new CustomizeMenu(this, toolBarMember,
				new OnTabClickListener() {

					@SuppressWarnings("deprecation")
					@Override
					public void onTabClick(int stringResourceID) {
						if (stringResourceID == GlobalUtil.getResourcesID(res,
								"menu_buy", "string")) {

							// When the current broker key equals the shown constant and the action
							// timeout flag is set, a timeout dialog replaces the trade screen.
							if ("CTS".equals(GlobalUtil.currBrokerKey)
									&& GlobalUtil.actionIsBooleanOutTime) {
								GlobalUtil.showScreenOutTimeDialog();
							} else {
								try {
									// The buy screen class is loaded by the name in
									// GlobalUtil.tradeBuyClassName and gets "B"; the sell branch
									// below passes "S". A missing class is only printed.
									new Verification().varify(
											TeletextActivity.this, Class
													.forName(GlobalUtil.tradeBuyClassName),
											stockPrice.reqCode, "B");
								} catch (ClassNotFoundException e) {
									e.printStackTrace();
								}
							}

						} else if (stringResourceID == GlobalUtil
								.getResourcesID(res, "menu_sell", "string")) {
							if ("CTS".equals(GlobalUtil.currBrokerKey)
									&& GlobalUtil.actionIsBooleanOutTime) {
								GlobalUtil.showScreenOutTimeDialog();
							} else {
								try {
									new Verification().varify(TeletextActivity.this,
													Class.forName(GlobalUtil.tradeSaleClassName),
													stockPrice.reqCode,	"S");
								} catch (ClassNotFoundException e) {
									e.printStackTrace();
								}
							}
						} else if (stringResourceID == GlobalUtil
								.getResourcesID(res, "menu_kline", "string")) {
							// Same K-line path as landscape onResume, but with false for
							// isSensorResume.
							process(false);

						} else if (stringResourceID == GlobalUtil
								.getResourcesID(res, "menu_add", "string")) {
							addChoice();
						} else if (stringResourceID == GlobalUtil
								.getResourcesID(res, "stock_news", "string")) {
							Intent intent = new Intent();
							intent.setClass(TeletextActivity.this, NewsMinesActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("title", title); // 传送名称
							bundle.putString("code", stockPrice.reqCode); // 传送代码
							intent.putExtras(bundle);
							intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							startActivity(intent);

						} else if (stringResourceID == GlobalUtil
								.getResourcesID(res, "system_label", "string")) {
							// Positions of the systemlist array map to: 0 ParameterActivity, 1
							// FlowDialog, 2 VersionDialog, 3 HelpDialog, 4 ServiceActivity, 5
							// DutyActivity, 6 TradeTelActivity; any other position does nothing.
							// The array order must match this switch.
							final AlertDialog alertDialog = new AlertDialog.Builder(
									TeletextActivity.this)
									.setItems(
											GlobalUtil.getResourcesID(res,
													"systemlist", "array"),
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog,
														int item) {
													switch (item) {

													case 0: // 参数设置
														Intent intent = new Intent();
														intent.setClass(TeletextActivity.this,
																ParameterActivity.class);
														intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
														startActivity(intent);
														break;
													case 1: // 流量统计
														new FlowDialog(TeletextActivity.this)
																.show();
														break;
													case 2: // 版本说明
														new VersionDialog(
																TeletextActivity.this)
																.show();
														break;
													case 3: // 帮助
														new HelpDialog(
																TeletextActivity.this)
																.show();
														break;
													case 4: // 客服热线
														intent = new Intent();
														intent.setClass(TeletextActivity.this,
																ServiceActivity.class);
														intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
														startActivity(intent);
														break;
													case 5: // 免责条款
														intent = new Intent();
														intent.setClass(TeletextActivity.this,
																DutyActivity.class);
														intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
														startActivity(intent);
														break;
													case 6:
														intent = new Intent();
														intent.setClass(TeletextActivity.this,
																TradeTelActivity.class);
														intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
														startActivity(intent);
														break;
													default:
														break;
													}

												}
											}).show();
							// Attributes are changed after show(). A dim amount of 0.001 with
							// FLAG_DIM_BEHIND keeps the flag set but leaves the screen behind
							// almost undimmed.
							WindowManager.LayoutParams lp = alertDialog
									.getWindow().getAttributes();
							lp.dimAmount = 0.001f;
							alertDialog.getWindow().setAttributes(lp);
							alertDialog.getWindow().addFlags(
									WindowManager.LayoutParams.FLAG_DIM_BEHIND);

						} else if (stringResourceID == GlobalUtil
								.getResourcesID(res, "menu_stock", "string")) {
							Intent intent = new Intent();
							intent.setClass(TeletextActivity.this, StockSectionActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("code", stockPrice.reqCode); // 传送代码
							// Same name rule as initTitleBar: empty when the child is not a
							// BasePriceModel.
							String stockName = "";
							if (stockPrice.child instanceof BasePriceModel) {
								
								stockName = ((BasePriceModel) stockPrice.child).name;
							}
							bundle.putString("name", stockName); // 传送名称
							bundle.putInt("accuracy", accuracy);
							intent.putExtras(bundle);
							intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							startActivity(intent);

						} else if (stringResourceID == GlobalUtil
								.getResourcesID(res, "bottom_back", "string")) {
							 backToPrevActivity(false);
						} else if (stringResourceID == GlobalUtil
								.getResourcesID(res, "menu_qq_price", "string")) {

							Intent intent = new Intent();
							intent.setClass(TeletextActivity.this,
									QQPriceWebView.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("stockprice", stockPrice);
							bundle.putSerializable("timergraphics",
									timerGraphics);
							bundle.putStringArray("ids", ids);
							intent.putExtras(bundle);
							intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							startActivity(intent);
						}
					}
				});

		return customizeMenu.createMenuDailog();
	}

	/**
	 * Requests K-line data for the code (reqType 3, reqParam 1, reqMax 200) on a worker thread and
	 * opens KLineActivity with the filled object. The title, ids, accuracy and this class go with
	 * it. isSensorResume is true from the landscape path in onResume and false from the menu.
	 */
	private void process(final boolean isSensorResume) {
		dataService = DataService.getInstance(0);

		if (progressDialog != null) {
			progressDialog.show();
		}
		final KLine kline = new KLine();
		kline.reqCode = stockPrice.reqCode;
		kline.reqType = 3; // K线，多日
		kline.reqParam = 1; // 多少日
		kline.reqMax = 200;
		kline.state = 0;

		// Skipped while another request holds dataService.model; then only the dialog is closed.
		if (dataService.model == null) {
			new Thread() {
				public void run() {
					GlobalUtil.modelLock = false;
					dataService.searchKLine(kline);
					try 
					{

						Tools.waittingForResponse(kline);
						// Switches screens only while the progress dialog is still showing; once
						// it has been dismissed, or set to null by onDestroy, the result is
						// dropped.
						if (progressDialog != null && progressDialog.isShowing()) {

							Intent intent = new Intent();
							intent.setClass(TeletextActivity.this, KLineActivity.class);
							Bundle bundle = new Bundle();
							bundle.putStringArray("ids", ids);
							bundle.putString("title", title);
							bundle.putSerializable("kline", kline);
							bundle.putBoolean("isSensorResume", isSensorResume);
							bundle.putSerializable("prevClass",	TeletextActivity.this.getClass());
							bundle.putInt("accuracy", accuracy);
							intent.putExtras(bundle);
							intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							startActivity(intent);
						}
					} catch (QueryTimeoutException e) 
					{
						handleQueryTimeout(e.getModel());
						e.printStackTrace();
					} 
					finally 
					{
						// Runs after success or timeout, freeing dataService.model for the next
						// request and closing the dialog.
						dataService.model = null;
						if (progressDialog != null) 
						{
							progressDialog.dismiss();
						}
					}
				}// end run().
			}.start();
		} else {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}
	}

	/**
	 * Add this stock to the choice list.
	 * 
	 * @return always true
	 */
	protected boolean addChoice() {
		String code = stockPrice.reqCode;
		Tools.addChoice(this, code);
		return true;
	}

	/**
	 * Closes the current push channels first; requestData opens them again at the end of its
	 * queries.
	 */
	public void refresh() {
		if (progressDialog != null) {
			progressDialog.show();
		}
		closeChannel();
		requestData();
		if (stockPrice != null) {
			initADRList(stockPrice.reqCode);
		} else {
			ImageView adrImageView = getADRImageView();
			if (adrImageView != null) {
				adrImageView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Runs the query chain on one worker thread: an optional teletext message, then price, trades,
	 * and for live local stocks the brokers, with channels opened last when push is on. A
	 * QueryTimeoutException from any wait except the message wait ends the chain in
	 * handleQueryTimeout. The finally block then clears dataService.model and closes the dialog.
	 */
	private void requestData() {
		dataService = DataService.getInstance(0);
		if (stockPrice != null && stockPrice.reqCode != null) {
			new Thread() {
				public void run() {
				    // state is reset before each query so that the later state == 1 test reflects
				    // only the newest reply.
				    stockPrice.state = 0;
					if (dataService.model == null) {
						
						GlobalUtil.modelLock = false;
						boolean isHKStockPrice = false;
						try {							
							// Both 'E' and 'e' prefixes count as local codes for the message
							// query.
							if ('E' == stockPrice.reqCode.charAt(0)|| 'e' == stockPrice.reqCode.charAt(0))
							{
								isHKStockPrice = true;
							}

							if (!isFuturesPrice && !isIndexPrice && isHKStockPrice) 
							{
								dataService
										.searchItemMessageInTeletxt(stockPrice);

								try 
								{
									// A timeout here is only printed, so the price query below
									// still runs.
									Tools.waittingForResponse(stockPrice,	2000);
								} 
								catch (QueryTimeoutException e) 
								{
									e.printStackTrace();
								}

								// The message becomes the top bar's bottom tip when the reply set
								// state to 1; otherwise the tip is cleared.
								if (stockPrice != null&& stockPrice.state == 1) {
									topToolBar.setBottomTips(stockPrice.teletextMsg);
								} else {
									topToolBar.setBottomTips(null);
								}
							} 
							else if ('N' != stockPrice.reqCode.charAt(0)) 
							{
								// Codes that are neither local stocks nor 'N' codes clear the tip;
								// 'N' codes keep whatever tip is already shown.
								topToolBar.setBottomTips(null);
							}

							stockPrice.state = 0;

							dataService.searchPrice(stockPrice);
							Tools.waittingForResponse(stockPrice);
 						    // The title is rebuilt after the price reply because the name comes
 						    // from the reply's child model.
 						    uiEventHandler.sendEmptyMessage(MSG_UPDATE_TITLE);
							// Delayed service queries no broker list and never opens channel 2;
							// closeChannel likewise closes channel 2 only under live service.
							if (GlobalUtil.isDelayedService) {
								if (stockPrice.state == 1
										&& stockPrice.teletextMsg != null
										&& stockPrice.teletextMsg
												.indexOf("SUSPENDED") != -1) {
									uiEventHandler
											.sendEmptyMessage(MSG_ITEM_SUSPENDED_TIP); // 显示停牌提示文字

								}

								uiEventHandler.sendEmptyMessage(MSG_UI_REFRESH_STOCK_TABLE);

								priceView.setStockPrice(stockPrice);
								trade = new Trade();
								trade.reqKey = stockPrice.reqCode;

								if (isIndexPrice) {
									// Delayed indexes keep 4 trades and other codes 3;
									// pushTradeChild trims to the same limits.
									trade.reqMax = 4;
								} else {
									trade.reqMax = 3;
								}

								dataService.searchTrade(trade);
								Tools.waittingForResponse(trade);

								priceView.postInvalidate(trade);

								if (GlobalUtil.pushFlag == 1) {

									// model is cleared here, before the channel requests, with
									// currActivity set so the service has this activity.
									dataService.model = null;
									dataService.currActivity = TeletextActivity.this;
									dataService.requestItemChannel(
											stockPrice.reqCode, 1, 8);
									dataService.requestItemChannel(
											stockPrice.reqCode, 1, 1);
								}

								if (progressDialog != null) {
									progressDialog.dismiss();
								}

							} else {

								if (stockPrice.state == 1
										&& stockPrice.teletextMsg != null
										&& stockPrice.teletextMsg
												.indexOf("SUSPENDED") != -1) {
									uiEventHandler
											.sendEmptyMessage(MSG_ITEM_SUSPENDED_TIP); // 显示停牌提示文字

								}

								uiEventHandler.sendEmptyMessage(MSG_UI_REFRESH_STOCK_TABLE);
								if ('E' == stockPrice.reqCode.charAt(0)) {
									uiEventHandler
											.sendEmptyMessage(MSG_ADD_BROKER_VIEW_EXPAND_TIP);
								}

								priceView.setStockPrice(stockPrice);

								trade = new Trade();
								trade.reqKey = stockPrice.reqCode;

								if (isIndexPrice) {
									// Live indexes keep 10 trades and other codes 3, matching the
									// limits in pushTradeChild.
									trade.reqMax = 10;
								} else {
									trade.reqMax = 3;
								}

								dataService.searchTrade(trade);
								Tools.waittingForResponse(trade);

								priceView.postInvalidate(trade);

								if (isIndexPrice || isFuturesPrice) {
									if (GlobalUtil.pushFlag == 1) {

										dataService.currActivity = TeletextActivity.this;
										dataService.requestItemChannel(stockPrice.reqCode, 1, 8);
										dataService.requestItemChannel(stockPrice.reqCode, 1, 1);
									}

									if (progressDialog != null) {
										progressDialog.dismiss();
									}
									// Index and futures stop after the trades; the finally block
									// below still runs on this return.
									return;
								}

								// 经纪商

								brokerList = new BrokerList();
								brokerList.reqStockCode = stockPrice.reqCode;

								dataService.queryBrokerList(brokerList, true);
								Tools.waittingForResponse(brokerList);

								GlobalUtil.modelLock = false; 
								
								// Integer halves: with 40 entries, 0-19 go to buy and 20-39 to
								// sell. With an odd count such as 41, the extra entry goes to sell
								// (20 and 21).
								int brokerSize = brokerList.brokers.size();
								buyBrokerList = new BrokerList();
								sellBrokerList = new BrokerList();

								for (int i = 0; i < brokerSize / 2; i++) {
									buyBrokerList.brokers.add(brokerList.brokers
											.get(i));
								}
								for (int i = brokerSize / 2; i < brokerSize; i++) {
									sellBrokerList.brokers
											.add(brokerList.brokers.get(i));
								}
								// Live local stocks open channels 2, 8 and 1 with argument 1;
								// closeChannel sends 0 for the same numbers.
								if (GlobalUtil.pushFlag == 1) {
									dataService.currActivity = TeletextActivity.this;
									dataService.requestItemChannel(stockPrice.reqCode, 1, 2);
									dataService.requestItemChannel(stockPrice.reqCode, 1, 8);
									dataService.requestItemChannel(stockPrice.reqCode , 1, 1);
								}

								// The broker views exist only for live local stocks, so either may
								// be null here.
								if (buyBrokersView != null) {
									buyBrokersView
											.postInvalidate(buyBrokerList);
								}

								if (sellBrokersView != null) {
									sellBrokersView
											.postInvalidate(sellBrokerList);
								}

								if (progressDialog != null) {
									progressDialog.dismiss();
								}
							}// end if,else.
						}// end try.
						catch (QueryTimeoutException e)
						{
							handleQueryTimeout(e.getModel());
							e.printStackTrace();
						} // end catch.
						finally
						{
							dataService.model = null;
							if (progressDialog != null)
							{
								progressDialog.dismiss();
							}
						} // end finally.
					} else {
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
					}
				}// end run()
			}.start();
		} else {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}
	}

	/**
	 * 关闭Push推送
	 */
	private void closeChannel() {
		// Acts only when push is on and both a quote and a service exist. Channel 2 is closed only
		// under live service, the one case where requestData opens it, and clearing currActivity
		// undoes the assignment made there.
		if (GlobalUtil.pushFlag == 1 && stockPrice != null
				&& dataService != null) {
			if (!GlobalUtil.isDelayedService) {
				dataService.requestItemChannel(
						stockPrice.reqCode, 0, 2);
			}
			dataService.requestItemChannel(
					stockPrice.reqCode, 0, 8);
			dataService.requestItemChannel(
					stockPrice.reqCode, 0, 1);
			dataService.currActivity = null;
		}
	}

	/**
	 * Stops the US timer and closes the channels before leaving the front; onResume starts both
	 * again.
	 */
	@Override
	protected void onPause() {
		if (timer != null) {
			timer.cancel();
		}
		this.closeChannel();
		super.onPause();
	}

	/**
	 * Current quote, as last set by onResume or pushStockPrice.
	 */
	public StockPrice getStockPrice() {
		return stockPrice;
	}

	/**
	 * Trade list drawn by priceView; null until requestData has built one.
	 */
	public Trade getTrade() {
		return trade;
	}

	/**
	 * 根据涨跌值确定颜色
	 * 
	 * @param upDown 涨跌值
	 */
	private int getColor(double upDown) {
		int upDownColor;
		// Index 0 for a rise, 1 for a fall and 2 for no change, in the scheme chosen by
		// GlobalUtil.usage. For example, upDown -0.05 picks index 1.
		if (upDown > 0) {
			upDownColor = GlobalUtil.getStockColor(res, GlobalUtil.usage, 0);
		} else if (upDown < 0) {
			upDownColor = GlobalUtil.getStockColor(res, GlobalUtil.usage, 1);
		} else {
			upDownColor = GlobalUtil.getStockColor(res, GlobalUtil.usage, 2);
		}

		return upDownColor;
	}

	/**
	 * 根据当前价格与收盘价确定颜色
	 * 
	 * @param price 现价 (当前价, 开盘, 最高, 最低)
	 * @param closingPrice 收盘价
	 */
	public int getColor(double price, double closingPrice) {
		// Starts from this screen's unchanged color, so equal prices keep it. For example, price
		// 10.5 against close 10.2 picks index 0, while 10.2 against 10.2 stays unchanged;
		// getColor(double) uses index 2 for that case instead.
		int color = teletext_price_unchanged_color;
		if (price > closingPrice) {
			color = GlobalUtil.getStockColor(res, GlobalUtil.usage, 0);
		} else if (price < closingPrice) {
			color = GlobalUtil.getStockColor(res, GlobalUtil.usage, 1);
		}
		return color;
	}

	private String getUpDownTag(double price, double closingPrice) {
		// Empty when the price equals the close, so the current-price text then starts with the
		// separating space.
		String upDownTag = "";
		if (price > closingPrice) {
			upDownTag = "↑";
		} else if (price < closingPrice) {
			upDownTag = "↓";
		}
		return upDownTag;
	}

	/**
	 * Fills the detail table from the quote's child model; it is called only through
	 * uiEventHandler. Values of 0 or less leave empty cells, each present price is colored against
	 * the previous close, and labels change for index and futures codes. The child's accuracy is
	 * stored for other screens.
	 */
	private void refreshStockDetailTable(StockPrice stockPrice) {
		if (stockPrice != null) {
			if (stockPrice.child instanceof BasePriceModel) {

				BasePriceModel baseChild = (BasePriceModel) stockPrice.child;
				accuracy = baseChild.accuracy;

				// When other markets are hidden, codes with an 'A' or 'B' prefix are masked.
				// Server type 0 masks all of them, and server type 1 masks those not found in the
				// lists returned by getHGT() and getSGT().
				if (!GlobalUtil.ISSHOWOTHERMARKET
						&& (stockPrice.reqCode.charAt(0) == 'A' || stockPrice.reqCode
								.charAt(0) == 'B')) {
					if (GlobalUtil.marketServerType == 1) {
						if (!GlobalUtil.mSharePreferenceUtil.getHGT().contains(
								stockPrice.reqCode)
								&& !GlobalUtil.mSharePreferenceUtil.getSGT()
										.contains(stockPrice.reqCode)) {
							// A new BasePriceModel replaces the received one, so the rows below
							// show its values rather than the reply's; accuracy was already read
							// above.
							baseChild = new BasePriceModel();
						}
					} else if (GlobalUtil.marketServerType == 0) {
						baseChild = new BasePriceModel();
					}
				}

				// Open price colored against the previous close; the color is applied only when
				// openPrice is above zero.
				int color = getColor(baseChild.openPrice,
						baseChild.prvClosePrice);
				if (baseChild.openPrice > 0) {

					tvOpeningPrice.setTextColor(color);
					tvOpeningPrice.setText(NumberUtil.decimalFormat(
							baseChild.openPrice, baseChild.accuracy));
				} else {
					tvOpeningPrice.setText("");
				}

				if (baseChild.highPrice > 0) {
					color = getColor(baseChild.highPrice,
							baseChild.prvClosePrice);
					tvHighPrice.setTextColor(color);
					tvHighPrice.setText(NumberUtil.decimalFormat(
							baseChild.highPrice, baseChild.accuracy));
				} else {
					tvHighPrice.setText("");
				}

				if (baseChild.lowPrice > 0) {
					color = getColor(baseChild.lowPrice,
							baseChild.prvClosePrice);
					tvLowPrice.setTextColor(color);
					tvLowPrice.setText(NumberUtil.decimalFormat(
							baseChild.lowPrice, baseChild.accuracy));
				} else {
					tvLowPrice.setText("");
				}
				if (baseChild.prvClosePrice > 0) {
					tvClosingPrice.setText(NumberUtil.decimalFormat(
							baseChild.prvClosePrice, baseChild.accuracy));
				} else {
					tvClosingPrice.setText("");
				}
				// The current price colors its background rather than its text; for example, 10.5
				// over a 10.2 close gives the rising color behind "↑ " and the formatted price.
				if (baseChild.nominalPrice > 0) {

					int curPriceBgColor = getColor(baseChild.nominalPrice,
							baseChild.prvClosePrice);
					tvCurrentPrice.setBackgroundColor(curPriceBgColor);
					int curPricefgColor = Color.WHITE;
					// Green or unchanged backgrounds get the green-background foreground, a red
					// background gets the red-background foreground, and any other color gets
					// white.
					if (curPriceBgColor == res.getColor(GlobalUtil
							.getResourcesID(res, "green", "color"))
							|| curPriceBgColor == teletext_price_unchanged_color) {
						curPricefgColor = teletext_price_greenbg_fg_color;
					} else if (curPriceBgColor == res.getColor(GlobalUtil
							.getResourcesID(res, "red", "color"))) {
						curPricefgColor = teletext_price_redbg_fg_color;
					}
					tvCurrentPrice.setTextColor(curPricefgColor);
					String upDownTag = getUpDownTag(baseChild.nominalPrice,
							baseChild.prvClosePrice);
					tvCurrentPrice.setText(upDownTag
							+ " "
							+ NumberUtil.decimalFormat(
									baseChild.nominalPrice,
									baseChild.accuracy));
				} else {
					tvCurrentPrice.setBackgroundColor(Color.BLACK);
					tvCurrentPrice.setText("");
				}

				// Needs both prices above zero; the change is formatted to the model's accuracy
				// and followed by the extent string built with argument 2.
				if (baseChild.nominalPrice > 0 && baseChild.prvClosePrice > 0) {
					double upDown = BizCalculator.getUpDown(
							baseChild.nominalPrice, baseChild.prvClosePrice);
					int upDownColor = getColor(upDown);
					String strExtent = BizCalculator
							.getUpDownExtentString(baseChild.nominalPrice,
									baseChild.prvClosePrice, 2);
					tvUpDownAndExtent.setTextColor(upDownColor);
					tvUpDownAndExtent.setText(NumberUtil.decimalFormat(upDown,
							baseChild.accuracy)
							+ " " + strExtent);
				} else {
					tvUpDownAndExtent.setText("");
				}
				tvVolume.setText(NumberUtil.volumeFormat(baseChild.share,
						GlobalUtil.language, true));

				// Index and futures codes reuse the volume label for other captions.
				if (isIndexPrice) {

					tvLabelVolume.setText(res.getString(GlobalUtil
							.getResourcesID(res, "teletext_composition",
									"string")));
				} else if (isFuturesPrice) {
					tvLabelVolume.setText(res.getString(GlobalUtil
							.getResourcesID(res, "teletext_spread", "string")));
				}

				if (baseChild.turnover > 0) {
					tvBusinessVolume.setText(NumberUtil.volumeFormat(
							baseChild.turnover, GlobalUtil.language, true));
					if (isFuturesPrice) {
						tvLabelBusinessVolume.setText(res.getString(GlobalUtil
								.getResourcesID(res, "teletext_unbalanced",
										"string")));
					}
				} else {
					tvBusinessVolume.setText("");
				}

				if (!isIndexPrice && !isFuturesPrice) {
					if (baseChild.nominalPrice > 0) {
						// Drops the alpha byte from the ARGB hex to get an HTML color; for
						// example, 0xFFFF0000 gives "ffff0000", which becomes "#ff0000".
						String buyColor = "#"
								+ Integer.toHexString(teletext_buy_color)
										.substring(2);
						String sellColor = "#"
								+ Integer.toHexString(teletext_sell_color)
										.substring(2);

						// HTML spread: the price-down step in the buy color, a white slash, then
						// the price-up step in the sell color, all rendered by Html.fromHtml.
						String strBidAskSpread = "<font color='" + buyColor
								+ "'>"
								+ NumberUtil.decimalFormat(BizCalculator
										.getPriceDownDiff(baseChild.nominalPrice),
										baseChild.accuracy) + "</font>"
								+ "<font color='#FFFFFF'> /</font>" + "<font color='" + sellColor
								+ "'>"
								+ NumberUtil.decimalFormat(BizCalculator
										.getPriceUpDiff(baseChild.nominalPrice),
										baseChild.accuracy) + "</font>";
						tvBidAskSpread.setText(Html.fromHtml(strBidAskSpread));
					} else {
						tvBidAskSpread.setText("");
					}
				} else {
					tvLabelSpread.setText("");

					// Indexes under delayed service drop the filler row; removeView on a row that
					// is already removed does nothing.
					if (isIndexPrice&&GlobalUtil.isDelayedService) {						
						priceTable.removeView(tableRowFill);
					}
				}
			}
			// PE is filled for stock children and then blanked again below for index and futures
			// codes.
			if (stockPrice.child instanceof StockPriceChildren) {
				StockPriceChildren child = (StockPriceChildren) stockPrice.child;
				tvPE.setText(NumberUtil.decimalFormat(child.pe, child.accuracy));
			}

			if (isIndexPrice || isFuturesPrice) {
				tvPE.setText("");

				tvLabelPE.setText("");
			}
		}
	}

	/**
	 * Replaces one side of the queue from bare broker codes and asks the service for names with
	 * false. That side is redrawn only when the list then holds exactly 40 entries; other sizes
	 * leave the view showing its previous list.
	 */
	public void pushBrokersData(int[] brokerCodes, boolean isBid) {
	
		if (isBid) {
			
			buyBrokerList = new BrokerList();
			buyBrokerList.addBrokers(brokerCodes);
			
			dataService.queryBrokerNames(buyBrokerList, false);
			
			if (buyBrokerList.brokers.size() == 40) {
				if (buyBrokersView != null) {
					buyBrokersView.postInvalidate(buyBrokerList);
				}
			}
		} else {
			
			sellBrokerList = new BrokerList();
			sellBrokerList.addBrokers(brokerCodes);
			dataService.queryBrokerNames(sellBrokerList, false);
			
			if (sellBrokerList.brokers.size() == 40) {
				if (sellBrokersView != null) {
					sellBrokersView.postInvalidate(sellBrokerList);
				}
			}
		}
	}

	/**
	 * A null quote is ignored. The field is assigned before the message is sent because the
	 * handler reads the field, not the argument.
	 */
	public void pushStockPrice(StockPrice stockPrice) {
		if (stockPrice != null) {
			this.stockPrice = stockPrice;
			uiEventHandler.sendEmptyMessage(MSG_UI_REFRESH_STOCK_TABLE);
			priceView.setStockPrice(stockPrice);
		}
	}

	/**
	 * Keeps trade.subList as a rolling window and does nothing until requestData has created
	 * trade. For example, a stock list at 3 loses index 0 and gains the new entry, staying at 3. A
	 * longer list is first trimmed to limit - 1 before the append.
	 */
	public void pushTradeChild(TradeChildren tradeChild) {
		if (trade != null && tradeChild != null) {
			int limitRecords; // 交易集合大小
			if (stockPrice.child instanceof IndexPriceChildren) {
				if (GlobalUtil.isDelayedService) {
					limitRecords = 4;
				} else {
					limitRecords = 10;
				}

			} else {
				limitRecords = 3;
			}

			while (trade.subList.size() >= limitRecords) {
				trade.subList.remove(0);
			}
			trade.subList.add(tradeChild);

			priceView.postInvalidate(trade);
		}
	}

	/**
	 * Tells a horizontal swipe from a tap on the broker area: a swipe toggles code-only display,
	 * and a tap toggles the expanded layout.
	 */
	class BrokerListTouchListener implements View.OnTouchListener {
		private Point point;
		private boolean isMoved;

		public BrokerListTouchListener() {
			super();
			this.point = new Point(0, 0);
			isMoved = false;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int x = (int) event.getRawX();
			int y = (int) event.getRawY();
			// DOWN records the raw start point, MOVE only sets isMoved, and UP decides. For
			// example, down at x 100 and up at x 140 after moving gives 40 > 30, a swipe; up at x
			// 120 gives 20, treated as a tap.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				point.x = x;
				point.y = y;
				break;
			case MotionEvent.ACTION_UP:
				if (isMoved) {
					isMoved = false;
					if ((x - point.x) > 30) { // 按下的点到抬起的点X轴相减大于30
						onTouchXMoved();
					} else if ((point.x - x) > 30) {
						onTouchXMoved();
					} else {
						onClickBrokersView();
					}
				} else {
					onClickBrokersView();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				isMoved = true;
				break;
			default:
				break;
			}
			// Returning true from ACTION_DOWN is what lets the platform deliver the later MOVE and
			// UP events to this listener.
			return true;
		}

		/**
		 * The buy view's style decides for both views; from DISPLAY_ALL_DATA a swipe changes
		 * nothing.
		 */
		private void onTouchXMoved() {
			if (!isFuturesPrice && !isIndexPrice) {
				BrokersDisplayStyle currentStyle = buyBrokersView
						.getDisplayStyle();
				if (currentStyle == BrokersDisplayStyle.DISPLAY_CODE_ONLY) {
					buyBrokersView
							.postInvalidate(BrokersDisplayStyle.DISPLAY_NORMAL);
					sellBrokersView
							.postInvalidate(BrokersDisplayStyle.DISPLAY_NORMAL);
				} else if (currentStyle == BrokersDisplayStyle.DISPLAY_NORMAL) {
					buyBrokersView
							.postInvalidate(BrokersDisplayStyle.DISPLAY_CODE_ONLY);
					sellBrokersView
							.postInvalidate(BrokersDisplayStyle.DISPLAY_CODE_ONLY);
				}
			}
		}

	}

	/**
	 * Toggles the expanded layout of both broker views. Expanding saves copies of both layout
	 * params and then edits the live objects in place. Collapsing puts the saved copies back and
	 * returns the views to DISPLAY_NORMAL.
	 */
	private void onClickBrokersView() {
		if (!isFuturesPrice && !isIndexPrice) {
			BrokersDisplayStyle currentStyle = buyBrokersView.getDisplayStyle();
			if (currentStyle == BrokersDisplayStyle.DISPLAY_ALL_DATA) {
				if (originalTopLp != null) {
					contentTopLinearLayout.setLayoutParams(originalTopLp);
				}
				if (originalBottomLp != null) {
					contentBottomLinearLayout
							.setLayoutParams(originalBottomLp);
				}
				buyBrokersView
						.postInvalidate(BrokersDisplayStyle.DISPLAY_NORMAL);
				sellBrokersView
						.postInvalidate(BrokersDisplayStyle.DISPLAY_NORMAL);
			} else {
				LinearLayout.LayoutParams topLp = (LinearLayout.LayoutParams) contentTopLinearLayout
						.getLayoutParams();
				// The MarginLayoutParams constructor copies size and margins but not the
				// LinearLayout weight, so the weight is copied by hand.
				originalTopLp = new LinearLayout.LayoutParams((MarginLayoutParams) topLp);
				originalTopLp.weight = topLp.weight;
				// For example, portrait with screenHeight 800 gives the top area weight 7 against
				// 1 for the bottom; a height of 320 or less, or landscape, gives 888 against 1.
				if (screenHeight > 320
						&& screenOrientation != Configuration.ORIENTATION_LANDSCAPE) {
					topLp.weight = 7;
				} else {
					topLp.weight = 888;
				}
				topLp.height = LinearLayout.LayoutParams.FILL_PARENT;
				contentTopLinearLayout.setLayoutParams(topLp);

				LinearLayout.LayoutParams bottomLp = (LinearLayout.LayoutParams) contentBottomLinearLayout
						.getLayoutParams();
				originalBottomLp = new LinearLayout.LayoutParams((MarginLayoutParams) bottomLp);
				originalBottomLp.weight = bottomLp.weight;
				bottomLp.weight = 1;
				contentBottomLinearLayout.setLayoutParams(bottomLp);

				buyBrokersView
						.postInvalidate(BrokersDisplayStyle.DISPLAY_ALL_DATA);
				sellBrokersView
						.postInvalidate(BrokersDisplayStyle.DISPLAY_ALL_DATA);
			}

			// The tip image is hidden while expanded and shown when collapsed; isBrokerViewExpand
			// flips only when the image exists.
			if (brokerViewExpandTipImage != null) {
				isBrokerViewExpand = !isBrokerViewExpand;
				if (isBrokerViewExpand) {
					brokerViewExpandTipImage.setVisibility(View.GONE);
				} else {
					brokerViewExpandTipImage.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Collapses the views if they were left expanded, so each resume starts in the normal layout
	 * with the tip visible.
	 */
	private void resetBrokersView() {
		if (buyBrokersView != null) {
			BrokersDisplayStyle currentStyle = buyBrokersView
					.getDisplayStyle();

			if (currentStyle == BrokersDisplayStyle.DISPLAY_ALL_DATA) {
				if (originalTopLp != null) {
					contentTopLinearLayout.setLayoutParams(originalTopLp);
				}
				if (originalBottomLp != null) {
					contentBottomLinearLayout
							.setLayoutParams(originalBottomLp);
				}
				buyBrokersView
						.postInvalidate(BrokersDisplayStyle.DISPLAY_NORMAL);
				sellBrokersView
						.postInvalidate(BrokersDisplayStyle.DISPLAY_NORMAL);

				isBrokerViewExpand = false;

				if (brokerViewExpandTipImage != null) {
					brokerViewExpandTipImage.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Overrides the base hook with a full refresh.
	 */
	@Override
	protected void refreshUIData() {
		refresh();
	}

	/**
	 * Adds a tappable expand image over the content, once, through addContentView. The top padding
	 * is priceView height + top bar height - imageHeight*2/3 - 5; for example, 200 + 60 - 20 - 5 =
	 * 235 px for a 30 px image. Integer math multiplies by 2 before dividing by 3.
	 */
	private void addBrokerViewExpandTip() {
		if (brokerViewExpandTipLayout == null) {
			brokerViewExpandTipLayout = new LinearLayout(this);
			brokerViewExpandTipImage = new ImageView(this);
			Bitmap mBitmap = BitmapFactory.decodeResource(getResources(),
					GlobalUtil.getResourcesID(res, "control_up_expand",
							"drawable"));
			int imageHeight = mBitmap.getHeight();
			brokerViewExpandTipImage.setImageBitmap(mBitmap);
			brokerViewExpandTipImage.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					onClickBrokersView();
				}
			});

			brokerViewExpandTipImage.setImageBitmap(mBitmap);

			brokerViewExpandTipLayout.addView(brokerViewExpandTipImage);
			brokerViewExpandTipLayout.setPadding(5,
					priceView.getMeasuredHeight()
							+ topToolBar.getMeasuredHeight() - imageHeight * 2
							/ 3 - 5, 0, 0);
			LayoutParams mLayoutParams = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			brokerViewExpandTipLayout.setLayoutParams(mLayoutParams);
			this.addContentView(brokerViewExpandTipLayout, mLayoutParams);
		}
	}

	/**
	 * Created while the activity is constructed, so messages run on the activity's thread;
	 * requestData's worker thread posts here for changes to the table, tip and title views.
	 */
	private Handler uiEventHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_UI_REFRESH_STOCK_TABLE:
				refreshStockDetailTable(stockPrice);
				break;
			case MSG_ADD_BROKER_VIEW_EXPAND_TIP:
				addBrokerViewExpandTip();
				break;
			case MSG_ITEM_SUSPENDED_TIP:
				// The first time, builds a red centred tip and positions it with padding. For
				// example, width 480 with text width 100 gives left padding 190, and height 800
				// with font height 20 gives top padding 390 - 10 = 380. Later messages only make
				// the existing view visible again.
				if (tvSuspendedTips == null) {// 初次添加，停牌提示定位到正中居中

					
					Display disp = TeletextActivity.this.getWindowManager().getDefaultDisplay();
					int h = disp.getHeight(); // 获取手机屏高
					int w = disp.getWidth();

					LinearLayout mLinearLayout = new LinearLayout(TeletextActivity.this);
					tvSuspendedTips = new TextView(TeletextActivity.this);
					String tips = res.getString(GlobalUtil.getResourcesID(res,"teletext_suspended_tips", "string"));
					tvSuspendedTips.setText(tips);
					tvSuspendedTips.setTextColor(Color.RED);
					tvSuspendedTips.setGravity(Gravity.CENTER);

					// Size in pixels from a dimension resource, so the Paint measurement below
					// matches the drawn text.
					tvSuspendedTips.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(GlobalUtil.getResourcesID(res,"sp12","dimen")));

					// 测量提示文字的宽度和高度
					Paint paint = tvSuspendedTips.getPaint();
					int tipsWidth = (int) Math.ceil(paint.measureText(tips));
					FontMetrics fm = paint.getFontMetrics();
					int fontHeight = (int) Math.ceil(fm.descent - fm.top);

					mLinearLayout.addView(tvSuspendedTips);
					mLinearLayout.setPadding((w - tipsWidth) / 2, (h - fontHeight) / 2 - 10, 0, 0); // 矫正停牌说明宽高

					LayoutParams mLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					TeletextActivity.this.addContentView(mLinearLayout, mLayoutParams);
				} else {
					tvSuspendedTips.setVisibility(View.VISIBLE);
				}
				break;
			case MSG_UPDATE_TITLE:
					initTitleBar();
					break;
			default:
				break;
			}
		}
	};

	// 定时器执行的任务(间隔为30s，主要是用来刷新交易时段)
	private Handler taskHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Only the 30 s timer posts here, and that timer exists only after usMarketInfo was
			// created.
			usMarketInfo.setText(getUSMarketInfo());
		}
	};

	/**
	 * Closes both dialogs before destruction, since a dialog still showing when its activity is
	 * destroyed leaks its window.
	 */
	@Override
	protected void onDestroy() { // 监听销毁调用
		if (menuDialog != null) {
			menuDialog.dismiss();
			menuDialog = null;
		}
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		super.onDestroy();
	}

	/**
	 * 
	 * @return 获取美股交易休市日期信息
	 */
	private String getUSMarketInfo() {
		// Returns the session text, a tab, then the clock. The session comes from buyVolume5 of a
		// stock child: values above 1,000,000 are divided by 100 first (1,530,000 becomes 15,300)
		// before NumberUtil.getUSMarketStats maps them to a string id. Without such a child, only
		// the clock is returned.
		String marketStatus = "";
		if (stockPrice.child instanceof StockPriceChildren) {
			StockPriceChildren child = (StockPriceChildren) stockPrice.child;

		
			double usTime = child.buyVolume5;
			if(usTime > 1000000){
				usTime =  usTime/100;
			}
			int marketStatsResourcesID = NumberUtil.getUSMarketStats(res, usTime);//获取当前美股时段
			marketStatus = res
					.getString(marketStatsResourcesID)
					+ "\t";
		}

		// 获取当前美股时间
		SimpleDateFormat sdf = new SimpleDateFormat("", Locale.SIMPLIFIED_CHINESE);
		TimeZone timezone = TimeZone.getTimeZone("GMT"); // 这里可以设置为美国或华盛顿的时区
		sdf.setTimeZone(timezone);// 设置时区
		sdf.applyPattern("yyyy-MM-dd HH:mm ");

		// The clock is now minus GlobalUtil.usTimeSpacing in milliseconds, formatted as yyyy-MM-dd
		// HH:mm in the GMT zone and then suffixed with "EST". DateFormat.format(Object) accepts
		// any Number as milliseconds, which is why a double works here.
		double ustime = System.currentTimeMillis() - GlobalUtil.usTimeSpacing; // 以当期毫秒数为标准计算美股时间
		String localTime = sdf.format(ustime) + "EST";

		return marketStatus + localTime;
	}

	/**
	 * Redraws both broker views with the lists they already hold; a view that does not exist for
	 * this code is skipped.
	 */
	public void pushBrokersName() {

		if (buyBrokersView != null) {
			buyBrokersView.postInvalidate();
		}

		if (sellBrokersView != null) {
			sellBrokersView.postInvalidate();
		}
	}

}
