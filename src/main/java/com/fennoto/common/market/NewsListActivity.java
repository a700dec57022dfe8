/*
 * Shows one category's news as a paged list and opens the chosen item. It can also re-query the
 * list at a fixed interval. connectServer asks DataService for a list page or an item's detail,
 * and a helper thread blocks in Tools.waittingForResponse until an answer arrives. That thread
 * then messages handler, which reads dataService.model and does one of three things: replaces
 * newsList, appends a further page to it, or opens the detail or PDF screen. currId selects the
 * request kind: -1 means a list, any other value a news id. The volatile isLoop and thread fields
 * let onPause and the refresh tab stop the background loop in run.
 */
package com.fennoto.common.market;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.fennoto.common.common.component.ToolBar;
import com.fennoto.common.common.component.ToolBarMember;
import com.fennoto.common.common.util.Tools;
import com.fennoto.common.market.exception.QueryTimeoutException;
import com.fennoto.common.market.model.NewsDetail;
import com.fennoto.common.market.model.NewsList;
import com.fennoto.common.market.model.NewsListChildren;
import com.fennoto.common.market.service.DataService;
import com.fennoto.common.market.service.GlobalUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;

import org.apache.http.HttpEntity;

/**
 * @ClassName: NewsListActivity
 * @Description: 新闻列表
 */
public class NewsListActivity extends BaseActivity implements View.OnClickListener,Runnable{

	private TableRow.LayoutParams tableParams;	
	private TableRow.LayoutParams viewParams;
	private Resources res;
	/**
	 * The list currently drawn. A what=0 answer replaces it, and a what=1 answer (from
	 * loadMoreData) appends its rows and raises resNum.
	 */
	private NewsList newsList;
	/**
	 * Request object for the latest list query; handler swaps it for the answered model, and run
	 * re-sends it.
	 */
	private NewsList tempnewsList;
	private NewsDetail newsDetail;
	private String title;
	/**
	 * Time of the last accepted row tap; onClick ignores taps within 2000 ms of it, so one tap
	 * cannot start two detail requests.
	 */
	private long timeCounter;
	/**
	 * Index of the highlighted row; keyUp and keyDown wrap it within row_length.
	 */
	private int row_selected = 0;
	/**
	 * Row count from the last showList; 0 turns the D-pad keys into no-ops.
	 */
	private int row_length = 0;
	
	private int categoryId;
	private static final int FP = LinearLayout.LayoutParams.FILL_PARENT;
	private static final int WC = LinearLayout.LayoutParams.WRAP_CONTENT;

	private ProgressDialog progressDialog;
	/**
	 * -1 makes connectServer fetch the list and makes handler treat the answer as a list; a news
	 * id makes both work on that item's detail.
	 */
	private int currId = -1;
	
	/**
	 * onClick sets this to false before opening an item, so the next onResume redraws the cached
	 * list instead of fetching again; onResume sets it back to true.
	 */
	private Boolean refreshWhenBack=true; 
	
	private DataService dataService;
	private int textWidth;
	
	/** 标志当前是否有线程在运行*/
	private volatile boolean isLoop = true;
	/**
	 * Only the thread stored here keeps looping in run; storing null or another thread ends the
	 * old loop after its current sleep.
	 */
	private volatile Thread thread = null;
	
	
	/**
	 * Written by SaveData on the download thread; handler copies it into a final local before
	 * posting PDFActivity.
	 */
	private  String pdfname = "";
	private  String fileDir = "/mnt/sdcard/SMXDown";
	private  File file;
	/**
	 * Filled by getFilePathName with files keyed by last-modified time, so firstKey is the oldest;
	 * files sharing a timestamp keep only the last one seen.
	 */
	private TreeMap<Long,File> tm;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature must be requested before setContentView, so this order is required.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		res = getResources();
		GlobalUtil.setLocale(res);
		setContentView(GlobalUtil.getResourcesID(res, "market_newslist", "layout"));
		initProgressDialog();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		TableLayout tableLayout = (TableLayout) findViewById(GlobalUtil.getResourcesID(res, "News_TableLayout", "id"));
		// Clears old rows so a stale list is not shown while a new one loads.
		tableLayout.removeAllViews();
		
		// Extras are read on every resume; without extras the title is null and category 0 is
		// queried.
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null){
			title = getIntent().getExtras().getString("title");
			categoryId = getIntent().getExtras().getInt("categoryid");
		}
		else{
			title = null;
			categoryId = 0;
		}

		LinearLayout topLinearLayout =(LinearLayout) findViewById(GlobalUtil.getResourcesID(res, "topLinearLayout", "id"));
		ToolBar topToolBar;
		// Reuses the toolbar that an earlier resume added, so repeated resumes do not stack
		// toolbars.
		if(topLinearLayout.getChildCount()==0){
			topToolBar = new ToolBar(this,0,null);
			topLinearLayout.addView(topToolBar);
		}else{
			topToolBar = (ToolBar) topLinearLayout.getChildAt(0);
		}
	    topToolBar.setTitleText(title);
	    topToolBar.setButtonText(GlobalUtil.getResourcesID(res, "inquiry_text", "string"));
		topToolBar.setmOnTabClickListener(new ToolBarMember.OnTabClickListener() {
			@Override
			public void onTabClick(int ID) {
				if(GlobalUtil.getResourcesID(res, "inquiry_text", "string")==ID){
					Intent intent = new Intent();
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					intent.setClass(NewsListActivity.this,InquiryActivity.class);
					startActivity(intent);
				}
			}
		});
		
		textWidth = getWindowManager().getDefaultDisplay().getWidth();
		// Divider line: full width, 1 px high, with 5 px above and below.
		viewParams = new TableRow.LayoutParams(FP, 1);
		viewParams.topMargin = 5;
		viewParams.bottomMargin = 5;
		
		// Resetting currId makes any fetch below a list request rather than a detail request.
		currId = -1;
		// Coming back after a row tap with rows still cached, the list is redrawn from memory;
		// otherwise the first page is fetched behind the progress dialog.
		if(refreshWhenBack==false && newsList!=null && newsList.resNum>0){
			//从下一级画面返回
			refreshWhenBack=true;
			showList();
		}else{
			dataService =DataService.getInstance(0);

			progressDialog.show();	
			connectServer();
		}
		setMenuClickListener();
	}
	
	@Override
	protected void onPause() {
		// 停止线程
		isLoop = false;
		thread=null;
		super.onPause();		
	}
	
	/**
	 * Builds the toolbars only when their containers are empty. After onResume the top one exists,
	 * so normally only the bottom bar is built, once.
	 */
	private void setMenuClickListener(){
		LinearLayout topLinearLayout =(LinearLayout) findViewById(GlobalUtil.getResourcesID(res, "topLinearLayout", "id"));
		ToolBar topToolBar;
		if(topLinearLayout.getChildCount()==0){
			topToolBar = new ToolBar(this,0,null);
			topToolBar.setTitleText(title);
			topToolBar.setButtonText(GlobalUtil.getResourcesID(res, "inquiry_text", "string"));
			topToolBar.setmOnTabClickListener(new ToolBarMember.OnTabClickListener() {
				@Override
				public void onTabClick(int ID) {
					if(ID == GlobalUtil.getResourcesID(res, "inquiry_text", "string")){
						Intent intent = new Intent();
						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						intent.setClass(NewsListActivity.this,InquiryActivity.class);
						startActivity(intent);
					}
				}
			});
			topLinearLayout.addView(topToolBar);
		}	
		LinearLayout bottomLinearLayout =(LinearLayout) findViewById(GlobalUtil.getResourcesID(res, "bottomLinearLayout", "id"));
		if(bottomLinearLayout.getChildCount()==0){
			ToolBar bottomToolBar = new ToolBar(this,1,null);
			bottomLinearLayout.addView(bottomToolBar);
			bottomToolBar.addToolBarMember(new ToolBarMember(
					GlobalUtil.getResourcesID(res, "bottom_choice", "string"),
					GlobalUtil.getResourcesID(res, "menu_zixuan1", "drawable"),
					GlobalUtil.getResourcesID(res, "menu_zixuan2", "drawable")
					));
			
			bottomToolBar.addToolBarMember(new ToolBarMember(
					GlobalUtil.getResourcesID(res, "bottom_rank", "string"),
					GlobalUtil.getResourcesID(res, "menu_paihangbang1", "drawable"),
					GlobalUtil.getResourcesID(res, "menu_paihangbang2", "drawable")
				));
			bottomToolBar.addToolBarMember(new ToolBarMember(
					GlobalUtil.getResourcesID(res, "bottom_index", "string"),
					GlobalUtil.getResourcesID(res, "menu_zhishu1", "drawable"),
					GlobalUtil.getResourcesID(res, "menu_zhishu2", "drawable")
				));
			
			bottomToolBar.addToolBarMember(new ToolBarMember(
					GlobalUtil.getResourcesID(res, "bottom_refresh", "string"),
					GlobalUtil.getResourcesID(res, "menu_shuanxin1", "drawable"),
					GlobalUtil.getResourcesID(res, "menu_shuanxin2", "drawable")
			));
			
			bottomToolBar.addToolBarMember(new ToolBarMember(
					GlobalUtil.getResourcesID(res, "bottom_back", "string"),
					GlobalUtil.getResourcesID(res, "menu_fanhui1", "drawable"),
					GlobalUtil.getResourcesID(res, "menu_fanhui2", "drawable")
			));
			
			// Tab IDs are the label string resource IDs passed to each ToolBarMember, so each tab
			// is matched by its label resource.
			bottomToolBar.setmOnTabClickListener(new ToolBarMember.OnTabClickListener() {
				@Override
				public void onTabClick(int ID) {
					Intent intent = new Intent();
					if(ID == GlobalUtil.getResourcesID(res, "bottom_choice", "string")){
						intent.setClass(NewsListActivity.this,ChoiceList.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(intent);
					}
					else if(ID == GlobalUtil.getResourcesID(res, "bottom_rank", "string")){
						intent.setClass(NewsListActivity.this,RankList.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(intent);	
					}
					else if(ID == GlobalUtil.getResourcesID(res, "bottom_index", "string")){
						intent.setClass(NewsListActivity.this,IndexList.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(intent);						
					}
					else if(ID == GlobalUtil.getResourcesID(res, "bottom_refresh", "string")){
						// Refresh stops the periodic loop and sets currId to -1, so connectServer
						// fetches page one and handler replaces newsList.
						isLoop  = false;
						thread = null;
						currId = -1;
						progressDialog.show();
						connectServer();
					}
					else if(ID ==GlobalUtil.getResourcesID(res, "bottom_back", "string")){
						intent.setClass(NewsListActivity.this,NewsCategoryActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(intent);						
					}
				}
			});
		}
	}
	
	private void showList(){
		if(newsList!=null && newsList.subList.size()>0){
			// Shows the page as [current/total] at 20 per page. For example, resFromPos 40 and
			// totalRecords 45 give 40/20+1 = 3 and (44/20)+1 = 3, so "[3/3]".
			setTitle(this.title+"["+(newsList.resFromPos/20+1)+"/"+(((newsList.totalRecords-1)/20)+1)+"]");
			
			row_length = newsList.subList.size();
			
			TableLayout tableLayout = (TableLayout) findViewById(GlobalUtil.getResourcesID(res, "News_TableLayout", "id"));
			tableLayout.removeAllViews();
		
			// The default TextView font metrics give a line height; it is tripled and halved here.
			Paint.FontMetrics fm = new TextView(NewsListActivity.this).getPaint().getFontMetrics();
		    int fontHeight =  (int) Math.ceil(fm.descent - fm.top);
			tableParams = new TableRow.LayoutParams(FP, WC);	
			fontHeight=fontHeight*3;
			int h = fontHeight>>1;
			for (int i = 0; i < row_length; i++) {
				NewsListChildren node = newsList.subList.get(i);
				// Every row except the first gets a divider line above it.
				if (i > 0) {
					View view = new View(this);
					view.setBackgroundColor(res.getColor(GlobalUtil.getResourcesID(res, "line_color", "color")));
					tableLayout.addView(view, viewParams);
				}
				TableRow tableRow = new TableRow(this);
					//设置行背景颜色
					tableRow.setId(i);
					// Unselected rows show their metadata line in brown; the selected row gets a
					// blue background and an empty font colour.
					String cl = "#B35900";
					if (i == row_selected) {
						tableRow.setBackgroundColor(Color.parseColor("#107DEF"));
						cl="";
					}
					
					// HTML text: an indented title, then a small line with source, date, time and
					// the 1-based row number, e.g. "(3)" for index 2.
					StringBuffer sb = new StringBuffer();
					sb.append("&nbsp;&nbsp;"+node.title);
					sb.append(String.format("<br/><small><font color='"+cl+"'>"));
					sb.append(node.source);
					sb.append(" ");
					sb.append(node.issueDateStr);
					sb.append(" ");
					sb.append(node.issueTimeStr);
					sb.append(" ");
					sb.append(String.format("(%d)", i+1));
					sb.append("</font></small>");
					
					TextView tv=new TextView(this);
					tv.setText(Html.fromHtml(sb.toString()));
					tv.setSingleLine(false);
					tv.setWidth(textWidth);
					tv.setGravity(Gravity.CENTER_VERTICAL);
					tv.setPadding(10, 5, 10, 5);
					tv.setTextSize(18);
					
					tableRow.addView(tv,tableParams);
					tableRow.setOnClickListener(this);				
				tableLayout.addView(tableRow, tableParams);
			}
			
			// Records not yet fetched. For example, 45 total minus (fromPos 0 + resNum 40) leaves
			// 5, which adds the load-more button.
			int leftRecords = newsList.totalRecords-(newsList.fromPos+newsList.resNum);
			if(leftRecords>0){
				TableRow tableRow = new TableRow(this);
				final Button bt = new Button(this);
				String news_appendstr1 = this.getString(GlobalUtil.getResourcesID(res, "news_append1", "string")).toString();
				String news_appendstr2 = this.getString(GlobalUtil.getResourcesID(res, "news_append2", "string")).toString();
				bt.setText(news_appendstr1+String.valueOf(leftRecords)+news_appendstr2);
				tableRow.addView(bt,tableParams);
				tableLayout.addView(tableRow, tableParams);			
				
				bt.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v){
						// Hides the button, shows the dialog, and after a 2-second delay on the
						// handler calls loadMoreData; the button is made visible again first.
						bt.setVisibility(View.GONE);
						progressDialog.show();
						handler.postDelayed(new Runnable(){
							@Override
							public void run() {
								bt.setVisibility(View.VISIBLE);
								loadMoreData();
							}
					     }, 2000);
					};
				});				
			}
		} 
		// Called even when there are no rows to draw.
		super.drawTradeTel(NewsListActivity.this);
	}
	
	private void loadMoreData(){
		// The next page starts after the rows already held, e.g. 0 + 20 = 20; if that reaches
		// totalRecords, the dialog closes and nothing is requested.
		int fromPos = newsList.resFromPos+newsList.resNum;
		if(fromPos>=newsList.totalRecords){
			if(progressDialog!=null){
				progressDialog.dismiss();
			}
			return;
		}
		tempnewsList = new NewsList();
		tempnewsList.newsClassifyId = this.categoryId;
		tempnewsList.fromPos = fromPos;
		tempnewsList.reqNum = 20;
		tempnewsList.state =0;

		dataService =DataService.getInstance(0);
		// modelLock is cleared before each request; handler sets it while it takes the model and
		// clears it again.
		GlobalUtil.modelLock=false;
		dataService.searchNewsList(tempnewsList);

		new Thread(new Runnable(){
			@Override
			public void run() {
				try {
					Tools.waittingForResponse(tempnewsList);
					// what=1 tells handler to append this page rather than replace the list.
					handler.sendEmptyMessage(1);
				} catch (QueryTimeoutException e) {
					// On timeout the pending model is dropped and the dialog is dismissed from
					// this background thread.
					handleQueryTimeout(tempnewsList);
					dataService.model = null;
					if(progressDialog!=null)
						progressDialog.dismiss();
				}
			}
		}).start();
	}
	
	@SuppressWarnings("unused")
	private Bitmap execScaleXY(Bitmap soucreIcon, float scaleWidth, float scaleHeight) {
		Bitmap result = null;
		if (scaleWidth == 0 && scaleHeight == 0) {
		} else {
			int w = soucreIcon.getWidth();
			int h = soucreIcon.getHeight();

			float scaleValue;
			if (scaleWidth == 0) {
				scaleValue = scaleHeight / h;
			} else if (scaleHeight == 0) {
				scaleValue = scaleWidth / w;
			} else {
				float sclaeValueHeight = scaleHeight / h;
				float sclaeValueWidth = scaleWidth / w;
				scaleValue = sclaeValueHeight > sclaeValueWidth ? sclaeValueWidth: sclaeValueHeight;
			}

			Matrix matrix = new Matrix();
			matrix.postScale(scaleValue, scaleValue);
			result = Bitmap.createBitmap(soucreIcon, 0, 0, w, h, matrix, true);
			
			if (!soucreIcon.isRecycled()) {
				soucreIcon.recycle();
			}
		}

		return result;
	}
	
	private void initProgressDialog() {
		Resources res = this.getResources();
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(res.getString(GlobalUtil.getResourcesID(res, "progress_msg", "string")));
		progressDialog.setIndeterminate(true);
		progressDialog.setMax(100);
		progressDialog.incrementProgressBy(30);
		progressDialog.incrementSecondaryProgressBy(70);
		// Not cancelable by touch, but the key listener still dismisses it on Back; returning
		// false leaves the key unconsumed.
		progressDialog.setCancelable(false);
		setBackgroundDim(0.001f);
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
          @Override
		  public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
		        if (keyCode == KeyEvent.KEYCODE_BACK) {
		           progressDialog.dismiss();
		        }
				return false;
		    }
		});
	}
	
	/**
	 * A dim of 0.001 keeps the dim-behind flag on while leaving the screen almost undimmed.
	 */
	private void setBackgroundDim(float dimAmount) {
	    WindowManager.LayoutParams lp = progressDialog.getWindow().getAttributes();
	    lp.dimAmount = dimAmount;
	    progressDialog.getWindow().setAttributes(lp );
	    progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}
	
	/**
	 * Re-enables the loop, fetches the list, and starts a refresh thread only when an interval is
	 * set and no refresh thread is alive, so at most one is started here.
	 */
	@Override
	protected void refreshUIData(){
		isLoop = true;
		currId = -1;
		progressDialog.show();	
		setBackgroundDim(0.001f);		
		connectServer();	
		//打开定时
		if(GlobalUtil.interval_time>0 && (thread==null || !thread.isAlive())){
			thread = new Thread(this);
			thread.start();
		}
	}

	private void connectServer() {
		// currId < 0 requests the first 20 items of the category. Otherwise it requests the detail
		// of row_selected, so currId must belong to that row.
		if (currId < 0) {
			tempnewsList = new NewsList();
			tempnewsList.newsClassifyId = this.categoryId;
			tempnewsList.fromPos = 0;
			tempnewsList.reqNum = 20;
			tempnewsList.state =0;

			dataService =DataService.getInstance(0);
			GlobalUtil.modelLock=false;
			dataService.searchNewsList(tempnewsList);
			
			new Thread(new Runnable(){
				@Override
				public void run() {
					try {
						Tools.waittingForResponse(tempnewsList);
						// Both list and detail answers use what=0; handler tells them apart by
						// currId and the model type.
						handler.sendEmptyMessage(0);
					} catch (QueryTimeoutException e) {
						handleQueryTimeout(tempnewsList);
						dataService.model = null;
						if(progressDialog!=null)
							progressDialog.dismiss();
					}
				}
			}).start();
		} else {
			NewsListChildren child = newsList.subList.get(row_selected);
			newsDetail = new NewsDetail();
			newsDetail.newsId = currId;
			newsDetail.source = child.source;
			newsDetail.title = child.title;
			newsDetail.issueDate= child.issueDate;
			newsDetail.state =0;
			
			dataService =DataService.getInstance(0);
			GlobalUtil.modelLock=false;
			dataService.searchNewsDetail(newsDetail);
			new Thread(new Runnable(){
				@Override
				public void run() {
					try {
						Tools.waittingForResponse(newsDetail);
						handler.sendEmptyMessage(0);
					} catch (QueryTimeoutException e) {
						handleQueryTimeout(newsDetail);
						dataService.model = null;
						if(progressDialog!=null)
							progressDialog.dismiss();
					}
				}
			}).start();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_UP:
				keyUp();
				break;
				
			case KeyEvent.KEYCODE_DPAD_DOWN:
				keyDown();
				break;
	
			case KeyEvent.KEYCODE_DPAD_CENTER:
				// Ignores Enter when no list is loaded or the selection is out of range.
				if (newsList == null || row_selected >= newsList.subList.size())
					break;
				progressDialog.show();
				setBackgroundDim(0.001f);
				// Setting currId before connectServer switches it from a list request to a detail
				// request.
				currId = newsList.subList.get(row_selected).newsId;
				connectServer();
				break;
				
			// Back returns to the category screen and consumes the key instead of the default
			// finish.
			case KeyEvent.KEYCODE_BACK: 
				Intent intent = new Intent();
				intent.setClass(NewsListActivity.this,NewsCategoryActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);	
				return true;
			default:
				break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void keyUp() {
		if (row_length == 0)
			return;
		// Wraps upward: with 5 rows, row 0 becomes (0-1+5)%5 = 4.
		row_selected = (row_selected - 1 + row_length) % row_length;
		showList();
	}

	private void keyDown() {
		if (row_length == 0)
			return;
		// Wraps downward: with 5 rows, row 4 becomes 0.
		row_selected = (row_selected + 1) % row_length;
		showList();
	}

	@Override
	public void onClick(View v) {
		// Only list rows carry this listener, and their ids are indices; taps within 2 seconds of
		// the last accepted one are ignored.
		if (v.getId() < newsList.subList.size() && 
				 (System.currentTimeMillis() - timeCounter) > 2000) {
			refreshWhenBack=false;
			row_selected = v.getId();
			currId =newsList.subList.get(row_selected).newsId;
			showList();
			timeCounter = System.currentTimeMillis();
			progressDialog.show();
			connectServer();
		}
	}

	@Override
	public void run() {
		try{
			while (isLoop && thread == Thread.currentThread()) {
				// Polls only when no answer is pending and the screen is in list mode. It reuses
				// tempnewsList with state reset to 0, and the what=0 answer replaces newsList.
				if (dataService.model == null && currId <0) {
					tempnewsList.state = 0;
					GlobalUtil.modelLock=false;
					dataService.searchNewsList(tempnewsList);
					try {
						Tools.waittingForResponse(tempnewsList);
						handler.sendEmptyMessage(0);
					}catch(QueryTimeoutException e){
						// A timeout ends this loop, but only if this thread is still the
						// registered one.
						if (thread == Thread.currentThread()) {
							isLoop =false;
							thread = null;
						}
						handleQueryTimeout(tempnewsList);
						dataService.model = null;
						if(progressDialog!=null)
							progressDialog.dismiss();
					}
				}
				// Sleeps interval_time seconds between polls; an interval of 0 or less ends the
				// loop after one pass.
				if(GlobalUtil.interval_time>0){
					int w = GlobalUtil.interval_time*1000;
					Thread.sleep(w);
				}else{
					isLoop = false;
				};
			}
			// Clears the registration on exit so refreshUIData can start a new thread.
			if (thread == Thread.currentThread()) {
				isLoop = false;
				thread = null;
			}
		}catch (Exception e) {
			Log.e("NewsListActivity","e:"+e);
		}
	}
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Without a usable answer (null, or state other than 1) the dialog is closed and
			// nothing is drawn.
			if(dataService.model==null || dataService.model.state !=1){
				if (progressDialog.isShowing())
					progressDialog.dismiss();
				if(GlobalUtil.modelLock==false && dataService.model!=null && dataService.model.state==1)
					dataService.model = null;	
				return ;
			}
			
			// A non-negative currId means a detail was requested; the model is taken under
			// modelLock and cleared so it is not handled twice.
			if(currId>-1){
				GlobalUtil.modelLock=true;
				if(dataService.model instanceof NewsDetail){
				 newsDetail = (NewsDetail) dataService.model;
				 dataService.model = null;
				 GlobalUtil.modelLock=false;
				// Opens nothing if the dialog was already dismissed, e.g. by Back, which acts as a
				// cancel.
				if(progressDialog.isShowing()){
					  // Detail text naming a PDF is treated as a download URL. The file is fetched
					  // off the main thread, and PDFActivity is started on the main thread only if
					  // SaveData succeeds.
					  if (newsDetail.text.contains(".PDF") ||
							  newsDetail.text.contains(".pdf") ) {
						   final String pdfUrl = newsDetail.text;
						   new Thread(new Runnable(){
							@Override
							public void run() {
						   if(SaveData(pdfUrl)){
							final String name = pdfname;
							handler.post(new Runnable(){
								@Override
								public void run() {
						    Intent intent2 = new Intent(NewsListActivity.this,PDFActivity.class);
						    intent2.putExtra("pdf", name);
						    startActivity(intent2);
								}
							});
						   }
							}
						   }).start();
					  }else{
						  Intent intent = new Intent();
						  intent.setClass(NewsListActivity.this,NewsDetailActivity.class);
						  Bundle bundle=new Bundle();
							bundle.putInt("selectedindex", row_selected);
							// Passes the whole list and the selected index to the detail screen.
							bundle.putSerializable("newslist", newsList);
						    bundle.putSerializable("newsdetail", newsDetail);
						    intent.putExtras(bundle);
						    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						    startActivity(intent);
						}
				}
				progressDialog.dismiss();
				}
				GlobalUtil.modelLock=false;
			   }else if(dataService.model instanceof NewsList){
				   //newsList
				    GlobalUtil.modelLock=true;
				    tempnewsList = (NewsList)dataService.model; 
				    dataService.model = null;
				    GlobalUtil.modelLock=false;
				    
				    // what=1 comes from loadMoreData and appends the page when it holds rows;
				    // what=0 replaces the list.
				    if(msg.what==1){
				    	if(tempnewsList.resNum>0){
				    		newsList.totalRecords = tempnewsList.totalRecords;
				    		newsList.resNum+=tempnewsList.resNum;
				    		newsList.subList.addAll(tempnewsList.subList);
				    	}
				    }else{
				    	newsList = tempnewsList;
				    }
					
					showList();		
					progressDialog.dismiss();
			   }
		}};
		
		
		  /**
		   * 将输入流保存到文件
		   * @param file  new file("/abc.xx")
		   * @param is Inputstream
		   */
		  private  void sava(File file,InputStream is){
			// Creates a missing parent folder. If the folder exists and the file already has data,
			// it returns without reading the stream.
			if(is!=null&&file!=null){
			       if(file.getParentFile().exists()==false)
			       {
			        file.getParentFile().mkdirs();
			       }
			       else if(file.getParentFile().exists()&&file.length()!=0){
			        return;
			       }
			              try {
						FileOutputStream out = new FileOutputStream(file);
						try {
				        int len = -1;
				        byte[] b = new byte[512];
				                  // Copies in 512-byte chunks; on an IOException the partial file
				                  // is deleted so a later SaveData does not treat it as cached.
				                  while((len=is.read(b))!=-1){
				                           out.write(b,0,len);
				                           out.flush();
				                  }
						} finally {
				                  out.close();
						}
				                  Log.i("info", "下载完成");
			               } catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
						file.delete();
					}
			}
		}
		  /**
		   * 删除文件
		   * @param filePathAndName 包括目录的路径
		   */
		  private  void delete(String filePathAndName) {
			  File file = new File(filePathAndName);
			if (file.exists()) {
				file.delete();
			}
		}
		  private File[] getFilePathName(File file) {
              // If listFiles returns null, reading its length throws, and SaveData's catch turns
              // that into false.
              File[] subFile = file.listFiles();
               tm=new TreeMap<Long,File>();
               int x=0;
               int length = subFile.length;
               while(x<length)//遍历所有文件
               {
                       File path = subFile[x];
                       Long datetime=new Long(path.lastModified());
                       tm.put(datetime, path);//存入时间
                       x++;
               }

                // The keys iterate in ascending time order, oldest first, and each file is printed
                // with its timestamp.
                Set<Long> set=tm.keySet();
                Iterator<Long> it=set.iterator();
                while(it.hasNext())
                {
                      Object key=it.next();
                      Object objValue=tm.get(key);
                       File tempFile=(File)objValue;
                      System.out.println(tempFile.getPath()+"\t======"+key);
              }
			return subFile;

      }


	/**
	* downloadUrl:路径
	*/
     public boolean SaveData(String downloadUrl){
	try {
		boolean bfsc = false;

	    // Without mounted external storage nothing is downloaded and false is returned.
	    if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
        	 // A URL ending in .pdf keeps its last path segment as the name, e.g. "a/b/report.pdf"
        	 // gives "report.pdf"; any other URL uses its last 9 characters plus ".PDF".
        	 if(downloadUrl.endsWith(".pdf") || downloadUrl.endsWith(".PDF") ){
        	   pdfname = downloadUrl.substring(downloadUrl.lastIndexOf("/")+1,
        			      downloadUrl.length());
        	}else{
        	   pdfname = downloadUrl.substring(downloadUrl.length()-9, downloadUrl.length()) + ".PDF";
        	}
        	file = new File(fileDir+"/"+pdfname);
        	File fil = new File(fileDir);
        	Log.i("info===", fil.exists() + "===" + pdfname);
        	// A non-empty file with the same name is reused without downloading.
        	if(file.getParentFile().exists() && file.length()!=0){
               bfsc = true;
            }else {
                if(fil.exists()){
                    File[] subfile = getFilePathName(fil);
                    Log.i("info", subfile.length +"---");
                    // With 15 or more files in the folder, the oldest one is deleted before the
                    // new download.
                    if(subfile.length >=15){
                        delete(tm.get(tm.firstKey()).getPath());
                    }
                }
                HttpEntity entity = HttpEntityUtil.getEntity(downloadUrl);
                InputStream inputStream = entity.getContent();
                sava(file,inputStream);
                inputStream.close();
                // Success means the file now holds data; any exception above returns false.
                bfsc = file.length()!=0;
              }
       	}
	  return bfsc;
	  } catch (Exception e) {
	    e.printStackTrace();
	  }
	  return false;
	}

}
