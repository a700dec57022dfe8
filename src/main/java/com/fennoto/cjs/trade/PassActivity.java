/*
 * Lets the user change a trading password. onClick checks the three fields, shows a progress
 * dialog, builds a Handler and starts a worker thread. The thread's run() calls
 * TradeDataService.modPass and then signals that Handler, which reads the shared result field and
 * shows success, a connection error or the server's error. The intent extras "type" and
 * "forceToQuit" are read in onResume. "type" picks the title and which stored passwords are
 * updated on success. "forceToQuit" limits navigation to leaving the screen, and leaving that way
 * resets GlobalUtil.tradeLoginState to -1.
 */
package com.fennoto.cjs.trade;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.fennoto.cjs.trade.service.GlobalUtilTrade;
import com.fennoto.cjs.trade.service.TradeDataService;
import com.fennoto.common.common.component.ProgressDynDialog;
import com.fennoto.common.common.component.ToolBar;
import com.fennoto.common.common.component.ToolBarMember;
import com.fennoto.common.market.BaseActivity;
import com.fennoto.common.market.InquiryActivity;
import com.fennoto.common.market.MainActivity;
import com.fennoto.common.market.service.DBProvider;
import com.fennoto.common.market.service.GlobalUtil;

public class PassActivity extends BaseActivity implements View.OnClickListener,
		Runnable {

	private EditText oldEditText, newEditText, confirmEditText;
	/**
	 * oldPass, newPass and confirmPass are captured on the UI thread in onClick before the worker
	 * starts. result is written by run() on the worker thread and read by the handler afterwards.
	 */
	private String oldPass, newPass, confirmPass, result;
	private DBProvider provider;
	private Handler handler;
	/**
	 * Holds the "type" extra. It is passed to modPass. A value of 1 selects the trade_pass title
	 * and the tradePwd update, and 0 selects the login-password and database update.
	 */
	private int type;
	private Resources res;

	/**
	 * Set from the intent in onResume. When true, the only ways out are the back tab and the
	 * Cancel button, and both also mark the trade login as ended.
	 */
	public Boolean forceToQuit = false;

	/**
	 * Created on the first onResume and reused afterwards. The handler dismisses it when the
	 * worker finishes.
	 */
	private ProgressDynDialog progressDialog;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		res = getResources();
		GlobalUtil.setLocale(res);
		// Layouts, views, strings and drawables are all resolved by name through
		// GlobalUtil.getResourcesID instead of generated resource constants.
		setContentView(GlobalUtil.getResourcesID(res, "cjs_trade_pass", "layout"));
		oldEditText = (EditText) this.findViewById(GlobalUtil.getResourcesID(res, "OldPassText", "id"));
		newEditText = (EditText) this.findViewById(GlobalUtil.getResourcesID(res, "NewPwdText", "id"));
		confirmEditText = (EditText) this.findViewById(GlobalUtil.getResourcesID(res, "ConfirmPwdText", "id"));
		this.findViewById(GlobalUtil.getResourcesID(res, "ButtonOk", "id")).setOnClickListener(this);
		this.findViewById(GlobalUtil.getResourcesID(res, "ButtonCancel", "id")).setOnClickListener(this);
		provider = new DBProvider(this);

		ToolBar bottomToolBar = (ToolBar) this.findViewById(GlobalUtil.getResourcesID(res, "bottomToolBar", "id"));
		// 从下以下tab只有在第一次进入的时候才会添加
		if (bottomToolBar.getmTabMembers().size() == 0) {
			// The six tabs are added in this order. The listener below tells them apart by
			// comparing the tapped string resource ID with each tab's label ID.
			bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "bottom_menu_position", "string"),
					GlobalUtil.getResourcesID(res, "menu_chicang1", "drawable"), GlobalUtil.getResourcesID(res, "menu_chicang2", "drawable")));
			bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "bottom_menu_order", "string"),
					GlobalUtil.getResourcesID(res, "menu_xiadan1", "drawable"), GlobalUtil.getResourcesID(res, "menu_xiadan2", "drawable")));
			bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "bottom_menu_query", "string"),
					GlobalUtil.getResourcesID(res, "menu_chaxun1", "drawable"), GlobalUtil.getResourcesID(res, "menu_chaxun2", "drawable")));
			bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "bottom_menu_setting", "string"),
					GlobalUtil.getResourcesID(res, "menu_shezhi2", "drawable"), GlobalUtil.getResourcesID(res, "menu_shezhi2", "drawable")));
			bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "bottom_menu_refresh", "string"),
					GlobalUtil.getResourcesID(res, "menu_shuanxin1", "drawable"), GlobalUtil.getResourcesID(res, "menu_shuanxin2", "drawable")));
			bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "bottom_menu_back", "string"),
					GlobalUtil.getResourcesID(res, "menu_fanhui1", "drawable"), GlobalUtil.getResourcesID(res, "menu_fanhui2", "drawable")));
			bottomToolBar.setmOnTabClickListener(new ToolBarMember.OnTabClickListener() {
				@Override
				public void onTabClick(int tabResourceID) {
					// In forced mode, taps on any tab other than back are ignored. The back tab
					// resets tradeLoginState to -1 before returning to MainActivity.
					if (forceToQuit) {
						if (tabResourceID == GlobalUtil.getResourcesID(res, "bottom_menu_back", "string")) {
							GlobalUtil.tradeLoginState = -1;
							clearText();
							Intent intent = new Intent();
							intent.setClass(PassActivity.this, MainActivity.class);
							// FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing instance of the
							// target activity forward instead of stacking a new one.
							intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							startActivity(intent);
						}
					} else {
						if (tabResourceID == GlobalUtil.getResourcesID(res, "bottom_menu_position", "string")) {
							clearText();
							Intent intent = new Intent();
							intent.setClass(PassActivity.this, FundsActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							startActivity(intent);
						} else if (tabResourceID == GlobalUtil.getResourcesID(res, "bottom_menu_order", "string")) {
							Intent intent = new Intent();
							// Opens the order screen with type "B". The sell flow in
							// StockDetailActivity passes "S" instead.
							intent.putExtra("type", "B");
							intent.setClass(PassActivity.this, BuyOrSaleActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							startActivity(intent);
						} else if (tabResourceID == GlobalUtil.getResourcesID(res, "bottom_menu_query", "string")) {
							clearText();
							Intent intent = new Intent();
							intent.setClass(PassActivity.this, OrderList.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							startActivity(intent);
						} else if (tabResourceID == GlobalUtil.getResourcesID(res, "bottom_menu_setting", "string")) {
						} else if (tabResourceID == GlobalUtil.getResourcesID(res, "bottom_menu_refresh", "string")) {
						} else if (tabResourceID == GlobalUtil.getResourcesID(res, "bottom_menu_back", "string")) {
							clearText();
							Intent intent = new Intent();
							intent.setClass(PassActivity.this, MainActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							startActivity(intent);
						}
					}
				}
			});
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The dialog is built only once, but its message is re-read from resources on every
		// resume.
		if (progressDialog == null) {
			progressDialog = new ProgressDynDialog(this, res.getString(GlobalUtil.getResourcesID(res, "progress_msg", "string")));
		} else {
			progressDialog.setMessage(res.getString(GlobalUtil.getResourcesID(res, "progress_msg", "string")));
		}
		this.oldEditText.requestFocus();
		AlertHandler.getInstance(this);

		// getExtras() must not be null, so the starting intent has to carry extras. A missing
		// "type" key reads as 0.
		type = getIntent().getExtras().getInt("type");
		String topText;
		// Only type 1 uses the trade_pass title; every other value uses trade_pass_login. Both
		// append the login ID in brackets, for example title + "[12345]".
		if (type == 1) {
			topText = res.getString(GlobalUtil.getResourcesID(res, "trade_pass", "string")) + "[" + GlobalUtilTrade.tradeLoginId + "]";
		} else {
			topText = res.getString(GlobalUtil.getResourcesID(res, "trade_pass_login", "string")) + "[" + GlobalUtilTrade.tradeLoginId + "]";
		}
		// A missing key reads as false, which gives normal navigation.
		forceToQuit = getIntent().getExtras().getBoolean("forceToQuit");
		ToolBar topToolBar = (ToolBar) this.findViewById(GlobalUtil.getResourcesID(res, "topToolBar", "id"));
		topToolBar.setTitleText(topText);
		topToolBar.setButtonText(GlobalUtil.getResourcesID(res, "inquiry_text", "string"));
		topToolBar.setmOnTabClickListener(new ToolBarMember.OnTabClickListener() {
			@Override
			public void onTabClick(int tabResourceID) {
				if (tabResourceID == GlobalUtil.getResourcesID(res, "inquiry_text", "string")) {
					clearText();
					Intent intent = new Intent();
					intent.setClass(PassActivity.this, InquiryActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);
				}
			}
		});

		super.drawTradeTel(this);

		if (forceToQuit) {
			// In forced mode the trade_alter_pwd message is shown centred for the long duration on
			// every resume.
			Toast toast = Toast.makeText(this, GlobalUtil.getResourcesID(res, "trade_alter_pwd", "string"), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}

	/**
	 * Called before each navigation away, so typed passwords are not left in the fields when the
	 * screen is brought back to front.
	 */
	private void clearText() {
		newEditText.setText("");
		confirmEditText.setText("");
		oldEditText.setText("");
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void backToPrevActivity(boolean forceToJump) {
		clearText();
		if (forceToQuit) {
			GlobalUtil.tradeLoginState = -1;
		}
		super.backToPrevActivity(forceToJump);
	}

	@Override
	public void onClick(View v) {
		// Checks run in order and stop at the first failure: the old password must be non-empty,
		// the trimmed new password must be 6 to 8 characters, and the confirmation must match. For
		// example, "12345" fails the length check, and "123456" with confirmation "123457" fails
		// the match.
		if (v.getId() == GlobalUtil.getResourcesID(res, "ButtonOk", "id")) {
			oldPass = this.oldEditText.getText().toString().trim();
			newPass = this.newEditText.getText().toString().trim();
			confirmPass = this.confirmEditText.getText().toString().trim();
			if ("".equals(oldPass)) {
				Toast toast = Toast.makeText(this, GlobalUtil.getResourcesID(res, "pwd_warning", "string"), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else if (newPass.length() < 6 || newPass.length() > 8) {
				Toast toast = Toast.makeText(this, GlobalUtil.getResourcesID(res, "newpwd_warning", "string"), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else if (!newPass.equals(confirmPass)) {
				Toast toast = Toast.makeText(this, GlobalUtil.getResourcesID(res, "confirm_errors", "string"), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else {
				// The dialog is shown before the thread starts and is dismissed only in
				// handleMessage, so it stays visible for the whole network call.
				progressDialog.show();

				// the handler must exist before the worker thread can post to it
				handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						progressDialog.dismiss();
						// A null result from modPass is reported as a connection error.
						if (result == null) {
							Toast toast = Toast.makeText(PassActivity.this, GlobalUtil.getResourcesID(res, "conn_error", "string"),
									Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						} else if ("1".equals(result)) {
							// For type 0, both in-memory login passwords are updated, along with
							// every trade_userinfo row whose password is non-empty. Single quotes
							// are doubled for the SQL literal, so ab'c is written as 'ab''c'.
							if (type == 0) {
								GlobalUtilTrade.pwd = newPass;
								GlobalUtilTrade.tradeLoginPwd = newPass;
								provider.execSQL("update trade_userinfo set password='" + newPass.replace("'", "''") + "' where password<>''");
							} else if (type == 1) {
								// For type 1, tradePwd is replaced only when a non-empty one is
								// already held.
								if (GlobalUtilTrade.tradePwd != null && !"".equals(GlobalUtilTrade.tradePwd)) {
									GlobalUtilTrade.tradePwd = newPass;
								}
							}
							String info = res.getString(GlobalUtil.getResourcesID(res, "pass_success", "string"));
							Toast toast = Toast.makeText(PassActivity.this, info, Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
							clearText();
							oldEditText.requestFocus();
						} else {
							// Any result other than null or "1" is passed as the message to
							// ErrDialog.
							ErrDialog.errAlert(PassActivity.this, result);
						}
					}
				};

				Thread datehread = new Thread(this);
				datehread.start();
			}
		} else if (v.getId() == GlobalUtil.getResourcesID(res, "ButtonCancel", "id")) {
			// In forced mode, Cancel behaves like the back tab: it logs out and jumps to
			// MainActivity. Otherwise it uses the normal back path.
			if (forceToQuit) {
				GlobalUtil.tradeLoginState = -1;
				clearText();
				Intent intent = new Intent();
				intent.setClass(this, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			} else {
				backToPrevActivity(false);
			}
		}
	}

	@Override
	public void run() {
		// Runs on the worker thread, so the blocking modPass call stays off the UI thread. The
		// result is also copied into GlobalUtilTrade.tradeLoginPassOk, and then message 0 wakes
		// the handler.
		TradeDataService dataService = TradeDataService.getInstance(0);
		result = dataService.modPass(oldPass, newPass, type);
		GlobalUtilTrade.tradeLoginPassOk = result;
		handler.sendEmptyMessage(0);
	}
}
