package com.fennoto.common.market.service;

import android.app.Activity;
import android.util.Log;
import com.fennoto.common.common.util.NumberUtil;
import com.fennoto.common.market.BrokersMap;
import com.fennoto.common.market.TeletextActivity;
import com.fennoto.common.market.model.Broker;
import com.fennoto.common.market.model.BrokerList;
import com.fennoto.common.market.model.MainModel;
import com.fennoto.common.market.model.ServerInfo;
import com.fennoto.common.market.model.StockPrice;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class DataService implements Runnable {
	public SocketConn conn = null;
	public MainModel model;
	public Activity currActivity;//当前活动的Activity
	private byte[] propertiesDatas;//客户端属性包

	public void pushBrokerList(byte[] data) {
		// 解析推送的经纪商数据
		if (currActivity instanceof TeletextActivity) {
			TeletextActivity act = (TeletextActivity) currActivity;
			byte brokerType = (byte) NumberUtil.byteArrayToInt(data, 19, 1);
			int first = 20;// 首部长度
			int length = 40;// 长度
			if (data == null || data.length < first + length * 2) {
				return;
			}
			int brokerCodes[] = new int[length];
			for (int i = 0; i < length; i++) {
				int brokerCode = NumberUtil.byteArrayToInt(data, first + i * 2,
						2);
				brokerCodes[i] = brokerCode;
			}
			act.pushBrokersData(brokerCodes, brokerType == 1);
		}
	}
	
	/**
	 * 查询经纪商
	 * 
	 * @param item
	 * @param requestFullName
	 *            是否要请求全称
	 */
	public void queryBrokerList(BrokerList item, boolean requestFullName) {
		// 组织发给服务器的数据
		String stockCode = item.reqStockCode;
		if (stockCode.length() != 6) {
			int count = 5 - stockCode.length();
			for (int i = 0; i < count; i++) {
				stockCode = "0" + stockCode;
			}
			stockCode = "E" + stockCode;
		}
		item.reqStockCode = stockCode;
		byte[] sendData = new byte[52];
		byte[] reqLength = NumberUtil
				.intToByteArray(sendData.length, 4);
		byte[] prototol = NumberUtil.intToByteArray(0x3AC9,
				2);
		int language = requestFullName ? GlobalUtil.language : -1;// 给-1不取全名
		byte[] currLanguage = NumberUtil.intToByteArray(language == 0 ? 1
				: language, 2);
		// 封包
		NumberUtil.arrayCopy(reqLength, sendData, 0);
		NumberUtil.arrayCopy(prototol, sendData, 4);
		NumberUtil.arrayCopy(GlobalUtil.sessionId, sendData, 6);
		NumberUtil.arrayCopy(currLanguage, sendData, 6 + 32 + 1);
		byte[] stockCodeData = NumberUtil.fillBytesByZero(
				item.reqStockCode.getBytes(), 11);
		NumberUtil.arrayCopy(stockCodeData, sendData, 6 + 32 + 1 + 2);

		if (!GlobalUtil.modelLock) {
			model = item;
			if (conn != null && conn.isConnected()) {
				conn.send(sendData);
			}
		}
	}
	
	/**
	 * 查询经纪商简称
	 * 
	 * @param item
	 */
	public void queryBrokerList(BrokerList item) {
		queryBrokerList(item, false);
	}
	
	/**
	 * 获取经纪商列表
	 * 
	 * @param data
	 */
	public void queryBrokerList(byte[] data) {
		int protocalType = NumberUtil.byteArrayToInt(data, 0, 2);
		BrokerList item = null;
		int length = 40;// 长度
		int index = 32 + 16;// 返回码索引
		int retcode = data.length >= index + 4 ? NumberUtil.byteArrayToInt(
				data, index, 4) : -1;// 返回码
		if (retcode == 0 && data.length >= index + 4 + length * 4) {
			// 分别取出买卖经纪商代码,各取40个
			int buyBrokerCodes[] = new int[length];
			int sallBrokerCodes[] = new int[length];
			for (int i = 0; i < length; i++) {
				int brokerCode = NumberUtil.byteArrayToInt(data, index + 4 + i
						* 2, 2);
				buyBrokerCodes[i] = brokerCode;
			}

			for (int i = 0; i < length; i++) {
				int brokerCode = NumberUtil.byteArrayToInt(data, index + 4
						+ buyBrokerCodes.length * 2 + i * 2, 2);
				sallBrokerCodes[i] = brokerCode;
			}

			index = index + 4 + 160;

			// 取出经纪商名称
			BrokersMap map = BrokersMap.getInstance();
			if (index < data.length - 1) {
				// 买卖各40个，买在前卖在后
				for (int i = 0; i < 80; i++) {
					if (index + 2 > data.length) {
						break;
					}
					// 获得名称的长度
					int brokerNameLength = NumberUtil.byteArrayToInt(data,
							index, 2);
					index += 2;
					if (brokerNameLength < 0
							|| brokerNameLength > data.length - index) {
						break;
					}
					String brokerName = NumberUtil.byteToString(data, index,
							brokerNameLength, "UTF-8");
					index += brokerNameLength;

					// 放入内存缓存中
					if (i < length) {
						// 存入买入经纪商简称内存中
						if (buyBrokerCodes[i] > 0) {
							map.putSimpleName(buyBrokerCodes[i], brokerName);
						}
					} else {
						// 存入卖出经纪商简称内存中
						if (sallBrokerCodes[i % length] > 0) {
							map.putSimpleName(sallBrokerCodes[i % length],
									brokerName);
						}
					}
				}
			}

			item = (BrokerList) model;
			// 设置经纪商
			item.brokers.clear();
			item.addBrokers(buyBrokerCodes);
			item.addBrokers(sallBrokerCodes);
			item.state = 1;
			item.protocal = protocalType;
		} else {
			model.state = 2;
			model.protocal = protocalType;
		}
	}

	private BrokerList checkCachedBroker(BrokerList items, boolean reqFullName) {
		BrokerList result = new BrokerList();

		for (int i = 0; i < items.brokers.size(); i++) {
			Broker item = items.brokers.get(i);
			int brokerCode = item.brokerCode;
			boolean flag;
			BrokersMap map = BrokersMap.getInstance();
			if (reqFullName) {
				flag = map.isFullRequested(brokerCode);
			} else {
				flag = map.isSimpleRequested(brokerCode);
			}
			if (brokerCode > 0 && !flag) {// 跳过代码为0及已请求过的经纪商
				result.brokers.add(items.brokers.get(i));
			}
		}

		return result;
	}

	/**
	 * 查询经纪商名称
	 * 
	 * @param items
	 * @param reqFullName
	 *            是否要请求全称
	 */
	public void queryBrokerNames(BrokerList items, boolean reqFullName) {
		// 组织请求:缓存中已经存在经纪商则不申请
		BrokerList querybrokerList = checkCachedBroker(items, reqFullName);

		int lenght = querybrokerList.brokers.size();
		if (lenght < 1) {
			return;
		}
		byte[] sendData = new byte[4 + 2 + 33 + 2 + 1 + 2 + 2 * lenght];
		byte[] dataLength = NumberUtil
				.intToByteArray(sendData.length, 4);
		byte[] prototol = NumberUtil.intToByteArray(0x3ACB, 2);
		int language = GlobalUtil.language;
		byte[] currLanguage = NumberUtil.intToByteArray(
				language == 0 ? 1 : language, 2);

		byte[] requestFullName = NumberUtil.intToByteArray(
				reqFullName ? 1 : 0, 1);
		byte[] count = NumberUtil.intToByteArray(lenght, 2);

		// 封包
		int currIndex = 0;
		NumberUtil.arrayCopy(dataLength, sendData, currIndex);
		currIndex += 4;
		NumberUtil.arrayCopy(prototol, sendData, currIndex);
		currIndex += 2;
		NumberUtil.arrayCopy(GlobalUtil.sessionId, sendData, currIndex);
		currIndex += 33;
		NumberUtil.arrayCopy(currLanguage, sendData, currIndex);
		currIndex += 2;
		NumberUtil.arrayCopy(requestFullName, sendData, currIndex);
		currIndex += 1;
		NumberUtil.arrayCopy(count, sendData, currIndex);
		currIndex += 2;

		// 经纪商
		for (int i = 0; i < lenght; i++) {
			Broker broker = querybrokerList.brokers.get(i);
			byte[] brokerCode = NumberUtil.intToByteArray(broker.brokerCode, 2);
			NumberUtil.arrayCopy(brokerCode, sendData, currIndex + i * 2);
		}

		if (conn != null && conn.isConnected()) {
			conn.send(sendData);
		}
	}
	
	/**
	 * 查询经纪商简称
	 * 
	 * @param items
	 */
	public void queryBrokerShortNames(BrokerList items) {
		queryBrokerNames(items, false);
	}
	
	/**
	 * 获取经纪商名称回调
	 * 
	 * @param data
	 */
	private void queryBrokerNames(byte[] data) {
		if (data == null || data.length < 2 + 33 + 2 + 1 + 2) {
			return;
		}
		int protocalType = NumberUtil.byteArrayToInt(data, 0, 2);
		// 名称类型
		int nameType = NumberUtil.byteArrayToInt(data, 2 + 33 + 2, 1);
		int getCount = NumberUtil.byteArrayToInt(data, 2 + 33 + 2 + 1, 2);
		if (getCount < 0
				|| data.length < 2 + 33 + 2 + 1 + 2 + getCount * 2 + 4) {
			return;
		}
		int codes[] = new int[getCount];
		for (int i = 0; i < getCount; i++) {
			codes[i] = NumberUtil.byteArrayToInt(data, 2 + 33 + 2 + 1 + 2
					+ i * 2, 2);
		}

		int index = 2 + 33 + 2 + 1 + 2 + getCount * 2;
		int retcode = NumberUtil.byteArrayToInt(data, index, 4);// 返回码
		BrokersMap map = BrokersMap.getInstance();
		if (retcode == 0) {
			// 取出经纪商
			index += 4;
			for (int i = 0; i < getCount; i++) {
				if (index + 2 > data.length) {
					break;
				}
				// 获得名称的长度
				int brokerNameLength = NumberUtil.byteArrayToInt(data, index, 2);
				index += 2;
				if (brokerNameLength < 0
						|| brokerNameLength > data.length - index) {
					break;
				}
				String brokerName = NumberUtil.byteToString(data, index,
						brokerNameLength, "UTF-8");
				index += brokerNameLength;

				// 放入内存缓存中
				// 经纪商全称
				if (nameType == 1) {
					map.putFullName(codes[i], brokerName);
				} else {
					// 经纪商简称
					map.putSimpleName(codes[i], brokerName);
				}
			}
		}
	}
	
	
	/**
	 * 用户登录
	 * 
	 * @param userId
	 *            用户账户
	 * @param pwd
	 *            用户密码
	 * @param md5
	 * @param ip
	 */
	public int loginMD5(String userId, String pwd, String md5, String ip) {
		int succ = 1;
		try {
			succ = preLogin();
			if(succ==0){
				// 封包
				GlobalUtil.userLoginInfo = new byte[118];
				byte[] lenData = NumberUtil.intToByteArray(
						GlobalUtil.userLoginInfo.length, 4);
				byte[] protocalData = NumberUtil.intToByteArray(
						15059, 2);
				byte[] utData = NumberUtil.fillBytesByZero("Mobile"
						.getBytes(), 10);
				byte[] versionData = NumberUtil
						.doubleToByte(0.01);
				byte[] idData = NumberUtil.reverseBytes(NumberUtil
						.fillBytesByZero(userId.getBytes(), 20));
				byte[] pwdData = NumberUtil.reverseBytes(NumberUtil
						.fillBytesByZero(pwd.getBytes(), 20));
				byte[] md5Data = md5.getBytes();
				
				byte[] lanData = NumberUtil.intToByteArray(
						GlobalUtil.language, 2);// 语种
				byte[] ipByte = NumberUtil.fillBytesByZero(
						ip.getBytes(), 20);
				// 发送身份验证包
				NumberUtil.arrayCopy(lenData, GlobalUtil.userLoginInfo, 0);
				NumberUtil.arrayCopy(protocalData, GlobalUtil.userLoginInfo, 4);
				NumberUtil.arrayCopy(utData, GlobalUtil.userLoginInfo, 6);
				NumberUtil.arrayCopy(versionData, GlobalUtil.userLoginInfo, 16);
				NumberUtil.arrayCopy(idData, GlobalUtil.userLoginInfo, 24);
				NumberUtil.arrayCopy(pwdData, GlobalUtil.userLoginInfo, 44);
				
				NumberUtil.arrayCopy(lanData, GlobalUtil.userLoginInfo, 64);
				NumberUtil.arrayCopy(ipByte, GlobalUtil.userLoginInfo, 66);
				NumberUtil.arrayCopy(md5Data, GlobalUtil.userLoginInfo, 86);
				
				GlobalUtil.loginSucc = -1;
				GlobalUtil.sessionId = new byte[33];
				byte[] buf= conn.sendAndReceive(GlobalUtil.userLoginInfo);
				if (buf!= null) {
					// 取出返回码(返回码是0表示认证成功），再取出sessionId
					int retcode = NumberUtil.byteArrayToInt(buf, 42, 4);
					succ = retcode;
					if (retcode==0) {
						NumberUtil.subArray(buf, GlobalUtil.sessionId, 46);
						GlobalUtil.loginSucc = 0;
						conn.setType(1);
					}
				}
			}
		} catch (Exception e) {
			Log.w("DataService", "" + e);
		}
		return succ;
	}

	/**
	 * 管理员登录
	 * 
	 * @param userId
	 *            用户账户
	 * @param pwd
	 *            用户密码
	 * @param md5
	 */
	public int loginAdmin(String userId, String pwd, String md5) {
		int succ = 1;
		try {
			succ = preLogin();
			if(succ==0){
				// 封包
				GlobalUtil.userLoginInfo = new byte[96];
				byte[] lenData = NumberUtil.intToByteArray(
						GlobalUtil.userLoginInfo.length, 4);
				byte[] protocalData = NumberUtil.intToByteArray(
						11051, 2);
				byte[] utData = NumberUtil.fillBytesByZero("Mobile".trim()
						.getBytes(), 10);
				byte[] versionData = NumberUtil
						.doubleToByte(0.01);
				byte[] idData = NumberUtil.fillBytesByZero(userId.getBytes(), 20);
				byte[] pwdData = NumberUtil.fillBytesByZero(pwd.getBytes(), 20);
				byte[] md5Data = md5.getBytes();
				// 发送身份验证包
				NumberUtil.arrayCopy(lenData, GlobalUtil.userLoginInfo, 0);
				NumberUtil.arrayCopy(protocalData, GlobalUtil.userLoginInfo, 4);
				NumberUtil.arrayCopy(utData, GlobalUtil.userLoginInfo, 6);
				NumberUtil.arrayCopy(versionData, GlobalUtil.userLoginInfo, 16);
				NumberUtil.arrayCopy(idData, GlobalUtil.userLoginInfo, 24);
				NumberUtil.arrayCopy(pwdData, GlobalUtil.userLoginInfo, 44);
				NumberUtil.arrayCopy(md5Data, GlobalUtil.userLoginInfo, 64);

				GlobalUtil.loginSucc = -1;
				GlobalUtil.sessionId = new byte[33];
				byte[] buf= conn.sendAndReceive(GlobalUtil.userLoginInfo);
				if (buf!= null) {
					// 取出返回码(返回码是0表示认证成功），再取出sessionId
					int retcode = NumberUtil.byteArrayToInt(buf, 42, 4);
					System.out.println("示例券商，一体化登录               "+retcode);
					succ = retcode;
					if (retcode==0) {
						NumberUtil.subArray(buf, GlobalUtil.sessionId, 46);
						GlobalUtil.loginSucc = 0;
						conn.setType(1);
					}
				}
			}
		} catch (Exception e) {
			Log.w("DataService", "" + e);
		}
		return succ;
	}

	/**
	 * 点价验证登录
	 * 
	 * @param userId
	 * @param pwd
	 * @param clickPriceProperties
	 * @param type
	 *            0：点价，1：查询余额
	 * @return StockPrice
	 */
	public StockPrice clickPriceogin(String userId, String pwd,
			byte[] clickPriceProperties, int type) {
		StockPrice mStockPrice = new StockPrice();
		mStockPrice.state = -1;
		int zhqy = 10001;
		if (userId.indexOf("GTJ") != -1) {
			zhqy = 32006;
		}
		byte[] byteBuffer = null;
		OutputStream os = null;
		InputStream is = null;
		byte[] len =null;
		int retCode = -1;
		int length = 0;
		Socket clickPriceSocket = null;
		try {
			// 发送身份验证包
			byteBuffer = new byte[64];
			byte[] lenData = NumberUtil.intToByteArray(
					byteBuffer.length, 4);
			byte[] protocalData = NumberUtil.intToByteArray(zhqy, 2);
			byte[] utData = NumberUtil.fillBytesByZero(
					"Trading".getBytes(), 10);
			byte[] versionData = NumberUtil
					.doubleToByte(0.01);
			byte[] idData = NumberUtil.fillBytesByZero(userId.getBytes(),
					20);
			byte[] pwdData = NumberUtil
					.fillBytesByZero(pwd.getBytes(), 20);
			NumberUtil.arrayCopy(lenData, byteBuffer, 0);
			NumberUtil.arrayCopy(protocalData, byteBuffer, 4);
			NumberUtil.arrayCopy(utData, byteBuffer, 6);
			NumberUtil.arrayCopy(versionData, byteBuffer, 16);
			NumberUtil.arrayCopy(idData, byteBuffer, 24);
			NumberUtil.arrayCopy(pwdData, byteBuffer, 44);
			ServerInfo info = GlobalUtil.clickPriceServicesList.get(GlobalUtil.clickPriceServiceSelectIndex);
			clickPriceSocket = new Socket(
					info.serverIp, info.serverPort
			);
			if (clickPriceSocket.isConnected()) {
				//连接服务器成功状态，先发送登录请求
				os = clickPriceSocket.getOutputStream();
				os.write(byteBuffer);
				os.flush();
				is = clickPriceSocket.getInputStream();
				len = new byte[4];
				length = is.read(len, 0, 4);
				length = NumberUtil.byteArrayToInt(len, 0, len.length);
				// 合包
				byte[] data = null;
				if (length > 4) {
					data = new byte[length - 4];
					is.read(data, 0, length
							- 4);
					if (data != null) {
						int protocal = NumberUtil.byteArrayToInt(data,
								0, 2);
						if (protocal == 32002) {
							len = new byte[4];
							is.read(len, 0, 4);
							length = NumberUtil.byteArrayToInt(len, 0, len.length);
                            
							if (length <= 4) 
                            {
                                mStockPrice.state = -1;
                                return mStockPrice;
                            }
							else {
								data = new byte[length - 4];
								is.read(data, 0, length - 4);
								protocal = NumberUtil.byteArrayToInt(data, 0, 2);
								if(protocal == 10002){
									retCode = NumberUtil.byteArrayToInt(data,
											2, 4);
								}
							}
						} else {
							retCode = NumberUtil.byteArrayToInt(data,
									2, 4);
						}
						mStockPrice.state = retCode;
						// 登录成功
						if (retCode == 0) {
							// 1：向服务端发送用户信息
							os.write(propertiesDatas);
							os.flush();
							// 2：向点价服务端点价
							os.write(clickPriceProperties);
							os.flush();
							len = new byte[4];
							is.read(len, 0, 4);
							// 3：获得服务端返回信息
							length = NumberUtil
									.byteArrayToInt(len, 0, len.length);
							if (length > 4) {
								data = new byte[length
										- 4];
								is.read(data, 0, length - 4);
								NumberUtil.byteArrayToInt(data, 0,
										 2);
								int state = is.available();
								// 4：获得返回值进行处理
								switch (type) {
								case 0:
									mStockPrice = searchClickPrice(data);
									mStockPrice.state = retCode;
									break;
								case 1:
									mStockPrice = selectBlanceNum(data);
									mStockPrice.state = retCode;
									break;
								}
							}
							return mStockPrice;
						}
					}
				}
			}
		} catch (Exception e) {
			Log.e("DataService", e+"");
		} finally {
			try {
				if (os != null) {
					os.close();
				}
				if (is != null) {
					is.close();
				}
				if (clickPriceSocket != null) {
					clickPriceSocket.close();
				}

			} catch (Exception ex) {
				Log.e(this.getClass().getName() + "exec method error ! ", ex+"");
			}
		}
		return mStockPrice;
	}

	/**
	 * 点价查询
	 * 
	 * @param stockCode
	 * @param userId
	 * @return
	 */
	public StockPrice searchClickPrice(String stockCode,String userId) {
		if (stockCode.length() != 6) {
			int count = 5 - stockCode.length();
			for (int i = 0; i < count; i++) {
				stockCode = "0" + stockCode;
			}
			stockCode = "E" + stockCode;
		}
		byte[] data = null;
		
		//点价数据类型
		int num = 11;
		
		byte[] lenData = NumberUtil.intToByteArray(
				21, 4);
		byte[] protocalData = NumberUtil.intToByteArray(
				10006, 2);
		byte[] dataType = NumberUtil.intToByteArray(num, 4);
		byte[] number = NumberUtil.intToByteArray(1, 4);
		byte[] mStocks = NumberUtil.fillBytesByZero(stockCode
				.getBytes(), 7);
		data = new byte[21];
		NumberUtil.arrayCopy(lenData, data, 0);
		NumberUtil.arrayCopy(protocalData, data, 4);
		NumberUtil.arrayCopy(dataType, data, 6);
		NumberUtil.arrayCopy(number, data, 10);
		NumberUtil.arrayCopy(mStocks, data, 14);
		StockPrice mStockPrice = clickPriceogin(userId,
				"123456", data, 0);
		return mStockPrice;
	}
	
	 /**
	 * 按市场点价查询。
	 * @param stockCode
	 * @param userId
	 * @param marketCode
	 * @return
	 */
	public StockPrice searchClickPriceByMarket(String stockCode,String userId, String marketCode) {
		if (marketCode.equals("HKG") && stockCode.length() != 6) {
			int count = 5 - stockCode.length();
			for (int i = 0; i < count; i++) {
				stockCode = "0" + stockCode;
			}
			stockCode = "E" + stockCode;
		}
		
		if(marketCode.equals("USA")){
			stockCode = "N"+stockCode;
		}
		byte[] data = null;
		
		//点价数据类型
		int num = 11;
		
		byte[] lenData = NumberUtil.intToByteArray(
				21, 4);
		byte[] protocalData = NumberUtil.intToByteArray(
				10006, 2);
		byte[] dataType = NumberUtil.intToByteArray(num, 4);
		byte[] number = NumberUtil.intToByteArray(1, 4);
		byte[] mStocks = NumberUtil.fillBytesByZero(stockCode
				.getBytes(), 7);
		data = new byte[21];
		NumberUtil.arrayCopy(lenData, data, 0);
		NumberUtil.arrayCopy(protocalData, data, 4);
		NumberUtil.arrayCopy(dataType, data, 6);
		NumberUtil.arrayCopy(number, data, 10);
		NumberUtil.arrayCopy(mStocks, data, 14);
		StockPrice mStockPrice = clickPriceogin(userId,
				"123456", data, 0);
		return mStockPrice;
	}
}
