/*
 * Runs a trade login against the selected trade server, then routes the outcome to the login
 * screen. execLogin stores the returned UserInfo in a field and in GlobalUtilTrade, then posts
 * message 0. execHandleMessage reads that field, so it must run after execLogin.
 */
package com.fennoto.cjs.trade.service;

import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.fennoto.cjs.trade.ErrDialog;
import com.fennoto.cjs.trade.model.UserInfo;
import com.fennoto.common.market.LoginActivity;
import com.fennoto.common.market.service.GlobalUtil;
import com.fennoto.common.market.service.MarketTradeLogin;

/**
 * 
 *	@see 登录验证接口
 */
public class MarketTradeLoginImpl implements MarketTradeLogin {
	
	private LoginActivity loginActivity;
	private int tradeServersSelectIndex;
	private Handler handler;
	private UserInfo userInfo = new UserInfo();
	private Resources res;
	
	/**
	 * Leaves the activity and handler null, so execLogin and execHandleMessage need the
	 * three-argument constructor.
	 */
	public MarketTradeLoginImpl(){};
	
	public MarketTradeLoginImpl(LoginActivity loginActivity, int tradeServersSelectIndex, Handler handler){
		this.loginActivity = loginActivity;
		this.tradeServersSelectIndex = tradeServersSelectIndex;
		this.handler = handler;
		this.res = loginActivity.getResources();
	}

	@Override
	public void execLogin(String userID, String userPWD) {
		userInfo = TradeDataService.getInstance(this.tradeServersSelectIndex).login(userID, userPWD, "");
    	GlobalUtilTrade.tradeLoginResult = userInfo.result;
    	handler.sendEmptyMessage(0);
	}

	@Override
	public void execHandleMessage(Message msg) {
		String tradeResult = userInfo.result;
		// Results "0" and "1" count as success: the returned credentials and type are copied to
		// the activity, which is then started as a Runnable on a new thread with what set to 1.
		if (tradeResult != null
				&& ("0".equals(tradeResult)||"1".equals(tradeResult))) {
			loginActivity.what = 1;
      loginActivity.fullId = userInfo.mdfUserName;
      loginActivity.pwd = userInfo.mdfUserPass;
      loginActivity.mdf_type = userInfo.mdf_type;
    	new Thread(loginActivity).start();
		} else if (tradeResult != null) {
			loginActivity.progressDialog.dismiss();
			ErrDialog.errAlert(loginActivity, userInfo);
			loginActivity.step = 0;
		} else {
			loginActivity.progressDialog.dismiss();
			Toast.makeText(loginActivity,
					res.getString(GlobalUtil.getResourcesID(res, "conn_error", "string")), Toast.LENGTH_SHORT)
					.show();
			loginActivity.step = 0;
		}
  }
}
