/*
 * Holds app-wide mutable state as public static fields, plus helpers that the market and trade
 * screens share. The server lists are refreshed by downloading text: an XML file for market
 * servers and key="value" blocks for trade servers. Each list is parsed, its database table is
 * cleared once, and rows whose IP and port are not already stored are inserted. The three download
 * methods share the static contentStr buffer. The other helpers set the locale from the language
 * field, pick up and down colours, map stock codes to markets, compare dotted versions, and run a
 * trade inactivity lock: screenOutTime strips trade activities once idle minutes reach
 * actionOutTime, and showScreenOutTimeDialog takes the trade password to restart the timer.
 * Resource lookups by name use applicationPackageName, so that field must be set before those
 * lookups run.
 */
package com.fennoto.common.market.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.text.InputType;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.Toast;

import com.fennoto.common.common.util.SharePreferenceUtil;
import com.fennoto.common.common.util.StringUtil;
import com.fennoto.common.market.BaseActivity;
import com.fennoto.common.market.MainActivity;
import com.fennoto.common.market.model.MultiStock;
import com.fennoto.common.market.model.ServerInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class GlobalUtil {
	/**
	 * When true, updateTradeServer reads the URL from the string resource ending in "_uat" instead
	 * of the normal one.
	 */
	public static boolean ISUAT = false;
	public static String DATABASE_NAME;
	public static int DATABASE_VERSION;
	public static String softVersion;
	public static String softVersionUpdate;
	public static String applicationPackageName;
	/**
	 * screenOutTime only acts when this equals "CTS".
	 */
	public static String	currBrokerKey;
	public static String	currBrokerPrefix;
	/**
	 * This and the following name fields hold the broker prefix followed by a fixed suffix, as
	 * built by setAllValue.
	 */
	public static String	tradeBuyClassName;
	public static String	tradeSaleClassName;
	public static String	tradeChangeOrderClassName;
	public static String	tradeLoginClassName;
	public static String	tradeMainClassName;
	public static String	tradeProtocalClassName;
	public static String tradeMarketTradeLoginImpl;
	public static boolean	isLoginFromMainActivity = false;
	public static boolean	isShutdownGuestDialogShow	= false;
	public static boolean	isNetErrDialogShow	= false;
	/**
	 * Starts at -1; screenOutTime only checks for a timeout while this is 0.
	 */
	public static int tradeLoginState = -1;
	public static int clickPriceServiceSelectIndex = 0;
	public static long totalSendFlow	= 0;
	public static long totalReceiveFlow	= 0;
	public static boolean				isExitApp	    = false;
	public static boolean				marketortradelogin= false;
	
	public static Date					clearSystemTime;
	public static long					beginSystemTime	= 0;
	/**
	 * Idle limit in minutes, compared against a minute count; while it is 0, screenOutTime does
	 * nothing.
	 */
	public static long					actionOutTime =0L;
	/**
	 * Set to true once the timeout has fired, which stops screenOutTime from firing again until a
	 * correct password in the lock dialog clears it.
	 */
	public static boolean				actionIsBooleanOutTime =false;
	/**
	 * Last activity time as whole minutes since the epoch; the lock dialog sets it this way, and
	 * while it is 0 the timeout check is skipped.
	 */
	public static long					afterActionTime = 0;
	public static boolean				isLogout	= false;
	public static boolean				isDialogShow	= false;
	public static Dialog				currDialog;

	
	/**
	 * These codes are the values that setLocale and initStockMap switch on for the language field.
	 */
	public static final int ENGLISH = 0;
	public static final int SIMPLE_CHINESE = 1;
	public static final int TRADITIONAL_CHINESE = 2;

	public static SharePreferenceUtil mSharePreferenceUtil;
	
	/**
	 * The lock dialog compares the typed password against this value, so it must be non-null
	 * before the positive button is pressed.
	 */
	public static String tradeLoginPWD;
	
	public static int language = SIMPLE_CHINESE;

	/**
	 * Colour scheme selector in the same form as getStockColor's usage argument: 0 gives up red
	 * and down green, 1 swaps them.
	 */
	public static int usage   = 0;

	public static int max_items	 = 30;
	public static int trade_items= 30;
	public static int interval_time= 30;
	public static int pushFlag = 1;
	
	public static int upColor	 = Color.RED;
	public static int downColor = Color.GREEN;
	public static int otherColor= Color.WHITE;
	
	public static int loginSucc = -1;

	public static List<ServerInfo> serverList = new ArrayList<ServerInfo>();

	public static List<ServerInfo> clickPriceServicesList;
	public static List<ServerInfo> tradeServerList = new ArrayList<ServerInfo>();
	
	public static int marketServerType;
	
	/**
	 * hasUSAServicePkg scans all five slots.
	 */
	public static int[] servicePkg = new int[5];

	public static String codes = "";

	public static List<String> stockHistory = new ArrayList<String>();
	public static boolean modelLock = false;
	public static float[] timerGraphicsArray = new float[2];
	public static List<String> defaultStockKey = new ArrayList<String>();
	public static List<String> stockNames = new ArrayList<String>(); 
	public static HashMap<String, String> allStockMap = new HashMap<String, String>();
	public static LinkedHashMap<String, String> defaultStockMap = new LinkedHashMap<String, String>();
	public static float preClose = 0;
	
	public static boolean isShowFivePrice = false;
	public static boolean isshowqqprice = false;
	
	public static int ResponseState=0;
	public static boolean isshowadv = false;
	/**
	 * Base URL for the market server list; updateMarketServer appends a path to it, and a null or
	 * blank value makes each update method return early.
	 */
	public static String ServerAddress = "http://config.example/";
	
	public static MultiStock LEDMultiStock;
	public static String searchMarketType = "";
	
	public static long DEFAULT_Checksum = 0;
	public static boolean isTrade = false;
	public static final int MAX_AUTO_CONNECT_FAILED_TIMES = 3;
	public static int autoConnectFaildTimes = 0;
	public static boolean isDelayedService;
	public static byte[] sessionId = new byte[33];
	
	public static byte[] userLoginInfo = new byte[86];
	public static boolean isMoreBroker=false;
	public static String firstLogin = "1";
	public static String[]							adrStockArray;
	public static boolean ISSHOWOTHERMARKET;
	public static boolean ISSHOWUSSTOCKMARKET;
	public static String loginId;
	public static boolean pauseCheck = false;
	public static int screenWidth;
	// Difference between local time and US server time, in milliseconds
	public static double usTimeSpacing;


	/**
	 * Any language value other than the three codes keeps the device default locale; only the
	 * configuration of the Resources object passed in is changed.
	 */
	public static void setLocale(Resources res) {
		Locale locale = Locale.getDefault();
		switch (language) {
		case ENGLISH:
			locale = Locale.ENGLISH;
			break;
		case SIMPLE_CHINESE:
			locale = Locale.SIMPLIFIED_CHINESE;
			break;
		case TRADITIONAL_CHINESE:
			locale = Locale.TAIWAN;
			break;
		default:
			break;
		}
	    Configuration cfg = res.getConfiguration();
	    cfg.locale = locale;
	    res.updateConfiguration(cfg, null);
	}
	static {
		if(ISSHOWOTHERMARKET){
			defaultStockKey.add("B1A0001");
			defaultStockKey.add("A399001");
			defaultStockKey.add("A399300");
		}
		
		defaultStockKey.add("EHSI");
		defaultStockKey.add("EHIFC");

	}
	/**
	 * Keys have the form "order|code" and values "flag|label"; the English and simplified branches
	 * insert the same text. Because the map is linked, iteration follows insertion order, so with
	 * the extra markets shown the order is 01, 02, 05, 03, 04. Repeated calls overwrite the same
	 * keys instead of adding duplicates.
	 */
	public static void initStockMap() {
		switch (language) {
		case ENGLISH:
			if(ISSHOWOTHERMARKET){
			defaultStockMap.put("01|B1A0001", "2|\u4e0a\u8bc1\u6307\u6570");
			defaultStockMap.put("02|A399001", "2|\u6df1\u8bc1\u6307\u6570");
			defaultStockMap.put("05|A399300", "2|\u6caa\u6df1300");
			}
			defaultStockMap.put("03|EHSI", "0|\u6052\u751f\u6307\u6570");
			defaultStockMap.put("04|EHIFC", "0|\u6052\u6307\u73b0\u6708\u8fde\u7eed");
			break;
		case SIMPLE_CHINESE:
			if(ISSHOWOTHERMARKET){
			defaultStockMap.put("01|B1A0001", "2|\u4e0a\u8bc1\u6307\u6570");
			defaultStockMap.put("02|A399001", "2|\u6df1\u8bc1\u6307\u6570");
			defaultStockMap.put("05|A399300", "2|\u6caa\u6df1300");
			}
			defaultStockMap.put("03|EHSI", "0|\u6052\u751f\u6307\u6570");
			defaultStockMap.put("04|EHIFC", "0|\u6052\u6307\u73b0\u6708\u8fde\u7eed");
			break;
		case TRADITIONAL_CHINESE:
			if(ISSHOWOTHERMARKET){
			defaultStockMap.put("01|B1A0001", "2|\u4e0a\u8b49\u6307\u6578");
			defaultStockMap.put("02|A399001", "2|\u6df1\u8b49\u6307\u6578");
			defaultStockMap.put("05|A399300", "2|\u6eec\u6df1300");
			}
			defaultStockMap.put("03|EHSI", "0|\u6052\u751f\u6307\u6578");
			defaultStockMap.put("04|EHIFC", "0|\u6052\u6307\u73fe\u6708\u9023\u7e8c");
			break;
		default:
			break;
		}
	}
	/**
	 * With usage 0, upDown 0 gives red, 1 gives green and any other value white; usage 1 swaps red
	 * and green. Any other usage returns the otherColor field unchanged. Colours are resolved by
	 * resource name in the app package.
	 */
	public static int getStockColor(Resources res,int usage,int upDown){
		int color = otherColor;
		if(usage==0){
			if(upDown==0){
				color = res.getColor(GlobalUtil.getResourcesID(res, "red", "color"));
			}else if(upDown==1){
				color = res.getColor(GlobalUtil.getResourcesID(res, "green", "color"));
			}else{
				color = res.getColor(GlobalUtil.getResourcesID(res, "white", "color"));
			}
		}else if(usage==1){
			if(upDown==0){
				color = res.getColor(GlobalUtil.getResourcesID(res, "green", "color"));
			}else if(upDown==1){
				color = res.getColor(GlobalUtil.getResourcesID(res, "red", "color"));
			}else{
				color = res.getColor(GlobalUtil.getResourcesID(res, "white", "color"));
			}
		}
		return color;
	}
	/**
	 * Only the first character decides: for example "A399001" gives "SZB" and "N..." gives "USA".
	 * 'E' and any unlisted letter give "HKG", and an empty string throws
	 * StringIndexOutOfBoundsException.
	 */
	public static String getMarketCode(String stockCode) {
		String marketCode;
		char x = stockCode.charAt(0);
		if (x == 'E') {
			marketCode = "HKG";
		}else if (x == 'N') {
			marketCode = "USA";
		}else if (x == 'A') {
			marketCode = "SZB";
		}else if(x=='B'){
			marketCode = "SHB";
		}else{
			marketCode = "HKG";
		}
		
		return marketCode;
	}
	/**
	 * Working buffer for downloaded text, shared by updateMarketServer, updateTradeServer and
	 * updateUSTime.
	 */
	private static String contentStr;
	/**
	 * Returns true only when at least one new row was inserted and parsing finished without an
	 * exception.
	 */
	public static boolean updateMarketServer(Context context){
		boolean insertFlag = false; 
		DBProvider db = new DBProvider(context);
		if(ServerAddress==null || "".equals(ServerAddress.trim())){
			return insertFlag;
		}
		contentStr = new HttpConn().getInput(ServerAddress+"smx/mobileServers.xml");
		// The reply must contain '<'; anything before the first '<' is dropped so the parser
		// starts at the markup.
		if(contentStr ==null || contentStr.indexOf("<") < 0){
			return insertFlag;
		}
		contentStr = contentStr.substring(contentStr.indexOf("<"),contentStr.length());
		
		String serverKey = null;
		String serverName = null;
		String serverIp = null;
		String serverPort = null;
		String realTime = null;
		String operator = null;
		// Parser state: 0 is outside a server element, 1 is inside one, and 2 is inside that
		// server's name element.
		int step = 0;
		boolean delFlag = false;
		try {
			XmlPullParser parser = Xml.newPullParser();
			// Takes each char as one ISO-8859-1 byte and decodes the bytes again as UTF-8, which
			// assumes getInput produced one char per received byte.
			contentStr = new String (contentStr.getBytes("ISO-8859-1"), "UTF-8");
			parser.setInput(new StringReader(contentStr));
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
					case XmlPullParser.START_TAG:
						if ("server".equals(parser.getName())) {
							step = 1;
							serverKey = null;
							serverName = null;
							serverIp = null;
							serverPort = null;
							realTime = null;
							operator = null;
						} else if(step == 1){
							if ("key".equals(parser.getName())) { 
								serverKey = parser.nextText();
							} else if ("ip".equals(parser.getName())) { 
								serverIp = parser.nextText();
							} else if ("port".equals(parser.getName())) { 
								serverPort = parser.nextText();
							}else if ("realtime".equals(parser.getName())) { 
								realTime = parser.nextText();
							}else if ("operator".equals(parser.getName())) { 
								operator = parser.nextText();
							}else if ("name".equals(parser.getName())) { 
								step = 2;
							}
						} else if(step == 2){
							// The name becomes "chs|cht", the two language variants joined by a
							// bar.
							if ("chs".equals(parser.getName())) { 
								serverName = parser.nextText();
							}else if ("cht".equals(parser.getName())) { 
								serverName += "|" + parser.nextText();
							}
						}
						break;
					case XmlPullParser.END_TAG:
						// Inside a server element, this check runs at every closing tag once name,
						// IP, port and realtime are set, so the same server can reach the insert
						// more than once; the select by IP and port below keeps it to one row.
						if(step == 2){
							if ("name".equals(parser.getName())) { 
								step = 1;
							}
						}else if(step == 1 && serverName != null && serverIp != null && serverPort != null && realTime!=null){
							// The old server list is cleared once, before the first complete entry is stored
							if(!delFlag){
								delFlag = true;
								db.execSQL("delete from info_servers");
							}
							// A port that is not an integer throws; the catch below then returns
							// false, even if the table was already cleared or rows were inserted.
							int portValue = Integer.parseInt(serverPort.trim());
							Cursor c = db.query("select servername,serverip,serverport from info_servers where serverip="+sqlText(serverIp)+" and serverport="+portValue, null);
							if(c == null || c.getCount()==0){
								insertFlag = true;
								db.execSQL("insert into info_servers(serverkey,servername,serverip,serverport,realTime,operator) values("+sqlText(serverKey)+", "+sqlText(serverName)+","+sqlText(serverIp)+","+portValue+","+sqlText(realTime)+","+sqlText(operator)+");");
							}
							c.close();
						}
						// Closing a server element resets the state, so tags between servers are
						// ignored.
						if ("server".equals(parser.getName())) {
							step = 0;
						}
						break;
						
					default:
						break;
				}
				event = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			insertFlag = false;
		}
		return insertFlag;
	}
	
	
	/**
	 * True if any of the five servicePkg slots holds one of the three listed codes.
	 */
	public static boolean hasUSAServicePkg(){
		boolean hasUSA = false;
		for(int i = 0;i<servicePkg.length;i++){
			if(servicePkg[i]==30700 ||
			    servicePkg[i]==30710 ||
				servicePkg[i]==30720){
				hasUSA = true;
			}
		}
		return hasUSA;
		
	}

	/**
	 * For example, prefix "abc_" gives tradeBuyClassName "abc_trade_buyclassname".
	 */
	public static void setAllValue(String prefix)
	{
		currBrokerPrefix = prefix;
		tradeBuyClassName = prefix + "trade_buyclassname";
		tradeSaleClassName = prefix + "trade_saleclassname";
		tradeChangeOrderClassName = prefix + "trade_changeorderclassname";
		tradeLoginClassName = prefix + "trade_loginclassname";
		tradeMainClassName = prefix + "trade_mainclassname";
		tradeProtocalClassName = prefix + "trade_protocalclassname";
		tradeMarketTradeLoginImpl = prefix + "trade_markettradeloginimpl";
	}
	
	/**
	 * Runs an IP lookup on a background thread and sets isShowFivePrice to true when the reported
	 * country_id is "CN", false otherwise. The flag is left unchanged on a non-zero code or an
	 * exception. The result arrives asynchronously, so code that reads the flag right after this
	 * call may still see the old value.
	 */
	public static void isChina(){
		new Thread(){
			public void run() {
				try {
					String url = "http://ip.taobao.com/service/getIpInfo.php?ip=myip";
					// On failure sendURLPost returns null, the JSONObject constructor then throws,
					// and the catch below absorbs it.
					String urlContent = sendURLPost(url);
					JSONObject jsonResponse = new JSONObject(urlContent);
					int code =jsonResponse.getInt("code");
					if (code==0) {
						String countryid = jsonResponse.getJSONObject("data").getString("country_id");
						if ("CN".equals(countryid)) {
							GlobalUtil.isShowFivePrice = true;
						}else {
							GlobalUtil.isShowFivePrice = false;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}
	
	
	/**
	 * Sends a GET request with a three-second read timeout and returns the whole body decoded as
	 * UTF-8, or null on any exception. The stream and connection are closed in finally in both
	 * cases.
	 */
	public static String sendURLPost(String address) {
		HttpURLConnection conn = null;
		InputStream inputStream = null;
		String content = null;
		String urlString = new StringBuffer().append(address).toString();
		try {
			URL url = new URL(urlString);
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setDoOutput(false);
			conn.setDoInput(true);
			conn.setReadTimeout(1000 * 3);
			inputStream = conn.getInputStream();
			byte[] data = readInputStream(inputStream);
			content = new String(data,"utf-8");


		} catch (Exception e) {
			e.printStackTrace();
			return content;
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
	 * Copies the stream in 1024-byte chunks until read returns -1; it does not close the input
	 * stream, which stays with the caller.
	 */
	public static byte[] readInputStream(InputStream inputStream) throws IOException {
		byte[] buffer = new byte[1024];
		int len = 0;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		while ((len = inputStream.read(buffer)) != -1) {
			bos.write(buffer, 0, len);
		}
		bos.close();
		return bos.toByteArray();
	} 
	/**
	 * The URL comes from the string resource named prefix + "trade_server_update_url" (or with
	 * "_uat"), for example "abc_trade_server_update_url". ServerAddress only gates the call and is
	 * not part of this URL.
	 */
	public static boolean updateTradeServer(Context context, String prefix){
		boolean insertFlag = false; 
		if(ServerAddress==null || "".equals(ServerAddress.trim())){
			return insertFlag;
		}
		Resources res = context.getResources();
		
		if (ISUAT) {
			int trade_server_update_url_UAT = 0;
			trade_server_update_url_UAT = res.getIdentifier(prefix+"trade_server_update_url_uat", "string",applicationPackageName);
			httpURL = res.getString(trade_server_update_url_UAT);
		}else {
			int trade_server_update_url = 0;
			trade_server_update_url = res.getIdentifier(prefix+"trade_server_update_url", "string",applicationPackageName);
			httpURL = res.getString(trade_server_update_url);
		}
		DBProvider db = new DBProvider(context);
		contentStr = new HttpConn().getInput(httpURL);
		if(contentStr ==null || "".equals(contentStr.trim())){
			return insertFlag;
		}
		
		String serverKey = null;
		String serverName = null;
		String serverIp = null;
		String serverPort = null;
		boolean delFlag = false;
		try {
			// Decodes the text as GBK and then lowercases all of it, so property names are matched
			// in lower case and the stored values are lower case too.
			contentStr = new String (contentStr.getBytes("ISO-8859-1"), "GBK");
			contentStr = contentStr.toLowerCase();
			// Each server entry starts with "cms_server_" and runs up to the next one
			int start = contentStr.indexOf("cms_server_");
			int end = -1;
			// For example, the text "cms_server_1 ... cms_server_2 ..." yields two blocks; the
			// last block runs to the end of the text.
			while(start>-1){
				start += "cms_server_".length();
				end = contentStr.indexOf("cms_server_",start);
				String block = null;
				if(end > start){
					block = StringUtil.delBlank(contentStr.substring(start,end));
					start = end;
				}else{
					block = StringUtil.delBlank(contentStr.substring(start));
					start = -1;
				}
				serverKey = getProperty(block, "key");
				serverName = getProperty(block, "servername");
				serverIp = getProperty(block, "serverip");
				serverPort = getProperty(block, "serverport");
				// The table is cleared once, before the first block is stored, whatever that block
				// contains.
				if(!delFlag){
					delFlag = true;
					db.execSQL("delete from trade_servers");
				}
				// A missing or blank port is stored as 80.
				if(serverPort == null || "".equals(serverPort.trim())){
					serverPort = "80";
				}
				int portValue = Integer.parseInt(serverPort.trim());
				// A row is inserted only if no existing row has the same IP and port.
				Cursor c = db.query("select servername,serverip,serverport from trade_servers where serverip="+sqlText(serverIp)+" and serverport="+portValue, null);
				if(c == null || c.getCount()==0){
					insertFlag = true;
					db.execSQL("insert into trade_servers(serverkey,servername,serverip,serverport) values("+sqlText(serverKey)+", "+sqlText(serverName)+","+sqlText(serverIp)+","+portValue+");");
				}
				c.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			insertFlag = false;
		}
		return insertFlag;
	}

	
    
    /**
     * The url argument is fetched, but the method still returns early when ServerAddress is blank.
     * Each timestamp element is read as seconds and turned into milliseconds, and the last one
     * found wins. For example, timestamp 1000 gives 1,000,000 ms, and a local clock of 1,000,500
     * ms stores 500.
     */
    public static void updateUSTime(Context context, String url) {
		if(ServerAddress==null || "".equals(ServerAddress.trim())){
			return;
		}
		contentStr = new HttpConn().getInput(url);
		if(contentStr ==null || "".equals(contentStr.trim())){
			return;
		}
		try {
			contentStr = new String (contentStr.getBytes("ISO-8859-1"), "GBK");
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(contentStr));
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_TAG:
					if ("timestamp".equalsIgnoreCase(parser.getName())) {
						// A non-numeric timestamp throws, the catch below absorbs it, and
						// usTimeSpacing keeps its earlier value.
						double usTime = Long.parseLong(parser.nextText())*1000.0;
						usTimeSpacing = (System.currentTimeMillis()-usTime);
					}
					break;					
				default:
					break;
				}
				event = parser.next();
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return;
	}    

    /**
     * Holds the URL last used by updateTradeServer.
     */
    private static String httpURL;

	/**
	 * Quotes the value for SQL; a null value first becomes the four-letter text "null" and is
	 * stored that way.
	 */
	private static String sqlText(String value){
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}
	// Reads a quoted value written as key="value"; returns "" when missing or spanning lines
	private static String getProperty(String content,String key){
		String result = "";
		String tmp = key + "=";
		if(content == null){
			result = "";
		}else{
			// Uses the first occurrence of key + "=". For example, "key" in the text key="ab"
			// gives "ab"; a value without an opening quote, or with no closing quote, gives "".
			int start = content.indexOf(tmp);
			int end = -1;
			if(start > -1){
				start = start + tmp.length();
				if(content.substring(start).startsWith("\"")){
					end = content.indexOf("\"", start + 1);
					if(end > -1){
						result = content.substring(start + 1,end);
					}
					if(result == null || result.indexOf("\r") > -1 || result.indexOf("\n") > -1){
						result = "";
					}
				}
			}
		}
		return result;
	}
	/**
	 * Slides along the x axis from startPosition to endPosition over 300 ms and keeps the final
	 * position because fill-after is set.
	 */
	public static Animation getTradeToolBarSelectAnimation(float startPosition,float endPosition){
		Animation animation = new TranslateAnimation(startPosition, endPosition, 0, 0) ;
		animation.setFillAfter(true);
		animation.setDuration(300);
		return animation;
	}
	
	/**
	 * Returns 0 when no resource of that name and type exists in applicationPackageName.
	 */
	public static int getResourcesID(Resources res,String key,String type){
		return res.getIdentifier(key, type, applicationPackageName);
	}
	
	public static int getResStringID(ContextWrapper contextWrapper,String str){
		int str_l = contextWrapper.getResources().getIdentifier(str, "string", applicationPackageName);
		return str_l;
	}
	
	/**
	 * For example, with afterActionTime 100 and actionOutTime 5, the timeout fires at minute 105.
	 * The trade entries are removed from the activity stack from the top down, so a removal does
	 * not shift indices that are still to be visited. If the current activity is a trade screen,
	 * MainActivity is brought to the front and the current activity is finished.
	 */
	public static void screenOutTime(){
		if("CTS".equals(GlobalUtil.currBrokerKey)&&isTrade&&afterActionTime!=0&&
				tradeLoginState==0&&actionIsBooleanOutTime==false&&actionOutTime!=0){
			// Compared in minutes
			long localTime=System.currentTimeMillis()/(1000*60);
			if(localTime-afterActionTime>=actionOutTime){
				System.out.println("~~~~~~~~~~~~~~~~  \u5c4f\u5e55\u4ee5\u8d85\u65f6  ~~~~~~~~~~~~~~~~~~");
				int stackitem = BaseActivity.getActivityStackList().size();
				for(int i = stackitem-1;i>=0;i--){
					// Each stack entry is a Map whose first key is the activity's class.
					Class<? extends Activity> activityClass = (Class<? extends Activity>) ((Map<?, ?>) BaseActivity.getActivityStackList().get(i)).keySet().iterator().next();
					String classname = activityClass.getName();
					if(classname.indexOf("trade") != -1){
						System.out.println("~~~~~~~~~~~~~~~~  className\uff1a"+classname+"\t\u4ee5\u4ece\u5386\u53f2\u5806\u6808\u79fb\u9664  ~~~~~~~~~~~~~~~~~~");
						BaseActivity.getActivityStackList().remove(i);
					}
				}
				if(BaseActivity.getCurrentActivity().getClass().getName().indexOf("trade") != -1){
					Intent  intent = new Intent();
					intent.setClass(BaseActivity.getCurrentActivity(),MainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					BaseActivity.getCurrentActivity().startActivity(intent);
					BaseActivity.getCurrentActivity().finish();
				}
				actionIsBooleanOutTime = true;
			}
		}
	}
	private static EditText passEditText;
	
	/**
	 * Needs a current activity from BaseActivity. The back key is consumed, so the dialog cannot
	 * be left with back, and the password field is kept in a static so the button listener can
	 * read it.
	 */
	public static void showScreenOutTimeDialog(){
		final Resources res = BaseActivity.getCurrentActivity().getResources();
		passEditText = new EditText(BaseActivity.getCurrentActivity());
		passEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		AlertDialog passAlertDialog = new AlertDialog.Builder(BaseActivity.getCurrentActivity())
		.setTitle(getResourcesID(res, "trade_lockscreen_prompt_title", "string"))
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
				boolean b = false;
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					b = true;
				}
				return b;
			}
		})
		.setView(passEditText)
		.setPositiveButton(getResourcesID(res, "trade_lockscreen_submit_button", "string"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String info = "";
				String localPassWord = passEditText.getText().toString().trim();
				// A match restarts the idle clock in minutes, clears the timeout flag and lets the
				// dialog close. An empty or wrong entry keeps the dialog open and shows the
				// matching message.
				if(tradeLoginPWD.equals(localPassWord)){
					afterActionTime=System.currentTimeMillis()/(1000*60);
					actionIsBooleanOutTime=false;
					isShowDialog(dialog, true);
					info = "trade_lockscreen_password_success";
				}else{
					if("".equals(localPassWord)){
						isShowDialog(dialog, false);
						info = "trade_lockscreen_password_isnull";
					}else{
						isShowDialog(dialog, false);
						info = "trade_lockscreen_password_error_info";
					}
				}
				Toast.makeText(BaseActivity.getCurrentActivity(),GlobalUtil.getResourcesID(BaseActivity.getCurrentActivity().getResources(), info, "string"),Toast.LENGTH_SHORT).show();
			}
		})
		.setNegativeButton(getResourcesID(res, "key_cancel", "string"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancel closes the dialog without resetting the timer, so actionIsBooleanOutTime
				// stays true.
				isShowDialog(dialog, true);
				return;
			}
		}).create();
		passAlertDialog.show();
	}
	// Sets the dialog's internal "mShowing" flag; false keeps it open after a button click
	private static void isShowDialog(DialogInterface dialog, boolean isTrue){
		try {
			Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
			field.setAccessible(true);
			field.set(dialog, isTrue);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
	/**
	 * Each character found in the first table is replaced by the character at the same index in
	 * the second table; all other characters are copied unchanged.
	 */
	public static String getFantiCPY(String name){
		String newName = "";
		String jtPy="\u4eac\u534e\u5c71\u4e00\u751f\u4ea7\u4ea4\u6613\u670d\u52a1\u5668\u5916\u5185\u7f51\u6d4b\u8bd5";
		String ftPy="\u4eac\u83ef\u5c71\u4e00\u751f\u7523\u4ea4\u6613\u670d\u52d9\u5668\u5916\u5167\u7db2\u6e2c\u8a66";
		for(int i = 0; i< name.length();i++){
			char temp = name.charAt(i);
			if(jtPy.indexOf(temp) != -1){
				newName += ftPy.charAt(jtPy.indexOf(temp));
			}else{
				newName += temp;
			}
		}
		return newName;
	}
	/**
	 * Compares the numeric parts pairwise up to the shorter length and returns 1 if softversion is
	 * newer, -1 if serverversion is newer, else 0. For example, "1.2.3" against "1.10" gives -1,
	 * and "1.2" against "1.2.1" gives 0. A non-numeric part stops the loop, and the return in
	 * finally yields the result so far.
	 */
	public static int compareVersion(String softversion,String serverversion){
		int isNew=0;
		String[] softversion1=softversion.split("\\.");
		String[] server1=serverversion.split("\\.");
		int maxl=softversion1.length;
		if(softversion1.length>server1.length){
			maxl=server1.length;
		}else{
			maxl=softversion1.length;
		}
		try{
			for (int i = 0; i < maxl; i++) {
				if(Integer.parseInt(softversion1[i])>Integer.parseInt(server1[i])){
					isNew=1;
					break;
				}else if(Integer.parseInt(softversion1[i])<Integer.parseInt(server1[i])){
					isNew=-1;
					break;
				}
			}
		}catch (Exception e) {
		}finally{
			return isNew;
		}
	}
}
