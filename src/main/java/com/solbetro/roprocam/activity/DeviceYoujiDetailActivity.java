/*
 * Shows one trip in detail: its route on a map with start and end markers, text fields for time,
 * distance, speeds, start and end times and height figures, and a line chart. The trip comes from
 * the static field item, which must be set before this activity starts, because onCreate reads it
 * at once through initTitleBar and initView, and onMapReady reads it later. onCreate requests the
 * map asynchronously from the layout's MapFragment, and onMapReady draws the route once the map
 * arrives. The chart plots a fixed four-point series, not data from the trip.
 */
package com.solbetro.roprocam.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.garretro.trendvision.R;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.solbetro.roprocam.util.ScreenUtil;
import com.solbetro.roprocam.view.TitleBarView;
import com.solbetro.roprocam.vo.YouJiItem;

import java.util.ArrayList;

public class DeviceYoujiDetailActivity extends FragmentActivity implements OnMapReadyCallback {
	private Context context;
	private TitleBarView titleBar;
	/**
	 * Static, so the caller sets it before starting the activity and it keeps its value across
	 * instances until it is replaced.
	 */
	public static YouJiItem item;
	private LineChart chart1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, since a window feature cannot be requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		context = this;
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.activity_youji_detail);
		initTitleBar();
		// The R.id.map fragment is taken from the platform fragment manager and cast to the
		// platform MapFragment, so the layout has to declare that class.
		MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
		// onMapReady is called later, once the map is ready; the views and chart below are filled
		// without waiting for it.
		mapFragment.getMapAsync(this);
		initView();
		initChart();
		
	}
	
	public void initTitleBar() {
		titleBar = (TitleBarView) findViewById(R.id.title_bar);
		titleBar.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE);
		// The title is the trip's date, so item has to be set before this runs.
		titleBar.setTitleTextStr(item.getDate());
		titleBar.setBtnLeftImage(R.mipmap.back_cicle);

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

	
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	protected void onDestroy() {
		super.onDestroy();
	
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		// An empty track draws nothing, and the map keeps its default camera.
		int size=item.getLineDetail().getPoints().size();
		if(size>0){
			PolylineOptions polOp = item.getLineDetail();
			// The colour is set on the item's own PolylineOptions, so the shared item's line is
			// changed too.
			polOp.color(Color.BLUE); // set the color of the Lines 
			
			
			googleMap.addPolyline(polOp); // add Polyline to the google map
			
			LatLng startPoint=item.getLineDetail().getPoints().get(0);
			LatLng endPoint=item.getLineDetail().getPoints().get(size-1);
			 googleMap.addMarker(new MarkerOptions().position(startPoint).icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_start_icon)));     
	    	   
			 googleMap.addMarker(new MarkerOptions().position(endPoint).icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_end_icon)));     
	    	   
			 // Centres on the first point of the route at zoom level 14.
			 googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(startPoint, 14));  
			 
		}
		
	
	}

	public void initView(){
		TextView driveTime=(TextView)findViewById(R.id.driveTime);
		driveTime.setText(item.getDrive_time()+ getResources().getString(R.string.min));
		
		TextView driveLength=(TextView)findViewById(R.id.driveLength);
		driveLength.setText(item.getDrive_length()+ "KM");
		
		TextView driveSpeed=(TextView)findViewById(R.id.driveSpeed);
		driveSpeed.setText(item.getDrive_speed()+ "KM/h");
		
		TextView startTime=(TextView)findViewById(R.id.startTime);
		String start_time=item.getStartTime();
		// Only strings longer than 16 characters are reformatted: the first character is skipped,
		// and characters 1–4, 5–6, 7–8, 9–10, 11–12 and 13–14 are joined as "AAAA-BB-CC DD:EE:FF".
		// Anything shorter is shown as it is.
		if(start_time.length()>16){
			start_time=start_time.substring(1, 5)+"-"+start_time.substring(5, 7)+"-"+start_time.substring(7, 9)+" "+start_time.substring(9, 11)+":"+start_time.substring(11, 13)+":"+start_time.substring(13, 15);
		}	
		startTime.setText(start_time);
		
		TextView endTime=(TextView)findViewById(R.id.endTime);
		String end_time=item.getEndTime();
		// The same rule as the start time: values of 16 characters or fewer pass through
		// unchanged.
		if(end_time.length()>16){
			end_time=end_time.substring(1, 5)+"-"+end_time.substring(5, 7)+"-"+end_time.substring(7, 9)+" "+end_time.substring(9, 11)+":"+end_time.substring(11, 13)+":"+end_time.substring(13, 15);
		}	
		endTime.setText(end_time);
		
		TextView ddriveLength=(TextView)findViewById(R.id.ddriveLength);
		ddriveLength.setText(item.getDrive_length()+ "KM");
		
		TextView scSpeed=(TextView)findViewById(R.id.scSpeed);
		scSpeed.setText(item.getDrive_speed()+ "KM/h");
		
		TextView drive_high_speed=(TextView)findViewById(R.id.drive_high_speed);
		drive_high_speed.setText(item.getFastestSpeed()+ "KM/h");
		
		TextView taotalHp=(TextView)findViewById(R.id.taotalHp);
		taotalHp.setText(item.getTotalHb()+ "m");
		
		TextView haipaHighest=(TextView)findViewById(R.id.haipaHighest);
		haipaHighest.setText(item.getMostHighHb()+ "m");
		
		
	}
	
	public void initChart(){
		 chart1 = (LineChart) findViewById(R.id.chart1);
		 // The grid background and borders are turned off before the data is set.
		 chart1.setDrawGridBackground(false);
		 chart1.setDrawBorders(false);
		 chart1.setData(getLineData(5, (float) 30));
		
	}
	
	private LineData getLineData(int count, float range) {
		// Four fixed labels form the x axis; each Entry below names its label by its index in this
		// list.
		ArrayList<String> xVals = new ArrayList<String>();
		xVals.add("00:00:01");
		xVals.add("00:05:21");
		xVals.add("00:13:38");
		xVals.add("00:20:34");
		

		ArrayList<Entry> yVals = new ArrayList<Entry>();
		// An Entry takes a value and an x index, so 1.3 is plotted at "00:00:01", 20.3 at
		// "00:05:21", 16.3 at "00:13:38" and 4.3 at "00:20:34".
		Entry entry1=new Entry((float) 1.3, 0);
		yVals.add(entry1);
		Entry entry2=new Entry((float) 20.3, 1);
		yVals.add(entry2);
		Entry entry3=new Entry((float) 16.3, 2);
		yVals.add(entry3);
		Entry entry4=new Entry((float) 4.3, 3);
		yVals.add(entry4);
		// create a dataset and give it a type
		LineDataSet set1 = new LineDataSet(yVals, "");
		set1.setLineWidth(1.75f); // 线的宽度
		set1.setCircleSize(3f);// 显示的圆形大小
		set1.setColor(Color.rgb(0, 255, 25));// 显示颜色
		set1.setCircleColor(Color.rgb(0, 255, 25));// 圆形的颜色
		set1.setHighLightColor(Color.rgb(0, 255, 25)); // 高亮的线的颜色

		ArrayList<LineDataSet> sets = new ArrayList<LineDataSet>();
		sets.add(set1); // add the datasets

		// Point circles are hidden, the line is smoothed as a cubic curve with intensity 0.6, and
		// the area under it is filled in the same green.
		set1.setDrawCircles(false);
		set1.setDrawCubic(true);// 设置曲线为圆滑的线
		set1.setCubicIntensity(0.6f);
		set1.setDrawFilled(true);
		set1.setFillColor(Color.rgb(0, 255, 25));
		
		// Pairs the four x labels with the single dataset set1.
		LineData data = new LineData(xVals, set1);

		return data;
	}
	
	
}
