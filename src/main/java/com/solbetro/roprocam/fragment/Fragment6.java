/*
 * Language picker: it lists two language items and marks the one saved under "currLan" as
 * selected. On a tap it selects only the tapped item, saves its position as the new "currLan" and
 * sends a message with what 7 and arg1 set to the position to the owner's handler. initdate must
 * run before the adapter is built, because initdate creates datalist.
 */
package com.solbetro.roprocam.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garretro.trendvision.R;
import com.solbetro.roprocam.adapter.GraphicListAdapter;
import com.solbetro.roprocam.util.Utils;
import com.solbetro.roprocam.vo.GraphicItem;

import java.util.ArrayList;
import java.util.List;

public class Fragment6 extends Fragment implements AdapterView.OnItemClickListener{
	public View view;
	private ListView listView;
	private GraphicListAdapter adapter;
	private List<GraphicItem> datalist;
	private Handler mainHandler;
	/**
	 * Saved language index as text, read in onCreateView before initdate uses it.
	 */
	private String currlang;
	private Context context;
	private String currItemStr;
	
	public Fragment6(){
		// made again by the system, the fragment has no owner to tell: its messages are dropped
		mainHandler = new Handler();
	}
	
	/**
	 * Item clicks send through mainHandler, which this constructor sets to the owner's handler.
	 */
	@SuppressLint("ValidFragment")
	public Fragment6(Handler mainHandler){
		this.mainHandler = mainHandler;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.graphic_listview, container, false);
		context=view.getContext();
		
		listView=(ListView)view.findViewById(R.id.graphiclistview);
		currlang=Utils.getValueFromPrefrence(context, "currLan");
		
		initdate();
		adapter=new GraphicListAdapter(context,datalist);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		return view;
	}
	
	public void initdate(){
		datalist=new ArrayList<GraphicItem>();
		GraphicItem g1=new GraphicItem("0", "\ufffd\ufffd\ufffd\ufffd",false);
		GraphicItem g2=new GraphicItem("1", "English",false);
		// An empty or "0" value selects the first item and "1" selects the second; any other value
		// leaves both unselected.
		if("".equals(currlang)||"0".equals(currlang)){
			g1.setSelect(true);
		}else if("1".equals(currlang)){
			g2.setSelect(true);
		}
		// Items are added in index order, so a list position matches the item's first constructor
		// argument and the position saved in onItemClick reads back correctly here.
		datalist.add(g1);
		datalist.add(g2);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View itemView, int position,
			long id) {
		// Clears every mark first so that exactly one item stays selected.
		for(int i=0;i<datalist.size();i++){
			datalist.get(i).setSelect(false);
		}
		datalist.get(position).setSelect(true);
		adapter.notifyDataSetChanged();
		Utils.setValueToPrefrence(context, "currLan", String.valueOf(position));
		Message msg=new Message();
		msg.what=7;
		msg.arg1=position;
		mainHandler.sendMessage(msg);
	}
}
