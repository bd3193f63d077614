/*
 * Shows the files of the local folder FileUtil.LOCAL_FILE_PATH as a list of groups, each a grid of
 * thumbnails, and lets the user select files to delete or share. initAdapterList scans the folder
 * into listViewdatas and groups the files by the first eight characters of each name once
 * underscores are dropped, with the highest key first. An adapter is built on that list, and a
 * background task then fills in thumbnails, asking the list to redraw after each one. setSelect,
 * setCancer and setSelectAll switch flags on the same entities. The two buttons act on the names
 * held in the shared Commend.deleteFileList, which deleteUpdate consumes and clears.
 */
package com.solbetro.roprocam.fragment;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.garretro.trendvision.R;
import com.solbetro.roprocam.adapter.ListViewAdapter;
import com.solbetro.roprocam.util.BitmapUtil;
import com.solbetro.roprocam.util.Commend;
import com.solbetro.roprocam.util.FileUtil;
import com.solbetro.roprocam.util.TableDownloadFileInfoUtil;
import com.solbetro.roprocam.view.xToast;
import com.solbetro.roprocam.vo.BitmapEntity;
import com.solbetro.roprocam.vo.PhotoListViewEntity;
import com.solbetro.roprocam.vo.SDCardFileEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;

public class LocalLockedFrag extends Fragment {

    private ListView listview;
    private ListViewAdapter adapter;
    /**
     * One entry per group, highest key first; the adapter is handed this same list, so entity
     * changes show after notifyDataSetChanged or a new adapter.
     */
    private ArrayList<PhotoListViewEntity> listViewdatas;
    private LayoutInflater inflatere;
    private String rootPath;
    /**
     * Thumbnail edge in pixels, used for both width and height.
     */
    private int imageWeight;
    public LinearLayout downloadMenu;
    public ImageView downloadBtn, deleteBtn;
    private Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.photo_listview, container, false);
        this.inflatere = inflater;
        context = view.getContext();
        WindowManager wm = (WindowManager) view.getContext().getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        // Integer division of the display width, e.g. 1080 px gives 270 px, so about four
        // thumbnails fit across.
        imageWeight = width / 4;
        listViewdatas = new ArrayList<>();

        listview = (ListView) view.findViewById(R.id.listview);
        downloadMenu = (LinearLayout) view.findViewById(R.id.down_menu);
        downloadBtn = (ImageView) view.findViewById(R.id.downloadBtn);
        downloadBtn.setImageResource(R.mipmap.share_normal);
        deleteBtn = (ImageView) view.findViewById(R.id.deleteBtn);
        // Must run before the adapter is built and before the task starts, since both work on the
        // list it fills.
        initAdapterList();
        adapter = new ListViewAdapter(context, listViewdatas, 3, inflatere);
        listview.setAdapter(adapter);

        // The id picks the action in buttonOnclickListener.onClick: 0 deletes, 1 shares.
        deleteBtn.setOnClickListener(new buttonOnclickListener(0));
        downloadBtn.setOnClickListener(new buttonOnclickListener(1));

        // An AsyncTask instance can run only once, so each load creates a new one.
        AsyncLoadedImage asyncLoadedImage = new AsyncLoadedImage();
        asyncLoadedImage.execute();

        return view;
    }

    class AsyncLoadedImage extends AsyncTask<Object, Object, Object> {

        @Override
        protected Object doInBackground(Object... arg0) {
            // Walks the same entities the adapter shows; a bitmap set here appears on the next
            // redraw.
            for (int i = 0; i < listViewdatas.size(); i++) {
                PhotoListViewEntity list = listViewdatas.get(i);
                ArrayList<BitmapEntity> gridviewdatas = list.getGridviewdatas();
                for (int j = 0; j < gridviewdatas.size(); j++) {
                    BitmapEntity bitmapEntity = gridviewdatas.get(j);
                    Bitmap bitmap;
                    String filePath = bitmapEntity.getFilePath();
                    // Videos get a micro-kind frame thumbnail and other files a decoded image,
                    // both scaled to imageWeight square.
                    if (SDCardFileEntity.isVideoFile(filePath)) {
                        bitmap = BitmapUtil.getVideoThumbnail(filePath, imageWeight, imageWeight, MediaStore.Video.Thumbnails.MICRO_KIND);
                        // A video with no thumbnail is left without a bitmap and triggers no
                        // redraw, while the image branch stores its result even when it is null.
                        if (bitmap != null) {
                            bitmapEntity.setBitmap(bitmap);
                            // Each call reaches onProgressUpdate on the main thread, so the grid
                            // fills in one file at a time.
                            publishProgress();
                        }
                    } else {
                        bitmap = BitmapUtil.getImageThumbnail(filePath, imageWeight, imageWeight);
                        bitmapEntity.setBitmap(bitmap);
                        publishProgress();

                    }

                }
            }

            return null;
        }

        @Override
        public void onProgressUpdate(Object... values) {
            // Runs on the main thread, where the adapter may be told to redraw.
            addImage();
        }

        @Override
        protected void onPostExecute(Object result) {

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a set flag triggers a rescan; otherwise resuming keeps the current list and its
        // thumbnails.
        if (Commend.fresh_Local_Locked) {
            // initAdapterList appends, so without this clear every group would appear twice.
            listViewdatas.clear();
            initAdapterList();
            adapter = new ListViewAdapter(context, listViewdatas, 3, inflatere);
            listview.setAdapter(adapter);

            AsyncLoadedImage asyncLoadedImage = new AsyncLoadedImage();
            asyncLoadedImage.execute();

            // Reset so the next resume does not scan again unless something sets the flag anew.
            Commend.fresh_Local_Locked = false;
        }

    }

    /**
     * Enters selection mode: shows the menu, marks each group and then each item as selectable,
     * without marking any item as selected.
     */
    public void setSelect() {
        downloadMenu.setVisibility(View.VISIBLE);
        for (int i = 0; i < listViewdatas.size(); i++) {
            PhotoListViewEntity list = listViewdatas.get(i);
            list.setSetFlag(true);
        }
        adapter.notifyDataSetChanged();

        for (int i = 0; i < listViewdatas.size(); i++) {
            PhotoListViewEntity list = listViewdatas.get(i);
            ArrayList<BitmapEntity> gridviewdatas = list.getGridviewdatas();
            for (int j = 0; j < gridviewdatas.size(); j++) {
                BitmapEntity bitmapEntity = gridviewdatas.get(j);
                bitmapEntity.setSelectFlag(true);
            }
        }
        adapter.setSelect();
    }

    /**
     * Leaves selection mode and clears both the selected and selectable flags on every item, so no
     * earlier choice survives into the next selection.
     */
    public void setCancer() {
        downloadMenu.setVisibility(View.GONE);

        for (int i = 0; i < listViewdatas.size(); i++) {
            PhotoListViewEntity list = listViewdatas.get(i);
            list.setSetFlag(false);
        }
        adapter.notifyDataSetChanged();

        for (int i = 0; i < listViewdatas.size(); i++) {
            PhotoListViewEntity list = listViewdatas.get(i);
            ArrayList<BitmapEntity> gridviewdatas = list.getGridviewdatas();
            for (int j = 0; j < gridviewdatas.size(); j++) {
                BitmapEntity bitmapEntity = gridviewdatas.get(j);
                bitmapEntity.setSelect(false);
                bitmapEntity.setSelectFlag(false);
            }
        }

        adapter.selectCancer();
    }

    /**
     * Only the selected flag on every item is set here, in all groups; the selectable flag is not
     * touched.
     */
    public void setSelectAll() {

        for (int i = 0; i < listViewdatas.size(); i++) {
            PhotoListViewEntity list = listViewdatas.get(i);
            ArrayList<BitmapEntity> gridviewdatas = list.getGridviewdatas();
            for (int j = 0; j < gridviewdatas.size(); j++) {
                BitmapEntity bitmapEntity = gridviewdatas.get(j);
                bitmapEntity.setSelect(true);
            }
        }
        adapter.selectAll();
    }

    /**
     * Iterator.remove is used in both passes so entries can be dropped while walking the lists
     * without a ConcurrentModificationException.
     */
    public void deleteUpdate() {
        for (int i = 0; i < listViewdatas.size(); i++) {
            Iterator<BitmapEntity> itBitmapEntity = listViewdatas.get(i).getGridviewdatas().iterator();
            while (itBitmapEntity.hasNext()) {
                BitmapEntity entity = itBitmapEntity.next();
                String f = entity.getFileName();
                if (Commend.deleteFileList.contains(f)) {
                    itBitmapEntity.remove();
                }
            }
        }

        // A group whose items were all removed is dropped, so no empty group row is left.
        Iterator<PhotoListViewEntity> itPhotoListViewEntity = listViewdatas.iterator();
        while (itPhotoListViewEntity.hasNext()) {
            PhotoListViewEntity entity = itPhotoListViewEntity.next();
            if (entity.getGridviewdatas().size() == 0)
                itPhotoListViewEntity.remove();
        }
        // Cleared only after both passes have used it, so the next selection starts empty.
        Commend.deleteFileList.clear();
        adapter = new ListViewAdapter(context, listViewdatas, 3, inflatere);
        listview.setAdapter(adapter);

    }

    /**
     * Appends to listViewdatas and never clears it; callers clear first when rescanning.
     */
    public void initAdapterList() {

        // 获取本地文件路径
        rootPath = FileUtil.LOCAL_FILE_PATH;
        System.out.println(rootPath);
        File rootFile = new File(rootPath);
        // Maps each key to its files; dateList keeps each key once, because the Hashtable gives no
        // order.
        Hashtable<String, ArrayList<BitmapEntity>> listViewdataMap = new Hashtable<>();
        ArrayList<String> dateList = new ArrayList<>();
        String date = null;
        if (rootFile.isDirectory()) {
            File f[] = rootFile.listFiles();
            // Every entry in the folder is listed, whatever its type; no extension filter is
            // applied here. A folder that can't be read lists nothing.
            for (int i = 0; f != null && i < f.length; i++) {

                // 遍历该目录下所有文件
                String name = f[i].getName();
                String filePath = f[i].getAbsolutePath();
                // a name without eight characters of date is no recording of the camera
                if (name.replace("_", "").length() < 8) {
                    continue;
                }
                // 按文件名去掉"_"后的前8位日期分组
                date = name.replace("_", "").substring(0, 8);
                ArrayList<BitmapEntity> bitmapEntityList = listViewdataMap.get(date);
                // The first file with a key creates its list and records the key, so each key is
                // listed once.
                if (bitmapEntityList == null) {
                    bitmapEntityList = new ArrayList<>();
                    listViewdataMap.put(date, bitmapEntityList);
                    dateList.add(date);
                }
                BitmapEntity bitmapEntity = new BitmapEntity();
                bitmapEntity.setFileName(name);
                bitmapEntity.setFilePath(filePath);
                bitmapEntityList.add(bitmapEntity);
            }
        }

        // Sorting ascending and then reversing orders keys from highest to lowest, e.g. "12345679"
        // comes before "12345678".
        Collections.sort(dateList);
        Collections.reverse(dateList);
        for (int j = 0; j < dateList.size(); j++) {
            date = dateList.get(j);
            ArrayList<BitmapEntity> bitmapEntityList = listViewdataMap.get(date);
            PhotoListViewEntity list = new PhotoListViewEntity();
            list.setDate(date);
            // Each group holds the list object from the map, so removals in deleteUpdate change
            // what the adapter shows.
            list.setGridviewdatas(bitmapEntityList);
            listViewdatas.add(list);
        }

    }

    /**
     * One listener class serves both buttons, and the id given at construction picks the action.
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
                    // With nothing chosen, the user sees a toast and no dialog opens.
                    if (Commend.deleteFileList.size() == 0) {
                        xToast.makeText(context, context.getResources().getString(R.string.unselect_file)).show();
                        return;
                    } else {
                        LayoutInflater inflater = LayoutInflater.from(context);
                        View dialog = inflater.inflate(R.layout.notice_dialog, null);
                        TextView tx1 = (TextView) dialog.findViewById(R.id.dialog_title1);
                        tx1.setText(context.getResources().getString(R.string.confirm_delete_file));
                        AlertDialog.Builder mydiglog = new AlertDialog.Builder(
                                context).setTitle(null).setView(dialog);
                        // The positive button carries the cancel text and does nothing beyond
                        // closing the dialog; the deletion is on the negative button, labelled
                        // confirm.
                        mydiglog.setPositiveButton(context.getResources().getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {

                                    }
                                });
                        mydiglog.setNegativeButton(context.getResources().getString(R.string.confirm),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {

                                        // Each name is appended directly to this path, so the
                                        // result is a file in that folder only if the path ends
                                        // with a separator.
                                        String filePath = FileUtil.LOCAL_FILE_PATH;
                                        final TableDownloadFileInfoUtil util = new TableDownloadFileInfoUtil(context);
                                        for (int i = 0; i < Commend.deleteFileList.size(); i++) {
                                            Log.i("info", filePath + Commend.deleteFileList.get(i));
                                            File file = new File(filePath + Commend.deleteFileList.get(i));
                                            boolean success = file.delete();
                                            // The database row matching the name under "localname"
                                            // is removed only when the file was actually deleted.
                                            if (success) {
                                                util.delete("localname", Commend.deleteFileList.get(i));
                                            }
                                        }
                                        // Drops the chosen names from the shown list and clears
                                        // the selection.
                                        deleteUpdate();
                                    }

                                });
                        mydiglog.show();
                    }

                    break;
                case 1:
                    Log.i("info", "--------------Share---------------");
                    if (Commend.deleteFileList.size() == 0) {
                        xToast.makeText(context, context.getResources().getString(R.string.unselect_file)).show();
                        return;
                    } else if (Commend.deleteFileList.size() > 1) {
                        xToast.makeText(context, context.getResources().getString(R.string.video_share)).show();
                        return;
                    }
                    ArrayList<Uri> imageUris = new ArrayList<Uri>();

                    // The shared file is the selected name in LOCAL_FILE_PATH, where this list's
                    // files are, handed on through the file provider.
                    String filePath = FileUtil.LOCAL_FILE_PATH;
                    for (int i = 0; i < Commend.deleteFileList.size(); i++) {
                        // The authority is the package name plus ".fileprovider", which has to
                        // match the provider declared for the app, or getUriForFile throws.
                        imageUris.add(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(filePath + Commend.deleteFileList.get(i))));
                    }

                    // With the check above, the list here holds one URI, so the single-file branch
                    // is the one taken.
                    boolean multiple = imageUris.size() > 1;

                    Intent intent = new Intent(
                            multiple ? Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND);
                    if (multiple) {
                        // The wildcard type lets the chooser offer apps for both images and
                        // videos.
                        intent.setType("*/*");
                        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
                    } else {
                        intent.setType("*/*");
                        intent.putExtra(Intent.EXTRA_STREAM, imageUris.get(0));
                    }
                    startActivity(Intent.createChooser(intent, "Share"));
                    break;
            }
        }

    }

    /**
     * Inserts one MediaStore image row per chosen name, pointing at that name under
     * IMAGE_FILE_PATH, and returns the row URIs; a name whose insert throws is printed and
     * skipped, so the result can be shorter than the selection.
     */
    private ArrayList<Uri> getUriListForImages() {
        ArrayList<Uri> res = new ArrayList<Uri>();
        String dir = FileUtil.IMAGE_FILE_PATH;
        if (Commend.deleteFileList.size() == 0) {
            return res;
        }
        for (int i = 0; i < Commend.deleteFileList.size(); i++) {
            String name = Commend.deleteFileList.get(i);
            try {

                // The capacity of seven matches the seven values put below.
                final ContentValues values = new ContentValues(7);

                values.put(MediaStore.Images.ImageColumns.TITLE, name);

                values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, name);

                values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, new Date().getTime());

                values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");

                // The bucket id is the hash code of the folder path string, so every row from one
                // folder shares it.
                values.put(MediaStore.Images.ImageColumns.BUCKET_ID, dir.hashCode());

                values.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, name);

                values.put("_data", dir + name);

                Uri uri = context.getApplicationContext().getContentResolver()
                        .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                res.add(uri);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return res;
    }

    /**
     * Called from onProgressUpdate on the main thread after each thumbnail is stored.
     */
    private void addImage() {
        adapter.notifyDataSetChanged();
    }
}
