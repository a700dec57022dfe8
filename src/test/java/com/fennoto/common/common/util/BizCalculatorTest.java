/*
 * Checks BizCalculator's price-tick bands, its change and percent strings and its ten-level volume
 * ratio, using single values at and around the band edges.
 */
package com.fennoto.common.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.fennoto.common.market.model.StockPriceChildren;

public class BizCalculatorTest {

	@Test
	public void upSpreadIncludesLowerBound() {
		assertEquals(0.001, BizCalculator.getPriceUpDiff(0.249f), 0);
		// 0.25 already takes the next band's 0.005 up tick, so a lower bound belongs to the band
		// above it.
		assertEquals(0.005, BizCalculator.getPriceUpDiff(0.25f), 0);
		assertEquals(0.02, BizCalculator.getPriceUpDiff(10f), 0);
		assertEquals(0.1, BizCalculator.getPriceUpDiff(100f), 0);
		assertEquals(5, BizCalculator.getPriceUpDiff(5000f), 0);
	}

	@Test
	public void downSpreadIncludesUpperBound() {
		// For a fall, the bound belongs to the band below: 0.25 steps down by 0.001 and 5000 by 2,
		// while 5000.5, past the bound, steps by 5.
		assertEquals(0.001, BizCalculator.getPriceDownDiff(0.25f), 0);
		assertEquals(0.01, BizCalculator.getPriceDownDiff(10f), 0);
		assertEquals(0.05, BizCalculator.getPriceDownDiff(20.05f), 0);
		assertEquals(2, BizCalculator.getPriceDownDiff(5000f), 0);
		assertEquals(5, BizCalculator.getPriceDownDiff(5000.5f), 0);
	}

	@Test
	public void upDownStringsMarkAFallWithMinus() {
		assertTrue(BizCalculator.getUpDown(10.5f, 10f) > 0);
		// A zero price gives no change rather than a fall of 10.
		assertEquals(0, BizCalculator.getUpDown(0f, 10f), 0);
		assertEquals("-0.10", BizCalculator.getUpDownString(9.9f, 10f, 2));
		assertEquals("10.00%", BizCalculator.getUpDownExtentString(11f, 10f, 2));
		assertEquals("-10.00%", BizCalculator.getUpDownExtentString(9f, 10f, 2));
		assertEquals("0.00%", BizCalculator.getUpDownExtentString(10f, 10f, 2));
		// A zero base gives 0.00% instead of dividing by zero.
		assertEquals("0.00%", BizCalculator.getUpDownExtentString(10f, 0f, 2));
	}

	@Test
	public void commissionRatioOverTenLevels() {
		StockPriceChildren c = new StockPriceChildren();
		// With no volumes set, the ratio is negative.
		assertTrue(BizCalculator.getCommissionRatio_10(c, true) < 0);
		c.buyVolume = 300;
		c.buyVolume10 = 200;
		c.sellVolume5 = 300;
		// The buy side is 300 + 200 = 500 of the total 800, so 500/800 = 0.625; the sell side is
		// 300/800 = 0.375.
		assertEquals(0.625, BizCalculator.getCommissionRatio_10(c, true), 1e-9);
		assertEquals(0.375, BizCalculator.getCommissionRatio_10(c, false), 1e-9);
	}
}
