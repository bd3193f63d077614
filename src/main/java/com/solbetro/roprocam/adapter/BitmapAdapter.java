/*
 * Backs a grid of captured files held as BitmapEntity items. Each cell shows the entity's
 * already-decoded bitmap or a placeholder, a video badge for video file names, and a checkbox. The
 * checkbox icon follows the selected state, and its visibility follows the selection-mode flag.
 * Binding a selected cell also records its file name in the shared Commend.deleteFileList, so that
 * list fills as selected cells are drawn. The constructor also sets up the global ImageLoader
 * singleton.
 */
package com.solbetro.roprocam.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.garretro.trendvision.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.solbetro.roprocam.util.Commend;
import com.solbetro.roprocam.vo.BitmapEntity;
import com.solbetro.roprocam.vo.SDCardFileEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class BitmapAdapter extends BaseAdapter {
	LayoutInflater inflater;
	String[] imageUrls = new String[10];
	ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	private Context context;
	/** Bitmap 源 */
	private ArrayList<BitmapEntity> dataList;

	public BitmapAdapter(Context context, ArrayList<BitmapEntity> dataList, LayoutInflater inflater) {
		this.context = context;
		// The list reference is kept as given, so changes the caller makes to it show after
		// notifyDataSetChanged.
		this.dataList = dataList;
		this.inflater = inflater;

		// The stub, empty-URI and failure images all use picture_no; RGB_565 stores two bytes per
		// pixel against four for ARGB_8888.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.mipmap.picture_no)
				.showImageForEmptyUri(R.mipmap.picture_no)
				.showImageOnFail(R.mipmap.picture_no).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		// Initializes the process-wide ImageLoader singleton with default settings, built from the
		// application context rather than the passed context.
		ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(context.getApplicationContext()).build();
		imageLoader.init(configuration);

	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View view = convertView;
		BitmapEntity entity = dataList.get(position);
		// Inflating with the parent and false takes layout params from the grid without attaching;
		// recycled cells reuse the ViewHolder kept in their tag and skip findViewById.
		if (view == null) {
			view = inflater.inflate(R.layout.item_grid_image, parent, false);
			holder = new ViewHolder();
			holder.imageView = ((ImageView) view.findViewById(R.id.image));
			holder.video_file_type_img = ((ImageView) view.findViewById(R.id.video_file_type_img));
			holder.file_select_img = ((ImageView) view.findViewById(R.id.file_select_img));
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// With no bitmap yet, video and non-video files both get the picture_no placeholder.
		if (entity.getBitmap() == null) {
			if (SDCardFileEntity.isVideoFile(entity.getFileName())){
				holder.imageView.setImageResource(R.mipmap.picture_no);
			} else {
				holder.imageView.setImageResource(R.mipmap.picture_no);
			}
		} else {
			holder.imageView.setImageBitmap(entity.getBitmap());
		}
		// Binding a selected entry adds its name to the shared delete list, once per name thanks
		// to the contains check; this method never removes names from that list.
		if (entity.isSelect()){
			if (!Commend.deleteFileList.contains(entity.getFileName())){
				Commend.deleteFileList.add(entity.getFileName());
			}
			holder.file_select_img.setImageResource(R.mipmap.downloadfile_checked);
		} else  {
			holder.file_select_img.setImageResource(R.mipmap.downloadfile_checked_flag);
		}
		// selectFlag only decides whether the checkbox is visible; isSelect decides which icon it
		// shows.
		if (entity.isSelectFlag()){
			holder.file_select_img.setVisibility(View.VISIBLE);
		}else {
			holder.file_select_img.setVisibility(View.GONE);
		}
		if (SDCardFileEntity.isVideoFile(entity.getFileName())){

			holder.video_file_type_img.setVisibility(View.VISIBLE);
		} else {
			holder.video_file_type_img.setVisibility(View.GONE);
		}

		return view;
	}

	class ViewHolder {
		ImageView imageView;
		ImageView video_file_type_img;
		ImageView file_select_img;
	}


	/**
	 * Fades an image in over 500 ms the first time its URI finishes loading. The static list is
	 * shared by every instance and entries are never removed, so each URI animates only once per
	 * process.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList());

		public AnimateFirstDisplayListener() {
		}

		@Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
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
