package com.fennoto.common.market;

import android.app.Activity;
import android.os.Bundle;

import com.fennoto.common.market.model.StockCodeChildren;

/**
 * Looks a key up; one match opens its K-line (EnterKLine), several open SearchList with "KLine".
 */
public class SearchKLine extends SearchPrice {

	private int periodType;

	public void search(BaseActivity activity, int periodType, String key) {
		this.periodType = periodType;
		Bundle extras = new Bundle();
		extras.putInt("periodtype", periodType);
		lookUp(activity, key, "KLine", extras);
	}

	@Override
	protected void onFound(Activity activity, StockCodeChildren child) {
		new EnterKLine().search((BaseActivity) activity, periodType, child.code, child.name, child.accuracy, false);
	}
}
