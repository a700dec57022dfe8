/*
 * Shows a dialog with begin and end date pickers and, on OK, checks the chosen range and opens
 * OrderList with the range in the intent extras. Both constructors set default dates, and onCreate
 * copies them into the pickers when the dialog is first shown, so the setters only take effect if
 * called before that. The OK handler requires begin to be before end and end not to be in the
 * future. Only on weekdays from 9:00 to 17:04 does it also require the span to be at most 31 days.
 * Failures go to ErrDialog.errAlert as "-8888" or "-9999", and on success nextActivity picks the
 * type value sent to OrderList.
 */
package com.fennoto.cjs.trade;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;

import com.fennoto.common.market.service.GlobalUtil;

import java.util.Calendar;

public class DateDialog extends Dialog {
	private Activity activity;
	private Resources res;
	/**
	 * Route key compared in the OK handler: "tradelist", "orderlist", "fundshistory" and
	 * "stockhistory" each start OrderList with a different type, and any other value just
	 * dismisses the dialog.
	 */
	private String nextActivity;
	private Calendar defaultBeginCalendar;
	private Calendar defaultEndCalendar;
	private DatePicker beginDatePicker;
	private DatePicker endDatePicker;
	
	public void setDefaultBeginCalendar(Calendar defaultBeginCalendar) {
		this.defaultBeginCalendar = defaultBeginCalendar;
	}

	public void setDefaultEndCalendar(Calendar defaultEndCalendar) {
		this.defaultEndCalendar = defaultEndCalendar;
	}

	/**
	 * Defaults the range to the seven days ending now; opened on the 15th, begin shows the 8th and
	 * end the 15th.
	 */
	public DateDialog(Activity activity,String nextActivity) {
		super(activity);
		this.activity=activity;
		this.nextActivity = nextActivity;
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DATE, -7);
		defaultBeginCalendar=calendar;
		defaultEndCalendar=Calendar.getInstance();
	}

	public DateDialog(Activity activity,String nextActivity,Calendar defaultBeginCalendar,Calendar defaultEndCalendar) {
		super(activity);
		this.activity=activity;
		this.nextActivity = nextActivity;
		// If either calendar is null, both fall back to the seven-day default, so a half-given
		// range is never used.
		if(defaultBeginCalendar==null||defaultEndCalendar==null){
			Calendar calendar = Calendar.getInstance();
			calendar.add(Calendar.DATE, -7);
			this.defaultBeginCalendar=calendar;
			this.defaultEndCalendar=Calendar.getInstance();
		}else{
		    this.defaultBeginCalendar=defaultBeginCalendar;
		    this.defaultEndCalendar=defaultEndCalendar;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 取得主Activity的Resources对象
		res = activity.getResources();
		// 为继承的Activity指定语言
		GlobalUtil.setLocale(res);
		setTitle(GlobalUtil.getResourcesID(res, "trade_date_picker_title",
				"string"));
		setContentView(GlobalUtil.getResourcesID(res, "cjs_trade_datedialog",
				"layout"));
		beginDatePicker = (DatePicker) findViewById(GlobalUtil
				.getResourcesID(res, "BeginDate", "id"));
		// Calendar.MONTH and the DatePicker month are both zero-based, so the value passes through
		// unchanged; no change listener is set.
		beginDatePicker.init(defaultBeginCalendar.get(Calendar.YEAR),
				defaultBeginCalendar.get(Calendar.MONTH), defaultBeginCalendar
						.get(Calendar.DAY_OF_MONTH), null);
		endDatePicker = (DatePicker) findViewById(GlobalUtil
				.getResourcesID(res, "EndDate", "id"));
		endDatePicker.init(defaultEndCalendar.get(Calendar.YEAR),
				defaultEndCalendar.get(Calendar.MONTH), defaultEndCalendar
						.get(Calendar.DAY_OF_MONTH), null);
		findViewById(GlobalUtil.getResourcesID(res, "ButtonOk", "id"))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						//在交易时间内（工作日9:00至17:04），最多只能查询一个月的内容。
						Calendar c = Calendar.getInstance();
						// DAY_OF_WEEK 1 is Sunday and 7 is Saturday, so the market counts as open
						// on weekdays from 9:00 through 17:04.
						int day=c.get(Calendar.DAY_OF_WEEK);
						int hour=c.get(Calendar.HOUR_OF_DAY);
						int minute=c.get(Calendar.MINUTE);
						boolean isMarketOpening=true;
						if(day==1||day==7){
							//周日和周六
							isMarketOpening=false;
						}else if(hour<9||hour>17){
							//上午九点之前或下午六点之后
							isMarketOpening=false;
						}else if(hour==17&&minute>=5){
							//下午五点零五分之后
							isMarketOpening=false;
						}
						
						// Each date starts from the current instant and only year, month and day
						// are replaced, so both keep the current time of day.
						Calendar beginDate=Calendar.getInstance();
						int year=beginDatePicker.getYear();
						int month=beginDatePicker.getMonth();
						int day2=beginDatePicker.getDayOfMonth();
						beginDate.set(Calendar.YEAR, year);
						beginDate.set(Calendar.MONTH, month);
						beginDate.set(Calendar.DATE, day2);
						Calendar endDate=Calendar.getInstance();
						int year2=endDatePicker.getYear();
						int month2=endDatePicker.getMonth();
						int day3=endDatePicker.getDayOfMonth();
						endDate.set(Calendar.YEAR, year2);
						endDate.set(Calendar.MONTH, month2);
						endDate.set(Calendar.DATE, day3);
						// "1" means accepted; any other value is shown as an error and the dialog
						// stays open.
						String errCode="1";
						// End is compared with a fresh now, so today passes because it carries the
						// time captured a moment earlier, while any future date gives "-8888", as
						// does a begin not before end.
						if (beginDate.compareTo(endDate) < 0&&endDate.compareTo(Calendar.getInstance())<=0) {
							// The 31-day limit applies only during market hours: Jan 1 to Feb 1 is
							// exactly 31 days and passes, while Jan 1 to Feb 2 is 32 days and
							// gives "-9999"; outside those hours any span is accepted.
							if(isMarketOpening&&(endDate.getTimeInMillis()-beginDate.getTimeInMillis())>31L*24*60*60*1000){
								errCode="-9999";
							}
						} else {
							errCode="-8888";
						}
						
						if(!"1".equals(errCode)){
							ErrDialog.errAlert(activity, errCode);
						}else {
						    // Dismissed before starting the next screen; REORDER_TO_FRONT brings
						    // an existing OrderList instance forward rather than stacking a new
						    // one, and every branch sets isRefresh.
						    dismiss();
						    if ("tradelist".equals(nextActivity)) {
							Intent i = new Intent();
							i.setClass(activity, OrderList.class);
							Bundle data = new Bundle();
							data.putInt(
									"type",7);
							data.putSerializable("begin", beginDate);
							data.putSerializable("end", endDate);
							data.putBoolean("isRefresh", true);
							i.putExtras(data);
							i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							activity.startActivity(i);
						} else if ("orderlist".equals(nextActivity)) {
							Intent i = new Intent();
							i.setClass(activity, OrderList.class);
							Bundle data = new Bundle();
							// Only this branch also sets nextactivity, to an empty string.
							data.putString("nextactivity", "");
							data.putInt(
									"type",
									4);
							data.putSerializable("begin", beginDate);
							data.putSerializable("end", endDate);
							data.putBoolean("isRefresh", true);
							i.putExtras(data);
							i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							activity.startActivity(i);
						} else if ("fundshistory".equals(nextActivity)) {
							//跳转历史资金查询画面
							Intent i = new Intent();
							i.setClass(activity, OrderList.class);
							Bundle data = new Bundle();
							data.putInt("type",8);
							data.putSerializable("begin", beginDate);
							data.putSerializable("end", endDate);
							data.putBoolean("isRefresh", true);
							i.putExtras(data);
							i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							activity.startActivity(i);
						} else if ("stockhistory".equals(nextActivity)) {
							//跳转历史证券查询画面
							Intent i = new Intent();
							i.setClass(activity, OrderList.class);
							Bundle data = new Bundle();
							data.putInt("type",9);
							data.putSerializable("begin", beginDate);
							data.putSerializable("end", endDate);
							data.putBoolean("isRefresh", true);
							i.putExtras(data);
							i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							activity.startActivity(i);
						}
					}
					}
				});
		findViewById(GlobalUtil.getResourcesID(res, "ButtonCancel", "id"))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						cancel();
					}
				});
		// A near-zero dim amount keeps the dim-behind flag on while leaving the screen behind
		// almost undimmed.
		setBackgroundDim(0.001f);
	}

	/**
	 * Edits the window attributes and sets FLAG_DIM_BEHIND so that dimAmount applies, which needs
	 * the dialog window to exist.
	 */
	private void setBackgroundDim(float dimAmount) {
		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		lp.dimAmount = dimAmount;
		this.getWindow().setAttributes(lp);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}
	
}
