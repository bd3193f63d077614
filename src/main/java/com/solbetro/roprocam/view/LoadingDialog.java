package com.solbetro.roprocam.view;

import android.app.Dialog;
import android.content.Context;

import com.garretro.trendvision.R;

/**
 * A wait dialog shown while a page talks to the camera.
 */
public class LoadingDialog {
	private final Dialog dialog;

	public LoadingDialog(Context context, int layoutId) {
		dialog = new Dialog(context, R.style.Dialog);
		dialog.setContentView(layoutId);
		// The back key cannot close it; only closeDialog can.
		dialog.setCancelable(false);
	}

	public void showDialog() {
		// Repeated calls do nothing while the dialog is already shown.
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	public void closeDialog() {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
