/*
 * Shows a list of camera SD-card files as rows with name, time, size in MB, a thumbnail and a
 * download control, and runs their downloads through the DownloadManager3 singleton. Rows start
 * downloads one at a time from the row button, or several at once through batchDownload. The
 * manager reports back through mHandler, which finds the row by file name plus timecode in
 * listIndexMap, copies progress, state and local name into the entity, and shows or dismisses a
 * wait dialog. For finished downloads it also records the file in TableDownloadFileInfoUtil, then
 * refreshes only that visible row. initIndexMap must be rerun whenever listViewdatas changes, and
 * setListView must be called before progress arrives. Finished rows open the local copy in
 * PlayBackActivity or the system player.
 */
package com.solbetro.roprocam.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.solbetro.roprocam.activity.PlayBackActivity;
import com.solbetro.roprocam.fragment.DownLoadLockedFrag;
import com.solbetro.roprocam.util.DownloadManager1;
import com.solbetro.roprocam.util.DownloadManager2;
import com.solbetro.roprocam.util.DownloadManager3;
import com.solbetro.roprocam.util.FileUtil;
import com.solbetro.roprocam.util.HttpUtils;
import com.solbetro.roprocam.util.TableDownloadFileInfoUtil;
import com.solbetro.roprocam.util.Utils;
import com.solbetro.roprocam.util.hisi.LuHisiDataCenter;
import com.solbetro.roprocam.vo.DownloadFile;
import com.solbetro.roprocam.vo.SDCardFileEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 
 * $desc romp本地缩略图显示
 *
 */
public class DownloadLocalListAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	/**
	 * Entities are changed in place by the handler, the click listeners and the attribute thread,
	 * so the caller sees the same objects updated.
	 */
	public ArrayList<SDCardFileEntity> listViewdatas;
	/**
	 * Gives the hosting activity for dialogs and intents, and, through its view field, the Context
	 * used for inflating and for the database helper.
	 */
	private DownLoadLockedFrag context;
	/**
	 * Owner's handler; it gets a message with what 2 and arg1 set to the row position each time a
	 * row's selection is toggled.
	 */
	private Handler handler;
	/**
	 * The constructor points this shared singleton's callbacks at this adapter's mHandler, so the
	 * most recently built adapter receives the progress messages.
	 */
	public DownloadManager3 DownloadManager;
	/**
	 * Holds the most recently shown wait dialog; the next message whose state is not LOADING
	 * dismisses it.
	 */
	private ProgressDialog dialog;
	private ListView listView;
	protected ImageLoader imageLoader;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	 DisplayImageOptions options;
	

	/**
	 * Maps name plus timecode to the list index; for example, name "A.MP4" with timecode 123 gives
	 * the key "A.MP4123".
	 */
	private Map<String, Integer> listIndexMap = new HashMap<String, Integer>();
	 /**
	  * The no-argument Handler binds to the looper of the thread that builds the adapter, so this
	  * UI work runs on that thread.
	  */
	 private Handler mHandler = new Handler() {  
	      
	        public void handleMessage(Message msg) {
	        	// The key is built the same way as in initIndexMap, so a message for a file not in
	        	// the current list finds no index and is ignored.
	        	DownloadFile mfile = (DownloadFile) msg.obj;
	        	 String fileKey=mfile.filename+mfile.timecode;
	        	 Integer pos=listIndexMap.get(fileKey);
	        	 if(pos != null)//pos为下标, 为0，要跟null区分，直接if(pos)不行
	        	 {
		        	 SDCardFileEntity media=listViewdatas.get(pos);
		        	 media.setDownProgress(mfile.downloadSize);
		        	 media.setDownloadStatus(mfile.downloadState);
		        	 media.setLocalname(mfile.localname);
		        	 if(media.getDownloadStatus()==DownloadManager3.DOWNLOAD_STATE_LOADING)
					 {
		        		 // If showing the dialog throws, the exception is swallowed and the row
		        		 // keeps its new state.
		        		 try {
		        			 dialog = new ProgressDialog(context.getActivity());
				             dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				             dialog.setMessage(context.getActivity().getString(R.string.operation_wait));
				             dialog.setCancelable(false);
				             dialog.setCanceledOnTouchOutside(false);
				             dialog.show();
		        		 } catch (Exception e) {
							// ignore it
						}
					 }else 
					 {
						 if(dialog!=null) 
		    			 {
							 dialog.dismiss();
		    			 }
						 // Only a finished download is written to the local table, with the list
						 // entry's name, time, size and local name.
						 if(media.getDownloadStatus()==DownloadManager3.DOWNLOAD_STATE_FINISH)
			        	 {
		        			 SDCardFileEntity cameraMedia =listViewdatas.get(pos);
		        			 new TableDownloadFileInfoUtil(context.view.getContext())
		                       .insert(cameraMedia.getName(), cameraMedia.getTime(), cameraMedia.getSize(),cameraMedia.getLocalname());
		        			
		        			}
						 // Every state other than LOADING refreshes the row, finished downloads
						 // included.
						 updateView(pos);
					 }
	        	 }
	        	
	
	        };  
	    };  



	public DownloadLocalListAdapter(DownLoadLockedFrag context, ArrayList<SDCardFileEntity> listViewdatas,
			Handler handler,  ImageLoader imageLoader) {
		
		  // context.view must already exist, because both the inflater and the later table insert
		  // read their Context from it.
		  inflater = (LayoutInflater) context.view.getContext()
			.getSystemService(
					
					Context.LAYOUT_INFLATER_SERVICE);
	
		this.context = context;
		this.listViewdatas = listViewdatas;
		this.handler = handler;
		DownloadManager = DownloadManager3.getInstance();
		DownloadManager.setHandler(mHandler);
		this.imageLoader=imageLoader;
		 // picture_no stands in while loading, for an empty URI and on failure; bitmaps are cached
		 // in memory and on disk.
		 options = new DisplayImageOptions.Builder()
	        .showStubImage(R.mipmap.picture_no)
	        .showImageForEmptyUri(R.mipmap.picture_no)
	        .showImageOnFail(R.mipmap.picture_no)
	        .cacheInMemory(true)
	        .cacheOnDisc(true)
		    .build();
		initIndexMap();
	}
	/**
	 * If two entries share a key, the later index overwrites the earlier one; a null list leaves
	 * the map empty.
	 */
	public void initIndexMap() {
	        listIndexMap.clear();
		if (listViewdatas!=null ) {
			for (int i = 0; i < listViewdatas.size(); i++) {
				SDCardFileEntity one=listViewdatas.get(i);
				 String fileKey=one.getName()+one.getTimecode();//用文件名+时间戳,避免重复
				 listIndexMap.put(fileKey, i);
			}
    	}
	}
	public void setListView(ListView listView) {
		this.listView = listView;
	}

	/**
	 * Works in two passes: first every unfinished entry is marked WAITING and the list is redrawn,
	 * so all chosen rows show as waiting before any download starts; then each one is queued.
	 */
	public void batchDownload(ArrayList<String> positions) {
		
		for (int i = 0; i < positions.size(); i++) {
			String index =positions.get(i);
			// Each entry of positions is the decimal text of a list index, not a download id;
			// text that is not a number throws NumberFormatException, and an index past the list
			// throws.
			SDCardFileEntity media=listViewdatas.get(Integer.valueOf(index));
			if(media.getDownloadStatus()!=DownloadManager3.DOWNLOAD_STATE_FINISH)//不等于下载完成，那么就设置为等待下载
			{
				media.setDownloadStatus(DownloadManager3.DOWNLOAD_STATE_WAITING);
			}
		}
		//界面刷新
		notifyDataSetChanged();
		//启动下载
		for (int i = 0; i < positions.size(); i++) {
			String index =positions.get(i);
			SDCardFileEntity media=listViewdatas.get(Integer.valueOf(index));
			if(media.getDownloadStatus()!=DownloadManager3.DOWNLOAD_STATE_FINISH)//未下载完成的启动下载
			{
				// The list index becomes the download id, the same value the row button later
				// passes to stopDownload.
				media.setId(Integer.valueOf(index));
				DownloadFile file = new DownloadFile();
				file.filename = media.getName();
				file.downloadID = media.getId();
				file.downloadState = DownloadManager3.DOWNLOAD_STATE_WAITING;
				file.downloadSize = media.getDownProgress();
				// The size text must be an integer byte count, or Integer.valueOf throws
				// NumberFormatException.
				file.totalSize = Integer.valueOf(media.getSize());
				file.filepath = media.getPath();
				file.timecode=media.getTimecode();
				DownloadManager.startDownload(file);
			}
		}
	}

	/**
	 * List item clicks are turned off; rows react only to listeners set directly on the row view
	 * and its child views.
	 */
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public int getCount() {
		return listViewdatas.size();
	}

	@Override
	public Object getItem(int position) {
		return listViewdatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		final SDCardFileEntity media = listViewdatas.get(position);
		final ViewHolder holder;
		// Inflates and caches child views only when there is no recycled view; otherwise the
		// holder is read back from the tag.
		if (rowView == null) {
			rowView = inflater
					.inflate(R.layout.download_listitem, null);
			holder = new ViewHolder();
			holder.file_thumb_img = (ImageView) rowView
					.findViewById(R.id.file_thumb_img);
			holder.nameText = (TextView) rowView
					.findViewById(R.id.file_name_text);
			holder.tag_image = (ImageView) rowView
					.findViewById(R.id.file_tag_img);
			holder.timeText = (TextView) rowView
					.findViewById(R.id.file_time_text);
			holder.sizeText = (TextView) rowView
					.findViewById(R.id.file_size_text);
			holder.select_img = (ImageView) rowView
					.findViewById(R.id.select_tag_img);

			holder.download_btn_img = (ImageView) rowView
					.findViewById(R.id.download_btn_img);

			holder.download_alreay_text = (TextView) rowView
					.findViewById(R.id.download_alreay_text);

			holder.download_progress_layout = (LinearLayout) rowView
					.findViewById(R.id.download_progress_layout);

			holder.download_progressbar = (ProgressBar) rowView
					.findViewById(R.id.download_progressbar);
			holder.download_progress_text = (TextView) rowView
					.findViewById(R.id.download_progress_text);
			 holder.tag_image.setImageResource(R.mipmap.download_tag_image);
			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}
		// For hisi devices attributes are fetched once per entity: state 0 goes to 1 while the
		// fetch runs and to 2 on success. A fetch that returns nonzero leaves it at 1, so it is
		// not tried again.
		if (Utils.g_deviceType==Utils.LuDeviceType_hisi&& media.getAttributesState()==0) {
			media.setAttributesState(1);
			new Thread(new Runnable() {
				public void run() {
					// 获取文件属性（文件名称、大小等）
					TreeMap<String, String> treeMap = new TreeMap<String, String>();
					// Runs on a worker thread and fills treeMap with the attributes of this path.
					int iRet = LuHisiDataCenter.getFileAttribute(null, media.getPath(), treeMap);
					String fileINfo = treeMap.get("path");
					// A reply without a "path" entry is not used.
					if (fileINfo != null && fileINfo.contains(media.getPath())) {
						// The entity changes and the list refresh are sent back to the UI thread.
						context.getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (iRet == 0) {
									media.setHisiAttr(treeMap);
									media.setAttributesState(2);
									// the row may show another file by now: each row is bound anew
									notifyDataSetChanged();
								}
							}

						});
					}
				};

			}).start();
		}
		holder.nameText.setText(media.getName());
		holder.timeText.setText(media.getTime());
		String mFileSize = media.getSize();
		float fileSize = Float.valueOf(mFileSize);
		// Converts bytes to MB rounded to two decimals: 10000000 bytes is 9.5367, times 100 rounds
		// to 954, which gives "9.54Mb".
		float size = Math.round((fileSize / (1024 * 1024)) * 100f) / 100f;
		holder.sizeText.setText(String.valueOf(size) + "Mb");
		// 先显示默认缩略图
		holder.file_thumb_img.setImageResource(R.mipmap.picture_no);
		String path = media.getPath();
		// Drops the first three characters and turns backslashes into slashes, so "X:\DIR\F.MP4"
		// becomes "DIR/F.MP4"; a path shorter than three characters throws.
		path = path.substring(3, path.length());
		path = path.replace("\\", "/");
		// nvt devices build the thumbnail URL by putting the path into the HttpUtils template in
		// place of "FileNameXXX", and hisi devices use the entity's own thumbnail URL. Other
		// device types keep the default image.
		if(Utils.g_deviceType==Utils.LuDeviceType_nvt) {
			imageLoader.displayImage(HttpUtils.getVideoFilesImage
				.replace("FileNameXXX", path), holder.file_thumb_img,options,animateFirstListener);
		}else  if(Utils.g_deviceType==Utils.LuDeviceType_hisi) {
			imageLoader.displayImage(media.getThumbURL(), holder.file_thumb_img,options,animateFirstListener);
		}

		if (media.isSelect()) {
			holder.select_img
					.setImageResource(R.mipmap.hw_my_album_select);
		} else {
			holder.select_img
					.setImageResource(R.mipmap.hw_my_album_select_un);
		}
		// 选择的点击事件
		holder.select_img.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (media.isSelect()) {
					media.setSelect(false);
					holder.select_img
					.setImageResource(R.mipmap.downloadfile_checked_flag);
				} else {
					media.setSelect(true);
					holder.select_img
					.setImageResource(R.mipmap.downloadfile_checked);
				}
				// 通知选择变化
				Message message = new Message();
				message.what = 2;
				message.arg1 = position;
				handler.sendMessage(message);
			}
		});
		// 根据下载状态设置界面
		switch (media.getDownloadStatus()) {
		case DownloadManager3.DOWNLOAD_STATE_NORMAL:
			holder.download_btn_img
			.setImageResource(R.mipmap.doanload_btn);
			holder.download_alreay_text.setVisibility(View.VISIBLE);
			holder.download_alreay_text
					.setText(R.string.undownload);
			holder.download_progress_layout.setVisibility(View.GONE);
			// Clears any player listener left on a recycled row view, so only finished rows
			// respond to a click.
			rowView.setOnClickListener(null);
			break;
		case 1:// 初始
			rowView.setOnClickListener(null);
			break;
		case DownloadManager3.DOWNLOAD_STATE_DOWNLOADING:// 下载中
			holder.download_btn_img
			.setImageResource(R.mipmap.stop_btn_img);
			holder.download_alreay_text.setVisibility(View.GONE);
			holder.download_progress_layout.setVisibility(View.VISIBLE);
			rowView.setOnClickListener(null);
			break;
		case DownloadManager3.DOWNLOAD_STATE_WAITING:// 下载等待
			holder.download_alreay_text
					.setText(R.string.waitdownload);
			holder.download_btn_img
			.setImageResource(R.mipmap.stop_btn_img);
			rowView.setOnClickListener(null);
			break;
		case DownloadManager3.DOWNLOAD_STATE_FINISH:// 下载完成
			holder.download_btn_img.setVisibility(View.GONE);
			holder.download_alreay_text.setVisibility(View.VISIBLE);
			holder.download_alreay_text
					.setText(R.string.alreadydownload);
			holder.download_progress_layout.setVisibility(View.GONE);
			// A finished row plays its downloaded local file when clicked.
			rowView.setOnClickListener(new videoPlayerListener(
					media.getLocalname()));
			break;

		default:
			break;
		}
		// 设置监听事件
		holder.download_btn_img
				.setOnClickListener(new downloadBtnOnClickListener(media,
						holder, position));

		// 根据选择模式重置
		if (media.isSelectMode()) {
			holder.select_img.setVisibility(View.VISIBLE);
			holder.download_btn_img.setVisibility(View.GONE);
		} else {
			holder.select_img.setVisibility(View.GONE);
			switch (media.getDownloadStatus()) {
			case DownloadManager3.DOWNLOAD_STATE_FINISH:
				holder.download_btn_img.setVisibility(View.GONE);
				break;

			default:
				holder.download_btn_img.setVisibility(View.VISIBLE);
				break;
			}
		}

		return rowView;
	}

	/**
	 * Stored as the row view's tag; updateView reads it back to change a visible row without
	 * rebinding it.
	 */
	class ViewHolder {
		public TextView nameText;
		public ImageView select_img;
		public ImageView file_thumb_img;
		public ImageView tag_image;
		public TextView timeText;
		public TextView sizeText;
		public ImageView download_btn_img;
		public TextView download_alreay_text;
		public LinearLayout download_progress_layout;
		public ProgressBar download_progressbar;
		public TextView download_progress_text;
	}

	// 按钮事件
	class downloadBtnOnClickListener implements OnClickListener {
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
			int downloadStatus = entity.getDownloadStatus();
			if (downloadStatus == DownloadManager3.DOWNLOAD_STATE_NORMAL) {// 初始中
				// The position becomes the download id, so stopDownload(position) in the WAITING
				// branch refers to the same queued file.
				entity.setId(position);
				entity.setDownloadStatus(DownloadManager3.DOWNLOAD_STATE_WAITING);// 等待下载
				DownloadFile file = new DownloadFile();
				file.filename = entity.getName();
				file.downloadID = entity.getId();
				file.downloadState = DownloadManager3.DOWNLOAD_STATE_WAITING;
				file.downloadSize = entity.getDownProgress();
				file.totalSize = Integer.valueOf(entity.getSize());
				file.filepath = entity.getPath();
				file.timecode=entity.getTimecode();

				// The row's text and icon are set directly instead of redrawing the whole list.
				holder.download_alreay_text
						.setText(R.string.waitdownload);// 等待下载
				holder.download_btn_img
				.setImageResource(R.mipmap.stop_btn_img);
				DownloadManager.startDownload(file);
			} else if (downloadStatus == DownloadManager3.DOWNLOAD_STATE_DOWNLOADING) {// 下载中
				DownloadManager.stopIngDownload();
			} else if (downloadStatus == DownloadManager3.DOWNLOAD_STATE_WAITING) {//等待下载
				entity.setDownloadStatus(DownloadManager3.DOWNLOAD_STATE_NORMAL);//恢复初始状态
				holder.download_alreay_text.setText(R.string.undownload);
				holder.download_btn_img.setImageResource(R.mipmap.doanload_btn);
				DownloadManager.stopDownload(position);
		}

		}
	}

	/**
	 * Plays a downloaded file at once when none of the three download managers is busy; otherwise
	 * it asks first, and on confirmation sets shutDownAll on each busy manager before playing.
	 */
	class videoPlayerListener implements OnClickListener {
		String filename;

		public videoPlayerListener(String filename) {
			this.filename = filename;
		}

		@Override
		public void onClick(View v) {
			if (!DownloadManager1.isDownloading
					&& !DownloadManager2.isDownloading
					&& !DownloadManager3.isDownloading) {
				// Files that supportGPS accepts open in PlayBackActivity with the full local path,
				// the name and enterType 1; the rest go to the system player.
				if (SDCardFileEntity.supportGPS(filename)) {
					Intent intent = new Intent(context.getActivity(),
							PlayBackActivity.class);
					intent.putExtra("vedioPath", FileUtil.LOCAL_FILE_PATH
							+ filename);
					intent.putExtra("vedioName", filename);
					intent.putExtra("Filename", filename);
					intent.putExtra("enterType", 1);
					context.startActivity(intent);
				} else {
					Utils.playVideoBySystem(
							FileUtil.LOCAL_FILE_PATH + filename,
							context.view.getContext());
				}

			} else {
				Utils.alertDownloadingDialog(context.getActivity(),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						if (DownloadManager1.isDownloading) {
							DownloadManager1.shutDownAll = true;
						}
						if (DownloadManager2.isDownloading) {
							DownloadManager2.shutDownAll = true;
						}
						if (DownloadManager3.isDownloading) {
							DownloadManager3.shutDownAll = true;
						}

						if (SDCardFileEntity
								.supportGPS(filename)) {
							Intent intent = new Intent(
									context.getActivity(),
									PlayBackActivity.class);
							intent.putExtra("vedioPath",
									FileUtil.LOCAL_FILE_PATH
											+ filename);
							intent.putExtra("vedioName", filename);
							intent.putExtra("Filename", filename);
							intent.putExtra("enterType", 1);
							context.startActivity(intent);

						} else {
							Utils.playVideoBySystem(
									FileUtil.LOCAL_FILE_PATH
											+ filename,
									context.view.getContext());
						}
					}
				});
		}

	}
	}
	/**
	 * 图片仅在首次显示时渐显
	 *
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

	    /**
	     * Static and synchronized, so across all adapters each URI fades in only on its first
	     * display in the process; the list only ever grows.
	     */
	    static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

	    @Override
	    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
	        if (loadedImage != null) {
	            ImageView imageView = (ImageView) view;
	            boolean firstDisplay = !displayedImages.contains(imageUri);
	            if (firstDisplay) {
	                // The fade lasts 500 ms and is added only for a non-null bitmap seen for the
	                // first time.
	                FadeInBitmapDisplayer.animate(imageView, 500);
	                displayedImages.add(imageUri);
	            }
	        }
	    }
	}
    /**
     * Changes only an on-screen row, found as the child at pos minus the first visible position:
     * with row 10 first on screen, pos 12 is child 2. Rows off screen pick up their state on the
     * next getView.
     */
    private void updateView(int pos) {
        //得到第一个可显示控件的位置，
        int visiblePosition = listView.getFirstVisiblePosition();
        //只有当我们要更新的view在可见的位置时才更新，不可见时，跳过不更新
        if (pos - visiblePosition >= 0&&pos<=listView.getLastVisiblePosition()) {
        	View view =listView.getChildAt(pos - visiblePosition);
        	SDCardFileEntity media=listViewdatas.get(pos);
			ViewHolder holder = (ViewHolder) view.getTag();
        	 switch (media.getDownloadStatus()) {
     		case DownloadManager3.DOWNLOAD_STATE_NORMAL:
     			holder.download_btn_img
     			.setImageResource(R.mipmap.doanload_btn);
     			holder.download_alreay_text.setVisibility(View.VISIBLE);
     			holder.download_alreay_text
     					.setText(R.string.undownload);
     			holder.download_progress_layout.setVisibility(View.GONE);
     			holder.download_progressbar.setProgress(media.getDownProgress());
     			break;
     		case DownloadManager3.DOWNLOAD_STATE_DOWNLOADING:// 下载中

     			  holder.download_progress_layout.setVisibility(View.VISIBLE);
     	          holder.download_alreay_text.setVisibility(View.GONE);
     	          // The stored progress is shown as percent text and as the bar value; for
     	          // example, 42 shows "42%".
     	          holder.download_progress_text.setText(media.getDownProgress()+"%");
     	          holder.download_progressbar.setProgress(media.getDownProgress()); 
     			break;

     		case DownloadManager3.DOWNLOAD_STATE_FINISH:// 下载完成
     			holder.download_btn_img.setVisibility(View.GONE);
     			holder.download_alreay_text.setVisibility(View.VISIBLE);
     			holder.download_alreay_text
     					.setText(R.string.alreadydownload);
     			holder.download_progress_layout.setVisibility(View.GONE);
     			// A row that finishes while on screen becomes clickable for playback right away,
     			// without a full rebind.
     			view.setOnClickListener(new videoPlayerListener(
     					media.getLocalname()));
     			break;
     		default:
     			// The remaining states, WAITING included, hide the status text and show the
     			// progress area.
     			holder.download_alreay_text.setVisibility(View.GONE);
     			holder.download_progress_layout.setVisibility(View.VISIBLE);
     			break;
		
			}	
         
        }
}	
}
