/*
 * Builds an AlertDialog titled with system_version. Its body is inflated from
 * market_versiondialog, and it has a single OK button.
 */
package com.fennoto.common.market;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;

import com.fennoto.common.market.service.GlobalUtil;

/**
 * Dialog form of VersionActivity: the version text of market_versiondialog.
 */
public class VersionDialog extends AlertDialog {

	public VersionDialog(Context context) {
		super(context);
		Resources res = context.getResources();
		setTitle(GlobalUtil.getResourcesID(res, "system_version", "string"));
		setView(LayoutInflater.from(context).inflate(GlobalUtil.getResourcesID(res, "market_versiondialog", "layout"), null));
		// With a null listener, OK simply closes the dialog.
		setButton(BUTTON_POSITIVE, res.getString(GlobalUtil.getResourcesID(res, "dialog_ok", "string")), (OnClickListener) null);
	}
}
