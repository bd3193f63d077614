package com.tortetec.nvtkit;

/**
 * The answer to a one-off GPS query (cmd 3039): the camera's GPS reply, or none when the camera
 * reports its position as invalid.
 */
public class DevGpsOnce {
	private String gps;

	/**
	 * Leaves gps null, the answer for an invalid position.
	 */
	public DevGpsOnce() {
	}

	public DevGpsOnce(String gps) {
		this.gps = gps;
	}

	public String getGps() {
		return gps;
	}
}
