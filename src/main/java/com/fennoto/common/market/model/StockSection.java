package com.fennoto.common.market.model;

import java.util.Vector;

public class StockSection extends MainModel {
    public String reqCode;
    public int reqLan;
    public Vector<StockSectionChildren> subList = new Vector<StockSectionChildren>();
}
