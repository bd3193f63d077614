package com.tortetec.util;

import java.util.ArrayList;

/**
 * Receives the addresses found by a scan of the phone's hotspot clients.
 */
public interface FinishScanListener {
	/**
	 * Called on the scan's worker thread; an empty list means nothing was found.
	 */
	void onFinishScan(ArrayList<String> clients);
}
