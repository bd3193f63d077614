/*
 * Shared base for screens that react to device messages broadcast under SOCKER_RCV. onCreate
 * registers a SocketReceiver. The receiver parses each "RcvStr" reply with ParseXml into a status
 * code and passes it to doAction, and it treats "HeartBeat" as a disconnect. isShow is true only
 * between onResume and onPause, and doAction starts recording or photo downloads only while it is
 * true. The lifecycle hooks also set SocketService.isHidden: it is cleared on resume and set on
 * stop when the screen is off.
 */
package com.solbetro.roprocam.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.Window;

import com.garretro.trendvision.R;
import com.solbetro.roprocam.service.SocketService;
import com.solbetro.roprocam.util.HttpUtils;
import com.solbetro.roprocam.util.OneKeyDownloadThread;
import com.solbetro.roprocam.util.Utils;
import com.solbetro.roprocam.view.xToast;

import x1.Studio.Xml.ParseXml;

public abstract class BaseActivity extends Activity {

	public boolean isShow = false;
	public SocketReceiver receiver;
	public static final String SOCKER_RCV = "com.jia.Socket.ReceiveStr";
	public  Context bcontext ;
	protected void onCreate(Bundle savedInstanceState) {

		// Must run before any setContentView that a subclass makes after calling this onCreate, or
		// the title bar cannot be removed.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		bcontext = this;
		
		// 注册广播接收者和过滤器
		IntentFilter filter = new IntentFilter();
		filter.addAction(SOCKER_RCV);
		
		receiver = new SocketReceiver();
		// The receiver stays registered until onDestroy, so broadcasts still arrive while paused,
		// and isShow is what gates the actions.
		registerReceiver(receiver, filter);

	}
	protected void onResume() {
		SocketService.isHidden = false;
		super.onResume();
		isShow = true;
	}

	protected void onPause() {
		super.onPause();
		isShow = false;
	}

	protected void onStop() {
		super.onStop();
		Utils.reConnectBack(this);
		PowerManager power= (PowerManager)getSystemService(Context.POWER_SERVICE);
		// A screen that is off means this stop came from the display turning off rather than from
		// leaving the screen, and only then is the service marked hidden.
		boolean isScreen = power.isScreenOn();
		if(!isScreen){
			SocketService.isHidden = true;
		}
	}

	protected void onDestroy() {
		// The exception is swallowed so that a receiver that is not registered cannot stop the
		// rest of teardown.
		try {
			unregisterReceiver(receiver);
		} catch (Exception e) {

		}
		super.onDestroy();
	}

	class onkeyPictureThread extends Thread {

		@Override
		public void run() {

			String temp = HttpUtils.submitGetData(HttpUtils.GetRecordStatus);
			int rtn = new ParseXml().readStringXmlOut(temp);
			// A positive status passes true to the download thread, and zero or a negative status
			// passes false.
			if (rtn > 0) {
				new Thread(new OneKeyDownloadThread(bcontext,true))
						.start();
			} else {
				new Thread(new OneKeyDownloadThread(bcontext,false))
						.start();
			}
		}
	}

	public void doAction(int action) {

		switch (action) {
		// Codes 3 and 6 mean the connection was lost (HeartBeat also sends 6). The screen closes,
		// and the toast appears only when the app is in the foreground.
		case 3:
		case 6: {
			if(Utils.isAppOnForeground(this)){
				xToast.makeText(this,getResources().getString(R.string.disconnect)).show();
			}
			finish();
			break;
		}
		case -33:
		case -32: {// 录像开始
			if (isShow) {
				new Thread(new OneKeyDownloadThread(bcontext,false))
						.start();
				// Only -33 also sends RecordStart, on its own thread, because doAction runs on the
				// main thread, where Android forbids network calls.
				if (action == -33) {

					Thread promptThread = new Thread() {
						@Override
						public void run() {
							try {
								HttpUtils.submitGetData(HttpUtils.RecordStart);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					};
					promptThread.start();
				}
			}
			break;
		}
		case -34: {// 拍照
			if (isShow) {
				new Thread(new onkeyPictureThread()).start();
			}
			break;
		}
		default:
			break;

		}

	}

	public class SocketReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			String intentAction = intent.getAction();
			if (intentAction.equals(SOCKER_RCV)) {
				String action = intent.getExtras().getString("action");
				if (action.equals("RcvStr")) {// 如果接收的是命令应答字符串，调用函数处理

					String content = intent.getExtras().getString("content");
					Log.i("BaseAction", "From device:" + content);
					// The status code parsed from the reply selects the branch in doAction.
					int stat = new ParseXml().readStringXmlOut(content);
					doAction(stat);

				} else if (action.equals("HeartBeat")) {
					Log.i("BaseAction", "Device disConnect......");
					doAction(6);
				}

			}

		}
	}


}
