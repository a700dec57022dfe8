package com.fennoto.common.market;

import android.app.Activity;
import android.view.Gravity;
import android.widget.Toast;

import com.fennoto.common.common.util.Tools;
import com.fennoto.common.market.service.GlobalUtil;

/**
 * Teletext shows Hong Kong stocks only: the code typed (or a row's code without its market letter)
 * gets the prefix "E" and opens TeletextActivity with its price and minute chart.
 */
public class TeletextPriceSearcher {

	public void search(Activity activity, String code) {
		if (code == null || "".equals(code.trim())) {
			Toast toast = Toast.makeText(activity, GlobalUtil.getResourcesID(activity.getResources(), "inquiry_alert", "string"), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			return;
		}
		new StartForDetail().foward(activity, "E" + Tools.fillStockCodeByZero(code.trim()), null, TeletextActivity.class, false);
	}
}
