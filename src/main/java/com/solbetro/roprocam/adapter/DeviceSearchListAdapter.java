/*
 * Lists devices found by a search, one row per DeviceSearchEntity. Each row shows the SSID and a
 * checkbox icon that follows the entity's isSelect flag; since a fresh row is inflated on every
 * getView call, convert views are never reused.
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
import com.solbetro.roprocam.vo.DeviceSearchEntity;

import java.util.List;

public class DeviceSearchListAdapter extends BaseAdapter {
    LayoutInflater inflater;
    List<DeviceSearchEntity> list;


    public DeviceSearchListAdapter(Context context, List<DeviceSearchEntity> list) {
        inflater = LayoutInflater.from(context);
        this.list = list;

    }

    //计算数目
    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the device entry.
        return position;
    }

    //获取指定行ID
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Inflated with a null parent each time, so convertView is ignored and the root element's
        // layout params are not applied.
        View view = inflater.inflate(R.layout.device_listitem_search_line, null);
        DeviceSearchEntity device = list.get(position);

        TextView ssid_text = (TextView)view.findViewById(R.id.dev_line_text);
        ssid_text.setText(device.SSID);

        ImageView dev_line_img = (ImageView)view.findViewById(R.id.dev_line_img);
        ImageView dev_choice_cb = (ImageView)view.findViewById(R.id.dev_choice_cb);
        // Only the icon changes with selection, so the flag must be changed on the entity and the
        // list redrawn to show it.
        if (list.get(position).isSelect){   //  选中行显示勾选图标
            dev_choice_cb.setImageResource(R.mipmap.comm_img_checkbox_full);
        }else {
            dev_choice_cb.setImageResource(R.mipmap.comm_img_checkbox_empty_gray);
        }

        return view;
    }

}
