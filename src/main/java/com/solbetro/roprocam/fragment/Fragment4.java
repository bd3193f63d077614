/*
 * Storage settings screen: it shows the SD card size and a used/free pie chart, counts of saved
 * pictures and videos with estimates of how many more fit, and a retention value the user edits.
 * Each onResume rebuilds the chart, reloads the retention value from preferences and starts
 * getFileNumThread. That thread counts files, fills the "-0-" and "-1-" placeholders of the label
 * templates into imgStr and videoStr, and posts messages to MyHandler to show them on the UI
 * thread. onStop saves the retention value under "RetentionSDCard". initView must run before
 * onResume, because the handler and the thread write to the views it looks up.
 */
package com.solbetro.roprocam.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garretro.trendvision.R;
import com.solbetro.roprocam.activity.DeleteFileActivity;
import com.solbetro.roprocam.activity.DeleteVideoFileActivity;
import com.solbetro.roprocam.util.FileUtil;
import com.solbetro.roprocam.util.HttpUtils;
import com.solbetro.roprocam.util.SDCardUtil;
import com.solbetro.roprocam.util.Utils;
import com.solbetro.roprocam.view.PieChart;
import com.solbetro.roprocam.vo.ChartEntity;

import java.io.File;
import java.util.ArrayList;

import x1.Studio.Xml.ParseXml;

public class Fragment4 extends Fragment{
	public View view;
	private Context context;
	/**
	 * Free-space figure from SDCardUtil divided by 1024, read once in onCreateView;
	 * getFileNumThread divides it to estimate how many more pictures and videos fit.
	 */
	private long freeCapacity=0;
	private MyHandler handler;
	private ImageView doorsill_alarm;
	private TextView doorsill_hint;
	/**
	 * Label text built on the worker thread by getFileNumThread and read by MyHandler on message
	 * 1.
	 */
	private String imgStr;
	private String videoStr;
	private TextView pic_promp;
	private TextView video_promp;
	private ImageView pic_clean;
	private ImageView video_clean;
	private TextView total;
	private RelativeLayout chartlayout;
	private EditText editText;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.setting_fragment_app_storage_layout, container, false);
		context=view.getContext();
		initView();
		// Created on the UI thread, so the messages that getFileNumThread sends to it are handled
		// on the UI thread.
		handler = new MyHandler();
		freeCapacity =SDCardUtil.getSdFree2(context)/1024;
		return view;
	}
	
	@Override
	public void onResume(){
		super.onResume();
		new Thread(new getFileNumThread()).start();
		
		total.setText(SDCardUtil.getSdCount(context));
	  	ArrayList<ChartEntity> data = new ArrayList<ChartEntity>();
	  	data.add(new ChartEntity(context.getResources().getString(R.string.used)+SDCardUtil.getSdUsed(context), SDCardUtil.getSdUsed2(context)));
	  	data.add(new ChartEntity(context.getResources().getString(R.string.last)+SDCardUtil.getSdFree(context), SDCardUtil.getSdFree2(context)));
	  	PieChart chart = new PieChart();
	  	View mView = chart.execute(context, data);
	  	
	  	chartlayout.addView(mView);
	  	
	  	// Same free and total figures as the chart, divided twice more by 1024; the watcher below
	  	// compares the typed number against them.
	  	final long free = SDCardUtil.getSdFree2(context)/1024/1024;
		final long all = (SDCardUtil.getSdUsed2(context)+SDCardUtil.getSdFree2(context))/1024/1024;
	  	
	  	
	  	editText.setText(Utils.getValueFromPrefrence(context,"RetentionSDCard"));
	  	// An empty saved value falls back to 100, the same floor that the watcher enforces.
	  	if("".equals(editText.getText().toString())){
	  		editText.setText("100");
	  	}
	  	
	  	editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence edtChar, int start, int before, int count) {
            	String str = edtChar.toString();
                try {
					if(!"".equals(str)){
						int editNum = Integer.valueOf(str);
						// A number above the free figure shows the alarm icon and the second hint;
						// otherwise the icon is hidden and the normal hint is shown.
						if(editNum>free){
							doorsill_alarm.setVisibility(View.VISIBLE);
							doorsill_hint.setText(context.getResources().getString(R.string.storage_exp_doorsill_explain2));
						}else{
							doorsill_alarm.setVisibility(View.GONE);
							doorsill_hint.setText(context.getResources().getString(R.string.storage_exp_doorsill_explain));
						}
						// Clamps to the range 100 to all, and setText here fires this watcher
						// again with the clamped text, which then passes unchanged. Example with
						// all = 8000: typing 9000 becomes 8000, and a first digit such as 5 is
						// below 100 and is replaced by 100 at once.
						if(editNum>all){
							editText.setText(String.valueOf(all));
						}else if(editNum<100){
							editText.setText("100");
						}
						
					}
				} catch (Exception e) {
					// Text that is not a number, or one too large for an int, lands here and
					// empties the field; the empty text is skipped on the next call.
					editText.setText("");
				}
                
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
	  	
	  	// Shows the raw templates and hides both clean buttons until getFileNumThread posts its
	  	// results.
	  	pic_promp.setText(context.getResources().getString(R.string.storage_lable_sdcard_imagenumber));
		video_promp.setText(context.getResources().getString(R.string.storage_lable_sdcard_videonumber));
		pic_clean.setVisibility(View.GONE);
		video_clean.setVisibility(View.GONE);
	}
	
	private void initView(){
		total=(TextView)view.findViewById(R.id.local_sd_size);
		chartlayout=(RelativeLayout)view.findViewById(R.id.local_store_chart);
		editText=(EditText)view.findViewById(R.id.storage_need_et);
		doorsill_alarm=(ImageView)view.findViewById(R.id.doorsill_alarm);
		doorsill_hint=(TextView)view.findViewById(R.id.doorsill_hint);
		pic_promp=(TextView)view.findViewById(R.id.pic_promp);
		video_promp=(TextView)view.findViewById(R.id.video_promp);
		pic_clean=(ImageView)view.findViewById(R.id.pic_clean);
		video_clean=(ImageView)view.findViewById(R.id.video_clean);
		
		pic_clean.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context,DeleteFileActivity.class);
				context.startActivity(intent);
			}
		});
		
		video_clean.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context,DeleteVideoFileActivity.class);
				context.startActivity(intent);
			}
		});
		
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Saves whatever is in the field, even an empty text, and onResume turns an empty value
		// back into 100.
		String time = editText.getText().toString();
		Utils.setValueToPrefrence(context, "RetentionSDCard", time);
	}
	
	class MyHandler extends Handler{
		public MyHandler(){}
		public MyHandler(Looper looper){
			super(looper);
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 1 copies imgStr and videoStr into the prompts; 2 and 3 show the picture and video
			// clean buttons, and the thread sends these only when the matching count is above
			// zero.
			switch(msg.what){
			case 1:
				pic_promp.setText(imgStr);
				video_promp.setText(videoStr);
				break;
			case 2:
				pic_clean.setVisibility(View.VISIBLE);
				break;
			case 3:
				video_clean.setVisibility(View.VISIBLE);
				break;
			}
		}
	}
	
	/**
	 * Although it is a Thread, onResume passes it as a Runnable to a new Thread, so run executes
	 * on that new thread.
	 */
	class getFileNumThread extends Thread{
		@Override
		public void run() {
			 imgStr=context.getResources().getString(R.string.storage_lable_sdcard_imagenumber);
			 videoStr=context.getResources().getString(R.string.storage_lable_sdcard_videonumber);;
			
			//获取界面显示的图片剩余数及视频剩余数目
			try {
				File file=new File(FileUtil.IMAGE_FILE_PATH);
				int imgNum=0;
				if(file.exists()){
					// If listFiles returns null this throws, and the catch below puts 0 into any
					// "-0-" placeholder still unfilled.
					imgNum=file.listFiles().length;
					imgStr=imgStr.replace("-0-", String.valueOf(imgNum));
					if(imgNum>0){
						handler.sendEmptyMessage(2);
					}
				}else{
					imgStr=imgStr.replace("-0-", String.valueOf(0));
				}
				File file3=new File(FileUtil.VIDEO_FILE_PATH);
				File file4=new File(FileUtil.LOCAL_FILE_PATH);
				int videoNum=0,locVideoNum=0,videoTotal=0;
				if(file3.exists()){
					videoNum=file3.listFiles().length;
				}
				if(file4.exists()){
					locVideoNum=file4.listFiles().length;
				}
				// Videos are counted across both the video folder and the local folder.
				videoTotal=videoNum+locVideoNum;
				videoStr=videoStr.replace("-0-", String.valueOf(videoTotal));
				if(videoTotal>0){
					handler.sendEmptyMessage(3);
				}
				
			} catch (Exception e) {
				imgStr=imgStr.replace("-0-", String.valueOf(0));
				videoStr=videoStr.replace("-0-", String.valueOf(0));
			}
			
			//获取SD卡剩余容量的图片数及视频数目
			int img4Sd=(int) (freeCapacity/1369);
			// Worked example: with freeCapacity 2,738,000, integer division gives 2,738,000/1369 =
			// 2000 pictures, and 2,738,000/1024 = 2673, then 2673/219 = 12 videos.
			int video4Sd=(int) ((freeCapacity/1024)/219);
			// These copies still hold "-1-", so the sizes reported by the device below can fill
			// the placeholder again.
			String desp1=imgStr;
			String desp2=videoStr;
			imgStr=imgStr.replace("-1-", String.valueOf(img4Sd));
			videoStr=videoStr.replace("-1-", String.valueOf(video4Sd));
			handler.sendEmptyMessage(1);
			// Any network or parse failure, or a reported size of zero used as a divisor, is
			// swallowed and leaves the first estimate on screen.
			try {
				String resultXml=HttpUtils.submitGetData(HttpUtils.GetDeviceInvilible);
				ParseXml parseXml=new ParseXml();
				// Only when the parsed device reply equals this exact string are the estimates
				// redone, in the same way as above, with sizes fetched from the device.
				if("ZXKJ518".equals(parseXml.readStringXmlOutString(resultXml))){
					//1.获得视频大小
					String vStr=HttpUtils.submitGetData(HttpUtils.getVideoSize);
					parseXml=new ParseXml();
					int minSize=parseXml.readStringXmlOut(vStr);
					int videoNum=(int) ((freeCapacity/1024)/minSize);
					//2.获取图片大小
					String iStr=HttpUtils.submitGetData(HttpUtils.getImageSize);
					parseXml=new ParseXml();
					int imgSie=parseXml.readStringXmlOut(iStr);
					int imgNum=(int) (freeCapacity/imgSie);
					imgStr=desp1.replace("-1-", String.valueOf(imgNum));
					videoStr=desp2.replace("-1-", String.valueOf(videoNum));
					handler.sendEmptyMessage(1);
				}
			}catch(Exception e){
				
			}
		}
	}
	
}
