/*
 * Binds a list of trip records to rows that show date, duration, distance and speed text above a
 * fixed, non-scrolling map of the trip's route. Each row holder creates its MapView and asks for
 * the map once, in its constructor. The trip bound to the row is stored as the MapView's tag, so
 * the asynchronous onMapReady can find whichever trip was bound most recently. Drawing goes
 * through setMapLocation, either when the map first becomes ready or on a later bind once the map
 * is known. Tapping a map stores the trip in a static field of the detail activity and then starts
 * it.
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
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.solbetro.roprocam.activity.DeviceYoujiDetailActivity;
import com.solbetro.roprocam.vo.YouJiItem;

import java.util.ArrayList;

public class YouJiRecycleViewListAdapter extends RecyclerView.Adapter<YouJiRecycleViewListAdapter.ViewHolder> {
    /**
     * Backing list: positions index into it and its size is the row count.
     */
    private ArrayList<YouJiItem> dates;
    /**
     * Activity used for the unit string, map initialisation and starting the detail screen.
     */
    private Activity mContext;

    public YouJiRecycleViewListAdapter(ArrayList<YouJiItem> dates, Activity mContext) {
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
        // Every ".RAW" in the date string is removed, so "trip01.RAW" shows as "trip01".
        holder.dateText.setText(item.getDate().replace(".RAW",""));
        // The localised minutes string is appended directly after the number, with no space.
        holder.driveTime.setText(item.getDrive_time()+mContext.getResources().getString(R.string.min));
        holder.driveLength.setText(item.getDrive_length()+"KM");
        holder.driveSpeed.setText(item.getDrive_speed()+"KM/h");

        // This runs before the map check, so a map that becomes ready later reads this trip and
        // not one from an earlier bind.
        holder.mapView.setTag(item); //set the item to the mapView

        // When the map already exists, draw now, because onMapReady will not run again for a
        // recycled holder: the earlier trip's overlays are cleared and a tap opens this trip.
        if (holder.map != null) {
            holder.map.clear();
            holder.map.setOnMapClickListener(new mapOnclick(item));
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

        /**
         * Stays null until onMapReady, which tells onBindViewHolder whether it can draw now or
         * must leave drawing to the callback.
         */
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
                // The MapView is created with no saved state, and this is its only lifecycle call
                // here.
                mapView.onCreate(null);
                mapView.getMapAsync(this);
            }
        }

        @Override
        public void onMapReady(GoogleMap googleMap) {
            // Null when no bind has tagged the view yet; the next bind then draws, because map is
            // set by then.
            YouJiItem item = (YouJiItem) mapView.getTag();  //read the item from the mapview

            MapsInitializer.initialize(mContext);

            UiSettings mUiSettings = googleMap.getUiSettings();
            // With gestures off, the map keeps the camera position that setMapLocation chose.
            mUiSettings.setAllGesturesEnabled(false);

            // The listener keeps the item that was bound when the map became ready. A later rebind
            // of this holder sets its own.
            googleMap.setOnMapClickListener(new mapOnclick(item));
            this.map = googleMap;
            if (item != null) {
                setMapLocation(this.map, item);
            }

        }
    }


    /**
     * The trip is kept per listener, so each rebind that installs a new listener changes which
     * trip a tap opens.
     */
    class mapOnclick implements GoogleMap.OnMapClickListener {
        private YouJiItem item;
        public mapOnclick(YouJiItem item){
            this.item = item;
        }
        @Override
        public void onMapClick(LatLng latLng) {
            // The static field is set before startActivity, so it already holds this trip when the
            // detail screen is launched.
            DeviceYoujiDetailActivity.item = item;
            mContext.startActivity(new Intent(mContext, DeviceYoujiDetailActivity.class));
        }
    }

    /**
     * Only a route with at least one point is drawn; with none the map stays empty. For a 3-point
     * route, the start marker goes on point 0 and the end marker on point 2.
     */
    private static void setMapLocation(GoogleMap map, YouJiItem item) {
        int size=item.getLineDetail().getPoints().size();
        if(size>0) {
            PolylineOptions line = item.getLineDetail();
            // The colour is an opaque blue ARGB value, set on the options object the trip returns
            // before it is added.
            line.color(0xff0000ff);
            map.addPolyline(line);

            LatLng start = item.getLineDetail().getPoints().get(0);
            LatLng end = item.getLineDetail().getPoints().get(size-1);
            map.addMarker(new MarkerOptions().position(start).icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_start_icon)));
            map.addMarker(new MarkerOptions().position(end).icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_end_icon)));
            // The camera centres on the start at zoom 14 rather than fitting the whole route.
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(start, 14));


        }


    }
}
