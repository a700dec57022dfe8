package com.fennoto.common.market.service;

import android.app.Activity;
import android.os.Handler;
import com.fennoto.common.common.util.NumberUtil;
import com.fennoto.common.market.DetailTrend;
import com.fennoto.common.market.KLineActivity;
import com.fennoto.common.market.PriceDetail;
import com.fennoto.common.market.TeletextActivity;
import com.fennoto.common.market.model.MainModel;
import com.fennoto.common.market.model.StockPrice;
import com.fennoto.common.market.model.StockPriceChildren;

/**
 * Routes each parsed order-book snapshot to whichever screen currActivity points at, or to model
 * when a trade screen is current. Both parsers read at fixed byte offsets with no length check, so
 * the array must be long enough for every field read.
 */
public class DataService implements Runnable {

	/**
	 * The trade branches update this in place and then signal handler. It is checked with
	 * instanceof, so any MainModel that is not a StockPrice is ignored.
	 */
	@SuppressWarnings("rawtypes")
	public MainModel model;
	
	/**
	 * Decides which branch gets an update. Screens are matched by instanceof, and trade screens by
	 * the class names held in GlobalUtil.
	 */
	public Activity currActivity;
	
	/**
	 * Gets an empty message with what 0 after model changes, so it must be set whenever a trade
	 * screen can be current.
	 */
	private Handler handler;
	
	/**
	 * 处理五档实例行情
	 * @param data
	 */
	@SuppressWarnings("rawtypes")
	private void pushBidAsk5(byte[] data) {
		
		// Layout: update time at offsets 2..5, local time stamp at 6..9, security code at 10..20,
		// then 20 four-byte floats from 21 to 100. The array needs at least 101 bytes.
		int i = 2;

		//证券代码
		String securityCode = NumberUtil.byteToString(data, 10, 11, "UTF-8");
		// 行情更新时间
		int UpdateTime = NumberUtil.byteArrayToInt(data, i, 4);i+=4;
		
		// 本地时间戳
		int LocalTimeStamp = NumberUtil.byteArrayToInt(data, i, 4);i+=4;

		// 价格数据从证券代码之后开始
		i = 10 + 11;

		// 买价
		float bidPrice_1;
		// Order of the float blocks: five bid prices, five bid quantities, five ask prices, five
		// ask quantities. Moving one block shifts every later offset by 20 bytes.
		bidPrice_1 = NumberUtil.byteToFloat(data, i);i+=4;
		
		float bidPrice_2;
		bidPrice_2 = NumberUtil.byteToFloat(data, i);i+=4;
		
		float bidPrice_3;
		bidPrice_3 = NumberUtil.byteToFloat(data, i);i+=4;
		
		float bidPrice_4;
		bidPrice_4 = NumberUtil.byteToFloat(data, i);i+=4;
		
		float bidPrice_5;
		bidPrice_5 = NumberUtil.byteToFloat(data, i);i+=4;

		// 买量
		float bidQuntity_1;
		// Quantities arrive divided by 100, so a raw 3.5 is stored as 350.
		bidQuntity_1 = NumberUtil.byteToFloat(data, i) * 100;i+=4;
		
		float bidQuntity_2;
		bidQuntity_2 = NumberUtil.byteToFloat(data, i) * 100;i+=4;
		
		float bidQuntity_3;
		bidQuntity_3 = NumberUtil.byteToFloat(data, i) * 100;i+=4;
		
		float bidQuntity_4;
		bidQuntity_4 = NumberUtil.byteToFloat(data, i) * 100;i+=4;
		
		float bidQuntity_5;
		bidQuntity_5 = NumberUtil.byteToFloat(data, i) * 100;i+=4;

		// 卖价
		float askPrice_1;
		askPrice_1 = NumberUtil.byteToFloat(data, i);i+=4;
		
		float askPrice_2;
		askPrice_2 = NumberUtil.byteToFloat(data, i);i+=4;
		
		float askPrice_3;
		askPrice_3 = NumberUtil.byteToFloat(data, i);i+=4;
		
		float askPrice_4;
		askPrice_4 = NumberUtil.byteToFloat(data, i);i+=4;
		
		float askPrice_5;
		askPrice_5 = NumberUtil.byteToFloat(data, i);i+=4;

		// 卖量
		float askQuntity_1;
		askQuntity_1 = NumberUtil.byteToFloat(data, i) * 100;i+=4;
		
		float askQuntity_2;
		askQuntity_2 = NumberUtil.byteToFloat(data, i) * 100;i+=4;
		
		float askQuntity_3;
		askQuntity_3 = NumberUtil.byteToFloat(data, i) * 100;i+=4;
		
		float askQuntity_4;
		askQuntity_4 = NumberUtil.byteToFloat(data, i) * 100;i+=4;
		
		float askQuntity_5;
		askQuntity_5 = NumberUtil.byteToFloat(data, i) * 100;i+=4;

		// This if stands apart from the chain below. A TeletextActivity that is none of the later
		// classes still reaches the final else and its trade-screen check.
		if (currActivity instanceof TeletextActivity) {
			TeletextActivity teletextActivity = (TeletextActivity) currActivity;
			StockPrice stockPrice = teletextActivity.getStockPrice();
			// An update applies only when reqCode equals the decoded 11-byte code exactly. reqCode
			// itself is assumed non-null.
			if (stockPrice != null && stockPrice.reqCode.equals(securityCode)) {
				if (stockPrice.resProtocal == 15007 || stockPrice.resProtocal == 15064) {
					// Assumes child is a StockPriceChildren whenever resProtocal is 15007 or
					// 15064. No instanceof guard is made here, unlike the trade branch.
					StockPriceChildren child = (StockPriceChildren)stockPrice.child;
					child.buyPrice = bidPrice_1;
					child.buyPrice2 = bidPrice_2;
					child.buyPrice3 = bidPrice_3;
					child.buyPrice4 = bidPrice_4;
					child.buyPrice5 = bidPrice_5;
					child.buyVolume = bidQuntity_1;
					child.buyVolume2 = bidQuntity_2;
					child.buyVolume3 = bidQuntity_3;
					child.buyVolume4 = bidQuntity_4;
					child.buyVolume5 = bidQuntity_5;
					child.sellPrice = askPrice_1;
					child.sellPrice2 = askPrice_2;
					child.sellPrice3 = askPrice_3;
					child.sellPrice4 = askPrice_4;
					child.sellPrice5 = askPrice_5;
					child.sellVolume = askQuntity_1;
					child.sellVolume2 = askQuntity_2;
					child.sellVolume3 = askQuntity_3;
					child.sellVolume4 = askQuntity_4;
					child.sellVolume5 = askQuntity_5;
					stockPrice.child = child;
					// The fields were written into the object stockPrice already holds. This call
					// is what hands the change back to the screen.
					teletextActivity.pushStockPrice(stockPrice);
				}
			}
		}
		if (currActivity instanceof PriceDetail) {
			PriceDetail priceDetail = (PriceDetail) currActivity;
			StockPrice stockPrice = priceDetail.getStockPrice();
			if (stockPrice != null && stockPrice.reqCode.equals(securityCode)) {
				if (stockPrice.resProtocal == 15007 || stockPrice.resProtocal == 15064) {
					StockPriceChildren child = (StockPriceChildren)stockPrice.child;
					child.buyPrice = bidPrice_1;
					child.buyPrice2 = bidPrice_2;
					child.buyPrice3 = bidPrice_3;
					child.buyPrice4 = bidPrice_4;
					child.buyPrice5 = bidPrice_5;
					child.buyVolume = bidQuntity_1;
					child.buyVolume2 = bidQuntity_2;
					child.buyVolume3 = bidQuntity_3;
					child.buyVolume4 = bidQuntity_4;
					child.buyVolume5 = bidQuntity_5;
					child.sellPrice = askPrice_1;
					child.sellPrice2 = askPrice_2;
					child.sellPrice3 = askPrice_3;
					child.sellPrice4 = askPrice_4;
					child.sellPrice5 = askPrice_5;
					child.sellVolume = askQuntity_1;
					child.sellVolume2 = askQuntity_2;
					child.sellVolume3 = askQuntity_3;
					child.sellVolume4 = askQuntity_4;
					child.sellVolume5 = askQuntity_5;
					stockPrice.child = child;
					priceDetail.pushStockPrice(stockPrice);
				}
			}
		} else if (currActivity instanceof DetailTrend) {
			DetailTrend detailTrend = (DetailTrend) currActivity;
			StockPrice stockPrice = detailTrend.getStockPrice();
			if (stockPrice != null && stockPrice.reqCode.equals(securityCode)) {
				if (stockPrice.resProtocal == 15007 || stockPrice.resProtocal == 15064) {
					StockPriceChildren child = (StockPriceChildren)stockPrice.child;
					child.buyPrice = bidPrice_1;
					child.buyPrice2 = bidPrice_2;
					child.buyPrice3 = bidPrice_3;
					child.buyPrice4 = bidPrice_4;
					child.buyPrice5 = bidPrice_5;
					child.buyVolume = bidQuntity_1;
					child.buyVolume2 = bidQuntity_2;
					child.buyVolume3 = bidQuntity_3;
					child.buyVolume4 = bidQuntity_4;
					child.buyVolume5 = bidQuntity_5;
					child.sellPrice = askPrice_1;
					child.sellPrice2 = askPrice_2;
					child.sellPrice3 = askPrice_3;
					child.sellPrice4 = askPrice_4;
					child.sellPrice5 = askPrice_5;
					child.sellVolume = askQuntity_1;
					child.sellVolume2 = askQuntity_2;
					child.sellVolume3 = askQuntity_3;
					child.sellVolume4 = askQuntity_4;
					child.sellVolume5 = askQuntity_5;
					stockPrice.child = child;
					detailTrend.pushStockPrice(stockPrice);
				}
			}
		} else if (currActivity instanceof KLineActivity) {
			KLineActivity klineActivity = (KLineActivity) currActivity;
			StockPrice stockPrice = klineActivity.getStockPrice();
			if (stockPrice != null && stockPrice.reqCode.equals(securityCode)) {
				if (stockPrice.resProtocal == 15007 || stockPrice.resProtocal == 15064) {
					StockPriceChildren child = (StockPriceChildren)stockPrice.child;
					child.buyPrice = bidPrice_1;
					child.buyPrice2 = bidPrice_2;
					child.buyPrice3 = bidPrice_3;
					child.buyPrice4 = bidPrice_4;
					child.buyPrice5 = bidPrice_5;
					child.buyVolume = bidQuntity_1;
					child.buyVolume2 = bidQuntity_2;
					child.buyVolume3 = bidQuntity_3;
					child.buyVolume4 = bidQuntity_4;
					child.buyVolume5 = bidQuntity_5;
					child.sellPrice = askPrice_1;
					child.sellPrice2 = askPrice_2;
					child.sellPrice3 = askPrice_3;
					child.sellPrice4 = askPrice_4;
					child.sellPrice5 = askPrice_5;
					child.sellVolume = askQuntity_1;
					child.sellVolume2 = askQuntity_2;
					child.sellVolume3 = askQuntity_3;
					child.sellVolume4 = askQuntity_4;
					child.sellVolume5 = askQuntity_5;
					stockPrice.child = child;
					klineActivity.pushStockPrice(stockPrice);
				}
			}
		} else {
			try {
				// When isTrade is false, no class lookup happens. A missing class name throws
				// ClassNotFoundException, which is printed, and the update is dropped.
				if (GlobalUtil.isTrade && (Class.forName(GlobalUtil.tradeBuyClassName).isInstance(currActivity) || Class.forName(GlobalUtil.tradeSaleClassName).isInstance(currActivity) || Class.forName(GlobalUtil.tradeChangeOrderClassName).isInstance(currActivity)) ) {
					if (model != null && model instanceof StockPrice) {
						StockPrice stockPriceModel = (StockPrice) model;
						if (stockPriceModel.reqCode.equals(securityCode)) {
							// Trade screens accept 15030 or 15064, whereas the chart and detail
							// screens accept 15007 or 15064.
							if (stockPriceModel.resProtocal == 15030 || stockPriceModel.resProtocal == 15064) {
								if (stockPriceModel.child instanceof StockPriceChildren) {
									// 五档行情
									StockPriceChildren stockPriceChildren = (StockPriceChildren)stockPriceModel.child;
									// Only level 1 of each side is refreshed for trade screens.
									// The other levels and all quantities in model keep their old
									// values.
									stockPriceChildren.buyPrice = bidPrice_1;
									stockPriceChildren.sellPrice = askPrice_1;
									model = stockPriceModel;
									// model is the same object as stockPriceModel, so the handler
									// reads the updated prices through the field.
									handler.sendEmptyMessage(0);
								}
							}
						}
					}
				}
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
			
		}

	}
	
	/**
	 * 处理五档（十档）实例行情
	 * @param data
	 */
	private void pushBidAsk5Ext(byte[] data, int protocalId) {
		
		// Same header as pushBidAsk5: time fields at 2..9 and the 11-byte code at 10..20.
		int i = 2;
		
		boolean uptoTenAsk;
		// Only protocol 11041 carries ten levels per side. Every other id is parsed as five
		// levels.
		if (protocalId == 11041) {
			uptoTenAsk = true;
		} else {
			uptoTenAsk = false;
		}
		
		//证券代码
		String securityCode = NumberUtil.byteToString(data, 10, 11, "UTF-8");
		// 行情更新时间
		int UpdateTime = NumberUtil.byteArrayToInt(data, i, 4);i+=4;
		
		// 本地时间戳
		int LocalTimeStamp = NumberUtil.byteArrayToInt(data, i, 4);i+=4;

		// 价格数据从证券代码之后开始
		i = 10 + 11;

		// 买价
		float bidPrice_1;
		bidPrice_1 = NumberUtil.byteToFloat(data, i);i+=4;

		float bidPrice_2;
		bidPrice_2 = NumberUtil.byteToFloat(data, i);i+=4;

		float bidPrice_3;
		bidPrice_3 = NumberUtil.byteToFloat(data, i);i+=4;
		
		float bidPrice_4;
		bidPrice_4 = NumberUtil.byteToFloat(data, i);i+=4;
		
		float bidPrice_5;
		bidPrice_5 = NumberUtil.byteToFloat(data, i);i+=4;
		
		float bidPrice_6;
		float bidPrice_7;
		float bidPrice_8;
		float bidPrice_9;
		float bidPrice_10;
		// Levels 6–10 sit inside each block, right after levels 1–5, not at the end of the
		// message. Toggling the level count therefore moves every later block: bid quantities
		// start at 41 with five levels and at 61 with ten.
		if (uptoTenAsk) {
			
			bidPrice_6 = NumberUtil.byteToFloat(data, i);i+=4;
			
			bidPrice_7 = NumberUtil.byteToFloat(data, i);i+=4;
			
			bidPrice_8 = NumberUtil.byteToFloat(data, i);i+=4;
			
			bidPrice_9 = NumberUtil.byteToFloat(data, i);i+=4;
			
			bidPrice_10 = NumberUtil.byteToFloat(data, i);i+=4;
			
		} else {
			// These zeros only fill the locals. The guarded copies below never write them into
			// child.
			bidPrice_6 = 0;

			bidPrice_7 = 0;
			
			bidPrice_8 = 0;
			
			bidPrice_9 = 0;
			
			bidPrice_10 = 0;
			
		}

		// 买量
		float bidQntity_1;
		// Same scaling as the five-level parser: a raw 2.0 becomes 200.
		bidQntity_1 = NumberUtil.byteToFloat(data, i) * 100;i+=4;
		
		float bidQntity_2;
		bidQntity_2 = NumberUtil.byteToFloat(data, i) * 100;i+=4;
		
		float bidQntity_3;
		bidQntity_3 = NumberUtil.byteToFloat(data, i) * 100;i+=4;
		
		float bidQntity_4;
		bidQntity_4 = NumberUtil.byteToFloat(data, i) * 100;i+=4;
		
		float bidQntity_5;
		bidQntity_5 = NumberUtil.byteToFloat(data, i) * 100;i+=4;
		
		float bidQntity_6;
		float bidQntity_7;
		float bidQntity_8;
		float bidQntity_9;
		float bidQntity_10;
		if (uptoTenAsk) {
			
			bidQntity_6 = NumberUtil.byteToFloat(data, i) * 100;i+=4;
			
			bidQntity_7 = NumberUtil.byteToFloat(data, i) * 100;i+=4;
			
			bidQntity_8 = NumberUtil.byteToFloat(data, i) * 100;i+=4;
			
			bidQntity_9 = NumberUtil.byteToFloat(data, i) * 100;i+=4;
			
			bidQntity_10 = NumberUtil.byteToFloat(data, i) * 100;i+=4;
			
		} else {
			bidQntity_6 = 0;

			bidQntity_7 = 0;

			bidQntity_8 = 0;

			bidQntity_9 = 0;
			
			bidQntity_10 = 0;
			
		}

		// 卖价
		float askPrice_1;
		askPrice_1 = NumberUtil.byteToFloat(data, i);i+=4;
		
		float askPrice_2;
		askPrice_2 = NumberUtil.byteToFloat(data, i);i+=4;
		
		float askPrice_3;
		askPrice_3 = NumberUtil.byteToFloat(data, i);i+=4;
		
		float askPrice_4;
		askPrice_4 = NumberUtil.byteToFloat(data, i);i+=4;
		
		float askPrice_5;
		askPrice_5 = NumberUtil.byteToFloat(data, i);i+=4;
		
		float askPrice_6;
		float askPrice_7;
		float askPrice_8;
		float askPrice_9;
		float askPrice_10;
		if (uptoTenAsk) {
			
			askPrice_6 = NumberUtil.byteToFloat(data, i);i+=4;
			
			askPrice_7 = NumberUtil.byteToFloat(data, i);i+=4;
			
			askPrice_8 = NumberUtil.byteToFloat(data, i);i+=4;
			
			askPrice_9 = NumberUtil.byteToFloat(data, i);i+=4;
			
			askPrice_10 = NumberUtil.byteToFloat(data, i);i+=4;
			
		} else {
			askPrice_6 = 0;

			askPrice_7 = 0;
			
			askPrice_8 = 0;
			
			askPrice_9 = 0;
			
			askPrice_10 = 0;
			
		}

		// 卖量
		float askQntity_1;
		askQntity_1 = NumberUtil.byteToFloat(data, i) * 100;i+=4;
		
		float askQntity_2;
		askQntity_2 = NumberUtil.byteToFloat(data, i) * 100;i+=4;
		
		float askQntity_3;
		askQntity_3 = NumberUtil.byteToFloat(data, i) * 100;i+=4;
		
		float askQntity_4;
		askQntity_4 = NumberUtil.byteToFloat(data, i) * 100;i+=4;
		
		float askQntity_5;
		askQntity_5 = NumberUtil.byteToFloat(data, i) * 100;i+=4;
		
		float askQntity_6;
		float askQntity_7;
		float askQntity_8;
		float askQntity_9;
		float askQntity_10;
		if (uptoTenAsk) {
			
			askQntity_6 = NumberUtil.byteToFloat(data, i) * 100;i+=4;
			
			askQntity_7 = NumberUtil.byteToFloat(data, i) * 100;i+=4;
			
			askQntity_8 = NumberUtil.byteToFloat(data, i) * 100;i+=4;
			
			askQntity_9 = NumberUtil.byteToFloat(data, i) * 100;i+=4;
			
			askQntity_10 = NumberUtil.byteToFloat(data, i) * 100;i+=4;
			
		} else {
			askQntity_6 = 0;

			askQntity_7 = 0;

			askQntity_8 = 0;

			askQntity_9 = 0;

			askQntity_10 = 0;
			
		}
		
		int BuyBrokers_1;
		// Broker counts are two-byte fields after the four float blocks. They start at 101 for
		// five levels and at 181 for ten, so the array must reach 121 or 221 bytes respectively.
		BuyBrokers_1 = NumberUtil.byteArrayToInt(data, i, 2);i+=2;

		int BuyBrokers_2;
		BuyBrokers_2 = NumberUtil.byteArrayToInt(data, i, 2);i+=2;

		int BuyBrokers_3;
		BuyBrokers_3 = NumberUtil.byteArrayToInt(data, i, 2);i+=2;

		int BuyBrokers_4;
		BuyBrokers_4 = NumberUtil.byteArrayToInt(data, i, 2);i+=2;

		int BuyBrokers_5;
		BuyBrokers_5 = NumberUtil.byteArrayToInt(data, i, 2);i+=2;
		
		int BuyBrokers_6;
		int BuyBrokers_7;
		int BuyBrokers_8;
		int BuyBrokers_9;
		int BuyBrokers_10;
		if (uptoTenAsk) {
			
			BuyBrokers_6 = NumberUtil.byteArrayToInt(data, i, 2);i+=2;
			
			BuyBrokers_7 = NumberUtil.byteArrayToInt(data, i, 2);i+=2;
			
			BuyBrokers_8 = NumberUtil.byteArrayToInt(data, i, 2);i+=2;
			
			BuyBrokers_9 = NumberUtil.byteArrayToInt(data, i, 2);i+=2;
			
			BuyBrokers_10 = NumberUtil.byteArrayToInt(data, i, 2);i+=2;
			
		} else {
			BuyBrokers_6 = 0;

			BuyBrokers_7 = 0;
			
			BuyBrokers_8 = 0;
			
			BuyBrokers_9 = 0;
			
			BuyBrokers_10 = 0;
			
		}

		int SellBrokers_1;
		// Sell brokers follow buy brokers directly: from 111 with five levels, from 201 with ten.
		SellBrokers_1 = NumberUtil.byteArrayToInt(data, i, 2);i+=2;

		int SellBrokers_2;
		SellBrokers_2 = NumberUtil.byteArrayToInt(data, i, 2);i+=2;

		int SellBrokers_3;
		SellBrokers_3 = NumberUtil.byteArrayToInt(data, i, 2);i+=2;

		int SellBrokers_4;
		SellBrokers_4 = NumberUtil.byteArrayToInt(data, i, 2);i+=2;

		int SellBrokers_5;
		SellBrokers_5 = NumberUtil.byteArrayToInt(data, i, 2);i+=2;
		
		int SellBrokers_6;
		int SellBrokers_7;
		int SellBrokers_8;
		int SellBrokers_9;
		int SellBrokers_10;
		if (uptoTenAsk) {
			
			SellBrokers_6 = NumberUtil.byteArrayToInt(data, i, 2);i+=2;
			
			SellBrokers_7 = NumberUtil.byteArrayToInt(data, i, 2);i+=2;
			
			SellBrokers_8 = NumberUtil.byteArrayToInt(data, i, 2);i+=2;
			
			SellBrokers_9 = NumberUtil.byteArrayToInt(data, i, 2);i+=2;
			
			SellBrokers_10 = NumberUtil.byteArrayToInt(data, i, 2);i+=2;
			
		} else {
			SellBrokers_6 = 0;

			SellBrokers_7 = 0;

			SellBrokers_8 = 0;

			SellBrokers_9 = 0;

			SellBrokers_10 = 0;
			
		}
		
		// Built fresh for every message and shared by whichever branch runs below. In five-level
		// mode, levels 6–10 are left as the new object was constructed.
		StockPriceChildren child = new StockPriceChildren();
		child.buyPrice = bidPrice_1;
		child.buyPrice2 = bidPrice_2;
		child.buyPrice3 = bidPrice_3;
		child.buyPrice4 = bidPrice_4;
		child.buyPrice5 = bidPrice_5;
		if (uptoTenAsk) {
			child.buyPrice6 = bidPrice_6;
			child.buyPrice7 = bidPrice_7;
			child.buyPrice8 = bidPrice_8;
			child.buyPrice9 = bidPrice_9;
			child.buyPrice10 = bidPrice_10;
		}
		child.buyVolume = bidQntity_1;
		child.buyVolume2 = bidQntity_2;
		child.buyVolume3 = bidQntity_3;
		child.buyVolume4 = bidQntity_4;
		child.buyVolume5 = bidQntity_5;
		if (uptoTenAsk) {
			child.buyVolume6 = bidQntity_6;
			child.buyVolume7 = bidQntity_7;
			child.buyVolume8 = bidQntity_8;
			child.buyVolume9 = bidQntity_9;
			child.buyVolume10 = bidQntity_10;
		}
		child.sellPrice = askPrice_1;
		child.sellPrice2 = askPrice_2;
		child.sellPrice3 = askPrice_3;
		child.sellPrice4 = askPrice_4;
		child.sellPrice5 = askPrice_5;
		if (uptoTenAsk) {
			child.sellPrice6 = askPrice_6;
			child.sellPrice7 = askPrice_7;
			child.sellPrice8 = askPrice_8;
			child.sellPrice9 = askPrice_9;
			child.sellPrice10 = askPrice_10;
		}
		child.sellVolume = askQntity_1;
		child.sellVolume2 = askQntity_2;
		child.sellVolume3 = askQntity_3;
		child.sellVolume4 = askQntity_4;
		child.sellVolume5 = askQntity_5;
		if (uptoTenAsk) {
			child.sellVolume6 = askQntity_6;
			child.sellVolume7 = askQntity_7;
			child.sellVolume8 = askQntity_8;
			child.sellVolume9 = askQntity_9;
			child.sellVolume10 = askQntity_10;
		}
		child.buyBrokers = BuyBrokers_1;
		child.buyBrokers2 = BuyBrokers_2;
		child.buyBrokers3 = BuyBrokers_3;
		child.buyBrokers4 = BuyBrokers_4;
		child.buyBrokers5 = BuyBrokers_5;
		if (uptoTenAsk) {
			child.buyBrokers6 = BuyBrokers_6;
			child.buyBrokers7 = BuyBrokers_7;
			child.buyBrokers8 = BuyBrokers_8;
			child.buyBrokers9 = BuyBrokers_9;
			child.buyBrokers10 = BuyBrokers_10;
		}
		child.sellBrokers = SellBrokers_1;
		child.sellBrokers2 = SellBrokers_2;
		child.sellBrokers3 = SellBrokers_3;
		child.sellBrokers4 = SellBrokers_4;
		child.sellBrokers5 = SellBrokers_5;
		if (uptoTenAsk) {
			child.sellBrokers6 = SellBrokers_6;
			child.sellBrokers7 = SellBrokers_7;
			child.sellBrokers8 = SellBrokers_8;
			child.sellBrokers9 = SellBrokers_9;
			child.sellBrokers10 = SellBrokers_10;
		}
		
		// Stands apart from the chain below, just as in pushBidAsk5.
		if (currActivity instanceof TeletextActivity) {
			TeletextActivity teletextActivity = (TeletextActivity)currActivity;
			StockPrice stockPrice = teletextActivity.getStockPrice();
			if (stockPrice != null && stockPrice.reqCode.equals(securityCode)) {
				if (stockPrice.resProtocal == 15007 || stockPrice.resProtocal == 15064) {
					StockPriceChildren stockPriceChildren = (StockPriceChildren)stockPrice.child;
					// Copies into the object the screen already holds instead of replacing it, and
					// passes the level flag along with the new values.
					StockPriceChildren.copyBidAsk5Ext(stockPriceChildren, child, uptoTenAsk);
					teletextActivity.pushStockPrice(stockPrice);
				}
			}
		}
		if (currActivity instanceof PriceDetail) {
			PriceDetail priceDetail = (PriceDetail)currActivity;
			StockPrice stockPrice = priceDetail.getStockPrice();
			if (stockPrice != null && stockPrice.reqCode.equals(securityCode)) {
				if (stockPrice.resProtocal == 15007 || stockPrice.resProtocal == 15064) {
					StockPriceChildren stockPriceChildren = (StockPriceChildren)stockPrice.child;
					StockPriceChildren.copyBidAsk5Ext(stockPriceChildren, child, uptoTenAsk);
					priceDetail.pushStockPrice(stockPrice);
				}
			}
		} else if (currActivity instanceof DetailTrend) {
			DetailTrend detailTrend = (DetailTrend) currActivity;
			StockPrice stockPrice = detailTrend.getStockPrice();
			if (stockPrice != null && stockPrice.reqCode.equals(securityCode)) {
				if (stockPrice.resProtocal == 15007 || stockPrice.resProtocal == 15064) {
					StockPriceChildren stockPriceChildren = (StockPriceChildren)stockPrice.child;
					StockPriceChildren.copyBidAsk5Ext(stockPriceChildren, child, uptoTenAsk);
					detailTrend.pushStockPrice(stockPrice);
				}
			}
		} else if (currActivity instanceof KLineActivity) {
			
			KLineActivity klineActivity = (KLineActivity) currActivity;
			StockPrice stockPrice = klineActivity.getStockPrice();
			if (stockPrice != null && stockPrice.reqCode.equals(securityCode)) {
				if (stockPrice.resProtocal == 15007 || stockPrice.resProtocal == 15064) {
					StockPriceChildren stockPriceChildren = (StockPriceChildren)stockPrice.child;
					StockPriceChildren.copyBidAsk5Ext(stockPriceChildren, child, uptoTenAsk);
					klineActivity.pushStockPrice(stockPrice);
				}
			}
			
		} else {
			try {
				if (GlobalUtil.isTrade && (Class.forName(GlobalUtil.tradeBuyClassName).isInstance(currActivity) || Class.forName(GlobalUtil.tradeSaleClassName).isInstance(currActivity) || Class.forName(GlobalUtil.tradeChangeOrderClassName).isInstance(currActivity)) ) {
					if (model != null && model instanceof StockPrice) {
						StockPrice stockPriceModel = (StockPrice) model;
						if (stockPriceModel.reqCode.equals(securityCode)) {
							if (stockPriceModel.resProtocal == 15030 || stockPriceModel.resProtocal == 15064) {
								if (stockPriceModel.child instanceof StockPriceChildren) {
									// 五档行情
									stockPriceModel.child = child;
									model = stockPriceModel;
									handler.sendEmptyMessage(0);
								}
							}
						}
					}
				}
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
			
		}

	}
}
