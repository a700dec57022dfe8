/*
 * Shows the text of one section for a stock and lets the user switch sections or jump to other
 * market screens. Each resume copies section ids, names, stock code, stock name and accuracy from
 * the launching intent's extras. connectServer then queries the selected section on a worker
 * thread while a progress dialog is up. The worker posts 0 or 1 to handler, which either fills the
 * text view through showDetail or shows a failure dialog. setMenuClickListener rebuilds the top
 * title bar on every call but builds the bottom bar and custom menu dialog only once, and
 * showDetail calls it again so the title follows the current section.
 */
package com.fennoto.common.market;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennoto.common.common.component.CustomizeMenu;
import com.fennoto.common.common.component.ToolBar;
import com.fennoto.common.common.component.ToolBarMember;
import com.fennoto.common.common.util.Tools;
import com.fennoto.common.market.exception.QueryTimeoutException;
import com.fennoto.common.market.model.SectionDetail;
import com.fennoto.common.market.service.DBProvider;
import com.fennoto.common.market.service.DataService;
import com.fennoto.common.market.service.GlobalUtil;

import java.util.ArrayList;

public class SectionDetailActivity extends BaseActivity {
	private Resources res;
	private Dialog menuDialog;
	/**
	 * Result of the last successful query. It is written on the worker thread just before message
	 * 0 is posted, and showDetail reads it after that.
	 */
	private SectionDetail sectionDetail;
	private DBProvider provider = null;
	private ProgressDialog progressDialog;
	private DataService dataService;
	/**
	 * Index into both ids and names, so the two arrays must line up and the index must stay in
	 * range. It is set from the extras and changed by the section picker in the custom menu.
	 */
	private int selectedIndex;
	private int[] ids;
	private String[] names;
	private String stockCode;
	private String stockName;
	private int accuracy;
	/**
	 * Created in a field initializer with no looper argument, so it is bound to the looper of the
	 * thread that builds the activity, the main thread. The worker in connectServer posts here so
	 * that view work runs on that thread. Message 0 means the query succeeded, and 1 means it
	 * ended in any other state.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				showDetail();
				break;
			case 1: // 查询失败
				// No dialog is built once the activity is finishing, because showing a dialog on a
				// finishing activity's window can fail.
				if (SectionDetailActivity.this.isFinishing())
					break;
				AlertDialog dialog = new AlertDialog.Builder(
						SectionDetailActivity.this).setTitle(
						GlobalUtil.getResourcesID(res, "inquiry_failure",
								"string")).setPositiveButton(
						GlobalUtil.getResourcesID(res, "dialog_ok", "string"),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Confirming the failure leaves this screen rather than staying on
								// it with empty text.
								SectionDetailActivity.this
										.backToPrevActivity(false);
							}
						}).create();
				dialog.show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		res = getResources();
		GlobalUtil.setLocale(res);// 依据所在的语言环境进行语言切换
		setContentView(GlobalUtil.getResourcesID(res, "market_sectiondetail",
				"layout"));
	}

	@Override
	public void onResume() {
		super.onResume();
		// Extras are re-read on every resume, so every return to this screen also starts a fresh
		// query below.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			selectedIndex = bundle.getInt("selected");
			ids = bundle.getIntArray("ids");
			names = bundle.getStringArray("names");
			stockCode = bundle.getString("code");
			stockName = bundle.getString("stockname");
			accuracy = bundle.getInt("accuracy");
		} else {
			selectedIndex = 0;
			ids = null;
			names = null;
			stockCode = null;
			stockName = null;
			accuracy = 0;
		}
		// The progress dialog must exist before connectServer runs, because that method shows it
		// at once.
		initProgressDialog();
		dataService = DataService.getInstance(0);
		connectServer();
		ExitHandler.getInstance(this);
		VersionHandler.getInstance(this);
		setMenuClickListener();
		super.drawTradeTel(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds a placeholder item so that the menu key reaches onMenuOpened. The item itself is
		// never shown.
		menu.add("menu");
		return false || super.onCreateOptionsMenu(menu);
	}

	// menu键弹出自定义菜单
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		if (this.menuDialog != null) {
			menuDialog.show();
		}
		// Returning false keeps the system options menu closed, and the custom dialog shown above
		// takes its place.
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 设置底部菜单条的监听事件
	 */
	private void setMenuClickListener() {
		LinearLayout top = (LinearLayout) findViewById(GlobalUtil
				.getResourcesID(res, "topLinearLayout", "id"));
		// All children are removed first, so the check below always passes and the title bar is
		// rebuilt on every call. That is how the title picks up a new selectedIndex when
		// showDetail calls this method.
		top.removeAllViews();
		if (top.getChildCount() == 0) {
			ToolBar toolBar = new ToolBar(this, 0, null);
			// The title joins the section name and stock name with a dash. For example, with names
			// {A, B}, selectedIndex 1 and stockName S, it reads B-S.
			toolBar.setTitleText(names[selectedIndex] + "-" + stockName);
			toolBar.setButtonText(GlobalUtil.getResourcesID(res, "inquiry_text",
					"string"));
			toolBar.setmOnTabClickListener(new ToolBarMember.OnTabClickListener() {
				public void onTabClick(int stringResourceID) {
					if (stringResourceID == GlobalUtil.getResourcesID(res,
							"inquiry_text", "string")) {
						Intent intent = new Intent();
						intent.setClass(SectionDetailActivity.this,
								InquiryActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(intent);
					}
				}
			});
			top.addView(toolBar);
		}

		LinearLayout linearLayout = (LinearLayout) findViewById(GlobalUtil
				.getResourcesID(res, "bottomLinearLayout", "id"));
		// The bottom bar, its listener and menuDialog are built only while this layout is empty,
		// so later calls from showDetail keep the first instances.
		if (linearLayout.getChildCount() == 0) {
			ToolBar toolBar = new ToolBar(this, 1, null);
			linearLayout.addView(toolBar);

			ToolBarMember btnChoiceList = new ToolBarMember(
					GlobalUtil.getResourcesID(res, "bottom_choice", "string"),
					GlobalUtil.getResourcesID(res, "menu_zixuan1", "drawable"),
					GlobalUtil.getResourcesID(res, "menu_zixuan2", "drawable"));
			toolBar.addToolBarMember(btnChoiceList);

			ToolBarMember btnRankList = new ToolBarMember(
					GlobalUtil.getResourcesID(res, "bottom_rank", "string"),
					GlobalUtil.getResourcesID(res, "menu_paihangbang1",
							"drawable"), GlobalUtil.getResourcesID(res,
							"menu_paihangbang2", "drawable"));
			toolBar.addToolBarMember(btnRankList);

			ToolBarMember btnIndexList = new ToolBarMember(
					GlobalUtil.getResourcesID(res, "bottom_index", "string"),
					GlobalUtil.getResourcesID(res, "menu_zhishu1", "drawable"),
					GlobalUtil.getResourcesID(res, "menu_zhishu2", "drawable"));
			toolBar.addToolBarMember(btnIndexList);

			ToolBarMember btnInquiry = new ToolBarMember(
					GlobalUtil.getResourcesID(res, "bottom_inquiry", "string"),
					GlobalUtil.getResourcesID(res, "menu_geguziliao1",
							"drawable"), GlobalUtil.getResourcesID(res,
							"menu_geguziliao2", "drawable"));
			toolBar.addToolBarMember(btnInquiry);

			ToolBarMember btnMore = new ToolBarMember(GlobalUtil
					.getResourcesID(res, "bottom_more", "string"),
					GlobalUtil.getResourcesID(res, "menu_caidan1", "drawable"),
					GlobalUtil.getResourcesID(res, "menu_caidan2", "drawable"));
			toolBar.addToolBarMember(btnMore);

			ToolBarMember btnReturn = new ToolBarMember(GlobalUtil
					.getResourcesID(res, "bottom_back", "string"),
					GlobalUtil.getResourcesID(res, "menu_fanhui1", "drawable"),
					GlobalUtil.getResourcesID(res, "menu_fanhui2", "drawable"));
			toolBar.addToolBarMember(btnReturn);

			// Tabs are matched by the string resource id each member was created with, so each
			// branch must use the same resource name as its member above.
			toolBar.setmOnTabClickListener(new ToolBarMember.OnTabClickListener() {
				public void onTabClick(int stringResourceID) {
					Intent intent = new Intent();
					if (stringResourceID == GlobalUtil.getResourcesID(res,
							"bottom_choice", "string")) {
						intent.setClass(SectionDetailActivity.this,
								ChoiceList.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(intent);
					} else if (stringResourceID == GlobalUtil.getResourcesID(
							res, "bottom_rank", "string")) {
						intent.setClass(SectionDetailActivity.this,
								RankList.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(intent);
					} else if (stringResourceID == GlobalUtil.getResourcesID(
							res, "bottom_index", "string")) {
						intent.setClass(SectionDetailActivity.this,
								IndexList.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(intent);
					} else if (stringResourceID == GlobalUtil.getResourcesID(
							res, "bottom_inquiry", "string")) {
						StartForDetail sfd = new StartForDetail();
						sfd.foward(SectionDetailActivity.this, "EHSI", null,
								DetailTrend.class, false);
					} else if (stringResourceID == GlobalUtil.getResourcesID(
							res, "bottom_back", "string")) {
						backToPrevActivity(false);
					} else if (stringResourceID == GlobalUtil.getResourcesID(
							res, "bottom_more", "string")) {
						// This check keeps a repeated tap from showing the dialog twice.
						if (!menuDialog.isShowing()) {
							menuDialog.show();
						}
					}
				}
			});

			ArrayList<ToolBarMember> list = new ArrayList<ToolBarMember>();
			ToolBarMember btnTrend = new ToolBarMember(GlobalUtil
					.getResourcesID(res, "menu_trend", "string"),
					GlobalUtil.getResourcesID(res, "menu_fenshi", "drawable"),
					-1);
			list.add(btnTrend);

			ToolBarMember btnPrice = new ToolBarMember(GlobalUtil
					.getResourcesID(res, "menu_price", "string"),
					GlobalUtil.getResourcesID(res, "menu_baojia", "drawable"),
					-1);
			list.add(btnPrice);

			ToolBarMember btnKLine = new ToolBarMember(GlobalUtil
					.getResourcesID(res, "menu_kline", "string"),
					GlobalUtil.getResourcesID(res, "menu_kxian", "drawable"), -1);
			list.add(btnKLine);

			ToolBarMember btnDetail = new ToolBarMember(GlobalUtil
					.getResourcesID(res, "menu_detail", "string"),
					GlobalUtil.getResourcesID(res, "menu_mingxi", "drawable"),
					-1);
			list.add(btnDetail);

			ToolBarMember btnAdd = new ToolBarMember(GlobalUtil
					.getResourcesID(res, "menu_add", "string"),
					GlobalUtil.getResourcesID(res, "menu_tianjia", "drawable"),
					-1);
			list.add(btnAdd);

			ToolBarMember btnHqInfo = new ToolBarMember(GlobalUtil
					.getResourcesID(res, "menu_stock", "string"),
					GlobalUtil.getResourcesID(res, "menu_geguziliao",
							"drawable"), -1);
			list.add(btnHqInfo);

			// Each menu item passes -1 as its third argument, where the bottom bar members pass a
			// second drawable.
			CustomizeMenu contextMenu = new CustomizeMenu(this, list,
					new ToolBarMember.OnTabClickListener() {
						public void onTabClick(int stringResourceID) {
							if (stringResourceID == GlobalUtil.getResourcesID(
									res, "menu_trend", "string")) {
								StartForDetail sfd = new StartForDetail();
								sfd.foward(SectionDetailActivity.this,
										SectionDetailActivity.this.stockCode,
										null, DetailTrend.class, false);
							} else if (stringResourceID == GlobalUtil
									.getResourcesID(res, "menu_price", "string")) {
								StartForDetail sfd = new StartForDetail();
								sfd.foward(SectionDetailActivity.this,
										SectionDetailActivity.this.stockCode,
										null, PriceDetail.class, false);
							} else if (stringResourceID == GlobalUtil
									.getResourcesID(res, "menu_kline", "string")) {
								EnterKLine enterKLine = new EnterKLine();
								enterKLine.search(SectionDetailActivity.this, 3,
										SectionDetailActivity.this.stockCode,
										SectionDetailActivity.this.stockName,
										SectionDetailActivity.this.accuracy,
										false);
							} else if (stringResourceID == GlobalUtil
									.getResourcesID(res, "menu_detail",
											"string")) {
								// For example, with stockName X and a display code Y, the list
								// title reads X[Y].
								String code = Tools
										.getStockCodeDisplayString(SectionDetailActivity.this.stockCode);
								String title = SectionDetailActivity.this.stockName
										+ "[" + code + "]";
								EnterDetailList enterDetailList = new EnterDetailList();
								enterDetailList.search(
										SectionDetailActivity.this,
										SectionDetailActivity.this.stockCode,
										title,
										SectionDetailActivity.this.accuracy,
										null, false);
							} else if (stringResourceID == GlobalUtil
									.getResourcesID(res, "menu_add", "string")) {
								Tools.addChoice(SectionDetailActivity.this,
										SectionDetailActivity.this.stockCode);
							} else if (stringResourceID == GlobalUtil
									.getResourcesID(res, "menu_stock", "string")) {
								AlertDialog alertDialog = new AlertDialog.Builder(
										SectionDetailActivity.this)
										.setItems(
												SectionDetailActivity.this.names,
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int item) {
														// Picking a name switches the section and reruns the
														// query. The new title appears when showDetail
														// rebuilds the top bar.
														SectionDetailActivity.this.selectedIndex = item;
														connectServer();
													}
												}).show();
								WindowManager.LayoutParams lp = alertDialog.getWindow()
										.getAttributes();
								// A dim amount of 0.001 together with FLAG_DIM_BEHIND darkens the
								// screen behind the picker almost not at all.
								lp.dimAmount = 0.001f;
								alertDialog.getWindow().setAttributes(lp);
								alertDialog.getWindow().addFlags(
										WindowManager.LayoutParams.FLAG_DIM_BEHIND);
							}
						}
					});
			menuDialog = contextMenu.createMenuDailog();
		}
	}

	private void showDetail() {
		TextView textView;
		textView = (TextView) findViewById(GlobalUtil.getResourcesID(res,
				"Section_Text", "id"));
		// This runs on the handler's thread only after message 0, so sectionDetail has already
		// been set.
		textView.setText(sectionDetail.context);
		setMenuClickListener();
	}

	private void initProgressDialog() {
		Resources res = this.getResources();
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(res.getString(GlobalUtil.getResourcesID(res,
				"progress_msg", "string")));
		progressDialog.setIndeterminate(true);
		progressDialog.setMax(100);
		progressDialog.incrementProgressBy(30);
		progressDialog.incrementSecondaryProgressBy(70);
		// The default back handling cannot cancel the dialog. The key listener below dismisses it
		// on back instead, and it returns false so the key event is not consumed.
		progressDialog.setCancelable(false);
		setBackgroundDim(0.001f);
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					progressDialog.dismiss();
				}
				return false;
			}
		});
	}

	/**
	 * 设置后景
	 */
	private void setBackgroundDim(float amount) {
		// This must run after progressDialog has been created, as it is in initProgressDialog.
		WindowManager.LayoutParams lp = progressDialog.getWindow().getAttributes();
		lp.dimAmount = amount;
		progressDialog.getWindow().setAttributes(lp);
		progressDialog.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}

	@Override
	protected void refreshUIData() {
		// Refresh hook of the base class, which here simply reruns the section query.
		connectServer();
	}

	private void connectServer() {
		progressDialog.show();
		Log.e("===", "==dataService.model==" + dataService.model);
		// A query starts only while dataService.model is null. Otherwise the dialog shown above is
		// dismissed at once and nothing is fetched.
		if (dataService.model == null) {
			new Thread() {
				public void run() {
					SectionDetail detail = new SectionDetail();
					// The worker reads ids, selectedIndex and stockCode when it runs, so a later
					// change to selectedIndex affects only later queries.
					detail.sectionId = ids[selectedIndex];
					detail.reqCode = stockCode;
					detail.state = 0;
					dataService.searchSectionDetail(detail);

					try {
						// State 1 after the wait counts as success, and any other state posts the
						// failure message. A timeout goes to handleQueryTimeout with the
						// exception's model, and neither message is posted.
						Tools.waittingForResponse(detail);
						if (detail.state == 1) {
							sectionDetail = detail;
							handler.sendEmptyMessage(0);
						} else {
							handler.sendEmptyMessage(1);
						}
					} catch (QueryTimeoutException e) {
						e.printStackTrace();
						handleQueryTimeout(e.getModel());
					} finally {
						// This runs after success, failure or timeout alike, and clearing model
						// lets the next connectServer call start a query.
						dataService.model = null;
						if (progressDialog != null)
							progressDialog.dismiss();
					}
				}
			}.start();
		} else {
			if (progressDialog != null)
				progressDialog.dismiss();
		}
	}
}
