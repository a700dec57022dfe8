/*
 * One callback that receives a trade network message as an int type code.
 */
package com.fennoto.cjs.trade.rsaservice;

/**
 * 交易网络信息接收接口
 *
 */
public interface TradeNetInfoReceiver {

	public void receiveTradeNetMessage(int type);
	
}
