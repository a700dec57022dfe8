/*
 * Shows the logged-in trading account's cash figures and stock holdings, and lets the user switch
 * currency and funds account. onResume and refresh start a worker thread that fetches funds and
 * holdings under tradeRequestLock and converts the total value into each currency in
 * GlobalUtilTrade.mutil_Rates. The worker then messages handler, which rebuilds the account
 * spinner, fills the DataTable rows, reports failed results and redraws FundsView. FundsView
 * paints the labels, and the figures for selectedCcyCode, directly on a canvas, and turns taps on
 * its drawn regions into dialogs or into opening a hidden spinner. Pushed "push_funds" and
 * "push_holding_stock" keys reach pushHander, which calls refresh.
 */
package com.fennoto.cjs.trade;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.fennoto.cjs.trade.model.AccountInfo;
import com.fennoto.cjs.trade.model.AccountMain;
import com.fennoto.cjs.trade.model.FundsInfo;
import com.fennoto.cjs.trade.model.TradeStock;
import com.fennoto.cjs.trade.model.TradeStockInfo;
import com.fennoto.cjs.trade.model.UserInfo;
import com.fennoto.cjs.trade.rsaservice.RSADataServiceImpl;
import com.fennoto.cjs.trade.rsaservice.TradeNetInfoBroadcast;
import com.fennoto.cjs.trade.service.GlobalUtilTrade;
import com.fennoto.cjs.trade.service.TradeDataService;
import com.fennoto.cjs.trade.util.ConfigMappingUtil;
import com.fennoto.common.common.component.DataTable;
import com.fennoto.common.common.component.ProgressDynDialog;
import com.fennoto.common.common.component.ToolBar;
import com.fennoto.common.common.component.ToolBarMember;
import com.fennoto.common.common.util.NumberUtil;
import com.fennoto.common.market.MainActivity;
import com.fennoto.common.market.service.GlobalUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * fundsInfo, tradeStock and tradeDataService are written on worker threads and read on the main
 * thread after handler receives its message, so code that reads them must run after that message.
 */
public class FundsActivity extends TradeBaseActivity {

	public static final String LOG_TAG = FundsActivity.class.getSimpleName();

	private static final int FP = ViewGroup.LayoutParams.FILL_PARENT;

	private static final int WC = ViewGroup.LayoutParams.WRAP_CONTENT;

	private LinearLayout layout;

	/**
	 * Paint taken from a plain TextView and shared by the width measurements in onCreate, the
	 * truncation in substring and all FundsView drawing; each draw step sets its color first
	 * because the color set by one call stays on the paint for the next.
	 */
	private Paint p;

	/**
	 * 资金信息
	 */
	private FundsInfo fundsInfo;
	/**
	 * 股票资金信息
	 */
	private TradeStock tradeStock;
	/**
	 * 数据列表对象
	 */
	private DataTable dataTable;

	/**
	 * Pixel widths of sample strings measured with p in onCreate; w10 becomes the width of every
	 * DataTable column, and w1, the width of one digit, is the gap kept on each side of the view's
	 * middle.
	 */
	int w8;
	private int width;
	int w10;
	int w12;
	int w16;
	private int w1;

	/**
	 * Assigned by the worker in runDataGetterThread and read later by the account spinner's
	 * listener to log in again.
	 */
	private TradeDataService tradeDataService;
	/**
	 * 加载进度框
	 */
	private ProgressDynDialog progressDialog;
	/**
	 * 顶部栏
	 */
	private ToolBar topToolBar;
	/**
	 * 底部栏
	 */
	private ToolBar bottomToolBar;

	/**
	 * Loaded in onCreate; its length sets the column count of cellValues in handler, which writes
	 * indices 0 through 14, so the array needs at least 15 entries.
	 */
	private CharSequence[] titles = null;

	/** 资金信息视图 */
	private FundsView fundsView;

	private AlertDialog userInfoAlertDialog;
	private Spinner ccyCodeChooseSpinner;    //币种选择
	private Spinner accountListSpinner; // 资金账号
	/**
	 * Replaced in onCreate by the "yellow" color resource; it colors every drawn value, while
	 * labelColor colors the labels.
	 */
	private int colorYellow = Color.YELLOW;
	/** label颜色 */
	private int labelColor = Color.WHITE;
	/** 字体高度 */
	private int fontHeight;
	/** 当前选中的币种 */
	private String selectedCcyCode = "HKD";
	/** 刷新标识：0 首次加载，1 手动刷新 */
	private int refreshFlag = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, so this call has
		// to stay above it.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 取得分辨率
		Display display = this.getWindowManager().getDefaultDisplay();
		// 分辨率宽度
		width = display.getWidth();
		setContentView(GlobalUtil.getResourcesID(res, "cjs_trade_funds",
				"layout"));

		bottomToolBar = (ToolBar) this.findViewById(GlobalUtil
				.getResourcesID(res, "bottomToolBar", "id"));
		addBottomButtons(bottomToolBar);

		layout = (LinearLayout) findViewById(GlobalUtil.getResourcesID(res,
				"Funds_RelativeLayout", "id"));

		p = new TextView(this).getPaint();

		// Each width is the measured text rounded up plus two pixels; for example a measured 70.3
		// gives 71, so w10 would be 73.
		w8 = (int) Math.ceil(p.measureText("+999.99%")) + 2;
		w10 = (int) Math.ceil(p.measureText("TTTTTTTTTT")) + 2;
		w12 = (int) Math.ceil(p.measureText("TTTTTTTTTTTT")) + 2;
		w16 = (int) Math.ceil(p.measureText("股票股票股票股票"));
		Paint.FontMetrics fm = p.getFontMetrics();
		// top is negative, so descent - top is the full line height; top -20.5 and descent 5.2
		// give ceil(25.7) = 26.
		fontHeight = (int) Math.ceil(fm.descent - fm.top);
		w1 = (int) p.measureText("2");
		// Set from the "white" color resource; drawLabel resets the paint color before each label
		// it draws.
		p.setColor(res.getColor(GlobalUtil.getResourcesID(res, "white", "color")));

		titles = res.getTextArray(GlobalUtil.getResourcesID(res,
				"trade_stock_titles", "array"));
		colorYellow = res.getColor(GlobalUtil.getResourcesID(res, "yellow",
				"color"));
		labelColor = res.getColor(GlobalUtil.getResourcesID(res, "label_color",
				"color"));

		// FundsView's diffY initializer reads fontHeight when the view is built, so this line must
		// stay after fontHeight is measured above.
		fundsView = new FundsView(this);
		LinearLayout fundsLayout = (LinearLayout) findViewById(GlobalUtil
				.getResourcesID(res, "Funds_View_Layout", "id"));
		fundsLayout.addView(fundsView);

		progressDialog = new ProgressDynDialog(this, res.getString(GlobalUtil
				.getResourcesID(res, "progress_msg", "string")));

		drawTradeTel(this);

		// Comes after fundsView exists because the spinner's listener calls
		// fundsView.postInvalidate.
		createCcyCodeChooser();
		
	}

	/**
	 * 创建币种选择器
	 */
	private void createCcyCodeChooser() {
		// 查询并配置币种选择Spinner
		if (ccyCodeChooseSpinner == null) {
			// Kept invisible; FundsView opens its dropdown through performClick when the drawn
			// currency name is tapped, so the spinner serves only as a picker.
			ccyCodeChooseSpinner = new Spinner(this);
			ccyCodeChooseSpinner.setVisibility(View.INVISIBLE);
			
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					WC, WC);
			// Puts the spinner near the second drawn row; with fontHeight 26 the margin is 13 + 52
			// - 5 = 60.
			lp.topMargin = (fontHeight >> 1) + fontHeight * 2 - 5;
			lp.leftMargin = 0;
			LinearLayout fundsLayout = (LinearLayout) findViewById(GlobalUtil
					.getResourcesID(res, "Funds_View_Layout", "id"));
			fundsLayout.addView(ccyCodeChooseSpinner, lp);

			ViewGroup.LayoutParams vglp = ccyCodeChooseSpinner
					.getLayoutParams();
			// Two font heights tall, for example 52 pixels when fontHeight is 26.
			vglp.height = fontHeight * 2;

			ccyCodeChooseSpinner.setLayoutParams(vglp);
		}

		// FundsView's touch handler opens the dropdown only when the spinner is enabled.
		ccyCodeChooseSpinner.setEnabled(true); 

		// The order of these two entries must match the listener below, which maps position 0 to
		// "HKD" and position 1 to "CNY".
		List<String> list = new ArrayList<String>();
		list.add(res.getString(GlobalUtil.getResourcesID(res,
				"hkd_money_codename", "string")));
		list.add(res.getString(GlobalUtil.getResourcesID(res,
				"cny_money_codename", "string")));
 
		ArrayAdapter<String> serverAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list);
		serverAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		ccyCodeChooseSpinner.setAdapter(serverAdapter);
		ccyCodeChooseSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {

						// Any other position keeps the previous code; the redraw then picks the
						// figures for the chosen currency.
						switch (position) {
						case 0:             //港币
							selectedCcyCode = "HKD";
							break;
						case 1:             //人民币
							selectedCcyCode = "CNY";
							break;
						}
						fundsView.postInvalidate();
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}

				});

	}

	@Override
	public void onResume() {
		// When the login state is 0 and the login result is "0", PassActivity is brought up with
		// forceToQuit; the rest of this method still runs after starting it.
		if (GlobalUtil.tradeLoginState == 0 && "0".equals(GlobalUtilTrade.tradeLoginResult)) {

			Intent intent = new Intent();
			intent.setClass(this, PassActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("type", 0);
			bundle.putBoolean("forceToQuit", true);
			intent.putExtras(bundle);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
		}
		
		// Resets the flag so a resume fetch passes 0 to the service, while refresh passes 1.
		refreshFlag = 0;
		initTitleBar();
		// Re-binds the table's row listener and column widths on each resume, before new data
		// arrives.
		initDataTable();

		progressDialog.setMessage(res.getString(GlobalUtil.getResourcesID(res,
				"progress_msg", "string")));
		// Shown before the worker starts; handler dismisses it once the worker's message arrives.
		progressDialog.show();
		
		runDataGetterThread();
		
		showProviderTips(); 
		
		super.onResume();
		
	}

	/**
	 * Uses the same string array as titles for the headers, so the header count matches the column
	 * count of cellValues, and gives every column the width w10.
	 */
	protected void initDataTable() {
		dataTable = (DataTable) findViewById(GlobalUtil.getResourcesID(res,
				"data_table", "id"));
		dataTable.setOnRowClickListener(new DataTable.OnRowClickListener() {
			@Override
			public void onRowClick(int rowId) {
				enterDetailUI(rowId);
			}
		});

		CharSequence[] headerTitles = res.getTextArray(GlobalUtil
				.getResourcesID(res, "trade_stock_titles", "array"));
		dataTable.setHeaderTitles(headerTitles);
		int[] colsWidthArray = new int[headerTitles.length];
		for (int i = 0; i < colsWidthArray.length; i++) {
			colsWidthArray[i] = w10;
		}
		dataTable.setBaseColIndexArray(null);
		dataTable.setColWidthArray(colsWidthArray);

	}

	private void initTitleBar() {
		// 设置顶部按钮
		topToolBar = (ToolBar) this.findViewById(GlobalUtil.getResourcesID(res,
				"topToolBar", "id"));
		topToolBar.setMove(false);

		// The title is the "trade_money_stock" string followed by the login id in square brackets.
		topToolBar.setTitleText(res.getString(GlobalUtil.getResourcesID(res,
				"trade_money_stock", "string"))
				+ "["+GlobalUtilTrade.tradeLoginId+"]");
		topToolBar.setButtonText(GlobalUtil.getResourcesID(res, "trade_exit",
				"string"));
		
		topToolBar.setmOnTabClickListener(new ToolBarMember.OnTabClickListener() {

			@Override
			public void onTabClick(int stringResourceID) {
				// 退出操作
				if (stringResourceID == GlobalUtil
						.getResourcesID(res, "trade_exit","string")) {
					onClickTopRightBtn();
				} else if (stringResourceID == GlobalUtil.getResourcesID(res,
						"menu_prev", "string")) {

				} else if (stringResourceID == GlobalUtil.getResourcesID(res,
						"menu_next", "string")) {

				}
			}
		});
	}
	
	/**
	 * 初始化提供者信息
	 */
	private void showProviderTips() {
		
		topToolBar.setProvider(true);
		topToolBar.postInvalidate();
		
	}

	/**
	 * Asks for confirmation first; on OK the local login state is cleared and MainActivity is
	 * brought to the front without waiting for the logout call.
	 */
	protected void onClickTopRightBtn() {

		new AlertDialog.Builder(this)
				.setTitle(
						GlobalUtil.getResourcesID(res, "trade_exit", "string"))
				.setMessage(
						GlobalUtil.getResourcesID(res, "trade_exit_info",
								"string"))
				.setPositiveButton(
						GlobalUtil.getResourcesID(res, "dialog_ok", "string"),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								
								// Runs logout on its own thread; nothing waits for it, so the
								// state below is reset before that call returns.
								new Thread(new Runnable() {

									@Override
									public void run() {
										TradeDataService.getInstance(0).logout();
									}
								}).start();
								
								// -1 marks the trade login as ended, and tradeUserInfo is cleared
								// below.
								GlobalUtil.tradeLoginState = -1;
								
								TradeNetInfoBroadcast.getInstance().stopCheckTimer();
								
								GlobalUtilTrade.tradeUserInfo = null;
								
								Intent intent = new Intent();
								intent.setClass(FundsActivity.this,
										MainActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
								startActivity(intent);
								
							}
						})
				.setNegativeButton(
						GlobalUtil.getResourcesID(res, "dialog_cancel",
								"string"),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).create().show();
	}

	/**
	 * 添加底部按钮
	 * 
	 * @param bottomToolBar
	 */
	protected void addBottomButtons(ToolBar bottomToolBar) {

		bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil
				.getResourcesID(res, "bottom_menu_position", "string"),
				GlobalUtil.getResourcesID(res, "menu_chicang2", "drawable"),
				GlobalUtil.getResourcesID(res, "menu_chicang2", "drawable")));
		bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil
				.getResourcesID(res, "bottom_menu_order", "string"),
				GlobalUtil.getResourcesID(res, "menu_xiadan1", "drawable"),
				GlobalUtil.getResourcesID(res, "menu_xiadan2", "drawable")));
		bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil
				.getResourcesID(res, "bottom_menu_query", "string"),
				GlobalUtil.getResourcesID(res, "menu_chaxun1", "drawable"),
				GlobalUtil.getResourcesID(res, "menu_chaxun2", "drawable")));
		bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil
				.getResourcesID(res, "bottom_menu_setting", "string"),
				GlobalUtil.getResourcesID(res, "menu_shezhi1", "drawable"),
				GlobalUtil.getResourcesID(res, "menu_shezhi2", "drawable")));
		bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil
				.getResourcesID(res, "bottom_menu_refresh", "string"),
				GlobalUtil.getResourcesID(res, "menu_shuanxin1", "drawable"),
				GlobalUtil.getResourcesID(res, "menu_shuanxin2", "drawable")));
		bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil
				.getResourcesID(res, "bottom_menu_back", "string"),
				GlobalUtil.getResourcesID(res, "menu_fanhui1", "drawable"),
				GlobalUtil.getResourcesID(res, "menu_fanhui2", "drawable")));

		bottomToolBar.setmOnTabClickListener(new ToolBarMember.OnTabClickListener() {
			// One Intent field is reused across clicks and replaced on each navigation tap.
			Intent intent;

			@Override
			public void onTabClick(int stringResourceID) {

				// 持仓菜单
				if (stringResourceID == GlobalUtil.getResourcesID(res,
						"bottom_menu_position", "string")) {
					intent = new Intent();
					// Requests this same activity with REORDER_TO_FRONT.
					intent.setClass(FundsActivity.this, FundsActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);
				} else if (stringResourceID == GlobalUtil.getResourcesID(res,
						"bottom_menu_order", "string")) {
					intent = new Intent();

					intent.putExtra("type", "B");
					intent.setClass(FundsActivity.this,
							BuyOrSaleActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);
				} else if (stringResourceID == GlobalUtil.getResourcesID(res,
						"bottom_menu_query", "string")) {
					intent = new Intent();

					intent.setClass(FundsActivity.this, OrderList.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);
				} else if (stringResourceID == GlobalUtil.getResourcesID(res,
						"bottom_menu_setting", "string")) {
					intent = new Intent();

					intent.setClass(FundsActivity.this, SystemActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);
				} else if (stringResourceID == GlobalUtil.getResourcesID(res,
						"bottom_menu_refresh", "string")) {
					// Reloads in place instead of navigating away.
					refresh();
				} else if (stringResourceID == GlobalUtil.getResourcesID(res,
						"bottom_menu_back", "string")) {
					intent = new Intent();
					intent.setClass(FundsActivity.this, MainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);
				}

			}

		});
	}

	/**
	 * 刷新
	 */
	public void refresh() {
		
		// Marks this as a manual refresh for the service calls; the next onResume sets it back to
		// 0.
		refreshFlag = 1;
		
		// Clearing both results means a fetch that returns null is reported as an error by handler
		// instead of old data staying on screen.
		fundsInfo = null;
		tradeStock = null;
	
		progressDialog.show();
		
		runDataGetterThread();
		
	}
	
	/**
	 * Grows the prefix one character at a time and stops before the first one wider than width;
	 * with width 50 and 10-pixel characters, "ABCDEF" gives "ABCDE". Text that fits is returned
	 * whole, null text gives "", a first character wider than width gives "", and empty text
	 * leaves re null, so null is returned.
	 */
	private String substring(float width, String text) {

		if (text != null) {
			String re = null;
			for (int i = 0; i < text.length(); i++) {
				re = text.substring(0, i + 1);
				if (p.measureText(re) > width) {
					re = text.substring(0, i);
					break;
				}
			}
			return re;
		} else {
			return "";
		}

	}

	@Override
	protected void onPause() {

		super.onPause();

	}
 
	/**
	 * 加载资金账号
	 */
	private void initAccountChooser() {
		
		// 查询并配置资金账号Spinner
		if (accountListSpinner == null) {
			accountListSpinner = new Spinner(this);
			accountListSpinner.setVisibility(View.INVISIBLE);
			
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					WC, WC);
			// Same offset as the currency spinner, so the two hidden spinners sit at the same
			// place.
			lp.topMargin = (fontHeight >> 1) + fontHeight * 2 - 5;
			lp.leftMargin = 0;
			LinearLayout fundsLayout = (LinearLayout) findViewById(GlobalUtil
					.getResourcesID(res, "Funds_View_Layout", "id"));
			fundsLayout.addView(accountListSpinner, lp);

			ViewGroup.LayoutParams vglp = accountListSpinner
					.getLayoutParams();
			vglp.height = fontHeight * 2;

			accountListSpinner.setLayoutParams(vglp);
		}

		AccountMain accountMain = TradeDataService.getInstance(0).getAccountList();

		// With no accounts the spinner is only disabled, so any adapter and listener from an
		// earlier call stay attached.
		if (accountMain == null || accountMain.accountList.size() < 1) {
			accountListSpinner.setEnabled(false);
			return;
		}

		accountListSpinner.setEnabled(true);
		
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < accountMain.accountList.size(); i++) {
			AccountInfo accountInfo = accountMain.accountList.get(i);
			// Entries read accountId[accountNote]; the loop below recovers the id by cutting at
			// the first '[', so an id that itself contains '[' would not match.
			String accountTypeName = accountInfo.accountId + "["
					+ accountInfo.accountNote + "]";
			list.add(accountTypeName);
		}
		ArrayAdapter<String> serverAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list);
		serverAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		accountListSpinner.setAdapter(serverAdapter);
		
		// Selects the entry whose id equals GlobalUtilTrade.trac; if none matches, the spinner
		// keeps the adapter's first entry.
		for (int i = 0; i < list.size(); i++) {
			String account = list.get(i);
			if (GlobalUtilTrade.trac!=null && GlobalUtilTrade.trac.equals(account.substring(0,
					account.indexOf("[")))) {
				accountListSpinner.setSelection(i);
				break;
			}
		}

		// 切换资金账号时重新登录并刷新数据
		accountListSpinner
		.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						if (accountMain != null
								&& accountMain.accountList != null
								&& accountMain.accountList
								.size() > 0) {

							// The position indexes accountList directly because the entries were
							// added in list order.
							String curSelectedAccount = accountMain.accountList.get(
											position).accountId;

							// Selection reports for the account already in use, such as the one
							// made by setSelection above, return here without logging in again.
							if (curSelectedAccount.equals(GlobalUtilTrade.trac))
								return;
							progressDialog.show();
							// The login runs off the main thread, and its reply is shown on it.
							new Thread() {
								public void run() {
							// tradeDataService is already set here, because this listener is only
							// attached from handler, after the worker that assigns the field has
							// sent its message.
							final UserInfo userInfo = tradeDataService.login(GlobalUtilTrade.tradeLoginId, GlobalUtilTrade.tradeLoginPwd,
													curSelectedAccount);
							runOnUiThread(new Runnable() {
								public void run() {

							// Only a result of "0" or "1" counts as a successful login; a null
							// reply shows the "conn_error" toast, and any other reply goes to
							// ErrDialog with its result, or "-1" when the result is null.
							if (!(userInfo != null && ("0"
									.equals(userInfo.result) || "1"
									.equals(userInfo.result)))) {
								if (userInfo == null) {
									Toast toast = Toast
											.makeText(
													FundsActivity.this,
													GlobalUtil
															.getResourcesID(
																	res,
																	"conn_error",
																	"string"),
													Toast.LENGTH_SHORT);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();
								} else {
									String result = "-1";
									if (userInfo.result != null)
										result = userInfo.result;
									ErrDialog.errAlert(FundsActivity.this, result);
								}
								// Closed here on failure; on success the handler of the fetch
								// started below closes it.
								progressDialog.dismiss();
								return;
							}
							// 刷新
							GlobalUtilTrade.trac = curSelectedAccount;
							runDataGetterThread();
								}
							});
								}
							}.start();
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}

				});

	}

	/**
	 * 进入股票详情界面
	 * @param rowId
	 *            行数
	 */
	public void enterDetailUI(int rowId) {
		
		Intent intent = new Intent();
		intent.setClass(this, StockDetailActivity.class);
		Bundle b = new Bundle();
		// Passes the whole holdings model plus the row index; rows were built in stockList order,
		// so the index picks the same stock in the detail screen.
		b.putSerializable("model", tradeStock);
		b.putInt("index", rowId);
		intent.putExtras(b);
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
		
	}
 
	/**
	 * 取数据线程
	 */
	private void runDataGetterThread() {
 
		new Thread() {
				public void run() {

				// Assigned before taking the lock, so the field is set before the message that
				// leads to the account listener being attached.
				tradeDataService = TradeDataService.getInstance(0);
			 
				// Both fetches and the stock-info step hold tradeRequestLock, so other requests
				// that use the same lock cannot run between them.
				synchronized (tradeRequestLock) {
					// 获取资金信息
					fundsInfo = tradeDataService.getFundsInfo(GlobalUtilTrade.trac,refreshFlag);
					tradeStock = tradeDataService.getStockInfo(GlobalUtilTrade.trac,refreshFlag);
			
					if (tradeStock != null && "1".equals(tradeStock.result)) {
						// Done only when the holdings result is "1"; the cast requires
						// getInstance(0) to return an RSADataServiceImpl.
						tradeStock = ((RSADataServiceImpl)tradeDataService).getTradeStockInfo(tradeStock);
					}
				}

				if (fundsInfo != null) {
					// Writes totalValue of each mutil_Rates entry as the funds total divided by
					// that entry's ExchangeRate; a total of "10000" and a rate of "0.8" store
					// "12500.0", and an unparsable rate becomes 0.0, so the division gives
					// "Infinity", or "NaN" when the total is also 0.
					for (int m = 0; m < GlobalUtilTrade.mutil_Rates.size(); m++) {
						//计算各币种的总资产
						GlobalUtilTrade.mutil_Rates.get(m).totalValue=String.valueOf(NumberUtil.getDouble(fundsInfo.totalValue, 0.0)/ NumberUtil.getDouble(GlobalUtilTrade.mutil_Rates.get(m).ExchangeRate,0.0));
					}
				}
									
				// Sent whether or not the fetches succeeded; handler does all the result checks.
				handler.sendEmptyMessage(0);
			}
		}.start();
 
	}

	@Override
	public void pushData(String dataKey) {
		// Hands the key to pushHander so refresh runs on the thread that created that handler, the
		// activity's main thread.
		Message msg = new Message();
		msg.what = 0;
		msg.obj = dataKey;
		pushHander.sendMessage(msg);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				initAccountChooser();

				// Stays null when there are no holdings or the result is not "1", so setCellValues
				// then gets null.
				CharSequence[][] cellValues = null;
				try {
					if (tradeStock != null
							&& "1".equals(tradeStock.result)
							&& tradeStock.getChildList().size() > 0) {

						List<TradeStockInfo> list = tradeStock
								.getChildList();
						int size = list.size();
						// Rows are read from stockList by index up to getChildList().size(), so
						// the two lists must have the same length.
						cellValues = new CharSequence[size][titles.length];
						TradeStockInfo datas = null;
						// Prices and rates in the table use 3 decimal places, while drawData uses
						// 2.
						int al = 3;
						for (int i = 0; i < size; i++) {
							datas = tradeStock.stockList.get(i);
							// 名称
							cellValues[i][0] = (datas.stockName
									.equals("") ? datas.stock_code : datas.stockName);
							// 现价
							cellValues[i][1] = NumberUtil.decimalFormat(
									NumberUtil.getDouble(datas.nominalPrice,0.0), al);
							// 可用数量
							cellValues[i][2] = NumberUtil.volumeFormat(datas.availableQty,
									GlobalUtil.language, true);
							// 数量
							cellValues[i][3] = NumberUtil.volumeFormat(datas.qty,
									GlobalUtil.language, true);
							// 市值
							cellValues[i][4] = NumberUtil.volumeFormat(
									datas.market_value, GlobalUtil.language, true);

							// 摊薄价
							cellValues[i][5] = NumberUtil.decimalFormat(
									NumberUtil.getDouble(datas.avg_price,0.0), al);
							 
							// 盈亏比例
							cellValues[i][6] = NumberUtil.decimalFormat(NumberUtil
									.getDouble(datas.profitLossRate,0.0), al);
							 
							// 盈亏
							cellValues[i][7] = NumberUtil.volumeFormat(datas.profitLoss,
									GlobalUtil.language, true);
							// 冻结量
							cellValues[i][8] = NumberUtil.volumeFormat(
									datas.qty_on_hold,GlobalUtil.language, true);
							// 今交易量
							cellValues[i][9] = NumberUtil.volumeFormat(
									datas.today_trade,GlobalUtil.language, true);
							// T-1 数量
							cellValues[i][10] = NumberUtil.volumeFormat(
									datas.qty_t_1,GlobalUtil.language, true);
							// T-2 数量
							cellValues[i][11] = NumberUtil.volumeFormat(
									datas.qty_t_2, GlobalUtil.language, true);
							// 历史持仓量
							cellValues[i][12] = NumberUtil.volumeFormat(
									datas.history_holding, GlobalUtil.language, true);
							//市场名称
							cellValues[i][13] = GlobalUtilTrade.getMaketName(datas.marketCode);
							//标识
							cellValues[i][14] = datas.stock_code;
						}
					}
				} catch (Exception e) {
					// Any exception leaves cellValues with the rows filled so far; the table still
					// gets them and the dialog is still dismissed.
					e.printStackTrace();
				}

				dataTable.setCellValues(cellValues);
				dataTable.initUI(false);
				// Dismissed before the result checks so their error dialogs show without the
				// progress dialog.
				if (progressDialog!=null) {
					progressDialog.dismiss();
				}
				
				// Holdings are checked before funds, so a holdings error hides a funds error; a
				// null model is reported with the code "-32".
				if (tradeStock == null) {
					ErrDialog.errAlert(FundsActivity.this, "-32");
					return;
				}

				// A null result string passes this check; only a non-null value other than "1" is
				// reported.
				if (tradeStock.result != null
						&& !"1".equals(tradeStock.result)) {
					ErrDialog.errAlert(FundsActivity.this, tradeStock.result);
					return;
				}

				if (fundsInfo == null) {
					ErrDialog.errAlert(FundsActivity.this, "-32");
					return;
				}

				if (fundsInfo.result != null
						&& !"1".equals(fundsInfo.result)) {
					ErrDialog.errAlert(FundsActivity.this, fundsInfo.result);
					return;
				}

				
				// Reached only when both results pass, so after a failed fetch FundsView is not
				// redrawn.
				fundsView.postInvalidate();

				break;
			}
		}

	};

	private Handler pushHander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			String dataKey = msg.obj.toString();
			// 推送资金信息
			if ("push_funds".equals(dataKey)) {
				refresh();
			}
			// 推送持仓股票
			else if ("push_holding_stock".equals(dataKey)) {
				refresh();
			}
		}
		
	};

	/**
	 * Draws six rows: the user and account, the currency picker, then four rows of label and value
	 * pairs split at the middle of the view. drawLabel records the account and currency hit boxes
	 * while drawing, and onTouchEvent reads them, so before the first draw those boxes are zero.
	 */
	class FundsView extends View {
		int acidstartx = 0;
		float acidendx = 0;
		float ccyNameStartX = 0;
		float ccyNameEndX = 0;
		float ccyNameStartY = 0;
		float ccyNameEndY = 0;

		/** 各行之间的距离 */
		int diffY = fontHeight + (fontHeight >> 1);

		public FundsView(Context c) {

			super(c);

		}

		@Override
		protected void onDraw(Canvas canvas) {

			try {
				drawLabel(canvas);
				drawData(canvas);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		private void drawLabel(Canvas canvas) {

			// With a 720-pixel screen, width is 710, so with w1 = 14 the right column starts at
			// 369, the left values end at 341, and the first baseline sits at 13 + 26 = 39.
			int width = FundsActivity.this.width - 10;
			int startX = (width >> 1)
					+ w1;
			int endX = (width >> 1)
					- w1;
			int startY = (fontHeight >> 1) + fontHeight;
			// 第一行
			String user = res.getString(GlobalUtil.getResourcesID(res,"trade_user", "string"));
			String acid = res.getString(GlobalUtil.getResourcesID(res,"trade_acid", "string"));
			// label 文本颜色
			p.setColor(labelColor);

			// The padded label gets a line half a font height below its baseline and a small right
			// triangle at the line's right end, marking it as tappable.
			String tmpStrUser = "   " + user + "    ";
			canvas.drawLine(0, startY + (fontHeight>>1)
					, p.measureText(tmpStrUser)
					, startY + (fontHeight>>1)
					, p);
			
			Path path = new Path();
			path.moveTo(p.measureText(tmpStrUser), startY);
			path.lineTo(p.measureText(tmpStrUser), startY + (fontHeight>>1));
			path.lineTo(p.measureText(tmpStrUser)-(fontHeight>>1), startY + (fontHeight>>1));
			path.close();
			
			canvas.drawPath(path, p);

			// 资金账号
			String tmpStrAcid = "   " + acid + "    ";
			canvas.drawLine(startX, startY + (fontHeight>>1)
					, startX + p.measureText(tmpStrAcid)
					, startY + (fontHeight>>1)
					, p);
			
			Path acidPath = new Path();
			acidPath.moveTo(startX + p.measureText(tmpStrAcid), startY);
			acidPath.lineTo(startX + p.measureText(tmpStrAcid), startY + (fontHeight>>1));
			acidPath.lineTo(startX + p.measureText(tmpStrAcid)
							- (fontHeight>>1)
							, startY + (fontHeight>>1));
			acidPath.close();
			
			canvas.drawPath(acidPath, p);
			
			p.setColor(labelColor);
			canvas.drawText(tmpStrUser, 0, startY, p);

			p.setColor(colorYellow);
			// The user name is cut to the space between the end of its label and endX, using
			// substring.
			String detail = substring(endX - p.measureText(tmpStrUser),
					GlobalUtilTrade.tradeUser);
			canvas.drawText(detail, p.measureText(tmpStrUser), startY, p);

			p.setColor(labelColor);
			acidstartx = startX;
			canvas.drawText(tmpStrAcid, startX, startY, p);
			// The account hit box ends at the view width minus the measured width of the truncated
			// user name.
			acidendx = (width - p.measureText(detail));

			p.setColor(colorYellow);
			// The account id is drawn in full, without truncation.
			detail = GlobalUtilTrade.trac;
			canvas.drawText(detail, startX + p.measureText(tmpStrAcid), startY,
					p);

			// 第二行
			startY = (diffY + startY) + (fontHeight>>1);
			
			// The currency hit box spans from one font height above the baseline to half a font
			// height below it, for example 65 to 104.
			ccyNameStartY = startY - fontHeight;
			ccyNameEndY = startY + (fontHeight>>1);
			// 币种选择
			p.setColor(labelColor);
			canvas.drawText(
					res.getString(GlobalUtil.getResourcesID(res,
							"trade_ccy_type_selection", "string")), 0,
					startY, p);
			
			if (selectedCcyCode!=null) {
				
				String ccyName = "    "
						+ConfigMappingUtil.getCurrencyNameByCode(res,selectedCcyCode,
								selectedCcyCode) + "    ";
				
				// The currency name starts where the selection label ends, so the hit box begins
				// there.
				ccyNameStartX =p.measureText(res.getString(GlobalUtil
								.getResourcesID(res,
										"trade_ccy_type_selection", "string")));
				canvas.drawText(ccyName, ccyNameStartX, startY, p);
			
				ccyNameEndX = ccyNameStartX+p.measureText(ccyName);
				
				canvas.drawLine(ccyNameStartX, startY + (fontHeight>>1)
						, ccyNameEndX, startY + (fontHeight>>1)
						, p);
				
				Path acidPath1 = new Path();
				acidPath1.moveTo(ccyNameEndX, startY);
				acidPath1.lineTo(ccyNameEndX, startY + (fontHeight>>1));
				acidPath1.lineTo(ccyNameEndX - (fontHeight>>1)
						, startY + (fontHeight>>1));
				acidPath1.close();
				
				canvas.drawPath(acidPath1, p);
				
			}
			
			// 第三行
			startY = (diffY + startY) + (fontHeight>>1);

			p.setColor(labelColor);
			canvas.drawText(
					res.getString(GlobalUtil.getResourcesID(res,
							"trade_available_balance_label", "string")), 0,
					startY, p);
			canvas.drawText(
					res.getString(GlobalUtil.getResourcesID(res,
							"trade_purchasing_power", "string")), startX,
					startY, p);
			// 第四行
			startY = diffY + startY;
			canvas.drawText(
					res.getString(GlobalUtil.getResourcesID(res,
							"trade_cash_onhold_label", "string")), 0, startY,
					p);
			canvas.drawText(res.getString(GlobalUtil.getResourcesID(res,
					"trade_holding_value", "string")), startX, startY, p);
			// 第五行
			startY = diffY + startY;
			canvas.drawText(
					res.getString(GlobalUtil.getResourcesID(res,
							"trade_mortgage_value", "string")), 0, startY, p);
			canvas.drawText(res.getString(GlobalUtil.getResourcesID(res,
					"trade_credit_limit", "string")), startX, startY, p);
			// 第六行
			startY = diffY + startY;
			canvas.drawText(
					res.getString(GlobalUtil.getResourcesID(res,
							"trade_mortgage_limit", "string")), 0, startY, p);
			
		}

		private void drawData(Canvas canvas) {
			// If no mutil_Rates entry matches the selected code, the FundsInfo created here is
			// drawn; when several match, the last one is used.
			FundsInfo selectFundsInfo = new FundsInfo();

			for (int m = 0; m < GlobalUtilTrade.mutil_Rates.size(); m++) {
				if (selectedCcyCode.equals(GlobalUtilTrade.mutil_Rates.get(m).Currency_Code)) {
					selectFundsInfo = GlobalUtilTrade.mutil_Rates.get(m);
				}
			}
			if (selectFundsInfo!=null) {
				int width = FundsActivity.this.width - 10;
				int endX = (width >> 1)
						- w1;
				int startY = (fontHeight >> 1) + fontHeight;
				int al=2;
				
				// Lands on the same baseline as drawLabel's third row: 39 + (39 + 13) * 2 = 143.
				startY = startY + (diffY + (fontHeight>>1)) * 2;
				// 现金可用余额
				p.setColor(colorYellow);
				String detail = NumberUtil.decimalFormat(NumberUtil.getDouble(
						selectFundsInfo.cashBalance, 0.0), al);
				// Left values are right-aligned to end at endX, and right values to end at width.
				canvas.drawText(detail,
						endX - p.measureText(detail), startY, p);
				// 购买力
				detail = NumberUtil.decimalFormat(NumberUtil.getDouble(
						selectFundsInfo.buyCapacity, 0.0), al);
				canvas.drawText(detail, width - p.measureText(detail), startY, p);
				// 冻结现金
				startY = diffY + startY;
				detail = NumberUtil.decimalFormat(NumberUtil.getDouble(
						selectFundsInfo.cashOnHold, 0.0), al);
				canvas.drawText(detail,
						endX - p.measureText(detail), startY, p);
				// 持仓市值
				detail = NumberUtil.decimalFormat(NumberUtil.getDouble(
						selectFundsInfo.totalValue, 0.0), al);
				canvas.drawText(detail, width - p.measureText(detail), startY, p);
				// 抵押值
				startY = diffY + startY;
				// Values for currencies other than "HKD" are drawn as received; "HKD" values are
				// parsed and formatted to two decimals.
				if (!selectedCcyCode.equals("HKD"))
					detail = selectFundsInfo.mortgageValue;
				else
					detail = NumberUtil.decimalFormat(NumberUtil.getDouble(
							selectFundsInfo.mortgageValue, 0.0), al);
				canvas.drawText(detail,
						endX - p.measureText(detail), startY, p);
				// 信用值
				if (!selectedCcyCode.equals("HKD"))
					detail = selectFundsInfo.creditValue;
				else
					detail = NumberUtil.decimalFormat(NumberUtil.getDouble(
							selectFundsInfo.creditValue, 0.0), al);
				canvas.drawText(detail, width - p.measureText(detail), startY, p);
				// 抵押限额
				startY = diffY + startY;
				if (!selectedCcyCode.equals("HKD"))
					detail = selectFundsInfo.mortgageLimit;
				else
					detail = NumberUtil.decimalFormat(NumberUtil.getDouble(
							selectFundsInfo.mortgageLimit, 0.0), al);
				canvas.drawText(detail,
						endX - p.measureText(detail), startY, p);

			}

		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {

			// Returning false on the first touch of a gesture means the view receives no further
			// events for it, so each tap acts on touch-down.
			int x = (int) event.getX();
			int y = (int) event.getY();
			// 点击第一行用户名或为第一行账号
			if (x > 0
					&& x < (FundsActivity.this.width >> 1)
							- w1 && y > (fontHeight >> 1) && y < (fontHeight<<1)) {
				
				new AlertDialog.Builder(FundsActivity.this)
				.setTitle(
						GlobalUtil.getResourcesID(res, "trade_user", "string"))
				.setMessage(GlobalUtilTrade.tradeUser)
				.setPositiveButton(
						GlobalUtil.getResourcesID(res, "dialog_ok", "string"),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).create().show();
				
			} else if (x > acidstartx
					&& x < acidendx && y > (fontHeight >> 1) && y < (fontHeight<<1)) {
				
				new AlertDialog.Builder(FundsActivity.this)
				.setTitle(
						GlobalUtil.getResourcesID(res, "trade_acid", "string"))
				.setMessage(GlobalUtilTrade.trac)
				.setPositiveButton(
						GlobalUtil.getResourcesID(res, "dialog_ok", "string"),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).create().show();
				
			}else if(x>ccyNameStartX && x<ccyNameEndX && y>ccyNameStartY && y<ccyNameEndY){
	            // Opens the hidden currency spinner's dropdown only when it exists and is enabled.
	            if(ccyCodeChooseSpinner!=null&&ccyCodeChooseSpinner.isEnabled())
	            	ccyCodeChooseSpinner.performClick();
			}
			return false;
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			// The view takes the full display width and a fixed height of seven row pitches, for
			// example 7 * 39 = 273, replacing whatever super.onMeasure computed.
			int w = FundsActivity.this.getWindowManager()
					.getDefaultDisplay().getWidth();
			int h = FundsActivity.this.getWindowManager()
					.getDefaultDisplay().getHeight();
			// 设置view的宽度和高度
			this.setMeasuredDimension(w, diffY * 7);
		}
	}
	
}
