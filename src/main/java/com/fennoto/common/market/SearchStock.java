/*
 * Runs a keyword stock search and opens the screen that fits the number of matches. search checks
 * the key, shows a progress dialog, and on a worker thread sends a StockCode request through
 * DataService, blocking in Tools.waittingForResponse until it is answered. With one match it also
 * fetches the price and a TimerGraphics series and opens DetailTrend; with several it opens
 * SearchList; with none it posts to a Handler that shows a toast. Each later step runs only while
 * the dialog is still showing, and a finally block clears the shared DataService model and
 * dismisses the dialog.
 */
package com.fennoto.common.market;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.Toast;

import com.fennoto.common.common.component.ProgressDynDialog;
import com.fennoto.common.common.util.LogUtil;
import com.fennoto.common.common.util.Tools;
import com.fennoto.common.market.exception.QueryTimeoutException;
import com.fennoto.common.market.model.StockCode;
import com.fennoto.common.market.model.StockCodeChildren;
import com.fennoto.common.market.model.StockPrice;
import com.fennoto.common.market.model.TimerGraphics;
import com.fennoto.common.market.service.DataService;
import com.fennoto.common.market.service.GlobalUtil;

import java.util.Vector;

/**
 * <设置关键字查询股票>
 */
public class SearchStock {
	/**
	 * Has to be called on a thread with a Looper, since the Handler created below binds to the
	 * calling thread.
	 */
	public  void search(final Activity activity, String key, boolean isFinish,String marketCodes) {
		res = activity.getResources();

		// 输入为空
		if ("".equals(key)) {
			// An empty key only shows the "inquiry_alert" toast and sends no request.
			Toast toast = Toast.makeText(activity,
					GlobalUtil.getResourcesID(res, "inquiry_alert", "string"),
					Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} else if (key.length() > 11) {
		    // Keys longer than 11 characters are rejected with the "inquiry_empty" toast, so a
		    // 12-character key never reaches the service.
		    Toast toast = Toast.makeText(activity,
                    GlobalUtil.getResourcesID(res, "inquiry_empty", "string"),
                    Toast.LENGTH_LONG);            
		    toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
		} else {
			progressDialog = new ProgressDynDialog(activity,
					res.getString(GlobalUtil.getResourcesID(res,
							"progress_msg", "string")));
			progressDialog.show();

			// reqKey and marketCodes are the search terms, reqMax caps results at
			// GlobalUtil.max_items, and state starts at 0; the worker treats state 1 as a
			// successful reply.
			stockCode = new StockCode();
			stockCode.reqKey = key;
			stockCode.reqMax = GlobalUtil.max_items;
			stockCode.state = 0;
			stockCode.marketCodes = marketCodes;
			
			dataService = DataService.getInstance(0);
			// handleMessage runs on the thread that created this Handler, so the toast is shown
			// there rather than on the worker; the message content is ignored.
			handler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					Toast toast = Toast.makeText(activity,
			                GlobalUtil.getResourcesID(res, "inquiry_empty", "string"),
			                Toast.LENGTH_SHORT);            
			        toast.setGravity(Gravity.CENTER, 0, 0);
			        toast.show();
				}	        	
			};
			// The search starts only when the shared DataService model slot is empty; otherwise
			// the dialog is dismissed at once and nothing is queried.
			if (dataService.model == null) {
				new Thread() {
					public void run() {
					    
					    GlobalUtil.modelLock = false;
						dataService.searchCodeExt(stockCode);

						try {
							// Blocks the worker until the service answers or throws
							// QueryTimeoutException, which is handled below.
							Tools.waittingForResponse(stockCode);
							if (stockCode.state == 1) {
							    LogUtil.i("smx", "get returnd success, wait handle");
							    
								if (stockCode.subList.size() == 0) {
								    // 无查询结果时提示
								    handler.sendEmptyMessage(0);
								} else if (stockCode.subList.size() == 1) {
								    // A single match with a null code ends the thread; the finally
								    // block still clears the model and dismisses the dialog.
								    if(stockCode.subList.get(0).code == null)
								    {
								    	return;
								    }
								    
								    // Codes starting with "N" take this branch, which does nothing
								    // further when GlobalUtil.ISSHOWUSSTOCKMARKET is false.
								    if(stockCode.subList.get(0).code.startsWith("N"))
								    {
								    	if(!GlobalUtil.ISSHOWUSSTOCKMARKET){
							        		return;
							        	}
								    	// Checking isShowing before each request lets a dismissed
								    	// dialog stop the chain between steps.
								    	if (progressDialog.isShowing()) {
									    	
									    	 StockCodeChildren child = stockCode.subList.get(0);
											 stockPrice = new StockPrice();
									         stockPrice.reqCode = child.code;
									         stockPrice.reqType = 0;
									         stockPrice.state = 0;
									         dataService.searchPrice(stockPrice);
									         Tools.waittingForResponse(stockPrice);
									         // Any state other than 1 after the wait ends the
									         // search without opening a screen.
									         if (stockPrice.state != 1) {
									              return;
									         }
									        
									         if (progressDialog.isShowing()) {
									
									              // The chart request reuses the code from the price
									              // reply and the same max_items cap.
									              timerGraphics = new TimerGraphics();
									              timerGraphics.reqCode = stockPrice.reqCode;
									              timerGraphics.reqType = 7;

									              timerGraphics.reqParam = 1;
									              timerGraphics.reqMax = GlobalUtil.max_items;
									              timerGraphics.state = 0;
									              dataService.searchTimerGraphics(timerGraphics);

									              Tools.waittingForResponse(timerGraphics);
									              if (timerGraphics.state == 1) {
									                   if (progressDialog.isShowing()) {
									                       Intent intent = new Intent();
									                       intent.setClass(activity, DetailTrend.class);
									                       Bundle bundle = new Bundle();
									                       // DetailTrend receives both replies as serializable
									                       // extras under "stockprice" and "timergraphics".
									                       bundle.putSerializable("stockprice", stockPrice);
									                       bundle.putSerializable("timergraphics", timerGraphics);
									                       intent.putExtras(bundle);
									                       intent.addFlags(
									                    		   Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
									                       activity.startActivity(intent);
									                   }
									              }
									        }
									        
								    	}
								    }
								    else
								    {
								    	// A single match not starting with "N" runs the same
								    	// price-then-chart chain without the ISSHOWUSSTOCKMARKET
								    	// check.
								    	if (progressDialog.isShowing()) {
								              StockCodeChildren child = stockCode.subList.get(0);
										      stockPrice = new StockPrice();
										      stockPrice.reqCode = child.code;
										      stockPrice.reqType = 0;
										      stockPrice.state = 0;
										      
										      LogUtil.i("smx", "get returnd success, search price");
										      dataService.searchPrice(stockPrice);
										      
										      Tools.waittingForResponse(stockPrice);
										      if (stockPrice.state != 1) {
										              return;
										      }
										      if (progressDialog.isShowing()) {
										              LogUtil.i("smx", "get returnd success, search price ok");
										            //begin Search  timerGraphics 
										              timerGraphics = new TimerGraphics();
										              timerGraphics.reqCode = stockPrice.reqCode;
										              timerGraphics.reqType = 7;

										              timerGraphics.reqParam = 1;
										              timerGraphics.reqMax = GlobalUtil.max_items;
										              timerGraphics.state = 0;
										              dataService.searchTimerGraphics(timerGraphics);

										              Tools.waittingForResponse(timerGraphics);
										              if (timerGraphics.state == 1) {
										            	  
										              
										                   if (progressDialog.isShowing()) {
										                       Intent intent = new Intent();
										                       intent.setClass(activity, DetailTrend.class);
										                       Bundle bundle = new Bundle();
										                       bundle.putSerializable("stockprice", stockPrice);
										                       bundle.putSerializable("timergraphics", timerGraphics);
										                       intent.putExtras(bundle);
										                       intent.addFlags(
										                    		   Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
										                       activity.startActivity(intent);
										                   }
										              }
										        }

								              
								            }
								    }
									
								} else {
									if (progressDialog.isShowing()) {
										// With the flag off, "N" entries are gathered first and
										// removed afterwards, because removing from the Vector
										// inside its for-each loop would throw
										// ConcurrentModificationException; a list of "N1" and
										// "600" leaves only "600".
										if(GlobalUtil.ISSHOWUSSTOCKMARKET == false){
											Vector<StockCodeChildren> subList_temp = new Vector<StockCodeChildren>();
											for (StockCodeChildren stockCodeChildren : stockCode.subList) {
												if(stockCodeChildren.code.startsWith("N")){
													subList_temp.add(stockCodeChildren);
												}
											}
											stockCode.subList.removeAll(subList_temp);
										}
										Intent intent = new Intent();
										intent.setClass(activity, SearchList.class);
										Bundle bundle = new Bundle();
										// SearchList reads this under "stockcode" in onResume; no
										// "nextactivity" extra is added, so its row taps use the
										// superclass's handling.
										bundle.putSerializable("stockcode",	stockCode);
										intent.putExtras(bundle);
										activity.startActivity(intent);
										intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
									}
								}
							}
						} catch (QueryTimeoutException e) {
							e.printStackTrace();
							// Timeout handling is passed on only when the activity is a
							// BaseActivity; otherwise only the stack trace is printed.
							if (activity != null && activity instanceof BaseActivity) {
								Tools.handleQueryTimeout((BaseActivity)activity, e.getModel());
							}
							return;
						}
							finally{
								
					            	// Runs on every exit from the worker, early returns included,
					            	// so the model slot reopens and the dialog closes.
					            	dataService.model = null;
					        		if (progressDialog != null){
					            	progressDialog.dismiss();
            		        	}
											            	
					        }
							}
				}.start();
			} else {
				if (progressDialog != null){
					progressDialog.dismiss();
				}
				
			}
		}
	}

	/**
	 * Taken from DataService.getInstance(0) in search and used by the worker thread.
	 */
	private DataService dataService;

	/**
	 * Shown for the whole search; its isShowing state also tells the worker whether to continue.
	 */
	private ProgressDynDialog progressDialog;

	/**
	 * Current request, replaced on each call to search and read by the worker thread.
	 */
	private StockCode stockCode;

	private StockPrice stockPrice;

	private TimerGraphics timerGraphics;

	/**
	 * Resources of the calling activity, looked up again on each search.
	 */
	private Resources res;
	
	/**
	 * Created on each search on the calling thread; receives the empty-result message.
	 */
	private Handler handler;

}
