/*
 * Base activity for a detail screen that shows label and value pairs in a table. On each resume it
 * asks the subclass for labels, builds one row per label with a label cell, a right-aligned value
 * cell and a separator, then runs initDisplayObject on a background thread. The worker posts
 * MSG_UPDATE_DATA to the handler, which fills the value cells through fillDisplayValues on the
 * main thread and dismisses the progress dialog. Top toolbar taps go to the right-button, previous
 * and next hooks, and a horizontal swipe over the table goes to the left or right hook.
 */
package com.fennoto.cjs.trade;

import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.fennoto.common.common.component.ProgressDynDialog;
import com.fennoto.common.common.component.ToolBar;
import com.fennoto.common.common.component.ToolBarMember;
import com.fennoto.common.market.service.GlobalUtil;

public abstract class AbstractDetailTemplate extends TradeBaseActivity implements
		View.OnTouchListener {
	/**
	 * Only message code the handler acts on; the data thread sends it once loading has finished.
	 */
	private static final int MSG_UPDATE_DATA = 1;

	protected ToolBar topToolBar;
	private ToolBar bottomToolBar;
	
	protected ProgressDynDialog progressDialog;
	protected TableLayout detailTableLayout;
	/**
	 * One value cell per title, with the same index as titles; createDataTable rebuilds it on
	 * every resume.
	 */
	protected TextView[] valueCells;
	protected CharSequence[] titles;
	
	/**
	 * Written by the worker thread and read by the handler on the main thread; it is null while a
	 * load is pending or when the subclass returns null.
	 */
	private Object displayObject;
	private String topTitle;
	
	/**
	 * Raw screen position of the last ACTION_DOWN, used as the start of a swipe.
	 */
	private Point point = new Point(0,0);
	/**
	 * Set by any ACTION_MOVE and cleared on ACTION_UP, so a tap with no move events never counts
	 * as a swipe.
	 */
	private boolean isMoved = false;

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case MSG_UPDATE_DATA:
				// 为表格赋值
				if(displayObject != null) {
					// When the subclass produced no object, the cells keep their current text, but
					// the dialog is still dismissed below.
					fillDisplayValues(valueCells, displayObject);
				}
				
				progressDialog.dismiss();
				break;
			default:
				break;

			}
		}

	};

	// **********************************
	// abstract methods
	// **********************************

	/*
	 * 
	 * 子类进行数据处理
	 */
	public abstract Object initDisplayObject();

	/*
	 * 获取表格标题数据
	 */
	protected abstract CharSequence[] getLabels();
	
	protected abstract String getTopTitle();
	/*
	 * 获取表格赋值
	 */
	protected abstract void fillDisplayValues(TextView[] cellTextView,
			Object displayObject);
	
	/**
	 * Called once from onCreate, so bottom buttons are added once per activity instance.
	 */
	protected abstract void addBottomButtons(ToolBar toolBar);
	/**
	 * This id is also compared against tab clicks in initTitleBar, so it should return the same
	 * value each time.
	 */
	protected abstract int getTopRightBtnTextResId();
	protected abstract void onClickTopRightBtn();
	protected abstract void moveToPrevious();
	protected abstract void moveToNext();
	/**
	 * Fired when a swipe ends more than 30 pixels left of where it started; onRightTouchMoved is
	 * the mirror case.
	 */
	protected abstract void onLeftTouchMoved();
	protected abstract void onRightTouchMoved();

	// **********************************
	// public methods
	// **********************************

	public Object getDisplayObject() {
		return displayObject;
	}

	/**
	 * Needs createDataTable to have run first, because the handler passes valueCells to
	 * fillDisplayValues.
	 */
	public void refresh() {
		progressDialog.show();
		displayObject = null;
		runDataGetterThread();
	}

	// **********************************
	// activity methods
	// **********************************

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before setContentView, since Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		progressDialog = new ProgressDynDialog(this);
		setContentView(GlobalUtil.getResourcesID(res, "cjs_trade_general_detail", "layout"));
		detailTableLayout = (TableLayout)findViewById(GlobalUtil.getResourcesID(res, "Detail_TableLayout", "id"));
		
	    topToolBar = (ToolBar)findViewById(GlobalUtil.getResourcesID(res, "topToolBar", "id"));
	    bottomToolBar = (ToolBar)findViewById(GlobalUtil.getResourcesID(res, "bottomToolBar", "id"));
		
	    addBottomButtons(bottomToolBar);

		// 添加电话按钮，及去行情按钮
		drawTradeTel(this);
		
		// 注册监听器
		registerListener();
	}
	
	protected void onResume() {
		super.onResume();
		initTitleBar();

		progressDialog.setMessage(res.getString(GlobalUtil.getResourcesID(res, "progress_msg", "string")));
		progressDialog.show();

		// Labels are read again on every resume, and removeAllViews keeps old rows from being
		// duplicated; with no labels nothing is loaded and the dialog is simply closed.
		titles = getLabels();
		if(titles!= null && titles.length > 0) {
			detailTableLayout.removeAllViews();
			createDataTable();
			runDataGetterThread();
		}else {
			progressDialog.dismiss();
		}
	}
	
	
	// **********************************
	// private methods
	// **********************************
	
	private void runDataGetterThread() {
		new Thread(new Runnable() {
			public void run() {
				// initDisplayObject runs off the main thread, so implementations must not touch
				// views.
				displayObject = initDisplayObject();
				handler.sendEmptyMessage(MSG_UPDATE_DATA);
			}
		}).start();
	}

	/**
	 * For three titles this adds three rows, each followed by a separator, which gives six
	 * children in the table.
	 */
	protected void createDataTable() {
		// 初始化表格数据
		valueCells = new TextView[titles.length];

		// Table row 比例
		TableRow.LayoutParams trlp = new TableRow.LayoutParams(
				TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
		trlp.weight = 1;
		// 单元格 左对齐，右对齐
		TableRow.LayoutParams tblp = new TableRow.LayoutParams(
				TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
		// Both cells share tblp with weight 1, so spare row width is split evenly between label
		// and value.
		tblp.weight = 1;

		// Margins are in pixels; the default 5 puts 5 px above and below every cell.
		int margin = getCellMargin();
		tblp.topMargin = margin;
		tblp.bottomMargin = margin;

		for (int i = 0; i < titles.length; i++) {
			TableRow tr = new TableRow(this);

			TextView tv1 = new TextView(this);
			tv1.setPadding(10, 0, 10, 0);
			tv1.setText(titles[i]);
			tv1.setTextSize(TypedValue.COMPLEX_UNIT_PX, getLabelCellTextSize());
			tr.addView(tv1, tblp);

			TextView tv2 = new TextView(this);
			tv2.setPadding(10, 0, 10, 0);
			tv2.setGravity(Gravity.RIGHT);
			tv2.setTextSize(TypedValue.COMPLEX_UNIT_PX, getValueCellTextSize());
			tr.addView(tv2, tblp);

			// Only value cells are kept, because label text never changes after the table is
			// built.
			valueCells[i] = tv2;
			detailTableLayout.addView(tr, trlp);

			// 分割线
			TextView lineView = new TextView(this);
			int color = getSeparatorColor();
			lineView.setBackgroundColor(color);
			int height = getSeparatorHeight();
			lineView.setHeight(height);
			detailTableLayout.addView(lineView);
		}
	}

	/**
	 * Overridable styling defaults; the colour string is parsed in #AARRGGBB form.
	 */
	protected int getSeparatorColor() {
		return Color.parseColor("#20FFFFFF");
	}

	protected int getCellMargin() {
		return 5;
	}

	protected int getSeparatorHeight() {
		return 1;
	}

	protected float getValueCellTextSize() {
		// getDimension returns pixels, which is why the sizes are applied with COMPLEX_UNIT_PX.
		return res.getDimension(GlobalUtil.getResourcesID(res, "sp12", "dimen"));
	}

	protected float getLabelCellTextSize() {
		return res.getDimension(GlobalUtil.getResourcesID(res, "sp12", "dimen"));
	}
	
	private void initTitleBar() {
	    // The top toolbar is looked up again and re-titled on every resume.
	    topToolBar = (ToolBar)findViewById(GlobalUtil.getResourcesID(res, "topToolBar", "id"));
	    topToolBar.setMove(true);
		
		topTitle = getTopTitle();
		topToolBar.setTitleText(topTitle);
		topToolBar.setButtonText(getTopRightBtnTextResId());		
		topToolBar.setmOnTabClickListener(new ToolBarMember.OnTabClickListener(){
			public void onTabClick(int stringResourceID) {
				// The right button is tested first, so it takes precedence if its id matches the
				// previous or next string.
				if(stringResourceID == getTopRightBtnTextResId()) {
					onClickTopRightBtn();
				} else if (stringResourceID == GlobalUtil.getResourcesID(res, "menu_prev", "string")) {
					moveToPrevious();
				} else if (stringResourceID == GlobalUtil.getResourcesID(res, "menu_next", "string")) {
					moveToNext();
				}
			}
		});
	}
	
	protected void initTitleBarRight(TextView tvTitleBarRight) {
	}

	protected void registerListener() {
		if(detailTableLayout != null) {
			detailTableLayout.setOnTouchListener(this);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int touchX = (int) event.getRawX();
		int touchY = (int) event.getRawY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			point.x = touchX;
			point.y = touchY;
			break;
		case MotionEvent.ACTION_UP:
			// 拖动超过 30 像素时切换
			if (isMoved) {
				isMoved = false;
				int moveDirection = touchX - point.x;
				if (moveDirection > 30) { // 向右
					onRightTouchMoved();
				} else if (point.x - touchX > 30) { // 向左 
					onLeftTouchMoved();
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			isMoved = true;
			break;

		default:
			break;
		}
		// Consuming every event keeps the gesture sequence coming to this listener.
		return true;
	}
}
