/*
 * Inflates market_helpdialog and sets its text to the full help when other markets are shown, or
 * to the HK-only help otherwise. It sits under the help title with one OK button.
 */
package com.fennoto.common.market;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fennoto.common.market.service.GlobalUtil;

/**
 * Dialog form of HelpActivity.
 */
public class HelpDialog extends AlertDialog {

	public HelpDialog(Context context) {
		super(context);
		Resources res = context.getResources();
		View view = LayoutInflater.from(context).inflate(GlobalUtil.getResourcesID(res, "market_helpdialog", "layout"), null);
		((TextView) view.findViewById(GlobalUtil.getResourcesID(res, "Help_Text", "id")))
				.setText(GlobalUtil.getResourcesID(res, GlobalUtil.ISSHOWOTHERMARKET ? "help_text" : "help_text_hk", "string"));
		setTitle(GlobalUtil.getResourcesID(res, "help_title", "string"));
		setView(view);
		// The cast picks the OnClickListener overload of setButton, which a bare null would leave
		// ambiguous. With no listener, OK only closes the dialog.
		setButton(BUTTON_POSITIVE, res.getString(GlobalUtil.getResourcesID(res, "dialog_ok", "string")), (OnClickListener) null);
	}
}
