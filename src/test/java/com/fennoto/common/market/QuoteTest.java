/*
 * Robolectric tests of the quote screens: price detail with ten levels, the minute chart, the tick
 * list, K-line day and week bars, the teletext view with broker queues, pushed updates, and two
 * web pages. The @Before method logs in through the delayed service; the teletext tests log in
 * again on the 7710 server. detail opens a screen through StartForDetail with the IDS list, so the
 * top bar's arrows step through those codes. touch, more and arrow drive a ToolBar by coordinates
 * or by menu entry. MarketServer.subscribed and MarketServer.move check and trigger the server's
 * pushes.
 */
package com.fennoto.common.market;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennoto.common.common.component.BrokersView;
import com.fennoto.common.common.component.ToolBar;
import com.fennoto.common.common.component.ToolBarMember;
import com.fennoto.common.market.model.BrokerList;
import com.fennoto.common.market.model.KLineChildren;
import com.fennoto.common.market.model.StockPriceChildren;
import com.fennoto.common.market.model.TradeChildren;
import com.velverio.cjs.R;

import java.io.IOException;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.MarketServer;

public class QuoteTest extends AppTest {
	/**
	 * Arrow stepping order. From E00005 the down arrow goes to E00700; from E00941 the up arrow
	 * also reaches E00700.
	 */
	static final String[] IDS = {"E00005", "E00700", "E00941"};
	MainActivity main;

	/** No screen of an earlier test polling; the delayed login (the stand-in's data as in its file, moves only by MarketServer.move). */
	@Before
	public void login() {
		main = loginDelayed();
	}

	/** Opens a detail screen as the lists do: StartForDetail loads the price and minute chart, then starts it. */
	<T extends Activity> T detail(String code, Class<T> type) {
		new StartForDetail().foward(main, code, IDS, type, false);
		// started returns the activity StartForDetail launched from main.
		return started(main, type);
	}

	static void touch(ToolBar bar, float x) {
		// Calls the bar's onTouch directly with ACTION_UP at y = 5, then idles the looper so the
		// resulting work runs.
		bar.onTouch(bar, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 5, 0));
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** Opens the "more" menu of the bottom bar and taps its entry with that label. */
	static void more(ToolBar bar, int entry) {
		tapLabel(bar, R.string.bottom_more);
		// The latest dialog is the "more" menu. Its grid items are ToolBarMembers, matched by
		// string resource id; a missing entry fails the test with AssertionError.
		GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.gridview);
		for (int i = 0; i < grid.getCount(); i++)
			if (((ToolBarMember) grid.getItemAtPosition(i)).getStringResourceID() == entry) { grid.performItemClick(null, i, i); return; }
		throw new AssertionError("no entry " + entry);
	}

	/** Taps the top bar's prev or next arrow ("upImageLeft" / "downImageLeft"), placed when the bar is drawn. */
	static void arrow(ToolBar top, String which) {
		// Drawing places the arrows, and the private field then holds the arrow's x; adding 2
		// lands the touch inside it. Unlike NewsTest.tap the bitmap takes the bar's own size, so
		// the bar must already have a non-zero size.
		top.draw(new Canvas(Bitmap.createBitmap(top.getWidth(), top.getHeight(), Bitmap.Config.ARGB_8888)));
		touch(top, (float) ReflectionHelpers.getField(top, which) + 2);
	}

	@Test
	public void priceDetailShowsLastPriceAndTenLevels() {
		PriceDetail p = detail("E00941", PriceDetail.class);
		StockPriceChildren c = (StockPriceChildren) p.getStockPrice().child;
		assertEquals("中國移動", c.name);
		// A delta of 0 demands the exact float that was parsed.
		assertEquals(66.65f, c.nominalPrice, 0);
		assertEquals(66.75f, c.prvClosePrice, 0);
		assertEquals(66.6f, c.buyPrice, 0);
		assertEquals(66.15f, c.buyPrice10, 0);
		assertEquals(3500f, c.sellVolume, 0);
		assertEquals(67.1f, c.sellPrice10, 0);
		assertTrue(toolBar(p, R.id.topLinearLayout).getTitleText().startsWith("中國移動[00941]"));
	}

	@Test
	public void detailTrendShowsMinutesAndStepsThroughIds() throws IOException {
		DetailTrend t = detail("E00005", DetailTrend.class);
		assertEquals(62.2f, t.getTimerGraphics().prvClosePrice, 0);
		assertEquals(62.3f, t.getTimerGraphics().subList.lastElement().price, 0);
		ToolBar top = toolBar(t, R.id.topLinearLayout);
		arrow(top, "downImageLeft");
		waitUntil(() -> top.getTitleText().startsWith("騰訊控股[00700]"), 15000);
		assertEquals(395f, t.getTimerGraphics().prvClosePrice, 0);
		MarketServer server = MarketServer.start(7709);
		// The down arrow moves to E00700 and its previous close of 395. The server must then hold
		// a push subscription for the new code.
		waitUntil(() -> server.subscribed("E00700"), 15000); // pushes follow the switch
		arrow(top, "upImageLeft");
		waitUntil(() -> top.getTitleText().startsWith("滙豐控股[00005]"), 15000);
	}

	@Test
	public void detailListShowsTheLastTicks() throws IOException {
		PriceDetail p = detail("E00941", PriceDetail.class);
		tapLabel(toolBar(p, R.id.bottomLinearLayout), R.string.bottom_detail);
		DetailList d = started(p, DetailList.class);
		List<TradeChildren> ticks = d.getTrade().subList;
		assertEquals(4, ticks.size()); // a delayed service keeps the last 4 ticks
		TradeChildren last = ticks.get(3);
		assertEquals(141727, last.time);
		assertEquals(66.65f, last.price, 0);
		assertEquals(5000f, last.share, 0);
		assertEquals(6998, last.brokerNo);
		ToolBar top = toolBar(d, R.id.topLinearLayout);
		arrow(top, "upImageLeft");
		waitUntil(() -> top.getTitleText().startsWith("騰訊控股[00700]"), 15000);
		MarketServer server = MarketServer.start(7709);
		waitUntil(() -> server.subscribed("E00700"), 15000); // pushes follow the switch
	}

	@Test
	public void klineShowsDayBarsThenWeekBars() {
		DetailTrend t = detail("E00941", DetailTrend.class);
		tapLabel(toolBar(t, R.id.bottomLinearLayout), R.string.menu_kline);
		KLineActivity k = started(t, KLineActivity.class);
		// Day bars come first: 26 of them, the last closing at 66.65.
		List<KLineChildren> bars = k.getKLine().subList;
		assertEquals(26, bars.size());
		assertEquals(20250110, bars.get(25).date);
		assertEquals(66.65f, bars.get(25).closePrice, 0);
		tapLabel(toolBar(k, R.id.bottomLinearLayout), R.string.bottom_week);
		// The week tab replaces the list with 6 bars; the last week closes at the same 66.65.
		waitUntil(() -> k.getKLine().subList.size() == 6, 15000);
		KLineChildren week = k.getKLine().subList.get(5);
		assertEquals(67f, week.openPrice, 0);
		assertEquals(67.6f, week.highPrice, 0);
		assertEquals(66.65f, week.closePrice, 0);
	}

	@Test
	public void teletextShowsDepthAndBrokerQueueWithNames() {
		// Logs in again on the 7710 server as demo before opening the teletext view.
		main = loginMarket(1, "demo", "demo123");
		new TeletextPriceSearcher().search(main, "941");
		TeletextActivity t = started(main, TeletextActivity.class);
		ViewGroup queues = t.findViewById(R.id.Content_bottom_LinearLayout);
		// Waits until the second queue view's private brokerList is set, read by reflection.
		waitUntil(() -> ReflectionHelpers.getField(queues.getChildAt(1), "brokerList") != null, 15000);
		assertEquals("\u2193 66.650", ((TextView) t.findViewById(R.id.teletext_current_price)).getText().toString());
		// The change against the previous close: 66.65 − 66.75 = −0.100, and −0.1 / 66.75 ≈
		// −0.15%. The down arrow on the price matches the fall.
		assertEquals("-0.100 -0.15%", ((TextView) t.findViewById(R.id.teletext_updown)).getText().toString());
		assertEquals(67.1f, ((StockPriceChildren) t.getStockPrice().child).sellPrice10, 0);
		BrokerList bid = ReflectionHelpers.getField(queues.getChildAt(0), "brokerList");
		BrokerList ask = ReflectionHelpers.getField(queues.getChildAt(1), "brokerList");
		assertEquals(3436, bid.brokers.get(0).brokerCode);
		assertEquals(6387, ask.brokers.get(0).brokerCode);
		assertEquals("峽灣", BrokersMap.getInstance().getSimpleName(3436));
		assertEquals("鳶尾", BrokersMap.getInstance().getSimpleName(6387));
		ViewGroup top = t.findViewById(R.id.Content_Top_LinearLayout);
		for (int i = 0; i < 2; i++) // a tap expands the broker queues, a second one restores the layout
			queues.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		// After two taps both weights are back at 1.
		assertEquals(1f, ((LinearLayout.LayoutParams) top.getLayoutParams()).weight, 0);
		assertEquals(1f, ((LinearLayout.LayoutParams) queues.getLayoutParams()).weight, 0);
	}

	@Test
	public void teletextStepsFromAStockToAnIndex() {
		main = loginMarket(1, "demo", "demo123");
		// The code list pairs the stock with index EHSCEI, so the down arrow steps to the index.
		new StartForDetail().foward(main, "E00941", new String[] {"E00941", "EHSCEI"}, TeletextActivity.class, false);
		waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null, 15000);
		ActivityController<TeletextActivity> c = Robolectric.buildActivity(TeletextActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		TeletextActivity t = c.get();
		ViewGroup queues = t.findViewById(R.id.Content_bottom_LinearLayout);
		waitUntil(() -> ReflectionHelpers.getField(queues.getChildAt(1), "brokerList") != null, 15000);
		arrow(toolBar(t, R.id.Top_LinearLayout), "downImageLeft");
		waitUntil(() -> shadowOf(t).peekNextStartedActivity() != null, 15000);
		// The intent from the arrow is delivered to the same activity through pause, newIntent and
		// resume.
		c.pause().newIntent(shadowOf(t).getNextStartedActivity()).resume();
		waitUntil(() -> t.getTrade() != null && "EHSCEI".equals(t.getTrade().reqKey), 15000);
		assertEquals(10, t.getTrade().reqMax); // an index's ten ticks
		assertFalse(queues.getChildAt(0) instanceof BrokersView); // no broker queues for an index
	}

	@Test
	public void pushedPriceAndTickReachTheOpenScreen() throws IOException {
		new TeletextPriceSearcher().search(main, "388");
		TeletextActivity t = started(main, TeletextActivity.class);
		MarketServer server = MarketServer.start(7709);
		waitUntil(() -> server.subscribed("E00388"), 15000);
		assertTrue(MarketServer.move("E00388")); // 294.8 to 295
		TextView price = t.findViewById(R.id.teletext_current_price);
		// A rise shows the up arrow and three decimals.
		waitUntil(() -> price.getText().toString().equals("\u2191 295.000"), 15000);
		waitUntil(() -> t.getTrade().subList.lastElement().price == 295f, 15000);
		// After the push the bid moves to 294.8.
		waitUntil(() -> ((StockPriceChildren) t.getStockPrice().child).buyPrice == 294.8f, 15000);
		DetailTrend us = detail("NMSFT", DetailTrend.class); // one trading session
		waitUntil(() -> server.subscribed("NMSFT"), 15000);
		assertTrue(MarketServer.move("NMSFT")); // 420.13 to 420.14
		waitUntil(() -> us.getTimerGraphics().subList.lastElement().price == 420.14f, 15000);
	}

	@Test
	public void qqPricePageOfTheStock() {
		DetailTrend t = detail("E00700", DetailTrend.class);
		// Opens the price-page entry from the "more" menu; the page URL ends with the code in hk
		// form.
		more(toolBar(t, R.id.bottomLinearLayout), R.string.menu_qq_price);
		QQPriceWebView q = started(t, QQPriceWebView.class);
		WebView web = (WebView) ((ViewGroup) q.findViewById(R.id.DetailTrend_LinearLayout)).getChildAt(0);
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("id=hk00700"));
	}

	@Test
	public void adrIconOpensTheAdrPage() {
		PriceDetail p = detail("E00005", PriceDetail.class);
		// Clicking the ADR icon opens ADRWebView, whose URL ends with the code without its prefix.
		p.getADRImageView().performClick();
		ADRWebView a = next(p, ADRWebView.class);
		WebView web = (WebView) ((ViewGroup) a.findViewById(R.id.DetailTrend_LinearLayout)).getChildAt(0);
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("Adr.aspx?q=00005"));
		assertNull(detail("E00388", PriceDetail.class).getADRImageView()); // not in market_adr_stocks
	}
}
