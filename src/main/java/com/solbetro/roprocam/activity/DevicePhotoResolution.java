/*
 * Gives DeviceSettingOptionActivity the photo resolution list, title and SetCaptureSize URL. The
 * chosen row's index is appended to that URL, so the list order must match the camera's.
 */
package com.solbetro.roprocam.activity;

import com.garretro.trendvision.R;
import com.solbetro.roprocam.util.Commend;
import com.solbetro.roprocam.util.HttpUtils;
import com.solbetro.roprocam.vo.GraphicItem;

import java.util.List;

/**
 * Photo resolution setting (cmd 1002).
 */
public class DevicePhotoResolution extends DeviceSettingOptionActivity {
	@Override
	protected List<GraphicItem> options() {
		return Commend.photoResolutiondatalist;
	}

	@Override
	protected String setterUrl() {
		return HttpUtils.SetCaptureSize;
	}

	@Override
	protected int titleId() {
		return R.string.setting_photo_resolution;
	}
}
