package com.fennoto.cjs.trade.rsaservice;

import java.util.Timer;

/**
 * Holder of the trade connection check timer, stopped at trade logout.
 */
public class TradeNetInfoBroadcast {

	private static TradeNetInfoBroadcast tradeNetInfoBroadcast;
	private Timer timer;

	public static synchronized TradeNetInfoBroadcast getInstance() {
		if (tradeNetInfoBroadcast == null) {
			tradeNetInfoBroadcast = new TradeNetInfoBroadcast();
		}
		return tradeNetInfoBroadcast;
	}

	public synchronized void stopCheckTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
}
