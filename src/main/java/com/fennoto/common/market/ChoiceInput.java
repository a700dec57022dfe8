/*
 * Lets the user type a stock code or short key on an in-screen keypad, shows matching stocks as
 * they type, and adds the chosen stock through Tools.addChoice. Key presses go through
 * KeyOnClickListener to addKey or deleteKey, which edit codeEditText at the caret and then call
 * showList to rebuild the result table from GlobalUtil.defaultStockMap and GlobalUtil.allStockMap.
 * Tapping a result row adds that stock at once. The OK buttons call searchList, which sends a
 * remote search through DataService, waits on a worker thread and handles the reply on the main
 * thread: a toast for no match, a direct add for one match, or the SearchList screen for several.
 * State shared across these paths includes keyType, isHidden, selection, currCode and the row
 * lists built by showList.
 */
package com.fennoto.common.market;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TableRow.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.fennoto.common.common.component.ToolBar;
import com.fennoto.common.common.component.ToolBarMember;
import com.fennoto.common.common.util.StringUtil;
import com.fennoto.common.common.util.Tools;
import com.fennoto.common.market.exception.QueryTimeoutException;
import com.fennoto.common.market.model.StockCode;
import com.fennoto.common.market.service.DBProvider;
import com.fennoto.common.market.service.DataService;
import com.fennoto.common.market.service.GlobalUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map.Entry;

/**
 * Serves as the click listener for the confirm button and for every result row. Each row's view id
 * is its index in idList, so onClick separates rows from ButtonOk by id alone.
 */
public class ChoiceInput extends BaseActivity implements OnClickListener {
	/**
	 * Short aliases for the TableRow size constants, used only to build tableParams.
	 */
	private static final int FP = LayoutParams.FILL_PARENT;
	private static final int WC = LayoutParams.WRAP_CONTENT;

	/**
	 * Stock code that is being added or that was last tapped. showList paints the row whose stock
	 * code equals this value with the selected colour. It is empty until the first search or row
	 * tap.
	 */
	private String currCode = "";
	/**
	 * idList and nameList are parallel lists that showList rebuilds on every call. Position i
	 * holds the stock code and display name of row i, and row i has view id i. They stay null
	 * until the first showList, which is also the first time any row exists.
	 */
	private ArrayList<String> idList;
	private ArrayList<String> nameList;
	/**
	 * Time in milliseconds of the last row tap that was accepted. It starts at 0, so the first tap
	 * always passes the two-second check in onClick.
	 */
	private long timeCounter;
	private Resources res;

	private TableLayout tableLayout;
	private RelativeLayout listLayout;
	/**
	 * Current keypad mode: 0 for digits, 1 for lowercase letters, 2 for uppercase letters. The
	 * init and set methods write it. The caps key and the show/hide key read it to decide which
	 * buttons to relabel or toggle.
	 */
	private int keyType;
	/**
	 * True while the keypad keys are invisible. The display key toggles it, and swapping in a new
	 * keypad layout resets it to false.
	 */
	private boolean isHidden;
	/**
	 * Caret position after the last addKey or deleteKey. The display key restores it after
	 * refocusing the field.
	 */
	private int selection;
	private EditText codeEditText;
	/**
	 * Inflates the letter and digit keypad layouts when the user switches between them.
	 */
	private LayoutInflater inflater;
	private DBProvider provider = null;
	/**
	 * Request model for the current remote search. The handler replaces it with the reply model
	 * once that reply is complete.
	 */
	private StockCode stockCode;
	private DataService dataService;
	/**
	 * Handler for the current search. searchList creates a new one on each search, on the thread
	 * that called it.
	 */
	private Handler handler;

	private KeyOnClickListener keyOnClickListener;

	/**
	 * One shared params object is used for every result row: full width, wrapped height.
	 */
	private final LayoutParams tableParams = new LayoutParams(FP, WC);

	/**
	 * Sets up the screen in a fixed order. The window feature is requested first, then the layout
	 * is set, then the top and bottom toolbars are built, then the list container is found and the
	 * numeric keypad is wired. Every view, string, colour and drawable in this class is looked up
	 * by name and type through GlobalUtil.getResourcesID, so these names must match the resource
	 * files.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Android requires window features to be requested before setContentView, so this call has
		// to stay ahead of it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		res = getResources();
		GlobalUtil.setLocale(res);
		setContentView(GlobalUtil.getResourcesID(res, "market_choice_input",
				"layout"));
		codeEditText = (EditText) findViewById(GlobalUtil.getResourcesID(res,
				"StockCode", "id"));
		// With no input type, the field gets its text only through the keypad buttons handled by
		// addKey and deleteKey, not through typing.
		codeEditText.setInputType(InputType.TYPE_NULL);
		Button button = (Button) findViewById(GlobalUtil.getResourcesID(res,
				"ButtonOk", "id"));
		// The confirm button goes to this activity's onClick, which runs searchList.
		button.setOnClickListener(this);

		inflater = LayoutInflater.from(this);

		// The top bar has one button, labelled with the back string. onTabClick compares the
		// string resource id it receives to choose the action.
		ToolBar topToolBar = new ToolBar(this, 0, null);
		topToolBar.setTitle(GlobalUtil.getResourcesID(res, "choice_add",
				"string"));
		topToolBar.setButtonText(GlobalUtil.getResourcesID(res, "prev_back",
				"string"));
		topToolBar
				.setmOnTabClickListener(new ToolBarMember.OnTabClickListener() {
					@Override
					public void onTabClick(int stringResourceID) {
						if (stringResourceID == GlobalUtil.getResourcesID(res,
								"prev_back", "string")) {
							backToPrevActivity(false);
						}
					}
				});
		LinearLayout topLinearLayout = (LinearLayout) findViewById(GlobalUtil
				.getResourcesID(res, "topLinearLayout", "id"));
		topLinearLayout.addView(topToolBar);

		LinearLayout bottomLinearLayout = (LinearLayout) findViewById(GlobalUtil
				.getResourcesID(res, "bottomLinearLayout", "id"));
		// The bottom bar is built only when its container is empty. This leaves any children the
		// layout already holds untouched and avoids adding a second bar.
		if (bottomLinearLayout.getChildCount() == 0) {
			ToolBar bottomToolBar = new ToolBar(this, 1, null);
			bottomLinearLayout.addView(bottomToolBar);

			bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil
					.getResourcesID(res, "bottom_choice", "string"),
					GlobalUtil.getResourcesID(res, "menu_zixuan1", "drawable"),
					GlobalUtil.getResourcesID(res, "menu_zixuan2", "drawable")));

			bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil
					.getResourcesID(res, "bottom_rank", "string"),
					GlobalUtil.getResourcesID(res, "menu_paihangbang1",
							"drawable"), GlobalUtil.getResourcesID(res,
							"menu_paihangbang2", "drawable")));

			bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil
					.getResourcesID(res, "bottom_index", "string"),
					GlobalUtil.getResourcesID(res, "menu_zhishu1", "drawable"),
					GlobalUtil.getResourcesID(res, "menu_zhishu2", "drawable")));

			bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil
					.getResourcesID(res, "bottom_inquiry", "string"),
					GlobalUtil.getResourcesID(res, "menu_geguziliao1",
							"drawable"), GlobalUtil.getResourcesID(res,
							"menu_geguziliao2", "drawable")));

			bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil
					.getResourcesID(res, "bottom_back", "string"),
					GlobalUtil.getResourcesID(res, "menu_fanhui1", "drawable"),
					GlobalUtil.getResourcesID(res, "menu_fanhui2", "drawable")));
			bottomToolBar
					.setmOnTabClickListener(new ToolBarMember.OnTabClickListener() {
						// Each tab is identified by its label's string resource id. The list
						// screens are opened with FLAG_ACTIVITY_REORDER_TO_FRONT, so an instance
						// already in the task is brought forward instead of a new one being
						// stacked. The inquiry tab opens DetailTrend through StartForDetail with
						// the fixed code string given there.
						@Override
						public void onTabClick(int stringResourceID) {
							Intent intent = new Intent();
							if (stringResourceID == GlobalUtil.getResourcesID(
									res, "bottom_choice", "string")) {
								intent.setClass(ChoiceInput.this,
										ChoiceList.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
								startActivity(intent);
							} else if (stringResourceID == GlobalUtil
									.getResourcesID(res, "bottom_rank", "string")) {
								intent.setClass(ChoiceInput.this, RankList.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
								startActivity(intent);
							} else if (stringResourceID == GlobalUtil
									.getResourcesID(res, "bottom_index",
											"string")) {
								intent.setClass(ChoiceInput.this, IndexList.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
								startActivity(intent);
							} else if (stringResourceID == GlobalUtil
									.getResourcesID(res, "bottom_inquiry",
											"string")) {
								StartForDetail sfd = new StartForDetail();
								sfd.foward(ChoiceInput.this, "EHSI", null,
										DetailTrend.class, true);
							} else if (stringResourceID == GlobalUtil
									.getResourcesID(res, "bottom_back",
											"string")) {
								backToPrevActivity(false);
							}
						}
					});
		}

		listLayout = (RelativeLayout) findViewById(GlobalUtil.getResourcesID(
				res, "Lst_LinearLayout", "id"));

		// The listener must exist before initDigits, which attaches it to every key. The screen
		// starts on the numeric keypad with keyType 0.
		keyOnClickListener = new KeyOnClickListener();
		initDigits();
		
		ExitHandler.getInstance(this);
		VersionHandler.getInstance(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The base class drawing runs on every resume, not only on creation.
		super.drawTradeTel(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Puts the keypad into digit mode and attaches keyOnClickListener to each digit key and to the
	 * del, abc, display, ok and cancel keys. It must run again whenever the digit layout is
	 * inflated anew, because fresh views carry no listeners. Any key that KeyOnClickListener does
	 * not match by id is treated as a character key, and its label is what gets typed.
	 */
	private void initDigits() {
		keyType = 0;
		Button ok = (Button) findViewById(GlobalUtil.getResourcesID(res, "ok",
				"id"));
		ok.setText(GlobalUtil.getResourcesID(res, "key_ok", "string"));
		findViewById(GlobalUtil.getResourcesID(res, "n600", "id"))
				.setOnClickListener(keyOnClickListener);
		findViewById(GlobalUtil.getResourcesID(res, "n1", "id"))
				.setOnClickListener(keyOnClickListener);
		findViewById(GlobalUtil.getResourcesID(res, "n2", "id"))
				.setOnClickListener(keyOnClickListener);
		findViewById(GlobalUtil.getResourcesID(res, "n3", "id"))
				.setOnClickListener(keyOnClickListener);
		findViewById(GlobalUtil.getResourcesID(res, "n601", "id"))
				.setOnClickListener(keyOnClickListener);
		findViewById(GlobalUtil.getResourcesID(res, "n4", "id"))
				.setOnClickListener(keyOnClickListener);
		findViewById(GlobalUtil.getResourcesID(res, "n5", "id"))
				.setOnClickListener(keyOnClickListener);
		findViewById(GlobalUtil.getResourcesID(res, "n6", "id"))
				.setOnClickListener(keyOnClickListener);
		findViewById(GlobalUtil.getResourcesID(res, "n000", "id"))
				.setOnClickListener(keyOnClickListener);
		findViewById(GlobalUtil.getResourcesID(res, "n7", "id"))
				.setOnClickListener(keyOnClickListener);
		findViewById(GlobalUtil.getResourcesID(res, "n8", "id"))
				.setOnClickListener(keyOnClickListener);
		findViewById(GlobalUtil.getResourcesID(res, "n9", "id"))
				.setOnClickListener(keyOnClickListener);
		findViewById(GlobalUtil.getResourcesID(res, "n300", "id"))
				.setOnClickListener(keyOnClickListener);
		findViewById(GlobalUtil.getResourcesID(res, "n002", "id"))
				.setOnClickListener(keyOnClickListener);
		findViewById(GlobalUtil.getResourcesID(res, "n0", "id"))
				.setOnClickListener(keyOnClickListener);
		findViewById(GlobalUtil.getResourcesID(res, "del", "id"))
				.setOnClickListener(keyOnClickListener);
		findViewById(GlobalUtil.getResourcesID(res, "abc", "id"))
				.setOnClickListener(keyOnClickListener);
		findViewById(GlobalUtil.getResourcesID(res, "display", "id"))
				.setOnClickListener(keyOnClickListener);
		findViewById(GlobalUtil.getResourcesID(res, "ok", "id"))
				.setOnClickListener(keyOnClickListener);
		findViewById(GlobalUtil.getResourcesID(res, "cancel", "id"))
				.setOnClickListener(keyOnClickListener);
	}

	/**
	 * Shows or hides only the character keys and del. The abc, display, ok and cancel keys are
	 * left alone, so the user can still bring the keys back or leave.
	 */
	private void displayDigits(int visibility) {
		findViewById(GlobalUtil.getResourcesID(res, "n600", "id"))
				.setVisibility(visibility);
		findViewById(GlobalUtil.getResourcesID(res, "n1", "id")).setVisibility(
				visibility);
		findViewById(GlobalUtil.getResourcesID(res, "n2", "id")).setVisibility(
				visibility);
		findViewById(GlobalUtil.getResourcesID(res, "n3", "id")).setVisibility(
				visibility);
		findViewById(GlobalUtil.getResourcesID(res, "n601", "id"))
				.setVisibility(visibility);
		findViewById(GlobalUtil.getResourcesID(res, "n4", "id")).setVisibility(
				visibility);
		findViewById(GlobalUtil.getResourcesID(res, "n5", "id")).setVisibility(
				visibility);
		findViewById(GlobalUtil.getResourcesID(res, "n6", "id")).setVisibility(
				visibility);
		findViewById(GlobalUtil.getResourcesID(res, "n000", "id"))
				.setVisibility(visibility);
		findViewById(GlobalUtil.getResourcesID(res, "n7", "id")).setVisibility(
				visibility);
		findViewById(GlobalUtil.getResourcesID(res, "n8", "id")).setVisibility(
				visibility);
		findViewById(GlobalUtil.getResourcesID(res, "n9", "id")).setVisibility(
				visibility);
		findViewById(GlobalUtil.getResourcesID(res, "n300", "id"))
				.setVisibility(visibility);
		findViewById(GlobalUtil.getResourcesID(res, "n002", "id"))
				.setVisibility(visibility);
		findViewById(GlobalUtil.getResourcesID(res, "n0", "id")).setVisibility(
				visibility);
		findViewById(GlobalUtil.getResourcesID(res, "del", "id"))
				.setVisibility(visibility);
	}

	/**
	 * The letter-mode counterpart of initDigits. It sets keyType to 1 and wires each letter key
	 * plus del, caps, s123, display, ok and cancel. It does not relabel the keys, so their text
	 * comes from the inflated layout.
	 */
	private void initLowLetters() {
		keyType = 1;
		Button ok = (Button) findViewById(GlobalUtil.getResourcesID(res, "ok",
				"id"));
		ok.setText(GlobalUtil.getResourcesID(res, "key_ok", "string"));
		findViewById(GlobalUtil.getResourcesID(res, "a", "id"))
				.setOnClickListener(keyOnClickListener);
		findViewById(GlobalUtil.getResourcesID(res, "b", "id"))
				.setOnClickListener(keyOnClickListener);
		findViewById(GlobalUtil.getResourcesID(res, "c", "id"))
				.setOnClickListener(keyOnClickListener);
		findViewById(GlobalUtil.getResourcesID(res, "d", "id"))
				.setOnClickListener(keyOnClickListener);
		findViewById(GlobalUtil.getResourcesID(res, "e", "id"))
				.setOnClickListener(keyOnClickListener);
		findViewById(GlobalUtil.getResourcesID(res, "f", "id"))
				.setOnClickListener(keyOnClickListener);
		findViewById(GlobalUtil.getResourcesID(res, "g", "id"))
				.setOnClickListener(keyOnClickListener);
		findViewById(GlobalUtil.getResourcesID(res, "h", "id"))
				.setOnClickListener(keyOnClickListener);
		findViewById(GlobalUtil.getResourcesID(res, "i", "id"))
				.setOnClickListener(keyOnClickListener);
		findViewById(GlobalUtil.getResourcesID(res, "j", "id"))
				.setOnClickListener(keyOnClickListener);
		findViewById(GlobalUtil.getResourcesID(res, "k", "id"))
				.setOnClickListener(keyOnClickListener);
		findViewById(GlobalUtil.getResourcesID(res, "l", "id"))
				.setOnClickListener(keyOnClickListener);
		findViewById(GlobalUtil.getResourcesID(res, "m", "id"))
				.setOnClickListener(keyOnClickListener);
		findViewById(GlobalUtil.getResourcesID(res, "n", "id"))
				.setOnClickListener(keyOnClickListener);
		findViewById(GlobalUtil.getResourcesID(res, "o", "id"))
				.setOnClickListener(keyOnClickListener);
		findViewById(GlobalUtil.getResourcesID(res, "p", "id"))
				.setOnClickListener(keyOnClickListener);
		findViewById(GlobalUtil.getResourcesID(res, "q", "id"))
				.setOnClickListener(keyOnClickListener);
		findViewById(GlobalUtil.getResourcesID(res, "r", "id"))
				.setOnClickListener(keyOnClickListener);
		findViewById(GlobalUtil.getResourcesID(res, "s", "id"))
				.setOnClickListener(keyOnClickListener);
		findViewById(GlobalUtil.getResourcesID(res, "t", "id"))
				.setOnClickListener(keyOnClickListener);
		findViewById(GlobalUtil.getResourcesID(res, "u", "id"))
				.setOnClickListener(keyOnClickListener);
		findViewById(GlobalUtil.getResourcesID(res, "v", "id"))
				.setOnClickListener(keyOnClickListener);
		findViewById(GlobalUtil.getResourcesID(res, "w", "id"))
				.setOnClickListener(keyOnClickListener);
		findViewById(GlobalUtil.getResourcesID(res, "x", "id"))
				.setOnClickListener(keyOnClickListener);
		findViewById(GlobalUtil.getResourcesID(res, "y", "id"))
				.setOnClickListener(keyOnClickListener);
		findViewById(GlobalUtil.getResourcesID(res, "z", "id"))
				.setOnClickListener(keyOnClickListener);
		findViewById(GlobalUtil.getResourcesID(res, "del", "id"))
				.setOnClickListener(keyOnClickListener);
		findViewById(GlobalUtil.getResourcesID(res, "caps", "id"))
				.setOnClickListener(keyOnClickListener);
		findViewById(GlobalUtil.getResourcesID(res, "s123", "id"))
				.setOnClickListener(keyOnClickListener);
		findViewById(GlobalUtil.getResourcesID(res, "display", "id"))
				.setOnClickListener(keyOnClickListener);
		findViewById(GlobalUtil.getResourcesID(res, "ok", "id"))
				.setOnClickListener(keyOnClickListener);
		findViewById(GlobalUtil.getResourcesID(res, "cancel", "id"))
				.setOnClickListener(keyOnClickListener);
	}

	/**
	 * Toggles the letter keys together with del and caps. The mode and action keys stay visible.
	 */
	private void displayLetters(int visibility) {
		findViewById(GlobalUtil.getResourcesID(res, "a", "id")).setVisibility(
				visibility);
		findViewById(GlobalUtil.getResourcesID(res, "b", "id")).setVisibility(
				visibility);
		findViewById(GlobalUtil.getResourcesID(res, "c", "id")).setVisibility(
				visibility);
		findViewById(GlobalUtil.getResourcesID(res, "d", "id")).setVisibility(
				visibility);
		findViewById(GlobalUtil.getResourcesID(res, "e", "id")).setVisibility(
				visibility);
		findViewById(GlobalUtil.getResourcesID(res, "f", "id")).setVisibility(
				visibility);
		findViewById(GlobalUtil.getResourcesID(res, "g", "id")).setVisibility(
				visibility);
		findViewById(GlobalUtil.getResourcesID(res, "h", "id")).setVisibility(
				visibility);
		findViewById(GlobalUtil.getResourcesID(res, "i", "id")).setVisibility(
				visibility);
		findViewById(GlobalUtil.getResourcesID(res, "j", "id")).setVisibility(
				visibility);
		findViewById(GlobalUtil.getResourcesID(res, "k", "id")).setVisibility(
				visibility);
		findViewById(GlobalUtil.getResourcesID(res, "l", "id")).setVisibility(
				visibility);
		findViewById(GlobalUtil.getResourcesID(res, "m", "id")).setVisibility(
				visibility);
		findViewById(GlobalUtil.getResourcesID(res, "n", "id")).setVisibility(
				visibility);
		findViewById(GlobalUtil.getResourcesID(res, "o", "id")).setVisibility(
				visibility);
		findViewById(GlobalUtil.getResourcesID(res, "p", "id")).setVisibility(
				visibility);
		findViewById(GlobalUtil.getResourcesID(res, "q", "id")).setVisibility(
				visibility);
		findViewById(GlobalUtil.getResourcesID(res, "r", "id")).setVisibility(
				visibility);
		findViewById(GlobalUtil.getResourcesID(res, "s", "id")).setVisibility(
				visibility);
		findViewById(GlobalUtil.getResourcesID(res, "t", "id")).setVisibility(
				visibility);
		findViewById(GlobalUtil.getResourcesID(res, "u", "id")).setVisibility(
				visibility);
		findViewById(GlobalUtil.getResourcesID(res, "v", "id")).setVisibility(
				visibility);
		findViewById(GlobalUtil.getResourcesID(res, "w", "id")).setVisibility(
				visibility);
		findViewById(GlobalUtil.getResourcesID(res, "x", "id")).setVisibility(
				visibility);
		findViewById(GlobalUtil.getResourcesID(res, "y", "id")).setVisibility(
				visibility);
		findViewById(GlobalUtil.getResourcesID(res, "z", "id")).setVisibility(
				visibility);
		findViewById(GlobalUtil.getResourcesID(res, "del", "id")).setVisibility(
				visibility);
		findViewById(GlobalUtil.getResourcesID(res, "caps", "id"))
				.setVisibility(visibility);
	}

	/**
	 * Relabels the letter keys in lowercase and sets keyType to 1. Because addKey inserts a
	 * button's label, this changes which character is typed. showList upper-cases the query, so
	 * letter case does not change which codes match.
	 */
	private void setLowLetters() {
		keyType = 1;
		Button ok = (Button) findViewById(GlobalUtil.getResourcesID(res, "ok",
				"id"));
		ok.setText(GlobalUtil.getResourcesID(res, "key_ok", "string"));
		((Button) findViewById(GlobalUtil.getResourcesID(res, "a", "id")))
				.setText("a");
		((Button) findViewById(GlobalUtil.getResourcesID(res, "b", "id")))
				.setText("b");
		((Button) findViewById(GlobalUtil.getResourcesID(res, "c", "id")))
				.setText("c");
		((Button) findViewById(GlobalUtil.getResourcesID(res, "d", "id")))
				.setText("d");
		((Button) findViewById(GlobalUtil.getResourcesID(res, "e", "id")))
				.setText("e");
		((Button) findViewById(GlobalUtil.getResourcesID(res, "f", "id")))
				.setText("f");
		((Button) findViewById(GlobalUtil.getResourcesID(res, "g", "id")))
				.setText("g");
		((Button) findViewById(GlobalUtil.getResourcesID(res, "h", "id")))
				.setText("h");
		((Button) findViewById(GlobalUtil.getResourcesID(res, "i", "id")))
				.setText("i");
		((Button) findViewById(GlobalUtil.getResourcesID(res, "j", "id")))
				.setText("j");
		((Button) findViewById(GlobalUtil.getResourcesID(res, "k", "id")))
				.setText("k");
		((Button) findViewById(GlobalUtil.getResourcesID(res, "l", "id")))
				.setText("l");
		((Button) findViewById(GlobalUtil.getResourcesID(res, "m", "id")))
				.setText("m");
		((Button) findViewById(GlobalUtil.getResourcesID(res, "n", "id")))
				.setText("n");
		((Button) findViewById(GlobalUtil.getResourcesID(res, "o", "id")))
				.setText("o");
		((Button) findViewById(GlobalUtil.getResourcesID(res, "p", "id")))
				.setText("p");
		((Button) findViewById(GlobalUtil.getResourcesID(res, "q", "id")))
				.setText("q");
		((Button) findViewById(GlobalUtil.getResourcesID(res, "r", "id")))
				.setText("r");
		((Button) findViewById(GlobalUtil.getResourcesID(res, "s", "id")))
				.setText("s");
		((Button) findViewById(GlobalUtil.getResourcesID(res, "t", "id")))
				.setText("t");
		((Button) findViewById(GlobalUtil.getResourcesID(res, "u", "id")))
				.setText("u");
		((Button) findViewById(GlobalUtil.getResourcesID(res, "v", "id")))
				.setText("v");
		((Button) findViewById(GlobalUtil.getResourcesID(res, "w", "id")))
				.setText("w");
		((Button) findViewById(GlobalUtil.getResourcesID(res, "x", "id")))
				.setText("x");
		((Button) findViewById(GlobalUtil.getResourcesID(res, "y", "id")))
				.setText("y");
		((Button) findViewById(GlobalUtil.getResourcesID(res, "z", "id")))
				.setText("z");
	}

	/**
	 * Relabels the letter keys in uppercase and sets keyType to 2, so the caps key switches back
	 * to lowercase on its next press.
	 */
	private void setUpLetters() {
		keyType = 2;
		Button ok = (Button) findViewById(GlobalUtil.getResourcesID(res, "ok",
				"id"));
		ok.setText(GlobalUtil.getResourcesID(res, "key_ok", "string"));
		((Button) findViewById(GlobalUtil.getResourcesID(res, "a", "id")))
				.setText("A");
		((Button) findViewById(GlobalUtil.getResourcesID(res, "b", "id")))
				.setText("B");
		((Button) findViewById(GlobalUtil.getResourcesID(res, "c", "id")))
				.setText("C");
		((Button) findViewById(GlobalUtil.getResourcesID(res, "d", "id")))
				.setText("D");
		((Button) findViewById(GlobalUtil.getResourcesID(res, "e", "id")))
				.setText("E");
		((Button) findViewById(GlobalUtil.getResourcesID(res, "f", "id")))
				.setText("F");
		((Button) findViewById(GlobalUtil.getResourcesID(res, "g", "id")))
				.setText("G");
		((Button) findViewById(GlobalUtil.getResourcesID(res, "h", "id")))
				.setText("H");
		((Button) findViewById(GlobalUtil.getResourcesID(res, "i", "id")))
				.setText("I");
		((Button) findViewById(GlobalUtil.getResourcesID(res, "j", "id")))
				.setText("J");
		((Button) findViewById(GlobalUtil.getResourcesID(res, "k", "id")))
				.setText("K");
		((Button) findViewById(GlobalUtil.getResourcesID(res, "l", "id")))
				.setText("L");
		((Button) findViewById(GlobalUtil.getResourcesID(res, "m", "id")))
				.setText("M");
		((Button) findViewById(GlobalUtil.getResourcesID(res, "n", "id")))
				.setText("N");
		((Button) findViewById(GlobalUtil.getResourcesID(res, "o", "id")))
				.setText("O");
		((Button) findViewById(GlobalUtil.getResourcesID(res, "p", "id")))
				.setText("P");
		((Button) findViewById(GlobalUtil.getResourcesID(res, "q", "id")))
				.setText("Q");
		((Button) findViewById(GlobalUtil.getResourcesID(res, "r", "id")))
				.setText("R");
		((Button) findViewById(GlobalUtil.getResourcesID(res, "s", "id")))
				.setText("S");
		((Button) findViewById(GlobalUtil.getResourcesID(res, "t", "id")))
				.setText("T");
		((Button) findViewById(GlobalUtil.getResourcesID(res, "u", "id")))
				.setText("U");
		((Button) findViewById(GlobalUtil.getResourcesID(res, "v", "id")))
				.setText("V");
		((Button) findViewById(GlobalUtil.getResourcesID(res, "w", "id")))
				.setText("W");
		((Button) findViewById(GlobalUtil.getResourcesID(res, "x", "id")))
				.setText("X");
		((Button) findViewById(GlobalUtil.getResourcesID(res, "y", "id")))
				.setText("Y");
		((Button) findViewById(GlobalUtil.getResourcesID(res, "z", "id")))
				.setText("Z");
	}

	// Rebuilds the match list: short-key hits from the default map in red,
	// code hits from the default map, then code hits from all stocks in white.
	private void showList() {
		// Both lists start fresh on every rebuild, so row ids restart at 0. An id is only valid
		// against the idList of the same build.
		idList = new ArrayList<String>();
		nameList = new ArrayList<String>();

		// This local refers to the result table, not to the keypad table held in the field of the
		// same name.
		TableLayout tableLayout = (TableLayout) findViewById(GlobalUtil
				.getResourcesID(res, "Add_TableLayout", "id"));
		tableLayout.removeAllViews();
		tableLayout.setStretchAllColumns(true);

		Paint.FontMetrics fm = new TextView(this).getPaint().getFontMetrics();
		// Vertical padding is a quarter of the default line height. For example, top -30.5 and
		// descent 8 give ceil(38.5) = 39, and 39 >> 2 = 9 px above and below each cell.
		int padding = ((int) Math.ceil(fm.descent - fm.top)) >> 2;

		// The query is upper-cased before matching. An empty query leaves the table empty, because
		// all rows were removed above.
		String text = codeEditText.getText().toString().toUpperCase();
		if (!"".equals(text)) {
			Iterator<Entry<String, String>> iter = GlobalUtil.defaultStockMap
					.entrySet().iterator();
			while (iter.hasNext()) {
				Entry<String, String> entry = iter.next();
				String key = entry.getKey();
				// Keys here have the form shortKey|stockCode, and the code matched against the
				// query drops the first character of stockCode. For example, "KEY|P123" gives
				// shortKey "KEY", stockCode "P123" and code "123".
				int idx = key.indexOf("|");
				String shortKey = StringUtil.subString(key, 0, idx);
				String stockCode = StringUtil.subString(key, idx + 1,
						key.length());
				String code = StringUtil.subString(stockCode, 1,
						stockCode.length()).toUpperCase();
				// A short-key prefix match is checked first. Only if it fails is the code checked
				// for the query anywhere inside it. So each entry yields at most one row.
				if (shortKey.startsWith(text)) {
					String val = entry.getValue();
					// The display name is the part of the value after its first "|".
					val = StringUtil.subString(val, val.indexOf("|") + 1,
							val.length());

					TableRow tableRow = new TableRow(this);
					TextView tv = new TextView(this);
					tv.setText(shortKey);
					// Red text marks a row found through its short key rather than its code.
					tv.setTextColor(Color.RED);
					tv.setPadding(0, padding, 0, padding);
					tableRow.addView(tv);
					tv = new TextView(this);
					tv.setText(val);
					tv.setTextColor(Color.RED);
					tv.setPadding(0, padding, 0, padding);
					tableRow.addView(tv);
					// The id is set before the code is appended, so idList.get(id) returns this
					// row's stock code in onClick.
					tableRow.setId(idList.size());
					idList.add(stockCode);
					nameList.add(val);
					if (stockCode.equals(currCode)) {
						tableRow.setBackgroundColor(res.getColor(GlobalUtil
								.getResourcesID(res, "selected_color", "color")));
					}

					tableRow.setOnClickListener(this);
					tableLayout.addView(tableRow, tableParams);
				} else {
					// This is a substring test. For example, query "12" matches code "00123". The
					// shown code is the display form of the full stockCode.
					if (code.indexOf(text) > -1) {
						code = Tools.getStockCodeDisplayString(stockCode);
						String val = entry.getValue();
						val = StringUtil.subString(val, val.indexOf("|") + 1,
								val.length());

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
						idList.add(stockCode);
						nameList.add(val);
						if (stockCode.equals(currCode)) {
							tableRow.setBackgroundColor(res.getColor(GlobalUtil
									.getResourcesID(res, "selected_color",
											"color")));
						}

						tableRow.setOnClickListener(this);
						tableLayout.addView(tableRow, tableParams);
					}
				}
			}
			// The second pass uses allStockMap, whose keys are full stock codes. As above, the
			// first character is dropped before matching.
			iter = GlobalUtil.allStockMap.entrySet().iterator();
			while (iter.hasNext()) {
				Entry<String, String> entry = iter.next();
				String key = entry.getKey();
				String code = StringUtil.subString(key, 1, key.length())
						.toUpperCase();
				if (code.indexOf(text) > -1) {
					String val = entry.getValue();
					// Name fallback: a null or empty value uses the matched code. A value
					// containing "|" keeps the text after it, and if that text is empty it also
					// falls back to the code. For example, "X|" becomes "" and then the code.
					if (val == null || "".equals(val)) {
						val = code;
					}
					int idx = val.indexOf("|");
					if (idx > -1) {
						val = StringUtil.subString(val, idx + 1, val.length());
						if ("".equals(val)) {
							val = code;
						}
					}
					// code is replaced with the display form only after the fallback name is
					// chosen. So a fallback name shows the upper-cased code without its first
					// character, not the display string.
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
					// Here the full map key is stored, which has the same form as the stockCode
					// part of a defaultStockMap key.
					idList.add(key);
					nameList.add(val);
					if (key.equals(currCode)) {
						tableRow.setBackgroundColor(res.getColor(GlobalUtil
								.getResourcesID(res, "selected_color", "color")));
					}

					tableRow.setOnClickListener(this);
					tableLayout.addView(tableRow, tableParams);
				}
			}
		}
	}

	/**
	 * Sends the trimmed field text as a remote code search and handles the reply asynchronously.
	 * Nothing happens when the trimmed text is empty.
	 */
	private void searchList() {
		currCode = codeEditText.getText().toString().trim();
		if (!"".equals(currCode)) {
			// The request carries the key, the result cap from GlobalUtil.max_items and state 0.
			// The handler treats state 1 as a finished reply.
			stockCode = new StockCode();
			stockCode.reqKey = currCode;
			stockCode.reqMax = GlobalUtil.max_items;
			stockCode.state = 0;
			dataService = DataService.getInstance(0);
			// A Handler created with no looper is bound to the calling thread. Since searchList
			// runs from click callbacks, handleMessage runs on the main thread, where it may show
			// toasts and start activities.
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					// The message is acted on only when the shared dataService.model is a finished
					// StockCode. Any other state is ignored.
					if (dataService.model != null
							&& dataService.model.state == 1
							&& dataService.model instanceof StockCode) {
						// The shared model is read while GlobalUtil.modelLock is raised. It is
						// then cleared so that a later message does not handle the same reply
						// twice.
						GlobalUtil.modelLock = true;
						stockCode = (StockCode) dataService.model;
						GlobalUtil.modelLock = false;
						dataService.model = null;
						// Outcomes depend on the match count. Zero shows a centred toast. One adds
						// that match's code straight away. Two or more open SearchList with the
						// serialized reply, plus a "nextactivity" string naming this screen.
						if (stockCode.subList.size() == 0) {
							Toast toast = Toast.makeText(
									ChoiceInput.this,
									GlobalUtil.getResourcesID(res,
											"choice_nostock", "string"),
									Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();

						} else if (stockCode.subList.size() == 1) {
							currCode = stockCode.subList.get(0).code;
							Tools.addChoice(ChoiceInput.this, currCode);
						} else {
							Intent intent = new Intent();
							intent.setClass(ChoiceInput.this, SearchList.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("stockcode", stockCode);
							bundle.putString("nextactivity", "ChoiceInput");
							intent.putExtras(bundle);
							intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							startActivity(intent);
						}
					}
				}
			};
			// The search is sent before the worker starts, and the worker waits on the same
			// stockCode object.
			dataService.searchCode(stockCode);

			// The wait runs off the main thread. A normal return posts message 0 to the handler. A
			// QueryTimeoutException hands the exception's model to handleQueryTimeout and clears
			// the shared model, so no stale reply is picked up later.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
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

	/**
	 * Handles the confirm button and the result rows. A row's id is its index in the current
	 * idList, and ids at or beyond the list size are ignored.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == GlobalUtil.getResourcesID(res, "ButtonOk", "id")) {
			searchList();
		} else {
			if (v.getId() >= idList.size()) {
				return;
			} else {
				// ignore repeated taps within two seconds
				if (System.currentTimeMillis() - timeCounter > 2000) {
					// The tapped code becomes currCode and the list is rebuilt before the add, so
					// the tapped row comes back highlighted. The rebuild keeps the same query, so
					// the rows and their ids stay the same. timeCounter is updated only after the
					// add.
					currCode = idList.get(v.getId());
					showList();
					String[] ids2 = new String[idList.size()];
					for (int i = 0; i < ids2.length; i++) {
						ids2[i] = idList.get(i);
					}
					Tools.addChoice(this, currCode);

					timeCounter = System.currentTimeMillis();
				}
			}
		}
	}

	/**
	 * Sends every keypad tap to one handler, dispatched by view id. Any id not matched below is
	 * treated as a character key: the view is cast to Button and its label is inserted.
	 */
	class KeyOnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			if (v.getId() == GlobalUtil.getResourcesID(res, "del", "id")) {
				deleteKey();
			}
			else if (v.getId() == GlobalUtil.getResourcesID(res, "caps", "id")) {
				// The caps key flips between lowercase mode (1) and uppercase mode (2). In digit
				// mode (0) it does nothing.
				if (keyType == 1) {
					setUpLetters();
				} else if (keyType == 2) {
					setLowLetters();
				}
			}
			else if (v.getId() == GlobalUtil.getResourcesID(res, "abc", "id")) {
				// Switches to the letter keypad. It inflates the letter layout, takes its key
				// table, replaces the contents of Key_LinearLayout with it and wires the new keys.
				// It then places the result list above the keypad again. isHidden is reset because
				// the fresh keys are visible.
				isHidden = false;
				tableLayout = (TableLayout) (inflater.inflate(GlobalUtil
						.getResourcesID(res, "market_key_letter", "layout"),
						null)).findViewById(GlobalUtil.getResourcesID(res,
						"Key_TableLayout", "id"));
				LinearLayout lin = (LinearLayout) findViewById(GlobalUtil
						.getResourcesID(res, "Key_LinearLayout", "id"));
				lin.removeAllViews();
				lin.addView(tableLayout);
				initLowLetters();
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) listLayout
						.getLayoutParams();
				params.addRule(RelativeLayout.ABOVE, GlobalUtil
						.getResourcesID(res, "Key_LinearLayout", "id"));
				listLayout.setLayoutParams(params);
			}
			else if (v.getId() == GlobalUtil.getResourcesID(res, "s123", "id")) {
				// Switches back to digits in the same way as the abc key, using the digit layout
				// and initDigits.
				isHidden = false;
				tableLayout = (TableLayout) (inflater.inflate(GlobalUtil
						.getResourcesID(res, "market_key_item", "layout"),
						null)).findViewById(GlobalUtil.getResourcesID(res,
						"Key_TableLayout", "id"));
				LinearLayout lin = (LinearLayout) findViewById(GlobalUtil
						.getResourcesID(res, "Key_LinearLayout", "id"));
				lin.removeAllViews();
				lin.addView(tableLayout);
				initDigits();
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) listLayout
						.getLayoutParams();
				params.addRule(RelativeLayout.ABOVE, GlobalUtil
						.getResourcesID(res, "Key_LinearLayout", "id"));
				listLayout.setLayoutParams(params);
			}
			else if (v.getId() == GlobalUtil.getResourcesID(res, "display",
					"id")) {
				// Toggles the keypad. Showing sets the button to the key_hidden text, anchors the
				// list above Key_LinearLayout and makes the keys visible. Hiding sets the key_show
				// text, anchors the list above Menu_TableRow and makes the keys invisible. keyType
				// picks whether digits or letters are toggled.
				if (isHidden) {
					isHidden = false;
					String str = res.getString(GlobalUtil.getResourcesID(res,
							"key_hidden", "string"));
					((Button) findViewById(GlobalUtil.getResourcesID(res,
							"display", "id"))).setText(str);
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) listLayout
							.getLayoutParams();
					params.addRule(RelativeLayout.ABOVE, GlobalUtil
							.getResourcesID(res, "Key_LinearLayout", "id"));
					listLayout.setLayoutParams(params);
					switch (keyType) {
					case 0:
						displayDigits(View.VISIBLE);
						break;
					case 1:
					case 2:
						displayLetters(View.VISIBLE);
						break;
					}
				} else {
					isHidden = true;
					String str = res.getString(GlobalUtil.getResourcesID(res,
							"key_show", "string"));
					((Button) findViewById(GlobalUtil.getResourcesID(res,
							"display", "id"))).setText(str);
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) listLayout
							.getLayoutParams();
					params.addRule(RelativeLayout.ABOVE, GlobalUtil
							.getResourcesID(res, "Menu_TableRow", "id"));
					listLayout.setLayoutParams(params);

					switch (keyType) {
					case 0:
						displayDigits(View.INVISIBLE);
						break;
					case 1:
					case 2:
						displayLetters(View.INVISIBLE);
						break;
					}
				}
				// The field is refocused and the caret is put back at the saved position after the
				// layout change.
				codeEditText.requestFocus();
				codeEditText.setSelection(selection);
			}
			else if (v.getId() == GlobalUtil.getResourcesID(res, "ok", "id")) {
				// The keypad's ok key runs the same search as the confirm button.
				searchList();
			}
			else if (v.getId() == GlobalUtil.getResourcesID(res, "cancel", "id")) {
				backToPrevActivity(false);
			}
			else {
				Button button = (Button) v;
				addKey(button.getText().toString());
			}
		}

		/**
		 * Replaces the current selection with key and puts the caret after it. Start and end are
		 * swapped first, so a backwards selection still gives s ≤ e. For example, "0012" with s=2,
		 * e=4 and key "5": delete(2,4) gives "00", s equals the length so "5" is appended, the
		 * result is "005" and the caret is at 3. setText resets the caret, so setSelection must
		 * follow it. showList then refreshes the matches.
		 */
		private void addKey(String key) {
			int s = codeEditText.getSelectionStart();
			int e = codeEditText.getSelectionEnd();
			int p = s;
			if (s > e) {
				s = e;
				e = p;
			}
			StringBuffer sb = new StringBuffer(codeEditText.getText());
			if (e > s) {
				sb.delete(s, e);
			}
			if (s < sb.length()) {
				sb.insert(s, key);
			} else {
				sb.append(key);
			}
			selection = s + key.length();
			codeEditText.setText(sb);
			codeEditText.setSelection(selection);

			showList();
		}

		/**
		 * Deletes the selected range if there is one. Otherwise it deletes the character before
		 * the caret. For example, "0012" with the caret at 3 becomes "002" with the caret at 2.
		 * With the caret at 0 and no selection the text is unchanged, but the list is still
		 * rebuilt.
		 */
		private void deleteKey() {
			int s = codeEditText.getSelectionStart();
			int e = codeEditText.getSelectionEnd();
			int p = s;
			if (s > e) {
				s = e;
				e = p;
			}
			StringBuffer sb = new StringBuffer(codeEditText.getText());
			if (e > s) {
				sb.delete(s, e);
				selection = s;
				codeEditText.setText(sb);
				codeEditText.setSelection(selection);
			} else if (s > 0) {

				sb.delete(s - 1, e);
				selection = s - 1;
				codeEditText.setText(sb);
				codeEditText.setSelection(selection);
			}

			showList();
		}
	}
}
