package com.tortetec.util;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.ArrayList;

/**
 * The phone's Wi-Fi and hotspot as the kit uses them: switching them, the hotspot's name and key,
 * and the addresses the phone's ARP table knows.
 */
public class WifiAPUtil {
	/**
	 * Static and set by the latest constructor; until one runs, every call gives false or null.
	 */
	private static WifiManager wifiManager;
	private static WifiListener listener;

	public WifiAPUtil(Context context, WifiListener wifiListener) {
		// The application context, so the static field never holds an activity.
		wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		listener = wifiListener;
	}

	public static boolean setWifiEnabled(boolean enabled) {
		return wifiManager != null && wifiManager.setWifiEnabled(enabled);
	}

	public static boolean setWifiApEnabled(WifiConfiguration config, boolean enabled) {
		// A hidden platform method reached by reflection; anything but Boolean.TRUE, a failed call
		// included, counts as false.
		Object result = call("setWifiApEnabled", new Class[] {WifiConfiguration.class, boolean.class}, config, enabled);
		return Boolean.TRUE.equals(result);
	}

	public static Util.WIFI_AP_STATE getWifiApState() {
		Object state = call("getWifiApState", new Class[0]);
		if (!(state instanceof Integer)) {
			return Util.WIFI_AP_STATE.WIFI_AP_STATE_FAILED;
		}
		int s = (Integer) state;
		// The platform numbers these 10..14, older systems 0..4.
		Util.WIFI_AP_STATE[] states = Util.WIFI_AP_STATE.values();
		// e.g. 13 gives 3, WIFI_AP_STATE_ENABLED; the modulo keeps a higher unknown number in
		// range, so 7 gives 2.
		return states[(s >= 10 ? s - 10 : s) % states.length];
	}

	public static String getWifiApSSID() {
		// null when no manager is set or the hidden call fails.
		WifiConfiguration config = (WifiConfiguration) call("getWifiApConfiguration", new Class[0]);
		return config == null ? null : config.SSID;
	}

	public static String getWifiApPWD() {
		WifiConfiguration config = (WifiConfiguration) call("getWifiApConfiguration", new Class[0]);
		return config == null ? null : config.preSharedKey;
	}

	/** The camera's MAC address as the phone's ARP table knows it, or null. */
	public static String getDeviceMac() {
		// device_ip may carry a port, as in "host:port", while the ARP table holds bare addresses.
		String host = Util.getDeciceIP().split(":")[0];
		for (String[] entry : arpTable()) {
			if (entry[0].equals(host)) {
				return entry[3];
			}
		}
		return null;
	}

	/** Reports the ARP table's addresses, optionally only those that answer within the timeout. */
	public static void getClientList(final boolean onlyReachables, final int reachableTimeout, final FinishScanListener finishListener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				ArrayList<String> clients = new ArrayList<String>();
				for (String[] entry : arpTable()) {
					// Without onlyReachables every ARP entry is listed; each check may wait up to
					// reachableTimeout ms, one after another.
					if (!onlyReachables || reachable(entry[0], reachableTimeout)) {
						clients.add(entry[0]);
					}
				}
				// Called on this worker thread, with an empty list when the table is empty or
				// unreadable.
				finishListener.onFinishScan(clients);
			}
		}).start();
	}

	/** Tries the address up to num times; reports it alone when it answers, else an empty list. */
	public static void checkDeviceConnect(final String ipaddress, final int num, final FinishScanListener finishListener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				ArrayList<String> clients = new ArrayList<String>();
				// Each try waits up to one second, so num tries take up to num seconds; num 0
				// reports an empty list at once.
				for (int i = 0; i < num; i++) {
					if (reachable(ipaddress, 1000)) {
						clients.add(ipaddress);
						break;
					}
				}
				finishListener.onFinishScan(clients);
			}
		}).start();
	}

	private static boolean reachable(String ip, int timeout) {
		try {
			// A name that fails to resolve also counts as unreachable.
			return InetAddress.getByName(ip).isReachable(timeout);
		} catch (IOException e) {
			return false;
		}
	}

	/** Rows of /proc/net/arp: address, hardware type, flags, MAC. */
	private static ArrayList<String[]> arpTable() {
		ArrayList<String[]> rows = new ArrayList<String[]>();
		try (BufferedReader in = new BufferedReader(new FileReader("/proc/net/arp"))) {
			// Skips the header line.
			in.readLine();
			String line;
			while ((line = in.readLine()) != null) {
				String[] parts = line.trim().split("\\s+");
				// Short lines are dropped, so callers can index up to 3.
				if (parts.length >= 4) {
					rows.add(parts);
				}
			}
		} catch (IOException e) {
			// no table on this system
		}
		return rows;
	}

	/**
	 * Looked up by name at run time; a system without the method, or one that refuses the call,
	 * gives null.
	 */
	private static Object call(String name, Class[] types, Object... args) {
		if (wifiManager == null) {
			return null;
		}
		try {
			Method method = wifiManager.getClass().getMethod(name, types);
			return method.invoke(wifiManager, args);
		} catch (Exception e) {
			if (listener != null) {
				// Failures reach the app through the WPS message callback.
				listener.onWpsCallback(name + " failed: " + e);
			}
			return null;
		}
	}
}
