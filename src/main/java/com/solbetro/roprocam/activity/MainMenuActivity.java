/*
 * Main menu of a dashcam companion app: it picks an OEM-specific layout, wires the menu tiles and
 * lays them out by hand, and prepares local storage directories. Tapping a device-related tile
 * shows a loading dialog and starts a background check that probes the camera over HTTP (NVT) or
 * through LuHisiDataCenter (HiSilicon). The check records the detected device in shared
 * preferences, stops recording if needed, and then posts a message code to UiHandler. UiHandler
 * closes the dialog on the main thread and opens the matching screen or a Wi-Fi guide. A one-time
 * background request also compares the stored firmware version with the server's newest version.
 */
package com.solbetro.roprocam.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garretro.trendvision.R;
import com.solbetro.roprocam.service.LuHisiMessageService;
import com.solbetro.roprocam.service.SocketService;
import com.solbetro.roprocam.util.FileUtil;
import com.solbetro.roprocam.util.HttpUtils;
import com.solbetro.roprocam.util.StringUtil;
import com.solbetro.roprocam.util.Utils;
import com.solbetro.roprocam.util.hisi.LuDeviceAttributeModel;
import com.solbetro.roprocam.util.hisi.LuHisiDataCenter;
import com.solbetro.roprocam.view.ConnectedFailDialog;
import com.solbetro.roprocam.view.LoadingDialog;
import com.solbetro.roprocam.view.LuMainPartView;
import com.solbetro.roprocam.view.LuMainWebvisionPartView;

import java.io.File;
import java.util.Locale;

import x1.Studio.Xml.ParseXml;

/**
 * Registers itself as the listener for the plain RelativeLayout tiles and for both custom tile
 * view types, so one onClick switch serves every layout.
 */
public class MainMenuActivity extends Activity implements View.OnClickListener, LuMainPartView.customClickListener,
        LuMainWebvisionPartView.customClickListener {

    /**
     * Assigned in onCreate before any thread starts; the worker threads read preferences through
     * it, and UiHandler uses it to build intents and dialogs.
     */
    private Context context;
    /**
     * The five RelativeLayout fields are looked up only in initView's default branch and stay null
     * for the part-view and webvision layouts.
     */
    private RelativeLayout camerafileLayout;
    private RelativeLayout localfileLayout;
    private RelativeLayout youjiLayout;
    private RelativeLayout settingLayout;
    private RelativeLayout playimgLayout;

    /**
     * Shown before each device check and closed by UiHandler.handleMessage, whichever message code
     * arrives.
     */
    private LoadingDialog loadingDialog;

    /**
     * Created on the main thread in onCreate, so messages posted from the worker threads are
     * handled on the UI thread.
     */
    private UiHandler uiHandler;

    /**
     * The m_*View fields are filled only for OEMs using activity_main_fujida; the m_webvision_*
     * fields only for g_oem_webvision.
     */
    private LuMainPartView m_devFileView;
    private LuMainPartView m_localFileView;
    private LuMainPartView m_updateView;
    private LuMainPartView m_settingView;
    private LuMainPartView m_playView;
    private LuMainWebvisionPartView m_webvision_devFileView;
    private LuMainWebvisionPartView m_webvision_localFileView;
    private LuMainWebvisionPartView m_webvision_updateView;
    private LuMainWebvisionPartView m_webvision_settingView;
    private LuMainWebvisionPartView m_webvision_playView;
    private ImageView m_webvision_logo;
    /**
     * Cleared on the first onResume, so the firmware update check runs at most once per activity
     * instance, not on every return to the menu.
     */
    private boolean m_needCheckUpdate = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The OEM groups here must match the branches in initView: fujida-layout OEMs get
        // LuMainPartView tiles, webvision gets LuMainWebvisionPartView tiles, and every other OEM
        // must provide the RelativeLayout ids.
        if (Utils.g_current_oem == Utils.g_oem_streetstorm ||
                Utils.g_current_oem == Utils.g_oem_marubox ||
                Utils.g_current_oem == Utils.g_oem_axper ||
                Utils.g_current_oem == Utils.g_oem_trendvision)
        {
            setContentView(R.layout.activity_main_streetstorm);
        } else if (Utils.g_current_oem == Utils.g_oem_incar) {
            // Only the incar layout has a Russian variant; any language code starting with "ru"
            // selects it.
            String locale = Locale.getDefault().getLanguage();
            Log.i("MainMenu","locale:" + locale);
            if (locale.startsWith("ru")) {
                setContentView(R.layout.activity_main_incar_ru);
            } else {
                setContentView(R.layout.activity_main_incar);
            }
        } else if (Utils.g_current_oem == Utils.g_oem_muben || Utils.g_current_oem == Utils.g_oem_carcam || Utils.g_current_oem == Utils.g_oem_fujida
                || Utils.g_current_oem == Utils.g_oem_aguri) {
            setContentView(R.layout.activity_main_fujida);
        } else if (Utils.g_current_oem == Utils.g_oem_webvision) {
            setContentView(R.layout.activity_main_webvision);
        } else {
            setContentView(R.layout.activity_main2);
        }

        // setContentView must already have run, because initView calls findViewById; initLocalDir
        // also runs again on every menu tap.
        FileUtil.requesyAllPermissions(this);
        initLocalDir();
        // Translucent status and navigation bars are requested only on API 19 and later.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        context = this;
        initView();
        uiHandler = new UiHandler();
        loadingDialog = new LoadingDialog(context,R.layout.dialog_loading);

        // Starts SocketService each time the activity is created.
        Intent intent = new Intent();
        intent.setClass(this, SocketService.class);
        startService(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (m_needCheckUpdate) {
            m_needCheckUpdate = false;
            new Thread(new checkUpdateThread()).start();
        }
        // Resetting to LuDeviceType_none on every resume lets checkDeviceWiFiThread treat a type
        // still at none after probing as "no device found", not a stale result from an earlier
        // check.
        Utils.g_deviceType = Utils.LuDeviceType_none;
        // Restarts LuHisiMessageService whenever its static bStopService flag reports that it is
        // stopped.
        if (LuHisiMessageService.bStopService) {
            startService(new Intent(this,LuHisiMessageService.class));
        }
    }

    /**
     * Splits the screen into four quadrant tiles with a square play tile in the center. For
     * example, at 1080x1920 each quadrant is 540x960, the play square spans 270..810 horizontally
     * and 690..1230 vertically, and lineWidth is 3.
     */
    private void lgSetLayout()
    {
        int width = Utils.getScreenWidth(context);
        int height = Utils.getScreenHeight(context);
        Log.d("geometry", "width = " + width + " height = " + height);

        Utils.setViewFLayout(0,0,width / 2,height / 2,m_devFileView);
        Utils.setViewFLayout(width / 2,0,width / 2,height / 2,m_localFileView);
        Utils.setViewFLayout(0,height / 2,width / 2,height / 2,m_updateView);
        Utils.setViewFLayout(width / 2,height / 2,width / 2,height / 2,m_settingView);
        // The square's side is half the screen width, and it is centered vertically; (height -
        // width/2)/2 puts equal space above and below it.
        Rect playRect = new Rect(width / 4,(height - width / 2) / 2,width / 4 + width / 2,(height - width / 2) / 2 + width / 2);
        Utils.setViewFLayout(playRect.left,playRect.top,playRect.width(),playRect.height(),m_playView);
        // Scales the divider thickness with screen width: 3 px at 1080 px wide, 2 px at 720
        // (integer division truncates).
        int lineWidth = width * 3 / 1080;
        if(Utils.g_current_oem == Utils.g_oem_carcam) {
            // Passes half the square's side (270 in the 1080 example) together with the stroke
            // width and color; carcam uses its theme color, and other OEMs use a translucent
            // white.
            Utils.setRadius(Utils.carcamTheamColor, lineWidth, Utils.carcamTheamColor, playRect.width() / 2, m_playView);
        } else {
            Utils.setRadius(0xAAFFFFFF, lineWidth, 0xAAFFFFFF, playRect.width() / 2, m_playView);
        }
        FrameLayout topView = (FrameLayout) findViewById(R.id.topLine);
        // The four divider strips run from each screen edge to the play square, each centered on
        // the square's axis. The top strip covers y 0..690 at x 539 in the example, and the left
        // strip covers x 0..270 at y 959.
        Utils.setViewFLayout(width / 2 - lineWidth / 2,0,lineWidth,playRect.top,topView);
        FrameLayout bottomView = (FrameLayout)findViewById(R.id.bottomLine);
        Utils.setViewFLayout(width / 2 - lineWidth / 2,playRect.bottom,lineWidth,height - playRect.bottom,bottomView);
        FrameLayout leftView = (FrameLayout)findViewById(R.id.leftLine);
        Utils.setViewFLayout(0,playRect.centerY() - lineWidth / 2,playRect.left,lineWidth,leftView);
        FrameLayout rightView = (FrameLayout)findViewById(R.id.rightLine);
        Utils.setViewFLayout(playRect.right,playRect.centerY() - lineWidth / 2,width - playRect.right,lineWidth,rightView);

        if (Utils.g_current_oem == Utils.g_oem_carcam) {
            topView.setBackgroundColor(Utils.carcamTheamColor);
            bottomView.setBackgroundColor(Utils.carcamTheamColor);
            leftView.setBackgroundColor(Utils.carcamTheamColor);
            rightView.setBackgroundColor(Utils.carcamTheamColor);
        }
    }

    /**
     * Stacks full-width buttons from the bottom up, with 60 px side margins and 40 px gaps, and
     * gives the remaining top area to the logo.
     */
    private void lgSetWebvisionLayout() {
        int width = Utils.getScreenWidth(context);
        int height = Utils.getScreenHeight(context);
        Log.d("geometry", "width = " + width + " height = " + height);

        // The button height keeps a 55:375 ratio to the screen width. At 1080x1920 it is 158, so
        // the settings button sits at 1642, local files at 1444 and device files at 1246.
        int buttom_height = width * 55 / 375;
        int last_top = height - 120 - buttom_height;
        Utils.setViewFLayout(60,last_top,width - 120,buttom_height,m_webvision_settingView);
        last_top -= 40;
        last_top -= buttom_height;
        Utils.setViewFLayout(60,last_top,width - 120,buttom_height,m_webvision_localFileView);
        last_top -= 40;
        last_top -= buttom_height;
        Utils.setViewFLayout(60,last_top,width - 120,buttom_height,m_webvision_devFileView);

        // Defaults to "0" when the read throws, which hides the update button.
        // checkDeviceWiFiThread writes this preference, and that is why it calls this method again
        // after a successful check.
        String isSupportGPS = "0";
        try {
            isSupportGPS = Utils.getValueFromPrefrence(context,Utils.supportGPSPrefence);
        } catch (Exception e) {

        }
        // With GPS support the update button takes the next slot (1048 in the example) and pushes
        // the play button up to 850; without it, the play button takes 1048.
        if (isSupportGPS.equals("1")) {
            last_top -= 40;
            last_top -= buttom_height;
            Utils.setViewFLayout(60,last_top,width - 120,buttom_height,m_webvision_updateView);
            m_webvision_updateView.setVisibility(View.VISIBLE);
        } else {
            m_webvision_updateView.setVisibility(View.GONE);
        }
        last_top -= 40;
        last_top -= buttom_height;
        Utils.setViewFLayout(60,last_top,width - 120,buttom_height,m_webvision_playView);
        // The logo fills everything above the play button, so its height shrinks when the update
        // button is shown.
        Utils.setViewFLayout(0,0,width,last_top,m_webvision_logo);
    }

    /**
     * Binds titles, images and click listeners, then positions the tiles; the chosen branch must
     * agree with the layout inflated in onCreate or findViewById returns views of the wrong type
     * or null.
     */
    public void initView(){
        if (Utils.g_current_oem == Utils.g_oem_muben || Utils.g_current_oem == Utils.g_oem_carcam ||
                Utils.g_current_oem == Utils.g_oem_fujida || Utils.g_current_oem == Utils.g_oem_aguri) {
            m_devFileView = (LuMainPartView)findViewById(R.id.devFileView);
            m_devFileView.setTitle(this.getString(R.string.main_menu_camerafile));
            m_localFileView = (LuMainPartView)findViewById(R.id.localFileView);
            m_localFileView.setTitle(this.getString(R.string.main_menu_localfile));
            m_updateView = (LuMainPartView)findViewById(R.id.firmwareView);
            m_updateView.setTitle(this.getString(R.string.root_firmware));
            m_settingView = (LuMainPartView)findViewById(R.id.devSettingView);
            m_settingView.setTitle(this.getString(R.string.main_menu_setting));
            m_playView = (LuMainPartView)findViewById(R.id.playView);
            m_playView.setTitle(this.getString(R.string.main_menu_myrecord));

            m_devFileView.setCustomClickListener(this);
            m_localFileView.setCustomClickListener(this);
            m_updateView.setCustomClickListener(this);
            m_settingView.setCustomClickListener(this);
            m_playView.setCustomClickListener(this);

            if (Utils.g_current_oem == Utils.g_oem_carcam) {
                // Only carcam replaces the tile images; the other fujida-layout OEMs keep whatever
                // the layout defines.
                m_devFileView.setImage(R.mipmap.main_p1);
                m_localFileView.setImage(R.mipmap.main_p2);
                m_updateView.setImage(R.mipmap.main_p3);
                m_settingView.setImage(R.mipmap.main_p4);
                m_playView.setImage(R.mipmap.main_p5);
            }
            // Runs after all five views are found, because lgSetLayout positions each of them.
            lgSetLayout();
        } else if (Utils.g_current_oem == Utils.g_oem_webvision) {
            m_webvision_devFileView = (LuMainWebvisionPartView)findViewById(R.id.devFileView);
            m_webvision_devFileView.setTitle(this.getString(R.string.main_menu_camerafile));
            m_webvision_devFileView.setImage(R.mipmap.main_p1);
            m_webvision_localFileView = (LuMainWebvisionPartView)findViewById(R.id.localFileView);
            m_webvision_localFileView.setTitle(this.getString(R.string.main_menu_localfile));
            m_webvision_localFileView.setImage(R.mipmap.main_p2);
            m_webvision_updateView = (LuMainWebvisionPartView)findViewById(R.id.firmwareView);
            m_webvision_updateView.setTitle(this.getString(R.string.root_firmware));
            m_webvision_updateView.setImage(R.mipmap.main_p3);
            m_webvision_settingView = (LuMainWebvisionPartView)findViewById(R.id.devSettingView);
            m_webvision_settingView.setTitle(this.getString(R.string.main_menu_setting));
            m_webvision_settingView.setImage(R.mipmap.main_p4);
            m_webvision_playView = (LuMainWebvisionPartView)findViewById(R.id.playView);
            m_webvision_playView.setTitle(this.getString(R.string.main_menu_myrecord));
            m_webvision_playView.setImage(R.mipmap.main_p5);

            m_webvision_devFileView.setCustomClickListener(this);
            m_webvision_localFileView.setCustomClickListener(this);
            m_webvision_updateView.setCustomClickListener(this);
            m_webvision_settingView.setCustomClickListener(this);
            m_webvision_playView.setCustomClickListener(this);

            m_webvision_logo = (ImageView)findViewById(R.id.main_logo);
            // Layout must follow the lookup of m_webvision_logo and every button, since
            // lgSetWebvisionLayout sizes all of them.
            lgSetWebvisionLayout();
        } else {
            // Default layouts rely on the XML for placement; only click listeners are attached.
            camerafileLayout = (RelativeLayout)findViewById(R.id.camerafileLayout);
            localfileLayout = (RelativeLayout)findViewById(R.id.localfileLayout);
            youjiLayout = (RelativeLayout)findViewById(R.id.youjiLayout);
            settingLayout = (RelativeLayout)findViewById(R.id.settingLayout);
            camerafileLayout.setOnClickListener(this);
            localfileLayout.setOnClickListener(this);
            youjiLayout.setOnClickListener(this);
            settingLayout.setOnClickListener(this);

            playimgLayout = (RelativeLayout)findViewById(R.id.playimgLayout);
            playimgLayout.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // 初始化目录
        initLocalDir();
        // Each pair of ids maps one action to both tile families. The integer passed to
        // checkDeviceWiFiThread is the UiHandler message code that opens the target screen: 2
        // files, 3 firmware, 4 settings, 5 player.
        switch (v.getId()) {
            case R.id.devSettingView:
            case R.id.settingLayout:
                loadingDialog.showDialog();
                new Thread(new checkDeviceWiFiThread(4)).start();
                break;
            case R.id.devFileView:
            case R.id.camerafileLayout:
                loadingDialog.showDialog();
                new Thread(new checkDeviceWiFiThread(2)).start();
                break;
            case R.id.firmwareView:
            case R.id.youjiLayout:
                // If an SSID and a firmware version from an earlier check are both stored, the
                // firmware screen opens right away; otherwise the device is probed first so those
                // preferences get filled.
                String curSSID = Utils.getValueFromPrefrence(context,Utils.curDeviceSSIDPrefence);
                String curVersion = Utils.getValueFromPrefrence(context,Utils.curDeviceVersionPrefence);
                Log.i("MainMenu","curSSID:" + curSSID + "，curVersion" + curVersion);
                // 获取当前连接设备的类型和型号，如果记录有问题，就重新连接确定一下
                if (StringUtil.isNotEmpty(curSSID) && StringUtil.isNotEmpty(curVersion)) {
                    Intent intent = new Intent(context,DeviceFWUpdate.class);
                    startActivity(intent);
                } else {
                    loadingDialog.showDialog();
                    new Thread(new checkDeviceWiFiThread(3)).start();
                }
                break;
            case R.id.localFileView:
            case R.id.localfileLayout:
                // Local files need no camera, so this path skips the loading dialog and the device
                // check.
                Intent intent = new Intent(MainMenuActivity.this,LocalFileActivity.class);
                startActivity(intent);
                break;
            case R.id.playView:
            case R.id.playimgLayout:
                // Playback also probes the device, but checkDeviceWiFiThread does not check or
                // stop recording for code 5.
                loadingDialog.showDialog();
                new Thread(new checkDeviceWiFiThread(5)).start();
                break;
        }
    }

    // 打开连接设备的引导图片
    public void showNotConnect(){
        // Builds the "not connected" guide dialog. Confirm opens the system Wi-Fi settings so the
        // user can join the camera's network; cancel only dismisses.
        ConnectedFailDialog.Builder builder = new ConnectedFailDialog.Builder(context);
        builder.setConfirmButton(R.string.confirm,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                startActivity(intent);
            }
        });

        builder.setCancelButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        //Chinese, vi 和其他, ru
        String locale = Locale.getDefault().getLanguage();
        Log.i("MainMenu","locale:" + locale);
        // The guide image is chosen by language first and OEM second; Vietnamese uses one image
        // for all OEMs, and unlisted languages fall to the English set.
        if (locale.startsWith("ru")) {
            if (Utils.g_current_oem == Utils.g_oem_streetstorm || Utils.g_current_oem == Utils.g_oem_marubox) {
                builder.setImgId(R.mipmap.streetstorm_connect_guide_ru);
            } else if (Utils.g_current_oem == Utils.g_oem_incar) {
                builder.setImgId(R.mipmap.incar_connect_guide_ru);
            } else if (Utils.g_current_oem == Utils.g_oem_muben) {
                builder.setImgId(R.mipmap.muben_connect_guide_ru);
            } else if (Utils.g_current_oem == Utils.g_oem_axper) {
                builder.setImgId(R.mipmap.axper_connect_guide_ru);
            } else if (Utils.g_current_oem == Utils.g_oem_carcam) {
                builder.setImgId(R.mipmap.carcam_connect_guide_ru);
            } else if (Utils.g_current_oem == Utils.g_oem_trendvision) {
                builder.setImgId(R.mipmap.trendvision_connect_guide_ru);
            } else {
                builder.setImgId(R.mipmap.connect_guide_ru);
            }
        } else if (locale.startsWith("vi")) {
            builder.setImgId(R.mipmap.connect_guide_vi);
        } else {
            if (Utils.g_current_oem == Utils.g_oem_streetstorm || Utils.g_current_oem == Utils.g_oem_marubox ||
                    Utils.g_current_oem == Utils.g_oem_axper) {
                builder.setImgId(R.mipmap.streetstorm_connect_guide_en);
            } else if (Utils.g_current_oem == Utils.g_oem_incar) {
                builder.setImgId(R.mipmap.incar_connect_guide_en);
            } else if (Utils.g_current_oem == Utils.g_oem_aguri) {
                builder.setImgId(R.mipmap.aguri_connect_guide_en);
            } else if (Utils.g_current_oem == Utils.g_oem_muben) {
                builder.setImgId(R.mipmap.muben_connect_guide_en);
            } else if (Utils.g_current_oem == Utils.g_oem_carcam) {
                builder.setImgId(R.mipmap.carcam_connect_guide_en);
            } else if (Utils.g_current_oem == Utils.g_oem_trendvision) {
                builder.setImgId(R.mipmap.trendvision_connect_guide_en);
            } else {
                builder.setImgId(R.mipmap.connect_guide_en);
            }
        }
        ConnectedFailDialog dialog = builder.create();

        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = window.getAttributes();
        // The width is 80% of the screen and the height keeps a 1209:805 ratio to it; on a 1080 px
        // wide screen that gives 864 x 1297.
        int width = lp.width = (int)(context.getResources().getDisplayMetrics().widthPixels * 0.8);
        lp.height= width * 1209 / 805;
        Log.d("aligmn", "width = " + lp.width + " height = " + lp.height);
        lp.gravity = Gravity.CENTER;

        window.setAttributes(lp);
        // Tapping outside or pressing back also closes the dialog without opening Wi-Fi settings.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
    }

    public void initLocalDir(){

        // Only the root is built from the external storage directory; the other FileUtil paths are
        // used as they stand.
        String ROOT_PATH = Environment.getExternalStorageDirectory() + FileUtil.ROOT_PATH;

        boolean flag;
        File file = new File(ROOT_PATH);

        // Each directory is created only when missing; the mkdirs result is only logged.
        if (!file.exists()) {
            flag = file.mkdirs();
            Log.i("SplashScreen", FileUtil.ROOT_PATH +" mkdirs result:" + flag);
        }

        file = new File(FileUtil.IMAGE_FILE_PATH);
        if (!file.exists()) {
            flag = file.mkdirs();
            Log.i("SplashScreen",FileUtil.IMAGE_FILE_PATH +" mkdirs result:" + flag);
        }

        file = new File(FileUtil.VIDEO_FILE_PATH);
        if (!file.exists()) {
            flag = file.mkdirs();
            Log.i("SplashScreen",FileUtil.VIDEO_FILE_PATH +" mkdirs result:" + flag);
        }

        file = new File(FileUtil.LOCAL_FILE_PATH);
        if (!file.exists()) {
            flag = file.mkdirs();
            Log.i("SplashScreen",FileUtil.LOCAL_FILE_PATH + " mkdirs result:" + flag);
        }
        try {
            // Only for g_oem_fujida: it runs after the video and local directories exist, so the
            // moved files have a target. Videos go to VIDEO_FILE_PATH, and the lock and GPSInfo
            // contents go to LOCAL_FILE_PATH.
            if (Utils.g_current_oem == Utils.g_oem_fujida)
            {
                // Move files left in the DashGoPush directory into the app's directories
                String DASHGO_PATH = Environment.getExternalStorageDirectory() + "/DashGoPush";
                File rootDir = new File(DASHGO_PATH);
                if (rootDir.exists())
                {
                    File[] videoFileList = new File(DASHGO_PATH + "/Videos").listFiles();
                    File[] lockList = new File(DASHGO_PATH + "/lock").listFiles();
                    File[] gpsList = new File(DASHGO_PATH + "/GPSInfo").listFiles();
                    for (File videoFile:videoFileList){
                        videoFile.renameTo(new File(FileUtil.VIDEO_FILE_PATH + "/" + videoFile.getName()));
                    }
                    for (File lockFile:lockList){
                        lockFile.renameTo(new File(FileUtil.LOCAL_FILE_PATH + "/" + lockFile.getName()));
                    }
                    for (File gpsFile:gpsList){
                        gpsFile.renameTo(new File(FileUtil.LOCAL_FILE_PATH + "/" + gpsFile.getName()));
                    }
                    // deleteOnExit only schedules the deletion, and File deletion succeeds only on
                    // an empty directory, so anything left behind keeps it.
                    rootDir.deleteOnExit();
                }
            }
        }
        catch (Exception e) {
        }

        file = new File(FileUtil.APP_LOG_PATH);
        if (!file.exists()) {
            flag = file.mkdirs();
            Log.i("SplashScreen", FileUtil.APP_LOG_PATH + " mkdirs result:" + flag);
        }

        file = new File(FileUtil.THUMB_FILE_PATH);
        if (!file.exists()) {
            flag = file.mkdirs();
            Log.i("SplashScreen",FileUtil.THUMB_FILE_PATH +" mkdirs result:" + flag);
        }

        file = new File(FileUtil.GPS_FILE_PATH);
        if (!file.exists()) {
            flag = file.mkdirs();
            Log.i("SplashScreen",FileUtil.GPS_FILE_PATH +" mkdirs result:" + flag);
        }

        file = new File(FileUtil.TRADE_GPS_PATH);
        if (!file.exists()) {
            flag = file.mkdirs();
            Log.i("SplashScreen",FileUtil.TRADE_GPS_PATH +" mkdirs result:" + flag);
        }

        file = new File(FileUtil.FW_UPDATE_PATH);
        if (!file.exists()) {
            flag = file.mkdirs();
            Log.i("SplashScreen",FileUtil.FW_UPDATE_PATH +" mkdirs result:" + flag);
        }

        // 通知图库更新
        try {
            File file_root = new File(FileUtil.VIDEO_FILE_PATH);
            // Asks the media scanner to index the video directory; exceptions are ignored so this
            // never blocks the menu.
            Uri data = Uri.fromFile(file_root);
            MainMenuActivity.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, data));
        } catch (Exception e) {

        }
    }

    /**
     * Query template whose xxxFM and xxxLang placeholders are replaced in checkUpdateThread.
     */
    private String getNewestVersion = HttpUtils.TS_GETNEWESTVERSION + "?" +
            "firmWareModel=xxxFM&sysLanguage=xxxLang";
    class checkUpdateThread implements Runnable {

        @Override
        public void run(){
            // The stored version is expected as model_version. With fewer than two
            // underscore-separated parts, or nothing stored, the check stops silently; for "A_B"
            // the model is A and the version B.
            String localVersion = Utils.getValueFromPrefrence(context,Utils.curDeviceVersionPrefence);
            if ("".equals(localVersion) || localVersion == null || localVersion.split("_").length < 2) {
                return;
            } else {
                String firmWareModel = localVersion.split("_")[0];
                String versionId = localVersion.split("_")[1];
                // Language code sent to the server: 1 for zh, 3 for ru, 4 for vi, and 2 for any
                // other language.
                int sysLanguage = 2;
                String locale = Locale.getDefault().getLanguage();
                Log.i("MainMenu","locale:" + locale);
                if (locale.startsWith("zh")) {
                    sysLanguage = 1;
                } else if (locale.startsWith("ru")) {
                    sysLanguage = 3;
                } else if (locale.startsWith("vi")) {
                    sysLanguage = 4;
                }
                // Runs on this worker thread, so the blocking HTTP call stays off the UI thread.
                String result = HttpUtils.submitGetData(getNewestVersion.replace("xxxFM", firmWareModel).replace("xxxLang", "" + sysLanguage));
                if (StringUtil.isNotEmpty(result)) {
                    try {
                        JSONObject resultData = JSON.parseObject(result);
                        JSONObject data = resultData.getJSONObject("data");
                        if (data != null) {
                            String uploadversionId = data.getString("versionNumber");
                            String uploadVerionName = Utils.getValueFromPrefrence(context, "UPLOADVersion");
                            // Prompts only when the server's versionNumber differs from both the
                            // version already recorded under "UPLOADVersion" and the device's own
                            // version, so neither an installed nor a recorded version triggers a
                            // repeat prompt.
                            if (!uploadversionId.equals(uploadVerionName) && !uploadversionId.equals(versionId)) {
                                uiHandler.sendEmptyMessage(6);
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * Probes the camera, records what it found, then posts either code 1 (not connected) or its
     * toPageIndex to UiHandler; run directly inside a new Thread from onClick.
     */
    class checkDeviceWiFiThread extends Thread {
        /**
         * Doubles as the UiHandler message code, so values must match its switch cases (2 to 5).
         */
        int toPageIndex = 0;
        public checkDeviceWiFiThread(int pageIndex){
            toPageIndex = pageIndex;
        }


        public void run(){
            boolean notError = false;
            String deviceInfo = null;
            // Non-webvision OEMs always probe NVT first. Webvision starts with the last detected
            // type, and an unparsable or unknown stored value falls back to NVT.
            int defaultDeviceType = Utils.LuDeviceType_nvt;
            try {
                if (Utils.g_current_oem == Utils.g_oem_webvision) {
                    defaultDeviceType = Integer.valueOf(Utils.getValueFromPrefrence(context, Utils.lastDeviceTypePrefence));
                    if (defaultDeviceType != Utils.LuDeviceType_nvt && defaultDeviceType != Utils.LuDeviceType_hisi) {
                        defaultDeviceType = Utils.LuDeviceType_nvt;
                    }
                }
            }catch (Exception e) {
                defaultDeviceType = Utils.LuDeviceType_nvt;
            }
            // NVT probe: an HTTP version query parsed by ParseXml; a non-empty answer marks the
            // device as NVT.
            if (defaultDeviceType == Utils.LuDeviceType_nvt) {
                String result = HttpUtils.submitGetData(HttpUtils.getCurrVersion);
                ParseXml parseXml = new ParseXml();
                deviceInfo = parseXml.readStringXmlOutString(result);
                if (!deviceInfo.equals("")) {
                    Utils.g_deviceType = Utils.LuDeviceType_nvt;
                }
                // notError becomes true after an NVT probe even when it found nothing; the
                // webvision fallback below relies on this to pick the HiSilicon probe as its
                // second try.
                notError = true;
            } else {
                // HiSilicon probe: a non-null attribute model means a device answered; its
                // firmware version becomes deviceInfo, and the device IP is guessed for later
                // calls.
                LuDeviceAttributeModel deviceAttr = LuHisiDataCenter.getDeviceAttr(null);
                if (deviceAttr != null) {
                    notError = true;
                    deviceInfo = deviceAttr.firmwareVersion;
                    Utils.g_deviceType = Utils.LuDeviceType_hisi;
                    LuHisiDataCenter.guessDeviceIP(MainMenuActivity.this.context);
                }
            }

            // Webvision only: if the first probe found nothing, it tries the other protocol. After
            // an empty NVT probe (notError true) it tries HiSilicon; after a failed HiSilicon
            // probe (notError false) it tries NVT.
            if (Utils.g_current_oem == Utils.g_oem_webvision) {
                if (Utils.g_deviceType == Utils.LuDeviceType_none) {
                    if (!notError) {
                        String result = HttpUtils.submitGetData(HttpUtils.getCurrVersion);
                        ParseXml parseXml = new ParseXml();
                        deviceInfo = parseXml.readStringXmlOutString(result);
                        if (!deviceInfo.equals("")) {
                            Utils.g_deviceType = Utils.LuDeviceType_nvt;
                        }
                    } else {
                        LuDeviceAttributeModel deviceAttr = LuHisiDataCenter.getDeviceAttr(null);
                        if (deviceAttr != null) {
                            notError = true;
                            deviceInfo = deviceAttr.firmwareVersion;
                            Utils.g_deviceType = Utils.LuDeviceType_hisi;
                            LuHisiDataCenter.guessDeviceIP(MainMenuActivity.this.context);
                        }
                    }
                }
            }

            if (Utils.g_deviceType != Utils.LuDeviceType_none) {
                // Playback entry is flagged only for firmware strings ending in "_NT96675".
                Utils.g_bNeedEnterPlayback = deviceInfo.endsWith("_NT96675") ? true:false;
                String curDeviceSSID = HttpUtils.getNVTDeviceSSID(context);
                Utils.setValueToPrefrence(MainMenuActivity.this.context, Utils.curDeviceSSIDPrefence,curDeviceSSID);
                Utils.setValueToPrefrence(MainMenuActivity.this.context, Utils.curDeviceVersionPrefence,deviceInfo);
                // GPS support is recorded as "1" for NVT devices only; lgSetWebvisionLayout reads
                // it to show or hide the update button.
                Utils.setValueToPrefrence(MainMenuActivity.this.context, Utils.supportGPSPrefence, Utils.g_deviceType == Utils.LuDeviceType_nvt ? "1":"0");
                Utils.setValueToPrefrence(MainMenuActivity.this.context, Utils.lastDeviceTypePrefence, Integer.valueOf(Utils.g_deviceType).toString());

                // The layout is redone on the UI thread because the stored GPS flag may have
                // changed, and views must not be touched from this worker thread.
                if (Utils.g_current_oem == Utils.g_oem_webvision) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            lgSetWebvisionLayout();
                        }
                    });
                }
                // Code 5 (play) is sent without a recording check.
                if(toPageIndex == 5){//播放
                    uiHandler.sendEmptyMessage(toPageIndex);
                } else {
                    int nRecordState = -1;
                    if (Utils.g_deviceType == Utils.LuDeviceType_nvt) {
                        String result =HttpUtils.submitGetData(HttpUtils.GetRecordStatus);
                        ParseXml parseXml = new ParseXml();
                        nRecordState = parseXml.readStringXmlOut(result);
                    } else {
                        nRecordState = LuHisiDataCenter.getRecordState() ? 1:0;
                    }
                    // A record state of 0 opens the target screen directly; any other value,
                    // including the initial -1, first stops recording.
                    if(nRecordState == 0){
                        uiHandler.sendEmptyMessage(toPageIndex);
                    }else{
                        //停止录像
                        if (Utils.g_deviceType == Utils.LuDeviceType_nvt) {
                            HttpUtils.submitGetData(HttpUtils.RecordStop);
                        } else {
                            // On HiSilicon devices recording is stopped through startRecord with
                            // false.
                            LuHisiDataCenter.startRecord(null, false);
                        }

                        //进入提醒
                        Message msg = new Message();
                        msg.what = toPageIndex;
                        msg.arg1 = 1;
                        uiHandler.sendMessage(msg);
                    }
                }
            } else {
                // No device type was detected, so the Wi-Fi connection guide is shown.
                uiHandler.sendEmptyMessage(1);
            }
        }
    }

    /**
     * Receives the worker threads' result codes on the looper it was created with (the main thread
     * in onCreate) and turns them into screens or dialogs.
     */
    class UiHandler extends Handler {

        public UiHandler() {
            super();
        }

        public UiHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Closing first means every result, including code 6 from the update check, hides the
            // loading dialog.
            loadingDialog.closeDialog();
            switch (msg.what) {
                case 1:
                    showNotConnect();
                    break;
                case 2:
                    // arg1 is 0 for sendEmptyMessage, so "isRecord" is added only after
                    // checkDeviceWiFiThread stopped recording.
                    int isRecord = msg.arg1;
                    Intent intent = new Intent(context,DownLoadFileActivity.class);
                    if(isRecord == 1){
                        intent.putExtra("isRecord", true);
                    }
                    startActivity(intent);
                    break;
                case 3:
                    Intent intent_firmWare = new Intent(context,DeviceFWUpdate.class);
                    startActivity(intent_firmWare);
                    break;
                case 4:
                    int isRecord2 = msg.arg1;
                    Intent intent4 = new Intent(context,DeviceSettingActivity.class);
                    Bundle bundle = new Bundle();
                    // The bundle is empty; only the optional "isRecord" extra carries data.
                    intent4.putExtras(bundle);
                    if(isRecord2 == 1){
                        intent4.putExtra("isRecord", true);
                    }
                    startActivity(intent4);
                    break;
                case 5:
                    Intent intent5 = new Intent(context,PlayerActivity.class);
                    startActivity(intent5);
                    break;
                case 6:
                    // The update notice has only a confirm button whose handler does nothing; the
                    // dialog closes when it is tapped.
                    new AlertDialog.Builder(context).setMessage(context.getResources().
                            getString(R.string.new_version_up)).setNegativeButton(context.getResources().
                            getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
                    break;
            }
        }
    }
}
