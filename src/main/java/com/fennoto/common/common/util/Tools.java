/*
 * Static helpers shared by the screens. waittingForResponse blocks until a MainModel reply
 * arrives, and handleQueryTimeout moves a timeout onto the activity's UI thread. The watch list
 * lives in table userchoice through DBProvider, and the browsing history is the in-memory list
 * GlobalUtil.stockHistory. The rest are stand-alone helpers for codes, dates, network state, root
 * detection, bitmaps and serialised copies.
 */
package com.fennoto.common.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.fennoto.common.market.BaseActivity;
import com.fennoto.common.market.exception.QueryTimeoutException;
import com.fennoto.common.market.model.MainModel;
import com.fennoto.common.market.service.DBProvider;
import com.fennoto.common.market.service.GlobalUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TreeSet;

public class Tools {

	/** Blocks until the reply has set model.state, at most Const.TIME_OUT ms. */
	public static void waittingForResponse(MainModel model) throws QueryTimeoutException {
		waittingForResponse(model, Const.TIME_OUT);
	}

	/**
	 * Polls every 20 ms against a deadline fixed at entry. A model whose state is already nonzero
	 * returns at once. A timeout of 0 or less throws on the first check if the reply is still
	 * missing. With a timeout of 3000, the loop makes about 150 polls before throwing. An
	 * interrupt is reported as the same timeout.
	 */
	public static void waittingForResponse(MainModel model, long timeout) throws QueryTimeoutException {
		long end = System.currentTimeMillis() + timeout;
		while (model.state == 0) {
			if (System.currentTimeMillis() >= end) {
				throw new QueryTimeoutException(model);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new QueryTimeoutException(model);
			}
		}
	}

	/** May be called from a worker thread: the activity handles the timeout on its UI thread. */
	public static void handleQueryTimeout(final BaseActivity activity, final MainModel model) {
		// runOnUiThread runs the call at once when the caller is already on the UI thread;
		// otherwise it posts the call.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				activity.handleQueryTimeout(model);
			}
		});
	}

	/** Adds the code to the watch list (table userchoice) unless it is there already, and says which. */
	public static void addChoice(Context context, String code) {
		Resources res = context.getResources();
		// insertChoice returns true only when it inserted a row, and that picks which message the
		// toast shows.
		boolean added = insertChoice(new DBProvider(context), code);
		Toast.makeText(context, res.getString(GlobalUtil.getResourcesID(res, added ? "add_info" : "market_choice_exist", "string")),
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * Checks first and inserts second, with the code passed as a bound parameter. A null cursor
	 * counts as "not present", so an insert is still tried.
	 */
	private static boolean insertChoice(DBProvider provider, String code) {
		Cursor c = provider.query("select cid from userchoice where code=?", new String[] { code });
		boolean exists = c != null && c.getCount() > 0;
		if (c != null) {
			c.close();
		}
		if (!exists) {
			provider.execSQL("insert into userchoice(code) values(?)", new Object[] { code });
		}
		return !exists;
	}

	/** Seeds the watch list with the default indexes (GlobalUtil.defaultStockMap, keys "NN|code", in NN order). */
	public static void addDefaultChoice(Context context) {
		DBProvider provider = new DBProvider(context);
		// The TreeSet sorts the keys as strings, so the two-digit "NN" prefix decides the order.
		// The code is the text after the first '|'. Codes already in the list are skipped by
		// insertChoice.
		for (String key : new TreeSet<String>(GlobalUtil.defaultStockMap.keySet())) {
			insertChoice(provider, key.substring(key.indexOf('|') + 1));
		}
	}

	public static String[] getMyChoiceCodes(Context context) {
		List<String> codes = new ArrayList<String>();
		// Codes come out in cid order. A null cursor gives an empty array.
		Cursor c = new DBProvider(context).query("select code from userchoice order by cid", null);
		if (c != null) {
			while (c.moveToNext()) {
				codes.add(c.getString(0));
			}
			c.close();
		}
		return codes.toArray(new String[codes.size()]);
	}

	/** Puts the code first in the browsing history, without duplicates, keeping at most GlobalUtil.max_items codes. */
	public static void addHistory(String code) {
		if (code == null) {
			return;
		}
		List<String> history = GlobalUtil.stockHistory;
		// remove drops only the first match, which is enough because this method never lets a code
		// appear twice. With max_items 3, history [A,B,C] plus B becomes [B,A,C]; adding D then
		// gives [D,B,A,C], which is cut back to [D,B,A].
		history.remove(code);
		history.add(0, code);
		while (history.size() > GlobalUtil.max_items) {
			history.remove(history.size() - 1);
		}
	}

	/** The code without its one-letter market prefix: "E00123" gives "00123". */
	public static String getStockCodeDisplayString(String code) {
		if (code == null) {
			return "";
		}
		// A one-character code is returned unchanged rather than as "".
		return code.length() > 1 ? code.substring(1) : code;
	}

	/** Left-pads an HK code with zeros to 5 digits: "5" gives "00005". */
	public static String fillStockCodeByZero(String code) {
		if (code == null) {
			return null;
		}
		// The code is trimmed before padding. A code of 5 or more characters is returned trimmed
		// but not cut.
		StringBuilder sb = new StringBuilder(code.trim());
		while (sb.length() < 5) {
			sb.insert(0, '0');
		}
		return sb.toString();
	}

	public static String calendarToString(Calendar calendar, String pattern) {
		// A new formatter is made on each call, using the default locale and time zone.
		return new SimpleDateFormat(pattern).format(calendar.getTime());
	}

	public static boolean checkNetWorkStatus(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager is treated the same as having no active network.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static int getScreenOrientation(Activity activity) {
		return activity.getResources().getConfiguration().orientation;
	}

	/** True when an su binary is found in the usual places or on the PATH. */
	public static boolean isSystemRoot() {
		List<String> dirs = new ArrayList<String>();
		String path = System.getenv("PATH");
		if (path != null) {
			// PATH directories are searched before the fixed list, and the first su file found
			// returns true.
			for (String dir : path.split(":")) {
				dirs.add(dir);
			}
		}
		for (String dir : new String[] { "/system/bin", "/system/xbin", "/sbin", "/system/sbin", "/vendor/bin", "/su/bin" }) {
			dirs.add(dir);
		}
		for (String dir : dirs) {
			if (new File(dir, "su").exists()) {
				return true;
			}
		}
		return false;
	}

	public static Bitmap drawable2Bitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			// Returns the drawable's own bitmap, not a copy.
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// A drawable with no intrinsic size reports -1. Clamping to 1 gives a 1x1 bitmap instead
		// of createBitmap rejecting a size that is not positive.
		int w = Math.max(1, drawable.getIntrinsicWidth());
		int h = Math.max(1, drawable.getIntrinsicHeight());
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// This changes the bounds of the drawable that was passed in.
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}

	/** A copy through serialisation; the object must be Serializable. */
	public static Object deepClone(Object object) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(object);
			// close() flushes the object stream, so the byte array is complete before it is read
			// back.
			oos.close();
			return new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray())).readObject();
		} catch (Exception e) {
			// Failures such as an object that cannot be serialised or a class that cannot be found
			// are rethrown unchecked.
			throw new RuntimeException(e);
		}
	}
}
