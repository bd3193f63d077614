/*
 * Shows the camera's SD-card video entries in a list and marks each one as downloaded or not by
 * matching its name against the local video folder. The user can select rows and then download or
 * delete them. The selection lives in selectItem as list positions, and every change goes to
 * topHandler as message 5. The adapter and the worker thread report back through
 * DownLoadImageHandler on the main thread: 2 toggles a row, 4 updates download progress and 3
 * refreshes the list after a delete. deleteThread asks the camera to remove each selected file,
 * then rebuilds imageList without the files it removed.
 */
package com.solbetro.roprocam.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.solbetro.roprocam.adapter.DownloadVideoListAdapter;
import com.solbetro.roprocam.util.DownloadManager2;
import com.solbetro.roprocam.util.FileUtil;
import com.solbetro.roprocam.util.HttpUtils;
import com.solbetro.roprocam.util.Utils;
import com.solbetro.roprocam.util.hisi.LuHisiDataCenter;
import com.solbetro.roprocam.view.xToast;
import com.solbetro.roprocam.vo.SDCardFileEntity;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

import x1.Studio.Xml.ParseXml;

public class DownLoadVideoFrag extends Fragment {
	public DownloadVideoListAdapter adapter ;
	public ListView listview;
	public View view;
	/**
	 * Pattern with two fixed decimals and optional integer digits, so 12.5 formats as "12.50" and
	 * 0.5 as ".50".
	 */
	public DecimalFormat df2 = new DecimalFormat("###.00");
	
	public ProgressDialog dialog;   
    public ImageView downloadBtn;
    public ImageView deleteBtn;
    
    public ArrayList<SDCardFileEntity> imageList;
    /**
     * Positions are stored as decimal strings, so contains and remove(Object) match by value
     * rather than by index; row 3 is stored as "3".
     */
    public ArrayList<String> selectItem;
    
    /**
     * Set from the inflated view in onCreateView, and every dialog and toast in this class is
     * built from it.
     */
    public static Context context;
    
    private Handler topHandler;
    public DownLoadImageHandler imageFragFHandler;
    public TextView downloadselectnumber;
    
    private ImageLoader imageLoader = ImageLoader.getInstance();

    public LinearLayout  downlayout;
    private TextView nofileText;
    public DownLoadVideoFrag(){}
	@SuppressLint("ValidFragment")
	public DownLoadVideoFrag(ArrayList<SDCardFileEntity> imageList,Handler topHandler){
		this.imageList = imageList;
		this.topHandler = topHandler;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.download_listview,container,false);
		listview = (ListView) view.findViewById(R.id.downloadlistview);
		context = view.getContext();
		imageFragFHandler = new DownLoadImageHandler();
		downlayout = (LinearLayout) view.findViewById(R.id.down_menu);
		 downloadBtn = (ImageView) view.findViewById(R.id.downloadBtn);
		 deleteBtn = (ImageView) view.findViewById(R.id.deleteBtn);
		 downloadselectnumber = (TextView) view.findViewById(R.id.downloadselectnumber);
		 nofileText = (TextView)view.findViewById(R.id.nofileText);
		// Runs before the adapter is built, so each entity carries its download state when it is
		// first drawn.
		initDataList();
		Log.i("downloadImageFramg",String.valueOf(imageList.size()));
		// The empty-list text is hidden only here, and it is shown again by message 3 once
		// deletions empty the list.
		if(imageList.size()>0) {
			nofileText.setVisibility(View.GONE);
		}
		adapter = new DownloadVideoListAdapter(DownLoadVideoFrag.this, imageList, imageFragFHandler,imageLoader);
		adapter.setListView(listview);
		listview.setAdapter(adapter);
		// The two true flags pause image loading both while the list is dragged and while it
		// flings.
		listview.setOnScrollListener(new PauseOnScrollListener(imageLoader, true, true));
		// Created here, so the selection methods and button handlers depend on onCreateView having
		// run first.
		selectItem = new ArrayList<String>();
		return view;
	}
	
  /**
   * Builds a fresh horizontal progress dialog that Back can cancel but an outside touch cannot;
   * both listeners do nothing.
   */
  public void initDialog(){
	  dialog = new ProgressDialog(context);   
      dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);  
      dialog.setCancelable(true);  
      dialog.setCanceledOnTouchOutside(false);  
      dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
		@Override
		public void onDismiss(DialogInterface arg0) {
		}
	});
      dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface arg0) {
		}
	});
  }
    
  
    public void initDataList(){
    	File destDir = new File(FileUtil.VIDEO_FILE_PATH);
    	// listFiles returns null when the folder is missing or unreadable: nothing is local then.
    	File[] files = destDir.listFiles();
    	ArrayList<String> dbdata = new ArrayList<String>();
    	// Collects the local file names into dbdata; a missing folder leaves it empty, so every
    	// entry is marked not downloaded.
    	for(File file:files != null ? files : new File[0]){
    		dbdata.add(file.getName());
    	}
    		try{
    	        for (int i = 0; i < imageList.size(); i++) {
    	            SDCardFileEntity obj = imageList.get(i);
    	            String fileName = obj.getName();
    	            // Matching is by exact, case-sensitive name: camera file "A.MP4" matches local
    	            // "A.MP4" but not "a.mp4". Entries without a match get a null local name,
    	            // which clears any earlier finished mark.
    	            if (dbdata.contains(fileName)) {
    	            	obj.setDownloadStatus(DownloadManager2.DOWNLOAD_STATE_FINISH);
    	            	obj.setLocalname(fileName);
    	            }else{
    	            	obj.setDownloadStatus(DownloadManager2.DOWNLOAD_STATE_NORMAL);
    	            	obj.setLocalname(null);
    	            }    	            
    	        }
    		}catch(Exception e){
    			
    		}
    }
    
    
    public void setDeletBtnOnclick(){
    	if(selectItem.size()>0){
    		// The button labelled cancel is the positive button and does nothing; the one labelled
    		// confirm is the negative button and starts the action.
    		new AlertDialog.Builder(context)
			.setMessage(context.getResources().getString(R.string.confirm_delete_file))
			.setPositiveButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog,
						int which) {
				}
			})
			.setNegativeButton(context.getResources().getString(R.string.confirm),new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog,int which){
					topHandler.sendEmptyMessage(4);
					// The deletion makes network or device calls, so it runs on its own thread and
					// reports back through imageFragFHandler.
					new Thread(new deleteThread()).start();
				}
			}).show();
    	}else{
    		xToast.makeText(context, context.getResources().getString(R.string.select_no_file)).show();
    	}
    }
    
    public void setDownloadBtnOnclick(){
    	if(selectItem.size()>0){
    		new AlertDialog.Builder(context)
			.setMessage(context.getResources().getString(R.string.confirm_download_file))
			.setPositiveButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog,
						int which) {
				}
			})
			.setNegativeButton(context.getResources().getString(R.string.confirm),new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog,int which){					
					topHandler.sendEmptyMessage(4);
					// The adapter receives the position strings, not the entities.
					adapter.batchDownload(selectItem);
				}
			}).show();
    	}else{
    		xToast.makeText(context, context.getResources().getString(R.string.select_no_file)).show();
    	}
    }

	/**
	 * Mode 1 leaves select mode but keeps each row's isSelect flag and selectItem unchanged. Any
	 * other mode clears the selection, enters select mode and reports a count of zero.
	 */
	public void changeMode(int mode) {
		if(mode==1) {//no select mode
			for(int i=0;i<imageList.size();i++){
				SDCardFileEntity obj = imageList.get(i);
				obj.setSelectMode(false);
			}
		}else{//select mode
			selectItem.clear();
			for(int i=0;i<imageList.size();i++){
				SDCardFileEntity obj = imageList.get(i);
				obj.setSelect(false);
				obj.setSelectMode(true);
			}
			sendSelectedChange();
		}
		adapter.notifyDataSetChanged();
	}
 
	/**
	 * With 12 rows and 3 selected, the message carries arg1 = 12 and arg2 = 3.
	 */
	public void sendSelectedChange(){
		Message msg = new Message();
		msg.what = 5;
		msg.arg1 = imageList.size();
		msg.arg2 = selectItem.size();
		topHandler.sendMessage(msg);
	}
	
	/**
	 * Reads the row's flag after the adapter has toggled it. A selected row adds its position
	 * string; a deselected one removes it by value, because a String argument picks remove(Object)
	 * rather than remove(int).
	 */
	public void  ListItemChange(int position){
		if(imageList.get(position).isSelect()){
			selectItem.add(String.valueOf(position));
		}else{
			selectItem.remove(String.valueOf(position));
		}
		sendSelectedChange();
	}

	public void selectAll(){
		for(int i = 0;i<imageList.size();i++){
			SDCardFileEntity obj = imageList.get(i);
			obj.setSelect(true);
			// The contains check keeps a position from being listed twice when some rows were
			// already selected.
			if(!selectItem.contains(String.valueOf(i))){
				selectItem.add(String.valueOf(i));							}
		}
		adapter.notifyDataSetChanged();
		sendSelectedChange();
	}
	
	public void selectCancer(){
		for(int i = 0;i<imageList.size();i++){
			SDCardFileEntity obj = imageList.get(i);
			obj.setSelect(false);
			if(selectItem.contains(String.valueOf(i))){
				selectItem.remove(String.valueOf(i));
			}
		}
		adapter.notifyDataSetChanged();
		sendSelectedChange();
	}
	/**
	 * Created in onCreateView with the default constructor, so it is bound to that thread's
	 * Looper. Messages posted from deleteThread are therefore handled on the UI thread.
	 */
	class DownLoadImageHandler extends Handler {
		public DownLoadImageHandler(){};
		public DownLoadImageHandler(Looper looper) {
			super(looper);
		}
		@Override
		public void handleMessage(Message msg) {
			String TAG="DownLoadImageHandler";
			Log.d(TAG, "handleMessage......:" + msg.what);
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				notifyDataSetChange();
				break;
			case 2:
				int position =msg.arg1;
				ListItemChange(position);
				break;
			case 3:
				// deleteThread has already swapped in the shortened imageList, so the adapter is
				// pointed at the new list and its index map is rebuilt.
				if(imageList.size()==0){
					nofileText.setVisibility(View.VISIBLE);
				}
				adapter.listViewdatas  = imageList;
				notifyDataSetChange();
				adapter.initIndexMap();
				 downlayout.setVisibility(View.GONE);
				xToast.makeText(context, context.getResources().getString(R.string.delete_success)).show();
				break;
			case 4:         
				// arg1 is the row index in imageList and arg2 is that row's progress value.
				int key = msg.arg1;
				int progress = msg.arg2;
				SDCardFileEntity entity =imageList.get(key);
				entity.setDownProgress(progress);
				adapter.listViewdatas  = imageList;
				notifyDataSetChange();
				break;
			case 7://弹出一个窗口
				int index = msg.arg1;
				SDCardFileEntity e= adapter.listViewdatas.get(index);
				// Any dialog already showing is dismissed and replaced, so a new dialog naming the
				// file at arg1 is built for each message.
				if(dialog==null){
					initDialog();
					dialog.setMessage("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd"+e.getName());
			        dialog.show();
				}else{
					dialog.dismiss();
					initDialog();
					dialog.setMessage("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd"+e.getName());
			        dialog.show();
				}
				break;
			case 8:
			     // Closes the progress dialog opened by message 7 and shows a toast.
			     dialog.dismiss();
				 xToast.makeText(context, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd!").show();
				break;
			case 9:
				// Clears the flag on each selected row before emptying selectItem, so no row stays
				// marked once the menu is hidden.
				for (int i = 0; i < selectItem.size(); i++) {
					String key1 = selectItem.get(i);
					SDCardFileEntity obj = imageList.get(Integer.valueOf(key1));
					obj.setSelect(false);
				}
				adapter.listViewdatas  = imageList;
				adapter.notifyDataSetChanged();
				selectItem.clear();
				 downlayout.setVisibility(View.GONE);
				break;
			case 10://删除失败
				 xToast.makeText(context, context.getResources().getString(R.string.delete_fail)).show();
				break;
			default:
				break;
			}
		}
	}
    class deleteThread extends Thread{
		private int result=-1;
		private ArrayList<String> deleteFailList = new ArrayList<String>();
		@Override
		public void run() {
			// Gives this thread its own Looper; loop is not called here.
			Looper.prepare();
	        // Each file whose delete does not return 0 is kept in deleteFailList. With no
	        // selection, or when every delete failed, failure is reported. With a device type that
	        // is neither nvt nor hisi, result stays -1.
	        for(int m=0;m<selectItem.size();m++){
	            String key = selectItem.get(m);
	            String  fileName=imageList.get(Integer.valueOf(key)).getPath();
	            
				if(Utils.g_deviceType==Utils.LuDeviceType_nvt)
	            {
					// Backslashes in the camera path become %5c, the URL escape for a backslash,
					// and the result replaces FileNameXXX in the delete URL; for example
					// "A:\DIR\x.MP4" becomes "A:%5cDIR%5cx.MP4".
					String NVTfileName = fileName.replace("\\","%5c");
					String deleteFileUrl=HttpUtils.deleteOneFile.replace("FileNameXXX", NVTfileName);
					String deleteFileResponseStr=HttpUtils.submitGetData(deleteFileUrl);
					// The XML reply is parsed to a status code, and only 0 counts as success.
					result = new ParseXml().readStringXmlOut(deleteFileResponseStr);
	            }
				else
				if(Utils.g_deviceType==Utils.LuDeviceType_hisi)
					result=LuHisiDataCenter.deleteFile(null,fileName);
				if(result!=0){
					deleteFailList.add(key);
				}
	        }
	        // Partial success still rebuilds the list. With 3 selected and 1 failed, the 2 deleted
	        // rows are dropped and the failed row stays.
	        if(deleteFailList.size()<selectItem.size()){
				//successful ,remove the selected item in the list;
				ArrayList<SDCardFileEntity> list = new ArrayList<SDCardFileEntity>();
				for (int i = 0; i < imageList.size(); i++) {
					SDCardFileEntity obj = imageList.get(i);
					//判断这个是不是选中的文件，如果是就删掉
					if(selectItem.contains(String.valueOf(i)) && !deleteFailList.contains(String.valueOf(i))){
					}else{
						list.add(obj);
					}
				}
				// Replacing the list changes row positions, which is why selectItem is cleared
				// right after message 3 is posted.
				imageList = list;
				Message msg=new Message();
				msg.what=3;
				imageFragFHandler.sendMessage(msg);
				selectItem.clear();
	        }else{
	        	imageFragFHandler.sendEmptyMessage(10);
	        }
		}
	}
    

    /**
     * Lets the handler and other callers refresh the list without reaching the adapter directly.
     */
    public void notifyDataSetChange(){
    	adapter.notifyDataSetChanged();
	}

}
