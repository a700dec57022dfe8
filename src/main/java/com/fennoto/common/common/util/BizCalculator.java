package com.fennoto.common.common.util;

import com.fennoto.common.market.model.StockPriceChildren;

public class BizCalculator {

	/** HK spread table: TICKS[i] applies below BANDS[i], TICKS[10] from 5000 up. */
	private static final double[] BANDS = { 0.25, 0.5, 10, 20, 100, 200, 500, 1000, 2000, 5000 };
	private static final double[] TICKS = { 0.001, 0.005, 0.01, 0.02, 0.05, 0.1, 0.2, 0.5, 1, 2, 5 };

	/** Change now - prev; 0 while either price is 0. */
	public static double getUpDown(float now, float prev) {
		return now == 0 || prev == 0 ? 0 : (double) now - prev;
	}

	public static String getUpDownString(float now, float prev, int accuracy) {
		return NumberUtil.getUpDown(now, prev, accuracy);
	}

	/** Percent change with "%"; a fall starts with "-". */
	public static String getUpDownExtentString(float now, float prev, int digits) {
		return NumberUtil.getDataExtent(now, prev, digits);
	}

	/** Tick for moving up from price: each band includes its lower bound. */
	public static double getPriceUpDiff(double price) {
		int i = 0;
		while (i < BANDS.length && price >= BANDS[i]) {
			i++;
		}
		return TICKS[i];
	}

	/** Tick for moving down from price: each band includes its upper bound. */
	public static double getPriceDownDiff(double price) {
		int i = 0;
		while (i < BANDS.length && price > BANDS[i]) {
			i++;
		}
		return TICKS[i];
	}

	/** Share of the ten buy (or sell) levels in the volume of both sides; -1 when both are empty. */
	public static double getCommissionRatio_10(StockPriceChildren c, boolean buy) {
		double b = c.buyVolume + c.buyVolume2 + c.buyVolume3 + c.buyVolume4 + c.buyVolume5 + c.buyVolume6
				+ c.buyVolume7 + c.buyVolume8 + c.buyVolume9 + c.buyVolume10;
		double s = c.sellVolume + c.sellVolume2 + c.sellVolume3 + c.sellVolume4 + c.sellVolume5
				+ c.sellVolume6 + c.sellVolume7 + c.sellVolume8 + c.sellVolume9 + c.sellVolume10;
		return b + s <= 0 ? -1 : (buy ? b : s) / (b + s);
	}
}
