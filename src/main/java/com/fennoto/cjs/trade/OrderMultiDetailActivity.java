/*
 * Shows the fill details of one order as a table. onResume hides three switch menus and reads a
 * serialized list model and a selected row index from the intent, then lets the base activity run.
 * queryDataModel takes the order id at that index and fetches its trade detail list through the
 * supplied TradeDataService. parseCellValues turns the result into a grid of strings and resolves
 * all stock names in a single batch call. The other overrides supply column widths, header titles
 * and per-row colors based on buy or sell side.
 */
package com.fennoto.cjs.trade;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fennoto.cjs.trade.model.MutiStructureModel;
import com.fennoto.cjs.trade.model.OrderInfo;
import com.fennoto.cjs.trade.model.OrderMain;
import com.fennoto.cjs.trade.model.TradeDetailInfo;
import com.fennoto.cjs.trade.model.TradeDetailMain;
import com.fennoto.cjs.trade.model.TradeInfo;
import com.fennoto.cjs.trade.rsaservice.RSADataServiceImpl;
import com.fennoto.cjs.trade.service.GlobalUtilTrade;
import com.fennoto.cjs.trade.service.TradeDataService;
import com.fennoto.cjs.trade.util.ConfigMappingUtil;
import com.fennoto.common.common.util.NumberUtil;
import com.fennoto.common.market.InquiryActivity;
import com.fennoto.common.market.service.GlobalUtil;

/**
 * 详情结构,获取数据子类
 * 查看委托单的成交明细
 */
public class OrderMultiDetailActivity extends DataTableTemplateActivity {

    /**
     * The launching intent must carry a Serializable MutiStructureModel under DATA_KEY and the
     * selected row's index under DATA_INDEX_KEY.
     */
    public static final String DATA_KEY = "model";
    public static final String DATA_INDEX_KEY = "index";

    protected int dataIndex;

    protected MutiStructureModel dataModel;

    /**
     * 隐藏切换菜单，并读取传入的委托列表及所选下标.
     */
    @Override
    public void onResume() {
    	findViewById(GlobalUtil.getResourcesID(res, "switchmenu3", "id")).setVisibility(View.GONE);
    	findViewById(GlobalUtil.getResourcesID(res, "switchmenu2", "id")).setVisibility(View.GONE);
    	findViewById(GlobalUtil.getResourcesID(res, "switchmenu", "id")).setVisibility(View.GONE);
        Intent intent = getIntent();
        Bundle b = intent.getExtras();
        dataModel = (MutiStructureModel) b.getSerializable(DATA_KEY);
        dataIndex = getIntent().getExtras().getInt(DATA_INDEX_KEY);
        // The model and index are read before super.onResume(), so queryDataModel sees the values
        // from the current intent if the base class calls it from there.
        super.onResume();
    }

    @Override
    protected void initColsWidthArray(int[] colsWidthArray) {
        // Column 0 gets w16, columns 4 and 11 get w20, column 10 gets w24 and every other column
        // gets w9. Column 4 holds the combined date and time and column 10 the order id.
        for (int i = 0; i < colsWidthArray.length; i++) {
            if (i == 0) {
                colsWidthArray[i] = w16;
            } else if (i == 11) {
                colsWidthArray[i] = w20;
            } else if (i == 4) {
                colsWidthArray[i] = w20;
            } else if (i == 10) {
                colsWidthArray[i] = w24;
            } else {
                colsWidthArray[i] = w9;
            }
        }
    }

    @Override
    protected CharSequence[] getHeaderTitles() {
        return res.getTextArray(GlobalUtil.getResourcesID(res, "trade_orderdetail_titles", "array"));
    }

    @Override
    protected String getTopTitle() {
        // The bracketed suffix is GlobalUtilTrade.trac, the same value written into column 9 of
        // every row.
        return res
                .getString(GlobalUtil.getResourcesID(res, "trade_orderdetail", "string"))
                + "[" + GlobalUtilTrade.trac + "]";
    }

    @Override
    protected void onClickTopRightBtn() {
        Intent intent = new Intent();
        intent.setClass(this, InquiryActivity.class);
        // FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing InquiryActivity in this task to the
        // top instead of stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    @Override
    protected int getTopRightBtnTextResId() {
        return GlobalUtil.getResourcesID(res, "inquiry_text", "string");
    }

    @Override
    protected MutiStructureModel queryDataModel(TradeDataService tradeDataService) {
        // Returns null when the passed model is not an OrderMain or when the lookup throws. An
        // out-of-range dataIndex also throws inside the try and ends as null, with the exception
        // only printed.
        MutiStructureModel d = null;
        try {
            if (dataModel != null && dataModel instanceof OrderMain) {
                d = tradeDataService.getTradeDetailList(((OrderMain) dataModel).orderList
                        .get(dataIndex).orderId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return d;
    }

    @Override
    protected void onRowClicked(int rowIndex) {
    }

    @Override
    protected CharSequence[][] parseCellValues(MutiStructureModel dataModel) {
        // Only a result of "1" counts as success; a failed or empty result yields null instead of
        // a grid.
        if (dataModel == null || !"1".equals(dataModel.result)) {
            return null;
        }
        // The row count comes from getChildList() while the loops read tradeList, so for a
        // TradeDetailMain both must have the same length.
        int rows = dataModel.getChildList().size();
        if (rows == 0) {
            return null;
        }
        int cols = getHeaderTitles().length;
        // Cells never assigned stay null: column 11 in every row, and every cell when the model is
        // not a TradeDetailMain.
        CharSequence[][] cellValues = new CharSequence[rows][cols];
        if (dataModel != null && dataModel instanceof TradeDetailMain) {
            TradeDetailMain model = (TradeDetailMain) dataModel;
            String[] stockCodes = new String[rows];
            for (int i = 0; i < stockCodes.length; i++) {
                // Each code is the getPreCode(marketCode) prefix followed by the stock code, and
                // stockNames[i] must line up with tradeList entry i.
                stockCodes[i] = getPreCode(model.tradeList.get(i).marketCode) + model.tradeList.get(i).stockCode;
            }
            String[] stockNames = ((RSADataServiceImpl) TradeDataService.getInstance(0))
                    .getStockNames(stockCodes);
            for (int i = 0; i < rows; i++) {
                TradeDetailInfo details = model.tradeList.get(i);
                // The resolved name is written back into the model object, so anything that later
                // reads the same TradeDetailInfo sees it.
                details.stockName = stockNames[i];
                cellValues[i][0] = details.stockName.equals("") ? details.stockCode
                        : details.stockName;
                cellValues[i][1] = details.sequence;
                cellValues[i][2] = NumberUtil.volumeFormat(details.filledQuantity,
                        GlobalUtil.language, true);
                cellValues[i][3] = ConfigMappingUtil.getOrderStatusNameByCode(res,
                        details.orderStatus, details.orderStatus);
                cellValues[i][4] = GlobalUtilTrade.formatYYYYMMDDDate(details.date) + " "
                        + GlobalUtilTrade.formatHHMMSSTime(details.time);
                cellValues[i][5] = ConfigMappingUtil.getOrderSideNameByCode(res,
                        details.orderSide, details.orderSide);
                cellValues[i][6] = NumberUtil.decimalFormat(
                        NumberUtil.getDouble(details.orderPrice, 0), 3);
                cellValues[i][7] = NumberUtil.volumeFormat(details.orderQuantity,
                        GlobalUtil.language, true);
                cellValues[i][8] = NumberUtil.volumeFormat(details.osQuantity,
                        GlobalUtil.language, true);
                cellValues[i][9] = GlobalUtilTrade.trac;

                cellValues[i][10] = details.orderId;
                cellValues[i][12] = details.othersId;
                cellValues[i][13] = GlobalUtilTrade.getMaketName(details.marketCode);
                cellValues[i][14] = details.stockCode;

            }
        }
        return cellValues;
    }

    @Override
    protected int getSecondTableRowColor(Object childObj) {
        // The base class color is kept only for a null childObj. Otherwise side "1" picks color
        // index 0, side "2" picks index 1, and any other side, or an object of another class,
        // picks index 2.
        int color = super.getSecondTableRowColor(childObj);
        String orderSide = null;
        if (childObj != null) {
            if (childObj instanceof OrderInfo) {
                orderSide = ((OrderInfo) childObj).orderSide;
            } else if (childObj instanceof TradeInfo) {
                orderSide = ((TradeInfo) childObj).orderSide;
            } else if (childObj instanceof TradeDetailInfo) {
                orderSide = ((TradeDetailInfo) childObj).orderSide;
            }

            if ("1".equals(orderSide)) {
                color = GlobalUtil.getStockColor(res, GlobalUtil.usage, 0);
            } else if ("2".equals(orderSide)) {
                color = GlobalUtil.getStockColor(res, GlobalUtil.usage, 1);
            } else {
                color = GlobalUtil.getStockColor(res, GlobalUtil.usage, 2);
            }
        }
        return color;
    }

    @Override
    protected String[] getSelectedItemStock() {
        // Both item hooks return null, so this screen supplies no selected stock and no code list.
        return null;
    }

    @Override
    protected String[] getAllItemCodes() {
        return null;
    }
}
