/*
 * Shows one row per GraphicItem, with the item's name and a full or empty checkbox image chosen by
 * its select flag.
 */
package com.solbetro.roprocam.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garretro.trendvision.R;
import com.solbetro.roprocam.vo.GraphicItem;

import java.util.List;

public class GraphicListAdapter extends BaseAdapter{
	
	LayoutInflater inflater;
	List<GraphicItem> list;
	
	public GraphicListAdapter(Context context, List<GraphicItem> list) {
		inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the GraphicItem, so callers must index the list
		// themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call instead of reusing convertView, so a recycled row
		// carries over no state, at the cost of inflating each time.
		convertView = inflater.inflate(R.layout.graphic_level_line, null);
		GraphicItem item = list.get(position);
		
		TextView textView = (TextView)convertView.findViewById(R.id.dev_line_text);
		ImageView imageView = (ImageView)convertView.findViewById(R.id.dev_choice_cb);
		
		textView.setText(item.getName());
		
		if(item.isSelect()){
			imageView.setImageResource(R.mipmap.comm_img_checkbox_full);
		}else{
			imageView.setImageResource(R.mipmap.comm_img_checkbox_empty_gray);
		}
				
		return convertView;
	}

}
