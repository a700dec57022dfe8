package com.fennoto.common.market.service;

import android.app.Activity;
import com.fennoto.common.common.util.NumberUtil;
import com.fennoto.common.market.DetailList;
import com.fennoto.common.market.DetailTrend;
import com.fennoto.common.market.KLineActivity;
import com.fennoto.common.market.PriceDetail;
import com.fennoto.common.market.TeletextActivity;
import com.fennoto.common.market.model.IndexPriceChildren;
import com.fennoto.common.market.model.KLine;
import com.fennoto.common.market.model.KLineChildren;
import com.fennoto.common.market.model.MultiStockChildren;
import com.fennoto.common.market.model.StockPrice;
import com.fennoto.common.market.model.StockPriceChildren;
import com.fennoto.common.market.model.TimerGraphics;
import com.fennoto.common.market.model.TimerGraphicsChildren;
import com.fennoto.common.market.model.Trade;
import com.fennoto.common.market.model.TradeChildren;
import java.util.Calendar;
import java.util.Vector;

/**
 * Parses pushed market packets and writes their fields into the data held by whichever screen is
 * in currActivity, then hands that data back to the screen.
 */
public class DataService implements Runnable{
	/**
	 * 当前显示的Activity
	 */
	public Activity currActivity = null;
	
	private int index = 0;
	
	/**
	 * 推送分时交易Tick
	 * @param recvData
	 */
	private void pushTradeTick(byte[] recvData, int protocal) {
		// Only protocol 11040 carries the extra 2-byte broker number after the direction byte. Any
		// other protocol leaves brokerNo unset.
		boolean isTenPrice = false;
		if(protocal == 11040) {
			isTenPrice = true;
		}
		if(currActivity instanceof TeletextActivity) {
			TeletextActivity activity = (TeletextActivity) currActivity;
			String code = NumberUtil.byteToString(recvData, 8, 11, "UTF-8");
			Trade trade = activity.getTrade();
			if(trade != null && trade.reqKey.equals(code)) {
				int index = 6;
				TradeChildren child = new TradeChildren();
				// The 2-byte time field becomes an HHMMSS-style integer: 1800 units per hour and
				// 30 per minute, with the remainder taking the last two digits. For example, 18931
				// gives 10, then 930 / 30 = 31 and 930 % 30 = 1, so 103101.
				int time = NumberUtil.byteArrayToInt(recvData, index, 2);
				//转换为时分秒形式的整数
				child.time = time / 1800 * 10000 + (time % 1800) / 30 * 100 + (time % 1800) % 30;
				// Tick layout: bytes 8-18 are the code, 19 the type, 20-23 the price float, 24-27
				// the share count, 28-31 the turnover float, 34 the direction, and 35-36 the
				// broker number when it is present.
				index = 8 + 11;
				child.type = NumberUtil.byteArrayToInt(recvData, index, 1);
				index++;
				child.price = NumberUtil.byteToFloat(recvData, index);
				index+=4;
				child.share = NumberUtil.byteArrayToInt(recvData, index, 4);
				index+=4;
				child.turnover = NumberUtil.byteToFloat(recvData, index);
				index = 32 + 2;
				child.direction = NumberUtil.byteArrayToInt(recvData, index, 1);
				// Any direction byte other than 0 or 1 is stored as 2.
				if(child.direction != 0 && child.direction != 1) {
					child.direction = 2;
				}
				index++;
				if(isTenPrice) {
					child.brokerNo = NumberUtil.byteArrayToInt(recvData, index, 2);
					index += 2;
				}
				activity.pushTradeChild(child);
			}
		}
		// This is a separate if, not an else-if, so the TeletextActivity check above does not stop
		// the DetailList or DetailTrend checks.
		if(currActivity instanceof DetailList) {
			DetailList activity = (DetailList) currActivity;
			String code = NumberUtil.byteToString(recvData, 8, 11, "UTF-8");
			Trade trade = activity.getTrade();
			if(trade != null && trade.reqKey.equals(code)) {
				int index = 6;
				TradeChildren child = new TradeChildren();
				int time = NumberUtil.byteArrayToInt(recvData, index, 2);
				child.time = time / 1800 * 10000 + (time % 1800) / 30 * 100 + (time % 1800) % 30;
				index = 8 + 11;
				child.type = NumberUtil.byteArrayToInt(recvData, index, 1);
				index++;
				child.price = NumberUtil.byteToFloat(recvData, index);
				index+=4;
				child.share = NumberUtil.byteArrayToInt(recvData, index, 4);
				index+=4;
				child.turnover = NumberUtil.byteToFloat(recvData, index);
				index = 32 + 2;
				child.direction = NumberUtil.byteArrayToInt(recvData, index, 1);
				if(child.direction != 0 && child.direction != 1) {
					child.direction = 2;
				}
				index++;
				if(isTenPrice) {
					child.brokerNo = NumberUtil.byteArrayToInt(recvData, index, 2);
					index += 2;
				}
				activity.pushTrade(child);
			}
		}
		else if(currActivity instanceof DetailTrend) {
			DetailTrend activity = (DetailTrend) currActivity;
			String code = NumberUtil.byteToString(recvData, 8, 11, "UTF-8");
			TimerGraphics timerGraphics = activity.getTimerGraphics();
			// timeRange is indexed from 0 to 3 below, so a chart without it takes no ticks.
			if(timerGraphics != null && timerGraphics.timeRange != null && timerGraphics.reqCode.equals(code)) {
				int index = 6;
				TimerGraphicsChildren child = new TimerGraphicsChildren();
				int time = NumberUtil.byteArrayToInt(recvData, index, 2);
				child.time = time / 1800 * 10000 + (time % 1800) / 30 * 100 + (time % 1800) % 30;
				index = 8 + 11;
				NumberUtil.byteArrayToInt(recvData, index, 1);
				index++;
				child.price = NumberUtil.byteToFloat(recvData, index);
				index += 4;
				child.share = NumberUtil.byteArrayToInt(recvData, index, 4);
				index += 4;
				child.turnover = NumberUtil.byteToFloat(recvData, index);
				index = 32 + 2;
				child.direction = NumberUtil.byteArrayToInt(recvData, index, 1);
				if(child.direction != 0 && child.direction != 1) {
					child.direction = 2;
				}
				index++;
				if (isTenPrice) {
					child.brokerNo = NumberUtil.byteArrayToInt(recvData, index, 2);
					index += 2;
				}
				
				Calendar c = Calendar.getInstance();
				// Ticks earlier than timeRange[0] are only summed into
				// GlobalUtil.timerGraphicsArray. The sum is added to a tick only when the list is
				// empty and that tick lands exactly on timeRange[0]; both sums are then reset to
				// 0.
				if(child.time < timerGraphics.timeRange[0]) {
					//开盘前的成交累计到第一个点
					GlobalUtil.timerGraphicsArray[0] += child.share;
					GlobalUtil.timerGraphicsArray[1] += child.turnover;
				} else {
					if(timerGraphics.subList.size() == 0) {
						if(child.time == timerGraphics.timeRange[0]) {
							child.share += GlobalUtil.timerGraphicsArray[0];
							child.turnover += GlobalUtil.timerGraphicsArray[1];
							GlobalUtil.timerGraphicsArray[0] = 0;
							GlobalUtil.timerGraphicsArray[1] = 0;
						} else {
							// This finds one minute before timeRange[0]. The lenient Calendar
							// rolls a minute of -1 back into the previous hour, so 93000 gives
							// 92900 and 130000 gives 125900.
							int time_tmp = timerGraphics.timeRange[0];
							c.set(Calendar.HOUR_OF_DAY, time_tmp / 10000);
							time_tmp = time_tmp % 10000;
							c.set(Calendar.MINUTE, time_tmp / 100 - 1);
							c.set(Calendar.SECOND, time_tmp % 100);
							time_tmp = c.get(Calendar.HOUR_OF_DAY) * 10000 + c.get(Calendar.MINUTE) * 100 + c.get(Calendar.SECOND);
							// The first tick falls after the break (timeRange[2]). Points are
							// added up to timeRange[1] (timeDiff + 1 of them), then again from one
							// minute before timeRange[2] up to the tick.
							if (child.time >= timerGraphics.timeRange[2]) {
								int timeDiff = getTimeDiff(c, time_tmp, timerGraphics.timeRange[1]);
								setTimeRanger(c, timeDiff + 1, time_tmp, timerGraphics.prvClosePrice, timerGraphics.subList);
								time_tmp = timerGraphics.timeRange[2];
								c.set(Calendar.HOUR_OF_DAY, time_tmp / 10000);
								time_tmp = time_tmp % 10000;
								c.set(Calendar.MINUTE, time_tmp / 100 - 1);
								c.set(Calendar.SECOND, time_tmp % 100);
								time_tmp = c.get(Calendar.HOUR_OF_DAY) * 10000 + c.get(Calendar.MINUTE) * 100 + c.get(Calendar.SECOND);
								timeDiff = getTimeDiff(c, time_tmp, child.time);
								setTimeRanger(c, timeDiff, time_tmp, timerGraphics.prvClosePrice, timerGraphics.subList);
							} else {
								int timeDiff = getTimeDiff(c, time_tmp, child.time);
								setTimeRanger(c, timeDiff, time_tmp, timerGraphics.prvClosePrice, timerGraphics.subList);
							}
						}
					} else {
						// Ticks inside the break between timeRange[1] and timeRange[2], or after
						// timeRange[3], are merged into the last point instead of adding a new
						// one. The list is non-empty in this branch.
						if(child.time > timerGraphics.timeRange[1] && child.time < timerGraphics.timeRange[2] 
								|| child.time > timerGraphics.timeRange[3]) {
							TimerGraphicsChildren tgc = timerGraphics.subList.get(timerGraphics.subList.size() - 1);
							tgc.price = child.price;
							tgc.share += child.share;
							tgc.turnover += child.turnover;
							activity.pushTimerGraphics(timerGraphics);
							return;
						}
						int children_timeTmp = timerGraphics.subList.get(timerGraphics.subList.size() - 1).time;
						// A tick at or before the last point is merged into the point with the
						// same time, searching from the end. If none matches, it falls through and
						// is appended, so the list is then out of time order.
						if(child.time <= children_timeTmp) {
							for(int i = timerGraphics.subList.size() - 1;i >= 0; i--) {
								TimerGraphicsChildren tgc = timerGraphics.subList.get(i);
								if(tgc.time == child.time) {
									tgc.price = child.price;
									tgc.share += child.share;
									tgc.turnover += child.turnover;
									activity.pushTimerGraphics(timerGraphics);
									return;
								}
							}
						} else {
							int timeDiff = getTimeDiff(c, children_timeTmp, child.time);
							// The gap crosses the break. It is padded up to timeRange[1] and then
							// from one minute before timeRange[2], so no points are added for the
							// break itself.
							if(children_timeTmp <= timerGraphics.timeRange[1] && child.time >= timerGraphics.timeRange[2]) {
								timeDiff = getTimeDiff(c, children_timeTmp, timerGraphics.timeRange[1]);
								// Padding is added only when the gap is more than 1. Here 0 is
								// passed as the price, where the other calls pass prvClosePrice.
								if(timeDiff > 1) {
									setTimeRanger(c, timeDiff + 1, children_timeTmp, 0, timerGraphics.subList);
								}
								int time_tmp = timerGraphics.timeRange[2];
								c.set(Calendar.HOUR_OF_DAY, time_tmp / 10000);
								time_tmp = time_tmp % 10000;
								c.set(Calendar.MINUTE, time_tmp / 100 - 1);
								c.set(Calendar.SECOND, time_tmp % 100);
								time_tmp = c.get(Calendar.HOUR_OF_DAY) * 10000 + c.get(Calendar.MINUTE) * 100 + c.get(Calendar.SECOND);
								
								timeDiff = getTimeDiff(c, time_tmp, child.time);
								if(timeDiff > 1) {
									setTimeRanger(c, timeDiff, time_tmp, timerGraphics.prvClosePrice, timerGraphics.subList);
								}
							} else {
								if(timeDiff > 1) {
									setTimeRanger(c, timeDiff, children_timeTmp, 0, timerGraphics.subList);
								}
							}
						}
					}
					timerGraphics.subList.add(child);
					activity.pushTimerGraphics(timerGraphics);
				}
			}
			
		}
	}
	
	/**
	 * 推送浮点数据解析
	 * @param recvData
	 */
	private void pushFloat(byte[] recvData) {
		// Float push layout: bytes 2-5 are the date, 6-9 are read and dropped, 10-20 are the code,
		// 21-22 the field type, and 23-26 the float value.
		String code = NumberUtil.byteToString(recvData, 10, 11, "UTF-8");
		int index = 2;
		int date = NumberUtil.byteArrayToInt(recvData, index, 4);
		index += 4;
		NumberUtil.byteArrayToInt(recvData, index, 4);
		index = 10 + 11;
		int type = NumberUtil.byteArrayToInt(recvData, index, 2);
		index += 2;
		float value = NumberUtil.byteToFloat(recvData, index);
		// The multi-stock list is updated for types 4-6 whatever screen is shown, but only while
		// its state is non-zero. Every entry with a matching code is updated.
		if(GlobalUtil.LEDMultiStock != null && GlobalUtil.LEDMultiStock.state != 0) {
			Vector<MultiStockChildren> multiStockChildrens = GlobalUtil.LEDMultiStock.subList;
			for(MultiStockChildren multiStockChildren : multiStockChildrens) {
				String stockCode = multiStockChildren.code;
				if(code.equals(stockCode)) {
					switch (type) {
					case 4:
						multiStockChildren.nominalPrice = value;
						break;
					case 5:
						multiStockChildren.share = value;
						break;
					case 6:
						multiStockChildren.turnover = value;
						break;
					}
				}
			}
		}
		// This is a separate if, so a TeletextActivity is still checked against the PriceDetail,
		// DetailTrend and KLineActivity branches below.
		if(currActivity instanceof TeletextActivity) {
			TeletextActivity activity = (TeletextActivity) currActivity;
			StockPrice stockPrice = activity.getStockPrice();
			if(stockPrice != null && stockPrice.reqCode.equals(code)) {
				// The protocol decides the child's type: StockPriceChildren for 15007 and 15064,
				// IndexPriceChildren for 15008. Any other protocol is ignored. An unknown type
				// code leaves the child unchanged but still pushes it.
				if(stockPrice.resProtocal == 15007 || stockPrice.resProtocal == 15064) {
					StockPriceChildren child = (StockPriceChildren) stockPrice.child;
					switch (type) {
					case 0:
						child.prvClosePrice = value;
						break;
					case 1:
						child.openPrice = value;
						break;
					case 2:
						child.highPrice = value;
						break;
					case 3:
						child.lowPrice = value;
						break;
					case 4:
						child.nominalPrice = value;
						break;
					case 5:
						child.share = value;
						break;
					case 6:
						child.turnover = value;
						break;
					case 7:
						child.buyPrice = value;
						break;
					case 8:
						child.sellPrice = value;
						break;
					}
					stockPrice.child = child;
					activity.pushStockPrice(stockPrice);
				} else if(stockPrice.resProtocal == 15008){//指数行情
					IndexPriceChildren child = (IndexPriceChildren) stockPrice.child;
					switch (type) {
					case 0://昨收
						child.prvClosePrice = value;
						break;
					case 1://今开
						child.openPrice = value;
						break;
					case 2://最高
						child.highPrice = value;
						break;
					case 3://最低
						child.lowPrice = value;
						break;
					case 4://现价
						child.nominalPrice = value;
						break;
					case 5://总手
						child.share = value;
						break;
					case 6://成交额
						child.turnover = value;
						break;
					default:
						break;
					}
					stockPrice.child = child;
					activity.pushStockPrice(stockPrice);
				}
			}
		}
		
		// Only one of PriceDetail, DetailTrend or KLineActivity is handled, in this order.
		if(currActivity instanceof PriceDetail) {
			PriceDetail activity = (PriceDetail) currActivity;
			StockPrice stockPrice = activity.getStockPrice();
			if(stockPrice != null && stockPrice.reqCode.equals(code)) {
				if(stockPrice.resProtocal == 15007 || stockPrice.resProtocal == 15064) {
					StockPriceChildren child = (StockPriceChildren) stockPrice.child;
					switch (type) {
					case 0:
						child.prvClosePrice = value;
						break;
					case 1:
						child.openPrice = value;
						break;
					case 2:
						child.highPrice = value;
						break;
					case 3:
						child.lowPrice = value;
						break;
					case 4:
						child.nominalPrice = value;
						break;
					case 5:
						child.share = value;
						break;
					case 6:
						child.turnover = value;
						break;
					case 7:
						child.buyPrice = value;
						break;
					case 8:
						child.sellPrice = value;
						break;
					}
					stockPrice.child = child;
					activity.pushStockPrice(stockPrice);
				} else if(stockPrice.resProtocal == 15008){//指数行情
					IndexPriceChildren child = (IndexPriceChildren) stockPrice.child;
					switch (type) {
					case 0:
						child.prvClosePrice = value;
						break;
					case 1:
						child.openPrice = value;
						break;
					case 2:
						child.highPrice = value;
						break;
					case 3:
						child.lowPrice = value;
						break;
					case 4:
						child.nominalPrice = value;
						break;
					case 5:
						child.share = value;
						break;
					case 6:
						child.turnover = value;
						break;
					default:
						break;
					}
					stockPrice.child = child;
					activity.pushStockPrice(stockPrice);
				}
			}
		} else if(currActivity instanceof DetailTrend) {
			DetailTrend activity = (DetailTrend) currActivity;
			StockPrice stockPrice = activity.getStockPrice();
			if(stockPrice != null && stockPrice.reqCode.equals(code)) {
				if(stockPrice.resProtocal == 15007 || stockPrice.resProtocal == 15064) {
					StockPriceChildren child = (StockPriceChildren) stockPrice.child;
					switch (type) {
					case 0:
						child.prvClosePrice = value;
						break;
					case 1:
						child.openPrice = value;
						break;
					case 2:
						child.highPrice = value;
						break;
					case 3:
						child.lowPrice = value;
						break;
					case 4:
						child.nominalPrice = value;
						break;
					case 5:
						child.share = value;
						break;
					case 6:
						child.turnover = value;
						break;
					case 7:
						child.buyPrice = value;
						break;
					case 8:
						child.sellPrice = value;
						break;
					}
					stockPrice.child = child;
					activity.pushStockPrice(stockPrice);
				} else if(stockPrice.resProtocal == 15008){//指数行情
					IndexPriceChildren child = (IndexPriceChildren) stockPrice.child;
					switch (type) {
					case 0://昨收
						child.prvClosePrice = value;
						break;
					case 1://今开
						child.openPrice = value;
						break;
					case 2://最高
						child.highPrice = value;
						break;
					case 3://最低
						child.lowPrice = value;
						break;
					case 4://现价
						child.nominalPrice = value;
						break;
					case 5://总手
						child.share = value;
						break;
					case 6://成交额
						child.turnover = value;
						break;
					default:
						break;
					}
					stockPrice.child = child;
					activity.pushStockPrice(stockPrice);
				}
			}	
		} else if(currActivity instanceof KLineActivity) {
			KLineActivity activity = (KLineActivity) currActivity;
			KLine kline = activity.getKLine();
			// Only the last bar is updated, and only if its date equals the pushed date. Type 0
			// (previous close) does not apply to bars, and type 4 sets the close price.
			if(kline != null && kline.reqCode.equals(code) && kline.subList.size() > 0) {
				KLineChildren child = kline.subList.get(kline.subList.size() - 1);
				if(child.date == date) {
					switch (type) {
					case 1://今开
						child.openPrice = value;
						break;
					case 2://最高
						child.highPrice = value;
						break;
					case 3://最低
						child.lowPrice = value;
						break;
					case 4://收盘
						child.closePrice = value;
						break;
					case 5://总手
						child.share = value;
						break;
					case 6://成交额
						child.turnover = value;
						break;
					}
					activity.pushKLine(kline);
				}
			}
		}
	}
	
	/**
	 * 处理整数推送
	 * @param recvData
	 */
	private void pushInt(byte[] recvData) {
		// Same header as the float push. The value at 23-26 is a 4-byte int, and only type 9
		// (tickCount) is applied.
		String code = NumberUtil.byteToString(recvData, 10, 11, "UTF-8");
		int index = 2;
		NumberUtil.byteArrayToInt(recvData, index, 4);
		index += 4;
		NumberUtil.byteArrayToInt(recvData, index, 4);
		index = 10 + 11;
		int type = NumberUtil.byteArrayToInt(recvData, index, 2);
		index += 2;
		int value = NumberUtil.byteArrayToInt(recvData, index, 4);
		
		if(currActivity instanceof TeletextActivity) {
			TeletextActivity activity = (TeletextActivity) currActivity;
			StockPrice stockPrice = activity.getStockPrice();
			if(stockPrice != null && stockPrice.reqCode.equals(code)) {
				// Index quotes (15008) take no integer fields.
				if(stockPrice.resProtocal == 15007 || stockPrice.resProtocal == 15064) {
					StockPriceChildren child = (StockPriceChildren) stockPrice.child;
					switch (type) {
					case 9:
						child.tickCount = value;
						break;
					}
					stockPrice.child = child;
					activity.pushStockPrice(stockPrice);
				}
			}
		}
		
		if(currActivity instanceof PriceDetail) {
			PriceDetail activity = (PriceDetail) currActivity;
			StockPrice stockPrice = activity.getStockPrice();
			if(stockPrice != null && stockPrice.reqCode.equals(code)) {
				if(stockPrice.resProtocal == 15007 || stockPrice.resProtocal == 15064) {
					StockPriceChildren child = (StockPriceChildren) stockPrice.child;
					switch (type) {
					case 9:
						child.tickCount = value;
						break;
					}
					stockPrice.child = child;
					activity.pushStockPrice(stockPrice);
				}
			}
		} else if(currActivity instanceof DetailTrend) {
			DetailTrend activity = (DetailTrend) currActivity;
			StockPrice stockPrice = activity.getStockPrice();
			if(stockPrice != null && stockPrice.reqCode.equals(code)) {
				if(stockPrice.resProtocal == 15007 || stockPrice.resProtocal == 15064) {
					StockPriceChildren child = (StockPriceChildren) stockPrice.child;
					switch (type) {
					case 9:
						child.tickCount = value;
						break;
					}
					stockPrice.child = child;
					activity.pushStockPrice(stockPrice);
				}
			}	
		}
	}
	
	
}
