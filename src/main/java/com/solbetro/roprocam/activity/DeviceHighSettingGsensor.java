/*
 * Gives DeviceSettingOptionActivity the G-sensor options, title and setter URL. On a HiSi camera
 * the base class lists the gsensor model's values instead and passes the chosen value to
 * setHisiValue.
 */
package com.solbetro.roprocam.activity;

import com.garretro.trendvision.R;
import com.solbetro.roprocam.util.Commend;
import com.solbetro.roprocam.util.HttpUtils;
import com.solbetro.roprocam.util.hisi.LuHisiDataCenter;
import com.solbetro.roprocam.util.hisi.LuHisiDeviceParamModel;
import com.solbetro.roprocam.vo.GraphicItem;

import java.util.List;

/**
 * G-sensor sensitivity setting (cmd 2011; GSR_SENSITIVITY on a HiSi camera).
 */
public class DeviceHighSettingGsensor extends DeviceSettingOptionActivity {
	@Override
	protected List<GraphicItem> options() {
		// The chosen row's index is appended to SetGSensor, so this list's order must match the
		// camera's indexes.
		return Commend.HS_Gsensor;
	}

	@Override
	protected String setterUrl() {
		return HttpUtils.SetGSensor;
	}

	@Override
	protected int titleId() {
		return R.string.setting_gsensor;
	}

	@Override
	protected LuHisiDeviceParamModel hisiModel() {
		return Commend.gsensorModel;
	}

	@Override
	protected int setHisiValue(String value) {
		// Writes GSR_SENSITIVITY; a return of 0 counts as accepted.
		return LuHisiDataCenter.setCommParameter(null, "GSR_SENSITIVITY", value);
	}
}
