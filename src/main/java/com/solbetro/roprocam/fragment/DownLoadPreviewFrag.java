/*
 * Shows a list of file entries, lets the user select some of them, and deletes or downloads the
 * selection. onCreateView binds the views, marks entries already recorded as downloaded in the
 * local table, and hands the list to DownloadPreviewListAdapter along with DownLoadImageHandler.
 * The selection is kept in selectItem as list positions written as strings. The adapter and the
 * worker threads report back by sending numbered messages to the handler, which updates imageList,
 * the adapter and the bottom menu on the thread that created it. Deletion runs on a background
 * thread that calls the device chosen by Utils.g_deviceType, then swaps in a filtered imageList.
 */
package com.solbetro.roprocam.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import androidx.fragment.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garretro.trendvision.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.solbetro.roprocam.adapter.DownloadPreviewListAdapter;
import com.solbetro.roprocam.util.DownloadManager4;
import com.solbetro.roprocam.util.HttpUtils;
import com.solbetro.roprocam.util.TableDownloadFileInfoUtil;
import com.solbetro.roprocam.util.Utils;
import com.solbetro.roprocam.util.hisi.LuHisiDataCenter;
import com.solbetro.roprocam.view.xToast;
import com.solbetro.roprocam.vo.SDCardFileEntity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import x1.Studio.Xml.ParseXml;

public class DownLoadPreviewFrag extends Fragment {
	/**
	 * Set only by the list-taking constructor and replaced with a new list after a delete, so the
	 * adapter's reference has to be re-pointed whenever that happens.
	 */
	public ArrayList<SDCardFileEntity> imageList;
	public DownloadPreviewListAdapter adapter;
	public ListView listview;
	public View view;
	/**
	 * Selected positions in imageList stored as decimal strings such as "3"; they refer to the
	 * current imageList and are cleared once a delete has rebuilt the list.
	 */
	public ArrayList<String> selectItem;
	//各菜单控件
	public static Context context;
	/**
	 * Bottom menu holding the download and delete buttons, shown only while selectItem is
	 * non-empty.
	 */
	public LinearLayout downlayout;
	public ImageView downloadBtn,deleteBtn;
	public TextView downloadselectnumber;
	public DownLoadImageHandler imageFragFHandler;
	public ProgressDialog dialog;
	/**
	 * Two fixed decimals with optional integer digits, e.g. 3.14159 formats as "3.14" and 0.5 as
	 * ".50".
	 */
	public DecimalFormat df2 = new DecimalFormat("###.00");
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private TextView nofileText;
	/**
	 * Leaves imageList null, while onCreateView needs it set because it calls imageList.size().
	 */
	public DownLoadPreviewFrag(){
	}
	@SuppressLint("ValidFragment") 
	public DownLoadPreviewFrag(ArrayList<SDCardFileEntity> list){
		this.imageList = list;
	}
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		view = inflater.inflate( R.layout.download_listview, container, false);
		listview = (ListView) view.findViewById(R.id.downloadlistview);
		// Must be assigned before initDataList, which passes it to TableDownloadFileInfoUtil.
		context = view.getContext();
		// Created on the UI thread, so it binds to that thread's looper and messages sent from
		// worker threads are handled on the UI thread.
		imageFragFHandler = new DownLoadImageHandler();
		downlayout = (LinearLayout) view.findViewById(R.id.down_menu);
		downloadBtn =  (ImageView) view.findViewById(R.id.downloadBtn);
		deleteBtn = (ImageView) view.findViewById(R.id.deleteBtn);
		downloadselectnumber =  (TextView) view.findViewById(R.id.downloadselectnumber);
		nofileText =  (TextView) view.findViewById(R.id.nofileText);
		// Runs before the adapter is built so the download status and local names are already
		// present at the first draw.
		initDataList();
		Log.i("downloadImageFramg", String.valueOf(imageList.size()));
		
		// The empty-list text is hidden only when there are entries; with zero entries it stays as
		// laid out.
		if(imageList.size()>0){
			nofileText.setVisibility(View.GONE);
		}
		
		adapter = new  DownloadPreviewListAdapter(this,imageList,imageFragFHandler,imageLoader);
		adapter.setListView(listview);
		listview.setAdapter(adapter);
		// Universal Image Loader pauses loading while the list scrolls and while it flings.
		listview.setOnScrollListener(new PauseOnScrollListener(imageLoader, true, true));
		selectItem = new ArrayList<String>();
		setDeletBtnOnclick();
		setDownloadBtnOnclick();
		return view;
	}
	//初始化进度条框
	public void initDialog() {
		// A new dialog is built on each call; it can be cancelled with back but not by touching
		// outside it.
		dialog = new ProgressDialog(context);
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {
				
			}
		});
		// 设置ProgressDialog 监听
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				
			}
		});
	}
	//初始化下载列表
	public void initDataList(){
		// An entry counts as downloaded when its name followed directly by its time appears in the
		// table's query result. For example, name "a.mp4" with time "t1" matches the stored key
		// "a.mp4t1". Such entries become DOWNLOAD_STATE_FINISH and take the stored local name,
		// while entries with no match keep their status.
		TableDownloadFileInfoUtil mDownloadFileInfoHelper = new TableDownloadFileInfoUtil(context);
		List<String> fileExistList = mDownloadFileInfoHelper.query();
		for (int i = 0; i < imageList.size(); i++) {
			SDCardFileEntity entity = imageList.get(i);
			String filename = entity.getName();
			String time = entity.getTime();
			if(fileExistList.contains(filename+time)){
				entity.setDownloadStatus(DownloadManager4.DOWNLOAD_STATE_FINISH);
				entity.setLocalname(mDownloadFileInfoHelper.queryLocalName(filename, time));
			}
		}
	}
	//设置删除按钮的点击事件
	public void setDeletBtnOnclick(){
		deleteBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LayoutInflater inflater = LayoutInflater.from(context);
				View viewDialog = inflater.inflate(R.layout.notice_dialog, null);
				TextView title = (TextView) viewDialog.findViewById(R.id.dialog_title1);
				title.setText(context.getResources().getString(R.string.confirm_delete_file));
				// The positive button is labelled cancel and does nothing; the negative button is
				// labelled confirm and starts the deletion.
				new AlertDialog.Builder(context)
				.setTitle(null)
				.setView(viewDialog)
				.setPositiveButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
					}
				})
				.setNegativeButton(context.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// deleteThread is used only as a Runnable here, so the loop runs on a
						// fresh worker thread off the UI thread.
						new Thread(new deleteThread()).start();
					}
				})
				.show();
				
			}
		});
	}
	//下载按钮的点击事件
	public void setDownloadBtnOnclick(){
		downloadBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			    
				LayoutInflater inflater = LayoutInflater.from(context);
				View viewDialog = inflater.inflate(R.layout.notice_dialog, null);
				TextView title = (TextView) viewDialog.findViewById(R.id.dialog_title1);
				title.setText(context.getResources().getString(R.string.confirm_download_file));
				new AlertDialog.Builder(context)
				.setTitle(null)
				.setView(viewDialog)
				.setPositiveButton(context.getResources().getString(R.string.cancel), 
						new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						
					}
				}).
				setNegativeButton(context.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// The adapter gets the selected positions as they are; the menu is hidden,
						// but selectItem is left unchanged.
						adapter.batchDownload(selectItem);
						downlayout.setVisibility(View.GONE);
					}
				}).show();
			}
		});
	}
	//更新文件列表数据
	class initfileList extends Thread{
		@Override
		public void run() {
			// Fills each entry's name into the getVideoFilesImage URL template at FileNameXXX,
			// decodes the stream as that entry's thumbnail, then sends message 1 so the list
			// redraws on the UI thread.
			for (int i = 0; i < imageList.size(); i++) {
				SDCardFileEntity entity = imageList.get(i);
				//获取想要缩略图的文件名
				String filename = entity.getName();
				//获取缩略图
				entity.setBitmap(BitmapFactory.decodeStream(HttpUtils.getInptStream
						(HttpUtils.getVideoFilesImage.replace("FileNameXXX", filename))));
				
			}
			Message msg = new Message();
			msg.what = 1;
			imageFragFHandler.sendMessage(msg);
		}
	}
	/**
	 * Deletes every selected entry on the device, records the positions that failed, and builds a
	 * new imageList without the deleted ones.
	 */
	class deleteThread extends Thread{
		private int result = 0;
		/**
		 * Becomes 0 as soon as any single file has been deleted.
		 */
		private int succFlag = -1;
		private ArrayList<String> deleteFailList = new ArrayList<String>();
		@Override
		public void run() {
			Looper.prepare();
			for (int j = 0; j < selectItem.size(); j++) {
				String index = selectItem.get(j);
				// Turns the stored position string back into an index into the current imageList.
				SDCardFileEntity file = imageList.get(Integer.valueOf(index));
				String path = file.getPath();
				if(Utils.g_deviceType == Utils.LuDeviceType_nvt){
					// Each backslash in the path becomes %5c, the URL encoding of '\', before the
					// path is placed in the delete URL template.
					String fileName = path.replace("\\", "%5c");
					String url = HttpUtils.deleteOneFile.replace("FileNameXXX", fileName);
					String xml = HttpUtils.submitGetData(url);
					ParseXml mParseXml = new ParseXml();
					// A nonzero result from the reply, or from the hisi call below, counts as a
					// failed delete of that position.
					result = mParseXml.readStringXmlOut(xml);
					//后续处理动作
					if(result != 0){
						deleteFailList.add(index);
					}else {
						succFlag = 0;
					}
				}else if(Utils.g_deviceType == Utils.LuDeviceType_hisi){
					result = LuHisiDataCenter.deleteFile(null, path);
					if(result != 0){
						deleteFailList.add(index);
					}else {
						succFlag = 0;
					}
				}
			}
			
			// If every selection failed, or nothing was selected, message 11 is sent and the list
			// is left alone. For example, with selectItem ["0","2"] where only "2" fails, one
			// failure is fewer than two, succFlag is 0, so position 0 is dropped and positions 1
			// and 2 are kept.
			if(deleteFailList.size() == selectItem.size()){
				imageFragFHandler.sendEmptyMessage(11);
			}else if(succFlag == 0){
				ArrayList<SDCardFileEntity> newImageList = new ArrayList<SDCardFileEntity>();
				for (int j = 0; j < imageList.size(); j++) {
					SDCardFileEntity imageFile = imageList.get(j);
					// Unselected entries are kept, and selected entries stay only if their delete
					// failed.
					if(!selectItem.contains(String.valueOf(j))){
						newImageList.add(imageFile);
					}else{
						if(deleteFailList.contains(String.valueOf(j))){
							newImageList.add(imageFile);
						}
					}
				}
				imageList = newImageList;
				Message msg = new Message();
				msg.what = 3;
				imageFragFHandler.sendMessage(msg);
				// Cleared because the old positions no longer line up with the shortened list.
				selectItem.clear();
			}
			
			
		}
	}
	//Handler
	class DownLoadImageHandler extends Handler {
		public DownLoadImageHandler() {
			super();
		}
		public DownLoadImageHandler(Looper looper) {
			super(looper);
		}
		/**
		 * Message codes: 1 redraws the list; 2 toggles the selection at arg1; 3 follows a delete;
		 * 4 sets download progress; 7 opens a progress dialog and 8 closes it; 9 clears the
		 * selection; 10 and 11 show failure toasts.
		 */
		public void handleMessage(Message msg) {
			Log.d("DownLoadImageHandler", "handleMessage......:" + msg.what);
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				notifyDataSetChange();
				break;
			case 2:
				int index = msg.arg1;
				ListItemChange(index);
				break;
			case 3:
				// After a delete that removed the last entry, the empty-list text is shown again.
				if (imageList.size() == 0) {
					nofileText.setVisibility(View.VISIBLE);
				}
				for (int i = 0; i < imageList.size(); i++) {
					imageList.get(i).setSelect(false);
					
				}
				// deleteThread replaced imageList with a new object, so the adapter has to be
				// pointed at it again or it would keep drawing the old list.
				adapter.listViewdatas = imageList;
				notifyDataSetChange();
				adapter.initIndexMap();
				downlayout.setVisibility(View.GONE);
				xToast.makeText(context, context.getResources().getString(R.string.delete_success)).show();
				break;
			case 4:
				int position = msg.arg1;
				int progress = msg.arg2;
				// arg1 is the entry position and arg2 its progress value.
				imageList.get(position).setDownProgress(progress);
				adapter.listViewdatas = imageList;
				notifyDataSetChange();
				break;
				//初始化进度条并设置标题
			case 7:
				int posi = msg.arg1;
				SDCardFileEntity entity = adapter.listViewdatas.get(posi);
				// Any earlier dialog is dismissed and a new one is built, so only one progress
				// dialog is ever showing.
				if (dialog == null) {
					initDialog();
					String filename = "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd"+entity.getName();
					dialog.setMessage(filename);

					dialog.show();

				} else {
					dialog.dismiss();
					initDialog();
					String filename = "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd"+entity.getName();
					dialog.setMessage(filename);

					dialog.show();
				}
				break;
				//关闭进度条并提示
			case 8:
				// Expects message 7 to have arrived first, because dialog is created only there.
				dialog.dismiss();
				xToast.makeText(context, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd!").show();
				break;
				//清除选中状态
			case 9:
				// Only the entries listed in selectItem are unselected before the list is cleared.
				for (int i = 0; i < selectItem.size(); i++) {
					String selectedIndex = selectItem.get(i);
					imageList.get(Integer.valueOf(selectedIndex)).setSelect(false);
				}
				adapter.listViewdatas = imageList;
				adapter.notifyDataSetChanged();
				selectItem.clear();
				downlayout.setVisibility(View.GONE);
				break;
				//删除失败
			case 10:
				xToast.makeText(context, context.getResources().getString(R.string.delete_fail)).show();
				break;
			case 11:
				xToast.makeText(context, context.getResources().getString(R.string.delete_protect_file)).show();
				break;
			}
		}
	}
	//列表选择发生变化
	public void ListItemChange(int index){
		//判断是否被选中，斌加入List容器，再做下一步处理
		if (imageList.get(index).isSelect()) {
			// Copies the entry's current select flag into selectItem. remove with a String drops
			// the matching value, e.g. "3", not the item at position 3.
			selectItem.add(String.valueOf(index));
		} else {
			selectItem.remove(String.valueOf(index));
		}
		// The menu shows only while something is selected, and the label ends with the count, e.g.
		// the prefix followed by 2.
		if (selectItem.size() > 0) {
			downlayout.setVisibility(View.VISIBLE);
		} else {
			downlayout.setVisibility(View.GONE);
		}
		downloadselectnumber.setText(context.getResources().getString(R.string.already_selected)+selectItem.size());
	}
	//全选
	public void selectAll(){
		// The contains check keeps each position in selectItem only once, even if some were
		// already selected.
		for (int i = 0; i < imageList.size(); i++) {
			imageList.get(i).setSelect(true);
			if (!selectItem.contains(String.valueOf(i))) {
				selectItem.add(String.valueOf(i));
			}
		}
		adapter.notifyDataSetChanged();
		if (selectItem.size() > 0) {
			downlayout.setVisibility(View.VISIBLE);
		} else {
			downlayout.setVisibility(View.GONE);
		}
		downloadselectnumber.setText(context.getResources().getString(R.string.already_selected)+selectItem.size());
	}
	//取消
	public void selectCancer(){
		// Unselects every entry and removes its position; the count label is not rewritten here.
		for (int i = 0; i < imageList.size(); i++) {
			imageList.get(i).setSelect(false);
			if (selectItem.contains(String.valueOf(i))) {
				selectItem.remove(String.valueOf(i));
			}
		}
		adapter.notifyDataSetChanged();
		if (selectItem.size() > 0) {
			downlayout.setVisibility(View.VISIBLE);
		} else {
			downlayout.setVisibility(View.GONE);
		}
	}
	//刷新列表
	public void notifyDataSetChange(){
		adapter.notifyDataSetChanged();
	}

	
}
