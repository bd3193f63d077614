/*
 * Shows a splash layout for 1.5 seconds, then opens MainMenuActivity and finishes. Before that it
 * may start writing logcat to a file, picks a taller layout for narrow screens on some OEM values,
 * and saves the current Wi-Fi network id in Utils.connectId. A launch that only brings an existing
 * task to the front closes the splash at once.
 */
package com.solbetro.roprocam.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.garretro.trendvision.R;
import com.solbetro.roprocam.util.Utils;

import java.io.File;
import java.io.IOException;

public class SplashScreen extends Activity {
	private UiHandler handler;
	private Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With FLAG_ACTIVITY_BROUGHT_TO_FRONT the app's task is already running, so this splash
		// finishes instead of opening a second main menu.
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			finish();
			return;
		}
		context = this;
		if ( Utils.isLogcatMode ){
			/** 开始记录logcat **/
			String logPath = "";
			File externalDir = getExternalFilesDir("Log");
			if (externalDir != null) {
				logPath = externalDir.getPath();
			}
			if (externalDir != null && !externalDir.exists()) {
				externalDir.mkdir();
			}
			logPath += "/appLog.txt";
			try {
				Log.i("splash", "打开本地Log: " + logPath);
				// Clears the log buffer, then starts a separate logcat process that keeps writing
				// to the file; if getExternalFilesDir returns null the path is just "/appLog.txt".
				Runtime.getRuntime().exec("logcat -c");
				Runtime.getRuntime().exec("logcat -f " + logPath);
			} catch (IOException e) {
				Log.e("splash", "Error: 打开本地 Log 失败。");
			}
		}

		getWindow().setFormat(PixelFormat.RGBA_8888);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);

		int width = Utils.getScreenWidth(context);
		int height = Utils.getScreenHeight(context);

		// E.g. 1080x2340 gives about 0.46, under 0.53, so the hd layout is used; 1080x1920 gives
		// 0.5625 and the standard layout.
		double scale = (double)width / (double)height;
		Log.d("splash", "width = " + width + " height = " + height + "scale = " + scale);

		if( Utils.g_current_oem == Utils.g_oem_marubox || Utils.g_current_oem == Utils.g_oem_aguri
				|| Utils.g_current_oem == Utils.g_oem_axper || Utils.g_current_oem == Utils.g_oem_incar
				|| Utils.g_current_oem == Utils.g_oem_muben || Utils.g_current_oem == Utils.g_oem_webvision
				|| Utils.g_current_oem == Utils.g_oem_streetstorm || Utils.g_current_oem == Utils.g_oem_carcam
				|| Utils.g_current_oem == Utils.g_oem_trendvision ){
			try {
				if (scale < 0.53) {
					setContentView(R.layout.splashscreen_hd);
				} else {
					setContentView(R.layout.splashscreen);
				}
			} catch (Exception e) {
				setContentView(R.layout.splashscreen);
			}

		}else{
			setContentView(R.layout.splashscreen);
		}

		if( Build.VERSION.SDK_INT >= 19 ) {
			Window window = this.getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}

		handler = new UiHandler();
		try {
			WifiManager connManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo mWifiInfo = connManager.getConnectionInfo();
			if (mWifiInfo != null) {
				// Stored for later use through Utils.connectId.
				Utils.connectId = mWifiInfo.getNetworkId();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Message 1 after 1500 ms is what opens the main menu.
		handler.sendEmptyMessageDelayed(1, 1500);
	}

	@SuppressLint("HandlerLeak")
	class UiHandler extends Handler {
		public UiHandler() {
		}

		public UiHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only message 1 opens MainMenuActivity; other messages are ignored.
			if (msg.what == 1) {
				Intent gotoActivity = new Intent(SplashScreen.this,MainMenuActivity.class);
				startActivity(gotoActivity);
				SplashScreen.this.finish();
			}
		}
	}
}
