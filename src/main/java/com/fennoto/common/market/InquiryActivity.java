/*
 * Lets the user type a stock search key on the layout's own keyboard, lists matching entries from
 * GlobalUtil's cached stock maps as clickable table rows, and then either adds the picked code to
 * the choice list or opens a detail, list, K-line or teletext screen chosen by the intent extras.
 * onResume reads those extras and starts a thread that messages handler2 every 500 ms, so the edit
 * text's hint blinks as a cursor; onPause stops it by clearing isboolRef. addKey and deleteKey
 * rewrite the text and call showList, which rebuilds idList, nameList and accuracyList in step, so
 * a row's view id is its index into all three. onClick relies on that indexing when a row is
 * tapped. The query button goes through execSecrch and queryStockInfo, and in add mode through
 * searchList, which polls DataService on a worker thread.
 */
package com.fennoto.common.market;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.fennoto.common.common.component.ToolBar;
import com.fennoto.common.common.component.ToolBarMember;
import com.fennoto.common.common.util.NumberUtil;
import com.fennoto.common.common.util.StringUtil;
import com.fennoto.common.common.util.Tools;
import com.fennoto.common.market.exception.QueryTimeoutException;
import com.fennoto.common.market.model.StockCode;
import com.fennoto.common.market.service.DBProvider;
import com.fennoto.common.market.service.DataService;
import com.fennoto.common.market.service.GlobalUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * 查询类
 */
public class InquiryActivity extends BaseActivity implements OnClickListener {

	private static final int FP = TableRow.LayoutParams.FILL_PARENT;
	private static final int WC = TableRow.LayoutParams.WRAP_CONTENT;
	/**
	 * Created in onCreate with the no-argument constructor, so it is bound to the UI thread and
	 * the blink ticks sent from blinkThread are handled there.
	 */
	private Handler handler2;
	private EditText editText;
	/**
	 * Full codes of the rows built by the latest showList call; a row's TableRow id is its
	 * position here, and nameList and accuracyList hold that row's name and accuracy at the same
	 * position.
	 */
	private ArrayList<String> idList;
	private ArrayList<String> nameList;
	private ArrayList<String> accuracyList;
	/**
	 * Time in milliseconds of the last handled row tap; onClick ignores row taps until more than
	 * 2000 ms have passed since it, so a second tap within two seconds neither opens another
	 * screen nor adds again.
	 */
	private long timeCounter;
	/**
	 * Full code of the last picked row, or in searchList the trimmed typed key; showList paints
	 * the row whose code equals it with the selected colour.
	 */
	private String currCode = "";
	private Resources res;
	private TableLayout abcKeyBoardTableLayout;// ABC键盘
	private TableLayout numberKeyBoardTableLayout;// 数字键盘
	private int keyChangeState;// 0为小写，1为大写，默认为小写
	private Button keyborad_type_switch;// 键盘类型切换
	private final TableRow.LayoutParams tableParams = new TableRow.LayoutParams(FP, WC);
	/**
	 * Read from the isAdd extra in onResume; when true, a picked row goes to Tools.addChoice
	 * instead of opening a screen, the query runs searchList, and the query button shows the add
	 * image.
	 */
	private boolean isAdd;
	/**
	 * String array from the ids extra, handed on unchanged to SearchPrice and SearchDetailList in
	 * queryStockInfo.
	 */
	private String[] ids;
	/**
	 * Target named by the nextactivity extra; "PriceDetail", "DetailList", "KLine" and "teletext"
	 * are matched, and any other value or null falls back to DetailTrend for row picks and to
	 * SearchStock for queries.
	 */
	private String nextActivity;

	/**
	 * Request sent by searchList and then replaced by the StockCode result taken from DataService.
	 */
	private StockCode stockCode;
	private Handler handler;
	private DataService dataService;

	private View line;

	/**
	 * The activity ExitHandler held before this one registered itself; after a row pick, if it is
	 * a DetailTrend, DetailList, PriceDetail or KLineActivity, this screen goes back with
	 * backToPrevActivity.
	 */
	private Activity prevActivity;

	private DBProvider provider = null;

	/**
	 * Volatile because the UI thread sets it in onResume and onPause while blinkThread reads it on
	 * every loop pass.
	 */
	private volatile boolean isboolRef = true;

	/**
	 * Volatile so each blink thread sees the latest assignment; a thread keeps looping only while
	 * this field still refers to it, so a thread from an earlier onResume ends once a later resume
	 * replaces the field.
	 */
	private volatile Thread blinkThread;

	/**
	 * 上一个展示的光标位置
	 */
	private int selection;

	/**
	 * Tapping it toggles GlobalUtil.searchMarketType between "" and "N" and switches its label
	 * between the all-markets and US-market strings.
	 */
	private TextView marketType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 无标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Resources are looked up by name through GlobalUtil.getResourcesID everywhere in this
		// class, so res must be set before any of those lookups.
		res = getResources();
		GlobalUtil.setLocale(res);
		setContentView(GlobalUtil.getResourcesID(res, "market_inquiry", "layout"));

		// 光标闪烁
		handler2 = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Toggles only while BaseActivity reports this class, compared by name, as the
				// current activity, so the hint stops blinking while another screen is in front.
				if (InquiryActivity.this.getClass().getName().equals(
						BaseActivity.getCurrentActivity().getClass().getName())) {
					// The hint alternates between "|" and an empty string on each 500 ms tick,
					// drawing a cursor in an edit text that onCreate makes unfocusable.
					editText.setHint(editText.getHint().equals("|") ? ""
							: "|");
				}
			}
		};

		// 顶部菜单栏
		ToolBar topToolBar = new ToolBar(this, 0,
				new com.fennoto.common.common.component.ToolBarMember.OnTabClickListener() {
					@Override
					public void onTabClick(int stringResourceID) {
						// Only the back tab is handled; any other tab id is ignored.
						if (stringResourceID == GlobalUtil.getResourcesID(res, "prev_back", "string")) {
							backToPrevActivity(false);
						}
					}
				});
		topToolBar.setTitle(GlobalUtil.getResourcesID(res, "inquiry_label", "string"));
		topToolBar.setButtonText(GlobalUtil.getResourcesID(res, "prev_back", "string"));
		LinearLayout topLinearLayout = (LinearLayout) findViewById(GlobalUtil
				.getResourcesID(res, "topLinearLayout", "id"));
		topLinearLayout.addView(topToolBar);

		//底部菜单栏
		LinearLayout bottomLinearLayout = (LinearLayout) findViewById(GlobalUtil
				.getResourcesID(res, "bottomLinearLayout", "id"));
		// The bottom bar is built only while its container is empty, so the five members and the
		// listener are never added a second time to the same container.
		if (bottomLinearLayout.getChildCount() == 0) {
			ToolBar bottomToolBar = new ToolBar(this, 1, null);
			bottomLinearLayout.addView(bottomToolBar);
			bottomToolBar
					.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res,
							"bottom_choice", "string"), GlobalUtil.getResourcesID(res,
							"menu_zixuan1", "drawable"), GlobalUtil.getResourcesID(res,
							"menu_zixuan2", "drawable")));
			bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res,
					"bottom_rank", "string"), GlobalUtil.getResourcesID(res,
					"menu_paihangbang1", "drawable"), GlobalUtil.getResourcesID(res,
					"menu_paihangbang2", "drawable")));
			bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res,
					"bottom_index", "string"), GlobalUtil.getResourcesID(res,
					"menu_zhishu1", "drawable"), GlobalUtil.getResourcesID(res,
					"menu_zhishu2", "drawable")));
			bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res,
					"bottom_inquiry", "string"), GlobalUtil.getResourcesID(res,
					"menu_geguziliao1", "drawable"), GlobalUtil.getResourcesID(res,
					"menu_geguziliao2", "drawable")));
			bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res,
					"bottom_back", "string"), GlobalUtil.getResourcesID(res,
					"menu_fanhui1", "drawable"), GlobalUtil.getResourcesID(res,
					"menu_fanhui2", "drawable")));

			bottomToolBar
					.setmOnTabClickListener(new com.fennoto.common.common.component.ToolBarMember.OnTabClickListener() {
						@Override
						public void onTabClick(int stringResourceID) {
							Intent intent = new Intent();
							if (stringResourceID == GlobalUtil.getResourcesID(res,
									"bottom_choice", "string")) {
								intent.setClass(InquiryActivity.this, ChoiceList.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);// 不重复创建activities
								startActivity(intent);
							} else if (stringResourceID == GlobalUtil.getResourcesID(res,
									"bottom_rank", "string")) {
								intent.setClass(InquiryActivity.this, RankList.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);// 不重复创建activities
								startActivity(intent);
							} else if (stringResourceID == GlobalUtil.getResourcesID(res,
									"bottom_index", "string")) {
								intent.setClass(InquiryActivity.this, IndexList.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);// 不重复创建activities
								startActivity(intent);
							} else if (stringResourceID == GlobalUtil.getResourcesID(res,
									"bottom_inquiry", "string")) {
								// The inquiry tab runs the same search as the query button.
								execSecrch();
							} else if (stringResourceID == GlobalUtil.getResourcesID(res,
									"bottom_back", "string")) {
								backToPrevActivity(false);
							}
						}
					});
		}
		
		marketType = (TextView)findViewById(GlobalUtil.getResourcesID(res, "marketType", "id"));
		marketType.setOnClickListener(this);
		
		editText = (EditText) findViewById(GlobalUtil.getResourcesID(res,
				"inquiry_edittext", "id"));
		// With TYPE_NULL and no focus the system keyboard never opens; the text changes only
		// through addKey, deleteKey, the clear button and the resets in onResume.
		editText.setInputType(InputType.TYPE_NULL);
		editText.setFocusable(false);

		// The previous activity must be read before setActivity(this) overwrites it; onClick uses
		// it after a row pick.
		ExitHandler instance = ExitHandler.getInstance(null);
		prevActivity = instance.getActivity();
		instance.setActivity(this);
		VersionHandler.getInstance(this);

		abcKeyBoardTableLayout = (TableLayout) findViewById(GlobalUtil.getResourcesID(res,
				"abc_keyboard_TableLayout", "id"));
		numberKeyBoardTableLayout = (TableLayout) findViewById(GlobalUtil.getResourcesID(res,
				"number_keyboard_TableLayout", "id"));
		keyborad_type_switch = (Button) findViewById(GlobalUtil.getResourcesID(res,
				"keyborad_type_switch", "id"));
		line = findViewById(GlobalUtil.getResourcesID(res, "line", "id"));

		// For broker GLD on delayed service, and for TFS or ECG below, the switch button and its
		// divider are hidden, so the user cannot swap between the letter and number keyboards.
		if ("GLD".equalsIgnoreCase(GlobalUtil.currBrokerKey) && GlobalUtil.isDelayedService) {
			keyborad_type_switch.setVisibility(Button.GONE);
			line.setVisibility(View.GONE);
		}
		if ("TFS".equalsIgnoreCase(GlobalUtil.currBrokerKey)
				|| "ECG".equalsIgnoreCase(GlobalUtil.currBrokerKey)) {
			keyborad_type_switch.setVisibility(Button.GONE);
			line.setVisibility(View.GONE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		int marketTypeResourcesID = GlobalUtil.getResourcesID(res, "market_search_all", "string");
		// Trimmed "N" selects the US-market label; any other value keeps the all-markets label.
		if("N".equals(GlobalUtil.searchMarketType.trim())){
			marketTypeResourcesID = GlobalUtil.getResourcesID(res, "market_search_us", "string");
		}
		marketType.setText(marketTypeResourcesID);
		if (GlobalUtil.ISSHOWUSSTOCKMARKET) {
			marketType.setVisibility(View.VISIBLE);
		} else {
			marketType.setVisibility(View.GONE);
		}
				

		// Reset before reading extras so that a resume without extras always leaves add mode off.
		isAdd = false;

		// Extras are read again on every resume; with no bundle both nextActivity and ids are
		// cleared to null.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			nextActivity = bundle.getString("nextactivity");
			ids = getIntent().getExtras().getStringArray("ids");
			isAdd = bundle.getBoolean("isAdd", false);
		} else {
			nextActivity = null;
			ids = null;
		}

		ImageButton inquiryOKImageButton = ((ImageButton) findViewById(GlobalUtil
				.getResourcesID(res, "inquiry_ok", "id")));
		if (isAdd) {
			inquiryOKImageButton.setImageResource(GlobalUtil.getResourcesID(res, "add", "drawable"));
		} else {
			inquiryOKImageButton.setImageResource(GlobalUtil.getResourcesID(res,
					"market_key_query", "drawable"));
		}
		super.drawTradeTel(this);
		super.getTradeImageView().setVisibility(View.GONE);

		// Each resume starts from an empty key and an empty result table.
		editText.setText("");
		final TableLayout tableLayout = (TableLayout) findViewById(GlobalUtil.getResourcesID(res,
				"Inquiry_TableLayout", "id"));
		tableLayout.removeAllViews();

		// Must be true again before the new thread starts, because onPause cleared it.
		isboolRef = true;

		// A new thread is created on every resume and assigned to blinkThread before start(), so
		// its loop check already sees itself as the current one.
		blinkThread = new Thread(new Runnable() {

			@Override
			public void run() {
				// Ends when the activity pauses or when a later onResume has replaced blinkThread;
				// an interrupt is printed and the loop goes on.
				while (isboolRef && blinkThread == Thread.currentThread()) {
					try {
						handler2.sendEmptyMessage(0);
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

			}
		});
		blinkThread.start();

	}

	@Override
	protected void onPause() {
		// The blink loop stops at its next check, up to 500 ms later.
		isboolRef = false;
		super.onPause();
	}

	/**
	 * 显示结果列表
	 */
	private void showList() {
		// Fresh lists on every call keep row ids, which start at 0, equal to list positions.
		idList = new ArrayList<String>();
		nameList = new ArrayList<String>();
		accuracyList = new ArrayList<String>();
		final TableLayout tableLayout = (TableLayout) findViewById(GlobalUtil.getResourcesID(res,
				"Inquiry_TableLayout", "id"));
		tableLayout.removeAllViews();
		tableLayout.setStretchAllColumns(true);
		Paint.FontMetrics fm = (new TextView(this)).getPaint().getFontMetrics();
		// Vertical row padding is a quarter of the text height; for example descent - top = 20.3
		// gives ceil 21, and 21 >> 2 = 5 pixels above and below.
		final int padding = ((int) Math.ceil(fm.descent - fm.top)) >> 2;
		// The typed text is upper-cased; codes are upper-cased before comparing, while shortKey is
		// compared as stored.
		String text = editText.getText().toString().toUpperCase();
		// With an empty key the table stays empty and the three lists stay empty.
		if (!"".equals(text)) {
			Iterator<Map.Entry<String, String>> iter = null;
			// First pass: keys hold shortKey and fullCode split at the first "|", values hold
			// accuracy and name split at the first "|"; code is fullCode without its first
			// character, upper-cased.
			iter = GlobalUtil.defaultStockMap.entrySet().iterator();
			int idx;
			String shortKey;
			String fullCode;
			String code;
			String key;
			String val;
			String accuracy;
			while (iter.hasNext()) {
				Map.Entry<String, String> entry = iter.next();
				key = entry.getKey();
				idx = key.indexOf("|");
				shortKey = StringUtil.subString(key, 0, idx);
				fullCode = StringUtil.subString(key, idx + 1, key.length());
				code = StringUtil.subString(fullCode, 1, fullCode.length()).toUpperCase();
				// A shortKey prefix match gives a red row headed by the shortKey; otherwise a
				// match anywhere in the code gives a row headed by the display code, so each entry
				// gives at most one row.
				if (shortKey.startsWith(text)) {
					val = entry.getValue();
					idx = val.indexOf("|");
					accuracy = StringUtil.subString(val, 0, idx);
					val = StringUtil.subString(val, idx + 1, val.length());
					TableRow tableRow = new TableRow(this);
					TextView tv = new TextView(this);
					tv.setText(shortKey);
					tv.setTextColor(Color.RED);
					tv.setPadding(0, padding, 0, padding);
					tableRow.addView(tv);

					tv = new TextView(this);
					tv.setText(val);
					tv.setTextColor(Color.RED);
					tv.setPadding(0, padding, 0, padding);
					tableRow.addView(tv);

					// The id is set to the list size before adding, so it is this row's index in
					// all three lists.
					tableRow.setId(idList.size());
					idList.add(fullCode);
					nameList.add(val);
					accuracyList.add(accuracy);
					if (fullCode.equals(currCode)) {
						tableRow.setBackgroundColor(res.getColor(GlobalUtil.getResourcesID(res,
								"selected_color", "color")));
					}
					tableRow.setOnClickListener(this);
					tableLayout.addView(tableRow, tableParams);

				} else if (code.indexOf(text) > -1) {
					code = Tools.getStockCodeDisplayString(fullCode);
					val = entry.getValue();
					idx = val.indexOf("|");
					accuracy = StringUtil.subString(val, 0, idx);
					val = StringUtil.subString(val, idx + 1, val.length());
					TableRow tableRow = new TableRow(this);
					TextView tv = new TextView(this);
					tv.setText(code);
					tv.setPadding(0, padding, 0, padding);
					tableRow.addView(tv);

					tv = new TextView(this);
					tv.setText(val);
					tv.setPadding(0, padding, 0, padding);
					tableRow.addView(tv);

					tableRow.setId(idList.size());
					idList.add(fullCode);
					nameList.add(val);
					accuracyList.add(accuracy);
					if (fullCode.equals(currCode)) {
						tableRow.setBackgroundColor(res.getColor(GlobalUtil.getResourcesID(res,
								"selected_color", "color")));
					}
					tableRow.setOnClickListener(this);
					tableLayout.addView(tableRow, tableParams);
				}
			}

			// Second pass over allStockMap, whose keys are full codes; nothing is checked against
			// the first pass, so a code found in both maps gives two rows.
			iter = GlobalUtil.allStockMap.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, String> entry = iter.next();
				key = entry.getKey();
				code = StringUtil.subString(key, 1, key.length()).toUpperCase();
				if (code.indexOf(text) > -1) {
					val = entry.getValue();
					// An empty or missing name falls back to the code; a value without "|" is
					// taken whole as the name with accuracy "3".
					if (val == null || "".equals(val)) {
						val = code;
					}
					idx = val.indexOf("|");
					if (idx > -1) {
						accuracy = StringUtil.subString(val, 0, idx);
						val = StringUtil.subString(val, idx + 1, val.length());
						if ("".equals(val)) {
							val = code;
						}
					} else {
						accuracy = "3";
					}
					code = Tools.getStockCodeDisplayString(key);
					TableRow tableRow = new TableRow(this);
					TextView tv = new TextView(this);
					tv.setText(code);
					tv.setTextColor(Color.WHITE);
					tv.setPadding(0, padding, 0, padding);
					tableRow.addView(tv);

					tv = new TextView(this);
					tv.setText(val);
					tv.setTextColor(Color.WHITE);
					tv.setPadding(0, padding, 0, padding);
					tableRow.addView(tv);

					tableRow.setId(idList.size());
					idList.add(key);
					nameList.add(val);
					accuracyList.add(accuracy);
					if (key.equals(currCode)) {
						tableRow.setBackgroundColor(res.getColor(GlobalUtil.getResourcesID(res,
								"selected_color", "color")));
					}
					tableRow.setOnClickListener(this);
					tableLayout.addView(tableRow, tableParams);
				}
			}
		}
		// The trade phone area is redrawn and its image hidden again after the table is rebuilt.
		super.drawTradeTel(this);
		super.getTradeImageView().setVisibility(View.GONE);
	}

	/**
	 * 添加键
	 */
	public void addKey(View v) {
		// Input is capped at 20 characters; any key pressed at the limit is ignored.
		if (editText.getText().length() < 20) {
			if (v instanceof Button) {
				Button button = ((Button) v);
				String key = button.getText().toString();
				int s = editText.getSelectionStart();
				int e = editText.getSelectionEnd();

				int p;
				// Selection start and end can come reversed, so they are swapped to make s <= e
				// before editing.
				if (s > e) {
					p = s;
					s = e;
					e = p;
				}
				StringBuffer sb = new StringBuffer(editText.getText());
				// A selected range is replaced by the key; with no selection the key is inserted
				// at the cursor or appended at the end.
				if (e > s) {
					sb.delete(s, e);
				}
				if (s < sb.length()) {
					sb.insert(s, key);
				} else {
					sb.append(key);
				}
				// The cursor goes after the inserted text; for example "AB" with the cursor at 1
				// and key "C" becomes "ACB" with the cursor at 2.
				selection = s + key.length();
				editText.setText(sb);
				editText.setSelection(selection);

				showList();
			}
		}
	}

	/**
	 * 删除键
	 */
	private void deleteKey() {
		int s = editText.getSelectionStart();
		int e = editText.getSelectionEnd();

		int p;
		if (s > e) {
			p = s;
			s = e;
			e = p;
		}
		StringBuffer sb = new StringBuffer(editText.getText());
		// A selected range is removed and the cursor stays at its start.
		if (e > s) {
			sb.delete(s, e);
			selection = s;
			editText.setText(sb);
			editText.setSelection(selection);
		} else if (s > 0) {
			sb.delete(s - 1, e);
			selection = s - 1;
			editText.setText(sb);
			editText.setSelection(selection);
		}

		// The list is rebuilt even when nothing was deleted.
		showList();
	}

	/**
	 * 切换大小写
	 * 
	 * @param type -1为当前tableLayout文字的转换，其他值为转换到参数对应的状态
	 */
	private void changeKey(int type) {
		// -1 flips the current state (0 to 1, 1 to 0); 0 or 1 forces that state, and any other
		// value acts as upper case.
		if (type == -1) {
			if (keyChangeState == 0) {
				type = 1;
			} else {
				type = 0;
			}
		}
		View view;
		View tableRowChildView;
		String text;
		int tableRowCount = abcKeyBoardTableLayout.getChildCount();
		// Only Buttons that sit directly inside TableRows of the ABC keyboard are re-cased; other
		// children are skipped.
		for (int i = 0; i < tableRowCount; i++) {// 行遍历
			view = abcKeyBoardTableLayout.getChildAt(i);
			if (view instanceof TableRow) {
				TableRow tableRow = (TableRow) view;
				int tableRowChildCount = tableRow.getChildCount();
				for (int j = 0; j < tableRowChildCount; j++) {// 列遍历
					tableRowChildView = tableRow.getChildAt(j);
					if (tableRowChildView instanceof Button) {
						Button button = (Button) tableRowChildView;
						text = button.getText().toString();
						if (type == 0) {
							text = text.toLowerCase();// 变成小写
						} else {
							text = text.toUpperCase();// 变成大写
						}
						button.setText(text);
					}
				}
			}
		}

		// Stored so the next changeKey(-1) flips from this state.
		keyChangeState = type;
		// 改变键盘的大小写转换按键显示图片
		ImageButton imageButton = (ImageButton) findViewById(GlobalUtil.getResourcesID(res,
				"key_changetype", "id"));
		if (type == 0) {
			imageButton.setImageResource(GlobalUtil.getResourcesID(res, "market_key_up",
					"drawable"));
		} else {
			imageButton.setImageResource(GlobalUtil.getResourcesID(res, "market_key_up_select",
					"drawable"));
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == GlobalUtil.getResourcesID(res, "marketType", "id")) {
			// A blank market type becomes "N" and any other value becomes blank, then the label is
			// set to match.
			if("".equals(GlobalUtil.searchMarketType.trim())){
				GlobalUtil.searchMarketType = "N";
			}else{
				GlobalUtil.searchMarketType = "";
			}
			int marketTypeResourcesID = GlobalUtil.getResourcesID(res, "market_search_all", "string");
			if("N".equals(GlobalUtil.searchMarketType.trim())){
				marketTypeResourcesID = GlobalUtil.getResourcesID(res, "market_search_us", "string");
			}	
			marketType.setText(marketTypeResourcesID);
		} else if (v.getId() == GlobalUtil.getResourcesID(res, "keyborad_clearall", "id")) {// 清空
			editText.setText("");
			final TableLayout tableLayout = (TableLayout) findViewById(GlobalUtil
					.getResourcesID(res, "Inquiry_TableLayout", "id"));
			tableLayout.removeAllViews();
		} else if (v.getId() == GlobalUtil.getResourcesID(res, "keyborad_type_switch", "id")) {// 切换键盘类型
			Button typeButton = (Button) v;
			// The button shows the keyboard it switches to: on "abc" the ABC keyboard is shown in
			// lower case and the label becomes "123", otherwise the number keyboard is shown and
			// the label becomes "abc".
			if ("abc".equals(typeButton.getText())) {
				typeButton.setText("123");
				abcKeyBoardTableLayout.setVisibility(View.VISIBLE);
				numberKeyBoardTableLayout.setVisibility(View.GONE);
				changeKey(0);
			} else {
				typeButton.setText("abc");
				abcKeyBoardTableLayout.setVisibility(View.GONE);
				numberKeyBoardTableLayout.setVisibility(View.VISIBLE);
			}
		} else if (v.getId() == GlobalUtil.getResourcesID(res, "keyborad_state", "id")) {// 切换键盘状态
			Button button = (Button) v;
			// The button's current label decides the action: when it reads the hide string the
			// keyboard area is hidden and the label becomes the show string, and the reverse
			// otherwise.
			if (button.getText().equals(
					res.getString(GlobalUtil.getResourcesID(res, "key_hidden", "string")))) {
				button.setText(GlobalUtil.getResourcesID(res, "key_show", "string"));
				findViewById(GlobalUtil.getResourcesID(res, "keyboard_linearlayout", "id"))
						.setVisibility(View.GONE);
			} else {
				button.setText(GlobalUtil.getResourcesID(res, "key_hidden", "string"));
				findViewById(GlobalUtil.getResourcesID(res, "keyboard_linearlayout", "id"))
						.setVisibility(View.VISIBLE);
			}
		} else if (v.getId() == GlobalUtil.getResourcesID(res, "key_numberclear", "id")
				|| v.getId() == GlobalUtil.getResourcesID(res, "key_abcclear", "id")) {// 删除键
			deleteKey();
		} else if (v.getId() == GlobalUtil.getResourcesID(res, "key_changetype", "id")) {// 大小写切换
			changeKey(-1);
		} else if (v.getId() == GlobalUtil.getResourcesID(res, "inquiry_ok", "id")) {// 查询
			execSecrch();
		} else {
			// Any other view is treated as a result row; its id must be a valid index into idList
			// and the 2000 ms gap must have passed.
			if (isAdd) {
				if (v.getId() < idList.size() && System.currentTimeMillis() - timeCounter > 2000) {
					// The picked code is stored and the list rebuilt so the picked row is
					// highlighted.
					currCode = idList.get(v.getId());
					showList();
					String[] ids2 = new String[idList.size()];
					for (int i = 0; i < ids2.length; i++) {
						ids2[i] = idList.get(i);
					}
					Tools.addChoice(this, currCode);
					timeCounter = System.currentTimeMillis();
				}
			} else {
				if (v.getId() < idList.size() && System.currentTimeMillis() - timeCounter > 2000) {
					currCode = idList.get(v.getId());
					showList();
					// Copy of every listed code in display order, passed to the opened screen with
					// the picked code.
					String[] ids2 = new String[idList.size()];
					for (int i = 0; i < ids2.length; i++) {
						ids2[i] = idList.get(i);
					}
					if (nextActivity != null) {
						if ("PriceDetail".equals(nextActivity)) {
							new StartForDetail().foward(this, currCode, ids2, PriceDetail.class,
									true);
						} else if ("DetailList".equals(nextActivity)) {
							new EnterDetailList().search(this, currCode, nameList.get(v.getId()),
									NumberUtil.getInt(accuracyList.get(v.getId()), 0, 10), ids2,
									true);
						} else if ("KLine".equals(nextActivity)) {
							// The period type is read from the same extras that named the KLine
							// target.
							int periodType = getIntent().getExtras().getInt("periodtype");
							new EnterKLine().search(this, periodType, currCode,
									nameList.get(v.getId()),
									NumberUtil.getInt(accuracyList.get(v.getId()), 0, 10), true);
						} else if ("teletext".equals(nextActivity)) {
							// Teletext search gets the full code without its first character.
							String localcurrCode = currCode.substring(1);
							new TeletextPriceSearcher().search(this, localcurrCode);
						} else {
							new StartForDetail().foward(this, idList.get(v.getId()), ids2,
									DetailTrend.class, true);
						}
					} else {
						new StartForDetail().foward(this, idList.get(v.getId()), ids2,
								DetailTrend.class, true);
					}
					if (prevActivity instanceof DetailTrend
							|| prevActivity instanceof DetailList
							|| prevActivity instanceof PriceDetail
							|| prevActivity instanceof KLineActivity) {
						backToPrevActivity(false);
					}
					timeCounter = System.currentTimeMillis();
				}
			}
		}
	}

	/**
	 * 查询代码列表
	 */
	private void queryStockInfo(final String marketCodes) {
		// The trimmed key is used; a blank key only shows the inquiry_alert toast.
		String key = editText.getText().toString().trim();

		if (key == null || "".equals(key.trim())) {
			Toast.makeText(this, GlobalUtil.getResourcesID(res, "inquiry_alert", "string"),
					Toast.LENGTH_LONG).show();
		} else {
			if (isAdd) {
				// In add mode the market filter is not used; searchList asks DataService directly.
				searchList();
			} else {
				if (nextActivity != null) {
					if ("PriceDetail".equals(nextActivity)) {
						new SearchPrice().search(this, key, ids);
					} else if ("DetailList".equals(nextActivity)) {
						new SearchDetailList().search(this, key, ids, true);
					} else if ("KLine".equals(nextActivity)) {
						int periodType = getIntent().getExtras().getInt("periodtype");
						new SearchKLine().search(this, periodType, key);
					} else if ("teletext".equals(nextActivity)) {
						query();
					} else {
						// marketCodes reaches only SearchStock, used for an unmatched or missing
						// target.
						new SearchStock().search(this, key, true, marketCodes);

					}
				} else {
					new SearchStock().search(this, key, true, marketCodes);
				}
				editText.requestFocus();
			}
		}
	}

	private void query() {
		// Runs only in teletext mode and sends the trimmed typed key as is, unlike a row pick,
		// which drops the first character of the code.
		if ("teletext".equals(nextActivity)) {
			String key = editText.getText().toString().trim();
			System.out.println("key:" + key);
			new TeletextPriceSearcher().search(this, key);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In teletext mode the D-pad centre key starts a search; the event still goes on to the
		// default handling.
		if ("teletext".equals(nextActivity)) {
			// 判断是搜索电传的按键
			switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_CENTER:
				query();
				break;
			default:
				break;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	public void execSecrch() {
		// The market filter from the marketType toggle applies only when the US market option is
		// shown; otherwise an empty filter is passed.
		if (GlobalUtil.ISSHOWUSSTOCKMARKET) {
			queryStockInfo(GlobalUtil.searchMarketType);
		} else {
			queryStockInfo("");
		}

	}

	private void searchList() {
		// The typed key becomes currCode; a blank key sends no request.
		currCode = editText.getText().toString().trim();

		if (!"".equals(currCode)) {
			stockCode = new StockCode();
			stockCode.reqKey = currCode;
			// The request asks for up to GlobalUtil.max_items codes and starts in state 0.
			stockCode.reqMax = GlobalUtil.max_items;
			stockCode.state = 0;
			dataService = DataService.getInstance(0);

			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					// Runs on the UI thread; the shared DataService model is taken only when it is
					// a StockCode in state 1, with GlobalUtil.modelLock set during the take, and
					// then cleared.
					if (dataService.model != null && dataService.model.state == 1
							&& dataService.model instanceof StockCode) {
						GlobalUtil.modelLock = true;
						stockCode = (StockCode) dataService.model;
						GlobalUtil.modelLock = false;
						dataService.model = null;

						// No match shows a centred toast, exactly one match is added to the choice
						// list at once, and more than one opens SearchList with the results and
						// nextactivity "ChoiceInput".
						if (stockCode.subList.size() == 0) {
							Toast toast = Toast.makeText(InquiryActivity.this,
									GlobalUtil.getResourcesID(res, "choice_nostock", "string"),
									Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						} else if (stockCode.subList.size() == 1) {
							currCode = stockCode.subList.get(0).code;
							Tools.addChoice(InquiryActivity.this, currCode);
						} else {
							Intent intent = new Intent();
							intent.setClass(InquiryActivity.this, SearchList.class);
							android.os.Bundle bundle = new android.os.Bundle();
							bundle.putSerializable("stockcode", stockCode);
							bundle.putString("nextactivity", "ChoiceInput");
							intent.putExtras(bundle);
							intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);// 不重复创建activities
							startActivity(intent);
						}
					}
				}
			};
			// The request is sent first; the worker thread below then waits for its response.
			dataService.searchCode(stockCode);

			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// Tools.waittingForResponse blocks this thread on stockCode; on success
						// the handler is signalled, and on QueryTimeoutException the timeout is
						// handled and the shared model is cleared instead.
						Tools.waittingForResponse(stockCode);
						handler.sendEmptyMessage(0);
					} catch (QueryTimeoutException e) {
						handleQueryTimeout(e.getModel());
						dataService.model = null;
					}
				}
			}).start();
		}
	}

}
