/*
 * Runs the trade login screen. At startup it creates the trade_userinfo table if needed and reads
 * the saved login id, password and server index from it, then builds the broker and server
 * spinners. Tapping OK starts a worker thread (run) that calls tradeDataService.login, and the
 * handler then reads the shared userInfo on the main thread to choose where to go next. A stock
 * code passed in the extras causes a stock search through dataService first, using the same
 * handler. RefreshServer downloads a new server list, rewrites trade_servers and rebuilds the
 * server spinner.
 */
package com.fennoto.cjs.trade;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.fennoto.cjs.trade.model.UserInfo;
import com.fennoto.cjs.trade.service.GlobalUtilTrade;
import com.fennoto.cjs.trade.service.TradeDataService;
import com.fennoto.common.common.component.ToolBar;
import com.fennoto.common.common.component.ToolBarMember;
import com.fennoto.common.common.util.NumberUtil;
import com.fennoto.common.common.util.StringUtil;
import com.fennoto.common.market.BaseActivity;
import com.fennoto.common.market.IconAdapter;
import com.fennoto.common.market.model.ServerInfo;
import com.fennoto.common.market.model.StockInfo;
import com.fennoto.common.market.service.DBProvider;
import com.fennoto.common.market.service.DataService;
import com.fennoto.common.market.service.GlobalUtil;
import com.fennoto.common.market.service.HttpConn;
import com.fennoto.pub.InitInfo;

import java.util.List;
import java.util.Map;

/**
 * run() is the login worker body; it is started from onClick and reports back through handler.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, Runnable {

	private EditText idEditText;
	private EditText pwdEditText;
	/**
	 * Pre-filled from the saved row, replaced by the trimmed field text on OK, and read by the
	 * worker thread in run().
	 */
	private String loginId;
	private String pwd;

	private TradeDataService tradeDataService;
	/**
	 * Written on the worker thread and read in handleMessage; null there leads to the new-server
	 * prompt rather than an error dialog.
	 */
	private UserInfo userInfo;

	private Spinner serverSpinner;
	private ArrayAdapter<ServerInfo> serverAdapter;
	/**
	 * Position in GlobalUtil.tradeServerList; it picks the TradeDataService instance and is saved
	 * by modUserInfo.
	 */
	private int serverIndex;

	private Spinner brokerSpinner;
	private IconAdapter brokerAdapter;
	/**
	 * Holds the broker currently shown, so the spinner's own first selection callback can be
	 * ignored.
	 */
	private int brokerIndex;
	private Resources res;

	private Handler handler;
	private ProgressDialog progressDialog;
	private DBProvider provider;
	/**
	 * nextActivity and code come from the launching extras in onResume; stockInfo becomes non-null
	 * once a stock search has been started.
	 */
	private Class nextActivity;
	private Bundle bundle;
	private String code;
	private StockInfo stockInfo;
	private DataService dataService;
	InitInfo initInfo;
	
	/**
	 * Parallel to the "names" array: one spinner position indexes both arrays.
	 */
	private CharSequence[] brokerKeys = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Must run before the views are filled: it creates provider, which initBrokerList and
		// initServerList use, and it sets loginId, pwd and serverIndex.
		this.initUserInfo();
		
		initInfo = new InitInfo();
		res = getResources();
		GlobalUtil.setLocale(res);
		setContentView(GlobalUtil.getResourcesID(res, "cjs_trade_login", "layout"));
		ToolBar topToolBar = (ToolBar) this
				.findViewById(GlobalUtil.getResourcesID(res, "topToolBar", "id"));
		topToolBar.setTitle(GlobalUtil.getResourcesID(res, "trade_login_label",
				"string"));
		topToolBar
				.setmOnTabClickListener(new ToolBarMember.OnTabClickListener() {

					@Override
					public void onTabClick(int stringResourceID) {
						if (stringResourceID == GlobalUtil.getResourcesID(res,
								"prev_back", "string")) {
							backToPrevActivity(false);
						}
					}
				});
		brokerSpinner = (Spinner) this.findViewById(GlobalUtil.getResourcesID(res, "brokerList", "id"));
		// The layout decides the mode: with a broker spinner, brokers and servers come from
		// initInfo; without one, the broker key is fixed to "CJS".
		if(brokerSpinner != null){
			GlobalUtil.currBrokerPrefix = "cjs_";
			initBrokerList(provider, res, this);
			initInfo.parserServerList(provider, res, this);
			initServerList();
		}else{
			GlobalUtil.currBrokerKey = "CJS";
			initServerList();
		}
		
		idEditText = (EditText) this.findViewById(GlobalUtil.getResourcesID(
				res, "LoginIdText", "id"));
		idEditText.setText(loginId);
		pwdEditText = (EditText) this.findViewById(GlobalUtil.getResourcesID(
				res, "LoginPwdText", "id"));
		pwdEditText.setText(pwd);
		this.findViewById(
				GlobalUtil.getResourcesID(res, "LoginOk", "id"))
				.setOnClickListener(this);
		this.findViewById(
				GlobalUtil.getResourcesID(res, "LoginCancel", "id"))
				.setOnClickListener(this);
		this.findViewById(GlobalUtil.getResourcesID(res, "RefreshServer", "id"))
				.setOnClickListener(this);

		// The static field is cleared right before each getInstance(serverIndex) call, here and in
		// the server spinner listener.
		TradeDataService.dataService = null;
		tradeDataService = TradeDataService.getInstance(serverIndex);
		dataService = DataService.getInstance(0);
	}

	@Override
	public void onResume() {
		// Read on every resume, so a new intent's target activity and stock code replace the old
		// ones.
		bundle = this.getIntent().getExtras();
		if (bundle != null){
			nextActivity = (Class) bundle.getSerializable("nextactivity");
			code = bundle.getString("code");
		}
		
		// Each return to the login screen resets the auto-connect flag and its failure counter.
		GlobalUtilTrade.tradeAutoConnectFlag = true;
		GlobalUtilTrade.autoConnectFaildTimes = 0;
		super.onResume();
		super.drawTradeTel(this);
	}
	
	@Override
	public void backToPrevActivity(boolean isFinishSelf){
		// Cancelling clears both fields before leaving; a call with isFinishSelf true keeps them.
		if (!isFinishSelf) {
			idEditText.setText("");
			pwdEditText.setText("");
		}
		super.backToPrevActivity(isFinishSelf);
	}
	
	/**
	 * Only the first row is ever read (limit 1). For example, a saved row with serverindex 2 makes
	 * the spinner open on the third server.
	 */
	private void initUserInfo(){
		provider = new DBProvider(this);
		String sql = 
			"create table if not exists trade_userinfo("
				+"uid integer primary key autoincrement,"
				+"userid varchar(30),"
				+"password varchar(30),"
				+"autologin integer,"
				+"serverindex integer,"
				+"language integer,"
				+"maxitems integer,"
				+"interval integer,"
				+"str1 varchar(30),"
				+"str2 varchar(30),"
				+"int1 integer,"
				+"int2 integer"
			+");";
			provider.execSQL(sql);
		
		
		Cursor c = provider.query("select userid,password,autologin,serverindex,language,maxitems,interval from trade_userinfo limit 1", null);
		if(c!=null && c.getCount()>0){
			c.moveToFirst();
			loginId = c.getString(0);
			pwd = c.getString(1);
			serverIndex = c.getInt(3);
			// These globals take the saved values only when a row exists; otherwise they keep
			// their current values.
			GlobalUtil.max_items = c.getInt(5);
			GlobalUtil.interval_time = c.getInt(6);
		}
		c.close();
	}

	private void initServerInfo(){
		ServerInfo info;
		GlobalUtil.tradeServerList.clear();
		String sql = 
			"create table if not exists trade_servers("
				+"sid integer primary key autoincrement,"
				+"serverkey varchar(15),"
				+"servername varchar(100),"
				+"serverip varchar(20),"
				+"serverport int" 
			+");";
			provider.execSQL(sql);
		
		Cursor c = provider.query("select sid,servername,serverip,serverport from trade_servers order by sid", null);
		int count;
		if(c!=null && c.getCount()>0){
			c.moveToFirst();
			count = c.getCount();
			for(int i=0; i<count; i++){
				info = new ServerInfo();
				info.serverName = c.getString(1);
				if(GlobalUtil.language == GlobalUtil.TRADITIONAL_CHINESE && i == 0){
					info.serverName = res.getString(GlobalUtil.getResourcesID(res, "server_name", "string"));
				}
				info.serverIp = c.getString(2);
				info.serverPort = c.getInt(3);
				GlobalUtil.tradeServerList.add(info);
				c.moveToNext();
			}
		}else{ 
			CharSequence[] tradeServerValues = res
					.getStringArray(GlobalUtil.getResourcesID(res, "trade_serverlist", "array"));
			GlobalUtil.tradeServerList.clear();
			String value;
			int idx0, idx1;
			// each entry is "ip|port|name"
			for (int i = 0; i < tradeServerValues.length; i++) {
				info = new ServerInfo();
				value = tradeServerValues[i].toString();
				idx0 = value.indexOf("|");
				info.serverIp = value.substring(0, idx0);
				idx0++;
				idx1 = value.indexOf("|", idx0);
				info.serverPort = NumberUtil.getInt(value.substring(idx0, idx1), 7709, 10);
				info.serverName = value.substring(idx1 + 1);
				GlobalUtil.tradeServerList.add(info);
			}
		}
		c.close();
	}
	
	private void initServerList() {
		// GlobalUtil.tradeServerList is read right after this call for the clamp and the adapter,
		// so it has to be filled first.
		initInfo.initServerInfo(provider, res);

		// Clamps a saved index to the last entry; for example, saved index 5 with three servers
		// becomes 2.
		serverIndex = serverIndex > GlobalUtil.tradeServerList.size() - 1 ? GlobalUtil.tradeServerList.size() - 1
				: serverIndex;
		serverSpinner = (Spinner) this.findViewById(GlobalUtil.getResourcesID(res, "ServerList", "id"));
		serverAdapter = new ArrayAdapter<ServerInfo>(this,
				android.R.layout.simple_spinner_item,
				GlobalUtil.tradeServerList);
		serverAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		serverSpinner.setAdapter(serverAdapter);
		serverSpinner.setSelection(serverIndex, true);
		serverSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView av, View v, int position,
					long id) {
				// Picking a server replaces tradeDataService, so the next login goes to that
				// server.
				serverIndex = position;
				TradeDataService.dataService = null;
				tradeDataService = TradeDataService.getInstance(serverIndex);
			}

			@Override
			public void onNothingSelected(AdapterView av) {
			}
		});
		serverSpinner.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		serverSpinner
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
					}
				});
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Keeps a single saved row: the update has no where clause, and the insert runs only when the
	 * table is empty.
	 */
	private void modUserInfo() {
		Cursor c = provider.query(
				"select userid,password,autologin from trade_userinfo limit 1",
				null);
		if (c != null && c.getCount() > 0) {
			// The password column is written as an empty string, so only the login id and server
			// index are kept.
			provider.execSQL("update trade_userinfo set userid=?,password='"+""+"',serverindex=?",
					new Object[] { loginId, serverIndex });
		} else {
			// A new row gets autologin 0, the current language, maxitems 30 and interval 3.
			provider.execSQL("insert into trade_userinfo(userid,password,autologin,serverindex,language,maxitems,interval) "
							+ "values(?, '" + "" + "',0,?,"
							+ GlobalUtil.language + ",30,3);",
					new Object[] { loginId, serverIndex });
		}
		c.close();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == GlobalUtil.getResourcesID(res, "LoginOk", "id")) {
			// getCurrentFocus() can return null, which would throw here; the empty catch lets
			// login go on with the keyboard still open.
			try {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			} catch (Exception e) {

			}
			
			loginId = idEditText.getText().toString().trim();
			pwd = pwdEditText.getText().toString().trim();
			// Both fields must be non-empty after trimming, otherwise a centred toast is shown and
			// no thread starts.
			if (!"".equals(loginId) && !"".equals(pwd)) {
				progressDialog = new ProgressDialog(this);
				progressDialog.setMessage(res.getString(GlobalUtil.getResourcesID(res, "progress_msg", "string")));
				progressDialog.setIndeterminate(true);
				progressDialog.setMax(100);
				progressDialog.incrementProgressBy(30);
				progressDialog.incrementSecondaryProgressBy(70);
				// Not cancelable, but the key listener below still dismisses it on Back; the login
				// thread keeps running.
				progressDialog.setCancelable(false);
				progressDialog.show();
				WindowManager.LayoutParams lp = progressDialog.getWindow().getAttributes();
				// A near-zero dim amount with FLAG_DIM_BEHIND keeps the screen behind the dialog
				// almost undimmed.
				lp.dimAmount = 0.001f;
				progressDialog.getWindow().setAttributes(lp);
				progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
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

				// Created on the main thread, so handleMessage runs there even though run() sends
				// from the worker thread.
				handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						if (userInfo != null) {
							// "0" and "1" count as success: "0" leads to PassActivity and "1" to
							// loginAlertDialog; any other result shows ErrDialog.
							if ("0".equals(userInfo.result)
									|| "1".equals(userInfo.result)) {
								GlobalUtil.marketServerType = 1;
								// With tradePwdType 1 the entered password is kept in a global;
								// otherwise the global is cleared.
								if (GlobalUtilTrade.tradePwdType == 1) {
									GlobalUtilTrade.tradePwd = pwd;
								}else{
									GlobalUtilTrade.tradePwd = null;
								}
								// Navigation happens when no stock code was requested or when a
								// stock search has already been started.
								if(code == null || "".equals(code) || stockInfo != null){
									if("0".equals(userInfo.result)){
										List<Map<Class<?extends Activity>, Bundle>> activityStackList = LoginActivity.getActivityStackList();
										// Drops the newest entry of the activity stack list, this
										// screen, before moving on; loginAlertDialog and
										// jumpToActivity do the same.
										activityStackList.remove(activityStackList.size() - 1);
										modUserInfo();
										Intent intent = new Intent();
										intent.setClass(LoginActivity.this, PassActivity.class);
										Bundle bundle = new Bundle();
										bundle.putInt("type", 0);
										bundle.putBoolean("forceToQuit", true);
										intent.putExtras(bundle);
										intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
										startActivity(intent);
										finish();
									}else{
										loginAlertDialog();
									}
									
									progressDialog.dismiss();
								}else{
									// look up the requested stock before leaving the login screen
									stockInfo = new StockInfo();
									// The same handler is given to dataService; when handleMessage
									// runs again, stockInfo is no longer null and the first branch
									// navigates.
									stockInfo.reqCode = code;
									stockInfo.reqType = 0;
									stockInfo.state = 0;
									dataService.setHandler(handler);
									dataService.searchStockInfo(stockInfo);
									new Thread(dataService).start();
								}
							} else {
								progressDialog.dismiss();
								ErrDialog.errAlert(LoginActivity.this, userInfo);
							}
						} else {
							// A null userInfo means login returned nothing, so the user is offered
							// the server-list refresh.
							confirmDialog(GlobalUtil.getResourcesID(res,
									"net_disconnect_new_server", "string"));
							progressDialog.dismiss();
						}
					}
				};
				// Runs run() on a new thread and leaves the main thread free for the dialog.
				new Thread(this).start();
			} else {
				Toast toast = Toast.makeText(this, GlobalUtil.getResourcesID(
						res, "login_warning", "string"), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		} else if (v.getId() == GlobalUtil.getResourcesID(res, "RefreshServer",
				"id")) {
			confirmDialog(GlobalUtil.getResourcesID(res, "refresh_new_server",
					"string"));
		} else if (v.getId() == GlobalUtil.getResourcesID(res, "LoginCancel",
				"id")) {
			backToPrevActivity(false);
		}
	}

	/**
	 * OK downloads and parses the server list, replaces the trade_servers rows, then rebuilds the
	 * spinner on the UI thread; the neutral button does nothing.
	 */
	private void confirmDialog(int infoId) {

		new AlertDialog.Builder(this)
				.setTitle(
						GlobalUtil.getResourcesID(res, "alert_info", "string"))
				.setMessage(infoId)
				.setPositiveButton(
						GlobalUtil.getResourcesID(res, "dialog_ok", "string"),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// The download runs off the main thread; the spinner is rebuilt on it.
								new Thread() {
									public void run() {
								String tradeServerUpdateURL = res.getString(GlobalUtil.getResourcesID(res, "trade_server_update_url", "string"));
								// The trailing CRLF ends the last line, which getProperty only
								// examines if it is terminated.
								String content = new HttpConn()
										.getInput(tradeServerUpdateURL) + "\r\n";
								try {
									// Reinterprets the text's bytes as GBK; if that fails, content
									// stays as it was.
									content = new String(content
											.getBytes("ISO-8859-1"), "GBK");
								} catch (Exception e) {
								}
								// Lowercasing makes the "cms_server_" and property-name matches
								// case-insensitive.
								content = content.toLowerCase();
								String serverKey, serverName, serverIp, serverPort, str;
								// the server list is made of blocks, each starting with "cms_server_"
								int keyIndex = content.indexOf("cms_server_");
								int count = 0;
								while (keyIndex > -1) {
									// Example: markers at 0 and 50 give temp 11 and a block of
									// substring(11, 50); the last block runs to the end of the
									// text and sets keyIndex to -1 to stop the loop.
									keyIndex += "cms_server_".length();

									final int temp = keyIndex;
									keyIndex = content.indexOf("cms_server_",
											keyIndex);
									if (keyIndex > temp) {
										str = StringUtil.delBlank(content
												.substring(temp, keyIndex));
									} else {
										str = StringUtil.delBlank(content
												.substring(temp));
										keyIndex = -1;
									}

									serverKey = getProperty(str, "Key");
									serverName = getProperty(str, "servername");
									serverIp = getProperty(str, "serverip");
									serverPort = getProperty(str, "serverport");
									// Old rows are deleted only when the first block is found, so
									// a download with no marker leaves the table as it was.
									if(count == 0){
										provider.execSQL("delete from trade_servers");
										count++;
									}
									// A missing or blank port becomes "80".
									if (serverPort == null
											|| "".equals(serverPort.trim())) {
										serverPort = "80";
									}
									// An entry is inserted only if no row has the same ip and
									// port, so repeated blocks are stored once.
									Cursor c = provider
											.query("select servername,serverip,serverport from trade_servers where "
													+ "serverip=? and serverport=?",
													new String[] { serverIp, serverPort });
									if (c == null || c.getCount() == 0) {
										provider
												.execSQL("insert into trade_servers(serverkey,servername,serverip,serverport) values(?, ?, ?, ?);",
														new Object[] { serverKey, serverName, serverIp, serverPort });
									}
									c.close();
								}
								runOnUiThread(new Runnable() {
									public void run() {
								// Resets the selection to the first server and rebuilds the
								// spinner from the new table on the UI thread.
								serverIndex = 0;
								initServerList();
									}
								});
									}
								}.start();
							}
						})
				.setNeutralButton(
						GlobalUtil
								.getResourcesID(res, "dialog_cancel", "string"),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).create().show();
	}

	/**
	 * Returns the text after "name=" on the first CRLF-terminated line that contains it, with
	 * enclosing quotes stripped, or "" when none does. Example: "a=1\r\nserverport=\"7709\"\r\n"
	 * with name serverport drops the first line and returns 7709.
	 */
	private String getProperty(String content, String name) {
		String value = "";
		name += "=";
		String head;
		int index = content.indexOf("\r\n");
		int index2;
		while (index > -1) {
			head = content.substring(0, index);
			index2 = head.indexOf(name);
			if (index2 > -1) {
				value = head.substring(index2 + name.length());
				if (value.startsWith("\"") && value.endsWith("\"")
						&& value.length() > 1) {
					value = value.substring(1, value.length() - 1);
				}
				break;
			} else {
				content = content.substring(index + 2);
				index = content.indexOf("\r\n");
			}
		}
		return value;
	}

	/**
	 * Saves the user row and opens nextActivity (FundsActivity when none was given), reusing the
	 * launching intent and its extras.
	 */
	private void loginAlertDialog() {
		List<Map<Class<?extends Activity>, Bundle>> activityStackList = LoginActivity.getActivityStackList();
		activityStackList.remove(activityStackList.size() - 1);
		modUserInfo();
		if(nextActivity == null){
			nextActivity = FundsActivity.class;
		}
		Bundle localBundle;
		if(bundle != null){
			localBundle = bundle;
		}else{
			localBundle = new Bundle();
		}
		Intent intent = getIntent();
		intent.setClass(this, nextActivity);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		// Adds the looked-up stock only when the model is a StockInfo with state 1; modelLock is
		// set around the read.
		if(dataService!=null && dataService.model!=null && dataService.model.state==1 && (dataService.model instanceof StockInfo)){
			GlobalUtil.modelLock = true;
			stockInfo = (StockInfo)dataService.model;
			GlobalUtil.modelLock = false;
			localBundle.putSerializable("stockinfo", stockInfo);
		}
		intent.putExtras(localBundle);
		startActivity(intent);
		finish();
	}

	/**
	 * Fills the broker spinner from the "brokers" and "names" arrays and selects the broker index
	 * that initInfo derives from provider.
	 */
	public void initBrokerList(DBProvider provider, Resources res, Context context){
		brokerKeys = res.getTextArray(GlobalUtil.getResourcesID(res, "brokers", "array"));
		CharSequence[] names = res.getTextArray(GlobalUtil.getResourcesID(res, "names", "array"));
		
		brokerAdapter = new IconAdapter(context, IconAdapter.getIconList(names, initInfo.getSpinnerIcon(names.length, brokerKeys, res)));
		brokerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		brokerIndex = initInfo.getBrokerIndex(brokerKeys, provider);
		brokerAdapter.setSelectedIndex(this.brokerIndex);
		brokerSpinner.setVisibility(View.VISIBLE);
		brokerSpinner.setAdapter(brokerAdapter);
		brokerSpinner.setSelection(this.brokerIndex, true);
		brokerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView av, View v,
					int position, long id) {
				// The first report is the current broker, set above; only another choice switches.
				if (position == brokerIndex) {
					return;
				}
				// Saves the choice: the update sets only brokercode, while the first insert also
				// stores the position.
				brokerIndex = position;
				brokerAdapter.setSelectedIndex(brokerIndex);
				Cursor c = provider
						.query(
								"select brokercode from trade_brokers_selection limit 1",
								null);
				if (c != null && c.getCount() > 0) {
					String sql = "update trade_brokers_selection set brokercode=?";
					Object[] bindArgs = { "" + brokerKeys[position]};
					provider.execSQL(sql, bindArgs);
				} else {
					String sql = "insert into trade_brokers_selection(brokercode, borkerindex) values(?, ?)";
					Object[] bindArgs = { "" + brokerKeys[position], position };
					provider.execSQL(sql, bindArgs);
				}
				c.close();
				// Switching to another broker leaves this screen for that broker's own activity.
				jumpToActivity(brokerKeys[position].toString(), context, res);
			}

			@Override
			public void onNothingSelected(AdapterView av) {
			}
		});
	}
	
	/**
	 * The target class is resolved by name from initInfo; any failure is printed and this screen
	 * stays open.
	 */
	private void jumpToActivity(String brokerKey, Context context, Resources res){
		try {
			Intent intent = new Intent();
			intent.setClass(context, Class.forName(initInfo.getClassName(brokerKey, res)));
			startActivity(intent);
			finish();
			List<Map<Class<?extends Activity>, Bundle>> activityStackList = LoginActivity.getActivityStackList();
			activityStackList.remove(activityStackList.size() - 1);
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	@Override
	public void run() {
		// Runs on the worker thread; the empty message then hands control to handleMessage on the
		// main thread.
		userInfo = tradeDataService.login(loginId, pwd, "");
		// Publishes the raw result string, or null when login returned nothing.
		GlobalUtilTrade.tradeLoginResult = userInfo != null ? userInfo.result : null;
		handler.sendEmptyMessage(0);
	}

}
