package com.fennoto.common.market.model;

import java.util.Vector;

public class Rank extends MainModel {
    public char reqCode, reqGroup, resCode, resGroup, resSort;
    public int reqSort, reqMax, reqLan;
    public Vector<RankChildren> subList = new Vector<RankChildren>();
}
