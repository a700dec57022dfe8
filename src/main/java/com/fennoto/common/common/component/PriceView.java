/*
 * Draws a stock quote panel by hand on a TextView's canvas: a header with the code and trade
 * count, a capped list of recent trades, the best buy and sell prices, a buy/sell commission ratio
 * bar, and a table of queued buy and sell volumes with brokers. Callers supply a StockPrice
 * through setStockPrice and a Trade through setTrade or postInvalidate(Trade). onDraw reads both,
 * plus static flags in GlobalUtil, to pick a layout. A Point acts as the drawing cursor, which
 * onDraw hands to drawBidAskView to move further down. A touch flips isDisplay5BidAsk, which
 * switches between the trade-list layout and a bid/ask-only layout.
 */
package com.fennoto.common.common.component;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.TextView;

import com.fennoto.common.common.util.BizCalculator;
import com.fennoto.common.common.util.NumberUtil;
import com.fennoto.common.common.util.StringUtil;
import com.fennoto.common.common.util.Tools;
import com.fennoto.common.market.IndexList;
import com.fennoto.common.market.model.BasePriceModel;
import com.fennoto.common.market.model.IndexPriceChildren;
import com.fennoto.common.market.model.StockPrice;
import com.fennoto.common.market.model.StockPriceChildren;
import com.fennoto.common.market.model.Trade;
import com.fennoto.common.market.model.TradeChildren;
import com.fennoto.common.market.service.GlobalUtil;

/**
 * @class PriceView In order to show the price.
 */
public class PriceView extends TextView
{
    /**
     * onDraw picks one of these three as the cap on trade rows. It then reserves exactly that many
     * rows of height below the header, whether or not that many trades arrived: 3 for ordinary
     * quotes, 10 for index quotes on the live service, and 4 for index quotes on the delayed
     * service.
     */
    public static final int MAX_INDEX_HISTORY_TRADE_RECORDS = 10;
    // max index trade size when request trade subscription.

    public static final int MAX_NORMAL_HISTORY_TRADE_RECORDS = 3;
    // max normal stock trade size when request trade
                                                                 // subscription.

    public static final int MAX_INDEX_DELAY_HISTORY_TRADE_RECORDS = 4;
    // max index trade when use delay stock service

    private int teletext_price_unchanged_color;

    private int buyColor;

    private int sellColor;

    private int tradeRecordsFgColor;

    private int tradeRecordsBgColor;

    /**
     * This is the TextView's own Paint, so every setColor and setFakeBoldText below also changes
     * the paint the view uses for its text. For that reason each drawing step sets the colour it
     * needs right before drawing instead of relying on an earlier state.
     */
    private Paint paint = getPaint();

    /**
     * Cached on the first onDraw where the measured size is nonzero and then kept, so a later
     * change in the view's measured size does not reach these fields.
     */
    private int width, height;

    /**
     * Two lines of notice, drawn centred in the queue area in place of the queue when five-level
     * mode meets the delayed service. setDelayTip blanks both for codes not starting with 'E'.
     */
    private String delayTip1;

    private String delayTip2;

    private int delayTipFgColor;

    private int buyBrokersFg;

    private int sellBrokersFg;

    private float priceDimen;

    private String buyLabel;

    private String sellLabel;

    private String tradeRecordsLabel;

    /**
     * Source of the header code, the price accuracy, the bid/ask queue and the type checks in
     * onDraw. Many paths read reqCode.charAt(0), so once set it is expected to carry a non-empty
     * reqCode.
     */
    private StockPrice stockPrice;

    /**
     * Recent trades shown in the list. When null, onDraw builds the header from stockPrice instead
     * and leaves the list rows blank.
     */
    private Trade trade;

    private int priceRedContrastColor;

    private int priceGreenContrastColor;

    private int teletext_price_redbg_fg_color;

    private int teletext_price_greenbg_fg_color;

    private int commissionRatioFgColor;

    private int buyCommissionRatioBgColor;

    private int sellCommissionRatioBgColor;

    /**
     * Kept for the colour lookups that getColor, getContrastColor and getFgColorByBgColor repeat
     * at draw time.
     */
    private Resources res;

    /**
     * @brief A newly created PriceView to be shown on a screen. Making use of
     *        the "normal" Paint.
     */
    public PriceView(Context context)
    {
        super(context);

        // initialize runs after super, once resources are reachable, so all colours and labels are
        // set before the first draw.
        initialize();
    }

    /**
     * Constructor that is called when inflating a view from XML. This is
     * called when a view is being constructed from an XML file, supplying
     * attributes that were specified in the XML file. This version uses a
     * default style of 0, so the only attribute values applied are those in the
     * Context's Theme and the given AttributeSet.
     * 
     * The method onFinishInflate() will be called after all children have been
     * added.
     * 
     * @param context The Context the view is running in, through which it can
     *            access the current theme, resources, etc.
     * @param attrs The attributes of the XML tag that is inflating the view.
     */
    public PriceView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        initialize();
    }

    /**
     * True shows the trade list above a queue of at most five levels. False, on the live service
     * for a plain stock, shows only the queue, and for codes starting with 'E' lets levels six to
     * ten appear. Flipped by onTouchEvent.
     */
    private boolean isDisplay5BidAsk = true;

    /**
     * Perform inflation from XML and apply a class-specific base style. This
     * constructor of View allows subclasses to use their own base style when
     * they are inflating. For example, a Button class's constructor would call
     * this version of the super class constructor and supply
     * R.attr.buttonStyle for defStyle; this allows the theme's button style to
     * modify all of the base view attributes (in particular its background) as
     * well as the Button class's attributes.
     * 
     * @param context The Context the view is running in, through which it can
     *            access the current theme, resources, etc.
     * @param attrs The attributes of the XML tag that is inflating the view.
     * @param defStyle The default style to apply to this view. If 0, no style
     *            will be applied (beyond what is included in the theme). This
     *            may either be an attribute resource, whose value will be
     *            retrieved from the current theme, or an explicit style
     *            resource.
     */
    public PriceView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        initialize();
    }

    /**
     * Resolves colours, the price text size and strings by name through GlobalUtil.getResourcesID
     * into fields, so onDraw does not look them up again for most of what it draws.
     */
    private void initialize()
    {
        res = this.getResources();
        // Called with res before any string below is read, so whatever it does to res applies to
        // the labels and tips loaded here.
        GlobalUtil.setLocale(res);

        // Buy and sell colours fill the left and right halves behind the queue.
        buyColor = res.getColor(GlobalUtil
                .getResourcesID(res, "teletext_buy", "color"));
        sellColor = res.getColor(GlobalUtil.getResourcesID(res, "teletext_sell", "color"));
        teletext_price_unchanged_color = res.getColor(GlobalUtil.getResourcesID(
                res, "teletext_price_unchanged", "color"));

        // Fill and text colours for the highlighted code in the trade list header.
        tradeRecordsBgColor = res.getColor(GlobalUtil.getResourcesID(res,
                "teletext_label_trade_records_bg", "color"));
        tradeRecordsFgColor = res.getColor(GlobalUtil.getResourcesID(res,
                "teletext_label_trade_records_fg", "color"));

        // Contrast fills used behind the best buy price, chosen by getContrastColor from the price
        // colour.
        priceRedContrastColor = res.getColor(GlobalUtil.getResourcesID(res,
                "teletext_price_red_contrast_bg", "color"));
        priceGreenContrastColor = res.getColor(GlobalUtil.getResourcesID(res,
                "teletext_price_green_contrast_bg", "color"));
        // Text colours for coloured price boxes, chosen by getFgColorByBgColor.
        teletext_price_redbg_fg_color = res.getColor(GlobalUtil.getResourcesID(
                res, "teletext_price_redbg_fg", "color"));
        teletext_price_greenbg_fg_color = res.getColor(GlobalUtil
                .getResourcesID(res, "teletext_price_greenbg_fg", "color"));
        // Ratio text is opaque black, drawn over both the buy and sell ratio bars; it does not
        // come from a resource.
        commissionRatioFgColor = 0xFF000000;
        // Fill colours for the buy part and the sell part of the ratio bar.
        buyCommissionRatioBgColor = res.getColor(GlobalUtil.getResourcesID(res,
                "teletext_buy_commissionratio_bg", "color"));
        sellCommissionRatioBgColor = res.getColor(GlobalUtil.getResourcesID(res,
                "teletext_sell_commissionratio_bg", "color"));

        delayTipFgColor = res.getColor(GlobalUtil.getResourcesID(res,
                "teletext_delay_tip_fg", "color"));

        // On the delayed service the broker text is plain white; otherwise it uses the theme
        // colour. Both sides share the value because sellBrokersFg copies it below.
        if (GlobalUtil.isDelayedService)
        {
            buyBrokersFg = 0xFFFFFFFF; // white
        }
        else
        {
            buyBrokersFg = res.getColor(GlobalUtil.getResourcesID(res,
                    "teletext_brokers_name_fg", "color"));
        }
        sellBrokersFg = buyBrokersFg;

        // Text size for the best bid and ask prices. onDraw applies it to a copy of paint, so the
        // shared paint keeps its size.
        priceDimen = res.getDimension(GlobalUtil.getResourcesID(res,
                "sp16", "dimen"));

        // Labels for the trade-list header and the two queue column headings.
        tradeRecordsLabel = res.getString(GlobalUtil.getResourcesID(res,
                "teletext_trade_recordes", "string"));
        buyLabel = res.getString(GlobalUtil.getResourcesID(res,
                "buy_label", "string"));
        sellLabel = res.getString(GlobalUtil.getResourcesID(res,
                "sale_label", "string"));

        // Loaded once here, then reloaded or blanked by setDelayTip whenever a StockPrice is set.
        delayTip1 = res.getString(GlobalUtil.getResourcesID(res,
                "teletext_price_delay_tip1", "string"));
        delayTip2 = res.getString(GlobalUtil.getResourcesID(res,
                "teletext_price_delay_tip2", "string"));
        
    }

    /**
     * Tips only apply to codes whose first character is 'E'. Any other code gets empty strings, so
     * the delayed-mode notice area draws nothing. Needs stockPrice with a non-empty reqCode, since
     * charAt(0) is read unguarded.
     */
    private void setDelayTip()
    {
        if ('E' == stockPrice.reqCode.charAt(0))
        {
            delayTip1 = res.getString(GlobalUtil.getResourcesID(res,
                    "teletext_price_delay_tip1", "string"));
            delayTip2 = res.getString(GlobalUtil.getResourcesID(res,
                    "teletext_price_delay_tip2", "string"));
        }
        else
        {
            delayTip1 = "";
            delayTip2 = "";
        }
        // Uses postInvalidate rather than invalidate, so this setter may be called off the UI
        // thread.
        postInvalidate();// refresh.
    }

    /**
     * @return the trade
     */
    public Trade getTrade()
    {
        return trade;
    }

    /**
     * @param trade the trade to set
     */
    public void setTrade(Trade trade)
    {
        // Unlike postInvalidate(Trade), this only stores the value; the view shows it at its next
        // redraw.
        this.trade = trade;
    }

    /**
     * @return the stockPrice
     */
    public StockPrice getStockPrice()
    {
        return stockPrice;
    }

    /**
     * @param stockPrice the stockPrice to set
     */
    public void setStockPrice(StockPrice stockPrice)
    {
        // setDelayTip runs at once and reads stockPrice.reqCode, so passing null, or a price
        // without a code, throws NullPointerException here.
        this.stockPrice = stockPrice;
        setDelayTip();
    }

    /**
     * 
     * @brief set the trade and refresh the view.
     * @param trade
     */
    public void postInvalidate(Trade trade)
    {
        // Stores the trade and schedules a redraw through postInvalidate, so it can be called from
        // a thread other than the UI thread.
        this.trade = trade;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        // A view drawn before it has been measured keeps 0 here and tries again on its next draw.
        if (0 == width)
        {
            width = this.getMeasuredWidth();
        }
        if (0 == height)
        {
            height = this.getMeasuredHeight();
        }

        Paint.FontMetrics fm = paint.getFontMetrics();
        // Row height comes from the font metrics, top to descent. For example, top -18.5 and
        // descent 4.9 give ceil(23.4) = 24 pixels. diffY, the step between baselines, equals it.
        int fontHeight = (int) Math.ceil(fm.descent - fm.top);
        int diffY = fontHeight;
        // Drawing cursor: x is where the next text starts and y is its baseline. It is passed on
        // to drawBidAskView, which moves it further.
        Point point = new Point(0, 0);
        // If use delayed service or five orders. Just only show trade subscribe
        // item.
        boolean isIndexPrice = false;
        boolean isFuturesPrice = false;
        // Index quotes are recognised by their child model type and futures by matching reqCode
        // against IndexList.HK_FUTURES_CODES. Either one forces the trade-list layout below, even
        // when isDisplay5BidAsk is false.
        if (stockPrice != null)
        {
            if (stockPrice.child != null)
            {
                if (stockPrice.child instanceof IndexPriceChildren)
                {
                    isIndexPrice = true;
                }
                else
                {
                    isIndexPrice = false;
                }
            }

            for (int i = 0; i < IndexList.HK_FUTURES_CODES.length; i++ )
            {
                if (IndexList.HK_FUTURES_CODES[i].equals(stockPrice.reqCode))
                {
                    isFuturesPrice = true;
                    break;
                }
            }
        }

        // The bid/ask-only layout is chosen only when five-level mode is off, the service is live
        // and the quote is neither futures nor an index. The queue then starts at the very top
        // with point at (0, 0). Every other combination takes the trade-list layout.
        if ((!isDisplay5BidAsk && !GlobalUtil.isDelayedService && !isFuturesPrice && !isIndexPrice))
        {
            drawBidAskView(canvas, stockPrice, isDisplay5BidAsk, point, diffY);
        }
        else
        {
            // The first baseline sits one font height down, so the tops of the header text start
            // near y = 0.
            point.y = fontHeight;
            int tradeRecordsCount = 0;
            int limitRecords = MAX_NORMAL_HISTORY_TRADE_RECORDS;

            // Index quotes get a longer list: 10 rows on the live service, 4 on the delayed one.
            // Everything else keeps 3.
            if (stockPrice != null && stockPrice.child instanceof IndexPriceChildren)
            {
                // the ATTRDP(ATTR delay index price) can't show more than
                // MAX_INDEX_DELAY_HISTORY_TRADE_RECORDS records.
                if (GlobalUtil.isDelayedService)
                {
                    limitRecords = MAX_INDEX_DELAY_HISTORY_TRADE_RECORDS;
                }
                else
                {
                    limitRecords = MAX_INDEX_HISTORY_TRADE_RECORDS;
                }
            }
            if (trade != null)
            {
                // current stock code.
                String stockCode = trade.reqKey;
                // Display form of the code taken from the trade's request key. The no-trade branch
                // below takes it from stockPrice.reqCode instead.
                stockCode = Tools.getStockCodeDisplayString(stockCode);
                int stockCodeWidth = (int) Math.ceil(paint.measureText(stockCode));
                paint.setColor(tradeRecordsBgColor);
                // The highlight box behind the code runs from three quarters of a row above the
                // baseline to a quarter below it. With fontHeight 24 and baseline 24 that is y = 6
                // to 30.
                canvas.drawRect(point.x, point.y - fontHeight + (fontHeight >> 2), point.x
                        + stockCodeWidth, point.y + (fontHeight >> 2), paint);
                paint.setColor(tradeRecordsFgColor);
                canvas.drawText(stockCode, point.x, point.y, paint);
                // record's counts.
                String lblTradeRecords = tradeRecordsLabel;
                // Only stock quotes carry a tick count. For them the label gains it in brackets,
                // e.g. the label followed by "(125)", while index and other quotes show the bare
                // label.
                if (stockPrice != null && stockPrice.child instanceof StockPriceChildren)
                {
                    StockPriceChildren child = (StockPriceChildren) stockPrice.child;
                    tradeRecordsCount = child.tickCount;
                    lblTradeRecords = new StringBuilder(lblTradeRecords).append("(")
                            .append(tradeRecordsCount).append(")").toString();
                }
                paint.setColor(0xFFFFFFFF); // white
                paint.setFakeBoldText(false);
                // The label starts 10 pixels right of the code so the two do not touch.
                canvas.drawText(lblTradeRecords, point.x + stockCodeWidth + 10, point.y, paint);

                // record's prices.
                point.y += diffY;
                // Prices in the list are bold. The setting stays on the shared paint for later
                // sections until something resets it.
                paint.setFakeBoldText(true);
                // Rows advance tempY while point.y stays on the first row, because after the list
                // point.y moves by a fixed limitRecords rows, whatever number of rows is drawn.
                int tempY = point.y;
                int loopSize;
                // Trades beyond the cap are ignored. subList is read from index 0, so the first
                // entries in the list are the ones shown.
                if (trade.subList.size() > limitRecords)
                {
                    loopSize = limitRecords;
                }
                else
                {
                    loopSize = trade.subList.size();
                }
                for (int i = 0; i < loopSize; i++ )
                {
                    TradeChildren tradeChild = trade.subList.get(i);
                    // hide out markets info.
                    if (!GlobalUtil.ISSHOWOTHERMARKET)
                    {
                        // When other markets are hidden, codes starting with 'A' or 'B' have their
                        // trades blanked. Server type 1 spares codes found in either the HGT or
                        // the SGT list, server type 0 blanks all of them, and other types blank
                        // none. Needs stockPrice to be non-null here. The zeroing writes into the
                        // TradeChildren objects held by trade.subList, so the blanked values stay
                        // in the shared Trade, not only on screen.
                        if (stockPrice.reqCode.charAt(0) == 'A'
                                || stockPrice.reqCode.charAt(0) == 'B')
                        {
                            if (GlobalUtil.marketServerType == 1)// full market
                            {
                                if (!GlobalUtil.mSharePreferenceUtil.getHGT().contains(stockPrice.reqCode)
                                        && !GlobalUtil.mSharePreferenceUtil.getSGT()
                                                .contains(stockPrice.reqCode))
                                {
                                    tradeChild.share = 0;
                                    tradeChild.price = 0;
                                    tradeChild.time = 0;
                                }
                            }
                            else if (GlobalUtil.marketServerType == 0)
                            {
                                tradeChild.share = 0;
                                tradeChild.price = 0;
                                tradeChild.time = 0;
                            }
                        }
                    }
                    // Time
                    paint.setColor(0xFFFFFFFF); // white
                    // The time column sits at the left edge, followed by the trade type as a
                    // single character. A zeroed trade shows 00:00.
                    String tradeTime = formatTime(tradeChild.time);
                    canvas.drawText(new StringBuilder(tradeTime).append(" ")
                            .append((char) tradeChild.type).toString(), point.x, tempY, paint);
                    // Shares
                    paint.setColor(0xFFFFFF00); // yellow
                    // The share count is formatted for the current language, passed through
                    // backPointZero, then centred across the full width. With width 400 and text
                    // width 60, x = 170.
                    String tradeCount = NumberUtil.volumeFormat(tradeChild.share, GlobalUtil.language, true);
                    tradeCount  = NumberUtil.backPointZero(tradeCount);	
                    int secColWidth = (int) Math.ceil(paint.measureText(tradeCount));
                    point.x = (width - secColWidth) / 2;
                    canvas.drawText(tradeCount, point.x, tempY, paint);
                    // Price && Sub Price.
                    String price = new StringBuilder().append(tradeChild.price).toString();
                    if (stockPrice != null && stockPrice.child != null)
                    {
                        if (stockPrice.child instanceof IndexPriceChildren)
                        {
                            // Among index quotes, the "EHSI" key is rounded to a whole number
                            // (23456.7 becomes 23457) and every other index shows one decimal.
                            // Stock quotes use the accuracy carried by their model.
                            if ("EHSI".equals(trade.reqKey))
                            {
                                price = new StringBuilder().append(Math.round(tradeChild.price))
                                        .toString();
                            }
                            else
                            {
                                price = NumberUtil.decimalFormat(tradeChild.price, 1);
                            }
                        }
                        else
                        {
                            price = NumberUtil.decimalFormat(tradeChild.price,
                                    ((BasePriceModel) stockPrice.child).accuracy);
                        }

                    }
                    String upDownSymbol = "";
                    // Direction 1 gets a down arrow and any other value an up arrow, each preceded
                    // by a space so it sits apart from the price.
                    if (tradeChild.direction == 1)
                    {
                        upDownSymbol = new StringBuilder(upDownSymbol).append(" \u2193").toString(); // ↓
                    }
                    else
                    {
                        upDownSymbol = new StringBuilder(upDownSymbol).append(" \u2191").toString(); // ↑
                    }
                    int priceWidth = (int) Math.ceil(paint.measureText(price));
                    int upDownWidth = (int) Math.ceil(paint.measureText(upDownSymbol));
                    // Price and arrow are right-aligned together. With width 400, price width 50
                    // and arrow width 14, the price starts at x = 336 and the arrow at 386.
                    point.x = width - (priceWidth + upDownWidth);
                    // The price colour compares the trade price with the trade's previous close.
                    // The arrow takes colour index 1 for direction 1 and 0 otherwise, matching the
                    // indices getColor uses for below and above the close.
                    paint.setColor(getColor(tradeChild.price, trade.prvClosePrice));
                    canvas.drawText(price, point.x, tempY, paint);
                    if (tradeChild.direction == 1)
                    {
                        paint.setColor(GlobalUtil.getStockColor(res, GlobalUtil.usage, 1));
                    }
                    else
                    {
                        paint.setColor(GlobalUtil.getStockColor(res, GlobalUtil.usage, 0));
                    }
                    canvas.drawText(upDownSymbol, point.x + priceWidth, tempY, paint);
                    // move to next recored.
                    point.x = 0;
                    tempY += diffY;
                    // Stops once the next baseline would fall below the cached view height. The
                    // reserved rows after the loop are still counted in full.
                    if (tempY > this.height)
                    {
                        break;
                    }
                }
            }
            else
            {
                // No trade yet: the header is drawn in plain white without the highlight box,
                // using stockPrice when it has a code. tradeRecordsCount is still 0, so stock
                // quotes show "(0)" after the label.
                paint.setColor(0xFFFFFFFF); // white
                String stockCode = "";
                if (stockPrice != null && stockPrice.reqCode != null)
                {
                    stockCode = stockPrice.reqCode;
                }
                stockCode = Tools.getStockCodeDisplayString(stockCode);
                int stockCodeWidth = 0;
                // Guarded against a null display string. In that case no code is drawn and the
                // label starts at x = 10.
                if (stockCode != null)
                {
                    stockCodeWidth = (int) Math.ceil(paint.measureText(stockCode));
                    canvas.drawText(stockCode, point.x, point.y, paint);
                }
                String lblTradeRecords = tradeRecordsLabel;
                // stock price & has tick count.
                if (stockPrice != null && stockPrice.child instanceof StockPriceChildren)
                {
                    lblTradeRecords = new StringBuilder(tradeRecordsLabel).append("(")
                            .append(tradeRecordsCount).append(")").toString();
                }
                canvas.drawText(lblTradeRecords, point.x + stockCodeWidth + 10, point.y, paint);
                point.y += diffY;
            }
            // Skips the reserved list area in one step. With fontHeight 24 and limit 3 the header
            // baseline is 24 and the rows begin at 48, so the cursor lands at 48 + 72 = 120 in
            // both branches.
            point.y += (diffY * limitRecords);
            // add bid & ask view
            if (stockPrice != null && stockPrice.child instanceof StockPriceChildren)
            {
                // Only stock quotes get the price boxes, the ratio bar and the queue. Index quotes
                // end after the trade list.
                StockPriceChildren child = (StockPriceChildren) stockPrice.child;
                // if not show out markets, the delay stock will hold nothing.
                if (!GlobalUtil.ISSHOWOTHERMARKET)
                {
                    // Hidden A/B codes swap in a newly constructed StockPriceChildren under the
                    // same rules as the trade rows (HGT/SGT exemption on server type 1, all codes
                    // on type 0). Whatever that model holds by default is drawn instead of the
                    // live quote, while the stored StockPrice is left untouched.
                    if (stockPrice.reqCode.charAt(0) == 'A' || stockPrice.reqCode.charAt(0) == 'B')
                    {
                        if (GlobalUtil.marketServerType == 1)// full market
                        {
                            if (!GlobalUtil.mSharePreferenceUtil.getHGT().contains(stockPrice.reqCode)
                                    && !GlobalUtil.mSharePreferenceUtil.getSGT()
                                            .contains(stockPrice.reqCode))
                            {
                                child = new StockPriceChildren();
                            }
                        }
                        else if (GlobalUtil.marketServerType == 0)
                        {
                            child = new StockPriceChildren();
                        }
                    }
                }

                // buy price & sell price.
                Paint highlightPaint = new Paint(paint);
                // A copy of the shared paint with the larger price size and bold, so the shared
                // paint keeps its size. fontHeight still belongs to the smaller paint, so the
                // boxes below are sized by the normal row height.
                highlightPaint.setTextSize(priceDimen);
                highlightPaint.setFakeBoldText(true);
                int buyPriceOneWidth = (int) Math.ceil(highlightPaint.measureText(new StringBuilder()
                        .append(NumberUtil.decimalFormat(child.buyPrice, child.accuracy)).toString()));
                // The best buy price is centred in the left half. Width 400 and text width 60 give
                // x = (200 - 60) / 2 = 70.
                point.x = (width / 2 - buyPriceOneWidth) / 2;
                // The buy box is filled with the contrast variant of the price colour, but its
                // text colour is picked from the plain price colour. The sell side below fills its
                // box with the price colour itself.
                int tempBuyPriceBgColor = getColor(child.buyPrice, child.prvClosePrice);
                int buyPriceBgColor = getContrastColor(tempBuyPriceBgColor);
                highlightPaint.setColor(buyPriceBgColor);
                // Boxes span from three quarters of a row above point.y to half a row below it.
                // The price baseline sits a quarter row below point.y, so the larger text falls
                // inside the box.
                canvas.drawRect(0, point.y - fontHeight + (fontHeight >> 2), width / 2, point.y
                        + (fontHeight >> 1), highlightPaint);
                int buyPriceFgColor = getFgColorByBgColor(tempBuyPriceBgColor);
                highlightPaint.setColor(buyPriceFgColor);
                canvas.drawText(new StringBuilder().append(
                        NumberUtil.decimalFormat(child.buyPrice, child.accuracy)).toString(),
                        point.x, point.y + (fontHeight >> 2), highlightPaint);

                int sellPriceOneWidth = (int) Math.ceil(highlightPaint.measureText(new StringBuilder()
                        .append(NumberUtil.decimalFormat(child.sellPrice, child.accuracy)).toString()));
                // The sell price is centred in the right half: 200 + (200 - 60) / 2 = 270 for the
                // same widths.
                point.x = width / 2 + (width / 2 - sellPriceOneWidth) / 2;
                int sellPriceBgColor = getColor(child.sellPrice, child.prvClosePrice);
                highlightPaint.setColor(sellPriceBgColor);
                canvas.drawRect(width / 2, point.y - fontHeight + (fontHeight >> 2), width, point.y
                        + (fontHeight >> 1), highlightPaint);
                int sellPriceFgColor = getFgColorByBgColor(sellPriceBgColor);
                highlightPaint.setColor(sellPriceFgColor);
                canvas.drawText(new StringBuilder().append(
                        NumberUtil.decimalFormat(child.sellPrice, child.accuracy)).toString(),
                        point.x, point.y + (fontHeight >> 2), highlightPaint);

                // add buyCommissionratio & sellCommissionratio
                point.y += (fontHeight >> 1);
                paint.setFakeBoldText(true);
                // The ratio bar is skipped on the delayed service. In that case the cursor moves
                // only by the half row above and the one row below.
                if (!GlobalUtil.isDelayedService)
                {
                    String strBuyCommissionRatio = null;
                    String strSellCommissionRatio = null;
                    // A negative ratio from BizCalculator means nothing is drawn. Otherwise the
                    // buy share is shown to one decimal and the sell share is its complement:
                    // 0.625 gives "62.5%" and "37.5%". Each string is passed through subNumber
                    // with 8.
                    double buyCommissionRatio = BizCalculator.getCommissionRatio_10(child, true);
                    if (buyCommissionRatio >= 0)
                    {
                        strBuyCommissionRatio = StringUtil.subNumber(new StringBuilder(String.valueOf(NumberUtil.decimalFormat(
                                buyCommissionRatio * 100.0d, 1))).append("%").toString(), 8);
                        strSellCommissionRatio = StringUtil.subNumber(new StringBuilder(String.valueOf(NumberUtil.decimalFormat(
                                100.0d - buyCommissionRatio * 100.0d, 1))).append("%").toString(),
                                8);

                    }
                    if (strBuyCommissionRatio != null && strSellCommissionRatio != null)
                    {
                        // The bar is split in proportion. With width 400 and ratio 0.625, the buy
                        // part covers x 0 to 250 and the sell part 250 to 400, both one row tall
                        // starting at point.y.
                        int buyRatioRectWidth = (int) Math.ceil(width * buyCommissionRatio);
                        paint.setColor(buyCommissionRatioBgColor);
                        canvas.drawRect(0, point.y, buyRatioRectWidth, point.y + fontHeight, paint);
                        paint.setColor(sellCommissionRatioBgColor);
                        canvas.drawRect(buyRatioRectWidth, point.y, width, point.y + fontHeight,
                                paint);
                        paint.setColor(commissionRatioFgColor);
                        // The ratio text baseline is three quarters of a row into the bar (18 for
                        // fontHeight 24). Buy text is left-aligned and sell text right-aligned.
                        point.y += (fontHeight >> 1) + (fontHeight >> 2);
                        float sellRatioTextWidth = paint.measureText(strSellCommissionRatio);
                        canvas.drawText(strBuyCommissionRatio, 0, point.y, paint);
                        canvas.drawText(strSellCommissionRatio, width - sellRatioTextWidth, point.y,
                                paint);
                    }
                }
                point.y += diffY;
                float lineMargin = 1f;
                // A separator goes three quarters of a row above the new point.y, and its end
                // point is 1 pixel lower than its start. The cursor is then set just below it, so
                // the queue background begins there.
                float startRectY = point.y - fontHeight + (fontHeight >> 2);
                paint.setColor(0xFF000000);
                canvas.drawLine(0, startRectY, width, startRectY + lineMargin, paint);
                point.y = (int) (startRectY + lineMargin);
                // The queue gets the same Point, so its drawing continues from this cursor.
                drawBidAskView(canvas, stockPrice, isDisplay5BidAsk, point, diffY);
            }
        }
    }

    /**
     * Draws the buy queue on the left half and the sell queue on the right, from point downward.
     * It moves point.y down as sell rows are drawn, which the caller sees because the Point is
     * shared. The isDisplay5BidAsk parameter shadows the field of the same name.
     */
    private void drawBidAskView(Canvas canvas, StockPrice stockPrice, boolean isDisplay5BidAsk,
            Point point, int diffY)
    {
        // set background
        if ((isDisplay5BidAsk && !GlobalUtil.isDelayedService) || (!isDisplay5BidAsk))
        {
            // The test above is true unless five-level mode coincides with the delayed service.
            // Only in that case are the coloured halves left out, leaving room for the delay
            // notice. Both halves reach down to the cached height.
            paint.setColor(buyColor);
            canvas.drawRect(0, point.y, width / 2f, height, paint);
            paint.setColor(sellColor);
            canvas.drawRect(width / 2f, point.y, width, height, paint);
        }

        // ===============draw buy and sell mode
        point.y += diffY;
        paint.setFakeBoldText(false);
        paint.setColor(buyBrokersFg);
        // The heading row sits one row below the cursor, with the buy label at the left edge and
        // the sell label at the middle.
        canvas.drawText(buyLabel, 0, point.y, paint);
        paint.setColor(sellBrokersFg);
        canvas.drawText(sellLabel, width / 2f, point.y, paint);

        if (stockPrice != null && stockPrice.child instanceof StockPriceChildren)
        {
            StockPriceChildren child = (StockPriceChildren) stockPrice.child;

            if ((isDisplay5BidAsk && !GlobalUtil.isDelayedService) || (!isDisplay5BidAsk))
            {
                // buy list.
                paint.setFakeBoldText(true);

                String buyVolume1 = "";
                String buyVolume2 = "";
                String buyVolume3 = "";
                String buyVolume4 = "";
                String buyVolume5 = "";
                String buyVolume6 = "";
                String buyVolume7 = "";
                String buyVolume8 = "";
                String buyVolume9 = "";
                String buyVolume10 = "";

                // A zero volume becomes an empty string, so an empty level shows only the broker
                // text in brackets. Non-zero volumes are formatted for the language and passed
                // through backPointZero. The same rule applies to all ten buy levels and, below,
                // to all ten sell levels.
                if (child.buyVolume != 0)
                {
                	buyVolume1 = NumberUtil.backPointZero(NumberUtil.volumeFormat(child.buyVolume, GlobalUtil.language, true));
                	
                }

                if (child.buyVolume2 != 0)
                {
                	buyVolume2 = NumberUtil.backPointZero(NumberUtil.volumeFormat(child.buyVolume2, GlobalUtil.language, true));
                }

                if (child.buyVolume3 != 0)
                {
                	buyVolume3 = NumberUtil.backPointZero(NumberUtil.volumeFormat(child.buyVolume3, GlobalUtil.language, true));
                }
                if (child.buyVolume4 != 0)
                {
                	buyVolume4 = NumberUtil.backPointZero(NumberUtil.volumeFormat(child.buyVolume4, GlobalUtil.language, true));
                }
                if (child.buyVolume5 != 0)
                {
                	buyVolume5 = NumberUtil.backPointZero(NumberUtil.volumeFormat(child.buyVolume5, GlobalUtil.language, true));
                }
                if (child.buyVolume6 != 0)
                {
                	buyVolume6 = NumberUtil.backPointZero(NumberUtil.volumeFormat(child.buyVolume6, GlobalUtil.language, true));
                }
                if (child.buyVolume7 != 0)
                {
                	buyVolume7 = NumberUtil.backPointZero(NumberUtil.volumeFormat(child.buyVolume7, GlobalUtil.language, true));
                }
                if (child.buyVolume8 != 0)
                {
                	buyVolume8 = NumberUtil.backPointZero(NumberUtil.volumeFormat(child.buyVolume8, GlobalUtil.language, true));
                }
                if (child.buyVolume9 != 0)
                {
                	buyVolume9 = NumberUtil.backPointZero(NumberUtil.volumeFormat(child.buyVolume9, GlobalUtil.language, true));
                }
                if (child.buyVolume10 != 0)
                {
                	buyVolume10 = NumberUtil.backPointZero(NumberUtil.volumeFormat(child.buyVolume10, GlobalUtil.language, true));
                }


                // Each level reads as the volume followed by the broker text in brackets: volume
                // text V and brokers B give "V( B)".
                String buyText1 = new StringBuilder(buyVolume1).append("( ").append(child.buyBrokers)
                        .append(")").toString();
                String buyText2 = new StringBuilder(buyVolume2).append("( ").append(child.buyBrokers2)
                        .append(")").toString();
                String buyText3 = new StringBuilder(buyVolume3).append("( ").append(child.buyBrokers3)
                        .append(")").toString();
                String buyText4 = new StringBuilder(buyVolume4).append("( ").append(child.buyBrokers4)
                        .append(")").toString();
                String buyText5 = new StringBuilder(buyVolume5).append("( ").append(child.buyBrokers5)
                        .append(")").toString();
                String buyText6 = new StringBuilder(buyVolume6).append("( ").append(child.buyBrokers6)
                        .append(")").toString();
                String buyText7 = new StringBuilder(buyVolume7).append("( ").append(child.buyBrokers7)
                        .append(")").toString();
                String buyText8 = new StringBuilder(buyVolume8).append("( ").append(child.buyBrokers8)
                        .append(")").toString();
                String buyText9 = new StringBuilder(buyVolume9).append("( ").append(child.buyBrokers9)
                        .append(")").toString();
                String buyText10 = new StringBuilder(buyVolume10).append("( ").append(child.buyBrokers10)
                        .append(")").toString();

                // Widths are measured while the paint is bold, which is how the text is drawn
                // below, so the right alignment matches.
                float buyVolume1TextWidth = paint.measureText(buyText1);
                float buyVolume2TextWidth = paint.measureText(buyText2);
                float buyVolume3TextWidth = paint.measureText(buyText3);
                float buyVolume4TextWidth = paint.measureText(buyText4);
                float buyVolume5TextWidth = paint.measureText(buyText5);
                float buyVolume6TextWidth = paint.measureText(buyText6);
                float buyVolume7TextWidth = paint.measureText(buyText7);
                float buyVolume8TextWidth = paint.measureText(buyText8);
                float buyVolume9TextWidth = paint.measureText(buyText9);
                float buyVolume10TextWidth = paint.measureText(buyText10);

                // Buy rows advance a copy of the cursor, so point.y still holds the first row when
                // the sell column starts.
                int tempY = point.y;
                paint.setColor(buyBrokersFg);
                // China market support only five
                // buy/sell order.
                if (!GlobalUtil.ISSHOWOTHERMARKET)
                {
                    // Level one is drawn unless other markets are hidden, the code starts with 'A'
                    // or 'B', and either the server type is 0 or it is 1 and the code is in
                    // neither the HGT nor the SGT list.
                    if ('A' == stockPrice.reqCode.charAt(0) || 'B' == stockPrice.reqCode.charAt(0))
                    {
                        if (GlobalUtil.marketServerType == 1) // full market
                        {
                            if (GlobalUtil.mSharePreferenceUtil.getHGT().contains(stockPrice.reqCode)
                                    || GlobalUtil.mSharePreferenceUtil.getSGT().contains(
                                            stockPrice.reqCode))
                            {
                                // Right-aligned against the middle with a 5 pixel gap. A middle of
                                // 200 and text width 80 give x = 115.
                                canvas.drawText(buyText1, width / 2f - buyVolume1TextWidth - 5,
                                        tempY, paint);
                            }
                        }
                        else if (GlobalUtil.marketServerType != 0)
                        {
                            canvas.drawText(buyText1, width / 2f - buyVolume1TextWidth - 5,
                                    tempY, paint);
                        }
                    }
                    else
                    {
                        canvas.drawText(buyText1, width / 2f - buyVolume1TextWidth - 5, tempY,
                                paint);
                    }
                }
                else
                {
                    canvas.drawText(buyText1, width / 2f - buyVolume1TextWidth - 5, tempY, paint);
                }
                // Codes starting with 'N' show level one only. Levels two to five need either
                // other markets shown or a code not starting with 'A' or 'B', so hidden A/B codes
                // never get them, even when level one was drawn.
                if ('N' != stockPrice.reqCode.charAt(0)) // China
                // market
                // not
                // support.
                {
                    if (GlobalUtil.ISSHOWOTHERMARKET
                            || ('A' != stockPrice.reqCode.charAt(0) && 'B' != stockPrice.reqCode.charAt(0)))
                    {
                        tempY += diffY;
                        canvas.drawText(buyText2, width / 2f - buyVolume2TextWidth - 5, tempY, paint);
                        tempY += diffY;
                        canvas.drawText(buyText3, width / 2f - buyVolume3TextWidth - 5, tempY, paint);
                        tempY += diffY;
                        canvas.drawText(buyText4, width / 2f - buyVolume4TextWidth - 5, tempY, paint);
                        tempY += diffY;
                        canvas.drawText(buyText5, width / 2f - buyVolume5TextWidth - 5, tempY, paint);
                    }

                    // Levels six to ten appear only when five-level mode is off and the code
                    // starts with 'E'. They follow straight after level five, or after level one
                    // when levels two to five were skipped.
                    if (!isDisplay5BidAsk && 'E' == stockPrice.reqCode.charAt(0))
                    {
                        tempY += diffY;
                        canvas.drawText(buyText6, width / 2f - buyVolume6TextWidth - 5, tempY, paint);
                        tempY += diffY;
                        canvas.drawText(buyText7, width / 2f - buyVolume7TextWidth - 5, tempY, paint);
                        tempY += diffY;
                        canvas.drawText(buyText8, width / 2f - buyVolume8TextWidth - 5, tempY, paint);
                        tempY += diffY;
                        canvas.drawText(buyText9, width / 2f - buyVolume9TextWidth - 5, tempY, paint);
                        tempY += diffY;
                        canvas.drawText(buyText10, width / 2f - buyVolume10TextWidth - 5, tempY, paint);
                    }
                }

                // sell list
                String sellVolume1 = "", sellVolume2 = "", sellVolume3 = "", sellVolume4 = "", sellVolume5 = "", sellVolume6 = "", sellVolume7 = "", sellVolume8 = "", sellVolume9 = "", sellVolume10 = "";
                if (child.sellVolume != 0)
                {
                	sellVolume1 = NumberUtil.backPointZero(NumberUtil.volumeFormat(child.sellVolume, GlobalUtil.language, true));
                	
                }

                if (child.sellVolume2 != 0)
                {
                	sellVolume2 = NumberUtil.backPointZero(NumberUtil.volumeFormat(child.sellVolume2, GlobalUtil.language, true));
                	
                }
                if (child.sellVolume3 != 0)
                {
                	sellVolume3 = NumberUtil.backPointZero(NumberUtil.volumeFormat(child.sellVolume3, GlobalUtil.language, true));
                	
                }
                if (child.sellVolume4 != 0)
                {
                	sellVolume4 = NumberUtil.backPointZero(NumberUtil.volumeFormat(child.sellVolume4, GlobalUtil.language, true));
                	
                }
                if (child.sellVolume5 != 0)
                {
                	sellVolume5 = NumberUtil.backPointZero(NumberUtil.volumeFormat(child.sellVolume5, GlobalUtil.language, true));
                	
                }
                if (child.sellVolume6 != 0)
                {
                	sellVolume6 = NumberUtil.backPointZero(NumberUtil.volumeFormat(child.sellVolume6, GlobalUtil.language, true));
                	
                }
                if (child.sellVolume7 != 0)
                {
                	sellVolume7 = NumberUtil.backPointZero(NumberUtil.volumeFormat(child.sellVolume7, GlobalUtil.language, true));
                	
                }
                if (child.sellVolume8 != 0)
                {
                	sellVolume8 = NumberUtil.backPointZero(NumberUtil.volumeFormat(child.sellVolume8, GlobalUtil.language, true));
                	
                }
                if (child.sellVolume9 != 0)
                {
                	sellVolume9 = NumberUtil.backPointZero(NumberUtil.volumeFormat(child.sellVolume9, GlobalUtil.language, true));
                	
                }
                if (child.sellVolume10 != 0)
                {
                	sellVolume10 = NumberUtil.backPointZero(NumberUtil.volumeFormat(child.sellVolume10, GlobalUtil.language, true));
                	
                }

                String sellText1 = new StringBuilder(sellVolume1).append("( ").append(child.sellBrokers)
                        .append(")").toString();
                String sellText2 = new StringBuilder(sellVolume2).append("( ").append(child.sellBrokers2)
                        .append(")").toString();
                String sellText3 = new StringBuilder(sellVolume3).append("( ").append(child.sellBrokers3)
                        .append(")").toString();
                String sellText4 = new StringBuilder(sellVolume4).append("( ").append(child.sellBrokers4)
                        .append(")").toString();
                String sellText5 = new StringBuilder(sellVolume5).append("( ").append(child.sellBrokers5)
                        .append(")").toString();
                String sellText6 = new StringBuilder(sellVolume6).append("( ").append(child.sellBrokers6)
                        .append(")").toString();
                String sellText7 = new StringBuilder(sellVolume7).append("( ").append(child.sellBrokers7)
                        .append(")").toString();
                String sellText8 = new StringBuilder(sellVolume8).append("( ").append(child.sellBrokers8)
                        .append(")").toString();
                String sellText9 = new StringBuilder(sellVolume9).append("( ").append(child.sellBrokers9)
                        .append(")").toString();
                String sellText10 = new StringBuilder(sellVolume10).append("( ").append(child.sellBrokers10)
                        .append(")").toString();

                float sellVolume1TextWidth = paint.measureText(sellText1);
                float sellVolume2TextWidth = paint.measureText(sellText2);
                float sellVolume3TextWidth = paint.measureText(sellText3);
                float sellVolume4TextWidth = paint.measureText(sellText4);
                float sellVolume5TextWidth = paint.measureText(sellText5);
                float sellVolume6TextWidth = paint.measureText(sellText6);
                float sellVolume7TextWidth = paint.measureText(sellText7);
                float sellVolume8TextWidth = paint.measureText(sellText8);
                float sellVolume9TextWidth = paint.measureText(sellText9);
                float sellVolume10TextWidth = paint.measureText(sellText10);

                // The sell column repeats the buy rules level by level, but right-aligned to the
                // view's right edge and advancing point.y itself. After this method the caller's
                // Point sits on the last sell row drawn.
                paint.setColor(sellBrokersFg);
                // China market support only five buy/sell
                // order.
                if (!GlobalUtil.ISSHOWOTHERMARKET)
                {
                    if ('A' == stockPrice.reqCode.charAt(0) || 'B' == stockPrice.reqCode.charAt(0))
                    {
                        if (GlobalUtil.marketServerType == 1) // full market
                        {
                            if (GlobalUtil.mSharePreferenceUtil.getHGT().contains(stockPrice.reqCode)
                                    || GlobalUtil.mSharePreferenceUtil.getSGT().contains(
                                            stockPrice.reqCode))
                            {
                                // Sell level one uses point.y, the same baseline the buy column
                                // started from.
                                canvas.drawText(sellText1, width - sellVolume1TextWidth, point.y,
                                        paint);

                            }
                        }
                        else if (GlobalUtil.marketServerType != 0)
                        {
                            canvas.drawText(sellText1, width - sellVolume1TextWidth, point.y,
                                    paint);
                        }
                    }
                    else
                    {
                        canvas.drawText(sellText1, width - sellVolume1TextWidth, point.y, paint);
                    }
                }
                else
                {
                    canvas.drawText(sellText1, width - sellVolume1TextWidth, point.y, paint);
                }

                if ('N' != stockPrice.reqCode.charAt(0)) // China
                // market
                // not
                // support.
                {
                    if (GlobalUtil.ISSHOWOTHERMARKET
                            || ('A' != stockPrice.reqCode.charAt(0) && 'B' != stockPrice.reqCode.charAt(0)))
                    {
                        point.y += diffY;
                        canvas.drawText(sellText2, width - sellVolume2TextWidth, point.y, paint);
                        point.y += diffY;
                        canvas.drawText(sellText3, width - sellVolume3TextWidth, point.y, paint);
                        point.y += diffY;
                        canvas.drawText(sellText4, width - sellVolume4TextWidth, point.y, paint);
                        point.y += diffY;
                        canvas.drawText(sellText5, width - sellVolume5TextWidth, point.y, paint);
                    }

                    if (!isDisplay5BidAsk && 'E' == stockPrice.reqCode.charAt(0))
                    {
                        point.y += diffY;
                        canvas.drawText(sellText6, width - sellVolume6TextWidth, point.y, paint);
                        point.y += diffY;
                        canvas.drawText(sellText7, width - sellVolume7TextWidth, point.y, paint);
                        point.y += diffY;
                        canvas.drawText(sellText8, width - sellVolume8TextWidth, point.y, paint);
                        point.y += diffY;
                        canvas.drawText(sellText9, width - sellVolume9TextWidth, point.y, paint);
                        point.y += diffY;
                        canvas.drawText(sellText10, width - sellVolume10TextWidth, point.y, paint);
                    }
                }
            }
            else
            {
                // Delayed five-level mode shows no queue, only the two delay tip lines centred
                // horizontally, two and three rows below the headings. Both are empty for codes
                // not starting with 'E'.
                point.y += (diffY * 2);
                paint.setFakeBoldText(false);
                paint.setColor(delayTipFgColor);
                float delayTipWidth1 = paint.measureText(delayTip1);
                float delayTipWidth2 = paint.measureText(delayTip2);
                canvas.drawText(delayTip1, (width - delayTipWidth1) / 2f, point.y, paint);
                point.y += diffY;
                canvas.drawText(delayTip2, (width - delayTipWidth2) / 2f, point.y, paint);
            }
        }
        else
        {
            // Reached from the bid/ask-only layout when no stock model is present. Only a null
            // StockPrice is logged; any other case leaves just the background and the headings.
            if (stockPrice == null)
            {
                Log.e("TeletextActivity", new StringBuilder(getClass().getSimpleName()).append(
                        ": Stock Price Data is null!!!").toString());
            }
        }
    }

    /**
     * 
     * @brief get foreground color by background color.
     * @param color background color.
     * @return the foreground color.
     */
    public int getFgColorByBgColor(int color)
    {
        // Matches the colour exactly against the "green" and "red" resource colours and the
        // unchanged colour, resolving the two resources on every call. Green and unchanged both
        // map to the green-background text colour, red maps to the red one, and anything else
        // falls back to opaque white.
        int fgColor = 0xFFFFFFFF;
        if (color == res.getColor(GlobalUtil.getResourcesID(res,
                "green", "color")))
        {
            fgColor = teletext_price_greenbg_fg_color;
        }
        else if (color == teletext_price_unchanged_color)
        {
            fgColor = teletext_price_greenbg_fg_color;
        }
        else if (color == res.getColor(GlobalUtil.getResourcesID(res,
                "red", "color")))
        {
            fgColor = teletext_price_redbg_fg_color;
        }
        return fgColor;
    }

    /**
     * 
     * @brief get contrast color by current stock color.
     * @param color current stock color.
     * @return the contrast color.
     */
    public int getContrastColor(int color)
    {
        // Green maps to the green contrast colour and red to the red one, by exact match. Any
        // other value, including the unchanged colour, yields the unchanged colour itself.
        int contrastColor = teletext_price_unchanged_color;
        if (color == res.getColor(GlobalUtil.getResourcesID(res,
                "green", "color")))
        {
            contrastColor = priceGreenContrastColor;
        }
        else if (color == res.getColor(GlobalUtil.getResourcesID(res,
                "red", "color")))
        {
            contrastColor = priceRedContrastColor;
        }
        return contrastColor;
    }

    /**
     * 
     * @brief get color by current stock price and previous close.
     * @param price current stock price.
     * @param closingPrice stock closing price.
     * @return the color of current stock.
     */
    public int getColor(double price, double closingPrice)
    {
        // Equal prices keep the unchanged colour. A price above the close takes GlobalUtil colour
        // index 0 and a price below takes index 1, so 10.5 against 10.0 gives index 0. The
        // comparison is exact on doubles, so any tiny difference counts as a move.
        int color = teletext_price_unchanged_color;
        if (price > closingPrice)
        {
            color = GlobalUtil.getStockColor(res, GlobalUtil.usage, 0);

        }
        else if (price < closingPrice)
        {
            color = GlobalUtil.getStockColor(res, GlobalUtil.usage, 1);
        }
        return color;
    }

    /**
     * 
     * @brief format the trade time.
     * @param time
     * @return the trade time like 01:24.
     */
    private String formatTime(int time)
    {
        String s;
        // Zero gives "00:00"; otherwise the digits decide the split. 1424 gives "14:24". 924 reads
        // "92" as hours, which is 24 or more, so it becomes "09:24". A five-digit value such as
        // 93015 is taken as one hour digit, giving "09:30", and six digits such as 143015 give
        // "14:30". Digits after the minutes are dropped.
        if (time == 0)
        {
            s = "00:00";
        }
        else
        {
            // Values under three digits, and three-digit values whose first two digits are below
            // 24, make substring throw StringIndexOutOfBoundsException.
            String strHours = new StringBuilder().append(time).toString().substring(0, 2);
            String strMinutes;
            if (Integer.parseInt(strHours) >= 24 || String.valueOf(time).length() == 5)
            {
                strHours = "0" + new StringBuilder().append(time).toString().substring(0, 1);
                strMinutes = new StringBuilder().append(time).toString().substring(1, 3);
            }
            else
            {
                strMinutes = new StringBuilder().append(time).toString().substring(2, 4);
            }

            s = new StringBuilder(strHours).append(":").append(strMinutes).toString();
        }
        return s;
    }

		@Override
		public boolean onTouchEvent(MotionEvent event){
			// On the live service each touch event reaching this method flips the layout mode and
			// redraws at once with invalidate, with no check of the event's action. On the delayed
			// service touches change nothing here. The event is then passed on to TextView, whose
			// return value decides whether later events of the gesture arrive.
			if(!GlobalUtil.isDelayedService){
				isDisplay5BidAsk = !isDisplay5BidAsk;
				this.invalidate();
			}
			return super.onTouchEvent(event);
		}
}
