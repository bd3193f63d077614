/*
 * Shows files from three app folders in two swipeable tabs, grouped by a date key taken from each
 * file name, and lets the user pick several files to share or delete. A background Runnable lists
 * the video, image and local folders, builds lists of AlbumDate groups in descending key order and
 * deletes table rows for files that are gone. It then posts message 1 so the main thread attaches
 * the pager adapter, whose fragments share those same lists and the handler. Later view changes go
 * through localFileHandler by message number: 3 enters and 4 leaves select mode, 5 recounts the
 * selection, 6 shares, 7 confirms deletion and 8 toggles select all. The static selectedImgPaths
 * carries the chosen paths between those steps and is emptied on create, after a share or delete
 * and on leaving select mode.
 */
package com.solbetro.roprocam.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.garretro.trendvision.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.solbetro.roprocam.fragment.AlbumFileFrag;
import com.solbetro.roprocam.util.FileUtil;
import com.solbetro.roprocam.util.ScreenUtil;
import com.solbetro.roprocam.util.TableDownloadFileInfoUtil;
import com.solbetro.roprocam.util.Utils;
import com.solbetro.roprocam.view.MyViewPager;
import com.solbetro.roprocam.view.PagerSlidingTabStrip;
import com.solbetro.roprocam.view.TitleBarView;
import com.solbetro.roprocam.view.xToast;
import com.solbetro.roprocam.vo.AlbumDate;
import com.solbetro.roprocam.vo.AlbumItem;
import com.solbetro.roprocam.vo.SDCardFileEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * 显示本地文件，sdcard目录
 */
public class LocalFileActivity extends FragmentActivity {
    /**
     * Screen metrics that setTabsValue uses to turn the dp and sp sizes of the tab strip into
     * pixels.
     */
    private DisplayMetrics dm;

    private PagerSlidingTabStrip tabs;
    private MyViewPager pager;

    /**
     * Fragments for tab 0 and tab 1; both stay null until the pager adapter, attached by message
     * 1, first asks for them, so handler cases that call them expect the adapter to be set.
     */
    private AlbumFileFrag videoFrag;
    private AlbumFileFrag lockFrag;

    private Context context;

    /**
     * Made in onCreate on the main thread with the no-argument constructor, so it is bound to the
     * main looper and the scanning threads can post to it to touch views.
     */
    public localFileHandler handler;
    /**
     * Each entry is one date key with its files; videoList feeds tab 0 and localList tab 1, and
     * the fragments receive these same list objects, so edits here show after notifyUpdate.
     */
    private ArrayList<AlbumDate> imageList = new ArrayList<AlbumDate>();
    private ArrayList<AlbumDate> videoList = new ArrayList<AlbumDate>();
    private ArrayList<AlbumDate> localList = new ArrayList<AlbumDate>();

    private TitleBarView titleBar;

    /**
     * Mode flags set together by message 3 and cleared by message 4; isEditMode also decides in
     * onResume whether leftover selected paths get deleted, and curSelectMode decides what the
     * back key does.
     */
    public boolean is_show_all = false;
    public boolean is_select_all = false;
    public boolean isEditMode = false;
    private boolean curSelectMode = false;

    /**
     * Toggled by message 8 to switch the right title button between select all and cancel select.
     */
    private boolean selectAll = false;
    private RelativeLayout batchShare_btn;
    private RelativeLayout batchDelete_btn;
    private LinearLayout file_batch_menu;

    public static final int UPDATEDELETENUMBER = 0;
    /**
     * Absolute paths of the chosen files; static and public, so it outlives this activity and can
     * be filled from elsewhere, and message 5 rebuilds it from the items' is_select flags.
     */
    public static ArrayList<String> selectedImgPaths = new ArrayList<String>();


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Must run before setContentView adds the content view.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The tab fragments take their lists and handler from this page, so the system does not
        // make them again from saved state: this page builds them anew.
        super.onCreate(null);

        setContentView(R.layout.activity_localfile);
        context = this;
        // a selection left by an earlier visit of this screen is not this visit's
        selectedImgPaths.clear();
        initTitleBar();
        dm = getResources().getDisplayMetrics();
        pager = (MyViewPager) findViewById(R.id.viewpage);
        // Keeps up to three pages on each side alive, so with two tabs both fragments are created
        // and kept once the adapter is set.
        pager.setOffscreenPageLimit(3);
        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);

        // The handler must exist before the scan thread starts, because the thread posts message 1
        // to it when done.
        handler = new localFileHandler();
        new Thread(new initFileThread()).start();

        // Runs before any fragment is made: the adapter is only attached when message 1 is
        // handled, which happens after onCreate returns.
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(
                context.getApplicationContext()).build());
        file_batch_menu = (LinearLayout) findViewById(R.id.file_batch_menu);
        batchShare_btn = (RelativeLayout) findViewById(R.id.batchDownload_btn);
        batchDelete_btn = (RelativeLayout) findViewById(R.id.batchDelete_btn);
        batchShare_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Share button: message 6 shares whatever selectedImgPaths holds.
                handler.sendEmptyMessage(6);
            }
        });
        batchDelete_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Delete button: message 7 asks for confirmation first.
                handler.sendEmptyMessage(7);
            }
        });
    }

    /**
     * When set, the next onResume clears it and rescans the image folder on a background thread,
     * so one request gives one rescan.
     */
    public static boolean localImgUpdate = false;

    @Override
    protected void onResume() {
        super.onResume();
        // Paths still selected while not in edit mode are deleted on return, for example after
        // the playback screen opened from here filled selectedImgPaths and came back.
        if (!isEditMode && selectedImgPaths.size() > 0) {
            deleteAndNotify();
        }
        if (localImgUpdate) {
            localImgUpdate = false;
            new Thread(new initImgFileThread()).start();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back leaves select mode if it is on, otherwise closes the screen; the method returns
        // true for every key, so no key event reaches the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (curSelectMode) {
                handler.sendEmptyMessage(4);
            } else {
                Log.d("localplay", "will finished...");
                finish();
            }

        }
        return true;
    }

    public void initTitleBar() {
        titleBar = (TitleBarView) findViewById(R.id.file_title_bar);
        titleBar.setCommonTitle(0, 0, 0);
        titleBar.setTitleText(R.string.main_menu_localfile);
        // The carcam OEM build gets a shorter title text.
        if (Utils.g_current_oem == Utils.g_oem_carcam) {
            titleBar.setTitleText(R.string.main_menu_localfile_short);
        }
        titleBar.setBtnLeftImage(R.mipmap.back_cicle);
        titleBar.setBtnRightImage(R.mipmap.icon_select);
        // On API 19 and above the status bar turns translucent and the layout runs under it, so
        // the title bar is pushed down by the status bar height.
        if (android.os.Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            int statusHeight = ScreenUtil.getStatusBarHeight(context);
            titleBar.setTitleTopMaging(statusHeight);
        }
        titleBar.setBtnLeftOnclickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.d("localplay", "will finished.22..");
                finish();
            }
        });
        // Right button enters select mode through message 3; messages 3 and 4 swap these buttons
        // and listeners back and forth.
        titleBar.setBtnRightOnclickListener(new selectMode());

    }

    /**
     * Styles the tab strip after message 1 has bound it to the pager; sizes are given in dp or sp
     * and converted with dm, e.g. a 2 dp indicator on a screen of density 3.0 becomes 6 px.
     */
    private void setTabsValue() {
        // 设置Tab是自动填充满屏幕的
        tabs.setShouldExpand(true);
        // 设置Tab的分割线是透明的
        tabs.setDividerColor(0);
        // 设置Tab底部线的高度
        tabs.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm));
        // 设置Tab Indicator的高度
        tabs.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, dm));
        // 设置Tab标题文字的大小
        tabs.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, dm));
        // 设置Tab Indicator的颜色
        tabs.setIndicatorColor(getResources().getColor(R.color.tabs_SelectedTextColor));
        // 设置选中Tab文字的颜色
        tabs.setSelectedTextColor(getResources().getColor(R.color.tabs_SelectedTextColor));
        // 设置正常Tab文字的颜色
        tabs.setTextColor(getResources().getColor(R.color.tabs_textcolor));
    }

    /**
     * Deletes the selected files from storage, then removes their items from the lists of the tab
     * on screen and their rows in the download table, matched by file name, and finally refreshes
     * that tab's fragment and empties the selection. In select mode the pager and tabs are locked,
     * so the tab read here is the one the selection was made in.
     */
    public void deleteAndNotify() {
        TableDownloadFileInfoUtil InfoUtil = new TableDownloadFileInfoUtil(context);
        for (String path : selectedImgPaths) {
            File tmpFile = new File(path);
            if (tmpFile.exists()) {
                // A missing file is skipped, but its list item and table row are still removed
                // below.
                tmpFile.delete();
            }

        }
        // tmpList is a shallow copy: removing items through item_it edits the AlbumItem lists
        // shared with videoList or localList; an emptied date is removed from its source list
        // as well as from the copy.
        ArrayList<AlbumDate> tmpList = new ArrayList<AlbumDate>();
        tmpList.clear();
        // Index 0 maps to videoList and indexes 1 and 2 to localList, the same mapping the adapter
        // uses.
        int frag_index = pager.getCurrentItem();
        if (frag_index == 0) {
            tmpList.addAll(videoList);
        } else if (frag_index == 1) {
            tmpList.addAll(localList);
        } else if (frag_index == 2) {
            tmpList.addAll(localList);
        }
        Iterator<AlbumDate> tmpIt = tmpList.iterator();
        while (tmpIt.hasNext()) {
            AlbumDate tmpdate = tmpIt.next();
            Iterator<AlbumItem> item_it = tmpdate.getAlbumItems().iterator();
            while (item_it.hasNext()) {
                AlbumItem item = item_it.next();
                String path = item.getPath();
                if (selectedImgPaths.contains(path)) {
                    item_it.remove();
                    InfoUtil.deleteOne("localname", item.getFile_name());
                }
            }
            // Example: a date holding items A and B with only A selected keeps B and stays; if
            // both are selected it becomes empty and is dropped from the copy and from both source
            // lists.
            if (tmpdate.getAlbumItems().size() == 0) {
                tmpIt.remove();
                videoList.remove(tmpdate);
                localList.remove(tmpdate);
            }
        }
        if (frag_index == 0) {
            videoFrag.notifyUpdate();
        } else if (frag_index == 1) {
            lockFrag.notifyUpdate();
        } else if (frag_index == 2) {
            lockFrag.notifyUpdate();
        }
        // Cleared last, since the loop above matches items against these paths.
        selectedImgPaths.clear();

    }

    /**
     * Cancel button of the title bar in select mode: message 4 restores normal mode.
     */
    class normalMode implements View.OnClickListener {
        public void onClick(View arg0) {
            handler.sendEmptyMessage(4);

        }
    }

    /**
     * Select button of the title bar: message 3 enters select mode.
     */
    class selectMode implements View.OnClickListener {
        public void onClick(View arg0) {
            handler.sendEmptyMessage(3);
        }
    }

    /**
     * Runs once from onCreate off the main thread: lists the three folders, groups each folder's
     * files by date key, drops table rows whose file name is in none of the three folders, and
     * posts message 1. File.listFiles returns null when a folder is missing or unreadable, which
     * the null checks turn into an empty group list.
     */
    class initFileThread implements Runnable {
        public void run() {
            // Every listed file name from all three folders, used after the scans to decide which
            // table rows to keep.
            ArrayList<String> names = new ArrayList<String>();
            File file_img = new File(FileUtil.IMAGE_FILE_PATH);
            File[] img_files = file_img.listFiles();
            File file_video = new File(FileUtil.VIDEO_FILE_PATH);
            File[] video_files = file_video.listFiles();

            File file_local = new File(FileUtil.LOCAL_FILE_PATH);
            File[] local_files = file_local.listFiles();


            // video file
            Hashtable<String, ArrayList<AlbumItem>> videomap = new Hashtable<String, ArrayList<AlbumItem>>();
            ArrayList<String> videodateList = new ArrayList<String>();
            if (video_files != null) {
                for (File file : video_files) {
                    // Directories are skipped, but unlike the other two folders, names of any
                    // length are accepted and handled by the try blocks below.
                    if (file.isDirectory()) {
                        continue;
                    }
                    try{
                        names.add(file.getName());
                        String tmp_name = file.getName();
                        String path = file.getAbsolutePath();
                        try {
                            // The date key is the first nine characters with underscores removed;
                            // e.g. "1111_2222_334455" gives key "11112222". A name under nine
                            // characters throws here, so its key stays the whole name with
                            // underscores kept.
                            tmp_name = tmp_name.substring(0,9);
                            tmp_name = tmp_name.replace("_","");
                        } catch (Exception e) {

                        }
                        // The first file of a key creates its list and records the key once in
                        // videodateList, which is sorted later; further files with that key join
                        // the same list in listFiles order.
                        ArrayList<AlbumItem> list = videomap
                                .get(tmp_name);
                        if (list == null) {
                            list = new ArrayList<AlbumItem>();
                            videomap.put(tmp_name, list);
                            videodateList.add(tmp_name);
                        }

                        AlbumItem item = new AlbumItem();
                        String time;
                        try {
                            // Characters 10 to 15 become the shown time; for the example name
                            // above that is "33:44:55".
                            time = file.getName().substring(10, 12) + ":"
                                    + file.getName().substring(12, 14) + ":"
                                    + file.getName().substring(14, 16);
                        } catch (Exception e) {
                            // too short for a time stamp: show the whole name
                            time = file.getName();
                        }
                        item.setTime(time);
                        item.setPath(path);
                        item.setFile_name(file.getName());
                        list.add(item);
                    } catch (Exception e){
                        continue;
                    }
                }
            }

            Hashtable<String, ArrayList<AlbumItem>> imagemap = new Hashtable<String, ArrayList<AlbumItem>>();
            ArrayList<String> imagedateList = new ArrayList<String>();
            if (img_files != null) {
                // Directories and names too short for a date and time stamp are skipped.
                for (File file : img_files) {
                    if (file.isDirectory() || file.getName().length() < 16) {
                        continue;
                    }
                    names.add(file.getName());
                    String tmp_name = file.getName();
                    String path = file.getAbsolutePath();
                    // Safe here: the length check above guarantees at least 16 characters for
                    // every substring taken below.
                    tmp_name = tmp_name.substring(0,9);
                    tmp_name = tmp_name.replace("_","");
                    ArrayList<AlbumItem> list = imagemap.get(tmp_name);
                    if (list == null) {
                        list = new ArrayList<AlbumItem>();
                        imagemap.put(tmp_name, list);
                        imagedateList.add(tmp_name);
                    }
                    AlbumItem item = new AlbumItem();
                    String time = file.getName().substring(10, 12) + ":"
                            + file.getName().substring(12, 14) + ":"
                            + file.getName().substring(14, 16);
                    item.setTime(time);
                    item.setPath(path);
                    item.setFile_name(file.getName());
                    list.add(item);
                }
            }

            // Same grouping as the image folder, for the files shown in tab 1.
            Hashtable<String, ArrayList<AlbumItem>> localmap = new Hashtable<String, ArrayList<AlbumItem>>();
            ArrayList<String> localdateList = new ArrayList<String>();
            if (local_files != null) {
                for (File file : local_files) {
                    if (file.isDirectory() || file.getName().length() < 16) {
                        continue;
                    }
                    names.add(file.getName());
                    String tmp_name = file.getName();
                    String path = file.getAbsolutePath();
                    tmp_name = tmp_name.substring(0,9);
                    tmp_name = tmp_name.replace("_","");
                    ArrayList<AlbumItem> list = localmap.get(tmp_name);
                    if (list == null) {
                        list = new ArrayList<AlbumItem>();
                        localmap.put(tmp_name, list);
                        localdateList.add(tmp_name);
                    }
                    AlbumItem item = new AlbumItem();
                    String time = file.getName().substring(10, 12) + ":"
                            + file.getName().substring(12, 14) + ":"
                            + file.getName().substring(14, 16);
                    item.setTime(time);
                    item.setPath(path);
                    item.setFile_name(file.getName());
                    list.add(item);
                }
            }

            // Keeps the download table in step with storage: a row whose localname matches no
            // listed file in any of the three folders is deleted.
            TableDownloadFileInfoUtil util = new TableDownloadFileInfoUtil(context);
            ArrayList<SDCardFileEntity> localNames = util.queryDownloadFile();
            for (SDCardFileEntity entity : localNames) {
                String localname = entity.getLocalname();
                if (names.contains(localname)) {
                    continue;
                } else {
                    util.deleteOne("localname", localname);
                }
            }
            // Sorting then reversing gives descending string order, so with keys of equal width
            // "11112223" comes before "11112222" and the largest key shows first.
            Collections.sort(videodateList);
            Collections.reverse(videodateList);
            for (int i = 0; i < videodateList.size(); i++) {
                String dateString = videodateList.get(i);
                ArrayList<AlbumItem> list = videomap.get(dateString);
                AlbumDate date = new AlbumDate();
                date.setDate(dateString);
                date.setAlbumItems(list);
                videoList.add(date);
            }

            Collections.sort(imagedateList);
            Collections.reverse(imagedateList);
            for (int i = 0; i < imagedateList.size(); i++) {
                String dateString = imagedateList.get(i);
                ArrayList<AlbumItem> list = imagemap.get(dateString);
                AlbumDate date = new AlbumDate();
                date.setDate(dateString);
                date.setAlbumItems(list);
                imageList.add(date);
            }

            Collections.sort(localdateList);
            Collections.reverse(localdateList);
            for (int i = 0; i < localdateList.size(); i++) {
                String dateString = localdateList.get(i);
                ArrayList<AlbumItem> list = localmap.get(dateString);
                AlbumDate date = new AlbumDate();
                date.setDate(dateString);
                date.setAlbumItems(list);
                localList.add(date);
            }

            // All three lists are complete before this message is sent, so the adapter attached on
            // the main thread sees them filled.
            Message msg = new Message();
            msg.what = 1;
            handler.sendMessage(msg);

        }
    }

    /**
     * Rebuilds only imageList from the image folder, for onResume when localImgUpdate was set; it
     * touches neither the download table nor the video and local lists.
     */
    class initImgFileThread implements Runnable {
        public void run() {
            imageList.clear();
            // Message 9 is posted once the list is emptied and again once it is refilled.
            handler.sendEmptyMessage(9);
            File file_img = new File(FileUtil.IMAGE_FILE_PATH);
            File[] img_files = file_img.listFiles();
            Hashtable<String, ArrayList<AlbumItem>> imagemap = new Hashtable<String, ArrayList<AlbumItem>>();
            ArrayList<String> imagedateList = new ArrayList<String>();
            if (img_files != null) {
                for (File file : img_files) {
                    if (file.isDirectory() || file.getName().length() < 16) {
                        continue;
                    }
                    String tmp_name = file.getName();
                    String path = file.getAbsolutePath();
                    tmp_name = tmp_name.substring(0, 9);
                    tmp_name = tmp_name.replace("_", "");
                    ArrayList<AlbumItem> list = imagemap.get(tmp_name);
                    if (list == null) {
                        list = new ArrayList<AlbumItem>();
                        imagemap.put(tmp_name, list);
                        imagedateList.add(tmp_name);
                    }
                    AlbumItem item = new AlbumItem();
                    String time = file.getName().substring(10, 12) + ":"
                            + file.getName().substring(12, 14) + ":"
                            + file.getName().substring(14, 16);
                    item.setTime(time);
                    item.setPath(path);
                    item.setFile_name(file.getName());
                    list.add(item);
                }
            }

            Collections.sort(imagedateList);
            Collections.reverse(imagedateList);
            for (int i = 0; i < imagedateList.size(); i++) {
                String dateString = imagedateList.get(i);
                ArrayList<AlbumItem> list = imagemap.get(dateString);
                AlbumDate date = new AlbumDate();
                date.setDate(dateString);
                date.setAlbumItems(list);
                imageList.add(date);
            }
            localImgUpdate = false;
            handler.sendEmptyMessage(9);
        }
    }

    /**
     * Runs view changes on the main thread; each message number selects one action, as the cases
     * below show.
     */
    class localFileHandler extends Handler {
        public localFileHandler() {
        }

        public localFileHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Scan finished: attach the adapter, bind the tab strip to the pager and style it;
                // the fragments are created only from here on.
                case 1:
                    pager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
                    tabs.setViewPager(pager);
                    setTabsValue();
                    break;
                // Enter select mode: lock swiping and tab clicks so the current tab stays fixed
                // while choosing, turn the title buttons into cancel (message 4) and select all
                // (message 8), and switch the tab on screen into selection.
                case 3:
                    is_select_all = true;
                    isEditMode = true;
                    curSelectMode = true;
                    is_show_all = true;
                    file_batch_menu.setVisibility(View.VISIBLE);
                    pager.setScrollble(false);
                    tabs.setTextColor(getResources().getColor(R.color.tabs_textDisableColor));
                    tabs.setTabClick(false);
                    titleBar.removeBtnRightImage();
                    titleBar.setBtnRight(R.string.photo_select_all);
                    titleBar.removeBtnLeftImage();
                    titleBar.setBtnLeft(R.string.cancel);
                    titleBar.setBtnLeftOnclickListener(new normalMode());
                    titleBar.setBtnRightOnclickListener(new View.OnClickListener() {
                        public void onClick(View arg0) {
                            handler.sendEmptyMessage(8);
                        }
                    });
                    int select_index = pager.getCurrentItem();
                    if (select_index == 0) {
                        videoFrag.setSelectMode();
                    } else if (select_index == 1) {
                        lockFrag.setSelectMode();
                    }
                    break;
                // Leave select mode: drop the selection, hide the batch menu, unlock the pager and
                // tabs, restore the normal title, icons and listeners, and return the current
                // tab's fragment to normal mode.
                case 4:
                    selectedImgPaths.clear();
                    is_select_all = false;
                    isEditMode = false;
                    curSelectMode = false;
                    is_show_all = false;
                    file_batch_menu.setVisibility(View.GONE);
                    pager.setScrollble(true);
                    tabs.setTextColor(getResources().getColor(R.color.tabs_textcolor));
                    tabs.setTabClick(true);
                    titleBar.setBtnLeft("");
                    titleBar.setBtnRightEmpty();
                    titleBar.setTitleText(R.string.main_menu_localfile);
                    titleBar.setBtnLeftImage(R.mipmap.back_cicle);
                    titleBar.setBtnRightImage(R.mipmap.icon_select);
                    titleBar.setBtnLeftOnclickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Log.d("localplay", "will finished.33..");
                            finish();
                        }
                    });
                    titleBar.setBtnRightOnclickListener(new selectMode());

                    int frag_index = pager.getCurrentItem();
                    if (frag_index == 0) {
                        videoFrag.setNomalMode();
                    } else if (frag_index == 1) {
                        lockFrag.setNomalMode();
                    } else if (frag_index == 2) {
                        lockFrag.setNomalMode();
                    }

                    break;
                // Recount the current tab: selectedImgPaths is rebuilt from the items' is_select
                // flags and the title shows selected over total, e.g. two dates holding 3 and 2
                // items with one chosen give "1/5".
                case 5:
                    selectedImgPaths.clear();
                    ArrayList<AlbumDate> tmpList = new ArrayList<AlbumDate>();
                    tmpList.clear();
                    int frag_index2 = pager.getCurrentItem();
                    if (frag_index2 == 0) {
                        tmpList.addAll(videoList);
                    } else if (frag_index2 == 1) {
                        tmpList.addAll(localList);
                    } else if (frag_index2 == 2) {
                        tmpList.addAll(localList);
                    }
                    int total = 0;
                    int selected = 0;
                    for (int i = 0; i < tmpList.size(); i++) {
                        for (int j = 0; j < tmpList.get(i).getAlbumItems().size(); j++) {
                            if (tmpList.get(i).getAlbumItems().get(j).is_select()) {
                                selected = selected + 1;
                                selectedImgPaths.add(tmpList.get(i).getAlbumItems().get(j).getPath());
                            }
                            total = total + 1;
                        }
                    }
                    titleBar.setTitleTextStr(selected + "/" + total);
                    break;
                case 6:
                    // Tab 1 shares its locked videos, and more than one at once, through the file
                    // provider; other tabs share a single file only and warn when more are selected.
                    if (pager.getCurrentItem() == 1) {
                        if (selectedImgPaths.size() > 0) {
                            if (selectedImgPaths.size() == 1) {
                                // A content Uri from the app's FileProvider, whose authority is
                                // the package name plus ".fileprovider", lets the receiving app
                                // read the file.
                                Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(selectedImgPaths.get(0)));
                                Log.d("share", "uri:" + uri);

                                Intent shareIntent = new Intent();
                                shareIntent.setAction(Intent.ACTION_SEND);
                                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                shareIntent.setType("video/*");
                                startActivity(Intent.createChooser(shareIntent, "Share To"));
                            } else {
                                ArrayList<Uri> imageUris = new ArrayList<Uri>();

                                for (int i = 0; i < selectedImgPaths.size(); i++) {
                                    Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(selectedImgPaths.get(i)));
                                    imageUris.add(uri);
                                }

                                // ACTION_SEND_MULTIPLE carries the list of Uris in EXTRA_STREAM;
                                // the chooser lets the user pick the target app.
                                Intent shareIntent = new Intent();
                                shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                                shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
                                shareIntent.setType("video/*");
                                startActivity(Intent.createChooser(shareIntent, "Share To"));
                            }
                        } else {
                            xToast.makeText(context,
                                    context.getResources().getString(R.string.unselect_file)).show();
                        }
                    } else {
                        if (selectedImgPaths.size() == 0) {
                            xToast.makeText(context,
                                    context.getResources().getString(R.string.unselect_file)).show();
                        } else if (selectedImgPaths.size() > 1) {
                            xToast.makeText(context,
                                    context.getResources().getString(R.string.video_share)).show();
                        } else {
                            Intent shareIntent;
                            ArrayList<Uri> imageUris = new ArrayList<>();

                            // 获取文件的URI
                            for (int i = 0; i < selectedImgPaths.size(); i++) {
                                File file = new File(selectedImgPaths.get(i));
                                // From Android N a file Uri handed to another app through an
                                // intent is refused, so a content Uri is used there; older
                                // versions pass the file Uri directly.
                                if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                                    Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
                                    imageUris.add(uri);
                                } else {
                                    Uri uri = Uri.fromFile(file);
                                    imageUris.add(uri);
                                }
                            }

                            // 创建分享Intent
                            boolean isMultiple = imageUris.size() > 1;
                            shareIntent = new Intent(isMultiple ? Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND);

                            if (isMultiple) {
                                shareIntent.setType("video/*");
                                shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
                            } else {
                                shareIntent.setType("video/*");
                                shareIntent.putExtra(Intent.EXTRA_STREAM, imageUris.get(0));
                            }

                            // 启动系统分享界面
                            startActivity(Intent.createChooser(shareIntent, "Share"));

                        }
                    }
                    // Whatever branch ran, the selection is emptied and message 4 leaves select
                    // mode.
                    selectedImgPaths.clear();
                    handler.sendEmptyMessage(4);
                    break;
                case 7:
                    // With nothing selected only a toast is shown; otherwise a dialog asks before
                    // anything is deleted.
                    if (selectedImgPaths.size() > 0) {
                        new AlertDialog.Builder(context)
                                .setMessage(
                                        context.getResources().getString(R.string.confirm_delete_file))
                                .setPositiveButton(
                                        context.getResources().getString(R.string.cancel),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                            }
                                        })
                                .setNegativeButton(context.getResources().getString(R.string.confirm),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                // Reached from the button labelled confirm, set as
                                                // the negative button: deletes, then message 4
                                                // leaves select mode; the button labelled cancel
                                                // closes the dialog without action.
                                                deleteAndNotify();
                                                handler.sendEmptyMessage(4);
                                            }
                                        })
                                .show();
                    } else {
                        xToast.makeText(context,
                                context.getResources().getString(R.string.unselect_file)).show();
                    }
                    break;
                case 8:
                    // The selectAll flag picks whether the current tab's items are all selected or
                    // all cleared, and the right title button then shows the opposite action.
                    int select_all_index = pager.getCurrentItem();
                    if (selectAll) {
                        selectAll = false;
                        titleBar.setBtnRight(R.string.photo_select_all);
                        if (select_all_index == 0) {
                            videoFrag.setSelectCancel();
                        } else if (select_all_index == 1) {
                            lockFrag.setSelectCancel();
                        } else if (select_all_index == 2) {
                            lockFrag.setSelectCancel();
                        }
                    } else {
                        selectAll = true;
                        titleBar.setBtnRight(R.string.cancel_select);
                        if (select_all_index == 0) {
                            videoFrag.setSelectAll();
                        } else if (select_all_index == 1) {
                            lockFrag.setSelectAll();
                        } else if (select_all_index == 2) {
                            lockFrag.setSelectAll();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Pages titled video library and lock library; getCount follows the titles array, giving two
     * pages.
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {

        /**
         * Built from context when the adapter is created, which is after onCreate has set context.
         */
        private final String[] titles = {
                context.getResources().getString(R.string.video_library),
                context.getResources().getString(R.string.lock_library)
        };

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Each fragment is made once and kept in the activity's field, so handler cases reach
            // the same instance the pager shows; it receives the shared list object and the
            // handler.
            switch (position) {
                case 0:
                    if (videoFrag == null) {
                        videoFrag = new AlbumFileFrag(videoList, 1, handler);
                    }
                    return videoFrag;
                case 1:

                    if (lockFrag == null) {
                        lockFrag = new AlbumFileFrag(localList, 1, handler);
                    }
                    return lockFrag;
                case 2:
                    if (lockFrag == null) {
                        lockFrag = new AlbumFileFrag(localList, 1, handler);
                    }
                    return lockFrag;
                default:
                    return null;
            }
        }

    }

}
