/*
 * Inflates the photo list layout and holds a routine that finds JPEG and PNG images under one
 * fixed folder through the media store, grouping each image's name and path by its parent
 * directory. The routine first checks that external storage is mounted, shows a progress dialog
 * and then queries on a worker thread. mDirPaths records each directory the first time it appears,
 * and datamap maps that directory to its entries. Once the cursor is exhausted, the cursor is
 * closed and mDirPaths is set to null.
 */
package com.solbetro.roprocam.fragment;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.garretro.trendvision.R;
import com.solbetro.roprocam.vo.BitmapTempEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class FragmentTest extends Fragment {
	public View view;
	public ProgressDialog mProgressDialog;
	
	public Context context;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.photo_listview,container,false);
		return view;
	}
	    /**
	     * Directories in order of first appearance; this list also serves as the "already seen"
	     * check before datamap is read.
	     */
	    private ArrayList<String> mDirPaths = new ArrayList<String>();					// 存放图片的父路径
	    /**
	     * Maps each directory path to the entries found in it.
	     */
	    private HashMap<String, ArrayList<BitmapTempEntity>> datamap = new HashMap<String, ArrayList<BitmapTempEntity>>(); // 存放键值对

	    private void getImages() {
	        // 检查存储卡是否可用
	        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
	            // When storage is not mounted, only a toast appears; no dialog is shown and no
	            // thread starts.
	            Toast.makeText(context, "\ufffd\ufffd\ufffd\ufffd\ufffd\u2cbf\ufffd\u6d22", Toast.LENGTH_SHORT).show();
	            return;
	        }

	        // 显示进度条
	        mProgressDialog = ProgressDialog.show(context, null, "\ufffd\ufffd\ufffd\u06bc\ufffd\ufffd\ufffd...");

	        new Thread(new Runnable() {
	            @Override
	            public void run() {
	                Uri mImgUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
	                ContentResolver mResolver = context.getContentResolver();

	                // 只查询jpg和png的图片
	                Cursor mCursor = mResolver.query(mImgUri, null,
	                        "(" + MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE
	                                + "=?) and "+MediaStore.Images.Media.DATA+" like '/storage/sdcard0/client/%'",
	                        new String[] { "image/jpeg", "image/png" }, MediaStore.Images.Media.DATE_MODIFIED);

	                Log.e("TAG", mCursor.getCount() + "");

	                while (mCursor.moveToNext()) {
	                    // 获取图片的路径
	                    String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));

	                    Log.e("TAG", path);

	                    // 获取该图片的父路径名
	                    File parentFile = new File(path);
	                    File dstfile = parentFile;
	                    parentFile = parentFile.getParentFile();
	                    // getParentFile returns null for a path without a separator, such as
	                    // "x.jpg", and such rows are skipped.
	                    if (parentFile == null) {
	                        continue;
	                    }
	                    String dirPath = parentFile.getAbsolutePath();

	                    // The first image in a directory creates that directory's list and later
	                    // images append to it, so two images in /a give one key with two entries.
	                    if(mDirPaths.contains(dirPath)){
	                    	ArrayList<BitmapTempEntity> list = datamap.get(dirPath);
	                    	BitmapTempEntity entity = new BitmapTempEntity();
	                    	entity.setFileName(dstfile.getName());
	                    	entity.setFilePath(dstfile.getAbsolutePath());
	                    	list.add(entity);
	                    }else{
	                    	mDirPaths.add(dirPath);
	                   
	                    	datamap.put(dirPath, new ArrayList<BitmapTempEntity>());
	                    	ArrayList<BitmapTempEntity> list = datamap.get(dirPath);
	                    	BitmapTempEntity entity = new BitmapTempEntity();
	                    	entity.setFileName(dstfile.getName());
	                    	entity.setFilePath(dstfile.getAbsolutePath());
	                    	list.add(entity);
	                    }
	                    
	                    
	                   
	                }

	                // The cursor is closed only after every row has been read.
	                mCursor.close();
	                mDirPaths = null;
	            }
	        }).start();

	    }
}
