/*
 * Wraps WifiManager calls for checking, switching, scanning and leaving Wi-Fi. Each method fetches
 * the WifiManager from the given context on every call and keeps no state of its own;
 * enadbleNetWork also resets SocketService.isConnected before switching networks.
 */
package com.solbetro.roprocam.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.solbetro.roprocam.service.SocketService;

public class WiFiUtil {

	/**
	 * 判断当前APP是否打开WIFI
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isOpenWifi(Context context) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		return wifiManager.isWifiEnabled();
	}

	public static void OpenWifi(Context context) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		// Only toggles when the state differs, so calling it when Wi-Fi is already on does
		// nothing.
		if (!wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(true);
		}
	}

	/**
	 * 关闭wifi
	 * 
	 * @param context
	 */
	public static void closeWifi(Context context) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(false);
		}
	}

	/**
	 * 获取已经连接上的ssid
	 * 
	 * @param context
	 * @return
	 */
	public static String getConnectedSSID(Context context) {
		String ssid = null;
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifiManager.getConnectionInfo();
		if (info != null) {
			ssid = info.getSSID();
		}
		// The platform's "<unknown ssid>" placeholder becomes null; real SSIDs keep any
		// surrounding quotes the platform adds.
		return "<unknown ssid>".equals(ssid) ? null : ssid;
	}

	public static String SCAN(Context context) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		// Only requests a scan; results are not read here and the return is always empty.
		wifiManager.startScan();
		return "";
	}

	/**
	 * 断开当前连接的网络
	 * 
	 * @param context
	 */
	public static void disconnect(Context context) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifiManager.getConnectionInfo();
		if (info != null) {
			// Disables the current network before disconnecting, so the system does not rejoin it
			// automatically.
			wifiManager.disableNetwork(info.getNetworkId());
			wifiManager.disconnect();
		}
	}

	public static void enadbleNetWork(Context context, int id) {
		// Cleared before switching so SocketService.isConnected reads false during the change; the
		// true argument asks to disable all other configured networks.
		SocketService.isConnected = false;
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		wifiManager.enableNetwork(id, true);
	}
}
