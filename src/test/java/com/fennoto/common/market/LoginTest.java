/*
 * Robolectric tests that drive the login screen and main menu against local market servers on
 * ports 7709 (the delayed service) and 7710, and an HTTP server on port 8089. They check the
 * toasts, dialogs, started activities, stored server tables and GlobalUtil state that each login
 * path leaves behind. Several tests change static state: they stop a server, swap the default
 * Locale, set MainActivity.isFirst or shorten NetInfoBroadcast.checkInterval. Those tests undo the
 * change in finally blocks, so later tests find the servers running and the defaults back in
 * place.
 */
package com.fennoto.common.market;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.widget.GridView;
import android.widget.TextView;

import com.fennoto.common.market.service.DBProvider;
import com.fennoto.common.market.service.DataService;
import com.fennoto.common.market.service.GlobalUtil;
import com.fennoto.common.market.service.NetInfoBroadcast;
import com.velverio.cjs.R;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.HttpServerStandIn;
import standin.MarketServer;

public class LoginTest extends AppTest {

	/**
	 * Polls for up to 15 seconds and compares only the latest toast, so a toast shown before the
	 * call still satisfies the wait.
	 */
	static void waitForToast(LoginActivity login, int text) {
		waitUntil(() -> login.getString(text).equals(ShadowToast.getTextOfLatestToast()), 15000);
	}

	/**
	 * Returns null unless the latest dialog is showing and its title equals the resource string,
	 * so callers can poll it or assert that a dialog is absent. The cast assumes the latest dialog
	 * is an AlertDialog.
	 */
	static AlertDialog dialogTitled(int title) {
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() && d.getContext().getString(title).equals(shadowOf(d).getTitle().toString()) ? d : null;
	}

	@Test
	public void delayedLoginReachesMainMenuWrongOrMissingIdShowsError() throws Exception {
		loginDelayed();
		// The delayed login sends an empty login id to the 7709 server and sets
		// GlobalUtil.isDelayedService.
		assertEquals("", MarketServer.start(7709).lastLoginId);
		assertTrue(GlobalUtil.isDelayedService);

		LoginActivity login = startApp();
		// Choice 1 with an empty user and password gives login_warning. The pair "demo" / "wrong"
		// reaches the 7710 server, which records the id with the "CJS." prefix, and the login
		// fails with login_error.
		clickMarketLogin(login, 1, "", "");
		waitForToast(login, R.string.login_warning);
		clickMarketLogin(login, 1, "demo", "wrong");
		waitForToast(login, R.string.login_error);
		assertEquals("CJS.demo", MarketServer.start(7710).lastLoginId);
	}

	@Test
	public void serverDownShowsConnectionError() throws Exception {
		standIns();
		LoginActivity login = startApp();
		// Stopping the 7709 server before the click makes the login fail with conn_error, and no
		// activity is started.
		MarketServer.start(7709).stop();
		try {
			clickMarketLogin(login, 0, "", "");
			waitForToast(login, R.string.conn_error);
			assertNull(shadowOf(login).peekNextStartedActivity());
		} finally {
			// Brings the delayed server back so later tests can log in.
			restartDelayed();
		}
	}

	@Test
	public void refreshFillsBothServerLists() throws Exception {
		standIns();
		LoginActivity login = startApp();
		DBProvider db = new DBProvider(login);
		// Both server tables are emptied, so any rows counted afterwards come from these
		// refreshes.
		db.execSQL("delete from info_servers");
		db.execSQL("delete from trade_servers");
		login.findViewById(R.id.RefreshServer).performClick();
		// Each refresh click opens a choice dialog. Answering 0 and then 1 fetches both lists,
		// which the requested-path check later confirms.
		answerDialog(0);
		login.findViewById(R.id.RefreshServer).performClick();
		answerDialog(1);
		waitUntil(() -> db.query("select serverip from trade_servers", null).getCount() > 0, 10000);
		Cursor c = db.query("select serverport, realTime from info_servers order by sid", null);
		StringBuilder servers = new StringBuilder();
		while (c.moveToNext()) servers.append(c.getInt(0)).append(':').append(c.getInt(1)).append(' ');
		// Rows are listed in sid order as "port:realTime". The expected value is five info
		// servers: 7709 entries with realTime 0 and 7710 entries with realTime 1.
		assertEquals("7709:0 7709:0 7710:1 7710:1 7709:0 ", servers.toString());
		c = db.query("select serverip, serverport from trade_servers", null);
		assertTrue(c.moveToFirst());
		assertEquals("127.0.0.1:9000", c.getString(0) + ":" + c.getInt(1));
		assertEquals(9000, GlobalUtil.tradeServerList.get(0).serverPort);
		assertTrue(HttpServerStandIn.start(8089).requested.containsAll(Arrays.asList("/smx/mobileServers.xml", "/smx/tradeServers.txt")));

		HttpServerStandIn.start(8089).stop(); // a refresh that gets no list keeps the stored trade servers
		try {
			login.findViewById(R.id.RefreshServer).performClick();
			answerDialog(1);
			// The sleep and the looper idle give the failed refresh time to finish and post its
			// results before the rows are counted.
			Thread.sleep(1000);
			shadowOf(android.os.Looper.getMainLooper()).idle();
			assertEquals(1, db.query("select serverip from trade_servers", null).getCount());
		} finally {
			// Restarts the HTTP server so later tests can fetch from it.
			HttpServerStandIn.start(8089);
		}
	}

	@Test
	public void firstLoginOnTraditionalChineseDeviceGetsTraditional() {
		standIns();
		LoginActivity login = startApp();
		// With userinfo empty this counts as a first login, so the language is taken from the
		// device locale.
		new DBProvider(login).execSQL("delete from userinfo");
		Locale before = Locale.getDefault();
		// The default locale is global to the JVM, so it is restored in finally even when the wait
		// fails.
		Locale.setDefault(Locale.TAIWAN);
		try {
			clickMarketLogin(login, 0, "", "");
			waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null, 15000);
		} finally {
			Locale.setDefault(before);
		}
		assertEquals(GlobalUtil.TRADITIONAL_CHINESE, GlobalUtil.language);
	}

	@Test
	public void mainMenuGridVersionCheckAndStockConnect() throws Exception {
		// Resets the private static isFirst flag so the first-entry work runs after this login.
		// That work includes the version check, the two stock lists and requests 15053 and 15082.
		Field first = MainActivity.class.getDeclaredField("isFirst");
		first.setAccessible(true);
		first.set(null, true);
		MainActivity main = loginDelayed();
		assertEquals(Arrays.asList("Watch List", "Indexes", "Search", "Ranking", "Trade", "History", "News", "System", "Exit"), menuEntries(main));
		waitUntil(() -> "1.0.0".equals(GlobalUtil.softVersionUpdate) && GlobalUtil.mSharePreferenceUtil.getSGT().contains("A000858")
				&& GlobalUtil.mSharePreferenceUtil.getHGT().contains("B600519"), 10000);
		assertTrue(MarketServer.start(7709).received.containsAll(Arrays.asList(15053, 15082)));
		assertNull(dialogTitled(R.string.version_alert));

		GridView grid = main.findViewById(R.id.GridView);
		// Array slots line up with grid positions 0 to 7. The null at 2 (Search) is skipped, and
		// Exit at 8 is left to the next test.
		Class<?>[] opens = {ChoiceList.class, IndexList.class, null, RankList.class, com.fennoto.cjs.trade.LoginActivity.class,
				HistoryList.class, NewsCategoryActivity.class, SystemActivity.class};
		for (int i = 0; i < opens.length; i++) {
			if (opens[i] == null) continue;
			grid.performItemClick(grid.getChildAt(i), i, i);
			assertEquals(opens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}

		// Advertising 1.0.1 makes the next first-entry login show version_alert. The version is
		// set back to 1.0.0 in finally.
		MarketServer.setVersion("CJS", "1.0.1");
		try {
			first.set(null, true);
			loginDelayed();
			waitUntil(() -> dialogTitled(R.string.version_alert) != null, 10000);
		} finally {
			MarketServer.setVersion("CJS", "1.0.0");
		}
	}

	@Test
	public void exitFromMenuAndForcedLogoutOnIndexList() throws Exception {
		MainActivity main = loginDelayed();
		GridView grid = main.findViewById(R.id.GridView);
		// Position 8 is Exit. Confirming it finishes the menu and closes the data connection.
		grid.performItemClick(grid.getChildAt(8), 8, 8);
		assertNotNull(dialogTitled(R.string.exit_alert));
		answerDialog(AlertDialog.BUTTON_POSITIVE);
		assertTrue(main.isFinishing());
		assertFalse(DataService.dataService.conn.isConnected());

		MainActivity menu = loginMarket(1, "demo", "demo123");
		((GridView) menu.findViewById(R.id.GridView)).performItemClick(null, 1, 1);
		IndexList kicked = next(menu, IndexList.class);
		// A second login with the same id, made from the server side, returns 0. The open index
		// list then shows auto_exit_alert with message 1 of shutdown_msg, and confirming it
		// returns to LoginActivity.
		assertEquals(0, MarketServer.loginAs(7710, "CJS.demo", "demo123"));
		waitUntil(() -> dialogTitled(R.string.auto_exit_alert) != null, 10000);
		TextView msg = dialogTitled(R.string.auto_exit_alert).findViewById(android.R.id.message);
		assertEquals(kicked.getResources().getStringArray(R.array.shutdown_msg)[1], msg.getText().toString());
		answerDialog(AlertDialog.BUTTON_POSITIVE);
		assertFalse(DataService.dataService.conn.isConnected());
		next(kicked, LoginActivity.class);
	}

	/** Starts the delayed market stand-in again once its port is free. */
	static MarketServer restartDelayed() {
		// The one-slot array lets the lambda hand back the server. start is retried for up to 5
		// seconds while it throws IOException because the port is still held.
		MarketServer[] s = {null};
		waitUntil(() -> { try { s[0] = MarketServer.start(7709); return true; } catch (IOException e) { return false; } }, 5000);
		return s[0];
	}

	@Test
	public void droppedConnectionIsNoticedAndLoginReplayed() throws Exception {
		MainActivity main = loginDelayed();
		// A 1000 ms interval lets the dropped connection be noticed within the 10 second wait. The
		// interval is set back to 5000 in finally.
		NetInfoBroadcast.checkInterval = 1000;
		try {
			MarketServer.start(7709).stop();
			waitUntil(() -> main.getString(R.string.net_disconnect).equals(ShadowToast.getTextOfLatestToast()), 10000);
			MarketServer back = restartDelayed();
			waitUntil(() -> back.received.contains(15002) && GlobalUtil.loginSucc == 0 && DataService.dataService.conn.isConnected(), 10000);
			// The replayed login is request 15002 and again carries the empty delayed-login id.
			assertEquals("", back.lastLoginId);
		} finally {
			NetInfoBroadcast.checkInterval = 5000;
			restartDelayed();
		}
	}
}
