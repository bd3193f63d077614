/*
 * Tracks one download's names, path, id, state, sizes and time strings in public fields.
 */
package com.solbetro.roprocam.vo;

public class DownloadFile {
	public String filename;
	public String localname;
	public String filepath;
	public int downloadID;
	public int downloadState;
	public int downloadSize;
	public int totalSize;
	public boolean isCancer=false;
	public String time;
	public String timecode;
}
