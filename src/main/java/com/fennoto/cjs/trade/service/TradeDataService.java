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

/**
 * Base for all trade requests. Callers share the one instance made by getInstance(), and every
 * instance uses the shared HttpConn.
 */
public abstract class TradeDataService {
	
	/**
	 * Set by the first getInstance() call and never cleared in this class.
	 */
	public static TradeDataService dataService;
	protected HttpConn conn = null;
	protected int index;
	public int timer;
	
	public TradeDataService(int _index) {
		index = _index;
		conn = HttpConn.getInstance();
	}

	/**
	 * The index counts only on the first call. Later calls return the existing instance whatever
	 * index they pass. The concrete type is always RSADataServiceImpl.
	 */
	public static TradeDataService getInstance(int _index) {
		if (dataService == null) {
			dataService = new RSADataServiceImpl(_index);
		}
		return dataService;
	}
	
	//登入接口
	public abstract UserInfo login(String account,String password,String ivc) ;
	//注销登入
	public abstract void logout();
	//查询服务器列表
	public abstract ArrayList<String[]> queryServer();
	//默认交易帐号设置
	public abstract String setDefaultAccount(String account);
	public abstract void getNewTradeInfo(String account);
	//查询最大可用
	public abstract String queryMaxAvailable(String stockcode);
	//获取交易帐号列表
	public abstract AccountMain getAccountList();
	//资金信息
	public abstract FundsInfo getFundsInfo(String account,int ty);
	//订单
	public abstract OrderMain getOrderList(String account,int ty);
	public abstract OrderMain getOrderHistory(String account,String askCol ,String dyracout,int ty);
	public abstract OrderMain getTradeList(String account,int ty);
	public abstract OrderMain getTodayOsOrder(String account,int ty);
	//交易
	public abstract TradeMain getTradeHistory(String account,String askCol ,String dyracout,int ty);
	public abstract StockMain getStockRecordList(String account,int ty);
	public abstract CashMain getCashList(String account,int ty);
	//明细
	public abstract TradeDetailMain getTradeDetailList(String account);
	public abstract TradeDetailMain pushTradeDetailList(String account);
	//修改密码
	public abstract String modPass(String ytpe,String newPw,int ty);
	//委托下单
	public abstract String handleOrder(String acctcode,String offertype,String cleancode,String dealside,String offerqty,String offerprice,String etspromp,String cyccode,String extraParam);
	//计算委托费用
	public abstract String[] calOrderFee(String optCode, String offerelement, String optoffertype,String str);
	/**计算买单委托费用*/
	public abstract double CalcBuyOrder_Fee(Domain ds,double offerprice,boolean isrighttype);
	/**计算买单委托费用(人民币)*/
	public abstract double CalcBuyOrder_Fee_CNY(double offerprice,String ischeckclosesell);
	
	//查询股票
	public abstract ArrayList<String[]> queryStock(String stockcode,String stockname,String extraParam);
	public abstract TradeStock getStockInfo(String stockCode,int type);
	//可买/卖最大数量
	public abstract PowerInfo buyMax(String optCode, String qryprice, String qryqty,boolean fivegear,String extraParam);
	public abstract PowerInfo calMax(String optCode, String qryprice, String qryqty,boolean fivegear,String extraParam);
	public abstract PowerInfo sellMax(String isonline,String sellprice,String sellqty);
	public abstract String buyMax2(String offerprice,String offerqty);
	/**
	 * Differs from the three-argument queryStock by returning one String[] instead of a list.
	 */
	public abstract String[] queryStock(String stockcode,String extraParam);
}
