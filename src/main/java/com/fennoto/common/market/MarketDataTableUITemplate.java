/*
 * Keeps a stock table filled by a background thread. onResume rebuilds the bars, the menu and the
 * table headers when needed, then starts the thread. The thread calls the subclass's
 * queryDataModel and posts the result to the UI thread, where parseCellValues turns it into cells.
 * It then waits interval_time seconds, or less if runDataGetterThread wakes it. onPause clears
 * isLoop, and the thread ends at its next check. isLoop, isReloadNow and dataGetterThread are read
 * and written only under loopLock, and row clicks and the "more" menu act on the row that
 * getSelectedItemStock reports.
 */
package com.fennoto.common.market;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.LinearLayout;

import com.fennoto.common.common.component.CustomizeMenu;
import com.fennoto.common.common.component.DataTable;
import com.fennoto.common.common.component.ToolBar;
import com.fennoto.common.common.component.ToolBarMember;
import com.fennoto.common.common.util.Tools;
import com.fennoto.common.market.model.MultiStockChildren;
import com.fennoto.common.market.model.RankChildren;
import com.fennoto.common.market.model.StockCodeChildren;
import com.fennoto.common.market.service.DBProvider;
import com.fennoto.common.market.service.GlobalUtil;

import java.util.ArrayList;

/**
 * List screen: top ToolBar, a centre layout holding the DataTable, bottom ToolBar and a "more"
 * menu. Subclasses query the model on the data-getter thread, which repeats every
 * GlobalUtil.interval_time seconds while the screen is shown, and turn it into cell values.
 */
public abstract class MarketDataTableUITemplate extends BaseActivity {

	/**
	 * Built again by initUI on each UI rebuild, so its labels follow the current locale.
	 */
	protected Dialog menuDialog;

	private ToolBar topToolBar;
	private ToolBar bottomToolBar;
	private LinearLayout centerLinearLayout;
	private DataTable dataTable;
	/**
	 * The last model from queryDataModel, which may be null. It is assigned only on the UI thread,
	 * together with the table cells drawn from it.
	 */
	private Object dataModel;
	/**
	 * Starts true so the first onResume builds the UI. It is cleared when the UI is built and set
	 * again by refreshUIOnResume.
	 */
	private boolean needRefreshUIOnResume = true;

	/**
	 * Guards the three fields below and is also the monitor the loop waits on, so notifyAll on it
	 * cuts a pending wait short.
	 */
	private final Object loopLock = new Object();
	/**
	 * Non-null while a loop thread is alive. The thread clears it under loopLock just before
	 * returning, so runDataGetterThread starts a new thread only when none is running.
	 */
	private Thread dataGetterThread;
	private boolean isLoop;
	/**
	 * Set by every runDataGetterThread call and cleared just before a query starts. A request that
	 * arrives during a query therefore makes the loop query again at once instead of waiting.
	 */
	private boolean isReloadNow;

	protected abstract void addBottomButtons(ToolBar bottomToolBar);

	/** Blocking query, run on the data-getter thread. */
	protected abstract Object queryDataModel();

	/**
	 * Called on the UI thread, and only with a non-null model. It returns the rows of cell text
	 * for the DataTable.
	 */
	protected abstract CharSequence[][] parseCellValues(Object dataModel);

	/**
	 * The array has one slot per header title, and the subclass fills in the widths.
	 */
	protected abstract void initColsWidthArray(int[] colsWidthArray);

	protected abstract int getHeaderTitlesResId();

	protected abstract String getTopTitle();

	protected abstract int getTopRighBtnTextResId();

	protected abstract void onClickTopRightBtn();

	/** {code, name} of the selected row, or null. */
	protected abstract String[] getSelectedItemStock();

	/**
	 * getSelectedAccuracy reads accuracy only from MultiStockChildren, RankChildren or
	 * StockCodeChildren. Any other type, or null, gives 0.
	 */
	protected abstract Object getSelectedItem();

	/**
	 * Passed on as the "ids" extra of the detail screens.
	 */
	protected abstract String[] getAllItemCodes();

	/**
	 * Called on the UI thread after every query, possibly with a null model. The default null
	 * leaves the second table without row colours.
	 */
	protected int[] getSecondTableRowColorArray(Object dataModel) {
		return null;
	}

	/** Opens the selected stock as the main menu does: PriceDetail for usage 1, else DetailTrend. */
	protected void onRowClicked(int rowId) {
		String[] stock = getSelectedItemStock();
		if (stock != null) {
			// The stock comes from the current selection, not from rowId.
			new StartForDetail().foward(this, stock[0], getAllItemCodes(), GlobalUtil.usage == 1 ? PriceDetail.class : DetailTrend.class, false);
		}
	}

	/**
	 * Returning false makes the loop stop after each query, so data is then fetched only on
	 * resume, on refresh or after a deletion.
	 */
	public boolean isSupportAutoFlush() {
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android needs window features requested before setContentView adds the content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		GlobalUtil.setLocale(res);
		setContentView(GlobalUtil.getResourcesID(res, "market_general_table", "layout"));

		topToolBar = new ToolBar(this, ToolBar.TOP, new ToolBarMember.OnTabClickListener() {
			public void onTabClick(int stringResourceID) {
				if (stringResourceID == getTopRighBtnTextResId()) {
					onClickTopRightBtn();
				}
			}
		});
		((LinearLayout) findViewById(GlobalUtil.getResourcesID(res, "topLinearLayout", "id"))).addView(topToolBar);
		// No listener is needed here; its buttons come from addBottomButtons in initUI.
		bottomToolBar = new ToolBar(this, ToolBar.BOTTOM, null);
		((LinearLayout) findViewById(GlobalUtil.getResourcesID(res, "bottomLinearLayout", "id"))).addView(bottomToolBar);

		centerLinearLayout = (LinearLayout) findViewById(GlobalUtil.getResourcesID(res, "Center_LinearLayout", "id"));
		dataTable = (DataTable) findViewById(GlobalUtil.getResourcesID(res, "data_table", "id"));
		dataTable.setOnRowClickListener(new DataTable.OnRowClickListener() {
			public void onRowClick(int rowId) {
				onRowClicked(rowId);
			}
		});
	}

	/** Titles, bars, menu and table headers are (re)built here on the first show and when asked to. */
	@Override
	protected void onResume() {
		// Read before super.onResume runs, so the check sees the state as it was before
		// BaseActivity's resume handling.
		boolean isNeedRefresh = isNeedRefreshUIOnResume();
		super.onResume();
		if (isNeedRefresh) {
			needRefreshUIOnResume = false;
			GlobalUtil.setLocale(res);
			initUI();
		}
		drawTradeTel(this);
		// Every resume queries at once, whether or not the UI was rebuilt.
		runDataGetterThread();
	}

	@Override
	protected void onPause() {
		// Only stops the loop. A query already running still completes and posts its result, and
		// then the thread exits.
		synchronized (loopLock) {
			isLoop = false;
			loopLock.notifyAll();
		}
		super.onPause();
	}

	private void initUI() {
		topToolBar.setTitleText(getTopTitle());
		topToolBar.setButtonText(getTopRighBtnTextResId());
		// Starts the bottom bar from an empty member list before addBottomButtons fills it.
		bottomToolBar.setmTabMembers(new ArrayList<ToolBarMember>());
		addBottomButtons(bottomToolBar);
		bottomToolBar.postInvalidate();
		menuDialog = createMenuDialog();

		CharSequence[] headerTitles = res.getTextArray(getHeaderTitlesResId());
		// For example, five titles give an int[5] for the subclass to fill.
		int[] colsWidthArray = new int[headerTitles.length];
		initColsWidthArray(colsWidthArray);
		dataTable.setData(headerTitles, colsWidthArray, new int[] { 0 }, null);
		dataTable.initUI(false);
	}

	/** The "more" menu: trend, price, K-line and ticks of the selected row, watch list (ChoiceList: add opens ChoiceInput), system, home. */
	private Dialog createMenuDialog() {
		ArrayList<ToolBarMember> members = new ArrayList<ToolBarMember>();
		// Each pair is a string name and a drawable name. The delete entry is null except on
		// ChoiceList and is skipped below, so ChoiceList gets eight items and other screens seven.
		String[][] items = { { "menu_trend", "menu_fenshi" }, { "menu_price", "menu_baojia" }, { "menu_kline", "menu_kxian" },
				{ "menu_detail", "menu_mingxi" }, { "menu_add", "menu_tianjia" }, this instanceof ChoiceList ? new String[] { "menu_del", "menu_shanchu" } : null,
				{ "menu_systemsetting", "menu_xitong" }, { "menu_home", "menu_zhuye" } };
		for (String[] item : items) {
			if (item != null) members.add(new ToolBarMember(GlobalUtil.getResourcesID(res, item[0], "string"), GlobalUtil.getResourcesID(res, item[1], "drawable"), -1));
		}
		return new CustomizeMenu(this, members, new ToolBarMember.OnTabClickListener() {
			public void onTabClick(int stringResourceID) {
				onMenuClicked(stringResourceID);
			}
		}).createMenuDailog();
	}

	private void onMenuClicked(int id) {
		String[] stock = getSelectedItemStock();
		// Home and system settings open whether or not a row is selected. On ChoiceList, add opens
		// ChoiceInput. Every other item needs a selected row and returns silently without one.
		if (id == GlobalUtil.getResourcesID(res, "menu_home", "string") || id == GlobalUtil.getResourcesID(res, "menu_systemsetting", "string")) {
			Intent intent = new Intent(this, id == GlobalUtil.getResourcesID(res, "menu_home", "string") ? MainActivity.class : SystemActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
		} else if (this instanceof ChoiceList && id == GlobalUtil.getResourcesID(res, "menu_add", "string")) {
			startActivity(new Intent(this, ChoiceInput.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
		} else if (stock == null) {
			return;
		} else if (id == GlobalUtil.getResourcesID(res, "menu_trend", "string")) {
			new StartForDetail().foward(this, stock[0], getAllItemCodes(), DetailTrend.class, false);
		} else if (id == GlobalUtil.getResourcesID(res, "menu_price", "string")) {
			forwardToPriceDetail(false);
		} else if (id == GlobalUtil.getResourcesID(res, "menu_kline", "string")) {
			forwardToKLineActivity(3, false);
		} else if (id == GlobalUtil.getResourcesID(res, "menu_detail", "string")) {
			forwardToDetailList(false);
		} else if (id == GlobalUtil.getResourcesID(res, "menu_add", "string")) {
			// On screens other than ChoiceList, add puts the selected code into the watch list.
			Tools.addChoice(this, stock[0]);
		} else if (id == GlobalUtil.getResourcesID(res, "menu_del", "string")) {
			// After the row is deleted from userchoice, the selection is cleared and the table is
			// queried again so the row disappears.
			new DBProvider(this).execSQL("delete from userchoice where code=?", new Object[] { stock[0] });
			dataTable.setSelectedRow(-1);
			refresh();
		}
	}

	public ToolBar getTopToolBar() {
		return topToolBar;
	}

	public DataTable getDataTable() {
		return dataTable;
	}

	public LinearLayout getCenterLinearLayout() {
		return centerLinearLayout;
	}

	public Object getDataModel() {
		return dataModel;
	}

	/** Rebuild titles, bars and headers on the next resume. */
	public void refreshUIOnResume() {
		needRefreshUIOnResume = true;
	}

	public boolean isNeedRefreshUIOnResume() {
		// A language switch also counts, so titles and headers are rebuilt in the new locale.
		return needRefreshUIOnResume || isLocaleChanged();
	}

	public void refresh() {
		runDataGetterThread();
	}

	@Override
	protected void refreshUIData() {
		refresh();
	}

	/**
	 * Queries now: starts the data-getter thread, or makes the running one query again as soon as
	 * its current query ends.
	 */
	public void runDataGetterThread() {
		synchronized (loopLock) {
			isLoop = true;
			isReloadNow = true;
			// Wakes a loop that is waiting out its interval so it queries now.
			loopLock.notifyAll();
			// A thread that is mid-query finds isReloadNow true when it finishes and skips its
			// wait.
			if (dataGetterThread == null) {
				dataGetterThread = new Thread() {
					public void run() {
						loop();
					}
				};
				dataGetterThread.start();
			}
		}
	}

	private void loop() {
		while (true) {
			synchronized (loopLock) {
				if (!isLoop) {
					dataGetterThread = null;
					return;
				}
				isReloadNow = false;
			}
			// The query runs outside the lock, so runDataGetterThread and onPause never block
			// while it runs.
			final Object model = queryDataModel();
			// The update is posted, not awaited, so the loop goes on while the UI thread draws.
			runOnUiThread(new Runnable() {
				public void run() {
					dataModel = model;
					dataTable.setCellValues(model == null ? null : parseCellValues(model));
					dataTable.setSecondTableRowColorArray(getSecondTableRowColorArray(model));
					dataTable.initUI(false);
				}
			});
			synchronized (loopLock) {
				// Waits only when no reload was requested during the query and the screen still
				// wants data. Otherwise it loops at once, either to query again or to exit.
				if (!isReloadNow && isLoop) {
					// With auto refresh off or an interval of 0 or less, the thread ends after one
					// query. dataGetterThread is null again, so the next runDataGetterThread
					// starts a fresh thread.
					if (!isSupportAutoFlush() || GlobalUtil.interval_time <= 0) {
						dataGetterThread = null;
						return;
					}
					try {
						// With interval_time 5 this waits up to 5000 ms. The long multiplication
						// keeps large intervals from overflowing int.
						loopLock.wait(GlobalUtil.interval_time * 1000L);
					} catch (InterruptedException e) {
						dataGetterThread = null;
						return;
					}
				}
			}
		}
	}

	/** Background drawable of a change cell: red for a rise with usage 0, green with usage 1. */
	protected int getCellBgByCurrectStyle(int usage, boolean isPositive, boolean selected) {
		// Tracing the rule: usage 0 with a positive change gives false != true, which is red.
		// Usage 1 with a positive change gives true != true, which is green. A selected cell takes
		// the "button" drawable and an unselected one the "ground" drawable.
		boolean isRed = (usage == 1) != isPositive;
		return GlobalUtil.getResourcesID(res, (isRed ? "red" : "green") + (selected ? "button" : "ground"), "drawable");
	}

	public void forwardToPriceDetail(boolean isFinish) {
		String[] stock = getSelectedItemStock();
		if (stock != null) {
			new StartForDetail().foward(this, stock[0], getAllItemCodes(), PriceDetail.class, isFinish);
		}
	}

	public void forwardToDetailList(boolean isFinish) {
		String[] stock = getSelectedItemStock();
		if (stock != null) {
			new EnterDetailList().search(this, stock[0], stock[1], getSelectedAccuracy(), getAllItemCodes(), isFinish);
		}
	}

	public void forwardToKLineActivity(int periodType, boolean isFinish) {
		String[] stock = getSelectedItemStock();
		if (stock != null) {
			new EnterKLine().search(this, periodType, stock[0], stock[1], getSelectedAccuracy(), isFinish);
		}
	}

	private int getSelectedAccuracy() {
		Object item = getSelectedItem();
		if (item instanceof MultiStockChildren) {
			return ((MultiStockChildren) item).accuracy;
		} else if (item instanceof RankChildren) {
			return ((RankChildren) item).accuracy;
		} else if (item instanceof StockCodeChildren) {
			return ((StockCodeChildren) item).accuracy;
		}
		// Returned when nothing is selected or the item is of another type.
		return 0;
	}
}
