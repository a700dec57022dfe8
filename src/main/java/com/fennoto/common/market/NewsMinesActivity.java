/*
 * Shows a stock's news headlines as a paged, selectable table and opens a headline's full story on
 * request. Each request follows one path: fill a NewsMine or NewsDetail with state 0, pass it to
 * DataService, and wait on a worker thread. That thread then posts an empty message to the Handler
 * built in connectServer. The handler reads the finished result from the shared dataService.model,
 * clears it, and either redraws the list or starts NewsDetailActivity. Paging, periodic refresh
 * and detail requests only start while dataService.model is null, and list requests also need
 * currId below zero, so results are not mixed up.
 */
package com.fennoto.common.market;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.fennoto.common.common.component.ToolBar;
import com.fennoto.common.common.component.ToolBarMember;
import com.fennoto.common.common.util.Const;
import com.fennoto.common.common.util.Tools;
import com.fennoto.common.market.exception.QueryTimeoutException;
import com.fennoto.common.market.model.NewsDetail;
import com.fennoto.common.market.model.NewsListChildren;
import com.fennoto.common.market.model.NewsMine;
import com.fennoto.common.market.service.DataService;
import com.fennoto.common.market.service.GlobalUtil;

/**
 * Runs its own periodic-refresh loop through Runnable and handles row taps through
 * View.OnClickListener. Both of these use the same fields as the handler.
 */
public class NewsMinesActivity extends BaseActivity implements
        View.OnClickListener, Runnable {
    private ProgressDialog progressDialog;
    private Resources res;
    private String stockCode;
    private String title;
    private NewsMine newsMine;
    private ToolBar topToolBar;
    private DataService dataService;
    private Handler handler;
    private TableRow.LayoutParams viewParams;
    private TableRow.LayoutParams tableParams;
    private int textWidth;
    private final static int FP = ViewGroup.LayoutParams.FILL_PARENT;
    private final static int WC = ViewGroup.LayoutParams.WRAP_CONTENT;
    /**
     * Index of the highlighted row. Arrow keys and taps change it, showList paints that row gray,
     * and it picks the row whose story is fetched.
     */
    private int row_selected = 0;
    /**
     * Number of rows last drawn by showList. While it is zero, the arrow keys do nothing, which
     * also avoids a modulo by zero.
     */
    private int row_length = 0;
    /**
     * Time in milliseconds of the last accepted row tap, used by onClick to ignore repeat taps
     * within two seconds.
     */
    private long timeCounter;
    /**
     * -1 means list mode. Any other value is the news id of a story whose detail is being fetched,
     * and it tells connectServer and the handler which request and which result to expect.
     */
    private int currId = -1;
    private NewsDetail newsDetail;
    /**
     * isLoop and thread together stop the refresh loop: onPause clears both, and the loop ends
     * when either no longer matches.
     */
    private boolean isLoop = true;
    private Thread thread = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Requests no title bar before setContentView, since the window feature has to be set
        // before content is added.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        res = getResources();
        GlobalUtil.setLocale(res);

        setContentView(GlobalUtil.getResourcesID(res, "market_newslist", "layout"));

        // The top toolbar is created only once per activity instance, and onResume retitles it on
        // every return.
        topToolBar = new ToolBar(this, 0, null);
        LinearLayout topLinearLayout = (LinearLayout) findViewById(GlobalUtil
                .getResourcesID(res, "topLinearLayout", "id"));
        topLinearLayout.addView(topToolBar);
    }

    @Override
    public void onResume() {
        super.onResume();

        TableLayout tableLayout = (TableLayout) findViewById(GlobalUtil
                .getResourcesID(res, "News_TableLayout", "id"));
        // Clears rows left over from a previous visit, so stale headlines are not shown while the
        // first page loads again.
        tableLayout.removeAllViews();

        // Re-reads the stock code and display name on every resume, so an intent delivered through
        // reorder-to-front can switch the stock shown.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            title = getIntent().getExtras().getString("title");
            stockCode = getIntent().getExtras().getString("code");
        } else {
            title = null;
            stockCode = null;
        }
        // Title reads as the stock_news string, a dash, then the passed title, e.g. "News-ABC" for
        // the title "ABC".
        topToolBar.setTitleText(res.getString(GlobalUtil.getResourcesID(res,
                "stock_news", "string"))
                + "-" + title);
        topToolBar.setButtonText(GlobalUtil.getResourcesID(res, "inquiry_text",
                "string"));

        topToolBar
                .setmOnTabClickListener(new ToolBarMember.OnTabClickListener() {
                    public void onTabClick(int stringResourceID) {
                        // Only the inquiry button is handled, and it brings InquiryActivity to the
                        // front instead of stacking a new copy.
                        if (GlobalUtil.getResourcesID(res, "inquiry_text",
                                "string") == stringResourceID) {
                            Intent intent = new Intent();
                            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            intent.setClass(NewsMinesActivity.this,
                                    InquiryActivity.class);
                            startActivity(intent);
                        }
                    }
                });

        // The full display width becomes each headline's text width, so one text view spans the
        // row.
        textWidth = getWindowManager().getDefaultDisplay().getWidth();

        // Divider layout: one pixel high, filling the row, with 5 pixels of margin above and
        // below.
        viewParams = new TableRow.LayoutParams(FP, 1);
        viewParams.topMargin = 5;
        viewParams.bottomMargin = 5;

        // Resets to list mode and re-arms the refresh loop, so connectServer below asks for the
        // first page and not a story.
        currId = -1;
        isLoop = true;

        dataService = DataService.getInstance(0);
        // Creates and shows the progress dialog before the request, and the handler later
        // dismisses it.
        initProgressDialog();
        connectServer();

        // The refresh thread starts only when a positive refresh interval is configured and no
        // loop thread is already recorded.
        if (GlobalUtil.interval_time > 0 && thread == null) {
            thread = new Thread(this);
            thread.start();
        }

        ExitHandler.getInstance(this);
        VersionHandler.getInstance(this);
    }

    @Override
    protected void onPause() {
        // Makes the refresh loop exit: it checks isLoop and whether it is still the recorded
        // thread, both before and after each sleep.
        isLoop = false;
        thread = null;
        super.onPause();
    }

    /**
     * Builds the bottom toolbar with previous page, back and next page buttons. showList calls
     * this on every redraw, and the child-count check keeps it from adding a second toolbar.
     */
    private void setMenuClickListener() {
        LinearLayout bottomLinearLayout = (LinearLayout) findViewById(GlobalUtil
                .getResourcesID(res, "bottomLinearLayout", "id"));
        if (bottomLinearLayout.getChildCount() == 0) {
            ToolBar bottomToolBar = new ToolBar(this, 1, null);
            bottomLinearLayout.addView(bottomToolBar);

            bottomToolBar
                    .addToolBarMember(new ToolBarMember(
                            GlobalUtil.getResourcesID(res, "prev_page",
                                    "string"), GlobalUtil.getResourcesID(res,
                                    "menu_shangyi1", "drawable"), GlobalUtil
                                    .getResourcesID(res, "menu_shangyi2",
                                            "drawable")));
            bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil
                    .getResourcesID(res, "prev_back", "string"), GlobalUtil
                    .getResourcesID(res, "menu_fanhui1", "drawable"),
                    GlobalUtil.getResourcesID(res, "menu_fanhui2", "drawable")));
            bottomToolBar.addToolBarMember(new ToolBarMember(GlobalUtil
                    .getResourcesID(res, "next_page", "string"), GlobalUtil
                    .getResourcesID(res, "menu_xiayi1", "drawable"), GlobalUtil
                    .getResourcesID(res, "menu_xiayi2", "drawable")));
            bottomToolBar
                    .setmOnTabClickListener(new ToolBarMember.OnTabClickListener() {
                        public void onTabClick(int stringResourceID) {
                            Intent intent = new Intent();
                            if (stringResourceID == GlobalUtil.getResourcesID(
                                    res, "prev_page", "string")) {
                                // resFromPos is where the shown page starts. A value above zero
                                // means earlier records exist, otherwise the first-page toast is
                                // shown.
                                if (newsMine.resFromPos > 0) {
                                    // Starts no page request while a result is still pending in
                                    // dataService.model or a story detail is being fetched.
                                    if (dataService.model == null
                                            && currId < 0) {
                                        progressDialog.show();
                                        // Steps back one page of 20 and clamps at zero, e.g.
                                        // resFromPos 25 gives fromPos 5, while resFromPos 10 gives
                                        // -10 and then 0.
                                        int prvPos = newsMine.resFromPos
                                                - 20;
                                        if (prvPos < 0)
                                            prvPos = 0;
										
										// State 0 marks the request as pending again, because the
										// handler only takes a model whose state is 1.
										newsMine.state = 0;
                                        newsMine.fromPos = prvPos;
                                        dataService
                                                .searchStockNews(newsMine);
                                        // Waits off the UI thread and posts message 0 to the
                                        // handler when the answer arrives. On timeout the worker
                                        // calls handleQueryTimeout, clears the shared model and
                                        // dismisses the dialog.
                                        new Thread(new Runnable() {
                                            public void run() {
                                                try {
                                                    Tools.waittingForResponse(newsMine);
                                                    handler.sendEmptyMessage(0);
                                                } catch (QueryTimeoutException
                                                            e) {
                                                    handleQueryTimeout(e.getModel());
                                                    dataService.model = null;
                                                    if (progressDialog != null)
                                                        progressDialog
                                                                .dismiss();
                                                }
                                            }
                                        }).start();
                                    }
                                } else {
                                    Toast toast = Toast.makeText(
                                            NewsMinesActivity.this, GlobalUtil
                                                    .getResourcesID(res,
                                                            "first_page_info",
                                                            "string"),
                                            Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                }
                            } else if (stringResourceID == GlobalUtil
                                    .getResourcesID(res, "next_page", "string")) {
                                // A later page exists when the shown page ends before the total,
                                // e.g. resFromPos 20 plus resNum 20 is 40, which is below
                                // totalRecords 45.
                                if (newsMine.resFromPos + newsMine.resNum < newsMine.totalRecords) {
                                    if (dataService.model == null
                                            && currId < 0) {
                                        progressDialog.show();
                                        // Moves forward 20 and clamps to the last record index,
                                        // e.g. resFromPos 30 with totalRecords 41 gives 50, which
                                        // is clamped to 40.
                                        int prvPos = newsMine.resFromPos
                                                + 20;
                                        if (prvPos >= newsMine.totalRecords)
                                            prvPos = newsMine.totalRecords - 1;
										
										newsMine.state = 0;
                                        newsMine.fromPos = prvPos;
                                        dataService
                                                .searchStockNews(newsMine);
                                        new Thread(new Runnable() {
                                            public void run() {
                                                try {
                                                    Tools.waittingForResponse(newsMine);
                                                    handler.sendEmptyMessage(0);
                                                } catch (QueryTimeoutException
                                                            e) {
                                                    handleQueryTimeout(e.getModel());
                                                    dataService.model = null;
                                                    if (progressDialog != null)
                                                        progressDialog
                                                                .dismiss();
                                                }
                                            }
                                        }).start();
                                    }
                                } else {
                                    Toast toast = Toast.makeText(
                                            NewsMinesActivity.this, GlobalUtil
                                                    .getResourcesID(res,
                                                            "last_page_info",
                                                            "string"),
                                            Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                }
                            } else if (stringResourceID == GlobalUtil
                                    .getResourcesID(res, "prev_back", "string")) {
                                // The back button leaves through the base class's
                                // backToPrevActivity with false.
                                backToPrevActivity(false);
                            }
                        }
                    });
        }
    }

    /**
     * Redraws the whole table from newsMine. It adds a divider before every row except the first
     * and marks row_selected in gray. If newsMine is null or empty, the old rows stay on screen.
     */
    private void showList() {
        setMenuClickListener();
        if (newsMine != null && newsMine.subList.size() > 0) {
            row_length = newsMine.subList.size();
            TableLayout tableLayout = (TableLayout) findViewById(GlobalUtil
                    .getResourcesID(res, "News_TableLayout", "id"));
            tableLayout.removeAllViews();
            TextView tv = new TextView(this);
            Paint paint = tv.getPaint();
            Paint.FontMetrics fm = paint.getFontMetrics();
            // fm.top is negative, so descent minus top is the full line height. Three of these
            // give each row room for a headline and the source line.
            int fontHeight = (int) Math.ceil(fm.descent - fm.top);
            tableParams = new TableRow.LayoutParams(FP, fontHeight * 3);

            for (int i = 0; i < row_length; i++) {
                NewsListChildren child = newsMine.subList
                        .get(i);
                if (i > 0) {
                    // 分割线
                    View view = new View(this);
                    view.setBackgroundColor(res.getColor(GlobalUtil
                            .getResourcesID(res, "line_color", "color")));
                    tableLayout.addView(view, viewParams);
                }
                TableRow tableRow = new TableRow(this);
                // The row index is kept as the view id, and onClick uses it to find the tapped
                // headline.
                tableRow.setId(i);
                if (i == row_selected)
                    tableRow.setBackgroundColor(Color.GRAY);

                // Builds HTML for the row: the headline, a line break, then the source, issue date
                // and issue time in small yellow text.
                StringBuffer sb = new StringBuffer();
                sb.append(child.title);
                sb.append("<br/><small><font color='yellow'>");
                sb.append(child.source);
                sb.append(" ");
                sb.append(child.issueDateStr);
                sb.append(" ");
                sb.append(child.issueTimeStr);
                sb.append("</font></small>");

                TextView tv1 = new TextView(this);
                tv1.setText(Html.fromHtml(sb.toString()));
                tv1.setSingleLine(false);
                tv1.setWidth(textWidth);
                tv1.setHeight(fontHeight * 3);
                tv1.setGravity(android.view.Gravity.CENTER_VERTICAL);

                tableRow.setLayoutParams(tableParams);
                tableRow.addView(tv1);
                tableRow.setOnClickListener(this);
                tableLayout.addView(tableRow, tableParams);
            }
        }
        // Runs the base class's drawTradeTel after every redraw, even when there are no rows.
        super.drawTradeTel(this);
    }

    private void initProgressDialog() {
        Resources res = getResources();
        // Dismisses any earlier dialog before replacing it, since onResume calls this on every
        // return.
        if (progressDialog != null)
            progressDialog.dismiss();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(res.getString(GlobalUtil.getResourcesID(res,
                "progress_msg", "string")));
        progressDialog.setIndeterminate(true);
        progressDialog.setMax(100);
        progressDialog.incrementProgressBy(30);
        progressDialog.incrementSecondaryProgressBy(70);
        // Not cancelable, so a touch outside does not close it. The key listener below closes it
        // on the back key instead.
        progressDialog.setCancelable(false);
        progressDialog.show();
        // A dim amount of 0.001 keeps the screen behind the spinner almost fully visible.
        setBackgroundDim(0.001f);

        // 监听Back键按下事件
        progressDialog
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    public boolean onKey(DialogInterface dialog, int keyCode,
                                         KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            progressDialog.dismiss();
                        }
                        // Returns false so the back key event is not consumed by the listener.
                        return false;
                    }
                });
    }

    private void setBackgroundDim(float dimAmount) {
        // Changes the dialog's live window attributes. Callers run this after show(), as onResume
        // and the retry path do.
        WindowManager.LayoutParams lp = progressDialog.getWindow()
                .getAttributes();
        // dimAmount在0.0f和1.0f之间,0.0f完全不暗,1.0f全暗
        lp.dimAmount = dimAmount;
        progressDialog.getWindow().setAttributes(lp);
        progressDialog.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    /**
     * Replaces the shared handler and sends one request: the list's first page when currId is
     * below zero, otherwise the detail of the story with id currId. Workers read the handler field
     * when they post, so they reach the newest handler.
     */
    private void connectServer() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // State 1 means the request finished. Anything else reaching the handler,
                // including a null model, is treated as a failure below.
                if (dataService.model != null
                        && dataService.model.state == 1) {
                    if (currId > -1) {
                        // modelLock is set while the model is being taken, so the clearing check
                        // at the end of this method leaves the model alone.
                        GlobalUtil.modelLock = true;
                        if (dataService.model instanceof NewsDetail) {
                            newsDetail = (NewsDetail) dataService.model;
                            dataService.model = null;
                            GlobalUtil.modelLock = false;

                            // Opens the story only if the progress dialog is still showing,
                            // because the back key may have dismissed it, which cancels the visit.
                            // The bundle carries the selected index, the whole list and the
                            // fetched detail.
                            if (progressDialog.isShowing()) {
                                Intent intent = new Intent();
                                intent.setClass(NewsMinesActivity.this,
                                        NewsDetailActivity.class);
                                Bundle bundle = new Bundle();
                                bundle
                                        .putInt("selectedindex",
                                                row_selected);
                                bundle.putSerializable("newslist", newsMine);
                                bundle.putSerializable("newsdetail",
                                        newsDetail);
                                intent.putExtras(bundle);
                                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                startActivity(intent);
                            }
                            // 无论成功与失败,均关闭
                            progressDialog.dismiss();
                            // Goes back to list mode, which lets paging and refresh run again.
                            currId = -1;
                        }
                        GlobalUtil.modelLock = false;
                    } else {
                        // In list mode only a NewsMine result is accepted, then it is stored and
                        // drawn.
                        if (dataService.model instanceof NewsMine) {
                            GlobalUtil.modelLock = true;
                            newsMine = (NewsMine) dataService.model;
                            dataService.model = null;
                            GlobalUtil.modelLock = false;
                            showList();
                            progressDialog.dismiss();
                        }
                    }
                } else {
                    // Errors are only reported while the dialog is still showing, so a request the
                    // user dismissed stays silent.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        // A timer at or past Const.TIME_OUT is treated as a lost connection, and
                        // OK brings LoginActivity to the front.
                        if (dataService.timer >= Const.TIME_OUT) {
                            new AlertDialog.Builder(NewsMinesActivity.this)
                                    .setTitle(
                                            GlobalUtil.getResourcesID(res,
                                                    "net_close", "string"))
                                    .setPositiveButton(
                                            GlobalUtil.getResourcesID(res,
                                                    "dialog_ok", "string"),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int whichButton) {

                                                    Intent intent2 = new Intent();
                                                    intent2
                                                            .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                                    intent2
                                                            .setClass(
                                                                    NewsMinesActivity.this,
                                                                    LoginActivity.class);
                                                    startActivity(intent2);

                                                }
                                            }).create().show();
                        } else {
                            new AlertDialog.Builder(NewsMinesActivity.this)
                                    .setTitle(
                                            GlobalUtil.getResourcesID(res,
                                                    "net_busy_refresh",
                                                    "string"))
                                    .setPositiveButton(
                                            GlobalUtil.getResourcesID(res,
                                                    "dialog_ok", "string"),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int whichButton) {
                                                    // Retry shows the dialog again and calls
                                                    // connectServer, which sends the same kind of
                                                    // request again. In list mode it starts over from
                                                    // the first page.
                                                    progressDialog.show();
                                                    setBackgroundDim(0.001f);
                                                    connectServer();
                                                }
                                            })
                                    .setNegativeButton(
                                            GlobalUtil
                                                    .getResourcesID(
                                                    res,
                                                    "dialog_cancel",
                                                    "string"),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int whichButton) {
                                                    // Cancel leaves through backToPrevActivity with
                                                    // false.
                                                    backToPrevActivity(false);
                                                }
                                            }).create().show();
                        }
                    }

                }

                // Clears a finished model that nothing holds, so the null-model checks in paging,
                // refresh and the pending flags do not stay blocked.
                if (!GlobalUtil.modelLock && dataService.model != null
                        && dataService.model.state == 1) {
                    dataService.model = null;
                }
            }
        };
        if (currId < 0) {
            // A new request for the first 20 headlines of stockCode, with mine type 1, so a retry
            // or resume always restarts at the top.
            newsMine = new NewsMine();
            newsMine.reqCode = stockCode;
            newsMine.mineType = 1;
            newsMine.fromPos = 0;
            newsMine.reqNum = 20;

			newsMine.state = 0;
            dataService = DataService.getInstance(0);
            dataService.searchStockNews(newsMine);

            new Thread(new Runnable() {
                public void run() {
                    try {
                        Tools.waittingForResponse(newsMine);
                        handler.sendEmptyMessage(0);
                    } catch (QueryTimeoutException e) {
                        handleQueryTimeout(e.getModel());
                        dataService.model = null;
                        if (progressDialog != null)
                            progressDialog.dismiss();
                    }
                }
            }).start();
        } else {
            // Builds the detail request from the selected row. Besides the id, it copies the
            // source, title and issue date into NewsDetail.
            NewsListChildren child = newsMine.subList.get(row_selected);

            newsDetail = new NewsDetail();
            newsDetail.newsId = currId;
            newsDetail.source = child.source;
            newsDetail.title = child.title;
            newsDetail.issueDate = child.issueDate;

			newsDetail.state = 0;
            dataService = DataService.getInstance(0);
            dataService.searchNewsDetail(newsDetail);

            new Thread(new Runnable() {
                public void run() {
                    try {
                        Tools.waittingForResponse(newsDetail);
                        handler.sendEmptyMessage(0);
                    } catch (QueryTimeoutException e) {
                        handleQueryTimeout(e.getModel());
                        dataService.model = null;
                        if (progressDialog != null)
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
                // Center does nothing when the selection is outside the current list. Otherwise it
                // fetches the selected story.
                if (row_selected >= newsMine.subList.size())
                    break;
                progressDialog.show();
                setBackgroundDim(0.001f);
                currId = newsMine.subList
                        .get(row_selected).newsId;
                connectServer();
                break;
            default:
                break;
        }
        // Each key is also passed on to the base class, so back and other keys keep their default
        // handling.
        return super.onKeyDown(keyCode, event);
    }

    private void keyUp() {
        // 列表为空时不移动选中行
        if (row_length == 0)
            return;
        // Moves up and wraps, e.g. with 5 rows, 0 gives (0 - 1 + 5) % 5 = 4, the last row.
        row_selected = (row_selected - 1 + row_length) % row_length;
        showList();
    }

    private void keyDown() {
        if (row_length == 0)
            return;
        // Moves down and wraps, e.g. with 5 rows, 4 gives (4 + 1) % 5 = 0.
        row_selected = (row_selected + 1) % row_length;
        showList();
    }

    public void onClick(View v) {
        // The view id is the row index set in showList, checked against the current list size
        // before it is used.
        if (v.getId() < newsMine.subList.size()) {
            // Ignores taps within 2000 ms of the last accepted one, so repeat taps don't send
            // repeat detail requests.
            if (System.currentTimeMillis() - timeCounter > 2000) {
                row_selected = v.getId();
                currId = newsMine.subList
                        .get(row_selected).newsId;
                // Redraws first so the tapped row shows as selected while the dialog waits for the
                // story.
                showList();
                timeCounter = System.currentTimeMillis();
                progressDialog.show();
                connectServer();
            }
        }
    }

    @Override
    public void run() {
        try {
            // The interval is in seconds, e.g. 30 becomes a 30000 ms sleep.
            int sleepTime = GlobalUtil.interval_time * 1000;
            while (isLoop && thread == Thread.currentThread()) {
                Thread.sleep(sleepTime);
                // Checks again after sleeping, so a loop paused or replaced during the sleep sends
                // no request.
                if (!isLoop || thread != Thread.currentThread())
                    break;
                // Refreshes the current page in place, reusing its fromPos. This is skipped while
                // a result is pending or a story is being fetched.
                if (dataService.model == null && currId < 0) {
					newsMine.state = 0;
                    dataService.searchStockNews(newsMine);
                    new Thread(new Runnable() {
                        public void run() {
                            try {
                                Tools.waittingForResponse(newsMine);
                                handler.sendEmptyMessage(0);
                            } catch (QueryTimeoutException e) {
                                handleQueryTimeout(e.getModel());
                                dataService.model = null;
                                if (progressDialog != null)
                                    progressDialog.dismiss();
                            }
                        }
                    }).start();
                }
            }

            // On exit, clears any finished model that is not locked, as the handler does.
            if (!GlobalUtil.modelLock && dataService.model != null
                    && dataService.model.state == 1) {
                dataService.model = null;
            }
            // Clears the recorded thread only if it is still this one, so a newer loop started by
            // onResume is not lost.
            if (thread == Thread.currentThread())
                thread = null;
        } catch (Exception e) {
            Log.e("NewsListActivity", "e:" + e);
        }
    }
}
