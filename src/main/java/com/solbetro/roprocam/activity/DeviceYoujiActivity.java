/*
 * Downloads the device's track files into a local folder, turns every local track file into a trip
 * row, and shows the rows with total time, total distance and average speed. onCreate sets up the
 * title bar and text views, then starts a background worker. The worker posts message 2 to show a
 * spinner, fetches and parses the device's file list, downloads each name not yet stored locally,
 * fills dataList from the folder and posts message 1. On the main thread UiHandler then binds
 * dataList to the list and computes the totals. MyAdapter and its ViewHolder can host a static map
 * per row, drawn from DefaultData's points, that opens the detail screen when tapped.
 */
package com.solbetro.roprocam.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.garretro.trendvision.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.solbetro.roprocam.adapter.YouJiRecycleViewListAdapter;
import com.solbetro.roprocam.util.CoordinateUtil;
import com.solbetro.roprocam.util.DefaultData;
import com.solbetro.roprocam.util.FileUtil;
import com.solbetro.roprocam.util.GPSPoint;
import com.solbetro.roprocam.util.HttpUtils;
import com.solbetro.roprocam.util.ScreenUtil;
import com.solbetro.roprocam.view.TitleBarView;
import com.solbetro.roprocam.vo.SDCardFileEntity;
import com.solbetro.roprocam.vo.YouJiItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import x1.Studio.Xml.ParseXml;

public class DeviceYoujiActivity extends AppCompatActivity {
	private Activity context;
	/**
	 * Created on the main thread in onCreate, so messages the worker sends through it are handled
	 * on the main thread.
	 */
	private UiHandler handler;
	private TitleBarView titleBar;
	private TextView total_drive_time, total_drive_length, total_drive_speed;
	private RecyclerView mRecyclerView;
	private RecyclerView.LayoutManager mLayoutManager;
	private YouJiRecycleViewListAdapter mAdapter;
	public ProgressDialog dialog;
	/**
	 * Filled by the background worker before it sends message 1, and read on the main thread only
	 * after that message arrives.
	 */
	private ArrayList<YouJiItem> dataList = new ArrayList<>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before any content is set, so this call has to come
		// before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		context = this;
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.activity_youji);
		initTitleBar();
		// The handler must exist before the worker starts, because the worker's first step posts
		// message 2 through it.
		handler = new UiHandler();
		// initfileList.run() executes on a new background thread, which keeps the network and file
		// work off the main thread.
		new Thread(new initfileList()).start();
	}
	
	public void initTitleBar() {
		titleBar = (TitleBarView) findViewById(R.id.title_bar);
		titleBar.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE);
		titleBar.setTitleText(R.string.main_menu_youji);
		titleBar.setBtnLeftImage(R.mipmap.back_cicle);

		// With a translucent status bar the layout extends under it, so the title is pushed down
		// by the status bar's height.
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ){
			getWindow().addFlags( WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS );
			int statusHeight = ScreenUtil.getStatusBarHeight(context);
			titleBar.setTitleTopMaging(statusHeight);
		}

		titleBar.setBtnLeftOnclickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

		// The three total text views are looked up here, so they exist before message 1 writes to
		// them.
		initView();
	}

	public void initView(){
		total_drive_time = (TextView)findViewById(R.id.total_drive_time);
		total_drive_length = (TextView)findViewById(R.id.total_drive_length);
		total_drive_speed = (TextView)findViewById(R.id.total_drive_speed);
	}
	
	/**
	 * Only called from message 1, after the worker has filled dataList, so the adapter is built
	 * over the complete list.
	 */
	private void loadDateUI(){
		mRecyclerView = (RecyclerView)findViewById(R.id.recyclerview_list);
		mLayoutManager = new LinearLayoutManager(context);
		mRecyclerView.setLayoutManager(mLayoutManager);
		// Row changes do not resize the RecyclerView itself, so it can skip a full relayout on
		// content updates.
		mRecyclerView.setHasFixedSize(true);
		// set the adapter object to the Recyclerview
		mAdapter = new YouJiRecycleViewListAdapter(dataList, context);
		mRecyclerView.setAdapter(mAdapter);
		((SimpleItemAnimator)mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
	}
	
	/**
	 * A new dialog is built each time message 2 arrives; back can cancel it, but a touch outside
	 * it does not.
	 */
	public void initDialog() {
        dialog = new ProgressDialog(context);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
	}
	

	@Override
	protected void onStop() {
		super.onStop();
	}

	protected void onDestroy() {
		super.onDestroy();
	
	}

	/**
	 * Compares canonical paths, so "..", "." and symbolic links are resolved first. The separator
	 * is appended so that a base of /a/gps does not match /a/gpsX/f; with /a/gps/ only files below
	 * that folder pass. If either path cannot be resolved, the answer is false and the caller
	 * skips that file.
	 */
	private static boolean isInsideFolder(File base, File file) {
		try {
			String basePath = base.getCanonicalPath();
			if (!basePath.endsWith(File.separator)) {
				basePath = basePath + File.separator;
			}
			return file.getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Each row shows a map inside a SupportMapFragment that is added when the row is attached to
	 * the window, not when it is bound.
	 */
	class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {

	    private final List<YouJiItem> items;

	    MyAdapter(List<YouJiItem> items) {
	        this.items = items;
	    }

	    @Override
	    public MyAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
	        View view = LayoutInflater.from(viewGroup.getContext())
	                .inflate(R.layout.activity_youji_item, viewGroup, false);
	        return new ViewHolder(view);
	    }

	    @Override
	    public void onViewAttachedToWindow(final ViewHolder holder) {
	        super.onViewAttachedToWindow(holder);
	        // item is set in onBindViewHolder; before a bind there is nothing to show, so no
	        // fragment is attached.
	        if (holder.item != null) {
	            // The callback only takes effect on a holder's first attach, since
	            // getMapFragmentAndCallback registers it only when it creates the fragment; later
	            // attaches reuse the already drawn map.
	            holder.getMapFragmentAndCallback(
	                    new OnMapReadyCallback() {
	                        @Override
	                        public void onMapReady(GoogleMap googleMap) {
	                        	// Gestures are turned off so the small map cannot be panned or
	                        	// zoomed; a tap opens the detail screen.
	                        	googleMap.getUiSettings().setAllGesturesEnabled(false);
	                        	googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
									
									@Override
									public void onMapClick(LatLng latLng) {
										startActivity(new Intent(DeviceYoujiActivity.this, DeviceYoujiDetailActivity.class));
										
									}
								});
	                        	
	                        	// The route comes from DefaultData, not from the bound item, so
	                        	// every row draws the same points.
	                        	ArrayList<GPSPoint> test_points = DefaultData.getDefalutData();
	                        	PolylineOptions polOp = new PolylineOptions(); 
	            				 
	            				for(int i=0;i<test_points.size();i++){
	            				
	            					GPSPoint tmp1 = test_points.get(i);
	            					
	            					polOp.add(new LatLng(tmp1.getLat(),tmp1.getLng()));
	            					
	            				}
	            				polOp.color(Color.BLUE); // set the color of the Lines 
	            				
	            				googleMap.addPolyline(polOp); // add Polyline to the google map
	                      
	            				// Start and end markers use the first and last points of the same
	            				// list that built the polyline.
	            				LatLng startPoint=new LatLng(test_points.get(0).getLat(), test_points.get(0).getLng());
	                        	   
	                        	   googleMap.addMarker(new MarkerOptions().position(startPoint).icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_start_icon)));     
	                        	   
	                        	   LatLng endPoint=new LatLng(test_points.get(test_points.size()-1).getLat(), test_points.get(test_points.size()-1).getLng());
	                        	   googleMap.addMarker(new MarkerOptions().position(endPoint).icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_end_icon)));     
	                        	   
	                        	   // The camera centres on the point at index 550 at zoom level
	                        	   // 14.
	                        	   LatLng defaultPoint=new LatLng(test_points.get(550).getLat(), test_points.get(550).getLng());
	                        	   googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(defaultPoint, 14));  
	                        }
	                    });
	        }
	    }

	    @Override
	    public void onViewDetachedFromWindow(ViewHolder holder) {
	        super.onViewDetachedFromWindow(holder);
	    }

	    @Override
	    public void onBindViewHolder(ViewHolder viewHolder, int i) {
	        // Binding only records the item; the map work happens in onViewAttachedToWindow.
	        viewHolder.item = items.get(i);
	    }

	    @Override
	    public int getItemCount() {
	        return items.size();
	    }

	    @Override
	    public int getItemViewType(int position) {
	        // Returning the position gives every position its own view type, so a holder, and the
	        // map fragment it owns, is never reused for another position.
	        return position;
	    }

	    public class ViewHolder extends RecyclerView.ViewHolder {

	        private SupportMapFragment mapFragment;

	        public TextView textView;
	        public YouJiItem item;

	        public ViewHolder(View itemView) {
	            super(itemView);
	            textView = (TextView) itemView.findViewById(R.id.dateText);
	        }

	        /**
	         * 将地图视图放入条目中，首次调用时创建地图视图并注册回调。
	         *
	         * @param mapReadyCallback 地图初始化回调函数
	         * @return 地图试图
	         */
	        public SupportMapFragment getMapFragmentAndCallback(OnMapReadyCallback mapReadyCallback) {
	            // Creates the fragment and requests the map only once per holder, so each holder's
	            // callback runs once.
	            if (this.mapFragment == null) {
	                mapFragment = SupportMapFragment.newInstance();
	                mapFragment.getMapAsync(mapReadyCallback);
	            }

	            // The fragment is placed into the R.id.map container again on every attach.
	            getSupportFragmentManager().beginTransaction().replace(R.id.map, this.mapFragment).commit();
	            return this.mapFragment;
	        }

	        public void removeMapFragment() {
	            if (this.mapFragment != null) {
	                // commitAllowingStateLoss lets the removal go through even after the activity
	                // state has been saved, where commit would throw.
	                getSupportFragmentManager().beginTransaction().remove(this.mapFragment).commitAllowingStateLoss();
	                // Clearing the field makes the next getMapFragmentAndCallback create a new
	                // fragment and register its callback again.
	                this.mapFragment = null;
	            }
	        }
	    }
	}
	

	class initfileList extends Thread {
		public void run() {
			// Posted first so the spinner shows while the network request below is running.
			handler.sendEmptyMessage(2);
			String fileXml_Str = HttpUtils.submitGetData(HttpUtils.getSDFiles);
			// The XML reply is parsed into a map, and the device's track files are read from its
			// "gpslist" entry.
			Map file_map=(new ParseXml()).readDownLoadFileFromXml(fileXml_Str);
			ArrayList<SDCardFileEntity> file_list = (ArrayList<SDCardFileEntity>) file_map.get("gpslist");
			// Downloads happen only when the device lists at least one file; the local scan below
			// runs either way.
			if(file_list!=null && file_list.size()>0){
				Log.i("DownLoadFilexxx", "gpslist:" + file_list.size());
				// listFiles returns null when the folder is missing or unreadable: nothing is local then.
				File[] local_gps_list = (new File(FileUtil.TRADE_GPS_PATH)).listFiles();
				ArrayList<String> local_filelist=new ArrayList<String>();
				for(File agps:local_gps_list != null ? local_gps_list : new File[0]){
					local_filelist.add(agps.getName());
				}
				
				// 只下载本地还没有的文件
				for (SDCardFileEntity agps : file_list) {
					String filename = agps.getName();
					if(local_filelist.contains(filename)){
						continue;
					}else{
						File newfile = new File(FileUtil.TRADE_GPS_PATH + filename);
						// Skips any name that would place the file outside TRADE_GPS_PATH, such as
						// one containing "..".
						if (filename == null || !isInsideFolder(new File(FileUtil.TRADE_GPS_PATH), newfile)) {
							continue;
						}
						Log.i("DownLoadFilexxx", "下载文件:"+filename);
						OutputStream fos = null;
						InputStream inStream = null;
						try {

							// The file is created before the download starts. If the download
							// fails, it is deleted again, so a later run downloads it anew.
							newfile.createNewFile();
							// Drops the first three characters of the device path and turns
							// backslashes into slashes; for example "XYZdir\sub\f" becomes
							// "dir/sub/f". The result replaces the FileNameXXX placeholder in the
							// download URL.
							String sub_path=agps.getPath().substring(3,agps.getPath().length()).replace("\\", "/");
							String download_path = HttpUtils.downLoadVideoFile.replace("FileNameXXX", sub_path);
							inStream = HttpUtils.getInptStream(download_path);
							fos = new FileOutputStream(newfile);
							int bytesRead = 0;
							byte[] buffer = new byte[8192];
							// read returns -1 at end of stream; only bytesRead bytes are written,
							// because the last chunk is usually shorter than 8192.
							while ((bytesRead = inStream.read(buffer, 0, 8192)) != -1) {
								fos.write(buffer, 0, bytesRead);
							}

							fos.close();
							inStream.close();
						} catch (Exception e) {
							// Any failure logs and drops the partial file. The streams are closed
							// only on the success path.
							Log.i("DownLoadFilexxx", "Exception:"+e.getLocalizedMessage());
							newfile.delete();
						}
					}
					
					
				}
			}
		
			
			// Scans the folder again so that files already present and those just downloaded are
			// all listed.
			File[] local_gps_list = (new File(FileUtil.TRADE_GPS_PATH)).listFiles();
			for(File agps:local_gps_list != null ? local_gps_list : new File[0]){
				YouJiItem agpsDetail = CoordinateUtil.getPointsFormFileYouji(agps,agps.getName());
				// Files whose parsed drive time is 0 or less are left out of the list.
				if(agpsDetail.getDrive_time()>0){
					dataList.add(agpsDetail);
				}
				
			}
			// Sent only after every file has been parsed, so the main thread sees the full
			// dataList.
			handler.sendEmptyMessage(1);
			
		
		}
	}

	/**
	 * The no-argument constructor binds to the Looper of the thread that creates it, the main
	 * thread here.
	 */
	class UiHandler extends Handler {
		public UiHandler() {

		}

		public UiHandler(Looper looper) {
			super(looper);
		}

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 2:
				initDialog();
				dialog.setMessage(context.getResources().getString(R.string.getfileinformation));
				dialog.show();
			
				break;
			// The worker sends 2 before 1 from the same thread, so they arrive in that order and
			// the dialog built in case 2 exists here. loadDateUI runs before notifyDataSetChanged
			// so that mAdapter is not null.
			case 1:
				loadDateUI();
				dialog.dismiss();
				mAdapter.notifyDataSetChanged();
				float total_time=0;
				float total_length=0;
				
				for(int i=0;i<dataList.size();i++){
					YouJiItem itemXm= dataList.get(i);
					total_time=total_time+itemXm.getDrive_time();
					total_length=total_length+itemXm.getDrive_length();
				}
				
				total_drive_time.setText(total_time+ getResources().getString(R.string.min));
				total_drive_length.setText(total_length+ "KM");
				// Time is summed in minutes, so dividing by 60 gives hours; for example 45 minutes
				// and 10 km give 0.75 hours.
				float hours=total_time/60;
				if(hours!=0){
					// Rounds to two decimals: 10 / 0.75 = 13.333…, times 100 = 1333.33, rounded to
					// 1333, divided by 100 gives 13.33.
					float speed= Math.round((total_length/hours)*100)/(float)100;
					total_drive_speed.setText(speed+ "KM/h");
				}else{
					// With no recorded time the division is skipped and the speed is shown as 0.
					total_drive_speed.setText("0"+"KM/h");
				}

				break;
			

			}

		}

	}
	
	
	
}
