package com.fennoto.common.common.component;

import android.content.Context;
import android.widget.Spinner;

/**
 * A Spinner whose click first runs a listener on a worker thread instead of opening the list. The
 * listener is expected to call performClick() again when it is done; that click opens the list.
 */
public class ClickControlledSpinner extends Spinner {
	private OnClickMyListener onClickMyListener;
	private boolean listenerStarted;

	public interface OnClickMyListener {
		void onClick();
	}

	public ClickControlledSpinner(Context context) {
		super(context);
	}

	public void setOnClickMyListener(OnClickMyListener onClickMyListener) {
		this.onClickMyListener = onClickMyListener;
	}

	@Override
	public boolean performClick() {
		if (onClickMyListener == null || listenerStarted) {
			listenerStarted = false;
			return super.performClick();
		}
		listenerStarted = true;
		final OnClickMyListener listener = onClickMyListener;
		new Thread(new Runnable() {
			public void run() {
				listener.onClick();
			}
		}).start();
		return true;
	}
}
