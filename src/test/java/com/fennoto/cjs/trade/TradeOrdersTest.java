package com.fennoto.cjs.trade;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.fennoto.cjs.trade.model.FundsInfo;
import com.fennoto.cjs.trade.service.GlobalUtilTrade;
import com.fennoto.cjs.trade.service.TradeDataService;
import com.fennoto.common.common.component.DataTable;
import com.fennoto.common.common.component.ToolBar;
import com.fennoto.common.common.component.ToolBarMember;
import com.fennoto.common.market.AppTest;
import com.fennoto.common.market.MainActivity;
import com.fennoto.common.market.PriceDetail;
import com.fennoto.common.market.StartForDetail;
import com.fennoto.common.market.service.GlobalUtil;
import com.velverio.cjs.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import standin.TradeServer;

public class TradeOrdersTest extends AppTest {

	/** A spinner's selection reaches its listener at layout, as on a device (BuyOrSaleActivity selects before its buttons are set). */
	@Before
	public void steadyQuotesRealSpinners() throws Exception {
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
	}

	/** Also stops the trade stand-in, so that no push of this test reaches the next one's screens. */
	@After
	public void restore() {
		// Cleared so that test classes run later in the same JVM get Robolectric's default spinner
		// behaviour again.
		System.clearProperty("robolectric.useRealSpinnerSelection");
		TradeServer.stop();
	}


	/** The rows of the screen's DataTable, once it has some. */
	static CharSequence[][] cells(Activity a) {
		DataTable t = a.findViewById(R.id.data_table);
		// A one-element holder, because the lambda cannot assign a local; it also carries out of
		// the wait the value read on the passing check, so the rows returned are the non-null ones
		// that were seen.
		CharSequence[][][] cells = new CharSequence[1][][];
		waitUntil(() -> (cells[0] = t.getCellValues()) != null, 15000);
		return cells[0];
	}

	static List<String> column(Activity a, int col) {
		List<String> l = new ArrayList<>();
		for (CharSequence[] r : cells(a)) l.add(r[col].toString());
		return l;
	}

	/** Taps row r of the screen's DataTable, once it has that row. */
	static void tapRow(Activity a, int r) {
		View[] row = new View[1];
		// Row views carry their row index as id, so findViewById(r) finds row r, and it stays null
		// until the table has drawn that many rows.
		waitUntil(() -> (row[0] = a.findViewById(R.id.data_table).findViewById(r)) != null, 15000);
		// A down then an up at (5,5), inside the row, make the tap; the idle afterwards runs
		// whatever the tap queued on the main looper.
		row[0].dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		row[0].dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the row whose order id (column 10) is the one given, once the table lists it. */
	static void tapOrder(Activity a, String id) {
		// The wait comes first because the table may be filled before the order arrives; column 10
		// is then read again for the index, e.g. ids [904, 903] tap row 1 for 903.
		waitUntil(() -> column(a, 10).contains(id), 15000);
		tapRow(a, column(a, 10).indexOf(id));
	}

	static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

	static void enter(Activity a, int id, String s) { ((EditText) a.findViewById(id)).setText(s); }

	/** Waits until the order screen shows the stock's quote. */
	static void quoted(BuyOrSaleActivity b) {
		// Any check of prices, ticks or totals must come after this wait, since the bid field
		// starts with "-" until the quote arrives.
		waitUntil(() -> !text(b, R.id.buyfristTextView).startsWith("-"), 15000);
	}

	/** Presses the order button and accepts the price prompts; the confirmation shown, or null when the app refused. */
	static CommisionDialog confirm(BuyOrSaleActivity b) {
		// The dialog newest before the click is the marker: only a newer dialog means the app
		// answered with a prompt or the confirmation.
		Dialog before = ShadowDialog.getLatestDialog();
		b.findViewById(R.id.buyButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Each new AlertDialog is a price prompt and is accepted; the loop ends when no newer
		// dialog appears (a refusal, shown with a toast in the tests below) or when the newest is
		// the confirmation.
		while (ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof AlertDialog) {
			before = ShadowDialog.getLatestDialog();
			((AlertDialog) before).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Null means the last click produced nothing new: without prompts the order button itself
		// was refused, after prompts the last acceptance was.
		return ShadowDialog.getLatestDialog() != before ? (CommisionDialog) ShadowDialog.getLatestDialog() : null;
	}

	/** Types the trading password into the confirmation, sends the order and closes the result. */
	static void send(CommisionDialog d, String pwd) {
		((EditText) d.findViewById(R.id.tradepassEdit)).setText(pwd);
		d.findViewById(R.id.ButtonOk).performClick();
		// The order goes out on a worker thread; the wait ends once the confirmation has closed
		// and the result AlertDialog is newest, and dismissing it leaves a clean marker for the
		// next confirm.
		waitUntil(() -> !d.isShowing() && ShadowDialog.getLatestDialog() instanceof AlertDialog, 20000);
		((AlertDialog) ShadowDialog.getLatestDialog()).dismiss();
	}

	/** The props named, of the last order request the trade stand-in received. */
	static String lastOrder(String... keys) {
		List<TradeServer.Req> got = TradeServer.received();
		TradeServer.Req r = null;
		// Of all requests received, the last one with function 31008 is kept, so after two orders
		// the second is read; callers call this only after send, so one exists.
		for (TradeServer.Req q : got) if (q.func == 31008) r = q;
		StringBuilder s = new StringBuilder();
		// Values are joined with single spaces in the order of the keys, e.g. OAT, OID gives "3
		// 904".
		for (String k : keys) s.append(s.length() > 0 ? " " : "").append(r.props.get(k));
		return s.toString();
	}

	/** The funds screen's order tab, once the screen has loaded (as the user waits for it). */
	static BuyOrSaleActivity orderScreen(FundsActivity funds) {
		// cells blocks until the holdings table is filled, so the order tab is tapped on a loaded
		// screen.
		cells(funds);
		tapLabel(funds.findViewById(R.id.bottomToolBar), R.string.bottom_menu_order);
		return next(funds, BuyOrSaleActivity.class);
	}

	/** The change tab of the order screen, then the order with that id: the order is loaded for a change. */
	static BuyOrSaleActivity changeOrder(String id) {
		BuyOrSaleActivity b = orderScreen(loginTrade("100001", "123456"));
		// The change tab lists the orders; tapping one fills the order fields, and quoted then
		// waits for the stock's quote so the form is complete.
		tapLabel(toolBar(b, R.id.switchmenu), R.string.trade_bottom_change);
		tapOrder(b, id);
		quoted(b);
		return b;
	}

	@Test
	public void fundsShowCashAndPositionsAtMarketPrices() {
		FundsActivity funds = loginTrade("100001", "123456");
		CharSequence[][] rows = cells(funds);
		FundsInfo hkd = null; // what the funds view draws for HKD: the last HKD entry
		for (FundsInfo f : GlobalUtilTrade.mutil_Rates) if ("HKD".equals(f.Currency_Code)) hkd = f;
		// Buy capacity plus cash on hold, 470000 + 30000, makes up the 500000 cash balance.
		assertEquals("HKD 500000 470000 30000", hkd.Currency_Code + " " + hkd.cashBalance + " " + hkd.buyCapacity + " " + hkd.cashOnHold);
		assertEquals(385732.5, Double.parseDouble(hkd.totalValue), 0.01); // the holdings at the market stand-in's prices
		// Row 0 in figures: 2000 shares at 62.300 is 124600, shown as 12.46萬; the gain (62.300 −
		// 55.100) × 2000 = 14400 shows as 1.44萬, and 7.2 / 55.1 ≈ 13.07%.
		assertEquals("[滙豐控股, 62.300, 1600, 2000, 12.46萬, 55.100, 13.070, 1.44萬, 400, 0, 0, 0, 2000, 港股, 00005]", Arrays.toString(rows[0]));
		assertEquals(4, rows.length);
	}

	@Test
	public void holdingDetailStepsAndSells() {
		FundsActivity funds = loginTrade("100001", "123456");
		tapRow(funds, 2);
		StockDetailActivity d = next(funds, StockDetailActivity.class);
		// Row 2 of the holdings is 00700; valueCells[14] holds the code and is filled from a
		// worker, hence the waits.
		waitUntil(() -> d.valueCells[14].getText().length() > 0, 5000);
		assertEquals("騰訊控股 396.200 00700", d.valueCells[0].getText() + " " + d.valueCells[1].getText() + " " + d.valueCells[14].getText());
		ToolBar bar = d.findViewById(R.id.bottomToolBar);
		// Next follows the holdings table from row 2 to row 3, 00941, which is the last of the 4
		// rows, so a second next only shows a toast.
		tapLabel(bar, R.string.menu_next);
		waitUntil(() -> "00941".equals(d.valueCells[14].getText().toString()), 5000);
		Instrumentation ins = ShadowInstrumentation.getInstrumentation(); // the user leaves the screen and comes back
		ins.callActivityOnPause(d);
		ins.callActivityOnResume(d);
		waitUntil(() -> d.valueCells[14].getText().length() > 0, 5000);
		assertEquals("00941", d.valueCells[14].getText().toString()); // still the holding stepped to
		tapLabel(bar, R.string.menu_next);
		assertEquals(d.getString(R.string.trade_no_next_msg), ShadowToast.getTextOfLatestToast());
		tapLabel(bar, R.string.menu_prev);
		waitUntil(() -> "00700".equals(d.valueCells[14].getText().toString()), 5000);
		tapLabel(bar, R.string.menu_sell);
		// getNextStartedActivity consumes the intent, so the sell screen is checked through its
		// extras but never built.
		Intent sell = shadowOf(d).getNextStartedActivity();
		assertEquals(BuyOrSaleActivity.class.getName(), sell.getComponent().getClassName());
		assertEquals("S 00700", sell.getSerializableExtra("type") + " " + sell.getSerializableExtra("stockCode"));
	}

	@Test
	public void buyOrderWithQuoteTicksLotsFeeAndTradingPassword() {
		BuyOrSaleActivity b = orderScreen(loginTrade("100001", "123456"));
		// Focus moves from the code field to the price field, as a user's would after typing the
		// code; only then is the quote waited for.
		b.findViewById(R.id.stockCodeEditText).requestFocus();
		enter(b, R.id.stockCodeEditText, "700");
		b.findViewById(R.id.stockPriceEditText).requestFocus();
		quoted(b);
		assertEquals("騰訊控股 100 396.000/396.200", text(b, R.id.stockNameTextView) + " " + text(b, R.id.lotTextView) + " "
				+ text(b, R.id.buyfristTextView) + "/" + text(b, R.id.salefristTextView));
		enter(b, R.id.stockPriceEditText, "396.2");
		// ButtonAdd raises the price by one up tick: at 396.2 that tick is 0.2, giving 396.400,
		// and both ticks shown at 396.400 are 0.200.
		b.findViewById(R.id.ButtonAdd).performClick();
		assertEquals("396.400 0.200/0.200", text(b, R.id.stockPriceEditText) + " " + text(b, R.id.diffTextView));
		enter(b, R.id.stockNumberEditText, "150");
		// 150 is not a whole number of the 100-share lot shown above, so the button is refused
		// with a toast and confirm returns null.
		assertNull(confirm(b));
		assertEquals(b.getString(R.string.trade_invalid_volumn), ShadowToast.getTextOfLatestToast());
		enter(b, R.id.stockNumberEditText, "200");
		assertEquals("79566.54", text(b, R.id.totalTextView)); // 79280 + commission 198.20, levy 6.34, stamp 80, CCASS 2
		CommisionDialog d = confirm(b);
		// The confirmation shows the same total to three decimals, 79566.542, where the order
		// screen rounds it to two.
		assertEquals("79566.542", ((TextView) d.findViewById(R.id.CommisionTotal)).getText().toString());
		send(d, "888888");
		// The new-order request carries OAT 1, the code 00700, OS 1 (the sell test sends 2), the
		// price, the quantity and the trading password typed.
		assertEquals("1 00700 1 396.400 200 888888", lastOrder("OAT", "SC", "OS", "OP", "OQ", "TPW"));
	}

	@Test
	public void sellOddLotOnlyAsTheWholeOddHolding() {
		FundsActivity funds = loginTrade("100001", "123456");
		// Row 3 is the 00941 holding of 1250 shares, reached through its detail screen's sell tab.
		tapRow(funds, 3);
		StockDetailActivity d = next(funds, StockDetailActivity.class);
		waitUntil(() -> "00941".equals(d.valueCells[14].getText().toString()), 5000);
		tapLabel(d.findViewById(R.id.bottomToolBar), R.string.menu_sell);
		BuyOrSaleActivity b = next(d, BuyOrSaleActivity.class);
		quoted(b);
		enter(b, R.id.stockPriceEditText, "66.65");
		enter(b, R.id.stockNumberEditText, "250");
		assertNull(confirm(b)); // 1250 held: 250 is not the whole odd holding
		assertEquals(b.getString(R.string.trade_invalid_volumn), ShadowToast.getTextOfLatestToast());
		enter(b, R.id.stockPriceEditText, "65.40"); // on the 0.05 grid, though 1000 * 65.4 in doubles is not a multiple of 50
		b.findViewById(R.id.buyButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The prompt is dismissed rather than accepted, so no order goes out and the fields can be
		// entered again.
		assertEquals(b.getString(R.string.trade_sale_tips), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage()); // far from market, not off-grid
		ShadowDialog.getLatestDialog().dismiss();
		enter(b, R.id.stockPriceEditText, "66.65");
		enter(b, R.id.stockNumberEditText, "1000");
		// Selling 1000 at 66.65 leaves 250; the wait reads the service's maximum sellable until it
		// reports that 250.
		send(confirm(b), "888888");
		waitUntil(() -> "250".equals(TradeDataService.getInstance(0).sellMax(GlobalUtilTrade.trac, "00941", "HKG").maxSell), 5000);
		enter(b, R.id.stockNumberEditText, "250");
		send(confirm(b), "888888");
		// OS 2 marks a sell, and the remaining 250 goes out as the whole odd holding with IB 1.
		assertEquals("2 00941 250 1", lastOrder("OS", "SC", "OQ", "IB"));
	}

	@Test
	public void modifyAnOrdersQuantity() {
		BuyOrSaleActivity b = changeOrder("903");
		// Order 903 loads with its code, limit price and quantity, and only the quantity is
		// changed.
		assertEquals("00700 300.000 100", text(b, R.id.stockCodeEditText) + " " + text(b, R.id.stockPriceEditText) + " " + text(b, R.id.stockNumberEditText));
		enter(b, R.id.stockNumberEditText, "200");
		send(confirm(b), "888888");
		// OAT 2 with OID is the change of an existing order, which keeps its price of 300.000.
		assertEquals("2 903 300.000 200", lastOrder("OAT", "OID", "OP", "OQ"));
	}

	@Test
	public void cancelAnOrder() {
		BuyOrSaleActivity b = changeOrder("904");
		// Cancel opens the confirmation straight away, without price prompts, so confirm is not
		// used; the charges section is hidden.
		b.findViewById(R.id.clearButton).performClick();
		CommisionDialog d = (CommisionDialog) ShadowDialog.getLatestDialog();
		assertEquals(View.GONE, d.findViewById(R.id.CommisionLinearLayout).getVisibility());
		send(d, "888888");
		// OAT 3 with only the order id is the cancel request.
		assertEquals("3 904", lastOrder("OAT", "OID"));
	}

	/** The query screen (today's orders) once the stand-in has filled order 903 (buy 100 00700 at 300) and pushed it. */
	static OrderList todaysOrders(List<String> before) {
		FundsActivity funds = loginTrade("100001", "123456");
		cells(funds);
		tapLabel(funds.findViewById(R.id.bottomToolBar), R.string.bottom_menu_query);
		OrderList list = next(funds, OrderList.class);
		// The ids are taken before the fill, so the caller can check the list as first loaded.
		before.addAll(column(list, 10));
		TradeServer.setLastPrice("00700", 300);
		waitUntil(() -> "100".equals(column(list, 4).get(column(list, 10).indexOf("903"))), 10000);
		return list;
	}

	@Test
	public void todaysOrdersAllFinishedUnfinished() {
		List<String> all = new ArrayList<>();
		OrderList list = todaysOrders(all);
		// Before the fill both orders are listed, 904 above 903.
		assertEquals(Arrays.asList("904", "903"), all);
		ToolBar sub = toolBar(list, R.id.switchmenu2);
		// After the fill, 903 is the only finished order and 904 the only unfinished one.
		tapLabel(sub, R.string.trade_finished_orders);
		assertEquals(Arrays.asList("903"), column(list, 10));
		tapLabel(sub, R.string.trade_unfinished_orders);
		assertEquals(Arrays.asList("904"), column(list, 10));
	}

	@Test
	public void executionsOfOneOrder() {
		OrderList list = todaysOrders(new ArrayList<>());
		tapOrder(list, "903");
		OrderMultiDetailActivity fills = next(list, OrderMultiDetailActivity.class);
		// Row 0 is the single fill of order 903: 100 shares at 300.000.
		CharSequence[] r = cells(fills)[0];
		assertEquals("騰訊控股 1 100 300.000 903", r[0] + " " + r[1] + " " + r[2] + " " + r[6] + " " + r[10]);
	}

	@Test
	public void todaysTrades() {
		OrderList list = todaysOrders(new ArrayList<>());
		// The today's-trades tab lists fills only, so 903 is the one row.
		tapLabel(toolBar(list, R.id.switchmenu), R.string.trade_today_tradeorder);
		assertEquals(Arrays.asList("903"), column(list, 10));
		tapOrder(list, "903");
		OrderDetailActivity detail = next(list, OrderDetailActivity.class);
		// The detail fills its cells from a worker; cell 10 is waited for as the last one checked.
		waitUntil(() -> detail.valueCells[10].getText().length() > 0, 5000);
		TextView[] v = detail.valueCells;
		assertEquals("騰訊控股 100 300.000 903", v[0].getText() + " " + v[4].getText() + " " + v[6].getText() + " " + v[10].getText());
	}

	/** Opens the quote screen's "more" menu and taps its entry. */
	static void quoteMenu(PriceDetail p, int entry) {
		tapLabel(toolBar(p, R.id.bottomLinearLayout), R.string.bottom_more);
		// The more menu is a dialog with a grid of ToolBarMembers, and the entry's position is
		// found by its string resource id.
		GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.gridview);
		int i = 0;
		while (((ToolBarMember) grid.getItemAtPosition(i)).getStringResourceID() != entry) i++;
		// performItemClick with a null view still reaches the grid's listener with position i.
		grid.performItemClick(null, i, i);
	}

	@Test
	public void buyAndSellFromAQuoteScreen() throws Exception {
		MainActivity main = loginDelayed();
		TradeServer.start(9000);
		// -1 leaves the trade side logged out, so the quote screen's buy has to pass through the
		// trade login first.
		GlobalUtil.tradeLoginState = -1;
		// E00700 opens the quote screen for 00700 through the app's own forwarding, which starts
		// PriceDetail asynchronously, hence the wait.
		new StartForDetail().foward(main, "E00700", new String[] { "E00700" }, PriceDetail.class, false);
		waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null, 15000);
		PriceDetail p = next(main, PriceDetail.class);
		quoteMenu(p, R.string.menu_buy);
		LoginActivity login = next(p, LoginActivity.class);
		typeLogin(login, "100001", "123456");
		// The login starts the order screen only after the trade server has answered, which may
		// take up to 30 s.
		waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null, 30000);
		BuyOrSaleActivity b = next(login, BuyOrSaleActivity.class);
		quoted(b);
		assertEquals("00700 騰訊控股 B", text(b, R.id.stockCodeEditText) + " " + text(b, R.id.stockNameTextView) + " " + b.getIntent().getStringExtra("type"));
		quoteMenu(p, R.string.menu_sell); // logged in now: straight to the order screen
		Intent sell = shadowOf(p).getNextStartedActivity();
		// The quote screen passes the code as "code", whereas the detail screen uses "stockCode".
		assertEquals(BuyOrSaleActivity.class.getName() + " 00700 S", sell.getComponent().getClassName() + " " + sell.getStringExtra("code") + " " + sell.getStringExtra("type"));
	}
}
