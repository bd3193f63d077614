/*
 * Shows the image files of one folder as a list of groups, each group holding the files whose
 * names share their first eight characters. onCreateView measures the screen, builds the groups
 * synchronously with initAdapterList, binds them to the list, then starts AsyncLoadedImage. That
 * task fills in a thumbnail bitmap on each entry in the background and asks the adapter to redraw
 * after every one. The adapter and the task share the same listViewdatas entries, so thumbnails
 * appear one by one as they load.
 */
package com.solbetro.roprocam.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;

import com.garretro.trendvision.R;
import com.solbetro.roprocam.adapter.ListViewAdapter;
import com.solbetro.roprocam.util.BitmapUtil;
import com.solbetro.roprocam.util.FileUtil;
import com.solbetro.roprocam.vo.BitmapEntity;
import com.solbetro.roprocam.vo.PhotoListViewEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Set;

public class Fragment2Back extends Fragment{
	private ListView listview;
	private ListViewAdapter adapter;
	private ArrayList<PhotoListViewEntity> listViewdatas;
	private String rootPath;
	/**
	 * Thumbnail edge in pixels, a quarter of the display width, used for both width and height.
	 */
	private int imageWeight;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		  View photolistLayout = inflater.inflate(R.layout.photo_listview, container,
		                    false);
		  WindowManager wm = (WindowManager)photolistLayout.getContext().getSystemService(Context.WINDOW_SERVICE);
		  int width = wm.getDefaultDisplay().getWidth();
		  // For example, a 1080-pixel-wide display gives 270-pixel square thumbnails.
		  imageWeight=width/4;
		  
		  listViewdatas=new ArrayList<PhotoListViewEntity>();
		  // This must run before the adapter is made over listViewdatas and attached below.
		  initAdapterList();    
		  adapter=new ListViewAdapter(photolistLayout.getContext(),listViewdatas,1,inflater);
		  
		  listview=(ListView) photolistLayout.findViewById(R.id.listview);
		  listview.setAdapter(adapter);
		  
		  new AsyncLoadedImage().execute();
		  return photolistLayout;
	}
	
	public void initAdapterList(){
		rootPath=FileUtil.IMAGE_FILE_PATH;
		System.out.println(rootPath);
		File fileRoot=new File(rootPath); 
		Hashtable<String, ArrayList<BitmapEntity>> rawdatas=new Hashtable<String, ArrayList<BitmapEntity>>();
		
		if(fileRoot.isDirectory()){
			// listFiles can return null even for a directory (for example when it can't be read);
			// nothing is listed then.
			File[] files=fileRoot.listFiles();
			
			for(int i=0;files!=null && i<files.length;i++){
				String fileName=files[i].getName();
				String fileAbstructPath=files[i].getAbsolutePath();
				// The first eight characters of the name are the group key; a shorter name is
				// skipped.
				if(fileName.length()<8){
					continue;
				}
				String date=fileName.substring(0,8);
				
				ArrayList<BitmapEntity> list=rawdatas.get(date);
					if(list==null){
						list=new ArrayList<BitmapEntity>();
						rawdatas.put(date, list);
					}
					BitmapEntity bitmapEntity=new BitmapEntity();
					bitmapEntity.setFileName(fileName);
					bitmapEntity.setFilePath(fileAbstructPath);
					list.add(bitmapEntity);
			}
		}
		// Groups are added in the Hashtable's key iteration order, which is not sorted, so groups
		// can appear in any order; within a group, files keep the order listFiles returned.
		Set<String> dates=rawdatas.keySet();
		for(String date:dates){
			ArrayList<BitmapEntity> gridviewdatas=rawdatas.get(date);
			PhotoListViewEntity listEntity=new PhotoListViewEntity();
			listEntity.setDate(date);
			listEntity.setGridviewdatas(gridviewdatas);
			listViewdatas.add(listEntity);
		}
	}
	
	/**
	 * Runs on the UI thread through onProgressUpdate and redraws the list so that the thumbnails
	 * set so far show up.
	 */
	private void addImage(){
		adapter.notifyDataSetChanged();

	}
	class AsyncLoadedImage extends AsyncTask<Object, Object, Object>{

		@Override
		protected Object doInBackground(Object... params) {
			
			for(int i=0;i<listViewdatas.size();i++){
				PhotoListViewEntity plve=listViewdatas.get(i);
				ArrayList<BitmapEntity> bEntity=plve.getGridviewdatas();
				for(int j=0;j<bEntity.size();j++){
					BitmapEntity entity=bEntity.get(j);
					entity.setBitmap(BitmapUtil.getImageThumbnail(entity.getFilePath(), imageWeight, imageWeight));
					// Each publish triggers onProgressUpdate on the UI thread, so the list redraws
					// once per loaded thumbnail; with no groups the loop ends at once and nothing
					// is published.
					publishProgress();
				}
			}
			
			return null;
		}
		@Override
		public void onProgressUpdate(Object... progress){
			addImage();
		}
		@Override
		protected void onPostExecute(Object result) {
			
		}
	}
}
