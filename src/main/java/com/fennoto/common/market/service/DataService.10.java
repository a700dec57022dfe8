package com.fennoto.common.market.service;

import android.util.Log;
import com.fennoto.common.common.util.NumberUtil;
import com.fennoto.common.market.model.MainModel;
import com.fennoto.common.market.model.StockPrice;
import com.fennoto.common.market.model.StockPriceChildren;

public class DataService implements Runnable {

	public MainModel model;

	public SocketConn conn = null;
	
	
	//查询数据
		//查询用户余额
		public StockPrice selectBlanceNum(String userId){
			//报文长度
			byte[] lenData = NumberUtil.intToByteArray(30, 4);
			//协议号
			byte[] protocalData = NumberUtil.intToByteArray(
					32001, 2);
			//数据种类(2) 包含应答功能信号(1) 16进制编码(1)
			byte[] dataType = NumberUtil.intToByteArray(0, 4);
			//用户ID
			byte[] mStocks = NumberUtil.fillBytesByZero(userId.getBytes(), 20);
			// The fields sum to 4+2+4+20=30 bytes at offsets 0, 4, 6 and 10, matching the length
			// written at offset 0.
			byte[] allDatas = new byte[30];
			NumberUtil.arrayCopy(lenData,allDatas,0);
			NumberUtil.arrayCopy(protocalData,allDatas,4);
		    
		    NumberUtil.arrayCopy(dataType,allDatas,6);
		    NumberUtil.arrayCopy(mStocks,allDatas,10);
		    StockPrice mStockPrice=clickPriceogin(userId, "123456", allDatas,1);
		    return mStockPrice;
		}
	    /**
	     * Every field sits at a fixed offset, and the last one is read at 241, so data must hold
	     * at least 245 bytes. Bytes 14 to 56 are not read.
	     */
	    private StockPrice searchClickPrice(byte[] data){
	    	StockPrice mStockPrice=new StockPrice();
	    	StockPriceChildren child = new StockPriceChildren();
	    	//日期 4
	    	child.date=NumberUtil.byteArrayToInt(data,
	    			6,
	    			4);
	    	//时间 4
		    child.time=NumberUtil.byteArrayToInt(data ,
		    		10,
		    		4);
		    //昨收（元）4
		    child.prvClosePrice=NumberUtil.byteToFloat(data, 
		    		57);
		    //开盘（元）4
		    child.openPrice=NumberUtil.byteToFloat(data, 
		    		61);
		    //最高（元）4
		    child.highPrice=NumberUtil.byteToFloat(data, 
		    		65);
		    //最低（元）4
		    child.lowPrice=NumberUtil.byteToFloat(data, 
		    		69);
		    //现价（元）4
		    child.nominalPrice=NumberUtil.byteToFloat(data, 
		    		73);
		    //总量（手）4
		    child.share=NumberUtil.byteToFloat(data, 
		    		77);
		    //总额（千元）4
		    child.turnover=NumberUtil.byteToFloat(data, 
		    		81);
		    //涨跌幅（%），计算结果未使用
		    Float.valueOf(((child.nominalPrice-child.prvClosePrice)/child.prvClosePrice)*100);
		    //买价1买量1	买价2买量2	买价3买量3	买价4买量4	买价5买量5
		    //买价6买量6	买价7买量7	买价8买量8	买价9买量9	买价10买量10
		    //每(买)价格4 (*10)=40
		    child.buyPrice = NumberUtil.byteToFloat(data, 
		    		85);
		    child.buyPrice2 = NumberUtil.byteToFloat(data, 
		    		89);
		    child.buyPrice3 = NumberUtil.byteToFloat(data, 
		    		93);
		    child.buyPrice4 = NumberUtil.byteToFloat(data, 
		    		97);
		    child.buyPrice5 = NumberUtil.byteToFloat(data, 
		    		101);
		    child.buyPrice6 = NumberUtil.byteToFloat(data, 
		    		105);
		    child.buyPrice7 = NumberUtil.byteToFloat(data, 
		    		109);
		    child.buyPrice8 = NumberUtil.byteToFloat(data, 
		    		113);
		    child.buyPrice9 = NumberUtil.byteToFloat(data, 
		    		117);
		    child.buyPrice10 = NumberUtil.byteToFloat(data, 
		    		121);
		    //每(买)量4 (*10)=40
		    child.buyVolume = NumberUtil.byteToFloat(data, 
		    		125)*100;
		    child.buyVolume2 = NumberUtil.byteToFloat(data, 
		    		129)*100;
		    child.buyVolume3 = NumberUtil.byteToFloat(data, 
		    		133)*100;
		    child.buyVolume4 = NumberUtil.byteToFloat(data, 
		    		137)*100;
		    child.buyVolume5 = NumberUtil.byteToFloat(data, 
		    		141)*100;
		    child.buyVolume6 = NumberUtil.byteToFloat(data, 
		    		145)*100;
		    child.buyVolume7 = NumberUtil.byteToFloat(data, 
		    		149)*100;
		    child.buyVolume8 = NumberUtil.byteToFloat(data, 
		    		153)*100;
		    child.buyVolume9 = NumberUtil.byteToFloat(data, 
		    		157)*100;
		    child.buyVolume10 = NumberUtil.byteToFloat(data, 
		    		161)*100;
		    //卖价1卖量1	卖价2卖量2	卖价3卖量3	卖价4卖量4	卖价5卖量5
		    //卖价6卖量6	卖价7卖量7	卖价8卖量8	卖价9卖量9	卖价10卖量10
		    //每(卖)价格4 (*10)=40
		    child.sellPrice = NumberUtil.byteToFloat(data, 
		    		165);
		    child.sellPrice2 = NumberUtil.byteToFloat(data, 
		    		169);
		    child.sellPrice3 = NumberUtil.byteToFloat(data, 
		    		173);
		    child.sellPrice4 = NumberUtil.byteToFloat(data, 
		    		177);
		    child.sellPrice5 = NumberUtil.byteToFloat(data, 
		    		181);
		    child.sellPrice6 = NumberUtil.byteToFloat(data, 
		    		185);
		    child.sellPrice7 = NumberUtil.byteToFloat(data, 
		    		189);
		    child.sellPrice8 = NumberUtil.byteToFloat(data, 
		    		193);
		    child.sellPrice9 = NumberUtil.byteToFloat(data, 
		    		197);
		    child.sellPrice10 = NumberUtil.byteToFloat(data, 
		    		201);
		    //每(卖)量4 (*10)=40
		    child.sellVolume = NumberUtil.byteToFloat(data, 
		    		205)*100;
		    child.sellVolume2 = NumberUtil.byteToFloat(data, 
		    		209)*100;
		    child.sellVolume3 = NumberUtil.byteToFloat(data, 
		    		213)*100;
		    child.sellVolume4 = NumberUtil.byteToFloat(data, 
		    		217)*100;
		    child.sellVolume5 = NumberUtil.byteToFloat(data, 
		    		221)*100;
		    child.sellVolume6 = NumberUtil.byteToFloat(data, 
		    		225)*100;
		    child.sellVolume7 = NumberUtil.byteToFloat(data, 
		    		229)*100;
		    child.sellVolume8 = NumberUtil.byteToFloat(data, 
		    		233)*100;
		    child.sellVolume9 = NumberUtil.byteToFloat(data, 
		    		237)*100;
		    child.sellVolume10 = NumberUtil.byteToFloat(data, 
		    		241)*100;
		    mStockPrice.state=1;
		    mStockPrice.child=child;
		    return mStockPrice;
	    }
		
		/**
		 * 查询用户余额
		 */
		public StockPrice selectBlanceNum(byte[] data){
			NumberUtil.byteArrayToInt(data,26,1);
			NumberUtil.byteArrayToInt(data,27,1);
		    //余额
			int blanceNum=NumberUtil.byteArrayToInt(data,28,4);
		    // The balance is read from bytes 28 to 31, so data must hold at least 32 bytes.
		    StockPrice mStockPrice=new StockPrice();
		    mStockPrice.blanceNum=blanceNum;
		    return mStockPrice;
		}
		

		/**
		 * 查询该股今天的快讯新闻
		 */
		public void searchItemMessageInTeletxt(StockPrice stockPrice) {
			// A null stockPrice or reqCode sends nothing and leaves model unchanged.
			if(stockPrice!=null&&stockPrice.reqCode!=null){
				//报文长度
				byte[] lenData = NumberUtil.intToByteArray(24, 4);
				//协议号
				byte[] protocalData = NumberUtil.intToByteArray(
						10006, 2);
				//数据种类(2) 包含应答功能信号(1) 16进制编码(1)
				byte[] dataType = NumberUtil.intToByteArray(8, 4);
				//收取条数
				byte[] number = NumberUtil.intToByteArray(1, 4);
				//股票代码
				byte[] mStocks = NumberUtil.fillBytesByZero(stockPrice.reqCode.getBytes(), 10);
				// The fields sum to 4+2+4+4+10=24 bytes at offsets 0, 4, 6, 10 and 14, matching
				// the length written at offset 0.
				byte[] allDatas = new byte[24];
				NumberUtil.arrayCopy(lenData,allDatas,0);
			    NumberUtil.arrayCopy(protocalData,allDatas,4);
			    NumberUtil.arrayCopy(dataType,allDatas,6);
			    NumberUtil.arrayCopy(number,allDatas,10);
			    NumberUtil.arrayCopy(mStocks,allDatas,14);
			    // While GlobalUtil.modelLock is set, nothing is sent and model keeps its current
			    // target. Otherwise model is replaced before sending, so the reply handler below
			    // fills in this stockPrice.
			    if(!GlobalUtil.modelLock){
			    	model=stockPrice;
			    	// Without a live connection model is still replaced but no request goes out,
			    	// so the reply handler never runs for it.
			    	if(conn!=null&&conn.isConnected()){
				    	conn.send(allDatas);
			    	}
			    }
			}
		}
		public void searchItemMessageInTeletxt(byte[] datas) {
				/*
				 * 股票代码：偏移2，长度11
				 * 资讯消息：偏移13，长度38
				 */
				if(model!=null&&model instanceof StockPrice){
					StockPrice stockPrice=(StockPrice)model;
					// The code takes bytes 2 to 12 and the message bytes 13 to 50, so datas must
					// hold at least 51 bytes.
					String stockCode=NumberUtil.byteToString(datas, 2,11,"utf-8");
					String msg=NumberUtil.byteToString(datas, 13,38,"utf-8");
					Log.e("", stockCode+" teletext message>>"+msg);
					// A reply for a different code leaves teletextMsg unchanged, but state is
					// still set to 1 below either way.
					if(stockPrice.reqCode!=null&&stockPrice.reqCode.equals(stockCode)){
						stockPrice.teletextMsg=msg;
					}
					stockPrice.state=1;
				}
		}
}
