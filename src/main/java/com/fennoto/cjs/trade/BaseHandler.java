/*
 * Singleton Handler that forwards a pending Serializable to BaseActivity.handlePush whenever any
 * message arrives, then clears it so each payload is handled only once.
 */
package com.fennoto.cjs.trade;

import android.os.Handler;
import android.os.Message;

import com.fennoto.common.market.BaseActivity;

import java.io.Serializable;

public class BaseHandler extends Handler {
	public int type;// 代表现在要显示的
	private BaseActivity activity;
	private static BaseHandler baseHandler;
	private Serializable serializable;

	private BaseHandler(BaseActivity activity) {
		this.activity = activity;
	}

	/**
	 * Returns null if called with null before an instance exists.
	 */
	public static BaseHandler getInstance(BaseActivity activity) {
		if (baseHandler == null) {
			if (activity != null) {
				baseHandler = new BaseHandler(activity);
			}
		} else if (activity != null) {
			baseHandler.activity = activity;
			BaseActivity.getInstance(activity);
		}
		return baseHandler;
	}

	public void setSerializable(Serializable serializable) {
		this.serializable = serializable;
	}

	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		
		if (activity != null && serializable != null) {
			BaseActivity.getInstance(null).handlePush(serializable);
			serializable = null;
		}
	}
}
