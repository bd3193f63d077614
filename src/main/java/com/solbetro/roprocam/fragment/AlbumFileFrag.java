/*
 * Shows a list of date groups of album items in a RecyclerView through
 * AlbumRecyclerViewListAdapter. It switches every group and item between normal, selection,
 * select-all and cleared states by setting their show and select flags and refreshing the adapter.
 * onCreateView must run before onActivityCreated, which finds the list and builds the adapter. The
 * mode methods need that adapter, so calling them earlier throws NullPointerException. Select-all
 * and cancel also post message 5 to the handler passed in, which the adapter shares.
 */
package com.solbetro.roprocam.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.garretro.trendvision.R;
import com.solbetro.roprocam.adapter.AlbumRecyclerViewListAdapter;
import com.solbetro.roprocam.vo.AlbumDate;
import com.solbetro.roprocam.vo.AlbumItem;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class AlbumFileFrag extends Fragment {
    public ArrayList<AlbumDate> albumDates;
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private int dataType;
    public View view;
    private AlbumRecyclerViewListAdapter mAdapter;
    /**
     * Given by the creator and passed on to the adapter; this fragment sends it message 5 after
     * bulk selection changes.
     */
    private Handler topHandler;

    @SuppressLint("ValidFragment")
    public AlbumFileFrag(ArrayList<AlbumDate> albumDates, int dataType, Handler topHandler) {
        this.albumDates = albumDates;
        this.dataType = dataType;
        this.topHandler = topHandler;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.viewpage_localfile, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Turning off change animations keeps rows from cross-fading each time the mode methods
        // call notifyDataSetChanged.
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerview_list);
        ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        mRecyclerView.getItemAnimator().setChangeDuration(0);
        loadDateUI();
    }

    private void loadDateUI() {
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        // Tells RecyclerView that item changes do not alter its own size, sparing a full layout
        // pass.
        mRecyclerView.setHasFixedSize(true);
        mAdapter = new AlbumRecyclerViewListAdapter(getActivity(), dataType, albumDates, topHandler);
        mRecyclerView.setAdapter(mAdapter);
        ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    /**
     * Shows selection controls on every group and item and clears every item's selection; group
     * select flags are left as they were.
     */
    public void setSelectMode() {
        for (int i = 0; i < albumDates.size(); i++) {
            albumDates.get(i).setIs_show(true);
            for (int j = 0; j < albumDates.get(i).getAlbumItems().size(); j++) {
                albumDates.get(i).getAlbumItems().get(j).setIs_show(true);
                albumDates.get(i).getAlbumItems().get(j).setIs_select(false);
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Hides the controls and clears item selection; group select flags stay as they were.
     */
    public void setNomalMode() {
        for (int i = 0; i < albumDates.size(); i++) {
            albumDates.get(i).setIs_show(false);
            for (int j = 0; j < albumDates.get(i).getAlbumItems().size(); j++) {
                albumDates.get(i).getAlbumItems().get(j).setIs_show(false);
                albumDates.get(i).getAlbumItems().get(j).setIs_select(false);
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Marks every group and item as shown and selected, then notifies the handler before
     * redrawing.
     */
    public void setSelectAll() {
        for (int i = 0; i < albumDates.size(); i++) {
            albumDates.get(i).setIs_show(true);
            albumDates.get(i).setIs_select(true);
            for (int j = 0; j < albumDates.get(i).getAlbumItems().size(); j++) {
                albumDates.get(i).getAlbumItems().get(j).setIs_show(true);
                albumDates.get(i).getAlbumItems().get(j).setIs_select(true);
            }
        }
        topHandler.sendEmptyMessage(5);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Same as select-all but with every select flag set false, keeping the controls visible.
     */
    public void setSelectCancel() {
        for (int i = 0; i < albumDates.size(); i++) {
            albumDates.get(i).setIs_show(true);
            albumDates.get(i).setIs_select(false);
            for (int j = 0; j < albumDates.get(i).getAlbumItems().size(); j++) {
                albumDates.get(i).getAlbumItems().get(j).setIs_show(true);
                albumDates.get(i).getAlbumItems().get(j).setIs_select(false);
            }
        }
        topHandler.sendEmptyMessage(5);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * For type 0, a new adapter over the same albumDates replaces the old one after the refresh,
     * so any state the old adapter held is dropped.
     */
    public void notifyUpdate() {
        mAdapter.notifyDataSetChanged();
        // data type 0 gets a freshly built adapter
        if (dataType == 0) {
            mAdapter = new AlbumRecyclerViewListAdapter(getActivity(), dataType, albumDates, topHandler);
            mRecyclerView.setAdapter(mAdapter);
        }
    }

}
