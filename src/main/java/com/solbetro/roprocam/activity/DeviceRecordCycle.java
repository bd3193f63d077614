/*
 * Gives DeviceSettingOptionActivity the loop length list, title and SetCyclicRecord URL, and the
 * row index is appended to that URL. On a HiSi camera the base class lists cycleModel's values
 * instead and passes the chosen one to setHisiValue.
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
 * Loop recording length setting (cmd 2003; Rec_Split_Time on a HiSi camera).
 */
public class DeviceRecordCycle extends DeviceSettingOptionActivity {
	@Override
	protected List<GraphicItem> options() {
		return Commend.cycleRecord;
	}

	@Override
	protected String setterUrl() {
		return HttpUtils.SetCyclicRecord;
	}

	@Override
	protected int titleId() {
		return R.string.setting_record_cycle;
	}

	@Override
	protected LuHisiDeviceParamModel hisiModel() {
		return Commend.cycleModel;
	}

	@Override
	protected int setHisiValue(String value) {
		// Writes Rec_Split_Time in the NORM_REC group; a return of 0 counts as accepted by the
		// camera.
		return LuHisiDataCenter.setParameter(null, "NORM_REC", "Rec_Split_Time", value);
	}
}
