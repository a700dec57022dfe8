package com.fennoto.common.market.service;

import com.fennoto.common.common.util.NumberUtil;
import com.fennoto.common.market.model.IndexPriceChildren;
import com.fennoto.common.market.model.MainModel;
import com.fennoto.common.market.model.StockPrice;
import com.fennoto.common.market.model.StockPriceChildren;
import com.fennoto.common.market.model.TimerGraphics;
import com.fennoto.common.market.model.TimerGraphicsChildren;
import com.fennoto.common.market.model.Trade;
import com.fennoto.common.market.model.TradeChildren;
import java.util.Calendar;
import java.util.Vector;

public class DataService implements Runnable {

	public MainModel model;

	private int index;

	private void searchStockPriceL10(byte[] datas, int protocal) {
		boolean is10 = false;
		if (protocal == 15064) {
			is10 = true;
		}
		int errorCode = NumberUtil.byteArrayToInt(datas, 35, 4);
		if (null != model && model instanceof StockPrice && model.state == 0) {
			StockPrice stockPrice;
			if (errorCode == 0) {
				NumberUtil.subArray(datas, GlobalUtil.sessionId, 2);
				stockPrice = (StockPrice) model;
				StockPriceChildren child = null;
				int startIndex = 35 + 4;
				if (startIndex < datas.length) {
					child = new StockPriceChildren();
					child.date = NumberUtil.byteArrayToInt(datas,
							startIndex, 4);
					startIndex += 4;
					child.time = NumberUtil.byteArrayToInt(datas,
							startIndex, 4);
					startIndex += 4;
					child.code = NumberUtil.byteToString(datas, startIndex,
							11, "UTF-8");
					startIndex += 11;
					child.name = NumberUtil.byteToString(datas, startIndex,
							32, "UTF-8");
					startIndex += 32;
					child.accuracy = NumberUtil.byteArrayToInt(datas,
							startIndex, 1);
					startIndex += 1;
					child.prvClosePrice = NumberUtil.byteToFloat(datas,
							startIndex);
					startIndex += 4;
					child.openPrice = NumberUtil.byteToFloat(datas,
							startIndex);
					startIndex += 4;
					child.highPrice = NumberUtil.byteToFloat(datas,
							startIndex);
					startIndex += 4;
					child.lowPrice = NumberUtil
							.byteToFloat(datas, startIndex);
					startIndex += 4;
					child.nominalPrice = NumberUtil.byteToFloat(datas,
							startIndex);
					startIndex += 4;
					child.share = NumberUtil
							.byteToFloat(datas, startIndex);
					startIndex += 4;
					child.turnover = NumberUtil.byteToFloat(datas,
							startIndex);
					startIndex += 4;

					child.buyPrice = NumberUtil.byteToFloat(datas,
							startIndex);
					startIndex += 4;
					child.buyPrice2 = NumberUtil.byteToFloat(datas,
							startIndex);
					startIndex += 4;
					child.buyPrice3 = NumberUtil.byteToFloat(datas,
							startIndex);
					startIndex += 4;
					child.buyPrice4 = NumberUtil.byteToFloat(datas,
							startIndex);
					startIndex += 4;
					child.buyPrice5 = NumberUtil.byteToFloat(datas,
							startIndex);
					startIndex += 4;

					if (is10) {
						child.buyPrice6 = NumberUtil.byteToFloat(datas,
								startIndex);
						startIndex += 4;
						child.buyPrice7 = NumberUtil.byteToFloat(datas,
								startIndex);
						startIndex += 4;
						child.buyPrice8 = NumberUtil.byteToFloat(datas,
								startIndex);
						startIndex += 4;
						child.buyPrice9 = NumberUtil.byteToFloat(datas,
								startIndex);
						startIndex += 4;
						child.buyPrice10 = NumberUtil.byteToFloat(datas,
								startIndex);
						startIndex += 4;
					}

					child.buyVolume = NumberUtil.byteToFloat(datas,
							startIndex);
					startIndex += 4;
					child.buyVolume2 = NumberUtil.byteToFloat(datas,
							startIndex);
					startIndex += 4;
					child.buyVolume3 = NumberUtil.byteToFloat(datas,
							startIndex);
					startIndex += 4;
					child.buyVolume4 = NumberUtil.byteToFloat(datas,
							startIndex);
					startIndex += 4;
					child.buyVolume5 = NumberUtil.byteToFloat(datas,
							startIndex);
					startIndex += 4;

					if (is10) {
						child.buyVolume6 = NumberUtil.byteToFloat(datas,
								startIndex);
						startIndex += 4;
						child.buyVolume7 = NumberUtil.byteToFloat(datas,
								startIndex);
						startIndex += 4;
						child.buyVolume8 = NumberUtil.byteToFloat(datas,
								startIndex);
						startIndex += 4;
						child.buyVolume9 = NumberUtil.byteToFloat(datas,
								startIndex);
						startIndex += 4;
						child.buyVolume10 = NumberUtil.byteToFloat(datas,
								startIndex);
						startIndex += 4;
					}

					child.sellPrice = NumberUtil.byteToFloat(datas,
							startIndex);
					startIndex += 4;
					child.sellPrice2 = NumberUtil.byteToFloat(datas,
							startIndex);
					startIndex += 4;
					child.sellPrice3 = NumberUtil.byteToFloat(datas,
							startIndex);
					startIndex += 4;
					child.sellPrice4 = NumberUtil.byteToFloat(datas,
							startIndex);
					startIndex += 4;
					child.sellPrice5 = NumberUtil.byteToFloat(datas,
							startIndex);
					startIndex += 4;

					if (is10) {
						child.sellPrice6 = NumberUtil.byteToFloat(datas,
								startIndex);
						startIndex += 4;
						child.sellPrice7 = NumberUtil.byteToFloat(datas,
								startIndex);
						startIndex += 4;
						child.sellPrice8 = NumberUtil.byteToFloat(datas,
								startIndex);
						startIndex += 4;
						child.sellPrice9 = NumberUtil.byteToFloat(datas,
								startIndex);
						startIndex += 4;
						child.sellPrice10 = NumberUtil.byteToFloat(datas,
								startIndex);
						startIndex += 4;
					}

					child.sellVolume = NumberUtil.byteToFloat(datas,
							startIndex);
					startIndex += 4;
					child.sellVolume2 = NumberUtil.byteToFloat(datas,
							startIndex);
					startIndex += 4;
					child.sellVolume3 = NumberUtil.byteToFloat(datas,
							startIndex);
					startIndex += 4;
					child.sellVolume4 = NumberUtil.byteToFloat(datas,
							startIndex);
					startIndex += 4;
					child.sellVolume5 = NumberUtil.byteToFloat(datas,
							startIndex);
					startIndex += 4;

					if (is10) {
						child.sellVolume6 = NumberUtil.byteToFloat(datas,
								startIndex);
						startIndex += 4;
						child.sellVolume7 = NumberUtil.byteToFloat(datas,
								startIndex);
						startIndex += 4;
						child.sellVolume8 = NumberUtil.byteToFloat(datas,
								startIndex);
						startIndex += 4;
						child.sellVolume9 = NumberUtil.byteToFloat(datas,
								startIndex);
						startIndex += 4;
						child.sellVolume10 = NumberUtil.byteToFloat(datas,
								startIndex);
						startIndex += 4;
					}

					child.neiPan = NumberUtil.byteArrayToInt(datas,
							startIndex, 4);
					startIndex += 4;

					child.waiPan = NumberUtil.byteArrayToInt(datas,
							startIndex, 4);
					startIndex += 4;

					child.buyBrokers = NumberUtil.byteArrayToInt(datas,
							startIndex, 2);
					startIndex += 2;
					child.buyBrokers2 = NumberUtil.byteArrayToInt(datas,
							startIndex, 2);
					startIndex += 2;
					child.buyBrokers3 = NumberUtil.byteArrayToInt(datas,
							startIndex, 2);
					startIndex += 2;
					child.buyBrokers4 = NumberUtil.byteArrayToInt(datas,
							startIndex, 2);
					startIndex += 2;
					child.buyBrokers5 = NumberUtil.byteArrayToInt(datas,
							startIndex, 2);
					startIndex += 2;

					if (is10) {
						child.buyBrokers6 = NumberUtil.byteArrayToInt(
								datas, startIndex, 2);
						startIndex += 2;
						child.buyBrokers7 = NumberUtil.byteArrayToInt(
								datas, startIndex, 2);
						startIndex += 2;
						child.buyBrokers8 = NumberUtil.byteArrayToInt(
								datas, startIndex, 2);
						startIndex += 2;
						child.buyBrokers9 = NumberUtil.byteArrayToInt(
								datas, startIndex, 2);
						startIndex += 2;
						child.buyBrokers10 = NumberUtil.byteArrayToInt(
								datas, startIndex, 2);
						startIndex += 2;
					}

					child.sellBrokers = NumberUtil.byteArrayToInt(datas,
							startIndex, 2);
					startIndex += 2;
					child.sellBrokers2 = NumberUtil.byteArrayToInt(datas,
							startIndex, 2);
					startIndex += 2;
					child.sellBrokers3 = NumberUtil.byteArrayToInt(datas,
							startIndex, 2);
					startIndex += 2;
					child.sellBrokers4 = NumberUtil.byteArrayToInt(datas,
							startIndex, 2);
					startIndex += 2;
					child.sellBrokers5 = NumberUtil.byteArrayToInt(datas,
							startIndex, 2);
					startIndex += 2;

					if (is10) {
						child.sellBrokers6 = NumberUtil.byteArrayToInt(
								datas, startIndex, 2);
						startIndex += 2;
						child.sellBrokers7 = NumberUtil.byteArrayToInt(
								datas, startIndex, 2);
						startIndex += 2;
						child.sellBrokers8 = NumberUtil.byteArrayToInt(
								datas, startIndex, 2);
						startIndex += 2;
						child.sellBrokers9 = NumberUtil.byteArrayToInt(
								datas, startIndex, 2);
						startIndex += 2;
						child.sellBrokers10 = NumberUtil.byteArrayToInt(
								datas, startIndex, 2);
						startIndex += 2;
					}

					child.tickCount = NumberUtil.byteArrayToInt(datas,
							startIndex, 4);
					startIndex += 4;

					child.itemType = NumberUtil.byteArrayToInt(datas,
							startIndex, 1);
					startIndex += 1;
					child.pe = NumberUtil.byteToFloat(datas, startIndex);
					startIndex += 4;
					child.liangBi = NumberUtil.byteToFloat(datas,
							startIndex);
					startIndex += 4;
					if (is10) {
						child.lotSize = NumberUtil.byteArrayToInt(datas,
								startIndex, 4);
						startIndex += 4;
					}
				}
				stockPrice.child = child;
				stockPrice.state = 1;
				stockPrice.resProtocal = protocal;
				stockPrice.protocal = protocal;
				if (!GlobalUtil.modelLock) {
					model = stockPrice;
				}

			} else if (errorCode == -1) {
				model.state = 1;
			}
		}
	}

	private void searchIndexPrice(byte[] datas) {
		int errorCode = NumberUtil.byteArrayToInt(datas, 35, 4);
		if (null != model && model instanceof StockPrice && model.state == 0) {
			StockPrice stockPrice;
			if (errorCode == 0) {
				stockPrice = (StockPrice) model;
				NumberUtil.subArray(datas, GlobalUtil.sessionId, 2);
				IndexPriceChildren child = null;
				int startIndex = 35 + 4;
				if (startIndex < datas.length) {
					child = new IndexPriceChildren();
					child.date = NumberUtil.byteArrayToInt(datas, startIndex, 4);
					startIndex += 4;
					child.time = NumberUtil.byteArrayToInt(datas, startIndex, 4);
					startIndex += 4;
					child.code = NumberUtil.byteToString(datas, startIndex, 11,
							"UTF-8");
					startIndex += 11;
					child.name = NumberUtil.byteToString(datas, startIndex, 32,
							"UTF-8");
					startIndex += 32;
					child.accuracy = NumberUtil.byteArrayToInt(datas,
							startIndex, 1);
					startIndex += 1;
					child.prvClosePrice = NumberUtil.byteToFloat(datas,
							startIndex);
					startIndex += 4;
					child.openPrice = NumberUtil.byteToFloat(datas, startIndex);
					startIndex += 4;
					child.highPrice = NumberUtil.byteToFloat(datas, startIndex);
					startIndex += 4;
					child.lowPrice = NumberUtil.byteToFloat(datas, startIndex);
					startIndex += 4;
					child.nominalPrice = NumberUtil.byteToFloat(datas,
							startIndex);
					startIndex += 4;
					child.share = NumberUtil.byteToFloat(datas, startIndex);
					startIndex += 4;
					child.turnover = NumberUtil.byteToFloat(datas, startIndex);
					startIndex += 4;
					child.rise = NumberUtil.byteArrayToInt(datas, startIndex, 4);
					startIndex += 4;
					child.unchg = NumberUtil.byteArrayToInt(datas, startIndex, 4);
					startIndex += 4;
					child.down = NumberUtil.byteArrayToInt(datas, startIndex, 4);
					startIndex += 4;
					child.liangBi = NumberUtil.byteToFloat(datas, startIndex);
					startIndex += 4;

				}

				// Without delayed service or a USA package, "N" codes keep only code and name
				if (GlobalUtil.isDelayedService || GlobalUtil.hasUSAServicePkg()) {
				} else {
					if (child != null && child.code.startsWith("N")) {
						IndexPriceChildren tmp = child;
						child = new IndexPriceChildren();
						child.code = tmp.code;
						child.name = tmp.name;
					}
				}

				stockPrice.child = child;
				stockPrice.state = 1;
				stockPrice.resProtocal = 15008;
				stockPrice.protocal = 15008;
				if (!GlobalUtil.modelLock) {
					model = stockPrice;
				}

			} else if (errorCode == -1) {
				model.state = 1;
			}
		}
	}

	private void searchTrade(byte[] datas, int protocal) {
		int errorCode = NumberUtil.byteArrayToInt(datas, 50, 4);
		if (null != model && model instanceof Trade && model.state == 0) {
			model.protocal = protocal;
			if (errorCode == 0) {
				int startIndex1 = 50 + 4;
				Trade trade = (Trade) model;
				NumberUtil.subArray(datas, GlobalUtil.sessionId, 2);
				Vector<TradeChildren> tempVector;
				TradeChildren child;

				tempVector = new Vector<TradeChildren>();
				int size = 18;
				while (startIndex1 + size <= datas.length) {
					child = new TradeChildren();
					child.time = NumberUtil.byteArrayToInt(datas, startIndex1, 4);
					startIndex1 += 4;
					child.type = NumberUtil
							.byteArrayToInt(datas, startIndex1, 1);
					startIndex1 += 1;
					child.price = NumberUtil
							.byteToFloat(datas, startIndex1);
					startIndex1 += 4;
					child.share = NumberUtil.byteToFloat(datas, startIndex1);
					startIndex1 += 4;
					child.turnover = NumberUtil.byteToFloat(datas, startIndex1);
					startIndex1 += 4;
					child.direction = NumberUtil.byteArrayToInt(datas,
							startIndex1, 1);
					startIndex1 += 1;
					if (protocal == 15070) {
						child.brokerNo = NumberUtil.byteArrayToInt(datas, startIndex1,
								2);
						startIndex1 += 2;
					}
					// Without delayed service or a USA package, "N" keys get no trades
					if (GlobalUtil.isDelayedService || GlobalUtil.hasUSAServicePkg()) {
					} else {
						if (trade.reqKey.startsWith("N")) {
							continue;
						}
					}
					tempVector.add(child);
				}

				Vector<TradeChildren> tempVector2 = trade.subList;
				if (GlobalUtil.isDelayedService && trade.reqKey.charAt(0) == 'E') {
					int limitSize = 4;
					if (tempVector.size() > limitSize) {
						int rmCount = tempVector.size() - limitSize;
						for (int i = 0; i < rmCount; i++)
							tempVector.remove(0);
						trade.subList = tempVector;
					} else {
						trade.subList = tempVector;
					}
				} else {
					trade.subList = tempVector;
				}
				if (startIndex1 + 4 <= datas.length) {
					trade.prvClosePrice = NumberUtil.byteToFloat(datas,
							startIndex1);
				}
				trade.state = 1;
				tempVector2.removeAllElements();
				if (!GlobalUtil.modelLock) {
					model = trade;
				}

			} else if (errorCode == -1) {
				model.state = 1;
			}
		}
	}

	private void searchTimerGraphics(byte[] datas) {
		int errorCode = NumberUtil.byteArrayToInt(datas, 52, 4);
		if (null != model && model instanceof TimerGraphics && model.state == 0) {
			if (errorCode == 0) {
				NumberUtil.subArray(datas, GlobalUtil.sessionId, 2);
				TimerGraphics timerGraphics = (TimerGraphics) model;

				Vector<TimerGraphicsChildren> tempVector = new Vector<TimerGraphicsChildren>();
				int length = NumberUtil.byteArrayToInt(datas, 50, 2);
				int index = 56;
				int[] times = null;
				if (length > 0 && isTimerGraphicsComplete(datas, length)) {
					for (int i = 0; i < length; i++) {
						TimerGraphicsChildren child = new TimerGraphicsChildren();
						child.time = NumberUtil.byteArrayToInt(datas, index, 4);
						index += 4;
						child.price = NumberUtil.byteToFloat(datas, index);
						index += 4;
						child.share = NumberUtil
								.byteToFloat(datas, index);
						index += 4;
						child.turnover = NumberUtil.byteToFloat(datas, index);
						index += 4;
						child.direction = NumberUtil.byteArrayToInt(datas,
								index, 1);
						index += 1;
						tempVector.add(child);
					}

					timerGraphics.prvClosePrice = NumberUtil.byteToFloat(
							datas, index);
					index += 4;
					timerGraphics.date = NumberUtil.byteArrayToInt(datas,
							index, 4);
					index += 4;
					timerGraphics.time = NumberUtil.byteArrayToInt(datas,
							index, 4);
					index += 4;
					Calendar c = Calendar.getInstance();
					if (index + 2 < datas.length) {
						length = NumberUtil.byteArrayToInt(datas, index, 2);
						length *= 2;
						index += 2;
						times = new int[length];
						for (int i = 0; i < length; i++) {
							times[i] = NumberUtil.byteArrayToInt(datas, index, 4);
							index += 4;
						}
					}

					timerGraphics.timeRange = times;
					Vector<TimerGraphicsChildren> newsItems = new Vector<TimerGraphicsChildren>();
					int offset = 0;
					int lastTime = times[offset + 0];
					for (int i = 0; i < tempVector.size(); i++) {
						TimerGraphicsChildren child = tempVector.get(i);
						if (child.time > times[offset + 0]) {
							if (i == 0) {
								int time20 = times[offset + 0];
								c.set(Calendar.HOUR_OF_DAY, time20 / 10000);
								time20 = time20 % 10000;
								c.set(Calendar.MINUTE, time20 / 100 - 1);
								c.set(Calendar.SECOND, time20 % 100);
								int beginTime = c.get(Calendar.HOUR_OF_DAY)
										* 10000
										+ c.get(Calendar.MINUTE)
										* 100
										+ c.get(Calendar.SECOND);
								if (times.length > offset + 2 && child.time >= times[offset + 2]) {
									int diffTime20 = getTimeDiff(c, beginTime,
											times[offset + 1]);
									setTimeRanger(c, diffTime20 + 1, beginTime,
											timerGraphics.prvClosePrice, newsItems);
									time20 = times[offset + 2];
									c.set(Calendar.HOUR_OF_DAY, time20 / 10000);
									time20 = time20 % 10000;
									c.set(Calendar.MINUTE, time20 / 100 - 1);
									c.set(Calendar.SECOND, time20 % 100);
									beginTime = c.get(Calendar.HOUR_OF_DAY)
											* 10000
											+ c.get(Calendar.MINUTE)
											* 100
											+ c.get(Calendar.SECOND);
									diffTime20 = getTimeDiff(c, beginTime,
											child.time);
									setTimeRanger(c, diffTime20, beginTime,
											timerGraphics.prvClosePrice, newsItems);
								} else {
									int diffTime20 = getTimeDiff(c, beginTime,
											child.time);
									setTimeRanger(c, diffTime20, beginTime,
											timerGraphics.prvClosePrice, newsItems);
								}
							} else {
								int diffTime20 = getTimeDiff(c, lastTime,
										child.time);
								if (times.length > offset + 4 && lastTime <= times[offset + 3] && child.time >= times[offset + 4]) {
									int firstTime0 = times[offset + 3];
									int firstTime1 = times[offset + 4];
									diffTime20 = getTimeDiff(c, lastTime,
											firstTime0);
									if (diffTime20 > 1) {
										setTimeRanger(c, diffTime20 + 1,
												lastTime, 0f, newsItems);
									}
									c.set(Calendar.HOUR_OF_DAY, firstTime1 / 10000);
									firstTime1 = firstTime1 % 10000;
									c.set(Calendar.MINUTE, firstTime1 / 100 - 1);
									c.set(Calendar.SECOND, firstTime1 % 100);
									int beginTime = c.get(Calendar.HOUR_OF_DAY)
											* 10000
											+ c.get(Calendar.MINUTE)
											* 100
											+ c.get(Calendar.SECOND);
									diffTime20 = getTimeDiff(c, beginTime,
											child.time);
									if (diffTime20 > 1) {
										setTimeRanger(c, diffTime20,
												beginTime,
												timerGraphics.prvClosePrice,
												newsItems);
									}

								} else if (times.length > offset + 2 && lastTime <= times[offset + 1]
										&& child.time >= times[offset + 2]) {
									int firstTime0 = times[offset + 1];
									int firstTime1 = times[offset + 2];
									diffTime20 = getTimeDiff(c, lastTime, firstTime0);
									if (diffTime20 > 1) {
										setTimeRanger(c, diffTime20 + 1, lastTime, 0f, newsItems);
									}
									c.set(Calendar.HOUR_OF_DAY, firstTime1 / 10000);
									firstTime1 = firstTime1 % 10000;
									c.set(Calendar.MINUTE, firstTime1 / 100 - 1);
									c.set(Calendar.SECOND, firstTime1 % 100);
									int beginTime = c.get(Calendar.HOUR_OF_DAY) * 10000
											+ c.get(Calendar.MINUTE) * 100 + c.get(Calendar.SECOND);
									diffTime20 = getTimeDiff(c, beginTime, child.time);
									if (diffTime20 > 1) {
										setTimeRanger(c, diffTime20, beginTime, timerGraphics.prvClosePrice, newsItems);
									}
								} else if (diffTime20 > 1) {
									setTimeRanger(c, diffTime20, lastTime, 0f, newsItems);
								}
							}
						}
						newsItems.add(child);
						lastTime = child.time;
						if (times.length > offset + 3 && lastTime > times[offset + 3]) {
							if (times.length > offset + 5) {
								offset += 2;
							}
						}
					}
					if (lastTime < timerGraphics.time) {
						int dif = 0;
						if (timerGraphics.time > times[times.length - 1]) {
							dif = getTimeDiff(c, lastTime, times[times.length - 1]) - 1;
						} else {
							for (int i = 0; i < times.length - 2; i += 2) {
								if (timerGraphics.time >= times[i]
										&& timerGraphics.time <= times[i + 1]) {
									dif = getTimeDiff(c, lastTime,
											timerGraphics.time);
									break;
								} else if (timerGraphics.time > times[i + 1]
										&& timerGraphics.time < times[i + 2]) {
									dif = getTimeDiff(c, lastTime, times[i + 1]) - 1;
									break;
								} else {
									continue;
								}
							}
						}
						if (dif > 0)
							setTimeRanger(c, dif, lastTime, 0f, newsItems);
					}

					tempVector = newsItems;
				}

				Vector<TimerGraphicsChildren> tempVector2 = timerGraphics.subList;
				if (GlobalUtil.isDelayedService || GlobalUtil.hasUSAServicePkg()) {
				} else {
					if (timerGraphics.reqCode.startsWith("N")) {
						tempVector = new Vector<TimerGraphicsChildren>();
					}
				}
				timerGraphics.subList = tempVector;
				timerGraphics.state = 1;
				tempVector2.removeAllElements();
				if (!GlobalUtil.modelLock) {
					model = timerGraphics;
				}

			} else if (errorCode == -1) {
				model.state = 1;
			}
		}
	}

	private boolean isTimerGraphicsComplete(byte[] datas, int count) {
		int pos = 56 + count * 17 + 12;
		if (pos + 2 >= datas.length) {
			return false;
		}
		int rangeCount = NumberUtil.byteArrayToInt(datas, pos, 2) * 2;
		return rangeCount > 0 && pos + 2 + rangeCount * 4 <= datas.length;
	}

	/**
	 * 计算两个时间(HHmmss)之间的分钟数差
	 */
	private int getTimeDiff(Calendar c, int t1, int t2) {
		c.set(Calendar.HOUR_OF_DAY, t1 / 10000);
		t1 = t1 % 10000;
		c.set(Calendar.MINUTE, t1 / 100);
		c.set(Calendar.SECOND, t1 % 100);

		long time = c.getTimeInMillis();
		c.set(Calendar.HOUR_OF_DAY, t2 / 10000);
		t2 = t2 % 10000;
		c.set(Calendar.MINUTE, t2 / 100);
		c.set(Calendar.SECOND, t2 % 100);
		long time2 = c.getTimeInMillis();
		int dif = (int) (time2 - time) / 60000;
		return dif;
	}

}
