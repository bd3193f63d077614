/*
 * Builds a confirmation dialog with a title, a message and two buttons from a fixed layout, using
 * chained calls. builder must run first, because it inflates the views and creates the Dialog that
 * every setter and show use.
 */
package com.solbetro.roprocam.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garretro.trendvision.R;

/**
 * The app's own confirm dialog: a title, a message and two buttons; either button closes it
 * before its listener runs. Call builder() first.
 */
public class AlertDialog {
	private final Context context;
	private Dialog dialog;
	private TextView titleText;
	private TextView msgText;
	private Button positiveButton;
	private Button negativeButton;

	public AlertDialog(Context context) {
		this.context = context;
	}

	public AlertDialog builder() {
		// Inflated without a parent; the Dialog takes it as its content view.
		View view = LayoutInflater.from(context).inflate(R.layout.view_alertdialog, null);
		titleText = (TextView) view.findViewById(R.id.txt_title);
		msgText = (TextView) view.findViewById(R.id.txt_msg);
		positiveButton = (Button) view.findViewById(R.id.btn_pos);
		negativeButton = (Button) view.findViewById(R.id.btn_neg);
		// The dialog style comes from the app's R.style.Dialog.
		dialog = new Dialog(context, R.style.Dialog);
		dialog.setContentView(view);
		return this;
	}

	public AlertDialog setTitle(String title) {
		titleText.setText(title);
		return this;
	}

	public AlertDialog setMsg(String msg) {
		msgText.setText(msg);
		return this;
	}

	public AlertDialog setPositiveButton(String text, final View.OnClickListener listener) {
		return setButton(positiveButton, text, listener);
	}

	public AlertDialog setNegativeButton(String text, final View.OnClickListener listener) {
		return setButton(negativeButton, text, listener);
	}

	/**
	 * The listener must not be null, because the click wrapper calls it without a check after
	 * dismissing the dialog.
	 */
	private AlertDialog setButton(Button button, String text, final View.OnClickListener listener) {
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				listener.onClick(v);
			}
		});
		return this;
	}

	public void show() {
		dialog.show();
	}
}
