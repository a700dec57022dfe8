/*
 * Shows traffic statistics held in static fields of GlobalUtil: bytes sent and received, time
 * online since a start timestamp, and when the counters were last cleared. onCreate looks up every
 * layout, view and string by name through GlobalUtil.getResourcesID and fills the views once from
 * those shared values. It also wires a clear button that resets the same static fields, so any
 * other code reading them sees the reset. A top toolbar opens InquiryActivity, and a five-tab
 * bottom toolbar switches to other market screens.
 */
package com.fennoto.common.market;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennoto.common.common.component.ToolBar;
import com.fennoto.common.common.component.ToolBarMember;
import com.fennoto.common.common.util.NumberUtil;
import com.fennoto.common.market.service.GlobalUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 流量统计
 */
public class FlowActivity extends BaseActivity {

	// 本地资源
	private Resources res;
	/**
	 * The views are kept as fields because the clear button's listener rewrites them after
	 * onCreate has returned.
	 */
	private TextView sendTextView;
	private TextView receiveTextView;
	private TextView onlineTextView;
	private TextView clearTextView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置无标题窗口
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 设置语言
		res = getResources();
		// requestWindowFeature above must run before setContentView, because Android rejects
		// feature requests once content has been added; the locale is likewise set before the
		// layout and strings are loaded.
		GlobalUtil.setLocale(res);
		setContentView(GlobalUtil.getResourcesID(res, "market_flow", "layout"));

		// TOP
		ToolBar mTabToolBar = new ToolBar(this, 0, null);
		// The ToolBar built with 0 goes into topLinearLayout; its one button carries the
		// inquiry_text string ID, which the listener compares against.
		mTabToolBar.setTitle(GlobalUtil.getResourcesID(res, "system_flow", "string"));
		mTabToolBar.setButtonText(GlobalUtil.getResourcesID(res, "inquiry_text", "string"));
		mTabToolBar.setmOnTabClickListener(new ToolBarMember.OnTabClickListener() {
			@Override
			public void onTabClick(final int stringResourceID) {
				// The clicked member is identified by its string resource ID; REORDER_TO_FRONT
				// brings an InquiryActivity already in the task forward instead of stacking a new
				// one.
				if (stringResourceID == GlobalUtil.getResourcesID(res, "inquiry_text", "string")) {
					Intent intent = new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					intent.setClass(FlowActivity.this, InquiryActivity.class);
					startActivity(intent);
				}
			}
		});
		LinearLayout topLinearLayout = (LinearLayout) findViewById(GlobalUtil.getResourcesID(res, "topLinearLayout",
			"id"));
		topLinearLayout.addView(mTabToolBar);

		sendTextView = (TextView) findViewById(GlobalUtil.getResourcesID(res, "Flow_Send", "id"));
		receiveTextView = (TextView) findViewById(GlobalUtil.getResourcesID(res, "Flow_Receive", "id"));
		onlineTextView = (TextView) findViewById(GlobalUtil.getResourcesID(res, "Online_Time", "id"));
		clearTextView = (TextView) findViewById(GlobalUtil.getResourcesID(res, "Clear_Time", "id"));
		// 赋值
		sendTextView.setText(NumberUtil.volumeFormat(GlobalUtil.totalSendFlow, GlobalUtil.language, true) + "B");
		// Both volumes go through NumberUtil.volumeFormat with the current GlobalUtil.language,
		// and "B" is appended to the result.
		receiveTextView.setText(NumberUtil.volumeFormat(GlobalUtil.totalReceiveFlow, GlobalUtil.language, true) + "B");
		// Elapsed seconds since GlobalUtil.beginSystemTime are split into hours, minutes and
		// seconds. For example, 3725 s gives hour 3725/3600 = 1, minute 125/60 = 2 and second 5,
		// each followed by its localized unit string; hours are not capped at 24.
		long tempTime = (System.currentTimeMillis() - GlobalUtil.beginSystemTime) / 1000;
		int hour = (int) tempTime / 3600;
		int minute = (int) (tempTime % 3600) / 60;
		int second = (int) tempTime % 60;
		onlineTextView.setText(new StringBuilder().append(hour).append(res.getString(GlobalUtil.getResourcesID(res, "hour", "string"))).append(minute)
			.append(res.getString(GlobalUtil.getResourcesID(res, "minute", "string"))).append(second).append(res.getString(GlobalUtil.getResourcesID(res, "second", "string")))
			.toString());
		// 如果已经点击过清零,设置清零时间
		if (GlobalUtil.clearSystemTime != null) {
			// Until the counters have been cleared once, clearSystemTime is null and the view
			// keeps the layout's own text.
			clearTextView.setText((new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(GlobalUtil.clearSystemTime));
		}

		// 设置"清零"按钮的响应事件
		findViewById(GlobalUtil.getResourcesID(res, "ButtonClear", "id")).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The shared counters themselves are reset, not local copies. beginSystemTime
				// moves to now, so the next online-time calculation starts from zero, and
				// clearSystemTime stores the moment for display.
				GlobalUtil.totalSendFlow = 0;
				GlobalUtil.totalReceiveFlow = 0;
				GlobalUtil.beginSystemTime = System.currentTimeMillis();
				GlobalUtil.clearSystemTime = new Date();
				// 清零流量
				sendTextView.setText("0B");
				receiveTextView.setText("0B");
				// 清零在线时间
				onlineTextView.setText(new StringBuilder().append("0").append(res.getString(GlobalUtil.getResourcesID(res, "hour", "string"))).append("0")
					.append(res.getString(GlobalUtil.getResourcesID(res, "minute", "string"))).append("0").append(res.getString(GlobalUtil.getResourcesID(res, "second", "string")))
					.toString());
				clearTextView.setText((new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(GlobalUtil.clearSystemTime));
			}
		});
		// 设置菜单响应事件
		setMenuClickListener();

		// 退出机制
		ExitHandler.getInstance(this);
		// 版本升级
		VersionHandler.getInstance(this);
		// 绘制交易电话
		super.drawTradeTel(FlowActivity.this);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * 设置菜单单击响应事件
	 */
	private void setMenuClickListener() {
		// The bottom bar is built only while bottomLinearLayout is empty, so a repeated call adds
		// no second bar. The listener maps the clicked label ID to a target: it reorders one of
		// three list screens to the front, opens DetailTrend through StartForDetail with "EHSI",
		// or calls backToPrevActivity(false).
		LinearLayout bottomLinearLayout = (LinearLayout) findViewById(GlobalUtil.getResourcesID(res, "bottomLinearLayout", "id"));
		if (bottomLinearLayout.getChildCount() == 0) {
			ToolBar mTabToolBar = new ToolBar(this, 1, null);
			bottomLinearLayout.addView(mTabToolBar);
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
						intent.setClass(FlowActivity.this, ChoiceList.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(intent);
					} else if (stringResourceID == GlobalUtil.getResourcesID(res, "bottom_rank", "string")) {
						intent.setClass(FlowActivity.this, RankList.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(intent);
					} else if (stringResourceID == GlobalUtil.getResourcesID(res, "bottom_index", "string")) {
						intent.setClass(FlowActivity.this, IndexList.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(intent);
					} else if (stringResourceID == GlobalUtil.getResourcesID(res, "bottom_inquiry", "string")) {
						new StartForDetail().foward(FlowActivity.this, "EHSI", null, DetailTrend.class, false);
					} else if (stringResourceID == GlobalUtil.getResourcesID(res, "bottom_back", "string")) {
						backToPrevActivity(false);
					}
				}
			});
		}
	}
}
