package com.fennoto.cjs.trade;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static com.fennoto.cjs.trade.TradeOrdersTest.cells;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;

import com.fennoto.cjs.trade.rsaservice.RSADataServiceImpl;
import com.fennoto.cjs.trade.service.ErrorMap;
import com.fennoto.cjs.trade.service.GlobalUtilTrade;
import com.fennoto.cjs.trade.service.TradeDataService;
import com.fennoto.common.common.component.DataTable;
import com.fennoto.common.common.component.ToolBar;
import com.fennoto.common.common.util.Tools;
import com.fennoto.common.market.AppTest;
import com.fennoto.common.market.MainActivity;
import com.fennoto.common.market.service.GlobalUtil;
import com.velverio.cjs.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.TradeServer;

public class TradeHistoryTest extends AppTest {

	/** A finger down and up at x on the view (ToolBar tabs, DataTable rows). */
	static void tap(View v, float x) {
		if (v.getWidth() > 0) v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 2, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 2, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void tapTab(View bar, int i, int n) { tap(bar, bar.getWidth() * (i + 0.5f) / n); }

	/** The query screen from the funds screen's bottom bar, on its history tab (sub tab given). */
	static OrderList history(FundsActivity funds, int subTab) {
		tapTab(funds.findViewById(R.id.bottomToolBar), 2, 6);
		OrderList list = next(funds, OrderList.class);
		waitUntil(() -> list.getDataModel() != null, 10000);
		return historyTab(list, subTab);
	}

	/** The query screen's history tab (sub tab given). */
	static OrderList historyTab(OrderList list, int subTab) {
		tapTab(((ViewGroup) list.findViewById(R.id.switchmenu)).getChildAt(0), 2, 3);
		waitUntil(() -> list.getDataModel() != null, 10000);
		if (subTab == 0) return list;
		tapTab(((ViewGroup) list.findViewById(R.id.switchmenu2)).getChildAt(1), subTab, 4);
		waitUntil(() -> list.getDataModel() != null, 10000);
		return list;
	}

	static List<String> column(OrderList list, int col) {
		List<String> l = new ArrayList<>();
		CharSequence[][] cells = ((DataTable) list.findViewById(R.id.data_table)).getCellValues();
		if (cells != null) for (CharSequence[] r : cells) l.add(r[col].toString());
		return l;
	}

	/** Picks a date in the dialog of the date label (0 from, 2 to) and presses query. */
	static void query(OrderList list, int label, Calendar c) {
		ViewGroup choosers = list.findViewById(R.id.switchmenu3);
		ViewGroup chooser = (ViewGroup) choosers.getChildAt(choosers.getChildAt(0).getVisibility() == View.VISIBLE ? 0 : 1);
		chooser.getChildAt(label).performClick();
		SingleDateDialog d = (SingleDateDialog) ShadowDialog.getLatestDialog();
		((DatePicker) d.findViewById(R.id.BeginDate)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		d.findViewById(R.id.ButtonOk).performClick();
		chooser.getChildAt(4).performClick();
		waitUntil(() -> list.getDataModel() != null, 10000);
	}

	static Calendar daysAgo(int n) { Calendar c = Calendar.getInstance(); c.add(Calendar.DATE, -n); return c; }

	static String dmy(Calendar c) { return new SimpleDateFormat("ddMMyyyy").format(c.getTime()); }

	static TradeServer.Req last() { List<TradeServer.Req> got = TradeServer.received(); return got.get(got.size() - 1); }

	static <T extends Activity> T openRow(OrderList list, int row, Class<T> type) {
		tap(list.findViewById(R.id.data_table).findViewById(row), 5);
		return next(list, type);
	}

	@Test
	public void orderHistoryByDateRange() {
		OrderList list = history(loginTrade("100001", "123456"), 0);
		assertEquals(Arrays.asList("904", "903", "902", "901"), column(list, 10));
		assertEquals(31415, last().func);
		assertEquals(dmy(daysAgo(7)), last().props.get("FD"));
		OrderDetailActivity detail = openRow(list, 2, OrderDetailActivity.class);
		assertEquals("902", detail.valueCells[10].getText().toString());

		TradeServer.clearReceived();
		query(list, 2, daysAgo(-1));
		assertEquals(ErrorMap.getInstance().getErrorMsg("-8888"), ShadowToast.getTextOfLatestToast());
		assertTrue(TradeServer.received().isEmpty());

		query(list, 2, daysAgo(0));
		query(list, 0, daysAgo(40));
		Calendar now = Calendar.getInstance();
		int h = now.get(Calendar.HOUR_OF_DAY);
		boolean open = now.get(Calendar.DAY_OF_WEEK) % 7 > 1 && h >= 9 && (h < 16 || h == 16 && now.get(Calendar.MINUTE) < 5);
		if (open) assertEquals(ErrorMap.getInstance().getErrorMsg("-9999"), ShadowToast.getTextOfLatestToast());
		else assertTrue(column(list, 10).contains("900"));
	}

	@Test
	public void tradeHistoryByDateRange() {
		OrderList list = history(loginTrade("100001", "123456"), 1);
		assertEquals(Arrays.asList("902"), column(list, 5));
		query(list, 0, daysAgo(14));
		assertEquals(31417, last().func);
		assertEquals(dmy(daysAgo(14)), last().props.get("FD"));
		assertEquals(Arrays.asList("902", "900"), column(list, 5));
		OrderDetailActivity detail = openRow(list, 1, OrderDetailActivity.class);
		assertEquals("900", detail.valueCells[5].getText().toString());
		assertEquals("320.000", detail.valueCells[2].getText().toString());
	}

	@Test
	public void cashMovements() {
		OrderList list = history(loginTrade("100001", "123456"), 2);
		assertEquals(31413, last().func);
		assertEquals(Arrays.asList("Deposit 600000.00", "Withdrawal 100000.00", "Deposit 50000.00"), column(list, 3));
		assertEquals(Tools.calendarToString(daysAgo(12), "yyyy-MM-dd"), column(list, 0).get(1));
		assertEquals("Withdrawal 100000.00", openRow(list, 1, OrderDetailActivity.class).valueCells[3].getText().toString());
	}

	/** The query screen turned while its query waits: the old screen's dialog goes with it, and its late reply is not shown on it. */
	@Test
	public void turnedWhileTheQueryWaits() throws InterruptedException {
		FundsActivity funds = loginTrade("100001", "123456");
		tapTab(funds.findViewById(R.id.bottomToolBar), 2, 6);
		ActivityController<OrderList> screen = Robolectric.buildActivity(OrderList.class, shadowOf(funds).getNextStartedActivity());
		List<Thread> queries = new ArrayList<>();
		OrderList old;
		synchronized (TradeBaseActivity.tradeRequestLock) {
			old = screen.setup().get();
			assertTrue(old.progressDialog.isShowing());
			screen.recreate();
			assertFalse(old.progressDialog.isShowing());
			waitUntil(() -> {
				queries.clear();
				Thread.getAllStackTraces().forEach((t, s) -> { if (s.length > 0 && s[0].getClassName().startsWith(DataTableTemplateActivity.class.getName())) queries.add(t); });
				return queries.size() == 2;
			}, 5000);
		}
		for (Thread t : queries) t.join(20000);
		waitUntil(() -> screen.get().getDataModel() != null, 10000);
		assertNull(old.getDataModel());
	}

	@Test
	public void stockMovementsAfterAnOrdersExecutions() {
		OrderList list = TradeOrdersTest.todaysOrders(new ArrayList<>());
		TradeOrdersTest.tapOrder(list, "903");
		cells(next(list, OrderMultiDetailActivity.class));
		historyTab(list, 3);
		assertEquals(31414, last().func);
		assertEquals(Arrays.asList("00005", "00941", "00700"), column(list, 0));
		assertEquals(Arrays.asList("Deposit2000", "Deposit1250", "Withdrawal-100"), column(list, 4));
		assertEquals("Withdrawal-100", openRow(list, 2, OrderDetailActivity.class).valueCells[4].getText().toString());
	}

	/** The settings screen from the funds screen's bottom bar. */
	static SystemActivity settings(FundsActivity funds) {
		tapTab(funds.findViewById(R.id.bottomToolBar), 3, 6);
		return next(funds, SystemActivity.class);
	}

	/** Fills the password screen, presses OK and waits for the toast it shows. */
	static String changePass(PassActivity pass, String old, String now) {
		((EditText) pass.findViewById(R.id.OldPassText)).setText(old);
		((EditText) pass.findViewById(R.id.NewPwdText)).setText(now);
		((EditText) pass.findViewById(R.id.ConfirmPwdText)).setText(now);
		ShadowToast.reset();
		pass.findViewById(R.id.ButtonOk).performClick();
		waitUntil(() -> ShadowToast.shownToastCount() > 0, 10000);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void changeLoginPassword() {
		SystemActivity sys = settings(loginTrade("100001", "123456"));
		sys.findViewById(R.id.LoginPassword).performClick();
		PassActivity pass = next(sys, PassActivity.class);
		assertEquals(ErrorMap.getInstance().getErrorMsg("-3"), changePass(pass, "000000", "654321"));
		assertEquals(sys.getString(R.string.pass_success), changePass(pass, "123456", "654321"));
		assertEquals("654321", last().props.get("NLPW"));
		assertEquals("654321", GlobalUtilTrade.tradeLoginPwd);
	}

	@Test
	public void changeTradingPassword() {
		SystemActivity sys = settings(loginTrade("100001", "123456"));
		sys.findViewById(R.id.Password).performClick();
		PassActivity pass = next(sys, PassActivity.class);
		assertTrue(((ToolBar) pass.findViewById(R.id.topToolBar)).getTitleText().startsWith(sys.getString(R.string.trade_pass)));
		assertEquals(sys.getString(R.string.pass_success), changePass(pass, "888888", "777777"));
		assertEquals(31009, last().func);
		assertEquals("888888", last().props.get("OTPW"));
		assertEquals("777777", last().props.get("NTPW"));
		assertEquals(ErrorMap.getInstance().getErrorMsg("-106"), changePass(pass, "888888", "666666"));
	}

	@Test
	public void tradeSettingsScreen() {
		SystemActivity sys = settings(loginTrade("100001", "123456"));
		assertEquals(sys.getString(R.string.trade_system) + "[100001]", ((ToolBar) sys.findViewById(R.id.topToolBar)).getTitleText());
		assertEquals(View.VISIBLE, sys.findViewById(R.id.Password).getVisibility());
		sys.findViewById(R.id.Password).performClick();
		assertEquals(1, shadowOf(sys).getNextStartedActivity().getExtras().getInt("type"));
		tapTab(sys.findViewById(R.id.bottomToolBar), 2, 6);
		assertEquals(OrderList.class.getName(), shadowOf(sys).getNextStartedActivity().getComponent().getClassName());
		GlobalUtilTrade.tradePwdType = 1;
		assertEquals(View.GONE, Robolectric.buildActivity(SystemActivity.class).setup().get().findViewById(R.id.Password).getVisibility());
		GlobalUtilTrade.tradePwdType = 0;
	}

	@Test
	public void forcedLogoutByASecondLoginThenLoginAgainAndLogout() throws Exception {
		FundsActivity kicked = loginTrade("100001", "123456");
		cells(kicked);
		assertEquals(0, TradeServer.loginAs(9000, "100001", "123456"));
		tapLabel(kicked.findViewById(R.id.bottomToolBar), R.string.bottom_menu_refresh);
		String tips = kicked.getString(R.string.trade_kickout_tips);
		waitUntil(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && d instanceof AlertDialog
				&& tips.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))), 10000);
		answerDialog(AlertDialog.BUTTON_POSITIVE);
		assertNull(GlobalUtilTrade.trac);
		assertNull(GlobalUtilTrade.tradeLoginId);
		MainActivity main = next(kicked, MainActivity.class);

		((GridView) main.findViewById(R.id.GridView)).performItemClick(null, 4, 4);
		LoginActivity login = next(main, LoginActivity.class);
		typeLogin(login, "100001", "123456");
		waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null, 30000);
		FundsActivity funds = next(login, FundsActivity.class);
		cells(funds);
		View top = funds.findViewById(R.id.topToolBar);
		tap(top, top.getWidth() - 2);
		answerDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals(MainActivity.class.getName(), shadowOf(funds).getNextStartedActivity().getComponent().getClassName());
		assertEquals(-1, GlobalUtil.tradeLoginState);
		waitUntil(() -> ((RSADataServiceImpl) TradeDataService.getInstance(0)).socket_conn == null, 5000);
	}

	static String cell(DataTable t, int keyCol, String key, int col) {
		CharSequence[][] cells = t.getCellValues();
		if (cells != null) for (CharSequence[] r : cells) if (key.equals(String.valueOf(r[keyCol]))) return String.valueOf(r[col]);
		return null;
	}

	@Test
	public void pushedUpdatesReachOpenScreen() {
		FundsActivity funds = loginTrade("100001", "123456");
		DataTable holdings = funds.findViewById(R.id.data_table);
		waitUntil(() -> cell(holdings, 14, "00005", 3) != null, 10000);
		assertEquals("2000", cell(holdings, 14, "00005", 3));
		TradeServer.setLastPrice("00005", 70);
		waitUntil(() -> "1600".equals(cell(holdings, 14, "00005", 3)), 10000);

		tapTab(funds.findViewById(R.id.bottomToolBar), 2, 6);
		OrderList list = next(funds, OrderList.class);
		DataTable orders = list.findViewById(R.id.data_table);
		waitUntil(() -> cell(orders, 10, "903", 3) != null, 10000);
		assertEquals("Queued", cell(orders, 10, "903", 3));
		TradeServer.setLastPrice("00700", 300);
		waitUntil(() -> "Filled".equals(cell(orders, 10, "903", 3)), 10000);
	}
}
