package com.tortetec.util;

/**
 * Receives the messages of the phone's Wi-Fi set-up (WPS).
 */
public interface WifiListener {
	/**
	 * Also receives the failures of the hidden hotspot calls, as "name failed: ..." text.
	 */
	void onWpsCallback(String message);
}
