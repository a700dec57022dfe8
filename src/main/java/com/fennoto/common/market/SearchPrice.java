/*
 * Sends a code search for the key to the shared DataService on a worker thread while a progress
 * dialog shows. The size of the result list decides what happens. One match goes to onFound, which
 * subclasses override to open other screens. Several matches open SearchList with the result and
 * the caller's next-activity name, and none shows a toast. Subclasses call lookUp with their own
 * name and extras.
 */
package com.fennoto.common.market;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Toast;

import com.fennoto.common.common.component.ProgressDynDialog;
import com.fennoto.common.common.util.Tools;
import com.fennoto.common.market.exception.QueryTimeoutException;
import com.fennoto.common.market.model.StockCode;
import com.fennoto.common.market.model.StockCodeChildren;
import com.fennoto.common.market.service.DataService;
import com.fennoto.common.market.service.GlobalUtil;

/**
 * Looks a key up as SearchStock does. One match opens its screen (here PriceDetail), several open
 * SearchList with this searcher's "nextactivity", none shows a toast.
 */
public class SearchPrice {

	/**
	 * Stored by search and handed to PriceDetail through StartForDetail.
	 */
	private String[] ids;

	public void search(Activity activity, String key, String[] ids) {
		this.ids = ids;
		lookUp(activity, key, "PriceDetail", new Bundle());
	}

	/** Opens the screen for the single match; runs on the UI thread. */
	protected void onFound(Activity activity, StockCodeChildren child) {
		new StartForDetail().foward(activity, child.code, ids, PriceDetail.class, false);
	}

	protected void lookUp(final Activity activity, String key, final String nextActivity, final Bundle extras) {
		final Resources res = activity.getResources();
		// Only an exact empty string is rejected here, so a key of spaces is still sent.
		if ("".equals(key)) {
			showToast(activity, "inquiry_alert");
			return;
		}
		final ProgressDynDialog progressDialog = new ProgressDynDialog(activity, res.getString(GlobalUtil.getResourcesID(res, "progress_msg", "string")));
		progressDialog.show();
		final DataService dataService = DataService.getInstance(0);
		// While another request holds dataService.model, the lookup is dropped silently: the
		// dialog closes and no message appears.
		if (dataService.model != null) {
			progressDialog.dismiss();
			return;
		}
		final StockCode stockCode = new StockCode();
		stockCode.reqKey = key;
		// reqMax caps the matches at GlobalUtil.max_items. The state starts at 0, and only 1
		// counts as success below.
		stockCode.reqMax = GlobalUtil.max_items;
		stockCode.marketCodes = "";
		stockCode.state = 0;
		new Thread() {
			public void run() {
				try {
					GlobalUtil.modelLock = false;
					dataService.searchCodeExt(stockCode);
					// Blocks this thread until the reply comes, or throws QueryTimeoutException.
					Tools.waittingForResponse(stockCode);
				} catch (QueryTimeoutException e) {
					progressDialog.dismiss();
					if (activity instanceof BaseActivity) {
						Tools.handleQueryTimeout((BaseActivity) activity, e.getModel());
					}
					return;
				} finally {
					// Frees the shared model slot on every path, timeout included, so the next
					// search or detail request can run.
					dataService.model = null;
				}
				// Read before dismiss. A dialog that is no longer showing means the user dismissed
				// it, and the result is then dropped.
				final boolean isCancelled = !progressDialog.isShowing();
				progressDialog.dismiss();
				// A failed state or a cancel ends here with no message.
				if (stockCode.state != 1 || isCancelled) {
					return;
				}
				activity.runOnUiThread(new Runnable() {
					public void run() {
						if (stockCode.subList.size() == 0) {
							showToast(activity, "inquiry_empty");
						} else if (stockCode.subList.size() == 1) {
							onFound(activity, stockCode.subList.get(0));
						} else {
							Intent intent = new Intent(activity, SearchList.class);
							// The caller's bundle is reused, so SearchKLine's "periodtype" goes
							// along to SearchList.
							extras.putSerializable("stockcode", stockCode);
							extras.putString("nextactivity", nextActivity);
							intent.putExtras(extras);
							intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							activity.startActivity(intent);
						}
					}
				});
			}
		}.start();
	}

	private static void showToast(Activity activity, String name) {
		Toast toast = Toast.makeText(activity, GlobalUtil.getResourcesID(activity.getResources(), name, "string"), Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
