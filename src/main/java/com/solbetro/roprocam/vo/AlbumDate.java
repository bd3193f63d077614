/*
 * Groups a list of album items under one date string with two display flags; the fields are
 * public, so the getters and setters are only one way to reach the same state.
 */
package com.solbetro.roprocam.vo;

import java.util.List;

/**日期类封装对象
 *
 */
public class AlbumDate {
    public String date;
    public List<AlbumItem> albumItems;
    public boolean is_select ;
    public boolean is_show;

    /**
     * Reads the same is_show field that other code may also read or write directly.
     */
    public boolean is_show() {
        return is_show;
    }

    public void setIs_show(boolean is_show) {
        this.is_show = is_show;
    }

    public boolean is_select() {
        return is_select;
    }

    public void setIs_select(boolean is_select) {
        this.is_select = is_select;
    }
    public String getDate() {
        return date;
    }

    public List<AlbumItem> getAlbumItems() {
        return albumItems;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setAlbumItems(List<AlbumItem> albumItems) {
        this.albumItems = albumItems;
    }


}
