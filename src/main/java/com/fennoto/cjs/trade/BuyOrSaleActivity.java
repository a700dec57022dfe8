/*
 * Android trading screen that places buy and sell orders and amends or cancels the day's open
 * orders in the HKG, CNY and SGT markets. The orderSide field selects the mode: "B", "S", "UPDATE"
 * (edit one order) or "UPDATEDATA" (today's order table). onResume rebuilds the screen for that
 * mode. Toolbar taps, table row clicks, the back key and a finished amendment each store a new
 * mode in switchType and then call onResume, which applies it once and clears it. Entering a code
 * runs a two-step quote lookup in handleStockInfo, after which pushHandler keeps bid and ask
 * current. An order goes through confirmAndBuy, then checkBuyPrice or checkSellPrice, then
 * commit2; step 2 starts run() on a worker thread, and resultHandler reports the result on the
 * main thread.
 */
package com.fennoto.cjs.trade;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fennoto.cjs.trade.model.MutiStructureModel;
import com.fennoto.cjs.trade.model.OrderInfo;
import com.fennoto.cjs.trade.model.OrderMain;
import com.fennoto.cjs.trade.model.PowerInfo;
import com.fennoto.cjs.trade.model.TradeInfo;
import com.fennoto.cjs.trade.rsaservice.RSADataServiceImpl;
import com.fennoto.cjs.trade.service.GlobalUtilTrade;
import com.fennoto.cjs.trade.service.TradeDataService;
import com.fennoto.cjs.trade.util.ConfigMappingUtil;
import com.fennoto.common.common.component.DataTable;
import com.fennoto.common.common.component.ProgressDynDialog;
import com.fennoto.common.common.component.ToolBar;
import com.fennoto.common.common.component.ToolBarMember;
import com.fennoto.common.common.util.NumberUtil;
import com.fennoto.common.market.InquiryActivity;
import com.fennoto.common.market.MainActivity;
import com.fennoto.common.market.model.StockInfo;
import com.fennoto.common.market.model.StockPrice;
import com.fennoto.common.market.model.StockPriceChildren;
import com.fennoto.common.market.service.DataService;
import com.fennoto.common.market.service.GlobalUtil;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.List;

/**
 * The activity is the focus, click and text listener for its own input fields. It is also the
 * Runnable that commit2 starts on a new thread to send the order, so the order fields that commit2
 * fills are read by run() on another thread.
 */
public class BuyOrSaleActivity extends TradeBaseActivity implements
		View.OnFocusChangeListener, View.OnClickListener, TextWatcher, Runnable {

	/**
	 * currEditText is the field the on-screen keypad writes into. keyShow sets it whenever one of
	 * the three fields gains focus, and addKey, deleteKey and keyOnClick change its text and
	 * cursor.
	 */
	private EditText stockCodeEditText, currEditText, stockPriceEditText,
			stockNumberEditText;

	private Resources res;
	/**
	 * BUY and SALE are the orderSide values for new orders. They also serve as the resolved side
	 * passed to the fee calculation and to the confirmation dialog.
	 */
	private String BUY = "B";
	private String SALE = "S";
	/**
	 * NEW_BUY and NEW_SALE are the side codes found in OrderInfo.orderSide. Amend mode maps them
	 * back to BUY and SALE before pricing or sending.
	 */
	private String NEW_BUY = "1";
	private String NEW_SALE = "2";
	/**
	 * UPDATE edits a single existing order. UPDATEDATA shows the table of today's orders in place
	 * of the order form.
	 */
	private String UPDATE = "UPDATE";
	private String UPDATEDATA = "UPDATEDATA";

	/**
	 * These are the HTML colours for the best ask and best bid labels. onResume swaps them when
	 * GlobalUtil.usage is not 0.
	 */
	private String colorSale = "#66ff00";
	private String colorBuy = "#ff232d";
	private DataService dataService;
	private StockInfo stockInfo;
	private StockPrice stockPrice;
	private StockPriceChildren stockPriceChildren;
	private TradeDataService tradeDataService;
	private ToolBar topToolBar, middleToolBar;
	private Button buttonAdd, buttonSubtract, priceButton;
	private LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(FP, WC);
	/**
	 * orderType is "1" for a new order, "2" for an amendment and "3" for a cancel; onClick sets it
	 * before validation starts. result is written by run() on the worker thread and read by
	 * resultHandler afterwards.
	 */
	private String orderSide, orderType, result, buyCapacity;
	private Spinner priceTypeSpinner;
	private LinearLayout orderSideLinearLayout;
	/**
	 * priceValues holds the "label/price(volume)" entries of the price picker, filled by
	 * initOnePrice or initTenPrice. priceTypeKeys and priceTypeValues are parallel arrays split
	 * from "key:label" resource entries, and both are indexed by the spinner position.
	 */
	private CharSequence[] priceValues = null;
	private CharSequence[] priceTypeKeys = null;
	private CharSequence[] priceTypeValues = null;
	/**
	 * switchOderInfo carries the order picked in the table until the next onResume copies it into
	 * orderInfo and clears it.
	 */
	private OrderInfo orderInfo, switchOderInfo;
	private String PURCHASINGPOWERKEY = "purchasingPower";
	private TextView orderSideTextView, buyfristTextView, salefristTextView,
			diffTextView, lotTextView, maxTextView;
	private TextView totalTextView, stockNameTextView;
	/**
	 * commit2 captures these values from the form and run() sends them. broken is reset to "0" on
	 * each commit2 and set to "1" when the quantity is not a whole number of lots.
	 */
	private String orderPrice, orderVolumn, orderPriceType, broken;
	/**
	 * buyPrice is the default price parsed from the quote; handleStockInfo uses it to estimate the
	 * first total before the user edits anything.
	 */
	private double buyPrice;
	private boolean isWarrant;
	private Handler handler, confirmHandler;
	private ProgressDialog progressDialog;
	private CommisionDialog dialog;
	/**
	 * switchType is a one-shot request to change mode; onResume reads it and then sets it back to
	 * null.
	 */
	private String switchType, stockCode;
	/**
	 * refreshFlag is passed to getTodayOsOrder. It is 1 on the first load and after a refresh tap,
	 * and the loader sets it back to 0 after each call.
	 */
	private int refreshFlag = 1;

	/**
	 * onCreate turns grouping off on this formatter, so calBuyVolumn can print the maximum
	 * quantity without thousands separators before it parses that text again.
	 */
	private NumberFormat numberFormat = NumberFormat.getInstance();

	/**
	 * Runs on the main thread after run() finishes, and always dismisses the progress dialog
	 * first. A null result is shown as a connection error. "1" means the order was accepted. Any
	 * other value is passed to ErrDialog as the error text.
	 */
	private Handler resultHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			progressDialog.dismiss();
			if (result == null) {
				cancelDialog();
				Toast toast = Toast.makeText(BuyOrSaleActivity.this, GlobalUtil
						.getResourcesID(res, "conn_error", "string"),
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else if (("1").equals(result)) {
				cancelDialog();

				// Stores the stock's display name in the shared GlobalUtilTrade.stockNames map
				// under its market-prefixed request code.
				GlobalUtilTrade.stockNames.put(
						stockInfo.reqCode, stockInfo.name);
				// After an amendment or cancel succeeds, the screen goes back to the order table.
				// It clears the form, drops the quote subscription (the 0 flag is the one this
				// class uses when leaving a stock) and calls onResume, which picks up the
				// UPDATEDATA switchType.
				if (UPDATE.equals(orderSide)) {
					switchType = UPDATEDATA;
					stockCodeEditText.setText("");
					stockPriceEditText.setText("");
					stockNumberEditText.setText("");
					stockNameTextView.setText("--");
					maxTextView.setText("--");
					totalTextView.setText("--");
					priceButton.setText(">");
					clearTips();
					if (stockInfo != null) {
						dataService.requestItemChannel(stockInfo.reqCode, 0, 3);
						stockInfo = null;
					}
					stockPriceChildren = null;
					stockPrice = null;
					BuyOrSaleActivity.this.onResume();
					new AlertDialog.Builder(BuyOrSaleActivity.this)
							.setTitle(
									GlobalUtil.getResourcesID(res,
											"trade_handle_success", "string"))
							.setPositiveButton(
									GlobalUtil.getResourcesID(res, "button_ok",
											"string"), null).create().show();
				} else {
					// After a new order succeeds, the user can open the order list or stay and
					// enter another order.
					new AlertDialog.Builder(BuyOrSaleActivity.this)
							.setTitle(
									GlobalUtil.getResourcesID(res,
											"trade_handle_success", "string"))
							.setPositiveButton(
									GlobalUtil.getResourcesID(res,
											"trade_download_success_look",
											"string"),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {

											// 查看
											dialog.dismiss();
											progressDialog.dismiss();
											Intent intent = new Intent();

											intent.setClass(
													BuyOrSaleActivity.this,
													OrderList.class);

											Bundle bundle = new Bundle();
											bundle.putInt("type", 1);
											intent.putExtras(bundle);

											// 启动程序
											intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
											startActivity(intent);
										}
									})
							.setNegativeButton(
									GlobalUtil
											.getResourcesID(
													res,
													"trade_download_success_continue",
													"string"),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											dialog.dismiss();
											progressDialog.dismiss();
										}
									}).create().show();
				}
			} else {
				cancelDialog();
				ErrDialog
						.errAlert(BuyOrSaleActivity.this, result, false);
			}
		}
	};

	/**
	 * Receives pushed quotes once handleStockInfo has subscribed. It copies the best bid and ask
	 * into stockInfo, relabels the price button for the price in the field, repaints both quote
	 * labels and rebuilds the price picker. It expects stockInfo to be set whenever a StockPrice
	 * model arrives.
	 */
	private Handler pushHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (dataService.model != null
					&& dataService.model instanceof StockPrice) {
				stockPrice = (StockPrice) dataService.model;
				if (stockPrice.child instanceof StockPriceChildren) {
					stockPriceChildren = (StockPriceChildren) stockPrice.child;
					stockInfo.buyPrice = stockPriceChildren.buyPrice;
					stockInfo.sellPrice = stockPriceChildren.sellPrice;

					// Commas are removed because the field can hold grouped numbers. An unreadable
					// price becomes 0, which setPriceButton then places relative to the book like
					// any other price.
					double p = NumberUtil.getDouble(
							stockPriceEditText.getText().toString()
									.replaceAll(",", "").trim(), 0);
					setPriceButton(true, p);
					priceButton.postInvalidate();

					salefristTextView.setText(Html.fromHtml("<font color=\""
							+ colorSale + "\">"
							+ NumberUtil.decimalFormat(stockInfo.sellPrice,
									stockInfo.accuracy) + "</font>"));
					buyfristTextView.setText(Html.fromHtml("<font color=\""
							+ colorBuy + "\">"
							+ NumberUtil.decimalFormat(stockInfo.buyPrice,
									stockInfo.accuracy) + "</font>"));

					initPriceValues();

					System.out.println("stockInfo.buyPrice:    "
							+ stockInfo.buyPrice + "    stockInfo.sellPrice:    "
							+ stockInfo.sellPrice);
				}
			}
		}
	};
	/**
	 * Loads the order table. Message 0 fetches today's orders on a worker thread, message 1 closes
	 * the progress dialog, and message 2 shows the error text in msg.obj. showData sends 0, and
	 * the loader sends 1 and 2 back here.
	 */
	private Handler handler2 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							dataTable = (DataTable) findViewById(GlobalUtil
									.getResourcesID(res, "data_table", "id"));
							dataTable.setHeaderBgResouceId(GlobalUtil
									.getResourcesID(res, "tradetableheaderbg",
											"drawable"));
							dataTable.setHeaderFgColor(Color.parseColor("#000000"));
							dataTable.setUnselectedOddRowBgColor(Color
									.parseColor("#dedfde"));
							dataTable.setUnselectedEvenRowBgColor(Color
									.parseColor("#ffffff"));

							CharSequence[] headerTitles = res
									.getTextArray(GlobalUtil.getResourcesID(
											res, "trade_orderlist_titles",
											"array"));

							dataTable.setHeaderTitles(headerTitles);

							// Columns get widths measured in onCreate: column 0 (name) gets w16,
							// column 10 (order id) gets w24, column 14 (host message) gets w20,
							// and every other column gets w9.
							int[] colsWidthArray = new int[headerTitles.length];
							for (int i = 0; i < colsWidthArray.length; i++) {
								if (i == 0) {
									colsWidthArray[i] = w16;
								} else if (i == 10) {
									colsWidthArray[i] = w24;
								} else if (i == 9) {
									colsWidthArray[i] = w9;
								} else if (i == 14) {
									colsWidthArray[i] = w20;
								} else {
									colsWidthArray[i] = w9;
								}
							}
							dataTable.setColWidthArray(colsWidthArray);
							// The base column index array has one element, which is 0.
							dataTable.setBaseColIndexArray(new int[1]);
							// The first load passes refreshFlag 1. It is then reset to 0 so that
							// later reloads, such as push-triggered ones, pass 0.
							orderMain = tradeDataService.getTodayOsOrder(
									GlobalUtilTrade.trac, refreshFlag);
							refreshFlag = 0;

							// A result other than "1" is a server error code, sent to case 2 for
							// display.
							if (orderMain != null
									&& !"1".equals(orderMain.result)) {
								Message msg = new Message();
								msg.what = 2;
								msg.obj = orderMain.result;
								handler2.sendMessage(msg);
							} else if (orderMain != null
									&& orderMain.orderList.size() >= 1) {
								int dataSize = orderMain.getChildList().size();

								if (dataSize > 0) {
									CharSequence[][] cellValues = new CharSequence[dataSize][headerTitles.length];

									String[] stockCodes = new String[dataSize];
									// Each order's market prefix from getPreCode is joined to its
									// code, so all names can be fetched in one getStockNames call.
									// Row i of the returned names belongs to order i.
									for (int i = 0; i < dataSize; i++) {
										stockCodes[i] = getPreCode(orderMain.orderList
												.get(i).marketCode)
												+ orderMain.orderList.get(i).stockCode;
									}

									RSADataServiceImpl dataServiceImpl = (RSADataServiceImpl) TradeDataService
											.getInstance(0);
									String[] stockNames = dataServiceImpl
											.getStockNames(stockCodes);
									// Prices in the table are shown with 3 decimals whatever the
									// market.
									int accuracy = 3;
									for (int i = 0; i < dataSize; i++) {

										OrderInfo orderInfo = orderMain.orderList
												.get(i);

										orderInfo.stockName = stockNames[i];

										// The column order is: 0 name, 1 price, 2 quantity, 3
										// status, 4 filled, 5 side, 6 average price, 7 price type,
										// 8 outstanding, 9 time, 10 order id, 11 market, 12 code,
										// 13 account, 14 host message. It must match the
										// trade_orderlist_titles array.
										cellValues[i][0] = orderInfo.stockName;

										cellValues[i][1] = NumberUtil
												.decimalFormat(
														NumberUtil.getDouble(
																orderInfo.orderPrice,
																0), accuracy);
										cellValues[i][2] = NumberUtil
												.volumeFormat(
														orderInfo.orderQuantity,
														GlobalUtil.language,
														true);
										cellValues[i][3] = ConfigMappingUtil
												.getOrderStatusNameByCode(res,
														orderInfo.orderStatus,
														orderInfo.orderStatus);
										cellValues[i][5] = ConfigMappingUtil
												.getOrderSideNameByCode(res,
														orderInfo.orderSide,
														orderInfo.orderSide);
										cellValues[i][6] = NumberUtil
												.decimalFormat(
														NumberUtil.getDouble(
																orderInfo.averagePrice,
																0), accuracy);
										cellValues[i][4] = NumberUtil
												.volumeFormat(
														orderInfo.filledQuantity,
														GlobalUtil.language,
														true);
										cellValues[i][8] = NumberUtil
												.volumeFormat(
														orderInfo.osQuantity,
														GlobalUtil.language,
														true);
										cellValues[i][7] = ConfigMappingUtil
												.getOfferTypeNameByCode(res,
														orderInfo.priceType,
														orderInfo.priceType);
										cellValues[i][9] = GlobalUtilTrade
												.formatHHMMSSTime(orderInfo.time);
										cellValues[i][10] = orderInfo.orderId;
										cellValues[i][11] = GlobalUtilTrade
												.getMaketName(orderInfo.marketCode);
										cellValues[i][12] = orderInfo.stockCode;
										cellValues[i][13] = orderInfo.accountId;
										cellValues[i][14] = orderInfo.hostMessage;

									}
									dataTable.setCellValues(cellValues);

									// The row colours are built from the same child list and in
									// the same order as cellValues, so each colour lines up with
									// its row.
									int[] secondTableRowColorArray = initSecondTableRowColorArray(orderMain);
									int[] firstTableRowColorArray = initFirstTableRowColorArray(orderMain);
									dataTable
											.setFirstTableRowColorArray(firstTableRowColorArray);
									dataTable
											.setSecondTableRowColorArray(secondTableRowColorArray);

								}
								dataTable
										.setOnRowClickListener(new DataTable.OnRowClickListener() {
											public void onRowClick(int rowId) {
												onRowClicked(rowId);
											}
										});
							} else {
								// With no orders, or no reply at all, the table is emptied and the
								// code "-32" is passed to the error dialog.
								dataTable.setCellValues(null);

								Message msg = new Message();
								msg.what = 2;
								msg.obj = "-32";
								handler2.sendMessage(msg);
							}
							dataTable.initUI(true);

						} catch (Exception ex) {
							ex.printStackTrace();
						} finally {
							// The finally block posts message 1 even when the load throws, so the
							// progress dialog is dismissed on every path.
							handler2.sendEmptyMessage(1);
						}
					}
				}).start();
				break;
			case 1:
				if (progressDynDialog != null) {
					progressDynDialog.dismiss();
				}
				break;
			case 2: {
				String result = (String) msg.obj;
				ErrDialog.errAlert(BuyOrSaleActivity.this, result);
			}
				break;
			}
		}
	};

	/**
	 * Performs the same return from amend mode to the order table as the success path of
	 * resultHandler, but does not show the success dialog.
	 */
	Handler handler3 = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (UPDATE.equals(orderSide)) {
				switchType = UPDATEDATA;
				stockCodeEditText.setText("");
				stockNumberEditText.setText("");
				stockPriceEditText.setText("");
				stockNameTextView.setText("- -");
				maxTextView.setText("- -");
				totalTextView.setText("- -");
				priceButton.setText(">");
				clearTips();
				if (stockInfo != null) {
					dataService.requestItemChannel(stockInfo.reqCode, 0, 3);
					stockInfo = null;
				}
				stockPriceChildren = null;
				stockPrice = null;
				BuyOrSaleActivity.this.onResume();
			}
		}
	};

	private static final int FP = LinearLayout.LayoutParams.FILL_PARENT;
	private static final int WC = LinearLayout.LayoutParams.WRAP_CONTENT;

	private TextView marketListTextView;

	/**
	 * This index selects from marketCodeList and marketNameList. onResume and onRowClicked treat
	 * index 0 as HKG, 1 as CNY and 2 as SGT, so the resource arrays must keep that order.
	 */
	private int marketListSelectIndex = 0;
	private String marketCode = "HKG";
	private String[] marketCodeList;
	private String[] marketNameList;

	/**
	 * These are pixel widths for the order table columns, measured with a default TextView paint
	 * so they scale with the text size.
	 */
	protected int w9;
	protected int w10;
	protected int w12;
	protected int w14;
	protected int w16;
	protected int w20;
	protected int w24;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// w9 to w14 are the widths of 9 to 14 digits. w16, w20 and w24 are the widths of 8, 10 and
		// 12 CJK characters, used for name-like columns.
		Paint paint = new TextView(this).getPaint();
		w9 = (int) paint.measureText("123456789");
		w10 = (int) paint.measureText("1234567890");
		w12 = (int) paint.measureText("123456789000");
		w14 = (int) paint.measureText("12345678900000");
		w16 = (int) paint.measureText("股票股票股票股票");
		w20 = (int) paint.measureText("股票股票股票股票股票");
		w24 = (int) paint.measureText("股票股票股票股票股票股票");

		res = getResources();
		GlobalUtil.setLocale(res);
		setContentView(GlobalUtil.getResourcesID(res, "cjs_trade_buyorsale",
				"layout"));

		initProgressDialog();

		numberFormat.setGroupingUsed(false);

		this.marketCodeList = ConfigMappingUtil.getMarketCodeArray(res);
		this.marketNameList = ConfigMappingUtil.getMarketNameArray(res);

		marketListTextView = (TextView) findViewById(GlobalUtil
				.getResourcesID(res, "MarketList", "id"));
		marketListTextView.setOnClickListener(this);

		marketCode = this.marketCodeList[marketListSelectIndex];
		marketListTextView.setText(this.marketNameList[marketListSelectIndex]);

		stockCodeEditText = (EditText) findViewById(GlobalUtil.getResourcesID(
				res, "stockCodeEditText", "id"));
		stockPriceEditText = (EditText) findViewById(GlobalUtil
				.getResourcesID(res, "stockPriceEditText", "id"));
		stockNumberEditText = (EditText) findViewById(GlobalUtil
				.getResourcesID(res, "stockNumberEditText", "id"));
		stockNameTextView = (TextView) findViewById(GlobalUtil
				.getResourcesID(res, "stockNameTextView", "id"));
		maxTextView = (TextView) findViewById(GlobalUtil.getResourcesID(res,
				"maxTextView", "id"));
		totalTextView = (TextView) findViewById(GlobalUtil.getResourcesID(res,
				"totalTextView", "id"));
		priceButton = (Button) findViewById(GlobalUtil.getResourcesID(res,
				"ButtonPrice", "id"));
		buyfristTextView = (TextView) findViewById(GlobalUtil.getResourcesID(
				res, "buyfristTextView", "id"));
		salefristTextView = (TextView) findViewById(GlobalUtil
				.getResourcesID(res, "salefristTextView", "id"));
		diffTextView = (TextView) findViewById(GlobalUtil.getResourcesID(res,
				"diffTextView", "id"));
		lotTextView = (TextView) findViewById(GlobalUtil.getResourcesID(res,
				"lotTextView", "id"));
		orderSideLinearLayout = (LinearLayout) findViewById(GlobalUtil
				.getResourcesID(res, "orderSideLinearLayout", "id"));
		orderSideTextView = (TextView) findViewById(GlobalUtil
				.getResourcesID(res, "orderSideTextView", "id"));

		// By reflection, looks among TextView's declared methods for either name of the "show soft
		// input on focus" setter. If one is found, it hides the soft keyboard and turns it off for
		// the three fields, so only the custom keypad enters text. Any exception is ignored, and
		// isExec then stays as it was.
		boolean isExec = false;
		try {
			Class cls = EditText.class;
			Method methods[] = cls.getSuperclass().getDeclaredMethods();
			for (Method m : methods) {
				String methodName = m.getName();
				if ("setShowSoftInputOnFocus"
						.equalsIgnoreCase(methodName)
						|| "setSoftInputShownOnFocus"
								.equalsIgnoreCase(methodName)) {
					BuyOrSaleActivity.this.getWindow().setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
					Method setShowSoftInputOnFocus = cls.getMethod(methodName,
							boolean.class);
					setShowSoftInputOnFocus.setAccessible(true);
					setShowSoftInputOnFocus
							.invoke(stockCodeEditText, false);
					setShowSoftInputOnFocus.invoke(
							stockPriceEditText, false);
					setShowSoftInputOnFocus.invoke(
							stockNumberEditText, false);
					isExec = true;
				}
			}
		} catch (Exception e) {

		}
		// When no setter was found or the call failed, TYPE_NULL input stops the system keyboard
		// from opening for these fields.
		if (!isExec) {
			stockCodeEditText.setInputType(EditorInfo.TYPE_NULL);
			stockPriceEditText.setInputType(EditorInfo.TYPE_NULL);
			stockNumberEditText.setInputType(EditorInfo.TYPE_NULL);
		}

		stockCodeEditText.setOnFocusChangeListener(this);
		stockPriceEditText.setOnFocusChangeListener(this);
		stockNumberEditText.setOnFocusChangeListener(this);

		stockCodeEditText.setOnClickListener(this);
		stockPriceEditText.setOnClickListener(this);
		stockNumberEditText.setOnClickListener(this);

		// Until a field gains focus, the keypad writes into the stock code field.
		currEditText = stockCodeEditText;

		LinearLayout middleLinearLayout = (LinearLayout) findViewById(GlobalUtil
				.getResourcesID(res, "switchmenu", "id"));
		// Each of the three tabs records the target mode, clears the form, drops the quote
		// subscription and calls onResume, which switches to that mode.
		middleToolBar = new ToolBar(this, 2,
				new ToolBarMember.OnTabClickListener() {
					public void onTabClick(int stringResourceID) {
						if (stringResourceID == GlobalUtil.getResourcesID(res,
								"trade_buy_alert_ok", "string")) {
							switchType = BUY;
						} else if (stringResourceID == GlobalUtil
								.getResourcesID(res, "trade_sale_alert_ok",
										"string")) {
							switchType = SALE;
						} else if (stringResourceID == GlobalUtil
								.getResourcesID(res, "trade_bottom_change",
										"string")) {
							switchType = UPDATEDATA;
						}
						stockCodeEditText.setText("");
						stockNumberEditText.setText("");
						stockPriceEditText.setText("");
						stockNameTextView.setText("- -");
						maxTextView.setText("- -");
						totalTextView.setText("- -");
						priceButton.setText(">");
						clearTips();
						if (stockInfo != null) {
							dataService.requestItemChannel(stockInfo.reqCode,
									0, 3);
							stockInfo = null;
						}
						stockPriceChildren = null;
						stockPrice = null;
						BuyOrSaleActivity.this.onResume();
					}
				});
		middleToolBar.setBackgroundColor(Color.parseColor("#DCDCDC"));
		middleLinearLayout.addView(middleToolBar);

		middleToolBar.addToolBarMember(new ToolBarMember(GlobalUtil
				.getResourcesID(res, "trade_buy_alert_ok", "string"), 0, 0));
		middleToolBar.addToolBarMember(new ToolBarMember(GlobalUtil
				.getResourcesID(res, "trade_sale_alert_ok", "string"), 0, 0));
		middleToolBar.addToolBarMember(new ToolBarMember(GlobalUtil
				.getResourcesID(res, "trade_bottom_change", "string"), 0, 0));

		middleToolBar.setSelectResourceID(GlobalUtil.getResourcesID(res,
				"trade_buy_alert_ok", "string"));

	}

	/**
	 * Takes one of two paths. If any of the data service, stock or quote is missing, or
	 * GlobalUtil.isExitApp is false, it rebuilds the screen for the current mode. Otherwise it
	 * only subscribes again to the stock already on screen, for example after returning from the
	 * web quote page that set isExitApp. It expects the intent to carry extras.
	 */
	public void onResume() {
		super.onResume();

		dataService = DataService.getInstance(0);
		tradeDataService = TradeDataService.getInstance(0);

		// The stock code comes from the "stockCode" extra, then from "code", and then from the
		// code field. A non-empty field sets isExitApp, which selects the resubscribe path when a
		// stock and its quote are still held.
		Bundle bundle = this.getIntent().getExtras();
		stockCode = bundle.getString("stockCode");
		if (stockCode == null) {
			stockCode = bundle.getString("code");
		}
		if (stockCode == null || "".equals(stockCode.trim())) {
			stockCode = stockCodeEditText.getText().toString();
			if (!"".equals(stockCode.trim())) {
				GlobalUtil.isExitApp = true;
			}
		}

		if (dataService == null || stockInfo == null || stockPrice == null
				|| GlobalUtil.isExitApp == false) {
			orderSide = bundle.getString("type");
			orderInfo = (OrderInfo) bundle.get("orderInfo");
			// A pending switchType takes priority over the intent's type. It also drops the
			// intent's stock code and order so that they do not refill the form.
			if (switchType != null) {
				orderSide = switchType;
				stockCode = null;
				orderInfo = null;
				switchType = null;
			}
			// A row click in the order table passes its order through switchOderInfo, because the
			// intent still holds the old extras.
			if (orderInfo == null && switchOderInfo != null) {
				orderInfo = switchOderInfo;
				switchOderInfo = null;
			}

			if (BUY.equals(orderSide)) {
				middleToolBar.setSelectResourceID(GlobalUtil.getResourcesID(res,
						"trade_buy_alert_ok", "string"));
			} else if (SALE.equals(orderSide)) {
				middleToolBar.setSelectResourceID(GlobalUtil.getResourcesID(res,
						"trade_sale_alert_ok", "string"));
			} else if (UPDATE.equals(orderSide) || UPDATEDATA.equals(orderSide)) {
				middleToolBar.setSelectResourceID(GlobalUtil.getResourcesID(res,
						"trade_bottom_change", "string"));
			}

			// The spinner must exist before the branches below call setSelection. It is built
			// again near the end, after the market may have changed.
			initPriceTypes();

			String title = "";

			RelativeLayout downOrderRelativeLayout = (RelativeLayout) findViewById(GlobalUtil
					.getResourcesID(res, "downOrderRelativeLayout", "id"));
			LinearLayout updateDataLinearLayout = (LinearLayout) findViewById(GlobalUtil
					.getResourcesID(res, "updateDataLinearLayout", "id"));
			// Table mode shows the order list in place of the form and starts loading it through
			// showData.
			if (orderSide != null && orderSide.equals(UPDATEDATA)) {
				updateDataLinearLayout.setVisibility(View.VISIBLE);
				downOrderRelativeLayout.setVisibility(View.GONE);
				title = res.getString(GlobalUtil.getResourcesID(res,
						"trade_bottom_change", "string"));

				topToolBar = (ToolBar) findViewById(GlobalUtil.getResourcesID(
						res, "topToolBar", "id"));

				topToolBar.setTitleText(title + "[" + GlobalUtilTrade.trac
						+ "]");

				topToolBar.setButtonText(GlobalUtil.getResourcesID(res,
						"inquiry_text", "string"));
				topToolBar.setmOnTabClickListener(new ToolBarMember.OnTabClickListener() {
					public void onTabClick(int stringResourceID) {
						if (stringResourceID == GlobalUtil.getResourcesID(res,
								"inquiry_text", "string")) {
							Intent intent = new Intent();
							intent.setClass(BuyOrSaleActivity.this,
									InquiryActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							BuyOrSaleActivity.this.startActivity(intent);
						}
					}
				});
				showData();
			} else {
				updateDataLinearLayout.setVisibility(View.GONE);
				downOrderRelativeLayout.setVisibility(View.VISIBLE);

				orderSideLinearLayout.setVisibility(View.GONE);

				priceTypeSpinner.setSelection(0);

				TextView maxBuyOrSaleTextView = (TextView) findViewById(GlobalUtil
						.getResourcesID(res, "maxBuyOrSale", "id"));
				TextView BuyMoneyTextView = (TextView) findViewById(GlobalUtil
						.getResourcesID(res, "BuyMoneyTextView", "id"));

				// New orders may choose the code and price type. Amend mode turns both off further
				// down.
				if (BUY.equals(orderSide) || SALE.equals(orderSide)) {
					stockCodeEditText.setEnabled(true);
					priceTypeSpinner.setEnabled(true);
				}

				// If a code is already known, focus moves straight to the price field.
				if (stockCode != null && !"".equals(stockCode.trim())) {
					stockPriceEditText.requestFocus();
				} else {
					stockCodeEditText.requestFocus();
				}

				if (BUY.equals(orderSide)) {
					title = res.getString(GlobalUtil.getResourcesID(res,
							"trade_buy", "string"));
					maxBuyOrSaleTextView.setText(GlobalUtil.getResourcesID(res,
							"trade_buy_max", "string"));
					BuyMoneyTextView.setText(GlobalUtil.getResourcesID(res,
							"trade_buy_money", "string"));

					// The selection is posted rather than set here. It then runs after this
					// method, including the initPriceTypes call near the end, has replaced the
					// spinner's adapter.
					handler4.sendEmptyMessage(0);
				} else if (SALE.equals(orderSide)) {
					title = res.getString(GlobalUtil.getResourcesID(res,
							"trade_sale", "string"));
					maxBuyOrSaleTextView.setText(GlobalUtil.getResourcesID(res,
							"trade_sale_max", "string"));
					BuyMoneyTextView.setText(GlobalUtil.getResourcesID(res,
							"trade_sale_getmoney", "string"));

					handler4.sendEmptyMessage(0);
				} else if (UPDATE.equals(orderSide)) {
					stockPriceEditText.requestFocus();

					orderSideLinearLayout.setVisibility(View.VISIBLE);
					stockPriceEditText.requestFocus();
					title = res.getString(GlobalUtil.getResourcesID(res,
							"trade_bottom_change", "string"));

					// An order side of "1" gets buy labels in red; "2" gets sell labels in green.
					if (NEW_BUY.equals(orderInfo.orderSide)) {
						maxBuyOrSaleTextView
								.setText(GlobalUtil.getResourcesID(res,
										"trade_buy_max", "string"));
						BuyMoneyTextView
								.setText(GlobalUtil.getResourcesID(res,
										"trade_buy_money", "string"));
						orderSideTextView.setText(GlobalUtil.getResourcesID(
								res, "trade_buy", "string"));
						orderSideTextView.setTextColor(Color.RED);
					} else if (NEW_SALE.equals(orderInfo.orderSide)) {
						maxBuyOrSaleTextView.setText(GlobalUtil
								.getResourcesID(res, "trade_sale_max", "string"));
						BuyMoneyTextView.setText(GlobalUtil.getResourcesID(res,
								"trade_sale_getmoney", "string"));
						orderSideTextView.setText(GlobalUtil.getResourcesID(
								res, "trade_sale", "string"));
						orderSideTextView.setTextColor(Color.GREEN);
					}

					// The form is filled from the order being amended: price with 3 decimals and
					// quantity without grouping.
					stockPriceEditText.setText(NumberUtil.decimalFormat(
							NumberUtil.getDouble(orderInfo.orderPrice, 0), 3));
					stockNumberEditText.setText(NumberUtil.volumeFormat(
							NumberUtil.getDouble(orderInfo.orderQuantity, 0),
							GlobalUtil.language, false));

					stockCodeEditText.setText(orderInfo.stockCode);
					stockCode = orderInfo.stockCode;

					stockCodeEditText.setEnabled(false);
					priceTypeSpinner.setEnabled(false);

					// Finds the index whose "key:label" entry has a key equal to the order's price
					// type, and posts that index to the spinner. Amend mode never uses the _2 list
					// in initPriceTypes, so the index matches the rebuilt spinner.
					CharSequence[] tradetypelist;
					if (!marketCode.equals("CNY")
							&& !marketCode.equals("SGT")) {
						tradetypelist = res.getStringArray(GlobalUtil
								.getResourcesID(res,
										"trade_downorder_tradetypelist",
										"array"));
					} else {
						tradetypelist = res.getStringArray(GlobalUtil
								.getResourcesID(res,
										"iasia_trade_downorder_tradetypelist",
										"array"));
					}
					for (int i = 0; i < tradetypelist.length; i++) {
						String tradetype = tradetypelist[i] + "";
						if (tradetype.substring(0, tradetype.indexOf(":"))
								.equals(orderInfo.priceType)) {
							handler4.sendEmptyMessage(i);
							break;
						}
					}
				}

				topToolBar = (ToolBar) findViewById(GlobalUtil.getResourcesID(
						res, "topToolBar", "id"));

				topToolBar.setTitleText(title + "[" + GlobalUtilTrade.trac
						+ "]");

				topToolBar.setButtonText(GlobalUtil.getResourcesID(res,
						"inquiry_text", "string"));
				topToolBar.setmOnTabClickListener(new ToolBarMember.OnTabClickListener() {
					public void onTabClick(int stringResourceID) {
						if (stringResourceID == GlobalUtil.getResourcesID(res,
								"inquiry_text", "string")) {
							Intent intent = new Intent();
							intent.setClass(BuyOrSaleActivity.this,
									InquiryActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							BuyOrSaleActivity.this.startActivity(intent);
						}
					}
				});

				ToolBar bottomToolBar = (ToolBar) findViewById(GlobalUtil
						.getResourcesID(res, "bottomToolBar", "id"));
				// The bottom toolbar is filled only while it is empty, so repeated onResume calls
				// do not add duplicate tabs.
				if (bottomToolBar.getmTabMembers().size() == 0) {
					bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil
							.getResourcesID(res, "bottom_menu_position",
									"string"), GlobalUtil.getResourcesID(res,
							"menu_chicang1", "drawable"), GlobalUtil
							.getResourcesID(res, "menu_chicang2", "drawable")));
					bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil
							.getResourcesID(res, "bottom_menu_order", "string"),
							GlobalUtil.getResourcesID(res, "menu_xiadan2",
									"drawable"), GlobalUtil.getResourcesID(res,
									"menu_xiadan2", "drawable")));
					bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil
							.getResourcesID(res, "bottom_menu_query", "string"),
							GlobalUtil.getResourcesID(res, "menu_chaxun1",
									"drawable"), GlobalUtil.getResourcesID(res,
									"menu_chaxun2", "drawable")));
					bottomToolBar
							.addToolBarMember(new ToolBarMember(GlobalUtil
									.getResourcesID(res, "bottom_menu_setting",
											"string"), GlobalUtil
									.getResourcesID(res, "menu_shezhi1",
											"drawable"), GlobalUtil
									.getResourcesID(res, "menu_shezhi2",
											"drawable")));
					bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil
							.getResourcesID(res, "bottom_menu_refresh",
									"string"), GlobalUtil.getResourcesID(res,
							"menu_shuanxin1", "drawable"), GlobalUtil
							.getResourcesID(res, "menu_shuanxin2", "drawable")));

					bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil
							.getResourcesID(res, "bottom_menu_back", "string"),
							GlobalUtil.getResourcesID(res, "menu_fanhui1",
									"drawable"), GlobalUtil.getResourcesID(res,
									"menu_fanhui2", "drawable")));

					bottomToolBar
							.setmOnTabClickListener(new ToolBarMember.OnTabClickListener() {
								public void onTabClick(int stringResourceID) {
									if (stringResourceID == GlobalUtil
											.getResourcesID(res,
													"bottom_menu_position",
													"string")) {
										Intent intent = new Intent();
										intent.setClass(BuyOrSaleActivity.this,
												FundsActivity.class);
										intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
										startActivity(intent);
									} else if (stringResourceID == GlobalUtil
											.getResourcesID(res,
													"bottom_menu_order",
													"string")) {
										Intent intent = new Intent();
										intent.putExtra("type", "B");
										intent.setClass(BuyOrSaleActivity.this,
												BuyOrSaleActivity.class);
										intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
										startActivity(intent);
									} else if (stringResourceID == GlobalUtil
											.getResourcesID(res,
													"bottom_menu_query",
													"string")) {
										Intent intent = new Intent();
										intent.setClass(BuyOrSaleActivity.this,
												OrderList.class);
										intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
										startActivity(intent);
									} else if (stringResourceID == GlobalUtil
											.getResourcesID(res,
													"bottom_menu_setting",
													"string")) {
										Intent intent = new Intent();
										intent.setClass(BuyOrSaleActivity.this,
												SystemActivity.class);
										startActivity(intent);
									} else if (stringResourceID == GlobalUtil
											.getResourcesID(res,
													"bottom_menu_refresh",
													"string")) {
										// Refresh applies only to the order table. It sets
										// refreshFlag to 1 before reloading.
										if (UPDATEDATA.equals(orderSide)) {
											refreshFlag = 1;
											showData();
										}
									} else if (stringResourceID == GlobalUtil
											.getResourcesID(res,
													"bottom_menu_back",
													"string")) {
										// Back first closes the keypad if it is open. Otherwise
										// amend mode returns to the order table, and the other
										// modes go to MainActivity.
										TableLayout keyTableLayout = (TableLayout) findViewById(GlobalUtil
												.getResourcesID(res,
														"keyTableLayout", "id"));
										if (keyTableLayout.getVisibility() == View.VISIBLE) {
											keyTableLayout
													.setVisibility(View.GONE);
										} else {
											if (UPDATE.equals(orderSide)) {
												switchType = UPDATEDATA;
												stockCodeEditText.setText("");
												stockPriceEditText.setText("");
												stockNumberEditText.setText("");
												stockNameTextView.setText("- -");
												maxTextView.setText("- -");
												totalTextView.setText("- -");
												priceButton.setText("...");
												clearTips();
												if (stockInfo != null) {
													dataService
															.requestItemChannel(
																	stockInfo.reqCode,
																	0, 3);
													stockInfo = null;
												}
												stockPriceChildren = null;
												stockPrice = null;
												BuyOrSaleActivity.this
														.onResume();
											} else {
												Intent intent = new Intent();
												intent.setClass(
														BuyOrSaleActivity.this,
														MainActivity.class);
												intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
												startActivity(intent);
											}
										}
									}
								}
							});
				}

				params.weight = 1;
				// GlobalUtil.usage decides which of the two colours marks the ask and which marks
				// the bid.
				if (GlobalUtil.usage == 0) {
					colorSale = "#66ff00";
					colorBuy = "#ff232d";
				} else {
					colorSale = "#ff232d";
					colorBuy = "#66ff00";
				}

				// The watcher is removed before it is added, so repeated onResume calls register
				// it only once on each field.
				stockPriceEditText.removeTextChangedListener(this);
				stockPriceEditText.addTextChangedListener(this);

				buttonAdd = (Button) findViewById(GlobalUtil.getResourcesID(res,
						"ButtonAdd", "id"));
				buttonAdd.setOnClickListener(this);
				buttonSubtract = (Button) findViewById(GlobalUtil
						.getResourcesID(res, "ButtonSubtract", "id"));
				buttonSubtract.setOnClickListener(this);
				priceButton = (Button) findViewById(GlobalUtil.getResourcesID(
						res, "ButtonPrice", "id"));
				priceButton.setOnClickListener(this);

				Button button = (Button) findViewById(GlobalUtil
						.getResourcesID(res, "ButtonVolumnAdd", "id"));
				button.setOnClickListener(this);
				Button button1 = (Button) findViewById(GlobalUtil
						.getResourcesID(res, "ButtonVolumnSubtract", "id"));
				button1.setOnClickListener(this);
				findViewById(
						GlobalUtil.getResourcesID(res, "ButtonMore", "id"))
						.setOnClickListener(this);

				stockNumberEditText.removeTextChangedListener(this);
				stockNumberEditText.addTextChangedListener(this);

				maxTextView = (TextView) findViewById(GlobalUtil
						.getResourcesID(res, "maxTextView", "id"));
				totalTextView = (TextView) findViewById(GlobalUtil
						.getResourcesID(res, "totalTextView", "id"));
				diffTextView = (TextView) findViewById(GlobalUtil
						.getResourcesID(res, "diffTextView", "id"));
				lotTextView = (TextView) findViewById(GlobalUtil
						.getResourcesID(res, "lotTextView", "id"));

				// The two branches differ only in the web quote button, which is shown with
				// delayed service and hidden otherwise.
				if (GlobalUtil.isDelayedService) {
					Button button2 = (Button) findViewById(GlobalUtil
							.getResourcesID(res, "buyButton", "id"));
					button2.setVisibility(View.VISIBLE);
					button2.setTextColor(Color.parseColor("#FF0000"));
					if (BUY.equals(orderSide)) {
						button2.setText(GlobalUtil.getResourcesID(res,
								"trade_buy", "string"));
					} else if (SALE.equals(orderSide)) {
						button2.setText(GlobalUtil.getResourcesID(res,
								"trade_sale", "string"));
					} else if (UPDATE.equals(orderSide)) {
						// In CNY and SGT the amend button is greyed, because onClick returns early
						// for an amendment in those markets.
						if (marketCode.equals("CNY")
								|| marketCode
										.equals("SGT")) {
							button2.setTextColor(Color.parseColor("#9C999C"));
						}

						button2.setText(GlobalUtil
								.getResourcesID(
										res,
										"trade_changeorcancel_order_handle_changeorder",
										"string"));
					}
					button2.setOnClickListener(this);

					button2 = (Button) findViewById(GlobalUtil.getResourcesID(
							res, "clearButton", "id"));
					// In amend mode the clear button becomes a cancel-order button; onClick
					// handles it with orderType "3".
					if (UPDATE.equals(orderSide)) {
						button2.setText(GlobalUtil.getResourcesID(res,
								"trade_cancelorder_alert_ok", "string"));
					} else {
						button2.setText(GlobalUtil.getResourcesID(res,
								"clear_input", "string"));
					}
					button2.setOnClickListener(this);

					Button button3 = (Button) findViewById(GlobalUtil
							.getResourcesID(res, "webPriceButton", "id"));
					button3.setVisibility(View.VISIBLE);
					button3.setOnClickListener(this);
				} else {
					Button button2 = (Button) findViewById(GlobalUtil
							.getResourcesID(res, "buyButton", "id"));
					button2.setVisibility(View.VISIBLE);
					button2.setTextColor(Color.parseColor("#FF0000"));
					if (BUY.equals(orderSide)) {
						button2.setText(GlobalUtil.getResourcesID(res,
								"trade_buy", "string"));
					} else if (SALE.equals(orderSide)) {
						button2.setText(GlobalUtil.getResourcesID(res,
								"trade_sale", "string"));
					} else if (UPDATE.equals(orderSide)) {
						if (marketCode.equals("CNY")
								|| marketCode
										.equals("SGT")) {
							button2.setTextColor(Color.parseColor("#9C999C"));
						}

						button2.setText(GlobalUtil
								.getResourcesID(
										res,
										"trade_changeorcancel_order_handle_changeorder",
										"string"));
					}
					button2.setOnClickListener(this);

					button2 = (Button) findViewById(GlobalUtil.getResourcesID(
							res, "clearButton", "id"));
					if (UPDATE.equals(orderSide)) {
						button2.setText(GlobalUtil.getResourcesID(res,
								"trade_cancelorder_alert_ok", "string"));
					} else {
						button2.setText(GlobalUtil.getResourcesID(res,
								"clear_input", "string"));
					}
					button2.setOnClickListener(this);

					button2 = (Button) findViewById(GlobalUtil.getResourcesID(
							res, "webPriceButton", "id"));
					button2.setVisibility(View.GONE);

				}

				initPriceValues();

				// Turns an incoming code into a prefixed request code and picks the market. Codes
				// of 5 or fewer characters are zero-padded to 5 and prefixed "E", for example
				// "700" becomes "E00700" (index 0). Longer codes starting with "6" are prefixed
				// "B" (index 1), and all others "A" (index 2).
				if (stockCode != null && !stockCode.trim().equals("")) {
					int which = 0;
					int len = 5 - stockCode.length();

					if (stockCode.length() <= 5) {
						for (int i = 0; i < len; i++) {
							stockCode = "0" + stockCode;
						}
						stockCode = "E" + stockCode;
						which = 0;
					} else if (stockCode.startsWith("6")) {
						stockCode = "B" + stockCode;
						which = 1;
					} else {
						stockCode = "A" + stockCode;
						which = 2;
					}

					marketListSelectIndex = which;
					marketCode = marketCodeList[marketListSelectIndex];
					marketListTextView
							.setText(marketNameList[marketListSelectIndex]);

					handleStockInfo(stockCode);
				}

				initPriceTypes();

				clearTips();

				super.drawTradeTel(this);

				super.getTradeImageView().setVisibility(View.GONE);

				TableLayout keyTableLayout = (TableLayout) findViewById(GlobalUtil
						.getResourcesID(res, "keyTableLayout", "id"));
				if (keyTableLayout.getVisibility() == View.VISIBLE) {
					keyTableLayout.setVisibility(View.GONE);
				}

				// orderSide must be non-null here. The provider flag is on for the three trading
				// modes.
				if (orderSide.equals(BUY) || orderSide.equals(SALE)
						|| orderSide.equals(UPDATE)) {
					topToolBar.setProvider(true);
				} else {
					topToolBar.setProvider(false);
				}
				showProviderTips();
			}
		} else {
			// Resubscribe path: this activity again receives pushes for the held quote, the quote
			// is requested again, the channel is opened with flag 1, and isExitApp is reset so the
			// next onResume rebuilds normally.
			dataService.currActivity = this;
			dataService.setHandler(pushHandler);
			dataService.searchPrice(stockPrice);
			dataService.requestItemChannel(stockPrice.reqCode, 1, 3);
			GlobalUtil.isExitApp = false;
		}
	}

	private void showProviderTips() {
		topToolBar.setMarket(marketCode);
	}

	protected void onPause() {
		// The current stock's channel is closed when leaving the screen. clearData sets
		// currActivity to null once it has done this itself.
		if (dataService.currActivity != null && stockInfo != null) {
			dataService.requestItemChannel(stockInfo.reqCode, 0, 3);
		}
		super.onPause();
	}

	private Handler handler4 = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// msg.what carries the spinner position to select.
			priceTypeSpinner.setSelection(msg.what);
		}
	};

	/**
	 * Builds the price picker from the current quote. CNY and SGT force 3 decimals. HKG uses the
	 * single-level list with delayed service and the ten-level list otherwise. CNY and SGT use ten
	 * levels only when isShowFivePrice is set. Other markets, or a missing stockInfo, leave
	 * priceValues unchanged.
	 */
	private void initPriceValues() {
		if (stockInfo != null) {
			int accuracy = stockInfo.accuracy;
			if (marketCode.equals("CNY")
					|| marketCode.equals("SGT")) {
				accuracy = 3;
			}
			if (marketCode.equals("HKG")) {
				if (GlobalUtil.isDelayedService) {
					initOnePrice(accuracy);
				} else {
					initTenPrice(accuracy);
				}
			}
			if (marketCode.equals("CNY")
					|| marketCode.equals("SGT")) {
				if (!GlobalUtil.isShowFivePrice) {
					initOnePrice(accuracy);
				} else {
					initTenPrice(accuracy);
				}
			}
		}
	}

	/**
	 * Appends "/price(volume)" to each label. Entry 0 is the best ask and entry 1 the best bid.
	 * The ButtonPrice handler splits each entry at its first "/" and first "(", so the resource
	 * labels must contain neither character.
	 */
	private void initOnePrice(int accuracy) {
		if (stockPriceChildren != null) {
			priceValues = res.getStringArray(GlobalUtil.getResourcesID(res,
					"trade_price_selection_delay", "array"));
			priceValues[0] += "/"
					+ NumberUtil.decimalFormat(stockPriceChildren.sellPrice,
							accuracy)
					+ "("
					+ NumberUtil.volumeFormat(stockPriceChildren.sellVolume, 0,
							true) + ")";
			priceValues[1] += "/"
					+ NumberUtil.decimalFormat(stockPriceChildren.buyPrice,
							accuracy)
					+ "("
					+ NumberUtil.volumeFormat(stockPriceChildren.buyVolume, 0,
							true) + ")";
		}
	}

	/**
	 * Needs at least 20 resource entries. Entries 0 to 9 are ask levels 10 down to 1, and entries
	 * 10 to 19 are bid levels 1 to 10, so the list reads from the highest ask to the lowest bid.
	 */
	private void initTenPrice(int accuracy) {
		if (stockPriceChildren != null) {
			priceValues = res.getStringArray(GlobalUtil.getResourcesID(res,
					"trade_price_selection", "array"));
			priceValues[0] += "/"
					+ NumberUtil.decimalFormat(stockPriceChildren.sellPrice10,
							accuracy)
					+ "("
					+ NumberUtil.volumeFormat(stockPriceChildren.sellVolume10,
							0, true) + ")";
			priceValues[1] += "/"
					+ NumberUtil.decimalFormat(stockPriceChildren.sellPrice9,
							accuracy)
					+ "("
					+ NumberUtil.volumeFormat(stockPriceChildren.sellVolume9,
							0, true) + ")";
			priceValues[2] += "/"
					+ NumberUtil.decimalFormat(stockPriceChildren.sellPrice8,
							accuracy)
					+ "("
					+ NumberUtil.volumeFormat(stockPriceChildren.sellVolume8,
							0, true) + ")";
			priceValues[3] += "/"
					+ NumberUtil.decimalFormat(stockPriceChildren.sellPrice7,
							accuracy)
					+ "("
					+ NumberUtil.volumeFormat(stockPriceChildren.sellVolume7,
							0, true) + ")";
			priceValues[4] += "/"
					+ NumberUtil.decimalFormat(stockPriceChildren.sellPrice6,
							accuracy)
					+ "("
					+ NumberUtil.volumeFormat(stockPriceChildren.sellVolume6,
							0, true) + ")";
			priceValues[5] += "/"
					+ NumberUtil.decimalFormat(stockPriceChildren.sellPrice5,
							accuracy)
					+ "("
					+ NumberUtil.volumeFormat(stockPriceChildren.sellVolume5,
							0, true) + ")";
			priceValues[6] += "/"
					+ NumberUtil.decimalFormat(stockPriceChildren.sellPrice4,
							accuracy)
					+ "("
					+ NumberUtil.volumeFormat(stockPriceChildren.sellVolume4,
							0, true) + ")";
			priceValues[7] += "/"
					+ NumberUtil.decimalFormat(stockPriceChildren.sellPrice3,
							accuracy)
					+ "("
					+ NumberUtil.volumeFormat(stockPriceChildren.sellVolume3,
							0, true) + ")";
			priceValues[8] += "/"
					+ NumberUtil.decimalFormat(stockPriceChildren.sellPrice2,
							accuracy)
					+ "("
					+ NumberUtil.volumeFormat(stockPriceChildren.sellVolume2,
							0, true) + ")";
			priceValues[9] += "/"
					+ NumberUtil.decimalFormat(stockPriceChildren.sellPrice,
							accuracy)
					+ "("
					+ NumberUtil.volumeFormat(stockPriceChildren.sellVolume, 0,
							true) + ")";

			priceValues[10] += "/"
					+ NumberUtil.decimalFormat(stockPriceChildren.buyPrice,
							accuracy)
					+ "("
					+ NumberUtil.volumeFormat(stockPriceChildren.buyVolume, 0,
							true) + ")";
			priceValues[11] += "/"
					+ NumberUtil.decimalFormat(stockPriceChildren.buyPrice2,
							accuracy)
					+ "("
					+ NumberUtil.volumeFormat(stockPriceChildren.buyVolume2,
							0, true) + ")";
			priceValues[12] += "/"
					+ NumberUtil.decimalFormat(stockPriceChildren.buyPrice3,
							accuracy)
					+ "("
					+ NumberUtil.volumeFormat(stockPriceChildren.buyVolume3,
							0, true) + ")";
			priceValues[13] += "/"
					+ NumberUtil.decimalFormat(stockPriceChildren.buyPrice4,
							accuracy)
					+ "("
					+ NumberUtil.volumeFormat(stockPriceChildren.buyVolume4, 0,
							true) + ")";
			priceValues[14] += "/"
					+ NumberUtil.decimalFormat(stockPriceChildren.buyPrice5,
							accuracy)
					+ "("
					+ NumberUtil.volumeFormat(stockPriceChildren.buyVolume5, 0,
							true) + ")";
			priceValues[15] += "/"
					+ NumberUtil.decimalFormat(stockPriceChildren.buyPrice6,
							accuracy)
					+ "("
					+ NumberUtil.volumeFormat(stockPriceChildren.buyVolume6, 0,
							true) + ")";
			priceValues[16] += "/"
					+ NumberUtil.decimalFormat(stockPriceChildren.buyPrice7,
							accuracy)
					+ "("
					+ NumberUtil.volumeFormat(stockPriceChildren.buyVolume7, 0,
							true) + ")";
			priceValues[17] += "/"
					+ NumberUtil.decimalFormat(stockPriceChildren.buyPrice8,
							accuracy)
					+ "("
					+ NumberUtil.volumeFormat(stockPriceChildren.buyVolume8, 0,
							true) + ")";
			priceValues[18] += "/"
					+ NumberUtil.decimalFormat(stockPriceChildren.buyPrice9,
							accuracy)
					+ "("
					+ NumberUtil.volumeFormat(stockPriceChildren.buyVolume9, 0,
							true) + ")";
			priceValues[19] += "/"
					+ NumberUtil.decimalFormat(stockPriceChildren.buyPrice10,
							accuracy)
					+ "("
					+ NumberUtil.volumeFormat(stockPriceChildren.buyVolume10,
							0, true) + ")";
		}
	}

	/**
	 * Rebuilds the price type spinner for the current market. HKG and other non-CNY/SGT markets
	 * use the default list, or the _2 variant when GlobalUtilTrade.priceTypeFlag is off and the
	 * mode is not amend or table. CNY and SGT use their own list. Each entry must contain ":",
	 * because the key and label are split at the first one.
	 */
	private void initPriceTypes() {
		priceTypeSpinner = (Spinner) findViewById(GlobalUtil.getResourcesID(
				res, "PriceTypeList", "id"));

		CharSequence[] tradeTypeList;
		if (!marketCode.equals("CNY")
				&& !marketCode.equals("SGT")) {
			tradeTypeList = res.getStringArray(GlobalUtil.getResourcesID(res,
					"trade_downorder_tradetypelist", "array"));
			if (!GlobalUtilTrade.priceTypeFlag && !UPDATE.equals(orderSide)&& !UPDATEDATA.equals(orderSide)) {
				tradeTypeList = res.getStringArray(GlobalUtil.getResourcesID(
						res, "trade_downorder_tradetypelist_2", "array"));
			}
		} else {
			tradeTypeList = res.getStringArray(GlobalUtil.getResourcesID(res,
					"iasia_trade_downorder_tradetypelist", "array"));
		}

		int typeListLength = tradeTypeList.length;
		priceTypeKeys = new CharSequence[typeListLength];
		priceTypeValues = new CharSequence[typeListLength];

		for (int i = 0; i < typeListLength; i++) {
			String tradeType = tradeTypeList[i] + "";
			priceTypeKeys[i] = tradeType.subSequence(0, tradeType.indexOf(":"));
			priceTypeValues[i] = tradeType.subSequence(
					tradeType.indexOf(":") + 1, tradeType.length());
		}

		ArrayAdapter<CharSequence> priceTypeAdapter = new ArrayAdapter<CharSequence>(
				this, android.R.layout.simple_spinner_item, priceTypeValues);
		priceTypeAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		priceTypeSpinner.setAdapter(priceTypeAdapter);

		priceTypeSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView av, View v,
							int position, long id) {

						// Choosing the auction type empties and locks the price input and its step
						// buttons, clears the max and total labels, and moves focus to quantity.
						// Any other type unlocks them again.
						if (!isAuctionType(position)) {
							stockPriceEditText.setEnabled(true);
							priceButton.setEnabled(true);
							buttonAdd.setEnabled(true);
							buttonSubtract.setEnabled(true);
						} else {
							stockPriceEditText.setText("");
							stockPriceEditText.setEnabled(false);
							priceButton.setText("...");
							priceButton.setEnabled(false);
							buttonAdd.setEnabled(false);
							buttonSubtract.setEnabled(false);

							maxTextView.setText("- -");
							totalTextView.setText("- -");
							stockNumberEditText.requestFocus();

						}
					}

					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

	}

	// 竞价交易时隐藏价格输入框
	private boolean isAuctionType(int selectedIndex) {
		// selectedIndex must be a valid position in priceTypeKeys.
		return "O".equals(priceTypeKeys[selectedIndex]);
	}

	private void clearTips() {
		buyfristTextView.setText("--");
		salefristTextView.setText("--");
		diffTextView.setText("-.---/-.---");
		lotTextView.setText("--");
	}

	/**
	 * Builds the confirmation dialog. The title and button depend on the mode and orderType. The
	 * total is price × quantity plus the fee for a buy, or minus it for a sell. HKG uses
	 * CalcBuyOrder_Fee with the warrant flag, and CNY and SGT use CalcBuyOrder_Fee_CNY. For
	 * example, 1000 shares at 10 give 10000 ± fee. Any other market shows 0.
	 */
	private void dialogCreate() {
		String stockCode = stockCodeEditText.getText().toString().trim();
		String stockName = stockCode;

		if (stockInfo != null) {
			stockName = stockInfo.name;
		}

		// Both IDs stay 0 if amend mode reaches here with an orderType other than "2" or "3".
		int title = 0;
		int ok = 0;

		if (BUY.equals(orderSide)) {
			ok = GlobalUtil.getResourcesID(res, "trade_buy_alert_ok", "string");
			title = GlobalUtil.getResourcesID(res, "trade_buy_alert_title",
					"string");
		} else if (SALE.equals(orderSide)) {
			ok = GlobalUtil
					.getResourcesID(res, "trade_sale_alert_ok", "string");
			title = GlobalUtil.getResourcesID(res, "trade_sale_alert_title",
					"string");
		} else if (UPDATE.equals(orderSide)) {
			String orderId = orderInfo.orderId;

			if ("2".equals(orderType)) {
				ok = GlobalUtil.getResourcesID(res, "trade_modorder_alert_tok",
						"string");
				title = GlobalUtil.getResourcesID(res,
						"trade_modorder_alert_title", "string");
			} else if ("3".equals(orderType)) {
				ok = GlobalUtil.getResourcesID(res,
						"trade_cancelorder_alert_ok", "string");
				title = GlobalUtil.getResourcesID(res,
						"trade_cancelorder_alert_title", "string");
			}
		}

		String localOrderSide;
		// In amend mode the side comes from the original order: "1" means buy, and any other value
		// is treated as sell.
		if (UPDATE.equals(orderSide)) {
			if (NEW_BUY.equals(orderInfo.orderSide)) {
				localOrderSide = BUY;
			} else {
				localOrderSide = SALE;
			}
		} else {
			localOrderSide = orderSide;
		}

		if (!isAuctionType(priceTypeSpinner.getSelectedItemPosition())) {
			String price = stockPriceEditText.getText().toString().trim();
			String volumn = stockNumberEditText.getText().toString()
					.replaceAll(",", "").trim();

			double p2 = NumberUtil.getDouble(price, 0);
			double iv = NumberUtil.getDouble(volumn, 0);
			double sum = 0.0;
			if (localOrderSide.equals(BUY)) {
				if ("HKG".equals(marketCode)) {
					sum = (p2 * iv + tradeDataService.CalcBuyOrder_Fee(null,
							p2 * iv, isWarrant));
				} else if ("CNY".equals(marketCode)
						|| "SGT".equals(marketCode)) {
					sum = (p2 * iv + tradeDataService.CalcBuyOrder_Fee_CNY(p2
							* iv, BUY));
				}
			} else {
				if ("HKG".equals(marketCode)) {
					sum = (p2 * iv - tradeDataService.CalcBuyOrder_Fee(null,
							p2 * iv, isWarrant));
				} else if ("CNY".equals(marketCode)
						|| "SGT".equals(marketCode)) {
					sum = (p2 * iv - tradeDataService.CalcBuyOrder_Fee_CNY(p2
							* iv, SALE));
				}
			}
			String total = NumberUtil.decimalFormat(sum, 3);

			dialog = new CommisionDialog(this, res.getString(title),
					GlobalUtilTrade.trac + "", stockCode, stockName,
					price, volumn, total, ok);
			dialog.show();
		} else {
			String volumn = stockNumberEditText.getText().toString()
					.replaceAll(",", "").trim();
			dialog = new CommisionDialog(this, res.getString(title),
					GlobalUtilTrade.trac + "", stockCode, stockName, res
					.getString(GlobalUtil.getResourcesID(res,
							"trade_market_price", "string")), volumn, "---", ok);
			dialog.show();
		}
	}

	public void commit() {
		// Step 2 skips the confirmation dialog and sends at once.
		commit2(2);
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Enter moves focus through the form: code to price (or straight to quantity for an
		// auction type), then price to quantity.
		if (keyCode == KeyEvent.KEYCODE_ENTER) {
			if (stockCodeEditText.isFocused()) {
				if (!isAuctionType(priceTypeSpinner.getSelectedItemPosition())) {
					stockPriceEditText.requestFocus();
				} else {
					stockNumberEditText.requestFocus();
				}
			} else if (stockPriceEditText.isFocused()) {
				stockNumberEditText.requestFocus();
			}
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * First check of an order, reached from the buy button with step 1. For an amendment, the
	 * price and quantity are compared with the order's price and remaining quantity (ordered minus
	 * filled). For example, 2000 ordered at 5.00 with 500 filled stops here if the user enters
	 * 5.00 and 1500.
	 */
	private void confirmAndBuy(int step) {
		stockCode = stockCodeEditText.getText().toString().trim();
		String price = "0";
		String volumn = stockNumberEditText.getText().toString()
				.replaceAll(",", "").trim();
		// The quantity is parsed in base 10 with a default of 0, so a blank or non-numeric entry
		// fails the ivolumn > 0 test below.
		int ivolumn = NumberUtil.getInt(volumn, 0, 10);

		if (!isAuctionType(priceTypeSpinner.getSelectedItemPosition())) {
			price = stockPriceEditText.getText().toString().replaceAll(",", "")
					.trim();
		}
		if (orderType != null
				&& "2".equals(orderType)
				&& orderInfo != null) {
			double localPrice = NumberUtil.getDouble(price, 0);
			double localVolumn = NumberUtil.getDouble(volumn, 0);
			if (localPrice == NumberUtil.getDouble(orderInfo.orderPrice, 0)
					&& localVolumn == (NumberUtil.getDouble(
							orderInfo.orderQuantity, 0) - NumberUtil
							.getDouble(orderInfo.filledQuantity, 0))) {
				Toast toast = Toast.makeText(BuyOrSaleActivity.this,
						GlobalUtil.getResourcesID(res,
								"trade_nochangeorder_alter", "string"),
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}
		}

		// Needs a loaded stock, a non-empty code, a non-empty price and a positive quantity. An
		// auction order passes the price test because price stays "0".
		if (stockInfo != null && !"".equals(stockCode) && !"".equals(price)
				&& !"".equals(volumn) && ivolumn > 0) {

			if (stockInfo != null) {
				// An HKG stock marked with state -1, or with no positive lot size, is refused as
				// an invalid code.
				if (marketCode.equals("HKG")
						&& (stockInfo.state == -1 || stockInfo.lotSize <= 0)) {
					cancelDialog();
					Toast toast = Toast.makeText(BuyOrSaleActivity.this,
							GlobalUtil.getResourcesID(res,
									"trade_input_code_err", "string"),
							Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} else {
					if (!isAuctionType(priceTypeSpinner
							.getSelectedItemPosition())) {
						double p = NumberUtil.getDouble(price, 0);

						if (BUY.equals(orderSide)) {
							// Tick check: the price × 1000 must be a whole multiple of 1000 ×
							// tick. For example, 10.02 gives 10020, and the down tick for 10.02 is
							// 0.02 (20), so it passes; 10.03 gives 10030, which leaves 10 and
							// triggers the warning. OK still continues, and Cancel does nothing. A
							// zero tick fails the check.
							double priceDownDiff = getPriceDownDiff(p);
							if (priceDownDiff != 0
									&& getMultiplyDouble(p, 1000) % (1000 * priceDownDiff) == 0) {
								checkBuyPrice(step);
							} else {
								new AlertDialog.Builder(BuyOrSaleActivity.this)
										.setTitle(
												GlobalUtil
														.getResourcesID(res,
																"alert_info",
																"string"))
										.setMessage(
												GlobalUtil
														.getResourcesID(
																res,
																"trade_common_trade_price_diff_error",
																"string"))
										.setPositiveButton(
												GlobalUtil.getResourcesID(res,
														"dialog_ok", "string"),
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int whichButton) {
														checkBuyPrice(step);
													}
												})
										.setNegativeButton(
												GlobalUtil.getResourcesID(res,
														"dialog_cancel",
														"string"),
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int whichButton) {
													}
												}).create().show();
							}
						} else {
							// The sell path tests against the up tick, whose bands include their
							// lower edge. A sell at exactly 10.00 is therefore checked against
							// 0.02, while a buy at 10.00 is checked against 0.01.
							double priceUpDiff = getPriceUpDiff(p);
							// Same grid test against the up-tick size.
							if (priceUpDiff != 0
									&& getMultiplyDouble(p, 1000) % (1000 * priceUpDiff) == 0) {
								checkSellPrice(step);
							} else {
								new AlertDialog.Builder(BuyOrSaleActivity.this)
										.setTitle(
												GlobalUtil
														.getResourcesID(res,
																"alert_info",
																"string"))
										.setMessage(
												GlobalUtil
														.getResourcesID(
																res,
																"trade_common_trade_price_diff_error",
																"string"))
										.setPositiveButton(
												GlobalUtil.getResourcesID(res,
														"dialog_ok", "string"),
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int whichButton) {
														checkSellPrice(step);
													}
												})
										.setNegativeButton(
												GlobalUtil.getResourcesID(res,
														"dialog_cancel",
														"string"),
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int whichButton) {
													}
												}).create().show();
							}
						}
					}
				}
			} else {
				cancelDialog();
				Toast toast = Toast.makeText(BuyOrSaleActivity.this, GlobalUtil
						.getResourcesID(res, "trade_common_trade_no_volumn",
								"string"), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();

			}
		} else {
			cancelDialog();
			Toast toast = Toast.makeText(BuyOrSaleActivity.this, GlobalUtil
					.getResourcesID(res, "trade_input_alert", "string"),
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}

	/**
	 * Buys inside a band around the quote go straight to commit2. The band runs from the best bid
	 * stepped down 20 ticks to the best ask stepped up 10 ticks, with both edges excluded. For
	 * example, bid 9.99 and ask 10.00 give 9.79 and 10.20. Outside the band, tipCreate warns
	 * first, except in SHA and SZA. Needs stockInfo.
	 */
	public void checkBuyPrice(final int step) {
		stockCode = stockCodeEditText.getText().toString().trim();
		String price = "0";
		if (!isAuctionType(priceTypeSpinner.getSelectedItemPosition())) {
			price = stockPriceEditText.getText().toString().replaceAll(",", "")
					.trim();
		}

		double p = NumberUtil.getDouble(price, 0);
		// Each step uses the tick for the price it has reached, so the walk follows band changes:
		// from 10.00 every up tick is 0.02.
		double sell10 = stockInfo.sellPrice;
		for (int i = 0; i < 10; i++) {
			sell10 += getPriceUpDiff(sell10);
		}
		double buy20 = stockInfo.buyPrice;
		for (int i = 0; i < 20; i++) {
			buy20 -= getPriceDownDiff(buy20);
		}

		if (p < (sell10 - 0.00001) && p > (buy20 + 0.00001)) {
			commit2(step);
		} else {
			if (marketCode.equals("SHA")
					|| marketCode.equals("SZA")) {
				commit2(step);
			} else {
				tipCreate(step);
			}
		}
	}

	/**
	 * This is the mirror of checkBuyPrice for sells, with a wider band on the ask side: ask plus
	 * 20 ticks and bid minus 10 ticks.
	 */
	public void checkSellPrice(final int step) {
		stockCode = stockCodeEditText.getText().toString().trim();
		String price = "0";
		if (!isAuctionType(priceTypeSpinner.getSelectedItemPosition())) {
			price = stockPriceEditText.getText().toString().replaceAll(",", "")
					.trim();
		}
		double p = NumberUtil.getDouble(price, 0);
		double sell20 = stockInfo.sellPrice;
		for (int i = 0; i < 20; i++) {
			sell20 += getPriceUpDiff(sell20);
		}
		double buy10 = stockInfo.buyPrice;
		for (int i = 0; i < 10; i++) {
			buy10 -= getPriceDownDiff(buy10);
		}

		if (p < (sell20 - 0.00001) && p > (buy10 + 0.00001)) {
			commit2(step);
		} else {
			if (marketCode.equals("SHA")
					|| marketCode.equals("SZA")) {
				commit2(step);
			} else {
				tipCreate(step);
			}
		}
	}

	/**
	 * Touching any of the three input fields only reopens the keypad, because the focus handler
	 * has already chosen the target. The market picker, the buy/amend button and the clear/cancel
	 * button work at any time. The price, step and quantity buttons further down need a loaded
	 * stock.
	 */
	public void onClick(View v) {
		TableLayout keyTableLayout = (TableLayout) findViewById(GlobalUtil
				.getResourcesID(res, "keyTableLayout", "id"));

		if (v.getId() == GlobalUtil.getResourcesID(res, "stockCodeEditText",
				"id")) {
			if (keyTableLayout.getVisibility() == View.GONE) {
				keyTableLayout.setVisibility(View.VISIBLE);
			}
		} else if (v.getId() == GlobalUtil.getResourcesID(res,
				"stockPriceEditText", "id")) {
			if (keyTableLayout.getVisibility() == View.GONE) {
				keyTableLayout.setVisibility(View.VISIBLE);
			}
		} else if (v.getId() == GlobalUtil.getResourcesID(res,
				"stockNumberEditText", "id")) {
			if (keyTableLayout.getVisibility() == View.GONE) {
				keyTableLayout.setVisibility(View.VISIBLE);
			}
		} else if (v.getId() == GlobalUtil.getResourcesID(res, "MarketList",
				"id")) {
			new AlertDialog.Builder(this).setTitle(
					GlobalUtil.getResourcesID(res, "select_market", "string"))
					.setSingleChoiceItems(marketNameList,
							marketListSelectIndex,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									GlobalUtil.isChina();
									try {
										marketListSelectIndex = which;
										marketCode = marketCodeList[marketListSelectIndex];
										marketListTextView
												.setText(marketNameList[marketListSelectIndex]);
										// The price type lists differ by market, so the spinner is
										// rebuilt. clearData then drops the old stock and its
										// subscription.
										initPriceTypes();

										clearData();
										stockCodeEditText.requestFocus();

										topToolBar.setMarket(marketCode);
									} catch (Exception ex) {
										ex.printStackTrace();
									}
								}
							}).show();
		}

		// In amend mode, CNY and SGT orders cannot be amended from here, and the tap is ignored.
		// Otherwise orderType is set, and confirmAndBuy runs the checks that lead to the
		// confirmation dialog.
		if (v.getId() == GlobalUtil.getResourcesID(res, "buyButton", "id")) {
			if (UPDATE.equals(orderSide)) {
				if (marketCode.equals("CNY")
						|| marketCode.equals("SGT")) {
					return;
				}

				orderType = "2";
			} else {
				orderType = "1";
			}
			confirmAndBuy(1);
		} else if (v.getId() == GlobalUtil.getResourcesID(res, "clearButton",
				"id")) {
			// A cancel goes straight to commit2 step 1, which skips the tick and band checks;
			// commit2 accepts any quantity when orderType is "3".
			if (UPDATE.equals(orderSide)) {
				orderType = "3";
				commit2(1);
			} else {
				clearData();
			}
		}
		if (stockInfo != null) {
			if (v.getId() == GlobalUtil.getResourcesID(res, "ButtonPrice", "id")) {
				if (stockInfo != null && stockPriceChildren != null) {
					new AlertDialog.Builder(this).setItems(priceValues,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int item) {
									// The picker entry "label/price(volume)" is split into the
									// button label (before "/") and the price (between "/" and
									// "(").
									String priceValue = priceValues[item]
											.toString();
									int startIndex = priceValue.indexOf("/");
									if (startIndex != -1) {
										int endIndex = priceValue.indexOf("(");
										CharSequence priceButtonText = priceValue
												.substring(0, startIndex);

										priceButton.setText(priceButtonText);

										String priceText = priceValue
												.substring(startIndex + 1,
														endIndex);
										int accuracy = stockInfo.accuracy;
										if (marketCode
												.equals("CNY")
												|| marketCode
														.equals("SGT")) {
											accuracy = 3;
										}

										stockPriceEditText
												.setText(NumberUtil
														.decimalFormat(
																NumberUtil
																		.getDouble(
																				priceText,
																				0),
																accuracy));
									}
								}
							}).show();
				}
			} else if (v.getId() == GlobalUtil.getResourcesID(res, "ButtonAdd",
					"id")) {
				// Moves up one tick from the typed price. The step buttons use up and down ticks
				// whose band edges are on opposite sides, so they undo each other across a band
				// change. For example, 9.99 +0.01 gives 10.00, then +0.02 gives 10.02; 10.02 −0.02
				// gives 10.00, then −0.01 gives 9.99.
				double price = NumberUtil.getDouble(stockPriceEditText
						.getText().toString().replaceAll(",", "").trim(), 0);
				price += getPriceUpDiff(price);

				int accuracy = stockInfo.accuracy;
				if (marketCode.equals("CNY")
						|| marketCode.equals("SGT")) {
					accuracy = 3;
				}

				stockPriceEditText.setText(NumberUtil.decimalFormat(price,
						accuracy));
				stockPriceEditText.requestFocus();
			} else if (v.getId() == GlobalUtil.getResourcesID(res,
					"ButtonSubtract", "id")) {
				double price = NumberUtil.getDouble(stockPriceEditText
						.getText().toString().replaceAll(",", "").trim(), 0);
				// Stepping down stops at 0.
				price -= getPriceDownDiff(price);
				if (price < 0) {
					price = 0;
				}

				int accuracy = stockInfo.accuracy;
				if (marketCode.equals("CNY")
						|| marketCode.equals("SGT")) {
					accuracy = 3;
				}

				stockPriceEditText.setText(NumberUtil.decimalFormat(price,
						accuracy));
				stockPriceEditText.requestFocus();
			} else if (v.getId() == GlobalUtil.getResourcesID(res, "ButtonMore",
					"id")) {
				// The quantity presets need a code and a non-zero price. Item 0 is one lot (100 in
				// CNY and SGT). Items 1 to 4 are the maximum divided by 4, 3, 2 and 1, rounded
				// down to whole lots by calBuyVolumn.
				int items = 0;
				if (BUY.equals(orderSide)) {
					items = GlobalUtil.getResourcesID(res, "trade_buy_volumes",
							"array");
				} else if (SALE.equals(orderSide)) {
					items = GlobalUtil.getResourcesID(res,
							"trade_sell_volumes", "array");
				} else if (UPDATE.equals(orderSide)) {
					if (NEW_BUY.equals(orderInfo.orderSide)) {
						items = GlobalUtil.getResourcesID(res,
								"trade_buy_volumes", "array");
					} else if (NEW_SALE.equals(orderInfo.orderSide)) {
						items = GlobalUtil.getResourcesID(res,
								"trade_sell_volumes", "array");
					}
				}

				new AlertDialog.Builder(this).setItems(items,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int item) {
								stockCode = stockCodeEditText.getText()
										.toString().trim();
								String price = stockPriceEditText.getText()
										.toString().replaceAll(",", "").trim();

								if (!"".equals(stockCode)
										&& !"".equals(price)) {
									double p = NumberUtil.getDouble(price, 0);
									if (p != 0) {
										switch (item) {
										case 0:
											if (marketCode
													.equals("CNY")
													|| marketCode
															.equals("SGT")) {
												stockNumberEditText
														.setText("100");
											} else {
												if (stockInfo != null) {
													stockNumberEditText
															.setText(String
																	.valueOf(stockInfo.lotSize));
												} else {
													stockNumberEditText
															.setText("0");
												}
											}
											break;
										case 1:
											stockNumberEditText
													.setText(calBuyVolumn(
															stockCode, p, 4,
															false));
											break;
										case 2:
											stockNumberEditText
													.setText(calBuyVolumn(
															stockCode, p, 3,
															false));
											break;
										case 3:
											stockNumberEditText
													.setText(calBuyVolumn(
															stockCode, p, 2,
															false));
											break;
										case 4:
											stockNumberEditText
													.setText(calBuyVolumn(
															stockCode, p, 1,
															false));
											break;
										}
									}
								}
							}
						}).show();
			} else if (v.getId() == GlobalUtil.getResourcesID(res,
					"ButtonVolumnAdd", "id")) {
				// The quantity moves by one lot, which is 100 in CNY and SGT. Stepping down stops
				// at 0.
				if (stockInfo != null) {

					int volumn = NumberUtil.getInt(stockNumberEditText
							.getText().toString().replaceAll(",", "").trim(),
							0, 10);
					if (marketCode.equals("CNY")
							|| marketCode.equals("SGT")) {
						volumn += 100;
					} else {
						volumn += stockInfo.lotSize;
					}
					stockNumberEditText.setText(NumberUtil.volumeFormat(volumn,
							GlobalUtil.language, false));
					stockNumberEditText.requestFocus();
				}
			} else if (v.getId() == GlobalUtil.getResourcesID(res,
					"ButtonVolumnSubtract", "id")) {
				if (stockInfo != null) {
					int volumn = NumberUtil.getInt(stockNumberEditText
							.getText().toString().replaceAll(",", "").trim(),
							0, 10);
					if (marketCode.equals("CNY")
							|| marketCode.equals("SGT")) {
						volumn -= 100;
					} else {
						volumn -= stockInfo.lotSize;
					}
					if (volumn < 0) {
						volumn = 0;
					}
					stockNumberEditText.setText(NumberUtil.volumeFormat(volumn,
							GlobalUtil.language, false));
					stockNumberEditText.requestFocus();
				}
			} else if (v.getId() == GlobalUtil.getResourcesID(res,
					"webPriceButton", "id")) {
				// The web quote is offered for HKG only. It sets isExitApp so that onResume, when
				// the user comes back, resubscribes to the held quote instead of rebuilding the
				// screen.
				if(!marketCode.equals("HKG")){
					Toast
					.makeText(
							BuyOrSaleActivity.this,
							GlobalUtil
									.getResourcesID(res,
											"thismarket_noclickprice",
											"string"),
							Toast.LENGTH_LONG).show();
				}else{
				// 网络行情
				GlobalUtil.isExitApp = true;

				String code = stockCodeEditText.getText().toString();
				if (code == null || "".equals(code.trim())) {
					Toast
							.makeText(
									BuyOrSaleActivity.this,
									GlobalUtil
											.getResourcesID(res,
													"trade_stock_isnull",
													"string"),
									Toast.LENGTH_LONG).show();
				} else {
					stockCode = code;

					String url = "http://xw.qq.com/iphone/m/finance/single_stock.htm?id=hk"
							+ stockCode;
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					Uri content_url = Uri.parse(url);
					intent.setData(content_url);
					// The stock browser activity is asked for first. If it is not installed, the
					// component is cleared and the system picks any handler for the VIEW intent.
					intent.setClassName("com.android.browser",
							"com.android.browser.BrowserActivity");
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						intent.setComponent(null);
						startActivity(intent);
					}
				}
			}
		}
		}
	}

	private void clearData() {
		System.err.println("case in  clearData....");
		// The stock is unsubscribed only when one is loaded. currActivity is set to null so that
		// onPause does not close the same channel again.
		if (dataService != null && dataService.currActivity != null
				&& stockInfo != null) {
			dataService.requestItemChannel(stockInfo.reqCode, 0, 3);
			dataService.currActivity = null;
			stockInfo = null;
		}
		stockPriceEditText.setText("");
		stockCodeEditText.setText("");
		stockNumberEditText.setText("");
		stockNameTextView.setText("--");
		maxTextView.setText("--");
		totalTextView.setText("--");
		priceButton.setText(">");
		clearTips();
	}

	/**
	 * Chooses the keypad's extra key for the focused field: "00" for the code, "." for the price
	 * and "000" for the quantity. It then points the keypad at that field.
	 */
	private void keyShow(View v) {
		Button keyType = (Button) findViewById(GlobalUtil.getResourcesID(res,
				"keyType", "id"));
		String keyTypeText = "00";

		if (v.getId() == GlobalUtil.getResourcesID(res, "stockCodeEditText",
				"id")) {
			keyTypeText = "00";
		} else if (v.getId() == GlobalUtil.getResourcesID(res,
				"stockPriceEditText", "id")) {
			keyTypeText = ".";
		} else if (v.getId() == GlobalUtil.getResourcesID(res,
				"stockNumberEditText", "id")) {
			keyTypeText = "000";
		}
		keyType.setText(keyTypeText);

		currEditText = (EditText) v;
		TableLayout keyTableLayout = (TableLayout) findViewById(GlobalUtil
				.getResourcesID(res, "keyTableLayout", "id"));
		if (keyTableLayout.getVisibility() == View.GONE) {
			keyTableLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Dispatches a keypad press. Clear-all empties the field, clear deletes one character, OK
	 * hides the keypad and moves focus from code to price or from price to quantity, and gone only
	 * hides it. Any other button types its own label.
	 */
	public void keyOnClick(View view) {

		if (view.getId() == GlobalUtil.getResourcesID(res, "keyClearAll", "id")) {
			currEditText.setText("");
		} else if (view.getId() == GlobalUtil.getResourcesID(res, "keyClear",
				"id")) {
			deleteKey();
		} else if (view.getId() == GlobalUtil.getResourcesID(res, "keyOK", "id")) {
			findViewById(
					GlobalUtil.getResourcesID(res, "keyTableLayout", "id"))
					.setVisibility(View.GONE);
			if (currEditText.getId() == GlobalUtil.getResourcesID(res,
					"stockCodeEditText", "id")) {
				stockPriceEditText.requestFocus();
			} else if (currEditText.getId() == GlobalUtil.getResourcesID(res,
					"stockPriceEditText", "id")) {
				stockNumberEditText.requestFocus();
			}
		} else if (view.getId() == GlobalUtil
				.getResourcesID(res, "keyGone", "id")) {
			findViewById(
					GlobalUtil.getResourcesID(res, "keyTableLayout", "id"))
					.setVisibility(View.GONE);

		} else if (view instanceof Button) {
			Button button = (Button) view;
			addKey(button.getText().toString());
		}
	}

	/**
	 * Replaces the selection with the key and puts the cursor after it. The selection ends are
	 * ordered first because they can come reversed. For example, "1234" with the cursor at 2 and
	 * key "00" becomes "120034" with the cursor at 4.
	 */
	private void addKey(String key) {
		int s = currEditText.getSelectionStart();
		int e = currEditText.getSelectionEnd();
		int p = s;
		if (s > e) {
			s = e;
			e = p;
		}

		StringBuffer sb = new StringBuffer(currEditText.getText());
		if (e > s) {
			sb.delete(s, e);
		}
		if (s < sb.length()) {
			sb.insert(s, key);
		} else {
			sb.append(key);
		}
		int selection = s + key.length();
		currEditText.setText(sb);
		currEditText.setSelection(selection);
	}

	/**
	 * Deletes the selected text if there is any, or else the character before the cursor; with the
	 * cursor at 0 and nothing selected, nothing changes. For example, "1234" with the cursor at 3
	 * becomes "124" with the cursor at 2.
	 */
	private void deleteKey() {
		int selection, s = currEditText.getSelectionStart();
		int e = currEditText.getSelectionEnd();
		int p = s;
		if (s > e) {
			s = e;
			e = p;
		}

		StringBuffer sb = new StringBuffer(currEditText.getText());
		if (e > s) {
			sb.delete(s, e);
			selection = s;
			currEditText.setText(sb);
			currEditText.setSelection(selection);
		} else if (s > 0) {
			sb.delete(s - 1, e);
			selection = s - 1;
			currEditText.setText(sb);
			currEditText.setSelection(selection);
		}
	}

	/**
	 * Last check before confirming or sending. It validates the quantity against the lot rules for
	 * the resolved side and copies the order fields that run() will read. Step 1 opens the
	 * confirmation dialog, and step 2 shows progress and starts run() on a new thread.
	 */
	private void commit2(int step) {
		broken = "0";
		stockCode = stockCodeEditText.getText().toString().trim();
		String price = "0";
		String volumn = stockNumberEditText.getText().toString()
				.replaceAll(",", "").trim();
		int ivolumn = NumberUtil.getInt(volumn, 0, 10);

		if (!isAuctionType(priceTypeSpinner.getSelectedItemPosition())) {
			price = stockPriceEditText.getText().toString().replaceAll(",", "")
					.trim();
		}

		String s = BUY;
		String localOderSide;
		if (UPDATE.equals(orderSide)) {
			if (NEW_BUY.equals(orderInfo.orderSide)) {
				localOderSide = BUY;
			} else {
				localOderSide = SALE;
			}
		} else {
			localOderSide = orderSide;
		}
		boolean istrue = false;

		// A cancel skips every quantity rule.
		if ("3".equals(orderType)) {
			istrue = true;
		} else {
			if (BUY.equals(localOderSide)) {
				// Buys must be whole lots: multiples of 100 in CNY and SGT, or of the stock's
				// positive lot size elsewhere. With a lot of 500, 1500 passes and 1200 is refused.
				if (marketCode.equals("CNY")
						|| marketCode.equals("SGT")) {
					if ((ivolumn % 100) == 0) {
						istrue = true;
					} else {
						istrue = false;
					}
				} else {
					if (stockInfo.lotSize > 0
							&& (ivolumn % stockInfo.lotSize) == 0) {
						istrue = true;
					} else {
						istrue = false;
					}
				}
			} else if (SALE.equals(localOderSide)) {
				// Sells have no lot rule in CNY and SGT. Elsewhere an odd-lot sell is allowed only
				// below one lot, and only when it equals the whole sellable quantity. With a lot
				// of 1000 and 350 sellable, 350 is accepted as broken, while 300 or 1350 is
				// refused.
				if (marketCode.equals("CNY")
						|| marketCode.equals("SGT")) {
					istrue = true;
				} else {
					if (stockInfo != null && stockInfo.lotSize > 0
							&& (ivolumn % stockInfo.lotSize) != 0) {
						if (ivolumn >= stockInfo.lotSize) {
							cancelDialog();
							Toast toast = Toast
									.makeText(
											BuyOrSaleActivity.this,
											GlobalUtil
													.getResourcesID(res,
															"trade_invalid_volumn",
															"string"),
											Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
							return;
						} else {
							// The sellable maximum is the undivided odd-lot count from
							// calBuyVolumn (times 1, isbroken true), with commas removed before
							// parsing.
							int maxNum = NumberUtil.getInt(calBuyVolumn(
									stockCode,
									NumberUtil.getDouble(price, 0), 1, true)
									.replaceAll(",", "").trim(), 0, 10);
							if (maxNum != ivolumn) {
								cancelDialog();
								Toast toast = Toast
										.makeText(
												BuyOrSaleActivity.this,
												GlobalUtil
														.getResourcesID(
																res,
																"trade_invalid_volumn",
																"string"),
												Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
								return;
							}

							broken = "1";
						}
					}
					istrue = true;
				}
			}
		}

		if (istrue) {
			orderPrice = price;
			orderVolumn = volumn;

			// The price type key comes from the spinner position, and that position must be valid.
			orderPriceType = priceTypeKeys[priceTypeSpinner
					.getSelectedItemPosition()]
					+ "";

			// An amendment may not drop below the filled quantity, and it must change at least one
			// of price, quantity or price type. The empty first branch is the "something changed"
			// case that goes on.
			if (UPDATE.equals(orderSide)
					&& !"3".equals(orderType)) {
				if (ivolumn < NumberUtil.getInt(orderInfo.filledQuantity, 0,
						10)) {
					cancelDialog();
					Toast toast = Toast.makeText(BuyOrSaleActivity.this,
							res.getString(GlobalUtil.getResourcesID(res,
									"trade_volumn_filled", "string"))
									+ orderInfo.filledQuantity,
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					return;
				}

				if (!(NumberUtil.getDouble(price, 0) == NumberUtil.getDouble(
						orderInfo.orderPrice, 0))
						|| !(ivolumn == NumberUtil.getInt(
								orderInfo.orderQuantity, 0, 10))
						|| !orderPriceType.equals(orderInfo.priceType)) {
				} else {
					cancelDialog();
					Toast toast = Toast.makeText(BuyOrSaleActivity.this, res
							.getString(GlobalUtil.getResourcesID(res,
									"trade_data_unchanged", "string")),
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					return;
				}
				// An amended quantity that is not a whole number of lots is sent as broken.
				if (stockInfo != null && stockInfo.lotSize > 0
						&& (ivolumn % stockInfo.lotSize) != 0) {
					broken = "1";
				}

			}

			if (step == 1) {
				dialogCreate();
			} else if (step == 2) {
				progressDialog.show();
				new Thread(this).start();
			}
		} else {
			cancelDialog();
			Toast toast = Toast.makeText(BuyOrSaleActivity.this, GlobalUtil
					.getResourcesID(res, "trade_invalid_volumn", "string"),
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}

	// 进度Dialog
	private void initProgressDialog() {
		// Builds the progress dialog used while a quote loads or an order is sent. It cannot be
		// cancelled, yet the back key still dismisses it. The listener returns false, so the key
		// event also goes on.
		Resources res = getResources();
		progressDialog = new ProgressDialog(BuyOrSaleActivity.this);
		progressDialog.setMessage(res.getString(GlobalUtil.getResourcesID(res,
				"progress_msg", "string")));
		progressDialog.setIndeterminate(true);
		progressDialog.setMax(100);
		progressDialog.incrementProgressBy(30);
		progressDialog.incrementSecondaryProgressBy(70);
		progressDialog.setCancelable(false);
		WindowManager.LayoutParams lp = progressDialog.getWindow().getAttributes();
		// A dim amount of 0.001 with FLAG_DIM_BEHIND keeps the screen behind almost undimmed.
		lp.dimAmount = 0.001f;
		progressDialog.getWindow().setAttributes(lp);
		progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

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

	private void cancelDialog() {
		// dialog is the last confirmation dialog, if any. Every failure and every result path
		// calls this, so the confirmation does not stay open over a toast.
		if (dialog != null) {
			dialog.cancel();
		}
	}

	/**
	 * Gaining focus points the keypad at the field. When the code field loses focus, the code is
	 * padded and loaded. When the price field loses focus, the tips, default quantity, maximum and
	 * total are worked out again.
	 */
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			keyShow(v);
		}

		if (!hasFocus) {
			if (v.getId() == GlobalUtil.getResourcesID(res, "stockCodeEditText",
					"id")) {
				// The code may have changed, so everything derived from the old stock is cleared
				// first.
				stockPriceEditText.setText("");
				stockNumberEditText.setText("");
				stockNameTextView.setText("--");
				totalTextView.setText("--");
				priceButton.setText(">");
				clearTips();

				String stockCode = stockCodeEditText.getText().toString()
						.trim();
				if (!"".equals(stockCode.trim())) {
					this.stockCode = stockCode;

					// Pads the code for its market. HKG gets zeros up to 5 digits, so "700"
					// becomes "00700". In CNY the length is checked on each pass and a "6" goes in
					// front once the code is 5 digits: "1234" becomes "01234" and then "601234".
					// SGT gets zeros up to 6 digits.
					int len;
					if (marketCode.equals("HKG")) {
						len = 5 - stockCode.length();
						for (int i = 0; i < len; i++) {
							stockCode = "0" + stockCode;
						}
					} else if (marketCode.equals("CNY")) {
						len = 6 - stockCode.length();
						for (int i = 0; i < len; i++) {
							if(stockCode.length()==5){
								stockCode = "6" + stockCode;
							}else{
								stockCode = "0" + stockCode;
							}
						}
					} else if (marketCode.equals("SGT")) {
						len = 6 - stockCode.length();
						for (int i = 0; i < len; i++) {
							stockCode = "0" + stockCode;
						}
					}

					// The previous stock's channel is closed before the new code is looked up.
					// getPreCode supplies the market prefix.
					if (stockInfo != null) {
						dataService.requestItemChannel(stockInfo.reqCode, 0, 3);
					}
					handleStockInfo(getPreCode(marketCode) + stockCode);
				} else {
					if (stockInfo != null) {
						dataService.requestItemChannel(stockInfo.reqCode, 0, 3);
					}
					stockInfo = null;
				}
			} else if (v.getId() == GlobalUtil.getResourcesID(res,
					"stockPriceEditText", "id")) {
				stockCode = stockCodeEditText.getText().toString().trim();
				String price = stockPriceEditText.getText().toString()
						.replaceAll(",", "").trim();

				if (!"".equals(stockCode) && !"".equals(price)) {
					double p = NumberUtil.getDouble(price, 0);
					initTips();
					// A blank quantity is filled with one lot (100 in CNY and SGT), or with "0" if
					// no stock is loaded.
					if ("".equals(stockNumberEditText.getText().toString()
							.replaceAll(",", "").trim())) {
						if (marketCode.equals("CNY")
								|| marketCode
										.equals("SGT")) {
							stockNumberEditText
									.setText("100");
						} else {
							if (stockInfo != null) {
								stockNumberEditText.setText(NumberUtil
										.volumeFormat(stockInfo.lotSize,
												GlobalUtil.language, false));
							} else {
								stockNumberEditText.setText("0");
							}
						}
					}

					if (!isAuctionType(priceTypeSpinner
							.getSelectedItemPosition())) {
						// The maximum uses the undivided odd-lot count at the typed price. Empty
						// code or price skips all of this.
						maxTextView.setText(calBuyVolumn(stockCode, p, 1, true));

						int iv = NumberUtil.getInt(stockNumberEditText
								.getText().toString().replaceAll(",", "")
								.trim(), 0, 10);

						String localOrderSide;
						// An amendment prices with the original order's side. Side codes other
						// than "1" and "2" are used as they stand and then fall into the sell
						// branch.
						if (orderInfo != null && UPDATE.equals(orderSide)) {
							if (NEW_BUY.equals(orderInfo.orderSide)) {
								localOrderSide = BUY;
							} else if (NEW_SALE.equals(orderInfo.orderSide)) {
								localOrderSide = SALE;
							} else {
								localOrderSide = orderInfo.orderSide;
							}
						} else {
							localOrderSide = orderSide;
						}

						double sum = 0.0;
						// Example: an HKG buy of 2000 at 3.50 shows 7000 plus the fee, with 2
						// decimals; the same sell shows 7000 minus the fee.
						if (localOrderSide.equals(BUY)) {
							if ("HKG".equals(marketCode)) {
								sum = (p * iv + tradeDataService
										.CalcBuyOrder_Fee(null, p * iv,
												isWarrant));
							} else if ("CNY"
									.equals(marketCode)
									|| "SGT"
											.equals(marketCode)) {
								sum = (p * iv + tradeDataService
										.CalcBuyOrder_Fee_CNY(p * iv, BUY));
							}

							totalTextView.setText(NumberUtil.decimalFormat(sum,
									2));
						} else {
							if ("HKG".equals(marketCode)) {
								sum = (p * iv - tradeDataService
										.CalcBuyOrder_Fee(null, p * iv,
												isWarrant));
							} else if ("CNY"
									.equals(marketCode)
									|| "SGT"
											.equals(marketCode)) {
								sum = (p * iv - tradeDataService
										.CalcBuyOrder_Fee_CNY(p * iv, SALE));
							}
							totalTextView.setText(NumberUtil.decimalFormat(sum,
									2));
						}
					}
				} else {
					// A missing code or price resets the tips. With the auction type, the price is
					// cleared and only the tick label is reset.
					if (!isAuctionType(priceTypeSpinner
							.getSelectedItemPosition())) {
						stockNameTextView.setText("--");
						totalTextView.setText("--");
						priceButton.setText(">");
						clearTips();
					} else {
						stockPriceEditText.setText("");
						totalTextView.setText("--");
						priceButton.setText(">");
						diffTextView.setText("-.---/-.---");
					}
				}
			}
		}
	}

	/**
	 * Two-stage quote lookup that shares one handler. The StockInfo request runs on a new
	 * DataService thread. Its reply fills the form and starts a StockPrice request on the same
	 * handler. That reply fills the price picker, hands pushes to pushHandler, opens the channel
	 * and closes the progress dialog. If no usable reply has come by the time dataService.timer
	 * reaches 30 * 1000, the user is sent to login.
	 */
	private void handleStockInfo(String code) {
		stockInfo = new StockInfo();
		stockInfo.reqCode = code;
		stockInfo.reqType = 0;
		stockInfo.state = 0;

		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Only a model whose state is 1 is used. The requests built here start at state 0.
				if (dataService.model != null && dataService.model.state == 1) {
					if (dataService.model instanceof StockInfo) {
						stockCodeEditText.setText("");
						if (!UPDATE.equals(orderSide)) {
							stockPriceEditText.setText("");
							stockNumberEditText.setText("");
						}
						stockNameTextView.setText("- -");
						totalTextView.setText("- -");
						priceButton.setText("...");
						clearTips();

						stockInfo = (StockInfo) dataService.model;
						// itemType 87 marks a warrant. The flag is passed to the HKG fee
						// calculation and to buyMax.
						isWarrant = stockInfo.itemType == 87;
						stockCode = stockInfo.reqCode;

						float p;
						// The default price for a buy is the best ask, and otherwise the best bid.
						if (BUY.equals(orderSide)) {
							p = stockInfo.sellPrice;
						} else {
							p = stockInfo.buyPrice;
						}
						if (!(p > 0)) { // 买卖价都为 0 时改用 nominalPrice
							p = stockInfo.nominalPrice;
						}

						// Removes the one-letter market prefix for display, so "E00700" shows as
						// "00700".
						if (stockCode.indexOf("E") != -1
								|| stockCode.indexOf("N") != -1
								|| stockCode.indexOf("B") != -1
								|| stockCode.indexOf("A") != -1) {
							stockCode = stockCode.substring(1);
						}
						stockCodeEditText.setText(stockCode);

						if (p > 0) {

							if (!isAuctionType(priceTypeSpinner
									.getSelectedItemPosition())) {
								String price = "";

								// For "E" codes with delayed service the price stays empty: a buy
								// also sets p to 0, so no total is estimated from it. With live
								// data the quote's own accuracy is used. "B" and "A" codes use 3
								// decimals, and other prefixes leave the price empty.
								if (stockInfo.reqCode
										.startsWith("E")) {
									if (GlobalUtil.isDelayedService) {
										if (BUY.equals(orderSide)) {
											p = 0;
										} else if (SALE.equals(orderSide)) {
											price = "";
										}
									} else {
										price = NumberUtil.decimalFormat(p,
												stockInfo.accuracy);
									}
								} else if (stockInfo.reqCode
										.startsWith("B")
										|| stockInfo.reqCode
												.startsWith("A")) {
									price = NumberUtil
											.decimalFormat(p, 3);
								}
								// An amendment keeps the order's own price in the field. The
								// button label and buyPrice still follow the quote.
								if (!UPDATE.equals(orderSide)) {
									stockPriceEditText.setText(price);
								}

								setPriceButton(true, p);
								buyPrice = NumberUtil.getDouble(price, 0);
							}
						} else {
							buyPrice = 0;
						}

						// Default quantity for new orders: 1 share in USA, 100 in CNY and SGT
						// (stored as the lot size too, for the later lot checks), and one lot
						// elsewhere.
						if (!UPDATE.equals(orderSide)) {
							if (marketCode.equals("USA")) {
								stockNumberEditText.setText("1");
							} else {
								if (marketCode
										.equals("CNY")
										|| marketCode
												.equals("SGT")) {
									stockNumberEditText
											.setText("100");
									stockInfo.lotSize = 100;
								} else {
									stockNumberEditText
											.setText(NumberUtil.volumeFormat(
													stockInfo.lotSize,
													GlobalUtil.language, false));
								}
							}
						}

						stockNameTextView.setText(stockInfo.name);
						initTips();

						if (!isAuctionType(priceTypeSpinner
								.getSelectedItemPosition())) {
							maxTextView.setText(calBuyVolumn(stockCode, p, 1,
									true));

							// An amendment totals the form's own price and quantity. A new order
							// totals the quote price times one lot in HKG, or times the typed
							// quantity in CNY and SGT, with the fee taken on the quote price times
							// the lot size.
							if (orderInfo != null
									&& UPDATE.equals(orderSide)) {
								String localOrderSide;
								if (NEW_BUY.equals(orderInfo.orderSide)) {
									localOrderSide = BUY;
								} else if (NEW_SALE.equals(orderInfo.orderSide)) {
									localOrderSide = SALE;
								} else {
									localOrderSide = orderInfo.orderSide;
								}

								String price = stockPriceEditText.getText()
										.toString().replaceAll(",", "").trim();
								String volumn = stockNumberEditText.getText()
										.toString().replaceAll(",", "").trim();

								double p2 = NumberUtil.getDouble(price, 0);
								double iv = NumberUtil.getDouble(volumn, 0);
								double sum = 0;
								if (localOrderSide.equals(BUY)) {
									if ("HKG"
											.equals(marketCode)) {
										sum = (p2 * iv + tradeDataService
												.CalcBuyOrder_Fee(null, p2 * iv,
														isWarrant));
									} else if ("CNY"
											.equals(marketCode)
											|| "SGT"
													.equals(marketCode)) {
										sum = (p2 * iv + tradeDataService
												.CalcBuyOrder_Fee_CNY(p2 * iv,
														BUY));
									}
									totalTextView.setText(NumberUtil
											.decimalFormat(sum, 2));
								} else {
									if ("HKG"
											.equals(marketCode)) {
										sum = (p2 * iv - tradeDataService
												.CalcBuyOrder_Fee(null, p2 * iv,
														isWarrant));
									} else if ("CNY"
											.equals(marketCode)
											|| "SGT"
													.equals(marketCode)) {
										sum = p2
												* iv
												- tradeDataService
														.CalcBuyOrder_Fee_CNY(
																p2 * iv, SALE);
									}
									totalTextView.setText(NumberUtil
											.decimalFormat(sum, 2));
								}
							} else {
								String localOrderSide = orderSide;
								double sum = 0;
								if (localOrderSide.equals(BUY)) {
									if ("HKG"
											.equals(marketCode)) {
										sum = (buyPrice
												* stockInfo.lotSize + tradeDataService
												.CalcBuyOrder_Fee(
														null,
														buyPrice
																* stockInfo.lotSize,
														isWarrant));
									} else if ("CNY"
											.equals(marketCode)
											|| "SGT"
													.equals(marketCode)) {
										sum = buyPrice
												* NumberUtil
														.getInt(stockNumberEditText
																.getText()
																.toString(),
																0, 10)
												+ tradeDataService
														.CalcBuyOrder_Fee_CNY(
																buyPrice
																		* stockInfo.lotSize,
																BUY);
									}
									totalTextView.setText(NumberUtil
											.decimalFormat(sum, 2));
								} else {
									if ("HKG"
											.equals(marketCode)) {
										sum = (buyPrice
												* stockInfo.lotSize - tradeDataService
												.CalcBuyOrder_Fee(
														null,
														buyPrice
																* stockInfo.lotSize,
														isWarrant));
									} else if ("CNY"
											.equals(marketCode)
											|| "SGT"
													.equals(marketCode)) {
										sum = buyPrice
												* NumberUtil
														.getInt(stockNumberEditText
																.getText()
																.toString(),
																0, 10)
												- tradeDataService
														.CalcBuyOrder_Fee_CNY(
																buyPrice
																		* stockInfo.lotSize,
																SALE);
									}
									totalTextView.setText(NumberUtil
											.decimalFormat(sum, 2));
								}
							}
							// buyCapacity becomes "0" when it is blank.
							buyCapacity = buyCapacity != null
									&& !"".equals(buyCapacity.trim()) ? buyCapacity
									: "0";
						}
						salefristTextView
								.setText(Html.fromHtml("<font color=\""
										+ colorSale
										+ "\">"
										+ NumberUtil.decimalFormat(
												stockInfo.sellPrice,
												stockInfo.accuracy) + "</font>"));
						buyfristTextView
								.setText(Html.fromHtml("<font color=\""
										+ colorBuy
										+ "\">"
										+ NumberUtil.decimalFormat(
												stockInfo.buyPrice,
												stockInfo.accuracy) + "</font>"));
						// The second stage reuses this handler, which is why that handler handles
						// both model types.
						stockPrice = new StockPrice();
						stockPrice.reqCode = stockInfo.reqCode;
						stockPrice.reqType = 0;
						stockPrice.state = 0;
						dataService.setHandler(handler);
						dataService.currActivity = BuyOrSaleActivity.this;
						dataService.searchPrice(stockPrice);

						// DataService is itself the Runnable, and each request it is given runs on
						// a new thread.
						new Thread(dataService).start();
					} else if (dataService.model instanceof StockPrice) {
						stockPrice = (StockPrice) dataService.model;
						if (stockPrice.child instanceof StockPriceChildren) {
							stockPriceChildren = (StockPriceChildren) stockPrice.child;
							initPriceValues();
						}

						// From here on, quote updates go to pushHandler rather than this one-time
						// lookup handler.
						dataService.currActivity = BuyOrSaleActivity.this;
						dataService.setHandler(pushHandler);
						dataService.requestItemChannel(stockPrice.reqCode, 1, 3);

						progressDialog.dismiss();
					}
				} else if (dataService.timer >= 30 * 1000) {
					progressDialog.dismiss();
					new AlertDialog.Builder(BuyOrSaleActivity.this)
							.setTitle(
									GlobalUtil.getResourcesID(res, "net_close",
											"string"))
							.setPositiveButton(
									GlobalUtil.getResourcesID(res, "dialog_ok",
											"string"),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											Intent intent = new Intent();
											intent.setClass(
													BuyOrSaleActivity.this,
													LoginActivity.class);
											intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
											startActivity(intent);
											BuyOrSaleActivity.this.finish();
										}
									}).create().show();
				}
			}
		};

		progressDialog.show();

		dataService.setHandler(handler);
		dataService.searchStockInfo(stockInfo);

		new Thread(dataService).start();
	}

	/**
	 * Tick size for stepping up from a price. Codes starting "042" use 0.05, CNY and SGT use 0.01,
	 * and everything else uses price bands that include their lower edge. For example, 9.99 gives
	 * 0.01 and 10.00 gives 0.02. The "042" test reads the stockCode field as it stands.
	 */
	private double getPriceUpDiff(double price) {
		double d = 0.0;

		if (stockCode != null && (stockCode.startsWith("042"))) {
			d = 0.05;
		} else {
			if (marketCode.equals("CNY")
					|| marketCode.equals("SGT")) {
				d = 0.01;
			} else {
				if (price < 0.25) {
					d = 0.001;
				} else if (price >= 0.25 && price < 0.5) {
					d = 0.005;
				} else if (price >= 0.5 && price < 10.0) {
					d = 0.01;
				} else if (price >= 10.0 && price < 20.0) {
					d = 0.02;
				} else if (price >= 20.0 && price < 100.0) {
					d = 0.05;
				} else if (price >= 100.0 && price < 200.0) {
					d = 0.1;
				} else if (price >= 200.0 && price < 500.0) {
					d = 0.2;
				} else if (price >= 500.0 && price < 1000.0) {
					d = 0.5;
				} else if (price >= 1000.0 && price < 2000.0) {
					d = 1.0;
				} else if (price >= 2000.0 && price < 5000.0) {
					d = 2.00;
				} else if (price >= 5000.0) {
					d = 5.00;
				}
			}
		}
		return d;
	}

	/**
	 * Tick size for stepping down. The bands include their upper edge, so a price on an edge uses
	 * the finer band below: 10.00 gives 0.01 and steps to 9.99. A price of 0 falls into the first
	 * band and gives 0.001.
	 */
	private double getPriceDownDiff(double price) {
		double d = 0.0;
		if (stockCode != null && (stockCode.startsWith("042"))) {
			d = 0.05;
		} else {
			if (marketCode.equals("CNY")
					|| marketCode.equals("SGT")) {
				d = 0.01;
			} else {
				if (price <= 0.25) {
					d = 0.001;
				} else if (price > 0.25 && price <= 0.5) {
					d = 0.005;
				} else if (price > 0.5 && price <= 10.0) {
					d = 0.01;
				} else if (price > 10.0 && price <= 20.0) {
					d = 0.02;
				} else if (price > 20.0 && price <= 100.0) {
					d = 0.05;
				} else if (price > 100.0 && price <= 200.0) {
					d = 0.1;
				} else if (price > 200.0 && price <= 500.0) {
					d = 0.2;
				} else if (price > 500.0 && price <= 1000.0) {
					d = 0.5;
				} else if (price > 1000.0 && price <= 2000.0) {
					d = 1.0;
				} else if (price > 2000.0 && price <= 5000.0) {
					d = 2.00;
				} else if (price > 5000.0) {
					d = 5.00;
				}
			}
		}
		return d;
	}

	/**
	 * Labels the price button with the price's place in the book. At or above the best ask it
	 * walks up to 20 ticks; an exact match at step i ≤ 10 shows the sell label plus i, and later
	 * matches or overshoots leave "...". A price equal to the nominal price gets the nominal
	 * label. At or below the best bid it walks down the same way. Example: ask 10.00 and price
	 * 10.04 match at step 3.
	 */
	private void setPriceButton(boolean isShow, double p) {
		if (isShow && stockPriceChildren != null) {
			String priceText = "...";
			double diff = 1e-5;

			if (compareDouble(p, stockPriceChildren.sellPrice, diff) != -1) {
				double p2 = stockPriceChildren.sellPrice;
				for (int i = 1; i <= 20; i++) {
					int r = compareDouble(p2, p, diff);
					if (r == 0) {
						if (i < 11) {
							priceText = res.getString(
									GlobalUtil.getResourcesID(res,
											"trade_sale_text", "string"))
									+ i;
						}
						break;
					} else if (r == 1) {
						break;
					} else {
						p2 += getPriceUpDiff(p2);
					}
				}
			} else if (compareDouble(p, stockPriceChildren.nominalPrice, diff) == 0) {
				priceText = res.getString(GlobalUtil.getResourcesID(res,
						"trade_nominal_text", "string"));
			} else if (compareDouble(p, stockPriceChildren.buyPrice, diff) != 1) {
				double p2 = stockPriceChildren.buyPrice;
				for (int i = 1; i <= 20; i++) {
					int r = compareDouble(p2, p, diff);
					if (r == 0) {
						if (i < 11) {
							priceText = res.getString(
									GlobalUtil.getResourcesID(res,
											"trade_buy_text", "string"))
									+ i;
						}
						break;
					} else if (r == -1) {
						break;
					} else {
						p2 -= getPriceDownDiff(p2);
					}
				}
			}

			// Only the text after the first character goes through numberSwitchString, so the
			// numeral is converted only when the label is one character long. "..." splits into
			// "." and "..", and ".." comes back unchanged because it fails to parse.
			String formerPriceText = priceText.substring(0, 1);
			String afterPriceText = priceText.substring(1, priceText.length());
			priceText = formerPriceText + numberSwitchString(afterPriceText);

			priceButton.setText(priceText);
		}
	}

	/**
	 * Fills the tick label with "down/up" and the lot label. Accuracy is 3 by default and in CNY
	 * and SGT, otherwise the stock's. For example, a price of 10.00 with 3 decimals shows
	 * "0.010/0.020". An auction type or a price of 0 shows the placeholder.
	 */
	private void initTips() {
		String lotSizeStr = "";
		int accuracy = 3;
		if (stockInfo != null) {
			lotSizeStr = stockInfo.lotSize + "";
			accuracy = stockInfo.accuracy;
			if (marketCode.equals("CNY")
					|| marketCode.equals("SGT")) {
				accuracy = 3;
			}
		}

		double price = NumberUtil.getDouble(stockPriceEditText.getText()
				.toString().replaceAll(",", "").trim(), 0);
		String diffStr = "";

		if (!isAuctionType(priceTypeSpinner.getSelectedItemPosition())
				&& price != 0) {
			diffStr += NumberUtil.decimalFormat(getPriceDownDiff(price),
					accuracy)
					+ "/"
					+ NumberUtil.decimalFormat(getPriceUpDiff(price), accuracy);
		} else {
			diffStr += "-.---/-.---";
		}

		diffTextView.setText(diffStr);

		String localLotSize = lotSizeStr;
		// With no stock loaded, lotSizeStr is empty and the label falls back to "--". CNY and SGT
		// always show 100.
		if (lotSizeStr == null || lotSizeStr.trim().equals("")) {
			localLotSize += "--";
		}
		if (marketCode.equals("CNY")
				|| marketCode.equals("SGT")) {
			lotTextView.setText("100");
		} else {
			lotTextView.setText(localLotSize);
		}

	}

	/**
	 * Works out a maximum quantity from the trade service. A CNY or SGT buy returns "" without
	 * asking, and a price of 0 or less returns "0". A sell copies maxSell into maxBuy so that one
	 * field is read below. An amendment adds the order's unfilled quantity back: 1000 available,
	 * with 2000 ordered and 500 filled, gives 2500.
	 */
	private String calBuyVolumn(String code, double price, int times,
			boolean isbroken) {
		String s = "0";
		if ((marketCode.equals("CNY") || marketCode
				.equals("SGT")) && BUY.equals(orderSide)) {
			s = "";
		} else if (price > 0) {
			PowerInfo info = null;
			if (BUY.equals(orderSide)) {
				info = tradeDataService.buyMax(GlobalUtilTrade.trac, code, String.valueOf(price), stockInfo.itemType == 87, marketCode);
			} else if (SALE.equals(orderSide)) {
				info = tradeDataService.sellMax(GlobalUtilTrade.trac, code, marketCode);
				info.maxBuy = info.maxSell;
			} else if (UPDATE.equals(orderSide)) {
				if (NEW_BUY.equals(orderInfo.orderSide)) {
					info = tradeDataService.buyMax(GlobalUtilTrade.trac, code, String.valueOf(price), stockInfo.itemType == 87, orderInfo.marketCode);
				} else if (NEW_SALE.equals(orderInfo.orderSide)) {
					info = tradeDataService.sellMax(GlobalUtilTrade.trac, code, orderInfo.marketCode);
					info.maxBuy = info.maxSell;
				}

				// 可用数+股份数-成交数
				if (orderInfo != null) {
					info.maxBuy = (NumberUtil.getDouble(info.maxBuy,
							0)
							+ NumberUtil.getDouble(orderInfo.orderQuantity, 0) - NumberUtil
							.getDouble(orderInfo.filledQuantity, 0)) + "";
				}
			}

			if (info != null) {
				String maxBuy = info.maxBuy;
				// The grouping-free formatter, cut at the first ".", turns the maximum into a
				// whole number before it is parsed again.
				maxBuy = numberFormat.format(NumberUtil.getDouble(maxBuy, 0))
						+ "";
				if (maxBuy.indexOf(".") != -1) {
					maxBuy = maxBuy.substring(0, maxBuy.indexOf("."));
				}

				info.maxBuy = maxBuy.replaceAll(",", "");
				// The odd-lot form divides without rounding to lots. The lot form uses integer
				// division and rounds down to whole lots: 2500 with times 2 and a lot of 500 gives
				// 1250, then 1000.
				if (isbroken) {
					s = NumberUtil.volumeFormat(NumberUtil.getDouble(
							info.maxBuy, 0)
							/ times, GlobalUtil.language, false);
				} else if (stockInfo != null) {
					int num = NumberUtil.getInt(info.maxBuy, 0, 10) / times;
					if (stockInfo.lotSize > 0) {
						num = (num / stockInfo.lotSize) * stockInfo.lotSize;
					}
					s = NumberUtil.volumeFormat(num, GlobalUtil.language, false);
				}
			} else {
				String err;
				if (info != null && info.result != null) {
					err = info.result;
				} else {
					err = res.getString(GlobalUtil.getResourcesID(res,
							"unknown_error", "string"));
				}
				Toast toast = Toast.makeText(BuyOrSaleActivity.this, err,
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
		return s;
	}

	/**
	 * Two jobs. While the quantity field is focused and being edited, the character just typed
	 * before the cursor is checked: digits, ",", k/K and m/M are kept and anything else is
	 * deleted. On an insertion, ",", k and K expand to "000" and m and M to "000000", and the
	 * whole value is then regrouped, so "5k" becomes 5000. Next, the total, price label and tips
	 * are recomputed for any watched field.
	 */
	public void afterTextChanged(Editable s) {
		if (stockNumberEditText.isFocused() && s == stockNumberEditText.getText()) {
			int selectionStart = stockNumberEditText.getSelectionStart();
			int selectionEnd = stockNumberEditText.getSelectionEnd();
			if (selectionStart > 0 && selectionEnd >= selectionStart) {
				int len = s.length();
				if ((--selectionStart) >= 0 && selectionStart < len) {
					char c = s.charAt(selectionStart);
					if ((c >= '0' && c <= '9') || c == ',' || c == 'k'
							|| c == 'K' || c == 'm' || c == 'M') {
						// When the field holds a single character, it must be a digit.
						if (s.length() == 1) {
							if (c >= '0' && c <= '9') {
								// 只剩一个字符时必须是 0-9
							} else {
								s.delete(selectionStart, selectionEnd);
							}
						} else {
							if (c == ',' || c == 'k' || c == 'K') {
								// volumnLength is the length before this change. A longer text
								// means the character was typed, while a shorter one means a
								// deletion left it in front of the cursor.
								if (len > volumnLength) {
									s.delete(selectionStart, selectionEnd);
									s.insert(selectionStart, "000");
									int num = NumberUtil.getInt(s.toString()
											.replaceAll(",", ""), 0, 10);
									s.delete(0, s.length());
									s.append(NumberUtil.volumeFormat(num,
											GlobalUtil.language, false));
								} else if (len < volumnLength
										&& selectionStart > 0) {
									s.delete(selectionStart, selectionEnd);
								}
							} else if (c == 'm' || c == 'M') {
								if (len > volumnLength) {
									s.delete(selectionStart, selectionEnd);
									s.insert(selectionStart, "000000");
									int num = NumberUtil.getInt(s.toString()
											.replaceAll(",", ""), 0, 10);
									s.delete(0, s.length());
									s.append(NumberUtil.volumeFormat(num,
											GlobalUtil.language, false));
								} else if (len < volumnLength
										&& selectionStart > 0) {
									s.delete(selectionStart - 1, selectionStart);
								}
							}
						}
					} else {
						s.delete(selectionStart, selectionEnd);
					}
				}
			}
		}

		String price = stockPriceEditText.getText().toString().replaceAll(",", "").trim();
		String volumn = stockNumberEditText.getText().toString().replaceAll(",", "").trim();

		if (!"".equals(price) && !"".equals(volumn)
				&& !isAuctionType(priceTypeSpinner.getSelectedItemPosition())
				&& stockInfo != null) {
			double p = NumberUtil.getDouble(price, 0);
			int iv = NumberUtil.getInt(volumn, 0, 10);

			String localOrderSide;
			if (orderInfo != null && UPDATE.equals(orderSide)) {
				if (NEW_BUY.equals(orderInfo.orderSide)) {
					localOrderSide = BUY;
				} else if (NEW_SALE.equals(orderInfo.orderSide)) {
					localOrderSide = SALE;
				} else {
					localOrderSide = orderInfo.orderSide;
				}
			} else {
				localOrderSide = orderSide;
			}

			double sum = 0.0;
			if (localOrderSide.equals(BUY)) {
				if ("HKG".equals(marketCode)) {
					sum = (p * iv + tradeDataService.CalcBuyOrder_Fee(null,
							p * iv, isWarrant));
				} else if ("CNY".equals(marketCode)
						|| "SGT".equals(marketCode)) {
					sum = (p * iv + tradeDataService.CalcBuyOrder_Fee_CNY(p
							* iv, BUY));
				}
				totalTextView.setText(NumberUtil.decimalFormat(sum, 2));
			} else {
				if ("HKG".equals(marketCode)) {
					sum = (p * iv - tradeDataService.CalcBuyOrder_Fee(null, p
							* iv, isWarrant));
				} else if ("CNY".equals(marketCode)
						|| "SGT".equals(marketCode)) {
					sum = (p * iv - tradeDataService.CalcBuyOrder_Fee_CNY(p
							* iv, SALE));
				}
				totalTextView.setText(NumberUtil.decimalFormat(sum, 2));
			}

			// The price button follows typed prices only while the price field has focus, so
			// quantity edits do not relabel it.
			setPriceButton(stockPriceEditText.isFocused(), p);
			initTips();
		} else {
			totalTextView.setText("- -");
			initTips();
		}
	}

	/**
	 * Length of the quantity text just before each change, recorded only while that field is
	 * focused. afterTextChanged uses it to tell a typed character from a deletion.
	 */
	private int volumnLength;

	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		if (stockNumberEditText.isFocused()) {
			volumnLength = s.length();
		}
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	/**
	 * Runs on the worker thread that commit2 starts. An amendment or cancel sends the original
	 * order's id, code, price type and market, with orderMode "1" or "2" taken from its side. A
	 * new order sends an empty id and the form's values. The reply is stored in result, and
	 * resultHandler then handles it on the main thread.
	 */
	public void run() {
		String orderMode = "";
		if (UPDATE.equals(orderSide)) {
			if (NEW_BUY.equals(orderInfo.orderSide)) {
				orderMode = "1";
			} else if (NEW_SALE.equals(orderInfo.orderSide)) {
				orderMode = "2";
			}

			result = tradeDataService.handleOrder(orderInfo.orderId, orderType,
					orderMode, orderInfo.stockCode, orderPrice,
					orderInfo.priceType, orderVolumn, broken,
					orderInfo.marketCode);
		} else {
			if (BUY.equals(orderSide)) {
				orderMode = "1";
			} else if (SALE.equals(orderSide)) {
				orderMode = "2";
			}

			result = tradeDataService.handleOrder("", orderType, orderMode,
					stockCode, orderPrice, orderPriceType, orderVolumn, broken,
					marketCode);

			System.out.println("result~~~~~~~~~~~~~~~" + result);
		}
		resultHandler.sendEmptyMessage(0);
	}

	/**
	 * Returns 0 when the two values are within offset of each other, and otherwise -1 or 1 by
	 * order. For example, 10.00 and 10.000004 with offset 1e-5 compare as 0.
	 */
	private int compareDouble(double d1, double d2, double offset) {
		int result = 0;
		double diff = Math.abs(d1 - d2);
		if (diff > offset) {
			if (d1 < d2) {
				result = -1;
			} else if (d1 > d2) {
				result = 1;
			}
		}
		return result;
	}

	/**
	 * Warns that the price is far from the market. The sell text is used for a sell, or for an
	 * amendment of a sell order. OK goes on with commit2 at the same step, and Cancel does
	 * nothing.
	 */
	private void tipCreate(final int step) {
		int showid = GlobalUtil.getResourcesID(res, "trade_buy_tips", "string");
		if (SALE.equals(orderSide) || (UPDATE.equals(orderSide)
				&& NEW_SALE.equals(orderInfo.orderSide))) {
			showid = GlobalUtil.getResourcesID(res, "trade_sale_tips", "string");
		}

		new AlertDialog.Builder(BuyOrSaleActivity.this)
				.setTitle(
						GlobalUtil
								.getResourcesID(res, "alert_info", "string"))
				.setMessage(showid)
				.setPositiveButton(
						GlobalUtil.getResourcesID(res, "dialog_ok", "string"),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								commit2(step);
							}
						})
				.setNegativeButton(
						GlobalUtil
								.getResourcesID(res, "dialog_cancel", "string"),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).create().show();
	}

	/**
	 * Turns "1" to "10" into the matching Chinese numeral. Other integers are returned as given,
	 * and text that fails to parse is returned unchanged by the catch.
	 */
	private String numberSwitchString(String number) {
		String numberString;
		try {

			int num = Integer.parseInt(number);
			numberString = number;

			switch (num) {
			case 1:
				numberString = "一";
				break;
			case 2:
				numberString = "二";
				break;
			case 3:
				numberString = "三";
				break;
			case 4:
				numberString = "四";
				break;
			case 5:
				numberString = "五";
				break;
			case 6:
				numberString = "六";
				break;
			case 7:
				numberString = "七";
				break;
			case 8:
				numberString = "八";
				break;
			case 9:
				numberString = "九";
				break;
			case 10:
				numberString = "十";
				break;
			default:
				break;
			}
		} catch (Exception ex) {
			numberString = number;
		}
		return numberString;
	}

	/**
	 * Created on first use by showData and dismissed by handler2 case 1 after each load.
	 */
	private ProgressDynDialog progressDynDialog;

	private void showData() {
		if (progressDynDialog == null) {
			progressDynDialog = new ProgressDynDialog(BuyOrSaleActivity.this);
		}
		progressDynDialog.setMessage(res.getString(GlobalUtil
				.getResourcesID(res, "progress_msg", "string")));
		progressDynDialog.show();

		// The load itself runs from handler2 case 0, which starts a worker thread.
		handler2.sendEmptyMessage(0);
	}

	/**
	 * The loader thread sets both fields. getSelectedChild reads them to map a clicked row to its
	 * order.
	 */
	private DataTable dataTable;
	private OrderMain orderMain;

	/**
	 * Opens the clicked order in amend mode. It stores the order for onResume and selects the
	 * matching market index (HKG 0, CNY 1, SGT 2); any other market keeps the previous index.
	 * Clearing stockCode leaves the code to come from the order.
	 */
	protected void onRowClicked(int rowId) {
		try {
			Object obj = getSelectedChild();
			if (obj != null && obj instanceof OrderInfo) {
				switchType = UPDATE;
				switchOderInfo = (OrderInfo) obj;
				if (switchOderInfo.marketCode.equals("HKG")) {
					marketListSelectIndex = 0;
				} else if (switchOderInfo.marketCode.equals("CNY")) {
					marketListSelectIndex = 1;
				} else if (switchOderInfo.marketCode.equals("SGT")) {
					marketListSelectIndex = 2;
				}

				marketCode = marketCodeList[marketListSelectIndex];
				marketListTextView
						.setText(marketNameList[marketListSelectIndex]);

				stockCode = "";
				onResume();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * The selected row index is used directly as an index into the child list, which works because
	 * the table rows were built in that same order. A negative index, meaning no selection,
	 * returns null.
	 */
	public Object getSelectedChild() {
		Object obj = null;
		if (dataTable != null && orderMain != null) {
			int selectedRow = dataTable.getSelectedRowId();
			List modelChildList = orderMain.getChildList();
			if (modelChildList != null && selectedRow >= 0) {
				obj = modelChildList.get(selectedRow);
			}
		}
		return obj;
	}

	/**
	 * Row text colour comes from the side: "1", "2" or other, by the usage setting. TradeInfo rows
	 * test their stockCode field instead. Whenever the result equals the resource colour "green",
	 * it is replaced with #00cc00.
	 */
	protected int getSecondTableRowColor(Object childObj) {
		int color = Color.WHITE;

		if (childObj != null && childObj instanceof OrderInfo) {
			OrderInfo orderInfo = (OrderInfo) childObj;
			if ("1".equals(orderInfo.orderSide)) {
				color = GlobalUtil.getStockColor(res, GlobalUtil.usage, 0);
			} else if ("2".equals(orderInfo.orderSide)) {
				color = GlobalUtil.getStockColor(res, GlobalUtil.usage, 1);
			} else {
				color = GlobalUtil.getStockColor(res, GlobalUtil.usage, 2);
			}
		} else if (childObj != null && childObj instanceof TradeInfo) {
			TradeInfo tradeInfo = (TradeInfo) childObj;
			if ("1".equals(tradeInfo.stockCode)) {
				color = GlobalUtil.getStockColor(res, GlobalUtil.usage, 0);
			} else if ("2".equals(tradeInfo.stockCode)) {
				color = GlobalUtil.getStockColor(res, GlobalUtil.usage, 1);
			} else {
				color = GlobalUtil.getStockColor(res, GlobalUtil.usage, 2);
			}
		}
		if (color == res.getColor(GlobalUtil.getResourcesID(res, "green",
				"color"))) {
			color = Color.parseColor("#00cc00");
		}

		return color;
	}

	protected int getFirstTableRowColor(Object childObj) {
		return Color.parseColor("#ff7262");
	}

	/**
	 * 初始化第一个表格的行颜色
	 */
	@SuppressWarnings("unchecked")
	private int[] initFirstTableRowColorArray(MutiStructureModel dataModel) {
		int[] colors;

		if (dataModel == null) {
			colors = null;
		} else {
			// Gives one colour per child, in child-list order, so each colour lines up with the
			// table row built from that child.
			int totalDataRows = dataModel.getChildList().size();
			colors = new int[totalDataRows];
			for (int i = 0; i < totalDataRows; i++) {
				colors[i] = getFirstTableRowColor(dataModel.getChildList()
						.get(i));
			}
		}
		return colors;
	}

	/**
	 * 初始化第二个表格的行颜色
	 */
	@SuppressWarnings("unchecked")
	private int[] initSecondTableRowColorArray(MutiStructureModel dataModel) {
		int[] colors;

		if (dataModel == null) {
			colors = null;
		} else {
			int totalDataRows = dataModel.getChildList().size();
			colors = new int[totalDataRows];
			for (int i = 0; i < totalDataRows; i++) {
				colors[i] = getSecondTableRowColor(dataModel.getChildList()
						.get(i));
			}
		}
		return colors;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes the keypad if it is open. In amend mode it returns to the order table,
		// as the back tab does. Either of these consumes the key; otherwise the default back
		// handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			TableLayout keyTableLayout = (TableLayout) findViewById(GlobalUtil
					.getResourcesID(res, "keyTableLayout", "id"));
			if (keyTableLayout.getVisibility() == View.VISIBLE) {
				keyTableLayout.setVisibility(View.GONE);
				return true;
			} else if (UPDATE.equals(orderSide)) {
				switchType = UPDATEDATA;
				stockCodeEditText.setText("");
				stockNumberEditText.setText("");
				stockPriceEditText.setText("");
				stockNameTextView.setText("- -");
				maxTextView.setText("- -");
				totalTextView.setText("- -");
				priceButton.setText(">");
				clearTips();
				if (stockInfo != null) {
					dataService.requestItemChannel(stockInfo.reqCode, 0, 3);
					stockInfo = null;
				}
				stockPriceChildren = null;
				stockPrice = null;
				BuyOrSaleActivity.this.onResume();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Receives the keys posted by pushData. Only "push_today_order" acts, reloading the table when
	 * it is on screen. msg.obj must be non-null.
	 */
	private Handler pushHander = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String dataKey = msg.obj.toString();
			if ("push_today_order".equals(dataKey)) {
				if (UPDATEDATA.equals(orderSide)) {
					showData();
				}
			}
		}
	};

	/**
	 * Hands the key to pushHander, so the reload runs on the thread that created the handler with
	 * the activity.
	 */
	public void pushData(String dataKey) {
		Message msg = new Message();
		msg.what = 0;
		msg.obj = dataKey;
		pushHander.sendMessage(msg);
	}

	/**
	 * Multiplies through BigDecimal built from Double.toString, which is the shortest decimal form
	 * of each double. The remainder test in confirmAndBuy therefore gets the decimal product
	 * rather than a binary product that may carry a rounding error.
	 */
	private double getMultiplyDouble(double d1, double d2) {
		BigDecimal b1 = new BigDecimal(Double.toString(d1));
		BigDecimal b2 = new BigDecimal(Double.toString(d2));
		BigDecimal result = b1.multiply(b2);
		return result.doubleValue();
	}
}
