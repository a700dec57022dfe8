package com.fennoto.common.market.model;

import java.io.Serializable;

public class StockSectionChildren implements Serializable {
    public int sectionId;
    public String sectionName;
}
