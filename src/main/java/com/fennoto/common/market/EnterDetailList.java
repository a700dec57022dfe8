/*
 * Requests a trade detail list for a stock key and opens DetailList with the result. search shows
 * a non-cancelable progress dialog, builds a Trade request, sends it through the shared
 * DataService and starts a thread that blocks in Tools.waittingForResponse. When that returns, the
 * thread posts an empty message to a Handler bound to the thread that called search, and the
 * Handler reads dataService.model. DetailList opens only while the dialog is still showing, so
 * pressing Back, which onKey turns into a dismiss, throws the result away. GlobalUtil.modelLock
 * and dataService.model are shared with other request classes such as EnterKLine.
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
import com.fennoto.common.market.model.Trade;
import com.fennoto.common.market.service.DataService;
import com.fennoto.common.market.service.GlobalUtil;

public class EnterDetailList implements DialogInterface.OnKeyListener {

	/**
	 * A new dialog is created on each search; onKey and the response handler both act on the
	 * latest one.
	 */
	private ProgressDialog progressDialog;
	private DataService dataService;
	private Handler handler;
	private Resources res;
	private String title;
	private Trade trade;
	
	public void search(final BaseActivity activity, final String key, 
			final String stockTitle,	final int accuracy, final String[] ids, boolean isFinish) {
		res = activity.getResources();
		
		// An empty key ends here with a centered toast and sends no request; a null key does not
		// match this check and goes on to the request.
		if ("".equals(key)) {
			Toast toast = Toast.makeText(activity, 
					GlobalUtil.getResourcesID(res, "inquiry_alert", "string"),
					Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			return;
		} else {
			
			progressDialog = new ProgressDialog(activity);
			progressDialog.setOnKeyListener(this);
			progressDialog.setMessage(res.getString(
					GlobalUtil.getResourcesID(res, "progress_msg", "string")));
			progressDialog.setIndeterminate(true);
			progressDialog.setMax(100);
			progressDialog.incrementProgressBy(30);
			progressDialog.incrementSecondaryProgressBy(70);
			// Because the dialog is not cancelable, Back does not close it by itself; onKey
			// dismisses it instead.
			progressDialog.setCancelable(false);
			progressDialog.show();                    					     
			WindowManager.LayoutParams lp = progressDialog.getWindow().getAttributes();//获取windows的布局参数
			// A dimAmount of 0.001 with FLAG_DIM_BEHIND keeps the dim flag set while leaving the
			// screen behind almost undimmed.
			lp.dimAmount = 0.001f; //屏幕背景的显示效果
			progressDialog.getWindow().setAttributes(lp);
			progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND); //于屏幕背景相关的设置
			
			this.title = stockTitle;
			trade = new Trade();
			trade.reqKey = key;   
			trade.reqMax = GlobalUtil.trade_items;
			trade.reqLan = GlobalUtil.language;
			// State 0 marks the request as unanswered; the handler treats a model with state 1 as
			// a received response.
			trade.state = 0;
			dataService = DataService.getInstance(0);
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					// Anything other than a non-null model with state 1 counts as a failure,
					// including a model still in state 0.
					if (dataService.model != null && dataService.model.state == 1) {
						// modelLock is held while the model is taken and cleared, so the timeout
						// paths, which check it before nulling the model, leave it alone during
						// this window.
						GlobalUtil.modelLock = true;
						if (dataService.model instanceof Trade) {
							trade = (Trade)dataService.model;
							dataService.model = null;
							GlobalUtil.modelLock = false;
							// If Back has already dismissed the dialog, the response is consumed
							// but no screen opens.
							if (progressDialog.isShowing()) {
								Intent intent = new Intent();
								intent.setClass(activity, DetailList.class);
								Bundle bundle = new Bundle();
								// The result is stored under the keys ids, title, trade and
								// accuracy, and the receiving screen has to read the same keys.
								bundle.putStringArray("ids", ids);
								bundle.putString("title", EnterDetailList.this.title);
								bundle.putSerializable("trade", trade); 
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
						
						// 请求超过30秒，提示连接已断开并返回登录界面
						if (dataService.timer >= 30 * 1000) {
							new AlertDialog.Builder(activity)
							.setTitle(GlobalUtil.getResourcesID(res, "net_close", "string"))
							.setPositiveButton(GlobalUtil.getResourcesID(res, "dialog_ok", "string"),
									new DialogInterface.OnClickListener() { 
								public void onClick(DialogInterface dialog,int whichButton) {
									Intent intent = new Intent();
									intent.setClass(activity, LoginActivity.class);
									intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT); //已存在的界面移到前台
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
			
			// The request is sent first, and the waiting thread is then started with this same
			// trade object.
			dataService.searchTrade(trade);
			
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// A QueryTimeoutException skips sendEmptyMessage, so the handler never
						// runs for a timed-out request.
						Tools.waittingForResponse(trade);
						handler.sendEmptyMessage(0);
					} catch (QueryTimeoutException e) {
						// Timeout handling, including the dismiss below, runs on this background
						// thread and not on the handler's thread.
						Tools.handleQueryTimeout(activity, trade);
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
	 * Back dismisses the progress dialog, and the handler reads that as abandoning the search;
	 * false is returned for every key, so no key event is marked as consumed.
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
