/*
 * Shows the camera's SD-card file list passed in by the host, marks each entry as downloaded when
 * a file of the same name is in the local download folder, and lets the user select entries for
 * batch download or deletion. The adapter and the delete worker post numbered messages to the
 * inner handler, which updates rows, the progress dialog, toasts and the action menu on the thread
 * that created the view. Selection counts and busy notices go back to the host through its handler
 * as codes 5 and 4. Selected rows are tracked as list indices in string form, so any change to the
 * list must also rebuild or clear that selection.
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
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.solbetro.roprocam.adapter.DownloadLocalListAdapter;
import com.solbetro.roprocam.util.DownloadManager3;
import com.solbetro.roprocam.util.FileUtil;
import com.solbetro.roprocam.util.HttpUtils;
import com.solbetro.roprocam.util.Utils;
import com.solbetro.roprocam.util.hisi.LuHisiDataCenter;
import com.solbetro.roprocam.view.xToast;
import com.solbetro.roprocam.vo.SDCardFileEntity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;

import x1.Studio.Xml.ParseXml;

public class DownLoadLockedFrag extends Fragment{
	public DownloadLocalListAdapter adapter;
	public ListView listview;
	public ImageView downloadBtn,deleteBtn;
	public TextView downloadselectnumber;
	public ArrayList<SDCardFileEntity> localList;
	/**
	 * Static, set from the inflated view in onCreateView; dialogs and toasts below use it, so they
	 * need the view to exist first.
	 */
	public static Context context;
	public View view;
	public ProgressDialog dialog;
	public DecimalFormat df2 = new DecimalFormat("###.00");
	public DownLoadImageHandler imageFragFHandler;
	public LinearLayout   downlayout;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private TextView nofileText;
	/**
	 * Indices of selected rows in localList, kept as strings; selecting rows 0 and 2 gives
	 * ["0","2"].
	 */
	public ArrayList<String> selectItem;
	/**
	 * Host handler: receives 4 before a batch download or delete starts, and 5 with the total and
	 * selected counts.
	 */
	private Handler topHandler;
	public DownLoadLockedFrag(){}
	
	/**
	 * Only this constructor sets the list and the host handler; onCreateView reads localList, so
	 * the fragment must be built through it.
	 */
	@SuppressLint("ValidFragment")
	public DownLoadLockedFrag(ArrayList<SDCardFileEntity> list,Handler handler) {
		this.localList = list;
		this.topHandler = handler;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		view = inflater.inflate(R.layout.download_listview, container, false);
		listview = (ListView) view.findViewById(R.id.downloadlistview);
		context = view.getContext();
		imageFragFHandler = new DownLoadImageHandler();
		downlayout=(LinearLayout) view.findViewById(R.id.down_menu);
		downloadBtn = (ImageView) view.findViewById(R.id.downloadBtn);
		deleteBtn = (ImageView) view.findViewById(R.id.deleteBtn);
		downloadselectnumber = (TextView) view.findViewById(R.id.downloadselectnumber);
		nofileText = (TextView) view.findViewById(R.id.nofileText);
		// Download states must be set before the adapter is built so that the first rows show
		// them.
		initDataList();
		Log.i("downloadImageFramg", String.valueOf(localList.size()));
		// The no-file text stays visible only for an empty list; case 3 shows it again when
		// deletes empty the list.
		if(localList.size() > 0){
			nofileText.setVisibility(View.GONE);
		}
		adapter = new DownloadLocalListAdapter(DownLoadLockedFrag.this, localList,imageFragFHandler,imageLoader);
		adapter.setListView(listview);
		listview.setAdapter(adapter);
		
		ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(view.getContext().getApplicationContext()).build()  ;
		imageLoader.init(configuration);
		// Both flags pause image loading while the list scrolls and while it flings.
		listview.setOnScrollListener(new PauseOnScrollListener(imageLoader, true, true));
		selectItem = new ArrayList<String>();
		return view;
	}

	
	/**
	 * Builds a fresh horizontal progress dialog on each call; back cancels it but a touch outside
	 * does not, and both listeners do nothing.
	 */
	public void initDialog(){
		dialog = new ProgressDialog(context);
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
	}
	
	
	
	
	/**
	 * Created with the no-argument constructor in onCreateView, so its messages run on that
	 * thread's looper and background work reaches the views only through it.
	 */
	class DownLoadImageHandler extends Handler{


		public DownLoadImageHandler(){
			
		}
		
		public DownLoadImageHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			Log.d("DownLoadImageHandler", "handleMessage......:"+msg.what);
			super.handleMessage(msg);
			switch (msg.what) {
			case 1://通知数据改变
				notifyDataSetChange();
				break;
			case 2://设置选中
				int item = msg.arg1;
				ListItemChange(item);
				break;
			case 3:
				//使用删除后的目录刷新
				if(localList.size() == 0){
					nofileText.setVisibility(View.VISIBLE);
				}
				// The delete thread replaces localList with a new object, so the adapter is
				// pointed at it before the refresh and its index map is rebuilt because positions
				// have shifted.
				adapter.listViewdatas = localList;
				notifyDataSetChange();
				adapter.initIndexMap();
				downlayout.setVisibility(View.GONE);
				xToast.makeText(context, context.getResources().getString(R.string.delete_success)).show();
				break;
			case 4:
				int pos = msg.arg1;
				int progress = msg.arg2;
				// arg1 is the row position and arg2 its download progress, stored on the entity
				// and drawn on the refresh.
				localList.get(pos).setDownProgress(progress);
				adapter.listViewdatas = localList;
				notifyDataSetChange();
				break;
			case 7:
				int i = msg.arg1;
				SDCardFileEntity info = adapter.listViewdatas.get(i);
				// An open dialog is dismissed and replaced, so only one progress dialog shows at a
				// time; its message is a fixed prefix plus the file name.
				if(dialog == null){
					initDialog();
					dialog.setMessage("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd"+info.getName());
					dialog.show();
				}else{
					dialog.dismiss();
					initDialog();
					dialog.setMessage("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd"+info.getName());
					dialog.show();
				}
				break;
			case 8:
				// Expects case 7 to have created the dialog.
				dialog.dismiss();
				xToast.makeText(context, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd!").show();
				break;
			case 9: // 批量下载结束 
				// Clears the selected flag on each recorded index before emptying selectItem;
				// ["1","3"] unchecks rows 1 and 3.
				for(int l = 0; l < selectItem.size(); l++){
					String index = selectItem.get(l);
					localList.get(Integer.valueOf(index)).setSelect(false);
				}
				adapter.listViewdatas = localList;
				adapter.notifyDataSetChanged();
				selectItem.clear();
				downlayout.setVisibility(View.GONE);
				break;
			case 10:
				xToast.makeText(context, context.getResources().getString(R.string.delete_fail)).show();
				break;
			// Sent by the delete thread when every delete failed and the last result was -4.
			case 11:
				xToast.makeText(context, context.getResources().getString(R.string.delete_protect_file)).show();
				break;
			default:
				break;
			}
		}
		
	}
	
	
	
	/**
	 * 获取wifi本地文件
	 */
	public void initDataList(){
		// 获取本地文件 判断是否已下载
		File file = new File(FileUtil.LOCAL_FILE_PATH);
		// listFiles returns null when the folder is missing or cannot be read: nothing is local then.
		File[] localfile = file.listFiles();
		ArrayList<String> names = new ArrayList<String>();
		for(File f : localfile != null ? localfile : new File[0]){
			String name = f.getName();
			names.add(name);
		}
		for(int i=0; i<localList.size();i++){
			SDCardFileEntity info = localList.get(i);
			String name = info.getName();
			// Matching is by exact file name only; a hit marks the entry finished and records its
			// local name, a miss resets both so states from an earlier pass are cleared.
			if(names.contains(name)){
				info.setDownloadStatus(DownloadManager3.DOWNLOAD_STATE_FINISH);
				info.setLocalname(name);
			}else{
				info.setDownloadStatus(DownloadManager3.DOWNLOAD_STATE_NORMAL);
				info.setLocalname(null);
			}
		}
	}
	
	
	public void setDeletBtnOnclick(){
		// 删除文件
		if(selectItem.size() > 0){
			// The button with the confirm label sits in the negative slot, and it is the one that
			// notifies the host and starts the delete thread.
			new AlertDialog.Builder(context)
			.setMessage(context.getResources().getString(R.string.confirm_delete_file))
			.setPositiveButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			})
			.setNegativeButton(context.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					topHandler.sendEmptyMessage(4);
					new Thread(new deleteThread()).start();
				}
			})
			.show();
		}else{
			xToast.makeText(context, context.getResources().getString(R.string.select_no_file)).show();
		}
	}	
	
	public void setDownloadBtnOnclick(){
		// 批量下载
		if(selectItem.size() > 0){
			new com.solbetro.roprocam.view.AlertDialog(context).builder()
			.setTitle(context.getResources().getString(R.string.notice))
			.setMsg(context.getResources().getString(R.string.confirm_download_file))
			.setPositiveButton(context.getResources().getString(R.string.confirm), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					topHandler.sendEmptyMessage(4);
					// The adapter receives the string indices; case 9 unchecks and clears them
					// when the batch ends.
					adapter.batchDownload(selectItem);
				}
			})
			.setNegativeButton(context.getResources().getString(R.string.cancel), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			}).show();
		}else{
			xToast.makeText(context, context.getResources().getString(R.string.select_no_file)).show();
		}
	}
	
	public void changeMode(int flag){
		//改变是否可选择的模式
		if(flag == 1){
			for(int i=0; i<localList.size(); i++){
				localList.get(i).setSelectMode(false);
			}
		}else{
			// 清空已选中
			selectItem.clear();
			for(int i=0; i<localList.size(); i++){
				SDCardFileEntity info = localList.get(i);
				info.setSelect(false);
				info.setSelectMode(true);
			}
			// 设置已选中数量
			sendSelectedChange();
		}
		adapter.notifyDataSetChanged();
	}
	
	public void sendSelectedChange(){
		// what 5 with arg1 the total rows and arg2 the selected rows, for example 10 and 3.
		Message message = new Message();
		message.what = 5;
		message.arg1 = localList.size();
		message.arg2 = selectItem.size();
		topHandler.sendMessage(message);
	}
	
	public void ListItemChange(int item){
		// 添加或者删除已选中
		if(localList.get(item).isSelect()){
			if(!selectItem.contains(String.valueOf(item))){
				selectItem.add(String.valueOf(item));
			}	
		}else{
			// A String argument picks remove(Object), so the index value is removed rather than
			// the element at that position.
			selectItem.remove(String.valueOf(item));
		}
		// 设置已选中数量
		sendSelectedChange();
	}
	
	public void selectAll(){
		for(int i =0; i<localList.size(); i++){
			localList.get(i).setSelect(true);
			// The contains check keeps indices already selected from being listed twice.
			if(!selectItem.contains(String.valueOf(i))){
				selectItem.add(String.valueOf(i));
			}
		}
		adapter.notifyDataSetChanged();
		// 设置已选中数量
		sendSelectedChange();
	}
	
	public void selectCancer(){
		for(int i =0; i<localList.size(); i++){
			localList.get(i).setSelect(false);
			if(selectItem.contains(String.valueOf(i))){
				selectItem.remove(String.valueOf(i));
			}
		}
		adapter.notifyDataSetChanged();
		// 设置已选中数量
		sendSelectedChange();
	}
	
	public void notifyDataSetChange(){
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Deletes each selected file on the camera in turn, off the main thread, then posts 3, 10 or
	 * 11 to the inner handler.
	 */
	class deleteThread extends Thread{
		private int result = -1;
		private ArrayList<String> deleteFailList = new ArrayList<String>();
		@Override
		public void run() {
			// Gives the worker thread a Looper; loop() is never called, so it processes no
			// messages.
			Looper.prepare();
			int i=0;
			for(i=0; i<selectItem.size(); i++){
				String index = selectItem.get(i);
				String filenames = localList.get(Integer.valueOf(index)).getPath();
				if(Utils.g_deviceType == Utils.LuDeviceType_nvt){
					// Backslashes in the camera path become %5c, the URL encoding of a backslash,
					// before the path replaces FileNameXXX in the request URL.
					filenames = filenames.replace("\\", "%5c");
					String url = HttpUtils.deleteOneFile.replace("FileNameXXX", filenames);
					String outXml = HttpUtils.submitGetData(url);
					//对返回的xml报文进行分析
					result = new ParseXml().readStringXmlOut(outXml);
				}else if(Utils.g_deviceType == Utils.LuDeviceType_hisi){
					filenames = localList.get(Integer.valueOf(index)).getPath();
					result = LuHisiDataCenter.deleteFile(null,filenames);
				}
				// 0 means the delete succeeded; any other result records the index as failed.
				if(result != 0){
					deleteFailList.add(index);
				}
			}

			// When at least one file was deleted, the list keeps the unselected files and those
			// whose delete failed; when all failed, the last failure is reported.
			if(deleteFailList.size() < selectItem.size()){
				//成功
				ArrayList<SDCardFileEntity> newLocalList = new ArrayList<SDCardFileEntity>();
				for(i=0; i<localList.size(); i++){
					SDCardFileEntity info = localList.get(i);
					if(!selectItem.contains(String.valueOf(i)) || deleteFailList.contains(String.valueOf(i))){
						newLocalList.add(info);
					}
				}
				// The new list reaches the adapter only when case 3 assigns it on the handler's
				// thread.
				localList = newLocalList;
				Message message = new Message();
				message.what = 3;
				imageFragFHandler.sendMessage(message);
				selectItem.clear();
			}else if(result == -4){
				imageFragFHandler.sendEmptyMessage(11);
			}else{
				imageFragFHandler.sendEmptyMessage(10);
			}
		}
	}
	
	
	/**
	 * Copies in 8 KB chunks, logging the running byte total after each read, and closes both
	 * streams once read returns -1.
	 */
	public void inputstreamtofile(InputStream ins,File file) throws Exception {
		OutputStream os = new FileOutputStream(file);
		int bytesRead = 0;
		int total = 0;
		byte[] buffer = new byte[8192];
		while ((bytesRead = ins.read(buffer, 0, 8192)) != -1) {
			total += bytesRead;
			Log.i("DownLoadImageHandler", ""+total);
			os.write(buffer, 0, bytesRead);
		}
		os.close();
		ins.close();
	}
	
}
