/*
 * Shows the stocks matched by a keyword search as a two-column table of code and name, and sends a
 * row tap to whichever screen the caller named. onResume reads the StockCode result and the
 * "nextactivity" string from the launching intent's extras before calling the superclass's
 * onResume. The stockCodes array follows subList order, and getSelectedItem indexes subList by the
 * table's selected row, so row positions, codes and list entries line up one to one. Bottom
 * toolbar taps switch to other lists, refresh, go back or open the menu.
 */
package com.fennoto.common.market;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.fennoto.common.common.component.ToolBar;
import com.fennoto.common.common.component.ToolBarMember;
import com.fennoto.common.common.util.Tools;
import com.fennoto.common.market.model.StockCode;
import com.fennoto.common.market.model.StockCodeChildren;
import com.fennoto.common.market.model.StockPrice;
import com.fennoto.common.market.service.DataService;
import com.fennoto.common.market.service.GlobalUtil;

/*
 * 查询列表页
 * */
public class SearchList extends MarketDataTableUITemplate {
    
    /**
     * Fetched from DataService.getInstance(0) for each row in parseCellValues; its shared model
     * field decides whether a price query is sent.
     */
    private DataService dataService;

    /**
     * Search result passed in through the intent; its subList supplies the rows and its reqKey the
     * title.
     */
    private StockCode stockCode;

    // 股票查询结果请求集合
    private String[] stockCodes;

    /**
     * Picks the row-click target in onRowClicked; any value other than the five compared there,
     * including null when the extra is absent, falls through to the superclass.
     */
    private String nextActivity;

    /**
     * Replaced for each row in parseCellValues, so after the loop it holds the last row's request.
     */
    private StockPrice stockPrice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        // getExtras() returns null when the intent carries no extras, and subList is dereferenced
        // just below, so this activity has to be started with a "stockcode" extra.
        stockCode = (StockCode) getIntent().getExtras().getSerializable("stockcode");
        nextActivity = getIntent().getExtras().getString("nextactivity");
        // Codes are copied in subList order so index i here matches table row i; a three-entry
        // subList gives a three-element array.
        stockCodes = new String[stockCode.subList.size()];
        for (int i = 0; i < stockCodes.length; i++) {
            stockCodes[i] = stockCode.subList.get(i).code;
        }
        // The fields are filled before the superclass's onResume runs, so any template work done
        // there sees this intent's data.
        super.onResume();
    }

    /*
     * 底部按钮
     * */
    @Override
    protected void addBottomButtons(ToolBar bottomToolBar) {
        // Members appear in the order they are added; each takes a label string id and two
        // drawable ids.
        bottomToolBar.addToolBarMember(new ToolBarMember(
                GlobalUtil.getResourcesID(res, "bottom_rank", "string"),
                GlobalUtil.getResourcesID(res, "menu_paihangbang1", "drawable"),
                GlobalUtil.getResourcesID(res, "menu_paihangbang2", "drawable")
                ));
        
        bottomToolBar.addToolBarMember(new ToolBarMember(
                GlobalUtil.getResourcesID(res, "bottom_choice", "string"),
                GlobalUtil.getResourcesID(res, "menu_zixuan1", "drawable"),
                GlobalUtil.getResourcesID(res, "menu_zixuan2", "drawable")
                ));
        
        bottomToolBar.addToolBarMember(new ToolBarMember(
                GlobalUtil.getResourcesID(res, "bottom_price", "string"),
                GlobalUtil.getResourcesID(res, "menu_baojia1", "drawable"),
                GlobalUtil.getResourcesID(res, "menu_baojia2", "drawable")
                ));

        bottomToolBar.addToolBarMember(new ToolBarMember(
                GlobalUtil.getResourcesID(res, "bottom_refresh", "string"),
                GlobalUtil.getResourcesID(res, "menu_shuanxin1", "drawable"),
                GlobalUtil.getResourcesID(res, "menu_shuanxin2", "drawable")
                ));
        
        bottomToolBar.addToolBarMember(new ToolBarMember(
                GlobalUtil.getResourcesID(res, "bottom_more", "string"),
                GlobalUtil.getResourcesID(res, "menu_caidan1", "drawable"),
                GlobalUtil.getResourcesID(res, "menu_caidan2", "drawable")
                ));

        bottomToolBar.addToolBarMember(new ToolBarMember(
                GlobalUtil.getResourcesID(res, "bottom_back", "string"),
                GlobalUtil.getResourcesID(res, "menu_fanhui1", "drawable"),
                GlobalUtil.getResourcesID(res, "menu_fanhui2", "drawable")
                ));

        // The listener receives the label string id of the tapped member, so each branch compares
        // against the same id used when that member was added.
        bottomToolBar.setmOnTabClickListener(new ToolBarMember.OnTabClickListener() {
            @Override
            public void onTabClick(int stringResourceID) {
                if (stringResourceID == GlobalUtil.getResourcesID(res, "bottom_rank", "string")) {
                    Intent intent = new Intent();
                    intent.setClass(SearchList.this, RankList.class);
                    // FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing instance of the target
                    // activity forward instead of stacking a new one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                    
                } else if (stringResourceID == GlobalUtil.getResourcesID(res, "bottom_choice", "string")) {
                    Intent intent = new Intent();
                    intent.setClass(SearchList.this, ChoiceList.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                    
                } else if (stringResourceID == GlobalUtil.getResourcesID(res, "bottom_price", "string")) {
                    forwardToPriceDetail(false);

                } else if (stringResourceID == GlobalUtil.getResourcesID(res, "bottom_refresh", "string")) {
                    refresh();
                    
                } else if (stringResourceID == GlobalUtil.getResourcesID(res, "bottom_back", "string")) {
                    backToPrevActivity(false);

                } else if (stringResourceID == GlobalUtil.getResourcesID(res, "bottom_more", "string")) {
                    // The dialog is shown only when it is not already showing, so repeated taps do
                    // not show it again.
                    if (!menuDialog.isShowing())
                        menuDialog.show();
                }
            }
        });

    }    
    
    /*
     * 该方法必须被重载，返回一个数据对象；
     * 该对象做为参数传入parseCellValues方法中，解析成需要在页面展现的数值数组
     * */
    @Override
    protected Object queryDataModel() {
        // Returns the intent's StockCode unchanged; parseCellValues turns it into rows.
        return stockCode;
    }

    /*
     * 该方法必须被重载，用来解析dataModel中的字段值，并放入到二维数组cellValues中
     * */
    @Override
    protected CharSequence[][] parseCellValues(Object dataModel) {
        // Stays null when the model is missing or is not a StockCode.
        CharSequence[][] cellValues = null;
        if (dataModel != null && dataModel instanceof StockCode) {
            StockCode stockInfo = (StockCode) dataModel;
            // One row per subList entry, two columns for display code and name; a subList of 5
            // gives a 5x2 array.
            cellValues = new CharSequence[stockInfo.subList.size()][2];
            for (int i = 0; i < stockInfo.subList.size(); i++) {
                StockCodeChildren child = stockInfo.subList.get(i);
                cellValues[i][0] = child.code;
                stockPrice = new StockPrice();
                stockPrice.reqCode = String.valueOf(cellValues[i][0]);
                stockPrice.reqType = 0;
                stockPrice.state = 0;
                // The price request is sent only while the shared DataService model slot is empty.
                dataService = DataService.getInstance(0);
                if (dataService.model == null) {
                    dataService.searchPrice(stockPrice);
                }
                // The displayed code is formatted by Tools.getStockCodeDisplayString from reqCode,
                // which was set from child.code above.
                cellValues[i][0] = Tools.getStockCodeDisplayString(stockPrice.reqCode);
                cellValues[i][1] = child.name;
                // Clearing the shared model after each row reopens the check for the next row's
                // request.
                dataService.model = null;
            }
            
        }
        return cellValues;
    }
    
    @Override
    public boolean isSupportAutoFlush() {
        // Returns false, turning off the template's automatic refresh for this screen.
        return false;
    }

    @Override
    protected void initColsWidthArray(int[] colsWidthArray) {
        // Every column gets the same width w16, however many columns the template passes.
        for(int i = 0; i < colsWidthArray.length; i++){
            colsWidthArray[i] = w16;
        }
    }

    @Override
    protected int getHeaderTitlesResId() {
        return GlobalUtil.getResourcesID(res, "search_list_header", "array");
    }

    @Override
    protected String getTopTitle() {
        // Title is the search key, a hyphen, then the "stock_list" string; a key of "600" gives
        // "600-" followed by that text.
        return new StringBuilder().append(stockCode.reqKey).append("-")
                .append(res.getString(GlobalUtil.getResourcesID(res, "stock_list", "string"))).toString();
    }

    @Override
    protected void onClickTopRightBtn() {
        backToPrevActivity(false);
    }

    @Override
    protected int getTopRighBtnTextResId() {
        return GlobalUtil.getResourcesID(res, "prev_back", "string");
    }

    @Override
    protected String[] getSelectedItemStock() {
        // Null when no row resolves; otherwise a two-element array of code then name.
        String[] currentStock = null;
        StockCodeChildren selectedChild = getSelectedItem();
        if (selectedChild != null) {
            currentStock = new String[] { selectedChild.code, selectedChild.name };
        }
        return currentStock;
    }

    // 获取当前查询结果（查询的股票集合）请求List数据集合
    @Override
    protected String[] getAllItemCodes() {
        // The array built in onResume, in subList order.
        return stockCodes;
    }

    // 获取选中的行对象
    @Override
    protected StockCodeChildren getSelectedItem() {
        StockCodeChildren children = null;
        try {
            // A selected row id of -1 is treated as row 0, so with no selection the first result
            // is used; an out-of-range id or an empty list throws inside the try, and the method
            // logs and returns null.
            int currentId = getDataTable().getSelectedRowId();
            if (currentId == -1) {
                currentId = 0;
            }
            Object dataModel = getDataModel();
            if (dataModel != null && dataModel instanceof StockCode) {
                StockCode stockInfo = (StockCode) dataModel;
                children = stockInfo.subList.get(currentId);
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "getSelectedItem():" + e);
            e.printStackTrace();
        }
        return children;
    }

    @Override
    protected void onRowClicked(int rowId) {
        try {
            if ("PriceDetail".equals(nextActivity)) {
                forwardToPriceDetail(true);
            } else if ("teletext".equals(nextActivity)) {
                // The selected code is passed with its first character removed via substring(1).
                new TeletextPriceSearcher().search(SearchList.this, getSelectedItemStock()[0].substring(1));
            } else if ("DetailList".equals(nextActivity)) {
                forwardToDetailList(true);
            } else if ("KLine".equals(nextActivity)) {
                // The K-line branch also reads an int "periodtype" extra; getInt gives 0 when it
                // is absent.
                int periodType = getIntent().getExtras().getInt("periodtype");
                forwardToKLineActivity(periodType, true);
            } else if ("ChoiceInput".equals(nextActivity)) {
                Tools.addChoice(this, getSelectedItemStock()[0]);
            } else {
                super.onRowClicked(rowId);
            }
        } catch (Exception e) {
            // Any exception from the chosen branch is logged and swallowed, so a failed navigation
            // leaves the list as it was.
            Log.e(LOG_TAG, "onRowClicked():" + e);
            e.printStackTrace();
        }
    }

}
