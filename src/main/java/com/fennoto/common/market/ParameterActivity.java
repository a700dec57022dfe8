/*
 * Runs the settings screen for interface language, usage, items per page, quote refresh interval
 * and push flag. onCreate builds the toolbars and loads four resource arrays, and the init methods
 * bind them to spinners preselected from the static GlobalUtil values. Each spinner listener
 * records only its chosen position in an index field. onResume selects the current GlobalUtil
 * values again. OK copies the index fields into GlobalUtil and the userinfo table, and on a
 * language change it finishes the other activities before going back.
 */
package com.fennoto.common.market;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.fennoto.common.common.component.ToolBar;
import com.fennoto.common.common.component.ToolBarMember;
import com.fennoto.common.common.util.NumberUtil;
import com.fennoto.common.market.service.DBProvider;
import com.fennoto.common.market.service.GlobalUtil;

import java.util.List;
import java.util.Locale;

/**
 * 系统设置功能类，用于处理系统参数设置
 */
public class ParameterActivity extends BaseActivity implements View.OnClickListener
{
	private EditText dialogEditText;
	private Spinner languageSpinner;
	private ArrayAdapter<CharSequence> languageAdapter;
	/**
	 * Holds the language spinner position plus one, matching the 1-based GlobalUtil.language. The
	 * other index fields hold raw positions, and all four stay 0 until their listener first fires.
	 */
	private int languageIndex;

	private Spinner usageSpinner;
	private ArrayAdapter<CharSequence> usageAdapter;
	private int usageIndex;

	private Spinner itemSpinner;
	private ArrayAdapter<CharSequence> itemAdapter;
	private int itemIndex;

	private Spinner intervalSpinner;
	private ArrayAdapter<CharSequence> intervalAdapter;
	private int intervalIndex;

	private CheckBox pushBox;
	/**
	 * Loaded in onCreate from resource arrays. They feed the spinner adapters, and the entries of
	 * items and ints are also parsed as numbers to match or store settings.
	 */
	private CharSequence[] lans = null;
	private CharSequence[] usages = null;
	private CharSequence[] items = null;
	private CharSequence[] ints = null;

	private Resources res;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// requestWindowFeature must be called before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 获取当前语言环境，并设置布局
		res = getResources();
		// Runs before the layout is inflated, so the resource lookups that follow use whatever
		// locale it applies.
		GlobalUtil.setLocale(res);
		setContentView(GlobalUtil.getResourcesID(res, "market_parameter", "layout"));

		ToolBar topToolBar = new ToolBar(this, 0, null);
		topToolBar.setTitle(GlobalUtil.getResourcesID(res, "system_label", "string"));
		topToolBar.setButtonText(GlobalUtil.getResourcesID(res, "inquiry_text", "string"));
		topToolBar.setmOnTabClickListener(new ToolBarMember.OnTabClickListener()
		{
			@Override
			public void onTabClick(int stringResourceID)
			{
				// Tabs report the string resource ID of their label, so each tab is identified by
				// comparing against that ID.
				if (stringResourceID == GlobalUtil.getResourcesID(res, "inquiry_text", "string"))
				{
					Intent intent = new Intent();
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					intent.setClass(ParameterActivity.this, InquiryActivity.class);
					startActivity(intent);
				}
			}
		});
		LinearLayout topLinearLayout = (LinearLayout) findViewById(GlobalUtil.getResourcesID(res, "topLinearLayout", "id"));
		topLinearLayout.addView(topToolBar);

		// 底部栏，如果已经存在则不再绘制
		LinearLayout bottomLinearLayout = (LinearLayout) findViewById(GlobalUtil.getResourcesID(res, "bottomLinearLayout", "id"));
		if (bottomLinearLayout.getChildCount() == 0)
		{
			ToolBar bottomToolBar = new ToolBar(this, 1, null);
			bottomLinearLayout.addView(bottomToolBar);
			bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "bottom_choice", "string"), GlobalUtil.getResourcesID(res, "menu_zixuan1", "drawable"), GlobalUtil.getResourcesID(res, "menu_zixuan2", "drawable")));
			bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "bottom_rank", "string"), GlobalUtil.getResourcesID(res, "menu_paihangbang1", "drawable"), GlobalUtil.getResourcesID(res, "menu_paihangbang2", "drawable")));
			bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "bottom_index", "string"), GlobalUtil.getResourcesID(res, "menu_zhishu1", "drawable"), GlobalUtil.getResourcesID(res, "menu_zhishu2", "drawable")));
			bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "bottom_inquiry", "string"), GlobalUtil.getResourcesID(res, "menu_geguziliao1", "drawable"), GlobalUtil.getResourcesID(res, "menu_geguziliao2", "drawable")));
			bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "bottom_back", "string"), GlobalUtil.getResourcesID(res, "menu_fanhui1", "drawable"), GlobalUtil.getResourcesID(res, "menu_fanhui2", "drawable")));
			bottomToolBar.setmOnTabClickListener(new ToolBarMember.OnTabClickListener()
			{
				public void onTabClick(int stringResourceID)
				{
					Intent intent = new Intent();
					if (stringResourceID == GlobalUtil.getResourcesID(res, "bottom_choice", "string"))
					{
						intent.setClass(ParameterActivity.this, ChoiceList.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(intent);
					}
					else if (stringResourceID == GlobalUtil.getResourcesID(res, "bottom_rank", "string"))
					{
						intent.setClass(ParameterActivity.this, RankList.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(intent);
					}
					else if (stringResourceID == GlobalUtil.getResourcesID(res, "bottom_index", "string"))
					{
						intent.setClass(ParameterActivity.this, IndexList.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(intent);
					}
					else if (stringResourceID == GlobalUtil.getResourcesID(res, "bottom_inquiry", "string"))
					{
						StartForDetail detail = new StartForDetail();
						detail.foward(ParameterActivity.this, "EHSI", null, DetailTrend.class, false);
					}
					else if (stringResourceID == GlobalUtil.getResourcesID(res, "bottom_back", "string"))
					{
						backToPrevActivity(false);
					}
				}
			});			
		}

		Button button = (Button) findViewById(GlobalUtil.getResourcesID(res, "ButtonOk", "id"));
		button.setOnClickListener(this);
		Button button1 = (Button) findViewById(GlobalUtil.getResourcesID(res, "ButtonCancel", "id"));
		button1.setOnClickListener(this);

		// Must be loaded before the init calls below, which hand these arrays straight to the
		// adapters and read their lengths.
		lans = res.getTextArray(GlobalUtil.getResourcesID(res, "languages", "array"));
		usages = res.getTextArray(GlobalUtil.getResourcesID(res, "usages", "array"));
		items = res.getTextArray(GlobalUtil.getResourcesID(res, "maxitems", "array"));
		ints = res.getTextArray(GlobalUtil.getResourcesID(res, "intervals", "array"));

		initLanguage();
		initUsage();
		initMaxItems();
		initInterval();
		pushBox = (CheckBox) findViewById(GlobalUtil.getResourcesID(res, "PushBox", "id"));

		// Only sets the box to checked here; onResume sets it in both directions.
		if (GlobalUtil.pushFlag == 1)
			pushBox.setChecked(true);

		ExitHandler.getInstance(this);
		VersionHandler.getInstance(this);
		super.drawTradeTel(this);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Applies the shared values again each time the screen returns, for example when brought
		// forward with FLAG_ACTIVITY_REORDER_TO_FRONT, because onCreate does not run again then.
		// Example: GlobalUtil.language 2 selects position 1.
		languageSpinner.setSelection(GlobalUtil.language - 1);
		usageSpinner.setSelection(GlobalUtil.usage);
		// Finds the entry whose parsed number equals max_items. If none matches, the spinner keeps
		// its previous selection.
		for (int i = 0; i < items.length; i++)
		{
			if (GlobalUtil.max_items == NumberUtil.getInt(items[i].toString(), 0,10))
			{
				itemSpinner.setSelection(i);
				break;
			}
		}
		// An interval of 0 maps to entry 0, which is never parsed. Any other value is searched
		// from entry 1 on, and an unmatched value leaves the selection unchanged.
		if (GlobalUtil.interval_time != 0)
		{
			for (int i = 1; i < ints.length; i++)
			{
				if (GlobalUtil.interval_time == NumberUtil.getInt(ints[i].toString(), 0,10))
				{
					intervalSpinner.setSelection(i);
					break;
				}
			}
		}
		else
			intervalSpinner.setSelection(0);	

		if(GlobalUtil.pushFlag == 1)
			pushBox.setChecked(true);
		else
			pushBox.setChecked(false);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	// 界面语言Spinner的初始化
	private void initLanguage()
	{
		languageSpinner = (Spinner) findViewById(GlobalUtil.getResourcesID(res, "System_Spinner1", "id"));
		languageAdapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item, lans);
		languageAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		languageSpinner.setAdapter(languageAdapter);
		// Converts the 1-based stored language to a 0-based spinner position.
		languageSpinner.setSelection(GlobalUtil.language - 1);
		languageSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView parent, View v, int position, long id)
			{
				// Example: picking the second entry (position 1) stores languageIndex 2, which
				// onResume later turns back into position 1.
				languageIndex = position + 1;
			}

			public void onNothingSelected(AdapterView arg0)
			{
			}
		});
	}

	// 使用途径Spinner的初始化
	private void initUsage()
	{
		usageSpinner = (Spinner) findViewById(GlobalUtil.getResourcesID(res, "System_Spinner2", "id"));
		usageAdapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item, usages);
		usageAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		usageSpinner.setAdapter(usageAdapter);
		usageSpinner.setSelection(GlobalUtil.usage);
		usageSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView parent, View v, int position, long id)
			{
				usageIndex = position;
			}

			public void onNothingSelected(AdapterView arg0)
			{
			}
		});
	}

	// 每页最大行情条数Spinner的初始化
	private void initMaxItems()
	{
		itemSpinner = (Spinner) findViewById(GlobalUtil.getResourcesID(res, "System_Spinner3", "id"));
		itemAdapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item, items);
		itemAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		itemSpinner.setAdapter(itemAdapter);

		// Same lookup as in onResume. When no entry equals max_items, setSelection is not called
		// here.
		for (int i = 0; i < items.length; i++)
		{
			if (GlobalUtil.max_items == NumberUtil.getInt(items[i].toString(), 0,10))
			{
				itemSpinner.setSelection(i);
				break;
			}
		}

		itemSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView parent, View v, int position, long id)
			{
				itemIndex = position;
			}

			public void onNothingSelected(AdapterView arg0)
			{
			}
		});
	}

	// 刷新行情间隔Spinner的初始化
	private void initInterval()
	{
		intervalSpinner = (Spinner) findViewById(GlobalUtil.getResourcesID(res, "System_Spinner4", "id"));
		intervalAdapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item, ints);
		intervalAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		intervalSpinner.setAdapter(intervalAdapter);

		if (GlobalUtil.interval_time != 0)
		{
			// Starts at 1 because entry 0 stands for an interval of 0, which the else branch
			// handles.
			for (int i = 1; i < ints.length; i++)
			{
				if (GlobalUtil.interval_time == NumberUtil.getInt(ints[i].toString(), 0,10))
				{
					intervalSpinner.setSelection(i);
					break;
				}
			}
		}
		else
			intervalSpinner.setSelection(0);	

		intervalSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView parent, View v, int position, long id)
			{
				intervalIndex = position;		
			}
			public void onNothingSelected(AdapterView arg0)
			{
			}
		});
	}

	// 对话框初始化
	@SuppressWarnings("unused")
	private AlertDialog dialogCreate()
	{
		// Trims the text typed in dialogEditText and passes it to SearchStock.search with this
		// activity.
		return new AlertDialog.Builder(this).setTitle(GlobalUtil.getResourcesID(res, "inquiry_label", "string")).setPositiveButton(
		     GlobalUtil.getResourcesID(res, "dialog_ok", "string"), new DialogInterface.OnClickListener()
		     {
           public void onClick(DialogInterface dialog, int whichButton)
           {
         	   String key = dialogEditText.getText().toString().trim();
         	   SearchStock searchStock = new SearchStock();
         	   searchStock.search(ParameterActivity.this, key, false, "");           
           }
         }).setNegativeButton(GlobalUtil.getResourcesID(res, "dialog_cancel", "string"), new DialogInterface.OnClickListener()
         {
           public void onClick(DialogInterface dialog, int whichButton)
           {
             /* User clicked Cancel */
           }
         }).create();
	}

	public void onClick(View v)
	{
		// The view is identified by comparing its ID with IDs looked up by name at runtime.
		if (v.getId() == GlobalUtil.getResourcesID(res, "ButtonOk", "id"))
		{
			switch (languageIndex){
			case 0: 				Locale.setDefault(new Locale("en", "US")); 			break;
			case 1: 				Locale.setDefault(new Locale("zh", "CN")); 			break;
			case 2: 				Locale.setDefault(new Locale("zh", "TW")); 			break;
			}
			// Converts the checkbox into the 0/1 form that GlobalUtil.pushFlag and the pushflag
			// column use.
			int pushFlag=0;
			if(pushBox.isChecked())
				pushFlag=1;

			boolean languageChange=false;
			// Captured before any activity is finished, because the navigation choice at the end
			// depends on it.
			Class<? extends Activity> prevClass = getPrevActivityClass();
			// Must compare before GlobalUtil.language is overwritten below, or a change could
			// never be detected.
			if (GlobalUtil.language != languageIndex)
			{
				languageChange = true;
				
				Log.i(getClass().getSimpleName(), "Language Changed!!!");
				// Clears the cached stock names so they can be filled again for the new language.
				GlobalUtil.stockNames.clear();
				
				List<Activity> activities = getActivities();
				for (int i = 0; i < activities.size(); i++){
					Activity activity = activities.get(i);
					// Keeps this screen and any MarketDataTableUITemplate instance alive and
					// finishes every other activity that getActivities returns.
					if (activity instanceof MarketDataTableUITemplate || activity == this)
						continue;
					else {
						Log.v(getClass().getSimpleName(), activity + " is finished!!!");
						activity.finish();
					}
				}
			}
			GlobalUtil.language = languageIndex;
			GlobalUtil.usage = usageIndex;
			// Stores the parsed number of the chosen entry, not the spinner position.
			GlobalUtil.max_items = NumberUtil.getInt(items[itemIndex].toString(), 0,10);
			// Position 0 stores an interval of 0. Any other position stores the number parsed from
			// that entry.
			GlobalUtil.interval_time=intervalIndex==0  ? 0 : NumberUtil.getInt(ints[intervalIndex].toString(), 1,10);
			GlobalUtil.pushFlag=pushFlag;			

			DBProvider dbProvider = new DBProvider(this);
			// Persists the same five values just put into GlobalUtil, so the table and the
			// in-memory settings agree.
			dbProvider.execSQL("update userinfo set "+"language="+languageIndex+",usage="+usageIndex+",maxitems="+GlobalUtil.max_items+",interval="+GlobalUtil.interval_time+",pushflag="+pushFlag);

			// Runs after the globals are updated, so the stock map is rebuilt from the new
			// settings.
			GlobalUtil.initStockMap();

			if (languageChange){
				// After a language change, the five list screens return through
				// backToPrevActivity(true) and every other previous screen through
				// backToNewPrevActivity(true).
				if (prevClass != RankList.class && prevClass != SearchList.class && prevClass != HistoryList.class && prevClass != ChoiceList.class && prevClass != IndexList.class)
					backToNewPrevActivity(true);
				else {
					backToPrevActivity(true);
				}
			}
			else
				backToPrevActivity(false);
		}
		else if (v.getId() == GlobalUtil.getResourcesID(res, "title_right", "id"))
		{
			Intent intent = new Intent();
			intent.setClass(ParameterActivity.this, InquiryActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
		}
		else if (v.getId() == GlobalUtil.getResourcesID(res, "ButtonCancel", "id"))
		{
			// Returns the starting intent as the canceled result and leaves every GlobalUtil value
			// untouched.
			setResult(RESULT_CANCELED, getIntent());
			backToPrevActivity(false);
		}
	}
}
