/*
 * Shows a help text together with the same top and bottom toolbars as the other market screens.
 * onCreate sets the locale, loads the layout and picks the help string according to
 * GlobalUtil.ISSHOWOTHERMARKET. The toolbars, ExitHandler, VersionHandler and drawTradeTel are set
 * up in onResume, so they run again every time the screen returns to the foreground.
 */
package com.fennoto.common.market;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennoto.common.common.component.ToolBar;
import com.fennoto.common.common.component.ToolBarMember;
import com.fennoto.common.market.service.GlobalUtil;

/**
 * 帮助
 */
public class HelpActivity extends BaseActivity {

	// 本地资源
	private Resources res;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置无标题窗口
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 设置语言
		res = getResources();
		GlobalUtil.setLocale(res);
		setContentView(GlobalUtil.getResourcesID(res, "market_help", "layout"));

		TextView text = (TextView) findViewById(GlobalUtil.getResourcesID(res, "Help_Text", "id"));
		// true selects help_text and false selects help_text_hk; setText receives a resource ID,
		// which the TextView resolves to its string.
		if (GlobalUtil.ISSHOWOTHERMARKET) {
			text.setText(GlobalUtil.getResourcesID(res, "help_text", "string"));
		} else {
			text.setText(GlobalUtil.getResourcesID(res, "help_text_hk", "string"));
		}
	}

	@Override
	public void onResume() {
		// Everything after super.onResume runs on each resume, unlike FlowActivity, which does
		// this once in onCreate. The empty-container checks in setMenuClickListener keep repeated
		// calls from adding duplicate toolbars.
		super.onResume();
		// 设置菜单响应事件
		setMenuClickListener();

		// 退出机制
		ExitHandler.getInstance(this);
		// 版本升级
		VersionHandler.getInstance(this);
		// 绘制交易电话
		super.drawTradeTel(HelpActivity.this);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * 设置菜单单击响应事件
	 */
	private void setMenuClickListener() {
		// Each bar is added only while its container has no children, so calling this from every
		// onResume creates each bar once. Here the top bar, unlike in FlowActivity, is built
		// inside this check.
		LinearLayout topLinearLayout = (LinearLayout) findViewById(GlobalUtil.getResourcesID(res, "topLinearLayout", "id"));
		if (topLinearLayout.getChildCount() == 0) {
			// TOP
			ToolBar mTabToolBar = new ToolBar(this, 0, null);
			mTabToolBar.setTitle(GlobalUtil.getResourcesID(res, "help_title", "string"));
			mTabToolBar.setButtonText(GlobalUtil.getResourcesID(res, "inquiry_text", "string"));
			mTabToolBar.setmOnTabClickListener(new ToolBarMember.OnTabClickListener() {
				@Override
				public void onTabClick(final int stringResourceID) {
					// The clicked member is matched by the inquiry_text string ID;
					// REORDER_TO_FRONT reuses an InquiryActivity already in the task.
					if (stringResourceID == GlobalUtil.getResourcesID(res, "inquiry_text", "string")) {
						Intent intent = new Intent();
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						intent.setClass(HelpActivity.this, InquiryActivity.class);
						startActivity(intent);
					}
				}
			});
			topLinearLayout.addView(mTabToolBar);
		}
		LinearLayout bottomLinearLayout = (LinearLayout) findViewById(GlobalUtil.getResourcesID(res, "bottomLinearLayout", "id"));
		if (bottomLinearLayout.getChildCount() == 0) {
			ToolBar mTabToolBar = new ToolBar(this, 1, null);
			bottomLinearLayout.addView(mTabToolBar);
			// There are five members, each a label string ID with two drawable IDs; the listener
			// below compares the clicked ID against the same five labels, and an unmatched ID does
			// nothing.
			mTabToolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "bottom_choice", "string"), GlobalUtil.getResourcesID(res,
				"menu_zixuan1", "drawable"), GlobalUtil.getResourcesID(res, "menu_zixuan2", "drawable")));
			mTabToolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "bottom_rank", "string"), GlobalUtil.getResourcesID(res,
				"menu_paihangbang1", "drawable"), GlobalUtil.getResourcesID(res, "menu_paihangbang2", "drawable")));
			mTabToolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "bottom_index", "string"), GlobalUtil.getResourcesID(res,
				"menu_zhishu1", "drawable"), GlobalUtil.getResourcesID(res, "menu_zhishu2", "drawable")));
			mTabToolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "bottom_inquiry", "string"), GlobalUtil.getResourcesID(res,
				"menu_geguziliao1", "drawable"), GlobalUtil.getResourcesID(res, "menu_geguziliao2", "drawable")));
			mTabToolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "bottom_back", "string"), GlobalUtil.getResourcesID(res,
				"menu_fanhui1", "drawable"), GlobalUtil.getResourcesID(res, "menu_fanhui2", "drawable")));
			mTabToolBar.setmOnTabClickListener(new ToolBarMember.OnTabClickListener() {

				@Override
				public void onTabClick(int stringResourceID) {
					Intent intent = new Intent();
					if (stringResourceID == GlobalUtil.getResourcesID(res, "bottom_choice", "string")) {
						intent.setClass(HelpActivity.this, ChoiceList.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(intent);
					} else if (stringResourceID == GlobalUtil.getResourcesID(res, "bottom_rank", "string")) {
						intent.setClass(HelpActivity.this, RankList.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(intent);
					} else if (stringResourceID == GlobalUtil.getResourcesID(res, "bottom_index", "string")) {
						intent.setClass(HelpActivity.this, IndexList.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(intent);
					} else if (stringResourceID == GlobalUtil.getResourcesID(res, "bottom_inquiry", "string")) {
						// This branch does not use the Intent built above; it goes to DetailTrend
						// through StartForDetail with the fixed code "EHSI".
						new StartForDetail().foward(HelpActivity.this, "EHSI", null, DetailTrend.class, false);
					} else if (stringResourceID == GlobalUtil.getResourcesID(res, "bottom_back", "string")) {
						backToPrevActivity(false);
					}
				}
			});
		}
	}
}
