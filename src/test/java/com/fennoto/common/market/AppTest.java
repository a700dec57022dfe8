package com.fennoto.common.market;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fennoto.cjs.trade.FundsActivity;

import com.fennoto.common.market.service.DataService;
import com.fennoto.common.market.service.GlobalUtil;
import com.velverio.cjs.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import java.util.function.BooleanSupplier;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import standin.HttpServerStandIn;
import standin.MarketServer;
import standin.TradeServer;

/** Shared steps of the app's tests: the stand-ins, the start, the main looper and waiting for worker threads. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/** Starts the app as a first run does: StartActivity, the disclaimer, default settings, Hong Kong (a later start in the same test skips them); returns the login screen. */
	public static LoginActivity startApp() {
		BaseActivity.getActivityStackList().clear();
		for (android.app.Dialog d : ShadowDialog.getShownDialogs()) d.dismiss();
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		waitUntil(() -> shadowOf(start).peekNextStartedActivity() != null || shownDialog(AlertDialog.BUTTON_POSITIVE) != null, 10000);
		if (shadowOf(start).peekNextStartedActivity() == null) {
			answerDialog(AlertDialog.BUTTON_POSITIVE);
			answerDialog(1);
			answerDialog(1);
		}
		return next(start, LoginActivity.class);
	}

	/** Runs the main looper until the condition holds, while worker threads talk to the stand-ins. */
	public static void waitUntil(BooleanSupplier condition, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			shadowOf(Looper.getMainLooper()).idle();
			try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks item (or button, for a negative index: -1 positive) of the dialog shown last, once one is up. */
	public static void answerDialog(int which) {
		AlertDialog[] d = new AlertDialog[1];
		waitUntil(() -> (d[0] = shownDialog(which)) != null, 10000);
		if (which < 0) d[0].getButton(which).performClick(); else shadowOf(d[0]).clickOnItem(which);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The newest dialog showing that has the button (negative which) or the list (item which) to click. */
	private static AlertDialog shownDialog(int which) {
		List<android.app.Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--)
			if (shown.get(i) instanceof AlertDialog && shown.get(i).isShowing()) {
				AlertDialog d = (AlertDialog) shown.get(i);
				if (which < 0 ? d.getButton(which) != null && d.getButton(which).getVisibility() == android.view.View.VISIBLE : d.getListView() != null) return d;
			}
		return null;
	}

	/** The activity the one given started last, created and resumed. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent i = shadowOf(from).getNextStartedActivity();
		if (i == null || !i.getComponent().getClassName().equals(type.getName())) throw new AssertionError("not started: " + type + " got " + i);
		return Robolectric.buildActivity(type, i).setup().get();
	}

	/** The ToolBar a screen puts into the layout with that id. */
	public static com.fennoto.common.common.component.ToolBar toolBar(Activity a, int layout) {
		return (com.fennoto.common.common.component.ToolBar) ((android.view.ViewGroup) a.findViewById(layout)).getChildAt(0);
	}

	/** Taps the ToolBar's tab with that label. */
	public static void tapLabel(com.fennoto.common.common.component.ToolBar bar, int label) {
		List<com.fennoto.common.common.component.ToolBarMember> m = bar.getmTabMembers();
		for (int i = 0; i < m.size(); i++)
			if (m.get(i).getStringResourceID() == label) {
				bar.onTouch(bar, android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, (i + 0.5f) * bar.getWidth() / m.size(), 5, 0));
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		throw new AssertionError("no tab " + label);
	}

	/** The activity the one given starts from its worker thread, created and resumed. */
	public static <T extends Activity> T started(Activity from, Class<T> type) {
		waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null, 15000);
		return next(from, type);
	}

	/** Pauses the screens earlier tests left open, then starts the market and HTTP stand-ins (idempotent) with their data as in the files and no timed price moves, points the config address at them, drops the last login. */
	public static void standIns() {
		pauseLeftScreens();
		try {
			MarketServer.start(7709);
			MarketServer.start(7710);
			HttpServerStandIn.start(8089);
			MarketServer.pushIntervalMs = 0;
			MarketServer.reload();
		} catch (IOException e) { throw new RuntimeException(e); }
		GlobalUtil.ServerAddress = "http://127.0.0.1:8089/";
		if (DataService.dataService != null && DataService.dataService.conn != null) DataService.dataService.conn.closeAll();
		DataService.dataService = null;
		GlobalUtil.loginSucc = -1;
		GlobalUtil.autoConnectFaildTimes = 0;
		GlobalUtil.isShutdownGuestDialogShow = false;
	}

	/** On the login screen as the user does: the market-only service, a server (realTime 0 delayed, 1 real-time), id, password, login. */
	public static void clickMarketLogin(LoginActivity login, int realTime, String id, String pwd) {
		login.findViewById(R.id.DelayRadio).performClick();
		Spinner servers = login.findViewById(R.id.ServerList);
		for (int i = 0; i < GlobalUtil.serverList.size(); i++)
			if (GlobalUtil.serverList.get(i).realTime == realTime) { servers.setSelection(i); break; }
		shadowOf(Looper.getMainLooper()).idle();
		typeLogin(login, id, pwd);
	}

	/** Starts the stand-ins and the app, logs in on the market server; returns the main menu created and resumed. */
	public static MainActivity loginMarket(int realTime, String id, String pwd) {
		standIns();
		LoginActivity login = startApp();
		clickMarketLogin(login, realTime, id, pwd);
		waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null, 15000);
		return next(login, MainActivity.class);
	}

	/** The delayed service (no id) on 127.0.0.1:7709. */
	public static MainActivity loginDelayed() {
		return loginMarket(0, "", "");
	}

	/** Logs in on the delayed server, starts the trade stand-in and opens the trade login from the main menu's trade item. */
	public static com.fennoto.cjs.trade.LoginActivity openTradeLogin() {
		MainActivity main = loginDelayed();
		try { TradeServer.start(9000); } catch (IOException e) { throw new RuntimeException(e); }
		GlobalUtil.tradeLoginState = -1;
		((GridView) main.findViewById(R.id.GridView)).performItemClick(null, 4, 4);
		return next(main, com.fennoto.cjs.trade.LoginActivity.class);
	}

	/** Types the id and password into a login screen (market or trade) and presses its OK button. */
	public static void typeLogin(Activity login, String id, String pwd) {
		((EditText) login.findViewById(R.id.LoginIdText)).setText(id);
		((EditText) login.findViewById(R.id.LoginPwdText)).setText(pwd);
		login.findViewById(R.id.LoginOk).performClick();
	}

	/** Opens the trade login as the user does and logs in (stubs/data/trade.txt accounts); returns the funds screen. */
	public static FundsActivity loginTrade(String id, String pwd) {
		com.fennoto.cjs.trade.LoginActivity login = openTradeLogin();
		typeLogin(login, id, pwd);
		waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null, 30000);
		return next(login, FundsActivity.class);
	}

	/** The main menu's entries, read from its grid's item views. */
	public static List<String> menuEntries(MainActivity main) {
		GridView grid = main.findViewById(R.id.GridView);
		List<String> entries = new ArrayList<>();
		for (int i = 0; i < grid.getChildCount(); i++)
			entries.add(((TextView) grid.getChildAt(i).findViewById(R.id.MainItemText)).getText().toString());
		return entries;
	}

	/** Pauses the screens earlier tests left open, so that their polling stops taking DataService's one request slot (model). */
	public static void pauseLeftScreens() {
		for (Activity a : BaseActivity.getActivities())
			try { org.robolectric.util.ReflectionHelpers.callInstanceMethod(Activity.class, a, "performPause"); } catch (RuntimeException e) { }
		BaseActivity.getActivities().clear();
	}
}
