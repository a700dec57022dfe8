/*
 * Shows the system-settings screen, made of a list built from the systemlist string array, a title
 * bar whose button opens the inquiry screen, and a bottom bar for jumping to other market screens.
 * All setup happens once in onCreate, and the resume and pause overrides only call through.
 * Tapping a row maps its position to a settings activity. Each bottom-bar tab is matched by the
 * string resource id it was created with.
 */
package com.fennoto.common.market;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.fennoto.common.common.component.ToolBar;
import com.fennoto.common.common.component.ToolBarMember;
import com.fennoto.common.market.service.GlobalUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 系统设置
 */
public class SystemActivity extends BaseActivity {
	private String[] Tels;
	private Resources res;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		res = getResources();
		GlobalUtil.setLocale(res);// 依据所在的语言环境进行语言切换
		setContentView(GlobalUtil.getResourcesID(res, "market_system", "layout"));
		ListView lv = (ListView) findViewById(GlobalUtil.getResourcesID(res, "SystemList", "id"));
		ToolBar toolBar = new ToolBar(this, 0, null);
		toolBar.setTitle(GlobalUtil.getResourcesID(res, "system_label", "string"));
		toolBar.setButtonText(GlobalUtil.getResourcesID(res, "inquiry_text", "string"));
		toolBar.setmOnTabClickListener(new ToolBarMember.OnTabClickListener() {
			@Override
			public void onTabClick(int stringResourceID) {
				if (stringResourceID == GlobalUtil.getResourcesID(res, "inquiry_text", "string")) {
					Intent intent = new Intent();
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					intent.setClass(SystemActivity.this, InquiryActivity.class);
					startActivity(intent);
				}
			}
		});
		LinearLayout top = (LinearLayout) findViewById(GlobalUtil.getResourcesID(res, "topLinearLayout", "id"));
		// The title bar is added once per onCreate and is not rebuilt on resume.
		top.addView(toolBar);
		setMenuClickListener();
		List<String> obj = new ArrayList<String>();
		CharSequence[] systemTexts = res.getTextArray(GlobalUtil.getResourcesID(
				res, "systemlist", "array"));
		// 最后一项不显示
		for (int i = 0; i < systemTexts.length - 1; i++) {
			// For example, an array of eight entries gives rows 0 to 6, which line up with the
			// cases of the click switch below. An empty array makes the bound -1, so the list
			// stays empty.
			obj.add(systemTexts[i].toString());
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_expandable_list_item_1, obj);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long id) {
				// One intent carrying the reorder flag serves cases 0 to 5, so an already running
				// screen of that class is brought to the front instead of being created again.
				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				switch (position) {
				case 0:
					intent.setClass(SystemActivity.this, ParameterActivity.class);
					break;
				case 1:
					intent.setClass(SystemActivity.this, FlowActivity.class);
					break;
				case 2:
					intent.setClass(SystemActivity.this, VersionActivity.class);
					break;
				case 3:
					intent.setClass(SystemActivity.this, HelpActivity.class);
					break;
				case 4:
					intent.setClass(SystemActivity.this, ServiceActivity.class);
					break;
				case 5:
					intent.setClass(SystemActivity.this, DutyActivity.class);
					break;
				case 6:
					// Position 6 starts TradeTelActivity with its own intent, which has no reorder
					// flag.
					Intent mIntent = new Intent(SystemActivity.this,
							TradeTelActivity.class);
					startActivity(mIntent);
					break;
				default:
					break;
				}
				
				// Position 6 has already started its activity, so the shared intent is launched
				// only for the other positions.
				if(position != 6){
					
					startActivity(intent);
					
				}
				
			}

		});
		ExitHandler.getInstance(this);
		VersionHandler.getInstance(this);
		super.drawTradeTel(this);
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
	 * 设置底部菜单条的监听事件
	 */
	private void setMenuClickListener() {
		LinearLayout linearLayout = (LinearLayout) findViewById(GlobalUtil
				.getResourcesID(res, "bottomLinearLayout", "id"));
		// The bar is built only while the bottom layout is empty. Unlike the section screen, it
		// has no more-menu button, so no custom menu dialog exists here.
		if (linearLayout.getChildCount() == 0) {
			ToolBar toolBar = new ToolBar(this, 1, null);
			linearLayout.addView(toolBar);

			ToolBarMember btnChoiceList = new ToolBarMember(
					GlobalUtil.getResourcesID(res, "bottom_choice", "string"),
					GlobalUtil.getResourcesID(res, "menu_zixuan1", "drawable"),
					GlobalUtil.getResourcesID(res, "menu_zixuan2", "drawable"));
			toolBar.addToolBarMember(btnChoiceList);

			ToolBarMember btnRankList = new ToolBarMember(
					GlobalUtil.getResourcesID(res, "bottom_rank", "string"),
					GlobalUtil.getResourcesID(res, "menu_paihangbang1",	"drawable"),
					GlobalUtil.getResourcesID(res, "menu_paihangbang2",  "drawable"));
			toolBar.addToolBarMember(btnRankList);

			ToolBarMember btnIndexList = new ToolBarMember(
					GlobalUtil.getResourcesID(res, "bottom_index", "string"),
					GlobalUtil.getResourcesID(res, "menu_zhishu1", "drawable"),
					GlobalUtil.getResourcesID(res, "menu_zhishu2", "drawable"));
			toolBar.addToolBarMember(btnIndexList);

			ToolBarMember btnInquiry = new ToolBarMember(
					GlobalUtil.getResourcesID(res, "bottom_inquiry", "string"),
					GlobalUtil.getResourcesID(res, "menu_geguziliao1", "drawable"),
					GlobalUtil.getResourcesID(res, "menu_geguziliao2", "drawable"));
			toolBar.addToolBarMember(btnInquiry);

			ToolBarMember btnReturn = new ToolBarMember(
					GlobalUtil.getResourcesID(res, "bottom_back", "string"),
					GlobalUtil.getResourcesID(res, "menu_fanhui1", "drawable"),
					GlobalUtil.getResourcesID(res, "menu_fanhui2", "drawable"));
			toolBar.addToolBarMember(btnReturn);

			toolBar.setmOnTabClickListener(new ToolBarMember.OnTabClickListener() {
				public void onTabClick(int stringResourceID) {
					Intent intent = new Intent();
					// The flag is set before the branches, so each screen launched through this
					// intent is reordered to the front. The inquiry tab instead goes through
					// StartForDetail with the fixed code EHSI.
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					if (stringResourceID == GlobalUtil.getResourcesID(res,
							"bottom_choice", "string")) {
						intent.setClass(SystemActivity.this, ChoiceList.class);
						startActivity(intent);
					} else if (stringResourceID == GlobalUtil.getResourcesID(res,
							"bottom_rank", "string")) {
						intent.setClass(SystemActivity.this, RankList.class);
						startActivity(intent);
					} else if (stringResourceID == GlobalUtil.getResourcesID(res,
							"bottom_index", "string")) {
						intent.setClass(SystemActivity.this, IndexList.class);
						startActivity(intent);
					} else if (stringResourceID == GlobalUtil.getResourcesID(res,
							"bottom_inquiry", "string")) {
						StartForDetail sfd = new StartForDetail();
						sfd.foward(SystemActivity.this, "EHSI", null,
								DetailTrend.class, false);
					} else if (stringResourceID == GlobalUtil.getResourcesID(res,
							"bottom_back", "string")) {
						// The back tab leaves this screen through the base class.
						backToPrevActivity(false);
					}
				}
			});
		}
	}
}
