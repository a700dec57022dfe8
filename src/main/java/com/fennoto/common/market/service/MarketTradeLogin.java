package com.fennoto.common.market.service;

import android.os.Message;

/**
 * The trade login run before the market login when marketortradelogin is set.
 */
public interface MarketTradeLogin {

	/** Runs on the login screen's worker thread. */
	public void execLogin(String userID, String userPWD);

	/** Runs on the login screen's handler thread with the message execLogin sent. */
	public void execHandleMessage(Message msg);

}
