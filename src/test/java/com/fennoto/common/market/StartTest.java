/*
 * Robolectric tests of StartActivity's first run. A fresh start creates the database tables, walks
 * the disclaimer and setup dialogs, and then opens LoginActivity; a start after setup goes to
 * login without any dialog. The second test runs the full setup twice, picking delayed quotes and
 * then a real-time account, and checks that login preselects a server of that kind.
 */
package com.fennoto.common.market;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.Spinner;

import com.fennoto.common.market.service.DBProvider;
import com.fennoto.common.market.service.GlobalUtil;
import com.velverio.cjs.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class StartTest extends AppTest {

	@Test
	public void firstStartSetsUpThenLoginSecondStartSkipsDialogs() {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		DBProvider db = new DBProvider(start);
		for (String table : new String[] {"userinfo", "userchoice", "initInfo", "tradetelinfo", "info_servers", "trade_servers"})
			assertTrue(table, db.isTableExits(table));
		answerDialog(AlertDialog.BUTTON_POSITIVE); // disclaimer
		answerDialog(1); // default settings
		answerDialog(1); // Hong Kong
		next(start, LoginActivity.class);
		// Default settings leave at least one number in the trade phone table.
		assertTrue(db.query("select tel from tradetelinfo", null).getCount() > 0);

		// If the second start showed a dialog, the latest dialog would change, so assertSame
		// proves that none was shown.
		Dialog last = ShadowDialog.getLatestDialog();
		StartActivity again = Robolectric.buildActivity(StartActivity.class).setup().get();
		waitUntil(() -> shadowOf(again).peekNextStartedActivity() != null, 10000);
		assertSame(last, ShadowDialog.getLatestDialog());
		next(again, LoginActivity.class);
	}

	@Test
	public void setUpNowPreselectsAServerOfTheKindChosen() {
		standIns();
		// The loop index is both the answer picked and the realTime value expected of the
		// preselected server.
		for (int realTime = 0; realTime < 2; realTime++) {
			StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
			DBProvider db = new DBProvider(start);
			answerDialog(AlertDialog.BUTTON_POSITIVE); // disclaimer
			answerDialog(0); // set up now
			answerDialog(1); // traditional Chinese
			answerDialog(1); // Hong Kong
			answerDialog(1); // Hong Kong style
			answerDialog(realTime); // delayed quotes or real-time account
			answerDialog(1); // push off
			answerDialog(AlertDialog.BUTTON_POSITIVE); // settings saved
			LoginActivity login = next(start, LoginActivity.class);
			Spinner servers = login.findViewById(R.id.ServerList);
			assertEquals(realTime, GlobalUtil.serverList.get(servers.getSelectedItemPosition()).realTime);
			// Removing these rows makes the next StartActivity in the loop run the first start
			// again.
			db.execSQL("delete from initInfo");
			db.execSQL("delete from userinfo");
		}
	}
}
