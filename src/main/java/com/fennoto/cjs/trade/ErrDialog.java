/*
 * Shows errors to the user either as a centered toast or, for the kick-out codes "-202", "-8" and
 * "-69", as a modal dialog that logs out of trading. The BaseModel overloads choose between the
 * model's result code and errMsg, then reuse the string path, and the two-argument overloads use
 * short toasts. Numeric strings are turned into messages through ErrorMap, and other text is shown
 * as is. The static forceExitDialog is shared by all calls, so at most one kick-out dialog stays
 * open.
 */
package com.fennoto.cjs.trade;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.Toast;

import com.fennoto.cjs.trade.model.BaseModel;
import com.fennoto.cjs.trade.model.UserInfo;
import com.fennoto.cjs.trade.service.ErrorMap;
import com.fennoto.cjs.trade.service.GlobalUtilTrade;
import com.fennoto.cjs.trade.service.TradeDataService;
import com.fennoto.common.market.MainActivity;
import com.fennoto.common.market.service.GlobalUtil;

/**
 * 错误信息提示
 */
public class ErrDialog {
	private static Resources res;
	/**
	 * Set while a kick-out dialog is showing; a new kick-out dismisses the old one first.
	 */
	private static AlertDialog forceExitDialog;

	public static void errAlert(final Activity activity, String errmsg,
			boolean shortTime) {
		res = activity.getResources();
		//如果是-202、-8或-69代表被挤退，弹出强制退出
		if(errmsg!=null&&!("".equals(errmsg.trim()))&&("-202".equals(errmsg)||"-8".equals(errmsg)||"-69".equals(errmsg))){
			if (forceExitDialog != null) {
				forceExitDialog.dismiss();
				forceExitDialog = null;
			}

			forceExitDialog = new AlertDialog.Builder(activity)
			.setMessage(GlobalUtil.getResourcesID(res, "trade_kickout_tips",
					"string"))
			.setPositiveButton(GlobalUtil.getResourcesID(res, "exit_label",
					"string"), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Clears the shared reference only if it still points to this dialog.
					if (forceExitDialog == dialog) {
						forceExitDialog = null;
					}
					// Logout runs on a new thread, while the global trade session fields are reset
					// at once and MainActivity is brought to the front.
					new Thread(new Runnable(){

						@Override
						public void run() {
							//在后台线程中让交易用户登出
							TradeDataService.getInstance(0).logout();
						}
						
					}).start();
					GlobalUtil.tradeLoginState = -1;
					GlobalUtilTrade.tradeLoginId = null;
					GlobalUtilTrade.jsid = null;
					GlobalUtilTrade.trac = null;
					GlobalUtilTrade.tradePwd = null;
					GlobalUtilTrade.tradeUserInfo = new UserInfo();
					Intent i = new Intent();
					i.setClass(activity, MainActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					activity.startActivity(i);
				}
			}).setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					//屏蔽返回键
					return keyCode == KeyEvent.KEYCODE_BACK;
				}
			})
			.show();
			
		}else{
			// Null or blank messages show nothing.
			if (errmsg != null && !"".equals(errmsg.trim())) {
				try {
					// 如果errCode不是数字那么这个转换肯定异常
					Integer.parseInt(errmsg);
					String msg = ErrorMap.getInstance().getErrorMsg(errmsg);
					errmsg = msg;
				} catch (Exception e) {
				}
				Toast toast = Toast
						.makeText(
								activity,
								errmsg,
								shortTime ? Toast.LENGTH_SHORT
										: Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
	}

	public static void errAlert(final Activity activity, String errmsg) {
		errAlert(activity, errmsg, true);
	}

	public static void errAlert(Activity activity, BaseModel model,
			boolean shortTime) {
		if(model==null){
			// A null model is reported as code "-32", which then goes through the ErrorMap lookup.
			errAlert(activity, "-32", shortTime);
		}else if (model.errMsg == null||"-202".equals(model.result)||"-69".equals(model.result)||"-8".equals(model.result)) {
			errAlert(activity, model.result, shortTime);
		} else {
			errAlert(activity, model.errMsg, shortTime);
		}
	}

	public static void errAlert(final Activity activity, BaseModel model) {
		errAlert(activity, model, true);
	}
}
