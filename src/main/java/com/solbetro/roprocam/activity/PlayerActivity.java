/*
 * Runs the full-screen live view of a connected camera together with its record, audio, capture,
 * resolution and video-source controls, for two device kinds chosen by Utils.g_deviceType: one
 * driven through NVTKitModel and HTTP requests whose replies ParseXml turns into integers, the
 * other through LuHisiDataCenter with an RTSP stream played by LibVLC. Button handlers and
 * broadcast receivers hand the work to short background threads, which stop the stream, call the
 * device, restart the stream and report back by posting numbered messages to UiHandler or by
 * running code on the UI thread. Shared flags such as isRecordVideo, isLock and isCysnTime tie
 * these threads together, and the clock, battery and recording-counter loops run only while their
 * flag holds. onResume registers the socket receiver and starts playback, and onPause stops
 * playback and unregisters it, so each return to the screen reloads the record state, the audio
 * state and the device time.
 */
package com.solbetro.roprocam.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garretro.trendvision.R;
import com.tortetec.nvtkit.NVTKitModel;
import com.tortetec.util.Util;
import com.solbetro.roprocam.adapter.LeftBarListAdapter;
import com.solbetro.roprocam.service.SocketService;
import com.solbetro.roprocam.util.Commend;
import com.solbetro.roprocam.util.DownloadManager1;
import com.solbetro.roprocam.util.DownloadManager2;
import com.solbetro.roprocam.util.DownloadManager3;
import com.solbetro.roprocam.util.GestureUtils;
import com.solbetro.roprocam.util.HttpUtils;
import com.solbetro.roprocam.util.Utils;
import com.solbetro.roprocam.util.hisi.LuBatteryModel;
import com.solbetro.roprocam.util.hisi.LuHisiDataCenter;
import com.solbetro.roprocam.view.xToast;
import com.solbetro.roprocam.vo.GraphicItem;
import com.solbetro.roprocam.vo.LeftBarItemInfo;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.MediaPlayer.Event;

import x1.Studio.Xml.ParseXml;

public class PlayerActivity extends Activity implements View.OnLayoutChangeListener {
	/**
	 * Action that SocketReceiver listens for; its extras carry "action" (RcvStr or HeartBeat) and,
	 * for RcvStr, an XML "content" string.
	 */
	public static final String SOCKER_RCV = "com.jia.Socket.ReceiveStr";
	private static final int SURFACE_SIZE = 3;
	
    private SurfaceView mSurfaceView;
    private TextureView mTextureView;
    public static final String TAG = "VideoPlayerActivity";
    private Context context;
    private int mUiVisibility = -1;
    private int mVideoWidth;
    private int mVideoHeight;
    private FrameLayout videoLayout;
    private ProgressBar loadingPb;
    private ProgressDialog loadingDialog;
    private LinearLayout menu_file;
    private LinearLayout menu_setting;
    private LinearLayout menu_luyin;
    private ImageView menu_luyin_image;
    private RelativeLayout menu_fenbian;
    private ImageView player_luxiang;
    private TextView player_luxiang_time;
    private TextView player_time;
    private ImageView player_back;
    private ImageView player_battery;
    private RelativeLayout record_flag_2;
	private ImageView main_record_flag2;
    private TextView record_flag_time2;
    private RelativeLayout menuLayout;
    private LinearLayout fenbianlv_list_layout;
    /**
     * Set to the newest instance in onCreate and never cleared here, so it holds the last screen
     * that was created.
     */
    public static PlayerActivity instance=null;
    private ListView fenbianlv_list;
	private ImageView player_icon;
	
    
    private AudioManager audiomanage;
    private int maxVolume;
    private int currentVolume;
    private GestureDetector gestureDetector;
    private int Width;
    private int Height;
    
    public LibVLC mLibVLC = null;
    public MediaPlayer mediaPlayer = null;
    boolean IsLandScape = false;
    private int mSarNum;
    private int mSarDen;
    private boolean isAutoStopRecord=false;
    private boolean isRecordVideo=false;
    private boolean isRecordAudio=false;
    private boolean isShowBrightnessSeekBar=false;
    private boolean isShowVoiceSeekBar=false;
    private Map deviceStatusMap;
    private boolean isConnect=false;
    private List<LeftBarItemInfo> list_4 = new ArrayList<LeftBarItemInfo>();
    private List<LeftBarItemInfo> list_5 = new ArrayList<LeftBarItemInfo>();
    private LeftBarListAdapter leftBar4Adapter;
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
    private boolean showMenu = false;
    /**
     * Loop flag for localtimeUpdate; the back button, exitBy2Click, onKeyDown and onDestroy set it
     * false, so the clock thread ends after its current minute of sleep.
     */
    private boolean isCysnTime=true;
    private List<GraphicItem> recordResolutiondatalist;
    private ListView leftBar_4_list;
    private ListView leftBar_5_list;
    private boolean isShowFenbianlist=false;
    /**
     * onTouchStart sets this to 1 and then increments it, so after any tap it is 2.
     */
    public int Ontached=1;
    /**
     * Loop length in seconds, read by RecordTimeDevideThread; when it is nonzero, the NVT
     * recording counter wraps back to 1 after reaching it.
     */
    private int RecodTimeDevide=0;
    /**
     * Guards against overlapping record requests. It is set before a RecordThread starts from
     * record() or from socket result 1, and cleared at the end of RecordThread.run. While it is
     * set, record() does nothing and hisi recording events are ignored.
     */
    private boolean isLock=false;
    private Object object= new Object();
    private Timer timer;
    /**
     * Seconds shown by the recording counter; isRecord seeds it and RecodtimeUpdate advances it.
     */
    private int time=0;
    private boolean isRecordIng=false;
    /**
     * True between onResume and onPause; getRecordStatus retries only while it holds, and the exit
     * paths stop the player only while it holds.
     */
    private boolean isFontActivity=false;
    /**
     * Set when socket result -9 starts a stop-and-recheck cycle, so repeated -9 results are
     * ignored until message 5 clears it.
     */
    private boolean isDeal9=false;
    private int mode=1;
    /**
     * The back key closes the screen only while this is true; onResume sets it false.
     */
    private boolean Video_Flag=false;
    private GestureUtils.Screen screen;
	private LuHisiMessageReceiver m_messageReceiver = null;
    
    /**
     * Receives callbacks posted through the handler passed to NVTKitModel.videoPlayForLiveView.
     * msg.obj must be non-null because its text picks the case, and "reSize" refits the surfaces
     * and hides the loading spinner.
     */
    private Handler videoHandler = new Handler() {
       	@Override
        public void handleMessage(Message msg) {
       		String cmd = msg.obj.toString();
       		switch (cmd) {
       		case "reSize":
       			Log.e(TAG, "reSize");
       			NVTKitModel.updateVideoSurfaces();
       			loadingPb.setVisibility(View.GONE);
       			break;
       		}
        }
    }; 
    /**
     * Applies results from background threads on the UI thread, chosen by msg.what: 1025 battery
     * icon, 1024 clock, 1023 recording counter, 1022 and 4 hide the menu, 10086 battery poll, 0
     * and 5 record state, 1 audio and resolution, 2 operation result toast, 3 socket results, and
     * 311 a short forced recording display.
     */
    Handler UiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1025:
                    // battery level index: 0 full ... 4 empty, 5 charging
                    int num_bat = msg.arg1;
                    // Values outside 0 to 5 leave the icon unchanged; index 0 uses the battery_4
                    // image and 4 uses battery_0, the reverse order of the resource numbers.
                    if (num_bat == 0) {
                		player_battery.setImageResource(R.mipmap.battery_4);
                	}else if (num_bat == 1) {
                		player_battery.setImageResource(R.mipmap.battery_3);
                	}else if (num_bat == 2) {
                		player_battery.setImageResource(R.mipmap.battery_2);
                	}else if (num_bat == 3) {
                		player_battery.setImageResource(R.mipmap.battery_1);
                	}else if (num_bat == 4) {
                		player_battery.setImageResource(R.mipmap.battery_0);
                	}else if (num_bat == 5) {
                		player_battery.setImageResource(R.mipmap.battery_empty);
                	}
                    break;
                case 1024:
                    // arg1 is hour and minute packed as HHmm, so leading zeros are lost: 905
                    // becomes "905", is padded to "0905" and shown as "09:05"; 5 (00:05) pads to
                    // "0005" and shows as "00:05".
                    int num1 = msg.arg1;
                    String current_time = String.valueOf(num1);
                    int leng=4-current_time.length();
                    for (int i = 0; i < leng; i++) {
                    	current_time="0"+current_time;
					}
                    current_time=current_time.substring(0, 2)+":"+current_time.substring(2);
                    player_time.setText(current_time);
                    break;
                case 1023:
                    // arg1 is the elapsed seconds; 3725 is shown as "01:02:05" in both counter
                    // views, and the top icon switches to its red form.
                    int num2 = msg.arg1;
                    String record_time = gettimeStr(num2);
                    player_luxiang_time.setText(record_time);
                    record_flag_time2.setText(record_time);
					player_icon.setImageResource(R.mipmap.top_icon_red);
                    break;
                case 1022:
                    menuLayout.setVisibility(View.GONE);
                    showMenu=false;
					break;
				case 10086:
					new Thread(new batteryLevelThread()).start();
					break;
				case 0:
					// arg1 is -1 for not recording and otherwise the elapsed seconds to start the
					// counter from; values below -1 change nothing.
					if (msg.arg1==-1) {
						noRecord();
					}else if (msg.arg1>-1) {
						isRecord(msg.arg1);
					}
					break;
				case 1:
					// arg1 and arg2 come from getAudioStatus; a positive arg1 marks audio on and 0
					// marks it off.
					if (msg.arg1==0) {
						noAudio();
					}else if (msg.arg1>0) {
						isAudio();
					}
					// arg2 is an index into the resolution list, and an index past the end is
					// clamped, so with two entries an index of 3 selects entry 1.
					int resolutionIndex = msg.arg2;
					for (int i = 0; i < recordResolutiondatalist.size(); i++) {
					    recordResolutiondatalist.get(i).setSelect(false);
					}
					if (resolutionIndex>=recordResolutiondatalist.size()) {
					    resolutionIndex=recordResolutiondatalist.size()-1;
					}
					recordResolutiondatalist.get(resolutionIndex).setSelect(true);
					leftBar4Adapter.notifyDataSetChanged();
					((TextView) findViewById(R.id.fenbianText)).setText(Commend.recordResolutiondatalist.get(resolutionIndex).getName());
					menu_fenbian.setOnClickListener(new fenbianOnclickListener(resolutionIndex));
					break;
				case 2:
					// Each sender of message 2 in this class runs after its click handler called
					// initDialog and showed the dialog, which is dismissed here before the toast.
					loadingDialog.dismiss();
					// arg1 is a device result code: 0 means success; -26, -11, -36 and -37 map to
					// the no-card, card-full, card-error and card-format messages; 10 maps to the
					// must-stop-recording message; anything else gives the generic failure
					// message.
					if (msg.arg1==0) {
						xToast.makeText(PlayerActivity.this, getResources().getString(R.string.tip_setting_success)).show();
					}else if (msg.arg1==-26) {
						xToast.makeText(PlayerActivity.this, getResources().getString(R.string.no_sd_card)).show();
					}
					else if (msg.arg1==-11) {
						xToast.makeText(PlayerActivity.this, getResources().getString(R.string.card_full)).show();
					}
					else if (msg.arg1==-36) {
						xToast.makeText(PlayerActivity.this, getResources().getString(R.string.card_error)).show();
					}
					else if (msg.arg1==-37) {
						xToast.makeText(PlayerActivity.this, getResources().getString(R.string.card_error_format)).show();
					}
					else if (msg.arg1==10) {
						xToast.makeText(PlayerActivity.this, getResources().getString(R.string.tip_setting_needstop)).show();
					}
					else {
						xToast.makeText(PlayerActivity.this, getResources().getString(R.string.tip_setting_fail)).show();
					}
					break;
					
				case 311:
					// Shows recording from 1 second. Two seconds later it clears isRecordVideo,
					// which ends the counter loop, and one second after that it asks the device
					// for the real state, which arrives as message 0.
					isRecord(1);
					new Thread() {
						public void run() {
							try {
								Thread.sleep(2000);
								isRecordVideo=false;
								Thread.sleep(1000);
								getRecordStatus();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						};
					}.start();
					break;
					
				case 5:
					// Reply of getRecordStatus2 after socket result -9: the record state is
					// applied, the stream is restarted, and isDeal9 is cleared so that a later -9
					// is handled again.
					if (msg.arg1==-1) {
						noRecord();
					}else if (msg.arg1>-1) {
						isRecord(msg.arg1);
					}
					startPlayer();
					
					isDeal9=false;
					break;
					
				case 3:
					// arg1 is the parsed socket result from SocketReceiver, or 6 for a heartbeat
					// broadcast.
					int socketMsg = msg.arg1;
					Log.d(TAG, "result:"+socketMsg);
					// Result 1 starts recording unless a record request is already in flight;
					// result 2 stops it without taking the lock.
					if(socketMsg==1){
						if (!isLock) {
							isLock=true;
							new RecordThread(true, false, true,false).start();
						}
					}
					else if(socketMsg==2){
						new RecordThread(false, false, true,false).start();
					}else if (socketMsg==3) {
						xToast.makeText(PlayerActivity.this, getResources().getString(R.string.disconnect)).show();
						exitBy2Click();
					}
					else if (socketMsg==6) {
						xToast.makeText(PlayerActivity.this, getResources().getString(R.string.disconnect)).show();
						exitBy2Click();
					}
					else if(socketMsg==-25){
						new Thread(new batteryLevelThread()).start();
					}
					else if(socketMsg==-11){
						if(isRecordVideo){
							new RecordThread(!isRecordVideo, false, true,false).start();
						}
						xToast.makeText(PlayerActivity.this, getResources().getString(R.string.sdcardfull)).show();
					}
					else if(socketMsg==-9 && !isDeal9){
						isDeal9=true;
						stopPlayer();
						getRecordStatus2();
					}
					break;
				case 4:
					// Sent by the 10-second timer of onTouchStart; this hides the menu the same
					// way as the second tap of onTouchStart and keeps the recording badge visible.
					menuLayout.setVisibility(View.GONE);
					if (isRecordVideo) {
						record_flag_2.setVisibility(View.VISIBLE);
					}
					
                    showMenu=false;
                    try {
						// timer is null if the menu was never shown through onTouchStart, so the
						// exception is swallowed.
						timer.cancel();
					} catch (Exception e) {
					}

        			if (isShowFenbianlist) {
	                	fenbianlv_list_layout.setVisibility(View.GONE);
	                	isShowFenbianlist=false;
	                }
					break;
					
            }
            super.handleMessage(msg);
        }
    };    
    private Boolean isExit=false;  
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
          // Result codes 11 and 22 from the file or settings screens close this screen too; with
          // any other result the screen returns here, and onResume restarts playback and reloads
          // the state.
          if(resultCode==11){
              finish();
          }
          else if(resultCode==22){
        	finish();
          }
          
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
      
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // context and instance point at this activity and are used by the dialogs and intents
        // below.
        context=this;
        instance = PlayerActivity.this;
        // Both window calls come before setContentView, as requestWindowFeature requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.player_surface);
	  	
        WindowManager wm = this.getWindowManager();
        // The initial video size is the display size in pixels for the current orientation.
        mVideoWidth = wm.getDefaultDisplay().getWidth();
        mVideoHeight = wm.getDefaultDisplay().getHeight();

        videoLayout = (FrameLayout) findViewById(R.id.video_surface_frame);
        mTextureView = (TextureView) findViewById(R.id.mTextureView);
        mSurfaceView = (SurfaceView)findViewById(R.id.surfaceView);
        // setupView must run first because it finds record_flag_time2 and fenbianlv_list, which
        // the device branch and the adapter below use.
        setupView();
        // This OEM hides the file, audio and settings buttons and starts with showMenu true, so
        // the first tap takes the hiding branch of onTouchStart.
        if (Utils.g_current_oem == Utils.g_oem_webvision) {
			findViewById(R.id.player_file).setVisibility(View.GONE);
			findViewById(R.id.menu_luyin).setVisibility(View.GONE);
			findViewById(R.id.menu_setting).setVisibility(View.GONE);
			showMenu= true;
		}
    
       // The NVT path draws into the TextureView and the hisi path into the SurfaceView; only one
       // of them is visible.
       if (Utils.g_deviceType == Utils.LuDeviceType_nvt) {
    	   mTextureView.setVisibility(View.VISIBLE);
    	   mSurfaceView.setVisibility(View.GONE);
       }
       else if (Utils.g_deviceType == Utils.LuDeviceType_hisi) {
    	   mTextureView.setVisibility(View.GONE);
    	   mSurfaceView.setVisibility(View.VISIBLE);
    	   record_flag_time2.setVisibility(View.GONE);
    	   
    	   // Registers with the hisi device on a background thread, then listens for its state
    	   // broadcasts, which LuHisiMessageReceiver turns into recording state.
    	   hisiConnectDevice(true);
    	   
    	   m_messageReceiver = new LuHisiMessageReceiver();
           IntentFilter filter = new IntentFilter();
           filter.addAction("com.hisilicon.CAMERA_DEVICE.MESSAGE_ACTION");
           registerReceiver(m_messageReceiver, filter);
           Log.d("LuHisiMessageService", "did regist LuHisiMessageService");
       }
       // Commend.init fills the shared resolution list before the adapter is built on it, and this
       // class keeps the same list object.
       Commend.init(this);
       recordResolutiondatalist = Commend.recordResolutiondatalist;

      
       leftBar4Adapter = new LeftBarListAdapter(this,
               recordResolutiondatalist);
       fenbianlv_list.setAdapter(leftBar4Adapter);
    
       // The clock thread runs until isCysnTime goes false. The battery thread reports once, and
       // on hisi devices it is restarted each minute through message 10086.
       new Thread(new localtimeUpdate()).start();
       new Thread(new batteryLevelThread()).start();
       screen = GestureUtils.getScreenPix(this);
       // Brightness chosen by swipe is saved as a float string and restored here; an empty or
       // missing value leaves the system brightness in effect.
       String brightness = Utils.getValueFromPrefrence(context, "playerScreenBrightness");
       if (brightness != null && !"".equals(brightness)) {
    	   WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
    	   layoutParams.screenBrightness = Float.valueOf(brightness);
    	   getWindow().setAttributes(layoutParams);
       }
       
    }


    

	/**
	 * Finds the views, keeps the screen on, reads the music stream volume range, and wires the
	 * back, file, settings and resolution controls; every control that talks to the device hands
	 * its work to a background thread.
	 */
	private void setupView() {
    	
    	DisplayMetrics dm = new DisplayMetrics();
	    this.getWindowManager().getDefaultDisplay().getMetrics(dm);
	    Width = dm.widthPixels;
	    Height = dm.heightPixels;
	    
		// Keeps the display on while the live view is open.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	  	audiomanage = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE); 
	    maxVolume = audiomanage.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		currentVolume = audiomanage.getStreamVolume(AudioManager.STREAM_MUSIC);


		loadingPb = (ProgressBar) findViewById(R.id.loading_pb);

		record_flag_2 = (RelativeLayout) findViewById(R.id.record_flag_2);
		record_flag_time2 = (TextView) findViewById(R.id.record_flag_time2);
		main_record_flag2 = (ImageView) findViewById(R.id.main_record_flag2);

    
        
        player_icon = (ImageView)findViewById(R.id.player_icon);
        menuLayout = (RelativeLayout) findViewById(R.id.player_menu_layout);
        menu_luyin_image = (ImageView)findViewById(R.id.menu_luyin_image);
        player_luxiang=(ImageView)findViewById(R.id.player_luxiang);
        player_luxiang_time=(TextView)findViewById(R.id.player_luxiang_time);
        player_time=(TextView)findViewById(R.id.player_time);
        player_battery=(ImageView)findViewById(R.id.player_battery);
        player_back = (ImageView) findViewById(R.id.player_back);
	
    	player_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Stops the clock loop and the stream before leaving. On hisi the device client is
				// unregistered on a background thread, and finish does not wait for it.
				isCysnTime=false;
				stopPlayer();
				
				if (Utils.g_deviceType == Utils.LuDeviceType_hisi) {
					new Thread() {
						public void run() {
							LuHisiDataCenter.unregisterClient(null);
						};
					}.start();
				}
				finish();
			}
		});
	    
    	
    	menu_file=(LinearLayout)findViewById(R.id.menu_file);
        menu_fenbian=(RelativeLayout)findViewById(R.id.menu_fenbian);
        menu_fenbian.setVisibility(View.GONE);
        menu_setting=(LinearLayout)findViewById(R.id.menu_setting);
        menu_luyin=(LinearLayout)findViewById(R.id.menu_luyin);
        menu_file.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A fresh, non-cancelable dialog stays up until changePipeThread reports through
				// message 2.
				initDialog();
				loadingDialog.show();
				new changePipeThread().start();
			}
		}); 
        menu_setting.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Settings open only while not recording. The stream is stopped first and restarts
				// through onResume when this screen returns, and the result comes back under
				// request code 2.
				setFenbianmenu();
				if (!isRecordVideo) {
					stopPlayer();
					Intent intent = new Intent(context, DeviceSettingActivity.class);
					Bundle bundle = new Bundle();

		        	intent.putExtras(bundle);
					startActivityForResult(intent, 2);
				}
				else {
					xToast.makeText(PlayerActivity.this, getResources().getString(R.string.tip_setting_needstop)).show();
				}
			}
		});
     
        fenbianlv_list_layout = (LinearLayout) findViewById(R.id.fenbianlv_list_layout);
        fenbianlv_list = (ListView) findViewById(R.id.fenbianlv_list);
        // Starts with index 0 preselected; message 1 and updateMovieSizeThread replace the
        // listener with the current index.
        menu_fenbian.setOnClickListener(new fenbianOnclickListener(0));
				
			
        
        fenbianlv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Selection changes are refused while recording; otherwise only the tapped entry
				// is marked and the device is updated in the background.
				if (!isRecordVideo) {
					for (int i = 0; i < recordResolutiondatalist.size(); i++) {
						recordResolutiondatalist.get(i).setSelect(false);
					}
					recordResolutiondatalist.get(position).setSelect(true);
					leftBar4Adapter.notifyDataSetChanged();
					new Thread(new updateMovieSizeThread(position)).start();
				}else {
					xToast.makeText(PlayerActivity.this, getResources().getString(R.string.tip_setting_needstop)).show();
				}
			}
			
		});
        
        // Taps and swipes reach this detector only through onTouchEvent below.
        gestureDetector = new GestureDetector(this,onGestureListener);
        screen = GestureUtils.getScreenPix(this);
    }
    @Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch on the activity goes to the gesture detector, and its return value decides
		// whether the event counts as handled.
		return gestureDetector.onTouchEvent(event);
	}
    /**
     * Vertical swipes change the brightness and a confirmed single tap toggles the menu; flings
     * get only the default handling.
     */
    GestureDetector.OnGestureListener onGestureListener = 
    		new GestureDetector.SimpleOnGestureListener() {
    	@Override
    	public boolean onScroll(MotionEvent e1, MotionEvent e2, 
    			float distanceX,float distanceY) {
    		
    		// vertical swipe adjusts the window brightness
    		if (distanceX>-1 && distanceX<1 ) {
    			
    			// Only nearly vertical moves count, because horizontal travel must be under 1
    			// pixel per scroll event. distanceY is the previous position minus the current
    			// one, so a positive value is an upward move, which brightens. A level of -1 means
    			// the window follows the system setting, and the first swipe then sets 0.5. Each
    			// event adds 0.04, so 0.5 becomes 0.54, and a value above 0.98 is set to 0.98.
    			if (distanceY>1) {
    				WindowManager.LayoutParams lp = getWindow().getAttributes();
    					if (lp.screenBrightness == -1) {
    	    				lp.screenBrightness = 0.5f;
    					}else if(lp.screenBrightness > 0.98){
    						lp.screenBrightness = 0.98f;
    					}else {
    						lp.screenBrightness= (float) (lp.screenBrightness+0.04);
    					}
                    	getWindow().setAttributes(lp);
                    	// The new level is stored so that onCreate can restore it on the next
                    	// visit.
                    	Utils.setValueToPrefrence(context, "playerScreenBrightness", String.valueOf(lp.screenBrightness));
    			} else if(distanceY<-1) {
    				// Downward moves darken by 0.04 per event, with the same 0.5 start when no
    				// override is set; a value under 0.02 is raised to 0.02.
    				WindowManager.LayoutParams lp = getWindow().getAttributes();
    					if (lp.screenBrightness == -1) {
    	    				lp.screenBrightness = 0.5f;
    					}else if(lp.screenBrightness < 0.02){
    						lp.screenBrightness = 0.02f;
    					}else {
    						lp.screenBrightness= (float) (lp.screenBrightness-0.04);
    					}
    					
                    	getWindow().setAttributes(lp);
                    	Utils.setValueToPrefrence(context, "playerScreenBrightness", String.valueOf(lp.screenBrightness));
    			}
    			
    		}
    		 return super.onScroll(e1, e2, distanceX, distanceY);
    		}
    	
    	
    	
    	
    	@Override
    	public boolean onFling(MotionEvent e1, MotionEvent e2, 
    			float velocityX,float velocityY) {
    		return super.onFling(e1, e2, velocityX, velocityY);
    	 }
    	
    	
    	// GestureDetector reports this only after the double-tap timeout, so a double tap does not
    	// toggle the menu twice.
    	@Override
    	public boolean onSingleTapConfirmed(MotionEvent e) {
    	    Log.d(TAG, "onSingleTapConfirmed");
    	    onTouchStart();
    		return super.onSingleTapConfirmed(e);
    	}
        };
        /**
         * Closes the resolution list if it is open; it is called before actions that leave the
         * menu or start a device request.
         */
        public void setFenbianmenu() {
			if (isShowFenbianlist) {
            	fenbianlv_list_layout.setVisibility(View.GONE);
            	isShowFenbianlist=false;
            }
		}

    /**
     * Refits the NVT video surfaces after a layout change; the hisi player keeps the window size
     * set when it started.
     */
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

    	    if (Utils.g_deviceType == Utils.LuDeviceType_nvt) {
    	    	 NVTKitModel.updateVideoSurfaces();
    	    }

        

    }
    
    @Override
    public void onResume() {
    	// Each return to the screen reloads the loop length, re-registers the socket receiver that
    	// onPause removes, and then either restarts recording or resumes live view.
    	super.onResume();

	  	if (Utils.g_deviceType ==  Utils.LuDeviceType_nvt) {
	  		// Reads the recording loop length that RecodtimeUpdate uses to wrap its counter.
	  		new RecordTimeDevideThread().start();
	  	}
	  	Video_Flag=false;
		socketReceiver = new SocketReceiver();
		IntentFilter it = new IntentFilter();
		it.addAction(PlayerActivity.SOCKER_RCV);
		this.registerReceiver(socketReceiver,it);

        isFontActivity=true;

        
		
	  	Log.d(TAG, "----------------------------------------onResume");
		
        // When isAutoStopRecord is set, RecordThread with isPlay true starts recording and
        // restarts the stream itself; otherwise status queries go out and playback starts.
        if (isAutoStopRecord) {
			new RecordThread(true, false, true,false).start();
		}else {
			
		    
			playInitVideo();
			startPlayer();
		}
		
		 
			  
		
    }

    /**
     * Asks the device for the record state (and on NVT the audio state), then sets the device
     * clock from the phone. Each request runs on its own thread and reports through UiHandler, so
     * the replies can arrive in any order.
     */
    private void playInitVideo(){
        try
        {
            Log.d(TAG, "playInitVideo.........mLibVLC before:");
            
            
            getRecordStatus();
            if (Utils.g_deviceType == Utils.LuDeviceType_nvt) {
            	getAudioStatus();
            }
            
            new SetTimeThread().start();
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
	/**
	 * Reads the system brightness setting, typically 0 to 255, and returns 0 if the read fails.
	 */
	public int getScreenBrightness(){
		int nowBrightnessValue=0;
		ContentResolver resolver = getContentResolver();
		try {
			nowBrightnessValue = Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return nowBrightnessValue;
	}
    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
        // Ends the clock loop. NVT resources are released through NVTKitModel, while on hisi the
        // pending battery poll is removed and the VLC player is released with its listener
        // detached first.
        isCysnTime=false;
       
        if (Utils.g_deviceType ==  Utils.LuDeviceType_nvt) {

        	NVTKitModel.releaseNVTKitModel();
        }
        else if (Utils.g_deviceType ==  Utils.LuDeviceType_hisi) {
        	UiHandler.removeMessages(10086);
        	
        	if (mediaPlayer != null) {
        		mediaPlayer.setEventListener(null);
        		mediaPlayer.release();
        	}
        }
    }

    @Override
    protected void onPause() {
    	
    	 
    	// Clearing isFontActivity stops getRecordStatus retries; the stream stops before the
    	// receiver is removed.
    	isFontActivity=false;
    	Log.d(TAG, "onPause");
        stopPlayer();
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
        // and that exception is ignored.
        try{
		    unregisterReceiver(socketReceiver);
        }
        catch(Exception e){
        }
        super.onPause();
    }
    

    
    SocketReceiver socketReceiver;
	/**
	 * Turns socket broadcasts into UiHandler message 3. An RcvStr XML reply becomes its parsed
	 * result, and a HeartBeat becomes 6, which closes the screen as a disconnect.
	 */
	class SocketReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(PlayerActivity.SOCKER_RCV)){
				String action = intent.getExtras().getString("action");
				// The extras and the action value must be present; a null action throws here.
				if(action.equals("RcvStr")){
					String msg = intent.getExtras().getString("content");
					int result=	new ParseXml().readStringXmlOut(msg);
					Message message=new Message();
					Log.i("SocketReceiver","----------------:"+result);
					message.what=3;
					message.arg1=result;
					UiHandler.sendMessage(message);
				}else if (action.equals("HeartBeat")) {

					Message message = new Message();
					message.what = 3;
					message.arg1 = 6;
					UiHandler.sendMessage(message);
				}
			}
		}
	}
    @Override
    protected void onStop() {
		// Utils.reConnectBack runs at every stop. Only when the screen has turned off does this
		// also mark the socket service hidden, unregister a hisi client and close the screen.
		Utils.reConnectBack(this);

		PowerManager pm = (PowerManager)getSystemService(POWER_SERVICE);
		Boolean isScreenOn = pm.isScreenOn();
		Log.d(TAG , "onStop---" + isScreenOn);
		if(!isScreenOn){
			SocketService.isHidden = true;
			if (Utils.g_deviceType == Utils.LuDeviceType_hisi) {
				new Thread() {
					public void run() {
						LuHisiDataCenter.unregisterClient(null);
					};
				}.start();
			}
			PlayerActivity.this.finish();
		}
		super.onStop();
    }
    /**
     * Formats a signed millisecond count as m:ss, or h:mm:ss once hours appear: 3725000 gives
     * "1:02:05", 65000 gives "1:05" and -65000 gives "-1:05". Fractions of a second are dropped.
     */
    public static String millisToString(long millis) {
        boolean negative = millis < 0;
        millis = Math.abs(millis);

        millis /= 1000;
        int sec = (int) (millis % 60);
        millis /= 60;
        int min = (int) (millis % 60);
        millis /= 60;
        int hours = (int) millis;

        String time;
        DecimalFormat format = (DecimalFormat)
                NumberFormat.getInstance(Locale.US);
        format.applyPattern("00");
        // millis now holds whole hours, so the hour field appears only when at least one hour has
        // passed.
        if (millis > 0) {
            time = (negative ? "-" : "") + hours + ":" + format.format(min)
                    + ":" + format.format(sec);
        } else {
            time = (negative ? "-" : "") + min + ":" + format.format(sec);
        }
        return time;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen only when Video_Flag is true. Every key returns true, so the
		// default handling, including the default back action, never runs.
		if(keyCode == KeyEvent.KEYCODE_BACK && Video_Flag) {
			isCysnTime=false;
			if (isFontActivity) {
				 stopPlayer();
			}
			
			if (Utils.g_deviceType == Utils.LuDeviceType_hisi) {
				new Thread() {
					public void run() {
						LuHisiDataCenter.unregisterClient(null);
					};
				}.start();
			}
			
			PlayerActivity.this.finish();
				

		}
		return true;
    	
    	

    }
  

    /**
     * Registers or unregisters this app as a hisi client on a background thread that is not
     * tracked.
     */
    private void hisiConnectDevice(final boolean bConnect)
    {
    	new Thread() {
			public void run() {
				if (bConnect) {
					LuHisiDataCenter.registerClient(null);
				}
				else {
					LuHisiDataCenter.unregisterClient(null);
				}				
			};
		}.start();
    }
    
    /**
     * Queries the record state and posts message 0 with arg1 -1 (not recording) or the elapsed
     * recording seconds. On NVT, a parse result of 2 from isOnRecord means recording, and a second
     * GetRecordStatus request supplies the seconds; any other non-negative result leaves -1. On
     * hisi the state maps to 1 or -1.
     */
    private void getRecordStatus() {
    	new Thread() {
			public void run() {
				ParseXml xml = new ParseXml();
				Message message=new Message();
				message.what=0;
				message.arg1=-1;
				if (Utils.g_deviceType == Utils.LuDeviceType_nvt) {
					String submitGetData = HttpUtils.submitGetData(HttpUtils.isOnRecord);
					Log.i("getRecordStatus","getRecordStatus:"+submitGetData);
					int readStringXmlOut = xml.readStringXmlOut(submitGetData);
					// A negative parse result makes this ask again after a second, in a new thread,
					// while the screen is in front; the current thread still sends its message
					// with arg1 -1.
					if (readStringXmlOut<0) {
						Log.i("getRecordStatus","getRecordStatus:"+readStringXmlOut);
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						if (isFontActivity) {
							getRecordStatus();
						}
					}
					else if(readStringXmlOut==2){
						String getRecordStatus = HttpUtils.submitGetData(HttpUtils.GetRecordStatus);
						Log.i("getRecordStatus", "获取录像时间返回:"+getRecordStatus);
						message.arg1=xml.readStringXmlOut(getRecordStatus);
					}
				}
				else if (Utils.g_deviceType == Utils.LuDeviceType_hisi) {
					message.arg1 = LuHisiDataCenter.getRecordState() ? 1 : -1;
				}
				UiHandler.sendMessage(message);
			};
		}.start();
	}
    
    /**
     * Works like getRecordStatus but waits 800 ms first and posts message 5, so the stream
     * restarts. It retries a negative result in a new thread without checking isFontActivity.
     */
    private void getRecordStatus2() {
    	new Thread() {
			public void run() {
				try {
					Thread.sleep(800);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				ParseXml xml = new ParseXml();
				Message message=new Message();
				message.what=5;
				message.arg1=-1;
				
				if (Utils.g_deviceType == Utils.LuDeviceType_nvt) {
					String submitGetData = HttpUtils.submitGetData(HttpUtils.isOnRecord);
					int readStringXmlOut = xml.readStringXmlOut(submitGetData);
					if (readStringXmlOut<0) {
						Log.i("getRecordStatus","getRecordStatus:"+readStringXmlOut);
						getRecordStatus2();
					}
					else if(readStringXmlOut==2){
						String getRecordStatus = HttpUtils.submitGetData(HttpUtils.GetRecordStatus);
						message.arg1=xml.readStringXmlOut(getRecordStatus);
					}
				}
				else if (Utils.g_deviceType == Utils.LuDeviceType_hisi) {
					message.arg1 = LuHisiDataCenter.getRecordState() ? 1 : -1;
				}

				UiHandler.sendMessage(message);
			};
		}.start();
	}
    
    /**
     * Sets the device clock from the phone. NVT gets separate date and time requests, made by
     * splitting the "yyyy-MM-dd HH:mm:ss" string at the space, so a time such as "14:05:09" goes
     * in the second request; hisi gets a calendar object for the current moment.
     */
    class SetTimeThread extends Thread{
		@Override
		public void run() {
			
			
			
			if (Utils.g_deviceType == Utils.LuDeviceType_nvt) {
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String time = dateFormat.format(new Date());
				String[] split = time.split(" ");
				HttpUtils.submitGetData(HttpUtils.SynchronizeDate+split[0]);
				HttpUtils.submitGetData(HttpUtils.SynchronizeTime+split[1]);
			}
			else if (Utils.g_deviceType == Utils.LuDeviceType_hisi) {

				GregorianCalendar gcalendar = new GregorianCalendar();
		    	LuHisiDataCenter.setSystemTime(null, gcalendar);
			}
		}
	}
    
    
    

   
    
    /**
     * Posts message 1 only when the parsed reply has values under both keys 2007 and 2002; the
     * first drives the audio icon and the second the resolution index. A reply without them
     * changes nothing.
     */
    private void getAudioStatus() {
    	new Thread() {
			public void run() {
				String getAudioStatus = HttpUtils.submitGetData(HttpUtils.GetAudioStatus);
				Log.i("AudioStatus", getAudioStatus);
				Map readXmlOut = ParseXml.parse(getAudioStatus);
				
				Integer recordAudio = (Integer)readXmlOut.get(2007);
				Integer recordSize = (Integer) readXmlOut.get(2002);
				
				Log.i("AudioStatus", readXmlOut+"---");
				if (recordAudio!=null && recordSize!=null) {
					Message message=new Message();
					message.what=1;
					message.arg1 = recordAudio;
					message.arg2 = recordSize;
					
					UiHandler.sendMessage(message);
				}
			};
		}.start();
	}

    /**
     * Opens the file list with request code 1 unless recording; the stream is stopped first and
     * restarts in onResume.
     */
    public void liveplayback(View t){
    	setFenbianmenu();
       if (!isRecordVideo) {
    	   stopPlayer();
    	   Intent intent = new Intent(context,DownLoadFileActivity.class);
    	   startActivityForResult(intent,1);
       }else {
		xToast.makeText(PlayerActivity.this, getResources().getString(R.string.tip_setting_needstop)).show();
       }
    }
    
    /**
     * Toggles recording unless a record request is already running. Starting waits while any of
     * the three download managers is busy: a dialog asks first, and on confirm each busy manager
     * gets its shutDownAll flag before recording starts. Stopping needs no such check.
     */
    public void record(View t){
    	if (!isLock) {
    			if (!isRecordVideo) {
					if (!DownloadManager1.isDownloading && !DownloadManager2.isDownloading && !DownloadManager3.isDownloading) {
						isLock=true;
						setFenbianmenu();
						initDialog();
						loadingDialog.show();
						new RecordThread(!isRecordVideo, true, true,false).start();
					}
		    	   else {
		    		   Utils.alertDownloadingDialog(this, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (DownloadManager1.isDownloading) {
	   								DownloadManager1.shutDownAll=true;
	   							}   				
	   						   if (DownloadManager2.isDownloading) {
	   							   DownloadManager2.shutDownAll=true;
	   						   }
	   						   if (DownloadManager3.isDownloading) {
	   							   DownloadManager3.shutDownAll=true;
	   						   }
	   						   isLock=true;
	   						   setFenbianmenu();
	   						   initDialog();
	   					       loadingDialog.show();
	   					       new RecordThread(!isRecordVideo, true, true,false).start();
							}
						});
				   }
				}
				else {
					isLock=true;
					setFenbianmenu();
					initDialog();
				       loadingDialog.show();
				       new RecordThread(!isRecordVideo, true, true,false).start();
				}
				
		}
    	
    	  	
    }
    /**
     * Refused while recording; otherwise AudioThread flips the current audio state and reports
     * through message 2.
     */
    public void audioClicked(View t){
    	setFenbianmenu();
    	if (isRecordVideo) {
    		xToast.makeText(PlayerActivity.this, getResources().getString(R.string.tip_setting_needstop)).show();
		}
    	else {
    		initDialog();
    		loadingDialog.show();
    		new AudioThread(!isRecordAudio, true).start();
		}
    }
    /**
     * While recording, the device is asked for a snapshot directly; otherwise CaptrueThread
     * switches the camera to photo mode and back.
     */
    public void captureClicked(View t){
    	setFenbianmenu();
    	initDialog();
	    loadingDialog.show();
	    if (isRecordVideo) {
	    	new snapshotThread().start();
	    }
	    else {
			new CaptrueThread().start();
	    }
    }
    /**
     * Each call replaces loadingDialog with a new non-cancelable spinner. The caller shows it and
     * the worker's reply dismisses it, so a reply must arrive for it to close.
     */
    public void initDialog() {
        loadingDialog = new ProgressDialog(context);
        loadingDialog.setMessage(context.getResources().getString(R.string.operation_wait));
        loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loadingDialog.setCancelable(false);
	loadingDialog.setCanceledOnTouchOutside(false);
        
    }
    
    /**
     * Marks recording on the UI thread and seeds the counter with reTime seconds. The view changes
     * and the isRecordVideo write wait for the UI thread, while the counter thread may start at
     * once.
     */
    private void isRecord(final int reTime) {
    	this.time=reTime;
    	runOnUiThread(new Runnable() {
			public void run() {
				player_luxiang.setImageResource(R.mipmap.play_record_on);
		    	isRecordVideo=true;
				record_flag_2.setVisibility(View.VISIBLE);
				
			}
		});
    	// one counter loop at a time: a loop that still runs goes on with the new time
    	if (recodtimeThread == null || !recodtimeThread.isAlive()) {
    		recodtimeThread = new Thread(new RecodtimeUpdate());
    		recodtimeThread.start();
    	}
    }
    private Thread recodtimeThread;
    /**
     * Resets the record button, both counters, the top icon and the badge on the UI thread;
     * clearing isRecordVideo ends the counter loop.
     */
    private void noRecord() {
    	runOnUiThread(new Runnable() {
			public void run() {
				player_luxiang.setImageResource(R.drawable.play_record_selector);
		    	isRecordVideo=false;
		    	player_luxiang_time.setText("00:00:00");
		    	record_flag_time2.setText("00:00:00");
		    	player_icon.setImageResource(R.mipmap.top_icon);
		    	record_flag_2.setVisibility(View.GONE);
			}
		});
	}
    /**
     * This method and noAudio set the audio flag and its icon on the UI thread, so worker threads
     * such as AudioThread can call them.
     */
    private void isAudio() {
    	runOnUiThread(new Runnable() {
			public void run() {
		    	isRecordAudio=true;
		    	menu_luyin_image.setImageResource(R.mipmap.play_audio_press);
			}
    	});
    }
    private void noAudio() {
    	runOnUiThread(new Runnable() {
			public void run() {
		    	isRecordAudio=false;
		    	menu_luyin_image.setImageResource(R.mipmap.play_audio);
		    }
		});
	}
    
    /**
     * Starts or stops recording around a paused stream. It waits 500 ms, stops the stream, sends
     * the request and applies the new state only on a result of 0. It can then restart the stream
     * after another 500 ms and show a toast, and it releases isLock at the end.
     */
    class RecordThread extends Thread{
    	boolean isShowResult=true;
    	boolean isRecord=true;
    	boolean isPlay=true;
    	boolean isDownloadFile=false;
    	public RecordThread(boolean isRecord,boolean isShowResult,boolean isPlay,boolean isDownloadFile) {
    		this.isShowResult=isShowResult;
    		this.isRecord=isRecord;
    		this.isPlay=isPlay;
    		this.isDownloadFile=isDownloadFile;
		}
		@Override
		public void run() {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			
        	stopPlayer();
			if (isRecord) {
				// -11111 stays as the result for an unknown device type, so no state changes then.
				int i = -11111;
				if (Utils.g_deviceType == Utils.LuDeviceType_nvt) {
					String startRecord = HttpUtils.submitGetData(HttpUtils.RecordStart);
					Log.i("DDDDD", "run RecordThread......Start:"+startRecord);
					i = new ParseXml().readStringXmlOut(startRecord);
				}
				else if (Utils.g_deviceType == Utils.LuDeviceType_hisi) {
					i = LuHisiDataCenter.startRecord(null, true);
				}

				if (i ==0) {
					isRecord(0);
					isRecordVideo=true;
				}
        	}
			else {
				Log.i("", "run RecordThread......Stop");
				int j = -11111;
				if (Utils.g_deviceType == Utils.LuDeviceType_nvt) {
					String stopRecord = HttpUtils.submitGetData(HttpUtils.RecordStop);
					j = new ParseXml().readStringXmlOut(stopRecord);
				}
				else if (Utils.g_deviceType == Utils.LuDeviceType_hisi) {
					j = LuHisiDataCenter.startRecord(null, false);
				}
				if (j == 0) {
					isRecordVideo=false;
	        		noRecord();
				}
			}
			if ( isPlay) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
	        	startPlayer();
			}
			if(isShowResult){
				// Which toast shows depends on isRecordVideo after the request, not on the result
				// code. Dismissing the dialog relies on initDialog having run, which holds for the
				// callers that pass isShowResult true.
				if (isRecordVideo) {
					runOnUiThread(new Runnable() {
						public void run() {
							loadingDialog.dismiss();
							xToast.makeText(PlayerActivity.this, getResources().getString(R.string.StartRecording)).show();
						}
					});
				}
				else {
					runOnUiThread(new Runnable() {
						public void run() {
							loadingDialog.dismiss();
							xToast.makeText(PlayerActivity.this, getResources().getString(R.string.StopRecording)).show();
						}
					});
				}
			}
			// Released last, after the stream restart and the toast, so a new record tap waits for
			// the whole cycle.
			isLock=false;
		}
    	
    }
    
    /**
     * With bAudio true, the AudioStop request is sent and the icon is set to its pressed form;
     * with false, AudioStart is sent and the icon is cleared. The icon changes before the reply
     * arrives, and the parsed result goes out as message 2 after a one-second wait. On hisi no
     * request is made and -1 is reported.
     */
    class AudioThread extends Thread{
    	boolean isShowResult=true;
    	boolean bAudio=true;
    	public AudioThread(boolean bAudio,boolean isShowResult) {
    		this.isShowResult=isShowResult;
    		this.bAudio=bAudio;
		}
		@Override
		public void run() {
			int j = -1;
			if (Utils.g_deviceType == Utils.LuDeviceType_nvt) {
				String statusData2;
				if (bAudio) {
					statusData2 = HttpUtils.submitGetData(HttpUtils.AudioStop);
					isAudio();
				}
				else {
					statusData2 = HttpUtils.submitGetData(HttpUtils.AudioStart);
					noAudio();
				}
				j = new ParseXml().readStringXmlOut(statusData2);
			}

			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if(isShowResult){
				Message message=new Message();
				message.what=2;
				message.arg1 = j;
				UiHandler.sendMessage(message);
			}
		}
    }
    
    /**
     * Takes a photo during recording without a mode change or a stream stop; a result of 0 shows
     * the saved toast, and other results go through message 2.
     */
    class snapshotThread extends Thread{
    	@Override
    	public void run() {
    		String captureXml=HttpUtils.submitGetData(HttpUtils.capture_Picture);
    		int value=new ParseXml().readStringXmlOut(captureXml);
    		Log.i("PlayerActivity", "-------snapshotThread："+value);
    		if (value==0) {
    			runOnUiThread(new Runnable() {
					public void run() {
						loadingDialog.dismiss();
						xToast.makeText(PlayerActivity.this, getResources().getString(R.string.photosaved)).show();
					}
				});
			}
    		else {
    			Message message=new Message();
    			message.what=2;
    			message.arg1=value;
    			UiHandler.sendMessage(message);
			}
    	}
    }
    
    /**
     * Stops the stream and switches the camera to capture mode. Card errors -26, -11, -36 and -37
     * from that switch restart the stream and are reported at once. Otherwise the photo is taken,
     * the camera is switched back to record mode and the stream is restarted before the capture
     * result is reported.
     */
    class CaptrueThread extends Thread{
    	@Override
    	public void run() {
    		stopPlayer();
    		ParseXml xml = new ParseXml();
    		String changeMoodXml = null;
			changeMoodXml=HttpUtils.submitGetData(HttpUtils.ChangeModeCaptrue);
			int value = xml.readStringXmlOut(changeMoodXml);
			if(value==-26 || value==-11 || value==-36||value==-37){
				startPlayer();
				Message message=new Message();
				message.what=2;
				message.arg1=value;
				UiHandler.sendMessage(message);
				return;
			}else {
				String captureXml=HttpUtils.submitGetData(HttpUtils.Captrue);
				int a = xml.readStringXmlOut(captureXml);
				HttpUtils.submitGetData(HttpUtils.ChangeModeRecord);
	    		startPlayer();
	    		
	    		if (a==0) {
					runOnUiThread(new Runnable() {
						public void run() {
							loadingDialog.dismiss();
							xToast.makeText(PlayerActivity.this, getResources().getString(R.string.photosaved)).show();
						}
					});
				}
	    		else {
	    			Message message=new Message();
	    			message.what=2;
	    			message.arg1=a;
	    			UiHandler.sendMessage(message);
				}
			}
    		
    	}
    }
    
    /**
     * Closes the screen after a disconnect. It ends the clock loop, stops the stream only if the
     * screen is in front, and unregisters a hisi client on a background thread.
     */
    private void exitBy2Click() {
    	isCysnTime=false;
    	if (isFontActivity) {
    		stopPlayer();
    	}
    
    	if (Utils.g_deviceType == Utils.LuDeviceType_hisi) {
			new Thread() {
				public void run() {
					LuHisiDataCenter.unregisterClient(null);
				};
			}.start();
		}
    	

    	finish();
    
    	
    }
    
    /**
     * Formats seconds as HH:MM:SS with at least two digits per field. For 3725, the first step
     * gives minute 62 and second 5, and the second step gives hour 1 and minute 2, so the result
     * is "01:02:05"; 45 gives "00:00:45". Hours of 100 or more print in full, as in "100:00:00".
     */
    public String gettimeStr(int num) {
        int hour = 0;
        int minute = 0;
        int second = 0;
        if (num > 59) {
            minute = num / 60;
            second = num % 60;
            if (minute > 59) {
                hour = minute / 60;
                minute = minute % 60;
            }
        } else {
            second = num;
        }
        String hours;
        if (hour < 10) {
            hours = "0" + hour;
        } else {
            hours = hour + "";
        }
        String minutes;
        if (minute < 10) {
            minutes = "0" + minute;
        } else {
            minutes = minute + "";
        }
        String seconds;
        if (second < 10) {
            seconds = "0" + second;
        } else {
            seconds = second + "";
        }
        return hours + ":" + minutes + ":" + seconds;
    }
    /**
     * Toggles the overlay menu on each confirmed tap. Showing it schedules message 4 on a daemon
     * Timer to hide it 10 seconds later; hiding it cancels that timer and closes the resolution
     * list. The recording badge stays visible in both cases while recording.
     */
    public void onTouchStart() {
    	Log.i("info", "onTouchStart");
        if (!(showMenu)) {
        	Log.i("info", "VISIBLE");
        	
        	menuLayout.setVisibility(View.VISIBLE);
			if (isRecordVideo ) {
				record_flag_2.setVisibility(View.VISIBLE);
			}
			
			
			
			showMenu = true;
			
			// hide the menu again after 10 seconds
			timer = new Timer(true);
			TimerTask tt = new TimerTask() {
				@Override
				public void run() {
					Message m = new Message();
					m.what = 4;
					UiHandler.sendMessage(m);
				}
			};
			timer.schedule(tt, 10 * 1000);
        } else {
        	Log.i("info", "GONE");
        	menuLayout.setVisibility(View.GONE);
			if (isRecordVideo) {
				record_flag_2.setVisibility(View.VISIBLE);
			}
        	showMenu = false;
        	// timer is null until the menu has been shown once, as on the first tap in the OEM
        	// case that starts with showMenu true, so the exception is ignored.
        	try {
				timer.cancel();
			} catch (Exception e) {
			}
			
			if (isShowFenbianlist) {
            	fenbianlv_list_layout.setVisibility(View.GONE);
            	isShowFenbianlist=false;
            }
        }
        Ontached=1;
        Ontached++;
    }
    /**
     * Copies the NVT live view links for movie and photo into Util fields when the format map has
     * them; a missing map or key keeps the old value.
     */
    private void checkDeviceStatus(){
	 	Map map;
	 	if (Utils.g_deviceType == Utils.LuDeviceType_nvt) {
	 		map = NVTKitModel.get_liveView_FMT();
		 	if(map != null && map.get("MovieLiveViewLink")!= null){
		 		Util.movie_url = map.get("MovieLiveViewLink").toString();
		 	}
		 	if(map != null && map.get("PhotoLiveViewLink")!= null){
		 		Util.photo_url = map.get("PhotoLiveViewLink").toString();
		 	}
	 	}
	     
	}
    /**
     * Starts live view on a worker thread in mode 1. NVT needs the link check and a non-null
     * changeMode reply before videoPlayForLiveView runs on the UI thread with videoHandler; hisi
     * builds a VLC player through doPlayHisiVLC.
     */
    private void onResumeTask(){
    	new Thread(new Runnable() {
			 @Override
	            public void run() {
	            	mode=1;
			    	if (Utils.g_deviceType == Utils.LuDeviceType_nvt) {
	            		checkDeviceStatus();
	            		if (NVTKitModel.changeMode(mode)==null) {
		            		Log.e(TAG, "mode_change fail");
	            		}
			    		else {
			        		runOnUiThread(new Runnable() {
								public void run() {
									NVTKitModel.videoPlayForLiveView(PlayerActivity.this,videoLayout,videoHandler,mTextureView,PlayerActivity.this);
								}
							});

			    		}
					}
			    	else if (Utils.g_deviceType == Utils.LuDeviceType_hisi) {
						doPlayHisiVLC();
					}
	            
            }
		 }).start();
    }

    
	
	@Override  
    public void onConfigurationChanged(Configuration newConfig) {  
        super.onConfigurationChanged(newConfig);  
    }
    
    /**
     * Posts the phone time as HHmm every 60 seconds while isCysnTime holds. The first post goes
     * out at once, and because the loop is not aligned to minute boundaries, the minute shown can
     * trail the real one by up to a minute.
     */
    class localtimeUpdate extends Thread{
    	@Override
        public void run() {
            while (isCysnTime) {
            	String time = sdf.format(new Date());
            	// HHmm part of yyyyMMddHHmmss
            	int hourMinute = Integer.valueOf(time.substring(8, 12));
                Message msg = new Message();
                msg.what = 1024;
                msg.arg1=hourMinute;
                UiHandler.sendMessage(msg);
                try {
					Thread.sleep(60000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
            }
        }
    }
    /**
     * Reports a battery icon index through message 1025. On NVT the parsed reply is used as the
     * index directly. On hisi, a charging battery gives 5; otherwise capacity below 10 gives 4,
     * below 30 gives 3, below 50 gives 2, below 75 gives 1, and 75 or more stays 0, so 40 percent
     * maps to 2. No info gives 4.
     */
    class batteryLevelThread extends Thread{
    	@Override
        public void run() {
            int ret = 0;
            
            if (Utils.g_deviceType == Utils.LuDeviceType_nvt) {
            	String getBatteryLevel = HttpUtils.submitGetData(HttpUtils.getBatteryLevel);
                ret=new ParseXml().readStringXmlOut(getBatteryLevel);
            }
            else if (Utils.g_deviceType == Utils.LuDeviceType_hisi) {
            	LuBatteryModel info = LuHisiDataCenter.getBatteryInfo(null);
            	// A reading of 0 while not charging is taken once more before it is used.
            	if (info != null && !info.bCharge && info.capacity == 0) {
            		info = LuHisiDataCenter.getBatteryInfo(null);
            	}
            	if (info != null) {
            		if (info.bCharge) {
            			ret = 5;
            		}
            		else {
            			if (info.capacity < 10) {
            				ret = 4;
            			}
            			else if (info.capacity < 30) {
                            ret = 3;
                        }
                        else if (info.capacity < 50) {
                            ret = 2;
                        }
                        else if (info.capacity < 75) {
                        	ret = 1;
                        }
            		}
            	}
            	else {
            		ret = 4;
            	}
            	// poll the battery level again in a minute
            	UiHandler.sendEmptyMessageDelayed(10086, 1*60000);
            }
	        
	    	Message msg = new Message();
	        msg.what = 1025;
	        msg.arg1=  ret;
	        UiHandler.sendMessage(msg);
        }
	}

    /**
     * On NVT this adds one second per tick and posts message 1023; on hisi it blinks the record
     * dot every 600 ms instead of counting.
     */
    class RecodtimeUpdate extends Thread {
        @Override
        public void run() {
            // The loop runs only while isRecordVideo is true. noRecord, or clearing the flag, ends
            // it at the next tick. isRecord starts it only when no loop runs.
            while (isRecordVideo) {
            	if (Utils.g_deviceType == Utils.LuDeviceType_nvt) {
            		time++;
            		// With a loop length of 180, time goes 179, 180, and then 181 is reset to 1; a
            		// length of 0 turns wrapping off.
            		if ((RecodTimeDevide!=0 && time==RecodTimeDevide+1)) {
						time=1;
					}
            		Message msg = new Message();
                    msg.what = 1023;
                    msg.arg1 = time;
                    UiHandler.sendMessage(msg);
                    try {
    					Thread.sleep(1*1000);
    				} catch (InterruptedException e) {
    					e.printStackTrace();
    				}
            	}
            	else if (Utils.g_deviceType == Utils.LuDeviceType_hisi) {
            		
            		// blink the recording indicator
            		runOnUiThread(new Runnable() {
        				public void run() {
        					int visibility = (main_record_flag2.getVisibility()==View.GONE ? View.VISIBLE : View.GONE);
        					main_record_flag2.setVisibility(visibility);
        				}
        			});
        			
        			try {
    					Thread.sleep(600);
    				} catch (InterruptedException e) {
    					e.printStackTrace();
    				}
            	}
            }
        } 
    }
    
    /**
     * Shows a two-item resolution chooser preselected at selectIndex. Picking item which (0 for
     * 1080P, 1 for 720P) shows the spinner and sends that index to the device.
     */
    class fenbianOnclickListener implements View.OnClickListener{
    	public int selectIndex = 0;
		public fenbianOnclickListener(int selectIndex) {
			this.selectIndex = selectIndex;
		}
    	
    	@Override
		public void onClick(View view) {
    	    Dialog photorecordtime = new AlertDialog.Builder(context)
			.setTitle(getResources().getString(R.string.please_select))
			.setIcon(android.R.drawable.ic_dialog_info)
			.setSingleChoiceItems(new String[]{"1080P", "720P"}, this.selectIndex,
					new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							initDialog();
							loadingDialog.show();
							new Thread(new updateMovieSizeThread(which)).start();
							dialog.dismiss();
						}
					})
					.setNegativeButton(getResources().getString(R.string.cancel),
				       null)
				    .create();
			photorecordtime.show();
			// The width is set after show so that the dialog window exists; 40 percent of a
			// 1920-pixel-wide screen gives 768.
			WindowManager.LayoutParams layoutParams = photorecordtime.getWindow().getAttributes();
			layoutParams.width = (int) (context.getResources().getDisplayMetrics().widthPixels*0.4);
			photorecordtime.getWindow().setAttributes(layoutParams);
	    }
    }
    
    /**
     * Sends the chosen resolution index while the stream is stopped, ignores the parsed reply,
     * waits 1.5 seconds and restarts the stream. It then updates the label and rebinds the chooser
     * to the new index.
     */
    class updateMovieSizeThread extends Thread {
    	int position;
		public updateMovieSizeThread(int position) {
			this.position = position;
		}
		@Override
        public void run() {
				
			stopPlayer();
					String recordSizeXml = HttpUtils.submitGetData(HttpUtils.SetRecordSize+position);
					new ParseXml().readStringXmlOut(recordSizeXml);
					try {
						Thread.sleep(1500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				startPlayer();
				
				runOnUiThread(new Runnable() {
					public void run() {
						loadingDialog.dismiss();
						((TextView) findViewById(R.id.fenbianText)).setText(Commend.recordResolutiondatalist.get(position).getName());
						menu_fenbian.setOnClickListener(new fenbianOnclickListener(position));
					}
				});
        }
    }

    
    /**
     * Switches the video source. NVT sends changePipe; hisi calls voswitch and, on 0, restarts the
     * VLC stream with a 500 ms gap. The result goes out as message 2, where 0 shows the success
     * toast.
     */
    class changePipeThread extends Thread{
    	@Override
		public void run() {
    		int result = -1;
    		if (Utils.g_deviceType == Utils.LuDeviceType_nvt) {
    			String changePipeXml=HttpUtils.submitGetData(HttpUtils.changePipe);
				result = new ParseXml().readStringXmlOut(changePipeXml);
    		}
    		else if (Utils.g_deviceType == Utils.LuDeviceType_hisi) {
    			result = LuHisiDataCenter.voswitch(null);
    			if (result == 0) {
    				doStopPlayHisiVLC();
    				try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
    				doPlayHisiVLC();
    			}
    		}
    		
    		Log.d(TAG, "changePipeThread:" + result);
			Message message=new Message();
			message.what=2;
			message.arg1=result;
			UiHandler.sendMessage(message);

    	}
    }
    
    /**
     * Returns at once; playback starts on the thread created by onResumeTask.
     */
    public void startPlayer() {
    	Log.d(TAG, "----startPlayer---start--");
    	onResumeTask();

    	Log.d(TAG, "----startPlayer---end----");
    }
    
    /**
     * Runs on whichever thread calls it, including worker threads such as RecordThread, and stops
     * either the NVT view or the VLC player.
     */
    public void stopPlayer() {
    	Log.d(TAG, "----stopPlayer----start--");
    	if (Utils.g_deviceType == Utils.LuDeviceType_nvt) {
    		NVTKitModel.videoStop();
    	}
    	else if (Utils.g_deviceType == Utils.LuDeviceType_hisi) {
    		doStopPlayHisiVLC();
    	}
    	Log.d(TAG, "----stopPlayer----end--");
    }
    
    /**
     * Stops the player without releasing it; release happens when doPlayHisiVLC replaces the
     * player or in onDestroy.
     */
    public void doStopPlayHisiVLC() {
    	if (mediaPlayer != null) {
    		mediaPlayer.stop();
    	}
    	
    	
    }
    
    /**
     * Builds the RTSP address from the preview camera id, limited to "0" or "1", and its channel,
     * which defaults to "0", then plays it through VLC on the UI thread.
     */
    public void doPlayHisiVLC() {
		
		String selectCam = LuHisiDataCenter.getPreviewCamId(null);
		if ( selectCam==null || !(selectCam.equals("1") || selectCam.equals("0")) ) {
			selectCam = "0";
		}
		String camchnl = LuHisiDataCenter.getcamchnl(null, Integer.valueOf(selectCam));
		if (camchnl==null || camchnl.equals("")) {
			camchnl = "0";
		}

		// A single LibVLC instance is created once and kept. Each call builds a new Media and a
		// new MediaPlayer on the UI thread, releasing and replacing the one in the field.
		if (mLibVLC==null) {
	        final ArrayList<String> options = new ArrayList<String>();
	        mLibVLC = new LibVLC(context, options);
		}
		// Uses port 554 and the path livestream/<channel>. The host comes from a system property
		// with a built-in default and is cut at the first colon, so only the host part remains.
		final Uri mUri = Uri.parse(String.format("rtsp://%s:554/livestream/%s", System.getProperty("trendvision.camera", "192.168.0.1").split(":")[0], camchnl));
        runOnUiThread(new Runnable(){

			@Override
			public void run() {
				final Media mMedia = new Media(mLibVLC, mUri);
		        // Hardware decoding is enabled and 300 ms of network caching is requested.
		        mMedia.setHWDecoderEnabled(true, true);
		        mMedia.addOption(":network-caching=300");
		        // the player of the last start is released before it is replaced
		        if (mediaPlayer != null) {
		        	mediaPlayer.setEventListener(null);
		        	mediaPlayer.release();
		        }
		        mediaPlayer = new MediaPlayer(mLibVLC);
				SurfaceView surfaceView = (SurfaceView)findViewById(R.id.surfaceView);
	            mediaPlayer.getVLCVout().setVideoSurface(surfaceView.getHolder().getSurface(), surfaceView.getHolder());
	            mediaPlayer.getVLCVout().attachViews();
	            // The surface size at this moment becomes the video window size; later layout
	            // changes do not update it here.
	            mediaPlayer.getVLCVout().setWindowSize(surfaceView.getWidth(),surfaceView.getHeight());
			    mediaPlayer.setMedia(mMedia);
			    
			    mediaPlayer.setEventListener(new MediaPlayer.EventListener(){

					@Override
					public void onEvent(Event event) {
						// Only the Playing event is handled, and it hides the spinner.
						if (event.type == MediaPlayer.Event.Playing) {
							Log.d(TAG, "event is " + event.toString());
							loadingPb.setVisibility(View.GONE);
						}
						
						
					}});
			    
	            mediaPlayer.play();
			}
        	
        });
	}
    /**
     * Stores the parsed loop-time reply in RecodTimeDevide for RecodtimeUpdate; whatever value the
     * parse returns is stored as it is.
     */
    class RecordTimeDevideThread extends Thread{
		@Override
		public void run() {
			String recordTimeXml=HttpUtils.submitGetData(HttpUtils.clyceRecodTime);
			int value= new ParseXml().readStringXmlOut(recordTimeXml);
			RecodTimeDevide=value;
		}
    }
    
	/**
	 * Reads hisi state broadcasts whose data extra is JSON with arg1, arg2 and eventid. Only
	 * NORM_REC events matter: STATEMNG_START shows recording from 0 and STATEMNG_STOP clears it.
	 * Events are skipped while isLock is held, so RecordThread alone sets the state during its own
	 * request. A missing key or bad JSON throws, and the exception is swallowed.
	 */
	class LuHisiMessageReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {

			String data = intent.getStringExtra("data");
			Log.d(TAG, "hisi message receiver "+data);
			try {
				JSONObject jsonObject = (JSONObject) new JSONTokener(data).nextValue();
				Log.d(TAG, "hisi message json "+jsonObject);
				
				// arg1 is read only so that a message without it throws and is dropped.
				jsonObject.getString("arg1");
				String arg2 = jsonObject.getString("arg2");
				String eventid = jsonObject.getString("eventid");
				
				if (arg2.equals("NORM_REC"))
				{
					if (isLock) {
						return;
					}
					if (eventid.equals("STATEMNG_START")) {
						isRecord(0);
					}
					else if (eventid.equals("STATEMNG_STOP")) {
						noRecord();
		        	}
				}
										
			} catch (Exception e) {
				
			}

		}
	}
}
