/*
 * Runs a query-then-show cycle for a trade table whose columns, cells, title and clicks come from
 * the subclass hooks. onCreate wires the views, the row clicks and the bottom trade bar once; each
 * onResume reapplies the top bar and calls load, which clears the model, redraws the headers
 * without rows, shows the progress dialog and starts a worker thread. That thread queries under
 * tradeRequestLock and posts showData to the UI thread, which stores the model, fills cells and
 * row colours, closes the dialog and reports errors. The destroyed flag, written and read only on
 * the UI thread, stops a late reply from reaching a finished screen.
 */
package com.fennoto.cjs.trade;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Window;

import com.fennoto.cjs.trade.model.MutiStructureModel;
import com.fennoto.cjs.trade.service.TradeDataService;
import com.fennoto.common.common.component.DataTable;
import com.fennoto.common.common.component.ProgressDynDialog;
import com.fennoto.common.common.component.ToolBar;
import com.fennoto.common.common.component.ToolBarMember;
import com.fennoto.common.market.service.GlobalUtil;

import java.util.List;

/**
 * Trade list screen (layout cjs_trade_general_trade): top ToolBar, three switch-menu rows, a
 * DataTable and the trade bottom bar. On every resume the subclass's model is queried on a worker
 * thread and shown, unless the screen is destroyed by then; a failed query is reported through ErrDialog.
 */
public abstract class DataTableTemplateActivity extends TradeBaseActivity {

	protected DataTable dataTable;
	protected ToolBar topToolBar;
	protected ProgressDynDialog progressDialog;

	/**
	 * Null from resetDataModel until showData stores the reply, so getDataModel returns null while
	 * a query is running; it may also hold a null reply.
	 */
	private MutiStructureModel dataModel;
	/** Set at destroy (finish or a turn of the screen), so that a query's late reply is not shown. */
	private boolean destroyed;

	/**
	 * Called on the worker thread while tradeRequestLock is held, so it must not touch views; a
	 * null return is reported as error "-32".
	 */
	protected abstract MutiStructureModel queryDataModel(TradeDataService tradeDataService);

	protected abstract CharSequence[] getHeaderTitles();

	/**
	 * Gets a zero-filled array with one slot per header title, e.g. int[3] for three headers, and
	 * must write one width per column.
	 */
	protected abstract void initColsWidthArray(int[] colsWidthArray);

	protected abstract void onRowClicked(int rowId);

	/**
	 * Whenever this returns non-null, showData calls model.getChildList() and makes one row colour
	 * per child, so a non-null result needs a non-null model; null shows no rows.
	 */
	protected abstract CharSequence[][] parseCellValues(MutiStructureModel dataModel);

	protected abstract String getTopTitle();

	protected abstract void onClickTopRightBtn();

	protected abstract int getTopRightBtnTextResId();

	protected abstract String[] getSelectedItemStock();

	protected abstract String[] getAllItemCodes();

	/** Text colour of the row showing this child of the model. */
	protected int getSecondTableRowColor(Object childObj) {
		return Color.WHITE;
	}

	/** Columns kept fixed while the table scrolls sideways. */
	protected int[] getBaseColIndexArray() {
		return new int[] { 0 };
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since Android rejects window features once content is
		// set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		GlobalUtil.setLocale(res);
		setContentView(GlobalUtil.getResourcesID(res, "cjs_trade_general_trade", "layout"));
		topToolBar = (ToolBar) findViewById(GlobalUtil.getResourcesID(res, "topToolBar", "id"));
		dataTable = (DataTable) findViewById(GlobalUtil.getResourcesID(res, "data_table", "id"));
		dataTable.setOnRowClickListener(new DataTable.OnRowClickListener() {
			public void onRowClick(int rowId) {
				onRowClicked(rowId);
			}
		});
		addBottomButtons((ToolBar) findViewById(GlobalUtil.getResourcesID(res, "bottomToolBar", "id")));
		drawTradeTel(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reapplied on every resume, so a title or button text the subclass changed while another
		// screen was in front shows on return.
		topToolBar.setTitleText(getTopTitle());
		topToolBar.setButtonText(getTopRightBtnTextResId());
		topToolBar.setmOnTabClickListener(new ToolBarMember.OnTabClickListener() {
			public void onTabClick(int stringResourceID) {
				// Only the tab whose string id equals the right button's text id acts; other ids
				// are ignored.
				if (stringResourceID == getTopRightBtnTextResId()) {
					onClickTopRightBtn();
				}
			}
		});
		// Created once and reused across resumes; onDestroy dismisses it.
		if (progressDialog == null) {
			progressDialog = new ProgressDynDialog(this, res.getString(GlobalUtil.getResourcesID(res, "progress_msg", "string")));
		}
		// Every resume reloads, including the first one right after onCreate.
		load();
	}

	@Override
	protected void onDestroy() {
		// Set before the dialog is dismissed; any showData runnable still queued then sees it and
		// does nothing.
		destroyed = true;
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * Also used by the bottom bar's refresh tab.
	 */
	public void refresh() {
		load();
	}

	private void load() {
		// Clearing the model and the rows before the dialog shows keeps old rows from staying
		// visible during the query.
		resetDataModel();
		initDataTable();
		progressDialog.show();
		runDataGetterThread();
	}

	public MutiStructureModel getDataModel() {
		return dataModel;
	}

	public void resetDataModel() {
		dataModel = null;
	}

	public int getSelectedRowId() {
		return dataTable.getSelectedRowId();
	}

	/** Headers and widths of the current subclass state, no rows. */
	public void initDataTable() {
		CharSequence[] headerTitles = getHeaderTitles();
		int[] colsWidthArray = new int[headerTitles.length];
		initColsWidthArray(colsWidthArray);
		// -1 drops the old selection so getSelectedRowId does not point into rows of the previous
		// load.
		dataTable.setSelectedRow(-1);
		// Null cell values give a headers-only table until showData supplies rows.
		dataTable.setData(headerTitles, colsWidthArray, getBaseColIndexArray(), null);
		dataTable.initUI(false);
	}

	public void runDataGetterThread() {
		// Each call starts its own thread; a resume followed by a refresh runs two queries one
		// after the other under the lock, and the reply shown last replaces the other.
		new Thread() {
			public void run() {
				final MutiStructureModel model;
				// The lock covers only the query, not the hand-off to the UI thread.
				synchronized (tradeRequestLock) {
					model = queryDataModel(TradeDataService.getInstance(0));
				}
				runOnUiThread(new Runnable() {
					public void run() {
						if (!destroyed) {
							showData(model);
						}
					}
				});
			}
		}.start();
	}

	private void showData(MutiStructureModel model) {
		// Stored even when null, so getDataModel reflects the last reply.
		dataModel = model;
		CharSequence[][] cellValues = parseCellValues(model);
		int[] colors = null;
		if (cellValues != null) {
			List<?> children = model.getChildList();
			// One colour per child, e.g. three children give colors[3], each from
			// getSecondTableRowColor (white by default).
			colors = new int[children.size()];
			for (int i = 0; i < colors.length; i++) {
				colors[i] = getSecondTableRowColor(children.get(i));
			}
		}
		// Null cells and null colours clear the rows.
		dataTable.setCellValues(cellValues);
		dataTable.setSecondTableRowColorArray(colors);
		dataTable.initUI(false);
		progressDialog.dismiss();
		// A null model alerts "-32"; a result of "1" or null shows no alert; any other result,
		// e.g. "-5", goes to ErrDialog as the code.
		if (model == null) {
			ErrDialog.errAlert(this, "-32");
		} else if (model.result != null && !"1".equals(model.result)) {
			ErrDialog.errAlert(this, model.result);
		}
	}

	/** The trade bar: positions, order, query, settings, refresh, back. */
	private void addBottomButtons(ToolBar bottomToolBar) {
		// Each entry is the names of the label string, the normal icon and the selected icon,
		// resolved to ids at runtime.
		String[][] items = { { "bottom_menu_position", "menu_chicang1", "menu_chicang2" }, { "bottom_menu_order", "menu_xiadan1", "menu_xiadan2" },
				{ "bottom_menu_query", "menu_chaxun1", "menu_chaxun2" }, { "bottom_menu_setting", "menu_shezhi1", "menu_shezhi2" },
				{ "bottom_menu_refresh", "menu_shuanxin1", "menu_shuanxin2" }, { "bottom_menu_back", "menu_fanhui1", "menu_fanhui2" } };
		for (String[] item : items) {
			bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, item[0], "string"),
					GlobalUtil.getResourcesID(res, item[1], "drawable"), GlobalUtil.getResourcesID(res, item[2], "drawable")));
		}
		bottomToolBar.setmOnTabClickListener(new ToolBarMember.OnTabClickListener() {
			public void onTabClick(int stringResourceID) {
				Intent intent = new Intent();
				// The clicked id is matched by resolving each label name again, the same way the
				// members were built.
				if (stringResourceID == GlobalUtil.getResourcesID(res, "bottom_menu_position", "string")) {
					intent.setClass(DataTableTemplateActivity.this, FundsActivity.class);
				} else if (stringResourceID == GlobalUtil.getResourcesID(res, "bottom_menu_order", "string")) {
					intent.setClass(DataTableTemplateActivity.this, BuyOrSaleActivity.class);
					intent.putExtra("type", "B");
				} else if (stringResourceID == GlobalUtil.getResourcesID(res, "bottom_menu_query", "string")) {
					intent.setClass(DataTableTemplateActivity.this, OrderList.class);
				} else if (stringResourceID == GlobalUtil.getResourcesID(res, "bottom_menu_setting", "string")) {
					intent.setClass(DataTableTemplateActivity.this, SystemActivity.class);
				} else if (stringResourceID == GlobalUtil.getResourcesID(res, "bottom_menu_refresh", "string")) {
					// Refresh and back return early, so no Intent is started.
					refresh();
					return;
				} else {
					// Any id not matched above, the back tab included, goes back.
					backToPrevActivity(false);
					return;
				}
				// Brings an existing instance of the target screen forward instead of stacking a
				// new one.
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			}
		});
	}
}
