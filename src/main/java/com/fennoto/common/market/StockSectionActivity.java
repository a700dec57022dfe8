/*
 * Shows a stock's profile page in a WebView and can also list that stock's profile sections as a
 * table of rows. The page is built from the stock code passed in the launching intent. Links that
 * point to PDFs are not followed; they are sent to mhandler, which downloads the file on a worker
 * thread into a cache directory on the SD card and then opens it in PDFActivity. The shared fields
 * file, pdfname and isFinish carry the result from that thread back to the handler. Section data
 * comes from refreshUIData: connectServer queries DataService on a worker thread, and uiHandler
 * then fills ids and names and draws rows with showList. D-pad keys and row taps open
 * SectionDetailActivity for the chosen section.
 */
package com.fennoto.common.market;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.fennoto.common.common.component.CustomizeMenu;
import com.fennoto.common.common.component.ToolBar;
import com.fennoto.common.common.component.ToolBarMember;
import com.fennoto.common.common.component.ToolBarMember.OnTabClickListener;
import com.fennoto.common.common.util.Tools;
import com.fennoto.common.market.exception.QueryTimeoutException;
import com.fennoto.common.market.model.StockSection;
import com.fennoto.common.market.model.StockSectionChildren;
import com.fennoto.common.market.service.DBProvider;
import com.fennoto.common.market.service.DataService;
import com.fennoto.common.market.service.GlobalUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;

import org.apache.http.HttpEntity;
import org.lanreren.pdfdroid.codec.HttpEntityUtil;

public class StockSectionActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Base address of the profile page; setWebview appends the stock code, the Language suffix and
     * the Version suffix to it.
     */
    private static final String stockUrl = "http://f10.quotes.example/mobile/mob_Nav.aspx?Code=";
    private static final String stockUrl_USA = "http://f10.quotes.example/mobile/us_error.html";
    /**
     * Index of the highlighted row in the section table. keyUp and keyDown move it and wrap at
     * both ends, and onClick and the D-pad centre key pass it on as "selected".
     */
    private int row_selected = 0;
    /**
     * Row count, set from ids.length in showList; while it is zero, keyUp and keyDown return
     * without changing anything.
     */
    private int row_length = 0;

    /**
     * Layout params for the 1-pixel divider views placed between table rows; onResume sets them
     * up.
     */
    private TableRow.LayoutParams viewParams;

    /**
     * ids and names are parallel arrays filled by initSection, so index i of each describes the
     * same table row, and that row's view id is also i.
     */
    private int[] ids = null;
    private String[] names = null;
    /**
     * Id of the chosen section, or -1 while none is chosen. connectServer only sends a query while
     * it is negative, and onResume resets it to -1.
     */
    private int currId = -1;
    private final TableRow.LayoutParams tableParams = new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
    /**
     * Time of the last accepted row click, used by onClick to ignore repeat clicks within two
     * seconds.
     */
    private long timeCounter;
    private ProgressDialog progressDialog;

    private String stockCode;
    private String stockName;
    private StockSection section;
    private DataService dataService;
    private Dialog menuDialog;
    private int accuracy;
    private DBProvider provider = null;
    private Resources res;

    private WebView webView;
    /**
     * Last non-PDF URL the page navigated to. onRestart reloads it when it is not empty, so the
     * page comes back after returning from the PDF viewer.
     */
    private String lastUrl = "";
    /**
     * Stock code whose page was last loaded; onResume compares against it so the WebView is only
     * reloaded when the code changes.
     */
    private String laststockCode = "";
    /**
     * Target file of the most recent download. It stays null until SaveData runs with a mounted SD
     * card.
     */
    private File file;
    /**
     * Bare file name of the last download; it is passed to PDFActivity as the "pdf" extra.
     */
    private String pdfname = "";

    /**
     * Files in the cache directory keyed by last-modified time. TreeMap keeps keys in ascending
     * order, so firstKey is the oldest file; getFilePathName rebuilds the map on each call.
     */
    TreeMap<Long, File> tm; 
    
    /**
     * Set to true by the download thread once the PDF exists with content. mhandler case 1 reads
     * it and resets it.
     */
    boolean isFinish = false;
    private String fileDir = "/mnt/sdcard/SMXDown" ;
    /**
     * Language is chosen in onCreate and Version is fixed; both are query-string suffixes for the
     * profile URL.
     */
    private String Language = "";
    private String Version = "&Ver=1.0";

    /**
     * Message 0 carries a PDF URL and starts the download thread; message 1 is sent by that thread
     * when it ends and opens the viewer only if the download succeeded.
     */
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                try {
                    progressDialog.show();
                    final String url = (String) msg.obj;
                    // Network and file work run off the main thread. Message 1 is sent whether the
                    // download succeeded or failed, and isFinish decides what happens next.
                    Thread thread = new Thread() {
                        @Override
                        public void run() {
                            SaveData(url);
                            progressDialog.dismiss();
                            mhandler.sendEmptyMessage(1);
                        }
                    };
                    thread.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1:                
                // file stays null when there was no SD card to save to.
                Log.i("info_file.length()", (file == null ? 0 : file.length()) + "");
                // isFinish stays false after a failed download, so no viewer opens. It is cleared
                // before starting the activity so a later message 1 cannot open the same file
                // again.
                if (isFinish) {
                    Intent intent = new Intent(StockSectionActivity.this, PDFActivity.class);
                    intent.putExtra("pdf", pdfname);
                    isFinish = false;
                    startActivity(intent);
                }
                break;
            }
        }
    };

    //查询结果返回后更新界面用
    private Handler uiHandler = new Handler()
    {
            @Override
            public void handleMessage(Message msg)
            {                
                    // Message 0 means the query succeeded (state 1): the arrays are rebuilt, the
                    // layout is reset and the rows are drawn. Message 1 means no data came back.
                    switch (msg.what) {
                    case 0:
                            initSection();//初始化信息
                            // Reinflating the layout gives showList a fresh table and an empty
                            // bottom bar, so setMenuClickListener rebuilds the bottom toolbar and
                            // the menu dialog.
                            setContentView( GlobalUtil.getResourcesID(res,"market_stocksection","layout"));//在onCreate()中setContentView(int id）相似功能。
                            showList();//显示
                            break;
                    case 1:
                        // Clears the table and its background, then shows the stock name followed
                        // by the "no stock info" string in red.
                        final TableLayout tableLayout = (TableLayout) findViewById(GlobalUtil.getResourcesID(res,"Section_TableLayout","id"));
                        tableLayout.removeAllViews();
                        tableLayout.setBackgroundResource(0);
                        TextView text=new TextView(StockSectionActivity.this);
                        text.setText(stockName+" : "+res.getString( GlobalUtil.getResourcesID(res,"market_stocksection_nostockinfo","string")));//无个股资料
                        text.setTextColor(Color.RED);
                        tableLayout.addView(text);                        
                        break;
                    default:
                        break;
                    }
            }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires a window feature to be requested before setContentView, so this call
        // comes before the layout is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
               
        res = getResources();
        GlobalUtil.setLocale(res);
        setContentView(GlobalUtil.getResourcesID(res, "market_stocksection", "layout"));
        // The suffix chosen here is appended to every profile URL built in setWebview.
        if (GlobalUtil.language == GlobalUtil.TRADITIONAL_CHINESE) { // 繁体中文
            Language = "&Lan=Big";
        } else { // 英文 或者 简体中文
            Language = "&Lan=CN";
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Extras are read on every resume; with no extras, code and name become null and the
        // WebView is not loaded.
        Bundle bundle = getIntent().getExtras();
        if(bundle !=null){
            //得到从另外一个Active传递过来的参数
            stockCode = getIntent().getExtras().getString("code");
            stockName = getIntent().getExtras().getString("name");
        }
        else{
            stockCode = null;
            stockName = null;
            accuracy = 0;
        }
        // Full width, 1 pixel high, with 50 of margin above and below each divider.
        viewParams = new TableRow.LayoutParams(LayoutParams.FILL_PARENT, 1);
        viewParams.topMargin = 50;
        viewParams.bottomMargin = 50;
        currId = -1;
        initProgressDialog();//建立进度对话框
        
        // If the code is unchanged since the last load, the page the user is on is kept; for
        // example, returning from PDFActivity with the same code does not reload the page.
        if (stockCode != null && !stockCode.equals(laststockCode)) {
            setWebview();
            laststockCode = stockCode;
        }
        // The toolbars are set up on every resume; the top bar is always recreated because its
        // title contains the stock name.
        setMenuClickListener();
        super.drawTradeTel( StockSectionActivity.this);
    }
    
    private void setWebview(){
        webView = (WebView) findViewById(GlobalUtil.getResourcesID(res, "webview", "id"));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);        
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);//设置WebView 布局方式
        webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM); // 默认缩放级别
        webView.getSettings().setSupportZoom(true);//支持缩放
        webView.getSettings().setBuiltInZoomControls(true);//支持内置缩放控制        
        // For example, code 00005 with Chinese language gives stockUrl + "00005&Lan=CN&Ver=1.0".
        String stockUrl_code = stockUrl + stockCode + Language + Version;
        webView.loadUrl(stockUrl_code);
        WebViewClient webViewClient = new WebViewClient() {
            // Returns true for every URL, so the WebView never navigates by itself. URLs
            // containing Read_PDF.aspx, .PDF or .pdf go to mhandler to be downloaded; any other
            // URL is loaded here and remembered in lastUrl.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {                
                if (url.contains("Read_PDF.aspx") || url.contains(".PDF") || url.contains(".pdf")) {
                    Message msg = new Message();
                    msg.obj = url;
                    msg.what = 0;
                    mhandler.sendMessage(msg);
                } else {
                    lastUrl = null;
                    lastUrl = url;
                    webView.loadUrl(url);
                }
                return true;
            }
        };
        webView.setWebViewClient(webViewClient);        
        //设置点击back返回browser而不是直接关闭activity
        webView.setOnKeyListener(new WebView.OnKeyListener() {
            // On back key down, the WebView steps back through its history while it can; returning
            // false hands the key to the activity otherwise.
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {//步骤1:判断按下动作
                    //步骤2:keyCode判断 后退
                    if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
                        webView.goBack();// 步骤3:后退
                        return true;// 步骤4:
                    }
                } 
                return false;// 步骤5:不处理
            }
        });
    } 
    

    /**
     * Runs on the worker thread started by mhandler. A URL ending in .pdf keeps the name after its
     * last slash; any other URL uses its last 9 characters plus ".PDF". For example, a URL ending
     * "id=123456789" becomes "123456789.PDF". Wrapping the name in File and taking getName drops
     * any path part left inside it.
     */
    public void SaveData(String url) {
        try {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                if (url.endsWith(".pdf") || url.endsWith(".PDF")) {
                    pdfname = url.substring(url.lastIndexOf("/") + 1, url.length());
                } else {
                    pdfname = url.substring(url.length() - 9, url.length()) + ".PDF";
                }
                pdfname = new File(pdfname).getName();

                file = new File(fileDir + "/" + pdfname);
                File filenull = new File(fileDir);
                // File.length is 0 for a missing file, so a non-empty file here means the PDF is
                // already cached; the download is skipped and the file counts as finished.
                if (file.getParentFile().exists() && file.length() != 0) {
                    isFinish = true;
                } else {
                    Log.i("inf_StocksectionActivity_下载", filenull.exists() + "===" + pdfname);
                    if (filenull.exists()) {
                        // getFilePathName also rebuilds tm, and the oldest entry is removed from
                        // that map below.
                        File[] lastModified = getFilePathName(filenull);                        
                        Log.i("info_StocksectionActivity_", lastModified.length + "---");
                        // 缓存文件达到15个时删除最早修改的一个
                        if (lastModified.length >= 15) {
                            delete(tm.get(tm.firstKey()).getPath());
                        }
                    }
                    // The response stream is handed to sava, which writes it to file and sets
                    // isFinish once the copy completes.
                    HttpEntity httpEntity = HttpEntityUtil.getEntity(url);
                    InputStream is = httpEntity.getContent();
                    sava(file, is);
                    is.close();                    
                }
            } else {
                // SaveData runs on a worker thread, so the toast is shown on the main thread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(StockSectionActivity.this, "无SD卡，文件下载失败！", Toast.LENGTH_LONG).show();
                    }
                });
            }
        } catch (IOException e) {
            // An IOException while fetching the entity or its content is reported on the main
            // thread with a retry toast.
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(StockSectionActivity.this, "文件下载失败，请重试！", Toast.LENGTH_LONG).show();
                }
            });
            e.printStackTrace();
        }
    }

    //删除一个文件
    private void delete(String fileFullName){
        File file = new File(fileFullName);
        if(file.exists()){
            file.delete();
        }
    }

    /**
     * Fills tm with the directory's files keyed by modification time and logs them oldest first.
     * It returns the listFiles array in its own order. Files with the same timestamp overwrite
     * each other in tm, so tm can hold fewer entries than the array.
     */
    private File[] getFilePathName( File filePath) { 
        tm =new TreeMap<Long, File>();
        File[] subFile = filePath.listFiles();
        int fileNum = subFile.length;

        for(int i=0;i<fileNum;i++)
        {
            Long tempLong = new Long(subFile[i].lastModified());
            tm.put(tempLong,subFile[i]);
        }

        Set keys = tm. keySet();
        Iterator it = keys. iterator();
        
        while(it.hasNext())
        {
            Object kong = it. next();
            Object object = tm.get(kong);
            File tempFile = (File)object;
            System.out.println(tempFile.getPath() + "\t======" + kong);
        }
        return subFile;
}

    /**
     * Copies the stream into file in 512-byte chunks, creating the parent directories if they are
     * missing. If the file already has content, it marks the download finished without reading the
     * stream.
     */
    private void sava(File file, InputStream is) {
        if (is == null || file == null) {
            return;
        }
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();// 判断父目录是否存在
        } else if (file.getParentFile().exists() && file.length() != 0) {
            isFinish = true;
            return;
        }
        try {
            OutputStream os = new FileOutputStream(file);
            try {
            // Each chunk is flushed as soon as it is written; a read result of -1 ends the copy.
            byte buff[] = new byte[512];
            int len;
            while (true) {
                len = is.read(buff);
                if (len == -1) {
                    break;
                }
                os.write(buff, 0, len);
                os.flush();
            }
            } finally {
                // The output is closed even when a read or write fails partway through.
                os.close();
            }
            // isFinish is set only after the whole stream is copied, and mhandler case 1 reads it.
            isFinish = true;
            Log.i("info", "PDF文件下载完成");
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            // A partly written file is removed; otherwise its non-zero length would make later
            // calls treat it as a cached, complete PDF.
            file.delete();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // A single placeholder item gives the options menu something to open, which lets
        // onMenuOpened intercept it.
        menu.add("menu");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        // Shows the custom menu dialog instead of the system menu; returning false keeps the
        // system panel from appearing.
        if (menuDialog != null) {
            menuDialog.show();
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * The top toolbar is rebuilt on every call. The bottom toolbar and menuDialog are built only
     * when the bottom container is empty, which is the first call after each setContentView.
     */
    private void setMenuClickListener() {
        // 顶部的tool bar
        LinearLayout topLinearLayout = (LinearLayout) findViewById(GlobalUtil.getResourcesID(res, "topLinearLayout", "id"));
        topLinearLayout.removeAllViews();
        ToolBar topToolBar = new ToolBar(this, 0, null);
        String title = res.getString(GlobalUtil.getResourcesID(res, "menu_stock", "string")) + " - " + stockName;
        topToolBar.setTitleText(title);
        topToolBar.setButtonText(GlobalUtil.getResourcesID(res, "inquiry_text", "string"));
        topToolBar.setmOnTabClickListener(new OnTabClickListener() {
            @Override
            public void onTabClick(int stringResourceID) {
                // Toolbar buttons are identified by their string resource id, looked up again on
                // each click.
                if (stringResourceID == GlobalUtil.getResourcesID(res, "inquiry_text", "string")) {
                    Intent intent = new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.setClass(StockSectionActivity.this, InquiryActivity.class);
                    startActivity(intent);
                }
            }

        });
        topLinearLayout.addView(topToolBar);
        // 底部的tool bar
        LinearLayout bottomLinearLayout = (LinearLayout) findViewById(GlobalUtil.getResourcesID(res, "bottomLinearLayout", "id"));
        // Skipped when the bar already exists, so repeated resumes do not stack duplicate
        // toolbars.
        if (bottomLinearLayout.getChildCount() == 0) {
            ToolBar bottomToolBar = new ToolBar(this, 1, null);
            bottomLinearLayout.addView(bottomToolBar);
            bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "bottom_choice", "string"), GlobalUtil.getResourcesID(res, "menu_zixuan1", "drawable"),
                    GlobalUtil.getResourcesID(res, "menu_zixuan2", "drawable")));
            bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "bottom_rank", "string"), GlobalUtil.getResourcesID(res, "menu_paihangbang1", "drawable"),
                    GlobalUtil.getResourcesID(res, "menu_paihangbang2", "drawable")));
            bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "bottom_index", "string"), GlobalUtil.getResourcesID(res, "menu_zhishu1", "drawable"),
                    GlobalUtil.getResourcesID(res, "menu_zhishu2", "drawable")));
            bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "bottom_inquiry", "string"), GlobalUtil.getResourcesID(res, "menu_geguziliao1", "drawable"),
                    GlobalUtil.getResourcesID(res, "menu_geguziliao2", "drawable")));
            bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "bottom_more", "string"), GlobalUtil.getResourcesID(res, "menu_caidan1", "drawable"),
                    GlobalUtil.getResourcesID(res, "menu_caidan2", "drawable")));
            bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil.getResourcesID(res, "bottom_back", "string"), GlobalUtil.getResourcesID(res, "menu_fanhui1", "drawable"),
                    GlobalUtil.getResourcesID(res, "menu_fanhui2", "drawable")));
            bottomToolBar.setmOnTabClickListener(new OnTabClickListener() {
                @Override
                public void onTabClick(int stringResourceID) {
                    Intent intent = new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    if (stringResourceID == GlobalUtil.getResourcesID(res, "bottom_choice", "string")) {
                        // 自选股
                        intent.setClass(StockSectionActivity.this, ChoiceList.class);
                        startActivity(intent);
                    } else if (stringResourceID == GlobalUtil.getResourcesID(res, "bottom_rank", "string")) {
                        // 排行榜
                        intent.setClass(StockSectionActivity.this, RankList.class);
                        startActivity(intent);
                    } else if (stringResourceID == GlobalUtil.getResourcesID(res, "bottom_index", "string")) {
                        // 指数
                        intent.setClass(StockSectionActivity.this, IndexList.class);
                        startActivity(intent);
                    } else if (stringResourceID == GlobalUtil.getResourcesID(res, "bottom_inquiry", "string")) {
                        // 个股资料
                        new StartForDetail().foward(StockSectionActivity.this,"EHSI", null, DetailTrend.class, false);
                    } else if (stringResourceID == GlobalUtil.getResourcesID(res, "bottom_back", "string")) {
                        // 点击"返回"
                        backToPrevActivity(false);
                    } else if (stringResourceID == GlobalUtil.getResourcesID(res, "bottom_more", "string")) {
                        // 点击"更多"
                        if (!menuDialog.isShowing()) {
                            menuDialog.show();
                        }
                    }

                }
            });
            // 自定义的条目区
            ArrayList<ToolBarMember> toolBarMember = new ArrayList<ToolBarMember>();
            toolBarMember.add(new ToolBarMember(GlobalUtil.getResourcesID(res, "menu_trend", "string"), GlobalUtil.getResourcesID(res, "menu_fenshi", "drawable"), -1));
            toolBarMember.add(new ToolBarMember(GlobalUtil.getResourcesID(res, "menu_price", "string"), GlobalUtil.getResourcesID(res, "menu_baojia", "drawable"), -1));
            toolBarMember.add(new ToolBarMember(GlobalUtil.getResourcesID(res, "menu_kline", "string"), GlobalUtil.getResourcesID(res, "menu_kxian", "drawable"), -1));
            toolBarMember.add(new ToolBarMember(GlobalUtil.getResourcesID(res, "menu_detail", "string"), GlobalUtil.getResourcesID(res, "menu_mingxi", "drawable"), -1));
            toolBarMember.add(new ToolBarMember(GlobalUtil.getResourcesID(res, "menu_add", "string"), GlobalUtil.getResourcesID(res, "menu_tianjia", "drawable"), -1));

            // 自定义的ToolBar
            CustomizeMenu customizeMenu = new CustomizeMenu(this, toolBarMember, new OnTabClickListener() {
                @Override
                public void onTabClick(int stringResourceID) {
                    if (stringResourceID == GlobalUtil.getResourcesID(res, "menu_trend", "string")) {
                        // "分时"
                        new StartForDetail().foward(StockSectionActivity.this,stockCode, null, DetailTrend.class, false);
                    } else if (stringResourceID == GlobalUtil.getResourcesID(res, "menu_price", "string")) {
                        // "报价"
                        new StartForDetail().foward(StockSectionActivity.this,stockCode, null, PriceDetail.class, false);
                    } else if (stringResourceID == GlobalUtil.getResourcesID(res, "menu_kline", "string")) {
                        // "K线"
                        new EnterKLine().search(StockSectionActivity.this, 3, stockCode,stockName, accuracy, false);
                    } else if (stringResourceID == GlobalUtil.getResourcesID(res, "menu_detail", "string")) {
                        // "明细"
                        String code = Tools.getStockCodeDisplayString(stockCode);
                        // The title is the stock name followed by the display form of the code in
                        // square brackets.
                        String title = stockName + "[" + code + "]";
                        new EnterDetailList().search(StockSectionActivity.this, stockCode, title, accuracy, null, false);
                    } else if (stringResourceID == GlobalUtil.getResourcesID(res, "menu_add", "string")) {
                        // "添加"
                        Tools.addChoice(StockSectionActivity.this, stockCode);
                    }
                }
            });
            menuDialog = customizeMenu.createMenuDailog();
        }
    }

    //建立列表
    private  void showList(){
        setMenuClickListener();//设置顶部和底部工具栏
        if(ids!=null && ids.length>0){
            row_length = ids.length;
            final TableLayout tableLayout = (TableLayout) findViewById(GlobalUtil.getResourcesID(res,"Section_TableLayout","id"));
            tableLayout.removeAllViews();            
            TextView tv = new TextView(this);
            Paint paint = tv.getPaint();
            Paint.FontMetrics fm = paint.getFontMetrics();
            // Padding is half of the font height measured from top to descent; for example, top
            // -22.1 and descent 5.2 give ceil(27.3) = 28, so the padding is 14.
            int fontHeight = (int)Math.ceil(fm.descent-fm.top);
            int padding = fontHeight >> 1;
            
            for(int row=0;row<row_length;row++){
                if(row>0){
                    View view = new View(this);
                    view.setBackgroundColor(Color.parseColor("#393939"));
                    tableLayout.addView(view,viewParams);
                }
                TableRow tableRow = new TableRow(this);
                tableRow.setId(row);
                // The selected row gets a rounded-top drawable when it is first, a rounded-bottom
                // drawable when it is last, and a plain one otherwise. A table with a single row
                // takes the top drawable.
                if(row==row_selected){
                    if(row_selected==0){
                        tableRow.setBackgroundResource(GlobalUtil.getResourcesID(res,"newground_select_top","drawable"));
                    }
                    else if(row_selected==row_length-1){
                        tableRow.setBackgroundResource(GlobalUtil.getResourcesID(res,"newground_select_bottom","drawable"));
                    }else{
                        tableRow.setBackgroundResource(GlobalUtil.getResourcesID(res,"newground_select","drawable"));
                    }
                }
                
                LinearLayout linearLayout = new LinearLayout(this);
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                linearLayout.setWeightSum(1);
                LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
                llParams.weight = 1;
                linearLayout.setLayoutParams(llParams);
                
                TextView textView = new TextView(this);
                textView.setText(names[row]);           
                textView.setTextColor(Color.parseColor("#F2F2F2"));
                textView.setTextSize(23);
                textView.setPadding(padding,padding,0,padding);
                
                LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
                textViewParams.weight = 1;
                textView.setLayoutParams(textViewParams);
                linearLayout.addView(textView);                
                
                
                ImageView imageView = new ImageView(this);
                imageView.setImageResource(GlobalUtil.getResourcesID(res, "expand", "drawable"));
                imageView.setPadding(padding,0,padding,0);
                LinearLayout.LayoutParams imageViewParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT); 
                imageViewParams.gravity = Gravity.CENTER_VERTICAL;
                imageView.setLayoutParams(imageViewParams);                
                linearLayout.addView(imageView);
                
                
                TableRow.LayoutParams clParams = new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1);
                tableRow.addView(linearLayout,clParams);
                tableRow.setOnClickListener(this);
                tableLayout.addView(tableRow, tableParams);
                
            }
        }
        super.drawTradeTel(StockSectionActivity.this);
    }
    
    private void initProgressDialog(){
        Resources res =getResources();
        // A new dialog is created on each call and stored in progressDialog, replacing the earlier
        // reference. It cannot be cancelled normally, and its dim amount is set close to zero.
        progressDialog= new ProgressDialog(StockSectionActivity.this);
        progressDialog.setMessage(res.getString(GlobalUtil.getResourcesID(res,"progress_msg","string")));
        progressDialog.setIndeterminate(true);
        progressDialog.setMax(100);
        progressDialog.incrementProgressBy(30);
        progressDialog.incrementSecondaryProgressBy(70);
        progressDialog.setCancelable(false);
        setBackgroundDim(0.001f);
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
        {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
            {
                // Back still closes the dialog even though it is not cancelable; returning false
                // lets the key event go on.
                if(keyCode==KeyEvent.KEYCODE_BACK)
                {
                    progressDialog.dismiss();
                }
                return false;
            }
            
        });
    }
    
    // 设置进度对话框背景变暗程度
    private void setBackgroundDim(float f){
        WindowManager.LayoutParams lp = progressDialog.getWindow().getAttributes();
        lp.dimAmount = f;
        progressDialog.getWindow().setAttributes(lp);
        progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    /**
     * Sends a query only when no section is chosen (currId < 0). It reuses section, clears its
     * children and sets state 0 before the request. The worker thread waits for the response and
     * sends uiHandler 0 when state becomes 1, or 1 otherwise; a timeout goes to
     * handleQueryTimeout. On every path the progress dialog is dismissed, and after a query
     * dataService.model is cleared.
     */
    private void connectServer(){
        if(currId<0){
            if(section==null){
                section = new StockSection();
            }else{
                section.subList.clear();
            }
            
            section.state=0;
            section.reqCode = stockCode;
            dataService = DataService.getInstance(0);
            
            Thread t = new Thread(){
                @Override
                public void run(){
                    // When dataService.model is already set, no query is sent and only the dialog
                    // is dismissed.
                    if(dataService.model == null){
                        GlobalUtil.modelLock = false;
                        dataService.searchStockSection(section);
                        try {
                            Tools.waittingForResponse(section);
                            if(section.state==1 ){
                                uiHandler.sendEmptyMessage(0);
                            }else{
                                uiHandler.sendEmptyMessage(1);
                            }
                        } catch (QueryTimeoutException e) {
                            e.printStackTrace();
                            handleQueryTimeout(e.getModel());
                        } finally{
                            dataService.model = null;
                            if(progressDialog!=null){
                                progressDialog.dismiss();
                            }
                        }
                    }else if(progressDialog!=null){
                        progressDialog.dismiss();
                    }
                }
                
            };
            t.start();
        }else{
            if(progressDialog!=null){
                progressDialog.dismiss();
            }
        }
    }
    
    /**
     * Copies the returned children into new parallel arrays. ids and names are replaced only if
     * the loop ran exactly size times; otherwise the previous arrays stay.
     */
    private void initSection(){
        int size = section.subList.size();
        int[] ids2 = new int[size];
        String[] names2 = new String[size];
        StockSectionChildren child;
        int i = 0;
        
        for(i=0;i<section.subList.size();i++){
            child = section.subList.get(i);
            ids2[i] = child.sectionId;
            names2[i] = child.sectionName;
        }
        if(i==size){
            ids=ids2;
            names=names2;
        }
        
    }
    
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Up and down move the selection; centre opens the detail screen for the selected row.
        // Every key is then passed to the superclass as well.
        switch(keyCode){
            case KeyEvent.KEYCODE_DPAD_UP:
                keyUp();
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                keyDown();
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
                // Nothing is opened when no sections are loaded or the selection is past the end
                // of the array.
                if (ids == null || row_selected >= ids.length)
                    break;
                currId = ids[row_selected];
                Intent intent=new Intent();    
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.setClass(StockSectionActivity.this,SectionDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("code", stockCode);
                bundle.putString("stockname", stockName);
                bundle.putInt("selected", row_selected);
                bundle.putInt("accuracy", accuracy);
                bundle.putIntArray("ids", ids);
                bundle.putStringArray("names", names);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    private void keyUp(){
        if (row_length == 0)
            return;
        // Wraps at the top: with 4 rows, index 0 becomes (0 - 1 + 4) % 4 = 3, the last row.
        row_selected = (row_selected-1+row_length)%row_length;
        // The layout is reinflated before redrawing, so showList works on an empty table and
        // toolbars.
        setContentView(GlobalUtil.getResourcesID(res,"market_stocksection","layout"));
        showList();
    }
    
    private void keyDown(){
        if (row_length == 0)
            return;
        // Wraps at the bottom: with 4 rows, index 3 becomes (3 + 1) % 4 = 0.
        row_selected = (row_selected+1)%row_length;
        setContentView(GlobalUtil.getResourcesID(res,"market_stocksection","layout"));
        showList();
    }
    
    /**
     * Row views carry their index as id, and the id is checked against ids.length. Clicks within
     * 2000 ms of the last accepted one are ignored: after a click accepted at t=10000, a click at
     * 11500 is dropped and one at 12001 is handled.
     */
    @Override
    public void onClick(View v) {
        // 两秒内的重复点击不处理
        if(v.getId()<ids.length && System.currentTimeMillis()-timeCounter>2000){
            row_selected = v.getId();
            currId = ids[row_selected];
            // The list is redrawn first so the tapped row shows as selected before the detail
            // screen opens.
            showList();
            Intent intent=new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.setClass(StockSectionActivity.this,SectionDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("code", stockCode);
            bundle.putString("stockname", stockName);
            bundle.putInt("selected", row_selected);
            bundle.putInt("accuracy", accuracy);
            bundle.putIntArray("ids", ids);
            bundle.putStringArray("names", names);
            intent.putExtras(bundle);
            startActivity(intent);
            
            // The debounce time is updated only for accepted clicks, so ignored clicks do not
            // extend the two-second window.
            timeCounter = System.currentTimeMillis();
        }                                   
    }
    
    @Override
    protected void onRestart() {
        // lastUrl is only set by link navigation inside the page, so this reload restores the page
        // the user had reached rather than the starting profile URL.
        if (!lastUrl.equals("")) { // 当进行过PDF下载后，页面回到webview时重新加载上次的页面
            webView.loadUrl(lastUrl);
        }
        super.onRestart();
    }

    @Override
    protected void refreshUIData() {
        initProgressDialog();
        progressDialog.show();
        connectServer();
        
    }
    

}
