package com.fennoto.common.market.service;

import android.util.Log;

import com.fennoto.common.market.BaseActivity;
import com.fennoto.common.market.LoginActivity;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Watches the market connection once logged in: every checkInterval ms it pings (10012) while the
 * connection is up, and replays the stored login when the connection is closed or has been silent
 * for MAX_SILENT_TIMES pings, at most GlobalUtil.MAX_AUTO_CONNECT_FAILED_TIMES times in a row, telling
 * the screen in front (onInterrupted, then onNetworkResumed once the login is back).
 * It stands down on the login screen and while the kick-out or network error dialog shows.
 */
public class NetInfoBroadcast {

	public static long checkInterval = 5 * 1000;
	private static final int MAX_SILENT_TIMES = 3;
	private static NetInfoBroadcast netInfoBroadcast;
	private Timer timer;
	private long lastActiveTime;
	private int silentTimes;

	public static synchronized NetInfoBroadcast getInstance() {
		if (netInfoBroadcast == null) {
			netInfoBroadcast = new NetInfoBroadcast();
		}
		return netInfoBroadcast;
	}

	public synchronized void startCheckTimer() {
		if (timer == null) {
			timer = new Timer("NetInfoBroadcast", true);
			schedule();
		}
	}

	private void schedule() {
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				try {
					check();
				} catch (Exception e) {
					Log.e("NetInfoBroadcast", "check:" + e);
				}
				schedule();
			}
		}, checkInterval);
	}

	private void check() {
		DataService dataService = DataService.dataService;
		if (dataService == null || GlobalUtil.loginSucc != 0 || GlobalUtil.pauseCheck
				|| GlobalUtil.isShutdownGuestDialogShow || GlobalUtil.isNetErrDialogShow
				|| BaseActivity.getCurrentActivity() instanceof LoginActivity) {
			return;
		}
		SocketConn conn = dataService.conn;
		if (conn != null && conn.isConnected()) {
			if (dataService.activeTime != lastActiveTime) {
				lastActiveTime = dataService.activeTime;
				silentTimes = 0;
			}
			if (++silentTimes <= MAX_SILENT_TIMES) {
				dataService.checkSocket(0);
				return;
			}
			conn.closeAll();
		}
		if (GlobalUtil.autoConnectFaildTimes >= GlobalUtil.MAX_AUTO_CONNECT_FAILED_TIMES) {
			return;
		}
		silentTimes = 0;
		BaseActivity activity = BaseActivity.getCurrentActivity();
		if (GlobalUtil.autoConnectFaildTimes == 0 && activity != null) {
			activity.onInterrupted();
		}
		if (dataService.login(GlobalUtil.userLoginInfo) == 0) {
			GlobalUtil.autoConnectFaildTimes = 0;
			if (activity != null) {
				activity.onNetworkResumed();
			}
		} else {
			GlobalUtil.autoConnectFaildTimes++;
		}
		Log.i("NetInfoBroadcast", "login replayed, autoConnectFaildTimes=" + GlobalUtil.autoConnectFaildTimes);
	}
}
