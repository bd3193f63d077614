/*
 * Lists the locally stored video files as rows grouped by a key taken from each file name, loads
 * their thumbnails in the background, and lets the user delete or share the chosen files.
 * initAdapterList scans the video directory into listViewdatas, which ListViewAdapter renders;
 * AsyncLoadedImage then attaches decoded thumbnails to the same entities and refreshes the adapter
 * after each one. Selection flags live on the entities, while the chosen file names are read from
 * the shared Commend.deleteFileList, which both buttons consume. onResume rescans only when
 * Commend.fresh_Local_Video is set.
 */
package com.solbetro.roprocam.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.garretro.trendvision.R;
import com.solbetro.roprocam.adapter.ListViewAdapter;
import com.solbetro.roprocam.util.Commend;
import com.solbetro.roprocam.util.FileUtil;
import com.solbetro.roprocam.util.TableDownloadFileInfoUtil;
import com.solbetro.roprocam.view.xToast;
import com.solbetro.roprocam.vo.BitmapEntity;
import com.solbetro.roprocam.vo.PhotoListViewEntity;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;

public class LocalVideoFrag extends Fragment {

    private Context context;
    // 要显示图片的集合
    private ArrayList<PhotoListViewEntity> listViewdatas;
    private ListView listview;
    private ListViewAdapter adapter;
    private String rootPath;
    public LinearLayout downloadMenu;

    public ImageView downloadBtn;// 下载
    public ImageView deleteBtn;// 删除
    private int imageWeight;
    private LayoutInflater inflatere;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.photo_listview, container, false);
        // The inflater is kept so the adapters rebuilt later in onResume and deleteUpdate get the
        // same one.
        inflatere = inflater;
        context = view.getContext();
        // 获得屏幕像素
        DisplayMetrics outMetrics = new DisplayMetrics();
        WindowManager manager = (WindowManager) view.getContext().getSystemService(Context.WINDOW_SERVICE);
        manager.getDefaultDisplay().getMetrics(outMetrics);
        int width = outMetrics.widthPixels;
        // Integer division gives a quarter of the screen width, for example 1080 pixels wide gives
        // 270.
        imageWeight = width / 4;
        listViewdatas = new ArrayList<PhotoListViewEntity>();
        listview = (ListView) view.findViewById(R.id.listview);
        downloadMenu = (LinearLayout) view.findViewById(R.id.down_menu);
        downloadBtn = (ImageView) view.findViewById(R.id.downloadBtn);
        // This button shows a share icon and its listener (id 1) shares rather than downloads.
        downloadBtn.setImageResource(R.mipmap.share_normal);
        deleteBtn = (ImageView) view.findViewById(R.id.deleteBtn);
        // The list is filled before the adapter is built because the adapter is handed this same
        // list reference.
        initAdapterList();
        adapter = new ListViewAdapter(context, listViewdatas, 2, this.inflatere);
        listview.setAdapter(adapter);
        // 按钮事件
        deleteBtn.setOnClickListener(new buttonOnclickListener(0));
        downloadBtn.setOnClickListener(new buttonOnclickListener(1));

        // Rows appear first without bitmaps; thumbnails fill in as the background task decodes
        // them.
        new AsyncLoadedImage().execute();// 加载缩略图到内存
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (Commend.fresh_Local_Video) {
            // initAdapterList only appends, so the old rows are cleared first to avoid duplicates.
            listViewdatas.clear();
            initAdapterList();
            adapter = new ListViewAdapter(context, listViewdatas, 2, inflatere);
            listview.setAdapter(adapter);
            new AsyncLoadedImage().execute();
            // Resetting the flag keeps later resumes from rescanning the directory.
            Commend.fresh_Local_Video = false;
        }
    }

    // 设置显示CheckBox
    public void setSelect() {
        downloadMenu.setVisibility(View.VISIBLE);
        for (int i = 0; i < listViewdatas.size(); i++) {
            PhotoListViewEntity data = listViewdatas.get(i);
            data.setSetFlag(true);
        }
        adapter.notifyDataSetChanged();
        for (int i = 0; i < listViewdatas.size(); i++) {
            ArrayList<BitmapEntity> bit = listViewdatas.get(i).getGridviewdatas();
            for (int j = 0; j < bit.size(); j++) {
                BitmapEntity entity = bit.get(j);
                entity.setSelectFlag(true);
            }
        }
        adapter.setSelect();
    }

    // 设置取消CheckBox
    public void setCancer() {
        downloadMenu.setVisibility(View.GONE);
        for (int i = 0; i < listViewdatas.size(); i++) {
            PhotoListViewEntity data = listViewdatas.get(i);
            data.setSetFlag(false);
        }
        adapter.notifyDataSetChanged();
        for (int i = 0; i < listViewdatas.size(); i++) {
            ArrayList<BitmapEntity> bit = listViewdatas.get(i).getGridviewdatas();
            for (int j = 0; j < bit.size(); j++) {
                BitmapEntity entity = bit.get(j);
                entity.setSelect(false);
                entity.setSelectFlag(false);
            }
        }
        adapter.selectCancer();
    }

    /**
     * Marks every thumbnail in every row as selected before telling the adapter.
     */
    public void setSelectAll() {
        for (int i = 0; i < listViewdatas.size(); i++) {
            ArrayList<BitmapEntity> bit = listViewdatas.get(i).getGridviewdatas();
            for (int j = 0; j < bit.size(); j++) {
                BitmapEntity entity = bit.get(j);
                entity.setSelect(true);
            }
        }
        adapter.selectAll();
    }

    /**
     * Removes each entity whose file name is in Commend.deleteFileList, whether or not its file
     * was actually deleted, then drops rows left empty, clears the shared list and rebuilds the
     * adapter.
     */
    public void deleteUpdate() {
        for (int i = 0; i < listViewdatas.size(); i++) {
            ArrayList<BitmapEntity> bit = listViewdatas.get(i).getGridviewdatas();
            Iterator<BitmapEntity> it = bit.iterator();
            while (it.hasNext()) {
                BitmapEntity entity = it.next();
                String fileName = entity.getFileName();
                if (Commend.deleteFileList.contains(fileName)) {
                    it.remove();
                }
            }
        }
        // A second pass is needed because emptying happens in the first; a row whose two files
        // were both deleted reaches size 0 here and is removed.
        Iterator<PhotoListViewEntity> iter = listViewdatas.iterator();
        while (iter.hasNext()) {
            PhotoListViewEntity lv = iter.next();
            if (lv.getGridviewdatas().size() == 0) {
                iter.remove();
            }
        }
        // Clearing after removal keeps stale names from affecting the next delete or share.
        Commend.deleteFileList.clear();
        adapter = new ListViewAdapter(context, listViewdatas, 2, inflatere);
        listview.setAdapter(adapter);
    }

    // 加载本地视频到内存
    public void initAdapterList() {
        ArrayList<BitmapEntity> bitlist;
        rootPath = FileUtil.VIDEO_FILE_PATH;
        System.out.println(rootPath);
        File file = new File(rootPath);
        Hashtable<String, ArrayList<BitmapEntity>> ht = new Hashtable<String, ArrayList<BitmapEntity>>();
        ArrayList<String> keylist = new ArrayList<String>();
        // If the path is not a directory, nothing is added and the list shows no rows.
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (int i = 0; i < files.length; i++) {
                String fileName = files[i].getName();
                String filePath = files[i].getAbsolutePath();
                // The grouping key is the first eight characters once underscores are removed, so
                // "ab_cd_efgh_ij.MP4" gives "abcdefgh"; a name with fewer than eight such
                // characters makes substring throw.
                String date = fileName.replace("_", "").substring(0, 8);


                // Files with the same key share one list, and keylist records each key only once,
                // when it is first seen.
                bitlist = ht.get(date);
                if (bitlist == null) {
                    bitlist = new ArrayList<>();
                    ht.put(date, bitlist);
                    keylist.add(date);
                }
                BitmapEntity entity = new BitmapEntity();
                entity.setFileName(fileName);
                entity.setFilePath(filePath);
                bitlist.add(entity);

            }
        }
        // Sorting then reversing orders the keys by descending string value, so "b1" comes before
        // "a9".
        Collections.sort(keylist);
        Collections.reverse(keylist);
        for (int i = 0; i < keylist.size(); i++) {
            String key = keylist.get(i);
            bitlist = ht.get(key);
            PhotoListViewEntity pl = new PhotoListViewEntity();
            pl.setDate(key);
            pl.setGridviewdatas(bitlist);
            listViewdatas.add(pl);
        }

    }

    // 内部类，异步加载缩略图进内存
    class AsyncLoadedImage extends AsyncTask<Object, Object, Object> {

        @Override
        protected Object doInBackground(Object... params) {

            // Each thumbnail is looked up in the thumbnail directory by the video name before its
            // first dot plus ".JPG".
            String thumbPath = null;

            for (int i = 0; i < listViewdatas.size(); i++) {
                ArrayList<BitmapEntity> bitmapList = listViewdatas.get(i).getGridviewdatas();
                for (int j = 0; j < bitmapList.size(); j++) {
                    BitmapEntity bitmapEntity = bitmapList.get(j);
                    String path = bitmapEntity.getFilePath();

                    try {
                        String fileName = bitmapEntity.getFileName();
                        // For "clip.MP4" this yields "clip", so the thumbnail path ends in
                        // "clip.JPG"; a name with no dot makes indexOf return -1 and substring
                        // throw.
                        fileName = fileName.substring(0, fileName.indexOf("."));
                        thumbPath = FileUtil.THUMB_FILE_PATH + fileName + ".JPG";
                        File file = new File(thumbPath);
                        // A missing thumbnail leaves the entity without a bitmap and publishes no
                        // progress.
                        if (file.exists()) {
                            Bitmap mbitmap = BitmapFactory.decodeStream(new FileInputStream(file));
                            bitmapEntity.setBitmap(mbitmap);
                            // Each decoded thumbnail triggers onProgressUpdate on the UI thread,
                            // which redraws the list through addImage.
                            publishProgress();
                        }
                    } catch (Exception e) {
                    }
                }
            }
            return null;
        }

        @Override
        public void onProgressUpdate(Object... progress) {
            addImage();
        }

        @Override
        protected void onPostExecute(Object result) {
        }
    }

    // 增加图片到列表
    private void addImage() {
        adapter.notifyDataSetChanged();
    }

    /**
     * An id of 0 handles deletion and 1 handles sharing; other ids do nothing.
     */
    class buttonOnclickListener implements View.OnClickListener {

        private int id;

        public buttonOnclickListener(int id) {
            this.id = id;
        }

        @Override
        public void onClick(View v) {
            switch (id) {
                case 0:
                    // With nothing selected, only a toast is shown and no dialog opens.
                    if (Commend.deleteFileList.size() == 0) {
                        xToast.makeText(context, context.getResources().getString(R.string.unselect_file)).show();
                    } else {
                        View view = LayoutInflater.from(context).inflate(R.layout.notice_dialog, null);
                        ((TextView) view.findViewById(R.id.dialog_title1))
                                .setText(context.getResources().getString(R.string.confirm_delete_file));
                        // The positive button carries the cancel label and does nothing; the
                        // negative button carries the confirm label and performs the deletion.
                        new AlertDialog.Builder(context).setTitle(null).setView(view)
                                .setPositiveButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).setNegativeButton(context.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Each name in Commend.deleteFileList is resolved against the
                                // video directory; its file is deleted, then its thumbnail.
                                String path = FileUtil.VIDEO_FILE_PATH;
                                TableDownloadFileInfoUtil downtableUtil = new TableDownloadFileInfoUtil(context);
                                for (int i = 0; i < Commend.deleteFileList.size(); i++) {
                                    Log.i("info", path + Commend.deleteFileList.get(i));
                                    File file = new File(path + Commend.deleteFileList.get(i));
                                    boolean b = file.delete();
                                    // The download record keyed by "localname" is removed only
                                    // when the video file was really deleted.
                                    if (b) {
                                        downtableUtil.delete("localname", Commend.deleteFileList.get(i));
                                    }
                                    //删除本地缩略图
                                    String thumbPath = FileUtil.THUMB_FILE_PATH;
                                    String thumbname = Commend.deleteFileList.get(i);
                                    // The thumbnail name is derived the same way as when loading,
                                    // so "clip.MP4" removes "clip.JPG".
                                    thumbname = thumbname.substring(0, thumbname.indexOf("."));
                                    thumbname = thumbname + ".JPG";
                                    File thumbFile = new File(thumbPath + thumbname);
                                    if (thumbFile.exists()) {
                                        thumbFile.delete();
                                    }
                                }
                                // The list is refreshed once after all files are processed, which
                                // also clears the shared selection.
                                deleteUpdate();
                            }
                        }).show();
                    }
                    break;
                case 1:
                    Log.i("info", "--------------Share---------------");
                    // Exactly one file may be shared; more than one only shows a toast.
                    if (Commend.deleteFileList.size() == 0) {
                        xToast.makeText(context, context.getResources().getString(R.string.unselect_file)).show();
                    } else if (Commend.deleteFileList.size() > 1) {
                        xToast.makeText(context, context.getResources().getString(R.string.video_share)).show();
                    } else {
                        ArrayList<Uri> imageUris = new ArrayList<Uri>();
                        String path = FileUtil.VIDEO_FILE_PATH;
                        for (int i = 0; i < Commend.deleteFileList.size(); i++) {
                            File imageFile = new File(path + Commend.deleteFileList.get(i));
                            Uri imageUri = Uri.fromFile(imageFile);
                            imageUris.add(imageUri);
                        }
                        // Because only a single selection reaches this point, the list holds one
                        // URI, b is false and the single-stream ACTION_SEND form is used.
                        boolean b = imageUris.size() > 1;
                        Intent shareIntent = new Intent(
                                (b ? Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND));
                        if (b) {
                            shareIntent.setType("*/*");
                            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
                        } else {
                            shareIntent.setType("*/*");
                            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUris.get(0));
                        }
                        // The chooser lets the user pick the app that receives the shared video.
                        startActivity(Intent.createChooser(shareIntent, "Share"));
                    }
                    break;
                default:
                    break;
            }
        }
    }

}
