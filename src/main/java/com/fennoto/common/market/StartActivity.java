/*
 * Runs the launch screen: it loads broker and feature settings from app resources into GlobalUtil,
 * creates the local SQLite tables and picks the display language before inflating a splash layout
 * with a progress bar. A worker thread (run) fills the bar over about three seconds and then posts
 * to handler, which either sends the user to LoginActivity or, on first use, starts a chain of
 * setup dialogs. Each wizard dialog opens the next one from its click listener, and the chain ends
 * in initSuccess, which records completion in initInfo and may write a userinfo row. Separate
 * threads look up the device's country over HTTP and set GlobalUtil.ISSHOWOTHERMARKET whenever a
 * reply arrives.
 */
package com.fennoto.common.market;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.fennoto.common.common.util.NumberUtil;
import com.fennoto.common.common.util.SharePreferenceUtil;
import com.fennoto.common.common.util.Tools;
import com.fennoto.common.market.service.DBProvider;
import com.fennoto.common.market.service.GlobalUtil;
import com.fennoto.common.market.service.NetInfoBroadcast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Also serves as the Runnable that drives the splash progress bar; verify starts it on a new
 * thread.
 */
public class StartActivity extends Activity implements Runnable {

	/**
	 * Value of the code column that keys the cached service list in the clientservices table.
	 */
	private static final String ALLCODE = "services";

	/**
	 * Screen width in pixels, also copied into GlobalUtil.screenWidth.
	 */
	private int width;
	private DBProvider provider;
	private Resources res;
	/**
	 * Three quarters of the screen width, used as the progress bar's width.
	 */
	private int progressWidth;
	private TextView textView;
	private ProgressBar progressBar;
	/**
	 * Layout for the progress bar: progressWidth wide, wrapped height, centred.
	 */
	private TableRow.LayoutParams params;
	/**
	 * Fully qualified name of this class; initLanguage and initSuccess use it as the initInfo key
	 * that marks setup as done.
	 */
	public String className;
	/**
	 * 是否第一次使用
	 */
	private boolean isFirstUse;
	/**
	 * True only when the user picks the full setup path; initSuccess then also inserts a userinfo
	 * row.
	 */
	public boolean isinitset;
	/**
	 * 是否是延时行情
	 */
	public boolean isDelay;
	/**
	 * Server index chosen in showInitRealTimeMarketDialog and written to userinfo by initSuccess.
	 */
	public int serverindex;
	private Resources mResources;
	/**
	 * Set by dialogCreate when called with any argument, so cancelling the exit dialog reopens the
	 * setup menu.
	 */
	public boolean isClose;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The GlobalUtil values set here and below come before super.onCreate and setContentView,
		// so they are in place before any layout or later screen reads them.
		GlobalUtil.mSharePreferenceUtil = new SharePreferenceUtil(this);
		NetInfoBroadcast.getInstance().startCheckTimer();
		res = getResources();

		GlobalUtil.applicationPackageName = getApplication().getPackageName();
		mResources = getResources();
		//是否启用行情与交易独立登录，true=启用，false=不启用
		GlobalUtil.marketortradelogin = mResources.getBoolean(GlobalUtil.getResourcesID(mResources, "marketortradelogin", "bool"));
		//是否UAT环境
		try {
			// A missing or unreadable is_uat resource is caught here, so GlobalUtil.ISUAT keeps
			// its existing value.
			GlobalUtil.ISUAT = mResources.getBoolean(GlobalUtil.getResourcesID(mResources, "is_uat", "bool"));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		//券商Key
		String broker_key = mResources.getString(GlobalUtil.getResourcesID(res, "broker_key", "string"));


		//是否允许显示广告
		GlobalUtil.isshowadv = mResources.getBoolean(GlobalUtil.getResourcesID(res, "isshowadv", "bool"));
		//是否允许显示PS
		GlobalUtil.isshowqqprice = mResources.getBoolean(GlobalUtil.getResourcesID(res, "isshowqqprice", "bool"));
		//是否允许交易
		GlobalUtil.isTrade = mResources.getBoolean(GlobalUtil.getResourcesID(res, "istrade", "bool"));

		// 是否允许选择券商
		GlobalUtil.isMoreBroker = mResources.getBoolean(GlobalUtil.getResourcesID(res, "is_more_broker", "bool"));

		// 是否显示美股
		int usMarketType = GlobalUtil.getResourcesID(res, "isshowusstockmarket", "bool");
		// getResourcesID is checked for a positive id, so a build without this bool keeps the
		// current GlobalUtil default rather than failing the lookup.
		if(usMarketType > 0){
			GlobalUtil.ISSHOWUSSTOCKMARKET = mResources.getBoolean(usMarketType);
		}

		// 是否显示外围市场
		int aid = GlobalUtil.getResourcesID(res,"isshowothermarket","bool");
		if (aid > 0) {
			GlobalUtil.ISSHOWOTHERMARKET = mResources.getBoolean(aid);
		}

		// Runs after the resource value for ISSHOWOTHERMARKET is read above, so a successful reply
		// from this thread replaces that value whenever it arrives. A code of 0 with country_id
		// "CN" sets it to true and any other country sets false. A non-zero code falls back to
		// anonymousLogin. If sendURLPost returns null, the JSON parse throws, the catch prints it
		// and the flag is left unchanged.
		new Thread() {
			@Override
			public void run() {
				try {
					String url = "http://ip.taobao.com/service/getIpInfo.php?ip=myip";
					String urlContent = sendURLPost(url);
					JSONObject jsonResponse = new JSONObject(urlContent);
					int code = jsonResponse.getInt("code");
					if (code == 0) {
						String countryid = jsonResponse.getJSONObject("data").getString("country_id");
						if ("CN".equals(countryid)) {
							GlobalUtil.ISSHOWOTHERMARKET = true;
						} else {
							GlobalUtil.ISSHOWOTHERMARKET = false;
						}
					} else {
						// 如果请求ip接口失败，则使用匿名登录接口，利用其返回的参数判断
						anonymousLogin();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();

		// Must be set before initLanguage runs, because creatTalbe and the language defaults
		// compare against currBrokerKey.
		GlobalUtil.currBrokerKey=broker_key;


		//设置数据库名字以及版本
		GlobalUtil.DATABASE_NAME=broker_key;
		// An empty or blank broker key gives the database the name "TSCI".
		if ("".equals(GlobalUtil.DATABASE_NAME.trim())) {
			GlobalUtil.DATABASE_NAME = "TSCI";
		}
		GlobalUtil.DATABASE_VERSION=NumberUtil.getInt(mResources.getString(GlobalUtil.getResourcesID(res, "database_version", "string")),0, 10);

		//是否获取行情服务器、交易服务器
		if (!GlobalUtil.isTrade) {
			GlobalUtil.setAllValue(""); // 获取行情服务器、交易服务器
		} else if("".equals(GlobalUtil.currBrokerKey)){
			GlobalUtil.setAllValue("tsci_");
		} else {
			GlobalUtil.setAllValue(GlobalUtil.currBrokerKey.toLowerCase() + "_");
		}
		// Each trade class name field holds a resource name on entry; that name is looked up as a
		// string resource and the field is replaced with the resource's value.
		GlobalUtil.tradeBuyClassName = res.getString(GlobalUtil.getResourcesID(mResources, GlobalUtil.tradeBuyClassName, "string"));
		GlobalUtil.tradeSaleClassName = res.getString(GlobalUtil.getResourcesID(mResources, GlobalUtil.tradeSaleClassName, "string"));
		GlobalUtil.tradeChangeOrderClassName = res.getString(GlobalUtil.getResourcesID(mResources, GlobalUtil.tradeChangeOrderClassName, "string"));
		GlobalUtil.tradeLoginClassName = res.getString(GlobalUtil.getResourcesID(mResources, GlobalUtil.tradeLoginClassName, "string"));
		GlobalUtil.tradeMainClassName = res.getString(GlobalUtil.getResourcesID(mResources, GlobalUtil.tradeMainClassName, "string"));

		// If this lookup fails, the exception is ignored and tradeProtocalClassName keeps the
		// value it had.
		try {
			GlobalUtil.tradeProtocalClassName = res.getString(GlobalUtil.getResourcesID(mResources, GlobalUtil.tradeProtocalClassName, "string"));
		} catch (Exception e) {
		}

		//美股ADR数组
		GlobalUtil.adrStockArray = res.getStringArray(GlobalUtil.getResourcesID(mResources, "market_adr_stocks", "array"));

		super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, or Android throws.
        requestWindowFeature((Window.FEATURE_NO_TITLE));

		//初始化语言
		initLanguage();
		


        // Inflated after initLanguage so that GlobalUtil.setLocale has already run when the layout
        // loads.
        setContentView(GlobalUtil.getResourcesID(res, "market_start", "layout"));

        RelativeLayout startRelativeLayout = (RelativeLayout) findViewById(GlobalUtil.getResourcesID(mResources, "startRelativeLayout", "id"));

        // Picks the splash background by language: with simplified Chinese, cnloading is used if
        // that drawable exists, otherwise loading; with traditional Chinese, twloading is used if
        // it exists, otherwise loading. With a broker key, any other language gets loading.
        // Without one, other languages keep the layout's own background.
        if(!broker_key.trim().equals("")){
        	if(GlobalUtil.language == GlobalUtil.SIMPLE_CHINESE) {
        		if(GlobalUtil.getResourcesID(mResources, "cnloading", "drawable") != 0)
        			startRelativeLayout.setBackgroundResource(GlobalUtil.getResourcesID(mResources, "cnloading", "drawable"));
        		else
        			startRelativeLayout.setBackgroundResource(GlobalUtil.getResourcesID(mResources, "loading", "drawable"));	
			} else if(GlobalUtil.language == GlobalUtil.TRADITIONAL_CHINESE) {
				if(GlobalUtil.getResourcesID(mResources, "twloading", "drawable") != 0)
					startRelativeLayout.setBackgroundResource(GlobalUtil.getResourcesID(mResources, "twloading", "drawable"));
				else
					startRelativeLayout.setBackgroundResource(GlobalUtil.getResourcesID(mResources, "loading", "drawable"));
			}else{
        		startRelativeLayout.setBackgroundResource(GlobalUtil.getResourcesID(mResources, "loading", "drawable"));
        	}
         }else {
       
        	if(GlobalUtil.language == GlobalUtil.SIMPLE_CHINESE) {
        		if(GlobalUtil.getResourcesID(mResources, "cnloading", "drawable") != 0)
        			startRelativeLayout.setBackgroundResource(GlobalUtil.getResourcesID(mResources, "cnloading", "drawable"));
        		else
        			startRelativeLayout.setBackgroundResource(GlobalUtil.getResourcesID(mResources, "loading", "drawable"));	
			} else if(GlobalUtil.language == GlobalUtil.TRADITIONAL_CHINESE) {
				if(GlobalUtil.getResourcesID(mResources, "twloading", "drawable") != 0)
					startRelativeLayout.setBackgroundResource(GlobalUtil.getResourcesID(mResources, "twloading", "drawable"));
				else
					startRelativeLayout.setBackgroundResource(GlobalUtil.getResourcesID(mResources, "loading", "drawable"));
			} 
		}

		
		this.setTitle(GlobalUtil.getResourcesID(res, "app_name", "string"));

		width = getWindowManager().getDefaultDisplay().getWidth();
		GlobalUtil.screenWidth = width;
		// For example, width 720 gives 720 - (720 >> 2) = 720 - 180 = 540.
		progressWidth = width - (width >> 2);

		textView = (TextView) findViewById(GlobalUtil.getResourcesID(res,"ProgressBarLabel","id"));
		progressBar = (ProgressBar) findViewById(GlobalUtil.getResourcesID(res,"ProgressBar","id"));
		progressBar.setIndeterminate(false);
		params = new TableRow.LayoutParams(progressWidth,TableRow.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;

		// Starts the progress thread; the rest of startup continues in handler after the bar
		// completes.
		verify();
	
	}

	/**
	 * For "CPY" and "INDL", each resume forces traditional Chinese and usage 1, whatever language
	 * was stored or chosen.
	 */
	@Override
	protected void onResume() {
		// 把语言设置成固定繁体
		if ("CPY".equals(GlobalUtil.currBrokerKey)
				|| "INDL".equals(GlobalUtil.currBrokerKey)) {
			GlobalUtil.language = GlobalUtil.TRADITIONAL_CHINESE;
			GlobalUtil.usage = 1;
		}
		super.onResume();
	}
    

	/**
	 * Opens the database and creates its tables, then sets GlobalUtil.language. The value comes
	 * from the first userinfo row if there is one, or else from the device locale. It then sets
	 * isFirstUse from initInfo and seeds the clickPriceServicesSelectIndex row the first time.
	 * Finally it applies the locale and calls GlobalUtil.initStockMap.
	 */
	private void initLanguage(){
		provider = new DBProvider(this);
		creatTalbe(provider);
		Cursor c = provider.query("select language from userinfo limit 1",null);
		/**
		 * language 1.简体中文，2.繁體中文
		 */
		if (c != null && c.getCount() > 0) {
			c.moveToFirst();
			GlobalUtil.language = c.getInt(0);
		} else {
			// Only a zh locale with country CN maps to simplified Chinese; zh-TW, other zh
			// countries and every non-Chinese locale map to traditional.
			Locale l = Locale.getDefault();
			String language = l.getLanguage();
			if (language != null) {
				if ("zh".equalsIgnoreCase(language)) {
					String country = l.getCountry();
					if ("cn".equalsIgnoreCase(country)) {
						GlobalUtil.language = GlobalUtil.SIMPLE_CHINESE;
					} else if ("tw".equalsIgnoreCase(country)) {
						GlobalUtil.language = GlobalUtil.TRADITIONAL_CHINESE;
					} else {
						GlobalUtil.language = GlobalUtil.TRADITIONAL_CHINESE;
					}
				} else {
					GlobalUtil.language = GlobalUtil.TRADITIONAL_CHINESE;
				}
				// CPY的默认语言是繁体
				if ("CPY".equals(GlobalUtil.currBrokerKey)) {
					GlobalUtil.language = GlobalUtil.TRADITIONAL_CHINESE;
				}
				// INDL默认繁体
				if ("INDL".equals(GlobalUtil.currBrokerKey)) {
					GlobalUtil.language = GlobalUtil.TRADITIONAL_CHINESE;
				}
			}
		}
		c.close();
		className = this.getClass().getName();
		// The row is written by initSuccess, so its presence means setup already finished and the
		// wizard is skipped.
		String sql = "select startcount from initInfo where classname='"+ className +"'";
		c = provider.query(sql, null);
		if(c.moveToNext()){
			isFirstUse = false;
		} else {
			isFirstUse = true;
		}
		c.close();

		// An existing row loads the stored index into GlobalUtil; if there is none, a row with
		// startcount 0 is inserted so later reads find it.
		sql = "select startcount from initInfo where classname='clickPriceServicesSelectIndex'";
		c = provider.query(sql, null);
		boolean isExist = false;
		if(c.moveToNext()){
			GlobalUtil.clickPriceServiceSelectIndex = c.getInt(0);
		} else {
			isExist = true;
		}
		c.close();
		if(isExist){
			sql = "insert into  initInfo(startcount,classname) values ('0','clickPriceServicesSelectIndex')";
			provider.execSQL(sql);
		}

		// 设置语言
		Resources res = getResources();
		GlobalUtil.setLocale(res);
		GlobalUtil.initStockMap();
	}

	/**
	 * Every statement uses "if not exists", so running this on each launch keeps existing tables
	 * and data.
	 */
	private void creatTalbe(DBProvider provider) {
		String sql = "create table if not exists userinfo("
				+ "uid integer primary key autoincrement,"
				+ "userid varchar(30),"
				+ "password varchar(30),"
				+ "autologin integer,"
				+ "servertype integer,"
				+ "serverindex integer,"
				+ "server2index integer,"
				+ "language integer,"
				+ "usage integer,"
				+ "maxitems integer,"
				+ "interval integer,"
				+ "sizeindex integer,"
				+ "pushflag integer," 
				+ "str1 varchar(30),"
				+ "str2 varchar(30),"
				+ "int1 integer,"
				+ "int2 integer);";
		provider.execSQL(sql);
		sql = "create table if not exists userchoice(" + "cid integer primary key autoincrement," 
				+ "code varchar(30));";
		provider.execSQL(sql);
		sql = "create table if not exists initInfo(id integer primary key autoincrement,startcount integer,classname varchar(50));";
		provider.execSQL(sql);

		// 创建交易里的电话表
		if (!provider.isTableExits("tradetelinfo")) {
			sql = "create table if not exists tradetelinfo(tradetelid integer primary key autoincrement,creator varchar(50),name varchar(50),tel varchar(50));";
			provider.execSQL(sql);
			if ("PRU".equals(GlobalUtil.currBrokerKey)) {
				sql = "insert into tradetelinfo(name, tel) values(?, ?)";
				Object[] bindArgs = new Object[] {"客戶服務(HK)", "20000000"};
				provider.execSQL(sql, bindArgs);
				sql = "insert into tradetelinfo(name, tel) values(?, ?)";
				bindArgs = new Object[] {"客戶服務(國內)", "4000000000"};
				provider.execSQL(sql, bindArgs);
			}
		}
		sql = "create table if not exists clientservices(id integer primary key autoincrement,code varchar(30),image varchar(1024),titleen varchar(50),titlechs varchar(50),titlecht varchar(50),jsonstr varchar(1024));";
		provider.execSQL(sql);
		sql = "create table if not exists userinfo("
			+ "uid integer primary key autoincrement,"
			+ "userid varchar(30),"
			+ "password varchar(30),"
			+ "autologin integer,"
			+ "servertype integer,"
			+ "serverindex integer,"
			+ "server2index integer,"
			+ "language integer,"
			+ "usage integer,"
			+ "maxitems integer,"
			+ "interval integer,"
			+ "sizeindex integer,"
			+ "pushflag integer," 
			+ "str1 varchar(30),"
			+ "str2 varchar(30),"
			+ "int1 integer,"
			+ "int2 integer);";
		provider.execSQL(sql);
		sql = "create table if not exists info_servers(sid integer primary key autoincrement,serverkey varchar(15),servername varchar(100),serverip varchar(20),serverport int,realTime int,operator varchar(20));";
		provider.execSQL(sql);
		
		//交易服务器相关数据表
		sql = "create table if not exists trade_userinfo("
			+ "uid integer primary key autoincrement,"
			+ "userid varchar(30),"
			+ "password varchar(30),"
			+ "autologin integer,"
			+ "serverindex integer,"
			+ "language integer,"
			+ "maxitems integer,"
			+ "interval integer,"
			+ "str1 varchar(30),"
			+ "str2 varchar(30),"
			+ "int1 integer,"
			+ "int2 integer);";
		provider.execSQL(sql);
		
		sql = "create table if not exists trade_servers(sid integer primary key autoincrement,serverkey varchar(15),servername varchar(100),serverip varchar(20),serverport int);";
		provider.execSQL(sql);
		//无券商或TSCI时创建券商选择记录表
		if("".equals(GlobalUtil.currBrokerKey) || "TSCI".equals(GlobalUtil.currBrokerKey))
		{
			//行情登录时选择的券商记录表
			sql = "create table if not exists brokers_selection(sid integer primary key autoincrement,brokercode varchar(10), borkerindex int);";
			provider.execSQL(sql);
			//交易登录时选择的券商记录表
			sql = "create table if not exists trade_brokers_selection(sid integer primary key autoincrement,brokercode varchar(10), borkerindex int);";
			provider.execSQL(sql);
		}
	}

	/**
	 * 读取本地缓存的客户服务列表，没有则从服务器获取并缓存
	 */
	private String initAllClientServices() {
		JSONObject json = null;
		
		Cursor c = provider.query("select code,image,titleen,titlechs,titlecht,jsonstr from clientservices where code='" + ALLCODE + "'", null);
		if(c !=null && c.getCount()>0 && c.moveToFirst())
 		{
			do{
				try {
					String jsonstr = c.getString(c.getColumnIndex("jsonstr"));
					json = new JSONObject(jsonstr);
				} catch (Exception e) {
					e.printStackTrace();
					break;
				}
			} while(c.moveToNext());
		} else {
			// 更新券商列表
			json = ServiceActivity.updataClientService("smx/mobile/service/services.xml", false);
			
			try {
				JSONArray jSONArrayBrokers = json.getJSONObject("brokers").getJSONArray("broker");
				int len = jSONArrayBrokers.length();
				for (int i = 0; i < len; i++) {
					JSONObject jsonObject =  jSONArrayBrokers.getJSONObject(i);
					String key = jsonObject.getString("key");
					String imgURL = "smx/mobile/png/" + key + ".png";
					String imageStr = ServiceActivity.getImageStr(imgURL);
					if (!"".equals(imageStr)) {
						imageStr = imageStr.substring(1, imageStr.length());
					}
					jsonObject.put("image", imageStr);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			String sql = "insert into clientservices(code,jsonstr) values(?,?)";
			provider.execSQL(sql, new Object[] {ALLCODE, json.toString()});
		}
		c.close();
		return json.toString();
	}
	
	/**
	 * Resets the bar to 0 of 100 and starts run on a new thread.
	 */
	private void verify() {
		progressBar.setProgress(0);
		progressBar.setVisibility(View.VISIBLE);
		progressBar.setLayoutParams(params);
		progressBar.setMax(100);
		// Back on the bar only hides it; returning false leaves the key event unconsumed, so
		// onKeyDown still handles it.
		progressBar.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if(keyCode ==KeyEvent.KEYCODE_BACK)
				{
					progressBar.setVisibility(View.GONE);
				}
				return false;
			}
			
		});
		new Thread(this).start();
	}

	/**
	 * Advances the bar from 0 to 99 with a 30 ms pause per step, about three seconds in all. An
	 * interruption ends the loop early, but the message is still sent.
	 */
	public void run() {
		int count = 0;
		while (count < 100) {
			try {
				progressBar.setProgress(count++);
				Thread.sleep(30);
			} catch (Exception e) {
				break;
			}
		}
		handler.sendEmptyMessage(0);
	}

	/**
	 * Created as a field while the activity is built on the main thread, so handleMessage runs on
	 * the UI thread and may show dialogs and start activities.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (isFirstUse) {// 如果是第一次登陆的时候
				showDisclaimerDialog();
			} else {
				// GTJ判断Root设备
				if("GTJ".equals(res.getString(GlobalUtil.getResourcesID(res, "broker_key", "string"))) && Tools.isSystemRoot()){
					new AlertDialog.Builder(StartActivity.this)
					.setTitle(GlobalUtil.getResourcesID(res, "alert_info", "string"))
					.setMessage(GlobalUtil.getResourcesID(res, "phone_root_warning", "string"))
					.setPositiveButton(
							GlobalUtil.getResourcesID(res, "dialog_ok", "string"),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									Intent intent = new Intent();
									intent.setClass(StartActivity.this, LoginActivity.class);
									// FLAG_ACTIVITY_CLEAR_TOP plus finish keeps this splash out of
									// the back stack.
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intent);
									finish();					
									textView.setText(GlobalUtil.getResourcesID(res,"progress_loaded", "string"));
									textView.setPadding(0, 0, 0, 30);
									progressBar.setVisibility(View.GONE);
								}
							})
					.setNeutralButton(
							GlobalUtil.getResourcesID(res, "dialog_cancel", "string"),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									System.exit(1);
								}
							}).create().show();
					
				}else{
					Intent intent = new Intent();
					intent.setClass(StartActivity.this, LoginActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
					textView.setText(GlobalUtil.getResourcesID(res,
							"progress_loaded", "string"));
					textView.setPadding(0, 0, 0, 30);
					progressBar.setVisibility(View.GONE);
				}
			}
		}
	};

	/**
	 * Static, so the two-press window is shared by every instance of this activity.
	 */
	private static Boolean isExit = false;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed and routed to exitBy2Click; other keys go to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitBy2Click(); // 调用双击退出函数
		} else {
			return super.onKeyDown(keyCode, event);
		}

		return true;
	}
	
	/**
	 * The first press shows a toast and opens a 2000 ms window, and a Timer clears the flag when
	 * it closes. A second press inside the window finishes the activity and exits with status 0.
	 */
	private void exitBy2Click() {
		if (!isExit) {
			isExit = true;
			Toast.makeText(this,
					res.getString(GlobalUtil.getResourcesID(res, "market_confirm_exit", "string")),
					Toast.LENGTH_SHORT).show();
			Timer tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false;
				}
			}, 2000);
		} else {
			// 杀进程
			finish();
			System.exit(0);
		}
	}

	/**
	 * Confirmation to quit: OK kills the process. Cancel reopens showInitSetDialog only if isClose
	 * is true, which any argument sets, so dialogCreate(false) also counts.
	 */
	private void dialogCreate(boolean... ext) {
		if (ext.length > 0) {
			isClose = true;
		}
		new AlertDialog.Builder(StartActivity.this)
				.setTitle(GlobalUtil.getResourcesID(res, "exit_alert", "string"))
				.setPositiveButton(GlobalUtil.getResourcesID(res, "dialog_ok", "string"),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								android.os.Process
										.killProcess(android.os.Process.myPid());
								System.exit(0);
							}
						})
				.setNegativeButton(GlobalUtil.getResourcesID(res, "dialog_cancel", "string"),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								if (isClose) {
									showInitSetDialog();
								}
							} // end onClick
						}).create().show();
	}

	// 显示免责声明
	public void showDisclaimerDialog() {
		new AlertDialog.Builder(StartActivity.this)
				.setTitle(GlobalUtil.getResourcesID(res, "system_duty", "string"))
				.setMessage(GlobalUtil.getResourcesID(res, "duty_text", "string"))
				.setOnKeyListener(new DialogInterface.OnKeyListener() {
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							dialogCreate();
							return true;
						} else {
							return false;
						}
					}
				})
				.setPositiveButton(GlobalUtil.getResourcesID(res, "duty_agree", "string"),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								showInitSetDialog();
							}
						}).show();

	}

	/**
	 * Item 0 runs the full wizard: language, area, style, real-time market and push, then success.
	 * Item 1 keeps defaults: "FFG" goes straight to setInit, and other brokers only choose an area
	 * and then finish. Item 2 opens the exit dialog with isClose set, so cancelling it returns
	 * here.
	 */
	public void showInitSetDialog() {
		new AlertDialog.Builder(StartActivity.this)
				.setTitle( GlobalUtil.getResourcesID(res, "start_initset_goinit_title", "string"))
				.setItems(
						new CharSequence[] {
								mResources.getString(GlobalUtil.getResourcesID(res, "start_initset_goinit_item_start","string")),
								mResources.getString(GlobalUtil.getResourcesID(res, "start_initset_goinit_item_default","string")),
								mResources.getString(GlobalUtil.getResourcesID(res, "start_initset_goinit_item_exit","string")) },
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
								case 0:
									isinitset = true;
									// Tools.addDefaultChoice is called only on the full setup
									// path, before the language choice.
									Tools.addDefaultChoice(StartActivity.this);
									showInitLanguageDialog();
									dialog.dismiss();
									break;
								case 1:
									isinitset = false;
									// FFG直接初始化
									if("FFG".equalsIgnoreCase(GlobalUtil.currBrokerKey))
									{
										setInit();
									}else {
										showInitAreaDialog(true);
									}
									dialog.dismiss();
									break;
								case 2:
									dialogCreate(true);
									break;
								}
							}
						}).setOnKeyListener(new DialogInterface.OnKeyListener() {
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							dialogCreate();
							return true;
						} else {
							return false;
						}
					}
				}).show();
	}
	
	/**
	 * 功能描述 ：只给FFG初始化好的默认值，不进行界面展示
	 */
	public void setInit(){
		
		// Does what choosing the second area item in showInitAreaDialog does, with no dialog.
		// isinitset stays false, so initSuccess writes no userinfo row.
		String sql = "insert into  initInfo(startcount,classname) values ('1','LocalityArea');";
		provider.execSQL(sql);
		String[] areas = mResources.getStringArray(GlobalUtil.getResourcesID(res, "trade_tel_default_hk", "array"));
		if (areas != null) {
			int len = areas.length;
			for (int i = 0; i < len; i++) {
				String area = areas[i];
				// Each array entry is split at its first colon into name and tel; for example
				// "Desk:123" gives name "Desk" and tel "123". Entries are expected to contain a
				// colon.
				String name = area.substring(0, area.indexOf(":"));
				String tel = area.substring(area.indexOf(":") + 1, area.length());

				sql = "insert into  tradetelinfo(name,tel) values('" + name + "','" + tel + "');";

				provider.execSQL(sql);
			}
		}
		initSuccess();
	}

	public void showInitLanguageDialog() {
		new AlertDialog.Builder(StartActivity.this)
				.setTitle(GlobalUtil.getResourcesID(res, "start_initset_selectlanguage_title", "string"))
				.setItems(
						new CharSequence[] {
								mResources.getString(GlobalUtil.getResourcesID(res,"start_initset_selectlanguage_item_zhcn", "string")),
								mResources.getString(GlobalUtil.getResourcesID(res,"start_initset_selectlanguage_item_zhtw", "string")) },
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
								case 0:
									GlobalUtil.language = GlobalUtil.SIMPLE_CHINESE;
									break;
								case 1:
									GlobalUtil.language = GlobalUtil.TRADITIONAL_CHINESE;
									break;
								}
								
								// 设置语言
								Resources res = getResources();
								// The new language is applied at once so the later dialogs'
								// resource strings use it.
								GlobalUtil.setLocale(res);
								dialog.dismiss();
								showInitAreaDialog(false);
							}
						}).setOnKeyListener(new DialogInterface.OnKeyListener() {
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							dialogCreate();
							return true;
						} else {
							return false;
						}
					}
				}).show();
	}

	/**
	 * isOver is true on the default path, where choosing an area ends setup, and false on the full
	 * path, where the style dialog follows.
	 */
	public void showInitAreaDialog(final boolean isOver) {
		new AlertDialog.Builder(StartActivity.this)
				.setTitle(GlobalUtil.getResourcesID(res, "start_initset_selectarea_title", "string"))
				.setItems(
						new CharSequence[] {
								mResources.getString(GlobalUtil.getResourcesID(res, "start_initset_selectarea_item_ml","string")),
								mResources.getString(GlobalUtil.getResourcesID(res, "start_initset_selectarea_item_hk","string")) },
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								String sql = null;
								String[] areas = null;
								switch (which) {
								case 0:
									// Item 0 stores startcount 0 under LocalityArea and loads the
									// trade_tel_default_ml list; item 1 stores 1 and loads
									// trade_tel_default_hk.
									sql = "insert into  initInfo(startcount,classname) values ('0','LocalityArea');";
									provider.execSQL(sql);
									areas = mResources.getStringArray(GlobalUtil.getResourcesID(res, "trade_tel_default_ml","array"));
									break;
								case 1:
									sql = "insert into  initInfo(startcount,classname) values ('1','LocalityArea');";
									provider.execSQL(sql);
									areas = mResources.getStringArray(GlobalUtil.getResourcesID(res, "trade_tel_default_hk","array"));
									break;
								}
								if (areas != null) {
									int len = areas.length;
									for (int i = 0; i < len; i++) {
										String area = areas[i];
										String name = area.substring(0, area.indexOf(":"));
										String tel = area.substring(area.indexOf(":") + 1,area.length());
										sql = "insert into  tradetelinfo(name,tel) values('" + name + "','" + tel + "');";
										provider.execSQL(sql);
									}
								}
								dialog.dismiss();
								if (isOver) {
									initSuccess();
								} else {
									showInitStyleDialog();
								}
							}
						}).setOnKeyListener(new DialogInterface.OnKeyListener() {
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							dialogCreate();
							return true;
						} else {
							return false;
						}
					}
				}).show();
	}

	public void showInitStyleDialog() {
		CharSequence[] sequence;
		// Both branches offer two options; "CPY" uses the "_two" label resources. The chosen index
		// becomes GlobalUtil.usage, 0 or 1.
		if ("CPY".equals(GlobalUtil.currBrokerKey)) {
			sequence = new CharSequence[2];
			sequence[0] = mResources
					.getString(GlobalUtil
							.getResourcesID(res,
									"start_initset_selectstyle_item_land_two",
									"string"));
			sequence[1] = mResources
					.getString(GlobalUtil
							.getResourcesID(
									res,
									"start_initset_selectstyle_item_hongkong_two",
									"string"));
		} else {
			sequence = new CharSequence[2];
			sequence[0] = mResources
					.getString(GlobalUtil
							.getResourcesID(res,
									"start_initset_selectstyle_item_land",
									"string"));
			sequence[1] = mResources
					.getString(GlobalUtil
							.getResourcesID(res,
									"start_initset_selectstyle_item_hongkong",
									"string"));
		}

		new AlertDialog.Builder(StartActivity.this)
				.setTitle(GlobalUtil
						.getResourcesID(res, "start_initset_selectstyle_title",
								"string"))
				.setItems(
						sequence,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								switch (which) {
								case 0:
									GlobalUtil.usage = 0;
									break;
								case 1:
									GlobalUtil.usage = 1;
									break;
								}
								dialog.dismiss();
								showInitRealTimeMarketDialog();
							}
						}).setOnKeyListener(new DialogInterface.OnKeyListener() {
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							dialogCreate();
							return true;
						} else {
							return false;
						}
					}
				}).show();
	}

	public void showInitRealTimeMarketDialog() {
		new AlertDialog.Builder(StartActivity.this)
				.setTitle(
						GlobalUtil.getResourcesID(res,
								"start_initset_selectrealtimemarket_title",
								"string"))
				.setItems(
						new CharSequence[] {
								mResources
										.getString(GlobalUtil
												.getResourcesID(
														res,
														"start_initset_selectrealtimemarket_item_notrealtimeaccount",
														"string")),
								mResources
										.getString(GlobalUtil
												.getResourcesID(
														res,
														"start_initset_selectrealtimemarket_item_realtimeaccount",
														"string")) },
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Item 0 marks delayed data: with usage 1 the index is 1, or 4
								// when market and trade logins are separate; with usage 0 it is 0.
								// Item 1 marks real-time: usage 1 gives index 2, and usage 0 gives
								// 0.
								switch (which) {
								case 0:
									isDelay = true;
									if (GlobalUtil.usage == 1) {
										serverindex = 1;
										if (GlobalUtil.marketortradelogin) {
											serverindex = 4;
										}
									} else {
										serverindex = 0;
									}
									break;
								case 1:
									isDelay = false;
									if (GlobalUtil.usage == 1) {
										serverindex = 2;
									} else {
										serverindex = 0;
									}
									break;
								}
								dialog.dismiss();
								showInitpushDialog();
							}
						}).setOnKeyListener(new DialogInterface.OnKeyListener() {
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							dialogCreate();
							return true;
						} else {
							return false;
						}
					}
				}).show();
	}

	public void showInitpushDialog() {
		new AlertDialog.Builder(StartActivity.this)
				.setTitle(GlobalUtil.getResourcesID(res,"start_initset_selectrealtimepush_title","string"))
				.setItems(new CharSequence[] {
							mResources.getString(GlobalUtil.getResourcesID(res,"start_initset_selectrealtimepush_item_start", "string")),
							mResources.getString(GlobalUtil.getResourcesID(res,"start_initset_selectrealtimepush_item_close","string")) },
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Item 0 turns push on (pushFlag 1), item 1 turns it off (0); the
								// value is saved to userinfo by initSuccess.
								switch (which) {
								case 0:
									GlobalUtil.pushFlag = 1;
									break;
								case 1:
									GlobalUtil.pushFlag = 0;
									break;
								}
								showInitSuccessDialog();
							}
						}).setOnKeyListener(new DialogInterface.OnKeyListener() {
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							dialogCreate();
							return true;
						} else {
							return false;
						}
					}
				}).show();
	}

	public void showInitSuccessDialog() {
		
		new AlertDialog.Builder(StartActivity.this)
				.setTitle(GlobalUtil.getResourcesID(res,"start_initset_selectsetsuccess_title", "string"))
				.setMessage(GlobalUtil.getResourcesID(res,"start_initset_selectsetsuccess_message", "string"))
				.setOnKeyListener(new DialogInterface.OnKeyListener() {
							public boolean onKey(DialogInterface dialog,
									int keyCode, KeyEvent event) {
								if (keyCode == KeyEvent.KEYCODE_BACK) {
									dialogCreate();
									return true;
								} else {
									return false;
								}
							}
						})
				.setPositiveButton(GlobalUtil.getResourcesID(res,"start_initset_selectsetsuccess_ok", "string"),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								initSuccess();
							}
						}).show();
	}

	/**
	 * Writes the initInfo row that makes later launches skip the wizard, then opens LoginActivity
	 * and finishes this activity.
	 */
	public void initSuccess() {
		String sql = "insert into initInfo(startcount,classname) values(1,'" + className + "');";
		provider.execSQL(sql);
		if (isinitset) {
			// servertype is 0 only for delayed data without separate logins. For example, isDelay
			// true with marketortradelogin false gives 0, and any case with marketortradelogin
			// true gives 1.
			int servertype = 1;
			if (isDelay) {
				servertype = 0;
			}
			if (GlobalUtil.marketortradelogin) {
				servertype = 1;
			}
			// Apart from the wizard's choices, the row gets the fixed values maxitems 30, interval
			// 30 and int1 0.
			sql = "insert into userinfo(servertype,serverindex,language,pushflag,usage,maxitems,interval,int1) values("
					+ servertype+","+serverindex+"," + GlobalUtil.language 
					+ "," + GlobalUtil.pushFlag
					+ "," + GlobalUtil.usage+ ",30,30,0);";
			provider.execSQL(sql);
		}
		Intent intent = new Intent();
		intent.setClass(StartActivity.this, LoginActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();

		textView.setText(GlobalUtil.getResourcesID(res,
				"progress_loaded", "string"));
		textView.setPadding(0, 0, 0, 30);
		progressBar.setVisibility(View.GONE);
	}

	/**
	 * 获取服务器地址
	 * 
	 * @param items
	 * @return
	 */
	public CharSequence[] getServerValues(CharSequence[] items) {
		CharSequence[] result = new CharSequence[items.length];
		int len = items.length;
		for (int i = 0; i < len; i++) {
			String val = String.valueOf(items[i]);
			result[i] = val.substring(val.lastIndexOf("|") + 1,val.length());
		}
		return result;
	}

	/**
	 * Sends a GET despite the name, with a 3 second read timeout, and decodes the body as UTF-8.
	 * Any failure is printed and null is returned. The stream and connection are closed in finally
	 * on both paths.
	 */
	public String sendURLPost(String baseUrl) {
		HttpURLConnection conn = null;
		InputStream inputStream = null;
		String content = null;
		String url_string = new StringBuffer().append(baseUrl).toString();
		try {
			URL url = new URL(url_string);
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setDoOutput(false);
			conn.setDoInput(true);
			conn.setReadTimeout(3000);// 设置超时间为3秒
			inputStream = conn.getInputStream();
			byte[] data = readInputStream(inputStream);
			content = new String(data, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		return content;
	}

	/**
	 * Fallback country check, started from the IP lookup thread on its own thread. It reads
	 * data.PkgData.country_id and sets ISSHOWOTHERMARKET to true for "CN" and to false otherwise.
	 * Any exception is printed and leaves the flag as it was.
	 */
	private void anonymousLogin() {
		new Thread() {

			@Override
			public void run() {
				try {
					String url = "http://data.example/jybapp/login/anonymous-login?session=&org=org_psl_mob&version=6.0&network=wifi&ver=3.1.1&lang=chs";
					String urlContent = sendURLPost(url);
					JSONObject jsonData = new JSONObject(urlContent).getJSONObject("data");
					if(jsonData != null) {
						JSONObject PkgData = jsonData.getJSONObject("PkgData");
						if(PkgData != null) {
							String countryid = PkgData.getString("country_id");
							if ("CN".equals(countryid)) {
								GlobalUtil.ISSHOWOTHERMARKET = true;
							} else {
								GlobalUtil.ISSHOWOTHERMARKET = false;
							}
						}
					} 
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	/**
	 * Reads in 1024-byte chunks until read returns -1 and returns all bytes read; the caller
	 * closes inputStream.
	 */
	public static byte[] readInputStream(InputStream inputStream)
			throws IOException {
		byte[] buffer = new byte[1024];
		int len = 0;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		while ((len = inputStream.read(buffer)) != -1) {
			bos.write(buffer, 0, len);
		}
		bos.close();
		return bos.toByteArray();
	}
}
