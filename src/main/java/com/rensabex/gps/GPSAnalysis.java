/*
 * Loads a native library and exposes one native video-analysis entry point.
 */
package com.rensabex.gps;

public class GPSAnalysis {
	
	static {
		System.loadLibrary("lugps");
		
	}
	
	public native int StartVideoAnalysis(byte[] filename,byte[] gpsFilename,int videoType);
}
