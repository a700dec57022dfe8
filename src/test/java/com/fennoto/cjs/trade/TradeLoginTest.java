package com.fennoto.cjs.trade;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.Spinner;

import com.fennoto.cjs.trade.service.ErrorMap;
import com.fennoto.cjs.trade.service.GlobalUtilTrade;
import com.fennoto.common.market.AppTest;
import com.fennoto.common.market.MainActivity;
import com.fennoto.common.market.service.GlobalUtil;
import com.velverio.cjs.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import standin.MarketServer;
import standin.TradeServer;

public class TradeLoginTest extends AppTest {

	@Test
	public void tradeLoginWrongPasswordThenFundsAndRememberedId() {
		LoginActivity login = openTradeLogin();
		// Clears earlier toasts so that the wait below ends only on the toast from this login
		// attempt.
		ShadowToast.reset();
		typeLogin(login, "100001", "999999");
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null, 30000);
		assertEquals(ErrorMap.getInstance().getErrorMsg("-3"), ShadowToast.getTextOfLatestToast());
		typeLogin(login, "100001", "123456");
		waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null, 30000);
		next(login, FundsActivity.class);
		// A successful trade login leaves the account as "C" followed by the typed id.
		assertEquals("C100001", GlobalUtilTrade.trac);
		assertEquals(0, GlobalUtil.tradeLoginState);
		// A fresh login screen showing the id shows that the last successful id is remembered
		// across screens.
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("100001", ((EditText) again.findViewById(R.id.LoginIdText)).getText().toString());
	}

	@Test
	public void firstLoginForcesPasswordChange() {
		LoginActivity login = openTradeLogin();
		typeLogin(login, "100002", "111111");
		waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null, 30000);
		PassActivity pass = next(login, PassActivity.class);
		assertTrue(pass.forceToQuit);
		((EditText) pass.findViewById(R.id.OldPassText)).setText("111111");
		((EditText) pass.findViewById(R.id.NewPwdText)).setText("135790");
		((EditText) pass.findViewById(R.id.ConfirmPwdText)).setText("135790");
		// Cleared so that only the toast raised by the OK click ends the wait.
		ShadowToast.reset();
		pass.findViewById(R.id.ButtonOk).performClick();
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null, 30000);
		assertEquals(pass.getString(R.string.pass_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void realTimeLoginLogsInToTradeThenMarket() throws Exception {
		standIns();
		TradeServer.start(9000);
		com.fennoto.common.market.LoginActivity login = startApp();
		login.findViewById(R.id.InstantRadio).performClick();
		Spinner servers = login.findViewById(R.id.ServerList);
		// There is no break, so the last real-time server in the list stays selected.
		for (int i = 0; i < GlobalUtil.serverList.size(); i++)
			if (GlobalUtil.serverList.get(i).realTime == 1) servers.setSelection(i);
		typeLogin(login, "100001", "123456");
		waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null, 30000);
		next(login, MainActivity.class);
		assertEquals("100001", TradeServer.received().stream().filter(r -> r.func == 31000).findFirst().get().props.get("ID"));
		// start(7710) returns the instance that standIns already runs on that port, so these
		// fields reflect the app's own login. An id such as "CJS.cjs001", with '.' at index 3, is
		// looked up as "cjs001".
		assertEquals("CJS.cjs001", MarketServer.start(7710).lastLoginId);
		assertEquals(0, MarketServer.start(7710).lastLoginCode);
		assertEquals(0, GlobalUtil.loginSucc);
		assertEquals(0, GlobalUtil.tradeLoginState);
	}
}
