/*
 * Shows the same trip-list screen as DeviceYoujiActivity, but fills it with two rows built in
 * onCreate instead of data from the device, with everything running on the main thread. onCreate
 * sets up the title bar, builds the rows into dataList, then binds them through loadDateUI, so the
 * list is complete before the adapter first sees it. UiHandler can refresh the list once the
 * adapter exists.
 */
package com.solbetro.roprocam.activity;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.garretro.trendvision.R;
import com.google.android.gms.maps.model.PolylineOptions;
import com.solbetro.roprocam.adapter.YouJiRecycleViewListAdapter;
import com.solbetro.roprocam.util.ScreenUtil;
import com.solbetro.roprocam.view.TitleBarView;
import com.solbetro.roprocam.vo.YouJiItem;

import java.util.ArrayList;

public class DeviceYoujiActivity2 extends Activity {
	private Activity context;
	private UiHandler handler;
	private TitleBarView titleBar;
	private TextView total_drive_time, total_drive_length, total_drive_speed;
	private RecyclerView mRecyclerView;
	private RecyclerView.LayoutManager mLayoutManager;
	private YouJiRecycleViewListAdapter mAdapter;
	private ArrayList<YouJiItem> dataList = new ArrayList<>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature has to be requested before setContentView, or Android refuses it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		context = this;
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.activity_youji);
		initTitleBar();
		handler = new UiHandler();
		// Two rows take their drive time from the loop index, 0 and 1; their date, length 22.0 and
		// speed 20.3 are the same.
		for(int i=0;i<2;i++){
			YouJiItem item=new YouJiItem();
			item.setDate("20170912");
			item.setDrive_time(i);
			item.setDrive_length((float)22.0);
			item.setDrive_speed((float)20.3);
			// no track: the row's map stays empty
			item.setLineDetail(new PolylineOptions());
			dataList.add(item);
		}
		// Called after the loop, so the adapter sees both rows on its first layout and needs no
		// later refresh.
		loadDateUI();
		
	}
	
	public void initTitleBar() {
		titleBar = (TitleBarView) findViewById(R.id.title_bar);
		titleBar.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE);
		titleBar.setTitleText(R.string.main_menu_youji);
		titleBar.setBtnLeftImage(R.mipmap.back_cicle);

		// The translucent status bar lets content draw under it, so the title is shifted down by
		// the status bar's height.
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

	/**
	 * Hands dataList to the list adapter; change animations are turned off so refreshed rows do
	 * not cross-fade.
	 */
	private void loadDateUI(){
		mRecyclerView = (RecyclerView)findViewById(R.id.recyclerview_list);
		mLayoutManager = new LinearLayoutManager(context);
		mRecyclerView.setLayoutManager(mLayoutManager);
		mRecyclerView.setHasFixedSize(true);
		// set the adapter object to the Recyclerview
		mAdapter = new YouJiRecycleViewListAdapter(dataList, context);
		mRecyclerView.setAdapter(mAdapter);
		((SimpleItemAnimator)mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
	}
	

	@Override
	protected void onStop() {
		super.onStop();
	}

	protected void onDestroy() {
		super.onDestroy();
	
	}
	

	/**
	 * Message 1 refreshes the list and needs loadDateUI to have run first, because that is where
	 * mAdapter is set.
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

			case 1:
				mAdapter.notifyDataSetChanged();
				break;
			}

		}

	}
	
}
