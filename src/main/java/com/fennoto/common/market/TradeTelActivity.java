/*
 * Shows a list of saved phone entries, each a label and a number read from the tradetelinfo table,
 * and lets the user add, call, edit or delete them. onCreate builds a fixed header table above a
 * scrolling data table. onResume adds the toolbars once, rebuilds the header and calls showList,
 * which reloads rows through initTradeInfo. Each insert, update or delete is followed by message 0
 * on tradeTelHandler, which redraws the list. The add menu is opened from the top toolbar, the
 * title_right view or the Menu key, and each maps item position plus one to setTradeTel. Fields
 * such as dialog, editTextLabel, editTextNumber and mTableRow are set when a dialog opens and read
 * later by its listeners.
 */
package com.fennoto.common.market;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.fennoto.common.common.component.ToolBar;
import com.fennoto.common.common.component.ToolBarMember;
import com.fennoto.common.market.service.DBProvider;
import com.fennoto.common.market.service.GlobalUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own click listener for every data row; onClick tells rows apart from the
 * title_right view by the clicked view's id and type.
 */
@SuppressWarnings({"unused"})
public class TradeTelActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {

    // res and mResources both hold getResources(); res is passed to GlobalUtil.getResourcesID to
    // find ids by name, and mResources turns those ids into dialog item strings.
    private Resources res;
    private Resources mResources;
    // mTableLayout holds the data rows inside the scroll view; mTitleTableLayout holds only the
    // header row, so the header stays in place while the rows scroll.
    private TableLayout mTableLayout;
    private TableLayout mTitleTableLayout;
    // The data row last clicked; the row menu's listener reads its cells after the dialog closes
    // to find the number and the database id.
    public TableRow mTableRow;
    // The row that currently has the selected background; it is set to the first row in showList
    // and reset to black when another row is clicked.
    private TableRow mBeforeTableRow;
    // Entries have the form "name:number" from getContact; isChecked is created with the same
    // length and is updated by the multi-choice dialog as the user ticks items.
    public String[] mContacts;
    public boolean[] isChecked;
    // Error text inside the edit dialog; it starts hidden and DailogClickListener shows it when
    // the label or number is blank.
    public TextView errorTextView;

    // The edit dialog most recently built by createContactDialog; its cancel button and
    // DailogClickListener dismiss this instance.
    public AlertDialog dialog;
    // The view id of editTextLabel carries the database id of the entry being edited, or -1 for a
    // new entry.
    public EditText editTextLabel;
    public EditText editTextNumber;
    // Each element is {tradetelid, name, tel} as strings, in query order; initTradeInfo replaces
    // the whole list on every reload.
    private List<String[]> listsData;
    private static final int FP = TableRow.LayoutParams.FILL_PARENT;
    private static final int WC = TableRow.LayoutParams.WRAP_CONTENT;
    // These params are shared by all cells; onResume sets 1-pixel margins so the table's
    // background colour shows through the gaps as grid lines.
    private final TableRow.LayoutParams tableTitleParams = new TableRow.LayoutParams(FP, WC);
    private final TableRow.LayoutParams tableParams = new TableRow.LayoutParams(FP, WC);
    public int result;
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, otherwise Android throws when the
        // feature is requested after content is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        res = this.getResources();
        // The layout is found by its resource name at run time through GlobalUtil rather than by a
        // generated constant.
        setContentView(GlobalUtil.getResourcesID(res, "market_tradetel", "layout"));
        mResources = getResources();
        // This is a vertical ScrollView despite its name, and only the data table inside it
        // scrolls.
        ScrollView mHorizontalScrollView = new ScrollView(this);
        mHorizontalScrollView.setLayoutParams(new TableRow.LayoutParams(FP,FP));
        mTableLayout = new TableLayout(this);
        mTableLayout.setLayoutParams(new TableLayout.LayoutParams(FP,WC));
        mHorizontalScrollView.addView(mTableLayout) ;
        LinearLayout mLinearLayout = new LinearLayout(this);
        mLinearLayout.setOrientation(LinearLayout.VERTICAL);
        mLinearLayout.setLayoutParams(new TableRow.LayoutParams(FP,FP));
        TextView mTextView = new TextView(this);
        mTextView.setLayoutParams(new TableRow.LayoutParams(FP,WC));
        mTextView.setText(GlobalUtil.getResourcesID(res, "trade_tel_clew","string"));
        mTextView.setGravity(Gravity.CENTER);
        mTextView.setTextSize(15f);
        mTextView.setTextColor(Color.RED);
        // Children are added in this order: hint text, then the header table, then the scroll
        // area, so the hint and header sit above the scrolling rows.
        mLinearLayout.addView(mTextView);
        mTitleTableLayout = new TableLayout(this);
        mTitleTableLayout.setLayoutParams(new TableLayout.LayoutParams(FP,WC));
        mLinearLayout.addView(mTitleTableLayout);
        mLinearLayout.addView(mHorizontalScrollView);
        // The built view tree is placed inside the container from the inflated layout, and that
        // container's id is also found by name.
        LinearLayout tradetellinearLayout = (LinearLayout)findViewById(GlobalUtil.getResourcesID(res, "tradetellinearLayout", "id"));
        tradetellinearLayout.addView(mLinearLayout);
        
    }
    @SuppressWarnings("deprecation")
    @Override
    protected void onResume() {
        super.onResume();
        // The toolbars are built only when their container is empty, so returning to this activity
        // and running onResume again does not add a second toolbar.
        LinearLayout topLinearLayout = (LinearLayout) TradeTelActivity.this.findViewById(GlobalUtil.getResourcesID(res, "topLinearLayout", "id"));
        if (topLinearLayout.getChildCount() == 0) {
            ToolBar topToolBar_mc = new ToolBar(TradeTelActivity.this,0,null);
            topToolBar_mc.setTitle(GlobalUtil.getResourcesID(res, "trade_tel","string"));
            topToolBar_mc.setButtonText(GlobalUtil.getResourcesID(res, "trade_tel_handle_add","string"));
            topToolBar_mc.setmOnTabClickListener(new ToolBarMember.OnTabClickListener() {
            	// 点击TOOLBAR菜单事件
                public void onTabClick(int stringResourceID) {
                	
                    // Clicks are handled only while this activity is the current one, so a tap
                    // that arrives after another activity has come to the front is ignored.
                    if (stringResourceID == GlobalUtil.getResourcesID(res, "trade_tel_handle_add", "string") && BaseActivity.getCurrentActivity() == TradeTelActivity.this) {
                    	// The four items map to setTradeTel through which+1: service is 1,
                    	// contacts 2, manual entry 3 and cancel 4, and 4 matches no case there, so
                    	// it only closes the menu.
                    	new AlertDialog.Builder(TradeTelActivity.this).setTitle(GlobalUtil.getResourcesID(res, "trade_tel_handle_clew","string")).setItems(new CharSequence[] { 
                    			mResources.getString(GlobalUtil.getResourcesID(res, "trade_tel_guestservices","string")),
                				mResources.getString(GlobalUtil.getResourcesID(res, "trade_tel_selectcontact","string")),
                				mResources.getString(GlobalUtil.getResourcesID(res, "trade_tel_add","string")) ,
                				mResources.getString(GlobalUtil.getResourcesID(res, "trade_tel_cancel","string"))},
                				new DialogInterface.OnClickListener() {
                			@Override
      						public void onClick(DialogInterface dialog,
      								int which) {
      							dialog.dismiss();
      							// For example, tapping the second item gives which = 1, so
      							// setTradeTel(2) opens the contact picker.
      							setTradeTel(which+1);
      							
      						}
                		}).show();
                    }
                }
            });
            topLinearLayout.addView(topToolBar_mc);
        }
        // The bottom toolbar follows the same build-once rule; its five members are registered in
        // the order they appear on screen.
        LinearLayout bottomLinearLayout = (LinearLayout) TradeTelActivity.this.findViewById(GlobalUtil.getResourcesID(res, "bottomLinearLayout", "id"));
        // 底部菜单
        if (bottomLinearLayout.getChildCount() == 0) {
            ToolBar bottomToolBar_mc = new ToolBar(TradeTelActivity.this,1,null);
            bottomLinearLayout.addView(bottomToolBar_mc);
            // 将各菜单成员注册到BottomToolbar中
            // 自选菜单
            bottomToolBar_mc.addToolBarMember(new ToolBarMember(GlobalUtil
                    .getResourcesID(res, "bottom_choice", "string"),
                    GlobalUtil.getResourcesID(res, "menu_zixuan1", "drawable"),
                    GlobalUtil.getResourcesID(res, "menu_zixuan2", "drawable")));
            // 排行榜菜单
            bottomToolBar_mc.addToolBarMember(new ToolBarMember(GlobalUtil
                    .getResourcesID(res, "bottom_rank", "string"), GlobalUtil
                    .getResourcesID(res, "menu_paihangbang1", "drawable"),
                    GlobalUtil.getResourcesID(res, "menu_paihangbang2", "drawable")));
            // 指数菜单
            bottomToolBar_mc.addToolBarMember(new ToolBarMember(GlobalUtil
                    .getResourcesID(res, "bottom_index", "string"),
                    GlobalUtil.getResourcesID(res, "menu_zhishu1", "drawable"),
                    GlobalUtil.getResourcesID(res, "menu_zhishu2", "drawable")));
            // 个股查询菜单
            bottomToolBar_mc.addToolBarMember(new ToolBarMember(GlobalUtil
                    .getResourcesID(res, "bottom_inquiry", "string"),
                    GlobalUtil.getResourcesID(res, "menu_geguziliao1", "drawable"),
                    GlobalUtil.getResourcesID(res, "menu_geguziliao2", "drawable")));
            // 返回菜单
            bottomToolBar_mc.addToolBarMember(new ToolBarMember(GlobalUtil
                    .getResourcesID(res, "bottom_back", "string"), GlobalUtil
                    .getResourcesID(res, "menu_fanhui1", "drawable"),
                    GlobalUtil.getResourcesID(res, "menu_fanhui2", "drawable")));
            // 底部菜单点击事件处理
            bottomToolBar_mc
                    .setmOnTabClickListener(new ToolBarMember.OnTabClickListener() {
                        public void onTabClick(int stringResourceID) {
                            // 将已存在的目标窗体移到前台
                            Intent intent = new Intent();
                            // With REORDER_TO_FRONT, an existing instance of the target activity
                            // is brought forward instead of a new one being stacked on top.
                            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            // 自选菜单事件
                            if (stringResourceID == GlobalUtil.getResourcesID(res, "bottom_choice", "string")) {
                                intent.setClass(TradeTelActivity.this, com.fennoto.common.market.ChoiceList.class);
                                TradeTelActivity.this.startActivity(intent);
                            }
                            // 排行榜菜单事件
                            else if (stringResourceID == GlobalUtil.getResourcesID(res, "bottom_rank", "string")) {
                                intent.setClass(TradeTelActivity.this, com.fennoto.common.market.RankList.class);
                                TradeTelActivity.this.startActivity(intent);
                            }
                            // 指数菜单事件
                            else if (stringResourceID == GlobalUtil.getResourcesID(res, "bottom_index", "string")) {
                                intent.setClass(TradeTelActivity.this, com.fennoto.common.market.IndexList.class);
                                TradeTelActivity.this.startActivity(intent);
                            }
                            // 个股查询菜单事件
                            else if (stringResourceID == GlobalUtil.getResourcesID(res, "bottom_inquiry", "string")) {
                                // The inquiry tab opens DetailTrend through StartForDetail with a
                                // fixed code, rather than through the shared intent used by the
                                // other tabs.
                                new StartForDetail().foward(TradeTelActivity.this, "EHSI", null, DetailTrend.class, false);
                            }
                            // 返回菜单事件
                            else if (stringResourceID == GlobalUtil.getResourcesID(res, "bottom_back", "string")) {
                                // The back tab leaves through BaseActivity.backToPrevActivity
                                // instead of finishing this activity directly.
                                TradeTelActivity.this.backToPrevActivity(false);
                            }

                        }
                    });
        }
        // 选择表格间的边框颜色
        mTableLayout.setBackgroundColor(Color.parseColor("#3c3c3c"));
        // 设置行列可伸缩
        mTableLayout.setStretchAllColumns(true);
        // Both tables are cleared before they are rebuilt, because onResume runs each time the
        // activity returns and would otherwise repeat the header and rows.
        mTableLayout.removeAllViews();
        // 选择表格间的边框颜色
        mTitleTableLayout.setBackgroundColor(Color.parseColor("#3c3c3c"));
        // 设置行列可伸缩
        mTitleTableLayout.setStretchAllColumns(true);
        mTitleTableLayout.removeAllViews();
        //组装表头
        TableRow titleTableRow = new TableRow(this);
        TextView tv = new TextView(this);
        final Paint paint = tv.getPaint();
        //计算出文本的高和宽
        final Paint.FontMetrics fm = paint.getFontMetrics();
        // fm.top is negative, so descent minus top is the full line height; for example top =
        // -20.3 and descent = 5.1 give ceil(25.4) = 26, and padding becomes 13.
        final int textHeight =(int) Math.ceil(fm.descent - fm.top);
        // Column width is the width of nine 'T' characters plus 2 pixels; showList uses the same
        // formula, so columns line up across the two separate tables.
        final int w9 = (int) paint.measureText("TTTTTTTTT")+2;
        final int padding = textHeight >> 1;
        // The margins are set on the shared params each time; header cells get a left, top and
        // bottom gap, and data cells only a bottom gap.
        tableTitleParams.setMargins(1, 1, 0,1);
        tableParams.setMargins(0, 0, 0, 1);
        TextView tv1 = new TextView(this);
        tv1.setText(GlobalUtil.getResourcesID(res, "trade_tel_label","string"));
        tv1.setTextColor(getResources().getColor(GlobalUtil.getResourcesID(res, "white","color")));
        tv1.setPadding(0, padding, 0, padding);
        tv1.setWidth(w9);
        tv1.setBackgroundResource(GlobalUtil.getResourcesID(res, "titlebackground","drawable"));
        titleTableRow.addView(tv1,tableTitleParams);
        TextView tv2 = new TextView(this);
        tv2.setText(GlobalUtil.getResourcesID(res, "trade_tel_number","string"));
        tv2.setTextColor(getResources().getColor(GlobalUtil.getResourcesID(res, "white","color")));
        tv2.setPadding(0, padding, 1, padding );
        tv2.setWidth(w9);
        tv2.setBackgroundResource(GlobalUtil.getResourcesID(res, "titlebackground","drawable"));
        titleTableRow.addView(tv2,tableTitleParams);
        mTitleTableLayout.addView(titleTableRow);
        // The header must exist before showList fills the data table; drawTradeTel in BaseActivity
        // then receives this activity.
        this.showList();
        super.drawTradeTel(this);
    }

    private void showList() {
        // Clearing here as well lets the handler call showList on its own to reload after a
        // change.
        mTableLayout.removeAllViews();
        this.initTradeInfo();
        // initTradeInfo assigns a list in both of its branches, so listsData is non-null here once
        // a query has run; an empty list draws no rows.
        if (listsData != null) {
            String[] vals;
            final int size = listsData.size();
            for (int i = 0; i < size; i++) {
                vals = listsData.get(i);
                //组装表格
                TableRow dataTableRow = new TableRow(this);
                // Row ids are 1-based positions; the database id is kept on the number cell
                // instead.
                dataTableRow.setId(i + 1);
                // The first row starts highlighted and becomes mBeforeTableRow, which onClick
                // needs to reset when a different row is tapped.
                if(i==0){
                    dataTableRow.setBackgroundResource(GlobalUtil.getResourcesID(res, "selectedbackground","drawable"));
                    mBeforeTableRow = dataTableRow;
                }else{
                    dataTableRow.setBackgroundColor(Color.BLACK);
                }
                TextView tv1 = new TextView(this);
                final Paint paint = tv1.getPaint();
                //计算出文本的高和宽
                final Paint.FontMetrics fm = paint.getFontMetrics();
                final int textHeight =(int) Math.ceil(fm.descent - fm.top);
                final int w9 = (int) paint.measureText("TTTTTTTTT")+2;
                final int padding = textHeight >> 1;
                // vals[1] is the label and vals[2] is the number, matching the column order of the
                // query in initTradeInfo.
                tv1.setText(vals[1]);
                tv1.setTextColor(getResources().getColor(GlobalUtil.getResourcesID(res, "white","color")));
                tv1.setPadding(0, padding, 0, padding);
                tv1.setWidth(w9);
                dataTableRow.addView(tv1,tableParams);
                TextView tv2 = new TextView(this);
                tv2.setText(vals[2]);
                tv2.setTextColor(getResources().getColor(GlobalUtil.getResourcesID(res, "white","color")));
                tv2.setPadding(0, padding, 2, padding);
                tv2.setWidth(w9);
                // The number cell's view id becomes the tradetelid; vals[0] came from
                // String.valueOf(int), so it always parses, and the row menu reads the id back for
                // update and delete.
                tv2.setId(Integer.valueOf(vals[0]));
                dataTableRow.addView(tv2,tableParams);
                dataTableRow.setOnClickListener(this);
                mTableLayout.addView(dataTableRow,tableParams);
                // A 1-pixel-high view after each row draws the separator line between entries.
                View view = new View(this);
                view.setBackgroundColor(Color.parseColor("#666666"));
                view.setLayoutParams(new TableRow.LayoutParams(TableLayout.LayoutParams.FILL_PARENT,1));
                mTableLayout.addView(view);
            }
        }
    }


    // Message 0 reloads the table; it is posted after each insert, update and delete so the list
    // matches the database.
    public Handler tradeTelHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:// 重新加载表格数据
                    showList();
                    break;
                default:
                    break;
            }
        }
    };


    // i: 1 opens ServiceActivity in add mode, 2 adds from the phone's contacts, 3 opens the manual
    // entry dialog. Any other value does nothing.
    private void setTradeTel(int i){
    	
        // Adding stops at 10 stored entries. Value 4 (cancel) is exempt, so cancelling never shows
        // the limit toast; for example, with 10 rows and i = 3, the toast shows and no dialog
        // opens.
        if(listsData != null && listsData.size() >=10&&i!=4){
            Toast.makeText(TradeTelActivity.this, GlobalUtil.getResourcesID(res, "trade_tel_clew_info","string"), Toast.LENGTH_LONG).show();
            return;
        }
        switch(i) {
            case 2://从联系人添加
                //调用Android通讯录数据
                mContacts = getContact();
                if(mContacts.length > 0){
                    // A new array starts all false, so no item is pre-checked; the multi-choice
                    // listener writes into this same array.
                    isChecked=new boolean[mContacts.length];
                    new AlertDialog.Builder(TradeTelActivity.this).setTitle(GlobalUtil.getResourcesID(res, "trade_tel_contact_select","string")).setMultiChoiceItems(mContacts,
                            isChecked,new DialogInterface.OnMultiChoiceClickListener(){
                        public void onClick(DialogInterface dialog,int which,boolean isChecketd){
                            isChecked[which] = isChecketd;
                        }
                    }).setPositiveButton(GlobalUtil.getResourcesID(res, "key_ok","string"),new DialogInterface.OnClickListener(){
                        public void onClick(DialogInterface dialog,int which){
                            // count starts at the current row total and rises with each insert;
                            // with 8 rows and 4 ticked contacts, only the first 2 ticked in list
                            // order are added.
                            int count = listsData == null ? 0 : listsData.size();
                            for (int i =0; i<isChecked.length;i++){
                                if (isChecked[i] && count < 10){
                                    String mContact = mContacts[i];
                                    // The entry is split at the first colon: text before it
                                    // becomes the name, and everything after it becomes the
                                    // number.
                                    String name = mContact.substring(0,mContact.indexOf(":"));
                                    String number = mContact.substring(mContact.indexOf(":")+1);
                                    execAddOrUpdateTradeTel(-1,name,number,TradeTelActivity.this);
                                    count++;
                                    // A reload message is sent after each single insert, so each
                                    // added contact triggers its own full redraw.
                                    tradeTelHandler.sendEmptyMessage(0);
                                }
                            }
                        }
                    }).setNegativeButton(GlobalUtil.getResourcesID(res, "key_cancel","string"),null).show();
                }else{
                    Toast.makeText(TradeTelActivity.this, GlobalUtil.getResourcesID(res, "trade_tel_contact_isnull","string"), Toast.LENGTH_LONG).show();
                }
                break;
            case 1://客服服务
                // ServiceActivity receives isAdd = true in its extras.
                Intent mIntent = new Intent(TradeTelActivity.this,ServiceActivity.class);
                mIntent.putExtra("isAdd", true);
                startActivity(mIntent);
                break;
            case 3://手工添加
                // An id of -1 with empty texts opens the dialog in add mode with blank fields.
                createContactDialog(-1, "", "");
                break;
        }
    }

    public void onClick(View view) {
        // A click on the view with id title_right opens the same add menu as the top toolbar.
        if(view.getId() == GlobalUtil.getResourcesID(res, "title_right", "id")){
            new AlertDialog.Builder(TradeTelActivity.this).setTitle(GlobalUtil.getResourcesID(res, "trade_tel_handle_clew","string")).setItems(new CharSequence[] { 
            		mResources.getString(GlobalUtil.getResourcesID(res, "trade_tel_guestservices","string")),
            		mResources.getString(GlobalUtil.getResourcesID(res, "trade_tel_selectcontact","string")),
            		mResources.getString(GlobalUtil.getResourcesID(res, "trade_tel_add","string")), 
            		mResources.getString(GlobalUtil.getResourcesID(res, "trade_tel_cancel","string"))},
            		new DialogInterface.OnClickListener() {
            	@Override
				public void onClick(DialogInterface dialog,
						int which) {
					dialog.dismiss();
					setTradeTel(which+1);
				}
    		}).show();
        }else if (view instanceof TableRow) {
            mTableRow = (TableRow) view;
            // The previous row goes back to black and the clicked row takes the selected
            // background, so only one row is highlighted at a time.
            mBeforeTableRow.setBackgroundColor(Color.BLACK);
            mTableRow.setBackgroundResource(GlobalUtil.getResourcesID(res, "selectedbackground","drawable"));
            mBeforeTableRow = mTableRow;
            //弹出选择对话框
            new AlertDialog.Builder(TradeTelActivity.this).setTitle(GlobalUtil.getResourcesID(res, "trade_tel_handle_clew","string")).setItems(new String[]{mResources.getString(GlobalUtil.getResourcesID(res, "trade_tel_handle_ophone","string")),
            		mResources.getString(GlobalUtil.getResourcesID(res, "trade_tel_handle_update","string")),
            		mResources.getString(GlobalUtil.getResourcesID(res, "trade_tel_handle_delete","string")),
            		mResources.getString(GlobalUtil.getResourcesID(res, "trade_tel_handle_cancel","string"))},
                    new DialogInterface.OnClickListener(){
                        public void onClick(DialogInterface dialog,int which){
                            // Child 1 is the number cell, whose view id is the database id;
                            // despite its name, numTextView holds child 0, the label cell.
                            View mView = mTableRow.getChildAt(1);
                            TextView mTextView = (TextView)mView;
                            TextView numTextView = (TextView)mTableRow.getChildAt(0);
                            switch (which){
                                case 0://呼叫
                                    // The number is trimmed and its dashes removed before building
                                    // the tel: URI; ACTION_CALL places the call directly and needs
                                    // the CALL_PHONE permission.
                                    Intent intent = new Intent (Intent.ACTION_CALL ,Uri.parse("tel:"+mTextView.getText().toString().trim().replaceAll("-", "")));
                                    startActivity(intent);
                                    break;
                                case 1://修改
                                    // The edit dialog opens with the row's database id, label and
                                    // number, so saving it updates that row.
                                    createContactDialog(mTextView.getId(),numTextView.getText().toString(),mTextView.getText().toString());
                                    break;
                                case 2://删除
                                	DBProvider provider;
                                	String sql;
                                	provider = new DBProvider(TradeTelActivity.this);
                                	// The delete uses the id stored on the number cell, and the
                                	// reload message then removes the row from the screen.
                                	sql = "delete from  tradetelinfo where tradetelid=" + mTextView.getId();
                    				provider.execSQL(sql);
                                	tradeTelHandler.sendEmptyMessage(0);
                                	break;
                            }
                            // The menu is dismissed after any choice, including cancel, which
                            // matches no case.
                            dialog.dismiss();
                        }
                    }).show();
        }
    }
    // Returning true consumes the touch after showing the toast.
    public boolean onTouch(View view, MotionEvent motionEvent) {
        Toast.makeText(TradeTelActivity.this, "Touch ! ", Toast.LENGTH_SHORT).show();
        return true;
    }
    // Builds the add and edit dialog in code. A dataid of -1 means add; any other value is the row
    // to update. Each call replaces the dialog, editTextLabel, editTextNumber and errorTextView
    // fields, so the listeners always act on the latest dialog.
    private void createContactDialog(int dataid ,String nameparm,String numberparm){
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(TradeTelActivity.this);
        mBuilder.setTitle(GlobalUtil.getResourcesID(res, "trade_tel","string"));
        TableLayout tableLayout = new TableLayout(TradeTelActivity.this);
        // Column 1, which holds the input fields, stretches to fill the width left over by the
        // captions.
        tableLayout.setColumnStretchable(1, true);
        TableRow tableRowLabel = new TableRow(TradeTelActivity.this);
        TextView textViewLabel = new TextView(TradeTelActivity.this);
        textViewLabel.setTextSize(20);
        String label = TradeTelActivity.this.getResources().getString(GlobalUtil.getResourcesID(res, "trade_tel_label","string"));
        textViewLabel.setText(label + ":");
        textViewLabel.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,TableRow.LayoutParams.WRAP_CONTENT));
        tableRowLabel.addView(textViewLabel , new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT,TableRow.LayoutParams.WRAP_CONTENT));
        editTextLabel = new EditText(TradeTelActivity.this);
        // The id travels with the field to DailogClickListener; -1 equals View.NO_ID, so getId
        // also returns -1 in add mode.
        editTextLabel.setId(dataid);
        editTextLabel.setText(nameparm);
        editTextLabel.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT,TableRow.LayoutParams.WRAP_CONTENT));
        tableRowLabel.addView(editTextLabel,new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT,TableRow.LayoutParams.WRAP_CONTENT));
        tableLayout.addView(tableRowLabel);
        TableRow tableRowNumber = new TableRow(TradeTelActivity.this);
        TextView textViewNumber = new TextView(TradeTelActivity.this);
        textViewNumber.setTextSize(20);
        String number = TradeTelActivity.this.getResources().getString(GlobalUtil.getResourcesID(res, "trade_tel_number","string"));
        textViewNumber.setText(number + ":");
        textViewNumber.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,TableRow.LayoutParams.WRAP_CONTENT));
        tableRowNumber.addView(textViewNumber , new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT,TableRow.LayoutParams.WRAP_CONTENT));
        editTextNumber = new EditText(TradeTelActivity.this);
        // TYPE_CLASS_PHONE brings up the phone keypad for the number field.
        editTextNumber.setInputType(InputType.TYPE_CLASS_PHONE);
        editTextNumber.setText(numberparm);
        editTextNumber.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT,TableRow.LayoutParams.WRAP_CONTENT));
        tableRowNumber.addView(editTextNumber,new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT,TableRow.LayoutParams.WRAP_CONTENT));
        tableLayout.addView(tableRowNumber);
        tableLayout.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT,TableRow.LayoutParams.FILL_PARENT));
        LinearLayout mLinearLayout = new LinearLayout(TradeTelActivity.this);
        mLinearLayout.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT,TableRow.LayoutParams.FILL_PARENT));
        mLinearLayout.setOrientation(LinearLayout.VERTICAL);
        mLinearLayout.addView(tableLayout);
        errorTextView = new TextView(TradeTelActivity.this);
        errorTextView.setText(GlobalUtil.getResourcesID(res, "trade_tel_clew_error","string"));
        errorTextView.setTextColor(Color.RED);
        errorTextView.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT,TableRow.LayoutParams.WRAP_CONTENT));
        errorTextView.setGravity(Gravity.CENTER);
        // GONE keeps the error text from taking space until a failed save makes it visible.
        errorTextView.setVisibility(View.GONE);
        mLinearLayout.addView(errorTextView);
        LinearLayout linearLayoutHandler = new LinearLayout(TradeTelActivity.this);
        linearLayoutHandler.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT,TableRow.LayoutParams.FILL_PARENT));
        linearLayoutHandler.setOrientation(LinearLayout.HORIZONTAL);
        Button affirmButton = new Button(TradeTelActivity.this);
        // The confirm button reads "add" or "update" depending on whether a database id was
        // passed.
        if(dataid == -1){//新增
        	affirmButton.setText(GlobalUtil.getResourcesID(res, "trade_tel_handle_add","string"));
        }else {//修改
            affirmButton.setText(GlobalUtil.getResourcesID(res, "trade_tel_handle_update","string"));
        }
        // Plain buttons are used instead of the builder's buttons, so a click does not dismiss the
        // dialog automatically, and it stays open when validation fails.
        affirmButton.setOnClickListener(new DailogClickListener());
        // Both buttons have weight 1, so they split the row's width equally.
        affirmButton.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,TableRow.LayoutParams.WRAP_CONTENT,1F));
        linearLayoutHandler.addView(affirmButton);
        Button cancelButton = new Button(TradeTelActivity.this);
        cancelButton.setText(GlobalUtil.getResourcesID(res, "key_cancel","string"));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // This dismisses the dialog field, which is assigned before the dialog is shown
                // and therefore before this button can be tapped.
                dialog.dismiss();
            }
        });
        cancelButton.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,TableRow.LayoutParams.WRAP_CONTENT,1F));
        linearLayoutHandler.addView(cancelButton);
        linearLayoutHandler.setGravity(Gravity.CENTER);
        mLinearLayout.addView(linearLayoutHandler);
        mLinearLayout.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT,TableRow.LayoutParams.FILL_PARENT));
        mBuilder.setView(mLinearLayout);
        // The dialog is stored in the field before show() so the cancel and confirm listeners can
        // dismiss it.
        dialog = mBuilder.create();
        dialog.show();
    }
    public class  DailogClickListener implements View.OnClickListener{
        public void onClick(View view){
        	String name = editTextLabel.getText().toString();
            String number = editTextNumber.getText().toString();
            boolean istrue = true;
            
            
            // Both fields must contain text after trimming, but the untrimmed text is what gets
            // saved.
            if(name != null && !"".equals(name.trim())){
                if(number != null && !"".equals(number.trim())){
                	execAddOrUpdateTradeTel(editTextLabel.getId(),name,number,TradeTelActivity.this);
                	istrue = false;
                	errorTextView.setVisibility(View.GONE);
                	dialog.dismiss();
                	tradeTelHandler.sendEmptyMessage(0);
                }
            }
            // istrue stays true when either field is blank; the error is then shown and the dialog
            // stays open for correction.
            if(istrue){
            	errorTextView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void initTradeInfo(){
		DBProvider	provider = new DBProvider(TradeTelActivity.this);
        String userid;
		String sql = "";
        if(GlobalUtil.loginId != null){
            userid = GlobalUtil.loginId;
        }
        // The query has no where clause, so every row of tradetelinfo is read.
        sql += "select tradetelid,name,tel from tradetelinfo";
		Cursor cursor = provider.query(sql, null);
		// On a new cursor, moveToNext moves to the first row; the do-while reads that row before
		// advancing, so the first record is kept.
		if ((cursor != null) && (cursor.moveToNext())) {
			String[] vals;
			listsData = new ArrayList<String[]>();
			do {
				// The integer id is stored as a string so each row fits in one String[] alongside
				// name and tel.
				vals = new String[]{String.valueOf(cursor.getInt(0)),cursor.getString(1),cursor.getString(2)};
				listsData.add(vals);
			} while (cursor.moveToNext());
		}else{
            // When the query finds no rows, an empty list is used, so showList draws nothing.
            listsData = new ArrayList<String[]>();
        }
		cursor.close();
	}

    // A dataID of -1 inserts a new row; any other value updates the row with that tradetelid. Name
    // and number are placed in the SQL text after escapeSql doubles their single quotes; for
    // example, O'Neil is written as 'O''Neil'.
    @SuppressWarnings("unused")
    public void execAddOrUpdateTradeTel(int dataID, String name, String number, Context mContext){
        // 获取当前登录的用户id
    	String userid;
        if(GlobalUtil.loginId != null && !"".equals(GlobalUtil.loginId)){
            userid = GlobalUtil.loginId;
        }
        DBProvider provider;
        String sql;
        provider = new DBProvider(mContext);
        String safeName = escapeSql(name);
        String safeNumber = escapeSql(number);
        if(dataID == -1){//新增
        	sql = "insert into  tradetelinfo(name,tel) values('"+ safeName +"','"+ safeNumber +"');";
        }else {
        	sql = "update tradetelinfo set name='"+ safeName +"',tel='"+ safeNumber +"' where tradetelid=" + dataID;
        }
		provider.execSQL(sql);
    }

    // 转义SQL字符串中的单引号
    private static String escapeSql(String value) {
        // Each single quote becomes two, which is how SQL writes a quote inside a quoted literal;
        // null is returned unchanged.
        return value == null ? null : value.replace("'", "''");
    }

    public String[] getContact() {
        ContentResolver resolver = getContentResolver();
        // Every contact is queried with all columns and the provider's default order.
        Cursor cur = resolver.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        String[] mContacts = {};
        List<String> contactList = new ArrayList<String>();
        if (cur.moveToFirst()) {
            int idColumn = cur.getColumnIndex(ContactsContract.Contacts._ID);
            int displayNameColumn = cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
            do {
                String contactId = cur.getString(idColumn);
                String disPlayName = cur.getString(displayNameColumn);
                // HAS_PHONE_NUMBER is 0 or 1, so only contacts with at least one number reach the
                // phone query.
                int phoneCount = cur.getInt(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                if (phoneCount > 0) {
                    // Phone rows are filtered by this contact's id, and only the first number
                    // found is used for the entry.
                    Cursor phones = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            null,ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId,null, null);
                    if (phones.moveToFirst()) {
                        String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        // Each entry is added to the list on its own, so a comma in a name stays
                        // inside its entry.
                        contactList.add(disPlayName +":"+ phoneNumber);
                    }
                    phones.close();
                }
            } while (cur.moveToNext());
        }
        cur.close();
        // With no entries, the empty array from above is returned.
        if(!contactList.isEmpty())  mContacts = contactList.toArray(new String[0]);
        return mContacts;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware Menu key opens the same add menu as the toolbar, and the event is still
		// passed to super afterwards.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
				new AlertDialog.Builder(TradeTelActivity.this).setTitle(GlobalUtil.getResourcesID(res, "trade_tel_handle_clew","string")).setItems(new CharSequence[] { 
	            		mResources.getString(GlobalUtil.getResourcesID(res, "trade_tel_guestservices","string")),
	            		mResources.getString(GlobalUtil.getResourcesID(res, "trade_tel_selectcontact","string")),
	            		mResources.getString(GlobalUtil.getResourcesID(res, "trade_tel_add","string")), 
	            		mResources.getString(GlobalUtil.getResourcesID(res, "trade_tel_cancel","string"))},
	            		new DialogInterface.OnClickListener() {
	            	@Override
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
						setTradeTel(which+1);
					}
	    		}).show();
		}
		return super.onKeyDown(keyCode, event);
	}
    // Only delegates to the base class and adds no behaviour of its own.
    public void onOptionsMenuClosed(Menu menu) {
		super.onOptionsMenuClosed(menu);
	}
}
