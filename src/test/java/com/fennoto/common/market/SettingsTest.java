/*
 * Robolectric tests of the system settings area. Each test logs in or starts the app, opens the
 * System screen through cell 7 of the main grid, and checks which screen each list entry or
 * toolbar menu item starts and what it shows or stores. The static helpers find views by the text
 * they contain and drive the toolbar menus, the service list and the trade phone dialog. The tests
 * read and write shared static state: GlobalUtil fields, MainActivity.isFirst, the default Locale
 * and the server's reported version. The locale check and the version test put back the locale and
 * version they change.
 */
package com.fennoto.common.market;

import static com.fennoto.common.market.NewsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fennoto.common.common.util.NumberUtil;
import com.fennoto.common.market.service.DBProvider;
import com.fennoto.common.market.service.GlobalUtil;
import com.velverio.cjs.R;

import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.HttpServerStandIn;
import standin.MarketServer;

public class SettingsTest extends AppTest {

	/**
	 * The view the helpers pass to tap: at 2 for the icon at its left end, and at its width minus
	 * 2 for the button at its right end.
	 */
	static View top(Activity a) {
		return ((ViewGroup) a.findViewById(R.id.topLinearLayout)).getChildAt(0);
	}

	/** The TextView (or a child of) root showing text, or null. */
	static TextView find(View v, String text) {
		// Depth-first with the parent before its children, so the first match in layout order
		// wins. The text only has to contain the search string, so dialogText returns the whole
		// text to callers that need an exact match.
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return (TextView) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			TextView t = find(((ViewGroup) v).getChildAt(i), text);
			if (t != null) return t;
		}
		return null;
	}

	/**
	 * The activity's decor view covers only its own window; a dialog has a window of its own,
	 * which is why dialogText searches the dialog's decor view instead.
	 */
	static View root(Activity a) {
		return a.getWindow().getDecorView();
	}

	static SystemActivity system(MainActivity main) {
		((GridView) main.findViewById(R.id.GridView)).performItemClick(null, 7, 7);
		return next(main, SystemActivity.class);
	}

	/**
	 * item is the list position: 0 parameters, 1 traffic, 2 version, 3 help, 4 services, 5
	 * disclaimer, the order checked by systemListAndToolBarSystemMenu.
	 */
	static <T extends Activity> T open(SystemActivity s, int item, Class<T> type) {
		((ListView) s.findViewById(R.id.SystemList)).performItemClick(null, item, item);
		return next(s, type);
	}

	/** The ToolBar's system menu on a screen: the icon, "system settings", then the item. */
	static void systemMenu(Activity a, int item) {
		// Position 3 of the icon's dialog grid is system settings. The item then follows the
		// System list order, plus 6 for the trade phone screen that the list leaves out.
		tap(top(a), 2);
		((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gridview)).performItemClick(null, 3, 3);
		answerDialog(item);
	}

	static String dialogText(String text) {
		Dialog d = ShadowDialog.getLatestDialog();
		// Fails the test, rather than returning null, when the latest dialog is already closed.
		assertTrue(d.isShowing());
		TextView t = find(d.getWindow().getDecorView(), text);
		return t == null ? null : t.getText().toString();
	}

	@Test
	public void systemListAndToolBarSystemMenu() {
		MainActivity main = loginDelayed();
		SystemActivity s = system(main);
		ListView list = s.findViewById(R.id.SystemList);
		assertEquals(6, list.getAdapter().getCount()); // the last entry, trade phone, is left out
		Class<?>[] screens = {ParameterActivity.class, FlowActivity.class, VersionActivity.class, HelpActivity.class, ServiceActivity.class, DutyActivity.class};
		// getNextStartedActivity takes the intent off the queue, so each pass checks only the
		// screen started by its own click.
		for (int i = 0; i < screens.length; i++) {
			list.performItemClick(null, i, i);
			assertEquals(screens[i].getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
		}
		systemMenu(s, 6);
		assertEquals(TradeTelActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void parametersAreStoredAndFollowedByTheScreens() {
		MainActivity main = loginDelayed();
		ParameterActivity p = open(system(main), 0, ParameterActivity.class);
		((Spinner) p.findViewById(R.id.System_Spinner1)).setSelection(0); // Simplified Chinese
		((Spinner) p.findViewById(R.id.System_Spinner2)).setSelection(1); // Hong Kong colours
		((Spinner) p.findViewById(R.id.System_Spinner3)).setSelection(1); // 20 items
		((Spinner) p.findViewById(R.id.System_Spinner4)).setSelection(3); // 60 s
		((CheckBox) p.findViewById(R.id.PushBox)).setChecked(false);
		// Lets work queued by the changes above run, so OK saves the new choices and not the old
		// ones.
		shadowOf(Looper.getMainLooper()).idle();
		p.findViewById(R.id.ButtonOk).performClick();
		Cursor c = new DBProvider(p).query("select language,usage,maxitems,interval,pushflag from userinfo", null);
		assertTrue(c.moveToFirst());
		// Spinner position 0 (Simplified) is stored as language 1, colour position 1 as usage 1,
		// the 20 and 60 choices as their values, and the cleared push box as 0.
		assertEquals("1,1,20,60,0", c.getInt(0) + "," + c.getInt(1) + "," + c.getInt(2) + "," + c.getInt(3) + "," + c.getInt(4));
		assertEquals(20, GlobalUtil.max_items);
		NewsCategoryActivity news = Robolectric.buildActivity(NewsCategoryActivity.class).setup().get();
		// A news screen built after the save must show the Simplified heading, so later screens
		// read the stored language.
		waitUntil(() -> find(root(news), "市场新闻") != null, 10000);

		ParameterActivity tw = open(system(main), 0, ParameterActivity.class);
		((Spinner) tw.findViewById(R.id.System_Spinner1)).setSelection(1); // Traditional Chinese
		shadowOf(Looper.getMainLooper()).idle();
		// OK changes the JVM default locale. It is read right after the click and then restored,
		// so later tests don't run under zh_TW.
		Locale before = Locale.getDefault();
		tw.findViewById(R.id.ButtonOk).performClick();
		Locale chosen = Locale.getDefault();
		Locale.setDefault(before);
		assertEquals("zh_TW", chosen.toString());
	}

	@Test
	public void trafficShowsTheCountedBytesAndClears() {
		MainActivity main = loginDelayed();
		FlowActivity flow = open(system(main), 1, FlowActivity.class);
		TextView sent = flow.findViewById(R.id.Flow_Send);
		assertEquals(NumberUtil.volumeFormat(GlobalUtil.totalSendFlow, GlobalUtil.language, true) + "B", sent.getText().toString());
		// Logging in has already sent bytes, so the label shows a formatted nonzero amount with a
		// B suffix.
		assertNotEquals("0B", sent.getText().toString());
		flow.findViewById(R.id.ButtonClear).performClick();
		assertEquals("0B", sent.getText().toString());
		assertEquals(0, GlobalUtil.totalReceiveFlow);
		Robolectric.buildActivity(NewsCategoryActivity.class).setup(); // 41 bytes sent for the categories
		// Opening the categories makes new traffic, so the toolbar traffic dialog must show the
		// updated sent total and not 0B.
		waitUntil(() -> GlobalUtil.totalReceiveFlow > 0, 10000);
		systemMenu(flow, 1);
		assertNotNull(dialogText(NumberUtil.volumeFormat(GlobalUtil.totalSendFlow, GlobalUtil.language, true) + "B"));
	}

	@Test
	public void versionScreenDialogAndUpdatePrompt() throws Exception {
		// start returns the server already on this port, if any. Version 9.9.9 makes the app's
		// check see a newer release.
		MarketServer.start(7709);
		MarketServer.setVersion("CJS", "9.9.9");
		java.lang.reflect.Field first = MainActivity.class.getDeclaredField("isFirst"); // checked once a run
		first.setAccessible(true);
		// isFirst is static, so it is set with a null target; setting it to true makes this login
		// run the version check again.
		first.set(null, true);
		try {
			MainActivity main = loginDelayed();
			String alert = main.getString(R.string.version_alert);
			waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
					&& alert.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()), 10000);
			// Positive accepts the update and item 0 picks download. The started intent carries
			// the apk URL built from the reported 9.9.9.
			answerDialog(AlertDialog.BUTTON_POSITIVE); // update
			answerDialog(0); // download
			assertEquals("https://update.example/app_update/android/cjs/cjs_v9.9.9.apk", shadowOf(main).getNextStartedActivity().getDataString());
		} finally {
			// Restored in finally, so later logins are not prompted even if the part above fails.
			MarketServer.setVersion("CJS", "1.0.0");
		}
		// main was scoped to the try block, so the current activity is taken instead; the cast
		// fails if another screen is on top.
		SystemActivity s = system((MainActivity) BaseActivity.getCurrentActivity());
		String version = s.getString(R.string.soft_version);
		assertNotNull(find(root(open(s, 2, VersionActivity.class)), version));
		systemMenu(s, 2);
		assertEquals(version, dialogText(version));
	}

	@Test
	public void helpAndDisclaimer() {
		MainActivity main = loginDelayed();
		SystemActivity s = system(main);
		String help = s.getString(GlobalUtil.ISSHOWOTHERMARKET ? R.string.help_text : R.string.help_text_hk);
		assertEquals(help, ((TextView) open(s, 3, HelpActivity.class).findViewById(R.id.Help_Text)).getText().toString());
		assertNotNull(find(root(open(s, 5, DutyActivity.class)), s.getString(R.string.duty_text)));
		systemMenu(s, 3);
		assertEquals(help, dialogText(help));
	}

	/** ServiceActivity: "update" loads the list from the HTTP stand-in; returns the screen. */
	static ServiceActivity services(ServiceActivity svc) {
		// Taps the right end of the top bar and confirms. The wait ends when the mail address
		// appears, which only the downloaded list contains.
		tap(top(svc), top(svc).getWidth() - 2);
		answerDialog(AlertDialog.BUTTON_POSITIVE);
		waitUntil(() -> find(root(svc), "help@quote-service.example") != null, 10000);
		return svc;
	}

	@Test
	public void serviceListBundledThenFromTheServerCallAndMail() throws Exception {
		MainActivity main = loginDelayed();
		SystemActivity s = system(main);
		ServiceActivity svc = open(s, 4, ServiceActivity.class);
		assertNotNull(find(root(svc), "(852) 2000-0001"));
		assertNotNull(find(root(svc), "(852) 2000-0009"));
		// Before the update only the bundled list is shown: its phone numbers are present and the
		// mail address is not.
		assertNull(find(root(svc), "help@quote-service.example"));
		services(svc);
		// start with the same port returns the running server, so this reads the paths the app
		// requested from it.
		assertTrue(HttpServerStandIn.start(HttpServerStandIn.DEFAULT_PORT).requested.contains("/smx/mobile/service/CJS.xml"));
		assertNotNull(find(root(svc), "客戶服務"));
		find(root(svc), "(852) 2000-0001").performClick();
		answerDialog(0);
		Intent call = shadowOf(svc).getNextStartedActivity();
		// The call intent carries the shown number with its brackets, space and dash removed.
		assertEquals(Intent.ACTION_CALL + " tel:85220000001", call.getAction() + " " + call.getDataString());
		find(root(svc), "help@quote-service.example").performClick();
		answerDialog(0);
		Intent mail = shadowOf(svc).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO + " mailto:help@quote-service.example", mail.getAction() + " " + mail.getDataString());
	}

	/** Trade phone: "add" in the top bar, then item (0 services, 1 contacts, 2 by hand). */
	static void add(TradeTelActivity tel, int item) {
		tap(top(tel), top(tel).getWidth() - 2);
		answerDialog(item);
	}

	static void save(TradeTelActivity tel, String name, String number) {
		tel.editTextLabel.setText(name);
		tel.editTextNumber.setText(number);
		((ViewGroup) ((ViewGroup) tel.errorTextView.getParent()).getChildAt(2)).getChildAt(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void tradePhoneAddEditCallDeleteAndFromServices() {
		standIns();
		startApp();
		TradeTelActivity tel = Robolectric.buildActivity(TradeTelActivity.class).setup().get();
		add(tel, 2);
		save(tel, "Mine", "2000 0005");
		((View) find(root(tel), "Mine").getParent()).performClick();
		answerDialog(1); // edit
		save(tel, "Mine", "2000-0006");
		((View) find(root(tel), "Mine").getParent()).performClick();
		answerDialog(0); // call
		// 2000-0006 is dialled as 20000006: the dash is dropped.
		assertEquals("tel:20000006", shadowOf(tel).getNextStartedActivity().getDataString());
		((View) find(root(tel), "Mine").getParent()).performClick();
		answerDialog(2); // delete
		assertNull(find(root(tel), "Mine"));

		add(tel, 0);
		ServiceActivity svc = services(next(tel, ServiceActivity.class));
		find(root(svc), "(852) 2000-0009").performClick();
		answerDialog(1); // add to trade phone
		// The added entry is shown as digits only, like the number in the call intent.
		assertNotNull(find(root(next(svc, TradeTelActivity.class)), "85220000009"));
	}

	@Test
	public void entryWithoutNumberIsRefused() {
		startApp();
		TradeTelActivity tel = Robolectric.buildActivity(TradeTelActivity.class).setup().get();
		add(tel, 2);
		// A number made only of a space counts as missing, so the dialog stays open with its error
		// shown.
		save(tel, "Mine", " ");
		assertEquals(View.VISIBLE, tel.errorTextView.getVisibility());
		assertTrue(tel.dialog.isShowing());
		assertNull(find(root(tel), "Mine"));
	}
}
