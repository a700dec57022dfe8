package com.fennoto.common.market;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.fennoto.common.market.service.GlobalUtil;

import java.util.function.BooleanSupplier;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** Shared steps of the app's tests: the stand-ins, the start, the main looper and waiting for worker threads. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/** Starts the app as a first run does: StartActivity, the disclaimer, default settings, Hong Kong; returns the login screen. */
	public static LoginActivity startApp() {
		BaseActivity.getActivityStackList().clear();
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		answerDialog(AlertDialog.BUTTON_POSITIVE);
		answerDialog(1);
		answerDialog(1);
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
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing(), 10000);
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		if (which < 0) d.getButton(which).performClick(); else shadowOf(d).clickOnItem(which);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The activity the one given started last, created and resumed. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent i = shadowOf(from).getNextStartedActivity();
		if (i == null || !i.getComponent().getClassName().equals(type.getName())) throw new AssertionError("not started: " + type + " got " + i);
		return Robolectric.buildActivity(type, i).setup().get();
	}
}
