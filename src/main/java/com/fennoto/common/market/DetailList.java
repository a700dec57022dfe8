/*
 * Activity that shows the tick-by-tick trade list for one stock code: time, price, volume and
 * direction, one row each. It can also step to the previous or next code in an id list passed by
 * the caller. onResume reads the extras, measures the font, builds the top and bottom toolbars and
 * creates a DetailView. That view starts updates either through a push channel or a polling
 * thread. Worker threads send DataService queries, block in Tools.waittingForResponse, then
 * message handler, which reruns initTitle and redraws on the UI thread. Requests start only while
 * dataService.model and klineHandler are both null, and GlobalUtil.modelLock blocks scrolling
 * while a result is being taken.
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
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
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
import android.widget.Toast;

import com.fennoto.common.common.component.CustomizeMenu;
import com.fennoto.common.common.component.ToolBar;
import com.fennoto.common.common.component.ToolBarMember;
import com.fennoto.common.common.util.NumberUtil;
import com.fennoto.common.common.util.StringUtil;
import com.fennoto.common.common.util.Tools;
import com.fennoto.common.market.exception.QueryTimeoutException;
import com.fennoto.common.market.model.KLine;
import com.fennoto.common.market.model.StockInfo;
import com.fennoto.common.market.model.StockPrice;
import com.fennoto.common.market.model.TimerGraphics;
import com.fennoto.common.market.model.Trade;
import com.fennoto.common.market.model.TradeChildren;
import com.fennoto.common.market.service.DBProvider;
import com.fennoto.common.market.service.DataService;
import com.fennoto.common.market.service.GlobalUtil;

import java.util.ArrayList;
import java.util.Vector;

public class DetailList extends BaseActivity{

	private DBProvider provider = null;
	private ProgressDialog progressDialog;
	/**
	 * Screen width in pixels, read in onResume; price is centred on it and volume is right-aligned
	 * to it.
	 */
	private int width=0;
	/**
	 * Height of the body layout, taken in every onDraw; it stays 0 until the first draw, so
	 * maxDiffY computed earlier counts no visible rows.
	 */
	private int height=0;
	private String title;
	/**
	 * Pixel height of one list row: fontHeight plus adjust_slight.
	 */
	private int rowHeight;
	private int fontHeight=0;
	private float fontSize=0;
	/**
	 * Half the width of the digit "2", used as a small padding unit around text and separator
	 * lines.
	 */
	private int adjust_slight;
	/**
	 * Width of the digit "2", reserved at the right edge for the direction arrow.
	 */
	private int w1;
	/**
	 * Created in DetailView.refresh; every trade query thread sends message 0 here so the title
	 * and the list are refreshed on the UI thread.
	 */
	private Handler handler;
	/**
	 * Non-null only while a k-line request started by process is pending; prev, next, refresh and
	 * polling skip their work while it is set.
	 */
	private Handler klineHandler;
	private String stockName;
	private Paint paint;
	private DetailView detailView;
	private LinearLayout layout;
	/**
	 * Set by drawDetailList when the last row was reached on screen; pushTrade then keeps the view
	 * pinned to the newest row.
	 */
	private boolean isEnd = false;
	/**
	 * Vertical scroll offset in pixels added to every row's baseline; the scroll handlers clamp it
	 * between maxDiffY and 0.
	 */
	private int diffY;
	/**
	 * Y of the last ACTION_DOWN; move counts whole rows from this point.
	 */
	private int touchY;
	/**
	 * Polling loop flag, set in the DetailView constructor and cleared in onPause and when the
	 * k-line screen opens.
	 */
	private boolean isLoop;
	private Trade trade;
	private KLine kline;
	private Resources res;
	/**
	 * Position of trade.reqKey inside ids, or -1 when it is not found or ids is null.
	 */
	private int curIndex = -1;
	private String[] ids;
	private DataService dataService;
	private Dialog menuDialog;
	private EditText dialogEditText;
	/**
	 * Number of decimals used to format prices, taken from the extras.
	 */
	private int accuracy=3;
	/**
	 * Lowest allowed diffY: visible height rounded down to whole rows minus the height of all
	 * rows. For example, height 500 and rowHeight 24 give 480; 25 ticks take 600, so maxDiffY is
	 * -120 (five rows to scroll).
	 */
	private int maxDiffY;
	
    /**
     * The title bar must be disabled before setContentView, as Android requires; the layout id is
     * looked up by name so the library works with the host app's resources.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        res = getResources();
		// 设置语言显示
		GlobalUtil.setLocale(res);
        setContentView(GlobalUtil.getResourcesID(res, "market_detaillist", "layout"));
    }
    
	@Override
	public void onResume() {
		super.onResume();
				
		LinearLayout	topLinearLayout   = (LinearLayout)findViewById(GlobalUtil.getResourcesID(res, "topLinearLayout", "id"));
		LinearLayout	bodyLinearLayout   = (LinearLayout)findViewById(GlobalUtil.getResourcesID(res, "Detail_LinearLayout", "id"));
		LinearLayout	bottomLinearLayout   = (LinearLayout)findViewById(GlobalUtil.getResourcesID(res, "bottomLinearLayout", "id"));
		
        // The three bands get different weights in landscape and portrait, giving the list body a
        // different share of the screen.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
        	((LinearLayout.LayoutParams)topLinearLayout.getLayoutParams()).weight = 4.3f;
			((LinearLayout.LayoutParams)bodyLinearLayout.getLayoutParams()).weight = 1.6f;
			((LinearLayout.LayoutParams)bottomLinearLayout.getLayoutParams()).weight = 4.3f;
        }else{
	       	((LinearLayout.LayoutParams)topLinearLayout.getLayoutParams()).weight = 4.5f;
			((LinearLayout.LayoutParams)bodyLinearLayout.getLayoutParams()).weight = 1f;
			((LinearLayout.LayoutParams)bottomLinearLayout.getLayoutParams()).weight = 4.5f;
		  }
		
        // With extras, the code list, title, Trade and accuracy come from the caller. Without
        // them, a default Trade key is used and accuracy falls back to 0.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
        	ids = getIntent().getExtras().getStringArray("ids");
        	title = getIntent().getExtras().getString("title");
    		trade = (Trade)getIntent().getExtras().getSerializable("trade");
    		accuracy=getIntent().getExtras().getInt("accuracy");
        }else{
        	ids=null;
        	title=null;
        	trade = new Trade();
        	trade.reqKey="E00001";
        	accuracy=0;
        }
        
        // 屏幕宽度
        Display display = getWindowManager().getDefaultDisplay();
        width = display.getWidth();
        
        Tools.addHistory(trade.reqKey);
        
        
        
        // Strips the trailing bracketed code from the title. For example, "Name[00001]" becomes
        // "Name"; lastIndexOf keeps any earlier brackets, so "A[B][C]" gives "A[B]".
        stockName = title;
        if (null != title && title.indexOf("[") > -1) {
        	stockName = title.substring(0, title.lastIndexOf("["));
        }
        
        // Remembers codes outside the default set as "accuracy|name", for example "3|Name".
        if(!GlobalUtil.defaultStockKey.contains(trade.reqKey)){
        	GlobalUtil.allStockMap.put(trade.reqKey, accuracy+"|"+stockName);
        }
        
        // The progress dialog must exist before the menu listeners and the handler created by
        // DetailView can show or dismiss it.
        initProgressDialog();
        initTitle();
    	
    	// Borrows a TextView's paint so list text uses the platform's default text style; size
    	// depends on orientation.
    	paint = (new TextView(this)).getPaint();
        if (res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
       	 	fontSize = res.getDimension(GlobalUtil.getResourcesID(res, "sp12", "dimen"));
        }else{
        	 fontSize = res.getDimension(GlobalUtil.getResourcesID(res, "sp15", "dimen"));
        }
        paint.setTextSize(fontSize);
        // Worked sizes: if "2" measures 9 px and descent minus top is 19.4, then fontHeight is 20,
        // adjust_slight is 4 and rowHeight is 24. top is negative, so the subtraction gives the
        // full line height.
        w1 = (int) paint.measureText("2");
        
        Paint.FontMetrics fm = paint.getFontMetrics(); 
		fontHeight = (int)Math.ceil(fm.descent - fm.top);
		
		adjust_slight = w1>>1;
		
		rowHeight = fontHeight+adjust_slight;
        
		setMenuClickListener();
		
        dataService = DataService.getInstance(0);
        layout = (LinearLayout)findViewById(GlobalUtil.getResourcesID(res, "Detail_LinearLayout", "id"));
        // Each resume replaces the list view. The old view's polling thread notices that
        // detailView no longer points to it and exits.
        layout.removeAllViews();
        detailView = new DetailView(this);
        layout.addView(detailView);
        
        ExitHandler.getInstance(this);
		VersionHandler.getInstance(this);
		super.drawTradeTel(this);
		//添加ADR 和AH的背景显示
		 if(trade!=null) {
			 initADRList(trade.reqKey);
	     } else {
	    	ImageView imageView = getADRImageView();
	    	if(imageView!=null){
	    		imageView.setVisibility(View.GONE);
	    	}
	     }	
	}
	
	
	
	/**
	 * Stops polling. In push mode, it detaches this activity from DataService and calls
	 * requestItemChannel with 0 for the shown code, the same value used when leaving a code in
	 * prev and next.
	 */
	@Override
	protected void onPause() {
		isLoop = false;
		if(GlobalUtil.pushFlag == 1){
			dataService.currActivity = null;
			dataService.requestItemChannel(trade.reqKey, 0, 1);
		}
		super.onPause();
	}
	
	/**
	 * Steps to the previous code only when there are at least two ids, the current one is not the
	 * first and no query is pending. curIndex and trade.reqKey change before any reply arrives.
	 */
	private void prev() {
		if (ids != null && ids.length > 1 && curIndex > 0 && dataService.model == null && klineHandler == null) {
        	final String lastCode = trade.reqKey;
    		trade.reqKey = ids[--curIndex];
    		
    		progressDialog.show();
    		// 屏幕背景变暗
    		setBackgroundDim(0.001f);
    		
    		// Every query site resets state to 0 before calling searchTrade.
    		trade.reqLan = GlobalUtil.language;
	    	trade.state = 0;
	    	final StockInfo stockInfo = new StockInfo();
	    	stockInfo.reqCode = trade.reqKey;
	    	dataService.searchStockInfo(stockInfo);
	    	// The name is fetched first so the title can be rebuilt; then the trade data is
	    	// fetched. Only after both arrive is the old code's channel released and the new one
	    	// opened in push mode.
	    	new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Tools.waittingForResponse(stockInfo);
						stockName = stockInfo.name;
						title = stockName + "[" + Tools.getStockCodeDisplayString(stockInfo.reqCode) + "]";
						dataService.searchTrade(trade);
						Tools.waittingForResponse(trade);
						dataService.requestItemChannel(lastCode, 0, 1);
						if(GlobalUtil.pushFlag == 1) {
							dataService.requestItemChannel(trade.reqKey, 1, 1);
						}
						handler.sendEmptyMessage(0);
					} catch (QueryTimeoutException e) {
						handleQueryTimeout(e.getModel());
						dataService.model = null;
					}
				}
			}).start();
        }
	}
	
	
	/**
	 * Mirror of prev that moves forward. With three ids and curIndex 2, nothing happens.
	 */
	private void next() {
		if(ids != null && ids.length > 1 && curIndex < ids.length - 1 && dataService.model == null && klineHandler == null) {
        	final String lastCode = trade.reqKey;
        	trade.state = 0;
    		trade.reqKey = ids[++curIndex];
    		
    		progressDialog.show();
    		// 屏幕背景变暗
    		setBackgroundDim(0.001f);
    		
    		trade.reqLan = GlobalUtil.language;
    		
    		final StockInfo stockInfo = new StockInfo();
    		stockInfo.reqCode = trade.reqKey;
    		dataService.searchStockInfo(stockInfo);
    		
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Tools.waittingForResponse(stockInfo);
						stockName = stockInfo.name;
			    		title = stockName + "[" + Tools.getStockCodeDisplayString(stockInfo.reqCode) + "]";
						dataService.searchTrade(trade);
						Tools.waittingForResponse(trade);
						dataService.requestItemChannel(lastCode, 0, 1);
						if(GlobalUtil.pushFlag == 1) {
							dataService.requestItemChannel(trade.reqKey, 1, 1);
						}
						handler.sendEmptyMessage(0);
					} catch (QueryTimeoutException e) {
						handleQueryTimeout(e.getModel());
						dataService.model = null;
					}
				}
			}).start();
        }
	}
	
	/**
	 * Falls back to the raw code for an empty title and finds the code's position in ids so prev
	 * and next know where they are.
	 */
	private void initTitle() {
		if(title == null || "".equals(title.trim())) {
			title = trade.reqKey;
		}
		if(ids != null) {
			for(int i=0; i<ids.length; i++) {
				if(ids[i].equals(trade.reqKey)) {
					curIndex = i;
					break;
				}
			}
		}
		
		LinearLayout	topLinearLayout   = (LinearLayout)findViewById(GlobalUtil.getResourcesID(res, "topLinearLayout", "id"));
		ToolBar topToolBar;
		// The top toolbar is created on first load and reused afterwards, so only the title,
		// button and listener are reset each time.
		if(topLinearLayout.getChildCount() == 0){
       	 //如果没有子view说明第一次加载
			topToolBar = new ToolBar(this, 0, null);
	        topLinearLayout.addView(topToolBar);
   	} else {
   		topToolBar = (ToolBar)topLinearLayout.getChildAt(0);
        }
        topToolBar.setMove(true);
        topToolBar.setTitleText(title + "-" + res.getString(GlobalUtil.getResourcesID(res, "tradedetail_title", "string")));
        topToolBar.setButtonText(GlobalUtil.getResourcesID(res, "inquiry_text", "string"));
        topToolBar.setmOnTabClickListener(new ToolBarMember.OnTabClickListener() {
       	 // Tab ids are compared with resource ids looked up by name: inquiry opens the search
       	 // screen with the code list; prev and next page through ids.
       	 @Override
            public void onTabClick(int stringResourceID) {
				if(stringResourceID == GlobalUtil.getResourcesID(res, "inquiry_text", "string")) {
					Intent intent = new Intent();
              	  	intent.setClass(DetailList.this, InquiryActivity.class);
              		Bundle bundle = new Bundle();
              		bundle.putStringArray("ids", ids);
              		bundle.putString("nextactivity", "DetailList");
              		intent.putExtras(bundle);
              		startActivity(intent);
				} else if(stringResourceID == GlobalUtil.getResourcesID(res, "menu_prev", "string")) {
					prev();
				} else if(stringResourceID == GlobalUtil.getResourcesID(res, "menu_next", "string")) {
					next();
				}
            }
        });
        
        dataService = DataService.getInstance(0);
        
        boolean isIndexPrice=false;
        boolean isHKStockPrice=false;
        if(trade!=null){
        	// The second character decides the index flag. For example, "E00001" has a digit there
        	// and an 'E' first, so it is the only kind of code that gets a bottom tip. charAt(1)
        	// needs a key of at least two characters.
        	if(trade.reqKey!=null && '0'<=trade.reqKey.charAt(1)&&'9'>= trade.reqKey.charAt(1) ){
            	isIndexPrice = false;
            }else{
            	isIndexPrice = true;
            }
        	
        	if('E'==trade.reqKey.charAt(0) || 'e'==trade.reqKey.charAt(0)){
        		isHKStockPrice = true;
        	}
        }

        if(isIndexPrice || !isHKStockPrice){
        	topToolBar.setBottomTips(null);
        }else{

        	// Fetches the teletext message and blocks the calling thread for up to the 2000L
        	// limit. Both onResume and handler call this on the UI thread. On timeout, the
        	// exception is only printed.
        	StockPrice stockPrice=new StockPrice();
        	stockPrice.reqCode=trade.reqKey;
        	dataService.searchItemMessageInTeletxt(stockPrice);
    		try {
    			Tools.waittingForResponse(stockPrice,2000L);
    		} catch (QueryTimeoutException e) {
    			e.printStackTrace();
    		}
    		// Clears the shared model slot whether or not the query answered; the tip is used only
    		// when state is 1.
    		dataService.model = null;
    		
    		if(null != stockPrice && stockPrice.state == 1){
    			topToolBar.setBottomTips(stockPrice.teletextMsg);
    		}else{
    			topToolBar.setBottomTips(null);
    		}
			
        }
	}

	/**
	 * A single placeholder item makes the menu key reach onMenuOpened.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add("menu");
		return super.onCreateOptionsMenu(menu);
	}
	
	 @Override
     public boolean onPrepareOptionsMenu(Menu menu) {
    	 return true;
     }
	
	  /**
	   * Shows the custom menu dialog and returns false so the system options menu does not open.
	   */
	  @Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		if(menuDialog != null) {
			menuDialog.show();
		}
		return false;
	}
	  
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

	      return super.onOptionsItemSelected(item);  

	}
	
	/**
	 * The bottom toolbar, its listener and menuDialog are built only while the bottom layout is
	 * empty, that is, on the first resume of this instance.
	 */
	private void setMenuClickListener() {
		LinearLayout	bottomLinearLayout   = (LinearLayout)findViewById(GlobalUtil.getResourcesID(res, "bottomLinearLayout", "id"));
		ToolBar bottomToolBar;
		if(bottomLinearLayout.getChildCount() == 0){
	       	 //如果没有子view说明第一次加载
				bottomToolBar = new ToolBar(this, 1, null);
				bottomLinearLayout.addView(bottomToolBar);
				bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "bottom_choice", "string"),GlobalUtil.getResourcesID(res, "menu_zixuan1", "drawable"),GlobalUtil.getResourcesID(res, "menu_zixuan2", "drawable")));
				bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "bottom_trend", "string"),GlobalUtil.getResourcesID(res, "menu_fenshi1", "drawable"),GlobalUtil.getResourcesID(res, "menu_fenshi2", "drawable")));
				bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "bottom_price", "string"),GlobalUtil.getResourcesID(res, "menu_baojia1", "drawable"),GlobalUtil.getResourcesID(res, "menu_baojia2", "drawable")));

				bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "bottom_refresh", "string"),GlobalUtil.getResourcesID(res, "menu_shuanxin1", "drawable"),GlobalUtil.getResourcesID(res, "menu_shuanxin2", "drawable")));
				bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "bottom_more", "string"),GlobalUtil.getResourcesID(res, "menu_caidan1", "drawable"),GlobalUtil.getResourcesID(res, "menu_caidan2", "drawable")));
				bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "bottom_back", "string"),GlobalUtil.getResourcesID(res, "menu_fanhui1", "drawable"),GlobalUtil.getResourcesID(res, "menu_fanhui2", "drawable")));
				bottomToolBar.setmOnTabClickListener(new ToolBarMember.OnTabClickListener() {
					 // A new Intent is made for each tap; each branch fills it or builds its own.
					 @Override
		                public void onTabClick(int stringResourceID) {
						Intent intent = new Intent();
						if(stringResourceID == GlobalUtil.getResourcesID(res, "bottom_choice", "string")){
							intent.setClass(DetailList.this, RankList.class);
							startActivity(intent);
						}else if(stringResourceID == GlobalUtil.getResourcesID(res, "bottom_trend", "string")){
							new StartForDetail().foward(DetailList.this, trade.reqKey, ids, DetailTrend.class, true);

						}else if(stringResourceID == GlobalUtil.getResourcesID(res, "bottom_price", "string")){
							// With delayed service and the web price flag set, codes not starting
							// with 'E' go to PriceDetail. 'E' codes lose their first character and
							// open an external web page through ACTION_VIEW. For example, "E12345"
							// becomes "12345", and a bare "E" becomes "00001".
							if(GlobalUtil.isDelayedService&&GlobalUtil.isshowqqprice){
								String currCode = trade.reqKey;
								if('E' != currCode.charAt(0)){
									new StartForDetail().foward(DetailList.this, currCode, ids, PriceDetail.class, false);
								}else{
									currCode = currCode.substring(1);
									if("".equals(currCode)){
										currCode = "00001";
									}
									

									String url = "http://xw.qq.com/iphone/m/finance/single_stock.htm?id=hk"+currCode;
									Intent intent1 = new Intent();
									intent1.setAction("android.intent.action.VIEW");
									Uri content_url = Uri.parse(url);   
									intent1.setData(content_url);  
									startActivity(intent1);
								}
							} else {
								new StartForDetail().foward(DetailList.this,trade.reqKey, ids, PriceDetail.class, true);

							}
						}else if(stringResourceID == GlobalUtil.getResourcesID(res, "bottom_refresh", "string")){
							// Manual refresh uses the same idle guard as polling, so it does
							// nothing while any query or k-line request is pending.
							if(dataService.model == null && klineHandler == null) {
								progressDialog.show();
								// 屏幕背景变暗
								setBackgroundDim(0.001f);
								trade.reqLan = GlobalUtil.language;
								trade.state = 0;
								dataService.searchTrade(trade);
								new Thread(new Runnable() {
									public void run() {
										try {
											Tools.waittingForResponse(trade);
											handler.sendEmptyMessage(0);
										} catch (QueryTimeoutException e) {
											handleQueryTimeout(e.getModel());
											dataService.model = null;
										}
									}
								}).start();
							}
						}
						else if(stringResourceID == GlobalUtil.getResourcesID(res, "bottom_back", "string")){
							backToPrevActivity(false);

						}
						else if(stringResourceID == GlobalUtil.getResourcesID(res, "bottom_more", "string")){
							if(!menuDialog.isShowing()){
							menuDialog.show();
							}

						}
	                 }
				});
		// Menu entries, in display order. Buy and sell appear only when GlobalUtil.isTrade is set,
		// and the web price entry only with delayed service.
		ArrayList<ToolBarMember> toolBarMember=new ArrayList<ToolBarMember>();
		if(GlobalUtil.isTrade){
		toolBarMember.add(new ToolBarMember(GlobalUtil.getResourcesID(res, "menu_buy", "string"), GlobalUtil.getResourcesID(res, "menu_mairu", "drawable"),-1));
		toolBarMember.add(new ToolBarMember(GlobalUtil.getResourcesID(res, "menu_sell", "string"), GlobalUtil.getResourcesID(res, "menu_maichu", "drawable"),-1));
		}
		toolBarMember.add(new ToolBarMember(GlobalUtil.getResourcesID(res, "menu_kline", "string"), GlobalUtil.getResourcesID(res, "menu_kxian", "drawable"),-1));
		toolBarMember.add(new ToolBarMember(GlobalUtil.getResourcesID(res, "menu_add", "string"), GlobalUtil.getResourcesID(res, "menu_tianjia", "drawable"),-1));
		toolBarMember.add(new ToolBarMember(GlobalUtil.getResourcesID(res, "stock_news", "string"), GlobalUtil.getResourcesID(res, "menu_xinxidilei", "drawable"),-1));
		toolBarMember.add(new ToolBarMember(GlobalUtil.getResourcesID(res, "system_label", "string"), GlobalUtil.getResourcesID(res, "menu_shezhi", "drawable"),-1));
		toolBarMember.add(new ToolBarMember(GlobalUtil.getResourcesID(res, "menu_stock", "string"), GlobalUtil.getResourcesID(res, "menu_geguziliao", "drawable"),-1));
		if(GlobalUtil.isDelayedService){
			toolBarMember.add(new ToolBarMember(GlobalUtil.getResourcesID(res, "menu_qq_price", "string"), GlobalUtil.getResourcesID(res, "menu_qq_price", "drawable"),-1));

		}

		
		CustomizeMenu customizeMenu = new CustomizeMenu(this, toolBarMember, new ToolBarMember.OnTabClickListener() {
			 @Override
                public void onTabClick(int stringResourceID) {
				if (stringResourceID == GlobalUtil.getResourcesID(res, "menu_buy", "string")) {
					// For one broker key whose action time-out flag is set, a time-out dialog is
					// shown instead of trading. Otherwise the trade screen class is loaded by the
					// name held in GlobalUtil, with side "B" for buy or "S" for sell.
					if ("CTS".equals(GlobalUtil.currBrokerKey) && GlobalUtil.actionIsBooleanOutTime) {
						GlobalUtil.showScreenOutTimeDialog();
					} else {
						try {
							new Verification().varify(DetailList.this, Class.forName(GlobalUtil.tradeBuyClassName), trade.reqKey, "B");
						} catch (ClassNotFoundException e) {
							e.printStackTrace();
						}
					}
				} else if (stringResourceID == GlobalUtil.getResourcesID(res, "menu_sell", "string")) {
					if ("CTS".equals(GlobalUtil.currBrokerKey) && GlobalUtil.actionIsBooleanOutTime) {
						GlobalUtil.showScreenOutTimeDialog();
					} else {
						try {
							new Verification().varify(DetailList.this, Class.forName(GlobalUtil.tradeSaleClassName), trade.reqKey, "S");
						} catch (ClassNotFoundException e) {
							e.printStackTrace();
						}
					}
				} else if (stringResourceID == GlobalUtil.getResourcesID(res, "menu_kline", "string")) {
					// The dialog is shown before process so it stays up until klineHandler
					// dismisses it.
					progressDialog.show();
					// 屏幕背景变暗
					setBackgroundDim(0.001f);
					process();
				}
				else if(stringResourceID==GlobalUtil.getResourcesID(res, "menu_add", "string")){
					String code = trade.reqKey;
					Tools.addChoice(DetailList.this, code);
				}
				else if(stringResourceID==GlobalUtil.getResourcesID(res, "stock_news", "string")){
					Intent intent = new Intent();
					intent.setClass(DetailList.this, NewsMinesActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("title", title);
					bundle.putString("code", trade.reqKey);
					intent.putExtras(bundle);
					startActivity(intent);
				}
				else if(stringResourceID==GlobalUtil.getResourcesID(res, "system_label", "string")){
					// Indices 0 to 6 of the system list array map in order to parameters, flow,
					// version, help, service, duty and trade phone screens.
					AlertDialog alertdialog=new AlertDialog.Builder(DetailList.this).setItems(GlobalUtil.getResourcesID(res, "systemlist", "array"), new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int item) {
		                	switch (item) {
							case 0:
								Intent intent=new Intent();
								intent.setClass(DetailList.this, ParameterActivity.class);
								startActivity(intent);
								break;
							case 1:
								FlowDialog flowDialog=new FlowDialog(DetailList.this);
								flowDialog.show();
								break;
							case 2:
								VersionDialog versionDialog=new VersionDialog(DetailList.this);
								versionDialog.show();
								break;
							case 3:
								HelpDialog helpDialog=new HelpDialog(DetailList.this);
								helpDialog.show();
								break;
							case 4:
								Intent intent2=new Intent();
								intent2.setClass(DetailList.this, ServiceActivity.class);
								startActivity(intent2);
								break;
							case 5:
								Intent intent3=new Intent();
								intent3.setClass(DetailList.this, DutyActivity.class);
								startActivity(intent3);
								break;
							case 6:
								Intent intent4=new Intent();
					    		intent4.setClass(DetailList.this, TradeTelActivity.class);
					    		intent4.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					    		startActivity(intent4);
					    break;
							}
		                }
		            }).show();
                    // Window attributes are changed after show(). A dim amount of 0.001 keeps
                    // FLAG_DIM_BEHIND set while barely darkening the screen.
                    WindowManager.LayoutParams lp = alertdialog.getWindow().getAttributes();
                    lp.dimAmount=0.001f;
                    alertdialog.getWindow().setAttributes(lp);
                    alertdialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
				}
				else if(stringResourceID==GlobalUtil.getResourcesID(res, "menu_stock", "string")){
					Intent intent = new Intent();
					intent.setClass(DetailList.this, StockSectionActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("code", trade.reqKey);
					bundle.putString("name", stockName);
					bundle.putInt("accuracy", accuracy);
					intent.putExtras(bundle);
					startActivity(intent);
				}
				else if(stringResourceID==GlobalUtil.getResourcesID(res, "menu_qq_price", "string")){
					// Passes request objects that hold only the code, plus the id list, and
					// reorders an existing instance of the target to the front.
					Intent intent = new Intent();
					intent.setClass(DetailList.this, QQPriceWebView.class);
					Bundle bundle = new Bundle();
					StockPrice sp = new StockPrice();
					sp.reqCode = trade.reqKey;
					bundle.putSerializable("stockprice", sp);
					TimerGraphics tg = new TimerGraphics();
					tg.reqCode = trade.reqKey;
					bundle.putSerializable("timergraphics", tg);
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
	
	/**
	 * Touch and outside cancel are disabled, but the key listener dismisses on BACK. Returning
	 * false lets the key event continue.
	 */
	private void initProgressDialog() {
		Resources res = getResources();
		progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(res.getString(GlobalUtil.getResourcesID(res, "progress_msg", "string")));
        progressDialog.setIndeterminate(true);
        progressDialog.setMax(100);
        progressDialog.incrementProgressBy(30);
        progressDialog.incrementSecondaryProgressBy(70);
        progressDialog.setCancelable(false);
       progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
	  		public boolean onKey(DialogInterface dialog,int keyCode,
	  				KeyEvent event) {
	  			if(keyCode == KeyEvent.KEYCODE_BACK)
	  			{
	  				progressDialog.dismiss();
	  			}
	  			return false;
	  		}
         });
	}
	
	/**
	 * Works on the progress dialog's window, so every caller here runs it right after
	 * progressDialog.show().
	 */
	private void setBackgroundDim(float v) {
		WindowManager.LayoutParams lp = progressDialog.getWindow().getAttributes();
        lp.dimAmount=v;
        progressDialog.getWindow().setAttributes(lp);
        progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}
	
	/**
	 * klineHandler is assigned before the query starts, which marks the k-line request as pending
	 * for every other guard. The request asks for reqType 3, reqParam 1 and reqMax 200.
	 */
	private void process() {
		klineHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// The result is read back from dataService.model, not from the local kline object.
				// A completed KLine is taken under modelLock, the slot is freed and the k-line
				// screen opens. Polling then stops, and the pending marker and dialog are cleared.
				if(dataService.model != null && dataService.model.state == 1) {
					GlobalUtil.modelLock = true;
    				if(dataService.model instanceof KLine) {
    					kline = (KLine)dataService.model;
    					dataService.model = null;
    					GlobalUtil.modelLock = false;
    					Intent intent = new Intent();
                  	  	intent.setClass(DetailList.this, KLineActivity.class);
                  		Bundle bundle = new Bundle();
                  		bundle.putStringArray("ids", ids);
                  		bundle.putString("title", title);
                  		bundle.putSerializable("kline", kline);
                  		bundle.putInt("accuracy", accuracy);
                  		intent.putExtras(bundle);
                  		startActivity(intent);
                  	
                  		isLoop = false;
                  		klineHandler = null;
                  		progressDialog.dismiss();
    				}
				} else {
					// On any other outcome, it shows a busy toast. It frees the model slot only if
					// nobody holds modelLock and a finished model is there, then clears the
					// pending marker.
					Toast toast = Toast.makeText(DetailList.this, GlobalUtil.getResourcesID(res, "net_busy", "string"), Toast.LENGTH_SHORT);
  					toast.setGravity(Gravity.CENTER, 0, 0);
  					toast.show();
  					if(GlobalUtil.modelLock == false) {
  						if(dataService.model != null && dataService.model.state == 1) {
							dataService.model = null;
						}
  					}
  					klineHandler = null;
  					progressDialog.dismiss();
				}
			}
		};
		kline = new KLine();
		kline.reqCode = trade.reqKey;
		kline.reqType = 3;
		kline.reqParam = 1;
		kline.reqMax = 200;
		kline.state = 0;
		dataService.searchKLine(kline);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Tools.waittingForResponse(kline);
					klineHandler.sendEmptyMessage(0);
				} catch (QueryTimeoutException e) {
					// The timeout path also clears klineHandler so the other guards open again.
					handleQueryTimeout(e.getModel());
					dataService.model = null;
					klineHandler = null;
				}
			}
		}).start();
	}
	
	private AlertDialog dialogCreate() {
		return new AlertDialog.Builder(this)
						.setTitle(GlobalUtil.getResourcesID(res, "inquiry_label", "string"))
						.setPositiveButton(GlobalUtil.getResourcesID(res, "dialog_ok", "string"), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								String key = dialogEditText.getText().toString().trim();
								new SearchDetailList().search(DetailList.this, key, ids, true);
							}
						})
						.setNegativeButton(GlobalUtil.getResourcesID(res, "dialog_cancel", "string"), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								
							}
						})
						.create();		
	}
	
	/**
	 * Returns the live Trade whose subList DetailView draws.
	 */
	public Trade getTrade() {
		return this.trade;
	}
	
	/**
	 * Appends a pushed tick. For delayed-service codes starting with 'E', only the newest four
	 * ticks are kept. With six ticks, indices 3 to 5 are copied into a new Vector and the child is
	 * added, giving four. The old Vector is also trimmed to three before it is replaced.
	 */
	public void pushTrade(TradeChildren child) {
		if(trade != null) {
			// 延时行情的港股只保留最近 maxSize 条明细
				if(GlobalUtil.isDelayedService&&trade.reqKey.charAt(0)=='E'){
					int maxSize=4;
					if(trade.subList.size()>=maxSize){
						Vector<TradeChildren> subList=new Vector<TradeChildren>();
						for(int i=trade.subList.size()-maxSize+1;i<trade.subList.size();i++){
							subList.add(trade.subList.get(i));
						}
						subList.add(child);
						Vector<TradeChildren> tempList=trade.subList;
						int len=tempList.size()-maxSize+1;
						for(int i=0;i<len;i++){
							tempList.remove(0);
						}
						trade.subList=subList;
					}else{
						trade.subList.add(child);
					}
				}else{
					trade.subList.add(child);
				}
			
	
		// Recomputes the scroll limit for the new row count. If the bottom was visible, diffY
		// follows the newest row, clipped to 0 when all rows fit. postInvalidate schedules the
		// redraw from any thread.
		maxDiffY = height / rowHeight*rowHeight - rowHeight * trade.subList.size();
		if (isEnd) {
			diffY = height / rowHeight*rowHeight - rowHeight * trade.subList.size();
			if (diffY > 0) {
				diffY = 0;
			}
			}
			detailView.postInvalidate();
		}
	}
	
	/**
	 * Draws the trade rows and, when run as a Runnable, polls for new data. Constructing it sets
	 * isLoop and starts updates through refresh.
	 */
	class DetailView extends View implements Runnable {
        /**
         * False until the first draw, which pins the list to its newest rows.
         */
        private boolean initFlag;
		public DetailView(Context context) {
            super(context);
            setFocusable(true);
            setLongClickable(true);
            
            isLoop = true;
            refresh();
        }
        /**
         * Height is reread on every draw so the scroll limit follows layout changes.
         */
        @Override
        protected void onDraw(Canvas canvas) {
            height = layout.getHeight();
            
            maxDiffY = height / rowHeight*rowHeight - rowHeight * trade.subList.size();
			if(!initFlag) {
				diffY = maxDiffY;
				if(diffY > 0) {
					diffY = 0;
				}
				initFlag=true;
			}
            
            // 画实时明细
            drawDetailList(canvas);
        }
        
        /**
         * The first baseline is diffY + rowHeight, so a negative diffY pushes earlier rows above
         * the top edge.
         */
        private void drawDetailList(Canvas canvas) {
        	String tempPrice;
        	String tempVolume;
        	int x = width>>1;
        	int y = diffY + rowHeight;
        	
        	String t = "";
        	// 以下为渲染提示符
        	if(diffY<0) {
                // A red up marker at 1.1 times the font size tells that rows are hidden above; the
                // size is restored right after.
                paint.setColor(res.getColor(GlobalUtil.getResourcesID(res, "red", "color")));
                paint.setTextSize(fontSize*1.1f);
                canvas.drawText("︽", width >> 1, fontHeight>>1, paint);
                paint.setTextSize(fontSize);
            }
        	
        	int size = trade.subList.size();
        	
        	if(size > 0){
        		paint.setColor(res.getColor(GlobalUtil.getResourcesID(res, "line_color", "color")));
            	canvas.drawLine(0, y - fontHeight + adjust_slight, width, y - fontHeight + adjust_slight, paint);
        	}
        	
            // The size is re-checked inside the loop because pushTrade can replace subList while a
            // draw is running.
            for(int i=0; i < size; i++) {
				if(i<trade.subList.size()) {
	            	TradeChildren child = trade.subList.get(i);
	            	
	            	// When other markets are not shown, codes starting with 'A' or 'B' have price,
	            	// volume and previous close set to 0 inside the model itself. This always
	            	// happens with server type 0; with type 1, it happens only for codes in
	            	// neither stored list.
	            	if(!GlobalUtil.ISSHOWOTHERMARKET){
						// A、B 开头的代码按行情服务类型隐藏价格与成交量
		            	if(trade.reqKey.charAt(0)=='A'||trade.reqKey.charAt(0)=='B'){
		            		if(GlobalUtil.marketServerType == 1){
		            			// 不在沪港通、深港通列表中的代码不显示
		            			if(!GlobalUtil.mSharePreferenceUtil.getHGT().contains(trade.reqKey)
		            					&&!GlobalUtil.mSharePreferenceUtil.getSGT().contains(trade.reqKey)
		            					){
		            				child.share = 0f;
			            			child.price = 0f;
			            			trade.prvClosePrice=0f;
		            			} 
		            			
		            		}else if (GlobalUtil.marketServerType == 0){
		            			child.share = 0f;
		            			child.price = 0f;
		            			trade.prvClosePrice=0f;
		            		}
		            	}
			            	
	            	}
	            	
	            	// Volume text is formatted for the current language, then passed through
	            	// StringUtil.subNumber with 7.
	            	tempPrice = NumberUtil.decimalFormat(child.price, accuracy);
	            	tempVolume = StringUtil.subNumber(NumberUtil.volumeFormat(child.share, GlobalUtil.language, true), 7);
	            	paint.setColor(res.getColor(GlobalUtil.getResourcesID(res, "white", "color")));
	            	t = "";
	            	// A type code in the printable ASCII range is shown after the time. For
	            	// example, type 65 appends " A".
	            	if(child.type>=32&&child.type<=126){
		            	t = " "+(char)child.type;
	            	}
					canvas.drawText(NumberUtil.getTimeFromStr(child.time)+t, adjust_slight, y, paint);
					// Price colour compares the tick with the previous close: index 1 when lower,
					// 0 when higher, 2 when equal.
					if(child.price < trade.prvClosePrice) {
						paint.setColor(GlobalUtil.getStockColor(res, GlobalUtil.usage, 1));
					} else if(child.price > trade.prvClosePrice) {
						paint.setColor(GlobalUtil.getStockColor(res, GlobalUtil.usage, 0));
					} else {
						paint.setColor(GlobalUtil.getStockColor(res, GlobalUtil.usage, 2));
					}
					canvas.drawText(tempPrice, x - ((int)paint.measureText(tempPrice)>>1), y, paint);
					paint.setColor(GlobalUtil.getStockColor(res, GlobalUtil.usage, 2));
					// Volume is right-aligned, leaving w1 + adjust_slight at the edge for the
					// arrow: direction 1 draws a down arrow, 2 an up arrow, any other value
					// nothing.
					canvas.drawText(tempVolume, width - paint.measureText(tempVolume) - w1 - adjust_slight, y, paint);
					if(child.direction == 1) {
						paint.setColor(GlobalUtil.getStockColor(res, GlobalUtil.usage, 1));
						canvas.drawText("↓", width - adjust_slight - w1, y, paint);
					} else if(child.direction == 2) {
						paint.setColor(GlobalUtil.getStockColor(res, GlobalUtil.usage, 0));
						canvas.drawText("↑", width - adjust_slight - w1, y, paint);
					}
					y += rowHeight;
					paint.setColor(res.getColor(GlobalUtil.getResourcesID(res, "line_color", "color")));
					canvas.drawLine(0, y - fontHeight + adjust_slight, width, y - fontHeight + adjust_slight, paint);
					// Once the baseline passes the view bottom, drawing stops. A red down marker
					// is drawn if rows remain; otherwise isEnd records that the last row is
					// visible.
					if(y > height) {
						if(i < size-1) {
							paint.setColor(res.getColor(GlobalUtil.getResourcesID(res, "red", "color")));
							paint.setTextSize(fontSize*1.1f);
							canvas.drawText("︾", width >> 1, y-(fontHeight>>1)+adjust_slight, paint);
							paint.setTextSize(fontSize);
							isEnd = false;
							return;
						} else {
							isEnd = true;
							return;
						}
					}
				}
            }
        }
        
        /**
         * Touches are ignored while a result is being taken or when below the list height.
         * Returning true keeps ACTION_MOVE events coming after ACTION_DOWN.
         */
        public boolean onTouchEvent(MotionEvent event) {
			boolean result = false;
			if(GlobalUtil.modelLock) {
				return result;
			}
			int eventaction = event.getAction();// 获取当前动作
			int y = (int) event.getY();
			if (y > height)
				return result;

			switch (eventaction) {
			case MotionEvent.ACTION_DOWN:
				touchY = y;
				break;
			case MotionEvent.ACTION_MOVE:
				move(y);
				break;
			default:
				break;
			}
			super.onTouchEvent(event);
			result = true;
			return result;
		}
        
        /**
         * Scrolls by whole rows only. For example, with rowHeight 24, a 50 px drag gives 2 rows
         * (48 px). Dragging down raises diffY toward 0; dragging up lowers it to maxDiffY, and
         * only when the rows are taller than the view.
         */
        private void move(int y) {
        	if(GlobalUtil.modelLock) {
				return;
			}
        	int rows = Math.abs(y - touchY) / rowHeight;
        	if (rows > 0) {
        		if(y > touchY) {
	        		if ((diffY = diffY + rowHeight*rows) > 0) {
						diffY = 0;
					}
	        	} else {
	        		if(maxDiffY < 0) {
	        			if ((diffY = diffY - rowHeight*rows) < maxDiffY) {
							diffY = maxDiffY;
						}
	            	}
	        	}
        	}
			postInvalidate();
        }

        /**
         * DPAD_UP moves diffY down by one row to at least maxDiffY; DPAD_DOWN moves it up to at
         * most 0. The result from the superclass is returned.
         */
        @Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			boolean result = false;
			if(GlobalUtil.modelLock) {
				return result;
			}
			result = super.onKeyDown(keyCode, event);
			
			switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_UP:
				if ((diffY = diffY - rowHeight ) < maxDiffY) {
					diffY = maxDiffY;
				}
				postInvalidate();
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				if ((diffY = diffY + rowHeight) > 0) {
					diffY = 0;
				}
				postInvalidate();
				break;
			}
			return result;
		}
        
        /**
         * handler is created here on the UI thread during onResume, so its messages run there. It
         * rebuilds the title, redraws, updates the ADR image, releases modelLock and dismisses the
         * progress dialog.
         */
        private void refresh() {
        	handler = new Handler() {
              public void handleMessage(Message msg) {
            	  	super.handleMessage(msg);
            	  	initTitle();
                    postInvalidate();
                    //刷新隐藏底部行情背景
					if(trade!=null) {
						initADRList(trade.reqKey);
					} else {
						ImageView imageView = getADRImageView();
						if(imageView!=null){
							imageView.setVisibility(View.GONE);
						}
					}
                    GlobalUtil.modelLock = false;
                    progressDialog.dismiss();
              }
            };
            // Push mode registers this activity and subscribes the code's channel. Otherwise a
            // polling thread starts only if interval_time is positive; with 0, no automatic
            // updates occur.
            if(GlobalUtil.pushFlag == 1) {
        		dataService.currActivity = DetailList.this;
        		dataService.requestItemChannel(trade.reqKey, 1, 1);
            } else if(GlobalUtil.interval_time > 0) {
            	new Thread(this).start();
            }
        }
        
        /**
         * interval_time is in seconds; for example, 5 gives a 5000 ms sleep. After each sleep, the
         * loop ends if polling was stopped or this view was replaced.
         */
        @Override
		public void run() {
			int sleepTime = GlobalUtil.interval_time*1000;
			try {
				while(isLoop){
					Thread.sleep(sleepTime);
					if(!isLoop || detailView != DetailView.this) {
						break;
					}
					// Each poll runs only when nothing is pending. The wait runs in its own
					// thread, so the loop keeps its timing while the query is outstanding.
					if(dataService.model == null && klineHandler == null) {
						trade.reqLan = GlobalUtil.language;
						trade.state = 0;
						dataService.searchTrade(trade);
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									Tools.waittingForResponse(trade);
									handler.sendEmptyMessage(0);
								} catch (QueryTimeoutException e) {
									handleQueryTimeout(e.getModel());
									dataService.model = null;
								}
							}
						}).start();
					}
				}
				// On exit, a finished model left in the shared slot is dropped, unless modelLock
				// shows someone is taking it.
				if(GlobalUtil.modelLock == false) {
					if(dataService.model != null && dataService.model.state == 1) {
						dataService.model = null;
					}
				}
			} catch (Exception e) {
				Log.e("DetailTrend","e:"+e);
			}
		}
        
    }
}
