/*
 * Lists the images stored under FileUtil.IMAGE_FILE_PATH grouped by day and deletes the ones the
 * user chose. initAdapterList groups the files by a date key taken from each name and builds one
 * PhotoListViewEntity per day, newest first. AsyncLoadedImage then fills in thumbnails in the
 * background and refreshes the adapter after each one. The delete button works from the names in
 * Commend.deleteFileList: after confirmation it deletes each file and its database row, and
 * deleteUpdate prunes the in-memory lists. The select-all menu item toggles every entry and
 * redraws its own icon.
 */
package com.solbetro.roprocam.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garretro.trendvision.R;
import com.solbetro.roprocam.adapter.ListViewAdapter;
import com.solbetro.roprocam.util.BitmapUtil;
import com.solbetro.roprocam.util.Commend;
import com.solbetro.roprocam.util.FileUtil;
import com.solbetro.roprocam.util.TableDownloadFileInfoUtil;
import com.solbetro.roprocam.util.Utils;
import com.solbetro.roprocam.view.xToast;
import com.solbetro.roprocam.vo.BitmapEntity;
import com.solbetro.roprocam.vo.PhotoListViewEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;

public class DeleteFileActivity extends Activity {

	private ArrayList<PhotoListViewEntity> listViewdatas;
	private String rootPath;
	private ListView listview;
	private ListViewAdapter adapter;
	private int imageWeight;
	private LayoutInflater inflatere;
	private LinearLayout down_delete_menu;

	/**
	 * True while select-all is on. It chooses the menu icon and which way the next tap toggles.
	 */
	private boolean checked = false;
	public Context context;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		ActionBar actionBar = getActionBar();
		Resources r = this.getResources();
		Drawable drawable = r
				.getDrawable(R.drawable.actionBarColor);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setBackgroundDrawable(drawable);
		actionBar.setTitle(context.getResources().getString(R.string.image_file));
		
		 setContentView(R.layout.photo_listview2);
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		// The thumbnail edge is a quarter of the screen width, so a 1080 px wide display gives 270
		// px squares.
		imageWeight = width / 4;
		listViewdatas = new ArrayList<PhotoListViewEntity>();
		inflatere = getLayoutInflater();
		
		listview = (ListView) findViewById(R.id.delete_listview);
		down_delete_menu = (LinearLayout) this.findViewById(R.id.down_delete_menu);


		// Must run before the adapter is built, because the adapter is handed the filled
		// listViewdatas.
		initAdapterList();

		
		adapter = new ListViewAdapter(DeleteFileActivity.this,listViewdatas, 1,inflatere);
		listview.setAdapter(adapter);
		// The list shows before its thumbnails exist, and each entry has no bitmap until the
		// background task reaches it.
		new AsyncLoadedImage().execute();
		
		down_delete_menu.setOnClickListener(new buttonOnclickListener(0));

	}

	@Override
	protected void onResume() {
		super.onResume();
	 

	}

	@Override
	protected void onStop() {
		super.onStop();
		Utils.reConnectBack(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	   
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_selectall, menu);
		MenuItem download_selectall = menu.findItem(R.id.download_selectall);
		// Runs again after each updateMenu call, so the icon always matches the current checked
		// value.
		if(checked){
			download_selectall.setIcon(R.mipmap.comm_img_actionbar_checkall_nor);
		}else{
			download_selectall.setIcon(R.mipmap.comm_img_actionbar_checkall_not_nor);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
			
		case R.id.download_selectall:
			if(checked){
				checked = false;
				setSelectCancle();
			}else{
				checked = true;
				setSelectAll();
			}
			
			updateMenu();
			
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	
	public void updateMenu(){
		// Invalidating the options panel makes onCreateOptionsMenu run again.
		this.getWindow().invalidatePanelMenu(Window.FEATURE_OPTIONS_PANEL);
	}

	/**
	 * Sets the flag on every day group, and is called once at the end of initAdapterList.
	 */
	public void setSelect(){
		for (int i = 0; i < listViewdatas.size(); i++) {
			listViewdatas.get(i).setSetFlag(true);
		}
	}
	/**
	 * Marks every image of every day as selected before calling the adapter's selectAll;
	 * setSelectCancle mirrors this with false.
	 */
	public void setSelectAll() {
		for (int i = 0; i < listViewdatas.size(); i++) {
			ArrayList<BitmapEntity> gdata = listViewdatas.get(i).getGridviewdatas();

			for(int j=0;j<gdata.size();j++){
				gdata.get(j).setSelect(true);
			}
		
		}
		
		adapter.selectAll();
	}
	public void setSelectCancle() {
		for (int i = 0; i < listViewdatas.size(); i++) {
			ArrayList<BitmapEntity> gdata = listViewdatas.get(i).getGridviewdatas();

			for(int j=0;j<gdata.size();j++){
				gdata.get(j).setSelect(false);
			}
		
		}
		
		
		adapter.selectCancer();
		
	}
	/**
	 * Removes from each day every image whose name is in Commend.deleteFileList, then drops days
	 * left empty. It clears the list and installs a fresh adapter so the ListView redraws from the
	 * pruned data.
	 */
	public void deleteUpdate() {
		boolean flag = false;
		for (int i = 0; i < listViewdatas.size(); i++) {
			ArrayList<BitmapEntity> gdata = listViewdatas.get(i).getGridviewdatas();

			// The iterator's own remove is used because removing from gdata inside an ordinary
			// loop over it would throw ConcurrentModificationException.
			Iterator<BitmapEntity> t = gdata.iterator();
			while (t.hasNext()) {
				BitmapEntity tmp = t.next();
				String filen = tmp.getFileName();
				for (String name : Commend.deleteFileList) {
					if (filen.equals(name)) {
						flag = true;
						break;
					}
				}
				// flag is reset after each removal so the next image starts unmatched.
				if (flag) {
					t.remove();
					flag = false;
				}
			}

		}

		// 对每天的图片进行去空
		Iterator<PhotoListViewEntity> t = listViewdatas.iterator();

		// The second pass removes any day whose image list is now empty.
		while (t.hasNext()) {
			ArrayList<BitmapEntity> gd = t.next().getGridviewdatas();
			if (gd.size() == 0) {
				t.remove();
			}
		}
		// Cleared so these names do not carry into the next delete.
		Commend.deleteFileList.clear();
		
		adapter = new ListViewAdapter(DeleteFileActivity.this,listViewdatas, 1,inflatere);
		listview.setAdapter(adapter);

	}

	// 初始化数据
	public void initAdapterList() {

		rootPath = FileUtil.IMAGE_FILE_PATH;

		File f = new File(rootPath);
		Hashtable<String, ArrayList<BitmapEntity>> table = new Hashtable<String, ArrayList<BitmapEntity>>();
		ArrayList<String> tList = new ArrayList<String>();

		// If the path is not a directory, nothing is added and the list shows no days.
		if (f.isDirectory()) {
			File[] files = f.listFiles();
			for (int i = 0; i < files.length; i++) {

				String fileName = files[i].getName();
				String filePath = files[i].getAbsolutePath();

				// 提取出文件中的日期
				String data = fileName.replace("_", "").substring(0, 8);

				// The first file of a day creates its list and records the key in tList, so each
				// day appears once.
				ArrayList<BitmapEntity> arrayList = table.get(data);
				if (arrayList == null) {
					arrayList = new ArrayList<BitmapEntity>();
					table.put(data, arrayList);
					tList.add(data);
				}
				BitmapEntity p = new BitmapEntity();
				p.setFileName(fileName);
				p.setFilePath(filePath);
				p.setSelectFlag(true);
				arrayList.add(p);
			}
		}
		// Sorting and then reversing gives descending key order, so the keys 11112223 and 11112222
		// appear in that order.
		Collections.sort(tList);
		Collections.reverse(tList);
		for (int i = 0; i < tList.size(); i++) {
			String d = tList.get(i) ;
			ArrayList<BitmapEntity> glist = table.get(d);
			PhotoListViewEntity pl = new PhotoListViewEntity();
			pl.setDate(d);
			pl.setGridviewdatas(glist);
			listViewdatas.add(pl);
		}
		setSelect();

	}

	/**
	 * Loads thumbnails one at a time off the main thread and reports progress after each.
	 */
	class AsyncLoadedImage extends AsyncTask<Object, Object, Object> {

		@Override
		protected Object doInBackground(Object... vo) {

			for (int i = 0; i < listViewdatas.size(); i++) {
				ArrayList<BitmapEntity> list = listViewdatas.get(i)
						.getGridviewdatas();

				for (int j = 0; j < list.size(); j++) {

					BitmapEntity bi = list.get(j);

					String filePath = bi.getFilePath();
					Bitmap m = BitmapUtil.getImageThumbnail(filePath,imageWeight,
							imageWeight);
					bi.setBitmap(m);
					// publishProgress makes onProgressUpdate run on the main thread, so the
					// adapter is refreshed as each bitmap arrives.
					publishProgress();

				}
			}
			return null;
		}

		public void onProgressUpdate(Object... values) {
			addImage();

		};

		protected void onPostExecute(Object result) {

		};

	}

	private void addImage() {

		adapter.notifyDataSetChanged();
	}

	class buttonOnclickListener implements View.OnClickListener {

		/**
		 * Selects the action in onClick; only 0, delete, is handled.
		 */
		private int id;

		public buttonOnclickListener(int id) {
			this.id = id;
		}

		@Override
		public void onClick(View v) {

			switch (id) {
			case 0:// 删除文件

				// When nothing is selected, a toast is shown and no dialog opens.
				if (Commend.deleteFileList.size() == 0) {
					xToast.makeText(context, context.getResources().getString(R.string.unselect_file)).show();
					return;
				}
				// 弹出提示框
				View contents = LayoutInflater
						.from(context).inflate(
								R.layout.notice_dialog, null);
				TextView title = (TextView) contents
						.findViewById(R.id.dialog_title1);
				title.setText(context.getResources().getString(R.string.confirm_delete_file));

				// The positive button carries the cancel label and does nothing, and the negative
				// button carries the confirm label and performs the deletion.
				Dialog pvoDialog = new AlertDialog.Builder(context)
						.setTitle(null)
						.setView(contents)
						.setPositiveButton(
								context.getResources().getString(R.string.cancel),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface arg0, int arg1) {

									}
								})
						.setNegativeButton(
								context.getResources().getString(R.string.confirm),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface arg0, int arg1) {

										String rootpath = FileUtil.IMAGE_FILE_PATH;
										TableDownloadFileInfoUtil db = new TableDownloadFileInfoUtil(
												context);
										for (int i = 0; i < Commend.deleteFileList
												.size(); i++) {
											Log.i("info",
													rootpath+ Commend.deleteFileList.get(i));
											// The path is IMAGE_FILE_PATH followed directly by the
											// stored name, with no separator added here.
											File file = new File(rootpath
													+ Commend.deleteFileList.get(i));
											boolean flag = file.delete();
											// The row matched on localname is removed only when
											// the file was really deleted.
											if (flag) {
												// 删除数据库的数据
												db.delete("localname",
														Commend.deleteFileList.get(i));
											}
										}
										// deleteUpdate clears deleteFileList, so it has to run
										// after the loop has used every name.
										deleteUpdate();

										// Set after every confirmed delete, whether or not any
										// file was removed.
										Commend.fresh_Local_Image = true;
									}
								}).create();
				pvoDialog.show();

				break;
			}
		}

	}
}
