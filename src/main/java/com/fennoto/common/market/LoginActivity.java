/*
 * Runs the login screen for the market-data service and, when GlobalUtil.marketortradelogin is
 * set, for a combined market-and-trade login. onCreate loads saved choices from the single
 * userinfo row and from shared preferences, then builds the market and trade server lists into the
 * shared GlobalUtil.serverList and GlobalUtil.tradeServerList, taking them from local tables or
 * from resource arrays. Pressing the login button builds a full user id and starts run() on a
 * worker thread. The result comes back through marketHandler on the main thread, which saves the
 * settings with modUserInfo and opens MainActivity, or shows an error. Much state is shared
 * through GlobalUtil statics, so initMarketServerInfo must fill serverList before run(),
 * modUserInfo or marketHandler index it with marketServerIndex.
 */
package com.fennoto.common.market;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Xml;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.fennoto.common.common.component.ClickControlledSpinner;
import com.fennoto.common.common.component.ProgressDynDialog;
import com.fennoto.common.common.component.ToolBar;
import com.fennoto.common.common.util.NumberUtil;
import com.fennoto.common.common.util.StringUtil;
import com.fennoto.common.common.util.Tools;
import com.fennoto.common.market.model.ServerInfo;
import com.fennoto.common.market.service.DBProvider;
import com.fennoto.common.market.service.DataService;
import com.fennoto.common.market.service.GlobalUtil;
import com.fennoto.common.market.service.HttpConn;
import com.fennoto.common.market.service.MarketTradeLogin;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.xmlpull.v1.XmlPullParser;

/**
 * The activity is the click listener for the radios and buttons and is also the Runnable that the
 * login thread runs; the field what tells run() whether this is the first attempt or the retry on
 * a delayed server.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener,
		Runnable {

	/**
	 * Static, so it is shared by all instances: the first Back press sets it and a timer clears it
	 * two seconds later, and a second press inside that window exits.
	 */
	private static Boolean isExit = false;

	private static final String ALLCODE = "services";
	/**
	 * Message codes for brokerSpinnerHandler: show the loading dialog; rebuild the broker list
	 * from saved data and open it; or just open the list as it is.
	 */
	private static final int UPDATE_BROKERS_SHOW_PROGRESS = 0;
	private static final int UPDATE_BROKERS_SUCCESS_AND_SHOW_LIST = 1;
	private static final int UPDATE_BROKERS_FAILED_AND_SHOW_LIST = 2;

	/**
	 * 0 selects delayed servers and 1 instant ones; each change is copied into
	 * GlobalUtil.marketServerType, and modUserInfo stores it in userinfo.servertype.
	 */
	private int serverType = 0;

	private Spinner serverSpinner;
	private ClickControlledSpinner brokerSpinner;
	private TableRow tradeServerTableRow;
	/**
	 * Broker codes that line up with the broker spinner entries and are indexed by brokerIndex;
	 * only initBrokerList fills it, and onCreate calls that only when the broker key is empty or
	 * TSCI.
	 */
	private CharSequence[] brokerKeys = null;

	private Resources res;
	private DataService dataService;
	/**
	 * Result code of the last DataService login; the login thread writes it and marketHandler
	 * reads it, where 0 means success and other values pick an error text.
	 */
	private int state = -1;
	public String pwd;
	public String fullId;
	public String md5Pwd;
	/**
	 * 0 for a login from the button and 1 for the retry on a random delayed server started from
	 * the error dialog; run() branches on it.
	 */
	public int what;
	public int mdf_type;
	public int step;
	public ProgressDialog progressDialog;
	private AlertDialog loginAlertDialog;
	private AlertDialog confirmDialog;

	private IconAdapter brokerAdapter;
	private LinearLayout brokerListLayout;
	private ProgressDynDialog dialog;
	private RadioButton instantRadio;
	private RadioButton delayRadio;
	private String loginId;
	private CharSequence[] serverValues = null;
	private CheckBox pwdCheckBox;
	private SharedPreferences pref;
	private EditText idEditText;
	public EditText pwdEditText;
	private TextView LoginIdTextView;
	private TextView LoginPwdTextView;
	private String trade_loginName = null;
	private String loginName = null;
	private String loginPwd = null;

	/**
	 * Position of the chosen broker in brokerKeys; it is read from userinfo.int1, reset by
	 * initBrokerList to 0 or to the last saved selection, and written back by modUserInfo.
	 */
	private int brokerIndex;

	/**
	 * Position in GlobalUtil.serverList; initMarketServerInfo sets it to 0 when it is past the end
	 * of the rebuilt list, which keeps the later get calls in run(), modUserInfo and marketHandler
	 * in range.
	 */
	public int marketServerIndex;
	public DBProvider provider;
	/**
	 * Position in GlobalUtil.tradeServerList; it is restored from the preference key Index and
	 * saved there again on every spinner selection.
	 */
	private int tradeServerIndex;
	private String brokersJsonStr;
	private MarketTradeLogin marketTradeLogin;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// A window feature must be requested before setContentView, so this call has to stay ahead
		// of the layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		res = getResources();

		// The market and trade server lists and the US time are refreshed through GlobalUtil
		// before any view is built.
		GlobalUtil.updateMarketServer(this);
		GlobalUtil.updateTradeServer(this, GlobalUtil.currBrokerPrefix);
		GlobalUtil.updateUSTime(this, GlobalUtil.ServerAddress
				+ "WebAPI/Api_est_time.aspx?");

		// In combined mode the screen starts on instant servers, but initUserInfo may overwrite
		// serverType from the saved row a few lines below.
		if (GlobalUtil.marketortradelogin) {
			serverType = 1;
			GlobalUtil.marketServerType = serverType;
		}

		provider = new DBProvider(this);
		pref = PreferenceManager.getDefaultSharedPreferences(this);

		// Runs before the layout so that serverType, the saved indexes and the language are known
		// when the radios and spinners are set up.
		initUserInfo();

		// Every layout, view, string and drawable here is looked up by name through
		// GlobalUtil.getResourcesID with a resource type.
		setContentView(GlobalUtil.getResourcesID(res, "market_login", "layout"));
		brokerListLayout = (LinearLayout) this
				.findViewById(GlobalUtil.getResourcesID(res,
						"BrokerListLayout", "id"));
		brokerListLayout.setVisibility(View.GONE);
		// The broker picker is created in code and stays hidden until initBrokerList makes it and
		// its layout visible.
		brokerSpinner = new ClickControlledSpinner(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
		brokerSpinner.setLayoutParams(lp);
		brokerSpinner.setVisibility(View.GONE);
		brokerListLayout.addView(brokerSpinner);

		tradeServerTableRow = (TableRow) this.findViewById(GlobalUtil
				.getResourcesID(res, "tradeServerTableRow", "id"));
		LoginIdTextView = (TextView) this.findViewById(GlobalUtil
				.getResourcesID(res, "LoginIdView", "id"));
		LoginPwdTextView = (TextView) this.findViewById(GlobalUtil
				.getResourcesID(res, "LoginPwdView", "id"));

		String title = String
				.format(res
						.getString(GlobalUtil
								.getResourcesID(res, "login_label", "string")), res
						.getString(GlobalUtil.getResourcesID(res, "app_name",
								"string")));
		this.setTitle(title);

		LinearLayout topLinearLayout = (LinearLayout) this
				.findViewById(GlobalUtil.getResourcesID(res, "topLinearLayout",
						"id"));

		ToolBar topToolBar = new ToolBar(this, 0, null);

		topToolBar.setTitle(GlobalUtil.getResourcesID(res,
				"login_market_system", "string"));
		topLinearLayout.addView(topToolBar);

		instantRadio = (RadioButton) this.findViewById(GlobalUtil
				.getResourcesID(res, "InstantRadio", "id"));
		delayRadio = (RadioButton) this.findViewById(GlobalUtil
				.getResourcesID(res, "DelayRadio", "id"));
		instantRadio.setOnClickListener(this);
		delayRadio.setOnClickListener(this);
		pwdCheckBox = (CheckBox) this.findViewById(GlobalUtil.getResourcesID(
				res, "KeepPwd", "id"));
		idEditText = (EditText) this.findViewById(GlobalUtil.getResourcesID(
				res, "LoginIdText", "id"));
		pwdEditText = (EditText) this.findViewById(GlobalUtil.getResourcesID(
				res, "LoginPwdText", "id"));

		// userName and password hold a kept market login, and tradeusername holds only a trade id;
		// no trade password is kept.
		loginName = pref.getString("userName", null);
		loginPwd = pref.getString("password", null);
		trade_loginName = pref.getString("tradeusername", null);

		// In combined mode only the id is prefilled, and only for brokers listed by isYTHtype; in
		// market-only mode the id and password are prefilled when both are saved.
		if (GlobalUtil.marketortradelogin) {
			if (trade_loginName != null && isYTHtype()) {
				idEditText.setText(trade_loginName);
				pwdCheckBox.setChecked(true);
			}
		} else {
			if (loginName != null && loginPwd != null) {
				pwdCheckBox.setChecked(true);
				idEditText.setText(loginName);
				pwdEditText.setText(loginPwd);
			}
		}

		// onResume has not run yet, so this check sees whatever broker key GlobalUtil already
		// holds. The broker picker is used only for an empty or TSCI key; any other key shows the
		// fixed broker label instead.
		if (GlobalUtil.currBrokerKey.trim().equals("")
				|| GlobalUtil.currBrokerKey.toUpperCase().trim()
						.equals("TSCI")) {
			// Each tap sends SHOW_PROGRESS, downloads and parses the broker list with
			// loadBrokersInfoFromWeb, and on a non-empty result saves it before the handler
			// rebuilds and opens the spinner. On a null or empty result the spinner opens with its
			// current entries.
			brokerSpinner
					.setOnClickMyListener(new ClickControlledSpinner.OnClickMyListener() {

						@Override
						public void onClick() {
							brokerSpinnerHandler
									.sendEmptyMessage(UPDATE_BROKERS_SHOW_PROGRESS);
							BrokersInfoMap brokersInfoMap = loadBrokersInfoFromWeb();
							if (brokersInfoMap == null
									|| brokersInfoMap.getBrokersCodeList()
											.size() < 1) {

								brokerSpinnerHandler
										.sendEmptyMessage(UPDATE_BROKERS_FAILED_AND_SHOW_LIST);

							} else {

								saveBrokersInfo(brokersInfoMap);
								brokerSpinnerHandler
										.sendEmptyMessage(UPDATE_BROKERS_SUCCESS_AND_SHOW_LIST);
							}

						}
					});

			initBrokerList();
		} else {
			this.findViewById(
					GlobalUtil.getResourcesID(res, "quanshangTextView", "id"))
					.setVisibility(View.VISIBLE);

		}

		Button button = (Button) this.findViewById(GlobalUtil.getResourcesID(
				res, "LoginOk", "id"));
		button.setOnClickListener(this);

		Button button1 = (Button) this.findViewById(GlobalUtil
				.getResourcesID(res, "LoginCancel", "id"));
		button1.setOnClickListener(this);

		this.findViewById(GlobalUtil
				.getResourcesID(res, "RefreshServer", "id")).setOnClickListener(this);

		// Delayed mode takes focus off the id field and disables the broker picker, while instant
		// mode enables it; in both cases initMarketServerInfo rebuilds the market server spinner
		// for that type.
		if (serverType == 0) {
			delayRadio.setChecked(true);
			idEditText.setSelected(false);
			idEditText.clearFocus();
			findViewById(
					GlobalUtil.getResourcesID(res, "Login_LinearLayout", "id"))
					.requestFocus();

			brokerSpinner.setEnabled(false);
			initMarketServerInfo(serverType);
		} else {
			instantRadio.setChecked(true);
			initMarketServerInfo(serverType);

			brokerSpinner.setEnabled(true);
		}

		if (GlobalUtil.marketortradelogin) {
			instantRadio.setText(res.getString(GlobalUtil.getResourcesID(res,
					"marketortrade_select", "string")));
			delayRadio.setText(res.getString(GlobalUtil.getResourcesID(res,
					"market_select", "string")));
		}

		// The trade server list is built only in combined mode; onClick rebuilds it again whenever
		// the instant radio is chosen.
		if (GlobalUtil.marketortradelogin) {
			initTradeServerInfo();
		}

		// For the ECG key the broker label gets a drawable on its left side; the text for the
		// label is set just below.
		if ("ECG".equalsIgnoreCase(GlobalUtil.currBrokerKey)) {
			TextView quanshangTextView = (TextView) this
					.findViewById(GlobalUtil.getResourcesID(res,
							"quanshangTextView", "id"));
			Drawable drawableLeft = res.getDrawable(GlobalUtil.getResourcesID(
					res, "yinghuang", "drawable"));
			quanshangTextView.setCompoundDrawablesWithIntrinsicBounds(
					drawableLeft, null, null, null);
		}

		TextView quanShangTitleTextView = (TextView) this
				.findViewById(GlobalUtil.getResourcesID(res, "quanShangTitle",
						"id"));
		quanShangTitleTextView.setVisibility(View.VISIBLE);
		quanShangTitleTextView.setText(GlobalUtil.getResourcesID(res,
				"quanshang_title", "string"));
		TextView quanshangTextView = (TextView) this.findViewById(GlobalUtil
				.getResourcesID(res, "quanshangTextView", "id"));
		quanshangTextView.setText(GlobalUtil.getResourcesID(res,
				"quanshang_label", "string"));

		if ("GTJ".equalsIgnoreCase(GlobalUtil.currBrokerKey)) {
			this.findViewById(GlobalUtil.getResourcesID(res, "LoginIdViewTip",
					"id")).setVisibility(View.VISIBLE);
		}

		if ("GDS".equalsIgnoreCase(GlobalUtil.currBrokerKey)) {
			TextView loginTipTextView = (TextView) this.findViewById(GlobalUtil
					.getResourcesID(res, "login_tip", "id"));
			loginTipTextView.setText(GlobalUtil.getResourcesID(res,
					"gds_login_tips", "string"));
		}

		// For the GSL and CSC keys a fixed notice is shown on every create; the CSC notice also
		// opens a browser on the page from its confirm button.
		if ("GSL".equalsIgnoreCase(GlobalUtil.currBrokerKey)) {
			Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示信息")
					.setMessage("客户您好，\n该产品将于2017年8月31日暂停使用，请在应用市场搜索并下载最新版：示例甲证券移动版，也可扫描示例甲证券官网二维码进行下载，如有疑问请咨询852-00000000")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).create().show();
		}

		if ("CSC".equalsIgnoreCase(GlobalUtil.currBrokerKey)) {
			Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示信息")
					.setMessage("示例乙证券已经发布了新版交易软件，带来更多新功能，您正在使用的版本将于不久后停止使用，请立即下载最新版：示例乙证券移动版，地址为http://mobile.baidu.com/item?docid=10127867&source=s1001")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									// 开启浏览器
									Uri uri = Uri
											.parse("http://mobile.baidu.com/item?docid=10127867&source=s1001");
									Intent intent = new Intent(
											Intent.ACTION_VIEW, uri);
									startActivity(intent);
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).create().show();
		}

		// Two forms of the same notice. While compareTimeForTFS is true there is a neutral store
		// button and a cancel button that lets the dialog close. After the cutoff both buttons
		// open a store page and keep the dialog up, so with cancelling turned off it cannot be
		// closed.
		if ("TFS".equalsIgnoreCase(GlobalUtil.currBrokerKey)) {
			if (compareTimeForTFS()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("提示信息")
						.setMessage(
								GlobalUtil.getResourcesID(res, "tfs_remind",
										"string"))
						.setPositiveButton("Google Play",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										try {
											// Setting the private mShowing field of the Dialog
											// superclass to false makes the automatic dismiss
											// after a button click do nothing, so the dialog stays
											// on screen while the store page opens; a failed
											// reflection only prints the exception.
											Field field = dialog.getClass()
													.getSuperclass()
													.getDeclaredField("mShowing");
											field.setAccessible(true);

											field.set(dialog, false);
										} catch (Exception e) {
											e.printStackTrace();
										}
										Uri uri = Uri
												.parse("https://play.google.com/store/apps/details?id=com.fennoto.tfs");
										Intent intent = new Intent(
												Intent.ACTION_VIEW, uri);
										startActivity(intent);
									}
								})
						.setNeutralButton(
								GlobalUtil.getResourcesID(res, "baidu_market",
										"string"),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										try {
											Field field = dialog.getClass()
													.getSuperclass()
													.getDeclaredField("mShowing");
											field.setAccessible(true);

											field.set(dialog, false);
										} catch (Exception e) {
											e.printStackTrace();
										}
										Uri uri = Uri
												.parse("http://mobile.baidu.com/item?docid=10467662&source=s1001");
										Intent intent = new Intent(
												Intent.ACTION_VIEW, uri);
										startActivity(intent);
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										try {
											Field field = dialog.getClass()
													.getSuperclass()
													.getDeclaredField("mShowing");
											field.setAccessible(true);

											// Setting mShowing back to true lets the automatic
											// dismiss after this click close the dialog, even
											// after a store button had set it to false.
											field.set(dialog, true);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});
				AlertDialog dialog = builder.create();
				dialog.setCanceledOnTouchOutside(false);
				dialog.setCancelable(false);
				dialog.show();
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("提示信息")
						.setMessage(
								GlobalUtil.getResourcesID(res, "tfs_remind",
										"string"))
						.setPositiveButton("Google Play",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										try {
											Field field = dialog.getClass()
													.getSuperclass()
													.getDeclaredField("mShowing");
											field.setAccessible(true);

											field.set(dialog, false);
										} catch (Exception e) {
											e.printStackTrace();
										}
										Uri uri = Uri
												.parse("https://play.google.com/store/apps/details?id=com.fennoto.tfs");
										Intent intent = new Intent(
												Intent.ACTION_VIEW, uri);
										startActivity(intent);
									}
								})
						.setNegativeButton(
								GlobalUtil.getResourcesID(res, "baidu_market",
										"string"),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										try {
											Field field = dialog.getClass()
													.getSuperclass()
													.getDeclaredField("mShowing");
											field.setAccessible(true);

											field.set(dialog, false);
										} catch (Exception e) {
											e.printStackTrace();
										}
										Uri uri = Uri
												.parse("http://mobile.baidu.com/item?docid=10467662&source=s1001");
										Intent intent = new Intent(
												Intent.ACTION_VIEW, uri);
										startActivity(intent);
									}
								});
				AlertDialog dialog = builder.create();
				dialog.setCanceledOnTouchOutside(false);
				dialog.setCancelable(false);
				dialog.show();
			}

		}

		// The progress dialog must exist before any login click, because onClick shows it and
		// marketHandler dismisses it.
		initProgressDialog();
		super.drawTradeTel(this);
	}

	// 比较时间
	private boolean compareTimeForTFS() {
		// Formats the current time with the same pattern and parses it back, so both values are
		// compared at whole-second precision. It returns true while the current time is still
		// before the fixed cutoff string.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String str = formatter.format(curDate);
		String date = "2016-12-31 00:00:00";
		Date beginTime = null;
		Date endTime = null;
		try {
			beginTime = formatter.parse(str);
			endTime = formatter.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		long between = endTime.getTime() - beginTime.getTime();// 得到两者的毫秒数

		return between > 0;
	}

	@Override
	protected void onResume() {
		// Each time the screen returns, the broker key is reset from the broker_key resource,
		// which undoes the change marketHandler makes after a multi-broker login. The
		// guest-shutdown flag, the network-error flag and the reconnect counter are cleared too.
		GlobalUtil.currBrokerKey = res.getString(GlobalUtil.getResourcesID(res,
				"broker_key", "string"));
		GlobalUtil.isShutdownGuestDialogShow = false;
		GlobalUtil.autoConnectFaildTimes = 0;
		GlobalUtil.isNetErrDialogShow = false;

		super.onResume();
	}

	private void initUserInfo() {

		// Only the first row is read, and columns are taken by position in this select list: 3 is
		// servertype, 4 serverindex, 6 language, 7 usage, 8 maxitems, 9 interval, 11 pushflag and
		// 12 int1, which is the broker index. Reordering the select shifts all of these.
		Cursor c = provider
				.query("select userid,password,autologin,servertype,serverindex,server2index,language,usage,maxitems,interval,sizeindex,pushflag,int1 from userinfo limit 1",
						null);
		if (c != null && c.getCount() > 0) {
			c.moveToFirst();
			loginId = c.getString(0);
			pwd = c.getString(1);
			serverType = c.getInt(3);
			GlobalUtil.marketServerType = serverType;
			marketServerIndex = c.getInt(4);
			// A stored Index of 0 leaves tradeServerIndex unchanged, and its default is also 0.
			int Index = pref.getInt("Index", 0);
			if (Index != 0) {
				tradeServerIndex = Index;
			}
			GlobalUtil.language = c.getInt(6);
			GlobalUtil.usage = c.getInt(7);
			GlobalUtil.max_items = c.getInt(8);
			GlobalUtil.interval_time = c.getInt(9);
			GlobalUtil.pushFlag = c.getInt(11);
			brokerIndex = c.getInt(12);

			// The locale is applied only after GlobalUtil.language has been loaded from the row.
			GlobalUtil.setLocale(res);

			GlobalUtil.initStockMap();
		}
		c.close();
	}

	/**
	 * Called from marketHandler after a successful login. It first decides from the chosen server
	 * whether the service is delayed, then writes the user's choices into the single userinfo row,
	 * updating it when it exists and inserting it with a default language when it does not.
	 */
	private void modUserInfo() {
		ServerInfo serverInfo = GlobalUtil.serverList.get(marketServerIndex);
		if (serverInfo.realTime == 0) {
			GlobalUtil.isDelayedService = true;
		} else {
			GlobalUtil.isDelayedService = false;
		}

		// For GLD, a delayed login turns off the US stock market display; an instant login leaves
		// the flag as it was.
		if ("GLD".equalsIgnoreCase(GlobalUtil.currBrokerKey)) {
			if (GlobalUtil.isDelayedService) {
				GlobalUtil.ISSHOWUSSTOCKMARKET = false;
			}
		}

		Cursor c = provider
				.query("select userid,password,autologin from userinfo limit 1",
						null);

		if (c != null && c.getCount() > 0) {
			// Combined trade login keeps only the id, and only when the box is checked. Instant
			// market login keeps id and password when checked and still keeps the id when
			// unchecked. Delayed login clears both.
			if (serverType == 1 && GlobalUtil.marketortradelogin) {
				if (pwdCheckBox.isChecked()) {
					provider.execSQL("update userinfo set userid=?"
							+ ",password=''," + "servertype=" + serverType
							+ "," + "serverindex=" + marketServerIndex + ","
							+ "int1=" + brokerIndex, new Object[] { loginId });

				} else {
					// The id is blanked here, but the server type, server index and broker index
					// are still saved.
					provider.execSQL("update userinfo set userid=''," +
							"password='',servertype=" + serverType + ","
							+ "serverindex=" + marketServerIndex + ","
							+ "int1=" + brokerIndex);
				}
			} else if (!GlobalUtil.isDelayedService) {
				if (pwdCheckBox.isChecked()) {
					provider.execSQL("update userinfo set userid=?"
							+ ",password=?,servertype="
							+ serverType + "," + "serverindex="
							+ marketServerIndex + "," + "int1=" + brokerIndex,
							new Object[] { loginId, pwd });
				} else {
					provider.execSQL("update userinfo set userid=?"
							+ ",password=''," + "servertype=" + serverType
							+ "," + "serverindex=" + marketServerIndex + ","
							+ "int1=" + brokerIndex, new Object[] { loginId });
				}

			} else {
				// The delayed update leaves int1 alone, so the saved broker index survives a
				// delayed login.
				provider.execSQL("update userinfo set userid=''," + "password=''"
						+ "," + "servertype=" + serverType + ","
						+ "serverindex=" + marketServerIndex);
			}
			c.close();
		} else {
			// With no row yet, a language is chosen from the device locale: indexOf tests whether
			// the locale text is a substring of the fixed string. For example zh-CN gives
			// simplified, zh-TW and en-US give traditional, and a locale of zh with no country
			// gives zh-, which is found inside zh-CN and so gives simplified.
			Locale l = Locale.getDefault();
			// With the country, zh-TW and zh-HK are told apart from zh-CN.
			String language = l.getLanguage() + "-" + l.getCountry();
			if (language != null) {
				if ("zh-CN".indexOf(language) > -1) {
					GlobalUtil.language = GlobalUtil.SIMPLE_CHINESE;
				} else if ("zh-TW".indexOf(language) > -1) {
					GlobalUtil.language = GlobalUtil.TRADITIONAL_CHINESE;
				} else {
					GlobalUtil.language = GlobalUtil.TRADITIONAL_CHINESE;
				}
			}
			// CPY and INDL always start in traditional Chinese, whatever the locale says.
			if ("CPY".equals(GlobalUtil.currBrokerKey)) {
				GlobalUtil.language = GlobalUtil.TRADITIONAL_CHINESE;
			}
			if ("INDL".equals(GlobalUtil.currBrokerKey)) {
				GlobalUtil.language = GlobalUtil.TRADITIONAL_CHINESE;
			}
			if (serverType == 1 && GlobalUtil.marketortradelogin) {
				if (pwdCheckBox.isChecked()) {
					// A new row gets autologin 0, maxitems 30, interval 30 and pushflag 1; only
					// the id and, when kept, the password go in as bind arguments.
					provider.execSQL("insert into userinfo(userid,password,autologin,servertype,serverindex,language,maxitems,interval,pushflag,int1) values("
							+ "?"
							+ ", '"
							+ ""
							+ "',0,"
							+ serverType
							+ ","
							+ marketServerIndex
							+ ","
							+ GlobalUtil.language
							+ ",30,30,1,"
							+ brokerIndex
							+ ");", new Object[] { loginId });

				} else {
					provider.execSQL("insert into userinfo(userid,password,autologin,servertype,serverindex,language,maxitems,interval,pushflag,int1) values('"
							+ ""
							+ "', '"
							+ ""
							+ "',0,"
							+ serverType
							+ ","
							+ marketServerIndex
							+ ","
							+ GlobalUtil.language
							+ ",30,30,1,"
							+ brokerIndex
							+ ");");
				}

			} else if (!GlobalUtil.isDelayedService) {
				if (pwdCheckBox.isChecked()) {
					provider.execSQL("insert into userinfo(userid,password,autologin,servertype,serverindex,language,maxitems,interval,pushflag,int1) values("
							+ "?"
							+ ", "
							+ "?"
							+ ",0,"
							+ serverType
							+ ","
							+ marketServerIndex
							+ ","
							+ GlobalUtil.language
							+ ",30,30,1,"
							+ brokerIndex
							+ ");", new Object[] { loginId, pwd });
				} else {
					provider.execSQL("insert into userinfo(userid,password,autologin,servertype,serverindex,language,maxitems,interval,pushflag,int1) values("
							+ "?"
							+ ", '"
							+ ""
							+ "',0,"
							+ serverType
							+ ","
							+ marketServerIndex
							+ ","
							+ GlobalUtil.language
							+ ",30,30,1,"
							+ brokerIndex + ");", new Object[] { loginId });
				}

			} else {
				// The delayed insert puts the server index into server2index and leaves
				// serverindex and int1 unset; initUserInfo reads serverindex.
				provider.execSQL("insert into userinfo(servertype,server2index,language,maxitems,interval,pushflag) values("
						+ serverType
						+ ","
						+ marketServerIndex
						+ ","
						+ GlobalUtil.language
						+ ",30,30,1);");
			}
			c.close();
			Tools.addDefaultChoice(this);
		}
	}

	/**
	 * Relabels the form for the chosen type, then refills GlobalUtil.serverList in place from
	 * info_servers or from the server_values_all array, and binds it to the ServerList spinner.
	 * Clearing in place means any holder of that list sees the new entries.
	 */
	private void initMarketServerInfo(int serverType) {

		// Combined instant mode shows the trade server row and the trade labels; combined delayed
		// mode hides that row. In both, the keep box is checked only when a trade id was saved for
		// a listed broker. Market-only mode uses the keep-password label instead.
		if (serverType == 1 && GlobalUtil.marketortradelogin) {
			pwdCheckBox.setChecked(false);
			pwdCheckBox.setText(GlobalUtil.getResourcesID(res, "keep_id",
					"string"));
			if (trade_loginName != null && isYTHtype()) {
				pwdCheckBox.setChecked(true);
			}
			tradeServerTableRow.setVisibility(View.VISIBLE);
			LoginIdTextView.setText(GlobalUtil.getResourcesID(
					res, "trade_login_id_marketlogin", "string"));
			LoginPwdTextView.setText(GlobalUtil.getResourcesID(
					res, "trade_login_pwd_marketlogin", "string"));
		} else if (serverType == 0 && GlobalUtil.marketortradelogin) {
			pwdCheckBox.setChecked(false);
			pwdCheckBox.setText(GlobalUtil.getResourcesID(res, "keep_id",
					"string"));
			if (trade_loginName != null && isYTHtype()) {
				pwdCheckBox.setChecked(true);
			}
			tradeServerTableRow.setVisibility(View.GONE);
			LoginIdTextView.setText(GlobalUtil.getResourcesID(res, "login_id",
					"string"));
			LoginPwdTextView.setText(GlobalUtil.getResourcesID(res,
					"login_pwd", "string"));
		} else {
			pwdCheckBox.setText(GlobalUtil.getResourcesID(res, "keep_pwd",
					"string"));
			if (loginName != null && loginPwd != null) {
				pwdCheckBox.setChecked(true);
			}

			tradeServerTableRow.setVisibility(View.GONE);
			LoginIdTextView.setText(GlobalUtil.getResourcesID(res, "login_id",
					"string"));
			LoginPwdTextView.setText(GlobalUtil.getResourcesID(res,
					"login_pwd", "string"));
		}
		this.serverType = serverType;
		GlobalUtil.marketServerType = serverType;
		// The realTime value used to filter the array entries; 1 for instant and 0 for delayed.
		int realTime = 0;
		if (serverType == 1) {
			realTime = 1;
		}
		GlobalUtil.serverList.clear();
		String sql = "";
		// Market-only mode, and TFS in delayed mode, list only servers whose realTime equals
		// serverType; other combined cases list every server. Since && binds tighter than ||, the
		// TFS test forms one operand.
		if (!GlobalUtil.marketortradelogin || "TFS".equals(GlobalUtil.currBrokerKey) && serverType == 0) {
			sql = "where realTime=" + serverType;
		}
		Cursor c = provider
				.query("select servername,serverip,serverport,realTime from info_servers "
						+ sql + " order by sid", null);
		if (c != null && c.getCount() > 0) {
			ServerInfo info;
			c.moveToFirst();
			int count = c.getCount();
			int idx;
			for (int i = 0; i < count; i++) {
				info = new ServerInfo();
				info.serverName = c.getString(0);
				// A stored name may carry two labels split by |: the part before is shown for
				// simplified Chinese and the part after otherwise, so A|B shows A or B.
				if (info.serverName != null) {
					idx = info.serverName.indexOf("|");
					if (idx > -1) {
						if (GlobalUtil.language == GlobalUtil.SIMPLE_CHINESE) {
							info.serverName = info.serverName.substring(0, idx);
						} else {
							info.serverName = info.serverName
									.substring(idx + 1);
						}
					}
				}
				info.serverIp = c.getString(1);
				info.serverPort = c.getInt(2);
				info.realTime = c.getInt(3);
				GlobalUtil.serverList.add(info);
				c.moveToNext();
			}
		} else {
			// Used only when info_servers has no rows.
			serverValues = res.getStringArray(GlobalUtil.getResourcesID(res,
					"server_values_all", "array"));
			// 每项格式: ip|端口|名称|是否实时
			String value;
			ServerInfo info;
			int idx;
			int idx2;
			// Fields are cut out with successive indexOf calls, so each entry needs three |
			// separators; for example host|80|Name|1 gives ip host, port 80, name Name and
			// realTime 1. The port and realTime text go through NumberUtil.getInt.
			for (int i = 0; i < serverValues.length; i++) {
				info = new ServerInfo();
				value = serverValues[i].toString();
				idx = value.indexOf("|");
				info.serverIp = value.substring(0, idx);
				idx++;
				idx2 = value.indexOf("|", idx);
				info.serverPort = NumberUtil.getInt(value.substring(idx, idx2),
						7709, 10);
				idx2++;
				idx = value.indexOf("|", idx2);
				info.serverName = value.substring(idx2, idx);
				idx++;
				info.realTime = NumberUtil.getInt(value.substring(idx),
						0, 10);
				// The same filter as the SQL above: combined mode keeps every entry except for TFS
				// in delayed mode, and market-only mode keeps only entries matching realTime.
				if (GlobalUtil.marketortradelogin) {
					if ("TFS".equals(GlobalUtil.currBrokerKey)
							&& serverType == 0) {
						if (info.realTime == realTime) {
							GlobalUtil.serverList.add(info);
						}
					} else {
						GlobalUtil.serverList.add(info);
					}
				} else {
					if (info.realTime == realTime) {
						GlobalUtil.serverList.add(info);
					}
				}
			}
		}

		// 把深圳服务器移到列表末尾
		if ("INDL".equals(GlobalUtil.currBrokerKey) && GlobalUtil.serverList != null && 0 == realTime) {
			int size = GlobalUtil.serverList.size();
			ServerInfo szServerInfo = null;
			int locationSZ = 0;
			ServerInfo tempServerInfo = null;
			for(int i=0; i<size; i++){
				tempServerInfo = GlobalUtil.serverList.get(i);
				if(tempServerInfo.serverName.startsWith("深圳")){
					szServerInfo = tempServerInfo;
					locationSZ = i;
				}
			}

			if(szServerInfo != null){
				GlobalUtil.serverList.remove(locationSZ);
				GlobalUtil.serverList.add(szServerInfo);
			}
		}
		c.close();

		Spinner serverSpinner = (Spinner) this.findViewById(GlobalUtil
				.getResourcesID(res, "ServerList", "id"));
		ArrayAdapter<ServerInfo> serverAdapter = new ArrayAdapter<ServerInfo>(
				this, android.R.layout.simple_spinner_item,
				GlobalUtil.serverList);

		serverAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		serverSpinner.setAdapter(serverAdapter);
		// The saved index may point past a shorter rebuilt list, so it falls back to the first
		// server.
		if (marketServerIndex >= GlobalUtil.serverList.size())
			marketServerIndex = 0;
		serverSpinner.setSelection(marketServerIndex, true);
		// The id and password fields can be edited in combined instant mode or when the selected
		// server is real-time; a delayed server logs in with empty strings in run(), so the fields
		// are disabled.
		if (GlobalUtil.marketortradelogin && this.serverType == 1) {
			setEnabled(true);
		} else {
			if (GlobalUtil.serverList.get(marketServerIndex).realTime == 1) {
				setEnabled(true);
			} else {
				setEnabled(false);
			}
		}

		// The listener applies the same enable rule on each pick and records the position that
		// run() and modUserInfo use.
		serverSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView av, View v,
							int position, long id) {

						if (GlobalUtil.marketortradelogin
								&& LoginActivity.this.serverType == 1) {
							setEnabled(true);
						} else {
							ServerInfo serverInfo = GlobalUtil.serverList
									.get(position);
							if (serverInfo.realTime == 1) {
								setEnabled(true);
							} else {
								setEnabled(false);
							}
						}
						marketServerIndex = position;
					}

					public void onNothingSelected(AdapterView av) {
					}
				});
	}

	/**
	 * Refills GlobalUtil.tradeServerList in place from trade_servers or, when that table is empty,
	 * from the broker-prefixed array, using its _uat variant when GlobalUtil.ISUAT is set. It then
	 * binds the list to the TradeServerList spinner and restores tradeServerIndex.
	 */
	private void initTradeServerInfo() {
		GlobalUtil.tradeServerList.clear();

		Cursor c = provider
				.query("select servername,serverip,serverport from trade_servers order by sid",
						null);
		if (c != null && c.getCount() > 0) {
			ServerInfo info;
			c.moveToFirst();
			int count = c.getCount();
			for (int i = 0; i < count; i++) {
				info = new ServerInfo();
				info.serverName = c.getString(0);
				// For CPY with traditional Chinese, each name is passed through
				// GlobalUtil.getFantiCPY.
				if ("CPY".equals(GlobalUtil.currBrokerKey)
						&& GlobalUtil.language == GlobalUtil.TRADITIONAL_CHINESE) {
					info.serverName = GlobalUtil.getFantiCPY(info.serverName);
				}
				info.serverIp = c.getString(1);
				info.serverPort = c.getInt(2);
				GlobalUtil.tradeServerList.add(info);
				c.moveToNext();
			}
		} else {
			CharSequence[] tradeServerValues;
			if (GlobalUtil.ISUAT) {
				tradeServerValues = res.getStringArray(GlobalUtil
						.getResourcesID(res, GlobalUtil.currBrokerPrefix
								+ "trade_serverlist_uat", "array"));
			} else {
				tradeServerValues = res.getStringArray(GlobalUtil
						.getResourcesID(res, GlobalUtil.currBrokerPrefix
								+ "trade_serverlist", "array"));
			}
			String value;
			ServerInfo info;
			int idx;
			int idx2;
			// Array entries have the form ip|port|name with two separators; everything after the
			// second | becomes the name, so host|80|Main gives the name Main.
			for (int i = 0; i < tradeServerValues.length; i++) {
				info = new ServerInfo();
				value = tradeServerValues[i].toString();
				idx = value.indexOf("|");
				info.serverIp = value.substring(0, idx);
				idx++;
				idx2 = value.indexOf("|", idx);
				info.serverPort = NumberUtil.getInt(value.substring(idx, idx2),
						7709, 10);
				idx2++;
				info.serverName = value.substring(idx2, value.length());
				if ("CPY".equals(GlobalUtil.currBrokerKey)
						&& GlobalUtil.language == GlobalUtil.TRADITIONAL_CHINESE) {
					info.serverName = GlobalUtil.getFantiCPY(info.serverName);
				}
				GlobalUtil.tradeServerList.add(info);
			}
		}
		// CSI 添加自动选站
		if ("CSI".equals(GlobalUtil.currBrokerKey)) {
			// The entry is inserted at index 0 on every rebuild, so saved positions always count
			// it; its ip is -1 and its port 0.
			ServerInfo autoServer = new ServerInfo();
			autoServer.serverIp = "-1";
			autoServer.serverPort = 0;
			autoServer.serverName = "自动选站";
			GlobalUtil.tradeServerList.add(0,autoServer);
		}
		c.close();

		serverSpinner = (Spinner) this.findViewById(GlobalUtil.getResourcesID(
				res, "TradeServerList", "id"));
		ArrayAdapter<ServerInfo> serverAdapter = new ArrayAdapter<ServerInfo>(
				this, android.R.layout.simple_spinner_item,
				GlobalUtil.tradeServerList);

		serverAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		serverSpinner.setAdapter(serverAdapter);
		// A stale saved position past the end of the list falls back to the first server.
		if (tradeServerIndex >= GlobalUtil.tradeServerList.size())
			tradeServerIndex = 0;
		serverSpinner.setSelection(tradeServerIndex, true);
		serverSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView av, View v,
							int position, long id) {
						tradeServerIndex = position;
						// Committed at once so that initUserInfo and updateTradeServer can restore
						// the same position later.
						pref.edit().putInt("Index", tradeServerIndex).commit();
					}

					public void onNothingSelected(AdapterView av) {
					}
				});

	}

	/**
	 * Toggles only the id and password fields; the keep checkbox and the spinners are not
	 * affected.
	 */
	private void setEnabled(boolean enabled) {
		idEditText.setEnabled(enabled);
		pwdEditText.setEnabled(enabled);
	}

	/**
	 * Sends the device model, the Android release, the software type and version, and the
	 * broker_key resource to the market service. The version is also stored in
	 * GlobalUtil.softVersion. A service is fetched for the current server index only when none is
	 * held yet.
	 */
	private void sendProperties() {

		String machineType = Build.MODEL;
		String osType = "Android" + Build.VERSION.RELEASE;
		String softType = res.getString(GlobalUtil.getResourcesID(res,
				"soft_type", "string"));
		String softVersion = res.getString(GlobalUtil.getResourcesID(res,
				"version_text", "string"));
		GlobalUtil.softVersion = softVersion;
		if (dataService == null)
			dataService = DataService.getInstance(marketServerIndex);
		if (dataService != null) {
			dataService.sendProperties(machineType, osType, softType,
					softVersion, res.getString(GlobalUtil.getResourcesID(
							res, "broker_key", "string")));
		}

	}

	/**
	 * Views are told apart by comparing their id with ids looked up by name; a radio branch runs
	 * only when that radio has become checked.
	 */
	public void onClick(View v) {

		if (v.getId() == GlobalUtil.getResourcesID(res, "InstantRadio", "id")
				&& instantRadio.isChecked()) {

			// In market-only mode switching type swaps the list for a different set of servers, so
			// the old index is reset; combined mode lists every server under both types and keeps
			// it.
			if (!GlobalUtil.marketortradelogin) {
				marketServerIndex = 0;
			}
			initMarketServerInfo(1);
			brokerSpinner.setEnabled(true);
			initTradeServerInfo();
		} else if (v.getId() == GlobalUtil.getResourcesID(res, "DelayRadio",
				"id")
				&& delayRadio.isChecked()) {
			if (!GlobalUtil.marketortradelogin) {
				marketServerIndex = 0;
			}

			initMarketServerInfo(0);
			idEditText.setSelected(false);
			idEditText.clearFocus();
			findViewById(
					GlobalUtil.getResourcesID(res, "Login_LinearLayout", "id"))
					.requestFocus();

			brokerSpinner.setEnabled(false);
		} else if (v.getId() == GlobalUtil.getResourcesID(res, "LoginOk", "id")) {
			if (Tools.checkNetWorkStatus(this)) {
				what = 0;
				loginId = idEditText.getText().toString().trim();
				pwd = pwdEditText.getText().toString().trim();
				// The first two branches cover combined mode for a listed broker and only save or
				// clear the trade id. Otherwise a checked box saves the name and password only
				// when the instant radio is on, and an unchecked box clears them; a checked box
				// with the delayed radio leaves the stored values as they are.
				if (pwdCheckBox.isChecked() && GlobalUtil.marketortradelogin
						&& this.isYTHtype()) {
					pref.edit().putString("tradeusername", loginId).commit();
				} else if (!pwdCheckBox.isChecked()
						&& GlobalUtil.marketortradelogin && this.isYTHtype()) {
					pref.edit().remove("tradeusername").commit();
				} else if (pwdCheckBox.isChecked() && instantRadio.isChecked()) {
					pref.edit().putString("userName", loginId).commit();
					pref.edit().putString("password", pwd).commit();
				} else if (!pwdCheckBox.isChecked()) {
					pref.edit().remove("userName").commit();
					pref.edit().remove("password").commit();
				}

				ServerInfo serverInfo = GlobalUtil.serverList
						.get(marketServerIndex);
				boolean isValidateError = false;

				// Empty input is rejected only where credentials are used: in combined mode always
				// for the instant type, and for real-time servers under the delayed type; in
				// market-only mode for real-time servers. Delayed servers accept empty fields.
				if ("".equals(loginId) || "".equals(pwd)) {
					if (GlobalUtil.marketortradelogin) {
						if (serverType == 0) {
							if (serverInfo.realTime == 1) {
								isValidateError = true;
							}
						} else {
							isValidateError = true;
						}
					} else {
						if (serverInfo.realTime == 1) {
							isValidateError = true;
						}
					}

				}
				if (isValidateError) {
					Toast toast = Toast.makeText(this, GlobalUtil
							.getResourcesID(res, "login_warning", "string"),
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} else {

					// Examples: .123 becomes 123; ABC.123, with a dot at index 3, is kept as is;
					// with a fixed key XYZ, 123 becomes XYZ.123, and INDL gives IND.123. With an
					// empty or TSCI key the chosen brokerKeys entry is used as the prefix, and an
					// empty or TSCI entry leaves the raw id.
					if (loginId.startsWith(".")) {
						fullId = loginId.substring(1);
					} else if (loginId.length() > 3 && loginId.charAt(3) == '.') {
						fullId = loginId;
					} else if (!"".equals(GlobalUtil.currBrokerKey)
							&& !"TSCI".equals(GlobalUtil.currBrokerKey)) {

						if ("INDL".equals(GlobalUtil.currBrokerKey)) {
							fullId = "IND." + loginId;
						}else{
							fullId = GlobalUtil.currBrokerKey + "." + loginId;
						}
					} else if (!"".equals(brokerKeys[brokerIndex])
							&& !"TSCI".equals(brokerKeys[brokerIndex])) {
						fullId = brokerKeys[brokerIndex] + "." + loginId;
					} else {
						fullId = loginId;
					}
					// what was set to 0 above, so the new thread runs the first-attempt branch of
					// run().
					progressDialog.show();
					new Thread(this).start();
				}
			} else {
				Toast toast = Toast.makeText(this,
						GlobalUtil.getResourcesID(res, "net_disconnect",
								"string"), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		} else if (v.getId() == GlobalUtil.getResourcesID(res, "RefreshServer",
				"id")) {
			confirmDialog();
		} else if (v.getId() == GlobalUtil.getResourcesID(res, "LoginCancel",
				"id")) {
			exit();
		}
	}

	private void initProgressDialog() {
		// Created once and reused for every login attempt.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(res.getString(GlobalUtil.getResourcesID(res,
				"progress_msg", "string")));
		progressDialog.setIndeterminate(true);
		progressDialog.setMax(100);
		progressDialog.incrementProgressBy(30);
		progressDialog.incrementSecondaryProgressBy(70);
		progressDialog.setCancelable(false);
		WindowManager.LayoutParams lp = progressDialog.getWindow().getAttributes();
		// 对话框背景的灰度
		lp.dimAmount = 0.001f;
		progressDialog.getWindow().setAttributes(lp);
		progressDialog.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		// Back closes the dialog even though it cannot be cancelled; the login thread keeps
		// running and marketHandler still handles its result. Returning false lets the key go on
		// to default handling.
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

	private void confirmDialog() {
		// Combined mode offers a choice between refreshing market or trade servers, and a list
		// item click closes the dialog by itself. Market-only mode asks to confirm a market
		// refresh. The dialog is kept in a field because updateMarketServer dismisses it.
		if (GlobalUtil.marketortradelogin) {
			confirmDialog = new Builder(this)
					.setTitle(
							GlobalUtil.getResourcesID(res,
									"server_update_choice_title", "string"))
					.setItems(
							new String[] {
									res.getString(GlobalUtil.getResourcesID(
											res, "server_update_market",
											"string")),
									res.getString(GlobalUtil.getResourcesID(
											res, "server_update_trade",
											"string")) },
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									if (which == 0) {
										updateMarketServer();
									} else {
										updateTradeServer(GlobalUtil.currBrokerPrefix);
									}
								}
							})
					.setNeutralButton(
							GlobalUtil.getResourcesID(res, "dialog_cancel",
									"string"),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
		} else {
			confirmDialog = new Builder(this)
					.setTitle(
							GlobalUtil.getResourcesID(res, "alert_info",
									"string"))
					.setMessage(
							GlobalUtil.getResourcesID(res,
									"refresh_new_server", "string"))
					.setPositiveButton(
							GlobalUtil.getResourcesID(res, "dialog_ok",
									"string"),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									updateMarketServer();
								}
							})
					.setNeutralButton(
							GlobalUtil.getResourcesID(res, "dialog_cancel",
									"string"),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
		}

		confirmDialog.show();
	}

	private void updateTradeServer(String pre) {

		// Without a server address nothing is downloaded; the URL comes from a broker-prefixed
		// resource, with a _uat variant when GlobalUtil.ISUAT is set.
		if (GlobalUtil.ServerAddress == null
				|| "".equals(GlobalUtil.ServerAddress.trim())) {
			return;
		}
		String tradeServerUpdateURL;
		if (GlobalUtil.ISUAT) {
			tradeServerUpdateURL = res.getString(GlobalUtil.getResourcesID(res,
					pre + "trade_server_update_url_uat", "string"));
		} else {
			tradeServerUpdateURL = res.getString(GlobalUtil.getResourcesID(res,
					pre + "trade_server_update_url", "string"));
		}

		// The download runs off the main thread; the toasts and the spinner are set on it.
		new Thread() {
			public void run() {
		HttpConn httpConn = new HttpConn();
		String content = httpConn.getInput(tradeServerUpdateURL);
		// A failed download leaves the stored servers as they are.
		if (content == null) {
			return;
		}
		try {
			// The text is re-encoded as ISO-8859-1 bytes and decoded as GBK, which recovers GBK
			// text when each byte arrived as one char; if that fails the string is left as it was.
			content = new String(content.getBytes("ISO-8859-1"), "GBK");
		} catch (Exception ex) {

		}
		// Lowercasing lets the section marker match in any case, and it also lowercases the names
		// and addresses that get stored.
		content = content.toLowerCase();
		int idx = content.indexOf("cms_hk_server_");
		int idx2;
		String str;
		String serverKey;
		String serverName;
		String serverIp;
		String serverPort;
		boolean isData = false;
		Cursor c;
		// Each section runs from just after one cms_hk_server_ marker to the next marker or to the
		// end of the text, and is passed through StringUtil.delBlank before its properties are
		// read.
		while (idx > -1) {
			idx = idx + "cms_hk_server_".length();
			idx2 = content.indexOf("cms_hk_server_", idx);
			if (idx2 > idx) {
				str = StringUtil.delBlank(content.substring(idx, idx2));
				idx = idx2;
			} else {
				str = StringUtil.delBlank(content.substring(idx));
				idx = -1;
			}
			serverKey = getProperty(str, "Key");
			serverName = getProperty(str, "servername");
			serverIp = getProperty(str, "serverip");
			serverPort = getProperty(str, "serverport");
			// A section is used only when its name, ip and port are all non-empty; an incomplete
			// section is skipped and never triggers the delete.
			if (!"".equals(serverName) && !"".equals(serverIp)
					&& !"".equals(serverPort)) {
				// The old list is deleted only once a new server is found.
				if (!isData) {
					provider.execSQL("delete from trade_servers");
				}
				// isData turns true after the first insert, so the delete runs once. Within one
				// download, a second section with the same ip and port is found by this query and
				// skipped.
				c = provider
						.query("select servername,serverip,serverport from trade_servers where serverip=? and serverport=?",
								new String[] { serverIp, serverPort });
				if (c == null || c.getCount() == 0) {
					isData = true;
					provider.execSQL("insert into trade_servers(serverkey,servername,serverip,serverport) values(?, ?, ?, ?);",
							new Object[] { serverKey, serverName, serverIp,
									serverPort });
					// A toast is posted for each inserted server, so a download adding three
					// servers shows it three times.
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(LoginActivity.this, "更新交易服务器成功", Toast.LENGTH_SHORT).show();
						}
					});
				}
				c.close();
			}
		}

		if (isData) {
			// The spinner is rebuilt on the main thread with the saved Index restored, and only
			// when at least one server was inserted.
			runOnUiThread(new Runnable() {
				public void run() {
			int Index = pref.getInt("Index", 0);
			if (Index != 0) {
				tradeServerIndex = Index;
			}
			initTradeServerInfo();
				}
			});
		}
			}
		}.start();
	}

	/**
	 * Scans the text line by line on CRLF breaks for the first line containing name followed by =,
	 * and returns the rest of that line with one pair of surrounding double quotes removed, or an
	 * empty string when nothing matches. For example serverport="80" gives 80.
	 */
	private String getProperty(String content, String name) {
		String value = "";
		String str;
		String mark = name + "=";
		int idx2;
		int idx = content.indexOf("\r\n");
		if (content.length() > 1 && !content.endsWith("\r\n")) {
			content += "\r\n";
		}

		while (idx > -1) {
			str = content.substring(0, idx);
			idx2 = str.indexOf(mark);
			if (idx2 > -1) {
				value = str.substring(idx2 + mark.length());
				if (value.startsWith("\"") && value.endsWith("\"")
						&& value.length() > 1) {
					value = value.substring(1, value.length() - 1);
				}
				break;
			} else {
				content = content.substring(idx + 2);
				idx = content.indexOf("\r\n");
			}
		}
		return value;
	}

	/**
	 * Body of the login thread. It picks the login call from what, the server and the broker key,
	 * puts the result in state and posts to marketHandler, and touches no views.
	 */
	public void run() {
		ServerInfo serverInfo = GlobalUtil.serverList.get(marketServerIndex);
		if (what == 0) {
			if (serverType != 0 && GlobalUtil.marketortradelogin) {
				try {

					// The trade login class name is read from a string resource whose name
					// GlobalUtil.tradeMarketTradeLoginImpl holds. getConstructor needs exact
					// parameter types, so the class must declare a constructor taking
					// LoginActivity, int and Handler.
					String className = this.res.getString(
							GlobalUtil.getResourcesID(res,
									GlobalUtil.tradeMarketTradeLoginImpl,
									"string")).toString();
					Class<?> clzz = Class.forName(className);
					Constructor<?> constructor = clzz.getConstructor(
							new Class[] { this.getClass(), int.class,
									Handler.class });
					this.marketTradeLogin = (MarketTradeLogin) constructor
							.newInstance(this, tradeServerIndex, tradeHandler);

					// Results of the trade login come back through tradeHandler to
					// marketTradeLogin; this branch posts nothing to marketHandler, and an
					// exception is only printed.
					marketTradeLogin.execLogin(this.loginId, this.pwd);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			} else {
				dataService = DataService.getInstance(marketServerIndex);

				// A delayed server gets an anonymous login with empty strings; a real-time server
				// sets marketServerType to 1 and sends the full id and password.
				if (serverInfo.realTime == 0) {
					state = dataService.login("", "", "");
				} else {
					GlobalUtil.marketServerType = serverInfo.realTime;
					state = dataService.login(fullId, pwd, "");
				}
				marketHandler.sendEmptyMessage(0);
			}

		} else {
			// Reached when what is not 0. The retry button always picks a delayed server, so that
			// path takes the anonymous first branch; the broker-specific branches apply only when
			// what is set while a real-time server is selected.
			dataService = DataService.getInstance(marketServerIndex);
			if (serverInfo.realTime == 0) {
				state = dataService.login("", "", "");
			} else if ("ECG".equalsIgnoreCase(GlobalUtil.currBrokerKey)) {
				state = dataService.loginMD5(fullId, GlobalUtil.currBrokerKey,
						md5Pwd, "");
			}else if ("GDS".equalsIgnoreCase(GlobalUtil.currBrokerKey)) {
				state = dataService.loginAdmin(fullId, pwd, md5Pwd);
			}else if("CPY".equalsIgnoreCase(GlobalUtil.currBrokerKey)&&9==mdf_type){
			     // With no id, the handler is posted without a new login, so it reports whatever
			     // state the last attempt left.
			     if(fullId==null||fullId.equals("")){
			    	 marketHandler.sendEmptyMessage(0);
			    	 return;
			     }
			     state = dataService.loginGroup(fullId, pwd, "");
			}else if("CIS".equalsIgnoreCase(GlobalUtil.currBrokerKey)&&9==mdf_type){
			     if(fullId==null||fullId.equals("")){
			    	 marketHandler.sendEmptyMessage(0);
			    	 return;
			     }
			     state = dataService.loginGroup(fullId, pwd, "");
			}else if("QLI".equalsIgnoreCase(GlobalUtil.currBrokerKey)&&9==mdf_type){
			     if(fullId==null||fullId.equals("")){
			    	 marketHandler.sendEmptyMessage(0);
			    	 return;
			     }
			     state = dataService.loginGroup(fullId, pwd, "");
			}else if("OFH".equalsIgnoreCase(GlobalUtil.currBrokerKey)&&9==mdf_type){
			     if(fullId==null||fullId.equals("")){
			    	 marketHandler.sendEmptyMessage(0);
			    	 return;
			     }
			     state = dataService.loginGroup(fullId, pwd, "");
			}else if("CSI".equalsIgnoreCase(GlobalUtil.currBrokerKey)&&9==mdf_type){
			     if(fullId==null||fullId.equals("")){
			    	 marketHandler.sendEmptyMessage(0);
			    	 return;
			     }
			     state = dataService.login(fullId, pwd, "");
			}else if(("CSS".equalsIgnoreCase(GlobalUtil.currBrokerKey)
					|| GlobalUtil.currBrokerKey.equals("CTS")||("GDS".equalsIgnoreCase(GlobalUtil.currBrokerKey))
							|| GlobalUtil.currBrokerKey.equals("GTC") ||("FFG".equalsIgnoreCase(GlobalUtil.currBrokerKey))
							|| GlobalUtil.currBrokerKey.equals("YXS")|| GlobalUtil.currBrokerKey.equals("BCI"))
					){
			     if(fullId==null||fullId.equals("")){
			    	 marketHandler.sendEmptyMessage(0);
			    	 return;
			     }
			     // Applies the same prefix rules as onClick, except that there is no special case
			     // for INDL.
			     if (fullId.startsWith(".")) {
			 		fullId = fullId.substring(1);
			 	} else if (fullId.length() > 3 && fullId.charAt(3) == '.') {
			 		fullId = fullId;
			 	} else if (!"".equals(GlobalUtil.currBrokerKey)
			 			&& !"TSCI".equals(GlobalUtil.currBrokerKey)) {
			 		fullId = GlobalUtil.currBrokerKey + "." + fullId;
			 	} else if (!"".equals(brokerKeys[brokerIndex])
			 			&& !"TSCI".equals(brokerKeys[brokerIndex])) {
			 		fullId = brokerKeys[brokerIndex] + "." + fullId;
			 	} else {
			 		fullId = fullId;
			 	}
			     state = dataService.loginTrade(fullId, pwd, "");
			} else {
				state = dataService.login(fullId, pwd, "");
			}

			marketHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * Created on the main thread as a field initializer, so it handles messages there. On state 0
	 * it saves the settings, opens MainActivity, records the login and asks for the service
	 * package. Otherwise it offers a delayed retry in combined instant mode, or shows the error
	 * text for the state code.
	 */
	private Handler marketHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ServerInfo serverInfo = GlobalUtil.serverList
					.get(marketServerIndex);
			if (state == 0) {
				modUserInfo();
				// modUserInfo runs first, so its GLD check sees the original key; only after that
				// is an empty or TSCI key replaced by the chosen broker code.
				if ("".equals(GlobalUtil.currBrokerKey.trim())
						|| "TSCI".equals(GlobalUtil.currBrokerKey.toUpperCase()
								.trim())) {
					GlobalUtil.currBrokerKey = brokerKeys[brokerIndex] + "";
				}
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, MainActivity.class);
				// REORDER_TO_FRONT brings a running MainActivity forward rather than starting a
				// second one.
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);

				progressDialog.dismiss();

				// Only the first successful login in the process sets this start time; later
				// logins keep it.
				if (GlobalUtil.beginSystemTime == 0) {
					GlobalUtil.beginSystemTime = System.currentTimeMillis();
				}
				GlobalUtil.loginId = fullId;
				if("GDS".equalsIgnoreCase(GlobalUtil.currBrokerKey)){
					dataService.getServicePkgTrade();
				}else{
					dataService.getServicePkg();
				}

				sendProperties();
			} else if (serverType == 1 && serverInfo.realTime == 1
					&& GlobalUtil.marketortradelogin) {
				LinearLayout mLinearLayout = new LinearLayout(LoginActivity.this);
				mLinearLayout.setOrientation(LinearLayout.VERTICAL);
				Button button_ok = new Button(LoginActivity.this);
				button_ok.setOnClickListener(new Button.OnClickListener() {
					public void onClick(View v) {
						// Only a delayed server is picked; with none in the list the button does nothing.
						boolean hasDelayed = false;
						for (ServerInfo info : GlobalUtil.serverList) {
							hasDelayed |= info.realTime == 0;
						}
						if (!hasDelayed) {
							return;
						}
						// The loop draws random positions until it lands on a delayed server; the
						// check above guarantees that one exists, so the loop ends.
						Random r = new Random();
						do {
							marketServerIndex = r
									.nextInt(GlobalUtil.serverList.size());
						} while (GlobalUtil.serverList.get(marketServerIndex).realTime != 0);
						what = 1;
						new Thread(LoginActivity.this).start();
					}
				});
				button_ok.setText(GlobalUtil.getResourcesID(res,
						"login_delay_btntext", "string"));
				mLinearLayout.addView(button_ok);
				Button button_cancel = new Button(LoginActivity.this);
				button_cancel.setOnClickListener(new Button.OnClickListener() {
					public void onClick(View v) {
						// Cancelling resets the retry state and closes both the progress dialog
						// and this error dialog.
						what = 0;
						step = 0;
						progressDialog.dismiss();
						loginAlertDialog.dismiss();
					}
				});
				button_cancel.setText(GlobalUtil.getResourcesID(res,
						"key_cancel", "string"));
				mLinearLayout.addView(button_cancel);
				loginAlertDialog = new AlertDialog.Builder(LoginActivity.this)
						.setTitle(
								GlobalUtil
										.getResourcesID(res,
												"login_market_error_tipinfo",
												"string"))
						.setView(mLinearLayout).create();
				loginAlertDialog.show();
			} else {

				int resId;
				// -100 and 1 both mean a connection error, -3 and -4 share the login error text,
				// and any code not listed, including positive codes other than 1, shows the
				// unknown-error text.
				switch (state) {
				case -100:
				case 1:
					resId = GlobalUtil.getResourcesID(res, "conn_error",
							"string");
					break;
				case -1:
					resId = GlobalUtil.getResourcesID(res, "version_login_error",
							"string");
					break;
				case -2:
					resId = GlobalUtil.getResourcesID(res, "usertype_login_error",
							"string");
					break;
				case -3:
					resId = GlobalUtil.getResourcesID(res, "login_error",
							"string");
					break;
				case -4:
					resId = GlobalUtil.getResourcesID(res, "login_error",
							"string");
					break;
				case -5:
					resId = GlobalUtil.getResourcesID(res, "service_login_error",
							"string");
					break;
				case -6:
					resId = GlobalUtil.getResourcesID(res,
							"connt_conn_login_error", "string");
					break;
				case -7:
					resId = GlobalUtil.getResourcesID(res,
							"user_outdate_login_error", "string");
					break;
				case -8:
					resId = GlobalUtil.getResourcesID(res,
							"maket_data_login_error", "string");
					break;
				case -9:
					resId = GlobalUtil.getResourcesID(res, "noservice_login_error",
							"string");
					break;
				case -10:
					resId = GlobalUtil.getResourcesID(res,
							"nochinaip_login_error", "string");
					break;
				case -11:
					resId = GlobalUtil.getResourcesID(res,
							"nofreesubaccount_login_error", "string");
					break;
				default:
					resId = GlobalUtil
							.getResourcesID(res, "unknown_error", "string");
					break;
				}

				progressDialog.dismiss();
				Toast toast = Toast.makeText(LoginActivity.this, resId,
						Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
	};

	/**
	 * Every message is forwarded to the trade login object, so messages may only arrive after
	 * run() has assigned marketTradeLogin.
	 */
	public Handler tradeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			marketTradeLogin.execHandleMessage(msg);
		}
	};

	private Handler brokerSpinnerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);

			switch (msg.what) {

			case UPDATE_BROKERS_SHOW_PROGRESS:
				// The loading dialog is created on first use and reused for later refreshes.
				if (dialog == null) {
					dialog = new ProgressDynDialog(LoginActivity.this);
				}
				String message = res
						.getString(GlobalUtil.getResourcesID(res,
								"market_tsci_loading_brokerlist", "string"));

				dialog.setCancelable(false);

				dialog.setMessage(message);
				dialog.show();
				break;

			case UPDATE_BROKERS_SUCCESS_AND_SHOW_LIST:

				if (dialog != null) {
					dialog.dismiss();
				}
				// The spinner is rebuilt from the list just saved.
				initBrokerList();
				brokerSpinner.performClick();

				break;

			case UPDATE_BROKERS_FAILED_AND_SHOW_LIST:

				if (dialog != null) {
					dialog.dismiss();
				}

				brokerSpinner.performClick();
				break;

			}

		}
	};

	/**
	 * Returns null when there is no server address, when the download is empty, or when any step
	 * throws. Otherwise it returns a map holding each broker's simplified and traditional names,
	 * under kinds 1 and 2, and its icon bytes.
	 */
	private BrokersInfoMap loadBrokersInfoFromWeb() {
		BrokersInfoMap brokersInfoMap = null;
		if (GlobalUtil.ServerAddress == null
				|| "".equals(GlobalUtil.ServerAddress.trim())) {
			return brokersInfoMap;
		}
		HttpConn httpConn = new HttpConn();
		brokersInfoMap = new BrokersInfoMap();
		String brokerKey = null;
		byte[] imageBytes = null;
		String brokerCode = null;
		String brokerXML = "";

		try {
			brokerXML = httpConn.getInput(res.getString(GlobalUtil
					.getResourcesID(res, "trade_brokers_update_url", "string")));
		} catch (Resources.NotFoundException e1) {

			e1.printStackTrace();
		}
		try {
			if (brokerXML == null || "".equals(brokerXML)) {
				System.out
						.println("~~~~~~~~~~~~~~brokerXML is null~~~~~~~~~~~~~~~~~~~");
				return null;
			}
			// Text before the first < is dropped; with no < at all, substring throws and the
			// method returns null. The rest is re-decoded from ISO-8859-1 bytes as UTF-8 before
			// parsing.
			brokerXML = brokerXML.substring(brokerXML.indexOf("<"),
					brokerXML.length());
			String brokerXML1 = new String(brokerXML.getBytes("ISO-8859-1"),
					"UTF-8");
			XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例

			parser.setInput(new StringReader(brokerXML1)); // 设置输入流

			int event = parser.getEventType();
			String attrName;
			while (event != XmlPullParser.END_DOCUMENT) {

				switch (event) {

				case XmlPullParser.START_DOCUMENT:

					break;

				case XmlPullParser.START_TAG:

					attrName = parser.getName();

					if ("brokers".equals(attrName)) {

						parser.getAttributeValue(0);

					}
					// A broker tag clears the current key, so a chs or cht tag that comes before
					// the broker's key tag is ignored.
					if ("broker".equals(attrName)) {
						brokerKey = null;
					}
					if ("key".equals(attrName)) {
						brokerKey = parser.nextText();
					}
					if ("chs".equals(attrName)) {
						if (brokerKey != null) {
							String name = parser.nextText();
							brokersInfoMap.putName(brokerKey, name, 1);
						}
					}
					if ("cht".equals(attrName)) {
						if (brokerKey != null) {
							String name = parser.nextText();
							brokersInfoMap.putName(brokerKey, name, 2);
						}
					}
					break;
				}
				event = parser.next();
			}
			String broker_png_uri_prefix = res.getString(GlobalUtil
					.getResourcesID(res, "trade_brokers_icon_url_prefix",
							"string"));
			for (int i = 0; i < brokersInfoMap.getBrokersCodeList().size(); i++) {
				brokerCode = (String) brokersInfoMap.getBrokersCodeList().get(i);
				String localBrokerKey = brokerCode;
				// An empty broker code maps to the tsci drawable name, just as getSpinnerIcon
				// does.
				if ("".equals(localBrokerKey.trim())) {
					localBrokerKey = "TSCI";
				}
				localBrokerKey = localBrokerKey.toLowerCase();
				int resId = GlobalUtil.getResourcesID(res, localBrokerKey,
						"drawable");

				// 本地没有图标时从网络下载
				try {
					// When the local drawable is found, an empty byte array is stored;
					// initBrokerList treats empty icon bytes as a sign to render the local
					// drawable. Only when getDrawable throws NotFoundException is the PNG fetched
					// from the prefix plus the code.
					res.getDrawable(resId);
					imageBytes = new byte[0];
				} catch (Resources.NotFoundException e) {

					e.printStackTrace();
					imageBytes = httpConn.getInputBytes(broker_png_uri_prefix
							+ brokerCode + ".png");

				}

				brokersInfoMap.putIcon(brokerCode, imageBytes);

			}

		} catch (Exception e) {
			brokersInfoMap = null;
			e.printStackTrace();

		}
		return brokersInfoMap;

	}

	/**
	 * A map is returned whenever the table has rows, even if every row was skipped, so a caller
	 * can receive an empty code list rather than null.
	 */
	private BrokersInfoMap loadBrokersInfoFromDB() {
		BrokersInfoMap brokersInfoMap = null;

		// 如果表不存在，返回空
		if (!provider.isTableExits("brokersinfo")) {
			return brokersInfoMap;
		}
		String sql = "select brokercode, brokername_chs, brokername_cht, brokericon from brokersinfo";
		Cursor cursor = provider.query(sql, null);
		// 如果表中没有数据，返回空
		if (cursor != null && cursor.getCount() > 0) {
			// 初始化brokersInfoMap，保证brokersInfoMap是否为空就代表是否有数据
			brokersInfoMap = new BrokersInfoMap();
			while (cursor.moveToNext()) {
				String brokercode = cursor.getString(0);
				String brokername_chs = cursor.getString(1);
				String brokername_cht = cursor.getString(2);
				byte[] brokericon = cursor.getBlob(3);
				// 如果数据库中出现了非法数据，就先不解析保存了
				if (brokercode == null || brokericon == null) {
					continue;
				} else {
					brokersInfoMap.putName(brokercode, brokername_chs, 1);
					brokersInfoMap.putName(brokercode, brokername_cht, 2);
					brokersInfoMap.putIcon(brokercode, brokericon);
				}
			}
		}
		cursor.close();
		return brokersInfoMap;
	}

	/**
	 * Does nothing for a null or empty map, which leaves the saved table as it was when a download
	 * fails.
	 */
	private void saveBrokersInfo(BrokersInfoMap brokersInfoMap) {

		// brokersInfoMap没有数据，就不用再操作了
		if (brokersInfoMap == null
				|| brokersInfoMap.getBrokersCodeList().size() < 1) {
			return;
		}
		// 每次删除老表，再建立新表
		String sql = "drop table if exists brokersinfo";
		provider.execSQL(sql);

		sql = "create table if not exists brokersinfo(sid integer primary key autoincrement,brokercode varchar(10),brokername_chs varchar(100),brokername_cht varchar(100),brokericon blob);";
		provider.execSQL(sql);

		// The table was just recreated, so the update branch runs only for a code the map lists
		// twice, and then the later entry overwrites the earlier one.
		for (int i = 0; i < brokersInfoMap.getBrokersCodeList().size(); i++) {
			String brokerCode = (String) brokersInfoMap.getBrokersCodeList().get(i);
			byte[] imageBytes = brokersInfoMap.getIcon(brokerCode);
			String names_chs = brokersInfoMap.getName(brokerCode, 1);
			String names_cht = brokersInfoMap.getName(brokerCode, 2);

			Cursor c = provider.query("select brokercode from brokersinfo"
					+ " where brokercode=? limit 1", new String[] { brokerCode });
			if (c != null && c.getCount() > 0) {
				sql = "update brokersinfo set brokername_chs=?, brokername_cht=?, brokericon=? where brokercode=?";
				Object[] bindArgs = { names_chs, names_cht, imageBytes,
						brokerCode };
				provider.execSQL(sql, bindArgs);
			} else {
				sql = "insert into brokersinfo(brokercode, brokername_chs, brokername_cht, brokericon) values(?, ?, ?, ?)";
				Object[] bindArgs = { brokerCode, names_chs, names_cht,
						imageBytes };
				provider.execSQL(sql, bindArgs);
			}
			c.close();
		}

	}

	/**
	 * 初始化券商列表信息 先从数据库中读取，如果没有则读取默认的
	 */
	private void initBrokerList() {
		// 初始化brokerIndex
		brokerIndex = 0;

		// 从数据库中读取券商列表信息
		BrokersInfoMap brokersNameMap_DB = loadBrokersInfoFromDB();

		// 获取上次选择的券商
		String lastSelectedBroker = null;
		// Holds the code the user picked last; when nothing is stored, the selection stays at
		// position 0.
		String sql = "select brokercode from brokers_selection limit 1";
		Cursor cursor = provider.query(sql, null);
		if (cursor == null || cursor.getCount() <= 0) {
		} else {
			while (cursor.moveToNext()) {
				lastSelectedBroker = cursor.getString(0);
			}
		}
		cursor.close();

		CharSequence names[];

		// 如果数据库中有券商列表信息，就使用数据库中的信息
		if (brokersNameMap_DB != null) {
			List<byte[]> imageBytesList = new ArrayList<byte[]>();
			int brokersSize = brokersNameMap_DB.getBrokersCodeList().size();
			names = new CharSequence[brokersSize];
			brokerKeys = new CharSequence[brokersSize];
			for (int i = 0; i < brokersSize; i++) {
				String brokerCode = (String) brokersNameMap_DB.getBrokersCodeList().get(
						i);
				brokerKeys[i] = brokerCode;
				byte[] imageBytes = brokersNameMap_DB.getIcon(brokerCode);

				// Empty or missing icon bytes are rebuilt from the local drawable as a PNG at
				// quality 100; if that fails, the empty or null bytes go into the list unchanged.
				if (imageBytes == null || imageBytes.length == 0) {
					try {
						int resId = GlobalUtil.getResourcesID(res,
								brokerCode.toLowerCase(), "drawable");

						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						Tools.drawable2Bitmap(res.getDrawable(resId)).compress(
								Bitmap.CompressFormat.PNG, 100, baos);
						imageBytes = baos.toByteArray();

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				imageBytesList.add(imageBytes);
				names[i] = brokersNameMap_DB.getName(brokerCode);
			}
			brokerAdapter = new IconAdapter(this,
					IconAdapter.getIconList(names, imageBytesList));
		} else {
			// 如果数据库中没有券商列表，就使用默认的券商图标和名称信息
			brokerKeys = res.getTextArray(GlobalUtil.getResourcesID(res,
					"broker_keys", "array"));
			names = res.getTextArray(GlobalUtil.getResourcesID(res,
					"broker_names", "array"));

			brokerAdapter = new IconAdapter(this,
					IconAdapter.getIconList(names, getSpinnerIcon(names.length)));

		}

		brokerListLayout.setVisibility(View.VISIBLE);

		brokerSpinner.setVisibility(View.VISIBLE);
		brokerAdapter.setSelectedIndex(brokerIndex);
		brokerSpinner.setAdapter(brokerAdapter);

		// 根据上次用户选择保存的券商，来定位
		if (lastSelectedBroker != null) {
			for (int i = 0; i < brokerKeys.length; i++) {
				if (lastSelectedBroker.equals("" + brokerKeys[i])) {
					brokerIndex = i;
					break;
				}
			}
		}

		brokerSpinner.setSelection(brokerIndex, true);
		brokerSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView av, View v,
							int position, long id) {
						// Each pick updates the adapter's highlight and stores the code in
						// brokers_selection. An existing row has only its brokercode updated,
						// while a new row also gets the position in borkerindex.
						brokerIndex = position;

						brokerAdapter.setSelectedIndex(brokerIndex);
						String sql = "select brokercode from brokers_selection limit 1";
						Cursor c = provider.query(sql, null);
						if (c != null && c.getCount() > 0) {
							sql = "update brokers_selection set brokercode=?";
							Object[] bindArgs = { "" + brokerKeys[position] };
							provider.execSQL(sql, bindArgs);

						} else {
							sql = "insert into brokers_selection(brokercode, borkerindex) values(?, ?)";
							Object[] bindArgs = { "" + brokerKeys[position],
									position };
							provider.execSQL(sql, bindArgs);

						}
						c.close();
					}

					public void onNothingSelected(AdapterView av) {
					}
				});
	}

	/**
	 * Looks up one drawable id per broker key, lowercased, with an empty key mapped to tsci; for
	 * example key ABC looks up the drawable named abc.
	 */
	private int[] getSpinnerIcon(int len) {
		int[] icons = new int[len];
		for (int i = 0; i < len; i++) {
			String localBrokerKey = "" + brokerKeys[i];
			if (localBrokerKey.trim().equals("")) {
				localBrokerKey = "TSCI";
			}
			localBrokerKey = localBrokerKey.toLowerCase();
			icons[i] = GlobalUtil.getResourcesID(res, localBrokerKey,
					"drawable");
		}
		return icons;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed here and goes to the double-press exit; other keys get default
		// handling.
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitBy2Click(); // 调用双击退出函数
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * 双击返回键退出
	 */
	private void exitBy2Click() {
		if (!isExit) {
			isExit = true; // 准备退出
			Toast.makeText(
					this,
					res.getString(GlobalUtil.getResourcesID(res,
							"market_confirm_exit", "string")),
					Toast.LENGTH_SHORT).show();
			Timer tExit;
			tExit = new Timer();
			// The reset runs on the Timer's own thread; exit() is inherited, since it is not
			// declared in this class.
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false; // 取消退出
				}
			}, 2000); // 2秒后取消退出状态
		} else {
			exit();
		}
	}

	/**
	 * Both network callbacks are left empty, so the login screen does nothing when the connection
	 * returns or drops.
	 */
	@Override
	public void onNetworkResumed() {
	}

	@Override
	public void onInterrupted() {
	}

	/**
	 * True for fifteen fixed broker keys, the ones whose combined-mode login keeps a trade id in
	 * preferences. The comparison is case-sensitive, unlike the equalsIgnoreCase checks used
	 * elsewhere.
	 */
	private boolean isYTHtype() {
		return GlobalUtil.currBrokerKey.equals("QLI")
				|| GlobalUtil.currBrokerKey.equals("CIS")
				|| GlobalUtil.currBrokerKey.equals("CSS")
				|| GlobalUtil.currBrokerKey.equals("GDS")
				|| GlobalUtil.currBrokerKey.equals("TFS")
				|| GlobalUtil.currBrokerKey.equals("CTS")
				|| GlobalUtil.currBrokerKey.equals("CPY")
				|| GlobalUtil.currBrokerKey.equals("GTC")
				|| GlobalUtil.currBrokerKey.equals("FFG")
				|| GlobalUtil.currBrokerKey.equals("YXS")
				|| GlobalUtil.currBrokerKey.equals("BCI")
				|| GlobalUtil.currBrokerKey.equals("OFH")
				|| GlobalUtil.currBrokerKey.equals("ECG")
				|| GlobalUtil.currBrokerKey.equals("CSI")
				|| GlobalUtil.currBrokerKey.equals("GLD");
	}

	/**
	 * GlobalUtil.updateMarketServer reports whether new server data arrived. On success the index
	 * is reset to 0 and the spinner is rebuilt for type 0 or 1, with a success or failure toast
	 * after. It is called from dialog clicks on the main thread.
	 */
	private void updateMarketServer() {
		boolean isData = GlobalUtil.updateMarketServer(this);
		int tipInfo;
		if (isData) {
			marketServerIndex = 0;
			if (serverType == 1) {
				initMarketServerInfo(serverType);
			} else if (serverType == 0) {
				initMarketServerInfo(serverType);
			}
			tipInfo = GlobalUtil.getResourcesID(res,
					"market_server_update_success", "string");
		} else {
			tipInfo = GlobalUtil.getResourcesID(res,
					"market_server_update_fail", "string");
		}

		// In combined mode the list dialog has already closed itself on the item click; the
		// market-only confirm dialog is closed here.
		confirmDialog.dismiss();
		Toast.makeText(this, tipInfo, Toast.LENGTH_SHORT).show();
	}

}
