package com.fennoto.common.common.component;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 进度对话框: a spinning progress dialog with an optional message.
 */
public class ProgressDynDialog extends ProgressDialog {

	public ProgressDynDialog(Context context) {
		super(context);
	}

	public ProgressDynDialog(Context context, String message) {
		super(context);
		setMessage(message);
	}
}
