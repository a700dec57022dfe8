/*
 * Declares the abstract contract for the trading back end (login and logout, account and funds
 * queries, order and trade lists, stock lookup, order placing, and fee and maximum-quantity
 * calculations) and hands out one shared implementation. getInstance builds an RSADataServiceImpl
 * on its first call and returns that same object afterwards. Any subclass passes through the
 * single constructor, so it always holds the HttpConn singleton and the server index it was built
 * with.
 */
package com.fennoto.cjs.trade.service;

import com.fennoto.cjs.trade.model.AccountMain;
import com.fennoto.cjs.trade.model.CashMain;
import com.fennoto.cjs.trade.model.FundsInfo;
import com.fennoto.cjs.trade.model.OrderMain;
import com.fennoto.cjs.trade.model.PowerInfo;
import com.fennoto.cjs.trade.model.StockMain;
import com.fennoto.cjs.trade.model.TradeDetailMain;
import com.fennoto.cjs.trade.model.TradeMain;
import com.fennoto.cjs.trade.model.TradeStock;
import com.fennoto.cjs.trade.model.UserInfo;
import com.fennoto.cjs.trade.rsaservice.Domain;
import com.fennoto.cjs.trade.rsaservice.RSADataServiceImpl;
import com.fennoto.common.market.service.HttpConn;

import java.util.ArrayList;

public abstract class TradeDataService {
	
	/**
	 * Shared instance; null until the first getInstance call, after which that call's object is
	 * returned.
	 */
	public static TradeDataService dataService;
	protected HttpConn conn = null;
	/**
	 * Server index given at construction; through getInstance only the first caller's value is
	 * ever used.
	 */
	protected int index;
	public int timer;
	
	/**
	 * Subclasses get the connection here, so conn is non-null in their methods whenever
	 * HttpConn.getInstance() returns a non-null connection.
	 */
	public TradeDataService(int _index) {
		index = _index;
		conn = HttpConn.getInstance();
	}

	/**
	 * The argument matters only while dataService is null: getInstance(0) followed by
	 * getInstance(3) returns the object built with index 0.
	 */
	public static TradeDataService getInstance(int _index) {
		if (dataService == null) {
			dataService = new RSADataServiceImpl(_index);
		}
		return dataService;
	}
	
	//登入接口
	public abstract UserInfo login(String loginId,String pwd,String accountId) ;
	//注销登入
	public abstract void logout();
	//查询服务器列表
	public abstract ArrayList<String[]> queryServer();
	//默认交易帐号设置
	public abstract String setDefaultAccount(String accountId);
	public abstract void getNewTradeInfo(String accountId);
	//查询最大可用
	public abstract String queryMaxAvailable(String code);
	//获取交易帐号列表
	public abstract AccountMain getAccountList();
	//资金信息
	public abstract FundsInfo getFundsInfo(String accountId,int refreshFlag);
	//订单
	public abstract OrderMain getOrderList(String accountId,int refreshFlag);
	/**
	 * Dates are passed as strings; their format is left to the implementation.
	 */
	public abstract OrderMain getOrderHistory(String accountId,String beginDate,String endDate,int refreshFlag);
	/**
	 * Shares the OrderMain result type with the order queries above, so callers read filled trades
	 * and orders through the same model.
	 */
	public abstract OrderMain getTradeList(String accountId,int refreshFlag);
	public abstract OrderMain getTodayOsOrder(String accountId,int refreshFlag);
	//交易
	public abstract TradeMain getTradeHistory(String accountId,String beginDate,String endDate,int refreshFlag);
	public abstract StockMain getStockRecordList(String accountId,int refreshFlag);
	public abstract CashMain getCashList(String accountId,int refreshFlag);
	//明细
	public abstract TradeDetailMain getTradeDetailList(String orderId);
	public abstract TradeDetailMain pushTradeDetailList(String orderId);
	//修改密码
	public abstract String modPass(String oldPass,String newPass,int pwdType);
	//委托下单
	public abstract String handleOrder(String orderId,String orderType,String orderMode,String stockCode,String price,String priceType,String quantity,String broken,String marketCode);
	//计算委托费用
	public abstract String[] calOrderFee(String stockCode, String orderSide, String price,String num);
	/**计算买单委托费用*/
	public abstract double CalcBuyOrder_Fee(Domain userCommissionInfo,double maxShares,boolean isWarrant);
	/**计算买单委托费用(人民币)*/
	public abstract double CalcBuyOrder_Fee_CNY(double maxShares,String buyOrSale);
	
	//查询股票
	public abstract ArrayList<String[]> queryStock(String code,String maxNum,String group);
	public abstract TradeStock getStockInfo(String accountId,int refreshFlag);
	//可买/卖最大数量
	public abstract PowerInfo buyMax(String accountId, String stockCode, String price,boolean isWarrant,String marketCode);
	public abstract PowerInfo calMax(String accountId, String orderId, String price,boolean isWarrant,String marketCode);
	public abstract PowerInfo sellMax(String accountId,String stockCode,String marketCode);
	public abstract String buyMax2(String code,String price);
	/**
	 * Overload of the three-argument queryStock; this one narrows by market code and returns a
	 * single String[] rather than a list of rows.
	 */
	public abstract String[] queryStock(String stockCode,String marketCode);
}
