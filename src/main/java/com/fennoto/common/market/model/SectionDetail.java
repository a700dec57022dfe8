package com.fennoto.common.market.model;

public class SectionDetail extends MainModel {
    public String reqCode, context;
    public int reqLan, sectionId;
}
