/*
 * Shows local album files grouped by date: each row holds a date label, a select CheckBox and a
 * nested three-column grid whose cells come from AlbumRecyclerViewListItemAdapter. The index given
 * at construction picks pictures (0) or videos (any other value) and is passed on to every grid
 * adapter. Selection state lives in the shared AlbumDate and AlbumItem objects and in
 * LocalFileActivity's is_select_all and is_show_all flags, so the context must be a
 * LocalFileActivity. Taps on a CheckBox or a grid cell update that state, refresh the row and send
 * message 5 to the handler; outside show-all mode a cell tap opens a viewer or player instead.
 */
package com.solbetro.roprocam.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.garretro.trendvision.R;
import com.solbetro.roprocam.activity.ImagePagerActivity;
import com.solbetro.roprocam.activity.LocalFileActivity;
import com.solbetro.roprocam.activity.PlayBackActivity;
import com.solbetro.roprocam.util.Utils;
import com.solbetro.roprocam.vo.AlbumDate;
import com.solbetro.roprocam.vo.AlbumItem;
import com.solbetro.roprocam.vo.SDCardFileEntity;

import java.util.ArrayList;

public class AlbumRecyclerViewListAdapter extends RecyclerView.Adapter<AlbumRecyclerViewListAdapter.ViewHolder> {

    private Activity context;
    private ArrayList<AlbumDate> dates;
    /**
     * Mode switch: 0 for pictures, anything else for videos; every branch on it tests only for 0.
     */
    private int index;
    /**
     * Receives message 5 after each selection change made through this adapter's listeners.
     */
    private Handler topHandler;
    /**
     * Working references overwritten on each bind, so they hold only the last-bound row's grid
     * layout manager and adapter; each select listener keeps its own adapter reference instead of
     * reading these later.
     */
    private GridLayoutManager mLayoutManager;
    private AlbumRecyclerViewListItemAdapter mAdapter;


    public AlbumRecyclerViewListAdapter(Activity context, int index, ArrayList<AlbumDate> dates, Handler handler) {
        this.context = context;
        this.index = index;
        this.dates = dates;
        this.topHandler = handler;
    }

    @Override
    public AlbumRecyclerViewListAdapter.ViewHolder onCreateViewHolder(ViewGroup
                                                                              parent, int viewType) {
        ViewHolder holder;
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout
                .viewpage_localfile_listitem, parent, false);
        holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        // Both branches set the date label and show the CheckBox only while the date's is_show is
        // true, labelled as cancel when the date is selected and as select otherwise, matching
        // what setSelectAll does.
        if (index == 0) {

            holder.mTextViewDate.setText(dates.get(position).getDate());

            if (dates.get(position).is_show()) {

                holder.choiceBtn.setVisibility(View.VISIBLE);

                if (dates.get(position).is_select()) {
                    holder.choiceBtn.setText(context.getResources().getString(R.string.select_cancel));
                } else {
                    holder.choiceBtn.setText(context.getResources().getString(R.string.select));
                }


            } else {
                holder.choiceBtn.setVisibility(View.GONE);
            }

        }else{
            holder.mTextViewDate.setText(dates.get(position).getDate());

            if (dates.get(position).is_show()) {

                holder.choiceBtn.setVisibility(View.VISIBLE);

                if (dates.get(position).is_select()) {
                    holder.choiceBtn.setText(context.getResources().getString(R.string.select_cancel));
                } else {
                    holder.choiceBtn.setText(context.getResources().getString(R.string.select));
                }


            } else {
                holder.choiceBtn.setVisibility(View.GONE);
            }
        }


        // A recycled holder keeps its nested grid's layout manager and adapter, so they are
        // created only for a fresh holder; a reused grid adapter just gets the new date's items
        // through setDatas.
        if (holder.mRecyclerView.getLayoutManager() == null) {
            mLayoutManager = new GridLayoutManager(context, 3);
            holder.mRecyclerView.setLayoutManager(mLayoutManager);
        }
        holder.mRecyclerView.setHasFixedSize(true);
        ((SimpleItemAnimator) holder.mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        mAdapter = (AlbumRecyclerViewListItemAdapter) holder.mRecyclerView.getAdapter();
        if (mAdapter == null) {
            mAdapter = new AlbumRecyclerViewListItemAdapter(context, dates.get(position).getAlbumItems(), index == 0 ? 0 : 1);
            holder.mRecyclerView.setAdapter(mAdapter);
        } else {
            mAdapter.setDatas(dates.get(position).getAlbumItems());
        }
        // New listeners are made on every bind so they carry this bind's date position and holder;
        // the click handlers use that bound position rather than re-reading it at click time.
        SelectBtnOnClickListener selectBtnOnClickListener = new SelectBtnOnClickListener();
        holder.choiceBtn.setOnClickListener(selectBtnOnClickListener);
        selectBtnOnClickListener.setPosition(position);
        selectBtnOnClickListener.setHolder(holder);
        selectBtnOnClickListener.setItemAdapter(mAdapter);
        PicOnItemClickListener picOnItemClickListener = new PicOnItemClickListener();
        // Replaces the grid's previous listener, so a recycled grid reports taps against the date
        // row it now shows.
        mAdapter.setOnItemClickListener(picOnItemClickListener);
        picOnItemClickListener.setPosition(position);
        picOnItemClickListener.setViewHolder(holder);
    }

    /**
     * Handles the date CheckBox by selecting or clearing the whole date group and its items.
     */
    private class SelectBtnOnClickListener implements View.OnClickListener {

        private int m_iPostion;
        private ViewHolder m_viewHolder;
        private AlbumRecyclerViewListItemAdapter mAdapter;


        private void setPosition(int position) {
            this.m_iPostion = position;
        }

        private void setHolder(ViewHolder viewHolder) {
            this.m_viewHolder = viewHolder;
        }

        private void setItemAdapter(AlbumRecyclerViewListItemAdapter adapter) {
            this.mAdapter = adapter;
        }

        @Override
        public void onClick(View v) {

            // Both branches flip the date's flag, count selected dates into s and copy the new
            // flag to each item of the clicked date; the non-zero branch also sets the CheckBox
            // text, which setSelectAll below does again for both.
            if (index == 0) {

                dates.get(m_iPostion).setIs_select(!dates.get(m_iPostion).is_select());
                int s = 0;
                for (int j = 0; j < dates.size(); j++) {
                    if (dates.get(j).is_select) {
                        s++;
                    }
                }
                for (int j = 0; j < dates.size(); j++) {

                    if (m_iPostion == j) {
                        for (int i = 0; i < dates.get(j).getAlbumItems().size(); i++) {

                            // Clearing a date clears is_select_all; because this sits inside the
                            // item loop, a date with no items leaves the flag unchanged.
                            if (!dates.get(j).is_select()) {
                                dates.get(j).getAlbumItems().get(i).setIs_select(false);
                                ((LocalFileActivity)context).is_select_all = false;
                            } else {
                                dates.get(j).getAlbumItems().get(i).setIs_select(true);
                                // s counts every selected date, so select-all turns on once
                                // all dates are selected, whichever one was clicked last.
                                if (s == dates.size()) {
                                    if(!((LocalFileActivity)context).is_select_all) {
                                        ((LocalFileActivity) context).is_select_all = true;
                                    }
                                }
                            }
                        }
                    }
                }

            }else{
                dates.get(m_iPostion).setIs_select(!dates.get(m_iPostion).is_select());

                if (dates.get(m_iPostion).is_select()) {
                    m_viewHolder.choiceBtn.setText(context.getResources().getString(R.string.select_cancel));
                } else {
                    m_viewHolder.choiceBtn.setText(context.getResources().getString(R.string.select));
                }

                // Example: with three dates where the other two are already selected, selecting
                // the third gives s = 3, equal to dates.size(), so is_select_all turns on;
                // clearing any one makes it false.
                int s = 0;
                for (int j = 0; j < dates.size(); j++) {
                    if (dates.get(j).is_select) {
                        s++;
                    }
                }
                for (int j = 0; j < dates.size(); j++) {

                    if (m_iPostion == j) {
                        for (int i = 0; i < dates.get(j).getAlbumItems().size(); i++) {

                            if (!dates.get(j).is_select()) {
                                dates.get(j).getAlbumItems().get(i).setIs_select(false);
                                ((LocalFileActivity)context).is_select_all = false;
                            } else {
                                dates.get(j).getAlbumItems().get(i).setIs_select(true);
                                if (s == dates.size()) {
                                    if(!((LocalFileActivity)context).is_select_all) {
                                        ((LocalFileActivity) context).is_select_all = true;
                                    }
                                }
                            }
                        }
                    }
                }

            }
            // Refreshes the CheckBox text from the new date flag in either mode.
            setSelectAll(m_iPostion, m_viewHolder);

            // Only cells of the clicked date changed, so each is notified by index on the grid
            // adapter captured at bind.
            for (int i = 0; i < dates.get(m_iPostion).getAlbumItems().size(); i++) {

                mAdapter.notifyItemChanged(i);
            }
            topHandler.sendEmptyMessage(5);
        }
    }

    /**
     * Handles taps on cells of one date's grid; m_iPostion is the date row and the position
     * argument is the cell within that row.
     */
    private class PicOnItemClickListener implements AlbumRecyclerViewListItemAdapter.OnRecyclerViewItemClickListener {

        private int m_iPostion;
        private ViewHolder mViewHolder;

        private void setViewHolder(ViewHolder viewHolder) {
            this.mViewHolder = viewHolder;
        }

        private void setPosition(int position) {
            this.m_iPostion = position;
        }

        @Override
        public void onItemClick(View view, int position) {

            if (index == 0) {
                // Outside show-all mode a tap opens the picture viewer over every picture of every
                // date, not just the tapped date.
                if (!((LocalFileActivity)context).is_show_all) {

                    Intent intent = new Intent(context, ImagePagerActivity.class);
                    ArrayList<String> paths = new ArrayList<>();
                    // index of the clicked picture within the flattened list
                    int dataPosition = 0;

                    // dataPosition becomes the flat index of the tapped cell: for dates of 4 and 3
                    // pictures, tapping cell 2 of date 1 stores paths.size() - 1 = 4 + 3 - 1 = 6.
                    for (int j = 0; j < dates.size(); j++) {

                        for (int i = 0; i < dates.get(j).getAlbumItems().size(); i++) {

                            paths.add("file://" + dates.get(j).getAlbumItems().get(i).getPath());

                            if (i == position) {

                            if(m_iPostion == j){
                                dataPosition = paths.size() - 1;
                            }
                            }
                        }
                    }

                    String[] pathArray = new String[paths.size()];

                    for (int e = 0; e < paths.size(); e++) {
                        Log.i("RecycleAdapter", paths.get(e));
                        pathArray[e] = paths.get(e);
                    }

                    intent.putExtra("dataArray", pathArray);
                    intent.putExtra("dataPosition", dataPosition);
                    context.startActivityForResult(intent, 110);

                } else {

                    // In show-all mode the item adapter has already flipped the tapped item's flag
                    // before calling here, so the count reflects the new state: with 3 items of
                    // which 2 were selected, tapping the third gives s = 3 and selects the date,
                    // while tapping a selected one gives s = 1 and clears it.
                    int s = 0;
                    for (int i = 0; i < dates.get(m_iPostion).getAlbumItems().size(); i++) {

                        if (dates.get(m_iPostion).getAlbumItems().get(i).is_select()) {
                            s++;
                        }
                    }

                    if (s == dates.get(m_iPostion).getAlbumItems().size()) {

                        dates.get(m_iPostion).setIs_select(true);
                        setSelectAll(m_iPostion, mViewHolder);

                    } else {

                        dates.get(m_iPostion).setIs_select(false);
                        setSelectAll(m_iPostion, mViewHolder);

                    }

                    topHandler.sendEmptyMessage(5);
                }

            } else {

                // Clips whose file name SDCardFileEntity.supportGPS accepts open in
                // PlayBackActivity with the path, a label of date plus clip time, and the file
                // name; any other clip goes to Utils.playVideoBySystem.
                if(!((LocalFileActivity)context).is_show_all) {
                AlbumItem clip = dates.get(m_iPostion).getAlbumItems().get(position);
                if (SDCardFileEntity.supportGPS(clip.getFile_name())){
                    Intent intent = new Intent();

                    intent.putExtra("vedioPath", clip.getPath());
                    intent.putExtra("vedioName",
                            dates.get(m_iPostion).getDate() + "  " + clip.getTime());
                    intent.putExtra("Filename", clip.getFile_name());
                    intent.setClass(context, PlayBackActivity.class);
                    context.startActivityForResult(intent, 220);
                }else {
                    Utils.playVideoBySystem(clip.getPath(),context);

                }
            }else{

                    // Same recount as the picture branch: the date stays selected only while every
                    // one of its items is selected.
                    int s = 0;
                    for (int i = 0; i < dates.get(m_iPostion).getAlbumItems().size(); i++) {

                        if (dates.get(m_iPostion).getAlbumItems().get(i).is_select()) {
                            s++;
                        }
                    }

                    if (s == dates.get(m_iPostion).getAlbumItems().size()) {

                        dates.get(m_iPostion).setIs_select(true);
                        setSelectAll(m_iPostion, mViewHolder);

                    } else {

                        dates.get(m_iPostion).setIs_select(false);
                        setSelectAll(m_iPostion, mViewHolder);

                    }

                    topHandler.sendEmptyMessage(5);
                }
            }
        }
    }

    /**
     * Brings a row's CheckBox in line with its date: hidden while is_show is false, otherwise
     * labelled by is_select. Called after any change to the date flag so the visible row follows
     * the data.
     */
    public void setSelectAll(int position, ViewHolder holder) {

        if (dates.get(position).is_show()) {

            holder.choiceBtn.setVisibility(View.VISIBLE);

            if (dates.get(position).is_select()) {
                holder.choiceBtn.setText(context.getResources().getString(R.string.select_cancel));
            } else {
                holder.choiceBtn.setText(context.getResources().getString(R.string.select));
            }


        } else {
            holder.choiceBtn.setVisibility(View.GONE);

        }
    }


    @Override
    public int getItemCount() {
        return dates.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        RecyclerView mRecyclerView;
        TextView mTextViewDate;
        CheckBox choiceBtn;

        public ViewHolder(View itemView) {
            super(itemView);

            mRecyclerView = (RecyclerView) itemView.findViewById(R.id.recyclerview_list_item);
            mTextViewDate = (TextView) itemView.findViewById(R.id.album_list_text_date);
            choiceBtn = (CheckBox) itemView.findViewById(R.id.hw_my_album_choice_btn);
            // The spacing decoration is added here, once per created holder, because adding it on
            // bind would stack another decoration on each rebind of a recycled row.
            int space = context.getResources().getDimensionPixelSize(R.dimen.my_pic_item_distance);
            mRecyclerView.addItemDecoration(new MySpaceItemDecoration(space));
        }

    }
}
