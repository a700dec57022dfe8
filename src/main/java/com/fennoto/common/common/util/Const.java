/*
 * Collects app-wide constants: timeouts, paging sizes, server and page paths, integer message
 * codes, item channel numbers, lists of index codes and string keys. The primitive and String
 * fields are compile-time constants, so Java copies their values into each class that reads them,
 * and changing a value means recompiling those classes too.
 */
package com.fennoto.common.common.util;

public class Const {

	public static final int TIME_OUT = 30000;
	/**
	 * Folds to 10000 at compile time, a third of TIME_OUT.
	 */
	public static final int STAYTIME = 10 * 1000;
	public static final int DEFAULT_SORT_TYPE = 0;

	public static final char DEFAULT_GROUP_TYPE = 'A';

	public static final char DEFAULT_MARKET_CODE = 'E';

	public static final int KLINE_MAX_ITEMS = 200;
	/**
	 * Integer division: 200 / 4 gives exactly 50, but a maximum that is not a multiple of four
	 * truncates, e.g. 202 / 4 is still 50.
	 */
	public static final int KLINE_ITEMS_PER_PAGE = KLINE_MAX_ITEMS / 4;// 50

	// / <summary>
	// / 默认数据请求的总条数
	// / </summary>
	public static final int DEFAULT_PAGE_SIZE = 10;

	public static final int NEWS_PAGE_SIZE = 20;

	/**
	 * Only the string value exists at runtime, and it need not match the constant name, as
	 * NETNOTTIPS shows; renaming is harmless, but editing the string makes a different key.
	 */
	public static final String SCREENOUTTIME = "screenouttime";
	public static final String NETNOTTIPS = "userdutynottips";

	/**
	 * Relative paths with no leading slash; SERVERADDRESS and SERVERADDRESS_BAK end in a slash, so
	 * appending one of these gives a single separator.
	 */
	public static final String MARKETSERVERADDRESSUPDATE = "smx/mobileServers.xml";
	public static final String ADS_URL = "smx/mobile/banner/android/quotehub.htm";

	public static final String USTIMEBAKURL = "http://api.timezonedb.com/?zone=America/New_York&format=xml&key=YOUR_API_KEY";

	/**
	 * Holds placeholders {0}, {1} and {2} in java.text.MessageFormat style, so whatever fills it
	 * must supply three arguments.
	 */
	public static final String UPDATEAPKURL = "http://www.quotehub.example/app_update/android/{0}/{1}_v{2}.apk";

	/**
	 * Ends in a question mark, so parameters can be appended directly.
	 */
	public static final String UPDATEUSTIME = "WebAPI/Api_est_time.aspx?";

	public static final String SERVERADDRESS = "http://config.quotehub.example/";
	public static final String SERVERADDRESS_BAK = "http://config.quotehub-backup.example/";
	public static final int SERVER_TIME_OUT = 3000;
	/**
	 * Those ending in an equals sign expect a code appended as the last parameter value;
	 * WEB_TOPMONEY_URL takes none.
	 */
	public static final String WEB_PRICE_URL = "http://xw.qq.com/iphone/m/finance/single_stock.htm?id=";
	public static final String WEB_MONEYFLOW_URL = "http://data.quotehub.example/Mobile/MoneyFlow.aspx?q=";
	public static final String WEB_TONBROKER_URL = "http://data.quotehub.example/Mobile/TonBroker.aspx?q=";
	public static final String WEB_TOPMONEY_URL = "http://data.quotehub.example/Mobile/TopMoney.aspx";
	public static final String WEB_ADR_URL = "http://data.quotehub.example/Mobile/Adr.aspx?q=";

	/**
	 * Two equal constants used as case labels in one switch fail to compile, so each new code
	 * needs a distinct value.
	 */
	public static final int INDEX_PRICE_RES_PROTOCAL = 15008;// 指数报价
	public static final int STOCK_CODE_RES_PROTOCAL = 15005;// 根据简拼查找所有码表
	public static final int STOCK_CODE_RES_PROTOCAL_EXT = 15038;// 根据简拼查找所有码表(包含neeqtitle)
	public static final int STOCK_PRICE_RES_PROTOCAL = 15007;// 股票报价+benefit reserve
	public static final int STOCK_PRICE_RES_PROTOCAL_L10 = 15064;// 报价+L10
	public static final int MULTI_STOCK_RES_PROTOCAL = 15034;// 股票批量查询 +sort
	public static final int STOCK_DETAIL_RES_PROTOCAL = 15015;// 股票详细信息
	public static final int STOCK_RANK_RES_PROTOCAL = 15017;// 股票排名榜
	public static final int STOCK_INFO_RES_PROTOCAL1 = 15032;// 快照数据
	public static final int STOCK_TIMER_RES_PROTOCAL = 15013;// 分时图 +
																// contractsize
	public static final int STOCK_INFO_RES_PROTOCAL = 15030;// 分时图（包含卖价）
	public static final int TRADE_DETAIL_RES_PROTOCAL = 15011;// 成交明细
	public static final int TRADE_DETAIL_RES_PROTOCAL_L10 = 15070;// L10
	public static final int MULTI_DATA_RES_PROTOCAL = 15036;// 多合一
	public static final int SERVICE_PACKAGE_RES_PROTOCAL = 30010;//服务项
	public static final int SERVICE_PACKAGE_TRADE_RES_PROTOCAL = 30068;//增值交易服务查询

	/**
	 * Request and reply codes sit one apart, as 10012 and 10013 do; the broker query and response
	 * pairs below follow the same pattern.
	 */
	public static final int PING_REQUEST_CODE = 10012;// ping
	public static final int PING_RESPONSE_CODE = 10013;// pong
	/**
	 * Channel numbers run from 0 to 6 and then jump to 8; no channel 7 is defined here.
	 */
	public static final int ITEM_CHANNEL_REPORT_SNAPSHOT_INTERNET = 0;// ひゃいく
																		// 的一盘板数据项表列数据通道标识
	public static final int ITEM_CHANNEL_SLIGHT_REPORT_SNAPSHOT = 1;// ひゃいく 的一盘板数据项表列数据通道标识
	public static final int ITEM_CHANNEL_BROKERS_LIST = 2;
	public static final int ITEM_CHANNEL_REPORT_SNAPSHOT_INTERNET_EXT = 3;
	public static final int ITEM_CHANNEL_SLIGHT_REPORT_SNAPSHOT_EXT = 4;
	public static final int ITEM_CHANNEL_MARKET_STAT_INFO = 5;
	public static final int ITEM_CHANNEL_REPORT_0 = 6;
	public static final int ITEM_CHANNEL_REPORT_SNAPSHOT_INTERNET_L10 = 8;//快照数据L10交易币种

	public static final int ITEM_DATA_TELETEXT_MSG_LENGTH = 38;

	public static final int QUERY_ITEM_DATA = 10006;// 查询指数数据
	public static final int RESPONSE_ITEM_DATA_TELETEXT_MSG = 11024;//行情详情
	/**
	 * Plain ints sharing the values 0 and 1 with the first item channels, so the compiler cannot
	 * catch one passed where the other is meant.
	 */
	public static final int GET_SGT_CODE = 0;// 7的code
	public static final int GET_HGT_CODE = 1;// 9的code
	
	public static final int QUERY_BROKER_LIST = 15049;
	public static final int RESPONSE_BROKER_LIST = 15050;
	public static final int QUERY_BROKER_NAMES = 15051;
	public static final int RESPONSE_BROKER_NAMES = 15052;
	public static final int PUSH_RESPONSE_BROKER_LIST = 11018;

	public static final int TTFRAME_DATA_BID_ASK_5_EXT_L10 = 11041;
	public static final int TTFRAME_DATA_TRADETICK_L10 = 11040;
	public static final int TTFRAME_DATA_BID_ASK = 11009;
	public static final int TTFRAME_DATA_FLOAT = 11007;
	public static final int TTFRAME_DATA_BID_ASK_5 = 11013;
	public static final int TTFRAME_DATA_BID_ASK_1 = 11012;
	public static final int TTFRAME_DATA_TRADETICK = 11014;
	public static final int TTFRAME_DATA_LASTSNAPSHOT = 11011;
	public static final int TTFRAME_DATA_SHARE_TURNOVER = 11010;
	public static final int TTFRAME_DATA_BID_ASK_1_EXT=11021;
	public static final int TTFRAME_DATA_BID_ASK_5_EXT=11022;
	public static final int TTFRAME_DATA_INT= 11023;
	
	public static final int MDPTPT_RESPONSE_CLASSIFY_NEWS_PAGE = 15042;
	public static final int MDPTPT_RESPONSENEWS_CONTEXT = 15044;
	public static final int MDPTPT_RESPONSE_NEWSCLASSIFY=15040;
	public static final int MDPTPT_RESPONSEITEMMINES_PAGE = 15046;
	public static final int MDPTPT_RESPONSEMOBILEF10_CLASSIFY = 15056;
	public static final int MDPTPT_RESPONSEMOBILEF10_CONTEXT = 15058;
	public static final int MDPTPT_RESPONSEAPPLASTVERSIONINFO = 15054;
	public static final int MDPType_CmdShutdownGuest = 30004;
	public static final int MDPTPT_ResponseBlockItemCode = 15083;
	public static final double FONTSIZE_BIG = 0.1;

	/**
	 * final fixes only the array reference, so any code can still reassign elements for every
	 * reader. Each Delayeds list is its base list without EHIFC, and each ShowUS list appends
	 * NDJI, NNASDAQ and NSP500, so an edit to one list usually belongs in its variants too.
	 */
	public static final String[] notAStockCodes = new String[] { "EHSI",
			"EHIFC", "EHSCEI", "EHSCCI", };
	public static final String[] notAStockCodeDelayeds = new String[] { "EHSI",
			"EHSCEI", "EHSCCI", };
	
	public static final String[] AStockCode = new String[] { "EHSI",
			"EHIFC", "B1A0001", "A399001", "A399300", };
	public static final String[] AStockCodeDelayeds = new String[] { "EHSI", "B1A0001",
			"A399001", "A399300", };
	
	public static final String[] notAStockCodesShowUS = new String[] { "EHSI",
			"EHIFC", "EHSCEI", "EHSCCI", "NDJI", "NNASDAQ","NSP500"};
	public static final String[] notAStockCodeDelayedsShowUS = new String[] { "EHSI",
			"EHSCEI", "EHSCCI", "NDJI", "NNASDAQ","NSP500" };
	
	public static final String[] AStockCodeShowUS = new String[] { "EHSI",
			"EHIFC", "B1A0001", "A399001", "A399300", "NDJI", "NNASDAQ","NSP500"};
	public static final String[] AStockCodeDelayedsShowUS = new String[] { "EHSI", "B1A0001",
			"A399001", "A399300", "NDJI", "NNASDAQ","NSP500" };
	
	//Business variable
	public static final int RATE_ACCURACY = 2;
	
	/**
	 * A constant boolean, so a condition on it is settled when the reading class is compiled.
	 */
	public static final boolean isTenPrice = true;
    
	public static final String CLICKPRICESERVICESSELECTINDEX = "clickPriceServicesSelectIndex";
	
	/**
	 * Each key's string value is the camel-case form of its constant name.
	 */
	public static final String TRADEPARAMETERISSHOWTRADECONFIRMDIALOG = "tradeParameterIsShowTradeConfirmDialog";
	public static final String TRADEPARAMETERDEFAULTBUYNUMBER = "tradeParameterDefaultBuyNumber";
	public static final String TRADEPARAMETERDEFAULTBUYPRICE = "tradeParameterDefaultBuyPrice";
	public static final String TRADEPARAMETERDEFAULTSALENUMBER = "tradeParameterDefaultSaleNumber";
	public static final String TRADEPARAMETERDEFAULTSALEPRICE = "tradeParameterDefaultSalePrice";
}
