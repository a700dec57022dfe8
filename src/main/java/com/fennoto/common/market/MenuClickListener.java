/*
 * Attaches one listener to each of the listed menu views that exists in the activity's layout. On
 * a click, it maps the view's resource entry name to an action: open a list, inquiry or trade
 * screen, go back, or exit. The trade screens' classes are named in GlobalUtil, and every screen
 * it opens starts with REORDER_TO_FRONT.
 */
package com.fennoto.common.market;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;

import com.fennoto.common.market.service.GlobalUtil;

/**
 * Wires the menu views of a screen that has them (ids Menu_Choice, Menu_Index, Menu_Rank,
 * Menu_Inquiry, Menu_Buy, Menu_Sell, Menu_Funds, Menu_Back, menu_exit) to their screens.
 */
public class MenuClickListener implements View.OnClickListener {

	private static final String[] MENU_IDS = { "Menu_Choice", "Menu_Index", "Menu_Rank", "Menu_Inquiry", "Menu_Buy", "Menu_Sell",
			"Menu_Funds", "Menu_Back", "menu_exit" };

	private final Activity activity;
	private final Resources res;

	public MenuClickListener(Activity activity) {
		this.activity = activity;
		this.res = activity.getResources();
		for (String name : MENU_IDS) {
			View view = activity.findViewById(GlobalUtil.getResourcesID(res, name, "id"));
			// A missing view is skipped, so a layout may hold any subset of the menu.
			if (view != null) {
				view.setOnClickListener(this);
			}
		}
	}

	public void onClick(View v) {
		// Dispatches on the entry name rather than on generated numeric ids.
		String name = res.getResourceEntryName(v.getId());
		Intent intent = new Intent();
		try {
			if ("Menu_Choice".equals(name)) {
				intent.setClass(activity, ChoiceList.class);
			} else if ("Menu_Index".equals(name)) {
				intent.setClass(activity, IndexList.class);
			} else if ("Menu_Rank".equals(name)) {
				intent.setClass(activity, RankList.class);
			} else if ("Menu_Inquiry".equals(name)) {
				intent.setClass(activity, InquiryActivity.class);
			} else if ("Menu_Buy".equals(name)) {
				// The class is loaded by name at click time. The extra "type" is "B" here and "S"
				// for sell.
				intent.setClass(activity, Class.forName(GlobalUtil.tradeBuyClassName)).putExtra("type", "B");
			} else if ("Menu_Sell".equals(name)) {
				intent.setClass(activity, Class.forName(GlobalUtil.tradeSaleClassName)).putExtra("type", "S");
			} else if ("Menu_Funds".equals(name)) {
				intent.setClass(activity, Class.forName(GlobalUtil.tradeMainClassName));
			} else if ("Menu_Back".equals(name) && activity instanceof BaseActivity) {
				((BaseActivity) activity).backToPrevActivity(false);
				return;
			} else if ("menu_exit".equals(name)) {
				BaseActivity.exit();
				return;
			} else {
				return;
			}
		} catch (ClassNotFoundException e) {
			// When a trade class cannot be loaded, only the stack trace is printed and no screen
			// opens.
			e.printStackTrace();
			return;
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		activity.startActivity(intent);
	}
}
