/*
 * Builds a screen whose resource ids are all looked up by name and type through
 * GlobalUtil.getResourcesID, after the locale is set. A top tool bar gets a single button that
 * opens InquiryActivity. A bottom tool bar is added only if its container is still empty; its five
 * tabs go to ChoiceList, RankList, IndexList, the DetailTrend view for "EHSI", or back to the
 * previous screen. onResume binds the shared ExitHandler and VersionHandler to this activity each
 * time it comes to the front.
 */
package com.fennoto.common.market;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Window;
import android.widget.LinearLayout;

import com.fennoto.common.common.component.ToolBar;
import com.fennoto.common.common.component.ToolBarMember;
import com.fennoto.common.market.service.GlobalUtil;

/**
 * 值班室消息页面
 */
public class DutyActivity extends BaseActivity {

	/**
	 * Set once in onCreate and read later inside the click callbacks, so tab ids are compared
	 * against ids resolved from the same Resources.
	 */
	private Resources res;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Must come before setContentView below, because Android rejects window feature requests
        // once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		res = getResources();
		// Runs before the layout is inflated and before any tool bar text is resolved.
		GlobalUtil.setLocale(res);
		setContentView(GlobalUtil.getResourcesID(res, "market_duty", "layout"));
		
		// The top bar is built with type 0 and the bottom bar below with type 1; what the type
		// selects is decided inside ToolBar.
		ToolBar topToolBar = new ToolBar(DutyActivity.this, 0, null);
		topToolBar.setTitle(GlobalUtil.getResourcesID(res, "system_duty", "string"));
		topToolBar.setButtonText(GlobalUtil.getResourcesID(res, "inquiry_text", "string"));
		// The callback receives the string resource id of the pressed member, so dispatch compares
		// it against ids resolved by name; any other id is ignored.
		topToolBar.setmOnTabClickListener(new ToolBarMember.OnTabClickListener() {
			@Override
			public void onTabClick(int stringResourceID) {
				//搜索按钮的回调
				if (stringResourceID == GlobalUtil.getResourcesID(res, "inquiry_text", "string")) {
					Intent intent = new Intent();
					intent.setClass(DutyActivity.this, InquiryActivity.class);//跳转到 InquiryActivity搜索框界面
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT); //已存在的界面移到前台
					DutyActivity.this.startActivity(intent);
				}
			}
		});
		LinearLayout topLinearLayout = (LinearLayout) this.findViewById(GlobalUtil.getResourcesID(res, "topLinearLayout", "id"));
		topLinearLayout.addView(topToolBar);
		
		LinearLayout bottomLinearLayout = (LinearLayout) this.findViewById(GlobalUtil.getResourcesID(res, "bottomLinearLayout", "id"));
		// This guard stops a second bottom bar from being stacked when the container already holds
		// a child.
		if (bottomLinearLayout.getChildCount() == 0) {
			ToolBar bottomToolBar = new ToolBar(DutyActivity.this, 1, null);
			bottomLinearLayout.addView(bottomToolBar);
			// The order of these calls is the tab order; each member takes a label string id and
			// two drawable ids.
			bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "bottom_choice", "string"), GlobalUtil.getResourcesID(res, "menu_zixuan1", "drawable"), GlobalUtil.getResourcesID(res, "menu_zixuan2", "drawable")));
			bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "bottom_rank", "string"), GlobalUtil.getResourcesID(res, "menu_paihangbang1", "drawable"), GlobalUtil.getResourcesID(res, "menu_paihangbang2", "drawable")));
			bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "bottom_index", "string"), GlobalUtil.getResourcesID(res, "menu_zhishu1", "drawable"), GlobalUtil.getResourcesID(res, "menu_zhishu2", "drawable")));
			bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "bottom_inquiry", "string"), GlobalUtil.getResourcesID(res, "menu_geguziliao1", "drawable"), GlobalUtil.getResourcesID(res, "menu_geguziliao2", "drawable")));
			bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "bottom_back", "string"), GlobalUtil.getResourcesID(res, "menu_fanhui1", "drawable"), GlobalUtil.getResourcesID(res, "menu_fanhui2", "drawable")));
			bottomToolBar.setmOnTabClickListener(new ToolBarMember.OnTabClickListener() {
				@Override
				public void onTabClick(int stringResourceID) {		
					// One Intent is built per click, but only the first three branches use it; an
					// id that matches no tab does nothing.
					Intent intent = new Intent();
					if(stringResourceID == GlobalUtil.getResourcesID(res, "bottom_choice", "string")){
						intent.setClass(DutyActivity.this, ChoiceList.class);//跳转到ChoiceList自选股界面
						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT); //已存在的界面移到前台
						DutyActivity.this.startActivity(intent);
					}
					else if(stringResourceID == GlobalUtil.getResourcesID(res, "bottom_rank", "string")){
						intent.setClass(DutyActivity.this, RankList.class);//跳转到 RankList排行榜界面
						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT); //已存在的界面移到前台
						DutyActivity.this.startActivity(intent);
					}
					else if(stringResourceID == GlobalUtil.getResourcesID(res, "bottom_index", "string")){
						intent.setClass(DutyActivity.this, IndexList.class);//跳转到 IndexList 指数列表界面
						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT); //已存在的界面移到前台
						DutyActivity.this.startActivity(intent);
					}
					else if(stringResourceID == GlobalUtil.getResourcesID(res, "bottom_inquiry", "string")){
						// The fixed code "EHSI" is opened through StartForDetail rather than a
						// direct Intent, with false passed as the last argument.
						new StartForDetail().foward(
								DutyActivity.this,
								"EHSI",
								null,
								DetailTrend.class, false);
					}
					else if(stringResourceID == GlobalUtil.getResourcesID(res, "bottom_back", "string")){
						DutyActivity.this.backToPrevActivity(false);
					}
				}
			});
		}
	}

    @Override
    public void onResume() {
        super.onResume();
        setMenuClickListener();
        // Rebinding on every resume means the exit dialog targets whichever screen resumed last;
        // ExitHandler only shows it when that activity is BaseActivity's current one.
        ExitHandler.getInstance(DutyActivity.this);
        VersionHandler.getInstance(DutyActivity.this);
        super.drawTradeTel(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void setMenuClickListener() {
    }
}
