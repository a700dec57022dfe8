package com.fennoto.common.market;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Spinner;

import com.fennoto.common.common.component.ToolBarMember;
import com.fennoto.common.common.util.Tools;
import com.fennoto.common.market.model.StockPrice;
import com.fennoto.common.market.service.GlobalUtil;
import com.velverio.cjs.R;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/** The list screens from the main menu and the toolbars, against the market stand-in's data. */
public class ListsTest extends AppTest {
	/**
	 * The grid positions used are 0 for the watch list, 1 the index list, 3 the rank list and 5
	 * the history list.
	 */
	static <T extends Activity> T open(MainActivity main, int item, Class<T> type) {
		((GridView) main.findViewById(R.id.GridView)).performItemClick(null, item, item);
		return next(main, type);
	}


	/** The DataTable's cells once its first row's code (the last column) is the one given. */
	static CharSequence[][] cells(MarketDataTableUITemplate list, String firstCode) {
		// Waits up to 10 s until the first row's last column, the code, equals firstCode; a
		// non-empty table showing another code keeps the wait going.
		waitUntil(() -> { CharSequence[][] c = list.getDataTable().getCellValues();
			return c != null && c.length > 0 && firstCode.equals(String.valueOf(c[0][list.getDataTable().getHeaderTitles().length - 1])); }, 10000);
		return list.getDataTable().getCellValues();
	}

	static String col(CharSequence[][] cells, int j) {
		return Arrays.stream(cells).map(r -> String.valueOf(r[j])).collect(Collectors.joining(","));
	}

	static void clickRow(MarketDataTableUITemplate list, int row) {
		View r = list.getDataTable().findViewById(row);
		// A down and an up at (1,1) make the tap, and the row views use their row index as id.
		for (int a : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) r.dispatchTouchEvent(MotionEvent.obtain(0, 0, a, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static View key(View v, String text) {
		// A depth-first search of the view tree for the first Button whose text equals the key
		// label; it returns null when none matches, which type does not guard.
		if (v instanceof Button && text.contentEquals(((Button) v).getText())) return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = key(((ViewGroup) v).getChildAt(i), text);
			if (f != null) return f;
		}
		return null;
	}

	/** Presses the on-screen keys, then the search/OK button. */
	static void type(Activity a, int ok, String... keys) {
		for (String k : keys) key(a.getWindow().getDecorView(), k).performClick();
		a.findViewById(ok).performClick();
	}

	/** Clicks the item with the label given in the menu dialog shown last. */
	static void menu(int label) {
		GridView g = ShadowDialog.getLatestDialog().findViewById(R.id.gridview);
		// Every matching entry is clicked, since the loop does not stop at the first.
		for (int p = 0; p < g.getAdapter().getCount(); p++)
			if (((ToolBarMember) g.getAdapter().getItem(p)).getStringResourceID() == label) g.performItemClick(null, p, p);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static <T extends Activity> T topRight(MarketDataTableUITemplate list, Class<T> type) {
		// Taps one pixel inside the right edge of the top toolbar.
		NewsTest.tap(list.getTopToolBar(), list.getTopToolBar().getWidth() - 1);
		return next(list, type);
	}

	@Test
	public void indexListShowsEveryTab() {
		IndexList list = open(loginMarket(1, "demo", "demo123"), 1, IndexList.class);
		ViewGroup bar = (ViewGroup) list.getCenterLinearLayout().getChildAt(0);
		// Each tab lists its first row's code, the value column of its first and last rows, and
		// its row count.
		String[][] tabs = {{"HSI", "19323.00", "3688.70", "3"}, {"HIFC", "19773", "7.3388", "5"}, {"1A0001", "3304.00", "2133.90", "8"},
				{"DJI", "41991.00", "5901.90", "3"}, {"DJ", "41991.00", "1571.60", "15"}};
		assertEquals(tabs.length, bar.getChildCount());
		for (int i = 0; i < tabs.length; i++) {
			bar.getChildAt(i).performClick();
			// cells waits until the first code has changed to this tab's own, so the previous
			// tab's rows are never asserted.
			CharSequence[][] c = cells(list, tabs[i][0]);
			assertEquals(String.join(" ", tabs[i]), tabs[i][0] + " " + c[0][1] + " " + c[c.length - 1][1] + " " + c.length);
		}
	}

	@Test
	public void rankListThenRankSpinnerChoosesMarketGroupAndSort() {
		MainActivity main = loginDelayed();
		((GridView) main.findViewById(R.id.GridView)).performItemClick(null, 3, 3);
		// The controller is kept so that the same RankList instance can later receive
		// RankSpinner's intents through pause, newIntent and resume.
		ActivityController<RankList> rc = Robolectric.buildActivity(RankList.class, shadowOf(main).getNextStartedActivity()).setup();
		RankList list = rc.get();
		CharSequence[][] hk = cells(list, "00700");
		assertEquals("00700,00005,00388,00941", col(hk, 3));
		assertEquals("396.200 0.30", hk[0][1] + " " + hk[0][2]);

		RankSpinner sp = topRight(list, RankSpinner.class);
		Spinner market = sp.findViewById(R.id.Code_Spinner), group = sp.findViewById(R.id.Group_Spinner);
		// Choosing the last market leaves the group spinner on All.
		market.setSelection(market.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("All", group.getSelectedItem());
		((Spinner) sp.findViewById(R.id.Sort_Spinner)).setSelection(8);
		sp.findViewById(R.id.ButtonOk).performClick();
		// RankSpinner's result intent is delivered back to the same list, which then reloads with
		// MSFT first.
		rc.pause().newIntent(shadowOf(sp).getNextStartedActivity()).resume();
		CharSequence[][] us = cells(list, "MSFT");
		assertEquals("MSFT,AAPL", col(us, 3));
		assertEquals("Turnover 420.13", list.getDataTable().getHeaderTitles()[2] + " " + us[0][1]);

		sp = topRight(list, RankSpinner.class);
		((Spinner) sp.findViewById(R.id.Code_Spinner)).setSelection(3); // Shanghai and Shenzhen
		shadowOf(Looper.getMainLooper()).idle();
		((Spinner) sp.findViewById(R.id.Sort_Spinner)).setSelection(3);
		sp.findViewById(R.id.ButtonOk).performClick();
		rc.pause().newIntent(shadowOf(sp).getNextStartedActivity()).resume();
		CharSequence[][] ab = cells(list, "A000001");
		// Sort 3 orders the Shanghai and Shenzhen rows by column 2 ascending: -0.51, 0.24, 0.32,
		// 0.90.
		assertEquals("A000001,B600519,A000858,B601318 -0.51,0.24,0.32,0.90", col(ab, 3) + " " + col(ab, 2));
	}

	@Test
	public void watchListAddsFromChoiceInputSearchListAndQuoteMenu() {
		ChoiceList choice = open(loginDelayed(), 0, ChoiceList.class);
		assertEquals("1A0001,399001,HSI,HIFC,399300", col(cells(choice, "1A0001"), 10));
		NewsTest.tab(choice, 4, 6);
		menu(R.string.menu_add);
		ChoiceInput in = next(choice, ChoiceInput.class);
		// Typing 0 matches several stocks, so a SearchList opens; its row 1 is the one added,
		// 00700 in the final list.
		type(in, R.id.ButtonOk, "0");
		clickRow(started(in, SearchList.class), 1);
		// Del clears the 0, then 941 has a single hit and is added directly; the wait reads the
		// stored watch codes until E00941 is among them.
		type(in, R.id.ButtonOk, "Del", "9", "4", "1");
		waitUntil(() -> Arrays.asList(Tools.getMyChoiceCodes(in)).contains("E00941"), 10000);

		InquiryActivity inq = topRight(choice, InquiryActivity.class);
		// 388 has a single hit, so the inquiry opens its quote screen.
		type(inq, R.id.inquiry_ok, "3", "8", "8");
		DetailTrend quote = started(inq, DetailTrend.class);
		// Paused so that its polling does not hold DataService's one request slot while the
		// quote's menu is used.
		inq.onPause();
		// The same quote is added twice: the first add gives add_info and the second
		// market_choice_exist, so a duplicate is refused.
		for (int text : new int[] {R.string.add_info, R.string.market_choice_exist}) {
			NewsTest.tab(quote, 4, 6);
			menu(R.string.menu_add);
			assertEquals(quote.getString(text), ShadowToast.getTextOfLatestToast());
		}
		NewsTest.tab(in, 0, 5);
		// The three added codes follow the original five in the order they were added, with their
		// delayed prices.
		CharSequence[][] c = cells(next(in, ChoiceList.class), "1A0001");
		assertEquals("1A0001,399001,HSI,HIFC,399300,00700,00941,00388", col(c, 10));
		assertEquals("396.200 66.650 294.800", c[5][1] + " " + c[6][1] + " " + c[7][1]);
	}

	@Test
	public void historyListShowsTheQuotesOpenedNewestFirst() {
		// The history is a static list, cleared so that entries from earlier tests do not appear.
		GlobalUtil.stockHistory.clear();
		MainActivity main = loginDelayed();
		IndexList index = open(main, 1, IndexList.class);
		cells(index, "HSI");
		// Rows 1, 2 and 1 are opened: the repeated quote is listed once and moves to the front,
		// giving HSCEI and then HSCCI.
		for (int row : new int[] {1, 2, 1}) {
			clickRow(index, row);
			started(index, DetailTrend.class);
		}
		CharSequence[][] c = cells(open(main, 5, HistoryList.class), "HSCEI");
		assertEquals("HSCEI,HSCCI", col(c, 10));
		assertEquals("6998.40 3688.70", c[0][1] + " " + c[1][1]);
	}

	@Test
	public void searchOneHitOpensTheQuoteSeveralTheListNoneATip() {
		InquiryActivity inq = topRight(open(loginDelayed(), 1, IndexList.class), InquiryActivity.class);
		// 700 has a single hit, which opens its quote directly.
		type(inq, R.id.inquiry_ok, "7", "0", "0");
		assertEquals("E00700", ((StockPrice) started(inq, DetailTrend.class).getIntent().getSerializableExtra("stockprice")).reqCode);
		// Here no stock matches, so only the inquiry_empty toast appears and no screen starts.
		type(inq, R.id.inquiry_ok, "9", "9");
		waitUntil(() -> inq.getString(R.string.inquiry_empty).equals(ShadowToast.getTextOfLatestToast()), 10000);
		inq.findViewById(R.id.keyborad_clearall).performClick();
		// The market type button switches the search market, so the letter a finds NAAPL; it is
		// pressed again below to switch back.
		inq.findViewById(R.id.marketType).performClick();
		type(inq, R.id.inquiry_ok, "a");
		assertEquals("NAAPL", ((StockPrice) started(inq, DetailTrend.class).getIntent().getSerializableExtra("stockprice")).reqCode);
		inq.findViewById(R.id.marketType).performClick();
		// Del removes the a, and 0 then matches several stocks, so a SearchList opens.
		type(inq, R.id.inquiry_ok, "Del", "0");
		SearchList list = started(inq, SearchList.class);
		inq.onPause();
		assertEquals("00005,00700,00941,00388,000001,000858", col(list.getDataTable().getCellValues(), 0));

		// Pairs of the nextactivity extra and the screen a row tap must start; null keeps the
		// default quote screen, DetailTrend.
		String[][] nexts = {{null, "DetailTrend"}, {"PriceDetail", "PriceDetail"}, {"teletext", "TeletextActivity"}, {"DetailList", "DetailList"}, {"KLine", "KLineActivity"}};
		for (String[] n : nexts) {
			// Each case gets a copy of the search intent with periodtype 3 added, so every
			// SearchList is built fresh before row 1 is tapped.
			SearchList s = Robolectric.buildActivity(SearchList.class, new Intent(list.getIntent()).putExtra("nextactivity", n[0]).putExtra("periodtype", 3)).setup().get();
			clickRow(s, 1);
			waitUntil(() -> shadowOf(s).peekNextStartedActivity() != null, 10000);
			// The short class name is cut to the part after its last dot before it is compared
			// with the expected name.
			assertEquals(n[1], shadowOf(s).getNextStartedActivity().getComponent().getShortClassName().replaceFirst(".*\\.", ""));
		}
	}
}
