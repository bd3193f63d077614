package com.tortetec.util;

/**
 * One file of the camera's list (cmd 3015), field by field as the camera names them.
 */
public class FileItem {
	/**
	 * All fields are strings as read, SIZE included; the no-argument form leaves every field null.
	 */
	public String NAME;
	public String FPATH;
	public String SIZE;
	public String TIMECODE;
	public String TIME;
	public String ATTR;

	public FileItem() {
	}

	public FileItem(String name, String fpath, String size, String timecode, String time, String attr) {
		NAME = name;
		FPATH = fpath;
		SIZE = size;
		TIMECODE = timecode;
		TIME = time;
		ATTR = attr;
	}
}
