/*
 * Fills one date's grid with picture or video cells and reports taps to the owning list adapter.
 * The Index given at construction picks the mode: 0 loads each item path as a picture thumbnail,
 * any other value shows the play icon and duration and loads a video thumbnail. In
 * LocalFileActivity's show-all mode a tap first flips the tapped item's is_select and checkmark,
 * then calls the listener, which depends on seeing the new flag. setDatas swaps in another date's
 * items when the outer adapter reuses this grid for a different row.
 */
package com.solbetro.roprocam.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garretro.trendvision.R;
import com.solbetro.roprocam.activity.LocalFileActivity;
import com.solbetro.roprocam.util.HWUIUtils;
import com.solbetro.roprocam.vo.AlbumItem;

import java.io.File;
import java.util.List;

public class AlbumRecyclerViewListItemAdapter extends RecyclerView.Adapter<AlbumRecyclerViewListItemAdapter.ViewHolder> {

    AlbumRecyclerViewListItemAdapter(Context context, List<AlbumItem> list, int Index) {
        this.mList = list;
        this.Index = Index;
        this.context = context;
    }

    private Context context;
    private List<AlbumItem> mList;
    private int Index;

    interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Must be set before the first tap, since the click handler calls it without a null check; the
     * outer adapter sets it on every bind.
     */
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    /**
     * The new list may hold another number of items than the one shown before, so the whole
     * list is reported changed.
     */
    void setDatas(List<AlbumItem> list) {

        this.mList = list;

        notifyDataSetChanged();

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.viewpage_localfile_listitem_item, parent, false);
        return new ViewHolder(item);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        holder.mTextView.setText(mList.get(position).getTime());
        holder.VideoTime.setVisibility(View.GONE);

        // Only the first cell gets a 5dp left inset; other positions are reset to zero because a
        // recycled view may still carry the inset from position 0.
        if (position == 0) {
            holder.item_rel.setPadding(HWUIUtils.dip2px(context, 5), 0, 0, 0);
        } else {
            holder.item_rel.setPadding(0, 0, 0, 0);
        }

        if (Index == 0) {
            loadPictureThumbnail(holder, mList.get(position).getPath());
        } else {
            holder.playBtn.setVisibility(View.VISIBLE);
            holder.VideoTime.setVisibility(View.VISIBLE);
            holder.VideoTime.setText(mList.get(position).getTimeLeng());
            // Falls back to the video file itself when the thumbnail file does not exist, passing
            // that path to Glide instead.
            String thumPath = mList.get(position).thumbPath;
            if(!new File(thumPath).exists()){
                thumPath = mList.get(position).getPath();
            }
            loadVideoThumbnail(holder, thumPath);
        }

        // In selection mode the checkmark replaces the play icon, and its drawable follows the
        // item's is_select.
        if (mList.get(position).is_show()) {

            holder.imageViewSelect.setVisibility(View.VISIBLE);
            holder.playBtn.setVisibility(View.GONE);

            if (mList.get(position).is_select()) {
                holder.imageViewSelect.setImageDrawable(context.getResources().getDrawable(R.mipmap.hw_my_album_select));
            } else {
                holder.imageViewSelect.setImageDrawable(context.getResources().getDrawable(R.mipmap.hw_my_album_select_un));
            }


        } else {
            holder.imageViewSelect.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((LocalFileActivity)context).is_show_all) {
                    // getLayoutPosition is read at tap time, so the index matches the cell's
                    // current place even if it moved after this bind.
                    if (mList.get(holder.getLayoutPosition()).is_select()) {

                            mList.get(holder.getLayoutPosition()).setIs_select(false);
                            holder.imageViewSelect.setImageDrawable(context.getResources().getDrawable(R.mipmap.hw_my_album_select_un));

                    } else {
                        mList.get(holder.getLayoutPosition()).setIs_select(true);
                        holder.imageViewSelect.setImageDrawable(context.getResources().getDrawable(R.mipmap.hw_my_album_select));
                    }
                }
                mOnItemClickListener.onItemClick(v, holder.getLayoutPosition());
            }
        });


    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView mTextView;
        ImageView imageViewSelect, imageViewThum,playBtn;
        TextView VideoTime;
        RelativeLayout item_rel;

        public ViewHolder(View itemView) {
            super(itemView);

            mTextView = (TextView) itemView.findViewById(R.id.album_date);
            imageViewThum = (ImageView) itemView.findViewById(R.id.image_thum);
            imageViewSelect = (ImageView) itemView.findViewById(R.id.image_select);
            VideoTime = (TextView) itemView.findViewById(R.id.video_time);
            item_rel = (RelativeLayout) itemView.findViewById(R.id.hw_my_album_recyclerview_list_item_rel);
            playBtn = (ImageView) itemView.findViewById(R.id.hw_image_play);

        }
    }


    private void loadPictureThumbnail(ViewHolder holder, String imagePath) {
        if (holder == null) {
            return;
        }
        // Skips the Glide load when the view's tag already equals this path.
        if (holder.imageViewThum.getTag() != null && TextUtils.equals(holder.imageViewThum.getTag().toString(), imagePath)) {
            return;
        }

        Glide.with(context)
                .load(imagePath)
                .apply(new RequestOptions().placeholder(R.mipmap.news_bg))
                .into(holder.imageViewThum);
    }

    private void loadVideoThumbnail(ViewHolder holder, String imagePath) {
        if (holder == null) {
            return;
        }
        if (holder.imageViewThum.getTag() != null && TextUtils.equals(holder.imageViewThum.getTag().toString(), imagePath)) {
            return;
        }
        // Unlike the picture loader, an exception while starting the load is caught and logged, so
        // a bad video path does not abort binding.
        try {
            Glide.with(context)
                    .load(imagePath)
                    .apply(new RequestOptions().placeholder(R.mipmap.news_bg))
                    .into(holder.imageViewThum);
        } catch (Exception e) {
            Log.d("preview", e.toString());
        }
    }

}
