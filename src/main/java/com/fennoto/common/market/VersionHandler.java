/*
 * Shows an update prompt on the screen it is bound to whenever a message arrives, and ignores the
 * message content. One shared instance is created by getInstance and is rebound to each activity
 * passed later. A prompt only appears if that activity is BaseActivity's current one. Accepting
 * opens a non-cancelable choice of local download, app store page, and either exit or cancel
 * depending on GlobalUtil.currBrokerKey. The store choice falls back to the local download if it
 * cannot start.
 */
package com.fennoto.common.market;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;
import android.widget.Toast;

import com.fennoto.common.market.service.GlobalUtil;

import java.text.MessageFormat;

public class VersionHandler extends Handler
{
    private Activity activity;

    /**
     * This field is static, so the handler outlives individual activities; getVersionHandler
     * returns null until getInstance has run once.
     */
    private static VersionHandler versionHandler;

    private VersionHandler(Activity activity)
    {
        this.activity = activity;
    }

    /**
     * The first call stores the given activity even if it is null. Later calls replace it only
     * with a non-null activity, so getInstance(null) just fetches the existing handler.
     */
    public static VersionHandler getInstance(Activity activity)
    {
        if (versionHandler == null)
        {
            versionHandler = new VersionHandler(activity);
        }
        else
        {
            if (activity != null)
            {
                versionHandler.setActivity(activity);
            }
        }
        return versionHandler;
    }

    public static VersionHandler getVersionHandler()
    {
        return versionHandler;
    }
    
    public void setActivity(Activity activity)
    {
        this.activity = activity;
    }

    public Activity getActivity()
    {
        return this.activity;
    }

    public void handleMessage(Message msg)
    {
        super.handleMessage(msg);
        // The identity check skips the prompt when the bound activity is not in front, for example
        // when a message arrives after the user has moved to another screen.
        if (activity != null && BaseActivity.getCurrentActivity() == activity)
        {
            TextView view = new TextView(activity);
            view.setText(GlobalUtil.getResourcesID(getResources(), "version_info", "string"));

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(GlobalUtil.getResourcesID(getResources(), "version_alert", "string")).setPositiveButton(GlobalUtil.getResourcesID(getResources(), "go_update", "string"),new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    dialog.dismiss();

                    AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(GlobalUtil.getResourcesID(getResources(), "market_select_updatemode","string"));
                    // 如下代码针对bci帐号专门定制(即 当bci帐号升级程序时,升级方式增加一个退出选项)
                    if ("BCI".equalsIgnoreCase(GlobalUtil.currBrokerKey))
                    {
                        builder.setItems(new String[] {getResources().getString(GlobalUtil.getResourcesID(getResources(), "market_select_localupdate", "string")),
                                getResources().getString(GlobalUtil.getResourcesID(getResources(), "market_select_marketupdate","string")),
                                getResources().getString(GlobalUtil.getResourcesID(getResources(), "exit_update", "string")) },new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog,int which)
							{
								// Item indices follow the array above: 0 is local download, 1 is
								// the store page and 2 is exit.
								switch (which)
								{
									case 0:
									{
										execLocalUpdate();
										break;
									}
									case 1:
									{
										try
										{
											// The store link uses this app's package name, so it
											// opens the listing for the installed app.
											Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+ activity.getPackageName()));
											activity.startActivity(marketIntent);
											break;
										}
										catch (Exception e)
										{
											// 如果没有google market,弹出提示信息,以便用户了解情况
											Toast.makeText(BaseActivity.getCurrentActivity(),GlobalUtil.getResourcesID(getResources(),"market_not_google_market", "string"), Toast.LENGTH_LONG).show();
											// After the toast, the local download is started so
											// the user can still update.
											execLocalUpdate();
											break;
										}
									}
									case 2:
									{
										// 退出程序
										BaseActivity.exit();
										break;
									}
								}
								dialog.dismiss();
							}
						});
                    }
                    else
                    {
                        builder.setItems(new String[] {getResources().getString(GlobalUtil.getResourcesID(getResources(), "market_select_localupdate", "string")),
                                getResources().getString(GlobalUtil.getResourcesID(getResources(), "market_select_marketupdate","string")),
                                getResources().getString(GlobalUtil.getResourcesID(getResources(), "key_cancel", "string")) },new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog,int which)
							{
								// Only indices 0 and 1 have cases, so tapping the cancel item just
								// reaches the dismiss below.
								switch (which)
								{
									case 0:
									{
										execLocalUpdate();
										break;
									}
									case 1:
									{
										try
										{
											Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+ activity.getPackageName()));
											activity.startActivity(marketIntent);
											break;
										}
										catch (Exception e)
										{
											// 如果没有google market,弹出提示信息,以便用户了解情况
											Toast.makeText(BaseActivity.getCurrentActivity(),GlobalUtil.getResourcesID(getResources(),"market_not_google_market", "string"), Toast.LENGTH_LONG).show();
											execLocalUpdate();
											break;
										}
									}
								}
								dialog.dismiss();
							}
						});
                    }

                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                    // Neither the back key nor a tap outside closes the choice dialog, so the user
                    // must pick an item.
                    alertDialog.setCancelable(false);
                    alertDialog.setCanceledOnTouchOutside(false);
                }
            });
            // A null listener means the later-update button only closes the prompt.
            builder.setNegativeButton(GlobalUtil.getResourcesID(getResources(), "since_update", "string"), null).create().show();
        }
    }

    /**
     * 本地升级, 它经历两步：1. 首先按券商代码拼出apk的下载网址；2. 然后利用隐式调用Intent去调用，直接到浏览器下载更新了
     */
    private void execLocalUpdate()
    {
        String brokerKey    = getResources().getString(GlobalUtil.getResourcesID(getResources(), "broker_key", "string"));
        // A missing or blank broker_key string falls back to a fixed default key.
        if( brokerKey == null || "".equals(brokerKey.trim()) )
        {
            brokerKey = "TSCI";
        }
        // 首先要统统小写
        brokerKey = brokerKey.toLowerCase();
        // The key fills both the folder and the file name, and GlobalUtil.softVersionUpdate fills
        // the version. For key "Abc" and version "2", the path ends in abc/abc_v2.apk.
        String s = MessageFormat.format("https://update.example/app_update/android/{0}/{1}_v{2}.apk", brokerKey, brokerKey, GlobalUtil.softVersionUpdate);
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(s));
        activity.startActivity(i);
    }

    private Resources getResources()
    {
        // Returns null when no activity is bound; callers here only run after handleMessage has
        // checked that activity is non-null.
        return activity != null ? activity.getResources() : null;
    }
}
