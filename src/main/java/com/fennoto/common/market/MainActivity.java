/*
 * Builds the market app's home screen: a top toolbar with an inquiry button, and a nine-cell grid
 * menu whose cells open the market, trade, help and exit screens. onCreate sets the locale,
 * resolves the current broker when several are configured, loads the quote server list into
 * GlobalUtil.clickPriceServicesList, then builds the views; all resource IDs are looked up by name
 * through GlobalUtil.getResourcesID. onResume refreshes the US time offset when it is unset,
 * repeats the version check for the "BCI" broker, and requests HGT and SGT data on a background
 * thread. Much state lives in GlobalUtil's static fields, so the order of the setup steps matters.
 */
package com.fennoto.common.market;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;

import com.fennoto.common.common.component.ToolBar;
import com.fennoto.common.common.component.ToolBarMember;
import com.fennoto.common.common.util.NumberUtil;
import com.fennoto.common.market.model.ServerInfo;
import com.fennoto.common.market.service.DBProvider;
import com.fennoto.common.market.service.DataService;
import com.fennoto.common.market.service.GlobalUtil;
import com.fennoto.pub.InitInfo;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

/**
 *
 * ClassName: MainActivity
 * Function: 主界面显示
 */
public class MainActivity extends BaseActivity {

    /**
     * Static, so it lasts for the whole process: the version check in onCreate runs only on the
     * first creation of this activity, not when it is recreated.
     */
    private static boolean isFirst = true;

    /**
     * Broker keys read from the "brokers" array; set only when GlobalUtil.isMoreBroker is true.
     */
    private CharSequence[] brokerKeys = null;//多券商

    /**
     * Database access for broker lookup and the info_servers table; it must exist before
     * setTradeLoginActivity and initMarketServerInfo run.
     */
    private DBProvider provider;

    private boolean isPop = true;
    private Resources res;

    /**
     * Read once in onCreate; when it is null, both version checks are skipped.
     */
    private VersionHandler versionHandler;

    /**
     * Created only in multi-broker mode, just before setTradeLoginActivity uses it.
     */
    InitInfo initInfo;

    /**
     * This method will be called when activity start
     *
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Must run before setContentView, because Android rejects window features requested after
        // the content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        provider = new DBProvider(this);

        res = getResources();

        // Sets the locale before any string is read, so that titles and labels resolve in the
        // chosen language.
        GlobalUtil.setLocale(res);
        if (GlobalUtil.isMoreBroker) {
            initInfo = new InitInfo();
            brokerKeys = res.getTextArray(GlobalUtil.getResourcesID(res, "brokers", "array"));
            setTradeLoginActivity(brokerKeys);
        }

        // Passing 1 loads only servers whose realTime is 1.
        initMarketServerInfo(1);

        String title = res.getString(GlobalUtil.getResourcesID(res, "app_name", "string"));

        setContentView(GlobalUtil.getResourcesID(res, "market_main", "layout"));

        // The listener compares the resource ID of the clicked tab with the inquiry string ID, so
        // only the inquiry button does anything.
        ToolBar topToolBar = new ToolBar(this, 0, new ToolBarMember.OnTabClickListener() {
            @Override
            public void onTabClick(int stringResourceID) {
                if (stringResourceID == GlobalUtil.getResourcesID(res, "inquiry_text", "string")) {
                    Intent intent = new Intent();
                    // REORDER_TO_FRONT brings an existing InquiryActivity forward instead of
                    // stacking a new one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.setClass(MainActivity.this, InquiryActivity.class);
                    MainActivity.this.startActivity(intent);
                }
            }
        });
        topToolBar.setTitleText(title);

        topToolBar.setButtonText(GlobalUtil.getResourcesID(res, "inquiry_text", "string"));

        LinearLayout topLinearLayout = (LinearLayout) findViewById(GlobalUtil.getResourcesID(res, "topLinearLayout", "id"));
        topLinearLayout.addView(topToolBar);

        GridView gridview = (GridView) findViewById(GlobalUtil.getResourcesID(res, "GridView", "id"));
        // The order of the nine entries added below must match the positions 0 to 8 handled by
        // ItemClickListener.
        ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("MainItemImage", GlobalUtil.getResourcesID(res, "zx", "drawable"));
        map.put("MainItemText", res.getString(GlobalUtil.getResourcesID(res, "choice_label", "string")));
        lstImageItem.add(map);

        map = new HashMap<String, Object>();
        map.put("MainItemImage", GlobalUtil.getResourcesID(res, "zs", "drawable"));
        map.put("MainItemText", res.getString(GlobalUtil.getResourcesID(res, "index_label", "string")));
        lstImageItem.add(map);

        map = new HashMap<String, Object>();
        map.put("MainItemImage", GlobalUtil.getResourcesID(res, "cx", "drawable"));
        map.put("MainItemText", res.getString(GlobalUtil.getResourcesID(res, "inquiry_label", "string")));
        lstImageItem.add(map);

        map = new HashMap<String, Object>();
        map.put("MainItemImage", GlobalUtil.getResourcesID(res, "ph", "drawable"));
        map.put("MainItemText", res.getString(GlobalUtil.getResourcesID(res, "rank_label", "string")));
        lstImageItem.add(map);

        map = new HashMap<String, Object>();
        // Cell 4 is either trade or help, and ItemClickListener checks the same isTrade flag at
        // position 4.
        if (GlobalUtil.isTrade) {
            map.put("MainItemImage", GlobalUtil.getResourcesID(res, "jy", "drawable"));
            map.put("MainItemText", res.getString(GlobalUtil.getResourcesID(res, "trade_label", "string")));
        } else {
            map.put("MainItemImage", GlobalUtil.getResourcesID(res, "bz", "drawable"));
            map.put("MainItemText", res.getString(GlobalUtil.getResourcesID(res, "help_title", "string")));
        }
        lstImageItem.add(map);

        map = new HashMap<String, Object>();
        map.put("MainItemImage", GlobalUtil.getResourcesID(res, "ls", "drawable"));
        map.put("MainItemText", res.getString(GlobalUtil.getResourcesID(res, "history_label", "string")));
        lstImageItem.add(map);

        map = new HashMap<String, Object>();
        map.put("MainItemImage", GlobalUtil.getResourcesID(res, "xw", "drawable"));
        map.put("MainItemText", res.getString(GlobalUtil.getResourcesID(res, "news_label", "string")));
        lstImageItem.add(map);

        map = new HashMap<String, Object>();
        map.put("MainItemImage", GlobalUtil.getResourcesID(res, "sz", "drawable"));
        map.put("MainItemText", res.getString(GlobalUtil.getResourcesID(res, "system_label", "string")));
        lstImageItem.add(map);

        map = new HashMap<String, Object>();
        map.put("MainItemImage", GlobalUtil.getResourcesID(res, "tc", "drawable"));
        map.put("MainItemText", res.getString(GlobalUtil.getResourcesID(res, "exit_label", "string")));
        lstImageItem.add(map);

        int mainItemId = GlobalUtil.getResourcesID(res, "market_main_item", "layout");

        // Maps each entry's "MainItemImage" and "MainItemText" keys to the ImageView and TextView
        // IDs in the item layout.
        SimpleAdapter saImageItems = new SimpleAdapter(this,
                lstImageItem,// 数据来源
                mainItemId,
                // 动态数组与ImageItem对应的子项
                new String[]{"MainItemImage", "MainItemText"},

                // ImageItem的XML文件里面的ImageView与TextView的ID
                new int[]{GlobalUtil.getResourcesID(res, "MainItemImage", "id"), GlobalUtil.getResourcesID(res, "MainItemText", "id")});
        gridview.setAdapter(saImageItems);
        gridview.setOnItemClickListener(new ItemClickListener());

        ExitHandler.getInstance(this);

        versionHandler = VersionHandler.getVersionHandler();

        // Runs only when a version handler exists, this is the first creation in the process, and
        // the broker is not "BCI"; the "BCI" broker is checked on every resume instead.
        if (versionHandler != null && isFirst && !"BCI".equalsIgnoreCase(GlobalUtil.currBrokerKey)) {
            // The handler is obtained with this activity before checkVersion is called.
            VersionHandler.getInstance(this);
            DataService.getInstance(0).checkVersion(res.getString(GlobalUtil.getResourcesID(res, "soft_type", "string")));
            isFirst = false;
        }

        super.drawTradeTel(this);

    }

    /**
     * Chooses the current broker key from the index returned by initInfo, then resolves the trade
     * login class name from a string resource named "<key in lower case>_trade_loginclassname".
     * For example, the key "TSCI" reads "tsci_trade_loginclassname". Needs initInfo, provider and
     * res to be set first.
     */
    public void setTradeLoginActivity(CharSequence[] brokerKeys) {
        //获取当前登录券商
        int brokerIndex = initInfo.getBrokerIndex(brokerKeys, provider);
        GlobalUtil.currBrokerKey = brokerKeys[brokerIndex].toString();
        if (GlobalUtil.isMoreBroker) {
            // An empty key falls back to "TSCI", so the resource lookup below never gets an empty
            // prefix.
            if ("".equals(GlobalUtil.currBrokerKey)) {
                GlobalUtil.currBrokerKey = "TSCI";
            }
            if (GlobalUtil.isTrade)
                GlobalUtil.tradeLoginClassName = res.getString(GlobalUtil.getResourcesID(res, GlobalUtil.currBrokerKey.toLowerCase() + "_trade_loginclassname", "string")); //交易登录
        }
    }

    /**
     * This method will be called when activity resume
     */
    @Override
    public void onResume() {
        super.onResume();

        // A value of 0.0 means the US time offset has not been obtained yet, so a timezone web
        // service is queried for New York time.
        if (GlobalUtil.usTimeSpacing == 0.0) {
            String url = "http://api.timezonedb.com/?zone=America/New_York&format=xml&key=YOUR_TIMEZONEDB_KEY";
            GlobalUtil.updateUSTime(MainActivity.this, url);
        }

        // Repeats the version check on each resume, but only for the "BCI" broker, which the
        // onCreate check skips.
        if (versionHandler != null && "BCI".equalsIgnoreCase(GlobalUtil.currBrokerKey)) {
            VersionHandler.getInstance(this);
            DataService.getInstance(0).checkVersion(res.getString(GlobalUtil.getResourcesID(res, "soft_type", "string")));
        }

        // Runs on a worker thread so the database and network calls do not block the UI thread.
        // The HGT request (type 1) goes first, then the SGT request (type 0); each stores its
        // saved checksum in the shared DEFAULT_Checksum field just before its call.
        new Thread() {
            @Override
            public void run() {
                GlobalUtil.DEFAULT_Checksum = GlobalUtil.mSharePreferenceUtil.getHGTChecksum();
                DataService.getInstance(0).getHGTorSGT(1, GlobalUtil.DEFAULT_Checksum);
                GlobalUtil.DEFAULT_Checksum = GlobalUtil.mSharePreferenceUtil.getSGTChecksum();
                DataService.getInstance(0).getHGTorSGT(0, GlobalUtil.DEFAULT_Checksum);

            }
        }.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Shows the exit confirmation. Cancel does nothing, and OK calls MainActivity.exit().
     */
    private void dialogCreate() {
        new AlertDialog.Builder(this)
                .setTitle(GlobalUtil.getResourcesID(res, "exit_alert", "string"))
                .setPositiveButton(GlobalUtil.getResourcesID(res, "dialog_ok", "string"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        String broker_key = res.getString(GlobalUtil.getResourcesID(res, "broker_key", "string"));

                        // Only when the broker_key resource is "GTJ" and tradeLoginState is 0, the
                        // trade protocol service is logged out before exit.
                        if ("GTJ".equals(broker_key) && GlobalUtil.tradeLoginState == 0) {
                            try {
                                // Reflection: loads the class named in tradeProtocalClassName,
                                // calls its static getInstance(0), then calls logout() on that
                                // instance. Any failure is only printed, so the exit still goes
                                // ahead.
                                Class<?> protocalClass = Class.forName(GlobalUtil.tradeProtocalClassName);
                                Method instanceGetterMethod = protocalClass.getMethod("getInstance", int.class);
                                Object trProtocalService = instanceGetterMethod.invoke(null, 0);
                                Method loginMethod = protocalClass.getMethod("logout");

                                loginMethod.invoke(trProtocalService);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                        MainActivity.exit();
                    }
                })
                .setNegativeButton(GlobalUtil.getResourcesID(res, "dialog_cancel", "string"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        /* User clicked Cancel */
                    }
                }).create().show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key opens the exit dialog and returns true, so the default back handling never
        // closes the activity directly.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dialogCreate();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 初始化服务器信息
     *
     * @param realTime 服务器模式
     */
    private void initMarketServerInfo(int realTime) {
        // The old list is cleared and then replaced with a new one, so no earlier entries remain.
        if (GlobalUtil.clickPriceServicesList != null) GlobalUtil.clickPriceServicesList.clear();
        GlobalUtil.clickPriceServicesList = new ArrayList<ServerInfo>();

        // The resource fallback keeps only entries whose realTime equals this value: 1 when
        // realTime is 1, and 0 for any other argument.
        int defaultRealtime = 0;
        if (realTime == 1) defaultRealtime = 1;
        String where = "where realTime=" + realTime;
        String sql = "select servername,serverip,serverport,realTime from info_servers " + where + " order by sid";

        // Rows come back ordered by sid, so the list order follows the table.
        Cursor c = provider.query(sql, null);
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            int size = c.getCount();

            for (int i = 0; i < size; i++) {
                ServerInfo info = new ServerInfo();
                info.serverName = c.getString(0);
                if (info.serverName != null) {
                    // A name stored as "A|B" becomes "A" in Simplified Chinese and "B" in any
                    // other language; names without "|" are kept whole.
                    int index = info.serverName.indexOf("|");
                    if (index > -1) {
                        if (GlobalUtil.language == GlobalUtil.SIMPLE_CHINESE) {
                            info.serverName = info.serverName.substring(0, index);
                        } else {
                            info.serverName = info.serverName.substring(index + 1);
                        }
                    }
                }
                info.serverIp = c.getString(1);
                info.serverPort = c.getInt(2);
                info.realTime = c.getInt(3);
                GlobalUtil.clickPriceServicesList.add(info);
                // Moves to the next row for the next pass; the loop runs getCount() times from the
                // first row.
                c.moveToNext();
            }
        } else {
            // Used when the query returns null or no rows. Each entry has the form
            // ip|port|name|realTime, with at least three "|" separators.
            CharSequence[] values = res.getStringArray(GlobalUtil.getResourcesID(res, "server_values_all", "array"));
            int count = values.length;
            int index = -1;
            for (int i = 0; i < count; i++) {
                ServerInfo info = new ServerInfo();
                String str = values[i].toString();
                index = str.indexOf("|");
                info.serverIp = str.substring(0, index);

                int start = index + 1;
                index = str.indexOf("|", start);
                // The port is parsed in base 10, with 7709 passed as the fallback value.
                info.serverPort = NumberUtil.getInt(str.substring(start, index), 7709, 10);

                start = index + 1;
                index = str.indexOf("|", start);
                info.serverName = str.substring(start, index);

                start = index + 1;
                // The realTime field is the rest of the string after the third "|", parsed with 0
                // passed as the fallback value.
                info.realTime = NumberUtil.getInt(str.substring(start), 0, 10);

                if (info.realTime == defaultRealtime) {
                    GlobalUtil.clickPriceServicesList.add(info);
                }
            }
        }

        // The cursor is closed on both paths, including when the query returned zero rows.
        if (c != null) {
            c.close();
        }
    }

    /**
     * ClassName: ItemClickListener
     * Function: 主菜单点击事件处理
     */
    class ItemClickListener implements AdapterView.OnItemClickListener {
        /**
         * Each position matches the order of the grid entries built in onCreate. Cases that break
         * fall through to the shared start at the end with REORDER_TO_FRONT. Cases that return
         * either start their screen themselves or only show a dialog.
         */
        public void onItemClick(AdapterView<?> adapterView,// The AdapterView where the
                                // click happened
                                View view,// The view within the
                                // AdapterView that was
                                // clicked
                                int position,// The position of the view in
                                // the adapter
                                long id// The row id of the item that was
                                // clicked
        ) {

            Intent intent = new Intent();
            switch (position) {
                case 0:
                    intent.setClass(MainActivity.this, ChoiceList.class);
                    break;
                case 1:
                    intent.setClass(MainActivity.this, IndexList.class);
                    break;
                case 2:
                    // When usage is 1, cell 2 opens price detail for "EHSI", or opens a web page
                    // instead when both the delayed-service and show-price flags are set.
                    // Otherwise it opens the trend view for "EHSI".
                    if (GlobalUtil.usage == 1) {
                        if (GlobalUtil.isDelayedService && GlobalUtil.isshowqqprice) {

                            String hsi = "EHSI";
                            // Drops the leading 'E', so "EHSI" becomes "HSI", the id used in the
                            // web page query.
                            hsi = hsi.substring(1);
                            String url = "http://xw.qq.com/iphone/m/finance/single_stock.htm?id=" + hsi;
                            Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                            MainActivity.this.startActivity(viewIntent);

                        } else {
                            String code = "EHSI";
                            StartForDetail sfdet = new StartForDetail();
                            sfdet.foward(MainActivity.this, code, null, PriceDetail.class, false);
                        }
                        return;
                    }
                    String code = "EHSI";
                    StartForDetail sfdet = new StartForDetail();
                    sfdet.foward(MainActivity.this, code, null, DetailTrend.class, false);
                    return;
                case 3:
                    intent.setClass(MainActivity.this, RankList.class);
                    Bundle bundle = new Bundle();
                    // Opens the ranking list with code 'E', group 'A' and sort 0.
                    bundle.putChar("code", 'E');
                    bundle.putChar("group", 'A');
                    bundle.putInt("sort", 0);
                    intent.putExtras(bundle);
                    break;
                case 4:
                    if (GlobalUtil.isTrade) {//是否存在交易功能
                        // For the "CTS" broker, a session that has timed out shows the timeout
                        // dialog instead of opening any trade screen.
                        if ("CTS".equals(GlobalUtil.currBrokerKey) && GlobalUtil.actionIsBooleanOutTime) {
                            GlobalUtil.showScreenOutTimeDialog();
                            return;
                        }
                        // A tradeLoginState other than 0 sends the user to the broker's login
                        // screen and marks that the login came from this menu. A state of 0 goes
                        // to the trade main screen.
                        if (GlobalUtil.tradeLoginState != 0) {
                            try {
                                GlobalUtil.isLoginFromMainActivity = true;
                                intent.setClass(MainActivity.this, Class.forName(GlobalUtil.tradeLoginClassName));
                            } catch (ClassNotFoundException e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                // With the "CPY" broker, a firstLogin value of "0" still goes to
                                // the login screen even when tradeLoginState is 0.
                                if (GlobalUtil.currBrokerKey.equals("CPY") && "0".equals(GlobalUtil.firstLogin)) {
                                    intent.setClass(MainActivity.this, Class.forName(GlobalUtil.tradeLoginClassName));
                                } else {
                                    intent.setClass(MainActivity.this, Class.forName(GlobalUtil.tradeMainClassName));
                                }
                            } catch (ClassNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        intent.setClass(MainActivity.this, HelpActivity.class);
                    }
                    break;
                case 5:
                    intent.setClass(MainActivity.this, HistoryList.class);
                    break;
                case 6:
                    intent.setClass(MainActivity.this, NewsCategoryActivity.class);
                    break;
                case 7:
                    intent.setClass(MainActivity.this, SystemActivity.class);
                    break;
                case 8:
                    // The exit cell shows the same confirmation dialog as the back key.
                    dialogCreate();
                    return;
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            MainActivity.this.startActivity(intent);
        }
    }

}
