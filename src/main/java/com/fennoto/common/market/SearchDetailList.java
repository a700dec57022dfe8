package com.fennoto.common.market;

import android.app.Activity;
import android.os.Bundle;

import com.fennoto.common.market.model.StockCodeChildren;

/**
 * Looks a key up; one match opens its tick list (EnterDetailList), several open SearchList with
 * "DetailList".
 */
public class SearchDetailList extends SearchPrice {

	private String[] ids;
	private boolean isFinish;

	public void search(BaseActivity activity, String key, String[] ids, boolean isFinish) {
		this.ids = ids;
		this.isFinish = isFinish;
		lookUp(activity, key, "DetailList", new Bundle());
	}

	@Override
	protected void onFound(Activity activity, StockCodeChildren child) {
		new EnterDetailList().search((BaseActivity) activity, child.code, child.name, child.accuracy, ids, isFinish);
	}
}
