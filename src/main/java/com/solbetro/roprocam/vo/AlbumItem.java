package com.solbetro.roprocam.vo;

import android.media.MediaMetadataRetriever;

import com.solbetro.roprocam.util.FileUtil;

/**
 * One local video in the album: its file, the time of day it shows, its thumbnail (saved by the
 * download at FileUtil.localThumbPathWithFilename) and its selection state.
 */
public class AlbumItem {
    private String time;
    private String path;
    private String file_name;
    public String thumbPath;
    private String timeLeng;
    private boolean is_select;
    private boolean is_show;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFile_name() {
        return file_name;
    }

    public void setFile_name(String file_name) {
        this.file_name = file_name;
        // Every new name also recomputes thumbPath, so the two stay in step; writing thumbPath
        // directly breaks that link.
        this.thumbPath = FileUtil.localThumbPathWithFilename(file_name);
    }

    /** Length of the video as m:ss (h:mm:ss from an hour), "" when it cannot be read. */
    public String getTimeLeng() {
        // Computed once and cached, including the "" of a failed read, so a later setPath does not
        // refresh it.
        if (timeLeng == null) {
            timeLeng = "";
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                // path must be set first; a null or unreadable path throws here and leaves the ""
                // result.
                retriever.setDataSource(path);
                String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                if (ms != null) {
                    long s = Long.parseLong(ms) / 1000;
                    // e.g. 3725000 ms gives s = 3725, shown as 1:02:05; 65000 ms gives 1:05.
                    timeLeng = s >= 3600 ? String.format("%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60)
                            : String.format("%d:%02d", s / 60, s % 60);
                }
            } catch (RuntimeException e) {
                // not a readable video
            } finally {
                try {
                    // release declares IOException on newer platforms; catching it keeps the
                    // cached value returned either way.
                    retriever.release();
                } catch (Exception e) {
                    // nothing held
                }
            }
        }
        return timeLeng;
    }

    public boolean is_select() {
        return is_select;
    }

    public void setIs_select(boolean is_select) {
        this.is_select = is_select;
    }

    public boolean is_show() {
        return is_show;
    }

    public void setIs_show(boolean is_show) {
        this.is_show = is_show;
    }
}
