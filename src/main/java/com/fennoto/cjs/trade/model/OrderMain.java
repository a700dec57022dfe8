/*
 * Container of OrderInfo rows. The constructor creates an empty list and getChildList returns that
 * same list, so additions made through either path are seen by both.
 */
package com.fennoto.cjs.trade.model;

import java.util.ArrayList;
import java.util.List;

public class OrderMain extends MutiStructureModel {

    private static final long serialVersionUID = 1L;
    
    /**
     * Declared as ArrayList instead of List, unlike the other container models, so code holding an
     * OrderMain gets the ArrayList type directly.
     */
    public ArrayList<OrderInfo> orderList;
    
    /**
     * Fifteen contiguous positions, 0 to 14, for an order row; the OrderInfo fields date and
     * priceType have no slot here.
     */
    public static class OrderIndex {
        
        public final static int STOCK_NAME = 0;
        
        public final static int PRICE = 1;
        
        public final static int ORDER_QTY = 2;
        
        public final static int ORDER_STATUS = 3;
        
        public final static int FILLED_QTY = 4;
        
        public final static int ORDER_SIDE = 5;
        
        public final static int AVG_PRICE = 6;
        
        public final static int ORDER_TYPE = 7;
        
        public final static int OS_QTY = 8;
        
        public final static int ORDER_TIME = 9;
        
        public final static int ORDER_ID = 10;
        
        public final static int MARKET_CODE = 11;
        
        public final static int STOCK_CODE = 12;
        
        public final static int ACCOUNT_ID = 13;
        
        public final static int HOST_MESSAGE = 14;
        
    }
    
    public OrderMain() {
        
        orderList = new ArrayList<OrderInfo>();
    }

    @Override
    public List getChildList() {
        return orderList;
    }

}
