/*
 * Base activity for trade screens that relays trade connection status to a listener and can log in
 * to the trade service again in the background. receiveTradeNetMessage posts a status code to a
 * Handler, which calls the matching onTrade* method of the registered listener on the thread that
 * created the activity. Each activity registers itself in onCreate and clears the listener in
 * onDestroy, so statuses handled after destruction are dropped. tradeAutoConnect makes login
 * attempts on a worker thread and shares a failure counter in GlobalUtilTrade with every other
 * caller.
 */
package com.fennoto.cjs.trade;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fennoto.cjs.trade.model.BaseModel;
import com.fennoto.cjs.trade.model.UserInfo;
import com.fennoto.cjs.trade.rsaservice.RSADataServiceImpl;
import com.fennoto.cjs.trade.rsaservice.TradeNetInfoListener;
import com.fennoto.cjs.trade.rsaservice.TradeNetInfoReceiver;
import com.fennoto.cjs.trade.service.GlobalUtilTrade;
import com.fennoto.cjs.trade.service.TradeDataService;
import com.fennoto.common.common.util.Tools;
import com.fennoto.common.market.BaseActivity;
import com.fennoto.common.market.service.GlobalUtil;

import java.util.concurrent.TimeUnit;

public class TradeBaseActivity extends BaseActivity implements
		TradeNetInfoListener, TradeNetInfoReceiver
{

	public static final String PUSH_FUNDS_INFO_KEY = "push_funds";
	public static final String PUSH_HOLDING_STOCK_KEY = "push_holding_stock";
	public static final String PUSH_TODAY_ORDER_KEY = "push_today_order";
	public static final String PUSH_STOCK_ACCESS_KEY = "push_stock_accesss";
	public static final String PUSH_CASH_ACCESS_KEY = "push_cash_accesss";
	/**
	 * 自动连接锁
	 */
	private static final Object tradeAutoConnectLock = new Object();
	/**
	 * Held by the screens' data getter threads while they talk to the trade service, which keeps
	 * one reply slot (ISRECEIVEDATAOVER, REQUESTCODE) for all callers. Two pushes can start two
	 * funds reloads at once, and a screen opened meanwhile adds its own query.
	 */
	protected static final Object tradeRequestLock = new Object();

	/**
	 * 交易网络监听处理类
	 */
	private TradeNetInfoListener tradeNetInfoListener;
	/**
	 * 网络状态handler
	 */
	private Handler tradeNetHandler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);

			if (tradeNetInfoListener != null)
			{
				switch (msg.what)
				{
				case 1:
					tradeNetInfoListener.onTradeConnecting();
					break;
				case 2:
					tradeNetInfoListener.onTradeConnected();
					break;
				case 3:
					tradeNetInfoListener.onTradeConnectFailed();
					break;
				case 4:
					tradeNetInfoListener.onTradeInterrupted();
					break;
				case 5:
					tradeNetInfoListener.onTradeConnectTimeout();
					break;
				default:
					break;
				}
			}
		}

	};

	@Override
	public void onNetworkResumed()
	{
		super.onNetworkResumed();

	}

	@Override
	public void onNetworkDisabled()
	{
		super.onNetworkDisabled();

	}

	@Override
	public void onTradeConnecting()
	{

	}

	@Override
	public void onTradeConnected()
	{
	}

	@Override
	public void onTradeConnectFailed()
	{
	}

	@Override
	public void onTradeInterrupted()
	{
		Log.e(LOG_TAG, "onTradeInterrupted!!!" + GlobalUtil.tradeLoginState);
	}

	@Override
	public void onTradeConnectTimeout()
	{
	}

	@Override
	public void onTradeDisconnecting()
	{
	}

	@Override
	public void onTradeDisconnected()
	{
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The activity is its own listener by default, so subclasses get statuses by overriding
		// the onTrade* methods. registerTradeNetInfoListener can replace it with another listener.
		registerTradeNetInfoListener(this);
		super.onCreate(savedInstanceState);
	}

	/*
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy()
	{
		// With the listener cleared, messages still queued in tradeNetHandler after destruction
		// reach no callback.
		removeTradeNetInfoListener();
		super.onDestroy();
	}

	/**
	 * 注册交易网络信息监听
	 * 
	 * @param tradeNetListener
	 */
	public void registerTradeNetInfoListener(TradeNetInfoListener tradeNetListener)
	{
		this.tradeNetInfoListener = tradeNetListener;
	}

	/**
	 * 移除交易网络信息监听
	 */
	public void removeTradeNetInfoListener()
	{
		this.tradeNetInfoListener = null;
	}

	@Override
	public void receiveTradeNetMessage(int netStatus)
	{
		// The status is handed to tradeNetHandler instead of being dispatched directly, so
		// listener callbacks run on the handler's thread.
		tradeNetHandler.sendEmptyMessage(netStatus);
	}

	/**
	 * 延时连接后台交易服务
	 * 
	 * @param interval
	 *            间隔时间(毫秒)
	 * @param times
	 *            尝试次数
	 */
	public void tradeAutoConnect(final long interval, final int times)
	{
		// These conditions are checked here before any thread starts. They are checked again on
		// each pass of the loop below, because the globals and the network can change during the
		// sleeps.
		if (GlobalUtilTrade.autoConnectFaildTimes < 3
				&& !GlobalUtil.isNetErrDialogShow && !GlobalUtil.isShutdownGuestDialogShow
				&& !(GlobalUtil.tradeLoginState == 0) && GlobalUtilTrade.tradeAutoConnectFlag
				&& Tools.checkNetWorkStatus(this))
		{

			Log.e(LOG_TAG, "tradeAutoConnect() interval=" + interval + ", times=" + times);

			new Thread()
			{
				@Override
				public void run()
				{
					synchronized (tradeAutoConnectLock)
					{
						int runTimes = 0;
						boolean tradeLoganFlag = false;

						// Example: with interval 2000, times 5 and no earlier failures, three
						// failed logins raise autoConnectFaildTimes to 3, each followed by a 2 s
						// sleep, and the next check ends the loop. With times 2, the loop makes
						// two attempts, sleeps only between them, and leaves the counter at 2.
						while (GlobalUtilTrade.autoConnectFaildTimes < 3
								&& !GlobalUtil.isNetErrDialogShow
								&& !GlobalUtil.isShutdownGuestDialogShow
								&& !(GlobalUtil.tradeLoginState == 0)
								&& GlobalUtilTrade.tradeAutoConnectFlag && !tradeLoganFlag
								&& runTimes < times && Tools.checkNetWorkStatus(TradeBaseActivity.this))
						{

							// TradeDataService.dataService is cleared before each getInstance(0)
							// call. The result is cast to RSADataServiceImpl, so getInstance(0)
							// must return that type or null.
							TradeDataService.dataService = null;
							RSADataServiceImpl rsaDataService = (RSADataServiceImpl) TradeDataService
									.getInstance(0);

							// When tradeUserInfo is null no login is sent, yet the pass still
							// counts as a failure below.
							if (rsaDataService != null && GlobalUtilTrade.tradeUserInfo != null)
							{
								UserInfo userInfo = rsaDataService.login(
										GlobalUtilTrade.tradeLoginId, GlobalUtilTrade.tradeLoginPwd,
										GlobalUtilTrade.trac);

								// Only a result of "1" counts as success. A null reply or any
								// other result is a failed attempt.
								if (userInfo != null
										&& "1".equals(userInfo.result))
								{
									tradeLoganFlag = true;
								}
							}

							runTimes++;

							if (tradeLoganFlag)
							{
								break;
							}
							else
							{
								// The counter is shared across all calls and, in this class, is
								// reset only on success. After three failures in total, later
								// calls start no attempts until it is reset.
								GlobalUtilTrade.autoConnectFaildTimes++;
								Log.e(LOG_TAG, "trade autoConnectFaildTimes="
										+ GlobalUtilTrade.autoConnectFaildTimes);
							}

							// No sleep follows the last allowed attempt. If the sleep is
							// interrupted, the stack trace is printed and the loop carries on.
							if (runTimes < times)
							{
								try
								{
									TimeUnit.MILLISECONDS.sleep(interval);
								}
								catch (InterruptedException e)
								{
									e.printStackTrace();
								}
							}
							else
							{
								break;
							}
						}

						if (tradeLoganFlag)
						{
							GlobalUtilTrade.autoConnectFaildTimes = 0;
							Log.e(LOG_TAG, this + " trade auto connect successfully!" + runTimes);
						}
						else
						{
							Log.e(LOG_TAG, this + " trade auto connect unsuccessfully!" + runTimes);
						}
					}
				}
			}.start();
		}
	}

	/*
	 * 处理交易查询超时
	 */
	public boolean handleTradeQueryTimeout(BaseModel bm)
	{
		return false;
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
	}

	public void pushData(String pushFlag)
	{
	}

	/**
	 * Maps a market code to a one-letter prefix; for example, "USA" gives "N". An unlisted code
	 * such as "JPN" gives null, and a null marketCode throws NullPointerException because equals
	 * is called on it.
	 */
	public String getPreCode(String marketCode)
	{
		// （交易市场：1.港股：E、2.美股：N、3.上海：B、4.新加坡：A）
		if (marketCode.equals("HKG"))
		{
			return "E";
		}
		else if (marketCode.equals("USA"))
		{
			return "N";
		}
		else if (marketCode.equals("CNY"))
		{
			return "B";
		}
		else if (marketCode.equals("SGT"))
		{
			return "A";
		}
		return null;
	}
}
