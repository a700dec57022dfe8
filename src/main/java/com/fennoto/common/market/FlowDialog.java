/*
 * Builds the dialog from layout market_flowdialog. It fills the fields from the process-wide
 * GlobalUtil counters once at construction and again after each reset. The shown values are a
 * snapshot and do not change while the dialog stays open.
 */
package com.fennoto.common.market;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fennoto.common.common.util.NumberUtil;
import com.fennoto.common.market.service.GlobalUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Dialog form of FlowActivity: bytes sent and received, time online, time of the last reset, a
 * button that resets them and one that closes the dialog.
 */
public class FlowDialog extends AlertDialog {

	private final Resources res;
	private final View view;

	public FlowDialog(Context context) {
		super(context);
		res = context.getResources();
		view = LayoutInflater.from(context).inflate(GlobalUtil.getResourcesID(res, "market_flowdialog", "layout"), null);
		showFlow();
		view.findViewById(GlobalUtil.getResourcesID(res, "ButtonClear", "id")).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// These writes change the global counters themselves, so every later reader of
				// them also sees the reset.
				GlobalUtil.totalSendFlow = 0;
				GlobalUtil.totalReceiveFlow = 0;
				GlobalUtil.beginSystemTime = System.currentTimeMillis();
				GlobalUtil.clearSystemTime = new Date();
				showFlow();
			}
		});
		view.findViewById(GlobalUtil.getResourcesID(res, "ButtonBack", "id")).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		setTitle(GlobalUtil.getResourcesID(res, "system_flow", "string"));
		setView(view);
	}

	private void showFlow() {
		setText("Flow_Send", NumberUtil.volumeFormat(GlobalUtil.totalSendFlow, GlobalUtil.language, true) + "B");
		setText("Flow_Receive", NumberUtil.volumeFormat(GlobalUtil.totalReceiveFlow, GlobalUtil.language, true) + "B");
		// Whole seconds since beginSystemTime, split into hours, minutes and seconds. For example,
		// 3725 s shows as 1 hour, 2 minutes, 5 seconds.
		long seconds = (System.currentTimeMillis() - GlobalUtil.beginSystemTime) / 1000;
		setText("Online_Time", seconds / 3600 + res.getString(GlobalUtil.getResourcesID(res, "hour", "string")) + seconds % 3600 / 60
				+ res.getString(GlobalUtil.getResourcesID(res, "minute", "string")) + seconds % 60 + res.getString(GlobalUtil.getResourcesID(res, "second", "string")));
		// Until the first reset the time may be null, and the field then keeps the text from the
		// layout.
		if (GlobalUtil.clearSystemTime != null) {
			setText("Clear_Time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(GlobalUtil.clearSystemTime));
		}
	}

	private void setText(String id, String text) {
		((TextView) view.findViewById(GlobalUtil.getResourcesID(res, id, "id"))).setText(text);
	}
}
