package com.tortetec.nvtkit;

import com.tortetec.util.Util;

import java.util.Map;
import java.util.TreeMap;

/**
 * The kit's start-up: reads which settings the camera offers (TV out, G-sensor) and its live
 * view links.
 */
final class InitRunnable implements Runnable {
	@Override
	public void run() {
		TreeMap menu = NvtKitCommands.getMenuList();
		if (menu != null) {
			// Set only when the menu list arrives; a failed read keeps the earlier flags.
			NVTKitModel.isTvFormat = menu.containsKey("3009");
			NVTKitModel.isSupGsensor = menu.containsKey("2011");
		}
		Map links = NvtKitCommands.getLiveViewLinks();
		// Each link replaces the default URL only when the camera names it.
		if (links != null && links.get("MovieLiveViewLink") != null) {
			Util.movie_url = links.get("MovieLiveViewLink").toString();
		}
		if (links != null && links.get("PhotoLiveViewLink") != null) {
			Util.photo_url = links.get("PhotoLiveViewLink").toString();
		}
	}
}
