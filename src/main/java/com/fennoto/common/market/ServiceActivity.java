/*
 * Shows client-service contact lists, a broker list and a TSCI hot-line list, as rows of a table
 * built in code under two toolbars. onCreate builds the views and calls initClientService, which
 * draws the lists from rows cached in the SQLite table clientservices. When no rows are cached, it
 * parses the bundled XML assets into JSON through jsonToXml and processArrayElement, draws them
 * with showTitle and showJsonObject, and caches them with executeAddSql. The update button sets
 * wich to 1 and starts run on a new thread. run fetches both XML lists from
 * GlobalUtil.ServerAddress into brokerJson and tsciJson, replaces the cache, and posts wich to
 * serviceHandler, whose showList redraws from those two fields. Tel and mailto rows open dialogs
 * that dial, save or email the row's text.
 */
package com.fennoto.common.market;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.fennoto.common.common.component.ToolBar;
import com.fennoto.common.common.component.ToolBarMember;
import com.fennoto.common.common.component.ToolBarMember.OnTabClickListener;
import com.fennoto.common.common.util.StringUtil;
import com.fennoto.common.market.service.DBProvider;
import com.fennoto.common.market.service.GlobalUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Client Service Activity
 */
public class ServiceActivity extends BaseActivity implements OnClickListener,
		Runnable {

	/**
	 * Text size for every title and detail TextView. TextView.setTextSize(float) reads it in
	 * scaled pixels.
	 */
	private static final float DEFAULTTITLETEXTSIZE = 16f;
	private final int WRAP_CONTENT = ViewGroup.LayoutParams.WRAP_CONTENT;
	private final int FILL_PARENT = ViewGroup.LayoutParams.FILL_PARENT;
	/**
	 * Set from the launching intent's "isAdd" extra in onResume. It decides whether saving a phone
	 * number opens TradeTelActivity or only shows a toast.
	 */
	private boolean isadd = false;
	/**
	 * One params instance is shared by the table, its wrapper layout, the section title rows and
	 * the item rows.
	 */
	private LayoutParams layoutParams = new LayoutParams(FILL_PARENT,
			ViewGroup.LayoutParams.WRAP_CONTENT);
	private TableLayout tableLayout;
	private ProgressDialog progressDialog;
	/**
	 * Message code that run sends to serviceHandler. It is 0 until an update is confirmed, and
	 * both confirm paths set it to 1, which makes run empty the cache and makes the handler toast.
	 */
	private int wich = 0;

	private DBProvider provider;
	/**
	 * Paths appended to GlobalUtil.ServerAddress: STRURL + name + ".xml" gives a list, and
	 * IMAGEURL + code + ".png" gives a broker icon.
	 */
	public static final String STRURL = "smx/mobile/service/";
	public static final String IMAGEURL = "smx/mobile/png/";

	private static final String ENCODE = "utf-8";

	/**
	 * paddToporBottom is used as the wrapper's left and right padding, and paddleftorRight as each
	 * row's top and bottom padding.
	 */
	private int paddToporBottom = 10;
	private int paddleftorRight = 10;

	/**
	 * Static so the static helpers can reach it; jsonToXml opens assets through it. It is only set
	 * in onCreate, so those helpers need an instance created first.
	 */
	private static Resources res;

	/**
	 * Read from the broker_key string. When it is blank, only the TSCI list is queried, fetched,
	 * drawn and cached.
	 */
	private String BROKERNAME = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		res = getResources();
		// Runs before any string or id lookup below.
		GlobalUtil.setLocale(res);
		this.BROKERNAME = res.getString(GlobalUtil.getResourcesID(res,
				"broker_key", "string"));
		setContentView(GlobalUtil.getResourcesID(res, "market_service",
				"layout"));

		// The top bar's only button is the update button; its listener compares the clicked string
		// resource id with menu_update.
		ToolBar topToolBar = new ToolBar(this, 0, null);
		topToolBar.setTitle(GlobalUtil.getResourcesID(res, "service_label",
				"string"));
		topToolBar.setButtonText(GlobalUtil.getResourcesID(res, "menu_update",
				"string"));
		
		topToolBar.setmOnTabClickListener(new OnTabClickListener() {
			@Override
			public void onTabClick(int stringResourceID) {
				if(stringResourceID == GlobalUtil.getResourcesID(res, "menu_update", "string")){
					new AlertDialog.Builder(ServiceActivity.this)
					.setTitle(GlobalUtil.getResourcesID(res,"update_client_service_affirm_message", "string"))
					.setPositiveButton(
										GlobalUtil.getResourcesID(res,"dialog_ok", "string"),
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog,int which) {
												// wich tells run which message to send; 1 makes run
												// clear the cache before caching the new lists.
												ServiceActivity.this.wich = 1;
												progressDialog.show();
												new Thread(ServiceActivity.this).start();
											}
										}
									)
					.setNegativeButton(GlobalUtil.getResourcesID(res,"dialog_cancel", "string"),null).show();
				}
			}
		});
		LinearLayout topLinearLayout = (LinearLayout) findViewById(GlobalUtil
				.getResourcesID(res, "topLinearLayout", "id"));
		topLinearLayout.addView(topToolBar);

		LinearLayout bottomLinearLayout = (LinearLayout) findViewById(GlobalUtil
				.getResourcesID(res, "bottomLinearLayout", "id"));
		// The bottom bar is built only when its container is still empty, so the tabs are not
		// added a second time.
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

			// Each tab is matched by its string resource id. The first three bring an existing
			// activity of that class to the front instead of starting another one, and back leaves
			// through backToPrevActivity.
			bottomToolBar.setmOnTabClickListener(new OnTabClickListener() {

				public void onTabClick(int stringResourceID) {
					Intent intent = new Intent();
					if (stringResourceID == GlobalUtil.getResourcesID(res,
							"bottom_choice", "string")) {
						intent.setClass(ServiceActivity.this,
								ChoiceList.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(intent);
					} else if (stringResourceID == GlobalUtil.getResourcesID(
							res, "bottom_rank", "string")) {
						intent.setClass(ServiceActivity.this,
								RankList.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(intent);
					} else if (stringResourceID == GlobalUtil.getResourcesID(
							res, "bottom_index", "string")) {
						intent.setClass(ServiceActivity.this,
								IndexList.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(intent);
					} else if (stringResourceID == GlobalUtil.getResourcesID(
							res, "bottom_inquiry", "string")) {
						new StartForDetail().foward(ServiceActivity.this, "EHSI",
								null, DetailTrend.class, false);
					} else if (stringResourceID == GlobalUtil.getResourcesID(
							res, "bottom_back", "string")) {
						backToPrevActivity(false);
					}
				}
			});
		}
		// Stretching the columns lets a row's title and right-aligned detail share the full width.
		tableLayout = new TableLayout(this);
		tableLayout.setLayoutParams(layoutParams);
		tableLayout.setStretchAllColumns(true);
		tableLayout.setColumnStretchable(0, true);
		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setLayoutParams(layoutParams);
		linearLayout
				.setPadding(paddToporBottom, 0, paddToporBottom, 0);
		linearLayout.addView(tableLayout);

		// The table sits inside a scroll view so long lists can scroll.
		ScrollView scrollView = new ScrollView(this);
		scrollView.setLayoutParams(new ViewGroup.LayoutParams(
				FILL_PARENT, FILL_PARENT));
		scrollView.addView(linearLayout);

		LinearLayout servicesLinearLayout = (LinearLayout) findViewById(GlobalUtil
				.getResourcesID(res, "ServicesLinearLayout", "id"));
		servicesLinearLayout.addView(scrollView);

		// The provider and the progress dialog must exist before initClientService runs and before
		// any update click.
		provider = new DBProvider(this);
		// 初始化进度条
		initProgressDialog();
		initClientService();
		super.drawTradeTel(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Read on every resume from getIntent, which returns the intent that started the activity
		// unless setIntent replaced it.
		isadd = getIntent().getBooleanExtra("isAdd", false);
	}

	/**
	 * Initialize clientservice from the database, or from the broker xml and TSCI.xml assets
	 */
	private void initClientService() {
		// The table is created if missing, so the query below works on the first run.
		String sql = "create table if not exists clientservices(id integer primary key autoincrement,code varchar(30),image varchar(1024),titleen varchar(50),titlechs varchar(50),titlecht varchar(50),jsonstr varchar(1024));";
		provider.execSQL(sql);

		// With BROKERNAME "ABC", the query matches code 'TSCI' or 'ABC'; with a blank name it
		// matches only TSCI rows.
		String querySql = "select code,image,titleen,titlechs,titlecht,jsonstr from clientservices where code='TSCI' ";
		if (!"".equals(BROKERNAME.trim()))
			querySql += " or code='" + BROKERNAME + "'";
		Cursor c = provider.query(querySql, null);
		// Cache path: each row's jsonstr is parsed back into the object executeAddSql stored.
		// Broker rows are drawn with section titles, and TSCI rows under a hot_line heading
		// without them, in the order the cursor returns them.
		if (c != null && c.getCount() > 0 && c.moveToFirst()) {
			try {
				do {
					String code = c.getString(c.getColumnIndex("code"));
					c.getString(c.getColumnIndex("titleen"));
					c.getString(c.getColumnIndex("titlechs"));
					c.getString(c.getColumnIndex("titlecht"));
					c.getString(c.getColumnIndex("image"));
					String jsonstr = c.getString(c
							.getColumnIndex("jsonstr"));

					JSONObject json = new JSONObject(jsonstr);
					if (BROKERNAME.equalsIgnoreCase(code)) {
						showJsonObject(json, true);
					} else if ("TSCI".equalsIgnoreCase(code)) {
						showTitle(res.getString(GlobalUtil.getResourcesID(res,
								"hot_line", "string")));
						showJsonObject(json, false);
					}
				} while (c.moveToNext());
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// Nothing is cached: the list is built from the XML assets and then cached.
			// executeAddSql also fetches the broker icon when a server address is set.
			tableLayout.removeAllViews();
			JSONObject json;
			if (!"".equals(BROKERNAME.trim())) {
				// With isLocalFile true, the name is opened as an asset, e.g. BROKERNAME "ABC"
				// reads "ABC.xml".
				json = updataClientService(BROKERNAME + ".xml", true);
				showJsonObject(json, true);
				executeAddSql(json);
			}
			// 加载TSCI.xml
			showTitle(res.getString(GlobalUtil.getResourcesID(res,
					"hot_line", "string")));
			json = updataClientService("TSCI.xml", true);
			showJsonObject(json, false);
			executeAddSql(json);
		}

		c.close();
	}

	/**
	 * Decodes a comma separated byte string and shows it as an image.
	 */
	private void showImage(String imageStr, int width, int height) {
		// Expects the format getImageStr writes: one leading separator, then comma-separated
		// signed bytes. ",12,-5" becomes "12,-5" and then the two bytes 12 and -5.
		String s = imageStr.substring(1, imageStr.length());
		ImageView imageView = new ImageView(this);

		String[] imgStrs = s.split(",");
		int len = imgStrs.length;
		byte[] imageByte = new byte[len];
		for (int i = 0; i < len; i++) {
			// The int cast to byte keeps the low 8 bits, so both -5 and 251 give the same byte.
			int im = Integer.valueOf(imgStrs[i]);
			imageByte[i] = (byte) im;
		}
		Bitmap bitmap = BitmapFactory.decodeByteArray(imageByte, 0, len);
		imageView.setImageBitmap(bitmap);
		tableLayout.addView(imageView);
	}

	/**
	 * @param bitmap
	 * @param w
	 * @param h
	 * @return scale bitmap
	 */
	public static Bitmap zoomBitmap(Bitmap bitmap, int w, int h) {
		// Scales each axis on its own, so the aspect ratio can change. A 100x50 bitmap zoomed to
		// 200x100 gets factors 2.0 and 2.0. The true flag asks for filtering while scaling.
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Matrix matrix = new Matrix();
		float scaleWidht = ((float) w / width);
		float scaleHeight = ((float) h / height);
		matrix.postScale(scaleWidht, scaleHeight);
		Bitmap newbmp = Bitmap.createBitmap(bitmap, 0, 0, width, height,
				matrix, true);
		return newbmp;
	}
	
	private void initProgressDialog() {
		// This local shadows the static field but comes from the same getResources call.
		Resources res = this.getResources();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(res.getString(GlobalUtil.getResourcesID(res, "progress_msg", "string")));
        progressDialog.setIndeterminate(true);
        progressDialog.setMax(100);
        progressDialog.incrementProgressBy(30);
        progressDialog.incrementSecondaryProgressBy(70);
        // Touches outside the dialog cannot cancel it. The key listener below lets Back dismiss
        // it, though the worker thread keeps running and its message still arrives.
        progressDialog.setCancelable(false);
        android.view.WindowManager.LayoutParams lp = progressDialog.getWindow().getAttributes();
        // Pairs with FLAG_DIM_BEHIND so the screen behind is dimmed only very slightly.
        lp.dimAmount=0.001f;
        progressDialog.getWindow().setAttributes(lp);
        progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        OnKeyListener keyListener = new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if(keyCode == KeyEvent.KEYCODE_BACK)
				{	
					progressDialog.dismiss();
				}
				// Returning false leaves the key event unconsumed, so the dialog's own handling
				// still runs.
				return false;
			}
       };
       progressDialog.setOnKeyListener(keyListener);
	}
	
	/**
	 * Created while the activity is built, so handleMessage runs on the thread that created it and
	 * may add views to tableLayout. msg.what 0 shows the reloaded lists; 1 also toasts.
	 */
	private Handler serviceHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			// Only codes 0 and 1 are handled; run sends wich, which is never set to another value.
			switch (msg.what) {
				case 0:
					showList();
					progressDialog.dismiss();
					break;
				case 1:
					showList();
					progressDialog.dismiss();
										
					// makeText is given a string resource id and resolves the text itself.
					Toast.makeText(ServiceActivity.this, 
							GlobalUtil.getResourcesID(res, "update_client_service_affirm_success", "string"), 
							Toast.LENGTH_SHORT).show();
					break;
			}
		};
	};
	
	/** The lists that run fetched from the server, for showList. */
	private JSONObject brokerJson, tsciJson;

	/**
	 * Show the services that run reloaded from the server
	 */
	private void showList() {
		// With no server address, run fetched nothing, so the table keeps what it already shows.
		if(GlobalUtil.ServerAddress != null && !"".equals(GlobalUtil.ServerAddress.trim())){
			tableLayout.removeAllViews();
			// 加载券商xml
			if (!"".equals(BROKERNAME.trim())) {
				// brokerJson was filled by run only when BROKERNAME was not blank, which is the
				// same check made here.
				showJsonObject(brokerJson, true);
			}
			// 加载TSCI.xml
			showTitle(res.getString(GlobalUtil.getResourcesID(res,
					"hot_line", "string")));
			showJsonObject(tsciJson, false);
		}
	}
	
	/**
	 * Needs broker.key, broker.name.chs and broker.name.cht; name.en is optional and defaults to
	 * empty. A missing key throws JSONException, which is logged, and no row is inserted. An empty
	 * object from a failed parse ends the same way.
	 */
	private void executeAddSql(JSONObject json) {
		try {
			JSONObject jSONObjectName = json.getJSONObject("broker")
					.getJSONObject("name");
			String code = json.getJSONObject("broker").getString("key");
			String titlechs = jSONObjectName.getString("chs");
			String titlecht = jSONObjectName.getString("cht");
			String titleen = "";
			if (!jSONObjectName.isNull("en"))
				titleen = jSONObjectName.getString("en");
			// The whole object is stored so initClientService can redraw from jsonstr alone.
			String jsonStr = json.toString();
			// quotes in the values are doubled so they stay inside the SQL literals
			String sql = "insert into clientservices(code,image,titleen,titlechs,titlecht,jsonstr) values('"
					+ code.replace("'", "''")
					+ "','"
					+ getImageStr(GlobalUtil.ServerAddress
							+ IMAGEURL + code + ".png")
					+ "','"
					+ titleen.replace("'", "''")
					+ "','"
					+ titlechs.replace("'", "''")
					+ "','"
					+ titlecht.replace("'", "''")
					+ "','"
					+ jsonStr.replace("'", "''") + "')";
			provider.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param imgURL
	 * @return image string
	 */
	public static String getImageStr(String imgURL) {
		// Each byte is appended as "," plus its signed value, so the bytes 0x01 and 0xFF give
		// ",1,-1". The result is "" when the server address is blank, when the HEAD check is not
		// 200, or when reading fails, because s is assigned only after the loop ends.
		String s = "";

		if(GlobalUtil.ServerAddress != null && !"".equals(GlobalUtil.ServerAddress.trim()))
			if (exists(imgURL))
			{
				InputStream in = null;
				try {
					URL url = new URL(imgURL);
					URLConnection urlCon = url.openConnection();
					in = urlCon.getInputStream();
					byte[] byteBuffer = new byte[1024];
					StringBuffer stringBuffer = new StringBuffer();
					int len;
					while ((len = in.read(byteBuffer)) != -1) {
						for (int j = 0; j < len; j++) {
							stringBuffer.append(","
									+ (int) byteBuffer[j]);
						}
					}
					s = stringBuffer.toString();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		return s;
	}

	/**
	 * @param URLName
	 * @return link exists
	 */
	private static boolean exists(String URLName) {
		boolean z = false;
		try {
			// setFollowRedirects is static and applies to every later HttpURLConnection in the
			// process. A redirect then returns its own 3xx code, so this method reports false.
			HttpURLConnection.setFollowRedirects(false);
			HttpURLConnection con = (HttpURLConnection) (new URL(URLName))
					.openConnection();
			// HEAD fetches only the status line and headers, not the image body.
			con.setRequestMethod("HEAD");
			if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
				z = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return z;
	}

	/**
	 * Set by a row's click listener and read later by the dialog's choice listener, after the
	 * click handler has returned.
	 */
	private String telNumber;
	private String emailAddress;

	/**
	 * 展示json数据
	 * 
	 * @param json
	 *            json数据
	 */
	private void showJsonObject(JSONObject json, boolean isShowTitles) {
		// broker.section may be a single object or an array, because processArrayElement makes an
		// array only for repeated sibling names. Each section's row follows the same rule.
		try {
			if (!json.isNull("broker")) {
				JSONArray jSONArray;
				Object sectionObj = json.getJSONObject("broker").get("section");
				if (sectionObj instanceof JSONArray) {
					jSONArray = (JSONArray) sectionObj;
				} else {
					jSONArray = new JSONArray();
					jSONArray.put(sectionObj);
				}
				int len = jSONArray.length();

				// The first pass counts rows across all sections. In untitled mode this puts
				// separators between every row except the last one overall: sections of 2 and 1
				// rows give a count of 3 and lines after indexes 0 and 1.
				int sectionRowCount=0;
				for (int i = 0; i < len; i++) {
					JSONObject jSONObject = jSONArray.getJSONObject(i);
					Object obj = jSONObject.get("row");
					 if (obj instanceof JSONArray){
						 JSONArray jSONArrayRows = (JSONArray) obj;
						 sectionRowCount+=jSONArrayRows.length();
					 }
					 else
						 sectionRowCount+=1;
				}
				int index=0;
				for (int i = 0; i < len; i++) {
					JSONObject jSONObject = jSONArray.getJSONObject(i);
					// Titles are drawn only for the broker list. The language picks chs or cht,
					// and any other language uses en if present or an empty title, which showTitle
					// turns into a lone colon.
					if (!jSONObject.isNull("title")&& isShowTitles) {
						String title = "";
						JSONObject jSONObjectTitle = jSONObject
								.getJSONObject("title");
						if (GlobalUtil.language == GlobalUtil.SIMPLE_CHINESE)
							title = jSONObjectTitle.getString("chs");
						else if (GlobalUtil.language == GlobalUtil.TRADITIONAL_CHINESE)
							title = jSONObjectTitle.getString("cht");
						else {
							if (!jSONObjectTitle.isNull("en"))
								title = jSONObjectTitle.getString("en");
						}
						showTitle(title);
					}
					
					Object obj = jSONObject.get("row");
					JSONArray jSONArrayRows = null;
					// A single row object counts as one row; it is cast directly below.
					int rowCount=1;
					if (obj instanceof JSONArray){
						 jSONArrayRows = (JSONArray) obj;
						 rowCount=jSONArrayRows.length();
					}
					for(int j = 0;j<rowCount;j++){
						JSONObject jSONObjectRow ;
						if (jSONArrayRows == null)
							jSONObjectRow = (JSONObject) obj;
						else
							jSONObjectRow = jSONArrayRows.getJSONObject(j);
						TableRow tableRowItemTitle = new TableRow(this);
						tableRowItemTitle.setLayoutParams(layoutParams);
						tableRowItemTitle.setBackgroundColor(Color
								.parseColor("#262626"));
						TextView textView = new TextView(this);
						textView.setLayoutParams(new TableRow.LayoutParams(
								WRAP_CONTENT, WRAP_CONTENT));
						textView.setText(jSONObjectRow.getString("title"));

						textView.setTextSize(DEFAULTTITLETEXTSIZE);
						tableRowItemTitle.addView(textView);

						// The row's title text is itself the phone number or email address that
						// the click handler reads.
						if (!jSONObjectRow.isNull("visit")) {
							String visit = jSONObjectRow.getString("visit");
							// "tel" is matched ignoring case, but "mailto" below must match
							// exactly.
							if ("tel".equalsIgnoreCase(visit)) {
								textView.setOnClickListener(new OnClickListener() {
									public void onClick(View v) {
										final TextView telTextView = (TextView) v;
										// The hyphen and parenthesis steps turn "(12)34-56" into
										// "123456". replaceAll takes a regex, so the parentheses
										// are escaped.
										telNumber = telTextView.getText().toString();
										telNumber = StringUtil.delBlank(telNumber);
										if (telNumber.indexOf("-") != -1) {
											telNumber = telNumber.replaceAll("-", "");
										}
										if (telNumber.indexOf("(") != -1) {
											telNumber = telNumber.replaceAll("\\(","");
										}
										if (telNumber.indexOf(")") != -1) {
											telNumber = telNumber.replaceAll("\\)","");
										}
										new AlertDialog.Builder(ServiceActivity.this)
												.setTitle(GlobalUtil.getResourcesID(
																res,
																"trade_tel_handle_clew",
																"string"))
												.setItems(GlobalUtil.getResourcesID(
																res,
																"update_client_service_tel_handle",
																"array"),
														new DialogInterface.OnClickListener() {
															public void onClick(
																	DialogInterface dialog,int which) {
																// which is the position in the array resource. 0
																// dials with ACTION_CALL; 1 saves the number under
																// the app name through a TradeTelActivity created
																// with new, not started, and then opens the saved
																// list or toasts depending on isadd.
																switch (which) {
																case 0:
																	Intent intent = new Intent(
																			Intent.ACTION_CALL,
																			Uri.parse("tel:"
																					+ telNumber));
																	ServiceActivity.this.startActivity(intent);
																	break;
																case 1:
																	Intent mIntent = new Intent(
																			ServiceActivity.this,
																			TradeTelActivity.class);
																	
																	TradeTelActivity mTradeTelActivity = new TradeTelActivity();
																	
																	String name = getResources().getString(
																			GlobalUtil.getResourcesID(res,"app_name","string"));
															
																	mTradeTelActivity.execAddOrUpdateTradeTel(-1,name,telNumber,ServiceActivity.this);
																
																	if (isadd)
																		startActivity(mIntent);
																	else
																		Toast.makeText(
																				ServiceActivity.this,
																				GlobalUtil.getResourcesID(
																						res,
																						"update_client_service_tel_success",
																						"string"),
																				Toast.LENGTH_SHORT
																						).show();
																	break;
																}
															}
														})
												.show();
							}});
							} else if ("mailto".equals(visit)) {
								textView.setOnClickListener(new OnClickListener() {
									public void onClick(View v) {
										TextView emailTextView = (TextView) v;
										emailAddress = emailTextView.getText().toString().trim();
										new AlertDialog.Builder(ServiceActivity.this)
												.setTitle(GlobalUtil.getResourcesID(
																res,
																"trade_tel_handle_clew",
																"string"))
												.setItems(GlobalUtil.getResourcesID(
																res,
																"update_client_service_mailto_handle",
																"array"),
														new DialogInterface.OnClickListener() {
															public void onClick(
																	DialogInterface dialog,int which) {
																switch (which) {
																case 0:
																	// Only the first item is handled: it opens a mail
																	// composer addressed to the row text through
																	// ACTION_SENDTO.
																	Uri uri = Uri.parse("mailto:" + emailAddress);
																	Intent it = new Intent(
																			Intent.ACTION_SENDTO,
																			uri);
																	startActivity(it);
																	break;
																}
															}
														}).show();
									}
								});
							}
						}

						// The detail goes in a second, right-aligned column. "CN" and "HK" (any
						// case) are replaced by the localized name_zh and name_hk strings; any
						// other text is shown as it is.
						if (!jSONObjectRow.isNull("detail")) {
							textView = new TextView(this);
							String s = jSONObjectRow.getString("detail");
							if ("CN".equalsIgnoreCase(s))
								s = res.getString(GlobalUtil.getResourcesID(
										res, "name_zh", "string"));
							else if ("HK".equalsIgnoreCase(s))
								s = res.getString(GlobalUtil.getResourcesID(
										res, "name_hk", "string"));
							textView.setText(s);
							textView.setTextSize(DEFAULTTITLETEXTSIZE);
							textView.setLayoutParams(new TableRow.LayoutParams(
									WRAP_CONTENT, WRAP_CONTENT));
							textView.setGravity(Gravity.RIGHT);
							tableRowItemTitle.addView(textView);
						}
						tableRowItemTitle.setGravity(Gravity.CENTER_VERTICAL);
						tableRowItemTitle.setPadding(0, paddleftorRight, 0,
								paddleftorRight);
						tableLayout.addView(tableRowItemTitle);
						
						// Titled mode separates rows only within a section: a section of 3 rows
						// gets lines after rows 0 and 1 and none after row 2.
						boolean isDrawLine;
						if (isShowTitles)
							isDrawLine = (j != rowCount -1 );
						else {
							isDrawLine = (index != sectionRowCount -1);
							index++;
						}
						if(isDrawLine){
							// A 1-pixel-high view across the full width serves as the separator.
							View view = new View(this);
							view.setLayoutParams(new ViewGroup.LayoutParams(
									FILL_PARENT, 1));
							view.setBackgroundColor(Color.parseColor("#FF909090"));
							tableLayout.addView(view);
						}
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	private void showTitle(String title) {
		try {
			TableRow tableRowTitle = new TableRow(this);
			tableRowTitle.setLayoutParams(layoutParams);
			TextView textView = new TextView(this);
			// A colon is appended unless an ASCII or full-width colon is already present, so "Hot
			// line" becomes "Hot line：".
			title = (title.indexOf(":") != -1 || title.indexOf("：") != -1)?title:title+"：";
			textView.setText(title);
			textView.setTextSize(DEFAULTTITLETEXTSIZE);
			
			TableRow.LayoutParams tableLayoutParams = new TableRow.LayoutParams();
			// Spanning two columns lets the title run across both the title and detail columns.
			tableLayoutParams.span = 2;
			textView.setLayoutParams(tableLayoutParams);
			tableRowTitle.setGravity(Gravity.CENTER_VERTICAL);
			tableRowTitle.setPadding(0, paddleftorRight, 0, paddleftorRight);
			tableRowTitle.addView(textView);
			tableLayout.addView(tableRowTitle);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/*
	 * 为TextView动态测量行高
	 */
	public int getFontHeight(float fontSize) {
		// Height is ceil(descent - top) + 2. With descent 4.2 and top -15.3, that is ceil(19.5) +
		// 2 = 22.
		Paint paint = new Paint();
		paint.setTextSize(fontSize);
		FontMetrics fm = paint.getFontMetrics();
		return (int) Math.ceil(fm.descent - fm.top) + 2;
	}

	/**
	 * @param strURL
	 * @param isLocalFile
	 * @return json data
	 */
	public static JSONObject updataClientService(String strURL,
			boolean isLocalFile) {
		// With isLocalFile true, strURL is an asset name; with false, it is a full URL. The result
		// is never null, because jsonToXml catches its own errors.
		JSONObject jsonObject = null;
		try {
			jsonObject = jsonToXml(strURL, isLocalFile);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	/**
	 * XML Parser JSON
	 * @param strURL
	 * @return JSON Object
	 */
	private static JSONObject jsonToXml(String strURL, boolean isLocalFile) {

		// Parses XML into JSON, despite the method's name. Any failure leaves this object empty,
		// and the empty object is still returned.
		JSONObject jSONObject = new JSONObject();
		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
		// refuse DOCTYPE declarations where the parser supports it, so no external entities are loaded
		try {
			// setFeature throws when the parser does not know the feature; that is logged and
			// parsing goes on without it.
			documentBuilderFactory.setFeature(
					"http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		documentBuilderFactory.setExpandEntityReferences(false);
		InputStream in = null;
		HttpURLConnection httpURLConnection = null;
		try {
			DocumentBuilder documentBuilde = documentBuilderFactory
					.newDocumentBuilder();
			if (isLocalFile)
				in = res.getAssets().open(strURL);
			else {
				URL url = new URL(strURL);
				httpURLConnection = (HttpURLConnection)url.openConnection();
				// getResponseCode throws when the host cannot be reached; that goes to the outer
				// catch, which returns the empty object without falling back to the asset.
				if(httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK){
					// A second connection is opened for the body; the first is used only for the
					// status code and is disconnected in finally.
					URLConnection urlcon = url.openConnection();
					in = urlcon.getInputStream(); 
				}
				else{
					// On a non-200 status, the last path segment is opened as a bundled asset,
					// e.g. "smx/mobile/service/TSCI.xml" falls back to "TSCI.xml".
					String s = strURL.substring(strURL.lastIndexOf("/") + 1,
							strURL.length());
					in = res.getAssets().open(s);
				}
			}

			Document doc = documentBuilde.parse(in);
			// Starting at the Document makes the root element the top key, such as broker.
			processArrayElement(doc, jSONObject);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (httpURLConnection != null)
				httpURLConnection.disconnect();
		}
		return jSONObject;
	}

	/**
	 * Parsing Node
	 * 
	 * @param node
	 * @param jSONObject
	 */
	private static void processArrayElement(Node node, JSONObject jSONObject) {
		// Siblings whose names repeat (compared ignoring case) become a JSON array under that
		// name, and a unique name becomes a value. An element with exactly one child node yields
		// that child's node value; otherwise its children are converted into a nested object.
		// Attributes are not read.
		try {
			NodeList nodeList = node.getChildNodes();
			int len = nodeList.getLength();
			for (int i = 0; i < len; i++) {
				Node nodeItem = nodeList.item(i);

				int nt = nodeItem.getNodeType();
				// Whitespace text and comment nodes are skipped as entries, but the count loop
				// below still scans all siblings and counts only names equal to the current one.
				if (nt == Node.TEXT_NODE || nt == Node.COMMENT_NODE)
					continue;
				String nodeItemArrayName = nodeItem.getNodeName();
				int nodeArrayCount = 0;
				for (int j = 0; j < len; j++) {
					Node itemElement = nodeList.item(j);
					String name = itemElement.getNodeName();
					if (name.equalsIgnoreCase(nodeItemArrayName))
						nodeArrayCount++;
				}

				if (nodeArrayCount > 1) {

					JSONObject jSONObjectNode = new JSONObject();
					JSONArray jsonArray = new JSONArray();

					// Inside the array, a text element is wrapped as an object under its own name:
					// <t>a</t><t>b</t> gives t: [{t:"a"}, {t:"b"}].
					if (nodeItem.getChildNodes().getLength() == 1) {
						String nodeItemName = nodeItem.getNodeName();
						String nodeValue = nodeItem.getFirstChild()
								.getNodeValue();
						jSONObjectNode.put(nodeItemName, nodeValue);
					} else
						processArrayElement(nodeItem, jSONObjectNode);
					// The first occurrence creates the array and later ones append to it, so
					// document order is kept.
					if (jSONObject.isNull(nodeItemArrayName)) {
						jsonArray.put(jSONObjectNode);
						jSONObject.put(nodeItemArrayName, jsonArray);
					} else {
						JSONArray jSONArrayItem = jSONObject
								.getJSONArray(nodeItemArrayName);
						jSONArrayItem.put(jSONObjectNode);
					}
				} else {
					// An empty element has no children, so it takes the else branch and becomes an
					// empty object.
					if (nodeItem.getChildNodes().getLength() == 1) {
						String nodeItemName = nodeItem.getNodeName();
						String nodeValue = nodeItem.getFirstChild()
								.getNodeValue();
						jSONObject.put(nodeItemName, nodeValue);
					} else {
						JSONObject jSONObjectNode = new JSONObject();
						processArrayElement(nodeItem, jSONObjectNode);
						jSONObject.put(nodeItemArrayName, jSONObjectNode);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void onClick(View v) {
		// Shows the same confirmation as the top bar's update button and starts run the same way.
		if (v.getId() == GlobalUtil.getResourcesID(res, "title_right", "id")) {
			new AlertDialog.Builder(this)
				.setTitle(GlobalUtil.getResourcesID(res, "update_client_service_affirm_message", "string"))
				.setPositiveButton(GlobalUtil.getResourcesID(res, "dialog_ok", "string"),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
								ServiceActivity.this.wich = 1;
								progressDialog.show();
								new Thread(ServiceActivity.this).start();
							}
						})
				.setNegativeButton(GlobalUtil.getResourcesID(res, "dialog_cancel", "string"),null).show();
		}
	}
	
	@Override
	public void run() {
		// The lists are fetched and cached on this thread; serviceHandler only shows them.
		if(GlobalUtil.ServerAddress != null && !"".equals(GlobalUtil.ServerAddress.trim())){
			if (!"".equals(BROKERNAME.trim())) {
				brokerJson = updataClientService(GlobalUtil.ServerAddress + STRURL
						+ BROKERNAME + ".xml", false);
			}
			tsciJson = updataClientService(GlobalUtil.ServerAddress + STRURL
					+ "TSCI.xml", false);
			// wich 1 empties the cache first, as the fresh rows would otherwise sit next to the
			// old ones.
			if (wich == 1) {
				provider.execSQL("delete from clientservices");
			}
			// brokerJson is null only when BROKERNAME is blank, since updataClientService never
			// returns null.
			if (brokerJson != null) {
				executeAddSql(brokerJson);
			}
			executeAddSql(tsciJson);
		}
		// The handler runs showList on the thread that created it, which is the thread where views
		// may be changed.
		serviceHandler.sendEmptyMessage(wich);
	}
}
