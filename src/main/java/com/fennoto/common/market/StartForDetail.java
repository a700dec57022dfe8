/*
 * Runs two requests in turn on a worker thread through the shared DataService: first the price of
 * the code, then the minute chart for the same code. Each one blocks in Tools.waittingForResponse.
 * Only when both end in state 1 and the dialog is still showing is the target started on the UI
 * thread. With isFinish set, the calling screen then closes.
 */
package com.fennoto.common.market;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;

import com.fennoto.common.common.component.ProgressDynDialog;
import com.fennoto.common.common.util.Tools;
import com.fennoto.common.market.exception.QueryTimeoutException;
import com.fennoto.common.market.model.StockPrice;
import com.fennoto.common.market.model.TimerGraphics;
import com.fennoto.common.market.service.DataService;
import com.fennoto.common.market.service.GlobalUtil;

/**
 * Loads the price and the minute chart of a code, then opens a detail screen with them (extras
 * "stockprice", "timergraphics", "ids"). Dismissing the progress dialog cancels the opening.
 */
public class StartForDetail {

	public void foward(final Activity activity, String code, final String[] ids, final Class<?> target, final boolean isFinish) {
		Resources res = activity.getResources();
		final ProgressDynDialog progressDialog = new ProgressDynDialog(activity, res.getString(GlobalUtil.getResourcesID(res, "progress_msg", "string")));
		progressDialog.show();
		final DataService dataService = DataService.getInstance(0);
		// As in SearchStock, nothing is sent while another request holds dataService.model.
		if (dataService.model != null) {
			progressDialog.dismiss();
			return;
		}
		final StockPrice stockPrice = new StockPrice();
		stockPrice.reqCode = code;
		stockPrice.reqType = 0;
		stockPrice.state = 0;
		new Thread() {
			public void run() {
				try {
					GlobalUtil.modelLock = false;
					dataService.searchPrice(stockPrice);
					Tools.waittingForResponse(stockPrice);
					// A failed price request or a cancel stops here, and the minute chart is never
					// requested.
					if (stockPrice.state != 1 || !progressDialog.isShowing()) {
						return;
					}
					final TimerGraphics timerGraphics = new TimerGraphics();
					timerGraphics.reqCode = stockPrice.reqCode;
					timerGraphics.reqType = 7;
					timerGraphics.reqParam = 1;
					timerGraphics.reqMax = GlobalUtil.max_items;
					timerGraphics.state = 0;
					dataService.searchTimerGraphics(timerGraphics);
					Tools.waittingForResponse(timerGraphics);
					if (timerGraphics.state != 1 || !progressDialog.isShowing()) {
						return;
					}
					activity.runOnUiThread(new Runnable() {
						public void run() {
							Intent intent = new Intent(activity, target);
							Bundle bundle = new Bundle();
							bundle.putSerializable("stockprice", stockPrice);
							bundle.putSerializable("timergraphics", timerGraphics);
							// May be null, as TeletextPriceSearcher passes no ids.
							bundle.putStringArray("ids", ids);
							intent.putExtras(bundle);
							intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							activity.startActivity(intent);
							// A BaseActivity is closed through close(), and any other activity
							// through finish().
							if (isFinish && activity instanceof BaseActivity) {
								((BaseActivity) activity).close();
							} else if (isFinish) {
								activity.finish();
							}
						}
					});
				} catch (QueryTimeoutException e) {
					// A timeout is reported only on a BaseActivity. Other activities just see the
					// dialog close.
					if (activity instanceof BaseActivity) {
						Tools.handleQueryTimeout((BaseActivity) activity, e.getModel());
					}
				} finally {
					// Runs on every path, the early returns included: it frees the model slot for
					// the next request and closes the dialog.
					dataService.model = null;
					progressDialog.dismiss();
				}
			}
		}.start();
	}
}
