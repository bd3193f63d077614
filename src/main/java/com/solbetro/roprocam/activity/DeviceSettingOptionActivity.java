package com.solbetro.roprocam.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garretro.trendvision.R;
import com.solbetro.roprocam.adapter.LeftBarListAdapter;
import com.solbetro.roprocam.util.Commend;
import com.solbetro.roprocam.util.HttpUtils;
import com.solbetro.roprocam.util.Utils;
import com.solbetro.roprocam.util.hisi.LuHisiDeviceParamModel;
import com.solbetro.roprocam.view.TitleBarView;
import com.solbetro.roprocam.view.xToast;
import com.solbetro.roprocam.vo.GraphicItem;

import java.util.ArrayList;
import java.util.List;

import x1.Studio.Xml.ParseXml;

/**
 * A settings page that lists one setting's options, marks the current one (extra "fenbianlv",
 * the label the settings page shows) and sends the chosen option's index to the camera, or, on a
 * HiSi camera, the chosen capability value.
 */
public abstract class DeviceSettingOptionActivity extends Activity {
	private List<GraphicItem> options;
	private LeftBarListAdapter adapter;

	/** The Commend option list of this setting. */
	protected abstract List<GraphicItem> options();

	/** The NVT command URL that takes the option index at its end. */
	protected abstract String setterUrl();

	protected abstract int titleId();

	/** The HiSi capability model of this setting, or null where the HiSi camera has none. */
	protected LuHisiDeviceParamModel hisiModel() {
		return null;
	}

	/** Sends the HiSi value; 0 when the camera took it. */
	protected int setHisiValue(String value) {
		// The default -1 means a subclass without HiSi sending never reports success.
		return -1;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_setting_option);
		TitleBarView titleBar = (TitleBarView) findViewById(R.id.title_bar);
		titleBar.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE);
		titleBar.setTitleText(titleId());
		titleBar.setBtnLeftImage(R.mipmap.back_cicle);
		titleBar.setBtnLeftOnclickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Called before options() reads any Commend list.
		Commend.init(this);
		// HiSi values are used only on a HiSi camera whose setting has a model. Otherwise the
		// Commend list and the option index are used.
		final LuHisiDeviceParamModel model = Utils.g_deviceType == Utils.LuDeviceType_hisi ? hisiModel() : null;
		if (model != null) {
			options = new ArrayList<GraphicItem>();
			// Labels come from localCapacityArr and the sent value from capacityArr at the same
			// position, so both arrays must share order and length.
			for (String label : model.localCapacityArr) {
				options.add(new GraphicItem(label));
			}
		} else {
			options = options();
		}
		String current = getIntent().getStringExtra("fenbianlv");
		for (GraphicItem item : options) {
			// No row is marked when the extra is missing or matches no label.
			item.setSelect(item.getName() != null && item.getName().equals(current));
		}
		ListView list = (ListView) findViewById(R.id.option_list);
		adapter = new LeftBarListAdapter(this, options);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				new Thread() {
					@Override
					public void run() {
						final int result = model != null ? setHisiValue(model.capacityArr.get(position))
								: new ParseXml().readStringXmlOut(HttpUtils.submitGetData(setterUrl() + position));
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (result == 0) {
									// The mark moves only after the camera took the value.
									for (int i = 0; i < options.size(); i++) {
										options.get(i).setSelect(i == position);
									}
									adapter.notifyDataSetChanged();
									xToast.makeText(DeviceSettingOptionActivity.this, R.string.tip_setting_success).show();
									finish();
								} else {
									xToast.makeText(DeviceSettingOptionActivity.this, R.string.tip_setting_fail).show();
								}
							}
						});
					}
				}.start();
			}
		});
	}
}
