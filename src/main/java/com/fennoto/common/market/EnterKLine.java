/*
 * Requests K-line data for a stock key and opens KLineActivity with the result. search maps the
 * period type to 3 or 4, shows a non-cancelable progress dialog, builds a KLine request and sends
 * it through the shared DataService. A background thread waits in Tools.waittingForResponse and
 * then posts an empty message to a Handler bound to the thread that called search. That Handler
 * takes dataService.model and navigates only while the dialog is still showing. The modelLock and
 * dataService.model handshake is the same one EnterDetailList uses, so both classes read and clear
 * one shared model slot.
 */
package com.fennoto.common.market;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

import com.fennoto.common.common.util.Tools;
import com.fennoto.common.market.exception.QueryTimeoutException;
import com.fennoto.common.market.model.KLine;
import com.fennoto.common.market.service.DataService;
import com.fennoto.common.market.service.GlobalUtil;

public class EnterKLine implements DialogInterface.OnKeyListener {
	
	private DataService dataService;
	private Handler handler;
	private KLine kline;
	private ProgressDialog progressDialog;
	private String title;
	private Resources res;

	public void search(final BaseActivity activity, final int periodType, final String key, 
			final String stockTitle, final int accuracy, boolean isFinish) {
		res = activity.getResources();
		if ("".equals(key)) {
			Toast toast = Toast.makeText(activity, 
					GlobalUtil.getResourcesID(res, "inquiry_alert", "string"),
					Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			return;
		} else {
			// 只支持类型3和4，其他类型按3请求
			final int reqType;
			// For example, periodType 4 is sent as 4, while 1 or 5 is sent as 3.
			if (periodType == 3 || periodType == 4) {
				reqType = periodType;
			} else {
				reqType = 3;
			}

			res = activity.getResources();
			progressDialog = new ProgressDialog(activity);
			// Back is handled by onKey because the dialog below is not cancelable.
			progressDialog.setOnKeyListener(EnterKLine.this);
			progressDialog.setMessage(res.getString(
					GlobalUtil.getResourcesID(res, "progress_msg", "string")));
			progressDialog.setIndeterminate(true);
			progressDialog.setMax(100);
			progressDialog.incrementProgressBy(30);
			progressDialog.incrementSecondaryProgressBy(70);
			progressDialog.setCancelable(false);
			progressDialog.show();                    					     
			WindowManager.LayoutParams lp = progressDialog.getWindow().getAttributes();//获取windows的布局参数
			// Together with FLAG_DIM_BEHIND, a dimAmount of 0.001 keeps the dim flag on while
			// leaving the background almost unchanged.
			lp.dimAmount = 0.001f; //屏幕背景的显示效果
			progressDialog.getWindow().setAttributes(lp);
			progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND); //于屏幕背景相关的设置

			String s = Tools.getStockCodeDisplayString(key);
			// The title joins the given stock title with the display form of the code: a title T
			// and display string S give "T[S]".
			title = stockTitle + "[" + s + "]";

			kline = new KLine();
			kline.reqCode = key;
			kline.reqType = reqType;
			// reqParam 1 and reqMax 200 are the same for every period type; state 0 marks the
			// request as unanswered until the model comes back with state 1.
			kline.reqParam = 1;
			kline.reqMax = 200;
			kline.state = 0;
			
			dataService = DataService.getInstance(0);
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					// Only a non-null model with state 1 counts as success; a null model or any
					// other state takes the failure branch.
					if (dataService.model != null && dataService.model.state == 1) {
						// While modelLock is true, the timeout path in the worker thread does not
						// null the shared model.
						GlobalUtil.modelLock = true;
						if (dataService.model instanceof KLine) {
							kline = (KLine)dataService.model;
							dataService.model = null;
							GlobalUtil.modelLock = false;
							// A dialog already dismissed by Back means the user left, so the
							// K-line result is dropped without navigation.
							if (progressDialog.isShowing()) {
								Intent intent = new Intent();
								intent.setClass(activity, KLineActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString("title", title);
								// The extras go under the keys title, kline and accuracy, which
								// KLineActivity must read with the same names.
								bundle.putSerializable("kline", kline);
								bundle.putInt("accuracy", accuracy);
								intent.putExtras(bundle);
								intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT); //已存在的界面移到前台
								activity.startActivity(intent);
							}
						}
						progressDialog.dismiss();
						GlobalUtil.modelLock = false;
					} else {
						progressDialog.dismiss();

                        // The threshold is 30000 milliseconds; failures below it close the dialog
                        // without any message.
                        if (dataService.timer >= 30 * 1000) {
                            new AlertDialog.Builder(activity)
                                    .setTitle(GlobalUtil.getResourcesID(activity.getResources(), "net_close", "string"))
                                    .setPositiveButton(GlobalUtil.getResourcesID(activity.getResources(), "dialog_ok", "string"),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    Intent intent = new Intent();
                                                    intent.setClass(activity, LoginActivity.class);
                                                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                                    activity.startActivity(intent);
                                                }
                                            })
                                    .create()
                                    .show();
                        }

						// A leftover answered model is cleared only when no other handler holds
						// modelLock.
						if (!GlobalUtil.modelLock) {
							if (dataService.model != null && dataService.model.state == 1) {
								dataService.model = null;
							}
						}
					}
				}
			};

			// The request is sent before the waiting thread starts, and that thread is given this
			// same kline object.
			dataService.searchKLine(kline);

			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// If this throws QueryTimeoutException, no message is posted, so
						// handleMessage never runs for that request.
						Tools.waittingForResponse(kline);
						handler.sendEmptyMessage(0);
					} catch (QueryTimeoutException e) {
						// The timed-out model is taken from the exception, and this cleanup runs
						// on the background thread.
						Tools.handleQueryTimeout(activity, e.getModel());
						if (!GlobalUtil.modelLock) {
							dataService.model = null;
						}
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
					}
				}
			}).start();
		}
	}
	
	/**
	 * Back only dismisses the dialog, which the handler then reads as a cancel; every key returns
	 * false, so none is reported as consumed.
	 */
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			progressDialog.dismiss();
			break;
		default:
			//false表示当其他键被按下时，progressDialog本身不予处理，会继续进行
			return false;
		}
		return false;
	}
}
