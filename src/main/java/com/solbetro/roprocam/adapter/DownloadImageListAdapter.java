/*
 * Shows files listed on the camera as downloadable rows: name, time, size in megabytes, a
 * thumbnail fetched over HTTP, a select toggle and a download button whose look follows each
 * SDCardFileEntity's download state. Downloads run through the DownloadManager1 singleton, whose
 * progress messages arrive at mHandler. mHandler finds the row through listIndexMap, copies
 * progress, state and local name into the entity, records finished files in the download table and
 * redraws only that row with updateView. Select clicks are reported to the owning fragment's
 * handler, and finished rows open ImagePager2Activity on the downloaded images.
 */
package com.solbetro.roprocam.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garretro.trendvision.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.solbetro.roprocam.activity.ImagePager2Activity;
import com.solbetro.roprocam.fragment.DownLoadImageFrag;
import com.solbetro.roprocam.util.DownloadManager1;
import com.solbetro.roprocam.util.FileUtil;
import com.solbetro.roprocam.util.HttpUtils;
import com.solbetro.roprocam.util.TableDownloadFileInfoUtil;
import com.solbetro.roprocam.vo.DownloadFile;
import com.solbetro.roprocam.vo.SDCardFileEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class DownloadImageListAdapter extends BaseAdapter {


	private LayoutInflater inflater = null;

    DisplayImageOptions options;
    
    private ImageLoader imageLoader;
	private ImageLoadingListener animateFirstListener ;
    private DownLoadImageFrag context;
    /**
     * Indices into this list serve as row positions, download IDs and listIndexMap values, so
     * replacing or reordering it needs initIndexMap again.
     */
    public ArrayList<SDCardFileEntity> listViewdatas ;
	/**
	 * The owner's handler; after each select toggle it gets a message with what 2 and the row
	 * position in arg1.
	 */
	private Handler handler;
	public DownloadManager1 downloadManager;//管理下载
	private ListView listView;
    private ProgressDialog dialog;
    /**
     * Maps file name joined with timecode to the row index; only initIndexMap fills it.
     */
    private Map<String,Integer> listIndexMap = new HashMap<String,Integer>();//<key,index>

    public DownloadImageListAdapter(DownLoadImageFrag context,
                                  ArrayList<SDCardFileEntity> listViewdatas, Handler handler,
                                  ImageLoader imageLoader) {
        animateFirstListener = new AnimateFirstDisplayListener();
        inflater = (LayoutInflater) context.view.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.listViewdatas = listViewdatas;
        this.handler = handler;
        this.downloadManager = DownloadManager1.getInstance();
        // mHandler already exists here because field initializers run before the constructor body.
        this.downloadManager.setHandler(mHandler);
        this.imageLoader = imageLoader;

        options = new DisplayImageOptions.Builder()
        .showStubImage(R.mipmap.picture_no)
        .showImageForEmptyUri(R.mipmap.picture_no)
        .showImageOnFail(R.mipmap.picture_no).cacheInMemory(true)
        .cacheOnDisc(true)
        .build();
		initIndexMap();
    }

    /**
     * Rebuilds the name-plus-timecode to index map. mHandler drops messages whose key is absent
     * and updates whatever row a stale index points to, so this must follow any change to the
     * list. Two rows with the same name and timecode keep only the later index.
     */
    public void initIndexMap(){
        listIndexMap.clear();
        if(listViewdatas != null) {
            for (int i = 0; i < listViewdatas.size(); i++) {

                SDCardFileEntity entity = listViewdatas.get(i);
                listIndexMap.put(entity.getName() + entity.getTimecode(), i);

            }
        }
    }


    /**
     * Must be set before any download message arrives, because updateView reads the visible range
     * from it.
     */
    public void setListView(ListView listView){
        this.listView = listView;
    }

    // 批量下载
    public void batchDownload(ArrayList<String> positions){

        TableDownloadFileInfoUtil util = new TableDownloadFileInfoUtil(context.getActivity());


        // The first pass marks every pending row as waiting and redraws once, so all chosen rows
        // show waiting before any download is queued.
        for (int i = 0; i < positions.size(); i++) {
            String index = positions.get(i);
            SDCardFileEntity entity = listViewdatas.get(Integer.valueOf(index));
            if (entity.getDownloadStatus() != DownloadManager1.DOWNLOAD_STATE_FINISH){
                entity.setDownloadStatus(DownloadManager1.DOWNLOAD_STATE_WAITING);
            }
        }
        notifyDataSetChanged();

        for (int i = 0; i < positions.size(); i++) {
            String index = positions.get(i);
            SDCardFileEntity entity = listViewdatas.get(Integer.valueOf(index));
            if (entity.getDownloadStatus() != DownloadManager1.DOWNLOAD_STATE_FINISH){

                // The row index doubles as the download ID, which ties the ID to the current list
                // order.
                entity.setId(Integer.valueOf(index));

                DownloadFile file = new DownloadFile();
                file.filename = entity.getName();
                file.downloadID = entity.getId();
                file.downloadState = DownloadManager1.DOWNLOAD_STATE_WAITING;
                file.downloadSize = entity.getDownProgress();
                // The size is a numeric string; a value that is not an integer throws
                // NumberFormatException here.
                file.totalSize = Integer.valueOf(entity.getSize());
                file.filepath = entity.getPath();
                file.timecode  = entity.getTimecode();
                file.time = entity.getTime();
                // The local file name comes from the download table, looked up by name and time.
                file.localname = util.queryLocalName(entity.getName(), entity.getTime());
                downloadManager.startDownload(file);
            }
        }

    }
    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates the adapter; message.obj must be a DownloadFile.
     */
    private Handler mHandler = new Handler()
    {
        public void handleMessage(Message message)
        {
            DownloadFile file = (DownloadFile) message.obj;
            String name_time = file.filename + file.timecode;
            // Messages for files not in the current list are ignored.
            Integer position = listIndexMap.get(name_time);
            if(position !=null)
            {


                SDCardFileEntity temp = listViewdatas.get(position);

                //设置信息
                temp.setDownProgress(file.downloadSize);
                temp.setDownloadStatus(file.downloadState);
                temp.setLocalname(file.localname);


                //改变状态
                if (temp.getDownloadStatus() == DownloadManager1.DOWNLOAD_STATE_FINISH)//下载完成
                {
                    SDCardFileEntity sdentity = listViewdatas.get(position);
                    TableDownloadFileInfoUtil dFileutil = new TableDownloadFileInfoUtil(context.view.getContext());
                    dFileutil.insert(sdentity.getName(),sdentity.getTime(),sdentity.getSize(),sdentity.getLocalname());//保存到数据库
                }

                // 局部刷新进度
                updateView(position);
            }

        }
    };




    @Override
    public boolean isEnabled(int position) {
        // Rows are never enabled as list items, so ListView item clicks and highlights are off;
        // clicks come only from listeners set on the row and its buttons.
        return false;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    public int getCount()
    {
        return listViewdatas.size();
    }

    public Object getItem(int position)
    {
        return listViewdatas.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {

        View view = convertView;
        final ViewHolder holder;

        final SDCardFileEntity entity = listViewdatas.get(position);
        if(view == null)
        {
            view = inflater.inflate(R.layout.download_listitem, null);
            holder = new ViewHolder();
            holder.file_thumb_img = ((ImageView) view.findViewById(R.id.file_thumb_img));
            holder.nameText = ((TextView) view.findViewById(R.id.file_name_text));
            holder.tag_image = ((ImageView) view.findViewById(R.id.file_tag_img));
            holder.timeText = ((TextView) view.findViewById(R.id.file_time_text));
            holder.sizeText = ((TextView) view.findViewById(R.id.file_size_text));
            /** 选择按钮 **/
            holder.select_img = ((ImageView)view.findViewById(R.id.select_tag_img));
            /** 下载按钮 **/
            holder.download_btn_img = ((ImageView)view.findViewById(R.id.download_btn_img));
            // 已下载
            holder.download_alreay_text = ((TextView)view.findViewById(R.id.download_alreay_text));
            // 下载进度
            holder.download_progress_layout = ((LinearLayout)view.findViewById(R.id.download_progress_layout));
            holder.download_progressbar = ((ProgressBar)view.findViewById(R.id.download_progressbar));
            holder.download_progress_text = ((TextView)view.findViewById(R.id.download_progress_text));

            holder.tag_image.setImageResource(R.mipmap.download_tag_image);
            view.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) view.getTag();
        }
        holder.nameText.setText(entity.getName());
        holder.timeText.setText(entity.getTime());
        String sizemsg = "";
        // Converts the byte count to megabytes rounded to two decimals: 3145728 bytes gives 3.0,
        // shown as 3.0Mb, and 1572864 gives 1.5. A non-numeric size throws.
        float t_size = (float) (Math.round(Float.valueOf(entity.getSize()) / (1024f * 1024f) * 100)) / 100;
        sizemsg += String.valueOf(t_size) + "Mb";
        holder.sizeText.setText(sizemsg);


            // Drops the first three characters of the camera path and turns backslashes into
            // slashes, so 123DCIM\a.jpg becomes DCIM/a.jpg. The result replaces FileNameXXX in the
            // thumbnail URL template; a path shorter than three characters throws.
            String path =   entity.getPath();
            path = path.substring(3, path.length());
            String urlPath = path.replace("\\","/");
            imageLoader.displayImage(HttpUtils.getImageFilesImage.replace("FileNameXXX",urlPath),holder.file_thumb_img, options, animateFirstListener);

        if (entity.isSelect()){
            holder.select_img.setImageResource(R.mipmap.hw_my_album_select);
        } else {
            holder.select_img.setImageResource(R.mipmap.hw_my_album_select_un);
        }

        // The click flips the entity's flag and swaps the icon in place without a full refresh,
        // then tells the owner which row changed.
        holder.select_img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if(entity.isSelect()){
                    holder.select_img.setImageResource(R.mipmap.downloadfile_checked_flag);
                    entity.setSelect(false);
                } else {
                    holder.select_img.setImageResource(R.mipmap.downloadfile_checked);
                    entity.setSelect(true);
                }

                Message messageSend = new Message();
                messageSend.what = 2;
                messageSend.arg1 = position;
                handler.sendMessage(messageSend);
            }
        });

        // 设置下载状态
        int download_status = entity.getDownloadStatus();
        if(download_status == DownloadManager1.DOWNLOAD_STATE_NORMAL)//未下载
        {
            // 下载按钮
            holder.download_btn_img.setImageResource(R.mipmap.doanload_btn);
            // 已下载
            holder.download_alreay_text.setVisibility(View.VISIBLE);
            holder.download_alreay_text.setText(R.string.undownload);
            // 下载进度
            holder.download_progress_layout.setVisibility(View.GONE);
            view.setOnClickListener(null);
        }
        else if(download_status == 1)
        {
            view.setOnClickListener(null);
        }
        else if(download_status == DownloadManager1.DOWNLOAD_STATE_DOWNLOADING)// 正在下载
        {
            holder.download_btn_img.setImageResource(R.mipmap.stop_btn_img);
            holder.download_alreay_text.setVisibility(View.GONE);
            holder.download_progress_layout.setVisibility(View.VISIBLE);
            view.setOnClickListener(null);
        }
        else if(download_status == DownloadManager1.DOWNLOAD_STATE_WAITING)//等待下载
        {
            holder.download_alreay_text.setText(R.string.waitdownload);
            holder.download_btn_img.setImageResource(R.mipmap.stop_btn_img);
            view.setOnClickListener(null);
        }
        else if(download_status == DownloadManager1.DOWNLOAD_STATE_FINISH)//已经下载
        {
            holder.download_btn_img.setVisibility(View.GONE);
            holder.download_alreay_text.setVisibility(View.VISIBLE);
            holder.download_alreay_text.setText(R.string.alreadydownload);
            holder.download_progress_layout.setVisibility(View.GONE);
            // 设置查看图片监听
            view.setOnClickListener(new LookImageListener(entity.getLocalname()));
        }
        // 下载按钮点击监听
        holder.download_btn_img.setOnClickListener(new downloadBtnOnClickListener(entity
                ,holder,position));

        // 设置显示选择文本
        if (entity.isSelectMode()) {
        	holder.select_img.setVisibility(View.VISIBLE);
			holder.download_btn_img.setVisibility(View.GONE);
		} else {
			holder.select_img.setVisibility(View.GONE);
			if (download_status == DownloadManager1.DOWNLOAD_STATE_FINISH){
				holder.download_btn_img.setVisibility(View.GONE);
			} else {
				holder.download_btn_img.setVisibility(View.VISIBLE);
			}

		}
        return view;
    }


    /**
     * Acts on the state read at click time. A row not yet downloaded queues a single download, a
     * downloading row stops the active transfer, and a waiting row cancels its queued download;
     * finished rows do nothing.
     */
    class downloadBtnOnClickListener implements View.OnClickListener{

        SDCardFileEntity entity;
        ViewHolder holder;
        int position;
        public downloadBtnOnClickListener(SDCardFileEntity entity,
                                          ViewHolder holder, int position) {
            this.entity = entity;
            this.holder = holder;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            int download_status = entity.getDownloadStatus();
            if(download_status == DownloadManager1.DOWNLOAD_STATE_NORMAL)//点击下载按钮 未下载
            {
                // The row index becomes the download ID, as in batchDownload.
                entity.setId(position);
                entity.setDownloadStatus(DownloadManager1.DOWNLOAD_STATE_WAITING);
                DownloadFile file = new DownloadFile();
                file.filename = entity.getName();
                file.downloadID = entity.getId();
                file.downloadState = DownloadManager1.DOWNLOAD_STATE_WAITING;
                file.downloadSize = entity.getDownProgress();
                file.totalSize = Integer.valueOf(entity.getSize());
                file.filepath = entity.getPath();
                file.timecode  = entity.getTimecode();
                holder.download_alreay_text.setText(R.string.waitdownload);
                holder.download_btn_img.setImageResource(R.mipmap.stop_btn_img);
                downloadManager.startDownload(file);
            }
            else if(download_status == DownloadManager1.DOWNLOAD_STATE_DOWNLOADING)//点击停止按钮
            {
                downloadManager.stopIngDownload();
            }
            else if(download_status == DownloadManager1.DOWNLOAD_STATE_WAITING)//点击/等待按钮，取消下载
            {
                entity.setDownloadStatus(DownloadManager1.DOWNLOAD_STATE_NORMAL);
                holder.download_alreay_text.setText(R.string.undownload);
                holder.download_btn_img.setImageResource(R.mipmap.doanload_btn);
                // Cancellation goes by position, which matches the downloadID taken from the row
                // index.
                downloadManager.stopDownload(position);
            }
        }

    }

    /**
     * Fades a thumbnail in over 500 ms only the first time its URI loads; the static list is
     * shared across instances and never trimmed.
     */
    private static class AnimateFirstDisplayListener extends
            SimpleImageLoadingListener {

        static final List<String> displayedImages = Collections
                .synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view,
                                      Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }

    // 查看图片
    class LookImageListener implements View.OnClickListener{

        String filename ="";
        public LookImageListener(String filename){
            this.filename = filename;
        }
        @Override
        public void onClick(View v) {
            // Builds one entry per list row so indices match list positions: finished rows get a
            // file URI under FileUtil.IMAGE_FILE_PATH, the rest the NOIMAGE marker. For rows
            // finished a.jpg, pending, finished b.jpg, clicking b gives three entries and
            // dataPosition 2. If no local name matches, the start position stays 0, and if several
            // match the last wins.
            ArrayList<String> sArray = new ArrayList<String>();
            int init_id = 0;
            for(int i =0;i<listViewdatas.size();i++)
            {
                SDCardFileEntity entity = listViewdatas.get(i);

                if(entity.getDownloadStatus() == DownloadManager1.DOWNLOAD_STATE_FINISH) {//已经下载
                    sArray.add("file://"+FileUtil.IMAGE_FILE_PATH + entity.getLocalname());
                    if(filename.equals(entity.getLocalname())){
                        init_id = i;
                    }
                } else {//未下载
                    sArray.add("NOIMAGE");
                }

            }
            String[] listViewdataArray = sArray.toArray(new String[sArray.size()]);

            Intent intent = new Intent(context.getActivity(), ImagePager2Activity.class);
            intent.putExtra("dataArray", listViewdataArray);
            intent.putExtra("dataPosition",init_id);

            context.startActivity(intent);
        }

    }

    /**
     * Redraws one row in place. Rows outside the visible range are skipped, since getView rebuilds
     * them when they scroll in. The child index is the position minus the first visible one: first
     * visible 10 and position 12 give child 2.
     */
    private void updateView(int position)
    {
        int firstVisiblePos = listView.getFirstVisiblePosition();
        int lastVisiblePos = listView.getLastVisiblePosition();
        if(position < firstVisiblePos || position > lastVisiblePos)
        {
            return;
        }
        View view = listView.getChildAt(position - firstVisiblePos);

        SDCardFileEntity data = listViewdatas.get(position);
        ViewHolder holder = (ViewHolder) view.getTag();

        int downloadStatus = data.getDownloadStatus();
        if(downloadStatus == DownloadManager1.DOWNLOAD_STATE_NORMAL){//未下载
             // 下载按钮
            holder.download_btn_img.setImageResource(R.mipmap.doanload_btn);
            // 已下载
            holder.download_alreay_text.setVisibility(View.VISIBLE);
            holder.download_alreay_text.setText(R.string.undownload);
            // 下载进度
            holder.download_progress_layout.setVisibility(View.GONE);
        	holder.download_progressbar.setProgress(data.getDownProgress());

        }
        else if (downloadStatus == DownloadManager1.DOWNLOAD_STATE_DOWNLOADING){//正在下载
            holder.download_progress_layout.setVisibility(View.VISIBLE);
            holder.download_alreay_text.setVisibility(View.GONE);
            holder.download_btn_img.setImageResource(R.mipmap.stop_btn_img);
            holder.download_progressbar.setProgress(data.getDownProgress());
            // The same value drives the bar and the percent label, so it is read as a percentage.
            holder.download_progress_text.setText(data.getDownProgress() +"%");
        }
        else if (downloadStatus == DownloadManager1.DOWNLOAD_STATE_FINISH){//下载完成
            holder.download_btn_img.setVisibility(View.GONE);
            holder.download_alreay_text.setVisibility(View.VISIBLE);
            holder.download_alreay_text.setText(R.string.alreadydownload);
            holder.download_progress_layout.setVisibility(View.GONE);
            // 设置查看图片监听
            view.setOnClickListener(new LookImageListener(data.getLocalname()));

        } else {//其他状态
            holder.download_alreay_text.setVisibility(View.GONE);
            holder.download_progress_layout.setVisibility(View.VISIBLE);
        }

    }


    /**
     * Views looked up once per inflated row and stored in its tag; updateView reads it back from
     * the visible child.
     */
    class ViewHolder
    {
        public TextView nameText;
        public TextView timeText;
        public TextView sizeText;
        public ImageView file_thumb_img;
        public ImageView tag_image;
        public ImageView select_img;
        public ImageView download_btn_img;
        public TextView download_alreay_text;
        public LinearLayout download_progress_layout;
        public ProgressBar download_progressbar;
        public TextView download_progress_text;
    }



}
