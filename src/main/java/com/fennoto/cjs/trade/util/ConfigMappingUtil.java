/*
 * Turns Android string-array resources whose items read code:name into code lists and code-to-name
 * lookups for markets, order sides, order statuses, offer types, stock types and currencies. Every
 * public name lookup first calls its load method, which fills the map for the resources' locale
 * once (zh_TW into the traditional map, any other locale into the simple one). It then calls a
 * private lookup that picks a map by GlobalUtil.language instead. The code-array getters split the
 * same resources and cache one array per category for all locales. All caches are static and live
 * for the process.
 */
package com.fennoto.cjs.trade.util;

import android.content.res.Resources;

import com.fennoto.common.market.service.GlobalUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Only static members; nothing here needs an instance.
 */
public class ConfigMappingUtil {
	/**
	 * Codes in resource order; built once by getMarketCodeArray and then returned unchanged,
	 * whatever the locale.
	 */
	private static String[] marketCodeArray;
	/**
	 * Name halves of the market items, cached separately for zh_TW and for every other locale.
	 */
	private static String[] marketNameTraditionalChineseArray;
	private static String[] marketNameSimpleChineseArray;
	/**
	 * Code-to-name maps per locale group; each stays null until loadMarketConfig runs under that
	 * locale.
	 */
	private static Map<String, String> marketTraditionalChineseMap;
	private static Map<String, String> marketSimpleChineseMap;
	
	/**
	 * Fills only the current locale's map and returns at once if it exists, so a later locale
	 * change loads the other map but never rebuilds one already made. Items split on ':': "X:Name"
	 * maps X to Name, and "X:A:B" maps X to A. An item with no name part, such as "X" or "X:",
	 * makes splitedItems[1] throw ArrayIndexOutOfBoundsException after the map was created, so a
	 * partly filled map is then treated as loaded.
	 */
	private static void loadMarketConfig(Resources res) throws Resources.NotFoundException{
		Locale locale = res.getConfiguration().locale;
		
		// Locale.equals compares language, country and variant, so zh_TW takes the traditional
		// branch while zh_HK or zh_CN take the simple one.
		if (Locale.TAIWAN.equals(locale)){
			if (marketTraditionalChineseMap != null) return;			
			marketTraditionalChineseMap = new HashMap<String, String>();
		}
		else{
			if (marketSimpleChineseMap != null) return;			
			marketSimpleChineseMap = new HashMap<String, String>();
		}
		
		// items are code:name, need to split
		String[] marketMapArr = res.getStringArray(GlobalUtil.getResourcesID(res, "cjs_trade_market_list", "array"));
		
		for(int i=0; i<marketMapArr.length; i++){
        	// A repeated code keeps the name of its last item, because put replaces the earlier
        	// value.
        	String[] splitedItems = marketMapArr[i].split(":");
        	if (Locale.TAIWAN.equals(locale))
        		marketTraditionalChineseMap.put(splitedItems[0], splitedItems[1]);
        	else
        		marketSimpleChineseMap.put(splitedItems[0], splitedItems[1]);
        }
	}
	
	public static String[] getMarketCodeArray(Resources res){
		if (marketCodeArray == null){			
			// getStringArray throws Resources.NotFoundException if the id returned for this name
			// is not a valid array resource.
			String[] marketMapArr = res.getStringArray(GlobalUtil.getResourcesID(res, "cjs_trade_market_list", "array"));
			marketCodeArray = new String[marketMapArr.length];
			
			for(int i=0; i<marketMapArr.length; i++){        	
	        	String[] splitedItems = marketMapArr[i].split(":");
	        	marketCodeArray[i] = splitedItems[0];
	        }
		}		
		return marketCodeArray;
	}
	
	/**
	 * Unlike the code getter, this reads the resource on every call, before the cache check.
	 * Position i holds the text between the first and second ':' of item i, so it lines up with
	 * getMarketCodeArray only when both were built from identically ordered resource arrays.
	 */
	public static String[] getMarketNameArray(Resources res){
		Locale locale = res.getConfiguration().locale;
		
		String[] marketMapArr = res.getStringArray(GlobalUtil.getResourcesID(res, "cjs_trade_market_list", "array"));
		String[] marketNameArray;
		if (Locale.TAIWAN.equals(locale)){
			if(marketNameTraditionalChineseArray != null) return marketNameTraditionalChineseArray;			
			marketNameTraditionalChineseArray = new String[marketMapArr.length];
			// Aliases the chosen cache field, so the loop below fills the cached array directly.
			marketNameArray = marketNameTraditionalChineseArray;
        }		
		else{
			if(marketNameSimpleChineseArray != null) return marketNameSimpleChineseArray;			
			marketNameSimpleChineseArray = new String[marketMapArr.length];
			marketNameArray = marketNameSimpleChineseArray;
		}		
		for(int i=0; i<marketMapArr.length; i++){        	
        	String[] splitedItems = marketMapArr[i].split(":");
        	marketNameArray[i] = splitedItems[1];
        }
		return marketNameArray;
	}
	
	
	/**
	 * Chooses the map by GlobalUtil.language, not by locale: 0, 1 and any unlisted value use the
	 * simple map, and 2 uses the traditional map. If that map was never loaded (for example
	 * language 2 with a resources locale other than zh_TW), the result is defaultName.
	 */
	private static String getMarketNameByCode(String marketCode, String defaultName){
		Map<String, String> map = null;
		switch (GlobalUtil.language) {
		case 0:
		case 1:
        	map = marketSimpleChineseMap;
            break;
        case 2:
        	map = marketTraditionalChineseMap;
            break;
        default:
        	map = marketSimpleChineseMap;
            break;
        }
		
		if (map != null){
			String marketName = map.get(marketCode);
			// An empty name, as produced by an item "X::Y", is treated like an absent code and
			// yields defaultName.
			if (marketName != null && !"".equals(marketName)) return marketName;
		}
		
		return defaultName;
	}
	
	/**
	 * Same map choice and fallback as the market lookup, over the maps filled by
	 * loadCurrencyConfig.
	 */
	private static String getCurrencyNameByCode(String currencyCode, String defaultName){
		Map<String, String> map = null;
		switch (GlobalUtil.language) {
		case 0:
		case 1:
        	map = currencySimpleChineseMap;
            break;
        case 2:
        	map = currencyTraditionalChineseMap;
            break;
        default:
        	map = currencySimpleChineseMap;
            break;
        }
		
		if (map != null){
			String c = map.get(currencyCode);
			if (c != null && !"".equals(c)){
				return c;
			}
		}
		
		return defaultName;
	}
	
	
	/**
	 * Order-side codes in the order of trade_orderside_list; one array serves all locales.
	 */
	private static String[] orderSideCodeArray;
	private static Map<String, String> orderSideTraditionalChineseMap;
	private static Map<String, String> orderSideSimpleChineseMap;
	
	/**
	 * Same once-per-locale loading, ':' splitting and partial-map behaviour as loadMarketConfig,
	 * over trade_orderside_list.
	 */
	private static void loadOrderSideConfig(Resources res) throws Resources.NotFoundException{
		Locale locale = res.getConfiguration().locale;
		
		if (Locale.TAIWAN.equals(locale)){
			if (orderSideTraditionalChineseMap != null) return;			
			orderSideTraditionalChineseMap = new HashMap<String, String>();
		}
		else{
			if (orderSideSimpleChineseMap != null) return;			
			orderSideSimpleChineseMap = new HashMap<String, String>();
		}
		
		// items are code:name, need to split
		String[] trade_orderside_list = res.getStringArray(GlobalUtil.getResourcesID(res, "trade_orderside_list", "array"));
		
		for(int i = 0; i < trade_orderside_list.length; i++){
        	String[] splitedItems = trade_orderside_list[i].split(":");
        	if (Locale.TAIWAN.equals(locale))
        		orderSideTraditionalChineseMap.put(splitedItems[0], splitedItems[1]);
        	else
        		orderSideSimpleChineseMap.put(splitedItems[0], splitedItems[1]);
        }
	}
	
	/**
	 * Built from the first Resources passed in and returned as the same array on every later call;
	 * a write into it is seen by all callers.
	 */
	public static String[] getOrderSideCodeArray(Resources res){
		if (orderSideCodeArray == null){			
			String[] trade_orderside_list = res.getStringArray(GlobalUtil.getResourcesID(res, "trade_orderside_list", "array"));
			orderSideCodeArray = new String[trade_orderside_list.length];
			
			for(int i = 0; i < trade_orderside_list.length; i++){        	
	        	String[] splitedItems = trade_orderside_list[i].split(":");
	        	orderSideCodeArray[i] = splitedItems[0];
	        }
		}		
		return orderSideCodeArray;
	}
	
	/**
	 * Language 2 reads the traditional map; 0, 1 and any other value read the simple map. A
	 * missing map, a missing code or an empty name gives defaultName.
	 */
	private static String getOrderSideNameByCode(String orderSideCode, String defaultName){
		Map<String, String> map = null;
		switch (GlobalUtil.language) {
		case 0:
		case 1:
        	map = orderSideSimpleChineseMap;
            break;
        case 2:
        	map = orderSideTraditionalChineseMap;
            break;
        default:
        	map = orderSideSimpleChineseMap;
            break;
        }
		
		if (map != null){
			String c = map.get(orderSideCode);
			if (c != null && !"".equals(c)){
				return c;
			}
		}
		
		return defaultName;
	}
	
	/**
	 * Load must come first: without it the private lookup may see null maps and return defaultName
	 * for every code.
	 */
	public static String getOrderSideNameByCode(Resources res, String orderSideCode, String defaultName){
		loadOrderSideConfig(res);
		return getOrderSideNameByCode(orderSideCode, defaultName);
	}
	
	
	/**
	 * Order-status caches, filled from trade_orderstatus_list in the same way as the order-side
	 * caches.
	 */
	private static String[] orderStatusCodeArray;
	private static Map<String, String> orderStatusTraditionalChineseMap;
	private static Map<String, String> orderStatusSimpleChineseMap;
	
	/**
	 * Returns early once the current locale's map exists; an item without a name part throws
	 * partway and leaves that map partly filled.
	 */
	private static void loadOrderStatusConfig(Resources res) throws Resources.NotFoundException{
		Locale locale = res.getConfiguration().locale;
		
		if (Locale.TAIWAN.equals(locale)){
			if (orderStatusTraditionalChineseMap != null) return;			
			orderStatusTraditionalChineseMap = new HashMap<String, String>();
		}
		else{
			if (orderStatusSimpleChineseMap != null) return;			
			orderStatusSimpleChineseMap = new HashMap<String, String>();
		}
		
		// items are code:name, need to split
		String[] trade_orderstatus_list = res.getStringArray(GlobalUtil.getResourcesID(res, "trade_orderstatus_list", "array"));
		
		for(int i = 0; i < trade_orderstatus_list.length; i++){
        	String[] splitedItems = trade_orderstatus_list[i].split(":");
        	if (Locale.TAIWAN.equals(locale))
        		orderStatusTraditionalChineseMap.put(splitedItems[0], splitedItems[1]);
        	else
        		orderStatusSimpleChineseMap.put(splitedItems[0], splitedItems[1]);
        }
	}
	
	/**
	 * Computed once from the first Resources seen and shared across locales.
	 */
	public static String[] getOrderStatusCodeArray(Resources res){
		if (orderStatusCodeArray == null){			
			String[] trade_orderstatus_list = res.getStringArray(GlobalUtil.getResourcesID(res, "trade_orderstatus_list", "array"));
			orderStatusCodeArray = new String[trade_orderstatus_list.length];
			
			for(int i = 0; i < trade_orderstatus_list.length; i++){        	
	        	String[] splitedItems = trade_orderstatus_list[i].split(":");
	        	orderStatusCodeArray[i] = splitedItems[0];
	        }
		}		
		return orderStatusCodeArray;
	}
	
	/**
	 * Picks the map by GlobalUtil.language and falls back to defaultName, exactly as the
	 * order-side lookup does.
	 */
	private static String getOrderStatusNameByCode(String orderStatusCode, String defaultName){
		Map<String, String> map = null;
		switch (GlobalUtil.language) {
		case 0:
		case 1:
        	map = orderStatusSimpleChineseMap;
            break;
        case 2:
        	map = orderStatusTraditionalChineseMap;
            break;
        default:
        	map = orderStatusSimpleChineseMap;
            break;
        }
		
		if (map != null){
			String c = map.get(orderStatusCode);
			if (c != null && !"".equals(c)){
				return c;
			}
		}
		
		return defaultName;
	}
	
	/**
	 * Loads for the resources locale, then looks up by GlobalUtil.language; the two can select
	 * different maps.
	 */
	public static String getOrderStatusNameByCode(Resources res, String orderStatusCode, String defaultName){
		loadOrderStatusConfig(res);
		return getOrderStatusNameByCode(orderStatusCode, defaultName);
	}
	
	
	/**
	 * Offer-type caches, read from trade_downorder_tradetypelist.
	 */
	private static String[] offerTypeCodeArray;
	private static Map<String, String> offerTypeTraditionalChineseMap;
	private static Map<String, String> offerTypeSimpleChineseMap;
	
	/**
	 * Same loading rules as the other categories: one map per locale group, filled only on its
	 * first use.
	 */
	private static void loadOfferTypeConfig(Resources res) throws Resources.NotFoundException{
		Locale locale = res.getConfiguration().locale;
		
		if (Locale.TAIWAN.equals(locale)){
			if (offerTypeTraditionalChineseMap != null) return;			
			offerTypeTraditionalChineseMap = new HashMap<String, String>();
		}
		else{
			if (offerTypeSimpleChineseMap != null) return;			
			offerTypeSimpleChineseMap = new HashMap<String, String>();
		}
		
		// items are code:name, need to split
		String[] trade_downorder_tradetypelist = res.getStringArray(GlobalUtil.getResourcesID(res, "trade_downorder_tradetypelist", "array"));
		
		for(int i = 0; i < trade_downorder_tradetypelist.length; i++){
        	String[] splitedItems = trade_downorder_tradetypelist[i].split(":");
        	if (Locale.TAIWAN.equals(locale))
        		offerTypeTraditionalChineseMap.put(splitedItems[0], splitedItems[1]);
        	else
        		offerTypeSimpleChineseMap.put(splitedItems[0], splitedItems[1]);
        }
	}
	
	/**
	 * Cached after the first call; later Resources arguments are ignored.
	 */
	public static String[] getOfferTypeCodeArray(Resources res){
		if (offerTypeCodeArray == null){			
			String[] trade_downorder_tradetypelist = res.getStringArray(GlobalUtil.getResourcesID(res, "trade_downorder_tradetypelist", "array"));
			offerTypeCodeArray = new String[trade_downorder_tradetypelist.length];
			
			for(int i = 0; i < trade_downorder_tradetypelist.length; i++){        	
	        	String[] splitedItems = trade_downorder_tradetypelist[i].split(":");
	        	offerTypeCodeArray[i] = splitedItems[0];
	        }
		}		
		return offerTypeCodeArray;
	}
	
	/**
	 * Falls back to defaultName when the chosen map is null, lacks the code or holds an empty
	 * name.
	 */
	private static String getOfferTypeNameByCode(String offerTypeCode, String defaultName){
		Map<String, String> map = null;
		switch (GlobalUtil.language) {
		case 0:
		case 1:
        	map = offerTypeSimpleChineseMap;
            break;
        case 2:
        	map = offerTypeTraditionalChineseMap;
            break;
        default:
        	map = offerTypeSimpleChineseMap;
            break;
        }
		
		if (map != null){
			String c = map.get(offerTypeCode);
			if (c != null && !"".equals(c)){
				return c;
			}
		}
		
		return defaultName;
	}
	
	/**
	 * Loads the offer-type map, then delegates to the private lookup.
	 */
	public static String getOfferTypeNameByCode(Resources res, String offerTypeCode, String defaultName){
		loadOfferTypeConfig(res);
		return getOfferTypeNameByCode(offerTypeCode, defaultName);
	}

	
	
	/**
	 * Stock-type caches, read from trade_stock_type_list.
	 */
	private static String[] stockTypeCodeArray;
	private static Map<String, String> stockTypeTraditionalChineseMap;
	private static Map<String, String> stockTypeSimpleChineseMap;
	
	/**
	 * Same once-only, per-locale loading as loadMarketConfig.
	 */
	private static void loadStockTypeConfig(Resources res) throws Resources.NotFoundException{
		Locale locale = res.getConfiguration().locale;
		
		if (Locale.TAIWAN.equals(locale)){
			if (stockTypeTraditionalChineseMap != null) return;			
			stockTypeTraditionalChineseMap = new HashMap<String, String>();
		}
		else{
			if (stockTypeSimpleChineseMap != null) return;			
			stockTypeSimpleChineseMap = new HashMap<String, String>();
		}
		
		// items are code:name, need to split
		String[] trade_stock_type_list = res.getStringArray(GlobalUtil.getResourcesID(res, "trade_stock_type_list", "array"));
		
		for(int i = 0; i < trade_stock_type_list.length; i++){
        	String[] splitedItems = trade_stock_type_list[i].split(":");
        	if (Locale.TAIWAN.equals(locale))
        		stockTypeTraditionalChineseMap.put(splitedItems[0], splitedItems[1]);
        	else
        		stockTypeSimpleChineseMap.put(splitedItems[0], splitedItems[1]);
        }
	}
	
	/**
	 * Stock-type codes in resource order, built once for all locales.
	 */
	public static String[] getStockTypeCodeArray(Resources res){
		if (stockTypeCodeArray == null){			
			String[] trade_stock_type_list = res.getStringArray(GlobalUtil.getResourcesID(res, "trade_stock_type_list", "array"));
			stockTypeCodeArray = new String[trade_stock_type_list.length];
			
			for(int i = 0; i < trade_stock_type_list.length; i++){        	
	        	String[] splitedItems = trade_stock_type_list[i].split(":");
	        	stockTypeCodeArray[i] = splitedItems[0];
	        }
		}		
		return stockTypeCodeArray;
	}
	
	/**
	 * Same language-based choice and fallback as the other private lookups.
	 */
	private static String getStockTypeNameByCode(String stockTypeCode, String defaultName){
		Map<String, String> map = null;
		switch (GlobalUtil.language) {
		case 0:
		case 1:
        	map = stockTypeSimpleChineseMap;
            break;
        case 2:
        	map = stockTypeTraditionalChineseMap;
            break;
        default:
        	map = stockTypeSimpleChineseMap;
            break;
        }
		
		if (map != null){
			String c = map.get(stockTypeCode);
			if (c != null && !"".equals(c)){
				return c;
			}
		}
		
		return defaultName;
	}
	
	/**
	 * Loads, then looks up; a load that throws Resources.NotFoundException or
	 * ArrayIndexOutOfBoundsException propagates to the caller.
	 */
	public static String getStockTypeNameByCode(Resources res, String stockTypeCode, String defaultName){
		loadStockTypeConfig(res);
		return getStockTypeNameByCode(stockTypeCode, defaultName);
	}
	
	
	/**
	 * Currency maps only; currencies have no code array.
	 */
	private static Map<String, String> currencyTraditionalChineseMap;
	private static Map<String, String> currencySimpleChineseMap;
	
	/**
	 * Calling loadCurrencyConfig here is what fills the maps read by the private
	 * getCurrencyNameByCode above.
	 */
	public static String getCurrencyNameByCode(Resources res, String currencyCode, String defaultName){
		loadCurrencyConfig(res);
		return getCurrencyNameByCode(currencyCode, defaultName);
	}
	
	/**
	 * Only entry point that runs loadMarketConfig, so the market maps stay null until a name is
	 * first requested here.
	 */
	public static String getMarketNameByCode(Resources res, String marketCode, String defaultName){
		loadMarketConfig(res);
		return getMarketNameByCode(marketCode, defaultName);
	}
	
	/**
	 * Reads trade_ccy_list and fills the current locale's currency map once, splitting items on
	 * ':' like the other loaders.
	 */
	private static void loadCurrencyConfig(Resources res) throws Resources.NotFoundException{
		Locale locale = res.getConfiguration().locale;
		
		if (Locale.TAIWAN.equals(locale)){
			if (currencyTraditionalChineseMap != null) return;			
			currencyTraditionalChineseMap = new HashMap<String, String>();
		}
		else{
			if (currencySimpleChineseMap != null) return;			
			currencySimpleChineseMap = new HashMap<String, String>();
		}
		
		// items are code:name, need to split
		String[] trade_ccy_list = res.getStringArray(GlobalUtil.getResourcesID(res, "trade_ccy_list", "array"));
		
		for(int i=0; i<trade_ccy_list.length; i++){
        	String[] splitedItems = trade_ccy_list[i].split(":");
        	if (Locale.TAIWAN.equals(locale))
        		currencyTraditionalChineseMap.put(splitedItems[0], splitedItems[1]);
        	else
        		currencySimpleChineseMap.put(splitedItems[0], splitedItems[1]);        	
        }
	}

}
