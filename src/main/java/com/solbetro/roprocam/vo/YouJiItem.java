/*
 * Serializable bean for one drive's figures: date, time, length, average and top speed, route
 * polyline, start and end times, plus two float values named totalHb and mostHighHb. Each setter
 * stores its argument as given, and nothing derives one field from another.
 */
package com.solbetro.roprocam.vo;

import com.google.android.gms.maps.model.PolylineOptions;

import java.io.Serializable;

public class YouJiItem implements Serializable{
	private String date;
	/**
	 * Drive time is an int, while the length and speeds are floats.
	 */
	private int drive_time;
	private float drive_length;
	private float drive_speed;

    private float totalHb;
	private float mostHighHb;
	private float fastestSpeed;
	/**
	 * Stored by reference, so later edits to the passed PolylineOptions show through
	 * getLineDetail.
	 */
	private PolylineOptions lineDetail;
	/**
	 * Start and end times are plain strings; nothing here parses them or checks their order.
	 */
	private String startTime;
	private String endTime;
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public int getDrive_time() {
		return drive_time;
	}
	public void setDrive_time(int drive_time) {
		this.drive_time = drive_time;
	}

	public float getDrive_length() {
		return drive_length;
	}
	public void setDrive_length(float drive_length) {
		this.drive_length = drive_length;
	}
	public float getDrive_speed() {
		return drive_speed;
	}
	public void setDrive_speed(float drive_speed) {
		this.drive_speed = drive_speed;
	}
	public PolylineOptions getLineDetail() {
		return lineDetail;
	}
	public void setLineDetail(PolylineOptions lineDetail) {
		this.lineDetail = lineDetail;
	}

	public String getStartTime() {
		return startTime;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	public String getEndTime() {
		return endTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public float getFastestSpeed() {
		return fastestSpeed;
	}

	public void setFastestSpeed(float fastestSpeed) {
		this.fastestSpeed = fastestSpeed;
	}

	public float getTotalHb() {
		return totalHb;
	}

	public void setTotalHb(float totalHb) {
		this.totalHb = totalHb;
	}

	public float getMostHighHb() {
		return mostHighHb;
	}

	public void setMostHighHb(float mostHighHb) {
		this.mostHighHb = mostHighHb;
	}
}
