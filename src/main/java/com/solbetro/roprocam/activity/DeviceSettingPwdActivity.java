package com.solbetro.roprocam.activity;

import com.garretro.trendvision.R;
import com.solbetro.roprocam.util.HttpUtils;

/**
 * Changes the camera's Wi-Fi password (cmd 3004, at least 8 characters as Wi-Fi keys are), then
 * has the camera restart its Wi-Fi (cmd 3018).
 */
public class DeviceSettingPwdActivity extends DeviceSettingNameActivity {

	@Override
	protected String setterUrl() {
		return HttpUtils.SetPassword;
	}

	@Override
	protected int resultCode() {
		return DeviceSettingActivity.RESULT_CODE_2;
	}

	@Override
	protected int titleId() {
		return R.string.setting_wifi_password;
	}

	@Override
	protected int minLength() {
		// Wi-Fi keys need at least 8 characters.
		return 8;
	}

	@Override
	protected String currentValue() {
		// The field starts empty; the current password is not shown.
		return "";
	}
}
