/*
 * Lists image entries from a camera's SD card, marks those already recorded as downloaded, and
 * lets the user select items to batch download or delete. The fragment holds the entity list and a
 * list of selected positions stored as decimal strings. The adapter, list rows and worker threads
 * report back through an inner Handler, whose message codes drive list refreshes, progress dialogs
 * and toasts. Selection counts go to the parent handler as message 5, and confirming a download or
 * delete sends it message 4. Deletion runs on a background thread that replaces the list and posts
 * message 3.
 */
package com.solbetro.roprocam.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.garretro.trendvision.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.solbetro.roprocam.adapter.DownloadImageListAdapter;
import com.solbetro.roprocam.util.DownloadManager1;
import com.solbetro.roprocam.util.HttpUtils;
import com.solbetro.roprocam.util.TableDownloadFileInfoUtil;
import com.solbetro.roprocam.util.Utils;
import com.solbetro.roprocam.util.hisi.LuHisiDataCenter;
import com.solbetro.roprocam.view.AlertDialog;
import com.solbetro.roprocam.view.xToast;
import com.solbetro.roprocam.vo.SDCardFileEntity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import x1.Studio.Xml.ParseXml;

public class DownLoadImageFrag extends Fragment {

    /**
     * Entries shown by the list; positions in selectItem index into it. Once a background delete
     * succeeds, this field is replaced with a filtered list.
     */
    public ArrayList<SDCardFileEntity> imageList;
    public View view;
    public ListView listview;
    /**
     * Static, so every instance shares it; it is reassigned from the inflated view on each
     * onCreateView and used by dialogs, toasts and the database helper.
     */
    public static Context context;
    public DownLoadImageHandler imageFragFHandler;
    public DownloadImageListAdapter adapter;
    public ProgressDialog dialog;
    public LinearLayout downlayout;
    public ImageView downloadBtn;
    public ImageView deleteBtn;
    public TextView downloadselectnumber;
    /**
     * Selected positions held as strings, e.g. "0" and "3". Because the elements are Strings,
     * remove(String) removes by value rather than by index.
     */
    public ArrayList<String> selectItem;
    private TextView nofileText;
    /**
     * Parent handler: receives what 4 when a download or delete is confirmed, and what 5 with the
     * counts from sendSelectedChange.
     */
    private Handler topHandler;
    /**
     * The pattern "###.00" always prints two decimals, e.g. 3.5 gives "3.50", and leaves out a
     * zero integer part, so 0.5 gives ".50".
     */
    public DecimalFormat df2 = new DecimalFormat("###.00");
    private ImageLoader imageLoader = ImageLoader.getInstance();

    public DownLoadImageFrag() {

    }

    /**
     * Keeps a reference to the caller's list, not a copy, so flags set here are visible through
     * the caller's list until deleteThread swaps the field.
     */
    @SuppressLint("ValidFragment")
    public DownLoadImageFrag(ArrayList<SDCardFileEntity> images, Handler topHandler) {
        this.imageList = images;
        this.topHandler = topHandler;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.download_listview, container, false);
        listview = (ListView) view.findViewById(R.id.downloadlistview);
        context = view.getContext();
        imageFragFHandler = new DownLoadImageHandler();
        downlayout = (LinearLayout) view.findViewById(R.id.down_menu);
        downloadBtn = (ImageView) view.findViewById(R.id.downloadBtn);
        deleteBtn = (ImageView) view.findViewById(R.id.deleteBtn);
        downloadselectnumber = (TextView) view.findViewById(R.id.downloadselectnumber);
        nofileText = (TextView) view.findViewById(R.id.nofileText);

        // Runs before the adapter is built, so finished downloads already show as finished on the
        // first render; it needs the context assigned above.
        initDataList();

        Log.i("downloadImageFramg", String.valueOf(imageList.size()));
        if (imageList.size() > 0) {
            nofileText.setVisibility(View.GONE);
        }
        // The adapter gets this fragment and the inner handler so rows can post messages 2, 4, 7
        // and 9 back here.
        adapter = new DownloadImageListAdapter(this, imageList, imageFragFHandler, imageLoader);
        adapter.setListView(listview);
        listview.setAdapter(adapter);

        ImageLoaderConfiguration config = new ImageLoaderConfiguration
                .Builder(view.getContext().getApplicationContext()).build();
        imageLoader.init(config);
        // With both flags true, image loading pauses while the list is scrolled and while it is
        // flung.
        listview.setOnScrollListener(new PauseOnScrollListener(imageLoader, true, true));
        // Created fresh each time the view is built, so a selection does not survive view
        // recreation.
        selectItem = new ArrayList<String>();
        return view;
    }

    /**
     * Builds a new horizontal progress dialog on the shared context. Back dismisses it but a touch
     * outside does not, and both listeners do nothing. Message 7 calls this every time it shows a
     * dialog.
     */
    public void initDialog() {
        dialog = new ProgressDialog(context);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
    }

    /**
     * Marks entries already downloaded. The table's query result is tested for the name and time
     * joined together, e.g. "a.jpg" and "120000" give "a.jpg120000". A match sets the finished
     * state and the local name stored in the table.
     */
    public void initDataList() {
        TableDownloadFileInfoUtil tableDownload = new TableDownloadFileInfoUtil(context);
        List downlist = tableDownload.query();
        for (int i = 0; i < imageList.size(); i++) {
            SDCardFileEntity sdCardInfo = imageList.get(i);
            String name = sdCardInfo.getName();
            String time = sdCardInfo.getTime();
            if (downlist.contains(name + time)) {
                sdCardInfo.setDownloadStatus(DownloadManager1.DOWNLOAD_STATE_FINISH);
                sdCardInfo.setLocalname(tableDownload.queryLocalName(name, time));
            }
        }
    }

    /**
     * 删除图片弹框
     */
    public void setDeletBtnOnclick() {
        // The confirm dialog appears only when something is selected. On confirm the parent gets
        // message 4 and deleteThread runs on a new thread.
        if (selectItem.size() > 0) {
            AlertDialog dialog = new AlertDialog(context).builder();
            dialog.setTitle(context.getResources().getString(R.string.notice)).
                    setMsg(context.getResources().getString(R.string.confirm_delete_file))
                    .setPositiveButton(context.getResources().getString(R.string.confirm), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            topHandler.sendEmptyMessage(4);
                            new Thread(new deleteThread()).start();
                        }
                    }).setNegativeButton(context.getResources().getString(R.string.cancel), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            }).show();
        } else {
            xToast.makeText(context, context.getResources().getString(R.string.select_no_file)).show();
        }
    }


    /**
     * 下载图片弹框
     */
    public void setDownloadBtnOnclick() {
        // Passes the live selectItem list, not a copy, to the adapter's batch download.
        if (selectItem.size() > 0) {
            AlertDialog dialog = new AlertDialog(context).builder();
            dialog.setTitle(context.getResources().getString(R.string.notice)).
                    setMsg(context.getResources().getString(R.string.confirm_download_file))
                    .setPositiveButton(context.getResources().getString(R.string.confirm), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            topHandler.sendEmptyMessage(4);
                            adapter.batchDownload(selectItem);
                        }
                    }).setNegativeButton(context.getResources().getString(R.string.cancel), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            }).show();
        } else {
            xToast.makeText(context, context.getResources().getString(R.string.select_no_file)).show();
        }
    }


    /**
     * Tag 1 leaves select mode but keeps the select flags and selectItem. Any other value clears
     * the selection, puts every entry in select mode and reports a selected count of zero.
     */
    public void changeMode(int viewTag) {
        if (viewTag == 1) {
            for (int i = 0; i < imageList.size(); i++) {
                imageList.get(i).setSelectMode(false);
            }
        } else {
            selectItem.clear();
            for (int i = 0; i < imageList.size(); i++) {
                SDCardFileEntity image = imageList.get(i);
                image.setSelect(false);
                image.setSelectMode(true);
            }
            sendSelectedChange();
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Built without a Looper inside onCreateView, so it binds to the main thread's looper and runs
     * every case on the UI thread.
     */
    class DownLoadImageHandler extends Handler {

        public DownLoadImageHandler() {
        }

        public DownLoadImageHandler(Looper L) {
            super(L);
        }

        @Override
        public void handleMessage(Message msg) {
            Log.d("DownLoadImageHandler", "handleMessage......:" + msg.what);
            super.handleMessage(msg);
            // process incoming messages here
            switch (msg.what) {
                case 1:
                    notifyDataSetChange();
                    break;
                case 2:
                    // The sender has already flipped the row's select flag; ListItemChange brings
                    // selectItem into line with it.
                    int position = msg.arg1;
                    ListItemChange(position);
                    break;
                case 3:
                    // Follows deleteThread's list swap: the adapter is pointed at the new list,
                    // flags are cleared, the index map is rebuilt because positions have shifted,
                    // and the menu is hidden.
                    if (imageList.size() == 0) {
                        nofileText.setVisibility(View.VISIBLE);
                    }
                    adapter.listViewdatas = imageList;
                    for (int i = 0; i < imageList.size(); i++) {
                        SDCardFileEntity sdCard = imageList.get(i);
                        sdCard.setSelect(false);
                    }
                    notifyDataSetChange();
                    adapter.initIndexMap();
                    downlayout.setVisibility(View.GONE);
                    xToast.makeText(context, context.getResources().getString(R.string.delete_success)).show();
                    break;
                case 4:
                    // arg1 is the row position and arg2 the progress value stored on that entity
                    // before the refresh.
                    int status_position = msg.arg1;
                    int status_down = msg.arg2;
                    SDCardFileEntity fileEntity = imageList.get(status_position);
                    fileEntity.setDownProgress(status_down);
                    adapter.listViewdatas = imageList;
                    notifyDataSetChange();
                    break;
                case 7:
                    int show_position = msg.arg1;
                    SDCardFileEntity sdCardFileEntity_show = adapter.listViewdatas.get(show_position);
                    // Any open dialog is dismissed and a fresh one built, so only one progress
                    // dialog shows at a time. The entry is read from the adapter's data, not from
                    // imageList.
                    if (dialog == null) {
                        initDialog();
                        dialog.setMessage("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd" + sdCardFileEntity_show.getName());
                        dialog.show();
                    } else {
                        dialog.dismiss();
                        initDialog();
                        dialog.setMessage("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd" + sdCardFileEntity_show.getName());
                        dialog.show();
                    }
                    break;
                case 8:
                    // Closes the dialog built by the last message 7.
                    dialog.dismiss();
                    xToast.makeText(context, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd!").show();
                    break;
                case 9:
                    // Each stored position is parsed back with Integer.valueOf and must still be a
                    // valid index into imageList.
                    for (int i = 0; i < selectItem.size(); i++) {
                        String key = selectItem.get(i);
                        SDCardFileEntity entity = imageList.get(Integer.valueOf(key));
                        entity.setSelect(false);
                    }
                    adapter.listViewdatas = imageList;
                    adapter.notifyDataSetChanged();
                    selectItem.clear();
                    downlayout.setVisibility(View.GONE);
                    break;
                case 10:
                    xToast.makeText(context, context.getResources().getString(R.string.delete_fail)).show();
                    break;
                case 11:
                    xToast.makeText(context, context.getResources().getString(R.string.delete_protect_file)).show();
                    break;
            }
        }
    }

    /**
     * Sends the total and selected counts as arg1 and arg2, e.g. 12 images with 3 selected gives
     * 12 and 3.
     */
    public void sendSelectedChange() {
        Message message = new Message();
        message.what = 5;
        message.arg1 = imageList.size();
        message.arg2 = selectItem.size();
        topHandler.sendMessage(message);
    }

    /**
     * The contains check keeps duplicates out. Removing a position that is not there leaves the
     * list unchanged, and the count is reported either way.
     */
    public void ListItemChange(int position) {
        SDCardFileEntity entity = imageList.get(position);
        if (entity.isSelect()) {
            if (!selectItem.contains(String.valueOf(position))) {
                selectItem.add(String.valueOf(position));
            }
        } else {
            selectItem.remove(String.valueOf(position));
        }
        sendSelectedChange();
    }


    /**
     * Runs off the UI thread and reads selectItem and imageList directly from the fragment.
     */
    class deleteThread extends Thread {
        /**
         * result keeps the latest delete's return code; succFlag becomes 0 as soon as any single
         * delete returns 0.
         */
        private int result = -1;
        private int succFlag = -1;
        private ArrayList<String> deleteFailList = new ArrayList<String>();

        @Override
        public void run() {
            Looper.prepare();
            for (int i = 0; i < selectItem.size(); i++) {
                String index = selectItem.get(i);
                SDCardFileEntity entity = imageList.get(Integer.valueOf(index));
                String deleteFilePath = entity.getPath();
                // For this device type, backslashes become %5c before the path replaces
                // FileNameXXX in the URL template, e.g. DCIM\x.JPG becomes DCIM%5cx.JPG. The XML
                // reply is parsed, and 0 means the delete succeeded.
                if (Utils.g_deviceType == Utils.LuDeviceType_nvt) {
                    deleteFilePath = deleteFilePath.replace("\\", "%5c");
                    String url = HttpUtils.deleteOneFile.replace("FileNameXXX", deleteFilePath);
                    String resultStr = HttpUtils.submitGetData(url);
                    result = new ParseXml().readStringXmlOut(resultStr);
                    if (result != 0) {
                        deleteFailList.add(index);
                    } else {
                        succFlag = 0;
                    }
                } else if (Utils.g_deviceType == Utils.LuDeviceType_hisi) {
                    // A non-zero return marks this index as failed. For a device type matching
                    // neither branch, no index is recorded, so neither outcome below runs and no
                    // message is sent.
                    result = LuHisiDataCenter.deleteFile(null,deleteFilePath);
                    if (result != 0) {
                        deleteFailList.add(index);
                    } else {
                        succFlag = 0;
                    }
                }
            }

            // Reached when every selected delete failed; message 11 shows the protected-file
            // toast.
            if (deleteFailList.size() == selectItem.size()) {
                // With an empty selection both sizes are 0, so this path is also taken.
                imageFragFHandler.sendEmptyMessage(11);
            } else if (succFlag == 0) {
                // The list is rebuilt only if at least one delete returned 0. Unselected items
                // are kept, and so are selected items whose delete failed, so the kept items stay
                // in their original order.
                ArrayList<SDCardFileEntity> newImageList = new ArrayList<SDCardFileEntity>();
                for (int n = 0; n < imageList.size(); n++) {
                    SDCardFileEntity entity = imageList.get(n);
                    if (!selectItem.contains(String.valueOf(n))) {
                        newImageList.add(entity);
                    } else {
                        if (deleteFailList.contains(String.valueOf(n))) {
                            newImageList.add(entity);
                        }
                    }
                }
                // Example: four entries with "1" and "2" selected and the delete of 2 failing
                // gives a new list of the original entries 0, 2 and 3. The selection is then
                // cleared because its positions no longer match.
                imageList = newImageList;
                Message message = new Message();
                message.what = 3;
                imageFragFHandler.sendMessage(message);
                selectItem.clear();
            }
        }
    }

    /**
     * Qualified with the outer instance because the inner handler and threads call it.
     */
    public void notifyDataSetChange() {
        DownLoadImageFrag.this.adapter.notifyDataSetChanged();
    }

    /**
     * Flags every entry and adds each missing position once, then refreshes the list and reports
     * the new count.
     */
    public void selectAll() {
        for (int i = 0; i < imageList.size(); i++) {
            SDCardFileEntity entity = imageList.get(i);
            entity.setSelect(true);
            if (!selectItem.contains(String.valueOf(i))) {
                selectItem.add(String.valueOf(i));
            }
        }
        adapter.notifyDataSetChanged();
        sendSelectedChange();
    }

    /**
     * Clears every flag and removes each position string, so selectItem ends empty and the parent
     * gets a selected count of zero.
     */
    public void selectCancer() {
        for (int i = 0; i < imageList.size(); i++) {
            SDCardFileEntity entity = imageList.get(i);
            entity.setSelect(false);
            if (selectItem.contains(String.valueOf(i))) {
                selectItem.remove(String.valueOf(i));
            }
        }
        adapter.notifyDataSetChanged();
        sendSelectedChange();
    }

    /**
     * For each entry, fetches the image by placing its name into the URL template and decodes the
     * stream into a bitmap. The bitmap is null if decoding fails. Only one message 1 is sent,
     * after the whole list is processed.
     */
    class initfileList extends Thread {
        @Override
        public void run() {
            for (int i = 0; i < imageList.size(); i++) {
                SDCardFileEntity entity = imageList.get(i);
                String originalPath = entity.getName();
                String getURL = HttpUtils.getImageFilesImage.replace("FileNameXXX", originalPath);
                InputStream instream = HttpUtils.getInptStream(getURL);
                Bitmap bitmap = BitmapFactory.decodeStream(instream);
                entity.setBitmap(bitmap);
            }
            Message message = new Message();
            message.what = 1;
            imageFragFHandler.sendMessage(message);
        }
    }

    /**
     * Copies the stream in chunks of up to 8192 bytes and writes only the bytes actually read. For
     * example, 20000 bytes read in full chunks arrive as 8192, 8192 and 3616, and the logged
     * running total ends at 20000. Both streams are closed after the end of the stream is reached.
     */
    public void inputstreamtofile(InputStream ins, File file) throws Exception {
        OutputStream os = new FileOutputStream(file);
        int bytesRead = 0;
        byte[] buffer = new byte[8192];
        int allLenth = 0;
        while ((bytesRead = ins.read(buffer, 0, 8192)) != -1) {
            allLenth = allLenth + bytesRead;
            Log.i("DownLoadImageHandler", allLenth + "");
            os.write(buffer, 0, bytesRead);
        }
        os.close();
        ins.close();
    }
}
