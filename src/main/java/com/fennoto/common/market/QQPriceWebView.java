/*
 * Shows one stock's quote page from an external mobile finance site inside a WebView, between a
 * top tool bar and a bottom tool bar that link to the app's other market screens. onResume reads
 * the ids, StockPrice and TimerGraphics extras and attaches the top bar. It then runs initTitle, a
 * blocking price lookup that fills title and stockName, and showQQPrice, which rebuilds the
 * WebView on every resume. setMenuClickListener builds the bottom bar and the pop-up menu once,
 * and their listeners read the shared stockPrice, title, stockName and accuracy fields at tap
 * time. The K-line tab calls process, which waits on a worker thread and passes the result back
 * through klineHandler.
 */
package com.fennoto.common.market;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.fennoto.common.common.component.CustomizeMenu;
import com.fennoto.common.common.component.ProgressDynDialog;
import com.fennoto.common.common.component.ToolBar;
import com.fennoto.common.common.component.ToolBarMember;
import com.fennoto.common.common.util.Tools;
import com.fennoto.common.market.exception.QueryTimeoutException;
import com.fennoto.common.market.model.IndexPriceChildren;
import com.fennoto.common.market.model.KLine;
import com.fennoto.common.market.model.StockPrice;
import com.fennoto.common.market.model.StockPriceChildren;
import com.fennoto.common.market.model.TimerGraphics;
import com.fennoto.common.market.service.DBProvider;
import com.fennoto.common.market.service.DataService;
import com.fennoto.common.market.service.GlobalUtil;

import java.util.ArrayList;

/**
 * Extends BaseActivity, from which drawTradeTel, handleQueryTimeout, getCurrentActivity and
 * backToPrevActivity are inherited.
 */
public class QQPriceWebView extends BaseActivity {

	/**
	 * Pop-up menu created by setMenuClickListener. It is shown by the More tab and by
	 * onMenuOpened, which checks it for null because it exists only after the bottom bar has been
	 * built.
	 */
	private Dialog menuDialog;
	private Resources res = null;
	private StockPrice stockPrice = null;
	private Handler handler = null;
	private ProgressDynDialog progressDialog;
	/**
	 * Shared DataService instance 0. Its model field carries the latest reply and is cleared here
	 * once a K-line or teletext reply has been read.
	 */
	private DataService dataService = null;
	private DBProvider provider = null;
	/**
	 * String array from the launching intent, passed unchanged to the detail, trend, price and
	 * K-line screens.
	 */
	private String[] ids = null;
	/**
	 * Read only by the price tab in delayed mode, where its reqCode picks the target screen.
	 */
	private TimerGraphics timerGraphics = null;
	private KLine kline = null;
	/**
	 * Fixed at 3 and never reassigned, even though initTitle stores the reply's own accuracy in
	 * allStockMap.
	 */
	private int accuracy = 3;
	private boolean isNewLock = false;
	/**
	 * A new handler is made for each K-line request and set to null once the reply has been
	 * handled. The worker thread in process posts to it.
	 */
	private Handler klineHandler;
	/**
	 * Holds the name and display code, such as ABC[00005], or just [00005] when the lookup gave no
	 * name. It is passed to the K-line, detail and news screens.
	 */
	private String title;
	private String stockName;
	private WebView webView;
	private LinearLayout layout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The title bar is removed before setContentView, because Android only accepts window
		// features requested before content is set. The layout is found by name after the locale
		// has been applied to the resources.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		res = this.getResources();
		GlobalUtil.setLocale(res);
		this.setContentView(GlobalUtil.getResourcesID(res, "market_qqprice", "layout"));
	}

	@Override
	public void onResume() {
		super.onResume();

		dataService = DataService.getInstance(0);

		LinearLayout topLayout = (LinearLayout) findViewById(GlobalUtil.getResourcesID(res, "topLinearLayout", "id"));
		LinearLayout bodyLayout = (LinearLayout) findViewById(GlobalUtil.getResourcesID(res, "bodyLinearLayout", "id"));
		LinearLayout bottomLayout = (LinearLayout) findViewById(GlobalUtil.getResourcesID(res, "bottomLinearLayout", "id"));

		// Landscape gives the body weight 1.6 against 4.3 for each bar. Portrait gives the body
		// 1.0 against 4.5.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			((LinearLayout.LayoutParams) topLayout.getLayoutParams()).weight = 4.3f;
			((LinearLayout.LayoutParams) bodyLayout.getLayoutParams()).weight = 1.6f;
			((LinearLayout.LayoutParams) bottomLayout.getLayoutParams()).weight = 4.3f;
		} else {
			((LinearLayout.LayoutParams) topLayout.getLayoutParams()).weight = 4.5f;
			((LinearLayout.LayoutParams) bodyLayout.getLayoutParams()).weight = 1.0f;
			((LinearLayout.LayoutParams) bottomLayout.getLayoutParams()).weight = 4.5f;
		}
		// Extras are read again on every resume. Without extras, all three fields become null.
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null) {
			ids = getIntent().getExtras().getStringArray("ids");
			stockPrice = (StockPrice) getIntent().getExtras().getSerializable("stockprice");
			timerGraphics = (TimerGraphics) getIntent().getExtras().getSerializable("timergraphics");
		}else{
			ids = null;
			stockPrice = null;
			timerGraphics = null;
		}
		
		// Adds stockPrice.reqCode to the history first. This step and everything after it
		// dereference stockPrice, so the launching intent is expected to carry a stockprice extra.
		Tools.addHistory(stockPrice.reqCode);
		// The progress dialog is created once and reused; later resumes only refresh its message.
		if (progressDialog == null) {
			progressDialog = new ProgressDynDialog(this, res.getString(GlobalUtil.getResourcesID(res, "progress_msg", "string")));
		} else {
			progressDialog.setMessage(res.getString(GlobalUtil.getResourcesID(res, "progress_msg", "string")));
		}

		ToolBar topToolBar = new ToolBar(this, 0, null);
		topToolBar.setTitle(GlobalUtil.getResourcesID(res, "app_name", "string"));
		topToolBar.setButtonText(GlobalUtil.getResourcesID(res, "inquiry_text", "string"));
		topToolBar.setmOnTabClickListener(new ToolBarMember.OnTabClickListener() {
			@Override
			public void onTabClick(int stringResourceID) {
				// The top bar's one button opens InquiryActivity, brought to front if it is
				// already running.
				if (stringResourceID == GlobalUtil.getResourcesID(res, "inquiry_text", "string")) {
					Intent intent = new Intent();
					intent.setClass(QQPriceWebView.this, InquiryActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);
				}
			}
		});
		LinearLayout topLinearLayout = (LinearLayout) findViewById(GlobalUtil.getResourcesID(res, "topLinearLayout", "id"));
		// The bar is attached only while the container is empty. After the first resume, the bar
		// from the first pass stays and the newly built one is discarded. initTitle and
		// showQQPrice fetch the attached bar back as child 0.
		if (topLinearLayout.getChildCount() == 0) {
			topLinearLayout.addView(topToolBar);
		}

		// Must run after the top bar is attached, because it writes the bar's bottom tips. It
		// makes up to two Tools.waittingForResponse calls, each given 1500, on the calling thread.
		initTitle();
		layout = (LinearLayout) findViewById(GlobalUtil.getResourcesID(res, "DetailTrend_LinearLayout", "id"));
		// The previous resume's WebView is removed and destroyed, so each resume shows exactly one
		// fresh page.
		layout.removeAllViews();
		if (webView != null) {
			webView.destroy();
			webView = null;
		}

		setMenuClickListener();
		showQQPrice();
		super.drawTradeTel(this);
		ExitHandler.getInstance(this);
		VersionHandler.getInstance(this);
	}
	/**
	 * Builds the page address from reqCode. The first letter picks the market prefix (E gives hk,
	 * N gives us, B gives sh, A gives sz) and the rest is the code, so E00700 gives id=hk00700. A
	 * one-letter reqCode falls back to 00001, and any other first letter leaves the address empty.
	 * The method returns true in every case.
	 */
	private boolean showQQPrice(){
		String reqCode = stockPrice.reqCode;
		LinearLayout topLinearLayout = (LinearLayout) findViewById(GlobalUtil.getResourcesID(res, "topLinearLayout", "id"));
		ToolBar topToolBar = (ToolBar) topLinearLayout.getChildAt(0);
		// Replaces the app-name title set in onResume with the quote-page title resource.
		topToolBar.setTitle(GlobalUtil.getResourcesID(res, "qq_price_title", "string"));
		String code = stockPrice.reqCode.substring(1);
		if("".equals(code)){
			code = "00001";
		}
		String url = "";
		if(stockPrice.reqCode.startsWith("E")){
			url ="http://xw.qq.com/iphone/m/finance/single_stock.htm?id=hk"+code;
		}else if(stockPrice.reqCode.startsWith("N")){
			url = "http://xw.qq.com/iphone/m/finance/single_stock.htm?id=us"+code;
		}else if(stockPrice.reqCode.startsWith("B")){
			url ="http://xw.qq.com/iphone/m/finance/single_stock.htm?id=sh"+code;
		}else if(stockPrice.reqCode.startsWith("A")){
			url = "http://xw.qq.com/iphone/m/finance/single_stock.htm?id=sz"+code;
		}
		// JavaScript, plugins, zoom controls and a wide viewport are enabled, and the initial
		// scale is 1 percent. The mobile page therefore opens zoomed out and the user can zoom in.
		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setPluginsEnabled(true);
		webView.setInitialScale(1);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setUseWideViewPort (true);
		// Links that the page follows load in this same WebView, because the client loads them
		// itself and returns true instead of handing them to another app.
		webView.setWebViewClient(new WebViewClient(){
			@Override
		    public boolean shouldOverrideUrlLoading(WebView view, String url) {
		        view.loadUrl(url);
		 
		         return true;
		    }
		});
		webView.loadUrl(url);
		// The WebView fills DetailTrend_LinearLayout, which onResume emptied beforehand.
		webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		layout.addView(webView);
		
		return true;
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// One item keeps the options menu non-empty so the menu key can open it; onMenuOpened then
		// shows menuDialog in its place.
		menu.add("menu");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		if (null != menuDialog) {
			menuDialog.show();
		}
		// Returning false stops the system menu from appearing, so only menuDialog is seen.
		return false;
	}

	private void setMenuClickListener() {
		// Everything below runs only while the bottom container is empty. The tabs, the menu and
		// their listeners are therefore built once per activity instance and read field values
		// when tapped, not when built.
		LinearLayout bottomLinearLayout = (LinearLayout) findViewById(GlobalUtil.getResourcesID(res, "bottomLinearLayout", "id"));
		if (bottomLinearLayout.getChildCount() == 0) {
			ToolBar bottomToolBar = new ToolBar(this, 1, null);
			bottomLinearLayout.addView(bottomToolBar);
			// Six tabs in this order: choice list, K-line, price, trend, more and back.
			bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "bottom_choice", "string"), GlobalUtil.getResourcesID(res, "menu_zixuan1", "drawable"), GlobalUtil.getResourcesID(res, "menu_zixuan2", "drawable")));
			bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "menu_kline", "string"), GlobalUtil.getResourcesID(res, "menu_kxian1", "drawable"), GlobalUtil.getResourcesID(res, "menu_kxian2", "drawable")));
			bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "bottom_price", "string"), GlobalUtil.getResourcesID(res, "menu_baojia1", "drawable"), GlobalUtil.getResourcesID(res, "menu_baojia2", "drawable")));
			bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "bottom_trend", "string"), GlobalUtil.getResourcesID(res, "menu_fenshi1", "drawable"), GlobalUtil.getResourcesID(res, "menu_fenshi2", "drawable")));
			bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "bottom_more", "string"), GlobalUtil.getResourcesID(res, "menu_caidan1", "drawable"), GlobalUtil.getResourcesID(res, "menu_caidan2", "drawable")));
			bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "bottom_back", "string"), GlobalUtil.getResourcesID(res, "menu_fanhui1", "drawable"), GlobalUtil.getResourcesID(res, "menu_fanhui2", "drawable")));
			bottomToolBar.setmOnTabClickListener(new ToolBarMember.OnTabClickListener() {
				@Override
				public void onTabClick(int stringResourceID) {
					Intent intent = new Intent();
					// Each tab is matched by comparing the tapped string resource ID with the ID
					// looked up by name.
					if (stringResourceID == GlobalUtil.getResourcesID(res, "bottom_choice", "string")) {
						intent.setClass(QQPriceWebView.this, ChoiceList.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(intent);
					} else if (stringResourceID == GlobalUtil.getResourcesID(res, "menu_kline", "string")) {
						// The dialog is shown before process, so the K-line handler can tell from
						// isShowing whether the user is still waiting.
						progressDialog.show();
						process();
					} else if (stringResourceID == GlobalUtil.getResourcesID(res, "bottom_price", "string")) {
						// In delayed mode with the quote-page flag set, the target depends on
						// timerGraphics.reqCode. Otherwise PriceDetail opens for
						// stockPrice.reqCode with a last argument of true.
						if(GlobalUtil.isDelayedService && GlobalUtil.isshowqqprice){
							String currCode = timerGraphics.reqCode;
							// Non-E codes open PriceDetail. E codes are handed to an external
							// viewer through ACTION_VIEW with "hk" and the code appended after "id=".
							if('E'!=currCode.charAt(0)){
								new StartForDetail().foward(QQPriceWebView.this, currCode, ids, PriceDetail.class, false);
							}else{
								// The same rule as showQQPrice: a one-letter code falls back to
								// 00001.
								String code = currCode.substring(1);
								if("".equals(code)){
									code = "00001";
								}
								String url = "http://xw.qq.com/iphone/m/finance/single_stock.htm?id=hk"+code;
								Intent i = new Intent("android.intent.action.VIEW");
								i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
								i.setData(Uri.parse(url));
								QQPriceWebView.this.startActivity(i);
							}
						}else{
							new StartForDetail().foward(QQPriceWebView.this, stockPrice.reqCode, ids, PriceDetail.class, true);
						}
					} else if (stringResourceID == GlobalUtil.getResourcesID(res, "bottom_trend", "string")) {
						new StartForDetail().foward(QQPriceWebView.this, stockPrice.reqCode, ids, DetailTrend.class, true);
					} else if (stringResourceID == GlobalUtil.getResourcesID(res, "bottom_back", "string")) {
						// Leaves through the base class with false as its argument.
						backToPrevActivity(false);
					} else if (stringResourceID == GlobalUtil.getResourcesID(res, "bottom_more", "string")) {
						// Shows the menu only if it is not already visible, so a second tap does
						// not show it again.
						if (!menuDialog.isShowing()) {
							menuDialog.show();
						}
					}
				}
			});

			ArrayList<ToolBarMember> toolBarMember = new ArrayList<ToolBarMember>();
			// Buy and sell appear only when GlobalUtil.isTrade is set; the other five entries are
			// always present. Each entry passes -1 where the bottom tabs pass a second drawable.
			if (GlobalUtil.isTrade) {
				toolBarMember.add(new ToolBarMember(GlobalUtil.getResourcesID(res, "menu_buy", "string"), GlobalUtil.getResourcesID(res, "menu_mairu", "drawable"), -1));
				toolBarMember.add(new ToolBarMember(GlobalUtil.getResourcesID(res, "menu_sell", "string"), GlobalUtil.getResourcesID(res, "menu_maichu", "drawable"), -1));
			}
			toolBarMember.add(new ToolBarMember(GlobalUtil.getResourcesID(res, "menu_add", "string"), GlobalUtil.getResourcesID(res, "menu_tianjia", "drawable"), -1));
			toolBarMember.add(new ToolBarMember(GlobalUtil.getResourcesID(res, "menu_detail", "string"), GlobalUtil.getResourcesID(res, "menu_mingxi", "drawable"), -1));
			toolBarMember.add(new ToolBarMember(GlobalUtil.getResourcesID(res, "stock_news", "string"), GlobalUtil.getResourcesID(res, "menu_xinxidilei", "drawable"), -1));
			toolBarMember.add(new ToolBarMember(GlobalUtil.getResourcesID(res, "system_label", "string"), GlobalUtil.getResourcesID(res, "menu_shezhi", "drawable"), -1));
			toolBarMember.add(new ToolBarMember(GlobalUtil.getResourcesID(res, "menu_stock", "string"), GlobalUtil.getResourcesID(res, "menu_geguziliao", "drawable"), -1));
			CustomizeMenu customizeMenu = new CustomizeMenu(this, toolBarMember, new ToolBarMember.OnTabClickListener() {
				public void onTabClick(int stringResourceID) {
					if (stringResourceID == GlobalUtil.getResourcesID(res, "menu_buy", "string")) {
						// When the broker key matches this literal and actionIsBooleanOutTime is
						// set, the screen-timeout dialog appears instead. Otherwise the class
						// named in tradeBuyClassName is loaded by reflection and passed to
						// Verification with side B. A missing class is only printed.
						if("CTS".equals(GlobalUtil.currBrokerKey)&& GlobalUtil.actionIsBooleanOutTime){
							GlobalUtil.showScreenOutTimeDialog();
						}else {
							try {
							new Verification().varify(QQPriceWebView.this, Class.forName(GlobalUtil.tradeBuyClassName), stockPrice.reqCode, "B");
							} catch (ClassNotFoundException e) {
								e.printStackTrace();
							}
						}
					} else if (stringResourceID == GlobalUtil.getResourcesID(res, "menu_sell", "string")) {
							// Same rule as buy, using tradeSaleClassName and side S.
							if("CTS".equals(GlobalUtil.currBrokerKey)&& GlobalUtil.actionIsBooleanOutTime){
								GlobalUtil.showScreenOutTimeDialog();
							}else {
								try {
								new Verification().varify(QQPriceWebView.this, Class.forName(GlobalUtil.tradeSaleClassName), stockPrice.reqCode, "S");
								} catch (ClassNotFoundException e) {
									e.printStackTrace();
								}
							}
					} else if (stringResourceID == GlobalUtil.getResourcesID(res, "menu_add", "string")) {
						String code = stockPrice.reqCode;
						// Adds the current stockPrice.reqCode to the choice list.
						Tools.addChoice(QQPriceWebView.this, code);
					} else if (stringResourceID == GlobalUtil.getResourcesID(res, "menu_detail", "string")) {
						// Opens the detail list with the current title and the fixed accuracy.
						new EnterDetailList().search(QQPriceWebView.this, stockPrice.reqCode, title, accuracy, ids, false);
					} else if (stringResourceID == GlobalUtil.getResourcesID(res, "stock_news", "string")) {
						// Opens the news screen with the title and code as extras.
						Intent intent = new Intent();
						intent.setClass(QQPriceWebView.this, NewsMinesActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("title", title);
						bundle.putString("code", stockPrice.reqCode);
						intent.putExtras(bundle);
						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(intent);
					} else if (stringResourceID == GlobalUtil.getResourcesID(res, "system_label", "string")) {
						// Item indexes 0 to 6 follow the order of the systemlist array resource;
						// any other index does nothing.
						AlertDialog alertDialog = new AlertDialog.Builder(QQPriceWebView.this).setItems(GlobalUtil.getResourcesID(res, "systemlist", "array"), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int item) {
								Intent iIntent = null;
								switch (item) {
								case 0:
									iIntent = new Intent();
									iIntent.setClass(QQPriceWebView.this, ParameterActivity.class);
									iIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
									startActivity(iIntent);
									break;
								case 1:
									new FlowDialog(QQPriceWebView.this).show();
									break;
								case 2:
									new VersionDialog(QQPriceWebView.this).show();
									break;
								case 3:
									new HelpDialog(QQPriceWebView.this).show();
									break;
								case 4:
									iIntent = new Intent();
									iIntent.setClass(QQPriceWebView.this, ServiceActivity.class);
									iIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
									startActivity(iIntent);
									break;
								case 5:
									iIntent = new Intent();
									iIntent.setClass(QQPriceWebView.this, DutyActivity.class);
									iIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
									startActivity(iIntent);
									break;
								case 6:
									iIntent = new Intent();
									iIntent.setClass(QQPriceWebView.this, TradeTelActivity.class);
									iIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
									startActivity(iIntent);
									break;
								}
							}
						}).show();
						// After show, the dim amount is set to 0.001 with FLAG_DIM_BEHIND, so the
						// screen behind is barely dimmed.
						WindowManager.LayoutParams lp = alertDialog.getWindow().getAttributes();  
						lp.dimAmount=0.001f; 
						alertDialog.getWindow().setAttributes(lp);  
						alertDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);  
					} else if (stringResourceID == GlobalUtil.getResourcesID(res, "menu_stock", "string")) {
						Intent intent = new Intent();
						intent.setClass(QQPriceWebView.this, StockSectionActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("code", stockPrice.reqCode);
						bundle.putString("name", stockName);
						bundle.putInt("accuracy", accuracy);
						intent.putExtras(bundle);
						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(intent);
					}
				}
			});
			// Created only here, so menuDialog stays null until the bottom bar has been built.
			menuDialog = customizeMenu.createMenuDailog();
		}
	}
	/**
	 * Asks DataService for 200 K-line entries for stockPrice.reqCode (reqType 3, reqParam 1) and
	 * waits on a new thread. That thread then posts message 0 to klineHandler. A finished KLine in
	 * dataService.model (state 1) is taken and the model cleared. KLineActivity opens only if the
	 * progress dialog is still up.
	 */
	private void process() {
		klineHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(dataService.model != null && dataService.model.state == 1) {
					// modelLock stays true from the state check until the model has been taken and
					// cleared.
					GlobalUtil.modelLock = true;
					if (dataService.model instanceof KLine) {
						kline = (KLine) dataService.model;
						dataService.model = null;
						GlobalUtil.modelLock = false;
						// If the user closed the dialog meanwhile, the result is dropped and no
						// screen opens.
						if(progressDialog.isShowing()){
							Intent intent = new Intent();
							intent.setClass(QQPriceWebView.this, KLineActivity.class);
							Bundle bundle = new Bundle();
							bundle.putStringArray("ids", ids);
							bundle.putString("title", title);
							bundle.putSerializable("kline", kline);						
							bundle.putInt("accuracy", accuracy);
							intent.putExtras(bundle);
							intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							startActivity(intent);
						}
						progressDialog.dismiss();
						klineHandler = null;
					}
				} else {
					try {
						// Cleanup runs only when this activity is in front, so the dialog and
						// handler of an activity in the background are left as they are.
						if (QQPriceWebView.this == getCurrentActivity()) {
							progressDialog.dismiss();
							if(!GlobalUtil.modelLock && dataService.model != null && dataService.model.state == 1) {
								dataService.model = null;
							}
							klineHandler = null;
						}
					}catch(Exception e) {
						// Errors during cleanup are only printed, so the handler never throws out
						// of handleMessage.
						System.out.println("this class detailtrend exec process() error info :" + e.getMessage());
						e.printStackTrace();
					}
				}
			}
		};

		// A new KLine is built for each request and starts at state 0, which the worker's wait
		// checks.
		kline = new KLine();
		kline.reqCode = stockPrice.reqCode;
		kline.reqType = 3;
		kline.reqParam = 1;
		kline.reqMax = 200;
		kline.state = 0;
		dataService.searchKLine(kline);
		// klineHandler was created on the UI thread, so handleMessage runs there even though the
		// message comes from this thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Tools.waittingForResponse(kline);
					klineHandler.sendEmptyMessage(0);
				} catch (QueryTimeoutException e) {
					// On timeout the base class receives the model, the shared model is cleared
					// and the dialog dismissed. klineHandler gets no message in this case.
					handleQueryTimeout(e.getModel());
					dataService.model = null;
					if(progressDialog!=null)progressDialog.dismiss();
				}
			}
		}).start();
	}

	/**
	 * Fetches the price for stockPrice to fill stockName and title, and stores accuracy|name in
	 * allStockMap for codes not in defaultStockKey. For codes starting with E or e that are
	 * neither an index nor EHIFC, it also fetches a teletext message into the top bar's bottom
	 * tips.
	 */
	private void initTitle() {
		String code = Tools.getStockCodeDisplayString(stockPrice.reqCode);
		dataService = DataService.getInstance(0);
		// state is reset to 0 before each request sent on this object, here and for the teletext
		// request below.
		stockPrice.state = 0;
		try {
			dataService.searchPrice(stockPrice);
			Tools.waittingForResponse(stockPrice, 1500);
		} catch (QueryTimeoutException e1) {
			// A timeout is only printed; the reply is then judged by resProtocal alone.
			e1.printStackTrace();
		}

		// Protocols 15064 and 15007 carry a StockPriceChildren and 15008 an IndexPriceChildren.
		// Any other value leaves the name empty and the title as [code].
		if (stockPrice.resProtocal == 15064 || stockPrice.resProtocal == 15007) {
			stockName = ((StockPriceChildren) stockPrice.child).name;
			title = stockName + "[" + code + "]";
			if (!GlobalUtil.defaultStockKey.contains(stockPrice.reqCode)) {
				// Entries look like 3|ABC: the reply's accuracy, a bar, then the name.
				GlobalUtil.allStockMap.put(stockPrice.reqCode, ((StockPriceChildren) stockPrice.child).accuracy + "|" + ((StockPriceChildren) stockPrice.child).name);
			}
		} else if (stockPrice.resProtocal == 15008) {
			stockName = ((IndexPriceChildren) stockPrice.child).name;
			title = stockName + "[" + code + "]";
			if (!GlobalUtil.defaultStockKey.contains(stockPrice.reqCode)) {
				GlobalUtil.allStockMap.put(stockPrice.reqCode, ((IndexPriceChildren) stockPrice.child).accuracy + "|" + stockName);
			}
		} else {
			stockName = "";
			title = "[" + code + "]";
		}
		LinearLayout topLinearLayout = (LinearLayout) findViewById(GlobalUtil.getResourcesID(res, "topLinearLayout", "id"));
		ToolBar topToolBar = (ToolBar) topLinearLayout.getChildAt(0);
		// Null if no bar is attached, in which case the tips are skipped.
		if (null != topToolBar) {
			boolean isIndexPrice = false;
			boolean isFuturesPrice = false;
			boolean isHKStockPrice = false;
			if (null != stockPrice) {
				if (null != stockPrice.child) {
					if (stockPrice.child instanceof IndexPriceChildren) {
						isIndexPrice = true;
					} else {
						isIndexPrice = false;
					}
				}
				// Only the exact code EHIFC counts as futures.
				if("EHIFC".equals(stockPrice.reqCode)) {
					isFuturesPrice = true;
				}
				
				// The first character is matched in either case.
				if('E' == stockPrice.reqCode.charAt(0) || 'e' == stockPrice.reqCode.charAt(0)) {
					isHKStockPrice = true;
				}
			}
			
			if (!isFuturesPrice && !isIndexPrice && isHKStockPrice) {//不是恒生指数
				stockPrice.state = 0;
				dataService.searchItemMessageInTeletxt(stockPrice);
				try {
					Tools.waittingForResponse(stockPrice, 1500);
				} catch (QueryTimeoutException e) {
					e.printStackTrace();
				} 
				// The shared model is cleared whether or not a reply arrived.
				dataService.model = null;
								
				// Tips appear only for a finished reply (state 1); otherwise they are cleared.
				if(null != stockPrice && stockPrice.state == 1){
					topToolBar.setBottomTips(stockPrice.teletextMsg);
				}else{
					topToolBar.setBottomTips(null);
				}
				stockPrice.state = 0;
			} else {
				topToolBar.setBottomTips(null);
			}
		}
	}
	
}
