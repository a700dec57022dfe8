package com.fennoto.common.market;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fennoto.common.market.model.MainModel;
import com.fennoto.common.market.service.DBProvider;
import com.fennoto.common.market.service.DataService;
import com.fennoto.common.market.service.GlobalUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the screens. It keeps the back stack of {screen class: extras}, whose last entry is the
 * screen in front, the live screens, the trade phone and ADR icons, and the network callbacks.
 */
public class BaseActivity extends Activity {

	private static final List<Map<Class<? extends Activity>, Bundle>> activityStackList = new ArrayList<Map<Class<? extends Activity>, Bundle>>();
	private static final List<Activity> activities = new ArrayList<Activity>();
	private static BaseActivity currentActivity;
	private static BaseActivity instance;

	protected final String LOG_TAG = getClass().getSimpleName();
	protected Resources res;
	/** Column widths: the width of N letters "T" plus 2 px. */
	protected int w9, w10, w16, w20, w24;

	private int language;
	private ImageView tradeImageView;
	private ImageView adrImageView;
	private String adrCode;
	private AlertDialog timeoutDialog;

	public static BaseActivity getCurrentActivity() {
		return currentActivity;
	}

	public static List<Map<Class<? extends Activity>, Bundle>> getActivityStackList() {
		return activityStackList;
	}

	public static List<Activity> getActivities() {
		return activities;
	}

	/** Remembers the last non-null activity; getInstance(null) returns it. */
	public static BaseActivity getInstance(BaseActivity activity) {
		if (activity != null) {
			instance = activity;
		}
		return instance;
	}

	/** Closes the market connection, finishes every screen and ends the process. */
	public static void exit() {
		DataService dataService = DataService.getInstance(0);
		if (dataService.conn != null) {
			dataService.conn.closeAll();
		}
		for (Activity activity : new ArrayList<Activity>(activities)) {
			activity.finish();
		}
		activities.clear();
		activityStackList.clear();
		currentActivity = null;
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		res = getResources();
		language = GlobalUtil.language;
		activities.add(this);
		Paint paint = new TextView(this).getPaint();
		w9 = width(paint, 9);
		w10 = width(paint, 10);
		w16 = width(paint, 16);
		w20 = width(paint, 20);
		w24 = width(paint, 24);
	}

	private static int width(Paint paint, int letters) {
		char[] text = new char[letters];
		Arrays.fill(text, 'T');
		return (int) Math.ceil(paint.measureText(new String(text))) + 2;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}

	/**
	 * The screen in front becomes the last stack entry, with the extras it was shown with, and the
	 * one that the exit and version handlers show their dialogs on.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		currentActivity = this;
		ExitHandler.getInstance(this);
		VersionHandler.getInstance(this);
		removeStackEntries(getClass());
		Map<Class<? extends Activity>, Bundle> entry = new HashMap<Class<? extends Activity>, Bundle>();
		entry.put(getClass(), getIntent().getExtras());
		activityStackList.add(entry);
	}

	@Override
	protected void onPause() {
		super.onPause();
		language = GlobalUtil.language;
	}

	@Override
	protected void onDestroy() {
		activities.remove(this);
		if (currentActivity == this) {
			currentActivity = null;
		}
		// The version handler is static, so it lets go of the screen it was bound to.
		VersionHandler versionHandler = VersionHandler.getVersionHandler();
		if (versionHandler != null && versionHandler.getActivity() == this) {
			versionHandler.setActivity(null);
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		backToPrevActivity(false);
	}

	private static void removeStackEntries(Class<?> activityClass) {
		for (int i = activityStackList.size() - 1; i >= 0; i--) {
			if (activityStackList.get(i).containsKey(activityClass)) {
				activityStackList.remove(i);
			}
		}
	}

	/** The entry before this screen's own one (the last entry when this screen has dropped its own). */
	private Map<Class<? extends Activity>, Bundle> getPrevEntry() {
		int i = activityStackList.size() - 1;
		if (i >= 0 && activityStackList.get(i).containsKey(getClass())) {
			i--;
		}
		return i >= 0 ? activityStackList.get(i) : null;
	}

	public Class<? extends Activity> getPrevActivityClass() {
		Map<Class<? extends Activity>, Bundle> entry = getPrevEntry();
		return entry == null ? null : entry.keySet().iterator().next();
	}

	/** Brings back the previous screen with its extras (MainActivity when there is none). */
	public void backToPrevActivity(boolean isFinishSelf) {
		back(isFinishSelf, Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	}

	/** Like backToPrevActivity, but starts a new instance of the previous screen. */
	public void backToNewPrevActivity(boolean isFinishSelf) {
		back(isFinishSelf, 0);
	}

	private void back(boolean isFinishSelf, int flags) {
		Class<? extends Activity> prevClass = getPrevActivityClass();
		Intent intent = new Intent(this, prevClass == null ? MainActivity.class : prevClass);
		Bundle extras = prevClass == null ? null : getPrevEntry().get(prevClass);
		if (extras != null) {
			intent.putExtras(extras);
		}
		removeStackEntries(getClass());
		intent.addFlags(flags);
		startActivity(intent);
		if (isFinishSelf) {
			finish();
		}
	}

	/** Finishes this screen and drops its stack entry. */
	public void close() {
		removeStackEntries(getClass());
		finish();
	}

	/** True when the language has changed since this screen was last shown. */
	public boolean isLocaleChanged() {
		return language != GlobalUtil.language;
	}

	/** Reloads the screen's data; called after a reconnection or a timeout retry. */
	protected void refreshUIData() {
	}

	/** Trade push hook. */
	public void handlePush(Serializable serializable) {
	}

	/** Adds the trade phone icon to the window; a tap lists the trade phone numbers to call. */
	public void drawTradeTel(Activity activity) {
		if (tradeImageView == null) {
			tradeImageView = new ImageView(this);
			tradeImageView.setImageResource(GlobalUtil.getResourcesID(res, "wttel", "drawable"));
			tradeImageView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					showTradeTels();
				}
			});
		}
		if (tradeImageView.getParent() == null) {
			activity.addContentView(tradeImageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
		}
		tradeImageView.setVisibility(View.VISIBLE);
	}

	public ImageView getTradeImageView() {
		return tradeImageView;
	}

	private void showTradeTels() {
		final List<String> tels = new ArrayList<String>();
		List<String> items = new ArrayList<String>();
		Cursor cursor = new DBProvider(this).query("select name,tel from tradetelinfo order by tradetelid", null);
		while (cursor != null && cursor.moveToNext()) {
			items.add(cursor.getString(0) + "  " + cursor.getString(1));
			tels.add(cursor.getString(1));
		}
		if (cursor != null) {
			cursor.close();
		}
		if (tels.isEmpty()) {
			Intent intent = new Intent(this, TradeTelActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			return;
		}
		new AlertDialog.Builder(this).setTitle(GlobalUtil.getResourcesID(res, "trade_tel", "string"))
				.setItems(items.toArray(new String[items.size()]), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tels.get(which).trim().replaceAll("-", ""))));
					}
				}).setNegativeButton(GlobalUtil.getResourcesID(res, "dialog_cancel", "string"), null).show();
	}

	/** Shows the ADR icon when the code is in GlobalUtil.adrStockArray; a tap opens its ADR page. */
	public void initADRList(String code) {
		boolean isADR = code != null && GlobalUtil.adrStockArray != null && Arrays.asList(GlobalUtil.adrStockArray).contains(code);
		if (adrImageView == null) {
			if (!isADR) {
				return;
			}
			adrImageView = new ImageView(this);
			adrImageView.setImageResource(GlobalUtil.getResourcesID(res, "adr", "drawable"));
			adrImageView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(BaseActivity.this, ADRWebView.class);
					intent.putExtra("type", 3);
					intent.putExtra("stockcode", adrCode);
					intent.putExtra("title", "ADR");
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);
				}
			});
		}
		if (adrImageView.getParent() == null) {
			addContentView(adrImageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL));
		}
		adrCode = code;
		adrImageView.setVisibility(isADR ? View.VISIBLE : View.GONE);
	}

	public ImageView getADRImageView() {
		return adrImageView;
	}

	/**
	 * A query timed out; may be called from a worker thread. With the connection gone the user is
	 * sent to the login screen, otherwise a retry is offered.
	 */
	public void handleQueryTimeout(MainModel model) {
		runOnUiThread(new Runnable() {
			public void run() {
				if (isFinishing() || (timeoutDialog != null && timeoutDialog.isShowing())) {
					return;
				}
				DataService dataService = DataService.getInstance(0);
				AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
				if (dataService.conn == null || !dataService.conn.isConnected()) {
					builder.setTitle(GlobalUtil.getResourcesID(res, "net_close", "string"))
							.setPositiveButton(GlobalUtil.getResourcesID(res, "dialog_ok", "string"), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									Intent intent = new Intent(BaseActivity.this, LoginActivity.class);
									intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
									startActivity(intent);
								}
							});
				} else {
					builder.setTitle(GlobalUtil.getResourcesID(res, "net_busy_refresh", "string"))
							.setPositiveButton(GlobalUtil.getResourcesID(res, "dialog_ok", "string"), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									refreshUIData();
								}
							}).setNegativeButton(GlobalUtil.getResourcesID(res, "dialog_cancel", "string"), null);
				}
				timeoutDialog = builder.show();
			}
		});
	}

	/** The connection is back (NetInfoBroadcast replayed the login): reload the screen. */
	public void onNetworkResumed() {
		runOnUiThread(new Runnable() {
			public void run() {
				refreshUIData();
			}
		});
	}

	/** No network: tell the user once, offering the network settings. */
	public void onNetworkDisabled() {
		runOnUiThread(new Runnable() {
			public void run() {
				if (GlobalUtil.isNetErrDialogShow || isFinishing()) {
					return;
				}
				GlobalUtil.isNetErrDialogShow = true;
				new AlertDialog.Builder(BaseActivity.this).setTitle(GlobalUtil.getResourcesID(res, "net_connection_error", "string"))
						.setMessage(GlobalUtil.getResourcesID(res, "net_error_msg", "string"))
						.setPositiveButton(GlobalUtil.getResourcesID(res, "net_setting", "string"), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
							}
						}).setNegativeButton(GlobalUtil.getResourcesID(res, "dialog_cancel", "string"), null)
						.setOnDismissListener(new DialogInterface.OnDismissListener() {
							public void onDismiss(DialogInterface dialog) {
								GlobalUtil.isNetErrDialogShow = false;
							}
						}).show();
			}
		});
	}

	/** The market connection dropped: tell the user. */
	public void onInterrupted() {
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(BaseActivity.this, GlobalUtil.getResourcesID(res, "net_disconnect", "string"), Toast.LENGTH_SHORT).show();
			}
		});
	}
}
