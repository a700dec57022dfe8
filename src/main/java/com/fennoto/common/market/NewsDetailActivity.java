/*
 * Shows one news item, either as plain text or as a web page when its text is an http: address,
 * and lets the user step to the previous or next item of the list it was opened from. onResume
 * reads the item, the list model and the selected position from the intent extras, then loadText
 * builds the layout and the top and bottom tool bars. A step sets nextIndex and calls
 * connectServer, which asks DataService for that item on a background thread and, through a
 * main-thread Handler, relaunches this activity with the result. The progress dialog and
 * dataService.model are shared by these steps, and a model still pending in dataService stops
 * further steps.
 */
package com.fennoto.common.market;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fennoto.common.common.component.ToolBar;
import com.fennoto.common.common.component.ToolBarMember;
import com.fennoto.common.common.util.Const;
import com.fennoto.common.common.util.Tools;
import com.fennoto.common.market.exception.QueryTimeoutException;
import com.fennoto.common.market.model.MainModel;
import com.fennoto.common.market.model.NewsDetail;
import com.fennoto.common.market.model.NewsList;
import com.fennoto.common.market.model.NewsListChildren;
import com.fennoto.common.market.model.NewsMine;
import com.fennoto.common.market.service.DataService;
import com.fennoto.common.market.service.GlobalUtil;

import java.util.Vector;

public class NewsDetailActivity extends BaseActivity implements View.OnClickListener{
	
	private NewsDetail newsDetail;
	/**
	 * Items of the list the news came from, taken from the model's subList. It is used for the
	 * position shown in the title, for bounds checks and to build each request.
	 */
	private Vector<NewsListChildren> newsList;
	private ProgressDialog progressDialog;
	/**
	 * Dismisses the progress dialog on any message; the message contents are ignored.
	 */
	private Handler closeProgressDialogHandler = new Handler() {
	        public void handleMessage(Message msg) {
	                if(progressDialog != null) {
	                    progressDialog.dismiss();
	                }
	        }  
	};
	private DataService dataService;
	private Handler handler;
	private Resources res;
	/**
	 * Zero-based position of the shown item in newsList.
	 */
	private int selectedIndex;
	/**
	 * Position being requested by connectServer; it is passed on as "selectedindex" when the
	 * fetched item is opened.
	 */
	private int nextIndex;
	private MainModel model;
	
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any setContentView, which loadText calls later; Android rejects window
        // features requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    	res = getResources();
    	GlobalUtil.setLocale(res);
    }
    
    public void onResume(){
    	super.onResume();
    	// Extras are read again on every resume, so the shown item always comes from the current
    	// intent.
    	if(getIntent().getExtras()!=null){
    		newsDetail = (NewsDetail)getIntent().getExtras().getSerializable("newsdetail");
    		model = (MainModel)getIntent().getExtras().getSerializable("newslist");
    		selectedIndex = getIntent().getExtras().getInt("selectedindex");
    	}else{
    		newsDetail =  null;
    		model = null;
    		selectedIndex = 0;
    	}
    	
    	// Any other model type leaves newsList as it was.
    	if(model instanceof NewsList){
    		this.newsList = ((NewsList)model).subList;
    	}else if(model instanceof NewsMine){
    		this.newsList = ((NewsMine)model).subList;
    	}
        // Must come before loadText, which shows this dialog while a web page loads.
        initProgressDialog();
    	loadText();
    	// Only the tool bar listeners read dataService, and they run on a later tap, so fetching
    	// it after loadText is enough.
    	dataService = DataService.getInstance(0);
		ExitHandler.getInstance(this);
		VersionHandler.getInstance(this);
		
		super.drawTradeTel(this);
		
    }
    
    protected void onPause(){
    	super.onPause();
    }
    
	private void setMenuClickListener(){
		LinearLayout topLinearLayout = (LinearLayout)findViewById(GlobalUtil.getResourcesID(res, "topLinearLayout", "id"));
		// A bar is added only to an empty container, so repeated calls do not stack bars.
		if (topLinearLayout.getChildCount() == 0) {
			ToolBar toolBar = new ToolBar(this, 0, null);
			// For example, source "Wire" with selectedIndex 2 in a 10-item list gives
			// "Wire[3/10]".
			toolBar.setTitleText(newsDetail.source+"["+(selectedIndex+1)+"/"+newsList.size()+"]");
			toolBar.setButtonText(GlobalUtil.getResourcesID(res,"inquiry_text", "string"));
			toolBar.setmOnTabClickListener(new ToolBarMember.OnTabClickListener() {
				public void onTabClick(int imageResourceID) {
					// Taps are told apart by the string resource id used as the member's label.
					if (imageResourceID == GlobalUtil.getResourcesID(res,
							"inquiry_text", "string")) {
						Intent intent = new Intent();
				           intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							intent.setClass(NewsDetailActivity.this, InquiryActivity.class);
							startActivity(intent);
					}
				}
			});
			topLinearLayout.addView(toolBar);
		}
		LinearLayout bottomLinearLayout = (LinearLayout)findViewById(GlobalUtil.getResourcesID(res, "bottomLinearLayout", "id"));
		if (bottomLinearLayout.getChildCount() == 0) {
			ToolBar toolBar = new ToolBar(this, 1, null);
			bottomLinearLayout.addView(toolBar);
			toolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res,
					"prev_news", "string"), GlobalUtil.getResourcesID(res,
					"menu_shangyi1", "drawable"), GlobalUtil.getResourcesID(res,
					"menu_xiayi2", "drawable")));
			toolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res,
					"prev_back", "string"),GlobalUtil.getResourcesID(res,
					"menu_fanhui1", "drawable"), GlobalUtil.getResourcesID(res,
					"menu_fanhui2", "drawable")));
			toolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res,
					"next_news", "string"), GlobalUtil.getResourcesID(res,
					"menu_xiayi1", "drawable"), GlobalUtil.getResourcesID(res,
					"menu_xiayi2", "drawable")));
			toolBar.setmOnTabClickListener(new ToolBarMember.OnTabClickListener() {
				public void onTabClick(int imageResourceID) {
					if (imageResourceID == GlobalUtil.getResourcesID(res,
							"prev_news", "string")) {
						// For example, selectedIndex 3 requests item 2. A non-null
						// dataService.model means an earlier result is still pending, and it also
						// leads to the first-news toast.
						if (selectedIndex > 0
								&& dataService.model == null) {
							nextIndex = selectedIndex -1;
							connectServer();
						} else {
							Toast toast = Toast.makeText(
									NewsDetailActivity.this,
									GlobalUtil.getResourcesID(res,
											"first_news_info", "string"),
									Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
					} else if (imageResourceID == GlobalUtil.getResourcesID(res,
							"next_news", "string")) {
						// For example, in a 10-item list selectedIndex 9 is the last one and shows
						// the last-news toast instead of requesting.
						if (selectedIndex < newsList.size() - 1
								&& dataService.model == null) {
							nextIndex = selectedIndex + 1;
							connectServer();
						} else {
							Toast toast = Toast.makeText(
									NewsDetailActivity.this,
									GlobalUtil.getResourcesID(res,
											"last_news_info", "string"),
									Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
					} else if (imageResourceID == GlobalUtil.getResourcesID(res,
							"prev_back", "string")) {
						backToPrevActivity(false);
					}

				}
			});
		}
    }
    
    private void loadText(){
    	// Only text beginning with the exact prefix http: is treated as a page address; any other
    	// text, null included, is shown as plain text.
    	if(newsDetail.text!=null && newsDetail.text.startsWith("http:")){
    		setContentView(GlobalUtil.getResourcesID(res, "market_newsdetail_web", "layout"));
    		progressDialog.show();
    		TextView tv = (TextView)findViewById(GlobalUtil.getResourcesID(res, "News_Title", "id"));
        	tv.setText(newsDetail.title);
        	tv.setTextSize(18);
    		tv.setTextColor(Color.parseColor("#B35900"));
        	
    		WebView webview = (WebView)findViewById(GlobalUtil.getResourcesID(res, "webview", "id"));
    		webview.getSettings().setJavaScriptEnabled(true);
    		webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
    		webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            webview.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
    		webview.loadUrl(newsDetail.text);
    		
    		// The dialog shown above closes once the page reports 100 percent progress.
    		webview.setWebChromeClient(new WebChromeClient() {
    			public void onProgressChanged(WebView view, int progress) {
    				if(progress == 100 && progressDialog != null) {
    					progressDialog.dismiss();
    				}
    			}
    		});
    	}else{
    		setContentView(GlobalUtil.getResourcesID(res, "market_newsdetail", "layout"));
    		TextView tv = (TextView)findViewById(GlobalUtil.getResourcesID(res, "News_Title", "id"));
        	tv.setText(newsDetail.title);
        	tv.setTextSize(18);
    		tv.setTextColor(Color.parseColor("#B35900"));
    		TextView text = (TextView)findViewById(GlobalUtil.getResourcesID(res, "News_Text", "id"));
        	text.setText(newsDetail.text);
    	}
    	// The bars are built after setContentView because their containers are looked up in the
    	// layout just set.
    	setMenuClickListener();
    }
    
    private void initProgressDialog() {
        Resources res = getResources();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(res.getString(GlobalUtil.getResourcesID(res, "progress_msg", "string")));
        progressDialog.setIndeterminate(true);
        
        progressDialog.setMax(100);
        progressDialog.incrementProgressBy(30);
        progressDialog.incrementSecondaryProgressBy(70);
        // Touches outside and the framework's cancel do not close the dialog. The key listener
        // below closes it on back, and the result handler then sees it is no longer showing.
        progressDialog.setCancelable(false);
        
        setBackgroundDim(0.001f);
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener(){

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if(keyCode == KeyEvent.KEYCODE_BACK){
					progressDialog.dismiss();
				}
				// Returning false lets the back key go on to its normal handling after the
				// dismiss.
				return false;
			}

        });
    }
	
	/**
	 * A dimAmount such as 0.001 leaves the screen behind the dialog almost undimmed while
	 * FLAG_DIM_BEHIND stays set.
	 */
	private void setBackgroundDim(float dimAmount) {
        WindowManager.LayoutParams lp = progressDialog.getWindow().getAttributes();
         lp.dimAmount = dimAmount;
         progressDialog.getWindow().setAttributes(lp);
        progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }
	
	/**
	 * Shows the dialog, requests the item at nextIndex and lets the handler below decide, once the
	 * wait ends, whether to open the result or report a network problem.
	 */
	private void connectServer() {
        progressDialog.show();
	
	// Created here on the calling thread, the click listener's main thread, so handleMessage runs
	// there even though the background thread sends the message.
	handler = new Handler() {
		public void handleMessage(Message msg) {
		        super.handleMessage(msg);
		        // State 1 marks a finished result ready to be taken.
		        if (dataService.model != null
							&& dataService.model.state == 1) {
				    // The lock is held while the result is taken, so the clearing check at the end
				    // of the other branch cannot remove it.
				    GlobalUtil.modelLock = true;
				    if (dataService.model instanceof NewsDetail) {
				    	newsDetail = (NewsDetail) dataService.model;
						dataService.model = null;
						GlobalUtil.modelLock = false;
						// If the user closed the dialog with back, the fetched item is stored in
						// newsDetail but not opened.
						if(progressDialog.isShowing()){
							Intent intent = new Intent();
							   intent.setClass(NewsDetailActivity.this, NewsDetailActivity.class);
				        	 Bundle bundle = new Bundle();
				 			 bundle.putInt("selectedindex", nextIndex);
				        	 bundle.putSerializable("newslist", model);
				        	 bundle.putSerializable("newsdetail", newsDetail);
				        	 intent.putExtras(bundle);
				        	 intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				        	 // REORDER_TO_FRONT brings an existing instance forward instead of
				        	 // stacking a new one; the bundle carries what onResume reads.
				        	 startActivity(intent);
						}
						progressDialog.dismiss();
				    }
				    GlobalUtil.modelLock = false;
		        } else {
		            if(progressDialog.isShowing()){
		            	 progressDialog.dismiss();
		            	 // A timer at or above Const.TIME_OUT leads to the login screen; a shorter
		            	 // wait offers a retry or going back.
		            	 if (dataService.timer >= Const.TIME_OUT) {
		                     new AlertDialog.Builder(NewsDetailActivity.this).setTitle(GlobalUtil.getResourcesID(res,"net_close","string")).setPositiveButton(
		                                    GlobalUtil.getResourcesID(res,"dialog_ok", "string"),
		                                    new DialogInterface.OnClickListener() {
		                                            public void onClick(DialogInterface dialog,
		                                                            int whichButton) {
		                                            	Intent intent = new Intent();
		                                        		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		                                        		intent.setClass(NewsDetailActivity.this, LoginActivity.class);
		                                        		startActivity(intent);
		                                            }
		                                    }).create().show();
		                            } else {
		                                    new AlertDialog.Builder(NewsDetailActivity.this)
		                                                    .setTitle(
		                                                    		GlobalUtil.getResourcesID(res,"net_busy_refresh","string"))
		                                                    .setPositiveButton(
		                                                                    GlobalUtil.getResourcesID(res,"dialog_ok", "string"),
		                                                                    new DialogInterface.OnClickListener() {
		                                                                            public void onClick(
		                                                                                            DialogInterface dialog,
		                                                                                            int whichButton) {
		                                                                                    // Retrying resets the dim and runs connectServer
		                                                                                    // again with the same nextIndex.
		                                                                                    setBackgroundDim(0.001f);
		                                                                                    connectServer();
		                                                                            }
		                                                                    })
		                                                    .setNegativeButton(
		                                                                            GlobalUtil.getResourcesID(res,"dialog_cancel","string"),
		                                                                            new DialogInterface.OnClickListener() {
		                                                                                    public void onClick(
		                                                                                                    DialogInterface dialog,
		                                                                                                    int whichButton) {
		                                                                                            backToPrevActivity(false);
		                                                                                    }
		                                                                            }).create().show();
		                            }
		            }
		            // Clears a finished result that is present at this point when no handler holds
		            // the lock, so prev and next can be used again.
		            if (!GlobalUtil.modelLock && dataService.model != null
									&& dataService.model.state == 1) {
							dataService.model = null;
		            }
		        }  
		}
    };
	
	// For an index out of range no request starts, and the dialog shown above stays up.
	if (nextIndex >= 0
			&& nextIndex < newsList.size()) {    	
		NewsListChildren selectedNewsListChildren = newsList.get(nextIndex);
		// A stub with state 0 carries the list entry's id, source, title and date; newsDetail now
		// refers to this stub until a result replaces it.
		newsDetail = new NewsDetail();
		newsDetail.newsId = selectedNewsListChildren.newsId;
		newsDetail.source = selectedNewsListChildren.source;
		newsDetail.title = selectedNewsListChildren.title;
		newsDetail.issueDate = selectedNewsListChildren.issueDate;
		newsDetail.state = 0;
		dataService = DataService.getInstance(0);
		dataService.searchNewsDetail(newsDetail);
		new Thread(new Runnable(){
			public void run() {
				try{
					// Blocks this thread until the wait for the stub ends, or throws
					// QueryTimeoutException.
					Tools.waittingForResponse(newsDetail);
				handler.sendEmptyMessage(0);
				} catch (QueryTimeoutException e) {
					handleQueryTimeout(e.getModel());
					// Clearing the model after a timeout lets the prev and next buttons request
					// again.
					dataService.model = null;
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
				}
			}
		}).start();
    	}
	}
    /**
     * Taps on views are not handled here; navigation goes through the tool bar listeners.
     */
    public void onClick(View v) {
    }
    
}
