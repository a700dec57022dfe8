/*
 * Holds process-wide trade state in static fields: login credentials and results, user info, the
 * trade server list, stock names, exchange rates and auto-connect counters. Helpers convert
 * language codes between two numbering schemes and format times, dates and market names. A static
 * initializer gives the server list one default entry.
 */
package com.fennoto.cjs.trade.service;

import com.fennoto.cjs.trade.model.FundsInfo;
import com.fennoto.cjs.trade.model.UserInfo;
import com.fennoto.common.market.model.ServerInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 公用参数
 *
 */
public class GlobalUtilTrade {
	
	public static String trac;
	public static String tracType;
	public static String jsid;
	public static String tradeUser;
	public static String tradePwd;
	public static int tradePwdType = 0;
	public static String pwd;
	
	public static UserInfo tradeUserInfo = new UserInfo();
	public static List<ServerInfo> tradeServerList = new ArrayList<ServerInfo>();
	
	public static String tradeLoginId;
	public static String tradeLoginPwd;
	public static String tradeLoginPassOk;
	public static String tradeLoginResult;
	
	public static boolean tradeAutoConnectFlag = true;
	
	
	public static final int MAX_AUTO_CONNECT_FAILED_TIMES =  3;//最大交易自连接接失败次数
	
	public static HashMap<String,String> stockNames = new HashMap<String,String>();
	
	//外汇汇率列表
	public static List<FundsInfo> mutil_Rates = new ArrayList<FundsInfo>();
	
	public static boolean priceTypeFlag = false;
	
	public static int autoConnectFaildTimes = 0;//交易自动连接失败次数
	
	public static final int CUSTOM_SIMPLE_CHINESE = 0;
	public static final int CUSTOM_TRADITIONAL_CHINESE = 1;
	public static final int CUSTOM_ENGLISH = 2;
	
	static{		
		// The list is created empty just above, so at class load this check always passes and the
		// default server is always added.
		if(GlobalUtilTrade.tradeServerList.size() == 0){
			ServerInfo serverInfo = new ServerInfo();		
			serverInfo.serverIp = "192.168.0.50";
			serverInfo.serverPort = 9000;
			GlobalUtilTrade.tradeServerList.add(serverInfo);
		}
	}
	
	/**
	 * Market codes 0, 1 and 2 become English, simplified and traditional Chinese; any other value
	 * yields 0, which is simplified Chinese.
	 */
	public static int switchMarketLangToCustom(int marketLang){
		int customLang = 0;
		switch (marketLang) {
		case 0:
			customLang = CUSTOM_ENGLISH;
			break;
		case 1:
			customLang = CUSTOM_SIMPLE_CHINESE;
			break;
		case 2:
			customLang = CUSTOM_TRADITIONAL_CHINESE;
			break;

		default:
			break;
		}
		return customLang;
	}
	
	/**
	 * Inverse of switchMarketLangToCustom; an unknown custom code maps to market code 1.
	 */
	public static int switchCustomLangToMarket(int customLang) {
		int marketLang = 1;
		switch (customLang) {
		case CUSTOM_ENGLISH:
			marketLang = 0;
			break;
			
		case CUSTOM_SIMPLE_CHINESE:
			marketLang = 1;
			break;

			
		case CUSTOM_TRADITIONAL_CHINESE:
			marketLang = 2;
			break;
 
		default:
			break;
		}
		return marketLang;
	}
	
	
	/**
	 * Inserts colons into a compact time. Five digits get a leading zero, so "93000" becomes
	 * "09:30:00"; six or more use the first six, so "143005" becomes "14:30:05". Null or shorter
	 * input is returned unchanged.
	 */
	public static String formatHHMMSSTime(String time){
		if(time != null && time.length() >= 5){
			if(time.length() == 5){
				time = "0" + time.substring(0, 1) + ":" + time.substring(1, 3) + ":" + time.substring(3);
			}else{
				time = time.substring(0, 2) + ":" + time.substring(2, 4) + ":" + time.substring(4, 6);
			}
		}
		return time;
	}
	
	public static String formatYYYYMMDDDate(String date){
		if(date != null && date.length() == 8){
			// Only input of exactly eight characters is split 4-2-2, so "12345678" becomes
			// "1234-56-78"; other lengths pass through unchanged.
			date = date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6);
		}
		return date;
	}
	/**
	 * Unknown codes give an empty string; a null code throws NullPointerException because equals
	 * is called on it.
	 */
	public static String getMaketName(String marketcode){
		String maketName = "";
		if(marketcode.equals("HKG")){
         	maketName = "港股";
         }else if(marketcode.equals("USA")){
        	 maketName= "美股";
         }else if(marketcode.equals("CNY")){
        	 maketName = "沪股通";
         }else if(marketcode.equals("SGT")){
        	 maketName = "深股通";
         }
		return maketName;
	}

}
