/*
 * Keeps one process-wide Handler that, whenever any message arrives, warns of an automatic exit
 * and sends the user to LoginActivity. getInstance creates it with the first activity passed in,
 * which also binds it to that caller thread's looper, and later rebinds it to each non-null
 * activity. reason, set through setReason and 0 until then, indexes the shutdown_msg array, so it
 * must stay within that array's length. If no activity is bound when a message arrives, the
 * process is killed instead.
 */
package com.fennoto.common.market;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.fennoto.common.market.service.DataService;
import com.fennoto.common.market.service.GlobalUtil;

/**
 * 自动退出消息的处理handler
 */
public class ExitHandler extends Handler {
	
	private static ExitHandler exitHandler; // 唯一实例
	private Activity activity; // 发起请求的activity
	/**
	 * Index into the shutdown_msg text array; 0 until setReason is called.
	 */
	private int reason; // 原因
	
	private ExitHandler(Activity activity) {
		// 私有构造函数
		this.activity = activity;
	}

	/**
	 * 获得唯一实例
	 * @param activity activity activity对象
	 * @return ExitHandler 唯一实例
	 */
	public static ExitHandler getInstance(Activity activity) {
		// This check is not synchronized, and the first caller's activity, even null, becomes the
		// initial binding.
		if (exitHandler == null) {
			exitHandler = new ExitHandler(activity);
		} else {
			// A null activity never replaces an existing binding here, while setActivity accepts
			// null.
			if (activity != null) {
				exitHandler.activity = activity;
			}
		}
		
		return exitHandler;
	}
	
	/**
	 * 设置原因
	 * @param reason int 原因
	 */
	public void setReason(int reason) {
		this.reason = reason;
	}
	
	/**
	 * 设置activity对象
	 * @param activity activity 对象
	 */
	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 获取activity对象
	 * @return Activity activity对象
	 */
	public Activity getActivity() {
		return this.activity;
	}
	
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		
		if (activity != null) {
			final Resources res = activity.getResources();

			// The dialog appears only over the activity BaseActivity reports as current; otherwise
			// the message is dropped.
			if (BaseActivity.getCurrentActivity() == activity) {
				// The flag stays raised while the dialog is up and is lowered only when OK is
				// pressed.
				GlobalUtil.isShutdownGuestDialogShow = true;
				CharSequence errMsg = activity.getResources().getTextArray(
						GlobalUtil.getResourcesID(res, "shutdown_msg", "array"))[reason];

				AlertDialog alertDialog = new AlertDialog.Builder(activity)
						.setTitle(GlobalUtil.getResourcesID(res, "auto_exit_alert", "string"))
						.setMessage(errMsg)
						.setPositiveButton(GlobalUtil.getResourcesID(res, "dialog_ok", "string"), 
								new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// On OK, the reconnect failure count is set to 3, all connections
								// of DataService 0 are closed and the trade login state is reset
								// to -1, all before the login screen opens.
								GlobalUtil.autoConnectFaildTimes = 3;
								DataService.getInstance(0).conn.closeAll();
								GlobalUtil.tradeLoginState = -1;
								Intent intent = new Intent(activity,
										LoginActivity.class); // 登录界面
								intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
								activity.startActivity(intent);

								GlobalUtil.isShutdownGuestDialogShow = false;
							}
						}).create();
				
				// 屏蔽返回键
				alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() { 
			        public boolean onKey(DialogInterface dialog, int keyCode,
			                KeyEvent event) { 
			            // Returning true consumes Back, so the dialog cannot be closed that way;
			            // other keys return false and keep their normal handling.
			            boolean result = true; 
			            switch (keyCode) { 
			            case KeyEvent.KEYCODE_BACK: 
			                break; 
			            default: { 
			                result = false; 
			                break; 
			            } 
			            } 
			            return result; 
			        } 
				}); 
				alertDialog.show();
			}
		} else {
			// With no activity to show a dialog on, the process ends outright by killing its own
			// pid, followed by System.exit(0).
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);
		}
	}
}
