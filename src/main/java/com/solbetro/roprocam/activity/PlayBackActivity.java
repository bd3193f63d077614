/*
 * Plays one local video chosen by the launching intent and draws that recording's GPS track on a
 * Google map beside it. onCreate reads the path, derives the base name used to find the matching
 * GPS text file, sets up the player with the kernel stored in preferences, and requests the map;
 * onMapReady then loads and draws the track. The title-bar and bottom buttons all act on the same
 * videoPath: switching player kernel, deleting, sharing, or copying to the camera album on a
 * background thread. Playback starts on the first onResume, pauses and resumes with the activity,
 * and all videos are released in onDestroy.
 */
package com.solbetro.roprocam.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import cn.jzvd.JZMediaSystem;
import cn.jzvd.Jzvd;

import com.bumptech.glide.Glide;
import com.garretro.trendvision.R;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.solbetro.roprocam.fragment.CustomMedia.JZMediaIjk;
import com.solbetro.roprocam.fragment.MyJzvdStd;
import com.solbetro.roprocam.util.AlbumNotifyHelper;
import com.solbetro.roprocam.util.CoordinateUtil;
import com.solbetro.roprocam.util.FileUtil;
import com.solbetro.roprocam.util.ScreenUtil;
import com.solbetro.roprocam.util.Utils;
import com.solbetro.roprocam.view.TitleBarView;
import com.solbetro.roprocam.view.xToast;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Serves as its own map-ready callback, click listener for the bottom icons, global-layout
 * listener and player callback, so each of these events is handled in this class.
 */
public class PlayBackActivity extends Activity implements OnMapReadyCallback,View.OnClickListener,ViewTreeObserver.OnGlobalLayoutListener, MyJzvdStd.Callback{
    private String TAG = "PlayBackActivityTag";
    /**
     * Static, and set to the current instance in onCreate; the dialog and toast code inside the
     * title-bar listeners reads it.
     */
    private static Context mContext = null;
    /**
     * Request code passed with the permission request in enableMyLocation.
     */
    private static final int BAIDU_READ_PHONE_STATE = 100;
    private ImageView deleteImg;
    private ImageView shareImg;
    private ImageView captureImg;
    private TitleBarView titleBar;
    private ImageView copyImg;
    /**
     * Chooses where a deletion is reported: 1 sends vedioName to DownLoadFileActivity, any other
     * value sends videoPath to LocalFileActivity.
     */
    private int enterType = 0;
    private String vedioName = "";

    /**
     * Static, so each onCreate overwrites it; every button handler and the album copy read it.
     */
    private static String videoPath;
    MyJzvdStd jzvdStd = null;
    private long videoLength;
    private ProgressDialog loadingDialog;
    /**
     * Base name with no directory or extension, e.g. "/a/b/clip01.mov" gives "clip01"; onMapReady
     * looks for "clip01.txt" under FileUtil.GPS_FILE_PATH.
     */
    private String Filename;
    /**
     * True only until the first onResume, which starts the video instead of resuming it.
     */
    private boolean _isFirstAppear = true;
    /**
     * Holds either JZMediaType_system or JZMediaType_ijk; the title-bar switch flips it and saves
     * it to preferences.
     */
    private String m_curMediaType = JZMediaType_system;
    public static String JZMediaType_system = "JZMediaSystem";
    public static String JZMediaType_ijk = "JZMediaIjk";
    //视频时间戳标示
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");

    /**
     * Track read from the GPS file in onMapReady; stays null when that file does not exist.
     */
    PolylineOptions rectOptions;
    GoogleMap mGoogleMap;
    MapFragment mapFragment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before setContentView, so it comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate....");

        mContext = this;
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_playback);
        // The keys "vedioPath", "vedioName", "enterType" and "Filename" must match those the
        // launching screen puts in the intent.
        videoPath = getIntent().getStringExtra("vedioPath");
        vedioName = getIntent().getStringExtra("vedioName");

        enterType = getIntent().getIntExtra("enterType", 0);
        Filename = getIntent().getStringExtra("Filename");
        // Replaces the "Filename" extra with the text between the last '/' and the last '.', so
        // the path must have an extension after its final separator.
        Filename = videoPath.substring(videoPath.lastIndexOf("/") + 1, videoPath.lastIndexOf("."));

        Log.i(TAG, videoPath);
        Log.i(TAG, Filename);


        initTitleBar();
        jzvdStd = (MyJzvdStd) findViewById(R.id.jz_video);
        // 读取最终设置
        m_curMediaType = Utils.getValueFromPrefrence(mContext, Utils.lastMediaTypePrefence);
        // No stored choice yet means the system player is used.
        if( m_curMediaType == null || m_curMediaType.equals("") )
                m_curMediaType = JZMediaType_system;

        // setUp only prepares the player; playback is started by onResume.
        if( m_curMediaType.equals(JZMediaType_ijk) )
        {
            jzvdStd.setUp(videoPath, null, 0, JZMediaIjk.class);
        }else {     // 启用系统播放器
            jzvdStd.setUp(videoPath, null, 0, JZMediaSystem.class);
        }

        Log.d( TAG, "player kernel is " + m_curMediaType );
        // Glide loads the file into the thumbnail view that shows before playback starts.
        Glide.with(this).load(videoPath).into(jzvdStd.thumbImageView);
        // Routes onProgress and onStateAutoComplete back to this activity.
        jzvdStd.Interface = this;
        mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        // onMapReady runs later on the main thread and needs Filename, which is set above.
        mapFragment.getMapAsync(this);
        // Asks for permissions only when fine location is not yet granted.
        enableMyLocation();
        initView();
        // The copy button shows the dialog and saveToAlbum dismisses it.
        initDialog();//加载进度条
    }

    /**
     * Sets up the back button and a right-hand button that toggles the player kernel after a
     * confirmation dialog.
     */
    public void initTitleBar() {
        titleBar = (TitleBarView) findViewById(R.id.title_bar);
        titleBar.setCommonTitle(View.VISIBLE, View.VISIBLE, View.VISIBLE);
        titleBar.setTitleText(R.string.video_file_play_title);
        titleBar.setBtnLeftImage(R.mipmap.back_cicle);

        titleBar.setBtnRight(R.string.sliderbar_lab_onlinehelp);    // 改变播放器


        // A translucent status bar lets the layout extend under it, so the title bar is moved down
        // by the status bar height.
        if (Build.VERSION.SDK_INT >= 19) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            int statusBarHeight = ScreenUtil.getStatusBarHeight(mContext);
            titleBar.setTitleTopMaging(statusBarHeight);
        }
        titleBar.setBtnLeftOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "did finished...2");
                finish();
            }
        });

        titleBar.setBtnRightOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 修改播放器内核
                new AlertDialog.Builder(mContext)
                    .setMessage( mContext.getResources().getString(R.string.playback_will_change_player_tip) )
                    .setPositiveButton( mContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).setNegativeButton( mContext.getResources().getString(R.string.playback_will_change_player_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The running player is released before setUp with the other kernel; the
                        // toggle is saved so the next onCreate uses the same kernel.
                        Jzvd.releaseAllVideos();
                        if( m_curMediaType.equals( JZMediaType_ijk) ) {
                            m_curMediaType = JZMediaType_system; // 改成系统播放器
                        }else{
                            m_curMediaType = JZMediaType_ijk;    // 改成 IjkPlayer 播放器
                        }
                        Utils.setValueToPrefrence(mContext, Utils.lastMediaTypePrefence, m_curMediaType);
                        if( m_curMediaType.equals( JZMediaType_ijk) ) {
                            jzvdStd.setUp(videoPath, null, 0, JZMediaIjk.class);
                        }else {     // 启用系统播放器
                            jzvdStd.setUp(videoPath, null, 0, JZMediaSystem.class);
                        }
                        // Closing a dialog does not call onResume, so playback is restarted here.
                        jzvdStd.startVideo();
                        Log.d( TAG, "player kernel is changed to " + m_curMediaType );
                        xToast.makeText(mContext, String.format( "%s: %s", mContext.getResources().getString(R.string.playback_will_change_player_succeed), m_curMediaType ) ).show();
                    }
                }).show();
            }
        });
    }


    public void initView(){
        captureImg = (ImageView) findViewById(R.id.captureImg);
        shareImg = (ImageView) findViewById(R.id.shareImg);
        deleteImg = (ImageView) findViewById(R.id.deleteImg);

        deleteImg.setOnClickListener(this);
        shareImg.setOnClickListener(this);
        captureImg.setOnClickListener(this);
        copyImg = (ImageView) findViewById(R.id.copyImg);
        copyImg.setOnClickListener(this);


        // Share is shown only for the listed OEM values; otherwise it keeps its layout visibility.
        if(Utils.g_current_oem == Utils.g_oem_streetstorm || Utils.g_current_oem == Utils.g_oem_webvision
                || Utils.g_current_oem == Utils.g_oem_aguri   || Utils.g_current_oem == Utils.g_oem_marubox
                || Utils.g_current_oem == Utils.g_oem_incar ){
            shareImg.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "........onStart....");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if( _isFirstAppear)
        {
            _isFirstAppear = false;
            jzvdStd.startVideo();
        }else{
            // Later resumes continue the paused video instead of restarting it.
            jzvdStd.goOnPlayOnResume();
        }

    }

    @Override
    public void onBackPressed() {
        // Jzvd.backPress returns true when the player handled back itself, for example by leaving
        // fullscreen, and then the activity stays open.
        if (Jzvd.backPress())
        {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        // Errors from pausing are ignored so super.onPause still runs.
        try {
            jzvdStd.goOnPlayOnPause();
        } catch (Exception e) {

        }
        Log.d(TAG, "onPause...");
        super.onPause();
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "onStop...");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy.......");
        try {
            // Releases the player state that Jzvd holds statically, so it does not carry over to
            // another screen.
            Jzvd.releaseAllVideos();
        } catch (Exception e) {

        }
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;
        // E.g. Filename "clip01" gives "clip01.txt".
        String gpsFileName = Filename + ".txt";
        File gpsFile = new File(FileUtil.GPS_FILE_PATH + gpsFileName);
        Log.i(TAG, "gpsFile:" + gpsFileName);
        if (gpsFile.exists()) {
            // CoordinateUtil parses the file into a polyline; 0xff0000FF is an ARGB value, drawing
            // the line in opaque blue.
            rectOptions = CoordinateUtil.getPointsFormFile(gpsFileName);
            Log.i(TAG, "rectOptionsSize:" + rectOptions.getPoints().size());
            rectOptions.color(0xff0000FF);
            googleMap.addPolyline(rectOptions);
            // Markers and camera moves need at least one point; get(0) and the last index would
            // fail on an empty list.
            if (rectOptions.getPoints().size() > 0) {
                LatLng start = rectOptions.getPoints().get(0);
                googleMap.addMarker(new MarkerOptions().position(start).icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_start_icon)));
                // First centers on the start at zoom 14, then the bounds update below fits the
                // whole track.
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(start, 14));
                LatLng finalPoint = rectOptions.getPoints().get(rectOptions.getPoints().size() - 1);
                googleMap.addMarker(new MarkerOptions().position(finalPoint).icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_end_icon)));

                List<LatLng> latLng = rectOptions.getPoints();

                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                for (LatLng latLngItor : latLng) {
                    builder.include(latLngItor);
                }
                LatLngBounds bounds = builder.build();
                try {
                    CameraUpdate cu = null;
                    if (latLng.size() > 0) {
                        // Pads the bounds by 70 px; newLatLngBounds throws if the map has not been
                        // laid out yet, and the catch then leaves the zoom-14 view.
                        cu = CameraUpdateFactory.newLatLngBounds(bounds, 70);
                        googleMap.moveCamera(cu);
                        googleMap.animateCamera(cu);
                    }
                } catch (Exception e) {
                }
            }
        }
    }


    /**
     * Refits the camera to the track: a bounding box whose diagonal is under 300 m is shown at
     * zoom 17 on its center, so a 120 m track is not zoomed in too far, while larger tracks are
     * fitted with 20 px padding.
     */
    @Override
    public void onGlobalLayout() {
        if (rectOptions.getPoints().size() > 0) {
            LatLngBounds bounds = CoordinateUtil.getLatLngBounds(rectOptions);
            if (areBoundsTooSmall(bounds, 300)) {
                mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(bounds.getCenter(), 17));
            } else {
                try {
                    mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 20));
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * Measures the diagonal from the southwest to the northeast corner in meters;
     * Location.distanceBetween writes the distance into result[0], e.g. 250 m against a 300 m
     * minimum returns true.
     */
    private static boolean areBoundsTooSmall(LatLngBounds bounds, int minDistanceInMeter) {
        float[] result = new float[1];
        Location.distanceBetween(bounds.southwest.latitude,
                bounds.southwest.longitude, bounds.northeast.latitude,
                bounds.northeast.longitude, result);
        return result[0] < minDistanceInMeter;
    }

    /**
     * 获取权限
     */
    private void enableMyLocation() {
        // Only fine location is checked, but four permissions are requested together; the answer
        // arrives asynchronously.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.MODIFY_AUDIO_SETTINGS
                    },
                    BAIDU_READ_PHONE_STATE);
        }
    }



    @Override
    public void onClick(View v) {
        // Dispatches on view id; captureImg has no action.
        switch (v.getId()) {
            case R.id.copyImg:
                // saveToAlbum runs the copy off the UI thread, and the non-cancelable dialog
                // blocks further taps until it finishes.
                loadingDialog.show();
                new saveToAlbum().start();
                break;
            case R.id.captureImg:
                break;
            case R.id.deleteImg:
                // Playback is paused while the confirm dialog is open; Cancel resumes it.
                jzvdStd.goOnPlayOnPause();
                AlertDialog alertDialog = new AlertDialog.Builder(PlayBackActivity.this)
                        .setMessage(getResources().getString(R.string.dev_file_delete_one_tip_msg))
                        .setPositiveButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                jzvdStd.goOnPlayOnResume();
                            }
                        }).setNegativeButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // After deleting, the removed item is recorded in a static field
                                // of the screen chosen by enterType, and the activity closes.
                                File videoFile = new File(videoPath);
                                if (videoFile.exists()) {
                                    videoFile.delete();
                                }
                                if (enterType == 1) {
                                    DownLoadFileActivity.playBackDeleteFile = vedioName;
                                } else {
                                    LocalFileActivity.selectedImgPaths.add(videoPath);
                                }
                                Log.d(TAG, "did finished...1");
                                finish();
                            }
                        }).show();

                break;
            case R.id.shareImg:
                try {
                    ArrayList<Uri> imageUris = new ArrayList<Uri>();
                    File shareFile = new File(videoPath);
                    if (Build.VERSION.SDK_INT >= 24) {
                        Uri contentUri = FileProvider.getUriForFile(this,
                                getPackageName() + ".fileprovider",
                                shareFile);
                        imageUris.add(contentUri);
                    }else{
                        imageUris.add(Uri.fromFile(shareFile));
                    }
                    // Exactly one URI is added above, so the ACTION_SEND branch with a single
                    // EXTRA_STREAM is the one that runs.
                    boolean multiple = imageUris.size() > 1;
                    Intent intent = new Intent(multiple ? Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND);
                    if (multiple) {
                        intent.setType("video/*");
                        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
                    } else {
                        intent.setType("video/*");
                        intent.putExtra(Intent.EXTRA_STREAM, imageUris.get(0));
                    }
                    // The chooser lets the user pick the receiving app each time.
                    startActivity(Intent.createChooser(intent, "Share"));
                }catch (Exception e){
                    Log.d("sharefile", "exception: " + e);
                }
                break;
        }
    }



    @Override
    public void onProgress(int progress, long position, long duration) {
        Log.d(TAG, "11progress = " + progress + " position = " + position + " duration = " + duration);
    }

    @Override
    public void onStateAutoComplete() {
        // Returns the player to its initial state when playback reaches the end.
        jzvdStd.reset();
        Log.d(TAG, "onStateAutoComplete");
    }

    class caputerThread extends Thread {



        @Override
        public void run() {


        }
    }

    /**
     * Copies the video into DCIM/Camera under "VIDEO_" plus a 14-digit yyyyMMddHHmmss time and the
     * original extension, registers the copy with the media store and the media scanner, then
     * toasts and dismisses the dialog that onClick showed.
     */
    class saveToAlbum extends Thread {
        @Override
        public void run() {
            String albumDir = Environment.getExternalStorageDirectory() + File.separator
                    + Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator;
            // The copy keeps the video's extension.
            String suffix = videoPath.substring(videoPath.lastIndexOf("."));
            String ImageName = "VIDEO_" + sdf.format(new Date()) + suffix;
            String albumPath = albumDir + ImageName;

            // Creates the Camera folder if needed; the result is not checked.
            new File(albumDir).mkdirs();
            File albumFile = new File(albumPath);
            // Creates an empty target first, which copyFile then fills; a failure here is only
            // printed and the copy is still tried.
            if (!albumFile.exists()) {
                try {
                      albumFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // 拷贝文件
            Utils.copyFile(videoPath, albumPath);
            // Adds the copy to the media store so gallery apps can list it.
            AlbumNotifyHelper.insertVideoToMediaStore(PlayBackActivity.this, albumPath, 0, 5 * 1000);
            //刷新相册
            Intent intentBc = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(albumFile));
            // The scan broadcast asks the media scanner to index the new file as well.
            sendBroadcast(intentBc);

            // The toast and the dialog have to be touched on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    xToast.makeText(PlayBackActivity.this, getResources().getString(R.string.copy_to_album)).show();
                    loadingDialog.dismiss();
                }
            });
        }
    }

    /**
     * A non-cancelable spinner, so it cannot be dismissed while the copy runs; onCreate builds it
     * before any copy click can happen.
     */
    public void initDialog() {
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage(getResources().getString(R.string.operation_wait));
        loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
    }
}
