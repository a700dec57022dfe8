/*
 * Process-wide singleton Handler that shows an alert with the stored result text over the most
 * recently registered activity. Callers store a code and text with setResult, then send any
 * message; the message contents are ignored. Pressing OK for one of three result codes reopens
 * MainActivity, finishes the current activity and clears the stored trade login fields in
 * GlobalUtilTrade.
 */
package com.fennoto.cjs.trade;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;

import com.fennoto.cjs.trade.service.GlobalUtilTrade;
import com.fennoto.common.market.MainActivity;
import com.fennoto.common.market.service.GlobalUtil;

public class AlertHandler extends Handler {
	/**
	 * Static, so the same instance and its last result are shared across activities.
	 */
	private static AlertHandler alertHandler;
	private String result;
	private String resultCode;
	private Activity activity;
	private Resources res;

	private AlertHandler(Activity activity) {
		this.activity = activity;
	}

	/**
	 * The first call creates the instance even with a null activity; later calls replace the
	 * activity only when the argument is non-null.
	 */
	public static AlertHandler getInstance(Activity activity) {
		if (alertHandler == null) {
			alertHandler = new AlertHandler(activity);
		} else if (activity != null) {
			alertHandler.activity = activity;
		}
		return alertHandler;
	}

	public void setResult(String resultCode, String result) {
		this.resultCode = resultCode;
		this.result = result;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public Activity getActivity() {
		return activity;
	}

	/**
	 * Does nothing while no activity is set.
	 */
	public void handleMessage(Message msg) {
		super.handleMessage(msg);

		if (activity != null) {
			res = activity.getResources();
			new AlertDialog.Builder(activity)
					.setTitle(
							GlobalUtil.getResourcesID(res, "alert_info",
									"string"))
					.setMessage(result)
					.setPositiveButton(
							GlobalUtil.getResourcesID(res, "dialog_ok",
									"string"),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// resultCode is read when OK is clicked, so a setResult call
									// made while the dialog is open changes this outcome.
									if ("-8".equals(resultCode) || "-202".equals(resultCode)
											|| "-69".equals(resultCode)) {
										Intent intent = new Intent();
										intent.setClass(activity,
												MainActivity.class);
										intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
										activity.startActivity(intent);
										activity.finish();
										GlobalUtilTrade.tradeLoginId = null;
										GlobalUtilTrade.pwd = null;
										GlobalUtilTrade.jsid = null;
										GlobalUtilTrade.trac = null;
									}
								}
							}).create().show();
		}
	}
}
