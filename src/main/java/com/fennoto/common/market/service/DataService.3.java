package com.fennoto.common.market.service;

import android.app.Activity;

import com.fennoto.common.common.util.LogUtil;
import com.fennoto.common.common.util.NumberUtil;
import com.fennoto.common.market.BaseActivity;
import com.fennoto.common.market.ExitHandler;
import com.fennoto.common.market.VersionHandler;
import com.fennoto.common.market.model.MainModel;
import com.fennoto.common.market.model.StockCode;
import com.fennoto.common.market.model.StockCodeChildren;
import com.fennoto.common.market.model.StockInfo;
import com.fennoto.common.market.model.StockPrice;
import com.fennoto.common.market.model.StockPriceChildren;
import java.util.Arrays;
import java.util.Vector;

public class DataService implements Runnable {

	public SocketConn conn = null;

	public MainModel model;

	public long activeTime;

	private int index;

	/**
	 * 捞取单独一个产品的基本资料和和技财务资料, 只发送code过去，Quicker Code版本
	 * 
	 * @param model
	 *            需要封装reqCode请求商品
	 */
	public void searchStockInfoClose(StockInfo model) {
		if (model.reqType == 0) {
			model.reqType = 3;
		}
		model.reqLan = GlobalUtil.language;
		byte[] lenData = NumberUtil.intToByteArray(54, 4);
		byte[] protocalData = NumberUtil.intToByteArray(15031, 2);
		byte[] sessData = GlobalUtil.sessionId;// session id
		byte[] lanData = NumberUtil.intToByteArray(model.reqLan, 2);
		byte[] keyData1 = NumberUtil.intToByteArray(1, 2);
		byte[] keyData = NumberUtil.fillBytesByZero(model.reqCode.getBytes(), 11);
		byte[] allDatas = new byte[54];
		NumberUtil.arrayCopy(lenData, allDatas, 0);
		NumberUtil.arrayCopy(protocalData, allDatas, 4);
		NumberUtil.arrayCopy(sessData, allDatas, 6);
		NumberUtil.arrayCopy(lanData, allDatas, 39);
		NumberUtil.arrayCopy(keyData1, allDatas, 41);
		NumberUtil.arrayCopy(keyData, allDatas, 43);

		if (!GlobalUtil.modelLock) {
			this.model = model;
			if (conn != null && conn.isConnected()) {
				conn.send(allDatas);
			}
		}
	}

	public Activity currActivity;

	/**
	 * 订阅或取消商品的推送频道，channelType 为 3 时按 8 发送
	 */
	public void requestItemChannel(String mCode, int action, int channelType) {
		if (action == 0) {
			currActivity = null;
		}
		if (channelType == 3) {
			channelType = 8;
		}
		byte[] lenData = NumberUtil.intToByteArray(22, 4);
		byte[] protocalData = NumberUtil.intToByteArray(11005, 2);
		byte[] codeData = NumberUtil.fillBytesByZero(mCode.getBytes(), 11);
		byte[] actionData = NumberUtil.intToByteArray(action, 1);
		byte[] channelData = NumberUtil.intToByteArray(channelType, 4);
		byte[] allDatas = new byte[22];
		NumberUtil.arrayCopy(lenData, allDatas, 0);
		NumberUtil.arrayCopy(protocalData, allDatas, 4);
		NumberUtil.arrayCopy(codeData, allDatas, 6);
		NumberUtil.arrayCopy(actionData, allDatas, 17);
		NumberUtil.arrayCopy(channelData, allDatas, 18);

		if (!GlobalUtil.modelLock) {
			if (conn != null && conn.isConnected()) {
				conn.send(allDatas);
			}
		}
	}


	/**
	 * 根据不同数据源类型调起不用的方法
	 * 
	 * @param result
	 */
	public void receiveResponse(byte[] result) {
		activeTime = System.currentTimeMillis();

		byte[] datas = result;
		if (datas == null || datas.length < 2)
			return;
		final int protocal = NumberUtil.byteArrayToInt(datas, 0, 2);

		System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>  protocal:"+protocal);
		if (protocal == 30004) {// 用户被T
			String loginId = NumberUtil.byteToString(datas, 2, 30, "UTF-8");
			NumberUtil.byteToString(datas, 32, 20, "UTF-8");
			int reason = NumberUtil.byteArrayToInt(datas, 52, 4);
	
			if (loginId.equals(GlobalUtil.loginId)) {
		
				if (reason == 0 || reason == 1) {
						ExitHandler handler = ExitHandler.getInstance(null);
						handler.setReason(reason);
						handler.sendEmptyMessage(0);
	
					return;
				}
			}
		}
	if (GlobalUtil.loginSucc == 0) {
		if (BaseActivity.getCurrentActivity() != null) {
			currActivity = BaseActivity.getCurrentActivity();
			switch (protocal) {
			case 11007:
				pushFloat(datas);
				break;
			case 11009:
				pushBidAsk(datas);
				break;
			case 11010:
				pushShareTurnover(datas);
				break;
			case 11011:
				pushLastSnapShot(datas);
				break;
			case 11012:
				pushBidAsk1(datas);
				break;
			case 11041:
			case 11022: //五档摆盘
				pushBidAsk5Ext(datas, protocal);
				break;

			case 11013:
				pushBidAsk5(datas);
				break;
			case 11040:
				pushTradeTick(datas, protocal);
				break;
			case 11018:// 买卖经纪最近一次更新
				pushBrokerList(datas);
				break;
		
			case 15052:
				queryBrokerNames(datas);
				break;
			case 11023:
				pushInt(datas);
				break;
			case 11021:
				pushBidAsk1Ext(datas);
				break;
			case 15083://沪港通/深港通代码列表
				pushHGTorSGT(datas);
				break; 
			case 30010://用户所属服务包
				analysServicePkg(datas);
				break;
			case 30068: // 功能列表
				analysServicePkg(datas);
				break;
			default:
				break;
			}
		}
		if (datas == null || datas.length < 35) {
			return;
		}

		byte[] sessionId = new byte[33];
		NumberUtil.subArray(datas, sessionId, 2);
		int sessionFlag = 0;
		byte[] sess = GlobalUtil.sessionId;
		if (!(sess == null || sess.length != sessionId.length)) {
			sessionFlag = sessionId.length;
		}	
		
		if(protocal==15054){
		 checkVersion(datas);// 检测版本
		}		
		
		if (sessionFlag == sessionId.length && model != null) {
			
			switch (protocal) {
			case 15008:// 指数价格递推*
				searchIndexPrice(datas);
				break;
			case 15007:// 商品递推*
				searchStockPrice(datas, protocal);
				break;
			case 11024:// 获取商品的盘前盘后相关数据*
				searchItemMessageInTeletxt(datas);
				break;
			case 15005:// 输入信息查询商品*
				searchCode(datas);
				break;
			case 15070:// 新的成交
				searchTrade(datas, protocal);
				break;
			case 15034:// 按股票代码搜索
				searchMultiStock(datas);
				break;
			case 15032: // BBO Level1 + 基本技财资讯
				
				searchStockInfoClose(datas);
				break;
			case 15030:// 个股资讯REQ
				searchStockInfo(datas);
				break;
			case 15036:
				searchMultiStockData(datas);
				break;
			case 15038:
				searchCodeEXT(datas);
				break;
			case 15011:// 获取成交纪录REQ
				searchTrade(datas, protocal);
				break;
			case 15013:// 分时REQ
				searchTimerGraphics(datas);
				break;
			case 15015:// K线
				searchKLine(datas);
				break;
			case 15017:// 排名REQ
				searchRank(datas);
				break;
			case 15064:// 请求10档价
				searchStockPriceL10(datas, protocal);
				break;
			case 15050:// 捞取经纪列表
				queryBrokerList(datas);
				break;
			case 15040:// 新闻类别
				searchNewsCategory(datas);
				break;
			case 15046: // 个股新闻
				searchStockNews(datas);
				break;
			case 15042:// 新闻列表
				searchNewsList(datas);
				break;
			case 15044:// 新闻详情
				searchNewsDetail(datas);
				break;
			case 15056:// 获取商品分类
				searchStockSection(datas);
				break;
			case 15058:// 获取商品类别REQ
				searchSectionDetail(datas);
				break;

			}
		}
	}
	}


	public synchronized void pushHGTorSGT(byte[] datas){
		if (datas == null || datas.length < 19) {
			return;
		}
		int market = NumberUtil.byteArrayToInt(datas, 2, 1);
		long Checksum = NumberUtil.byteArrayToInt(datas, 3, 8);	
		int ResponseState=NumberUtil.byteArrayToInt(datas, 11, 4);
		
		GlobalUtil.DEFAULT_Checksum=Checksum;
		GlobalUtil.ResponseState=ResponseState;
		
		int num=NumberUtil.byteArrayToInt(datas, 15, 4);
		int maxNum = (datas.length - 19) / 11;
		if (num > maxNum) {
			num = maxNum;
		}
		String stockCode="";
		for(int i=0;i<num;i++){
			stockCode+=NumberUtil.byteToString(datas, 19+i*11, (i+1)*11, "UTF-8").trim();		
		}
		if(market==1 && GlobalUtil.ResponseState == 1)
		{
			GlobalUtil.mSharePreferenceUtil.setHGTChecksum(GlobalUtil.DEFAULT_Checksum);
			GlobalUtil.mSharePreferenceUtil.setHGT(stockCode);
		}else if(market==0 && GlobalUtil.ResponseState == 1)
		{
			GlobalUtil.mSharePreferenceUtil.setSGTChecksum(GlobalUtil.DEFAULT_Checksum);
			GlobalUtil.mSharePreferenceUtil.setSGT(stockCode);
		}
	}

	/**
	 * 解析用户所属服务包，最多记录 5 个服务包 ID
	 * @param data
	 */
	public void analysServicePkg(byte[] data){
		NumberUtil.byteToString(data, 6, 30,"UTF-8").trim();
    	
    	int spnum=NumberUtil.byteArrayToInt(data, 38, 2);// 服务包个数
    	int startIndex = 40;
    	
    	for(int i=0;i<spnum && i<5 && startIndex+i*12+4<=data.length;i++){
    		GlobalUtil.servicePkg[i]=NumberUtil.byteArrayToInt(data, startIndex+i*12, 4);  // 最多记录5个
    		System.out.println("analys    GlobalUtil.servicePkg[i]"+GlobalUtil.servicePkg[i]);
    	}
	
	}
	/**
	 * 检测版本，服务端版本较新时提示升级
	 * @param datas
	 */
	  public void checkVersion(byte[] datas){
		  System.out.println(datas.toString());
	        int dataIndex = 37;
	        
	        int l=NumberUtil.byteArrayToInt(datas, dataIndex, 2);
	        dataIndex+=l;
	        dataIndex+=2;
	        int result=NumberUtil.byteArrayToInt( datas, dataIndex, 4);
		 	if(result==0){
				// set for session
				NumberUtil.subArray(datas, GlobalUtil.sessionId, 2);
				dataIndex+=4;
				
				NumberUtil.byteArrayToInt(datas, dataIndex, 4);
				  dataIndex+=4;
				int versionSize=NumberUtil.byteArrayToInt(datas, dataIndex, 2);
					dataIndex+=2;
					String tmpVersion=NumberUtil.byteToString(datas, dataIndex, versionSize, "UTF-8");
				  GlobalUtil.softVersionUpdate=tmpVersion;
				GlobalUtil.softVersion.compareTo(tmpVersion);
				if(GlobalUtil.compareVersion(GlobalUtil.softVersion,tmpVersion)<0){//如果当前版本小于服务端返回的最新版本,弹出对话框版本需要升级
				VersionHandler tempHandler=VersionHandler.getInstance(null);
					tempHandler.sendEmptyMessage(0);
				 }
			}
	  }
	
	private void searchCode(byte[] datas) {
		
		LogUtil.i("smx", "search result: " + Arrays.toString(datas));
		
		// 服务器返回错误
		int state = NumberUtil.byteArrayToInt(datas, 50, 4);
		if (state != 0)
			return;
		if (model != null && model instanceof StockCode && model.state == 0) {
			// set for session
			NumberUtil.subArray(datas, GlobalUtil.sessionId, 2);
			String tempKey = NumberUtil.byteToString(datas, 35, 11, "UTF-8");
			StockCode statusModel = (StockCode) model;
			if (!tempKey.equals(statusModel.reqKey))
				return;
			Vector<StockCodeChildren> newDatas = new Vector<StockCodeChildren>();

			int index = 54;
			while (index < datas.length) {
				StockCodeChildren newChild = new StockCodeChildren();
				newChild.code = NumberUtil.byteToString(datas, index, 11, "UTF-8").trim();
				index += 11;
				newChild.name = NumberUtil.byteToString(datas, index, 32, "UTF-8").trim();
				index += 32;
				newChild.accuracy = NumberUtil.byteArrayToInt(datas, index, 1);
				index += 1;
				newChild.type = NumberUtil.byteArrayToInt(datas, index, 1);
				index += 1;
				if (GlobalUtil.ISSHOWUSSTOCKMARKET && 'N' == newChild.code.charAt(0)) {
					newDatas.add(newChild);
					continue;
				}
				newDatas.add(newChild);
			}
			Vector<StockCodeChildren> oldVector = statusModel.subList;
			statusModel.subList = newDatas;
			statusModel.resKey = tempKey;
			statusModel.state = 1;
			oldVector.removeAllElements();

			if (!GlobalUtil.modelLock) {
				model = statusModel;
			}
		}
	}

	private void searchCodeEXT(byte[] datas) {
		// 服务器返回错误
		int state = NumberUtil.byteArrayToInt(datas, 70, 4);
		if (state != 0)
			return;
		// 数据解析
		if (model != null && model instanceof StockCode && model.state == 0) {
			// set for session
			NumberUtil.subArray(datas, GlobalUtil.sessionId, 2);
			String tempKey = NumberUtil.byteToString(datas, 35, 11, "UTF-8");
			StockCode statusModel = (StockCode) model;
			if (!tempKey.equals(statusModel.reqKey))
				return;
			Vector<StockCodeChildren> newDatas = new Vector<StockCodeChildren>();

			int index = 74;
			while (index < datas.length) {
				StockCodeChildren newChild = new StockCodeChildren();
				newChild.code = NumberUtil.byteToString(datas, index, 11, "UTF-8").trim();
				index += 11;
				newChild.name = NumberUtil.byteToString(datas, index, 32, "UTF-8").trim();
				index += 32;
				newChild.accuracy = NumberUtil.byteArrayToInt(datas, index, 1);
				index += 1;
				newChild.type = NumberUtil.byteArrayToInt(datas, index, 1);
				index += 1;
				if (GlobalUtil.ISSHOWUSSTOCKMARKET && 'N' == newChild.code.charAt(0)) {
					newDatas.add(newChild);
					continue;
				}
				newDatas.add(newChild);
			}
			Vector<StockCodeChildren> oldVector = statusModel.subList;
			statusModel.subList = newDatas;
			statusModel.resKey = tempKey;
			statusModel.state = 1;
			oldVector.removeAllElements();

			if (!GlobalUtil.modelLock) {
				model = statusModel;
			}
		}
	}

	private void searchStockPrice(byte[] datas, int protocal) {
		boolean is5 = false;
		if (protocal == 15064){
			is5 = true;
		}
		// 服务端返回错误信息
		int state = NumberUtil.byteArrayToInt(datas, 35, 4);

		if (model == null || !(model instanceof StockPrice) || model.state != 0) {
			return;
		}
		if (state == 0) {
			// set for session
			NumberUtil.subArray(datas, GlobalUtil.sessionId, 2);

			StockPrice statusModel = (StockPrice) model;
			StockPriceChildren newModel = null;
			int index = 39;
			if (index < datas.length) {
				newModel = new StockPriceChildren();
				newModel.date = NumberUtil.byteArrayToInt(datas, index, 4);
				index += 4;
				newModel.time = NumberUtil.byteArrayToInt(datas, index, 4);
				index += 4;
				newModel.code = NumberUtil.byteToString(datas, index, 11, "UTF-8");
				index += 11;
				newModel.name = NumberUtil.byteToString(datas, index, 32, "UTF-8");
				index += 32;
				newModel.accuracy = NumberUtil.byteArrayToInt(datas, index, 1);
				index += 1;
				newModel.prvClosePrice = NumberUtil.byteToFloat(datas, index);
				index += 4;
				newModel.openPrice = NumberUtil.byteToFloat(datas, index);
				index += 4;
				newModel.highPrice = NumberUtil.byteToFloat(datas, index);
				index += 4;
				newModel.lowPrice = NumberUtil.byteToFloat(datas, index);
				index += 4;
				newModel.nominalPrice = NumberUtil.byteToFloat(datas, index);
				index += 4;
				newModel.share = NumberUtil.byteToFloat(datas, index);
				index += 4;
				newModel.turnover = NumberUtil.byteToFloat(datas, index);
				index += 4;
				newModel.buyPrice = NumberUtil.byteToFloat(datas, index);
				index += 4;// 一档BP
				newModel.buyPrice2 = NumberUtil.byteToFloat(datas, index);
				index += 4;
				newModel.buyPrice3 = NumberUtil.byteToFloat(datas, index);
				index += 4;
				newModel.buyPrice4 = NumberUtil.byteToFloat(datas, index);
				index += 4;
				newModel.buyPrice5 = NumberUtil.byteToFloat(datas, index);
				index += 4;
				
				if(is5){
					newModel.buyPrice6 = NumberUtil.byteToFloat(datas, index);
					index += 4;
					newModel.buyPrice7 = NumberUtil.byteToFloat(datas, index);
					index += 4;
					newModel.buyPrice8 = NumberUtil.byteToFloat(datas, index);
					index += 4;
					newModel.buyPrice9 = NumberUtil.byteToFloat(datas, index);
					index += 4;
					newModel.buyPrice10 = NumberUtil.byteToFloat(datas, index);
					index += 4;
				}
				
				newModel.buyVolume = NumberUtil.byteToFloat(datas, index);
				index += 4;// 一档BV
				newModel.buyVolume2 = NumberUtil.byteToFloat(datas, index);
				index += 4;
				newModel.buyVolume3 = NumberUtil.byteToFloat(datas, index);
				index += 4;
				newModel.buyVolume4 = NumberUtil.byteToFloat(datas, index);
				index += 4;
				newModel.buyVolume5 = NumberUtil.byteToFloat(datas, index);
				index += 4;
				if(is5){
					newModel.buyVolume6 = NumberUtil.byteToFloat(datas, index);
					index += 4;
					newModel.buyVolume7 = NumberUtil.byteToFloat(datas, index);
					index += 4;
					newModel.buyVolume8 = NumberUtil.byteToFloat(datas, index);
					index += 4;
					newModel.buyVolume9 = NumberUtil.byteToFloat(datas, index);
					index += 4;
					newModel.buyVolume10 = NumberUtil.byteToFloat(datas, index);
					index += 4;
				}
				
				newModel.sellPrice = NumberUtil.byteToFloat(datas, index);
				index += 4;// 一档AP
				newModel.sellPrice2 = NumberUtil.byteToFloat(datas, index);
				index += 4;
				newModel.sellPrice3 = NumberUtil.byteToFloat(datas, index);
				index += 4;
				newModel.sellPrice4 = NumberUtil.byteToFloat(datas, index);
				index += 4;
				newModel.sellPrice5 = NumberUtil.byteToFloat(datas, index);
				index += 4;
				
				if(is5){
					newModel.sellPrice6 = NumberUtil.byteToFloat(datas, index);
					index += 4;
					newModel.sellPrice7 = NumberUtil.byteToFloat(datas, index);
					index += 4;
					newModel.sellPrice8 = NumberUtil.byteToFloat(datas, index);
					index += 4;
					newModel.sellPrice9 = NumberUtil.byteToFloat(datas, index);
					index += 4;
					newModel.sellPrice10 = NumberUtil.byteToFloat(datas, index);
					index += 4;
				}
				
				newModel.sellVolume = NumberUtil.byteToFloat(datas, index);
				index += 4;// 一档AV
				newModel.sellVolume2 = NumberUtil.byteToFloat(datas, index);
				index += 4;
				newModel.sellVolume3 = NumberUtil.byteToFloat(datas, index);
				index += 4;
				newModel.sellVolume4 = NumberUtil.byteToFloat(datas, index);
				index += 4;
				newModel.sellVolume5 = NumberUtil.byteToFloat(datas, index);
				index += 4;
				
				if(is5){
					newModel.sellVolume6 = NumberUtil.byteToFloat(datas, index);
					index += 4;
					newModel.sellVolume7 = NumberUtil.byteToFloat(datas, index);
					index += 4;
					newModel.sellVolume8 = NumberUtil.byteToFloat(datas, index);
					index += 4;
					newModel.sellVolume9 = NumberUtil.byteToFloat(datas, index);
					index += 4;
					newModel.sellVolume10 = NumberUtil.byteToFloat(datas, index);
					index += 4;
				}
				
		
				newModel.neiPan = NumberUtil.byteArrayToInt(datas, index, 4);
				index += 4;
				newModel.waiPan = NumberUtil.byteArrayToInt(datas, index, 4);
				index += 4;
				newModel.buyBrokers = NumberUtil.byteArrayToInt(datas, index, 2);
				index += 2;
				newModel.buyBrokers2 = NumberUtil.byteArrayToInt(datas, index, 2);
				index += 2;
				newModel.buyBrokers3 = NumberUtil.byteArrayToInt(datas, index, 2);
				index += 2;
				newModel.buyBrokers4 = NumberUtil.byteArrayToInt(datas, index, 2);
				index += 2;
				newModel.buyBrokers5 = NumberUtil.byteArrayToInt(datas, index, 2);
				index += 2;
				if(is5){
					newModel.buyBrokers6 = NumberUtil.byteArrayToInt(datas, index, 2);
					index += 2;
					newModel.buyBrokers7 = NumberUtil.byteArrayToInt(datas, index, 2);
					index += 2;
					newModel.buyBrokers8 = NumberUtil.byteArrayToInt(datas, index, 2);
					index += 2;
					newModel.buyBrokers9 = NumberUtil.byteArrayToInt(datas, index, 2);
					index += 2;
					newModel.buyBrokers10 = NumberUtil.byteArrayToInt(datas, index, 2);
					index += 2;
				}
				newModel.sellBrokers = NumberUtil.byteArrayToInt(datas, index, 2);
				index += 2;
				newModel.sellBrokers2 = NumberUtil.byteArrayToInt(datas, index, 2);
				index += 2;
				newModel.sellBrokers3 = NumberUtil.byteArrayToInt(datas, index, 2);
				index += 2;
				newModel.sellBrokers4 = NumberUtil.byteArrayToInt(datas, index, 2);
				index += 2;
				newModel.sellBrokers5 = NumberUtil.byteArrayToInt(datas, index, 2);
				index += 2;
				
				if(is5){
					newModel.sellBrokers6 = NumberUtil.byteArrayToInt(datas, index, 2);
					index += 2;
					newModel.sellBrokers7 = NumberUtil.byteArrayToInt(datas, index, 2);
					index += 2;
					newModel.sellBrokers8 = NumberUtil.byteArrayToInt(datas, index, 2);
					index += 2;
					newModel.sellBrokers9 = NumberUtil.byteArrayToInt(datas, index, 2);
					index += 2;
					newModel.sellBrokers10 = NumberUtil.byteArrayToInt(datas, index, 2);
					index += 2;
				}
				
				newModel.tickCount = NumberUtil.byteArrayToInt(datas, index, 4);
				index += 4;// 笔数
				newModel.itemType = NumberUtil.byteArrayToInt(datas, index, 1);
				index += 1;
				newModel.pe = NumberUtil.byteToFloat(datas, index);
				index += 4;// 本益比
				newModel.liangBi = NumberUtil.byteToFloat(datas, index);
				index += 4;// 量比
				
				
				if(is5){
					newModel.lotSize = NumberUtil.byteArrayToInt(datas, index, 4);
					index += 4;
				}
			}

			if (!GlobalUtil.isDelayedService && !GlobalUtil.hasUSAServicePkg()) {
				if (newModel.code.startsWith("N")) {
					StockPriceChildren newTmp = newModel;
					newModel = new StockPriceChildren();
					newModel.code = newTmp.code;
					newModel.name = newTmp.name;
				}
			}

			statusModel.child = newModel;
			statusModel.state = 1;
			statusModel.resProtocal = protocal;
			statusModel.protocal = protocal;

			if (!GlobalUtil.modelLock) {
				model = statusModel;
			}
		} else if (state == -1) {
			model.state = 1;
		}
	}

}
