/*
 * Gives DeviceSettingOptionActivity the language list, title and SetLanguage URL. The chosen row's
 * index is appended to that URL, so the list order must match the camera's.
 */
package com.solbetro.roprocam.activity;

import com.garretro.trendvision.R;
import com.solbetro.roprocam.util.Commend;
import com.solbetro.roprocam.util.HttpUtils;
import com.solbetro.roprocam.vo.GraphicItem;

import java.util.List;

/**
 * Camera menu language setting (cmd 3008).
 */
public class DeviceLanguage extends DeviceSettingOptionActivity {
	@Override
	protected List<GraphicItem> options() {
		return Commend.languageList;
	}

	@Override
	protected String setterUrl() {
		return HttpUtils.SetLanguage;
	}

	@Override
	protected int titleId() {
		return R.string.setting_language;
	}
}
