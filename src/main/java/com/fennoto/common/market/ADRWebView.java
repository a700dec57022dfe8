/*
 * Shows a market data web page, chosen by the intent extras, between a top title toolbar and a
 * bottom navigation toolbar. onCreate only inflates the layout, and onResume does the rest on
 * every resume: it weights the three layout areas by orientation, reads the page type, title and
 * stock code, prefixes the title, builds the toolbars, and swaps in a fresh web view through
 * showWebPage. The bottom toolbar's tab listener and the page-finished callback share one job,
 * which is to set the prev/next icons from the web view's history. Both read toolbar members 1 and
 * 2, so they depend on the order in which setMenuClickListener adds them.
 */
package com.fennoto.common.market;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.fennoto.common.common.component.ProgressDynDialog;
import com.fennoto.common.common.component.ToolBar;
import com.fennoto.common.common.component.ToolBarMember;
import com.fennoto.common.common.util.Tools;
import com.fennoto.common.market.service.GlobalUtil;

/**
 * ADR板块
 * 
 */
public class ADRWebView extends BaseActivity {

	private LinearLayout layout;
	/**
	 * Selects which page showWebPage loads (0 to 3) and whether initTitle adds a code prefix; it
	 * is reassigned on every resume.
	 */
	private int type=1;
	private String stockCode;
	private String title;
	private WebView webView;
	
	private ToolBar topToolBar;
	private ToolBar bottomToolBar;
	private ProgressDynDialog progressDialog;
	private Resources res;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        res = getResources();
        // Runs before the layout is inflated, so the resources the layout uses are resolved after
        // the locale call.
        GlobalUtil.setLocale(res);
        
        setContentView(GlobalUtil.getResourcesID(res, "market_adr", "layout"));
    }
    
    

    @Override
    public void onResume() {
        super.onResume();
        
        // 顶部标题
        LinearLayout topLayoutView = (LinearLayout)findViewById(GlobalUtil.getResourcesID(res, "topLinearLayout", "id"));
    	// 实际列表主体
    	LinearLayout bodyLayoutView = (LinearLayout)findViewById(GlobalUtil.getResourcesID(res, "bodyLinearLayout", "id"));
    	// 底部菜单
    	LinearLayout bottomLayoutView = (LinearLayout)findViewById(GlobalUtil.getResourcesID(res, "bottomLinearLayout", "id"));
    	
    	// The weights are changed on the existing LayoutParams objects in place. Landscape uses
    	// 4.3 / 1.6 / 4.3 and portrait uses 4.5 / 1 / 4.5 for the top, body and bottom areas.
    	if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
    		LinearLayout.LayoutParams topLinearLayoutLayoutParams = (LinearLayout.LayoutParams)topLayoutView.getLayoutParams();
    	    topLinearLayoutLayoutParams.weight = (float) 4.3;
    	    
    		LinearLayout.LayoutParams bodyLinearLayoutLayoutParams = (LinearLayout.LayoutParams)bodyLayoutView.getLayoutParams();
    	    bodyLinearLayoutLayoutParams.weight = (float) 1.6;
    	    
    		LinearLayout.LayoutParams bottomLinearLayoutLayoutParams = (LinearLayout.LayoutParams)bottomLayoutView.getLayoutParams();
    	    bottomLinearLayoutLayoutParams.weight = (float) 4.3;
    	} else {
    		LinearLayout.LayoutParams topLinearLayoutLayoutParams = (LinearLayout.LayoutParams)topLayoutView.getLayoutParams();
    	    topLinearLayoutLayoutParams.weight = (float) 4.5;
    	    
    		LinearLayout.LayoutParams bodyLinearLayoutLayoutParams = (LinearLayout.LayoutParams)bodyLayoutView.getLayoutParams();
    	    bodyLinearLayoutLayoutParams.weight = (float) 1;
    	    
    		LinearLayout.LayoutParams bottomLinearLayoutLayoutParams = (LinearLayout.LayoutParams)bottomLayoutView.getLayoutParams();
    	    bottomLinearLayoutLayoutParams.weight = (float) 4.5;
    	}

        // 获得传入参数
        Bundle bundle = this.getIntent().getExtras();
        // With extras present, a missing "type" key reads as 0 and a missing string reads as null.
        // Without any extras, the defaults select type 1, which needs no stock code.
        if (bundle != null) {
            type = this.getIntent().getExtras().getInt("type");
            title = this.getIntent().getExtras().getString("title");
            stockCode = this.getIntent().getExtras().getString("stockcode");
        } else {
        	type = 1;
            stockCode="E00001";
            title="行业资金流向";
        }
        
        // The dialog is built once and reused on later resumes, which only update its message
        // text.
        if(progressDialog == null){
	        progressDialog = new ProgressDynDialog(this, res.getString(GlobalUtil.getResourcesID(res, "progress_msg", "string")));
        } else {
        	progressDialog.setMessage(res.getString(GlobalUtil.getResourcesID(res, "progress_msg", "string")));
        }
        
        // title was just re-read from the extras or the defaults, so adding the prefix on every
        // resume does not stack.
        initTitle();
        // The toolbar is created once, but its title, button text and listener are set again on
        // each resume.
        if(topToolBar == null){
        	topToolBar = new ToolBar(this, 0, null);
        }
        topToolBar.setTitleText(title);
        topToolBar.setButtonText(GlobalUtil.getResourcesID(res, "inquiry_text", "string"));

        topToolBar.setmOnTabClickListener(new com.fennoto.common.common.component.ToolBarMember.OnTabClickListener() {
            public void onTabClick(int stringResourceID) {
                // Tabs are identified by their string resource ID, not by position.
                if (stringResourceID == GlobalUtil.getResourcesID(res, "inquiry_text", "string")) {
                	Intent intent = new Intent();
    				intent.setClass(ADRWebView.this, InquiryActivity.class);
    				// REORDER_TO_FRONT brings an existing InquiryActivity instance forward instead
    				// of stacking a new one.
    				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                	startActivity(intent);
                } 
            }

        });
        

        LinearLayout topLinearLayout = (LinearLayout) findViewById(GlobalUtil.getResourcesID(res, "topLinearLayout", "id") );
        // The child-count check keeps repeated resumes from adding the same toolbar twice.
        if(topLinearLayout.getChildCount()==0)
        topLinearLayout.addView(topToolBar);

        // This must run before showWebPage, because the page-finished callback reads
        // bottomToolBar, which is assigned here.
        setMenuClickListener();
        
        showWebPage();
        
        super.drawTradeTel(this);
        ExitHandler.getInstance(this);
        VersionHandler.getInstance(this);
    }
    
    private boolean showWebPage() {
        // The container is cleared and the previous web view destroyed before a new one is built,
        // so each resume reloads the page from scratch. The method always returns true, and
        // onResume ignores the result.
        layout = (LinearLayout) findViewById(GlobalUtil.getResourcesID(res, "DetailTrend_LinearLayout", "id"));
        layout.removeAllViews();
        if(webView != null){
        	webView.destroy();
        }
    	String url ="";
        // Types 0, 2 and 3 pass the stock code without its first character, so "E00001" becomes
        // "00001". Type 1 takes no code. Any other type leaves url empty.
        switch (type) {
		    case 0:
		    	url = "http://data.example/Mobile/MoneyFlow.aspx?q=" + stockCode.substring(1);
		    break;
		    case 1:
		    	url = "http://data.example/Mobile/TopMoney.aspx";
		    break;
		    case 2:
		    	url = "http://data.example/Mobile/TonBroker.aspx?q=" + stockCode.substring(1);
		    break;
		    case 3:
		    	url = "http://data.example/Mobile/Adr.aspx?q=" + stockCode.substring(1);
		    break;    
        }
    	    
    	webView=new WebView(this);
    	 

    	   // JavaScript is also needed by the bottom toolbar's refresh action, which reloads
    	   // through a javascript: URL.
    	   webView.getSettings().setJavaScriptEnabled(true);
    	   webView.getSettings().setPluginsEnabled(true);
    	   
    	    // Scale 1 together with the wide viewport makes the page start fully zoomed out, and
    	    // the zoom settings let the user zoom back in.
    	    webView.setInitialScale(1);
    		webView.getSettings().setSupportZoom(true);
    		webView.getSettings().setBuiltInZoomControls(true);
    		webView.getSettings().setUseWideViewPort(true);
    		// The cache is bypassed so every load fetches current market data.
    		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
           
            webView.setWebViewClient(new WebViewClient(){  
               // Links load inside this view, so they enter its history and the prev/next tabs can
               // walk through them.
               public boolean shouldOverrideUrlLoading(WebView view, String url) {    
                   view.loadUrl(url);    
                   return true;    
                }
        	 
                @Override
            	public void onPageFinished(WebView view, String url) {
            		super.onPageFinished(view, url);
            		// Member 1 is "prev" and member 2 is "next", by the order they are added. Each
            		// gets its second drawable when history allows that move and its first
            		// drawable otherwise.
            		if(webView.canGoBack()){
            			bottomToolBar.getmTabMembers().get(1).setIconResourceId(GlobalUtil.getResourcesID(res, "menu_shangyi2", "drawable"));
            		} else {
            			bottomToolBar.getmTabMembers().get(1).setIconResourceId(GlobalUtil.getResourcesID(res, "menu_shangyi1", "drawable"));
            		}
            		
            		if(webView.canGoForward()){
            			bottomToolBar.getmTabMembers().get(2).setIconResourceId(GlobalUtil.getResourcesID(res, "menu_xiayi2", "drawable"));
            		} else {
            			bottomToolBar.getmTabMembers().get(2).setIconResourceId(GlobalUtil.getResourcesID(res, "menu_xiayi1", "drawable"));
            		}
            		
            		// invalidate forces the toolbar to redraw with the changed icons.
            		bottomToolBar.invalidate();
            	}
                
        	  });  

            webView.loadUrl(url); 
            
    		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);  
            webView.setLayoutParams(layoutParams); 
            
            layout.addView(webView);
    	   return true;
    }
    
    private void setMenuClickListener() {
    	// The toolbar is built only while the container is empty, so bottomToolBar and its
    	// listener persist from the first resume. The listener reads the webView field, so it acts
    	// on whichever web view showWebPage created last.
    	LinearLayout bottomLinearLayout = (LinearLayout) findViewById(GlobalUtil.getResourcesID(res, "bottomLinearLayout", "id"));

    	if(bottomLinearLayout.getChildCount()==0){
	        bottomToolBar = new ToolBar(this, 1,null);
	        bottomLinearLayout.addView(bottomToolBar);
        
	        bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "bottom_refresh", "string"), GlobalUtil.getResourcesID(res, "menu_shuanxin1", "drawable"), GlobalUtil.getResourcesID(res, "menu_shuanxin2", "drawable")));
	        bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "prev_page", "string"), GlobalUtil.getResourcesID(res, "menu_shangyi1", "drawable"), GlobalUtil.getResourcesID(res, "menu_shangyi2", "drawable")));
	        bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "next_page", "string"), GlobalUtil.getResourcesID(res, "menu_xiayi1", "drawable"), GlobalUtil.getResourcesID(res, "menu_xiayi2", "drawable")));
	        bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "bottom_back", "string"), GlobalUtil.getResourcesID(res, "menu_fanhui1", "drawable"), GlobalUtil.getResourcesID(res, "menu_fanhui2", "drawable")));
        
	        bottomToolBar.setmOnTabClickListener(new com.fennoto.common.common.component.ToolBarMember.OnTabClickListener() {
	            public void onTabClick(int stringResourceID) {
	            	if (stringResourceID == GlobalUtil.getResourcesID(res, "bottom_refresh","string")) {
	            		// This is a forced reload of the current page done through JavaScript,
	            		// which relies on the setting made in showWebPage.
	            		webView.loadUrl("javascript:window.location.reload( true )");
	            	} else if (stringResourceID == GlobalUtil.getResourcesID(res, "prev_page", "string")){
	            		webView.goBack();
	            	} else if (stringResourceID == GlobalUtil.getResourcesID(res, "next_page", "string")){
	            		webView.goForward();
	            	} else if (stringResourceID == GlobalUtil.getResourcesID(res, "bottom_back", "string")){
	            		backToPrevActivity(false);
	            	}
	            	
	            	// The icons are set right after the action, and onPageFinished sets them again
	            	// once the new page has loaded.
	            	if(webView.canGoBack()){
	        			bottomToolBar.getmTabMembers().get(1).setIconResourceId(GlobalUtil.getResourcesID(res, "menu_shangyi2", "drawable"));
	        		} else {
	        			bottomToolBar.getmTabMembers().get(1).setIconResourceId(GlobalUtil.getResourcesID(res, "menu_shangyi1", "drawable"));
	        		}
	        		
	        		if(webView.canGoForward()){
	        			bottomToolBar.getmTabMembers().get(2).setIconResourceId(GlobalUtil.getResourcesID(res, "menu_xiayi2", "drawable"));
	        		} else {
	        			bottomToolBar.getmTabMembers().get(2).setIconResourceId(GlobalUtil.getResourcesID(res, "menu_xiayi1", "drawable"));
	        		}
	        		
	        		bottomToolBar.invalidate();
	            }
	
	        });
    	}
    }
    
    private void initTitle() {
        // For every type except 1, the display form of the stock code is put in front, giving
        // "code-title".
        if (type != 1) {
            String code = Tools.getStockCodeDisplayString(stockCode);
            title = code + "-" + title;
        }
    }

}
