/*
 * Lists the image files in FileUtil.IMAGE_FILE_PATH in groups keyed by a date string cut from each
 * file name, newest key first, and lets the user select, delete or share them. initAdapterList
 * scans the directory into listViewdatas, which ListViewAdapter renders; refreshList and
 * deleteUpdate rebuild the adapter over that same list. The delete and share buttons act on the
 * file names held in the static Commend.deleteFileList, which deleteUpdate empties once the list
 * is pruned. Edit mode is turned on and off by setting flags on each group and image, then telling
 * the adapter. AsyncLoadedImage fills in thumbnails and refreshes the list after each one.
 */
package com.solbetro.roprocam.fragment;

import android.app.AlertDialog;
import android.content.ContentResolver;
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

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * 展示相册
 */
public class LocalImageFrag extends Fragment {
	private ListView listview;
	private LayoutInflater inflatere;
	/**
	 * One entry per date key, each holding that date's images; the adapter, the edit-mode methods
	 * and the thumbnail task all work on this one list.
	 */
	private ArrayList<PhotoListViewEntity> listViewdatas;
	private ListViewAdapter adapter;
	public LinearLayout downloadMenu;
	public ImageView downloadBtn, deleteBtn;

	private Context context;
	private String rootPath;
	/**
	 * Side length in pixels of the square thumbnails decoded by AsyncLoadedImage, set in
	 * onCreateView to a quarter of the screen width.
	 */
	private int imageWeight;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.photo_listview, container, false);
		this.inflatere = inflater;
		context=v.getContext();
		
        WindowManager wm = (WindowManager)v.getContext().getSystemService(Context.WINDOW_SERVICE);
	    int width = wm.getDefaultDisplay().getWidth(); 	
	    
	    // For example, a 1080-pixel-wide display gives 270-pixel thumbnails, so four fit across a
	    // row.
	    imageWeight=width/4;
		
		listViewdatas = new ArrayList<PhotoListViewEntity>();
		listview = (ListView) v.findViewById(R.id.listview);
		
		downloadMenu=(LinearLayout)v.findViewById(R.id.down_menu);
		downloadBtn=(ImageView)v.findViewById(R.id.downloadBtn);
		downloadBtn.setImageResource(R.mipmap.share_normal);
		deleteBtn=(ImageView)v.findViewById(R.id.deleteBtn);

		// The list must be filled before the adapter is built, because the adapter is handed this
		// list.
		initAdapterList();
		adapter=new ListViewAdapter(context,listViewdatas,1,inflatere);
		listview.setAdapter(adapter);
		// The int picks the branch in buttonOnclickListener.onClick: 0 deletes and 1 shares.
		deleteBtn.setOnClickListener(new buttonOnclickListener(0));
		downloadBtn.setOnClickListener(new buttonOnclickListener(1));

		return v;
	}

	@Override
	public void onResume() {
		super.onResume();

	}
	
	// 刷新相册图片
	public void refreshList() {
		// initAdapterList only appends, so the old groups are cleared first to avoid duplicates.
		listViewdatas.clear();
		initAdapterList();
		adapter=new ListViewAdapter(context,listViewdatas,1,inflatere);
		listview.setAdapter(adapter);
	}
	

	/**
	 * 进入编辑模式
	 */
	public void setSelect(){
		downloadMenu.setVisibility(View.VISIBLE);

		for(int i=0;i<listViewdatas.size();i++){
			// Marks each date group as being in edit mode, then marks each image inside it.
			listViewdatas.get(i).setSetFlag(true);
		}
		adapter.notifyDataSetChanged();
		
		for(int i=0;i<listViewdatas.size();i++){
			ArrayList<BitmapEntity> gridviewdatas=listViewdatas.get(i).getGridviewdatas();
			for(int j=0;j<gridviewdatas.size();j++){
				gridviewdatas.get(j).setSelectFlag(true);
			}
		}
		
		adapter.setSelect();
	}
	
	/**
	 * 退出编辑模式
	 */
	public void setCancer(){
		
		downloadMenu.setVisibility(View.GONE);
		
		for(int i=0;i<listViewdatas.size();i++){
			listViewdatas.get(i).setSetFlag(false);
		}
		adapter.notifyDataSetChanged();
		
		for(int i=0;i<listViewdatas.size();i++){
			ArrayList<BitmapEntity> gridviewdatas=listViewdatas.get(i).getGridviewdatas();
			for(int j=0;j<gridviewdatas.size();j++){
				// Clears both the chosen state and the edit-mode flag, so re-entering edit mode
				// starts with nothing ticked.
				BitmapEntity b=gridviewdatas.get(j);
				b.setSelect(false);
				b.setSelectFlag(false);
			}
		}
		
		adapter.selectCancer();
	}
	
	/**
	 * 全选
	 */
	public void setSelectAll(){
		
		for(int i=0;i<listViewdatas.size();i++){
			ArrayList<BitmapEntity> gridviewdatas=listViewdatas.get(i).getGridviewdatas();
			for(int j=0;j<gridviewdatas.size();j++){
				gridviewdatas.get(j).setSelect(true);
			}
		}
		adapter.selectAll();
	}
	
	/**
	 * 删除图片后刷新列表
	 */
	public void deleteUpdate() {
		
		for(int i=0;i<listViewdatas.size();i++){
			// 某日期对应的图片数据
			ArrayList<BitmapEntity> gridviewdatas=listViewdatas.get(i).getGridviewdatas();
			// Removal goes through the iterator so the list can shrink while it is being walked.
			for(final Iterator<BitmapEntity> it=gridviewdatas.iterator();it.hasNext();){
				String filename=it.next().getFileName();
				if(Commend.deleteFileList.contains(filename)){
					it.remove();
				}
			}
		}
		
		// 某日期文件夹为空时，即在相册时也应不显示该日期
		for(final Iterator<PhotoListViewEntity> it=listViewdatas.iterator();it.hasNext();){
			if(it.next().getGridviewdatas().size()==0){
				it.remove();
			}
		}
		
		// The shared list is emptied only after both pruning passes, because those passes read it
		// to decide what to drop.
		Commend.deleteFileList.clear();
		adapter=new ListViewAdapter(context,listViewdatas,1,inflatere);
		listview.setAdapter(adapter);
	}
	
	/**
	 * Appends to listViewdatas without clearing it, so callers must start from an empty list. If
	 * the path is not a directory, nothing is added.
	 */
	public void initAdapterList() {
		rootPath=FileUtil.IMAGE_FILE_PATH;
		System.out.println(rootPath);
		File f = new File(rootPath);
		Hashtable<String, ArrayList<BitmapEntity>> m = new Hashtable<String, ArrayList<BitmapEntity>>();
		ArrayList<String> dateList = new ArrayList<String>();
		if (f.isDirectory()) {
			File[] fileList = f.listFiles();
			for (int j = 0; j < fileList.length; j++) {
				
				String fileName=fileList[j].getName();
				String filePath=fileList[j].getAbsolutePath();
				
				// The key is the first 8 characters left after the underscores are removed, so
				// "AB_CD_EFGH1.jpg" gives "ABCDEFGH". A name with fewer than 8 such characters
				// throws here.
				String date=fileName.replace("_", "").substring(0, 8);

				ArrayList<BitmapEntity> imagelist = m.get(date);
				// The first file seen with a key creates its group and records the key once in
				// dateList, which keeps the group order separate from the unordered Hashtable.
				if (imagelist == null) {
					imagelist = new ArrayList<BitmapEntity>();
					m.put(date, imagelist);
					dateList.add(date);
				}
				
				BitmapEntity b=new BitmapEntity();
				b.setFileName(fileName);
				b.setFilePath(filePath);

				imagelist.add(b);
			}
		}

		// Sorting ascending and then reversing puts the largest key first, so keys of the form
		// yyyyMMdd list newest first. Images inside a group keep the order listFiles returned.
		Collections.sort(dateList);
		Collections.reverse(dateList);
		for (int i = 0; i < dateList.size(); i++) {
			String key = dateList.get(i);
			ArrayList<BitmapEntity> imagelist = m.get(key);
			PhotoListViewEntity p=new PhotoListViewEntity();
			p.setDate(key);
			p.setGridviewdatas(imagelist);
			listViewdatas.add(p);
		}
	}

	
	
	class buttonOnclickListener implements View.OnClickListener {
		private int id;

		public buttonOnclickListener(int id) {
			this.id = id;
		}

		@Override
		public void onClick(View v) {
			switch (id) {
			case 0:

				// An empty selection only shows a toast, and no dialog opens.
				if (Commend.deleteFileList.size() == 0) {
					xToast.makeText(
							context,
							context.getResources().getString(
									R.string.unselect_file)).show();
				} else {

					LayoutInflater inflater = LayoutInflater.from(context);
					View view = inflater.inflate(R.layout.notice_dialog, null);
					TextView tv_dialog = (TextView) view
							.findViewById(R.id.dialog_title1);
					tv_dialog.setText(context.getResources().getString(
							R.string.confirm_delete_file));

					// The positive button carries the cancel label and does nothing, while the
					// negative button carries the confirm label and does the delete.
					new AlertDialog.Builder(context)
							.setTitle(null)
							.setView(view)
							.setPositiveButton(
									context.getResources().getString(
											R.string.cancel),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									})
							.setNegativeButton(
									context.getResources().getString(
											R.string.confirm),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

											String imageFilePath = FileUtil.IMAGE_FILE_PATH;
											
											// 数据库
											TableDownloadFileInfoUtil tableFileInfo = new TableDownloadFileInfoUtil(
													context);

											for (int j = 0; j < Commend.deleteFileList
													.size(); j++) {

												Log.i("info", imageFilePath
														+ Commend.deleteFileList
																.get(j));

												// The path is joined as plain text, so
												// IMAGE_FILE_PATH is expected to end with a
												// separator.
												File file = new File(
														imageFilePath
																+ Commend.deleteFileList
																		.get(j));
												// The database row matching the local name is
												// deleted only when the file itself was removed.
												if (file.delete()) {
													tableFileInfo.delete(
															"localname",
															Commend.deleteFileList
																	.get(j));
												}
											}
											// Runs even when some file deletes failed, so every
											// selected name is dropped from the list.
											deleteUpdate();
										}
									}).show();
				}
				break;
			case 1:
				Log.i("info","--------------Share---------------");
				if (Commend.deleteFileList.size() == 0) {
					xToast.makeText(
							context,
							context.getResources().getString(
									R.string.unselect_file)).show();
				} else {

					// One file goes out as a single EXTRA_STREAM Uri with ACTION_SEND. Two or more
					// go out as an ArrayList with ACTION_SEND_MULTIPLE.
					if (Commend.deleteFileList.size() == 1) {
						Uri uri = Uri.fromFile(new File(
								FileUtil.IMAGE_FILE_PATH
										+ Commend.deleteFileList.get(0)));
						Log.d("share", "uri:" + uri);

						// 分享Intent
						Intent shareIntent = new Intent();
						shareIntent.setAction(Intent.ACTION_SEND);
						// 添加分享的内容
						shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
						shareIntent.setType("image/*");
						// 弹出分享的对话框
						startActivity(Intent.createChooser(shareIntent,
								"Share To"));

					} else {
						ArrayList<Uri> uriList = new ArrayList<Uri>();
						String imageFilePath=FileUtil.IMAGE_FILE_PATH;
						for (int j = 0; j < Commend.deleteFileList
								.size(); j++) {
							File file = new File(imageFilePath
									+ Commend.deleteFileList.get(j));
							uriList.add(Uri.fromFile(file));
						}
						// 分享Intent
						Intent shareIntent = new Intent();
						shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
						// 添加分享的内容
						shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
						shareIntent.setType("image/*");

						// 弹出分享的对话框
						startActivity(Intent.createChooser(shareIntent,
								"Share To"));
					}
				}
				break;
			}
		}
	}
	
	/**
	 * Inserts a MediaStore image row for each selected name, with _data pointing at the file in
	 * IMAGE_FILE_PATH, and collects the Uris returned. A name whose insert throws is logged and
	 * skipped, so the list can be shorter than the selection.
	 */
	private ArrayList<Uri> getUriListForImages() {

		ArrayList<Uri> list = new ArrayList<Uri>();
		String filePath=FileUtil.IMAGE_FILE_PATH;

		if (Commend.deleteFileList.size() != 0) {
			for (int i = 0; i < Commend.deleteFileList.size(); i++) {

				String filename = Commend.deleteFileList.get(i);
				try {
					ContentValues values = new ContentValues(7);
					values.put(MediaStore.Images.Media.TITLE, filename);
					values.put(MediaStore.Images.Media.DISPLAY_NAME, filename);
					values.put(MediaStore.Images.Media.DATE_TAKEN, new Date()
							.getTime());
					values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
					// The bucket id is the hash of the directory path, so every row inserted here
					// shares one bucket.
					values.put(MediaStore.Images.Media.BUCKET_ID, filePath
							.hashCode());
					values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
							filename);
					values.put("_data", filePath + filename);

					ContentResolver cr = context.getApplicationContext()
							.getContentResolver();
					Uri uri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							values);
					list.add(uri);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return list;
	}
	
	 /**
	  * Decodes each image's thumbnail off the main thread and stores it on its BitmapEntity. It
	  * publishes progress after each image so the list repaints as thumbnails arrive.
	  */
	 class AsyncLoadedImage extends AsyncTask<Object, Object, Object> {
			
		@Override
		protected Object doInBackground(Object... params) {
			
			for (int i = 0; i < listViewdatas.size(); i++) {
				ArrayList<BitmapEntity> imageLists = listViewdatas.get(i)
						.getGridviewdatas();
				for (int j = 0; j < imageLists.size(); j++) {
					BitmapEntity bitmapEntity = imageLists.get(j);
					Bitmap bitmap =BitmapUtil.getImageThumbnail(bitmapEntity.getFilePath(), imageWeight, imageWeight);
					bitmapEntity.setBitmap(bitmap);
					// onProgressUpdate runs on the main thread, which is where the adapter can be
					// notified.
					publishProgress();
				}
			}
			return null;
		}
		
		@Override
		public void onProgressUpdate(Object... a) {
			addImage();
		}
		 	
		@Override
		protected void onPostExecute(Object result) {

		}
	}
	private void addImage(){
		adapter.notifyDataSetChanged();
	}
}
