/*
 * Shows the trade settings screen. onCreate inflates the cjs_trade_system layout, fills the bottom
 * toolbar with six tabs and wires both toolbars to open other trade screens. onResume decides
 * whether the Password row is visible and makes this activity the click handler for the two
 * password rows. Tab and row clicks are told apart by comparing ids against resource ids looked up
 * by name through GlobalUtil.getResourcesID, so the names used here must match those in the layout
 * and string resources. Every launch here sets FLAG_ACTIVITY_REORDER_TO_FRONT, so an instance of
 * the target already in the task is brought forward rather than a second one started.
 */
package com.fennoto.cjs.trade;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.fennoto.cjs.trade.service.GlobalUtilTrade;
import com.fennoto.common.common.component.ToolBar;
import com.fennoto.common.common.component.ToolBarMember;
import com.fennoto.common.market.InquiryActivity;
import com.fennoto.common.market.MenuClickListener;
import com.fennoto.common.market.service.GlobalUtil;

public class SystemActivity extends TradeBaseActivity implements android.view.View.OnClickListener
{
	/**
	 * Resources of this activity, assigned in onCreate. The toolbar listeners, onResume and
	 * onClick all run after onCreate and read it for their id lookups.
	 */
	Resources res;

	@Override
    public void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which Android rejects once
        // content has been added, so this call has to stay above the layout inflation.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
	    res = getResources();
        GlobalUtil.setLocale(res);
	    setContentView(GlobalUtil.getResourcesID(res,"cjs_trade_system", "layout"));
	    
	    ToolBar bottomToolBar = (ToolBar) findViewById(GlobalUtil.getResourcesID(res,"bottomToolBar", "id"));
	    // Members and the tab listener are added only when the toolbar has none, so the six tabs
	    // are not appended on top of existing ones.
	    if (bottomToolBar.getmTabMembers().size() == 0)
	    {
	    	ToolBarMember chicang = new ToolBarMember(GlobalUtil.getResourcesID(res,"bottom_menu_position", "string"), GlobalUtil.getResourcesID(res,"menu_chicang1", "drawable"), GlobalUtil.getResourcesID(res,"menu_chicang2", "drawable"));
            bottomToolBar.addToolBarMember(chicang);
            ToolBarMember xiadan = new ToolBarMember(GlobalUtil.getResourcesID(res,"bottom_menu_order", "string"), GlobalUtil.getResourcesID(res,"menu_xiadan1", "drawable"), GlobalUtil.getResourcesID(res,"menu_xiadan2", "drawable"));
            bottomToolBar.addToolBarMember(xiadan);
            ToolBarMember chaxun = new ToolBarMember(GlobalUtil.getResourcesID(res,"bottom_menu_query", "string"), GlobalUtil.getResourcesID(res,"menu_chaxun1", "drawable"), GlobalUtil.getResourcesID(res,"menu_chaxun2", "drawable"));
            bottomToolBar.addToolBarMember(chaxun);
            ToolBarMember shezhi = new ToolBarMember(GlobalUtil.getResourcesID(res,"bottom_menu_setting", "string"), GlobalUtil.getResourcesID(res,"menu_shezhi2", "drawable"), GlobalUtil.getResourcesID(res,"menu_shezhi2", "drawable"));
            bottomToolBar.addToolBarMember(shezhi);
            ToolBarMember shuanxin = new ToolBarMember(GlobalUtil.getResourcesID(res,"bottom_menu_refresh", "string"), GlobalUtil.getResourcesID(res,"menu_shuanxin1", "drawable"), GlobalUtil.getResourcesID(res,"menu_shuanxin2", "drawable"));
            bottomToolBar.addToolBarMember(shuanxin);
            ToolBarMember fanhui = new ToolBarMember(GlobalUtil.getResourcesID(res,"bottom_menu_back", "string"), GlobalUtil.getResourcesID(res,"menu_fanhui1", "drawable"), GlobalUtil.getResourcesID(res,"menu_fanhui2", "drawable"));
            bottomToolBar.addToolBarMember(fanhui);
            
            // The listener receives the title string id of the tapped member and matches it
            // against the same string ids used to build the members above.
            bottomToolBar.setmOnTabClickListener(new ToolBarMember.OnTabClickListener(){
    			@Override
    			public void onTabClick(int titleId)
    			{
    				if (titleId == GlobalUtil.getResourcesID(res,"bottom_menu_position", "string"))
    				{
    					Intent intent = new Intent();
                        intent.setClass(SystemActivity.this, FundsActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(intent);
    				}
    				else if (titleId == GlobalUtil.getResourcesID(res,"bottom_menu_order", "string"))
    				{
    					Intent intent = new Intent();
    					intent.putExtra("type", "B");
                        intent.setClass(SystemActivity.this, BuyOrSaleActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(intent);
    				}
    				else if (titleId == GlobalUtil.getResourcesID(res,"bottom_menu_query", "string"))
    				{
    					Intent intent = new Intent();
                        intent.setClass(SystemActivity.this, OrderList.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(intent);
    				}
    				else if (titleId == GlobalUtil.getResourcesID(res,"bottom_menu_setting", "string"))
    				{
    					
    				}
    				else if (titleId == GlobalUtil.getResourcesID(res,"bottom_menu_refresh", "string"))
    				{
    					
    				}
    				else if (titleId == GlobalUtil.getResourcesID(res,"bottom_menu_back", "string"))
    				{
    					backToPrevActivity(false);
    				}
    			}
            		
            });
	    }
	    
	    ToolBar topToolBar = (ToolBar) findViewById(GlobalUtil.getResourcesID(res,"topToolBar", "id"));
        // The title is the trade_system string followed by the login id in square brackets.
        // GlobalUtilTrade.tradeLoginId is read once here, so a later change to it shows only when
        // the activity is created again.
        topToolBar.setTitleText(res.getString(GlobalUtil.getResourcesID(res,"trade_system", "string")) + "[" + GlobalUtilTrade.tradeLoginId + "]");
        topToolBar.setButtonText(GlobalUtil.getResourcesID(res, "inquiry_text", "string"));
        topToolBar.setmOnTabClickListener(new ToolBarMember.OnTabClickListener(){

			@Override
			public void onTabClick(int titleId)
			{
				// Only the button whose text was set from inquiry_text just above reacts; it opens
				// InquiryActivity.
				if (titleId == GlobalUtil.getResourcesID(res,"inquiry_text", "string"))
				{
					Intent intent = new Intent();
					intent.setClass(SystemActivity.this, InquiryActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);
				}
			}
		});
	    
	}
	
	@Override
    public void onResume()
	{
		super.onResume();
		
		// Visibility is recomputed on every resume from the static GlobalUtilTrade.tradePwdType. A
		// value of 0 shows the Password row and its PasswordLine divider; any other value sets
		// both to GONE, so they also take no layout space.
		if (GlobalUtilTrade.tradePwdType == 0)
		{
			findViewById(GlobalUtil.getResourcesID(res,"Password", "id")).setVisibility(View.VISIBLE);
			findViewById(GlobalUtil.getResourcesID(res,"PasswordLine", "id")).setVisibility(View.VISIBLE);
		}
		else
		{
			findViewById(GlobalUtil.getResourcesID(res,"Password", "id")).setVisibility(View.GONE);
			findViewById(GlobalUtil.getResourcesID(res,"PasswordLine", "id")).setVisibility(View.GONE);
		}
		
		// The Password row gets the listener even when it is GONE. A GONE view takes no taps, so
		// this only matters once the row is shown again.
		findViewById(GlobalUtil.getResourcesID(res,"Password", "id")).setOnClickListener(this);
		findViewById(GlobalUtil.getResourcesID(res,"LoginPassword", "id")).setOnClickListener(this);
		
		new MenuClickListener(this);
		super.drawTradeTel(this);
	}
	
	@Override
    protected void onPause ()
	{
        super.onPause();
    }

	@Override
	public void onClick(View v)
	{
		Intent intent = new Intent();
		// Both rows open PassActivity and differ only in the int extra "type": 1 for the Password
		// row and 0 for the LoginPassword row.
		if (v.getId() == GlobalUtil.getResourcesID(res,"Password", "id")) 
		{
			intent.setClass(this, PassActivity.class);//转到页面
			Bundle bundle = new Bundle();
			bundle.putInt("type", 1);
		    intent.putExtras(bundle);
		}
		else if (v.getId() == GlobalUtil.getResourcesID(res,"LoginPassword", "id")) 
		{
			intent.setClass(this, PassActivity.class);//转到页面
			Bundle bundle = new Bundle();
			bundle.putInt("type", 0);
		    intent.putExtras(bundle);
		}
		
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
	}
	
	
}
