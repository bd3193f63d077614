/*
 * Binds trip records to the same row layout as the other trip list, showing the date and the raw
 * numbers without units above a fixed, non-scrolling map. The holder's MapView is created once,
 * and the bound trip is kept in its tag so the asynchronous onMapReady can read it. The map does
 * not show the trip's route: setMapLocation places one marker at one of two fixed positions,
 * depending on whether the drive time equals 1. Tapping any map starts the detail activity without
 * handing it the trip.
 */
package com.solbetro.roprocam.adapter;

import android.app.Activity;
import android.content.Intent;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garretro.trendvision.R;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.solbetro.roprocam.activity.DeviceYoujiDetailActivity;
import com.solbetro.roprocam.vo.YouJiItem;

import java.util.ArrayList;

public class YouJiRecycleViewListAdapter2 extends RecyclerView.Adapter<YouJiRecycleViewListAdapter2.ViewHolder> {
    private ArrayList<YouJiItem> dates;
    private Activity mContext;

    public YouJiRecycleViewListAdapter2(ArrayList<YouJiItem> dates, Activity mContext) {
        this.dates = dates;
        this.mContext = mContext;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_youji_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final YouJiItem item = dates.get(position);
        holder.dateText.setText(item.getDate());
        // Concatenating with "" passes text; an int passed to setText would instead be looked up
        // as a resource id.
        holder.driveTime.setText(item.getDrive_time()+"");
        holder.driveLength.setText(item.getDrive_length()+"");
        holder.driveSpeed.setText(item.getDrive_speed()+"");

        // The tag is set before the map check, so a map that becomes ready after this bind draws
        // this trip.
        holder.mapView.setTag(item); //set the item to the mapView

        // A recycled holder already has its map, and onMapReady will not fire again, so draw here,
        // after clearing what earlier binds drew.
        if (holder.map != null) {
            // Clearing first removes the marker from an earlier bind; otherwise a recycled row
            // would show markers from several trips.
            holder.map.clear();
            setMapLocation(holder.map, item);
        }
        return;
    }

    @Override
    public int getItemCount() {
        return dates.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements OnMapReadyCallback{
        TextView dateText;
        TextView driveTime;
        TextView driveLength;
        TextView driveSpeed;

        GoogleMap map;
        private MapView mapView;
        ImageView share_btm;


        public ViewHolder(View view) {
            super(view);
            dateText = (TextView) view.findViewById(R.id.dateText);
            driveTime = (TextView) view.findViewById(R.id.driveTime);
            driveLength = (TextView) view.findViewById(R.id.driveLength);
            driveSpeed = (TextView) view.findViewById(R.id.driveSpeed);
            share_btm = (ImageView)view.findViewById(R.id.share_btm);

            mapView = (MapView) view.findViewById(R.id.list_item_map_view_mapview);
            initializeMapView();
        }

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
            // The map objects are initialised before the marker and camera helpers are used.
            MapsInitializer.initialize(mContext);

            UiSettings mUiSettings = googleMap.getUiSettings();
            // Gestures are disabled so the map stays where setMapLocation put the camera.
            mUiSettings.setAllGesturesEnabled(false);


            // The listener is set once per holder, and every trip bound to the holder shares it.
            googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    mContext.startActivity(new Intent(mContext, DeviceYoujiDetailActivity.class));
                }
            });

            this.map = googleMap;
            // The tag is read only after map is assigned; when it is null, no bind has happened
            // yet and the next bind draws.
            YouJiItem item = (YouJiItem) mapView.getTag();  //read the item from the mapview


            if (item != null) {
                setMapLocation(this.map, item);
            }

        }
    }

    /**
     * When drive time is exactly 1, the first fixed position is used; any other value, such as 5,
     * gives the second. Each case adds one titled marker and centres the camera on it at zoom 13.
     */
    private static void setMapLocation(GoogleMap map, YouJiItem item) {
        if(item.getDrive_time()==1) {
            LatLng position = new LatLng(37.35, -122.0);
            map.addMarker(new MarkerOptions().position(position).title("Marker in Googleplex"));
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(position, 13);
            map.moveCamera(cameraUpdate);
        }else{
            LatLng position = new LatLng(22.5728042227, 113.8794708252);
            map.addMarker(new MarkerOptions().position(position).title("Marker in ShenZHEN"));
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(position, 13);
            map.moveCamera(cameraUpdate);
        }


    }
}
