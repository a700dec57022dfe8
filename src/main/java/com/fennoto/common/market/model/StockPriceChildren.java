package com.fennoto.common.market.model;

public class StockPriceChildren extends BasePriceModel {
    public String code;
    public int date, time;
    public float buyPrice, buyPrice2, buyPrice3, buyPrice4, buyPrice5, buyPrice6, buyPrice7, buyPrice8, buyPrice9, buyPrice10;
    public float sellPrice, sellPrice2, sellPrice3, sellPrice4, sellPrice5, sellPrice6, sellPrice7, sellPrice8, sellPrice9, sellPrice10;
    public float buyVolume, buyVolume2, buyVolume3, buyVolume4, buyVolume5, buyVolume6, buyVolume7, buyVolume8, buyVolume9, buyVolume10;
    public float sellVolume, sellVolume2, sellVolume3, sellVolume4, sellVolume5, sellVolume6, sellVolume7, sellVolume8, sellVolume9, sellVolume10;
    public int buyBrokers, buyBrokers2, buyBrokers3, buyBrokers4, buyBrokers5, buyBrokers6, buyBrokers7, buyBrokers8, buyBrokers9, buyBrokers10;
    public int sellBrokers, sellBrokers2, sellBrokers3, sellBrokers4, sellBrokers5, sellBrokers6, sellBrokers7, sellBrokers8, sellBrokers9, sellBrokers10;
    public int neiPan, waiPan, tickCount, itemType, lotSize;
    public float pe, liangBi;

    /** Copies bid/ask prices, volumes and broker counts of levels 1-5 (and 6-10 when upToTen) from src into dst. */
    public static void copyBidAsk5Ext(StockPriceChildren dst, StockPriceChildren src, boolean upToTen) {
        dst.buyPrice = src.buyPrice; dst.buyPrice2 = src.buyPrice2; dst.buyPrice3 = src.buyPrice3; dst.buyPrice4 = src.buyPrice4; dst.buyPrice5 = src.buyPrice5;
        dst.sellPrice = src.sellPrice; dst.sellPrice2 = src.sellPrice2; dst.sellPrice3 = src.sellPrice3; dst.sellPrice4 = src.sellPrice4; dst.sellPrice5 = src.sellPrice5;
        dst.buyVolume = src.buyVolume; dst.buyVolume2 = src.buyVolume2; dst.buyVolume3 = src.buyVolume3; dst.buyVolume4 = src.buyVolume4; dst.buyVolume5 = src.buyVolume5;
        dst.sellVolume = src.sellVolume; dst.sellVolume2 = src.sellVolume2; dst.sellVolume3 = src.sellVolume3; dst.sellVolume4 = src.sellVolume4; dst.sellVolume5 = src.sellVolume5;
        dst.buyBrokers = src.buyBrokers; dst.buyBrokers2 = src.buyBrokers2; dst.buyBrokers3 = src.buyBrokers3; dst.buyBrokers4 = src.buyBrokers4; dst.buyBrokers5 = src.buyBrokers5;
        dst.sellBrokers = src.sellBrokers; dst.sellBrokers2 = src.sellBrokers2; dst.sellBrokers3 = src.sellBrokers3; dst.sellBrokers4 = src.sellBrokers4; dst.sellBrokers5 = src.sellBrokers5;
        if (!upToTen) return;
        dst.buyPrice6 = src.buyPrice6; dst.buyPrice7 = src.buyPrice7; dst.buyPrice8 = src.buyPrice8; dst.buyPrice9 = src.buyPrice9; dst.buyPrice10 = src.buyPrice10;
        dst.sellPrice6 = src.sellPrice6; dst.sellPrice7 = src.sellPrice7; dst.sellPrice8 = src.sellPrice8; dst.sellPrice9 = src.sellPrice9; dst.sellPrice10 = src.sellPrice10;
        dst.buyVolume6 = src.buyVolume6; dst.buyVolume7 = src.buyVolume7; dst.buyVolume8 = src.buyVolume8; dst.buyVolume9 = src.buyVolume9; dst.buyVolume10 = src.buyVolume10;
        dst.sellVolume6 = src.sellVolume6; dst.sellVolume7 = src.sellVolume7; dst.sellVolume8 = src.sellVolume8; dst.sellVolume9 = src.sellVolume9; dst.sellVolume10 = src.sellVolume10;
        dst.buyBrokers6 = src.buyBrokers6; dst.buyBrokers7 = src.buyBrokers7; dst.buyBrokers8 = src.buyBrokers8; dst.buyBrokers9 = src.buyBrokers9; dst.buyBrokers10 = src.buyBrokers10;
        dst.sellBrokers6 = src.sellBrokers6; dst.sellBrokers7 = src.sellBrokers7; dst.sellBrokers8 = src.sellBrokers8; dst.sellBrokers9 = src.sellBrokers9; dst.sellBrokers10 = src.sellBrokers10;
    }
}
