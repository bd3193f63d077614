/*
 * Binds a list of video file entries to rows showing a thumbnail, name, time, size in MB and
 * download state, and drives their downloads through the instance returned by
 * DownloadManager4.getInstance. Row buttons and batchDownload build DownloadFile requests and pass
 * them to that manager. mHandler receives DownloadFile messages, finds the row through
 * listIndexMap (name plus timecode to position), updates the entity, records finished files in the
 * local table and repaints only that row with updateView. initIndexMap must be rerun whenever
 * listViewdatas changes, and setListView must be called before a non-LOADING update arrives,
 * because updateView reads listView. Tapping a row plays the local copy once downloaded and
 * otherwise a URL built from HttpUtils.HTTP_URL.
 */
package com.solbetro.roprocam.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.solbetro.roprocam.fragment.DownLoadPreviewFrag;
import com.solbetro.roprocam.util.DownloadManager1;
import com.solbetro.roprocam.util.DownloadManager2;
import com.solbetro.roprocam.util.DownloadManager3;
import com.solbetro.roprocam.util.DownloadManager4;
import com.solbetro.roprocam.util.FileUtil;
import com.solbetro.roprocam.util.HttpUtils;
import com.solbetro.roprocam.util.TableDownloadFileInfoUtil;
import com.solbetro.roprocam.util.Utils;
import com.solbetro.roprocam.vo.BitmapTempEntity;
import com.solbetro.roprocam.vo.DownloadFile;
import com.solbetro.roprocam.vo.SDCardFileEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class DownloadPreviewListAdapter extends BaseAdapter {
	/**
	 * Owning fragment, used for its view's context, its activity and its startActivity.
	 */
	private DownLoadPreviewFrag context;
	public DownloadManager4 DownloadManager;
	private LayoutInflater inflater = null;
	public ArrayList<SDCardFileEntity> listViewdatas;
	protected ImageLoader imageLoader;
	DisplayImageOptions options;
	/**
	 * Owner's handler, sent a message with what 2 and arg1 set to the row position whenever a
	 * thumbnail tap toggles selection.
	 */
	private Handler handler;
	private ListView listView;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * Spinner shown while a message reports the LOADING state; the next message with any other
	 * state dismisses it.
	 */
	private ProgressDialog dialog;
	/**
	 * Keys join name and timecode with no separator, so "a.mp4" with timecode "12" gives
	 * "a.mp412". When two entries share a key, the later position wins.
	 */
	private Map<String, Integer> listIndexMap = new HashMap<String, Integer>();
	/**
	 * Created with the no-argument Handler constructor, so it runs on the looper of the thread
	 * that built the adapter. Each message must carry a DownloadFile in obj; a key missing from
	 * listIndexMap drops the message.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			DownloadFile f = (DownloadFile) msg.obj;
			// Must be built exactly as in initIndexMap, or no row is found.
			String key = f.filename + f.timecode;
			Integer index = listIndexMap.get(key);
			if (index == null) {
				return;
			}
			SDCardFileEntity sce = listViewdatas.get(index);
			sce.setDownProgress(f.downloadSize);
			sce.setDownloadStatus(f.downloadState);
			sce.setLocalname(f.localname);
			// Any exception while building or showing the spinner is swallowed, so that update
			// ends without touching the row view.
			if (sce.getDownloadStatus() == DownloadManager4.DOWNLOAD_STATE_LOADING) {
				try {
					dialog = new ProgressDialog(context.getActivity());
					dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					dialog.setMessage(context.getActivity().getString(R.string.operation_wait));
					dialog.setCancelable(false);
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();
				} catch (Exception e) {
				}
			} else {
				if (dialog != null) {
					dialog.dismiss();
				}

				// localname was just copied from the message, so the stored record points at the
				// file the manager wrote.
				if (sce.getDownloadStatus() == DownloadManager4.DOWNLOAD_STATE_FINISH) {
					//下载成功，记录到本地数据库
					SDCardFileEntity sEntity = listViewdatas.get(index);
					TableDownloadFileInfoUtil fileInfo = new TableDownloadFileInfoUtil(
							context.view.getContext());
					
					fileInfo.insert(sEntity.getName(), sEntity.getTime(), sEntity.getSize(),sEntity.getLocalname());
				}
				//更新位置为index的视频的状态
				updateView(index);
			}

		};
	};

	/**
	 * context.view must already be set, since the inflater comes from its context.
	 */
	public DownloadPreviewListAdapter(DownLoadPreviewFrag context,
			ArrayList<SDCardFileEntity> listViewdatas, Handler handler, ImageLoader loader) {
		inflater = (LayoutInflater) context.view.getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.listViewdatas = listViewdatas;
		this.handler = handler;
		this.DownloadManager = DownloadManager4.getInstance();
		// From here on, the manager's progress messages are delivered to mHandler.
		this.DownloadManager.setHandler(mHandler);
		this.imageLoader = loader;

		// One placeholder covers loading, empty URI and failure; images are cached in memory and
		// on disk.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.mipmap.picture_no)
				.showImageForEmptyUri(R.mipmap.picture_no)
				.showImageOnFail(R.mipmap.picture_no)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.build();
		initIndexMap();
	}

	//根据视频名字和timecode初始化一个与下标关系的映射
	public void initIndexMap() {
		// Clearing first drops positions of removed entries. A null list leaves the map empty, so
		// every update message is ignored.
		listIndexMap.clear();
		if (listViewdatas != null) {
			for (int i = 0; i < listViewdatas.size(); ++i) {
				SDCardFileEntity entity = listViewdatas.get(i);
				listIndexMap.put(entity.getName() + entity.getTimecode(), i);
			}
		}
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}

	/**
	 * ids are row positions written as decimal strings; a non-number or an out-of-range position
	 * throws. The first pass marks every unfinished row as waiting and refreshes once, so the
	 * whole batch shows as waiting before the second pass queues each download. Finished rows are
	 * skipped in both passes.
	 */
	public void batchDownload(ArrayList<String> ids) {
		//先获得对象，再根据需要下载的对象对他们进行设置
		//设置下载状态为4并更新界面
		for (int i = 0; i < ids.size(); ++i) {
			final String id = ids.get(i);
			SDCardFileEntity entity = listViewdatas.get(Integer.valueOf(id));
			if (entity.getDownloadStatus() != DownloadManager4.DOWNLOAD_STATE_FINISH) {
				entity.setDownloadStatus(DownloadManager4.DOWNLOAD_STATE_WAITING);
			}
		}
		notifyDataSetChanged();
		//下载
		for (int i = 0; i < ids.size(); ++i) {
			final String id = ids.get(i);
			SDCardFileEntity entity = listViewdatas.get(Integer.valueOf(id));
			if (entity.getDownloadStatus() != DownloadManager4.DOWNLOAD_STATE_FINISH) {
				// The id is the position, so the queued downloadID matches the position that the
				// row button later passes to stopDownload.
				entity.setId(Integer.valueOf(id));

				DownloadFile file = new DownloadFile();
				file.filename = entity.getName();
				file.downloadID = entity.getId();
				file.downloadState = DownloadManager4.DOWNLOAD_STATE_WAITING;
				file.downloadSize = entity.getDownProgress();
				// The size string is parsed as an int; a non-numeric value throws before the
				// download is queued.
				file.totalSize = Integer.valueOf(entity.getSize());
				file.filepath = entity.getPath();
				file.timecode = entity.getTimecode();
				DownloadManager.startDownload(file);
			}
		}
	}

	/**
	 * Every row is disabled, so the ListView reports no item clicks; rows react through the click
	 * listeners that getView sets on the row and its children.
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

	/**
	 * Caches the row's child views in the row's tag so that recycled rows skip the lookups.
	 */
	class ViewHolder {
		public ImageView file_thumb_img;
		public TextView nameText;
		public ImageView tag_image;
		public TextView timeText;
		public TextView sizeText;
		public ImageView select_img;
		public TextView download_alreay_text;
		public LinearLayout download_progress_layout;
		public ProgressBar download_progressbar;
		public ImageView download_btn_img;
		public TextView download_progress_text;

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
		ViewHolder holder = null;
		if (convertView == null) {
			// The tag icon is the same on every row, so it is set once here and not on each bind.
			convertView = inflater.inflate(R.layout.download_listitem, null);
			holder = new ViewHolder();
			holder.file_thumb_img = (ImageView) convertView.findViewById(R.id.file_thumb_img);
			holder.nameText = (TextView) convertView.findViewById(R.id.file_name_text);
			holder.tag_image = (ImageView) convertView.findViewById(R.id.file_tag_img);
			holder.timeText = (TextView) convertView.findViewById(R.id.file_time_text);
			holder.sizeText = (TextView) convertView.findViewById(R.id.file_size_text);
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
			holder.download_progress_text = (TextView) convertView
					.findViewById(R.id.download_progress_text);
			holder.tag_image.setImageResource(R.mipmap.download_tag_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.nameText.setText(entity.getName());
		holder.timeText.setText(entity.getTime());

		// Bytes are shown in MB rounded to two decimals: 1234567 bytes is 1.1774 MB, which is
		// 117.74 after multiplying by 100, rounds to 118 and is shown as "1.18Mb".
		float ms = Float.valueOf(entity.getSize()) / (1024 * 1024);//换成M的单位计算
		ms = (float) (Math.round(ms * 100)) / 100;

		holder.sizeText.setText(ms + "Mb");
		// Reset to the placeholder so a recycled row does not show the previous file's thumbnail
		// while the new one loads.
		holder.file_thumb_img.setImageResource(R.mipmap.picture_no);

		String path = entity.getPath();
		// Drops the first three characters and turns backslashes into slashes, so "AB\dir\a.mov"
		// becomes "dir/a.mov", which replaces FileNameXXX in the thumbnail URL template. A path
		// shorter than three characters throws.
		path = path.substring(3, path.length());
		path = path.replace("\\", "/");

		imageLoader
				.displayImage(
						HttpUtils.getVideoFilesImage.replace("FileNameXXX", path),
						holder.file_thumb_img, options, animateFirstListener);

		// Selection lives on the entity, so a recycled view is set to match it on every bind.
		if (entity.isSelect()) {
			holder.select_img.setVisibility(View.VISIBLE);
		} else {
			holder.select_img.setVisibility(View.GONE);
		}

		final ViewHolder holder1 = holder;
		holder.file_thumb_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The change is drawn on holder1 directly, without a full refresh, and the owner
				// is then told which position changed.
				if (entity.isSelect()) {
					holder1.select_img.setVisibility(View.GONE);
					entity.setSelect(false);
				} else {
					holder1.select_img.setVisibility(View.VISIBLE);
					entity.setSelect(true);
				}
				Message message = new Message();
				message.what = 2;
				message.arg1 = position;

				DownloadPreviewListAdapter.this.handler.sendMessage(message);
			}
		});

		// The download button shows unless the file is downloaded. Status 5 and unlisted values
		// leave the recycled view's other state and click listener in place.
		int downloadstatus = entity.getDownloadStatus();
		// Made visible first because FINISH hides the button, and the recycled view may still
		// carry that hidden state.
		holder.download_btn_img.setVisibility(View.VISIBLE);
		switch (downloadstatus) {
		case DownloadManager4.DOWNLOAD_STATE_NORMAL:
			//未下载
			holder.download_btn_img.setImageResource(R.mipmap.doanload_btn);
			holder.download_alreay_text.setVisibility(View.VISIBLE);
			holder.download_alreay_text.setText(R.string.undownload);
			holder.download_progress_layout.setVisibility(View.GONE);

			// Rows not yet downloaded play through videoOnlinePlayerListenre, which builds the
			// remote URL from the file path.
			convertView.setOnClickListener(new videoOnlinePlayerListenre(entity.getPath()));

			break;
		case 1:
			convertView.setOnClickListener(new videoOnlinePlayerListenre(entity.getPath()));
			break;
		case DownloadManager4.DOWNLOAD_STATE_DOWNLOADING:
			//downloading
			holder.download_btn_img.setImageResource(R.mipmap.stop_btn_img);
			holder.download_alreay_text.setVisibility(View.GONE);
			holder.download_progress_layout.setVisibility(View.VISIBLE);
			convertView.setOnClickListener(new videoOnlinePlayerListenre(entity.getPath()));
			break;
		case DownloadManager4.DOWNLOAD_STATE_WAITING:
			//waiting
			holder.download_alreay_text.setText(R.string.waitdownload);
			holder.download_btn_img.setImageResource(R.mipmap.stop_btn_img);
			convertView.setOnClickListener(new videoOnlinePlayerListenre(entity.getPath()));
			break;
		case DownloadManager4.DOWNLOAD_STATE_FINISH:
			//download success
			holder.download_btn_img.setVisibility(View.GONE);
			holder.download_alreay_text.setVisibility(View.VISIBLE);
			holder.download_alreay_text.setText(R.string.alreadydownload);
			holder.download_progress_layout.setVisibility(View.GONE);
			// Downloaded rows play the local file named by localname.
			convertView.setOnClickListener(new videoPlayerListener(entity.getLocalname()));
			break;
		}
		// A new listener on each bind captures this entity, holder and position, so a recycled
		// row's button acts on the file it now shows.
		holder.download_btn_img.setOnClickListener(new downloadBtnOnClickListener(entity, holder, position));

		return convertView;
	}

	/**
	 * Handles the row's button according to the entity's state at click time. NORMAL queues a
	 * download, DOWNLOADING stops the active transfer, WAITING cancels it, and any other state
	 * does nothing.
	 */
	class downloadBtnOnClickListener implements View.OnClickListener {
		SDCardFileEntity entity;
		ViewHolder holder;
		int position;

		public downloadBtnOnClickListener(SDCardFileEntity entity, ViewHolder holder, int position) {
			this.entity = entity;
			this.holder = holder;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			//download
			//stop
			int downloadstatus = entity.getDownloadStatus();
			if (downloadstatus == DownloadManager4.DOWNLOAD_STATE_NORMAL) {
				// The row is shown as waiting at once, before the manager reports anything, and
				// the status is set before startDownload is called.
				entity.setId(position);
				entity.setDownloadStatus(DownloadManager4.DOWNLOAD_STATE_WAITING);

				DownloadFile file = new DownloadFile();
				file.filename = entity.getName();
				file.downloadID = entity.getId();
				file.downloadState = DownloadManager4.DOWNLOAD_STATE_WAITING;
				file.downloadSize = entity.getDownProgress();
				file.totalSize = Integer.valueOf(entity.getSize());
				file.filepath = entity.getPath();
				file.timecode = entity.getTimecode();

				holder.download_alreay_text.setText(R.string.waitdownload);
				holder.download_btn_img.setImageResource(R.mipmap.stop_btn_img);

				DownloadManager.startDownload(file);
			} else if (downloadstatus == DownloadManager4.DOWNLOAD_STATE_DOWNLOADING) {
				// The entity's status is left as it is; the row changes only when a later message
				// or bind changes it.
				DownloadManager.stopIngDownload();
			} else if (downloadstatus == DownloadManager4.DOWNLOAD_STATE_WAITING) {
				// The entity and the row go back to the not-downloaded look, and stopDownload
				// receives the position, which was used as the downloadID when the download was
				// queued.
				entity.setDownloadStatus(DownloadManager4.DOWNLOAD_STATE_NORMAL);
				holder.download_alreay_text.setText(R.string.undownload);
				holder.download_btn_img.setImageResource(R.mipmap.doanload_btn);
				DownloadManager.stopDownload(position);
			}
		}
	}

	/**
	 * Repaints one row in place without a full notifyDataSetChanged. The child index is relative
	 * to the first visible row: with rows 10 to 15 visible, index 12 is child 2. Rows off screen
	 * are skipped; getView draws them from the entity when they scroll in.
	 */
	private void updateView(int index) {
		int visiblefirstposition = listView.getFirstVisiblePosition();
		int visiblelastposition = listView.getLastVisiblePosition();

		if (index >= visiblefirstposition && index <= visiblelastposition) {
			View view = listView.getChildAt(index - visiblefirstposition);
			SDCardFileEntity entity = listViewdatas.get(index);
			ViewHolder holder = (ViewHolder) view.getTag();
			int downloadstatus = entity.getDownloadStatus();
			switch (downloadstatus) {
			case DownloadManager4.DOWNLOAD_STATE_NORMAL:
				//未下载
				holder.download_btn_img.setImageResource(R.mipmap.doanload_btn);
				holder.download_alreay_text.setVisibility(View.VISIBLE);
				holder.download_alreay_text.setText(R.string.undownload);
				holder.download_progress_layout.setVisibility(View.GONE);
				holder.download_progressbar.setProgress(entity.getDownProgress());
				break;

			// Java still matches the explicit cases below first, so default catches only the other
			// states, such as WAITING, and shows the progress area.
			default:
				holder.download_alreay_text.setVisibility(View.GONE);
				holder.download_progress_layout.setVisibility(View.VISIBLE);
				break;

			case DownloadManager4.DOWNLOAD_STATE_DOWNLOADING:
				//downloadding
				holder.download_alreay_text.setVisibility(View.GONE);
				holder.download_progress_layout.setVisibility(View.VISIBLE);
				// downProgress is shown with a percent sign, so it is read as a percentage here.
				holder.download_progress_text.setText(entity.getDownProgress() + "%");
				holder.download_progressbar.setProgress(entity.getDownProgress());
				break;

			case DownloadManager4.DOWNLOAD_STATE_FINISH:
				//download success
				holder.download_btn_img.setVisibility(View.GONE);
				holder.download_alreay_text.setVisibility(View.VISIBLE);
				holder.download_alreay_text.setText(R.string.alreadydownload);
				holder.download_progress_layout.setVisibility(View.GONE);
				// The row now plays the local copy instead of the remote URL.
				view.setOnClickListener(new videoPlayerListener(entity.getLocalname()));
				break;
			}

			return;
		}
		return;
	}

	class videoPlayerListener implements View.OnClickListener {

		String filename;

		public videoPlayerListener(String filename) {
			this.filename = filename;
		}

		@Override
		public void onClick(View v) {

			// If any of the four managers reports a download in progress, the player opens only
			// from the dialog's callback, after shutDownAll has been set on each busy manager.
			if (DownloadManager1.isDownloading ||
					DownloadManager2.isDownloading ||
					DownloadManager3.isDownloading ||
					DownloadManager4.isDownloading) {
				Utils.alertDownloadingDialog(context.getActivity(), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (DownloadManager1.isDownloading) {
							DownloadManager1.shutDownAll = true;
						}
						if (DownloadManager2.isDownloading) {
							DownloadManager2.shutDownAll = true;
						}
						if (DownloadManager3.isDownloading) {
							DownloadManager3.shutDownAll = true;
						}
						if (DownloadManager4.isDownloading) {
							DownloadManager4.shutDownAll = true;
						}
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("oneshot", 0);
						intent.putExtra("configchange", 0);

						intent.setDataAndType(Uri.fromFile(new File(
								FileUtil.VIDEO_FILE_PATH + filename)), "video/*");
						context.startActivity(intent);
					}
				});
			} else {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("oneshot", 0);
				intent.putExtra("configchange", 0);

				File file = new File(FileUtil.VIDEO_FILE_PATH + filename);
				intent.setDataAndType(Uri.fromFile(file), "video/*");
				context.startActivity(intent);
			}
		}

	}

	/**
	 * Plays a file that has not been downloaded, from HttpUtils.HTTP_URL plus the file path.
	 */
	class videoOnlinePlayerListenre implements View.OnClickListener {

		String path;

		public videoOnlinePlayerListenre(String path) {
			this.path = path;
			// The path is trimmed as in getView: the first three characters are dropped and
			// backslashes become slashes.
			this.path = this.path.substring(3, path.length());
			this.path = this.path.replace("\\", "/");
		}

		@Override
		public void onClick(View v) {

			if (DownloadManager1.isDownloading ||
					DownloadManager2.isDownloading ||
					DownloadManager3.isDownloading ||
					DownloadManager4.isDownloading) {
				Utils.alertDownloadingDialog(context.getActivity(), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (DownloadManager1.isDownloading) {
							DownloadManager1.shutDownAll = true;
						}
						if (DownloadManager2.isDownloading) {
							DownloadManager2.shutDownAll = true;
						}
						if (DownloadManager3.isDownloading) {
							DownloadManager3.shutDownAll = true;
						}
						if (DownloadManager4.isDownloading) {
							DownloadManager4.shutDownAll = true;
						}
						Intent in = new Intent(Intent.ACTION_VIEW);
						in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						in.putExtra("oneshot", 0);
						in.putExtra("configchange", 0);
						String url = HttpUtils.HTTP_URL + path;
						in.setDataAndType(Uri.parse(url), "video/*");
						context.startActivity(in);
					}
				});
			} else {
				Intent in = new Intent(Intent.ACTION_VIEW);
				in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				in.putExtra("oneshot", 0);
				in.putExtra("configchange", 0);
				String url = HttpUtils.HTTP_URL + path;
				Log.i("PreViewLi", "url:" + url);
				in.setDataAndType(Uri.parse(url), "video/*");
				context.startActivity(in);
			}
		}

	}

	class videoListener implements AdapterView.OnItemClickListener {
		ArrayList<BitmapTempEntity> list;

		public videoListener(ArrayList<BitmapTempEntity> list) {
			this.list = list;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		}

	}

	/**
	 * Fades each image in over 500 ms only the first time its URI finishes loading. The list is
	 * static and entries are never removed, so it is shared by all instances and each URI fades at
	 * most once while the class stays loaded.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// A failed load delivers no bitmap, so nothing is animated or recorded.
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
}
