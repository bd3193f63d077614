/*
 * Shows media files grouped by date: each list row is one date with a header and a grid of
 * thumbnails, and each row's grid adapter is cached by row position so selection refreshes can
 * reach every grid already built. getView picks a tap handler per row. In selection mode a tap
 * toggles an entity's select state and keeps the shared Commend.deleteFileList in step. Otherwise
 * the list's type chooses between opening the row's pictures in ImagePagerActivity, playing a
 * video in the system viewer, or choosing between the two per file. Video playback first checks
 * three static download managers; when any is running, it goes through a confirmation dialog that
 * stops them.
 */
package com.solbetro.roprocam.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.garretro.trendvision.R;
import com.solbetro.roprocam.activity.ImagePagerActivity;
import com.solbetro.roprocam.util.Commend;
import com.solbetro.roprocam.util.DownloadManager1;
import com.solbetro.roprocam.util.DownloadManager2;
import com.solbetro.roprocam.util.DownloadManager3;
import com.solbetro.roprocam.util.Utils;
import com.solbetro.roprocam.vo.BitmapEntity;
import com.solbetro.roprocam.vo.BitmapTempEntity;
import com.solbetro.roprocam.vo.PhotoListViewEntity;
import com.solbetro.roprocam.vo.SDCardFileEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class ListViewAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<PhotoListViewEntity> listViewdatas;
    /**
     * Grid adapters keyed by row position as a string; only rows that getView has already shown
     * are present, and the three refresh methods below reach only these.
     */
    private HashMap<String, BitmapAdapter> adapterMap;
    /**
     * Picks the normal-mode tap handler in getView: 1 opens the image pager, 2 plays video, 3
     * chooses per file; any other value sets no handler.
     */
    private int type;
    /**
     * Handed to every BitmapAdapter; row layouts themselves are inflated from context instead.
     */
    LayoutInflater inflater;
    /**
     * Set false only by afterDeleteUpdate and set back to true by the next getView call.
     */
    private boolean flag = true;

    public ListViewAdapter(Context context, ArrayList<PhotoListViewEntity> _listViewdatas, int type, LayoutInflater inflater) {
        this.context = context;
        this.listViewdatas = _listViewdatas;
        this.type = type;
        this.inflater = inflater;
        adapterMap = new HashMap<String, BitmapAdapter>();
    }

    @Override
    public int getCount() {
        return listViewdatas.size();
    }

    @Override
    public Object getItem(int position) {
        return listViewdatas.get(position);
    }

    /**
     * Redraws every cached grid so changed selection marks show; rows not yet built get their
     * state when getView first creates their adapter.
     */
    public void setSelect() {
        for (String key : adapterMap.keySet()) {
            adapterMap.get(key).notifyDataSetChanged();
        }
    }
    /**
     * Besides redrawing, empties the shared delete list, so the names gathered by
     * changeSelectListener are dropped.
     */
    public void selectCancer(){
        for (String key : adapterMap.keySet()) {
            adapterMap.get(key).notifyDataSetChanged();
        }
        Commend.deleteFileList.clear();
    }
    /**
     * Same refresh as setSelect; it adds nothing to Commend.deleteFileList.
     */
    public void selectAll(){
        for (String key : adapterMap.keySet()) {
            adapterMap.get(key).notifyDataSetChanged();
        }
    }
    /**
     * Dropping the cached grid adapters makes getView rebuild each row's grid adapter from the
     * current entity list instead of reusing the cached one.
     */
    public void afterDeleteUpdate(){
        flag = false;
        adapterMap.clear();
        this.notifyDataSetChanged();
    }
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        PhotoListViewEntity temp = listViewdatas.get(position);
        ViewHolder listViewHolder = null;
        Log.i("info", "getView:" + position + "-" + temp.getGridviewdatas().size());
        // A new row view has its header and grid looked up once and stored as the tag; a recycled
        // view reuses them, so the grid must still be given this position's adapter below.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.photo_gridview, null);
            listViewHolder = new ViewHolder();
            listViewHolder.gridview = (GridView) view.findViewById(R.id.GridView1);
            listViewHolder.textView = (TextView) view.findViewById(R.id.gridTextView);
            view.setTag(listViewHolder);
        } else {
            listViewHolder = (ListViewAdapter.ViewHolder) view.getTag();
        }
        // The cache is keyed by list position, not by view, because recycled views move between
        // positions.
        BitmapAdapter bitmapAdapter = adapterMap.get(String.valueOf(position));
        // While flag is true a cached adapter is reused; afterDeleteUpdate drops the cache, so
        // every position gets a fresh adapter.
        if (flag) {
            if (bitmapAdapter == null) {
                bitmapAdapter = new BitmapAdapter(context, temp.getGridviewdatas(), inflater);
                adapterMap.put(String.valueOf(position), bitmapAdapter);
            }
        } else {
            bitmapAdapter = new BitmapAdapter(context, temp.getGridviewdatas(), inflater);
            adapterMap.put(String.valueOf(position), bitmapAdapter);
            flag = true;
        }
        listViewHolder.gridview.setAdapter(bitmapAdapter);

        // Selection mode wins over type: while the entity's set flag is on, a tap toggles
        // selection instead of opening the file.
        if (temp.isSetFlag()) {
            listViewHolder.gridview.setOnItemClickListener(new changeSelectListener(temp.getGridviewdatas(), bitmapAdapter));
        } else {
            if (type == 1) {
                // Each listener gets its own copied list from convertList, built anew on every
                // getView call.
                listViewHolder.gridview.setOnItemClickListener(new iamgeListener(convertList(temp.getGridviewdatas())));
            } else if (type == 2) {
                listViewHolder.gridview.setOnItemClickListener(new videoListener(convertList(temp.getGridviewdatas())));
            } else if (type == 3) {
                listViewHolder.gridview.setOnItemClickListener(new lockedListener(convertList(temp.getGridviewdatas())));
            }
        }
        // Expects the date to have at least eight characters and joins the first four, the next
        // two and the next two with hyphens; a shorter string throws
        // StringIndexOutOfBoundsException.
        listViewHolder.textView.setText(temp.getDate().substring(0, 4) + "-" + temp.getDate().substring(4, 6) + "-" + temp.getDate().substring(6, 8));
        return view;
    }

    /**
     * Copies only the name, path and type of each entity into new BitmapTempEntity objects, so the
     * open-file listeners hold a list separate from the entities whose selection state changes; an
     * empty input gives an empty list.
     */
    public ArrayList<BitmapTempEntity> convertList(ArrayList<BitmapEntity> _list) {
        ArrayList<BitmapTempEntity> list = new ArrayList<BitmapTempEntity>();
        for (int i = 0; i < _list.size(); i++) {
            BitmapEntity entity = _list.get(i);
            BitmapTempEntity temp = new BitmapTempEntity();
            temp.setFileName(entity.getFileName());
            temp.setFilePath(entity.getFilePath());
            temp.setType(entity.getType());
            list.add(temp);
        }
        return list;
    }

    /**
     * Toggles one entity and mirrors the change in Commend.deleteFileList by file name, so a
     * second tap on the same item removes the name the first tap added.
     */
    class changeSelectListener implements AdapterView.OnItemClickListener {
        ArrayList<BitmapEntity> list;
        BitmapAdapter adapter;

        public changeSelectListener(ArrayList<BitmapEntity> list, BitmapAdapter adapter) {
            this.list = list;
            this.adapter = adapter;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            BitmapEntity entity = list.get(position);
            if (entity.isSelect()) {
                entity.setSelect(false);
                Commend.deleteFileList.remove(entity.getFileName());
            } else {
                entity.setSelect(true);
                Commend.deleteFileList.add(entity.getFileName());
            }
            // Redraws just this row's grid; other rows are untouched.
            adapter.notifyDataSetChanged();
        }
    }

    class iamgeListener implements AdapterView.OnItemClickListener {
        ArrayList<BitmapTempEntity> list;

        public iamgeListener(ArrayList<BitmapTempEntity> _list) {
            list = _list;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            int size = list.size();
            String[] path = new String[size];
            for (int i = 0; i < size; i++) {
                path[i] = "file://" + list.get(i).getFilePath();
            }
            Intent intent = new Intent(context, ImagePagerActivity.class);
            intent.putExtra("dataArray", path);
            intent.putExtra("dataPosition", position);
            context.startActivity(intent);
        }
    }

    class videoListener implements AdapterView.OnItemClickListener {
        ArrayList<BitmapTempEntity> list;

        public videoListener(ArrayList<BitmapTempEntity> _list) {
            list = _list;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // If any of the three static downloads is running, playback moves into the dialog from
            // Utils.alertDownloadingDialog; its click handler sets shutDownAll only on managers
            // that are downloading, then starts playback.
            if (DownloadManager1.isDownloading||DownloadManager2.isDownloading||DownloadManager3.isDownloading) {
                Utils.alertDownloadingDialog(context, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (DownloadManager1.isDownloading) {
                            DownloadManager1.shutDownAll = true;
                        }
                        if (DownloadManager2.isDownloading) {
                            DownloadManager2.shutDownAll = true;
                        }
                        if (DownloadManager3.isDownloading) {
                            DownloadManager3.shutDownAll = true;
                        }
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("oneshot", 0);
                        intent.putExtra("configchange", 0);
                        // position is captured from the outer click, so the confirmed dialog plays the
                        // file that was tapped.
                        Uri uri = Uri.fromFile(new File(list.get(position).getFilePath()));
                        intent.setDataAndType(uri, "video/*");
                        context.startActivity(intent);
                    }
                });
            }else{
                // With no download running, the video plays at once, using the same intent as the
                // dialog path.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("oneshot", 0);
                intent.putExtra("configchange", 0);
                Uri uri = Uri.fromFile(new File(list.get(position).getFilePath()));
                intent.setDataAndType(uri, "video/*");
                context.startActivity(intent);
            }


        }
    }

    class lockedListener implements AdapterView.OnItemClickListener {
        ArrayList<BitmapTempEntity> list;

        public lockedListener(ArrayList<BitmapTempEntity> _list) {
            list = _list;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            BitmapTempEntity tmp = list.get(position);
            // Locked rows may mix kinds, so the choice is made for each tapped file from its name.
            if (SDCardFileEntity.isVideoFile(tmp.getFileName())) {
                if (DownloadManager1.isDownloading||DownloadManager2.isDownloading||DownloadManager3.isDownloading) {
                    Utils.alertDownloadingDialog(context, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (DownloadManager1.isDownloading) {
                                DownloadManager1.shutDownAll = true;
                            }
                            if (DownloadManager2.isDownloading) {
                                DownloadManager2.shutDownAll = true;
                            }
                            if (DownloadManager3.isDownloading) {
                                DownloadManager3.shutDownAll = true;
                            }
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("oneshot", 0);
                            intent.putExtra("configchange", 0);
                            Uri uri = Uri.fromFile(new File(list.get(position).getFilePath()));
                            intent.setDataAndType(uri, "video/*");
                            context.startActivity(intent);
                        }
                    });
                }else{
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("oneshot", 0);
                    intent.putExtra("configchange", 0);
                    Uri uri = Uri.fromFile(new File(list.get(position).getFilePath()));
                    intent.setDataAndType(uri, "video/*");
                    context.startActivity(intent);
                }

            } else {
                // A picture opens alone: a one-element array with dataPosition 0, unlike
                // iamgeListener, which sends the whole row.
                String[] path = {"file://" + tmp.getFilePath()};
                Intent intent = new Intent(context, ImagePagerActivity.class);
                intent.putExtra("dataArray", path);
                intent.putExtra("dataPosition", 0);
                context.startActivity(intent);
            }


        }
    }

    /**
     * Holds the row's header and grid so recycled row views skip findViewById.
     */
    public class ViewHolder {
        public TextView textView;
        public GridView gridview;
    }
}
