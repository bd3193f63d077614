/*
 * Static facade that lets an Android app drive a networked camera: settings, queries, recording,
 * photos, Wi-Fi, heartbeat, video playback and GPS files. Most methods forward to NvtKitCommands
 * (HTTP commands to the device) or to static WifiAPUtil calls, returning the device's raw string
 * or a parsed map or result. The video methods share one static VideoEngine plus the last
 * SurfaceView or TextureView they were given, so playback, control and snapshot calls all act on
 * whatever was started most recently. Constructing an instance must come first: it stores the
 * Context, checks for the VLC native libraries and blocks until an init thread finishes. When
 * those libraries are absent, most video methods return early.
 */
package com.tortetec.nvtkit;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.wifi.WifiConfiguration;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.tortetec.gps.NVTKitGPSFile;
import com.tortetec.util.FinishScanListener;
import com.tortetec.util.ParseResult;
import com.tortetec.util.SocketHBModel;
import com.tortetec.util.Util;
import com.tortetec.util.WifiAPUtil;
import com.tortetec.util.WifiListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.Map;
import java.util.TreeMap;

/**
 * Implements WifiListener so that the WifiAPUtil built in the constructor can report WPS messages
 * back through onWpsCallback.
 */
public class NVTKitModel implements WifiListener {
	/**
	 * The field is static, so every instance shares it and the last constructed instance's Context
	 * wins; isNeedVlc and onWpsCallback both read it.
	 */
	static Context mContext;
	public static final int INIT_SUCCESS = 0;
	public static final int INIT_FAIL_CONNECTION_FAIL = 1;
	public static final int INIT_FAIL_BAD_COMMAND = 2;
	public static final int INIT_FAIL_UNKNOWN_DEVICE = 3;

	/**
	 * Mode codes passed to changeMode and compared against the shared state field by the
	 * photo-capture methods.
	 */
	public static final int MODE_PHOTO = 0;
	public static final int MODE_MOVIE = 1;
	public static final int MODE_PLAYBACK = 2;
    
    /**
     * isHeartbeatAble decides whether setWifiEventListener and resetWifiEventListener run the
     * SocketHBModel heartbeat or the NvtKitCommands one, and it is what qryDeviceCapForSocketHB
     * reports.
     */
    public static boolean isHeartbeatAble=false;
    public static boolean isHeartbeat =true;
    public static boolean isRecAble=true; 
    public static boolean isMacHotSpotAble =true;
	 
	/**
	 * getVersion returns this string unchanged.
	 */
	private static String sdk_version = "1.6.3"; //sdk version
	/**
	 * Copied once, when the class initialises, from isHeartbeatAble, which is false at that point;
	 * later writes to isHeartbeatAble do not change what devAPPSessionFuncEnabled returns.
	 */
	static boolean isSocketHeartbeatAble = isHeartbeatAble;
	
	static boolean isTvFormat;
	static boolean isSupGsensor;
	
	static String TAG="NVTKitModel";
	/**
	 * Set by setWifiEventListener and reused by resetWifiEventListener and startSocketHB; it stays
	 * null until setWifiEventListener is called.
	 */
	private static Handler eventHandler;
	
	/**
	 * The last view handed to a live-view or photo-capture method. Each overload sets one field
	 * and clears the other, and only textureView can be used for snapshots.
	 */
	private static TextureView textureView;
	/**
	 * The one playback engine shared by every video method. videoPlayForFile replaces it, the
	 * live-view and capture methods reuse it, and releaseNVTKitModel nulls it.
	 */
	private static VideoEngine mVlcEngine;
	private static SurfaceView surfaceView;
	
	/**
	 * 
	检测目前串流模式
	@return return 1 live view mode   
	 */
	static int state = MODE_MOVIE;

	/**
	 * Starts true and is overwritten by the constructor with the result of the native-library
	 * check.
	 */
	private static boolean isNeedVLC = true;
	private static boolean isValid = true;

	public NVTKitModel(Context context){
		mContext=context;

		// The instance is not kept; the later Wi-Fi wrappers call WifiAPUtil's static methods
		// instead. Passing this registers onWpsCallback as the listener.
		WifiAPUtil wifi = new WifiAPUtil(mContext, this);
		
		// Must run after mContext is assigned, because isNeedVlc reads the application's native
		// library directory through it.
		isNeedVLC = isNeedVlc();
		
		//NVTCams init Thread
		Thread initthread = new Thread(new InitRunnable());
		initthread.start();
		
		try {
			// Joining makes the constructor synchronous: it returns only after InitRunnable has
			// finished. If the wait is interrupted, the trace is printed and construction still
			// completes.
			initthread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
	}
	
		/**
		* 
		檢測目前 init 之狀態 
		* @return INIT_SUCCESS or INIT_FAIL_* (CONNECTION_FAIL / BAD_COMMAND / UNKNOW_DEVICE) 
		*/
	public static int getInitState(){
		// Returns the shared state field, the same one the photo-capture methods test against
		// MODE_PHOTO and MODE_MOVIE.
		return state;
	}
	/**
	 * 
	設定 改變目前所要的解析度與模式
		* @param mode int : movie mode or photo mode
		* 
	 */
	public static String changeMode(int mode){
		//photo = 0 -->video = 0
		//video = 1 --> video = 1
		//playback = 2
		return NvtKitCommands.changeMode(mode);
	}
	/**
	 * 
	設定 改變目前 Movie Mode 
		* @param type String only 1080p, 3M , 1080F, 1080s, 720p, 720s, wvga
		* @return 1 - OK, 2 - Card Error Readonly, 3 - Error Card
		*
	 */
	public static String setMovieRecordSize(String type){
		return NvtKitCommands.setMovieRecordSize(type);
	}
	/**
	 * 
	拿到目前 Movie record status
	@return Movie Recording state: 0- not recording, 1- recording
	 */
	public static Map qryDeviceStatus(){
		return NvtKitCommands.qryDeviceStatus();
	}
	/**
	 * 
	拿到目前 Firmware version
		* @return firmware version
		*
	 */
	public static String qryFWVersion(){
		return NvtKitCommands.qryFWVersion();
	}
	/**
	 * 
	查詢剩餘 record 空間, 0 值代表 0%, 100 代表 100%
		* @return percent
		*
	 */
	public static String qryDiskSpace(){
		return NvtKitCommands.qryDiskSpace();
	}
	/**
	 * 
	查詢剩餘 record 時間(sec)
		* @return rec time 0~255
	 */
	public static String qryRecTime(){
		return NvtKitCommands.qryRecTime();
	}
	/**
	 * 
	查詢電池容量 0-4
	@return 0~4
	 */
	public static String qryBatteryStatus(){
		return NvtKitCommands.qryBatteryStatus();
	}
	/**
	 * 
	查詢記錄卡容量 0- 未插入, 1- 已插入, 2 - 已插入但 獨寫, 3- 已插入但卡錯誤
	@return 0~3
	 */
	public static String qryCardStatus(){
		return NvtKitCommands.qryCardStatus();
	}
	/**
	 * 
	查詢相機目前為何種模式, 0- movie, 2-photo, 3-playback
	 */
	public static String qryMode(){
		return NvtKitCommands.qryMode();
	}
	/**
	 * 
	查詢拍攝最大張數
	@return photo max = 255
	 */
	public static String qryMaxPhotoNum(){
		return NvtKitCommands.qryMaxPhotoNum();
	}
	/**
	 * 
	查詢拍攝最大時間
	@return time max = 255
	 */
	public static String qryMaxRecSec(){
		return NvtKitCommands.qryMaxRecSec();
	}
	/**
	 * 
	查詢所有運算狀態
	@return 回傳 負值代表錯誤,
	 */
	public static String qryStatus(){
		return NvtKitCommands.getSystemInfo();
	}
	/**
	 * 
	查詢所有支援解析度 與目前解析度
	@return return: 1	3M(1)
	 */
	public static ParseResult qryDeviceRecSizeList(){
		return NvtKitCommands.qryDeviceRecSizeList();
	}
	/**
	 * 
	設定解析度
		* @params String: 3M , 1080p , 1080s , 1080f , 720p , 720s , wvga
		* 
	 */
	public static String setPhotoSize(String id){
		return NvtKitCommands.setPhotoSize(id);
	}
	/**
	 * These Wi-Fi and hotspot methods pass their arguments straight to static WifiAPUtil calls;
	 * scan results arrive later through the supplied FinishScanListener.
	 */
	public static boolean setWifiApEnabled(WifiConfiguration config, boolean enabled ){
		return WifiAPUtil.setWifiApEnabled(config,enabled);
	}
	public static boolean setWifiEnabled(boolean enabled ){
		return WifiAPUtil.setWifiEnabled(enabled);
	}
	
	public static Util.WIFI_AP_STATE getWifiApState(){
		return WifiAPUtil.getWifiApState();
	}
	public static void checkDeviceConnect(String ipaddress,int num,FinishScanListener finishListener) {
		WifiAPUtil.checkDeviceConnect(ipaddress,num,finishListener);
	}
	public static void getClientList(boolean onlyReachables,int reachableTimeout,FinishScanListener finishListener) {
		WifiAPUtil.getClientList(onlyReachables,reachableTimeout,finishListener);
	}
	public static String getDeviceMac() {
		return WifiAPUtil.getDeviceMac();
	}
	public static String getWifiApSSID() {
		return WifiAPUtil.getWifiApSSID();
	}
	public static String getWifiApPWD() {
		return WifiAPUtil.getWifiApPWD();
	}
	public static void netReConnect() {
		 NvtKitCommands.netReConnect();
	}
	/**
	 * 移除所有瀏覽影片 
	 */
	public static String delAllDeviceFile(){
		return NvtKitCommands.delAllDeviceFile();
	}
	/**
	 * 移除部分影片;
	 * @return 1 - OK, 2 - Card Error Readonly, 3 - Error Card
	 */
	public static String delFileFromUrl(String fileUrl){
		return NvtKitCommands.deleteFile(fileUrl);
	}
	public static String setPowerOffTime(String shut_off_time){
		return NvtKitCommands.setPowerOffTime(shut_off_time);
	}
	/**
	 * 設定AP名稱
		* @params String
		* @return 1 - valid return
	 */
	public static String netSetSSID(String name){
		return NvtKitCommands.setWifiName(name);
	}
	/**
	 * 設定AP密碼
			* @params String : message
			* @return message
	 */
	public static String netSetPassword(String password){
		return NvtKitCommands.setWifiPassword(password);
	}
	/**
	 * 	停止播放;
	 * 
	 */
	public static void videoStopPlay(){

		if (!isNeedVLC) return;
		
		// Needs mVlcEngine to exist already, created by a videoPlay method, and acts only when the
		// engine currently has a media player. The same pattern holds for resume, pause, seek and
		// speed.
		if(mVlcEngine.getMediaPlayer() != null){
			mVlcEngine.getMediaPlayer().stop();
		}
	}
	/**
	 * 	開始播放
	 */
	public static void videoResumePlay(){

		if (!isNeedVLC) return;
		
		if(mVlcEngine.getMediaPlayer() != null){
			mVlcEngine.getMediaPlayer().play();
		}
	}
	public static void videoPause(){

		if (!isNeedVLC) return;
		
		if(mVlcEngine.getMediaPlayer() != null){
			mVlcEngine.getMediaPlayer().pause();
		}
	}
	/**
	 * 
	查詢目前播放時間
			
		@return current time
	 */
	public static float videoQryCurtime(){

		// Returns -1 when the VLC libraries are missing or no engine exists; otherwise the
		// player's time is widened to float.
		if (!isNeedVLC) return -1;
		
		if(mVlcEngine != null){
			return mVlcEngine.getMediaPlayer().getTime();
		}
		return -1;
	}
	/**
	 * 
	查詢影片總時間
	@return total time
	 */
	public static float videoQryLenth(){

		if (!isNeedVLC) return -1;
		
		if(mVlcEngine != null){
			return mVlcEngine.getMediaPlayer().getLength();
		}
		return -1;
	}
	/**
	 * 
	查詢目前是否正在播放
	@return boolean 是否正在播放
	 */
	public static boolean videoQryisPlaying(){

		if (!isNeedVLC) return false;
		
		// Returns false when the engine has no media player, so callers never see a stale playing
		// state.
		return mVlcEngine.getMediaPlayer() != null && mVlcEngine.getMediaPlayer().isPlaying();
	}
	/**
	 * 
	設定播放位置
			@params target time
		
	 */
	public static void videoSetPosition(long curTime){

		if (!isNeedVLC) return;
		
		if(mVlcEngine.getMediaPlayer() != null){
			mVlcEngine.getMediaPlayer().setTime(curTime);
		}
	}
	
	/**
	
	設定播放速度
			@params speed
		
	 */
	public static void videoSetSpeed(int speed){

		if (!isNeedVLC) return;
		
		if(mVlcEngine.getMediaPlayer() != null){
			mVlcEngine.getMediaPlayer().setRate(speed);
		}
	}
	/**
	 * 
	取得圖片
		@return Bitmap
	 */
	public static Bitmap getScreenImageFromURL(String urlStr){
		return NvtKitCommands.downloadThumbnail(urlStr);
	}
	public static Bitmap getThumbnailImageFromURL(String urlStr){
		return NvtKitCommands.fetchThumbnail(urlStr);
	}
	/**
	 * 
	取得目前播放/record檔案資料
		* @params String: 檔案 檔名或url(包含docroot跟filename)
	 */
	public static String getFileInfoFromUrl(String fileUrl){
		return NvtKitCommands.getFileDetails(fileUrl);
	}
	/**
	 * 
	播放影片 for example http://192.168.1.1/tmp/SD0/DCIM/MOVIE/3METS003.MOV
		@params String: movie url
		@params ViewGroup: frame layout container for vlc view
	 */
	public static void videoPlayForFile(String movie_url, Context context, FrameLayout vf, Handler vlc_handler, SurfaceView vision_view, View.OnLayoutChangeListener layoutListener){

		if (!isNeedVLC) return;
		
		// Each call builds a fresh engine and makes it the shared one, so later control calls act
		// on this file. Passing false here, where the live-view methods pass true, and leaving the
		// TextureView argument null selects the SurfaceView output.
		mVlcEngine = new VideoEngine(context);
		mVlcEngine.createPlayer(movie_url, vf, false, vlc_handler, vision_view,null,layoutListener);
	}
	
	public static void videoPlayForFile(String movie_url, Context context, FrameLayout vf, Handler vlc_handler, TextureView vision_view, View.OnLayoutChangeListener layoutListener){

		if (!isNeedVLC) return;
		
		mVlcEngine = new VideoEngine(context);
		mVlcEngine.createPlayer(movie_url, vf, false, vlc_handler, null, vision_view,layoutListener);
	}
	
	public static void videoPlayForLiveView(Context context, final FrameLayout vf, final Handler vlc_handler, SurfaceView vision_view, View.OnLayoutChangeListener layoutListener){

		if (!isNeedVLC) return;
		
		// Clearing textureView makes videoTakeSnapshotToBitmap return null while a SurfaceView is
		// the output.
		textureView = null;
		surfaceView = vision_view;
		
		// An existing engine is restarted and immediately re-pointed at Util.movie_url on this
		// thread. On the first call, the engine is created and LiveViewSurfaceStarter starts the
		// player on a background thread, so this method returns before playback begins.
		if(mVlcEngine!=null){
			mVlcEngine.restartStream();
			
			mVlcEngine.createPlayer(Util.movie_url, vf, true, vlc_handler, vision_view, null,layoutListener);
		}
		else{
			mVlcEngine = new VideoEngine(context);
			Thread t4 = new Thread(new LiveViewSurfaceStarter(vf,vlc_handler,vision_view,layoutListener));
			t4.start();
		}
	}
	
	public static void videoPlayForLiveView(Context context, final FrameLayout vf, final Handler vlc_handler, TextureView vision_view, View.OnLayoutChangeListener layoutListener){

		// Unlike the SurfaceView overload, the views are recorded before the isNeedVLC check, so
		// videoTakeSnapshotToBitmap can read this TextureView even when no engine runs.
		textureView = vision_view;
		surfaceView = null;
		
		if (!isNeedVLC) return;
		
		if(mVlcEngine!=null){
			mVlcEngine.restartStream();
			mVlcEngine.createPlayer(Util.movie_url, vf, true, vlc_handler, null, vision_view,layoutListener);
		}
		else{
			mVlcEngine = new VideoEngine(context);
			Thread t3 = new Thread(new LiveViewTextureStarter(vf,vlc_handler,vision_view,layoutListener));
			t3.start();
		}
	}
	
	public static void videoPlayForPhotoCapture(Context context, final FrameLayout vf, final Handler vlc_handler, SurfaceView vision_view, View.OnLayoutChangeListener layoutListener){

		if (!isNeedVLC) return;
		
		textureView = null;
		surfaceView = vision_view;
		
		// Only in MODE_PHOTO or MODE_MOVIE state; with state at MODE_PLAYBACK (2) the call does
		// nothing after recording the view.
		if(state==MODE_PHOTO || state==MODE_MOVIE){
			
			if(mVlcEngine!=null){
				
				// The current stream is stopped before the engine is re-pointed at Util.photo_url.
				// As in live view, a first call instead creates the engine and starts the capture
				// stream on a background thread.
				if(mVlcEngine.getMediaPlayer()!=null){
					mVlcEngine.getMediaPlayer().stop();
				}
				mVlcEngine.createPlayer(Util.photo_url, vf, false, vlc_handler, vision_view, null,layoutListener);
			}
			else{
				mVlcEngine = new VideoEngine(context);
				Thread t5 = new Thread(new PhotoCaptureSurfaceStarter(vf,vlc_handler,vision_view,layoutListener));
				t5.start();
			}
		}
	}
	
	public static void videoPlayForPhotoCapture(Context context, final FrameLayout vf, final Handler vlc_handler, TextureView vision_view, View.OnLayoutChangeListener layoutListener){

		if (!isNeedVLC) return;
		
		textureView = vision_view;
		surfaceView = null;
		
		if(state==MODE_PHOTO || state==MODE_MOVIE){
			
			if(mVlcEngine!=null){
				
				if(mVlcEngine.getMediaPlayer()!=null){
					mVlcEngine.getMediaPlayer().stop();
				}
				mVlcEngine.createPlayer(Util.photo_url, vf, false, vlc_handler, null, vision_view,layoutListener);
			}
			else{
				mVlcEngine = new VideoEngine(context);
				Thread t6 = new Thread(new PhotoCaptureTextureStarter(vf,vlc_handler,vision_view,layoutListener));
				t6.start();
			}
		}
	}
	
	/**
	 * 
	抓取邊幕
			@return Bitmap: bitmap screenshot
	 */
	public static Bitmap videoTakeSnapshotToBitmap(){
	
		// A snapshot comes only from a TextureView. The result is null before any view is set or
		// after a SurfaceView overload cleared textureView.
		if(textureView != null){
			return textureView.getBitmap();
		}
		return null;
	}
	/**
	 * 
	停止播放影片
	 */
	public static void videoStop(){

		if (!isNeedVLC) return;
		
		if(mVlcEngine != null){
			// Along with stopping the player, this clears the engine's reconnecting flag.
			mVlcEngine.getMediaPlayer().stop();
			mVlcEngine.reconnecting=false;
		}
	}
	/**
	 * 
	檢測目前是否播放vlc
	@return boolean    
	 */
	public static boolean isVideoEngineNull(){

		if (!isNeedVLC) return false;
		
		// Reports true when the engine exists but holds no media player.
		if(mVlcEngine.getMediaPlayer()==null){
			return true;
		}
		else{
			return false;
		}
	} 
	
	public static Map takePhoto(){
		return NvtKitCommands.takePhoto();
	}
	
	//保存gps檔案格式
	public static void saveGPSFile(NVTKitGPSFile newgpsfile, String gpsSavePath){
		// Delegates to saveGpsFile, which writes the object with Java serialisation; loadGPSFile
		// reads the same format back.
		saveGpsFile(newgpsfile, gpsSavePath);
	}
	//載入剖析gps檔案格式
	public static NVTKitGPSFile loadGPSFile(String gpsSavePath){
		return loadGpsFile(gpsSavePath);
	}
	//判斷指定的gps檔案是否存在
	public static boolean isExistGPSFile(String gpsSavePath){
		return false;
	}
	public static void sendSockectHB(){
		NvtKitCommands.sendHeartbeat();
	}
	
	public static String movie_rec_trigger_rawenc(){
		return NvtKitCommands.movieRecTriggerRawenc();
	}
	
	/*
	 抓取 NVTKit 版本
	 */
	public static String getVersion(){
		return sdk_version;
	}
	
	/**
	 * Any failure (missing file, corrupt stream, I/O error or unknown class) prints a stack trace
	 * and falls through to return null, so callers only need a null check.
	 */
	private static NVTKitGPSFile loadGpsFile(String path){
		File file = new File(path);
		try {
			// throws FileNotFoundException early when the file is missing
			new FileInputStream(file);
			FileInputStream fileIn = new FileInputStream(file);
			// The stream must have been written by saveGpsFile's ObjectOutputStream with a
			// compatible NVTKitGPSFile class, or readObject throws and null is returned.
			ObjectInputStream objIn = new ObjectInputStream(fileIn);
			NVTKitGPSFile loadedObject= (NVTKitGPSFile) objIn.readObject();
			objIn.close();
			return loadedObject;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e){
            e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * FileOutputStream overwrites any existing file at the path. Failures are only printed, so the
	 * caller cannot tell whether the save succeeded.
	 */
	private static void saveGpsFile(NVTKitGPSFile newgpsfile, String gpsSavePath){
		try{
			File file = new File(gpsSavePath);
			FileOutputStream fileOut = new FileOutputStream(file);
			ObjectOutputStream objOut = new ObjectOutputStream(fileOut);
			objOut.writeObject(newgpsfile);
			objOut.close();
		}
		catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public static void startSocketHB(){
		
		// The SocketHBModel is built with eventHandler before its static start call. If
		// setWifiEventListener has not run yet, the handler passed in is null.
		new SocketHBModel(eventHandler);
    	SocketHBModel.startSocketHB();
	}
	
	public static void initNotifySocket(){
		NvtKitCommands.startHeartbeat();
	}
	
	public static void closeNotifySocket(){
		NvtKitCommands.stopHeartbeat();
	}

	public static void initUdpGpsListener(Handler mHandler){
		GpsConnector.start2(mHandler);
	}
	
	public static void closeUdpGpsListener(){
		GpsConnector.stop();
	}
	
	public static DevGpsOnce qryDevGPSOnce(){
		// The URL is built from the device IP. Null is returned when there is no response, when
		// the response cannot be parsed, or when the status is anything other than "0".
		String token = NvtKitCommands.httpGet("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3039&str=0-0");
		if(token==null){
			return null;
		}
		else{
			ParseResult parseResult = NvtKitCommands.parseResponse(token);
			if(parseResult==null){
				return null;
			}
			else{
				
				if(parseResult.getStatus().equals("0")){
					// On status "0", a payload containing the exact word "invalid" yields an empty
					// DevGpsOnce; any other payload is handed to the String constructor to parse.
					if(Util.isContainExactWord(parseResult.getString(), "invalid")){
						return new DevGpsOnce();
					}
					else{
						return new DevGpsOnce(parseResult.getString());
					}
				}
				else{
					return null;
				}
			}
		}
	}

	public static String autoTestDone(){
		// The raw response text is returned without parsing; it is null when httpGet gets nothing.
		return NvtKitCommands.httpGet("http://" + Util.getDeciceIP() + "/test.htm?custom=1&cmd=3034&par=0");
	}

	//開始錄影
	public static String recordStart(){
		// Recording is switched with the strings "1" to start and "0" to stop through the same
		// command.
		return NvtKitCommands.setRecording("1");
	}
	//停止錄影
	public static String recordStop(){
		return NvtKitCommands.setRecording("0");
	}
	//拍照
	public static InputStream takePicOnrecord(){
		return NvtKitCommands.takePicOnrecord();
	}
	
	//設定gps間格等級
	public static String setDevAutoGPSIntervalLevel(int timer){
		// The level is sent as "1-" followed by the timer, so timer 3 becomes "1-3".
		return NvtKitCommands.setDevAutoGPSIntervalLevel(1+"-"+timer);
	}
	public static String setDeviceLanguage(String this_setting){
		return NvtKitCommands.setDeviceLanguage(this_setting);
	}
	//錄影聲音
	public static String setRTSPAudio( int setting){
		return NvtKitCommands.setRTSPAudio(setting);
	}
	/**
	 * 設定TV out, 1- NTSC, 2-PAL
	 * @params String : 
	 * @return 0 - disable, 1-enable
	 */
	public static String setTVFormat(String this_setting){
		return NvtKitCommands.setTVFormat(this_setting);
	}
	/**
	 * 從下拉list中選擇重新設定
	 * @params String : 
	 * @return all items of device parameters  
	 */
	public static TreeMap qryMenuItemList(){
		return NvtKitCommands.getMenuList();
	}
	/*
	修改設定檔annexb的值
	 */
	public static void setVideoBrokenMapTolerate(int activateBits){
		NvtKitCommands.setVideoBrokenMapTolerate(activateBits);
	}
	
	/**
	 * 取得設定SSID密碼
	 * @return all items of device parameters  
	 */
	public static Map qrySSID(){
		return NvtKitCommands.getWifiSettings();
	}
	public static String setMovieRecOnConnect(boolean enable){
		return NvtKitCommands.setMovieRecOnConnect(enable);
	}
	public static String setMovieAudio(boolean enable){
		return NvtKitCommands.setMovieAudio(enable);
	}
	//setMovieWDR
	public static String setMovieWDR(boolean enable){
		return NvtKitCommands.setMovieWDR(enable);
	}
	//setMovieDate
	public static String setMovieDate(String year ,String month, String day){
		return NvtKitCommands.setMovieDate(year,month, day);
	}
	//setMovieTime
	public static String setMovieTime(String hour ,String min, String second){
		return NvtKitCommands.setMovieTime(hour,min, second);
	}
	//"setMovieGSensorSens"
	public static String setMovieGSensorSens(String sensitivity){
		return NvtKitCommands.setMovieGSensorSens(sensitivity);
	}
	//setMovieCyclicRec
	public static String setMovieCyclicRec(String time){
		return  NvtKitCommands.setMovieCyclicRec(time);
	}
	public static String setMovieDTOSD(boolean enable){
		return NvtKitCommands.setMovieDTOSD(enable);
	}
	public static String setMovieEV(String value){
		return NvtKitCommands.setMovieEV(value);
	}
	public static String setMovieMotionDet(boolean enable){
		return NvtKitCommands.setMovieMotionDet(enable);
	}
	public static String setMoviePipStyle(int style){
		return NvtKitCommands.setMoviePipStyle(style);
	}
	public static void updateVideoSurfaces(){
		mVlcEngine.updateLayout();
	}
	public static void setVideoAspectRatio(int ratio){
		VideoEngine.setAspectMode(ratio);
	}
	public static String setMovieBRCLevel(int iso) {
		return NvtKitCommands.setMovieBRCLevel(iso);
	}
	public static String setMovieBRCEnableFWAdjust(boolean enable) {
		// Reuses the BRC level command: enable sends 8001 and disable sends 8000.
		return NvtKitCommands.setMovieBRCLevel(enable?8001:8000);
	}
	
	/**
	 * Stores the handler for later resets, gives it to NvtKitCommands, and then starts exactly one
	 * heartbeat path, chosen by isHeartbeatAble.
	 */
	public static void setWifiEventListener (Handler handler){ 
		Log.e("WifiEvent", "set eventHandler");
		 eventHandler = handler;
		 NvtKitCommands.setHandler(handler);
		 if(isHeartbeatAble){
		 	Log.e(TAG,"SocketHBModel.startSocketHB");
		    new SocketHBModel(eventHandler);
		 	SocketHBModel.startSocketHB();
		 }
		 else{
		 	NvtKitCommands.startHeartbeat();
		 }
	     
	 }
	/**
	 * Stops the NvtKitCommands heartbeat and unregisters the handler there. eventHandler itself is
	 * kept, so resetWifiEventListener can register it again.
	 */
	public static void removeWifiEventListener (){ 
		Log.e("WifiEvent", "remove eventHandler");
		NvtKitCommands.stopHeartbeat();
		 NvtKitCommands.clearHandler();
	}
	
	/**
	 * Re-registers the handler saved by setWifiEventListener and restarts the heartbeat path
	 * chosen by isHeartbeatAble. Without an earlier setWifiEventListener call, it registers null.
	 */
	public static void resetWifiEventListener (){ 
		Log.e("WifiEvent", "reset eventHandler");
		NvtKitCommands.setHandler(eventHandler);
		if(isHeartbeatAble){
		 	Log.e(TAG,"SocketHBModel.startSocketHB");
		    new SocketHBModel(eventHandler);
		 	SocketHBModel.startSocketHB();
		 }
		 else{
		 	NvtKitCommands.startHeartbeat();
		 }
	}	
	public static void setHBCallback(SocketHBModel model){
		NvtKitCommands.setHeartbeatModel(model);
	}
	public static String devSysReset(){
		return NvtKitCommands.resetSettings();
	}
	public static String qryDeviceCapForTVOut(){
		return NvtKitCommands.qryDeviceCapForTVOut();
	}
	public static boolean qryDeviceCapForSocketHB(){
		return isHeartbeatAble;
	}
	public static String netRemoveLast() {
		return NvtKitCommands.netRemoveLast();
	}
	public static ParseResult getFileList() {
		return NvtKitCommands.getFileList();
	}
	public static String devQryFWUploadURL(){
		return NvtKitCommands.qryFWUploadURL();
	}
	/**
	 * 設定AP權限
	 */
	public static String set_station_mode(boolean enable){
		return NvtKitCommands.setHotspotMode(enable);
	}
	
	public static String devExeFWUpdate(){
		return NvtKitCommands.devExeFWUpdate();
	}
	public static String devSaveAllSettings(){
		return NvtKitCommands.applySettings();
	}
	public static Map get_liveView_FMT(){
		return NvtKitCommands.getLiveViewLinks();
	}
	public static String devAPPSessionOpen(){
		Log.e("3035","3035");
		return NvtKitCommands.devAPPSessionOpen();
	}
	public static NVTKitGPSFile GetGpsFile(String sessionID){
		return NvtKitCommands.getGpsInfo(sessionID);
	}
	public static String devFormatStorage(String id){
		return NvtKitCommands.devFormatStorage(id);
	}
	public static String devHeartBeat(){
		return NvtKitCommands.devHeartBeat();
	}
	public static boolean devAPPSessionFuncEnabled(){
		// Returns the value captured when the class was loaded, not the current isHeartbeatAble.
		return isSocketHeartbeatAble;
	}
	public static boolean devAPPSessionQryIsClosed(){
		// Reports closed only when the heartbeat reply is exactly "-22"; any other reply returns
		// false.
		if( devHeartBeat().equals("-22")){
			return true;
		}
		return false;
	}
	public static void setNetwork_cache(int activateBits){
		// The value goes straight to VideoEngine's static buffer setting, and getNetwork_cache
		// reads that setting back.
		VideoEngine.setBufferTimeMs(activateBits);
	}
	public static int getNetwork_cache(){
		return VideoEngine.getBufferTimeMs();
	}
	public static String send_hotspot_ssid_pwd(String at_ssid, String at_pwd){
		return NvtKitCommands.setCredentials(at_ssid,at_pwd);
	}
	public static String devAPPSessionClose(){
		return NvtKitCommands.devAPPSessionClose();
	}
	
	public static void setWificmdTimeout(int num){
		NvtKitCommands.setTimeout(num);
	}
	public static String customFunctionForCommand(String cmd){
		// cmd must be a complete URL, such as the ones autoTestDone and qryDevGPSOnce build,
		// because it is passed to httpGet unchanged.
		return NvtKitCommands.httpGet(cmd);
	}
	public static void setAndroidWindowChroma(String s){
		// Logs and does nothing else; the argument is ignored.
		Log.e(TAG,"no setAndroidWindowChroma");
	}
	public static void releaseNVTKitModel(){

		// nothing to release when the stream never started
		if (!isNeedVLC || mVlcEngine == null) return;
		
		// The player is stopped and the reference dropped, so the next live-view or capture call
		// takes its engine-creation branch and starts a new engine on a background thread.
		mVlcEngine.stopPlayer();
		mVlcEngine = null;
	}
	
	private boolean isNeedVlc(){
		// Both libc++_shared.so and libvlcjni.so must exist in the app's native library directory;
		// if either is missing, the check returns false and VLC playback is disabled for the whole
		// class.
		String nativeLibraryDir = mContext.getApplicationInfo().nativeLibraryDir;
		Log.e("Files", "Path: " + nativeLibraryDir  );
		File fCXX = new File( nativeLibraryDir + "/libc++_shared.so");
		File fJNI = new File( nativeLibraryDir + "/libvlcjni.so");
		if(fCXX.exists() && fJNI.exists()){
			return true;
		} else {
			return false;
		}
    }

	@Override
	public void onWpsCallback(String message) {
		// Shows the message as a short toast using the shared Context. Toast.makeText needs a
		// thread with a Looper, so the listener must call this from one.
		Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
	}
}
