/*
 * Shows a daily or weekly candlestick chart for one instrument code taken from the starting
 * intent, with 5-, 10- and 20-bar moving averages of close and volume, a volume panel, a tracking
 * line with a detail panel, and buy and sell arrows where an average-true-range trailing stop
 * changes direction. onResume reads the KLine and the code list from the extras, initialData
 * copies up to 200 bars into parallel arrays and averages, and KLineView.onDraw paints the frame,
 * bars, labels and overlays into an off-screen bitmap. Most data requests set fields on kline,
 * call a DataService search method, and let a worker thread wait with Tools.waittingForResponse
 * before posting to a main-thread Handler that rebuilds the arrays. A non-null dataService.model
 * or klineHandler means a request is still open, and refresh, prev, next and polling all skip
 * while either is set. Touch and key input change lineSpan to zoom, shift startIndex to scroll,
 * and move linePosition to place the tracking line.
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
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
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
import com.fennoto.common.common.util.NumberUtil;
import com.fennoto.common.common.util.StringUtil;
import com.fennoto.common.common.util.Tools;
import com.fennoto.common.market.exception.QueryTimeoutException;
import com.fennoto.common.market.model.KLine;
import com.fennoto.common.market.model.KLineChildren;
import com.fennoto.common.market.model.StockInfo;
import com.fennoto.common.market.model.StockPrice;
import com.fennoto.common.market.model.StockPriceChildren;
import com.fennoto.common.market.model.TimerGraphics;
import com.fennoto.common.market.service.DBProvider;
import com.fennoto.common.market.service.DataService;
import com.fennoto.common.market.service.GlobalUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * K线
 */
public class KLineActivity extends BaseActivity {

	/**
	 * Written only in convert, moveUp and moveDown; because maxPrice always has one slot, every
	 * one of those writes leaves it at 0.
	 */
	private int screenIndex; // 当前区间索引（maxPrice的索引）

	/**
	 * Parallel arrays of length dataLength, indexed like kline.subList; initialData fills all of
	 * them and initMaxLabel rewrites the visible range from subList before each paint.
	 */
	private double[] closeList, openList, highList, lowList, shareList; // 数据区间
																		// 、开盘、收盘、最高、最低

	private double[] average5, average10, average20; // 均线

	/**
	 * Like the price averages declared above, entry k of shareN is the mean of shareList[k ..
	 * k+N-1], so bar i reads index i-(N-1); each array is null when there are N-1 bars or fewer.
	 */
	private double[] share5, share10, share20; // 均量

	/**
	 * width is the display width minus one; height starts as the display height capped at 800
	 * minus 50, and onDraw later replaces it with the layout height.
	 */
	private int width = 0, height = 0; // 屏幕宽
	/**
	 * Plot width to the right of the y-axis labels, width - frameX; every bar count
	 * (ITEMS_PER_PAGE, lastSpanLength) is derived from it.
	 */
	private float frameWidth; // 画布宽
	/**
	 * Set on every onDraw: frameY is the top of the plot, frameHeight its height, and
	 * paintHighLow, paintNote and the arrow clamping read them.
	 */
	private int frameHeight, frameY;
	/**
	 * Bottom of the plot; onTouchEvent ignores touches whose first pointer lies below it.
	 */
	private int bottomY;
	/**
	 * Left edge of the plot and right edge of the y-axis labels, which are drawn right-aligned
	 * against it.
	 */
	private int frameX;
	private DBProvider provider = null;

	private int fontHeight = 0; // 字体高度
	private final static int ROUNDLINE = 10; // 圆角

	/**
	 * Number of bars loaded, capped at 200 by initialData and convert; it sizes every data array
	 * and bounds startIndex and endIndex.
	 */
	private int dataLength = 20; // 有效数据宽减一
	/**
	 * Bars that fit across the plot at the current lineSpan; paintData shows at most this many
	 * starting at startIndex, and zoomIn/zoomOut recompute it.
	 */
	private int ITEMS_PER_PAGE = 50; // 默认曲线宽度，如果数据小于页面宽则用数据宽

	/**
	 * lineSpan is the horizontal pitch per bar, kept between 3 and 50 by zoomIn and zoomOut;
	 * padding is a fifth of it and pixelWidth the rest, so a pitch of 6 gives a gap of 1.2 and a
	 * body 4.8 wide.
	 */
	private float lineSpan = 6, padding = 1, pixelWidth; // 默认的曲线间距、阴阳线间隔、阴阳线宽度
	/**
	 * First bar shown; clamped to 0..maxStartIndex by paintData, moveScreen and zoomIn.
	 */
	private int startIndex; // 起始位置
	/**
	 * dataLength - lastSpanLength, clamped to 0..dataLength-1, so scrolling right stops once the
	 * last bars leave roughly lastSpan of empty space at the right edge.
	 */
	private int maxStartIndex; // 最大起始位置
	/**
	 * Exclusive end of the painted range; paintData keeps the previous value when the new range
	 * would be empty.
	 */
	private int endIndex; // 截至位置

	private KLine kline;
	private DataService dataService;

	/**
	 * Shared paint reused by every drawing method, so each method sets color and style itself
	 * before drawing.
	 */
	private Paint p;

	/**
	 * Offset of the tracking line from startIndex, an index into positionList.
	 */
	private int linePosition; // 轨迹线位置
	/**
	 * X coordinate of each visible bar's centre, rebuilt by paintData; its length is the visible
	 * bar count used to clamp linePosition.
	 */
	private float[] positionList;
	/**
	 * When true, onDraw adds the tracking line and, for codes not hidden, the detail panel.
	 */
	private boolean isDrawLine;
	/**
	 * The polling loop in KLineView.run continues while this is true; onPause clears it.
	 */
	private boolean isLoop;

	/**
	 * Set once a gesture has zoomed, so ACTION_UP hides the tracking line instead of moving it.
	 */
	private boolean isZoom; // 缩放标记

	private String title;
	private String stockName;
	private int accuracy;

	/**
	 * Set while the refresh handler rebuilds data, so touch and key handling, moveScreen and
	 * moveLine do nothing meanwhile.
	 */
	private boolean isLock = false; // 锁屏
	private boolean arrowdirection = false;
	private int touchX, touchY, touchX2, touchY2; // 第1、2次触点
	/**
	 * True after a second pointer goes down; ACTION_MOVE then compares pinch distances instead of
	 * single-finger drags.
	 */
	private boolean isMultiTouch; // 多点触屏标记，仅针对2点
	/**
	 * True once a drag has scrolled or zoomed, so the following ACTION_UP does not move the
	 * tracking line.
	 */
	private boolean touchMove;
	/**
	 * Current positions of the first two pointers, refreshed on every touch event; the second pair
	 * is 0 with one pointer down.
	 */
	private int[] mx = new int[2], my = new int[2]; // 触点

	/**
	 * Position codes that calcSARVPrice writes into longShorts and getDealMessagePosition compares
	 * against.
	 */
	private final static int kSTCSARVLONG = 1;
	private final static int kSTCSARVSHORT = 2;
	private final static int kSTCSARVNUMDAY = 7; // 作用周期
	private final static int kSTCSARVKONST = 3; // 步长
	/**
	 * Parameters in the order calcSARVPrice reads them: index 0 is the averaging period, index 1
	 * the multiplier applied to the average true range.
	 */
	private final static double[] param = { (double) kSTCSARVNUMDAY,
			(double) kSTCSARVKONST };

	/**
	 * Width of one digit in the shared paint; frameX is seven of these, and paintNote sizes its
	 * box from it.
	 */
	private int w1; // 数字宽度
	private float fontSize; // y轴标签字体大小

	private Resources res;

	private KLineView klineView;

	/**
	 * Body and volume colors for rising and falling bars, chosen in onResume from
	 * GlobalUtil.usage.
	 */
	private int GREEN, RED;
	private int ArrowRed, ArrowGreen;
	private static final int DAY_LINE_ID = 0x000001;
	private static final int WEEK_LINE_ID = 0x000002;
	private static final int PREV_BACK_ID = 0x000003;
	private static final int MAIN_BACK_ID = 0x000004;

	/**
	 * Copied from kline.reqType by initTitle and by convert's reply, and written back into
	 * kline.reqType before every request.
	 */
	private int periodType = 3; // 周期类型 3：日K 4：周K
	/**
	 * Non-null only from convert until its reply or timeout; prev, next, refresh and polling all
	 * check it and skip while it is set.
	 */
	private Handler klineHandler; // 周期转换处理器
	/**
	 * Created by KLineView.refresh; the replies of prev, next, refresh and polling post to it to
	 * rebuild the chart on the main thread.
	 */
	private Handler handler;
	private TextView marketStatusTextView; // 美股行情实时状态
	private TextView marketUSTimeTextView; // 美股时间
	/**
	 * Extremes of the visible range from initMaxLabel: the Label values are rounded for the axis,
	 * highPrice and lowPrice are the raw bar extremes used to mark the highest and lowest bar.
	 */
	private double maxShareLabel, minShareLabel, maxPriceLabel, minPriceLabel,
			highPrice, lowPrice;
	/**
	 * One-slot arrays; slot 0 holds the extremes over all loaded bars including the moving
	 * averages.
	 */
	private double[] maxShare, minShare, maxPrice, minPrice;
	/**
	 * Position of kline.reqCode in ids, moved by prev and next; stays -1 when the code is absent.
	 */
	private int curIndex = -1;
	private String[] ids;
	/**
	 * Three bar pitches at the initial lineSpan; lastSpanLength is how many bars fit in the plot
	 * after leaving that space. With frameWidth 400 and lineSpan 6: (400 - 5 - 18) / 6 = 62 bars.
	 */
	private float lastSpan;
	private int lastSpanLength;
	/**
	 * Built once in setMenuClickListener; the hardware menu key and the more button both show it.
	 */
	private Dialog menuDialog;
	private ToolBar bottomToolBar;
	private ProgressDialog progressDialog;
	private LinearLayout layout;

	private EditText dialogEditText;
	/**
	 * Updates the time label every 30 s; canceled in onPause and recreated in onResume.
	 */
	private Timer timer;
	/**
	 * Price snapshot for 'N' codes, replaced by pushStockPrice; marketStatusHandler reads its
	 * child.
	 */
	private StockPrice stockPrice;

	/**
	 * Only inflates the layout and finds the two status labels; all data, sizes and listeners are
	 * set up in onResume so they are rebuilt on every return to the screen.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 国际化
		res = getResources();
		GlobalUtil.setLocale(res);

		// Resources are looked up by name through GlobalUtil.getResourcesID throughout the class,
		// so renaming a layout, id, string, drawable or array only fails at run time.
		setContentView(GlobalUtil.getResourcesID(res, "market_kline", "layout"));

		marketUSTimeTextView = (TextView) findViewById(GlobalUtil
				.getResourcesID(res, "marketUSTimeTextView", "id"));
		marketStatusTextView = (TextView) findViewById(GlobalUtil
				.getResourcesID(res, "marketStatusTextView", "id"));

		super.drawTradeTel(this);
	}

	/**
	 * Runs all per-display setup: layout weights, colors, intent extras, geometry, data arrays,
	 * toolbars, the chart view, the status request and the clock timer.
	 */
	@Override
	public void onResume() {
		super.onResume();
		dataService = DataService.getInstance(0);

		LinearLayout topLinearLayout = (LinearLayout) findViewById(GlobalUtil
				.getResourcesID(res, "topLinearLayout", "id"));
		LinearLayout bodyLinearLayout = (LinearLayout) findViewById(GlobalUtil
				.getResourcesID(res, "bodyLinearLayout", "id"));
		LinearLayout bottomLinearLayout = (LinearLayout) findViewById(GlobalUtil
				.getResourcesID(res, "bottomLinearLayout", "id"));
		// Landscape gives the middle row more weight relative to the top and bottom rows than
		// portrait does.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			LinearLayout.LayoutParams topLinearLayoutLayoutParams = (LinearLayout.LayoutParams) topLinearLayout
					.getLayoutParams();
			topLinearLayoutLayoutParams.weight = 4.3f;
			LinearLayout.LayoutParams bodyLinearLayoutLayoutParams = (LinearLayout.LayoutParams) bodyLinearLayout
					.getLayoutParams();
			bodyLinearLayoutLayoutParams.weight = 1.6f;
			LinearLayout.LayoutParams bottomLinearLayoutLayoutParams = (LinearLayout.LayoutParams) bottomLinearLayout
					.getLayoutParams();
			bottomLinearLayoutLayoutParams.weight = 4.3f;
		} else {
			LinearLayout.LayoutParams topLinearLayoutLayoutParams = (LinearLayout.LayoutParams) topLinearLayout
					.getLayoutParams();
			topLinearLayoutLayoutParams.weight = 4.5f;
			LinearLayout.LayoutParams bodyLinearLayoutLayoutParams = (LinearLayout.LayoutParams) bodyLinearLayout
					.getLayoutParams();
			bodyLinearLayoutLayoutParams.weight = 1;
			LinearLayout.LayoutParams bottomLinearLayoutLayoutParams = (LinearLayout.LayoutParams) bottomLinearLayout
					.getLayoutParams();
			bottomLinearLayoutLayoutParams.weight = 4.5f;
		}
		if (GlobalUtil.usage == 0) {
			RED = 0xffff0000; // 正宗红
			GREEN = 0xff00ffff; // 青
		} else {
			RED = Color.parseColor("#FF0000");
			GREEN = Color.parseColor("#00FF00");
		}
		ArrowRed = Color.parseColor("#ff3366");
		ArrowGreen = Color.parseColor("#009900");

		// The intent must carry a kline extra: later lines read kline.reqCode without a null check
		// even when the bundle is absent.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			ids = getIntent().getExtras().getStringArray("ids");
			title = getIntent().getExtras().getString("title");
			kline = (KLine) getIntent().getExtras().getSerializable("kline");
			boolean isSensorResume = getIntent().getExtras().getBoolean(
					"isSensorResume");
			Class prevClass = (Class) getIntent().getExtras().getSerializable(
					"prevClass");

			// A rotation-triggered resume first drops the newest entry of the activity stack list;
			// if the device is now portrait it forwards to the detail screen and returns, skipping
			// the rest of setup.
			if (isSensorResume) {
				List<Map<Class<? extends Activity>, Bundle>> activityStackList = BaseActivity
						.getActivityStackList();
				activityStackList.remove(activityStackList.size() - 1); // 重力感应
			}

			if (isSensorResume
					&& Tools.getScreenOrientation(this) == Configuration.ORIENTATION_PORTRAIT) {
				new StartForDetail().foward(this, kline.reqCode, ids,
						prevClass, false);
				return;
			}

			// Waits on the main thread for up to 1000 ms for the name; on timeout title keeps the
			// value from the extras.
			if (this.isLocaleChanged()) { // 语言标志异常，重新取得种通名称
				StockInfo stockInfo = new StockInfo();
				stockInfo.reqCode = kline.reqCode;
				DataService.getInstance(0).searchStockInfo(stockInfo);
				try {
					Tools.waittingForResponse(stockInfo, 1000L);
					title = stockInfo.name;
				} catch (QueryTimeoutException e) {
					handleQueryTimeout(e.getModel());
					dataService.model = null;
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
				}
			}

			accuracy = getIntent().getExtras().getInt("accuracy");
		} else {
			ids = null;
			title = null;
			kline = null;
			accuracy = 0;
		}

		// Locates the current code in the navigation list so prev and next know where they are;
		// when absent curIndex keeps its old value, initially -1.
		if (ids != null && kline != null) {
			for (int i = 0; i < ids.length; i++) {
				if (ids[i].equals(kline.reqCode)) {
					curIndex = i;
					break;
				}
			}
		}

		// 0 means the extras carried no accuracy, so prices fall back to 2 decimal places in
		// NumberUtil.decimalFormat.
		if (accuracy == 0) {
			accuracy = 2;
		}

		Display display = getWindowManager().getDefaultDisplay();
		width = display.getWidth() - 1;
		height = display.getHeight();
		// Caps the display height, for example 1280 becomes 800 and then 750 after the 50
		// subtracted below.
		height = (height > 800) ? 800 : height;
		height -= 50;
		Tools.addHistory(kline.reqCode);
		stockName = title;
		// Drops the trailing bracket part that prev and next build as name[code], for example
		// "ABC[123]" becomes "ABC"; lastIndexOf keeps earlier brackets in the name.
		if (title != null && title.indexOf("[") > -1) {
			stockName = title.substring(0, title.lastIndexOf("["));
		}
		// Stores "accuracy|name", for example "2|ABC", for codes outside
		// GlobalUtil.defaultStockKey.
		if (!GlobalUtil.defaultStockKey.contains(kline.reqCode)) {
			GlobalUtil.allStockMap.put(kline.reqCode, accuracy + "|"
					+ stockName);
		}

		initProgressDialog();
		initTitle();
		// Borrows a TextView's paint so chart text starts from the widget's default text size;
		// fontHeight and w1 below are measured with it.
		this.p = new TextView(this).getPaint();

		layout = (LinearLayout) this
				.findViewById(GlobalUtil.getResourcesID(res,
						"KLine_LinearLayout", "id"));

		// 初始化
		isDrawLine = false;
		linePosition = 0;
		// Upper bound only; initialData lowers it to the number of bars in kline.subList.
		dataLength = 200;
		initialData();
		setMenuClickListener();

		if (res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			fontSize = res.getDimension(GlobalUtil.getResourcesID(res, "sp12",
					"dimen"));
		} else {
			fontSize = res.getDimension(GlobalUtil.getResourcesID(res, "sp15",
					"dimen"));
		}
		Paint.FontMetrics fm = p.getFontMetrics();
		// Line height from the top of the tallest glyph to the descent; most vertical layout in
		// onDraw is a multiple of it.
		fontHeight = (int) Math.ceil(fm.descent - fm.top); // 返回行的高度

		marketUSTimeTextView.setPadding(50, 0, 0, (fontHeight >> 1));
		marketStatusTextView.setPadding(5, 0, 0,
				(fontHeight + (fontHeight >> 1)));

		w1 = (int) p.measureText("2");

		// 布局
		frameX = w1 * 7; // 底框左边界

		// frameX, set just above, is seven digit widths, room for the seven-character y labels
		// from StringUtil.subNumber; for example w1 = 10 and width 479 give frameX 70 and
		// frameWidth 409.
		frameWidth = width - frameX; // 底框宽

		// 曲线
		padding = lineSpan / 5f;
		pixelWidth = lineSpan - padding;
		// The 5 pixels keep the last bar off the right border; with frameWidth 409 and lineSpan 6
		// this gives (409 - 5) / 6 = 67 bars per screen.
		ITEMS_PER_PAGE = (int) ((frameWidth - 5) / lineSpan); // 一屏的数据量

		// 可见区间
		lastSpan = 3 * lineSpan;
		lastSpanLength = (int) ((frameWidth - 5 - lastSpan) / lineSpan);
		// Example: 200 bars and lastSpanLength 62 give 138; 30 bars give -32, clamped to 0; a zero
		// or negative lastSpanLength would give dataLength or more, clamped to dataLength - 1.
		maxStartIndex = dataLength - lastSpanLength;
		maxStartIndex = maxStartIndex >= dataLength ? dataLength - 1
				: maxStartIndex;
		maxStartIndex = maxStartIndex > 0 ? maxStartIndex : 0;
		startIndex = maxStartIndex;

		// Replaces any chart view from an earlier resume; constructing KLineView also installs
		// handler and starts push or polling through refresh.
		layout.removeAllViews();
		klineView = new KLineView(this);
		layout.addView(klineView);

		ExitHandler.getInstance(this); // 在个股行情加入知动退出判定
		VersionHandler.getInstance(this); // 版本检测判定

		if (kline != null) {
			initADRList(kline.reqCode);
		} else {
			ImageView adrImageView = this.getADRImageView();
			if (adrImageView != null) {
				adrImageView.setVisibility(View.GONE);
			}
		}

		// 在这里只处理美股实时状态
		if (kline != null && 'N' == kline.reqCode.charAt(0)) {
			// Only codes starting with 'N' ask for a price snapshot; the worker thread waits,
			// frees dataService.model, then marketStatusHandler sets the status text on the main
			// thread.
			stockPrice = new StockPrice();
			stockPrice.reqCode = kline.reqCode;
			stockPrice.reqType = 0;
			stockPrice.state = 0;
			dataService.searchPrice(stockPrice);

			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Tools.waittingForResponse(stockPrice);
						dataService.model = null;
						marketStatusHandler.sendEmptyMessage(0);
					} catch (Exception e) {
						handleQueryTimeout(stockPrice);
						dataService.model = null;
					}
				}
			}).start();
		} else {
			marketStatusTextView.setText("");
		}

		// The label is set once now and then every 30 s by taskHandler; the Timer is a daemon so
		// it never keeps the process alive.
		marketUSTimeTextView.setText(this.getUSTime());
		timer = new Timer(true);
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				taskHandler.sendEmptyMessage(0);
			}
		}, 30 * 1000L, 30 * 1000L);
	}

	/**
	 * Sets the top toolbar title to title-period plus the K-line suffix and wires its buttons; for
	 * 'E' or 'e' codes that are not indices it blocks the main thread for up to 2000 ms fetching
	 * the tip message.
	 */
	private void initTitle() {
		periodType = kline.reqType;
		String periodTitle = "";
		if (periodType == 3) {
			periodTitle = res
					.getString(GlobalUtil.getResourcesID(res, "bottom_day",
							"string"));
		} else if (periodType == 4) {
			periodTitle = res
					.getString(GlobalUtil.getResourcesID(res, "bottom_week",
							"string"));
		}

		LinearLayout topLinearLayout = (LinearLayout) findViewById(GlobalUtil
				.getResourcesID(res, "topLinearLayout", "id"));
		ToolBar topToolBar = null;

		// The toolbar survives across resumes, so it is created only when the row is empty and
		// reused otherwise.
		if (topLinearLayout.getChildCount() == 0) {
			topToolBar = new ToolBar(KLineActivity.this, 0, null);
			topLinearLayout.addView(topToolBar);
		} else {
			topToolBar = (ToolBar) topLinearLayout.getChildAt(0);
		}

		topToolBar.setButtonText(GlobalUtil.getResourcesID(res,
				"inquiry_text", "string"));
		topToolBar
				.setmOnTabClickListener(new ToolBarMember.OnTabClickListener() {
					@Override
					public void onTabClick(int stringResourceID) {
						if (stringResourceID == GlobalUtil.getResourcesID(res,
								"inquiry_text", "string")) {
							Intent intent = new Intent();
							intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							intent.setClass(KLineActivity.this,
									InquiryActivity.class);
							Bundle bundle = new Bundle();
							bundle.putInt("periodtype", periodType);
							bundle.putString("nextactivity", "KLine");
							intent.putExtras(bundle);
							startActivity(intent);
						} else if (stringResourceID == GlobalUtil
								.getResourcesID(res, "menu_prev", "string")) {
							prev();
						} else if (stringResourceID == GlobalUtil
								.getResourcesID(res, "menu_next", "string")) {
							next();
						}
					}
				});
		topToolBar.setTitleText(title + "-" + periodTitle
				+ res.getString(GlobalUtil.getResourcesID(res, "kline_title",
						"string")));

		dataService = DataService.getInstance(0);

		boolean isIndexPrice = false;
		boolean isHKStockPrice = false;

		if (kline != null) {
			// A code whose second character is not a digit is treated as an index; for example
			// "X12" has '1' there and counts as a stock. The code must have at least two
			// characters.
			if (kline.reqCode != null && ('0' <= kline.reqCode.charAt(1))
					&& ('9' >= kline.reqCode.charAt(1))) {
				isIndexPrice = false;
			} else {
				isIndexPrice = true;
			}
			if (('E' == kline.reqCode.charAt(0))
					|| ('e' == kline.reqCode.charAt(0))) {
				isHKStockPrice = true;
			}
		}

		// Indices and non-'E' codes get no fetched tip; 'N' codes keep whatever tip the toolbar
		// already shows.
		if (isIndexPrice || !isHKStockPrice) {
			if ('N' == kline.reqCode.charAt(0)) {
				// 美股保留原有提示
			} else {
				topToolBar.setBottomTips((String) null);
			}
		} else {
			StockPrice stockPrice = new StockPrice();
			stockPrice.reqCode = kline.reqCode;
			dataService.searchItemMessageInTeletxt(stockPrice);
			try {
				Tools.waittingForResponse(stockPrice, 2000L);
			} catch (QueryTimeoutException e) {
				e.printStackTrace();
			}
			// Frees the shared response slot so other requests, which require dataService.model to
			// be null, can run again.
			dataService.model = null;

			if (stockPrice != null
					&& stockPrice.state == 1) {
				topToolBar.setBottomTips(stockPrice.teletextMsg);
			} else {
				topToolBar.setBottomTips((String) null);
			}
		}
	}

	/**
	 * Moves to the previous code in ids only when there is a previous one and no request or period
	 * switch is open; kline is reused with the new code, and the progress dialog stays up until
	 * handler or the timeout path dismisses it.
	 */
	private void prev() {
		// 上一标的
		if (ids != null && ids.length > 1 && curIndex > 0
				&& dataService.model == null && klineHandler == null) {
			final String lastCode = kline.reqCode;
			kline.reqCode = ids[--curIndex];
			progressDialog.show();
			setBackgroundDim(0.001f);
			kline.reqType = periodType;
			kline.reqParam = 1;
			kline.state = 0;
			final StockInfo stockInfo = new StockInfo();
			stockInfo.reqCode = kline.reqCode;
			dataService.searchStockInfo(stockInfo);

			// Order matters: the name arrives first so title is ready for initTitle in handler,
			// the chart arrives next, and only then is the old code's push channel closed and the
			// new one opened.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Tools.waittingForResponse(stockInfo);
						stockName = stockInfo.name;
						title = stockName + "["
								+ Tools.getStockCodeDisplayString(stockInfo.reqCode)
								+ "]";
						dataService.searchKLine(kline);
						Tools.waittingForResponse(kline);
						dataService.requestItemChannel(lastCode, 0, 1);// 关闭原有标的
						if (GlobalUtil.pushFlag == 1) {
							dataService.requestItemChannel(kline.reqCode, 1, 1);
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
	 * Mirror of prev: moves forward in ids under the same guards and runs the same request
	 * sequence on a worker thread.
	 */
	private void next() {
		// 下一标的
		if (ids != null && ids.length > 1 && curIndex < ids.length - 1
				&& dataService.model == null && klineHandler == null) {
			final String lastCode = kline.reqCode;
			kline.reqCode = ids[++curIndex];
			progressDialog.show();
			setBackgroundDim(0.001f);
			kline.reqType = periodType;
			kline.reqParam = 1;
			kline.state = 0;
			final StockInfo stockInfo = new StockInfo();
			stockInfo.reqCode = kline.reqCode;
			dataService.searchStockInfo(stockInfo);

			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Tools.waittingForResponse(stockInfo);
						stockName = stockInfo.name;
						title = stockName + "["
								+ Tools.getStockCodeDisplayString(stockInfo.reqCode)
								+ "]";
						dataService.searchKLine(kline);
						Tools.waittingForResponse(kline);
						dataService.requestItemChannel(lastCode, 0, 1);// 关闭原有标的
						if (GlobalUtil.pushFlag == 1) {
							dataService.requestItemChannel(kline.reqCode, 1, 1);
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
	 * Builds the bottom toolbar and the more menu only when the bottom row is empty, so listeners
	 * and menuDialog are created once per layout.
	 */
	private void setMenuClickListener() {
		LinearLayout bottomLinearLayout = (LinearLayout) findViewById(GlobalUtil
				.getResourcesID(res, "bottomLinearLayout", "id"));

		if (bottomLinearLayout.getChildCount() == 0) {
			bottomToolBar = new ToolBar(KLineActivity.this, 1, null);
			bottomLinearLayout.addView(bottomToolBar);

			bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil
					.getResourcesID(res, "bottom_trend", "string"), GlobalUtil
					.getResourcesID(res, "menu_fenshi1", "drawable"),
					GlobalUtil.getResourcesID(res, "menu_fenshi2", "drawable")));

			// The second member toggles period and shows the period not currently displayed: week
			// while showing days, day while showing weeks.
			int line = 0, drawImage = 0, selectedsDrawImage = 0;
			if (periodType == 3) {
				line = GlobalUtil.getResourcesID(res, "bottom_week", "string");
				drawImage = GlobalUtil.getResourcesID(res, "menu_zhouxian1",
						"drawable");
				selectedsDrawImage = GlobalUtil.getResourcesID(res,
						"menu_zhouxian2", "drawable");

			} else if (periodType == 4) {
				line = GlobalUtil.getResourcesID(res, "bottom_day", "string");
				drawImage = GlobalUtil.getResourcesID(res, "menu_rixian1",
						"drawable");
				selectedsDrawImage = GlobalUtil.getResourcesID(res,
						"menu_rixian2", "drawable");

			}
			bottomToolBar.addToolBarMember(new ToolBarMember(line, drawImage,
					selectedsDrawImage));

			bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil
					.getResourcesID(res, "bottom_price", "string"), GlobalUtil
					.getResourcesID(res, "menu_baojia1", "drawable"),
					GlobalUtil.getResourcesID(res, "menu_baojia2", "drawable")));

			bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil
					.getResourcesID(res, "bottom_refresh", "string"),
					GlobalUtil.getResourcesID(res, "menu_shuanxin1",
							"drawable"), GlobalUtil.getResourcesID(res,
							"menu_shuanxin2", "drawable")));

			bottomToolBar
					.addToolBarMember(new ToolBarMember(GlobalUtil
							.getResourcesID(res, "bottom_more", "string"),
							GlobalUtil.getResourcesID(res, "menu_caidan1",
									"drawable"), GlobalUtil.getResourcesID(res,
									"menu_caidan2", "drawable")));

			bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil
					.getResourcesID(res, "bottom_back", "string"), GlobalUtil
					.getResourcesID(res, "menu_fanhui1", "drawable"),
					GlobalUtil.getResourcesID(res, "menu_fanhui2", "drawable")));

			bottomToolBar
					.setmOnTabClickListener(new ToolBarMember.OnTabClickListener() {
						@Override
						public void onTabClick(int stringResourceID) {
							if (stringResourceID == GlobalUtil.getResourcesID(
									res, "bottom_trend", "string")) {
								// 分时
								new StartForDetail().foward(
										KLineActivity.this, kline.reqCode, ids,
										DetailTrend.class, true);
							} else if (stringResourceID == GlobalUtil
									.getResourcesID(res, "bottom_week", "string")) {
								// 周K
								periodType = 4;
								// convert finishes asynchronously; the toggle switches to its day
								// label and icons at once. The toggle is the member added second,
								// so the lookup reads index 1.
								convert();

								ArrayList<ToolBarMember> toolBarMembers = bottomToolBar
										.getmTabMembers();
								for (int i = 0; i < toolBarMembers.size(); i++) {
									ToolBarMember toolBarMember = toolBarMembers
											.get(1);
									if (toolBarMember.getStringResourceID() == GlobalUtil
											.getResourcesID(res, "bottom_week",
													"string")) {
										toolBarMember.setIconResourceId(GlobalUtil
												.getResourcesID(res,
														"menu_rixian1",
														"drawable"));
										toolBarMember
												.setmSelectedIconResourceId(GlobalUtil
														.getResourcesID(res,
																"menu_rixian2",
																"drawable"));
										toolBarMember.setStringResouceId(GlobalUtil
												.getResourcesID(res,
														"bottom_day", "string"));
										break;
									}
								}
								bottomToolBar.postInvalidate();
							} else if (stringResourceID == GlobalUtil
									.getResourcesID(res, "bottom_day", "string")) {
								// 日K
								periodType = 3;
								// Same as the week branch in reverse: request daily bars, then
								// relabel the toggle as week.
								convert();

								ArrayList<ToolBarMember> toolBarMembers = bottomToolBar
										.getmTabMembers();
								for (int i = 0; i < toolBarMembers.size(); i++) {
									ToolBarMember toolBarMember = toolBarMembers
											.get(1);
									if (toolBarMember.getStringResourceID() == GlobalUtil
											.getResourcesID(res, "bottom_day",
													"string")) {
										toolBarMember.setIconResourceId(GlobalUtil
												.getResourcesID(res,
														"menu_zhouxian1",
														"drawable"));
										toolBarMember
												.setmSelectedIconResourceId(GlobalUtil
														.getResourcesID(res,
																"menu_zhouxian2",
																"drawable"));
										toolBarMember.setStringResouceId(GlobalUtil
												.getResourcesID(res,
														"bottom_week", "string"));
										break;
									}
								}

								bottomToolBar.postInvalidate();
							} else if (stringResourceID == GlobalUtil
									.getResourcesID(res, "bottom_price",
											"string")) {
								// 报价
								if (GlobalUtil.isDelayedService
										&& GlobalUtil.isshowqqprice) {
									// Non-'E' codes open PriceDetail; 'E' codes open an external
									// web page built from the code without its first character.
									String currCode = kline.reqCode;
									if ('E' != currCode.charAt(0)) {
										// 非港股
										new StartForDetail().foward(
												KLineActivity.this, currCode,
												ids, PriceDetail.class, false);
									} else {
										// 港股
										String code = currCode.substring(1);
										// A bare "E" code leaves an empty suffix, so a fixed code
										// is used instead.
										if ("".equals(code)) {
											code = "00001";
										}
										String url = "http://xw.qq.com/iphone/m/finance/single_stock.htm?id=hk"
												+ code;
										Intent i = new Intent(Intent.ACTION_VIEW);//腾讯港股报价
										i.setData(Uri.parse(url));
										startActivity(i);
									}
								} else {
									new StartForDetail().foward(
											KLineActivity.this, kline.reqCode,
											ids, PriceDetail.class, true);
								}
							} else if (stringResourceID == GlobalUtil
									.getResourcesID(res, "bottom_refresh",
											"string")) {
								// 刷新
								if (dataService.model == null
										&& klineHandler == null) {
									// 转周期尚未完成
									progressDialog.show();
									setBackgroundDim(0.001f);
									// Each request resets kline.state to 0 first; convert's reply
									// treats state 1 as an answered model.
									kline.reqType = periodType;
									kline.reqParam = 1;
									kline.state = 0;
									dataService.searchKLine(kline);
									new Thread(new Runnable() {
										@Override
										public void run() {
											try {
												Tools.waittingForResponse(kline);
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
							} else if (stringResourceID == GlobalUtil
									.getResourcesID(res, "bottom_back",
											"string")) {
								// 返回
								backToPrevActivity(false);
							} else if (stringResourceID == GlobalUtil
									.getResourcesID(res, "bottom_more",
											"string")) {
								// 更多
								if (!menuDialog.isShowing()) {
									menuDialog.show();
								}
							}

						}
					});

			// Buy and sell appear only when GlobalUtil.isTrade is set, and the menu_qq_price entry
			// only with the delayed service, so the menu's length varies.
			ArrayList<ToolBarMember> toolBarMember = new ArrayList<ToolBarMember>();
			if (GlobalUtil.isTrade) {
				toolBarMember.add(new ToolBarMember(GlobalUtil.getResourcesID(
						res, "menu_buy", "string"), GlobalUtil
						.getResourcesID(res, "menu_mairu", "drawable"), -1));
				toolBarMember.add(new ToolBarMember(GlobalUtil.getResourcesID(
						res, "menu_sell", "string"), GlobalUtil
						.getResourcesID(res, "menu_maichu", "drawable"), -1));
			}
			toolBarMember.add(new ToolBarMember(GlobalUtil.getResourcesID(res,
					"menu_add", "string"), GlobalUtil.getResourcesID(res,
					"menu_tianjia", "drawable"), -1));
			toolBarMember.add(new ToolBarMember(GlobalUtil.getResourcesID(res,
					"menu_detail", "string"), GlobalUtil.getResourcesID(res,
					"menu_mingxi", "drawable"), -1));
			toolBarMember.add(new ToolBarMember(GlobalUtil.getResourcesID(res,
					"stock_news", "string"), GlobalUtil.getResourcesID(res,
					"menu_geguziliao", "drawable"), -1));
			toolBarMember.add(new ToolBarMember(GlobalUtil.getResourcesID(res,
					"system_label", "string"), GlobalUtil.getResourcesID(res,
					"menu_shezhi", "drawable"), -1));
			toolBarMember.add(new ToolBarMember(GlobalUtil.getResourcesID(res,
					"menu_stock", "string"), GlobalUtil.getResourcesID(res,
					"menu_geguziliao", "drawable"), -1));

			if (GlobalUtil.isDelayedService) {
				toolBarMember.add(new ToolBarMember(GlobalUtil.getResourcesID(
						res, "menu_qq_price", "string"), GlobalUtil
						.getResourcesID(res, "menu_qq_price", "drawable"), -1));
			}

			CustomizeMenu customizeMenu = new CustomizeMenu(
					KLineActivity.this,
					toolBarMember,
					new ToolBarMember.OnTabClickListener() {

						@Override
						public void onTabClick(int stringResourceID) {
							if (stringResourceID == GlobalUtil.getResourcesID(
									res, "menu_buy", "string")) {
								// 切换到买入界面
								if ("CTS".equals(GlobalUtil.currBrokerKey) && GlobalUtil.actionIsBooleanOutTime) {
									GlobalUtil.showScreenOutTimeDialog();
								} else {
									try {
										// The trade screen class is loaded by name from
										// GlobalUtil; if it cannot be found the trace is printed
										// and nothing opens.
										new Verification().varify(
												KLineActivity.this,
												Class.forName(GlobalUtil.tradeBuyClassName),
												kline.reqCode, "B");
									} catch (ClassNotFoundException e) {
										e.printStackTrace();
									}
								}

							} else if (stringResourceID == GlobalUtil
									.getResourcesID(res, "menu_sell", "string")) {
								// 切换到卖出界面
								if ("CTS".equals(GlobalUtil.currBrokerKey) && GlobalUtil.actionIsBooleanOutTime) {
									GlobalUtil.showScreenOutTimeDialog();
								} else {
									try {
										new Verification().varify(
												KLineActivity.this,
												Class.forName(GlobalUtil.tradeSaleClassName),
												kline.reqCode, "S");
									} catch (ClassNotFoundException e) {
										e.printStackTrace();
									}
								}
							} else if (stringResourceID == GlobalUtil
									.getResourcesID(res, "menu_add", "string")) {
								// 加自选
								String code = kline.reqCode;
								Tools.addChoice(KLineActivity.this, code);
							} else if (stringResourceID == GlobalUtil
									.getResourcesID(res, "menu_detail",
											"string")) {
								// 打开明细
								new EnterDetailList().search(KLineActivity.this,
										kline.reqCode, title, accuracy, ids,
										true);
							} else if (stringResourceID == GlobalUtil
									.getResourcesID(res, "stock_news", "string")) {
								// 个股新闻
								Intent intent = new Intent();
								intent.setClass(KLineActivity.this,
										NewsMinesActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString("title", title);
								bundle.putString("code", kline.reqCode);
								intent.putExtras(bundle);
								intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
								startActivity(intent);
							} else if (stringResourceID == GlobalUtil
									.getResourcesID(res, "system_label",
											"string")) {
								// 系统选项
								AlertDialog alertDialog = new AlertDialog.Builder(
										KLineActivity.this)
										.setItems(
												GlobalUtil.getResourcesID(res,
														"systemlist", "array"),
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int item) {
														Intent intent;
														// Cases 0 to 6 follow the order of the systemlist
														// array, so reordering that array changes which
														// screen each row opens.
														switch (item) {
														case 0:// 软件设置
															intent = new Intent();
															intent.setClass(
																	KLineActivity.this,
																	ParameterActivity.class);
															intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
															startActivity(intent);
															break;
														case 1:// 流量统计
															new FlowDialog(
																	KLineActivity.this)
																	.show();
															break;
														case 2:// 版本检测
															new VersionDialog(
																	KLineActivity.this)
																	.show();
															break;
														case 3:// 使用指南
															new HelpDialog(
																	KLineActivity.this)
																	.show();
															break;
														case 4:// 客服电话
															intent = new Intent();
															intent.setClass(
																	KLineActivity.this,
																	ServiceActivity.class);
															intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
															startActivity(intent);
															break;
														case 5:// 免责说明
															intent = new Intent();
															intent.setClass(
																	KLineActivity.this,
																	DutyActivity.class);
															intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
															startActivity(intent);
															break;
														case 6://交易电话
															intent = new Intent();
															intent.setClass(KLineActivity.this, TradeTelActivity.class);
															intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
															startActivity(intent);
															break;
														default:
															break;
														}
													}
												}).show();
								// Applies the same near-zero dim that setBackgroundDim uses for
								// the progress dialog.
								WindowManager.LayoutParams lp = alertDialog.getWindow()
										.getAttributes();
								lp.dimAmount = 0.001f;
								alertDialog.getWindow().setAttributes(lp);
								alertDialog.getWindow().addFlags(
										WindowManager.LayoutParams.FLAG_DIM_BEHIND);
							} else if (stringResourceID == GlobalUtil
									.getResourcesID(res, "menu_stock", "string")) {
								Intent intent = new Intent();
								intent.setClass(KLineActivity.this,
										StockSectionActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString("code", kline.reqCode);
								bundle.putString("name", stockName);
								bundle.putInt("accuracy", accuracy);
								intent.putExtras(bundle);
								intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
								startActivity(intent);
							} else if (stringResourceID == GlobalUtil
									.getResourcesID(res, "menu_qq_price",
											"string")) {
								Intent intent = new Intent();
								intent.setClass(KLineActivity.this,
										QQPriceWebView.class);
								Bundle bundle = new Bundle();

								// The target screen gets new model objects carrying only the code,
								// plus the code list.
								StockPrice stockPrice = new StockPrice();
								stockPrice.reqCode = kline.reqCode;
								bundle.putSerializable("stockprice", stockPrice);

								TimerGraphics timerGraphics = new TimerGraphics();
								timerGraphics.reqCode = kline.reqCode;
								bundle.putSerializable("timergraphics",
										timerGraphics);

								bundle.putStringArray("ids", ids);
								intent.putExtras(bundle);
								intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
								startActivity(intent);
							}
						}
					});
			// menuDialog stays null if the bottom row already had children, which is why
			// onMenuOpened checks it.
			menuDialog = customizeMenu.createMenuDailog();
		}

	}

	/**
	 * A single placeholder item makes the system offer a menu, so the menu key reaches
	 * onMenuOpened.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add("menu");
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Shows the custom menu instead; returning false stops the system menu from opening.
	 */
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		if (menuDialog != null) {
			menuDialog.show();
		}
		return false;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {

		// The polling thread sees this only after its current sleep, so one more cycle can start
		// before it exits.
		isLoop = false;
		if (timer != null) {
			timer.cancel();
		}
		// In push mode, detaches from DataService and closes this code's channel; refresh reopens
		// it on the next resume.
		if (GlobalUtil.pushFlag == 1) {
			dataService.currActivity = null;
			dataService.requestItemChannel(kline.reqCode, 0, 1);
		}
		super.onPause();
	}

	/**
	 * Sentinels -1 and Double.MAX_VALUE let the first real value replace them in every max/min
	 * comparison.
	 */
	private void resetArgs() {
		for (int i = 0; i < maxPrice.length; i++) {
			maxPrice[i] = -1;
			minPrice[i] = Double.MAX_VALUE;
			maxShare[i] = -1;
			minShare[i] = Double.MAX_VALUE;
		}
	}

	/**
	 * Copies the first dataLength bars into the price and volume arrays, records slot-0 extremes,
	 * then builds the six moving averages, which widen those extremes further.
	 */
	private void initialData() {
		this.dataLength = (kline.subList.size() > 200) ? 200
				: kline.subList.size();

		openList = new double[dataLength];
		closeList = new double[dataLength];
		highList = new double[dataLength];
		lowList = new double[dataLength];
		shareList = new double[dataLength];

		int len = dataLength / ITEMS_PER_PAGE;
		if (dataLength % ITEMS_PER_PAGE > 0) {
			len += 1;
		}
		len = 1;// 不使用分屏滚动
		// With one slot, idx stays 0 and every extreme covers all loaded bars.
		maxPrice = new double[len];
		minPrice = new double[len];
		maxShare = new double[len];
		minShare = new double[len];
		// 初始化arg
		resetArgs();

		int idx = 0, i = ITEMS_PER_PAGE;
		for (int index = 0; index < dataLength; index++) {
			KLineChildren child = kline.subList.get(index);

			// For 'A' or 'B' codes when other markets are hidden, each bar becomes a blank
			// KLineChildren: always with server type 0, and with type 1 unless the code is in the
			// HGT or SGT lists.
			if (!GlobalUtil.ISSHOWOTHERMARKET
					&& ('A' == (kline.reqCode.charAt(0)) || 'B' == (kline.reqCode
							.charAt(0)))) {
				if (GlobalUtil.marketServerType == 1) {
					if (!(GlobalUtil.mSharePreferenceUtil.getHGT()
							.contains(kline.reqCode))
							&& !(GlobalUtil.mSharePreferenceUtil.getSGT()
									.contains(kline.reqCode))) {
						child = new KLineChildren();
					}
				} else if (GlobalUtil.marketServerType == 0) {
					child = new KLineChildren();
				}
			}
			openList[index] = child.openPrice;
			closeList[index] = child.closePrice;
			highList[index] = child.highPrice;
			lowList[index] = child.lowPrice;
			shareList[index] = child.share;
			// **********初始化最大最小值************
			maxPrice[idx] = (maxPrice[idx] < highList[index]) ? highList[index]
					: maxPrice[idx];
			maxPrice[idx] = (maxPrice[idx] < openList[index]) ? openList[index]
					: maxPrice[idx];
			maxPrice[idx] = (maxPrice[idx] < closeList[index]) ? closeList[index]
					: maxPrice[idx];
			minPrice[idx] = (minPrice[idx] > lowList[index]) ? lowList[index]
					: minPrice[idx];
			minPrice[idx] = (minPrice[idx] > openList[index]) ? openList[index]
					: minPrice[idx];
			minPrice[idx] = (minPrice[idx] > closeList[index]) ? closeList[index]
					: minPrice[idx];
			maxShare[idx] = (maxShare[idx] < shareList[index]) ? shareList[index]
					: maxShare[idx];
			minShare[idx] = (minShare[idx] > shareList[index]) ? shareList[index]
					: minShare[idx];
		}
		// Arguments are period minus one, so initAverages(4) is the 5-bar average.
		average5 = this.initAverages(5 - 1);
		average10 = this.initAverages(10 - 1);
		average20 = this.initAverages(20 - 1);
		share5 = this.initAverageShare(5 - 1);
		share10 = this.initAverageShare(10 - 1);
		share20 = this.initAverageShare(20 - 1);
	}

	/**
	 * Simple moving average of closeList over avgIndex + 1 bars; entry k covers bars
	 * k..k+avgIndex. For example avgIndex 4 and 10 bars give 6 entries, entry 0 the mean of closes
	 * 0 to 4. Returns null when dataLength is avgIndex or less.
	 */
	private double[] initAverages(int avgIndex) {
		double avg, total;
		int idx = 0, i = ITEMS_PER_PAGE;
		double[] avgArray = null;
		if (dataLength > avgIndex) {
			avgArray = new double[(dataLength - avgIndex)];
			for (int index = avgIndex; index < dataLength; index++) {
				total = 0.0;
				for (int j = 0; j <= avgIndex; j++) {
					total = total + closeList[index - j];
				}
				avg = total / (avgIndex + 1);
				avgArray[index - avgIndex] = avg;
				// 计算均线最大和最小
				maxPrice[idx] = (maxPrice[idx] < avg) ? avg : maxPrice[idx];
				minPrice[idx] = (minPrice[idx] > avg) ? avg : minPrice[idx];
			}
		}
		return avgArray;
	}

	/**
	 * Same scheme as initAverages over shareList, widening the slot-0 volume extremes.
	 */
	private double[] initAverageShare(int avgIndex) {
		double avg, total;
		int idx = 0, i = ITEMS_PER_PAGE;
		double[] avgArray = null;
		if (dataLength > avgIndex) {
			avgArray = new double[(dataLength - avgIndex)];
			for (int index = avgIndex; index < dataLength; index++) {
				total = 0.0;
				for (int j = 0; j <= avgIndex; j++) {
					total += shareList[index - j];
				}
				avg = total / (avgIndex + 1);
				avgArray[index - avgIndex] = avg;
				// 计算均量最大和最小
				maxShare[idx] = (maxShare[idx] < avg) ? avg : maxShare[idx];
				minShare[idx] = (minShare[idx] > avg) ? avg : minShare[idx];
			}
		}
		return avgArray;
	}

	/**
	 * Non-cancelable dialog that still closes on the back key; onKey returns false so the key
	 * event carries on.
	 */
	private void initProgressDialog() {
		// 正在刷新数据
		progressDialog = new ProgressDialog(KLineActivity.this);
		progressDialog.setMessage(res.getString(GlobalUtil.getResourcesID(res,
				"progress_msg", "string")));
		progressDialog.setIndeterminate(true);
		progressDialog.setMax(100);
		progressDialog.incrementProgressBy(30);
		progressDialog.incrementSecondaryProgressBy(70);
		progressDialog.setCancelable(false);
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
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
	 * A dim amount of 0.001 keeps the dialog modal while leaving the chart almost undarkened.
	 */
	private void setBackgroundDim(float dimAmount) {
		WindowManager.LayoutParams lp = progressDialog.getWindow().getAttributes();
		lp.dimAmount = dimAmount;
		progressDialog.getWindow().setAttributes(lp);
		progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}

	/**
	 * Period switch. klineHandler is set before the request, so refresh, prev, next and polling
	 * all wait until the reply or a timeout clears it. The reply resets the crosshair and screenIndex
	 * before rebuilding the arrays.
	 */
	private void convert() {
		progressDialog.show();
		setBackgroundDim(0.001f);
		// Created on the main thread from a tab click, so handleMessage runs there and can touch
		// views.
		klineHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				klineHandler = null;
				// Only a model answered with state 1 is applied; otherwise the handler just
				// dismisses the dialog and the chart keeps its old data.
				if (dataService.model != null
						&& dataService.model.state == 1) {
					GlobalUtil.modelLock = true;
					if (dataService.model instanceof KLine) {
						// The reply object replaces kline, and its reqType decides the title and
						// the next requests.
						kline = (KLine) dataService.model;
						dataService.model = null;
						GlobalUtil.modelLock = false;
						klineHandler = null;
						periodType = kline.reqType;
						String periodTitle = "";
						if (periodType == 3) {
							periodTitle = res.getString(GlobalUtil
									.getResourcesID(res, "bottom_day", "string"));
						} else if (periodType == 4) {
							periodTitle = res.getString(GlobalUtil
									.getResourcesID(res, "bottom_week", "string"));
						}

						LinearLayout topLinearLayout = (LinearLayout) KLineActivity.this
								.findViewById(GlobalUtil.getResourcesID(res,
										"topLinearLayout", "id"));
						ToolBar topToolBar = (ToolBar) topLinearLayout
								.getChildAt(0);
						topToolBar.setTitleText(title
								+ "-"
								+ periodTitle
								+ res.getString(GlobalUtil.getResourcesID(res,
										"kline_title", "string")));
						topToolBar.postInvalidate();

						isDrawLine = false;
						linePosition = 0;
						screenIndex = 0;
						// Same range clamping as onResume, applied to the new bar count so
						// scrolling starts at the newest bars.
						dataLength = (kline.subList.size() > 200) ? 200
								: kline.subList.size();
						lastSpanLength = (int) ((frameWidth - 5 - lastSpan) / lineSpan);
						maxStartIndex = dataLength - lastSpanLength;
						maxStartIndex = maxStartIndex >= dataLength ? dataLength - 1
								: maxStartIndex;
						maxStartIndex = maxStartIndex > 0 ? maxStartIndex : 0;
						startIndex = maxStartIndex;
						resetArgs();
						initialData();
						klineView.postInvalidate();
					}
					GlobalUtil.modelLock = false;
				}
				progressDialog.dismiss();
			}
		};
		kline.reqType = periodType;
		kline.reqParam = 1;
		kline.state = 0;
		dataService.searchKLine(kline);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Tools.waittingForResponse(kline);
					// On timeout the worker clears klineHandler itself, so later requests are not
					// blocked.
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
	 * Runs SearchKLine with the trimmed text from dialogEditText and the current period when OK is
	 * pressed.
	 */
	private AlertDialog dialogCreate() {
		return new AlertDialog.Builder(KLineActivity.this)
				.setTitle(
						GlobalUtil.getResourcesID(res, "inquiry_label",
								"string"))
				.setPositiveButton(
						GlobalUtil.getResourcesID(res, "dialog_ok", "string"),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								String key = dialogEditText.getText().toString()
										.trim();
								new SearchKLine().search(KLineActivity.this,
										periodType, key);
							}
						})
				.setNegativeButton(
						GlobalUtil
								.getResourcesID(res, "dialog_cancel", "string"),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).create();
	}

	public KLine getKLine() {
		return kline;
	}

	/**
	 * Runs on the main thread, for the status request in onResume and for pushStockPrice; it does
	 * nothing until a StockPriceChildren child is present.
	 */
	private Handler marketStatusHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (stockPrice != null
					&& stockPrice.child instanceof StockPriceChildren) {
				StockPriceChildren child = (StockPriceChildren) stockPrice.child;
				double usTime = child.buyVolume5;
				// Values above 1,000,000 are divided by 100 before NumberUtil.getUSMarketStats
				// picks the string resource, for example 15300000 becomes 153000.
				if (usTime > 1000000) {
					usTime = usTime / 100;
				}
				int marketStatsResourcesID = NumberUtil.getUSMarketStats(res,
						usTime);
				marketStatusTextView.setText("USD\n"
						+ res.getString(marketStatsResourcesID));
			}
		}
	};

	/**
	 * Timer callbacks run on the timer's own thread, so they post here to update the TextView on
	 * the main thread.
	 */
	private Handler taskHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (klineView != null) {
				marketUSTimeTextView.setText(KLineActivity.this.getUSTime());
			}
		}
	};

	/**
	 * Replaces the chart data with a pushed KLine and redraws; unlike convert it does not
	 * recompute maxStartIndex or startIndex.
	 */
	public void pushKLine(KLine kline) {
		if (kline != null) {
			this.kline = kline;
			initialData();
			klineView.postInvalidate();
		}
	}

	// ********************************************************************************************
	private String[] getDealMessagePosition() {
		// Marks each bar "B", "S" or "" from the trailing stop computed over every bar in subList,
		// not only the first 200. prices holds highs, then lows, then closes; calcSARVPrice uses
		// only its first len entries, the highs, to find the first priced bar.
		Vector<KLineChildren> lists = kline.subList;
		double[] prices = new double[lists.size() * 3];
		int len = lists.size();
		double[] priceHigh = new double[len], priceLow = new double[len], priceClose = new double[len];
		KLineChildren kLineChildren;
		for (int i = 0; i < len; i++) {
			kLineChildren = lists.get(i);
			prices[i] = kLineChildren.highPrice;
			prices[i + len] = kLineChildren.lowPrice;
			prices[i + len * 2] = kLineChildren.closePrice;
			priceHigh[i] = kLineChildren.highPrice;
			priceLow[i] = kLineChildren.lowPrice;
			priceClose[i] = kLineChildren.closePrice;
		}
		double[] sarvs = new double[len];
		int[] longShorts = new int[len];
		calcSARVPrice(prices, priceHigh, priceLow, priceClose, (short) len,
				sarvs, longShorts, param);

		len = longShorts.length;
		String statePlace[] = new String[len];
		int localVal = 0;
		// A mark appears only where the position code changes from one non-zero value to the
		// other: "S" for long to short, "B" for short to long. Codes [0,0,2,2,1,1,2] give "", "",
		// "", "", "B", "", "S".
		for (int i = 0; i < len; i++) {
			statePlace[i] = "";
			int longShort = longShorts[(i)];
			if (longShort != 0) {
				if ((localVal != 0) && (localVal != longShort)) {
					statePlace[i] = (localVal == kSTCSARVLONG) ? "S" : "B";
				}
				localVal = longShort;
			}
		}
		return statePlace;
	}

	/**
	 * Average-true-range trailing stop that flips between long and short. It seeds the range over
	 * numDay bars, then each bar sets the stop at the extreme close minus (long) or plus (short)
	 * ark, flips when the close crosses it, and smooths the true range into atr. Entries before
	 * the first computed bar keep their default 0.
	 */
	private void calcSARVPrice(double[] price, double[] priceHigh,
			double[] priceLow, double[] priceClose, short numPrices,
			double[] sarv, int[] longShort, double[] sarvParam) {
		short sPriceIx, startIx, endIx, i;
		double tr, dmab, atr, ark, etp, ttr;
		char currposn;
		short numDay;
		double konst;
		numDay = (short) sarvParam[0];
		konst = sarvParam[1];

		// Fewer than 50 prices or non-positive parameters leave sarv and longShort untouched, so
		// getDealMessagePosition returns no marks.
		if ((numPrices < 50) || (numDay < 1) || (konst <= 0)) {
			return;
		}

		// Skips leading bars whose first-array price is 0 or less.
		for (sPriceIx = 0; sPriceIx < numPrices; sPriceIx++) {
			if (price[sPriceIx] > 0) {
				break;
			}
		}

		if ((sPriceIx >= numPrices) || (numPrices - sPriceIx < numDay)) {
			return;
		}

		// The seed window reads index i-1, so it starts one bar after the first priced bar and
		// spans numDay bars.
		startIx = (short) (sPriceIx + 1);
		endIx = (short) (sPriceIx + numDay);

		// The first position is short, and etp is the extreme close the stop trails.
		currposn = 2;
		etp = priceClose[(sPriceIx)];

		tr = 0.0D;
		ttr = 0.0D;

		// True range is the largest of high-low, |high-previous close| and |low-previous close|;
		// for high 12, low 10 and previous close 9 it is 3.
		for (i = startIx; i <= endIx; i++) {
			tr = priceHigh[(i)] - priceLow[(i)];

			if (tr < (dmab = Math
					.abs(priceHigh[(i)] - priceClose[(i - 1)]))) {
				tr = dmab;
			}

			if (tr < (dmab = Math.abs(priceLow[(i)] - priceClose[(i - 1)]))) {
				tr = dmab;
			}
			ttr += tr;

			if (priceClose[(i)] < etp) {
				etp = priceClose[(i)];
			}
		}
		// The seed average is a plain mean over numDay bars; ark is the stop distance, atr times
		// konst.
		atr = ttr / numDay;
		ark = atr * konst;

		startIx = (short) (sPriceIx + numDay + 1);
		// The stop is computed from bar numDay+1 after the first priced bar, one past the seed
		// window.
		for (i = startIx; i < numPrices; i++) {
			if (currposn == kSTCSARVLONG) {
				sarv[(i)] = (etp - ark);
				longShort[(i)] = currposn;

				// A close below the long stop flips to short and restarts etp at that close;
				// otherwise a low below the stop pulls the stop down to the low, and etp follows
				// the highest close.
				if (priceClose[(i)] < sarv[(i)]) {
					currposn = 2;
					longShort[(i)] = currposn;

					etp = priceClose[(i)];
				} else {
					if (priceLow[(i)] < sarv[(i)]) {
						sarv[(i)] = priceLow[(i)];
						longShort[(i)] = currposn;
					}
					if (priceClose[(i)] > etp) {
						etp = priceClose[(i)];
					}
				}
			} else {
				sarv[(i)] = (etp + ark);
				longShort[(i)] = currposn;

				// Short mirror: a close above the stop flips to long, otherwise a high above the
				// stop lifts the stop, and etp follows the lowest close.
				if (priceClose[(i)] > sarv[(i)]) {
					currposn = 1;
					longShort[(i)] = currposn;

					etp = priceClose[(i)];
				} else {
					if (priceHigh[(i)] > sarv[(i)]) {
						sarv[(i)] = priceHigh[(i)];
						longShort[(i)] = currposn;
					}
					if (priceClose[(i)] < etp) {
						etp = priceClose[(i)];
					}
				}
			}
			tr = priceHigh[(i)] - priceLow[(i)];

			if (tr < (dmab = Math
					.abs(priceHigh[(i)] - priceClose[(i - 1)]))) {
				tr = dmab;
			}
			if (tr < (dmab = Math.abs(priceLow[(i)] - priceClose[(i - 1)]))) {
				tr = dmab;
			}
			// Smoothed average true range: with numDay 7, atr 2 and a new true range 9 it becomes
			// (6 * 2 + 9) / 7 = 3, so ark becomes 9.
			atr = ((numDay - 1) * atr + tr) / numDay;
			ark = atr * konst;
		}
	}

	/**
	 * Builds a fresh paint at the given size and returns a rectangle at the origin whose width is
	 * the text width and whose height is ceil(descent - ascent).
	 */
	private Rect getTextRect(String text, float textSize) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(textSize);
		paint.measureText(text, 0, text.length());

		Paint.FontMetrics fm = paint.getFontMetrics();
		double localHeight = Math.ceil((fm.descent - fm.ascent)); // 返回行的高度
		double localWidth = paint.measureText(text, 0, text.length());
		Rect rect = new Rect();
		rect.set(0, 0, (int) localWidth, (int) localHeight);
		return rect;
	}

	/**
	 * Formats the current time minus GlobalUtil.usTimeSpacing milliseconds in GMT with the pattern
	 * shown plus "EST"; format accepts the double as epoch milliseconds. Codes not starting with
	 * 'N' get an empty string.
	 */
	public String getUSTime() {

		SimpleDateFormat sdf = new SimpleDateFormat("", Locale.SIMPLIFIED_CHINESE);
		TimeZone timezone = TimeZone.getTimeZone("GMT");
		sdf.setTimeZone(timezone);
		sdf.applyPattern("yyyy-MM-dd HH:mm ");
		double ustime =(double) System.currentTimeMillis() - GlobalUtil.usTimeSpacing;
		String localTime = sdf.format(ustime) + "EST";

		if ('N' != kline.reqCode.charAt(0)) {
			localTime = "";
		}

		return localTime;
	}

	public StockPrice getStockPrice() {
		return stockPrice;
	}

	/**
	 * Null pushes are ignored; otherwise the status label is refreshed through
	 * marketStatusHandler.
	 */
	public void pushStockPrice(StockPrice stockPrice) {
		if (stockPrice != null) {
			this.stockPrice = stockPrice;
			marketStatusHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * The chart view; as a Runnable its run method is the polling loop, started by refresh when
	 * push is off.
	 */
	class KLineView extends View implements Runnable {
		private Context context = null;
		/**
		 * Index 0 colors the 5-bar lines, 1 the 10-bar lines and 2 the 20-bar lines, in the price
		 * panel, the volume panel and the top labels.
		 */
		private final int[] avgColors = { Color.YELLOW, 0xFFFF01FF,
				Color.GREEN, };
		private Canvas mCanvas = null;

		public KLineView(Context context) {
			super(context);
			this.context = context;
			isLoop = true;
			this.setFocusable(true);

			// Hidden-market codes lose focus so the DPAD tracking line in onKeyDown cannot be used
			// on them.
			if (!GlobalUtil.ISSHOWOTHERMARKET
					&& ('A' == (kline.reqCode.charAt(0)) || 'B' == (kline.reqCode
							.charAt(0)))) {
				if (GlobalUtil.marketServerType == 1) {
					if (!(GlobalUtil.mSharePreferenceUtil.getHGT()
							.contains(kline.reqCode))
							&& !(GlobalUtil.mSharePreferenceUtil.getSGT()
									.contains(kline.reqCode))) {
						this.setFocusable(false);
					}
				} else if (GlobalUtil.marketServerType == 0) {
					this.setFocusable(false);
				}
			}

			setLongClickable(true);
			mCanvas = new Canvas();
			refresh();
		}

		/**
		 * Each frame allocates a bitmap of width by layout height, paints into it, copies it to
		 * the screen and recycles it; a zero layout height makes createBitmap throw, which is
		 * caught and only logged.
		 */
		@Override
		protected void onDraw(Canvas canvas) {
			try {
				height = layout.getHeight();
				Bitmap mBitmap = Bitmap.createBitmap(width, height,
						Bitmap.Config.ARGB_8888);
				mCanvas.setBitmap(mBitmap);

				setTouchAction();
				// With fontHeight 20 and height 600: y 10, lineHeight 40, frameY 50, frameHeight
				// 520, bottomY 570.
				int x = 1, y = fontHeight >> 1;
				int lineHeight = fontHeight << 1;
				frameY = y + lineHeight;// 内容区域位置
				drawFrame(mCanvas, x, y, width, height, lineHeight, frameX);
				frameHeight = height - (fontHeight << 2);// 内容区域高度
				bottomY = frameY + frameHeight;
				// Must run before paintTopLine and paintLine, which read the positionList it
				// rebuilds.
				paintData(mCanvas, frameX, frameY, frameWidth, frameHeight);

				int topLineX = x + 3;
				int topLineY = y + 2;
				paintTopLine(mCanvas, topLineX, topLineY);

				if (isDrawLine) {
					paintLine(mCanvas, positionList[linePosition], frameY,
							frameWidth, frameHeight);
					// For hidden-market codes the panel shows only with server type 1 when the
					// code is in the HGT or SGT list, or with a server type other than 0 and 1.
					if (!GlobalUtil.ISSHOWOTHERMARKET
							&& ('A' == (kline.reqCode.charAt(0)) || 'B' == (kline.reqCode
									.charAt(0)))) {
						if (GlobalUtil.marketServerType == 1) {
							if (GlobalUtil.mSharePreferenceUtil.getHGT()
									.contains(kline.reqCode)
									|| GlobalUtil.mSharePreferenceUtil.getSGT()
											.contains(kline.reqCode)) {
								paintNote(mCanvas);// 绘制浮游窗
							}
						} else if (GlobalUtil.marketServerType != 0) {
							paintNote(mCanvas);// 绘制浮游窗
						}
					} else {
						paintNote(mCanvas);// 绘制浮游窗
					}
				}
				canvas.drawBitmap(mBitmap, 0, 0, p);
				if (!mBitmap.isRecycled()) {
					mBitmap.recycle();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Content height is split into sixths; the full-width line at two thirds separates price
		 * from volume, and the grid loop skips i = 4 because 4/6 is that same line. With content
		 * 520 the divider sits at 346 below the header line.
		 */
		private void drawFrame(Canvas c, int x, int y, int width, int height,
				int lineHeight, int legendWidth) {
			// 红色框
			p.setColor(0xffa30000);// 底边框
			p.setStyle(Paint.Style.STROKE);
			c.drawRect(x, y, width - 1, height - y, p);
			// 框线
			p.setColor(0xff7f0000);
			c.drawLine(x, y + lineHeight, width - 1, y + lineHeight, p); // logo线
			c.drawLine(x, height - fontHeight - y, width - 1, height
					- fontHeight - y, p); // 底字位置框//总体框

			// 纵线框(留有y轴放数据)
			c.drawLine(x + legendWidth, y + lineHeight, x + legendWidth, height
					- fontHeight - y, p);
			// 一分三线
			c.drawLine(x, (height - (fontHeight << 2)) / 3 * 2 + y + lineHeight,
					width,
					(height - (fontHeight << 2)) / 3 * 2 + y + lineHeight, p);

			// 横线框
			float interval = (height - (fontHeight << 2)) / 6f;
			for (int i = 1; i < 6; i++) {
				if (i != 4) {
					p.setColor(0xff7f0000);
					float y1 = y + lineHeight + i * interval;
					c.drawLine(x + legendWidth, y1, width - 1, y1, p);
				}
			}
		}

		// *********************************************************************************************

		private void initMaxLabel(int start, int end) {
			// Rewrites the price and volume arrays for start..end from subList, finds the raw
			// extremes, then rounds the price scale to five tidy labels and the volume maximum to
			// a round number.
			highPrice = -1;
			lowPrice = Double.MAX_VALUE;
			maxShareLabel = -1;
			minShareLabel = Double.MAX_VALUE;
			KLineChildren child;
			for (int i = start; i < end && i < kline.subList.size(); i++) {
				child = kline.subList.get(i);
				if (!GlobalUtil.ISSHOWOTHERMARKET
						&& ('A' == (kline.reqCode.charAt(0)) || 'B' == (kline.reqCode
								.charAt(0)))) {
					if (GlobalUtil.marketServerType == 1) {
						if (!(GlobalUtil.mSharePreferenceUtil.getHGT()
								.contains(kline.reqCode))
								&& !(GlobalUtil.mSharePreferenceUtil.getSGT()
										.contains(kline.reqCode))) {
							child = new KLineChildren();
						}
					} else if (GlobalUtil.marketServerType == 0) {
						child = new KLineChildren();
					}
				}
				openList[i] = child.openPrice;
				closeList[i] = child.closePrice;
				highList[i] = child.highPrice;
				lowList[i] = child.lowPrice;
				shareList[i] = child.share;
				highPrice = (highPrice < highList[i]) ? highList[i] : highPrice;
				highPrice = (highPrice < openList[i]) ? openList[i] : highPrice;
				highPrice = (highPrice < closeList[i]) ? closeList[i]
						: highPrice;
				lowPrice = (lowPrice > lowList[i]) ? lowList[i] : lowPrice;
				lowPrice = (lowPrice > openList[i]) ? openList[i] : lowPrice;
				lowPrice = (lowPrice > closeList[i]) ? closeList[i] : lowPrice;
				maxShareLabel = (maxShareLabel < shareList[i]) ? shareList[i]
						: maxShareLabel;
				minShareLabel = (minShareLabel > shareList[i]) ? shareList[i]
						: minShareLabel;
				// These labels restart from the running bar extremes on each pass and are then
				// widened only by the current bar's averages.
				maxPriceLabel = highPrice;
				minPriceLabel = lowPrice;
				// 均线处理
				if (i >= 5 - 1) {
					maxPriceLabel = (maxPriceLabel < average5[i - (5 - 1)]) ? average5[(i)
							- (5 - 1)] : maxPriceLabel;
					minPriceLabel = (minPriceLabel > average5[i - (5 - 1)]) ? average5[(i)
							- (5 - 1)] : minPriceLabel;
					maxShareLabel = (maxShareLabel < share5[i - (5 - 1)]) ? share5[(i)
							- (5 - 1)] : maxShareLabel;
					minShareLabel = (minShareLabel > share5[i - (5 - 1)]) ? share5[(i)
							- (5 - 1)] : minShareLabel;
				}
				if (i >= 10 - 1) {
					maxPriceLabel = (maxPriceLabel < average10[i - (10 - 1)]) ? average10[(i)
							- (10 - 1)] : maxPriceLabel;
					minPriceLabel = (minPriceLabel > average10[i - (10 - 1)]) ? average10[(i)
							- (10 - 1)] : minPriceLabel;

					maxShareLabel = (maxShareLabel < share10[i - (10 - 1)]) ? share10[(i)
							- (10 - 1)] : maxShareLabel;
					minShareLabel = (minShareLabel > share10[i - (10 - 1)]) ? share10[(i)
							- (10 - 1)] : minShareLabel;
				}
				if (i >= 20 - 1) {
					maxPriceLabel = (maxPriceLabel < average20[i - (20 - 1)]) ? average20[(i)
							- (20 - 1)] : maxPriceLabel;
					minPriceLabel = (minPriceLabel > average20[i - (20 - 1)]) ? average20[(i)
							- (20 - 1)] : minPriceLabel;

					maxShareLabel = (maxShareLabel < share20[i - (20 - 1)]) ? share20[(i)
							- (20 - 1)] : maxShareLabel;
					minShareLabel = (minShareLabel > share20[i - (20 - 1)]) ? share20[(i)
							- (20 - 1)] : minShareLabel;
				}
			}
			// Example for a range above 4: max 18.9, min 10. The centre 14.45 ceils to 15, the
			// count ceil(2.5) = 3, giving 9 to 21; since 9 + 2.5 * 4 = 19 still exceeds 18.9, the
			// top drops to 19, a step of 2.5.
			double minTemp = maxPriceLabel, minLabelCount = 0, minLabel = 0, priceSection = 0;
			minLabel = (maxPriceLabel + minPriceLabel) / 2;
			priceSection = (maxPriceLabel - minPriceLabel) / 4;
			if (priceSection > 1) {
				minTemp = maxPriceLabel;
				minLabel = Math.ceil(minLabel);
				minLabelCount = Math.ceil((minLabel - minPriceLabel) / 2);
				maxPriceLabel = minLabel + minLabelCount * 2;
				minPriceLabel = minLabel - minLabelCount * 2;
				// If centring would push the bottom to 0 or below, the scale instead starts at the
				// floored low price and grows upward in four equal steps.
				if (minPriceLabel <= 0) {
					minPriceLabel = Math.floor(lowPrice);
					minLabelCount = Math
							.ceil((highPrice - minPriceLabel) / 4.0);
					maxPriceLabel = minPriceLabel + minLabelCount * 4;
				}
				if (minPriceLabel + (minLabelCount - 0.5) * 4 > minTemp) {
					maxPriceLabel = minPriceLabel + (minLabelCount - 0.5) * 4;
				}
			} else if (priceSection > 0.1) {
				minTemp = maxPriceLabel;
				minLabel = Math.ceil((minLabel * 10)) / 10;
				minLabelCount = (minLabel - minPriceLabel) / 2;
				minLabelCount = Math.ceil((minLabelCount * 10)) / 10;
				maxPriceLabel = minLabel + minLabelCount * 2;
				minPriceLabel = minLabel - minLabelCount * 2;
				if (minPriceLabel <= 0) {
					minPriceLabel = Math.floor((lowPrice * 10)) / 10;
					minLabelCount = Math
							.ceil(((highPrice - minPriceLabel) / 4 * 10)) / 10;
					maxPriceLabel = minPriceLabel + minLabelCount * 4;
				}
				if (minPriceLabel + (minLabelCount - 0.05) * 4 > minTemp) {
					maxPriceLabel = minPriceLabel + (minLabelCount - 0.05) * 4;
				}
			} else if (priceSection > 0.01) {
				minTemp = maxPriceLabel;
				minLabel = Math.ceil((minLabel * 100)) / 100;
				minLabelCount = ((minLabel - minPriceLabel) / 2);
				minLabelCount = Math.ceil((minLabelCount * 100)) / 100;
				maxPriceLabel = minLabel + minLabelCount * 2;
				minPriceLabel = minLabel - minLabelCount * 2;
				if (minPriceLabel <= 0) {
					minPriceLabel = Math.floor(lowPrice * 100) / 100;
					minLabelCount = Math
							.ceil(((highPrice - minPriceLabel) / 4 * 100)) / 100;
					maxPriceLabel = minPriceLabel + minLabelCount * 4;
				}
				if (minPriceLabel + (minLabelCount - 0.005) * 4 > minTemp) {
					maxPriceLabel = minPriceLabel + (minLabelCount - 0.005) * 4;
				}
			}
			// Rounds the volume maximum up to a multiple of 1e9, 1e6, 1e4 or 100 by size, for
			// example 2,345,678 becomes 3,000,000; 0 becomes 100 so the volume division never uses
			// zero.
			if (maxShareLabel >= 1000000000) {
				maxShareLabel = Math.ceil(maxShareLabel / 1000000000)
						* 1000000000;
			} else if (maxShareLabel >= 1000000) {
				maxShareLabel = Math.ceil(maxShareLabel / 1000000) * 1000000;
			} else if (maxShareLabel >= 10000) {
				maxShareLabel = Math.ceil(maxShareLabel / 10000) * 10000;
			} else {
				maxShareLabel = Math.ceil(maxShareLabel / 100) * 100;
			}
			if (maxShareLabel == 0) {
				maxShareLabel = 100;
			}
		}

		/**
		 * Draws the visible bars, averages, shadows, arrows and volume bars inside a clip, then
		 * the price, volume and date labels outside it. Prices map linearly into the top two
		 * thirds of the plot and volume into the bottom third.
		 */
		private void paintData(Canvas c, int x, int y, float width,
				float height) {

			dataLength = dataLength > kline.subList.size() ? kline.subList
					.size() : dataLength;
			int end = startIndex + ITEMS_PER_PAGE;
			end = end > dataLength ? dataLength : end;
			startIndex = (startIndex < 0) ? 0 : startIndex;
			startIndex = startIndex > maxStartIndex ? maxStartIndex
					: startIndex;
			// 无有效区间时沿用上次的截至位置
			endIndex = end > startIndex ? end : endIndex;

			initMaxLabel(startIndex, endIndex);
			positionList = new float[endIndex - startIndex];
			// Equal labels put the scale floor at 0, and a zero range becomes Double.MAX_VALUE so
			// every point maps to 0 instead of dividing by zero.
			minPriceLabel = (maxPriceLabel == minPriceLabel) ? 0 : minPriceLabel;
			double priceSection = maxPriceLabel - minPriceLabel;
			priceSection = (priceSection == 0) ? Double.MAX_VALUE
					: priceSection;
			double shareSection = maxShareLabel;
			float kLineHeight = height / 3f * 2f;
			float shareHeight = height / 3f;
			float halfSpan = lineSpan / 2;
			boolean isPaintHigh = false, isPaintLow = false;
			String dealMessagePosition;
			int openPoint, closePoint, highPoint, lowPoint, sharePoint, index, color;
			c.save();
			c.clipRect(frameX, frameY, frameX + width, frameY + height);
			// The stop calculation runs over all bars on every frame.
			String[] dealMessagePositions = getDealMessagePosition();

			Rect rect = new Rect();
			// Arrow size comes from the bounds of the first character of the sale_label string.
			p.getTextBounds(res.getString(GlobalUtil.getResourcesID(res,
					"sale_label", "string")), 0, 1, rect);

			int fontWidth = rect.width();
			int fontHeight = rect.height();

			for (int i = startIndex; i < endIndex; i++) {
				// 点位归一化
				openPoint = (int) ((openList[i] - minPriceLabel) * kLineHeight / priceSection);
				closePoint = (int) ((closeList[i] - minPriceLabel)
						* kLineHeight / priceSection);
				highPoint = (int) ((highList[i] - minPriceLabel) * kLineHeight / priceSection);
				lowPoint = (int) ((lowList[i] - minPriceLabel) * kLineHeight / priceSection);
				sharePoint = (int) (shareList[i] * shareHeight / shareSection);

				index = i - startIndex;
				if (openList[i] == 91) {
					double d = closeList[i];
				}
				/** **************绘制均线*********************** */
				if (i < endIndex - 1) {
					int averPiont1, averPiont2;
					// *****绘制均价5
					if (i >= 5 - 1 && average5 != null && share5 != null) {
						// 均价
						averPiont1 = (int) ((average5[i - (5 - 1)] - minPriceLabel)
								* kLineHeight / priceSection);
						averPiont2 = (int) ((average5[i - (5 - 2)] - minPriceLabel)
								* kLineHeight / priceSection);
						if ((averPiont1 >= 0) && (averPiont1 >= 0)) {
							p.setColor(avgColors[0]);
							c.drawLine(x + index * lineSpan + halfSpan, y
									+ kLineHeight - averPiont1, x
									+ (index + 1) * lineSpan + halfSpan, y
									+ kLineHeight - averPiont2, p);
						}
						// 均量
						averPiont1 = (int) (share5[i - (5 - 1)] * shareHeight / shareSection);
						averPiont2 = (int) (share5[i - (5 - 2)] * shareHeight / shareSection);
						if ((averPiont1 >= 0) && (averPiont1 >= 0)) {
							p.setColor(avgColors[0]);
							c.drawLine(x + index * lineSpan + halfSpan, y
									+ height - averPiont1, x + (index + 1)
									* lineSpan + halfSpan, y + height
									- averPiont2, p);
						}
					}
					// ****** 绘制均价10
					if (i >= 10 - 1 && average10 != null && share10 != null) {
						// 均价
						averPiont1 = (int) ((average10[i - (10 - 1)] - minPriceLabel)
								* kLineHeight / priceSection);
						averPiont2 = (int) ((average10[i - (10 - 2)] - minPriceLabel)
								* kLineHeight / priceSection);
						if (averPiont1 >= 0 && averPiont1 >= 0) {
							p.setColor(avgColors[1]);
							c.drawLine(x + index * lineSpan + halfSpan, y
									+ kLineHeight - averPiont1, x
									+ (index + 1) * lineSpan + halfSpan, y
									+ kLineHeight - averPiont2, p);
						}
						// 均量
						averPiont1 = (int) (share10[i - (10 - 1)]
								* shareHeight / shareSection);
						averPiont2 = (int) (share10[i - (10 - 2)]
								* shareHeight / shareSection);
						if ((averPiont1 >= 0) && (averPiont1 >= 0)) {
							p.setColor(avgColors[1]);
							c.drawLine(x + index * lineSpan + halfSpan, y
									+ height - averPiont1, x + (index + 1)
									* lineSpan + halfSpan, y + height
									- averPiont2, p);
						}
					}
					// *****绘制均价20
					if (i >= 20 - 1 && average20 != null && share20 != null) {
						// 均价
						averPiont1 = (int) ((average20[i - (20 - 1)] - minPriceLabel)
								* kLineHeight / priceSection);
						averPiont2 = (int) ((average20[i - (20 - 2)] - minPriceLabel)
								* kLineHeight / priceSection);
						if (averPiont1 >= 0 && averPiont1 >= 0) {
							p.setColor(avgColors[2]);
							c.drawLine(x + index * lineSpan + halfSpan, y
									+ kLineHeight - averPiont1, x
									+ (index + 1) * lineSpan + halfSpan, y
									+ kLineHeight - averPiont2, p);
						}
						// 均量
						averPiont1 = (int) (share20[i - (20 - 1)]
								* shareHeight / shareSection);
						averPiont2 = (int) (share20[i - (20 - 2)]
								* shareHeight / shareSection);
						if ((averPiont1 >= 0) && (averPiont1 >= 0)) {
							p.setColor(avgColors[2]);
							c.drawLine(x + index * lineSpan + halfSpan, y
									+ height - averPiont1, x + (index + 1)
									* lineSpan + halfSpan, y + height
									- averPiont2, p);
						}

					}
				}
				/** **************绘制价格曲线********************* */
				// openPoint 为实体上沿，closePoint 为实体下沿
				int tempPoint = 0;
				// Rising or flat bars take RED and falling bars GREEN.
				if (openList[i] <= closeList[i]) {
					color = RED; // 正宗红
					tempPoint = closePoint;
					closePoint = openPoint;
					openPoint = tempPoint;
				} else {
					color = GREEN;
				}
				// Bar centre, also where the tracking line and the arrows are drawn.
				positionList[index] = x + index * lineSpan + pixelWidth / 2.0f
						+ 1;
				// Only the first bar that reaches highPrice or lowPrice gets the circle and price
				// text.
				if (highList[i] == highPrice && !isPaintHigh) {
					paintHighLow(c, positionList[index], y + kLineHeight
							- highPoint, kLineHeight, true, highPrice);
					isPaintHigh = true;
				}
				if (lowList[i] == lowPrice && !isPaintLow) {
					paintHighLow(c, positionList[index], y + kLineHeight
							- lowPoint, kLineHeight, false, lowPrice);
					isPaintLow = true;
				}
				// *************开始绘制上下线和主体******************************
				p.setColor(color);
				if (openList[i] <= closeList[i]) {
					p.setStyle(Paint.Style.FILL);
					// Equal open and close points draw a horizontal line, since a zero-height
					// rectangle would not show.
					if (openPoint == closePoint) {
						c.drawLine(1 + x + index * lineSpan, y + kLineHeight
								- openPoint, x + index * lineSpan + 1 + pixelWidth,
								y + kLineHeight - closePoint, p);
					} else {
						// 空心矩形
						if (GlobalUtil.usage == 0) {
							p.setStyle(Paint.Style.STROKE);
						}
						c.drawRect(1 + x + index * lineSpan, y + kLineHeight
								- openPoint, x + index * lineSpan + 1 + pixelWidth,
								y + kLineHeight - closePoint, p);
					}
				} else {
					p.setStyle(Paint.Style.FILL);
					if (openPoint == closePoint) {
						c.drawLine(1 + x + index * lineSpan, y + kLineHeight
								- openPoint, x + index * lineSpan + 1 + pixelWidth,
								y + kLineHeight - closePoint, p);
					} else {
						// 实心矩形
						c.drawRect(1 + x + index * lineSpan, y + kLineHeight
								- openPoint, x + index * lineSpan + 1 + pixelWidth,
								y + kLineHeight - closePoint, p);
					}
				}
				dealMessagePosition = dealMessagePositions[i];
				// *********开始绘制上下影线******************
				if (highPoint >= openPoint) {
					c.drawLine(positionList[index], y + kLineHeight - openPoint,
							positionList[index], y + kLineHeight - highPoint, p);
					if ("S".equals(dealMessagePosition)) {
						float localY = 0;
						// If the sell arrow would start above the plot, localY shifts it down by
						// the overflow so it stays visible.
						if ((y + kLineHeight - highPoint) - 3 * fontWidth < frameY) {
							localY = frameY
									- ((y + kLineHeight - highPoint) - 3
											* fontWidth);
						}
						drawDownArrow(c, p, positionList[index], y + localY
								+ kLineHeight - highPoint - 2 * fontWidth,
								fontWidth);
					}
				}
				if (lowPoint <= closePoint) {
					c.drawLine(positionList[index], y + kLineHeight - lowPoint,
							positionList[index], y + kLineHeight - closePoint, p);
					// The buy arrow sits below the lower end of the body, pointing up at it.
					if ("B".equals(dealMessagePosition)) {
						p.setStyle(Paint.Style.FILL);
						drawUpArrow(c, p, positionList[index], y + kLineHeight
								- closePoint + 2 * fontWidth, fontWidth);
					}
				}
				// ***********开始绘制柱线*************************
				p.setColor(color);
				// ****开始绘制金额柱状******************
				if (openList[i] <= closeList[i]) { // 阳线或中性线
					p.setStyle(Paint.Style.FILL);
					// Zero volume draws a flat line on the panel floor instead of an empty
					// rectangle.
					if (sharePoint == 0) {
						c.drawLine(1 + x + index * lineSpan, y + height, x
								+ index * lineSpan + 1 + pixelWidth, y + height, p);
					} else {
						if (GlobalUtil.usage == 0) {
							p.setStyle(Paint.Style.STROKE);
						}
						c.drawRect(1 + x + index * lineSpan, y + height
								- sharePoint, x + index * lineSpan + 1
								+ pixelWidth, y + height, p);
					}
				} else { // 阴线
					p.setStyle(Paint.Style.FILL);
					if (sharePoint == 0) {
						c.drawLine(1 + x + index * lineSpan, y + height, x
								+ index * lineSpan + 1 + pixelWidth, y + height, p);
					} else {
						c.drawRect(1 + x + index * lineSpan, y + height
								- sharePoint, x + index * lineSpan + 1
								+ pixelWidth, y + height, p);
					}
				}
			}
			// Restores the clip so the labels can draw in the left margin and under the plot.
			c.restore();
			// ***********绘制最大最小标签*****************************************************
			// *****价格标签******
			float k = kLineHeight / 4f;
			// Five price labels at quarter steps from the top down; a scale of 9 to 19 gives 19,
			// 16.5, 14, 11.5 and 9.
			double shareNull = (maxPriceLabel - minPriceLabel) / 4;
			p.setColor(0xffc6c5c6);
			String detail = StringUtil.subNumber(NumberUtil.decimalFormat(
					maxPriceLabel, accuracy), 7);
			c.drawText(detail, frameX - p.measureText(detail) - 0,
					y + fontHeight - 2, p);
			detail = StringUtil.subNumber(NumberUtil.decimalFormat(
					(maxPriceLabel - shareNull), accuracy), 7);
			c.drawText(detail, frameX - p.measureText(detail) - 0, y + k + (fontHeight >> 1) - 2, p);
			detail = StringUtil.subNumber(NumberUtil.decimalFormat(
					(maxPriceLabel - shareNull * 2), accuracy), 7);
			c.drawText(detail, frameX - p.measureText(detail) - 0, y + 2 * k + (fontHeight >> 1) - 2, p);

			detail = StringUtil.subNumber(NumberUtil.decimalFormat(
					(maxPriceLabel - shareNull * 3), accuracy), 7);
			c.drawText(detail, frameX - p.measureText(detail) - 0, y + 3 * k + (fontHeight >> 1) - 2, p);

			detail = StringUtil.subNumber(NumberUtil.decimalFormat(
					(maxPriceLabel - shareNull * 4), accuracy), 7);
			c.drawText(detail, frameX - p.measureText(detail) - 0, y + kLineHeight - 2, p);

			// ******交易金额标签*********
			float s = (shareHeight - fontHeight) / 2f;
			// Two volume labels, the maximum and half of it, placed up the volume panel.
			shareNull = maxShareLabel / 2;
			for (int i = 0; i < 2; i++) {
				detail = StringUtil.subNumber(NumberUtil.volumeFormat(
						(maxShareLabel - i * shareNull), GlobalUtil.language,
						true), 7);
				c.drawText(detail, frameX - p.measureText(detail) - 0, y + height
						- (2 - i) * s - 2, p);
			}

			// 绘制时间标签******************************************************************************************************
			if (startIndex < kline.subList.size()) {
				// The start date goes at the left edge; the end date goes under the last bar or
				// flush right, but never closer than one digit width past the start date, and is
				// skipped when both dates match.
				KLineChildren startChild, endChild;
				int dateEnd;
				startChild = kline.subList.get(startIndex);
				dateEnd = endIndex > kline.subList.size() ? kline.subList
						.size() - 1 : endIndex - 1;
				endChild = kline.subList.get(dateEnd);
				String startDate = StringUtil.formatDate(
						String.valueOf(startChild.date), false);
				Rect fontRect = getTextRect(startDate, p.getTextSize());
				float f = fontRect.width();
				p.setColor(0xffc6c5c6);
				c.drawText(startDate, x, y + fontHeight + height - 2, p);
				if (endChild.date != startChild.date) {
					String endDate = StringUtil.formatDate(
							String.valueOf(endChild.date), false);
					float endX;
					if (x + lineSpan * (endIndex - startIndex) < x + width
							- p.measureText(endDate) - 1) {
						endX = x + lineSpan * (endIndex - startIndex);
					} else {
						endX = x + width - p.measureText(endDate) - 1;
					}
					endX = endX > x + p.measureText(startDate) + w1 ? endX : x
							+ p.measureText(startDate) + w1;
					c.drawText(endDate, endX, y + fontHeight + height - 2, p);
				}
			}
		}

		/**
		 * Filled up arrow made of seven points: the tip sits radius above cy, the 20-pixel base at
		 * half the radius above, and an 8-pixel stem runs down to half the radius below cy.
		 */
		private void drawUpArrow(Canvas canvas, Paint p, float cx, float cy,
				float radius) {
			Point p1, p2, p3, p4, p5, p6, p7;
			p1 = new Point();// 上梯形顶边点
			p2 = new Point();// 底边点
			p3 = new Point();// 三角形的尖顶，即圆心
			p4 = new Point();// 上梯形底边点
			p5 = new Point();// 上梯形底边点
			p6 = new Point();// 下梯中小的底边点
			p7 = new Point();// 下梯中大的底边点
			p1.x = (int) (cx - 10);
			p1.y = (int) (cy - 0.5f * radius);
			p2.x = (int) (cx + 10);
			p2.y = (int) (cy - 0.5f * radius);
			p3.x = (int) cx;
			p3.y = (int) (cy - radius);
			p4.x = (int) (cx - 4);
			p4.y = (int) (cy - 0.5f * radius);
			p5.x = (int) (cx + 4);
			p5.y = (int) (cy - 0.5f * radius);
			p6.x = (int) (cx - 4);
			p6.y = (int) (cy + 0.5f * radius);
			p7.x = (int) (cx + 4);
			p7.y = (int) (cy + 0.5f * radius);
			Path path = new Path();
			path.moveTo(p1.x, p1.y);
			path.lineTo(p3.x, p3.y);
			path.lineTo(p2.x, p2.y);
			path.lineTo(p5.x, p5.y);
			path.lineTo(p7.x, p7.y);
			path.lineTo(p6.x, p6.y);
			path.lineTo(p4.x, p4.y);
			path.close(); // 使这些点构成封闭的多边形
			if (GlobalUtil.usage == 0) {
				p.setColor(ArrowRed);
			} else {
				p.setColor(ArrowGreen);
			}
			p.setStyle(Paint.Style.FILL);
			canvas.drawPath(path, p);
		}

		/**
		 * Mirror of drawUpArrow with the tip radius below cy; its color choice is also swapped for
		 * the same usage value.
		 */
		private void drawDownArrow(Canvas canvas, Paint p, float cx, float cy,
				float radius) {
			Point p1, p2, p3, p4, p5, p6, p7;
			p1 = new Point();// 上梯中小的底边点
			p2 = new Point();// 上梯中大的底边点
			p3 = new Point();// 三角形的尖顶，即圆心
			p4 = new Point();// 上梯形底边点
			p5 = new Point();// 上梯形底边点
			p6 = new Point();// 上梯形底边点
			p7 = new Point();// 上梯形底边点
			p1.x = (int) (cx - 10);
			p1.y = (int) (cy + 0.5f * radius);
			p2.x = (int) (cx + 10);
			p2.y = (int) (cy + 0.5f * radius);
			p3.x = (int) cx;
			p3.y = (int) (cy + radius);
			p4.x = (int) (cx - 4);
			p4.y = (int) (cy + 0.5f * radius);
			p5.x = (int) (cx + 4);
			p5.y = (int) (cy + 0.5f * radius);
			p6.x = (int) (cx - 4);
			p6.y = (int) (cy - 0.5f * radius);
			p7.x = (int) (cx + 4);
			p7.y = (int) (cy - 0.5f * radius);
			Path path = new Path();
			path.moveTo(p1.x, p1.y);
			path.lineTo(p4.x, p4.y);
			path.lineTo(p6.x, p6.y);
			path.lineTo(p7.x, p7.y);
			path.lineTo(p5.x, p5.y);
			path.lineTo(p2.x, p2.y);
			path.lineTo(p3.x, p3.y);
			path.close(); // 使这些点构成封闭的多边形
			if (GlobalUtil.usage == 0) {
				p.setColor(ArrowGreen);
			} else {
				p.setColor(ArrowRed);
			}
			p.setStyle(Paint.Style.FILL);
			canvas.drawPath(path, p);
		}

		/**
		 * Circles the extreme point and writes its price; high text is clamped below the plot top,
		 * low text drops under the point or sits on the price floor, and text goes right of points
		 * in the left half and left of those in the right half.
		 */
		private void paintHighLow(Canvas c, float x, float y,
				float kLineHeight, boolean isHighPrice, double price) {
			String priceStr = NumberUtil.decimalFormat(price, accuracy);
			p.setColor(res.getColor(GlobalUtil.getResourcesID(res, "white",
					"color")));
			p.setStyle(Paint.Style.STROKE);
			c.drawCircle(x, y, 3.0f, p);
			if (isHighPrice) {
				if (y < frameY + fontHeight) {
					y = frameY + fontHeight - 3;
				}
			} else {
				if (y < frameY + kLineHeight - fontHeight) {
					y += (fontHeight >> 1) + 3.0f;
				} else {
					y = frameY + kLineHeight;
				}
			}
			if (x < (width >> 1)) {
				c.drawText(priceStr, x + 4.0f, y, p);
			} else {
				c.drawText(priceStr, x - p.measureText(priceStr) - 4.0f, y, p);
			}
		}

		/**
		 * Vertical tracking line through the selected bar's centre across the full plot height.
		 */
		private void paintLine(Canvas c, float x, int y, float width,
				float height) {
			p.setColor(0xff858585);
			c.drawLine(x, y, x, y + height, p);
		}

		/**
		 * Writes the 5-, 10- and 20-bar average values for the bar under the tracking line, or for
		 * the last visible bar when the line is hidden; each is shown only when that bar has
		 * enough history.
		 */
		private void paintTopLine(Canvas c, int x, int y) {
			// 黄色-五日ave
			int textY = y + fontHeight;
			String str;
			float strWidth = 0, span = p.measureText("10");
			int position = startIndex + linePosition;
			if (!isDrawLine) {
				position = startIndex + positionList.length - 1;
			}
			if (position >= 5 - 1 && average5 != null) {
				str = "5SMA:";
				p.setColor(0xffCCCCCC);
				c.drawText(str, x + strWidth, textY, p);
				strWidth += p.measureText(str);

				str = StringUtil.subNumber(NumberUtil.decimalFormat(
						average5[position - (5 - 1)], accuracy), 7);
				p.setColor(avgColors[0]);
				c.drawText(str, x + strWidth, textY, p);
				strWidth += p.measureText(str) + span;
			}
			// 紫色-10日ave
			if (position >= 10 - 1 && average10 != null) {
				str = "10SMA:";
				p.setColor(0xffCCCCCC);
				c.drawText(str, x + strWidth, textY, p);
				strWidth += p.measureText(str);

				str = StringUtil.subNumber(NumberUtil.decimalFormat(
						average10[position - (10 - 1)], accuracy), 7);
				p.setColor(avgColors[1]);
				c.drawText(str, x + strWidth, textY, p);
				strWidth += p.measureText(str) + span;
			}
			// 绿色-20日ave
			if (position >= 20 - 1 && average20 != null) {
				str = "20SMA:";
				p.setColor(0xffCCCCCC);
				c.drawText(str, x + strWidth, textY, p);
				strWidth += p.measureText(str);

				str = StringUtil.subNumber(NumberUtil.decimalFormat(
						average20[position - (20 - 1)], accuracy), 7);
				p.setColor(avgColors[2]);
				c.drawText(str, x + strWidth, textY, p);
			}
		}

		/**
		 * Detail panel: row 0 is the date, rows 1 to 9 hold open, high, low, close, volume,
		 * turnover, change, percent change and amplitude beside the labels from kline_notes. It
		 * sits on the right while the line is in the left half of the page and on the left
		 * otherwise.
		 */
		private void paintNote(Canvas c) {
			CharSequence[] strs = res
					.getTextArray(GlobalUtil.getResourcesID(res, "kline_notes",
							"array"));
			int w = (int) p.measureText(strs[0].toString());
			int bgWidth = (w1 * 8) + w + 4;
			int bgHeight = (strs.length * fontHeight) + 4;
			int x, y, textY, relatedX, px, upColor, downColor;
			x = (linePosition < (ITEMS_PER_PAGE >> 1)) ? (width - bgWidth - 1)
					: 1;
			y = frameY;
			textY = y + fontHeight;
			upColor = GlobalUtil.getStockColor(res, GlobalUtil.usage, 0);
			downColor = GlobalUtil.getStockColor(res, GlobalUtil.usage, 1);
			relatedX = x + 2;
			px = relatedX + w + w1;
			// 绘制浮动框
			p.setStyle(Paint.Style.FILL);
			p.setColor(0xff000000);
			p.setAlpha(180);

			c.drawRect(1 + x, y + 1, x + bgWidth, y + bgHeight, p);
			p.setAlpha(255);
			p.setStyle(Paint.Style.STROKE);
			p.setColor(0xffc20003);
			c.drawRect(x, y, x + bgWidth, y + bgHeight, p);
			// *****
			int position = startIndex + linePosition;
			p.setColor(0xffffffff);
			KLineChildren[] data = new KLineChildren[2];
			data[1] = kline.subList.elementAt(position);
			// Values are colored against the previous close; amplitude is (high - low) / previous
			// close * 100, so high 11, low 10 and previous close 10 give 10%.
			if (position > 0) {
				data[0] = kline.subList.elementAt(position - 1);
				double preClose = data[0].closePrice;
				p.setColor(preClose > data[1].openPrice ? downColor : upColor);
				c.drawText(StringUtil.subNumber(NumberUtil.decimalFormat(
						data[1].openPrice, accuracy), 7), px, textY + 1
						+ fontHeight, p);
				p.setColor(preClose > data[1].highPrice ? downColor : upColor);
				c.drawText(StringUtil.subNumber(NumberUtil.decimalFormat(
						data[1].highPrice, accuracy), 7), px, textY + 1
						+ fontHeight * 2, p);
				p.setColor(preClose > data[1].lowPrice ? downColor : upColor);
				c.drawText(StringUtil.subNumber(NumberUtil.decimalFormat(
						data[1].lowPrice, accuracy), 7), px, textY + 1
						+ fontHeight * 3, p);
				p.setColor(preClose > data[1].closePrice ? downColor : upColor);
				c.drawText(StringUtil.subNumber(NumberUtil.decimalFormat(
						data[1].closePrice, accuracy), 7), px, textY + 1
						+ fontHeight * 4, p);
				// ****涨跌
				c.drawText(StringUtil.subNumber(NumberUtil.getUpDown(
						data[1].closePrice, preClose, accuracy), 8), px, textY
						+ 1 + fontHeight * 7, p);
				c.drawText(StringUtil.subNumber(NumberUtil
						.getPercentString((data[1].closePrice - preClose)
								/ preClose), 8), px, textY + 1 + fontHeight * 8,
						p);
				// *****振幅
				p.setColor(0xffffffff);
				c.drawText(StringUtil.subNumber(
						NumberUtil.decimalFormat(((data[1].highPrice - data[1].lowPrice)
								/ preClose * 100), accuracy) + "%", 8), px,
						textY + 1 + fontHeight * 9, p);
			} else {
				c.drawText(StringUtil.subNumber(NumberUtil.decimalFormat(
						data[1].openPrice, accuracy), 7), px, textY + 1
						+ fontHeight, p);
				c.drawText(StringUtil.subNumber(NumberUtil.decimalFormat(
						data[1].highPrice, accuracy), 7), px, textY + 1
						+ fontHeight * 2, p);
				c.drawText(StringUtil.subNumber(NumberUtil.decimalFormat(
						data[1].lowPrice, accuracy), 7), px, textY + 1
						+ fontHeight * 3, p);
				c.drawText(StringUtil.subNumber(NumberUtil.decimalFormat(
						data[1].closePrice, accuracy), 7), px, textY + 1
						+ fontHeight * 4, p);
				c.drawText("", px, textY + 1 + fontHeight * 7, p);
				c.drawText("", px, textY + 1 + fontHeight * 8, p);
				c.drawText("", px, textY + 1 + fontHeight * 9, p);
			}

			for (int i = 1; i < strs.length; i++) {
				c.drawText(strs[i].toString(), relatedX,
						textY + 1 + fontHeight * i, p);
			}
			c.drawText(StringUtil.formatDate(String.valueOf(data[1].date), true),
					relatedX, textY + 1, p);
			c.drawText(StringUtil.subNumber(NumberUtil.volumeFormat(
					data[1].share, GlobalUtil.language, true), 7), px, textY
					+ 1 + fontHeight * 5, p);
			p.setColor(0xffffffff);
			c.drawText(StringUtil.subNumber(NumberUtil.volumeFormat(
					data[1].turnover, GlobalUtil.language, true), 7), px, textY
					+ 1 + fontHeight * 6, p);
		}

		private void setTouchAction() {

		}

		/**
		 * Vertical drags beyond height/8 zoom, pinches zoom by distance change, horizontal drags
		 * scroll, and a tap places the tracking line; GlobalUtil.modelLock is held while the event
		 * is handled.
		 */
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			boolean act = false;
			int pointerCount = event.getPointerCount();
			if (!isLock) {
				GlobalUtil.modelLock = true;
				int eventaction = event.getAction();
				mx[0] = (int) event.getX(0);
				my[0] = (int) event.getY(0);
				if (pointerCount > 1) {
					mx[1] = (int) event.getX(1);
					my[1] = (int) event.getY(1);
				} else {
					mx[1] = 0;
					my[1] = 0;
				}
				if (my[0] > bottomY) {
					GlobalUtil.modelLock = false;
					return act;
				}
				// 单点触屏：上下滑动缩放、左右移动；多点触屏：两点间距离缩放
				switch (eventaction) {
				case MotionEvent.ACTION_DOWN: // 单点触屏
					touchX = mx[0];
					touchY = my[0];
					touchMove = false;
					isMultiTouch = false;
					isZoom = false;
					break;
				case MotionEvent.ACTION_UP:
					if (!isZoom) {
						if (touchMove) { // 长距离移动不引起轨迹变化
							isDrawLine = false;
							if (my[0] - touchY <= 40) {
								int i = my[0];
							}
						} else { // 轨迹线位移
							if (my[0] > frameY) {
								moveLine(mx[0]);
							}
						}
					} else {
						isDrawLine = false;
					}
					touchX = -1;
					touchX2 = 0;
					touchY2 = 0;
					break;
				case MotionEvent.ACTION_MOVE:
					if (isMultiTouch) {
						// A pinch zooms once per move event when the pointer distance changes by
						// more than one bar pitch, then stores the new pair as the reference.
						double span1 = Math.sqrt(Math.pow(touchX2 - touchX, 2)
								+ Math.pow(touchY2 - touchY, 2));
						double span2 = Math.sqrt(Math.pow(mx[1] - mx[0], 2)
								+ Math.pow(my[1] - my[0], 2));
						if (span2 - span1 > lineSpan) {
							zoomOut();
						} else if (span1 - span2 > lineSpan) {
							zoomIn();
						}
						linePosition = 0;
						isDrawLine = false;
						touchMove = true;
						isZoom = true;
						// ***刷新触点，恢复到单点触屏状态，此处为了防止多指触屏时，单指放开后还能一次右移或左移
						touchX = mx[0];
						touchY = my[0];
						touchX2 = mx[1];
						touchY2 = my[1];
					} else {
						// With height 750 the threshold is 93 pixels of vertical travel before a
						// zoom step.
						if (touchY - my[0] > (height >> 3)) {
							// 上滑：增大间距，减少同屏数据
							zoomOut();
							linePosition = 0;
							isDrawLine = false;
							touchMove = true;
							isZoom = true;
							touchX = mx[0];
							touchY = my[0];
						} else if (my[0] - touchY > (height >> 3)) {
							// 下滑：减小间距，增加同屏数据
							zoomIn();
							linePosition = 0;
							isDrawLine = false;
							touchMove = true;
							isZoom = true;
							touchX = mx[0];
							touchY = my[0];
						} else { /** ***************左右移动************************************* */
							if (isDrawLine) { // 移动轨迹线
								if (my[0] > frameY) { // 移动轨迹线
									touchMove = false;
									moveLine(mx[0]);
								}
							} else { // 左右移动控制
								if (my[0] > frameY) {
									touchMove = moveScreen(mx[0]);
								}
							}
						}
					}
					break;
				// 第二个触点按下
				case MotionEvent.ACTION_POINTER_2_DOWN:
					touchX2 = mx[1];
					touchY2 = my[1];
					isMultiTouch = true;
					isZoom = true;
					break;
				default:
					break;
				}
				GlobalUtil.modelLock = false;
				super.onTouchEvent(event);
				act = true;
			}
			return act;
		}

		/**
		 * Widens the pitch by one pixel up to 50, so fewer bars fit; startIndex is not clamped
		 * here because paintData clamps it on the next draw.
		 */
		private void zoomOut() {
			lineSpan += 1;
			lineSpan = (lineSpan > 50) ? 50 : lineSpan;
			// 注意同时要修改可见区间、最大起始位置、填充比等参数
			ITEMS_PER_PAGE = (int) ((frameWidth - 5) / lineSpan); // 一屏的数据量

			// 可见区间
			lastSpanLength = (int) ((frameWidth - 5 - lastSpan) / lineSpan);
			maxStartIndex = dataLength - lastSpanLength;
			maxStartIndex = maxStartIndex >= dataLength ? dataLength - 1
					: maxStartIndex;
			maxStartIndex = maxStartIndex > 0 ? maxStartIndex : 0;

			padding = lineSpan / 5f;
			pixelWidth = lineSpan - padding;
			postInvalidate();

		}

		/**
		 * Narrows the pitch by one pixel down to 3, so more bars fit, and clamps startIndex at
		 * once.
		 */
		private void zoomIn() {
			lineSpan -= 1;
			lineSpan = (lineSpan < 3) ? 3 : lineSpan;
			ITEMS_PER_PAGE = (int) ((frameWidth - 5) / lineSpan); // 一屏的数据量

			// 可见区间
			lastSpanLength = (int) ((frameWidth - 5 - lastSpan) / lineSpan);
			maxStartIndex = dataLength - lastSpanLength;
			maxStartIndex = maxStartIndex >= dataLength ? dataLength - 1
					: maxStartIndex;
			maxStartIndex = maxStartIndex > 0 ? maxStartIndex : 0;
			// 自动调整起点
			startIndex = startIndex > maxStartIndex ? maxStartIndex
					: startIndex;

			padding = lineSpan / 5f;
			pixelWidth = lineSpan - padding;

			postInvalidate();

		}

		/**
		 * Scrolls by whole bars: dragging from 300 to 270 with pitch 6 moves startIndex forward 5
		 * bars. touchX updates only after a move, so drags shorter than one pitch add up.
		 */
		private boolean moveScreen(int x) {
			boolean isMove = touchMove;
			int count;
			if (!isLock && x > frameX) {
				count = (int) ((touchX - x) / lineSpan);
				if (Math.abs(count) > 0) {
					isMove = true;
					startIndex += count;
					startIndex = startIndex > 0 ? startIndex : 0;
					startIndex = startIndex < maxStartIndex ? startIndex
							: maxStartIndex;
					touchX = x;
					isDrawLine = false;
					postInvalidate();
				}
			}
			return isMove;
		}

		/**
		 * Maps a touch x to a bar, (x - frameX) / lineSpan; the first tap shows the line, and a
		 * tap beyond the last visible bar while it shows hides it. Touches left of the plot hide
		 * it too.
		 */
		private void moveLine(int x) {
			if (!isLock) {
				if (x > frameX) {
					int count = (int) ((x - frameX) / lineSpan);
					// 轨迹线定位到触点所在位置
					if (isDrawLine) {
						if (count > (positionList.length - 1)) {
							linePosition = positionList.length - 1;
							isDrawLine = false;
						} else {
							linePosition = count;
						}
					} else {
						isDrawLine = true;
						linePosition = 0 + count;
					}
					linePosition = linePosition > (positionList.length - 1) ? (positionList.length - 1)
							: linePosition;
					linePosition = (linePosition >= 0) ? linePosition : 0;

				} else {
					linePosition = 0;
					isDrawLine = false;
				}
				postInvalidate();
			}
		}

		// 获取焦点状态的处理
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Right wraps from the last bar to the first, left stops at the first; with the line
			// hidden, right starts at the first bar and left at the last.
			boolean act = false;
			if (!isLock) {
				GlobalUtil.modelLock = true;
				act = super.onKeyDown(keyCode, event);
				switch (keyCode) {
				case KeyEvent.KEYCODE_DPAD_RIGHT:// 轨迹线向右动
					if (dataService.model == null) {
						if (isDrawLine) {
							linePosition = (linePosition + 1)
									% (positionList.length);
						} else {
							isDrawLine = true;
							linePosition = 0;
						}
						postInvalidate();
					}
					break;
				case KeyEvent.KEYCODE_DPAD_LEFT:// 轨迹线向左动
					if (dataService.model == null) {
						if (isDrawLine) {
							linePosition = (linePosition - 1) < 0 ? 0
									: (linePosition - 1);
						} else {
							isDrawLine = true;
							linePosition = (positionList.length - 1);
						}
						postInvalidate();
					}
					break;
				}
				GlobalUtil.modelLock = false;
			}
			return act;
		}

		/**
		 * Steps screenIndex back, wrapping to the last slot of maxPrice.
		 */
		private void moveDown() {
			isDrawLine = false;
			linePosition = 0;
			screenIndex = ((screenIndex - 1) < 0) ? (maxPrice.length - 1)
					: (screenIndex - 1);
			postInvalidate();
		}

		/**
		 * Steps screenIndex forward modulo the slot count of maxPrice.
		 */
		private void moveUp() {
			isDrawLine = false;
			linePosition = 0;
			screenIndex = (screenIndex + 1) % maxPrice.length;
			postInvalidate();
		}

		/**
		 * Polls every GlobalUtil.interval_time seconds while isLoop is set and this view is still
		 * the current klineView, skipping a cycle while a request or period switch is open. On
		 * exit it clears an answered model unless modelLock is held.
		 */
		public void run() {
			try {
				int sleepTime = GlobalUtil.interval_time * 1000;
				while (isLoop) {
					Thread.sleep(sleepTime);
					if (!isLoop || klineView != this) {
						break;
					}
					if (dataService.model == null && klineHandler == null) {
						// 转周期尚未完成
						kline.reqType = periodType;
						kline.reqParam = 1;
						kline.state = 0;
						dataService.searchKLine(kline);
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									Tools.waittingForResponse(kline);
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
				if (!GlobalUtil.modelLock && dataService.model != null
						&& dataService.model.state == 1) {
					dataService.model = null;
				}
			} catch (Exception e) {
				Log.e("KLine", "e:" + e);
			}
		}

		/**
		 * handler runs on the main thread: it refreshes the title, frees the response slot,
		 * rebuilds the arrays under isLock and redraws. In push mode the activity registers itself
		 * and opens the code's channel; otherwise the polling thread starts only for a positive
		 * interval.
		 */
		private void refresh() {
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					initTitle();
					GlobalUtil.modelLock = true;
					isLock = true;
					dataService.model = null;
					GlobalUtil.modelLock = false;
					initialData();
					isLock = false;
					postInvalidate();
					progressDialog.dismiss();
				}
			};
			if (GlobalUtil.pushFlag == 1) {
				dataService.currActivity = KLineActivity.this;
				dataService.requestItemChannel(kline.reqCode, 1, 1);
			} else if (GlobalUtil.interval_time > 0) {
				new Thread(this).start();
			}
		}
	}
}
