/*
 * Shows a text field filled with currentValue, checks the trimmed entry against minLength on
 * confirm, and sends it to the camera off the UI thread. Subclasses change the command, title,
 * length limit, starting text and result code through the protected methods, as the password page
 * does. Only when the camera answers 0 is the Wi-Fi restart sent and the page closed with
 * resultCode. Otherwise a failure toast shows and the page stays open.
 */
package com.solbetro.roprocam.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.garretro.trendvision.R;
import com.solbetro.roprocam.util.HttpUtils;
import com.solbetro.roprocam.util.Utils;
import com.solbetro.roprocam.view.TitleBarView;
import com.solbetro.roprocam.view.xToast;

import x1.Studio.Xml.ParseXml;

/**
 * Renames the camera's Wi-Fi: sends the new name (cmd 3003), then has the camera restart its
 * Wi-Fi (cmd 3018). The phone loses the camera then, which the result code tells the settings
 * page.
 */
public class DeviceSettingNameActivity extends Activity {

	/**
	 * The value is URI-encoded and appended to this URL, so characters such as spaces are sent
	 * percent-encoded.
	 */
	protected String setterUrl() {
		return HttpUtils.SetSSID;
	}

	protected int resultCode() {
		return DeviceSettingActivity.RESULT_CODE;
	}

	protected int titleId() {
		return R.string.setting_wifi_name;
	}

	/** Shortest value the camera takes. */
	protected int minLength() {
		return 1;
	}

	/**
	 * Prefills the field; the password subclass starts it empty.
	 */
	protected String currentValue() {
		return Utils.getValueFromPrefrence(this, Utils.curDeviceSSIDPrefence);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_setting_text);
		TitleBarView titleBar = (TitleBarView) findViewById(R.id.title_bar);
		titleBar.setCommonTitle(View.VISIBLE, View.VISIBLE, View.VISIBLE);
		titleBar.setTitleText(titleId());
		titleBar.setBtnLeftImage(R.mipmap.back_cicle);
		titleBar.setBtnRight(R.string.confirm);
		titleBar.setBtnLeftOnclickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		final EditText input = (EditText) findViewById(R.id.setting_text);
		input.setText(currentValue());
		titleBar.setBtnRightOnclickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String value = input.getText().toString().trim();
				// The entry is trimmed first, so "  " counts as length 0 and fails a minimum of 1.
				if (value.length() < minLength()) {
					xToast.makeText(DeviceSettingNameActivity.this, R.string.tip_setting_invalid).show();
					return;
				}
				new Thread() {
					@Override
					public void run() {
						// The request runs on a worker thread, and only a parsed status of 0
						// counts as success.
						final int result = new ParseXml().readStringXmlOut(HttpUtils.submitGetData(setterUrl() + Uri.encode(value)));
						if (result == 0) {
							// The restart is sent only after the camera accepts the value, and its
							// reply is not checked.
							HttpUtils.submitGetData(HttpUtils.ReconnectWIFI);
						}
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (result == 0) {
									// The result code tells the opening page which change was made
									// before this page closes.
									setResult(resultCode());
									finish();
								} else {
									xToast.makeText(DeviceSettingNameActivity.this, R.string.tip_setting_fail).show();
								}
							}
						});
					}
				}.start();
			}
		});
	}
}
