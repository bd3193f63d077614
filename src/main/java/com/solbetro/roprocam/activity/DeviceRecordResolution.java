/*
 * Gives DeviceSettingOptionActivity the video resolution list, title and SetRecordSize URL. The
 * chosen row's index is appended to that URL, so the list order must match the camera's.
 */
package com.solbetro.roprocam.activity;

import com.garretro.trendvision.R;
import com.solbetro.roprocam.util.Commend;
import com.solbetro.roprocam.util.HttpUtils;
import com.solbetro.roprocam.vo.GraphicItem;

import java.util.List;

/**
 * Video resolution setting (cmd 2002).
 */
public class DeviceRecordResolution extends DeviceSettingOptionActivity {
	@Override
	protected List<GraphicItem> options() {
		return Commend.recordResolutiondatalist;
	}

	@Override
	protected String setterUrl() {
		return HttpUtils.SetRecordSize;
	}

	@Override
	protected int titleId() {
		return R.string.setting_record_resolution;
	}
}
