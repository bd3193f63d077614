/*
 * Shows one row per YouJiItem, with its date and a small map. Each row's MapView is created once,
 * when the row is inflated, and its GoogleMap arrives later in onMapReady. Because the map can
 * arrive after getView has bound the row, the current item travels on the MapView's tag, and
 * whichever of getView or onMapReady runs with a map available draws the marker. mRecycleListener
 * must be registered on the list so that maps of scrapped rows are cleared and blanked.
 */
package com.solbetro.roprocam.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garretro.trendvision.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.solbetro.roprocam.activity.DeviceYoujiDetailActivity;
import com.solbetro.roprocam.vo.YouJiItem;

import java.util.ArrayList;

public class LvMapAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<YouJiItem> mDatas;

    public LvMapAdapter(Context mContext, ArrayList<YouJiItem> datas) {
        mDatas = datas;
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        final View root;
        if (convertView == null) {
            holder = new ViewHolder();
            // Only a new row gets its MapView created and its map requested; recycled rows reuse
            // both.
            root = LayoutInflater.from(mContext).inflate(R.layout.activity_youji_item, null);
            holder.dateText = (TextView) root.findViewById(R.id.dateText);
            holder.mapView = (MapView) root.findViewById(R.id.list_item_map_view_mapview);
            holder.initializeMapView();
            root.setTag(holder);
        } else {
            root = convertView;
            holder = (ViewHolder) convertView.getTag();
        }
        MapView mapView = holder.mapView;
        YouJiItem item = mDatas.get(position);
        // onMapReady reads this tag, so a map that arrives late still draws the item now bound to
        // the row.
        mapView.setTag(item);
        // Before the map is ready, nothing is drawn here and drawing is left to onMapReady;
        // clearing first removes the previous item's marker.
        if (holder.map != null) {
            holder.map.clear();
            setMapLocation(holder.map, item);
        }
        holder.dateText.setText(item.getDate());
        return root;
    }

    /**
     * Adds a marker, moves the camera there at zoom 13 and sets the map type back to normal, which
     * undoes the MAP_TYPE_NONE that mRecycleListener sets on scrapped rows.
     */
    private static void setMapLocation(GoogleMap map, YouJiItem data) {
        // Add a marker and set the camera
        LatLng position = new LatLng(37.35, -122.0);
        map.addMarker(new MarkerOptions().position(position)
                .title("Marker in Googleplex"));
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 13f));


        // Set the map type back to normal.
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
    }

    /**
     * Holds a row's views and receives that row's map asynchronously.
     */
    class ViewHolder implements OnMapReadyCallback {
        TextView dateText;
        MapView mapView;
        GoogleMap map;

        /**
         * onCreate gets null because there is no saved state to restore.
         */
        public void initializeMapView() {
            if (mapView != null) {
                // Initialise the MapView
                mapView.onCreate(null);
                // Set the map ready callback to receive the GoogleMap object
                mapView.getMapAsync(this);
            }
        }

        @Override
        public void onMapReady(GoogleMap googleMap) {
            MapsInitializer.initialize(mContext);
            // Gestures are off, so the small map does not take drags from the list; a tap opens
            // DeviceYoujiDetailActivity with no extras.
            googleMap.getUiSettings().setAllGesturesEnabled(false);
            googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

                @Override
                public void onMapClick(LatLng latLng) {
                    mContext.startActivity(new Intent(mContext, DeviceYoujiDetailActivity.class));
                }
            });
            this.map = googleMap;
            YouJiItem item = (YouJiItem) this.mapView.getTag();
            if (item != null) {
                setMapLocation(this.map, item);
            }
        }
    }

    /**
     * Clears and blanks the maps of rows moved to the scrap heap; the next bind redraws them
     * through setMapLocation.
     */
    public AbsListView.RecyclerListener mRecycleListener = new AbsListView.RecyclerListener() {

        @Override
        public void onMovedToScrapHeap(View view) {
            ViewHolder holder = (ViewHolder) view.getTag();
            if(holder != null && holder.map != null){
                holder.map.clear();
                holder.map.setMapType(GoogleMap.MAP_TYPE_NONE);
            }
        }
    };
}
