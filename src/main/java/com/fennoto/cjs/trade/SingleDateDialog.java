/*
 * Shows a single DatePicker preset from a default calendar. When OK is pressed, it passes the
 * picked date to an OrderList setter chosen by the dialog's type code; Cancel just cancels. If no
 * default date is given, begin-date types start seven days back and all other types start today.
 * Only the four history types (0 to 3) are dispatched to OrderList; with any other type or host,
 * OK simply closes the dialog.
 */
package com.fennoto.cjs.trade;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;

import com.fennoto.common.market.service.GlobalUtil;

import java.util.Calendar;

public class SingleDateDialog extends Dialog {
	private DatePicker datePicker;
	private Activity activity;
	private Resources res;

	private int type;
	public static final int TYPE_HISTORY_ORDER_BEGIN_DATE = 0;
	public static final int TYPE_HISTORY_ORDER_END_DATE = 1;
	public static final int TYPE_HISTORY_TRADE_BEGIN_DATE = 2;
	public static final int TYPE_HISTORY_TRADE_END_DATE = 3;
	public static final int TYPE_STOCK_ACCESS_BEGIN_DATE = 4;
	public static final int TYPE_STOCK_ACCESS_END_DATE = 5;
	public static final int TYPE_CURRENCY_ACCESS_BEGIN_DATE = 6;
	public static final int TYPE_CURRENCY_ACCESS_END_DATE = 7;

	/**
	 * Read only in onCreate, so setDefaultCalendar affects the picker only if it is called before
	 * the dialog is first created.
	 */
	private Calendar defaultCalendar;

	public void setDefaultCalendar(Calendar defaultCalendar) {
		this.defaultCalendar = defaultCalendar;
	}

	public SingleDateDialog(Activity activity, int type) {
		this(activity, type, null);
	}

	public SingleDateDialog(Activity activity, int type, Calendar defaultCalendar) {
		super(activity);

		this.activity = activity;
		this.type = type;

		// With no default, the dialog uses today, moved back seven days for the four begin types.
		// For example, the 3rd becomes the 27th or similar of the previous month, because
		// Calendar.add rolls across month boundaries.
		if (defaultCalendar == null) {
			Calendar calendar = Calendar.getInstance();
			switch (type) {
			case TYPE_HISTORY_ORDER_BEGIN_DATE:
			case TYPE_HISTORY_TRADE_BEGIN_DATE:
			case TYPE_STOCK_ACCESS_BEGIN_DATE:
			case TYPE_CURRENCY_ACCESS_BEGIN_DATE:
				calendar.add(Calendar.DATE, -7);
				break;
			}

			this.defaultCalendar = calendar;
		} else {
			this.defaultCalendar = defaultCalendar;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		res = activity.getResources();
		GlobalUtil.setLocale(res);

		setTitle(GlobalUtil.getResourcesID(res, "trade_date_picker_title", "string"));
		setContentView(GlobalUtil.getResourcesID(res, "cjs_trade_datedialog_single", "layout"));

		datePicker = (DatePicker) findViewById(GlobalUtil.getResourcesID(res, "BeginDate", "id"));
		datePicker.init(defaultCalendar.get(Calendar.YEAR), defaultCalendar.get(Calendar.MONTH), defaultCalendar.get(Calendar.DAY_OF_MONTH), null);

		findViewById(GlobalUtil.getResourcesID(res, "ButtonOk", "id")).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Starts from the current time, so the hour and minute are kept and only year,
				// month and day are replaced. DatePicker and Calendar both use zero-based months,
				// so the month passes through unchanged.
				Calendar selectedCalendar = Calendar.getInstance();
				int beginDateYear = datePicker.getYear();
				int beginDateMonth = datePicker.getMonth();
				int beginDateDay = datePicker.getDayOfMonth();
				selectedCalendar.set(Calendar.YEAR, beginDateYear);
				selectedCalendar.set(Calendar.MONTH, beginDateMonth);
				selectedCalendar.set(Calendar.DAY_OF_MONTH, beginDateDay);
				// Dispatch happens only when the host is OrderList. Stock and currency types match
				// no case here.
				if (activity instanceof OrderList) {
					switch (type) {
					case TYPE_HISTORY_ORDER_BEGIN_DATE:
						((OrderList) activity).setHistoryOrderBeginDate(selectedCalendar);
						break;
					case TYPE_HISTORY_ORDER_END_DATE:
						((OrderList) activity).setHistoryOrderEndDate(selectedCalendar);
						break;
					case TYPE_HISTORY_TRADE_BEGIN_DATE:
						((OrderList) activity).setHistoryTradeBeginDate(selectedCalendar);
						break;
					case TYPE_HISTORY_TRADE_END_DATE:
						((OrderList) activity).setHistoryTradeEndDate(selectedCalendar);
						break;
					}
				}
				dismiss();
			}
		});
		// 取消按钮
		findViewById(GlobalUtil.getResourcesID(res, "ButtonCancel", "id")).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cancel();
			}
		});
		// A dim amount of 0.001 with FLAG_DIM_BEHIND leaves the window behind the dialog
		// practically undimmed.
		setBackgroundDim(0.001f);
	}

	private void setBackgroundDim(float amount) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.dimAmount = amount;
		getWindow().setAttributes(lp);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}
}
