/*
 * Groups a date string with a list of BitmapEntity items and a boolean flag that starts false.
 */
package com.solbetro.roprocam.vo;

import java.util.ArrayList;

public class PhotoListViewEntity {
	private String date;
	private ArrayList<BitmapEntity> gridviewdatas;
	private boolean setFlag = false;
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	/**
	 * Returns the stored list itself, so changes made through it affect this entity; it is null
	 * until setGridviewdatas runs.
	 */
	public ArrayList<BitmapEntity> getGridviewdatas() {
		return gridviewdatas;
	}
	public void setGridviewdatas(ArrayList<BitmapEntity> gridviewdatas) {
		this.gridviewdatas = gridviewdatas;
	}
	public boolean isSetFlag() {
		return setFlag;
	}
	public void setSetFlag(boolean setFlag) {
		this.setFlag = setFlag;
	}
}
