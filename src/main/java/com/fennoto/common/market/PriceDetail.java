/*
 * Shows the live quote detail for one stock or index. The top strip holds the price and its
 * change, and the scrollable panel below holds either the bid/ask book or the index breadth, plus
 * summary rows. Requests go through the single DataService model slot. A background thread waits
 * for each reply and posts to a Handler, which adopts the result and redraws; a StockPrice reply
 * triggers a TimerGraphics request. PriceView recomputes every figure from the models on each draw
 * and shares the Paint and scroll state with SwitchButtonMenu. Prev/next, refresh and polling
 * start only when the slot is empty and no K-line request is pending.
 */
package com.fennoto.common.market;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennoto.common.common.component.CustomizeMenu;
import com.fennoto.common.common.component.ToolBar;
import com.fennoto.common.common.component.ToolBarMember;
import com.fennoto.common.common.util.Const;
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
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 即时行情明细
 */

public class PriceDetail extends BaseActivity {
	/**
	 * Replaced as a whole when the refresh handler adopts a StockPrice reply or pushStockPrice is
	 * called; prev and next overwrite its reqCode in place before requesting. Its child is cast to
	 * StockPriceChildren for protocols 15007 and 15064 and to IndexPriceChildren for 15008.
	 */
	private StockPrice stockPrice;//当前显示的股票行情
	/**
	 * Reused as the request object for the follow-up intraday query and then replaced by the
	 * reply; initTimerPrice reads its subList on every draw.
	 */
	private TimerGraphics timerGraphics;//分时数据
	private KLine kline;//K线数据
	/**
	 * Codes the user can step through with prev and next; when the launching intent carried none
	 * it stays null and both are refused.
	 */
	private String[] ids;//股票代码列表
	/**
	 * Stays -1 when reqCode is not found in ids; then prev is refused because it needs curIndex >
	 * 0, and next moves to ids[0].
	 */
	private int curIndex = -1;//当前股票在列表中的下标
	private LinearLayout layout, switchMenulayout;
	/**
	 * Cancelled in onPause and created anew in each onResume, since a cancelled java.util.Timer
	 * cannot schedule again.
	 */
	private Timer timer;//定时器,每隔 30秒刷新一次
	/**
	 * handler is created by PriceView.refresh and receives the reply messages from prev, next, the
	 * refresh tab and polling. klineHandler is non-null only while a K-line request is pending,
	 * and its presence blocks all of those requests.
	 */
	private Handler handler, klineHandler;
	private DBProvider provider = null;
	private String stockName;//股票名称
	/**
	 * Set true by the PriceView constructor and false by onPause or a completed K-line request;
	 * the polling thread exits once it is false and the refresh handler ignores replies meanwhile.
	 */
	private boolean isLoop;//是否循环刷新
	private DataService dataService;//行情数据服务
	private EditText dialogEditText;
	private Dialog menuDialog;//底部更多菜单
	private ProgressDialog progressDialog;//进度条
	private String title;//标题:名称[代码]
	private Resources res;
	/**
	 * Intraday series rebuilt by initTimerPrice on each draw, all of length subList.size(); index
	 * i of every array refers to the same tick.
	 */
	private double[] price = null;//分时价格
	private double[] share = null;//分时成交量
	private int[] direction = null;//分时方向
	private double[] average_price = null;//分时均价
	private double[] turnOver = null;//分时成交额
	private String[] times = null;//时间
	private SwitchButtonMenu switchButtonMenu;
	private PriceView priceView;
	/**
	 * Filled from the quote by initStockPrice or initIndexPrice; initTimerPrice reads them to
	 * bound the average-price check, and since onDraw calls it first it sees the values left by
	 * the previous draw.
	 */
	private double actual_max_price = 0.0;//实际最高股价
	private double actual_min_price = Double.MAX_VALUE;//实际最低股价
	private double open_price = 0.0;//开盘价
	private double current_price = 0.0;//当前股价
	private double max_share = 0.0;//最大成交量
	private double min_share = Double.MAX_VALUE;//最小成交量
	private double total_share = 0.0;//总股
	private double total_money = 0.0;//成交额
	private int width = 0;//手机屏幕的宽度
	private int height = 0;//行情区域的高度
	private double prvClose = 0.0;//昨日闭市价
	/**
	 * Indexed with the same level numbers as the book arrays, so each label array needs ten
	 * entries when ten levels are drawn.
	 */
	private CharSequence[] buy_label;//买盘标签
	private CharSequence[] sell_label;//卖盘标签
	/**
	 * Order book levels, index 0 being level one. initStockPrice reallocates all six arrays on
	 * every draw, so any level it does not copy reads as 0.
	 */
	private double[] sell_price = new double[10];//卖出价格
	private double[] sell_volume = new double[10];
	private double[] sell_brokers = new double[10];
	private double[] buy_price = new double[10];//买入价格
	private double[] buy_volume = new double[10];
	private double[] buy_brokers = new double[10];
	private double nei_pan = 0.0D;
	private double wai_pan = 0.0D;
	private double priceEarning;
	private double volumeRatio;
	private String rate = "";//涨跌幅
	private String difference = "";//涨跌额
	/**
	 * diffY is added to every row baseline; 0 shows the top row. move() and the key handler cap it
	 * at 0 and floor it at maxDiffY, which each draw recomputes from the view height.
	 */
	private int diffY, maxDiffY;//滚动偏移及其最小值
	private int itemType, rowHeight, fontHeight;//品种类型,行高,字高
	/**
	 * Half of w1, used as the left margin, the gap between a value and the centre column and the
	 * extra spacing inside a row.
	 */
	private int adjust_slight;//半个数字宽度,用作间距
	private float fontSize;//股份表格里面字体的大小
	/**
	 * One Paint shared by PriceView and SwitchButtonMenu. SwitchButtonMenu resets it during its
	 * draw and leaves it at size fontSize and white, so each draw sets the colours and sizes it
	 * needs.
	 */
	private Paint paint;
	private int w1;//一个数字的宽度
	private int touchY;//手指按下或上次移动时的Y坐标
	private int accuracy = 3;//价格小数位数
	private int rise, unchg, down;//上涨数(有多少股涨了),不变的股票数量,下降股票的数量
	/**
	 * Toggled only in SwitchButtonMenu.onTouch; when true the book draws ten levels per side,
	 * otherwise unusuallySize levels.
	 */
	private boolean isTenPrice;//是否是十个价格,否则是五个价格
	/**
	 * Used as the first sell loop index and as the buy loop bound; with 10-element arrays the
	 * value 5 gives five levels per side.
	 */
	private int unusuallySize = 5;//默认显示的档数
	/**
	 * Created while the activity is constructed, so its messages are handled on the main thread;
	 * the timer thread posts an empty message here and the header strip is then invalidated.
	 */
	private Handler taskHandler = new Handler() {
		public void handleMessage(Message msg) {
			switchButtonMenu.postInvalidate();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Only the screen width and the progress dialog are prepared here; the views are built in
		// onResume, and later steps show and dim progressDialog.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Display display = getWindowManager().getDefaultDisplay();
		width = display.getWidth();
		initProgressDialog();
	}

	@Override
	public void onResume() {
		// The extras are read on every resume, not only at creation, so stockPrice, ids and
		// timerGraphics take the values the intent carried each time.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			ids = bundle.getStringArray("ids");
			stockPrice = (StockPrice) bundle.getSerializable("stockprice");
			timerGraphics = (TimerGraphics) bundle
					.getSerializable("timergraphics");
		}
		if (ids != null) {
			for (int i = 0; i < ids.length; i++) {
				// Example: ids {A, B, C} with reqCode B gives curIndex 1. stockPrice must be
				// non-null here, and each entry of ids must be non-null for equals to be called on
				// it.
				if (ids[i].equals(stockPrice.reqCode)) {
					curIndex = i;//当前股票在列表中的下标
					break;
				}
			}
		}
		// Each resume records the current code in the browsing history.
		Tools.addHistory(stockPrice.reqCode);//记录浏览历史
		res = getResources();
		GlobalUtil.setLocale(res);
		// setContentView runs on every resume, so the layouts found below belong to the new view
		// tree, and a new PriceView and SwitchButtonMenu are created for it.
		setContentView(GlobalUtil.getResourcesID(res, "market_pricedetail",
				"layout"));//获取market_pricedetail布局
		LinearLayout topLinearLayout_1 = (LinearLayout) findViewById(GlobalUtil
				.getResourcesID(res, "topLinearLayout", "id"));
		LinearLayout bodyLinearLayout_1 = (LinearLayout) findViewById(GlobalUtil
				.getResourcesID(res, "bodyLinearLayout", "id"));
		LinearLayout bottomLinearLayout_1 = (LinearLayout) findViewById(GlobalUtil
				.getResourcesID(res, "bottomLinearLayout", "id"));
		// Landscape gives the middle row a larger share of the height than portrait; top and
		// bottom rows get equal weights in both cases.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			LinearLayout.LayoutParams topLinearLayoutLayoutParams = (LinearLayout.LayoutParams) topLinearLayout_1
					.getLayoutParams();
			topLinearLayoutLayoutParams.weight = 4.3f;
			LinearLayout.LayoutParams bodyLinearLayoutLayoutParams = (LinearLayout.LayoutParams) bodyLinearLayout_1
					.getLayoutParams();
			bodyLinearLayoutLayoutParams.weight = 1.6f;
			LinearLayout.LayoutParams bottomLinearLayoutLayoutParams = (LinearLayout.LayoutParams) bottomLinearLayout_1
					.getLayoutParams();
			bottomLinearLayoutLayoutParams.weight = 4.3f;
		} else {
			LinearLayout.LayoutParams topLinearLayoutLayoutParams = (LinearLayout.LayoutParams) topLinearLayout_1
					.getLayoutParams();
			topLinearLayoutLayoutParams.weight = 4.5f;
			LinearLayout.LayoutParams bodyLinearLayoutLayoutParams = (LinearLayout.LayoutParams) bodyLinearLayout_1
					.getLayoutParams();
			bodyLinearLayoutLayoutParams.weight = 1f;
			LinearLayout.LayoutParams bottomLinearLayoutLayoutParams = (LinearLayout.LayoutParams) bottomLinearLayout_1
					.getLayoutParams();
			bottomLinearLayoutLayoutParams.weight = 4.5f;
		}
		initTitle();//对title进行赋值
		// A TextView's Paint is borrowed so text starts from the platform's default text paint;
		// this is the shared paint used by both custom views.
		paint = new TextView(this).getPaint();
		sell_label = res.getTextArray(GlobalUtil.getResourcesID(res,
				"sale_detail", "array"));//卖盘标签
		buy_label = res.getTextArray(GlobalUtil.getResourcesID(res,
				"buy_detail", "array"));//买盘标签
		if (res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			fontSize = res.getDimension(GlobalUtil.getResourcesID(res,
					"sp12", "dimen"));
		} else {
			fontSize = res.getDimension(GlobalUtil.getResourcesID(res,
					"sp15", "dimen"));
		}
		paint.setTextSize(fontSize);//设置字体
		// Column maths use the width of one digit. Example: w1 = 18 px gives adjust_slight = 9,
		// and with fontHeight 30 the rowHeight is 39.
		w1 = (int) paint.measureText("2");//测试一个数字的宽度
		Paint.FontMetrics fm = paint.getFontMetrics();
		// descent minus top spans the tallest glyphs so rows do not clip; ceil rounds any fraction
		// up.
		fontHeight = (int) Math.ceil(fm.descent - fm.top);//计算字体的基本高度
		adjust_slight = w1 >> 1;
		rowHeight = fontHeight + adjust_slight;//行高
		setMenuClickListener();//初始化底部工具栏和更多菜单
		dataService = DataService.getInstance(0);
		switchMenulayout = (LinearLayout) findViewById(GlobalUtil
				.getResourcesID(res, "switchMenu", "id"));
		switchButtonMenu = new SwitchButtonMenu(this);
		layout = (LinearLayout) findViewById(GlobalUtil.getResourcesID(res,
				"Price_LinearLayout", "id"));
		// Constructing PriceView sets isLoop, builds the reply handler and starts push or polling,
		// so it must follow the assignment of dataService and stockPrice.
		priceView = new PriceView(this);
		layout.addView(priceView);
		super.drawTradeTel(this);
		super.onResume();

		// With a quote the ADR list for its code is loaded; without one the ADR image is hidden if
		// present.
		if (stockPrice != null) {
			initADRList(stockPrice.reqCode);
		} else {
			ImageView adrImageView = getADRImageView();
			if (adrImageView != null) {

				adrImageView.setVisibility(View.GONE);
			}
		}
		// Daemon timer that repaints the header strip every 30 s, the first time after 30 s; it
		// fetches no data.
		timer = new Timer(true);
		timer.schedule(new TimerTask() {//每30秒重绘一次顶部行情栏
			public void run() {
				taskHandler.sendEmptyMessage(0);
			}
		}, 30000, 30000);

	}

	/**
	 * A single placeholder item lets the menu key open the options menu, which onMenuOpened
	 * intercepts.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add("menu");
		return (super.onCreateOptionsMenu(menu));
	}

	public boolean onPrepareOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * Shows the custom menu dialog and returns false so the platform menu itself does not open.
	 */
	public boolean onMenuOpened(int featureId, Menu menu) {
		if (menuDialog != null)
			menuDialog.show();
		return false;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Stops the header timer and the polling loop. In push mode it detaches this activity from
	 * DataService and sends a channel request for the code with flag 0, the counterpart of the
	 * flag-1 request that refresh sends.
	 */
	@Override
	protected void onPause() {
		timer.cancel();
		isLoop = false;
		if (GlobalUtil.pushFlag == 1) {
			dataService.currActivity = null;
			dataService.requestItemChannel(stockPrice.reqCode, 0, 3);
		}
		super.onPause();
	}

	/**
	 * Display form of reqCode from Tools.getStockCodeDisplayString, used in the title and the
	 * header strip.
	 */
	private String getCode() {
		String code = Tools.getStockCodeDisplayString(stockPrice.reqCode);
		return code;
	}

	/**
	 * 初始化标题栏,并记录股票名称和精度
	 */
	private void initTitle() {
		//得到股票代码
		String code = getCode();
		//判断是否是个股
		if (stockPrice.resProtocal == 15007

				|| stockPrice.resProtocal == 15064) {
			// Protocols 15007 and 15064 carry StockPriceChildren and 15008 IndexPriceChildren.
			// Codes absent from GlobalUtil.defaultStockKey are stored in allStockMap as
			// accuracy|name, e.g. 3|Name.
			stockName = ((StockPriceChildren) stockPrice.child).name;
			title = stockName + "[" + code + "]";
			if(!GlobalUtil.defaultStockKey.contains(stockPrice.reqCode)){
				//将找到的股票,存入allStockMap
				GlobalUtil.allStockMap.put(stockPrice.reqCode, ((StockPriceChildren) stockPrice.child).accuracy+"|"+stockName);
			}
		} else if (stockPrice.resProtocal == 15008) {//如果是指数
			stockName = ((IndexPriceChildren) stockPrice.child).name;
			title = stockName + "[" + code + "]";
			if(!GlobalUtil.defaultStockKey.contains(stockPrice.reqCode)){
				GlobalUtil.allStockMap.put(stockPrice.reqCode, ((IndexPriceChildren) stockPrice.child).accuracy+"|"+stockName);
			}
		}

		// With any other protocol title keeps its previous value; only a null or blank title falls
		// back to the bare [code] form with an empty stockName.
		if (title == null || "".equals(title.trim())) {
			stockName = "";
			title = "[" + code + "]";
		}

		LinearLayout topLinearLayout = (LinearLayout) findViewById(GlobalUtil
				.getResourcesID(res, "topLinearLayout", "id"));
		ToolBar topToolBar;
		// initTitle also runs from the refresh handler, so an existing top toolbar is reused
		// instead of a second one being added.
		if (topLinearLayout.getChildCount() == 0) {
			topToolBar = new ToolBar(this, 0, null);
			topLinearLayout.addView(topToolBar);
		} else {
			topToolBar = (ToolBar) topLinearLayout.getChildAt(0);
		}
		topToolBar.setMove(true);
		topToolBar.setTitleText(title + "-"
				+ res.getString(GlobalUtil.getResourcesID(res,
						"pricedetail_title", "string")));
		topToolBar.setButtonText(GlobalUtil.getResourcesID(res,
				"inquiry_text", "string"));
		// Tabs are identified by string resource ID; the prev and next IDs call prev() and next().
		topToolBar.setmOnTabClickListener(new ToolBarMember.OnTabClickListener() {
			public void onTabClick(int stringResourceID) {
				if (stringResourceID == GlobalUtil.getResourcesID(res,
						"inquiry_text", "string")) {
					Intent intent = new Intent();
					intent.setClass(PriceDetail.this, InquiryActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);
				} else if (stringResourceID == GlobalUtil.getResourcesID(
						res, "menu_prev", "string")) {
					prev();
				} else if (stringResourceID == GlobalUtil.getResourcesID(
						res, "menu_next", "string")) {
					next();
				}
			}
		});
		dataService = DataService.getInstance(0);
		//初始化值
		boolean isIndexPrice = false;
		boolean isFuturesPrice = false;
		boolean isHKStockPrice = false;
		// isIndexPrice follows the child's type, not the protocol; the prefix checks read
		// charAt(0), so reqCode must be non-empty.
		if (stockPrice != null) {
			//判断是否是index
			if (stockPrice.child != null) {
				isIndexPrice = stockPrice.child instanceof IndexPriceChildren ? true
						: false;
			}
			if ("EHIFC".equals(stockPrice.reqCode)) {
				//如果是期指
				isFuturesPrice = true;
			}
			//判断是否是港股
			if ('E' == stockPrice.reqCode.charAt(0)
					|| 'e' == stockPrice.reqCode.charAt(0)) {
				isHKStockPrice = true;
			}
		}

		//港股个股(非期指、非指数)查询并显示提示信息
		if (isFuturesPrice || isIndexPrice || !isHKStockPrice) {
			//美股代码以N开头,保留原有提示
			if ('N' != stockPrice.reqCode.charAt(0)) {
				// Codes starting with N keep whatever tip the toolbar already shows; index,
				// futures and other non-E codes have it cleared.
				topToolBar.setBottomTips(null);
			}
		} else {
			// E-prefixed single stocks fetch a teletext tip. state is reset to 0 and checked for 1
			// afterwards, and the wait lasts up to 2000 ms on the calling thread, the main thread
			// in onResume and the handler. On timeout the tip is cleared.
			stockPrice.state = 0;
			GlobalUtil.modelLock = false;
			dataService.searchItemMessageInTeletxt(stockPrice);
			try {
				Tools.waittingForResponse(stockPrice, 2000);
			} catch (QueryTimeoutException e) {
				e.printStackTrace();
			}
			// The shared model slot is emptied so the guards in prev, next, refresh and polling
			// see it free again.
			dataService.model = null;
			if (stockPrice != null && stockPrice.state == 1) {

				//上面标题下面的提示
				topToolBar.setBottomTips(stockPrice.teletextMsg);
			} else {
				topToolBar.setBottomTips(null);

			}
			stockPrice.state = 0;
		}

	}

	/**
	 * Steps to the previous code. The guard needs at least two codes, a position above 0, an empty
	 * model slot and no pending K-line request; otherwise the tap does nothing.
	 */
	private void prev() {
		if (ids != null && ids.length > 1 && curIndex > 0
				&& dataService.model == null && klineHandler == null) {
			// Kept because reqCode is overwritten next; the worker needs the old code for its
			// flag-0 channel request.
			final String lastCode = stockPrice.reqCode;
			stockPrice.reqCode = ids[--curIndex];
			progressDialog.show();
			setBackgroundDim(0.001f);
			stockPrice.reqLan = GlobalUtil.language;
			stockPrice.reqType = (byte) 0;
			stockPrice.state = 0;
			// The quote request reuses the same StockPrice object, with language, type 0 and state
			// 0 set first.
			dataService.searchPrice(stockPrice);
			// The worker blocks on the reply, sends the channel requests and posts message 0 to
			// handler, which adopts the quote and chains the intraday request. On
			// QueryTimeoutException it empties the slot and dismisses the dialog.
			new Thread(new Runnable() {
				public void run() {
					try {
						Tools.waittingForResponse(stockPrice);
						dataService
								.requestItemChannel(lastCode, (byte) 0, 3);
						if (GlobalUtil.pushFlag == 1) {
							dataService.requestItemChannel(stockPrice.reqCode, (byte) 1, 3);
						}
						handler.sendEmptyMessage(0);
					} catch (QueryTimeoutException e) {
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

	/**
	 * Mirror of prev(): the guard needs curIndex below ids.length - 1, and the index is
	 * pre-incremented before ids is read.
	 */
	private void next() {
		if (ids != null && ids.length > 1 && curIndex < ids.length - 1
				&& dataService.model == null && klineHandler == null) {
			final String lastCode = stockPrice.reqCode;
			stockPrice.reqCode = ids[++curIndex];
			progressDialog.show();
			setBackgroundDim(0.001f);
			stockPrice.reqLan = GlobalUtil.language;
			stockPrice.reqType = (byte) 0;
			stockPrice.state = 0;
			dataService.searchPrice(stockPrice);
			new Thread(new Runnable() {
				public void run() {
					try {
						Tools.waittingForResponse(stockPrice);
						dataService
								.requestItemChannel(lastCode, (byte) 0, 3);
						if (GlobalUtil.pushFlag == 1) {
							dataService.requestItemChannel(stockPrice.reqCode, (byte) 1, 3);
						}
						handler.sendEmptyMessage(0);
					} catch (QueryTimeoutException e) {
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

	/**
	 * 添加菜单单击事件
	 */
	private void setMenuClickListener() {
		// Builds the bottom toolbar and the More menu dialog, but only when the bottom layout has
		// no child yet.
		LinearLayout bottomLinearLayout = (LinearLayout) findViewById(GlobalUtil
				.getResourcesID(res, "bottomLinearLayout", "id"));
		if (bottomLinearLayout.getChildCount() == 0) {
			ToolBar bottomToolBar = new ToolBar(this, 1, null);
			bottomLinearLayout.addView(bottomToolBar);

			// Tabs appear in the order they are added; each carries a string ID plus normal and
			// pressed drawables.
			bottomToolBar
					.addToolBarMember(new ToolBarMember(
							GlobalUtil.getResourcesID(res, "bottom_choice",
									"string"), GlobalUtil.getResourcesID(res,
									"menu_zixuan1", "drawable"), GlobalUtil
									.getResourcesID(res, "menu_zixuan2",
											"drawable")));
			bottomToolBar
					.addToolBarMember(new ToolBarMember(
							GlobalUtil.getResourcesID(res, "bottom_trend",
									"string"), GlobalUtil.getResourcesID(res,
									"menu_fenshi1", "drawable"), GlobalUtil
									.getResourcesID(res, "menu_fenshi2",
											"drawable")));
			bottomToolBar
					.addToolBarMember(new ToolBarMember(
							GlobalUtil.getResourcesID(res, "bottom_detail",
									"string"), GlobalUtil.getResourcesID(res,
									"menu_mingxi1", "drawable"), GlobalUtil
									.getResourcesID(res, "menu_mingxi2",
											"drawable")));
			bottomToolBar
					.addToolBarMember(new ToolBarMember(
							GlobalUtil.getResourcesID(res,
									"teletext_price_style", "string"),
							GlobalUtil.getResourcesID(res, "menu_fengge1",
									"drawable"), GlobalUtil.getResourcesID(res,
									"menu_fengge2", "drawable")));
			bottomToolBar
					.addToolBarMember(new ToolBarMember(
							GlobalUtil.getResourcesID(res, "bottom_refresh",
									"string"),
							GlobalUtil.getResourcesID(res, "menu_shuanxin1",
									"drawable"), GlobalUtil.getResourcesID(
									res, "menu_shuanxin2", "drawable")));
			bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil
					.getResourcesID(res, "bottom_more", "string"), GlobalUtil
					.getResourcesID(res, "menu_caidan1", "drawable"),
					GlobalUtil.getResourcesID(res, "menu_caidan2", "drawable")));
			bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil
					.getResourcesID(res, "bottom_back", "string"), GlobalUtil
					.getResourcesID(res, "menu_fanhui1", "drawable"),
					GlobalUtil.getResourcesID(res, "menu_fanhui2", "drawable")));
			// Clicks are dispatched by comparing the string resource ID, each comparison resolving
			// the ID again through GlobalUtil.getResourcesID.
			bottomToolBar.setmOnTabClickListener(new ToolBarMember.OnTabClickListener() {
				public void onTabClick(int stringResourceID) {
					if (stringResourceID == GlobalUtil.getResourcesID(res,
							"bottom_choice", "string")) {

						Intent intent = new Intent();
						intent.setClass(PriceDetail.this, ChoiceList.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(intent);
					} else if (stringResourceID == GlobalUtil.getResourcesID(
							res, "bottom_trend", "string")) {
						// Opens DetailTrend for timerGraphics.reqCode, which the refresh handler
						// keeps equal to stockPrice.reqCode.
						new StartForDetail().foward(PriceDetail.this,
								timerGraphics.reqCode, ids, DetailTrend.class,
								true);
					} else if (stringResourceID == GlobalUtil.getResourcesID(
							res, "bottom_detail", "string")) {
						new EnterDetailList().search(PriceDetail.this,
								stockPrice.reqCode, title, accuracy, ids, true);
					} else if (stringResourceID == GlobalUtil.getResourcesID(
							res, "teletext_price_style", "string")) {
						Intent intent = new Intent();
						intent.setClass(PriceDetail.this,
								TeletextActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("stockprice", stockPrice);
						bundle.putSerializable("timergraphics", timerGraphics);
						bundle.putStringArray("ids", ids);
						intent.putExtras(bundle);
						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(intent);
					} else if (stringResourceID == GlobalUtil.getResourcesID(
							res, "bottom_refresh", "string")) {
						// Manual refresh uses the polling guard: nothing starts while a reply
						// waits in the slot or a K-line request is pending. A timeout empties the
						// slot and dismisses the dialog.
						if (dataService.model == null && klineHandler == null) {
							progressDialog.show();
							setBackgroundDim(0.001f);
							stockPrice.reqLan = GlobalUtil.language;
							stockPrice.reqType = (byte) 0;
							stockPrice.state = 0;
							dataService.searchPrice(stockPrice);
							new Thread(new Runnable() {
								public void run() {
									try {
										Tools.waittingForResponse(stockPrice);
										handler.sendEmptyMessage(0);
									} catch (QueryTimeoutException e) {
										handleQueryTimeout(e.getModel());
										dataService.model = null;
										if (progressDialog != null) {
											progressDialog.dismiss();
										}
									}
								}
							}).start();
						}
					} else if (stringResourceID == GlobalUtil.getResourcesID(
							res, "bottom_back", "string")) {
						backToPrevActivity(false);
					} else if (stringResourceID == GlobalUtil.getResourcesID(
							res, "bottom_more", "string")) {
						// menuDialog is assigned at the end of this method, so the More tab relies
						// on that step having run.
						if (!menuDialog.isShowing()) {
							menuDialog.show();
						}
					}
				}
			});
			// Buy and sell entries are added only when GlobalUtil.isTrade is set and the web quote
			// entry only with the delayed service; the dialog's items are fixed once it is
			// created.
			ArrayList<ToolBarMember> toolBarMember = new ArrayList<ToolBarMember>();
			if (GlobalUtil.isTrade) {
				toolBarMember.add(new ToolBarMember(GlobalUtil.getResourcesID(
						res, "menu_buy", "string"), GlobalUtil
						.getResourcesID(res, "menu_mairu", "drawable"),
						-1));
				toolBarMember.add(new ToolBarMember(GlobalUtil.getResourcesID(
						res, "menu_sell", "string"), GlobalUtil
						.getResourcesID(res, "menu_maichu", "drawable"),
						-1));
			}
			toolBarMember.add(new ToolBarMember(GlobalUtil.getResourcesID(
					res, "menu_kline", "string"), GlobalUtil
					.getResourcesID(res, "menu_kxian", "drawable"), -1));
			toolBarMember.add(new ToolBarMember(GlobalUtil.getResourcesID(
					res, "menu_add", "string"), GlobalUtil
					.getResourcesID(res, "menu_tianjia", "drawable"), -1));
			toolBarMember.add(new ToolBarMember(GlobalUtil.getResourcesID(
					res, "stock_news", "string"), GlobalUtil
					.getResourcesID(res, "menu_xinxidilei", "drawable"),
					-1));
			toolBarMember.add(new ToolBarMember(GlobalUtil.getResourcesID(
					res, "system_label", "string"), GlobalUtil
					.getResourcesID(res, "menu_shezhi", "drawable"), -1));
			toolBarMember.add(new ToolBarMember(GlobalUtil.getResourcesID(res,
					"menu_stock", "string"), GlobalUtil.getResourcesID(res,
					"menu_geguziliao", "drawable"), -1));
			if(GlobalUtil.isDelayedService){
				toolBarMember.add(new ToolBarMember(GlobalUtil.getResourcesID(res,
						"menu_qq_price", "string"), GlobalUtil.getResourcesID(res,
								"menu_qq_price", "drawable"), -1));
			}
			CustomizeMenu customizeMenu = new CustomizeMenu(this,

			toolBarMember,

			new ToolBarMember.OnTabClickListener() {
				public void onTabClick(int stringResourceID) {
					if (stringResourceID == GlobalUtil.getResourcesID(res,
							"menu_buy", "string")) {
						// With one specific broker key and the out-time flag set, a timeout dialog
						// replaces verification. Otherwise the trade class is loaded by name from
						// GlobalUtil and side B is passed.
						if ("CTS".equals(GlobalUtil.currBrokerKey)
								&& GlobalUtil.actionIsBooleanOutTime) {
							GlobalUtil.showScreenOutTimeDialog();
						} else {
							try {
								new Verification()
										.varify(PriceDetail.this,
												Class
														.forName(GlobalUtil.tradeBuyClassName),
												stockPrice.reqCode, "B");

							} catch (ClassNotFoundException e) {
								e.printStackTrace();
							}
						}

					} else if (stringResourceID == GlobalUtil.getResourcesID(
							res, "menu_sell", "string")) {
						// Same as buy, with tradeSaleClassName and side S.
						if ("CTS".equals(GlobalUtil.currBrokerKey)
								&& GlobalUtil.actionIsBooleanOutTime) {
							GlobalUtil.showScreenOutTimeDialog();
						} else {
							try {
								new Verification()
										.varify(PriceDetail.this,
												Class
														.forName(GlobalUtil.tradeSaleClassName),
												stockPrice.reqCode, "S");

							} catch (ClassNotFoundException e) {
								e.printStackTrace();
							}
						}

					} else if (stringResourceID == GlobalUtil.getResourcesID(
							res, "menu_kline", "string")) {
						// The dialog is shown before process() sends the K-line request; process()
						// dismisses it when the reply or timeout is handled.
						progressDialog.show();
						setBackgroundDim(0.001f);
						process();
					} else if (stringResourceID == GlobalUtil.getResourcesID(
							res, "menu_add", "string")) {
						String code = stockPrice.reqCode;
						Tools.addChoice(PriceDetail.this, code);
					} else if (stringResourceID == GlobalUtil.getResourcesID(res,
							"stock_news", "string")) {
						Intent intent = new Intent();
						intent.setClass(PriceDetail.this, NewsMinesActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("title", title);
						bundle.putString("code", stockPrice.reqCode);
						intent.putExtras(bundle);
						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(intent);
					}else if (stringResourceID == GlobalUtil.getResourcesID(
							res, "system_label", "string")) {		
						// The item index maps to actions 0 to 6, so the order of the systemlist
						// array resource must match this switch.
						AlertDialog alertDialog = new AlertDialog.Builder(
								PriceDetail.this)
								.setItems(
										GlobalUtil.getResourcesID(res,
												"systemlist", "array"),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int item) {
												switch (item) {
												case 0: {
													Intent intent = new Intent();
													intent
															.setClass(
																	PriceDetail.this,
																	ParameterActivity.class);
													intent
															.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
													startActivity(intent);
													break;
												}
												case 1: {
													new FlowDialog(
															PriceDetail.this)
															.show();
													break;
												}
												case 2: {
													new VersionDialog(
															PriceDetail.this)
															.show();
													break;
												}
												case 3: {
													new HelpDialog(
															PriceDetail.this)
															.show();
													break;
												}
												case 4: {
													Intent intent = new Intent();
													intent
															.setClass(
																	PriceDetail.this,
																	ServiceActivity.class);
													intent
															.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
													startActivity(intent);
													break;
												}
												case 5: {
													Intent intent = new Intent();
													intent
															.setClass(
																	PriceDetail.this,
																	DutyActivity.class);
													intent
															.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
													startActivity(intent);
													break;
												}
												case 6: {
													Intent intent = new Intent();
													intent
															.setClass(
																	PriceDetail.this,
																	TradeTelActivity.class);
													intent
															.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
													startActivity(intent);
													break;
												}
												}
											}
										}).show();
						// The dim amount is set after show() so the window exists; 0.001 leaves
						// the screen behind almost undimmed while FLAG_DIM_BEHIND stays set.
						WindowManager.LayoutParams lp = alertDialog.getWindow()
								.getAttributes();
						lp.dimAmount = 0.001f;
						alertDialog.getWindow().setAttributes(lp);
						alertDialog.getWindow().addFlags(
								WindowManager.LayoutParams.FLAG_DIM_BEHIND);			
					} else if (stringResourceID == GlobalUtil.getResourcesID(
							res, "menu_stock", "string")) {
						Intent intent = new Intent();
						intent.setClass(PriceDetail.this, StockSectionActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("code", stockPrice.reqCode);
						bundle.putString("name", stockName);
						bundle.putInt("accuracy", accuracy);
						intent.putExtras(bundle);
						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(intent);
					} else if (stringResourceID == GlobalUtil.getResourcesID(
							res, "bottom_back", "string")) {
						backToPrevActivity(false);
					} else if (stringResourceID == GlobalUtil.getResourcesID(
							res, "menu_qq_price", "string")) {//点击qq行情的网页版
						Intent intent = new Intent();
						intent.setClass(PriceDetail.this, QQPriceWebView.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("stockprice", stockPrice);
						bundle.putSerializable("timergraphics", timerGraphics);
						bundle.putStringArray("ids", ids);
						intent.putExtras(bundle);
						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(intent);					
					}
				}
			});
			menuDialog = customizeMenu.createMenuDailog();
		}
	}

	private void initStockPrice() {

		StockPriceChildren child = (StockPriceChildren) stockPrice.child;
		// For codes starting with N, without delayed service and without the US package, a fresh
		// StockPriceChildren keeping only code and name stands in for the quote, so every figure
		// below reads its default.
		if (!GlobalUtil.isDelayedService && !GlobalUtil.hasUSAServicePkg() && child.code.startsWith("N")) {//非延时服务且无美股服务包时,美股只保留代码和名称

			new StockPriceChildren();
			StockPriceChildren  tmp = child;

			child = new StockPriceChildren();
			child.code = tmp.code;
			child.name = tmp.name;
		}
		// difference and rate compare the nominal price with the previous close through
		// NumberUtil, difference at the price accuracy and rate at two decimals.
		accuracy = child.accuracy;
		current_price = child.nominalPrice;
		difference = NumberUtil.getUpDown(child.nominalPrice,
				child.prvClosePrice, accuracy);
		rate = NumberUtil.getDataExtent(child.nominalPrice,
				child.prvClosePrice, 2);
		total_share = child.share;
		total_money = child.turnover;
		nei_pan = child.neiPan;
		wai_pan = child.waiPan;
		actual_max_price = child.highPrice;
		actual_min_price = child.lowPrice;
		prvClose = child.prvClosePrice;
		itemType=child.itemType;
		// All six book arrays are new on each draw, so levels not copied below stay 0.
		sell_price = new double[10];
		sell_volume = new double[10];
		sell_brokers = new double[10];
		buy_price = new double[10];
		buy_volume = new double[10];
		buy_brokers = new double[10];
		// With other markets hidden, A or B codes are restricted. Server type 0, or type 1 for
		// codes in neither the HGT nor the SGT list, zeroes the summary through init(). Other A/B
		// cases copy level one only, and all other codes get ten levels.
		if(!GlobalUtil.ISSHOWOTHERMARKET){
			if(stockPrice.reqCode.charAt(0) == 'A' || stockPrice.reqCode.charAt(0) == 'B'){
				if(GlobalUtil.marketServerType == 1
						&& !GlobalUtil.mSharePreferenceUtil.getHGT().contains(stockPrice.reqCode)
						&& !GlobalUtil.mSharePreferenceUtil.getSGT().contains(stockPrice.reqCode)){ // 非HGT且非SGT
					init();
				}else if(GlobalUtil.marketServerType == 0){
					init();
				}else{
					// 只显示一档买盘和一档卖盘
					sell_price[0] = child.sellPrice;

					sell_volume[0] = child.sellVolume;
					sell_brokers[0] = child.sellBrokers;

					buy_price[0] = child.buyPrice;

					buy_volume[0] = child.buyVolume;
					buy_brokers[0] = child.buyBrokers;
				}
			}else{
				//  显示十档
				open_price = child.openPrice;
				// Full depth: each sellPriceN, sellVolumeN and sellBrokersN fills index N-1, and
				// the buy side likewise.
				volumeRatio = child.liangBi;
				priceEarning = child.pe;
				sell_price[0] = child.sellPrice;
				sell_price[1] = child.sellPrice2;
				sell_price[2] = child.sellPrice3;
				sell_price[3] = child.sellPrice4;
				sell_price[4] = child.sellPrice5;
				sell_price[5] = child.sellPrice6;
				sell_price[6] = child.sellPrice7;
				sell_price[7] = child.sellPrice8;
				sell_price[8] = child.sellPrice9;
				sell_price[9] = child.sellPrice10;

				sell_volume[0] = child.sellVolume;
				sell_volume[1] = child.sellVolume2;
				sell_volume[2] = child.sellVolume3;
				sell_volume[3] = child.sellVolume4;
				sell_volume[4] = child.sellVolume5;
				sell_volume[5] = child.sellVolume6;
				sell_volume[6] = child.sellVolume7;
				sell_volume[7] = child.sellVolume8;
				sell_volume[8] = child.sellVolume9;
				sell_volume[9] = child.sellVolume10;

				sell_brokers[0] = child.sellBrokers;
				sell_brokers[1] = child.sellBrokers2;
				sell_brokers[2] = child.sellBrokers3;
				sell_brokers[3] = child.sellBrokers4;
				sell_brokers[4] = child.sellBrokers5;
				sell_brokers[5] = child.sellBrokers6;
				sell_brokers[6] = child.sellBrokers7;
				sell_brokers[7] = child.sellBrokers8;
				sell_brokers[8] = child.sellBrokers9;
				sell_brokers[9] = child.sellBrokers10;

				buy_price[0] = child.buyPrice;
				buy_price[1] = child.buyPrice2;
				buy_price[2] = child.buyPrice3;
				buy_price[3] = child.buyPrice4;
				buy_price[4] = child.buyPrice5;
				buy_price[5] = child.buyPrice6;
				buy_price[6] = child.buyPrice7;
				buy_price[7] = child.buyPrice8;
				buy_price[8] = child.buyPrice9;
				buy_price[9] = child.buyPrice10;

				buy_volume[0] = child.buyVolume;
				buy_volume[1] = child.buyVolume2;
				buy_volume[2] = child.buyVolume3;
				buy_volume[3] = child.buyVolume4;
				buy_volume[4] = child.buyVolume5;
				buy_volume[5] = child.buyVolume6;
				buy_volume[6] = child.buyVolume7;
				buy_volume[7] = child.buyVolume8;
				buy_volume[8] = child.buyVolume9;
				buy_volume[9] = child.buyVolume10;

				buy_brokers[0] = child.buyBrokers;
				buy_brokers[1] = child.buyBrokers2;
				buy_brokers[2] = child.buyBrokers3;
				buy_brokers[3] = child.buyBrokers4;
				buy_brokers[4] = child.buyBrokers5;
				buy_brokers[5] = child.buyBrokers6;
				buy_brokers[6] = child.buyBrokers7;
				buy_brokers[7] = child.buyBrokers8;
				buy_brokers[8] = child.buyBrokers9;
				buy_brokers[9] = child.buyBrokers10;
			}
		}else{
			//  显示十档
			open_price = child.openPrice;
			// Same full-depth copy, used when other markets are shown.
			volumeRatio = child.liangBi;
			priceEarning = child.pe;
			sell_price[0] = child.sellPrice;
			sell_price[1] = child.sellPrice2;
			sell_price[2] = child.sellPrice3;
			sell_price[3] = child.sellPrice4;
			sell_price[4] = child.sellPrice5;
			sell_price[5] = child.sellPrice6;
			sell_price[6] = child.sellPrice7;
			sell_price[7] = child.sellPrice8;
			sell_price[8] = child.sellPrice9;
			sell_price[9] = child.sellPrice10;

			sell_volume[0] = child.sellVolume;
			sell_volume[1] = child.sellVolume2;
			sell_volume[2] = child.sellVolume3;
			sell_volume[3] = child.sellVolume4;
			sell_volume[4] = child.sellVolume5;
			sell_volume[5] = child.sellVolume6;
			sell_volume[6] = child.sellVolume7;
			sell_volume[7] = child.sellVolume8;
			sell_volume[8] = child.sellVolume9;
			sell_volume[9] = child.sellVolume10;

			sell_brokers[0] = child.sellBrokers;
			sell_brokers[1] = child.sellBrokers2;
			sell_brokers[2] = child.sellBrokers3;
			sell_brokers[3] = child.sellBrokers4;
			sell_brokers[4] = child.sellBrokers5;
			sell_brokers[5] = child.sellBrokers6;
			sell_brokers[6] = child.sellBrokers7;
			sell_brokers[7] = child.sellBrokers8;
			sell_brokers[8] = child.sellBrokers9;
			sell_brokers[9] = child.sellBrokers10;

			buy_price[0] = child.buyPrice;
			buy_price[1] = child.buyPrice2;
			buy_price[2] = child.buyPrice3;
			buy_price[3] = child.buyPrice4;
			buy_price[4] = child.buyPrice5;
			buy_price[5] = child.buyPrice6;
			buy_price[6] = child.buyPrice7;
			buy_price[7] = child.buyPrice8;
			buy_price[8] = child.buyPrice9;
			buy_price[9] = child.buyPrice10;

			buy_volume[0] = child.buyVolume;
			buy_volume[1] = child.buyVolume2;
			buy_volume[2] = child.buyVolume3;
			buy_volume[3] = child.buyVolume4;
			buy_volume[4] = child.buyVolume5;
			buy_volume[5] = child.buyVolume6;
			buy_volume[6] = child.buyVolume7;
			buy_volume[7] = child.buyVolume8;
			buy_volume[8] = child.buyVolume9;
			buy_volume[9] = child.buyVolume10;

			buy_brokers[0] = child.buyBrokers;
			buy_brokers[1] = child.buyBrokers2;
			buy_brokers[2] = child.buyBrokers3;
			buy_brokers[3] = child.buyBrokers4;
			buy_brokers[4] = child.buyBrokers5;
			buy_brokers[5] = child.buyBrokers6;
			buy_brokers[6] = child.buyBrokers7;
			buy_brokers[7] = child.buyBrokers8;
			buy_brokers[8] = child.buyBrokers9;
			buy_brokers[9] = child.buyBrokers10;
		}
	}
	/**
	 * Zeroes the summary figures; difference and rate are formatted from 0 against 0. The book
	 * arrays are untouched here because initStockPrice has just reallocated them.
	 */
	private void init(){
		current_price = 0d;
		difference = NumberUtil.getUpDown(0d,
				0d, accuracy);
		rate = NumberUtil.getDataExtent(0d,
				0d, 2);
		total_share = 0d;
		total_money = 0d;
		nei_pan = 0d;
		wai_pan = 0d;
		actual_max_price = 0d;
		actual_min_price = 0d;
		prvClose = 0d;
		open_price = 0d;
		volumeRatio = 0d;
		priceEarning = 0d;
	}
	/**
	 * Index counterpart of initStockPrice: no order book, but the rise, unchg and down counts, the
	 * open price and the volume ratio come from the quote.
	 */
	private void initIndexPrice() {
		IndexPriceChildren child = (IndexPriceChildren) stockPrice.child;
		accuracy = child.accuracy;
		current_price = child.nominalPrice;
		difference = NumberUtil.getUpDown(child.nominalPrice,
				child.prvClosePrice, accuracy);
		rate = NumberUtil.getDataExtent(child.nominalPrice,
				child.prvClosePrice, 2);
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

	/**
	 * Rebuilds the intraday arrays from timerGraphics and computes a running average price.
	 * min_share and total_share restart here, while max_share is only raised.
	 */
	private void initTimerPrice() {
		int size = timerGraphics.subList.size();//分时数据条数
		times = new String[size];//当前时刻数组
		price = new double[size];//当前时刻的股票价格
		average_price = new double[size];//当前时刻的股票平均价格即成交总额除以成交总量
		share = new double[size];//实时时刻的股票股份
		direction = new int[size];//大致股票的方向
		turnOver = new double[size];//成交额
		// One volume-weighted average outside the band is enough to switch the whole series to the
		// arithmetic mean.
		boolean isStockAverage = true;
		double sum = 0, max = 0, min = Double.MAX_VALUE;//累计价格,最高价,最低价
		min_share = Double.MAX_VALUE;
		total_share = 0;
		double totalTurnover = 0;
		
		// The band reaches 10% above the high and 10% below the low: high 11.00 and low 9.00 give
		// 12.10 and 8.10.
		double graphicMaxPrice = actual_max_price*1.10;
		double graphicMinPrice = actual_min_price*0.90;
		for (int i = 0; i < size; i++) {
			TimerGraphicsChildren child = timerGraphics.subList
					.get(i);//获得每个时刻
			// Same A/B restriction as initStockPrice; price 0 is written into the
			// TimerGraphicsChildren objects, so the change stays in timerGraphics.
			if(!GlobalUtil.ISSHOWOTHERMARKET){
				if(stockPrice.reqCode.charAt(0) == 'A' || stockPrice.reqCode.charAt(0) == 'B'){
					if(GlobalUtil.marketServerType == 0){
						child.price = 0f;
					}else if(GlobalUtil.marketServerType == 1){
						if(!GlobalUtil.mSharePreferenceUtil.getHGT().contains(stockPrice.reqCode) && !GlobalUtil.mSharePreferenceUtil.getSGT().contains(stockPrice.reqCode)){
							child.price = 0f;
						}
					}
				}
			}

			times[i] = String.valueOf(child.time);//取出
			price[i] = child.price;//当前股价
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
			total_share += child.share;//成交量累计
			totalTurnover += child.turnover;//成交额累计
			// Running turnover over running volume. Example: volumes 100 and 200 with turnovers
			// 1000 and 2100 give 10.00, then 3100/300 = 10.33.
			average_price[i] = totalTurnover / total_share;//当前时刻的平均价格 = 总成交额除以总成交量
			if(average_price[i] > graphicMaxPrice || average_price[i] < graphicMinPrice){
				isStockAverage = false;
			}
			share[i] = child.share;//当前成交量
			direction[i] = child.direction;//当前方向
			turnOver[i] = child.turnover;//当前成交额
		}
		//均价超出最高最低价的范围时,改用价格的算术平均
		if (!isStockAverage) {
			// Fallback: average_price[i] is the mean of the first i+1 prices, so 10 and 11 give 10
			// then 10.5.
			for (int i = 0; i < size; i++) {
				TimerGraphicsChildren child = timerGraphics.subList
						.get(i);//获得每个时刻
				sum += child.price;
				average_price[i] = sum / (i + 1);
			}
		}
	}

	/**
	 * 计算文字所占的矩形区域
	 * 
	 * @param text
	 * @param textSize
	 * @return
	 */
	private Rect getTextRect(String text, float textSize) {
		// Returns a rect at the origin sized to the measured width and ceil(descent - ascent)
		// height, using its own anti-aliased Paint so the shared paint is untouched.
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

	/**
	 * Indeterminate spinner shared by every request in this screen; setCancelable(false) stops
	 * Back from cancelling it.
	 */
	private void initProgressDialog() {
		Resources res = getResources();
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(res.getString(GlobalUtil.getResourcesID(res,
				"progress_msg", "string")));
		progressDialog.setIndeterminate(true);
		progressDialog.setMax(100);// The maximum number of items is 100
		progressDialog.incrementProgressBy(30);// SetProgress is incremented by
		// the amount
		progressDialog.incrementSecondaryProgressBy(70);// SetSecondaryProgress
		// increments by the
		// amount
		progressDialog.setCancelable(false);// whether can be canceled
		// Back dismisses the dialog here, and returning false lets the key continue to other
		// handlers.
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					progressDialog.dismiss();
				}
				return false;
			}
		});
	}

	/**
	 * Applies the dim amount to the progress dialog window; callers invoke it right after show().
	 */
	private void setBackgroundDim(float dimAmount) {
		WindowManager.LayoutParams lp = progressDialog.getWindow().getAttributes();
		lp.dimAmount = dimAmount;
		progressDialog.getWindow().setAttributes(lp);
		progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}

	/**
	 * Requests up to 200 K-line items for the current code and opens KLineActivity with the reply.
	 * klineHandler is set first and stays non-null until the reply, failure or timeout is handled,
	 * which holds off quote requests.
	 */
	private void process() {
		klineHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Success path: modelLock is held while the KLine is taken from the slot; the slot
				// is emptied and polling stopped through isLoop before the new activity starts.
				if (dataService.model != null
						&& dataService.model.state == 1) {
					GlobalUtil.modelLock = true;

					if (dataService.model instanceof KLine) {
						kline = (KLine) dataService.model;
						dataService.model = null;
						GlobalUtil.modelLock = false;
						Intent intent = new Intent();
						intent.setClass(PriceDetail.this, KLineActivity.class);
						Bundle bundle = new Bundle();
						bundle.putStringArray("ids", ids);
						bundle.putString("title", title);
						bundle.putSerializable("kline", kline);
						bundle.putInt("accuracy", accuracy);
						intent.putExtras(bundle);
						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(intent);
						isLoop = false;
						klineHandler = null;
						progressDialog.dismiss();
					}
				} else {
					progressDialog.dismiss();
					// Once DataService's timer field has reached Const.TIME_OUT, a dialog offers a
					// route to LoginActivity.
					if (dataService.timer >= Const.TIME_OUT) {
						new AlertDialog.Builder(PriceDetail.this)
								.setTitle(
										GlobalUtil
												.getResourcesID(res, "net_close",
														"string"))
								.setPositiveButton(
										GlobalUtil.getResourcesID(res,
												"dialog_ok", "string"),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												Intent intent = new Intent();
												intent
														.setClass(
																PriceDetail.this,
																LoginActivity.class);
												intent
														.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
												startActivity(intent);
											}
										}).create().show();
					}
					// A state-1 model is dropped only when no handler holds modelLock.
					if (!GlobalUtil.modelLock) {
						if (dataService.model != null
								&& dataService.model.state == 1) {
							dataService.model = null;
						}
					}
					klineHandler = null;
				}
			}
		};
		// Request fields: reqType 3, reqParam 1, at most 200 items, state starting at 0.
		kline = new KLine();
		kline.reqCode = stockPrice.reqCode;
		kline.reqType = 3;
		kline.reqParam = (byte) 1;
		kline.reqMax = 200;
		kline.state = 0;
		dataService.searchKLine(kline);
		// The waiter posts to klineHandler. On timeout it clears klineHandler itself so quote
		// requests can start again.
		new Thread(new Runnable() {
			public void run() {
				try {
					Tools.waittingForResponse(kline);
					klineHandler.sendEmptyMessage(0);
				} catch (QueryTimeoutException e) {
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

	/**
	 * Builds a search dialog whose OK button passes the trimmed text of dialogEditText and ids to
	 * SearchPrice; dialogEditText must be assigned before OK is pressed.
	 */
	private AlertDialog dialogCreate() {
		return new AlertDialog.Builder(PriceDetail.this)
				.setTitle(
						GlobalUtil.getResourcesID(res, "inquiry_label",
								"string"))
				.setPositiveButton(
						GlobalUtil.getResourcesID(res, "dialog_ok", "string"),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) { // 确定按钮:按输入的关键字查询
								String key = dialogEditText.getText().toString()
										.trim();
								new SearchPrice().search(PriceDetail.this,
										key, ids);
							}
						}).setNegativeButton(
						GlobalUtil.getResourcesID(res, "dialog_cancel",
								"string"),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) { // 取消按钮事件
							}
						}).create();
	}

	/**
	 * 获取当前股票行情
	 * 
	 * @return
	 */
	public StockPrice getStockPrice() {
		return stockPrice;
	}

	/**
	 * Replaces the quote only for a non-null argument and requests a redraw; postInvalidate works
	 * from any thread, and onDraw recomputes every figure from the new object.
	 */
	public void pushStockPrice(StockPrice stockPrice) {
		if (stockPrice != null) {
			this.stockPrice = stockPrice;
			priceView.postInvalidate();
		}
	}

	/**
	 * 行情明细视图,个股绘制买卖盘,指数绘制涨跌家数
	 */
	class PriceView extends View implements Runnable {

		/**
		 * Focusable so D-pad keys reach onKeyDown; the constructor calls refresh(), so a PriceView
		 * starts receiving data as soon as it exists.
		 */
		public PriceView(Context context) {
			super(context);
			setFocusable(true);
			setLongClickable(true);
			isLoop = true;
			refresh();
		}

		/**
		 * Each draw reads the height from the parent layout, rebuilds the intraday arrays, then
		 * the quote figures, then paints. Other protocols draw nothing.
		 */
		protected void onDraw(Canvas canvas) {
			height = layout.getHeight();//给height赋值
			initTimerPrice();
			if (stockPrice.resProtocal == 15007
					|| stockPrice.resProtocal == 15064) {
				// The five/ten switch is offered only for codes starting with E or e;
				// SwitchButtonMenu is attached to its layout once.
				if ('E' == stockPrice.reqCode.charAt(0)	|| 'e' == stockPrice.reqCode.charAt(0)) {
					//港股显示五档/十档切换按钮
					switchButtonMenu.setIsShow(true);
				} else {
					switchButtonMenu.setIsShow(false);
				}
				if (switchMenulayout.getChildCount() == 0) {
					switchMenulayout.addView(switchButtonMenu);
				}
				initStockPrice();//初始化StockPrice
				drawStockPriceDetail(canvas);//绘制个股买卖盘明细
				switchButtonMenu.postInvalidate();
			} else if (stockPrice.resProtocal == 15008) {
				switchButtonMenu.setIsShow(false);//隐藏五档/十档切换按钮
				if (switchMenulayout.getChildCount() == 0) {
					switchMenulayout.addView(switchButtonMenu);
				}
				initIndexPrice();
				drawIndexPriceDetail(canvas);
			}
		}

		/**
		 * 绘制个股行情明细
		 * 
		 * @param canvas
		 */
		private void drawStockPriceDetail(Canvas canvas) {
			// Scroll floor: whole visible rows minus 29 rows. Example: height 800 and rowHeight 40
			// give 20*40 - 40*29 = -360, so content can move up nine rows.
			maxDiffY = (height / rowHeight) * rowHeight - rowHeight
					* (sell_price.length + buy_price.length + 9);//可向上滚动的最大偏移(负值)
			int white = res.getColor(GlobalUtil.getResourcesID(res, "white",
					"color"));//白色
			int color = white;
			// color is white at the previous close, else colour index 0 above it or 1 below it
			// from getStockColor; it is used for open, average, high and low.
			if (current_price > prvClose) {//如果高于昨收价
				color = GlobalUtil.getStockColor(res, GlobalUtil.usage,
						0);
			} else if (current_price < prvClose) {//如果低于昨收价
				color = GlobalUtil.getStockColor(res, GlobalUtil.usage,
						1);
			}
			// x is the centre column: left values end at x - adjust_slight and right labels start
			// at x + adjust_slight.
			int x = width >> 1;//屏幕中线
			int y = diffY + rowHeight;//首行基线
			if (diffY < 0) {//已向上滚动,顶部显示向上箭头
				paint.setColor(res.getColor(GlobalUtil.getResourcesID(res,
						"red", "color")));
				paint.setTextSize(fontSize * 1.1f);
				canvas.drawText("︽", width >> 1, fontHeight >> 1, paint);
				paint.setTextSize(fontSize);
			}
			double totalSale = 0, totalBuy = 0;

			// The book is drawn first, seven rows down, because the summary rows need totalSale
			// and totalBuy from it; y is reset afterwards to fill the summary above.
			y += rowHeight * 7;//跳过上方七行行情概要
			String tempPrice;
			String tempVolume;
			String tempBroker;
			// 港股
			if (stockPrice.reqCode.charAt(0) == 'E') {//如果港股
				int w2 = 0;
				// Unless itemType is 70, prices shift two digit widths left to leave room for the
				// broker count column.
				if (itemType != 70) {//itemType不为70时价格左移,为经纪人数留位置
					w2 = w1 << 1;
				}
				// Five levels: i runs 5..9 and idx = 9 - i runs 4..0, so level five is on top and
				// level one sits against the divider. Ten levels start i at 0.
				int startIndex = unusuallySize;// 默认为5档,卖5=>卖1
				if (isTenPrice){//十档时从卖10开始
					startIndex = 0;
				}
				for (int i = startIndex; i < sell_price.length; i++) {//卖盘
					int idx = sell_price.length - 1 - i;//倒序取卖盘下标
					paint.setColor(white);
					canvas.drawText(sell_label[idx].toString(), adjust_slight,
							y, paint);//卖盘标签
					// Labels are drawn for every level. Prices and volumes are drawn for all
					// levels only when itemType is not 70 and the service is not delayed;
					// otherwise only level one, the last i, is filled and counted.
					if ((itemType != 70 && !GlobalUtil.isDelayedService)|| i == sell_price.length - 1) {//非延时且itemType不为70时显示全部档位,否则只显示卖一
						totalSale += sell_volume[idx];
						tempPrice = StringUtil.subNumber(NumberUtil
								.decimalFormat(sell_price[idx], accuracy), 7);
						tempVolume = StringUtil.subNumber(NumberUtil
								.volumeFormat(sell_volume[idx], GlobalUtil.language,
										true), 7);
						if(sell_price[idx] > prvClose){//如果高于昨收
							paint.setColor(GlobalUtil.getStockColor(res, GlobalUtil.usage, 0));
						} else if(sell_price[idx] < prvClose){//如果低于昨收
							paint
									.setColor(GlobalUtil.getStockColor(res,
											GlobalUtil.usage, 1));
						} else {//等于昨收
							paint.setColor(GlobalUtil.getStockColor(res,
									GlobalUtil.usage, 2));
						}
						// The level-one price is drawn 10% larger, and the size is restored right
						// after.
						if (i == sell_price.length - 1) {//卖一价字体放大
							paint.setTextSize(fontSize * 1.1f);
							canvas.drawText(tempPrice, x
									- ((int) paint.measureText(tempPrice) >> 1)
									- w2, y, paint);
							paint.setTextSize(fontSize);
						} else {
							canvas.drawText(tempPrice, x
									- ((int) paint.measureText(tempPrice) >> 1)
									- w2, y, paint);
						}
						paint.setColor(Color.YELLOW);// yellow
						// With the delayed service volumes are hidden. With brokers the row reads
						// volume ( count ): the volume ends four digit widths plus a margin before
						// the right edge and the count is right-aligned.
						if (!GlobalUtil.isDelayedService) {
							if (itemType != 70) {
								tempBroker = StringUtil.subNumber(NumberUtil
										.volumeFormat(sell_brokers[idx],
												GlobalUtil.language, true), 7);// 经纪人数
								tempVolume = tempVolume + " " + "(";
								tempBroker = tempBroker + ")";
								canvas.drawText(tempVolume, width
										- paint.measureText(tempVolume)
										- adjust_slight - (w1 << 2), y, paint);
								canvas.drawText(tempBroker, width
										- paint.measureText(tempBroker), y,
										paint);//标识出卖方经纪人数
							} else {
								canvas.drawText(tempVolume, width
										- paint.measureText(tempVolume), y,
										paint);
							}
						}
					}
					y += rowHeight;//下一行
					// Rows past the bottom are still drawn, each adding a down arrow as an
					// overflow hint.
					if (y > height) {//超出可见区域,底部显示向下箭头
						paint.setColor(res.getColor(GlobalUtil.getResourcesID(
								res, "red", "color")));
						paint.setTextSize(fontSize * 1.1f);
						canvas.drawText("︾", width >> 1, y - (fontHeight >> 1)
								+ adjust_slight, paint);
						paint.setTextSize(fontSize);
					}
				}
				paint.setColor(res.getColor(GlobalUtil.getResourcesID(res,
						"line_color", "color")));//分隔线颜色
				canvas.drawLine(0, y - fontHeight + adjust_slight, width, y
						- fontHeight + adjust_slight, paint);
				// The buy side runs from level one downward, so level one sits just under the
				// divider.
				startIndex = unusuallySize;
				if (isTenPrice)
					startIndex = 10;//十档
				for (int i = 0; i < startIndex; i++) {
					paint.setColor(white);

					canvas.drawText(buy_label[i].toString(), adjust_slight, y,
							paint);
					// Same filter as the sell side, with level one at i == 0.
					if ((itemType != 70 && !GlobalUtil.isDelayedService)|| i == 0) {
						totalBuy += buy_volume[i];
						tempPrice = StringUtil.subNumber(NumberUtil
										.decimalFormat(buy_price[i], accuracy), 7);
						tempVolume = StringUtil.subNumber(NumberUtil
								.volumeFormat(buy_volume[i], GlobalUtil.language,
										true), 7);
						if (buy_price[i] > prvClose) {//买价高于昨收
							paint.setColor(GlobalUtil.getStockColor(res, GlobalUtil.usage, 0));
						}
						else if (buy_price[i] < prvClose) {//买价低于昨收
							paint.setColor(GlobalUtil.getStockColor(res, GlobalUtil.usage, 1));
						} else{//与昨收相同
							paint.setColor(GlobalUtil.getStockColor(res, GlobalUtil.usage, 2));
						}
						if (i == 0) {
							paint.setTextSize(fontSize * 1.1f);
							canvas.drawText(tempPrice, x
									- ((int) paint.measureText(tempPrice) >> 1)
									- w2, y, paint);
							paint.setTextSize(fontSize);
						} else {
							canvas.drawText(tempPrice, x
									- ((int) paint.measureText(tempPrice) >> 1)
									- w2, y, paint);
						}
						paint.setColor(Color.YELLOW);// yellow
						if (!GlobalUtil.isDelayedService) {
							if (itemType != 70) {
								tempBroker = StringUtil.subNumber(
										NumberUtil.volumeFormat(buy_brokers[i],
												GlobalUtil.language, true), 7);// 经纪人数
								tempVolume = tempVolume + " " + "(";
								tempBroker = tempBroker + ")";
								canvas.drawText(tempVolume, width
										- paint.measureText(tempVolume)
										- adjust_slight - (w1 << 2), y, paint);
								canvas.drawText(tempBroker, width
										- paint.measureText(tempBroker), y,
										paint);
							} else {
								canvas.drawText(tempVolume, width
										- paint.measureText(tempVolume), y,
										paint);
							}
						}
					}
					y += rowHeight;//下一行
					if (y > height) {
						paint.setColor(res.getColor(GlobalUtil.getResourcesID(
								res, "red", "color")));//获得红色
						paint.setTextSize(fontSize * 1.1f);
						canvas.drawText("︾", width >> 1, y - (fontHeight >> 1)
								+ adjust_slight, paint);
						paint.setTextSize(fontSize);
					}
				}
			} else {//非港股(含美股)
				// Codes starting with N or n show one level per side: the sell loop starts at i =
				// 9 and the buy bound becomes 1.
				boolean isUSStock = false;
				if ('N' == stockPrice.reqCode.charAt(0)
						|| 'n' == stockPrice.reqCode.charAt(0)) {
					isUSStock = true;
				}
				int startIndex = unusuallySize;
				if (isTenPrice)
					startIndex = 0;
				if(isUSStock){
					startIndex = 9;
				}
				// No itemType or delayed-service filter here: every level in range gets price and
				// volume, and there is no broker column.
				for (int i = startIndex; i < sell_price.length; i++) {
					int idx = sell_price.length - 1 - i;
					totalSale += sell_volume[idx];
					tempPrice = StringUtil.subNumber(NumberUtil
							.decimalFormat(sell_price[idx], accuracy), 7);
					tempVolume = StringUtil.subNumber(NumberUtil
							.volumeFormat(sell_volume[idx], GlobalUtil.language,
									true), 7);
					paint.setColor(white);
					canvas.drawText(sell_label[idx].toString(), adjust_slight,
							y, paint);

					if (sell_price[idx] > prvClose) {
						paint.setColor(GlobalUtil.getStockColor(res,
								GlobalUtil.usage, 0));
					}
					else if (sell_price[idx] < prvClose) {
						paint.setColor(GlobalUtil.getStockColor(res,
								GlobalUtil.usage, 1));
					}
					else
						paint.setColor(GlobalUtil.getStockColor(res,
								GlobalUtil.usage, 2));
					if (i == sell_price.length - 1) {
						paint.setTextSize(fontSize * 1.1f);
						canvas.drawText(tempPrice, x
								- ((int) paint.measureText(tempPrice) >> 1), y,
								paint);
						paint.setTextSize(fontSize);
					} else {
						canvas.drawText(tempPrice, x
								- ((int) paint.measureText(tempPrice) >> 1), y,
								paint);
					}
					paint.setColor(Color.YELLOW);// yellow
					canvas.drawText(tempVolume, width
							- paint.measureText(tempVolume), y, paint);

					y += rowHeight;
					if (y > height) {
						paint.setColor(res.getColor(GlobalUtil.getResourcesID(
								res, "red", "color")));
						paint.setTextSize(fontSize * 1.1f);
						canvas.drawText("︾", width >> 1, y - (fontHeight >> 1)
								+ adjust_slight, paint);
						paint.setTextSize(fontSize);
					}
				}
				paint.setColor(res.getColor(GlobalUtil.getResourcesID(res,
						"line_color", "color")));//设置颜色
				canvas.drawLine(0, y - fontHeight + adjust_slight, width, y
						- fontHeight + adjust_slight, paint);//买卖盘分隔线
				startIndex = unusuallySize;
				if (isTenPrice)
					startIndex = 10;//十档
				if(isUSStock){
					startIndex = 1;   //如果是美股显示一档
				}
				for (int i = 0; i < startIndex; i++) {
					totalBuy += buy_volume[i];//买入的volume
					tempPrice = StringUtil.subNumber(NumberUtil
							.decimalFormat(buy_price[i], accuracy), 7);
					tempVolume = StringUtil.subNumber(NumberUtil
							.volumeFormat(buy_volume[i], GlobalUtil.language,
									true), 7);
					paint.setColor(white);
					canvas.drawText(buy_label[i].toString(), adjust_slight, y,
							paint);

					if (buy_price[i] > prvClose) {
						paint.setColor(GlobalUtil.getStockColor(res,
								GlobalUtil.usage, 0));
					}
					else if (buy_price[i] < prvClose) {
						paint.setColor(GlobalUtil.getStockColor(res,
								GlobalUtil.usage, 1));
					}
					else
						paint.setColor(GlobalUtil.getStockColor(res,
								GlobalUtil.usage, 2));
					if (i == 0) {
						paint.setTextSize(fontSize * 1.1f);
						canvas.drawText(tempPrice, x
								- ((int) paint.measureText(tempPrice) >> 1), y,
								paint);
						paint.setTextSize(fontSize);
					} else {
						canvas.drawText(tempPrice, x
								- ((int) paint.measureText(tempPrice) >> 1), y,
								paint);
					}
					paint.setColor(Color.YELLOW);// yellow
					canvas.drawText(tempVolume, width
							- paint.measureText(tempVolume), y, paint);

					y += rowHeight;
					if (y > height) {
						paint.setColor(res.getColor(GlobalUtil.getResourcesID(
								res, "red", "color")));
						paint.setTextSize(fontSize * 1.1f);
						canvas.drawText("︾", width >> 1, y - (fontHeight >> 1)
								+ adjust_slight, paint);
						paint.setTextSize(fontSize);
					}
				}
			}
			paint.setColor(res.getColor(GlobalUtil.getResourcesID(res,
					"line_color", "color")));
			canvas.drawLine(0, y - fontHeight + adjust_slight, width, y
					- fontHeight + adjust_slight, paint);
			// The summary starts back at the top row. These rows return early with a down arrow
			// once y passes the view height, since later rows would be off screen.
			y = diffY + rowHeight;
			if (diffY < 0) {
				paint.setColor(res.getColor(GlobalUtil.getResourcesID(res,
						"red", "color")));
				paint.setTextSize(fontSize * 1.1f);
				canvas.drawText("︽", width >> 1, fontHeight >> 1, paint);
				paint.setTextSize(fontSize);
			}

			//开盘价
			paint.setColor(white);
			canvas.drawText(res.getString(GlobalUtil.getResourcesID(res,
					"open_price", "string")), adjust_slight, y, paint);
			String detail = StringUtil.subNumber(NumberUtil.decimalFormat(
					open_price, accuracy), 7);
			paint.setColor(color);//设置颜色
			canvas.drawText(detail, x - adjust_slight
					- paint.measureText(detail), y, paint);
			//昨收
			paint.setColor(white);
			canvas.drawText(res.getString(GlobalUtil.getResourcesID(res,
					"prv_close", "string")), adjust_slight + x, y, paint);
			detail = StringUtil.subNumber(NumberUtil.decimalFormat(prvClose,
					accuracy), 7);
			paint.setColor(Color.YELLOW);//设置颜色
			canvas.drawText(detail, width - paint.measureText(detail), y, paint);

			y += rowHeight;
			if (y > height) {
				paint.setColor(res.getColor(GlobalUtil.getResourcesID(res,
						"red", "color")));
				paint.setTextSize(fontSize * 1.1f);
				canvas.drawText("︾", width >> 1, y - (fontHeight >> 1)
						+ adjust_slight, paint);
				paint.setTextSize(fontSize);
				return;
			}
			paint.setColor(white);
			canvas.drawText(res.getString(GlobalUtil.getResourcesID(res,
					"commission_diff", "string")), adjust_slight, y, paint);// 委差
			// Same A/B restriction as the intraday prices: both totals are zeroed, so the
			// difference shows 0 and the ratio shows -.
			if(!GlobalUtil.ISSHOWOTHERMARKET){
				if(stockPrice.reqCode.charAt(0) == 'A' || stockPrice.reqCode.charAt(0) == 'B'){
					if(GlobalUtil.marketServerType == 0){
						totalSale = totalBuy = 0d;
					}else if(GlobalUtil.marketServerType == 1){
						if(!GlobalUtil.mSharePreferenceUtil.getHGT().contains(stockPrice.reqCode) && !GlobalUtil.mSharePreferenceUtil.getSGT().contains(stockPrice.reqCode)){
							totalSale = totalBuy = 0d;
						}
					}
				}
			}

			// Difference is total bid volume minus total ask volume over the drawn levels: 300 and
			// 100 give 200, drawn in colour index 0.
			detail = StringUtil.subNumber(NumberUtil.volumeFormat(totalBuy
					- totalSale, GlobalUtil.language, true), 7);

			if (totalBuy > totalSale) {
				paint
						.setColor(GlobalUtil.getStockColor(res, GlobalUtil.usage,
								0));
			}
			else if (totalBuy < totalSale) {
				paint
						.setColor(GlobalUtil.getStockColor(res, GlobalUtil.usage,
								1));
			}
			else
				paint
						.setColor(GlobalUtil.getStockColor(res, GlobalUtil.usage,
								2));
			canvas.drawText(detail, x - adjust_slight
					- paint.measureText(detail), y, paint);

			//平均价
			paint.setColor(white);
			canvas.drawText(res.getString(GlobalUtil.getResourcesID(res,
					"average_price", "string")), adjust_slight + x, y, paint);
			// Uses the last running average; with no intraday ticks the text already held in
			// detail is drawn in white.
			if (average_price.length > 0) {
				detail = StringUtil.subNumber(NumberUtil.decimalFormat(
						average_price[average_price.length - 1], accuracy), 7);
				paint.setColor(color);
				canvas.drawText(detail, width - paint.measureText(detail), y,
						paint);
			} else {
				paint.setColor(white);
				canvas.drawText(detail, width - paint.measureText(detail), y,
						paint);
			}

			y += rowHeight;
			if (y > height) {
				paint.setColor(res.getColor(GlobalUtil.getResourcesID(res,
						"red", "color")));
				paint.setTextSize(fontSize * 1.1f);
				canvas.drawText("︾", width >> 1, y - (fontHeight >> 1)
						+ adjust_slight, paint);
				paint.setTextSize(fontSize);
				return;
			}
			// //////////////最高最低//////////////////
			//最高
			paint.setColor(white);
			canvas.drawText(res.getString(GlobalUtil.getResourcesID(res,
					"high_price", "string")), adjust_slight, y, paint);
			detail = StringUtil.subNumber(NumberUtil.decimalFormat(
					actual_max_price, accuracy), 7);
			paint.setColor(color);
			canvas.drawText(detail, x - adjust_slight
					- paint.measureText(detail), y, paint);

			//最低
			paint.setColor(white);
			canvas.drawText(res.getString(GlobalUtil.getResourcesID(res,
					"low_price", "string")), adjust_slight + x, y, paint);
			detail = StringUtil.subNumber(NumberUtil.decimalFormat(
					actual_min_price, accuracy), 7);
			paint.setColor(color);
			canvas.drawText(detail, width - paint.measureText(detail), y,
					paint);
			y += rowHeight;
			if (y > height) {
				paint.setColor(res.getColor(GlobalUtil.getResourcesID(res,
						"red", "color")));
				paint.setTextSize(fontSize * 1.1f);
				canvas.drawText("︾", width >> 1, y - (fontHeight >> 1)
						+ adjust_slight, paint);
				paint.setTextSize(fontSize);
				return;
			}

			//总股
			paint.setColor(white);
			canvas.drawText(res.getString(GlobalUtil.getResourcesID(res,
					"total_share", "string")), adjust_slight, y, paint);
			detail = NumberUtil.volumeFormat(total_share, GlobalUtil.language, true);
			paint.setColor(Color.YELLOW);
			canvas.drawText(detail, x - adjust_slight
					- paint.measureText(detail), y, paint);

			//总额
			paint.setColor(white);
			canvas.drawText(res.getString(GlobalUtil.getResourcesID(res,
					"total_money", "string")), adjust_slight + x, y, paint);
			detail = StringUtil.subNumber(NumberUtil.volumeFormat(total_money,
					GlobalUtil.language, true), 7);
			paint.setColor(Color.YELLOW);
			canvas.drawText(detail, width - paint.measureText(detail), y,
					paint);

			y += rowHeight;
			if (y > height) {
				paint.setColor(res.getColor(GlobalUtil.getResourcesID(res,
						"red", "color")));
				paint.setTextSize(fontSize * 1.1f);
				canvas.drawText("︾", width >> 1, y - (fontHeight >> 1)
						+ adjust_slight, paint);
				paint.setTextSize(fontSize);
				return;
			}

			// 量比和市盈率volume   price/earning
			paint.setColor(white);
			canvas.drawText(res.getString(GlobalUtil.getResourcesID(res,
					"volume_ratio", "string")), adjust_slight, y, paint);
			// A ratio of exactly 0 is shown as - rather than 0.00.
			if(volumeRatio == 0){
				detail = "-";
			}else{
				detail = StringUtil.subNumber(NumberUtil.decimalFormat(volumeRatio,
						2), 7);
			}
			paint.setColor(res.getColor(GlobalUtil.getResourcesID(res, "red", "color")));
			canvas.drawText(detail, x - adjust_slight
					- paint.measureText(detail), y, paint);

			paint.setColor(white);
			canvas.drawText(res.getString(GlobalUtil.getResourcesID(res,
					"price_earning", "string")), adjust_slight + x, y, paint);
			if(priceEarning == 0){
				detail = "-";
			}
			else{
				detail = StringUtil.subNumber(NumberUtil.decimalFormat(priceEarning,
						2), 7);
			}
			paint.setColor(res.getColor(GlobalUtil.getResourcesID(res, "red", "color")));
			canvas.drawText(detail, width - paint.measureText(detail), y,
					paint);

			y += rowHeight;
			if (y > height) {
				paint.setColor(res.getColor(GlobalUtil.getResourcesID(res,
						"red", "color")));
				paint.setTextSize(fontSize * 1.1f);
				canvas.drawText("︾", width >> 1, y - (fontHeight >> 1)
						+ adjust_slight, paint);
				paint.setTextSize(fontSize);
				return;
			}

			// 委比 
			paint.setColor(white);
			canvas.drawText(res.getString(GlobalUtil.getResourcesID(res,
					"commission_ratio", "string")), adjust_slight, y, paint);
			// Ratio = (bid - ask) / (bid + ask) * 100, so 300 and 100 give 50.00%. A zero total
			// shows -, and the delayed service shows an empty string.
			double total = totalSale + totalBuy;
			if (!GlobalUtil.isDelayedService) {
				if (total == 0) {
					detail = "-";
				}
				else {// 买进的总量减去卖出的量，除以总和
					detail = StringUtil.subNumber(NumberUtil.decimalFormat(
							(totalBuy - totalSale) / (total) * 100.0, 2)
							+ "%", 8);
				}
			} else {
				detail = "";
			}

			if (totalBuy > totalSale) {
				paint.setColor(GlobalUtil.getStockColor(res,
						GlobalUtil.usage, 0));
			}
			else if (totalBuy < totalSale) {
				paint.setColor(GlobalUtil.getStockColor(res,
						GlobalUtil.usage, 1));
			}
			else
				paint.setColor(GlobalUtil.getStockColor(res,
						GlobalUtil.usage, 2));
			canvas.drawText(detail, x - adjust_slight
					- paint.measureText(detail), y, paint);

			if (!GlobalUtil.isDelayedService) {
				// 买卖比例柱形图
				int rw = width - x;// 全部长度
				// Bar across the right half: buyRate 0.75 gives the bid segment 75% of width - x
				// and the ask segment the rest, each labelled with its percentage in black.
				if (total > 0) {
					double buyRate = totalBuy / total;
					float wb = (float) (rw * buyRate);
					float ws = rw - wb;

					paint.setColor(0xff32cfcf);
					canvas.drawRect(x, y - fontHeight, x + wb, y - fontHeight
							+ rowHeight, paint);
					detail = StringUtil.subNumber(NumberUtil.decimalFormat(
							buyRate * 100, 2)
							+ "%", 8);
					paint.setColor(Color.BLACK);
					canvas.drawText(detail, x + 2, y, paint);

					paint.setColor(0xffe46092);
					canvas.drawRect(x + wb, y - fontHeight, x + wb + ws, y
							- fontHeight + rowHeight, paint);
					detail = StringUtil.subNumber(NumberUtil.decimalFormat(
							(1 - buyRate) * 100, 2)
							+ "%", 8);
					paint.setColor(Color.BLACK);
					canvas.drawText(detail, width - paint.measureText(detail),
							y, paint);
				}
			} else {
				// With the delayed service, codes starting with E show the commission tips text
				// instead of the bar.
				if (stockPrice.reqCode.charAt(0) == 'E') {
					paint.setColor(res.getColor(GlobalUtil.getResourcesID(res,
							"yellow", "color")));
					detail = res.getString(GlobalUtil.getResourcesID(res,
							"commission_tips", "string"));
					canvas.drawText(detail, width - paint.measureText(detail),
							y, paint);
				}
			}

			y += rowHeight;
			if (y > height) {
				paint.setColor(res.getColor(GlobalUtil.getResourcesID(res,
						"red", "color")));
				paint.setTextSize(fontSize * 1.1f);
				canvas.drawText("︾", width >> 1, y - (fontHeight >> 1)
						+ adjust_slight, paint);
				paint.setTextSize(fontSize);
				return;
			}
			// 划线

			paint.setColor(res.getColor(GlobalUtil.getResourcesID(res,
					"line_color", "color")));
			canvas.drawLine(0, y - fontHeight + adjust_slight, width, y
					- fontHeight + adjust_slight, paint);
			//nei_pan
			paint.setColor(white);
			canvas.drawText(res.getString(GlobalUtil.getResourcesID(res,
					"nei_pan", "string")), adjust_slight, y, paint);
			detail = NumberUtil.volumeFormat(nei_pan, GlobalUtil.language, true);
			// Nei pan uses colour index 1 and wai pan index 0 whatever their values.
			paint.setColor(GlobalUtil.getStockColor(res, GlobalUtil.usage, 1));

			canvas.drawText(detail, x - adjust_slight
					- paint.measureText(detail), y, paint);

			//wai_pan
			paint.setColor(white);
			canvas.drawText(res.getString(GlobalUtil.getResourcesID(res,
					"wai_pan", "string")), adjust_slight + x, y, paint);
			paint.setColor(GlobalUtil.getStockColor(res, GlobalUtil.usage, 0));
			detail = NumberUtil.volumeFormat(wai_pan, GlobalUtil.language, true);
			canvas.drawText(detail, width - paint.measureText(detail), y,
					paint);
			paint.setColor(res.getColor(GlobalUtil.getResourcesID(res,
					"line_color", "color")));
			canvas.drawLine(0, adjust_slight + y, width, adjust_slight + y,
					paint);
		}

		/**
		 * 绘制指数行情明细
		 * 
		 * @param canvas
		 */
		private void drawIndexPriceDetail(Canvas canvas) {
			// The index panel subtracts seven rows; with height 800 and rowHeight 40 this gives
			// 520, so move() does not scroll on drag.
			maxDiffY = (height / rowHeight) * rowHeight - rowHeight * 7;
			int white = res.getColor(GlobalUtil.getResourcesID(res, "white",
					"color"));//白色color
			int color;
			if (current_price > prvClose) {
				color = GlobalUtil.getStockColor(res, GlobalUtil.usage,
						0);//show RISE
			} else if (current_price < prvClose) {
				color = GlobalUtil.getStockColor(res, GlobalUtil.usage,

				1);//show DOWN
			} else {
				color = GlobalUtil.getStockColor(res, GlobalUtil.usage,

				2);//show FLAT
			}

			int x = width >> 1;
			int y = diffY + rowHeight;
			//开盘价,昨收 start
			paint.setColor(white);
			paint.setAntiAlias(true);
			canvas.drawText(res.getString(GlobalUtil.getResourcesID(res,
					"open_price", "string")), adjust_slight, y, paint);
			String detail = StringUtil.subNumber(NumberUtil.decimalFormat(
					open_price, accuracy), 7);
			paint.setColor(color);
			canvas.drawText(detail, x - adjust_slight
					- paint.measureText(detail), y, paint);

			paint.setColor(white);
			canvas.drawText(res.getString(GlobalUtil.getResourcesID(res,
					"prv_close", "string")), adjust_slight + x, y, paint);

			detail = StringUtil.subNumber(NumberUtil.decimalFormat(prvClose,
					accuracy), 7);
			paint.setColor(Color.YELLOW);
			canvas.drawText(detail, width - paint.measureText(detail), y, paint);

			// 开盘价 昨收 end

			// 量比 均价 start
			y += rowHeight;
			// Unlike the stock panel, index rows past the height end the draw without an arrow.
			if (y > height) {
				return;
			}
			paint.setColor(white);
			canvas.drawText(res.getString(GlobalUtil.getResourcesID(res,
					"volume_ratio", "string")), adjust_slight, y, paint);
			if (volumeRatio == 0) {
				detail = "-";
			} else {
				detail = StringUtil.subNumber(NumberUtil.decimalFormat(
						volumeRatio, 2), 7);
			}

			paint.setColor(res.getColor(GlobalUtil.getResourcesID(res, "red",
					"color")));
			canvas.drawText(detail, x - adjust_slight
					- paint.measureText(detail), y, paint);

			paint.setColor(white);
			canvas.drawText(res.getString(GlobalUtil.getResourcesID(res,
					"average_price", "string")), adjust_slight + x, y, paint);
			if (average_price.length > 0) {
				detail = StringUtil.subNumber(
						NumberUtil.decimalFormat(average_price[average_price.length - 1],
								accuracy), 7);
				paint.setColor(color);
				canvas.drawText(detail, width - paint.measureText(detail), y, paint);
			} else {
				paint.setColor(white);
				canvas.drawText(detail, width - paint.measureText(detail), y,
						paint);
			}

			// 量比 均价 end

			// 最高 最低 start
			y += rowHeight;
			if (y > height) {
				return;
			}
			paint.setColor(white);
			canvas.drawText(res.getString(GlobalUtil.getResourcesID(res,
					"high_price", "string")), adjust_slight, y, paint);
			detail = StringUtil.subNumber(NumberUtil.decimalFormat(
					actual_max_price, accuracy), 7);
			paint.setColor(color);
			canvas.drawText(detail, x - adjust_slight
					- paint.measureText(detail), y, paint);

			paint.setColor(white);
			canvas.drawText(res.getString(GlobalUtil.getResourcesID(res,
					"low_price", "string")), adjust_slight + x, y, paint);
			detail = StringUtil.subNumber(NumberUtil.decimalFormat(
					actual_min_price, accuracy), 7);
			paint.setColor(color);
			canvas.drawText(detail, width - paint.measureText(detail), y, paint);

			// 最高 最低 end

			// 总股 总额 start
			y += rowHeight;
			if (y > height) {
				return;
			}
			paint.setColor(white);
			// For codes starting with E the label comes from the stock_money array at 3/4 size,
			// stacked upward so the last line sits near the baseline. Example: two lines with fh
			// 20 go at y - 17 and y + 3.
			if (stockPrice.reqCode.charAt(0) == 'E') {

				CharSequence[] cs = res.getTextArray(GlobalUtil
						.getResourcesID(res, "stock_money", "array"));
				paint.setTextSize(fontSize * 3f / 4);
				Paint.FontMetrics fm = paint.getFontMetrics();
				int fh = (int) Math.ceil(fm.descent - fm.top) - 3;
				for (int i = 0; i < cs.length; i++) {
					canvas.drawText(cs[i].toString(), adjust_slight, y
							- (cs.length - i - 1) * fh + 3, paint);
				}
				paint.setTextSize(fontSize);
			} else {
				canvas.drawText(res.getString(GlobalUtil.getResourcesID(res,
						"total_share", "string")), adjust_slight, y, paint);
			}

			detail = NumberUtil.volumeFormat(total_share, GlobalUtil.language, true);

			paint.setColor(Color.YELLOW);
			canvas.drawText(detail, x - adjust_slight
					- paint.measureText(detail), y, paint);

			paint.setColor(white);
			canvas.drawText(res.getString(GlobalUtil.getResourcesID(res,
					"total_money", "string")), adjust_slight + x, y, paint);
			detail = StringUtil.subNumber(NumberUtil.volumeFormat(total_money,
					GlobalUtil.language, true), 7);
			paint.setColor(Color.YELLOW);
			canvas.drawText(detail, width - paint.measureText(detail), y, paint);

			// 总股 总额 end

			// 涨 跌 start
			y += rowHeight;
			if (y > height) {
				return;
			}
			paint
					.setColor(res.getColor(GlobalUtil.getResourcesID(res,
							"line_color", "color")));
			canvas.drawLine(0, y - fontHeight + adjust_slight, width, y
					- fontHeight + adjust_slight, paint);
			paint.setColor(white);
			canvas.drawText(res.getString(GlobalUtil.getResourcesID(res,
					"rise_text", "string")), adjust_slight, y, paint);
			// The counts are formatted with zero decimals.
			detail = NumberUtil.decimalFormat(rise, 0);

			paint.setColor(GlobalUtil
					.getStockColor(res, GlobalUtil.usage, 0));
			canvas.drawText(detail, x - adjust_slight
					- paint.measureText(detail), y, paint);

			paint.setColor(white);
			canvas.drawText(res.getString(GlobalUtil.getResourcesID(res,
					"down_text", "string")), adjust_slight + x, y, paint);
			paint.setColor(GlobalUtil
					.getStockColor(res, GlobalUtil.usage, 1));
			detail = NumberUtil.decimalFormat(down, 0);
			canvas.drawText(detail, width - paint.measureText(detail), y, paint);
			// 涨 跌 end
			// 平盘 start
			y += rowHeight;
			if (y > height) {
				return;
			}
			paint.setColor(white);
			canvas.drawText(res.getString(GlobalUtil.getResourcesID(res,
					"unchg_text", "string")), adjust_slight, y, paint);
			detail = NumberUtil.decimalFormat(unchg, 0);
			paint.setColor(Color.YELLOW);
			canvas.drawText(detail, x - adjust_slight
					- paint.measureText(detail), y, paint);

			paint
					.setColor(res.getColor(GlobalUtil.getResourcesID(res,
							"line_color", "color")));
			canvas.drawLine(0, adjust_slight + y, width, adjust_slight + y,
					paint);
			// 平盘 end
		}

		/**
		 * Touches are ignored while modelLock is held or below the panel height; DOWN records the
		 * start point and MOVE scrolls. Returning true keeps the MOVE events coming.
		 */
		public boolean onTouchEvent(MotionEvent event) {
			if (!GlobalUtil.modelLock) {
				int eventaction = event.getAction();
				int i = (int) event.getX();
				int y = (int) event.getY();
				if (y > height)
					return false;
				switch (eventaction) {
				case MotionEvent.ACTION_DOWN:
					touchY = y;
					break;

				case MotionEvent.ACTION_UP:
					// do nothing
					break;

				case MotionEvent.ACTION_MOVE:
					move(y);
					break;
				}
				super.onTouchEvent(event);
				return true;
			} else {
				return false;
			}
		}

		/**
		 * 绘制划动效果
		 * 
		 * @param y
		 */
		private void move(int y) {
			if (!GlobalUtil.modelLock) {
				// Scrolls in whole rows. Example: rowHeight 40 and a 95 px drag down give 2 rows
				// and diffY += 80, capped at 0. touchY moves only when a row scrolled, so the 15
				// px remainder carries over.
				int rows = Math.abs(y - touchY) / rowHeight;
				if (rows > 0) {
					//向下滑动显示上方内容,向上滑动显示下方的买盘和昨收等
					if (y > touchY) {
						diffY += rowHeight * rows;
						if (diffY > 0) {
							diffY = 0;
						}
						touchY = y;
					} else {
						// An upward drag scrolls only when the content is taller than the view,
						// that is when maxDiffY < 0.
						if (maxDiffY < 0) {
							diffY -= rowHeight * rows;
							if (diffY < maxDiffY) {
								diffY = maxDiffY;
							}
							touchY = y;
						}
					}
				}
				postInvalidate();
			}
		}

		/**
		 * D-pad up lowers diffY by one row down to maxDiffY and D-pad down raises it up to 0; the
		 * superclass result is returned.
		 */
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			if (GlobalUtil.modelLock) {
				return false;
			} else {
				boolean b = super.onKeyDown(keyCode, event);
				switch (keyCode) {
				case KeyEvent.KEYCODE_DPAD_UP:
					diffY -= rowHeight;
					if (diffY < maxDiffY) {
						diffY = maxDiffY;
					}
					postInvalidate();
					break;
				case KeyEvent.KEYCODE_DPAD_DOWN:
					diffY += rowHeight;
					if (diffY > 0) {
						diffY = 0;
					}
					postInvalidate();
					break;

				}
				return b;
			}
		}

		// --------------------------------------------------------------------------------------

		private void refresh() {
			// Two-step chain: a StockPrice reply updates the title and requests intraday data into
			// timerGraphics; the TimerGraphics reply is taken, the slot emptied and the view
			// redrawn. Replies are ignored while isLoop is false or a K-line request is pending.
			handler = new Handler() {
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					if (dataService.model != null
							&& dataService.model.state == 1
							&& isLoop && klineHandler == null) {

						// modelLock is held while a reply is applied, so touches and the
						// end-of-loop clean-up leave the slot alone.
						GlobalUtil.modelLock = true;

						if (dataService.model instanceof StockPrice) {
							stockPrice = (StockPrice) dataService.model;
							initTitle();
							GlobalUtil.modelLock = false;
							// The intraday request reuses timerGraphics with the new code, reqType
							// 7, reqParam 1 and GlobalUtil.max_items.
							timerGraphics.reqCode = stockPrice.reqCode;

							timerGraphics.reqType = 7;
							timerGraphics.reqParam = (byte) 1;
							timerGraphics.reqMax = GlobalUtil.max_items;
							timerGraphics.state = 0;
							dataService.searchTimerGraphics(timerGraphics);
							new Thread(new Runnable() {
								public void run() {
									try {
										Tools
												.waittingForResponse(timerGraphics);
										handler.sendEmptyMessage(0);
									} catch (QueryTimeoutException e) {
										handleQueryTimeout(e.getModel());
										dataService.model = null;
										if (progressDialog != null) {
											progressDialog.dismiss();
										}
									}
								}
							}).start();
						} else if (dataService.model instanceof TimerGraphics) {
							// Taking the reply empties the slot, which lets the next poll, prev or
							// next proceed.
							timerGraphics = (TimerGraphics) dataService.model;
							dataService.model = null;
							GlobalUtil.modelLock = false;
							postInvalidate();
							Log.e("", ">>>>>>>>>>>>>>>>>>>>>>>");
							if (stockPrice != null) {
								initADRList(stockPrice.reqCode);
							} else {
								ImageView adrImageView = getADRImageView();
								if (adrImageView != null) {
									adrImageView.setVisibility(View.GONE);
								}
							}
							// The dialog is dismissed only after the intraday step, so a spinner
							// shown by prev, next or refresh covers both requests.
							progressDialog.dismiss();
						}
						GlobalUtil.modelLock = false;
					}
				}
			};
			// Push mode registers this activity with DataService and sends the flag-1 channel
			// request; otherwise a polling thread starts only when interval_time is positive.
			if (GlobalUtil.pushFlag == 1) {
				dataService.currActivity = PriceDetail.this;
				dataService.requestItemChannel(stockPrice.reqCode, (byte) 1, 3);
			} else {
				if (GlobalUtil.interval_time > 0) {
					new Thread(this).start();
				}
			}
		}

		/**
		 * Polling loop: sleeps interval_time seconds, exits when isLoop is false or a newer
		 * PriceView has replaced this one, and requests a quote only when the slot is empty and no
		 * K-line request is pending. A waiter thread then posts to handler.
		 */
		public void run() {
			try {
				// Example: interval_time 5 gives a 5000 ms sleep before each request.
				int sleepTime = GlobalUtil.interval_time * 1000;
				while (isLoop) {
					Thread.sleep(sleepTime);
					// onResume creates a new PriceView each time; this identity check stops a
					// thread left running by an older view.
					if (!isLoop || priceView != PriceView.this) {
						break;
					}
					if (dataService.model == null && klineHandler == null) {
						stockPrice.reqLan = GlobalUtil.language;
						stockPrice.reqType = (byte) 0;
						stockPrice.state = 0;
						dataService.searchPrice(stockPrice);
						new Thread(new Runnable() {
							public void run() {
								try {
									Tools.waittingForResponse(stockPrice);
									handler.sendEmptyMessage(0);
								} catch (QueryTimeoutException e) {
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
				// When the loop ends, a leftover model is only dropped if no handler is applying
				// it and no newer view has taken over the polling.
				if (!GlobalUtil.modelLock && priceView == PriceView.this) {
					dataService.model = null;
				}
			} catch (Exception e) {
				Log.e("DetailTrend", "e:" + e);
			}
		}
	}

	/**
	 * 
	 * 顶部行情栏及五档/十档切换按钮
	 * 
	 * 
	 */
	class SwitchButtonMenu extends View implements View.OnTouchListener {
		/**
		 * Header strip: small code at top left, large current price with an arrow, change and rate
		 * on the right, and the five/ten switch when isShow is set.
		 */
		private int defaultItemFontColor = 0xff999999;
		private int selectItemFontColor = Color.parseColor("#33B5E5");
		private boolean isShow = false;

		/**
		 * Registers itself as its own touch listener, so onTouch receives all of its events.
		 */
		public SwitchButtonMenu(Context context) {
			super(context);
			super.setOnTouchListener(this);
		}

		public void setIsShow(boolean isShow) {
			this.isShow = isShow;
		}

		/**
		 * Draws with the shared paint and ends with paint.reset(), then size fontSize and white.
		 */
		@Override
		protected void onDraw(Canvas canvas) {
			Rect rect = new Rect();
			getDrawingRect(rect);
			int canvasWidth = rect.width();
			int canvasHeight = rect.height();

			paint.setColor(defaultItemFontColor);
			canvas.drawLine(0, canvasHeight-1, canvasWidth ,canvasHeight-1, paint);
			String label;
			// The label reflects the current mode: ten_price when isTenPrice is set, else
			// five_price.
			if (isTenPrice) {
				label = res.getString(GlobalUtil.getResourcesID(res,
						"ten_price", "string"));
			} else {
				label = res.getString(GlobalUtil.getResourcesID(res,
						"five_price", "string"));
			}
			paint.setColor(selectItemFontColor);
			Rect fontRect = getTextRect(label, fontSize);
			// itemWidth reserves the switch label width plus four half-digit margins; the change
			// figures are placed to its left.
			float itemWidth = fontRect.width()+ adjust_slight*4; 
			Path path = new Path();
			// Small filled triangle at the bottom right corner, two half-digits wide and half a
			// label height tall, drawn only together with the label.
			path.moveTo(canvasWidth - adjust_slight * 2, canvasHeight-2);
			path.lineTo(canvasWidth, (canvasHeight - (fontRect.height()>>1)));
			path.lineTo(canvasWidth, canvasHeight-2);
			path.close();
			paint.setStyle(Paint.Style.FILL);//设置填充样式 
			paint.setColor(defaultItemFontColor);
			if (isShow) {
				canvas.drawText(label, canvasWidth - fontRect.width()
						- adjust_slight * 2, (canvasHeight)
						- (fontRect.height() >> 2), paint);
				canvas.drawPath(path, paint);//画三角形
			}
			paint.setStyle(Paint.Style.STROKE); //设置空心 
			/** 绘制 股票代码 */
			String code = getCode();
			// The code is drawn at two thirds of fontSize; paint.reset() clears the style and
			// colour set above.
			Rect codeRect = getTextRect(code, (int)fontSize * 2 / 3);
			paint.reset();
			paint.setTextSize((int)fontSize * 2 / 3);
			paint.setColor(Color.WHITE);
			canvas.drawText(code, adjust_slight,
					codeRect.height() + adjust_slight, paint);

			SimpleDateFormat sdf=new SimpleDateFormat("",Locale.SIMPLIFIED_CHINESE);
			TimeZone timezone=TimeZone.getTimeZone("GMT");
			sdf.setTimeZone(timezone);
			sdf.applyPattern("yyyy-MM-dd HH:mm ");
			// Current time minus GlobalUtil.usTimeSpacing, formatted in GMT with an EST suffix;
			// drawn only for N codes when the spacing is non-zero.
			double ustime= System.currentTimeMillis() - GlobalUtil.usTimeSpacing;
			String localTime=sdf.format(ustime)+"EST";
			if (GlobalUtil.usTimeSpacing!=0&&('N' == stockPrice.reqCode.charAt(0) ||'n' == stockPrice.reqCode.charAt(0))) {
				//美股
				canvas.drawText(localTime, adjust_slight, canvasHeight-2, paint); 
			}

			/**
		
		* 绘制 现价和涨跌箭头
		* 
		*/
		int color = 0;
		// When the price equals the previous close, color stays 0 and arrowhead stays empty.
		String arrowhead = "";
		if (current_price > prvClose) {
			//如果大于昨天的收盘价
			color = GlobalUtil.getStockColor(res, GlobalUtil.usage,
			0);
			arrowhead = "↑";
		} else if (current_price < prvClose) {
			color = GlobalUtil.getStockColor(res, GlobalUtil.usage,
			1);
			arrowhead = "↓";
		}
		// The price is drawn at twice fontSize; its measured rect places the arrow just to its
		// right.
		String currentlyPrice = StringUtil.subNumber(NumberUtil.decimalFormat(current_price, accuracy), 7);
		Rect priceRect = getTextRect(currentlyPrice, fontSize*2);
		/*
		 * 美股详细
		 * 
		 */
		if ('N' == stockPrice.reqCode.charAt(0) || 'n' == stockPrice.reqCode.charAt(0)) {
			//美股
			canvas.drawText("USD", adjust_slight,
					priceRect.height(), paint);
		}
		paint.setTextSize(fontSize*2);
		paint.setColor(color);
		canvas.drawText(currentlyPrice, fontRect.width()>>1,
				(codeRect.height() >> 1) + adjust_slight+priceRect.height(),
				paint);
		paint.setTextSize(fontSize*4/3);
		canvas.drawText(arrowhead, (fontRect.width() >> 1)
				+ priceRect.width() + adjust_slight * 2,
				(codeRect.height() >> 1) + priceRect.height(), paint);

		// For N codes that are not indices, buy_volume[4] is passed to
		// NumberUtil.getUSMarketStats, divided by 100 when above 1000000, and the returned string
		// resource is drawn.
		if(!(stockPrice.child instanceof IndexPriceChildren)){
			if ('N' == stockPrice.reqCode.charAt(0) || 'n' == stockPrice.reqCode.charAt(0)) {
				//美股市场状态
				double usTime = buy_volume[4];
				if(usTime > 1000000){
					usTime = usTime/100;
				}
				int marketStatsResourcesID = NumberUtil.getUSMarketStats(res,usTime);
				String marketStats=res.getString(marketStatsResourcesID);
				Rect marketStatsRect = getTextRect(code, (int)fontSize * 2 / 3);//按代码文字计算区域
				paint.reset();
				paint.setTextSize((int)fontSize * 2 / 3);//设置字体大小
				paint.setColor(Color.WHITE);//设置字体颜色
				canvas.drawText(marketStats, (fontRect.width() >>2)
						+ priceRect.width() + adjust_slight * 2-marketStatsRect.width(),
						marketStatsRect.height() + adjust_slight, paint);//绘制美股市场状态
			}
		}

		/** 绘制 差额和涨跌幅度 */
		String detail = StringUtil.subNumber(difference, 8);
		Rect detailRect = getTextRect(detail, fontSize);
		// Right-aligned block: the change value ends adjust_slight before the switch area, its
		// label sits two half-digits to its left, and the rate row above starts at that same x.
		float indexPosition = canvasWidth
				- (adjust_slight + detailRect.width()) - itemWidth;
		float y = canvasHeight - adjust_slight * 2;
		paint.setColor(color);
		paint.setTextSize(fontSize);
		canvas.drawText(detail, indexPosition, y,
				paint);
		paint.setColor(Color.WHITE);
		detail = res.getString(GlobalUtil.getResourcesID(res,
				"rise_down", "string"));
		detailRect = getTextRect(detail, fontSize);

		indexPosition = indexPosition - adjust_slight * 2
				- detailRect.width();
		canvas.drawText(detail, indexPosition, y, paint);

		// The upper row's baseline is 1.5 label heights down.
		y = detailRect.height()
				+ (detailRect.height() >> 1);
		paint.setColor(Color.WHITE);
		detail = res.getString(GlobalUtil.getResourcesID(res,
				"rise_rate", "string"));
		detailRect = getTextRect(detail, fontSize);
		canvas.drawText(detail, indexPosition, y, paint);

		indexPosition = indexPosition + detailRect.width()
				+ adjust_slight;
		detail = StringUtil.subNumber(rate, 8);
		detailRect = getTextRect(detail, fontSize);
		paint.setColor(color);
		canvas.drawText(detail, indexPosition, y, paint);

		// Leaves the shared paint at size fontSize and white for the next draw of either view.
		paint.reset();//重置画笔
		paint.setTextSize(fontSize);//设置大小
		paint.setColor(Color.WHITE);//设置文字颜色
		}

		/**
		 * Fixed size of the full screen width by three font heights, whatever measure specs the
		 * parent passes.
		 */
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			setMeasuredDimension(width, fontHeight * 3);
		}

		/**
		 * Only ACTION_UP acts, and only while isShow is set. A tap in the switch area resets
		 * diffY; ten levels go back to five at once, while five switch to ten only when y lies
		 * between 1.5 and 3 label heights. All events are consumed.
		 */
		public boolean onTouch(View v, MotionEvent event) {
			String label = res.getString(GlobalUtil.getResourcesID(res,
					"ten_price", "string"));
			Rect fontRect = getTextRect(label, fontSize);
			if (isShow) {
				switch (event.getAction()) {

				case MotionEvent.ACTION_DOWN:
					break;
				case MotionEvent.ACTION_MOVE:
					break;
				case MotionEvent.ACTION_UP:
					float x = event.getX();
					float y = event.getY();
					//点击右侧的五档/十档切换区域
					if (x > getWidth() - fontRect.width() -adjust_slight * 4 && y < fontHeight * 3) {
						diffY = 0;
						if (isTenPrice) {
							isTenPrice = false;
							postInvalidate();
							priceView.postInvalidate();
						}
						else {
							if (y > fontRect.height() + (fontRect.height() >> 1) && y < fontRect.height() * 3) {
								isTenPrice = true;
								postInvalidate();
								priceView.postInvalidate();
							}
						}
						return true;
					}
					break;
				}
			}
			return true;
		}
	}
}
