/*
 * Settings screen with two rows: tapping the storage row sends an empty message with what 4 to the
 * handler given by the owner, and tapping the about row opens AboutActivity.
 */
package com.solbetro.roprocam.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;

import com.garretro.trendvision.R;
import com.solbetro.roprocam.activity.AboutActivity;

public class Fragment3 extends Fragment{
	public View view;
	/**
	 * Set by one of the constructors; the storage row posts to it.
	 */
	private Handler mainHandler;
	
	public Fragment3(){
		// made again by the system, the fragment has no owner to tell: its messages are dropped
		mainHandler = new Handler();
	}
	
	@SuppressLint("ValidFragment")
	public Fragment3(Handler mainHandler){
		this.mainHandler = mainHandler;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.slide_activity_setting_layout, container, false);
		
		//----store
		TableRow  table_storage = (TableRow)view.findViewById(R.id.storage_table_row);
		table_storage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the message code goes out; the handler's owner decides what happens next.
				mainHandler.sendEmptyMessage(4);
			}
		});
		//----about
		TableRow  table_about = (TableRow)view.findViewById(R.id.about_table_row);
		table_about.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the inflated view's context, which exists once onCreateView has run.
				Intent intent = new Intent(view.getContext(), AboutActivity.class);
				startActivity(intent);
			}
		});
		
		return view;
	}
}
