/*
 * Starts the requested screen when the trading login state is 0. Otherwise it starts the trading
 * login screen named by GlobalUtil.tradeLoginClassName and passes the requested screen along as
 * "nextactivity", so login can continue to it. Every path reuses an existing instance through
 * FLAG_ACTIVITY_REORDER_TO_FRONT. A non-empty code is passed without its first character, together
 * with the market code that GlobalUtil derives from the full code.
 */
package com.fennoto.common.market;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fennoto.common.common.component.ProgressDynDialog;
import com.fennoto.common.market.model.StockInfo;
import com.fennoto.common.market.service.DataService;
import com.fennoto.common.market.service.GlobalUtil;

/**
 * 根据交易登录状态跳转：tradeLoginState为0时直接跳到目标界面，否则跳到交易登录界面，并把目标界面一并传过去
 * <br>其中varify(Activity activity,Class jumpClass,String code,String type)
 *         activity为调用的界面
 *         jumpClass为目标界面
 */
public class Verification {
	
	private ProgressDynDialog progressDialog;
	private DataService dataService;
	private StockInfo stockInfo;
	
	public void varify(Activity activity,Class jumpClass,String code,String type){
		if (GlobalUtil.tradeLoginState == 0) {
			if (code != null && !"".equals(code)) {
				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.setClass(activity, jumpClass);
				Bundle bundle = new Bundle();
				// Only the extra loses its first character; getMarketCode still receives the whole
				// string. For example, "A123" is sent as "123".
				bundle.putString("code", code.substring(1));
				bundle.putString("type", type);
				bundle.putString("marketCode", GlobalUtil.getMarketCode(code));
				intent.putExtras(bundle);
				activity.startActivity(intent);
			} else {
				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.setClass(activity, jumpClass);
				activity.startActivity(intent);
			}
		} else {
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			try {
				Class<?> loginClass = Class.forName(GlobalUtil.tradeLoginClassName);
				intent.setClass(activity, loginClass);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}

			// With no code, the login screen gets no extras at all, so it has no "nextactivity" to
			// go on to.
			if (code != null && !"".equals(code)) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("nextactivity", jumpClass);
				bundle.putString("code", code.substring(1));
				bundle.putString("type", type);
				bundle.putString("marketCode", GlobalUtil.getMarketCode(code));
				intent.putExtras(bundle);
			}
			activity.startActivity(intent);
		}
	}
}
