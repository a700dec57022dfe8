package com.fennoto.common.market.service;

import com.fennoto.common.common.util.LogUtil;
import com.fennoto.common.common.util.NumberUtil;
import com.fennoto.common.market.model.KLine;
import com.fennoto.common.market.model.MainModel;
import com.fennoto.common.market.model.MultiStock;
import com.fennoto.common.market.model.NewsCategory;
import com.fennoto.common.market.model.NewsDetail;
import com.fennoto.common.market.model.NewsList;
import com.fennoto.common.market.model.NewsMine;
import com.fennoto.common.market.model.Rank;
import com.fennoto.common.market.model.SectionDetail;
import com.fennoto.common.market.model.StockCode;
import com.fennoto.common.market.model.StockInfo;
import com.fennoto.common.market.model.StockPrice;
import com.fennoto.common.market.model.StockSection;
import com.fennoto.common.market.model.TimerGraphics;
import com.fennoto.common.market.model.Trade;
import java.util.Arrays;

/**
 * Builds and sends search requests for stock codes, prices, trades, charts,
 * rankings and news, plus a helper that fetches news over HTTP.
 */
public class DataService implements Runnable{
	public MainModel model;					//请求或者更新的模型
	
	public SocketConn conn = null;

	/**
	 * Frame layout shared by most requests here: 4-byte total length at 0, 2-byte protocol number
	 * at 4, session id from 6 up to 38, then request fields from 39. The length value is the whole
	 * array size, header included.
	 */
	public void searchCode(StockCode sc){
		//构造待发送的数据
		sc.reqLan = GlobalUtil.language;
		
		// 54 = 4 length + 2 protocol + 33 session + 11 key + 2 max + 2 language; the value must
		// match the allocated array below.
		byte[] lenData=NumberUtil.intToByteArray(54, 4);
		byte[] protocalData=NumberUtil.intToByteArray(15004, 2);
		byte[] sessData=GlobalUtil.sessionId;
		// The key takes the 11-byte slot 39 to 49. getBytes uses the platform default charset, so
		// non-ASCII keys use more bytes per character.
		byte[] keyData=NumberUtil.fillBytesByZero(sc.reqKey.getBytes(), 11);
		byte[] maxData=NumberUtil.intToByteArray(sc.reqMax, 2);
		byte[] lanData=NumberUtil.intToByteArray(sc.reqLan, 2);
		
		byte[] allDatas=new byte[54];
		
		NumberUtil.arrayCopy(lenData, allDatas, 0);
		NumberUtil.arrayCopy(protocalData, allDatas, 4);
		NumberUtil.arrayCopy(sessData, allDatas, 6);
		NumberUtil.arrayCopy(keyData, allDatas, 39);
		NumberUtil.arrayCopy(maxData, allDatas, 50);
		NumberUtil.arrayCopy(lanData, allDatas, 52);
		
		// While modelLock is set, the request is built but the current model is kept and nothing
		// is sent.
		if (!GlobalUtil.modelLock) {
			// The model is replaced even when there is no live connection, so it can point at a
			// request that was never sent.
			model = sc;

			if (conn != null && conn.isConnected()) {
				//日志中隐去session
				byte[] logData = allDatas.clone();
				Arrays.fill(logData, 6, 39, (byte) 0);
				LogUtil.i("smx", "search request data: "
						+ Arrays.toString(logData));
				conn.send(allDatas);
			}
		}
	}
	
	//查询
	public void searchCodeExt(StockCode sc){
		// Overwrites the caller's language with the global setting on every call.
		sc.reqLan=GlobalUtil.language;
		
		//构造待发送的数据
		byte[] lenData = NumberUtil.intToByteArray(74, 4);
		byte[] protocalData = NumberUtil.intToByteArray(15037, 2);
		byte[] sessData = GlobalUtil.sessionId;
		byte[] keyData = NumberUtil.fillBytesByZero(sc.reqKey.getBytes(), 11);
		byte[] maxData = NumberUtil.intToByteArray(sc.reqMax, 2);
		byte[] lanData = NumberUtil.intToByteArray(sc.reqLan, 2);
		// Market codes take a 20-byte slot at 54 to 73, which makes the frame 74 bytes instead of
		// 54.
		byte[] marketCodes = NumberUtil.fillBytesByZero(sc.marketCodes.getBytes(), 20);

		byte[] allDatas = new byte[74];
		// 复制数据
		NumberUtil.arrayCopy(lenData, allDatas, 0);
		NumberUtil.arrayCopy(protocalData, allDatas, 4);
		NumberUtil.arrayCopy(sessData, allDatas, 6);
		NumberUtil.arrayCopy(keyData, allDatas, 39);
		NumberUtil.arrayCopy(maxData, allDatas, 50);
		NumberUtil.arrayCopy(lanData, allDatas, 52);
		NumberUtil.arrayCopy(marketCodes, allDatas, 54);
		
		if(!GlobalUtil.modelLock){
			model=sc;

			if (conn != null && conn.isConnected()) {
				// Here the frame is sent before it is logged, the reverse of searchCode.
				conn.send(allDatas);
				
				//日志中隐去session
				byte[] logData = allDatas.clone();
				Arrays.fill(logData, 6, 39, (byte) 0);
				LogUtil.i("smx", "search ext request data: "
						+ Arrays.toString(logData));
			}
		}
	}
	//查询价格
	public void searchPrice(StockPrice sp){
		// A request type of 0 is replaced by 3 on the caller's object, so the default is visible
		// after the call.
		if(sp.reqType == 0){
			sp.reqType = 3;
		}
		
		sp.reqLan=GlobalUtil.language;
		
		//构造待发送的数据
		byte[] lenData=NumberUtil.intToByteArray(54, 4);
		byte[] protocalData=NumberUtil.intToByteArray(15006, 2);
		byte[] sessData=GlobalUtil.sessionId;
		byte[] keyData=NumberUtil.fillBytesByZero(sp.reqCode.getBytes(), 11);
		// Type goes in the 2-byte slot at 50, where searchCode puts the max count.
		byte[] typeData=NumberUtil.intToByteArray(sp.reqType, 2);
		byte[] lanData=NumberUtil.intToByteArray(sp.reqLan, 2);
		
		byte[] allDatas=new byte[54];
		
		NumberUtil.arrayCopy(lenData, allDatas, 0);
		NumberUtil.arrayCopy(protocalData, allDatas, 4);
		NumberUtil.arrayCopy(sessData, allDatas, 6);
		NumberUtil.arrayCopy(keyData, allDatas, 39);
		NumberUtil.arrayCopy(typeData, allDatas, 50);
		NumberUtil.arrayCopy(lanData, allDatas, 52);
		
		if(!GlobalUtil.modelLock){
			model=sp;

			if (conn != null && conn.isConnected()) {
				conn.send(allDatas);
			}
		}
	}
	//查询逐笔
	public void searchTrade(Trade t){
		t.reqLan=GlobalUtil.language;
		
		//构造待发送的数据
		byte[] lenData=NumberUtil.intToByteArray(54, 4);
		
		int number = 15069;
		byte[] protocalData=NumberUtil.intToByteArray(number, 2);
		
		byte[] sessData=GlobalUtil.sessionId;
		byte[] keyData=NumberUtil.fillBytesByZero(t.reqKey.getBytes(), 11);
		byte[] maxData=NumberUtil.intToByteArray(t.reqMax, 2);
		byte[] lanData=NumberUtil.intToByteArray(t.reqLan, 2);
		
		byte[] allDatas=new byte[54];
		
		NumberUtil.arrayCopy(lenData, allDatas, 0);
		NumberUtil.arrayCopy(protocalData, allDatas, 4);
		NumberUtil.arrayCopy(sessData, allDatas, 6);
		NumberUtil.arrayCopy(keyData, allDatas, 39);
		NumberUtil.arrayCopy(maxData, allDatas, 50);
		NumberUtil.arrayCopy(lanData, allDatas, 52);
		
		if(!GlobalUtil.modelLock){
			model=t;

			if (conn != null && conn.isConnected()) {
				conn.send(allDatas);
			}
		}
	}
	
	/**
	 * No language field here; 56 = 50 header and key + 2 type + 2 param + 2 max.
	 */
	public void searchTimerGraphics(TimerGraphics tg){
		//构造待发送的数据
		byte[] lenData=NumberUtil.intToByteArray(56, 4);
		byte[] protocalData=NumberUtil.intToByteArray(15012, 2);
		byte[] sessData=GlobalUtil.sessionId;
		byte[] keyData=NumberUtil.fillBytesByZero(tg.reqCode.getBytes(), 11);
		byte[] typeData=NumberUtil.intToByteArray(tg.reqType, 2);
		byte[] paramData=NumberUtil.intToByteArray(tg.reqParam, 2);
		byte[] maxData=NumberUtil.intToByteArray(tg.reqMax, 2);
		
		byte[] allDatas=new byte[56];
		//复制数据
		NumberUtil.arrayCopy(lenData, allDatas, 0);
		NumberUtil.arrayCopy(protocalData, allDatas, 4);
		NumberUtil.arrayCopy(sessData, allDatas, 6);
		NumberUtil.arrayCopy(keyData, allDatas, 39);
		NumberUtil.arrayCopy(typeData, allDatas, 50);
		NumberUtil.arrayCopy(paramData, allDatas, 52);
		NumberUtil.arrayCopy(maxData, allDatas, 54);
		
		if(!GlobalUtil.modelLock){
			model=tg;
			
			if(conn!=null&&conn.isConnected())
				conn.send(allDatas);
		}
	}
	
	//查询KLine
	public void searchKLine(KLine k){
		//构造待发送的数据
		byte[] lenData=NumberUtil.intToByteArray(56, 4);
		// Same protocol number and layout as searchTimerGraphics; only the model stored differs.
		byte[] protocalData=NumberUtil.intToByteArray(15012, 2);
		byte[] sessData=GlobalUtil.sessionId;
		byte[] keyData=NumberUtil.fillBytesByZero(k.reqCode.getBytes(), 11);
		byte[] typeData=NumberUtil.intToByteArray(k.reqType, 2);
		byte[] paramData=NumberUtil.intToByteArray(k.reqParam, 2);
		byte[] maxData=NumberUtil.intToByteArray(k.reqMax, 2);
		
		byte[] allDatas=new byte[56];
		//复制数据
		NumberUtil.arrayCopy(lenData, allDatas, 0);
		NumberUtil.arrayCopy(protocalData, allDatas, 4);
		NumberUtil.arrayCopy(sessData, allDatas, 6);
		NumberUtil.arrayCopy(keyData, allDatas, 39);
		NumberUtil.arrayCopy(typeData, allDatas, 50);
		NumberUtil.arrayCopy(paramData, allDatas, 52);
		NumberUtil.arrayCopy(maxData, allDatas, 54);
		
		if(!GlobalUtil.modelLock){
			model=k;
			
			if(conn!=null&&conn.isConnected())
				conn.send(allDatas);
		}
	}
	
	public void searchRank(Rank r){
		r.reqLan=GlobalUtil.language;
		
		//构造待发送的数据
		byte[] lenData=NumberUtil.intToByteArray(46, 4);
		byte[] protocalData=NumberUtil.intToByteArray(15016, 2);
		byte[] sessData=GlobalUtil.sessionId;
		byte[] lanData=NumberUtil.intToByteArray(r.reqLan, 2);
		
		// Code, group and sort are 1 byte each at 41, 42 and 43, so only their lowest byte fits.
		// Language sits at 39, before these fields, not after a key as in the 54-byte requests.
		byte[] codeData=NumberUtil.intToByteArray(r.reqCode,1);
		byte[] typeData=NumberUtil.intToByteArray(r.reqGroup, 1);
		byte[] sortData=NumberUtil.intToByteArray(r.reqSort, 1);
		byte[] maxData=NumberUtil.intToByteArray(r.reqMax, 2);
		
		byte[] allDatas=new byte[46];
		//复制数据
		NumberUtil.arrayCopy(lenData, allDatas, 0);
		NumberUtil.arrayCopy(protocalData, allDatas, 4);
		NumberUtil.arrayCopy(sessData, allDatas, 6);
		NumberUtil.arrayCopy(lanData, allDatas, 39);
		NumberUtil.arrayCopy(codeData, allDatas, 41);
		NumberUtil.arrayCopy(typeData, allDatas, 42);
		NumberUtil.arrayCopy(sortData, allDatas, 43);
		NumberUtil.arrayCopy(maxData, allDatas, 44);
		
		if(!GlobalUtil.modelLock){
			model=r;
			
			if(conn!=null&&conn.isConnected())
				conn.send(allDatas);
		}
	}
	
	
	
	public void searchMultiStock(MultiStock ms){
		// 43 fixed bytes, then one 11-byte code per stock: 3 codes give 43 + 33 = 76 bytes.
		int len=43+ms.reqSize*11;
		ms.reqLan=GlobalUtil.language;
		
		//构造待发送的数据
		byte[] lenData=NumberUtil.intToByteArray(len, 4);
		byte[] allDatas=new byte[len];
		//加入长度
		NumberUtil.arrayCopy(lenData, allDatas, 0);
		//加入协议号，session，语言，股票数量
		byte[] protocalData=NumberUtil.intToByteArray(15033,2);
		NumberUtil.arrayCopy(protocalData, allDatas, 4);

		NumberUtil.arrayCopy(GlobalUtil.sessionId, allDatas, 6);
		
		byte[] lanData=NumberUtil.intToByteArray(ms.reqLan, 2);
		NumberUtil.arrayCopy(lanData, allDatas, 39);
		
		byte[] sizeData=NumberUtil.intToByteArray(ms.reqSize, 2);
		NumberUtil.arrayCopy(sizeData, allDatas, 41);
		//加入股票代码
		for(int i=0;i<ms.reqSize;i++){
			// codes must hold at least reqSize entries and none may be null, or this throws before
			// anything is sent.
			byte[] keyData=NumberUtil.fillBytesByZero(ms.codes[i].getBytes(), 11);
			NumberUtil.arrayCopy(keyData, allDatas, 43+11*i);
		}
		if(!GlobalUtil.modelLock){
			model=ms;
			
			if(conn!=null&&conn.isConnected())
				conn.send(allDatas);
		}
	}
	
	public void searchMultiStockData(MultiStock ms){
		// The frame is sized from codes.length while the count field at 41 carries reqSize, so the
		// two only agree when reqSize equals codes.length.
		int len=43+ms.codes.length*11;
		ms.reqLan=GlobalUtil.language;
		
		//构造待发送的数据
		byte[] lenData=NumberUtil.intToByteArray(len, 4);
		byte[] allDatas=new byte[len];
		//加入长度
		NumberUtil.arrayCopy(lenData, allDatas, 0);
		//加入协议号，session，语言，股票数量
		byte[] protocalData = NumberUtil.intToByteArray(15035, 2);
		NumberUtil.arrayCopy(protocalData, allDatas, 4);

		NumberUtil.arrayCopy(GlobalUtil.sessionId, allDatas, 6);
		
		byte[] lanData=NumberUtil.intToByteArray(ms.reqLan, 2);
		NumberUtil.arrayCopy(lanData, allDatas, 39);
		
		byte[] sizeData=NumberUtil.intToByteArray(ms.reqSize, 2);
		NumberUtil.arrayCopy(sizeData, allDatas, 41);
		//加入股票代码
		for(int i=0;i<ms.codes.length;i++){
			if(ms!=null){
				byte[] keyData=NumberUtil.fillBytesByZero(ms.codes[i].getBytes(), 11);
				NumberUtil.arrayCopy(keyData, allDatas, 43+11*i);
			}
		}
		if(!GlobalUtil.modelLock){
			model=ms;
			
			if(conn!=null&&conn.isConnected())
				conn.send(allDatas);
		}
	}
	
	public void searchNewsCategory(NewsCategory nc){
		nc.reqLan=GlobalUtil.language;
		
		//构造待发送的数据
		byte[] lenData=NumberUtil.intToByteArray(41, 4);
		byte[] protocalData=NumberUtil.intToByteArray(15039, 2);
		byte[] sessData=GlobalUtil.sessionId;
		byte[] lanData=NumberUtil.intToByteArray(nc.reqLan, 2);
		
		byte[] allDatas=new byte[41];
		//复制数据
		NumberUtil.arrayCopy(lenData, allDatas, 0);
		NumberUtil.arrayCopy(protocalData, allDatas, 4);
		NumberUtil.arrayCopy(sessData, allDatas, 6);
		NumberUtil.arrayCopy(lanData, allDatas, 39);
		
		if(!GlobalUtil.modelLock){
			model=nc;
			
			if(conn!=null&&conn.isConnected())
				conn.send(allDatas);
		}
	}
	
	public void searchNewsList(NewsList nl){
		nl.reqLan=GlobalUtil.language;
		
		//构造待发送的数据
		byte[] lenData=NumberUtil.intToByteArray(51, 4);
		byte[] protocalData=NumberUtil.intToByteArray(15041, 2);
		byte[] sessData=GlobalUtil.sessionId;
		byte[] lanData=NumberUtil.intToByteArray(nl.reqLan, 2);
		
		
		byte[] codeData=NumberUtil.intToByteArray(nl.newsClassifyId,4);
		byte[] posData=NumberUtil.intToByteArray(nl.fromPos, 4);
		byte[] numData=NumberUtil.intToByteArray(nl.reqNum, 2);
		
		
		byte[] allDatas=new byte[51];
		//复制数据
		NumberUtil.arrayCopy(lenData, allDatas, 0);
		NumberUtil.arrayCopy(protocalData, allDatas, 4);
		NumberUtil.arrayCopy(sessData, allDatas, 6);
		NumberUtil.arrayCopy(lanData, allDatas, 39);
		NumberUtil.arrayCopy(codeData, allDatas, 41);
		NumberUtil.arrayCopy(posData, allDatas, 45);
		NumberUtil.arrayCopy(numData, allDatas, 49);
		
		if(!GlobalUtil.modelLock){
			model=nl;
			
			if(conn!=null&&conn.isConnected())
				conn.send(allDatas);
		}
	}
	
	public void searchStockNews(NewsMine sn){
		sn.reqLan=GlobalUtil.language;
		
		//构造待发送的数据
		byte[] lenData=NumberUtil.intToByteArray(59, 4);
		byte[] protocalData=NumberUtil.intToByteArray(15045, 2);
		byte[] sessData=GlobalUtil.sessionId;
		byte[] lanData=NumberUtil.intToByteArray(sn.reqLan, 2);
		
		
		byte[] codeData=NumberUtil.fillBytesByZero(sn.reqCode.getBytes(), 11);
		// mineType gets a single byte, so only its lowest byte fits.
		byte[] typeAreaData=NumberUtil.intToByteArray(sn.mineType, 1);
		byte[] posData=NumberUtil.intToByteArray(sn.fromPos, 4);
		byte[] numData=NumberUtil.intToByteArray(sn.reqNum, 2);
		
		
		byte[] allDatas=new byte[59];
		//复制数据
		NumberUtil.arrayCopy(lenData, allDatas, 0);
		NumberUtil.arrayCopy(protocalData, allDatas, 4);
		NumberUtil.arrayCopy(sessData, allDatas, 6);
		NumberUtil.arrayCopy(lanData, allDatas, 39);
		NumberUtil.arrayCopy(codeData, allDatas, 41);
		NumberUtil.arrayCopy(typeAreaData, allDatas, 52);
		
		NumberUtil.arrayCopy(posData, allDatas, 53);
		NumberUtil.arrayCopy(numData, allDatas, 57);
		
		if(!GlobalUtil.modelLock){
			model=sn;
			
			if(conn!=null&&conn.isConnected())
				conn.send(allDatas);
		}
	}
	
	public void searchNewsDetail(NewsDetail nd){
		nd.reqLan=GlobalUtil.language;
		
		//构造待发送的数据
		byte[] lenData=NumberUtil.intToByteArray(49, 4);
		byte[] protocalData=NumberUtil.intToByteArray(15043, 2);
		byte[] sessData=GlobalUtil.sessionId;
		byte[] lanData=NumberUtil.intToByteArray(nd.reqLan, 2);
		
		byte[] idData=NumberUtil.intToByteArray(nd.newsId, 4);
		byte[] dateData=NumberUtil.intToByteArray(nd.issueDate, 4);
		
		byte[] allDatas=new byte[49];
		//复制数据
		NumberUtil.arrayCopy(lenData, allDatas, 0);
		NumberUtil.arrayCopy(protocalData, allDatas, 4);
		NumberUtil.arrayCopy(sessData, allDatas, 6);
		NumberUtil.arrayCopy(lanData, allDatas, 39);
		
		NumberUtil.arrayCopy(idData, allDatas, 41);
		NumberUtil.arrayCopy(dateData, allDatas, 45);
		
		if(!GlobalUtil.modelLock){
			model=nd;
			
			if(conn!=null&&conn.isConnected())
				conn.send(allDatas);
		}
	}
	/**
	 * 查询行业数据
	 */
	public void searchStockSection(StockSection ss){
		ss.reqLan=GlobalUtil.language;
		
		//构造待发送的数据
		byte[] lenData=NumberUtil.intToByteArray(52, 4);
		byte[] protocalData=NumberUtil.intToByteArray(15055, 2);
		byte[] sessData=GlobalUtil.sessionId;
		byte[] keyData = NumberUtil.fillBytesByZero(ss.reqCode.getBytes(), 11);
		byte[] lanData=NumberUtil.intToByteArray(ss.reqLan, 2);
		
		byte[] allDatas=new byte[52];
		//复制数据
		NumberUtil.arrayCopy(lenData, allDatas, 0);
		NumberUtil.arrayCopy(protocalData, allDatas, 4);
		NumberUtil.arrayCopy(sessData, allDatas, 6);
		NumberUtil.arrayCopy(lanData, allDatas, 39);
		NumberUtil.arrayCopy(keyData, allDatas, 41);
		
		if(!GlobalUtil.modelLock){
			model=ss;
			
			if(conn!=null&&conn.isConnected())
				conn.send(allDatas);
		}
	}
	public void searchSectionDetail(SectionDetail sd){
		sd.reqLan=GlobalUtil.language;
		
		//构造待发送的数据
		byte[] lenData=NumberUtil.intToByteArray(54, 4);
		byte[] protocalData=NumberUtil.intToByteArray(15057, 2);
		byte[] sessData=GlobalUtil.sessionId;
		byte[] keyData = NumberUtil.fillBytesByZero(sd.reqCode.getBytes(), 11);
		byte[] lanData=NumberUtil.intToByteArray(sd.reqLan, 2);
		byte[] indexData = NumberUtil.intToByteArray(sd.sectionId, 2);
		
		byte[] allDatas=new byte[54];
		//复制数据
		NumberUtil.arrayCopy(lenData, allDatas, 0);
		NumberUtil.arrayCopy(protocalData, allDatas, 4);
		NumberUtil.arrayCopy(sessData, allDatas, 6);
		NumberUtil.arrayCopy(lanData, allDatas, 39);
		NumberUtil.arrayCopy(keyData, allDatas, 41);
		NumberUtil.arrayCopy(indexData, allDatas, 52);
		
		if(!GlobalUtil.modelLock){
			model=sd;
			
			if(conn!=null&&conn.isConnected())
				conn.send(allDatas);
		}
	}
	
	//通过HTTP获取新闻内容
	public String getNewsFromWeb(String url){
		// This local connection hides the socket field; each call makes a new HTTP connection and
		// does not use or change the socket.
		HttpConn conn=new HttpConn();
		return conn.getInput(url);
	}
	
	//查询
	public void searchStockInfo(StockInfo sc){
		// A request type of 0 is replaced by 3 on the caller's object, as in searchPrice.
		if(sc.reqType == 0){
			sc.reqType = 3;
		}
		
		sc.reqLan = GlobalUtil.language;
		
		//构造待发送的数据
		byte[] lenData=NumberUtil.intToByteArray(54, 4);
		// Same 54-byte layout as searchPrice, with a different protocol number.
		byte[] protocalData=NumberUtil.intToByteArray(15029, 2);
		byte[] sessData=GlobalUtil.sessionId;
		byte[] keyData=NumberUtil.fillBytesByZero(sc.reqCode.getBytes(), 11);
		byte[] typeData=NumberUtil.intToByteArray(sc.reqType, 2);
		byte[] lanData=NumberUtil.intToByteArray(sc.reqLan, 2);
		
		byte[] allDatas=new byte[54];
		
		NumberUtil.arrayCopy(lenData, allDatas, 0);
		NumberUtil.arrayCopy(protocalData, allDatas, 4);
		NumberUtil.arrayCopy(sessData, allDatas, 6);
		NumberUtil.arrayCopy(keyData, allDatas, 39);
		NumberUtil.arrayCopy(typeData, allDatas, 50);
		NumberUtil.arrayCopy(lanData, allDatas, 52);
		
		if(!GlobalUtil.modelLock){
			model=sc;
			
			if(conn!=null&&conn.isConnected()){
				conn.send(allDatas);
			}
		}
	}
}
