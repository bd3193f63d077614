package com.tortetec.gps;

import java.util.HashMap;

/**
 * A parsed camera GPS file: "Status", "GPSFMT" and "gps_list" (the NVTKitGPS points), savable
 * with NVTKitModel.saveGPSFile.
 */
public class NVTKitGPSFile extends HashMap<String, Object> {
	/**
	 * Pinned so a saved file still deserializes after this class is recompiled.
	 */
	private static final long serialVersionUID = 1L;
}
