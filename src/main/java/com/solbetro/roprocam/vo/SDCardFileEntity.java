package com.solbetro.roprocam.vo;

import android.graphics.Bitmap;

import com.solbetro.roprocam.util.hisi.LuHisiDataCenter;

import java.util.Map;

/**
 * One file on the camera's card (or one downloaded record of it), with the list state the
 * download pages keep for it: download status and progress, selection, and the HiSi attribute
 * fetch state.
 */
public class SDCardFileEntity {
	/**
	 * Upper case because endsWithAny compares with the trimmed, upper-cased name, so "a.mp4 "
	 * matches.
	 */
	private static final String[] VIDEO_SUFFIXES = {".MOV", ".MP4", ".TS", ".AVI"};
	/**
	 * The video suffixes without .AVI: an AVI file counts as a video but gets no GPS track.
	 */
	private static final String[] GPS_VIDEO_SUFFIXES = {".MOV", ".MP4", ".TS"};
	private static final String[] IMAGE_SUFFIXES = {".JPG", ".JPEG", ".PNG"};

	private Integer id;
	private String name;
	private String path;
	/** In bytes; "0" until a HiSi camera reports the attributes, since the lists parse it. */
	private String size = "0";
	private String timecode;
	private String time;
	private String attr;
	private String type;
	private String localname;
	/** 0 not downloaded, 2 downloading, 3 downloaded, 4 waiting. */
	private int downloadStatus;
	private int downProgress;
	private boolean select;
	/**
	 * The list is in select mode; select is this file's own choice.
	 */
	private boolean selectMode;
	/**
	 * Kept on the entity, so it lives as long as the list holds the entity.
	 */
	private Bitmap bitmap;
	/** HiSi only: 0 attributes not fetched, 1 fetching, 2 fetched. */
	private int attributesState;

	public static boolean isVideoFile(String name) {
		return endsWithAny(name, VIDEO_SUFFIXES);
	}

	public static boolean isImageFile(String name) {
		return endsWithAny(name, IMAGE_SUFFIXES);
	}

	/** Videos whose GPS track the download extracts and PlayBackActivity draws. */
	public static boolean supportGPS(String name) {
		return endsWithAny(name, GPS_VIDEO_SUFFIXES);
	}

	/**
	 * null gives false; a name that is only a suffix, such as ".MP4", still matches.
	 */
	private static boolean endsWithAny(String name, String[] suffixes) {
		if (name == null) {
			return false;
		}
		String upper = name.trim().toUpperCase();
		for (String suffix : suffixes) {
			if (upper.endsWith(suffix)) {
				return true;
			}
		}
		return false;
	}

	/** Takes the size and time that a HiSi camera's getfileinfo.cgi reports. */
	public void setHisiAttr(Map<String, String> map) {
		// Keys missing from the map keep the earlier values; a null map throws.
		if (map.get("size") != null) {
			size = map.get("size");
		}
		if (map.get("time") != null) {
			time = map.get("time");
		}
	}

	/** Size in MB rounded to two places, e.g. "1.5Mb", as the list rows show it. */
	public String getFilesizeStr() {
		try {
			// Rounded to hundredths: 1572864 bytes gives 1.5, shown "1.5Mb"; "0" gives "0.0Mb",
			// and a null or non-numeric size gives "".
			float mb = Math.round(Float.valueOf(size) / (1024f * 1024f) * 100f) / 100f;
			return mb + "Mb";
		} catch (Exception e) {
			return "";
		}
	}

	/** HiSi thumbnail address of this file. */
	public String getThumbURL() {
		// Built from path, not name, so path must be set before the list asks for it.
		return LuHisiDataCenter.getThumbUrlFromFileName(path);
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getTimecode() {
		return timecode;
	}

	public void setTimecode(String timecode) {
		this.timecode = timecode;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getAttr() {
		return attr;
	}

	public void setAttr(String attr) {
		this.attr = attr;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getLocalname() {
		return localname;
	}

	public void setLocalname(String localname) {
		this.localname = localname;
	}

	public int getDownloadStatus() {
		return downloadStatus;
	}

	public void setDownloadStatus(int downloadStatus) {
		this.downloadStatus = downloadStatus;
	}

	public int getDownProgress() {
		return downProgress;
	}

	public void setDownProgress(int downProgress) {
		this.downProgress = downProgress;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

	public boolean isSelectMode() {
		return selectMode;
	}

	public void setSelectMode(boolean selectMode) {
		this.selectMode = selectMode;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public int getAttributesState() {
		return attributesState;
	}

	public void setAttributesState(int attributesState) {
		this.attributesState = attributesState;
	}
}
