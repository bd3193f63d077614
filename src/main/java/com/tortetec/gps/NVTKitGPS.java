package com.tortetec.gps;

import java.io.Serializable;

/**
 * One second of a camera GPS track: whether the fix is valid, and its position.
 */
public class NVTKitGPS implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Latitude and longitude are kept as given even when valid is false; check valid before
	 * drawing.
	 */
	public final boolean valid;
	public final double latitude;
	public final double longitude;

	public NVTKitGPS(boolean valid, double latitude, double longitude) {
		this.valid = valid;
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
