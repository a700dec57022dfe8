package com.fennoto.common.market.service;

import android.app.Activity;
import android.os.Handler;
import com.fennoto.common.common.util.NumberUtil;
import com.fennoto.common.market.DetailTrend;
import com.fennoto.common.market.KLineActivity;
import com.fennoto.common.market.PriceDetail;
import com.fennoto.common.market.TeletextActivity;
import com.fennoto.common.market.model.IndexPriceChildren;
import com.fennoto.common.market.model.KLine;
import com.fennoto.common.market.model.KLineChildren;
import com.fennoto.common.market.model.MainModel;
import com.fennoto.common.market.model.StockPrice;
import com.fennoto.common.market.model.StockPriceChildren;

/**
 * Routes quote pushes to the screen held in currActivity. Each handler decodes one fixed byte
 * layout, checks that the stock code matches the screen's current model, and writes the decoded
 * fields into that model's child object. Messages for any other code are ignored.
 */
public class DataService implements Runnable {
	public Activity currActivity;
	public MainModel model;
	private Handler handler;

	/**
	 * 相应买卖动态
	 */
	private void pushBidAsk(byte[] bytes) {
		int _pos = 2;
		// The stock code is read at fixed offset 10, ahead of the cursor. The two 4-byte ints from
		// offset 2 end exactly there, so the cursor later skips these same 11 bytes rather than
		// reading them again.
		String _reqCode = NumberUtil.byteToString(bytes, 10, 11, "UTF-8");
		// These two ints are read only to move the cursor and their values are dropped. The fields
		// that follow start at 2 + 4 + 4 + 11 = 21: bid price at 21 and ask price at 25, so the
		// message needs at least 29 bytes.
		NumberUtil.byteArrayToInt(bytes, _pos, 4);
		_pos += 4;
		NumberUtil.byteArrayToInt(bytes, _pos, 4);
		_pos += 4;
		// 跳过已读取的股票代码
		_pos += 11;
		float _bidPrice = NumberUtil.byteToFloat(bytes, _pos);
		_pos += 4;
		float _askPrice = NumberUtil.byteToFloat(bytes, _pos);

		// This check is not chained to the else-if below. A TeletextActivity that matches none of
		// the later types still falls through to the final else and its trade-screen check.
		if (this.currActivity instanceof TeletextActivity) {
			TeletextActivity _currActivity = (TeletextActivity) this.currActivity;
			StockPrice _stock = _currActivity.getStockPrice();
			if (_stock != null && _stock.reqCode.equals(_reqCode)) {
				// The cast below relies on resProtocal matching the child type: 15007 and 15064
				// carry StockPriceChildren, 15008 carries IndexPriceChildren. A mismatched pair
				// throws ClassCastException, because only the trade branch checks with instanceof.
				if(_stock.resProtocal == 15007 || _stock.resProtocal == 15064){
					StockPriceChildren _child = (StockPriceChildren) (_stock.child);
					_child.buyPrice = _bidPrice;
					_child.sellPrice = _askPrice;
					_stock.child = _child;
					_currActivity.pushStockPrice(_stock);					
				}
			}
		}
		if (this.currActivity instanceof PriceDetail) {
			PriceDetail _currActivity = (PriceDetail) this.currActivity;
			StockPrice _stock = _currActivity.getStockPrice();
			if (_stock != null && _stock.reqCode.equals(_reqCode)) {
				if(_stock.resProtocal == 15007 || _stock.resProtocal == 15064){
					StockPriceChildren _child = (StockPriceChildren) (_stock.child);
					_child.buyPrice = _bidPrice;
					_child.sellPrice = _askPrice;
					_stock.child = _child;
					_currActivity.pushStockPrice(_stock);					
				}
			}
		} else if (this.currActivity instanceof DetailTrend) {
			DetailTrend _currActivity = (DetailTrend) this.currActivity;
			StockPrice _stock = _currActivity.getStockPrice();
			if (_stock != null && _stock.reqCode.equals(_reqCode)) {
				if(_stock.resProtocal == 15007 || _stock.resProtocal == 15064){
					StockPriceChildren _child = (StockPriceChildren) (_stock.child);
					_child.buyPrice = _bidPrice;
					_child.sellPrice = _askPrice;
					_stock.child = _child;
					_currActivity.pushStockPrice(_stock);					
				}
			}
		} else {
			// Trade screens are matched by class name at run time. A name that does not resolve
			// throws ClassNotFoundException, which is logged, and the update is dropped. Here the
			// accepted protocols are 15030 and 15064, unlike the 15007/15064 set used above.
			if (GlobalUtil.isTrade) {
				try {
					// 现在Activity时交易相关界面的时候，则先找到分时Model
					if (Class.forName(GlobalUtil.tradeBuyClassName).isInstance(
							this.currActivity)
							|| Class.forName(GlobalUtil.tradeSaleClassName)
									.isInstance(this.currActivity)
							|| Class.forName(
									GlobalUtil.tradeChangeOrderClassName)
									.isInstance(this.currActivity)) {
						if (this.model != null
								&& this.model instanceof StockPrice) {
							StockPrice _k = (StockPrice) this.model;
							if (_k.reqCode.equals(_reqCode)
									&& (_k.resProtocal == 15030 || _k.resProtocal == 15064)) {
								if (_k.child instanceof StockPriceChildren) {
									StockPriceChildren _child = (StockPriceChildren) (_k.child);
									_child.buyPrice = _bidPrice;
									_child.sellPrice = _askPrice;
									this.model = _k;
									// Unlike the screen branches, this one changes this.model and
									// only sends message 0. Whoever handles that message must read
									// this.model to show the new prices.
									this.handler.sendEmptyMessage(0);

								}
							}
						}
					}
				} catch (ClassNotFoundException e) {
					// The exception is logged and the loop moves on. No other listener gets the
					// update.
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 相应交易量和成交额动态
	 */
	private void pushShareTurnover(byte[] bytes) {
		int _pos = 2;
		String _reqCode = NumberUtil.byteToString(bytes, 10, 11, "UTF-8");
		// The first int is a timestamp. The K-line branch updates only the last bar, and only when
		// that bar's date equals this value exactly. A push for any other bar, or an empty list,
		// changes nothing.
		int _time = (int) NumberUtil.byteArrayToInt(bytes, _pos, 4);
		_pos += 4;
		NumberUtil.byteArrayToInt(bytes, _pos, 4);
		_pos += 4;
		// 跳过已读取的股票代码
		_pos += 11;
		// Share is read at offset 21 and turnover at 25, so the message needs at least 29 bytes.
		float _share = NumberUtil.byteToFloat(bytes, _pos);
		_pos += 4;
		float _turnover = NumberUtil.byteToFloat(bytes, _pos);
		if (this.currActivity instanceof TeletextActivity) {
			TeletextActivity _currActivity = (TeletextActivity) this.currActivity;
			StockPrice _stock = _currActivity.getStockPrice();
			if (_stock != null && _stock.reqCode.equals(_reqCode)) {
				if(_stock.resProtocal == 15007 || _stock.resProtocal == 15064){
					StockPriceChildren _child = (StockPriceChildren) (_stock.child);
					_child.share = _share;
					_child.turnover = _turnover;
					_stock.child = _child;
					_currActivity.pushStockPrice(_stock);					
				}else if(_stock.resProtocal == 15008){
					IndexPriceChildren _child = (IndexPriceChildren) (_stock.child);
					_child.share = _share;
					_child.turnover = _turnover;
					_stock.child = _child;
					_currActivity.pushStockPrice(_stock);					
				}
			}
		}
		if (this.currActivity instanceof PriceDetail) {
			PriceDetail _currActivity = (PriceDetail) this.currActivity;
			StockPrice _stock = _currActivity.getStockPrice();
			if (_stock != null && _stock.reqCode.equals(_reqCode)) {
				if(_stock.resProtocal == 15007 || _stock.resProtocal == 15064){
					StockPriceChildren _child = (StockPriceChildren) (_stock.child);
					_child.share = _share;
					_child.turnover = _turnover;
					_stock.child = _child;
					_currActivity.pushStockPrice(_stock);					
				}else if(_stock.resProtocal == 15008){
					IndexPriceChildren _child = (IndexPriceChildren) (_stock.child);
					_child.share = _share;
					_child.turnover = _turnover;
					_stock.child = _child;
					_currActivity.pushStockPrice(_stock);					
				}
			}
		} else if (this.currActivity instanceof DetailTrend) {
			DetailTrend _currActivity = (DetailTrend) this.currActivity;
			StockPrice _stock = _currActivity.getStockPrice();
			if (_stock != null && _stock.reqCode.equals(_reqCode)) {
				if(_stock.resProtocal == 15007 || _stock.resProtocal == 15064){
					StockPriceChildren _child = (StockPriceChildren) (_stock.child);
					_child.share = _share;
					_child.turnover = _turnover;
					_stock.child = _child;
					_currActivity.pushStockPrice(_stock);					
				}else if(_stock.resProtocal == 15008){
					IndexPriceChildren _child = (IndexPriceChildren) (_stock.child);
					_child.share = _share;
					_child.turnover = _turnover;
					_stock.child = _child;
					_currActivity.pushStockPrice(_stock);					
				}
			}
		} else if (this.currActivity instanceof KLineActivity) {
			KLineActivity _currActivity = (KLineActivity) this.currActivity;
			KLine _k = _currActivity.getKLine();
			if (_k != null && _k.reqCode.equals(_reqCode)) {
				// An empty subList means no bar to patch yet, and the push is ignored.
				if (_k.subList.size() > 0) {
					KLineChildren _child = _k.subList
							.get(_k.subList.size() - 1);
					// The exact match means the stored bar date and the pushed time must use the
					// same unit and base.
					if (_child.date == _time) {
						_child.share = _share;
						_child.turnover = _turnover;
						_currActivity.pushKLine(_k);
					}
				}
			}
		}
	}

	/**
	 * 相应成交价动态
	 */
	private void pushLastSnapShot(byte[] bytes) {
		int _pos = 2;
		String _reqCode = NumberUtil.byteToString(bytes, 10, 11, "UTF-8");
		int _time = (int) NumberUtil.byteArrayToInt(bytes, _pos, 4);
		_pos += 4;
		NumberUtil.byteArrayToInt(bytes, _pos, 4);
		_pos += 4;
		// 跳过已读取的股票代码
		_pos += 11;
		// Price is read at offset 21, share at 25 and turnover at 29, so the message needs at
		// least 33 bytes.
		float _price = NumberUtil.byteToFloat(bytes, _pos);
		_pos += 4;
		float _share = NumberUtil.byteToFloat(bytes, _pos);
		_pos += 4;
		float _turnover = NumberUtil.byteToFloat(bytes, _pos);
		if (this.currActivity instanceof TeletextActivity) {
			TeletextActivity _currActivity = (TeletextActivity) this.currActivity;
			StockPrice _stock = _currActivity.getStockPrice();
			if (_stock != null && _stock.reqCode.equals(_reqCode)) {
				if(_stock.resProtocal == 15007 || _stock.resProtocal == 15064){
					StockPriceChildren _child = (StockPriceChildren) (_stock.child);
					_child.nominalPrice = _price;
					_child.share = _share;
					_child.turnover = _turnover;
					_stock.child = _child;
					_currActivity.pushStockPrice(_stock);					
				}else if(_stock.resProtocal == 15008){
					IndexPriceChildren _child = (IndexPriceChildren) (_stock.child);
					_child.nominalPrice = _price;
					_child.share = _share;
					_child.turnover = _turnover;
					_stock.child = _child;
					_currActivity.pushStockPrice(_stock);					
				}
			}
		}
		if (this.currActivity instanceof PriceDetail) {
			PriceDetail _currActivity = (PriceDetail) this.currActivity;
			StockPrice _stock = _currActivity.getStockPrice();
			if (_stock != null && _stock.reqCode.equals(_reqCode)) {
				if(_stock.resProtocal == 15007 || _stock.resProtocal == 15064){
					StockPriceChildren _child = (StockPriceChildren) (_stock.child);
					_child.nominalPrice = _price;
					_child.share = _share;
					_child.turnover = _turnover;
					_stock.child = _child;
					_currActivity.pushStockPrice(_stock);					
				}else if(_stock.resProtocal == 15008){
					IndexPriceChildren _child = (IndexPriceChildren) (_stock.child);
					_child.nominalPrice = _price;
					_child.share = _share;
					_child.turnover = _turnover;
					_stock.child = _child;
					_currActivity.pushStockPrice(_stock);					
				}
			}
		} else if (this.currActivity instanceof DetailTrend) {
			DetailTrend _currActivity = (DetailTrend) this.currActivity;
			StockPrice _stock = _currActivity.getStockPrice();
			if (_stock != null && _stock.reqCode.equals(_reqCode)) {
				if(_stock.resProtocal == 15007 || _stock.resProtocal == 15064){
					StockPriceChildren _child = (StockPriceChildren) (_stock.child);
					_child.nominalPrice = _price;
					_child.share = _share;
					_child.turnover = _turnover;
					_stock.child = _child;
					_currActivity.pushStockPrice(_stock);					
				}else if(_stock.resProtocal == 15008){
					IndexPriceChildren _child = (IndexPriceChildren) (_stock.child);
					_child.nominalPrice = _price;
					_child.share = _share;
					_child.turnover = _turnover;
					_stock.child = _child;
					_currActivity.pushStockPrice(_stock);					
				}
			}
		} else if (this.currActivity instanceof KLineActivity) {
			KLineActivity _currActivity = (KLineActivity) this.currActivity;
			KLine _k = _currActivity.getKLine();
			if (_k != null && _k.reqCode.equals(_reqCode)) {
				if (_k.subList.size() > 0) {
					KLineChildren _child = _k.subList
							.get(_k.subList.size() - 1);
					if (_child.date == _time) {
						// The pushed price becomes the close of the current bar. The open, high
						// and low of that bar are left as they were.
						_child.closePrice = _price;
						_child.share = _share;
						_child.turnover = _turnover;
						_currActivity.pushKLine(_k);
					}
				}
			}
		} else {
			if (GlobalUtil.isTrade) {
				try {
					// 现在Activity时交易相关界面的时候，则先找到分时Model
					if (Class.forName(GlobalUtil.tradeBuyClassName).isInstance(
							this.currActivity)
							|| Class.forName(GlobalUtil.tradeSaleClassName)
									.isInstance(this.currActivity)
							|| Class.forName(
									GlobalUtil.tradeChangeOrderClassName)
									.isInstance(this.currActivity)) {
						if (this.model != null
								&& this.model instanceof StockPrice) {
							StockPrice _k = (StockPrice) this.model;
							if (_k.reqCode.equals(_reqCode)
									&& (_k.resProtocal == 15030 || _k.resProtocal == 15064)) {
								if (_k.child instanceof StockPriceChildren) {
									StockPriceChildren _child = (StockPriceChildren) (_k.child);
									// Only the nominal price is applied on trade screens. Share
									// and turnover from this message are not stored in this.model.
									_child.nominalPrice = _price;
									this.model = _k;
									this.handler.sendEmptyMessage(0);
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

	/**
	 * 相应买卖价及买卖量动态
	 */
	private void pushBidAsk1(byte[] bytes) {
		int _pos = 2;
		String _reqCode = NumberUtil.byteToString(bytes, 10, 11, "UTF-8");
		NumberUtil.byteArrayToInt(bytes, _pos, 4);
		_pos += 4;
		NumberUtil.byteArrayToInt(bytes, _pos, 4);
		_pos += 4;
		// 跳过已读取的股票代码
		_pos += 11;
		float _bidPrice = NumberUtil.byteToFloat(bytes, _pos);
		_pos += 4;
		// The raw quantity is scaled by 100 before it is stored, for example 12.5 becomes 1250.
		// Bid price, bid quantity, ask price and ask quantity are read at offsets 21, 25, 29 and
		// 33, so the message needs at least 37 bytes.
		float _bidQuntity = NumberUtil.byteToFloat(bytes, _pos) * 100;
		_pos += 4;
		float _askPrice = NumberUtil.byteToFloat(bytes, _pos);
		_pos += 4;
		float _askQuntity = NumberUtil.byteToFloat(bytes, _pos) * 100;

		if (this.currActivity instanceof TeletextActivity) {
			TeletextActivity _currActivity = (TeletextActivity) this.currActivity;
			StockPrice _stock = _currActivity.getStockPrice();
			if (_stock != null && _stock.reqCode.equals(_reqCode)) {
				if(_stock.resProtocal == 15007 || _stock.resProtocal == 15064){
					StockPriceChildren _child = (StockPriceChildren) (_stock.child);
					_child.buyPrice = _bidPrice;
					_child.buyVolume = _bidQuntity;
					_child.sellPrice = _askPrice;
					_child.sellVolume = _askQuntity;
					_stock.child = _child;
					_currActivity.pushStockPrice(_stock);					
				}
			}
		}
		if (this.currActivity instanceof PriceDetail) {
			PriceDetail _currActivity = (PriceDetail) this.currActivity;
			StockPrice _stock = _currActivity.getStockPrice();
			if (_stock != null && _stock.reqCode.equals(_reqCode)) {
				if(_stock.resProtocal == 15007 || _stock.resProtocal == 15064){
					StockPriceChildren _child = (StockPriceChildren) (_stock.child);
					_child.buyPrice = _bidPrice;
					_child.buyVolume = _bidQuntity;
					_child.sellPrice = _askPrice;
					_child.sellVolume = _askQuntity;
					_stock.child = _child;
					_currActivity.pushStockPrice(_stock);					
				}
			}
		} else if (this.currActivity instanceof DetailTrend) {
			DetailTrend _currActivity = (DetailTrend) this.currActivity;
			StockPrice _stock = _currActivity.getStockPrice();
			if (_stock != null && _stock.reqCode.equals(_reqCode)) {
				if(_stock.resProtocal == 15007 || _stock.resProtocal == 15064){
					StockPriceChildren _child = (StockPriceChildren) (_stock.child);
					_child.buyPrice = _bidPrice;
					_child.buyVolume = _bidQuntity;
					_child.sellPrice = _askPrice;
					_child.sellVolume = _askQuntity;
					_stock.child = _child;
					_currActivity.pushStockPrice(_stock);					
				}
			}
		} else {
			if (GlobalUtil.isTrade) {
				try {
					// 现在Activity时交易相关界面的时候，则先找到分时Model
					if (Class.forName(GlobalUtil.tradeBuyClassName).isInstance(
							this.currActivity)
							|| Class.forName(GlobalUtil.tradeSaleClassName)
									.isInstance(this.currActivity)
							|| Class.forName(
									GlobalUtil.tradeChangeOrderClassName)
									.isInstance(this.currActivity)) {
						if (this.model != null
								&& this.model instanceof StockPrice) {
							StockPrice _k = (StockPrice) this.model;
							if (_k.reqCode.equals(_reqCode)
									&& (_k.resProtocal == 15030 || _k.resProtocal == 15064)) {
								if (_k.child instanceof StockPriceChildren) {
									StockPriceChildren _child = (StockPriceChildren) (_k.child);
									// Only prices reach the trade model. The bid and ask volumes
									// decoded above are not stored here.
									_child.buyPrice = _bidPrice;
									_child.sellPrice = _askPrice;
									this.model = _k;
									this.handler.sendEmptyMessage(0);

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

	/**
	 * 相应买卖价、买卖量及经纪数动态
	 */
	private void pushBidAsk1Ext(byte[] bytes) {
		int _pos = 2;
		String _reqCode = NumberUtil.byteToString(bytes, 10, 11, "UTF-8");
		NumberUtil.byteArrayToInt(bytes, _pos, 4);
		_pos += 4;
		NumberUtil.byteArrayToInt(bytes, _pos, 4);
		_pos += 4;
		// 跳过已读取的股票代码
		_pos += 11;
		float _bidPrice = NumberUtil.byteToFloat(bytes, _pos);
		_pos += 4;
		// Same scaling by 100 as in pushBidAsk1.
		float _bidQuntity = NumberUtil.byteToFloat(bytes, _pos) * 100;
		_pos += 4;
		float _askPrice = NumberUtil.byteToFloat(bytes, _pos);
		_pos += 4;
		float _askQuntity = NumberUtil.byteToFloat(bytes, _pos) * 100;
		_pos += 4;
		// The broker counts are 2-byte ints, not 4-byte ones: bid at offset 37 and ask at 39. The
		// message therefore needs at least 41 bytes.
		int _bidBroker = NumberUtil.byteArrayToInt(bytes, _pos, 2);
		_pos += 2;
		int _askBroker = NumberUtil.byteArrayToInt(bytes, _pos, 2);

		if (this.currActivity instanceof TeletextActivity) {
			TeletextActivity _currActivity = (TeletextActivity) this.currActivity;
			StockPrice _stock = _currActivity.getStockPrice();
			if (_stock != null && _stock.reqCode.equals(_reqCode)) {
				if(_stock.resProtocal == 15007 || _stock.resProtocal == 15064){
					StockPriceChildren _child = (StockPriceChildren) (_stock.child);
					_child.buyPrice = _bidPrice;
					_child.buyVolume = _bidQuntity;
					_child.buyBrokers = _bidBroker;
					_child.sellPrice = _askPrice;
					_child.sellVolume = _askQuntity;
					_child.sellBrokers = _askBroker;
					_stock.child = _child;
					_currActivity.pushStockPrice(_stock);					
				}
			}
		}
		if (this.currActivity instanceof PriceDetail) {
			PriceDetail _currActivity = (PriceDetail) this.currActivity;
			StockPrice _stock = _currActivity.getStockPrice();
			if (_stock != null && _stock.reqCode.equals(_reqCode)) {
				if(_stock.resProtocal == 15007 || _stock.resProtocal == 15064){
					StockPriceChildren _child = (StockPriceChildren) (_stock.child);
					_child.buyPrice = _bidPrice;
					_child.buyVolume = _bidQuntity;
					_child.buyBrokers = _bidBroker;
					_child.sellPrice = _askPrice;
					_child.sellVolume = _askQuntity;
					_child.sellBrokers = _askBroker;
					_stock.child = _child;
					_currActivity.pushStockPrice(_stock);					
				}
			}
		} else if (this.currActivity instanceof DetailTrend) {
			DetailTrend _currActivity = (DetailTrend) this.currActivity;
			StockPrice _stock = _currActivity.getStockPrice();
			if (_stock != null && _stock.reqCode.equals(_reqCode)) {
				if(_stock.resProtocal == 15007 || _stock.resProtocal == 15064){
					StockPriceChildren _child = (StockPriceChildren) (_stock.child);
					_child.buyPrice = _bidPrice;
					_child.buyVolume = _bidQuntity;
					_child.buyBrokers = _bidBroker;
					_child.sellPrice = _askPrice;
					_child.sellVolume = _askQuntity;
					_child.sellBrokers = _askBroker;
					_stock.child = _child;
					_currActivity.pushStockPrice(_stock);					
				}
			}
		} else {
			if (GlobalUtil.isTrade) {
				try {
					// 现在Activity时交易相关界面的时候，则先找到分时Model
					if (Class.forName(GlobalUtil.tradeBuyClassName).isInstance(
							this.currActivity)
							|| Class.forName(GlobalUtil.tradeSaleClassName)
									.isInstance(this.currActivity)
							|| Class.forName(
									GlobalUtil.tradeChangeOrderClassName)
									.isInstance(this.currActivity)) {
						if (this.model != null
								&& this.model instanceof StockPrice) {
							StockPrice _k = (StockPrice) this.model;
							if (_k.reqCode.equals(_reqCode)
									&& (_k.resProtocal == 15030 || _k.resProtocal == 15064)) {
								if (_k.child instanceof StockPriceChildren) {
									StockPriceChildren _child = (StockPriceChildren) (_k.child);
									// As in pushBidAsk1, trade screens receive prices only.
									// Volumes and broker counts are not stored.
									_child.buyPrice = _bidPrice;
									_child.sellPrice = _askPrice;
									this.model = _k;
									this.handler.sendEmptyMessage(0);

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
}
