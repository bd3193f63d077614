package com.tortetec.util;

import android.os.Environment;

import java.io.File;
import java.util.regex.Pattern;

/**
 * The kit's device address and stream links, and its small helpers.
 */
public class Util {
	public enum WIFI_AP_STATE {
		WIFI_AP_STATE_DISABLING, WIFI_AP_STATE_DISABLED, WIFI_AP_STATE_ENABLING, WIFI_AP_STATE_ENABLED, WIFI_AP_STATE_FAILED
	}

	/** The camera's address; the system property "trendvision.camera" points it elsewhere. */
	public static String device_ip = System.getProperty("trendvision.camera", "192.168.1.254");
	/** Live view stream, replaced by the camera's own link (cmd 2019) once it is read. */
	public static String movie_url = "rtsp://" + device_ip + "/xxxx.mov";
	/**
	 * Like movie_url, built from device_ip when the class loads; a later change of device_ip
	 * reaches neither.
	 */
	public static String photo_url = "http://" + device_ip + ":8192";
	/** Folder of the files that the kit keeps about the camera. */
	public static String device_list_path = Environment.getExternalStorageDirectory() + "/NVTKit/";

	public static String getDeciceIP() {
		return device_ip;
	}

	/** True when word stands in text on its own, not as part of a longer word. */
	public static boolean isContainExactWord(String text, String word) {
		if (text == null || word == null || word.isEmpty()) {
			return false;
		}
		// \b only at letter or digit ends: after a symbol \b would need a word character next to
		// it, so "x:" could not be found in "x: 1".
		String start = Character.isLetterOrDigit(word.charAt(0)) ? "\\b" : "";
		String end = Character.isLetterOrDigit(word.charAt(word.length() - 1)) ? "\\b" : "";
		// Pattern.quote keeps dots and other regex characters of word literal.
		return Pattern.compile(start + Pattern.quote(word) + end).matcher(text).find();
	}

	public static void checkLocalFolder() {
		File folder = new File(device_list_path);
		if (!folder.exists()) {
			// Creates missing parents too; a failure is not reported here.
			folder.mkdirs();
		}
	}
}
