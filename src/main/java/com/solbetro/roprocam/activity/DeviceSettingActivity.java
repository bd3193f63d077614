/*
 * Shows and changes a camera device's settings through one of two device protocols, chosen by
 * Utils.g_deviceType: "nvt" devices are driven by HttpUtils GET requests whose XML replies
 * ParseXml reads, and "hisi" devices by LuHisiDataCenter calls. Each onResume starts
 * getstatusThread, which fetches current values off the UI thread and then applies them on the UI
 * thread while initChecked is set, so the switch listener does not send them back to the device.
 * Switch changes and confirmed dialogs start worker threads; nvt outcomes come back as UIHandler
 * message codes, while hisi outcomes come back through runOnUiThread. Leaving by back key, home-up
 * or the title back button restarts recording when the screen was opened with isRecord and no
 * download manager is busy.
 */
package com.solbetro.roprocam.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garretro.trendvision.R;
import com.solbetro.roprocam.util.Commend;
import com.solbetro.roprocam.util.DownloadManager1;
import com.solbetro.roprocam.util.DownloadManager2;
import com.solbetro.roprocam.util.DownloadManager3;
import com.solbetro.roprocam.util.HttpUtils;
import com.solbetro.roprocam.util.OneKeyDownloadThread;
import com.solbetro.roprocam.util.ScreenUtil;
import com.solbetro.roprocam.util.Utils;
import com.solbetro.roprocam.util.hisi.LuDeviceAttributeModel;
import com.solbetro.roprocam.util.hisi.LuHisiDataCenter;
import com.solbetro.roprocam.util.hisi.LuHisiDeviceParamModel;
import com.solbetro.roprocam.util.hisi.LuSDInfoModel;
import com.solbetro.roprocam.view.CheckSwitchButton;
import com.solbetro.roprocam.view.LoadingDialog;
import com.solbetro.roprocam.view.TitleBarView;
import com.solbetro.roprocam.view.xToast;

import java.util.Map;

import x1.Studio.Xml.ParseXml;

/**
 * Handles row clicks and switch changes for the settings list; the rows and switches are found and
 * given listeners once in initViews.
 */
public class DeviceSettingActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	/**
	 * Used for the name and password screens only; onActivityResult closes this screen when either
	 * returns RESULT_CODE or RESULT_CODE_2.
	 */
	final int REQUEST_CODE =1;
	static final int RESULT_CODE = 10439581;
	static final int RESULT_CODE_2 = 10439582;
	private CheckSwitchButton wdr_switch;
	private Context context;
	private TitleBarView titleBar;
	private RelativeLayout settingnamelayout;
	private RelativeLayout settingpwdlayout;
	private String devicename;
	private RelativeLayout paizhao_fenbianlv_layout;
	private TextView versionid_des_text;
	private CheckSwitchButton yidongzence_CheckSwith;
	private CheckSwitchButton yinping_CheckSwith;
	private CheckSwitchButton shuiying_CheckSwith;
	private TextView paizhao_fenbianlv_text;
	private RelativeLayout luxiang_fenbianlv_layout;
	private TextView luxiang_fenbianlv_text;
	private RelativeLayout xunhuanluying_layout;
	private TextView xunhuanluying_text;
	/**
	 * Read once from the "isRecord" intent extra, false when absent; every exit path checks it to
	 * decide whether to start recording again.
	 */
	private boolean isRecord;
	private RelativeLayout gsensor_layout;
	private TextView gsensor_text;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before content is added, so this stays ahead of
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		super.onCreate(savedInstanceState);
		context=this;
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.device_setting);
		Intent intent = getIntent();
		isRecord = intent.getBooleanExtra("isRecord", false);
		initViews();
		initTitleBar();
		// setStatusThread and getFreeCapitailThread post to this handler. It is created here
		// before any listener or onResume can start them.
		handler = new UIHandler();
		Commend.init(this);
		String versionname = Utils.getVersionName(this);
		Log.i("setting", "versionname:"+versionname);
		TextView appversion_des_text = (TextView) findViewById(R.id.appversion_des_text);
	    appversion_des_text.setText(versionname);
	    
	    // Hisi devices hide the motion-detection and audio rows, and the aguri OEM also hides
	    // motion detection, so those switches only take input on nvt devices outside that OEM.
	    if(Utils.g_deviceType == Utils.LuDeviceType_hisi) {
	    	findViewById(R.id.yidongzence_layout).setVisibility(View.GONE);
	    	findViewById(R.id.yinping_layout).setVisibility(View.GONE);
	    }
	    if(Utils.g_current_oem == Utils.g_oem_aguri) {
	    	findViewById(R.id.yidongzence_layout).setVisibility(View.GONE);
	    }
	    // Shared by the format flow and the hisi WDR toggle; each of those closes it when its
	    // worker reports back.
	    loadingDialog = new LoadingDialog(context,R.layout.dialog_loading);
	}

	public void initViews() {
		settingnamelayout = (RelativeLayout) findViewById(R.id.setting_name_layout);
		settingnamelayout.setOnClickListener(this);
		settingpwdlayout = (RelativeLayout) findViewById(R.id.setting_password_layout);
		settingpwdlayout.setOnClickListener(this);
		paizhao_fenbianlv_layout=(RelativeLayout) findViewById(R.id.paizhao_fenbianlv_layout);
		paizhao_fenbianlv_layout.setOnClickListener(this);
		paizhao_fenbianlv_text = (TextView) findViewById(R.id.paizhao_fenbianlv_text);
		luxiang_fenbianlv_layout=(RelativeLayout) findViewById(R.id.luxiang_fenbianlv_layout);
		luxiang_fenbianlv_layout.setOnClickListener(this);
		luxiang_fenbianlv_text=(TextView) findViewById(R.id.luxiang_fenbianlv_text);
		gsensor_text = (TextView) findViewById(R.id.gsensor_text);

		// The record-resolution row is only visible for the aguri OEM, although getstatusThread
		// still fills its text for nvt devices.
		if (Utils.g_current_oem != Utils.g_oem_aguri){
			luxiang_fenbianlv_layout.setVisibility(View.GONE);
		}
		xunhuanluying_layout=(RelativeLayout) findViewById(R.id.xunhuanluying_layout);
		xunhuanluying_layout.setOnClickListener(this);
		gsensor_layout = (RelativeLayout) findViewById(R.id.gsensor_layout);
		gsensor_layout.setOnClickListener(this);
		xunhuanluying_text=(TextView) findViewById(R.id.xunhuanluying_text);
		yidongzence_CheckSwith=(CheckSwitchButton) findViewById(R.id.yidongzence_CheckSwith);
		yidongzence_CheckSwith.setOnCheckedChangeListener(this);
		yinping_CheckSwith=(CheckSwitchButton) findViewById(R.id.yinping_CheckSwith);
		yinping_CheckSwith.setOnCheckedChangeListener(this);
		shuiying_CheckSwith=(CheckSwitchButton) findViewById(R.id.shuiying_CheckSwith);
		shuiying_CheckSwith.setOnCheckedChangeListener(this);
		wdr_switch =(CheckSwitchButton) findViewById(R.id.wdr_CheckSwith);
		wdr_switch.setOnCheckedChangeListener(this);

		yuyan_layout = (RelativeLayout) findViewById(R.id.yuyan_layout);
		yuyan_layout.setOnClickListener(this);
		yuyan_text = (TextView) findViewById(R.id.yuyan_text);
		versionid_des_text = (TextView) findViewById(R.id.versionid_des_text);
		geshihua_layout = (TextView) findViewById(R.id.geshihua_layout);
		geshihua_layout.setOnClickListener(this);
		resumeSetting_layout = (TextView) findViewById(R.id.resumeSetting_layout);
		resumeSetting_layout.setOnClickListener(this);
		tf_card_total_text = (TextView) findViewById(R.id.tf_card_total_text);
		tf_card_free_text = (TextView) findViewById(R.id.tf_card_free_text);
	}

	public void initTitleBar() {
		titleBar = (TitleBarView) findViewById(R.id.title_bar);
		titleBar .setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE);
		titleBar .setTitleText(R.string.main_menu_setting);
		titleBar .setBtnLeftImage(R.mipmap.back_cicle);

		// From KitKat on, the status bar is made translucent so content draws beneath it, and the
		// title bar is pushed down by the status bar height to stay visible.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			int statusBarHeight = ScreenUtil.getStatusBarHeight(context);
			titleBar.setTitleTopMaging(statusBarHeight);
		}
		titleBar . setBtnLeftOnclickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// resume recording only when no download is running, as the back key does
				if (isRecord && !DownloadManager1.isDownloading && !DownloadManager2.isDownloading && !DownloadManager3.isDownloading) {
					new Thread(new openRecordThread()).start();
				}
				finish();
			}
		});
	}
	private LoadingDialog loadingDialog = null;
	@Override
	protected void onStop() {
		// A screen that is no longer in the foreground closes the player activity. If the screen
		// is off, this activity closes too, so returning to the app does not land on a stale
		// settings page.
		if (!Utils.isAppOnForeground(this) && PlayerActivity.instance!=null){
			PlayerActivity.instance.finish();
		}

		PowerManager powerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
		if (!  powerManager.isScreenOn()){
			if (PlayerActivity.instance!=null) {
				PlayerActivity.instance.finish();
			}
			finish();
		}
		super.onStop();
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// resume recording only when no download is running
			if (isRecord && !DownloadManager1.isDownloading && !DownloadManager2.isDownloading && !DownloadManager3.isDownloading) {
				new Thread(new openRecordThread()).start();
			}
			finish();

			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return super.onOptionsItemSelected(item);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_HOME:
			Log.i("Setting", "-----------------------------------------");
			PlayerActivity.instance.finish();

			break;
		case KeyEvent.KEYCODE_MENU:

			break;
		case KeyEvent.KEYCODE_BACK:
			if (isRecord && !DownloadManager1.isDownloading && !DownloadManager2.isDownloading && !DownloadManager3.isDownloading) {
				new Thread(new openRecordThread()).start();
			}
			finish();
			break;
		}

		return true;
	}
	@Override
	protected void onResume() {
		// Refreshing on each resume makes values changed in the child editor screens show up on
		// return.
		new Thread(new getstatusThread()).start();
		super.onResume();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		Log.i("dddd", "onActivityResult  requestCode="+requestCode+",resultCode="+resultCode);
		if(requestCode == REQUEST_CODE){
			if(resultCode==RESULT_CODE){
				xToast.makeText(context, context.getResources().getString(R.string.disconnect)).show();
				finish();
			}else if(resultCode==RESULT_CODE_2){
				xToast.makeText(context, context.getResources().getString(R.string.disconnect)).show();
				finish();
			}
		}
	}
	@Override
	public void onClick(View v) {
		Log.i("info", "SettingOnlcikc:"+v.getId());
		Intent intent = null;
		Bundle bundle = null;
		switch (v.getId()) {
		// Each editor row passes its currently displayed text under the same "fenbianlv" key,
		// whatever the setting is.
		case R.id.gsensor_layout:
			intent = new Intent(context, DeviceHighSettingGsensor.class);
			bundle = new Bundle();
			bundle.putString("fenbianlv", gsensor_text.getText().toString());
			intent.putExtras(bundle);
			context.startActivity(intent);
			break;
		case R.id.setting_name_layout:
			intent = new Intent(context, DeviceSettingNameActivity.class);
			bundle = new Bundle();
			intent.putExtras(bundle);
			((Activity)context).startActivityForResult(intent,REQUEST_CODE);
			break;
		case R.id.setting_password_layout:
			intent = new Intent(context, DeviceSettingPwdActivity.class);
			bundle = new Bundle();
			intent.putExtras(bundle);
			((Activity)context).startActivityForResult(intent,REQUEST_CODE);
			break;

		case R.id.geshihua_layout:
			// The positive button carries the cancel label and does nothing; the confirm label is
			// on the negative button, which starts the format.
			new AlertDialog.Builder(context).setMessage(context.getResources().getString(R.string.cofrim_format))
					.setPositiveButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
						}
					})
					.setNegativeButton(context.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {		
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The loading dialog stays up until UIHandler case 3 or 6 (nvt) or
							// hisiFormatThread (hisi) closes it.
							loadingDialog.showDialog();
							if(Utils.g_deviceType == Utils.LuDeviceType_nvt) {
								new Thread(new setStatusThread(HttpUtils.Format)).start();
							} else if(Utils.g_deviceType == Utils.LuDeviceType_hisi) {
								new Thread(new hisiFormatThread()).start();
							}
						}
					}).show();
			break;
		case R.id.resumeSetting_layout:
			new AlertDialog.Builder(context).setMessage(context.getResources().getString(R.string.confirm_reset))
			.setPositiveButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {						
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			})
			.setNegativeButton(context.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {		
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Reset shows no loading dialog. On nvt, setStatusThread also starts
					// getstatusThread for a SetReset URL, so the screen re-reads values after the
					// reset.
					if(Utils.g_deviceType == Utils.LuDeviceType_nvt) {
						new Thread(new setStatusThread(HttpUtils.SetReset)).start();
					} else if(Utils.g_deviceType == Utils.LuDeviceType_hisi) {
						new Thread(new hisiResetDefaultThread()).start();
					}
				}
			}).show();
			break;
		case R.id.paizhao_fenbianlv_layout:
			intent=new Intent(context, DevicePhotoResolution.class);
			bundle = new Bundle();
			bundle.putString("fenbianlv", paizhao_fenbianlv_text.getText().toString());
			intent.putExtras(bundle);
			context.startActivity(intent);
			break;
		case R.id.luxiang_fenbianlv_layout:
			intent=new Intent(context, DeviceRecordResolution.class);
			bundle = new Bundle();
			bundle.putString("fenbianlv", luxiang_fenbianlv_text.getText().toString());
			intent.putExtras(bundle);
			context.startActivity(intent);
			break;
		case R.id.xunhuanluying_layout:
			intent=new Intent(context, DeviceRecordCycle.class);
			bundle = new Bundle();
			bundle.putString("fenbianlv", xunhuanluying_text.getText().toString());
			intent.putExtras(bundle);
			context.startActivity(intent);
			break;
		case R.id.yuyan_layout:
			intent = new Intent(context, DeviceLanguage.class);
			bundle = new Bundle();
			bundle.putString("fenbianlv", yuyan_text.getText().toString());
			intent.putExtras(bundle);
			context.startActivity(intent);
			break;

		default:
			break;
		}
	}

	/**
	 * Set to true while code changes switch states itself. onCheckedChanged then returns early, so
	 * refreshed or reverted values are not sent to the device as new commands.
	 */
	boolean initChecked = false;
	@Override
	public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
		Log.i("info", "onCheckedChanged:"+initChecked);
		if(initChecked) {//初始化显示状态不处理
			return;
		}
		switch (buttonView.getId()) {
		case R.id.yidongzence_CheckSwith://移动侦测
			Log.i("info", "onCheckedChanged yidongzence_CheckSwith");
			// Each toggle sends its command on a new thread. For nvt, setStatusThread reports
			// success or failure through UIHandler codes 2 or 3.
			if (isChecked) {
				new Thread(new setStatusThread(HttpUtils.setMotionDetectionON)).start();
			}else{
				new Thread(new setStatusThread(HttpUtils.setMotionDetectionOFF)).start();
			}
			break;
		case R.id.yinping_CheckSwith://音频
			Log.i("info", "onCheckedChanged yinping_CheckSwith");
			// A checked audio switch sends setYinpingOFF and an unchecked one sends setYinpingON.
			if (isChecked) {
				new Thread(new setStatusThread(HttpUtils.setYinpingOFF)).start();
			}else{
				new Thread(new setStatusThread(HttpUtils.setYinpingON)).start();
			}
			break;
		case R.id.shuiying_CheckSwith://水印
			Log.i("info", "onCheckedChanged shuiying_CheckSwith");
			// Watermark changes go through setScreenOpenThread, which posts no result, so no toast
			// follows.
			if (isChecked) {
				new Thread(new setScreenOpenThread(HttpUtils.setShuiYingON)).start();
			}else{
				new Thread(new setScreenOpenThread(HttpUtils.setShuiYingOFF)).start();
			}
			break;
		case R.id.wdr_CheckSwith://宽动态
			Log.i("info", "onCheckedChanged wdr_CheckSwith");
			if(Utils.g_deviceType == Utils.LuDeviceType_nvt) {
				if (isChecked) {
					new Thread(new setStatusThread(HttpUtils.setWDRON)).start();
				}else{
					new Thread(new setStatusThread(HttpUtils.setWDROFF)).start();
				}
			} else if(Utils.g_deviceType == Utils.LuDeviceType_hisi) {
				// The hisi path writes NORM_REC/WDR as "ON" or "OFF" and treats a return of 0 as
				// success.
				loadingDialog.showDialog();
				new Thread(new Runnable(){
					@Override
					public void run() {
						final int iRet = LuHisiDataCenter.setParameter(null, "NORM_REC", "WDR", (isChecked?"ON":"OFF"));
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								loadingDialog.closeDialog();
								if(iRet == 0) {
									xToast.makeText(context, context.getResources().getString(R.string.tip_setting_success)).show();
								} else {//恢复原来状态
									// On failure the switch is flipped back with initChecked set,
									// so the revert does not trigger a second setParameter call.
									initChecked = true;
									wdr_switch.setChecked(!wdr_switch.isChecked());
									initChecked = false;
									xToast.makeText(context, context.getResources().getString(R.string.tip_setting_fail)).show();
								}
							}
						});
					}}).start();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void doAction(int tag) {
		switch (tag) {
		case 3:
		case 6:

			if ( Utils.isAppOnForeground(this)) {
				xToast.makeText(this, getResources().getString(R.string.disconnect)).show();
			}

			Intent it = new Intent();
			it.putExtra("result", "AA");
			setResult(22, it);
			finish();
			break;
		case -34:
			if (isShow ) {
				new Thread(new onkeyPictureThread()).start();
			}
			break;
		case -32:
		case -33:
			if (isShow ) {
				// Tags -32 and -33 both start a one-key download; -33 also sends RecordStart on a
				// separate thread, with exceptions printed and ignored.
				new Thread(new OneKeyDownloadThread(this,false)).start();
				if (tag==-33)
					new Thread(){
						@Override
						public void run() {
							try {
								HttpUtils.submitGetData(HttpUtils.RecordStart);
							}catch (Exception e){
								e.printStackTrace();
							}
						};
					}.start();
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * Passed as a Runnable to new Thread, so run executes on that outer thread. The reply is
	 * parsed by readStringXmlOut, where 0 means success: Format success posts 6, any other success
	 * posts 2, and any non-zero result posts 3.
	 */
	class setStatusThread extends Thread{
		String url;
		public setStatusThread(String urls){
			this.url=urls;
		}
		@Override
		public void run() {
			String xml = HttpUtils.submitGetData(url);
			// The refresh starts as soon as the reset request returns, before its reply is parsed,
			// so it runs whether or not the reset succeeded.
			if (url.equals(HttpUtils.SetReset)){
				new Thread(new getstatusThread()).start();
			}
			int result = new ParseXml().readStringXmlOut(xml);
			if (result==0) {
				if (url.equals(HttpUtils.Format)) {
					handler.sendEmptyMessage(6);
				}else handler.sendEmptyMessage(2);
			}else {
				handler.sendEmptyMessage(3);
			}
		}
	}
	/**
	 * Sends the setting between a ShutUpScreen and a StartUpScreen request. All three replies are
	 * ignored.
	 */
	class setScreenOpenThread extends Thread{
		String url;
		public setScreenOpenThread(String urls){
			this.url=urls;
		}
		@Override
		public void run() {
			HttpUtils.submitGetData(HttpUtils.ShutUpScreen);
			HttpUtils.submitGetData(url);
			HttpUtils.submitGetData(HttpUtils.StartUpScreen);
		}
	}
	
	/**
	 * Reads free capacity and posts it as message 5. Dividing by 1024 twice turns 2147483648 into
	 * 2048, which the handler shows as "2048M". Integer division truncates, so 1572863 becomes 1.
	 */
	class getFreeCapitailThread extends Thread{
		@Override
		public void run() {
			String xml = HttpUtils.submitGetData(HttpUtils.getFreeCapacity);
			Log.i("info", "xml:"+xml);
			long freeSpace = new ParseXml().readStringXmlOutLong(xml);
			Message message = new Message();
			message.what = 5;
			message.arg1 = (int) (freeSpace/1024/1024);
			handler.sendMessage(message);
		}
	}
	/**
	 * A null result from formatSDCard counts as failure. Otherwise the model's capacity strings
	 * are shown as returned, with no "M" suffix added.
	 */
	class hisiFormatThread extends Thread {
		@Override
		public void run() {
			final LuSDInfoModel sdinfo = LuHisiDataCenter.formatSDCard(null);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					loadingDialog.closeDialog();
					if(sdinfo != null) {
						tf_card_total_text.setText(sdinfo.totalCapacity);
						tf_card_free_text.setText(sdinfo.freeCapacity);
						xToast.makeText(context, context.getResources().getString(R.string.tip_setting_success)).show();
					} else {
						xToast.makeText(context, context.getResources().getString(R.string.tip_setting_fail)).show();
					}
				}
			});
		}
	}

	/**
	 * The restore call's return value is ignored, so the success dialog appears whatever happens
	 * on the device; its confirm button closes this screen.
	 */
	class hisiResetDefaultThread extends Thread {
		@Override
		public void run() {
			LuHisiDataCenter.restoreFactorySettings(null);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					new AlertDialog.Builder(context).setMessage(context.getResources().getString(R.string.global_hisi_resetdefault_succeed))
							.setNegativeButton(context.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									finish();
								}
							}).show();
				}
			});
		}
	}

	/**
	 * The no-argument constructor binds to the looper of the creating thread, the main thread here
	 * because onCreate creates it. That lets handleMessage touch views.
	 */
	class UIHandler extends Handler {
		public UIHandler() {
		}

		public UIHandler(Looper L) {
			super(L);
		}

		@Override
		public void handleMessage(Message msg) {
			Log.d("UIHandler", "handleMessage......" + msg.what);
			super.handleMessage(msg);
			switch (msg.what) {
			case 2:
				xToast.makeText(context, context.getResources().getString(R.string.tip_setting_success)).show();
				break;
			case 3:
				// Failure also closes the loading dialog in case a format was waiting on it.
				loadingDialog.closeDialog();
				xToast.makeText(context, context.getResources().getString(R.string.tip_setting_fail)).show();
				break;
			case 4:
				int totalCapacity = msg.arg1;
				tf_card_total_text.setText(totalCapacity+"M");
				break;
			case 5://更新存储空间
				int freeCapacity = msg.arg1;
				tf_card_free_text.setText(freeCapacity+"M");
				break;
			// After an nvt format, the free text is first set to the total text, then
			// getFreeCapitailThread replaces it with the device's reading through message 5.
			case 6:
				String capcity = tf_card_total_text.getText().toString();
				tf_card_free_text.setText(capcity);
				new Thread(new getFreeCapitailThread()).start();
				loadingDialog.closeDialog();
				xToast.makeText(context, context.getResources().getString(R.string.tip_setting_success)).show();
				break;
			}
		}
	}
	private TextView yuyan_text;
	private RelativeLayout yuyan_layout;
	UIHandler handler;
	private TextView tf_card_free_text;
	private TextView tf_card_total_text;
	private TextView geshihua_layout;
	private TextView resumeSetting_layout;
	/**
	 * For nvt, a record-mode change is sent first when g_bNeedEnterPlayback is set, then status,
	 * version, total and free capacity are fetched one after another before a single UI update.
	 */
	class getstatusThread extends Thread{
		@Override
		public void run() {
            if(Utils.g_deviceType == Utils.LuDeviceType_nvt) {
                if(Utils.g_bNeedEnterPlayback) {
                    HttpUtils.submitGetData(HttpUtils.ChangeModeRecord);
                }
                String xml = HttpUtils.submitGetData(HttpUtils.getStatus);
                Log.i("info", xml);
                ParseXml control = new ParseXml();
                // Status keys map to views as follows: 2002 record resolution, 2003 cycle
                // recording and 2011 g-sensor, each an index into a Commend list; 2007 audio, 2004
                // WDR and 2006 motion detection, where 0 means off and any other value on.
                final Map map = control.parse(xml);
                String xml2 = HttpUtils.submitGetData(HttpUtils.getCurrVersion);
                final String version = control.readStringXmlOutString(xml2);
                String xml3 = HttpUtils.submitGetData(HttpUtils.getTotalCapacity);
                long capcity = new ParseXml().readStringXmlOutLong(xml3);
                // Same conversion as getFreeCapitailThread: a reading of 4294967296 becomes 4096
                // and is shown as "4096M".
                final int total_capacity = (int) (capcity / 1024 / 1024);
                String xml4 = HttpUtils.submitGetData(HttpUtils.getFreeCapacity);
                long freeCapacity = new ParseXml().readStringXmlOutLong(xml4);
                final int free_Capacity = (int) (freeCapacity / 1024 / 1024);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Each lookup has its own try, so a missing key (null unboxing) or an
                        // index outside its list leaves only that view unchanged, and the rest
                        // still update.
                        initChecked = true;
                        try {
                            int tmpint = (Integer) map.get(2002);
                            luxiang_fenbianlv_text.setText(Commend.recordResolutiondatalist.get(tmpint).getName());
                        } catch (Exception e) {

                        }
                        try {
                            int tmpint = (Integer) map.get(2003);
                            xunhuanluying_text.setText(Commend.cycleRecord.get(tmpint).getName());
                        } catch (Exception e) {
                        }

                        try {
                            int tmpint = (Integer) map.get(2011);
                            gsensor_text.setText(Commend.HS_Gsensor.get(tmpint).getName());
                        } catch (Exception e) {
                        }
                        try {
                            if (((Integer) map.get(2007)) == 0) {
                                yinping_CheckSwith.setChecked(false);
                            } else {
                                yinping_CheckSwith.setChecked(true);
                            }
                        } catch (Exception e) {
                        }
                        try {
                            if (((Integer) map.get(2004)) == 0) {
                                wdr_switch.setChecked(false);
                            } else {
                                wdr_switch.setChecked(true);
                            }
                        } catch (Exception e) {
                        }
                        try {
                            if (((Integer) map.get(2006)) == 0) {
                                yidongzence_CheckSwith.setChecked(false);
                            } else {
                                yidongzence_CheckSwith.setChecked(true);
                            }
                        } catch (Exception e) {
                        }
                        initChecked = false;
                        versionid_des_text.setText(version);
                        tf_card_total_text.setText(total_capacity + "M");
                        tf_card_free_text.setText(free_Capacity + "M");
                    }
                });
            } else if(Utils.g_deviceType == Utils.LuDeviceType_hisi) {
					// The hisi branch fetches device attributes, SD state, WDR state, and the
					// g-sensor and cycle-recording capability lists with their current values. The
					// two models are kept in static Commend fields, where other code can reach
					// them.
					final LuDeviceAttributeModel devinfo = LuHisiDataCenter.getDeviceAttr(null);

					final LuSDInfoModel sdinfo = LuHisiDataCenter.getSdState(null);
					final Boolean wdr = LuHisiDataCenter.getWDRState(null);
					String gsensorCapacity = LuHisiDataCenter.getCommCapability(null, "GSR_SENSITIVITY");
					String gsensorCurrent = LuHisiDataCenter.getCommParameter(null, "GSR_SENSITIVITY");
					Commend.gsensorModel = new LuHisiDeviceParamModel(gsensorCapacity, "GSR_SENSITIVITY", context);
					Commend.gsensorModel.setCurrentCapacity(gsensorCurrent);

					String cycleCapacity = LuHisiDataCenter.getCapability(null, "NORM_REC", "Rec_Split_Time");
					String cycleCurrent = LuHisiDataCenter.getParameter(null, "NORM_REC", "Rec_Split_Time");
					Commend.cycleModel = new LuHisiDeviceParamModel(cycleCapacity, "Rec_Split_Time", context);
					Commend.cycleModel.setCurrentCapacity(cycleCurrent);

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// A null WDR state, device attribute or SD model leaves its view
							// unchanged. The g-sensor and cycle texts come from each model's
							// curIndex into localCapacityArr.
							initChecked = true;

							if(wdr != null) {
								wdr_switch.setChecked(wdr);
							}

							if(devinfo != null) {
								versionid_des_text.setText(devinfo.firmwareVersion);
							}
							if(sdinfo != null) {
								tf_card_total_text.setText(sdinfo.totalCapacity);
								tf_card_free_text.setText(sdinfo.freeCapacity);
							}

							gsensor_text.setText(Commend.gsensorModel.localCapacityArr.get(Commend.gsensorModel.curIndex));
							xunhuanluying_text.setText(Commend.cycleModel.localCapacityArr.get(Commend.cycleModel.curIndex));

							initChecked = false;
						}
					});
				}
		}
	}

	/**
	 * Restarts recording over the active protocol. It is started from each exit path only when
	 * isRecord is set and none of the three download managers reports downloading.
	 */
	class openRecordThread extends Thread{
		@Override
		public void run() {
            if(Utils.g_deviceType == Utils.LuDeviceType_nvt) {
                HttpUtils.submitGetData(HttpUtils.RecordStart);
            } else if(Utils.g_deviceType == Utils.LuDeviceType_hisi) {
                LuHisiDataCenter.startRecord(null, true);
            }
		}
	}
}
