/*
 * Backs a ListView of video files on the device, binds each SDCardFileEntity to a recycled row,
 * and drives downloads through the DownloadManager2 singleton. A download starts from a row's
 * button or from batchDownload; both build a DownloadFile, mark the entity waiting and queue it.
 * Progress comes back as messages to mHandler, which finds the row through listIndexMap, updates
 * the entity, records finished files in the download table and redraws only that row through
 * updateView. setListView must be called before the first progress message, since updateView reads
 * the list's visible range. Rows that have finished downloading play the local copy when clicked.
 */
package com.solbetro.roprocam.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.os.Build;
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
import com.solbetro.roprocam.activity.PlayBackActivity;
import com.solbetro.roprocam.fragment.DownLoadVideoFrag;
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

public class DownloadVideoListAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;

	// 通过ui显示类获取上下文
	private DownLoadVideoFrag context;

	private ListView listView;

	private ProgressDialog dialog = null;
	
	/**
	 * One listener shared by every row. Its static list means a URI fades in only on its first
	 * load in the process, not each time a row scrolls back into view.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	/**
	 * Maps getName()+getTimecode() to a position in listViewdatas. mHandler uses it to find the
	 * row for a progress message, so it must be rebuilt through initIndexMap whenever
	 * listViewdatas is replaced or reordered.
	 */
	private Map<String, Integer> listIndexMap = new HashMap<String, Integer>();

	public DownloadVideoListAdapter(DownLoadVideoFrag context,
			ArrayList<SDCardFileEntity> listdatas, Handler handler,
			ImageLoader imageLoader) {
		// context.view must already be non-null here, because the inflater and later the database
		// helper are taken from its Context.
		this.inflater = (LayoutInflater) context.view.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.listViewdatas = listdatas;
		this.handler = handler;
		// Registers mHandler on the shared DownloadManager2 so that its progress messages reach
		// this adapter.
		DownloadManager = DownloadManager2.getInstance();
		DownloadManager.setHandler(mHandler);
		this.imageLoader = imageLoader;

		// The picture_no placeholder shows while loading, for an empty URI and on failure;
		// thumbnails are cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.mipmap.picture_no)
				.showImageForEmptyUri(R.mipmap.picture_no)
				.showImageOnFail(R.mipmap.picture_no).cacheInMemory(true)
				.cacheOnDisc(true).build();
        initIndexMap();
	}
	
	/**
	 * Rebuilds the map from scratch, so stale keys never survive. If two entries share a key, for
	 * example at positions 2 and 5, the key ends up mapped to 5 because the later put overwrites.
	 * A null list leaves the map empty.
	 */
	public void initIndexMap(){
		listIndexMap.clear();
		if (listViewdatas != null) {
			for(int i=0;i<listViewdatas.size();i++){
				SDCardFileEntity sdcardFileEntity = listViewdatas.get(i);
				listIndexMap.put(sdcardFileEntity.getName()+sdcardFileEntity.getTimecode(), i);
			}
		}
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}

	/**
	 * positions holds list positions as decimal strings, e.g. "0", "5". A non-numeric entry throws
	 * NumberFormatException. Files already in state 3 (downloaded) are skipped.
	 */
	public void batchDownload(ArrayList<String> positions) {

		// 下载历史记录显示界面中文件的状态更新
		for (int i = 0; i < positions.size(); i++) {
			// The first pass only marks rows waiting and redraws once, so every chosen row shows
			// its waiting state before any of them is queued.
			String index = positions.get(i);
			SDCardFileEntity sdcardFileEntity = listViewdatas
					.get( Integer.valueOf(index));
			if (sdcardFileEntity.getDownloadStatus() != DownloadManager2.DOWNLOAD_STATE_FINISH) {
				sdcardFileEntity.setDownloadStatus(DownloadManager2.DOWNLOAD_STATE_WAITING);
			}
		}
		this.notifyDataSetChanged();

		// 将选择下载的文件加入到下载管理器中进行下载
		for (int i = 0; i < positions.size(); i++) {
			String indexStr = positions.get(i);
			SDCardFileEntity sdcardFileEntity = listViewdatas
					.get(Integer.valueOf(indexStr));
			// Rows marked in the first pass pass this check; finished rows are still skipped.
			if (sdcardFileEntity.getDownloadStatus() != DownloadManager2.DOWNLOAD_STATE_FINISH) {
				// The list position becomes the download id. The row button later cancels a
				// waiting file with stopDownload(position), so the two must match.
				sdcardFileEntity.setId(Integer.valueOf(indexStr));
				DownloadFile downloadFile = new DownloadFile();
				downloadFile.filename = sdcardFileEntity.getName();
				downloadFile.downloadID = sdcardFileEntity.getId();
				downloadFile.downloadState = DownloadManager2.DOWNLOAD_STATE_WAITING;
				downloadFile.downloadSize = sdcardFileEntity.getDownProgress();
				downloadFile.totalSize = Integer.valueOf(sdcardFileEntity.getSize());
				downloadFile.filepath = sdcardFileEntity.getPath();
				downloadFile.timecode = sdcardFileEntity.getTimecode();

				DownloadManager.startDownload(downloadFile);
			}
		}
	}

	/**
	 * Fades in a thumbnail over 500 ms only when it first loads successfully. A failed load (null
	 * bitmap) is not recorded, so a later successful load still animates. The list is synchronized
	 * because loader callbacks may arrive from more than one row and call.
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

	// 下载文件图标显示及各状态参数定义
	protected ImageLoader imageLoader;
	DisplayImageOptions options;
	public ArrayList<SDCardFileEntity> listViewdatas;
	private Handler handler;
	public DownloadManager2 DownloadManager;

	/**
	 * No row is enabled as a ListView item, so all interaction goes through the click listeners
	 * that getView sets on the row and its widgets.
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
		final SDCardFileEntity entity = listViewdatas.get(position);
		ViewHolder holder;
		// The view-holder pattern: a row is inflated once and then reused through its tag. A
		// recycled row keeps its previous file's widget state, so the code below sets every widget
		// it relies on.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.download_listitem, null);
			holder = new ViewHolder();
			holder.file_thumb_img = (ImageView) convertView
					.findViewById(R.id.file_thumb_img);
			holder.nameText = (TextView) convertView
					.findViewById(R.id.file_name_text);
			holder.tag_image = (ImageView) convertView
					.findViewById(R.id.file_tag_img);
			holder.timeText = (TextView) convertView
					.findViewById(R.id.file_time_text);
			holder.sizeText = (TextView) convertView
					.findViewById(R.id.file_size_text);
			holder.select_img = (ImageView) convertView
					.findViewById(R.id.select_tag_img);
			holder.download_btn_img = (ImageView) convertView
					.findViewById(R.id.download_btn_img);
			holder.download_alreay_text = (TextView) convertView
					.findViewById(R.id.download_alreay_text);
			holder.download_progress_layout = (LinearLayout) convertView
					.findViewById(R.id.download_progress_layout);
			holder.download_progressbar = (ProgressBar) convertView
					.findViewById(R.id.download_progressbar);
			// setProgressTintList exists only from API 21, so the carcam theme tint is applied
			// only on those versions.
			if (Utils.g_current_oem == Utils.g_oem_carcam
					&& Build.VERSION.SDK_INT >= 21) {
				holder.download_progressbar.setProgressTintList(ColorStateList
						.valueOf(Utils.carcamTheamColor));
			}
			holder.download_progress_text = (TextView) convertView
					.findViewById(R.id.download_progress_text);
			holder.tag_image.setImageResource(R.mipmap.download_tag_image);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// attributesState works as a small state machine: 0 means not fetched, 1 means a request
		// is in flight, 2 means stored. Setting 1 before the thread starts keeps repeated binds
		// from starting more requests. If iRet is not 0, the state stays 1 and the fetch is never
		// retried.
		if(Utils.g_deviceType == Utils.LuDeviceType_hisi && entity.getAttributesState() == 0)
		{
			entity.setAttributesState(1);
			new Thread(new Runnable() {
				@Override
				public void run() {
					Map<String, String> map = new TreeMap<String, String>();
					// The blocking device query runs off the UI thread and fills map. The entity
					// is changed only later, inside runOnUiThread.
					final int iRet = LuHisiDataCenter.getFileAttribute(null, entity.getPath(), map);
					// The result is used only if the returned path still contains this entity's
					// path; a reply without a path is not used.
					if(map.get("path") != null && map.get("path").contains(entity.getPath()))
					{
						context.getActivity().runOnUiThread(new Runnable(){
							@Override
							public void run() {
								if(iRet == 0)
								{
									entity.setHisiAttr(map);
									
									entity.setAttributesState(2);
									
									// the row may show another file by now: each row is bound anew
									notifyDataSetChanged();
								}
							}
						});
					}
				}}).start();
		}
		holder.nameText.setText(entity.getName());
		holder.timeText.setText(entity.getTime());
		holder.sizeText.setText(entity.getFilesizeStr());
		// Resets the thumbnail first, so a recycled row doesn't show the last file's picture while
		// the new one loads.
		holder.file_thumb_img.setImageResource(R.mipmap.picture_no);
		String videoPath = entity.getPath();
		// Drops the first three characters of the device path and turns backslashes into slashes,
		// so "X:\DIR\F.MP4" becomes "DIR/F.MP4". A path shorter than three characters throws here.
		// The result is used only in the nvt branch.
		final String thumbURLXXX_new = videoPath.substring(3, videoPath.length())
				.replace("\\", "/");
		if (Utils.g_deviceType == Utils.LuDeviceType_nvt) {
			// The relative path replaces the "FileNameXXX" placeholder in the HttpUtils thumbnail
			// URL template. Other device types load no thumbnail and keep the placeholder.
			imageLoader.displayImage(
					HttpUtils.getVideoFilesImage.replace("FileNameXXX",
							thumbURLXXX_new), holder.file_thumb_img,
							options, animateFirstListener);
		} else if (Utils.g_deviceType == Utils.LuDeviceType_hisi) {

			imageLoader.displayImage(
					entity.getThumbURL(), holder.file_thumb_img,
							options, animateFirstListener);
		}

		// A final copy so the click listener can update this row's widgets.
		final ViewHolder holder_new = holder;
		// 图标显示设置-下载列表界面选中的文件 编辑模式
		if (entity.isSelect()) {
			holder.select_img.setImageResource(R.mipmap.hw_my_album_select);
		} else {
			holder.select_img.setImageResource(R.mipmap.hw_my_album_select_un);
		}
		// 图标显示设置--每一个item中间图片的点击触发事件
		holder.select_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (entity.isSelect()) {
					holder_new.select_img
							.setImageResource(R.mipmap.downloadfile_checked_flag);
					entity.setSelect(false);
				} else {
					holder_new.select_img
							.setImageResource(R.mipmap.downloadfile_checked);
					entity.setSelect(true);
				}
				Message msg = new Message();
				msg.what = 2;
				msg.arg1 = position;
				handler.sendMessage(msg);
			}
		});
		// 根据下载状态设置图标及item的点击事件
		int downloadState = entity.getDownloadStatus();
		if (downloadState == DownloadManager2.DOWNLOAD_STATE_NORMAL) {
			holder.download_btn_img.setImageResource(R.mipmap.doanload_btn);
			holder.download_alreay_text.setVisibility(View.VISIBLE);
			holder.download_alreay_text.setText(R.string.undownload);
			holder.download_progress_layout.setVisibility(View.GONE);
			convertView.setOnClickListener(null);
		} else if (downloadState == 1) {
			convertView.setOnClickListener(null);
		} else if (downloadState == DownloadManager2.DOWNLOAD_STATE_DOWNLOADING) {
			holder.download_btn_img.setImageResource(R.mipmap.stop_btn_img);
			holder.download_alreay_text.setVisibility(View.GONE);
			holder.download_progress_layout.setVisibility(View.VISIBLE);
			convertView.setOnClickListener(null);
		} else if (downloadState == DownloadManager2.DOWNLOAD_STATE_WAITING) {
			holder.download_alreay_text.setText(R.string.waitdownload);
			holder.download_btn_img.setImageResource(R.mipmap.stop_btn_img);
			convertView.setOnClickListener(null);
		}else if (downloadState == DownloadManager2.DOWNLOAD_STATE_FINISH) {
			holder.download_btn_img.setVisibility(View.GONE);
			holder.download_alreay_text.setVisibility(View.VISIBLE);
			holder.download_alreay_text.setText(R.string.alreadydownload);
			holder.download_progress_layout.setVisibility(View.GONE);
			convertView.setOnClickListener(new videoPlayerListener(entity
					.getLocalname()));
		}
		// Rebuilt on every bind, so it captures the entity, holder and position this row currently
		// shows.
		holder.download_btn_img.setOnClickListener(new downloadBtnOnClickListener(entity, holder, position));
		// 如果进入到编辑模式，设置右侧的下载按钮隐藏，同时中间区域点击可选
		if (entity.isSelectMode()) {
			holder.select_img.setVisibility(View.VISIBLE);
			holder.download_btn_img.setVisibility(View.GONE);
		} else {
			holder.select_img.setVisibility(View.GONE);
			if (entity.getDownloadStatus() ==DownloadManager2.DOWNLOAD_STATE_FINISH) {
				holder.download_btn_img.setVisibility(View.GONE);
			} else {
				holder.download_btn_img.setVisibility(View.VISIBLE);
			}
		}
		
		return convertView;
	}
	
	/**
	 * Created when the adapter is built, so it runs on that thread's looper. msg.obj must be a
	 * DownloadFile. A file whose name+timecode is not in listIndexMap is ignored.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			DownloadFile temp =  (DownloadFile) msg.obj;
			String curFileTag = temp.filename+temp.timecode;
			Integer id = listIndexMap.get(curFileTag);
			if(id != null) {
				SDCardFileEntity sdcardFileEntity = listViewdatas.get(id);
				sdcardFileEntity.setDownProgress(temp.downloadSize);
				sdcardFileEntity.setDownloadStatus(temp.downloadState);
				sdcardFileEntity.setLocalname(temp.localname);
				
				// The loading state shows a modal, non-cancelable spinner. Every later state
				// dismisses it before the row is redrawn.
				if (sdcardFileEntity.getDownloadStatus() == DownloadManager2.DOWNLOAD_STATE_LOADING) {
					try {
						dialog = new ProgressDialog(context.getActivity());
						dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						dialog.setMessage(context.getActivity().getString(R.string.operation_wait));
						dialog.setCancelable(false);
						dialog.setCanceledOnTouchOutside(false);
						dialog.show();
					} catch (Exception se) {
					}
				} else {
					if (dialog != null) {
						dialog.dismiss();
					}
					
					// 下载完成后将文件信息写入数据库
					if (sdcardFileEntity.getDownloadStatus() ==DownloadManager2.DOWNLOAD_STATE_FINISH){
						SDCardFileEntity fileEntity = listViewdatas.get(id);
						TableDownloadFileInfoUtil tableDownloadFileInfoUtil = new TableDownloadFileInfoUtil(context.view.getContext());
						tableDownloadFileInfoUtil.insert(fileEntity.getName( ),fileEntity.getTime(),fileEntity.getSize(), fileEntity.getLocalname());
					}
					
					// Redraws only the affected row, which is cheaper than notifyDataSetChanged on
					// every progress tick.
					updateView(id);
				}

			}
		};
	};
	// 缩图视图中对于相应控件状态的更新
	private void updateView(int position) {
		// Only a row on screen has a child view. For example, with first visible 4 and position 6,
		// the row is child 2. Rows off screen are skipped, because getView rebinds them from the
		// entity when they scroll into view.
		int visitPosition = listView.getFirstVisiblePosition();
		int lastPosition = listView.getLastVisiblePosition();
		if (visitPosition <= position && position <= lastPosition) {
			View view = listView.getChildAt(position - visitPosition);
			SDCardFileEntity entity = listViewdatas
					.get(position);// listViewdatas存储本地的文件信息，给定一个position值获取一条本地文件信息后，执行相应的一下
			ViewHolder holder = (ViewHolder) view.getTag();
			int state = entity.getDownloadStatus();
			// 判断条件：根据下载状态，执行相应的控制
			if (state == DownloadManager2.DOWNLOAD_STATE_NORMAL) {
				holder.download_btn_img.setImageResource(R.mipmap.doanload_btn);
				holder.download_alreay_text.setVisibility(View.VISIBLE);
				holder.download_alreay_text.setText(R.string.undownload);
				holder.download_progress_layout.setVisibility(View.GONE);
				holder.download_progressbar.setProgress(entity.getDownProgress());
			} else {
				switch (state) {
				case DownloadManager2.DOWNLOAD_STATE_DOWNLOADING:// 正在下载的状态的控制
					holder.download_progress_layout.setVisibility(View.VISIBLE);
					holder.download_alreay_text.setVisibility(View.GONE);

					// Shows the stored progress value with a percent sign, so 42 is shown as
					// "42%".
					holder.download_progress_text.setText(entity.getDownProgress()
							+ "%");
					holder.download_progressbar.setProgress(entity.getDownProgress());
					break;
				case DownloadManager2.DOWNLOAD_STATE_FINISH: //下载完成
					holder.download_btn_img.setVisibility(View.GONE);
					holder.download_alreay_text.setVisibility(View.VISIBLE);
					holder.download_alreay_text.setText(R.string.alreadydownload);
					holder.download_progress_layout.setVisibility(View.GONE);
					// The row becomes clickable for playback as soon as the download finishes,
					// without waiting for a rebind.
					view.setOnClickListener(new videoPlayerListener(entity
							.getLocalname()));
					break;
				// Any other state hides the status text and shows the progress area.
				default: // 其他状态显示进度区域
					holder.download_alreay_text.setVisibility(View.GONE);
					holder.download_progress_layout.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	// 定义item中间的图标，在点击时，若正在下载则提示，若下载完成，则直接执行播放
	class videoPlayerListener implements View.OnClickListener{
		/**
		 * The local file name. It is joined to FileUtil.VIDEO_FILE_PATH to build the playback
		 * path.
		 */
		String filename;
		
		public videoPlayerListener(String vName) {
			filename = vName;
		}

		@Override
		public void onClick(View v) {
			// If any of the three download managers is busy, the dialog's callback first sets
			// shutDownAll on each busy one and then plays the file. Otherwise playback starts at
			// once. Files for which supportGPS is true open in PlayBackActivity with enterType 1;
			// other files go to the system player.
			if ( DownloadManager1.isDownloading || DownloadManager2.isDownloading
			    || DownloadManager3.isDownloading) {
				Utils.alertDownloadingDialog(
						context.getActivity(),new DialogInterface.OnClickListener() {
							@Override
							public void
							onClick(DialogInterface dialog,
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
								if (SDCardFileEntity.supportGPS(filename)) {
									Intent intent = new Intent( context.getActivity(), PlayBackActivity.class);
									intent.putExtra("vedioPath", FileUtil.VIDEO_FILE_PATH + filename);
									intent.putExtra("vedioName", filename);
									intent.putExtra("Filename", filename);
									intent.putExtra("enterType", 1);
									context.startActivity(intent);
								} else {
								   Utils.playVideoBySystem(FileUtil.VIDEO_FILE_PATH + filename,
											   context.view.getContext());
								}
		                  }
					});
								  } else{
									   if (SDCardFileEntity.supportGPS(filename)) {
											Intent intent = new Intent( context.getActivity(), PlayBackActivity.class);
											intent.putExtra("vedioPath", FileUtil.VIDEO_FILE_PATH + filename);
											intent.putExtra("vedioName", filename);
											intent.putExtra("Filename", filename);
											intent.putExtra("enterType", 1);
											context.startActivity(intent);
										} else {
										   Utils.playVideoBySystem(FileUtil.VIDEO_FILE_PATH + filename,
												   					context.view.getContext());
										}
			   }
								
								 }
							}
						
						
	/**
	 * Handles the row's download button by the entity's current state. Normal queues the file with
	 * id = position. Downloading stops the running download. Waiting returns the file to normal
	 * and cancels it by position. A finished file does nothing.
	 */
	class  downloadBtnOnClickListener implements View.OnClickListener{
		SDCardFileEntity entity;
		ViewHolder holder;
		int position;
		public downloadBtnOnClickListener(SDCardFileEntity entity ,
										ViewHolder holder,
										int position) {
			this.entity = entity;
			this.holder = holder;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			//download_btn_img 监听操作-若此时的文件属于第一进入下载列表模块
			int downloadState = entity.getDownloadStatus();
			if (downloadState == DownloadManager2.DOWNLOAD_STATE_NORMAL) {
				entity.setId(position);
				entity.setDownloadStatus(DownloadManager2.DOWNLOAD_STATE_WAITING);

				DownloadFile downloadFile = new DownloadFile();
				downloadFile.filename = entity.getName();
				downloadFile.downloadID = entity.getId();
				downloadFile.downloadState = DownloadManager2.DOWNLOAD_STATE_WAITING;
				downloadFile.downloadSize = entity.getDownProgress();
				downloadFile.totalSize = Integer.valueOf(entity.getSize());
				downloadFile.filepath = entity.getPath();
				downloadFile.timecode = entity.getTimecode();

				// Updates the captured holder directly, so the row shows waiting at once, before
				// any progress message arrives.
				holder.download_alreay_text.setText(R.string.waitdownload);
				holder.download_btn_img.setImageResource(R.mipmap.stop_btn_img);
				DownloadManager.startDownload(downloadFile);
			} else if (downloadState == DownloadManager2.DOWNLOAD_STATE_DOWNLOADING) {
				DownloadManager.stopIngDownload();
			} else if (downloadState == DownloadManager2.DOWNLOAD_STATE_WAITING) {
				entity.setDownloadStatus(DownloadManager2.DOWNLOAD_STATE_NORMAL);

				holder.download_alreay_text.setText(R.string.undownload);
				holder.download_btn_img.setImageResource(R.mipmap.doanload_btn);
				DownloadManager.stopDownload(position);
			}
		}
	}
	
	/**
	 * Caches a row's child views after one findViewById pass. It is stored as the row tag and read
	 * again by getView and updateView.
	 */
	class ViewHolder{
		public ImageView file_thumb_img;  		//缩图区域
		public ImageView download_btn_img;		//下载按钮
		public ImageView tag_image;				//标签
		public ImageView select_img;
		public LinearLayout download_progress_layout;
		
		public TextView timeText;	//时间
		public TextView nameText;	//名称
		public TextView sizeText;	//文件大小
		public TextView download_alreay_text;
		public TextView download_progress_text;
		public ProgressBar download_progressbar;
	}
}
