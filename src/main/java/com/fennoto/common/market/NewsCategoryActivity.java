/*
 * Lists news categories as tappable table rows and opens a per-category news list, fetching the
 * categories on a background thread. The run loop asks DataService for a NewsCategory, waits for
 * the reply and posts to the handler, which copies the shared model into category, builds the
 * parallel ids/names arrays in initCategory and redraws the table in showList. The loop fetches
 * only while currId is negative, so opening a category stops refetching, and it repeats every
 * GlobalUtil.interval_time seconds when that is positive. When brokerKey is GTJ, rows from the
 * news_additem array come first and open a web address instead of a category.
 */
package com.fennoto.common.market;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.fennoto.common.common.component.ToolBar;
import com.fennoto.common.common.component.ToolBarMember;
import com.fennoto.common.common.util.Tools;
import com.fennoto.common.market.exception.QueryTimeoutException;
import com.fennoto.common.market.model.NewsCategory;
import com.fennoto.common.market.model.NewsCategoryChildren;
import com.fennoto.common.market.service.DataService;
import com.fennoto.common.market.service.GlobalUtil;

public class NewsCategoryActivity extends BaseActivity implements View.OnClickListener, Runnable {
	private static final int FP=LinearLayout.LayoutParams.FILL_PARENT;
	private static final int WC=LinearLayout.LayoutParams.WRAP_CONTENT;
	private DataService dataService;
	private NewsCategory category;
	/**
	 * Index of the highlighted row among all drawn rows, link rows included in GTJ mode; it is
	 * also the TableRow id read back in onClick.
	 */
	private int row_selected = 0;
	/**
	 * Total rows drawn by showList, which is the category count plus the link row count in GTJ
	 * mode; zero makes the up and down keys do nothing.
	 */
	private int row_length = 0;
	/**
	 * Parallel to names: ids[k] is the category id shown by names[k], where -1 marks the added
	 * all-news entry.
	 */
	private int[] ids = null;
	private String[] names = null;
	/**
	 * Negative means no category is open, so the run loop and connectServer will query; a real
	 * category id, set on selection, stops further queries.
	 */
	private int currId = -1;
	private Resources res;
	private ProgressDialog progressDialog;
	private final TableRow.LayoutParams tableParams = new TableRow.LayoutParams(
			FP, WC);
	private TableRow.LayoutParams viewParams;
	/**
	 * Time of the last accepted category click, used for the two-second gap in onClick.
	 */
	private long timeCounter;
	/**
	 * The run loop continues only while this is true and the running thread is still the one held
	 * in thread, so clearing either ends it at its next check.
	 */
	private boolean isLoop = true;
	private Thread thread = null;
	private String brokerKey;
	private final String GTJ = "GTJ";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android needs the window feature requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		res = getResources();
		// Resource ids are looked up by name through GlobalUtil.getResourcesID throughout.
		brokerKey=res.getString(GlobalUtil.getResourcesID(res, "broker_key", "string"));
		GlobalUtil.setLocale(res);
		setContentView(GlobalUtil.getResourcesID(res,"market_newscategory","layout"));
	}

	@Override
	public void onResume() {
		super.onResume();
		ToolBar topToolBar = new ToolBar(this, 0, null);
		topToolBar.setTitle(GlobalUtil.getResourcesID(res,"news_label","string"));
		topToolBar.setButtonText(GlobalUtil.getResourcesID(res,
				"inquiry_text", "string"));
		topToolBar.setmOnTabClickListener(new ToolBarMember.OnTabClickListener() {

			@Override
			public void onTabClick(int stringResourceID) {
				if (GlobalUtil.getResourcesID(res, "inquiry_text", "string") == stringResourceID) {
					Intent intent = new Intent();
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					intent.setClass(NewsCategoryActivity.this,
							InquiryActivity.class);
					startActivity(intent);
				}

			}

		});
		LinearLayout topLinearLayout = (LinearLayout) findViewById(GlobalUtil
				.getResourcesID(res, "topLinearLayout", "id"));
		// The container check keeps repeated resumes from stacking a second toolbar.
		if (topLinearLayout.getChildCount() == 0)
			topLinearLayout.addView(topToolBar);
		// Separator lines between rows are 2 pixels high with 5-pixel margins above and below.
		viewParams = new TableRow.LayoutParams(FP, 2);
		viewParams.topMargin=5;
		viewParams.bottomMargin=5;
		// Resetting currId lets connectServer and the loop query again after coming back from a
		// category list.
		currId = -1;
		this.isLoop = true;
		initProgressDialog();
		dataService = DataService.getInstance(0);
		progressDialog.show();
		connectServer();
		isLoop=true;
		// connectServer normally leaves a thread set already, so this starts a polling thread only
		// when none is held.
		if (GlobalUtil.interval_time > 0 && this.thread == null) {
			this.thread = new Thread(this);
			thread.start();
		}
		setMenuClickListener();
	}
	@Override
	protected void onPause() {
		// Dropping the thread reference makes the loop condition fail, so the background thread
		// exits after its current wait or sleep.
		isLoop = false;
		thread = null;
		super.onPause();
	}
	/**
	 * Builds the top and bottom toolbars only when their containers are empty, so it is safe to
	 * call from onResume and from every showList.
	 */
	private void setMenuClickListener(){
		LinearLayout topLinearLayout = (LinearLayout) findViewById(GlobalUtil
				.getResourcesID(res, "topLinearLayout", "id"));
		if(topLinearLayout.getChildCount()==0){
			ToolBar topToolBar = new ToolBar(this, 0, null);
			topToolBar.setTitle(GlobalUtil.getResourcesID(res,"news_label","string"));
			topToolBar.setButtonText(GlobalUtil.getResourcesID(res,
					"inquiry_text", "string"));
			topToolBar.setmOnTabClickListener(new ToolBarMember.OnTabClickListener() {

				@Override
				public void onTabClick(int stringResourceID) {
					if (GlobalUtil.getResourcesID(res, "inquiry_text", "string") == stringResourceID) {
						Intent intent = new Intent();
						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						intent.setClass(NewsCategoryActivity.this,
								InquiryActivity.class);
						startActivity(intent);
					}

				}

			});

			topLinearLayout.addView(topToolBar);
		}
		LinearLayout bottomLinearLayout = (LinearLayout) findViewById(GlobalUtil
				.getResourcesID(res, "bottomLinearLayout", "id"));
		if(bottomLinearLayout.getChildCount()==0){
			final ToolBar bottomToolBar = new ToolBar(this, 1,
					null);
			bottomLinearLayout.addView(bottomToolBar);
			bottomToolBar
					.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res,
							"bottom_choice", "string"), GlobalUtil
							.getResourcesID(res, "menu_zixuan1", "drawable"),
							GlobalUtil.getResourcesID(res, "menu_zixuan2",
									"drawable")));
			bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil
					.getResourcesID(res, "bottom_rank", "string"), GlobalUtil
					.getResourcesID(res, "menu_paihangbang1", "drawable"),
					GlobalUtil.getResourcesID(res, "menu_paihangbang2",
							"drawable")));
			bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil
					.getResourcesID(res, "bottom_index", "string"), GlobalUtil
					.getResourcesID(res, "menu_zhishu1", "drawable"),
					GlobalUtil.getResourcesID(res, "menu_zhishu2", "drawable")));
			bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil
					.getResourcesID(res, "bottom_refresh", "string"), GlobalUtil
					.getResourcesID(res, "menu_shuanxin1", "drawable"),
					GlobalUtil.getResourcesID(res, "menu_shuanxin2", "drawable")));
			bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil
					.getResourcesID(res, "bottom_back", "string"), GlobalUtil
					.getResourcesID(res, "menu_fanhui1", "drawable"), GlobalUtil
					.getResourcesID(res, "menu_fanhui2", "drawable")));
			bottomToolBar.setmOnTabClickListener(new ToolBarMember.OnTabClickListener() {

						@Override
						public void onTabClick(int stringResourceID) {
							Intent intent = new Intent();
							if (stringResourceID == GlobalUtil.getResourcesID(
									res, "bottom_choice", "string")) {
								intent.setClass(NewsCategoryActivity.this,
										ChoiceList.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
								startActivity(intent);

							} else if (stringResourceID == GlobalUtil
									.getResourcesID(res, "bottom_rank", "string")) {
								intent.setClass(NewsCategoryActivity.this,
										RankList.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
								startActivity(intent);

							} else if (stringResourceID == GlobalUtil
									.getResourcesID(res, "bottom_index", "string")) {
								intent.setClass(NewsCategoryActivity.this,
										IndexList.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
								startActivity(intent);

							} else if (stringResourceID == GlobalUtil
									.getResourcesID(res, "bottom_refresh","string")) {
								// Clearing thread lets connectServer start a fresh fetch thread,
								// since it only starts one when none is alive or held.
								isLoop = false;
								thread = null;
								currId = -1;
								connectServer();

							} else if (stringResourceID == GlobalUtil
									.getResourcesID(res, "bottom_back", "string")) {
								intent.setClass(NewsCategoryActivity.this,
										MainActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
								startActivity(intent);

							}
						}

					});

		}
	}
	
	/**
	 * Rebuilds the whole table from ids and names, drawing nothing when ids is null or empty; it
	 * is called after each fetch and after every selection change.
	 */
	private void showList(){
		setMenuClickListener();
		if (ids != null && ids.length > 0) {
			row_length = ids.length;
			CharSequence[] news_additem=null;
			if ("GTJ".equalsIgnoreCase(brokerKey)) {
				news_additem = res.getStringArray(GlobalUtil.getResourcesID(res, "news_additem", "array"));
				// Example: three link items and four categories give seven rows; rows 0 to 2 show
				// links and rows 3 to 6 show names[row - 3].
				row_length += news_additem.length;
			}	
			TableLayout tableLayout = (TableLayout) findViewById(GlobalUtil.getResourcesID(res, "Category_TableLayout", "id"));
			tableLayout.removeAllViews();
			TextView textView = new TextView(this);
			Paint.FontMetrics fm = textView.getPaint().getFontMetrics();
			// The cast applies before the shift, so a font height of 29.3 gives ceil 30 and then
			// 15, used as row padding.
			int descent = (int) Math.ceil(fm.descent - fm.top) >> 1;
			for (int row = 0; row < row_length; row++) {
				// A separator goes between rows, never before the first one.
				if (row > 0) {
					View view = new View(this);
					view.setBackgroundColor(Color.parseColor("#393939"));
					tableLayout.addView(view, viewParams);
				}
				TableRow tableRow = new TableRow(this);
				// The row index doubles as the view id that onClick turns back into an array
				// index.
				tableRow.setId(row);
				// The highlighted row gets a top, bottom or middle background so rounded ends
				// match its position.
				if (row == row_selected) {
					if (row_selected == 0) {
						tableRow.setBackgroundResource(GlobalUtil.getResourcesID(res, "newground_select_top", "drawable"));
					} else if (row_selected == row_length - 1) {
						tableRow.setBackgroundResource(GlobalUtil.getResourcesID(res, "newground_select_bottom","drawable"));
					} else {
						tableRow.setBackgroundResource(GlobalUtil.getResourcesID(res, "newground_select", "drawable"));
					}
				}
				LinearLayout linearLayout = new LinearLayout(this);
				linearLayout.setOrientation(LinearLayout.HORIZONTAL);
				linearLayout.setWeightSum(1.0f);
				LinearLayout.LayoutParams linearLayoutLayoutParams = new LinearLayout.LayoutParams(
						FP, WC);
				linearLayoutLayoutParams.weight = 1;
				linearLayout.setLayoutParams(linearLayoutLayoutParams);
				TextView tv = new TextView(this);
				if ("GTJ".equalsIgnoreCase(brokerKey)) {
					if(row<news_additem.length){
						String name = news_additem[row].toString();
						// The label is the text before the full-width colon; a string without one
						// is shown whole.
						if(name.indexOf("：")!=-1){
							name = name.substring(0, name.indexOf("："));
						}
						tv.setText(name);
					}else{
						tv.setText(names[row-news_additem.length]);
					}
				}else{
					tv.setText(names[row]);
				}
				tv.setTextColor(Color.parseColor("#F2F2F2"));
				tv.setTextSize(23);
				tv.setPadding(descent, descent, 0, descent);
				LinearLayout.LayoutParams lableLayoutParams = new LinearLayout.LayoutParams(
						FP, WC);
				lableLayoutParams.weight = 1;
				tv.setLayoutParams(lableLayoutParams);
				linearLayout.addView(tv);
				ImageView imageView = new ImageView(this);
				imageView.setImageResource(GlobalUtil.getResourcesID(res, "expand", "drawable"));
				imageView.setPadding(descent, 0,descent, 0);
				LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(
						WC, WC);
				imageLayoutParams.gravity = Gravity.CENTER_VERTICAL;
				imageView.setLayoutParams(imageLayoutParams);
				linearLayout.addView(imageView);
				tableRow.addView(linearLayout, new TableRow.LayoutParams(FP, WC,
						1));

				tableRow.setOnClickListener(this);
				tableLayout.addView(tableRow, tableParams);
			}
		}
		super.drawTradeTel(this);
	}

	/**
	 * Runs on the thread that created the activity and takes over a finished NewsCategory from the
	 * shared DataService model.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (dataService.model != null
					&& dataService.model.state == 1) {
				if (dataService.model instanceof NewsCategory) {
					// The lock flag is set while the shared model is read and cleared, so the else
					// branch below leaves it alone meanwhile.
					GlobalUtil.modelLock = true;
					category = (NewsCategory) dataService.model;
					dataService.model = null;
					GlobalUtil.modelLock = false;
					initCategory();
					showList();
					progressDialog.dismiss();
				}
			} else {
				if (progressDialog.isShowing())
					progressDialog.dismiss();
				// A finished model that is not a NewsCategory, or any finished model reaching
				// here, is dropped when not locked.
				if (!GlobalUtil.modelLock && dataService.model != null
						&& dataService.model.state == 1)
					dataService.model = null;
			}
		}
	};

	private void initProgressDialog() {
		Resources res = getResources();
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(res.getString(GlobalUtil.getResourcesID(res,
				"progress_msg", "string")));
		progressDialog.setIndeterminate(true);
		progressDialog.setMax(100);
		progressDialog.incrementProgressBy(30);
		progressDialog.incrementSecondaryProgressBy(70);
		// The dialog cannot be cancelled by touch, but the key listener below still dismisses it
		// on back; returning false lets the key pass on.
		progressDialog.setCancelable(false);
		// A near-zero dim keeps the dialog from darkening the list behind it.
		setBackgroundDim(0.001f);
		progressDialog
				.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							progressDialog.dismiss();
						}
						return false;
					}
				});
	}

	private void setBackgroundDim(float dimAmount) {
		WindowManager.LayoutParams lp = progressDialog.getWindow()
				.getAttributes();
		lp.dimAmount = dimAmount;
		progressDialog.getWindow().setAttributes(lp);
		progressDialog.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}
	@Override
	protected void refreshUIData() {
		setBackgroundDim(0.001f);
		connectServer();
		
	}
	/**
	 * Does nothing while a category is open; otherwise it starts a fetch thread, or just dismisses
	 * the dialog if a live thread will fetch anyway.
	 */
	private void connectServer() {
		if (currId < 0) {
			progressDialog.show();
			if (this.thread == null || !this.thread.isAlive()) {
				currId = -1;
				this.isLoop = true;
				if (category == null) {
					category = new NewsCategory();
				} else {
					// Resetting state and clearing subList keeps a repeated fetch from adding
					// children to the previous result.
					category.state = 0;
					category.subList.clear();
				}
				thread = new Thread(this);
				thread.start();

			} else
				progressDialog.dismiss();
		}
	}

	/**
	 * Flattens category.subList into ids and names, adding a leading all-news entry with id -1
	 * unless the current broker is GTJ.
	 */
	private void initCategory() {
		int size = category.subList.size();
		// Example: three children outside GTJ give four slots, [-1, c0, c1, c2], with the children
		// shifted by one.
		int len = size + 1;
		if(GTJ.equals(GlobalUtil.currBrokerKey)){
			len=size;
		}
		int[] _ids = new int[len];
		String[] _names = new String[len];
		int j = 0;
		if(!GTJ.equals(GlobalUtil.currBrokerKey)){
			_ids[0] = -1;
			_names[0] = res.getString(GlobalUtil.getResourcesID(res,
							"all_news", "string"));
			j = 1;
		}
		int i = 0;
		for (i = 0; i < category.subList.size(); i++) {
			NewsCategoryChildren child = category.subList.get(i);
			_ids[j + i] = child.categoryId;
			_names[j + i] = child.categoryName;
		}
		// The new arrays replace the old ones only when the loop ended at the size read at the
		// start.
		if (i == size) {
			ids = _ids;
			names = _names;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			// Back always returns to the main screen and consumes the key.
			Intent intent2 = new Intent();
			intent2.setClass(NewsCategoryActivity.this, MainActivity.class);
			intent2.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent2);
			return true;
		}
		case KeyEvent.KEYCODE_DPAD_UP:
			keyUp();
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			keyDown();
			break;
		case KeyEvent.KEYCODE_DPAD_CENTER: {
			// In GTJ mode row_selected also counts the link rows, so they are subtracted to index
			// ids and names. A link row has no category to open here.
			int index = row_selected;
			if ("GTJ".equalsIgnoreCase(brokerKey)) {
				index -= res.getStringArray(GlobalUtil.getResourcesID(res, "news_additem", "array")).length;
			}
			if (ids == null || index < 0)
				break;
			currId = ids[index];
			Intent intent = new Intent();
			intent.setClass(NewsCategoryActivity.this, NewsListActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("title", names[index]);
			bundle.putInt("categoryid", currId);
			intent.putExtras(bundle);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			break;
		}
		}
		return super.onKeyDown(keyCode, event);
	}

	private void keyUp() {
		if (row_length == 0)
			return;
		// Adding row_length before the modulo wraps upward moves: from row 0 of 5 this gives (0 -
		// 1 + 5) % 5 = 4.
		row_selected = (row_selected - 1 + row_length) % row_length;
		showList();
	}

	private void keyDown() {
		if (row_length == 0)
			return;
		row_selected++;
		// Moving down from the last row wraps to 0, for example (4 + 1) % 5.
		row_selected = (row_selected) % row_length;
		showList();
	}

	/**
	 * The clicked row's id is its row index; in GTJ mode indexes below the link count open a web
	 * address, the rest open a category.
	 */
	@Override
	public void onClick(View v) {
		boolean isTrue=false;
		CharSequence[] news_items = null;
		if ("GTJ".equalsIgnoreCase(brokerKey)) {
			news_items = res.getStringArray(GlobalUtil.getResourcesID(res, "news_additem", "array"));
			if(v.getId()<news_items.length){
				isTrue = true;
			}
		}
		if(isTrue){
			row_selected = v.getId();
			int index=row_selected;
			if(index<news_items.length){
				String url = news_items[index].toString();
				// Everything after the full-width colon is the address; with no colon indexOf
				// gives -1, so the whole string is used.
				url = url.substring(url.indexOf("：")+1);
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url.trim()));
				startActivity(i);
			}
			
		}else{
			if ((System.currentTimeMillis() - timeCounter) > 2000) {// 防止重复点击
				row_selected = v.getId();
				int index = row_selected;
				if ("GTJ".equalsIgnoreCase(brokerKey)) {
					// Link rows come before the categories, so their count is subtracted to index
					// ids and names.
					index = row_selected-news_items.length;
				}
				// Setting currId to a category id stops the background loop from querying again.
				currId = ids[index];
				// Redrawing moves the highlight to the clicked row before the category list opens.
				showList();
				Intent intent = new Intent();
				intent.setClass(NewsCategoryActivity.this, NewsListActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				Bundle bundle = new Bundle();
				bundle.putString("title", names[index]);
				bundle.putInt("categoryid", currId);
				intent.putExtras(bundle);
				startActivity(intent);
				timeCounter = System.currentTimeMillis();
			}
		}
	}

	@Override
	public void run() {
		try {
			while (this.isLoop && Thread.currentThread() == thread) {
				if (this.isLoop) {
					if (currId < 0) {
						category.state = 0;
						dataService = DataService
								.getInstance(0);
						GlobalUtil.modelLock = false;
						// The request fills category; Tools.waittingForResponse then blocks until
						// it is answered or throws a timeout.
						dataService.searchNewsCategory(category);
						try {
							Tools.waittingForResponse(category);
							// Message 0 carries no data; the handler reads the result from
							// dataService.model.
							handler.sendEmptyMessage(0);
						} catch (QueryTimeoutException e) {
							// The loop is stopped only if this thread is still current, so a newer
							// thread started meanwhile keeps running.
							if (Thread.currentThread() == thread) {
								this.isLoop = false;
								thread = null;
							}
							handleQueryTimeout(category);
							dataService.model = null;
							if (progressDialog != null) {
								progressDialog.dismiss();
							}
						}
					}
				}
				
				if (GlobalUtil.interval_time > 0) {
					// Example: an interval of 30 seconds sleeps 30000 ms between queries.
					int sleepTime = GlobalUtil.interval_time * 1000;
					Thread.sleep(sleepTime);
				} else {
					this.isLoop = false;
				}
			}
			// Clears the shared reference only if it still points to this thread, so a thread
			// started meanwhile is not lost.
			if (Thread.currentThread() == thread) {
				this.isLoop = false;
				thread = null;
			}
		} catch (Exception e) {
			// Any exception, including an interruption during sleep, ends this thread after being
			// logged.
			Log.e("NewsCategoryActivity", "e:" + e);
		}
	}
}
