/*
 * Shows an intraday minute chart for one instrument, with price, average-price and volume curves,
 * axis labels, a touch cursor with a detail box and side panels, and lets the user step through a
 * list of codes or jump to K-line, quote, news and trade screens. onResume reads the snapshot and
 * minute data from the intent, measures fonts and margins, then builds a TrendView whose
 * constructor starts either a push subscription or a polling thread. Every update runs the same
 * chain: a price request, a waiter thread, the handler from refresh(), then a TimerGraphics
 * request and another repaint. Activity and inner view share all chart fields, and onDraw
 * re-derives the scale and arrays from them on every frame. The flags isLoop, isNewLock,
 * klineHandler and dataService.model decide which requests may start.
 */
package com.fennoto.common.market;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennoto.common.common.component.CustomizeMenu;
import com.fennoto.common.common.component.ToolBar;
import com.fennoto.common.common.component.ToolBarMember;
import com.fennoto.common.common.util.NumberUtil;
import com.fennoto.common.common.util.StringUtil;
import com.fennoto.common.common.util.Tools;
import com.fennoto.common.market.exception.QueryTimeoutException;
import com.fennoto.common.market.model.IndexPriceChildren;
import com.fennoto.common.market.model.KLine;
import com.fennoto.common.market.model.StockPrice;
import com.fennoto.common.market.model.StockPriceChildren;
import com.fennoto.common.market.model.TimerGraphics;
import com.fennoto.common.market.model.TimerGraphicsChildren;
import com.fennoto.common.market.service.DBProvider;
import com.fennoto.common.market.service.DataService;
import com.fennoto.common.market.service.GlobalUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Holds all chart state in fields that the inner TrendView reads and writes, so the drawing
 * methods depend on values set in onResume and on the last snapshot copied in onDraw.
 */
public class DetailTrend extends BaseActivity {
	
	private TrendView trendView;
	/**
	 * handler is created in TrendView.refresh() and receives every price and minute-data reply;
	 * klineHandler is non-null only while a K-line request from process() is pending, and while it
	 * is set the price handler and the poll loop stand aside.
	 */
	private Handler handler, klineHandler;
	private DataService dataService;
	private DBProvider provider = null;
	private TimerGraphics timerGraphics;
	private KLine kline;
	private StockPrice stockPrice;
	private ProgressDialog progressDialog;
	private Resources res;
	/**
	 * Decimal places for prices; the default 3 is replaced by the snapshot's accuracy on every
	 * frame.
	 */
	private int accuracy = 3;
	private String stockName, title;
	/**
	 * Parallel per-minute arrays, one entry per TimerGraphicsChildren; initTimerPrice allocates
	 * them to the subList size, and the drawing and detail code index them by startIndex plus the
	 * cursor column.
	 */
	private double[] price = null, share = null, average_price = null, turnOver = null;
	private int[] direction = null, times = null;
	private Paint p;
	private LinearLayout layout;
	private boolean is_special = true;
	/**
	 * Cursor column in minutes from the left edge of the plot; -1 means no cursor, which also
	 * makes onDraw set detailPositon to 0 so no axis label is hidden.
	 */
	private int current_line_location = -1;
	private int startIndex = 0, length = 0;
	/**
	 * max_price and min_price are the plotted scale, symmetric about middle_price;
	 * actual_max_price and actual_min_price come from the snapshot's high and low and start at 0
	 * and Double.MAX_VALUE so the first real value replaces them.
	 */
	private double max_price = 0, min_price = 0, middle_price = 0, actual_max_price = 0, actual_min_price = Double.MAX_VALUE;
	private double open_price = 0, current_price = 0, max_share = 0, min_share = Double.MAX_VALUE, total_share = 0, total_money = 0;
	/**
	 * width comes from the display in onResume and height from the layout on each draw;
	 * price_width is width minus both margins, and the area below top_margin is split two thirds
	 * price and one third volume.
	 */
	private int width = 0, height = 0, price_width = 0, price_height = 0, share_height = 0;
	/**
	 * Equals price_width divided by totalItems; a 400-pixel plot over 241 minutes gives about 1.66
	 * pixels per minute.
	 */
	private float internal = 0;// 横轴坐标间隔
	private int lineWidth = 1;// 默认为一个象素
	/**
	 * The default 240 is replaced in onResume by the summed session lengths from timeRange, before
	 * TrendView is built.
	 */
	private int totalItems = 240;// 最大分时数
	private int top_margin = 0, left_margin = 0, right_margin = 0;
	/**
	 * w1 is the measured width of the digit "2" and is the unit for margins and panel widths; ws
	 * is the width of the first character of the sale_text string; adjust_slight is half of w1.
	 */
	private int ws, w1, adjust_slight;
	private double prvClose = 0d;
	/**
	 * isLoop keeps the polling thread alive and lets the handler accept replies; the TrendView
	 * constructor sets it, onPause and the jump to the K-line screen clear it. is_first_screen and
	 * is_second_screen choose the right-hand panel in the non-special layout.
	 */
	private boolean isLoop, is_first_screen = true, is_second_screen = true;
	/**
	 * Five order-book levels copied from the stock snapshot, level 1 at index 0; resetParams
	 * replaces them with zeroed arrays.
	 */
	private double[] sell_price = new double[5], sell_volume = new double[5], buy_price = new double[5], buy_volume = new double[5];
	private double nei_pan = 0, wai_pan = 0, volumeRatio, priceEarning;
	private String rate = "", difference = "";
	private WebView webView;
	private Dialog menuDialog;
	private int itemType, rise, unchg, down;
	// 显示字体的大小
	private int fontHeight = 0;
	private float fontSize = 0.0f;
	private Timer timer;
	private EditText dialogEditText;
	/**
	 * Set by any move between down and up; only then does the release check for a vertical swipe.
	 */
	private boolean touchMove = false;
	private int touchY;
	/**
	 * onDraw sets 0 when there is no cursor; the cursor code sets 1 when the cursor is past the
	 * middle of the plot, where drawDetail puts the box at the left edge, and 2 otherwise, where
	 * the box goes to the right edge. drawYPriceLable hides labels lying under the box.
	 */
	private int detailPositon;// 1:右边，2:左边
	/**
	 * Codes the user can step through with prev() and next(); indexSelected holds the current
	 * position once it has been found and is -1 until then.
	 */
	private String[] ids;
	private int indexSelected = -1;
	/**
	 * True from the moment an instrument switch is requested until its minute data arrives or a
	 * request times out; while set, touches and keys are ignored, and polling and manual refresh
	 * send nothing.
	 */
	private boolean isNewLock = false;
	private boolean isFrist = true;
	/**
	 * Driven by the 30-second timer set up in onResume; it only repaints, so onDraw redraws from
	 * the data already held, which also updates the clock label drawn for 'N' codes.
	 */
	private Handler taskHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 迭代任务
			trendView.postInvalidate();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView; the layout is looked up by name
		// through GlobalUtil rather than by a generated constant.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		res = this.getResources();
		GlobalUtil.setLocale(res);
		this.setContentView(GlobalUtil.getResourcesID(res, "market_detailtrend", "layout"));
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Clears the scale, bounds and order-book fields first so nothing from a previous
		// instrument or visit reaches the first frame.
		this.resetParams();
		dataService = DataService.getInstance(0);
		LinearLayout topLinearLayout = (LinearLayout) findViewById(GlobalUtil.getResourcesID(res,
				"topLinearLayout", "id"));
		LinearLayout bodyLinearLayout = (LinearLayout) findViewById(GlobalUtil.getResourcesID(res,
				"bodyLinearLayout", "id"));
		LinearLayout bottomLinearLayout = (LinearLayout) findViewById(GlobalUtil.getResourcesID(res,
				"bottomLinearLayout", "id"));
		// Landscape and portrait give the top bar, body and bottom bar different weights: 4.3, 1.6
		// and 4.3 against 4.5, 1 and 4.5.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			LinearLayout.LayoutParams topLinearLayoutLayoutParams = (LinearLayout.LayoutParams) topLinearLayout.getLayoutParams();
			topLinearLayoutLayoutParams.weight = 4.3f;
			LinearLayout.LayoutParams bodyLinearLayoutLayoutParams = (LinearLayout.LayoutParams) bodyLinearLayout.getLayoutParams();
			bodyLinearLayoutLayoutParams.weight = 1.6f;
			LinearLayout.LayoutParams bottomLinearLayoutLayoutParams = (LinearLayout.LayoutParams) bottomLinearLayout.getLayoutParams();
			bottomLinearLayoutLayoutParams.weight = 4.3f;
		} else {
			LinearLayout.LayoutParams topLinearLayoutLayoutParams = (LinearLayout.LayoutParams) topLinearLayout.getLayoutParams();
			topLinearLayoutLayoutParams.weight = 4.5f;
			LinearLayout.LayoutParams bodyLinearLayoutLayoutParams = (LinearLayout.LayoutParams) bodyLinearLayout.getLayoutParams();
			bodyLinearLayoutLayoutParams.weight = 1;
			LinearLayout.LayoutParams bottomLinearLayoutLayoutParams = (LinearLayout.LayoutParams) bottomLinearLayout.getLayoutParams();
			bottomLinearLayoutLayoutParams.weight = 4.5f;
		}
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			this.ids = getIntent().getExtras().getStringArray("ids");
			this.stockPrice = (StockPrice) getIntent().getExtras().getSerializable("stockprice");
			this.timerGraphics = (TimerGraphics)getIntent().getExtras().getSerializable("timergraphics");
			boolean isSensorResume = getIntent().getExtras().getBoolean("isSensorResume");
			Class prevClass = (Class<?>)getIntent().getExtras().getSerializable("prevClass");

			// 判断是否是横竖切换的时候
			if (isSensorResume) {
				// 移除上一个
				List<Map<Class<? extends Activity>, Bundle>> activityStackList = BaseActivity.getActivityStackList();
				// On a rotation re-entry the last entry of BaseActivity's stack list is removed,
				// whether or not the screen is forwarded below.
				activityStackList.remove(activityStackList.size()-1);
			}

			//自动转屏
			if(isSensorResume && Tools.getScreenOrientation(this)==Configuration.ORIENTATION_PORTRAIT) {
				// If the device is now upright, the same snapshot, minute data and code list go to
				// prevClass, and the return skips the rest of setup, so no view, timer or
				// subscription is created here.
				Intent intent = new Intent();
				intent.setClass(this, prevClass);
				Bundle bundle1 = new Bundle();
				bundle1.putSerializable("stockprice", stockPrice);
				bundle1.putSerializable("timergraphics", timerGraphics);
				bundle1.putStringArray("ids", ids);
				intent.putExtras(bundle1);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				this.startActivity(intent);
				return;
			}
		} else {
			this.ids = null;
			this.stockPrice = null;
			this.timerGraphics = null;
		}

		// width must be set before TrendView is built, because initialViewData derives price_width
		// and internal from it.
		Display display = getWindowManager().getDefaultDisplay();
		width = display.getWidth();
		Tools.addHistory(stockPrice.reqCode);// 添加历史缓存
		this.initProgressDialog();
		// 计算总分时数目
		totalItems = 0;
		// Sums session lengths in whole minutes, reading timeRange as start/end pairs of HHMMSS
		// integers. For 93000 and 113000 the calendar is set to 9:30:00 and 11:30:00, the
		// difference is 120 minutes, and 121 items are added because both end minutes count.
		Calendar calendar = Calendar.getInstance();
		int time = -1;
		if (timerGraphics.timeRange != null) {
			for (int i = 0; i < timerGraphics.timeRange.length; i++) {
				time = timerGraphics.timeRange[i];
				calendar.set(Calendar.HOUR_OF_DAY, time / 10000);
				time %= 10000;
				calendar.set(Calendar.MINUTE, time / 100);
				calendar.set(Calendar.SECOND, time % 100);
				long t = calendar.getTimeInMillis();
				// ++i moves to the end value of the pair, and the loop's own i++ then moves on to
				// the next start.
				time = timerGraphics.timeRange[++i];
				calendar.set(Calendar.HOUR_OF_DAY, time / 10000);
				time %= 10000;
				calendar.set(Calendar.MINUTE, time / 100);
				calendar.set(Calendar.SECOND, time % 100);
				totalItems += (int) (calendar.getTimeInMillis() - t) / 60000 + 1;// 计算总分时数目
			}
		}
		// 默认标题栏View
		ToolBar topToolBar = new ToolBar(this, 0, null);
		topToolBar.setTitle(GlobalUtil.getResourcesID(res, "app_name", "string"));
		topToolBar.setMove(true);
		topToolBar.setButtonText(GlobalUtil.getResourcesID(res, "inquiry_text", "string"));
		topToolBar.setmOnTabClickListener(new ToolBarMember.OnTabClickListener() {
			@Override
			public void onTabClick(int stringResourceID) {
				if (stringResourceID == GlobalUtil.getResourcesID(res, "inquiry_text", "string")) {
					Intent intent = new Intent();
					intent.setClass(DetailTrend.this, InquiryActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					DetailTrend.this.startActivity(intent);
				} else if (stringResourceID == GlobalUtil.getResourcesID(res, "menu_prev", "string")) {
					prev();
				} else if (stringResourceID == GlobalUtil.getResourcesID(res, "menu_next", "string")) {
					next();
				}
			}
		});

		LinearLayout topLinearLayout1 = (LinearLayout) findViewById(GlobalUtil.getResourcesID(res,
				"topLinearLayout", "id"));
		// The bar is added only to an empty container, so a later resume keeps the first bar;
		// initTitle reads child 0 of this container, so it must run after this step.
		if (topLinearLayout1.getChildCount() == 0) {
			topLinearLayout1.addView(topToolBar);
		}
		initTitle();
		// A throwaway TextView supplies the Paint used for all chart text; its size, style and
		// colour are changed freely while drawing.
		View textView = new TextView(this);
		p = ((TextView) textView).getPaint();
		layout = (LinearLayout) findViewById(GlobalUtil.getResourcesID(res,
				"DetailTrend_LinearLayout", "id"));
		layout.removeAllViews();
		this.setMenuClickListener();

		// Font size comes from the sp12 dimension in landscape and sp15 in portrait, and every
		// measurement below scales with it.
		if (res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			fontSize = res.getDimension(GlobalUtil.getResourcesID(res, "sp12", "dimen"));
		} else {
			fontSize = res.getDimension(GlobalUtil.getResourcesID(res, "sp15", "dimen"));
		}
		p.setTextSize(fontSize);
		// fontHeight = ceil(descent - top) is the pitch of every text row, and top_margin is later
		// set to twice it.
		w1 = (int) p.measureText("2");
		ws = (int) p.measureText(res.getString(
				GlobalUtil.getResourcesID(res, "sale_text", "string")).substring(0, 1));

		Paint.FontMetrics fm = p.getFontMetrics();
		this.fontHeight = (int) Math.ceil(fm.descent - fm.top);
		adjust_slight = w1 >> 1;

		GlobalUtil.timerGraphicsArray[0] = 0;
		GlobalUtil.timerGraphicsArray[1] = 0;
		// All the measurements above must exist before this constructor runs: it computes margins
		// and starts the data refresh at once.
		trendView = new TrendView(this);
		layout.addView(trendView);
		super.drawTradeTel(this);
		ExitHandler.getInstance(this);
		VersionHandler.getInstance(this);
		// The ADR image is set up from the current code, or hidden when there is no snapshot.
		if (null != stockPrice) {
			this.initADRList(stockPrice.reqCode);
		} else {
			ImageView adrImageView = this.getADRImageView();
			if (null != adrImageView) {
				adrImageView.setVisibility(View.GONE);
			}
		}

		// A daemon timer is created on each resume and cancelled in onPause; only codes starting
		// with 'N' get the repaint task, whose first run comes 30 seconds after resume.
		timer = new Timer(true);
		if(null!=stockPrice && 'N'==stockPrice.reqCode.charAt(0)) {
			//美股30s刷新
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					taskHandler.sendEmptyMessage(0);
				}
			}, 1000 * 30, 1000 * 30);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// A placeholder item makes the system offer a menu; onMenuOpened then shows the custom
		// dialog and returns false so the system menu itself stays closed.
		menu.add("menu");
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		if (menuDialog != null) {
			menuDialog.show();
		}
		return false;
	}
	
	@Override
	protected void onPause() {
		// Stops the repaint timer and ends the polling loop through isLoop; in push mode it
		// detaches this activity from DataService and sends the channel request with 0 where
		// refresh() sent 1.
		if (timer != null) {
			timer.cancel();
		}
		isLoop = false;
		if (GlobalUtil.pushFlag == 1) {
			dataService.currActivity = null;
			dataService.requestItemChannel(stockPrice.reqCode, 0, 1);
		}
		super.onPause();
	}
	
	/**
	 * Plain x/y pair returned by the coordinate helpers.
	 */
	class Point {
		float x, y;
	}
	
	private void setMenuClickListener() {
		LinearLayout bottomLinearLayout = (LinearLayout) findViewById(GlobalUtil.getResourcesID(res,
				"bottomLinearLayout", "id"));
		// Built only while the bottom container is empty, so the bottom bar, its listener and
		// menuDialog are created on the first resume and reused after that.
		if (bottomLinearLayout.getChildCount() == 0) {
			ToolBar bottomToolBar = new ToolBar(this, 1, null);
			bottomLinearLayout.addView(bottomToolBar);
			// 添加子元素
			bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res,
					"bottom_choice", "string"), GlobalUtil.getResourcesID(res, "menu_zixuan1",
					"drawable"), GlobalUtil.getResourcesID(res, "menu_zixuan2", "drawable")));
			bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res,
					"menu_kline", "string"), GlobalUtil.getResourcesID(res, "menu_kxian1",
					"drawable"), GlobalUtil.getResourcesID(res, "menu_kxian2", "drawable")));
			bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res,
					"bottom_price", "string"), GlobalUtil.getResourcesID(res, "menu_baojia1",
					"drawable"), GlobalUtil.getResourcesID(res, "menu_baojia2", "drawable")));
			bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res,
					"bottom_refresh", "string"), GlobalUtil.getResourcesID(res, "menu_shuanxin1",
					"drawable"), GlobalUtil.getResourcesID(res, "menu_shuanxin2", "drawable")));
			bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res,
					"bottom_more", "string"), GlobalUtil.getResourcesID(res, "menu_caidan1",
					"drawable"), GlobalUtil.getResourcesID(res, "menu_caidan2", "drawable")));
			bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res,
					"bottom_back", "string"), GlobalUtil.getResourcesID(res, "menu_fanhui1",
					"drawable"), GlobalUtil.getResourcesID(res, "menu_fanhui2", "drawable")));
			
			// 添加菜单点击事件
			bottomToolBar.setmOnTabClickListener(new ToolBarMember.OnTabClickListener() {
				@Override
				public void onTabClick(int stringResourceID) {
					Intent intent = new Intent();
					if (stringResourceID == GlobalUtil.getResourcesID(res, "bottom_choice", "string")) {
						intent.setClass(DetailTrend.this, ChoiceList.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						DetailTrend.this.startActivity(intent);
					} else if (stringResourceID == GlobalUtil.getResourcesID(res, "menu_kline", "string")) {
						// The progress dialog stays up until process() gets the K-line reply or
						// its request times out.
						progressDialog.show();
						setBackgroundDim(0.001f);
						process();
					} else if (stringResourceID == GlobalUtil.getResourcesID(res, "bottom_price",
							"string")) {
						
						// With the delayed service and the alternative-quote flag both on, 'E'
						// codes open an external web page in the browser, passing the part of the
						// code after 'E', or "00001" when nothing follows; other codes open
						// PriceDetail with false as the last argument. Without both flags
						// PriceDetail gets true.
						if( GlobalUtil.isDelayedService && GlobalUtil.isshowqqprice ) {
							String currCode = timerGraphics.reqCode;
							if('E'!=currCode.charAt(0)) {
								new StartForDetail().foward(DetailTrend.this, currCode, ids,
										PriceDetail.class, false);
							} else {
								String code = currCode.substring(1);
								if("".equals(code)) {
									code = "00001";
								}
								String url = "http://xw.qq.com/iphone/m/finance/single_stock.htm?id=hk"+code;// 股票
								Intent i = new Intent(Intent.ACTION_VIEW);
								i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
								i.setData(Uri.parse(url));
								DetailTrend.this.startActivity(i);
							}
						} else {
							new StartForDetail().foward(DetailTrend.this, stockPrice.reqCode, ids,
								PriceDetail.class, true);
						}
					} else if (stringResourceID == GlobalUtil.getResourcesID(res, "bottom_refresh",
							"string")) {
						// Manual refresh is refused while a reply sits in dataService.model, a
						// K-line request is open, or a switch is in progress, so at most one price
						// request is started from here at a time.
						if (dataService.model == null && klineHandler == null && !isNewLock) {
							progressDialog.show();
							setBackgroundDim(0.001f);
							// reqType and state are reset before searchPrice because the waiter
							// thread is given this same object, and its reply is handled by the
							// handler from refresh(), which then chains the minute-data request.
							stockPrice.reqType = 0;
							stockPrice.state = 0;
							dataService.searchPrice(stockPrice);
							new Thread(new Runnable() {
								public void run() {
									try {
										Tools.waittingForResponse(stockPrice);
										handler.sendEmptyMessage(0);
									} catch (QueryTimeoutException e) {// 处理超时
										handleQueryTimeout(e.getModel());
										dataService.model = null;
										if (progressDialog != null) {
											progressDialog.dismiss();
										}
									}
								}
							}).start();
						}
					} else if (stringResourceID == GlobalUtil.getResourcesID(res, "bottom_back",
							"string")) {
						backToPrevActivity(false);
					} else if (stringResourceID == GlobalUtil.getResourcesID(res, "bottom_more",
							"string")) {
						if (!menuDialog.isShowing())
							menuDialog.show();
					}
				}
			});
			
			// Popup menu items: buy and sell appear only when trading is enabled, and the extra
			// quote item only under the delayed service.
			ArrayList<ToolBarMember> toolBarMember = new ArrayList<ToolBarMember>();
			if (GlobalUtil.isTrade) {
				toolBarMember.add(new ToolBarMember(GlobalUtil.getResourcesID(res, "menu_buy",
						"string"), GlobalUtil.getResourcesID(res, "menu_mairu", "drawable"), -1));
				toolBarMember.add(new ToolBarMember(GlobalUtil.getResourcesID(res, "menu_sell",
						"string"), GlobalUtil.getResourcesID(res, "menu_maichu", "drawable"), -1));
			}
			toolBarMember.add(new ToolBarMember(GlobalUtil.getResourcesID(res, "menu_add", "string"),
					GlobalUtil.getResourcesID(res, "menu_tianjia", "drawable"), -1));
			toolBarMember.add(new ToolBarMember(
					GlobalUtil.getResourcesID(res, "menu_detail", "string"), GlobalUtil
							.getResourcesID(res, "menu_mingxi", "drawable"), -1));
			toolBarMember.add(new ToolBarMember(GlobalUtil.getResourcesID(res, "stock_news", "string"),
					GlobalUtil.getResourcesID(res, "menu_xinxidilei", "drawable"), -1));
			toolBarMember.add(new ToolBarMember(GlobalUtil
					.getResourcesID(res, "system_label", "string"), GlobalUtil.getResourcesID(res,
					"menu_shezhi", "drawable"), -1));
			toolBarMember.add(new ToolBarMember(GlobalUtil.getResourcesID(res, "menu_stock", "string"),
					GlobalUtil.getResourcesID(res, "menu_geguziliao", "drawable"), -1));
			if( GlobalUtil.isDelayedService ) {//是延迟接口
				//腾讯行情
				toolBarMember.add(new ToolBarMember(GlobalUtil.getResourcesID(res, "menu_qq_price", "string"),
						GlobalUtil.getResourcesID(res, "menu_qq_price", "drawable"), -1));
			}

			
			CustomizeMenu customizeMenu = new CustomizeMenu(this, toolBarMember,
					new ToolBarMember.OnTabClickListener() {
						@Override
						public void onTabClick(int stringResourceID) {
							if (stringResourceID == GlobalUtil.getResourcesID(res, "menu_buy", "string")) {
								// For one broker key with the timeout flag set, a timeout dialog
								// is shown instead; otherwise the trade activity class is loaded
								// by the name held in GlobalUtil and opened through Verification
								// with "B" for buy or "S" for sell. A missing class is only
								// logged.
								if("CTS".equals(GlobalUtil.currBrokerKey) && GlobalUtil.actionIsBooleanOutTime){
									GlobalUtil.showScreenOutTimeDialog();
								}else {
									try {
										new Verification().varify(DetailTrend.this,
												Class.forName(GlobalUtil.tradeBuyClassName),
												stockPrice.reqCode, "B");
									} catch (ClassNotFoundException e) {
										e.printStackTrace();
									}
								}
							} else if (stringResourceID == GlobalUtil.getResourcesID(res, "menu_sell",
									"string")) {
								if("CTS".equals(GlobalUtil.currBrokerKey) && GlobalUtil.actionIsBooleanOutTime){
									GlobalUtil.showScreenOutTimeDialog();
								}else {
									try {
										new Verification().varify(DetailTrend.this,
												Class.forName(GlobalUtil.tradeSaleClassName),
												stockPrice.reqCode, "S");
									} catch (ClassNotFoundException e) {
										e.printStackTrace();
									}
								}
							} else if (stringResourceID == GlobalUtil.getResourcesID(res, "menu_add",
									"string")) {
								String code = stockPrice.reqCode;
								Tools.addChoice(DetailTrend.this, code);
							} else if (stringResourceID == GlobalUtil.getResourcesID(res, "menu_detail",
									"string")) {
								new EnterDetailList().search(DetailTrend.this, stockPrice.reqCode,
										title, accuracy, ids, false);
							} else if (stringResourceID == GlobalUtil.getResourcesID(res, "menu_ehsi",
									"string")) {
								changeStock("EHSI");
							} else if (stringResourceID == GlobalUtil.getResourcesID(res, "menu_ehscei",
									"string")) {
								changeStock("EHSCEI");
							} else if (stringResourceID == GlobalUtil.getResourcesID(res, "menu_ehscci",
									"string")) {
								changeStock("EHSCCI");
							} else if (stringResourceID == GlobalUtil.getResourcesID(res, "menu_b1a0001",
									"string")) {
								changeStock("B1A0001");
							} else if (stringResourceID == GlobalUtil.getResourcesID(res, "menu_a399001",
									"string")) {
								changeStock("A399001");
							} else if (stringResourceID == GlobalUtil.getResourcesID(res, "menu_a399300",
									"string")) {
								changeStock("A399300");
							} else if(stringResourceID == GlobalUtil.getResourcesID(res, "stock_news","string")){
								//行情详情页-新闻资讯按钮-点击事件
								Intent intent = new Intent();
								intent.setClass(DetailTrend.this, NewsMinesActivity.class);//特色新闻的界面
								Bundle bundle = new Bundle();
								bundle.putString("title", title); 	    //股票名称
								bundle.putString("code", stockPrice.reqCode);
								intent.putExtras(bundle); //来这个界面是需要传的数据
								intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
								DetailTrend.this.startActivity(intent);
							} else if (stringResourceID == GlobalUtil.getResourcesID(res, "system_label",
									"string")) {
								// The item index picks settings, the flow, version and help
								// dialogs, or the service, duty and trade-phone screens; the
								// dialog's dim is set to 0.001 after it is shown, as for the
								// progress dialog.
								AlertDialog alertDialog = new AlertDialog.Builder(DetailTrend.this)
										.setItems(
												GlobalUtil.getResourcesID(res, "systemlist", "array"),
												new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int item) {
														switch (item) {
														case 0: {
															Intent intent = new Intent();
															intent.setClass(DetailTrend.this,
																	ParameterActivity.class);
															intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
															DetailTrend.this.startActivity(intent);
														}
														break;
														case 1:
															new FlowDialog(DetailTrend.this).show();
															break;
														case 2:
															new VersionDialog(DetailTrend.this).show();
															break;
														case 3:
															new HelpDialog(DetailTrend.this).show();
															break;
														case 4:
															Intent intent = new Intent();
															intent.setClass(DetailTrend.this,
																	ServiceActivity.class);
															intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
															DetailTrend.this.startActivity(intent);
															break;
														case 5:
															Intent intent1 = new Intent();
															intent1.setClass(DetailTrend.this,
																	DutyActivity.class);
															intent1.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
															DetailTrend.this.startActivity(intent1);
															break;
														case 6:
															Intent intent2 = new Intent();
															intent2.setClass(DetailTrend.this,
																	TradeTelActivity.class);
															intent2.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
															DetailTrend.this.startActivity(intent2);
															break;

														}
													}
												}).show();
								WindowManager.LayoutParams lp = alertDialog.getWindow().getAttributes();
								lp.dimAmount = 0.001f;
								alertDialog.getWindow().setAttributes(lp);
								alertDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
							} else if (stringResourceID == GlobalUtil.getResourcesID(res, "menu_stock",
									"string")) {
								Intent intent = new Intent();
								intent.setClass(DetailTrend.this, StockSectionActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString("code", stockPrice.reqCode);
								bundle.putString("name", stockName);
								bundle.putInt("accuracy", accuracy);
								intent.putExtras(bundle);
								intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
								DetailTrend.this.startActivity(intent);
							} else if (stringResourceID == GlobalUtil.getResourcesID(res, "menu_qq_price",
									"string")) {
								Intent intent = new Intent();
								intent.setClass(DetailTrend.this,QQPriceWebView.class);
								Bundle bundle = new Bundle();
								bundle.putSerializable("stockprice", stockPrice);
								bundle.putSerializable("timergraphics", timerGraphics);
								bundle.putStringArray("ids", ids);
								intent.putExtras(bundle); //来这个界面是需要传的数据
								intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
								DetailTrend.this.startActivity(intent);
							}
						}
					});
			// menuDialog is shown by the More button and by onMenuOpened.
			menuDialog = customizeMenu.createMenuDailog();
		}
	}
	
	/**
	 * Switches to another code by rewriting stockPrice.reqCode in place and asking for its price;
	 * the chart follows once the handler in refresh() chains the TimerGraphics request. isNewLock
	 * blocks input until then, or until a request times out.
	 */
	private void changeStock(String newId) {
		isNewLock = true;
		progressDialog.show();
		setBackgroundDim(0.001f);
		// The shared snapshot's code is rewritten in place, so getStockPrice and any later request
		// use the new code even before a reply arrives.
		stockPrice.reqCode = newId;
		stockPrice.reqType = 0;
		stockPrice.state = 0;
		dataService.searchPrice(stockPrice);
		new Thread(new Runnable() {
			public void run() {
				try {
					Tools.waittingForResponse(stockPrice);
					handler.sendEmptyMessage(0);
				} catch (QueryTimeoutException e) {// 处理超时
					// On timeout the lock is released and the reply slot cleared, so polling and
					// input resume on the old chart.
					handleQueryTimeout(e.getModel());
					dataService.model = null;
					isNewLock = false;
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
				}
			}
		}).start();
	}
	
	private void initTitle() {
		// Builds "name[code]" from the snapshot child, or "[code]" when no name is found, and
		// shows it with the time-trend suffix in the top bar; codes not in defaultStockKey are
		// recorded in GlobalUtil.allStockMap as "accuracy|name".
		title = null;
		String code = Tools.getStockCodeDisplayString(stockPrice.reqCode);
		if (stockPrice.resProtocal == 15064
				|| stockPrice.resProtocal == 15007) {// 行情图
			stockName = ((StockPriceChildren) stockPrice.child).name;
			title = stockName + "[" + code + "]";
			if (!GlobalUtil.defaultStockKey.contains(stockPrice.reqCode)) {
				GlobalUtil.allStockMap.put(stockPrice.reqCode, ((StockPriceChildren) stockPrice.child).accuracy
					+ "|" + ((StockPriceChildren) stockPrice.child).name);
			}
		} else if (stockPrice.resProtocal == 15008) {// 指数图
			stockName = ((IndexPriceChildren) stockPrice.child).name;
			title = stockName + "[" + code + "]";
			if (!GlobalUtil.defaultStockKey.contains(stockPrice.reqCode)) {
				GlobalUtil.allStockMap.put(stockPrice.reqCode, ((IndexPriceChildren) stockPrice.child).accuracy
					+ "|" + stockName);
			}
		}
		if (title == null || "".equals(title.trim())) {
			stockName = "";
			title = "[" + code + "]";
		}
		LinearLayout topLinearLayout = (LinearLayout) findViewById(GlobalUtil.getResourcesID(res,
				"topLinearLayout", "id"));
		ToolBar topToolBar = (ToolBar) topLinearLayout.getChildAt(0);
		if (topToolBar != null) {
			topToolBar.setTitleText(title
					+ "-"
					+ res.getString(GlobalUtil.getResourcesID(res, "timetrend_title",
							"string")));
			dataService = DataService.getInstance(0);
			// For codes starting with 'E' or 'e' whose child is not IndexPriceChildren and that
			// are not "EHIFC", a teletext message is requested and waited for, with a 2000 ms
			// argument, on the calling thread; onResume and the refresh handler both call this on
			// the UI thread.
			boolean isIndexPrice = false,isFuturesPrice = false;
			boolean isHKStockPrice = false;
			if (null != stockPrice) {
				if (null != stockPrice.child) {
					if ( stockPrice.child instanceof IndexPriceChildren) {
						isIndexPrice = true;
					} else {
						isIndexPrice = false;
					}
				}
				if("EHIFC".equals(stockPrice.reqCode)) {
					isFuturesPrice=true;
				}
				if ('E' == stockPrice.reqCode.charAt(0)
					|| 'e' == stockPrice.reqCode.charAt(0)) {
						isHKStockPrice = true;
				}
			}
			if (!isFuturesPrice && !isIndexPrice && isHKStockPrice) {
				stockPrice.state = 0;
				//请求特色新闻消息
				dataService.searchItemMessageInTeletxt(stockPrice);
				//等待阻塞用户界面获得最新消息
				try {
					Tools.waittingForResponse(stockPrice, 2000L);
				} catch (QueryTimeoutException e) {
					e.printStackTrace();
				}
				// The slot is cleared whatever the outcome and state reset to 0, so the refresh
				// handler, which acts on any StockPrice in the slot with state 1, does not take
				// this message reply for a price update.
				dataService.model = null;
				//刷新
				if(null!=stockPrice) {
					if(stockPrice.state==1) {
						topToolBar.setBottomTips(stockPrice.teletextMsg);
					} else {
						topToolBar.setBottomTips( null );						
					}
					stockPrice.state = 0;//恢复状态
				}
			} else {
				// Codes starting with 'N' keep whatever bottom tip is already shown; all others
				// have it cleared.
				if ('N' != stockPrice.reqCode.charAt(0)) {
					topToolBar.setBottomTips(null);
				}
			}
		}
	}
	
	private void initProgressDialog() {// 初始化进度条
		Resources res = this.getResources();
		progressDialog = new ProgressDialog(this);
		progressDialog
				.setMessage(res.getString(GlobalUtil.getResourcesID(res, "progress_msg", "string")));
		progressDialog.setIndeterminate(true);
		progressDialog.setMax(100);
		progressDialog.incrementProgressBy(30);
		progressDialog.incrementSecondaryProgressBy(70);
		// Not cancelable by touch, but the key listener dismisses it on Back; process() checks
		// isShowing to tell whether the user gave up on the K-line request.
		progressDialog.setCancelable(false);
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(final DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					progressDialog.dismiss();
				}
				return false;
			}
		});
	}
	
	/**
	 * 初始化一些基本数据
	 */
	public void init() {
		// Called from drawTimerGrahpics for 'A' and 'B' codes when other markets are hidden, so
		// those codes are drawn from a fresh TimerGraphics with zeroed price and volume, and rate
		// "-" makes drawTopMarginData print the bare label.
		timerGraphics = new TimerGraphics();
		max_share = current_price = prvClose = total_share = 0D;
		rate = "-";
	}
	
	private void setBackgroundDim(float value) {
		// Sets how dark the area behind the progress dialog gets; callers pass 0.001, which leaves
		// the chart almost undimmed while the dialog is up.
		WindowManager.LayoutParams lp = progressDialog.getWindow().getAttributes();
		lp.dimAmount = value;
		progressDialog.getWindow().setAttributes(lp);
		progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}
	
	private void process() {
		// Requests K-line data for the current code (reqType 3, reqParam 1, at most 200 items),
		// waits on a worker thread and opens KLineActivity from klineHandler; while klineHandler
		// is non-null, the price handler, polling and manual refresh stand aside.
		klineHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// A completed KLine moves into the field and the slot is cleared; modelLock is
				// held across the swap so the cleanup in other paths leaves the slot alone
				// meanwhile.
				if (dataService.model != null && dataService.model.state == 1) {
					GlobalUtil.modelLock = true;
					if (dataService.model instanceof KLine) {
						kline = (KLine) dataService.model;
						dataService.model = null;
						GlobalUtil.modelLock = false;
						// Navigates only if the progress dialog is still up; if the user dismissed
						// it with Back, the reply is dropped and the chart stays. Leaving clears
						// isLoop, which ends polling for this view.
						if (progressDialog.isShowing()) {
							Intent intent = new Intent();
							intent.setClass(DetailTrend.this, KLineActivity.class);
							Bundle bundle = new Bundle();
							bundle.putStringArray("ids", ids);
							bundle.putString("title", title);
							bundle.putSerializable("kline", kline);
							bundle.putInt("accuracy", accuracy);
							intent.putExtras(bundle);
							intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							DetailTrend.this.startActivity(intent);
							isLoop = false;
						}
						progressDialog.dismiss();
						klineHandler = null;
					}
				} else {
					// For any other message, with this activity in front, the dialog closes and
					// the K-line request is abandoned; a completed reply still in the slot is
					// discarded unless modelLock is held.
					try {
						if (DetailTrend.this == BaseActivity.getCurrentActivity()) {
							progressDialog.dismiss();
							if (!GlobalUtil.modelLock) {
								if (dataService.model != null
										&& dataService.model.state == 1) {
									dataService.model = null;
								}
							}
							klineHandler = null;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
		// 请求数据
		kline = new KLine();
		kline.reqCode = stockPrice.reqCode;
		kline.reqType = 3;
		kline.reqParam = 1;
		kline.reqMax = 200;
		kline.state = 0;
		dataService.searchKLine(kline);
		new Thread(new Runnable() {
			public void run() {
				try {
					Tools.waittingForResponse(kline);
					// Posted from the worker thread; the handler was created on the UI thread, so
					// its handling runs there.
					klineHandler.sendEmptyMessage(0);
				} catch (QueryTimeoutException e) {// 处理超时
					handleQueryTimeout(e.getModel());
					dataService.model = null;
					klineHandler = null;
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
				}
			}
		}).start();
	}

	private AlertDialog dialogCreate() {
		// OK passes the trimmed text of dialogEditText to SearchStock; Cancel only closes the
		// dialog.
		return new AlertDialog.Builder(this)
				.setTitle(GlobalUtil.getResourcesID(res, "inquiry_label", "string"))
				.setPositiveButton(GlobalUtil.getResourcesID(res, "dialog_ok", "string"),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								String key = dialogEditText.getText().toString().trim();
								new SearchStock().search(DetailTrend.this, key, true,"");

							}
						})
				.setNegativeButton(GlobalUtil.getResourcesID(res, "dialog_cancel", "string"),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
							}
						}).create();
	}
	
	private void prev() {
		// Needs at least two codes. The first call finds the current code in ids and steps back
		// with wrap-around; later calls step from indexSelected without searching. With five ids
		// and the current code at index 0, (5 + 0 - 1) % 5 = 4 selects the last one. A code
		// missing from ids leaves indexSelected at -1 and nothing is requested.
		if (ids == null || ids.length <= 1) {
			return;
		}
		if (indexSelected <= -1) {
			for (int i = 0; i < ids.length; i++) {
				if (ids[i].equals(stockPrice.reqCode)) {
					indexSelected = (ids.length + i - 1) % ids.length;
					break;
				}
			}
		} else {
			indexSelected = (ids.length + indexSelected - 1) % ids.length;
		}
		if (indexSelected > -1) {
			// Set before the request so touches, keys and polling stay blocked until the handler
			// in refresh() receives the new chart data, or a request times out, and clears it.
			isNewLock = true;
			progressDialog.show();
			setBackgroundDim(0.001f);
			stockPrice.reqCode = ids[indexSelected];
			stockPrice.reqType = 0;
			stockPrice.state = 0;
			dataService.searchPrice(stockPrice);
			new Thread(new Runnable() {
				public void run() {
					try {
						Tools.waittingForResponse(stockPrice);
						handler.sendEmptyMessage(0);
					} catch (QueryTimeoutException e) {// 处理超时
						handleQueryTimeout(e.getModel());
						dataService.model = null;
						isNewLock = false;
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
					}
				}
			}).start();
		}
	}
	
	private void next() {
		// Mirror of prev(): with five ids, index 4 steps to (4 + 1) % 5 = 0, and the same lock,
		// dialog and request sequence follows, completed by the refresh handler.
		if (ids == null || ids.length <= 1) {
			return;
		}
		if (indexSelected <= -1) {
			for (int i = 0; i < ids.length; i++) {
				if (ids[i].equals(stockPrice.reqCode)) {
					indexSelected = (i + 1) % ids.length;
					break;
				}
			}
		} else {
			indexSelected = (indexSelected + 1) % ids.length;
		}
		if (indexSelected > -1) {
			isNewLock = true;
			progressDialog.show();
			setBackgroundDim(0.001f);
			stockPrice.reqCode = ids[indexSelected];
			stockPrice.reqType = 0;
			stockPrice.state = 0;
			dataService.searchPrice(stockPrice);
			new Thread(new Runnable() {
				public void run() {
					try {
						Tools.waittingForResponse(stockPrice);
						handler.sendEmptyMessage(0);
					} catch (QueryTimeoutException e) {// 处理超时
						handleQueryTimeout(e.getModel());
						dataService.model = null;
						isNewLock = false;
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
					}
				}
			}).start();
		}
	}
	
	private void initTimerPrice() {
		int size = timerGraphics.subList.size();
		// Returns early while a reply is still in the slot and arrays already exist, so the arrays
		// from the last completed data stay in use.
		if (dataService.model != null && times != null) {
			return;
		}
		prvClose = timerGraphics.prvClosePrice;
		times = new int[size];
		price = new double[size];
		average_price = new double[size];
		share = new double[size];
		direction = new int[size];
		turnOver = new double[size];
		// 判断均价是否合理
		boolean isStockAverage = true;
		double sum = 0;
		double max = 0, min = Double.MAX_VALUE;
		min_share = Double.MAX_VALUE;
		// 均价
		double totalShare = 0d, totalTurnover = 0d;
		// Sanity band from the snapshot high and low: any average above 110% of the high or below
		// 90% of the low switches every point to the running mean of prices. With actual_min_price
		// still at Double.MAX_VALUE the lower bound is huge, so the fallback is taken.
		double graphicMaxPrice = actual_max_price * 1.1;
		double graphicMinPrice = actual_min_price * 0.9;
		for (int i = 0; i < size; i++) {
			TimerGraphicsChildren child = timerGraphics.subList.get(i);
			times[i] = child.time;
			price[i] = child.price;
			if (max < child.price) {
				max = child.price;
			}
			if (min > child.price) {
				min = child.price;
			}
			if (max_share < child.share) {
				max_share = child.share;
			}
			if (min_share > child.share) {
				min_share = child.share;
			}
			totalShare += (double) child.share;
			totalTurnover += (double) child.turnover;
			if (totalTurnover == 0 || totalShare == 0) {
				average_price[i] = timerGraphics.subList.get(i).price;
			} else {
				average_price[i] = totalTurnover / totalShare;
			}
			if (average_price[i] > graphicMaxPrice || average_price[i] < graphicMinPrice) {
				isStockAverage = false;
			}
			share[i] = child.share;
			direction[i] = child.direction;
			turnOver[i] = child.turnover;
		}
		// Running mean of prices: prices 10, 11 and 12 give averages 10, 10.5 and 11.
		if (!isStockAverage) {
			for (int i = 0; i < size; i++) {
				TimerGraphicsChildren child = timerGraphics.subList.get(i);
				sum += (double) child.price;
				average_price[i] = sum / (i + 1);
			}
		}
		// The scale is symmetric about middle_price, which is the previous close or, when that is
		// 0, the midpoint of the day's range, using the larger deviation. Previous close 10 with
		// points from 9.8 to 10.5 gives deviations 0.5 and 0.2, so the scale runs 9.5 to 10.5 with
		// the previous close on the middle row.
		if (size > 0) {
			if (prvClose > 0) {
				middle_price = prvClose;
			} else {
				middle_price = (max + min) / 2;
			}
			double dp1 = Math.abs(max - middle_price);
			double dp2 = Math.abs(middle_price - min);
			if (dp1 > dp2) {
				max_price = middle_price + dp1;
				min_price = middle_price - dp1;
			} else {
				max_price = middle_price + dp2;
				min_price = middle_price - dp2;
			}
		} else {
			min_share = 0;
		}
		// When max_price is still 0, the middle falls back to the previous close, then the current
		// price, then the first positive ask, and the scale becomes plus and minus 10% of it.
		if (max_price == 0) {
			middle_price = prvClose;
			if (middle_price == 0) {
				middle_price = current_price;
				if (middle_price == 0 && middle_price == 0) {
					for (int i = 0; i < sell_price.length; i++) {
						if (sell_price[i] > 0) {
							middle_price = sell_price[i];
							break;
						}
					}
					if (middle_price == 0) {
						middle_price = 0;
					}
				}
			}
			max_price = middle_price * (1 + 0.1);
			min_price = middle_price * (1 - 0.1);
		}
		// A flat series gives equal max and min, which getPriceXY would divide by; the scale is
		// widened to plus and minus 1%, so a middle of 10 becomes 9.9 to 10.1.
		if (max_price == min_price) {
			max_price = middle_price * (1 + 0.01);
			min_price = middle_price * (1 - 0.01);
		}
		if (max_share == 0) {
			max_share = 0;
		}
	}
	
	/**
	 * 解析得到STOCK PRICE
	 */
	private void initStockPrice() {
		System.out.println("~~~~~~~~~~~~~~~~33333333333333333333~~~~~~~~~~~~~~~~~~~~~");
		// Runs on every frame, so pushed or polled snapshots appear on the next repaint;
		// difference and rate are strings from NumberUtil, at the instrument's accuracy and at 2
		// decimals.
		StockPriceChildren child = (StockPriceChildren) stockPrice.child;
		accuracy = child.accuracy;
		current_price = child.nominalPrice;
		difference = NumberUtil.getUpDown(child.nominalPrice, child.prvClosePrice, accuracy);
		rate = NumberUtil.getDataExtent(child.nominalPrice, child.prvClosePrice, 2);
		total_share = child.share;
		total_money = child.turnover;
		nei_pan = child.neiPan;
		wai_pan = child.waiPan;
		actual_max_price = child.highPrice;
		actual_min_price = child.lowPrice;
		prvClose = child.prvClosePrice;
		// Order-book levels 1 to 5 go to indexes 0 to 4.
		sell_price[0] = child.sellPrice;
		sell_price[1] = child.sellPrice2;
		sell_price[2] = child.sellPrice3;
		sell_price[3] = child.sellPrice4;
		sell_price[4] = child.sellPrice5;
		sell_volume[0] = child.sellVolume;
		sell_volume[1] = child.sellVolume2;
		sell_volume[2] = child.sellVolume3;
		sell_volume[3] = child.sellVolume4;
		sell_volume[4] = child.sellVolume5;
		buy_price[0] = child.buyPrice;
		buy_price[1] = child.buyPrice2;
		buy_price[2] = child.buyPrice3;
		buy_price[3] = child.buyPrice4;
		buy_price[4] = child.buyPrice5;
		buy_volume[0] = child.buyVolume;
		buy_volume[1] = child.buyVolume2;
		buy_volume[2] = child.buyVolume3;
		buy_volume[3] = child.buyVolume4;
		buy_volume[4] = child.buyVolume5;
		open_price = child.openPrice;
		itemType = child.itemType;
		volumeRatio = child.liangBi;
		priceEarning = child.pe;
	}
	
	/**
	 * 解析得到INDEX PRICE
	 */
	private void initIndexPrice() {
		// Same copy for index snapshots: there is no order book, so the book arrays keep what they
		// held, and the rise, unchanged and down counts for drawRightIndexDetail are set instead.
		IndexPriceChildren child = (IndexPriceChildren) stockPrice.child;
		accuracy = child.accuracy;
		current_price = child.nominalPrice;
		difference = NumberUtil.getUpDown(child.nominalPrice, child.prvClosePrice, accuracy);
		rate = NumberUtil.getDataExtent(child.nominalPrice, child.prvClosePrice, 2);
		total_share = child.share;
		total_money = child.turnover;
		actual_max_price = child.highPrice;
		actual_min_price = child.lowPrice;
		prvClose = child.prvClosePrice;
		rise = child.rise;
		unchg = child.unchg;
		down = child.down;
		open_price = child.openPrice;
		volumeRatio = child.liangBi;
	}
	
	public StockPrice getStockPrice() {
		return stockPrice;
	}
	
	public TimerGraphics getTimerGraphics() {
		return timerGraphics;
	}
	
	public void pushStockPrice(StockPrice stockPrice) {
		// Replaces the held snapshot and asks for a repaint; postInvalidate may be called from any
		// thread. A null argument is ignored, so the last data stays drawn.
		if (stockPrice != null) {
			this.stockPrice = stockPrice;
			trendView.postInvalidate();
		}
	}
	
	public void pushTimerGraphics(TimerGraphics timerGraphics) {
		// Minute-data counterpart of pushStockPrice; onDraw rebuilds the arrays from it on the
		// next frame.
		if (timerGraphics != null) {
			this.timerGraphics = timerGraphics;
			trendView.postInvalidate();
		}
	}
	
	// 计算文字所占区域
	private Rect getTextRect(String text, float textSize) {
		// Uses a fresh anti-aliased Paint so the shared paint p is untouched; the height is
		// ceil(descent - ascent), no greater than fontHeight, which uses top instead of ascent.
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(textSize);
		paint.measureText(text, 0, text.length());
		Paint.FontMetrics fm = paint.getFontMetrics();
		double localHeight = Math.ceil(fm.descent - fm.ascent);
		double localWidth = paint.measureText(text, 0, text.length());
		Rect rect = new Rect();
		rect.set(0, 0, (int) localWidth, (int) localHeight);
		return rect;
	}
	
	public void resetParams() {
		// Restores the sentinels for the min and max scans: lows start at Double.MAX_VALUE and
		// highs at 0 so the first value replaces them; the order-book arrays are new and zeroed.
		max_price = 0;
		min_price = 0;
		middle_price = 0;
		actual_max_price = 0;
		actual_min_price = Double.MAX_VALUE;
		open_price = 0;
		current_price = 0;
		max_share = 0;
		min_share = Double.MAX_VALUE;
		total_share = 0;
		total_money = 0;
		sell_price = new double[5];
		sell_volume = new double[5];
		buy_price = new double[5];
		buy_volume = new double[5];
		rate = "0.00";
	}
	
	/**
	 * The chart view; it is also the Runnable run by the polling thread.
	 */
	class TrendView extends View implements Runnable {
		
		/**
		 * Off-screen canvas reused on every frame and pointed at a fresh bitmap in onDraw.
		 */
		private Canvas mCanvas = null;
		
		public TrendView(Context context) {
			super(context);
			// Order matters: reset() clears the scale, initialViewData() needs width, fontHeight,
			// w1 and totalItems from onResume, and isLoop must be true before refresh() starts the
			// polling thread, whose loop would otherwise end at once.
			reset();
			setFocusable(true);
			setLongClickable(true); // 设置可长按
			initialViewData(is_special);
			isLoop = true;
			mCanvas = new Canvas();
			refresh();
		}
		
		@Override
		protected void onDraw(Canvas c) {
			// Heights are recomputed from the layout on each frame; integer division comes before
			// doubling, so a layout 400 high with top_margin 40 gives 360 / 3 * 2 = 240 for price
			// and 120 for volume.
			height = layout.getHeight();
			price_height = (height - top_margin) / 3 * 2;
			share_height = (height - top_margin) / 3;
			p.setTextSize(fontSize);
			// Each frame draws into a new full-size bitmap that is copied to the screen and
			// recycled at the end.
			Bitmap mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			mCanvas.setBitmap(mBitmap);
			setTouchAction(); // 初始化touch事件处理数据
			if (current_line_location == -1) { // 默认为现价线
				detailPositon = 0;
			}
			// In the special layout the plot runs from the left label column to the right edge;
			// otherwise a right-hand panel shows the order book, the detailed figures or the index
			// detail.
			if (is_special) {
				if (stockPrice.resProtocal == 15007
						|| stockPrice.resProtocal == 15064) {
					System.out.println("~~~~~~~~~~~~is_special~~~~~~~~~~~~~~");
					initStockPrice();
				} else if (stockPrice.resProtocal == 15008) {
					initIndexPrice();
				}
				drawTimerGrahpics(mCanvas);
				drawLeftMarginData(mCanvas);
			} else {
				if (stockPrice.resProtocal == 15007) {
					System.out.println("~~~~~~~~~~~~is_not_special~~~~~~~~~~~~~~");
					initStockPrice();
					drawTimerGrahpics(mCanvas);
					if (is_first_screen) {
						drawRightMarginBuySellData(mCanvas);
					} else if (is_second_screen) {
						drawRightMarginData(mCanvas);
					}
				} else if (stockPrice.resProtocal == 15008) {
					initIndexPrice();
					drawTimerGrahpics(mCanvas);
					drawRightIndexDetail(mCanvas);
				}
			}
			drawLine(mCanvas);
			c.drawBitmap(mBitmap, 0, 0, p);
			if (!mBitmap.isRecycled()) {
				mBitmap.recycle();
			}
		}
		
		private void initialViewData(boolean is_special) {
			// top_margin is two text rows; the plot starts one row down at topY = top_margin -
			// fontHeight. The left label column is 8 digit widths in the special layout; otherwise
			// the right panel is 14, 18 or 20 digit widths. A width of 480 with w1 of 10 gives
			// price_width 400 in the special layout.
			top_margin = (fontHeight << 1);
			if (!is_special) {
				left_margin = 0;
				if (stockPrice.resProtocal == 15008) {
					right_margin = w1 * 14;
				} else if (is_first_screen || is_second_screen) {
					right_margin = w1 * 18;
				} else {
					right_margin = w1 * 20;
				}
			} else {
				left_margin = w1 * 8;
				right_margin = 0;
			}
			price_width = width - left_margin - right_margin;
			length = totalItems;
			internal = (float) price_width / totalItems;
			startIndex = 0;
			current_line_location = -1;
		}
		
		private void drawTimerGrahpics(Canvas c) {
			// For 'A' and 'B' codes with other markets hidden, init() empties the data: always
			// under server type 0, and under type 1 unless the code is in the HGT or SGT lists.
			if (!GlobalUtil.ISSHOWOTHERMARKET
					&& ('A' == stockPrice.reqCode.charAt(0) || 'B' == stockPrice.reqCode
									.charAt(0))) {
				if (GlobalUtil.marketServerType == 1) {
					if (!GlobalUtil.mSharePreferenceUtil.getHGT().contains(
							stockPrice.reqCode)
							&& !GlobalUtil.mSharePreferenceUtil.getSGT()
									.contains(stockPrice.reqCode)) {
						init();
					}
				} else if (GlobalUtil.marketServerType == 0) {
					init();
				}
			}
			// Arrays and scale are rebuilt first; then the frame and grid are drawn, and the
			// average line before the price line so the price line lies on top.
			initTimerPrice();
			setDataBounds();
			// topY is the top edge of the plot; price rows take price_height below it and volume
			// bars share_height below that.
			int topY = (top_margin - fontHeight);
			p.setColor(-6094848);
			c.drawLine(1, topY + price_height + share_height, left_margin + price_width, topY
					+ price_height + share_height, p);
			p.setColor(-8454144);
			p.setColor(-6094848);
			c.drawLine(width - 1, topY, width - 1, topY + price_height + share_height, p);
			p.setColor(-6094848);
			drawGrid(c);// 网格
			p.setColor(res.getColor(GlobalUtil.getResourcesID(res, "red", "color")));
			drawYPriceLable(c);// 纵轴价格坐标
			drawYShareLable(c);// 纵轴成交量坐标
			drawAveragePriceData(c);// 均价
			drawPriceData(c);
			drawShareData(c);
			drawTopMarginData(c); // 现价，涨跌，成交量
			drawBottomTimeData(c); // 底部时间数据
		}
		
		private void drawBottomTimeData(Canvas c) {
			// 时间
			p.setColor(Color.WHITE);
			int topY = (top_margin - fontHeight);
			// Time labels under the plot: the first session start at the left edge, the last end
			// right-aligned, and a middle label centred between them.
			if (timerGraphics.timeRange != null) {
				String firstTime = NumberUtil.timeFormat(timerGraphics.timeRange[0]);
				String fourTime = NumberUtil.timeFormat(timerGraphics.timeRange[timerGraphics.timeRange.length - 1]);
				Rect firstTimeFontRect = getTextRect(firstTime, p.getTextSize());
				Rect fourTimeFontRect = getTextRect(fourTime, p.getTextSize());
				c.drawText(firstTime, left_margin, topY + price_height + share_height + firstTimeFontRect.height(), p);
				// x is the centre of the gap between the two edge labels.
				float x = left_margin + firstTimeFontRect.width()
						+ (price_width - fourTimeFontRect.width() - firstTimeFontRect.width()) / 2;
				// For itemType 70 with more than five range entries no middle label is drawn;
				// non-'N' codes with more than three entries show the first session end and second
				// session start as "end/start".
				if (itemType != 70 || timerGraphics.timeRange.length <= 5) {
					if ('N' != timerGraphics.reqCode.charAt(0)) {
						// 中间时间
						if (timerGraphics.timeRange.length > 3) {
							String twoTime = NumberUtil.timeFormat(timerGraphics.timeRange[1]);
							String threeTime = NumberUtil.timeFormat(timerGraphics.timeRange[2]);
							String detailText = twoTime + "/" + threeTime;
							Rect detailTextFontRect = getTextRect(detailText, p.getTextSize());
							c.drawText(detailText, x - detailTextFontRect.width() / 2,
									topY + price_height + share_height + firstTimeFontRect.height(), p);
						}
					} else {// 特殊美股时间
						// 'N' codes instead show the current time shifted by
						// GlobalUtil.usTimeSpacing, formatted in GMT with "EST" appended; nothing
						// is drawn while the spacing is 0.
						if (GlobalUtil.usTimeSpacing != 0) {
							SimpleDateFormat sdf = new SimpleDateFormat("", Locale.SIMPLIFIED_CHINESE);
							TimeZone timezone = TimeZone.getTimeZone("GMT");
							sdf.setTimeZone(timezone);
							sdf.applyPattern("yyyy-MM-dd HH:mm ");
							double ustime = System.currentTimeMillis() - GlobalUtil.usTimeSpacing;
							String localTime = sdf.format(ustime) + "EST";
							Rect detailTextFontRect = getTextRect(localTime, p.getTextSize());
							c.drawText(localTime, x - detailTextFontRect.width() / 2,
									topY + price_height + share_height + firstTimeFontRect.height(), p);
						}
					}
				}
				c.drawText(fourTime, left_margin + price_width - fourTimeFontRect.width(), topY
						+ price_height + share_height + firstTimeFontRect.height(), p);
			}
			// For 'N' stock snapshots the fifth buy volume is passed as usTime to
			// NumberUtil.getUSMarketStats, divided by 100 when above 1000000, and the status
			// string is centred in the left label column just above the plot bottom.
			if (stockPrice.child instanceof StockPriceChildren && 'N' == stockPrice.reqCode.charAt(0)) {
				// 美股交易状态
				double usTime = buy_volume[4];
				if(usTime > 1000000 )
							usTime /= 100;
				int marketStatsResourcesID = NumberUtil.getUSMarketStats(res, usTime);
				String marketStats = res.getString(marketStatsResourcesID);
				Rect marketStatsFontRect = getTextRect(marketStats, p.getTextSize());
				c.drawText(marketStats, left_margin / 2 - marketStatsFontRect.width() / 2, topY + price_height + share_height - 2, p);
			}
		}

		private void drawGrid(Canvas c) {
			int color = -8454144;
			// The plot is split into six equal bands with five inner horizontal lines; price takes
			// four of the six bands, so the second line, in its own colour, falls at the middle of
			// the price area where middle_price is plotted.
			int total_y_internal = (price_height + share_height) / 6;
			int topY = (top_margin - fontHeight);
			p.setColor(-6094848);
			c.drawLine(left_margin, topY, left_margin + price_width, topY, p);
			for (int i = 1; i < 6; i++) {
				if (i == 2) {
					p.setColor(-4063229); // 水平(特别处理处：中间线)
				} else {
					p.setColor(color); // 水平
				}
				c.drawLine(left_margin, total_y_internal * i + topY, left_margin + price_width,
						total_y_internal * i + topY, p); // 水平线
			}
			p.setColor(color);
			// The session divider defaults to half the plot; with at least two range entries it
			// sits at internal times the first session's minutes, counted as in onResume. A first
			// session from 93000 to 120000 counts 151 minutes, giving lineX = 151 * internal.
			float lineX = price_width / 2;
			if (timerGraphics.timeRange != null && timerGraphics.timeRange.length >= 2) {
				Calendar calendar = Calendar.getInstance();
				int time = timerGraphics.timeRange[0];
				calendar.set(Calendar.HOUR_OF_DAY, time / 10000);
				time %= 10000;
				calendar.set(Calendar.MINUTE, time / 100);
				calendar.set(Calendar.SECOND, time % 100);
				long t = calendar.getTimeInMillis();
				time = timerGraphics.timeRange[1];
				calendar.set(Calendar.HOUR_OF_DAY, time / 10000);
				time %= 10000;
				calendar.set(Calendar.MINUTE, time / 100);
				calendar.set(Calendar.SECOND, time % 100);
				int diff = (int) (calendar.getTimeInMillis() - t) / 60000 + 1;
				lineX = internal * diff;
			}
			p.setColor(-8454144);
			// 不为美股 绘制中间线
			if (timerGraphics.reqCode != null && 'N' != timerGraphics.reqCode.charAt(0)) {
				c.drawLine(left_margin + lineX, topY, left_margin + lineX, topY + price_height
						+ share_height, p);
			}
			// With more than five range entries a second divider is placed after the second
			// session, at lineX plus that session's minutes times internal.
			if (timerGraphics.timeRange != null && timerGraphics.timeRange.length > 5) {
				Calendar calendar = Calendar.getInstance();
				int time = timerGraphics.timeRange[2];
				calendar.set(Calendar.HOUR_OF_DAY, time / 10000);
				time %= 10000;
				calendar.set(Calendar.MINUTE, time / 100);
				calendar.set(Calendar.SECOND, time % 100);
				long t = calendar.getTimeInMillis();
				time = timerGraphics.timeRange[3];
				calendar.set(Calendar.HOUR_OF_DAY, time / 10000);
				time %= 10000;
				calendar.set(Calendar.MINUTE, time / 100);
				calendar.set(Calendar.SECOND, time % 100);
				int diff = (int) (calendar.getTimeInMillis() - t) / 60000 + 1;
				float lineX2 = internal * diff;
				c.drawLine(left_margin + lineX + lineX2, topY, left_margin + lineX + lineX2, topY
						+ price_height + share_height, p);
			}
			
		}
		
		private void drawYShareLable(Canvas c) {
			// Two volume labels in the left column: max_share at the top of the volume area and
			// half of it at its middle, each cut to 7 characters and moved to x = 0 when wider
			// than the column.
			double y_share_internal = max_share / 2;
			double data = max_share;
			String detail = StringUtil.subNumber(
					NumberUtil.volumeFormat(data, GlobalUtil.language, true), 7);
			p.setColor(res.getColor(GlobalUtil.getResourcesID(res, "yellow", "color")));
			float x = left_margin - p.measureText(detail);
			x = x < 0 ? 0 : x;
			c.drawText(detail, x, top_margin + price_height - 2,
					p);// 纵坐标标签
			data -= y_share_internal;
			detail = StringUtil
					.subNumber(NumberUtil.volumeFormat(data, GlobalUtil.language, true), 7);
			x = left_margin - p.measureText(detail);
			x = x < 0 ? 0 : x;
			c.drawText(detail, x,
					(int) (top_margin + price_height + share_height * 0.50 - (fontHeight >> 1)), p);
		}
		
		private void drawYPriceLable(Canvas c) {
			// Same code and server conditions as in drawTimerGrahpics; the scale is zeroed so
			// those labels read 0.
			if (!GlobalUtil.ISSHOWOTHERMARKET
					&& ('A' == stockPrice.reqCode.charAt(0) || 'B' == stockPrice.reqCode.charAt(0))) {
				if (GlobalUtil.marketServerType == 1) {
					if (!GlobalUtil.mSharePreferenceUtil.getHGT().contains(stockPrice.reqCode)
							&& !GlobalUtil.mSharePreferenceUtil.getSGT().contains(
									stockPrice.reqCode)) {
						max_price = 0d;
						min_price = 0d;
						middle_price = 0d;
					}
				} else if (GlobalUtil.marketServerType == 0) {
					max_price = 0d;
					min_price = 0d;
					middle_price = 0d;
				}
			}
			System.out.println("~~~~~~~~~~4444444444444444~~~~~~~~~~~~~~~`");
			// Five rows, top to bottom, a quarter of the range apart. With a scale of 9.5 to 10.5
			// around 10 the left labels read 10.5, 10.25, 10, 9.75 and 9.5, and the right ones
			// 5.00%, 2.50%, 0.00%, -2.50% and -5.00%, each as (value - middle) / middle * 100.
			double y_price_internal = (max_price - min_price) / 4;
			double data = max_price;// 最高
			int topY = (top_margin - (fontHeight));
			int detailY = (fontHeight << 2) + topY + 4;
			int y = (top_margin - 2);
			String detail = null;
			float x = 0, tw = left_margin + price_width;
			// A label is skipped only when it falls between topY and detailY, four rows down, on
			// the side where the detail box is drawn: detailPositon 1 hides left price labels, 2
			// hides right percent labels.
			if (detailPositon != 1 || y > detailY || y < topY) {
				p.setColor(GlobalUtil.getStockColor(res, GlobalUtil.usage, 0));
				detail = StringUtil.subNumber(
						NumberUtil.decimalFormat(data, accuracy), 7);
				x = left_margin - p.measureText(detail);
				x = x < 0 ? 0 : x;
				c.drawText(detail, x, top_margin - 2, p); // 纵坐标标签
			}
			// Percent labels need a non-zero middle, since the middle is the divisor.
			if (middle_price != 0) {
				if (detailPositon != 2 || y > detailY || y < topY) {
					detail = StringUtil.subNumber(
							NumberUtil.decimalFormat((data - middle_price) / middle_price * 100, 2)
									+ "%", 8);
					c.drawText(detail, tw - p.measureText(detail), top_margin - 2, p);
				}
			}
			data -= y_price_internal;
			y = (int) (top_margin + (price_height * 0.25) - (fontHeight >> 1) - 2);
			if (detailPositon != 1 || y > detailY || y < topY) {
				p.setColor(GlobalUtil.getStockColor(res, GlobalUtil.usage, 0));
				detail = StringUtil.subNumber(
						NumberUtil.decimalFormat(data, accuracy), 7);
				x = left_margin - p.measureText(detail);
				x = x < 0 ? 0 : x;
				c.drawText(detail, x, y, p); // 纵坐标标签
			}
			if (middle_price != 0) {
				if (detailPositon != 2 || y > detailY || y < topY) {
					detail = StringUtil.subNumber(
							NumberUtil.decimalFormat((data - middle_price) / middle_price * 100, 2)
									+ "%", 8);
					c.drawText(detail, tw - p.measureText(detail), y, p);
				}
			}
			data -= y_price_internal;// 中标
			y = (int) (top_margin + (price_height * 0.50)) - 2;
			if (detailPositon != 1 || y > detailY || y < topY) {
				p.setColor(res.getColor(GlobalUtil.getResourcesID(res, "white", "color")));
				detail = StringUtil.subNumber(NumberUtil.decimalFormat(middle_price, accuracy), 7);
				x = left_margin - p.measureText(detail);
				x = x < 0 ? 0 : x;
				c.drawText(detail, x, y, p); // 纵坐标标签
			}
			if (middle_price != 0) {
				if (detailPositon != 2 || y > detailY || y < topY) {
					detail = "0.00%";
					c.drawText(detail, tw - p.measureText(detail), y, p);
				}
			}
			data -= y_price_internal;
			y = (int) (top_margin + (price_height * 0.75) - (fontHeight >> 1) - 2);
			if (detailPositon != 1 || y > detailY || y < topY) {
				p.setColor(GlobalUtil.getStockColor(res, GlobalUtil.usage, 1));
				detail = StringUtil.subNumber(NumberUtil.decimalFormat(data, accuracy), 7);
				x = left_margin - p.measureText(detail);
				x = x < 0 ? 0 : x;
				c.drawText(detail, x, y, p); // 纵坐标标签
			}
			if (middle_price != 0) {
				if (detailPositon != 2 || y > detailY || y < topY) {
					detail = StringUtil.subNumber(
							NumberUtil.decimalFormat((data - middle_price) / middle_price * 100, 2)
									+ "%", 8);
					c.drawText(detail, tw - p.measureText(detail), y, p);
				}
			}
			int by = top_margin + price_height - fontHeight - 2;
			data -= y_price_internal;// 最低
			p.setColor(GlobalUtil.getStockColor(res, GlobalUtil.usage, 1));
			detail = StringUtil.subNumber(NumberUtil.decimalFormat(min_price, accuracy), 7);
			x = left_margin - p.measureText(detail);
			x = x < 0 ? 0 : x;
			c.drawText(detail, x, by, p); // 纵坐标标签
			if (middle_price != 0) {
				if (detailPositon != 2 || y > detailY || y < topY) {
					detail = StringUtil.subNumber(
							NumberUtil.decimalFormat((data - middle_price) / middle_price * 100, 2)
									+ "%", 8);
					c.drawText(detail, tw - p.measureText(detail), by, p);
				}
			}
		}
		
		private void drawLeftMarginData(Canvas c) {
			// Frames the left label column and carries the grid's second and fourth lines across
			// it, so the middle-price row and the price/volume border reach the screen edge.
			p.setStyle(Paint.Style.STROKE);
			int topY = (top_margin - fontHeight);
			int total_y_internal = (price_height + share_height) / 6;
			p.setColor(-6094848);
			float line_point = 1;
			c.drawLine(line_point, topY, line_point, topY + price_height + share_height, p);
			c.drawLine(line_point, topY, left_margin, topY, p);
			p.setColor(-8454144);
			c.drawLine(left_margin, topY, left_margin, topY + price_height + share_height, p);
			c.drawLine(line_point, total_y_internal * 4 + topY, left_margin, total_y_internal * 4
					+ topY, p);
			p.setColor(-4063229);
			c.drawLine(line_point, total_y_internal * 2 + topY, left_margin, total_y_internal * 2
					+ topY, p);
		}
		
		private void drawRightMarginData(Canvas c) {
			// One row per fontHeight from top_margin: labels start half a digit inside the panel,
			// values are right-aligned half a digit from the screen edge. Price values take the
			// colour for above, below or equal to previous close, volumes are yellow, and red
			// lines split the list after the volume ratio and after the wai_pan row.
			int y_internal = fontHeight; // 每项间隔
			int slight_tuning = w1 >> 1;
			int label_x = left_margin + price_width + slight_tuning; // 左边坐标为数据区的末尾+一定偏移量
			int topY = (top_margin - fontHeight);
			p.setColor(res.getColor(GlobalUtil.getResourcesID(res, "red", "color")));
			p.setStyle(Paint.Style.STROKE);
			c.drawRect(left_margin + price_width, topY, left_margin + price_width + right_margin,
					topY + price_height + share_height, p);
			int white = res.getColor(GlobalUtil.getResourcesID(res, "white", "color"));
			int yellow = res.getColor(GlobalUtil.getResourcesID(res, "yellow", "color"));
			// Colour index 0 means above previous close, 1 below and 2 equal, read through
			// GlobalUtil.getStockColor.
			int current_price_color = -1;
			if (current_price > prvClose) {
				current_price_color = GlobalUtil.getStockColor(res, GlobalUtil.usage, 0);
			} else if (current_price < prvClose) {
				current_price_color = GlobalUtil.getStockColor(res, GlobalUtil.usage, 1);
			} else {
				current_price_color = GlobalUtil.getStockColor(res, GlobalUtil.usage, 2);
			}
			p.setColor(res.getColor(GlobalUtil.getResourcesID(res, "white", "color")));
			c.drawText(res.getString(GlobalUtil.getResourcesID(res, "nominal_price", "string")),
					label_x, top_margin, p);
			p.setColor(current_price_color);
			String detail = StringUtil.subNumber(
					NumberUtil.decimalFormat(current_price, accuracy), 7);
			c.drawText(detail, width - p.measureText(detail) - slight_tuning, top_margin, p); // 现价
			p.setColor(res.getColor(GlobalUtil.getResourcesID(res, "white", "color")));
			c.drawText(res.getString(GlobalUtil.getResourcesID(res, "average_price", "string")),
					label_x, top_margin + y_internal, p);
			// With no minute points the average shows "-" in white; otherwise it shows the last
			// cumulative average.
			if (average_price.length > 0) {
				p.setColor(current_price_color);
				detail = StringUtil.subNumber(
						NumberUtil.decimalFormat(average_price[average_price.length - 1], accuracy), 7);
			} else {
				p.setColor(white);
				detail = "-";
			}
			c.drawText(detail, width - p.measureText(detail) - slight_tuning, top_margin
					+ y_internal, p); // 均价
			p.setColor(res.getColor(GlobalUtil.getResourcesID(res, "white", "color")));
			c.drawText(res.getString(GlobalUtil.getResourcesID(res, "rise_down", "string")), label_x,
					top_margin + y_internal * 2, p);
			p.setColor(current_price_color);
			detail = StringUtil.subNumber(difference, 8);
			c.drawText(detail, width - p.measureText(detail) - slight_tuning, top_margin + y_internal
					* 2, p); // 涨跌
			p.setColor(res.getColor(GlobalUtil.getResourcesID(res, "white", "color")));
			c.drawText(res.getString(GlobalUtil.getResourcesID(res, "rise_rate", "string")), label_x,
					top_margin + y_internal * 3, p);
			p.setColor(current_price_color);
			detail = StringUtil.subNumber(rate, 8);
			c.drawText(detail, width - p.measureText(detail) - slight_tuning, top_margin + y_internal
					* 3, p); // 涨跌幅
			p.setColor(res.getColor(GlobalUtil.getResourcesID(res, "white", "color")));
			c.drawText(res.getString(GlobalUtil.getResourcesID(res, "total_share", "string")),
					label_x, top_margin + y_internal * 4, p);
			p.setColor(yellow);
			detail = NumberUtil.volumeFormat(total_share, GlobalUtil.language, true);
			c.drawText(detail, width - p.measureText(detail) - slight_tuning, top_margin + y_internal
					* 4, p); // 成交股
			p.setColor(res.getColor(GlobalUtil.getResourcesID(res, "white", "color")));
			c.drawText(res.getString(GlobalUtil.getResourcesID(res, "total_money", "string")),
					label_x, top_margin + y_internal * 5, p);
			p.setColor(yellow);
			detail = StringUtil.subNumber(
					NumberUtil.volumeFormat(total_money, GlobalUtil.language, true), 7);
			c.drawText(detail, width - p.measureText(detail) - slight_tuning, top_margin + y_internal
					* 5, p); // 成交额
			p.setColor(res.getColor(GlobalUtil.getResourcesID(res, "white", "color")));
			c.drawText(res.getString(GlobalUtil.getResourcesID(res, "volume_ratio", "string")),
					label_x, top_margin + y_internal * 6, p);
			p.setColor(res.getColor(GlobalUtil.getResourcesID(res, "red", "color")));
			// A zero volume ratio or price-earnings value shows "-".
			if (volumeRatio == 0) {
				detail = "-";
			} else {
				detail = StringUtil.subNumber(NumberUtil.decimalFormat(volumeRatio, 2), 7);
			}
			c.drawText(detail, width - p.measureText(detail) - slight_tuning, top_margin + y_internal
					* 6, p); // 量比
			p.setColor(res.getColor(GlobalUtil.getResourcesID(res, "red", "color")));
			c.drawLine(left_margin + price_width, top_margin + y_internal * 6 + 4, // 水平红线
					left_margin + price_width + right_margin, top_margin + y_internal * 6 + 4, p);
			p.setColor(res.getColor(GlobalUtil.getResourcesID(res, "white", "color")));
			c.drawText(res.getString(GlobalUtil.getResourcesID(res, "nei_pan", "string")), label_x,
					top_margin + y_internal * 7, p);
			p.setColor(res.getColor(GlobalUtil.getResourcesID(res, "c009900", "color")));
			detail = NumberUtil.volumeFormat(nei_pan, GlobalUtil.language, true);
			c.drawText(detail, width - p.measureText(detail) - slight_tuning, top_margin
					+ (y_internal * 7), p); // 内盘
			p.setColor(res.getColor(GlobalUtil.getResourcesID(res, "white", "color")));
			c.drawText(res.getString(GlobalUtil.getResourcesID(res, "wai_pan", "string")), label_x,
					top_margin + y_internal * 8, p);
			p.setColor(res.getColor(GlobalUtil.getResourcesID(res, "red", "color")));
			detail = NumberUtil.volumeFormat(wai_pan, GlobalUtil.language, true);
			c.drawText(detail, width - p.measureText(detail) - slight_tuning, top_margin
					+ (y_internal * 8), p); // 外盘
			p.setColor(res.getColor(GlobalUtil.getResourcesID(res, "red", "color")));
			c.drawLine(left_margin + price_width, top_margin + y_internal * 8 + 4,
					left_margin + price_width + right_margin, top_margin + y_internal * 8 + 4, p); // 水平红线
			p.setColor(res.getColor(GlobalUtil.getResourcesID(res, "white", "color")));
			c.drawText(res.getString(GlobalUtil.getResourcesID(res, "high_price", "string")),
					label_x, top_margin + y_internal * 9, p);
			p.setColor(current_price_color);
			detail = StringUtil.subNumber(NumberUtil.decimalFormat(actual_max_price, accuracy), 7);
			c.drawText(detail, width - p.measureText(detail) - slight_tuning, top_margin + y_internal
					* 9, p); // 最高
			p.setColor(res.getColor(GlobalUtil.getResourcesID(res, "white", "color")));
			c.drawText(res.getString(GlobalUtil.getResourcesID(res, "low_price", "string")),
					label_x, top_margin + y_internal * 10, p);
			p.setColor(current_price_color);
			detail = StringUtil.subNumber(NumberUtil.decimalFormat(actual_min_price, accuracy), 7);
			c.drawText(detail, width - p.measureText(detail) - slight_tuning, top_margin + y_internal
					* 10, p); // 最低
			p.setColor(res.getColor(GlobalUtil.getResourcesID(res, "white", "color")));
			c.drawText(res.getString(GlobalUtil.getResourcesID(res, "prv_close", "string")),
					label_x, top_margin + y_internal * 11, p);
			p.setColor(yellow);
			detail = StringUtil.subNumber(NumberUtil.decimalFormat(prvClose, accuracy), 7);
			c.drawText(detail, width - p.measureText(detail) - slight_tuning, top_margin + y_internal
					* 11, p); // 昨收
			p.setColor(res.getColor(GlobalUtil.getResourcesID(res, "white", "color")));
			c.drawText(res.getString(GlobalUtil.getResourcesID(res, "price_earning", "string")),
					label_x, top_margin + y_internal * 12, p);
			p.setColor(res.getColor(GlobalUtil.getResourcesID(res, "red", "color")));
			if (priceEarning == 0) {
				detail = "-";
			} else {
				detail = StringUtil.subNumber(NumberUtil.decimalFormat(priceEarning, 2), 7);
			}
			c.drawText(detail, width - p.measureText(detail) - slight_tuning,
					top_margin + y_internal * 12, p);
			// 市盈率
		}
		
		private void drawRightMarginBuySellData(Canvas c) {
			// Upper half holds asks and lower half bids, split by a red line, with a narrow left
			// column holding the sale_text and buy_text labels written one character per row.
			int right_height = price_height + share_height;
			int right_left_margin = ws + w1;// 左盘口标签
			int topY = (top_margin - fontHeight);
			p.setColor(res.getColor(GlobalUtil.getResourcesID(res, "red", "color")));
			c.drawLine(left_margin + price_width, topY, left_margin + price_width + right_margin,
					topY, p);
			c.drawLine(left_margin + price_width, topY, left_margin + price_width, topY
					+ right_height, p);
			c.drawLine(left_margin + price_width + right_margin, topY, left_margin + price_width
					+ right_margin, topY + right_height, p);
			c.drawLine(left_margin + price_width, topY + right_height, left_margin + price_width
					+ right_margin, topY + right_height, p);
			c.drawLine(left_margin + price_width, topY + right_height / 2, left_margin
					+ price_width + right_margin, topY + right_height / 2, p);
			c.drawLine(left_margin + price_width + right_left_margin, topY, left_margin + price_width
					+ right_left_margin, topY + right_height, p);
			int y_internal = fontHeight;
			int x_internal = (w1 << 1) + adjust_slight;
			p.setColor(res.getColor(GlobalUtil.getResourcesID(res, "white", "color")));
			int label_x = left_margin + price_width + adjust_slight;
			int label_y = (right_height >> 2) + topY - fontHeight;
			String sale_text = res.getString(GlobalUtil.getResourcesID(res, "sale_text", "string"));
			for (int i = 0; i < sale_text.length(); i++) {
				c.drawText(sale_text.substring(i, i + 1), label_x, label_y + fontHeight * i, p);
			}
			int x = left_margin + price_width + right_left_margin + x_internal;
			String tempPrice, tempVolume;
			// Asks run from level 5 at the top down to level 1 nearest the middle; bids run from
			// level 1 down to 5. Level 1 prices are drawn at 1.1 times the font size, which is
			// restored for the other rows.
			for (int i = sell_price.length - 1; i >= 0; i--) {
				int y = top_margin + fontHeight * (sell_price.length - 1 - i) + adjust_slight;
				c.drawText("" + (i + 1), left_margin + price_width + right_left_margin
						+ adjust_slight, y, p);
				// For 'E' codes with itemType 70 only level 1 of each side is filled in; the other
				// rows keep their number but show no price or volume.
				if (stockPrice.reqCode.charAt(0) != 'E' || itemType != 70 || i == 0) {
					tempPrice = StringUtil.subNumber(
							NumberUtil.decimalFormat(sell_price[i], accuracy), 7);
					tempVolume = StringUtil.subNumber(
							NumberUtil.volumeFormat(sell_volume[i], GlobalUtil.language, true), 7);
					if (sell_price[i] > prvClose) {
						p.setColor(GlobalUtil.getStockColor(res, GlobalUtil.usage, 0));
					} else if (sell_price[i] < prvClose) {
						p.setColor(GlobalUtil.getStockColor(res, GlobalUtil.usage, 1));
					} else {
						p.setColor(GlobalUtil.getStockColor(res, GlobalUtil.usage, 2));
					}
					if (i == 0) {
						p.setTextSize(fontSize * 1.1f);
						c.drawText(tempPrice, x, y, p);
						p.setTextSize(fontSize);
					} else {
						c.drawText(tempPrice, x, y, p);
					}
					p.setColor(res.getColor(GlobalUtil.getResourcesID(res, "white", "color")));
					c.drawText(tempVolume, width - p.measureText(tempVolume) - adjust_slight, y, p);
				}
			}
			p.setColor(res.getColor(GlobalUtil.getResourcesID(res, "white", "color")));
			label_y = (right_height >> 1) + topY + (right_height >> 2) - fontHeight;
			String buy_text = res.getString(GlobalUtil.getResourcesID(res, "buy_text", "string"));
			for (int i = 0; i < buy_text.length(); i++) {
				c.drawText(buy_text.substring(i, i + 1), label_x, label_y + fontHeight * i, p);
			}
			for (int i = 0; i < buy_price.length; i++) {
				int y = top_margin + right_height / 2 + (y_internal * i) + adjust_slight;
				c.drawText("" + (i + 1), left_margin + price_width + right_left_margin
						+ adjust_slight, y, p);
				if (stockPrice.reqCode.charAt(0) != 'E' || itemType != 70 || i == 0) {
					tempPrice = StringUtil.subNumber(
							NumberUtil.decimalFormat(buy_price[i], accuracy), 7);
					tempVolume = StringUtil.subNumber(
							NumberUtil.volumeFormat(buy_volume[i], GlobalUtil.language, true), 7);
					if (buy_price[i] > prvClose) {
						p.setColor(GlobalUtil.getStockColor(res, GlobalUtil.usage, 0));
					} else if (buy_price[i] < prvClose) {
						p.setColor(GlobalUtil.getStockColor(res, GlobalUtil.usage, 1));
					} else {
						p.setColor(GlobalUtil.getStockColor(res, GlobalUtil.usage, 2));
					}
					if (i == 0) {
						p.setTextSize(fontSize * 1.1f);
						c.drawText(tempPrice, x, y, p);
						p.setTextSize(fontSize);
					} else {
						c.drawText(tempPrice, x, y, p);
					}
					p.setColor(res.getColor(GlobalUtil.getResourcesID(res, "white", "color")));
					c.drawText(tempVolume, width - p.measureText(tempVolume) - adjust_slight, y, p);
				}
			}
		}
		
		private void drawRightIndexDetail(Canvas c) {
			// Shows the same price rows as the stock panel, then volume, turnover and volume
			// ratio, a red divider, and the rise, unchanged and down counts as whole numbers.
			int y_internal = fontHeight; // 每项间隔
			int slight_tuning = w1 >> 1;
			int topY = (top_margin - fontHeight);
			int label_x = left_margin + price_width + slight_tuning;// 左边坐标为数据区的末尾+一定偏移量
			int white = res.getColor(GlobalUtil.getResourcesID(res, "white", "color"));
			int yellow = res.getColor(GlobalUtil.getResourcesID(res, "yellow", "color"));
			int current_price_color = -1;
			if (current_price > prvClose) {
				current_price_color = GlobalUtil.getStockColor(res, GlobalUtil.usage, 0);
			} else if (current_price < prvClose) {
				current_price_color = GlobalUtil.getStockColor(res, GlobalUtil.usage, 1);
			} else {
				current_price_color = GlobalUtil.getStockColor(res, GlobalUtil.usage, 2);
			}
			p.setColor(res.getColor(GlobalUtil.getResourcesID(res, "red", "color")));
			p.setStyle(Paint.Style.STROKE);
			c.drawRect(left_margin + price_width, topY, left_margin + price_width + right_margin,
					topY + price_height + share_height, p);
			p.setColor(white);
			c.drawText(res.getString(GlobalUtil.getResourcesID(res, "nominal_price", "string")),
					label_x, top_margin, p);
			String detail = StringUtil.subNumber(
					NumberUtil.decimalFormat(current_price, accuracy), 7);
			p.setColor(current_price_color);
			c.drawText(detail, width - p.measureText(detail) - slight_tuning, top_margin, p);
			p.setColor(white);
			c.drawText(res.getString(GlobalUtil.getResourcesID(res, "average_price", "string")),
					label_x, top_margin + y_internal, p);
			if (average_price.length > 0) {
				p.setColor(current_price_color);
				detail = StringUtil.subNumber(
						NumberUtil.decimalFormat(average_price[average_price.length - 1], accuracy), 7);
			} else {
				p.setColor(white);
				detail = "-";
			}
			c.drawText(detail, width - p.measureText(detail) - slight_tuning, top_margin + y_internal, p); // 均价
			p.setColor(white);
			c.drawText(res.getString(GlobalUtil.getResourcesID(res, "rise_down", "string")), label_x,
					top_margin + y_internal * 2, p);
			p.setColor(current_price_color);
			detail = StringUtil.subNumber(difference, 8);
			c.drawText(detail, width - p.measureText(detail) - slight_tuning, top_margin + y_internal * 2, p); // 涨跌
			p.setColor(white);
			c.drawText(res.getString(GlobalUtil.getResourcesID(res, "rise_rate", "string")), label_x,
					top_margin + y_internal * 3, p);
			p.setColor(current_price_color);
			detail = StringUtil.subNumber(rate, 8);
			c.drawText(detail, width - p.measureText(detail) - slight_tuning, top_margin + y_internal * 3, p); // 涨跌幅
			p.setColor(white);
			c.drawText(res.getString(GlobalUtil.getResourcesID(res, "high_price", "string")), label_x,
					top_margin + y_internal * 4, p);
			p.setColor(current_price_color);
			detail = StringUtil.subNumber(NumberUtil.decimalFormat(actual_max_price, accuracy), 7);
			c.drawText(detail, width - p.measureText(detail) - slight_tuning, top_margin + y_internal * 4, p); // 最高
			p.setColor(white);
			c.drawText(res.getString(GlobalUtil.getResourcesID(res, "low_price", "string")), label_x,
					top_margin + y_internal * 5, p);
			p.setColor(current_price_color);
			detail = StringUtil.subNumber(NumberUtil.decimalFormat(actual_min_price, accuracy), 7);
			c.drawText(detail, width - p.measureText(detail) - slight_tuning, top_margin + y_internal * 5, p); // 最低
			p.setColor(white);
			// For 'E' codes the volume label comes from the stock_money array, drawn at three
			// quarters of the font size with lines stacked upward so the last ends on row 6; the
			// size is restored afterwards.
			if (stockPrice.reqCode.charAt(0) == 'E') {
				CharSequence[] cs = res.getTextArray(GlobalUtil.getResourcesID(res, "stock_money", "array"));
				p.setTextSize(fontSize * 3.0f / 4.0f);
				Paint.FontMetrics fm = p.getFontMetrics();
				int fh = (int) Math.ceil(fm.descent - fm.top);
				fh -= 3;
				for (int i = 0; i < cs.length; i++) {
					c.drawText(cs[i].toString(), label_x, top_margin + y_internal * 6
							- (cs.length - i - 1) * fh + 3, p);
				}
				p.setTextSize(fontSize);
			} else {
				c.drawText(res.getString(GlobalUtil.getResourcesID(res, "total_share", "string")),
						label_x, top_margin + y_internal * 6, p);
			}
			p.setColor(yellow);
			detail = StringUtil.subNumber(
					NumberUtil.volumeFormat(total_share, GlobalUtil.language, true), 7);
			c.drawText(detail, width - p.measureText(detail) - slight_tuning, top_margin + y_internal
					* 6, p);
			p.setColor(white);
			c.drawText(res.getString(GlobalUtil.getResourcesID(res, "total_money", "string")),
					label_x, top_margin + y_internal * 7, p);
			p.setColor(yellow);
			detail = StringUtil.subNumber(
					NumberUtil.volumeFormat(total_money, GlobalUtil.language, true), 7);
			c.drawText(detail, width - p.measureText(detail) - slight_tuning, top_margin + y_internal
					* 7, p);
			p.setColor(white);
			c.drawText(res.getString(GlobalUtil.getResourcesID(res, "volume_ratio", "string")),
					label_x, top_margin + y_internal * 8, p);
			p.setColor(res.getColor(GlobalUtil.getResourcesID(res, "red", "color")));
			if (volumeRatio == 0) {
				detail = "-";
			} else {
				detail = StringUtil.subNumber(NumberUtil.decimalFormat(volumeRatio, 2), 7);
			}
			c.drawText(detail, width - p.measureText(detail) - slight_tuning, top_margin + y_internal
					* 8, p);
			p.setColor(res.getColor(GlobalUtil.getResourcesID(res, "red", "color")));
			c.drawLine(left_margin + price_width, top_margin + y_internal * 9, left_margin
					+ price_width + right_margin, top_margin + y_internal * 9, p);
			p.setColor(white);
			c.drawText(res.getString(GlobalUtil.getResourcesID(res, "rise_text", "string")),
					label_x, top_margin + y_internal * 10, p);
			p.setColor(yellow);
			detail = NumberUtil.decimalFormat(rise, 0);
			c.drawText(detail, width - p.measureText(detail) - slight_tuning, top_margin + y_internal
					* 10, p);
			p.setColor(white);
			c.drawText(res.getString(GlobalUtil.getResourcesID(res, "unchg_text", "string")),
					label_x, top_margin + y_internal * 11, p);
			p.setColor(yellow);
			detail = NumberUtil.decimalFormat(unchg, 0);
			c.drawText(detail, width - p.measureText(detail) - slight_tuning, top_margin + y_internal
					* 11, p);
			p.setColor(white);
			c.drawText(res.getString(GlobalUtil.getResourcesID(res, "down_text", "string")),
					label_x, top_margin + y_internal * 12, p);
			p.setColor(yellow);
			detail = NumberUtil.decimalFormat(down, 0);
			c.drawText(detail, width - p.measureText(detail) - slight_tuning, top_margin + y_internal
					* 12, p);
		}
		
		private void drawTopMarginData(Canvas c) {
			// The top row sits four pixels above the plot: current price at the left, change rate
			// centred, total volume right-aligned.
			int topY = (top_margin - fontHeight);
			topY -= 4;
			if (current_price > prvClose) {
				p.setColor(GlobalUtil.getStockColor(res, GlobalUtil.usage, 0));
			} else if (current_price < prvClose) {
				p.setColor(GlobalUtil.getStockColor(res, GlobalUtil.usage, 1));
			} else {
				p.setColor(GlobalUtil.getStockColor(res, GlobalUtil.usage, 2));
			}
			String priceStr = res.getString(GlobalUtil.getResourcesID(res, "nominal_price_short",
					"string"))
					+ StringUtil.subNumber(NumberUtil.decimalFormat(current_price, accuracy), 7);
			c.drawText(priceStr, 0, topY, p);
			// 'N' codes get "(USD)" at half size right after the price, and the text size and
			// colour are restored afterwards.
			if (null != stockPrice && 'N' == stockPrice.reqCode.charAt(0)) {
				String usd = "(USD)";
				float textSize = p.getTextSize();
				int textColor = p.getColor();
				Rect fontRect = getTextRect(priceStr, textSize);
				p.setTextSize(textSize / 2);
				p.setColor(Color.WHITE);
				c.drawText(usd, fontRect.width() + 2, topY, p);
				p.setTextSize(textSize);
				p.setColor(textColor);
			}
			String str;
			// rate "-", set by init(), prints the label alone.
			if ("-".equals(rate)) {
				str = res.getString(GlobalUtil.getResourcesID(res, "rise_short", "string"));
			} else {
				str = res.getString(GlobalUtil.getResourcesID(res, "rise_short", "string"))
						+ rate;
			}
			c.drawText(str, width / 2 - p.measureText(str) / 2.0f, topY, p);
			p.setColor(res.getColor(GlobalUtil.getResourcesID(res, "yellow", "color")));
			String totalShare = NumberUtil.volumeFormat(total_share, GlobalUtil.language, true);
			str = res.getString(GlobalUtil.getResourcesID(res, "total_share_short", "string"))
					+ totalShare;
			c.drawText(str, width - p.measureText(str), topY, p);
		}
		
		private void drawShareData(Canvas c) {
			Point[] points;
			int tempLength;
			// Clamps the drawn count to the points that exist: with length 241 and only 120
			// prices, 120 bars are drawn.
			if ((startIndex + length) > price.length) {
				tempLength = price.length - startIndex;
			} else {
				tempLength = length;
			}
			points = new Point[tempLength];
			int[] y_ends = new int[tempLength];
			for (int i = 0; i < tempLength; i++) {
				points[i] = getShareXY(startIndex + i, startIndex);
				y_ends[i] = (top_margin - (fontHeight)) + price_height + share_height;
			}
			for (int i = 0; i < points.length; i++) {
				// A zero volume maps to the plot bottom, giving a bar of no height, so it is
				// skipped; direction 2 draws green and any other value red, each bar lineWidth
				// pixels wide.
				if (points[i].y == y_ends[i]) {
					continue;
				}
				if (direction[startIndex + i] == 2) {
					p.setColor(res.getColor(GlobalUtil.getResourcesID(res, "green", "color")));
				} else {
					p.setColor(res.getColor(GlobalUtil.getResourcesID(res, "red", "color")));
				}
				p.setStyle(Paint.Style.FILL);
				c.drawRect(points[i].x, points[i].y, points[i].x + lineWidth, y_ends[i], p);
			}
			p.setColor(Color.BLACK);
		}
		
		private void drawPriceData(Canvas c) {
			Point[] points;
			int tempLength;
			if ((startIndex + length) > price.length) {
				tempLength = price.length - startIndex;
			} else {
				tempLength = length;
			}
			p.setColor(res.getColor(GlobalUtil.getResourcesID(res, "white", "color")));
			points = new Point[tempLength];
			for (int i = 0; i < tempLength; i++) {
				points[i] = getPriceXY(startIndex + i, startIndex);
			}
			// Joins consecutive price points with white segments; one point or none draws nothing.
			for (int i = 1; i < points.length; i++) {
				c.drawLine(points[i - 1].x, points[i - 1].y, points[i].x, points[i].y, p);
			}// price
			p.setColor(Color.BLACK);
		}
		
		private void drawAveragePriceData(Canvas c) {
			int topY = (top_margin - fontHeight);
			c.save();
			// Clipped to the price area so an average outside the scale cannot run into the volume
			// bars; save and restore undo the clip for the drawing that follows.
			c.clipRect(left_margin, topY, left_margin + price_width, price_height + topY);
			Point[] points;
			int tempLength;
			if ((startIndex + length) > price.length) {
				tempLength = price.length - startIndex;
			} else {
				tempLength = length;
			}
			points = new Point[tempLength];
			for (int i = 0; i < tempLength; i++) {
				points[i] = getAveragePriceXY(startIndex + i, startIndex);
			}
			p.setColor(res.getColor(GlobalUtil.getResourcesID(res, "yellow", "color")));
			for (int i = 1; i < points.length; i++) {
				c.drawLine(points[i - 1].x, points[i - 1].y, points[i].x, points[i].y, p);
			}// price
			p.setColor(Color.BLACK);
			c.restore();
		}
		
		private Point getPriceXY(int index, int startIndex) {
			double temp_price = price[index];
			Point point = new Point();
			int topY = (top_margin - (fontHeight));
			// x advances internal pixels per minute from left_margin; y maps max_price to topY and
			// min_price to topY + price_height. Scale 9.5 to 10.5, height 240 and price 10 give y
			// = 0.5 / 1.0 * 240 = 120 below topY.
			float x = (index - startIndex) * internal + left_margin;
			float y = (float) ((max_price - temp_price) / (max_price - min_price) * price_height)
					+ topY;
			point.x = x;
			point.y = y;
			return point;
		}
		
		private Point getShareXY(int index, int startIndex) {
			double temp_share = share[index];
			Point point = new Point();
			int topY = (top_margin - (fontHeight));
			float x = (index - startIndex) * internal + left_margin;
			// Volume 0 maps to the plot bottom and max_share to the top of the volume area,
			// share_height above it.
			float y = (float) ((max_share - temp_share) / max_share * share_height) + topY
					+ price_height;
			point.x = x;
			point.y = y;
			return point;
		}
		
		private Point getAveragePriceXY(int index, int startIndex) {
			double temp_average = average_price[index];
			Point point = new Point();
			int topY = (top_margin - (fontHeight));
			float x = (index - startIndex) * internal + left_margin;
			// Same mapping as getPriceXY, applied to the average.
			float y = (float) ((max_price - temp_average) / (max_price - min_price) * price_height)
					+ topY;
			point.x = x;
			point.y = y;
			return point;
		}
		
		private void setTouchAction() {
		}
		
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// Ignored during a model lock or a switch, and above the plot top. Down and move place
			// the cursor under the finger; returning true keeps move and up events coming to this
			// view.
			if (GlobalUtil.modelLock || isNewLock) {
				return false;
			}
			int eventaction = event.getAction();
			int x = (int) event.getX();
			int y = (int) event.getY();
			if (y < (top_margin - (fontHeight))) {
				return false;
			}
			switch (eventaction) {
			case MotionEvent.ACTION_DOWN:
				touchY = y;
				moveLine(x);
				break;
			case MotionEvent.ACTION_UP:
				if (touchMove) {
					// On release after a move, vertical travel of more than 40 pixels calls
					// moveDown or moveUp.
					if (y - touchY > 40) {
						moveDown();
					} else if (touchY - y > 40) {
						moveUp();
					}
					touchMove = false;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				touchMove = true;
				moveLine(x);
				break;
			}
			super.onTouchEvent(event);
			return true;
		}
		
		private void moveLine(int x) {
			if (GlobalUtil.modelLock || isNewLock) {
				return;
			}
			// Converts x to a minute column, (x - left_margin) / internal, clamped to 0..length;
			// with internal 1.66 a touch 166 pixels into the plot gives column 100. Past the
			// middle of the plot the box goes left (1), otherwise right (2); a touch left of the
			// plot removes the cursor.
			if (is_special && x > left_margin) {
				current_line_location = (int) ((x - left_margin) / internal);
				current_line_location = (current_line_location < 0) ? 0 : current_line_location;
				current_line_location = (current_line_location > length) ? length
						: current_line_location;
				if ((current_line_location * internal) > (price_width / 2)) {
					detailPositon = 1;
				} else {
					detailPositon = 2;
				}
			} else {
				current_line_location = -1;
			}
			this.postInvalidate();
		}
		
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			if (GlobalUtil.modelLock || isNewLock) {
				return false;
			}
			boolean result = super.onKeyDown(keyCode, event);
			// Dpad left and right step the cursor one minute in the special layout, up and down
			// call moveUp and moveDown; the base class result is returned unchanged.
			if (is_special) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_DPAD_UP:
					moveUp();
					break;
				case KeyEvent.KEYCODE_DPAD_DOWN:
					moveDown();
					break;
				case KeyEvent.KEYCODE_DPAD_LEFT:
					left();
					break;
				case KeyEvent.KEYCODE_DPAD_RIGHT:
					right();
					break;
				}
			} else {
				switch (keyCode) {
				case KeyEvent.KEYCODE_DPAD_UP:
					moveUp();
					break;
				case KeyEvent.KEYCODE_DPAD_DOWN:
					moveDown();
					break;
				default:
					break;
				}
			}
			return result;
		}
		
		private void moveUp() {
		}
		
		private void moveDown() {
		}
		
		private void left() {
			// Refused while a reply is in the slot. With no cursor it starts past the end, so the
			// first press lands on column length; at column 0 it stays.
			if( dataService.model != null ) {
				return ;
			}

			if (current_line_location < 0) {
				current_line_location = length + 1;
			}
			if (current_line_location == 0) {
				current_line_location = 0;
			} else {
				current_line_location -= 1;
			}

			if ((current_line_location * internal) > (price_width / 2)) {
				detailPositon = 1;
			} else {
				detailPositon = 2;
			}
			this.postInvalidate();
		}

		private void right() {
			if( dataService.model != null ) {
				return ;
			}

			// Past the last column it resets to -1 and then increments to 0, so the cursor
			// restarts at the left; it also stops when the column would pass the end of the price
			// array.
			if (current_line_location > length - 1) {
				current_line_location = -1;
			}
			if ((current_line_location + startIndex) >= price.length) {
				return;
			}
			if (current_line_location != length) {
				current_line_location += 1;
			}
			if ((current_line_location * internal) > (price_width / 2)) {
				detailPositon = 1;
			} else {
				detailPositon = 2;
			}
			this.postInvalidate();
		}
		
		private void drawLine(Canvas c) {
			if (!is_special) {
				return;
			}
			// Draws the grey cursor line and the detail box; columns 0 and -1 draw nothing.
			if (current_line_location > 0) {
				p.setColor(0xFF858585);
				int topY = (top_margin - fontHeight);
				float span = current_line_location * internal;
				c.drawLine(left_margin + span, topY, left_margin + span, topY + price_height
						+ share_height, p);
				drawDetail(c);
			}
		}
		
		private void drawDetail(Canvas c) {
			if (current_line_location < 0) {
				return;
			}
			p.setTextSize(fontSize);
			String timeText = res.getString(GlobalUtil.getResourcesID(res, "time_text", "string"));
			int w = (int) p.measureText(timeText);// "时间"
			// The box is the time label plus nine digit widths wide and four rows plus 4 pixels
			// high: time, price, change from the reference and volume.
			int detail_width = w + w1 * 9;
			int detail_height = (fontHeight << 2) + 4;
			int topY = (top_margin - fontHeight);
			int minLength = Math.min(share.length, Math.min(times.length, price.length));
			// The index is startIndex + column - 1, clamped into all three arrays, so column 1
			// shows the first minute and a column past the data shows the last one.
			int lineIndex = startIndex + current_line_location - 1;
			if (lineIndex >= minLength) {
				lineIndex = minLength - 1;
			}
			if (lineIndex < 0) {
				lineIndex = 0;
			}
			
			int startX = 1, endX;
			// The reference is the previous close, or the open price when that is 0.
			double mp = prvClose;
			if (mp == 0) {
				mp = open_price;
			}
			// Past the middle the box sits at the left edge, otherwise at the right edge, filled
			// translucent black (alpha 180) and framed, with alpha restored to 255 before the
			// text.
			if ((current_line_location * internal) > (price_width / 2)) {
				System.out.println("~~~~~~~~~~~~~~~~1111111111111111~~~~~~~~~~~~~~~~~");
				// 左边
				endX = startX + detail_width;
				p.setStyle(Paint.Style.FILL);
				p.setColor(Color.BLACK);// 黑
				p.setAlpha(180);
				c.drawRect(startX, topY, endX, topY + detail_height, p);
				p.setAlpha(255);
				p.setStyle(Paint.Style.STROKE);
				p.setColor(-4063229);
				c.drawRect(startX, topY, endX, topY + detail_height, p);
				p.setColor(res.getColor(GlobalUtil.getResourcesID(res, "white", "color")));
				c.drawText(timeText, startX, top_margin, p);
				String str = NumberUtil.getTimeFromStr(times[lineIndex]);
				float mt = p.measureText(str);
				c.drawText(str, endX - mt, top_margin, p);
				c.drawText(
						res.getString(GlobalUtil.getResourcesID(res, "nominal_price", "string")),
						startX, top_margin + fontHeight, p);
				// Price and change colours follow the same 0/1/2 rule against the reference.
				if (price[lineIndex] > mp) {
					p.setColor(GlobalUtil.getStockColor(res, GlobalUtil.usage, 0));
				} else if (price[lineIndex] == mp) {
					p.setColor(GlobalUtil.getStockColor(res, GlobalUtil.usage, 2));
				} else {
					p.setColor(GlobalUtil.getStockColor(res, GlobalUtil.usage, 1));
				}
				str = StringUtil.subNumber(NumberUtil.decimalFormat(price[lineIndex], accuracy), 7);
				mt = p.measureText(str);
				c.drawText(str, endX - mt, top_margin + fontHeight, p);
				p.setColor(res.getColor(GlobalUtil.getResourcesID(res, "white", "color")));
				c.drawText(
						res.getString(GlobalUtil.getResourcesID(res, "rise_rate", "string")),
						startX, top_margin + fontHeight * 2, p);
				if (price[lineIndex] > mp) {
					p.setColor(GlobalUtil.getStockColor(res, GlobalUtil.usage, 0));
				} else if (price[lineIndex] == mp) {
					p.setColor(GlobalUtil.getStockColor(res, GlobalUtil.usage, 2));
				} else {
					p.setColor(GlobalUtil.getStockColor(res, GlobalUtil.usage, 1));
				}
				str = StringUtil.subNumber(
						NumberUtil.getDataExtent(price[lineIndex], mp, 2), 8);
				mt = p.measureText(str);
				c.drawText(str, endX - mt, top_margin + fontHeight * 2, p);
				p.setColor(res.getColor(GlobalUtil.getResourcesID(res, "white", "color")));
				c.drawText(
						res.getString(GlobalUtil.getResourcesID(res, "current_volume", "string")),
						startX, top_margin + fontHeight * 3, p);
				p.setColor(res.getColor(GlobalUtil.getResourcesID(res, "yellow", "color")));
				str = StringUtil.subNumber(
						NumberUtil.volumeFormat(share[lineIndex], GlobalUtil.language, true), 7);
				mt = p.measureText(str);
				c.drawText(str, endX - mt, top_margin + fontHeight * 3, p);
			} else {
				System.out.println("~~~~~~~~~~~~~~~~222222222222222~~~~~~~~~~~~~~~~~");
				startX = width - detail_width;
				endX = width - 1;
				p.setStyle(Paint.Style.FILL);
				p.setColor(Color.BLACK);// 黑
				p.setAlpha(180);
				c.drawRect(startX, topY, endX, topY + detail_height, p);
				p.setAlpha(255);
				p.setStyle(Paint.Style.STROKE);
				p.setColor(-4063229);
				c.drawRect(startX, topY, endX, topY + detail_height, p);
				p.setColor(res.getColor(GlobalUtil.getResourcesID(res, "white", "color")));
				c.drawText(timeText, startX, top_margin, p);
				String str = NumberUtil.getTimeFromStr(times[lineIndex]);
				float mt = p.measureText(str);
				c.drawText(NumberUtil.getTimeFromStr(times[lineIndex]), endX - mt, top_margin, p);
				c.drawText(
						res.getString(GlobalUtil.getResourcesID(res, "nominal_price", "string")),
						startX, top_margin + fontHeight, p);
				if (price[lineIndex] > mp) {
					p.setColor(GlobalUtil.getStockColor(res, GlobalUtil.usage, 0));
				} else if (price[lineIndex] == mp) {
					p.setColor(GlobalUtil.getStockColor(res, GlobalUtil.usage, 2));
				} else {
					p.setColor(GlobalUtil.getStockColor(res, GlobalUtil.usage, 1));
				}
				str = StringUtil.subNumber(NumberUtil.decimalFormat(price[lineIndex], accuracy), 7);
				mt = p.measureText(str);
				c.drawText(str, endX - mt, top_margin + fontHeight, p);
				p.setColor(res.getColor(GlobalUtil.getResourcesID(res, "white", "color")));
				c.drawText(
						res.getString(GlobalUtil.getResourcesID(res, "rise_rate", "string")),
						startX, top_margin + fontHeight * 2, p);
				if (price[lineIndex] > mp) {
					p.setColor(GlobalUtil.getStockColor(res, GlobalUtil.usage, 0));
				} else if (price[lineIndex] == mp) {
					p.setColor(GlobalUtil.getStockColor(res, GlobalUtil.usage, 2));
				} else {
					p.setColor(GlobalUtil.getStockColor(res, GlobalUtil.usage, 1));
				}
				str = StringUtil.subNumber(
						NumberUtil.getDataExtent(price[lineIndex], mp, 2), 8);
				mt = p.measureText(str);
				c.drawText(str, endX - mt, top_margin + fontHeight * 2, p);
				p.setColor(res.getColor(GlobalUtil.getResourcesID(res, "white", "color")));
				c.drawText(
						res.getString(GlobalUtil.getResourcesID(res, "current_volume", "string")),
						startX, top_margin + fontHeight * 3, p);
				p.setColor(res.getColor(GlobalUtil.getResourcesID(res, "yellow", "color")));
				str = StringUtil.subNumber(
						NumberUtil.volumeFormat(share[lineIndex], GlobalUtil.language, true), 7);
				mt = p.measureText(str);
				c.drawText(str, endX - mt, top_margin + fontHeight * 3, p);
			}
		}
		
		private void setDataBounds() {
			// With more than one point the first minute's price becomes open_price, which
			// drawDetail uses when the previous close is 0. Volume bounds are rescanned, and the
			// outer length is set to the number of prices so drawing and the cursor range match
			// the data received.
			if (price.length > 1) {
				open_price = price[0];
			}
			for (int i = 0; i < share.length; i++) {
				if (max_share < share[i]) {
					max_share = share[i];
				}
				if (min_share > share[i]) {
					min_share = share[i];
				}
			}
			int length = price.length;
			DetailTrend.this.length = price.length;
		}
		
		private void refresh() {
			handler = new Handler() {
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					// Acts only on a completed reply while polling is allowed and no K-line
					// request is open; otherwise the message is dropped.
					if ((dataService.model != null
							&& dataService.model.state == 1 && isLoop) && klineHandler == null) {
						GlobalUtil.modelLock = true;
						// A price reply replaces the snapshot and at once chains a minute-data
						// request for the same code (reqType 7, reqParam 1, up to
						// GlobalUtil.max_items), whose own waiter thread posts back to this
						// handler.
						if (dataService.model instanceof StockPrice) {
							stockPrice = (StockPrice) dataService.model;
							GlobalUtil.modelLock = false;
							timerGraphics.reqCode = stockPrice.reqCode;
							timerGraphics.reqType = 7;
							timerGraphics.reqParam = 1;
							timerGraphics.reqMax = GlobalUtil.max_items;
							timerGraphics.state = 0;
							dataService.searchTimerGraphics(timerGraphics);
							new Thread(new Runnable() {
								public void run() {
									try {
										Tools.waittingForResponse(timerGraphics);
										handler.sendEmptyMessage(0);
									} catch (QueryTimeoutException e) {// 处理超时
										handleQueryTimeout(e.getModel());
										dataService.model = null;
										isNewLock = false;
										if (progressDialog != null) {
											progressDialog.dismiss();
										}
									}
								}
							}).start();
						} else if (dataService.model instanceof TimerGraphics) {
							// The minute reply completes the cycle: the slot is cleared so the
							// next poll may run, the chart repaints and the dialog closes.
							timerGraphics = (TimerGraphics) dataService.model;
							dataService.model = null;
							GlobalUtil.modelLock = false;
							// isNewLock marks an instrument switch from prev(), next() or
							// changeStock(). Only when the matching chart data arrives are
							// history, title and scale updated; touches, keys and polling are
							// unblocked then or when a request times out.
							if (isNewLock) {
								Tools.addHistory(stockPrice.reqCode);
								initTitle();
								TrendView.this.reset();
								isNewLock = false;
								if (GlobalUtil.pushFlag == 1) {
									dataService.requestItemChannel(stockPrice.reqCode, 1, 1);
								}
							}
							TrendView.this.postInvalidate();
							if (null != stockPrice) {
								initADRList(stockPrice.reqCode);
							} else {
								ImageView adrImageView = getADRImageView();
								if (null != adrImageView) {
									adrImageView.setVisibility(View.GONE);
								}
							}
							progressDialog.dismiss();
						}
						GlobalUtil.modelLock = false;
					}
				}
			};
			// Push mode registers this activity with DataService and subscribes with flag 1;
			// otherwise the polling thread starts only when GlobalUtil.interval_time is positive.
			if (GlobalUtil.pushFlag == 1) {
				dataService.currActivity = DetailTrend.this;
				dataService.requestItemChannel(stockPrice.reqCode, 1, 1);
			} else {
				if (GlobalUtil.interval_time > 0) {
					new Thread(this).start();
				}
			}
		}
		
		private void reset() {
			// Clears scale and volume bounds before a new instrument is drawn, with min_share back
			// at Double.MAX_VALUE so the next scan replaces it.
			max_price = min_price = middle_price = max_share = 0d;
			min_share = Double.MAX_VALUE;
		}
		
		@Override
		public void run() {
			// Every interval_time seconds a price request with a waiter thread is sent, but only
			// when the slot is empty, no K-line request is open and no switch is in progress. The
			// check follows the sleep, so the loop ends up to one interval after isLoop is
			// cleared, or after a newer TrendView replaces this one on resume.
			try {
				int sleepTime = GlobalUtil.interval_time * 1000;// 时间间隔
				while (isLoop) {
					Thread.sleep(sleepTime);
					if (!isLoop || trendView != TrendView.this) {
						break;
					}
					if (dataService.model == null && klineHandler == null && !isNewLock) {
						stockPrice.reqType = 0;
						stockPrice.state = 0;
						dataService.searchPrice(stockPrice);
						new Thread(new Runnable() {
							public void run() {
								try {
									Tools.waittingForResponse(stockPrice);
									handler.sendEmptyMessage(0);
								} catch (QueryTimeoutException e) {// 处理超时
									handleQueryTimeout(e.getModel());
									dataService.model = null;
									if (progressDialog != null) {
										progressDialog.dismiss();
									}
								}
							}
						}).start();
					}
				}
				// On exit, a completed reply left in the slot is discarded unless modelLock is
				// held.
				if (!GlobalUtil.modelLock) {
					if (dataService.model != null
							&& dataService.model.state == 1) {
						dataService.model = null;
					}
				}
			} catch (Exception e) {
				Log.e("DetailTrend", "e:" + e);
			}
		}
		
	}
	
}
