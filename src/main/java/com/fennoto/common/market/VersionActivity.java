/*
 * Shows the system version screen. A top toolbar button opens InquiryActivity, and a bottom
 * toolbar moves to the choice, rank, index and detail screens or goes back. onCreate sets the
 * locale, inflates the layout and then builds the toolbars. onResume rebinds the shared exit and
 * version handlers to this instance so their dialogs appear here. Every resource ID comes from
 * GlobalUtil by name and type, and each tab is told apart by the string resource ID of its label.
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
 * <strong>系统版本</strong>
 */
public class VersionActivity extends BaseActivity
{
    private Resources res;

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Must run before setContentView below, because Android rejects window features that are
        // requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        res = getResources();
        // The locale is set before the layout is inflated, so the layout's strings resolve in that
        // locale.
        GlobalUtil.setLocale(res);
        setContentView(GlobalUtil.getResourcesID(res, "market_version", "layout"));
        this.setMenuClickListener();

    }

    @SuppressWarnings("static-access")
	public void onResume()
    {
        super.onResume();
        ExitHandler.getInstance(this);// 重置，使退出Handler重新获取activity

        // VersionHandler only shows its prompt when its bound activity is the current one, so
        // rebinding on every resume keeps update prompts on the visible screen.
        VersionHandler.getInstance(this);// 重置，使版本checkHandler重新获取activity

        super.drawTradeTel(this);
    }

    protected void onPause()
    {
        super.onPause();

    }

    private void setMenuClickListener()
    {
        final ToolBar topToolBar = new ToolBar(this, 0,null);
        topToolBar.setTitle(GlobalUtil.getResourcesID(res, "system_version", "string"));
        topToolBar.setButtonText(GlobalUtil.getResourcesID(res, "inquiry_text", "string"));
        topToolBar.setmOnTabClickListener(new ToolBarMember.OnTabClickListener()
        {
            public void onTabClick(int resourceID)
            {
                // The callback receives the label resource ID of the tapped tab, so the match uses
                // the same ID that was given to setButtonText.
                if (resourceID == GlobalUtil.getResourcesID(res, "inquiry_text", "string"))
                {
                    Intent intent = new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.setClass(VersionActivity.this, InquiryActivity.class);
                    startActivity(intent);
                }
            }
        });

        LinearLayout topLinearLayout = (LinearLayout)findViewById(GlobalUtil.getResourcesID(res, "topLinearLayout", "id"));
        topLinearLayout.addView(topToolBar);

        LinearLayout bottomLinearLayout = (LinearLayout)findViewById(GlobalUtil.getResourcesID(res, "bottomLinearLayout", "id"));
        // The bottom bar is only built when its container is empty, so running this again does not
        // add a second bar.
        if (bottomLinearLayout.getChildCount() == 0)
        {
            final ToolBar bottomToolBar = new ToolBar(this, 1,null);
            bottomLinearLayout.addView(bottomToolBar);
            bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "bottom_choice", "string"),GlobalUtil.getResourcesID(res, "menu_zixuan1", "drawable"),GlobalUtil.getResourcesID(res, "menu_zixuan2","drawable")));
            bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "bottom_rank", "string"),GlobalUtil.getResourcesID(res, "menu_paihangbang1", "drawable"),GlobalUtil.getResourcesID(res, "menu_paihangbang2","drawable")));
            bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "bottom_index", "string"),GlobalUtil.getResourcesID(res, "menu_zhishu1", "drawable"),GlobalUtil.getResourcesID(res, "menu_zhishu2","drawable")));
            bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "bottom_inquiry", "string"),GlobalUtil.getResourcesID(res, "menu_geguziliao1", "drawable"),GlobalUtil.getResourcesID(res, "menu_geguziliao2","drawable")));
            bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "bottom_back", "string"),GlobalUtil.getResourcesID(res, "menu_fanhui1", "drawable"),GlobalUtil.getResourcesID(res, "menu_fanhui2","drawable")));
            bottomToolBar.setmOnTabClickListener(new ToolBarMember.OnTabClickListener()
            {
                public void onTabClick(int resourceID)
                {
                    // One intent is prepared for all tabs, but the inquiry and back tabs never use
                    // it.
                    Intent intent = new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    if (resourceID == GlobalUtil.getResourcesID(res, "bottom_choice", "string"))
                    {
                        intent.setClass(VersionActivity.this, ChoiceList.class);
                        startActivity(intent);
                    }
                    else if (resourceID == GlobalUtil.getResourcesID(res, "bottom_rank", "string"))
                    {
                        intent.setClass(VersionActivity.this, RankList.class);
                        startActivity(intent);
                    }
                    else if (resourceID == GlobalUtil.getResourcesID(res, "bottom_index", "string"))
                    {
                        intent.setClass(VersionActivity.this, IndexList.class);
                        startActivity(intent);
                    }
                    else if (resourceID == GlobalUtil.getResourcesID(res, "bottom_inquiry", "string"))
                    {
                        // The inquiry tab opens DetailTrend through StartForDetail for the code
                        // "EHSI" instead of starting an activity directly.
                        new StartForDetail().foward(VersionActivity.this,"EHSI",null,DetailTrend.class,false);
                    }
                    else if (resourceID == GlobalUtil.getResourcesID(res, "bottom_back", "string"))
                    {
                        // Back is handled by BaseActivity's backToPrevActivity with false, and no
                        // intent is started here.
                        backToPrevActivity(false);
                    }
                }
            });
        }
    }
}
